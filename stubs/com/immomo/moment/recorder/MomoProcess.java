// Stand-in for the maker's video edit engine: plain, keeps the effect command and settings; makeVideo copies the source video the command names.
package com.immomo.moment.recorder;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

import com.immomo.moment.config.MRecorderActions;
import com.immomo.moment.mediautils.VideoDataRetrieverBySoft;
import com.immomo.moment.mediautils.cmds.EffectModel;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import project.android.imageprocessing.filter.BasicFilter;

public class MomoProcess {
    private String effectCmd;
    private BasicFilter filters;
    private SurfaceHolder screenSurface;
    private SurfaceTexture surfaceTexture;
    private MRecorderActions.OnPlayingStatusListener playingListener;
    private MRecorderActions.OnProcessProgressListener progressListener;
    private MRecorderActions.OnProcessErrorListener errorListener;
    private MRecorderActions.DataProcessListener dataProcessListener;
    private float srcAudioRatio = 1f;
    private float musicAudioRatio;
    /** width, height, fps, crf, useCRF (1/0). */
    private int[] outVideoInfo;
    /** sampleRate, channels, audioBit, aacBitrate. */
    private int[] outAudioInfo;
    private boolean iFrameOnly;
    private boolean loopBack;
    private boolean useBgChanger;
    private boolean seeking;
    private int mediaEncoderMode;
    private int pitch;
    private boolean previewMode = true;
    private boolean playing;
    private long position;

    /** Keeps the command; true when it names an existing source video. */
    public boolean prepare(String cmd) {
        effectCmd = cmd;
        String source = sourcePath();
        return source != null && new File(source).isFile();
    }

    public void updateEffect(String cmd, long seekTime, boolean needsPause) {
        effectCmd = cmd;
        seek(seekTime, needsPause);
    }

    public void setEffectMode(EffectModel model) {
        effectCmd = EffectModel.toEffectCmd(model);
    }

    /** The last effect command given (JSON text). */
    public String getEffectCmd() {
        return effectCmd;
    }

    private String sourcePath() {
        try {
            return new JSONObject(effectCmd).getJSONObject("videoEffects").getString("videoPath");
        } catch (Exception e) {
            return null;
        }
    }

    public void addFilters(BasicFilter filter) {
        filters = filter;
    }

    public void addScreenSurface(SurfaceHolder holder) {
        screenSurface = holder;
    }

    public void addSurfaceTexture(SurfaceTexture texture) {
        surfaceTexture = texture;
    }

    public void removeSurface() {
        screenSurface = null;
        surfaceTexture = null;
    }

    public void startPreview() {
        previewMode = true;
        setPlaying(true);
    }

    public void stopPreview() {
        setPlaying(false);
    }

    public void pause() {
        setPlaying(false);
    }

    public void resume() {
        setPlaying(true);
    }

    public void seek(long timeMs, boolean needPause) {
        position = timeMs;
        if (needPause) {
            setPlaying(false);
        }
    }

    /** Last seek position in ms. */
    public long getPosition() {
        return position;
    }

    private void setPlaying(boolean play) {
        if (playing != play) {
            playing = play;
            if (playingListener != null) {
                playingListener.onPlayingStatusChanged(play);
            }
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean getIsPreviewMode() {
        return previewMode;
    }

    public void changeToPreviewMode() {
        previewMode = true;
    }

    /** Duration in ms of the source video, 0 when it cannot be read. */
    public long getTotalTime() {
        VideoDataRetrieverBySoft retriever = new VideoDataRetrieverBySoft();
        try {
            String source = sourcePath();
            return source != null && retriever.init(source) ? retriever.getDuration() : 0;
        } finally {
            retriever.release();
        }
    }

    /** Writes the source video to output on the caller's thread, reporting progress. */
    public void makeVideo(String output) {
        previewMode = false;
        setPlaying(false);
        String source = sourcePath();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(output)) {
            long total = new File(source).length();
            long done = 0;
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                if (progressListener != null) {
                    progressListener.onProcessProgress((float) done / total);
                }
            }
        } catch (Exception e) {
            if (errorListener != null) {
                errorListener.onErrorCallback(-1, 0, String.valueOf(e));
            }
            return;
        }
        if (progressListener != null) {
            progressListener.onProcessFinished();
        }
    }

    public void release() {
        setPlaying(false);
        removeSurface();
        filters = null;
    }

    public void setPlayingStatusListener(MRecorderActions.OnPlayingStatusListener listener) {
        playingListener = listener;
    }

    public void setOnStatusListener(MRecorderActions.OnProcessProgressListener listener) {
        progressListener = listener;
    }

    public void setOnProcessErrorListener(MRecorderActions.OnProcessErrorListener listener) {
        errorListener = listener;
    }

    public void setOutMediaVideoInfo(int width, int height, int fps, int crf, boolean useCRF) {
        outVideoInfo = new int[]{width, height, fps, crf, useCRF ? 1 : 0};
    }

    public void setOutAudioInfo(int sampleRate, int channels, int audioBit, int aacBitrate) {
        outAudioInfo = new int[]{sampleRate, channels, audioBit, aacBitrate};
    }

    public void setIFrameOnly(boolean iFrameOnly) {
        this.iFrameOnly = iFrameOnly;
    }

    public void setLoopBack(boolean loopBack) {
        this.loopBack = loopBack;
    }

    public void setUseBgChanger(boolean use) {
        useBgChanger = use;
    }

    public void setMediaEncoderMode(int mode) {
        mediaEncoderMode = mode;
    }

    public void setPlayingSrcAudioRatio(float ratio) {
        srcAudioRatio = ratio;
    }

    public float getPlayingSrcAudioRatio() {
        return srcAudioRatio;
    }

    public void setPlayingMusicAudioRatio(float ratio) {
        musicAudioRatio = ratio;
    }

    public float getPlayingMusicAudioRatio() {
        return musicAudioRatio;
    }

    public void setSeekStatus(boolean isSeeking) {
        seeking = isSeeking;
    }

    public void setPitchShiftProcessMode(String packageName, String soPath, int pitch,
            MRecorderActions.DataProcessListener listener) {
        this.pitch = pitch;
        dataProcessListener = listener;
    }
}
