/*
 * Pairs a server-connection listener with a keep-alive flag. The listener is held only weakly, so
 * once it is garbage-collected the entry reads as having a null listener and its owner can prune
 * it.
 */
package com.alibaba.ailabs.ipc.conn;

import java.lang.ref.WeakReference;

public class SvrConnInfo {

    private boolean isAwaysAlive;
    private WeakReference<ISvrConn> listener;

    public SvrConnInfo(boolean isAwaysAlive, ISvrConn listener) {
        setAwaysAlive(isAwaysAlive);
        setListener(listener);
    }

    public boolean isAwaysAlive() {
        return isAwaysAlive;
    }

    public void setAwaysAlive(boolean awaysAlive) {
        isAwaysAlive = awaysAlive;
    }

    public ISvrConn getListener() {
        // Returns null once the referent has been collected, and also when null was passed in.
        return listener != null ? listener.get() : null;
    }

    public void setListener(ISvrConn listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public String toString() {
        return "SvrConnInfo{" +
                "isAwaysAlive=" + isAwaysAlive +
                ", listener=" + listener.get() +
                '}';
    }
}
