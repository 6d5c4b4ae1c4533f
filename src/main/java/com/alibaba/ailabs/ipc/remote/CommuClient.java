/*
 * Client side of the ICommu channel. Each call goes through getCommu, which reuses the cached
 * binder while it is alive and otherwise asks onGetCommu for a fresh one and caches it. callMethod
 * is the single remote path; the typed variants only unpack its Bundle, and null stands for no
 * binder or a failed call.
 */
package com.alibaba.ailabs.ipc.remote;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;

import com.alibaba.ailabs.ipc.ICommu;
import com.alibaba.ailabs.ipc.Router;

public class CommuClient extends AbstractCommu {
    public CommuClient(Context context, IBinder binder, BinderDeathListener remoteListener) {
        super(context);
        setBinder(binder);
        setBinderDeathListener(remoteListener);
    }

    public CommuClient(Context context, BinderDeathListener remoteListener) {
        this(context, null, remoteListener);
    }

    public CommuClient(Context context) {
        this(context, null, null);
    }

    /**
     * Returns null when neither the cached binder nor onGetCommu yields a live binder.
     */
    private ICommu getCommu() {
        IBinder binder = getBinder();
        if (binder != null && binder.isBinderAlive()) {
            return ICommu.Stub.asInterface(binder);
        }
        binder = onGetCommu(mContext);
        if (binder != null && binder.isBinderAlive()) {
            setBinder(binder);
            return ICommu.Stub.asInterface(binder);
        }
        return null;
    }

    public boolean isBinderAlive() {
        ICommu commu = getCommu();
        return commu != null && commu.asBinder().isBinderAlive();
    }

    @Override
    public int getVersion() {
        // VERSION_DEFAULT marks a version not yet fetched; it is returned again if the remote call
        // fails, so a later call retries.
        if (mVersion == VERSION_DEFAULT) {
            try {
                mVersion = getCommu().getVersion();
            } catch (Exception e) {
                e.printStackTrace();
                return VERSION_DEFAULT;
            }
        }
        return mVersion;
    }

    /**
     * Returns null when no live binder is found or the remote call throws; the class loader is set
     * on data first so Parcelable values in it can be resolved.
     */
    public Bundle callMethod(int method, Bundle data) {
        ICommu commu = getCommu();
        if (commu == null || !commu.asBinder().isBinderAlive()) {
            return null;
        }
        try {
            if (data != null) {
                data.setClassLoader(getClass().getClassLoader());
            }
            return commu.onCommu(method, data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs callVoidMethod on the Router handler and drops its result, so the caller never learns
     * whether the call succeeded.
     */
    public void callAsynMethod(final int method, final Bundle data) {
        Router.getHandler().post(new Runnable() {
            @Override
            public void run() {
                callVoidMethod(method, data);
            }
        });
    }

    /**
     * True whenever callMethod returns a Bundle; a CommuSvr on the other side turns a null reply
     * into an empty Bundle, so there true only means the remote call went through.
     */
    public boolean callVoidMethod(int method, Bundle data) {
        return callMethod(method, data) != null;
    }

    public String callStringMethod(int method, Bundle data) {
        Bundle bundle = callMethod(method, data);
        return getString(bundle);
    }

    public IBinder callBinderMethod(int method, Bundle data) {
        Bundle bundle = callMethod(method, data);
        return getBinder(bundle);
    }

    public <T extends Parcelable> T callObjectMethod(int method, Bundle data) {
        Bundle bundle = callMethod(method, data);
        return getObject(bundle);
    }

    public boolean callBooleanMethod(int method, Bundle data) {
        Bundle bundle = callMethod(method, data);
        return getBoolean(bundle);
    }

    // Hook for subclasses to supply the remote binder when none is cached
    protected IBinder onGetCommu(Context context) {
        return null;
    }
}
