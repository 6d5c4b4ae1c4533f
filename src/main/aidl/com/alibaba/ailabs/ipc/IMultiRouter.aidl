package com.alibaba.ailabs.ipc;

import android.os.Bundle;
import com.alibaba.ailabs.ipc.event.Event;

/**
 * Cross-process registry kept by the host: named server binders, the LocalRouters of the
 * connected processes, and event fan-out.
 */
interface IMultiRouter {
    void registerLocalRouter(int pid, String packageName, IBinder localRouter, in Bundle data);

    /** data: "type" 0 binder, 1 provider "uri", 2 "packageName" and "action". */
    void registerRemoteServer(String serverName, IBinder binder, in Bundle data);

    void unregisterRemoteServer(String serverName);

    IBinder getServer(String serverName);

    void publish(in Event event);

    Bundle onCommu(int method, in Bundle data);
}
