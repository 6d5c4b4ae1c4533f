/*
 * Inflates the player_controller layout into a FrameLayout and keeps references to its back
 * button, title, corner icon, seek bar, time text, center status and loading icon. The constructor
 * inflates first and then binds the views, and getController returns that root for a caller to
 * place.
 */
package com.ixrotro.reader.cusview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixrotro.reader.R;

public class FullScreenVideoController {
    /**
     * Root of the inflated layout; every other field is a child found inside it.
     */
    FrameLayout mController;
    ImageView mControllerBack;
    TextView mControllerVideoName;
    ImageView mControllerLittleIcon;
    SeekBar mControllerSeekBar;
    TextView mControllerCurTime;
    ImageView mControllerCenterStatus;
    ImageView mControllerLoading;

    public FullScreenVideoController(Context context) {
        // With a null root, the XML layout_ attributes of the top element are dropped, so whoever
        // adds this view supplies its size.
        mController = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.player_controller,null);
        // Must run after inflation, since every lookup searches mController.
        initControllView();
    }

    void initControllView() {
        //返回键
        mControllerBack = mController.findViewById(R.id.player_controller_back);
        //视频名称
        mControllerVideoName = mController.findViewById(R.id.player_controller_videoname);
        //左下角按钮
        mControllerLittleIcon = mController.findViewById(R.id.player_controller_little_icon);
        //进度条
        mControllerSeekBar = mController.findViewById(R.id.player_controller_seekbar);
        //当前进度
        mControllerSeekBar = mController.findViewById(R.id.player_controller_seekbar);
        mControllerCurTime = mController.findViewById(R.id.player_controller_current);
        mControllerCenterStatus = mController.findViewById(R.id.player_controller_status);
        //加载状态
        mControllerLoading = mController.findViewById(R.id.player_controller_loading);
    }

    public FrameLayout getController() {
        return mController;
    }
}
