/*
 * Server side of the ICommu channel: each constructor wraps the instance in a CommuStub binder,
 * which forwards incoming calls to onCommu for subclasses to override.
 */
package com.alibaba.ailabs.ipc.remote;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.alibaba.ailabs.ipc.ICommu;
import com.alibaba.ailabs.ipc.utils.Log;

public class CommuSvr extends AbstractCommu {
    final public static String TAG= "CommuSvr";

    /**
     * Holds only a back reference to its server; getVersion answers -1 if that reference is null.
     */
    private static class CommuStub extends ICommu.Stub {
        private final CommuSvr svr;

        public CommuStub(CommuSvr svr) {
            this.svr = svr;
        }

        @Override
        public int getVersion() throws RemoteException {
            return svr != null ? svr.getVersion() : -1;
        }

        @Override
        public Bundle onCommu(int method, Bundle data) throws RemoteException {
            Bundle result = null;
            try {
                Log.d(TAG, "onCustomCommu: call method = " + method + ",data = " + data);
                if (data != null) {
                    data.setClassLoader(getClass().getClassLoader());
                }
                result = svr.onCommu(method, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Exceptions from onCommu are swallowed and a null result becomes an empty Bundle, so
            // a call that reached this stub never returns null to the caller.
            return result != null ? result : new Bundle();
        }
    }

    public CommuSvr(Context context, int version) {
        super(context);
        mVersion = version;
        mBinder = new CommuStub(this);
    }

    public CommuSvr(Context context) {
        super(context);
        mVersion = 0;
        mBinder = new CommuStub(this);
    }

    /**
     * Default handler for methods a subclass does not handle; it only logs the call.
     */
    protected Bundle onCommu(int method, Bundle data) {
        Log.e(TAG, "onCustomCommu: no process, method = " + method + "data = " + (data != null ? data.toString() : "null"));
        return getBundle((String) null);
    }
}
