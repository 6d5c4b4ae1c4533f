package com.alibaba.ailabs.genie.assistant.sdk.asr;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.ailabs.ipc.Router;
import com.alibaba.ailabs.ipc.conn.ISvrConn;
import com.alibaba.ailabs.ipc.remote.CommuSvr;

import java.lang.ref.WeakReference;

/**
 * Voice client of one screen. init registers this client's binder with the ASR server (through
 * ASRManager) and follows the server's connection, registering again whenever it comes back; the
 * server then calls back through onCommu. Listeners are held weakly.
 */
public class ASRClient extends CommuSvr implements ISvrConn {
    private static final String TAG = "ASRClient";

    /**
     * Method codes the ASR server uses on this client's binder (GenieClient adds the gesture result,
     * 0).
     */
    private static final int METHOD_ASR_STATUS_UPDATE = 1;
    private static final int METHOD_GET_APP_CONTEXT_DATA = 2;
    private static final int METHOD_ASR_TO_CLIENT = 3;
    private static final int METHOD_ASR_HANDLE_COMMAND = 4;

    /**
     * asrToClient requests, by their "id": 1 asks for the scene info, 14 for the media policy (the
     * code GenieApi calls getMediaPolicy); other ids go to the listener.
     */
    private static final int ASR_TO_CLIENT_SCENE_INFO = 1;
    private static final int ASR_TO_CLIENT_MEDIA_POLICY = 14;

    private static final String KEY_ID = "id";
    private static final String KEY_STATUS = "s";
    private static final String KEY_MEDIA_POLICY = "mp";
    private static final String KEY_DOMAIN = "domain";
    private static final String KEY_COMMAND = "command";
    private static final String KEY_DATA = "data";

    /**
     * Held weakly so this client does not keep a listener (often an Activity) alive. Once the
     * listener is collected, callbacks are dropped.
     */
    protected WeakReference<OnASRCommandListener> mASRCommandListener;
    private WeakReference<OnGetMediaPolicyListener> mMediaPolicyListener;
    /**
     * The setters update this record even before init, so any later registration sends the latest
     * values.
     */
    private final ASRClientInfo mClientInfo = new ASRClientInfo();
    /**
     * Guarded by this. The posted registration and onServerStatusChange check it, so nothing is
     * registered after release.
     */
    private boolean mInited = false;

    public ASRClient(Context context) {
        super(context);
        // Used as the key of every per-client call; it is fixed for the life of this object.
        mClientInfo.setPkg(generateClientId(context));
        mClientInfo.setPackageName(context.getPackageName());
        mClientInfo.setClassName(context.getClass().getName());
    }

    private String getKey() {
        return mClientInfo.getPkg();
    }

    private ASRManager getASRManager() {
        return ASRManager.getInstance(mContext);
    }

    private OnASRCommandListener getASRCommandListener() {
        return mASRCommandListener != null ? mASRCommandListener.get() : null;
    }

    public void setOnASRCommandListener(OnASRCommandListener listener) {
        mASRCommandListener = listener != null ? new WeakReference<>(listener) : null;
    }

    public void setOnGetMediaPolicyListener(OnGetMediaPolicyListener listener) {
        mMediaPolicyListener = listener != null ? new WeakReference<>(listener) : null;
    }

    /**
     * Sent as the result mode; takes effect at once when the client is already registered.
     */
    public synchronized void setASRListenerType(OnASRCommandListener.ASRListenerType type) {
        // Stored first so a registration sent after a reconnect also carries it.
        mClientInfo.setResultMode(type.ordinal());
        if (mInited) {
            getASRManager().setResultMode(getKey(), type.ordinal());
        }
    }

    public synchronized void setAliTVASREnable(boolean enable) {
        mClientInfo.setEnable(enable);
        if (mInited) {
            getASRManager().setEnable(getKey(), enable);
        }
    }

    /**
     * Registers with the ASR server and keeps following it. The outcome reaches
     * onASRServiceStatusUpdated on the IPC thread: connected once registered, disconnected while
     * the server is not reachable (it is retried in the background).
     *
     * @param showUI whether the server shows its ASR UI for this client
     */
    public synchronized void init(Context context, boolean showUI) {
        // Recorded before the early return so any later re-registration uses the newest value.
        mClientInfo.setShowUI(showUI);
        // A repeated init only updates the UI flag and never registers twice.
        if (mInited) {
            getASRManager().showASRUI(getKey(), showUI);
            return;
        }
        mInited = true;
        Log.d(TAG, "init clientKey = " + getKey());
        // This object becomes the connection listener, so later server changes reach
        // onServerStatusChange.
        Router.getInstance(mContext, GenieApi.AGIS_SERVER).registerServerConnection(ASRManager.getServerName(), this, true);
        // The first registration runs on the ipc_core handler, so the listener hears the outcome
        // there and never on the caller's thread.
        Router.getHandler().post(new Runnable() {
            @Override
            public void run() {
                synchronized (ASRClient.this) {
                    // release may have run between the post and this run.
                    if (!mInited) {
                        return;
                    }
                }
                // The lookup may query the host's provider, so it runs outside the lock.
                notifyServiceStatus(register());
            }
        });
    }

