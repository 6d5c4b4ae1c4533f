/*
 * Client for the remote user-info service: one shared instance sends numbered method calls with
 * Bundle arguments through callMethod and turns the reply's "v" flag into a boolean. It also lets
 * callers watch the userinfo content URI. Each registered listener is wrapped in a ContentObserver
 * bound to the main looper, kept in a map so the matching unregister call can find it, and invoked
 * on every change notification.
 */
package com.alibaba.ailabs.genie.assistant.sdk.account;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.alibaba.ailabs.genie.assistant.sdk.agis.IResponseCallback;
import com.alibaba.ailabs.genie.assistant.sdk.agis.ResponseCallback;
import com.alibaba.ailabs.ipc.Router;
import com.alibaba.ailabs.ipc.remote.CommuClient;

import java.util.HashMap;

public class UserInfoManager extends CommuClient {

    private final static String TAG = "UserInfoManager";

    /**
     * Method ids passed to callMethod; each public call uses exactly one of them.
     */
    private static final int METHOD_GETINFO = 0;
    private static final int METHOD_UPDATEUSERINFO = 1;
    private static final int METHOD_GETIDENTIFICIATIONID = 2;

    public static final String SERVER_NAME = "com.alibaba.ailabs.genie.assistant.userinfo";
    private final static String NOTIFY = "com.alibaba.ailabs.genie.assistant.provider/userinfo";

    /**
     * Keyed by listener so unregister can find the observer that was registered for it;
     * registering the same listener again replaces the stored observer, and the old one is
     * unregistered.
     */
    private HashMap<IUserInfoUpdate, UserInfoObserver> mUseinfoListeners
            = new HashMap<>();

    private static volatile UserInfoManager sAccountManager;
    private final Handler mMainHandler;

    /**
     * Double-checked locking on the volatile field creates the instance once; only the first
     * call's context is used, and later calls ignore their argument.
     */
    public static UserInfoManager getInstance(Context context) {
        if (sAccountManager == null) {
            synchronized (UserInfoManager.class) {
                if (sAccountManager == null) {
                    sAccountManager = new UserInfoManager(context);
                }
            }
        }

        return sAccountManager;
    }

    private UserInfoManager(Context context) {
        super(context);
        // Observers get this handler, so their onChange and the listener callback run on the main
        // thread.
        this.mMainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected IBinder onGetCommu(Context context) {
        // Supplies the binder that callMethod talks to: the one the Router lists under SERVER_NAME
        // for the assistant server.
        return (IBinder) Router.getInstance(context, "com.alibaba.ailabs.genie.assistant.server").getServer(SERVER_NAME);
    }

    public boolean updateAccountInfo() {
        // callMethod gives null while the service is not reachable, which reads as a failure.
        Bundle result = callMethod(METHOD_UPDATEUSERINFO, new Bundle());
        // A missing "v" key also gives false, so only an explicit true counts as success.
        boolean isSuccess = result != null && result.getBoolean("v", false);
        Log.e(TAG, "updateAccountInfo isSuccess = " + isSuccess);
        return isSuccess;
    }

    public boolean getIdentifciationID(String sessionToken, String appId,
                                       String accessToken, final IResponseCallback callback) {
        // The callback is not called here; it is wrapped so that its binder travels in args, and
        // the return value reports only the immediate "v" flag, not the identification result.
        ResponseCallback cb = new ResponseCallback(getContext(), callback);
        Bundle args = getBundle(null, null, cb.getBinder());
        args.putString("st", sessionToken);
        args.putString("a", appId);
        args.putString("at", accessToken);

        Bundle result = callMethod(METHOD_GETIDENTIFICIATIONID, args);
        boolean isSuccess = result != null && result.getBoolean("v", false);
        Log.e(TAG, "getIdentifciationID isSuccess = " + isSuccess);
        return isSuccess;
    }

    public boolean registerUserInfoListener(Context context, IUserInfoUpdate listener) {
        // A fresh observer is made on each call, even for a listener already present; put returns
        // the previous observer so it can be detached from the resolver before the new one is
        // attached.
        UserInfoObserver observer = new UserInfoObserver(mMainHandler, listener);
        UserInfoObserver old = mUseinfoListeners.put(listener, observer);
        Log.d(TAG, "register observer id = " + observer.hashCode());
        try {
            ContentResolver resolver = context.getContentResolver();
            if (old != null) resolver.unregisterContentObserver(old);
            Uri uri = Uri.parse("content://" + NOTIFY);
            Log.d(TAG, "register observer url = " + ("content://" + NOTIFY));
            // notifyForDescendants is false, so only changes notified for this exact URI reach the
            // observer, not those under sub-paths.
            resolver.registerContentObserver(uri, false, observer);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean unregisterUserInfoListener(Context context, IUserInfoUpdate listener) {
        try {
            // An unknown listener yields null, and hashCode then throws; the catch turns that into
            // a false return.
            UserInfoObserver observer = mUseinfoListeners.remove(listener);
            Log.d(TAG, "unregisterListener observer id = " + observer.hashCode());
            ContentResolver resolver = context.getContentResolver();
            resolver.unregisterContentObserver(observer);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getServerName() {
        return SERVER_NAME;
    }

    private class UserInfoObserver extends ContentObserver {
        IUserInfoUpdate listener;

        public UserInfoObserver(Handler handler, IUserInfoUpdate listener) {
            super(handler);
            this.listener = listener;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.d(TAG, "onChange selfChange = " + selfChange + ", uri = " + uri.toString());
            // A null listener makes notifications a no-op; exceptions thrown by the listener are
            // caught so they do not escape into the main-thread handler.
            if (this.listener == null) {
                return;
            }
            try {
                listener.onUserinfUpdate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
