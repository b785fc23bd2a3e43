// Stand-in for the maker's camera recorder engine: plain, no camera; keeps settings, records fragments as files and joins them.
package com.immomo.moment.recorder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Size;
import android.view.SurfaceHolder;

import com.core.glcore.camera.ICamera;
import com.core.glcore.config.MRConfig;
import com.immomo.baseutil.TextureRotationUtil;
import com.immomo.moment.config.MRecorderActions;
import com.immomo.moment.model.VideoFragment;
import com.mm.mdlog.MDLog;
import com.momo.mcamera.mask.FaceDetectSingleLineGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;

public class MultiRecorder extends MomoRecorder {
    /** onError "what" when a fragment cannot be started or written. */
    public static final int ERROR_RECORD = -1;

    private final LinkedList<VideoFragment> fragments = new LinkedList<>();
    /** SystemClock.elapsedRealtime() at the start of the open fragment, -1 when none is open. */
    private long recordStart = -1;
    private String mediaOutPath;
    private MRConfig config;
    private SurfaceHolder previewHolder;
    private int visualWidth;
    private int visualHeight;
    private boolean previewing;
    private boolean useCameraVersion2;
    private boolean frontCamera = true;
    private boolean flashOnSupported;
    private boolean flashAutoSupported;
    private String flashMode;
    private int rotateDegree;
    private Rect focusRect;
    private Camera.AutoFocusCallback focusCallback;
    private double[] focusPoint;
    private float recorderSpeed = 1f;
    private boolean backGroundMusic;
    private int awlFaceType;
    private float faceEyeScale;
    private float faceThinScale;
    private boolean useDokiBeauty;
    private boolean doFaceDetect;
    private boolean faceExpressionDetect;
    private boolean eyeClassic;
    private boolean needBodyWrap;
    private float bodyWarpWidth;
    private float bodyWarpLegsLength;
    private FaceDetectSingleLineGroup faceDetectFilter;
    private List<String> faceDetectModelPath;
    private String segmentModelPath;
    private String gestureModelPath;
    private String handGestureModelPath;
    private String bodyLandModelPath;
    private MRecorderActions.OnErrorListener errorListener;
    private ICamera.onCameraSetListener cameraSetListener;
    private MRecorderActions.OnFirstFrameRenderedListener firstFrameListener;
    private MRecorderActions.OnTakePhotoListener takePhotoListener;
    private MRecorderActions.OnPreparedListener preparedListener;
    private MRecorderActions.OnFPSChangeListener fpsListener;
    private MRecorderActions.OnRecordFinishedListener recordFinishedListener;
    private MRecorderActions.OnRecordStoppedListener recordStoppedListener;

    public boolean prepare(Activity activity, MRConfig config) {
        this.config = config;
        if (activity != null) {
            rotateDegree = TextureRotationUtil.getRotationAngle(activity);
        }
        if (preparedListener != null) {
            preparedListener.onPrepared();
        }
        return true;
    }

    public void startPreview() {
        previewing = true;
    }

    /** Stops preview; an open fragment is closed. */
    public void onPause() {
        stopRecording();
        previewing = false;
    }

    public void setMediaOutPath(String path) {
        mediaOutPath = path;
    }

    public void startRecording() {
        openFragment();
    }

    public void startRecordingAsync(MRecorderActions.OnRecordStartListener listener) {
        boolean started = openFragment();
        if (listener != null) {
            listener.onRecordStarted(started);
        }
    }

    private boolean openFragment() {
        if (recordStart >= 0) {
            return true;
        }
        if (mediaOutPath == null) {
            reportError();
            return false;
        }
        recordStart = SystemClock.elapsedRealtime();
        return true;
    }

    /** Closes the open fragment into a file beside the media out path. */
    public void stopRecording() {
        if (recordStart < 0) {
            return;
        }
        long length = Math.max(1, SystemClock.elapsedRealtime() - recordStart);
        recordStart = -1;
        File out = new File(mediaOutPath).getAbsoluteFile();
        File file = new File(out.getParentFile(), out.getName() + "." + System.nanoTime() + ".fragment");
        String data = "fragment " + file.getName() + ": " + length + " ms at speed " + recorderSpeed + "\n";
        try {
            Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
            fragments.add(new VideoFragment(file.getPath(), length));
        } catch (IOException e) {
            MDLog.printErrStackTrace("MultiRecorder", e);
            reportError();
        }
        if (recordStoppedListener != null) {
            recordStoppedListener.onRecordStopped();
        }
    }

