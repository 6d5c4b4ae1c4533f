package com.alibaba.ailabs.agui.event;

/**
 * Implemented by an Activity that takes MMI events (keys, gestures, vision, voice) while it is in
 * front; the response tells the server whether the event was handled.
 */
public interface OnMmiEventCallback {
    /**
     * The response tells the server whether this event was handled.
     */
    MmiEventResponse onDispatchEvent(MmiEvent event);
}
