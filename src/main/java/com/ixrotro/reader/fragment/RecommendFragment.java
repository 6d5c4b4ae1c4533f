/*
 * Shows a vertical video feed with a side panel of author, comment, favorite, like and record
 * controls, acting as the view half of a presenter pair. initView finds the views, creates and
 * attaches the presenter, and, except on the BAIDU channel, starts looping animations on the
 * record button. initViewListener applies the scale and bottom-button settings, wires the click
 * handlers and finally asks the presenter to load the list. The presenter then calls back through
 * the contract: setTopStatus fills the panel for a record, and setFavorites and setLikes report
 * the results of actions. The setters that store settings must run before initViewListener or
 * setTopStatus reads them.
 */
package com.ixrotro.reader.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.duer.bot.directive.payload.AmountInfo;
import com.baidu.duer.botsdk.BotIntent;
import com.ixrotro.reader.R;
import com.ixrotro.reader.activity.CommentActivity;
import com.ixrotro.reader.activity.OthersRecordActivity;
import com.ixrotro.reader.activity.RecordActivity;
import com.ixrotro.reader.base.BaseActivity;
import com.ixrotro.reader.base.BaseMvpFragment;
import com.ixrotro.reader.bean.ChannelCodeEnum;
import com.ixrotro.reader.bean.UserEventEnum;
import com.ixrotro.reader.bean.UserRecordBean;
import com.ixrotro.reader.contract.RecommendFragmentContract;
import com.ixrotro.reader.cusview.CusToast;
import com.ixrotro.reader.presenter.PopWindowPresneter;
import com.ixrotro.reader.presenter.RecommendFragmentPresenter;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.DeviceUtil;
import com.ixrotro.reader.util.EfunboxUtil;
import com.ixrotro.reader.util.FloatingAnimation;
import com.ixrotro.reader.util.GlideUtils;
import com.ixrotro.reader.util.MMKVUtil;
import com.orhanobut.logger.Logger;
import com.ufreedom.floatingview.Floating;
import com.ufreedom.floatingview.FloatingBuilder;

import java.util.HashMap;

/**
 * Implements the view contract the presenter calls back into; the presenter is built in initView
 * rather than passed in, so it is null until then.
 */
public class RecommendFragment extends BaseMvpFragment<RecommendFragmentPresenter> implements RecommendFragmentContract.View {
    FrameLayout mREcommendLayout;
    RecyclerView mRecyclerView;
    FrameLayout mUserHeadLayout;
    FrameLayout mCommentLayout;
    FrameLayout mCollectionLayout;
    FrameLayout mThumbsLayout;
    ImageView mCollectIconView;
    ImageView mThumbIconView;
    ImageView mUserHead;
    TextView mUserPhone;
    TextView mCommentCount;
    TextView mCollentStatus;
    TextView mThumbCount;

    ImageView mVideoUp;
    ImageView mVideoNext;

    LinearLayout mToRecordLayout;
    //激励效果
    ObjectAnimator mToRecordScaleXAnim, mToRecordScaleYAnim;
    /**
     * Looping rotation of the record-button background. Besides driving the spin, its null state
     * tells onDestroyView whether any record animators were created.
     */
    ObjectAnimator mRotationImgAnim;
    AnimatorSet mToRecordScaleSet; // the icon's endless pulse, cancelled in onDestroyView
    ImageView mToRecordRotationbg;
    ImageView mToRecordScaleIcon;
    /**
     * Set by hiddenBottomView and read once in initViewListener to decide whether the up and next
     * buttons exist at all.
     */
    boolean hideBottom;
    /**
     * Index handed to the presenter's initVideoList as the starting item.
     */
    int startPosition;
    /**
     * Raw JSON stored by setDataJson and returned to the presenter through getDataJson.
     */
    String mDataJson = null;
    ChangeCharacterListener mChangeCharacterListener;
    /**
     * List type forwarded to initVideoList; it stays 0 when the no-argument constructor is used.
     */
    int mFragmentType = 0;
    /**
     * Scale for the main layout; 0 means leave the layout unscaled, because only positive values
     * are applied in initViewListener.
     */
    float mRootViewScaleX = 0;
    float mRootViewScaleY = 0;
    /**
     * Read on every setTopStatus call, so it decides whether the read-count panel is shown for
     * each record bound after it is set.
     */
    boolean isShowReadCount = false;
    String intoPage;
    FrameLayout mUserReadCountLayout;
    TextView mUserReadNum;

