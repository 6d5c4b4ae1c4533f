package com.ixrotro.reader.cusview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.jzvd.JZDataSource;
import cn.jzvd.JzvdStd;

/**
 * The video view of the feed pages and the recording screen. On top of JzvdStd it reports
 * player info, errors and completion to a {@link VideoCallBack}, can hide all of its controls,
 * and can refuse a user's pause (while a reading is being recorded).
 */
public class RvListJzvdStd extends JzvdStd {
    private VideoCallBack mVideoCallBack;
    //播放的作品id
    private String mVideoId;
    //是否隐藏所有控件
    private boolean isHideAllUI = false;
    //用户是否可以暂停
    private boolean isCanPause = true;

    public RvListJzvdStd(Context context) {
        super(context);
    }

    public RvListJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Same as {@link JzvdStd#setUp(JZDataSource, int, Class)}, keeping the id of the reading the
     * video belongs to.
     */
    public void setUp(JZDataSource jzDataSource, int screen, Class mediaInterface, String videoId) {
        mVideoId = videoId;
        super.setUp(jzDataSource, screen, mediaInterface);
    }

    public void setVideoCallBack(VideoCallBack videoCallBack) {
        mVideoCallBack = videoCallBack;
    }

    /**
     * Hides (true) or gives back (false) every control: top and bottom bars, start button,
     * bottom progress and retry. The poster and the loading spinner follow the player state.
     */
    public void setHideAllUI(boolean hideAllUI) {
        isHideAllUI = hideAllUI;
        if (hideAllUI) {
            // Passing false redraws nothing now; the controls come back at the next state change.
            hideControls();
        }
    }

    /**
     * Whether a tap on the start button (or a double tap) may pause the playing video.
     */
    public void setCanPause(boolean canPause) {
        isCanPause = canPause;
    }

    /**
     * 暂停视频：pauses the media and moves the view to the pause state. Only a started video
     * (playing, or buffering while playing) is paused; any other state is left as it is.
     */
    public void pauseVideo() {
        // Called from code, so it skips the isCanPause check in clickStart.
        if (mediaInterface != null && (state == STATE_PLAYING || state == STATE_PREPARING_PLAYING)) {
            mediaInterface.pause();
            // onStatePause moves the view to the pause state; mediaInterface.pause alone would
            // leave it showing playing.
            onStatePause();
        }
    }

    @Override
    protected void clickStart() {
        // Only pausing is refused; in any other state a tap starts or resumes as usual.
        if (state == STATE_PLAYING && !isCanPause) {
            return;
        }
        super.clickStart();
    }

    @Override
    public void onInfo(int what, int extra) {
        super.onInfo(what, extra);
        if (mVideoCallBack != null) {
            mVideoCallBack.onInfo(what, extra);
        }
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
        // The player ignores some codes (38, -38, -19); only a real error is passed on.
        if (state == STATE_ERROR && mVideoCallBack != null) {
            mVideoCallBack.onError(what, extra);
        }
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        if (mVideoCallBack != null) {
            mVideoCallBack.onComplete();
        }
    }

    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro,
                                        int posterImg, int bottomPro, int retryLayout) {
        super.setAllControlsVisiblity(topCon, bottomCon, startBtn, loadingPro, posterImg, bottomPro, retryLayout);
        // Reapplied after super, which sets the controls from the player state.
        if (isHideAllUI) {
            hideControls();
        }
    }

    @Override
    public void updateStartImage() {
        super.updateStartImage();
        if (isHideAllUI) {
            // super can show the start or replay button again, e.g. at completion.
            startButton.setVisibility(View.INVISIBLE);
            replayTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void dissmissControlView() {
        // super may show the bottom progress bar again, so it is skipped while everything is
        // hidden.
        if (isHideAllUI) {
            hideControls();
            return;
        }
        super.dissmissControlView();
    }

    private void hideControls() {
        topContainer.setVisibility(View.INVISIBLE);
        bottomContainer.setVisibility(View.INVISIBLE);
        startButton.setVisibility(View.INVISIBLE);
        replayTextView.setVisibility(View.GONE);
        bottomProgressBar.setVisibility(View.GONE);
        mRetryLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * onError is called only for codes that put the player in STATE_ERROR.
     */
    public interface VideoCallBack {
        void onError(int what, int extra);

        void onInfo(int what, int extra);

        void onComplete();
    }
}
