/*
 * Fills in and drives several popup windows: the reading score and upload panel, an order list, a
 * binding QR code, a user-info label, a rank list, and a QR-code or phone-number login panel.
 * Requests go out through UserApiServerImpl, OrderApiServerImpl, PopWindowModelImpl and
 * OkHttpClient, and their callbacks write into views the caller passes in. One Handler, shared by
 * every method, runs the timed work: polling for QR login, stepping score counters and stars,
 * refetching user info every three seconds and counting down the verification-code button. Fields
 * such as loginSuccess, mVCodeCount, getVCodeTimeText, mActivity and miSoundLoginCallback carry
 * state between these calls, so their setters must run before the messages that read them.
 */
package com.ixrotro.reader.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.R;
import com.ixrotro.reader.adapter.PopupMyOrderAdapter;
import com.ixrotro.reader.adapter.RankListItemAdapter;
import com.ixrotro.reader.apiserver.OrderApiServerImpl;
import com.ixrotro.reader.apiserver.UserApiServerImpl;
import com.ixrotro.reader.application.EApplication;
import com.ixrotro.reader.bean.ChannelCodeEnum;
import com.ixrotro.reader.bean.HttpResultBean;
import com.ixrotro.reader.bean.MyInfoBean;
import com.ixrotro.reader.bean.MyOrderListBean;
import com.ixrotro.reader.bean.RankListBean;
import com.ixrotro.reader.bean.RecordResultBean;
import com.ixrotro.reader.bean.SignBean;
import com.ixrotro.reader.bean.UserBean;
import com.ixrotro.reader.bean.UserEventEnum;
import com.ixrotro.reader.bean.UserRecordBean;
import com.ixrotro.reader.cusview.CusToast;
import com.ixrotro.reader.listener.PopupRecordStatusListener;
import com.ixrotro.reader.miutil.MiSoundSDKUtil;
import com.ixrotro.reader.model.PopWindowModelImpl;
import com.ixrotro.reader.popwindow.PopWindowUtil;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.DeviceUuidFactory;
import com.ixrotro.reader.util.EfunboxUtil;
import com.ixrotro.reader.util.GlideUtils;
import com.ixrotro.reader.util.OkHttpClient;
import com.ixrotro.reader.util.QRCodeUtil;
import com.ixrotro.reader.util.SizeUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.rxbinding4.view.RxView;
import com.okhttplib.HttpInfo;
import com.okhttplib.callback.Callback;
import com.okhttplib.callback.ProgressCallback;
import com.orhanobut.logger.Logger;
import com.willy.ratingbar.ScaleRatingBar;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Each instance owns its own Handler and API clients. Delayed messages keep references to the
 * views they update, so one instance should serve the popup for as long as its timers may still
 * fire.
 */
public class PopWindowPresneter {

    public PopWindowPresneter() {

    }

    /**
     * Written by initRecordStatusWindow, getBindWeChatPath and getMyInfo. The 4882 case reads it
     * to refetch user info against the most recently supplied Activity.
     */
    Activity mActivity;

    //登录是否成功(用户在手机确认登录之后,不在请求接口)
    boolean loginSuccess = false;

    /**
     * Used by the login panel to report back. success is called after the permission check that
     * follows a QR login, and after a phone number is bound. closeWindow is called when polling,
     * parsing or the sign request fails.
     */
    public interface  MISoundLoginCallBack{
        void success();
        void closeWindow();
    }

    /**
     * Assigned at the start of initMiSoundLoginWindow, before any poll is scheduled or any click
     * listener is attached there. The 4883 path and the bind callbacks call it without a null
     * check, so that method has to run first.
     */
    MISoundLoginCallBack miSoundLoginCallback;

