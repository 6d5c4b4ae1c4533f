/*
 * Shows the flower screen: a task list, a sign-in streak with its layout, and the flowers earned
 * today. The three presenter requests in initView each return through their own success callback,
 * which fills the matching view. A popup frame replaces the main frame when showWindow is called,
 * and the popup's back arrow switches back, so only one of the two frames is visible at a time.
 */
package com.ixrotro.reader.activity;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.R;
import com.ixrotro.reader.annotation.BindView;
import com.ixrotro.reader.base.BaseMvpActivity;
import com.ixrotro.reader.contract.SafflowerContract;
import com.ixrotro.reader.presenter.SafflowerPresenter;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.EfunboxUtil;

public class SafflowerActivity extends BaseMvpActivity<SafflowerPresenter> implements SafflowerContract.View {

    Activity mActivity;
    @BindView(id = R.id.activity_saffloer_back)
    ImageView mBack;
    @BindView(id = R.id.activity_saffloer_recyclerview)
    RecyclerView mRecyclerView;
    @BindView(id = R.id.activity_saffloer_sign_layout)
    LinearLayout mSignLayout;
    @BindView(id = R.id.activity_saffloer_sign_day)
    TextView mSignDay;
    @BindView(id = R.id.activity_saffloer_follow)
    TextView mSignDayFollow;
    @BindView(id = R.id.activity_saffloer_mainlayout)
    FrameLayout mMainFrame; //主页面
    @BindView(id = R.id.activity_saffloer_window)
    FrameLayout mWindowFrame; //弹窗页面
    @BindView(id = R.id.activity_saffloer_window_back)
    ImageView mWindowBack; //弹窗返回
    @BindView(id = R.id.activity_saffloer_window_item_layout)
    LinearLayout mWindowItemLayout; //弹窗列表
    @BindView(id = R.id.event_pay_into)
    ImageView mEventInto;  //是否需要活动ico

    @Override
    public void initView() {

        mActivity = this;
        mPresenter = new SafflowerPresenter();
        mPresenter.attachView(this);

        // The main frame starts visible and the popup hidden; showWindow and the popup's back
        // arrow later swap these two states.
        mMainFrame.setVisibility(View.VISIBLE);
        mWindowFrame.setVisibility(View.INVISIBLE);

        addUiClickListener(mBack, o -> mActivity.finish());
        //有活动时显示活动入口
        if (Consts.isIsHaveFlowerEvent()) {
            mEventInto.setVisibility(View.VISIBLE);
            addUiClickListener(mEventInto, o -> {
                EfunboxUtil.checkEvents(mActivity);
            });
        }
        addUiClickListener(mWindowBack, o -> {
            mMainFrame.setVisibility(View.VISIBLE);
            mWindowFrame.setVisibility(View.INVISIBLE);
        });
        // The three requests are sent independently, and each result arrives in its own callback,
        // in whatever order the responses come back.
        mPresenter.getTaskData();
        mPresenter.getSignInfo();
        mPresenter.getDayFlower();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_saffloer;
    }

    @Override
    public Activity getActivity() {
        return this.mActivity;
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void onError(String errorMsg) {

    }

    @Override
    public void getTaskSuccess() {
        // The task list is built by the presenter only after getTaskData has succeeded.
        mPresenter.initRecyclearView(mRecyclerView);

    }

    @Override
    public void getSignInfoSuccess(String days) {
        mPresenter.initSignLayout(mSignLayout);
        // days is inserted as given. For example, "5" produces the sentence with 5 as the day
        // count.
        mSignDay.setText(String.format("已连续签到%s天", days));
    }

    @Override
    public void showWindow() {
        mMainFrame.setVisibility(View.INVISIBLE);
        mWindowFrame.setVisibility(View.VISIBLE);
    }

    @Override
    public void getDayFlowerSuccess(String dayFlower) {
        // A leading space is added so the number does not touch the label before it.
        mSignDayFollow.setText(" " + dayFlower);
    }

    @Override
    protected void onDestroy() {
        mPresenter.activityDestory();
        super.onDestroy();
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
