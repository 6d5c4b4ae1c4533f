/*
 * Spaces RecyclerView items by adapter position: each item gets space pixels below it, the first
 * gets ten times space above it, and the item at maxCount - 1 gets ten times space below it
 * instead.
 */
package com.ixrotro.reader.presenter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.orhanobut.logger.Logger;

class OrderSpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int space;//像素值

    private int maxCount; //条目总数

    public OrderSpacesItemDecoration(int space, int maxCount) {
        this.space = space;
        this.maxCount = maxCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        Logger.e("position:" + position);
        Logger.e("parent:" + parent.getChildCount());

        // 第一项加大顶部间距，其余只设底部间距
        if (position < 1) {
            // A view with no adapter position (-1) also lands here; with space 8 the top offset is
            // 80 pixels.
            outRect.top = space * 10;
            outRect.bottom = space;
        } else {
            outRect.bottom = space;
        }

        // 最后一项加大底部间距
        if (position == maxCount - 1) {
            outRect.bottom = space * 10;
        }
    }
}
