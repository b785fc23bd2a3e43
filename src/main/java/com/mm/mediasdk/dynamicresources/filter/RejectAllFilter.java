/*
 * A ResourceFilter that refuses every directory and never reads the disk.
 */
package com.mm.mediasdk.dynamicresources.filter;

import java.io.File;

public final class RejectAllFilter implements ResourceFilter {
    @Override
    public final boolean accept(File resourceSavePath) {
        return false;
    }
}
