/*
 * Shows one category's background music as a paged list and hands the chosen item back to the host
 * activity as the result. On lazy load, the local category is scanned through BgMusicPresenter,
 * which reports back through the BgMusicView methods. Other categories read a cached result on a
 * background thread, post message 100011, show that cache, then request page 0 and later pages as
 * the user scrolls. Choosing an item either returns an existing file at once through
 * finishWithResult or downloads it first, with download progress drawn on pendingPosition's row.
 * Previews go through the shared PlayerService, tracked by currentMedia, sourceKind and
 * sourceIndex.
 */
package com.iflytek.uvoice.create;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.system.NetworkUtils;
import com.iflytek.system.StoragePaths;
import com.iflytek.common.util.FileHelper;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.download.BatchCallback;
import com.iflytek.commonbizhelper.download.DownloadBatch;
import com.iflytek.commonbizhelper.download.DownloadManager;
import com.iflytek.commonbizhelper.download.TaskListener;
import com.iflytek.commonbizhelper.download.source.UrlSource;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.controlview.dialog.MessageDialog;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.NormalTrack;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.CachedSource;
import com.iflytek.uvoice.create.localmusic.LocalMusicSelector;
import com.iflytek.uvoice.create.presenter.BgMusicPresenter;
import com.iflytek.uvoice.create.view.BgMusicView;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.PlayerServiceAccess;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.BgMusicListRequest;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;
import com.iflytek.uvoice.res.BaseBusinessFragment;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 背景音乐
 */
public class BgMusicFragment extends BaseBusinessFragment implements BgMusicView {
	/** 本地音乐分类 */
	public static final int TAG_LOCAL = -2;

	/**
	 * Read from the "tag" argument. A tag type above 0 enables network requests and its own cache
	 * key, while TAG_LOCAL switches the page to scanning the device.
	 */
	private Tag tag;
	private int index;
	/**
	 * Defaults to 2 when the argument is absent. Only the value 1 makes a row click select and
	 * return the item; any other value makes a click preview it.
	 */
	private int fromType;
	/**
	 * Becomes false only when saved state held a result. Then canLazyLoad refuses, no request is
	 * sent, and onActivityCreated replays the cache-loaded message to rebuild the list.
	 */
	private boolean needRequest = true;
	private PageSelectListener pageSelectListener;

	private View emptyView;
	private ViewStub emptyStub;
	private TextView emptyText; // 提示文字
	private XRecyclerView recyclerView;
	private BgMusicAdapter adapter;

	/**
	 * Zero-based page number. It is raised before each load-more request and lowered again on
	 * failure, so the next attempt asks for the same page.
	 */
	private int pageIndex;
	private int pageSize = 20;
	/**
	 * Backing data shared by both HTTP callbacks, the cache loader, the local scan and deletion.
	 * hasCachedResult judges it to decide whether an error may hide the list.
	 */
	private Bgmusics_qry_by_categResult result;
	private BgMusicListRequest listRequest; // 请求分类下背景音乐列表
	private BgMusicListRequest moreRequest; // 加载更多背景音乐列表

	/**
	 * Non-null only while a download is in flight. Cancellation and errors clear it, and
	 * onComplete checks it before returning a result.
	 */
	private UrlSource downloadTask; // 背景乐下载任务
	private BgMusic currentMusic; // 当前下载音乐
	/**
	 * Row whose progress is drawn. It stays -1 until the first download starts.
	 */
	private int pendingPosition = -1;

	private BgMusicPresenter presenter; // 扫描本地音乐
	private LocalMusicScanDialog scanDialog;

	/**
	 * 查询背景音乐网络请求回调
	 */
	private HttpCallback listCallback = new HttpCallback() {
		// Action 1 and action 2 show the network-error empty view only when nothing is cached, so
		// cached rows stay visible on failure. A successful response with items replaces result
		// and rebuilds the adapter.
		@Override
		public void onResponse(HttpResponse2 response, int action) {
			BaseResult res = (BaseResult) response;
			dismissLoading();
			Bgmusics_qry_by_categResult r = (Bgmusics_qry_by_categResult) res;
			// 1: 网络错误, 2: 超时, 0: 请求完成
			if (action == 1) {
				if (!hasCachedResult()) {
					showEmptyState(true, true);
				}
			} else if (action == 2) {
				if (!hasCachedResult()) {
					showEmptyState(true, true);
				}
			} else if (action == 0) {
				if (r.requestSuccess()) {
					if (r.size() > 0) {
						showEmptyState(false, false);

						recyclerView.a();

						result = r;
						initList(result.bgmusics);
					} else { // 没有数据
						// 没有缓存数据，并且返回的数据是空
						if (!hasCachedResult()) {
							showEmptyState(true, false);
						}
					}

					// Every successful response is written to the cache under the tag name,
					// including an empty one.
					AppCache.saveBgMusicResult(r, tag.getTagName());
				} else { // 服务器返回的失败
					if (!hasCachedResult()) {
						showEmptyState(true, false);
					}
				}
			}
		}
	};