    //米王是否开通会员
    ImageView isUserVip;

    //是否关注
    ImageView isFollow;

    View mRootView;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_recommend;
    }

    public RecommendFragment() {
        super();
    }

    public RecommendFragment(int fragmentType) {
        mFragmentType = fragmentType;
    }

    @Override
    protected void initView(View view) {
        mRootView = view;
        mRootView.setVisibility(View.INVISIBLE);
        // The presenter is created and attached before any lookups, so it exists for the listeners
        // and the list setup that follow.
        mPresenter = new RecommendFragmentPresenter(getContext());
        mPresenter.attachView(this);
        mREcommendLayout = view.findViewById(R.id.fragment_recommend_layout);
        mRecyclerView = view.findViewById(R.id.fragment_recommend_recyclerview);
        mUserHeadLayout = view.findViewById(R.id.fragment_recommend_user_head_layout);
        mCommentLayout = view.findViewById(R.id.fragment_recommend_comment_layout);
        mCollectionLayout = view.findViewById(R.id.fragment_recommend_collection_layout);
        mThumbsLayout = view.findViewById(R.id.fragment_recommend_thumbs_layout);
        mVideoUp = view.findViewById(R.id.fragment_recommend_video_up);
        mVideoNext = view.findViewById(R.id.fragment_recommend_video_next);

        mToRecordLayout = view.findViewById(R.id.fragment_recommend_to_record_layout);

        mUserHead = view.findViewById(R.id.fragment_recommend_user_head);
        mUserPhone = view.findViewById(R.id.fragment_recommend_user_phone);
        mCommentCount = view.findViewById(R.id.fragment_recommend_comment_num);
        mCollentStatus = view.findViewById(R.id.fragment_recommend_collection_status);
        mThumbCount = view.findViewById(R.id.fragment_recommend_thumbs_num);

        mCollectIconView = view.findViewById(R.id.fragment_recommend_collection_icon);
        mThumbIconView = view.findViewById(R.id.fragment_recommend_thumbs_icon);

        isFollow = view.findViewById(R.id.fragment_main_recommend_isfollow);

        isUserVip = view.findViewById(R.id.fragment_recommend_app_user_isvip);

        //用户被读
        mUserReadCountLayout = view.findViewById(R.id.fragment_recommend_userread_count_layout);
        mUserReadNum = view.findViewById(R.id.fragment_recommend_userread_num);
        // Starts hidden; setTopStatus makes it visible only when isShowReadCount is true.
        mUserReadCountLayout.setVisibility(View.GONE);

        // On the BAIDU channel this whole block is skipped, so the rotation view, the scale icon
        // and all record animators stay null.
        if (!Consts.getUmengChannel().equals(ChannelCodeEnum.BAIDU.getChannelCode())) {
            mToRecordRotationbg = mToRecordLayout.findViewById(R.id.fragment_recommend_to_record_bg);
            // A 0 to 359 degree turn repeated forever with a linear interpolator gives a steady
            // spin of one turn per 1500 ms. Ending at 359 keeps the last frame from being the same
            // angle as the first.
            mRotationImgAnim = ObjectAnimator.ofFloat(mToRecordRotationbg, "rotation", 0, 359);
            mRotationImgAnim.setRepeatCount(ValueAnimator.INFINITE);
            mRotationImgAnim.setDuration(1500);
            LinearInterpolator recordRotation = new LinearInterpolator();
            mRotationImgAnim.setInterpolator(recordRotation);
            mRotationImgAnim.start();

            mToRecordScaleIcon = mToRecordLayout.findViewById(R.id.fragment_recommend_to_record_icon);
            // Each axis grows from 1.0 to 1.2 in 1000 ms and then shrinks back because of REVERSE,
            // so one full pulse takes 2000 ms. Both axes use the same duration and the same
            // interpolator, so they stay in step.
            mToRecordScaleXAnim = ObjectAnimator.ofFloat(mToRecordScaleIcon, "scaleX", 1.0f, 1.2f);
            mToRecordScaleXAnim.setRepeatCount(ValueAnimator.INFINITE);
            mToRecordScaleXAnim.setRepeatMode(ValueAnimator.REVERSE);
            mToRecordScaleXAnim.setDuration(1000);
            LinearInterpolator recordInterpotator = new LinearInterpolator();
            mToRecordScaleXAnim.setInterpolator(recordInterpotator);

            mToRecordScaleYAnim = ObjectAnimator.ofFloat(mToRecordScaleIcon, "scaleY", 1.0f, 1.2f);
            mToRecordScaleYAnim.setRepeatCount(ValueAnimator.INFINITE);
            mToRecordScaleYAnim.setRepeatMode(ValueAnimator.REVERSE);
            mToRecordScaleYAnim.setDuration(1000);
            mToRecordScaleYAnim.setInterpolator(recordInterpotator);
            AnimatorSet animatorSet = new AnimatorSet();
            // play().with() starts the X and Y scaling together as one set, which onDestroyView
            // cancels as a unit.
            animatorSet.play(mToRecordScaleXAnim).with(mToRecordScaleYAnim);
            animatorSet.start();
            mToRecordScaleSet = animatorSet;
        }

    }

    public RecommendFragmentPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    protected void initViewListener() {

        //设置米王登录回调
        if (Consts.getUmengChannel().equals(ChannelCodeEnum.MISOUND.getChannelCode())) {
            EfunboxUtil.setMISoundLoginCallBack(new PopWindowPresneter.MISoundLoginCallBack() {
                @Override
                public void success() {
                    if (EfunboxUtil.checkIsVip()) {
                        if (isUserVip != null) {
                            isUserVip.setVisibility(View.INVISIBLE);
                        }
                    }
                    //不需要回调就需要清除掉
                    EfunboxUtil.clearMISoundLoginCallBack();
                }

                @Override
                public void closeWindow() {

                }
            });
        }

        // Applies the values stored by setLayoutViewScale, so that call must come before this
        // method to have any effect.
        if (mRootViewScaleX > 0) mREcommendLayout.setScaleX(mRootViewScaleX);

        if (mRootViewScaleY > 0) mREcommendLayout.setScaleY(mRootViewScaleY);

        // When the bottom is hidden, the up and next buttons get no click handlers at all, not
        // just no visibility.
        if (hideBottom) {
            mVideoUp.setVisibility(View.GONE);
            mVideoNext.setVisibility(View.GONE);
        } else {
            addUiClickListener(mVideoUp, o -> mPresenter.scrollToUpFunction(mRecyclerView));

            addUiClickListener(mVideoNext, o -> {
                // checkIsOver runs before the scroll to the next video; the presenter is given the
                // list itself to scroll.
                mPresenter.checkIsOver();
                mPresenter.scrollToNextFunction(mRecyclerView, true);
            });
        }

        // The record event is posted on every tap, even before the login check. A logged-in VIP
        // with a non-empty example id opens RecordActivity with that id under "exampleId". An
        // empty id shows a toast, and a non-VIP is sent to userPay.
        addUiClickListener(mToRecordLayout, o -> {


            //到点读
            mPresenter
                    .getUserApi()
                    .postUserEvent(getActivity(), UserEventEnum.EVENT_RECREAD.getEvent());
            if (EfunboxUtil.checkLogin(getActivity(), getRootView())) {

                if (EfunboxUtil.checkIsVip()) {
                    if (!TextUtils.isEmpty(mPresenter.getCurVideoExampleId().toString())) {
                        Bundle bundle = new Bundle();
                        bundle.putString("exampleId", mPresenter.getCurVideoExampleId().toString());
                        toNextActivity(RecordActivity.class, bundle);
                    } else {
                        CusToast.getInstance(getContext()).show("视频id出现问题", 1000);
                    }
                } else {
                    EfunboxUtil.userPay(getActivity());
                }
            }
        });


        // Runs last, after the scale and the listeners are in place, passing the list type and the
        // start index collected by the setters.
        mPresenter.initVideoList(mRecyclerView, mFragmentType, startPosition);

    }

    /**
     * Playback is paused through the presenter before the base class handles the pause.
     */
    @Override
    public void onPause() {
        mPresenter.fragmentPause(mRecyclerView);
        super.onPause();
    }

    @Override
    public void onResume() {
        // VIP status is rechecked on every resume, so the badge disappears once the user is VIP.
        // This path only hides the badge and never shows it again.
        mPresenter.fragmentResume(mRecyclerView);
        if (EfunboxUtil.checkIsVip()) {
            if (isUserVip != null) {
                isUserVip.setVisibility(View.INVISIBLE);
            }
        }
        super.onResume();
    }

    @Override
    public ViewGroup getRootView() {
        return (ViewGroup) mRootView;
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void onError(String message) {

    }

    /**
     * Takes effect only if called before initViewListener, which is the single place hideBottom is
     * read.
     */
    public void hiddenBottomView() {
        hideBottom = true;
    }

    /**
     * Both values are applied only if positive and only in initViewListener; for example, passing
     * (0.9f, 0) scales X alone.
     */
    public void setLayoutViewScale(float scaleX, float scaleY) {
        mRootViewScaleX = scaleX;
        mRootViewScaleY = scaleY;
    }

    /**
     * Affects records bound by later setTopStatus calls, not the one already shown.
     */
    public void showUserReadCount(boolean isShowUserRead) {
        isShowReadCount = isShowUserRead;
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
     * Must be called before initViewListener, which passes startPosition to initVideoList.
     */
    public void scrollPosition(int position) {
        startPosition = position;
    }

    public void setDataJson(String json) {
        mDataJson = json;
    }

    public void setInToPage(String intoPage) {
        this.intoPage = intoPage;
    }

    /**
     * Fills the side panel for one record and rebinds every panel click handler on each call. Each
     * handler captures this userRecordBean, so taps act on the most recently bound record.
     */
    @Override
    public void setTopStatus(UserRecordBean userRecordBean) {
        // An empty or null avatar falls back to a drawable chosen by gender: "1" gives the boy
        // image, and any other value gives the girl image.
        if (userRecordBean.getUser().getAvatar() != null && !userRecordBean.getUser().getAvatar().equals("")) {
            GlideUtils.loadCircleImage(getActivity(), userRecordBean.getUser().getAvatar(), mUserHead);
        } else {
            if (userRecordBean.getUser().getGender().equals("1")) {
                GlideUtils.loadImage(getActivity(), R.drawable.activity_userinfo_setting_boy, mUserHead);
            } else {
                GlideUtils.loadImage(getActivity(), R.drawable.activity_userinfo_setting_girl, mUserHead);
            }
        }

        // Names longer than 6 characters are cut. For example, "abcdefgh" shows as "abcdef...",
        // while "abcdef" shows unchanged.
        if (userRecordBean.getUser().getNickName().length() > 6) {
            mUserPhone.setText(userRecordBean.getUser().getNickName().substring(0, 6) + "...");
        } else {
            mUserPhone.setText(userRecordBean.getUser().getNickName());
        }
        mCommentCount.setText(userRecordBean.getUserRead().getCommentAmount());

        //显示当前视频被读数
        if (isShowReadCount) {
            // The read-count panel is bound only when enabled. A tap asks the presenter for the
            // list of reads of this record's example id, and the count is formatted through
            // checkNum10000.
            mUserReadCountLayout.setVisibility(View.VISIBLE);
            addUiClickListener(mUserReadCountLayout, o -> {
                mPresenter.getListByExampleId(userRecordBean.getUserRead().getExampleId());
            });
            mUserReadNum.setText(EfunboxUtil.checkNum10000(userRecordBean.getUserRead().getReadAmount()));
        }


        // A record counts as favorited if the flag is true or if a favorites bean is present.
        if (userRecordBean.getIsFavorites() || userRecordBean.getFavoritesBean() != null) {
            mCollentStatus.setText("已收藏");
            mCollectIconView.setImageResource(R.drawable.fragment_recommend_collection_icon_s);
        } else {
            mCollentStatus.setText("未收藏");
            mCollectIconView.setImageResource(R.drawable.fragment_recommend_collection_icon);
        }

        if (userRecordBean.getIsLike()) {
            mThumbIconView.setImageResource(R.drawable.fragment_recommend_thumbs_up_s);
        } else {
            mThumbIconView.setImageResource(R.drawable.fragment_recommend_thumbs_up);
        }

        // For records not tagged "ACTIVITY", the author head opens OthersRecordActivity after a
        // login check, passing the author uid, the record id and this fragment as the entry page.
        // The follow visibility set here is decided again by the check below.
        if (!userRecordBean.getUserRead().getTag().equals("ACTIVITY")) {

            isFollow.setVisibility(View.INVISIBLE);
            mUserHeadLayout.setClickable(true);

            addUiClickListener(mUserHeadLayout, o -> {
                if (EfunboxUtil.checkLogin(getActivity(), getRootView())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("other_uid", userRecordBean.getUser().getUid());
                    bundle.putString("record_id", userRecordBean.getUserRead().getId());
                    bundle.putString("intoPage", "RecommendFragment");
                    toNextActivity(OthersRecordActivity.class, bundle);
                }
            });

        } else {
            mUserHeadLayout.setClickable(false);
        }

        // The follow badge appears only for another user who is not "官方" and is not yet followed
        // (getIsFans false); your own records and official ones never show it.
        if (userRecordBean.getUser().getUid().equals(Consts.getUID()) || userRecordBean.getUser().getProfession().equals("官方")) {
            isFollow.setVisibility(View.INVISIBLE);
        } else {
            if (userRecordBean.getIsFans()) {
                isFollow.setVisibility(View.INVISIBLE);
            } else {
                isFollow.setVisibility(View.VISIBLE);
            }
        }

        addUiClickListener(mCollectionLayout, o -> {
            if (EfunboxUtil.checkLogin(getActivity(), getRootView())) {
                mPresenter.doFavorites(userRecordBean.getUserRead());
            }
        });

        // After asking the presenter to like, a copy of the thumb icon at its measured size is
        // floated from the icon. The FloatingAnimation transition is given the device height.
        addUiClickListener(mThumbsLayout, o -> {
            if (EfunboxUtil.checkLogin(getActivity(), getRootView())) {
                mPresenter.doLike(userRecordBean.getUserRead());
                //添加一层ui，用于飘浮动画
                ImageView imageView = new ImageView(getActivity());
                imageView.setLayoutParams(new ViewGroup.LayoutParams(mThumbIconView.getMeasuredWidth(), mThumbIconView.getMeasuredHeight()));
                imageView.setImageDrawable(mThumbIconView.getDrawable());
                new Floating(getActivity()).startFloating(new FloatingBuilder()
                        .anchorView(mThumbIconView)
                        .targetView(imageView)
                        .offsetX(0)
                        .offsetY(0)
                        .floatingTransition(new FloatingAnimation.PlaneFloating(DeviceUtil.getHeight(getActivity())))
                        .build());
            }
        });
        // The like count comes straight from the record. setLikes later compares against this text
        // to decide whether the icon changes.
        mThumbCount.setText(userRecordBean.getUserRead().getLikeAmount());

        addUiClickListener(mCommentLayout, o -> {
            if (EfunboxUtil.checkLogin(getActivity(), getRootView())) {
                Bundle bundle = new Bundle();
                bundle.putString("id", userRecordBean.getUserRead().getId());
                toNextActivity(CommentActivity.class, bundle);
            }
        });

    }

    /**
     * Updates the text and icon first, then floats a copy of mCollectIconView's current drawable
     * from the collection layout. It runs for both results, favorited and not.
     */
    @Override
    public void setFavorites(boolean isfavorites) {
        if (isfavorites) {
            mCollentStatus.setText("已收藏");
            ImageView imageView = mCollectionLayout.findViewById(R.id.fragment_recommend_collection_icon);
            imageView.setImageResource(R.drawable.fragment_recommend_collection_icon_s);
        } else {
            mCollentStatus.setText("未收藏");
            ImageView imageView = mCollectionLayout.findViewById(R.id.fragment_recommend_collection_icon);
            imageView.setImageResource(R.drawable.fragment_recommend_collection_icon);
        }
        ImageView imageView = new ImageView(getActivity());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(mCollectIconView.getMeasuredWidth(), mCollectIconView.getMeasuredHeight()));
        imageView.setImageDrawable(mCollectIconView.getDrawable());
        new Floating(getActivity()).startFloating(new FloatingBuilder()
                .anchorView(mCollectionLayout)
                .targetView(imageView)
                .offsetX(0)
                .offsetY(0)
                .floatingTransition(new FloatingAnimation.PlaneFloating(DeviceUtil.getHeight(getActivity())))
                .build());
    }

    @Override
    public void setLikes(String likeAmount) {
        // A change in the count switches the icon to the liked image. For example, a shown "12"
        // and a new "13" change the icon, while an equal value leaves it alone. This path never
        // restores the unliked icon.
        if (!likeAmount.equals(mThumbCount.getText().toString())) {
            ImageView imageView = mThumbsLayout.findViewById(R.id.fragment_recommend_thumbs_icon);
            imageView.setImageResource(R.drawable.fragment_recommend_thumbs_up_s);
        }
        mThumbCount.setText(likeAmount);
    }

    @Override
    public String getDataJson() {
        return mDataJson;
    }

    @Override
    public void showFirstIntoView() {
        // The "first_into" flag defaults to true. The guide shows once and the flag is cleared,
        // except when the host activity's class name contains "SmallFullVideoActivity"; then
        // nothing is shown and the flag stays set for a later host.
        if ((boolean) MMKVUtil.getInstance().decode("first_into", true) && !((BaseActivity) getActivity()).getLocalClassName().contains("SmallFullVideoActivity")) {
            ((BaseActivity) getActivity()).showFirstTouchView();
            MMKVUtil.getInstance().encode("first_into", false);
        }
    }

    @Override
    public ImageView getisViewUI() {
        // Returns the VIP badge view, or null when it was not found.
        if (isUserVip == null) {
            return null;
        } else {
            return isUserVip;
        }

    }

    @Override
    public void clearRecyclerView() {
        // Child views are removed and the field is nulled. Later calls that pass mRecyclerView,
        // such as onPause and onResume, then hand the presenter null.
        mRecyclerView.removeAllViews();
        mRecyclerView = null;
    }

    @Override
    public void eventHideUi() {
        // Paired with showAllUi, which reverses it for the same four panels. INVISIBLE keeps their
        // layout space, so the list does not shift.
        mCommentLayout.setVisibility(View.INVISIBLE);
        mCollectionLayout.setVisibility(View.INVISIBLE);
        mThumbsLayout.setVisibility(View.INVISIBLE);
        mToRecordLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showAllUi() {
        mCommentLayout.setVisibility(View.VISIBLE);
        mCollectionLayout.setVisibility(View.VISIBLE);
        mThumbsLayout.setVisibility(View.VISIBLE);
        mToRecordLayout.setVisibility(View.VISIBLE);
    }

    /*************************************************************
     *
     *  到当前位置自动播放视频的控制部分功能的使用
     *
     * *****************************************************/


    //设置弹幕开关状态
    public void danMuStatus(boolean isCheck) {
        // Sets the checked state of the switch the presenter owns; it requires the presenter,
        // which exists only after initView.
        mPresenter.getPlayingSwitch().setChecked(isCheck);
    }

    //切换是否显示跑马灯
    public void playingMarqueenStatus(int status) {
        // The status is passed through as a View visibility constant, such as View.GONE.
        mPresenter.getPlayingMarqueen().setVisibility(status);
    }

    @Override
    public void onDestroy() {

        // Teardown order: the presenter's own destroy work, then detaching this view, then
        // clearing its state, all before the base onDestroy.
        mPresenter.activityDestory();
        mPresenter.detachView();
        mPresenter.clearAll();

        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        // The endless record-button animators built in initView (off BAIDU) stop with their views.
        if (mRotationImgAnim != null) {
            mRotationImgAnim.cancel();
            // This is guarded by the same check because the scale set is created in the same
            // branch as the rotation, so both are either null or present.
            mToRecordScaleSet.cancel();
        }
        super.onDestroyView();
    }

    @Override
    protected void botHandleIntent(BotIntent botIntent, String json) {
        // After base handling, the intent JSON is logged, and the VIP badge is hidden when the
        // user is now VIP.
        super.botHandleIntent(botIntent, json);
        Logger.e("botHandleIntent:" + json);
        if (EfunboxUtil.checkIsVip()) {
            isUserVip.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void botOnClickLink(String url, HashMap<String, String> attributes) {
        // These bot callbacks only defer to the base class and write a log line.
        super.botOnClickLink(url, attributes);
        Logger.e("botOnClickLink:" + url);
    }

    @Override
    protected void botOnHandleScreenNavigatorEvent(int action) {
        super.botOnHandleScreenNavigatorEvent(action);
        Logger.e("botOnHandleScreenNavigatorEvent:");
    }

    @Override
    protected void botOnLinkAccountSucceed(String accountInfo, String accountDetailInfo) {
        super.botOnLinkAccountSucceed(accountInfo, accountDetailInfo);
        Logger.e("botOnHandleScreenNavigatorEvent:");
    }

    @Override
    protected void botOnChargeStatusUpdated(String s, AmountInfo amountInfo, AmountInfo amountInfo1, long l, String s1, String s2, String s3) {
        super.botOnChargeStatusUpdated(s, amountInfo, amountInfo1, l, s1, s2, s3);
        Logger.e("botOnHandleScreenNavigatorEvent:");
    }

    @Override
    protected void botOnBuyStatusUpdated(String s, String s1, String s2, String s3, String s4, String s5) {
        super.botOnBuyStatusUpdated(s, s1, s2, s3, s4, s5);
        Logger.e("botOnBuyStatusUpdated:");
    }

    /**
     * Stored only; the presenter reads it back through getChangeCharacterListener.
     */
    public void setChangeCharacterListener(ChangeCharacterListener changeCharacterListener) {
        mChangeCharacterListener = changeCharacterListener;
    }

    @Override
    public ChangeCharacterListener getChangeCharacterListener() {
        return mChangeCharacterListener;
    }

    /**
     * Callback that receives a UserRecordBean whenever the listener's holder asks for the data
     * list to change.
     */
    public interface ChangeCharacterListener {
        void changeDataList(UserRecordBean userRecordBean);
    }
}