    public void stopRecordingAsync(MRecorderActions.OnRecordStoppedListener listener) {
        stopRecording();
        if (listener != null) {
            listener.onRecordStopped();
        }
    }

    private void reportError() {
        if (errorListener != null) {
            errorListener.onError(this, ERROR_RECORD, 0);
        }
    }

    public void removeLast() {
        if (!fragments.isEmpty()) {
            new File(fragments.removeLast().getPath()).delete();
        }
    }

    /** Drops the open fragment and deletes every recorded one. */
    public void cancelRecording() {
        recordStart = -1;
        for (VideoFragment fragment : fragments) {
            new File(fragment.getPath()).delete();
        }
        fragments.clear();
    }

    public LinkedList<VideoFragment> getVideoFragments() {
        return new LinkedList<>(fragments);
    }

    public List<VideoFragment> getFragmentList() {
        return new ArrayList<>(fragments);
    }

    public int getFragmentCount() {
        return fragments.size();
    }

    /** Sum of the fragment lengths in ms. */
    public long getTotalLength() {
        long total = 0;
        for (VideoFragment fragment : fragments) {
            total += fragment.getLength();
        }
        return total;
    }

    /** Joins the fragment files, in order, into outPath; info is not used here. */
    public void finishRecording(List<VideoFragment> list, String outPath, String info,
            MRecorderActions.OnRecordFinishedListener listener, Context context) {
        try {
            if (list == null || list.isEmpty()) {
                throw new IOException("no fragments recorded");
            }
            try (OutputStream out = new FileOutputStream(outPath)) {
                for (VideoFragment fragment : list) {
                    Files.copy(new File(fragment.getPath()).toPath(), out);
                }
            }
        } catch (IOException | RuntimeException e) {
            MDLog.printErrStackTrace("MultiRecorder", e);
            if (listener != null) {
                listener.onFinishError(String.valueOf(e));
            }
            return;
        }
        if (listener != null) {
            listener.onRecordFinished();
        }
    }

    private static File fragmentStore(String mediaOutPath) {
        return new File(mediaOutPath + ".fragments");
    }

