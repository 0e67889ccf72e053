package com.galratix.asdk.api;

/**
 * ゲーム内で発生したイベントです。{@link DmmSdk#dispatchTaskEvent(TaskEvent)}で通知します。
 */
public class TaskEvent {
}
