/*
 * Shows another user's profile beside a horizontally scrolling grid of their records, and lets the
 * viewer follow or unfollow them. initView attaches the presenter, reads the caller's bundle and
 * asks the presenter for the record list; getOtherRecordSuccess then lets the presenter build the
 * grid. Each scroll event runs loadMoreItem, which asks the presenter for the next page once the
 * trailing Space comes into view. Every onResume reloads the user's info, which comes back through
 * setLeftUserInfo. The follow state is kept in isRemoveFollow and handed back to the calling
 * screen when the back arrow is pressed.
 */
package com.ixrotro.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.ixrotro.reader.R;
import com.ixrotro.reader.annotation.BindView;
import com.ixrotro.reader.base.BaseMvpActivity;
import com.ixrotro.reader.bean.MyInfoBean;
import com.ixrotro.reader.contract.OthersRecordContract;
import com.ixrotro.reader.model.MyFollowModel;
import com.ixrotro.reader.presenter.OthersRecordPresenter;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.GlideUtils;
import com.jakewharton.rxbinding4.view.RxView;
import com.jakewharton.rxbinding4.view.ViewScrollChangeEvent;

import io.reactivex.rxjava3.functions.Consumer;

public class OthersRecordActivity extends BaseMvpActivity<OthersRecordPresenter>
        implements OthersRecordContract.View {

    Activity mActivity;
    @BindView(id = R.id.activity_otherrecord_back)
    ImageView mBack;  //返回箭头
    @BindView(id = R.id.activity_otherrecord_gridlayout)
    GridLayout mGridLayout; //记录布局
    @BindView(id = R.id.activity_otherrecord_scroll)
    HorizontalScrollView mScrollView;
    @BindView(id = R.id.activity_otherrecord_bottomview)
    Space mBottomView;
    @BindView(id = R.id.activity_otherrecord_allcount)
    TextView mAllCount; //所有作品数
    @BindView(id = R.id.activity_otherrecord_norecord)
    FrameLayout mNoRecordLayout; //没有数据
    @BindView(id = R.id.activity_otherrecord_userhead)
    ImageView mUserHead;
    @BindView(id = R.id.activity_otherrecord_fans_count)
    TextView mFansCount; //粉丝数
    @BindView(id = R.id.activity_otherrecord_flower_count)
    TextView mFlowerCount; //鲜花数
    @BindView(id = R.id.activity_otherrecord_look_count)
    TextView mPlayCount; //播放数
    @BindView(id = R.id.activity_otherrecord_username)
    TextView mUserName;
    @BindView(id = R.id.activity_otherrecord_isfans_img)
    ImageView mIsFansCheckBox;

    /**
     * Passed to getLocalVisibleRect as an output buffer, so the screen size it starts with is
     * overwritten on the first scroll check.
     */
    Rect mScreenRect;
    /**
     * Lets loadMoreItem request a page only once each time the bottom Space comes into view; it
     * starts true and is set true again in onDestroy.
     */
    boolean isNeedLoad = true;
    String mOtherId = null;
    /**
     * Name of the screen that opened this one; "default" when the bundle has no "intoPage". The
     * back click and onDestroy both branch on it.
     */
    String intoPage = null;
    /**
     * True when the last follow state reported was "not following". It is returned to the caller
     * as "isRemove".
     */
    boolean isRemoveFollow = false;

    @Override
    public void initView() {
        mActivity = this;
        mPresenter = new OthersRecordPresenter();
        mPresenter.attachView(this);
        // The screen is measured once here and is not measured again if the size changes later.
        mScreenRect = new Rect(0, 0, Consts.getScreenSize()[0], Consts.getScreenSize()[1]);
        // Every scroll change, including small ones, runs loadMoreItem; the isNeedLoad flag keeps
        // this from requesting a page on every event.
        RxView.scrollChangeEvents(mScrollView).subscribe(new Consumer<ViewScrollChangeEvent>() {
            @Override
            public void accept(ViewScrollChangeEvent viewScrollChangeEvent) throws Throwable {
                loadMoreItem();
            }
        });

        // This listener is registered before intoPage is read below, but it only reads intoPage
        // when clicked, and by then initView has finished.
        addUiClick(mBack, new Consumer() {
            @Override
            public void accept(Object o) throws Throwable {
                if (intoPage.equals("MyFollowActivity")) {
                    Intent intent = new Intent();
                    intent.putExtra("isRemove", isRemoveFollow);
                    // Only a caller that came from MyFollowActivity gets result OTHERPAGE_BACK with
                    // "isRemove", so it can drop this user from its list after an unfollow.
                    setResult(MyFollowModel.OTHERPAGE_BACK, intent);
                }
                mActivity.finish();
            }
        });
        // The bundle must be present, because getString is called on it with no null check;
        // "other_uid" identifies whose records and profile are loaded.
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("params_bundle");
        intoPage = bundle.getString("intoPage", "default");
        mOtherId = bundle.getString("other_uid");
        // The presenter receives the record id from the bundle before the list is requested, so it
        // is available when the list is built.
        mPresenter.setBackRecordId(bundle.getString("record_id"));
        mPresenter.getOtherRecordList(mOtherId);
    }

    @Override
    public Activity getActivity() {
        return this.mActivity;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_otherrecord;
    }

    @Override
    public void addUiClick(View view, Consumer consumer) {
        addUiClickListener(view, consumer);
    }

    @Override
    protected void onDestroy() {
        // Re-armed so a presenter that outlives this screen does not see a disarmed flag.
        isNeedLoad = true;
        // Only a launch from RecommendFragment sends the home refresh action through the
        // presenter; the MyFollowActivity and "default" branches do nothing here.
        if (intoPage.equals("RecommendFragment"))
            mPresenter.sendBackReceiver("com.ixrotro.reader.back.home.ref.video.item");
        else if (intoPage.equals("MyFollowActivity")) {
        } else if (intoPage.equals("default")) {

        }
        // The grid is handed to the presenter before super.onDestroy so it can release the child
        // views it created.
        mPresenter.onDestory(mGridLayout);
        super.onDestroy();
    }

    /**
     * When the bottom Space is fully off screen and the grid has more than two children, the flag
     * is armed and nothing loads. Otherwise one page is requested and the flag is disarmed until
     * the Space leaves the screen again. With two or fewer children, the first scroll event loads
     * a page even when the Space is off screen.
     */
    public void loadMoreItem() {
        if (!mBottomView.getLocalVisibleRect(mScreenRect) && mGridLayout.getChildCount() > 2) {
            isNeedLoad = true;
        } else {
            if (isNeedLoad) {
                isNeedLoad = false;
                mPresenter.setGridData(mGridLayout, mNoRecordLayout);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so counts and follow state are refreshed after
        // returning from another screen.
        mPresenter.getOtherUserInfo(mOtherId);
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
    public void getOtherRecordSuccess() {
        // The presenter fills the grid, or shows mNoRecordLayout, from the list it has just
        // fetched.
        mPresenter.initGridLayout(mGridLayout, mNoRecordLayout);
    }

    @Override
    public void setLeftUserInfo(MyInfoBean userInfoBean) {
        mAllCount.setText("作品：" + userInfoBean.getReadAmount());
        // If there is no avatar URL, a placeholder is used instead: gender "1" gets the boy
        // drawable and any other value gets the girl drawable.
        if (userInfoBean.getUser().getAvatar() != null && !userInfoBean.getUser().getAvatar().equals("")) {
            GlideUtils.loadCircleImage(getActivity(), userInfoBean.getUser().getAvatar(), mUserHead);
        } else {
            if (userInfoBean.getUser().getGender().equals("1")) {
                GlideUtils.loadCircleImage(getActivity(), R.drawable.activity_userinfo_setting_boy, mUserHead);
            } else {
                GlideUtils.loadCircleImage(getActivity(), R.drawable.activity_userinfo_setting_girl, mUserHead);
            }
        }
        mFansCount.setText(String.valueOf(userInfoBean.getFansAmount()));//粉丝
        mFlowerCount.setText(String.valueOf(userInfoBean.getIntegralAmount()));//小红花
        mPlayCount.setText(String.valueOf(userInfoBean.getPlayAmount()));//播放数
        // Nicknames longer than six characters are cut. For example, an eight-character name
        // "abcdefgh" is shown as "abcdef...".
        if (userInfoBean.getUser().getNickName().length() > 6) {
            mUserName.setText(userInfoBean.getUser().getNickName().substring(0, 6) + "...");
        } else {
            mUserName.setText(userInfoBean.getUser().getNickName());
        }
        doFollowSuccess(userInfoBean.getLike());
        // The follow button is hidden for the logged-in user's own profile and for the profession
        // value shown here. In those two cases no click listener is set, so no follow request can
        // be sent.
        if (userInfoBean.getUser().getUid().equals(Consts.getUID())) {
            mIsFansCheckBox.setVisibility(View.INVISIBLE);
        } else if (userInfoBean.getUser().getProfession().equals("官方")) {
            mIsFansCheckBox.setVisibility(View.INVISIBLE);
        } else {
            addUiClick(mIsFansCheckBox, o -> {
                //执行关注
                mPresenter.doFollow(userInfoBean.getUser().getUid());
            });
        }
    }

    @Override
    public void doFollowSuccess(boolean isFollow) {
        // The value is stored inverted, so a final state of "not following" tells MyFollowActivity
        // to remove this user from its list.
        isRemoveFollow = !isFollow;
        if (isFollow) {
            mIsFansCheckBox.setImageResource(R.drawable.activity_otherrecord_isfans_true);
        } else {
            mIsFansCheckBox.setImageResource(R.drawable.activity_otherrecord_isfans_false);
        }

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
