// Stand-in for the maker's camera filter library: the blush stage; keeps its intensity (no GL here).
package com.momo.mcamera.mask;

import project.android.imageprocessing.filter.BasicFilter;

public class FaceBlushFilter extends BasicFilter {
    private float intensity;

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
