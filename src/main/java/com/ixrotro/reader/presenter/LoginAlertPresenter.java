/*
 * Runs a login dialog with two routes: a phone number plus an SMS verification code, or a QR code
 * that the presenter then polls for a result. One Handler drives both timers: CHANGE_VCODE_TEXT
 * ticks a 60-second resend countdown on the code button, and message 4883 asks the server about
 * the login state once a second after a QR code is shown. When either route succeeds, the user id
 * and user bean are stored in Consts, follow-up calls for a sign-in reward or VIP status run, and
 * the hosting activity is finished. initServiceText turns the bracketed policy titles into links
 * that open WebActivity, and activityDestory must run when the screen is destroyed so no queued
 * message reaches the view.
 */
package com.ixrotro.reader.presenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrotro.reader.activity.WebActivity;
import com.ixrotro.reader.apiserver.OrderApiServerImpl;
import com.ixrotro.reader.apiserver.UserApiServerImpl;
import com.ixrotro.reader.base.BasePresenter;
import com.ixrotro.reader.bean.ChannelCodeEnum;
import com.ixrotro.reader.bean.HttpResultBean;
import com.ixrotro.reader.bean.SignBean;
import com.ixrotro.reader.bean.UserBean;
import com.ixrotro.reader.contract.LoginAlertContract;
import com.ixrotro.reader.cusview.CusToast;
import com.ixrotro.reader.interfaces.EfunboxInterfaces;
import com.ixrotro.reader.model.LoginAlertModel;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.DeviceUuidFactory;
import com.ixrotro.reader.util.EfunboxUtil;
import com.ixrotro.reader.util.GlideUtils;
import com.ixrotro.reader.util.MMKVUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.rxbinding4.view.RxView;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;
import com.orhanobut.logger.Logger;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class LoginAlertPresenter extends BasePresenter<LoginAlertContract.View> implements LoginAlertContract.Presenter {

    int getVCode;
    /**
     * Character offsets of each 《 and 》 in mServiceText, filled by initServiceText; the i-th left
     * offset and i-th right offset bound the i-th clickable span.
     */
    List<Integer> leftBrackets = new ArrayList<>();
    List<Integer> rightBrackets = new ArrayList<>();
    /**
     * The order of the bracketed titles here decides the index passed to lookPrivacy, so swapping
     * them would swap which document each link opens.
     */
    String mServiceText = "点击登录表示您已阅读并同意《用户隐私政策》和《服务协议》。";
    /**
     * Seconds left in the resend countdown; the value is shown as soon as a code request succeeds
     * and is restored to 60 when the countdown ends.
     */
    int mVCodeResCount = 60;
    /**
     * Set true once a polled reply reports a completed login and reset to false whenever a new QR
     * code is loaded; a 4883 message that finds it true stops polling.
     */
    boolean loginSuccess = false;
    /**
     * Created with only a callback, so it is tied to the looper of the thread that builds the
     * presenter and every message is handled on that thread.
     */
    Handler mLoginAlertHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LoginAlertModel.CHANGE_VCODE_TEXT:
                    // Trace from 60: each tick subtracts one and reschedules, so the label runs
                    // 59, 58 … 1; the tick that finds 1 takes the else branch, restores the label
                    // and re-enables the button.
                    if (mVCodeResCount > 1) {
                        mVCodeResCount = mVCodeResCount - 1;
                        mView.getVCodeText().setText(String.valueOf(mVCodeResCount));
                        // Each tick queues the next one, so the countdown only stops at the end or
                        // when activityDestory removes the pending message.
                        mLoginAlertHandler.sendEmptyMessageDelayed(LoginAlertModel.CHANGE_VCODE_TEXT, 1000);
                    } else {
                        mVCodeResCount = 60;
                        mView.getVCodeText().setText("获取验证码");
                        ((FrameLayout) mView.getVCodeText().getParent()).setClickable(true);
                        ((FrameLayout) mView.getVCodeText().getParent()).setEnabled(true);
                    }
                    break;
                // One QR-login poll; showLoginQRCode queues the first and a "not yet" reply queues
                // each next one.
                case 4883:
                    if (loginSuccess) {
                        mLoginAlertHandler.removeMessages(4883);
                        return true;
                    }
                    // The device UUID identifies which scanned session to ask about. Code 200
                    // means logged in, 300 means nobody has scanned yet, and any other code, a
                    // parse error or a failed request closes the screen.
                    mUserApi.isLogin(mView.getActivity(), DeviceUuidFactory.getUuid(), new Callback() {
                        @Override
                        public void onSuccess(HttpInfo info) throws IOException {
                            try {
                                JSONObject jsonObject = new JSONObject(info.getRetDetail());
                                // getString returns the code as text even when it is sent as a
                                // number, so a 200 sent either as a number or as a string matches
                                // here.
                                if (jsonObject.getString("code").equals("200") || jsonObject.getInt("code") == 200) {
                                    // Stop polling before the slower follow-up calls start, so a
                                    // late 4883 message cannot start a second login chain. The
                                    // handler is null once the screen is destroyed.
                                    if (mLoginAlertHandler != null) {
                                        mLoginAlertHandler.removeMessages(4883);
                                    }
                                    loginSuccess = true;
                                    HttpResultBean<UserBean> bean = info.getRetDetail(new TypeToken<HttpResultBean<UserBean>>() {
                                    }.getType());
                                    // Stored globally before the sign and authorization calls,
                                    // which run later in this chain.
                                    Consts.setUID(bean.getData().getUid());
                                    Consts.setmConstsUserBean(bean.getData());
                                    mUserApi.loginSign(null, new Callback() {
                                        @Override
                                        public void onSuccess(HttpInfo signInfo) throws IOException {
                                            // The sign reply only decides whether a reward toast
                                            // appears; the finally block moves on to the
                                            // authorization step even when parsing fails.
                                            try {
                                                HttpResultBean<SignBean> signBean = signInfo.getRetDetail(new TypeToken<HttpResultBean<SignBean>>() {
                                                }.getType());
                                                // The toast shows the count from the reply as the
                                                // number of flowers awarded, and only when the reply
                                                // says a sign-in took place.
                                                if (signBean.getData().getIsSign()) {
                                                    CusToast.getInstance(Consts.getmApplicAtion()).show("恭喜签到成功\n奖励" + signBean.getData().getCount() + "朵小红花", 2000);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            } finally {
                                                // The authorization lookup is skipped for the BAIDU
                                                // channel and when no user bean was stored. In those
                                                // cases the activity is finished at once.
                                                if (!Consts.getUmengChannel().equals(ChannelCodeEnum.BAIDU.getChannelCode())) {
                                                    if (Consts.getmConstsUserBean() != null) {
                                                        mOrderApi.getAuth(new Callback() {
                                                            @Override
                                                            public void onSuccess(HttpInfo info2) throws IOException {
                                                                HttpResultBean<String> websize = info2.getRetDetail(new TypeToken<HttpResultBean<String>>() {
                                                                }.getType());
                                                                // A non-empty data string marks the user as VIP; a
                                                                // null or empty one clears the flag.
                                                                if (!TextUtils.isEmpty(websize.getData())) {
                                                                    Consts.setIsYFVip(true);
                                                                } else {
                                                                    Consts.setIsYFVip(false);
                                                                }
                                                                // The screen closes only after the VIP flag is set,
                                                                // so the next screen already sees the updated value.
                                                                mView.getActivity().finish();
                                                            }

                                                            @Override
                                                            public void onFailure(HttpInfo info) throws IOException {
                                                                Logger.e("查询权限接口失败");
                                                                Consts.setIsYFVip(false);
                                                                mView.getActivity().finish();
                                                            }
                                                        });
                                                    } else {
                                                        mView.getActivity().finish();
                                                    }
                                                } else {
                                                    mView.getActivity().finish();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(HttpInfo info) throws IOException {
                                            // A failed sign request shows its reply and closes the
                                            // screen without running the authorization step.
                                            CusToast.getInstance(Consts.getmApplicAtion()).show("其他错误:" + info.getRetDetail(), 2000);
                                            mView.getActivity().finish();
                                        }
                                    });
                                } else if (jsonObject.getString("code").equals("300") || jsonObject.getInt("code") == 300) {
                                    Logger.e("暂无数据");
                                    if (mLoginAlertHandler != null) {
                                        mLoginAlertHandler.sendEmptyMessageDelayed(4883, 1000);
                                    }
                                } else {
                                    // For an unexpected code the toast shows only the code value
                                    // itself.
                                    CusToast.getInstance(Consts.getmApplicAtion()).show(jsonObject.getString("code"), 2000);
                                    mView.getActivity().finish();
                                }
                            } catch (Exception e) {
                                // A reply without a usable "code" field, or any other exception in
                                // this handler, also ends here and closes the screen.
                                e.printStackTrace();
                                Logger.e("onFailure--info.getRetDetail():" + info.getRetDetail());
                                CusToast.getInstance(Consts.getmApplicAtion()).show(e.getMessage(), 2000);
                                mView.getActivity().finish();
                            }
                        }

                        @Override
                        public void onFailure(HttpInfo info) throws IOException {
                            Logger.e("onFailure--info.getRetDetail():" + info.getRetDetail());
                            mView.getActivity().finish();
                        }
                    });
                    break;
            }

            return false;
        }
    });

    LoginAlertModel mModel;
    UserApiServerImpl mUserApi;
    OrderApiServerImpl mOrderApi;

    /**
     * Each presenter owns its own model and API helpers; none of them are shared between
     * instances.
     */
    public LoginAlertPresenter() {
        mModel = new LoginAlertModel();
        mUserApi = new UserApiServerImpl();
        mOrderApi = new OrderApiServerImpl();
    }

    @Override
    public void initServiceText(TextView serviceTextView) {
        // With the current text the left offsets are [13, 22] and the right offsets [20, 27], so
        // the spans cover 13–21 and 22–28 and include the brackets.
        leftBrackets = getChildIndexFromString(mServiceText, "《");
        rightBrackets = getChildIndexFromString(mServiceText, "》");
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append(mServiceText);
        // The loop counts only the left brackets, so it assumes every 《 in the text has a matching
        // 》 at the same position in rightBrackets.
        for (int i = 0; i < leftBrackets.size(); i++) {
            // A copy of the loop index is taken so each span's click handler keeps its own index,
            // 0 or 1.
            int finalI = i;
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    lookPrivacy(finalI);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Links get no underline and a fixed blue colour instead of the theme's link
                    // style.
                    ds.setUnderlineText(false);
                    ds.setColor(Color.parseColor("#68a5dc"));
                }
            }, leftBrackets.get(i), rightBrackets.get(i) + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod; a white
        // highlight colour avoids a tinted background on the pressed link.
        serviceTextView.setMovementMethod(LinkMovementMethod.getInstance());
        serviceTextView.setHighlightColor(Color.parseColor("#ffffff"));
        serviceTextView.setText(spannableString);
    }

    @Override
    public void getVCode(String phoneNo) {
        // An invalid number only shows a toast; no request is sent and the button stays enabled.
        if (EfunboxUtil.isMobileNO(phoneNo)) {
            ((FrameLayout) mView.getVCodeText().getParent()).setClickable(false);
            ((FrameLayout) mView.getVCodeText().getParent()).setEnabled(false);
            // The button is disabled before the request so it cannot be tapped again while the
            // request is pending; it is enabled again on failure or when the countdown ends.
            mModel.getVCode(mView.getActivity(), phoneNo, new Callback() {
                @Override
                public void onSuccess(HttpInfo info) throws IOException {
                    String result = info.getRetDetail();
                    // Shows 60 right away. The first CHANGE_VCODE_TEXT tick one second later shows
                    // 59.
                    mView.getVCodeText().setText(String.valueOf(mVCodeResCount));
                    if (mLoginAlertHandler != null) {
                        // Skipped when the screen has already been destroyed and the handler
                        // cleared.
                        mLoginAlertHandler.sendEmptyMessageDelayed(LoginAlertModel.CHANGE_VCODE_TEXT, 1000);
                    }
                    Logger.e("获取验证码result:" + result);
                }

                @Override
                public void onFailure(HttpInfo info) throws IOException {
                    Logger.e("获取验证码失败：" + info.getRetDetail() + "--" + info.getParams() + "--" + info.getUrl());
                    Toast.makeText(mView.getActivity(), "获取验证码失败，" + info.getRetDetail(), Toast.LENGTH_SHORT).show();
                    ((FrameLayout) mView.getVCodeText().getParent()).setClickable(true);
                    ((FrameLayout) mView.getVCodeText().getParent()).setEnabled(true);
                }
            });
        } else {
            Toast.makeText(mView.getActivity(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void Login(String phoneNo, String vCode) {
        // Checks run in order: phone number, then verification code, then the agreement checkbox.
        // The checkbox is only required when the hosting activity's class name contains
        // "LoginAlertActivity", so other hosts skip it.
        if (EfunboxUtil.isMobileNO(phoneNo)) {
            if (TextUtils.isEmpty(vCode)) {
                Toast.makeText(mView.getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
            } else {
                if (mView.getActivity().getLocalClassName().contains("LoginAlertActivity") && !mView.getCheckBox().isChecked()) {
                    Toast.makeText(mView.getActivity(), "请勾选用户隐私政策和服务协议", Toast.LENGTH_SHORT).show();
                } else {
                    // Fields for the JSON body sent to registerMobileByVCode; the device UUID is
                    // sent as text.
                    Map<String, String> map = new HashMap<>();
                    map.put("channel", Consts.getUmengChannel());
                    map.put("deviceCode", DeviceUuidFactory.getUuid().toString());
                    map.put("mobileNo", phoneNo);
                    map.put("verifyCode", vCode);
                    map.put("channel", Consts.getUmengChannel());
                    map.put("verify", "true");
                    // The grade falls back to PRIMARY_FIRST_GRADE when the stored "user_grade"
                    // value is missing or empty.
                    if (MMKVUtil.getInstance().decodeString("user_grade") == null || MMKVUtil.getInstance().decodeString("user_grade").equals("")) {
                        map.put("grade", "PRIMARY_FIRST_GRADE");
                    } else {
                        map.put("grade", MMKVUtil.getInstance().decodeString("user_grade"));
                    }
                    mUserApi.registerMobileByVCode(mView.getActivity(), new Gson().toJson(map), new Callback() {
                        @Override
                        public void onSuccess(HttpInfo info) throws IOException {
                            // The UID and user bean are stored globally before the VIP lookup,
                            // which may depend on them. The screen closes on both success and
                            // error of that lookup. A reply without a user is a refused
                            // registration, as a failed request is.
                            HttpResultBean<UserBean> bean = info.getRetDetail(new TypeToken<HttpResultBean<UserBean>>() {
                            }.getType());
                            if (bean.getData() == null) {
                                Toast.makeText(mView.getActivity(), "注册失败," + info.getRetDetail(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Shown before the VIP lookup starts, so the user sees success even
                            // while the screen is still open.
                            CusToast.getInstance(mView.getActivity()).show("登录成功", 3000);
                            Consts.setUID(bean.getData().getUid());
                            Consts.setmConstsUserBean(bean.getData());
                            EfunboxUtil.getYFVip(mView.getActivity(), new EfunboxInterfaces.getYFVipInterfaces() {
                                @Override
                                public void success() {
                                    mView.getActivity().finish();
                                }

                                @Override
                                public void error() {
                                    mView.getActivity().finish();
                                }
                            });
                            // Runs right after the VIP lookup is started, without waiting for its
                            // result.
                            EfunboxUtil.checkEvents(mView.getActivity());
                        }

                        @Override
                        public void onFailure(HttpInfo info) throws IOException {
                            Logger.e("注册失败：" + info.getRetDetail());
                            Logger.e("注册失败：" + info.getParamJson());
                            // On failure the screen stays open, so the user can correct the input
                            // and try again.
                            Toast.makeText(mView.getActivity(), "注册失败," + info.getRetDetail(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        } else {
            Toast.makeText(mView.getActivity(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both pending message types are removed before the handler reference is cleared, so no
     * countdown or poll fires after the screen is destroyed; replies that arrive later find the
     * handler null and schedule nothing.
     */
    @Override
    public void activityDestory() {
        mLoginAlertHandler.removeMessages(LoginAlertModel.CHANGE_VCODE_TEXT);
        mLoginAlertHandler.removeMessages(4883);
        mLoginAlertHandler = null;
    }

    @Override
    public void showLoginQRCode(ImageView qrCodeImg) {

        // Requests a new login QR code; polling starts only once the code has been shown.
        mUserApi.getLoginQRCode(new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                Logger.e("info:" + info.getRetDetail());
                HttpResultBean<String> bean = info.getRetDetail(new TypeToken<HttpResultBean<String>>() {
                }.getType());
                Logger.e("bean.getData:" + bean.getData());
                // Both the "200" code and the success flag must hold; the data string is passed to
                // GlideUtils as the image source.
                if (bean.getCode().equals("200") && bean.getSuccess()) {
                    Logger.e("加载二维码");
                    GlideUtils.loadImageSizeKipMemoryCache(mView.getActivity(), bean.getData(), qrCodeImg);
                    // Cleared so that polling for this new code is not stopped by a login flag
                    // left from an earlier code.
                    loginSuccess = false;
                    if (mLoginAlertHandler != null) {
                        // The first poll runs one second after the image load is started.
                        mLoginAlertHandler.sendEmptyMessageDelayed(4883, 1000);
                    }
                } else {
                    Logger.e("加载二维码失败");
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // No poll is scheduled here, so the screen waits without a QR code until this
                // method is called again.
                Logger.e("获取登录二维码失败");
            }
        });

    }


    /**
     * Returns the start offsets of each non-overlapping occurrence of keyWord, in order, or an
     * empty list when there are none. For example, "《" in mServiceText gives [13, 22].
     */
    private List<Integer> getChildIndexFromString(String searchStr, String keyWord) {
        List<Integer> list = new ArrayList<>();
        int index = 0;
        while (searchStr.indexOf(keyWord, index) != -1) {
            // 字符出现的位置
            index = searchStr.indexOf(keyWord, index);
            // 将获取到的位置添加到集合中
            list.add(index);
            // 跳过关键字，从下一个位置开始检索字符
            index = index + keyWord.length();
        }
        return list;
    }

    /**
     * The index comes from the span's position in mServiceText, not from the link text itself.
     */
    private void lookPrivacy(int type) {
        String loadUrl = "";
        // Bracket order selects the document: 0 (《用户隐私政策》) opens the URL from
        // getPrivServiceUrl and 1 (《服务协议》) the one from getAgreementServicesUrl. Any other
        // index leaves loadUrl empty.
        switch (type) {
            case 0:
                loadUrl = Consts.getPrivServiceUrl();
                break;
            case 1:
                loadUrl = Consts.getAgreementServicesUrl();
                break;
        }
        // WebActivity receives the chosen URL under the "loadUrl" extra; the dialog stays open
        // underneath it.
        Intent intent = new Intent(mView.getActivity(), WebActivity.class);
        intent.putExtra("loadUrl", loadUrl);
        mView.getActivity().startActivity(intent);
    }

    /**
     * 防抖动
     */
    private void setClickListener(View view, Consumer consumer) {
        // throttleFirst passes on only the first click in each two-second window and drops later
        // clicks in that window.
        RxView.clicks(view).throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(consumer);
    }
}
