package com.alibaba.ailabs.ipc.conn;

import android.os.IBinder;

/**
 * Told when a named server's connection changes; a null or dead binder means disconnected.
 */
public interface ISvrConn {
    /**
     * One listener may be told about several servers; serverName tells them apart.
     */
    void onServerStatusChange(String serverName, IBinder binder);
}
