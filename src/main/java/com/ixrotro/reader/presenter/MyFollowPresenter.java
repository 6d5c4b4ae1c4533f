/*
 * Loads the followed users page by page and shows them in a three-row grid that scrolls sideways,
 * or shows the empty placeholder. The first page stores the list and total and notifies the view,
 * and later pages are appended and refreshed on the UI thread. Scroll changes request the next
 * page near the end through addMoreData. Tapping a user opens that user's record screen and
 * remembers the tapped position. removeItemByPosition takes an item out and lowers the total.
 */
package com.ixrotro.reader.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.activity.OthersRecordActivity;
import com.ixrotro.reader.adapter.MyFollowItemAdapter;
import com.ixrotro.reader.base.BaseActivity;
import com.ixrotro.reader.base.BasePresenter;
import com.ixrotro.reader.bean.HttpResultBean;
import com.ixrotro.reader.bean.HttpResultDataListBean;
import com.ixrotro.reader.bean.MyFollowBean;
import com.ixrotro.reader.contract.MyFollowContract;
import com.ixrotro.reader.listener.RecyclerItemClickListener;
import com.ixrotro.reader.model.MyFollowModel;
import com.ixrotro.reader.util.SizeUtils;
import com.google.gson.reflect.TypeToken;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.List;

public class MyFollowPresenter extends BasePresenter<MyFollowContract.View> implements MyFollowContract.Presenter {

    MyFollowItemAdapter myFollowItemAdapter;
    List<MyFollowBean> mDataList;
    MyFollowModel mModel;
    /**
     * One-based number of the next page to request; it goes up only after a successful reply.
     */
    int mPageIndex = 1;
    /**
     * Set from the first page's reply and decremented by removeItemByPosition.
     */
    int mTotalSize = 0;
    boolean loadOver = false;
    /**
     * True while a page request is on its way, so scroll changes before its reply ask for no
     * page again.
     */
    boolean isLoading = false;
    /**
     * Adapter position of the last tapped user, read back through getToNextPosition after the
     * opened screen returns.
     */
    int toNextPosition = 0;


    public MyFollowPresenter() {
        mModel = new MyFollowModel();
    }

    @Override
    public void initRecyclerView(RecyclerView rv) {
        if (mDataList != null && mDataList.size() > 0) {

            mView.getNoFollow().setVisibility(View.GONE);
            rv.setVisibility(View.VISIBLE);

            myFollowItemAdapter = new MyFollowItemAdapter(mView.getActivity(), mDataList);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mView.getActivity(), 3);
            gridLayoutManager.setOrientation(RecyclerView.HORIZONTAL);

            // Header and bottom views take all three spans, so each fills a whole column alone;
            // every other item takes one span.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (myFollowItemAdapter.isHeaderView(position) || myFollowItemAdapter.isBottomView(position)) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return 1;
                }
            });

            // Applies 27 dp of row and column spacing, converted to pixels.
            rv.addItemDecoration(new MyFollowItemDecoration(SizeUtils.dp2px(mView.getActivity(), 27), SizeUtils.dp2px(mView.getActivity(), 27)));

            rv.setLayoutManager(gridLayoutManager);
            rv.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {

                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {

                }
            });
            myFollowItemAdapter.setOnItemClickListener(new RecyclerItemClickListener() {
                @Override
                public void onClickListener(int position, View view, Object itemData) {
                    toNextPosition = position;
                    Bundle bundle = new Bundle();
                    bundle.putString("intoPage", "MyFollowActivity");
                    // Reads the uid of the tapped entry at the same index in mDataList.
                    bundle.putString("other_uid", mDataList.get(position).getUserInfo().getUser().getUid());
                    ((BaseActivity) mView.getActivity()).toNextActivityForResult(OthersRecordActivity.class, bundle, MyFollowModel.OTHERPAGE_BACK);
                }
            });
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Checks for more data on every scroll state change.
                    addMoreData(rv);
                }
            });

            rv.setAdapter(myFollowItemAdapter);
        } else {
            mView.getNoFollow().setVisibility(View.VISIBLE);
            rv.setVisibility(View.GONE);
        }
    }


    @Override
    public void getFollowAll() {

        Logger.e("getFollowAll");
        // Stops once the held list reaches the total reported by the first page; before the first
        // reply the list is null and this check is skipped.
        if (mDataList != null && mDataList.size() >= mTotalSize) {
            loadOver = true;
            return;
        }
        // The in-flight flag blocks a second request for the same page while one is on its way.
        if (isLoading) {
            return;
        }
        isLoading = true;
        mModel.getFollowAll(mView.getActivity(), mPageIndex, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                isLoading = false;

                // Parses the reply into a page list and a total size given as a string.
                HttpResultBean<HttpResultDataListBean<MyFollowBean>> resultBean = info.getRetDetail(new TypeToken<HttpResultBean<HttpResultDataListBean<MyFollowBean>>>() {
                }.getType());

                // A non-empty list marks a later page, which is appended; otherwise this is the
                // first page, which sets the list and the total.
                if (mDataList != null && mDataList.size() > 0) {
                    mDataList.addAll(resultBean.getData().getList());
                    // The refresh is posted through the root view so it runs on the UI thread.
                    mView.getRootView().post(new Runnable() {
                        @Override
                        public void run() {
                            myFollowItemAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    mDataList = resultBean.getData().getList();
                    mTotalSize = Integer.valueOf(resultBean.getData().getTotalSize());
                    // The view is notified only for the first page; later pages refresh the
                    // existing adapter instead.
                    mView.getFollowSuccess();
                }
                // Only a successful page advances the index; a failed later page is retried on the
                // next scroll.
                mPageIndex++;

            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                isLoading = false;
                // A first page that fails leaves no list, so the empty placeholder shows.
                if (mDataList == null) {
                    mView.getNoFollow().setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public int getToNextPosition() {
        return toNextPosition;
    }

    @Override
    public void removeItemByPosition(int position) {
        // The position is passed straight to the adapter's removal.
        myFollowItemAdapter.removeData(position);
        // The total is decremented with each removal, so the "loaded all" check keeps matching the
        // shrunken list; once it reaches zero the empty placeholder is shown.
        if (mTotalSize > 0) {
            mTotalSize--;
        }
        if (mTotalSize == 0) {
            mView.getNoFollow().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void activityForResult(Intent data, int type) {

    }

    private void addMoreData(RecyclerView rv) {
        //判断是否到最后一个item
        if (rv.getChildLayoutPosition(rv.getChildAt(rv.getChildCount() - 1)) >= (rv.getAdapter().getItemCount() - 2)) {
            // Once everything is loaded, further scrolls make no request; otherwise getFollowAll
            // still applies its own in-flight check.
            if (loadOver) return;
            getFollowAll();
        }
    }

}
