/*
 * Drives the Genie SDK's own classes (routers, IPC clients and servers, ASR, TTS, gesture, vision,
 * MMI and account managers) the way an app calls them, against an AssistantService started in the
 * same Robolectric process through AppHost. Each test first calls AppHost.server() and, except the
 * one that checks the disconnected answers, AppHost.startAssistant(), then registers SDK clients
 * and plays the service side by calling hooks on the returned service object (asr, provider,
 * gestures, mmi and others). SDK callbacks arrive on other threads, so results go into
 * CopyOnWriteArrayLists and the test polls them with AppHost.waitFor instead of asserting at once.
 * Listeners are set before init, and clients are released or screens paused at the end so that no
 * registration outlives its service. awaitCollected checks, by forcing garbage collection, that
 * the SDK lets go of listeners a caller dropped.
 */
package com.ixrotro.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.alibaba.ailabs.agui.bean.VoiceInfo;
import com.alibaba.ailabs.agui.client.GenieAlgClient;
import com.alibaba.ailabs.agui.client.GenieCameraClient;
import com.alibaba.ailabs.agui.event.MmiEvent;
import com.alibaba.ailabs.agui.event.MmiEventResponse;
import com.alibaba.ailabs.agui.event.OnMmiEventCallback;
import com.alibaba.ailabs.agui.event.OnMmiEventInfoCallback;
import com.alibaba.ailabs.agui.mmi.MmiInfo;
import com.alibaba.ailabs.agui.mmi.MmiManager;
import com.alibaba.ailabs.genie.assistant.sdk.account.IUserInfoUpdate;
import com.alibaba.ailabs.genie.assistant.sdk.account.UserInfoManager;
import com.alibaba.ailabs.genie.assistant.sdk.agis.AgisManager;
import com.alibaba.ailabs.genie.assistant.sdk.asr.ASRClient;
import com.alibaba.ailabs.genie.assistant.sdk.asr.ASRCommandReturn;
import com.alibaba.ailabs.genie.assistant.sdk.asr.AppContextData;
import com.alibaba.ailabs.genie.assistant.sdk.asr.GenieApi;
import com.alibaba.ailabs.genie.assistant.sdk.asr.GenieClient;
import com.alibaba.ailabs.genie.assistant.sdk.asr.OnASRCommandListener;
import com.alibaba.ailabs.genie.assistant.sdk.asr.OnGetMediaPolicyListener;
import com.alibaba.ailabs.genie.assistant.sdk.childface.ChildFaceClient;
import com.alibaba.ailabs.genie.assistant.sdk.gesture.GestureClient;
import com.alibaba.ailabs.genie.assistant.sdk.gesture.GestureManager;
import com.alibaba.ailabs.genie.assistant.sdk.gesture.OnGestureListener;
import com.alibaba.ailabs.genie.assistant.sdk.openApi.OpenApiManager;
import com.alibaba.ailabs.genie.assistant.sdk.vision.VisionClient;
import com.alibaba.ailabs.ipc.Router;
import com.alibaba.ailabs.ipc.bean.RegisterInfo;
import com.alibaba.ailabs.ipc.client.LocalRouter;
import com.alibaba.ailabs.ipc.conn.ISvrConn;
import com.alibaba.ailabs.ipc.event.Event;
import com.alibaba.ailabs.ipc.event.EventBus;
import com.alibaba.ailabs.ipc.event.OnEventListener;
import com.alibaba.ailabs.ipc.remote.AbstractCommu;
import com.alibaba.ailabs.ipc.remote.BaseClient;
import com.alibaba.ailabs.ipc.remote.BaseSvr;
import com.alibaba.ailabs.ipc.remote.BaseSvrMgr;
import com.alibaba.ailabs.ipc.remote.CommuClient;
import com.alibaba.ailabs.ipc.remote.CommuSvr;
import com.alibaba.ailabs.ipc.server.MultiRouter;
import com.alibaba.ailabs.ipc.server.MultiRouters;
import com.ixrotro.reader.activity.MainActivity;
import com.ixrotro.reader.util.Consts;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubassistant.AssistantService;

/**
 * The Genie SDK's jobs, through its own classes as a caller uses them, against the stand-in for
 * the device's assistant service (stubs/assistant).
 */
