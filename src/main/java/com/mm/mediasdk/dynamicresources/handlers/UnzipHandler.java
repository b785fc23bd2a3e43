package com.mm.mediasdk.dynamicresources.handlers;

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
        if (!ResourceFiles.deleteFile(resUnzipDir)) {
            reportFailure(9, "删除已经存在的解压文件失败");
            return false;
        }
        boolean ok = FileUtil.unzip(ResourceFiles.getDownloadFile(item).getAbsolutePath(), targetLibDir.getAbsolutePath()
                );
        if (!ok || !resUnzipDir.exists()) {
            reportFailure(9, "unzip failed");
            return false;
        }
        return true;
    }

}
