/*
 * Delivers events inside the current process to listeners kept per event name. subscribe appends a
 * listener after removing any earlier copy of it. unsubscribe removes it from one name's list, or
 * from every list when the name is empty. publish hands the event straight to onEvent, which calls
 * the listeners for the event's name. A name's list leaves the map only when it is found empty
 * after a dispatch.
 */
package com.alibaba.ailabs.ipc.event;

import android.text.TextUtils;

import com.alibaba.ailabs.ipc.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventBus implements IEventBus, OnEventListener {

    private static final String        TAG            = "EventBus";
    /**
     * Entries are matched by identity, not equals; because subscribe removes before adding, a
     * listener appears at most once per name.
     */
    private final   Map<String, List<OnEventListener>> mEventListeners = new HashMap<>();

    @Override
    public void onEvent(Event event) {
        List<OnEventListener> listeners = mEventListeners.get(event.getName());
        if (listeners == null) {
            Log.d(TAG, "there is no listeners, name = " + event.getName()+" pid = "+android.os.Process.myPid());
            return;
        }
        // Walks a copy backwards, so a callback that unsubscribes listeners cannot shift the ones
        // not yet called; null entries are removed from the list itself, and listeners
        // unsubscribed meanwhile are skipped. Later subscribers are called first.
        List<OnEventListener> copy = new ArrayList<>(listeners);
        // Listeners subscribed by a callback during this loop are not in the copy, so they first
        // hear the next event with this name.
        for (int i = copy.size() - 1; i >= 0; i--) {
            OnEventListener listener = copy.get(i);
            if (listener == null) {
                Log.d(TAG, "remove listener");
                // remove(Object) with null drops the first null entry from the live list.
                listeners.remove(listener);
                continue;
            }
            if (!listeners.contains(listener)) {
                continue;
            }
            listener.onEvent(event);
            Log.d(TAG, "process listener :" + listener + ",event:" + event.toString());

        }
        if (listeners.isEmpty()) {
            mEventListeners.remove(event.getName());
            Log.d(TAG, "clear eventName :" + event.getName());
        }
    }

    @Override
    public void subscribe(String name, OnEventListener listener) {
        if (TextUtils.isEmpty(name) || listener == null) {
            Log.e(TAG, "name = " + name + "listener =" + listener, new Throwable());
            return;
        }
        List<OnEventListener> listeners = mEventListeners.get(name);
        if (listeners == null) {
            listeners = new ArrayList<>();
            mEventListeners.put(name, listeners);
        } else {
            // Re-subscribing moves the listener to the end of the list, so it is among the first
            // called on the next dispatch.
            remove(name, listeners, listener);
        }
        listeners.add(listener);
        Log.d(TAG, "subscribe: name = " + name + " listener = " + listener);
    }

    /**
     * Scans backwards, pruning null entries it passes, and removes only the first entry identical
     * to the listener; returns false for a null listener or list.
     */
    private boolean remove(String name, List<OnEventListener> listeners, OnEventListener listener) {
        if (listener == null || listeners == null) {
            return false;
        }
        for (int i = listeners.size() - 1; i >= 0; i--) {
            OnEventListener existing = listeners.get(i);
            if (existing == null) {
                listeners.remove(i);
                Log.e(TAG, "maybe error: name = " + name + "has destroy, listener = " + listener, new Throwable());
                continue;
            }
            if (listener == existing) {
                listeners.remove(i);
                Log.d(TAG, "unsubscribe: name = " + name + " listener = " + listener);
                return true;
            }
        }
        return false;
    }

    @Override
    public void unsubscribe(String name, OnEventListener listener) {
        // An empty or null name means every event name; lists emptied this way stay in the map
        // until their next dispatch.
        if (TextUtils.isEmpty(name)) {
            for (Map.Entry<String, List<OnEventListener>> entry : mEventListeners.entrySet()) {
                List<OnEventListener> list = entry.getValue();
                remove(entry.getKey(), list, listener);
            }
        } else {
            remove(name, mEventListeners.get(name), listener);
        }
    }

    @Override
    public void publish(Event event) {
        if (event != null) {
            onEvent(event);
            Log.d(TAG, "self on event:" + event.toString());
        }
    }

}
