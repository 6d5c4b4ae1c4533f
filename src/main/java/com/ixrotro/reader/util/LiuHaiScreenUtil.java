/*
 * Puts an activity's window into full-screen immersive mode that also draws under a display cutout
 * on the short edges. One static call sets the fullscreen window flag, the cutout mode and the
 * decor view's system UI flags.
 */
package com.ixrotro.reader.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 刘海屏适配
 */
public class LiuHaiScreenUtil {

    /**
     * 全屏显示并延伸到刘海区域：内容铺满短边的刘海，隐藏状态栏和导航栏（沉浸式）。
     * Only for API 28 and up; the caller checks the version.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public static void openFullScreenModel(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        // The attributes are written back with setAttributes so the changed cutout mode reaches
        // the window; editing lp alone does not apply it.
        window.setAttributes(lp);
        View decorView = window.getDecorView();
        // IMMERSIVE_STICKY lets a swipe from the edge show the bars briefly, after which they hide
        // again on their own.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
