/*
 * Holds one video row and runs its comment strip. After the adapter binds a row, initDanMu fetches
 * up to 100 comments, adds one text view per comment to the strip, and keeps the strip's scroll
 * view in mScrollView. A Handler loop then scrolls the strip step by step, and the strip jumps
 * back to the start 2 s after it reaches the end. The adapter's attach and detach callbacks start
 * and stop that loop through handlerRunning and message 1.
 */
package com.ixrotro.reader.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.R;
import com.ixrotro.reader.bean.CommentListBean;
import com.ixrotro.reader.bean.HttpResultBean;
import com.ixrotro.reader.bean.HttpResultDataListBean;
import com.ixrotro.reader.cusview.RvListJzvdStd;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.OkHttpClient;
import com.google.gson.reflect.TypeToken;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.List;

class VideoHolder extends RecyclerView.ViewHolder{
    public FrameLayout      mTagLayout;
    public RvListJzvdStd                   mVideo;
    public View             mItemView;
    public Switch           mSwitch;
    public FrameLayout      mEventFrame;    // 事件打点View
    public LinearLayout     mMarqueen;  // 弹幕

    public HorizontalScrollView mScrollView;
    public Activity mContext;
    /**
     * Delay between scroll steps in ms; with the 2 px step this comes to 40 px per second.
     */
    public int mScrollViewMovedelayMillis = 50;
    /**
     * Set by the adapter's attach and detach; while it is true, attach has already posted message
     * 1, so initDanMu does not post a second chain.
     */
    public boolean handlerRunning = false;

    public VideoHolder(Activity context,@NonNull View itemView) {
        super(itemView);
        mContext = context;
        mItemView = itemView;
        mVideo = itemView.findViewById(R.id.slidevideo_video);
        mNotClickFrame = itemView.findViewById(R.id.adapter_item_slidevideo_danmu_bg);
        mSwitch = itemView.findViewById(R.id.slidevideo_video_switch);
        mEventFrame = itemView.findViewById(R.id.adapter_item_slidevideo_event_frame);
        mTagLayout = itemView.findViewById(R.id.adapter_item_slidevideo_tagLayout);
        // The tag, event area and switch start hidden; the adapter and initDanMu show them per
        // record.
        mTagLayout.setVisibility(View.GONE);
        mEventFrame.setVisibility(View.GONE);
        mSwitch.setVisibility(View.INVISIBLE);
        mMarqueen = itemView.findViewById(R.id.slidevideo_video_marqueen);

        // mScrollView is still null at this point, so only the strip's visibility is set and
        // neither branch touches the handler.
        mSwitch.setChecked(true);
        if(mSwitch.isChecked()){
            mMarqueen.setVisibility(View.VISIBLE);
            if(mScrollView != null){
                moveHandler.sendEmptyMessageDelayed(1,mScrollViewMovedelayMillis);
            }
        }else{
            mMarqueen.setVisibility(View.INVISIBLE);
            if(mScrollView != null){
                moveHandler.removeMessages(1);
            }
        }

        // 设置进度条背景不可点击
        mNotClickFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on this background, so the touch is not
                // passed on to its parents.
                return true;
            }
        });
    }

    /**
     * Message 1 scrolls the strip by 2 px and then schedules itself again, so the loop runs until
     * message 1 is removed or the strip is no longer in a window (row recycled, screen closed);
     * onViewAttachedToWindow starts it again.
     */
    Handler moveHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if( msg.what == 1 && mScrollView.isAttachedToWindow()){
                mScrollView.scrollBy(2,0);
                moveHandler.sendEmptyMessageDelayed(1,mScrollViewMovedelayMillis);
            }
            // Returning false lets the Handler's own handleMessage run afterwards, which does
            // nothing for a plain Handler.
            return false;
        }
    });

    /**
     * 获取弹幕
     */
    public void initDanMu(String columnId){
        // Asks for page 1 with up to 100 comments for the given column id; the result arrives in
        // the callbacks below.
        OkHttpClient.doGetAsync(mContext,
                new HttpInfo.Builder().setUrl( Consts.getFinalApi() + "/posts/list")
                        .addParam("columnId", columnId)
                        .addParam("pageNo", String.valueOf(1))
                        .addParam("pageSize", "100"), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException {
                        HttpResultBean<HttpResultDataListBean<CommentListBean>> retDetail = info.getRetDetail(new TypeToken<HttpResultBean<HttpResultDataListBean<CommentListBean>>>(){}.getType());
                        // A null or empty list leaves the switch hidden and returns here, so no
                        // strip or scroll loop is set up.
                        if( retDetail.getData().getList() != null && retDetail.getData().getList().size() != 0){
                            mSwitch.setVisibility(View.VISIBLE);
                        }else{
                            mSwitch.setVisibility(View.INVISIBLE);
                            return;
                        }
                        boolean borrow = false;
                        List<CommentListBean> comments = null;
                        // comments is the same list object, so each of the three passes appends
                        // the list's current contents. A short list therefore grows enough to fill
                        // the strip.
                        if( retDetail.getData().getList().size() < 6){
                            comments = retDetail.getData().getList();
                            borrow = true;
                        }
                        // 弹幕太少时重复填充
                        if( borrow ){
                            // As a worked example, 4 comments become 8, 16 and then 32 after the
                            // three passes, and 5 comments end at 40.
                            for (int i = 0; i < 3; i++){
                                retDetail.getData().getList().addAll(comments);
                            }
                        }
                        // 为每条弹幕添加一个TextView
                        for( int i = 0;i < retDetail.getData().getList().size();i++){
                            // Each comment is inflated into its own row view and appended to the
                            // strip in list order.
                            FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.slide_video_marqueen_item, null, false);
                            ((TextView)frameLayout.findViewById(R.id.item_marqueen_text)).setText(retDetail.getData().getList().get(i).getDetailDesc());
                            mMarqueen.addView(frameLayout);
                        }
                        // The strip's parent must be a HorizontalScrollView, or this cast fails.
                        mScrollView = (HorizontalScrollView) mMarqueen.getParent();
                        mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                            @Override
                            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                                // The end is reached when the content width is no more than
                                // scrollX plus the visible width, as with 1000 px of content, a
                                // 360 px view and scrollX at 640; the strip then jumps back to 0
                                // after 2 s.
                                if(((HorizontalScrollView)v).getChildAt(0).getMeasuredWidth() <= v.getScrollX() + v.getWidth()){
                                    mScrollView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mScrollView.scrollTo(0,0);
                                        }
                                    },2000);
                                }
                            }
                        });
                        // Consuming every touch stops the user from dragging the strip, so only
                        // the handler moves it.
                        mScrollView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });

                        // 延迟启动自动滚动
                        mMarqueen.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // Starts the loop 500 ms after filling unless attach has already
                                // started it; two chains running at once would double the speed.
                                if( !handlerRunning){
                                    moveHandler.sendEmptyMessageDelayed(1,mScrollViewMovedelayMillis);
                                }
                            }
                        },500);
                    }
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        // A failed request is only logged, and the switch stays hidden as the
                        // constructor set it.
                        Logger.e("获取弹幕失败:"+ info.getRetDetail()  );
                    }
                });

    }

    /**
     * Background behind the player's progress bar, which the constructor makes swallow touches.
     */
    public FrameLayout mNotClickFrame;  // 禁止跟随seekbar的行为
}
