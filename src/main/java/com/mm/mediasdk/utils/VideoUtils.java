/*
 * Extracts frames from a video through a software retriever, either as a list of bitmaps or as one
 * JPEG thumbnail on disk, and reads basic video metadata. Each extraction creates its own
 * retriever, initialises it, attaches a frame listener, passes face detection and alignment model
 * paths when both exist, and then starts filtering. The listener collects or saves the frames and
 * releases the retriever when filtering completes or fails. Extraction results reach callers
 * through the two callback interfaces, while metadata is returned directly as an int array.
 */
package com.mm.mediasdk.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.immomo.moment.mediautils.VideoDataRetrieverBySoft;
import com.mm.mdlog.MDLog;
import com.mm.mediasdk.dynamicresources.DynamicResourceConstants;
import com.mm.mediasdk.dynamicresources.ModelResourceManager;
import com.mm.mmutil.log.Log4Android;
import com.mm.mmutil.toast.Toaster;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class VideoUtils {

    /**
     * params frameCount 抽帧数量
     */
    public static void generateThumbnailList(String path, int frameCount, final ThumbnailListCallback callback) {
        // A new retriever is made for each call and released on init failure, in doFilterComplete
        // or in doFilterError, so it must not be touched after those points.
        final VideoDataRetrieverBySoft retriever = new VideoDataRetrieverBySoft();

        // On init failure a toast is shown, the retriever is released and the callback is told.
        boolean result = retriever.initWithType(path, 1, frameCount);
        if (!result) {
            Toaster.show("初始化视频失败");
            retriever.release();
            callback.onGenerateFailed();
            return;
        }
        // frameCount only sizes the list. Bitmaps are appended in the order the listener delivers
        // them and are handed to the callback without being recycled, so the callback owns them.
        final List<Bitmap> bitmapList = new ArrayList<Bitmap>(frameCount);
        retriever.setImageFrameFilterListener(new VideoDataRetrieverBySoft.ImageFrameFilterListener() {
            @Override
            public void doFilterFrame(Bitmap bitmap) {
                bitmapList.add(bitmap);
            }

            @Override
            public void doFilterComplete() {
                retriever.release();
                callback.onGenerateCompleted(bitmapList);
            }

            @Override
            public void doFilterError(Exception e) {
                // Here the callback is told before release, while the completion path releases
                // first.
                callback.onGenerateFailed();
                retriever.release();
            }
        });
        // The face model list is set only when both lookups return files that exist. If either is
        // null or missing, the retriever runs without face models.
        File faceAlignModel = ModelResourceManager.getInstance().getResource(DynamicResourceConstants.ITEM_NAME_MMCV_FA_MODEL);
        File faceDetectModel = ModelResourceManager.getInstance().getResource(DynamicResourceConstants.ITEM_NAME_MMCV_MACE_FD_MODEL);

        List<String> faceModelList = new ArrayList<>();

        // face detection model first, face alignment model second
        if (faceDetectModel != null && faceDetectModel.exists()) {
            if (faceAlignModel != null && faceAlignModel.exists()) {
                faceModelList.add(0, faceDetectModel.getAbsolutePath());
                faceModelList.add(1, faceAlignModel.getAbsolutePath());
                retriever.setmFaceModeList(faceModelList);
            }
        }

        // Called last so the listener and any face models are in place before frames are
        // delivered.
        retriever.executeFrameFilter();
    }

    /**
     * Returns null if init fails or throws. Otherwise it returns {duration / 1000, width, height,
     * rotation, frameRate}, so a retriever duration of 5000000 becomes 5000.
     */
    public static int[] getVideoMetaInfo(String path) {
        if (TextUtils.isEmpty(path)) {
            // An empty path is rejected the same way as null, with a NullPointerException.
            throw new NullPointerException("Video path cannot be null.");
        }
        int[] videoInfo = null;

        VideoDataRetrieverBySoft retriever = new VideoDataRetrieverBySoft();
        try {
            boolean result = retriever.init(path);
            if (result) {
                videoInfo = new int[5];
                videoInfo[0] = (int) (retriever.getDuration() / 1000);
                videoInfo[1] = retriever.getWidth();
                videoInfo[2] = retriever.getHeight();
                videoInfo[3] = retriever.getRotation();
                videoInfo[4] = retriever.getFrameRate();
            }
        } catch (Throwable e) {
            Log4Android.getInstance().e(e);
        } finally {
            // Runs on every path, including a failed init or a thrown error.
            retriever.release();
        }
        return videoInfo;
    }

    public static void generateThumbnail(String path, final int rotate, final String savePath, final ThumbnailCallback callback) {
        final VideoDataRetrieverBySoft retriever = new VideoDataRetrieverBySoft();
        retriever.initWithType(path, 1, 0, 1);
        retriever.setImageFrameFilterListener(new VideoDataRetrieverBySoft.ImageFrameFilterListener() {
            @Override
            public void doFilterFrame(Bitmap bitmap) {
                try {
                    File saveFile = new File(savePath);
                    // A null frame writes nothing and does not call the callback.
                    if (bitmap != null) {
                        // With a non-zero rotate, only the rotated copy is written and then
                        // recycled. The source bitmap is recycled afterwards in both branches, so
                        // the caller receives only the file.
                        if (rotate != 0) {
                            Bitmap rotatedBitmap = ImageUtil.rotateBitmap(bitmap, rotate);
                            saveImageFile(rotatedBitmap, saveFile);
                            if (!rotatedBitmap.isRecycled()) {
                                rotatedBitmap.recycle();
                            }
                        } else {
                            saveImageFile(bitmap, saveFile);
                        }
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        // The callback may be null here, unlike in generateThumbnailList, where it
                        // is called without a check.
                        if (callback != null) {
                            callback.onSaveThumb(saveFile);
                        }
                    }
                } catch (Exception e) {
                    // Any failure while rotating or saving is only logged, and the callback is
                    // skipped.
                    MDLog.printErrStackTrace("MomentVideoProcessor", e);
                }
            }

            @Override
            public void doFilterComplete() {
                retriever.release();
            }

            // Errors are only logged and the retriever released; the callback is not told.
            @Override
            public void doFilterError(Exception e) {
                MDLog.printErrStackTrace("MomentVideoProcessor", e);
                retriever.release();
            }
        });

        File faceAlignModel = ModelResourceManager.getInstance().getResource(DynamicResourceConstants.ITEM_NAME_MMCV_FA_MODEL);
        File faceDetectModel = ModelResourceManager.getInstance().getResource(DynamicResourceConstants.ITEM_NAME_MMCV_MACE_FD_MODEL);

        List<String> faceModelList = new ArrayList<>();

        if (faceDetectModel != null && faceDetectModel.exists()) {
            if (faceAlignModel != null && faceAlignModel.exists()) {
                faceModelList.add(0, faceDetectModel.getAbsolutePath());
                faceModelList.add(1, faceAlignModel.getAbsolutePath());
                retriever.setmFaceModeList(faceModelList);
            }
        }
        retriever.executeFrameFilter();
    }

    /**
     * onGenerateFailed fires on init failure or filter error. onGenerateCompleted receives every
     * delivered bitmap in order.
     */
    public interface ThumbnailListCallback {
        void onGenerateCompleted(List<Bitmap> bitmapList);

        void onGenerateFailed();
    }

    /**
     * Receives the File built from savePath once the frame has been written.
     */
    public interface ThumbnailCallback {
        void onSaveThumb(File thumb);
    }

    /**
     * Uses JPEG at quality 100 through the overloads below.
     */
    private static File saveImageFile(Bitmap bitmap, File saveFile) {
        return saveImageFile(bitmap, saveFile, 100);
    }

    private static File saveImageFile(Bitmap bitmap, File saveFile, int quality) {
        return saveImageFile(Bitmap.CompressFormat.JPEG, bitmap, saveFile, quality);
    }

    private static File saveImageFile(Bitmap.CompressFormat format, Bitmap bitmap, File saveFile, int quality) {
        // A null target is returned as-is, and nothing is written.
        if (saveFile == null) {
            return saveFile;
        }
        OutputStream fOut = null;
        try {
            fOut = new FileOutputStream(saveFile);
            // A non-positive quality becomes 100, and a positive one is used unchanged. For
            // example, 0 gives 100 and 80 gives 80.
            bitmap.compress(format, quality > 0 ? Math.abs(quality) : 100, fOut);

        } catch (FileNotFoundException e) {
            Log4Android.getInstance().e(e);
        } catch (Exception e) {
            Log4Android.getInstance().e(e);
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    Log4Android.getInstance().e(e);
                }
            }
        }
        // The same File is returned whether or not writing succeeded. Stream and compress errors
        // are only logged.
        return saveFile;
    }

}
