/*
 * Speaks a list of text segments one at a time through the speech synthesizer, keeping its own
 * PlayerState. play takes the segments, uses the track's getEnd() as the first index and
 * getStart() as a count limit, and applies synthesis settings from the track's fields. Each time a
 * segment finishes, message 1 goes to a TtsHandler, which speaks the next index; if playback is
 * paused at that moment, the next segment waits until resume. currentIndex stays one ahead of the
 * spoken segment, because advanceIndex increments it before each start to pass the following text
 * as next_text. A synthesizer failure or the end of the list releases the synthesizer.
 */
package com.iflytek.musicplayer;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.musicplayer.MusicPlayer.PlayerListener;
import com.iflytek.musicplayer.MusicPlayer.PlayerState;

import java.util.ArrayList;

public class TtsPlayer2 {
	private static String tag = "TTSPlayer";
	private static final String ttsFilePath = Environment.getExternalStorageDirectory() + "/msc/tts.wav";
	private static final String nextFilePath = Environment.getExternalStorageDirectory() + "/msc/tts_next.wav";
	private Context context;
	private IflytekTrack request;
	private ArrayList<Segment> items;
	private int startIndex;
	private int limit;
	private int currentIndex;
	private SpeechSynthesizer synthesizer;
	private PlayerState state = PlayerState.UNINIT;
	private PlayerListener listener;
	private boolean startOnInit;
	/**
	 * Set when a segment finishes while paused; resume then starts the next segment through the
	 * handler instead of calling resumeSpeaking.
	 */
	private boolean pendingResume;
	/**
	 * Clamps the value to -20..20, shifts it to 0..40 and multiplies by 5/2, giving 0..100. For
	 * example, "4" becomes 24 and then "60", while "-30" is clamped to "0". Text that does not
	 * parse gives "50".
	 */
	public static String scaleVolume(String volumeStr) {
		String ret = "50";
		try {
			int vol = Integer.parseInt(volumeStr);
			if (vol < -20) {
				vol = -20;
			}
			if (vol > 20) {
				vol = 20;
			}
			vol = 20 + vol;
			vol = vol * 5 / 2;
			ret = vol + "";
		} catch (Exception e) {
			e.printStackTrace();
			ret = "50";
		}
		return ret;
	}
    /**
     * Clears earlier parameters, then picks the cloud or local engine, with a resource path for
     * local. Missing pitch and volume are written back onto the request as 50 and "20"; "20"
     * scales to a volume of 100. request must already be set.
     */
    private void applyParams(){
        if(null!=synthesizer){
         	synthesizer.setParameter("params", null);
			if ("cloud".equals(request.path)) {
				synthesizer.setParameter("engine_type", "cloud");
			} else {
				synthesizer.setParameter("engine_type", "local");
				synthesizer.setParameter("tts_res_path", request.cover);
			}
			synthesizer.setParameter("voice_name", request.artist);
			synthesizer.setParameter("speed", request.album);
			if (0 == request.bitrate) {
				request.bitrate = 50;
			}
			synthesizer.setParameter("pitch", String.valueOf(request.bitrate));
			if (request.genre == null) {
				request.genre = "20";
			}
			
			synthesizer.setParameter("volume", scaleVolume(request.genre));
			synthesizer.setParameter("stream_type", "3");
			synthesizer.setParameter("ent", "x");
        }
    }
	/**
	 * A nonzero init code releases the player and reports error 11. On success, the first segment
	 * starts here only if play was called before a synthesizer existed.
	 */
	private InitListener initListener = new InitListener() {
		@Override
		public void onInit(int code) {
			Log.d(tag, "InitListener init() code = " + code);
			if (code != 0) {
				// 初始化失败
				release();
				if (null != listener) {
					listener.onError(11);
				}
				return;
			}
			if (startOnInit) {
				startIndex = request.getEnd();
				currentIndex = startIndex;
				applyParams();
				advanceIndex();				
				if (!startSpeaking(startIndex)) {
					return;
				}
				state = PlayerState.PREPARE;
				firstBufferReported = false;
			} 
		}
	};
	/**
	 * A nonzero return from startSpeaking releases the synthesizer and reports error 11. Callers
	 * must stop when this returns false.
	 */
	private boolean startSpeaking(int index) {
		if (synthesizer.startSpeaking(items.get(index).label, synthListener) == 0) {
			return true;
		}
		release();
		if (null != listener) {
			listener.onError(11);
		}
		return false;
	}

