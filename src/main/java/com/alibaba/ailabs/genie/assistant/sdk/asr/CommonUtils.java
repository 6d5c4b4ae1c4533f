package com.alibaba.ailabs.genie.assistant.sdk.asr;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import java.util.List;

public class CommonUtils {
    /**
     * Returns null for a null context, so callers must tell "no answer" apart from "not
     * foreground".
     */
    public static Bundle isForegroundBundle(Context context) {
        if (context != null) {
            boolean result = isForeground(context);
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_foreground", result);
            return bundle;
        }
        return null;
    }

    /**
     * Matches on the process named after the package, so only the main process is checked; false
     * when it is not listed or the system gives no process list.
     */
    public static boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : list) {
            if (appProcess.processName.equals(context.getPackageName())) {
                return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
