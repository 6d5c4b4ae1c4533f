/*
 * Checks Android runtime permissions and, when one is missing, asks the system to prompt for it
 * from the given activity. The request codes let that activity's onRequestPermissionsResult tell
 * the two requests apart.
 */
package com.ixrotro.reader.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.orhanobut.logger.Logger;

public class PermissionsUtil {
    /**
     * Passed as request codes and echoed back in the activity's permission result callback, so the
     * two values must stay distinct.
     */
    public static int GET_RECODE_AUDIO = 1;
    public static int GET_READ_PHONE_STATE = 2;
    private static String[] PERMISSION_AUDIO = {
            Manifest.permission.RECORD_AUDIO,
    };

    /**
     * 获取录音权限
     *
     * @param activity
     */
    public static void verifyAudioPermissions(Activity activity) {

        Logger.e("获取录音权限");

        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
        // Nothing is requested when the permission is already granted, so repeated calls only
        // prompt while it is still denied.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            Logger.e("获取录音权限：permission != PackageManager.PERMISSION_GRANTED");
            ActivityCompat.requestPermissions(activity,
                    PERMISSION_AUDIO,
                    GET_RECODE_AUDIO);
        }
    }

    public static void readPhoneStatePermissions(Activity activity) {
        //请求权限
        String[] permissions = {
                Manifest.permission.READ_PHONE_STATE,
                "android.permission.READ_PRECISE_PHONE_STATE",
        };

        // Only READ_PHONE_STATE is checked, yet both entries are requested, so once it is granted
        // this method requests neither again.
        int permissionRead = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
        if (permissionRead != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    permissions,
                    GET_READ_PHONE_STATE);
        }
    }
}
