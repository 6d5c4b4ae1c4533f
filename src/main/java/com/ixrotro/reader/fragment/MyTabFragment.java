/*
 * Builds the user profile tab: a header with avatar, nickname, grade, counters, VIP state and an
 * unread badge, above a grid of the user's records that the presenter fills page by page. initView
 * binds the views, prepares the grid through the presenter and requests profile data. The
 * presenter reports back through setUserInfo, setRecordSize, getIsBuySuccess and
 * changeRecordStatusSuccess. Scroll changes drive loadMoreItem, where the isNeedLoad flag allows
 * one page request per arrival at the bottom. Header taps post a user event and open the matching
 * screen, and lifecycle calls are forwarded to the presenter.
 */
package com.ixrotro.reader.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.baidu.duer.botsdk.BotIntent;
import com.ixrotro.reader.R;
import com.ixrotro.reader.activity.CustomerServiceActivity;
import com.ixrotro.reader.activity.MessageActivity;
import com.ixrotro.reader.activity.MyCollectionActivity;
import com.ixrotro.reader.activity.MyFollowActivity;
import com.ixrotro.reader.activity.SafflowerActivity;
import com.ixrotro.reader.activity.UserInfoSettingActivity;
import com.ixrotro.reader.base.BaseMvpFragment;
import com.ixrotro.reader.bean.MyInfoBean;
import com.ixrotro.reader.bean.UserEventEnum;
import com.ixrotro.reader.contract.MyTabFragmentContract;
import com.ixrotro.reader.presenter.MyTabFragmentPresenter;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.EfunboxUtil;
import com.ixrotro.reader.util.GlideUtils;
import com.ixrotro.reader.util.TimeUtil;
import com.jakewharton.rxbinding4.view.RxView;

import io.reactivex.rxjava3.functions.Consumer;

public class MyTabFragment extends BaseMvpFragment<MyTabFragmentPresenter> implements MyTabFragmentContract.View {

    ImageView mHeaderUserImg;
    ImageView mHeadUserSetting;
    TextView mHeadUserPhone;
    TextView mHeadUserGrade;
    TextView mHeadUserFans;
    TextView mHeadUserPlayCount;
    FrameLayout mHeadUserVip;
    FrameLayout mHeadUserRedFlower;
    ImageView mHeadUserMyAttention;
    ImageView mHeadUserMyCollection;
    FrameLayout mHeadUserMessage;
    ImageView mHeadUserCustomerService;
    TextView mFlowerCount;
    View mRootView;
    HorizontalScrollView mScrollView;
    Space mBottomView;
    TextView mRecordSize;

    Rect mScreenRect;
    FrameLayout mUnReadIcon;
    FrameLayout mUserLayout;
    GridLayout mGridLayout;
    TextView mOverDate;
    FrameLayout mNoRecordLayout;

    /**
     * Gate for paging. It starts true so the first arrival at the bottom loads, is cleared when a
     * request is made, and is set again only after leaving the bottom or when the view is
     * destroyed.
     */
    boolean isNeedLoad = true;

    @Override
    protected void initView(View view) {
        mPresenter = new MyTabFragmentPresenter(getContext());
        mPresenter.attachView(this);

        mRootView = view;

        mScrollView = view.findViewById(R.id.fragment_main_user_scrollview);
        mBottomView = view.findViewById(R.id.fragment_main_user_bottomview);
        mRecordSize = view.findViewById(R.id.fragment_main_user_myrecordsize);
        //获取全屏的大小 后面判断 recyclerview 的view 是否可见
        mScreenRect = new Rect(0, 0, Consts.getScreenSize()[0], Consts.getScreenSize()[1]);

        // Header widgets are looked up inside the head layout, while the badge, grid and flower
        // counter below are looked up from the root view.
        FrameLayout head = view.findViewById(R.id.fragment_main_user_head_layout);

        mHeaderUserImg = head.findViewById(R.id.fragment_main_user_head);
        mHeadUserSetting = head.findViewById(R.id.fragment_main_user_setting);
        mHeadUserPhone = head.findViewById(R.id.fragment_main_user_phonenum);
        mHeadUserGrade = head.findViewById(R.id.fragment_main_user_grade);
        mHeadUserFans = head.findViewById(R.id.fragment_main_user_fans);
        mHeadUserPlayCount = head.findViewById(R.id.fragment_main_user_playcount);
        mHeadUserVip = head.findViewById(R.id.fragment_main_user_vip);
        mOverDate = head.findViewById(R.id.fragment_main_user_vip_date);
        mHeadUserRedFlower = head.findViewById(R.id.fragment_main_user_redflower);
        mHeadUserMyAttention = head.findViewById(R.id.fragment_main_user_myattention);
        mHeadUserMyCollection = head.findViewById(R.id.fragment_main_user_mycollection);
        mHeadUserMessage = head.findViewById(R.id.fragment_main_user_messagenotification);
        mHeadUserCustomerService = head.findViewById(R.id.fragment_main_user_customerservice);

        mUnReadIcon = view.findViewById(R.id.fragment_main_user_unread_icon);
        mUserLayout = view.findViewById(R.id.fragment_main_user_layout);
        mGridLayout = view.findViewById(R.id.fragment_my_recyclerview);
        mNoRecordLayout = view.findViewById(R.id.fragment_main_user_norecord);
        mFlowerCount = view.findViewById(R.id.fragment_main_user_redflower_text);

        // The grid is prepared with its empty-state layout before the profile request is sent.
        mPresenter.initGridLayout(mGridLayout, mNoRecordLayout);
        mPresenter.getMyInfo();
    }

