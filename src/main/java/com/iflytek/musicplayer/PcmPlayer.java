/*
 * Plays a PCM DataStream through an AudioTrack in streaming mode. open reads the StreamInfo,
 * derives the duration, builds the track with prepareTrack, and starts a thread running run, which
 * copies buffers from the source into the track until the stream ends or the thread is stopped.
 * Position grows by 10 ms on each periodic track notification. Completion comes either from the
 * track's end marker or from a delayed handler message, and the completed flag limits onCompletion
 * to one call per open. stop tears down the track, thread and source and returns the state to
 * READY.
 */
package com.iflytek.musicplayer;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

import com.iflytek.common.util.log.AppLogger;
import com.iflytek.musicplayer.DataStream.StreamInfo;
import com.iflytek.musicplayer.MusicPlayer.PlayerListener;
import com.iflytek.musicplayer.MusicPlayer.PlayerState;

import java.io.IOException;

public class PcmPlayer extends BasePlayer implements AudioTrack.OnPlaybackPositionUpdateListener, Runnable {

	private AudioTrack track;

	private DataStream source;

	private StreamInfo format;

	private int durationMs = 0;

	private int bufferSize = 0;

	private byte[] buffer = null;

	private int playedMs = 0;

	private PlayerState state = PlayerState.UNINIT;

	private PlayerListener listener;

	/**
	 * While true, run sleeps 10 ms per pass without writing.
	 */
	private boolean throttled = false;

	private Thread playThread;

	/**
	 * Reset in open; onComplete sets it so the listener hears completion only once even when
	 * several messages or the marker arrive.
	 */
	private boolean completed = false;

