package com.alibaba.ailabs.genie.assistant.sdk.gesture;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives recognised gestures on the main thread. gestureMap gives the mask bit of each gesture
 * name; the bit of the gesture whose result type is n is 1 << n (Previous 1 ... Down 7, as
 * GenieClient numbers them).
 */
public interface OnGestureListener {

    /**
     * Unmodifiable, so no caller can alter the shared table. Bit 0 is unused; for example, Play is
     * 1 << 3 = 8.
     */
    Map<String, Integer> gestureMap = Collections.unmodifiableMap(new HashMap<String, Integer>() {
        {
            put("Previous", 1 << 1);
            put("Next", 1 << 2);
            put("Play", 1 << 3);
            put("Pause", 1 << 4);
            put("Back", 1 << 5);
            put("Good", 1 << 6);
            put("Down", 1 << 7);
        }
    });

    void onGesture(int type);
}
