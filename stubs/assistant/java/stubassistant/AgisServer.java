// Part of the stand-in for the device's assistant service (see AssistantService); not the real one.
// The AGIS server ("com.alibaba.ailabs.genie.assistant.agis"): the last TTS that ended, a face
// engine that keeps registered faces but has no camera to recognise them with, and the open-API
// data the device holds per name, sent later on the caller's callback binder.
package stubassistant;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class AgisServer extends HostServer {
    /** Open-API data by name, as JSON objects; a test puts what the device holds. */
    public final Map<String, String> openApiData = new ConcurrentHashMap<>();
    /** Registered faces, as "groupId/memberId". */
    public final Set<String> faces = ConcurrentHashMap.newKeySet();
    private volatile boolean mFaceEngine;
    private int mSession;

    AgisServer(AssistantService service) {
        super(service, "com.alibaba.ailabs.genie.assistant.agis");
    }

    @Override
    protected synchronized Bundle onCommu(int method, Bundle data) {
        switch (method) {
            case 2: {
                Bundle reply = new Bundle();
                reply.putInt("s", service.provider.lastEndedTts);
                return reply;
            }
            case 64:
            case 65:
                mFaceEngine = method == 64;
                return getBundle(true);
            case 60:
                return getBundle(mFaceEngine && faces.add(data.getString("groupId") + "/" + data.getString("memberId")));
            case 61:
                return getBundle(faces.remove(data.getString("groupId") + "/" + data.getString("memberId")));
            case 66:
                faces.clear();
                return getBundle(true);
            case 62:
                // No camera: recognition cannot start.
                return getBundle(false);
            case 63:
                return getBundle(true);
            case 80: {
                Bundle reply = new Bundle();
                reply.putInt("s", ++mSession);
                callBackLater(getBinder(data), method, response(openApiData.get(data.getString("args"))));
                return reply;
            }
            default:
                return super.onCommu(method, data);
        }
    }

    /** {"commands":[{"payload":{"data":…}}]} with status 0, or status -1 and no data. */
    private static Bundle response(String json) {
        try {
            Bundle data = new Bundle();
            data.putInt("s", json != null ? 0 : -1);
            if (json != null) {
                JSONObject payload = new JSONObject().put("data", new JSONObject(json));
                JSONObject command = new JSONObject().put("payload", payload);
                data.putString(KEY_EXTRA, new JSONObject().put("commands", new JSONArray().put(command)).toString());
            }
            return data;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
