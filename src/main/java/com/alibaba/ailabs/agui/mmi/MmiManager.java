/*
 * Client-side IPC stub for the MMI server, shared as a single process-wide instance. Each call
 * packs its arguments into a Bundle and passes one of the METHOD_ codes to the inherited
 * callMethod, callBooleanMethod or callAsynMethod. The server binder is looked up through Router
 * by SERVER_NAME. MmiClient drives register, unregister, sendCommand and notifyRemoveClient from
 * its check pass, while the capability calls address a capability by type without a client id.
 */
package com.alibaba.ailabs.agui.mmi;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;

import com.alibaba.ailabs.agui.event.MmiEvent;
import com.alibaba.ailabs.agui.event.MmiEventResponse;
import com.alibaba.ailabs.agui.lifecycle.ActivityLifecycle;
import com.alibaba.ailabs.ipc.Router;
import com.alibaba.ailabs.ipc.remote.AbstractCommu;
import com.alibaba.ailabs.ipc.remote.CommuClient;

public class MmiManager extends CommuClient {
    public static final String SERVER_NAME = "com.alibaba.ailabs.genie.assistant.mmi";

    /**
     * Method codes sent with each call to pick the handler on the server side; they must stay in
     * step with it.
     */
    public static final int METHOD_registerClient = 0;
    public static final int METHOD_unregisterClient = 1;
    public static final int METHOD_sendCommand = 2;
    public static final int METHOD_startCapability = 3;
    public static final int METHOD_stopCapability = 4;
    public static final int METHOD_sendCommandToCapability = 5;
    public static final int METHOD_notifyClientDied = 6;

    private boolean mIsInited = false;
    private ActivityLifecycle mActivityLifecycle;

    private static MmiManager sInstance;

    public MmiManager(Context context) {
        super(context);
        mActivityLifecycle = new ActivityLifecycle(context);
    }

    /**
     * Registers the lifecycle callbacks once. The method is synchronized so concurrent first calls
     * cannot register them twice.
     */
    public synchronized void init(Application application) {
        if (!mIsInited) {
            application.registerActivityLifecycleCallbacks(mActivityLifecycle);
            mIsInited = true;
        }
    }

    /**
     * The first caller's context builds the instance, and contexts passed later are ignored.
     */
    public static MmiManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (MmiManager.class) {
                if (sInstance == null) {
                    sInstance = new MmiManager(context);
                }
            }
        }
        return sInstance;
    }

    @Override
    protected IBinder onGetCommu(Context context) {
        final Router router = Router.getInstance(context, "com.alibaba.ailabs.genie.assistant.server");
        return (IBinder) router.getServer(SERVER_NAME);
    }

    /**
     * Sends the client id together with the client's own binder, giving the server a way to call
     * back into that client.
     */
    public boolean registerClient(String clientId, IBinder binder) {
        final Bundle bundle = AbstractCommu.getBundle(null, clientId, binder);
        return callBooleanMethod(METHOD_registerClient, bundle);
    }

    public boolean unregisterClient(String clientId) {
        final Bundle bundle = AbstractCommu.getBundle(null, clientId, null);
        return callBooleanMethod(METHOD_unregisterClient, bundle);
    }

    /**
     * Client commands carry the client id under "e" and the item type under "pt". Any exception
     * becomes null, which MmiClient counts as not handled.
     */
    public MmiEventResponse sendCommand(int type, String clientId, MmiEvent event) {
        try {
            final Bundle bundle = MmiEvent.toBundle(event);
            bundle.putString("e", clientId);
            bundle.putInt("pt", type);
            return MmiEventResponse.toMmiEventResponse(callMethod(METHOD_sendCommand, bundle));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * An exception gives false, so MmiClient treats the removal as failed.
     */
    public boolean notifyRemoveClient(int type, String clientId) {
        try {
            final Bundle bundle = AbstractCommu.getBundle(null, clientId, null);
            bundle.putInt("pt", type);
            return AbstractCommu.getBoolean(callMethod(METHOD_notifyClientDied, bundle));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds the same Bundle as sendCommand but reads no response.
     */
    public void sendAsynCommand(int type, String clientId, MmiEvent event) {
        try {
            final Bundle bundle = MmiEvent.toBundle(event);
            bundle.putString("e", clientId);
            bundle.putInt("pt", type);
            callAsynMethod(METHOD_sendCommand, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Capability calls put the type under "t" and read the boolean "r" from the reply, giving
     * false when the reply is null.
     */
    public boolean startCapability(int type) {
        final Bundle bundle = new Bundle();
        bundle.putInt("t", type);
        final Bundle res = callMethod(METHOD_startCapability, bundle);
        return null != res && res.getBoolean("r", false);
    }

    public boolean stopCapability(int type) {
        final Bundle bundle = new Bundle();
        bundle.putInt("t", type);
        final Bundle res = callMethod(METHOD_stopCapability, bundle);
        return null != res && res.getBoolean("r", false);
    }

    public MmiEventResponse sendCommandToCapability(int type, MmiEvent event) {
        try {
            final Bundle bundle = MmiEvent.toBundle(event);
            bundle.putInt("t", type);
            return MmiEventResponse.toMmiEventResponse(callMethod(METHOD_sendCommandToCapability, bundle));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Both methods delegate to the lifecycle helper created in the constructor.
     */
    public void setMmiDefaultConfig(MmiInfo info) {
        mActivityLifecycle.setDefaultConfig(info);
    }

    public void notifyCheck() {
        mActivityLifecycle.notifyCheck();
    }

    public static String getServerName() {
        return SERVER_NAME;
    }
}
