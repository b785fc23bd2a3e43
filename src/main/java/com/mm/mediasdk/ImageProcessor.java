/*
 * Loads a still image into a GPU filter chain, applies filters, skin smoothing, eye and face
 * reshaping and body and leg reshaping, and saves the rendered result as a JPEG. init builds the
 * chain image input → face-detect filter group → screen endpoint inside a snapshot pipeline. Every
 * later adjustment pauses the pipeline, changes the filter group or pushes the shared cvInfo
 * detection result into it, then restarts rendering and requests a redraw. Face detection runs
 * synchronously on a CPU copy of the bitmap and body detection on a pixel copy, and both write
 * into the same cvInfo. startImageProcess appends an overlay filter and asks for a capture, whose
 * result arrives in the pipeline callback; init must run before any other call, and release ends
 * use of the instance.
 */
package com.mm.mediasdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;

import com.core.glcore.cv.MMCVInfo;
import com.core.glcore.cv.MMFrameInfo;
import com.core.glcore.cv.MMParamsInfo;
import com.core.glcore.util.BitmapPrivateProtocolUtil;
import com.core.glcore.util.BodyLandHelper;
import com.immomo.moment.mediautils.BodyWarpProcessor;
import com.mm.mdlog.MDLog;
import com.mm.mediasdk.filters.FilterManager;
import com.mm.mediasdk.dynamicresources.DynamicResourceConstants;
import com.mm.mediasdk.dynamicresources.ModelResourceManager;
import com.mm.mediasdk.snapshot.SnapshotPipeline;
import com.mm.mediasdk.utils.FilterUtils;
import com.mm.mediasdk.utils.ImageUtil;
import com.mm.mediasdk.utils.UIUtils;
import com.mm.mmutil.FileUtil;
import com.momo.mcamera.filtermanager.MMPresetFilter;
import com.momo.mcamera.mask.FaceDetectSingleLineGroup;
import com.momo.mcamera.mask.StickerAdjustFilter;
import com.momocv.bodylandmark.BodyLandmarkPostInfo;
import com.momocv.videoprocessor.VideoProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import project.android.imageprocessing.FastImageProcessingView;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.input.GLTextureOutputRenderer;
import project.android.imageprocessing.input.ImageResourceInput;
import project.android.imageprocessing.output.ScreenEndpoint;

/**
 * 图片操作类
 */
public final class ImageProcessor implements IImageProcess {
    private static final String TAG = "ImageProcess";

    /**
     * Size of sourceBitmap in pixels, used as the detection frame size and, times four, as the row
     * stride given to the detectors.
     */
    private int imageWidth;
    private int imageHeight;
    // 采样的bitmap
    private Bitmap sourceBitmap;
    // 图像显示容器
    private FastImageProcessingView imageView;

    /**
     * Root of the render chain: it feeds sourceBitmap into faceDetectGroup, which draws to
     * screenEndpoint.
     */
    private GLTextureOutputRenderer imageInput;
    private ScreenEndpoint screenEndpoint;
    // 人脸检测相关
    private MMCVInfo cvInfo;
    /**
     * Face detection settings, created in the constructor and rebuilt in updateBigEyeAndThin if
     * null; every detection call rewrites all of them.
     */
    private MMParamsInfo faceParams;
    /**
     * Frame descriptor over rgbData, built on the first detection and reused until release clears
     * it.
     */
    private MMFrameInfo faceFrame;
    private VideoProcessor videoProcessor;
    // 检测流水线
    private SnapshotPipeline pipeline;
    // 滤镜Manager
    private FilterManager filterManager;
    // 贴纸处理
    private StickerAdjustFilter stickerFilter;
    // 预设的滤镜列表
    private List<MMPresetFilter> presetFilters;
    // 检测自定义滤镜、人脸检测过程中的一些参数
    private FaceDetectSingleLineGroup faceDetectGroup;
    // 回调事件
    private IImageProcess.ImageProcessListener processListener;

    /**
     * CPU copy of sourceBitmap for face detection, converted once and cached until release drops
     * it.
     */
    private byte[] rgbData;
    private byte[] scratchBytes;
    /**
     * Counts failed detections within one updateBigEyeAndThin recursion; above 5 the recursion
     * stops, and each call sets it back to 0 on its way out.
     */
    private int detectRetryCount = 0;
    // 保存图片路径
    private String savePath;
    private boolean bodyModelLoaded;

