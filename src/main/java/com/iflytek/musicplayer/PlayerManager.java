/*
 * Routes playback to one of several BasePlayer instances, chosen by a media item's player type,
 * then forwards seek, pause, resume, stop and state queries to whichever player is current. The
 * context, listener and buffer parameters set on the manager are stored and pushed into a player
 * each time it is selected, so attach, setListener and setBufferParams should come before open.
 * With main false only a LocalPlayer is registered, and the cache and network players stay null.
 */
package com.iflytek.musicplayer;

import android.content.Context;
import android.os.Handler;

import com.iflytek.musicplayer.MusicPlayer.PlayerListener;
import com.iflytek.musicplayer.MusicPlayer.PlayerState;

import java.util.ArrayList;
import java.util.List;

public class PlayerManager extends Player {

	private List<BasePlayer> players = new ArrayList<BasePlayer>();

	private CacheStreamPlayer apiPlayer = null;

	private NetworkPlayer networkPlayer;

	private BasePlayer current = null;

	private PlayerListener listener;

	/**
	 * Buffer parameters are forwarded only when size is at least 0 and count is positive, so the
	 * -1 defaults forward nothing.
	 */
	private int bufferSize = -1;

	private int bufferCount = -1;

	private Context context;

	public PlayerManager(boolean main) {
		initPlayers(players, main);
	}

	@Override
	public int seekTo(int msec) {
		if (current != null) {
			current.seekTo(msec);
		}
		return 0;
	}

	/**
	 * Returns the first registered player, in list order, that supports the type, after
	 * configuring it with the stored settings; returns null if none does.
	 */
	private BasePlayer findPlayer(PlayerType type) {
		int count = players.size();
		for (int i = 0; i < count; ++i) {
			BasePlayer player = players.get(i);
			if (!player.supports(type)) {
				continue;
			}
			player.attach(context);
			player.setListener(listener);
			if (bufferSize >= 0 && bufferCount > 0) {
				player.setBufferParams(bufferSize, bufferCount);
			}
			return player;
		}
		return null;
	}

	@Override
	public int open(MediaItem src) {
		if (src == null) {
			return -1;
		}
		try {
			BasePlayer oldCurrent = current;
			current = null;
			current = findPlayer(src.getPlayerType());
			if (current == null) {
				// The cache player is tried only when no listed player matches and the item is
				// cacheable; the network player is the fallback for such items.
				if (apiPlayer != null && src.isCacheable()) {
					if (apiPlayer.supports(src.getPlayerType())) {
						apiPlayer.attach(context);
						apiPlayer.setListener(listener);
						if (bufferSize >= 0 && bufferCount > 0) {
							apiPlayer.setBufferParams(bufferSize, bufferCount);
						}
						current = apiPlayer;
					} else if (networkPlayer.supports(src.getPlayerType())) {
						networkPlayer.attach(context);
						networkPlayer.setListener(listener);
						if (bufferSize >= 0 && bufferCount > 0) {
							networkPlayer.setBufferParams(bufferSize, bufferCount);
						}
						current = networkPlayer;
					}
				}
			}
			if (current == null) {
				current = findPlayer(src.getPlayerType());
			}
			// The previous player is released only when a different one takes over, so reopening
			// on the same player reuses it.
			if (oldCurrent != null && current != oldCurrent) {
				oldCurrent.release();
			}
			// Returns -1 when no player supports the item or an exception occurs; otherwise
			// returns the chosen player's open result.
			return (current == null) ? -1 : current.open(src);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public void setBufferParams(int size, int count) {
		this.bufferSize = size;
		this.bufferCount = count;
	}

	@Override
	public void attach(Context context) {
		this.context = context;
	}

	@Override
	public void setListener(PlayerListener mp) {
		this.listener = mp;
		try {
			if (current != null) {
				current.setListener(mp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registration order sets lookup priority: in main mode NetTtsPlayer is checked first and
	 * LocalPlayer last.
	 */
	protected void initPlayers(List<BasePlayer> list, boolean isMain) {

		if (isMain) {
			apiPlayer = new CacheStreamPlayer(new Handler());
			list.add(new NetTtsPlayer());
			list.add(new LocalTtsPlayer());
			list.add(new TtsPlayer());
			list.add(new PcmPlayer());
			networkPlayer = new NetworkPlayer();

		}
		list.add(new LocalPlayer());
	}

	@Override
	public boolean isSeekable() {
		return (current != null) ? current.isSeekable() : false;
	}

	@Override
	public boolean supports(PlayerType type) {
		for (int i = 0; i < players.size(); ++i) {
			BasePlayer player = players.get(i);
			if (player.supports(type)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int seekPercent(int percent) {
		if (current != null) {
			current.seekPercent(percent);
		}
		return 0;
	}

	@Override
	public void release() {
		try {
			if (current != null) {
				current.release();
				current = null;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean pause() {
		boolean result = false;
		try {
			if (current != null) {
				result = current.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public boolean resume() {
		boolean result = false;
		try {
			if (current != null) {
				result = current.resume();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public int stop() {
		try {
			if (current != null) {
				current.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public PlayerState getState() {
		try {
			if (current != null) {
				return current.getState();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return PlayerState.UNINIT;
	}

	@Override
	public int getDuration() {
		try {
			if (current != null) {
				return current.getDuration();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public int getPosition() {
		try {
			if (current != null) {
				return current.getPosition();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}
