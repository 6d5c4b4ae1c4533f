/*
 * Builds the G ranking-board card, which works like ModelViewF but uses its own layouts and leaves
 * fixed gaps between rows. initView sizes the view, inflates the card and keeps the background
 * image, rule button and row container. It also installs a transparent 46 dp divider on the row
 * container. setView uses those views, so initView must run first. It clears the rows, loads the
 * background and adds one row per read-user entry, sending throttled taps to a
 * ModelViewF.ModelViewFOnItemClick callback.
 */
package com.ixrotro.reader.cusview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrotro.reader.R;
import com.ixrotro.reader.bean.ModelBean;
import com.ixrotro.reader.util.EfunboxUtil;
import com.ixrotro.reader.util.GlideUtils;
import com.ixrotro.reader.util.SizeUtils;
import com.jakewharton.rxbinding4.view.RxView;

import java.util.concurrent.TimeUnit;

/**
 *  榜单模板 G
 */
public class ModelViewG extends FrameLayout{

    Context mContext;

    LayoutInflater mLayoutInflater;

    /**
     *  背景图片
     */
    ImageView mBackgroundImg;

    /**
     *  榜单规则按钮
     */
    FrameLayout mRuleBtn;

    /**
     *  排行 item
     */
    LinearLayout mItemLayout;

    /**
     * Every constructor sets the context and inflater that initView and setView need.
     */
    public ModelViewG(@NonNull Context context) {
        super(context);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public ModelViewG(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public ModelViewG(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Sizes this card to 428×598 dp in pixels, the same size as ModelViewF.
     * EfunboxUtil.initDesignSize runs before any dp2px call.
     */
    public void initView(){
        EfunboxUtil.initDesignSize(mContext);
        LayoutParams params = new LayoutParams(SizeUtils.dp2px(mContext,428),SizeUtils.dp2px(mContext,598));
        this.setLayoutParams(params);
        params.gravity = Gravity.CENTER;

        FrameLayout frameLayout = (FrameLayout)
                mLayoutInflater.inflate(R.layout.cusview_model_view_g,null);

        mBackgroundImg = frameLayout.findViewById(R.id.cusview_model_view_g_background);
        mRuleBtn = frameLayout.findViewById(R.id.cusview_model_view_g_rule);
        mItemLayout = frameLayout.findViewById(R.id.cusview_model_view_g_item_layout);

        // 透明分隔，用作 item 之间的间距
        GradientDrawable drawable = new GradientDrawable();
        // The drawable has no color, so it draws nothing, and only its size counts: 1 px wide and
        // 46 dp tall.
        drawable.setSize(1, SizeUtils.dp2px(mContext,46));
        mItemLayout.setDividerDrawable(drawable);
        // SHOW_DIVIDER_MIDDLE puts the gap only between rows, never before the first or after the
        // last. For example, four rows get three 46 dp gaps.
        mItemLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);


        addView(frameLayout);
    }

    /**
     * Uses ModelViewF's callback interface, so one handler can serve both card types.
     */
    public void setView(String backgroundUrl, ModelBean modelBean, ModelViewF.ModelViewFOnItemClick modelViewFOnItemClick){

        // Clears old rows so that calling setView again replaces them rather than appending.
        mItemLayout.removeAllViews();

        // A null or empty URL falls back to the same bundled drawable that ModelViewF uses.
        if (!TextUtils.isEmpty(backgroundUrl)){
            GlideUtils.loadImageSizeKipMemoryCache(mContext,backgroundUrl,mBackgroundImg);
        }else {
            GlideUtils.loadImageSizeKipMemoryCache(mContext, R.drawable.test_view_f_bg,mBackgroundImg);
        }

        // Only the first rule tap in any two-second window reaches clickRule.
        RxView.clicks(mRuleBtn)
                .throttleFirst(2, TimeUnit.SECONDS).subscribe(unit -> {
            modelViewFOnItemClick.clickRule(modelBean);
        });

        // The dividers take their height first, and the weighted rows split what is left equally.
        // One params object is shared by every row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,1f);

        for (int i = 0; i<modelBean.getReadUserList().size(); i++ ){
            ConstraintLayout constraintLayout = (ConstraintLayout) mLayoutInflater.inflate(R.layout.adapter_item_cusview_model_view_g,null);
            ImageView iconImg = constraintLayout.findViewById(R.id.cusview_model_view_g_layout_item_icon);
            // Loads the entry's share image as the icon with 10 dp rounded corners.
            GlideUtils.loadRoundCircleImage(mContext,modelBean.getReadUserList().get(i).getExample().getShareImg(),iconImg,SizeUtils.dp2px(mContext,10));

            TextView nameTv = constraintLayout.findViewById(R.id.cusview_model_view_g_layout_item_name);
            nameTv.setText(modelBean.getReadUserList().get(i).getExample().getTitle());

            TextView enterNumTv = constraintLayout.findViewById(R.id.cusview_model_view_g_layout_item_enter_num);
            enterNumTv.setText(modelBean.getReadUserList().get(i).getCount());

            FrameLayout rankListBtn = constraintLayout.findViewById(R.id.cusview_model_view_g_layout_item_ranklist);

            constraintLayout.setLayoutParams(params);
            // An effectively final copy of the index, so each row's lambdas fetch their own entry
            // at tap time.
            int j = i;
            RxView.clicks(constraintLayout)
                    .throttleFirst(2, TimeUnit.SECONDS).subscribe(unit -> {
                modelViewFOnItemClick.clickItem(modelBean.getReadUserList().get(j));
            });
            // The rank-list button handles its own taps, so they reach openRankList and not
            // clickItem.
            RxView.clicks(rankListBtn)
                    .throttleFirst(2, TimeUnit.SECONDS).subscribe(unit -> {
                modelViewFOnItemClick.openRankList(modelBean.getReadUserList().get(j));
            });
            mItemLayout.addView(constraintLayout);
        }
    }
}
