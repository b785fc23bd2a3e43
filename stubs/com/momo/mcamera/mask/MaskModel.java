// Stand-in for the maker's camera filter library: a mask's description; keeps the values set. A scale or level of -1 means the mask sets none.
package com.momo.mcamera.mask;

import java.util.List;

public class MaskModel {
    private AdditionalInfo additionalInfo;
    private int modelType;
    private int wrapType;
    private List<Mask> distortionList;
    private float faceScale = -1f;
    private float faceFacialFeatureScale = -1f;
    private float skinLevel = -1f;
    private float skinLightLevel = -1f;
    private boolean expressionDetectEnable;
    private boolean eyeClassicEnable;

    public AdditionalInfo getAdditionalInfo() {
        return additionalInfo;
    }

    public int getModelType() {
        return modelType;
    }

    public int getWrapType() {
        return wrapType;
    }

    public void setWrapType(int wrapType) {
        this.wrapType = wrapType;
    }

    public List<Mask> getDistortionList() {
        return distortionList;
    }

    public void setDistortionList(List<Mask> distortionList) {
        this.distortionList = distortionList;
    }

    /** Thin face scale. */
    public float getFaceScale() {
        return faceScale;
    }

    public void setFaceScale(float faceScale) {
        this.faceScale = faceScale;
    }

    /** Big eye scale. */
    public float getFaceFacialFeatureScale() {
        return faceFacialFeatureScale;
    }

    public void setFaceFacialFeatureScale(float scale) {
        faceFacialFeatureScale = scale;
    }

    public float getSkinLevel() {
        return skinLevel;
    }

    public void setSkinLevel(float skinLevel) {
        this.skinLevel = skinLevel;
    }

    public float getSkinLightLevel() {
        return skinLightLevel;
    }

    public void setSkinLightLevel(float skinLightLevel) {
        this.skinLightLevel = skinLightLevel;
    }

    public boolean isExpressionDetectEnable() {
        return expressionDetectEnable;
    }

    public boolean isEyeClassicEnable() {
        return eyeClassicEnable;
    }

    public static class AdditionalInfo {
        private boolean animojiDetectEnable;

        public boolean isAnimojiDetectEnable() {
            return animojiDetectEnable;
        }
    }
}
