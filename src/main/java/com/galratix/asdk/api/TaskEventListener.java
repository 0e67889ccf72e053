/*
 * Callback that TaskEventDispatcher invokes synchronously, on the dispatching thread, for each
 * event.
 */
package com.galratix.asdk.api;

/**
 * {@link DmmSdk#dispatchTaskEvent(TaskEvent)}で通知されたイベントを受け取ります。
 */
public interface TaskEventListener {
    void onTaskEvent(TaskEvent event);
}