    @Override
    protected void initViewListener() {
        // Every scroll change, in either direction, calls loadMoreItem, which decides on its own
        // whether a page is due.
        RxView.scrollChangeEvents(mScrollView).subscribe(scrollChange -> {
            loadMoreItem();
        });

        // The VIP tap goes straight to payment without posting a user event, unlike the other
        // header taps.
        addUiClick(mHeadUserVip, o -> EfunboxUtil.userPay(getActivity()));
        addUiClick(mHeadUserRedFlower, o -> {
            // Each of the following taps posts its UserEventEnum event first and then starts the
            // matching activity.
            mPresenter.getUserApi().postUserEvent(getActivity(), UserEventEnum.EVENT_INTEGRAL.getEvent());
            toNextActivity(SafflowerActivity.class);
        });
        addUiClick(mHeadUserMyAttention, o -> {
            mPresenter.getUserApi().postUserEvent(getActivity(), UserEventEnum.EVENT_MY_SUBSCRIBE.getEvent());
            toNextActivity(MyFollowActivity.class);
        });
        addUiClick(mHeadUserMyCollection, o -> {
            mPresenter.getUserApi().postUserEvent(getActivity(), UserEventEnum.EVENT_MY_FAVORITES.getEvent());
            toNextActivity(MyCollectionActivity.class);
        });
        addUiClick(mHeadUserMessage, o -> {
            mPresenter.getUserApi().postUserEvent(getActivity(), UserEventEnum.EVENT_MESSAGE.getEvent());
            toNextActivity(MessageActivity.class);
        });
        addUiClick(mHeadUserCustomerService, o -> {
            mPresenter.getUserApi().postUserEvent(getActivity(), UserEventEnum.EVENT_SERVICE.getEvent());
            toNextActivity(CustomerServiceActivity.class);
        });
        addUiClick(mUserLayout, o -> {
            mPresenter.getUserApi().postUserEvent(getActivity(), UserEventEnum.EVENT_MYINFO.getEvent());
            // The settings screen is started with an empty Bundle.
            toNextActivity(UserInfoSettingActivity.class, new Bundle());
        });
    }

    public void onPause() {
        // The presenter is told about the pause before the base class handles it. onResume below
        // uses the same order.
        mPresenter.fragmentPause();
        super.onPause();
    }

    public void onResume() {
        mPresenter.fragmentResume();
        super.onResume();
    }

