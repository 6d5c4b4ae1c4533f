/*
 * Base for callback objects served over CommuSvr: it answers any incoming method with
 * getBundle(true), whatever the args. Subclasses supply the IAguiCommonCallback methods and can
 * keep an optional key through setKey and getKey.
 */
package com.alibaba.ailabs.genie.assistant.sdk.agis;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.ailabs.ipc.remote.CommuSvr;

public abstract class AguiCommonCallback extends CommuSvr implements IAguiCommonCallback {

    private static final String TAG = "AguiCommonCallback";
    private static final String STATUS_SESSION = "status_session";
    private static final String STATUS_USER = "status_user";
    private static final String STATUS_GATEWAY = "status_gateway";

    /**
     * Null until setKey is called.
     */
    private String mAguiCallbackKey;

    public AguiCommonCallback(Context context) {
        super(context);
    }

    @Override
    protected Bundle onCommu(int method, Bundle args) {
        return getBundle(true);
    }

    protected void setKey(String key) {
        mAguiCallbackKey = key;
    }

    protected String getKey() {
        return mAguiCallbackKey;
    }
}
