/*
 * Declares the operations a concrete player implements, from attach and open through pause,
 * resume, stop, seeking and state queries, along with listener registration for callbacks.
 */
package com.iflytek.musicplayer;

import android.content.Context;

import com.iflytek.musicplayer.MusicPlayer.PlayerListener;
import com.iflytek.musicplayer.MusicPlayer.PlayerState;

public abstract class Player {

    public abstract void attach(Context context);
    
    public abstract void release();
    
    public abstract boolean supports(PlayerType type);
    
    public abstract boolean isSeekable();
    
    public abstract int open(MediaItem source);        
    
    public abstract boolean pause();

    public abstract boolean resume();

    public abstract int stop();    

    public abstract PlayerState getState();
    
    public abstract void setListener(PlayerListener listener);
    
    public abstract int seekTo(int ms);
    
    public abstract int getPosition();
    
    public abstract int getDuration();
    
    public abstract int seekPercent(int percent);
    
    /**
     * Buffer settings and progress notices default to no-ops, so a subclass overrides them only
     * when it needs them.
     */
    public void setBufferParams(int size, int count) {
    }
    
    public void onProgress(int index, int progressGroupId) {
        
    }
}
