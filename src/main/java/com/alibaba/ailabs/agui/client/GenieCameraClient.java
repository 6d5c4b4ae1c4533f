/*
 * Manages the "genieallinone" AVE connection for camera use and keeps it open while camera data
 * delivery or a preview surface is active. Two flags record those uses. Registering data, or
 * setting a non-null holder, starts the connection and sets the matching flag. Unregistering, or
 * passing a null holder, clears the flag and calls stop, which closes and drops the connection
 * only when both flags are false. Service events are only logged, and the tracking toggles go
 * through ioctl, which returns false while no connection is open.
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

public class GenieCameraClient implements IMmiClient {
    private static final String TAG = "GenieCameraClient";

    public static final int SURFACE_VIEW_TYPE = 1;
    public static final int TEXTURE_VIEW_TYPE = 2;
    public static final int BEAUTY_VIEW_TYPE = 3;

    private AVEClient mCommonAveClient = null;
    private Context mContext = null;
    /**
     * True from registerCameraDataCallback until unRegisterCameraDataCallback; while set, it keeps
     * stop from closing the connection.
     */
    private boolean mCameraIpcEnable = false;
    /**
     * True while a non-null preview surface is set; it is only updated when a connection exists.
     */
    private boolean mCameraPreviewEnable = false;


    private IACameraCallback mCommonCallback = new IACameraCallback.Stub() {
        @Override
        public void callback(String data) throws RemoteException {
            Log.d(TAG, "data = " + data);
        }
    };

    public GenieCameraClient(Context context) {
        Log.v(TAG, "new GenieCameraClient");
        this.mContext = context;
    }

    @Override
    public void start() {
        Log.v(TAG, "start : " + Log.getStackTraceString(new Throwable()));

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

        // Example: with data registered and the preview cleared the flags are true and false, so
        // the connection stays open. After unregistering, both are false and it closes.
        if (!mCameraIpcEnable && !mCameraPreviewEnable && mCommonAveClient != null ) {
            mCommonAveClient.stop(mContext);
            mCommonAveClient = null;
        }
    }

    public void registerCameraDataCallback(int camera, int devType, IAVECameraDataCallback callback) {
        this.start();
        // Set after start, so a preview-clearing stop cannot close the connection while data is
        // registered.
        mCameraIpcEnable = true;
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
        // Cleared before stop, so stop can close the connection when no preview remains.
        mCameraIpcEnable = false;
        this.stop();
    }

    public void setPreviewDisplay(SurfaceHolder holder) {
        this.start();
        if (mCommonAveClient != null) {
            if (holder != null) {
                mCommonAveClient.setSurface(holder.getSurface());
                // Marks preview use, so a later unregister of camera data keeps the connection
                // open.
                mCameraPreviewEnable = true;
            } else {
                mCommonAveClient.setSurface(null);
                // Cleared before stop; the connection still stays open if camera data is
                // registered.
                mCameraPreviewEnable = false;
                this.stop();
            }
        }
    }

    public void setPreviewDisplay(SurfaceHolder holder, int viewType) {
        this.start();
        if (mCommonAveClient != null) {
            if (holder != null) {
                // Same flag handling as the one-argument form; only the surface call also passes
                // the view type.
                mCommonAveClient.setSurface(holder.getSurface(), viewType);
                mCameraPreviewEnable = true;
            } else {
                mCommonAveClient.setSurface(null);
                mCameraPreviewEnable = false;
                this.stop();
            }
        }
    }

    public boolean startCTrack() {
        return this.ioctl("enable","GeniePeopleTrackVEngine");
    }

    public boolean stopCTrack() {
        return this.ioctl("disable","GeniePeopleTrackVEngine");
    }

    /**
     * Returns false when there is no connection, otherwise the service's answer.
     */
    public boolean ioctl(String command,String value) {
        if (mCommonAveClient != null) {
            return mCommonAveClient.ioctl(command,value);
        }

        return false;
    }
}
