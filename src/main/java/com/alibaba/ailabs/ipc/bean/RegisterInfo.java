package com.alibaba.ailabs.ipc.bean;

import android.os.IBinder;

/**
 * A server known to this process's LocalRouter. The type follows the object it was created with:
 * 0 a binder (or none yet), 1 a provider uri (String) whose binder is fetched on demand, 3 any
 * other object, served in-process only.
 */
public class RegisterInfo {
    private final boolean isLocal;
    private boolean isLocalProcess;
    private final int type;
    private IBinder binder;
    private String uri;
    private Object server;
    /**
     * Kept for the owner; this class never changes it.
     */
    private int retryCount;
    private Object userData;

    /**
     * @param isLocal true for a server used only inside this process, false for one shared
     *                through the multi router (which must be a binder)
     * @param server  IBinder, provider uri String, or (local only) any object; may be null
     */
    public RegisterInfo(boolean isLocal, Object server) {
        this.isLocal = isLocal;
        // null counts as a binder not known yet, which setBinder can fill in later.
        if (server == null || server instanceof IBinder) {
            type = 0;
            binder = (IBinder) server;
        } else if (server instanceof String) {
            type = 1;
            uri = (String) server;
        } else {
            type = 3;
            this.server = server;
        }
    }

    public boolean isLocal() {
        return isLocal;
    }

    public boolean isLocalProcess() {
        return isLocalProcess;
    }

    public void setLocalProcess(boolean localProcess) {
        isLocalProcess = localProcess;
    }

    public boolean isLocalServer() {
        return isLocal;
    }

    /**
     * Only binder-type servers shared through the multi router count as remote; uri and object
     * types never do.
     */
    public boolean isRemoteServer() {
        return !isLocal && type == 0;
    }

    public int getType() {
        return type;
    }

    public IBinder getBinder() {
        return binder;
    }

    public void setBinder(IBinder binder) {
        this.binder = binder;
    }

    public String getUri() {
        return uri;
    }

    public Object getServer() {
        return server;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Held for the owner; the LocalRouter keeps the BinderDeath watching the binder here.
     */
    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    @Override
    public String toString() {
        return "RegisterInfo{" +
                "isLocal=" + isLocal +
                ", isLocalProcess=" + isLocalProcess +
                ", type=" + type +
                ", binder=" + binder +
                ", uri='" + uri + '\'' +
                ", server=" + server +
                ", retryCount=" + retryCount +
                '}';
    }
}