	/**
	 * 加载更多网络请求回调
	 */
	private HttpCallback moreCallback = new HttpCallback() {
		@Override
		public void onResponse(HttpResponse2 response, int action) {
			BaseResult res = (BaseResult) response;
			// Responses from a cancelled or superseded request no longer equal moreRequest and are
			// ignored.
			if (res.getHttpRequest() == moreRequest) {
				if (action == 1) { // 网络请求失败
					// Rolling back keeps the page count in step. For example, if page 2 fails,
					// pageIndex returns to 1 and the next scroll asks for page 2 again.
					pageIndex--;
					showToast(R.string.network_exception_retry_later);
					recyclerView.a(-1);
				} else if (action == 2) { // 网络超时
					pageIndex--;
					showToast(R.string.network_timeout);
					recyclerView.a(-1);
				} else { // 请求成功
					Bgmusics_qry_by_categResult r = (Bgmusics_qry_by_categResult) res;
					if (r.requestSuccess()) { // 服务器返回成功
						if (r.size() > 0) { // 有数据
							result.addList(r.bgmusics);
							adapter.notifyDataSetChanged();
							if (!result.hasMore()) { // 没有更多
								recyclerView.b();
							} else {
								recyclerView.a(1);
							}
						} else { // 没有获取到任何数据
							// 加载完成，没有更多数据
							recyclerView.b();
						}
					} else { // 服务器返回失败
						pageIndex--;
						showToastText(r.getMessage());
						recyclerView.a(0);
					}
				}
			}
		}
	};

	/**
	 * 下载回调
	 */
	private BatchCallback downloadCallback = new BatchCallback() {
		@Override
		public void onError(DownloadBatch batch, final int ret, TaskListener t) {
			// Each download event is passed to runOnUiSafe before it touches the adapter or the
			// fragment's fields.
			runOnUiSafe(new Runnable() {
				@Override
				public void run() {
					downloadTask = null; // 重置
					if (adapter != null) {
						// The progress states used here are 0 after an error or cancel, 1 on start
						// and 2 on completion, each applied to pendingPosition.
						adapter.setProgress(0, pendingPosition);
						showToastText("下载失败");
					}
				}
			});
		}

		@Override
		public void onStart(DownloadBatch batch, TaskListener t) {
			runOnUiSafe(new Runnable() {
				@Override
				public void run() {
					if (adapter != null) {
						adapter.setProgress(1, pendingPosition);
						adapter.setProgressPercent(0);
						adapter.notifyDataSetChanged();
					}
				}
			});
		}

		@Override
		public void onProgress(DownloadBatch batch, final long cur, final long total, TaskListener t) {
			runOnUiSafe(new Runnable() {
				@Override
				public void run() {
					if (adapter != null) {
						// Multiplying the longs before dividing keeps precision. For example, cur
						// 512000 of total 2048000 gives 51200000 / 2048000 = 25.
						adapter.setProgressPercent((int) (cur * 100 / total));
					}
				}
			});
		}

		@Override
		public void onComplete(DownloadBatch batch, TaskListener t) {
			runOnUiSafe(new Runnable() {
				@Override
				public void run() {
					// A completion arriving after cancelDownload or an error finds downloadTask
					// null, so nothing is returned.
					if (adapter != null && downloadTask != null) {
						adapter.setProgress(2, pendingPosition);

						currentMusic.mFilePath = downloadTask.buildFullUrl();
						finishWithResult(currentMusic);
					}
				}
			});
		}
	};

	/**
	 * 加载更多回调接口
	 */
	private XRecyclerView.a_2 loadMoreListener = new XRecyclerView.a_2() {
		@Override
		public void i_() {
			// When loadNextPage sends nothing (no result or no more items), recyclerView.b() is
			// called, the same call moreCallback makes when the server has no further items.
			if (!loadNextPage()) {
				recyclerView.b();
			}
		}
	};

