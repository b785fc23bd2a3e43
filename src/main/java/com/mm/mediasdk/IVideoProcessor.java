/*
 * Declares the video editor that MoMediaManager.createVideoProcessor returns as a VideoEditor. It
 * takes output video and audio settings and a display as a SurfaceHolder or SurfaceTexture.
 * prepareVideo then takes a video, either a MoVideo or a path with music. Playback, seeking,
 * masks, filters, audio mix and time effects can be changed afterwards. makeVideo writes to an
 * output path, and progress and errors go to the listeners.
 */
package com.mm.mediasdk;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;

import com.immomo.moment.config.MRecorderActions;
import com.immomo.moment.mediautils.cmds.TimeRangeScale;
import com.immomo.moment.mediautils.cmds.VideoCut;
import com.immomo.moment.mediautils.cmds.VideoEffects;
import com.mm.mediasdk.videoprocess.MoVideo;
import com.momo.mcamera.filtermanager.MMPresetFilter;
import com.momo.mcamera.mask.MaskModel;

import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Video editor: prepares a video with music, previews it with effects and filters, makes the output.
 */
public interface IVideoProcessor {

    void setOutVideoInfo(int width, int height, int fps, int mediaCodecCrf);

    /**
     * Adds a useCRF flag to the four-argument form; mediaCodecCrf is passed in both.
     */
    void setOutVideoInfo(int width, int height, int fps, int mediaCodecCrf, boolean useCRF);

    void setIFrameOnly(boolean iFrameOnly);

    void setOutAudioInfo(int sampleRate, int channel, int audioBit, int aacSuggestBitrate);

    void addScreenSurface(SurfaceHolder holder);

    void addSurfaceTexture(SurfaceTexture surfaceTexture);

    void restartVideo(SurfaceTexture surfaceTexture);

    void setNeedAutoPlay(boolean needAutoPlay);

    boolean prepareVideo(MoVideo video);

    /**
     * startMs and endMs bound the music taken from musicPath; ocp and pcp are passed as they
     * stand.
     */
    boolean prepareVideo(String videoPath, String musicPath, int startMs, int endMs, int ocp, int pcp);

    void setMusic(String musicPath, int startMs, int endMs);

    void updateVideo(String path);

    void setVideoEffect(VideoEffects videoEffects);

    boolean isPlaying();

    /**
     * Masks are keyed by groupId, which updateMaskModel and removeMaskModel take to reach the same
     * mask.
     */
    void addMaskModel(MaskModel model, int groupId, float pointX, float pointY);

    void updateMaskModel(PointF centerPoint, float scale, float rotate, int groupId);

    void removeMaskModel(int groupId);

    void setBlendBitmap(Bitmap blendBitmap, Bitmap overlayBitmap);

    void setLoopBack(boolean needLoopBack);

    void seekVideo(long time, boolean isFirstSeek);

    boolean playVideo();

    void makeVideo(String output);

    void changeToPreviewMode();

    boolean isPreviewMode();

    void startPreview();

    void stopPreview();

    void pause();

    void resume();

    long getDuration();

    /**
     * Takes the time in milliseconds and whether to pause after seeking, while seekVideo takes a
     * flag for the first seek instead.
     */
    void seek(long seekTimeMs, boolean needPause);

    void setPlayingStatusListener(MRecorderActions.OnPlayingStatusListener statusListener);

    void setOnStatusListener(MRecorderActions.OnProcessProgressListener onStatusListener);

    void setOnProcessErrorListener(MRecorderActions.OnProcessErrorListener onProcessErrorListener);

    void setAudioMixMode(boolean sampleMode);

    void setMediaEncoderMode(int mode);

    void setPlayingSrcAudioRatio(float ratio);

    void setPlayingMusicAudioRatio(float ratio);

    void setSeekStatus(boolean isSeeking);

    void setPitchShiftProcessMode(String packageName, String soPath, int pitch, MRecorderActions.DataProcessListener dataProcessListener);

    void deleteFilter(BasicFilter filter);

    void initFilters(List<MMPresetFilter> filters);

    void addSpecialFilter(List<BasicFilter> filters);

    void addFilter(BasicFilter filter);

    void release();

    void updateEffect(long seekTime, boolean needsPause);

    /**
     * The longer overloads add time-range scales, which may be null, and then video cuts; all of
     * them take the seek time and whether to pause.
     */
    void updateEffect(@Nullable List<TimeRangeScale> timeRangeScales, long seekTime, boolean needsPause);

    void updateEffect(List<VideoCut> videoCuts, @Nullable List<TimeRangeScale> timeRangeScales, long seekTime, boolean needsPause);
}
