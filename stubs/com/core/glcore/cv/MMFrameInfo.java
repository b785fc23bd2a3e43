// Stand-in for the maker's CV frame description; holds the values set.
package com.core.glcore.cv;

public class MMFrameInfo {
    private int format;
    private int width;
    private int height;
    private byte[] dataPtr;
    private int dataLen;
    private int step;

    public void setFormat(int format) {
        this.format = format;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public void setDataPtr(byte[] data) {
        dataPtr = data;
    }

    public void setDataLen(int dataLen) {
        this.dataLen = dataLen;
    }

    public void setStep_(int step) {
        this.step = step;
    }

    /** The frame as the detectors take it. */
    public MMFrameInfo getFrame() {
        return this;
    }
}
