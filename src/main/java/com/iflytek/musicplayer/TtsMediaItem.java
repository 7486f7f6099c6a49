/*
 * A media item for text-to-speech playback. It keeps the display text and, when speech text is
 * given, starts a TtsSynthesizer and stores its proxy URL as the playable source. It also carries
 * a start delay, a stop delay and a float returned as background volume, all set together through
 * setRange.
 */
package com.iflytek.musicplayer;

import android.content.Context;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.system.StoragePaths;
import com.iflytek.common.util.StringUtils;
import com.iflytek.musicplayer.proxy.TtsSynthesizer;

public abstract class TtsMediaItem extends MediaItem {

	protected String url;

	protected String text;

	private long startMs;

	private long endMs;

	private float speed;

	private TtsSynthesizer synthesizer;

	private String label;

	@Override
	public SourceType getSourceType() {
		return SourceType.Type_TTS;
	}

	public TtsMediaItem(String text, Context content, String speechText, String key,
			String voice) {
		this.text = text;
		// With blank speech text no synthesizer is made and url stays null.
		if (StringUtils.isNotBlank(speechText)) {
			synthesizer = new TtsSynthesizer();
			synthesizer
					.init(key, speechText, voice, 1024, 500, 200,
							content, true, "user", "123",
							false, false, StoragePaths.externalCacheDir(content)
									.getPath(),
							content.getString(R.string.delay_dc));

			url = synthesizer.getProxyUrl();
		}

	}

	public void setRange(long startMs, long endMs, float speed) {
		this.startMs = startMs;
		this.endMs = endMs;
		this.speed = speed;
	}

	@Override
	public String getSource() {
		return text;
	}

	@Override
	public void setLabel(String label) {
		this.label = label;
	}

	public String getUrl() {
		return url;
	}

	public long getStartDelay() {
		return startMs;
	}

	@Override
	public String getLabel() {
		return label;
	}

	public long getStopDelay() {
		return endMs;
	}

	public float getBackgroundVolume() {
		// Returns the value that setRange stored as speed.
		return speed;
	}
}
