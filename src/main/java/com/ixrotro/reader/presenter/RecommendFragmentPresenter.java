/*
 * Presenter for a vertical, one-page-at-a-time video feed. It sets up a RecyclerView with a
 * ViewPagerLayoutManager and a SlideVideoAdapter, and fills the shared mDataList with paged
 * requests (recommended or followed videos) or from JSON supplied by the view. The layout
 * manager's callbacks keep mCurrentPosition in step with the screen, start the visible Jzvd player
 * and, at the last item, request the next page according to loadType; a finished video scrolls on
 * by itself. Like, favorite and single-record responses all write to the item at mCurrentPosition.
 * initVideoList must run first because it creates mAdapter. clearAll and activityDestory null the
 * list and adapter, after which the network callbacks that touch the list return early.
 */
package com.ixrotro.reader.presenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Outline;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.ixrotro.reader.R;
import com.ixrotro.reader.activity.SmallFullVideoActivity;
import com.ixrotro.reader.adapter.SlideVideoAdapter;
import com.ixrotro.reader.apiserver.UserApiServerImpl;
import com.ixrotro.reader.base.BaseActivity;
import com.ixrotro.reader.base.BasePresenter;
import com.ixrotro.reader.bean.ChannelCodeEnum;
import com.ixrotro.reader.bean.FavoritesBean;
import com.ixrotro.reader.bean.HttpResultBean;
import com.ixrotro.reader.bean.HttpResultDataListBean;
import com.ixrotro.reader.bean.ThroughType;
import com.ixrotro.reader.bean.UserRecordBean;
import com.ixrotro.reader.contract.RecommendFragmentContract;
import com.ixrotro.reader.cusview.CusToast;
import com.ixrotro.reader.cusview.RvListJzvdStd;
import com.ixrotro.reader.model.RecommendFragmentModel;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.EfunboxUtil;
import com.ixrotro.reader.util.MMKVUtil;
import com.ixrotro.reader.util.SizeUtils;
import com.ixrotro.reader.util.ThroughUtil;
import com.ixrotro.reader.videoutil.OnViewPagerListener;
import com.ixrotro.reader.videoutil.ViewPagerLayoutManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页：presenter层
 */
public class RecommendFragmentPresenter extends BasePresenter<RecommendFragmentContract.View> implements RecommendFragmentContract.Presenter {

    /**
     * Used for dp-to-px conversion in the outline and for starting SmallFullVideoActivity in
     * getListByExampleId.
     */
    Context mContext;

    /**
     * Issues every network request of this presenter; results come back through okhttplib Callback
     * objects.
     */
    RecommendFragmentModel mModel;

    /**
     * Created in the constructor and exposed only by getUserApi; nothing in this class calls it.
     */
    UserApiServerImpl mUserApi;

    //视频列表
    List<UserRecordBean> mDataList;

    /**
     * Built over mDataList in initVideoDate; pages are added through addMored. Nulled by clearAll
     * and activityDestory.
     */
    SlideVideoAdapter mAdapter;

    /**
     * Index into mDataList of the page on screen; set by onPageSelected, the preload index and
     * scrollToUpFunction, and used as the target by every like, favorite and record update.
     */
    private int mCurrentPosition = 0;
    /**
     * 0为首页；1为关注页面；2他人主页视频播放
     */
    int loadType = 0;

    /**
     * 数据总数
     */
    int mTotalSize = 20;

    /**
     * 分页页码
     */
    int mPageIndex = 1;

    /**
     * 推荐列表加载完毕，不需要再进行加载了
     */
    boolean loadOver = false;

    /**
     * Replaced on each initVideoDate call and dropped by clearAll.
     */
    private ViewPagerLayoutManager mViewPagerLayoutManager;

    public UserApiServerImpl getUserApi() {
        return mUserApi;
    }

    /**
     * mDataList is still null here, so it always starts empty; the first size check in
     * getRecommendDataList or getMyFollowAllVideo then compares 0 with the initial mTotalSize of
     * 20 and requests page 1.
     */
    public RecommendFragmentPresenter(Context context) {
        mContext = context;
        mModel = new RecommendFragmentModel();
        mUserApi = new UserApiServerImpl();
        if (mDataList == null) {
            mDataList = new ArrayList<UserRecordBean>();
        }
    }

