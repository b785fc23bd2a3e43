package com.mm.mediasdk.dynamicresources;

/**
 * Result of one loadSource request; called on the scheduler's thread.
 */
public interface LoadCallback {

    void onSuccess();

    /**
     * The reason is the first failure among the task's items.
     */
    void onFailed(String reason);
}
