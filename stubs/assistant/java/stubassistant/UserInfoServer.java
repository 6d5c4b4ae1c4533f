// Part of the stand-in for the device's assistant service (see AssistantService); not the real one.
// The user-info server ("com.alibaba.ailabs.genie.assistant.userinfo"): answers UserInfoManager
// with the openIds the device holds, the id itself arriving later on the caller's callback binder.
package stubassistant;

import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UserInfoServer extends HostServer {

    UserInfoServer(AssistantService service) {
        super(service, "com.alibaba.ailabs.genie.assistant.userinfo");
    }

    @Override
    protected Bundle onCommu(int method, Bundle data) {
        Bundle reply = new Bundle();
        if (method == 1) {
            // The account is read again: known only when a user is signed in.
            reply.putBoolean("v", service.userOpenId != null);
        } else if (method == 2) {
            String openId = "USER_ID".equals(data.getString("st")) ? service.userOpenId
                    : "DEVICE_ID".equals(data.getString("st")) ? service.deviceOpenId : null;
            IBinder callback = getBinder(data);
            reply.putBoolean("v", openId != null && callback != null);
            if (openId != null && callback != null) {
                callBackLater(callback, method, response(openId));
            }
        } else {
            return super.onCommu(method, data);
        }
        return reply;
    }

    /** The reply as the service sends it: {"commands":[{"payload":{"openId":…}}]}, status 0. */
    private static Bundle response(String openId) {
        try {
            JSONObject payload = new JSONObject().put("openId", openId);
            JSONObject command = new JSONObject().put("payload", payload);
            Bundle data = getBundle(new JSONObject().put("commands", new JSONArray().put(command)).toString());
            data.putInt("s", 0);
            return data;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
