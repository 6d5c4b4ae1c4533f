// Stand-in for the Umeng analytics SDK (com.umeng), an outside service not rebuilt here; not the
// real one. Accepts every call (null app key and channel included) and does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onKillProcess(Context context) {
    }
}
