/*
 * Acts as the client-side proxy to the remote vision service, which it finds through the Router
 * under SERVER_NAME. Each request method packs its arguments into a Bundle under short keys and
 * sends it with callAsynMethod, identified by one of the method numbers below. Every request
 * method returns true without waiting for the service. One shared instance is created lazily with
 * double-checked locking.
 */
package com.alibaba.ailabs.genie.assistant.sdk.vision;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Surface;

import com.alibaba.ailabs.ipc.Router;
import com.alibaba.ailabs.ipc.remote.CommuClient;

public class VisionManager extends CommuClient {

    private static final String SERVER_NAME = "com.alibaba.ailabs.genie.assistant.vision";

    private static final int VISION_START = 1;
    private static final int VISION_STOP = 2;
    private static final int VISION_CENTER = 3;
    private static final int VISION_MODE = 4;

    public static VisionManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (VisionManager.class) {
                if (sInstance == null) {
                    sInstance = new VisionManager(context);
                }
            }
        }
        return sInstance;
    }

    private static VisionManager sInstance;

    private VisionManager(Context context) {
        super(context);
    }

    /**
     * The binder is looked up under the same Router package name that VisionClient uses to
     * register its server connection.
     */
    @Override protected IBinder onGetCommu(Context context) {
        Router router = Router.getInstance(context, "com.alibaba.ailabs.genie.assistant.server");

        return (IBinder) router.getServer(getServerName());
    }

    public boolean start(String clientId, IBinder binder, int width, int height, boolean isCenter,
                         Surface surface, int mode, String clientKey) {
        // The bundle carries the caller's surface and binder along with the client id that
        // identifies it in later stop, center and mode calls.
        Bundle bundle = getBundle(surface, clientId, binder);

        bundle.putInt("w", width);
        bundle.putInt("h", height);
        bundle.putBoolean("c", isCenter);
        bundle.putInt("m", mode);
        // A null key is left out of the bundle entirely rather than sent as null.
        if(clientKey != null) {
            bundle.putString("ck", clientKey);
        }
        callAsynMethod(VISION_START, bundle);
        return true;
    }

    public boolean stop(String clientId) {
        Bundle bundle = getBundle(clientId);

        callAsynMethod(VISION_STOP, bundle);
        return true;
    }

    public boolean setCenter(String clientId, boolean isCenter) {
        Bundle bundle = getBundle(clientId);

        // Centering is sent under "d" here, while start sends it under "c".
        bundle.putBoolean("d", isCenter);
        callAsynMethod(VISION_CENTER, bundle);
        return true;
    }

    public boolean setMode(String clientId, int mode) {
        Bundle bundle = getBundle(clientId);

        bundle.putInt("m", mode);
        callAsynMethod(VISION_MODE, bundle);
        return true;
    }

    public static String getServerName() {
        return SERVER_NAME;
    }
}