    @Override
    public void initVideoList(final RecyclerView rv, int type, int index) {
        // Clips the list to a rounded rectangle inset 5dp from the left and right edges, spanning
        // the full height with a 40dp corner radius; setClipToOutline applies it to the drawn
        // content.
        rv.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                final int LEFT = SizeUtils.dp2px(mContext, 5f);
                final int TOP = 0;
                final int RIGHT = view.getWidth() - SizeUtils.dp2px(mContext, 5f);
                final int BOTTOM = view.getHeight();
                final int RADIUS = SizeUtils.dp2px(mContext, 40);
                outline.setRoundRect(LEFT, TOP, RIGHT, BOTTOM, RADIUS);
            }
        });
        rv.setClipToOutline(true); // 切割
        // Read later by scrollToNextFunction to pick the request that fetches more at the bottom;
        // 2, or any other value, fetches nothing more.
        loadType = type;
        if (type == 0) {
            //请求数据获取推荐列表
            initVideoDate(rv, index);
            // The first page request is posted to the root view's queue, so it runs after
            // initVideoDate has attached the adapter that its success handler appends to.
            mView.getRootView().post(new Runnable() {
                @Override
                public void run() {
                    getRecommendDataList();
                }
            });
        } else if (type == 1) {
            Logger.e("获取关注");
            //请求数据获取关注列表
            initVideoDate(rv, index);
            mView.getRootView().post(new Runnable() {
                @Override
                public void run() {
                    getMyFollowAllVideo();
                }
            });
        } else if (type == 2) {
            //从activity传过来加载（针对他人空间视频加载）（接受预加载的参数）
            Gson gson = ((BaseActivity) mView.getActivity()).getGson();
            // The list is replaced before initVideoDate so the new adapter is built over the
            // parsed items; if parsing yields null, no list setup happens and mDataList stays
            // null.
            mDataList = gson.fromJson(mView.getDataJson(), new TypeToken<List<UserRecordBean>>() {
            }.getType());
            if (mDataList != null) {
                initVideoDate(rv, index);
                // With mTotalSize equal to the preloaded count, onComplete stops at the last item,
                // and loadType 2 means no further page is requested.
                mTotalSize = mDataList.size();
                mView.getRootView().setVisibility(View.VISIBLE);
                mView.showFirstIntoView();
                mView.getRootView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });

            }
        }

    }

    /**
     * Installs the paging layout manager and the adapter, then registers the callbacks that drive
     * playback and paging. Must run before any page is loaded, since the success handlers call
     * mAdapter.
     */
    public void initVideoDate(final RecyclerView rv, int index) {
        rv.setLayoutManager(new LinearLayoutManager(mView.getActivity()));
        rv.setNestedScrollingEnabled(false);
        //设置为ViewPager布局管理器
        mViewPagerLayoutManager = new ViewPagerLayoutManager(mView.getActivity(), OrientationHelper.VERTICAL);
        rv.setLayoutManager(mViewPagerLayoutManager);
        mAdapter = new SlideVideoAdapter(mView.getActivity(), mDataList);
        rv.setAdapter(mAdapter);
        mViewPagerLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            // Starts the first visible video at once, then fragmentResume schedules a second,
            // delayed start on the first attached child.
            @Override
            public void onInitComplete() {
                //获取视频
                autoPlayVideo(rv);
                //初始化播放器
                fragmentResume(rv);
            }

            // Players are released only when the page leaving is the current one; the VIP overlay
            // is rechecked on every drag.
            @Override
            public void onPageRelease(boolean isNext, int position) {
                if (mCurrentPosition == position) {
                    Jzvd.releaseAllVideos();
                }
                //拖动时，检查会员权限
                checkIsVip();
            }

            // mCurrentPosition is updated before autoPlayVideo, which reads it for the item tag.
            // scrollToNextFunction is called with smoothScroll false, so it never scrolls; it only
            // requests the next page when the last attached child is the adapter's last item.
            @Override
            public void onPageSelected(int position, boolean isBottom) {
                //刷新当前
                ((BaseActivity) mView.getActivity()).removeFirstTipView();

                mCurrentPosition = position;

                autoPlayVideo(rv);
                if (mCurrentPosition != 0) {
                    int curVideoIndex = mCurrentPosition;
                    int totalSize = mTotalSize;
                }
                //切换视频
                scrollToNextFunction(rv, false);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                //视频消失，必须要暂停
                Jzvd jzvd = view.findViewById(R.id.slidevideo_video);
                // Releases the players only when the detached view holds the URL of the current
                // global player and that player is not in full screen; a full-screen player is
                // left running.
                if (jzvd != null &&
                        Jzvd.CURRENT_JZVD != null &&
                        jzvd.jzDataSource != null &&
                        jzvd.jzDataSource.containsTheUrl(Jzvd.CURRENT_JZVD.jzDataSource.getCurrentUrl()) &&
                        Jzvd.CURRENT_JZVD != null &&
                        Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN) {
                    Jzvd.releaseAllVideos();
                }
            }
        });
        //如果有预加载的数据，播放预加载的数据
        if (index > 0) {
            // Jumps without animation and presets mCurrentPosition so that actions and
            // getCurVideoExampleId target the preloaded item before any swipe; 0 or a negative
            // index keeps the default start.
            rv.scrollToPosition(index);
            mCurrentPosition = index;
        }

    }

    @Override
    public int getCurPlayVideoIndex() {
        return mCurrentPosition;
    }

    /**
     * Returns -1 for a null or empty list; otherwise mCurrentPosition must be below the list size.
     */
    @Override
    public Object getCurVideoExampleId() {
        if (mDataList != null && mDataList.size() > 0) {
            return mDataList.get(mCurrentPosition).getUserRead().getExampleId();
        } else {
            return -1;
        }
    }

    /**
     * Pausing goes through JzvdStd's static current-player state, not through the given
     * RecyclerView.
     */
    @Override
    public void fragmentPause(RecyclerView view) {
        JzvdStd.goOnPlayOnPause();
    }

    /**
     * Refreshes the VIP overlay, then after 800 ms starts the player found in the first attached
     * child, if any children are attached.
     */
    @Override
    public void fragmentResume(final RecyclerView rv) {
        checkIsVip();
        mView.getRootView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rv.getChildCount() > 0) {
                    RvListJzvdStd videoView = rv.getChildAt(0).findViewById(R.id.slidevideo_video);
                    if (videoView != null) {
                        videoView.startVideoAfterPreloading();
                    } else {
                        Logger.e("竟然是空的");
                    }
                }
            }
        }, 800);
    }

    /**
     * 处理会员权限
     */
    public void checkIsVip() {
        // For the ChannelCodeEnum.BAIDU channel, the overlay is hidden at once when a Baidu user
        // bean exists. Other channels disable the overlay, then 500 ms later hide it if isIsYFVip
        // is true and enable it again; mView and the overlay are checked again inside the delayed
        // task.
        if (Consts.getUmengChannel().equals(ChannelCodeEnum.BAIDU.getChannelCode())) {
            if (Consts.getmConstsBaiDuUserBean() != null) {
                mView.getisViewUI().setVisibility(View.INVISIBLE);
            }
        } else {
            if (mView == null) {
                return;
            }
            mView.getisViewUI().setEnabled(false);
            mView.getisViewUI().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Consts.isIsYFVip() && mView != null && mView.getisViewUI() != null) {
                        mView.getisViewUI().setVisibility(View.INVISIBLE);
                    }
                    if (mView != null && mView.getisViewUI() != null) {
                        mView.getisViewUI().setEnabled(true);
                    }
                }
            }, 500);
        }

    }

    /**
     * Sets loadOver and sends nothing once the list holds at least mTotalSize items; for example,
     * after the server reports 45 and 45 items are loaded, the next call stops here. The grade
     * stored on the user bean is used only when "user_grade" is saved and a user bean exists;
     * otherwise the grade for 一年级 is used.
     */
    @Override
    public void getRecommendDataList() {
        if (mDataList != null && mDataList.size() >= mTotalSize) {
            loadOver = true;
            return;
        }
        String grade;
        //获取年级信息，然后进行下一步操作
        if (!TextUtils.isEmpty(MMKVUtil.getInstance().decodeString("user_grade")) && Consts.getmConstsUserBean() != null) {
            grade = Consts.getmConstsUserBean().getGrade();
        } else {
            grade = EfunboxUtil.getEnumByCNGrade("一年级");
        }
        // The page index advances only inside the posted runnable, after the adapter has been
        // notified on the UI thread.
        mModel.getRecommendList(mView.getActivity(), grade, mPageIndex, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                if (mDataList == null) {
                    return;
                }
                HttpResultBean<HttpResultDataListBean<UserRecordBean>> bean = info.getRetDetail(new TypeToken<HttpResultBean<HttpResultDataListBean<UserRecordBean>>>() {
                }.getType());
                // In TYPEB mode, an item whose userRead id matches getUserReadId is moved to the
                // front of this page; for [a, b, c] with c matching, the page becomes [c, a, b]
                // before it is appended.
                if (ThroughUtil.mThroughTypeBean != null &&
                        ThroughUtil.mThroughTypeBean.getmThroughType().equals(ThroughType.TYPEB.getTypeCode())) {
                    for (int i = 0; i < bean.getData().getList().size(); i++) {
                        if (bean.getData().getList().get(i).getUserRead().getId().equals(ThroughUtil.mThroughTypeBean.getUserReadId())) {
                            Logger.e("找到了推荐视频。要放到第一个");
                            UserRecordBean needRemoveBean = bean.getData().getList().get(i);
                            bean.getData().getList().remove(i);
                            bean.getData().getList().add(0, needRemoveBean);
                        }
                    }
                }

                // totalSize comes as a string and is parsed with Integer.valueOf, so a non-numeric
                // value throws here, after the page has already been appended.
                mAdapter.addMored(bean.getData().getList());
                mTotalSize = Integer.valueOf(bean.getData().getTotalSize());
                mView.getRootView().post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                        //成功之后设置page自增
                        mPageIndex += 1;
                        mView.getRootView().setVisibility(View.VISIBLE);
                        mView.showFirstIntoView();
                    }
                });
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                Logger.e("info:" + info.getRetDetail());
                Logger.e("info-getRetCode:" + info.getRetCode());
                //重新请求: after five seconds, while the page is still shown, so a request that
                // keeps failing does not hammer the server
                if (mView != null) {
                    mView.getRootView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mView != null) {
                                getRecommendDataList();
                            }
                        }
                    }, 5000);
                }

            }
        });
    }

    /**
     * Sends {"targetCode": id} as JSON. The response status toggles the current item: DEL clears
     * the favorite and broadcasts the remove action, NORMAL sets it and broadcasts the add action.
     * Any other status still notifies the listener and sends an intent with no action. The
     * position travels as a string extra.
     */
    @Override
    public void doFavorites(UserRecordBean.UserRead userReadBean) {
        Map<String, Object> params = new HashMap();
        params.put("targetCode", userReadBean.getId());
        Gson gson = ((BaseActivity) mView.getActivity()).getGson();
        String paramsJson = gson.toJson(params);
        mModel.doFavorites(mView.getActivity(), paramsJson, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                if (mDataList == null) {
                    return;
                }
                HttpResultBean<FavoritesBean> bean = info.getRetDetail(new TypeToken<HttpResultBean<FavoritesBean>>() {
                }.getType());
                Logger.e("bean.getData().getStatus():" + bean.getData().getStatus());
                Intent intent = new Intent();
                if (bean.getData().getStatus().equals("DEL")) {
                    mDataList.get(mCurrentPosition).setFavorites(false);
                    mDataList.get(mCurrentPosition).setFavoritesBean(null);
                    mView.setFavorites(false);
                    intent.setAction("com.ixrotro.reader.back.home.remove.video.item");
                } else if (bean.getData().getStatus().equals("NORMAL")) {
                    mDataList.get(mCurrentPosition).setFavorites(true);
                    mDataList.get(mCurrentPosition).setFavoritesBean(null);
                    mView.setFavorites(true);
                    intent.setAction("com.ixrotro.reader.back.home.add.video.item");
                }
                if (mView.getChangeCharacterListener() != null) {
                    //这里要去通知首页重组数据
                    mView.getChangeCharacterListener().changeDataList(mDataList.get(mCurrentPosition));
                }
                intent.putExtra("position", String.valueOf(mCurrentPosition));
                mView.getActivity().sendBroadcast(intent);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                Logger.e("收藏/取消收藏接口失败：" + info.getRetDetail());
            }
        });
    }

    /**
     * A non-empty response body is the new like count as a string; it is shown, stored on the
     * current item, and the item is marked liked. An empty body changes nothing.
     */
    @Override
    public void doLike(UserRecordBean.UserRead userReadBean) {
        mModel.doLick(mView.getActivity(), userReadBean.getId(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                if (mDataList == null) {
                    return;
                }
                HttpResultBean<String> bean = info.getRetDetail(new TypeToken<HttpResultBean<String>>() {
                }.getType());
                if (!TextUtils.isEmpty(bean.getData())) {
                    mView.setLikes(bean.getData());
                    //更新列表的点赞数量
                    mDataList.get(mCurrentPosition).setLike(true);
                    mDataList.get(mCurrentPosition).getUserRead().setLikeAmount(bean.getData());
                    if (mView.getChangeCharacterListener() != null) {
                        mView.getChangeCharacterListener().changeDataList(mDataList.get(mCurrentPosition));
                    }
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                Logger.e("failure---info.getRetDetail:" + info.getRetDetail());
            }
        });
    }

    /**
     * Clears the view's list, drops the list and adapter so pending callbacks return early,
     * releases all players, then calls Jzvd.backPress.
     */
    @Override
    public void activityDestory() {
        mView.clearRecyclerView();
        mDataList = null;
        mAdapter = null;
        Jzvd.releaseAllVideos();
        Jzvd.backPress();
    }

    /**
     * Sends no request when the view is gone; on success the current item is replaced in place
     * rather than appended.
     */
    @Override
    public void getRecordInfoById(String recordId) {
        if (mView == null) {
            return;
        }
        mModel.getRecordInfoById(mView.getActivity(), recordId, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                Logger.e("获取单独的成功了");
                HttpResultBean<UserRecordBean> bean = info.getRetDetail(new TypeToken<HttpResultBean<UserRecordBean>>() {
                }.getType());
                // Replaces the item at the current position with the freshly fetched record; a
                // list cleared by clearAll or activityDestory meanwhile is left alone.
                if (mDataList == null) {
                    return;
                }
                mDataList.set(mCurrentPosition, bean.getData());
                mView.getRootView().post(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter may have been nulled by clearAll or activityDestory before
                        // this runnable runs.
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                Logger.e("获取单独的失敗了:" + info.getRetDetail());
            }
        });
    }

    /**
     * Same size gate and paging as getRecommendDataList, without the grade or the TYPEB
     * reordering. A failure changes no state and schedules no retry, so the next bottom-of-list
     * event tries again.
     */
    @Override
    public void getMyFollowAllVideo() {
        if (mDataList != null && mDataList.size() >= mTotalSize) {
            loadOver = true;
            return;
        }
        mModel.getMyFollowAllVideo(mView.getActivity(), mPageIndex, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                if (mDataList == null) {
                    return;
                }
                HttpResultBean<HttpResultDataListBean<UserRecordBean>> bean = info.getRetDetail(new TypeToken<HttpResultBean<HttpResultDataListBean<UserRecordBean>>>() {
                }.getType());
                mAdapter.addMored(bean.getData().getList());
                mTotalSize = Integer.valueOf(bean.getData().getTotalSize());
                mView.getRootView().post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                        //成功之后设置page自增
                        mPageIndex += 1;
                        mView.getRootView().setVisibility(View.VISIBLE);
                        mView.showFirstIntoView();
                    }
                });
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
            }
        });
    }

    /**
     * Does not touch this feed. It opens SmallFullVideoActivity with a bundle holding index "0"
     * and the fetched list as JSON under "dataJson", wrapped in the "params_bundle" extra.
     */
    @Override
    public void getListByExampleId(String exampleId) {

        mModel.getListByExampleId(mView.getActivity(), exampleId, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                HttpResultBean<HttpResultDataListBean<UserRecordBean>> bean = info.getRetDetail(new TypeToken<HttpResultBean<HttpResultDataListBean<UserRecordBean>>>() {
                }.getType());
                //直接跳转页面
                Bundle bundle = new Bundle();
                bundle.putString("index", "0");
                bundle.putString("dataJson", new Gson().toJson(bean.getData().getList()));
                Intent it = new Intent(mContext, SmallFullVideoActivity.class);
                it.putExtra("params_bundle", bundle);
                mContext.startActivity(it);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
            }
        });
    }

    /**
     * Taken from the first attached child in autoPlayVideo; null until that has run with a child
     * present. onPlayingMarqueen is set the same way.
     */
    Switch onPlayingSwitch;

    LinearLayout onPlayingMarqueen;

    @Override
    public Switch getPlayingSwitch() {
        if (onPlayingSwitch != null) {
            return onPlayingSwitch;
        } else {
            return null;
        }
    }

    @Override
    public LinearLayout getPlayingMarqueen() {
        return onPlayingMarqueen;
    }

    /**
     * Like activityDestory, but also drops the layout manager and leaves the view's RecyclerView
     * and Jzvd.backPress alone.
     */
    @Override
    public void clearAll() {
        mViewPagerLayoutManager = null;
        mDataList = null;
        mAdapter = null;
        Jzvd.releaseAllVideos();
    }

    /**
     * Does nothing until at least one child is attached. An item tagged "ACTIVITY" hides the
     * overlay UI; any other tag shows it.
     */
    private void autoPlayVideo(RecyclerView rv) {
        if (rv == null || rv.getChildAt(0) == null) {
            return;
        }
        //放到可见位置
        if (mAdapter.getItemTag(mCurrentPosition).equals("ACTIVITY")) {
            mView.eventHideUi();
        } else {
            mView.showAllUi();
        }
        // Adapter position of the last attached child; for example, with positions 3 and 4
        // attached during a swipe, i is 4 and the top status shows item 4, while the player comes
        // from child 0.
        int i = rv.getChildLayoutPosition(rv.getChildAt(rv.getChildCount() - 1));

        UserRecordBean bean = mDataList.get(i);
        //头像，点赞数量，收藏，评论，需要跟随视频变化
        mView.setTopStatus(bean);
        RvListJzvdStd videoView = rv.getChildAt(0).findViewById(R.id.slidevideo_video);
        onPlayingSwitch = rv.getChildAt(0).findViewById(R.id.slidevideo_video_switch);
        onPlayingMarqueen = rv.getChildAt(0).findViewById(R.id.slidevideo_video_marqueen);
        // A player that is already playing is not restarted here; any other state starts playback
        // and replaces the completion callback.
        if (videoView != null && videoView.state != Jzvd.STATE_PLAYING) {
            videoView.startVideoAfterPreloading();
            videoView.setVideoCallBack(new RvListJzvdStd.VideoCallBack() {
                @Override
                public void onError(int what, int extra) {

                }

                @Override
                public void onInfo(int what, int extra) {

                }

                // With mTotalSize 20, a video finishing at position 19 shows the completion toast,
                // while one at position 5 smooth-scrolls to the next page.
                @Override
                public void onComplete() {
                    System.gc();
                    //跳转到下一个视频
                    int curVideoIndex = mCurrentPosition;
                    if (curVideoIndex >= mTotalSize - 1) {
                        CusToast.getInstance(mView.getActivity()).show("全部播放完成", 2000);
                    } else {
                        //切换视频
                        scrollToNextFunction(rv, true);
                    }
                }

            });
        }

    }

    public void checkIsOver() {
        mDataList.size();
    }

    /**
     * i is the adapter position of the last attached child. Below the last item, the method
     * scrolls to i + 1 only when smoothScroll is set. At the last item it requests more for
     * loadType 0 or 1 unless loadOver is set; for example, with 20 items and i at 19, the next
     * page is requested.
     */
    public void scrollToNextFunction(RecyclerView rv, boolean smoothScroll) {
        int i = rv.getChildLayoutPosition(rv.getChildAt(rv.getChildCount() - 1));
        //如果获取的点击下一个的位置比最后一个小，就执行
        if (i < rv.getAdapter().getItemCount() - 1) {
            if (smoothScroll) {
                rv.smoothScrollToPosition(i + 1);
            }
        } else {
            //已经到底部，根据当前类型继续加载
            if (loadOver) {
                return;
            }

            switch (loadType) {
                case 0:
                    getRecommendDataList();
                    break;
                case 1:
                    getMyFollowAllVideo();
                    break;
            }

        }
    }

    /**
     * Does nothing at position 0. Otherwise mCurrentPosition is decremented right away instead of
     * waiting for onPageSelected, which sets it again when the scroll settles.
     */
    public void scrollToUpFunction(RecyclerView rv) {
        //如果mCurrentPosition，当前位置大于0，向上一个item进行滑动
        if (mCurrentPosition > 0) {
            rv.smoothScrollToPosition(mCurrentPosition - 1);
            mCurrentPosition--;
        }
    }
}
