package com.mm.mediasdk.videoprocess;

import android.text.TextUtils;

import com.immomo.moment.mediautils.cmds.VideoEffects;

/**
 * A video to edit: its path, the background music clip (ms) and the volumes in percent
 * (osPercent for the video's own sound, psPercent for the music).
 */
public final class MoVideo {
    public String path;
    public String musicPath;
    public int musicStartMillTime;
    public int musicEndMillTime;
    /**
     * The video's own sound starts at full volume. The music starts at 0 until it is set.
     */
    public int osPercent = 100;
    public int psPercent;
    public VideoEffects videoEffects;

    public boolean hasMusic() {
        // Both null and "" mean the video has no music.
        return !TextUtils.isEmpty(musicPath);
    }
}
