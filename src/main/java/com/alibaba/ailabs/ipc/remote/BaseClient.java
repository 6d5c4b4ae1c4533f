/*
 * Client side of a remote call channel. Each instance gets its own process-unique client id and a
 * SvrFactory proxy for the host and server name. It stamps that id into every outgoing bundle and
 * turns server binder changes into onConnectedChanged callbacks. register signs the instance up
 * once with the Router as an always-alive connection listener, then sends METHOD_REGISTER with its
 * own binder and type; unregister reverses both steps.
 */
package com.alibaba.ailabs.ipc.remote;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;

import com.alibaba.ailabs.ipc.Router;
import com.alibaba.ailabs.ipc.conn.ISvrConn;

public abstract class BaseClient extends CommuSvr implements ISvrConn {

    public static final  int    METHOD_REGISTER = 2147418112;
    public static final  int    METHOD_UNREGISTER = 2147418113;
    public static final  String _CLIENT_ID_ = "__id__";
    private  String mClientId;
    private  int mType; // 用于定位客户端类型
    private  String mServerName;
    private  String mHost;
    private  SvrFactory mSvrProxy;
    private boolean mHasRegisterServerConnection;

    private BaseClient() {
        super(null);
    }

    public BaseClient(Context context, String host, String name) {
        // Type and version default to 0.
        this(context, host, name, 0, 0);
    }

    public BaseClient(Context context, String host, String name, int type,
                      int version) {
        super(context, version);
        mClientId = AbstractCommu.generateClientId(context);
        mSvrProxy = SvrFactory.getInstance(context, host, name);
        mType = type;
        mServerName = name;
        mHost = host;
    }


    @Override
    public final void onServerStatusChange(String svrName, IBinder binder) {
        try {
            boolean isConnected =  binder != null && binder.isBinderAlive();
            onConnectedChanged(isConnected);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void onConnectedChanged(boolean valid);

    /**
     * Synchronized with unregister so the flag and the Router registration change together.
     * Repeated calls re-send METHOD_REGISTER but register with the Router only once.
     */
    public final synchronized void register() {
        try {
            Router router = Router.getInstance(mContext,mHost);
            if (!mHasRegisterServerConnection) {
                router.registerServerConnection(mServerName, this, true);
                mHasRegisterServerConnection = true;
            }
            Bundle bundle = AbstractCommu.getBundle(null, null, getBinder());
            bundle.putInt(AbstractCommu.KEY_TYPE, mType);
            callMethod(METHOD_REGISTER, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final synchronized void unregister() {
        try {
            if (mHasRegisterServerConnection) {
                Router router = Router.getInstance(mContext,mHost);
                router.unregisterServerConnection(mServerName, this);
                mHasRegisterServerConnection = false;
            }
            callMethod(METHOD_UNREGISTER, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void callAsynMethod(final int code, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Writes into the caller's bundle. The call itself runs later on the Router handler, so
        // changes the caller makes to the bundle before then are still sent.
        bundle.putString(_CLIENT_ID_, mClientId);
        final Bundle request = bundle;
        Router.getHandler().post(new Runnable() {
            @Override
            public void run() {
                mSvrProxy.callVoidMethod(code, request);
            }
        });
    }

    public final Bundle callMethod(int code, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Same stamping as callAsynMethod, but synchronous, returning whatever the proxy returns.
        bundle.putString(_CLIENT_ID_, mClientId);
        return mSvrProxy.callMethod(code, bundle);
    }


}
