/*
 * Closes provider clients and cursors for callers whose cleanup must not fail: null is ignored and
 * any exception is printed rather than thrown.
 */
package com.alibaba.ailabs.genie.assistant.sdk.util;

import android.content.ContentProviderClient;
import android.database.Cursor;
import android.os.Build;

/**
 * Null-safe cleanup of provider clients and cursors; failures are only printed.
 */
public class ContentProviderUtils {

    public static void releaseQuietly(ContentProviderClient client) {
        if (client == null) {
            return;
        }
        try {
            // close() exists from API 24 (N) on, and release() is the older call it replaces.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                client.close();
            } else {
                client.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void closeQuietly(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        try {
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