	private int itemCount() {
		// A positive limit replaces the list size as the number of segments that count.
		return limit>0?limit:items.size();
	}

	/**
	 * Increments currentIndex even at the end of the list. It returns true, and passes that
	 * segment's text as next_text, only while the new index is below itemCount.
	 */
	private boolean advanceIndex() {
		if (null != items) {
			currentIndex++;
			if (currentIndex < itemCount()) {
				if(null!=synthesizer){
					synthesizer.setParameter("next_text", items.get(currentIndex).label);
				}
				return true;
			}
		}
		return false;
	}
	
	private void clearPending() {

	}
 
	public void play(IflytekTrack track) {
		if (null != track) {
			// A null track, or one with no segments, is ignored without any callback.
			if(track.getSegments()!=null &&track.getSegments().size()>0){
				request =  track;
				items = track.getSegments();
				limit=track.getStart();
				// After stop or release the synthesizer is null, so a new one is created and the
				// first segment starts in onInit.
				if (null == synthesizer) {
					synthesizer = SpeechSynthesizer.createSynthesizer(context, initListener);
					state = PlayerState.READY;
					startOnInit = true;
				} else {
					applyParams();
					startIndex = track.getEnd();
					currentIndex = startIndex;
					advanceIndex();			
					if (!startSpeaking(startIndex)) {
						return;
					}
					state = PlayerState.PREPARE;
					firstBufferReported = false;
					startOnInit = false;
				} 
				pendingResume = false;
			}
				
		}
	}

	public void setListener(PlayerListener l) {
		listener = l;
	}

	/**
	 * Pausing first discards any queued next-segment message, and it acts only in the PLAYING
	 * state.
	 */
	public boolean pause() {
		boolean ret = false;
		if(null!=handler){
			 handler.removeCallbacksAndMessages(null);
		}
		if (null != synthesizer && state == PlayerState.PLAYING) {
			synthesizer.pauseSpeaking();
			state = PlayerState.PAUSED;
			ret = true;
			if (null != listener) {
				listener.onPaused();
			}
		}
		return ret;
	}

	private boolean firstBufferReported = false;
	public boolean seekTo(int position) {		
		boolean ret = false;
		if (null != items && !items.isEmpty()) {
			// Maps a percentage to an index. For example, with 10 segments, 45 gives 4, and 100
			// gives 10, which is clamped to 9. Nothing happens if the index is the segment being
			// spoken, which is currentIndex - 1.
			int index = itemCount() * position / 100;
			if (index >= itemCount()) {
				index = itemCount() - 1;
			}
			if (index != currentIndex - 1) {
				if(null!=handler){
					 handler.removeMessages(1);
				}
				if(null!=synthesizer){
					synthesizer.stopSpeaking();
				}
				currentIndex = index; 
				if(null==handler){
					handler = new TtsHandler();
				}
				// The handler advances currentIndex to index + 1 and speaks index, keeping the
				// one-ahead rule.
				handler.obtainMessage(1, currentIndex).sendToTarget();			
				ret = true;
			}
		}

		return ret;
	}

