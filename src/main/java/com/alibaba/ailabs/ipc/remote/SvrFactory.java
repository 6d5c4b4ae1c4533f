/*
 * Caches one CommuClient per host and server-name pair, whose binder is looked up lazily through
 * Router whenever the cached one is missing or dead.
 */
package com.alibaba.ailabs.ipc.remote;

import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.ailabs.ipc.Router;

import java.util.ArrayList;
import java.util.List;

public class SvrFactory extends CommuClient {
    private static final List<SvrFactory> sFactories = new ArrayList<>();

    /**
     * Lookup and insertion share the class lock, so concurrent calls with the same pair get one
     * instance; calling the public constructor directly skips this list.
     */
    public static SvrFactory getInstance(Context context, String host, String server) {
        synchronized (SvrFactory.class) {
            for (SvrFactory instance : sFactories) {
                if (TextUtils.equals(host, instance.mHost) && TextUtils.equals(server, instance.mServerName)) {
                    return instance;
                }
            }
            SvrFactory factory = new SvrFactory(context, host, server);
            sFactories.add(factory);
            return factory;
        }
    }

    private String mHost;
    private String mServerName;

    public SvrFactory(Context context, String host, String server) {
        super(context);
        mHost = host;
        mServerName = server;
    }

    @Override
    protected IBinder onGetCommu(Context context) {
        // Called by getCommu when no live binder is cached; the server object from the host's
        // Router is cast straight to IBinder.
        return (IBinder) Router.getInstance(context, mHost).getServer(mServerName);
    }
}
