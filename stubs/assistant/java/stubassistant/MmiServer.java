// Part of the stand-in for the device's assistant service (see AssistantService); not the real one.
// The MMI server ("com.alibaba.ailabs.genie.assistant.mmi"): keeps the clients MmiManager
// registers, the item infos they send per type (increments merged in) and the capabilities
// started, and dispatches an input event the device took to the last registered client.
package stubassistant;

import android.os.Bundle;
import android.os.IBinder;

import com.alibaba.ailabs.agui.event.MmiEvent;
import com.alibaba.ailabs.agui.event.MmiEventResponse;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class MmiServer extends HostServer {
    /** Item infos by type, as JSON: a full info replaces, an incremental one is merged in. */
    public final Map<Integer, JSONObject> items = new ConcurrentHashMap<>();
    public final Set<Integer> capabilities = ConcurrentHashMap.newKeySet();
    private final Map<String, IBinder> mClients = new LinkedHashMap<>();

    MmiServer(AssistantService service) {
        super(service, "com.alibaba.ailabs.genie.assistant.mmi");
    }

    @Override
    protected synchronized Bundle onCommu(int method, Bundle data) {
        MmiEventResponse response = new MmiEventResponse();
        switch (method) {
            case 0:
                // A client registering starts its infos over; they follow in full.
                items.clear();
                mClients.remove(getString(data));
                mClients.put(getString(data), getBinder(data));
                return getBundle(true);
            case 1:
                mClients.remove(getString(data));
                return getBundle(true);
            case 2:
                response.setHandled(mClients.containsKey(getString(data)));
                if (response.isHandled()) {
                    merge(data.getInt("pt"), MmiEvent.toEvent(data).getData());
                }
                return MmiEventResponse.toBundle(response);
            case 3:
                return getBundle(capabilities.add(data.getInt("t")));
            case 4:
                return getBundle(capabilities.remove(data.getInt("t")));
            case 5:
                response.setHandled(capabilities.contains(data.getInt("t")));
                return MmiEventResponse.toBundle(response);
            case 6:
                items.remove(data.getInt("pt"));
                return getBundle(true);
            default:
                return super.onCommu(method, data);
        }
    }

    private void merge(int type, String json) {
        try {
            JSONObject info = new JSONObject(json);
            JSONObject item = items.containsKey(type) ? items.get(type) : new JSONObject();
            for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
                String key = keys.next();
                item.put(key, info.get(key));
            }
            items.put(type, item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized boolean registered() {
        return !mClients.isEmpty();
    }

    /** An input event the device took, for the last registered client; its response. */
    public MmiEventResponse dispatch(MmiEvent event) {
        IBinder client;
        synchronized (this) {
            client = null;
            for (IBinder binder : mClients.values()) {
                client = binder;
            }
        }
        return MmiEventResponse.toMmiEventResponse(callBack(client, 0, MmiEvent.toBundle(event)));
    }
}
