package com.mm.mediasdk.utils;

import com.mm.mediasdk.filters.FilterManager;
import com.momo.mcamera.mask.MaskModel;
import com.momo.mcamera.mask.StickerAdjustFilter;

public class VideoFaceUtils {

    /**
     * Adds the mask to the sticker filter and returns its values: 0 warp type, 1 eye scale, 2 thin
     * scale, 3 skin level, 4 skin light, 5 expression switch, 6 eye classic switch. A negative
     * scale means the mask sets none. Without its own beauty the mask gets defaultSkinLevel and no
     * skin light.
     */
    public static float[] addMaskModel(MaskModel model, StickerAdjustFilter stickerFilter, FilterManager filterManager,
            float defaultSkinLevel, int stickerType, boolean useMaskBeauty) {
        // The mask is added to the filter before its values are read, and it is added whatever
        // useMaskBeauty says.
        stickerFilter.addMaskModel(model, stickerType);
        // The array holds floats, so the two switches are stored as 1 or 0. Callers read values by
        // the positions listed above, so the order must not change.
        return new float[]{
                model.getWrapType(),
                model.getFaceFacialFeatureScale(),
                model.getFaceScale(),
                useMaskBeauty ? model.getSkinLevel() : defaultSkinLevel,
                useMaskBeauty ? model.getSkinLightLevel() : 0,
                model.isExpressionDetectEnable() ? 1 : 0,
                model.isEyeClassicEnable() ? 1 : 0};
    }
}
