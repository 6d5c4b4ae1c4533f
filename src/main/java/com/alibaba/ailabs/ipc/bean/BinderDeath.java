/*
 * Links itself to a binder as its death recipient and passes the type and user data fixed at
 * construction to one listener when that binder dies. ClientInfo and ServerInfo each pass their
 * own type code and themselves as user data.
 */
package com.alibaba.ailabs.ipc.bean;

import android.os.IBinder;

/**
 * Death link on one binder: when it dies the listener gets onDied(type, userData).
 */
public class BinderDeath implements IBinder.DeathRecipient {

    private final BinderDeathListener mListener;
    private final int mType;
    private final Object mUserData;

    public BinderDeath(BinderDeathListener listener, int type, Object userData) {
        mListener = listener;
        mType = type;
        mUserData = userData;
    }

    /**
     * False when the binder is already dead or linking fails.
     */
    public boolean linkToDeath(IBinder binder) {
        try {
            // A binder that is already dead makes linkToDeath throw, which lands in the catch and
            // returns false.
            binder.linkToDeath(this, 0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean unlinkToDeath(IBinder binder) {
        try {
            // Passes the same recipient and flags as linkToDeath; false when the binder has
            // already died or the call throws.
            return binder.unlinkToDeath(this, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void binderDied() {
        // Runs on a binder thread of this process, so the listener is called there.
        BinderDeathListener listener = mListener;
        if (listener != null) {
            listener.onDied(mType, mUserData);
        }
    }

    public interface BinderDeathListener {
        void onDied(int type, Object userData);
    }
}
