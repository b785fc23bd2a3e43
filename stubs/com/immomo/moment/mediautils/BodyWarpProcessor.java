// Stand-in for the maker's body warp processor: plain, puts its warp parameters on the CV info.
package com.immomo.moment.mediautils;

import com.core.glcore.cv.MMCVInfo;
import com.momocv.bodylandmark.BodyLandmarkPostInfo;

public class BodyWarpProcessor {
    private float widthScale;
    private float midScale;
    private float legScale;
    private boolean gradual = true;

    public void setBodyWarpParam(float widthScale, float midScale, float legScale) {
        this.widthScale = widthScale;
        this.midScale = midScale;
        this.legScale = legScale;
    }

    public void openGradualSwitch(boolean open) {
        gradual = open;
    }

    /** Stores {widthScale, midScale, legScale} as the info's body warp info. */
    public void processBodyWarp(MMCVInfo info, int width, int height, int rotateDegree, int restoreDegree,
            boolean flipped, BodyLandmarkPostInfo bodyInfo) {
        info.setBodyWarpInfo(new float[]{widthScale, midScale, legScale});
    }

    public void release() {
        widthScale = midScale = legScale = 0;
    }
}
