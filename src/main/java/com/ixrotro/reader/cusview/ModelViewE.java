/*
 * Builds a fixed-size card for one reading contest: a background, the course icon, title and
 * comment, like and favourite counts, an enter button, a rule button, and a ranking list that
 * gives way to a placeholder image when empty. initView must run first to size the card, inflate
 * its layout, find these views and hide the placeholder. setView stores the listener, fills the
 * card from the first read-user entry, wires throttled taps, and picks the list or the placeholder
 * from that entry's top list. ModelViewEAdapter draws the ranking rows and reports row taps
 * through the stored listener.
 */
package com.ixrotro.reader.cusview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.R;
import com.ixrotro.reader.bean.ModelBean;
import com.ixrotro.reader.bean.UserRecordBean;
import com.ixrotro.reader.util.EfunboxUtil;
import com.ixrotro.reader.util.GlideUtils;
import com.ixrotro.reader.util.SizeUtils;
import com.jakewharton.rxbinding4.view.RxView;

import java.util.List;
import java.util.concurrent.TimeUnit;

/***
 * 英文朗读模板E控件
 */
public class ModelViewE extends FrameLayout {
    Context mContext;
    private LayoutInflater mLayoutInflater;

    private ImageView mBackgroundImg;//背景
    FrameLayout mshowRule;//展示规则按钮

    ConstraintLayout mCourseLayout;

    FrameLayout mEnterMatch;//点击进入比赛
    ImageView mIcon;//试卷icon
    TextView mName;//试卷名称
    TextView mComment;//总评论数
    TextView mThumb;//总点赞数
    TextView mStart;//收藏

