package com.mm.mediasdk.filters;

import android.graphics.Bitmap;

import project.android.imageprocessing.filter.GroupFilter;
import project.android.imageprocessing.filter.blend.NormalBlendFilter;
import project.android.imageprocessing.filter.colour.NormalFilter;
import project.android.imageprocessing.filter.effect.PixellateFilter;

/**
 * Group filter that overlays a canvas bitmap on its input.
 *
 * <p>Until the first bitmap is set it is a plain pass-through of normalFilter.
 * Afterwards the internal pipeline is:
 * <pre>
 *   normalFilter → blendFilter (NormalBlendFilter)
 *   normalFilter → pixelateFilter → overlayFilter(canvas) → blendFilter
 * </pre>
 */
public final class CanvasGroupFilter extends GroupFilter {
    private NormalFilter normalFilter;
    private PixellateFilter pixelateFilter;
    NormalBlendFilter blendFilter;
    private CanvasOverlayFilter overlayFilter;
    private boolean initialized;

    public CanvasGroupFilter() {
        super();
        this.normalFilter = new NormalFilter();
        // Until setOverlayBitmap runs, normalFilter alone is both the initial and the terminal
        // filter.
        this.normalFilter.addTarget(this);
        this.registerInitialFilter(this.normalFilter);
        this.registerTerminalFilter(this.normalFilter);
    }

    /**
     * Pushes a new Bitmap into the overlay. Wires up the pipeline on the
     * first call.
     */
    public void setOverlayBitmap(Bitmap bitmap) {
        synchronized (this.getLockObject()) {
            // The graph is rebuilt only once; later calls just swap the bitmap.
            if (!initialized) {
                normalFilter.removeTarget(this);
                removeTerminalFilter(normalFilter);
                // normalFilter stays registered as a member filter after it stops being terminal.
                registerFilter(normalFilter);

                blendFilter = new NormalBlendFilter();
                blendFilter.addTarget(this);

                //Pixellate
                pixelateFilter = new PixellateFilter(0.02f, 1f);

                // Canvas overlay feeding the blend filter's second input
                overlayFilter = new CanvasOverlayFilter();

                normalFilter.addTarget(blendFilter);
                normalFilter.addTarget(pixelateFilter);
                pixelateFilter.addTarget(overlayFilter);
                overlayFilter.addTarget(blendFilter);
                // Fixes blend input order: the unpixelated image at 0, the overlay result at 1.
                blendFilter.registerFilterLocation(normalFilter, 0);
                blendFilter.registerFilterLocation(overlayFilter, 1);
                blendFilter.addTarget(this);
                this.registerTerminalFilter(blendFilter);
                initialized = true;
            }

            // The bitmap and the dirty flag are set together under the overlay's lock, so the
            // render side never sees a new bitmap with a stale flag.
            synchronized (overlayFilter.getLockObject()) {
                overlayFilter.overlayBitmap = bitmap;
                overlayFilter.bitmapDirty = true;
            }
        }
    }

    public void setUseNormal(boolean useNormal) {
        if (pixelateFilter != null) {
            pixelateFilter.setUseNormal(useNormal);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // blendFilter and normalFilter are also destroyed explicitly after the group's own
        // destroy.
        if (blendFilter != null) {
            blendFilter.destroy();
        }
        if (normalFilter != null) {
            normalFilter.destroy();
        }
    }
}
