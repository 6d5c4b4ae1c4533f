/*
 * Runs the user profile settings screen: nickname, gender and grade editing, plus account rows for
 * logout, account cancellation, switching user and binding WeChat or a phone number. initView
 * wires every control, then shows or hides rows by comparing the Umeng channel code from Consts
 * with ChannelCodeEnum entries, and last asks the presenter for the user info. The presenter
 * answers through getUserInfoSuccess, which fills the views. Edits are written into the shared
 * user bean from Consts.getmConstsUserBean() and then sent with upadteMyInfo, so this screen and
 * the presenter work on that one bean. Most click handlers first take focus off the nickname field
 * and return, so a tap elsewhere commits the nickname instead of running the action.
 */
package com.ixrotro.reader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.duer.bot.directive.payload.AmountInfo;
import com.baidu.duer.botsdk.BotIntent;
import com.ixrotro.reader.R;
import com.ixrotro.reader.annotation.BindView;
import com.ixrotro.reader.application.EApplication;
import com.ixrotro.reader.base.BaseMvpActivity;
import com.ixrotro.reader.bean.ChannelCodeEnum;
import com.ixrotro.reader.bean.UserBean;
import com.ixrotro.reader.contract.UserInfoSettingContract;
import com.ixrotro.reader.cusview.CusToast;
import com.ixrotro.reader.listener.PopUtilClickListener;
import com.ixrotro.reader.miutil.MiSoundSDKUtil;
import com.ixrotro.reader.popwindow.PopWindowUtil;
import com.ixrotro.reader.presenter.PopWindowPresneter;
import com.ixrotro.reader.presenter.UserInfoSettingPresenter;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.EfunboxUtil;
import com.ixrotro.reader.util.GlideUtils;
import com.ixrotro.reader.util.LongClickUtils;
import com.ixrotro.reader.util.MMKVUtil;
import com.jakewharton.rxbinding4.view.RxView;
import com.orhanobut.logger.Logger;

import java.util.HashMap;

