/*
 * Receives each Event delivered under a name it was subscribed to.
 */
package com.alibaba.ailabs.ipc.event;

public interface OnEventListener {
    void onEvent(Event event);
}
