/*
 * On completion, passes the two face models to the holder's loader, once both files fixed at
 * construction exist.
 */
package com.mm.mediasdk.modelloader;

import com.mm.mdlog.MDLog;
import com.mm.mediasdk.dynamicresources.ResourceCallback;

import java.io.File;
import java.util.List;

public final class FaceDetectLoadCallback extends ResourceCallback {

    final ModelLoaderHolder holder;
    final File firstModelFile;
    final File secondModelFile;
    final List<String> modelPaths;

    public FaceDetectLoadCallback(final ModelLoaderHolder holder, final File firstModelFile,
        final File secondModelFile, final List<String> modelPaths) {
        super();
        this.holder = holder;
        this.firstModelFile = firstModelFile;
        this.secondModelFile = secondModelFile;
        this.modelPaths = modelPaths;
    }

    @Override
    public final void onComplete() {
        if (holder.loader != null) {
            // Both files are required; if either is null or absent, it logs an error and loads
            // nothing.
            if (firstModelFile == null || !firstModelFile.exists()
                || secondModelFile == null || !secondModelFile.exists()) {
                MDLog.e("SDK_VIDEO_SDK", "MMCV模型加载失败");
                return;
            }
            // The two paths go ahead of whatever the list already holds, first then second: a list
            // [x] becomes [first, second, x]. This changes the caller's list itself.
            modelPaths.add(0, firstModelFile.getAbsolutePath());
            modelPaths.add(1, secondModelFile.getAbsolutePath());
            holder.loader.loadFaceDetectModel(modelPaths);
        }
    }
}
