package com.mm.mediasdk;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.core.glcore.camera.ICamera;
import com.core.glcore.config.MRConfig;
import com.core.glcore.util.FacerigHelper;
import com.immomo.baseutil.TextureRotationUtil;
import com.immomo.moment.config.MRecorderActions;
import com.immomo.moment.model.VideoFragment;
import com.immomo.moment.recorder.MultiRecorder;
import com.mm.mdlog.MDLog;
import com.mm.mediasdk.filters.FilterManager;
import com.mm.mediasdk.modelloader.ModelLoaderHolder;
import com.mm.mediasdk.modelloader.MultiRecorderModelLoader;
import com.mm.mediasdk.utils.CameraUtils;
import com.mm.mediasdk.utils.VideoFaceUtils;
import com.mm.mmutil.app.AppContext;
import com.mm.mmutil.task.ThreadUtils;
import com.mm.mmutil.toast.Toaster;
import com.momo.mcamera.filtermanager.MMPresetFilter;
import com.momo.mcamera.mask.FaceDetectSingleLineGroup;
import com.momo.mcamera.mask.Mask;
import com.momo.mcamera.mask.MaskModel;
import com.momo.mcamera.mask.StickerAdjustFilter;
import com.momo.mcamera.mask.StickerBlendFilter;
import com.momo.xeengine.XE3DEngine;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Not thread-confined by any lock; the recorder field is read once into a local wherever a
 * callback or queued task could run after stopPreview nulls it.
 */
final class DefaultVideoRecorder implements IMultiRecorder {
    /**
     * Null before the first prepare and after stopPreview. setUseCameraVersion2, setRecorderSpeed,
     * startRecording, getTotalLength, getFragmentCount, resetCamera and getRotateDegree use it
     * without a null check, so they need a prepared recorder.
     */
    MultiRecorder recorder;
    private ModelLoaderHolder modelHelper;
    private MRConfig config;
    private Activity activity;
    private SurfaceHolder previewHolder;
    private String mediaOutPath;
    private boolean recording;
    private float recordSpeed = 1.0F;
    private float skinLevel = 0.0F;
    private float skinLightingLevel = 0.0F;
    private float eyeScale = 0.0F;
    private float thinScale = 0.0F;
    /**
     * Skin level read from the filter manager when a mask is applied or cleared. switchCamera puts
     * it back, and initFilter uses it as the starting skin level when it lies in (0, 1].
     */
    private float savedIntensity;
    private MaskModel maskModel;
    private StickerBlendFilter.StickerStateChangeListener externalStickerListener;
    private boolean filterVertical = true;
    /**
     * One list instance for the whole wrapper; initFilters replaces its contents instead of the
     * reference, and initFilter hands this same instance to each new FilterManager.
     */
    private List<MMPresetFilter> presetFilters = new CopyOnWriteArrayList<>();
    private StickerAdjustFilter stickerFilter;
    private FilterManager filterController;
    /**
     * Blocks a second startPreview; only stopPreview resets it.
     */
    private boolean previewStarted = false;
    /**
     * True once BackgroundMusicPlayer.play has run; later recording starts only seek and set
     * speed. cancelRecording and release set it back to false.
     */
    private boolean musicStarted = false;

    private ICamera.onCameraSetListener cameraSetListener;
    private MRecorderActions.OnFirstFrameRenderedListener firstFrameListener;
    private MRecorderActions.OnErrorListener errorListener;
    private int visualWidth;
    private int visualHeight;
    /**
     * Last index passed to changeToFilter, applied again with no transition on each startPreview.
     */
    private int filterIndex = 0;

    @Override
    public boolean prepare(Activity activity, MRConfig mrConfig) {
        this.activity = activity;
        // An existing recorder is reused and only prepared again; listeners, holder and model
        // loader are set up just for a newly built one.
        if(recorder == null) {
            recorder = new MultiRecorder();
            // The holder of the dropped recorder stops loading models into it.
            if (modelHelper != null) {
                modelHelper.destroy();
            }
            modelHelper = new ModelLoaderHolder(new MultiRecorderModelLoader(recorder));
            // 上次操作记录
            if(!TextUtils.isEmpty(musicPath)){
                // Replays the music chosen before the recorder existed. No toast is shown, and a
                // missing file only logs; the false result is ignored here.
                setMusic(musicPath, musicStartTime, musicEndTime,false);
            }
            // Holder and size set before prepare, or kept from the last recorder, reach the new
            // recorder here.
            if(previewHolder != null) {
                MDLog.i("VideoRecord", "createRecorder setHolder %s", previewHolder);
                recorder.setPreviewDisplay(previewHolder);
                recorder.setVisualSize(visualWidth, visualHeight);
            }
            // Each new recorder starts at thin 0.6 and eye 0.5, not at the thinScale and eyeScale
            // fields, until a beauty or mask call changes them.
            recorder.setFaceThinScale(0.6F);
            recorder.setFaceEyeScale(0.5F);
            recorder.setOnErrorListener(new RecorderErrorListener(this));

            // Listener fields may still be null here; the setters attach them later when called
            // after prepare.
            recorder.setOnCameraSetListener(cameraSetListener);
            recorder.setOnFirstFrameRenderedListener(firstFrameListener);
            recorder.setOnErrorListener(errorListener);
            recorder.setOnTakePhotoListener(new TakePhotoListenerAdapter(this));
        }

        this.config = mrConfig;
        // The result is returned only at the end; the engine, model and filter setup below runs
        // even when prepare fails.
        boolean prepared = recorder.prepare(activity, mrConfig);
        // Any Error from loading the Lua engine is swallowed so preparation goes on.
        try {
            XE3DEngine.loadLuaEngine();
        } catch (Error ignored) {
        }
        // The rotation runs on the engine's queue; isFrontCamera reports true while no recorder
        // exists.
        XE3DEngine.getInstance().queueEvent(
                new Runnable() {
                    @Override
                    public void run() {
                        XE3DEngine.getInstance().rorateCamera(isFrontCamera());
                    }
                });
        // Models and filters are rebuilt on every prepare. initFilter creates a new FilterManager
        // and sticker filter each time, destroying the last FilterManager.
        loadModel();
        // Must follow the recorder prepare: initFilter reads config.getEncodeSize and
        // recorder.isFrontCamera, so a null mrConfig fails there.
        initFilter();
        return prepared;
    }

