/*
 * Throws uncaught exceptions on a new background thread and checks what the app's default handler
 * starts. Normally it starts CrashDialogActivity with new-task and clear-task flags; with Consts
 * debug mode on it starts DebugSafeModeTipActivity. crashToDialog chains the crash, the
 * started-intent check and the launch, after which the tests press the dialog's restart or exit
 * buttons. The exit is checked through AppHost.exitStatusOf and ShadowProcess.
 */
package com.ixrotro.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixrotro.reader.activity.CrashDialogActivity;
import com.ixrotro.reader.activity.MainActivity;
import com.ixrotro.reader.activity.SplashActivity;
import com.ixrotro.reader.support.DebugSafeModeTipActivity;
import com.ixrotro.reader.util.Consts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;


/**
 * Job 29: a crash on a background thread reaches the handler EApplication.initException installs,
 * which opens CrashDialogActivity (DebugSafeModeTipActivity in debug mode); its buttons restart or
 * end the app.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashRecoveryJobTest {

    /** A background thread dies of an uncaught exception; the JVM hands it to the default handler. */
    private static void crashInBackground(String message) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        }, "worker");
        thread.start();
        // join returns only after the thread has died, and its uncaught handler runs before that,
        // so the handler's start request already exists when the caller asks for it.
        thread.join();
    }

    private static CrashDialogActivity crashToDialog() throws Exception {
        crashInBackground("boom in worker");
        Intent intent = AppHost.awaitStarted();
        assertEquals(CrashDialogActivity.class.getName(), intent.getComponent().getClassName());
        // The flags must be exactly these two, with no others set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        return AppHost.launch(intent);
    }

    @Test
    public void backgroundCrashOpensCrashDialogAndRestartReloadsTheApp() throws Exception {
        AppHost.server();
        MainActivity main = AppHost.startApp(null);
        // Drains intents started during startup, so awaitStarted in crashToDialog returns the
        // crash's intent rather than an earlier launch.
        while (AppHost.nextStarted() != null) {
            // what the start left behind
        }
        CrashDialogActivity dialog = crashToDialog();

        // Back and Escape do not close it.
        assertTrue(dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(dialog.onKeyDown(KeyEvent.KEYCODE_ESCAPE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ESCAPE)));
        assertFalse(dialog.isFinishing());

        dialog.findViewById(R.id.activity_crash_dialog_restart).performClick();
        Intent restart = AppHost.awaitStarted();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The restart reopens Splash with defaultIndex 2, and both the old main screen and the
        // dialog are finishing.
        assertEquals(2, restart.getIntExtra("defaultIndex", -1));
        assertTrue(main.isFinishing());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void debugModeShowsTheCrashLogOnceAndLaterCrashesOpenNothing() throws Exception {
        AppHost.server();
        // Debug mode is set before the crash, so the handler chooses the safe-mode tip screen.
        Consts.setIsDebug(true);
        crashInBackground("boom in debug");
        Intent intent = AppHost.awaitStarted();
        assertEquals(DebugSafeModeTipActivity.class.getName(), intent.getComponent().getClassName());
        DebugSafeModeTipActivity tip = AppHost.launch(intent);
        ViewGroup frame = tip.findViewById(android.R.id.content);
        // The log is the second child of the linear layout inside the tip's scroll view.
        LinearLayout content = (LinearLayout) ((ScrollView) frame.getChildAt(0)).getChildAt(0);
        String log = ((TextView) content.getChildAt(1)).getText().toString();
        assertTrue(log, log.contains("IllegalStateException: boom in debug"));

        // In safe mode a further crash is only bandaged.
        crashInBackground("second boom");
        AppHost.settle(200);
        // Nothing is started for the second crash, even after the looper has settled.
        assertNull(AppHost.nextStarted());
    }

    @Test
    public void exitKillsTheProcessAndEndsTheVm() throws Exception {
        AppHost.server();
        CrashDialogActivity dialog = crashToDialog();
        // exitStatusOf runs the click and returns the exit status, which is asserted to be 1,
        // while the process is recorded as killed.
        int status = AppHost.exitStatusOf(() -> dialog.findViewById(R.id.activity_crash_dialog_exitapp).performClick());
        assertTrue(dialog.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals(1, status);
    }
}
