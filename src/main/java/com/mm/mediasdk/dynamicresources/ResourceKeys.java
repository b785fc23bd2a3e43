/*
 * Derives a key for resource info: URL info carries its own resourceKey, other info encodes its
 * source and version, and null info or a null source gives null.
 */
package com.mm.mediasdk.dynamicresources;

public final class ResourceKeys {

    public static String getResourceKey(final ResourceInfo info) {
        if (info == null) {
            return null;
        }
        if (info instanceof ResourceUrlInfo) {
            return ((ResourceUrlInfo) info).resourceKey;
        }
        if (info.source == null) {
            return null;
        }
        return ResourceParams.encode(info.source, info.version);
    }
}
