/*
 * Gives the app's screens a shared base. onCreate keeps the screen on and sets the layout from
 * getLayoutId. It then fills @BindView fields by reflection and registers home-key, network,
 * screen, follow-animation, page-loading and bot listeners, which onDestroy unregisters. Based on
 * the channel code in Consts, onResume and onPause drive either an ASRClient voice session (TMAIL)
 * or a MemberSdkManager float view (BAIDU). Broadcasts and SDK callbacks route UI work through
 * baseHandler, which draws flowers, a first-use hint and toasts on the root content view.
 * Subclasses supply the layout, the view setup and the network hooks, and may override the empty
 * bot, screen and user hooks.
 */
package com.ixrotro.reader.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.ailabs.genie.assistant.sdk.asr.ASRClient;
import com.alibaba.ailabs.genie.assistant.sdk.asr.ASRCommandReturn;
import com.alibaba.ailabs.genie.assistant.sdk.asr.AppContextData;
import com.alibaba.ailabs.genie.assistant.sdk.asr.OnASRCommandListener;
import com.alibaba.ailabs.genie.assistant.sdk.asr.OnGetMediaPolicyListener;
import com.alibaba.fastjson.JSONObject;
import com.baidu.duer.bot.directive.payload.AmountInfo;
import com.baidu.duer.botsdk.BotIntent;
import com.baidu.duer.botsdk.IAccountChargeMsgListener;
import com.baidu.duer.membersdk.MemberSdkManager;
import com.baidu.duer.membersdk.view.FloatingView;
import com.ixrotro.reader.R;
import com.ixrotro.reader.annotation.BindView;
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
import com.ixrotro.reader.popwindow.PopWindowUtil;
import com.ixrotro.reader.receiver.HomeKeyEventReceiver;
import com.ixrotro.reader.receiver.NetworkChangeReceiver;
import com.ixrotro.reader.receiver.ScreenListener;
import com.ixrotro.reader.receiver.ShowFollowReceiver;
import com.ixrotro.reader.receiver.ShowPageLoadingReceiver;
import com.ixrotro.reader.tmailsdk.TMailSDKUtil;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.DeviceUuidFactory;
import com.ixrotro.reader.util.EfunboxUtil;
import com.ixrotro.reader.util.LiuHaiScreenUtil;
import com.ixrotro.reader.util.MMKVUtil;
import com.ixrotro.reader.util.SizeUtils;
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
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class BaseActivity extends AppCompatActivity{

    /**
     * Created in onCreate only when the channel code is TMAIL. onResume, onPause and onDestroy
     * check the same channel before using it, so on other channels it stays null and is not
     * touched.
     */
    private ASRClient mAliTVASRManager;

    HomeKeyEventReceiver mHomeReceiver;
    public CompositeDisposable mCompositeDisposable;
    Gson mGson;
    ImageView pageLoading;
    ObjectAnimator pageLoadingRotation; // the spinner's endless rotation, cancelled in onDestroy
    /**
     * Tracks whether pageLoading is attached to the root view, so showPageLoading adds it at most
     * once and hidePageLoading removes it only when it is present.
     */
    boolean pageLoadingShow = false;
    ScreenListener screenListener;
    private FloatingView mFloating;//可拖动的浮窗
    /**
     * The first-use hint overlay while it is on screen, and null otherwise; that null is what lets
     * SHOW_FIRST_TIP inflate it again after removeFirstTipView.
     */
    View mFirstIntoView;


    /**
     * Each network callback first runs the subclass hook. A disconnect also shows a toast built
     * with the application context rather than this activity.
     */
    NetworkChangeReceiver.NetStateChangeObserver mNetStateChangeObserver = new NetworkChangeReceiver.NetStateChangeObserver() {
        @Override
        public void onDisconnect() {
            onGetDisconnect();
            Toast.makeText(Consts.getmApplicAtion(), "网络异常，请检查网络。", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onMobileConnect() {
            onGetMobileConnect();
        }

        @Override
        public void onWifiConnect() {
            onGetWifiConnect();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Adding this activity to the shared list makes it the last element, which the bot
        // callbacks below use as the current activity for login and requests.
        EApplication.mActivityList.add(this);
        EfunboxUtil.initDesignSize(this);
        // Order matters here. setContentView must come before bindViews, because findViewById
        // finds nothing until the layout is inflated. initView runs last, so subclasses can use
        // the bound fields and the mGson and mCompositeDisposable created in initBase.
        setContentView(getLayoutId());
        initBase();
        bindViews(this);
        initView();

        // Only the TMAIL channel gets a voice client. When the stored user id still equals "-1",
        // the SDK is asked for the user and device ids.
        if (Consts.getUmengChannel().equals(ChannelCodeEnum.TMAIL.getChannelCode())){
            mAliTVASRManager = new ASRClient(this);
            if (Consts.getTmailUserId().equals("-1")){
                TMailSDKUtil.getUserId(getBaseContext());
                TMailSDKUtil.getDevieId(getBaseContext());
            }
        }
    }

    /**
     * Each registerReceiver or registerObserver call in this method has a matching unregister in
     * onDestroy. Any listener added here needs a matching removal there, or the receiver keeps a
     * reference to this activity.
     */
    void initBase() {
        // 常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 设置全屏模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LiuHaiScreenUtil.openFullScreenModel(this);
        }
        mGson = new Gson();
        // 设置屏幕大小
        if (Consts.getScreenSize() == null) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // 获取屏幕分辨率
            int w = dm.widthPixels;
            int h = dm.heightPixels;
            int[] size = {w, h};
            Consts.setScreenSize(size);
        }
        // Created here, not lazily, so initView can register click subscriptions right away;
        // addDisposable still recreates it if it is null.
        mCompositeDisposable = new CompositeDisposable();
        // 监听HOME事件。
        mHomeReceiver = new HomeKeyEventReceiver();
        // The home-key receiver listens for the ACTION_CLOSE_SYSTEM_DIALOGS broadcast.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mHomeReceiver, filter);
        NetworkChangeReceiver.registerReceiver(this);
        NetworkChangeReceiver.registerObserver(mNetStateChangeObserver);
        //百度机器人监听
        BotRegisterListener.registerListener(mBotIntentCallBack,mIAccountChargeMsgListener);
        //注册关注动画广播
        ShowFollowReceiver.registerReceiver(this);
        ShowFollowReceiver.registerObserver(showFollow);
        //加载注册广播
        ShowPageLoadingReceiver.registerReceiver(this);
        ShowPageLoadingReceiver.registerObserver(pageLoadingReceiver);


        //监听屏幕开关状态
        screenListener = new ScreenListener(this);
        // Screen-on is ignored. Screen-off and user-present (unlock) are forwarded to the
        // overridable hooks onAppScreenOff and onScreenUserPresent.
        screenListener.begin(new ScreenListener.ScreenStateListener() {
            @Override
            public void onScreenOn() {

            }

            @Override
            public void onScreenOff() {
                onAppScreenOff();
            }

            @Override
            public void onUserPresent() {
                onScreenUserPresent();
            }
        });

    }

    /**
     * Layout id.
     *
     * @return the layout id
     */
    public abstract int getLayoutId();

    /**
     * Init view.
     */
    public abstract void initView();

    public static void bindViews(Activity owner) {
        Class clazz = owner.getClass();
        Field[] fields = clazz.getDeclaredFields();
        Method method;
        for (Field field : fields) {
            BindView bindView = field.getAnnotation(BindView.class);
            if (bindView != null) {
                int id = bindView.id();
                if (id != -1) {
                    try {
                        // When the layout has no view with this id, findViewById returns null and
                        // that null is stored in the field.
                        method = clazz.getMethod("findViewById", int.class);
                        try {
                            Object view = method.invoke(owner, id);
                            field.setAccessible(true);
                            field.set(owner, view);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * 注册rx发射
     *
     * @param disposable
     */
    public void addDisposable(Disposable disposable) {
        // Recreates the container when it is missing, so subscriptions added before initBase are
        // still tracked and later cleared.
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    /**
     * 释放点击事件.
     */
    public void clearDisposable() {
        // clear() disposes every tracked subscription but, unlike dispose(), leaves the container
        // usable for later addDisposable calls.
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();// 取消注册rx事件
        }
    }

    /**
     * 注册点击事件.
     *
     * @param view
     * @param consumer
     */
    public void addUiClickListener(final View view, Consumer consumer) {
        // RxBinding点击监听
        Disposable disposable = RxView.clicks(view)
                .throttleFirst(2, TimeUnit.SECONDS)// 2秒钟内只允许点击1次
                .subscribe(consumer);
        // Tracking the subscription lets clearDisposable in onDestroy stop click handling.
        // throttleFirst passes the first click and drops any others in the next 2 seconds. For
        // example, clicks at 0 s, 1 s and 2.5 s deliver only those at 0 s and 2.5 s.
        addDisposable(disposable);
    }


    public ViewGroup getRootView() {
        // android.R.id.content is the FrameLayout that holds the inflated layout, which is why the
        // overlays added to it use FrameLayout.LayoutParams with gravity.
        return findViewById(android.R.id.content);
    }

    /**
     * 根据收到的数量发相应的动画数量
     */
    public void showFollowCountAnim(String count){
        // count must be a decimal integer string, since it goes through Integer.valueOf. Each
        // index i becomes a SHOW_FOLLOW message delayed by i*250 ms. So "3" queues flowers at 0,
        // 250 and 500 ms with arg1 values 0, 1 and 2, and "0" queues none.
        for (int i = 0 ;i < Integer.valueOf(count) ;i++){
            Message msg = new Message();
            msg.what = SHOW_FOLLOW;
            msg.arg1 = i;
            baseHandler.sendMessageDelayed(msg,i * 250);
        }
    }

    public void showFirstTouchView(){
        // Queues the hint rather than building it here, so baseHandler's SHOW_FIRST_TIP case does
        // the inflation.
        baseHandler.sendEmptyMessage(SHOW_FIRST_TIP);
    }

    /**
     * 移除第一次提示框
     */
    public void removeFirstTipView(){
        // After removal the field is nulled, so a second call does nothing and a later
        // SHOW_FIRST_TIP builds a fresh hint.
        if (mFirstIntoView != null){
            getRootView().removeView(mFirstIntoView);
            mFirstIntoView = null;
        }
    }

    public void showPageLoading(){
        // The spinner view and its rotation are built once per activity. The rotation starts at
        // once and keeps running whether or not the view is attached, until onDestroy cancels it.
        if (pageLoading == null){
            pageLoading = new ImageView(this);
            pageLoading.setImageResource(R.drawable.page_loading);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(SizeUtils.dp2px(this,60),SizeUtils.dp2px(this,60));
            params.gravity = Gravity.CENTER;
            pageLoading.setLayoutParams(params);
            ObjectAnimator rotation = ObjectAnimator.ofFloat(pageLoading,"rotation",0.0f,359.0f);
            rotation.setRepeatCount(ValueAnimator.INFINITE);
            rotation.setDuration(1000);

            rotation.start();
            pageLoadingRotation = rotation;
        }

        // This flag stops a second addView of the same view, which would throw
        // IllegalStateException because a view can have only one parent.
        if (pageLoadingShow){
            return;
        }else {
            getRootView().addView(pageLoading);
            pageLoadingShow = true;
        }

    }
    public void hidePageLoading(){
        // Before the first showPageLoading there is nothing to remove.
        if (pageLoading == null){
            return;
        }
        if (pageLoadingShow){
            getRootView().removeView(pageLoading);
            pageLoadingShow = false;
        }
    }




    public Gson getGson() {
        return mGson;
    }

    public void toNextActivity(Class cls){
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    public void toNextActivity(Class cls , Bundle bundle){
        Intent intent = new Intent(this, cls);
        // The bundle travels under the "params_bundle" extra key, so the started activity must
        // read that same key to get it.
        intent.putExtra("params_bundle", bundle);
        startActivity(intent);
    }

    public void toNextActivityForResult(Class cls ,Bundle bundle ,  int requestCode){
        Intent intent = new Intent(this, cls);
        intent.putExtra("params_bundle", bundle);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // On TMAIL the voice client is released on each pause and initialised again in onResume.
        // On BAIDU the float view is dismissed while this activity is paused.
        if(Consts.getUmengChannel().equals(ChannelCodeEnum.TMAIL.getChannelCode())){
            mAliTVASRManager.release();
        }else if (Consts.getUmengChannel().equals(ChannelCodeEnum.BAIDU.getChannelCode())){
            hasResume = false;
            if (mFloating != null){
                mFloating.dismissFloatView();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (Consts.getUmengChannel().equals(ChannelCodeEnum.TMAIL.getChannelCode())){
            try {
                // The command listener, listener type, enable flag and media policy listener are
                // all set before init. An exception from the SDK is printed and the activity
                // carries on without voice control.
                mAliTVASRManager.setOnASRCommandListener(mASRCommandListener);
                mAliTVASRManager.setASRListenerType(OnASRCommandListener.ASRListenerType.DEFAULT_LISTENER);
                mAliTVASRManager.setAliTVASREnable(true);
                mAliTVASRManager.setOnGetMediaPolicyListener(mOnGetMediaPolicyListener);
                mAliTVASRManager.init(getBaseContext(), true);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        else if (Consts.getUmengChannel().equals(ChannelCodeEnum.BAIDU.getChannelCode())){
            hasResume = true;
            // Any earlier float view is dismissed before a new one is shown and stored, so the
            // field always refers to the latest float view, which onPause dismisses.
            if (mFloating != null){
                mFloating.dismissFloatView();
            }
            mFloating = MemberSdkManager.getInstance().showFloatView(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PopWindowUtil.hidePopupWindow();
        // Without this the infinite rotation would keep animating the spinner after the activity
        // is gone.
        if (pageLoadingRotation != null) {
            pageLoadingRotation.cancel();
        }
        Runtime.getRuntime().gc();
        System.gc();

        if(Consts.getUmengChannel().equals(ChannelCodeEnum.TMAIL.getChannelCode())){
            mAliTVASRManager.release();
        }
        // Removing this activity means the bot callbacks no longer pick it as the last, current
        // activity.
        EApplication.mActivityList.remove(this);
        BotRegisterListener.removeListener(mBotIntentCallBack);
        //释放可被点击事件
        clearDisposable();
        // 解除HOME事件注册
        unregisterReceiver(mHomeReceiver);
        NetworkChangeReceiver.unRegisterReceiver(this);
        NetworkChangeReceiver.unRegisterObserver(mNetStateChangeObserver);
        ShowFollowReceiver.unRegisterReceiver(this);
        ShowFollowReceiver.unRegisterObserver(showFollow);
        ShowPageLoadingReceiver.unRegisterReceiver(this);
        ShowPageLoadingReceiver.unRegisterObserver(pageLoadingReceiver);

    }

    /**
     * Empty hooks, called from the ScreenListener callbacks in initBase when the user unlocks the
     * device and when the screen turns off.
     */
    protected void onScreenUserPresent() {
    }

    protected void onAppScreenOff() {
    }

    //监听回调进行操作
    /**
    * 网络断开
    */
    public abstract void onGetDisconnect();
    /**
    * 连接上移动网络
    */
    public abstract void onGetMobileConnect();

    /**
    * 连接上WIFI
    */
    public abstract void onGetWifiConnect();

    /**
     * 用户登录成功后的通知
     */
    protected void onLoginSuccess(){}

    /**
     * 刷新用户信息
     * @param userBean
     */
    protected void refUserInfo(UserBean userBean){}

    /**
     * Every intent is first passed to MemberSdkManager, then routed by name. "all_login" raises
     * the need-login flag and starts login on the last activity in the list. "user_info" stores
     * the parsed user info; it logs in through BotRegisterListener if the flag is set, and
     * otherwise only raises the flag, so a later "user_info" logs in. Intents accepted by
     * isNoLoginIntent go to botHandleIntent, and all others are treated as phone authorisation
     * results.
     */
    IBotIntentCallback mBotIntentCallBack  = new IBotIntentCallback() {
        @Override
        public void handleIntent(BotIntent intent, String json) {

            MemberSdkManager.getInstance().handleIntent(intent, json);
            Logger.e("fragment---intent.name:"+intent.name);
            if (intent.name.equals("all_login")){
                //触发点击登录
                Consts.setIsNeedLogin(true);
                EfunboxUtil.userLogin(EApplication.mActivityList.get(EApplication.mActivityList.size()-1),getRootView());

            }else if (intent.name.equals("user_info")){
                Consts.setmConstsBaiDuUserBean(mGson.fromJson(json,BaiDuUserInfo.class));
                Logger.e("json----"+mGson.toJson(Consts.getmConstsBaiDuUserBean()));
                if (Consts.getIsNeedLogin()){
                    BotRegisterListener.BaiDuLogin();
                }else {
                    Consts.setIsNeedLogin(true);
                }
                botHandleIntent(intent,json);
            } else {
                Logger.e("intent:"+intent.name);
                if (BotRegisterListener.isNoLoginIntent(intent)){ //不是获取手机号
                    Logger.e("不是获取手机号--不是获取手机号:"+intent.name+"---"+intent.slots.toString());
                    botHandleIntent(intent,json);
                }else {//是获取手机号
                    Logger.e("是获取手机号--是获取手机号");
                    // Slot 0 holds the result status, and on "SUCCESS" slot 1 holds the
                    // authorisation code; a "FAIL" status does nothing. The chain fetches the
                    // phone number, registers the user, stores the result and signs in, and each
                    // step starts only from the previous step's success callback.
                    if (intent.slots.get(0).value.equals("SUCCESS")){
                        String authorizeCode = intent.slots.get(1).value;
                        UserApiServerImpl userApiServer = new UserApiServerImpl();
                        Activity activity = EApplication.mActivityList.get(EApplication.mActivityList.size()-1);
                        userApiServer.getBaiDuUserPhone(activity, authorizeCode, new Callback() {
                            @Override
                            public void onSuccess(HttpInfo httpInfo) throws IOException {
                                // The "data" field is read as text and parsed again to get at
                                // "phone"; a number that fails isMobileNO only produces a toast.
                                JSONObject jsonObject = JSONObject.parseObject(httpInfo.getRetDetail().toString());
                                JSONObject data_json = JSONObject.parseObject(jsonObject.getString("data"));
                                String phone = data_json.getString("phone");
                                Logger.e("获取的手机号："+phone);
                                if (EfunboxUtil.isMobileNO(phone)){
                                    Map<String,String> body = new HashMap<>();
                                    body.put("deviceCode",DeviceUuidFactory.getUuid());
                                    body.put("channel",Consts.getUmengChannel());
                                    body.put("mobileNo",phone);
                                    body.put("nickName", EfunboxUtil.setPhoneMiddle(phone));
                                    //此处设置的UserId是百度用户信息里的UserId
                                    Logger.e("Consts.getmConstsBaiDuUserBean().getUserInfo().getUserId():"+Consts.getmConstsBaiDuUserBean().getUserInfo().getUserId());
                                    // userId comes from the stored BaiDu user info, so this step
                                    // relies on a "user_info" intent having been handled earlier.
                                    body.put("userId",Consts.getmConstsBaiDuUserBean().getUserInfo().getUserId());
                                    String grade = MMKVUtil.getInstance().decodeString("user_grade");
                                    // A stored grade that is null or empty falls back to
                                    // PRIMARY_FIRST_GRADE.
                                    if (grade == null || grade.equals(""))
                                        body.put("grade","PRIMARY_FIRST_GRADE");
                                    else body.put("grade",grade);

                                    String values = mGson.toJson(body);
                                    Logger.e("json:"+values);
                                    //注册用户信息
                                    userApiServer.registerUserId(activity,values, new Callback() {
                                        @Override
                                        public void onSuccess(HttpInfo httpInfo) throws IOException {
                                            Logger.e("手机号注册成功："+httpInfo.getRetDetail());
                                            HttpResultBean<UserBean> httpresultbean = httpInfo.getRetDetail(new TypeToken<HttpResultBean<UserBean>>(){}.getType());
                                            // The registered user becomes the app-wide user in
                                            // Consts. Its nickname is rebuilt from the returned
                                            // mobile number through setPhoneMiddle before
                                            // refUserInfo lets the subclass refresh its display.
                                            Consts.setUID(httpresultbean.getData().getUid());
                                            String nickName = EfunboxUtil.setPhoneMiddle(httpresultbean.getData().getMobile());
                                            httpresultbean.getData().setNickName(nickName);
                                            Consts.setmConstsUserBean(httpresultbean.getData());
                                            Logger.e("看看到底对没有:"+mGson.toJson(Consts.getmConstsUserBean()));
                                            refUserInfo(Consts.getmConstsUserBean());
                                            Toast.makeText(activity,"登录成功",Toast.LENGTH_SHORT).show();
                                            //签到
                                            userApiServer.loginSign(activity, new Callback() {
                                                @Override
                                                public void onSuccess(HttpInfo info) throws IOException {
                                                    Logger.e("info:"+info.getRetDetail());
                                                    HttpResultBean<SignBean> resultBean = info.getRetDetail(new TypeToken<HttpResultBean<SignBean>>(){}.getType());
                                                    if (resultBean.getData().getIsSign()){
                                                        CusToast.getInstance(activity).show("恭喜签到成功\n"+"奖励"+resultBean.getData().getCount()+"朵小红花",2000);
                                                    }
                                                }

                                                @Override
                                                public void onFailure(HttpInfo info) throws IOException {

                                                }
                                            });
                                            EfunboxUtil.checkEvents(activity);
                                        }

                                        @Override
                                        public void onFailure(HttpInfo httpInfo) throws IOException {
                                            Logger.e("手机号注册失败："+httpInfo.getRetDetail());
                                            Toast.makeText(activity,"注册失败",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }else {
                                    Toast.makeText(activity,"手机号不正确",Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(HttpInfo httpInfo) throws IOException {

                            }
                        });
                    }else if (intent.slots.get(0).value.equals("FAIL")){ //登录失败

                    }

                }

            }


        }

        // Link clicks and screen navigator events are passed unchanged to the overridable bot
        // hooks.
        @Override
        public void onClickLink(String url,HashMap<String,String> map) {
            botOnClickLink(url,map);
        }
        @Override
        public void onHandleScreenNavigatorEvent(int type) {
            botOnHandleScreenNavigatorEvent(type);
        }    };

    /**
     * 需要处理的意图
     * @param intent
     */
    protected void botHandleIntent(BotIntent intent, String value){};

    protected void botOnHandleScreenNavigatorEvent(int type) {

    }
    protected void botOnClickLink(String url,HashMap<String,String> params){

    }

    protected void botOnLinkAccountSucceed(String accountLink, String followUrl)
    {
    }

    protected void botOnChargeStatusUpdated(
            String chargeResult, AmountInfo needAmount, AmountInfo remindAmount,
            long chargeFee, String currency, String orderId, String asin)
    {
    }


    /**
     * Registered together with the intent callback in initBase. Link and charge events are passed
     * straight to the overridable bot hooks.
     */
    IAccountChargeMsgListener mIAccountChargeMsgListener = new IAccountChargeMsgListener() {
        @Override
        public void onLinkAccountSucceed(String accountLink, String followUrl) {
            botOnLinkAccountSucceed(accountLink,followUrl);
        }

        @Override
        public void onChargeStatusUpdated(String chargeResult, AmountInfo needAmount, AmountInfo remindAmount, long chargeFee, String currency, String orderId, String asin) {
            botOnChargeStatusUpdated(chargeResult,needAmount,remindAmount,chargeFee,currency,orderId,asin);
        }

        @Override
        public void onBuyStatusUpdated(String purchaseResult, String productId, String baiduOrderId, String sellerOrderId, String msg,String token) {
            // Every purchase result clears the need-login flag, so the next "user_info" intent
            // only raises it again instead of logging in. "SUCCESS" refreshes VIP info, and every
            // result, "ERROR" and unknown ones included, then reaches botOnBuyStatusUpdated.
            Consts.setIsNeedLogin(false);
            Logger.e("purchaseResult:"+purchaseResult);
            Logger.e("productId:"+productId);
            Logger.e("baiduOrderId:"+baiduOrderId);
            Logger.e("sellerOrderId:"+sellerOrderId);
            Logger.e("msg:"+msg);
            Logger.e("token:"+token);
            if (purchaseResult.equals("SUCCESS")){
                //成功
                BotRegisterListener.getBaiDuVipInfo();
            }else if (purchaseResult.equals("ERROR")){
                //失败

            }
            botOnBuyStatusUpdated(purchaseResult,productId,baiduOrderId,sellerOrderId,msg,token);
        }
    };


    protected void botOnBuyStatusUpdated(String purchaseResult, String productId,
                                         String baiduOrderId, String sellerOrderId, String msg,String token){

    }

    //以上为百度机器联系和监听

    //以下为天猫机器人联系和监听
    OnASRCommandListener mASRCommandListener = new OnASRCommandListener() {
        @Override
        public void onASRStatusUpdated(OnASRCommandListener.ASRStatus status, Bundle bundle){
            Logger.e("mASRCommandListener");
        }
        // Each recognition callback only logs or returns null, so no voice command is acted on
        // here.
        @Override
        public ASRCommandReturn onNLUResult(String text, String domain, String command, Bundle bundle){
            Logger.e("ASRCommandReturn");
            return null;
        }
        @Override
        public void getAppContextData(AppContextData data){
            Logger.e("AppContextData");
        };
        @Override
        public Bundle getSceneInfo(Bundle bundle){return null;};
        @Override
        public Bundle asrToClient(Bundle bundle){return null;};

        @Override
        public void onASRServiceStatusUpdated(OnASRCommandListener.ASRServiceStatus asrServiceStatus) {
            Logger.e("onASRServiceStatusUpdated");

            // Turns the connection status into a toast message tagged with the current thread id.
            // dispatchMessage runs handleMessage at once on the calling thread instead of queueing
            // it on baseHandler's looper.
            Message msg = new Message();
            if (asrServiceStatus == OnASRCommandListener.ASRServiceStatus.ASR_SERVICE_STATUS_CONNECTED) {
                msg.what = TMAIL_INIT_SUCCESS;
                msg.obj = "语音服务注册成功..." + "（" + Thread.currentThread().getId() + "）";

            } else {
                msg.what = TMAIL_INIT_ERROR;
                msg.obj = "语音服务注册失败..." + "（" + Thread.currentThread().getId() + "）";

            }
            baseHandler.dispatchMessage(msg);
        }
    };

    OnGetMediaPolicyListener mOnGetMediaPolicyListener = new OnGetMediaPolicyListener() {
        @Override
        public int onGetMediaPolicy() {
            return 2;
        }
    };
    //以上为天猫机器人的联系和监听

    //以下为handler处理
    Handler baseHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Queued messages run on the looper of the thread that built this activity, and
            // dispatchMessage calls run on the caller's thread. Returning false lets Handler's own
            // handleMessage run as well.
            switch (msg.what){
                case TMAIL_INIT_SUCCESS:
                    Toast.makeText(getBaseContext(),msg.obj.toString(),Toast.LENGTH_SHORT).show();
                    break;
                case TMAIL_INIT_ERROR:
                    Toast.makeText(getBaseContext(),msg.obj.toString(),Toast.LENGTH_SHORT).show();
                    break;
                case SHOW_FOLLOW:
                    // Each SHOW_FOLLOW message adds one 50 dp flower at the right edge, vertically
                    // centred with an 80 dp top margin. Odd arg1 values end up with a 60 dp right
                    // margin and even ones keep 0, so consecutive flowers alternate between two
                    // columns.
                    final ImageView imageView = new ImageView(getBaseContext());
                    imageView.setImageResource(R.drawable.testhua);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(SizeUtils.dp2px(Consts.getmApplicAtion().getBaseContext(),50),SizeUtils.dp2px(Consts.getmApplicAtion().getBaseContext(),50));
                    layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    layoutParams.topMargin = SizeUtils.dp2px(Consts.getmApplicAtion().getBaseContext(),80);

                    if (msg.arg1 % 2 != 0){
                        layoutParams.rightMargin = SizeUtils.dp2px(Consts.getmApplicAtion().getBaseContext(),20);
                        layoutParams.rightMargin = SizeUtils.dp2px(Consts.getmApplicAtion().getBaseContext(),60);
                    }
                    imageView.setLayoutParams(layoutParams);
                    getRootView().addView(imageView);
                    // The flower rises 200 px and fades out over 1500 ms, doubles in size over
                    // 1000 ms and turns once per second. The listener removes it from the root
                    // view when the set ends.
                    ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(imageView,"translationY",0,-200);
                    objectAnimatorY.setDuration(1500);
                    ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofFloat(imageView,"alpha",1,0);
                    objectAnimatorAlpha.setDuration(1500);
                    ObjectAnimator rotation = ObjectAnimator.ofFloat(imageView,"rotation",0.0f,359.0f);
                    rotation.setRepeatCount(ValueAnimator.INFINITE);
                    rotation.setDuration(1000);
                    ObjectAnimator scaleXo = ObjectAnimator.ofFloat(imageView,"scaleX",1,2);
                    ObjectAnimator scaleYo = ObjectAnimator.ofFloat(imageView,"scaleY",1,2);
                    scaleXo.setDuration(1000);
                    scaleYo.setDuration(1000);
                    rotation.setInterpolator(new LinearInterpolator());

                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.play(objectAnimatorY).with(objectAnimatorAlpha).with(rotation).with(scaleXo).with(scaleYo);
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            getRootView().removeView(imageView);
                        }
                    });
                    animatorSet.start();
                    break;
                case SHOW_FIRST_TIP:

                    // A hint is built only when none is showing. Its first_touch image moves
                    // between 80 px and -30 px translation every 1500 ms, repeating forever.
                    // Touching the overlay pauses the animation and removes the hint.
                    if (mFirstIntoView == null){
                        mFirstIntoView = LayoutInflater.from(getBaseContext()).inflate(R.layout.first_tip,null);
                        ImageView v_first_touch = mFirstIntoView.findViewById(R.id.first_touch);
                        FrameLayout.LayoutParams first_layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
                        first_layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                        first_layoutParams.rightMargin = SizeUtils.dp2px(Consts.getmApplicAtion().getBaseContext(),30);
                        mFirstIntoView.setLayoutParams(first_layoutParams);
                        ObjectAnimator animatorY_first = ObjectAnimator.ofFloat(v_first_touch,"translationY",80,-30,80);
                        animatorY_first.setDuration(1500);
                        animatorY_first.setRepeatCount(ValueAnimator.INFINITE);
                        animatorY_first.setInterpolator(new LinearInterpolator());
                        getRootView().addView(mFirstIntoView);
                        AnimatorSet first_animatorSet = new AnimatorSet();
                        mFirstIntoView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                first_animatorSet.pause();
                                removeFirstTipView();
                                return true;
                            }
                        });
                        first_animatorSet.play(animatorY_first);
                        first_animatorSet.start();
                    }

                    // first_into is stored as false each time this message is handled, even when a
                    // hint was already on screen.
                    MMKVUtil.getInstance().encode("first_into",false);
                    break;

            }
            return false;
        }
    });

    /**
     * Message codes routed by the switch in baseHandler; they must stay distinct from one another.
     */
    private static final int TMAIL_INIT_SUCCESS = 21780;
    private static final int TMAIL_INIT_ERROR = 21781;
    private static final int SHOW_FOLLOW = 21778;
    private static final int SHOW_FIRST_TIP = 21779;

    //以上为handler处理

    //以下为广播处理
    ShowFollowReceiver.ShowFollow showFollow = new ShowFollowReceiver.ShowFollow() {
        @Override
        public void showFollow(Intent intent) {
            // The count arrives as a string extra under "follow_count" and is passed on unchanged.
            showFollowCountAnim(intent.getStringExtra("follow_count"));
        }
    };
    /**
     * Show and hide broadcasts map straight onto showPageLoading and hidePageLoading. Their
     * pageLoadingShow check means a repeated broadcast of the same kind changes nothing.
     */
    ShowPageLoadingReceiver.PageLoading pageLoadingReceiver = new ShowPageLoadingReceiver.PageLoading() {
        @Override
        public void show(Intent intent) {
            showPageLoading();
        }

        @Override
        public void hide(Intent intent) {
            hidePageLoading();
        }
    };
    //以上为广播处理


    private boolean hasResume = false;

}
