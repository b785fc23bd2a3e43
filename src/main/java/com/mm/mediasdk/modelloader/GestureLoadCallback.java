/*
 * On completion, looks up the OD model's file through ModelResourceManager and passes its absolute
 * path to the holder's loader.
 */
package com.mm.mediasdk.modelloader;

import com.mm.mediasdk.dynamicresources.DynamicResourceConstants;
import com.mm.mediasdk.dynamicresources.ModelResourceManager;
import com.mm.mediasdk.dynamicresources.ResourceCallback;

import java.io.File;

public final class GestureLoadCallback extends ResourceCallback {

    final ModelLoaderHolder holder;

    public GestureLoadCallback(final ModelLoaderHolder holder) {
        super();
        this.holder = holder;
    }

    @Override
    public final void onComplete() {
        if (holder.loader != null) {
            // Resolved at completion time rather than at construction, so a disabled item yields
            // null and nothing is loaded.
            File file = ModelResourceManager.getInstance().getResource(DynamicResourceConstants.ITEM_NAME_MMCV_OD_MODEL);
            if (file != null && file.exists()) {
                holder.loader.loadGestureModel(file.getAbsolutePath());
            }
        }
    }
}
