package com.ixrotro.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.provider.Settings;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.ixrotro.reader.activity.LoginQRAlertActivity;
import com.ixrotro.reader.activity.MainActivity;
import com.ixrotro.reader.activity.PayActivity;
import com.ixrotro.reader.activity.RecordActivity;
import com.ixrotro.reader.activity.SplashActivity;
import com.ixrotro.reader.services.RecordServices;
import com.ixrotro.reader.util.Consts;
import com.ixrotro.reader.util.MMKVUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import cn.jzvd.Jzvd;
import stubserver.StandInServer;

/**
 * Jobs 12 and 13: recording a reading in RecordActivity with the bound RecordServices, its score
 * from the engine stand-in, the score popup and publishing the reading; the gates before recording.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class RecordJobsTest {

    /** 静夜思: 20 characters, about 6.7 s to read aloud. */
    private static final String EXAMPLE = "2001";

    /**
     * Set by each test before any helper runs, since recordWholeClip and payThroughStandIn read
     * it.
     */
    private StandInServer server;

    /**
     * Jobs 12 and 13: a non-VIP user is sent to pay; once paid (and /auth asked on return) the
     * card's "我要配音" opens RecordActivity, the microphone prompt is answered, the reading is
     * recorded to Consts' file while the READ clip plays, scored by the engine from that file,
     * the popup shows stars and counters, and upload publishes it: the work shows under review
     * on the My tab after the restart.
     */
    @Test
    public void paidUserRecordsScoredReadingAndPublishesIt() throws Exception {
        server = AppHost.server();
        AppHost.bindDevice("10002");
        MainActivity main = AppHost.startApp(null);
        ViewGroup card = openExampleCard(main, "静夜思");
        View toRecord = card.findViewById(R.id.fragment_recommend_to_record_layout);

        toRecord.performClick();
        Intent pay = AppHost.awaitStarted();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        payThroughStandIn(main, pay, "10002");

        // Repeated taps in these tests always come at least 2.1 s apart.
        AppHost.settle(2100);
        toRecord.performClick();
        Intent open = AppHost.awaitStarted();
        // The example id travels inside the "params_bundle" bundle extra, not as a top-level
        // extra.
        assertEquals(EXAMPLE, open.getBundleExtra("params_bundle").getString("exampleId"));
        // The recorder service is created and registered for binding before the screen is
        // launched.
        RecordActivity record = openRecordScreen(open);
        answerMicrophonePrompt(record, PackageManager.PERMISSION_GRANTED);

        // A steady voice (no rise and fall) for the whole 8 s clip.
        ShadowAudioRecord.setSource(voice(3000));
        // The READ clip is described as 8 s, so recording stops when the player reports its end.
        File wav = recordWholeClip(record, 8000);
        PopupWindow popup = awaitScorePopup();
        // 16 kHz 16-bit mono after a 44-byte header; never more than the clock gave.
        long seconds10 = (wav.length() - 44) * 10 / 32000;
        assertTrue("recorded " + seconds10 / 10.0 + " s", seconds10 >= 70 && seconds10 <= 80);

        View score = popup.getContentView();
        AppHost.settle(5500);
        assertEquals("100/100", AppHost.text(score, R.id.popupwindow_record_status_over_completion_text));
        assertEquals("100/100", AppHost.text(score, R.id.popupwindow_record_status_over_correctrate_text));
        assertEquals("100/100", AppHost.text(score, R.id.popupwindow_record_status_over_speed_text));
        assertEquals("0/100", AppHost.text(score, R.id.popupwindow_record_status_over_intonation_text));
        // score = 100*0.5 + overall 90*0.3 + 100*0.1 + 0*0.1 = 87: five stars.
        assertEquals(5, starsShown(score.findViewById(R.id.popupwindow_record_status_over_ratingbar)));

        score.findViewById(R.id.popupwindow_record_status_over_upload).performClick();
        View success = score.findViewById(R.id.popupwindow_record_status_uploading_success_frame);
        AppHost.waitFor("the upload success frame", () -> success.getVisibility() == View.VISIBLE);
        JsonObject work = newestWork("10002");
        assertEquals("CHECK", work.get("status").getAsString());
        assertEquals(EXAMPLE, work.get("exampleId").getAsString());
        assertEquals("87", work.get("score").getAsString());
        // The uploaded audio must match the local WAV byte for byte.
        assertTrue(Arrays.equals(Files.readAllBytes(wav.toPath()), fetch(work.get("audioPath").getAsString())));

        success.findViewById(R.id.popup_record_status_upload_success_btn).performClick();
        Intent restart = AppHost.awaitStarted();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(0, restart.getIntExtra("defaultIndex", -1));
        // The success button finishes both screens and restarts through SplashActivity on tab 0.
        assertTrue(record.isFinishing() && main.isFinishing());
        AppHost.launch(restart);
        // SplashActivity then starts MainActivity, which is launched in turn.
        MainActivity home = AppHost.launch(AppHost.awaitStarted());
        RadioGroup tabs = home.findViewById(R.id.main_left_tab_layout);
        AppHost.waitFor("the My tab", () -> tabs.getCheckedRadioButtonId() == R.id.main_left_tab_layout_myinfo);
        ViewGroup works = home.findViewById(R.id.fragment_my_recyclerview);
        // The null check keeps the wait going while the My tab has not yet inflated its list.
        AppHost.waitFor("my works", () -> works != null && works.getChildCount() > 0);
        View newest = works.getChildAt(0);
        assertEquals("静夜思", AppHost.text(newest, R.id.adapter_item_record_user_name));
        assertTrue(newest.findViewById(R.id.adapter_item_record_user_examine_layout).isShown());
    }

    /**
     * Job 12's gates on the mike, reached by a typeA deep link without login: the demo clip plays
     * for anyone; the microphone prompt comes first (after a denial the app's settings page
     * opens instead); then not logged in goes to login, and logged in but not VIP to PayActivity.
     */
    @Test
    public void mikeAsksMicrophoneThenLoginThenPayment() throws Exception {
        server = AppHost.server();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("ixrotroreader://open?type=typeA&exampleId=" + EXAMPLE + "&backModel=home"))).setup().get();
        // Gives the splash screen time to show its agreement button.
        AppHost.settle(200);
        splash.findViewById(R.id.activity_splash_agreement_ok).performClick();
        Intent open = AppHost.awaitStarted();
        RecordActivity record = openRecordScreen(open);

        describeClip(server.baseUrl() + "/files/example-" + EXAMPLE + ".mp4", 4000);
        record.findViewById(R.id.activity_record_demonstration).performClick();
        // Playback goes on to STATE_PLAYING only once the surface is handed over.
        showVideoSurface(record);
        Jzvd player = record.getJZVideoView();
        AppHost.waitFor("the demo clip playing", () -> player.state == Jzvd.STATE_PLAYING);
        assertEquals(server.baseUrl() + "/files/example-" + EXAMPLE + ".mp4", player.jzDataSource.getCurrentUrl().toString());

        View mike = record.findViewById(R.id.activity_record_mike_icon);
        answerMicrophonePrompt(record, PackageManager.PERMISSION_DENIED);
        // A denial is stored as "-1" under "record_granted", and the next tap reads it to open the
        // settings page.
        assertEquals("-1", MMKVUtil.getInstance().decodeString("record_granted"));
        AppHost.settle(2100);
        mike.performClick();
        Intent settings = AppHost.awaitStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        // The user allows the microphone in the settings page.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AppHost.settle(2100);
        mike.performClick();
        Intent login = AppHost.awaitStarted();
        assertEquals(LoginQRAlertActivity.class.getName(), login.getComponent().getClassName());
        logInByQr(login, "10002");

        AppHost.settle(2100);
        mike.performClick();
        Intent pay = AppHost.awaitStarted();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
    }

    /** Job 12: the screen closed before its recorder service connected (here it never does) closes cleanly. */
    @Test
    public void closedBeforeTheRecorderConnects() throws Exception {
        server = AppHost.server();
        Application app = RuntimeEnvironment.getApplication();
        // bindService for RecordServices now fails, so onServiceConnected is never called.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, RecordServices.class));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("ixrotroreader://open?type=typeA&exampleId=" + EXAMPLE + "&backModel=home"))).setup().get();
        AppHost.settle(200);
        splash.findViewById(R.id.activity_splash_agreement_ok).performClick();
        // A controller is kept so this test drives pause, stop and destroy itself.
        ActivityController<RecordActivity> record = AppHost.open(AppHost.awaitStarted());
        AppHost.settle(500);
        record.pause().stop().destroy();
        assertTrue(record.get().isDestroyed());
    }

    /** Job 12: a recording with no voice in it cannot be scored: "录音失败", and no popup. */
    @Test
    public void silentRecordingFails() throws Exception {
        RecordActivity record = paidRecordScreen("10003");
        // Amplitude 0 makes every sample zero.
        ShadowAudioRecord.setSource(voice(0));
        recordWholeClip(record, 2000);
        AppHost.waitFor("the failure toast", () -> "录音失败".equals(ShadowToast.getTextOfLatestToast()));
        AppHost.settle(500);
        PopupWindow latest = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The latest popup may be absent or a different one; only the score popup has the upload
        // button.
        assertTrue(latest == null || latest.getContentView().findViewById(R.id.popupwindow_record_status_over_upload) == null);
    }

    /**
     * Job 13: re-record records again (a new file replaces the first in Consts); an upload that
     * cannot reach the backend shows the failure frame, whose retry sends again and whose cancel
     * closes the popup.
     */
    @Test
    public void reRecordAndUploadFailureWithRetry() throws Exception {
        RecordActivity record = paidRecordScreen("10003");
        ShadowAudioRecord.setSource(voice(3000));
        File first = recordWholeClip(record, 3000);
        View score = awaitScorePopup().getContentView();

        AppHost.settle(2100);
        score.findViewById(R.id.popupwindow_record_status_over_replay).performClick();
        AppHost.waitFor("the popup closed", () -> !score.isAttachedToWindow());
        // Re-record plays the clip again, and the new player needs its surface again.
        showVideoSurface(record);
        // A new recording shows up as a different File object in Consts.
        AppHost.waitFor("a second recording", () -> Consts.getmRecordSaveFile() != null && !first.equals(Consts.getmRecordSaveFile()));
        View again = awaitScorePopup().getContentView();

        server.stop();
        again.findViewById(R.id.popupwindow_record_status_over_upload).performClick();
        View failed = again.findViewById(R.id.popupwindow_record_status_uploading_error_frame);
        AppHost.waitFor("the upload failure frame", () -> failed.getVisibility() == View.VISIBLE);
        View uploading = again.findViewById(R.id.popupwindow_record_status_uploading_frame);
        failed.findViewById(R.id.popupwindow_record_status_uploading_error_re_upload).performClick();
        // Tapping retry swaps the frames before the second attempt completes.
        assertEquals(View.GONE, failed.getVisibility());
        assertEquals(View.VISIBLE, uploading.getVisibility());
        AppHost.waitFor("the failure frame again", () -> failed.getVisibility() == View.VISIBLE);
        failed.findViewById(R.id.popupwindow_record_status_uploading_error_cancel_upload).performClick();
        AppHost.waitFor("the popup closed", () -> !again.isAttachedToWindow());
    }

    // ---- helpers ----

    /** A logged-in user who has paid, on the record screen of 静夜思 with the microphone allowed. */
    private RecordActivity paidRecordScreen(String uid) throws Exception {
        server = AppHost.server();
        AppHost.bindDevice(uid);
        MainActivity main = AppHost.startApp(null);
        ViewGroup card = openExampleCard(main, "静夜思");
        View toRecord = card.findViewById(R.id.fragment_recommend_to_record_layout);
        toRecord.performClick();
        payThroughStandIn(main, AppHost.awaitStarted(), uid);
        AppHost.settle(2100);
        toRecord.performClick();
        RecordActivity record = openRecordScreen(AppHost.awaitStarted());
        answerMicrophonePrompt(record, PackageManager.PERMISSION_GRANTED);
        return record;
    }

    /** Opens the Character tab and the card of the example with this title. */
    private static ViewGroup openExampleCard(MainActivity main, String title) throws InterruptedException {
        main.findViewById(R.id.main_left_tab_layout_character).performClick();
        View[] card = new View[1];
        AppHost.waitFor("the example " + title, () -> (card[0] = AppHost.findByText(main.getWindow().getDecorView(), title)) != null);
        ((View) card[0].getParent()).performClick();
        ViewGroup frame = main.findViewById(R.id.character_version_three_fragment_layout);
        AppHost.waitFor("the example card", () -> frame.isShown() && frame.findViewById(R.id.fragment_recommend_to_record_layout) != null);
        AppHost.settle(300);
        return frame;
    }

    /**
     * The pay screen creates an order on open; the stand-in is told it was paid; the pay screen
     * closes and MainActivity comes back to the front (its onResume asks /auth).
     */
    private void payThroughStandIn(MainActivity main, Intent pay, String uid) throws Exception {
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // Main is paused and stopped by hand so that the resume below runs onResume and its /auth
        // call, as a real return to the front would.
        system.callActivityOnPause(main);
        system.callActivityOnStop(main);
        Activity payScreen = AppHost.launch(pay);
        // The order exists only once the pay screen has created it on open.
        AppHost.waitFor("an order", () -> server.latestOrderId(uid) != null);
        server.markOrderPaid(server.latestOrderId(uid));
        AppHost.waitFor("the pay screen to close", payScreen::isFinishing);
        // The order is restart, start, resume, as when an activity returns from the back stack.
        system.callActivityOnRestart(main);
        system.callActivityOnStart(main);
        system.callActivityOnResume(main);
        AppHost.settle(500);
    }

    /** Launches RecordActivity; the system's part of its bindService is to create RecordServices. */
    private static RecordActivity openRecordScreen(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, RecordServices.class);
        // The service is created once here, and its binder is what every bindService for this
        // Intent receives.
        RecordServices service = Robolectric.buildService(RecordServices.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        RecordActivity record = AppHost.launch(intent);
        AppHost.settle(500);
        return record;
    }

    /** Taps the mike without the microphone permission, and answers the system prompt. */
    private static void answerMicrophonePrompt(RecordActivity record, int answer) throws InterruptedException {
        record.findViewById(R.id.activity_record_mike_icon).performClick();
        // Without the permission, the first tap shows this toast and then asks the system.
        assertEquals("未获得录音权限", ShadowToast.getTextOfLatestToast());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", AppHost.awaitStarted().getAction());
        String[] asked = shadowOf(record).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[0]);
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // The grant comes first so that a permission check inside the callback agrees with the
            // answer.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        }
        // The prompt is answered by calling the result callback directly, with the request code
        // the activity used.
        record.onRequestPermissionsResult(shadowOf(record).getLastRequestedPermission().requestCode, asked, new int[]{answer});
    }

    /**
     * Taps the mike: the READ clip (described to the player as lasting clipMs and starting to
     * render at once) plays while the reading is recorded, until the clip ends.
     */
    private File recordWholeClip(RecordActivity record, int clipMs) throws InterruptedException {
        describeClip(server.baseUrl() + "/files/origin-" + EXAMPLE + ".mp4", clipMs);
        // Kept so that a file left from an earlier recording is not taken for the new one.
        File before = Consts.getmRecordSaveFile();
        AppHost.settle(2100);
        record.findViewById(R.id.activity_record_mike_icon).performClick();
        assertEquals("配音中", AppHost.text(record.getWindow().getDecorView(), R.id.activity_record_mike_status));
        showVideoSurface(record);
        // Recording has started once Consts points at a file other than the one before.
        AppHost.waitFor("the recording", () -> Consts.getmRecordSaveFile() != null && !Consts.getmRecordSaveFile().equals(before));
        File wav = Consts.getmRecordSaveFile();
        TextView status = record.findViewById(R.id.activity_record_mike_status);
        // The status returns to "开始朗读" when the clip ends and recording stops.
        AppHost.waitFor("the clip to end", () -> "开始朗读".equals(status.getText().toString()));
        return wav;
    }

    private static void describeClip(String url, int ms) {
        // The duration is ms, with no preparation delay.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(ms, 0);
        // The player reports that rendering started 20 ms into the clip.
        info.scheduleInfoAtOffset(20, 3, 0);    // MEDIA_INFO_VIDEO_RENDERING_START
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
    }

    /**
     * The display's part: the player's TextureView gets its surface when first drawn by the
     * hardware renderer, which Robolectric does not run.
     */
    private static void showVideoSurface(RecordActivity record) {
        TextureView view = record.getJZVideoView().textureView;
        // Texture name 0 is passed, and the size is the view's laid-out width and height.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), view.getWidth(), view.getHeight());
    }

    /** The microphone hears a steady tone of this amplitude (0 is silence). */
    private static ShadowAudioRecord.AudioRecordSource voice(int amplitude) {
        return new ShadowAudioRecord.AudioRecordSource() {
            // The sample counter lives across reads, so the wave continues without a jump between
            // buffers.
            long n;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    // The period is 32 samples, which is 500 Hz at 16 kHz, with a peak of
                    // amplitude.
                    data[offset + i] = (short) (amplitude * Math.sin(2 * Math.PI * (n++ % 32) / 32));
                }
                // Every read fills the whole request, so the recorder is never short of samples.
                return size;
            }
        };
    }

    private static PopupWindow awaitScorePopup() throws InterruptedException {
        PopupWindow[] popup = new PopupWindow[1];
        // Requiring the popup to be showing and to have the upload button skips the permission
        // prompt and other popups.
        AppHost.waitFor("the score popup", () -> (popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && popup[0].isShowing() && popup[0].getContentView().findViewById(R.id.popupwindow_record_status_over_upload) != null);
        return popup[0];
    }

    /** Stars drawn filled, out of 5, from the rating bar's pixels. */
    private static int starsShown(View bar) {
        Bitmap bitmap = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        long filled = 0, empty = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int c = bitmap.getPixel(x, y);
                // Only these two exact colours count; anti-aliased edge pixels of other shades are
                // ignored.
                if (c == 0xFFFFC107) filled++;
                else if (c == 0xFFDDDDDD) empty++;
            }
        }
        // For example, 4000 filled and 1000 empty pixels give 5 × 0.8 = 4 stars. If neither colour
        // is found, 0/0 is NaN and Math.round gives 0.
        return Math.round(5f * filled / (filled + empty));
    }

    /** The user's newest work, as the stand-in answers /userRead/my. */
    private JsonObject newestWork(String uid) {
        JsonObject reply = AppHost.api("GET", "/userRead/my", uid, null);
        JsonObject newest = null;
        for (com.google.gson.JsonElement e : reply.getAsJsonArray("data")) {
            JsonObject read = e.getAsJsonObject().getAsJsonObject("userRead");
            // gmtCreated is compared as a number, and a tie keeps the work seen first.
            if (newest == null || Long.parseLong(read.get("gmtCreated").getAsString()) > Long.parseLong(newest.get("gmtCreated").getAsString())) {
                newest = read;
            }
        }
        // The test fails here if the user has no works.
        assertNotNull(newest);
        return newest;
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Picks the QR tab, has the stand-in confirm the scan as this user, and waits for the screen to close. */
    private void logInByQr(Intent login, String uid) throws Exception {
        Activity screen = AppHost.launch(login);
        AppHost.settle(2100);
        screen.findViewById(R.id.activity_loginalertqr_qrcode).performClick();
        AppHost.confirmQr(uid);
        AppHost.waitFor("the login screen to close", screen::isFinishing);
    }
}
