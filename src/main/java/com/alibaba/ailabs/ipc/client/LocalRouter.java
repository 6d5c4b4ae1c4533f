/*
 * Keeps one process's view of an IPC service registry and event bus, and keeps a binder to a
 * shared multi router that it fetches from a content provider at mUri. Most state changes run on
 * mHandler, which sits on one static "ipc_core" thread. setMultiRouter watches the router's binder
 * for death, retries with growing delays while no live router exists, and registers this object
 * with each new router it fetched itself. getServer looks in local registrations first, then in
 * cached remote binders, and then asks the multi router, caching what it returns and telling
 * SvrConnMgr when that binder changes or dies. publish delivers each event to the local EventBus
 * and also to the multi router.
 */
package com.alibaba.ailabs.ipc.client;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.ailabs.ipc.ILocalRouter;
import com.alibaba.ailabs.ipc.IMultiRouter;
import com.alibaba.ailabs.ipc.bean.BinderDeath;
import com.alibaba.ailabs.ipc.bean.RegisterInfo;
import com.alibaba.ailabs.ipc.conn.ISvrConn;
import com.alibaba.ailabs.ipc.conn.SvrConnMgr;
import com.alibaba.ailabs.ipc.event.Event;
import com.alibaba.ailabs.ipc.event.EventBus;
import com.alibaba.ailabs.ipc.event.IEventBus;
import com.alibaba.ailabs.ipc.event.OnEventListener;
import com.alibaba.ailabs.ipc.remote.IRemoteMgr;
import com.alibaba.ailabs.ipc.utils.Consts;
import com.alibaba.ailabs.ipc.utils.Log;
import com.alibaba.ailabs.ipc.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Passed as the binder in registerLocalRouter, so remote callers reach this process through
 * onConnMultiRouter, onEvent and onUnregisterRemoteServer.
 */
