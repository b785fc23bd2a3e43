package com.mm.mediasdk.modelloader;

import com.mm.mediasdk.dynamicresources.DynamicResourceConstants;
import com.mm.mediasdk.dynamicresources.ModelResourceManager;
import com.mm.mediasdk.dynamicresources.ResourceFiles;

import java.io.File;
import java.util.ArrayList;

/**
 * Mutable box shared by the load callbacks, so the loader can be set or cleared after they are
 * created; a null loader makes every callback do nothing.
 */
public final class ModelLoaderHolder {

    public volatile ModelLoader loader;

    public ModelLoaderHolder(ModelLoader loader) {
        this.loader = loader;
    }

    /**
     * Asks for the recorder's models; each reaches the loader through its callback once it is on
     * disk (at once when it is there already).
     */
    public void load() {
        ModelResourceManager manager = ModelResourceManager.getInstance();
        String fd = DynamicResourceConstants.ITEM_NAME_MMCV_MACE_FD_MODEL;
        String fa = DynamicResourceConstants.ITEM_NAME_MMCV_FA_MODEL;
        String od = DynamicResourceConstants.ITEM_NAME_MMCV_OD_MODEL;
        String hand = DynamicResourceConstants.ITEM_NAME_MMCV_HAND_MODEL;
        String sg = DynamicResourceConstants.ITEM_NAME_MMCV_MACE_MOMENT_SG_MODEL;
        String body = DynamicResourceConstants.ITEM_NAME_MMCV_BODYLANDMARK_MODEL;
        manager.loadSource(new FaceDetectLoadCallback(this, file(fd), file(fa), new ArrayList<String>()),
            fd, fa);
        manager.loadSource(new GestureLoadCallback(this), od);
        manager.loadSource(new HandGestureLoadCallback(this, file(hand)), hand);
        manager.loadSource(new SegmentLoadCallback(this, file(sg)), sg);
        manager.loadSource(new BodyLandmarkLoadCallback(this, file(body)), body);
    }

    /**
     * Drops the loader, so callbacks that come later do nothing.
     */
    public void destroy() {
        loader = null;
    }

    /**
     * Where the resource is once loaded (getResource's file), known before the download.
     */
    private static File file(String name) {
        return ResourceFiles.resolveFile(name);
    }
}
