/*
 * Listeners subscribed under a name receive the events published with that name.
 */
package com.alibaba.ailabs.ipc.event;

/**
 * Publish/subscribe by event name.
 */
public interface IEventBus {
    void subscribe(String name, OnEventListener listener);

    void unsubscribe(String name, OnEventListener listener);

    void publish(Event event);
}