@RunWith(RobolectricTestRunner.class)
public class AssistantSdkJobsTest {

    /**
     * The Robolectric application, used as the Context for every SDK object the tests create.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A caller's voice listener: records what the SDK hands it and handles every command. */
    private static final class Voice implements OnASRCommandListener, OnGetMediaPolicyListener {
        /**
         * Thread-safe because the SDK calls in from its own threads while the test thread polls;
         * it holds status enum names and, for commands, domain, command and data joined with
         * nothing between, so "ReadBook", "/Next", "{}" becomes "ReadBook/Next{}".
         */
        final List<String> seen = new CopyOnWriteArrayList<>();

        @Override
        public void onASRStatusUpdated(ASRStatus status, Bundle bundle) {
            // Records names such as ASR_STATUS_RECORDING, which the ASR test sends as an ordinal
            // and then looks for by name.
            seen.add(status.name());
        }

        @Override
        public ASRCommandReturn onNLUResult(String domain, String command, String data, Bundle bundle) {
            seen.add(domain + command + data);
            // Every command is answered as handled with a spoken reply; the ASR test reads these
            // back from the service's reply bundle under "h" and "sm".
            ASRCommandReturn ret = new ASRCommandReturn();
            ret.setHandled(true);
            ret.setSpokenMessage("好的");
            return ret;
        }

        @Override
        public void getAppContextData(AppContextData data) {
            // Adds one context entry whose payload is the JSON {"book":3}; the ASR test parses the
            // service's app context and expects the first entry's payload to carry book 3.
            data.addContext("page", "{\"book\":3}");
        }

        @Override
        public Bundle getSceneInfo(Bundle bundle) {
            return null;
        }

        @Override
        public Bundle asrToClient(Bundle bundle) {
            return null;
        }

        @Override
        public void onASRServiceStatusUpdated(ASRServiceStatus status) {
            // Connection changes of the service itself, such as ASR_SERVICE_STATUS_CONNECTED and
            // ASR_SERVICE_STATUS_DISCONNECTED, which several tests wait for.
            seen.add(status.name());
        }

        @Override
        public int onGetMediaPolicy() {
            // The ASR test expects this 2 to come back under "mp" when the service asks the
            // client.
            return 2;
        }
    }

    /** A front screen taking MMI events with voice enabled, as an app's Activity would. */
    public static class MmiScreen extends Activity implements OnMmiEventCallback, OnMmiEventInfoCallback {
        /**
         * Thread-safe for the same reason as Voice.seen: the MMI dispatch may run off the test
         * thread.
         */
        final List<Integer> events = new CopyOnWriteArrayList<>();
        byte[] extra;

        @Override
        public MmiEventResponse onDispatchEvent(MmiEvent event) {
            // Keeps each event's code and the last event's extra bytes so the MMI test can compare
            // them with what the service dispatched.
            events.add(event.getCode());
            extra = event.getExtraData();
            MmiEventResponse response = new MmiEventResponse();
            response.setHandled(true);
            return response;
        }

        @Override
        public MmiInfo onGetEventInfo() {
            // Reports the screen as started with voice enabled; the MMI test expects the service
            // to list it under key 3 with "ie" true.
            MmiInfo info = new MmiInfo();
            info.setStarted(true);
            VoiceInfo voice = new VoiceInfo();
            voice.setEnabled(true);
            info.addInfo(voice);
            return info;
        }
    }

    /** Collects garbage until what the reference held is gone. */
    private static void awaitCollected(String what, WeakReference<?> ref) throws InterruptedException {
        // Requests a collection on every poll, since one System.gc() call is not bound to clear
        // the weak reference; the wait ends only when nothing else holds the object strongly.
        AppHost.waitFor(what, () -> {
            System.gc();
            return ref.get() == null;
        });
    }

    /** A connection listener that a caller registered and let go, collected by now. */
    private static void registerCollectedConnection(Router router, String serverName) throws InterruptedException {
        // An anonymous listener with no captured state, so once the local slot is cleared only the
        // router could still reach it.
        ISvrConn gone = new ISvrConn() {
            @Override
            public void onServerStatusChange(String name, IBinder binder) {
            }
        };
        router.registerServerConnection(serverName, gone, false);
        // Gives the registration time to reach the router before the listener is dropped, so the
        // router really holds it when it is collected.
        AppHost.settle(100);
        WeakReference<ISvrConn> ref = new WeakReference<>(gone);
        // Clearing the only strong reference; the wait after it returns only if the router keeps
        // the listener weakly.
        gone = null;
        awaitCollected("the listener collected", ref);
    }

