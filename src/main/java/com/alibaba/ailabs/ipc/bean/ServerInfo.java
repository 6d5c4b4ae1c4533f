package com.alibaba.ailabs.ipc.bean;

import android.os.IBinder;
import android.text.TextUtils;

/**
 * A named server kept by a multi router. type 0 is a plain binder, 1 a binder fetched again from
 * the provider uri, 2 a service known by package and action.
 */
public class ServerInfo {
    /**
     * Type reported to the death listener when the server's binder dies.
     */
    public static final int BINDER_DIED_REMOTE_SERVER = 1;

    private String serverName;
    private String uri;
    private String packageName;
    private String action;
    /**
     * 0, a plain binder, unless setType is called.
     */
    private int type;
    private BinderWrapper binder;

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Null, or a wrapper whose binder is not null.
     */
    public BinderWrapper getBinder() {
        return binder;
    }

    /**
     * Moves the death link from the old binder to the new one, with this object as user data; a
     * null binder only drops the old one.
     */
    public void setBinder(BinderDeath.BinderDeathListener listener, IBinder binder) {
        BinderWrapper old = this.binder;
        if (old != null) {
            // The old wrapper's own recipient is used, since a new one could not be unlinked.
            old.getBinderDeath().unlinkToDeath(old.getBinder());
        }
        // Cleared before relinking so a null binder leaves no wrapper behind.
        this.binder = null;
        if (binder != null) {
            BinderDeath binderDeath = new BinderDeath(listener, BINDER_DIED_REMOTE_SERVER, this);
            // A failed link still stores the wrapper; isAvailable then finds the binder not alive.
            binderDeath.linkToDeath(binder);
            this.binder = new BinderWrapper(binder, binderDeath);
        }
    }

    /**
     * Worth keeping: the binder is alive, or the server can be reached again through its uri
     * (type 1) or its package and action (type 2).
     */
    public boolean isAvailable() {
        BinderWrapper wrapper = binder;
        // A live binder makes the server available whatever its type.
        if (wrapper != null && wrapper.getBinder().isBinderAlive()) {
            return true;
        }
        if (type == 1) {
            // Without a live binder, type 1 stays worth keeping while its uri is set, because the
            // binder can be fetched again.
            return !TextUtils.isEmpty(uri);
        }
        if (type == 2) {
            return !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(action);
        }
        return false;
    }

    @Override
    public String toString() {
        return "ServerInfo{" +
                "serverName='" + serverName + '\'' +
                ", uri='" + uri + '\'' +
                ", packageName='" + packageName + '\'' +
                ", action='" + action + '\'' +
                ", type=" + type +
                ", binder=" + binder +
                '}';
    }
}