    @Override
    public void setUseCameraVersion2(boolean cameraVersion2){
        recorder.setUseCameraVersion2(cameraVersion2);
    }

    @Override
    public void setMediaOutPath(String outPath) {
        mediaOutPath = outPath;
    }

    @Override
    public void setPreviewDisplay(SurfaceHolder holder) {

        // Kept even with no recorder so prepare can attach it; startPreview refuses to run until
        // this has been called.
        previewHolder = holder;
        MDLog.i("VideoRecord", "setPreviewDisplay delegate:%s holder: %s", recorder, holder);
        if (recorder != null) {
            recorder.setPreviewDisplay(holder);
        }
    }

    @Override
    public void setVisualSize(int w, int h) {
        // Stored so a recorder built later by prepare gets the same size.
        this.visualWidth = w;
        this.visualHeight = h;
        if(recorder != null) {
            recorder.setVisualSize(w, h);
        }
    }

    @Override
    public void startPreview() {
        MDLog.i("VideoRecord", "startPreview");
        if (previewHolder == null) {
            MDLog.e("VideoRecord", "调用startPreview前请先调用setPreviewDisplay");
            return;
        }

        if (previewStarted) {
            MDLog.e("VideoRecord", "请避免重复startPreview");
            return;
        }
        // The recorder is null here after stopPreview; it is rebuilt from the activity and config
        // kept by the last prepare.
        if (recorder == null) {
            if (config == null || activity == null) {
                MDLog.e("VideoRecord", "调用startPreview之前需要先进行prepare的调用");
                return;
            } else {
                prepare(activity, config);
            }
        }
        try {
            recorder.startPreview();
            if (maskModel != null) {
                // needClearPre is false: the mask was cleared only by the caller, so it is applied
                // again on top of the fresh filters.
                applyMaskModel(maskModel, false);
            }
            if (filterController != null) {
                filterController.applyFilter(filterIndex, false, 0);
            }
            // Set only after the preview and re-apply steps succeed; if one of them throws, the
            // flag stays false and startPreview can be retried.
            previewStarted = true;

            try {
                // Loads the fragments that stopPreview saved, so a resumed preview continues the
                // same recording; any failure is ignored.
                recorder.restoreFragmentsFromStorage(mediaOutPath);
            } catch (Exception e) {
                // do nothing
            }
        } catch (Throwable e) {
            MDLog.printErrStackTrace("VideoRecord", e);
        }
    }

    /**
     * Package-visible so the TakePhotoListenerAdapter built in prepare with this wrapper can
     * deliver the result; it holds one listener at a time.
     */
    MRecorderActions.OnTakePhotoListener takePhotoListener;

    @Override
    public void takePhoto(String photoPath, MRecorderActions.OnTakePhotoListener listener) {
        if(recorder != null) {
            try {
                // Stored before the capture starts so the callback finds it; a second takePhoto
                // before the first returns replaces it.
                takePhotoListener = listener;
                recorder.takePhoto(photoPath);
            } catch(Exception e) {
                MDLog.printErrStackTrace("SDK_VIDEO_SDK", e);
            }
        }
    }

    @Override
    public void takePhoto(String path, int xoff, int yoff, int width, int height, MRecorderActions.OnTakePhotoListener listener) {
        if(recorder != null) {
            try {
                takePhotoListener = listener;
                recorder.takePhoto(path, xoff, yoff, width, height);
            } catch(Exception e) {
                MDLog.printErrStackTrace("SDK_VIDEO_SDK", e);
            }
        }
    }

