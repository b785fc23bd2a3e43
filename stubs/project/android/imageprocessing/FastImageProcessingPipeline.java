// Stand-in for the maker's GL filter framework: the renderer that draws its root renderers (no GL here).
package project.android.imageprocessing;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

public class FastImageProcessingPipeline implements GLSurfaceView.Renderer {
    private final List<GLTextureOutputRenderer> rootRenderers = new CopyOnWriteArrayList<>();
    private final List<BasicFilter> filtersToDestroy = new CopyOnWriteArrayList<>();
    private volatile boolean rendering;

    public void addRootRenderer(GLTextureOutputRenderer renderer) {
        rootRenderers.add(renderer);
    }

    public void startRendering() {
        rendering = true;
    }

    public void pauseRendering() {
        rendering = false;
    }

    /** The filter is destroyed at the next drawn frame. */
    public void addFilterToDestroy(BasicFilter filter) {
        filtersToDestroy.add(filter);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        destroyQueued();
        if (rendering) {
            for (GLTextureOutputRenderer renderer : rootRenderers) {
                renderer.onDrawFrame();
            }
        }
    }

    public void destroy() {
        rendering = false;
        rootRenderers.clear();
        destroyQueued();
    }

    private void destroyQueued() {
        for (BasicFilter filter : filtersToDestroy) {
            filtersToDestroy.remove(filter);
            filter.destroy();
        }
    }
}
