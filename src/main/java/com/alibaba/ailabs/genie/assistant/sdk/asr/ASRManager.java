/*
 * Keeps one shared client for a remote ASR server and turns each call into a Bundle sent with an
 * integer method code. onGetCommu supplies the server binder by looking up SERVER_NAME through the
 * ipc Router. registerClient sends every setting of an ASRClientInfo together with a listener
 * binder. The single-setting methods send the client key under "k" plus one value under the same
 * key registerClient uses for that setting.
 */
package com.alibaba.ailabs.genie.assistant.sdk.asr;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;

import com.alibaba.ailabs.ipc.Router;
import com.alibaba.ailabs.ipc.remote.CommuClient;

public class ASRManager extends CommuClient {
    public static final String SERVER_NAME = "com.alibaba.ailabs.genie.assistant.asr";

    /**
     * Each code picks the server operation a call requests; the ten values 0 to 9 are distinct,
     * and renumbering one changes what existing calls ask for.
     */
    private static final int METHOD_REGISTER = 0;
    private static final int METHOD_UNREGISTER = 1;
    private static final int METHOD_SET_ENABLE = 2;
    private static final int METHOD_SET_WINDOW_TYPE = 3;
    private static final int METHOD_SET_BACKGROUND_SERVICE = 4;
    private static final int METHOD_SERVER_MODE = 5;
    private static final int METHOD_RESULT_MODE = 6;
    private static final int METHOD_SHOW_ASR_UI = 7;
    private static final int METHOD_CLIENT_TO_ASR = 8;
    private static final int METHOD_OLD_ASR_CLIENT = 9;

    /**
     * The shared instance, built with whichever Context reached getInstance first.
     */
    private static ASRManager sASRManager;

    public ASRManager(Context context) {
        super(context);
    }

    /**
     * Only the first call's context is used; later calls return the same instance and ignore their
     * argument.
     */
    public static ASRManager getInstance(Context context) {
        if (sASRManager == null) {
            synchronized (ASRManager.class) {
                if (sASRManager == null) {
                    sASRManager = new ASRManager(context);
                }
            }
        }
        return sASRManager;
    }

    @Override
    protected IBinder onGetCommu(Context context) {
        // The router is fetched for a fixed host name, and the cast requires getServer to hand
        // back an IBinder for SERVER_NAME.
        Router router = Router.getInstance(context, "com.alibaba.ailabs.genie.assistant.server");
        return (IBinder) router.getServer(SERVER_NAME);
    }

    /**
     * @param clientInfo 客户端消息
     * @param listener 各种回调都在这里
     * @return 始终返回 true
     */
    public boolean registerClient(ASRClientInfo clientInfo, IBinder listener) {
        // These keys match the ones the single-setting methods below use, so registering and later
        // updating a setting write the same key.
        Bundle extra = new Bundle();
        extra.putBoolean("su", clientInfo.isShowUI());
        extra.putBoolean("e", clientInfo.isEnable());
        extra.putBoolean("bs", clientInfo.isBackgroundService());
        extra.putBoolean("wt", clientInfo.isWindowType());
        extra.putInt("rm", clientInfo.getResultMode());
        extra.putInt("sm", clientInfo.getServerMode());
        extra.putString("p", clientInfo.getPkg());
        extra.putString("pn", clientInfo.getPackageName());
        extra.putString("cn", clientInfo.getClassName());
        // The listener goes in through getBundle first; putAll then copies the settings in and
        // replaces any entry with the same key.
        Bundle data = getBundle(null, null, listener);
        data.putAll(extra);
        callAsynMethod(METHOD_REGISTER, data);
        // The result of callAsynMethod is not checked, so true says nothing about whether
        // registration took effect.
        return true;
    }

    /**
     * Only the key is sent, so the server is told which client to drop by that string alone.
     */
    public boolean unregisterClient(String key) {
        Bundle data = new Bundle();
        data.putString("k", key);
        callAsynMethod(METHOD_UNREGISTER, data);
        return true;
    }

    public boolean setWindowType(String key, boolean isWindowType) {
        Bundle data = new Bundle();
        data.putString("k", key);
        data.putBoolean("wt", isWindowType);
        callAsynMethod(METHOD_SET_WINDOW_TYPE, data);
        return true;
    }

    public boolean setServerMode(String key, int mode) {
        Bundle data = new Bundle();
        data.putString("k", key);
        data.putInt("sm", mode);
        callAsynMethod(METHOD_SERVER_MODE, data);
        return true;
    }

    public boolean setResultMode(String key, int mode) {
        Bundle data = new Bundle();
        data.putString("k", key);
        data.putInt("rm", mode);
        callAsynMethod(METHOD_RESULT_MODE, data);
        return true;
    }

    public boolean setBackgroundService(String key, boolean enable) {
        Bundle data = new Bundle();
        data.putString("k", key);
        data.putBoolean("bs", enable);
        callAsynMethod(METHOD_SET_BACKGROUND_SERVICE, data);
        return true;
    }

    public boolean setEnable(String key, boolean enable) {
        Bundle data = new Bundle();
        data.putString("k", key);
        data.putBoolean("e", enable);
        callAsynMethod(METHOD_SET_ENABLE, data);
        return true;
    }

    public boolean showASRUI(String key, boolean showUI) {
        Bundle data = new Bundle();
        data.putString("k", key);
        data.putBoolean("su", showUI);
        callAsynMethod(METHOD_SHOW_ASR_UI, data);
        return true;
    }

    /**
     * Unlike the public setters, this goes through callMethod and returns its Bundle; a null extra
     * becomes an empty one, and a caller's Bundle gets "id" written into it.
     */
    Bundle clientToAsr(int key, Bundle extra) {
        if (extra == null) {
            extra = new Bundle();
        }

        extra.putInt("id", key);
        return callMethod(METHOD_CLIENT_TO_ASR, extra);
    }

    /**
     * An empty Bundle is sent, since this request carries no arguments.
     */
    public IBinder getOldAsrClient() {
        return callBinderMethod(METHOD_OLD_ASR_CLIENT, new Bundle());
    }

    public static String getServerName() {
        return SERVER_NAME;
    }
}
