// Stand-in for the device camera engine (com.alibaba.ailabs.avesdk); not the real library. There is
// no camera or AVE service here.
package com.alibaba.ailabs.avesdk;

import com.alibaba.ailabs.acamera.IACameraCallback;

public class AVEClientSdk {

    /**
     * A client for the named service that accepts every call; the callback is never called.
     */
    public static AVEClient getAVEService(String serviceName, IACameraCallback callback) {
        return new AVEClient(serviceName, callback);
    }
}
