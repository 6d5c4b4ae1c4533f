/*
 * Contract for a recording screen. The presenter reads the record from an Intent, builds and sets
 * up a video player, starts and stops recording, and binds a record service. It receives player
 * info, error and completion events and follows the activity lifecycle. The view gets success and
 * status refreshes and supplies the RvListJzvdStd player, and the model loads read info by record
 * id.
 */
package com.ixrotro.reader.contract;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.ixrotro.reader.base.BaseView;
import com.ixrotro.reader.bean.RecordResultBean;
import com.ixrotro.reader.bean.UserRecordBean;
import com.ixrotro.reader.cusview.RvListJzvdStd;
import com.okhttplib.callback.Callback;

public interface RecordContract {

    public interface Presenter {
        void createVideoPlayer();
        void getReadInfo(Intent intent);
        void stopRecord();
        void startRecord();
        void onVideoInfoListener(int what, int extra);
        void onVideoError(int what, int extra);
        void onVideoCompletion();
        void activityDestroy();
        void bindRecordServices();
        void activityResume();
        void activityPause();
        void initVideoPlayer(String url);
        String getRecordUrl();
        String getExampleUrl();
        void clickExampleUI();
        void addVideoController(FrameLayout frameLayout);
        /**
         * Takes the recording result together with the read record it belongs to.
         */
        void showRecordStatusWindow(RecordResultBean resultBean, UserRecordBean.UserRead readBean);
        void rePlayRecord();
        String getBackModel();
    }

    public interface View extends BaseView {
        void getReadVideoInfoSuccess();
        void hasShowOtherUI(int flag);
        void refRecordStatus();
        void startRecordStatus();
        RvListJzvdStd getJZVideoView();

    }

    public interface Model {
        void getReadInfo(Activity activity, String recordId, Callback callback);
    }
}
