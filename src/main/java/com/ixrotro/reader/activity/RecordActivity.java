/*
 * Runs a read-aloud recording screen with an embedded video player. initView has the presenter
 * bind the recording service, create the player and read the launch intent. It then wires the back
 * arrow, the microphone and the demonstration frame. A microphone click passes three gates in
 * order (audio permission, login, VIP status) before it switches between startRecordStatus and
 * refRecordStatus. isRecordNow and the microphone animation change together. The outcome of each
 * permission request is stored under "record_granted", and the next microphone click reads it to
 * choose how to ask again.
 */
package com.ixrotro.reader.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrotro.reader.R;
import com.ixrotro.reader.annotation.BindView;
import com.ixrotro.reader.application.EApplication;
import com.ixrotro.reader.base.BaseMvpActivity;
import com.ixrotro.reader.bean.ChannelCodeEnum;
import com.ixrotro.reader.bean.ThroughType;
import com.ixrotro.reader.contract.RecordContract;
import com.ixrotro.reader.cusview.RvListJzvdStd;
import com.ixrotro.reader.presenter.RecordPresenter;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.EfunboxUtil;
import com.ixrotro.reader.util.MMKVUtil;
import com.ixrotro.reader.util.PermissionsUtil;
import com.ixrotro.reader.util.ThroughUtil;
import com.orhanobut.logger.Logger;

public class RecordActivity extends BaseMvpActivity<RecordPresenter> implements RecordContract.View {

    Activity mActivity;
    @BindView(id = R.id.activity_record_back)
    ImageView mBack; //返回箭头
    @BindView(id = R.id.activity_record_mike_icon)
    ImageView mMikeIcon; //麦克风图标
    @BindView(id = R.id.activity_record_demonstration_icon)
    ImageView mDemonsIcon; //范例图标
    @BindView(id = R.id.activity_record_mike_status)
    TextView mRecordStatus; //录音状态
    @BindView(id = R.id.activity_record_demonstration)
    FrameLayout mDemonsFrame;  //范例状态
    @BindView(id = R.id.player_frame)
    FrameLayout mPlayerFrame; //播放器view
    @BindView(id = R.id.activity_record_jzvideo)
    RvListJzvdStd mJzVideoViwe;
    /**
     * This is non-null only while recording; startRecordStatus takes it from the icon background,
     * and refRecordStatus stops it and clears it.
     */
    AnimationDrawable mMikeAnim; //麦克风动态动画
    boolean isRecordNow = false; //判断是否在录制

