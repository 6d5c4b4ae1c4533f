/*
 * Sends gesture start and stop commands to the remote gestures server, whose binder onGetCommu
 * obtains from the router. start encodes the request as a JSON string and both commands are sent
 * with callAsynMethod. getGestureAvailable separately reads a state flag from a content provider
 * without using the server.
 */
package com.alibaba.ailabs.genie.assistant.sdk.gesture;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.ailabs.genie.assistant.sdk.util.ContentProviderUtils;
import com.alibaba.ailabs.ipc.Router;
import com.alibaba.ailabs.ipc.remote.CommuClient;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GestureManager extends CommuClient {

    public static final String SERVER_NAME = "com.alibaba.ailabs.genie.assistant.gestures";
    private static final String GESTURE_URI = "content://com.alibaba.ailabs.genie.datacenter.DataCenterProvider/gesturerecognize";
    private static final String GESTURE_STATE_KEY = "isopen";

    private static GestureManager sGestureManager;

    private GestureManager(final Context context) {
        super(context);
    }

    public static GestureManager getInstance(Context context) {
        if (sGestureManager == null) {
            synchronized (GestureManager.class) {
                if (sGestureManager == null) {
                    sGestureManager = new GestureManager(context);
                }
            }
        }
        return sGestureManager;
    }

    @Override
    protected IBinder onGetCommu(Context context) {
        return (IBinder) Router.getInstance(context, "com.alibaba.ailabs.genie.assistant.server").getServer(SERVER_NAME);
    }

    private static final int METHOD_GESTURE_START = 0;
    private static final int METHOD_GESTURE_STOP = 1;

    /**
     * The JSON text goes through getBundle with a null first argument, along with the caller's
     * binder.
     */
    private boolean start(JSONObject jsonObject, IBinder server) {
        String info = jsonObject.toString();
        callAsynMethod(METHOD_GESTURE_START, getBundle(null, info, server));
        Log.e("GestureClient", "start inner info = " + info);
        return true;
    }

    /**
     * @param id        uniq id
     * @param type      手势类型
     * @param tips      纯文本
     * @param server    client binder
     * @param clientKey client key
     * @return
     */
    public boolean start(String id, int type, Map<Integer, String> tips, IBinder server, String clientKey) {
        // Builds the request as "t" type, "c" id, optional "id" key and optional "d" tips. For
        // example, tips {1:"wave"} give d = [{"t":1,"d":"wave"}].
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("t", type);
            jsonObject.put("c", id);
            if (clientKey != null) {
                jsonObject.put("id", clientKey);
            }
            if (tips != null) {
                JSONArray jsonArray = new JSONArray();
                // One element per map entry, in the map's own iteration order.
                for (int key : tips.keySet()) {
                    JSONObject tip = new JSONObject();
                    tip.put("t", key);
                    tip.put("d", tips.get(key));
                    jsonArray.put(tip);
                }
                // Stored as a string, not a nested array, so the server receives text it must
                // parse itself.
                jsonObject.put("d", jsonArray.toString());
            }
            return start(jsonObject, server);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean stop(String id) {
        Bundle data = getBundle(id);
        callAsynMethod(METHOD_GESTURE_STOP, data);
        Log.e("GestureClient", "stop inner info = " + id);
        return true;
    }


    public static String getServerName() {
        return SERVER_NAME;
    }


    /**
     * Returns the "isopen" column of the first row, or -1 when the provider cannot be acquired,
     * the query gives null or no rows, or anything throws. The acquired client serves only to
     * confirm the provider exists before the resolver query. The finally block releases the cursor
     * and client on every path.
     */
    public static int getGestureAvailable(Context context) {
        int state = -1;
        ContentProviderClient client = null;
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse(GESTURE_URI);
            client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client != null) {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                while (cursor != null && cursor.moveToNext()) {
                    state = cursor.getInt(cursor.getColumnIndex(GESTURE_STATE_KEY));
                    // Only the first row is read.
                    break;
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            ContentProviderUtils.closeQuietly(cursor);
            ContentProviderUtils.releaseQuietly(client);
        }
        return state;
    }
}
