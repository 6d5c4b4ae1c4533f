// Stand-in for the FloatingView library (com.ufreedom.floatingview), which no registry serves;
// not the real one. Lays the target view over its anchor in the activity's content view, runs the
// transition, then removes the target.
package com.ufreedom.floatingview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Floating {

    private final Activity activity;

    public Floating(Activity activity) {
        this.activity = activity;
    }

    public void startFloating(FloatingElement element) {
        final ViewGroup container = activity.findViewById(android.R.id.content);
        View anchor = element.anchorView;
        final View target = element.targetView;

        int[] anchorPosition = new int[2];
        int[] containerPosition = new int[2];
        anchor.getLocationInWindow(anchorPosition);
        container.getLocationInWindow(containerPosition);

        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        int width = targetParams != null ? targetParams.width : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = targetParams != null ? targetParams.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        // Centred on the anchor when the target's size is known, else at its top left corner.
        params.leftMargin = anchorPosition[0] - containerPosition[0] + element.offsetX
                + (width >= 0 ? (anchor.getWidth() - width) / 2 : 0);
        params.topMargin = anchorPosition[1] - containerPosition[1] + element.offsetY
                + (height >= 0 ? (anchor.getHeight() - height) / 2 : 0);
        container.addView(target, params);

        Animator animator = element.transition.createAnimator(target);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                container.removeView(target);
            }
        });
        animator.start();
    }
}
