// Stand-in for the maker's native body landmark library: the detected bodies; holds what the detector fills.
package com.momocv.bodylandmark;

public class BodyLandmarkPostInfo {
    public int bodyCount;
    /** x, y pairs of the body points. */
    public float[] landmarks;
}
