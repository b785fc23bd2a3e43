package com.mm.mediasdk.dynamicresources;

/**
 * Where a resource version is downloaded from, as the server config names it.
 */
public class ResourceInfo {

    public String url;
    public String source;
    /**
     * Together with source, this gives the key that ResourceParams.encode(source, version) builds.
     */
    public int version;
}
