// Stand-in for the maker's camera filter library: the mask and sticker stage; keeps its masks, stickers and settings (no GL here).
package com.momo.mcamera.mask;

import android.content.Context;
import android.graphics.PointF;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import project.android.imageprocessing.filter.BasicFilter;

public class StickerAdjustFilter extends BasicFilter {
    private final Map<Integer, MaskModel> haniStickers = new ConcurrentHashMap<>();
    /** Per sticker group: center x, center y, rotation, scale. */
    private final Map<Integer, float[]> stickerRects = new ConcurrentHashMap<>();
    private volatile MaskModel maskModel;
    private int stickerType;
    private boolean useStickerOptimization;
    private int scaleWidth;
    private int scaleHeight;
    private boolean frontCamera;
    private float bigEye;
    private float thinFace;
    private boolean gestureDetect;
    private StickerMaskFinishListener finishListener;
    private StickerBlendFilter.StickerStateChangeListener stateChangeListener;

    public StickerAdjustFilter(Context context) {
    }

    public void setIsUseStickerOptimization(boolean use) {
        useStickerOptimization = use;
    }

    public void setScaleWidth(int width) {
        scaleWidth = width;
    }

    public void setScaleHeight(int height) {
        scaleHeight = height;
    }

    public void setDefaultCameraDirection(boolean front) {
        frontCamera = front;
    }

    public void setFinishListener(StickerMaskFinishListener listener) {
        finishListener = listener;
    }

    public void setStickerStateChangeListener(StickerBlendFilter.StickerStateChangeListener listener) {
        stateChangeListener = listener;
    }

    /** The mask drawn over the faces; it replaces the current one. */
    public void addMaskModel(MaskModel model, int stickerType) {
        maskModel = model;
        this.stickerType = stickerType;
        gestureDetect = true;
    }

    public void clearMaskFilters() {
        maskModel = null;
    }

    public void setBigEye(float scale) {
        bigEye = scale;
    }

    public void setThinFace(float scale) {
        thinFace = scale;
    }

    public void stopGestureDetect() {
        gestureDetect = false;
    }

    public void addHaniSticker(MaskModel model, int groupId) {
        haniStickers.put(groupId, model);
    }

    public void updateRectForTrigger(PointF center, float rotate, float scale, boolean update, int groupId) {
        stickerRects.put(groupId, new float[]{center.x, center.y, rotate, scale});
    }

    public void removeHaniSticker(int groupId) {
        haniStickers.remove(groupId);
        stickerRects.remove(groupId);
    }

    public interface StickerMaskFinishListener {
        void stickerRenderFinished(int index, Sticker sticker);
    }
}