    @Test
    public void routerFindsAnotherProcessServerAndCarriesItsEvents() throws Exception {
        // AppHost.server() and startAssistant() run first so that the host MultiRouter named by
        // AssistantService.HOST exists to look up.
        AppHost.server();
        AppHost.startAssistant();
        MultiRouter host = MultiRouters.getInstance(app()).getMultiRouter(AssistantService.HOST);
        // Two other processes on the device, each with its LocalRouter registered with the host.
        LocalRouter other = new LocalRouter(app(), "content://" + AssistantService.HOST);
        LocalRouter third = new LocalRouter(app(), "content://" + AssistantService.HOST);
        host.registerLocalRouter(4242, "com.example.other", other, null);
        host.registerLocalRouter(4343, "com.example.third", third, null);
        // Lets both registrations reach the host before a server is registered through one of
        // them.
        AppHost.settle(300);
        // Version 7 is what getVersion must report; onCommu answers with the method number and the
        // string sent, so method 3 with "hi" gives "3 hi".
        CommuSvr echo = new CommuSvr(app(), 7) {
            @Override
            protected Bundle onCommu(int method, Bundle data) {
                return getBundle(method + " " + getString(data));
            }
        };
        // The server is registered through the "other" router, so this process's Router must find
        // it across routers via the host.
        other.registerServer("com.example.echo", new RegisterInfo(false, echo.getBinder()));

        Router router = Router.getInstance(app(), AssistantService.HOST);
        // A listener unregistered next to a collected one hears no more of the server.
        List<String> heard = new CopyOnWriteArrayList<>();
        // The live listener sits in the same list as the collected one that
        // registerCollectedConnection adds, so unregistering it must cope with a neighbour whose
        // referent is gone.
        ISvrConn live = (name, binder) -> heard.add(name);
        router.registerServerConnection("com.example.echo", live, false);
        registerCollectedConnection(router, "com.example.echo");
        router.unregisterServerConnection("com.example.echo", live);
        // The object getServer returns is cast to IBinder and wrapped in a CommuClient to call the
        // echo server directly.
        CommuClient client = new CommuClient(app(), (IBinder) router.getServer("com.example.echo"), null);
        assertEquals("3 hi", client.callStringMethod(3, AbstractCommu.getBundle("hi")));
        assertEquals(7, client.getVersion());

        List<Event> events = new CopyOnWriteArrayList<>();
        other.subscribe("page", events::add);
        // Gives the subscription time to reach the host before the third router publishes.
        AppHost.settle(100);
        Bundle data = new Bundle();
        data.putInt("book", 3);
        third.publish(new Event("page", data));
        AppHost.waitFor("the event", () -> !events.isEmpty());
        assertEquals(3, events.get(0).getData().getInt("book"));
        // The event carries this app's package name, not the "com.example.third" name the host
        // registered for the publishing router.
        assertEquals(app().getPackageName(), events.get(0).getPackageName());

        // An event the third process sends is not echoed back to it.
        List<Event> echoed = new CopyOnWriteArrayList<>();
        third.subscribe("page", echoed::add);
        // Marked as coming from pid 4343 and the third package, the values the third router was
        // registered with, so the host can tell the sender apart.
        Event fromThird = new Event("page", data);
        fromThird.setPackageName("com.example.third");
        fromThird.setPid(4343);
        // Cleared first so the wait below can only end on delivery of this new event.
        events.clear();
        host.publish(fromThird);
        AppHost.waitFor("the event", () -> !events.isEmpty());
        // The extra pause gives a wrongly echoed event time to arrive before the empty check.
        AppHost.settle(100);
        assertTrue(echoed.isEmpty());

        other.unregisterServer("com.example.echo");
        AppHost.settle(100);
        // After the server is unregistered the router must no longer hand out its binder.
        assertNull(router.getServer("com.example.echo"));
        // The unregistered listener must not have been told about the server going away.
        assertTrue(heard.isEmpty());
        // Keeps the live listener strongly reachable up to here, so an empty list cannot come from
        // it having been collected.
        Reference.reachabilityFence(live);

        // A listener of the process's bus unsubscribes an earlier one in its callback: the others
        // are called once each.
        EventBus bus = other.getEventBus();
        List<String> calls = new CopyOnWriteArrayList<>();
        OnEventListener first = event -> calls.add("first");
        bus.subscribe("turn", first);
        bus.subscribe("turn", event -> calls.add("second"));
        bus.subscribe("turn", event -> {
            calls.add("last");
            // Removes the first listener while the bus is still dispatching this same event.
            bus.unsubscribe("turn", first);
        });
        bus.publish(new Event("turn", null));
        // The expected order shows the bus calls listeners newest first, and the one removed
        // during dispatch is not called afterwards.
        assertEquals(Arrays.asList("last", "second"), calls);
    }

