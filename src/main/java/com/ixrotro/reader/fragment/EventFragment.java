/*
 * Shows a horizontal list of events and scrolls it to a requested starting item. initView creates
 * and attaches the presenter. initViewListener asks the presenter to load all events, and the
 * presenter hands back a ready adapter through getAllEventSuccess. That callback installs the
 * adapter, layout manager and spacing, then picks a start position from the shared ThroughUtil
 * bean or from Consts and clears whichever source it used.
 */
package com.ixrotro.reader.fragment;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.R;
import com.ixrotro.reader.adapter.FragmentEventAdapter;
import com.ixrotro.reader.base.BaseMvpFragment;
import com.ixrotro.reader.bean.ThroughType;
import com.ixrotro.reader.contract.EventFragmentContract;
import com.ixrotro.reader.presenter.EventFragmentPresenter;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.HorizontalItemDecoration;
import com.ixrotro.reader.util.ThroughUtil;
import com.orhanobut.logger.Logger;

public class EventFragment extends BaseMvpFragment<EventFragmentPresenter> implements EventFragmentContract.View {

    RecyclerView mRecyclerView;
    View mRootView;

    @Override
    protected void initView(View view) {
        mRootView = view;
        // The presenter is attached here so the getAllEvent request made in initViewListener has
        // this view to report back to.
        mPresenter = new EventFragmentPresenter();
        mPresenter.attachView(this);

        mRecyclerView = view.findViewById(R.id.fragment_main_event_recyclerview);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching after super.onDestroy keeps the presenter from calling back into a destroyed
        // fragment.
        mPresenter.detachView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_event;
    }

    @Override
    protected void initViewListener() {
        mPresenter.getAllEvent();
    }

    @Override
    public ViewGroup getRootView() {
        return (ViewGroup) mRootView;
    }

    @Override
    public void getAllEventSuccess(FragmentEventAdapter adapter) {
        Logger.e("走了getAllEventSuccess");
        mRecyclerView.setAdapter(adapter);
        LinearLayoutManager llLayoutManager = new LinearLayoutManager(getActivity());
        llLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerView.addItemDecoration(new HorizontalItemDecoration(getActivity(), 20));
        mRecyclerView.setLayoutManager(llLayoutManager);//这里用线性显示 类似于listview

        //开始定位到 指定的TYPE 位置
        if (ThroughUtil.mThroughTypeBean != null &&
                ThroughUtil.mThroughTypeBean.getmThroughType().equals(ThroughType.TYPED.getTypeCode())) {
            // The position arrives as a string, so a non-numeric value throws
            // NumberFormatException here. For example, position 5 with only 3 items skips the
            // scroll and leaves the bean set.
            int position = Integer.valueOf(ThroughUtil.mThroughTypeBean.getEventPosition());
            Logger.e("设置了getEventPosition:" + position);
            if (position < adapter.getItemCount()) {
                mPresenter.scrollItemToTop(llLayoutManager, Integer.valueOf(ThroughUtil.mThroughTypeBean.getEventPosition()));

                // Once the bean is cleared, the next load falls through to the Consts position
                // branch.
                ThroughUtil.mThroughTypeBean = null;//运行完立刻清除传送信号
            }
        } else {
            Logger.e("走了else:" + Consts.getEventPosition());
            // After one use, the Consts position is reset to 0 so later loads start from the first
            // item.
            mPresenter.scrollItemToTop(llLayoutManager, Consts.getEventPosition());

            Consts.setEventPosition(0);
        }
    }

    @Override
    public void onGetWifiConnect() {

    }

    @Override
    public void onGetMobileConnect() {

    }

    @Override
    public void onGetDisconnect() {

    }

    @Override
    public void onError(String s) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }
}