    /**
     * Saves recorded fragments, detaches listeners and drops the recorder. The next startPreview
     * builds a new one through prepare. Filter controller and models stay until release() or
     * until that prepare replaces them.
     */
    @Override
    public void stopPreview() {
        MDLog.i("VideoRecord", "stopPreview");
        if (recorder != null) {
            // Pause and save come before the listeners are detached and the recorder dropped, so
            // fragments recorded so far survive to the next startPreview.
            recorder.onPause();
            recorder.saveFragmentsToStorage();
            recorder.setOnCameraSetListener(null);
            recorder.setOnErrorListener(null);
            recorder.setOnPreparedListener(null);
            recorder.setOnFPSChangeListener(null);
            recorder.setOnRecordFinishedListener(null);
            recorder.setOnRecordStoppedListener(null);
            recorder.setPreviewDisplay(null);
            // The listener fields are kept, so the next prepare attaches them to the new recorder.
            recorder = null;
        }
        previewStarted = false;
    }

    @Override
    public void setOnCameraSetListener(ICamera.onCameraSetListener onCameraSetListener) {
        MDLog.i("VideoRecord", "setOnCameraSetListener");
        // Stored first so a recorder built later gets it too.
        this.cameraSetListener = onCameraSetListener;
        if (recorder != null) {
            recorder.setOnCameraSetListener(this.cameraSetListener);
        }
    }

    @Override
    public void setOnErrorListener(MRecorderActions.OnErrorListener onErrorListener) {
        this.errorListener = onErrorListener;
        if (recorder != null) {
            recorder.setOnErrorListener(this.errorListener);
        }
    }

    @Override
    public void setStickerStateChangeListener(StickerBlendFilter.StickerStateChangeListener stickerStateChangeListener) {
        // Never given to the recorder; InternalStickerListener forwards each sticker event to it.
        externalStickerListener = stickerStateChangeListener;
    }

    @Override
    public void setOnFirstFrameRenderedListener(MRecorderActions.OnFirstFrameRenderedListener listener) {
        this.firstFrameListener = listener;
        if (recorder != null) {
            recorder.setOnFirstFrameRenderedListener(this.firstFrameListener);
        }
    }

    @Override
    public void switchCamera() {
        // Local copy so the queued engine task asks the camera direction of this recorder even if
        // stopPreview nulls the field.
        final MultiRecorder multiRecorder = recorder;
        if (multiRecorder == null || activity == null) {
            return;
        }
        // Switching is allowed while on the front camera (going back) or when the phone has a
        // front camera.
        if (multiRecorder.isFrontCamera() || isSupportFrontCamera()) {
            if (filterController != null) {
                // Puts back the skin level saved by the last mask apply or clear before the camera
                // changes.
                filterController.setSkinLevel(savedIntensity);
            }
            multiRecorder.switchCamera(activity);
            XE3DEngine.getInstance().queueEvent(
                    new Runnable() {
                        @Override
                        public void run() {
                            XE3DEngine.getInstance().rorateCamera(multiRecorder.isFrontCamera());
                        }
                    });
        } else {
            // Toast saying the phone has no front camera.
            Toaster.showInvalidate("此手机不支持前置摄像头");
        }
    }

    @Override
    public void focusOnRect(Rect focusRect, Camera.AutoFocusCallback callback) {
        if (recorder != null) {
            recorder.focusOnRect(focusRect, callback);
        }
    }

    @Override
    public void focusOnTouch(double x, double y, int viewWidth, int viewHeight) {
        if (recorder != null) {
            recorder.focusOnTouch(x, y, viewWidth, viewHeight);
        }
    }

