package com.ixrotro.reader.videoutil;

import android.view.View;

/**
 * Page events of {@link ViewPagerLayoutManager}.
 */
public interface OnViewPagerListener {

    /**
     * The first page is laid out (again after the list was reloaded).
     */
    void onInitComplete();

    /**
     * A page left the screen. isNext is true when the list was moving forward.
     */
    void onPageRelease(boolean isNext, int position);

    /**
     * A scroll settled on this page. isBottom is true for the last page.
     */
    void onPageSelected(int position, boolean isBottom);

    /**
     * A page view was detached from the list.
     */
    void onChildViewDetachedFromWindow(View view);
}
