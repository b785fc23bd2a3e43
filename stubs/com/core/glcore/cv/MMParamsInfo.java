// Stand-in for the maker's CV parameters (face type 1, body type 5); holds the values set.
package com.core.glcore.cv;

import com.momocv.videoprocessor.VideoParams;

public class MMParamsInfo {
    private final int type;
    private final VideoParams params = new VideoParams();

    public MMParamsInfo(int type) {
        this.type = type;
    }

    public VideoParams getParams() {
        return params;
    }

    public void setRotateDegree(int degree) {
        params.rotateDegree = degree;
    }

    public void setRestoreDegree(int degree) {
        params.restoreDegree = degree;
    }

    public void setFlipedShow(boolean fliped) {
        params.flipedShow = fliped;
    }

    public void setBeautySwitch(boolean on) {
        params.beautySwitch = on;
    }

    public void setSkinSwitch(boolean on) {
        params.skinSwitch = on;
    }

    public void setDetect_single_frame(boolean single) {
        params.detectSingleFrame = single;
    }

    public void setAsynchronousFaceDetect(boolean async) {
        params.asynchronousFaceDetect = async;
    }

    public void setWarpType(int type) {
        params.warpType = type;
    }

    /** Thin face level. */
    public void setWarpLevel1(float level) {
        params.warpLevel1 = level;
    }

    /** Big eye level. */
    public void setWarpLevel2(float level) {
        params.warpLevel2 = level;
    }

    public void setFaceDetectDebugOn(boolean on) {
        params.faceDetectDebugOn = on;
    }

    public void setUse_npd(boolean use) {
        params.useNpd = use;
    }

    public void setUseTracking(boolean use) {
        params.useTracking = use;
    }

    public void setBodyLandDetectSingleFrame(boolean single) {
        params.bodyLandDetectSingleFrame = single;
    }
}
