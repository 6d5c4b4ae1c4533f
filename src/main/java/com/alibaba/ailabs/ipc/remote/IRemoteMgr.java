package com.alibaba.ailabs.ipc.remote;

import android.os.IBinder;

/**
 * Looks up a named server's binder; null when it is not reachable.
 */
public interface IRemoteMgr {
    /**
     * Callers must handle null; a returned binder can still die later.
     */
    IBinder getRemoteServer(String serverName);
}
