// Stand-in for the maker's native face detector: plain; it reports one face covering the frame only after both model files were loaded.
package com.momocv.videoprocessor;

import com.core.glcore.cv.MMCVInfo;
import com.core.glcore.cv.MMFrameInfo;

import java.io.File;

public class VideoProcessor {
    private boolean loaded;

    /** True only when both model files exist. */
    public boolean LoadModel(String detectModel, String alignModel) {
        loaded = detectModel != null && alignModel != null
                && new File(detectModel).isFile() && new File(alignModel).isFile();
        return loaded;
    }

    public void ProcessFrame(MMFrameInfo frame, VideoParams params, MMCVInfo info) {
        if (!loaded || frame == null) {
            info.setMaxFaceCnt(0);
            return;
        }
        float w = frame.getWidth();
        float h = frame.getHeight();
        info.setMaxFaceCnt(1);
        info.srcWarpPoints = new float[]{0, 0, w, 0, 0, h, w, h};
        info.dstWarpPoints = info.srcWarpPoints.clone();
    }

    public void Release() {
        loaded = false;
    }
}
