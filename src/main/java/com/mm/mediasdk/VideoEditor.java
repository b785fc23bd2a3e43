/*
 * Wraps a MomoProcess to preview and export one edited video described by a MoVideo, adding
 * volume, effect and filter state on top of it. prepareVideo must run before setMusic,
 * updateVideo, setVideoEffect or the list-taking updateEffect overloads, since they change or read
 * the stored MoVideo. Each prepare, update or export turns that MoVideo into a new EffectModel and
 * hands it to the process, either as a command string or as the model itself. Filters collect in a
 * FilterChain. A cached output chain of the sticker filter plus optional overlay and blend filters
 * is added to it once per chain and dropped on release. The previewing flag, set by startPreview
 * and cleared by stopPreview and release, decides whether seekVideo, resume and playVideo reach
 * the process.
 */
package com.mm.mediasdk;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.immomo.moment.config.MRecorderActions;
import com.immomo.moment.mediautils.cmds.AudioBackground;
import com.immomo.moment.mediautils.cmds.AudioEffects;
import com.immomo.moment.mediautils.cmds.EffectModel;
import com.immomo.moment.mediautils.cmds.TimeRangeScale;
import com.immomo.moment.mediautils.cmds.VideoCut;
import com.immomo.moment.mediautils.cmds.VideoEffects;
import com.immomo.moment.recorder.MomoProcess;
import com.mm.mdlog.MDLog;
import com.mm.mediasdk.filters.CanvasGroupFilter;
import com.mm.mediasdk.videoprocess.MoVideo;
import com.mm.mediasdk.videoprocess.FilterChain;
import com.mm.mediasdk.videoprocess.EffectModelBuilder;
import com.mm.mmutil.app.AppContext;
import com.momo.mcamera.filtermanager.MMPresetFilter;
import com.momo.mcamera.mask.MaskModel;
import com.momo.mcamera.mask.StickerAdjustFilter;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.ext.BitmapBlendFilter;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.SingleLineGroupFilterPlus;

final class VideoEditor implements IVideoProcessor
{
    @NonNull
    private MomoProcess      mediaProcess;

    /**
     * Holds the source path, music range, volume percentages and effects from the last
     * prepareVideo, edited in place by setMusic, updateVideo, setVideoEffect and the list-taking
     * updateEffect overloads.
     */
    private MoVideo     video;
    /**
     * Created once in the constructor and not cleared by release, so each rebuilt output chain
     * uses this same instance.
     */
    private StickerAdjustFilter stickerFilter;
    @NonNull
    private EffectModel effectModel;
    /**
     * Read only by playVideo; starts true.
     */
    private boolean     autoPlay;
    @NonNull
    private FilterChain filterChain;
    private boolean     previewing;
    private boolean     released;

    /**
     * Output chain returned by buildBlendFilter and added to filterChain; null means the current
     * chain does not have it yet.
     */
    private BasicFilter outputFilter;

    VideoEditor()
    {
        autoPlay = true;
        previewing = false;
        released = true;
        mediaProcess = new MomoProcess();
        filterChain = new FilterChain();

        // Sticker optimization is switched on once here and stays on for this instance.
        stickerFilter = new StickerAdjustFilter(AppContext.getContext());
        stickerFilter.setIsUseStickerOptimization(true);
    }

    @Override
    public void setOutVideoInfo(int width, int height, int fps, int mediaCodecCrf)
    {
        // This overload always passes true as the last argument, the flag the other overload takes
        // as useCRF.
        mediaProcess.setOutMediaVideoInfo(width, height, fps, mediaCodecCrf, true);
    }

    @Override
    public void setOutVideoInfo(int width, int height, int fps, int mediaCodecCrf, boolean useCRF)
    {
        mediaProcess.setOutMediaVideoInfo(width, height, fps, mediaCodecCrf, useCRF);
    }

    @Override
    public void setIFrameOnly(boolean iFrameOnly)
    {
        mediaProcess.setIFrameOnly(iFrameOnly);
    }

