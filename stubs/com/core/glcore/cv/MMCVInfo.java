// Stand-in for the maker's CV result of a frame (faces, warp points, body warp); holds the values set.
package com.core.glcore.cv;

public class MMCVInfo {
    public float[] dstWarpPoints;
    public float[] srcWarpPoints;
    private int maxFaceCnt;
    private int warpType;
    private boolean frontCamera;
    private int cameraDegree;
    private int restoreDegree;
    private byte[] frameData;
    private int width;
    private int height;
    private float[] bodyWarpInfo;

    /** What the detector fills: this info itself. */
    public MMCVInfo getVideoInfo() {
        return this;
    }

    public int getMaxFaceCnt() {
        return maxFaceCnt;
    }

    public void setMaxFaceCnt(int count) {
        maxFaceCnt = count;
    }

    /** Readies the detected data for the warp type. */
    public void adjustMMCVInfo(int warpType) {
        this.warpType = warpType;
    }

    public void setFrontCamera(boolean front) {
        frontCamera = front;
    }

    public void setCameraDegree(int degree) {
        cameraDegree = degree;
    }

    public void setRestoreDegree(int degree) {
        restoreDegree = degree;
    }

    public void setFrameData(byte[] data) {
        frameData = data;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** Body warp points (x, y pairs), null when there is none. */
    public float[] getBodyWarpInfo() {
        return bodyWarpInfo;
    }

    public void setBodyWarpInfo(float[] info) {
        bodyWarpInfo = info;
    }
}
