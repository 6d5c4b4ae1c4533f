/*
 * Builds and shows the reader's full-screen popups as static helpers: each show method inflates a
 * layout, wires its buttons with throttled click handlers and passes data loading to a lazily
 * created PopWindowPresneter. Most popups share one slot, mPopupWindow with its content in
 * dialog_view; newPopupWindow fills that slot and its dismiss listener empties it again. While a
 * shared popup is showing, most show calls return without effect, and two of them close it
 * instead. The record-status and event popups keep their own windows and views, so they can appear
 * next to the shared one. hidePopupWindow closes all three.
 */
package com.ixrotro.reader.popwindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.ixrotro.reader.R;
import com.ixrotro.reader.application.EApplication;
import com.ixrotro.reader.bean.ChannelCodeEnum;
import com.ixrotro.reader.bean.ModelBean;
import com.ixrotro.reader.bean.RecordResultBean;
import com.ixrotro.reader.bean.UserRecordBean;
import com.ixrotro.reader.cusview.GridRadioGroup;
import com.ixrotro.reader.listener.PopUtilClickListener;
import com.ixrotro.reader.listener.PopupRecordStatusListener;
import com.ixrotro.reader.miutil.MiSoundSDKUtil;
import com.ixrotro.reader.presenter.PopWindowPresneter;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.DataCleanManager;
import com.ixrotro.reader.util.DeviceUtil;
import com.ixrotro.reader.util.DeviceUuidFactory;
import com.ixrotro.reader.util.EfunboxUtil;
import com.ixrotro.reader.util.GlideUtils;
import com.ixrotro.reader.util.SizeUtils;
import com.jakewharton.rxbinding4.view.RxView;
import com.orhanobut.logger.Logger;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

/**
 * 弹窗界面
 */

public class PopWindowUtil {
    /**
     * Holds the content of whichever popup mPopupWindow shows at the moment; it is overwritten by
     * each show method and set to null in its dismiss listener. The event popup keeps its own
     * content in event_view.
     */
    private static FrameLayout  dialog_view;
    /**
     * Content of the record-status popup, kept apart from dialog_view so that popup can be open
     * together with the shared one; recordPopupWindow's dismiss listener sets it back to null.
     */
    private static FrameLayout  record_view;// 最近阅读View
    /**
     * Content of the popup built by webviewEventsWindow; set to null when eventPopupWindow is
     * dismissed.
     */
    private static FrameLayout  event_view;

    /**
     * The shared popup slot used by every show method that calls checkWindowShoing; it is created
     * only in newPopupWindow and set back to null by its dismiss listener.
     */
    private static PopupWindow mPopupWindow;
    /**
     * Window for showRecordStatusWindow; each call replaces it and its dismiss listener sets it to
     * null.
     */
    private static PopupWindow recordPopupWindow;
    /**
     * Window for webviewEventsWindow; that popup's click handlers dismiss through this field, not
     * through mPopupWindow.
     */
    private static PopupWindow eventPopupWindow;


    /**
     * One presenter shared by all popups, created by the first show call through initPresenter and
     * never replaced afterwards.
     */
    private static PopWindowPresneter           mPresenter;

    /**
     * Lazily creates the shared presenter; each public show method calls this first because
     * several of them use mPresenter before the popup is built.
     */
    private static void initPresenter() {
        if (mPresenter == null) {
            mPresenter = new PopWindowPresneter();
        }
    }

    /**
     * Reports whether the shared popup is on screen; a null field counts as not showing, which is
     * the state the dismiss listener leaves behind.
     */
    private static boolean checkWindowShoing() {
        if (mPopupWindow == null) {
            return false;
        }
        return mPopupWindow.isShowing();
    }

