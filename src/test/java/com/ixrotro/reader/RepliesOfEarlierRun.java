package com.ixrotro.reader;

import com.okhttplib.OkHttpUtil;

import java.lang.reflect.Field;

import okhttp3.OkHttpClient;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Each test is a new run of the app, but OkHttp's threads outlive a test: a reply to the run before
 * may be posted to the main looper while Robolectric sets up the next run, and then reaches an app
 * whose host is gone. Before each setup this waits (10 s at most) until no call of the app's client
 * is running, so every such post is made before Robolectric clears the main looper.
 */
public final class RepliesOfEarlierRun implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            // A missing or renamed "client" field fails every test's setup with
            // IllegalStateException.
            Field field = OkHttpUtil.class.getDeclaredField("client");
            field.setAccessible(true);
            OkHttpClient client = (OkHttpClient) field.get(null);
            long end = System.currentTimeMillis() + 10_000;
            // A null client means the app has made no call yet. After 10 s, setup goes on even if
            // calls remain.
            while (client != null && client.dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } catch (InterruptedException e) {
            // The interrupt flag is restored and setup goes on.
            Thread.currentThread().interrupt();
        }
    }
}
