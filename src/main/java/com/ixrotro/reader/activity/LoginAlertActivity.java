/*
 * Phone-number login dialog using a verification code, marked deprecated. LoginAlertPresenter
 * requests the code and performs the login from the raw field text. It reaches this screen's root
 * layout, checkbox and code-button label through the getter methods. The keyboard is hidden
 * whenever either field loses focus, when the close button is tapped, and in onDestroy.
 */
package com.ixrotro.reader.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrotro.reader.R;
import com.ixrotro.reader.annotation.BindView;
import com.ixrotro.reader.base.BaseMvpActivity;
import com.ixrotro.reader.contract.LoginAlertContract;
import com.ixrotro.reader.presenter.LoginAlertPresenter;
import com.ixrotro.reader.util.Consts;
import com.jakewharton.rxbinding4.view.RxView;
import com.jakewharton.rxbinding4.widget.RxTextView;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Deprecated login prompt; initView must attach the presenter before any click can reach it.
 */
@Deprecated
public class LoginAlertActivity extends BaseMvpActivity<LoginAlertPresenter> implements LoginAlertContract.View {

    Activity mActivity;

    @BindView(id = R.id.activity_loginalert_close)
    ImageView mCloseImg;
    @BindView(id = R.id.activity_loginalert_checkbox)
    AppCompatCheckBox mCheckBox;
    @BindView(id = R.id.activity_loginalert_userphone_edit)
    EditText mEditPhone;
    @BindView(id = R.id.activity_loginalert_getvercode_edit)
    EditText mEditVCode;
    @BindView(id = R.id.activity_loginalert_getvercode_text)
    TextView mGetVCodeText;
    @BindView(id = R.id.activity_loginalert_getvercode)
    FrameLayout mGetVCode;
    @BindView(id = R.id.activity_loginalert_login)
    FrameLayout mLoginBtn;
    @BindView(id = R.id.activity_loginalert_services_text)
    TextView mServiceText;
    @BindView(id = R.id.activity_loginalert_rootview)
    ConstraintLayout mRootView;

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
        mPresenter = new LoginAlertPresenter();
        mPresenter.attachView(this);
        // The presenter fills the service-terms text view once the views are bound.
        mPresenter.initServiceText(mServiceText);

        // The dialog is finished first, then the keyboard is hidden. finish only schedules
        // teardown, so mGetVCode's window token is still usable here.
        addUiClickListener(mCloseImg, (o)-> {
            finish();
            hideSoftInput(mGetVCode);
        });

        addUiClickListener(mGetVCode, (o)->{
            // Passes the phone text untrimmed and unchecked to the presenter.
            mPresenter.getVCode(mEditPhone.getText().toString());
        });

        addUiClickListener(mLoginBtn, (o)->{
            // Login sends both raw field values together.
            mPresenter.Login(mEditPhone.getText().toString(), mEditVCode.getText().toString());
        });

        RxTextView.textChanges(mEditPhone).subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence charSequence) throws Exception {

            }
        });

        RxTextView.textChanges(mEditVCode).subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence charSequence) throws Exception {

            }
        });

        // Each field hides the keyboard when it loses focus, using its own window token.
        RxView.focusChanges(mEditPhone).subscribe(hasFocus -> {
            if(!hasFocus)//如果手机号失去焦点，那么隐藏输入法
            {
                hideSoftInput(mEditPhone);
            }
        });

        RxView.focusChanges(mEditVCode).subscribe(hasFocus -> {
            if(!hasFocus)//如果验证码失去焦点，那么隐藏输入法
            {
                hideSoftInput(mEditVCode);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_alert_login;
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public ConstraintLayout getConstraintLayoutView() {
        return mRootView;
    }

    @Override
    public AppCompatCheckBox getCheckBox() {
        return mCheckBox;
    }

    @Override
    public TextView getVCodeText() {
        return mGetVCodeText;
    }

    /**
     * Hides the keyboard using the decor view's token, so it closes whichever field was focused.
     * The presenter's cleanup runs after super.onDestroy.
     */
    @Override
    protected void onDestroy() {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null)
        {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);
        }

        super.onDestroy();
        mPresenter.activityDestory();
    }

    @Override
    public ViewGroup getRootView() {
        return (ViewGroup) findViewById(android.R.id.content);
    }

    /**
     * Hides the keyboard for the window holding the given view, using the application context's
     * input method service. It does nothing if that service is unavailable.
     */
    private void hideSoftInput(View view)
    {
        InputMethodManager inputmanger = (InputMethodManager) Consts.getmApplicAtion().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputmanger != null)
        {
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);
        }
    }
}
