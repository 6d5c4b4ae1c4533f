/*
 * Runs the user's own tab: getMyInfo fetches the profile and, on success, the recorded works and
 * the count still under review, and the works appear as cards in a GridLayout. setGridData queues
 * cards six at a time as delayed LOAD_GRID messages, and the handler builds each one in
 * setGridItemView with delete, public/private and open-video actions. changeMyRecordStatusById
 * writes each reply back into mDataList, the list that every card indexes. The constructor
 * registers a back-page receiver that re-runs getMyInfo. onDestory must come last, since it nulls
 * mView and the handler, which several methods use without a check.
 */
package com.ixrotro.reader.presenter;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrotro.reader.R;
import com.ixrotro.reader.activity.SmallFullVideoActivity;
import com.ixrotro.reader.apiserver.OrderApiServerImpl;
import com.ixrotro.reader.apiserver.UserApiServerImpl;
import com.ixrotro.reader.base.BaseActivity;
import com.ixrotro.reader.base.BasePresenter;
import com.ixrotro.reader.bean.ChannelCodeEnum;
import com.ixrotro.reader.bean.HttpResultBean;
import com.ixrotro.reader.bean.MyInfoBean;
import com.ixrotro.reader.bean.UserRecordBean;
import com.ixrotro.reader.contract.MyTabFragmentContract;
import com.ixrotro.reader.cusview.CusToast;
import com.ixrotro.reader.listener.PopUtilClickListener;
import com.ixrotro.reader.model.MyTabFragmentModel;
import com.ixrotro.reader.popwindow.PopWindowUtil;
import com.ixrotro.reader.receiver.BackPageReceiver;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.EfunboxUtil;
import com.ixrotro.reader.util.GlideUtils;
import com.ixrotro.reader.util.MMKVUtil;
import com.ixrotro.reader.util.SizeUtils;
import com.ixrotro.reader.util.TimeUtil;
import com.google.gson.reflect.TypeToken;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyTabFragmentPresenter extends BasePresenter<MyTabFragmentContract.View> implements MyTabFragmentContract.Presenter {

    /**
     * Records as returned by the server, replaced whole on each getMyRecords reply. No entry is
     * ever removed here: a deleted work stays in the list with status DEL, so the indices held by
     * queued messages and open requests stay valid.
     */
    List<UserRecordBean> mDataList;
    MyTabFragmentModel mModel;
    OrderApiServerImpl mOrderApi;
    UserApiServerImpl mUserApi;
    Context mContext;
    /**
     * Count shown as the record size; setGridData sets it to the list length and each confirmed
     * delete lowers it by one.
     */
    int mReaderMax;
    /**
     * Window [mListStart, mListEnd) of mDataList for the next setGridData call. It starts at the
     * first six items and moves forward by up to six each call, capped at the list size.
     */
    int mListStart = 0;
    int mListEnd = 6;

    public UserApiServerImpl getUserApi() {
        return mUserApi;
    }

    public MyTabFragmentPresenter(Context context) {
        mContext = context;
        mModel = new MyTabFragmentModel();
        mOrderApi = new OrderApiServerImpl();
        mUserApi = new UserApiServerImpl();
        // backListener re-runs getMyInfo when the back-page action arrives; onDestory unregisters
        // the receiver.
        BackPageReceiver.registerReceiver(context, "com.ixrotro.reader.back.home.ref.user.info");
        BackPageReceiver.registerBackPageReceiverListener(backListener);
    }

    /*初始化布局*/
    @Override
    public void initGridLayout(GridLayout gridLayout, FrameLayout frameLayout) {

        // A transition already on the grid is kept. A new one switches off the appear,
        // change-on-appear and disappear animations and keeps the default change-on-disappear
        // animator, so only the shift of the remaining cards after a removal is animated, over 200
        // ms.
        LayoutTransition transition = gridLayout.getLayoutTransition();
        if (gridLayout.getLayoutTransition() == null) {
            transition = new LayoutTransition();
            transition.setDuration(200);
            transition.setAnimator(LayoutTransition.APPEARING, null);
            transition.setAnimator(LayoutTransition.CHANGE_APPEARING, null);
            transition.setAnimator(LayoutTransition.DISAPPEARING, null);
            transition.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, transition.getAnimator(LayoutTransition.CHANGE_DISAPPEARING));
            gridLayout.setLayoutTransition(transition);
        }

        gridLayout.setRowCount(2);
    }

    /**
     * 设置图片，和播放量
     *
     * @param gridLayout
     */

    public void setGridData(GridLayout gridLayout, FrameLayout frameLayout) {

        int mCount = 0;
        if (mDataList != null && mDataList.size() > 0) {
            mReaderMax = mDataList.size();
            if (mListEnd > mDataList.size()) {
                mListEnd = mDataList.size();
            }

            //逐个延时添加，形成动画效果
            for (int i = mListStart; i < mListEnd; i++) {
                // mCount runs from 1 to at most 6 within a page, so the cards arrive 50 ms apart,
                // the first 50 ms after the call; with four items, cards 0 to 3 arrive at 50 to
                // 200 ms.
                mCount = i - mListStart + 1;
                Message message = new Message();
                message.obj = gridLayout;
                message.what = MyTabFragmentModel.LOAD_GRID;
                message.arg1 = i;
                mUserFragmentHandler.sendMessageDelayed(message, 50 * mCount);
            }

            // For a list of 14 the calls cover 0–5, 6–11 and then 12–13; after that the window is
            // 14 to 14 and nothing more is queued.
            mListStart = mListEnd;
            int listEnds = mListEnd + 6;
            if (listEnds > mDataList.size()) {
                mListEnd = mDataList.size();
            } else {
                mListEnd += 6;
            }
        } else {
            Logger.e("没有作品--");
            // For a null or empty list the no-record frame replaces the grid, and the paging
            // window is left as it is.
            frameLayout.setVisibility(View.VISIBLE);
            gridLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Index of the item last clicked for a status change or delete. changeMyRecordStatusById takes
     * it when its request goes out, and its response writes back to that position, so overlapping
     * requests each apply to their own item.
     */
    int curPosition = 0;

    private void setGridItemView(GridLayout gridLayout, int i) {
        if (mView == null) {
            return;
        }
        // Builds the card for mDataList index i. Every listener below captures i and loopReader,
        // so each later action applies to that list entry.
        View recordItem = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_record_user, null);
        UserRecordBean.UserRead loopReader = mDataList.get(i).getUserRead();
        ImageView recordCover = recordItem.findViewById(R.id.adapter_item_record_user_icon);
        TextView recordTitle = recordItem.findViewById(R.id.adapter_item_record_user_name);
        ImageView recordDel = recordItem.findViewById(R.id.adapter_item_record_user_del);
        ImageView recordPri = recordItem.findViewById(R.id.adapter_item_record_user_priv);
        TextView recordPlayNum = recordItem.findViewById(R.id.adapter_item_record_user_look_num);
        TextView recordLikeNum = recordItem.findViewById(R.id.adapter_item_record_user_thumb_num);

        TextView recordCommentNum = recordItem.findViewById(R.id.adapter_item_record_user_comment_num);
        TextView recordCollectNum = recordItem.findViewById(R.id.adapter_item_record_user_start_num);

        FrameLayout recordExamineBg = recordItem.findViewById(R.id.adapter_item_record_user_examine_layout);
        ImageView examineIcon = recordItem.findViewById(R.id.adapter_item_record_user_examine_icon);
        ImageView examineFailDel = recordItem.findViewById(R.id.adapter_item_record_user_examine_fail_del_icon);

        GlideUtils.loadImage(mContext, loopReader.getCoverImg(), recordCover);
        // Titles longer than four characters keep their first four and gain "..."; a six-character
        // title shows four characters followed by "...".
        if (loopReader.getTitle().length() > 4)
            recordTitle.setText(loopReader.getTitle().substring(0, 4) + "...");
        else
            recordTitle.setText(loopReader.getTitle());

        recordPlayNum.setText(EfunboxUtil.checkNum10000(loopReader.getPlayAmount()));
        recordLikeNum.setText(EfunboxUtil.checkNum10000(loopReader.getLikeAmount()));
        recordCommentNum.setText(EfunboxUtil.checkNum10000(loopReader.getCommentAmount()));
        recordCollectNum.setText(EfunboxUtil.checkNum10000(loopReader.getFavoritesAmount()));

        //审核中隐藏删除标；公开或私密隐藏审核蒙层；审核失败显示失败图标
        if (loopReader.getStatus().equals("CHECK")) {
            examineFailDel.setVisibility(View.GONE);//审核中，删除标 不可看
        } else if (loopReader.getStatus().equals("NORMAL") || loopReader.getStatus().equals("DISABLE")) {
            recordExamineBg.setVisibility(View.GONE);
        } else if (loopReader.getStatus().equals("CHECK_FAILED")) {
            GlideUtils.loadImage(mView.getActivity(), R.drawable.adapter_item_record_examine_fail, examineIcon);
        }

        // Runs when the shrink of a confirmed delete ends. It sends the DEL request, takes the
        // card out of the grid and calls loadMoreItem. It marks the entry DEL locally before the
        // reply comes, so a tap on another card already leaves this one out of the list passed to
        // the video screen.
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {//缩放隐藏结束后删除

                //记录删除位置，供接口返回时更新对应数据（审核失败的删除标也走这里）
                curPosition = i;
                //删除当前记录
                changeMyRecordStatusById("{\"id\": " + loopReader.getId() + ", \t" + "\"status\": \"DEL\" }");
                gridLayout.removeView(recordItem);
                mView.loadMoreItem();
                mReaderMax--;
                loopReader.setStatus("DEL");
                mView.setRecordSize(mReaderMax);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };

        //审核失败删除标记点击
        mView.addUiClick(examineFailDel, (view) ->
                PopWindowUtil.showRecordRemovedWindow(mContext, mView.getRootView(), new PopUtilClickListener() {
                    @Override
                    public void clickSubmit(Object data) {
                        //缩放隐藏，动画结束时删除记录
                        recordItem.animate().scaleY(0f).scaleX(0f).setDuration(200).setListener(listener).start();
                    }

                    @Override
                    public void clickCancel() {
                        //什么都不干
                    }
                }));

        //绑定删除监听
        mView.addUiClick(recordDel, (view) -> {
            //记录点击位置，供接口返回时更新对应数据
            curPosition = i;
            PopWindowUtil.showRecordRemovedWindow(mContext, mView.getRootView(), new PopUtilClickListener() {
                @Override
                public void clickSubmit(Object data) {
                    //缩放隐藏，动画结束时删除记录
                    recordItem.animate().scaleY(0f).scaleX(0f).setDuration(200).setListener(listener).start();

                }

                @Override
                public void clickCancel() {
                    //什么都不干
                }
            });
        });

        //绑定公开状态监听
        if (loopReader.getStatus().equals("DISABLE")) {  //不同状态对应不同的公开图标
            recordPri.setImageResource(R.drawable.adapter_item_record_pri);
        } else if (loopReader.getStatus().equals("NORMAL")) {
            recordPri.setImageResource(R.drawable.adapter_item_record_pub);
        }
        recordItem.setTag(recordPri);
        // A tap swaps the icon at once, but the entry's status in mDataList changes only when the
        // reply of changeMyRecordStatusById sets it, so a second tap before then takes the same
        // branch and sends the same request again. Any status other than these two shows a toast
        // with the title and the status.
        mView.addUiClick(recordPri, (view) -> {
            if (loopReader.getStatus().equals("DISABLE")) {
                //记录点击位置，供接口返回时更新对应数据
                curPosition = i;
                changeMyRecordStatusById("{\"id\": " + loopReader.getId() + ", \t" + "\"status\": \"NORMAL\" }");
                recordPri.setImageResource(R.drawable.adapter_item_record_pub);
            } else if (loopReader.getStatus().equals("NORMAL")) {
                //记录点击位置，供接口返回时更新对应数据
                curPosition = i;
                changeMyRecordStatusById("{\"id\": " + loopReader.getId() + ", \t" + "\"status\": \"DISABLE\" }");
                recordPri.setImageResource(R.drawable.adapter_item_record_pri);
            } else {
                CusToast.getInstance(mContext).show("rdader.getStatus()" + ":" + loopReader.getTitle() + "---" + loopReader.getStatus(), 2000);
            }
        });

        //绑定item点击跳转详情
        mView.addUiClick(recordItem, (view) -> {

            // The bundle carries the marker string getmmkv, the page tag and the index. The list
            // itself goes to MMKV under video_data and holds every record not marked DEL, in list
            // order.
            Bundle mBundle = new Bundle();
            mBundle.putString("dataJson", "getmmkv");
            mBundle.putString("intoPage", "MyTab");

            List<UserRecordBean> records = new ArrayList<>();

            UserRecordBean.UserRead loopReader2 ;
            for (int m = 0; m < mDataList.size(); m++) {
                loopReader2 = mDataList.get(m).getUserRead();
                if (!loopReader2.getStatus().equals("DEL"))
                    records.add(mDataList.get(m));
            }
            // The list saved to MMKV leaves out deleted (DEL) records, so the index is this
            // item's position in that list, not in mDataList.
            mBundle.putString("index", "" + records.indexOf(mDataList.get(i)));

            // The list is written before toNextActivity, so it is already stored under video_data
            // when the video screen starts.
            MMKVUtil.getInstance().encode("video_data", ((BaseActivity) mView.getActivity()).getGson().toJson(records));
            ((BaseActivity) mView.getActivity()).toNextActivity(SmallFullVideoActivity.class, mBundle);
        });

        // Returning true consumes every touch on the review overlay. While it is visible, which is
        // every status except NORMAL and DISABLE, taps on its area do not pass on to the views
        // behind it.
        recordExamineBg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Each card is 415 by 290 dp, with margins of 10 dp left, 20 dp right and 20 dp bottom;
        // dp2px converts these to pixels for the current screen.
        GridLayout.LayoutParams param = new GridLayout.LayoutParams(new FrameLayout.LayoutParams(SizeUtils.dp2px(mContext, 415), SizeUtils.dp2px(mContext, 290)));
        param.setMargins(SizeUtils.dp2px(mContext, 10), 0, SizeUtils.dp2px(mContext, 20), SizeUtils.dp2px(mContext, 20));
        recordItem.setLayoutParams(param);
        gridLayout.addView(recordItem);
    }

    @Override
    public void onDestory(GridLayout gridLayout) {

        // Pending add (LOAD_GRID) and poll (GET_CHECK_NUM) messages are dropped, and the handler
        // is nulled so that no poll can reschedule itself. The replies of getMyInfo, getMyRecords
        // and getCheckNum that land after this return at once; fragmentPause still calls the
        // handler without a null check.
        BackPageReceiver.unRegisterReceiver(mView.getActivity());
        if (mUserFragmentHandler != null) {
            mUserFragmentHandler.removeMessages(MyTabFragmentModel.LOAD_GRID);
            mUserFragmentHandler.removeMessages(MyTabFragmentModel.GET_CHECK_NUM);
            mUserFragmentHandler = null;
        }

        gridLayout.removeAllViews();
        // mView is cleared last because unRegisterReceiver above still reads the activity from it.
        // setGridItemView also returns early once mView is null.
        mView = null;
    }

    @Override
    public void getMyRecords() {
        mModel.getMyRecords(mView.getActivity(), new Callback() {
            @Override
            public void onSuccess(HttpInfo httpInfo) throws IOException {
                if (mView == null) {
                    return;
                }
                HttpResultBean<List<UserRecordBean>> records = httpInfo.getRetDetail(new TypeToken<HttpResultBean<List<UserRecordBean>>>() {
                }.getType());
                // The whole list is replaced. On a reload (after the back-page refresh) the cards of
                // the old list are dropped and the grid is laid out again from its first page.
                boolean reload = mDataList != null;
                mDataList = records.getData();
                if (reload) {
                    mListStart = 0;
                    mListEnd = 6;
                    // Queued LOAD_GRID messages hold indices chosen for the old list. Dropping
                    // them before the clear stops them from adding cards from the new list outside
                    // the fresh paging.
                    mUserFragmentHandler.removeMessages(MyTabFragmentModel.LOAD_GRID);
                    GridLayout grid = mView.getRootView().findViewById(R.id.fragment_my_recyclerview);
                    FrameLayout noRecord = mView.getRootView().findViewById(R.id.fragment_main_user_norecord);
                    grid.removeAllViews();
                    grid.setVisibility(View.VISIBLE);
                    noRecord.setVisibility(View.GONE);
                    setGridData(grid, noRecord);
                } else {
                    // On the first load no card is queued here; the presenter calls
                    // mView.loadMoreItem instead.
                    mView.loadMoreItem();
                }
                // The count shown is the length of the list from the reply; setGridData later sets
                // mReaderMax to the same value.
                mView.setRecordSize(mDataList.size());
            }

            @Override
            public void onFailure(HttpInfo httpInfo) throws IOException {
                Logger.e("获取我的朗读列表错误：" + httpInfo.getRetCode());
            }
        });
    }

    @Override
    public void getMyInfo() {
        if (mView == null) {
            return;
        }
        mModel.getMyInfo(mView.getActivity(), new Callback() {
            @Override
            public void onSuccess(HttpInfo httpInfo) throws IOException {
                if (mView == null) {
                    return;
                }
                HttpResultBean<MyInfoBean> myInfoBeanHttpResultBean = httpInfo.getRetDetail(new TypeToken<HttpResultBean<MyInfoBean>>() {
                }.getType());
                mView.setUserInfo(myInfoBeanHttpResultBean.getData());

                // Records and the pending-review count are fetched only after the profile arrives,
                // so a failing profile request holds both back until one of its retries succeeds.
                getMyRecords();

                getCheckNum();
            }

            @Override
            public void onFailure(HttpInfo httpInfo) throws IOException {
                Logger.e("获取我的信息失败：" + httpInfo.getRetDetail());
                // On failure the request is asked again after five seconds, and only while the
                // tab is there (getMyInfo returns once mView is null). getAuth retries at once.
                if (mUserFragmentHandler != null) {
                    mUserFragmentHandler.postDelayed(() -> getMyInfo(), 5000);
                }
            }
        });
    }

    @Override
    public void getIsBuy() {
        // Boolean.valueOf is true only for the text "true" in any case. Any other data, null
        // included, counts as not bought and is only logged, and a failed request is ignored.
        mOrderApi.isBuy(mView.getActivity(), new Callback() {
            @Override
            public void onSuccess(HttpInfo httpInfo) throws IOException {
                HttpResultBean<String> isBuy = httpInfo.getRetDetail(new TypeToken<HttpResultBean<String>>() {
                }.getType());
                Boolean isByBool = Boolean.valueOf(isBuy.getData());
                if (!isByBool) {
                    Logger.e("没有购买");
                }
            }

            @Override
            public void onFailure(HttpInfo httpInfo) throws IOException {

            }
        });
    }

    @Override
    public void getAuth() {
        mOrderApi.getAuth(mView.getActivity(), new Callback() {
            @Override
            public void onSuccess(HttpInfo httpInfo) throws IOException {
                HttpResultBean<String> isBuyDate = httpInfo.getRetDetail(new TypeToken<HttpResultBean<String>>() {
                }.getType());
                if (!TextUtils.isEmpty(isBuyDate.getData())) {
                    Consts.setIsYFVip(true);
                    // The non-empty data is parsed as a millisecond timestamp and shown as a
                    // yyyy-MM-dd date. Any non-empty value marks the user as VIP. A tab rebuilt
                    // on resume has already cleared mView when its old instance's reply arrives.
                    if (mView != null) {
                        mView.getIsBuySuccess(TimeUtil.timeStamp2Date(Long.valueOf(isBuyDate.getData()), "yyyy-MM-dd"));
                    }
                } else {
                    Consts.setIsYFVip(false);
                }
            }

            @Override
            public void onFailure(HttpInfo httpInfo) throws IOException {
                getAuth();
            }
        });
    }

    /**
     * 改变我的朗读 id的状态
     *
     * @param body
     */
    @Override
    public void changeMyRecordStatusById(String body) {

        int position = curPosition;
        mModel.changeMyRecordStatusById(mView.getActivity(), body, new Callback() {
            @Override
            public void onSuccess(HttpInfo httpInfo) throws IOException {
                if (mView == null) {
                    return;
                }
                HttpResultBean<UserRecordBean.UserRead> record = httpInfo.getRetDetail(new TypeToken<HttpResultBean<UserRecordBean.UserRead>>() {
                }.getType());
                //改变状态text记录
                Logger.e("curPosition:" + position);
                // The status stored is the one in the server's reply, not the one in the body
                // sent.
                mDataList.get(position).getUserRead().setStatus(record.getData().getStatus());
                // The grid keeps no card for a deleted work, so the card's place counts only the
                // works kept before it.
                int card = position;
                // For example, position 5 with entries 1 and 3 at DEL gives card 3.
                for (int m = 0; m < position; m++) {
                    if (mDataList.get(m).getUserRead().getStatus().equals("DEL")) card--;
                }
                mView.changeRecordStatusSuccess(card, record.getData().getStatus());
            }

            @Override
            public void onFailure(HttpInfo httpInfo) throws IOException {
                Logger.e("改变状态失败");
            }
        });
    }


    @Override
    public void sendRefMyFragment() {
        // getCheckNum sends this broadcast once the pending-review count falls to zero after being
        // positive.
        Intent intent = new Intent("com.ixrotro.reader.ref.my.fragment");
        mView.getActivity().sendBroadcast(intent);
    }

    @Override
    public void getCheckNum() {
        mModel.getIsCheckNum(mView.getActivity(), new Callback() {
            @Override
            public void onSuccess(HttpInfo httpInfo) throws IOException {
                if (mView == null) {
                    return;
                }
                HttpResultBean<String> checkNum = httpInfo.getRetDetail(new TypeToken<HttpResultBean<String>>() {
                }.getType());
                // The data is parsed with Integer.valueOf, so a non-numeric string throws
                // NumberFormatException inside the callback. A zero refreshes the tab only after a
                // positive count was seen: replies 2, 1, 0 poll twice and then broadcast. A
                // negative count does nothing.
                if (Integer.valueOf(checkNum.getData()) == 0) {
                    if (isNedRef) { //页面初始化时，待审核数量为0，不发刷新消息；
                        //刷新界面
                        sendRefMyFragment();
                        mUserFragmentHandler.removeMessages(MyTabFragmentModel.GET_CHECK_NUM);
                    }
                } else if (Integer.valueOf(checkNum.getData()) > 0) {
                    // Any queued poll is removed before a new one is queued 5 s later, so at most
                    // one GET_CHECK_NUM message waits at a time.
                    isNedRef = true;
                    mUserFragmentHandler.removeMessages(MyTabFragmentModel.GET_CHECK_NUM);
                    mUserFragmentHandler.sendEmptyMessageDelayed(MyTabFragmentModel.GET_CHECK_NUM, 5000L);
                }
            }

            @Override
            public void onFailure(HttpInfo httpInfo) throws IOException {

            }
        });
    }

    /**
     * Set once a positive pending-review count is seen and never cleared in this class, so a zero
     * from any later check, including one started again by getMyInfo, sends the refresh broadcast
     * again.
     */
    boolean isNedRef = false;
    /**
     * Built with no Looper argument, so it dispatches on the looper of the thread that creates the
     * presenter. A LOAD_GRID message carries the grid in obj and the list index in arg1. Returning
     * false lets the Handler's own handleMessage run too, and here that does nothing.
     */
    Handler mUserFragmentHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MyTabFragmentModel.LOAD_GRID:
                    setGridItemView((GridLayout) msg.obj, msg.arg1);
                    break;
                case MyTabFragmentModel.GET_CHECK_NUM:
                    getCheckNum();
                    break;
                default:
                    // Only messages LOAD_GRID (add grid item) and GET_CHECK_NUM (poll review
                    // count) are expected.
                    throw new IllegalStateException("Unexpected value: " + msg.what);
            }
            return false;
        }
    });

    BackPageReceiver.onBackPage backListener = new BackPageReceiver.onBackPage() {
        @Override
        public void pageBack(Intent intent) {
            if (intent.getAction().equals("com.ixrotro.reader.back.home.ref.user.info")) {
                //刷新用户数据
                getMyInfo();
            }
        }
    };

    /**
     * 页面暂停时，移除待审核数量的轮询消息
     */
    @Override
    public void fragmentPause() {
        // Only the poll stops; queued card additions still run. The poll starts again only when
        // getCheckNum next runs, as after getMyInfo succeeds; fragmentResume does not restart it.
        mUserFragmentHandler.removeMessages(MyTabFragmentModel.GET_CHECK_NUM);
    }

    @Override
    public void fragmentResume() {
        // For the channel in the first check, nothing is shown without the stored user bean or
        // without VIP, and otherwise the end date comes from the bean's end timestamp. For the
        // four channels in the second check the server is asked through getAuth. Any other channel
        // does nothing.
        if (Consts.getUmengChannel().equals(ChannelCodeEnum.BAIDU.getChannelCode())) {
            if (Consts.getmConstsBaiDuUserBean() == null) {
                return;
            }
            if (EfunboxUtil.checkIsVip()) {
                mView.getIsBuySuccess(TimeUtil.getDateFromSeconds(String.valueOf(Consts.getmConstsBaiDuUserBean().getUserInfo().getEndTimestamp())));
            }
        } else if (Consts.getUmengChannel().equals(ChannelCodeEnum.YIFANG.getChannelCode())
                || Consts.getUmengChannel().equals(ChannelCodeEnum.TMAIL.getChannelCode())
                || Consts.getUmengChannel().equals(ChannelCodeEnum.MISOUND.getChannelCode())
                || Consts.getUmengChannel().equals(ChannelCodeEnum.LENOVO_PAD.getChannelCode())) {
            getAuth();
        }
    }
}
