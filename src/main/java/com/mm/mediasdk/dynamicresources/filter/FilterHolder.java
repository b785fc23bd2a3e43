/*
 * Holds ResourceFilter implementations keyed by int in a SparseArray.
 */
package com.mm.mediasdk.dynamicresources.filter;

import android.util.SparseArray;

public final class FilterHolder {
    public SparseArray<ResourceFilter> filters;
}
