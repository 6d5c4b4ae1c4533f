package com.alibaba.ailabs.genie.assistant.sdk.agis;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.ailabs.ipc.remote.CommuSvr;

/**
 * Server-side binder that receives an asynchronous reply and passes it to the caller's
 * IResponseCallback. The server calls it with the method it answers as the method code, the status
 * under "s" and the JSON data as the extra string ("e").
 */
public class ResponseCallback extends CommuSvr {
    private static final String TAG = "ResponseCallback";
    private static final String KEY_STATUS = "s";
    private IResponseCallback mCallback;

    public ResponseCallback(Context context, IResponseCallback callback) {
        super(context);
        mCallback = callback;
    }

    @Override
    protected Bundle onCommu(int method, Bundle args) {
        try {
            // A missing Bundle and a missing "s" key both give -1.
            int status = args != null ? args.getInt(KEY_STATUS, -1) : -1;
            String data = getString(args);
            // Copied to a local so the null check and the call see the same listener.
            IResponseCallback callback = mCallback;
            Log.d(TAG, "method = " + method + ", status = " + status);
            if (callback != null) {
                callback.onResponseCallback(method, status, data);
            }
        } catch (Exception e) {
            // A failing listener must not reach the IPC caller.
            e.printStackTrace();
        }
        // The server gets no reply data; the result only goes to the listener.
        return null;
    }
}
