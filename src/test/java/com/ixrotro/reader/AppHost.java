package com.ixrotro.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.RadioGroup;

import com.alibaba.ailabs.ipc.server.MultiProvider;
import com.ixrotro.reader.activity.MainActivity;
import com.ixrotro.reader.activity.SplashActivity;

import com.ixrotro.reader.application.EApplication;
import com.ixrotro.reader.popwindow.PopWindowUtil;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.DeviceUuidFactory;
import com.ixrotro.reader.util.ThroughUtil;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubassistant.AssistantService;
import stubserver.StandInServer;

/**
 * The host's part for tests and the start: one backend stand-in for the JVM, the app pointed at it
 * once Robolectric has created EApplication from the manifest, and the main looper idled while the
 * stand-in's replies come in on OkHttp's threads.
 */
public final class AppHost {

    /**
     * One server for the whole JVM; tests share it and reset it rather than start a new one.
     */
    private static StandInServer server;

    private AppHost() {
    }

    /**
     * Points Consts at the backend stand-in (started once for the JVM, and again after a test has
     * stopped it; back to its seed data for each test); call after the Application exists. A test
     * starts as a new process would: the app's static state is what the classes give.
     */
    public static StandInServer server() throws Exception {
        if (server == null || server.isStopped()) {
            // A restart may get a new base URL, which is why Consts is pointed at it below on
            // every call.
            server = StandInServer.start();
        } else {
            // Reset is cheaper than a restart and returns the seed data, so tests do not see each
            // other's changes.
            server.reset();
        }
        Consts.setFinalApi(server.baseUrl());
        // These statics outlive a test in the same JVM. Clearing them makes each test start as a
        // fresh process would.
        Consts.setmConstsUserBean(null);
        Consts.setmConstsBaiDuUserBean(null);
        Consts.setIsYFVip(false);
        Consts.setHasOtherEvent(false);
        ThroughUtil.mThroughTypeBean = null;
        EApplication.mActivityList.clear();
        // PopWindowUtil keeps popups and its presenter in private statics. Clearing them stops a
        // new test from showing popups tied to the last test's activities. Renaming a field makes
        // this throw NoSuchFieldException.
        for (String name : new String[]{"mPopupWindow", "recordPopupWindow", "eventPopupWindow", "dialog_view", "mPresenter"}) {
            Field field = PopWindowUtil.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        return server;
    }

    /**
     * Starts the assistant-service stand-in and registers its providers, as the device runs it; a
     * test calls it after AppHost.server(). One that ran before is stopped first.
     */
    public static AssistantService startAssistant() {
        AssistantService service = AssistantService.start(RuntimeEnvironment.getApplication());
        // The host provider is published first; the two providers created next are registered
        // under the service.
        service.publish(Robolectric.buildContentProvider(MultiProvider.class).create(AssistantService.HOST).get());
        ContentProviderController.of(service.provider).create(AssistantService.PROVIDER);
        ContentProviderController.of(service.dataCenter).create(AssistantService.DATA_CENTER);
        return service;
    }

    /** Binds this device to a seeded user on the stand-in, as an earlier login would have. */
    public static void bindDevice(String uid) {
        // Needs DeviceUuidFactory to have run (EApplication.onCreate), otherwise the uid is bound
        // to a null device code.
        server.bindDevice(DeviceUuidFactory.getUuid(), uid);
    }

    /**
     * Launches the launcher activity, accepts the first-run consent as a user would and follows the
     * app's routing until MainActivity shows its tab bar. With a name prefix, each screen reached is
     * drawn to target/screens/.
     */
    public static MainActivity startApp(String screens) throws Exception {
        // setup() drives create, start, resume and visible, as a real launch would.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle(200);
        if (screens != null) {
            screenshot(splash, screens + "-splash");
        }
        View ok = splash.findViewById(R.id.activity_splash_agreement_ok);
        // The consent view shows only on first run; later launches skip straight to routing.
        if (ok.isShown()) {
            ok.performClick();
        }
        // Robolectric only records the start request, so MainActivity is built here from the app's
        // own intent.
        MainActivity main = launch(awaitStarted());
        RadioGroup tabs = main.findViewById(R.id.main_left_tab_layout);
        // -1 means no tab is checked yet, i.e. the tab bar has not been filled from the server
        // data.
        waitFor("the tab bar", () -> tabs.getVisibility() == View.VISIBLE && tabs.getCheckedRadioButtonId() != -1);
        settle(1500);
        if (screens != null) {
            screenshot(main, screens + "-home");
        }
        return main;
    }

    /** Idles the main looper until the condition holds, waiting for replies; fails after 30 s. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            // idleFor advances the looper's fake clock and runs due tasks. The real sleep below
            // lets OkHttp threads deliver replies. The 30 s limit is wall-clock time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Lets pending replies arrive and their work run, for the given time. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // One last idle, so work posted during the final sleep still runs before returning.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The next activity the app asked the system to start, or null. */
    public static Intent nextStarted() {
        // Each call removes the intent it returns, so a start can be seen only once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the app asks to start an activity and returns that intent. */
    public static Intent awaitStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        // The array lets the lambda keep the intent it removed.
        waitFor("an activity start", () -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** Creates, starts and resumes the activity that an intent of the app names. */
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        return AppHost.<T>open(intent).get();
    }

    /** As launch, keeping the controller that drives the activity's lifecycle further. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> open(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component; an implicit one throws NullPointerException
        // here.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Confirms the device's login QR on the stand-in as this user, once the app has asked for one. */
    public static void confirmQr(String uid) throws InterruptedException {
        waitFor("the login QR", () -> {
            try {
                server.confirmQrLogin(DeviceUuidFactory.getUuid(), uid);
                return true;
            } catch (IllegalStateException notYet) {
                return false;
            }
        });
    }

    /** Waits until the app asks to start this activity, passing over other starts; its intent. */
    public static Intent started(Class<?> cls) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName(), () -> {
            Intent i;
            // Starts of other activities are consumed and dropped, and nextStarted will not return
            // them later.
            while ((i = nextStarted()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The shown TextView under v whose text is exactly this, or null. */
    public static View findByText(View v, String text) {
        // contentEquals compares characters, so styled text matches too. isShown requires the view
        // and all its ancestors to be visible.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findByText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the TextView with this id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The content of the popup now showing, or null. */
    public static View popup() {
        // Only the most recently opened popup is checked; an older one still showing is not found.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window != null && window.isShowing() ? window.getContentView() : null;
    }

    /**
     * Runs a tap that ends the app with System.exit, keeping this JVM alive, and returns the exit
     * status the app asked for (Integer.MIN_VALUE if it asked none).
     */
    public static int exitStatusOf(Runnable tap) {
        int[] status = {Integer.MIN_VALUE};
        System.setSecurityManager(new SecurityManager() {
            // Every other check passes, including the setSecurityManager(null) in the finally
            // below.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                // The status is recorded before throwing, so the JVM does not exit.
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            tap.run();
        } finally {
            // Always restored, so later code and tests run without this manager.
            System.setSecurityManager(null);
        }
        return status[0];
    }

    /** The system pausing a screen that another covers (Activity.performPause). */
    public static void pause(Activity activity) throws Exception {
        // performPause is not public API, so it is reached by reflection. It runs the onPause path
        // as the system would.
        Method perform = Activity.class.getDeclaredMethod("performPause");
        perform.setAccessible(true);
        perform.invoke(activity);
    }

    /** The system resuming a screen when the one over it finishes (Activity.performResume). */
    public static void resume(Activity activity) throws Exception {
        Method perform = Activity.class.getDeclaredMethod("performResume", boolean.class, String.class);
        perform.setAccessible(true);
        perform.invoke(activity, false, "back");
    }

    /**
     * The system pausing every screen a test left open, so that their voice clients let the
     * assistant service go instead of registering again with the next test's.
     */
    public static void pauseAll() throws Exception {
        // Iterates over a copy, so a screen that changes the list while pausing does not break the
        // loop.
        for (Activity activity : new ArrayList<>(EApplication.mActivityList)) {
            pause(activity);
        }
    }

    /** One request to the stand-in as the given user's device would send it; null on an error status. */
    public static JsonObject api(String method, String path, String uid, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Consts.getFinalApi() + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("uid", uid);
            c.setRequestProperty("channelCode", Consts.getUmengChannel());
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            }
            // An error status returns null without reading the error body.
            if (c.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            // Wrapped so tests can call this without declaring IOException.
            throw new UncheckedIOException(e);
        }
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // At least 1 px per side, since createBitmap rejects a zero size for a view not yet laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        // The path is relative to the working directory of the test run.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