	private int notifyPeriod;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message 0 is the delayed completion signal posted by open and
			// onPeriodicNotification.
			if (msg.what == 0) {
				onComplete();
			}

		}

	};

	private int prepareTrack() {
		int channelConfig;
		
		if (format.channels == 1) {
			channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		} else {
			channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		}
		int audioFormatConfig;
		if (format.bitrate == 8) {
			audioFormatConfig = AudioFormat.ENCODING_PCM_8BIT;
		} else {
			audioFormatConfig = AudioFormat.ENCODING_PCM_16BIT;
		}
		// The minimum buffer size sets both the read chunk size and, doubled, the track's buffer.
		bufferSize = AudioTrack.getMinBufferSize(format.sampleRate, channelConfig, audioFormatConfig);
		buffer = new byte[bufferSize];
		track = new AudioTrack(AudioManager.STREAM_MUSIC, format.sampleRate, channelConfig, audioFormatConfig, bufferSize * 2, AudioTrack.MODE_STREAM);
		// frames in 10 ms of audio
		notifyPeriod = format.sampleRate * 10 / 1000;
		// Each notification calls onPeriodicNotification, which adds 10 ms to playedMs.
		track.setPositionNotificationPeriod(notifyPeriod);
		// Marker at the frame count of the whole duration, e.g. 16000 Hz and 5000 ms gives frame
		// 80000; reaching it calls onMarkerReached. The long cast keeps the product within range.
		int markPosition = (int) (format.sampleRate * (long) durationMs / 1000);
		track.setNotificationMarkerPosition(markPosition);
		track.setPlaybackPositionUpdateListener(this);
		resetTrack();
		return 0;
	}

	private void resetTrack() {
	}

	@Override
	public int seekTo(int msec) {
		// Bytes per millisecond times msec: 1000 ms at 16 bits, 1 channel and 16000 Hz gives
		// 1000*16*1*16000/8000 = 32000 bytes.
		long loc = (int) ((long) msec * (format.bitrate) * (format.channels) * (format.sampleRate) / 8000);
		playedMs = msec;
		source.seek(loc);
		return 0;
	}

	@Override
	public int open(MediaItem item) {
		if (item == null) {
			return -1;
		}
		completed = false;
		state = PlayerState.OPENING;
		if (listener != null) {
			listener.onOpening();
		}
		source = (DataStream) item;
		// Position starts from the source's cache size rather than zero.
		playedMs = source.getCacheSize();
		format = source.getInfo();
		if (format != null) {
			long len = source.getLength();
			// Stereo halves the byte count before the mono formula, e.g. 32000 bytes at 16 bits
			// and 16000 Hz give 32000*1000*8/(16*16000) = 1000 ms; a zero bit depth or sample rate
			// throws ArithmeticException.
			if (format.channels == 2) {
				len = len / 2;
			}
			durationMs = (int) (len * 1000 * 8 / (format.bitrate * format.sampleRate));
			AppLogger.debug("fgtian", "PCM数据长度：" + len);
			AppLogger.debug("fgtian", "PCM bits: " + format.bitrate);
			AppLogger.debug("fgtian", "PCM 采样率：" + format.sampleRate);
			AppLogger.debug("fgtian", "PCM 时长： " + durationMs / 1000);
			// Under one second of audio, completion is posted one second later.
			if (durationMs / 1000 <= 0) {
				handler.sendEmptyMessageDelayed(0, 1000);
			}
			// With less than a second left after the start position, completion is also posted for
			// the remaining time; a negative delay is handled at once.
			if(durationMs-playedMs<1000){
				handler.sendEmptyMessageDelayed(0, durationMs-playedMs);
			}
			if ((format.bitrate != 16) && (format.bitrate != 8)) {
				AppLogger.info("PCMPlayer", "注意：可能比特率传递错了，应该传递8或者16");
			}
			prepareTrack();
			state = PlayerState.PLAYING;
			if (listener != null) {
				listener.onStart();
			}
			// The track and buffer must exist before the thread starts, because run copies them
			// into locals on entry.
			playThread = new Thread(this);
			playThread.start();
			return 0;
		}
		return -1;
	}

	@Override
	public void setBufferParams(int size, int count) {
		resetTrack();
	}

	@Override
	public void attach(Context context) {
		state = PlayerState.READY;
	}

	@Override
	public void setListener(PlayerListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean isSeekable() {
		return false;
	}

	@Override
	public boolean supports(PlayerType type) {
		return type == PlayerType.TypePCM;
	}

	@Override
	public int seekPercent(int percent) {
		// Byte offset for the percentage, rounded up to an even count so 16-bit samples stay
		// aligned: 1001 bytes at 50% gives 500, which stays; 1003 gives 501, which becomes 502.
		long position = source.getLength() * percent / 100;
		if (position % 2 != 0)
			position += 1;
		source.seek(position);
		playedMs = durationMs * percent / 100;
		return 0;
	}

	@Override
	public void release() {
		stop();
	}

	@Override
	public boolean pause() {
		if (state == PlayerState.PLAYING) {
			state = PlayerState.PAUSED;
			try {
				track.pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (listener != null) {
				listener.onPaused();
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean resume() {
		if (state == PlayerState.PAUSED) {
			track.play();
			state = PlayerState.PLAYING;
			if (listener != null) {
				listener.onResumed();
			}
		}
		return false;
	}

	@Override
	public int stop() {
		// Drops pending completion messages so a stopped track reports no later completion.
		handler.removeMessages(0);
		try {
			if (track != null) {
				try {
					track.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// run keeps its own local copy of the track and releases it when its loop ends.
				track = null;
			}
			if (playThread != null) {
				// The interrupt ends run's loop at its next check, or inside its sleep.
				playThread.interrupt();
				playThread = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (source != null) {
			try {
				source.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			source = null;
		}
		state = PlayerState.READY;
		if (listener != null) {
			listener.onStopped(false);
		}
		return 0;
	}

	@Override
	public PlayerState getState() {
		return state;
	}

	@Override
	public int getDuration() {
		return durationMs;
	}

	@Override
	public int getPosition() {
		return playedMs;
	}

	@Override
	public void onMarkerReached(AudioTrack audioTrack) {
		AppLogger.info("fgtian", "play complete1");
		// The marker sits at the full duration, so reaching it means every frame has played.
		state = PlayerState.READY;
		onComplete();
	}

	private void onComplete() {
		state = PlayerState.READY;
		if (listener != null && !completed) {
			completed = true;
			listener.onCompletion();
			AppLogger.info("fgtian", "play complete");
		}
		handler.removeMessages(0);
	}

	@Override
	public void onPeriodicNotification(AudioTrack track) {
		// Each period is 10 ms of frames, so 100 notifications add 1000 ms.
		playedMs += 10;
		// Within the last second, each notification posts another completion message; onComplete
		// removes all of them once it runs.
		if(durationMs-playedMs<=1000){
			handler.sendEmptyMessageDelayed(0, 1000);
		}

	}

	@Override
	public void run() {
		// Locals keep the loop on the track and source it started with, even after stop nulls the
		// fields.
		AudioTrack localtrack = track;
		DataStream localSource = source;
		try {
			// The first chunk is written before play so the track starts with data queued.
			int count = localSource.read(buffer);
			localtrack.write(buffer, 0, count);
			localtrack.play();
			count = localSource.read(buffer);
			// The loop ends when read returns zero or less, when stop clears playThread, or on
			// interrupt.
			while (count > 0 && playThread != null && !Thread.interrupted()) {
				try {
					if (throttled) {
						Thread.sleep(10);
						continue;
					}
					Thread.sleep(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
				synchronized (this) {
					if (localtrack == null) {
						return;
					}
					localtrack.write(buffer, 0, count);
				}
				count = localSource.read(buffer);
				// Pause holds the writer here, polling every 100 ms, with the next chunk already
				// read.
				while (state == PlayerState.PAUSED)
					Thread.sleep(100);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The writer thread, not stop, releases the track it wrote to.
		if (localtrack != null)
			localtrack.release();
	}
}
