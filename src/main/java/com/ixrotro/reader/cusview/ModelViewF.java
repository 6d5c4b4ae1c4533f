/*
 * Builds a fixed-size ranking-board card and fills it from a ModelBean. initView sizes the view,
 * inflates the card layout and keeps its background image, rule button and row container. setView
 * uses those views, so initView must run first. Each setView call clears the rows, loads the
 * background, and adds one row per entry of the bean's read-user list. Row, rank-list and rule
 * taps go to a ModelViewFOnItemClick callback, throttled to one per two seconds.
 */
package com.ixrotro.reader.cusview;

import android.content.Context;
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
 * 榜单模板 F   （无榜首）
 */
public class ModelViewF extends FrameLayout{



    /**
     * Callback the host implements to receive taps; ModelViewG takes this same interface.
     */
    public interface ModelViewFOnItemClick{

        /**
         * Called when a row body is tapped, with the list entry at that row's index.
         */
        void clickItem(ModelBean.ReadUserList readUserList);

        /**
         * Called by the rank-list button inside a row, with that row's entry.
         */
        void openRankList(ModelBean.ReadUserList readUserList);

        /**
         * Called by the rule button, with the whole bean that was passed to setView.
         */
        void clickRule(ModelBean modelBean);
    }

    Context mContext;

    LayoutInflater mLayoutInflater;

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
     * Every constructor stores the context and inflater that initView and setView use.
     */
    public ModelViewF(@NonNull Context context) {
        super(context);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public ModelViewF(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public ModelViewF(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Calls EfunboxUtil.initDesignSize before any dp2px conversion, then sizes this view to
     * 428×598 dp in pixels. The card is inflated with a null parent, so its root's XML layout
     * attributes are not applied; addView then gives it default FrameLayout params.
     */
    public void initView(){
        EfunboxUtil.initDesignSize(mContext);
        LayoutParams params = new LayoutParams(SizeUtils.dp2px(mContext,428),SizeUtils.dp2px(mContext,598));
        this.setLayoutParams(params);
        params.gravity = Gravity.CENTER;

        FrameLayout frameLayout = (FrameLayout)
                mLayoutInflater.inflate(R.layout.cusview_model_view_f,null);

        mBackgroundImg = frameLayout.findViewById(R.id.cusview_model_view_f_background);
        mRuleBtn = frameLayout.findViewById(R.id.cusview_model_view_f_rule);
        mItemLayout = frameLayout.findViewById(R.id.cusview_model_view_f_item_layout);

        addView(frameLayout);
    }

    public void setView(String backgroundUrl, ModelBean modelBean, ModelViewFOnItemClick modelViewFOnItemClick){

        // Clearing first makes a repeated setView call replace the rows instead of appending to
        // the old ones.
        mItemLayout.removeAllViews();

        // A null or empty URL falls back to the bundled drawable, so the card always gets a
        // background.
        if (!TextUtils.isEmpty(backgroundUrl)){
            GlideUtils.loadImageSizeKipMemoryCache(mContext,backgroundUrl,mBackgroundImg);
        }else {
            GlideUtils.loadImageSizeKipMemoryCache(mContext, R.drawable.test_view_f_bg,mBackgroundImg);
        }

        // throttleFirst lets the first tap through and drops any further taps for two seconds, so
        // a quick double tap reports one rule click.
        RxView.clicks(mRuleBtn)
                .throttleFirst(2, TimeUnit.SECONDS).subscribe(unit -> {
                    modelViewFOnItemClick.clickRule(modelBean);
        });

        // Every row shares this one params object. Height 0 with weight 1 makes the rows split the
        // container's space equally along a vertical layout; with five entries, each row gets one
        // fifth.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,1f);

        // An empty read-user list adds no rows and leaves the container blank.
        for (int i = 0; i<modelBean.getReadUserList().size(); i++ ){
            ConstraintLayout constraintLayout = (ConstraintLayout) mLayoutInflater.inflate(R.layout.adapter_item_cusview_model_view_f,null);
            ImageView iconImg = constraintLayout.findViewById(R.id.cusview_model_view_f_layout_item_icon);
            // The icon is loaded with 10 dp rounded corners, converted to pixels for the current
            // screen.
            GlideUtils.loadRoundCircleImage(mContext,modelBean.getReadUserList().get(i).getExample().getShareImg(),iconImg,SizeUtils.dp2px(mContext,10));

            TextView nameTv = constraintLayout.findViewById(R.id.cusview_model_view_f_layout_item_name);
            nameTv.setText(modelBean.getReadUserList().get(i).getExample().getTitle());

            TextView enterNumTv = constraintLayout.findViewById(R.id.cusview_model_view_f_layout_item_enter_num);
            enterNumTv.setText(modelBean.getReadUserList().get(i).getCount());

            FrameLayout rankListBtn = constraintLayout.findViewById(R.id.cusview_model_view_f_layout_item_ranklist);

            constraintLayout.setLayoutParams(params);
            // The lambdas below need an effectively final copy of i, so each row's listeners look
            // up their own entry at tap time.
            int j = i;
            // The rank-list button has its own click listener, so taps on it go to openRankList
            // rather than to this row's clickItem.
            RxView.clicks(constraintLayout)
                    .throttleFirst(2, TimeUnit.SECONDS).subscribe(unit -> {
                        modelViewFOnItemClick.clickItem(modelBean.getReadUserList().get(j));
            });
            RxView.clicks(rankListBtn)
                    .throttleFirst(2, TimeUnit.SECONDS).subscribe(unit -> {
                modelViewFOnItemClick.openRankList(modelBean.getReadUserList().get(j));
            });
            mItemLayout.addView(constraintLayout);
        }
    }
}
