/*
 * Keeps a remote MMI server in step with the state a caller wants, pushing only the changes over
 * IPC. Callers write the wanted state into mFutureInfo under mSyn through start, stop, setMmiInfo
 * and setMmiItemInfo, and each of these posts a delayed check on the Router handler. check copies
 * that state into mTmpInfo and compares it with mCurInfo to decide on register, unregister,
 * per-type event JSON and removed types, then makes the MmiManager calls outside the lock. On full
 * success the copy becomes mCurInfo; after any failure the next check resends everything. Events
 * coming back from the server reach the weakly held callback through onCommu.
 */
package com.alibaba.ailabs.agui.mmi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.alibaba.ailabs.agui.bean.AbstractItemInfo;
import com.alibaba.ailabs.agui.event.MmiEvent;
import com.alibaba.ailabs.agui.event.MmiEventResponse;
import com.alibaba.ailabs.agui.event.OnMmiEventCallback;
import com.alibaba.ailabs.ipc.Router;
import com.alibaba.ailabs.ipc.conn.ISvrConn;
import com.alibaba.ailabs.ipc.remote.AbstractCommu;
import com.alibaba.ailabs.ipc.remote.CommuSvr;
import com.alibaba.ailabs.ipc.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MmiClient extends CommuSvr implements ISvrConn, IMmiClient{
    public static final String TAG = "MmiClient";

    /**
     * Last state the server accepted. It is swapped with mTmpInfo after a successful check, so the
     * old object becomes the next scratch copy.
     */
    private MmiInfo mCurInfo = new MmiInfo();
    /**
     * Wanted state. Every write happens under mSyn, and check reads it only through a copy.
     */
    private final MmiInfo mFutureInfo = new MmiInfo();
    private MmiInfo mTmpInfo = new MmiInfo();

    /**
     * Per-type event payloads and removed types built by check, cleared when it starts and when it
     * ends.
     */
    private final Map<Integer, JSONObject> mRequestJson = new HashMap<>();
    private final List<Integer> mDiedCapabilityType = new ArrayList<>();

    private String mClientId;

    private WeakReference<OnMmiEventCallback> mCallback;

    /**
     * True while a register call has been issued and not undone; check uses it to skip a repeated
     * register or an unregister the server never needs.
     */
    private boolean mHasRegister = false;
    private boolean mHasRegisterServerChanged = false;
    private Object mSyn = new Object();

    /**
     * When true, the next check sends full JSON instead of a diff and registers again. It is set
     * at creation, on a dead binder, on a server change and after any failed call.
     */
    private boolean mIsForceUpdated = true;

    public MmiClient(Context context) {
        super(context);
        mClientId = AbstractCommu.generateClientId(context);
        registerServerChanged(true);
    }

    public MmiClient(Context context, String id) {
        super(context);
        mClientId = id;
    }

    private void check(){
        final MmiManager mgr = MmiManager.getInstance(getContext());

        boolean needUnregister;
        boolean needRegister;
        boolean success = true;

        synchronized (mSyn) {
            // With no live binder nothing is sent, and the force flag ensures a full resend once a
            // later check finds the server.
            if (!mgr.isBinderAlive()) {
                mIsForceUpdated = true;
                Log.e(TAG, "get binder fail, clientId = " + mClientId);
                return;
            }

            // reset is needed because getCopy appends to the list rather than replacing it.
            mTmpInfo.reset();
            synchronized (mSyn) {
                mTmpInfo.getCopy(mFutureInfo);
            }

            final boolean isStarted = mTmpInfo.isStarted();
            final boolean stateChanged = isStarted != mCurInfo.isStarted();
            needUnregister = stateChanged || mIsForceUpdated;

            mRequestJson.clear();
            mDiedCapabilityType.clear();

            needRegister = isStarted;

            // While started the client is never unregistered. A forced or state-changed pass
            // clears mHasRegister, so register runs again and full JSON is sent; otherwise only
            // the diff against mCurInfo is built.
            if (isStarted) {
                if (needUnregister) {
                    mHasRegister = false;
                    mTmpInfo.toEventJson(mRequestJson);
                } else {
                    mTmpInfo.toEventJson(mCurInfo, mRequestJson);
                }
                needUnregister = false;
            }
            mIsForceUpdated = false;
            // Types held in mCurInfo but missing from the wanted state. When stopped this still
            // lists dropped items, though no JSON is sent.
            mTmpInfo.getDiedType(mCurInfo, mDiedCapabilityType);

            // Example: two started passes in a row leave mHasRegister true on the second, so
            // needRegister turns false and only the JSON diff is sent.
            if (needRegister) {//remove redundant task
                if (!mHasRegister) {
                    mHasRegister = true;
                } else {
                    needRegister = false;
                }
            }

            // Example: after onServerStatusChange clears mHasRegister, a stopped client skips
            // unregister because the new server never saw it.
            if (needUnregister) {
                if (mHasRegister) {
                    mHasRegister = false;
                } else {
                    needUnregister = false;
                }
            }
        }

        // IPC runs after mSyn is released, so start or setMmiInfo never waits on the server. A
        // failed unregister also skips register.
        if (needUnregister) {
            success = mgr.unregisterClient(mClientId);
            Log.e(TAG, "unregister ret = " + success + ",clientId = " + mClientId);
        }

        if (needRegister) {
            if (success) success = mgr.registerClient(mClientId, getBinder());
            Log.e(TAG, "register ret = " + success + ",clientId = " + mClientId);
        }

        if (success && null != mRequestJson && !mRequestJson.isEmpty()) {
            final MmiEvent mmiEvent = new MmiEvent();
            mmiEvent.setCode(MmiEvent.EVENT_CODE_PRIVATE_VIRTUAL_MMI);
            // A missing or unhandled response marks the pass failed, but the loop still sends the
            // remaining types.
            for (int type : mRequestJson.keySet()) {
                JSONObject json = mRequestJson.get(type);
                if (null == json || json.length() <= 0) continue;
                mmiEvent.setData(json.toString());
                MmiEventResponse response = mgr.sendCommand(type, mClientId, mmiEvent);
                if (null == response || !response.isHandled()) success = false;
                Log.e(TAG, "execute ret= " + success + ",response = " + (response != null)
                        + ",isHandled = " + (response != null && response.isHandled())
                        + ",clientId = " + mClientId
                        + ",type = " + type + ",data = " + mmiEvent.getData());
            }
        }

        // Removal notices are skipped when any earlier step failed.
        if (success && !mDiedCapabilityType.isEmpty()) {
            for (int type : mDiedCapabilityType) {
                if (!mgr.notifyRemoveClient(type, mClientId)) success = false;
                Log.e(TAG, "remove ret= " + success + ",clientId = " + mClientId + ",type = " + type);
            }
        }

        // Swapping keeps mCurInfo equal to what was just sent. On failure mCurInfo stays old and
        // the force flag makes the next check resend everything, but no new check is posted here.
        if (success) {
            MmiInfo tmp = mTmpInfo;
            mTmpInfo = mCurInfo;
            mCurInfo = tmp;
        } else {
            synchronized (mSyn) {
                mIsForceUpdated = true;
                mHasRegister = false;
            }
        }
        mRequestJson.clear();
        mDiedCapabilityType.clear();
    }

    /**
     * check is private and runs only from this runnable posted to the Router handler, which is why
     * the snapshot swap needs no lock.
     */
    private Runnable mCheckRunnable = new Runnable() {
        @Override
        public void run() {
            check();
        }
    };

    /**
     * Drops any pending check and posts it again 100 ms later, so a burst of changes collapses
     * into one check.
     */
    public void notifyCheck(){
        final Handler handler = Router.getHandler();
        handler.removeCallbacks(mCheckRunnable);
        handler.postDelayed(mCheckRunnable, 100);
    }

    @Override
    public void onServerStatusChange(String serverName, IBinder binder) {
        synchronized (mSyn) {
            mHasRegister = false;
            // Any server change forces re-registration and a full resend: a new server holds
            // none of the items sent before.
            mIsForceUpdated = true;
        }
        notifyCheck();
    }

    /**
     * Adds or removes this object as a connection listener for the MMI server. The flag makes
     * repeated calls with the same value do nothing.
     */
    private void registerServerChanged(boolean register) {
        if (register == mHasRegisterServerChanged) return;
        final Router router = Router.getInstance(mContext, "com.alibaba.ailabs.genie.assistant.server");
        if (register) {
            router.registerServerConnection(MmiManager.getServerName(), this, true);
        } else {
            router.unregisterServerConnection(MmiManager.getServerName(), this);
        }
        mHasRegisterServerChanged = register;
    }

    @Override
    public void start() {
        // A check is posted only when the wanted started flag actually flips.
        synchronized (mSyn) {
            if (!mFutureInfo.isStarted()) {
                mFutureInfo.setStarted(true);
                notifyCheck();
            }
        }
        registerServerChanged(true);
    }

    @Override
    public void stop() {
        boolean needCheck;
        synchronized (mSyn) {
            if (mFutureInfo.isStarted()) {
                mFutureInfo.setStarted(false);
                needCheck = true;
            } else {
                needCheck = false;
            }
        }
        if (needCheck) {
            notifyCheck();
        }
        registerServerChanged(false);
    }

    @Override
    protected Bundle onCommu(int method, Bundle data) {
        final OnMmiEventCallback callback = getCallback();
        Log.e(TAG, "method = " + method + ", callback" + (callback != null)
                + ",data = " + (data != null? data.toString(): ""));
        if (null == callback) return null;
        if (method == 0) {
            final MmiEvent mmiEvent = MmiEvent.toEvent(data);
            return MmiEventResponse.toBundle(callback.onDispatchEvent(mmiEvent));
        } else {
            Log.e(TAG, "method error " + method);
            return null;
        }
    }

    public OnMmiEventCallback getCallback() {
        return null != mCallback ? mCallback.get() : null;
    }

    /**
     * The callback is held weakly, so the caller must keep its own reference; once it is
     * collected, onCommu returns null.
     */
    public void setCallback(OnMmiEventCallback callback) {
        mCallback = new WeakReference<>(callback);
    }

    /**
     * Replaces the whole wanted state, including its started flag. Null leaves it reset, so the
     * next check treats the client as stopped with no items.
     */
    public void setMmiInfo(MmiInfo info) {
        synchronized (mSyn) {
            mFutureInfo.reset();
            if (info != null) mFutureInfo.getCopy(info);
        }
        notifyCheck();
    }

    /**
     * Null removes the type; if the server held it, the next check sends a removal notice for it.
     */
    public void setMmiItemInfo(int type, AbstractItemInfo info) {
        synchronized (mSyn) {
            mFutureInfo.removeInfo(type);
            if (info != null) mFutureInfo.addInfo(info);
        }
        notifyCheck();
    }
}
