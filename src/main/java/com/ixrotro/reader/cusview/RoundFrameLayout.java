package com.ixrotro.reader.cusview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.ixrotro.reader.R;
import com.ixrotro.reader.util.SizeUtils;

/**
 * A FrameLayout whose children are clipped to a rounded rectangle outline.
 */
public class RoundFrameLayout extends FrameLayout {

    public RoundFrameLayout(@NonNull Context context) {
        super(context);
        // The default radius is 16 when no attributes are given.
        init(16);
    }

    public RoundFrameLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundFrameLayout);
        // This reads roundRadius and falls back to 16 when it is not set.
        int radius = typedArray.getInt(R.styleable.RoundFrameLayout_roundRadius,16);
        typedArray.recycle();
        init(radius);
    }

    /**
     * 初始化
     */
    void init(int radius){
        ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is computed from the current width and height, so it follows
                // resizes. The radius is in dp and goes through dp2px before being used as the
                // corner size.
                outline.setRoundRect(0,0, view.getWidth(), view.getHeight(), SizeUtils.dp2px(getContext(),radius));
            }
        };
        this.setOutlineProvider(viewOutlineProvider);
        // Without this the outline only shapes the shadow and would not clip the children.
        this.setClipToOutline(true);
    }
}
