/*
 * Wraps an AudioSpeedControlPlayer to play a music file over a time range at a chosen speed. It
 * can apply a pending seek when preparation finishes and passes playback positions on to
 * registered listeners. The constructor installs an inner prepared listener, which applies any
 * pending seek and then starts playback, and an inner position listener. Because of this, start
 * with playCurrent false only begins playing once prepare completes. The position listener stores
 * the latest millisecond position and forwards it to every non-null listener. setMusic must supply
 * a source before start, and release frees the player and drops the listeners.
 */
package com.mm.mediasdk.utils;

import android.text.TextUtils;

import com.immomo.moment.mediautils.AudioSpeedControlPlayer;
import com.immomo.moment.mediautils.AudioSpeedControlPlayer.OnPlayPositionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 音乐播放封装类
 */
public class MusicPlayer {

    private AudioSpeedControlPlayer player;
    /**
     * A value of -1 means no seek is pending. Any value of 0 or more is applied once on the next
     * prepare.
     */
    private int seekPos = -1;
    /**
     * Updated by the inner position callback and reset to 0 by start and stop.
     */
    private int currentPosition;
    private List<OnPlayPositionListener> onPlayPositionListeners;
    public MusicPlayer(){
        this(false);
    }
    public MusicPlayer(boolean disableCodec){
        player = new AudioSpeedControlPlayer(disableCodec);
        player.setOnPreparedListener(innerPrepareListener);
        player.setOnPlayPositionListener(innerPositionListener);
    }

    /**
     * 关闭
     */
    public void release(){
        // Pauses first when the player is playing, so release is never called on a running player.
        if(player!=null){
            if(player.isPlaying())
                player.pause();
            player.release();
        }
        clearListener();
    }
    /**
     * 清空Listener
     */
    private void clearListener(){
        if(onPlayPositionListeners!=null){
            onPlayPositionListeners.clear();
            onPlayPositionListeners=null;
        }
    }

    /**
     * 添加进度监听
     * @param listener
     */
    public void addOnPlayingPositionListener(OnPlayPositionListener listener){
        // The list is created on first use, and a listener that is already registered is not added
        // again.
        if(onPlayPositionListeners==null)
            onPlayPositionListeners = new ArrayList<>();
        if(!onPlayPositionListeners.contains(listener)){
            onPlayPositionListeners.add(listener);
        }
    }

    public int getDuration() {
        if (player != null) {
            return player.getDuration();
        }
        // -1 tells the caller that no player exists.
        return -1;
    }

    public boolean isPlaying() {
        if (player != null && player.isPlaying()) {
            return true;
        }
        return false;
    }

    /**
     * Seeks right away and also keeps the value. For example, setSeekPos(3000) followed by
     * start(..., false, ...) seeks to 3000 again in onPrepared, then resets seekPos to -1 and
     * starts.
     */
    public void setSeekPos(int seekPos) {
        this.seekPos = seekPos;
        if (this.seekPos >= 0)
            player.seekPlayTime(this.seekPos);
    }

    public void start(int startPos, int endPos, boolean playCurrent, float playSpeed) {
        if (isPlaying()) {
            pause();
            if (!playCurrent) {
                stop();
            }
        }
        currentPosition = 0;
        player.setPlaySpeed(playSpeed);
        player.setPlayTimeRange(startPos, endPos);
        // With playCurrent false, playback starts only from onPrepared after prepare. With true,
        // the already-prepared source starts at once with the new speed and range.
        if (!playCurrent)
            player.prepare();
        else
            player.start();
    }

    public void resume(float playSpeed) {
        if (!isPlaying()) {
            player.setPlaySpeed(playSpeed);
            player.start();
        }
    }

    public void pause() {
        if (player != null && player.isPlaying())
            player.pause();

    }

    public AudioSpeedControlPlayer getPlayer() {
        return player;
    }

    public void stop() {
        currentPosition = 0;
        if (player != null && player.isPlaying()) {
            pause();
            player.release();
        }
    }

    /**
     * Seeks by narrowing the play range to run from currentPos to the full duration, which drops
     * any earlier end bound, and then starts again.
     */
    public void seekTo(int currentPos) {
        if (isPlaying())
            player.pause();
        player.setPlayTimeRange(currentPos, player.getDuration());
        player.start();
    }

    public void reset() {
        player.pause();
        player.reset();
    }

    public void prepare() {
        player.prepare();
    }

    public boolean setMusic(String path) {
        if (TextUtils.isEmpty(path))
            return false;

        File file = new File(path);
        // Returns false when the file is missing and no source was set.
        if (file.exists()) {
            player.setDataSource(path);
        }
        return file.exists();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    private AudioSpeedControlPlayer.OnPreparedListener innerPrepareListener = new AudioSpeedControlPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(AudioSpeedControlPlayer mp) {

            // This is a one-shot seek: clearing seekPos stops a later prepare from jumping back to
            // it.
            if (MusicPlayer.this.seekPos >= 0) {
                player.seekPlayTime(seekPos);
                MusicPlayer.this.seekPos = -1;
            }
            player.start();
        }
    };
    /**
     * 播放播放进度回调
     */
    private AudioSpeedControlPlayer.OnPlayPositionListener innerPositionListener = new AudioSpeedControlPlayer.OnPlayPositionListener(){
        @Override
        public void onPlayPositionListener(AudioSpeedControlPlayer mp,int msec) {
            currentPosition = msec;
            if(onPlayPositionListeners==null || onPlayPositionListeners.isEmpty())
                return;
            for(OnPlayPositionListener current:onPlayPositionListeners){
                if(current!=null){
                    current.onPlayPositionListener(mp,msec);
                }
            }
        }
    };
    /**
     * The constructor put the inner prepared listener in place through this same setter. If the
     * player keeps only one listener, this call stops the pending seek and the auto-start in
     * onPrepared.
     */
    public void setOnPreparedListener(AudioSpeedControlPlayer.OnPreparedListener listener){
        player.setOnPreparedListener(listener);
    }
    public void setOnErrorListener(AudioSpeedControlPlayer.OnErrorListener listener){
        player.setOnErrorListener(listener);
    }
}