public class UserInfoSettingActivity extends BaseMvpActivity<UserInfoSettingPresenter> implements UserInfoSettingContract.View{
    /**
     * Holds this activity; set at the start of initView, returned by getActivity and used as the
     * Context for popups and toasts.
     */
    Activity mActivity;
    @BindView(id = R.id.activity_userinfo_setting_back)
    ImageView mBack;
    @BindView(id = R.id.activity_userinfo_setting_nickname)
    EditText mNickName;
    @BindView(id = R.id.activity_userinfo_setting_gender_male)
    FrameLayout mGenderMale;    //男生
    @BindView(id = R.id.activity_userinfo_setting_gender_female)
    FrameLayout mGenderFeMale;  //女生
    @BindView(id = R.id.activity_userinfo_setting_grade)
    TextView mGrade;            //年级
    @BindView(id = R.id.activity_userinfo_setting_switchuser_layout)
    LinearLayout mSwitchLayout; //切换用户
    @BindView(id = R.id.activity_userinfo_setting_bindwechat_layout)
    LinearLayout mBindWeChat;
    @BindView(id = R.id.activity_userinfo_setting_bindphonenum_layout)
    LinearLayout mBindPhoneNumLayout;
    @BindView(id = R.id.activity_userinfo_setting_loginout_layout)
    LinearLayout mLoginOut;
    @BindView(id = R.id.activity_userinfo_setting_cancellation_layout)
    LinearLayout mCancellationLayout;
    @BindView(id = R.id.activity_userinfo_setting_userhead_num)
    TextView mUserNum;
    @BindView(id = R.id.activity_userinfo_setting_services_layout)
    LinearLayout mAgreementServices;
    @BindView(id = R.id.activity_userinfo_setting_privservices_layout)
    LinearLayout mPrivServices;
    @BindView(id = R.id.activity_userinfo_setting_userhead)
    ImageView mUserHead;
    /**
     * Chooses the phone row's popup mode for the MISOUND channel. It becomes true when the loaded
     * user has a non-empty mobile or when the bind popup reports success, and nothing here sets it
     * back to false.
     */
    boolean hasBindPhone = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_userinfo_setting;
    }

    @Override
    public void initView() {
        mActivity = this;
        // The presenter is created and attached before any listener is registered, because every
        // handler below calls mPresenter.
        mPresenter = new UserInfoSettingPresenter();
        mPresenter.attachView(this);
        addUiClickListener(mBack, o -> {
            // Clearing focus before finishing fires the nickname focus listener, so a non-empty
            // edited name is saved before the screen closes.
            mNickName.clearFocus();
            hideSoftInput();
            mActivity.finish();
        });
        addUiClickListener(mPrivServices, o -> {
            // While the nickname is being edited, a tap only ends editing, which saves the name
            // through the focus listener; a second tap opens the page.
            if(mNickName.hasFocus()) {
                mNickName.clearFocus();
                return;
            }
            Intent intentWebView = new Intent(getActivity(), WebActivity.class);
            intentWebView.putExtra("loadUrl", Consts.getPrivServiceUrl());
            getActivity().startActivity(intentWebView);
        });
        // Gives the avatar two behaviours: the 5 * 1000 (5000) value goes to LongClickUtils with a
        // long-press listener that toggles the logout row, and a click listener that toasts the
        // student number from the shared user bean for 2000 ms.
        LongClickUtils.setLongClick(new Handler(), mUserHead, 5 * 1000, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The MMKV key "loginVisibility" persists the toggle: "0" means the logout row is
                // hidden and "1" means it is shown. Each long press flips the row and stores the
                // opposite value.
                if(MMKVUtil.getInstance().decodeString("loginVisibility").equals("0")){
                    mLoginOut.setVisibility(View.VISIBLE);
                    MMKVUtil.getInstance().encode("loginVisibility", "1");
                }else{
                    mLoginOut.setVisibility(View.GONE);
                    MMKVUtil.getInstance().encode("loginVisibility", "0");
                }
                return true;
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CusToast.getInstance(mActivity).show("学号："+ Consts.getmConstsUserBean().getEid(), 2000);
            }
        });
        // Restores the stored logout-row visibility on open; the BAIDU and YIFANG branches below
        // run later and override it.
        if(MMKVUtil.getInstance().decodeString("loginVisibility").equals("0")){
            mLoginOut.setVisibility(View.GONE);
        }else{
            mLoginOut.setVisibility(View.VISIBLE);
        }
        addUiClickListener(mAgreementServices, o -> {
            if(mNickName.hasFocus()) {
                mNickName.clearFocus();
                return;
            }
            Intent intentWebView = new Intent(getActivity(), WebActivity.class);
            intentWebView.putExtra("loadUrl", Consts.getAgreementServicesUrl());
            getActivity().startActivity(intentWebView);
        });
        // Each branch compares the channel code with one enum entry and hides or shows rows. A
        // channel that matches no branch keeps the visibility set by the layout and by the lines
        // above.
        if(Consts.getUmengChannel().equals(ChannelCodeEnum.BAIDU.getChannelCode())) {
            //百度 DuerOS 渠道登陆 不能注销账号 不能绑定手机号
            mCancellationLayout.setVisibility(View.GONE);
            mLoginOut.setVisibility(View.GONE);
            mBindPhoneNumLayout.setVisibility(View.GONE);
        }else if(Consts.getUmengChannel().equals(ChannelCodeEnum.YIFANG.getChannelCode())) {
            //一方 登陆 可注销 可退出登陆账号
            mCancellationLayout.setVisibility(View.VISIBLE);
            mLoginOut.setVisibility(View.VISIBLE);
            mBindPhoneNumLayout.setVisibility(View.GONE);
        }else if(Consts.getUmengChannel().equals(ChannelCodeEnum.TMAIL.getChannelCode())){
            //T邮登陆，不能切换用户 不能绑定微信和手机号
            mSwitchLayout.setVisibility(View.GONE);
            mBindWeChat.setVisibility(View.GONE);
            mBindPhoneNumLayout.setVisibility(View.GONE);
        }else if(Consts.getUmengChannel().equals(ChannelCodeEnum.MISOUND.getChannelCode())){
            mBindWeChat.setVisibility(View.GONE);
            mSwitchLayout.setVisibility(View.GONE);
            mBindPhoneNumLayout.setVisibility(View.VISIBLE);
            // The phone-binding click handler is registered only in this MISOUND branch, so on
            // other channels tapping that row does nothing here.
            addUiClickListener(mBindPhoneNumLayout, o -> {
                if(!hasBindPhone){
                    // MI_SOUND_BIND_PHONENUM selects the bind mode of this popup. A successful bind
                    // flips hasBindPhone, so the next tap opens the unbind mode instead.
                    PopWindowUtil.miSoundLoginWindow(mActivity, getRootView(), MiSoundSDKUtil.MI_SOUND_BIND_PHONENUM, new PopWindowPresneter.MISoundLoginCallBack() {
                        @Override
                        public void closeWindow() {
                            Logger.e("closeWindow");
                        }

                        @Override
                        public void success() {
                            Logger.e("绑定成功返回了!!!!!!!!!!!!!!!!!!!");
                            hasBindPhone = true;
                        }
                    });
                }else{
                    //解绑
                    PopWindowUtil.miSoundLoginWindow(mActivity, getRootView(), MiSoundSDKUtil.MI_SOUND_SHOW_BINDPHONENUM, null);
                }
            });
        }else if(Consts.getUmengChannel().equals(ChannelCodeEnum.MISOUND.getChannelCode())){
            mBindPhoneNumLayout.setVisibility(View.GONE);
        }else if(Consts.getUmengChannel().equals(ChannelCodeEnum.HUAWEI_LIANYUN.getChannelCode())){

        }else if(Consts.getUmengChannel().equals(ChannelCodeEnum.BUBUGAO.getChannelCode())
                || Consts.getUmengChannel().equals(ChannelCodeEnum.LENOVO_PAD.getChannelCode())
                || Consts.getUmengChannel().equals(ChannelCodeEnum.JINGDONGFANG.getChannelCode())
                || Consts.getUmengChannel().equals(ChannelCodeEnum.YIFANG.getChannelCode())){
            mBindPhoneNumLayout.setVisibility(View.GONE);
            mBindWeChat.setVisibility(View.GONE);
        }
        // Logout asks for confirmation in a popup. Submit calls presenter.loginOut, and
        // loginOutSuccess handles the result.
        addUiClickListener(mLoginOut, o -> {
            if(mNickName.hasFocus()) {
                mNickName.clearFocus();
                return;
            }
            PopWindowUtil.showExitLoginWindow(mActivity, getRootView(), new PopUtilClickListener() {
                @Override
                public void clickSubmit(Object data) {
                    CusToast.getInstance(mActivity).show("退出账号", 2000);
                    mPresenter.loginOut();
                }

                @Override
                public void clickCancel() {

                }
            });
        });
        // This runs after the channel branches, so the cancellation row ends hidden on every
        // channel, including YIFANG, which set it visible above. The click handler below stays
        // attached either way.
        mCancellationLayout.setVisibility(View.GONE);
        addUiClickListener(mCancellationLayout, o -> {
            Logger.e("註銷按鈕");
            if(mNickName.hasFocus()) {
                mNickName.clearFocus();
                return;
            }
            PopWindowUtil.showCancellationAccountWindow(mActivity, getRootView(), new PopUtilClickListener() {
                @Override
                public void clickSubmit(Object data) {
                    CusToast.getInstance(mActivity).show("注销账号", 2000);
                    mPresenter.userCancellation();
                }

                @Override
                public void clickCancel() {

                }
            });
        });
        addUiClickListener(mBindWeChat, o -> {
            if(mNickName.hasFocus()) {
                mNickName.clearFocus();
                return;
            }
            // The WeChat popup is opened with a null listener, so this screen gets no callback
            // from it.
            PopWindowUtil.showBindWeChatWindow(mActivity, getRootView(), null);
        });
        addUiClickListener(mSwitchLayout, o -> {
            if(mNickName.hasFocus()) {
                mNickName.clearFocus();
                return;
            }
            // MISOUND switches users through its own popup (mode MI_SOUND_QRCODE_UPDATE_USER). When
            // that popup closes, login is checked again. Other channels use the common login flow.
            if(Consts.getUmengChannel().equals(ChannelCodeEnum.MISOUND.getChannelCode())){
                PopWindowUtil.miSoundLoginWindow(mActivity, getRootView(), MiSoundSDKUtil.MI_SOUND_QRCODE_UPDATE_USER, new PopWindowPresneter.MISoundLoginCallBack() {
                    @Override
                    public void success() {

                    }

                    @Override
                    public void closeWindow() {
                        Logger.e("closeWindow");
                        // Closing the MISOUND popup rechecks login through the presenter, whether
                        // or not a new user signed in.
                        mPresenter.checkLogin();
                    }
                });
            }else{
                // Non-MISOUND channels use the shared login flow in EfunboxUtil.
                EfunboxUtil.userLogin(getActivity(),  getRootView());
            }
        });
        addUiClickListener(mGenderMale, o -> {
            if(mNickName.hasFocus()) {
                mNickName.clearFocus();
                return;
            }
            // The backgrounds swap before the null check, so the highlight changes even when there
            // is no user bean to save. Gender "1" is male and "0" is female, matching
            // getUserInfoSuccess.
            mGenderMale.setBackgroundResource(R.drawable.activity_userinfo_setting_item_sex_true_bg);
            mGenderFeMale.setBackgroundResource(R.drawable.activity_userinfo_setting_item_sex_bg);
            // With no user bean, the choice is shown on screen but never sent.
            if(Consts.getmConstsUserBean() != null) {
                Consts.getmConstsUserBean().setGender("1");
                mPresenter.upadteMyInfo(Consts.getmConstsUserBean());
            }
        });
        addUiClickListener(mGenderFeMale, o -> {
            if(mNickName.hasFocus()) {
                mNickName.clearFocus();
                return;
            }
            mGenderMale.setBackgroundResource(R.drawable.activity_userinfo_setting_item_sex_bg);
            mGenderFeMale.setBackgroundResource(R.drawable.activity_userinfo_setting_item_sex_true_bg);
            if(Consts.getmConstsUserBean() != null) {
                Consts.getmConstsUserBean().setGender("0");
                mPresenter.upadteMyInfo(Consts.getmConstsUserBean());
            }
        });
        // Uses a plain click listener instead of addUiClickListener. Any exception from the grade
        // lookup or the popup is printed rather than thrown.
        mGrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(mNickName.hasFocus()) {
                        mNickName.clearFocus();
                        return;
                    }
                    // The popup preselects the index of the presenter's current grade enum. On
                    // submit it returns the Chinese grade text, which is turned back into an enum,
                    // stored on the shared bean and sent.
                    PopWindowUtil.showSelectGradeWindow(getActivity(), getRootView(), EfunboxUtil.getIndexGradeByEnum(mPresenter.getGradeEnum()), new PopUtilClickListener() {
                        @Override
                        public void clickSubmit(Object data) {
                            Consts.getmConstsUserBean().setGrade(EfunboxUtil.getEnumByCNGrade(data.toString()));
                            mPresenter.upadteMyInfo(Consts.getmConstsUserBean());
                        }

                        @Override
                        public void clickCancel() {

                        }
                    });
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
        //静听焦点变化
        RxView.focusChanges(mNickName).subscribe(hasFocus -> {
            if(!hasFocus) {
                if(TextUtils.isEmpty(mNickName.getText().toString())) {
                    return;
                }
                hideSoftInput();
                Consts.getmConstsUserBean().setNickName(mNickName.getText().toString().trim());
                mPresenter.upadteMyInfo(Consts.getmConstsUserBean());
            }else {
                mNickName.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
            }
        });
        mNickName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers the Enter key and IME_ACTION_DONE covers the keyboard's done
                // button. Empty text shows a toast and keeps focus; otherwise the name is saved
                // and focus is cleared, which also runs the focus listener.
                if(actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                    if(TextUtils.isEmpty(mNickName.getText().toString())) {
                        Toast.makeText(mActivity, "请输入昵称", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    hideSoftInput();
                    Consts.getmConstsUserBean().setNickName(mNickName.getText().toString().trim());
                    mPresenter.upadteMyInfo(Consts.getmConstsUserBean());
                    mNickName.clearFocus();
                    return true;
                }
                // Other editor actions return false, so the default handling still runs.
                return false;
            }
        });
        // Only the BAIDU channel shows the DuerOS user id. Other channels make the label
        // INVISIBLE, so it keeps its layout space.
        if(Consts.getUmengChannel().equals(ChannelCodeEnum.BAIDU.getChannelCode())) {
            if(Consts.getmConstsBaiDuUserBean() != null) {
                mUserNum.setText("账号："+Consts.getmConstsBaiDuUserBean().getUserInfo().getUserId());
            }
        }else{
            mUserNum.setVisibility(View.INVISIBLE);
        }
        // The fetch starts after all listeners are set; its result comes back through
        // getUserInfoSuccess.
        mPresenter.getMyInfo();
    }

    /***
     * 隐藏软键盘
     */
    private void hideSoftInput(){
        // Uses the application context from Consts and the nickname field's window token. It does
        // nothing if the input service is unavailable.
        InputMethodManager imm = (InputMethodManager) Consts.getmApplicAtion().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.hideSoftInputFromWindow(mNickName.getWindowToken(), 0);
        }
    }

    @Override
    public void showLoading() {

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
    public void getUserInfoSuccess(UserBean userBean) {
        // The filter must be set before setText, because TextView filters also trim text passed to
        // setText. A stored name of 8 characters gets the 11 limit and shows in full, while a
        // 5-character name gets 6.
        if(userBean.getNickName().length() <= 6) {
            mNickName.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
        }else {
            mNickName.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
        }
        mNickName.setText(userBean.getNickName());
        // The user id is kept as the field's tag.
        mNickName.setTag(userBean.getUserId());
        mGrade.setText(EfunboxUtil.getCNGradeByEnum(userBean.getGrade()));
        if(!TextUtils.isEmpty(userBean.getMobile())){
            hasBindPhone = true;
        }
        // Gender "1" or "0" sets the highlight and the default boy or girl avatar. Any other value
        // leaves the backgrounds and the avatar as they were.
        if(userBean.getGender().equals("1")) {
            mGenderMale.setBackgroundResource(R.drawable.activity_userinfo_setting_item_sex_true_bg);
            mGenderFeMale.setBackgroundResource(R.drawable.activity_userinfo_setting_item_sex_bg);
            GlideUtils.loadImage(getActivity(), R.drawable.activity_userinfo_setting_boy, mUserHead);
        }else if(userBean.getGender().equals("0")) {
            mGenderMale.setBackgroundResource(R.drawable.activity_userinfo_setting_item_sex_bg);
            mGenderFeMale.setBackgroundResource(R.drawable.activity_userinfo_setting_item_sex_true_bg);
            GlideUtils.loadImage(getActivity(), R.drawable.activity_userinfo_setting_girl, mUserHead);
        }
        // A non-empty avatar URL replaces the default avatar with a circular image; null and ""
        // keep the default.
        if(userBean.getAvatar() != null && !userBean.getAvatar().equals("")) {
            GlideUtils.loadCircleImage(mActivity, userBean.getAvatar(), mUserHead);
        }
    }

    @Override
    public void loginOutSuccess() {
        // After logout succeeds, the whole app is reloaded with the argument -1.
        EApplication.reloadApp(-1);
    }

    @Override
    protected void onDestroy() {
        // The presenter is told before super.onDestroy, while the view it is attached to still
        // exists.
        mPresenter.activityDestory();
        super.onDestroy();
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

    /**
     * 机器人指示
     **/
    @Override
    protected void botHandleIntent(BotIntent intent, String customData) {
        // Each bot callback here defers to the base class and only logs this class name plus the
        // callback name.
        super.botHandleIntent(intent, customData);
        Logger.e(this.getLocalClassName() + "botHandleIntent");
    }
    /**
     * 机器人点击TTS标签文字回调
     */
    @Override
    protected void botOnClickLink(String text, HashMap<String, String> tag) {
        super.botOnClickLink(text, tag);
        Logger.e(this.getLocalClassName() + "botOnClickLink");
    }
    /**
     * 机器人界面切换指示
     */
    @Override
    protected void botOnHandleScreenNavigatorEvent(int screen) {
        super.botOnHandleScreenNavigatorEvent(screen);
        Logger.e(this.getLocalClassName() + "botOnHandleScreenNavigatorEvent");
    }
    /**
     * 机器人用户账号绑定回调
     */
    @Override
    protected void botOnLinkAccountSucceed(String url, String description) {
        super.botOnLinkAccountSucceed(url, description);
        Logger.e(this.getLocalClassName() + "botOnLinkAccountSucceed");
    }
    /**
     * 机器人充值信息回调
     */
    @Override
    protected void botOnChargeStatusUpdated(
            String productIcon,
            AmountInfo balance,
            AmountInfo price,
            long remainMinutes,
            String introduce,
            String qrUrl,
            String debugInfo
    ) {
        super.botOnChargeStatusUpdated(productIcon, balance, price, remainMinutes, introduce, qrUrl, debugInfo);
        Logger.e(this.getLocalClassName() + "botOnChargeStatusUpdated");
    }
    /**
     * 机器人购买状态消息回调
     */
    @Override
    protected void botOnBuyStatusUpdated(String status, String remaining, String price, String title, String url,
                                         String debug) {
        super.botOnBuyStatusUpdated(status, remaining, price, title, url, debug);
        Logger.e(this.getLocalClassName() + "botOnBuyStatusUpdated");
    }
    /**
     * 机器人更新用户信息
     */
    @Override
    protected void refUserInfo(UserBean userBean) {
        super.refUserInfo(userBean);
        // The bean the bot pushed is rendered through the same path as the presenter's result, so
        // the views, the length filter and hasBindPhone update the same way.
        getUserInfoSuccess(userBean);
    }
}
