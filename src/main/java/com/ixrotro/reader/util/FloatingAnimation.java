/*
 * Supplies a FloatingTransition animation for icons that fly away. PlaneFloating is built with the
 * screen height. Each call to createAnimator returns a new one-second set that moves the view up,
 * fades it out and enlarges it, all at once.
 */
package com.ixrotro.reader.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.ufreedom.floatingview.transition.FloatingTransition;

/**
 * 飘浮动画，用于点赞/收藏图标的飞出效果（RecommendFragment）
 */
public class FloatingAnimation {

    /**
     * 向上飞出：图标从原位置加速向上飞，同时放大并淡出，飞过半个屏幕高度后消失。
     */
    public static class PlaneFloating implements FloatingTransition {

        private static final long DURATION = 1000;

        private final int mScreenHeight;

        /**
         * @param screenHeight 屏幕高度（像素），决定飞行距离
         */
        public PlaneFloating(int screenHeight) {
            this.mScreenHeight = screenHeight;
        }

        @Override
        public Animator createAnimator(View targetView) {
            // The view travels upward by half the screen height; with a 1920 px screen it ends 960
            // px above its start. Dividing by 2f keeps the result a float, so 1921 gives -960.5
            // instead of being truncated.
            ObjectAnimator flyUp = ObjectAnimator.ofFloat(targetView, View.TRANSLATION_Y, 0, -mScreenHeight / 2f);
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(targetView, View.ALPHA, 1f, 0f);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(targetView, View.SCALE_X, 1f, 1.5f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(targetView, View.SCALE_Y, 1f, 1.5f);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(flyUp, fadeOut, scaleX, scaleY);
            // The interpolator set on the AnimatorSet applies to all four animators, so the view
            // starts slowly and speeds up as it fades and grows.
            set.setInterpolator(new AccelerateInterpolator());
            set.setDuration(DURATION);
            return set;
        }
    }
}
