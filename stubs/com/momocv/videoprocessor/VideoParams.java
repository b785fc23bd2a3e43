// Stand-in for the maker's native CV library: the face detection parameters; holds the values set.
package com.momocv.videoprocessor;

public class VideoParams {
    public int rotateDegree;
    public int restoreDegree;
    public boolean flipedShow;
    public boolean beautySwitch;
    public boolean skinSwitch;
    public boolean detectSingleFrame;
    public boolean asynchronousFaceDetect;
    public int warpType;
    public float warpLevel1;
    public float warpLevel2;
    public boolean faceDetectDebugOn;
    public boolean useNpd;
    public boolean useTracking;
    public boolean bodyLandDetectSingleFrame;
}