    @Override
    public void initView() {
        mActivity = this;
        mPresenter = new RecordPresenter();
        mPresenter.attachView(this);

        // The service is bound before the player is created and the intent is read, so the
        // presenter can record as soon as the microphone is clicked.
        mPresenter.bindRecordServices();//绑定录音服务
        mPresenter.createVideoPlayer();
        mPresenter.getReadInfo(getIntent());

        // The player cannot be paused and its controls are hidden, so the video can only be
        // controlled by the presenter.
        mJzVideoViwe.setCanPause(false);
        mJzVideoViwe.setHideAllUI(true);

        addUiClickListener(mBack, o -> {
            // When the through type is TYPEA, a back model that is null, empty or "home" reloads
            // the app, "app" kills the process, and any other value does nothing. For every other
            // through type the activity simply finishes.
            if (null != ThroughUtil.mThroughTypeBean && ThroughUtil.mThroughTypeBean.getmThroughType().equals(ThroughType.TYPEA.getTypeCode())) {
                if (mPresenter.getBackModel() == null || mPresenter.getBackModel().equals("") || mPresenter.getBackModel().equals("home")) {
                    EApplication.reloadApp(-1);
                } else if (mPresenter.getBackModel().equals("app")) {
                    EApplication.killAppProcess(Consts.getmApplicAtion());
                }
            } else {
                mActivity.finish();
            }
        });

        addUiClickListener(mMikeIcon, o -> {
            // When permission is missing, the click always ends at the return below without
            // recording. No stored value means the system dialog is shown. "-1" means either the
            // dialog again (MISOUND channel) or the app's settings page. "1" with the permission
            // still missing only shows the toast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(mActivity, "未获得录音权限", Toast.LENGTH_SHORT).show();
                String isGranted = MMKVUtil.getInstance().decodeString("record_granted");
                if (isGranted==null || isGranted.equals("")) {
                    PermissionsUtil.verifyAudioPermissions(this);
                } else if (isGranted.equals("-1")) {
//                拒绝过一次，就直接通过设置打开
                    if (Consts.getUmengChannel().equals(ChannelCodeEnum.MISOUND.getChannelCode())) {
                        //该渠道特殊处理
                        PermissionsUtil.verifyAudioPermissions(this);
                    } else {
                        Uri packageURI = Uri.parse("package:" + mActivity.getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        startActivity(intent);
                    }

                }
                return;
            }
            // checkLogin receives the root view as well as the activity; recording goes ahead only
            // when it returns true.
            if (EfunboxUtil.checkLogin(mActivity, getRootView())) {
                //检查是否是小红花用户
                if (EfunboxUtil.checkIsVip()) {
                    // The click toggles recording: it stops recording if isRecordNow is true and
                    // starts it if false.
                    if (isRecordNow) {
                        refRecordStatus();
                    } else {
                        startRecordStatus();
                    }
                } else {
                    // Users without VIP status are sent to the event payment screen while a flower
                    // event is active, and otherwise to the regular user payment flow.
                    if (Consts.isIsHaveFlowerEvent()) {
                        Intent intent = new Intent(getActivity(), EventPayActivity.class);
                        getActivity().startActivity(intent);
                    } else {
                        EfunboxUtil.userPay(getActivity());
                    }
                }
            }
        });

        addUiClickListener(mDemonsFrame, o -> {
            // The icon animation starts before the presenter handles the demonstration click.
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.activity_record_demonstration_anim);
            mDemonsIcon.startAnimation(animation);
            mPresenter.clickExampleUI();
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public Activity getActivity() {
        return this.mActivity;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_record;
    }

    @Override
    protected void onDestroy() {
        // The presenter is shut down and detached first, then the content views are removed and
        // the player reference is cleared, and only then does the base class run.
        mPresenter.activityDestroy();
        mPresenter.detachView();
        getRootView().removeAllViews();
        this.mJzVideoViwe = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        mPresenter.activityPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mPresenter.activityResume();
        super.onResume();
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
    public void onLoginSuccess() {

    }

    @Override
    public void getReadVideoInfoSuccess() {

    }

    @Override
    public ViewGroup getRootView() {
        return ((ViewGroup) this.findViewById(android.R.id.content));
    }

    @Override
    public void refRecordStatus() {
        // mMikeAnim can already be null, for example when stopping without having started, so the
        // check is needed.
        if (mMikeAnim != null) {
            mMikeAnim.stop();
            mMikeAnim = null;
        }
        // Putting the static drawable back replaces the animation-list background that
        // startRecordStatus installed.
        mMikeIcon.setBackgroundResource(R.drawable.to_record_icon_mike);
        isRecordNow = false;
        mRecordStatus.setText("开始朗读");
        //停止录音
        mPresenter.stopRecord();
        // This log line runs on every stop, including the one triggered by the microphone toggle.
        Logger.e("重新刷新录音状态，停止之前的录音，并且显示弹窗");
    }

    @Override
    public void startRecordStatus() {
        //开始动画
        mMikeIcon.setBackgroundResource(R.drawable.activity_record_start_anim);
        // The cast works only because the line above set an animation-list drawable as the
        // background; any other drawable would throw ClassCastException here.
        mMikeAnim = ((AnimationDrawable) mMikeIcon.getBackground());
        mMikeAnim.start();
        // The flag is set before recording starts, so the next microphone click calls
        // refRecordStatus.
        isRecordNow = true;
        mRecordStatus.setText("配音中");
        //开始录音
        mPresenter.startRecord();
    }


    @Override
    public RvListJzvdStd getJZVideoView() {
        return mJzVideoViwe;
    }


    /**
     * status is a View visibility constant. It is applied to the back arrow and to the container
     * around the demonstration frame, so both are hidden or shown together.
     */
    @Override
    public void hasShowOtherUI(int status) {
        mBack.setVisibility(status);
        ((ViewGroup) mDemonsFrame.getParent()).setVisibility(status);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {    //重写onRequestPermissionsResult()方法，通过用户的选择做相应的处理。
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry of grantResults is checked, because only the audio permission is
        // requested with this code. An empty result, for example from a cancelled request, stores
        // nothing, so the next click shows the dialog again.
        if (requestCode == PermissionsUtil.GET_RECODE_AUDIO) {
            if (grantResults != null && grantResults.length != 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //允许
                    MMKVUtil.getInstance().encode("record_granted", "1");
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    //拒绝
                    MMKVUtil.getInstance().encode("record_granted", "-1");
                }
            }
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
