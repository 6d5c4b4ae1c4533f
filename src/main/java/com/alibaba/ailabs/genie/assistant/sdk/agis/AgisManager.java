/*
 * Client for the remote agis service, covering face registration and recognition, the previous
 * end-of-TTS session and an open API access token request. Every public method fills a Bundle,
 * sends it with callMethod under one fixed method id, and reads the reply. Face operations return
 * getBoolean of the reply, while the two session queries return the "s" int or -1. Calls that take
 * a caller callback wrap it in a FaceRecognizeCallback or ResponseCallback and put that wrapper's
 * binder into the arguments.
 */
package com.alibaba.ailabs.genie.assistant.sdk.agis;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.ailabs.ipc.Router;
import com.alibaba.ailabs.ipc.remote.CommuClient;

public class AgisManager extends CommuClient {

    private static final String TAG = "AgisManager";
    private static final String SERVER_NAME = "com.alibaba.ailabs.genie.assistant.agis";

    /**
     * Ids sent as-is with callMethod; the face group 60 to 66 and 80 must stay aligned with the
     * ids the receiving side dispatches on.
     */
    private static final int METHOD_GET_PREVIOUS_END_TTS = 2;
    private static final int METHOD_REGISTER_FACE_INFO = 60;
    private static final int METHOD_DELETE_FACE_INFO = 61;
    private static final int METHOD_START_FACE_RECOGNIZE = 62;
    private static final int METHOD_STOP_FACE_RECOGNIZE = 63;
    private static final int METHOD_INIT_FACE_RECOGNIZE = 64;
    private static final int METHOD_UNINIT_FACE_RECOGNIZE = 65;
    private static final int METHOD_DELETE_ALL_FACE_INFO = 66;

    private static final int METHOD_GET_OPEN_API_ACCESS_TOKEN = 80;

    /**
     * Created lazily under the class lock; the context of the first getInstance call is the one
     * passed to the superclass.
     */
    private static AgisManager sInstance;

    public static AgisManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AgisManager.class) {
                if (sInstance == null) {
                    sInstance = new AgisManager(context);
                }
            }
        }

        return sInstance;
    }

    private AgisManager(Context context) {
        super(context);
    }

    @Override
    protected IBinder onGetCommu(Context context) {
        return (IBinder) Router.getInstance(context, "com.alibaba.ailabs.genie.assistant.server").getServer(SERVER_NAME);
    }

    public int getPreviousEndTts() {
        // Passes null instead of an argument Bundle; -1 is returned both when the reply is null
        // and when it has no "s" entry.
        Bundle ret = callMethod(METHOD_GET_PREVIOUS_END_TTS, null);
        int sessionId = -1;
        if(ret != null) {
            sessionId = ret.getInt("s", -1);
        }

        Log.d(TAG, "getPreviousEndTts sessionId = " + sessionId);
        return sessionId;
    }

    public boolean initFaceRecognize(String arg) {
        // The wrapper holds no caller callback, so face results sent to this binder are only
        // logged by FaceRecognizeCallback.
        FaceRecognizeCallback cb = new FaceRecognizeCallback(getContext(), null);
        Bundle args = getBundle(null, null, cb.getBinder());
        args.putString("arg", arg);

        Bundle ret = callMethod(METHOD_INIT_FACE_RECOGNIZE, args);
        return getBoolean(ret);
    }

    public boolean unInitFaceRecognize(String arg) {
        // No binder is needed here, so getBundle gets null for all three slots; stopFaceRecognize
        // does the same.
        Bundle args = getBundle(null, null, null);
        args.putString("arg", arg);
        Bundle ret = callMethod(METHOD_UNINIT_FACE_RECOGNIZE, args);
        return getBoolean(ret);
    }

    public boolean registerFaceInfo(String groupId, String memberId,
                                    String imgPath, IFaceRecognizeCallback resCallback) {
        // resCallback may be null, in which case FaceRecognizeCallback drops the "fr" result after
        // logging it; the returned boolean reflects only the immediate reply.
        FaceRecognizeCallback cb = new FaceRecognizeCallback(getContext(), resCallback);
        Bundle args = getBundle(null, null, cb.getBinder());
        args.putString("groupId", groupId);
        args.putString("memberId", memberId);
        args.putString("imgPath", imgPath);

        Bundle ret = callMethod(METHOD_REGISTER_FACE_INFO, args);
        return getBoolean(ret);
    }

    public boolean deleteFaceInfo(String groupId, String memberId, IFaceRecognizeCallback resCallback) {
        FaceRecognizeCallback cb = new FaceRecognizeCallback(getContext(), resCallback);
        Bundle args = getBundle(null, null, cb.getBinder());
        args.putString("groupId", groupId);
        args.putString("memberId", memberId);

        Bundle ret = callMethod(METHOD_DELETE_FACE_INFO, args);
        return getBoolean(ret);
    }

    public boolean deleteAllFaceInfo(IFaceRecognizeCallback resCallback) {
        FaceRecognizeCallback cb = new FaceRecognizeCallback(getContext(), resCallback);
        Bundle args = getBundle(null, null, cb.getBinder());

        Bundle ret = callMethod(METHOD_DELETE_ALL_FACE_INFO, args);
        return getBoolean(ret);
    }

    public boolean startFaceRecognize(IFaceRecognizeCallback resCallback) {
        FaceRecognizeCallback cb = new FaceRecognizeCallback(getContext(), resCallback);
        Bundle args = getBundle(null, null, cb.getBinder());

        Bundle ret = callMethod(METHOD_START_FACE_RECOGNIZE, args);
        return getBoolean(ret);
    }

    public boolean stopFaceRecognize() {
        Bundle args = getBundle(null, null, null);
        Bundle ret = callMethod(METHOD_STOP_FACE_RECOGNIZE, args);
        return getBoolean(ret);
    }

    public int getOpenApiAccessToken(String args, final IResponseCallback resCallback) {
        ResponseCallback cb = new ResponseCallback(getContext(), resCallback);
        // The caller's callback travels as the wrapper's binder, and the method itself returns the
        // "s" session id from the reply. When there is no reply or no id, it returns -1; for
        // example, a null reply logs sessionId = -1.
        Bundle bundle = getBundle(null, null, cb.getBinder());
        bundle.putString("args", args);

        Bundle ret = callMethod(METHOD_GET_OPEN_API_ACCESS_TOKEN, bundle);

        int sessionId = -1;
        if(ret != null) {
            sessionId = ret.getInt("s", -1);
        }

        Log.w(TAG, "getOpenApiAccessToken sessionId = " + sessionId
                + ", args = " + args);
        return sessionId;
    }
}