    @Test
    public void baseClientGetsItsOwnServerObjectByClientId() throws Exception {
        AppHost.server();
        AppHost.startAssistant();
        List<String> log = new CopyOnWriteArrayList<>();
        // A server manager that builds one BaseSvr per connecting client; each server keeps its
        // own call count.
        BaseSvrMgr counters = new BaseSvrMgr(app()) {
            @Override
            public BaseSvr onClientCreate(Context context, String id, int type) {
                log.add("create " + type);
                return new BaseSvr(context, id, type) {
                    int mCount;

                    @Override
                    public Bundle onCommu(int code, Bundle bundle) {
                        // Answers whether the client id begins with this app's package name
                        // followed by "#", then the incremented count, so the second call gives
                        // "true 2".
                        return getBundle(getClientId().startsWith(app().getPackageName() + "#") + " " + (++mCount));
                    }

                    @Override
                    public void onClientDied(boolean isAllDied) {
                        // Logged so the test can check the server hears its client go, and with
                        // isAllDied false.
                        log.add("gone " + isAllDied);
                    }
                };
            }

            @Override
            public void onClientDied(BaseSvr die, boolean remove) {
            }
        };
        // Registers the manager's binder with the host under the name the BaseClient asks for.
        MultiRouters.getInstance(app()).getMultiRouter(AssistantService.HOST)
                .registerRemoteServer("com.example.counter", counters.getBinder());

        // The 5 is the client type; the manager logs it on creation as "create 5".
        BaseClient client = new BaseClient(app(), AssistantService.HOST, "com.example.counter", 5, 1) {
            @Override
            public void onConnectedChanged(boolean valid) {
                log.add("connected " + valid);
            }
        };
        client.register();
        // The first call brings the count to 1, so the next call proves both calls reached the
        // same server object.
        client.callMethod(1, null);
        assertEquals("true 2", AbstractCommu.getString(client.callMethod(1, null)));
        // The connected callback may arrive after the calls have already returned, so it is waited
        // for.
        AppHost.waitFor("the connection", () -> log.contains("connected true"));
        client.unregister();
        // After unregister a call no longer reaches the server and the returned bundle holds no
        // string.
        assertNull(AbstractCommu.getString(client.callMethod(1, null)));
        // The connected callback may fire more than once, so every copy is removed before the
        // exact log is compared.
        log.removeAll(Collections.singleton("connected true"));
        // Exactly one server was created and it was told its client died; no "connected false"
        // entry is expected after unregister.
        assertEquals(Arrays.asList("create 5", "gone false"), log);
    }

