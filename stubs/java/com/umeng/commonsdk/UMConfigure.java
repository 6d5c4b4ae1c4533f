// Stand-in for the Umeng analytics SDK (com.umeng), an outside service not rebuilt here; not the
// real one. Accepts every call (null app key and channel included) and does nothing.
package com.umeng.commonsdk;

import android.content.Context;

import com.umeng.commonsdk.listener.OnGetOaidListener;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void setLogEnabled(boolean enabled) {
    }

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }

    /** The listener is never called: there is no OAID here. */
    public static void getOaid(Context context, OnGetOaidListener listener) {
    }
}
