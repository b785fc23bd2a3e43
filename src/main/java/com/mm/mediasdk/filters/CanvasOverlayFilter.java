package com.mm.mediasdk.filters;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import project.android.imageprocessing.filter.MultiInputFilter;
import project.android.imageprocessing.helper.ImageHelper;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

/**
 * Two-input filter: input 0 is the incoming source texture, input 1 is a
 * texture uploaded from {@link #overlayBitmap}. The canvas texture is sampled
 * with a vertically flipped coordinate; where its alpha is above zero the
 * original image is output, otherwise the canvas pixel.
 */
public final class CanvasOverlayFilter extends MultiInputFilter {
    /**
     * 0 means no uploaded texture; the next newTextureReady call uploads the current bitmap.
     */
    private int overlayTexture;
    volatile Bitmap overlayBitmap;
    // Set when a new overlayBitmap is assigned; cleared just before the upload in
    // newTextureReady(), so a bitmap assigned during the upload is uploaded next time.
    volatile boolean bitmapDirty;

    public CanvasOverlayFilter() {
        super(2);
    }

    @Override
    protected String getFragmentShader() {
        return " precision lowp float;\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "uniform sampler2D inputImageTexture1;\n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                " void main() {\n" +
                "  vec2 textCood = textureCoordinate;" +
                "  vec2 textCanvas = vec2(textCood.x,1.0 - textCood.y);" +
                "     vec4 originalImage = texture2D(inputImageTexture0, textCood);\n" +
                "     vec4 canvasImage = texture2D(inputImageTexture1,textCanvas);\n" +
                "     \n" +
                "     if (canvasImage.a > 0.0) {\n" +
                "         gl_FragColor = originalImage;\n" +
                "     } else {\n" +
                "         gl_FragColor = canvasImage;\n" +
                "     }\n" +
                " }\n";
    }

    @Override
    public void newTextureReady(int oTextureName, GLTextureOutputRenderer source, boolean isNew) {
        // Input locations are registered again whenever the source changes, keeping source at slot
        // 0 and this filter's own overlay texture at slot 1.
        if (filterLocations.size() < 2 || !source.equals(filterLocations.get(0))) {
            clearRegisteredFilterLocations();
            registerFilterLocation(source, 0);
            registerFilterLocation(this, 1);
        }
        // Upload the Bitmap as texture input 1 on first draw or when marked
        // dirty, deleting the previous texture first.
        if (overlayTexture == 0 || bitmapDirty) {
            if (overlayTexture != 0) {
                int[] textures = new int[1];
                textures[0] = overlayTexture;
                GLES20.glDeleteTextures(1, textures, 0);
                overlayTexture = 0;
            }
            // The texture is built from whatever overlayBitmap holds at this point.
            bitmapDirty = false;
            overlayTexture = ImageHelper.bitmapToTexture(overlayBitmap);
        }
        // The overlay is handed in before the source frame, so input 1 is already set when input 0
        // arrives.
        super.newTextureReady(overlayTexture, this, isNew);
        super.newTextureReady(oTextureName, source, isNew);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (overlayTexture != 0) {
            int[] textures = new int[1];
            textures[0] = overlayTexture;
            GLES20.glDeleteTextures(1, textures, 0);
            overlayTexture = 0;
        }
        // destroy also recycles the bitmap it was given, so a caller must not use that bitmap
        // afterwards.
        if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }
    }

    /**
     * Also deletes the overlay texture, so it is uploaded again on the next
     * newTextureReady() call.
     */
    @Override
    public void releaseFrameBuffer() {
        super.releaseFrameBuffer();
        if (overlayTexture != 0) {
            int[] textures = new int[1];
            textures[0] = overlayTexture;
            GLES20.glDeleteTextures(1, textures, 0);
            overlayTexture = 0;
        }
    }
}
