// Stand-in for the maker's GL filter framework: a bitmap as the chain's input texture (GL calls do nothing here).
package project.android.imageprocessing.input;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import project.android.imageprocessing.FastImageProcessingView;
import project.android.imageprocessing.helper.ImageHelper;

public class ImageResourceInput extends GLTextureOutputRenderer {
    private final Bitmap bitmap;
    private int texture;
    private boolean uploaded;

    public ImageResourceInput(FastImageProcessingView view, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void onDrawFrame() {
        if (!uploaded) {
            texture = ImageHelper.bitmapToTexture(bitmap);
            uploaded = true;
        }
        passTexture(texture, true);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (texture != 0) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            texture = 0;
        }
        uploaded = false;
    }
}
