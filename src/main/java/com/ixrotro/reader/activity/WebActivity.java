/*
 * Hosts a WebView that WebPresenter builds from the launching Intent, and shows a QR-code overlay
 * used to check a payment. The view methods let callers run page scripts at once (loadJsMethod) or
 * on the WebView's queue (loadJSMethodPost), and show a QR code together with its order id
 * (setQrCode). Closing the overlay asks the presenter whether that order was paid.
 * closeWebActivity calls the page's closeWebActivity() script, then releases the WebView and
 * presenter and finishes.
 */
package com.ixrotro.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixrotro.reader.R;
import com.ixrotro.reader.annotation.BindView;
import com.ixrotro.reader.base.BaseMvpActivity;
import com.ixrotro.reader.contract.WebContract;
import com.ixrotro.reader.presenter.WebPresenter;
import com.ixrotro.reader.util.GlideUtils;

public class WebActivity extends BaseMvpActivity<WebPresenter> implements WebContract.View {
    @BindView(id = R.id.web_frame)
    FrameLayout mWebFrame;
    @BindView(id = R.id.web_back)
    ImageView mBack;
    @BindView(id = R.id.activity_web_qrcode_layout)
    FrameLayout mQRLayout;
    @BindView(id = R.id.activity_web_qrcode_img)
    ImageView mQRImg;
    @BindView(id = R.id.activity_web_close_qrlayout)
    ImageView mCloseQrLayout;
    WebView mWebView;
    Activity mActivity;
    /**
     * Order id from the latest setQrCode; closing the overlay passes it to isPaySuccess.
     */
    String checkOrderId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void initView() {
        mActivity = this;
        mPresenter = new WebPresenter();
        mPresenter.attachView(this);
        // The WebView comes from the presenter, built from this Intent, which callers such as
        // UserInfoSettingActivity fill with a "loadUrl" extra. It is then added to the frame.
        mWebView = mPresenter.initWebView(getIntent());
        mWebFrame.addView(mWebView);
        addUiClickListener(mBack, o -> closeWebActivity());
        addUiClickListener(mCloseQrLayout, o -> {
            // The check runs only while the overlay is visible, so extra taps on a hidden overlay
            // do not repeat the payment query.
            if(mQRLayout.getVisibility() == View.VISIBLE) {
                mQRLayout.setVisibility(View.GONE);
                mPresenter.isPaySuccess(checkOrderId);
            }
        });
    }



    @Override
    public void showLoading() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onError(String errorMsg) {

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
    public void closeWebActivity() {
        if(mWebView != null) {
            // The page script runs before mWebView is cleared; after this, loadJSMethodPost drops
            // its calls.
            loadJsMethod("closeWebActivity()");
        }
        mWebView = null;
        mWebFrame.removeAllViews();
        mWebFrame = null;
        mPresenter.detachView();
        finish();
    }

    @Override
    public void loadJSMethodPost(String method) {
        if(mWebView == null) {
            return;
        }
        // The post defers the script to the WebView's message queue.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // The page may have been closed since the call was posted; then it is dropped.
                if (mWebView != null) {
                    mWebView.loadUrl("javascript:" + method);
                }
            }
        });
    }

    @Override
    public void loadJsMethod(String method) {
        // Runs the script right away; mWebView must still be non-null, so this is for use before
        // closeWebActivity.
        mWebView.loadUrl("javascript:" +method);
    }

    @Override
    public void setQrCode(String qrCode, String orderID) {
        mQRLayout.setVisibility(View.VISIBLE);
        GlideUtils.loadImageSizeKipMemoryCache(mActivity, qrCode, mQRImg);
        checkOrderId = orderID;
    }

    @Override
    public String getActivityId() {
        return mPresenter.getActivityId();
    }

    /***
     * 侦听网络变化
     */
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results go to the presenter before the base class sees them.
        mPresenter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
