package com.mm.mediasdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Bitmap helpers for loading, scaling, rotating and reading pixels.
 */
public class ImageUtil {

    /**
     * Decodes the file no larger than maxWidth x maxHeight, keeping its aspect; null when it is
     * missing or not an image.
     */
    public static Bitmap loadResizedImage(File file, int maxWidth, int maxHeight) {
        if (file == null || !file.isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the size is read and no pixels are decoded.
        BitmapFactory.decodeFile(file.getPath(), options);
        int sample = 1;
        // Doubles the sample while half the current size still reaches a limit. Example: 4000x3000
        // into 1000x1000 gives sample 4, decoded as 1000x750.
        while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        // Sampling only halves, so a side can still be up to twice its limit. zoomBitmap then
        // makes the exact fit.
        if (bitmap == null || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight)) {
            return bitmap;
        }
        return zoomBitmap(bitmap, maxWidth, maxHeight);
    }

    /**
     * The pixels as RGBA bytes, 4 a pixel, row after row.
     */
    public static byte[] bitmap2RGB(Bitmap bitmap) {
        // Other configs are copied first so each pixel takes the 4 bytes the buffer is sized for.
        Bitmap argb = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        ByteBuffer buffer = ByteBuffer.allocate(argb.getWidth() * argb.getHeight() * 4);
        // For ARGB_8888 the bytes come out in memory order, which is R, G, B, A.
        argb.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    /**
     * Scales the bitmap to fit in maxWidth x maxHeight, keeping its aspect.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        // The smaller ratio keeps both sides inside the limits. Example: 3000x1000 into 1000x1000
        // gives 1/3, so 1000x333.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // Each side is at least 1 pixel, since createScaledBitmap rejects a size of 0.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtering smooths the pixels for angles that are not multiples of 90.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