public class LocalRouter extends ILocalRouter.Stub implements IEventBus, BinderDeath.BinderDeathListener,
        IBinder.DeathRecipient, IRemoteMgr, Handler.Callback {

    /**
     * Type code given to BinderDeath for a watched server binder; onDied then receives the server
     * name as userData.
     */
    public static final int BINDER_DIED_REMOTE_SERVER = 1;
    private static final String TAG = "LocalRouter";
    private static final int MSG_GET_CONTENT_PROVIDER = 1;
    private static final int MSG_RETRY_REGISTER_SERVER = 2;
    private static final int MSG_RETRY_GET_CONTENT_PROVIDER = 3;
    private static final int MSG_RETRY_REGISTER = 4;
    private static final int MSG_UPDATA_MULTI_ROUTER = 5;
    private static final long CONTENT_PROVIDER_TIMEOUT = 2000;
    /**
     * Created lazily once per process and shared by every LocalRouter and by SvrConnMgr.
     */
    private static Handler sHandler;
    private final EventBus mEventBus = new EventBus();
    /**
     * While true, failing to get a live multi router schedules another fetch with backoff;
     * setKeepConnection changes it.
     */
    private boolean mIsResidencyServer = true;
    /**
     * Servers registered in this process that are served here; getServer returns them without
     * asking the multi router.
     */
    private final Map<String, RegisterInfo> mLocalServers = new ConcurrentHashMap<>();
    /**
     * Holds both servers this process pushed to the multi router and binders fetched from it and
     * cached by getServer.
     */
    private final Map<String, RegisterInfo> mRemoteServers = new ConcurrentHashMap<>();
    private SvrConnMgr mSvrConnMgr;
    private String mUri;
    /**
     * Backoff step for reconnecting the multi router; it is reset to 0 once a live router is set.
     */
    private int mRetryCount;
    private Context mContext;
    /**
     * Written only by setMultiRouter, which runs on the handler thread; getMultiRouter reads it
     * from any thread.
     */
    private IMultiRouter mMultiRouter;
    private Handler mHandler;

    public LocalRouter(Context context, String uri) {
        mUri = uri;
        mContext = context.getApplicationContext();
        // Uses the shared looper with this class as callback, so every message sent here lands in
        // handleMessage.
        mHandler = new Handler(getHandler().getLooper(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A retry just fetches the router again; on this looper getMultiRouter calls
        // setMultiRouter directly, which schedules the next retry if the fetch fails again.
        if (msg.what == MSG_GET_CONTENT_PROVIDER || msg.what == MSG_RETRY_GET_CONTENT_PROVIDER) {
            getMultiRouter();
        } else if (msg.what == MSG_RETRY_REGISTER_SERVER) {
            String serverName = (String) msg.obj;
            // unregisterServer removes the entry first, so a pending retry for a name that was
            // unregistered does nothing.
            RegisterInfo info = mRemoteServers.get(serverName);
            if (info != null) {
                registerRemoteServer(getMultiRouter(), serverName, info);
            }

        } else if (msg.what == MSG_RETRY_REGISTER) {
            retryRemoteService();
        } else if (msg.what == MSG_UPDATA_MULTI_ROUTER) {
            IMultiRouter multiRouter = (IMultiRouter) msg.obj;
            // arg1 carries the isDirect flag packed by notifyMultiRouterResult.
            setMultiRouter(multiRouter, msg.arg1 != 0);
        }

        // Reports every message as handled, including unknown codes.
        return true;
    }


    public EventBus getEventBus() {
        return mEventBus;
    }

    public SvrConnMgr getSvrConnMgr() {
        // Created once under the instance lock and bound to the shared handler.
        if (mSvrConnMgr == null) {
            synchronized (this) {
                if (mSvrConnMgr == null) {
                    mSvrConnMgr = new SvrConnMgr(getHandler(),this);
                }
            }
        }
        return mSvrConnMgr;
    }

    public String getUri() {
        return mUri;
    }

    @Override
    public void onConnMultiRouter(IBinder binder) throws RemoteException {
        IMultiRouter multiRouter = IMultiRouter.Stub.asInterface(binder);
        Log.e(TAG, "onConnMultiRouter  multiRouter = " + binder);
        notifyMultiRouterResult(multiRouter, false);
        // Clears any pending re-registration, so several connects within 100 ms re-register the
        // remote servers only once.
        mHandler.removeMessages(MSG_RETRY_REGISTER);
        mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_RETRY_REGISTER), 100);

    }

    private void retryRemoteService() {
        // Iterates a copy because registerServer writes back into mRemoteServers during the loop.
        Map<String, RegisterInfo> servers = new HashMap<>();
        servers.putAll(mRemoteServers);
        for (String serverName : servers.keySet()) {
            RegisterInfo info = servers.get(serverName);
            // Only entries this process owns are pushed again; binders cached from the router are
            // skipped.
            if (info != null && !info.isLocal() && info.isLocalProcess()) {
                registerServer(serverName, info);
            }
        }
    }

    @Override
    public void onUnregisterRemoteServer(String serverName) throws RemoteException {
        // Only drops the cache entry; any BinderDeath watcher on it stays linked.
        mRemoteServers.remove(serverName);
    }

    @Override
    public Bundle onCommu(int commuId, Bundle extra) throws RemoteException {
        return null;
    }



    @Override
    public void onEvent(final Event event) throws RemoteException {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                getEventBus().onEvent(event);
            }
        });
    }

    @Override
    public void subscribe(final String eventName, final OnEventListener onEventListener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Makes sure a router connection exists before the subscription is recorded; since
                // this runs on the handler looper, the result is applied at once.
                getMultiRouter();
                getEventBus().subscribe(eventName, onEventListener);
            }
        });
    }

    @Override
    public void unsubscribe(final String eventName, final OnEventListener onEventListener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                getEventBus().unsubscribe(eventName, onEventListener);
            }
        });
    }

    @Override
    public void publish(final Event event) {
        // Events with no name are dropped after logging.
        if (event == null || TextUtils.isEmpty(event.getName())) {
            Log.e(TAG, "event = " + ((event != null ? event.toString() : "null")));

            return;
        }

        // Stamps the sender's package and pid before local and remote delivery.
        event.setPackageName(getContext().getPackageName());
        event.setPid(android.os.Process.myPid());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                getEventBus().publish(event);
            }
        });
        // Runs on the caller's thread; if no router can be obtained the call fails inside the try
        // and is only printed, and local listeners still get the event.
        try {
            getMultiRouter().publish(event);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private Context getContext() {
        return mContext;
    }

    private IMultiRouter getMultiRouter() {
        IMultiRouter multiRouter = null;
        try {
            multiRouter = mMultiRouter;
            // Fast path: a cached router whose binder is still alive is returned with no provider
            // query.
            if (multiRouter != null && multiRouter.asBinder().isBinderAlive()) {
                return multiRouter;
            }
            multiRouter = getMultiRouterDirect();
            // setMultiRouter changes state owned by the handler thread, so it runs directly only
            // there; other threads queue the result for 100 ms later.
            if (Looper.myLooper() == mHandler.getLooper()) {
                mHandler.removeMessages(MSG_UPDATA_MULTI_ROUTER);
                setMultiRouter(multiRouter, true);
            } else {
                notifyMultiRouterResult(multiRouter, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getMultiRouter fail" + e.toString());

        }

        // The freshly fetched router is returned even while its update to mMultiRouter is still
        // queued.
        return multiRouter;
    }

    private void notifyMultiRouterResult(IMultiRouter multiRouter, boolean isDirect) {
        // Only the newest pending update survives. For example, if binderDied queues (null, true)
        // and onConnMultiRouter arrives within 100 ms, only the connect result with isDirect false
        // is applied.
        mHandler.removeMessages(MSG_UPDATA_MULTI_ROUTER);
        mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_UPDATA_MULTI_ROUTER, (isDirect ? 1 : 0), 0, multiRouter), 100);
    }

    /**
     * Synchronous provider query; it yields null when the provider returns no binder or throws.
     */
    private IMultiRouter getMultiRouterDirect() {
        IMultiRouter multiRouter = null;
        try {
            Log.d(TAG, "start to getMultiRouterDirect  1 uri = " + mUri);
            IBinder binder = Utils.getBinderFromProvider(getContext(), mUri);
            Log.d(TAG, "end to getMultiRouterDirect  2 uri = " + mUri + ", binder = " + binder);
            if (binder != null) {
                multiRouter = IMultiRouter.Stub.asInterface(binder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return multiRouter;
    }


    /**
     * Example after a router death: binderDied queues (null, true); 100 ms later this unlinks the
     * old binder, clears mMultiRouter and schedules MSG_RETRY_GET_CONTENT_PROVIDER, whose handler
     * fetches again and calls back in here.
     */
    private void setMultiRouter(IMultiRouter multiRouter, boolean isDirect) {
        boolean isSame = mMultiRouter == multiRouter;

        if (!isSame) {
            // Moves the death watch from the old binder to the new one, so only the current
            // router's death triggers binderDied.
            if (mMultiRouter != null) {
                try {
                    mMultiRouter.asBinder().unlinkToDeath(this, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (multiRouter != null) {
                try {
                    multiRouter.asBinder().linkToDeath(this, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mMultiRouter = multiRouter;
        }
        boolean isValidMultiRouter = multiRouter != null && multiRouter.asBinder().isBinderAlive();
        if (!isValidMultiRouter) {         //try to get multi router via provider connection

            Log.e(TAG, "multi router  = " + multiRouter);
            if (mIsResidencyServer) {       //if residency server,need to reconnect
                // The hasMessages check stops retries from stacking and stops the backoff count
                // from advancing twice for one outage.
                if (!mHandler.hasMessages(MSG_RETRY_GET_CONTENT_PROVIDER)) {
                    mRetryCount = Consts.getNextRetryCount(mRetryCount);
                    long retryTime = Consts.getRetryTimeout(mRetryCount);
                    mHandler.sendEmptyMessageDelayed(MSG_RETRY_GET_CONTENT_PROVIDER, retryTime);
                    Log.e(TAG, "try to reconnect multi router, retryTime = " + retryTime);
                }
            }
        } else {
            // A live router ends the backoff, so the next outage starts again from the first
            // delay.
            mRetryCount = 0;
            // Registers with the router only when it is new and this process fetched it;
            // re-applying the same router never registers twice.
            if (!isSame && isDirect) {
                notifyMultiRouter(multiRouter, null);
            }

        }
    }


    private void notifyMultiRouter(IMultiRouter multiRouter, Bundle extra) {
        try {
            // Sends this process's pid, package name and this binder so the router can call back.
            multiRouter.registerLocalRouter(android.os.Process.myPid(), mContext.getPackageName(), this, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One background thread for all instances; the double-checked lock creates it at most once.
     */
    public static Handler getHandler() {
        if (sHandler == null) {
            synchronized (LocalRouter.class) {
                if (sHandler == null) {
                    HandlerThread handlerThread = new HandlerThread("ipc_core");
                    handlerThread.start();
                    sHandler = new Handler(handlerThread.getLooper());
                }
            }
        }

        return sHandler;
    }


    @Override
    public void binderDied() {
        Log.e(TAG, "multi router is Died");
        notifyMultiRouterResult(null, true);
    }

    @Override
    public void onDied(int type, Object userData) {
        Log.e(TAG, "onDied-> type = " + type + " userData = " + (userData != null ? userData.toString() : null));
        if (type == BINDER_DIED_REMOTE_SERVER) {
            try {
                final String serverName = (String) userData;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getSvrConnMgr().onServerStatusChange(serverName, null);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public IBinder getRemoteServer(String serverName) {
        Object obj = getServer(serverName);
        if (obj != null && obj instanceof IBinder) {
            return (IBinder) obj;
        }

        return null;
    }

    public Object getServer(String serverName) {
        Context context = getContext();
        IBinder binderServer = null;
        RegisterInfo localSvrInfo = mLocalServers.get(serverName);
        // Once a local entry exists the lookup ends here, even with a null result, and the remote
        // maps are never consulted.
        if (localSvrInfo != null) {
            int type = localSvrInfo.getType();
            if (type == 0 || type == 1) {
                binderServer = localSvrInfo.getBinder();
                // Type 1 refreshes a missing or dead binder from the provider at the entry's uri
                // and caches it through setServerBinder.
                if (type == 1 && (binderServer == null || !binderServer.isBinderAlive())) {
                    binderServer = Utils.getBinderFromProvider(context, localSvrInfo.getUri());
                    Log.e(TAG, "get local server binder from content provider serverName = " + serverName + " binder = " + binderServer);
                    setServerBinder(serverName, localSvrInfo, binderServer);
                }
                return binderServer;
            } else if (type == 3) {
                return localSvrInfo.getServer();
            } else {
                Log.e(TAG, "no support local server = " + serverName);
                return null;
            }
        }

        RegisterInfo serverInfo = mRemoteServers.get(serverName);
        if (serverInfo != null) {
            binderServer = serverInfo.getBinder();
            // A cached remote binder is reused only while it is alive; a dead one falls through to
            // asking the router again.
            if (binderServer != null && binderServer.isBinderAlive()) {
                return binderServer;
            }
        }
        try {
            IMultiRouter multiRouter = getMultiRouter();
            if (multiRouter == null) {
                Log.e(TAG, "get multi router fail,  server name = " + serverName);
                return null;
            }
            // Synchronous call to the router on the caller's thread.
            binderServer = multiRouter.getServer(serverName);
            if (binderServer != null && binderServer.isBinderAlive()) {
                if (serverInfo == null) {
                    // The first live fetch creates a cache entry; setServerBinder then watches it
                    // for death and notifies SvrConnMgr.
                    serverInfo = new RegisterInfo(false, null);
                    mRemoteServers.put(serverName, serverInfo);
                }
                setServerBinder(serverName, serverInfo, binderServer);
            } else {
                // A dead binder from the router is reported as null and is not cached.
                binderServer = null;
            }

            Log.e(TAG, "get remote server name= " + serverName + ", binder = " + binderServer);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return binderServer;
    }

    private void registerRemoteServer(final IMultiRouter multiRouter, final String serverName, final RegisterInfo info) {
        // Only remote-type entries that this process registered are pushed to the router.
        if (info == null || info.isLocal() || !info.isLocalProcess()) {
            Log.e(TAG, "multi router= " + multiRouter + ", info = " + (info != null ? info.toString() : "null"));
            return;
        }
        boolean isSuccess = true;
        if (multiRouter != null) {
            try {
                Bundle extra = new Bundle();
                extra.putInt("type", info.getType());
                extra.putString("uri", null);
                multiRouter.registerRemoteServer(serverName, info.getBinder(), extra);
            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
                Log.e(TAG, "register multi router fail ");
            }
        } else {
            isSuccess = false;
            Log.e(TAG, "multi router null ");
        }

        // Any failure, including a null router, schedules a retry for this server name, with a
        // delay that grows per entry through getRetryTimeout.
        if (!isSuccess) {
            if (!mHandler.hasMessages(MSG_RETRY_REGISTER_SERVER, serverName)) {
                mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_RETRY_REGISTER_SERVER, serverName), getRetryTimeout(info));
            }
        }
    }

    private long getRetryTimeout(RegisterInfo info) {
        // The backoff count lives on the RegisterInfo, so each server backs off on its own.
        int count = info.getRetryCount();
        count = Consts.getNextRetryCount(count);
        info.setRetryCount(count);
        return Consts.getRetryTimeout(count);
    }

    private void unregisterRemoteServer(IMultiRouter multiRouter, String serverName) {
        // With no router nothing is sent; the map entry has already been removed by the caller.
        if (multiRouter == null) {
            return;
        }
        try {
            multiRouter.unregisterRemoteServer(serverName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    public void registerServer(Class<?> cls, RegisterInfo info) {
        registerServer(cls.getCanonicalName(), info);
    }

    public void registerServer(String serverName, RegisterInfo info) {

        RegisterInfo oldInfo = null;
        // Marks the entry as owned by this process, which retryRemoteService and unregisterServer
        // both rely on.
        info.setLocalProcess(true);

        if (info.isLocalServer()) {
            oldInfo = mLocalServers.put(serverName, info);
            Log.d(TAG, "register local server = " + info.toString());
        } else if (info.isRemoteServer()) {
            oldInfo = mRemoteServers.put(serverName, info);
            Log.d(TAG, "register remote server = " + info.toString());
            // Pushed to the router at once; if none is reachable, registerRemoteServer queues a
            // retry.
            registerRemoteServer(getMultiRouter(), serverName, info);
        } else {
            Log.e(TAG, " fail param register server = " + info.toString());
        }

        // An existing registration under the same name is replaced; this only logs it.
        if (oldInfo != null && oldInfo != info) {
            Log.e(TAG, "remove has old server = " + oldInfo.toString());
        }

    }


    public void unregisterServer(String serverName) {
        RegisterInfo info = mLocalServers.remove(serverName);
        if (info != null) {
            Log.e(TAG, "remove local server = " + info.toString());
        }

        // Only remote entries this process registered are removed and unregistered at the router;
        // binders cached from the router remain.
        info = mRemoteServers.get(serverName);
        if (info != null && info.isLocalProcess()) {
            mRemoteServers.remove(serverName);
            unregisterRemoteServer(getMultiRouter(), serverName);
            Log.e(TAG, "remove remote server = " + info.toString());
        }

    }


    public void unregisterServer(Class<?> cls) {
        unregisterServer(cls.getCanonicalName());
    }


    private void setServerBinder(final String serverName, final RegisterInfo info, IBinder binder) {
        IBinder oldBinder = info.getBinder();
        // Setting the same binder again changes nothing and sends no status notification.
        if (binder == oldBinder) {
            return;
        }
        BinderDeath binderDeath = (BinderDeath) info.getUserData();
        // Detaches the old death watcher before replacing it, so a death of the old binder does
        // not report the server as gone.
        if (oldBinder != null && binderDeath != null) {
            binderDeath.unlinkToDeath(oldBinder);
            info.setUserData(null);
        }
        boolean isAlive = binder != null && binder.isBinderAlive();
        // Only a live binder is stored and watched; a dead or null one leaves the entry with no
        // binder.
        if (isAlive) {
            binderDeath = new BinderDeath(this, BINDER_DIED_REMOTE_SERVER, serverName);
            binderDeath.linkToDeath(binder);
            info.setUserData(binderDeath);
            info.setBinder(binder);
        } else {
            info.setBinder(null);
        }
        // SvrConnMgr always hears about a change on the handler thread, receiving null when the
        // binder is not alive.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    getSvrConnMgr().onServerStatusChange(serverName, info.getBinder());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public void registerServerConnection(final String serverName, final ISvrConn serverConnection, final boolean isAwaysAlive) {
        // Null arguments are rejected; otherwise the add is deferred to the handler thread, like
        // every other SvrConnMgr change here.
        if (serverName == null || serverConnection == null) {
            Log.e(TAG, "registerServerConnection, fail serverName = "+serverName+",serverConnection = "+serverConnection);
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                getSvrConnMgr().add(serverName, serverConnection, isAwaysAlive);
            }
        });

    }


    /**
     * Removal is queued behind any pending add on the same thread, so an add followed by a remove
     * is applied in that order.
     */
    public void unregisterServerConnection(final String serverName, final ISvrConn serverConnection) {
        if (serverName == null || serverConnection == null) {
            Log.e(TAG, "unregisterServerConnection, fail serverName = "+serverName+",serverConnection = "+serverConnection);
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                getSvrConnMgr().remove(serverName, serverConnection);

            }
        });

    }


    /**
     * Affects only later failures in setMultiRouter; a retry that is already queued still runs.
     */
    public void setKeepConnection(boolean isResidencyServer) {
        mIsResidencyServer = isResidencyServer;
    }


}