    @Override
    public void setOutAudioInfo(int sampleRate, int channel, int audioBit, int aacSuggestBitrate)
    {
        mediaProcess.setOutAudioInfo(sampleRate, channel, audioBit, aacSuggestBitrate);
    }

    @Override
    public void addScreenSurface(SurfaceHolder holder)
    {
        mediaProcess.addScreenSurface(holder);
    }

    @Override
    public void addSurfaceTexture(SurfaceTexture surfaceTexture)
    {
        mediaProcess.addSurfaceTexture(surfaceTexture);
    }

    @Override
    public void restartVideo(SurfaceTexture surfaceTexture)
    {
        // While previewing this only resumes playback; otherwise the render chain is rebuilt and
        // the video prepared again.
        if (!previewing)
        {
            // A fresh chain loses earlier filters, so the stored special filters are added back
            // before the video is prepared again, and the cached output chain is added by
            // prepareVideo as on a first prepare.
            filterChain = new FilterChain();
            outputFilter = null;
            if (specialFilters != null)
            {
                filterChain.addFilters(specialFilters);
            }

            if (surfaceTexture != null)
            {
                addSurfaceTexture(surfaceTexture);
            }
            prepareVideo(video);
            mediaProcess.addFilters(filterChain.filterGroup);
        } else
        {
            mediaProcess.resume();
        }
    }

    @Override
    public void setNeedAutoPlay(boolean needAutoPlay)
    {
        autoPlay = needAutoPlay;
    }

    @Override
    public boolean prepareVideo(MoVideo video)
    {
        // A null video is stored as given, and buildEffectModel then reads its fields.
        this.video = video;
        if (video != null)
        {
            // Percentages become ratios, e.g. osPercent 80 gives videoVolume 0.8 and psPercent 50
            // gives musicVolume 0.5; these override any ratios set earlier by the setPlaying
            // methods.
            videoVolume = video.osPercent / 100f;
            musicVolume = video.psPercent / 100f;
            MDLog.i("VideoEditor", "initVolume mVideoVolume:%f  mMusicVolume:%f", videoVolume, musicVolume);
        }
        effectModel = buildEffectModel();

        // The output chain is added to filterChain on the first prepare of a chain (restartVideo's
        // new one, or after release). Later calls reuse the cached chain and only refresh its
        // bitmap state, so the same filter is not added twice.
        if (outputFilter == null)
        {
            outputFilter = buildBlendFilter(null, null, stickerFilter);
            filterChain.addFilter(outputFilter);
        } else
        {
            buildBlendFilter(null, null, stickerFilter);
        }
        final String effectCmd = EffectModel.toEffectCmd(effectModel);
        // The result reports the process's prepare; the filter group is attached whether it
        // succeeded or not.
        final boolean success = mediaProcess.prepare(effectCmd);
        mediaProcess.addFilters(filterChain.filterGroup);
        return success;
    }

    @Override
    public boolean prepareVideo(String videoPath, String musicPath, int startMs, int endMs, int ocp, int pcp)
    {
        // Packs the arguments into a new MoVideo, so any effects set on an earlier video are not
        // carried over.
        final MoVideo video = new MoVideo();
        video.path = videoPath;
        video.musicPath = musicPath;
        video.musicStartMillTime = startMs;
        video.musicEndMillTime = endMs;
        video.osPercent = ocp;
        video.psPercent = pcp;
        return prepareVideo(video);
    }

    @Override
    public void setMusic(String musicPath, int startMs, int endMs)
    {
        // The same guard opens updateVideo and setVideoEffect. The changes only reach the process
        // on the next prepareVideo, updateEffect or makeVideo, which rebuild the effect model from
        // video.
        if (video == null)
        {
            throw new RuntimeException("请先调用prepareVideo");
        }
        video.musicPath = musicPath;
        video.musicStartMillTime = startMs;
        video.musicEndMillTime = endMs;
    }

