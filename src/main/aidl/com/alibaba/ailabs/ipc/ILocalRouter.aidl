package com.alibaba.ailabs.ipc;

import android.os.Bundle;
import com.alibaba.ailabs.ipc.event.Event;

/**
 * Callback binder of one process's LocalRouter, held by the MultiRouter it registered with.
 */
interface ILocalRouter {
    /** The multi router (re)connected; multiRouter is its IMultiRouter binder. */
    void onConnMultiRouter(IBinder multiRouter);

    /** A named server was removed from the multi router. */
    void onUnregisterRemoteServer(String serverName);

    Bundle onCommu(int id, in Bundle extra);

    /** An event published by another process; one way, as the multi router sends it under its lock. */
    oneway void onEvent(in Event event);
}
