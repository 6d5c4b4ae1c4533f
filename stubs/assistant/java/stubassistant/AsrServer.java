// Part of the stand-in for the device's assistant service (see AssistantService); not the real one.
// The ASR server ("com.alibaba.ailabs.genie.assistant.asr"): keeps the clients ASRManager registers
// and their settings, and calls the foreground client back as the service would after hearing
// something.
package stubassistant;

import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AsrServer extends HostServer {

    /** A registered client and the settings it sent. */
    public static final class Client {
        public final String key;
        public final String packageName;
        public final String className;
        final IBinder binder;
        public volatile boolean showUI;
        public volatile boolean enable;
        public volatile boolean backgroundService;
        public volatile boolean windowType;
        public volatile int resultMode;
        public volatile int serverMode;

        Client(Bundle data) {
            key = data.getString("p");
            packageName = data.getString("pn");
            className = data.getString("cn");
            binder = getBinder(data);
        }
    }

    private final Map<String, Client> mClients = new LinkedHashMap<>();

    AsrServer(AssistantService service) {
        super(service, "com.alibaba.ailabs.genie.assistant.asr");
    }

    @Override
    protected synchronized Bundle onCommu(int method, Bundle data) {
        if (method == 0) {
            Client client = new Client(data);
            mClients.remove(client.key);
            mClients.put(client.key, client);
            set(client, data);
            return null;
        }
        if (method == 1) {
            mClients.remove(data.getString("k"));
        } else if (method <= 7) {
            Client client = mClients.get(data.getString("k"));
            if (client != null) {
                set(client, data);
            }
        } else {
            return super.onCommu(method, data);
        }
        return null;
    }

    private static void set(Client client, Bundle data) {
        client.showUI = data.getBoolean("su", client.showUI);
        client.enable = data.getBoolean("e", client.enable);
        client.backgroundService = data.getBoolean("bs", client.backgroundService);
        client.windowType = data.getBoolean("wt", client.windowType);
        client.resultMode = data.getInt("rm", client.resultMode);
        client.serverMode = data.getInt("sm", client.serverMode);
    }

    public synchronized List<Client> clients() {
        return new ArrayList<>(mClients.values());
    }

    /** The client the service talks to: the last registered one that is enabled, or null. */
    public synchronized Client foreground() {
        Client found = null;
        for (Client client : mClients.values()) {
            if (client.enable) {
                found = client;
            }
        }
        return found;
    }

    /** Reports a recognition state (an ASRStatus ordinal) to the foreground client. */
    public void status(int status) {
        Bundle data = new Bundle();
        data.putInt("s", status);
        callBack(foreground().binder, 1, data);
    }

    /** The foreground client's app context (JSON), as asked before a request. */
    public String appContext() {
        return getString(callBack(foreground().binder, 2, new Bundle()));
    }

    /** Any other request to the foreground client, by id (e.g. 14 the media policy). */
    public Bundle ask(int id) {
        Bundle data = new Bundle();
        data.putInt("id", id);
        return callBack(foreground().binder, 3, data);
    }

    /** A recognised command for the foreground client; its reply ("h" handled, "sm" spoken ...). */
    public Bundle command(String domain, String command, String payload) {
        Bundle data = new Bundle();
        data.putString("domain", domain);
        data.putString("command", command);
        data.putString("data", payload);
        Bundle reply = callBack(foreground().binder, 4, data);
        return reply != null ? reply.getBundle("d") : null;
    }
}