    /**
     * Dismisses whichever of the three popups is open and skips any that is null or hidden; each
     * dismissal runs that window's dismiss listener, which clears its view and window fields so
     * the next show call starts fresh.
     */
    public static void hidePopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }

        if (recordPopupWindow!=null && recordPopupWindow.isShowing()){
            recordPopupWindow.dismiss();
        }

        if (eventPopupWindow!=null && eventPopupWindow.isShowing()){
            eventPopupWindow.dismiss();
        }
    }

    // 退出APP
    public static void showExitAppWindow(Activity activity, View parent) {
        initPresenter();
        if (checkWindowShoing()) {
            return;
        }

        EfunboxUtil.initDesignSize(activity);


        dialog_view = (FrameLayout) LayoutInflater.from(activity)
                .inflate(R.layout.popupwindow_exit_app, null);
        dialog_view.setFocusable(true);


        ImageView img = dialog_view.findViewById(R.id.popupwindow_exit_app_image);
        GlideUtils.loadImageSizeKipMemoryCache(activity,"http://res.example/reader-apk/res/exit_app.png",img);

        FrameLayout submit = dialog_view.findViewById(R.id.popupwindow_exit_app_ok);
        FrameLayout cancel = dialog_view.findViewById(R.id.popupwindow_exit_app_cancel);

        // Confirm ends the whole process through EApplication.killAppProcess without dismissing
        // the popup first.
        setClickListener(submit, v -> EApplication.killAppProcess(activity));
        setClickListener(cancel, v -> mPopupWindow.dismiss());

        // A long press on the exit image opens the device-info Dialog; unlike the click handlers
        // this subscription is not throttled.
        RxView.longClicks(img).subscribe(unit -> showDeviceInfo(activity));

        // Passes focusable true, so this popup takes input focus while it is shown.
        newPopupWindow(parent, true);
    }

    // 选择年级
    public static void showSelectGradeWindow(Context context, View parent, int grade, PopUtilClickListener listener) {
        initPresenter();
        if (checkWindowShoing()) {
            return;
        }

        EfunboxUtil.initDesignSize(context);

        dialog_view = (FrameLayout) LayoutInflater.from(context)
                .inflate(R.layout.popupwindow_select_grade, null);
        dialog_view.setFocusable(true);


        FrameLayout submit = dialog_view.findViewById(R.id.popupwindow_select_ok);
        GridRadioGroup layout = dialog_view.findViewById(R.id.popupwindow_select_grade_gridgroup);

        // A one-element array so the lambdas below can change the chosen label; it starts as "0",
        // which remains the label if grade is outside 0 to 4 and no button is checked later.
        final String[] gradeSelect = {String.valueOf(0)};

        // Maps the incoming grade index to its label and radio button; for example grade 2 gives
        // "三年级" and popupwindow_select_grade_three. For an index outside 0 to 4 checkid stays 0.
        int checkid = 0;
        switch (grade) {
            case 0:
                gradeSelect[0] = "一年级";
                checkid = R.id.popupwindow_select_grade_one;
                break;
            case 1:
                gradeSelect[0] = "二年级";
                checkid = R.id.popupwindow_select_grade_two;
                break;
            case 2:
                gradeSelect[0] = "三年级";
                checkid = R.id.popupwindow_select_grade_three;
                break;
            case 3:
                gradeSelect[0] = "四年级";
                checkid = R.id.popupwindow_select_grade_four;
                break;
            case 4:
                gradeSelect[0] = "学前";
                checkid = R.id.popupwindow_select_grade_pre;
                break;
        }
        // Keeps gradeSelect in step with the checked button so submit reports the latest choice;
        // an id outside the five cases leaves the label as it was.
        layout.setOnCheckedChangeListener(new GridRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(GridRadioGroup group, int checkedId) {
                group.check(checkedId);
                switch (checkedId) {
                    case R.id.popupwindow_select_grade_one:
                        gradeSelect[0] = "一年级";
                        break;
                    case R.id.popupwindow_select_grade_two:
                        gradeSelect[0] = "二年级";
                        break;
                    case R.id.popupwindow_select_grade_three:
                        gradeSelect[0] = "三年级";
                        break;
                    case R.id.popupwindow_select_grade_four:
                        gradeSelect[0] = "四年级";
                        break;
                    case R.id.popupwindow_select_grade_pre:
                        gradeSelect[0] = "学前";
                        break;
                }
            }
        });

        // Preselects the button for the incoming grade after the listener is attached.
        layout.check(checkid);

        // Dismisses first, then gives the caller the selected label text, not the grade index.
        setClickListener(submit, v -> {
            mPopupWindow.dismiss();
            listener.clickSubmit(gradeSelect[0]);
        });

        newPopupWindow(parent, true);

    }

    // 退出登录
    public static void showExitLoginWindow(Context context, View parent, PopUtilClickListener listener) {
        initPresenter();
        if (checkWindowShoing()) {
            return;
        }

        EfunboxUtil.initDesignSize(context);

        dialog_view = (FrameLayout) LayoutInflater.from(context)
                .inflate(R.layout.popupwindow_exit_login, null);
        dialog_view.setFocusable(true);

        ImageView img = dialog_view.findViewById(R.id.popupwindow_exit_login_image);
        GlideUtils.loadImageSizeKipMemoryCache(context,"http://res.example/reader-apk/res/exit_login.png",img);


        FrameLayout submit = dialog_view.findViewById(R.id.popupwindow_exit_login_ok);
        FrameLayout cancel = dialog_view.findViewById(R.id.popupwindow_exit_login_cancel);

        // Submit passes null to clickSubmit because this popup returns no value; both buttons
        // dismiss before they call the listener.
        setClickListener(submit, v -> {
            mPopupWindow.dismiss();
            listener.clickSubmit(null);
        });

        setClickListener(cancel, v -> {
            mPopupWindow.dismiss();
            listener.clickCancel();
        });

        newPopupWindow(parent, true);

    }

    // 注销账号
    public static void showCancellationAccountWindow(Context context, View parent, PopUtilClickListener listener) {
        initPresenter();
        if (checkWindowShoing()) {
            return;
        }

        EfunboxUtil.initDesignSize(context);

        dialog_view = (FrameLayout) LayoutInflater.from(context)
                .inflate(R.layout.popupwindow_cancellation_account, null);
        dialog_view.setFocusable(true);

        FrameLayout submit = dialog_view.findViewById(R.id.popupwindow_cancellation_account_ok);
        FrameLayout cancel = dialog_view.findViewById(R.id.popupwindow_cancellation_account_cancel);

        // Same dismiss-then-notify pattern as the logout popup, with null for submit.
        setClickListener(submit, v -> {
            mPopupWindow.dismiss();
            listener.clickSubmit(null);
        });

        setClickListener(cancel, v -> {
            mPopupWindow.dismiss();
            listener.clickCancel();
        });

        newPopupWindow(parent, true);

    }

    // 绑定微信
    public static void showBindWeChatWindow(Activity activity, View parent, PopUtilClickListener listener) {
        initPresenter();
        if (checkWindowShoing()) {
            return;
        }

        EfunboxUtil.initDesignSize(activity);

        dialog_view = (FrameLayout) LayoutInflater.from(activity)
                .inflate(R.layout.popupwindow_bind_wechat, null);
        dialog_view.setFocusable(true);


        ImageView back = dialog_view.findViewById(R.id.popupwindow_bindwechat_back);
        ImageView wechatImage = dialog_view.findViewById(R.id.popupwindow_bind_wechat_image);
        TextView name = dialog_view.findViewById(R.id.popupwindow_bind_wechat_name);

        // Back dismisses, notifies the listener if one was given, then removes any pending message
        // with what code 4882 from the presenter's handler so it is not delivered after the popup
        // closes.
        setClickListener(back, v -> {
            mPopupWindow.dismiss();
            if (listener != null) {
                listener.clickCancel();
            }
            mPresenter.getPopHandler().removeMessages(4882);
        });

        // The presenter fills wechatImage with the binding image and name with the user's info.
        mPresenter.getBindWeChatPath(activity, wechatImage);
        mPresenter.getMyInfo(activity, name);

        // Not focusable, unlike the confirmation popups.
        newPopupWindow(parent, false);
    }

    // 查询最近阅读
    public static void showRecordStatusWindow(Activity activity, View parent, RecordResultBean bean, UserRecordBean.UserRead read, PopupRecordStatusListener listener) {
        // This popup uses its own fields and skips the showing check. Calling it again while one
        // is open dismisses the older popup before the fields are replaced.
        initPresenter();
        if (recordPopupWindow !=null){
            recordPopupWindow.dismiss();
            recordPopupWindow = null;
        }
        if (record_view !=null){
            record_view =null;
        }

        EfunboxUtil.initDesignSize(activity);

        record_view = (FrameLayout) LayoutInflater.from(activity)
                .inflate(R.layout.popupwindow_record_status, null);

        record_view.setFocusable(true);

        // Returning true for KEYCODE_BACK consumes it, which keeps the back key from reaching the
        // rest of the view's key handling.
        record_view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return keyCode ==KeyEvent.KEYCODE_BACK;
            }
        });

        ImageView close = record_view.findViewById(R.id.popupwindow_record_status_close);
        // Close dismisses, and the dismiss listener below then clears record_view and
        // recordPopupWindow.
        setClickListener(close, v -> {
            recordPopupWindow.dismiss();
        });

        // The presenter fills the view from bean and read and receives the status listener before
        // the window exists.
        mPresenter.initRecordStatusWindow(activity, record_view, bean, read, listener);

        // The window is built here rather than through newPopupWindow, so mPopupWindow and
        // checkWindowShoing are not affected by this popup.
        recordPopupWindow = new PopupWindow(record_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        recordPopupWindow.setFocusable(false);
        recordPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

        // Clears the view and both fields on dismiss, so the next call has nothing to dismiss.
        recordPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                record_view.removeAllViews();
                record_view =null;
                recordPopupWindow=null;
            }
        });

    }

    // 我的订单
    public static void showMyOrderWindow(Activity activity, View parent) {
        // If any shared popup is showing, this call only dismisses it and shows nothing, so the
        // order list appears on the next call.
        initPresenter();
        if (checkWindowShoing()) {
            mPopupWindow.dismiss();
            return;
        }


        EfunboxUtil.initDesignSize(activity);

        dialog_view = (FrameLayout) LayoutInflater.from(activity)
                .inflate(R.layout.popupwindow_myorder, null);
        dialog_view.setFocusable(true);

        // Consumes the back key in the same way as the record-status popup.
        dialog_view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return keyCode ==KeyEvent.KEYCODE_BACK;
            }
        });

        ImageView back = dialog_view.findViewById(R.id.popupwindow_myorder_back);
        setClickListener(back, v -> {
            mPopupWindow.dismiss();
        });

        // The presenter sets up the order content inside dialog_view before newPopupWindow wraps
        // it in a window.
        mPresenter.myOrderWindowInit(activity, dialog_view);
        newPopupWindow(parent, false);
    }

    // 删除学习记录
    public static void showRecordRemovedWindow(Context context, View parent, PopUtilClickListener listener) {
        initPresenter();
        if (checkWindowShoing()) {
            return;
        }

        EfunboxUtil.initDesignSize(context);


        dialog_view = (FrameLayout) LayoutInflater.from(context)
                .inflate(R.layout.popupwindow_record_remove, null);
        dialog_view.setFocusable(true);


        FrameLayout submit = dialog_view.findViewById(R.id.popupwindow_record_remove_ok);
        FrameLayout cancel = dialog_view.findViewById(R.id.popupwindow_record_remove_cancel);

        setClickListener(submit, v -> {
            mPopupWindow.dismiss();
            listener.clickSubmit(null);
        });

        setClickListener(cancel, v -> {
            mPopupWindow.dismiss();
            listener.clickCancel();
        });

        newPopupWindow(parent, true);

    }

    // 活动报名
    public static void RegistrationEventsWindow(Context context, View parent, PopUtilClickListener listener) {
        initPresenter();
        if (checkWindowShoing()) {
            return;
        }

        EfunboxUtil.initDesignSize(context);


        dialog_view = (FrameLayout) LayoutInflater.from(context)
                .inflate(R.layout.popupwindow_registration_events, null);
        dialog_view.setFocusable(true);


        ImageView img = dialog_view.findViewById(R.id.popupwindow_registration_events_img);
        GlideUtils.loadImageSizeKipMemoryCache(context,"http://res.example/reader-apk/res/login_event.png",img);
        ImageView close = dialog_view.findViewById(R.id.popupwindow_registration_events_close);

        // Tapping the event image counts as submit; the close icon reports a cancel. Both dismiss
        // first.
        setClickListener(img, v -> {
            mPopupWindow.dismiss();
            listener.clickSubmit(null);
        });

        setClickListener(close, v -> {
            mPopupWindow.dismiss();
            listener.clickCancel();
        });

        newPopupWindow(parent, true);

    }

    // 活动弹窗，不需要弹窗时直接提交
    public static void webviewEventsWindow(Context context, View parent, PopUtilClickListener listener, boolean isDialogShow){
        initPresenter();
        // When no dialog is wanted, the caller gets clickSubmit(null) at once, as if the image had
        // been tapped, and nothing is inflated.
        if (!isDialogShow){
            listener.clickSubmit(null);
            return;
        }

        EfunboxUtil.initDesignSize(context);


        // Kept in event_view, apart from dialog_view, so closing either popup leaves the other's
        // content alone.
        event_view = (FrameLayout) LayoutInflater.from(context)
                .inflate(R.layout.popupwindow_webs_events, null);
        event_view.setFocusable(true);


        ImageView img = event_view.findViewById(R.id.popupwindow_webs_events_img);
        GlideUtils.loadImageSizeKipMemoryCache(context,"http://res.example/reader-apk/res/event_img.png",img);
        ImageView close = event_view.findViewById(R.id.popupwindow_webs_events_close);

        // Both handlers dismiss through eventPopupWindow, which at click time holds the window
        // created below.
        setClickListener(img, v -> {
            eventPopupWindow.dismiss();
            listener.clickSubmit(null);
        });

        setClickListener(close, v -> {
            eventPopupWindow.dismiss();
            listener.clickCancel();
        });

        // This window is created directly and no showing check runs first, so a second call
        // replaces eventPopupWindow and event_view with new ones.
        eventPopupWindow = new PopupWindow(event_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        eventPopupWindow.setFocusable(true);
        eventPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

        eventPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                event_view.removeAllViews();
                event_view =null;
                eventPopupWindow=null;
            }
        });

    }




    // 音箱设备登录
    public static void miSoundLoginWindow(Context context, View parent, int loginType, PopWindowPresneter.MISoundLoginCallBack soundLoginCallBack){
        initPresenter();

        // Same behaviour as the order popup: an open shared popup is only dismissed and nothing
        // new is shown.
        if (checkWindowShoing()){
            mPopupWindow.dismiss();
            return;
        }

        EfunboxUtil.initDesignSize(context);

        dialog_view = (FrameLayout) LayoutInflater.from(context)
                .inflate(R.layout.popupwindow_mi_sound_qrcode_layout, null);
        dialog_view.setFocusable(true);


        dialog_view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return keyCode ==KeyEvent.KEYCODE_BACK;
            }
        });


        // The QR and bind-phone sections start hidden and only the one matching loginType is
        // shown; the already-bound section is not hidden here, so for other types it keeps the
        // visibility its layout gives it.
        ConstraintLayout layout_qrcode_login = dialog_view.findViewById(R.id.popupwindow_mi_sound_qrcode_login_layout);
        layout_qrcode_login.setVisibility(View.GONE);
        ConstraintLayout layout_bind_phone = dialog_view.findViewById(R.id.popupwindow_mi_sound_bind_phone_layout);
        ConstraintLayout layout_show_bind_phone = dialog_view.findViewById(R.id.popupwindow_mi_sound_show_bind_phoneNum_layout);
        layout_bind_phone.setVisibility(View.GONE);
        // Both QR types share one section; an unknown type leaves the QR and bind-phone sections
        // hidden.
        switch (loginType){
            // 二维码登录
            case MiSoundSDKUtil.MI_SOUND_QRCODE_TYPE:
            case MiSoundSDKUtil.MI_SOUND_QRCODE_UPDATE_USER:
                layout_qrcode_login.setVisibility(View.VISIBLE);
                break;
            // 绑定手机号
            case MiSoundSDKUtil.MI_SOUND_BIND_PHONENUM:
                layout_bind_phone.setVisibility(View.VISIBLE);
                break;
            // 已绑定手机号
            case MiSoundSDKUtil.MI_SOUND_SHOW_BINDPHONENUM:
                layout_show_bind_phone.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        ImageView close_view = dialog_view.findViewById(R.id.popupwindow_mi_sound_qrcode_layout_close);

        // Close notifies the caller through closeWindow, removes any pending message with what
        // code 4883 from the presenter's handler, then dismisses.
        setClickListener(close_view,v ->{
            if (soundLoginCallBack!=null){
               soundLoginCallBack.closeWindow();
            }
            mPresenter.getPopHandler().removeMessages(4883);
            mPopupWindow.dismiss();
        });


        // The presenter gets its own callback: success forwards to the caller and then dismisses
        // the shared popup, while its closeWindow does nothing, so a close is reported only by the
        // close button above.
        mPresenter.initMiSoundLoginWindow(context,dialog_view, loginType, new PopWindowPresneter.MISoundLoginCallBack() {
            @Override
            public void success() {
                if (soundLoginCallBack!=null){
                    soundLoginCallBack.success();
                }
                mPopupWindow.dismiss();
            }

            @Override
            public void closeWindow() {

            }
        });
        // Replaces the identical key listener set earlier, since a View holds a single
        // OnKeyListener.
        dialog_view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return keyCode ==KeyEvent.KEYCODE_BACK;
            }
        });
        newPopupWindow(parent, true);
    }



    // 放大图片
    public static void showLongSizeImg(Context context, String url, View parent){
        initPresenter();
        if (checkWindowShoing()) {
            return;
        }

        EfunboxUtil.initDesignSize(context);

        dialog_view = (FrameLayout) LayoutInflater.from(context)
                .inflate(R.layout.popupwindow_show_rule, null);
        dialog_view.setFocusable(true);


        // A one-element holder so the close handler can reach the file that Glide delivers later.
        File[] fileReference = new File[1];

        SubsamplingScaleImageView imageView = dialog_view.findViewById(R.id.imageview);
        // With the custom minimum scale type and a minimum of 1.0, the image cannot be zoomed out
        // below its natural pixel size.
        imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
        imageView.setMinScale(1.0f);
        // Glide downloads the image to a file; on success the file is kept and shown at scale 1,
        // center (0,0), orientation 0. Both callbacks return false, so Glide goes on with its own
        // handling, and a failed download sets no image and leaves fileReference null.
        GlideUtils.downloadImage(context, url, new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                fileReference[0] =resource;
                imageView.setImage(ImageSource.uri(Uri.fromFile(resource)),new ImageViewState(1f, new PointF(0, 0), 0));
                return false;
            }
        });

        ImageView close = dialog_view.findViewById(R.id.popupwindow_show_rule_back);

        // Deletes the downloaded file through DataCleanManager before dismissing; if the user
        // closes before the download finishes, nothing is deleted.
        setClickListener(close, view -> {
            if (fileReference[0] !=null){
                DataCleanManager.deleteFilesByDirectory(fileReference[0]);
            }
            mPopupWindow.dismiss();
        });

        newPopupWindow(parent, true);
    }




    // 查询排行榜
    public static void showRankListWindow(Context context, ModelBean.ReadUserList userBean, View parent){
        initPresenter();
        if (checkWindowShoing()) {
            return;
        }

        EfunboxUtil.initDesignSize(context);

        dialog_view = (FrameLayout) LayoutInflater.from(context)
                .inflate(R.layout.popupwindow_show_ranklist, null);
        dialog_view.setFocusable(true);


        // userBean must not be null, because its id is read here before the popup is built.
        mPresenter.rankListInit(context, dialog_view, userBean.getId());

        ImageView close = dialog_view.findViewById(R.id.popupwindow_ranklist_back);

        setClickListener(close, v -> {
            mPopupWindow.dismiss();
        });

        newPopupWindow(parent, true);
    }




    /**
     * Builds tab-separated label and value lines. User fields are added only when a user bean
     * exists, and the Baidu user id only when the channel equals Baidu's code and that bean is
     * present. Consts.getUmengChannel() must be non-null because equals is called on it.
     */
    private static void showDeviceInfo(Activity activity) {
        StringBuffer sb = new StringBuffer();

        sb.append("\t" + "apk渠道:" + "\t\t" + Consts.getUmengChannel() + "\n");
        sb.append("\t" + "UUID:" + "\t\t" + DeviceUuidFactory.getUuid() + "\n");
        sb.append("\t" + "厂商:" + "\t\t" + DeviceUtil.getDeviceBrand() + "\n");
        sb.append("\t" + "型号:" + "\t\t" + DeviceUtil.getSystemModel() + "\n");
        sb.append("\t" + "系统版本号:" + "\t\t" + DeviceUtil.getSystemVersion() + "\n");
        sb.append("\t" + "应用版本号:" + "\t\t" + DeviceUtil.getVersionCode(activity) + "\n");
        sb.append("\t" + "应用版本号名称:" + "\t\t" + DeviceUtil.getVersionName(activity) + "\n");
        sb.append("\t" + "屏幕宽度：" + "\t\t" + DeviceUtil.getWidth(activity) + "\n");
        sb.append("\t" + "屏幕高度：" + "\t\t" + DeviceUtil.getHeight(activity) + "\n");
        sb.append("\t" + "屏幕密度：" + "\t\t" + DeviceUtil.getDensity(activity) + "\n");
        sb.append("\t" + "屏幕DPI：" + "\t\t" + DeviceUtil.getDensityDpi(activity) + "\n");

        if (Consts.getmConstsUserBean() != null) {
            sb.append("\t" + "UserEid：" + "\t\t" + Consts.getmConstsUserBean().getEid() + "\n");
            sb.append("\t" + "UID：" + "\t\t" + Consts.getmConstsUserBean().getUid() + "\n");
            sb.append("\t" + "注册渠道：" + "\t\t" + Consts.getmConstsUserBean().getChannel() + "\n");
        }

        if (Consts.getUmengChannel()
                .equals(ChannelCodeEnum.BAIDU.getChannelCode()) && Consts.getmConstsBaiDuUserBean() != null){
            sb.append("\t" + "百度UserId：" + "\t\t" + Consts.getmConstsBaiDuUserBean().getUserInfo().getUserId() + "\n");
        }

        View dialogView = LayoutInflater.from(activity)
                                        .inflate(R.layout.window_deviceinfo, null);
        TextView textView= dialogView.findViewById(R.id.deviceinfo);
        textView.setText(sb.toString());
        textView.setTextSize(SizeUtils.dp2px(activity, 20));
        textView.setTextColor(Color.WHITE);
        // A plain Dialog, separate from the popup fields, so it does not change what
        // checkWindowShoing reports.
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(dialogView);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        Display display = activity.getWindowManager()
                            .getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        // Sizes the dialog from the display, truncated by the int cast: on a 1920 by 1080
        // landscape display the height is 1080 × 0.8 = 864 and the width is 1920 × 0.7 = 1344.
        params.height = (int) (display.getHeight() * 0.8);
        params.width = (int) (display.getWidth() * 0.7);
        window.setAttributes(params);

        dialog.setTitle("Device信息");

        dialog.show();
    }


    // 两秒内只响应第一次点击
    private static void setClickListener(View view, Consumer<? super Unit> consumer) {
        // Only the first click in each two-second span reaches the consumer, so a quick double tap
        // cannot dismiss twice or call a listener twice.
        RxView.clicks(view)
              .throttleFirst(2, TimeUnit.SECONDS)
              .subscribe(consumer);
    }

    /**
     * Wraps whatever dialog_view holds, so every caller must inflate dialog_view first. With a
     * null parent it only logs an error: no window is created and mPopupWindow keeps its previous
     * value.
     */
    private static void newPopupWindow(View parent, boolean focusable) {
        if (parent ==null){
            Logger.e("newPopupWindow-parent=null");
            return;
        }


        mPopupWindow = new PopupWindow(dialog_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setFocusable(focusable);
        mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

        // On dismiss the content is emptied and both fields set to null, which lets
        // checkWindowShoing report false and the next show call go ahead.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dialog_view.removeAllViews();
                dialog_view =null;
                mPopupWindow=null;
            }
        });

    }


}
