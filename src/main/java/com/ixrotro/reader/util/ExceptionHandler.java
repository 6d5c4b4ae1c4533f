package com.ixrotro.reader.util;

/**
 * Callbacks through which Cockroach reports crashes. See Cockroach for when each one runs.
 */
public abstract class ExceptionHandler {

    /**
     * Every uncaught exception, on the thread that threw it, before any other callback.
     */
    protected abstract void onUncaughtExceptionHappened(Thread thread, Throwable throwable);

    /**
     * A later crash of a background thread while the app is already in safe mode; the app keeps
     * running. Runs on the main thread.
     */
    protected abstract void onBandageExceptionHappened(Throwable throwable);

    /**
     * The first crash the app survived (a background thread died, the main thread is fine):
     * from now on the app runs in safe mode. Runs on the main thread.
     */
    protected abstract void onEnterSafeMode();

    /**
     * The main thread itself crashed: its looper has stopped, so the screen can no longer be
     * drawn (black screen). Runs on the main thread, after onUncaughtExceptionHappened.
     */
    protected abstract void onMayBeBlackScreen(Throwable e);

}
