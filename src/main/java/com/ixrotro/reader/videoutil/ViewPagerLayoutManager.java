package com.ixrotro.reader.videoutil;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager that pages like a ViewPager: a scroll always settles on one whole item,
 * and page changes are reported to an {@link OnViewPagerListener}.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {
    private PagerSnapHelper mPagerSnapHelper;
    private OnViewPagerListener mOnViewPagerListener;
    //位移，用来判断移动方向
    private int mDrift;

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
        mPagerSnapHelper = new PagerSnapHelper();
    }

    private final RecyclerView.OnChildAttachStateChangeListener mChildAttachStateChangeListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(@NonNull View view) {
            // A lone attached child is the first page of a fresh layout (first data, or a reload);
            // it is reported once the layout pass has ended, if it is still attached then.
            if (mOnViewPagerListener != null && getChildCount() == 1) {
                // Posted so the callback runs after the layout pass; a page recycled before then
                // is not reported.
                view.post(() -> {
                    if (view.isAttachedToWindow()) {
                        mOnViewPagerListener.onInitComplete();
                    }
                });
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(@NonNull View view) {
            if (mOnViewPagerListener != null) {
                // mDrift holds the last scroll delta. Zero or more counts as forward (down or
                // right), including before any scroll has happened.
                mOnViewPagerListener.onPageRelease(mDrift >= 0, getPosition(view));
                mOnViewPagerListener.onChildViewDetachedFromWindow(view);
            }
        }
    };

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Attached here and detached on window detach, so the manager can be reattached.
        // PagerSnapHelper refuses a RecyclerView that already has a fling listener.
        mPagerSnapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(mChildAttachStateChangeListener);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeOnChildAttachStateChangeListener(mChildAttachStateChangeListener);
        mPagerSnapHelper.attachToRecyclerView(null);
    }

    /**
     * 滑动状态改变：when a scroll settles, the page it settled on is selected.
     */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE && mOnViewPagerListener != null) {
            // The snap view is the page nearest the centre, i.e. the one the scroll settled on.
            // Null means no page is attached.
            View viewIdle = mPagerSnapHelper.findSnapView(this);
            if (viewIdle != null) {
                int positionIdle = getPosition(viewIdle);
                mOnViewPagerListener.onPageSelected(positionIdle, positionIdle == getItemCount() - 1);
            }
        }
    }

    /** No page is laid out beyond the visible one while a scroll runs, so one page is attached when it settles. */
    @Override
    protected void calculateExtraLayoutSpace(@NonNull RecyclerView.State state, @NonNull int[] extraLayoutSpace) {
        extraLayoutSpace[0] = 0;
        extraLayoutSpace[1] = 0;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Recorded before the scroll runs, so detach callbacks fired during it already see this
        // scroll's direction.
        mDrift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        mDrift = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        mOnViewPagerListener = listener;
    }
}