    @Override
    public void updateVideo(String path)
    {
        if (video == null)
        {
            throw new RuntimeException("请先调用prepareVideo");
        }
        video.path = path;
    }

    @Override
    public void setVideoEffect(VideoEffects videoEffects)
    {
        if (video == null)
        {
            throw new RuntimeException("请先调用prepareVideo");
        }
        video.videoEffects = videoEffects;
    }

    @Override
    public boolean isPlaying()
    {
        return mediaProcess.isPlaying();
    }

    /**
     * 根据已填充的视频内容构建{@link EffectModel}实例，用于预览、导出等。
     */
    private EffectModel buildEffectModel()
    {
        // Music counts only when video.hasMusic() holds and the path is non-empty; otherwise the
        // model is built from the video track alone and the music range is ignored.
        final String musicPath =
                (video.hasMusic() ? video.musicPath : null);
        final boolean hasMusic = !TextUtils.isEmpty(musicPath);
        List<TimeRangeScale> timeRangeScales = null;
        List<VideoCut> videoCuts = null;
        // Cuts go to the builder, and time scales are set on the built model afterwards; both stay
        // null when the video has no effects.
        if (null != video.videoEffects)
        {
            timeRangeScales = video.videoEffects.getTimeRangeScales();
            videoCuts = video.videoEffects.getVideoCuts();
        }
        EffectModel effectModel = hasMusic ? EffectModelBuilder.buildWithMusic(video.path,videoVolume
                , musicPath,musicVolume, video.musicStartMillTime,
                video.musicEndMillTime, videoCuts) : EffectModelBuilder.build(video.path,videoVolume, videoCuts);
        // A null list leaves whatever time scales the builder produced in place.
        if (null != timeRangeScales)
        {
            effectModel.getVideoEffects().setTimeRangeScales(timeRangeScales);
        }
        return effectModel;
    }

    @Override
    public void addMaskModel(MaskModel model, int groupId, float pointX, float pointY)
    {
        if (stickerFilter == null)
        {
            return;
        }
        // The new sticker is placed at the given point with rotation 0 and scale 1. Its last flag
        // is false here, while updateMaskModel passes true for the same group.
        stickerFilter.addHaniSticker(model, groupId);
        stickerFilter.updateRectForTrigger(new PointF(pointX, pointY), 0, 1.0f, false, groupId);
    }

    @Override
    public void updateMaskModel(PointF centerPoint, float scale, float rotate, int groupId)
    {
        if (stickerFilter == null)
        {
            return;
        }
        stickerFilter.updateRectForTrigger(centerPoint, rotate, scale, true, groupId);
    }

    @Override
    public void removeMaskModel(int groupId)
    {
        if (stickerFilter == null)
        {
            return;
        }

        stickerFilter.removeHaniSticker(groupId);
    }

    @Override
    public void setBlendBitmap(Bitmap blendBitmap, Bitmap overlayBitmap)
    {
        // Goes through the same cached filters as prepareVideo, so new bitmaps reach the output
        // chain already in filterChain and no new filter is added.
        buildBlendFilter(blendBitmap, overlayBitmap, stickerFilter);
    }

    @Override
    public void setLoopBack(boolean needLoopBack)
    {
        mediaProcess.setLoopBack(needLoopBack);
    }

    @Override
    public void seekVideo(long time, boolean isFirstSeek)
    {
        // Ignored outside preview. isFirstSeek is passed through as the process's second seek
        // argument.
        if (previewing)
        {
            mediaProcess.seek(time, isFirstSeek);
        }
    }

    @Override
    public boolean playVideo()
    {
        // Returns true only when preview has started and auto play is enabled, and resumes
        // playback only then.
        if (previewing && autoPlay)
        {
            mediaProcess.resume();
            return true;
        } else
        {
            return false;
        }
    }

