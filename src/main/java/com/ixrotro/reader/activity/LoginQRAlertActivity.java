/*
 * Login dialog with two tabs, phone number plus verification code and a QR code, that hands every
 * action to a LoginAlertPresenter. initView creates and attaches the presenter and wires the
 * buttons to it. It then clicks the phone tab so that tab is the one shown first. The presenter
 * reaches back through the view getters for the activity, the root layouts and the code-button
 * label. onDestroy closes the keyboard before teardown and tells the presenter last.
 */
package com.ixrotro.reader.activity;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class LoginQRAlertActivity extends BaseMvpActivity<LoginAlertPresenter> implements LoginAlertContract.View {

    @BindView(id = R.id.activity_loginalert_rootview)
    ConstraintLayout mRootView;
    @BindView(id = R.id.activity_loginalert_close)
    ImageView mCloseImg;
    @BindView(id = R.id.activity_loginalert_userphone_edit)
    EditText mEditPhone;
    @BindView(id = R.id.activity_loginalert_getvercode_edit)
    EditText mEditVCode;
    @BindView(id = R.id.activity_loginalert_getvercode)
    FrameLayout mGetVCode;
    @BindView(id = R.id.activity_loginalert_getvercode_text)
    TextView mGetVCodeText;
    @BindView(id = R.id.activity_loginalert_login)
    FrameLayout mLoginBtn;
    @BindView(id = R.id.activity_loginalertqr_phonenumber)
    LinearLayout mPhoneNumTab;
    @BindView(id = R.id.activity_loginalertqr_qrcode)
    LinearLayout mQrCodeTab;
    @BindView(id = R.id.activity_loginalertqr_qrcode_layout_img)
    ImageView mQRImg;
    @BindView(id = R.id.activity_loginalertqr_qrcode_layout)
    ConstraintLayout mQRLayout;
    @BindView(id = R.id.activity_loginalertqr_phonenumber_layout)
    ConstraintLayout mPhoneNumLayout;
    Activity mActivity;


    @Override
    public int getLayoutId() {
        return R.layout.activity_alert_loginqr;
    }

    @Override
    public void initView() {
        mActivity = this;
        // The presenter must exist and be attached before any listener below can fire, because
        // every click handler calls into mPresenter.
        mPresenter = new LoginAlertPresenter();
        mPresenter.attachView(this);
        // The keyboard is hidden through the code button's window token right after finish, before
        // the activity is torn down.
        addUiClickListener(mCloseImg, v -> {
            finish();
            hideSoftInput(mGetVCode);
        });
        // Both actions read the fields' text at click time; any check on the phone number or code
        // is left to the presenter.
        addUiClickListener(mGetVCode, v -> mPresenter.getVCode(mEditPhone.getText().toString()));
        addUiClickListener(mLoginBtn, v -> mPresenter.Login(mEditPhone.getText().toString(), mEditVCode.getText().toString()));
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
        // When either field loses focus, the soft keyboard for that field's window is closed.
        RxView.focusChanges(mEditPhone).subscribe(aBoolean -> {
            if(!aBoolean) {
                hideSoftInput(mEditPhone);
            }
        });
        RxView.focusChanges(mEditVCode).subscribe(aBoolean -> {
            if(!aBoolean) {
                hideSoftInput(mEditVCode);
            }
        });

        // Tab rows are read by child position: child 0 must be the TextView label and child 1 the
        // indicator, or the cast and visibility calls hit the wrong view.
        mPhoneNumTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mQRLayout.setVisibility(View.GONE);
                // The chosen tab gets its panel shown, its label in the first color and its
                // indicator visible; the other indicator is INVISIBLE rather than GONE, so the row
                // keeps its size.
                mPhoneNumLayout.setVisibility(View.VISIBLE);
                ((TextView)mPhoneNumTab.getChildAt(0)).setTextColor(Color.parseColor("#FF8400"));
                mPhoneNumTab.getChildAt(1).setVisibility(View.VISIBLE);

                ((TextView)mQrCodeTab.getChildAt(0)).setTextColor(Color.parseColor("#333333"));
                mQrCodeTab.getChildAt(1).setVisibility(View.INVISIBLE);
            }
        });

        mQrCodeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhoneNumLayout.setVisibility(View.GONE);
                mQRLayout.setVisibility(View.VISIBLE);
                ((TextView)mQrCodeTab.getChildAt(0)).setTextColor(Color.parseColor("#FF8400"));
                mQrCodeTab.getChildAt(1).setVisibility(View.VISIBLE);

                ((TextView)mPhoneNumTab.getChildAt(0)).setTextColor(Color.parseColor("#333333"));
                mPhoneNumTab.getChildAt(1).setVisibility(View.INVISIBLE);
                // A QR image is requested on every click of this tab, so switching back and forth
                // asks the presenter for a code each time.
                mPresenter.showLoginQRCode(mQRImg);
            }
        });
        // Applies the phone tab's state once at start, so the QR panel stays hidden and no QR code
        // is requested until the user opens that tab.
        mPhoneNumTab.performClick();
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
    public ConstraintLayout getConstraintLayoutView() {
        return mRootView;
    }

    @Override
    public AppCompatCheckBox getCheckBox() {
        // This layout has no check box, so callers of this getter receive null.
        return null;
    }

    @Override
    public TextView getVCodeText() {
        return mGetVCodeText;
    }

    @Override
    protected void onDestroy() {
        // Closed with the decor view's token before super.onDestroy while the window still exists;
        // the presenter is told only after the base teardown.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }

        super.onDestroy();
        mPresenter.activityDestory();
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

    /**
     * Uses the application's input method service; the view's window token picks which window's
     * keyboard to close, so the view must still be attached.
     */
    private void hideSoftInput(View editTextView) {
        InputMethodManager inputMethodManager = (InputMethodManager)Consts.getmApplicAtion().getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(editTextView.getWindowToken(), 0);
        }
    }
}