    @Test
    public void asrClientRegistersAndTakesTheServiceCalls() throws Exception {
        AppHost.server();
        AssistantService service = AppHost.startAssistant();
        Voice voice = new Voice();
        ASRClient client = new ASRClient(app());
        // Listeners and options are set before init so the first registration with the service
        // already carries them.
        client.setOnASRCommandListener(voice);
        client.setOnGetMediaPolicyListener(voice);
        client.setASRListenerType(OnASRCommandListener.ASRListenerType.DEFAULT_LISTENER);
        client.setAliTVASREnable(true);
        client.init(app(), true);
        // Both the client's connected status and the service's record of the foreground client
        // must be present before the service is driven.
        AppHost.waitFor("the registration", () -> voice.seen.contains("ASR_SERVICE_STATUS_CONNECTED")
                && service.asr.foreground() != null);
        assertTrue(service.asr.foreground().showUI);

        service.asr.status(OnASRCommandListener.ASRStatus.ASR_STATUS_RECORDING.ordinal());
        // The service hands a command to the client and gets back the bundle built from
        // Voice.onNLUResult.
        Bundle reply = service.asr.command("ReadBook", "/Next", "{}");
        assertTrue(voice.seen.containsAll(Arrays.asList("ASR_STATUS_RECORDING", "ReadBook/Next{}")));
        assertTrue(reply.getBoolean("h"));
        assertEquals("好的", reply.getString("sm"));
        // The service asks the client a question with code 14 and gets the media policy from
        // Voice.onGetMediaPolicy.
        assertEquals(2, service.asr.ask(14).getInt("mp"));
        JSONObject context = new JSONObject(service.asr.appContext());
        assertEquals(3, context.getJSONArray("context").getJSONObject(0).getJSONObject("payload").getInt("book"));

        // Disabling alone clears the service's foreground client; the client stays registered
        // until release.
        client.setAliTVASREnable(false);
        AppHost.waitFor("the client disabled", () -> service.asr.foreground() == null);
        client.release();
        // After release the service must hold no client at all.
        AppHost.waitFor("the client gone", () -> service.asr.clients().isEmpty());
    }

    @Test
    public void asrClientRegistersAgainWhenTheServiceComesBack() throws Exception {
        AppHost.server();
        AssistantService service = AppHost.startAssistant();
        Voice voice = new Voice();
        ASRClient client = new ASRClient(app());
        client.setOnASRCommandListener(voice);
        // Here init gets false; the test only needs the registration to reappear after the service
        // restarts.
        client.init(app(), false);
        AppHost.waitFor("the registration", () -> service.asr.foreground() != null);

        service.stop();
        AppHost.waitFor("the service gone", () -> voice.seen.contains("ASR_SERVICE_STATUS_DISCONNECTED"));
        // Cleared so the CONNECTED status awaited below must come from the new connection, not the
        // first one.
        voice.seen.clear();
        // A fresh service object: the client must register with it without the test calling init
        // again.
        AssistantService restarted = AppHost.startAssistant();
        AppHost.waitFor("the registration again", () -> restarted.asr.foreground() != null
                && voice.seen.contains("ASR_SERVICE_STATUS_CONNECTED"));
        client.release();
    }

    @Test
    public void withoutTheServiceOrItsProvidersCallsAnswerAsTheCodeChecks() throws Exception {
        AppHost.server();
        // No service is running, so each call below must return its failure value instead of
        // blocking or throwing.
        AssistantService.shutdown();
        Voice voice = new Voice();
        ASRClient client = new ASRClient(app());
        client.setOnASRCommandListener(voice);
        client.init(app(), true);
        // With no service to reach, the client reports DISCONNECTED rather than staying silent.
        AppHost.waitFor("no registration", () -> voice.seen.contains("ASR_SERVICE_STATUS_DISCONNECTED"));
        client.release();
        // A server this process registered is let go again while no router is reachable.
        LocalRouter alone = new LocalRouter(app(), "content://" + AssistantService.HOST);
        // With keepConnection off and no reachable router, registerServer and unregisterServer are
        // only required not to throw.
        alone.setKeepConnection(false);
        alone.registerServer("com.example.echo", new RegisterInfo(false, new Binder()));
        alone.unregisterServer("com.example.echo");
        // Each manager answers -1 or false when the service and its providers are absent.
        assertEquals(-1, AgisManager.getInstance(app()).getPreviousEndTts());
        assertEquals(-1, AgisManager.getInstance(app()).getOpenApiAccessToken("reader", null));
        UserInfoManager users = UserInfoManager.getInstance(app());
        assertFalse(users.getIdentifciationID("USER_ID", app().getPackageName(), "PACKAGE_NAME", (m, s, d) -> { }));
        assertFalse(users.updateAccountInfo());
        assertFalse(MmiManager.getInstance(app()).startCapability(1200));
        assertEquals(-1, GenieApi.playTTS(app(), 1, "你好", false, GenieApi.NO_WAKEUP, null, null));
        assertEquals(-1, GestureManager.getGestureAvailable(app()));
        // The camera engine's stand-in has no camera: nothing to enable, before or after start.
        GenieAlgClient alg = new GenieAlgClient(app());
        assertFalse(alg.startCTrack());
        // Registering a camera data callback with zero sizes and a null callback must not throw.
        alg.registerCameraDataCallback(0, 0, null);
        assertFalse(alg.startAlgService("GeniePeopleTrackVEngine"));
        alg.unRegisterCameraDataCallback();
        GenieCameraClient camera = new GenieCameraClient(app());
        camera.start();
        assertFalse(camera.startCTrack());
        camera.stop();
    }

