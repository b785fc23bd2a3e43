/*
 * Keeps a singleton registry of dynamic model resources in a name-keyed map, filled by the
 * constructor and shared with the ResourcePresenter it creates. Lookups resolve an item's file
 * through ResourceFiles, but only while the item is enabled, and item reads and loads happen under
 * the static mLock. loadSource stamps the requested items with a fresh priority and hands a
 * LoadTask to the TaskScheduler, while syncLoadSource loads on the calling thread.
 * loadDynamicResource passes a resolved file to a filter chosen by the item's type, caching one
 * filter per type.
 */
package com.mm.mediasdk.dynamicresources;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.annotation.WorkerThread;
import android.util.SparseArray;

import com.mm.mdlog.MDLog;
import com.mm.mediasdk.dynamicresources.filter.ClassLoaderFilter;
import com.mm.mediasdk.dynamicresources.filter.FilterHolder;
import com.mm.mediasdk.dynamicresources.filter.RejectAllFilter;
import com.mm.mediasdk.dynamicresources.filter.ResourceFilter;
import com.mm.mmutil.FileUtil;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModelResourceManager {

    /**
     * Lazy holder: the JVM initializes this class, and so builds the manager, once on the first
     * getInstance call, and the language makes that initialization thread-safe.
     */
    static final class InstanceHolder {

        private static final ModelResourceManager instance = new ModelResourceManager();
    }

    public static ModelResourceManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Public and static, so any code can synchronize on the same monitor that guards the lookups
     * and loads here.
     */
    public static final Object mLock = new Object();

    /**
     * Insertion order is kept, so getResourceParams encodes items in the order the constructor
     * registers them.
     */
    private Map<String, DynamicResourceItem> mDynamicResourceItems = new LinkedHashMap<>();

    private ResourcePresenter mDynamicResourcePresenter;

    /**
     * Names of type-1 items that have already been through their filter; read and filled only
     * under mLock.
     */
    private Set<String> mLoadedItems = new HashSet<>();

    /**
     * Caches one ResourceFilter per item type, created lazily on first load.
     */
    private FilterHolder mFilterHolder = new FilterHolder();

    private ModelResourceManager() {
        // Registers six items. The two built with needAutoDownload(true) auto-download only from
        // API 21, and the other four from API 19.
        mDynamicResourceItems.put(DynamicResourceConstants.ITEM_NAME_MMCV_MACE_FD_MODEL, new DynamicResourceItem(
            DynamicResourceConstants.ITEM_NAME_MMCV_MACE_FD_MODEL,
            needAutoDownload(false)));
        mDynamicResourceItems.put(DynamicResourceConstants.ITEM_NAME_MMCV_FA_MODEL, new DynamicResourceItem(
            DynamicResourceConstants.ITEM_NAME_MMCV_FA_MODEL,
            needAutoDownload(false)));
        mDynamicResourceItems.put(DynamicResourceConstants.ITEM_NAME_MMCV_MACE_MOMENT_SG_MODEL,
            new DynamicResourceItem(
                DynamicResourceConstants.ITEM_NAME_MMCV_MACE_MOMENT_SG_MODEL,
                needAutoDownload(true)));
        mDynamicResourceItems.put(DynamicResourceConstants.ITEM_NAME_MMCV_BODYLANDMARK_MODEL,
            new DynamicResourceItem(
                DynamicResourceConstants.ITEM_NAME_MMCV_BODYLANDMARK_MODEL,
                needAutoDownload(true)));
        mDynamicResourceItems.put(DynamicResourceConstants.ITEM_NAME_MMCV_OD_MODEL, new DynamicResourceItem(
            DynamicResourceConstants.ITEM_NAME_MMCV_OD_MODEL,
            needAutoDownload(false)));
        mDynamicResourceItems.put(DynamicResourceConstants.ITEM_NAME_MMCV_HAND_MODEL, new DynamicResourceItem(
            DynamicResourceConstants.ITEM_NAME_MMCV_HAND_MODEL,
            needAutoDownload(false)));
        // The presenter gets the live map, not a copy, so its changes to items show up in every
        // lookup here; init runs only after all six entries are in.
        mDynamicResourcePresenter = new ResourcePresenter(mDynamicResourceItems, this);
        mDynamicResourcePresenter.init();
    }


    /**
     * Auto download needs API 21 or higher when need5UpperAndroid is set, otherwise API 19 or higher.
     */
    private boolean needAutoDownload(boolean need5UpperAndroid) {
        if (need5UpperAndroid) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return false;
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the live map itself, so callers that change it change the registry.
     */
    Map<String, DynamicResourceItem> getDynamicResourceItems() {
        return mDynamicResourceItems;
    }

    /**
     * Encodes every registered item, enabled or not, as one string; the array is sized to the map,
     * so toArray fills it in place.
     */
    public String getResourceParams() {
        return ResourceParams.encode(mDynamicResourceItems.values().toArray(
            new DynamicResourceItem[mDynamicResourceItems.size()]));
    }

    public File getResource(String dynamicResourceName) {
        return getResource(mDynamicResourceItems.get(dynamicResourceName));
    }

    /**
     * Returns the file found before loading. When that file is not valid, this starts an
     * asynchronous load with no callback and still returns the same file or null, so callers must
     * check again later.
     */
    public File getResourceThenLoad(String dynamicResourceName) {
        File resource = getResource(dynamicResourceName);
        if (!FileUtil.isValidFile(resource)) {
            loadSource(dynamicResourceName);
        }
        return resource;
    }

    /**
     * Null for an unknown or disabled item; otherwise the path that ResourceFiles resolves, which
     * is not checked for existence here.
     */
    private File getResource(DynamicResourceItem item) {
        synchronized (mLock) {
            if (item != null) {
                if (!item.enabled) {
                    return null;
                }
                return ResourceFiles.resolveFile(item);
            } else {
                return null;
            }
        }
    }

    /**
     * Re-enters mLock through getResource, which Java's reentrant monitors allow.
     */
    public File getResource(String dynamicResourceName, String fileName) {
        synchronized (mLock) {
            File resourceFile = getResource(dynamicResourceName);
            if (resourceFile == null) {
                return null;
            }

            // isDirectory is also false when nothing exists at the path, so a resource not yet on
            // disk gives null; the returned child file is not checked for existence.
            if (!resourceFile.isDirectory()) {
                MDLog.i("SDKResource", "资源不是文件夹类型，无法获取其子文件");
                return null;
            }

            return new File(resourceFile, fileName);
        }
    }

    /**
     * Stops at the first name that fails and leaves earlier names loaded; an empty list returns
     * true.
     */
    boolean loadDynamicResource(String... dynamicResourceNames) {
        for (String name : dynamicResourceNames) {
            if (!loadDynamicResource(name)) {
                return false;
            }
        }
        return true;
    }

    boolean loadDynamicResource(String dynamicResourceName) {
        return loadDynamicResource(dynamicResourceName, true);
    }

    /**
     * An unregistered name counts as success. A disabled item fails when checkEnable is set; with
     * checkEnable off, the enabled flag is ignored and the file is resolved directly.
     */
    boolean loadDynamicResource(String resourceName, boolean checkEnable) {
        synchronized (mLock) {
            DynamicResourceItem item = mDynamicResourceItems.get(resourceName);
            if (item == null) {
                return true;
            }
            if (checkEnable && !item.enabled) {
                MDLog.i("SDKResource", "%s load dynamic resource, not enable", item.name);
                return false;
            }
            // type 1 resources are loaded only once
            boolean loadOnce = item.type == 1;
            if (loadOnce && mLoadedItems.contains(resourceName)) {
                return true;
            }
            if (mFilterHolder.filters == null) {
                mFilterHolder.filters = new SparseArray<>();
            }
            ResourceFilter loadFilter = mFilterHolder.filters.get(item.type);
            // Type 1 gets a ClassLoaderFilter and type 2 a RejectAllFilter. Any other type caches
            // null, so its loads return false, as with the type 3 that the item constructor sets.
            if (loadFilter == null) {
                switch (item.type) {
                    case 1:
                        loadFilter = new ClassLoaderFilter();
                        break;
                    case 2:
                        loadFilter = new RejectAllFilter();
                        break;
                    default:
                        break;
                }
                mFilterHolder.filters.put(item.type, loadFilter);
            }
            if (loadFilter == null) {
                MDLog.i("SDKResource", "loader is null: %s", resourceName);
                return false;
            }
            File file;
            if (checkEnable) {
                file = getResource(resourceName);
            } else {
                file = ResourceFiles.resolveFile(mDynamicResourceItems.get(resourceName));
            }
            boolean accepted = loadFilter.accept(file);
            MDLog.i("SDKResource", "load dynamic resource %b %s", accepted, resourceName);
            // Recorded whatever accept returned, so every later call for this type-1 name returns
            // true at the check above without running the filter again.
            if (loadOnce) {
                mLoadedItems.add(resourceName);
            }
            return accepted;
        }
    }

    /**
     * Shorthand overloads: missing arguments default to no callback and false for both display
     * flags.
     */
    public void loadSource(String... dynamicResourceNames) {
        loadSource(null, dynamicResourceNames);
    }

    public void loadSource(LoadCallback callback, String... dynamicResourceNames) {
        loadSource(false, callback, dynamicResourceNames);
    }

    public void loadSource(boolean showLoading, LoadCallback callback, String... dynamicResourceNames) {
        loadSource(showLoading, false, callback, dynamicResourceNames);
    }

    @SuppressLint("WrongConstant")
    public void loadSource(boolean showLoading, boolean showLoadTip, LoadCallback callback,
        String... dynamicResourceNames) {
        // A null array throws. An empty one gets past this check but still uses up a priority
        // value before it returns at the isEmpty check.
        if (dynamicResourceNames == null) {
            throw new RuntimeException("dynamicResourceNames can not be empty");
        }
        List<DynamicResourceItem> loadItems = new LinkedList<>();
        // Every item in this call gets the same priority, higher than that of any earlier call;
        // for example, the first call gets 4 and the next gets 5.
        long currentPriority = DynamicResourceConstants.higherPriority();
        for (String name : dynamicResourceNames) {
            DynamicResourceItem item = mDynamicResourceItems.get(name);
            if (item == null) {
                // Throws on the first unregistered name; earlier names in the array have already
                // had their priority raised, and nothing is scheduled.
                throw new RuntimeException("do not exit dynamic resource: " + name);
            }
            loadItems.add(item);
            item.priority = currentPriority;
        }
        if (loadItems.isEmpty()) {
            return;
        }
        LoadTask task = new LoadTask(loadItems.toArray(new DynamicResourceItem[loadItems.size()]));
        task.callback = callback;
        // Scheduling is asynchronous, and the callback travels with the task.
        TaskScheduler.SingletonHolder.instance.schedule(task);
    }

    @WorkerThread
    public File syncLoadSource(String name) {
        // Blocks the calling thread. Returns at once whenever getResource gives a file, which
        // needs the item to be enabled rather than the file to be present; otherwise it loads
        // through the scheduler and returns getResource's result only if the load did not fail.
        File resource = getResource(name);
        if (resource != null) {
            return resource;
        }
        TaskScheduler scheduler = TaskScheduler.SingletonHolder.instance;
        DynamicResourceItem[] loadItems = new DynamicResourceItem[1];
        loadItems[0] = mDynamicResourceItems.get(name);
        boolean success = true;
        for (DynamicResourceItem item : loadItems) {
            if (scheduler.load(item, false).failed) {
                success = false;
            }
        }
        if (success) {
            return getResource(name);
        } else {
            return null;
        }
    }


    public boolean isEnable(String name) {
        return isEnable(mDynamicResourceItems.get(name));
    }

    /**
     * Reads the volatile flag without taking mLock; a null item counts as disabled.
     */
    public boolean isEnable(DynamicResourceItem item) {
        return item != null && item.enabled;
    }


    public void onWifiConnect() {
        mDynamicResourcePresenter.onWifiConnect();
    }


    public boolean isConfigUpdated() {
        return mDynamicResourcePresenter.configUpdated;
    }

    /**
     * Applies the resource config that the SDK server answered (VideoSdkApi.getConfig).
     */
    public void updateConfig(String config) {
        mDynamicResourcePresenter.applyConfig(config);
    }
}
