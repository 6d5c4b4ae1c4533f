/*
 * Runs a reward-flower screen: it loads tasks, sign-in history and the day's flower count from the
 * server and fills the view's layouts with them. getTaskData stores tasks in mDataList and then
 * signals safflowerHandler, which builds one description line per task into mDesList for
 * initWindowItem to show. getSignInfo keeps the sign-in list that initSignLayout turns into a row
 * of equally weighted items, and loginSign fetches it again after a successful sign-in.
 * initRecyclearView builds the horizontal task list and its adapter, and a later task reload
 * refreshes that adapter in place.
 */
package com.ixrotro.reader.presenter;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.R;
import com.ixrotro.reader.adapter.SafflowerItemAdapter;
import com.ixrotro.reader.apiserver.UserApiServerImpl;
import com.ixrotro.reader.base.BasePresenter;
import com.ixrotro.reader.bean.HttpResultBean;
import com.ixrotro.reader.bean.SignInfoBean;
import com.ixrotro.reader.bean.TaskBean;
import com.ixrotro.reader.contract.SafflowerContract;
import com.ixrotro.reader.model.SafflowerModel;
import com.ixrotro.reader.util.GlideUtils;
import com.ixrotro.reader.util.SizeUtils;
import com.google.gson.reflect.TypeToken;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SafflowerPresenter extends BasePresenter<SafflowerContract.View> implements  SafflowerContract.Presenter{
    /**
     * Sign-in days from the last getSignInfo; null until then, and initSignLayout then leaves its
     * container empty.
     */
    List<SignInfoBean.SignInfoItemBean> mSignList;
    SafflowerItemAdapter mSafflowerItemAdapter;

    /**
     * Message 1 fills mDesList from mDataList; early exits return true to mark the message
     * handled, and the build path returns false.
     */
    Handler safflowerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // Build the task description lines once
                    if(mDesList.size()>0){
                        return true;
                    }
                    if(mDataList==null){
                        return true;
                    }
                    // Each line holds the task title, its reward taken from getAward(), and its
                    // daily limit taken from getJoinAmount().
                    for(int i = 0;i<mDataList.size();i++){
                        mDesList.add(mDataList.get(i).getTask().getTitle()+"，奖励"+mDataList.get(i).getTask().getAward()+"朵小红花，每日上限"+mDataList.get(i).getTask().getJoinAmount()+"次。");
                    }
                    break;
            }
            return false;
        }
    });
    @Override
    public void initSignLayout(LinearLayout mLlContent) {
        // Old items are cleared first so repeated calls do not stack rows.
        mLlContent.removeAllViews();
        if(mSignList!=null&&mSignList.size()>0){
            for (int i = 0;i<mSignList.size();i++){
                View mItemView = LayoutInflater.from(mView.getActivity()).inflate(R.layout.activity_saffloer_sign_layout_item,null);
                ImageView mIvStatus = mItemView.findViewById(R.id.activity_saffloer_sign_layout_item_status);
                TextView mTvDate = mItemView.findViewById(R.id.activity_saffloer_sign_layout_item_date);

                ImageView mIvSign = mItemView.findViewById(R.id.activity_saffloer_sign_layout_item_issign);
                TextView mTvCount = mItemView.findViewById(R.id.activity_saffloer_sign_layout_item_count);

                mTvDate.setText(mSignList.get(i).getDate());
                // Only days not signed change the default look: the sign mark is hidden and the
                // status image is swapped, while signed days keep the layout's own images.
                if(!mSignList.get(i).isSign()) {
                    mIvSign.setVisibility(View.INVISIBLE);
                    GlideUtils.loadImage(mView.getActivity(),R.drawable.activity_saffloer_sign_layout_item_false,mIvStatus);
                }
                // The count is shown with a plus sign, e.g. 5 becomes "+5".
                mTvCount.setText("+"+mSignList.get(i).getCount());

                // Weight 1 on every item spreads them evenly across the container's width.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                layoutParams.gravity = Gravity.CENTER;
                mItemView.setLayoutParams(layoutParams);
                mLlContent.addView(mItemView);
            }
        }
    }

    /**
     * Description lines built by safflowerHandler; empty until tasks have loaded.
     */
    List<String> mDesList = new ArrayList<>();

    @Override
    public void initWindowItem(LinearLayout mLlContent) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(mView.getActivity());
        // With no lines yet, the container keeps its current children instead of being cleared.
        if (mDesList.size() > 0) {
            mLlContent.removeAllViews();
            for (int i = 0; i < mDesList.size(); i++) {
                LinearLayout mLlItem = (LinearLayout) mLayoutInflater.inflate(R.layout.activity_saffloer_window_item, null);
                TextView mTvText = mLlItem.findViewById(R.id.activity_saffloer_window_item_text);
                mTvText.setText(mDesList.get(i));
                mLlContent.addView(mLlItem);
            }
        }
    }

    @Override
    public void initRecyclearView(RecyclerView mRvTask) {
        // Needs tasks already loaded, otherwise no adapter is created, so it belongs after
        // getTaskSuccess.
        if (mDataList != null && mDataList.size() > 0) {
            mSafflowerItemAdapter = new SafflowerItemAdapter(mView.getActivity(), mDataList);
            // Adds 10dp on both the left and the right of every item, so neighbouring items end up
            // 20dp apart.
            mRvTask.addItemDecoration(new SpacesItemDecoration(SizeUtils.dp2px(mView.getActivity(), 10.0f)));
            mRvTask.setLayoutManager(new LinearLayoutManager(mView.getActivity(), LinearLayoutManager.HORIZONTAL,false));
            mRvTask.setAdapter(mSafflowerItemAdapter);
        }
    }

    SafflowerModel mModel;
    /**
     * Task list that is replaced outright on the first load and refilled in place afterwards, so
     * the adapter keeps seeing the same list object.
     */
    List<TaskBean> mDataList = new ArrayList<>();
    UserApiServerImpl userApi ;
    public SafflowerPresenter() {
        mModel = new SafflowerModel();
        userApi = new UserApiServerImpl();
    }

    @Override
    public void getTaskData() {
        mModel.getTask(mView.getActivity(), new HttpInfo.Builder(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                HttpResultBean<List<TaskBean>> result = info.getRetDetail(new TypeToken<HttpResultBean<List<TaskBean>>>() {}.getType());
                // When tasks are already loaded, the list's content is replaced by the new results
                // and the existing adapter is notified on the UI thread. This assumes
                // initRecyclearView has created the adapter. A first load replaces the list and
                // lets the view build the adapter.
                if(mDataList!=null&&mDataList.size()>0) {
                    mDataList.clear();
                    mDataList.addAll(result.getData());
                    mView.getRootView().post(new Runnable() {
                        @Override
                        public void run() {
                            mSafflowerItemAdapter.notifyDataSetChanged();
                        }
                    });
                }else{
                    // On the first load the server's list becomes mDataList and the view is told
                    // to build the task list.
                    mDataList = result.getData();
                    mView.getTaskSuccess();
                }
                // Signals the handler after either branch, but the handler only builds
                // descriptions the first time.
                safflowerHandler.sendEmptyMessage(1);
            }
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                Logger.e("获取任务失败："+info.getRetDetail());
            }
        });
    }

    @Override
    public void getSignInfo() {
        mModel.getSignInfo(mView.getActivity(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                HttpResultBean<SignInfoBean> result = info.getRetDetail(new TypeToken<HttpResultBean<SignInfoBean>>() {}.getType());
                // Keeps the days for initSignLayout and passes the continuous-day count to the
                // view.
                mSignList = result.getData().getSignInfo();
                mView.getSignInfoSuccess(result.getData().getContinuousDay());
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {

            }
        });
    }

    @Override
    public void loginSign() {
        userApi.loginSign(mView.getActivity(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                // A successful sign-in reloads the sign-in info so the row shows the new day.
                getSignInfo();
            }
            @Override
            public void onFailure(HttpInfo info) throws IOException {
            }
        });
    }

    @Override
    public void getDayFlower() {
        mModel.getDayFlower(mView.getActivity(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                HttpResultBean<String> result = info.getRetDetail(new TypeToken<HttpResultBean<String>>() {}.getType());
                // The server's string is passed to the view unchanged.
                mView.getDayFlowerSuccess(result.getData());
            }
            @Override
            public void onFailure(HttpInfo info) throws IOException {
            }
        });
    }

    @Override
    public void activityDestory() {
        // Sends this action as a broadcast when the screen is destroyed.
        Intent intent = new Intent("com.ixrotro.reader.back.home.ref.user.info");
        mView.getActivity().sendBroadcast(intent);
    }
    /**
     * Adds equal horizontal space on both sides of each item and leaves the top and bottom offsets
     * at 0.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;
        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {

            outRect.left = space;
            outRect.right = space;
        }

    }
}
