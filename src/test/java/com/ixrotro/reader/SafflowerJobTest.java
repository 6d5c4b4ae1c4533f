package com.ixrotro.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.activity.MainActivity;
import com.ixrotro.reader.activity.SafflowerActivity;
import com.ixrotro.reader.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * Job 22, red flowers: the daily sign-in at the start with its reward toast and flower animation,
 * and SafflowerActivity's tasks, sign-in days, today's flowers and the rules text built from the
 * task list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class SafflowerJobTest {

    /**
     * Matched as a whole string, newline included, so any change to the reward wording or amount
     * fails both tests.
     */
    private static final String SIGNED = "恭喜签到成功\n奖励5朵小红花";

    @Test
    public void signInRewardThenSafflowerPage() throws Exception {
        AppHost.server();
        AppHost.bindDevice("10002");
        // A one-element array lets the anonymous listener below increment the count; the assertion
        // then expects exactly five flower views.
        int[] flowers = new int[1];
        MainActivity main = startCountingFlowers(flowers);
        assertEquals(5, flowers[0]);

        assertTrue(ShadowToast.showedToast(SIGNED));
        // Keeps the last broadcast with this action; if none was sent, follow stays null and the
        // extra lookup below throws instead of failing an assertion.
        Intent follow = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.ixrotro.reader.show.follow".equals(i.getAction())) follow = i;
        }
        assertEquals("5", follow.getStringExtra("follow_count"));

        main.findViewById(R.id.main_left_tab_layout_myinfo).performClick();
        AppHost.waitFor("the My tab", () -> main.findViewById(R.id.fragment_main_user_redflower) != null);
        main.findViewById(R.id.fragment_main_user_redflower).performClick();
        SafflowerActivity page = AppHost.launch(AppHost.started(SafflowerActivity.class));

        RecyclerView tasks = page.findViewById(R.id.activity_saffloer_recyclerview);
        LinearLayout days = page.findViewById(R.id.activity_saffloer_sign_layout);
        TextView today = page.findViewById(R.id.activity_saffloer_follow);
        // Task list, week row and today's count fill in separately, so all three are awaited; " 0"
        // is taken as today's count not yet loaded.
        AppHost.waitFor("the page's three replies", () -> tasks.getChildCount() > 0 && days.getChildCount() > 0
                && !today.getText().toString().equals(" 0"));
        View sign = tasks.getChildAt(0);
        assertEquals("每日签到", AppHost.text(sign, R.id.adapter_item_safflower_title));
        assertEquals("+5", AppHost.text(sign, R.id.adapter_item_safflower_redfcount));
        assertEquals("1", AppHost.text(sign, R.id.adapter_item_safflower_overcount));
        assertEquals("/1", AppHost.text(sign, R.id.adapter_item_safflower_joincount));
        assertEquals("已连续签到1天", ((TextView) page.findViewById(R.id.activity_saffloer_sign_day)).getText().toString());
        // The week's row: only today is marked signed.
        String todayLabel = LocalDate.now().format(DateTimeFormatter.ofPattern("MM.dd"));
        assertEquals(7, days.getChildCount());
        for (int i = 0; i < days.getChildCount(); i++) {
            View day = days.getChildAt(i);
            assertEquals("+5", AppHost.text(day, R.id.activity_saffloer_sign_layout_item_count));
            // Every day shows "+5"; the signed mark must be VISIBLE only on today's item and
            // INVISIBLE, keeping its space, on the other six.
            assertEquals(AppHost.text(day, R.id.activity_saffloer_sign_layout_item_date).equals(todayLabel) ? View.VISIBLE : View.INVISIBLE,
                    day.findViewById(R.id.activity_saffloer_sign_layout_item_issign).getVisibility());
        }
        // The leading space is part of the displayed text.
        assertEquals(" 5", today.getText().toString());
        // The rules text the presenter builds names the same reward as the task card shows.
        assertEquals("每日签到，奖励5朵小红花，每日上限1次。", rulesText(page).get(0));
        assertEquals("发布一个朗读作品，奖励10朵小红花，每日上限3次。", rulesText(page).get(1));
    }

    @Test
    public void secondStartSameDayGivesNoReward() throws Exception {
        AppHost.server();
        AppHost.bindDevice("10004");
        AppHost.startApp(null);
        assertTrue(ShadowToast.showedToast(SIGNED));
        // Clears the recorded toasts so the next check sees only what the second start shows.
        ShadowToast.reset();
        AppHost.startApp(null);
        assertFalse(ShadowToast.showedToast(SIGNED));
    }

    /**
     * As AppHost.startApp, with the finished launcher destroyed as the system does, counting the
     * flowers the home screen floats up (each flower leaves its view at once here: Robolectric's
     * animators end without delay).
     */
    private static MainActivity startCountingFlowers(int[] flowers) throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        AppHost.settle(200);
        View ok = splash.get().findViewById(R.id.activity_splash_agreement_ok);
        // Clicked only when shown, so the launch works whether or not the agreement is asked on
        // this start.
        if (ok.isShown()) {
            ok.performClick();
        }
        Intent home = AppHost.awaitStarted();
        // The splash is destroyed before the callbacks are registered, so only activities launched
        // afterwards, here the home screen, get the listener.
        splash.pause().stop().destroy();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPostCreated(Activity activity, Bundle state) {
                ((ViewGroup) activity.findViewById(android.R.id.content)).setOnHierarchyChangeListener(
                        new ViewGroup.OnHierarchyChangeListener() {
                            @Override
                            public void onChildViewAdded(View parent, View child) {
                                // A flower: an ImageView at the right edge (the loading spinner sits centred).
                                if (child instanceof ImageView && ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity
                                        == (Gravity.CENTER_VERTICAL | Gravity.RIGHT)) flowers[0]++;
                            }

                            @Override
                            public void onChildViewRemoved(View parent, View child) {
                            }
                        });
            }

            // These empty bodies fill the interface's remaining abstract methods; only the
            // post-create hook does any work.
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        MainActivity main = AppHost.launch(home);
        // Waits for the first flower, then settles 1.5 s so the rest are added before the caller
        // checks the total.
        AppHost.waitFor("the flowers", () -> flowers[0] > 0);
        AppHost.settle(1500);
        return main;
    }

    @SuppressWarnings("unchecked")
    private static List<String> rulesText(SafflowerActivity page) throws Exception {
        // mPresenter must be declared on SafflowerActivity's direct superclass, otherwise
        // getDeclaredField throws; mDesList is then looked up on the presenter's runtime class and
        // the list is returned as the presenter holds it.
        Field presenter = page.getClass().getSuperclass().getDeclaredField("mPresenter");
        presenter.setAccessible(true);
        Object p = presenter.get(page);
        Field des = p.getClass().getDeclaredField("mDesList");
        des.setAccessible(true);
        return (List<String>) des.get(p);
    }
}
