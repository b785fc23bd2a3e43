package com.mm.mediasdk.dynamicresources;

import android.text.TextUtils;

import com.mm.mdlog.MDLog;
import com.mm.mediasdk.utils.PreferenceUtils;
import com.mm.mmutil.FileUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the items in step with what is saved, what is on disk and the server's config.
 * The config is {"name": {"version": int, "guid": text, "url": zip url, "type": int}, ...};
 * names the SDK does not know are ignored.
 */
public final class ResourcePresenter {

    /**
     * Shared with the manager. Item fields are changed only under ModelResourceManager.mLock.
     */
    private final Map<String, DynamicResourceItem> items;
    private final ModelResourceManager manager;
    /**
     * Volatile, so other threads see it once a config has been applied.
     */
    volatile boolean configUpdated;

    ResourcePresenter(Map<String, DynamicResourceItem> items, ModelResourceManager manager) {
        this.items = items;
        this.manager = manager;
    }

    /**
     * Restores each item's saved version and guid; an item saved before whose files are on disk
     * is enabled.
     */
    void init() {
        synchronized (ModelResourceManager.mLock) {
            for (DynamicResourceItem item : items.values()) {
                item.version = PreferenceUtils.getValue(
                    item.name + DynamicResourceConstants.SP_RESOURCE_VERSION_SUFFIX, 0);
                item.guid = PreferenceUtils.getValue(
                    item.name + DynamicResourceConstants.SP_RESOURCE_GUID_SUFFIX, null);
                // An item is enabled only with a saved guid and its files on disk. Deleted files
                // leave it disabled.
                item.enabled = !TextUtils.isEmpty(item.guid)
                    && FileUtil.isValidFile(ResourceFiles.resolveFile(item));
            }
        }
    }

    /**
     * Applies the server's resource config; an item whose guid changes is disabled until its new
     * files are loaded. Text that is not a config is logged and changes nothing.
     */
    boolean applyConfig(String config) {
        JSONObject json;
        try {
            // Parsed before the lock is taken, so bad text leaves every item unchanged.
            json = new JSONObject(config);
        } catch (Exception e) {
            MDLog.e("SDKResource", "bad resource config: %s", config);
            return false;
        }
        synchronized (ModelResourceManager.mLock) {
            for (DynamicResourceItem item : items.values()) {
                JSONObject one = json.optJSONObject(item.name);
                // Items the config leaves out keep their saved version, guid and info.
                if (one == null) {
                    continue;
                }
                ResourceUrlInfo info = new ResourceUrlInfo();
                info.url = one.optString("url");
                info.source = item.name;
                info.version = one.optInt("version");
                info.resourceKey = one.optString("guid");
                // A missing guid reads as empty text, so dropping the guid also disables the item.
                if (!TextUtils.equals(item.guid, info.resourceKey)) {
                    item.enabled = false;
                }
                item.info = info;
                item.version = info.version;
                item.guid = info.resourceKey;
                // A missing type keeps the item's current type.
                item.type = one.optInt("type", item.type);
            }
        }
        // Set even when the config named none of the known items.
        configUpdated = true;
        return true;
    }

    /**
     * Schedules the auto-download items that the config names and that are not enabled yet.
     */
    void onWifiConnect() {
        // Items are collected under the lock and scheduled after it, so the lock is not held while
        // queueing.
        List<DynamicResourceItem> list = new ArrayList<>();
        synchronized (ModelResourceManager.mLock) {
            for (DynamicResourceItem item : items.values()) {
                // Only applyConfig sets info, so nothing is scheduled before a config has been
                // applied.
                if (item.autoDownload && item.info != null && !manager.isEnable(item)) {
                    list.add(item);
                }
            }
        }
        if (!list.isEmpty()) {
            TaskScheduler.SingletonHolder.instance.schedule(
                new LoadTask(list.toArray(new DynamicResourceItem[0])));
        }
    }
}
