package com.mm.mediasdk;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.mm.mediasdk.utils.MusicPlayer;

/**
 * The recorder's background music: one shared MusicPlayer, created on the first play.
 */
final class BackgroundMusicPlayer {

    /**
     * Shared by every caller. Only release with this same instance clears it.
     */
    private static MusicPlayer player;

    /**
     * The player writes decoded PCM to an AudioTrack, so music needs a device that opens one.
     */
    static boolean isMusicNotSupported() {
        // 44100 Hz, stereo, 16-bit is the format checked. A size of 0 or less is an error code, so
        // the device cannot open such a track.
        return AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT) <= 0;
    }

    /**
     * An end of 0 or less plays to the end of the file.
     */
    static void play(String path, int seekMs, int endMs, float speed) {
        if (player == null) {
            player = new MusicPlayer();
        }
        // The shared player is reused, so a new path replaces whatever music was set before.
        player.setMusic(path);
        player.start(seekMs, endMs > 0 ? endMs : player.getDuration(), false, speed);
    }

    static void seekTo(int ms) {
        if (player != null) {
            player.seekTo(ms);
        }
    }

    static void setSpeed(float speed) {
        if (player != null) {
            player.getPlayer().setPlaySpeed(speed);
        }
    }

    static void pause() {
        if (player != null) {
            player.pause();
        }
    }

    static void stop() {
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Releases the player that is passed in. The shared player is forgotten only when it is that
     * player, so the next play creates a new one.
     */
    static void release(MusicPlayer musicPlayer) {
        if (musicPlayer != null) {
            musicPlayer.release();
        }
        if (musicPlayer == player) {
            player = null;
        }
    }

    static MusicPlayer getPlayer() {
        return player;
    }
}
