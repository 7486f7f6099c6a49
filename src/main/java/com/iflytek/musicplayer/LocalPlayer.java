/*
 * Plays TypeNORMusic items by delegating every call to one MusicPlayer engine that is created
 * lazily. attach creates the engine and hands it any listener set earlier. open, playback and
 * query calls need the engine and return failure codes, false, 0 or UNINIT while it is absent.
 * release stops and drops the engine, so attach must run again before the next open.
 */
package com.iflytek.musicplayer;

import android.content.Context;
import android.util.Log;

import com.iflytek.musicplayer.MusicPlayer.PlayerListener;
import com.iflytek.musicplayer.MusicPlayer.PlayerState;

/**
 * 本地音乐播放
 */
public class LocalPlayer extends BasePlayer {

    private MusicPlayer engine;
    private MusicPlayer.PlayerListener listener;
    /**
     * Holds the item last accepted by open, which replaces it only after both checks pass.
     */
    private MediaItem currentSource = null;

    @Override
    public boolean supports(PlayerType type) {
        if (type == null) {
            return false;
        }
        switch (type) {
        case TypeNORMusic:
            return true;

        default:
            return false;
        }
    }

    @Override
    public boolean isSeekable() {
        return false;
    }

    @Override
    public int seekTo(int ms) {     
        if (engine != null) {
            engine.seekTo(ms, true);
        }
                
        return 0;
    }
    
    @Override
    public int seekPercent(int percent) {
        return 0;
    }

    @Override
    public int open(MediaItem source) {
        // The type check runs before the engine check, so an unsupported item returns -2 even
        // before attach.
        if ( !supports(source.getPlayerType()) ) {
            Log.e("AudioPlayer", "播放器不兼容");
            return -2;
        }

        if (engine == null) {
            Log.e("AudioPlayer", "你还没有调用create方法，不能使用");
            return -5;
        }

        currentSource = source;
        final String url = currentSource.getSource();
        engine.open(url);
                
        return 0;
    }

    @Override
    public void release() {
        if (engine != null) {
            // Stopping before release, then nulling the field, makes later calls see the detached
            // state.
            engine.stop(true);
            engine.release();
            engine = null;
        }
    }

    @Override
    public boolean pause() {
        return engine != null ? engine.pause() : false;
    }

    @Override
    public boolean resume() {
        return engine != null ? engine.resume() : false;
    }

    @Override
    public int stop() {
        if (engine != null) {
            engine.stop(true);
        }
        
        return 0;
    }

    @Override
    public void setListener(PlayerListener listener) {
        // The listener is kept even without an engine so that attach can apply it later; a null
        // listener is stored but not forwarded to an existing engine.
        this.listener = listener;
        if (engine != null && listener != null) {
            engine.setListener(listener);
        }
    }

    @Override
    public PlayerState getState() {
        return engine != null ? 
                engine.getState() : PlayerState.UNINIT;
    }

    @Override
    public int getDuration() {
        return engine != null ? 
                engine.getDuration() : 0;
    }

    @Override
    public int getPosition() {
        return engine != null ?
                engine.getPosition() : 0;
    }

    @Override
    public void attach(Context context) {
        if (engine == null) {
            engine = new MusicPlayer();
            if (this.listener != null) {
                engine.setListener(this.listener);
            }
        }
    }
}//end-class