    @Override
    public void makeVideo(String output)
    {
        // The model is rebuilt so edits to video since the last prepare are exported. The stored
        // volume ratios then overwrite the track ratios, e.g. a later
        // setPlayingMusicAudioRatio(0.3) sets the first background track to 0.3.
        effectModel = buildEffectModel();
        MDLog.i("VideoEditor", "makeVideo mVideoVolume:%f  mMusicVolume:%f", videoVolume, musicVolume);
        final AudioEffects audioEffects = effectModel.getAudioEffects();
        if (audioEffects != null)
        {
            final AudioEffects.AudioSource audioSource = audioEffects.getAudioSource();
            if (audioSource != null)
            {
                audioSource.setRatio(videoVolume);
            }

            final List<AudioBackground> audioBackgroundList = audioEffects.getAudioBackgrounds();

            // Only the first background track receives musicVolume; any others keep the builder's
            // ratio.
            if (audioBackgroundList != null && audioBackgroundList.size() > 0)
            {
                audioBackgroundList.get(0).setRatio(musicVolume);
            }
        }
        mediaProcess.setEffectMode(effectModel);
        mediaProcess.makeVideo(output);
    }

    @Override
    public void changeToPreviewMode()
    {
        if (bitmapBlendFilter != null)
        {
            filterChain.removeFilter(bitmapBlendFilter);
        }
        mediaProcess.changeToPreviewMode();
    }

    private static boolean hasBitmap(Bitmap bitmap)
    {
        // A recycled bitmap counts as absent, so it is neither set on a filter nor used to make a
        // filter part of the group.
        if (bitmap != null && !bitmap.isRecycled())
        {
            return true;
        } else
        {
            return false;
        }
    }

    private com.momo.mcamera.filtermanager.filterext.BitmapBlendFilter blendFilter;
    private CanvasGroupFilter bitmapChain;
    private BasicFilter groupFilter;
    private SingleLineGroupFilterPlus mainGroupFilter;
    private BitmapBlendFilter bitmapBlendFilter;

    /**
     * Builds the chain lazily: mainGroupFilter runs the sticker filter and then, once it exists, a
     * group of overlay and blend filters. The prepareVideo call passes no bitmaps, so
     * mainGroupFilter starts as the sticker filter alone. The first later call carrying a usable
     * bitmap creates groupFilter and adds it as head filter of mainGroupFilter. After that, calls
     * only swap bitmaps, and a null or recycled one leaves the previous bitmap in place.
     */
    private BasicFilter buildBlendFilter(Bitmap blendBitmap, Bitmap overlayBitmap, StickerAdjustFilter stickerAdjustFilter)
    {
        final boolean hasBlendBitmap = hasBitmap(blendBitmap);
        final boolean hasOverlayBitmap = hasBitmap(overlayBitmap);

        if (blendFilter == null)
        {
            blendFilter = new com.momo.mcamera.filtermanager.filterext.BitmapBlendFilter();
        }
        if (bitmapChain == null)
        {
            bitmapChain = new CanvasGroupFilter();
        }

        if (bitmapChain != null)
        {
            // True whenever an overlay bitmap is passed, with or without a blend bitmap, e.g.
            // (overlay, null) and (overlay, blend) give true and (null, blend) gives false. A
            // recycled overlay still counts here.
            bitmapChain.setUseNormal((overlayBitmap != null && blendBitmap == null) || (overlayBitmap != null && blendBitmap != null));
        }

        if (hasBlendBitmap)
        {
            blendFilter.setBlendBitmap(blendBitmap);
        }

        if (hasOverlayBitmap)
        {
            bitmapChain.setOverlayBitmap(overlayBitmap);
        }

        // The group is fixed by the first call that has bitmaps; e.g. if that call has only a
        // blend bitmap, an overlay passed later is set on bitmapChain but that filter is not added
        // to the group.
        if (groupFilter == null)
        {
            List<BasicFilter> filterList = new ArrayList<>();
            if (hasOverlayBitmap && bitmapChain != null)
            {
                filterList.add(bitmapChain);
            }
            if (hasBlendBitmap && blendFilter != null)
            {
                filterList.add(blendFilter);
            }

            if (filterList.size() > 0)
            {
                groupFilter = new SingleLineGroupFilterPlus(filterList);
                if (mainGroupFilter != null)
                {
                    mainGroupFilter.addHeadFilter(groupFilter);
                }
            }
        }
        // Only reached empty on the first build after construction or release, and then
        // groupFilter is normally still null, so the sticker filter alone forms the chain.
        if (mainGroupFilter == null)
        {
            List<BasicFilter> filterList = new ArrayList<>();
            if (stickerAdjustFilter != null)
            {
                filterList.add(stickerAdjustFilter);
            }
            if (groupFilter != null)
            {
                filterList.add(groupFilter);
            }

            mainGroupFilter = new SingleLineGroupFilterPlus(filterList);
        }
        return mainGroupFilter;
    }

