/*
 * Shows another user's records as a two-row vertical grid of cards, added ten at a time.
 * getOtherRecordList stores the fetched list in mDataList and notifies the view. initGridLayout
 * then resets the paging window, and each setGridData call posts one delayed handler message per
 * index in the window; the handler adds one card per message through setGridItemView. Tapping a
 * card saves the whole list to MMKV and opens SmallFullVideoActivity at that index. doFollow
 * applies the server's follow state to every loaded record and reloads the user's info, and
 * onDestory cancels pending cards and clears mView so late callbacks return early.
 */
package com.ixrotro.reader.presenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixrotro.reader.R;
import com.ixrotro.reader.activity.SmallFullVideoActivity;
import com.ixrotro.reader.apiserver.UserApiServerImpl;
import com.ixrotro.reader.base.BaseActivity;
import com.ixrotro.reader.base.BasePresenter;
import com.ixrotro.reader.bean.FansBean;
import com.ixrotro.reader.bean.HttpResultBean;
import com.ixrotro.reader.bean.HttpResultDataListBean;
import com.ixrotro.reader.bean.MyInfoBean;
import com.ixrotro.reader.bean.UserRecordBean;
import com.ixrotro.reader.contract.OthersRecordContract;
import com.ixrotro.reader.model.OthersRecordModel;
import com.ixrotro.reader.util.EfunboxUtil;
import com.ixrotro.reader.util.GlideUtils;
import com.ixrotro.reader.util.MMKVUtil;
import com.ixrotro.reader.util.SizeUtils;
import com.google.gson.reflect.TypeToken;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OthersRecordPresenter extends BasePresenter<OthersRecordContract.View> implements OthersRecordContract.Presenter {

    /**
     * Number of cards each setGridData call adds at most.
     */
    int onceLoadCount = 10;
    /**
     * mListStart and mListEnd bound the half-open range [start, end) of mDataList indices that the
     * next setGridData call adds; initGridLayout resets them to 0 and 10.
     */
    int mListStart = 0;
    int mListEnd = onceLoadCount;
    /**
     * Set only by getOtherRecordList's success callback and null before that, which setGridData
     * treats the same as an empty list.
     */
    List<UserRecordBean> mDataList;
    OthersRecordModel mModel = new OthersRecordModel();
    /**
     * Record id broadcast by sendBackReceiver; stays null unless setBackRecordId has been called.
     */
    String backRecordId = null;

    UserApiServerImpl mUserApi = new UserApiServerImpl();

    @Override
    public void initGridLayout(GridLayout othersGridLayout, FrameLayout loadEmptyLayout) {
        // Clearing old cards here matches the window reset below, so a reload draws the list again
        // from index 0.
        othersGridLayout.removeAllViews();
        othersGridLayout.setRowCount(2);

        onceLoadCount = 10;
        mListStart = 0;
        mListEnd = onceLoadCount;
        setGridData(othersGridLayout, loadEmptyLayout);
    }

    /**
     * Each LOAD_GRID message carries the target grid in obj and a list index in arg1; any other
     * what value throws.
     */
    Handler otherRecordHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case OthersRecordModel.LOAD_GRID:
                    setGridItemView((GridLayout) msg.obj, msg.arg1);
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + msg.what);
            }
            return false;
        }
    });

    private void setGridItemView(GridLayout mGridLayout, int index) {

        if(mView == null){
            return;
        }

        // Inflated without a parent, so the layout params set further down are the only ones the
        // card gets.
        @SuppressLint("InflateParams") View itemView = LayoutInflater.from(mView.getActivity()).inflate(R.layout.adapter_item_record_user, null);
        // index is the mDataList position chosen by setGridData when the message was posted.
        UserRecordBean.UserRead item = mDataList.get(index).getUserRead();

        ImageView mPreImg = itemView.findViewById(R.id.adapter_item_record_user_icon);
        TextView mTitle = itemView.findViewById(R.id.adapter_item_record_user_name);
        ImageView mDel = itemView.findViewById(R.id.adapter_item_record_user_del);
        ImageView mPriv = itemView.findViewById(R.id.adapter_item_record_user_priv);
        TextView mPlayAmount = itemView.findViewById(R.id.adapter_item_record_user_look_num);
        TextView mLikeAmount = itemView.findViewById(R.id.adapter_item_record_user_thumb_num);
        TextView mCommentAmount = itemView.findViewById(R.id.adapter_item_record_user_comment_num);
        TextView mFavoritesAmount = itemView.findViewById(R.id.adapter_item_record_user_start_num);
        FrameLayout mCanSlide = itemView.findViewById(R.id.adapter_item_record_user_examine_layout);

        GlideUtils.loadImage(mView.getActivity(), item.getCoverImg(), mPreImg);

        mTitle.setText(item.getTitle());
        mPlayAmount.setText(EfunboxUtil.checkNum10000(item.getPlayAmount()));
        mLikeAmount.setText(EfunboxUtil.checkNum10000(item.getLikeAmount()));
        mCommentAmount.setText(EfunboxUtil.checkNum10000(item.getCommentAmount()));
        mFavoritesAmount.setText(EfunboxUtil.checkNum10000(item.getFavoritesAmount()));

        // The delete, private and examine views are always hidden on this page.
        mDel.setVisibility(View.GONE);
        mPriv.setVisibility(View.GONE);
        mCanSlide.setVisibility(View.GONE);

        // The list goes through MMKV under "video_data" rather than in the bundle, which carries
        // only the marker "getmmkv" and the index as a string. It is encoded on each tap, so
        // follow flags set by setFans are included.
        mView.addUiClick(itemView, v -> {
            Bundle bundle = new Bundle();
            bundle.putString("index", index + "");
            bundle.putString("dataJson", "getmmkv");
            bundle.putString("intoPage", "OthersRecord");
            MMKVUtil.getInstance().encode("video_data", ((BaseActivity) mView.getActivity()).getGson().toJson(mDataList));
            ((BaseActivity) mView.getActivity()).toNextActivity(SmallFullVideoActivity.class, bundle);
        });

        // Returning true consumes every touch event on the examine layout.
        mCanSlide.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // Each card is a fixed 415 x 290 dp, with margins of 10 dp left, 20 dp right and 30 dp
        // bottom, all converted to pixels for the current screen.
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(new FrameLayout.LayoutParams(SizeUtils.dp2px(mView.getActivity(), 415), SizeUtils.dp2px(mView.getActivity(), 290)));
        params.setMargins(SizeUtils.dp2px(mView.getActivity(), 10), 0, SizeUtils.dp2px(mView.getActivity(), 20), SizeUtils.dp2px(mView.getActivity(), 30));
        itemView.setLayoutParams(params);

        // Vertical orientation with the two rows set in initGridLayout fills each column top to
        // bottom, so items 0 and 1 form the first column and item 2 starts the second.
        mGridLayout.setOrientation(GridLayout.VERTICAL);
        mGridLayout.addView(itemView);
    }

    public void setGridData(GridLayout gl, FrameLayout loadLayout) {
        // For an empty or unloaded list, the empty-state layout is shown, the grid is hidden and
        // no message is posted.
        if ((mDataList == null) || (mDataList.size() <= 0)) {
            loadLayout.setVisibility(View.VISIBLE);
            gl.setVisibility(View.GONE);

            return;
        }

        // Clamps the window when fewer records exist than it covers, e.g. 4 records shrink the
        // first window from [0, 10) to [0, 4).
        if (mListEnd > mDataList.size()) {
            mListEnd = mDataList.size();
        }

        // The k-th posted card is delayed k × 50 ms, so cards appear one after another; a full
        // page of ten lands from 50 to 500 ms.
        int interval = 0;
        for (int i = mListStart; i < mListEnd; i++) {
            interval++;
            Message msg = new Message();
            msg.obj = gl;
            msg.what = OthersRecordModel.LOAD_GRID;
            msg.arg1 = i;
            otherRecordHandler.sendMessageDelayed(msg, interval * 50);
        }
        // Advance the window: with 25 records, successive calls add 0–9, 10–19 and then 20–24,
        // after which start and end both equal 25 and further calls add nothing.
        mListStart = mListEnd;

        if ((mListEnd + onceLoadCount) > mDataList.size()) {
            mListEnd = mDataList.size();
        } else {
            mListEnd += onceLoadCount;
        }
    }

    @Override
    public void getOtherRecordList(String otherUserId) {
        mModel.getOtherRecordList(mView.getActivity(), otherUserId, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                if (mView == null) {
                    return;
                }
                HttpResultBean<HttpResultDataListBean<UserRecordBean>> mResult = info.getRetDetail(new TypeToken<HttpResultBean<HttpResultDataListBean<UserRecordBean>>>() {
                }.getType());
                // Replaces the whole list but does not redraw the grid; the view is told through
                // getOtherRecordSuccess.
                mDataList = mResult.getData().getList();

                mView.getOtherRecordSuccess();
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {

            }
        });
    }

    /**
     * 关注/取关
     *
     * @param id
     */
    @Override
    public void doFollow(String id) {
        // The body is the JSON {"uid": id}; the same request serves both follow and unfollow, and
        // the reply's status tells which took effect.
        Map<String, String> map = new HashMap<>();
        map.put("uid", id);
        String json = ((BaseActivity) mView.getActivity()).getGson().toJson(map);
        mModel.doFollow(mView.getActivity(), json, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                if (mView == null) {
                    return;
                }
                HttpResultBean<FansBean> resultBean = info.getRetDetail(new TypeToken<HttpResultBean<FansBean>>() {
                }.getType());
                FansBean fansBean = resultBean.getData();
                // "NORMAL" means the user is now followed and "DEL" means not followed; any other
                // status changes neither the view nor the records, but the user info is still
                // reloaded.
                if (fansBean.getStatus().equals("NORMAL")) {
                    //已关注
                    mView.doFollowSuccess(true);
                    setFans(true);
                } else if (fansBean.getStatus().equals("DEL")) {
                    //没关注
                    mView.doFollowSuccess(false);
                    setFans(false);
                }
                getOtherUserInfo(id);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {

            }
        });
    }

    //渲染所有item的isFans
    public void setFans(boolean flag) {
        // A list not loaded yet (or whose load failed) has nothing to mark.
        if (mDataList == null) {
            return;
        }
        // Every loaded record gets the same follow state, since they all belong to the one user
        // shown.
        for (int i = 0; i < mDataList.size(); i++) {
            mDataList.get(i).setFans(flag);
        }
    }

    @Override
    public void sendBackReceiver(String sendAction) {
        // Broadcasts the given action with the stored record id, which is null if setBackRecordId
        // was never called.
        Intent intent = new Intent(sendAction);
        intent.putExtra("recordId", backRecordId);
        mView.getActivity().sendBroadcast(intent);
    }

    @Override
    public void setBackRecordId(String backId) {
        this.backRecordId = backId;
    }

    @Override
    public void onDestory(GridLayout gl) {
        // Pending card messages are dropped first, so no card is added to the grid cleared below.
        otherRecordHandler.removeMessages(OthersRecordModel.LOAD_GRID);
        otherRecordHandler = null;
        gl.removeAllViews();
        // Clearing mView makes setGridItemView and the network callbacks return early.
        mView = null;
    }

    @Override
    public void getOtherUserInfo(String id) {
        // On success the parsed user info goes to the view's setLeftUserInfo.
        mUserApi.getOtherUserInfo(mView.getActivity(), id, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                if (mView == null) {
                    return;
                }
                HttpResultBean<MyInfoBean> result = info.getRetDetail(new TypeToken<HttpResultBean<MyInfoBean>>() {
                }.getType());
                mView.setLeftUserInfo(result.getData());
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {

            }
        });
    }
}
