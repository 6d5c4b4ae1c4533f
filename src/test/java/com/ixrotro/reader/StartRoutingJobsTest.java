package com.ixrotro.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.activity.MainActivity;
import com.ixrotro.reader.activity.SplashActivity;
import com.ixrotro.reader.application.EApplication;
import com.ixrotro.reader.cusview.RvListJzvdStd;
import com.ixrotro.reader.fragment.CharacterFragment3;
import com.ixrotro.reader.fragment.EventFragment;
import com.ixrotro.reader.fragment.MyTabFragment;
import com.ixrotro.reader.fragment.RecommendFragment;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.MMKVUtil;
import com.ixrotro.reader.util.ThroughUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/** Jobs 1, 2, 3 and 28: cold start and routing, the home tabs, restart and exit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class StartRoutingJobsTest {

    /** Job 1 on a new device: consent and its links, /userEvent/enter, /user/isLogin 300, home once. */
    @Test
    public void firstRunConsentThenHome() throws Exception {
        StandInServer server = AppHost.server();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Lets pending work run before checking that the first-run consent layout is on screen.
        AppHost.settle(200);
        assertTrue(splash.findViewById(R.id.activity_splash_agreement_layout).isShown());
        TextView text = splash.findViewById(R.id.activity_splash_server_text);
        Spanned spanned = (Spanned) text.getText();
        // The links are taken in text order: the first is the service agreement, the second the
        // privacy policy.
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals("《服务协议》", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        // Clicking the span starts a web page; nextStarted takes that intent, so the next call
        // sees only the one started by the second link.
        links[0].onClick(text);
        assertEquals(Consts.getAgreementServicesUrl(), AppHost.nextStarted().getStringExtra("loadUrl"));
        links[1].onClick(text);
        assertEquals(Consts.getPrivServiceUrl(), AppHost.nextStarted().getStringExtra("loadUrl"));

        splash.findViewById(R.id.activity_splash_agreement_ok).performClick();
        // awaitStarted rather than nextStarted, because routing to home only happens after the
        // backend replies.
        Intent home = AppHost.awaitStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // A first start passes -1 as the tab index; reloadApp passes a real index instead, as the
        // restart test shows.
        assertEquals(-1, home.getIntExtra("defaultIndex", 0));
        assertTrue(splash.isFinishing());
        assertTrue(MMKVUtil.getInstance().decodeBoolean("agreement"));
        assertEquals("test", Consts.getUID());
        AppHost.waitFor("the entry report", () -> server.userEvents().contains("/userEvent/enter"));
        // Null here means nothing else was started, so the splash routed exactly once.
        assertNull("routed once", AppHost.nextStarted());
    }

    /** Job 1: refusing the first-run consent ends the app, and nothing is asked of the backend. */
    @Test
    public void refusedConsentEndsTheApp() throws Exception {
        StandInServer server = AppHost.server();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.settle(200);
        // exitStatusOf runs the click and returns the status the app exited with, expected to be
        // 1.
        int status = AppHost.exitStatusOf(() -> splash.findViewById(R.id.activity_splash_agreement_cancel).performClick());
        assertEquals(1, status);
        assertTrue(splash.isFinishing());
        assertFalse(MMKVUtil.getInstance().decodeBoolean("agreement"));
        assertNull(AppHost.nextStarted());
        // An empty event list shows the app made no backend request after the refusal.
        assertTrue(server.userEvents().isEmpty());
    }

    /** Jobs 1 and 3 on a bound device: isLogin 200 gives the user, /auth before routing, sign-in, gated tabs open. */
    @Test
    public void boundDeviceStartsSignedInAndOpensGatedTabs() throws Exception {
        StandInServer server = AppHost.server();
        // With the device bound as 10002, the start goes through isLogin 200 and signs that user
        // in.
        AppHost.bindDevice("10002");
        MainActivity main = AppHost.startApp(null);
        assertEquals("10002", Consts.getUID());
        assertEquals("朵朵", Consts.getmConstsUserBean().getNickName());
        assertFalse(Consts.isIsYFVip());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("恭喜签到成功"));

        assertTrue(tab(main, R.id.main_left_tab_layout_myinfo) instanceof MyTabFragment);
        AppHost.settle(1000); // the My tab's replies come in before the user moves on
        assertTrue(tab(main, R.id.main_left_tab_layout_follow) instanceof RecommendFragment);
        assertNull("no login asked", AppHost.nextStarted());

        server.reset(); // the login ends on the backend (isLogin 300): a new start routes once
        // route returns the short name of the started screen, here the home screen.
        assertEquals("MainActivity", route("ixrotroreader://open"));
        AppHost.settle(1000);
        assertNull("routed once", AppHost.nextStarted());
    }

    /** Job 3 logged out: Event tab first, each tab loads its fragment, My and Follow ask for login. */
    @Test
    public void homeTabsAndLoginGate() throws Exception {
        StandInServer server = AppHost.server();
        MainActivity main = AppHost.startApp(null);
        RadioGroup tabs = main.findViewById(R.id.main_left_tab_layout);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_left_tab_layout_event).getVisibility());
        assertEquals(R.id.main_left_tab_layout_event, tabs.getCheckedRadioButtonId());
        assertTrue(shown(main) instanceof EventFragment);
        assertTrue(tab(main, R.id.main_left_tab_layout_recommend) instanceof RecommendFragment);
        assertTrue(tab(main, R.id.main_left_tab_layout_character) instanceof CharacterFragment3);

        // Order matters: each gated tab falls back to the tab checked before it, which is
        // Character for both, and starts the QR login screen.
        for (int gated : new int[]{R.id.main_left_tab_layout_myinfo, R.id.main_left_tab_layout_follow}) {
            assertTrue(tab(main, gated) instanceof CharacterFragment3);
            assertEquals(R.id.main_left_tab_layout_character, tabs.getCheckedRadioButtonId());
            assertEquals("com.ixrotro.reader.activity.LoginQRAlertActivity", AppHost.nextStarted().getComponent().getClassName());
        }
        // containsAll waits for all three reports together; MY must stay absent because the My tab
        // never opened.
        AppHost.waitFor("the tab events", () -> server.userEvents().containsAll(
                List.of("/userEvent EVENT", "/userEvent RECOMMEND", "/userEvent RESOURCES")));
        assertFalse(server.userEvents().contains("/userEvent MY"));
    }

    /** Job 3 with no campaigns: Recommend first, no Event tab; job 2: reloadApp(4) restarts on the Character tab. */
    @Test
    public void startingTabFollowsEventsAndRestartIndex() throws Exception {
        StandInServer server = AppHost.server();
        server.endEvents();
        MainActivity main = AppHost.startApp(null);
        RadioGroup tabs = main.findViewById(R.id.main_left_tab_layout);
        assertEquals(View.GONE, main.findViewById(R.id.main_left_tab_layout_event).getVisibility());
        assertEquals(R.id.main_left_tab_layout_recommend, tabs.getCheckedRadioButtonId());

        // reloadApp(4) finishes the current home screen and queues a restart intent that carries
        // defaultIndex 4.
        EApplication.reloadApp(4);
        assertTrue(main.isFinishing());
        Intent restart = AppHost.nextStarted();
        assertEquals(4, restart.getIntExtra("defaultIndex", -1));
        // The restart intent's screen is launched first; it then starts the home screen, which is
        // taken with awaitStarted and launched in turn.
        AppHost.launch(restart);
        MainActivity again = AppHost.launch(AppHost.awaitStarted());
        RadioGroup tabs2 = again.findViewById(R.id.main_left_tab_layout);
        // -1 means no tab is checked yet, so the wait lasts until the tab bar has made its first
        // choice.
        AppHost.waitFor("the tab bar", () -> tabs2.getCheckedRadioButtonId() != -1);
        assertEquals(R.id.main_left_tab_layout_character, tabs2.getCheckedRadioButtonId());
        AppHost.settle(200);
        assertTrue(shown(again) instanceof CharacterFragment3);

        // Logged out, a restart on the My tab meets its login gate; Follow's gate then finds no earlier tab.
        EApplication.reloadApp(0);
        // Index 0 reopens on the My tab, whose login gate starts the QR login screen without a
        // click.
        AppHost.launch(AppHost.nextStarted());
        MainActivity my = AppHost.launch(AppHost.awaitStarted());
        assertEquals("com.ixrotro.reader.activity.LoginQRAlertActivity", AppHost.awaitStarted().getComponent().getClassName());
        // With no earlier tab to fall back on, Follow's gate still starts the login screen.
        tab(my, R.id.main_left_tab_layout_follow);
        assertEquals("com.ixrotro.reader.activity.LoginQRAlertActivity", AppHost.nextStarted().getComponent().getClassName());
    }

    /** Job 1 deep links: each type routes as the code says; typeB opens home and its reading leads the feed. */
    @Test
    public void deepLinksRouteByType() throws Exception {
        AppHost.server();
        // typeA goes to RecordActivity and keeps the link's fields in
        // ThroughUtil.mThroughTypeBean, checked on the next line.
        assertEquals("RecordActivity", route("ixrotroreader://open?type=typeA&exampleId=2002&backModel=app"));
        assertEquals("2002", ThroughUtil.mThroughTypeBean.getExampleId());
        assertEquals("SmallFullVideoActivity", route("ixrotroreader://open?type=typeC&userReadId=3003&backModel=app"));
        assertEquals("MainActivity", route("ixrotroreader://open?type=typeD&eventPosition=2"));
        assertEquals("2", ThroughUtil.mThroughTypeBean.getEventPosition());
        assertEquals("MainActivity", route("ixrotroreader://open"));
        assertEquals("MainActivity", route("ixrotroreader://open?type=typeX"));
        // Checked after typeX: an unknown type routes home as if no type were given and leaves no
        // through bean.
        assertNull(ThroughUtil.mThroughTypeBean);

        // A one-slot array serves as route's out parameter, so the home intent can be launched
        // afterwards.
        Intent[] home = new Intent[1];
        assertEquals("MainActivity", route("ixrotroreader://open?type=typeB&userReadId=3001", home));
        MainActivity main = AppHost.launch(home[0]);
        RadioGroup tabs = main.findViewById(R.id.main_left_tab_layout);
        AppHost.waitFor("the tab bar", () -> tabs.getCheckedRadioButtonId() != -1);
        Fragment feed = tab(main, R.id.main_left_tab_layout_recommend);
        RecyclerView list = feed.getView().findViewById(R.id.fragment_recommend_recyclerview);
        AppHost.waitFor("the feed", () -> list.getChildCount() > 0);
        RvListJzvdStd first = list.getChildAt(0).findViewById(R.id.slidevideo_video);
        // The feed's first video must be the reading named in the link, 3001.
        assertTrue(first.jzDataSource.getCurrentUrl().toString().endsWith("/read-3001.mp4"));
    }

    /** Jobs 2 and 28: Back opens the exit popup, cancel stays, long press shows device info, OK ends every screen. */
    @Test
    public void exitPopupEndsTheApp() throws Exception {
        AppHost.server();
        AppHost.bindDevice("10003");
        MainActivity main = AppHost.startApp(null);
        // Back opens the exit popup; AppHost.popup() returns the shown popup's view, or null once
        // it has closed.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        View popup = AppHost.popup();
        popup.findViewById(R.id.popupwindow_exit_app_cancel).performClick();
        AppHost.settle(100);
        assertNull(AppHost.popup());
        assertFalse(main.isFinishing());

        main.findViewById(R.id.activity_main_exitapp_icon).performClick();
        popup = AppHost.popup();
        // A long press on the popup image opens a dialog whose text must contain the bound uid
        // 10003 and 3004.
        popup.findViewById(R.id.popupwindow_exit_app_image).performLongClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        String text = ((TextView) info.findViewById(R.id.deviceinfo)).getText().toString();
        assertTrue(text, text.contains("10003") && text.contains("3004"));
        info.dismiss();

        popup.findViewById(R.id.popupwindow_exit_app_ok).performClick();
        AppHost.settle(100);
        assertTrue(main.isFinishing());
        // OK both finishes the screen and kills the process, as the shadow records.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** Launches Splash for a link, accepting consent if asked; the started activity's simple name, or null. */
    private static String route(String uri, Intent... started) throws Exception {
        // The link goes in as the data of a VIEW intent, so Splash reads it as a deep link.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
        View ok = splash.findViewById(R.id.activity_splash_agreement_ok);
        // The consent layout is shown only while agreement is unset, so later calls skip the
        // click.
        if (ok.isShown()) {
            ok.performClick();
        }
        // Routing runs after backend replies, so the splash's finishing marks that it has chosen a
        // target.
        AppHost.waitFor("the splash to route", splash::isFinishing);
        Intent next = AppHost.nextStarted();
        // Varargs make the out slot optional; when it is given, the first element receives the
        // started intent.
        if (started.length > 0) {
            started[0] = next;
        }
        // For example, a short class name of ".activity.MainActivity" becomes "MainActivity".
        return next == null ? null : next.getComponent().getShortClassName().replace(".activity.", "");
    }

    /** Taps a tab and returns the fragment then shown. */
    private static Fragment tab(MainActivity main, int id) throws Exception {
        main.findViewById(id).performClick();
        // The pause lets the fragment transaction run before the container is read.
        AppHost.settle(100);
        return shown(main);
    }

    private static Fragment shown(MainActivity main) {
        // The home screen shows each tab's fragment in main_fragment_layout; null if none has been
        // added.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_layout);
    }
}
