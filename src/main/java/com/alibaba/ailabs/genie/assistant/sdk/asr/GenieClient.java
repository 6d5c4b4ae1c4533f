/*
 * Extends the ASR client with gesture recognition. Incoming gesture results are parsed, moved to
 * the main thread and handed to the command listener as NLU results. The startGesture variants
 * record a gesture mask and tips, then register with GestureManager under a per-instance key.
 * mGestureStarted lets onServerStatusChange replay start or stop whenever the gesture server's
 * status changes.
 */
package com.alibaba.ailabs.genie.assistant.sdk.asr;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ailabs.genie.assistant.sdk.gesture.GestureManager;
import com.alibaba.ailabs.genie.assistant.sdk.gesture.OnGestureListener;
import com.alibaba.ailabs.ipc.Router;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GenieClient extends ASRClient {
    public final static int METHOD_ASR_STATUS_UPDATE = 1;
    public final static int METHOD_GET_APP_CONTEXT_DATA = 2;
    public final static int METHOD_ASR_TO_CLIENT = 3;
    public final static int METHOD_ASR_HANDLE_COMMAND = 4;
    public final static int METHOD_ULTRASONIC_CHANGED = 5;
    public final static int GESTURE_RESULT = 0;
    private final static String TAG = "GenieClient";
    private final static String DOMAIN_GESTURE = "AliGenie.Gesture.Recognition";
    /**
     * Bit mask of requested gestures passed to GestureManager; the map-based start rebuilds it
     * from 0.
     */
    private int mType = 1<<12;
    private Map<Integer, String> mTips;
    private boolean mGestureStarted = false;
    private String mClientKey;
    /**
     * Fixed for this instance, so start and stop address the same gesture registration.
     */
    private final String mGestureKey;
    public GenieClient(Context context) {
        super(context);
        mGestureKey =generateClientId(context);
    }

    @Override
    protected Bundle onCommu(int method, Bundle data) {
        if (method == METHOD_ASR_STATUS_UPDATE) {
            onASRStatusUpdate(data);
        } else if (method == METHOD_GET_APP_CONTEXT_DATA) {
            return getBundle(getAppContextData());
        } else if (method == METHOD_ASR_TO_CLIENT) {
            return asrToClient(data);
        } else if (method == METHOD_ASR_HANDLE_COMMAND) {
            return getBundle(handleASRCommand(data).getReturnEx());
        } else if (method == GESTURE_RESULT) {
            // The type arrives as decimal text; onGesture is posted so the listener runs on the
            // main thread.
            String typeText = getString(data);
            if (typeText != null) {
                final int type = Integer.parseInt(typeText);
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onGesture(type);
                    }
                });
            }
            return getBundle(true);
        }
        return null;
    }

    @Override
    public synchronized void onServerStatusChange(String name, IBinder binder) {
        if ("com.alibaba.ailabs.genie.assistant.asr".equalsIgnoreCase(name)) {
            super.onServerStatusChange(name, binder);
        } else if ("com.alibaba.ailabs.genie.assistant.gestures".equalsIgnoreCase(name)) {
            if (mGestureStarted) {
                startGesture();
            } else {
                stopGesture();
            }
        }
    }

    public void setClientKey(String clientKey) {
        this.mClientKey = clientKey;
    }

    public String getClientKey() {
        return mClientKey;
    }

    /**
     * Codes 1–7 map to command strings, and any other code is passed as its decimal text, e.g. 9
     * becomes "9". The result is sent in the gesture domain with an empty JSON object.
     */
    private void onGesture(int type) {
        if (mASRCommandListener != null) {
            OnASRCommandListener listener = mASRCommandListener.get();
            if (listener != null) {
                String text = null;
                switch (type) {
                    case 1:
                        text = "/Previous";
                        break;
                    case 2:
                        text = "/Next";
                        break;
                    case 3:
                        text = "/Play";
                        break;
                    case 4:
                        text = "/Pause";
                        break;
                    case 5:
                        text = "/Back";
                        break;
                    case 6:
                        text = "/Good";
                        break;
                    case 7:
                        text = "/Down";
                        break;
                    default:
                        text = "" + type;
                        break;
                }
                listener.onNLUResult(DOMAIN_GESTURE, text, "{}", null);
            }
        }
    }

    /**
     * Prefers the key from setClientKey, then the listener reference's toString; null when neither
     * exists.
     */
    private String getClientKeyInner() {
        String ret = getClientKey();
        if (!TextUtils.isEmpty(ret)) {
            return ret;
        } else if (mASRCommandListener != null) {
            return mASRCommandListener.toString();
        }
        return null;
    }

    private void startGesture() {
        String clientKey = getClientKeyInner();
        GestureManager.getInstance(mContext).start(mGestureKey, mType, mTips, getBinder(), clientKey);
        Router.getInstance(mContext, GenieApi.AGIS_SERVER).registerServerConnection(GestureManager.getServerName(),
                this, true);
    }

    @Deprecated
    public synchronized void startGesture(int type, Map<Integer, String> tips) {
        Log.d(TAG, "start gesture clientId = " + mGestureKey + ",type = " + type + ",tips = " + (tips != null ? tips.toString() : null) + ", clientKey = " + getClientKeyInner());
        mGestureStarted = true;
        mTips = tips;
        mType = type;
        startGesture();
    }

    /**
     * A null map returns early and leaves earlier state untouched. Unknown names are skipped, and
     * the rest are ORed into mType with tips keyed by type, e.g. types 2 and 8 give mType 10.
     */
    public synchronized void startGesture(Map<String, String> gestureActions) {
        Log.d(TAG, "start gesture clientId = " + mGestureKey + ",tips = " + (gestureActions != null ? gestureActions.toString() : null) + ", clientKey = " + getClientKeyInner());
        if (gestureActions == null) {
            return;
        }
        mGestureStarted = true;
        mType = 0;
        mTips = new HashMap<Integer, String>();
        Set<String> gestureNames = gestureActions.keySet();
        for (String gestureName : gestureNames) {
            if (OnGestureListener.gestureMap.containsKey(gestureName)) {
                int gestureType = OnGestureListener.gestureMap.get(gestureName);
                mType |= gestureType;
                mTips.put(gestureType, gestureActions.get(gestureName));
            }
        }
        startGesture();
    }

    /**
     * The flag is cleared first so later status changes replay stop; the connection is
     * unregistered only when stop reports success.
     */
    public synchronized void stopGesture() {
        Log.d(TAG, "stop gesture clientId = " + mGestureKey + ", clientKey = " + getClientKeyInner());
        mGestureStarted = false;
        if (GestureManager.getInstance(mContext).stop(mGestureKey)) {
            Router router = Router.getInstance(mContext, GenieApi.AGIS_SERVER);
            router.unregisterServerConnection(GestureManager.getServerName(), this);
        }
    }
}