    /**
     * Built with a Callback but no Looper, so it binds to the Looper of the thread that constructs
     * the presenter. That thread needs a Looper, and it must be the main thread for the view
     * updates in the cases below to be legal.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Cases that finish with break return false, which lets the Handler also run its own
            // default handleMessage. The early-return branches return true and stop there.
            switch (msg.what){
                // Each 4883 message asks the server whether the device identified by
                // DeviceUuidFactory.getUuid() has confirmed the QR login. A "300" reply schedules
                // the next 4883 one second later, so polling repeats once per second until
                // success, an error or another code ends it.
                case 4883:  //查询是否登录
                    //已经登录成功了
                    if(loginSuccess){
                        handler.removeMessages(4883);
                        return true;
                    }
                    userApi.MiSoundIsLogin(DeviceUuidFactory.getUuid(), new Callback() {
                        @Override
                        public void onSuccess(HttpInfo info) throws IOException {
                            try {
                                JSONObject object = new JSONObject(info.getRetDetail());
                                // Compares the string form first. If that fails, getInt runs, and
                                // a non-numeric code makes it throw into the catch below, which
                                // shows a toast and closes the window.
                                if (object.getString("code").equals("200") || object.getInt("code") == 200) {
                                    // Pending polls are cleared and the flag is set before the
                                    // further asynchronous calls start, so no later 4883 can issue
                                    // a second login check.
                                    handler.removeMessages(4883);
                                    loginSuccess = true;
                                    HttpResultBean<UserBean> bean = info.getRetDetail(new TypeToken<HttpResultBean<UserBean>>() {
                                    }.getType());

                                    // The uid and user bean are stored in Consts for the rest of
                                    // the app. In this class the upload map and the rank-list
                                    // "myself" match read the uid.
                                    Consts.setUID(bean.getData().getUid());
                                    Consts.setmConstsUserBean(bean.getData());
                                    //查询是否签到成功
                                    userApi.loginSign(null, new Callback() {
                                        @Override
                                        public void onSuccess(HttpInfo info) throws IOException {
                                            try {
                                                HttpResultBean<SignBean> bean = info.getRetDetail(new TypeToken<HttpResultBean<SignBean>>() {
                                                }.getType());
                                                if (bean.getData().getIsSign()) {
                                                    CusToast.getInstance(Consts.getmApplicAtion()).show("恭喜签到成功\n奖励" + bean.getData().getCount() + "朵小红花", 2000);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            } finally {
                                                // Only the six channel codes listed here go on to
                                                // the permission request. For any other channel this
                                                // path ends without calling
                                                // miSoundLoginCallback.success().
                                                if (Consts.getUmengChannel().equals(ChannelCodeEnum.YIFANG.getChannelCode()) ||
                                                        Consts.getUmengChannel().equals(ChannelCodeEnum.TMAIL.getChannelCode()) ||
                                                        Consts.getUmengChannel().equals(ChannelCodeEnum.MISOUND.getChannelCode()) ||
                                                        Consts.getUmengChannel().equals(ChannelCodeEnum.LENOVO_PAD.getChannelCode()) ||
                                                        Consts.getUmengChannel().equals(ChannelCodeEnum.BUBUGAO.getChannelCode()) ||
                                                        Consts.getUmengChannel().equals(ChannelCodeEnum.JINGDONGFANG.getChannelCode())
                                                        ) {
                                                    if (Consts.getmConstsUserBean() != null) {
                                                        //查询权限
                                                        mOrderApi.getAuth(new Callback() {
                                                            @Override
                                                            public void onSuccess(HttpInfo info) throws IOException {
                                                                // Any non-empty data string marks the user as VIP.
                                                                // Empty or null data clears the flag. success() is
                                                                // called in both cases, and only after the flag is
                                                                // set.
                                                                HttpResultBean<String> authbean = info.getRetDetail(new TypeToken<HttpResultBean<String>>() {
                                                                }.getType());
                                                                if (!TextUtils.isEmpty(authbean
                                                                        .getData())) {
                                                                    Consts.setIsYFVip(true);
                                                                } else {
                                                                    Consts.setIsYFVip(false);
                                                                }
                                                                miSoundLoginCallback.success();
                                                            }
                                                            @Override
                                                            public void onFailure(HttpInfo info) throws IOException {
                                                                Logger.e("查询权限接口失败");
                                                                Consts.setIsYFVip(false);
                                                            }
                                                        });
                                                    }

                                                }

                                            }
                                        }

                                        @Override
                                        public void onFailure(HttpInfo info) throws IOException {
                                            Logger.e("info:"+info.getRetDetail());
                                            Logger.e("info.getNetCode():"+info.getNetCode());
                                            CusToast.getInstance(Consts.getmApplicAtion()).show("其他错误:"+info.getRetDetail(), 2000);
                                            miSoundLoginCallback.closeWindow();
                                        }
                                    });
                                } else if (object.getString("code").equals("300") || object.getInt("code") == 300) {
                                    Logger.e("暂无数据");
                                    handler.sendEmptyMessageDelayed(4883, 1000);
                                } else {
                                    Logger.e("object.getString(\"code\"):" + object.getString("code"));
                                    CusToast.getInstance(Consts.getmApplicAtion()).show(object.getString("code"), 2000);
                                    Logger.e("其他错误---" + object.getString("code"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                CusToast.getInstance(Consts.getmApplicAtion()).show(e.getMessage(), 2000);
                                miSoundLoginCallback.closeWindow();
                            }
                        }
                        @Override
                        public void onFailure(HttpInfo info) throws IOException {
                            Logger.e("misound_login_error_info.get:"+info.getRetDetail());
                            CusToast.getInstance(Consts.getmApplicAtion()).show(info.getRetDetail(), 2000);
                            miSoundLoginCallback.closeWindow();
                        }
                    });
                    break;
                // arg1 holds the count to show and obj the TextView to update. For example, arg1
                // 37 sets the text to "37/100".
                case 305:
                    int position = msg.arg1;
                    TextView tv = (TextView) msg.obj;
                    tv.setText(""+position+"/"+"100");
                    break;
                // Refetches user info. getMyInfo schedules another 4882 three seconds later, so
                // once started this repeats. Nothing in this class removes 4882 messages; callers
                // can reach the queue through getPopHandler().
                case 4882:
                    getMyInfo(mActivity, (TextView) msg.obj);
                    break;
                // Countdown for the verification-code button, one tick per second. After a
                // successful code request the text shows 60; ticks then show 59 down to 0. The
                // tick after that resets the count to 60 and makes the button clickable again,
                // about 61 seconds after the request.
                case 4884:
                    if(mVCodeCount != 0){
                        mVCodeCount -- ;
                        getVCodeTimeText.setText(String.valueOf(mVCodeCount));
                        handler.sendEmptyMessageDelayed(4884, 1000);
                    }else{
                        mVCodeCount = 60;
                        handler.removeMessages(4884);
                        getVCodeTimeText.setEnabled(true);
                        getVCodeTimeText.setClickable(true);
                        getVCodeTimeText.setText("获取验证码");
                        return true;
                    }
                    break;
                // arg1 is the number of stars to show, so successive messages light up the rating
                // bar one star at a time.
                case 4885:
                    ScaleRatingBar item = (ScaleRatingBar) msg.obj;
                    item.setRating(msg.arg1);
                    break;
            }
            return false;
        }
    });
    /**
     * Shared countdown value. Only the 4884 branch that reaches zero resets it to 60.
     */
    int mVCodeCount = 60;
    /**
     * Assigned near the end of initRecordStatusWindow, after the upload click listener is
     * attached. The listener reads the field when clicked, so it sees the assigned callback.
     */
    ProgressCallback mUploadProgressBack;
    /**
     * Set when the bind-phone panel is set up. The 4884 countdown reads it, so that panel must be
     * initialised before any countdown message runs.
     */
    TextView getVCodeTimeText;
    /**
     * Shows the evaluation result, animates the stars and the four counters, and handles upload,
     * retry and re-record. An upload runs as a chain: the file is uploaded, then a reading record
     * is posted with the returned audio path, then the scores are posted under the new record's
     * id.
     */
    public void initRecordStatusWindow(Activity activity, View contentView, RecordResultBean data, UserRecordBean.UserRead userRead, PopupRecordStatusListener statusListener){
            this.mActivity =  activity;
            final FrameLayout mOverFrame = contentView.findViewById(R.id.popupwindow_record_status_over_frame);
            final FrameLayout mUploadingFrame = contentView.findViewById(R.id.popupwindow_record_status_uploading_frame);
            final FrameLayout mUploadingSuccessFrame = contentView.findViewById(R.id.popupwindow_record_status_uploading_success_frame);
            final FrameLayout mUploadingErrorFrame = contentView.findViewById(R.id.popupwindow_record_status_uploading_error_frame);

            /** 评测中状态 */
            ScaleRatingBar mRatingBar = mOverFrame.findViewById(R.id.popupwindow_record_status_over_ratingbar);
            // Consuming every touch keeps the rating bar display-only, so the animated value
            // cannot be changed by the user.
            mRatingBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            FrameLayout mReplayButton = mOverFrame.findViewById(R.id.popupwindow_record_status_over_replay);
            FrameLayout mUploadButton = mOverFrame.findViewById(R.id.popupwindow_record_status_over_upload);
            int completion = data.getIntegrity();
            int correctrate = data.getAccuracy();
            int intonation = data.getTone();
            int speed = data.getSpeed();
            int overall = data.getOverall();
            // Weighted as 50% integrity, 30% overall, 10% speed and 10% tone, then truncated to
            // int. Accuracy is shown and submitted but not weighted in. For example, integrity 80,
            // overall 60, speed 50 and tone 70 give 40 + 18 + 5 + 7 = 70.
            int score = (int) (completion*0.5+overall*0.3+speed*0.1+intonation*0.1);

            // Each star covers a band of 20 points, with the upper edge included, so 70 gives 4
            // stars. A score of 0 or below, or above 100, leaves 0 stars and no star animation.
            int mRatingCount = 0;
            if(score > 0 && score <= 20) {
                mRatingCount = 1;
            }else if(score > 20 && score <= 40){
                mRatingCount = 2;
            }else if(score > 40 && score <= 60){
                mRatingCount = 3;
            }else if(score > 60 && score <= 80){
                mRatingCount = 4;
            }else if(score > 80 && score <= 100) {
                mRatingCount = 5;
            }
            mOverFrame.setVisibility(View.VISIBLE);

            // Star i+1 is set i*200 ms later, so 4 stars arrive at 0, 200, 400 and 600 ms with
            // ratings 1 to 4.
            for(int i = 0 ; i < mRatingCount;i++){
                Message msg = new Message();
                msg.arg1 = i + 1;
                msg.obj = mRatingBar;
                msg.what = 4885;
                handler.sendMessageDelayed(msg, i*200);
            }

            /** 评分结果 */
            final TextView completionText = mOverFrame.findViewById(R.id.popupwindow_record_status_over_completion_text);
            final TextView correctrateText = mOverFrame.findViewById(R.id.popupwindow_record_status_over_correctrate_text);
            final TextView speedText = mOverFrame.findViewById(R.id.popupwindow_record_status_over_speed_text);
            final TextView intonationText = mOverFrame.findViewById(R.id.popupwindow_record_status_over_intonation_text);
            // post defers scheduling until the view's message queue runs it. Each metric then
            // counts up from "1/100" to "n/100" in 50 ms steps; a completion of 80 ends at 3950
            // ms. A value of 0 or below schedules nothing, so the text stays as laid out.
            completionText.post(new Runnable() {
                @Override
                public void run() {
                    for(int i = 0 ; i < completion; i ++){
                        Message message = new Message();
                        message.obj = completionText;
                        message.arg1 = i + 1;
                        message.what = 305;
                        handler.sendMessageDelayed(message,i*50);
                    }
                }
            });
            correctrateText.post(new Runnable() {
                @Override
                public void run() {
                    for(int i = 0 ; i < correctrate; i ++){
                        Message message = new Message();
                        message.obj = correctrateText;
                        message.arg1 = i + 1;
                        message.what = 305;
                        handler.sendMessageDelayed(message,i*50);
                    }
                }
            });
            speedText.post(new Runnable() {
                @Override
                public void run() {
                    for(int i = 0 ; i < speed; i ++){
                        Message message = new Message();
                        message.obj = speedText;
                        message.arg1 = i + 1;
                        message.what = 305;
                        handler.sendMessageDelayed(message,i*50);
                    }
                }
            });
            intonationText.post(new Runnable() {
                @Override
                public void run() {
                    for(int i = 0 ; i < intonation; i ++){
                        Message message = new Message();
                        message.obj = intonationText;
                        message.arg1 = i + 1;
                        message.what = 305;
                        handler.sendMessageDelayed(message,i*50);
                    }
                }
            });

            //按钮点击事件
            mUploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Swaps the result panel for the uploading panel and records an upload event
                    // before the file upload starts.
                    mOverFrame.setVisibility(View.GONE);
                    mUploadingFrame.setVisibility(View.VISIBLE);
                    userApi.postUserEvent(activity, UserEventEnum.EVENT_UPLOAD.getEvent());
                    // The upload URL comes from Consts, and progress and results are reported
                    // through mUploadProgressBack.
                    mModel.upLoadRecord(activity, Consts.getRecordUpLoadFileUrl(), mUploadProgressBack);
                }
            });
             // The two progress overrides only defer to the superclass. onResponseMain handles the
             // outcome on the main thread for both the first upload and any retry.
             mUploadProgressBack= new ProgressCallback() {

                @Override
                public void onProgressAsync(int progress, long total, long current, boolean done) {
                    super.onProgressAsync(progress, total, current, done);
                }

                @Override
                public void onProgressMain(int progress, long total, long current, boolean done) {
                    super.onProgressMain(progress, total, current, done);
                }

                @Override
                public void onResponseMain(String filePath, HttpInfo info) {
                    super.onResponseMain(filePath, info);
                    Logger.e("onResponseMain:"+info.getRetDetail());
                    Logger.e("onResponseMain--netCode:"+info.getNetCode());
                    // Only HTTP 200 counts as a successful upload. Every other network code opens
                    // the error panel with cancel and retry actions.
                    if(info.getNetCode()==200){
                        HttpResultBean<String> bean = info.getRetDetail(new TypeToken<HttpResultBean<String>>() {}.getType());

                        Logger.e("filePath:"+bean.getData());

                        // Body for the reading record. audioPath is the server path from the
                        // upload reply, the other fields come from the userRead passed in, type is
                        // fixed to "READ" and uid is the one stored at login.
                        Map<String, String> maps = new HashMap<>();
                        maps.put("audioPath",bean.getData());
                        maps.put("coverImg",userRead.getCoverImg());
                        maps.put("exampleId",userRead.getExampleId());
                        maps.put("originVideo", userRead.getOriginVideo());
                        maps.put("shareImg",userRead.getShareImg());
                        maps.put("title",userRead.getTitle());
                        maps.put("type","READ");
                        maps.put("uid", Consts.getUID());

                        //跟新用户朗读信息
                        mModel.postUserRead(activity, mGson.toJson(maps), new Callback() {
                            @Override
                            public void onSuccess(HttpInfo info) throws IOException {
                                Logger.e("发布朗读成功了："+info.getRetDetail());
                                HttpResultBean<UserRecordBean.UserRead> bean = info.getRetDetail(new TypeToken<HttpResultBean<UserRecordBean.UserRead>>() {}.getType());
                                // Sends the raw metric values together with the computed score,
                                // linked to the new record through userReadId.
                                Map<String, String> maps = new HashMap<>();
                                maps.put("complete", String.valueOf(completion));
                                maps.put("speed", String.valueOf(speed));
                                maps.put("intonation", String.valueOf(intonation));
                                maps.put("score", String.valueOf(score));
                                maps.put("accuracy", String.valueOf(correctrate));
                                maps.put("userReadId",bean.getData().getId());
                                //提交评测数据
                                mModel.postAssessment(activity, mGson.toJson(maps), new Callback() {
                                    @Override
                                    public void onSuccess(HttpInfo info) throws IOException {
                                        Logger.e("请求评测成功:"+info.getRetDetail());
                                        // On success the success panel is shown. Its confirm
                                        // button closes the popup and calls EApplication.reloadApp
                                        // with 0.
                                        mUploadingSuccessFrame.setVisibility(View.VISIBLE);
                                        final FrameLayout mConfirmButton = mUploadingSuccessFrame.findViewById(R.id.popup_record_status_upload_success_btn);
                                        mConfirmButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                PopWindowUtil.hidePopupWindow();
                                                EApplication.reloadApp(0);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(HttpInfo info) throws IOException {
                                        Logger.e("请求评测失败:"+info.getRetDetail());

                                    }
                                });
                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                Logger.e("发布朗读失败了："+info.getRetDetail());
                            }
                        });
                    }else{
                        // Listeners are set again on every failed upload, each replacing the
                        // previous one, so repeated failures do not stack click handlers.
                        mUploadingErrorFrame.setVisibility(View.VISIBLE);
                        final FrameLayout mCancelUpload = mUploadingErrorFrame.findViewById(R.id.popupwindow_record_status_uploading_error_cancel_upload); //取消上传
                        final FrameLayout mReUpload = mUploadingErrorFrame.findViewById(R.id.popupwindow_record_status_uploading_error_re_upload); //重新上传
                        mCancelUpload.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PopWindowUtil.hidePopupWindow();
                            }
                        });
                        // A retry hides the error panel, logs another upload event and reuploads
                        // with the same callback, so its result returns to onResponseMain.
                        mReUpload.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Logger.e("重新上传");
                                mUploadingErrorFrame.setVisibility(View.GONE);
                                mUploadingFrame.setVisibility(View.VISIBLE);
                                userApi.postUserEvent(activity,UserEventEnum.EVENT_UPLOAD.getEvent());
                                mModel.upLoadRecord(activity, Consts.getRecordUpLoadFileUrl(), mUploadProgressBack);
                            }
                        });
                    }

                }
            };

            /** 重录反馈 */
            mReplayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-recording is left to the caller through the listener; this panel does not
                    // reset itself.
                    statusListener.clickReRecord();
                }
            });

    }

    /**
     * Field initialisers run before the constructor body, so these clients are ready before any
     * method or Handler message uses them.
     */
    UserApiServerImpl userApi = new UserApiServerImpl();
    OrderApiServerImpl mOrderApi = new OrderApiServerImpl();
    PopWindowModelImpl mModel = new PopWindowModelImpl();
    Gson mGson = new Gson();
    /**
     * Fetches the user's orders from the API base plus "/order" and either fills the RecyclerView
     * or shows the empty-list view.
     */
    public void myOrderWindowInit(Activity activity,View contentView){
          OkHttpClient.doGetAsync(activity, new HttpInfo.Builder().setUrl(Consts.getFinalApi()+"/order"), new Callback() {
                @Override
                public void onSuccess(HttpInfo info) throws IOException {
                    Logger.e("info:"+info.getRetDetail());
                    HttpResultBean<List<MyOrderListBean>> bean = info.getRetDetail(new TypeToken<HttpResultBean<List<MyOrderListBean>>>(){}.getType());
                    // A null or empty list shows the "no items" view and leaves the RecyclerView
                    // without an adapter.
                    if(bean.getData() != null && bean.getData().size()>0){
                              final RecyclerView mListView = contentView.findViewById(R.id.popupwindow_myorder_recyclerview);
                        PopupMyOrderAdapter mAdapter = new PopupMyOrderAdapter(activity, bean.getData());
                        // The item decoration gets 10 dp of spacing and the item count, so it can
                        // treat items by their position in the list.
                        mListView.addItemDecoration(new OrderSpacesItemDecoration(SizeUtils.dp2px(activity, 10), bean.getData().size()));
                        mListView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                        mListView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                            @Override
                            public void onChildViewAttachedToWindow(View view) {

                            }
                            @Override
                            public void onChildViewDetachedFromWindow(View view) {

                            }
                        });
                        mListView.setAdapter(mAdapter);
                    }else{
                        contentView.findViewById(R.id.popupwindow_myorder_noitem).setVisibility(View.VISIBLE);
                    }

                }
                // On failure both the list and the empty view stay as the layout defines them.
                @Override
                public void onFailure(HttpInfo info) throws IOException {
                }
            });
    }

    /**
     * Requests a binding path and renders the returned string as a QR bitmap 900 dp wide, placed
     * in the given ImageView.
     */
    public void getBindWeChatPath(final Activity activity, ImageView imageView){
        this.mActivity = activity;
        userApi.getBindWeChatPath(activity, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                Logger.e("获取绑定微信成功:"+info.getRetDetail());
                HttpResultBean<String> resultBean = info.getRetDetail(new TypeToken<HttpResultBean<String>>(){}.getType());
                imageView.setImageBitmap(QRCodeUtil.createQRCode(resultBean.getData(), SizeUtils.dp2px(activity,900)));
            }
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                Logger.e("获取绑定微信失败:"+info.getRetDetail());

            }
        });

    }

    /**
     * Shows "微信昵称：" plus the name when the user has a non-empty openId, and empty text otherwise.
     * The next refresh is scheduled right after the request is sent, not after it returns, so
     * refreshes come every three seconds whatever the response time.
     */
    public void getMyInfo(Activity activity, TextView textView){
        this.mActivity = activity;
        userApi.getMyInfo(activity, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                HttpResultBean<MyInfoBean> bean = info.getRetDetail(new TypeToken<HttpResultBean<MyInfoBean>>(){}.getType());
                // A null and an empty openId are treated the same: the label is cleared, but its
                // visibility is left as it was.
                if(bean.getData().getUser().getOpenId() == null || bean.getData().getUser().getOpenId().equals("")){
                    textView.setText("");
                }else{
                    textView.setText("微信昵称："+bean.getData().getUser().getWechatName());
                    textView.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onFailure(HttpInfo info) throws IOException {

            }
        });
        Message msg = new Message();
        msg.obj = textView;
        msg.what = 4882;
        handler.sendMessageDelayed(msg, 3000);
    }

    /**
     * Loads the rank list for the given record id into the popup. When the current user appears in
     * it, their rank, likes, favourites and score also go into the "myself" row.
     */
    public void rankListInit(Context context, View dialog_view,String recoadid){
        Logger.e("id:"+recoadid);
        userApi.getRankList(recoadid, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                HttpResultBean<RankListBean> bean = info.getRetDetail(new TypeToken<HttpResultBean<RankListBean>>(){}.getType());
                // A null or empty list hides the list layout and shows the placeholder image
                // instead.
                if(bean.getData().getActivityUserReadList() != null && bean.getData().getActivityUserReadList().size() > 0){
                    RankListItemAdapter mActivityAdapter = new RankListItemAdapter(context, bean.getData().getActivityUserReadList());
                    LinearLayoutManager manager = new LinearLayoutManager(context);
                    final RecyclerView mRecyclerView = dialog_view.findViewById(R.id.popupwindow_ranklist_recyclerview);
                    mRecyclerView.setLayoutManager(manager);
                    mRecyclerView.setAdapter(mActivityAdapter);

                    final FrameLayout mActivityLayout = dialog_view.findViewById(R.id.popupwindow_ranklist_myinfo_layout);
                    final TextView popupwindow_show_ranklist_my_num = dialog_view.findViewById(R.id.popupwindow_show_ranklist_my_num);
                    final TextView popupwindow_show_ranklist_my_name = dialog_view.findViewById(R.id.popupwindow_show_ranklist_my_name);
                    final TextView popupwindow_show_ranklist_my_thumb = dialog_view.findViewById(R.id.popupwindow_show_ranklist_my_thumb);
                    final TextView popupwindow_show_ranklist_my_collection = dialog_view.findViewById(R.id.popupwindow_show_ranklist_my_collection);
                    final TextView popupwindow_show_ranklist_my_score = dialog_view.findViewById(R.id.popupwindow_show_ranklist_my_score);

                    //排名列表中有自己的话,显示自己的信息
                    mActivityLayout.setVisibility(View.GONE);
                    // The row starts hidden. The flag ensures that only the first entry whose uid
                    // matches Consts.getUID() fills it. The rank is 1-based, so index 2 shows "3".
                    boolean  isLayoutShow = false;
                    for(int i = 0; i < bean.getData().getActivityUserReadList().size(); i++){
                        if(!isLayoutShow && bean.getData().getActivityUserReadList().get(i).getUser().getUid().equals(Consts.getUID())){
                            popupwindow_show_ranklist_my_name.setText("我自己");
                            popupwindow_show_ranklist_my_num.setText(""+(i+1));
                            popupwindow_show_ranklist_my_thumb.setText(bean.getData().getActivityUserReadList().get(i).getUserRead().getLikeAmount());
                            popupwindow_show_ranklist_my_collection.setText(bean.getData().getActivityUserReadList().get(i).getUserRead().getFavoritesAmount());
                            popupwindow_show_ranklist_my_score.setText(bean.getData().getActivityUserReadList().get(i).getUserRead().getScore());
                            mActivityLayout.setVisibility(View.VISIBLE);
                            isLayoutShow = true;
                        }
                    }
                }else{
                    LinearLayout mRecyclerViewLayout = dialog_view.findViewById(R.id.popupwindow_ranklist_recyclerview_layout);
                    ImageView mNoReadNumImage = dialog_view.findViewById(R.id.popupwindow_ranklist_recyclerview_layout_nolist);
                    mRecyclerViewLayout.setVisibility(View.GONE);
                    mNoReadNumImage.setVisibility(View.VISIBLE);
                }

            }
            @Override
            public void onFailure(HttpInfo info) throws IOException {

            }
        });
    }

    /**
     * 初始化登录相关弹窗(登录二维码、绑定手机号、显示手机号)
     */
    public void initMiSoundLoginWindow(Context context,View v,int loginStatus,MISoundLoginCallBack miSoundLoginCallBack){
        // Stored before the switch, replacing any earlier callback, so the poll and bind callbacks
        // report to the caller of the latest call.
        miSoundLoginCallback = miSoundLoginCallBack;
          switch (loginStatus){
              // Both QR types load a fresh code image, skipping the memory cache. Only
              // MI_SOUND_QRCODE_TYPE starts the one-second login polling;
              // MI_SOUND_QRCODE_UPDATE_USER just shows the code.
              case MiSoundSDKUtil.MI_SOUND_QRCODE_TYPE:
              case MiSoundSDKUtil.MI_SOUND_QRCODE_UPDATE_USER:

                    ImageView qrCodeImageView = v.findViewById(R.id.popupwindow_mi_sound_qrcode);
                  userApi.getLoginQRCode(new Callback() {
                      @Override
                      public void onSuccess(HttpInfo info) throws IOException {
                          Logger.e("info:"+info.getRetDetail());
                          HttpResultBean<String> bean = info.getRetDetail(new TypeToken<HttpResultBean<String>>(){}.getType());
                          Logger.e("bean.getData:"+bean.getData());
                          // The code must be "200" and success must be true; anything else only
                          // logs, and no image or polling follows.
                          if(bean.getCode().equals("200") && bean.getSuccess()){
                              //加载二维码
                              Logger.e("加载二维码");
                              GlideUtils.loadImageSizeKipMemoryCache(context, bean.getData(), qrCodeImageView);
                              // The flag is cleared so that a login completed earlier does not
                              // make the new poll return at once.
                              loginSuccess = false;
                               if(loginStatus == MiSoundSDKUtil.MI_SOUND_QRCODE_TYPE){
                                   handler.sendEmptyMessageDelayed(4883, 1000);
                               }
                          }else{
                              Logger.e("加载二维码失败");
                          }
                      }
                      @Override
                      public void onFailure(HttpInfo info) throws IOException {
                          Logger.e("获取登录二维码失败");
                      }
                  });

                  break;
          // Phone-binding panel: validate the number, request a code with a countdown, then bind.
          case MiSoundSDKUtil.MI_SOUND_BIND_PHONENUM:
              //输入手机号码
              final EditText mPhoneNumEdit = v.findViewById(R.id.popupwindow_mi_sound_bind_phone_num_edit);  //手机号码输入框
              final EditText mVCodeNumEdit = v.findViewById(R.id.popupwindow_mi_sound_bind_phone_vcode_edit); //验证码输入框
              // Kept in a field because the 4884 countdown updates and re-enables this view from
              // the Handler.
              getVCodeTimeText = v.findViewById(R.id.popupwindow_mi_sound_bind_phone_getvcode_text); //获取验证码
            final FrameLayout mBindPhoneNum = v.findViewById(R.id.popupwindow_mi_sound_bind_phone_num_submit); //绑定手机号码
            final TextView mErrorTextView = v.findViewById(R.id.popupwindow_mi_sound_bind_phone_error_text); //错误信息
            mErrorTextView.setVisibility(View.GONE);

              // Losing focus on either input hides the soft keyboard through hideSoftInput.
              RxView.focusChanges(mPhoneNumEdit)
                      .subscribe(hasFocus->{
                          if(!hasFocus){
                              hideSoftInput(mPhoneNumEdit);
                          }
                      });

              RxView.focusChanges(mVCodeNumEdit)
                      .subscribe(hasFocus->{
                          if(!hasFocus){
                              hideSoftInput(mVCodeNumEdit);
                          }
                      });


              // throttleFirst lets the first click in any two-second window through and drops the
              // rest. The number is trimmed and must pass EfunboxUtil.isMobileNO before the code
              // request is sent.
              RxView.clicks(getVCodeTimeText).throttleFirst(2, TimeUnit.SECONDS).subscribe(
                      unit -> {
                          String phoneNum = mPhoneNumEdit.getText().toString().trim();
                          if (!EfunboxUtil.isMobileNO(phoneNum)) {
                              mErrorTextView.setText("请输入正确的手机号");
                              mErrorTextView.setVisibility(View.VISIBLE);
                              return;
                          }
                          //获取证码
                          OkHttpClient.doGetAsync(HttpInfo.Builder().setUrl(Consts.getFinalApi() + "/user/verifyCode")
                                  .addParam("mobileNo", phoneNum), new Callback() {
                              @Override
                              public void onSuccess(HttpInfo info) throws IOException {
                                  // 调用倒计时
                                  getVCodeTimeText.setText(String.valueOf(mVCodeCount));
                                  getVCodeTimeText.setEnabled(false);
                                  getVCodeTimeText.setClickable(false);
                                  handler.sendEmptyMessageDelayed(4884, 1000);
                              }

                              @Override
                              public void onFailure(HttpInfo info) throws IOException {
                                  //获取验证码失败
                                  mErrorTextView.setText("获取验证码失败：" + info.getRetDetail());
                                  mErrorTextView.setVisibility(View.VISIBLE);
                                  getVCodeTimeText.setEnabled(true);
                                  getVCodeTimeText.setClickable(true);
                              }
                          });
                      }
              );

              // Binding is throttled and validated the same way as the code request, then sent
              // with only the trimmed number.
              RxView.clicks(mBindPhoneNum).throttleFirst(2, TimeUnit.SECONDS).subscribe(
                      unit -> {
                          String phoneNum = mPhoneNumEdit.getText().toString().trim();
                          if (!EfunboxUtil.isMobileNO(phoneNum)) {
                              mErrorTextView.setText("请输入正确的手机号");
                              mErrorTextView.setVisibility(View.VISIBLE);
                              return;
                          }
                          userApi.bindPhoneNum(phoneNum,new Callback() {
                              @Override
                              public void onSuccess(HttpInfo info) throws IOException {
                                  HttpResultBean<UserBean> bindPhoneResultBean = info.getRetDetail(new TypeToken<HttpResultBean<UserBean>>(){}.getType());
                                  Logger.e("绑定手机号："+info.getRetDetail());
                                  // Code "200" with success true stores the returned user bean,
                                  // shows a confirmation and calls success(). Code "706" shows the
                                  // server message. Any other code only logs.
                                  if(bindPhoneResultBean.getCode().equals("200")){
                                      if(bindPhoneResultBean.getSuccess()){
                                          Logger.e("绑定手机号成功："+info.getRetDetail());
                                          Consts.setmConstsUserBean(bindPhoneResultBean.getData());
                                          Toast.makeText(context, "绑定手机号成功", Toast.LENGTH_LONG).show();
                                          mErrorTextView.setText("绑定手机号成功");
                                          mErrorTextView.setVisibility(View.VISIBLE);
                                          miSoundLoginCallback.success();
                                      }
                                  }else if(bindPhoneResultBean.getCode().equals("706")){
                                      mErrorTextView.setText("绑定手机号失败:"+bindPhoneResultBean.getMessage());
                                      mErrorTextView.setVisibility(View.VISIBLE);
                                  }
                              }
                              @Override
                              public void onFailure(HttpInfo info) throws IOException {
                                  Logger.e("绑定手机号失败："+info.getRetDetail());
                                  mErrorTextView.setText("绑定手机号失败:"+info.getRetDetail());
                                  mErrorTextView.setVisibility(View.VISIBLE);
                              }
                          });

                      }
              );

              break;
              // Shows the bound mobile number from Consts.getmConstsUserBean(), which must be set,
              // for example by login or binding, before this case runs.
              case MiSoundSDKUtil.MI_SOUND_SHOW_BINDPHONENUM:
                  TextView mPhoneNumTextView = v.findViewById(R.id.popupwindow_mi_sound_show_bind_phoneNum_layout_phoneNum);
                  mPhoneNumTextView.setText("手机号码 ："+Consts.getmConstsUserBean().getMobile() );
                  break;
        }

    }


    /**
     * Uses the application context's InputMethodManager and the view's window token to hide the
     * keyboard. A null manager is skipped.
     */
    private void hideSoftInput(View view){
        InputMethodManager imm=(InputMethodManager) Consts.getmApplicAtion()
                .getSystemService(Context.INPUT_METHOD_SERVICE);//获取系统的一个服务
        if(imm!=null){
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Gives callers the shared Handler, for example to post or remove the timed messages handled
     * above.
     */
    public Handler getPopHandler(){
        return handler;
    }
}