    /**
     * True from startImageProcess until the capture callback has saved the result; isProcessing
     * reads it without taking the lock.
     */
    private AtomicBoolean processing = new AtomicBoolean(false);

    private float bigEyeScale;
    private float thinFaceScale;
    private float bodyWarpWidthScale;
    /**
     * Fixed middle value handed to the body warp processor together with the width and leg scales.
     */
    private float bodyWarpMidScale = 0.55f;
    private float bodyLegsLength;
    /**
     * Consecutive detections that found no face, kept across calls. Once it reaches 20,
     * updateBigEyeAndThin returns at once for the rest of this instance's life, because only a
     * successful detection resets it.
     */
    private int noFaceCount = 0;
    /**
     * Holds the LoadModel result, so a failed load is attempted again on the next detection.
     */
    private boolean faceModelLoaded;
    private List<String> modelPaths;
    private BodyWarpProcessor bodyWarpProcessor = null;
    private MMFrameInfo bodyFrame;
    private BodyLandmarkPostInfo bodyLandmarkInfo;

    public ImageProcessor() {
        // A copy-on-write list whose same instance is passed to FilterManager in init; initFilters
        // replaces its contents in place.
        presetFilters = new CopyOnWriteArrayList<>();
        faceParams = new MMParamsInfo(1);
    }

    @Override
    public final boolean isProcessing() {
        return processing.get();
    }

    @Override
    public final boolean init(Context context,
            String imagePath,
            FastImageProcessingView imageView, String savePath) {
        int screenWidth = UIUtils.getScreenWidth();
        int screenHeight = UIUtils.getScreenHeight();

        // 执行效果时，对截图做缩放处理
        int maxEffectShowWidth = 720;
        int maxEffectShowHeight = 1280;

        // The decode target is the screen size clamped to at most 720 × 1280: a 1080 × 2340 screen
        // gives 720 × 1280, while a 480 × 854 screen keeps 480 × 854.
        int targetWidth = screenWidth > maxEffectShowWidth
                ? maxEffectShowWidth : screenWidth;
        int targetHeight = screenHeight > maxEffectShowHeight
                ? maxEffectShowHeight : screenHeight;

        // A bitmap that BitmapPrivateProtocolUtil returns for this path is used as is. Only
        // otherwise is the file decoded at the clamped size, and false is returned if both yield
        // nothing.
        Bitmap bmp = BitmapPrivateProtocolUtil.getBitmap(imagePath);
        if (bmp == null) {
            bmp = ImageUtil.loadResizedImage(new File(imagePath),
                    targetWidth, targetHeight);
        }
        if (bmp == null) {
            return false;
        }
        return init(context, bmp, imageView, savePath);
    }

