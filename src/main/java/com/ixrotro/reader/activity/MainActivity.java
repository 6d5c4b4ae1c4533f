/*
 * Home screen with a left column of radio-button tabs over a fragment container, driven by a
 * MainPresenter built on the support fragment manager. initView attaches the presenter, routes tab
 * changes and the exit icon, hides the tab column, and asks the presenter about login and debug
 * state. setCheckIndex lays out the buttons, picks the starting tab and shows the column. While
 * resumed, a broadcast receiver turns three app actions into presenter refreshes or a new
 * setCheckIndex call. Key presses, resume and destroy also go to the presenter, and the assistant
 * callbacks forward to the base class, some with logging.
 */
package com.ixrotro.reader.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baidu.duer.bot.directive.payload.AmountInfo;
import com.baidu.duer.botsdk.BotIntent;
import com.ixrotro.reader.R;
import com.ixrotro.reader.annotation.BindView;
import com.ixrotro.reader.base.BaseActivity;
import com.ixrotro.reader.base.BaseMvpActivity;
import com.ixrotro.reader.contract.MainContract;
import com.ixrotro.reader.popwindow.PopWindowUtil;
import com.ixrotro.reader.presenter.MainPresenter;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.SizeUtils;
import com.orhanobut.logger.Logger;

import java.util.HashMap;

public class MainActivity extends BaseMvpActivity<MainPresenter> implements MainContract.View {

