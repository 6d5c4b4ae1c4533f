/*
 * Shared base for binder-backed endpoints: holds a remote binder, a version, the application
 * context and a death listener. It watches the binder by registering itself as the binder's death
 * recipient. linkToDeath and unlinkToDeath act on whatever binder setBinder last stored, so the
 * binder must be set before linking. On death, the onDied hook runs before the registered listener
 * is told. Static helpers pack call data into a Bundle under the single-letter keys declared here,
 * and hand out client ids and a shared main-thread handler.
 */
package com.alibaba.ailabs.ipc.remote;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;

import com.alibaba.ailabs.ipc.utils.Log;

public class AbstractCommu implements IBinder.DeathRecipient {

    public static final String KEY_TYPE = "t";
    public static final String KEY_BINDER = "b";
    public static final String KEY_DATA = "d";
    public static final String KEY_EXTRA = "e";
    public static final String KEY_RET = "r";
    public static final String KEY_ID = "id";
    public static final String KEY_CLIENT = "c";
    public static final  int VERSION_DEFAULT = 2140052906;
    private static final  String TAG = "AbstractCommu";
    /**
     * Counter behind generateClientId, shared by every instance in the process and changed only
     * under the class lock.
     */
    private static        int sClientId;
    private static Handler sHandler;
    protected IBinder mBinder;
    protected int mVersion = VERSION_DEFAULT;
    protected Context mContext;
    protected BinderDeathListener mDeathListener;

    public AbstractCommu(Context context) {
        // Only the application context is kept, so the object never references the activity or
        // service context it was given.
        mContext = context.getApplicationContext();
    }

    public IBinder getBinder() {
        return mBinder;
    }

    public void setBinder(IBinder binder) {
        mBinder = binder;
    }

    public static final String generateClientId(Context context) {
        int clientId;
        synchronized (AbstractCommu.class) {
            // Increment and overflow check run under one lock, so concurrent callers get distinct
            // numbers. Past Integer.MAX_VALUE the increment goes negative and the counter restarts
            // at 0.
            clientId = ++sClientId;
            if (clientId < 0) {
                clientId = sClientId = 0;
            }
        }
        // For example, the first call in a process with pid 1234 yields the package name followed
        // by #1234#1.
        return context.getPackageName()+"#"+android.os.Process.myPid()+"#"+clientId;
    }



    @Override
    public void binderDied() {
        onDied();
        BinderDeathListener deathListener = getBinderDeathListener();
        if (deathListener != null) {
            deathListener.onDied(this);
        }
    }

    protected void onDied() {
    }

    protected int getVersion() {
        return this.mVersion;
    }

    public void setBinderDeathListener(BinderDeathListener listener) {
        this.mDeathListener = listener;
    }

    public BinderDeathListener getBinderDeathListener() {
        return this.mDeathListener;
    }

    protected Context getContext() {
        return mContext;
    }

    public boolean isValid() {
        boolean result = false;
        try {
            IBinder binder = getBinder();
            result = binder != null && binder.isBinderAlive();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void linkToDeath() {
        IBinder binder = getBinder();
        if (binder != null) {
            try {
                // A binder that is already dead makes this throw; the exception is printed and
                // ignored, and binderDied will not run for it.
                binder.linkToDeath(this, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.e(TAG, "linkToDeath: binder = " + binder);
    }

    public void unlinkToDeath() {
        IBinder binder = getBinder();
        if (binder != null) {
            try {
                binder.unlinkToDeath(this, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.e(TAG, "unlinkToDeath: binder = " + binder);
    }

    public static Bundle getBundle(Parcelable parcelable, String extra, IBinder binder) {
        Bundle bundle = new Bundle();
        // Only non-null values are stored, so a reader sees an absent key and gets null back.
        if (parcelable != null) {
            bundle.putParcelable(KEY_DATA, parcelable);
        }
        if (extra != null) {
            bundle.putString(KEY_EXTRA, extra);
        }
        if (binder != null) {
            bundle.putBinder(KEY_BINDER, binder);
        }
        return bundle;
    }

    public static Bundle getBundle(boolean ret) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_RET, ret);
        return bundle;
    }

    public static Bundle getBundle(Parcelable parcelable) {
        return getBundle(parcelable, null, null);
    }

    public static Bundle getBundle(String extra) {
        return getBundle(null, extra, null);
    }

    public static String getString(Bundle bundle) {
        return bundle != null ? bundle.getString(KEY_EXTRA) : null;
    }

    public static IBinder getBinder(Bundle bundle) {
        return bundle != null ? bundle.getBinder(KEY_BINDER) : null;
    }

    public static <T extends Parcelable> T getObject(Bundle bundle) {
        // Unchecked cast: a value of another type fails with ClassCastException where the caller
        // assigns the result.
        return (T) (bundle != null ? bundle.getParcelable(KEY_DATA) : null);
    }

    public static boolean getBoolean(Bundle bundle) {
        // A null bundle and a missing key both read as false.
        return bundle != null ? bundle.getBoolean(KEY_RET, false) : false;
    }

    public static Handler getMainHandler() {
        // Created lazily on the first call with double-checked locking; every caller shares one
        // handler on the main looper.
        if (sHandler == null) {
            synchronized (AbstractCommu.class) {
                if (sHandler == null) {
                    sHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return sHandler;
    }


    public interface BinderDeathListener {
        void onDied(AbstractCommu svr);
    }
}
