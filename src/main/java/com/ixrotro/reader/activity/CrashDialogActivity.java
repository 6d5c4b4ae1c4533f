/*
 * Full-screen crash prompt offering two choices: restart the app through EApplication.reloadApp,
 * or kill the process and exit. The back and escape keys are swallowed, so the only way out is one
 * of the two buttons. The presenter is attached but otherwise unused by this screen.
 */
package com.ixrotro.reader.activity;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixrotro.reader.R;
import com.ixrotro.reader.annotation.BindView;
import com.ixrotro.reader.application.EApplication;
import com.ixrotro.reader.base.BaseMvpActivity;
import com.ixrotro.reader.contract.CrashDialogContract;
import com.ixrotro.reader.presenter.CrashDialogPresenter;
import com.orhanobut.logger.Logger;

public class CrashDialogActivity extends BaseMvpActivity<CrashDialogPresenter> implements CrashDialogContract.View {

    Activity mActivity;

    @BindView(id = R.id.activity_crash_dialog_restart)
    FrameLayout mRestart;

    @BindView(id = R.id.activity_crash_dialog_exitapp)
    FrameLayout mExitApp;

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
        Logger.e("CrashDialogActivity");
        mPresenter = new CrashDialogPresenter();
        mPresenter.attachView(this);
        mActivity = this;

        // Restart path; the argument is passed through to EApplication unchanged.
        addUiClickListener(mRestart, (o)->{
            EApplication.reloadApp(2);
        });

        addUiClickListener(mExitApp, (o)->{
            // Kills the process through EApplication, then calls System.exit with status 1, a
            // nonzero exit.
            EApplication.killAppProcess(getActivity());
            System.exit(1);
        });
    }

    /**
     * Returning true consumes back and escape, so the dialog cannot be dismissed without choosing.
     * All other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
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
        return R.layout.activity_crash_dialog;
    }


}
