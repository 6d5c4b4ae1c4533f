/*
 * Spaces RecyclerView items horizontally: half the space between neighbours, no left gap on the
 * first item and triple space after the last.
 */
package com.ixrotro.reader.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class HorizontalItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    /**
     * @param space dp
     */
    public HorizontalItemDecoration(Context context, int space) {
        this.space = SizeUtils.dp2px(context, space);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        int itemCount = parent.getAdapter().getItemCount();
        // The else-if pre-decrements itemCount to the last index, so with space 8 the last item
        // gets 4 left and 24 right, and a lone item takes this first branch.
        if (pos == 0) {//第一项
            outRect.left = 0;
            outRect.right = space / 2;
        } else if (pos == --itemCount) {//最后一项,右侧留出更大的间距
            outRect.left = space / 2;
            outRect.right = space * 3;
        } else {
            outRect.left = space / 2; //左右设置
            outRect.right = space / 2;
        }
    }
}
