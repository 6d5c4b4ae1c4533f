package com.ixrotro.reader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.orhanobut.logger.Logger;

import cn.jzvd.Jzvd;

/**
 * Registered by every screen for {@link Intent#ACTION_CLOSE_SYSTEM_DIALOGS}. The system sends
 * that action with extra "reason" when the user leaves through the HOME or recent-apps key.
 */
public class HomeKeyEventReceiver extends BroadcastReceiver {
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";//HOME键
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";//最近任务键

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast delivered here is ignored.
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // Any other reason, or no reason at all, leaves the video playing.
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason) || SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                Logger.e("离开应用：" + reason);
                // 离开应用时暂停正在播放的视频
                Jzvd.goOnPlayOnPause();
            }
        }
    }
}
