package com.alibaba.ailabs.ipc;

import android.content.Context;
import android.os.Handler;

import com.alibaba.ailabs.ipc.client.LocalRouter;
import com.alibaba.ailabs.ipc.conn.ISvrConn;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the IPC layer: one instance per host, each owning the LocalRouter that reaches the
 * host's multi router through the content provider "content://" + host.
 */
public class Router {
    /**
     * Guarded by its own lock. Entries are never removed, so each Router lasts as long as the
     * process.
     */
    private static final Map<String, Router> sRouters = new HashMap<>();

    private final LocalRouter mLocalRouter;

    private Router(Context context, String host) {
        mLocalRouter = new LocalRouter(context, "content://" + host);
    }

    /**
     * Created on first use of a host; the context of that first call is the one kept.
     */
    public static Router getInstance(Context context, String host) {
        // The lock makes check-then-put atomic, so two threads never create two routers for one
        // host.
        synchronized (sRouters) {
            Router router = sRouters.get(host);
            if (router == null) {
                router = new Router(context, host);
                sRouters.put(host, router);
            }
            return router;
        }
    }

    /**
     * The shared "ipc_core" handler all IPC work runs on.
     */
    public static Handler getHandler() {
        return LocalRouter.getHandler();
    }

    /**
     * The named server's binder (or, for a local plain server, its object); null when none is
     * reachable. A remote lookup queries the host's provider on the caller's thread.
     */
    public Object getServer(String serverName) {
        return mLocalRouter.getServer(serverName);
    }

    public void registerServerConnection(String serverName, ISvrConn serverConnection, boolean isAwaysAlive) {
        mLocalRouter.registerServerConnection(serverName, serverConnection, isAwaysAlive);
    }

    public void unregisterServerConnection(String serverName, ISvrConn serverConnection) {
        mLocalRouter.unregisterServerConnection(serverName, serverConnection);
    }
}
