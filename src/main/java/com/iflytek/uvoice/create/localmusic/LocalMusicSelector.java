/*
 * Scans device audio, filters it into background-music entries and hands them to a listener,
 * keeping the list stored through AppCache. startScan starts a LocalMusicScanner with this object
 * as its callback. The scanner's result, error and end callbacks are reposted to the inherited
 * handler, so the listener methods they reach run on that handler's thread. Selecting a track
 * whose source file still exists copies it into the background-music folder and returns it as the
 * calling Activity's result. The shared musicList is replaced by scans and saved-list loads and
 * edited by removeMusic.
 */
package com.iflytek.uvoice.create.localmusic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.iflytek.system.StoragePaths;
import com.iflytek.common.util.FileHelper;
import com.iflytek.common.util.Md5Utils;
import com.iflytek.commonbizhelper.media.LocalMusicInfo;
import com.iflytek.commonbizhelper.media.LocalMusicScanner;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.playback.PlaybackController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class LocalMusicSelector extends PlaybackController implements
		LocalMusicScanner.ScanCallback {

	public interface ScanListener {

		public void onScanStarted();

		public void onScanError(int errno, String errstr);

		public void onMusicSelected(BgMusic music);

		public void onMusicListReady(ArrayList<BgMusic> list);

		public void onScanEnded();

		public void onSavedMusicLoaded(ArrayList<BgMusic> list);

        public void onMusicRemoved(BgMusic music);
	}

	private LocalMusicScanner scanner = null;
	private ScanListener listener;
	private ArrayList<BgMusic> musicList;
	/**
	 * Filter limits in seconds, KB and MB. The constructor replaces all three with values from the
	 * cached app config when that config is present.
	 */
	private int minDuration = 20;
	private int minSize = 100;
	public int maxSize = 20;

	public LocalMusicSelector(Context ctxt, ScanListener l) {
		super(ctxt);
		listener = l;

		AppBaseConfigResult result = AppCache.getAppBaseConfig();
		if (result != null) {
            minDuration = result.getLocmusic_duration_min(); // 秒
			minSize = result.getLocmusic_size_min(); // KB
			maxSize = result.getLocmusic_size_max(); // MB
		}
	}

	/**
	 * The copy is named from the MD5 of the source path plus .mp3, so the same source always maps
	 * to the same file and an existing copy is reused instead of copied again.
	 */
	public final static void cacheMusicFile(BgMusic music) {
		if (music != null) {
			music.mFilePath = StoragePaths.getInstance().getBgMusicDir()
					+ Md5Utils.md5(music.mLocalSrcPath) + ".mp3";
			if (!FileHelper.exists(music.getFilePath())) {
				FileHelper.copyFile(new File(music.mLocalSrcPath), new File(
						music.getFilePath()));
			}
		}
	}

	@Override
    public void onScanEnded() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (listener != null) {
					listener.onScanEnded();
				}
			}
		});
	}

	@Override
    public void onScanError(final int errno, final String errstr) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (listener != null) {
					listener.onScanError(errno, errstr);
				}
			}
		});
	}

	public void startScan(Context ctxt) {

		scanner = new LocalMusicScanner();
		scanner.scan(ctxt, this, true);

		if (listener != null) {
			listener.onScanStarted();
		}
	}

	public void selectMusic(BgMusic music) {

		// The context must be an Activity. It receives the track under the extra key bgmusic and
		// is then finished.
		if (FileHelper.exists(music.mLocalSrcPath)) {
			cacheMusicFile(music);
			Intent intent = new Intent();
			intent.putExtra("bgmusic", music);
			((Activity) context).setResult(Activity.RESULT_OK, intent);
			((Activity) context).finish();

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", music.music_name);
			SunflowerHelper.onEvent(context, "0203008_01", map);
		} else {
			// A track whose source file no longer exists goes back to the listener instead of
			// being returned.
			if (listener != null) {
				listener.onMusicSelected(music);
			}
		}
	}

	@Override
	public void onScanResult(final ArrayList<LocalMusicInfo> results) {

		if (results != null && results.size() > 0) {
			// The reversal is done in place on the scanner's list before posting, so the posted
			// runnable sees the reversed order.
			Collections.reverse(results);
		}

		handler.post(new Runnable() {

			@Override
			public void run() {
				musicList = new ArrayList<BgMusic>();

				if (results != null && results.size() > 0) {
					for (LocalMusicInfo info : results) {
                        // Duration is in milliseconds and size in bytes, so with the default
                        // limits a track needs at least 20000 ms and 102400 bytes and at most
                        // 20971520 bytes. Files under the app's own root directory are skipped.
                        if (info.path != null
                                && !info.path.startsWith(StoragePaths.getInstance().getRootDir())
                                && info.duration >= minDuration * 1000
                                && info.size >= minSize * 1024
                                && info.size <= maxSize * 1024 * 1024) {
                            BgMusic bgMusic = new BgMusic();
                            // The id is the MD5 of the title, so two tracks with the same title
                            // get the same id.
                            bgMusic.music_id = Md5Utils.md5(info.title);
                            bgMusic.music_name = info.title;
                            // Rounded to whole seconds, so 20499 ms becomes 20.
                            bgMusic.audio_duration = Math.round(info.duration / 1000.0f);
                            bgMusic.audio_url = info.path;
                            bgMusic.mType = 1;
                            bgMusic.mLocalSrcPath = info.path;
                            bgMusic.mSinger = info.artist;
                            bgMusic.mSize = info.size;
                            musicList.add(bgMusic);
						}
					}

					results.clear();
				}

				// The filtered list is stored even when it is empty, replacing any earlier saved
				// list.
				AppCache.saveLocalBgMusic(musicList);

				if (listener != null) {
					listener.onMusicListReady(musicList);
				}

				stopPlayback();
			}
		});
	}

	public void removeMusic(BgMusic music) {

		if (musicList != null) {
			// The position is taken before removal so it can be compared with listId, and playback
			// stops when they match.
			int index = musicList.indexOf(music);
			musicList.remove(music);
			if (listener != null) {
                listener.onMusicRemoved(music);
			}

			if (index == listId) {
				stopPlayback();
			}

			AppCache.saveLocalBgMusic(musicList);
		}
	}

	public void unregisterStateReceiver() {

		// Loads the saved list in a task handed to AppCache.post, then posts the listener call to
		// the handler.
		AppCache.post(new Runnable() {

			@Override
			public void run() {
				musicList = AppCache.getLocalBgMusic();

				handler.post(new Runnable() {
					public void run() {
						if (listener != null) {
							listener.onSavedMusicLoaded(musicList);
						}
					}
				});
			}
		});
	}
	
	public void cancelScan() {
		// Nulling the scanner makes any later call do nothing until startScan creates a new one.
		if(scanner != null){
			scanner.cancel();
			scanner = null;
		}
	}
}
