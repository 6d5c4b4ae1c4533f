/*
 * Feeds a list of short videos: each bind sets up the player with the record's video path and id,
 * starts preloading, and decorates the row from its tag string. ACTIVITY rows get a tappable event
 * area and no comment strip, while every other tag loads comments through VideoHolder.initDanMu. A
 * badge image is added for five known tags, and attach and detach start and stop the holder's
 * scroll loop.
 */
package com.ixrotro.reader.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZDataSource;

import com.ixrotro.reader.R;
import com.ixrotro.reader.bean.ChannelCodeEnum;
import com.ixrotro.reader.bean.UserRecordBean;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.EfunboxUtil;
import com.ixrotro.reader.util.GlideUtils;
import com.ixrotro.reader.util.SizeUtils;
import com.ixrotro.reader.videoutil.JZMediaIjk;
import com.orhanobut.logger.Logger;

import java.util.List;

/**
 * 视频播放的适配器
 */
public class SlideVideoAdapter extends RecyclerView.Adapter<VideoHolder> {
    private List<UserRecordBean> mListData;
    private LayoutInflater mLayoutInflater;
    private Activity mContext;

    public SlideVideoAdapter(Activity context, List<UserRecordBean> list){
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mListData = list;
    }

    /**
     * Appends to the same list the adapter reads; nothing here notifies the RecyclerView, so the
     * caller has to do that before the new rows appear.
     */
    public void addMored(List<UserRecordBean> list){
        mListData.addAll(list);
    }

