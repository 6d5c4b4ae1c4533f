/*
 * Tracks, per server name, the listeners that want that server's binder state, and drives delayed
 * reconnect attempts for servers with an always-alive listener. add and remove maintain the map of
 * SvrConnInfos. onServerStatusChange passes a status change to the live listeners and queues a
 * retry message when the server is down. handleMessage runs that retry on the given handler's
 * looper and asks the remote manager for the binder. It then either queues the next retry with an
 * advanced count or resets the count to 0. Retry messages carry the server name as both object and
 * removal token.
 */
package com.alibaba.ailabs.ipc.conn;

import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.ailabs.ipc.remote.IRemoteMgr;
import com.alibaba.ailabs.ipc.utils.Consts;
import com.alibaba.ailabs.ipc.utils.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SvrConnMgr implements ISvrConn, Handler.Callback {

    private static final  String TAG              = "SvrMgr";
    private static final  int    MSG_RETRY_GET_SERVER = 0;
    private final         IRemoteMgr mRemoteMgr;
    private final Handler mHandler;
    private final Map<String, SvrConnInfos> mServerConnections = new HashMap<>();

    public SvrConnMgr(Handler handler, IRemoteMgr remoteMgr) {
        // A private handler on the caller's looper with this object as callback, so retry messages
        // reach handleMessage on that looper's thread. Removing them by name does not touch other
        // messages on the shared looper.
        mHandler = new Handler(handler.getLooper(), this);
        mRemoteMgr = remoteMgr;
    }

    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        if (what == MSG_RETRY_GET_SERVER) {
            String serverName = (String) msg.obj;
            // Clears any other retry still queued under this name before deciding whether to queue
            // the next one.
            getHandler().removeMessages(MSG_RETRY_GET_SERVER, serverName);
            SvrConnInfos svrConnInfos = mServerConnections.get(serverName);
            if (svrConnInfos == null) {
                // Every listener for this server was removed meanwhile, so the retry chain ends
                // here.
                return true;
            }
            IBinder binder = mRemoteMgr.getRemoteServer(serverName);
            if (binder == null || !binder.isBinderAlive()) {
                // A failed retry advances and stores the count, so each further failure uses the
                // delay for the next count.
                long delay = getRetryTimeout(svrConnInfos, true);
                Log.e(TAG, "check delay  = " + delay + ",serverName = " + serverName + ", retry Count = " + svrConnInfos.getRetryCount());
                sendRetryMsg(serverName, delay);
            } else {
                // Once the server answers, the count resets, so a later outage starts again from
                // the first delay.
                svrConnInfos.setRetryCount(0);
                Log.e(TAG, "server name  = " + serverName + ",binder = " + binder);
            }
        }
        return true;
    }

    private Handler getHandler() {
        return mHandler;
    }

    @Override
    public void onServerStatusChange(String serverName, IBinder binder) {
        SvrConnInfos svrConnInfos = mServerConnections.get(serverName);
        if (svrConnInfos == null) {
            return;
        }
        boolean isConnected = binder != null && binder.isBinderAlive();
        List<SvrConnInfo> connInfos = svrConnInfos.getConnsInfos();
        boolean hasAwaysAlive = false;
        // Reverse iteration lets collected entries be removed in place without skipping any;
        // later-added listeners are notified first.
        for (int i = connInfos.size() - 1; i >= 0; i--) {
            SvrConnInfo svrConnInfo = connInfos.get(i);
            ISvrConn listener = svrConnInfo.getListener();
            if (listener == null) {
                connInfos.remove(i);
                Log.e(TAG, "status Change remove serverName = " + serverName + ", svrConnInfo = " + svrConnInfo.toString());
                continue;
            }
            // Only live entries count, so a collected always-alive listener no longer keeps
            // retries going.
            if (!hasAwaysAlive) {
                hasAwaysAlive = svrConnInfo.isAwaysAlive();
            }
            Log.e(TAG, "status Change serverName = " + serverName + ", listener =" + listener + ", isConnected = " + isConnected);
            listener.onServerStatusChange(serverName, binder);
        }
        if (svrConnInfos.isEmpty()) {
            mServerConnections.remove(serverName);
        } else if (hasAwaysAlive && !isConnected) {
            long delay = getRetryTimeout(svrConnInfos, false);
            Log.e(TAG, "retry delay  = " + delay + ",serverName = " + serverName + "retryCount = " + svrConnInfos.getRetryCount());
            sendRetryMsg(serverName, delay);
        }
    }

    private void sendRetryMsg(String serverName, long delay) {
        Handler handler = getHandler();
        handler.removeMessages(MSG_RETRY_GET_SERVER, serverName);
        handler.sendMessageDelayed(Message.obtain(handler, MSG_RETRY_GET_SERVER, 0, 0, serverName), delay);
    }

    private long getRetryTimeout(SvrConnInfos svrConnInfos, boolean isUpdate) {
        // The next count is computed from the stored one. With isUpdate false the stored count is
        // left alone, so repeated calls return the same delay; only failed retries in
        // handleMessage advance it.
        int retryCount = Consts.getNextRetryCount(svrConnInfos.getRetryCount());
        if (isUpdate) {
            svrConnInfos.setRetryCount(retryCount);
        }
        return Consts.getRetryTimeout(retryCount);
    }

    public void add(String serverName, ISvrConn listener, boolean isAwaysAlive) {
        if (TextUtils.isEmpty(serverName) || listener == null) {
            Log.e(TAG, "name = " + serverName + ", listener =" + listener + ", isAwaysAlive = " + isAwaysAlive, new Throwable());
            return;
        }
        SvrConnInfos svrConnInfos = mServerConnections.get(serverName);
        if (svrConnInfos == null) {
            svrConnInfos = new SvrConnInfos(mRemoteMgr, serverName);
            mServerConnections.put(serverName, svrConnInfos);
        }
        SvrConnInfo svrConnInfo = svrConnInfos.add(listener, isAwaysAlive);
        Handler handler = getHandler();
        // Skips scheduling when a retry for this server is already queued, so adding a second
        // always-alive listener does not push that retry later. sendRetryMsg, by contrast,
        // replaces a queued retry.
        if (isAwaysAlive && !handler.hasMessages(MSG_RETRY_GET_SERVER, serverName)) {
            long delay = getRetryTimeout(svrConnInfos, false);
            Log.e(TAG, "retry delay  = " + delay + ",serverName = " + serverName + "retryCount = " + svrConnInfos.getRetryCount());
            handler.sendMessageDelayed(Message.obtain(handler, MSG_RETRY_GET_SERVER, 0, 0, serverName), delay);
        }
        Log.e(TAG, "add listener serverName = " + serverName + ",connInfo = " + (svrConnInfo != null ? svrConnInfo.toString() : ""));
    }

    public boolean remove(String serverName, ISvrConn listener) {
        SvrConnInfos svrConnInfos = mServerConnections.get(serverName);
        SvrConnInfo svrConnInfo = null;
        if (svrConnInfos != null) {
            svrConnInfo = svrConnInfos.remove(listener);
            if (svrConnInfo != null) {
                Log.e(TAG, "remove listener serverName = " + serverName + ", connInfo =" + svrConnInfo.toString());
            }
            if (svrConnInfos.isEmpty()) {
                mServerConnections.remove(serverName);
                getHandler().removeCallbacksAndMessages(svrConnInfos);
                Log.e(TAG, "remove serverName listeners = " + serverName);
            }
        }
        // True only when this listener was found; the server entry is dropped once its list is
        // empty.
        return svrConnInfo != null;
    }

}