    @Override
    public final boolean init(Context context,
            Bitmap bitmap,
            FastImageProcessingView imageView, String savePath) {

        // Builds the filter manager, render chain and capture callback around the given bitmap and
        // always returns true; release later recycles this bitmap.
        this.savePath = savePath;

        this.imageView = imageView;
        sourceBitmap = bitmap;

        stickerFilter = new StickerAdjustFilter(context);
        filterManager = new FilterManager(context, stickerFilter, presetFilters);
        // Single-image mode, a full mix on the split filter and the initial applyFilter(-1, true,
        // 0f) configure the manager before its filter group is taken as faceDetectGroup, the node
        // every later adjustment targets.
        filterManager.singleImageMode = true;
        if (filterManager.splitFilter != null) {
            filterManager.splitFilter.changeMix(1.0f);
        }
        filterManager.applyFilter(-1, true, 0f);
        faceDetectGroup = filterManager.filterGroup;

        imageWidth = sourceBitmap.getWidth();
        imageHeight = sourceBitmap.getHeight();

        // 创建pipeline
        pipeline = new SnapshotPipeline();
        imageView.setPipeline(pipeline);

        // 图片输入数据源
        imageInput = new ImageResourceInput(imageView, sourceBitmap);
        screenEndpoint = new ScreenEndpoint(pipeline);

        // Targets are attached before the input becomes the pipeline root and rendering starts.
        faceDetectGroup.addTarget(screenEndpoint);
        imageInput.addTarget(faceDetectGroup);
        pipeline.addRootRenderer(imageInput);

        pipeline.startRendering();
        // Runs when a capture requested by startImageProcess is ready. The frame is written to
        // savePath and recycled, processing is cleared, and the listener gets the saved path, or
        // an empty string when saving failed after onProcessFailed was already called.
        pipeline.callback = new SnapshotPipeline.SnapshotCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                // Save to disk
                String path = saveBitmapToFile(bitmap);
                if (isBitmapValid(bitmap)) {
                    bitmap.recycle();
                }

                processing.set(false);

                if (processListener != null) {
                    processListener.onProcessCompleted(path);
                }
            }
        };

        imageView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });

        // 向滤镜管理器提供 Pipeline
        filterManager.pipeline = pipeline;

        return true;
    }

    @Override
    public final void initFilters(List<MMPresetFilter> filters) {
        // Null is rejected with a RuntimeException; otherwise the contents of the shared list are
        // replaced, so the instance given to FilterManager holds the new set.
        if (filters == null) {
            throw new RuntimeException("滤镜列表不可设置为空");
        }
        presetFilters.clear();
        presetFilters.addAll(filters);
    }

    @Override
    public final synchronized void changeToFilter(int index, boolean isMix, float strength) {
        // Rendering is paused while the filter is swapped. The current detection result is then
        // given to the group again, so face and body data follow the switch, before rendering
        // resumes and a redraw is requested.
        pipeline.pauseRendering();

        filterManager.applyFilter(index, isMix, strength);

        if (cvInfo != null) {
            faceDetectGroup.setMMCVInfo(cvInfo);
        }
        pipeline.startRendering();
        imageView.requestRender();
    }

    @Override
    public final void setFilterOrientation(boolean vertical) {
        if (filterManager != null) {
            filterManager.setVerticalSplit(vertical);
        }
    }

    @Override
    public final synchronized void setSkinLevel(float level) {
        // 当美肤信息发生变化时，重置人脸检查信息
        detectRetryCount = 0;
        if (filterManager == null) {
            return;
        }
        // With no detection result yet, face detection runs first with the stored eye and face
        // scales so the skin effect has face data. cvInfo can still be null afterwards once
        // detection has been given up.
        if (cvInfo == null) {
            updateBigEyeAndThin(bigEyeScale, thinFaceScale);
        }
        filterManager.setSkinLevel(level);
        applyCvInfo(cvInfo);
    }

    @Override
    public final synchronized void setSkinLightingLevel(float level) {
        detectRetryCount = 0;
        if (filterManager == null) {
            return;
        }

        if (cvInfo == null) {
            updateBigEyeAndThin(bigEyeScale, thinFaceScale);
        }
        filterManager.setSkinLightLevel(level);
        applyCvInfo(cvInfo);
    }

    @Override
    public final synchronized void setFilterIntensity(float intensity) {
        if (filterManager != null) {
            filterManager.setLineIntensity(intensity);
        }

        // Uses pipeline without a check, so this requires init to have run.
        if (faceDetectGroup != null) {
            pipeline.pauseRendering();

            faceDetectGroup.setMMCVInfo(cvInfo);

            pipeline.startRendering();
            imageView.requestRender();
        }
    }

    @Override
    public final synchronized void setSkinAndLightingLevel(float skinLevel, float skinLightingScale) {
        if (filterManager == null) {
            return;
        }
        // Same detect-first rule as setSkinLevel, but both skin values are set before a single
        // push to the render chain.
        if (cvInfo == null) {
            updateBigEyeAndThin(bigEyeScale, thinFaceScale);
        }
        filterManager.setSkinLevel(skinLevel);
        filterManager.setSkinLightLevel(skinLightingScale);
        applyCvInfo(cvInfo);

        // Reset after the work here, whereas setSkinLevel resets first; either way the next
        // detection starts with a full retry budget.
        detectRetryCount = 0;
    }

    @Override
    public final synchronized void updateBigEye(float scale) {
        // Keeps the current face-thinning scale and reruns detection with the new eye scale.
        updateBigEyeAndThin(scale, thinFaceScale);
    }

    @Override
    public final synchronized void updateThinFace(float scale) {
        updateBigEyeAndThin(bigEyeScale, scale);
    }

    @Override
    public final synchronized void updateBigEyeAndThin(float eyeScale, float thinScale) {
        MDLog.i(TAG, "updateBigEyeAndThin %f - %f",
                bigEyeScale, thinFaceScale);

        // After 20 consecutive empty detections everything is skipped, including storing the new
        // scales.
        if (noFaceCount >= 20) {
            MDLog.i(TAG,
                    "已经达到最大检测次数 %d !,不再检测人脸信息，所有人脸相关操作失败", 20);
            return;
        }
        bigEyeScale = eyeScale;
        thinFaceScale = thinScale;
        // Retry budget for the current recursion, at most six detections per chain. With no face
        // each time the counter goes 1 through 6, and the seventh nested call stops here.
        if (detectRetryCount > 5) {
            return;
        }

        if (rgbData == null) {
            rgbData = ImageUtil.bitmap2RGB(sourceBitmap);
        }

        // The descriptor is built once around rgbData; release clears both, so they are rebuilt
        // together.
        if (faceFrame == null) {
            faceFrame = new MMFrameInfo();
            faceFrame.setFormat(4);
            faceFrame.setWidth(sourceBitmap.getWidth());
            faceFrame.setHeight(sourceBitmap.getHeight());
            faceFrame.setDataPtr(rgbData);
            faceFrame.setDataLen(rgbData.length);
            faceFrame.setStep_(imageWidth * 4);
        }

        if (faceParams == null) {
            faceParams = new MMParamsInfo(1);
        }

        // 初始化人脸检测相关参数
        faceParams.setRotateDegree(0);
        faceParams.setRestoreDegree(0);
        faceParams.setFlipedShow(false);
        faceParams.setBeautySwitch(true);
        faceParams.setSkinSwitch(true);
        faceParams.setDetect_single_frame(true);
        faceParams.setAsynchronousFaceDetect(false);// 同步模式下的人脸检测,单次人脸检测接口
        faceParams.setWarpType(9);
        faceParams.setWarpLevel1(thinFaceScale); // 瘦脸
        faceParams.setWarpLevel2(bigEyeScale); // 大眼
        faceParams.setFaceDetectDebugOn(false);
        faceParams.setUse_npd(false);

        if (videoProcessor == null) {
            videoProcessor = new VideoProcessor();
        }
        // Models load only when both the detection and alignment files resolve to valid files. If
        // either is missing or LoadModel fails, faceModelLoaded stays false and loading is
        // attempted again next call.
        if (!faceModelLoaded) {
            List<String> paths = new ArrayList<>();
            File faceDetectModel = ModelResourceManager.getInstance().getResource(
                    DynamicResourceConstants.ITEM_NAME_MMCV_MACE_FD_MODEL);
            if (faceDetectModel != null && FileUtil.isValidFile(faceDetectModel)) {
                paths.add(faceDetectModel.getAbsolutePath());
            }
            File faceAlignModel = ModelResourceManager.getInstance().getResource(
                    DynamicResourceConstants.ITEM_NAME_MMCV_FA_MODEL);
            if (faceAlignModel != null && FileUtil.isValidFile(faceAlignModel)) {
                paths.add(faceAlignModel.getAbsolutePath());
            }
            modelPaths = null;
            if (paths.size() == 2) {
                modelPaths = paths;
            }
            // Index 0 is the detection model and index 1 the alignment model, since the list is
            // kept only when both were added in that order.
            if (modelPaths != null && modelPaths.size() >= 2) {
                faceModelLoaded = videoProcessor.LoadModel(modelPaths
                        .get(0), modelPaths
                        .get(1));
            }
        }
        // Each detection writes into a fresh MMCVInfo, which is then set up as an upright,
        // unmirrored, non-front-camera frame of the image size.
        MMCVInfo info = new MMCVInfo();
        videoProcessor.ProcessFrame(faceFrame.getFrame(), faceParams.getParams()
                , info.getVideoInfo());

        // 检测数据初始化
        info.adjustMMCVInfo(9);
        info.setFrontCamera(false);
        info.setCameraDegree(0);
        info.setRestoreDegree(0);
        info.setFrameData(rgbData);
        info.setWidth(imageWidth);
        info.setHeight(imageHeight);
        // The first result becomes cvInfo. Later results copy only their warp points into it,
        // keeping its other data, such as body warp info set by updateBodyWarpAndLegLen.
        if (cvInfo == null) {
            cvInfo = info;
        } else {
            cvInfo.dstWarpPoints = info.dstWarpPoints;
            cvInfo.srcWarpPoints = info.srcWarpPoints;
        }
        // With no face, both counters go up and detection is retried by recursion with the same
        // scales. With a face, the no-face count resets and the result is pushed to the render
        // chain.
        if (info.getMaxFaceCnt() <= 0) {
            ++noFaceCount;
            ++detectRetryCount;
            updateBigEyeAndThin(bigEyeScale, thinFaceScale);
        } else {
            noFaceCount = 0;
            applyCvInfo(cvInfo);
        }

        // Each call resets the budget on return, so after the recursion unwinds the next change
        // gets a fresh six tries.
        detectRetryCount = 0;
    }

    @Override
    public final void updateBodyWrap(float scale) {
        // Keeps the current leg length and reruns body detection and warping with the new width
        // scale.
        updateBodyWarpAndLegLen(scale, bodyLegsLength);
    }

    @Override
    public final void updateLegLen(float scale) {
        updateBodyWarpAndLegLen(bodyWarpWidthScale, scale);
    }

    @Override
    public final synchronized void updateBodyWarpAndLegLen(float bodyWarpScale,
            float legLen) {
        bodyWarpWidthScale = bodyWarpScale;
        bodyLegsLength = legLen;
        imageWidth = sourceBitmap.getWidth();
        imageHeight = sourceBitmap.getHeight();
        // The pixels are copied into a heap buffer of rowBytes × height bytes on every call, yet
        // the body frame below is created only once, from the first call's copy.
        ByteBuffer buffer = ByteBuffer.allocate(sourceBitmap.getRowBytes() * sourceBitmap.getHeight());
        sourceBitmap.copyPixelsToBuffer(buffer);

        // 加载人体模型
        if (!bodyModelLoaded) {
            // Model lookup happens once: bodyModelLoaded becomes true even when no model file
            // exists, so later calls do not look it up again.
            File model = ModelResourceManager.getInstance().getResourceThenLoad(DynamicResourceConstants.ITEM_NAME_MMCV_BODYLANDMARK_MODEL);
            if (model != null && model.exists()) {
                BodyLandHelper.setModelTypeAndPath(true, model.getPath());
            }
            bodyModelLoaded = true;
        }
        if (bodyFrame == null) {
            bodyFrame = new MMFrameInfo();
            bodyFrame.setFormat(4);
            bodyFrame.setWidth(imageWidth);
            bodyFrame.setHeight(imageHeight);
            bodyFrame.setDataPtr(buffer.array());
            bodyFrame.setDataLen(buffer.array().length);
            bodyFrame.setStep_(imageWidth * 4);
        }
        // A fresh parameter set is built on each call, for single-frame body landmark detection on
        // an unrotated, unmirrored image.
        MMParamsInfo bodyParams = new MMParamsInfo(5);
        //调用人体分析算法
        bodyParams.setUseTracking(true);
        bodyParams.setRotateDegree(0);
        bodyParams.setRestoreDegree(0);
        bodyParams.setFlipedShow(false);
        bodyParams.setUseTracking(true);
        bodyParams.setBodyLandDetectSingleFrame(true);
        if (bodyLandmarkInfo == null) {
            bodyLandmarkInfo = new BodyLandmarkPostInfo();
        }
        // Landmarks fill bodyLandmarkInfo, which the warp processor turns into body warp data
        // inside cvInfo; cvInfo is created here if no face detection has run yet. Any exception is
        // logged, and the render chain keeps its previous state.
        try {
            BodyLandHelper.process(bodyFrame, bodyParams, bodyLandmarkInfo);
            if (bodyWarpProcessor == null) {
                bodyWarpProcessor = new BodyWarpProcessor();
            }
            bodyWarpProcessor.setBodyWarpParam(bodyWarpScale, bodyWarpMidScale, legLen);

            if (cvInfo == null) {
                cvInfo = new MMCVInfo();
            }

            // 不做渐变处理
            bodyWarpProcessor.openGradualSwitch(false);
            bodyWarpProcessor.processBodyWarp(cvInfo, imageWidth, imageHeight, 0, 0, false, bodyLandmarkInfo);
            // 参数均为0时清除人体形变信息
            if (bodyWarpScale == 0f && legLen == 0f) {
                // When both scales are 0, the warp data is removed from cvInfo, so the image
                // renders without body reshaping.
                if (cvInfo != null && cvInfo.getBodyWarpInfo() != null) {
                    cvInfo.setBodyWarpInfo(null);
                }
            }
            applyCvInfo(cvInfo);
        } catch (Exception e) {
            MDLog.e(TAG, "Body Land Detect Error !!!");
        }

        this.detectRetryCount = 0;
    }

    @Override
    public final synchronized void startImageProcess(Bitmap addBitmap,
            Bitmap mosaicBitmap, int maxWidth, int maxHeight) {
        // Stays true until the capture callback set in init clears it.
        processing.set(true);

        // An overlay is scaled with zoomBitmap only when it is wider than maxWidth; height alone
        // never triggers it. With maxWidth 1080, a 1440-wide overlay is scaled and a 1080-wide one
        // is kept.
        if (isBitmapValid(addBitmap) && addBitmap.getWidth() > maxWidth) {
            addBitmap = ImageUtil.zoomBitmap(addBitmap, maxWidth, maxHeight);
        }
        if (isBitmapValid(mosaicBitmap) && mosaicBitmap.getWidth() > maxWidth) {

            mosaicBitmap = ImageUtil.zoomBitmap(mosaicBitmap, maxWidth, maxHeight);
        }

        BasicFilter endFilter = FilterUtils
                .newFilter(addBitmap, mosaicBitmap);

        pipeline.pauseRendering();

        // The overlay filter is appended to the end of the face-detect group, then the current
        // detection result is given to the group again.
        faceDetectGroup.AddEndFilter(endFilter);
        if (cvInfo != null) {
            faceDetectGroup.setMMCVInfo(cvInfo);
        }

        // A redraw is requested and a capture flagged; the captured frame reaches the callback set
        // in init, which saves it and notifies the listener.
        pipeline.startRendering();
        imageView.requestRender();
        // 向 pipeline 发送截图指令
        pipeline.captureRequested = true;
    }

    @Override
    public final void setImageProcessListener(IImageProcess.ImageProcessListener listener) {
        processListener = listener;
    }

    @Override
    public final synchronized void release() {
        // CPU and native state is freed on the caller's thread and the source bitmap is recycled,
        // so no other method may be called afterwards.
        scratchBytes = null;
        rgbData = null;
        bodyFrame = null;
        faceFrame = null;

        cvInfo = null;

        if (videoProcessor != null) {
            videoProcessor.Release();
            videoProcessor = null;
        }

        if (isBitmapValid(sourceBitmap)) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (bodyWarpProcessor != null) {
            bodyWarpProcessor.release();
            bodyWarpProcessor = null;
        }
        BodyLandHelper.release();

        // Detaching the chain and destroying the endpoint and pipeline are queued onto the view's
        // render thread via queueEvent instead of running here.
        imageView.queueEvent(new Runnable() {
            @Override
            public void run() {
                MDLog.i(TAG, "releaseInReaderThread release ");
                if (faceDetectGroup != null) {
                    faceDetectGroup.clearTarget();
                }
                if (imageInput != null) {
                    imageInput.clearTarget();
                }
                if (screenEndpoint != null) {
                    screenEndpoint.destroy();
                }
                if (pipeline != null) {
                    pipeline.destroy();
                }
            }
        });
    }

    private static boolean isBitmapValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Creates the file if needed and writes a quality-100 JPEG. Returns its absolute path, or an
     * empty string after logging and calling onProcessFailed when any step throws.
     */
    private String saveBitmapToFile(Bitmap bitmap) {
        try {
            File saveFile = new File(savePath);
            saveFile.createNewFile();
            try (FileOutputStream outputStream = new FileOutputStream(saveFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
            }
            return saveFile.getAbsolutePath();
        } catch (Exception e) {
            MDLog.printErrStackTrace(TAG, e);
            if (processListener != null) {
                processListener.onProcessFailed();
            }
        }
        return "";
    }

    /**
     * Shared push step: pause, hand info to the group (it may be null), resume and redraw. It does
     * nothing before init, when faceDetectGroup is null.
     */
    private void applyCvInfo(MMCVInfo info) {
        if (faceDetectGroup != null) {
            pipeline.pauseRendering();
            faceDetectGroup.setMMCVInfo(info);
            pipeline.startRendering();
            imageView.requestRender();
        }
    }
}
