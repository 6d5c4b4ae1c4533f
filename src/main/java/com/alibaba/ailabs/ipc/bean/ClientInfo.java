package com.alibaba.ailabs.ipc.bean;

import android.os.IBinder;

/**
 * A LocalRouter registered with a multi router: its process, package and callback binder.
 */
public class ClientInfo {
    /**
     * Type reported to the death listener when the local router's binder dies.
     */
    public static final int BINDER_DIED_LOCAL_ROUTER = 0;

    private String packageName;
    private int pid;
    private boolean isDestroy;
    private IBinder binder;
    private BinderDeath binderDeath;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public boolean isDestroy() {
        return isDestroy;
    }

    public void setDestroy(boolean destroy) {
        isDestroy = destroy;
    }

    public IBinder getBinder() {
        return binder;
    }

    /**
     * Moves the death link from the old binder to the new one, with this object as user data; a
     * null binder only drops the old link.
     */
    public void setBinder(BinderDeath.BinderDeathListener listener, IBinder binder) {
        // Unlinked first so the old binder's death no longer reports this client.
        if (this.binder != null && binderDeath != null) {
            binderDeath.unlinkToDeath(this.binder);
        }
        binderDeath = null;
        this.binder = binder;
        if (binder != null) {
            // This object is the user data, so the listener can tell which client died.
            binderDeath = new BinderDeath(listener, BINDER_DIED_LOCAL_ROUTER, this);
            // The binder is kept even when linking fails, for example when it is already dead.
            binderDeath.linkToDeath(binder);
        }
    }

    @Override
    public String toString() {
        return "ClientInfo{" +
                "packageName='" + packageName + '\'' +
                ", pid=" + pid +
                ", isDestroy=" + isDestroy +
                ", binder=" + binder +
                '}';
    }
}
