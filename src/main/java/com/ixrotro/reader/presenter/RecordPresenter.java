/*
 * Drives a reading screen that plays an example video, then plays a second video while the user's
 * reading is recorded and scored, and shows the scores in a popup. getReadInfo resolves a read id
 * from a static TYPEA pass-through bean or the launching intent, fetches the record, and stores
 * the example and reading video URLs. clickExampleUI and startRecord set playType and reload the
 * player with one of these URLs. Player events reach this presenter through the callback set in
 * createVideoPlayer. Once a READ video starts rendering, the bound RecordServices starts
 * recording, and its result callback parses the scores and posts the popup to the UI thread, so
 * bindRecordServices must have connected before startRecord.
 */
package com.ixrotro.reader.presenter;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;

import com.chivox.aiengine.EvalResult;
import com.ixrotro.reader.apiserver.UserApiServerImpl;
import com.ixrotro.reader.base.BasePresenter;
import com.ixrotro.reader.bean.ChannelCodeEnum;
import com.ixrotro.reader.bean.HttpResultBean;
import com.ixrotro.reader.bean.RecordResultBean;
import com.ixrotro.reader.bean.ThroughType;
import com.ixrotro.reader.bean.UserEventEnum;
import com.ixrotro.reader.bean.UserRecordBean;
import com.ixrotro.reader.botsdk.BotRegisterListener;
import com.ixrotro.reader.contract.RecordContract;
import com.ixrotro.reader.cusview.RvListJzvdStd;
import com.ixrotro.reader.listener.PopupRecordStatusListener;
import com.ixrotro.reader.model.RecordModel;
import com.ixrotro.reader.popwindow.PopWindowUtil;
import com.ixrotro.reader.services.RecordServices;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.DataCleanManager;
import com.ixrotro.reader.util.GlideUtils;
import com.ixrotro.reader.util.ThroughUtil;
import com.ixrotro.reader.videoutil.JZMediaIjk;
import com.google.gson.reflect.TypeToken;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;
import com.orhanobut.logger.Logger;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordPresenter extends BasePresenter<RecordContract.View> implements RecordContract.Presenter{
    /**
     * Record returned by getReadInfo; null until that request succeeds, and later read by
     * onVideoInfoListener and the score popup.
     */
    UserRecordBean.UserRead mRecordUserRead;
    /**
     * Id resolved in getReadInfo and reused by initVideoPlayer as the player's id on every reload.
     */
    String mReadId = null;
    String exampleUrl = "";
    String recordUrl = "";
    RecordModel mModel;
    UserApiServerImpl mUserApi;
    /**
     * Holds "EXAMPLE" or "READ" and decides whether render-start and completion events act on
     * recording; starting as EXAMPLE makes events before startRecord do nothing.
     */
    String playType = "EXAMPLE";
    String backModel = "";
    boolean isRecording = false;
    public RecordPresenter() {
        mModel = new RecordModel();
        mUserApi = new UserApiServerImpl();
    }
    @Override
    public void createVideoPlayer() {
        mView.showLoading();
        // Routes the player's error, completion and info events to this presenter's handlers, so
        // recording only works if this runs before playback.
        mView.getJZVideoView().setVideoCallBack(new RvListJzvdStd.VideoCallBack() {
            @Override
            public void onError(int what, int extra) {
                onVideoError(what,extra);
            }
            @Override
            public void onComplete() {
                onVideoCompletion();
            }
            @Override
            public void onInfo(int what, int extra) {
                onVideoInfoListener(what,extra);
            }
        });
    }


    @Override
    public void getReadInfo(Intent intent) {
        // A TYPEA pass-through bean overrides the intent and is the only source of backModel;
        // otherwise backModel stays empty.
        if(ThroughUtil.mThroughTypeBean!=null&&ThroughUtil.mThroughTypeBean.getmThroughType().equals(ThroughType.TYPEA.getTypeCode())){
            mReadId = ThroughUtil.mThroughTypeBean.getExampleId();
            backModel = ThroughUtil.mThroughTypeBean.getBackModel();
        }else {
            // Without a bundle, mReadId stays null and the request below is made with a null id.
            Bundle bundle = intent.getBundleExtra("params_bundle");
            if (bundle != null) {
                mReadId = bundle.getString("exampleId");
            }
        }
        // Baidu channel: report usage data
        if(Consts.getUmengChannel().equals(ChannelCodeEnum.BAIDU.getChannelCode())){
            BotRegisterListener.uploadUsage("1",mReadId,"record","vip");
        }
        mModel.getReadInfo(mView.getActivity(), mReadId, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                HttpResultBean<UserRecordBean> result = info.getRetDetail(new TypeToken<HttpResultBean<UserRecordBean>>() {}.getType());
                // Both URLs are kept so the player can later switch between the example and the
                // reading video.
                mRecordUserRead = result.getData().getUserRead();
                exampleUrl = mRecordUserRead.getVideoPath();
                recordUrl = mRecordUserRead.getOriginVideo();
                GlideUtils.loadImageSizeKipMemoryCache(mView.getActivity(), mRecordUserRead.getCoverImg(),mView.getJZVideoView().posterImageView);
                // The first load shows the example video keyed by the record's id, while later
                // reloads through initVideoPlayer use mReadId.
                mView.getJZVideoView().setUp(new JZDataSource(exampleUrl), Jzvd.SCREEN_FULLSCREEN,JZMediaIjk.class,mRecordUserRead.getId());
            }
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // On failure the request params and response are only logged, and both URLs stay
                // empty.
                Logger.e("获取录音的音频视频失败参数："+info.getParams());
                Logger.e("获取录音的音频视频失败："+info.getRetDetail());
            }
        });
    }

    @Override
    public String getExampleUrl() {
        return exampleUrl;
    }

    @Override
    public String getRecordUrl() {
        return recordUrl;
    }
    @Override
    public void clickExampleUI() {
        mUserApi.postUserEvent(mView.getActivity(), UserEventEnum.EVENT_EXAMPLE.getEvent());
        // Setting EXAMPLE before loading keeps render-start and completion events of this video
        // from starting a recording or refreshing the record status.
        playType = "EXAMPLE";
        initVideoPlayer(exampleUrl);
        mView.getJZVideoView().setHideAllUI(false);
        mView.getJZVideoView().startVideoAfterPreloading();
    }

    @Override
    public String getBackModel() {
        return backModel;
    }

    @Override
    public void initVideoPlayer(String url) {
        // Replaces the player's data source with url in fullscreen mode on the IJK media engine;
        // callers start playback themselves.
        mView.getJZVideoView().setUp(new JZDataSource( url), Jzvd.SCREEN_FULLSCREEN,JZMediaIjk.class,mReadId);
    }

    @Override
    public void onVideoCompletion() {
        // Only the end of the reading video refreshes the record status; the end of the example
        // video does nothing.
        if(playType.equals("READ")){
            mView.refRecordStatus();
        }
    }

    @Override
    public void onVideoError(int what, int extra) {
        // An IJK player-level error is reported as a network problem; any other error first pauses
        // and resets the player and shows its what and extra codes. Both paths finish the
        // activity.
        if(what==JZMediaIjk.MEDIA_ERROR_IJK_PLAYER) {//网络异常
            Toast.makeText(mView.getActivity(), "网络出现异常", Toast.LENGTH_SHORT).show();
            mView.getActivity().finish();
        }else {
            mView.getJZVideoView().pauseVideo();
            mView.getJZVideoView().reset();
            mView.getJZVideoView().onStatePreparingPlaying();
            Toast.makeText(mView.getActivity(), "视频异常--what:" + what + "--extra:" + extra, Toast.LENGTH_SHORT).show();
            mView.getActivity().finish();
        }
    }

    @Override
    public void onVideoInfoListener(int what, int extra) {
        // Start recording once the reading video begins rendering
        if (mView != null&&mView.getJZVideoView()!=null) {
            // Only the render-start code acts; buffering and other info codes fall through.
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                if (playType.equals("READ")) {
                    // A render-start while the service already reports a recording does nothing,
                    // so a repeated event does not restart it.
                    if (mRecordServices.getIsRecording()) {
                    }else {
                        mRecordServices.startRecord(mView.getActivity(), mRecordUserRead.getId(), mRecordUserRead.getLessonText());
                        // Pausing the player is turned off once recording begins.
                        mView.getJZVideoView().setCanPause(false);
                    }
                }
            }
        }
    }

    @Override
    public void startRecord() {
        mUserApi.postUserEvent(mView.getActivity(), UserEventEnum.EVENT_READING.getEvent());
        mView.getJZVideoView().setHideAllUI(false);
        mView.hasShowOtherUI(View.INVISIBLE);
        // Setting READ before starting playback means recording begins when the first frame
        // renders in onVideoInfoListener, not here.
        playType = "READ";
        initVideoPlayer(recordUrl);
        mView.getJZVideoView().startVideo();
    }
    @Override
    public void stopRecord() {
        // Shows the other UI again, hides the player controls, resets the player, then stops the
        // recorder and shows the poster image.
        mView.hasShowOtherUI(View.VISIBLE);
        mView.getJZVideoView().setHideAllUI(true);
        mView.getJZVideoView().reset();
        mRecordServices.stopRecord();
        mView.getJZVideoView().posterImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void rePlayRecord() {
        // Delegates to the bound service, so bindRecordServices must have connected first.
        mRecordServices.replayRecord();
    }

    @Override
    public void activityPause() {

    }

    @Override
    public void activityResume() {

    }
    /**
     * Teardown order: clear the one-shot TYPEA bean so the next launch reads the intent, stop
     * playback, stop and destroy the recorder and unbind it when it was connected, then delete
     * saved recordings.
     */
    @Override
    public void activityDestroy() {
        if(ThroughUtil.mThroughTypeBean!=null&&ThroughUtil.mThroughTypeBean.getmThroughType().equals(ThroughType.TYPEA.getTypeCode())) {
            ThroughUtil.mThroughTypeBean = null;
        }
        mView.getJZVideoView().pauseVideo();
        if(mRecordServices!=null) {
            mRecordServices.stopRecord();
            mRecordServices.desrotyRecord();
            mView.getActivity().unbindService(recordServicesConn);
        }
        if(Consts.getmRecordSaveFile()!=null&&!Consts.getmRecordSaveFile().equals("")) {
            // Cuts the saved file's absolute path at its last '/', e.g. /a/b/rec.wav gives /a/b,
            // and passes that folder with age 0 to the cleaner.
            DataCleanManager.delFileBeforeTime(Consts.getmRecordSaveFile().getAbsolutePath().substring(0, Consts.getmRecordSaveFile().getAbsolutePath().lastIndexOf("/")), 0);
        }
        mView.getJZVideoView().removeAllViews();
        // Clearing both references lets the presenter drop the connection and the service after
        // teardown.
        this.recordServicesConn = null;
        mRecordServices = null;
        System.gc();
    }

    @Override
    public void showRecordStatusWindow(RecordResultBean mRecordResultBean, UserRecordBean.UserRead mUserRead) {
        // Shows the score popup over the root view; choosing re-record closes it, posts the
        // re-recording event and asks the view to restart its record status.
        PopWindowUtil.showRecordStatusWindow(mView.getActivity(), mView.getRootView(), mRecordResultBean, mUserRead, new PopupRecordStatusListener() {
            @Override
            public void clickReRecord() {
                PopWindowUtil.hidePopupWindow();
                mUserApi.postUserEvent(mView.getActivity(), UserEventEnum.EVENT_RERECORDING.getEvent());
                mView.startRecordStatus();
            }

            @Override
            public void clickUploadingErrorBtn() {

            }
        });
    }

    /**
     * Set only by onServiceConnected and cleared on disconnect or destroy; the recording methods
     * assume it is non-null.
     */
    RecordServices mRecordServices;
    @Override
    public void bindRecordServices() {
        // Binds only while no service is held, so repeated calls after connecting do not bind
        // again; BIND_AUTO_CREATE creates the service if it is not running.
        if(mRecordServices==null) {
            Intent intent = new Intent();
            intent.setClass(mView.getActivity(), RecordServices.class);
            mView.getActivity().bindService(intent, recordServicesConn, Service.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void addVideoController(FrameLayout mFlContent) {
    }
    /**
     * Captures the service on connect, initialises its speech evaluator and installs the callbacks
     * that turn results into the score popup.
     */
    private ServiceConnection recordServicesConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mRecordServices = ((RecordServices.RecordServicesBind) service).getService();
            // The evaluator is initialised before the callbacks are set, so it is ready by the
            // time the reading video renders.
            mRecordServices.initChiVox();
            mRecordServices.setRecordCallBack(new RecordServices.RecordCallBack() {
                @Override
                public void onRecordStart() {
                    Logger.e("录音开始");
                }
                @Override
                public void onRecordResult(String file,EvalResult result) {
                    Logger.e("录音完成");
                    try {
                        // Scores come from the result object of the evaluation JSON: overall,
                        // fluency.overall, tone, integrity and accuracy, each parsed from a
                        // string, e.g. "85" gives 85; a missing key throws JSONException, which is
                        // only printed, and no popup is shown.
                        JSONObject jsonObject = new JSONObject(result.text()).getJSONObject("result");
                        int overall = Integer.valueOf(jsonObject.getString("overall")).intValue();
                        int fluency = Integer.valueOf(jsonObject.getJSONObject("fluency").getString("overall")).intValue();
                        int tone = Integer.valueOf(jsonObject.getString("tone")).intValue();
                        int integrity = Integer.valueOf(jsonObject.getString("integrity")).intValue();
                        int accuracy = Integer.valueOf(jsonObject.getString("accuracy")).intValue();
                        // The popup is posted through the player view so it is shown on the UI
                        // thread.
                        mView.getJZVideoView().post(new Runnable() {
                            @Override
                            public void run() {
                                showRecordStatusWindow(new RecordResultBean(overall,fluency,tone,integrity,accuracy),mRecordUserRead);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onRecordCancel() {
                    Logger.e("录音取消");

                }
                @Override
                public void onRecordError(String file,EvalResult result) {
                    Logger.e("----------------录音失败了-------------------------");
                    // Uses the application context so the toast does not depend on the activity.
                    Toast.makeText(Consts.getmApplicAtion(),"录音失败",Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onRecordStop() {
                    Logger.e("录音停止");
                }
            });
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            if(mView!=null) {
                mRecordServices.unbindService(recordServicesConn);
                mView.getActivity().unbindService(recordServicesConn);
            }
            // The service reference is cleared whether or not a view is still attached.
            mRecordServices=null;
        }
    };
}
