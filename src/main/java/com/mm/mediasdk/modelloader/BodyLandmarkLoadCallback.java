/*
 * On completion, passes the body landmark model's absolute path to the holder's loader, but only
 * while the holder still has a loader and the file fixed at construction exists.
 */
package com.mm.mediasdk.modelloader;

import com.mm.mediasdk.dynamicresources.ResourceCallback;

import java.io.File;

public final class BodyLandmarkLoadCallback extends ResourceCallback {

    final ModelLoaderHolder holder;

    final File modelFile;

    public BodyLandmarkLoadCallback(final ModelLoaderHolder holder, final File modelFile) {
        super();
        this.holder = holder;
        this.modelFile = modelFile;
    }

    @Override
    public final void onComplete() {
        if (holder.loader != null && modelFile != null && modelFile.exists()) {
            holder.loader.loadBodyLandmarkModel(modelFile.getAbsolutePath());
        }
    }
}
