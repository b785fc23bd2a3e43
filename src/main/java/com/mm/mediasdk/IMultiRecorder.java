/*
 * Declares the camera recorder that MoMediaManager.createRecorder returns as a
 * DefaultVideoRecorder. It takes an Activity and an MRConfig in prepare. It then covers preview
 * and photos, camera switching, focus and flash, and beauty, filter and mask settings. It also
 * covers background music and recording in fragments, which finishRecord reports through a
 * listener.
 */
package com.mm.mediasdk;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.core.glcore.camera.ICamera;
import com.core.glcore.config.MRConfig;
import com.immomo.moment.config.MRecorderActions;
import com.immomo.moment.model.VideoFragment;
import com.momo.mcamera.filtermanager.MMPresetFilter;
import com.momo.mcamera.mask.MaskModel;
import com.momo.mcamera.mask.StickerBlendFilter;

import java.util.LinkedList;
import java.util.List;

/**
 * Camera video recorder: preview, fragments, beauty, filters, masks and background music.
 */
public interface IMultiRecorder {

    boolean prepare(Activity activity, MRConfig mrConfig);

    void setUseCameraVersion2(boolean cameraVersion2);

    void setMediaOutPath(String outPath);

    void setPreviewDisplay(SurfaceHolder holder);

    void setVisualSize(int w, int h);

    void startPreview();

    void takePhoto(String photoPath, MRecorderActions.OnTakePhotoListener listener);

    /**
     * Adds an x and y offset and a width and height to the plain takePhoto; both report through
     * OnTakePhotoListener instead of returning a result.
     */
    void takePhoto(String path, int xoff, int yoff, int width, int height, MRecorderActions.OnTakePhotoListener listener);

    void stopPreview();

    void setOnCameraSetListener(ICamera.onCameraSetListener onCameraSetListener);

    void setOnErrorListener(MRecorderActions.OnErrorListener onErrorListener);

    void setStickerStateChangeListener(StickerBlendFilter.StickerStateChangeListener stickerStateChangeListener);

    void setOnFirstFrameRenderedListener(MRecorderActions.OnFirstFrameRenderedListener listener);

    void switchCamera();

    void focusOnRect(Rect focusRect, Camera.AutoFocusCallback callback);

    /**
     * Takes the touch point together with the view's size, while focusOnRect takes a Rect and a
     * camera AutoFocusCallback.
     */
    void focusOnTouch(double x, double y, int viewWidth, int viewHeight);

    boolean isFrontCamera();

    boolean isSupportFrontCamera();

    boolean supportFlash();

    boolean supportAutoFlash();

    void setFlashMode(int mode);

    void setRecorderSpeed(float speed);

    /**
     * Takes a start and end time for the music and a flag for whether to show a tip when music is
     * not supported; the outcome comes back as a boolean.
     */
    boolean setMusic(String musicPath, int startTime, int endTime, boolean showTipWhenNotSupport);

    boolean cancelMusic();

    void initFilters(List<MMPresetFilter> filters);

    void setFilterOrientation(boolean vertical);

    void changeToFilter(int index, boolean up, float offset);

    boolean addMaskModel(MaskModel maskModel);

    void clearMaskModel();

    void setSkinLevel(float scale);

    void setSkinLightingLevel(float scale);

    void setFilterIntensity(float value);

    void setSkinAndLightingLevel(float skinLevel, float skinLightingScale);

    void setFaceEyeAndThinScale(float faceEyeScale, float faceThinScale);

    void setFaceEyeScale(float eyeScale);

    void setFaceThinScale(float thinFace);

    void setSlimmingScale(float value);

    void setLongLegScale(float value);

    void startRecording();

    /**
     * The overloads with a listener report through MRecorderActions callbacks instead of
     * returning.
     */
    void startRecording(MRecorderActions.OnRecordStartListener listener);

    boolean isRecording();

    void pauseRecording();

    void pauseRecording(MRecorderActions.OnRecordStoppedListener listener);

    void cancelRecording();

    boolean finishRecord(MRecorderActions.OnRecordFinishedListener onRecordFinishedListener);

    void removeLast();

    /**
     * Fragments come back as a LinkedList of VideoFragment, which keeps the order they are held
     * in.
     */
    LinkedList<VideoFragment> getVideoFragments();

    long getTotalLength();

    int getFragmentCount();

    void release();

    void resetCamera();

    int getRotateDegree();
}
