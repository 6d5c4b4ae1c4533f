/*
 * Message list screen. initView attaches a MessagePresenter, wires back and read-all, and requests
 * all messages. When the presenter reports success through getMessageSuccess, the RecyclerView is
 * handed to it to fill, and getNoMessage exposes the empty-state image to it. onDestroy detaches
 * and drops the presenter, then clears the content view.
 */
package com.ixrotro.reader.activity;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.R;
import com.ixrotro.reader.annotation.BindView;
import com.ixrotro.reader.base.BaseMvpActivity;
import com.ixrotro.reader.contract.MessageContract;
import com.ixrotro.reader.presenter.MessagePresenter;

public class MessageActivity extends BaseMvpActivity<MessagePresenter> implements MessageContract.View {
    Activity mActivity;

    @BindView(id = R.id.activity_message_back)
    ImageView mBack;
    @BindView(id = R.id.activity_message_readall)
    FrameLayout mReadAll;
    @BindView(id = R.id.message_recyclerview)
    RecyclerView mRecyclerView;
    @BindView(id = R.id.message_nomessage)
    ImageView mNoMessage;

    @Override
    public int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    public void initView() {
        mActivity = this;
        mPresenter = new MessagePresenter();
        mPresenter.attachView(this);
        addUiClickListener(mBack,v->mActivity.finish());
        addUiClickListener(mReadAll,v->mPresenter.doReadAllMessage());
        // Loading starts here, but the list is set up only later, when getMessageSuccess is called
        // back.
        mPresenter.getAllMessage();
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
    protected void onDestroy() {
        super.onDestroy();
        // Detaching happens while mPresenter is still set; only afterwards is the field nulled and
        // every child of android.R.id.content removed.
        mPresenter.detachView();
        mPresenter = null;
        getRootView().removeAllViews();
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
    public void onGetWifiConnect() {

    }

    @Override
    public void onGetMobileConnect() {

    }

    @Override
    public void onGetDisconnect() {

    }

    @Override
    public ImageView getNoMessage() {
        return mNoMessage;
    }

    @Override
    public void getMessageSuccess() {
        mPresenter.initRecyclerView(mRecyclerView);
    }
}
