/*
 * Keeps an ordered list of listeners without duplicates and calls each one, in registration order,
 * on the dispatching thread.
 */
package com.galratix.asdk.core;

import com.galratix.asdk.api.TaskEvent;
import com.galratix.asdk.api.TaskEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 登録された{@link TaskEventListener}へイベントを通知します。
 */
public class TaskEventDispatcher {

    /**
     * Copy-on-write lets a listener register or unregister during dispatch; the running loop keeps
     * iterating over its own snapshot.
     */
    private final List<TaskEventListener> listeners = new CopyOnWriteArrayList<TaskEventListener>();

    public void registerEventListener(final TaskEventListener listener) {
        // A listener already present (by equals) is ignored, so it is notified once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterEventListener(final TaskEventListener listener) {
        listeners.remove(listener);
    }

    public void dispatch(final TaskEvent event) {
        for (TaskEventListener listener : listeners) {
            // An exception from one listener stops the loop, so later listeners miss that event.
            listener.onTaskEvent(event);
        }
    }
}