    @Test
    public void genieApiSpeaksAndReportsThroughTheProvider() throws Exception {
        AppHost.server();
        AssistantService service = AppHost.startAssistant();
        List<Integer> progress = new CopyOnWriteArrayList<>();
        // The returned id is the session the status callback and later calls refer to; only a
        // positive id counts as started.
        int id = GenieApi.playTTS(app(), 7, "读完了", false, GenieApi.NO_WAKEUP, null, (session, status) -> progress.add(status));
        assertTrue(id > 0);
        // The service's provider records the bundle it was asked to speak, with the text under
        // "tts".
        assertEquals("读完了", service.provider.speaking.getString("tts"));
        service.provider.ttsStatus(1);
        service.provider.ttsStatus(2);
        // Statuses 1 and 2 reach the callback in the order the provider sent them.
        AppHost.waitFor("the speech to end", () -> progress.equals(Arrays.asList(1, 2)));
        // A callback registered after the end hears at once that it stopped.
        List<Integer> late = new CopyOnWriteArrayList<>();
        GenieApi.registerTtsCallback(app(), id, (session, status) -> late.add(status));
        // Checked without waiting: a callback registered after the speech ended is told its last
        // status synchronously.
        assertEquals(Collections.singletonList(2), late);

        int second = GenieApi.playTTS(app(), 8, "下一页", false, GenieApi.NO_WAKEUP, null, null);
        // Stopping clears what the provider is speaking and makes this id the previous ended
        // speech that AgisManager reports.
        GenieApi.stopTTS(app(), second);
        assertNull(service.provider.speaking);
        assertEquals(second, AgisManager.getInstance(app()).getPreviousEndTts());

        GenieApi.updatePageWakeupWordType(app(), "15");
        GenieApi.updateCallStatus(app(), 1);
        GenieApi.userHistoryReport(app(), "read", null, new JSONObject().put("bookId", 3), null);
        // These reports are sent asynchronously, so all three records are awaited together.
        AppHost.waitFor("the reports", () -> service.provider.callStatus == 1
                && service.provider.historyReports.size() == 1 && !service.provider.wakeupWordTypes.isEmpty());
        // Wakeup word types are stored per calling package name.
        assertEquals("15", service.provider.wakeupWordTypes.get(app().getPackageName()));
        // The history report's JSON detail object arrives as "dataDetail".
        assertEquals(3, new JSONObject(service.provider.historyReports.get(0)).getJSONObject("dataDetail").getInt("bookId"));
    }

    @Test
    public void agisManagerAndOpenApiReachTheAgisServer() throws Exception {
        AppHost.server();
        AssistantService service = AppHost.startAssistant();
        AgisManager agis = AgisManager.getInstance(app());
        assertTrue(agis.initFaceRecognize("{}"));
        assertTrue(agis.registerFaceInfo("family", "mum", "/sdcard/mum.jpg", null));
        // With a null argument starting face recognition is expected to fail, while the calls
        // around it succeed.
        assertFalse(agis.startFaceRecognize(null));
        assertTrue(agis.deleteFaceInfo("family", "mum", null));
        assertTrue(agis.stopFaceRecognize());
        assertTrue(agis.unInitFaceRecognize("{}"));

        // The agis server's stored reply for the "reader" key, including a "model" object with a
        // "class" field.
        service.agis.openApiData.put("reader", "{\"accessToken\":\"t-1\",\"model\":{\"class\":\"x.Token\",\"expire\":7200}}");
        String[] token = new String[1];
        OpenApiManager.getInstance(app()).getOpenApiAccessToken("reader", (method, status, data) -> token[0] = data);
        AppHost.waitFor("the token", () -> token[0] != null);
        JSONObject data = new JSONObject(token[0]);
        assertEquals("t-1", data.getString("accessToken"));
        // The access token comes through, but the model's "class" field is removed before the
        // caller sees the data.
        assertFalse(data.getJSONObject("model").has("class"));
    }