    @Override
    public boolean isPreviewMode()
    {
        return mediaProcess.getIsPreviewMode();
    }

    @Override
    public void startPreview()
    {
        // The flag is set before the process starts, so seek, resume and playVideo are enabled
        // from this call on.
        previewing = true;
        mediaProcess.startPreview();
    }

    @Override
    public void stopPreview()
    {
        // As after release, restartVideo rebuilds the chain with the new surface and startPreview
        // plays it.
        previewing = false;
        // The surface is removed first, so restartVideo must be given a surface texture to show
        // preview again.
        mediaProcess.removeSurface();
        mediaProcess.stopPreview();
    }

    /**
     * 停止视频
     */
    @Override
    public void pause()
    {
        mediaProcess.pause();
    }

    /**
     * 重新播放
     */
    @Override
    public void resume()
    {
        // Has no effect before startPreview or after stopPreview or release, unlike pause, which
        // always forwards.
        if (previewing)
        {
            mediaProcess.resume();
        }
    }

    @Override
    public long getDuration()
    {
        return mediaProcess.getTotalTime();
    }

    @Override
    public void seek(long seekTimeMs, boolean needPause)
    {
        // Unlike seekVideo, this forwards whether or not preview is running.
        mediaProcess.seek(seekTimeMs, needPause);
    }

    @Override
    public void setPlayingStatusListener(MRecorderActions.OnPlayingStatusListener statusListener)
    {
        mediaProcess.setPlayingStatusListener(statusListener);
    }

    @Override
    public void setOnStatusListener(MRecorderActions.OnProcessProgressListener onStatusListener)
    {
        mediaProcess.setOnStatusListener(onStatusListener);
    }

    @Override
    public void setOnProcessErrorListener(MRecorderActions.OnProcessErrorListener onProcessErrorListener)
    {
        mediaProcess.setOnProcessErrorListener(onProcessErrorListener);
    }

    @Override
    public void setAudioMixMode(boolean sampleMode)
    {
        MDLog.i("VideoEditor", "setAudioMixMode %b", sampleMode);
        mediaProcess.setUseBgChanger(sampleMode);
    }

    @Override
    public void setMediaEncoderMode(int mode)
    {
        mediaProcess.setMediaEncoderMode(mode);
    }

    @Override
    public void setPlayingSrcAudioRatio(float ratio)
    {
        MDLog.i("VideoEditor", "setPlayingSrcAudioRatio %f", ratio);
        // Stored as well as applied so makeVideo and updateEffect reuse the ratio; the next
        // prepareVideo replaces it with the percentage from the video.
        videoVolume = ratio;
        mediaProcess.setPlayingSrcAudioRatio(ratio);
    }

    /**
     * Used until prepareVideo or the setPlaying methods set them: music silent, original audio at
     * full level.
     */
    private float musicVolume = 0;
    private float videoVolume = 1;

    @Override
    public void setPlayingMusicAudioRatio(float ratio)
    {
        MDLog.i("VideoEditor", "setPlayingMusicAudioRatio %f", ratio);
        musicVolume = ratio;
        mediaProcess.setPlayingMusicAudioRatio(ratio);
    }

