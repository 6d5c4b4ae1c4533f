/*
 * Shows a user agreement on first launch and stores acceptance as the MMKV boolean "agreement".
 * Once accepted, on that tap or on any later launch, it asks SplashPresenter to fetch user info
 * from the launch intent. Declining ends the process.
 */
package com.ixrotro.reader.activity;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrotro.reader.R;
import com.ixrotro.reader.annotation.BindView;
import com.ixrotro.reader.application.EApplication;
import com.ixrotro.reader.base.BaseMvpActivity;
import com.ixrotro.reader.contract.SplashContract;
import com.ixrotro.reader.presenter.SplashPresenter;
import com.ixrotro.reader.util.MMKVUtil;

public class SplashActivity extends BaseMvpActivity<SplashPresenter> implements SplashContract.View {

    Activity mActivity;
    @BindView(id = R.id.activity_splash_agreement_layout)
    ConstraintLayout mAgreementLayout;
    @BindView(id = R.id.activity_splash_agreement_ok)
    FrameLayout mAgreementOk;
    @BindView(id = R.id.activity_splash_agreement_cancel)
    FrameLayout mAgreementCancel;
    @BindView(id = R.id.activity_splash_server_text)
    TextView mServText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initView() {
        mActivity = this;
        mPresenter = new SplashPresenter();
        mPresenter.attachView(this);
        //初始话用户协议
        mPresenter.initServiceText(mServText);
        // MMKV's decodeBoolean returns false for a missing key, so a fresh install always shows
        // the agreement.
        if (MMKVUtil.getInstance().decodeBoolean("agreement")){ //用户已经同意
            mPresenter.getUserInfo(getIntent());
        } else { //用户第一次安装应用, 初始化协议 同意则进入应用
            mAgreementLayout.setVisibility(View.VISIBLE);
            addUiClickListener(mAgreementOk,view -> {
                // Acceptance is saved before the user-info request, so the dialog is skipped on
                // later launches even if that request fails.
                MMKVUtil.getInstance().encode("agreement", true);
                mPresenter.getUserInfo(getIntent());
            });
            addUiClickListener(mAgreementCancel,view -> {
                // killAppProcess is followed by System.exit(1), so the process ends even if the
                // first call returns.
                EApplication.killAppProcess(getActivity());
                System.exit(1);
            });
        }
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is detached after super.onDestroy(), so it stays attached during the base
        // class teardown.
        mPresenter.detachView();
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

}
