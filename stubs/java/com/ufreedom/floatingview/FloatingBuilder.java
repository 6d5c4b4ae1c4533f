// Stand-in for the FloatingView library (com.ufreedom.floatingview), which no registry serves;
// not the real one.
package com.ufreedom.floatingview;

import android.view.View;

import com.ufreedom.floatingview.transition.FloatingTransition;

public class FloatingBuilder {

    private View anchorView;
    private View targetView;
    private int offsetX;
    private int offsetY;
    private FloatingTransition transition;

    public FloatingBuilder() {
    }

    /** The view the target starts over. */
    public FloatingBuilder anchorView(View anchorView) {
        this.anchorView = anchorView;
        return this;
    }

    /** The view that floats; it must not have a parent yet. */
    public FloatingBuilder targetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    public FloatingBuilder offsetX(int offsetX) {
        this.offsetX = offsetX;
        return this;
    }

    public FloatingBuilder offsetY(int offsetY) {
        this.offsetY = offsetY;
        return this;
    }

    public FloatingBuilder floatingTransition(FloatingTransition transition) {
        this.transition = transition;
        return this;
    }

    public FloatingElement build() {
        return new FloatingElement(anchorView, targetView, offsetX, offsetY, transition);
    }
}