    @Test
    public void userInfoManagerGetsTheOpenIdsTheDeviceHolds() throws Exception {
        AppHost.server();
        AssistantService service = AppHost.startAssistant();
        // Set before the request so the device id query has something to return.
        service.deviceOpenId = "device-7";
        UserInfoManager users = UserInfoManager.getInstance(app());
        String[] reply = new String[1];
        assertTrue(users.getIdentifciationID("DEVICE_ID", app().getPackageName(), "PACKAGE_NAME",
                (method, status, data) -> reply[0] = data));
        AppHost.waitFor("the id", () -> reply[0] != null);
        // The device open id comes back inside the reply's first command payload.
        assertEquals("device-7", new JSONObject(reply[0]).getJSONArray("commands").getJSONObject(0)
                .getJSONObject("payload").getString("openId"));
        // Nobody has signed in on the device yet.
        assertFalse(users.getIdentifciationID("USER_ID", app().getPackageName(), "PACKAGE_NAME", (m, s, d) -> { }));
        assertFalse(users.updateAccountInfo());

        int[] updates = {0};
        IUserInfoUpdate listener = () -> updates[0]++;
        users.registerUserInfoListener(app(), listener);
        // Signing in a user on the service must notify the registered listener exactly once.
        service.setUser("user-1");
        AppHost.waitFor("the update", () -> updates[0] == 1);
        assertTrue(users.updateAccountInfo());
        // The unregistering call reports success, which the test requires before checking
        // collection.
        assertTrue(users.unregisterUserInfoListener(app(), listener));
        // The manager lets the listener go.
        WeakReference<IUserInfoUpdate> ref = new WeakReference<>(listener);
        listener = null;
        awaitCollected("the listener collected", ref);
    }

    @Test
    public void gestureClientsGetTheGesturesTheyAskedFor() throws Exception {
        AppHost.server();
        AssistantService service = AppHost.startAssistant();
        // The service reports gestures as available only while it runs; without it the same call
        // gives -1.
        assertEquals(1, GestureManager.getGestureAvailable(app()));
        List<Integer> gestures = new CopyOnWriteArrayList<>();
        OnGestureListener listener = gestures::add;
        GestureClient client = new GestureClient(app());
        // The gesture mask is built by OR-ing the codes of the two named gestures.
        client.start(OnGestureListener.gestureMap.get("Next") | OnGestureListener.gestureMap.get("Previous"), null, listener);
        Voice voice = new Voice();
        GenieClient genie = new GenieClient(app());
        genie.setOnASRCommandListener(voice);
        // The GenieClient asks for gestures by name and receives them as NLU commands through its
        // Voice listener.
        genie.startGesture(Collections.singletonMap("Play", "播放"));
        // The service must record both clients before it sends gestures.
        AppHost.waitFor("both started", () -> service.gestures.started.size() == 2);

        service.gestures.gesture(2);
        service.gestures.gesture(3);
        // Each client gets only its own: the gesture client hears 2 alone, and the Voice gets one
        // Play command in the gesture recognition domain.
        AppHost.waitFor("the gestures", () -> gestures.equals(Collections.singletonList(2))
                && voice.seen.equals(Collections.singletonList("AliGenie.Gesture.Recognition/Play{}")));
        client.stop();
        genie.stopGesture();
        // Stopping both clients must leave the service with no started gesture client.
        AppHost.waitFor("both stopped", () -> service.gestures.started.isEmpty());
    }

