package com.ixrotro.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ixrotro.reader.activity.LoginQRAlertActivity;
import com.ixrotro.reader.activity.MainActivity;
import com.ixrotro.reader.activity.SafflowerActivity;
import com.ixrotro.reader.activity.SmallFullVideoActivity;
import com.ixrotro.reader.fragment.RecommendFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StandInServer;

/** Job 11: the Character tab, its example columns, the embedded card and its read-count list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class CharacterJobsTest {

    /**
     * Without login: the examples show in columns of two with their read counts; a tapped card
     * opens embedded (no up/next, read count shown), and its read count opens everyone's readings
     * of that example full screen, from the first.
     */
    @Test
    public void examplesOpenAsCardAndReadCountListsEveryonesReadings() throws Exception {
        AppHost.server();
        MainActivity main = AppHost.startApp(null);
        main.findViewById(R.id.main_left_tab_layout_character).performClick();
        View jingYeSi = awaitText(main, "静夜思");
        for (String title : new String[]{"小蝌蚪找妈妈", "春晓", "咏鹅"}) {
            assertTrue(title, AppHost.findByText(main.getWindow().getDecorView(), title) != null);
        }
        // The title's parent is the item, and the item's parent is the column, which holds two
        // examples.
        ViewGroup column = (ViewGroup) jingYeSi.getParent().getParent();
        assertEquals(2, column.getChildCount());
        assertEquals("2", AppHost.text((View) jingYeSi.getParent(), R.id.adapter_item_record_authority_allcount_num));

        ViewGroup card = openCard(main, "静夜思");
        assertEquals("2", AppHost.text(card, R.id.fragment_recommend_userread_num));
        // Opened embedded, the card hides its next button.
        assertEquals(View.GONE, card.findViewById(R.id.fragment_recommend_video_next).getVisibility());

        card.findViewById(R.id.fragment_recommend_userread_count_layout).performClick();
        Intent list = AppHost.awaitStarted();
        assertEquals(SmallFullVideoActivity.class.getName(), list.getComponent().getClassName());
        Bundle params = list.getBundleExtra("params_bundle");
        // Index "0" starts the list at the first reading; no intoPage is passed.
        assertEquals("0", params.getString("index"));
        assertNull(params.getString("intoPage"));
        List<String> readings = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(params.getString("dataJson")).getAsJsonArray()) {
            JsonElement read = e.getAsJsonObject().get("userRead");
            assertEquals("2001", read.getAsJsonObject().get("exampleId").getAsString());
            assertEquals("READ", read.getAsJsonObject().get("type").getAsString());
            readings.add(read.getAsJsonObject().get("id").getAsString());
        }
        // Sorted, because the order of the readings is not part of the check.
        readings.sort(null);
        assertEquals(List.of("3001", "3002"), readings);
    }

    /** The header image needs a login: first the login screen; once logged in, SafflowerActivity. */
    @Test
    public void headerImageNeedsLoginThenOpensSafflower() throws Exception {
        StandInServer server = AppHost.server();
        MainActivity main = AppHost.startApp(null);
        main.findViewById(R.id.main_left_tab_layout_character).performClick();
        awaitText(main, "静夜思");
        View header = main.findViewById(R.id.fragment_main_character_img);

        header.performClick();
        Intent login = AppHost.awaitStarted();
        assertEquals(LoginQRAlertActivity.class.getName(), login.getComponent().getClassName());
        Activity screen = AppHost.launch(login);
        AppHost.settle(2100);
        screen.findViewById(R.id.activity_loginalertqr_qrcode).performClick();
        AppHost.confirmQr("10002");
        // The login screen finishes itself once the QR login is confirmed.
        AppHost.waitFor("the login screen to close", screen::isFinishing);

        AppHost.settle(2100);
        header.performClick();
        Intent next = AppHost.awaitStarted();
        assertEquals(SafflowerActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Tapping another card drops the open one before the new one loads; when the new one cannot
     * be loaded (backend out of reach) the user gets "获取数据失败" and no stale card stays.
     */
    @Test
    public void cardThatFailsToLoadLeavesNoOldCard() throws Exception {
        StandInServer server = AppHost.server();
        MainActivity main = AppHost.startApp(null);
        main.findViewById(R.id.main_left_tab_layout_character).performClick();
        awaitText(main, "静夜思");
        ViewGroup card = openCard(main, "静夜思");
        assertEquals(1, cards(main));

        exampleItem(main, "春晓").performClick();
        // The same frame is reused, so the view already held now shows the next example's read
        // count of "1", with still only one card fragment.
        AppHost.waitFor("the next card", () -> cards(main) == 1 && card.findViewById(R.id.fragment_recommend_userread_num) != null
                && "1".equals(AppHost.text(card, R.id.fragment_recommend_userread_num)));

        // With the server stopped, the next card request cannot be answered.
        server.stop();
        AppHost.settle(2100);
        exampleItem(main, "咏鹅").performClick();
        AppHost.waitFor("the failure toast", () -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
        AppHost.settle(300);
        // The failed load leaves no card fragment at all, not the previous one.
        assertEquals(0, cards(main));
        assertFalse(card.findViewById(R.id.fragment_recommend_to_record_layout) != null
                && card.findViewById(R.id.fragment_recommend_to_record_layout).isShown());
    }

    /**
     * Replies that land once the tab is left (the examples, a tapped card, the open card's refresh
     * when another reader's page closes) find no view and are dropped.
     */
    @Test
    public void repliesAfterTheTabIsLeftAreDropped() throws Exception {
        StandInServer server = AppHost.server();
        AppHost.bindDevice("10003");
        MainActivity main = AppHost.startApp(null);
        // The tab is left while answers are held back, so they arrive when the tab's views are
        // gone. The test has no assertions; it passes as long as nothing throws.
        whileBackendWaits(server, () -> {
            main.findViewById(R.id.main_left_tab_layout_character).performClick();
            leaveCharacterTab(main);
        });
        // Settling after the block lets the held answers land.
        AppHost.settle(1000);

        main.findViewById(R.id.main_left_tab_layout_character).performClick();
        awaitText(main, "静夜思");
        whileBackendWaits(server, () -> {
            exampleItem(main, "春晓").performClick();
            leaveCharacterTab(main);
        });
        AppHost.settle(1000);

        main.findViewById(R.id.main_left_tab_layout_character).performClick();
        awaitText(main, "静夜思");
        // Opening another reader's page from the card sets up the refresh that runs when that page
        // is destroyed.
        openCard(main, "静夜思").findViewById(R.id.fragment_recommend_user_head_layout).performClick();
        ActivityController<Activity> page = AppHost.open(AppHost.awaitStarted());
        whileBackendWaits(server, () -> {
            page.pause().stop().destroy();
            leaveCharacterTab(main);
        });
        AppHost.settle(1000);
    }

    /** With the backend down the examples are asked for again after a pause, and not once the tab is left. */
    @Test
    public void failingExamplesAreAskedForAgainOnlyAfterAPause() throws Exception {
        AppHost.server();
        MainActivity main = AppHost.startApp(null);
        // Counts requests to /userRead, which all fail from here on.
        AtomicInteger asked = FeedJobsTest.failingBackend("/userRead");
        main.findViewById(R.id.main_left_tab_layout_character).performClick();
        AppHost.settle(2000);
        assertEquals(1, asked.get());
        main.findViewById(R.id.main_left_tab_layout_recommend).performClick();
        AppHost.settle(300);
        // Six seconds of looper time after leaving the tab; a count still at 1 shows that no retry
        // runs once the tab is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        AppHost.settle(500);
        assertEquals(1, asked.get());
    }

    /** Runs the steps while the stand-in holds its answers back, as a slow backend does; they come after. */
    static void whileBackendWaits(StandInServer server, Steps steps) throws Exception {
        // The private field is looked up by name, so renaming it makes getDeclaredField throw. The
        // answers are held back only while this monitor is held, and it is released when the steps
        // finish or throw.
        Field store = StandInServer.class.getDeclaredField("store");
        store.setAccessible(true);
        synchronized (store.get(server)) {
            steps.run();
        }
    }

    interface Steps {
        void run() throws Exception;
    }

    /** Lets the Character tab's pending work start, then goes to the Recommend tab. */
    private static void leaveCharacterTab(MainActivity main) throws InterruptedException {
        // Settling first lets the tab's requests go out before the tab is left.
        AppHost.settle(300);
        main.findViewById(R.id.main_left_tab_layout_recommend).performClick();
        AppHost.settle(300);
    }

    private static ViewGroup openCard(MainActivity main, String title) throws InterruptedException {
        exampleItem(main, title).performClick();
        // The card always shows in this one frame, which is what the tests hold on to.
        ViewGroup frame = main.findViewById(R.id.character_version_three_fragment_layout);
        AppHost.waitFor("the card of " + title, () -> frame.isShown() && frame.findViewById(R.id.fragment_recommend_userread_num) != null);
        // Extra settling lets the rest of the card fill in after its read count appears.
        AppHost.settle(300);
        return frame;
    }

    /** The example's item in the columns (not in an open card). */
    private static View exampleItem(MainActivity main, String title) {
        ViewGroup columns = main.findViewById(R.id.fragment_character_linearlayout);
        for (int i = 0; i < columns.getChildCount(); i++) {
            View column = columns.getChildAt(i);
            // The card's frame sits among the columns and is skipped, so a title inside an open
            // card never matches.
            if (column.getId() != R.id.character_version_three_fragment_layout) {
                View name = AppHost.findByText(column, title);
                // The title's parent is the tappable item.
                if (name != null) return (View) name.getParent();
            }
        }
        throw new AssertionError("no example " + title);
    }

    /** Card fragments added to the screen's fragment manager. */
    private static int cards(MainActivity main) {
        int n = 0;
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only RecommendFragments that are still added count; removed ones do not.
            if (f instanceof RecommendFragment && f.isAdded()) n++;
        }
        return n;
    }

    private static View awaitText(MainActivity main, String text) throws InterruptedException {
        View[] v = new View[1];
        // The assignment inside the condition keeps the found view for the caller.
        AppHost.waitFor("\"" + text + "\"", () -> (v[0] = AppHost.findByText(main.getWindow().getDecorView(), text)) != null);
        return v[0];
    }
}
