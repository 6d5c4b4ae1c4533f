/*
 * Sets item spacing for a grid: every item gets the row spacing below and the column spacing on
 * its right, and adapter positions below 2 also get it on their left.
 */
package com.ixrotro.reader.presenter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

class MyCollectionItemDecoration extends RecyclerView.ItemDecoration{
    /**
     * 行间距
     */
    private int mRowSpacing;

    /**
     * 列间距
     */
    private int mColumnSpacing;

    public MyCollectionItemDecoration(int rowSpacing, int columnSpacing) {
        this.mRowSpacing = rowSpacing;
        this.mColumnSpacing = columnSpacing;
    }


    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int itemPositions = parent.getChildAdapterPosition(view);
        // An unbound view gets position -1 from getChildAdapterPosition, which also passes this
        // test and gets a left offset.
        if (itemPositions < 2) {
            outRect.left = mColumnSpacing;
        }
        outRect.bottom = mRowSpacing;
        outRect.right = mColumnSpacing;
    }
}
