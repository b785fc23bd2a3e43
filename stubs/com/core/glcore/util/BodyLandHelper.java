// Stand-in for the maker's native body landmark detector: plain; with a model path set it takes the whole frame as one body.
package com.core.glcore.util;

import com.core.glcore.cv.MMFrameInfo;
import com.core.glcore.cv.MMParamsInfo;
import com.momocv.bodylandmark.BodyLandmarkPostInfo;

public class BodyLandHelper {
    private static volatile String modelPath;
    private static volatile boolean useMace;

    public static void setModelTypeAndPath(boolean mace, String path) {
        useMace = mace;
        modelPath = path;
    }

    /** Fills info only when a model path was set. */
    public static void process(MMFrameInfo frame, MMParamsInfo params, BodyLandmarkPostInfo info) {
        if (modelPath == null) {
            return;
        }
        float w = frame.getWidth();
        float h = frame.getHeight();
        info.bodyCount = 1;
        info.landmarks = new float[]{0, 0, w, 0, 0, h, w, h};
    }

    public static void release() {
        modelPath = null;
    }
}
