/*
 * Followed-items screen. initView attaches a MyFollowPresenter, wires the back button and requests
 * all followed entries. getFollowSuccess hands the RecyclerView to the presenter, and getNoFollow
 * exposes the empty-state image. When an opened page returns, onActivityResult lets the presenter
 * drop the entry it reports as removed.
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
import com.ixrotro.reader.contract.MyFollowContract;
import com.ixrotro.reader.model.MyFollowModel;
import com.ixrotro.reader.presenter.MyFollowPresenter;

//我的关注
public class MyFollowActivity extends BaseMvpActivity<MyFollowPresenter> implements MyFollowContract.View {

    @BindView(id = R.id.activity_myfollow_back)
    ImageView mBack;
    @BindView(id = R.id.myfollow_recyclearview)
    RecyclerView mRecyclerView;
    @BindView(id = R.id.myfollow_nofollow)
    ImageView mNoFollow;
    Activity mActivity;

    @Override
    public int getLayoutId() {
        return R.layout.activity_myfollow;
    }

    @Override
    public void initView() {
        mActivity = this;

        mPresenter = new MyFollowPresenter();
        mPresenter.attachView(this);
        addUiClickListener(mBack, v -> mActivity.finish());
        // Only starts the request; the list is built when getFollowSuccess is called back.
        mPresenter.getFollowAll();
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
    public void onGetWifiConnect() {
    }

    @Override
    public void onGetMobileConnect() {
    }

    @Override
    public void onGetDisconnect() {
    }

    @Override
    public ViewGroup getRootView() {
        return (ViewGroup) findViewById(android.R.id.content);
    }

    @Override
    public ImageView getNoFollow() {
        return mNoFollow;
    }

    @Override
    public void getFollowSuccess() {
        mPresenter.initRecyclerView(mRecyclerView);
    }

    /**
     * Adds nothing to the base onResume; the list is not reloaded on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code OTHERPAGE_BACK with "isRemove" true removes the entry that was opened, at the
        // position the presenter recorded. The data intent is read without a null check, so this
        // result code must always come with an intent.
        if (resultCode == MyFollowModel.OTHERPAGE_BACK && data.getBooleanExtra("isRemove",false)) {
            mPresenter.removeItemByPosition(mPresenter.getToNextPosition());
        }else{
            // Every other result, and an OTHERPAGE_BACK result without "isRemove" set to true,
            // goes to the base class unchanged.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
