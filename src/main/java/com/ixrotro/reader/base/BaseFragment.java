/*
 * Abstract base for the app's fragments: a subclass supplies the layout id, view setup, listener
 * setup and network-state handlers, and may override the empty bot* hooks and refUserInfo. The
 * base registers a network observer in onCreate and bot intent and account listeners in onAttach;
 * onDestroy removes the intent listener and the observer. Bot intents tied to login are handled
 * here, including a phone-number chain that fetches the phone, registers the user and signs them
 * in, while other intents are forwarded to botHandleIntent. Click subscriptions are gathered in a
 * CompositeDisposable that is cleared when the view is destroyed.
 */
package com.ixrotro.reader.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.baidu.duer.bot.directive.payload.AmountInfo;
import com.baidu.duer.botsdk.BotIntent;
import com.baidu.duer.botsdk.IAccountChargeMsgListener;
import com.ixrotro.reader.apiserver.UserApiServerImpl;
import com.ixrotro.reader.application.EApplication;
import com.ixrotro.reader.bean.BaiDuUserInfo;
import com.ixrotro.reader.bean.ChannelCodeEnum;
import com.ixrotro.reader.bean.HttpResultBean;
import com.ixrotro.reader.bean.SignBean;
import com.ixrotro.reader.bean.UserBean;
import com.ixrotro.reader.botsdk.BotRegisterListener;
import com.ixrotro.reader.botsdk.IBotIntentCallback;
import com.ixrotro.reader.cusview.CusToast;
import com.ixrotro.reader.receiver.NetworkChangeReceiver;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.DeviceUuidFactory;
import com.ixrotro.reader.util.EfunboxUtil;
import com.ixrotro.reader.util.MMKVUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.rxbinding4.view.RxView;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;
import com.orhanobut.logger.Logger;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class BaseFragment extends Fragment {
    /**
     * Created lazily by addDisposable. clearDisposable uses clear rather than dispose, so the
     * container stays usable and a recreated view can add new subscriptions to it.
     */
    public CompositeDisposable mCompositeDisposable;
    /**
     * Created in onCreate; the bot intent callback uses it to parse and log user info and to
     * serialize the registration request.
     */
    Gson mGson;
    /**
     * 检查网络状态
     */
    NetworkChangeReceiver.NetStateChangeObserver mNetStateChangeObserver = new NetworkChangeReceiver.NetStateChangeObserver() {
        @Override
        public void onDisconnect() {
            BaseFragment.this.onGetDisconnect();
        }

        @Override
        public void onMobileConnect() {
            BaseFragment.this.onGetMobileConnect();
        }

        @Override
        public void onWifiConnect() {
            BaseFragment.this.onGetWifiConnect();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGson = new Gson();
        // Registering happens on every fragment create; onDestroy unregisters the observer. The
        // receiver is registered on the host activity's context, which the activity unregisters
        // in its own onDestroy.
        NetworkChangeReceiver.registerReceiver(getContext());
        NetworkChangeReceiver.registerObserver(mNetStateChangeObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // EfunboxUtil.initDesignSize is applied before inflation, and initView runs before
        // initViewListener, so listeners can use the views that initView looks up.
        EfunboxUtil.initDesignSize(getActivity());
        View view = inflater.inflate(getLayoutId(), container, false);
        // 初始化View
        initView(view);
        // 初始化监听
        initViewListener();
        return view;
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    protected abstract void initViewListener();

    public abstract void onGetMobileConnect();

    public abstract void onGetDisconnect();

    public abstract void onGetWifiConnect();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered here, before onCreate, so bot events can arrive as soon as the fragment is
        // attached; onDestroy removes the intent callback.
        BotRegisterListener.registerListener(mBotIntentCallBack, mIAccountChargeMsgListener);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // The click subscriptions belong to the views being destroyed; onCreateView adds new ones.
        clearDisposable();
        super.onDestroyView();
    }

    /**
     * Handles login-related intents itself and forwards the rest to botHandleIntent. The last
     * entry of EApplication.mActivityList is used as the current activity for login and network
     * calls, so that list must not be empty when these intents arrive.
     */
    IBotIntentCallback mBotIntentCallBack = new IBotIntentCallback() {
        @Override
        public void handleIntent(BotIntent intent, String json) {
            Logger.e("fragment---intent.name:" + intent.name);
            // all_login turns the need-login flag on and starts login from the top activity with
            // this fragment's view.
            if (intent.name.equals("all_login")) {
                Consts.setIsNeedLogin(true);
                EfunboxUtil.userLogin(EApplication.mActivityList.get(EApplication.mActivityList.size() - 1), getView());

            } else if (intent.name.equals("user_info")) {
                Consts.setmConstsBaiDuUserBean(mGson.fromJson(json, BaiDuUserInfo.class));
                Logger.e("json----" + mGson.toJson(Consts.getmConstsBaiDuUserBean()));
                // The need-login flag decides what user_info does: when true it logs in with the
                // user info just stored; when false, as onBuyStatusUpdated leaves it, it skips
                // login and turns the flag back on. Either way the intent is then forwarded.
                if (Consts.getIsNeedLogin()) {
                    BotRegisterListener.BaiDuLogin();
                } else {
                    Consts.setIsNeedLogin(true);
                }
                botHandleIntent(intent, json);

            } else if (BotRegisterListener.isNoLoginIntent(intent)) {
                Logger.e("不是获取手机号--不是获取手机号:" + intent.name + "---" + intent.slots.toString());
                botHandleIntent(intent, json);

            } else {
                // Any other intent is read as a phone-number result: slot 0 holds the status and
                // slot 1 the account. SUCCESS starts a chain of three requests (fetch the phone,
                // register the user, sign in); FAIL does nothing.
                Logger.e("是获取手机号--是获取手机号");
                if (intent.slots.get(0).value.equals("SUCCESS")) {
                    String account = intent.slots.get(1).value;
                    UserApiServerImpl userApiServer = new UserApiServerImpl();
                    Activity activity = EApplication.mActivityList.get(EApplication.mActivityList.size() - 1);
                    userApiServer.getBaiDuUserPhone(activity, account, new Callback() {
                        @Override
                        public void onFailure(HttpInfo info) throws IOException {

                        }

                        @Override
                        public void onSuccess(HttpInfo info) throws IOException {
                            // The response's data field is itself a JSON string, parsed again to
                            // read its phone field.
                            JSONObject jsonObject = JSONObject.parseObject(info.getRetDetail().toString());
                            JSONObject userInfo = JSONObject.parseObject(jsonObject.getString("data"));
                            String mobile = userInfo.getString("phone");
                            // An invalid number stops the chain with a toast and no registration
                            // request.
                            if (EfunboxUtil.isMobileNO(mobile)) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("deviceCode", DeviceUuidFactory.getUuid());
                                map.put("channel", Consts.getUmengChannel());
                                map.put("mobileNo", mobile);
                                map.put("nickName", EfunboxUtil.setPhoneMiddle(mobile));
                                Logger.e("Consts.getmConstsBaiDuUserBean().getUserInfo().getUserId():" + Consts.getmConstsBaiDuUserBean().getUserInfo().getUserId());
                                map.put("userId", Consts.getmConstsBaiDuUserBean().getUserInfo().getUserId());
                                // The stored user_grade is sent when present and not empty;
                                // otherwise the grade defaults to PRIMARY_FIRST_GRADE.
                                if (MMKVUtil.getInstance().decodeString("user_grade") != null && !MMKVUtil.getInstance().decodeString("user_grade").equals("")) {
                                    map.put("grade", MMKVUtil.getInstance().decodeString("user_grade"));
                                } else {
                                    map.put("grade", "PRIMARY_FIRST_GRADE");
                                }
                                String jsonString = mGson.toJson(map);
                                userApiServer.registerUserId(activity, jsonString, new Callback() {
                                    @Override
                                    public void onFailure(HttpInfo info) throws IOException {
                                        Logger.e("手机号注册失败：" + info.getRetDetail());
                                        Toast.makeText(activity, "注册失败", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onSuccess(HttpInfo info) throws IOException {
                                        Logger.e("注册用户：" + info.getRetDetail());
                                        HttpResultBean<UserBean> result = info.getRetDetail(new TypeToken<HttpResultBean<UserBean>>() {
                                        }.getType());
                                        // The returned uid and user are stored in Consts, with the
                                        // nickname set to the mobile passed through
                                        // setPhoneMiddle, before refUserInfo lets the subclass
                                        // refresh its display.
                                        Consts.setUID(result.getData().getUid());
                                        String mobileNo = EfunboxUtil.setPhoneMiddle(result.getData().getMobile());
                                        result.getData().setNickName(mobileNo);
                                        Consts.setmConstsUserBean(result.getData());
                                        refUserInfo(Consts.getmConstsUserBean());
                                        Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
                                        userApiServer.loginSign(activity, new Callback() {
                                            @Override
                                            public void onFailure(HttpInfo info) throws IOException {

                                            }

                                            @Override
                                            public void onSuccess(HttpInfo info) throws IOException {
                                                HttpResultBean<SignBean> result = info.getRetDetail(new TypeToken<HttpResultBean<SignBean>>() {
                                                }.getType());
                                                // The sign-in toast is shown for 2000 ms, with the
                                                // reward count, only when the result reports the
                                                // user as signed in.
                                                if (result.getData().getIsSign()) {
                                                    CusToast.getInstance(activity).show("恭喜签到成功\n奖励" + result.getData().getCount() + "朵小红花", 2000);
                                                }
                                            }
                                        });
                                    }
                                });
                            } else {
                                Toast.makeText(activity, "手机号不正确", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } else if (intent.slots.get(0).value.equals("FAIL")) {

                }
            }
        }


        @Override
        public void onClickLink(String url, HashMap<String, String> attributes) {
            BaseFragment.this.botOnClickLink(url, attributes);
        }

        @Override
        public void onHandleScreenNavigatorEvent(int action) {
            BaseFragment.this.botOnHandleScreenNavigatorEvent(action);
        }

    };

    /**
     * Empty defaults for subclasses to override; they receive forwarded navigator actions, link
     * clicks and intents.
     */
    protected void botOnHandleScreenNavigatorEvent(int action) {

    }

    protected void botOnClickLink(String url, HashMap<String, String> attributes) {

    }

    protected void botHandleIntent(BotIntent intent, String json) {

    }

    /**
     * Account and purchase callbacks, each forwarding to a bot* hook.
     */
    IAccountChargeMsgListener mIAccountChargeMsgListener = new IAccountChargeMsgListener() {
        @Override
        public void onLinkAccountSucceed(String accountInfo, String accountDetailInfo) {
            BaseFragment.this.botOnLinkAccountSucceed(accountInfo, accountDetailInfo);
        }

        @Override
        public void onChargeStatusUpdated(String chargeStatus, AmountInfo amountBefore, AmountInfo amountAfter, long validTimeMillis,
                                          String renewExpirationTime, String memberStatus, String productInfo) {
            BaseFragment.this.botOnChargeStatusUpdated(chargeStatus, amountBefore, amountAfter, validTimeMillis, renewExpirationTime, memberStatus, productInfo);

        }

        @Override
        public void onBuyStatusUpdated(String s, String orderResult, String errorCode, String errorMsg, String errorDetailMsg, String orderId) {
            // A purchase update turns the need-login flag off, so onResume on the BAIDU channel
            // calls getBaiDuVipInfo and the next user_info intent skips login. The arguments are
            // forwarded in order to botOnBuyStatusUpdated, whose parameter names match the log
            // labels.
            Consts.setIsNeedLogin(false);
            Logger.e("purchaseResult:" + s);
            Logger.e("productId:" + orderResult);
            Logger.e("baiduOrderId:" + errorCode);
            Logger.e("sellerOrderId:" + errorMsg);
            Logger.e("msg:" + errorDetailMsg);
            Logger.e("token:" + orderId);
            if (s.equals("SUCCESS")) {
            } else if (s.equals("ERROR")) {

            } else {

            }
            botOnBuyStatusUpdated(s, orderResult, errorCode, errorMsg, errorDetailMsg, orderId);

        }

    };

    protected void botOnChargeStatusUpdated(String chargeStatus, AmountInfo amountBefore, AmountInfo amountAfter, long validTimeMillis, String renewExpirationTime, String memberStatus, String productInfo) {

    }

    protected void botOnLinkAccountSucceed(String accountInfo, String accountDetailInfo) {

    }

    protected void botOnBuyStatusUpdated(String purchaseResult, String productId, String baiduOrderId, String sellerOrderId, String msg, String token) {

    }

    public void addDisposable(Disposable disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    public void clearDisposable() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations made in onAttach and onCreate and drops any remaining click
        // subscriptions.
        BotRegisterListener.removeListener(mBotIntentCallBack);
        NetworkChangeReceiver.unRegisterObserver(mNetStateChangeObserver);
        clearDisposable();
        super.onDestroy();
    }

    /**
     * throttleFirst takes only the first click in each 2-second window, which drops double taps.
     * The subscription is disposed with the fragment's view.
     */
    public void addUiClickListener(View v, Consumer consumer) {
        addDisposable(RxView.clicks(v)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(consumer));
    }

    @Override
    public void onResume() {
        super.onResume();
        // VIP info is requested on each resume, but only on the BAIDU channel and only while no
        // login is pending.
        if (Consts.getUmengChannel().equals(ChannelCodeEnum.BAIDU.getChannelCode()) && !Consts.getIsNeedLogin()) {
            BotRegisterListener.getBaiDuVipInfo();
        }

    }

    /**
     * Called after a successful phone registration with the user just stored in Consts; empty by
     * default.
     */
    protected void refUserInfo(UserBean constsUserBean) {

    }

}
