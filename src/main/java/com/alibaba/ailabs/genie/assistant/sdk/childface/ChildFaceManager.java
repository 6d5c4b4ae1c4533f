/*
 * Sends child-face vision commands to the remote child-face server, whose binder onGetCommu
 * obtains from the router. Every command packs the client id into a bundle, adds its own extras
 * and fires it with callAsynMethod. The true each method returns does not reflect any server
 * result.
 */
package com.alibaba.ailabs.genie.assistant.sdk.childface;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Surface;

import com.alibaba.ailabs.ipc.Router;
import com.alibaba.ailabs.ipc.remote.CommuClient;

public class ChildFaceManager extends CommuClient {

    private static final String SERVER_NAME = "com.alibaba.ailabs.genie.assistant.childface";

    private static ChildFaceManager sInstance;

    private ChildFaceManager(Context context) {
        super(context);
    }

    /**
     * Created lazily on the first call; the context of that first caller is kept and later
     * contexts are ignored.
     */
    public static ChildFaceManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ChildFaceManager.class) {
                if (sInstance == null) {
                    sInstance = new ChildFaceManager(context);
                }
            }
        }
        return sInstance;
    }

    @Override
    protected IBinder onGetCommu(Context context) {
        return (IBinder) Router.getInstance(context, "com.alibaba.ailabs.genie.assistant.server").getServer(SERVER_NAME);
    }

    private static final int VISION_START = 1;
    private static final int VISION_STOP = 2;
    private static final int VISION_CENTER = 3;
    private static final int VISION_MODE = 4;

    /**
     * The bundle holds the surface, client id and callback binder, plus "c" for the child-face
     * flag, "m" for the mode, and "ck" only when clientKey is non-null.
     */
    public boolean start(String clientId, IBinder executor, boolean childFace, Surface surface, int mode, String clientKey) {
        Bundle data = getBundle(surface, clientId, executor);
        data.putBoolean("c", childFace);
        data.putInt("m", mode);
        if (clientKey != null) {
            data.putString("ck", clientKey);
        }
        callAsynMethod(VISION_START, data);
        return true;
    }

    public boolean stop(String clientId) {
        Bundle data = getBundle(clientId);
        callAsynMethod(VISION_STOP, data);
        return true;
    }

    public boolean setChildFace(String clientId, boolean childFace) {
        Bundle data = getBundle(clientId);
        // This command carries the flag under "d", whereas start carries it under "c".
        data.putBoolean("d", childFace);
        callAsynMethod(VISION_CENTER, data);
        return true;
    }

    public boolean setMode(String clientId, int mode) {
        Bundle data = getBundle(clientId);
        data.putInt("m", mode);
        callAsynMethod(VISION_MODE, data);
        return true;
    }

    public static String getServerName() {
        return SERVER_NAME;
    }
}
