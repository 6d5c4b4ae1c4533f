/*
 * Keeps the weakly held listeners for one server name together with that server's retry count. An
 * instance can also be run to ask the remote manager for that server. add first removes the same
 * listener, so each listener appears at most once and re-adding moves it to the end. Removal also
 * drops entries whose listeners were collected.
 */
package com.alibaba.ailabs.ipc.conn;

import com.alibaba.ailabs.ipc.remote.IRemoteMgr;

import java.util.ArrayList;
import java.util.List;

public class SvrConnInfos implements Runnable {

    private final List<SvrConnInfo> mConnInfos = new ArrayList<>();
    /**
     * Read and written by the connection manager to pick the next retry delay; it stays 0 until
     * set.
     */
    private int retryCount;
    private String serverName;
    private IRemoteMgr mRemoteMgr;

    public SvrConnInfos(IRemoteMgr remoteMgr, String serverName) {
        mRemoteMgr = remoteMgr;
        this.serverName = serverName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public List<SvrConnInfo> getConnsInfos() {
        return mConnInfos;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Scans from the end, dropping collected entries met on the way, and removes the given
     * listener's entry; returns that entry, or null when the listener is not held.
     */
    public SvrConnInfo remove(ISvrConn listener) {
        try {
            SvrConnInfo result = null;
            for (int i = mConnInfos.size() - 1; i >= 0; i--) {
                SvrConnInfo svrConnInfo = mConnInfos.get(i);
                ISvrConn tmpListener = svrConnInfo.getListener();
                if (tmpListener == null) {
                    mConnInfos.remove(i);
                } else if (tmpListener == listener) {
                    result = mConnInfos.remove(i);
                    break;
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public SvrConnInfo add(ISvrConn listener, boolean isAwaysAlive) {
        // Removing first keeps listeners unique: adding the same listener twice leaves one entry,
        // at the end, carrying the newer flag.
        remove(listener);
        try {
            SvrConnInfo svrConnInfo = new SvrConnInfo(isAwaysAlive, listener);
            mConnInfos.add(svrConnInfo);
            return svrConnInfo;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    public boolean isEmpty() {
        return mConnInfos.isEmpty();
    }

    @Override
    public void run() {
        if (mRemoteMgr != null) {
            // The returned binder is ignored; only the lookup itself happens.
            mRemoteMgr.getRemoteServer(serverName);
        }
    }

}
