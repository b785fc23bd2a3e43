/*
 * Assembles edit commands from plain values. buildWithMusic calls build and then attaches the
 * music list, so both share the same video and source-audio setup.
 */
package com.mm.mediasdk.videoprocess;

import com.immomo.moment.mediautils.cmds.AudioBackground;
import com.immomo.moment.mediautils.cmds.AudioEffects;
import com.immomo.moment.mediautils.cmds.EffectModel;
import com.immomo.moment.mediautils.cmds.VideoCut;
import com.immomo.moment.mediautils.cmds.VideoEffects;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the EffectModel of a video: the source and its cuts as video effects, the source track
 * at videoVolume as audio, and optionally one background music track.
 */
public final class EffectModelBuilder {

    private EffectModelBuilder() {
    }

    public static EffectModel build(String videoPath, float videoVolume, List<VideoCut> cuts) {
        VideoEffects videoEffects = new VideoEffects();
        videoEffects.setVideoPath(videoPath);
        videoEffects.setVideoCuts(cuts);
        AudioEffects audioEffects = new AudioEffects();
        // The source audio is read from the video file itself, so the video's own sound is mixed
        // at videoVolume.
        audioEffects.setAudioSource(new AudioEffects.AudioSource(videoPath, videoVolume));
        EffectModel model = new EffectModel();
        model.setVideoEffects(videoEffects);
        model.setAudioEffects(audioEffects);
        return model;
    }

    public static EffectModel buildWithMusic(String videoPath, float videoVolume, String musicPath,
            float musicVolume, int startMs, int endMs, List<VideoCut> cuts) {
        EffectModel model = build(videoPath, videoVolume, cuts);
        List<AudioBackground> backgrounds = new ArrayList<>();
        // AudioBackground takes path, start, end and volume, an order that differs from this
        // method's parameters. The list holds exactly one track and is set on the freshly built
        // audio effects.
        backgrounds.add(new AudioBackground(musicPath, startMs, endMs, musicVolume));
        model.getAudioEffects().setAudioBackgrounds(backgrounds);
        return model;
    }
}