    /** Writes the fragment list (length, tab, path a line) beside the media out path. */
    public void saveFragmentsToStorage() {
        if (mediaOutPath == null) {
            return;
        }
        StringBuilder lines = new StringBuilder();
        for (VideoFragment fragment : fragments) {
            lines.append(fragment.getLength()).append('\t').append(fragment.getPath()).append('\n');
        }
        try {
            Files.write(fragmentStore(mediaOutPath).toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            MDLog.printErrStackTrace("MultiRecorder", e);
        }
    }

    /** Replaces the fragment list by the one saved for this media out path (files still on disk). */
    public void restoreFragmentsFromStorage(String mediaOutPath) throws IOException {
        this.mediaOutPath = mediaOutPath;
        File store = fragmentStore(mediaOutPath);
        if (!store.isFile()) {
            return;
        }
        fragments.clear();
        for (String line : Files.readAllLines(store.toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.split("\t", 2);
            if (parts.length == 2 && new File(parts[1]).isFile()) {
                fragments.add(new VideoFragment(parts[1], Long.parseLong(parts[0])));
            }
        }
    }

    /** A blank JPEG of the encode size (no camera frame here). */
    public void takePhoto(String path) {
        Size size = config == null ? null : config.getEncodeSize();
        takePhoto(path, 0, 0, size == null ? 0 : size.getWidth(), size == null ? 0 : size.getHeight());
    }

    /** A blank JPEG of width x height; the listener gets 0/null, or -1 and the failure. */
    public void takePhoto(String path, int x, int y, int width, int height) {
        Exception error = null;
        try (OutputStream out = new FileOutputStream(path)) {
            Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            photo.recycle();
        } catch (Exception e) {
            error = e;
        }
        if (takePhotoListener != null) {
            takePhotoListener.onTakePhotoComplete(error == null ? 0 : -1, error);
        }
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void switchCamera(Activity activity) {
        frontCamera = !frontCamera;
    }

    public void setUseCameraVersion2(boolean use) {
        useCameraVersion2 = use;
    }

    public void focusOnRect(Rect rect, Camera.AutoFocusCallback callback) {
        focusRect = rect;
        focusCallback = callback;
    }

    public void focusOnTouch(double x, double y, int viewWidth, int viewHeight) {
        focusPoint = new double[]{x, y, viewWidth, viewHeight};
    }

    /** What the device's camera offers; no camera here, so a test sets it. */
    public void setFlashSupport(boolean on, boolean auto) {
        flashOnSupported = on;
        flashAutoSupported = auto;
    }

    public boolean isSupportFlashOnMode() {
        return flashOnSupported;
    }

    public boolean isSupportFlashAutoMode() {
        return flashAutoSupported;
    }

    public void setFlashMode(String mode) {
        flashMode = mode;
    }

    public String getFlashMode() {
        return flashMode;
    }

    public void resetCamera(int rotation) {
        rotateDegree = rotation;
    }

    public int getRotateDegree() {
        return rotateDegree;
    }

    public void setPreviewDisplay(SurfaceHolder holder) {
        previewHolder = holder;
    }

    public void setVisualSize(int width, int height) {
        visualWidth = width;
        visualHeight = height;
    }

    public void setRecorderSpeed(float speed) {
        recorderSpeed = speed;
    }

    public void setBackGroundMusic(boolean on) {
        backGroundMusic = on;
    }

    public void setAwlFaceType(int type) {
        awlFaceType = type;
    }

    public int getAwlFaceType() {
        return awlFaceType;
    }

    public void setFaceEyeScale(float scale) {
        faceEyeScale = scale;
    }

    public float getFaceEyeScale() {
        return faceEyeScale;
    }

    public void setFaceThinScale(float scale) {
        faceThinScale = scale;
    }

    public float getFaceThinScale() {
        return faceThinScale;
    }

    public void setUseDokiBeauty(boolean use) {
        useDokiBeauty = use;
    }

    public void setDoFaceDetect(boolean detect) {
        doFaceDetect = detect;
    }

    public void setFaceExpressionDetectSwitch(boolean on) {
        faceExpressionDetect = on;
    }

    public void setEyeClassicSwitch(boolean on) {
        eyeClassic = on;
    }

    public void setNeedBodyWrap(boolean need) {
        needBodyWrap = need;
    }

    public void setBodyWarpWidth(float width) {
        bodyWarpWidth = width;
    }

    public void setBodyWarpLegsLength(float length) {
        bodyWarpLegsLength = length;
    }

    public void selectFaceDetectFilter(FaceDetectSingleLineGroup group) {
        faceDetectFilter = group;
    }

    public void addFilterToDestroy(BasicFilter filter) {
        addFilterToDestory(filter);
    }

    public void setFaceDetectModelPath(List<String> paths) {
        faceDetectModelPath = paths;
    }

    public void loadSegmentModel(String path) {
        segmentModelPath = path;
    }

    public void loadGestureModel(String path) {
        gestureModelPath = path;
    }

    public void loadHandGestureModel(String path) {
        handGestureModelPath = path;
    }

    public void loadBodyLandModel(boolean use, String path) {
        bodyLandModelPath = use ? path : null;
    }

    public void setOnErrorListener(MRecorderActions.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnCameraSetListener(ICamera.onCameraSetListener listener) {
        cameraSetListener = listener;
    }

    public void setOnFirstFrameRenderedListener(MRecorderActions.OnFirstFrameRenderedListener listener) {
        firstFrameListener = listener;
    }

    public void setOnTakePhotoListener(MRecorderActions.OnTakePhotoListener listener) {
        takePhotoListener = listener;
    }

    public void setOnPreparedListener(MRecorderActions.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnFPSChangeListener(MRecorderActions.OnFPSChangeListener listener) {
        fpsListener = listener;
    }

    public void setOnRecordFinishedListener(MRecorderActions.OnRecordFinishedListener listener) {
        recordFinishedListener = listener;
    }

    public void setOnRecordStoppedListener(MRecorderActions.OnRecordStoppedListener listener) {
        recordStoppedListener = listener;
    }
}
