// Stand-in for the maker's camera filter library: the skin whitening stage; keeps its type and level (no GL here).
package com.momo.mcamera.mask;

import android.content.Context;

import project.android.imageprocessing.filter.BasicFilter;

public class AISkinWhiteningFilter extends BasicFilter {
    private SkinWhiteningType type;
    private float skinLightLevel;

    /** Sets up this filter for the type and returns it as the stage to add to a chain. */
    public BasicFilter getSkinWhiteningFilter(Context context, SkinWhiteningType type, int version) {
        this.type = type;
        return this;
    }

    public void setSkinLightLevel(float level) {
        skinLightLevel = level;
    }

    public float getSkinLightLevel() {
        return skinLightLevel;
    }

    public enum SkinWhiteningType {
        TYPE_NEW_WHITE, TYPE_OLD_WHITE
    }
}
