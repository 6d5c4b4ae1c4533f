/*
 * Builds a fixed-size card that lays out several contests as cells of a GridLayout over a
 * background image. initView must run first to size the card, inflate its layout and find the
 * background, rule button and grid. setView then clears the grid, loads the background, and
 * inflates one cell per list entry with its image, title and count, wiring throttled taps on each
 * cell and its ranking button to the listener passed in.
 */
package com.ixrotro.reader.cusview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrotro.reader.R;
import com.ixrotro.reader.bean.ModelBean;
import com.ixrotro.reader.util.EfunboxUtil;
import com.ixrotro.reader.util.GlideUtils;
import com.ixrotro.reader.util.SizeUtils;
import com.jakewharton.rxbinding4.view.RxView;

import java.util.List;
import java.util.concurrent.TimeUnit;

/***
 * 模板D控件：以网格展示多个比赛
 */
public class ModelViewD extends FrameLayout {
    Context mContext;
    private LayoutInflater mLayoutInflater;

    private ImageView backgournd;
    FrameLayout rule;
    private GridLayout gridLayout;
    /**
     * Every constructor sets mContext and mLayoutInflater, which initView and setView use.
     */
    public ModelViewD(@NonNull Context context) {
        super(context);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public ModelViewD(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public ModelViewD(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * 初始化view，此方法必须最先执行
     */
    public void initView( ) {
        //屏幕尺寸适配设置
        EfunboxUtil.initDesignSize(mContext);
        //自定义View宽高;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(SizeUtils.dp2px(mContext,644),SizeUtils.dp2px(mContext,598));
        // Width and height are fixed at 644 by 598 dp, converted to pixels.
        setLayoutParams(layoutParams);
        // This params object is the one already set on the view, so changing its gravity
        // afterwards still takes effect.
        layoutParams.gravity = Gravity.CENTER;
        //初始化View;
        View itemView = mLayoutInflater.inflate(R.layout.cusview_model_view_d,null);
        //绑定view;
        backgournd = itemView.findViewById(R.id.model_view_d_background);//背景
        rule = itemView.findViewById(R.id.model_view_d_rule);//展示规则
        gridLayout = itemView.findViewById(R.id.model_view_d_gridlayout);//GridLayout布局
        // 添加view;
        addView(itemView);
    }

    /**
     * Precondition: initView has run and listener is not null, since the tap handlers call it
     * directly. Clearing the grid first keeps repeated calls from stacking cells left from earlier
     * data.
     */
    public void setView(String background, ModelBean modelBean, List<ModelBean.ReadUserList> list, OnClickBtnListener listener){
        //每次进来先移除View
        gridLayout.removeAllViews();

        /*背景图片必须要有*/
        if (!TextUtils.isEmpty(background)){
            GlideUtils.loadImageSizeKipMemoryCache(mContext,background,backgournd);
        }else {
            /**默认背景**/
            GlideUtils.loadImageSizeKipMemoryCache(mContext, R.drawable.test_four_img,backgournd);
        }

        //展示规则
        RxView.clicks(rule).throttleFirst(2,TimeUnit.SECONDS)
                .subscribe(unit -> {
                    listener.clickRule(modelBean);
                });

        for (int i = 0;i < list.size();i++){
            View itemView = mLayoutInflater.inflate(R.layout.adapter_item_cusview_model_view_d,null);
            //宽高设置
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            // Each cell is 289 by 200 dp, converted to pixels.
            layoutParams.width = SizeUtils.dp2px(mContext,289);
            layoutParams.height = SizeUtils.dp2px(mContext,200);
            // UNDEFINED starts let GridLayout place cells one after another in list order, each
            // spanning one row and one column with weight 1 so spare space is shared evenly.
            layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1, 1f);
            layoutParams.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1, 1f);
            itemView.setLayoutParams(layoutParams);
            //数据绑定
            ImageView icon = itemView.findViewById(R.id.adapter_item_cusview_model_view_d_icon);
            TextView title = itemView.findViewById(R.id.adapter_item_cusview_model_view_d_name);
            GlideUtils.loadImage(mContext,list.get(i).getExample().getShareImg(),icon);
            title.setText(list.get(i).getExample().getTitle());
            TextView count = itemView.findViewById(R.id.adapter_item_cusview_model_view_d_contestant);
            count.setText(list.get(i).getCount());

            FrameLayout rankListBtn = itemView.findViewById(R.id.adapter_item_cusview_model_view_d_ranklist);

            //添加view
            gridLayout.addView(itemView);

            //itemView点击事件
            int finalI = i;
            // i is copied to finalI because the lambda needs an effectively final value. Taps hand
            // over the entry at that index of modelBean.getReadUserList(), not of list, so the two
            // lists must line up index for index.
            RxView.clicks(itemView).throttleFirst(2,TimeUnit.SECONDS)
                    .subscribe(unit -> {
                        listener.clickItem(modelBean.getReadUserList().get(finalI));
                    });
            //查看排行榜BtnLayout点击事件
            RxView.clicks(rankListBtn).throttleFirst(2,TimeUnit.SECONDS)
                    .subscribe(unit -> {
                        listener.openRankList(modelBean.getReadUserList().get(finalI));
                    });

        }
    }

    //点击事件
    public interface OnClickBtnListener{
        /**
         * clickItem and openRankList receive the same entry for a given cell; clickRule receives
         * the whole bean.
         */
        void clickItem(ModelBean.ReadUserList readUserList);//点击指定考试当中的item
        void clickRule(ModelBean modelBean);//展示考试规则
        void openRankList(ModelBean.ReadUserList readUserList);//查看个考试当中的排行榜
    }
}
