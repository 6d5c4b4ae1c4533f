/*
 * Runs a product payment screen. If the "isBDVip" intent extra is true, payment goes to
 * BotRegisterListener.payBaiDuVip and nothing else is set up. Otherwise the back and my-order
 * buttons are wired and TmailPayPresenter loads products. The presenter answers through
 * getProductSuccess, which fills mItemFrame. It uses addUiClick to attach handlers to the item
 * views it creates. It can also call MiSoundPayUrlSuccess to overlay a QR code for a payment URL.
 * Activity results go to the presenter as well.
 */
package com.ixrotro.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixrotro.reader.R;
import com.ixrotro.reader.annotation.BindView;
import com.ixrotro.reader.base.BaseMvpActivity;
import com.ixrotro.reader.botsdk.BotRegisterListener;
import com.ixrotro.reader.contract.TmailPayContract;
import com.ixrotro.reader.popwindow.PopWindowUtil;
import com.ixrotro.reader.presenter.TmailPayPresenter;
import com.ixrotro.reader.util.QRCodeUtil;
import com.ixrotro.reader.util.SizeUtils;

import io.reactivex.rxjava3.functions.Consumer;

public class TmailPayActivity extends BaseMvpActivity<TmailPayPresenter> implements
        TmailPayContract.View {

    Activity mActivity;
    @BindView(id = R.id.activity_pay_back)
    ImageView mImgBack;
    @BindView(id = R.id.activity_pay_tmail_tomyorder)
    ImageView mToMyOrder;
    @BindView(id = R.id.activity_pay_tmail_item_layouts)
    LinearLayout mItemFrame;
    @BindView(id = R.id.activity_pay_qrcode_layout)
    FrameLayout mQRCodeLayout;
    @BindView(id = R.id.activity_pay_qrcode_layout_close)
    ImageView mQRCodeLayoutClose;
    @BindView(id = R.id.activity_pay_qrcode)
    ImageView mQRCodeImg;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay_tmail;
    }

    @Override
    public void initView() {
        mActivity = this;
        mPresenter = new TmailPayPresenter();
        mPresenter.attachView(this);
        Intent intent = getIntent();
        // The extra defaults to false, so a plain launch takes the product-list path.
        boolean isBaiduVip = intent.getBooleanExtra("isBDVip", false);
        if (isBaiduVip){
            // In this branch no click listeners are attached, so the back and order buttons do
            // nothing.
            BotRegisterListener.payBaiDuVip();
        }else {
            addUiClickListener(mImgBack, view ->
            {
                mActivity.finish();
            });
            addUiClickListener(mToMyOrder, view ->
            {
                PopWindowUtil.showMyOrderWindow(mActivity, getRootView());
            });
            mPresenter.getProductInfo();
        }
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public ViewGroup getRootView() {
        // The window's content root is passed to the order pop-up as its parent view.
        return (ViewGroup) findViewById(android.R.id.content);
    }

    @Override
    public void getProductSuccess() {
        // Items are built only after the presenter reports that product data has arrived.
        mPresenter.initPayItem(mItemFrame);
    }

    @Override
    public void addUiClick(View view, Consumer<Object> objectConsumer) {
        addUiClickListener(view, objectConsumer);
    }

    @Override
    public void isPaySuccess() {
        Toast.makeText(getActivity(),"支付成功",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void MiSoundPayUrlSuccess(String qrCodeUrl) {
        // View.post runs the block on the UI thread, so the presenter may report the URL from a
        // background callback.
        mQRCodeLayout.post(new Runnable() {
            @Override
            public void run() {
                mQRCodeLayout.setVisibility(View.VISIBLE);
                // The QR bitmap size is 300 dp converted to pixels, so it renders at the same
                // physical size on any screen density.
                mQRCodeImg.setImageBitmap(QRCodeUtil.createQRCode(qrCodeUrl, SizeUtils.dp2px(getActivity(),300)));
                // The close listener is added again on each URL callback; closing only hides the
                // overlay and keeps the bitmap.
                addUiClickListener(mQRCodeLayoutClose, view -> mQRCodeLayout.setVisibility(View.GONE));
            }
        });
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onError(String errLogText) {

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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter handles the payment result before the base class sees it.
        mPresenter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
