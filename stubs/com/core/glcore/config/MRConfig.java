// Stand-in for the maker's recorder config: keeps the encode size.
package com.core.glcore.config;

import android.util.Size;

public class MRConfig {
    private Size encodeSize = new Size(720, 1280);

    public Size getEncodeSize() {
        return encodeSize;
    }

    public void setEncodeSize(Size encodeSize) {
        this.encodeSize = encodeSize;
    }
}