    RecyclerView mRecyclerView;//排行榜
    ImageView mNoRankListImg;//没有排行榜时展示
    /**
     * Every constructor sets mContext and mLayoutInflater, which initView and setView use.
     */
    public ModelViewE(@NonNull Context context) {
        super(context);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public ModelViewE(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public ModelViewE(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Set only by setView, so the card's taps and the adapter's rows use the listener from the
     * latest setView call.
     */
    private ModelViewE.onItemClickListener mItemClickListener;

    public interface onItemClickListener{
        void clickEnter(ModelBean modelBean);//点击报名进入比赛页面
        void clickRule(ModelBean modelBean);//点击展示比赛规则
        void clickItem(View view, int position, UserRecordBean userRecordBean);//点击Item
    }

    /**
     * 初始化view，此方法必须最先执行
     */
    public void initView( ) {
        //屏幕尺寸适配设置
        EfunboxUtil.initDesignSize(mContext);
        //自定义View宽高;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(SizeUtils.dp2px(mContext,428),SizeUtils.dp2px(mContext,598));
        // Width and height are fixed at 428 by 598 dp, converted to pixels.
        setLayoutParams(layoutParams);
        //初始化View;
        View itemView = mLayoutInflater.inflate(R.layout.cusview_model_view_e,null);
        //绑定view;
        mBackgroundImg = itemView.findViewById(R.id.cusview_model_view_e_background);//背景
        mshowRule = itemView.findViewById(R.id.cusview_model_view_e_show_rule);//展示规则按钮
        mCourseLayout = itemView.findViewById(R.id.cusview_cusview_model_view_e_course_layout);//跳转CourseLayout
        mEnterMatch = itemView.findViewById(R.id.cusview_model_view_e_enter_match);//立即进入比赛
        mIcon = itemView.findViewById(R.id.cusview_model_view_e_icon);//试卷Icon
        mName = itemView.findViewById(R.id.cusview_model_view_e_name);//试卷名称
        mComment = itemView.findViewById(R.id.cusview_model_view_e_allcount_num);//总评论数量
        mThumb = itemView.findViewById(R.id.cusview_model_view_e_thumb_num);//点赞数量
        mStart = itemView.findViewById(R.id.cusview_model_view_e_start_num);//收藏数量

        mRecyclerView = itemView.findViewById(R.id.cusview_model_view_e_recyclerview);//排行榜RecyclerView

        mNoRankListImg = itemView.findViewById(R.id.cusview_model_view_e_noranklist);//没有排行榜时展示
        // Stays hidden until setView finds a null or empty top list.
        mNoRankListImg.setVisibility(GONE);

        //添加view;
        addView(itemView);
    }

    /**
     * Precondition: initView has run, listener is not null, and modelBean.getReadUserList() has a
     * first entry with its example set; all card data comes from that entry.
     */
    public void setView(String backgroud, ModelBean modelBean, onItemClickListener listener){
        mItemClickListener = listener;
        //背景图片
        if (!TextUtils.isEmpty(backgroud)){
            GlideUtils.loadImageSizeKipMemoryCache(mContext,backgroud,mBackgroundImg);
        }else {
            GlideUtils.loadImageSizeKipMemoryCache(mContext, R.drawable.test_lijicansai,mBackgroundImg);
        }
        //试卷Icon
        GlideUtils.loadRoundCircleImage(mContext, modelBean.getReadUserList().get(0).getExample().getShareImg(),mIcon,SizeUtils.dp2px(mContext,10));
        //试卷名称
        mName.setText(modelBean.getReadUserList().get(0).getExample().getTitle());
        //总评论数
        mComment.setText(modelBean.getReadUserList().get(0).getExample().getCommentAmount());
        //总点赞数
        mThumb.setText(modelBean.getReadUserList().get(0).getExample().getLikeAmount());
        //总收藏数
        mStart.setText(modelBean.getReadUserList().get(0).getExample().getFavoritesAmount());
        //点击进入朗读详情
        RxView.clicks(mCourseLayout).throttleFirst(2,TimeUnit.SECONDS)
                .subscribe(unit ->{
                    // The course area and the enter button both lead to clickEnter but are
                    // throttled separately, so a tap on each within 2 seconds still fires twice.
                    mItemClickListener.clickEnter(modelBean);
                });
        //点击立即报名
        RxView.clicks(mEnterMatch).throttleFirst(2,TimeUnit.SECONDS)
                .subscribe(unit ->{
                    mItemClickListener.clickEnter(modelBean);
                });
        //展示规则
        RxView.clicks(mshowRule).throttleFirst(2,TimeUnit.SECONDS)
                .subscribe(unit ->{
                    mItemClickListener.clickRule(modelBean);
                });

        //设置排行榜
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false);
        // A new layout manager is made on each call, replacing the one from an earlier call.
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // A null or empty top list hides the list and shows the placeholder; a filled one shows
        // the list and hides the placeholder, so a reused view follows its newest bean.
        if (modelBean.getReadUserList().get(0).getTopList() == null || modelBean.getReadUserList().get(0).getTopList().size() == 0){
            mRecyclerView.setVisibility(GONE);
            mNoRankListImg.setVisibility(VISIBLE);
        }else {
            //排行榜列表
            ModelViewEAdapter modelViewEAdapter = new ModelViewEAdapter(mContext,modelBean.getReadUserList().get(0).getTopList());
            // The adapter keeps the top list by reference and reads it at bind time.
            mRecyclerView.setAdapter(modelViewEAdapter);
            mRecyclerView.setVisibility(VISIBLE);
            mNoRankListImg.setVisibility(GONE);
        }
    }

    public class ModelViewEAdapter extends RecyclerView.Adapter<ModelViewEViewHolder>{
        public List<UserRecordBean> mListData;
        /**
         * Being an inner class, it assigns the enclosing view's mContext rather than a field of
         * its own.
         */
        public ModelViewEAdapter(Context context,List<UserRecordBean> list){
            mContext = context;
            mListData = list;
        }

        @NonNull
        @Override
        public ModelViewEViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            //屏幕尺寸适配设置
            EfunboxUtil.initDesignSize(mContext);
            // Uses the row layout named for the C card; ModelViewEViewHolder looks up the same
            // ids.
            View itemview = mLayoutInflater.inflate(R.layout.adapter_item_cusview_model_view_c,parent,false);
            return new ModelViewEViewHolder(itemview);
        }

        @Override
        public void onBindViewHolder(@NonNull ModelViewEViewHolder holder, int position) {
            /***
             * 数据展示
             */
            //Icon展示
            switch (position){
                case 0:
                    holder.mItemIcon.setBackgroundResource(R.drawable.ranklist_one);
                    holder.mScore.setTextColor(Color.parseColor("#FF6984"));
                    break;
                case 1:
                    holder.mItemIcon.setBackgroundResource(R.drawable.ranklist_two);
                    holder.mScore.setTextColor(Color.parseColor("#FF6984"));
                    break;
                case 2:
                    holder.mItemIcon.setBackgroundResource(R.drawable.ranklist_three);
                    holder.mScore.setTextColor(Color.parseColor("#FF6984"));
                    break;
                default:
                    holder.mItemIcon.setText(""+(position +1));
                    break;
            }

            //姓名展示
            if(!TextUtils.isEmpty(mListData.get(position).getUser().getNickName())){
                // The shown name falls back from nickname to getWechatName to mobile number, using
                // the first that isn't empty.
                holder.mNickName.setText(mListData.get(position).getUser().getNickName());
            }else if (!TextUtils.isEmpty(mListData.get(position).getUser().getWechatName())){
                holder.mNickName.setText(mListData.get(position).getUser().getWechatName());
            }else {
                holder.mNickName.setText(mListData.get(position).getUser().getMobile());
            }

            // Names over 11 characters keep their first 10 plus "...", e.g. a 12-character name
            // shows as 13 characters.
            if (holder.mNickName.getText().toString().length() > 11){
                holder.mNickName.setText(holder.mNickName.getText().toString().substring(0,10) + "...");
            }
            //分数展示
            holder.mScore.setText(mListData.get(position).getUserRead().getScore()+"分");

            /***
             * 设置点击事件
             */
            if (mItemClickListener != null){
                // A row gets a tap handler only if a listener was set when it was bound; position
                // is captured at that moment.
                RxView.clicks(holder.itemView).throttleFirst(2,TimeUnit.SECONDS)
                        .subscribe(unit -> {
                            mItemClickListener.clickItem(holder.itemView,position,mListData.get(position));
                        });
            }
        }

        @Override
        public int getItemCount() {
            return mListData.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type, so a holder is only rebound at the position it
            // was created for.
            return position;
        }
    }
}
