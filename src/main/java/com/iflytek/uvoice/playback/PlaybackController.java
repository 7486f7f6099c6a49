/*
 * Plays one URL through the shared player service and reports that track's state to a single
 * StateListener as codes 0 to 4. play starts, restarts or stops the track and remembers the
 * MediaItem it created. StateReceiver listens for local player broadcasts and forwards them only
 * while the service's current item is that same object, reporting anything else as completed. The
 * receiver is registered in the constructor and must be removed with release.
 */
package com.iflytek.uvoice.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.common.util.StringUtils;
import com.iflytek.musicplayer.MediaItem;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.NormalTrack;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.PlayerServiceAccess;

public class PlaybackController
{

	protected Handler					handler	= new Handler();
	/**
	 * listId and listType name the list the current track was started from; play treats a call
	 * with the same pair and the same track as a toggle.
	 */
	protected int						listId;
	protected int						listType;
	private StateReceiver				stateReceiver;
	/**
	 * Compared by reference with the service's current item, so only the exact object created by
	 * the last play call matches.
	 */
	protected MediaItem					currentMedia;
	private StateListener				stateListener;
	protected Context					context;

	public PlaybackController(Context context)
	{
		this.context = context;
		initReceiver();
	}

	private void initReceiver()
	{
		stateReceiver = new StateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.iflytek.somusicbeta.playstatechanged");
		filter.addAction("com.iflytek.somusicbeta.playbackcomplete");
		filter.addAction("com.iflytek.somusicbeta.playbackerror");
		filter.addAction("com.iflytek.somusicbeta.volchenged");
		filter.addAction("com.iflytek.somusicbeta.buffering");
		filter.addAction("com.iflytek.somusicbeta.playbackprepare");
		filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		filter.addAction("com.iflytek.woting.phone");
		// LocalBroadcastManager delivers only intents that are sent through it within this
		// process.
		LocalBroadcastManager.getInstance(context).registerReceiver(
				stateReceiver, filter);
	}

	private void unregisterStateReceiver()
	{
		if (stateReceiver != null)
		{
			LocalBroadcastManager.getInstance(context).unregisterReceiver(
					stateReceiver);
		}
	}

	/**
	 * 播放媒体
	 * 
	 * @param mediaUrl 媒体链接
	 * @return -1 失败 0 切换播放状态 1重新打开
	 */
	public int play(String mediaUrl, int listId, int listType)
	{
		if (StringUtils.isBlank(mediaUrl))
			return -1;
		PlayerService s = PlayerServiceAccess.getPlayerService();
		if (s == null) return -1;

		MusicPlayer.PlayerState state = s.getPlayState();
		// Example: while the track from play(url, 7, 1) is playing, a second play(url, 7, 1) stops
		// it and returns 0. A third call, once the state is no longer opening, preparing or
		// playing, falls through and opens a new NormalTrack, returning 1. The URL itself is never
		// compared.
		if (s.getCurrentItem() == currentMedia && listType == this.listType
				&& listId == this.listId)
		{
			if (state == MusicPlayer.PlayerState.OPENING
					|| state == MusicPlayer.PlayerState.PREPARE
					|| state == MusicPlayer.PlayerState.PLAYING)
			{
				s.stop();
				return 0;
			}
		}
		else
		{
			// A different list or track only updates the ids, and playback then starts fresh
			// below.
			this.listId = listId;
			this.listType = listType;

		}

		// A new track object is made on every open, so earlier references stop matching
		// currentMedia.
		currentMedia = new NormalTrack(mediaUrl);
		s.play(currentMedia);
		return 1;
	}

	public void setStateListener(StateListener stateListener)
	{
		this.stateListener = stateListener;
	}

	private class StateReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			PlayerService s = PlayerServiceAccess.getPlayerService();
			if (action == null || s == null) return;

			MediaItem id = s.getCurrentItem();
			// When nothing is loaded, or the service has moved to another item, this controller's
			// track is reported to the listener as finished.
			if (id == null || currentMedia == null || id != currentMedia)
			{
				onCompleted();
				return;
			}

			if ("com.iflytek.somusicbeta.playstatechanged".equals(action))
			{
				MusicPlayer.PlayerState state = MusicPlayer.PlayerState.valueOf(intent.getStringExtra("playstate"));
				if (state == null)
				{
					onCompleted();
					return;
				}
				// Only paused, opening and playing are forwarded; other states give no callback.
				switch (state)
				{
					case PAUSED:
						onPaused();
						break;
					case OPENING:
						onOpening();
						break;
					case PLAYING:
						onPlaying();
						break;
					default:
						break;
				}
			}
			else if ("com.iflytek.somusicbeta.buffering".equals(action))
			{

			}
			else if ("com.iflytek.somusicbeta.playbackcomplete".equals(action))
			{
				onCompleted();
			}
			else if ("com.iflytek.somusicbeta.playbackerror".equals(action))
			{
				onError();
			}
			else if ("com.iflytek.somusicbeta.volchenged".equals(action))
			{
				int vol = intent.getIntExtra("volumevalue", 0);

			}
			else if ("com.iflytek.somusicbeta.playbackprepare".equals(action))
			{

			}
			else if ("com.iflytek.woting.phone".equals(action))
			{

			}
		}
	}

	protected void onPaused()
	{
		if (stateListener != null)
			stateListener.onStateChanged(2);
	}

	protected void onCompleted()
	{
		if (stateListener != null)
			stateListener.onStateChanged(3);
	}

	protected void onPlaying()
	{
		if (stateListener != null)
			stateListener.onStateChanged(1);
	}

	protected void onError()
	{
		if (stateListener != null)
			stateListener.onStateChanged(4);
	}

	protected void onOpening()
	{
		if (stateListener != null)
			stateListener.onStateChanged(0);
	}

	/**
	 * 状态: 0 打开中 1 播放中 2 暂停 3 完成 4 错误
	 */
	public static interface StateListener
	{
		public void onStateChanged(int state);
	}

	/**
	 * 停止当前播放
	 */
	public void stopPlayback()
	{
		// Stops this controller's track only when it is active or paused, and leaves playback
		// started elsewhere alone.
		PlayerService s = PlayerServiceAccess.getPlayerService();
		if (s != null)
		{
			MediaItem item = s.getCurrentItem();
			MusicPlayer.PlayerState state = s.getPlayState();
			if (item == currentMedia)
			{
				if (state == MusicPlayer.PlayerState.OPENING
						|| state == MusicPlayer.PlayerState.PLAYING
						|| state == MusicPlayer.PlayerState.PREPARE
						|| state == MusicPlayer.PlayerState.PAUSED)
				{
					s.stop();
				}
			}
		}
	}

	/**
	 * 界面销毁时必须调用
	 */
	public void release()
	{
		// Only unregisters the receiver; it neither stops playback nor clears the listener.
		unregisterStateReceiver();
	}
}
