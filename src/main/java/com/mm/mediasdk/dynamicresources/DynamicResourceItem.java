/*
 * Holds one dynamic resource's state, namely its name, type, enabled flag, priority, version, guid
 * and optional info, with the fields read across threads marked volatile.
 */
package com.mm.mediasdk.dynamicresources;

import android.support.annotation.Nullable;

public final class DynamicResourceItem {

    public String name;
    int type;
    volatile boolean enabled;
    long priority = 0L;
    int version;
    volatile String guid;

    boolean loaded;
    boolean autoDownload = true;
    @Nullable
    public volatile ResourceInfo info;

    @Override
    public final String toString() {
        return name;
    }


    public DynamicResourceItem(String name, boolean autoDownload) {
        this.name = name;
        // Type 3 gets no filter in loadDynamicResource.
        this.type = 3;
        this.loaded = true;
        this.autoDownload = autoDownload;
    }
}
