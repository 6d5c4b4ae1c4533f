// Stand-in for the FloatingView library (com.ufreedom.floatingview), which no registry serves;
// not the real one. How a floating view moves.
package com.ufreedom.floatingview.transition;

import android.animation.Animator;
import android.view.View;

public interface FloatingTransition {

    /** The animation of the target view; the view is removed when it ends. */
    Animator createAnimator(View targetView);
}
