/*
 * Plays TYPE_CACHE items by delegating to a MusicPlayer engine that attach creates on its first
 * call and release stops and discards. A listener set before attach is stored and given to the
 * engine when it is created. Without an engine, open returns -5, pause and resume return false,
 * state is UNINIT, and duration and position are 0.
 */
package com.iflytek.musicplayer;

import android.content.Context;
import android.util.Log;

import com.iflytek.musicplayer.MusicPlayer.PlayerListener;
import com.iflytek.musicplayer.MusicPlayer.PlayerState;

/**
 * 播放 TYPE_CACHE 类型的资源
 */
public class NetworkPlayer extends BasePlayer {

	private MusicPlayer engine;
	private MusicPlayer.PlayerListener listener;
	
	@Override
	public boolean supports(PlayerType type) {
		if (type == null) {
			return false;
		}
		switch (type) {
		case TYPE_CACHE:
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
		// Returns -2 for any non-TYPE_CACHE item whether or not an engine exists; only the item's
		// source string reaches the engine.
		if ( !supports(source.getPlayerType()) ) {
			Log.e("CachePlayer", "播放器不兼容");
			return -2;
		}

		if (engine == null) {
			Log.e("CachePlayer", "你还没有调用create方法，不能使用");
			return -5;
		}

		final String url = source.getSource();
		engine.open(url);
                
		return 0;
	}

	@Override
	public void release() {
		if (engine != null) {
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
		// Stored so that a later attach passes it to a newly created engine.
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
		// Repeated calls reuse the existing engine, so attach only creates a new one at first use
		// or after release.
		if (engine == null) {
			engine = new MusicPlayer();
			if (this.listener != null) {
				engine.setListener(this.listener);
			}
		}
	}
}
