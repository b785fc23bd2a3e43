/*
 * Declares a single-image beauty processor that starts from an image path or a Bitmap, is shown in
 * a FastImageProcessingView and saves to a given path. Filters and skin, face and body settings
 * are set through it, and the result of startImageProcess comes back through ImageProcessListener.
 */
package com.mm.mediasdk;

import android.content.Context;
import android.graphics.Bitmap;

import com.momo.mcamera.filtermanager.MMPresetFilter;

import java.util.List;

import project.android.imageprocessing.FastImageProcessingView;

/**
 * Single-image beauty processor.
 */
public interface IImageProcess {

    boolean isProcessing();

    boolean init(Context context, String imagePath, FastImageProcessingView imageView, String savePath);

    boolean init(Context context, Bitmap bitmap, FastImageProcessingView imageView, String savePath);

    void initFilters(List<MMPresetFilter> filters);

    void changeToFilter(int index, boolean isMix, float strength);

    void setFilterOrientation(boolean vertical);

    void setSkinLevel(float level);

    void setSkinLightingLevel(float level);

    void setFilterIntensity(float intensity);

    void setSkinAndLightingLevel(float skinLevel, float skinLightingScale);

    void updateBigEye(float scale);

    void updateThinFace(float scale);

    void updateBigEyeAndThin(float eyeScale, float thinScale);

    void updateBodyWrap(float scale);

    void updateLegLen(float scale);

    void updateBodyWarpAndLegLen(float bodyWarpScale, float legLen);

    /**
     * Returns nothing, so the outcome arrives only through the listener set by
     * setImageProcessListener.
     */
    void startImageProcess(Bitmap addBitmap, Bitmap mosaicBitmap, int maxWidth, int maxHeight);

    void setImageProcessListener(ImageProcessListener listener);

    void release();

    interface ImageProcessListener {

        void onProcessCompleted(String path);

        /**
         * Takes no argument, so no failure reason is passed on.
         */
        void onProcessFailed();
    }
}
