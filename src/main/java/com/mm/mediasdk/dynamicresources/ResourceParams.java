package com.mm.mediasdk.dynamicresources;

import android.text.TextUtils;

import com.mm.mediasdk.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds what is sent to the resource server and saves what it answered.
 */
public final class ResourceParams {

    /**
     * What the app holds, sent as curResource: {"name": {"version": v, "guid": g}, ...}.
     */
    public static String encode(DynamicResourceItem[] items) {
        JSONObject json = new JSONObject();
        try {
            for (DynamicResourceItem item : items) {
                JSONObject one = new JSONObject().put("version", item.version);
                // The guid is sent only for an enabled item, so the server learns which files are
                // in use.
                if (item.enabled && item.guid != null) {
                    one.put("guid", item.guid);
                }
                json.put(item.name, one);
            }
        } catch (JSONException e) {
            // Turned into an unchecked exception so callers need no handler.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    public static String encode(String source, int version) {
        // Example: source model with version 3 gives model_3.
        return source + "_" + version;
    }

    /**
     * Adds the download type as a query parameter; null for an empty url.
     */
    public static String buildUrl(String url, String type) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // A url without a query gets ?type=, and one with a query gets &type=.
        return url + (url.contains("?") ? "&" : "?") + "type=" + type;
    }

    /**
     * Saves the version and guid that ResourcePresenter.init restores at the next start.
     */
    public static boolean saveConfig(DynamicResourceItem item) {
        // Both puts always run. The result is true only when both were saved.
        boolean version = PreferenceUtils.putValue(
            item.name + DynamicResourceConstants.SP_RESOURCE_VERSION_SUFFIX, item.version);
        return PreferenceUtils.putValue(
            item.name + DynamicResourceConstants.SP_RESOURCE_GUID_SUFFIX, item.guid) && version;
    }
}