    @BindView(id =R.id.main_fragment_layout)
    FrameLayout mFragmentLayout;
    @BindView(id =R.id.main_left_tab_layout)
    RadioGroup mRadioGroupTab;
    @BindView(id =R.id.main_left_tab_layout_character)
    RadioButton mCharacterBtn;
    @BindView(id =R.id.main_left_tab_layout_event)
    RadioButton mEventBtn;
    @BindView(id = R.id.main_left_tab_layout_recommend)
    RadioButton mRecommendBtn;
    @BindView(id = R.id.main_left_tab_layout_follow)
    RadioButton mFollowBtn;
    @BindView(id = R.id.main_left_tab_layout_myinfo)
    RadioButton mMyInfoBtn;
    @BindView(id = R.id.activity_main_exitapp_icon)
    ImageView mExitApp;
    @BindView(id = R.id.main_left_tab_linearlayout)
    LinearLayout mTabLayout;
    Activity mActivity;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }
    @Override
    public void initView() {
        // Built and attached before the listeners are set, because the radio group and key
        // handlers call it.
        mPresenter = new MainPresenter(getSupportFragmentManager());
        mPresenter.attachView(this);
        mActivity = this;
        // Every checked-tab change reaches the presenter with the group and the checked button id,
        // including the one that setCheckIndex posts.
        mRadioGroupTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
               mPresenter.onRadioChecked(group,checkedId);
            }
        });
            addUiClickListener(mExitApp,v->PopWindowUtil.showExitAppWindow(getActivity(),getRootView()));

        // The tab column stays hidden until setCheckIndex has arranged the buttons and chosen a
        // start tab.
        mTabLayout.setVisibility(View.GONE);
        mPresenter.userIsLogin();
        mPresenter.checkModelIsDebug();
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registerReceiver in onResume, so broadcasts sent while the activity is
        // paused are not received here.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter hears about the resume before the receiver is registered, so no broadcast
        // can reach it first.
        mPresenter.activityResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixrotro.reader.ref.my.fragment");
        intentFilter.addAction("com.ixrotro.reader.back.home.ref.video.item");
        intentFilter.addAction("com.ixrotro.reader.main.setindex");
        registerReceiver(receiver,intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.activityDestroy();
    }
    @Override
    protected void onStop() {
        super.onStop();
        ((BaseActivity)getActivity()).removeFirstTipView();
    }
    /**
     * The presenter alone decides whether the key is consumed; super.onKeyDown is not called here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mPresenter.onKeyDown(keyCode,event);
    }
    /**
     * The action strings must match the three added in onResume. The record action passes its
     * "recordId" extra, which is null if the sender left it out.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.ixrotro.reader.back.home.ref.video.item")) {
                mPresenter.refRecordById(intent.getStringExtra("recordId"));
            } else if (intent.getAction().equals("com.ixrotro.reader.ref.my.fragment")) {
                mPresenter.refMyFragment();
            }else if (intent.getAction().equals("com.ixrotro.reader.main.setindex")) {
                setCheckIndex();
            }
        }
    };

    @Override
    public ViewGroup getRootView() {
        return (ViewGroup) findViewById(android.R.id.content);
    }

    @Override
    public void setCheckIndex() {
        // Example: with no "defaultIndex" extra, the third child (index 2) is checked, or the
        // second (index 1) when Consts.hasOtherEvent is set; an extra of 0 picks the first child,
        // and any negative extra falls back to the default.
        int defaultIndex = 2;
        // With the event tab present, one 120 dp square LayoutParams object is set on all five
        // buttons and each gets its small background; the event tab is shown and the exit icon
        // becomes an 80 dp centered square with a 20 dp top margin.
        if(Consts.hasOtherEvent) {
            defaultIndex = 1;
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(SizeUtils.dp2px(mActivity,120),SizeUtils.dp2px(mActivity,120));
            mMyInfoBtn.setLayoutParams(lp);
            mMyInfoBtn.setBackground(mActivity.getResources().getDrawable(R.drawable.main_left_tab_myinfo_small_selector));

            mEventBtn.setLayoutParams(lp);
            mEventBtn.setBackground(mActivity.getResources().getDrawable(R.drawable.main_left_tab_event_selector));
            mEventBtn.setVisibility(View.VISIBLE);

            mRecommendBtn.setLayoutParams(lp);
            mRecommendBtn.setBackground(mActivity.getResources().getDrawable(R.drawable.main_left_tab_recommend_small_selector));

            mFollowBtn.setLayoutParams(lp);
            mFollowBtn.setBackground(mActivity.getResources().getDrawable(R.drawable.main_left_tab_follow_small_selector));

            mCharacterBtn.setLayoutParams(lp);
            mCharacterBtn.setBackground(mActivity.getResources().getDrawable(R.drawable.main_left_tab_character_small_selector));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(SizeUtils.dp2px(mActivity,80),SizeUtils.dp2px(mActivity,80));
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
            layoutParams.topMargin = SizeUtils.dp2px(mActivity,20);
            mExitApp.setLayoutParams(layoutParams);
        }
        // The index counts RadioGroup children, so it must point at a RadioButton; a value at or
        // past the child count makes getChildAt return null, and the posted task then throws.
        int index = getIntent().getIntExtra("defaultIndex",defaultIndex);
        if(index < 0) {
            index = defaultIndex;
        }
        final int startIndex = index;
        // The check runs 50 ms later on the group's queue, so onCheckedChanged and the presenter's
        // tab switch happen after this method has returned and the column is visible.
        mRadioGroupTab.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((RadioButton)mRadioGroupTab.getChildAt(startIndex)).setChecked(true);
            }
        },50);
        mTabLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public void onLoginSuccess() {
    }

    @Override
    protected void botHandleIntent(BotIntent intent, String customData) {
        super.botHandleIntent(intent, customData);
        // customData is logged twice, under two different prefixes.
        Logger.e("botHandleIntent:"+customData);
        Logger.e("customData:"+customData);
    }

    @Override
    protected void botOnClickLink(String url, HashMap<String, String> extraInfo) {
        super.botOnClickLink(url, extraInfo);
        Logger.e("botOnClickLink:"+url);
    }

    @Override
    protected void botOnHandleScreenNavigatorEvent(int navigate) {
        super.botOnHandleScreenNavigatorEvent(navigate);
    }

    @Override
    protected void botOnLinkAccountSucceed(String refreshToken, String accessToken) {
        super.botOnLinkAccountSucceed(refreshToken, accessToken);
    }

    @Override
    protected void botOnChargeStatusUpdated(String orderId, AmountInfo preferential, AmountInfo original, long actualAmount, String payStatus, String message, String payMethod) {
        super.botOnChargeStatusUpdated(orderId, preferential, original, actualAmount, payStatus, message, payMethod);
    }

    @Override
    protected void botOnBuyStatusUpdated(String alixId, String orderId, String payStatus, String message, String params, String payMethod) {
        super.botOnBuyStatusUpdated(alixId, orderId, payStatus, message, params, payMethod);
    }

    @Override
    protected void onScreenUserPresent() {
        super.onScreenUserPresent();
    }

    @Override
    protected void onAppScreenOff() {
        super.onAppScreenOff();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.e("onConfigurationChanged:");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
