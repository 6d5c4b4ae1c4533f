/*
 * Receives camera frames from a remote vision service through an ImageReader surface and passes
 * each frame to a data listener. start registers a server connection with the Router, then sends
 * VisionManager a start request carrying the reader's surface, size, centering, mode and client
 * key. stop unregisters and closes the reader. onServerStatusChange replays start or stop
 * according to mStarted, so a reconnect resends the request. Status codes from the service arrive
 * through onCommu and reach the status listener on the main handler. Both listeners are held
 * weakly, so callers must keep their own strong references.
 */
package com.alibaba.ailabs.genie.assistant.sdk.vision;

import android.content.Context;
import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.alibaba.ailabs.ipc.Router;
import com.alibaba.ailabs.ipc.conn.ISvrConn;
import com.alibaba.ailabs.ipc.remote.AbstractCommu;
import com.alibaba.ailabs.ipc.remote.CommuSvr;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class VisionClient extends CommuSvr implements ISvrConn, ImageReader.OnImageAvailableListener {
    private static final String TAG = "VisionClient";

    /**
     * Optional key set by the caller; when empty, getClientKeyInner falls back to a listener's
     * toString.
     */
    private String mClientKey;
    public interface onStatusListerner{
        int OPEN_CAMERA_FAILED = -1;
        int OPEN_CAMERA_SUCCESS = 0;
        int RACE_CAMERA_FAILED = -2;
        void onStatus(int status);
    }

    public interface OnDataListerner{
        void onData(byte[] result);
    }

    /**
     * Method number that onCommu treats as a status message carrying the code under "d".
     */
    private static final int METHOD_STATUS = 0;

    /**
     * Sent with every start request; after start, setMode also sends each change to the service.
     */
    private int mMode = 0;
    public static final int SCENE_MODE_DEFAULT = 0;
    public static final int SCENE_MODE_MONITOR = 1;
    public static final int SCENE_MODE_VOIP = 2;

    private int mWidth;
    private int mHeight;
    private boolean mIsCenter;
    private boolean mStarted;
    /**
     * Generated from the context at construction and passed as the client id in every
     * VisionManager call.
     */
    private final String mKey;
    private ImageReader mImageReader;
    /**
     * Receives the first 1024 bytes of each image buffer; these bytes are read but never given to
     * the listener.
     */
    private final byte[] mFrameHeader = new byte[1024];// 1KB
    /**
     * Reused across frames and reallocated only when the frame size changes. The same array goes
     * to every onData call, so its contents are overwritten by the next frame.
     */
    private byte[] mFrameData = null;
    private WeakReference<OnDataListerner> mListerner;
    private WeakReference<onStatusListerner> mStatusListerner;

    public VisionClient(Context context) {
        super(context);
        mKey = AbstractCommu.generateClientId(context);
    }

    private VisionClient() {
        this(null);
    }

    @Override public synchronized void onServerStatusChange(String name, IBinder binder) {
        if (mStarted) {
            start();
        } else {
            stop();
        }
    }

    /**
     * A repeated mode does nothing. Before start, the new mode is only stored and goes out with
     * the next start request.
     */
    public synchronized void setMode(int mode) {
        if (mode != mMode) {
            mMode = mode;
            if (mStarted) {
                VisionManager manager = VisionManager.getInstance(getContext());
                manager.setMode(mKey, mMode);
            }
        }
    }

    /**
     * The new size takes effect only when the next start rebuilds the reader. A width or height of
     * zero or less makes start send no request.
     */
    public synchronized void setSize(int width, int height, OnDataListerner listerner) {
        mWidth = width;
        mHeight = height;
        mListerner = new WeakReference<>(listerner);
    }

    private OnDataListerner getListener() {
        WeakReference<OnDataListerner> listerner = mListerner;

        if (listerner != null) {
            return listerner.get();
        }
        return null;
    }

    /**
     * Set whether camera focus on the center of view
     *
     * @param isCenter
     */
    public synchronized void setCenter(boolean isCenter) {
        mIsCenter = isCenter;
        // The centering change is sent to the service at once, whether or not the client is
        // started.
        notifySetCenter();
    }

    public synchronized void start() {
        mStarted = true;
        Router.getInstance(mContext, "com.alibaba.ailabs.genie.assistant.server").registerServerConnection(VisionManager.getServerName(), this,
            true);
        notifyStart();
    }

    public synchronized void stop() {
        mStarted = false;
        Router.getInstance(mContext, "com.alibaba.ailabs.genie.assistant.server").unregisterServerConnection(VisionManager.getServerName(),
            this);
        notifyStop();

    }

    /**
     * Closes any previous reader before creating a new one, so each start uses exactly one reader
     * sized to the current width and height.
     */
    private void notifyStart() {
        VisionManager manager = VisionManager.getInstance(getContext());
        destroyImageReader();
        Surface surface = createImageReader();
        final String clientKey = getClientKeyInner();
        // With no surface (size unset or reader creation failed), no start request is sent, though
        // the log line below still records surface=false.
        if (surface != null) {
            manager.start(mKey, getBinder(), mWidth, mHeight, mIsCenter, surface, mMode, clientKey);
        }
        Log.e(TAG, "notifyStart clientId = " + mKey + ",width = " + mWidth + ",height = " + mHeight + ",center =" +
            mIsCenter + ", surface=" + (surface != null) + ",mode = " + mMode + ",clientKey = " + clientKey);
    }

    private void notifyStop() {
        VisionManager manager = VisionManager.getInstance(getContext());

        // The stop request goes out before the reader is closed.
        manager.stop(mKey);
        destroyImageReader();
        final String clientKey = getClientKeyInner();
        Log.e(TAG, "notifyStop clientId = " + mKey + ",width = " + mWidth + ",height = " + mHeight + ",center =" +
            mIsCenter+ ",clientKey = " + clientKey);
    }

    private void notifySetCenter() {
        VisionManager manager = VisionManager.getInstance(getContext());

        manager.setCenter(mKey, mIsCenter);
    }

    private void destroyImageReader() {
        ImageReader reader = mImageReader;

        mImageReader = null;
        if (reader != null) {
            try {
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Surface createImageReader() {
        if (mWidth <= 0 || mHeight <= 0) {
            return null;
        }
        ImageReader reader = null;

        try {
            // YUV420 frame size, followed by a 1KB header in the transport buffer
            int length = mWidth * mHeight * 3 / 2;

            if (mFrameData == null || mFrameData.length != length) {
                mFrameData = new byte[length];
            }
            length += mFrameHeader.length;
            // Each transport buffer is carried as a single-row image whose width equals header
            // plus frame length, with at most two images queued.
            reader = ImageReader.newInstance(length, 1, ImageFormat.RAW_SENSOR, 2);
            mImageReader = reader;
            // Frame callbacks run on the Router's handler thread.
            reader.setOnImageAvailableListener(this, Router.getHandler());
            return reader.getSurface();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Called when a new image is available to be processed.
     * <p>
     * <p>
     * This method is called immediately when the image data first becomes available.
     */
    @Override public synchronized void onImageAvailable(ImageReader reader) {
        OnDataListerner callback = getListener();

        // Frames that arrive with no listener, after stop, or before a buffer exists are dropped,
        // with a log line; the image is still taken and closed so its slot in the queue frees.
        if (callback == null || !mStarted || mFrameData == null){
            Log.e(TAG, "fail onImageAvailable clientId = " + mKey + ",width = " + mWidth + ",height = " + mHeight + ",center =" +
                mIsCenter+ ",started =" + mStarted + ",listener= " + callback + ",frameData= " + mFrameData);
            try {
                reader.acquireNextImage().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        Image image = null;

        try {
            image = reader.acquireNextImage();
            Image.Plane[] planes = image.getPlanes();
            ByteBuffer buffer = planes[0].getBuffer();

            // Reading the header first advances the buffer position, so the frame bytes copied
            // next start at offset zero of mFrameData.
            buffer.get(mFrameHeader, 0, mFrameHeader.length);
            buffer.get(mFrameData, 0, mFrameData.length);
            callback.onData(mFrameData);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (image != null) {
                try {
                    image.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void onStatus(int status) {
        // Drops a status that was posted before a stop but ran after it.
        if (!mStarted) {
            return;
        }
        VisionClient.onStatusListerner listener = getStatusListerner();

        if (listener != null){
            try {
                listener.onStatus(status);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public VisionClient.onStatusListerner getStatusListerner() {
        WeakReference<onStatusListerner> statusListerner = mStatusListerner;

        if (statusListerner != null) {
            return statusListerner.get();
        }
        return null;
    }

    public void setStatusListerner(VisionClient.onStatusListerner statusListerner) {
        mStatusListerner = new WeakReference<>(statusListerner);
    }

    @Override protected Bundle onCommu(int method, Bundle data) {
        switch (method) {
            case METHOD_STATUS: {
                // With no status listener, the code is not read, but the call still replies true.
                if (getStatusListerner() != null) {
                    final int status = data.getInt("d");
                    Handler handler = getMainHandler();

                    // Posted to the main handler, so the status listener always runs on that
                    // thread.
                    handler.post(new Runnable() {
                        @Override public void run() {
                            onStatus(status);
                        }
                    });
                }
                return getBundle(true);
            }
        }
        return super.onCommu(method, data);
    }

    public String getClientKey() {
        return mClientKey;
    }

    public void setClientKey(String clientKey) {
        mClientKey = clientKey;
    }

    /**
     * Fallback order is the explicit key, then the data listener's toString, then the status
     * listener's toString, and otherwise null, in which case VisionManager sends no "ck".
     */
    private String getClientKeyInner(){
        String clientKey = getClientKey();
        if(!TextUtils.isEmpty(clientKey)){
            return clientKey;
        }

        OnDataListerner onDataListerner = getListener();
        if(onDataListerner != null){
            return onDataListerner.toString();
        }

        VisionClient.onStatusListerner statusListerner = getStatusListerner();
        if(statusListerner != null){
            return statusListerner.toString();
        }
        return null;
    }
}
