// Stand-in for the maker's software video retriever: reads MP4 meta data and frames through JCodec.
package com.immomo.moment.mediautils;

import android.graphics.Bitmap;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.scale.ColorUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class VideoDataRetrieverBySoft {
    private FileChannelWrapper channel;
    private DemuxerTrackMeta meta;
    private long startMs;
    private int frameCount = 1;
    private ImageFrameFilterListener listener;
    private List<String> faceModeList;

    /** Opens an MP4 with a video track; false for anything else. */
    public boolean init(String path) {
        release();
        try {
            channel = NIOUtils.readableChannel(new File(path));
            DemuxerTrack track = MP4Demuxer.createMP4Demuxer(channel).getVideoTrack();
            meta = track == null ? null : track.getMeta();
        } catch (Exception e) {
            meta = null;
        }
        if (meta == null || meta.getTotalDuration() <= 0) {
            release();
            return false;
        }
        return true;
    }

    /** type 1: frames as Bitmaps; frameCount frames spread over the whole video. */
    public boolean initWithType(String path, int type, int frameCount) {
        return initWithType(path, type, 0, frameCount);
    }

    /** As above, the frames spread from startMs to the end. */
    public boolean initWithType(String path, int type, int startMs, int frameCount) {
        this.startMs = startMs;
        this.frameCount = frameCount;
        return init(path);
    }

    public void setImageFrameFilterListener(ImageFrameFilterListener listener) {
        this.listener = listener;
    }

    public void setmFaceModeList(List<String> faceModeList) {
        this.faceModeList = faceModeList;
    }

    /** Decodes the frames on the caller's thread and hands each to the listener. */
    public void executeFrameFilter() {
        try {
            if (meta == null) {
                throw new IOException("no video opened");
            }
            channel.setPosition(0);
            FrameGrab grab = FrameGrab.createFrameGrab(channel);
            double start = Math.min(startMs / 1000.0, meta.getTotalDuration());
            double step = (meta.getTotalDuration() - start) / Math.max(frameCount, 1);
            for (int i = 0; i < frameCount; i++) {
                Picture picture = grab.seekToSecondPrecise(start + i * step).getNativeFrame();
                if (picture == null) {
                    throw new IOException("no frame at " + (start + i * step) + " s");
                }
                Bitmap bitmap = toBitmap(picture);
                if (listener != null) {
                    listener.doFilterFrame(bitmap);
                }
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.doFilterError(e);
            }
            return;
        }
        if (listener != null) {
            listener.doFilterComplete();
        }
    }

    private static Bitmap toBitmap(Picture picture) {
        Picture rgb = Picture.create(picture.getWidth(), picture.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(picture.getColor(), ColorSpace.RGB).transform(picture, rgb);
        int width = picture.getCroppedWidth();
        int height = picture.getCroppedHeight();
        byte[] data = rgb.getPlaneData(0);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // JCodec keeps samples as signed bytes, value - 128.
                int i = 3 * ((y + picture.getStartY()) * rgb.getWidth() + x + picture.getStartX());
                pixels[y * width + x] = 0xff000000 | (data[i] + 128) << 16 | (data[i + 1] + 128) << 8
                        | (data[i + 2] + 128);
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** Duration in ms. */
    public long getDuration() {
        return Math.round(meta.getTotalDuration() * 1000);
    }

    public int getWidth() {
        return meta.getVideoCodecMeta().getSize().getWidth();
    }

    public int getHeight() {
        return meta.getVideoCodecMeta().getSize().getHeight();
    }

    public int getRotation() {
        DemuxerTrackMeta.Orientation o = meta.getOrientation();
        return o == null ? 0 : o.ordinal() * 90;
    }

    public int getFrameRate() {
        return (int) Math.round(meta.getTotalFrames() / meta.getTotalDuration());
    }

    public void release() {
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException ignored) {
            }
            channel = null;
        }
    }

    public interface ImageFrameFilterListener {
        void doFilterFrame(Bitmap bitmap);

        void doFilterComplete();

        void doFilterError(Exception e);
    }
}
