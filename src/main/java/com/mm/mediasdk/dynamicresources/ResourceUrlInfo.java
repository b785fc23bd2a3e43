package com.mm.mediasdk.dynamicresources;

/**
 * A resource info that carries its own key (the config's guid) instead of source plus version.
 */
public class ResourceUrlInfo extends ResourceInfo {

    /**
     * Filled from the config's guid. The item's guid is set to the same value.
     */
    public String resourceKey;
}
