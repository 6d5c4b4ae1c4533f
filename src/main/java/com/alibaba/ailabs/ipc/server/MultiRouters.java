/*
 * Process-wide singleton holding named MultiRouter instances, which are created on first request
 * and kept for as long as the singleton lives, together with the application context and a current
 * MultiProvider.
 */
package com.alibaba.ailabs.ipc.server;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public final class MultiRouters {
    private final Context mContext;
    private final Map<String, MultiRouter> mMultiRouters = new HashMap<>();
    private MultiProvider mMultiProvider;

    public MultiRouters(Context context) {
        // Only the application context is kept, so the caller's own context is not retained by the
        // singleton.
        mContext = context.getApplicationContext();
    }

    public MultiProvider getMultiProvider() {
        return mMultiProvider;
    }

    public void setMultiProvider(MultiProvider multiProvider) {
        mMultiProvider = multiProvider;
    }

    private static MultiRouters sMultiRouters;

    /**
     * Replaces the shared provider on every call, even when the singleton already exists.
     */
    public static MultiRouters getInstance(MultiProvider multiProvider, Context context) {
        MultiRouters router = MultiRouters.getInstance(context);
        router.setMultiProvider(multiProvider);
        return router;
    }

    public static MultiRouters getInstance(Context context) {
        if (sMultiRouters == null) {
            synchronized (MultiRouters.class) {
                if (sMultiRouters == null) {
                    sMultiRouters = new MultiRouters(context);
                }
            }
        }
        return sMultiRouters;
    }

    public MultiRouter getMultiRouter(String name) {
        return getMultiRouter(mMultiProvider, name);
    }

    /**
     * The provider is used only when a router with this name is first created; later calls with
     * another provider get the existing router unchanged.
     */
    public MultiRouter getMultiRouter(MultiProvider provider, String name) {
        synchronized (this) {
            MultiRouter multiRouter = mMultiRouters.get(name);
            if (multiRouter == null) {
                multiRouter = new MultiRouter(provider, this, name);
                mMultiRouters.put(name, multiRouter);
            }
            return multiRouter;
        }
    }

    /**
     * Routers reached by uri are keyed by its host, so uris with the same host share one router.
     */
    public MultiRouter getMultiRouter(MultiProvider provider, Uri uri) {
        return getMultiRouter(provider, uri.getHost());
    }

    public Context getContext() {
        return mContext;
    }
}
