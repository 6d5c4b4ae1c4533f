package com.alibaba.ailabs.ipc.utils;

/**
 * Reconnect backoff: the retry count grows by one up to MAX_RETRY_COUNT, and the delay doubles
 * with it from RETRY_BASE_TIMEOUT (500 ms, 1 s, 2 s ... 32 s).
 */
public class Consts {
    private static final int MAX_RETRY_COUNT = 7;
    private static final long RETRY_BASE_TIMEOUT = 500;

    public static int getNextRetryCount(int retryCount) {
        if (retryCount < 0) {
            // A negative count restarts the backoff at 1.
            return 1;
        }
        return retryCount < MAX_RETRY_COUNT ? retryCount + 1 : MAX_RETRY_COUNT;
    }

    public static long getRetryTimeout(int retryCount) {
        int count = Math.max(1, Math.min(retryCount, MAX_RETRY_COUNT));
        // count is clamped to 1..7, so the shift is 0..6: count 7 gives 500 << 6 = 32000 ms.
        return RETRY_BASE_TIMEOUT << (count - 1);
    }
}
