/*
 * Extracts an item's downloaded archive into the shared unzip root, after first removing the
 * item's old unzip directory. It allows three tries.
 */
package com.mm.mediasdk.dynamicresources.handlers;

import com.mm.mediasdk.dynamicresources.DynamicResourceConstants;
import com.mm.mediasdk.dynamicresources.DynamicResourceItem;
import com.mm.mediasdk.dynamicresources.ResourceFiles;
import com.mm.mmutil.FileUtil;

import java.io.File;

public final class UnzipHandler extends ResourceHandler {
    public UnzipHandler() {
        super("UnZipHandler");
        retries = 3;
    }

    @Override
    public final boolean handle(DynamicResourceItem item) {
        File targetLibDir = new File(ResourceFiles.getUnzipRootPath());
        File resUnzipDir = ResourceFiles.getUnzipDir(item);
        // If the stale output cannot be deleted, the handler stops here.
        if (!ResourceFiles.deleteFile(resUnzipDir)) {
            reportFailure(DynamicResourceConstants.ERROR_TYPE_UNZIP, "删除已经存在的解压文件失败");
            return false;
        }
        // The archive is extracted into the root, not into resUnzipDir, so success also requires
        // that the item's directory exists afterward.
        boolean ok = FileUtil.unzip(ResourceFiles.getDownloadFile(item).getAbsolutePath(), targetLibDir.getAbsolutePath()
                );
        if (!ok || !resUnzipDir.exists()) {
            reportFailure(DynamicResourceConstants.ERROR_TYPE_UNZIP, "unzip failed");
            return false;
        }
        return true;
    }

}
