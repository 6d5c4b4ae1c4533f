package com.ixrotro.reader.support;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrotro.reader.util.Cockroach;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.SizeUtils;

/**
 * 调试安全模式UI界面
 *
 * In debug mode, every screen shown while the app runs in safe mode (after Cockroach has caught
 * a crash) carries a "安全模式" mark in its top right corner, so a developer cannot miss that
 * the app is running on after a crash.
 */
public class DebugSafeModeUI {

    /**
     * Marks the added view so a later resume of the same screen finds it and does not add a second
     * one.
     */
    private static final String SAFE_MODE_TAG = "debug_safe_mode_tip";

    public static void init(Application application) {
        // Registered on the application, so every screen is covered without code of its own.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Debug mode and safe mode are read on every resume: both can change after init.
                if (Consts.isIsDebug() && Cockroach.isSafeMode()) {
                    showSafeModeTip(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Adds the mark to the window's decor view once per screen.
     */
    private static void showSafeModeTip(Activity activity) {
        // Added to the decor view over the screen's content, so no layout needs room for it.
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // findViewWithTag searches the whole tree, so a mark from an earlier resume is found and
        // kept.
        if (decorView.findViewWithTag(SAFE_MODE_TAG) != null) {
            return;
        }
        TextView tip = new TextView(activity);
        tip.setTag(SAFE_MODE_TAG);
        tip.setText("安全模式");
        tip.setTextColor(Color.WHITE);
        tip.setTextSize(12);
        tip.setBackgroundColor(0xCCE53935);
        int padding = SizeUtils.dp2px(activity, 4);
        // 8 dp of padding to the sides, 4 dp above and below.
        tip.setPadding(padding * 2, padding, padding * 2, padding);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END);
        decorView.addView(tip, params);
    }
}
