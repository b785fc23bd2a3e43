package com.mm.mediasdk.dynamicresources;

import com.mm.mmutil.app.AppContext;

import java.io.File;

/**
 * Layout under the app's files dir: DIRECTORY_ROOT_NAME/name (unzipped file or folder) and
 * DIRECTORY_ROOT_NAME/download/name.zip.
 */
public final class ResourceFiles {

    /**
     * Reads the context on every call, so AppContext must already be set.
     */
    private static File root() {
        return new File(AppContext.getContext().getFilesDir(),
            DynamicResourceConstants.DIRECTORY_ROOT_NAME);
    }

    public static String getUnzipRootPath() {
        return root().getAbsolutePath();
    }

    /**
     * The zip holds the item's file or folder under the item's name.
     */
    public static File getUnzipDir(DynamicResourceItem item) {
        return resolveFile(item.name);
    }

    /**
     * Same as getUnzipDir, because the unzipped content is the resource itself.
     */
    public static File resolveFile(DynamicResourceItem item) {
        return getUnzipDir(item);
    }

    /**
     * Where the named resource is once unzipped, whether or not it is there yet.
     */
    public static File resolveFile(String name) {
        return new File(root(), name);
    }

    public static File getDownloadFile(DynamicResourceItem item) {
        // Example: an item named model downloads to download/model.zip under the root.
        return new File(new File(root(), "download"), item.name + ".zip");
    }

    /**
     * Deletes a file or a folder with its content; true when nothing is left.
     */
    public static boolean deleteFile(File file) {
        // This is null for a plain file or an unreadable folder, and then only the file itself is
        // deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // A file that was already missing also counts as deleted.
        return (file.delete() || !file.exists());
    }
}
