// Stand-in for the maker's camera filter library: the big eye stage; keeps its scale (no GL here).
package com.momo.mcamera.mask;

import project.android.imageprocessing.filter.BasicFilter;

public class BigEyeFilter extends BasicFilter {
    private float eyeScale;

    public void setEyeScale(float eyeScale) {
        this.eyeScale = eyeScale;
    }
}
