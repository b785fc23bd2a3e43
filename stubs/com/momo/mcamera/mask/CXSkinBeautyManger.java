// Stand-in for the maker's camera filter library: the skin smoothing manager; keeps its level.
package com.momo.mcamera.mask;

import android.content.Context;

public class CXSkinBeautyManger {
    private final BaseSkinComposeFilter filter = new BaseSkinComposeFilter();
    private final CXSkinVersion version;
    private float skinLevel;

    public CXSkinBeautyManger(Context context, CXSkinVersion version) {
        this.version = version;
    }

    public BaseSkinComposeFilter getSkinBeautyFilter() {
        return filter;
    }

    public void setSkinLevel(float level) {
        skinLevel = level;
    }

    public float getSkinLevel() {
        return skinLevel;
    }

    public enum CXSkinVersion {
        TYPE_NORMAL_SMOOTH, TYPE_SIMPLE_SMOOTH
    }
}
