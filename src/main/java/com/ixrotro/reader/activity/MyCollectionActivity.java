/*
 * Favorites screen. initView attaches a MyCollectionPresenter, wires the back button and requests
 * the favorites. getFavoritesSuccess then hands the RecyclerView to the presenter to fill, and
 * getNoCollectionImg exposes the empty-state image. onStart, onResume and onDestroy are each
 * forwarded to the presenter.
 */
package com.ixrotro.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.R;
import com.ixrotro.reader.annotation.BindView;
import com.ixrotro.reader.base.BaseMvpActivity;
import com.ixrotro.reader.contract.MyCollectionContract;
import com.ixrotro.reader.presenter.MyCollectionPresenter;

//我的收藏
public class MyCollectionActivity extends BaseMvpActivity<MyCollectionPresenter> implements MyCollectionContract.View {

    @BindView(id = R.id.activity_mycollection_back)
    ImageView mBack;
    @BindView(id = R.id.mycollection_recyclearview)
    RecyclerView mRecyclerView;
    Activity mActivity;
    @BindView(id = R.id.mycollection_nocollection)
    ImageView mNoCollection;

    @Override
    public int getLayoutId() {
        return R.layout.activity_mycollection;
    }

    @Override
    public void initView() {
        mActivity = this;

        mPresenter = new MyCollectionPresenter();
        mPresenter.attachView(this);
        addUiClickListener(mBack,v->mActivity.finish());
        // Only starts the request; the list is built when getFavoritesSuccess is called back.
        mPresenter.getFavoritesData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The presenter is told after the base onStart has run.
        mPresenter.activityOnStart();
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
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onError(String message) {

    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public ViewGroup getRootView() {
        return (ViewGroup) findViewById(android.R.id.content);
    }

    @Override
    public ImageView getNoCollectionImg() {
        return mNoCollection;
    }

    @Override
    public void getFavoritesSuccess() {
        mPresenter.initRecyclerView(mRecyclerView);
    }

    @Override
    protected void onResume() {
        // Unlike onStart, the presenter runs before super.onResume.
        mPresenter.activityOnResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The presenter's cleanup runs before the base class's onDestroy.
        mPresenter.activityDestory();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
