/*
 * Runs a gesture-recognition session for this client. The public start stores the type, tips and
 * weakly held listener, sets mStarted, sends a start request through the GestureManager singleton
 * with this object's binder, and registers with the router. The server pushes each recognized
 * gesture as a numeric string, which onCommu parses and posts to the main thread for the listener.
 * onServerStatusChange replays start or stop from mStarted.
 */
package com.alibaba.ailabs.genie.assistant.sdk.gesture;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ailabs.ipc.Router;
import com.alibaba.ailabs.ipc.conn.ISvrConn;
import com.alibaba.ailabs.ipc.remote.AbstractCommu;
import com.alibaba.ailabs.ipc.remote.CommuSvr;

import java.lang.ref.WeakReference;
import java.util.Map;

public class GestureClient extends CommuSvr implements ISvrConn {
    public static final String TAG = "GestureClient";
    private String mClientKey;
    /**
     * Held weakly, so once the caller drops its own reference, get returns null and gestures are
     * ignored without error.
     */
    private WeakReference<OnGestureListener> mOnGestureListener;
    private int mType = 4096;
    private Map<Integer, String> mTips;
    private boolean mStarted = false;
    /**
     * Client id made once from the context, sent with start and stop so the server pairs them.
     */
    private final String mKey;

    private GestureClient() {
        this(null);
    }

    public GestureClient(Context context) {
        super(context);
        mKey = generateClientId(context);
    }

    private OnGestureListener getGestureListener() {
        return mOnGestureListener != null ? mOnGestureListener.get() : null;
    }

    private void setGestureListener(OnGestureListener gestureListener) {
        if (gestureListener != null) {
            mOnGestureListener = new WeakReference<OnGestureListener>(gestureListener);
        } else {
            mOnGestureListener = null;
        }
    }

    public void setClientKey(String clientKey) {
        mClientKey = clientKey;
    }

    public String getClientKey() {
        return mClientKey;
    }

    private void setType(int type) {
        mType = type;
    }

    private int getType() {
        return mType;
    }

    private void setTips(Map<Integer, String> tips) {
        mTips = tips;
    }

    private Map<Integer, String> getTips() {
        return mTips;
    }

    private static final int METHOD_RECOGNIZED = 0;

    @Override
    protected Bundle onCommu(int method, Bundle data) {
        switch (method) {
            case METHOD_RECOGNIZED: {
                // A null string is ignored; otherwise it must be a decimal integer, for example
                // "3" gives gesture 3, and a non-numeric string makes parseInt throw
                // NumberFormatException.
                String type = getString(data);
                if (type != null) {
                    final int gesture = Integer.parseInt(type);
                    AbstractCommu.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            onGesture(gesture);
                        }
                    });
                }
                return getBundle(true);
            }
        }
        // Method codes other than METHOD_RECOGNIZED return null rather than going to the
        // superclass.
        return null;
    }

    private void onGesture(int gesture) {
        final OnGestureListener gestureListener = getGestureListener();
        if (gestureListener != null) {
            gestureListener.onGesture(gesture);
        }
    }

    @Override
    public synchronized void onServerStatusChange(String serverName, IBinder server) {
        if (mStarted) {
            start();
        } else {
            stop();
        }
    }


    /**
     * Prefers a non-empty set key, then the listener's toString, else null; null keeps the "id"
     * field out of the start JSON.
     */
    private String getClientKeyInner() {
        String clientKey = getClientKey();
        if (!TextUtils.isEmpty(clientKey)) {
            return clientKey;
        }
        //hashcode
        OnGestureListener gestureListener = getGestureListener();
        if (gestureListener != null) {
            return gestureListener.toString();
        }
        return null;
    }

    /**
     * Sends the request before registering, and registers again on every call, including replays
     * from onServerStatusChange.
     */
    private void start() {
        String clientKey = getClientKeyInner();
        GestureManager.getInstance(mContext).start(mKey, mType, mTips, getBinder(), clientKey);
        Router.getInstance(mContext, "com.alibaba.ailabs.genie.assistant.server").registerServerConnection(GestureManager.getServerName(), this, true);
    }

    public synchronized void start(int type, Map<Integer, String> map, OnGestureListener listener) {
        // The logged key is computed before the new listener is stored, so its fallback uses the
        // previous listener.
        Log.e(TAG, "start clientId = " + mKey + ",type = " + type + ",tips = " + (map != null ? map.toString() : null)+", clientKey = "+getClientKeyInner());
        mStarted = true;
        setType(type);
        setTips(map);
        setGestureListener(listener);
        start();
    }

    public synchronized void stop() {
        mStarted = false;
        Log.e(TAG, "stop clientId = " + mKey +", clientKey = "+getClientKeyInner());
        // Unregisters only when stop returns true, which the shown GestureManager.stop always
        // does.
        if (GestureManager.getInstance(mContext).stop(mKey)) {
            Router.getInstance(mContext, "com.alibaba.ailabs.genie.assistant.server").unregisterServerConnection(GestureManager.getServerName(), this);
        }
    }
}
