/*
 * Drives the app under Robolectric to check the feedback its own broadcasts produce. It covers
 * flower images added to the main screen's content after the sign-in reply, the page_loading image
 * while a request is out, a toast when connectivity is reported lost, and refreshed My-tab and
 * full-screen-item views once the screens above them are destroyed. Each test first calls
 * AppHost.server(), then binds a device or starts the app through AppHost. Tests wait on
 * conditions with AppHost.waitFor and AppHost.settle; only the spinner's first appearance is
 * stepped one main-looper task at a time. The helpers shows and shown recognise images by the
 * resource id Robolectric records as a drawable's source.
 */
package com.ixrotro.reader;

import static com.ixrotro.reader.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrotro.reader.activity.MainActivity;
import com.ixrotro.reader.activity.SplashActivity;
import com.ixrotro.reader.util.Consts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 31: the app's own broadcasts and receivers give global feedback: the loading spinner while
 * a request is out, flowers for a reply that awards some, the network-lost toast, and
 * BackPageReceiver's refreshes of the My tab and the full-screen item when a screen over them closes.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastJobsTest {

    /**
     * True only for an ImageView whose drawable Robolectric records as created from the given
     * resource id. A plain View, or an ImageView with no drawable, is false, and the null check
     * must come before shadowOf is asked about the drawable.
     */
    private static boolean shows(View view, int drawable) {
        return view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == drawable;
    }

    /** Direct children of the activity's content showing the drawable. */
    private static int shown(ViewGroup root, int drawable) {
        // Only direct children are counted, so an image nested one level deeper inside a child
        // layout counts as 0.
        int n = 0;
        for (int i = 0; i < root.getChildCount(); i++) {
            n += shows(root.getChildAt(i), drawable) ? 1 : 0;
        }
        return n;
    }

    /**
     * Gives empty bodies to every abstract lifecycle callback, so a test can subclass it and
     * override just the one hook it needs, such as the default method onActivityPostCreated.
     */
    private static class EmptyCallbacks implements Application.ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity activity, Bundle state) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }

    @Test
    public void signInRewardFliesOneFlowerPerAwardedFlower() throws Exception {
        AppHost.server();
        AppHost.bindDevice("10001");
        // A one-element array, so the anonymous listener below can increment it; locals captured
        // by inner classes must be effectively final.
        int[] flowers = {0};
        // Watches Main's content from the end of its onCreate, before any reply can come in.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new EmptyCallbacks() {
            @Override
            public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
                // Splash is created through the same callbacks, so only MainActivity's content
                // gets the listener.
                if (activity instanceof MainActivity) {
                    ((ViewGroup) activity.findViewById(android.R.id.content)).setOnHierarchyChangeListener(
                            new ViewGroup.OnHierarchyChangeListener() {
                                @Override
                                public void onChildViewAdded(View parent, View child) {
                                    // Counts every added child showing testhua; removals are
                                    // ignored, so a flower that is later taken off still counts.
                                    flowers[0] += shows(child, R.drawable.testhua) ? 1 : 0;
                                }

                                @Override
                                public void onChildViewRemoved(View parent, View child) {
                                }
                            });
                }
            }
        });
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.settle(200);
        View ok = splash.findViewById(R.id.activity_splash_agreement_ok);
        // The agreement button is clicked only when visible, so the start works whether or not the
        // agreement is still pending.
        if (ok.isShown()) {
            ok.performClick();
        }
        // Launches the activity whose start Splash requested, which is expected to be
        // MainActivity.
        AppHost.launch(AppHost.awaitStarted());

        // The daily sign-in reply (/loginLog) carries the flowers awarded.
        String[] count = new String[1];
        AppHost.waitFor("the sign-in award", () -> {
            // Scans every broadcast sent so far; a later matching broadcast overwrites an earlier
            // one, and the count stays null until one arrives.
            for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if ("com.ixrotro.reader.show.follow".equals(sent.getAction())) {
                    count[0] = sent.getStringExtra("follow_count");
                }
            }
            return count[0] != null;
        });
        // parseInt throws if follow_count is not a number, which fails the test.
        int awarded = Integer.parseInt(count[0]);
        // The wait below accepts any whole multiple of awarded. For example, with 3 awarded and
        // two receivers registered it passes at 6, but keeps waiting at 4.
        assertTrue(awarded > 0);
        // Splash is still registered too, so each delivery comes once per registration.
        AppHost.waitFor("the flowers", () -> flowers[0] >= awarded && flowers[0] % awarded == 0);
    }

    @Test
    public void aRequestShowsTheSpinnerUntilItsReplyAndLosingTheNetworkToasts() throws Exception {
        AppHost.server();
        MainActivity main = AppHost.startApp(null);
        ViewGroup root = main.findViewById(android.R.id.content);
        // No spinner may be present before any request is made.
        assertEquals(0, shown(root, R.drawable.page_loading));

        // The character tab loads its examples; the spinner's broadcast is queued before the reply.
        main.findViewById(R.id.main_left_tab_layout_character).performClick();
        // Stepping one task at a time catches the spinner before its reply removes it, whereas
        // running the looper to idle could handle both and see 0. If the queue runs dry first, the
        // assertion fails instead of looping forever.
        while (shown(root, R.drawable.page_loading) == 0) {
            assertFalse("no spinner before the queue ran dry", shadowOf(Looper.getMainLooper()).isIdle());
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The reply's handling must then take the spinner off again.
        AppHost.waitFor("the spinner to go", () -> shown(root, R.drawable.page_loading) == 0);

        // The system reports the connection lost.
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app's receiver sees no connection. The broadcast is
        // sent explicitly after the change.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Lets the receiver run on the main looper before the latest toast is read.
        AppHost.settle(100);
        assertEquals("网络异常，请检查网络。", ShadowToast.getTextOfLatestToast());
    }

    /**
     * BackPageReceiver: the settings screen, destroyed, has the My tab fetch /user/my again (the
     * new nickname); the comment screen's back has the full-screen item fetch its record again
     * (the new comment count).
     */
    @Test
    public void closingScreensRefreshTheMyTabAndTheFullScreenItem() throws Exception {
        AppHost.server();
        AppHost.bindDevice("10002");
        MainActivity main = AppHost.startApp(null);
        main.findViewById(R.id.main_left_tab_layout_myinfo).performClick();
        // The null check comes first because the My tab's view may not be inflated yet when
        // polling starts.
        AppHost.waitFor("the My tab", () -> main.findViewById(R.id.fragment_main_user_phonenum) != null
                && "朵朵".equals(text(main, R.id.fragment_main_user_phonenum)));
        main.findViewById(R.id.fragment_main_user_layout).performClick();
        ActivityController<Activity> settings = AppHost.open(AppHost.awaitStarted());
        EditText nick = settings.get().findViewById(R.id.activity_userinfo_setting_nickname);
        AppHost.waitFor("the profile", () -> "朵朵".equals(nick.getText().toString()));
        // Focus is taken before the edit and dropped after it, as typing would do. Consts' user
        // bean carrying the new name is then the sign that the save went through.
        nick.requestFocus();
        nick.setText("小朵");
        nick.clearFocus();
        AppHost.waitFor("the nickname saved", () -> "小朵".equals(Consts.getmConstsUserBean().getNickName()));
        // The My tab must still show the old name here, so the refresh checked later can only come
        // from closing the settings screen.
        assertEquals("朵朵", text(main, R.id.fragment_main_user_phonenum));
        settings.get().findViewById(R.id.activity_userinfo_setting_back).performClick();
        // Robolectric does not advance the lifecycle on finish, so the controller drives it to
        // destroy, where the refresh is triggered.
        settings.pause().stop().destroy();
        AppHost.waitFor("the My tab refreshed", () -> "小朵".equals(text(main, R.id.fragment_main_user_phonenum)));

        GridLayout works = main.findViewById(R.id.fragment_my_recyclerview);
        // The My tab lists three works; the second one is opened full screen.
        AppHost.waitFor("my works", () -> works.getChildCount() == 3);
        works.getChildAt(1).performClick();
        Activity full = AppHost.open(AppHost.awaitStarted()).get();
        AppHost.waitFor("the item", () -> full.findViewById(R.id.fragment_recommend_comment_num) != null);
        // Kept as text; it must parse as an integer for the final check.
        String before = text(full, R.id.fragment_recommend_comment_num);
        full.findViewById(R.id.fragment_recommend_comment_layout).performClick();
        Activity comments = AppHost.open(AppHost.awaitStarted()).get();
        TextView count = comments.findViewById(R.id.comment_count);
        AppHost.waitFor("the comments", () -> count.getText().length() > 0);
        ((EditText) comments.findViewById(R.id.comment_edit_text)).setText("读得真好");
        comments.findViewById(R.id.comment_sendcomment).performClick();
        // Done once the count text no longer ends in the old number; for example, before "2", "评论
        // 2" becomes "评论 3".
        AppHost.waitFor("the comment posted", () -> !count.getText().toString().endsWith(" " + before));
        AppHost.settle(300);
        // The full-screen item keeps its old count while the comment screen is still open.
        assertEquals(before, text(full, R.id.fragment_recommend_comment_num));
        comments.findViewById(R.id.comment_back).performClick();
        // Expects the old count plus one; for example, "2" must become "3" after the comment
        // screen's back button.
        AppHost.waitFor("the item refreshed", () -> text(full, R.id.fragment_recommend_comment_num)
                .equals(String.valueOf(Integer.parseInt(before) + 1)));
    }
}
