// Stand-in for the maker's GL filter framework: the chain's end that draws to the view (GL calls do nothing here).
package project.android.imageprocessing.output;

import android.opengl.GLES20;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

public class ScreenEndpoint implements GLTextureInputRenderer {
    private final FastImageProcessingPipeline pipeline;

    public ScreenEndpoint(FastImageProcessingPipeline pipeline) {
        this.pipeline = pipeline;
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void destroy() {
    }
}