    @Override
    public void setSeekStatus(boolean isSeeking)
    {
        mediaProcess.setSeekStatus(isSeeking);
    }

    @Override
    public void setPitchShiftProcessMode(String packageName, String soPath, int pitch, MRecorderActions.DataProcessListener dataProcessListener)
    {
        mediaProcess.setPitchShiftProcessMode(packageName, soPath, pitch, dataProcessListener);
    }

    @Override
    public void deleteFilter(BasicFilter filter)
    {
        if (filter != null)
        {
            filterChain.removeFilter(filter);
        }
    }

    /**
     * Kept so restartVideo can add the same filters to the new chain; each call replaces the
     * stored list rather than extending it.
     */
    private List<BasicFilter> specialFilters;

    @Override
    public void initFilters(List<MMPresetFilter> filters)
    {

    }

    @Override
    public void addSpecialFilter(List<BasicFilter> filters)
    {
        specialFilters = filters;
        // Added to the current chain at once; the stored list is only reused when restartVideo
        // makes a new chain.
        filterChain.addFilters(filters);
    }

    @Override
    public void addFilter(BasicFilter filter)
    {
        filterChain.addFilter(filter);
    }

    @Override
    public void release()
    {
        mediaProcess.release();
        released = true;
        if (outputFilter != null)
        {
            // Removal must happen before outputFilter is nulled, or the old output chain would
            // stay in filterChain next to the one the next prepareVideo adds.
            filterChain.removeFilter(outputFilter);
        }

        // The output chain leaves filterChain, and cached filters are cleared so the next
        // prepareVideo builds and adds a new output chain. Clearing previewing makes seek and
        // resume no-ops until startPreview runs again.
        outputFilter = null;
        groupFilter = null;
        mainGroupFilter = null;
        blendFilter = null;
        bitmapChain = null;
        previewing = false;
    }

    @Override
    public void updateEffect(long seekTime, boolean needsPause)
    {
        // Rebuilds the model from video, applies the stored volumes to the model and to live
        // playback, and hands the command to the process with the seek position, so effect edits
        // show without a new prepare.
        effectModel = buildEffectModel();

        final AudioEffects audioEffects = effectModel.getAudioEffects();
        if (audioEffects != null)
        {
            final AudioEffects.AudioSource audioSource = audioEffects.getAudioSource();
            if (audioSource != null)
            {
                audioSource.setRatio(videoVolume);
            }

            final List<AudioBackground> audioBackgroundList = audioEffects.getAudioBackgrounds();

            if (audioBackgroundList != null && audioBackgroundList.size() > 0)
            {
                audioBackgroundList.get(0).setRatio(musicVolume);
            }
        }
        mediaProcess.setPlayingSrcAudioRatio(videoVolume);
        mediaProcess.setPlayingMusicAudioRatio(musicVolume);

        final String effectCmd = EffectModel.toEffectCmd(effectModel);
        mediaProcess.updateEffect(effectCmd, seekTime, needsPause);
    }

    @Override
    public void updateEffect(@Nullable List<TimeRangeScale> timeRangeScales, long seekTime, boolean needsPause)
    {
        // Creates the effects holder on first use. A null list is stored as null, and
        // buildEffectModel then keeps the builder's time scales.
        if (null == video.videoEffects)
        {
            video.videoEffects = new VideoEffects();
        }
        video.videoEffects.setTimeRangeScales(timeRangeScales);
        updateEffect(seekTime, needsPause);
    }

    @Override
    public void updateEffect(List<VideoCut> videoCuts, @Nullable List<TimeRangeScale> timeRangeScales, long seekTime,
            boolean needsPause)
    {
        if (null == video.videoEffects)
        {
            video.videoEffects = new VideoEffects();
        }
        // Both lists are stored before the shared overload rebuilds the model, so cuts and time
        // scales reach the process in one update.
        video.videoEffects.setTimeRangeScales(timeRangeScales);
        video.videoEffects.setVideoCuts(videoCuts);
        updateEffect(seekTime, needsPause);
    }
}
