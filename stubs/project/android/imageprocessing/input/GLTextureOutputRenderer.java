// Stand-in for the maker's GL filter framework: a renderer that hands its texture to its targets (no GL here).
package project.android.imageprocessing.input;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import project.android.imageprocessing.output.GLTextureInputRenderer;

public abstract class GLTextureOutputRenderer {
    protected final List<GLTextureInputRenderer> targets = new CopyOnWriteArrayList<>();
    private final Object lock = new Object();

    public void addTarget(GLTextureInputRenderer target) {
        if (!targets.contains(target)) {
            targets.add(target);
        }
    }

    public void removeTarget(GLTextureInputRenderer target) {
        targets.remove(target);
    }

    public void clearTarget() {
        targets.clear();
    }

    public Object getLockObject() {
        return lock;
    }

    /** Draws once as a root of the pipeline. */
    public void onDrawFrame() {
    }

    /** Hands the drawn texture on to every target. */
    protected void passTexture(int texture, boolean newData) {
        for (GLTextureInputRenderer target : targets) {
            target.newTextureReady(texture, this, newData);
        }
    }

    public void releaseFrameBuffer() {
    }

    public void destroy() {
        releaseFrameBuffer();
    }
}
