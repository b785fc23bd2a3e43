package com.mm.mediasdk.dynamicresources;

/**
 * Items of one request; its priority is the highest of theirs when the task is made.
 */
public final class LoadTask {

    final DynamicResourceItem[] items;
    final long priority;
    /**
     * May stay null. The scheduler then only loads the items.
     */
    public LoadCallback callback;

    public LoadTask(DynamicResourceItem... items) {
        this.items = items;
        // A task with no items keeps Long.MIN_VALUE, so it is taken after all others.
        long max = Long.MIN_VALUE;
        for (DynamicResourceItem item : items) {
            max = Math.max(max, item.priority);
        }
        this.priority = max;
    }
}
