// Part of the stand-in for the device's assistant service (see AssistantService); not the real one.
// The camera servers ("com.alibaba.ailabs.genie.assistant.vision" and ".childface"): keep what
// VisionManager / ChildFaceManager start and set per client; the device has no camera, so each
// start is answered on the client's binder with the status OPEN_CAMERA_FAILED (-1) and no frames.
package stubassistant;

import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CameraServer extends HostServer {
    /** Started clients by id: the start request ("w", "h", "c", "m", "ck", "d" surface) with later settings. */
    public final Map<String, Bundle> started = new ConcurrentHashMap<>();

    CameraServer(AssistantService service, String name) {
        super(service, name);
    }

    @Override
    protected Bundle onCommu(int method, Bundle data) {
        String id = getString(data);
        Bundle client = id != null ? started.get(id) : null;
        if (method == 1) {
            started.put(id, data);
            Bundle status = new Bundle();
            if (name.endsWith(".vision")) {
                status.putInt(KEY_DATA, -1);
            } else {
                status.putString(KEY_DATA, "-1");
            }
            callBackLater(getBinder(data), 0, status);
        } else if (method == 2) {
            started.remove(id);
        } else if (method == 3 && client != null) {
            // vision: centre; child face: child-face detection
            client.putBoolean("c", data.getBoolean("d"));
        } else if (method == 4 && client != null) {
            client.putInt("m", data.getInt("m"));
        } else {
            return super.onCommu(method, data);
        }
        return null;
    }
}
