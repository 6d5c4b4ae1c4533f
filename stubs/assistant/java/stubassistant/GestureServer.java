// Part of the stand-in for the device's assistant service (see AssistantService); not the real one.
// The gestures server ("com.alibaba.ailabs.genie.assistant.gestures"): keeps the clients started
// through GestureManager with their gesture masks, and tells each one whose mask holds a gesture the
// device recognised.
package stubassistant;

import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GestureServer extends HostServer {
    /** Started clients by id: their mask ("t"), key ("id") and tips ("d"), as sent. */
    public final Map<String, JSONObject> started = new ConcurrentHashMap<>();
    private final Map<String, IBinder> mBinders = new ConcurrentHashMap<>();

    GestureServer(AssistantService service) {
        super(service, "com.alibaba.ailabs.genie.assistant.gestures");
    }

    @Override
    protected Bundle onCommu(int method, Bundle data) {
        if (method == 0) {
            try {
                JSONObject request = new JSONObject(getString(data));
                started.put(request.getString("c"), request);
                mBinders.put(request.getString("c"), getBinder(data));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        } else if (method == 1) {
            started.remove(getString(data));
            mBinders.remove(getString(data));
            return null;
        }
        return super.onCommu(method, data);
    }

    /** The device recognised a gesture (1 Previous ... 7 Down); nothing when gestures are off. */
    public void gesture(int type) {
        if (service.dataCenter.gestureOpen == 0) {
            return;
        }
        for (Map.Entry<String, JSONObject> client : started.entrySet()) {
            if ((client.getValue().optInt("t") & (1 << type)) != 0) {
                callBack(mBinders.get(client.getKey()), 0, getBundle(String.valueOf(type)));
            }
        }
    }
}
