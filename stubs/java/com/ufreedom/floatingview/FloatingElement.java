// Stand-in for the FloatingView library (com.ufreedom.floatingview), which no registry serves;
// not the real one. What to float, over which view, and how (made by FloatingBuilder).
package com.ufreedom.floatingview;

import android.view.View;

import com.ufreedom.floatingview.transition.FloatingTransition;

public class FloatingElement {

    final View anchorView;
    final View targetView;
    final int offsetX;
    final int offsetY;
    final FloatingTransition transition;

    FloatingElement(View anchorView, View targetView, int offsetX, int offsetY, FloatingTransition transition) {
        this.anchorView = anchorView;
        this.targetView = targetView;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.transition = transition;
    }
}
