// Stand-in for the maker's GL view: a SurfaceView that draws through its pipeline on the caller's thread.
package project.android.imageprocessing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class FastImageProcessingView extends SurfaceView {
    private FastImageProcessingPipeline pipeline;

    public FastImageProcessingView(Context context) {
        super(context);
    }

    public FastImageProcessingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPipeline(FastImageProcessingPipeline pipeline) {
        this.pipeline = pipeline;
        pipeline.onSurfaceCreated(null, null);
        if (getWidth() > 0 && getHeight() > 0) {
            pipeline.onSurfaceChanged(null, getWidth(), getHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pipeline != null) {
            pipeline.onSurfaceChanged(null, w, h);
        }
    }

    public void requestRender() {
        if (pipeline != null) {
            pipeline.onDrawFrame(null);
        }
    }

    public void queueEvent(Runnable event) {
        event.run();
    }
}
