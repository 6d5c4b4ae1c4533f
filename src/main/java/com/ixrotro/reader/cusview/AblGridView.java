/*
 * Makes a GridView report the full height of its content instead of a height bounded by its
 * parent.
 */
package com.ixrotro.reader.cusview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 描述：适用于外层组件为AppBarLayout, SmartRefreshLayout 下的 Layout
 */
public class AblGridView extends GridView {
    public AblGridView(Context context) {
        super(context);
    }

    public AblGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AblGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps its size in the low 30 bits, so Integer.MAX_VALUE >> 2 fits without
        // touching the mode bits; with AT_MOST and so large a bound, GridView adds up its rows'
        // heights rather than clipping to the parent's space.
        int heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
