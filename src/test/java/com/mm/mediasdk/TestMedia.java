package com.mm.mediasdk;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.IOException;

/** Test inputs made on the spot. */
public final class TestMedia {
    private TestMedia() {
    }

    /** Writes a w x h H.264 MP4 of {@code frames} frames at {@code fps}; each frame a different shade. */
    public static File mp4(File dir, int w, int h, int frames, int fps) throws IOException {
        // The name comes from the size and frame count, so the same arguments overwrite the same
        // file.
        File out = new File(dir, "clip_" + w + "x" + h + "_" + frames + ".mp4");
        SequenceEncoder enc = SequenceEncoder.createSequenceEncoder(out, fps);
        for (int i = 0; i < frames; i++) {
            // The plane is interleaved RGB, 3 bytes per pixel. p / 3 is the pixel index, % w gives
            // its column and / w its row.
            Picture pic = Picture.create(w, h, ColorSpace.RGB);
            byte[] rgb = pic.getPlaneData(0);
            for (int p = 0; p < rgb.length; p += 3) {
                // The - 128 shifts 0..255 into the byte range. Red changes per frame; the cast
                // wraps once i * 40 passes 255.
                rgb[p] = (byte) (i * 40 - 128);
                rgb[p + 1] = (byte) ((p / 3 % w) * 255 / w - 128);
                rgb[p + 2] = (byte) ((p / 3 / w) * 255 / h - 128);
            }
            enc.encodeNativeFrame(pic);
        }
        // finish writes the rest of the container, and the MP4 is incomplete without it.
        enc.finish();
        return out;
    }
}
