/*
 * Central registry linking processes: it keeps one local router per process id and a set of named
 * remote servers. Entries get their binder through setBinder with this instance passed along, and
 * onDied, the death-listener callback, drops entries whose binders died. Registering a local
 * router calls it back with this router's binder. getServer hands out server binders, published
 * events fan out to every other live local router, and unregistering a server tells each live
 * local router. Both maps are guarded by this object's monitor, and the provider may veto
 * registration, unregistration and lookup.
 */
package com.alibaba.ailabs.ipc.server;

import android.database.Cursor;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.alibaba.ailabs.ipc.ILocalRouter;
import com.alibaba.ailabs.ipc.IMultiRouter;
import com.alibaba.ailabs.ipc.bean.BinderCursor;
import com.alibaba.ailabs.ipc.bean.BinderDeath;
import com.alibaba.ailabs.ipc.bean.BinderWrapper;
import com.alibaba.ailabs.ipc.bean.ClientInfo;
import com.alibaba.ailabs.ipc.bean.ServerInfo;
import com.alibaba.ailabs.ipc.event.Event;
import com.alibaba.ailabs.ipc.utils.Log;
import com.alibaba.ailabs.ipc.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public final class MultiRouter extends IMultiRouter.Stub implements BinderDeath.BinderDeathListener {
    private final static String TAG = "MultiRouter";

    private final BinderCursor mCursor = new BinderCursor(this.asBinder());
    /**
     * Keyed by pid, so a second registration from the same pid replaces the first.
     */
    private final Map<Integer, ClientInfo> mClients = new ArrayMap<>();//共享进程客户端
    /**
     * Keyed by server name; a new registration under a name replaces the old entry.
     */
    private final Map<String, ServerInfo> mServers = new HashMap<>();
    private MultiRouters mMultiRouters;
    private MultiProvider mMultiProvider;

    public Cursor getCursor() {
        return mCursor;
    }

    public MultiRouter(MultiProvider provider, MultiRouters multiRouters, String name) {
        mMultiRouters = multiRouters;
        mMultiProvider = provider;
    }

    @Override
    public void registerLocalRouter(int pid, String packageName, IBinder binder, Bundle data) throws RemoteException {
        boolean isAlive = binder != null && binder.isBinderAlive();
        if (!TextUtils.isEmpty(packageName) && isAlive) {
            ClientInfo info = new ClientInfo();
            info.setPackageName(packageName);
            info.setPid(pid);
            info.setDestroy(false);
            info.setBinder(this, binder);
            synchronized (this) {
                // A replaced entry for the same pid is detached by clearing its binder.
                ClientInfo old = mClients.put(pid, info);
                if (old != null) {
                    old.setBinder(this, null);
                }
            }
            try {
                ILocalRouter.Stub.asInterface(binder).onConnMultiRouter(this.asBinder());
                Log.i(TAG, " register multi->local server success packageName = " +
                    info.getPackageName() + ", pid = " + info.getPid());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i(TAG, "register local router, clientInfo = " + info.toString());
        } else {
            Log.e(TAG, "register local router, pid = " + pid
                + ",packageName =" + packageName + ",localRouter isAlive = " + isAlive);
        }
    }

    //不带data数据的注册接口
    public void registerRemoteServer(String serverName, IBinder binder) {
        try {
            registerRemoteServer(serverName, binder, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * type is 0 for register, 1 for unregister and 2 for getServer; when the provider returns
     * true, the caller is refused and its pid and process name are logged.
     */
    private boolean onInterceptor(int type, String server) {
        boolean interceptor = mMultiProvider.onInterceptor(type, server);
        if (interceptor) {
            int pid = Binder.getCallingPid();
            Log.e(TAG, "unregisterRemoteServer refuse, packageName = " +
                Utils.getProcessName(mMultiRouters.getContext(), pid) +
                ", serverName=" + server + ", pid = " + pid);
        }
        return interceptor;
    }

    /**
     * data selects the kind of server: type 1 stores a uri, type 2 stores a package name and
     * action, and any other type, including a missing data, keeps just the binder, with type 0
     * when absent. Only an entry that reports itself available is stored; otherwise the call only
     * logs.
     */
    @Override
    public void registerRemoteServer(String serverName, IBinder binder, Bundle data) throws RemoteException {
        if (onInterceptor(0, serverName)) {
            Log.e(TAG, "registerRemoteServer interceptor serverName = " + serverName
                + ",pid = " + Binder.getCallingPid());
            return;
        }
        ServerInfo info = new ServerInfo();
        info.setServerName(serverName);
        int type = 0;
        if (data != null) {
            type = data.getInt("type", 0);
            if (type == 1) {
                String uri = data.getString("uri", null);
                info.setUri(uri);
            } else if (type == 2) {
                String packageName = data.getString("packageName", null);
                String action = data.getString("action", null);
                info.setPackageName(packageName);
                info.setAction(action);
            }
        }
        info.setType(type);
        info.setBinder(this, binder);
        if (info.isAvailable()) {
            synchronized (this) {
                // A later death report for the old entry leaves the new one alone, because onDied
                // removes a server only while the map still holds that same object.
                ServerInfo old = mServers.put(info.getServerName(), info);
                if (old != null) {
                    old.setBinder(this, null);
                    Log.e(TAG, "replace has serverInfo = " + info.toString());
                }
            }
            Log.e(TAG, "registerRemoteServer multi router = " + this + "serverInfo = " + info.toString());
        } else {
            Log.e(TAG, " fail serverInfo = " + info.toString());
        }
    }

    /**
     * Unknown names return quietly. Otherwise the entry is detached, and each local router that is
     * not destroyed and still has a live binder gets the name through onUnregisterRemoteServer.
     * These calls run while holding the monitor, and one failing call does not stop the rest.
     */
    @Override
    public void unregisterRemoteServer(String name) throws RemoteException {
        if (onInterceptor(1, name)) {
            Log.e(TAG, "unregisterRemoteServer interceptor serverName = " + name
                + ",pid = " + Binder.getCallingPid());
            return;
        }
        ServerInfo info;
        synchronized (this) {
            info = mServers.remove(name);
            if (info == null) {
                return;
            }
            info.setBinder(this, null);
            for (Map.Entry<Integer, ClientInfo> entry : mClients.entrySet()) {
                ClientInfo client = entry.getValue();
                IBinder clientBinder = client.getBinder();
                if (!client.isDestroy() && clientBinder != null && clientBinder.isBinderAlive()) {
                    try {
                        ILocalRouter.Stub.asInterface(clientBinder).onUnregisterRemoteServer(name);
                        Log.i(TAG, " unregister remoute server packageName = " +
                            client.getPackageName() + ", pid = " + client.getPid());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e(TAG, "isDestroy" + client.isDestroy() + ", binder = "
                        + clientBinder + ",isBinderAlive = " + (clientBinder != null && clientBinder.isBinderAlive()));
                }
            }
        }
    }

    /**
     * The fast path under the lock returns the stored binder while it is alive. Otherwise a type 1
     * server is looked up again through its uri outside the lock and cached if live; for other
     * types, or a failed lookup, the returned value may be null or the dead binder.
     */
    @Override
    public IBinder getServer(String name) throws RemoteException {
        if (onInterceptor(2, name)) {
            Log.e(TAG, "getServer interceptor serverName = " + name + ",pid = " + Binder.getCallingPid());
            return null;
        }
        ServerInfo info;
        IBinder linkBinder = null;
        synchronized (this) {
            info = mServers.get(name);
            if (info == null) {
                Log.e(TAG, "getServer no server name = " + name + "multi router = " + this);
                return null;
            }
            BinderWrapper server = info.getBinder();
            if (server != null) {
                linkBinder = server.getBinder();
                if (linkBinder.isBinderAlive()) {
                    return linkBinder;
                }
            }
        }
        if (info.getType() == 1) {
            linkBinder = Utils.getBinderFromProvider(mMultiRouters.getContext(), info.getUri());
            if (linkBinder != null && linkBinder.isBinderAlive()) {
                info.setBinder(this, linkBinder);
            }
        }
        return linkBinder;
    }

    /**
     * The sender is identified by the pid and package name carried in the event, not by the
     * calling process. Each delivery has its own catch, so a failing local router does not stop
     * the loop.
     */
    @Override
    public void publish(Event event) throws RemoteException {
        int pid = event.getPid();
        String packageName = event.getPackageName();
        synchronized (this) {
            for (Map.Entry<Integer, ClientInfo> entry : mClients.entrySet()) {
                ClientInfo entryInfo = entry.getValue();
                Log.d(TAG, "send clientInfo= " + entryInfo.toString() + ",event:" + event.toString());
                // Skips destroyed clients and the sender's own client, the one whose pid and
                // package match the event's.
                if (entryInfo.isDestroy()
                    || (pid == entryInfo.getPid()
                        && TextUtils.equals(packageName, entryInfo.getPackageName()))) {
                    Log.e(TAG, "isDestroy" + entryInfo.isDestroy() + ", pid = " + entryInfo.getPid()
                        + ", packageName" + entryInfo.getPackageName() + ", event pid= " + pid
                        + ", event packageName = " + event.getPackageName());
                    continue;
                }
                try {
                    ILocalRouter.Stub.asInterface(entryInfo.getBinder()).onEvent(event);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
    }

    /**
     * Generic calls are not handled at this level and always get null.
     */
    @Override
    public Bundle onCommu(int method, Bundle bundle) throws RemoteException {
        return null;
    }

    /**
     * Death types passed to onDied.
     */
    public static final int BINDER_DIED_LOCAL_ROUTER = 0;
    public static final int BINDER_DIED_REMOTE_SERVER = 1;

    /**
     * Removal is guarded against stale reports. A local router is removed only if the entry now
     * stored for its pid has a dead binder, so a newer live registration under the same pid
     * survives. A server is removed only when it reports itself unavailable and the map still
     * holds that exact object.
     */
    @Override
    public void onDied(int type, Object info) {
        switch (type) {
            case BINDER_DIED_LOCAL_ROUTER:
                ClientInfo die = (ClientInfo) info;
                synchronized (this) {
                    int pid = die.getPid();
                    ClientInfo value = mClients.get(pid);
                    if (value != null && !value.getBinder().isBinderAlive()) {
                        value.setDestroy(true);
                        mClients.remove(pid);
                        Log.e(TAG, "local router died, pid = " + pid + " packageName = " + die.getPackageName());
                    }
                }
                break;
            case BINDER_DIED_REMOTE_SERVER:
                ServerInfo serverInfo = (ServerInfo) info;
                String name = serverInfo.getServerName();
                if (!serverInfo.isAvailable()) {
                    synchronized (this) {
                        ServerInfo removeInfo = mServers.get(name);
                        if (removeInfo == serverInfo) {
                            mServers.remove(name);
                            Log.e(TAG, "died, remove serverName = " + name);
                        }
                    }
                }
                break;
        }
    }
}
