/*
 * A wide variant of ModelViewA that shows a single full-size image. initView sizes the view to
 * 642×598 dp and adds an image view that fills it. setView loads an image URL into that view and
 * forwards throttled taps to a Consumer. initView must be called before setView, because setView
 * uses imageView.
 */
package com.ixrotro.reader.cusview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.ixrotro.reader.util.EfunboxUtil;
import com.ixrotro.reader.util.GlideUtils;
import com.ixrotro.reader.util.SizeUtils;
import com.jakewharton.rxbinding4.view.RxView;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class ModelViewWidthA extends ModelViewA{


    ImageView imageView;

    public Context mContext;
    /**
     * Every constructor stores mContext, which initView and setView use.
     */
    public ModelViewWidthA(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    public ModelViewWidthA(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ModelViewWidthA(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Does not call super, so the only content of this view is the image added here.
     */
    @Override
    public void initView(){
        EfunboxUtil.initDesignSize(mContext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(SizeUtils.dp2px(mContext,642),SizeUtils.dp2px(mContext,598));
        this.setLayoutParams(params);
        params.gravity = Gravity.CENTER;
        imageView = new ImageView(mContext);
        // FIT_XY stretches the image to the view's exact bounds and ignores its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(imageParams);
        addView(imageView);
    }

    @Override
    public void setView(String imageUrl, Consumer consumer){
        // Taps pass to the consumer unchanged, but only the first tap in each two-second window is
        // passed.
        RxView.clicks(imageView)
                .throttleFirst(2, TimeUnit.SECONDS).subscribe(consumer);
        GlideUtils.loadImageSizeKipMemoryCache(mContext,imageUrl,imageView);
    }
}
