/*
 * Pairs a server binder with the BinderDeath linked to it, so that ServerInfo.setBinder can unlink
 * that same recipient from that same binder when it replaces it.
 */
package com.alibaba.ailabs.ipc.bean;

import android.os.IBinder;

/**
 * A server binder together with the death link watching it.
 */
public class BinderWrapper {

    private final IBinder mBinder;
    private final BinderDeath mBinderDeath;

    public BinderWrapper(IBinder binder, BinderDeath binderDeath) {
        mBinder = binder;
        mBinderDeath = binderDeath;
    }

    public IBinder getBinder() {
        return mBinder;
    }

    public BinderDeath getBinderDeath() {
        return mBinderDeath;
    }

    /**
     * Prints only the binder and leaves out the death link.
     */
    @Override
    public String toString() {
        return "BinderWrapper{" +
                "binder=" + mBinder +
                '}';
    }
}