    @Override
    public boolean isFrontCamera() {
        // Reports front camera whenever no recorder exists.
        if (recorder != null && !recorder.isFrontCamera()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isSupportFrontCamera() {
        return CameraUtils.isSupportFrontCamera();
    }

    @Override
    public boolean supportFlash() {
        // Any Throwable from the capability query counts as no flash.
        try{
            if (recorder != null) {
                return recorder.isSupportFlashOnMode();
            }
            return false;
        } catch(Throwable throwable){
            return false;
        }
    }

    @Override
    public boolean supportAutoFlash() {
        try{
            if (recorder != null && recorder.isSupportFlashAutoMode()) {
                return true;
            }
            return false;
        } catch(Throwable throwable){
            return false;
        }
    }

    @Override
    public void setFlashMode(int mode) {
        if (recorder != null) {
            if (supportFlash()) {
                // Mode 1 is on, 2 is auto, anything else is off. Auto is sent only when supported;
                // otherwise the call changes nothing, with no fallback to another mode. Example:
                // mode 2 on a phone without auto leaves the current mode.
                if (mode == 2) {
                    if (recorder.isSupportFlashAutoMode()) {
                        recorder.setFlashMode(flashModeName(mode));
                    }
                } else {
                    recorder.setFlashMode(flashModeName(mode));
                }
            }
        }
    }


    /**
     * Maps the int mode to the camera parameter string; unknown values map to "off".
     */
    private static String flashModeName(int flashMode) {
        switch (flashMode) {
            case 1:
                return "on";
            case 2:
                return "auto";
            default:
                return "off";
        }
    }

    @Override
    public void setRecorderSpeed(float speed) {
        // Also read by syncMusicPlayback, which plays music at 1 / speed.
        recordSpeed = speed;
        recorder.setRecorderSpeed(speed);
    }

    /**
     * These music fields outlive the recorder; start and end use the same unit as
     * recorder.getTotalLength, since getMusicSeekPosition adds them.
     */
    private String musicPath = null;
    private int musicStartTime;
    private int musicEndTime;

    @Override
    public boolean setMusic(String musicPath, int startTime, int endTime, boolean showTipWhenNotSupport) {
        // 上次操作记录
        this.musicPath = musicPath;
        // Saved before any check, so a call made before prepare is still replayed by prepare.
        musicStartTime = startTime;
        musicEndTime = endTime;
        if (recorder == null) {
            MDLog.e("VideoRecord", "please prepare first");
            return false;
        }
        if (BackgroundMusicPlayer.isMusicNotSupported()) {
            if(showTipWhenNotSupport) {
                Toaster.show("该机型暂不支持此功能！");
            }
            MDLog.e("VideoRecord", "this device is not support music");
            return false;
        }
        // An empty or null path throws; an existing but empty file only returns false.
        if (!TextUtils.isEmpty(musicPath)) {
            File f = new File(musicPath);
            if (f.exists() && f.length() > 0) {
                // Only turns background music on in the recorder; the file path itself is used by
                // syncMusicPlayback.
                recorder.setBackGroundMusic(true);
                return true;
            } else {
                MDLog.e("VideoRecord", "music file not exist");
                return false;
            }
        } else {
            throw new RuntimeException("音乐路径不能设置为空");
        }
    }

    @Override
    public boolean cancelMusic() {
        // Clearing the path makes syncMusicPlayback and the next prepare skip music.
        musicPath = null;
        if (recorder != null) {
            recorder.setBackGroundMusic(false);
            return true;
        }
        return false;
    }

    @Override
    public void initFilters(List<MMPresetFilter> filters) {

        // A null list throws; an empty list is accepted and clears the presets.
        if (filters == null) {
            throw new RuntimeException("滤镜列表不可设置为空");
        }
        this.presetFilters.clear();
        this.presetFilters.addAll(filters);
    }

    @Override
    public void setFilterOrientation(boolean vertical) {
        // Read only by initFilter, so the change takes effect at the next prepare.
        this.filterVertical = vertical;
    }

    @Override
    public void changeToFilter(int index, boolean up, float offset) {
        // Remembered even without a filter manager and applied at the next startPreview.
        this.filterIndex = index;
        if (this.filterController != null) {
            this.filterController.applyFilter(index, up, offset);
        }
    }

    @Override
    public boolean addMaskModel(MaskModel maskModel) {
        return applyMaskModel(maskModel, true);
    }

    /**
     * Needs both the recorder and the sticker filter, otherwise returns false and changes nothing.
     * VideoFaceUtils.addMaskModel returns per-mask values: index 0 face type, 1 eye scale, 2 thin
     * scale, 3 skin level, 4 skin light, 5 and 6 detection switches. A negative scale or level
     * means the mask gives none and the user's own value is used.
     */
    private boolean applyMaskModel(MaskModel model, boolean needClearPre) {
        if(recorder != null && this.stickerFilter != null) {
            if(needClearPre) {
                clearMaskModel();
            }

            if(model == null) {
                return false;
            } else {
                this.maskModel = model;
                updateFaceDetectState();
                // Models of type 6 pass 6 and false for the last two arguments, all others 0 and
                // true; 0.4 is passed in every case.
                float[] maskValues = VideoFaceUtils.addMaskModel(model, stickerFilter, filterController, 0.4F, model.getModelType() == 6 ? 6 : 0, model.getModelType() != 6);
                if(filterController != null) {
                    // Read after VideoFaceUtils.addMaskModel and before this method sets the
                    // mask's skin level below.
                    savedIntensity = filterController.getSkinLevel();
                }

                // Clears the dedup state so the next sticker state event for this mask is applied.
                stickerStateListener.lastState = -1;
                //表情
                if(maskValues[5] > 0.f) {
                    recorder.setFaceExpressionDetectSwitch(true);
                } else {
                    recorder.setFaceExpressionDetectSwitch(false);
                }
                //classic
                if(maskValues[6] > 0.f) {
                    recorder.setEyeClassicSwitch(true);
                } else {
                    recorder.setEyeClassicSwitch(false);
                }

                // Face warp is set here only for masks with a wrap type and no triggered
                // distortion; triggered ones are set by InternalStickerListener when the trigger
                // state changes.
                if(hasWrapType(model) && !hasTriggerDistortion(model)) {
                    recorder.setAwlFaceType((int) maskValues[0]);
                    float maskEyeScale = maskValues[1];
                    float maskThinScale = maskValues[2];
                    // Example: mask eye value -1 falls back to eyeScale, 0.3 is used as is; zero
                    // counts as a real value.
                    if(maskEyeScale >= 0.0F) {
                        recorder.setFaceEyeScale(maskEyeScale);
                    } else {
                        recorder.setFaceEyeScale(eyeScale);
                    }

                    if(maskThinScale >= 0.0F) {
                        recorder.setFaceThinScale(maskThinScale);
                    } else {
                        recorder.setFaceThinScale(thinScale);
                    }
                }

                if(filterController != null) {
                    float maskSkinLevel = maskValues[3];
                    float maskSkinLight = maskValues[4];
                    if(maskSkinLevel >= 0.0F) {
                        filterController.setSkinLevel(maskSkinLevel);
                    } else {
                        filterController.setSkinLevel(skinLevel);
                    }

                    if(maskSkinLight >= 0.0F) {
                        filterController.setSkinLightLevel(maskSkinLight);
                    } else {
                        filterController.setSkinLightLevel(skinLightingLevel);
                    }
                }

                maskModel = model;
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public void clearMaskModel() {
        // Skin level is read before clearMaskFilters and set again after, so clearing a mask keeps
        // the current skin level.
        if (stickerFilter != null && filterController != null) {
            savedIntensity = filterController.getSkinLevel();
            stickerFilter.clearMaskFilters();
            stickerFilter.setBigEye(0.0F);
            stickerFilter.setThinFace(0.0F);
            stickerFilter.stopGestureDetect();
            if (filterController != null) {
                filterController.setSkinLevel(savedIntensity);
            }
            maskModel = null;
        }

        if (recorder != null) {
            // Returns the recorder to face type 9 with the user's eye and thin values, the same
            // state the user beauty setters select.
            recorder.setAwlFaceType(9);
            recorder.setFaceEyeScale(eyeScale);
            recorder.setFaceThinScale(thinScale);
        }
        updateFaceDetectState();
    }

    @Override
    public void setSkinLevel(float scale) {

        // Stored even with no filter manager; applyMaskModel falls back to it for masks without
        // their own skin level.
        skinLevel = scale;
        MDLog.i("VideoRecord", "setSkinAndLightingLevel %f", skinLevel);
        if (filterController != null) {
            filterController.setSkinLevel(skinLevel);
        }
    }

    @Override
    public void setSkinLightingLevel(float scale) {

        skinLightingLevel = scale;
        MDLog.i("VideoRecord", "setSkinLightingScale %f", skinLightingLevel);
        if (filterController != null) {
            filterController.setSkinLightLevel(skinLightingLevel);
        }
    }

    @Override
    public void setFilterIntensity(float value) {

        if (this.filterController != null) {
            this.filterController.setLineIntensity(value);
        }
    }

    @Override
    public void setSkinAndLightingLevel(float skinLevel, float skinLightingScale) {
        // Unlike setSkinLevel, nothing is stored when the filter manager is missing.
        if (filterController == null) {
            return;
        }

        updateFaceDetectState();
        this.skinLevel = skinLevel;
        this.skinLightingLevel = skinLightingScale;
        MDLog.i("VideoRecord", "setSkinAndLightingLevel %f - %f", skinLevel, skinLightingScale);
        filterController.setSkinLevel(skinLevel);
        filterController.setSkinLightLevel(skinLightingScale);
    }

    @Override
    public void setFaceEyeAndThinScale(float faceEyeScale, float faceThinScale) {
        // Stores nothing when the filter manager or recorder is missing. Eye scale goes through
        // the filter manager and thin scale to the recorder.
        if (filterController == null) {
            return;
        }

        updateFaceDetectState();
        MultiRecorder multiRecorder = recorder;
        if (multiRecorder == null) {
            return;
        }
        eyeScale = faceEyeScale;
        thinScale = faceThinScale;
        multiRecorder.setUseDokiBeauty(true);
        multiRecorder.setAwlFaceType(9);
        multiRecorder.setFaceThinScale(faceThinScale);
        filterController.setEyeScale(faceEyeScale);
    }

    @Override
    public void setFaceEyeScale(float eyeScale) {
        MDLog.i("VideoRecord", "setFaceEyeScale %f", eyeScale);
        MultiRecorder multiRecorder = recorder;
        if (multiRecorder == null) {
            return;
        }
        updateFaceDetectState();
        this.eyeScale = eyeScale;
        multiRecorder.setAwlFaceType(9);
        if (filterController != null) {
            filterController.setEyeScale(eyeScale);
        }
    }

    @Override
    public void setFaceThinScale(float thinFace) {
        // Stored only with a recorder; goes to the recorder as face type 9 thin value.
        MDLog.i("VideoRecord", "setFaceThinScale %f", thinFace);
        MultiRecorder multiRecorder = recorder;
        if (multiRecorder == null) {
            return;
        }
        updateFaceDetectState();
        this.thinScale = thinFace;
        multiRecorder.setAwlFaceType(9);
        multiRecorder.setFaceThinScale(thinFace);
    }

    private float bodySlimScale = 0;
    private float longLegScale = 0;
    private FaceDetectSingleLineGroup faceDetectGroup;

    @Override
    public void setSlimmingScale(float value) {
        // Stored even with no recorder; setLongLegScale stores its value only when a recorder
        // exists. Body warp is on unless both values are zero. Example: slim 0.3, legs 0 turns
        // warp on with width 0.3; slim 0, legs 0 turns it off.
        bodySlimScale = value;
        if (recorder != null) {
            if (longLegScale == 0 && bodySlimScale == 0) {
                recorder.setBodyWarpWidth(value);
                recorder.setBodyWarpLegsLength(longLegScale);
                recorder.setNeedBodyWrap(false);
                MDLog.i("VideoRecord", "setNeedBodyWrap false");
            } else {
                recorder.setNeedBodyWrap(true);
                MDLog.i("VideoRecord", "setNeedBodyWrap true %f - %f", bodySlimScale, longLegScale);
                recorder.setBodyWarpWidth(value);
                recorder.setBodyWarpLegsLength(longLegScale);
            }
        }
    }

    @Override
    public void setLongLegScale(float value) {
        if (recorder != null) {
            // Both setters send width and leg length in either branch, so the recorder always
            // holds the latest pair.
            longLegScale = value;

            if (bodySlimScale == 0 && longLegScale == 0) {
                recorder.setBodyWarpLegsLength(value);
                recorder.setBodyWarpWidth(bodySlimScale);
                recorder.setNeedBodyWrap(false);
                MDLog.i("VideoRecord", "setNeedBodyWrap false");
            } else {
                recorder.setNeedBodyWrap(true);
                MDLog.i("VideoRecord", "setNeedBodyWrap true %f - %f", bodySlimScale, longLegScale);
                recorder.setBodyWarpLegsLength(value);
                recorder.setBodyWarpWidth(bodySlimScale);
            }
        }
    }

    @Override
    public void startRecording() {
        // Output path is set at each start, since setMediaOutPath may change it between segments.
        recorder.setMediaOutPath(mediaOutPath);
        recorder.startRecording();
        recording = true;
        // Music is synced after the recorder starts, so the seek uses the length recorded before
        // this segment.
        syncMusicPlayback();
    }

    @Override
    public void startRecording(final MRecorderActions.OnRecordStartListener listener) {
        recorder.setMediaOutPath(mediaOutPath);
        // Music sync and the caller's listener run in the callback; the listener must be non-null.
        recorder.startRecordingAsync(new MRecorderActions.OnRecordStartListener() {
            @Override
            public void onRecordStarted(boolean isSuccessed) {
                MDLog.e("recorder_debug", "onRecordStarted " + isSuccessed);
                syncMusicPlayback();
                listener.onRecordStarted(isSuccessed);
            }
        });
        // Set right away, before the async start reports back, and kept even when it reports
        // failure.
        recording = true;
    }


    /**
     * Starts the background music on the first call, and only seeks and changes speed after that,
     * so the player is not started twice. Playback speed is the inverse of the record speed.
     * Example: recordSpeed 2.0 plays music at 0.5; without setRecorderSpeed the speed is 1.
     */
    private void syncMusicPlayback() {
        if (musicPath != null) {
            try {
                float speed = 1.0F / recordSpeed;
                // Position in the clip matching the length already recorded.
                int seek = getMusicSeekPosition();
                if (musicStarted) {
                    // When already started only seek and speed change, so resuming after a pause
                    // continues inside the clip.
                    if (seek >= 0) {
                        BackgroundMusicPlayer.seekTo(seek);
                    }

                    BackgroundMusicPlayer.setSpeed(speed);
                } else {
                    musicStarted = true;
                    // First start plays from the computed position up to the clip end.
                    BackgroundMusicPlayer.play(musicPath, seek, musicEndTime, speed);
                }
            } catch (Exception e) {
                MDLog.printErrStackTrace("VideoRecord", e);
            }
        }
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    @Override
    public void pauseRecording() {
        MultiRecorder multiRecorder = recorder;
        if (multiRecorder == null) {
            return;
        }
        // Stops the current segment; the music pauses and musicStarted stays true so the next
        // start only seeks.
        multiRecorder.stopRecording();
        BackgroundMusicPlayer.pause();
        recording = false;
    }

    @Override
    public void pauseRecording(final MRecorderActions.OnRecordStoppedListener listener) {
        MultiRecorder multiRecorder = recorder;
        if (multiRecorder == null) {
            return;
        }
        // Music pauses after the caller's listener runs; the recording flag goes false at once,
        // before the stop completes.
        multiRecorder.stopRecordingAsync(new MRecorderActions.OnRecordStoppedListener() {
            @Override
            public void onRecordStopped() {
                listener.onRecordStopped();
                BackgroundMusicPlayer.pause();
            }

            public void onRecordReleased() {
            }
        });
        recording = false;
    }

    @Override
    public void cancelRecording() {
        // A running segment is stopped before cancelling. The music stops fully, so musicStarted
        // is reset and the next start uses play() again.
        if (recording && recorder != null) {
            // Only the cancel call runs without a recorder; the flags and the music player are
            // reset regardless.
            recorder.stopRecording();
        }
        MultiRecorder multiRecorder = recorder;
        if (multiRecorder != null) {
            multiRecorder.cancelRecording();
        }
        recording = false;
        musicStarted = false;
        BackgroundMusicPlayer.stop();
    }

    @Override
    public boolean finishRecord(final MRecorderActions.OnRecordFinishedListener onRecordFinishedListener){
        // Pauses first so the open segment is closed before fragments are merged. Merging runs on
        // a background pool. It reads the recorder field again there, once, since stopPreview may
        // have nulled it.
        if (recording) {
            pauseRecording();
        }
        if (recorder != null) {
            ThreadUtils.execute(2, new Runnable() {
                public void run() {
                    MultiRecorder multiRecorder = recorder;
                    if (multiRecorder != null)
                        multiRecorder.finishRecording(multiRecorder.getFragmentList(), mediaOutPath, "", onRecordFinishedListener, AppContext.getContext());
                }
            });
            // True means the merge was queued, not that it finished; the outcome arrives through
            // the listener.
            return true;
        }
        return false;
    }

    @Override
    public void removeLast() {
        if (recorder != null) {
            recorder.removeLast();
        }
    }

    @Override
    public LinkedList<VideoFragment> getVideoFragments() {
        if (recorder != null) {
            return recorder.getVideoFragments();
        }
        // Null, not an empty list, when no recorder exists.
        return null;
    }

    @Override
    public long getTotalLength() {
        return recorder.getTotalLength();
    }

    @Override
    public int getFragmentCount() {
        return recorder.getFragmentCount();
    }

    @Override
    public void release() {

        // The recorder is left alone; only stopPreview drops it.
        if (this.filterController != null) {
            this.filterController.destroy();
            this.filterController = null;
        }

        if (modelHelper != null) {
            modelHelper.destroy();
        }


        // Releases the shared player and stops playback; musicStarted is reset so the next
        // recording start calls play again.
        BackgroundMusicPlayer.release(BackgroundMusicPlayer.getPlayer());
        BackgroundMusicPlayer.stop();
        musicStarted = false;
        // Empties the shared preset list; initFilters must run again before the next prepare to
        // get presets back.
        presetFilters.clear();
    }

    /**
     * One instance for the wrapper's lifetime, set on every new sticker filter by initFilter, so
     * its lastState survives filter rebuilds until applyMaskModel resets it.
     */
    private InternalStickerListener stickerStateListener = new InternalStickerListener();

    @Override
    public void resetCamera() {
        // Uses the activity from the last prepare to compute the screen rotation.
        recorder.resetCamera(TextureRotationUtil.getRotationAngle(activity));
    }

    @Override
    public int getRotateDegree() {
        return recorder.getRotateDegree();
    }

    /**
     * Turns face detection on every time, then sets the animoji face rig from the current mask;
     * with no mask or no additional info it is turned off. Each beauty and mask change calls this
     * first.
     */
    final void updateFaceDetectState() {
        MultiRecorder multiRecorder = recorder;
        if (multiRecorder == null) {
            return;
        }
        multiRecorder.setDoFaceDetect(true);
        if (maskModel != null && maskModel.getAdditionalInfo() != null && maskModel.getAdditionalInfo().isAnimojiDetectEnable()) {
            FacerigHelper.setUseAnimojiFaceRig(true);
        } else {
            FacerigHelper.setUseAnimojiFaceRig(false);
        }
    }

    /**
     * A load failure is logged and prepare continues.
     */
    private void loadModel() {
        try {
            if (modelHelper != null) {
                modelHelper.load();
            }
        } catch (Throwable e) {
            MDLog.printErrStackTrace("SDK_VIDEO_SDK", e, "load MMCV_OD_MODEL file error");
        }
    }

    private void initFilter() {
        // A new sticker filter each prepare, scaled to the configured encode size.
        stickerFilter = new StickerAdjustFilter(AppContext.getContext());
        stickerFilter.setIsUseStickerOptimization(true);
        stickerFilter.setScaleWidth(config.getEncodeSize().getWidth());
        stickerFilter.setScaleHeight(config.getEncodeSize().getHeight());

        if (config != null) {
            // Starting camera direction comes from the recorder just prepared.
            stickerFilter.setDefaultCameraDirection(recorder.isFrontCamera());
        }
        // The old manager is destroyed before its replacement is built with the same sticker
        // filter and preset list.
        if (filterController != null) {
            filterController.destroy();
        }
        filterController = new FilterManager(AppContext.getContext(), stickerFilter, presetFilters);
        filterController.setVerticalSplit(filterVertical);
        filterController.setFilterTransitioning(true);
        // Handed to the recorder only when the manager provides one.
        faceDetectGroup = filterController.getFacedetectGroup();

        if (faceDetectGroup != null) {
            recorder.selectFaceDetectFilter(faceDetectGroup);
        }

        // Marked not ready and bound to the current recorder; the manager does not track later
        // recorder changes until the next prepare.
        filterController.setFilterReady(false);
        filterController.setMultiRecorder(recorder);
        stickerFilter.setFinishListener(new StickerRenderListener(this));
        stickerFilter.setStickerStateChangeListener(stickerStateListener);
        if (filterController != null) {
            // Example: savedIntensity 0 on the first prepare gives 0.4; 0.7 stays 0.7; 1.5 gives
            // 0.4.
            filterController.setSkinLevel(savedIntensity > 0 && savedIntensity <= 1.0 ? savedIntensity : 0.4f);
        }
    }

    /**
     * 音乐跳转，根据一系列的时间判断下次如何跳播
     */
    private int getMusicSeekPosition() {
        if (musicPath == null) {
            return 0;
        }
        MDLog.i("SDK_VIDEO_SDK", "seekMusic endMillTime" + musicEndTime);
        int startTime = musicStartTime;
        int endTime = musicEndTime;

        // 没有剪辑，直接播放完整音频
        if (startTime == 0 && endTime == 0 || startTime == endTime) {
            return 0;
        }

        int current = 0;// 当前视频时长
        int seek = 0;// 需要seek的时长

        try {
            // A failure reading the length counts as nothing recorded yet.
            current = recorder == null ? 0 : (int) recorder.getTotalLength();
        } catch (Exception ignored) {
        }
        // Example: start 2000 with 3000 already recorded seeks to 5000.
        seek = current + startTime;
        MDLog.i("SDK_VIDEO_SDK", "seekMusic seek " + seek);

        // Happens only when the recorded length is negative.
        if (seek < startTime) {
            return 0;
        }

        // Past the clip end, the position wraps inside the clip. Example: start 2000, end 10000,
        // seek 12000 gives offset 8000 and 2000 + 10000 % 8000 = 4000.
        if (seek > endTime) {

            int offset = endTime - startTime;
            seek = startTime + (seek - startTime) % offset;
        }
        MDLog.i("SDK_VIDEO_SDK", "seekMusic real seek " + seek);

        return seek;
    }

    private static boolean hasWrapType(MaskModel model) {
        // Any wrap type above zero means the mask sets its own face warp.
        return model.getWrapType() > 0;
    }

    private static boolean hasTriggerDistortion(MaskModel model) {
        // Only the first distortion is checked; a null or empty list means no trigger.
        List<Mask> distortionList = model.getDistortionList();
        if (distortionList == null || distortionList.isEmpty()) {
            return false;
        }

        Mask distortion = distortionList.get(0);

        if (distortion == null) {
            return false;
        }

        return distortion.getTriggerType() > 0;
    }

    /**
     * Forwards every sticker event to the caller's listener. For state changes it also sets face
     * warp: the mask's own values while the trigger state is 0, the user's values otherwise.
     */
    final class InternalStickerListener implements StickerBlendFilter.StickerStateChangeListener {

        /**
         * -1 matches no real state, so the first event after a mask is applied always goes
         * through.
         */
        int lastState = -1;

        @Override
        public void stickerStateChanged(int trigerType, int state) {

            // Forwarding comes before the dedup check, so the caller sees repeated states too.
            if (null != externalStickerListener) {
                externalStickerListener.stickerStateChanged(trigerType, state);
            }

            if (lastState == state) {
                return;
            }

            if (maskModel == null) {
                return;
            }

            // Masks whose warp applyMaskModel already set for good are left alone.
            if (hasWrapType(maskModel) && !hasTriggerDistortion(maskModel)) {
                return;
            }

            int faceWarpType = 9;
            float faceThinScale = thinScale;
            float faceEyeScale = eyeScale;
            // Example: state 0 on a mask with wrap type 3 uses type 3 and the mask's face scales;
            // state 1 goes back to type 9 with thinScale and eyeScale.
            if (state == 0 && maskModel != null && hasWrapType(maskModel)) {
                faceWarpType = maskModel.getWrapType();
                faceThinScale = maskModel.getFaceScale();
                faceEyeScale = maskModel.getFaceFacialFeatureScale();
            }

            if (recorder != null) {
                recorder.setAwlFaceType(faceWarpType);
                recorder.setFaceThinScale(faceThinScale);
                recorder.setFaceEyeScale(faceEyeScale);
            }

            // Updated even when no recorder exists, so that state is not applied again later.
            lastState = state;

        }

        @Override
        public void stickerGestureTypeChanged(String trigerType, boolean isDraw) {
            if (null != externalStickerListener) {
                externalStickerListener.stickerGestureTypeChanged(trigerType, isDraw);
            }
        }


        @Override
        public void faceDetected(boolean hasFace) {
            if (null != externalStickerListener) {
                externalStickerListener.faceDetected(hasFace);
            }
        }

        @Override
        public void playStateChanged(int soundId, boolean play) {
            if (null != externalStickerListener) {
                externalStickerListener.playStateChanged(soundId, play);
            }
        }


        /**
         * With faceBeauty the recorder goes to face type 1 and eye and skin values go to the
         * filter manager; thin and eye values reach the recorder either way when it exists.
         */
        public void distortionStateChanged(boolean faceBeauty, float faceValue, float eyeValue, float skinValue, float skinWhitevalue) {

            if (faceBeauty && recorder != null) {
                recorder.setAwlFaceType(1);

                if (filterController != null) {
                    filterController.setEyeScale(eyeValue);
                    filterController.setSkinLevel(skinValue);
                    filterController.setSkinLightLevel(skinWhitevalue);
                }
            }

            if (recorder != null) {
                recorder.setFaceThinScale(faceValue);
                recorder.setFaceEyeScale(eyeValue);
            }

        }

    }

}
