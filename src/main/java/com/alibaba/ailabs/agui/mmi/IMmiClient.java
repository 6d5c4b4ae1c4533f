package com.alibaba.ailabs.agui.mmi;

/**
 * Start/stop contract of the MMI and camera clients.
 */
public interface IMmiClient {
    /**
     * Pair each start with a stop; both are used by the MMI and camera clients.
     */
    void start();

    void stop();
}
