// Stand-in for the maker's recorder config: keeps the encode size and frame rate.
package com.core.glcore.config;

import android.util.Size;

public class MRConfig {
    private Size encodeSize = new Size(720, 1280);
    private int videoFPS = 30;

    public Size getEncodeSize() {
        return encodeSize;
    }

    public void setEncodeSize(Size encodeSize) {
        this.encodeSize = encodeSize;
    }

    public int getVideoFPS() {
        return videoFPS;
    }

    public void setVideoFPS(int videoFPS) {
        this.videoFPS = videoFPS;
    }
}
