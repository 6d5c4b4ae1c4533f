package com.alibaba.ailabs.ipc.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.alibaba.ailabs.ipc.bean.BinderCursor;

import java.util.List;

public class Utils {
    private static final String TAG = "Utils";

    /**
     * Queries the provider at uri and returns the binder its cursor carries in the extras (see
     * BinderCursor). A missing provider, a null cursor or any failure gives null; the cursor is
     * always closed.
     */
    public static IBinder getBinderFromProvider(Context context, String uri) {
        Cursor cursor = null;
        try {
            // Blocking call that may start the provider's process; avoid it on the main thread.
            cursor = context.getContentResolver().query(Uri.parse(uri), null, null, null, null);
            if (cursor != null) {
                Bundle extras = cursor.getExtras();
                if (extras != null) {
                    // Returns from inside try; the finally block still closes the cursor.
                    return extras.getBinder(BinderCursor.KEY_BINDER);
                }
            }
        } catch (Exception e) {
            // Any exception during the query or the read ends in the null below.
            Log.e(TAG, "getBinderFromProvider fail, uri = " + uri + ", " + e.toString());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * The name of the running process with this pid, or null when it is not listed.
     */
    public static String getProcessName(Context context, int pid) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Newer Android versions list only the caller's own processes, so a pid of another app
            // gives null.
            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
            if (list != null) {
                for (ActivityManager.RunningAppProcessInfo info : list) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