    /**
     * Unregisters from the ASR server and stops following it; init may be called again later.
     */
    public synchronized void release() {
        if (!mInited) {
            return;
        }
        // Cleared first so a pending posted registration or a late server change does nothing.
        mInited = false;
        Log.d(TAG, "release clientKey = " + getKey());
        Router.getInstance(mContext, GenieApi.AGIS_SERVER).unregisterServerConnection(ASRManager.getServerName(), this);
        getASRManager().unregisterClient(getKey());
    }

    /**
     * Sends the registration when the server is reachable; true when sent.
     */
    private boolean register() {
        ASRManager manager = getASRManager();
        // An absent server gives false without attempting the call.
        if (!manager.isBinderAlive()) {
            Log.e(TAG, "asr server not found, clientKey = " + getKey());
            return false;
        }
        return manager.registerClient(mClientInfo, getBinder());
    }

    private void notifyServiceStatus(boolean connected) {
        OnASRCommandListener listener = getASRCommandListener();
        if (listener != null) {
            // A throwing listener must not stop the IPC thread's work.
            try {
                listener.onASRServiceStatusUpdated(connected
                        ? OnASRCommandListener.ASRServiceStatus.ASR_SERVICE_STATUS_CONNECTED
                        : OnASRCommandListener.ASRServiceStatus.ASR_SERVICE_STATUS_DISCONNECTED);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The ASR server (re)connected or went away: a new server gets this client's registration
     * again, and the listener is told either way.
     */
    @Override
    public synchronized void onServerStatusChange(String serverName, IBinder binder) {
        if (!mInited) {
            return;
        }
        // A binder that is not null but dead still counts as disconnected.
        boolean connected = binder != null && binder.isBinderAlive();
        if (connected) {
            // A returning server gets the whole current record, including settings changed while
            // it was away.
            getASRManager().registerClient(mClientInfo, getBinder());
        }
        notifyServiceStatus(connected);
    }

    @Override
    protected Bundle onCommu(int method, Bundle data) {
        // Called on a binder thread. Unknown method codes get null.
        if (method == METHOD_ASR_STATUS_UPDATE) {
            onASRStatusUpdate(data);
        } else if (method == METHOD_GET_APP_CONTEXT_DATA) {
            return getBundle(getAppContextData());
        } else if (method == METHOD_ASR_TO_CLIENT) {
            return asrToClient(data);
        } else if (method == METHOD_ASR_HANDLE_COMMAND) {
            // handleASRCommand never returns null, so this call cannot fail on a missing result.
            return getBundle(handleASRCommand(data).getReturnEx());
        }
        return null;
    }

    /**
     * The status arrives as the ordinal under "s"; an unknown value is dropped.
     */
    protected void onASRStatusUpdate(Bundle data) {
        OnASRCommandListener listener = getASRCommandListener();
        if (listener == null || data == null) {
            return;
        }
        // A missing key gives -1. With four states only 0 to 3 pass; for example, 2 maps to
        // ASR_STATUS_RECOGNIZING.
        int status = data.getInt(KEY_STATUS, -1);
        OnASRCommandListener.ASRStatus[] values = OnASRCommandListener.ASRStatus.values();
        if (status < 0 || status >= values.length) {
            Log.e(TAG, "unknown asr status = " + status);
            return;
        }
        listener.onASRStatusUpdated(values[status], data);
    }

    /**
     * The listener's app context as JSON (AppContextData.toString), or null without a listener.
     */
    protected String getAppContextData() {
        OnASRCommandListener listener = getASRCommandListener();
        if (listener == null) {
            return null;
        }
        AppContextData appContextData = new AppContextData();
        listener.getAppContextData(appContextData);
        return AppContextData.toString(appContextData);
    }

    protected Bundle asrToClient(Bundle data) {
        // A null Bundle gives id -1, which falls through to the listener's asrToClient.
        int id = data != null ? data.getInt(KEY_ID, -1) : -1;
        // Checked before the command listener, so the policy is answered even when only a policy
        // listener is set.
        if (id == ASR_TO_CLIENT_MEDIA_POLICY) {
            OnGetMediaPolicyListener policyListener = mMediaPolicyListener != null ? mMediaPolicyListener.get() : null;
            if (policyListener == null) {
                return null;
            }
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_MEDIA_POLICY, policyListener.onGetMediaPolicy());
            return bundle;
        }
        OnASRCommandListener listener = getASRCommandListener();
        if (listener == null) {
            return null;
        }
        if (id == ASR_TO_CLIENT_SCENE_INFO) {
            return listener.getSceneInfo(data);
        }
        return listener.asrToClient(data);
    }

    /**
     * Never null: without a listener, or when it returns null or throws, the command counts as
     * not handled.
     */
    protected ASRCommandReturn handleASRCommand(Bundle data) {
        ASRCommandReturn ret = null;
        OnASRCommandListener listener = getASRCommandListener();
        if (listener != null && data != null) {
            try {
                // A missing key passes null for that string.
                ret = listener.onNLUResult(data.getString(KEY_DOMAIN), data.getString(KEY_COMMAND),
                        data.getString(KEY_DATA), data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret != null ? ret : new ASRCommandReturn();
    }
}
