/*
 * Builds a fixed-size card that shows one reading course's icon, title and counts over a
 * background image, with a vertical ranking list below. initView must run first: it sizes the
 * view, inflates the card layout and looks up each child that setView later fills. setView reads
 * the course from the first entry of the bean's read-user list, wires throttled taps on the course
 * area and rule button to the listener, and hands the ranking list to a new ModelViewCAdapter. The
 * adapter's rows report taps through the same mItemClickListener set by setItemClickListener.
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
 * 英文朗读模板C控件
 */
public class ModelViewC extends FrameLayout {
    /**
     * Context given to a constructor; the inner adapter's constructor also overwrites it with the
     * context it receives.
     */
    Context mContext;
    private LayoutInflater mLayoutInflater;

    ImageView mBackgroundImg;//背景
    FrameLayout mshowRule;//展示规则按钮

    ImageView mExamIcon;//朗读课程Icon
    TextView mExamName;//朗读课程名称
    TextView mAllCount;//总阅读数
    TextView mThumbNum;//总点赞数
    TextView mStartNum;//总收藏数
    RecyclerView mRecyclerView;
    ConstraintLayout mCourseLayout;
    /**
     * Every constructor sets mContext and mLayoutInflater, which initView uses.
     */
    public ModelViewC(@NonNull Context context) {
        super(context);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public ModelViewC(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public ModelViewC(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /***
     * 定义一个点击事件接口
     */
    private onItemClickListener mItemClickListener;
    /**
     * Only stores the listener. The course and rule taps in setView call it without a null check,
     * so it must be set before those views are tapped, and rows bound while it is null get no tap
     * handler.
     */
    public void setItemClickListener(onItemClickListener listener){
        this.mItemClickListener = listener;
    }
    public interface onItemClickListener{
        void clickExample(ModelBean modelBean);//点击跳转课程内容
        void clickRule(ModelBean modelBean);//点击展示比赛规则
        void clickItem(View view, int position,UserRecordBean userRecordBean);//点击Item
    }

    /***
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
        View itemView = mLayoutInflater.inflate(R.layout.cusview_model_view_c,null);
        //绑定view;
        mBackgroundImg = itemView.findViewById(R.id.cusview_model_view_e_background);//背景
        mshowRule = itemView.findViewById(R.id.cusview_model_view_c_show_rule);//展示规则按钮
        mExamIcon = itemView.findViewById(R.id.model_view_c_icon);//朗读试卷Icon
        mExamName = itemView.findViewById(R.id.model_view_c_name);//朗读试卷名称
        mAllCount = itemView.findViewById(R.id.model_view_c_allcount_num);//总阅读数量
        mThumbNum = itemView.findViewById(R.id.model_view_c_thumb_num);//点赞数量
        mStartNum = itemView.findViewById(R.id.model_view_c_start_num);//收藏数量
        mCourseLayout = itemView.findViewById(R.id.cusview_model_view_c_course_layout);//点击跳转CourseLayout

        // The list scrolls vertically and gets its layout manager once here; setView only swaps
        // adapters.
        mRecyclerView = itemView.findViewById(R.id.model_view_c_recyclerview);//排行榜RecyclerView
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        //添加view;
        addView(itemView);
    }

    /**
     * Precondition: initView has run, and modelBean.getReadUserList() has at least one entry with
     * its example set, since every card field is read from entry 0. Each call subscribes new click
     * streams and installs a new adapter around list.
     */
    public void setView(String backgroud,ModelBean modelBean,List<UserRecordBean> list){
        //试卷Icon
        GlideUtils.loadRoundCircleImage(mContext, modelBean.getReadUserList()
                .get(0).getExample().getShareImg(),mExamIcon,SizeUtils.dp2px(mContext,10));
        //试卷名称
        if (modelBean.getReadUserList()
                .get(0).getExample().getTitle().length() > 10){
            // Titles longer than 10 characters are cut to their first 10 with no ellipsis, e.g. a
            // 14-character title shows characters 0 to 9.
            mExamName.setText(modelBean.getReadUserList().get(0).getExample().getTitle().substring(0,10));
        }else {
            mExamName.setText(modelBean.getReadUserList().get(0).getExample().getTitle());
        }
        //总阅读数
        if (!TextUtils.isEmpty(modelBean.getReadUserList().get(0).getExample().getReadAmount())){
            // When the read amount is empty the field is left as it was, keeping the layout's text
            // or the value from an earlier setView.
            mAllCount.setText(EfunboxUtil.checkNum10000(String.valueOf(modelBean.getReadUserList().get(0).getExample().getReadAmount())));
        }
        //点赞数
        mThumbNum.setText(EfunboxUtil.checkNum10000(modelBean.getReadUserList().get(0).getExample().getLikeAmount()));
        //收藏数
        mStartNum.setText(EfunboxUtil.checkNum10000(modelBean.getReadUserList().get(0).getExample().getFavoritesAmount()));

        //跳转到课程详情页面
        RxView.clicks(mCourseLayout).throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(unit -> {
                    // throttleFirst passes the first tap and drops any others within the next 2
                    // seconds, so a double tap opens the course once.
                    mItemClickListener.clickExample(modelBean);
                });

        //展示规则
        RxView.clicks(mshowRule).throttleFirst(2,TimeUnit.SECONDS)
                .subscribe(unit -> {
                    mItemClickListener.clickRule(modelBean);
                });

        /*背景图片必须要有*/
        if (!TextUtils.isEmpty(backgroud)){
            // An empty or null URL falls back to a bundled drawable, so a background load is
            // requested in either case.
            GlideUtils.loadImageSizeKipMemoryCache(mContext,backgroud,mBackgroundImg);
        }else {
            /**默认背景**/
            GlideUtils.loadImageSizeKipMemoryCache(mContext, R.drawable.test_youxiuzuopin,mBackgroundImg);
        }

        //排行榜列表
        ModelViewCAdapter modelViewCAdapter = new ModelViewCAdapter(mContext,list);
        // A new adapter is made on each call; it reads list at bind time, so later changes to list
        // show only when rows are rebound.
        mRecyclerView.setAdapter(modelViewCAdapter);
    }

    /**************************************************************************************************************
     * 展示排行榜内容布局Adapter
     **************************************************************************************************************/
    public class ModelViewCAdapter extends RecyclerView.Adapter<ModelViewCViewHolder>{
        /**
         * The ranking rows, held by reference and indexed by adapter position in each bind.
         */
        public List<UserRecordBean> mListData;
        /**
         * Being an inner class, it assigns the enclosing view's mContext rather than a field of
         * its own.
         */
        public ModelViewCAdapter(Context context,List<UserRecordBean> list) {
            mContext = context;
            mListData = list;
        }

        @NonNull
        @Override
        public ModelViewCViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            //屏幕尺寸适配设置
            EfunboxUtil.initDesignSize(mContext);
            // Inflated against parent without attaching, so the row keeps its layout's own size
            // attributes inside the list.
            View itemview = mLayoutInflater.inflate(R.layout.adapter_item_cusview_model_view_c,parent,false);
            return new ModelViewCViewHolder(itemview);
        }

        /**
         * Rows 0 to 2 get a medal background and a highlighted score colour; later rows show their
         * 1-based rank, e.g. position 3 shows "4". The default branch sets neither background nor
         * colour, relying on getItemViewType giving each position its own holder.
         */
        @Override
        public void onBindViewHolder(@NonNull ModelViewCViewHolder holder, int position) {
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
                // The shown name falls back from nickname to getWechatName to mobile number,
                // taking the first that isn't empty.
                holder.mNickName.setText(mListData.get(position).getUser().getNickName());
            }else if (!TextUtils.isEmpty(mListData.get(position).getUser().getWechatName())){
                holder.mNickName.setText(mListData.get(position).getUser().getWechatName());
            }else {
                holder.mNickName.setText(mListData.get(position).getUser().getMobile());
            }
            // Names over 11 characters keep their first 11 plus "...", e.g. a 15-character name
            // shows as 14 characters.
            if (holder.mNickName.getText().toString().length() > 11){
                holder.mNickName.setText(holder.mNickName.getText().toString().substring(0,11) + "...");
            }
            //分数展示
            holder.mScore.setText(mListData.get(position).getUserRead().getScore()+"分");
            /***
             * 设置点击事件
             */
            if (mItemClickListener != null){
                // The click stream captures position at bind time, so the listener gets the row's
                // position and record as they were when bound.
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
            // Returning the position makes every row its own view type, so RecyclerView only
            // recycles a holder into the same position and a medal row is never rebound as a
            // numbered one.
            return position;
        }
    }
}
