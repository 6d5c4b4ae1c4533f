// Stand-in for the device's assistant service, the host program of the Genie SDK: not the real
// one. It runs in the test's process: its named servers are the SDK's CommuSvr registered with the
// SDK's own MultiRouter (behind a MultiProvider for content://com.alibaba.ailabs.genie.assistant.server),
// plus the providers com.alibaba.ailabs.genie.assistant.provider (GenieApi, userinfo) and the data
// center (gesturerecognize). It holds only what a device would (the ids a test sets, what its
// clients sent); there is no microphone, speaker or camera, so nothing is heard, spoken or seen
// unless a test drives it.
package stubassistant;

import android.content.Context;
import android.net.Uri;

import com.alibaba.ailabs.genie.assistant.sdk.asr.GenieApi;
import com.alibaba.ailabs.ipc.server.MultiProvider;
import com.alibaba.ailabs.ipc.server.MultiRouter;
import com.alibaba.ailabs.ipc.server.MultiRouters;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AssistantService {
    public static final String HOST = GenieApi.AGIS_SERVER;
    public static final String PROVIDER = GenieApi.AUTHORITY;
    public static final String DATA_CENTER = "com.alibaba.ailabs.genie.datacenter.DataCenterProvider";

    private static AssistantService sRunning;

    final Context context;
    /** The service's own thread, on which its asynchronous replies go out. */
    final ExecutorService calls = Executors.newSingleThreadExecutor();

    public final AsrServer asr;
    public final UserInfoServer userInfo;
    public final AgisServer agis;
    public final MmiServer mmi;
    public final GestureServer gestures;
    public final CameraServer vision;
    public final CameraServer childFace;
    private final List<HostServer> mServers;

    public final GenieProvider provider = new GenieProvider(this);
    public final DataCenterProvider dataCenter = new DataCenterProvider();

    /** The openIds of the signed-in user and of this device; null until a test sets them. */
    public volatile String userOpenId;
    public volatile String deviceOpenId;

    private AssistantService(Context context) {
        this.context = context.getApplicationContext();
        asr = new AsrServer(this);
        userInfo = new UserInfoServer(this);
        agis = new AgisServer(this);
        mmi = new MmiServer(this);
        gestures = new GestureServer(this);
        vision = new CameraServer(this, "com.alibaba.ailabs.genie.assistant.vision");
        childFace = new CameraServer(this, "com.alibaba.ailabs.genie.assistant.childface");
        mServers = Arrays.<HostServer>asList(asr, userInfo, agis, mmi, gestures, vision, childFace);
    }

    /** Starts the service; one that was running before is stopped first, as a restart would. */
    public static synchronized AssistantService start(Context context) {
        shutdown();
        sRunning = new AssistantService(context);
        return sRunning;
    }

    /** Stops the running service, if any. */
    public static synchronized void shutdown() {
        if (sRunning != null) {
            sRunning.stop();
            sRunning = null;
        }
    }

    /** Registers the named servers with the host's multi router, as the service does on start. */
    public void publish(MultiProvider host) {
        MultiRouter router = MultiRouters.getInstance(host, context).getMultiRouter(host, HOST);
        for (HostServer server : mServers) {
            router.registerRemoteServer(server.name, server.getBinder());
        }
    }

    /** The service's process dies: every server binder dies. */
    public void stop() {
        for (HostServer server : mServers) {
            server.die();
        }
        calls.shutdownNow();
    }

    /** Another user signs in on the device; the SDK's user-info listeners are told. */
    public void setUser(String openId) {
        userOpenId = openId;
        notifyChange("content://" + PROVIDER + "/userinfo");
    }

    void notifyChange(String uri) {
        context.getContentResolver().notifyChange(Uri.parse(uri), null);
    }
}
