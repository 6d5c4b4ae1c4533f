// Stand-in for the device camera engine (com.alibaba.ailabs.avesdk); not the real library. There is
// no camera here: start/stop and the other calls are accepted and do nothing, no frames or events
// arrive, and ioctl answers false.
package com.alibaba.ailabs.avesdk;

import android.content.Context;
import android.view.Surface;

import com.alibaba.ailabs.acamera.IACameraCallback;

public class AVEClient {
    private final String mServiceName;

    AVEClient(String serviceName, IACameraCallback callback) {
        mServiceName = serviceName;
    }

    public void start(Context context) {
    }

    public void stop(Context context) {
    }

    public void registerCameraDataCallback(int camera, int devType, IAVECameraDataCallback callback) {
    }

    public void unRegisterCameraDataCallback() {
    }

    public void setSurface(Surface surface) {
    }

    public void setSurface(Surface surface, int viewType) {
    }

    /**
     * No engine to enable or disable.
     */
    public boolean ioctl(String command, String value) {
        return false;
    }

    @Override
    public String toString() {
        return "AVEClient{serviceName='" + mServiceName + "'}";
    }
}
