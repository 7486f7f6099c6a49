/*
 * Plays a network TTS track through a StreamAudioPlayer engine, while an optional MusicPlayer
 * plays the track's URL in the background. open sets up the engine and starts an asynchronous open
 * and prepare. When the decoder is ready, either the engine plays at once, or the background opens
 * and handler message 1 starts the engine after 1000 ms plus the start delay. The class listens to
 * both the engine and the background player: engine events go to the outer listener, and
 * background completion reopens the URL while the engine is playing. When a background exists,
 * engine completion defers outer completion by the stop delay through message 2.
 */
package com.iflytek.musicplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iflytek.common.util.StringUtils;
import com.iflytek.musicplayer.MusicPlayer.PlayerListener;
import com.iflytek.musicplayer.MusicPlayer.PlayerState;
import com.iflytek.musicplayer.stream.AudioChunk;
import com.iflytek.musicplayer.stream.ChunkListener;
import com.iflytek.musicplayer.stream.StreamAudioPlayer;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class NetTtsPlayer extends BasePlayer implements ChunkListener, StreamAudioPlayer.TimeListener, StreamAudioPlayer.CompleteListener,
		StreamAudioPlayer.BufferListener, StreamAudioPlayer.ErrorListener, StreamAudioPlayer.PauseListener, StreamAudioPlayer.PrepareListener,
		StreamAudioPlayer.PlayListener, StreamAudioPlayer.ResetListener, StreamAudioPlayer.CompletionListener, MusicPlayer.PlayerListener {
 
	/**
	 * If the label cannot be opened as a file, only the stack trace is printed and the engine gets
	 * no cache output.
	 */
	private void setOutputFile(StreamAudioPlayer engine, String file) {
		if (null != file && null != engine) {
			try {
				engine.setCacheOutput(new FileOutputStream(file));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Message 1 starts the delayed engine. Message 2 reports completion and then stops the
	 * background.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				engine.play();
				break;
			case 2:
				if (null != listener) {
					listener.onCompletion();
				}
				stopCache();
				break;
			}
		}
	};
 
	private StreamAudioPlayer createEngine() {
		// The engine receives this class's handler. Clearing that handler in pause, stop and
		// release removes every message queued on it, including messages 1 and 2.
		StreamAudioPlayer engine = new StreamAudioPlayer(handler);
		engine.setTimeListener(this);
		engine.setCompleteListener(this);
		engine.setPauseListener(this);
		engine.setErrorListener(this);
		engine.setPrepareListener(this);
		engine.setPlayListener(this);
		engine.setCompletionListener(this);
		engine.setResetListener(this);
		engine.setChunkListener(this);
		engine.setBufferListener(this);
		return engine;
	}
 
	private NetTrack params = null;
	private StreamAudioPlayer engine;
	private Context context;
	private MusicPlayer.PlayerListener listener;
	private MusicPlayer cachePlayer;

	private boolean isCacheReady() {
		return null != cachePlayer && null != params && StringUtils.isNotBlank(params.getUrl());
	}

	private void stopCache() {
		if (null != cachePlayer) {
			cachePlayer.stop(true);
		}
	}
 
	private void resetState() {

	}

	@Override
	public void attach(Context context) {
		this.context = context;
		// Any previous engine is stopped asynchronously and replaced on every attach, but the
		// background player is created only once.
		if (null != engine) {
			engine.stopAsync();
			engine = null;
		}

		engine = createEngine();

		if (null == cachePlayer) {
			cachePlayer = new MusicPlayer();
			cachePlayer.setListener(this);
		}

	}

	@Override
	public int open(MediaItem item) { 
		// Return codes match the local player: -2 for an unsupported type and -5 when attach has
		// not run.
		if (!supports(item.getPlayerType())) {
			Log.e("CacheStreamPlayer", "播放器不兼容");
			return -2;
		}
		if (null == engine) {
			Log.e("CacheStreamPlayer", "你还没有调用create方法，不能使用");
			return -5;
		} else {
			params = (NetTrack)item;
			engine.setDataSource(params.getKeyProvider());
			final String uri = params.getSource();
			setOutputFile(engine, params.getLabel());
			resetState();
			// With a null source, the engine is not opened or prepared, yet open still returns 0.
			if (null != uri) {

				engine.setCacheEnabled(params.isValid());
				engine.openAsync(uri, 1);
				engine.setPlaylist(params.getSegments());
				engine.prepareAsync();
			}
			// Here only the background volume is set; the URL is opened later, in onDecoderReady.
			if (isCacheReady()) {
				float volume = params.getBackgroundVolume();
				cachePlayer.setVolume(volume, volume);
			}
			return 0;
		}

	}

	@Override
	public boolean supports(PlayerType type) {
		boolean ret = false;
		if (null != type) {
			switch (type) {
			case TypeNETTTS:
				ret = true;
				break;
			default:
				break;
			}
		}
		return ret;
	}

	@Override
	public void setListener(PlayerListener listener) {
		this.listener = listener;
	}

	@Override
	public void release() {
		handler.removeCallbacksAndMessages(null);
		if (null != engine) {
			engine.stopAsync();
			engine = null;
		}
		if (null != cachePlayer) {
			cachePlayer.stop(true);
			cachePlayer.release();
			cachePlayer = null;
		}
	}

	@Override
	public int seekTo(int msec) {
		// Position seeks are ignored; seekPercent handles engine seeks instead.
		return 0;
	}

	@Override
	public boolean pause() {
		boolean ret;
		// If the background is active but the engine is not playing yet, which happens during the
		// start delay, pause becomes a full stop. The engine is reset, the background is stopped,
		// pending messages are dropped and onStopped(true) is reported.
		if (isCacheReady() && (cachePlayer.getState() == PlayerState.PLAYING || cachePlayer.getState() == PlayerState.OPENING || cachePlayer.getState() == PlayerState.PREPARE) && null != engine
				&& engine.getState() != PlayerState.PLAYING) {
			engine.reset();
			cachePlayer.stop(true);
			handler.removeCallbacksAndMessages(null);
			ret = true;
			if (null != listener) {
				listener.onStopped(true);
			}
		} else {
			// Otherwise each player that is PLAYING is paused. A player that is not playing counts
			// as a success.
			ret = null == engine || engine.getState() != PlayerState.PLAYING ? true : engine.pause();
			ret = (isCacheReady() && cachePlayer.getState() == PlayerState.PLAYING ? cachePlayer.pause() : true) && ret;
		}
		return ret;
	}

	@Override
	public boolean resume() {
		boolean ret = null == engine || engine.getState() != PlayerState.PAUSED ? true : engine.resume();
		ret = (isCacheReady() && cachePlayer.getState() == PlayerState.PAUSED ? cachePlayer.resume() : true) && ret;
		return ret;
	}

	@Override
	public int stop() {
		if (null != engine) {
			engine.reset();
		}
		if (isCacheReady()) {
			cachePlayer.stop(true);
		}
		// Clearing the handler stops a pending delayed start or deferred completion from firing
		// after stop.
		handler.removeCallbacksAndMessages(null);
		return 0;
	}

	@Override
	public PlayerState getState() {
		// While the background is active, its state takes priority over the engine's.
		if (isCacheReady()
				&& (cachePlayer.getState() == PlayerState.OPENING || cachePlayer.getState() == PlayerState.PREPARE || cachePlayer.getState() == PlayerState.PLAYING || cachePlayer.getState() == PlayerState.PAUSED)) {
			return cachePlayer.getState();
		}
		return null != engine ? engine.getState() : PlayerState.UNINIT;
	}

	 

	@Override
	public void onDecoderReady(StreamAudioPlayer engine) {
		if (null != listener) {
			listener.onPrepared();
		}
		if (isCacheReady()) {
			// For example, a start delay of 500 ms makes the engine play 1500 ms after the
			// background begins opening.
			handler.sendEmptyMessageDelayed(1, 1000L + (params.getStartDelay()));
			cachePlayer.open(params.getUrl());
		} else {
			engine.play();
		}
	}

	@Override
	public void onTime(StreamAudioPlayer engine, int time) {
		if (null != listener) {
			// Engine time updates are passed to the outer listener as buffering progress.
			listener.onBuffering(time);
		}
	}

	@Override
	public void onError(StreamAudioPlayer engine, int code, int extra) {
		if (null != listener) {
			listener.onError(code);
		}
		// An engine error also stops the background.
		stopCache();
	}

	@Override
	public void onPause(StreamAudioPlayer engine) {
		if (null != listener) {
			listener.onPaused();
		}

	}

	@Override
	public void onReset(StreamAudioPlayer engine) {
		// An engine reset reports onStopped(false); the early-stop path in pause reports true
		// instead.
		if (null != listener) {
			listener.onStopped(false);
		}
	}

	@Override
	public void onComplete(StreamAudioPlayer engine) {
		// When a background exists, completion waits for the stop delay through message 2.
		// onInterrupted is then sent at once in both cases, before any deferred completion.
		if (isCacheReady()) {
			handler.sendEmptyMessageDelayed(2, params.getStopDelay());
		} else {
			if (null != listener) {
				listener.onCompletion();
			}
		}
		if (null != listener) {
			listener.onInterrupted();
		}
	}

	@Override
	public void onPlay(StreamAudioPlayer engine) {
		if (!isCacheReady()) {

		}
		if (null != listener) {
			listener.onStart();
		}
	}

	@Override
	public boolean isSeekable() {
		return false;
	}

	@Override
	public void onChunkBefore(AudioChunk chunk) {

	}

	@Override
	public void onChunkAfter(AudioChunk chunk) {

	}

	@Override
	public void onStreamEnd() {

	}

	@Override
	public void onCompletion(StreamAudioPlayer engine) {
		// The engine's CompletionListener callback is reported as onIdle, not as completion.
		if (null != listener) {
			listener.onIdle();
		}
	}

	@Override
	public int getDuration() {
		return null != engine ? engine.getDuration() : 0;
	}

	@Override
	public int getPosition() {
		return null != engine ? engine.getPosition() : 0;
	}

	@Override
	public void onBuffering(int progress) {

	}

	@Override
	public void onBuffer(int progress) {
		if (null != listener) {
			// Engine buffer progress is forwarded as onSeek.
			listener.onSeek(progress);
		}
	}

	/**
	 * This and the callbacks below come from the background MusicPlayer; only its start, pause,
	 * resume and completion have effects.
	 */
	@Override
	public void onStart() {
		if (null != listener) {
			listener.onStart();
		}
	}

	@Override
	public void onStopped(boolean prepare) {

	}

	@Override
	public void onSeek(int position) {

	}

	@Override
	public void onProgress(int to, int position) {
		// resetState has an empty body, so only the base class handles progress.
		super.onProgress(to, position);		
		resetState();
	}

	@Override
	public void onOpening() {

	}

	@Override
	public void onPrepared() {

	}

	@Override
	public void onPaused() {
		if (null != listener) {
			listener.onPaused();
		}
	}

	@Override
	public void onResumed() {
		// A resumed background is reported to the outer listener as onStart, not onResumed.
		if (null != listener) {
			listener.onStart();
		}
	}

	@Override
	public void onIdle() {

	}

	@Override
	public void onInterrupted() {

	}

	@Override
	public void onCompletion() {
		// The background repeats: it is reopened at the background volume while the engine is
		// still playing.
		if (null != engine && engine.isPlaying()) {
			cachePlayer.stop(true);
			float volume =params.getBackgroundVolume();
			cachePlayer.setVolume(volume, volume);
			cachePlayer.open(params.getUrl());
		}

	}

	@Override
	public void onError(int what) {

	}

	@Override
	public int seekPercent(int vol) {
		if (null != engine) {
			// The value goes straight to the engine. The background is resumed only if the engine
			// seek returns true, and the method returns 0 either way.
			if (engine.seekTo(vol)) {
				if (isCacheReady() && !cachePlayer.isPlaying()) {// resume play
					// cache file
					cachePlayer.resume();
				}
			}

		}

		return 0;
	}
}