    @Test
    public void visionAndChildFaceClientsHearThatThereIsNoCamera() throws Exception {
        AppHost.server();
        AssistantService service = AppHost.startAssistant();
        List<String> statuses = new CopyOnWriteArrayList<>();
        VisionClient.onStatusListerner visionStatus = status -> statuses.add("vision " + status);
        VisionClient.OnDataListerner frames = data -> statuses.add("frame");
        VisionClient vision = new VisionClient(app());
        // The frame listener is given with the size; the final check requires it never to be
        // called, since no camera produces frames.
        vision.setSize(320, 240, frames);
        vision.setStatusListerner(visionStatus);
        vision.setMode(VisionClient.SCENE_MODE_MONITOR);
        vision.start();
        ChildFaceClient face = new ChildFaceClient(app());
        face.setStatusListerner(status -> statuses.add("face " + status));
        face.start();
        face.setChildFace(true);
        // Both clients report status -1 to their status listeners.
        AppHost.waitFor("the statuses", () -> statuses.contains("vision -1") && statuses.contains("face -1"));
        // The service records the start request with width under "w" and mode under "m".
        Bundle started = service.vision.started.values().iterator().next();
        assertEquals(320, started.getInt("w"));
        assertEquals(VisionClient.SCENE_MODE_MONITOR, started.getInt("m"));
        // Child face mode is set after start, so its flag "c" is awaited separately.
        AppHost.waitFor("child faces on", () -> service.childFace.started.values().iterator().next().getBoolean("c"));
        vision.stop();
        face.stop();
        AppHost.waitFor("both stopped", () -> service.vision.started.isEmpty() && service.childFace.started.isEmpty());
        assertFalse(statuses.contains("frame"));
    }

    @Test
    public void mmiManagerFollowsTheFrontScreen() throws Exception {
        AppHost.server();
        AssistantService service = AppHost.startAssistant();
        MmiManager mmi = MmiManager.getInstance(app());
        mmi.init(app());
        // setup() takes the activity through create, start and resume so it becomes the front
        // screen the manager reports.
        ActivityController<MmiScreen> screen = Robolectric.buildActivity(MmiScreen.class).setup();
        AppHost.waitFor("the voice info", () -> service.mmi.items.containsKey(3));
        // The service lists the front screen's class name under "pn".
        assertEquals(MmiScreen.class.getName(), service.mmi.items.get(3).getString("pn"));
        assertTrue(service.mmi.items.get(3).getBoolean("ie"));

        MmiEvent next = new MmiEvent();
        next.setCode(MmiEvent.EVENT_CODE_DIRECTION_NEXT);
        next.setExtraData(new byte[]{3, 1});
        // The service's dispatch goes to the front screen's onDispatchEvent and returns its
        // handled response.
        assertTrue(service.mmi.dispatch(next).isHandled());
        assertEquals(Collections.singletonList(MmiEvent.EVENT_CODE_DIRECTION_NEXT), screen.get().events);
        assertArrayEquals(new byte[]{3, 1}, screen.get().extra);
        // Capability 1200 can be started, sent a command and stopped while the service runs;
        // without it startCapability returns false.
        assertTrue(mmi.startCapability(1200));
        assertTrue(mmi.sendCommandToCapability(1200, next).isHandled());
        assertTrue(mmi.stopCapability(1200));

        // The service dies and comes back: the front screen's infos reach the new one in full.
        service.stop();
        // Lets the SDK notice the old service is gone before the new one starts.
        AppHost.settle(500);
        AssistantService restarted = AppHost.startAssistant();
        AppHost.waitFor("the voice info again", () -> restarted.mmi.items.containsKey(3));

        // Pausing the front screen must unregister it from the restarted service.
        screen.pause();
        AppHost.waitFor("the client gone", () -> !restarted.mmi.registered());
    }

    @Test
    public void tmailAppGetsTheOpenIdsAndTheVoiceServiceFromTheAssistant() throws Exception {
        AppHost.server();
        Consts.setUmengChannel("3002");
        // A new process holds no Genie ids yet.
        Consts.setTmailUserId("-1");
        Consts.setTmailDeviceId("-1");
        AssistantService service = AppHost.startAssistant();
        service.userOpenId = "user-openid-1";
        service.deviceOpenId = "device-openid-1";
        // Starting the app must fetch both open ids and register MainActivity as the foreground
        // voice client.
        AppHost.startApp(null);
        AppHost.waitFor("the ids", () -> "user-openid-1".equals(Consts.getTmailUserId())
                && "device-openid-1".equals(Consts.getTmailDeviceId()));
        AppHost.waitFor("the voice service", () -> service.asr.foreground() != null
                && MainActivity.class.getName().equals(service.asr.foreground().className));
        // The app shows a toast when the voice service registration succeeds.
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("语音服务注册成功"));
        // The system pauses the screens left open: their voice clients let the service go, or they
        // would register again with the next test's service.
        AppHost.pauseAll();
    }
}
