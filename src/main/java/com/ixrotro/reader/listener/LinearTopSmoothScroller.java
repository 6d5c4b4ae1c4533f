package com.ixrotro.reader.listener;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Smooth scroller that, when asked to, stops with the target item at the top (or start) of the
 * list instead of just bringing it into view.
 */
public class LinearTopSmoothScroller extends LinearSmoothScroller {
    //是否滚动到顶部
    private final boolean isToTop;

    public LinearTopSmoothScroller(Context context, boolean toTop) {
        super(context);
        isToTop = toTop;
    }

    @Override
    protected int getVerticalSnapPreference() {
        return isToTop ? SNAP_TO_START : super.getVerticalSnapPreference();
    }

    @Override
    protected int getHorizontalSnapPreference() {
        return isToTop ? SNAP_TO_START : super.getHorizontalSnapPreference();
    }
}
