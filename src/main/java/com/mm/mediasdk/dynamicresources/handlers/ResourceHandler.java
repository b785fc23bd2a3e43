/*
 * Base for handler steps that process a DynamicResourceItem through handle, which returns false on
 * failure. Failures are written into the shared state, which must be set before reportFailure or
 * reportError runs.
 */
package com.mm.mediasdk.dynamicresources.handlers;

import com.mm.mediasdk.dynamicresources.DynamicResourceItem;

public abstract class ResourceHandler {

    public HandlerResult state;

    public int retries = 1;
    public ProgressListener listener;

    public final String name;

    public ResourceHandler(String name) {
        this.name = name;
    }

    public final void reportFailure(int code, String reason) {
        state.setStatus(code, reason);
    }

    public final void reportError(Exception e) {
        state.error = e;
    }

    public abstract boolean handle(DynamicResourceItem item);

    public interface ProgressListener {

        void onProgress(float progress, ResourceHandler handler);
    }
}
