// Stand-in for the maker's speed-controlled audio player: plain, keeps source, range, speed and play state; no sound. A released player plays again only after prepare.
package com.immomo.moment.mediautils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AudioSpeedControlPlayer {
    private final boolean disableCodec;
    private String dataSource;
    private int startTime;
    private int endTime;
    private float speed = 1f;
    private int position;
    private boolean playing;
    private boolean released;
    private OnPreparedListener preparedListener;
    private OnPlayPositionListener positionListener;
    private OnErrorListener errorListener;

    public AudioSpeedControlPlayer(boolean disableCodec) {
        this.disableCodec = disableCodec;
    }

    public void setDataSource(String path) {
        dataSource = path;
    }

    public String getDataSource() {
        return dataSource;
    }

    /** Play range in ms; playback starts again from its start. */
    public void setPlayTimeRange(int start, int end) {
        startTime = start;
        endTime = end;
        position = start;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setPlaySpeed(float speed) {
        this.speed = speed;
    }

    public float getPlaySpeed() {
        return speed;
    }

    /** Needs an existing source file; reports to the prepared listener, else the error listener. */
    public void prepare() {
        if (dataSource == null || !new File(dataSource).isFile()) {
            if (errorListener != null) {
                errorListener.onError(this, -1, 0);
            }
            return;
        }
        released = false;
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
    }

    public void start() {
        if (dataSource == null || released) {
            return;
        }
        playing = true;
        reportPosition();
    }

    public void pause() {
        playing = false;
    }

    public void release() {
        playing = false;
        released = true;
    }

    public void reset() {
        playing = false;
        dataSource = null;
        startTime = endTime = position = 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekPlayTime(int ms) {
        position = ms;
        reportPosition();
    }

    /** Duration in ms from the header of a WAV source; 0 for anything else. */
    public int getDuration() {
        if (dataSource == null) {
            return 0;
        }
        try (RandomAccessFile f = new RandomAccessFile(dataSource, "r")) {
            if (!"RIFF".equals(chunkId(f)) || f.skipBytes(4) < 4 || !"WAVE".equals(chunkId(f))) {
                return 0;
            }
            long byteRate = 0;
            while (f.getFilePointer() + 8 <= f.length()) {
                String id = chunkId(f);
                long size = Integer.reverseBytes(f.readInt()) & 0xffffffffL;
                long next = f.getFilePointer() + size + (size & 1);
                if ("fmt ".equals(id)) {
                    f.skipBytes(8);
                    byteRate = Integer.reverseBytes(f.readInt()) & 0xffffffffL;
                } else if ("data".equals(id) && byteRate > 0) {
                    return (int) (Math.min(size, f.length() - f.getFilePointer()) * 1000 / byteRate);
                }
                f.seek(next);
            }
        } catch (IOException ignored) {
        }
        return 0;
    }

    private static String chunkId(RandomAccessFile f) throws IOException {
        byte[] id = new byte[4];
        f.readFully(id);
        return new String(id, java.nio.charset.StandardCharsets.US_ASCII);
    }

    private void reportPosition() {
        if (positionListener != null) {
            positionListener.onPlayPositionListener(this, position);
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnPlayPositionListener(OnPlayPositionListener listener) {
        positionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public interface OnPreparedListener {
        void onPrepared(AudioSpeedControlPlayer mp);
    }

    public interface OnPlayPositionListener {
        void onPlayPositionListener(AudioSpeedControlPlayer mp, int msec);
    }

    public interface OnErrorListener {
        void onError(AudioSpeedControlPlayer mp, int what, int extra);
    }
}
