// Stand-in for the maker's GL view: a SurfaceView whose requestRender draws through its pipeline later on the caller's looper.
package project.android.imageprocessing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class FastImageProcessingView extends SurfaceView {
    private FastImageProcessingPipeline pipeline;
    private boolean drawPending;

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

    /** Schedules one draw on the caller's looper, as a GL thread would; draws at once without a looper. */
    public synchronized void requestRender() {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            draw();
        } else if (!drawPending) {
            drawPending = true;
            new Handler(looper).post(this::draw);
        }
    }

    private synchronized void draw() {
        drawPending = false;
        if (pipeline != null) {
            pipeline.onDrawFrame(null);
        }
    }

    /**
     * Runs the event at once on the caller's thread, unlike GLSurfaceView.queueEvent, which queues
     * it for the rendering thread.
     */
    public void queueEvent(Runnable event) {
        event.run();
    }
}
