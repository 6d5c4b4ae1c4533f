/*
 * Static screen that shows a customer-service QR code image loaded from a fixed remote address.
 * Its back button finishes the activity. The attached presenter plays no further part in the shown
 * code.
 */
package com.ixrotro.reader.activity;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixrotro.reader.R;
import com.ixrotro.reader.annotation.BindView;
import com.ixrotro.reader.base.BaseMvpActivity;
import com.ixrotro.reader.contract.CustomerServiceContract;
import com.ixrotro.reader.presenter.CustomerServicePresenter;
import com.ixrotro.reader.util.GlideUtils;

public class CustomerServiceActivity extends BaseMvpActivity<CustomerServicePresenter> implements CustomerServiceContract.View {

    Activity mActivity;

    @BindView(id = R.id.activity_customerservice_back)
    ImageView mBack;
    @BindView(id = R.id.activity_customerservice_qrcode)
    ImageView mQRCodeImage;

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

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
    public void onError(String e) {

    }

    @Override
    public void initView() {
        mActivity = this;
        mPresenter = new CustomerServicePresenter();
        mPresenter.attachView(this);

        // Back only finishes this activity and sends no result.
        addUiClickListener(mBack, (o)->{
            mActivity.finish();
        });

        // Loads the QR image over the network into mQRCodeImage through GlideUtils, using the
        // activity as the load context.
        GlideUtils.loadImageSizeKipMemoryCache(mActivity, "http://reader-apk.example/reader-apk/res/customer.png", mQRCodeImage);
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
    public int getLayoutId() {
        return R.layout.activity_customerservice;
    }
}