	public boolean resume() {
		boolean ret = false;
		if (null != synthesizer && state == PlayerState.PAUSED) {

			// When a segment ended during the pause, the next one is started fresh with a new
			// handler, because the synthesizer has nothing left to resume.
			if (pendingResume) {
				pendingResume = false;
				handler = new TtsHandler();
				handler.obtainMessage(1, currentIndex).sendToTarget();
			} else {
				synthesizer.resumeSpeaking();
			}
			state = PlayerState.PLAYING;
			ret = true;
			if (null != listener) {
				listener.onResumed();
			}
		}
		return ret;
	}
	private TtsHandler handler;
	public void stop() {
		if(null!=handler){
			 handler.removeCallbacksAndMessages(null);
		}
		if (null != synthesizer) {
			synthesizer.stopSpeaking();			
		}	
		// release sets the state to UNINIT and destroys the synthesizer, so the state is then set
		// to READY and the next play creates a new synthesizer.
		release();
		state = PlayerState.READY;
		if (null != listener) {				
			listener.onStopped(false);
		}
	}

	/**
	 * After this, methods that need the synthesizer do nothing until play creates a new one.
	 */
	public void release() {
		state = PlayerState.UNINIT;
		if(null!=handler){
			 handler.removeCallbacksAndMessages(null);
		}
		if (null != synthesizer) {
			synthesizer.destroy();
			synthesizer = null;
		}
	}

	public PlayerState getState() {
		return state;
	}
	/**
	 * A synthesizer is created at once, but startOnInit stays false, so onInit only checks the
	 * code.
	 */
	public TtsPlayer2(Context context) {
		this.context = context;
		synthesizer = SpeechSynthesizer.createSynthesizer(this.context, initListener);
		state = PlayerState.READY; 
	}

	/**
	 * 合成回调监听。
	 */
	private SynthesizerListener synthListener = new SynthesizerListener() {
		public void onBufferProgress(int progress, int beginPos, int endPos, String info) {
			 // onPrepared is sent once per play; play and the deferred start in onInit reset the
			 // flag.
			 if(!firstBufferReported && progress > 0) {
				firstBufferReported = true;
				if (null != listener) {
					listener.onPrepared();
				}
			}
		}
		public void onSpeakBegin() {
			state = PlayerState.PLAYING;
			if (null != listener) {
				listener.onStart();
			}
			// This is true only for the first segment of a play, where currentIndex is startIndex
			// + 1, so that start is reported as a seek to startIndex.
			if (1 == currentIndex - startIndex) {
				if (null != listener) {
					listener.onSeek(startIndex); 
				}
			}
		}
		public void onSpeakPaused() {
			state = PlayerState.PAUSED;
			if (null != listener) {
				listener.onPaused();
			}
		}
		public void onSpeakResumed() {
			state = PlayerState.PLAYING;
			if (null != listener) {
				listener.onResumed();
			}
		}

		public void onSpeakProgress(int progress, int beginPos, int endPos) {

		}

		// For example, with 3 segments starting at 0, the checks see currentIndex 1, then 2, then
		// 3. At 3, which is not below 3, playback ends and the player is released.
		public void onCompleted(SpeechError error) {
			if (null == error) {
				if (null != items && currentIndex < itemCount()) {
					if (state == PlayerState.PLAYING) {
						if (null == handler) {
							handler = new TtsHandler();
						}
						handler.obtainMessage(1, currentIndex).sendToTarget();
					}
					// Completing while paused leaves the next segment to resume; otherwise the
					// flag is cleared.
					pendingResume = state == PlayerState.PAUSED;
				} else {
					 
					state = PlayerState.READY;
					if (null != listener) {	
						listener.onCompletion();
					} 
					clearPending();
					release();  
				}
			} else {
				release();  
				if (null != listener) {
					listener.onError(11);
				}
			}
		}

		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}
	};

	/**
	 * Message 1 carries the index to speak as an Integer. It advances currentIndex first, so
	 * next_text names the segment after it, and then reports the index as onSeek.
	 */
	private class TtsHandler extends Handler{
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(null==synthesizer){
					break;
				}
				clearPending();
				advanceIndex();
				int index=(Integer) msg.obj;
				if (!startSpeaking(index)) {
					break;
				}
				if(null!=listener){
					listener.onSeek(index);
				}
				break;
			}
		}
	 
	}
	
	public boolean isSpeaking(){
		return null!=synthesizer&&synthesizer.isSpeaking();
	}
}
