/*
 * Renders each frame through the base pipeline. When a capture is requested, it reads the drawn
 * surface back and delivers it as a Bitmap through a callback. The surface size recorded in
 * onSurfaceChanged sets the read area.
 */
package com.mm.mediasdk.snapshot;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

import project.android.imageprocessing.FastImageProcessingPipeline;

/**
 * FastImageProcessingPipeline 子类，拦截 GL 渲染线程做截图
 */
public final class SnapshotPipeline extends FastImageProcessingPipeline {
    public boolean captureRequested = false;
    public SnapshotCallback callback;
    private int viewWidth;
    private int viewHeight;

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
        if (captureRequested) {
            // Cleared before capturing, so one request yields exactly one shot.
            captureRequested = false;
            Bitmap bitmap = takeShot(viewWidth, viewHeight);
            if (callback != null) {
                // Runs on the rendering thread, right after the frame was drawn.
                callback.onBitmapReady(bitmap);
            }
        }
    }

    private Bitmap takeShot(int width, int height) {
        int[] pixels = new int[width * height];
        int[] argb = new int[width * height];
        IntBuffer buf = IntBuffer.wrap(pixels);
        buf.position(0);
        // glReadPixels returns rows starting from the bottom edge.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        int offset1, offset2;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                offset1 = i * width + j;
                // Writes row i to row height - i - 1, which flips the image upright.
                offset2 = (height - i - 1) * width + j;
                int c = pixels[offset1];
                int blue = (c >> 16) & 0xff;
                // The bytes at bits 0–7 and 16–23 are swapped, and the mask keeps the other two
                // bytes. For example, 0xFF0000FF becomes 0xFFFF0000.
                int green = c & 0xff00ff00;
                int red = (c << 16) & 0xff0000;
                argb[offset2] = red | blue | green;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    public interface SnapshotCallback {
        void onBitmapReady(Bitmap bitmap);
    }
}
