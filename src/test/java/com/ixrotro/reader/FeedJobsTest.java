package com.ixrotro.reader;

import static com.ixrotro.reader.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;

import com.ixrotro.reader.activity.LoginQRAlertActivity;
import com.ixrotro.reader.activity.MainActivity;
import com.ixrotro.reader.activity.SmallFullVideoActivity;
import com.ixrotro.reader.activity.SplashActivity;
import com.ixrotro.reader.activity.WebActivity;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.MMKVUtil;
import com.ixrotro.reader.util.ThroughUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StandInServer;

/** Jobs 5-8 and 14: the Recommend and Follow feeds, like, collect and full-screen playback. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class FeedJobsTest {

    /** Job 5: the anonymous feed is the first grade's; each item gets its video; next, up and the danmu. */
    @Test
    public void recommendFeedStepsAndShowsDanmu() throws Exception {
        describeVideos(AppHost.server());
        View feed = feed(AppHost.startApp(null), R.id.main_left_tab_layout_recommend);
        RecyclerView rv = feed.findViewById(R.id.fragment_recommend_recyclerview);
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals("乐乐", text(feed, R.id.fragment_recommend_user_phone));
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.adapter_item_slidevideo_tagLayout).getVisibility());
        tapAndSettle(feed, R.id.fragment_recommend_video_next);
        assertEquals("朵朵", text(feed, R.id.fragment_recommend_user_phone));
        tapAndSettle(feed, R.id.fragment_recommend_video_up);
        assertEquals("乐乐", text(feed, R.id.fragment_recommend_user_phone));
        // From the first item, next and up return to it, and three more nexts reach the fourth and
        // last item; the URL, comment count and danmu checked below belong to that item.
        for (int i = 0; i < 3; i++) {
            tapAndSettle(feed, R.id.fragment_recommend_video_next);
        }
        Jzvd video = rv.getChildAt(0).findViewById(R.id.slidevideo_video);
        assertTrue(video.jzDataSource.getCurrentUrl().toString().endsWith("/files/read-3001.mp4"));
        assertEquals("2", text(feed, R.id.fragment_recommend_comment_num));
        // The danmu marquee's first child holds the first comment's text, and the switch beside it
        // must be visible for the danmu to count as shown.
        ViewGroup danmu = rv.getChildAt(0).findViewById(R.id.slidevideo_video_marqueen);
        assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById(R.id.slidevideo_video_switch).getVisibility());
        assertEquals("声音真好听", text(danmu.getChildAt(0), R.id.item_marqueen_text));
    }

    /** Job 5 with the backend down: the feed's list is asked for again after a pause, not at once. */
    @Test
    public void failingFeedIsAskedForAgainOnlyAfterAPause() throws Exception {
        // No video is described here because the failing backend never returns a list to play.
        AppHost.server();
        MainActivity main = AppHost.startApp(null);
        // Leaving the Recommend tab first means the click on it below makes the feed ask again,
        // this time against the failing backend.
        main.findViewById(R.id.main_left_tab_layout_character).performClick();
        AppHost.settle(500);
        AtomicInteger asked = failingBackend("/userRead/recommend");
        main.findViewById(R.id.main_left_tab_layout_recommend).performClick();
        AppHost.settle(2000);
        // After 2 s only the first request has arrived, so a failure is not retried at once.
        assertEquals(1, asked.get());
        // Advancing the main looper's clock by 6 s runs delayed retries posted there; a count of 2
        // or 3 shows a retry came after the pause without turning into a tight loop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        AppHost.settle(500);
        assertTrue(asked.get() + " requests", asked.get() > 1 && asked.get() < 4);
    }

    /** Job 5's branches: a logged-in grade, tag badges and the buttons of campaign items. */
    @Test
    public void gradeTagsAndCampaignItems() throws Exception {
        describeVideos(AppHost.server());
        MMKVUtil.getInstance().encode("user_grade", "PRIMARY_SECOND_GRADE");
        AppHost.bindDevice("10004");
        MainActivity main = AppHost.startApp(null);
        View feed = feed(main, R.id.main_left_tab_layout_recommend);
        RecyclerView rv = feed.findViewById(R.id.fragment_recommend_recyclerview);
        assertEquals(3, rv.getAdapter().getItemCount());
        // The first item is a campaign, so its like and comment controls are hidden.
        assertEquals(View.INVISIBLE, feed.findViewById(R.id.fragment_recommend_thumbs_layout).getVisibility());
        assertEquals(View.INVISIBLE, feed.findViewById(R.id.fragment_recommend_comment_layout).getVisibility());
        // The second item is also a campaign, and its event frame opens the web page for its rule
        // image.
        tapAndSettle(feed, R.id.fragment_recommend_video_next);
        rv.getChildAt(0).findViewById(R.id.adapter_item_slidevideo_event_frame).performClick();
        Intent web = AppHost.awaitStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("loadUrl").endsWith("/img/rule-5004.png"));
        // The third item is an ordinary reading with one tag badge and a visible like control.
        tapAndSettle(feed, R.id.fragment_recommend_video_next);
        assertEquals("小雨", text(feed, R.id.fragment_recommend_user_phone));
        assertEquals(View.VISIBLE, feed.findViewById(R.id.fragment_recommend_thumbs_layout).getVisibility());
        ViewGroup tags = rv.getChildAt(0).findViewById(R.id.adapter_item_slidevideo_tagLayout);
        assertEquals(View.VISIBLE, tags.getVisibility());
        assertEquals(1, tags.getChildCount());
        // Two ups return to the first campaign item, whose event frame switches to the Event tab
        // instead of opening a page.
        tapAndSettle(feed, R.id.fragment_recommend_video_up);
        tapAndSettle(feed, R.id.fragment_recommend_video_up);
        rv.getChildAt(0).findViewById(R.id.adapter_item_slidevideo_event_frame).performClick();
        RadioGroup tabs = main.findViewById(R.id.main_left_tab_layout);
        // the Event tab shows and takes the card position to scroll to
        AppHost.waitFor("the Event tab", () -> tabs.getCheckedRadioButtonId() == R.id.main_left_tab_layout_event
                && Consts.getEventPosition() == 0);
    }

    /** Job 6: the Follow tab shows the readings of the accounts the user follows. */
    @Test
    public void followFeedShowsFollowedReadings() throws Exception {
        describeVideos(AppHost.server());
        AppHost.bindDevice("10003");
        View feed = feed(AppHost.startApp(null), R.id.main_left_tab_layout_follow);
        RecyclerView rv = feed.findViewById(R.id.fragment_recommend_recyclerview);
        // User 10003 follows accounts that together have two readings.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("朵朵", text(feed, R.id.fragment_recommend_user_phone));
    }

    /** The login gate: like, collect, comment, the avatar and the Follow tab ask an anonymous user to log in. */
    @Test
    public void anonymousTapsAskForLogin() throws Exception {
        describeVideos(AppHost.server());
        MainActivity main = AppHost.startApp(null);
        View feed = feed(main, R.id.main_left_tab_layout_recommend);
        // Each control is tapped on its own, and awaitStarted takes that tap's intent, so every
        // assertion checks the login screen started by that control.
        for (int id : new int[]{R.id.fragment_recommend_thumbs_layout, R.id.fragment_recommend_collection_layout,
                R.id.fragment_recommend_comment_layout, R.id.fragment_recommend_user_head_layout,
                R.id.main_left_tab_layout_follow}) {
            main.findViewById(id).performClick();
            assertEquals(LoginQRAlertActivity.class.getName(), AppHost.awaitStarted().getComponent().getClassName());
        }
        AppHost.settle(500);
        // After the login prompts nothing has changed: no like, no collect, and the Follow tab was
        // not selected.
        assertEquals("0", text(feed, R.id.fragment_recommend_thumbs_num));
        assertEquals("未收藏", text(feed, R.id.fragment_recommend_collection_status));
        RadioGroup tabs = main.findViewById(R.id.main_left_tab_layout);
        assertEquals(R.id.main_left_tab_layout_recommend, tabs.getCheckedRadioButtonId());
    }

    /** Job 7: after a walk up and down the feed, a like goes to the reading the pager shows, with the count the stand-in answers. */
    @Test
    public void likeShowsTheNewCount() throws Exception {
        describeVideos(AppHost.server());
        AppHost.bindDevice("10001");
        View feed = feed(AppHost.startApp(null), R.id.main_left_tab_layout_recommend);
        // The walk goes from index 0 to 1, 2, 3, back to 2 and 1, and forward to 2, so it ends on
        // the third item, reading 3002.
        for (int id : new int[]{R.id.fragment_recommend_video_next, R.id.fragment_recommend_video_next,
                R.id.fragment_recommend_video_next, R.id.fragment_recommend_video_up, R.id.fragment_recommend_video_up,
                R.id.fragment_recommend_video_next}) {
            tapAndSettle(feed, id);
        }
        // The reading is found from the child at the top of the window instead of the first child,
        // which after scrolling both ways need not be the shown page.
        String shown = shownReadId(feed.findViewById(R.id.fragment_recommend_recyclerview));
        assertEquals("3002", shown);
        assertEquals("乐乐", text(feed, R.id.fragment_recommend_user_phone));
        String before = likes(shown);
        feed.findViewById(R.id.fragment_recommend_thumbs_layout).performClick();
        String after = String.valueOf(Integer.parseInt(before) + 1);
        AppHost.waitFor("the like", () -> after.equals(text(feed, R.id.fragment_recommend_thumbs_num)));
        assertEquals(after, likes(shown));
        // The filled thumbs icon confirms that the liked state is shown as well as the new count.
        assertEquals(R.drawable.fragment_recommend_thumbs_up_s, drawableId(feed, R.id.fragment_recommend_thumbs_icon));
    }

    /** Job 8: collect, then uncollect; each answer flips the label and tells MyCollection. */
    @Test
    public void collectAndUncollect() throws Exception {
        describeVideos(AppHost.server());
        AppHost.bindDevice("10002");
        View feed = feed(AppHost.startApp(null), R.id.main_left_tab_layout_recommend);
        // Collecting sends the add broadcast with the item's list position, here "0" for the first
        // reading.
        feed.findViewById(R.id.fragment_recommend_collection_layout).performClick();
        AppHost.waitFor("collected", () -> "已收藏".equals(text(feed, R.id.fragment_recommend_collection_status)));
        Intent sent = lastBroadcast();
        assertEquals("com.ixrotro.reader.back.home.add.video.item", sent.getAction());
        assertEquals("0", sent.getStringExtra("position"));
        // More than 2 s passes before the second tap, as in tapAndSettle, so the uncollect tap is
        // not taken for a double tap.
        AppHost.settle(2100);
        feed.findViewById(R.id.fragment_recommend_collection_layout).performClick();
        AppHost.waitFor("uncollected", () -> "未收藏".equals(text(feed, R.id.fragment_recommend_collection_status)));
        assertEquals("com.ixrotro.reader.back.home.remove.video.item", lastBroadcast().getAction());
    }

    /** Job 14: a typeC deep link plays that one reading full screen; back with "home" restarts the app. */
    @Test
    public void deepLinkPlaysOneReadingFullScreen() throws Exception {
        describeVideos(AppHost.server());
        // A typeC link names one reading, and backModel=home decides what the back button does.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("reader://open?type=typeC&userReadId=3001&backModel=home"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        AppHost.settle(200);
        // The agreement is accepted unconditionally here, because Splash waits for it before it
        // routes the link.
        splash.findViewById(R.id.activity_splash_agreement_ok).performClick();
        SmallFullVideoActivity full = AppHost.launch(AppHost.awaitStarted());
        View feed = fullScreenFeed(full);
        assertEquals(1, ((RecyclerView) feed.findViewById(R.id.fragment_recommend_recyclerview)).getAdapter().getItemCount());
        assertEquals("朵朵", text(feed, R.id.fragment_recommend_user_phone));
        // the one reading plays to its end, which is the end of the list
        AppHost.waitFor("the end of the list", () -> showSurface() && "全部播放完成".equals(ShadowToast.getTextOfLatestToast()));
        full.findViewById(R.id.activity_smallfull_video_back).performClick();
        // With backModel=home, back restarts the app at Splash and finishes the player.
        assertEquals(SplashActivity.class.getName(), AppHost.awaitStarted().getComponent().getClassName());
        assertTrue(full.isFinishing());
    }

    /** Job 14: an Event card's reading opens full screen as a one-item list; back just closes it. */
    @Test
    public void eventReadingOpensFullScreen() throws Exception {
        describeVideos(AppHost.server());
        AppHost.bindDevice("10002");
        MainActivity main = AppHost.startApp(null);
        // The Event tab's excellent card holds a top list whose rows open readings full screen.
        RecyclerView[] top = new RecyclerView[1];
        AppHost.waitFor("the top list", () -> (top[0] = main.findViewById(R.id.model_view_c_recyclerview)) != null
                && top[0].getChildCount() > 0);
        top[0].getChildAt(0).performClick();
        Intent open = AppHost.awaitStarted();
        assertEquals("EventFragment", open.getBundleExtra("params_bundle").getString("intoPage"));
        SmallFullVideoActivity full = AppHost.launch(open);
        View feed = fullScreenFeed(full);
        assertEquals(1, ((RecyclerView) feed.findViewById(R.id.fragment_recommend_recyclerview)).getAdapter().getItemCount());
        full.findViewById(R.id.activity_smallfull_video_back).performClick();
        assertTrue(full.isFinishing());
        // Back from an Event reading sets no result and leaves no pending deep-link target behind.
        assertEquals(null, shadowOf(full).getResultIntent());
        assertEquals(null, ThroughUtil.mThroughTypeBean);
    }

    // ---- helpers ----

    /** Clicks a tab of the home screen and waits for its feed to show a reading. */
    static View feed(MainActivity main, int tab) throws InterruptedException {
        // The fragment is looked up again on each poll, because the tab's page is added
        // asynchronously after the click.
        main.findViewById(tab).performClick();
        Fragment[] f = new Fragment[1];
        AppHost.waitFor("the tab's page", () -> (f[0] = main.getSupportFragmentManager()
                .findFragmentById(R.id.main_fragment_layout)) != null && f[0].getView() != null);
        return shown(f[0].getView());
    }

    static View fullScreenFeed(SmallFullVideoActivity full) throws InterruptedException {
        Fragment[] f = new Fragment[1];
        AppHost.waitFor("the player page", () -> (f[0] = full.getSupportFragmentManager()
                .findFragmentById(R.id.smallfull_fragment_layout)) != null && f[0].getView() != null);
        return shown(f[0].getView());
    }

    /**
     * The extra second lets the first page's player and labels settle after the first row appears.
     */
    private static View shown(View feed) throws InterruptedException {
        RecyclerView rv = feed.findViewById(R.id.fragment_recommend_recyclerview);
        AppHost.waitFor("the feed", () -> feed.getVisibility() == View.VISIBLE && rv.getChildCount() > 0);
        AppHost.settle(1000);
        return feed;
    }

    /** Taps a button and lets the scroll settle (past its 2 s double-tap guard). */
    static void tapAndSettle(View root, int id) throws InterruptedException {
        // The 2100 ms pause is just longer than the 2 s guard, so the next tap in a sequence is
        // honoured.
        root.findViewById(id).performClick();
        AppHost.settle(2100);
    }

    static int drawableId(View root, int id) {
        // The shadow drawable records the resource it was inflated from, which lets the test
        // compare against a drawable id.
        return shadowOf(((android.widget.ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The reading of the page the pager shows (the one at the top of the list's window). */
    private static String shownReadId(RecyclerView rv) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            // The pager's shown page is the child whose top is at 0.
            if (rv.getChildAt(i).getTop() == 0) {
                Jzvd video = rv.getChildAt(i).findViewById(R.id.slidevideo_video);
                // The regex removes everything up to "/read-" and the trailing ".mp4", so
                // ".../files/read-3002.mp4" gives "3002".
                return video.jzDataSource.getCurrentUrl().toString().replaceAll(".*/read-|\\.mp4$", "");
            }
        }
        throw new AssertionError("no page at the top");
    }

    /**
     * The query uses uid 10001, the device bound in likeShowsTheNewCount, the only test that calls
     * it.
     */
    private static String likes(String readId) {
        return AppHost.api("GET", "/userRead/readInfo/" + readId, "10001", null)
                .getAsJsonObject("data").getAsJsonObject("userRead").get("likeAmount").getAsString();
    }

    static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The newest broadcast is last in the shadow's list; an empty list makes this index -1 and
        // it throws.
        return sent.get(sent.size() - 1);
    }

    /**
     * Remembers the TextureView that already has a surface, so each player view is given one only
     * once.
     */
    private static TextureView shownSurface;

    /**
     * What the display does for the playing video view: Robolectric draws no hardware layers, so a
     * TextureView never reports its surface; the host hands the current player's view one.
     */
    static boolean showSurface() {
        Jzvd current = Jzvd.CURRENT_JZVD;
        // A new surface is handed over only when the current player has a texture view not yet
        // served, for example after moving to another reading.
        if (current != null && current.textureView != null && current.textureView != shownSurface) {
            shownSurface = current.textureView;
            shownSurface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1, 1);
        }
        // The result is always true so the call can sit inside a waitFor condition and run on
        // every poll.
        return true;
    }

    /** Points the app at a backend that is down (HTTP 500 to all); counts the requests for this path. */
    static AtomicInteger failingBackend(String path) throws IOException {
        AtomicInteger asked = new AtomicInteger();
        // Port 0 lets the system pick a free loopback port, read back below for the base URL.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            // Only requests for the given path are counted, but every request gets the 500.
            if (ex.getRequestURI().getPath().equals(path)) asked.incrementAndGet();
            ex.getResponseHeaders().add("Connection", "close");   // no pooled connection, so no silent resend
            // A length of -1 sends the 500 with no body.
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        http.start();
        // Every later app request goes to this failing server until the base URL is set again.
        Consts.setFinalApi("http://127.0.0.1:" + http.getAddress().getPort());
        return asked;
    }

    /** The stand-in serves no video files: each reading's video is described to the player. */
    static void describeVideos(StandInServer server) {
        for (int id : new int[]{3001, 3002, 3003, 3004, 3005, 3101, 3102}) {
            // Each URL is described as lasting 1000 ms with no preparation delay, so a video
            // finishes quickly and end-of-list states can be reached.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "/files/read-" + id + ".mp4"),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }
}