    /**
     * Returns a row's tag string, such as "ACTIVITY" or "HOT", the same value that drives the
     * decoration in onBindViewHolder.
     */
    public String getItemTag(int position){
        return mListData.get(position).getUserRead().getTag();
    }

    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoHolder(mContext,mLayoutInflater.inflate(R.layout.adapter_item_slidevideo,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, int position) {

        // The record id goes into setUp along with the video path, and the JZMediaIjk class is
        // given as the playback engine.
        holder.mVideo.setUp(new JZDataSource(mListData.get(position).getUserRead().getVideoPath()), 1, JZMediaIjk.class, mListData.get(position).getUserRead().getId());
        // The cover is loaded into the poster unless the channel code equals that of one specific
        // ChannelCodeEnum entry.
        if(!Consts.getUmengChannel().equals(ChannelCodeEnum.BAIDU.getChannelCode())){
            GlideUtils.loadImageSizeKipMemoryCache(mContext, mListData.get(position).getUserRead().getCoverImg(), holder.mVideo.posterImageView);
        }
        holder.mVideo.startPreloading();
        holder.mItemView.setTag(mListData.get(position).getUserRead().getType());
        holder.itemView.setTag(mListData.get(position).getUserRead().getType());

        // Only the ACTIVITY tag turns comments off; READ and every other tag keep them on.
        boolean hasDanMu = true;
        if( mListData.get(position).getUserRead().getTag().equals("READ")){
            hasDanMu = true;
        }else if(mListData.get(position).getUserRead().getTag().equals("ACTIVITY")){
            hasDanMu = false;
        }else {
            hasDanMu = true;
        }
        // Tag-to-badge codes: ACTIVITY 1, HOT 2, NEW 3, EXCELLENT 4, EXAMPLE 5, and anything else
        // 0, which adds no badge.
        int type = 0;

        if(mListData.get(position).getUserRead().getTag().equals("ACTIVITY")){
            Logger.e( "mListData.get(position).getUserRead().getActivityType():" + mListData.get(position).getUserRead().getActivityType());
            // If the activity type is a non-numeric string, Integer.valueOf throws
            // NumberFormatException during the bind.
            int activityType= Integer.valueOf(mListData.get(position).getUserRead().getActivityType());
            switch (activityType){
                // Types 1 and 2 open the activity's web page, with its URL and id, when the event
                // area is tapped.
                case 1:case 2:
                    holder.mEventFrame.setVisibility(View.VISIBLE);
                    holder.mEventFrame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logger.e( "mListData.get(position).getUserRead().getActivityId():" + mListData.get(position).getUserRead().getActivityId());
                            EfunboxUtil.toWebFlowerActivity(mContext,mListData.get(position).getUserRead().getActivityUrl(),mListData.get(position).getUserRead().getActivityId());
                        }
                    });
                    break;
                // Type 3 stores the activity number as the event position in Consts before
                // broadcasting the setindex action, so a receiver of that action can read the
                // stored value; any other type hides the area.
                case 3:
                    holder.mEventFrame.setVisibility(View.VISIBLE);
                    holder.mEventFrame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logger.e( "mListData.get(position).getUserRead().getActivityType():" + mListData.get(position).getUserRead().getActivityType());
                            // 发送广播切换到主界面
                            Consts.setEventPosition( Integer.valueOf(mListData.get(position).getUserRead().getActivityNumber()) );
                            Intent intent = new Intent("com.ixrotro.reader.main.setindex");
                            mContext.sendBroadcast(intent);
                        }
                    });
                    break;
                default:
                    holder.mEventFrame.setVisibility(View.GONE);
                    break;
            }
            // The switch stays hidden on activity rows because no comments are loaded for them.
            holder.mSwitch.setVisibility(View.INVISIBLE);
            type = 1;
        }else if(mListData.get(position).getUserRead().getTag().equals("HOT")){
            type = 2;
        }else if(mListData.get(position).getUserRead().getTag().equals("NEW")){
            type = 3;
        }else if(mListData.get(position).getUserRead().getTag().equals("EXCELLENT")){
            type = 4;
        }else if(mListData.get(position).getUserRead().getTag().equals("EXAMPLE")){
            type = 5;
        }else{
            type = 0;
        }

        if(hasDanMu){
            // Comments are fetched using the record id as the column id; the switch only becomes
            // visible once that request returns a non-empty list.
            holder.initDanMu( mListData.get(position).getUserRead().getId() );
            holder.mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        holder.mMarqueen.setVisibility(View.VISIBLE);
                    }else{
                        holder.mMarqueen.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

        // Builds a 142 by 36 dp badge; clearing the layout first stops a rebind from stacking a
        // second badge.
        if( type != 0 ){
            // 首先清空原来的布局内容
            holder.mTagLayout.removeAllViews();
            ImageView noticeView = new ImageView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( SizeUtils.dp2px(mContext, 142f), SizeUtils.dp2px(mContext, 36f));
            // The LinearLayout size is copied into FrameLayout params because the badge goes into
            // a FrameLayout.
            noticeView.setLayoutParams(new FrameLayout.LayoutParams(params));

            Logger.e( "tagType:" + type);
            switch (type){
                case 1:
                    GlideUtils.loadImage(mContext, R.drawable.tag_activity, noticeView );
                    break;
                case 2:
                    GlideUtils.loadImage(mContext, R.drawable.tag_hot, noticeView );
                    break;
                case 3:
                    GlideUtils.loadImage(mContext, R.drawable.tag_new, noticeView );
                    break;
                case 4:
                    GlideUtils.loadImage(mContext, R.drawable.tag_excellent, noticeView );
                    break;
                case 5:
                    GlideUtils.loadImage(mContext, R.drawable.tag_example, noticeView );
                    break;
            }
            holder.mTagLayout.addView(noticeView);
            holder.mTagLayout.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Stops the scroll loop when the row leaves the window and clears the flag, so initDanMu's
     * delayed start is allowed again.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull VideoHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.moveHandler.removeMessages(1);
        holder.handlerRunning = false;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull VideoHolder holder) {
        // Restarts the loop only if the strip has already been built; on the first attach
        // mScrollView is still null, and initDanMu starts the loop once comments arrive.
        super.onViewAttachedToWindow(holder);
        if(holder.mScrollView != null){
            holder.handlerRunning = true;
            holder.moveHandler.sendEmptyMessageDelayed(1,holder.mScrollViewMovedelayMillis);
        }
    }

    @Override
    public int getItemCount() {
        return mListData.size();
    }

    /**
     * Every position is its own view type, so a holder is rebound only to rows at the same
     * position, and its badge and listeners are not carried over to other rows.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
