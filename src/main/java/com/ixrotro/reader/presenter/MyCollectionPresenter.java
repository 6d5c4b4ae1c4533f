/*
 * Loads the user's favorites page by page from the model and shows them in a two-row grid that
 * scrolls sideways, or shows the empty placeholder when the list is empty. The first page's reply
 * stores the list and the total count and tells the view. Later pages are appended to the same
 * list and the adapter is refreshed. Scroll changes call addMoreData, which asks for the next page
 * near the end of the list. A receiver registered in activityOnStart queues item removals by
 * position, and activityOnResume applies them to the adapter.
 */
package com.ixrotro.reader.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.activity.SmallFullVideoActivity;
import com.ixrotro.reader.adapter.MyCollectionItemAdapter;
import com.ixrotro.reader.base.BaseActivity;
import com.ixrotro.reader.base.BasePresenter;
import com.ixrotro.reader.bean.HttpResultBean;
import com.ixrotro.reader.bean.HttpResultDataListBean;
import com.ixrotro.reader.bean.UserRecordBean;
import com.ixrotro.reader.contract.MyCollectionContract;
import com.ixrotro.reader.listener.RecyclerItemClickListener;
import com.ixrotro.reader.model.MyCollectionModel;
import com.ixrotro.reader.util.MMKVUtil;
import com.ixrotro.reader.util.SizeUtils;
import com.google.gson.reflect.TypeToken;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCollectionPresenter extends BasePresenter<MyCollectionContract.View> implements MyCollectionContract.Presenter {

    /**
     * Rebuilt on each initRecyclerView call over mDataList, and set to null by clearData.
     */
    MyCollectionItemAdapter myCollectionItemAdapter;
    /**
     * Null until the first page arrives; later pages are appended to this same list before the
     * adapter is refreshed.
     */
    List<UserRecordBean> mDataList;
    /**
     * Set only from the first page's reply; while it is 0 the list is still null, so
     * getFavoritesData skips its "loaded all" check.
     */
    int mTotalSize = 0;
    /**
     * One-based number of the next page to request; it goes up only after a successful reply.
     */
    int mPageIndex = 1;
    boolean loadOver = false;//是否加载完毕
    /**
     * True while a page request is on its way, so scroll changes before its reply ask for no
     * page again.
     */
    boolean isLoading = false;
    /**
     * Keeps repeated initRecyclerView calls from stacking more spacing decorations on the same
     * RecyclerView.
     */
    boolean rvAdditemDecoration = false;//是否添加了ItemDecoration


    MyCollectionModel mModel;


    public MyCollectionPresenter() {
        mModel = new MyCollectionModel();
    }

    @Override
    public void initRecyclerView(RecyclerView rv) {
        if (mDataList != null && mDataList.size() > 0) {
            mView.getNoCollectionImg().setVisibility(View.GONE);
            rv.setVisibility(View.VISIBLE);
            myCollectionItemAdapter = new MyCollectionItemAdapter(mView.getActivity(), mDataList);
            // Two spans with a horizontal orientation give two rows that scroll sideways.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mView.getActivity(), 2);
            gridLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            if (!rvAdditemDecoration) {
                // Applies 27 dp of row and column spacing, converted to pixels for this screen.
                rv.addItemDecoration(new MyCollectionItemDecoration(SizeUtils.dp2px(mView.getActivity(), 27), SizeUtils.dp2px(mView.getActivity(), 27)));
                rvAdditemDecoration = true;
            }
            rv.setLayoutManager(gridLayoutManager);
            // Listeners of an earlier run on the same RecyclerView are dropped, so one scroll
            // checks for more data once.
            rv.clearOnChildAttachStateChangeListeners();
            rv.clearOnScrollListeners();
            rv.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {

                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {

                }
            });
            myCollectionItemAdapter.setOnItemClickListener(new RecyclerItemClickListener() {
                @Override
                public void onClickListener(int position, View view, Object itemData) {

                    Bundle bundle = new Bundle();
                    bundle.putString("index", position + "");
                    bundle.putString("dataJson", "getmmkv");
                    bundle.putString("intoPage", "MyCollection");

                    // The whole loaded list, not only the tapped item, is stored as JSON under
                    // "video_data" before the screen starts; the bundle carries only the index
                    // into it.
                    MMKVUtil.getInstance().encode("video_data", ((BaseActivity) mView.getActivity()).getGson().toJson(mDataList));

                    ((BaseActivity) mView.getActivity()).toNextActivityForResult(SmallFullVideoActivity.class, bundle, MyCollectionModel.ACTIVITY_BACK_RESULT);
                }
            });
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Runs on every scroll state change, such as dragging, settling and idle, so
                    // the end-of-list check happens several times per fling.
                    addMoreData(rv);
                }
            });

            rv.setAdapter(myCollectionItemAdapter);
        } else {
            mView.getNoCollectionImg().setVisibility(View.VISIBLE);
            rv.setVisibility(View.GONE);
        }
    }


    @Override
    public void getFavoritesData() {

        // Stops once every item is loaded; e.g. with a total of 25 and 25 items held, loadOver is
        // set and no request is made.
        if (mDataList != null && mDataList.size() >= mTotalSize) {
            loadOver = true;
            return;
        }

        if (isLoading) {
            return;
        }
        isLoading = true;
        mModel.getFavorites(mView.getActivity(), mPageIndex, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                isLoading = false;
                // Parses the reply into a result whose data holds one page's list and the total
                // size as a string.
                HttpResultBean<HttpResultDataListBean<UserRecordBean>> resultBean = info.getRetDetail(new TypeToken<HttpResultBean<HttpResultDataListBean<UserRecordBean>>>() {
                }.getType());

                // A non-empty list means this is a later page; a null or empty list means this is
                // the first page.
                if (mDataList != null && mDataList.size() > 0) {
                    mDataList.addAll(resultBean.getData().getList());
                    // Posting through the root view runs the adapter refresh on the UI thread.
                    mView.getRootView().post(new Runnable() {
                        @Override
                        public void run() {
                            myCollectionItemAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    mDataList = resultBean.getData().getList();
                    // The total is read only from the first page; later replies leave it
                    // unchanged.
                    mTotalSize = Integer.valueOf(resultBean.getData().getTotalSize());
                    mView.getFavoritesSuccess();
                }
                // A failed page leaves the index as it is, so the next scroll asks for the same
                // page again.
                mPageIndex++;
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                Logger.e("获取收藏列表失败：" + info.getRetDetail());
                // Clearing the flag lets the next scroll retry the page that failed.
                isLoading = false;
            }
        });
    }

    @Override
    public void activityDestory() {
        // Pairs with the registration in activityOnStart on the same receiver object.
        mView.getActivity().unregisterReceiver(collectionReceiver);
    }

    @Override
    public void activityOnStart() {
        //注册广播
        Logger.e("注册广播");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixrotro.reader.back.home.remove.video.item");
        intentFilter.addAction("com.ixrotro.reader.back.home.add.video.item");

        // Not exported, so only broadcasts from within this app reach the receiver.
        ContextCompat.registerReceiver(mView.getActivity(), collectionReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void clearData() {
        // Resets paging so the next getFavoritesData starts again from page 1 with no list;
        // rvAdditemDecoration is kept, so the decoration is not added twice.
        mDataList = null;
        myCollectionItemAdapter = null;
        mTotalSize = 0;
        mPageIndex = 1;
        loadOver = false;
    }

    @Override
    public void activityOnResume() {
        if (mRemovMap != null && mRemovMap.size() > 0) {
            // The queued positions are those of the list as it was sent to the video screen, so
            // they are removed from the highest down: each removal then leaves the positions still
            // to come in place.
            List<Integer> positions = new ArrayList<>(mRemovMap.values());
            Collections.sort(positions, Collections.reverseOrder());
            // For example, with queued positions 2 and 5, position 5 is removed first, so item 2
            // is still at index 2 when its turn comes.
            for (Integer position : positions) {
                if (myCollectionItemAdapter != null) {
                    myCollectionItemAdapter.removeByPosition(position);
                }
            }
            // The queue is emptied once it has been applied, so the same positions are not removed
            // again on a later resume.
            mRemovMap = new HashMap<>();
        }
    }

    BroadcastReceiver collectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            if (intent.getAction().equals("com.ixrotro.reader.back.home.remove.video.item")) {
                //删除指定item
                int pos = Integer.valueOf(intent.getStringExtra("position"));
                Logger.e("删除第几个：" + pos);
                // Keyed as "del" plus the position, so two removals of the same position collapse
                // into one entry.
                mRemovMap.put("del" + pos, pos);

            } else if (intent.getAction().equals("com.ixrotro.reader.back.home.add.video.item")) {
                //添加到目前位置

                int pos = Integer.valueOf(intent.getStringExtra("position"));
                // An add for a position cancels its pending removal; for example, remove 3 then
                // add 3 leaves nothing queued for 3.
                if (mRemovMap.get("del" + pos) != null) {
                    mRemovMap.remove("del" + pos);
                }

            }


        }
    };


    /**
     * Removals waiting for activityOnResume: key "del"+position, value the position itself.
     */
    Map<String, Integer> mRemovMap = new HashMap<>();


    /**
     * Fetches when the last attached child is within two of the end; e.g. with 20 items and the
     * last child at layout position 18, 18 >= 18 triggers a request unless loadOver is set.
     */
    public void addMoreData(RecyclerView rv) {
        //判断是否到最后一个item
        if (rv.getChildLayoutPosition(rv.getChildAt(rv.getChildCount() - 1)) >= (rv.getAdapter().getItemCount() - 2)) {
            if (loadOver) return;
            getFavoritesData();
        }
    }

}
