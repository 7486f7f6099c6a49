/*
 * Adapts a StreamAudioPlayer to the BasePlayer contract for network TTS items. attach builds the
 * stream player and registers this object for all of its callbacks; open sends the item's source
 * into an async open and prepare, with an optional cache copy written to a file. Each stream
 * callback is forwarded to the one PlayerListener, and playback starts on its own once the decoder
 * is ready. attach must run before open, and control calls made without a player return neutral
 * values instead of delegating.
 */
package com.iflytek.musicplayer;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.iflytek.musicplayer.MusicPlayer.PlayerListener;
import com.iflytek.musicplayer.MusicPlayer.PlayerState;
import com.iflytek.musicplayer.stream.StreamAudioPlayer;
import com.iflytek.musicplayer.stream.StreamAudioPlayer.CompleteListener;
import com.iflytek.musicplayer.stream.StreamAudioPlayer.CompletionListener;
import com.iflytek.musicplayer.stream.StreamAudioPlayer.PrepareListener;
import com.iflytek.musicplayer.stream.StreamAudioPlayer.ErrorListener;
import com.iflytek.musicplayer.stream.StreamAudioPlayer.PauseListener;
import com.iflytek.musicplayer.stream.StreamAudioPlayer.PlayListener;
import com.iflytek.musicplayer.stream.StreamAudioPlayer.ResetListener;
import com.iflytek.musicplayer.stream.StreamAudioPlayer.TimeListener;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class CacheStreamPlayer extends BasePlayer implements TimeListener, CompleteListener, ErrorListener, PauseListener, PrepareListener, PlayListener, ResetListener, CompletionListener
{
	/**
	 * Null before attach and after release; every delegating method checks it before use.
	 */
	private StreamAudioPlayer player;
	private PlayerListener listener;
	private Handler handler;
	private Context context;
	/**
	 * Holds the item passed to the most recent successful open.
	 */
	private TtsMediaItem track = null;
	
	public CacheStreamPlayer(Handler h){
		this.handler = h;
	}
	
	/**
	 * Opens a FileOutputStream at path and hands it to the player as cache output. Nothing happens
	 * when path or player is null, and a FileNotFoundException is only printed, so open goes on
	 * without a cache file.
	 */
	private void writeCacheFile(String path){
		try{
			if(path != null && player != null){
				FileOutputStream out = new FileOutputStream(path);
				this.player.setCacheOutput(out);
			}
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}
	}
	
	private void resetState(){
	}
	
	@Override
	public int seekTo(int offset){
		return 0;
	}
	
	@Override
	public int open(MediaItem track){
		if(!supports(track.getPlayerType())){
			Log.e("CacheStreamPlayer","播放器不兼容");
			return -2;
		}
		if(player == null){
			Log.e("CacheStreamPlayer", "你还没有调用create方法，不能使用");
			return -5;
		}
		// The cast assumes any item reporting TypeNETTTS is a TtsMediaItem; any other class throws
		// ClassCastException here.
		this.track = (TtsMediaItem) track;
		String path = this.track.getSource();
		// The item's label is used as the cache file path and is set before the source is opened.
		writeCacheFile(this.track.getLabel());
		resetState();
		// With a null source the cache file may still be opened, but no playback is requested.
		if(path != null){
			// Caching is switched on or off per item from isValid.
			player.setCacheEnabled(this.track.isValid());
			player.openAsync(path, 1);
			player.prepareAsync();
		}
		return 0;
	}

	@Override
	public void onProgress(int arg1, int arg2){
		super.onProgress(arg1, arg2);
		resetState();
	}
	
	@Override
	public void attach(Context context){
		if(player != null){
			release();
		}
		this.context = context;
		player = new StreamAudioPlayer(this.handler);
		player.setTimeListener(this);
		player.setCompleteListener(this);
		player.setPauseListener(this);
		player.setErrorListener(this);
		player.setPrepareListener(this);
		player.setPlayListener(this);
		player.setCompletionListener(this);
		player.setResetListener(this);
	}
	
	@Override
	public boolean isSeekable(){
		return false;
	}
	
	@Override
	public boolean supports(PlayerType type){
		if(type != null)switch (type) {
		case TypeNETTTS:
			return true;

		default:
			break;
		}
		return false;
	}

	@Override
	public int seekPercent(int offset){
		return 0;
	}
	
	@Override
	public void release(){
		if(player != null){
			player.stopAsync();
			player = null;
		}
	}

	@Override
	public void onComplete(StreamAudioPlayer arg0){
		if(listener != null)listener.onCompletion();
	}
	@Override
	public void onDecoderReady(StreamAudioPlayer arg0){
		if(listener != null)listener.onPrepared();
		arg0.play();
	}
	@Override
	public void onPause(StreamAudioPlayer arg0){
		if(listener != null)listener.onPaused();
	}
	@Override
	public void onPlay(StreamAudioPlayer arg0){
		if(listener != null)listener.onStart();
	}
	@Override
	public void onReset(StreamAudioPlayer arg0){
		if(listener != null)listener.onStopped(false);
	}
	@Override
	public void onTime(StreamAudioPlayer arg0, int arg1){
		if(listener != null)listener.onBuffering(arg1);
	}
	@Override
	public void onError(StreamAudioPlayer player, int what, int extra){
		if(listener != null)listener.onError(what);
	}

	@Override
	public void setListener(PlayerListener listener){
		this.listener = listener;
	}

	@Override
	public boolean pause(){
		return player!=null?player.pause():false;
	}

	@Override
	public boolean resume(){
		return player!=null?player.resume():false;
	}

	@Override
	public int stop(){
		if(player!=null)player.reset();
		return 0;
	}

	@Override
	public PlayerState getState(){
		// Reports UNINIT before attach and after release.
		return player!=null?player.getState():PlayerState.UNINIT;
	}

	@Override
	public int getDuration(){
		return player!=null?player.getDuration():0;
	}

	@Override
	public int getPosition(){
		return player==null?0:player.getPosition();

	}

	@Override
	public void onCompletion(StreamAudioPlayer arg0){
		if(listener != null)listener.onIdle();
	}
}
