/*
 * Builds a fixed-size frame holding one image that loads from a URL and reports throttled clicks.
 * initView must run before setView, because setView uses the ImageView that initView creates.
 * imageView stays null until initView has run.
 */
package com.ixrotro.reader.cusview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixrotro.reader.util.EfunboxUtil;
import com.ixrotro.reader.util.GlideUtils;
import com.ixrotro.reader.util.SizeUtils;
import com.jakewharton.rxbinding4.view.RxView;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.concurrent.TimeUnit;

/*
***
*活动引导底层组件
***
 */
public class ModelViewA extends FrameLayout {
    public Context mContext;
    /**
     * Created in initView and null before it, so setView called first would fail.
     */
    ImageView imageView;
    /**
     * Every constructor stores mContext, which initView and setView use.
     */
    public ModelViewA(Context context) {
        super(context);
        mContext = context;
    }

    public ModelViewA(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ModelViewA(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public void initView() {
        EfunboxUtil.initDesignSize(mContext);

        // The frame is 428 by 598 dp, converted to pixels for this context.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(SizeUtils.dp2px(mContext, 428), SizeUtils.dp2px(mContext, 598));

        setLayoutParams(params);

        params.gravity = Gravity.CENTER;

        imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // MATCH_PARENT both ways, so the image fills the whole frame.
        imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
        addView(imageView);

    }

    public void setView(String url,Consumer consumer){
        // throttleFirst passes the first click and drops further clicks for two seconds, so a
        // quick double tap reaches the consumer once.
        RxView.clicks(imageView).throttleFirst(2, TimeUnit.SECONDS).subscribe(consumer);
        // The URL is passed as given, with no empty check here.
        GlideUtils.loadImageSizeKipMemoryCache(mContext,url,imageView);
    }
}
