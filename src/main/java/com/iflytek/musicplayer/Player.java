package com.iflytek.musicplayer;

import android.content.Context;

import com.iflytek.musicplayer.MusicPlayer.PlayerListener;
import com.iflytek.musicplayer.MusicPlayer.PlayerState;

public abstract class Player {

    public abstract void create(Context context);
    
    public abstract void release();
    
    public abstract boolean supportsType(PlayerType type);
    
    public abstract boolean isNetworkBacked();
    
    public abstract int open(MediaItem source);        
    
    public abstract boolean isPlaying();

    public abstract boolean isPaused();

    public abstract int stop();    

    public abstract PlayerState getState();
    
    public abstract void setListener(PlayerListener listener);
    
    public abstract int seek(int ms);
    
    public abstract int getPosition();
    
    public abstract int getDuration();
    
    public abstract int getBufferedPercent(int mediaType);
    
    public void onProgress(int index, int progressGroupId) {
        
    }
}
