/*
 * Shows one tab's speakers in a RecyclerView under a tip line, first from a cached result and then
 * from a SpeakerListLoader request, and opens VirtualAnchorDetailActivity when an item or its play
 * button is tapped. The lazy-load hooks overridden from BaseFragment (canLazyLoad, onLazyLoad)
 * show the cache and start one request. The loader answers through onSpeakersLoaded, which keeps
 * each successful result in speakerResult and redraws the list. refreshDelayed merges reload
 * requests through the inherited handler, and resetState cancels the pending refresh and the
 * loader and lets the next lazy load run again.
 */
package com.iflytek.uvoice.res;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.uvoice.helper.SpeakerListLoader;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.res.adapter.VirtualAnchorAdapter;

import java.util.ArrayList;

/**
 * 主播列表标签页（虚拟主播 / 真人主播）
 */
public abstract class BaseAnchorTabFragment extends BaseFragment implements
		VirtualAnchorAdapter.OnSpeakerClickListener, SpeakerListLoader.SpeakerListCallback {

	/** 刷新延时（毫秒） */
	private static final int DELAY_REFRESH = 300;

	/** 当前页面数据 */
	protected SpeakersQryByCategResult speakerResult;

	/** 列表上方的提示 */
	protected TextView tipsView;

	private RecyclerView recyclerView;
	private VirtualAnchorAdapter adapter;
	private SpeakerListLoader loader;
	/**
	 * Set by onLazyLoad and cleared only by resetState, so canLazyLoad answers true once per
	 * reset.
	 */
	private boolean loaded;

	/**
	 * One shared instance, so that removeCallbacks in refreshDelayed and resetState can find and
	 * drop the pending post.
	 */
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			loadSpeakers();
		}
	};

	/** 主播类型：1 虚拟主播，2 真人主播 */
	public abstract int getTabType();

	/**
	 * Called on the first showSpeakers after the view exists; later lists reach that same adapter
	 * through setSpeakers.
	 */
	public abstract VirtualAnchorAdapter createAdapter(ArrayList<Speaker> speakers);

	/** 缓存的主播列表 */
	public abstract SpeakersQryByCategResult getCachedSpeakers();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(inflater.getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		tipsView = new TextView(inflater.getContext());
		// 10 dp in pixels: at density 2.0 this is 20 px.
		int padding = (int) (10 * inflater.getContext().getResources().getDisplayMetrics().density);
		tipsView.setPadding(padding, padding, padding, padding);
		root.addView(tipsView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		recyclerView = new RecyclerView(inflater.getContext());
		recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
		root.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	protected boolean canLazyLoad() {
		return !loaded;
	}

	@Override
	protected void onLazyLoad() {
		loaded = true;
		// A result already held, from a load before a reset, wins over the cache; the cache only
		// fills an empty one.
		if (speakerResult == null) {
			speakerResult = getCachedSpeakers();
		}
		if (speakerResult != null) {
			// The cached list is shown at once, and the network request below then replaces it if
			// it succeeds.
			showSpeakers(speakerResult.speakers);
		}
		loadSpeakers();
	}

	/** 请求主播列表 */
	private void loadSpeakers() {
		// Without a host activity no request is made, and the list stays as it is.
		if (activity == null) {
			return;
		}
		// Created once and reused, so resetState cancels the same loader that is running.
		if (loader == null) {
			loader = new SpeakerListLoader(this);
		}
		loader.load(activity, getTabType());
	}

	@Override
	public void onSpeakersLoaded(SpeakersQryByCategResult ret, int status) {
		// Only status 0 with a non-null result that reports success replaces the current list.
		if (status == 0 && ret != null && ret.requestSuccess()) {
			speakerResult = ret;
			showSpeakers(ret.speakers);
		} else if (speakerResult == null || speakerResult.size() == 0) {
			showToast(status == 2 ? R.string.network_timeout : R.string.network_exception_retry_later);
		}
	}

	/** 延时刷新 */
	public void refreshDelayed() {
		// Removing before posting merges calls within 300 ms into one load: calls at 0 ms and 200
		// ms give a single load at 500 ms.
		handler.removeCallbacks(refreshTask);
		handler.postDelayed(refreshTask, DELAY_REFRESH);
	}

	/** 重置加载状态 */
	public void resetState() {
		handler.removeCallbacks(refreshTask);
		if (loader != null) {
			loader.cancel();
		}
		// Clearing the flag makes canLazyLoad true again, so the next lazy load shows the cache
		// and requests once more.
		loaded = false;
	}

	/** 显示主播列表 */
	public void showSpeakers(ArrayList<Speaker> speakers) {
		// Before onCreateView there is nowhere to put the list, so it is dropped; a later
		// successful load shows it.
		if (recyclerView == null) {
			return;
		}
		// A null list becomes an empty one, so the adapter never receives null.
		ArrayList<Speaker> items = speakers != null ? speakers : new ArrayList<Speaker>();
		if (adapter == null) {
			adapter = createAdapter(items);
			recyclerView.setAdapter(adapter);
		} else {
			adapter.setSpeakers(items);
		}
	}

	@Override
	public void onSpeakerItemClick(Speaker speaker, int position) {
		openDetail(position);
	}

	@Override
	public void onSpeakerPlayClick(Speaker speaker, int position) {
		openDetail(position);
	}

	private void openDetail(int position) {
		// The detail screen gets the whole current list and the tapped index, so position has to
		// match speakerResult.speakers; item and play taps both come here.
		if (speakerResult == null || speakerResult.speakers == null) {
			return;
		}
		Intent intent = new Intent(activity, VirtualAnchorDetailActivity.class);
		intent.putExtra("speakers", speakerResult.speakers);
		intent.putExtra("index", position);
		startActivityWithAnimForResult(intent, R.anim.push_left_in, R.anim.push_right_out);
	}

	@Override
	public void onDestroy() {
		// Drops a pending delayed refresh and asks the loader to cancel before the fragment goes
		// away.
		resetState();
		super.onDestroy();
	}
}
