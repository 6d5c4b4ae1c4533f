/*
 * Spaces the follow grid's items: each item gets bottom and right spacing, and only adapter
 * positions 0 to 2 also get left spacing, which adds a margin before the first column when three
 * items fill a column.
 */
package com.ixrotro.reader.presenter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class MyFollowItemDecoration extends RecyclerView.ItemDecoration {

    public MyFollowItemDecoration(int rowSpacing, int columnSpacing) {
        this.mRowSpacing = rowSpacing;
        this.mColumnSpacing = columnSpacing;
    }

    private int mRowSpacing, mColumnSpacing;


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);

        //竖直方向的间距
        outRect.bottom = mRowSpacing;
        outRect.right = mColumnSpacing;

        //水平方向的间距
        if (position < 3) {
            outRect.left = mColumnSpacing;
        }

    }

}