	/**
	 * 后台线程加载缓存数据
	 */
	private Runnable loadRunnable = new Runnable() {
		@Override
		public void run() {
			if (tag != null) {
				// Positive tag types read the cache under the tag name, the same key listCallback
				// saves with. All other types read the key "-1".
				if (tag.getTagType() > 0) { // 标签
					result = AppCache.getBgMusicResult(tag.getTagName());
				} else {
					result = AppCache.getBgMusicResult("-1");
				}
			}

			// 缓存数据加载完成
			handler.sendEmptyMessage(100011);
		}
	};

	/**
	 * 重新请求数据
	 */
	private View.OnClickListener emptyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			requestFirstPage();
		}
	};

	/**
	 * 适配器接口回调
	 */
	private BgMusicAdapter.BgMusicActionListener adapterListener = new BgMusicAdapter.BgMusicActionListener() {
		@Override
		public void onPlayClick(BgMusic result, int position) {
			// Rows without an audio URL cannot be previewed, so the click is ignored.
			if (result != null && StringUtils.isNotBlank(result.audio_url)) {
				// startPlayback returns 1 when playback started, 0 when it stopped the same item,
				// and -1 when no player service exists.
				int r = startPlayback(result, position, tag.getTagType());
				if (r == 1 && adapter != null) { // 正在播放
					adapter.setPlayingPosition(position);
					adapter.setPlayer(currentMedia);
				}
			}
		}

		@Override
		public void onItemClick(final BgMusic result, int position) {
			// In selection mode, items with mType 1 go through playOrDownload, which checks the
			// local source file. Other items return getFilePath without any existence check.
			if (1 == fromType) { // 选择背景音乐
				currentMusic = result;
				//判断是本地音乐还是网络音乐
				if (result.mType == 1) {
					playOrDownload(result, position);
				} else {
					currentMusic.mFilePath = result.getFilePath();
					finishWithResult(currentMusic);
				}
			} else {
				onPlayClick(result, position);
			}
		}

		@Override
		public void onOptClick(BgMusic result, int position) {
			if (result != null) {
				if (result.mType == 1) {
					playOrDownload(result, position);
				} else {
					//获取文件路径
					String srcPath = result.getFilePath();
					//判断是否存在
					if (FileHelper.exists(srcPath)) {
						result.mFilePath = srcPath;
						finishWithResult(result);
					} else {
						if (DownloadManager.getInstance().hasRunningTasks() && downloadTask != null) {
							if (!result.music_id.equals(downloadTask.getUrl())) {
								downloadMusic(result, position);
							}
						} else {
							downloadMusic(result, position);
						}
					}
				}
			}
		}
	};

	/**
	 * Toggles the preview. The same item while opening, preparing or playing is stopped (0). The
	 * same item when idle is rebuilt and played (1). A different item is played and recorded as
	 * the new sourceIndex and sourceKind (1). mType 0 streams through CachedSource into the
	 * background music directory; other types play mLocalSrcPath directly.
	 */
	private int startPlayback(BgMusic result, int position, int tagType) {
		int r = -1;
		if (result != null) {
			PlayerService playerService = PlayerServiceAccess.getPlayerService();
			if (playerService != null) {
				MusicPlayer.PlayerState playerState = playerService.getPlayState();
				// Comparing the tag type as well means the same row index in another category
				// counts as a different item.
				if (playerService.getCurrentItem() == currentMedia && tagType == sourceKind && position == sourceIndex) {
					if (playerState == MusicPlayer.PlayerState.OPENING
							|| playerState == MusicPlayer.PlayerState.PREPARE
							|| playerState == MusicPlayer.PlayerState.PLAYING) { // 当前正在播放这个素材，手动停止
						playerService.stop();
						r = 0;
					} else { // 没有播放，手动播放，重新设置播放资源
						if (result.mType == 0) {
							currentMedia = new CachedSource(getContext(), result.audio_url,
									StoragePaths.getInstance().getBgMusicDir(), result.getFileName());
						} else {
							currentMedia = new NormalTrack(result.mLocalSrcPath);
						}
						playerService.play(currentMedia);
						r = 1;
					}
				} else { // 切换资源播放
					if (result.mType == 0) {
						currentMedia = new CachedSource(getContext(), result.audio_url,
								StoragePaths.getInstance().getBgMusicDir(), result.getFileName());
					} else {
						currentMedia = new NormalTrack(result.mLocalSrcPath);
					}
					playerService.play(currentMedia);
					sourceIndex = position;
					sourceKind = tagType;
					r = 1;
				}
			}
		}
		return r;
	}

	/**
	 * 完成并返回结果
	 */
	private void finishWithResult(BgMusic result) {
		// The intent carries the item and the category tag (which may be null). The activity
		// finishes before the event is reported.
		Intent intent = new Intent();
		intent.putExtra("bgmusic", result);
		intent.putExtra("category", tag);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();

		// 统计
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", result.getMusicId());
		map.put("name", result.music_name);
		// With no tag, the category fields are left out of the event map.
		if (tag != null) {
			map.put("c_id", String.valueOf(tag.getTagType()));
			map.put("c_n", tag.getTagName());
		}
		// The event id depends on mType and on whether the item has an author.
		if (result.mType == 0) {
			if (StringUtils.isNotBlank(result.author)) {
				SunflowerHelper.onEvent(activity, "0203009_01", map);
			} else {
				SunflowerHelper.onEvent(activity, "0203007_01", map);
			}
		} else {
			SunflowerHelper.onEvent(activity, "0203008_01", map);
		}
	}

	/**
	 * Bound to the single-button dialog for a missing local file. Confirming removes the item from
	 * result, stops the preview if it was that row, and rewrites the cache.
	 */
	private class DeleteConfirmListener implements MessageDialog.ButtonListener {
		private final BgMusic result;
		private final int position;

		private DeleteConfirmListener(BgMusic result, int position) {
			this.result = result;
			this.position = position;
		}

		@Override
		public void onConfirm() {
			if (BgMusicFragment.this.result != null && BgMusicFragment.this.result.bgmusics != null) {
				BgMusicFragment.this.result.bgmusics.remove(result);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// Only the row index is compared, not sourceKind.
				if (position == sourceIndex) {
					stopPlayback();
				}
				//删除错误文件后，将内存数据写入缓存文件
				AppCache.saveBgMusicResult(BgMusicFragment.this.result, tag.getTagName());
			}
		}

		@Override
		public void onCancel() {

		}
	}

	/**
	 * 选择本地音乐，文件不存在时提示并从列表中移除
	 */
	private void playOrDownload(BgMusic result, int position) {
		// No download happens here. An existing local file is cached through LocalMusicSelector
		// and returned; a missing one opens the dialog whose confirm removes the entry.
		if (FileHelper.exists(result.mLocalSrcPath)) {
			LocalMusicSelector.cacheMusicFile(result);
			finishWithResult(result);
		} else {
			MessageDialog dialog = new MessageDialog(activity,
					getString(R.string.bgmusiclocal_select_title),
					getString(R.string.bgmusiclocal_select_nomusic),
					"知道了", "", false);
			dialog.showSingleButton();
			dialog.setListener(new DeleteConfirmListener(result, position));
			dialog.show();
		}
	}

	/**
	 * 初始化列表
	 *
	 * @param list 数据源
	 */
	private void initList(ArrayList<BgMusic> list) {
		// A callback arriving while detached has no activity, so the list is not built and only a
		// log line is written.
		if (activity == null) {
			Log.e("BgMusicFragment", "initList: something wrong here, fragment may no attach or already unattached");
		} else {
			adapter = new BgMusicAdapter(activity, list, adapterListener, fromType);
			recyclerView.setAdapter(adapter);
		}
	}

	/**
	 * 控制空视图显示状态
	 *
	 * @param showEmpty 显示空视图
	 * @param netError  是否是网络错误(网络错误空视图显示网络错误)
	 */
	private void showEmptyState(boolean showEmpty, boolean netError) {
		if (showEmpty) {
			inflateEmptyView();

			// Both views stay null when the stub was never found, so the empty state is then
			// skipped silently.
			if (emptyText != null && emptyView != null) {
				if (netError) {
					emptyText.setText(R.string.net_fail_tip);
				} else {
					emptyText.setText(R.string.no_resource_try_click_again);
				}
				recyclerView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			recyclerView.setVisibility(View.VISIBLE);
			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 音频文件不存在或为空
	 *
	 * @param file 需要判断的音频文件
	 */
	private boolean isMissingFile(File file) {
		// A zero-length file also counts as missing, so an empty leftover file is downloaded
		// again.
		return !file.exists() || file.length() <= 0;
	}

	/**
	 * 下载所选音乐
	 */
	private void downloadMusic(BgMusic result, int position) {
		if (result != null && StringUtils.isNotBlank(result.audio_url)) {
			pendingPosition = position;
			currentMusic = result;

			String fileName = result.getFileName();
			String fileDir = result.getFileDir();

			// The directory and name are joined as plain strings, so getFileDir is expected to end
			// with a separator.
			File file = new File(fileDir + fileName);
			if (isMissingFile(file)) { // 如果音频文件不存在或音频文件为空
				if (!NetworkUtils.isNetworkAvailable(activity)) {
					showToast(R.string.network_exception_retry_later);
				} else {
					showToastText("正在下载，请稍等...");

					// Only one download runs at a time; starting a new one cancels the previous
					// task.
					if (downloadTask != null) {
						cancelDownload();
					}
					downloadTask = new UrlSource(result.getMusicId(), result.audio_url, fileName, fileDir);
					DownloadManager.getInstance().start(activity, downloadTask, downloadCallback, null);
					if (pageSelectListener != null) {
						// Reports the page index from the "index" argument, not the row position.
						pageSelectListener.onDownloadStarted(index);
					}
				}
			} else {
				currentMusic.mFilePath = fileDir + fileName;
				finishWithResult(currentMusic);
			}
		}
	}

	/**
	 * 取消下载任务
	 */
	private void cancelDownload() {
		if (downloadTask != null) {
			DownloadManager.getInstance().cancel(downloadTask);
			downloadTask = null;
		}
	}

	/**
	 * 显示未加载数据视图
	 */
	private void inflateEmptyView() {
		// A ViewStub can be inflated only once, so the stub is dropped after inflation and later
		// calls reuse emptyView.
		if (emptyView == null && emptyStub != null) {
			emptyView = emptyStub.inflate();
			emptyText = (TextView) emptyView.findViewById(R.id.empty_image);
			// Tapping the empty view retries from the first page.
			emptyView.setOnClickListener(emptyClickListener);
			emptyStub = null;
		}
	}

	/**
	 * 请求第一页数据
	 */
	private void requestFirstPage() {
		if (tag != null) {
			// Any pending first-page request is cancelled and paging restarts at 0. The loading
			// dialog appears only when nothing is cached and the fragment is visible.
			cancelListRequest();
			pageIndex = 0;

			listRequest = new BgMusicListRequest(pageIndex, pageSize, true, listCallback, tag.getTagName());
			listRequest.send(activity);

			if (!hasCachedResult() && isVisible()) {
				showLoadingDialog(true, -1, -1);
			}
		}
	}

	/**
	 * 是否有缓存数据
	 */
	private boolean hasCachedResult() {
		return result != null && result.size() > 0;
	}

	/**
	 * 取消第一次加载数据请求
	 */
	private void cancelListRequest() {
		if (listRequest != null) {
			listRequest.cancel();
			listRequest = null;
		}
	}

	/**
	 * 加载更多
	 */
	private boolean loadNextPage() {
		boolean loadMore = false;
		if (tag != null && result != null) {
			if (result.hasMore()) { // 有更多数据
				cancelMoreRequest();

				// Raised before the request is built. For example, after page 0 this requests page
				// 1.
				pageIndex++;
				moreRequest = new BgMusicListRequest(pageIndex, pageSize, false, moreCallback, tag.getTagName());
				moreRequest.send(activity);
				loadMore = true;
			}
		}
		return loadMore;
	}

	/**
	 * 取消加载更多请求
	 */
	private void cancelMoreRequest() {
		if (moreRequest != null) {
			moreRequest.cancel();
			moreRequest = null;
		}
	}

	@Override
	protected void onHandlerMessage(Message msg) {
		switch (msg.what) {
			case 100011: // 加载缓存数据完成
				// Cached rows are shown before any network refresh, which then replaces them on
				// success.
				if (result != null && result.size() > 0) { // 缓存有数据
					initList(result.bgmusics);
				} else {
					// A restored state with an empty result shows the empty view. Only a tap on it
					// requests again.
					if (!needRequest) { // 不需要请求数据时只显示空视图
						showEmptyState(true, false);
					}
				}

				// 标签类型大于0时请求最新数据
				if (tag.getTagType() > 0 && needRequest) {
					requestFirstPage();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void tryLazyLoad() {
		super.tryLazyLoad();
		// Redraws the existing rows after each lazy-load attempt.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onLazyLoad() {
		// The local category always rescans. Other categories load the cache on a background
		// thread only when nothing is held in memory.
		if (tag != null && tag.getTagType() == TAG_LOCAL) { // 本地音乐：扫描手机中的音乐
			presenter = new BgMusicPresenter(activity, this);
			presenter.load();
		} else if (result == null || result.size() <= 0) {
			AppCache.post(loadRunnable);
		}
	}

	@Override
	protected boolean canLazyLoad() {
		// 本地音乐在页面可见时才扫描
		return needRequest && (tag == null || tag.getTagType() != TAG_LOCAL || getUserVisibleHint());
	}

	@Override
	public void showMusic(BgMusic music) {
		// 选择本地音乐由 playOrDownload 处理
	}

	@Override
	public void showFilteredMusic(ArrayList<BgMusic> list) {
		showMusicList(list);
	}

	@Override
	public void showProgress(int progress) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void showError(int error, String info) {
		showToastText(info);
	}

	@Override
	public void showMusicList(ArrayList<BgMusic> list) {
		// Wrapping the scanned list in a new result lets hideLoading's count, deletion and cache
		// saving use the same object.
		result = new Bgmusics_qry_by_categResult();
		result.bgmusics = list;
		initList(list);
	}

	@Override
	public void showLoading() {
		scanDialog = new LocalMusicScanDialog(activity, null);
		scanDialog.show();
	}

	@Override
	public void hideLoading() {
		if (scanDialog != null) {
			// The count comes from result, or 0 when no list has arrived.
			scanDialog.showScanComplete(result != null ? result.size() : 0);
		}
	}

	@Override
	public void showDownloadFailed() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPlaybackOpening() {
		super.onPlaybackOpening();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPlaybackComplete() {
		super.onPlaybackComplete();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPlaybackError() {
		super.onPlaybackError();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			// Clearing the player after an error stops the adapter from using the failed media.
			adapter.setPlayer(null);
		}
	}

	@Override
	protected void onPlaybackPaused() {
		super.onPlaybackPaused();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 取消正在进行的下载
	 *
	 * @return 是否有下载被取消
	 */
	public boolean onPageSelectCancel() {
		// Returns true only if a download was cancelled, after resetting that row's progress to 0.
		boolean r = false;
		if (downloadTask != null) {
			cancelDownload();
			if (adapter != null) {
				adapter.setProgress(0, pendingPosition);
			}
			r = true;
		}
		return r;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("BgMusicFragment", "onActivityCreated:callRequestOrLoadData = " + needRequest + tag);
		// Lazy loading is skipped in this case, so the restored result is shown by replaying the
		// cache-loaded message.
		if (!needRequest) { // 如果不加载数据
			handler.sendEmptyMessage(100011);//恢复数据
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof PageSelectListener) {
			pageSelectListener = (PageSelectListener) activity;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Only dialog tag 0 (the first-page load) cancels a request; other tags are ignored.
		switch (((LoadingDialog) dialog).getTag()) {
			case 0: // 第一次加载数据
				cancelListRequest();
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arg = getArguments();
		if (arg != null) {
			tag = (Tag) arg.getSerializable("tag");
			index = arg.getInt("index", 0);
			// Without arguments, tag stays null, index 0 and fromType 0; with arguments but no
			// "from_type", fromType is 2.
			fromType = arg.getInt("from_type", 2);
		}

		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("result")) {
				result = (Bgmusics_qry_by_categResult) savedInstanceState.getSerializable("result");
			}
			pageIndex = savedInstanceState.getInt("page_index");

			// A saved result means no reload is needed: needRequest becomes false.
			needRequest = result == null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return LayoutInflater.from(activity).inflate(R.layout.bgmusic_fragment_layout, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any running download and releases the scanning presenter so neither outlives the
		// fragment.
		cancelDownload();
		if (presenter != null) {
			presenter.release();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		pageSelectListener = null;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (result != null) {
			// The result is saved only when present; onCreate uses its presence to set
			// needRequest.
			outState.putSerializable("result", result);
		}
		outState.putInt("page_index", pageIndex);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		emptyStub = (ViewStub) view.findViewById(R.id.emptyview_stub);
		recyclerView = (XRecyclerView) view.findViewById(R.id.bgmusic_xrv);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
		recyclerView.setHasFixedSize(true);
		// Load-more calls go to loadMoreListener, which pages through loadNextPage.
		recyclerView.setLoadingMoreEnabled(true);
		recyclerView.setLoadingListener(loadMoreListener);
	}

	/**
	 * 开始下载时通知所在页面的回调接口
	 */
	public interface PageSelectListener {
		public void onDownloadStarted(int position);
	}
}
