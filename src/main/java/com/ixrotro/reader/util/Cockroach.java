package com.ixrotro.reader.util;

import android.content.Context;
import android.os.Handler;

/**
 * 全局异常捕获
 *
 * Installs a default uncaught-exception handler and routes every crash to an ExceptionHandler:
 * <ul>
 * <li>any thread: onUncaughtExceptionHappened, on the crashing thread;</li>
 * <li>a background thread: only that thread is gone, so the app goes on. The first such crash
 * enters safe mode (onEnterSafeMode), later ones are reported with onBandageExceptionHappened;
 * both are posted to the main thread;</li>
 * <li>the main thread: its looper has ended and cannot be restarted from here, so the crash is
 * reported with onMayBeBlackScreen.</li>
 * </ul>
 * The main looper is never looped again from inside one of its own messages: a loop like that
 * never returns to whoever drives the looper (a paused Robolectric looper, for one).
 */
public final class Cockroach {

    private static ExceptionHandler sExceptionHandler;
    private static Handler sMainHandler;
    /**
     * volatile because it is written on the main thread and read by isSafeMode from any thread.
     */
    private static volatile boolean sIsSafeMode = false;
    /**
     * Set while a main-thread crash is being reported. onMayBeBlackScreen may forward the crash
     * to the handler that was the default before install, which is this one again when install
     * ran more than once in the process; that second call is dropped.
     */
    private static boolean sMainCrashReporting = false;

    private Cockroach() {
    }

    /**
     * Replaces the default uncaught-exception handler. Calling it again swaps the
     * ExceptionHandler and starts again out of safe mode, as a new process would.
     */
    public static synchronized void install(Context context, ExceptionHandler exceptionHandler) {
        sExceptionHandler = exceptionHandler;
        sIsSafeMode = false;
        // Set before the default handler is swapped in, so uncaughtException always finds a main
        // handler.
        sMainHandler = new Handler(context.getMainLooper());
        Thread.setDefaultUncaughtExceptionHandler(UNCAUGHT_EXCEPTION_HANDLER);
    }

    /**
     * True once a background crash has been survived.
     */
    public static boolean isSafeMode() {
        return sIsSafeMode;
    }

    private static final Thread.UncaughtExceptionHandler UNCAUGHT_EXCEPTION_HANDLER = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, final Throwable throwable) {
            // Read once, so an install on another thread cannot switch handlers in the middle of
            // one crash.
            final ExceptionHandler handler = sExceptionHandler;
            // The main thread is recognised as the thread that owns the main looper.
            boolean isMainThread = thread == sMainHandler.getLooper().getThread();
            if (isMainThread) {
                // Only the main thread reads and writes this flag, so it needs no locking.
                if (sMainCrashReporting) {
                    return;
                }
                sMainCrashReporting = true;
                try {
                    handler.onUncaughtExceptionHappened(thread, throwable);
                    handler.onMayBeBlackScreen(throwable);
                } finally {
                    sMainCrashReporting = false;
                }
                return;
            }
            handler.onUncaughtExceptionHappened(thread, throwable);
            // Safe mode is only changed on the main thread, so when two background threads crash
            // at once, only one of them enters it.
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!sIsSafeMode) {
                        sIsSafeMode = true;
                        handler.onEnterSafeMode();
                    } else {
                        handler.onBandageExceptionHappened(throwable);
                    }
                }
            });
        }
    };
}
