/*
 * Wraps one AVE service connection named "genieallinone" for algorithm features. start opens it
 * lazily and stop closes and drops it; algorithm events from the service are relayed to a single
 * registered bridge callback. The camera-data and two-argument preview calls start the connection
 * themselves. Unregistering camera data or clearing that preview stops it unconditionally.
 * Algorithm services are toggled through ioctl with "enable" or "disable" commands, which return
 * false while no connection exists.
 */
package com.alibaba.ailabs.agui.client;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;
import android.view.SurfaceHolder;

import com.alibaba.ailabs.acamera.IACameraCallback;
import com.alibaba.ailabs.agui.mmi.IMmiClient;
import com.alibaba.ailabs.avesdk.AVEClient;
import com.alibaba.ailabs.avesdk.AVEClientSdk;
import com.alibaba.ailabs.avesdk.IAVECameraDataCallback;

public class GenieAlgClient implements IMmiClient {
    private static final String TAG = "GenieAlgClient";

    public static final int SURFACE_VIEW_TYPE = 1;
    public static final int TEXTURE_VIEW_TYPE = 2;
    public static final int BEAUTY_VIEW_TYPE = 3;

    private AVEClient mCommonAveClient = null;
    private Context mContext = null;

    /**
     * Receiver for relayed events; while it is null, events are only logged.
     */
    private IACameraCallback mBridgeCallback = null;

    /**
     * Handed to the service when connecting; each data string is logged, then passed to
     * mBridgeCallback if one is set.
     */
    private IACameraCallback mCommonCallback = new IACameraCallback.Stub() {
        @Override
        public void callback(String data) throws RemoteException {
            Log.d(TAG, "data = " + data);
            if (mBridgeCallback != null) {
                mBridgeCallback.callback(data);
            }
        }
    };

    public GenieAlgClient(Context context) {
        Log.v(TAG, "new GenieCameraClient");
        this.mContext = context;
    }

    @Override
    public void start() {
        // Logging a fresh Throwable's stack trace records which caller triggered the start.
        Log.v(TAG, "start : " + Log.getStackTraceString(new Throwable()));

        // Repeated starts only log, so the existing connection is reused.
        if (mCommonAveClient == null) {
            mCommonAveClient = AVEClientSdk.getAVEService("genieallinone",mCommonCallback);
            mCommonAveClient.start(mContext);
        } else {
            Log.w(TAG,"mCommonAveClient = " + mCommonAveClient);
        }

    }

    @Override
    public void stop() {
        Log.v(TAG, "stop : " + Log.getStackTraceString(new Throwable()));

        if (mCommonAveClient != null ) {
            mCommonAveClient.stop(mContext);
            // Clearing the field lets a later start open a new connection.
            mCommonAveClient = null;
        }
    }

    public void registerAlgEventCallback(IACameraCallback algEventCallback) {
        // Replaces any earlier bridge; passing null stops forwarding.
        this.mBridgeCallback = algEventCallback;
    }

    public void registerCameraDataCallback(int camera, int devType, IAVECameraDataCallback callback) {
        // Makes sure a connection exists before registering on it.
        this.start();
        Log.v(TAG, "registerCameraDataCallback");
        if (mCommonAveClient != null) {
            mCommonAveClient.registerCameraDataCallback(camera,devType,callback);
        }
    }

    public void unRegisterCameraDataCallback() {
        Log.v(TAG, "unRegisterCameraDataCallback");
        if (mCommonAveClient != null) {
            mCommonAveClient.unRegisterCameraDataCallback();
        }
        this.stop();
    }


    /**
     * Unlike the two-argument form, this neither starts nor stops the connection, and it does
     * nothing when no connection is open.
     */
    public void setPreviewDisplay(SurfaceHolder holder) {
        if (mCommonAveClient != null) {
            if (holder != null) {
                mCommonAveClient.setSurface(holder.getSurface());
            } else {
                mCommonAveClient.setSurface(null);
            }
        }
    }

    /**
     * Starts the connection if needed; a null holder clears the surface and then closes the
     * connection.
     */
    public void setPreviewDisplay(SurfaceHolder holder, int viewType) {
        this.start();
        if (mCommonAveClient != null) {
            if (holder != null) {
                mCommonAveClient.setSurface(holder.getSurface(), viewType);
            } else {
                mCommonAveClient.setSurface(null);
                this.stop();
            }
        }
    }

    public boolean startCTrack() {
        // Same as startAlgService with the people-track engine name.
        return this.ioctl("enable","GeniePeopleTrackVEngine");
    }

    public boolean stopCTrack() {
        return this.ioctl("disable","GeniePeopleTrackVEngine");
    }

    /**
     * Returns false when there is no connection, otherwise the service's own result.
     */
    public boolean ioctl(String command,String value) {
        if (mCommonAveClient != null) {
            return mCommonAveClient.ioctl(command,value);
        }

        return false;
    }

    public boolean startAlgService(String serviceName) {
        return this.ioctl("enable",serviceName);
    }

    public boolean stopAlgService(String serviceName) {
        return this.ioctl("disable",serviceName);
    }
}