    @Override
    public ViewGroup getRootView() {
        return (ViewGroup) mRootView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_user;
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
    public void onError(String s) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void addUiClick(View view, Consumer consumer) {
        // Delegates to the base class helper that binds the click consumer to the view.
        addUiClickListener(view, consumer);
    }

    @Override
    public void setUserInfo(MyInfoBean myInfoBean) {
        // A non-empty avatar URL is loaded as a circle. Otherwise gender "1" shows the boy
        // drawable and "0" the girl drawable, and any other gender value leaves the current image
        // unchanged.
        if (myInfoBean.getUser().getAvatar() != null && !myInfoBean.getUser().getAvatar().equals("")) {
            //如果有头像
            GlideUtils.loadCircleImage(getContext(), myInfoBean.getUser().getAvatar(), mHeaderUserImg);
        } else {
            //否则根据性别加载
            if (myInfoBean.getUser().getGender().equals("1")) {
                mHeaderUserImg.setImageResource(R.drawable.activity_userinfo_setting_boy);
            } else if (myInfoBean.getUser().getGender().equals("0")) {
                mHeaderUserImg.setImageResource(R.drawable.activity_userinfo_setting_girl);
            }
        }

        //判断名字 只保留8个字 多的后边用...
        if (myInfoBean.getUser().getNickName().length() > 8) {
            // Length is counted in UTF-16 chars, so a 10-character nickname shows its first 8
            // characters followed by "...".
            mHeadUserPhone.setText(myInfoBean.getUser().getNickName().substring(0, 8) + "...");
        } else {
            mHeadUserPhone.setText(myInfoBean.getUser().getNickName());
        }

        // An empty grade keeps whatever text the grade view already shows.
        if (!TextUtils.isEmpty(myInfoBean.getUser().getGrade())) {
            mHeadUserGrade.setText(EfunboxUtil.getCNGradeByEnum(myInfoBean.getUser().getGrade()));
        }
        mHeadUserFans.setText(String.valueOf(myInfoBean.getFansAmount()));
        mHeadUserPlayCount.setText(String.valueOf(myInfoBean.getPlayAmount()));
        mFlowerCount.setText(String.valueOf(myInfoBean.getIntegralAmount()));
        // The unread amount is parsed from a string. Zero or negative hides the badge with
        // INVISIBLE, so its layout space is kept, while any positive count shows it.
        if (Integer.valueOf(myInfoBean.getUnreadAmount()) <= 0) {
            mUnReadIcon.setVisibility(View.INVISIBLE);
        } else {
            mUnReadIcon.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void setRecordSize(int recordSize) {
        mRecordSize.setText("我的作品："+recordSize);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Re-arming the flag lets a recreated view load its first page when the bottom is reached.
        isNeedLoad = true;//完全销毁刷新
        // The grid is handed to the presenter while it still exists, before super.onDestroyView
        // tears the view down.
        mPresenter.onDestory(mGridLayout);
        super.onDestroyView();
    }

    @Override
    public void loadMoreItem() {
        //R.id.fragment_main_user_bottomview 这个view
        //只有看到这个view 才是真正看到底部了
        boolean isShowBottom = mBottomView.getLocalVisibleRect(mScreenRect);
        // Rearming happens only when the bottom spacer is off-screen and the grid has more than 2
        // children. With 0 to 2 children the else branch runs instead, so a short grid requests a
        // page whenever the flag is set, even if the spacer is not visible.
        if (!isShowBottom && mGridLayout.getChildCount() > 2) {//避免当前数据的总高度不到一屏幕就触发了到底部
            isNeedLoad = true;//离开底部后 下次到底部才可以再次加载
        } else if (isNeedLoad) {
            // The flag is cleared before the request so further scroll events cannot ask again
            // until the user leaves the bottom.
            isNeedLoad = false;
            mPresenter.setGridData(mGridLayout, mNoRecordLayout);
        }
    }

    @Override
    public void getIsBuySuccess(String endTime) {
        // A null or empty end time means nothing has been bought: the plain VIP background shows
        // and the date is hidden. Any other value shows the renew background with the date.
        if (endTime == null || endTime.equals("")) {//未购买
            mHeadUserVip.setBackgroundResource(R.drawable.fragment_my_vip);
            mOverDate.setVisibility(View.GONE);
        } else {
            mHeadUserVip.setBackgroundResource(R.drawable.fragment_my_vip_renew);
            mOverDate.setVisibility(View.VISIBLE);
            mOverDate.setText("到期：" + endTime);
        }
    }

    /**
     * The position indexes a grid child whose tag must be the ImageView holding the visibility
     * icon. Any status other than DISABLE or NORMAL leaves the icon unchanged.
     */
    @Override
    public void changeRecordStatusSuccess(int position, String status) {
        //DISABLE 私有
        //NORMAL 公开（放到公共资源库里）
        if (status.equals("DISABLE")) {
            ((ImageView) mGridLayout.getChildAt(position).getTag()).setImageResource(R.drawable.adapter_item_record_pri);
        } else if (status.equals("NORMAL")) {
            ((ImageView) mGridLayout.getChildAt(position).getTag()).setImageResource(R.drawable.adapter_item_record_pub);
        }
    }

    @Override
    protected void botHandleIntent(BotIntent intent, String json) {
        // After the base handling, a VIP user's expiry is refreshed from the end timestamp in the
        // stored user bean, converted from seconds to a date and passed through getIsBuySuccess.
        super.botHandleIntent(intent, json);

        //返回我的 画面时 看到vip 是到期时间需要再判断一下
        if (EfunboxUtil.checkIsVip()) {
            getIsBuySuccess(TimeUtil.getDateFromSeconds(String.valueOf(Consts.getmConstsBaiDuUserBean()
                    .getUserInfo().getEndTimestamp())));
        }
    }


}
