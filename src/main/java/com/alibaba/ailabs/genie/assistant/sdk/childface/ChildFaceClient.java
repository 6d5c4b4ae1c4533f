/*
 * Runs a child-face camera session for this client over the IPC router. start and stop set
 * mStarted, register or unregister this object with the router for the child-face server, and send
 * a start or stop request through the ChildFaceManager singleton. Each request carries mKey and
 * this object's binder, so the server can call back into onCommu. A status call there is posted to
 * the main thread and reaches the status listener only while started. onServerStatusChange replays
 * start or stop from mStarted, and the synchronized methods guard the fields read when a request
 * is built.
 */
package com.alibaba.ailabs.genie.assistant.sdk.childface;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.alibaba.ailabs.ipc.Router;
import com.alibaba.ailabs.ipc.conn.ISvrConn;
import com.alibaba.ailabs.ipc.remote.AbstractCommu;
import com.alibaba.ailabs.ipc.remote.CommuSvr;

import java.lang.ref.WeakReference;

public class ChildFaceClient extends CommuSvr implements ISvrConn {

    private static final String TAG = "ChildFaceClient";
    /**
     * Client id made once from the context; every manager request carries it, so the server can
     * match start, stop and setChildFace to the same client.
     */
    private final String mKey;
    /**
     * Set only by start and stop; it decides what onServerStatusChange replays and whether status
     * reports are delivered.
     */
    private boolean mStarted;
    private boolean mIsChildFace;
    private int mMode = SCENE_MODE_DEFAULT;
    private String mClientKey;

    /**
     * Read only by getClientKeyInner, as the second source for a fallback client key.
     */
    private WeakReference<OnDataListerner> mListerner;
    private Surface mSurface = null;

    private onStatusListerner mStatusListerner;
    /**
     * Method code the server uses to push a status string into onCommu.
     */
    private static final int METHOD_STATUS = 0;


    public interface OnDataListerner {
        /**
         * camera data;
         *
         * @param data : camera frame bytes
         */
        void onData(byte data[]);
    }


    public interface onStatusListerner {

        int OPEN_CAMERA_SUCCESS = 0;
        int OPEN_CAMERA_FAILED = -1;
        int RACE_CAMERA_FAILED = -2;

        /**
         * camera status reported by the server;
         */
        void onStatus(String result);
    }

    private ChildFaceClient() {
        this(null);
    }

    public ChildFaceClient(Context context) {
        super(context);
        mKey = generateClientId(context);
    }

    @Override
    public synchronized void onServerStatusChange(String serverName, IBinder server) {
        if (mStarted) {
            start();
        } else {
            stop();
        }
    }

    public static final int SCENE_MODE_DEFAULT = 0;

    public static final int SCENE_MODE_MONITOR = 1;

    public static final int SCENE_MODE_VOIP = 2;

    /**
     * Read only when a start request is built, so a new surface takes effect on the next start or
     * server reconnect.
     */
    public synchronized void setSurface(Surface surface) {
        mSurface = surface;
    }

    private OnDataListerner getListener() {
        return mListerner != null ? mListerner.get() : null;
    }

    /**
     * Sent at once whether or not the session is started.
     */
    public synchronized void setChildFace(boolean childFace) {
        mIsChildFace = childFace;
        notifySetChildFace();
    }

    public synchronized void start() {
        mStarted = true;
        Router.getInstance(mContext, "com.alibaba.ailabs.genie.assistant.server").registerServerConnection(ChildFaceManager.getServerName(), this, true);
        // Runs after registration, reading mIsChildFace, mSurface and mMode as they stand now.
        notifyStart();
    }

    public synchronized void stop() {
        mStarted = false;
        Router.getInstance(mContext, "com.alibaba.ailabs.genie.assistant.server").unregisterServerConnection(ChildFaceManager.getServerName(), this);
        notifyStop();
    }

    private void notifyStart() {
        final ChildFaceManager manager = ChildFaceManager.getInstance(getContext());
        final Surface surface = mSurface;
        String clientKey = getClientKeyInner();
        manager.start(mKey, getBinder(), mIsChildFace, surface, mMode, clientKey);
        Log.e(TAG, "notifyStart clientId = " + mKey + ",chidFace =" + mIsChildFace + ", surface=" + (surface != null) + ",mode = " + mMode + ",clientKey = " + clientKey);
    }

    private void notifyStop() {
        final ChildFaceManager manager = ChildFaceManager.getInstance(getContext());
        manager.stop(mKey);
        String clientKey = getClientKeyInner();
        Log.e(TAG, "notifyStop clientId = " + mKey + ",chidFace =" + mIsChildFace + ",clientKey = " + clientKey);
    }

    private void notifySetChildFace() {
        final ChildFaceManager manager = ChildFaceManager.getInstance(getContext());
        manager.setChildFace(mKey, mIsChildFace);
    }

    /**
     * Runs on the main thread; reports that arrive after stop are dropped, and a listener
     * exception is caught so it does not escape into the main handler.
     */
    private void onStatus(String result) {
        if (!mStarted) {
            return;
        }
        final onStatusListerner listerner = getStatusListerner();
        if (listerner != null) {
            try {
                listerner.onStatus(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public onStatusListerner getStatusListerner() {
        return mStatusListerner;
    }

    public void setStatusListerner(ChildFaceClient.onStatusListerner statusListerner) {
        mStatusListerner = statusListerner;
    }

    @Override
    protected Bundle onCommu(int method, final Bundle data) {
        switch (method) {
            case METHOD_STATUS: {
                final onStatusListerner listerner = getStatusListerner();
                // With no listener, the result is neither read nor posted, yet the call is still
                // acknowledged as handled.
                if (listerner != null) {
                    final String result = data.getString("d");
                    Log.e(TAG, "result = " + result);
                    AbstractCommu.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            onStatus(result);
                        }
                    });
                }
                return AbstractCommu.getBundle(true);
            }
            default:
                return super.onCommu(method, data);
        }
    }

    public String getClientKey() {
        return mClientKey;
    }

    public void setClientKey(String clientKey) {
        mClientKey = clientKey;
    }

    /**
     * Resolves the key sent with start: a non-empty set key comes first, then the data listener's
     * toString, then the status listener's, else null, in which case the manager omits the "ck"
     * entry.
     */
    private String getClientKeyInner() {
        String clientKey = getClientKey();
        if (!TextUtils.isEmpty(clientKey)) {
            return clientKey;
        }
        //hashcode
        OnDataListerner listener = getListener();
        if (listener != null) {
            return listener.toString();
        }
        onStatusListerner statusListerner = getStatusListerner();
        if (statusListerner != null) {
            return statusListerner.toString();
        }
        return null;
    }
}
