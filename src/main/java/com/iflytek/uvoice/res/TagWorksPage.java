/*
 * Lists the works for one tag with pull-to-refresh and paged load-more, plays their audio, and
 * opens a detail screen or the creation screen for a chosen work. On the delayed startup task a
 * cached first page is read off the main thread, message 1510 is posted, and onMessage fills the
 * adapter and then starts a refresh that sends a first-page request. Responses are routed by
 * comparing the request object with firstPageRequest or moreRequest. A first page replaces
 * worksResult and is written back to the cache, while later pages are appended to it. pageIndex is
 * advanced before each load-more request and rolled back when that request fails.
 */
package com.iflytek.uvoice.res;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonbizhelper.LrcTextHelper;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.controlview.dialog.MessageDialog;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.Works;
import com.iflytek.musicplayer.MediaItem;
import com.iflytek.system.BrowserLauncher;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.FreeWorksQueryRequest;
import com.iflytek.uvoice.http.request.UserVipInfoRequest;
import com.iflytek.uvoice.http.request.WorksListRequest;
import com.iflytek.uvoice.http.result.WorksRequestResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.launch.PageLauncher;
import com.iflytek.uvoice.res.adapter.SampleAdapter;
import com.iflytek.uvoice.res.create.CreateWorkPresenter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;

/**
 * Serves as its own HTTP callback, adapter action listener, load-more listener and pull-to-refresh
 * handler, so every request result and list event comes back into this page.
 */
public class TagWorksPage extends BasePlayerTab implements View.OnClickListener, HttpCallback,
		SampleAdapter.OnSampleActionListener, XRecyclerView.a_2, PtrHandler
{
	private XRecyclerView worksRecyclerView;
	private PtrClassicFrameLayout refreshLayout;
	private ViewStub emptyStub;
	private View emptyView;
	private TextView emptyText;

	private WorksListRequest firstPageRequest;
	private WorksListRequest moreRequest;
	private UserVipInfoRequest recommendRequest;
	private FreeWorksQueryRequest extraRequest;

	private Tag tag;
	/**
	 * Works currently shown: the adapter holds worksResult.works, so appending to this result and
	 * notifying the adapter is enough to show a new page.
	 */
	private WorksRequestResult worksResult;
	private SampleAdapter adapter;
	private int pageSize = 20;
	/**
	 * Zero-based index of the last page requested; requestFirstPage sets it to 0 and tryLoadMore
	 * raises it by one before each send.
	 */
	private int pageIndex;
	private View.OnClickListener trackedClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if (activity != null)
			{
				HashMap<String, String> map = new HashMap<>();
				map.put("so_ty", "1");
				SunflowerHelper.onEvent(activity, "1102001_01", map);
			}
			PageLauncher.launch(view.getContext());
		}
	};
	/**
	 * Sent with every works-list request; the constructor never leaves it blank.
	 */
	private final String tagType;

	public TagWorksPage(AnimationActivity activity, Tag tag, String tagType)
	{
		super(activity);
		this.tag = tag;
		// A null or empty tagType falls back to "1".
		if(TextUtils.isEmpty(tagType))
			this.tagType = "1";
		else
			this.tagType = tagType;
	}

	@Override
	public CharSequence getTitle()
	{
		return tag.getTagName();
	}

	@Override
	public Intent getResultIntent()
	{
		return new Intent();
	}

	@Override
	protected void onDelayedTask()
	{
		super.onDelayedTask();
		// The cache read runs in the posted runnable, and the result goes back through
		// messageHandler so adapter and view changes happen in onMessage.
		AppCache.post(new Runnable()
		{
			@Override
			public void run()
			{
				worksResult = AppCache.getSampleRequest(tag.getTagName());
				messageHandler.sendEmptyMessage(1510);
			}
		});
	}

	@Override
	protected void onMessage(Message msg)
	{
		super.onMessage(msg);
		switch (msg.what)
		{
			// Shows the cached works at once, if there are any, and then starts a network refresh
			// regardless.
			case 1510:
				updateAdapter();
				scrollToTopAndRefresh();
				break;
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		cancelRecommendRequest();
		cancelExtraRequest();
	}

	private void cancelRecommendRequest()
	{
		if (recommendRequest != null)
			recommendRequest.cancel();
	}

	private void cancelExtraRequest()
	{
		if (extraRequest != null)
			extraRequest.cancel();
	}

	@Override
	public void onResponse(HttpResponse2 response, int requestCode)
	{
		// Requests are matched by identity, so a response from a first-page or more request that
		// has since been replaced matches neither branch and is dropped.
		if (response == null)
			return;

		if (response.getHttpRequest() == firstPageRequest)
		{
			onFirstPageResult(response, requestCode);
		}
		else if (response.getHttpRequest() == moreRequest)
		{
			onMoreWorksResult(response, requestCode);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	private void openSynthesis(BaseWorks works)
	{
		SynthInfo synthInfo = new SynthInfo();
		synthInfo.speaker_no = works.getSpeakerNo();
		synthInfo.bgmusic_no = works.getBgMusicNo();
		synthInfo.speaking_rate = String.valueOf(works.getSpeakerRate());

		// 去除 [sdN] 标签
		String text = works.getWorksText();
		text = LrcTextHelper.removeMatches(text, "\\[sd([0-9]+)\\]");
		// After the [sdN] tags are gone, the remaining delay tags are converted to the form the
		// synthesis text uses.
		synthInfo.speaking_text = LrcTextHelper.convertDelayTags(text);

		Speaker speaker = new Speaker();
		speaker.speaker_no = works.getSpeakerNo();
		speaker.speaker_name = works.getSpeakerName();
		speaker.img_url = works.getSpeakerImgUrl();
		speaker.is_vip = works.getSpeakerVip();

		BgMusic bgMusic = null;
		// Background music is attached only when both its number and its audio URL are non-blank;
		// otherwise null is passed on.
		if(StringUtils.isNotBlank(works.getBgMusicNo()) && StringUtils.isNotBlank(works.getBgMusicAudioUrl()))
		{
			bgMusic = new BgMusic();
			bgMusic.music_id = works.getBgMusicNo();
			bgMusic.music_name = works.getBgMusicName();
			bgMusic.audio_url = works.getBgMusicAudioUrl();
		}

		Intent intent = CreateWorkPresenter.buildCreateIntent(activity, synthInfo, speaker, bgMusic,
				works.getSpeakerRate(), works.getWorksId(), works.getWorksName(), null, null, null);
		// Type 1 maps to fromtype 1 and type 2 to fromtype 3; any other type adds no fromtype
		// extra.
		if (works.getType() == 1)
		{
			intent.putExtra("fromtype", 1);
		}
		else if (works.getType() == 2)
		{
			intent.putExtra("fromtype", 3);
		}
		activity.startActivity(intent);
	}

	/**
	 * requestCode 1 and 2 carry the network-exception and timeout cases, so response is cast to
	 * WorksRequestResult only in the last branch.
	 */
	private void onMoreWorksResult(HttpResponse2 response, int requestCode)
	{
		if (requestCode == 1)
		{
			// Undoes the increment from tryLoadMore so a retry asks for the same page; e.g. with
			// page 0 shown, a failed request for page 1 sets pageIndex back to 0 and the next
			// attempt sends 1 again.
			pageIndex--;
			showToastId(R.string.network_exception_retry_later);
			worksRecyclerView.a(-1);
		}
		else if (requestCode == 2)
		{
			pageIndex--;
			showToastId(R.string.network_timeout);
			worksRecyclerView.a(-1);
		}
		else
		{
			WorksRequestResult result = (WorksRequestResult) response;
			if (result.requestSuccess())
			{
				// A successful but empty page keeps the incremented pageIndex.
				if (result.worksSize() > 0)
				{
					worksResult.addWorksList(result.works);
					adapter.notifyDataSetChanged();
					if (!worksResult.hasMore())
						worksRecyclerView.b();
					else
						worksRecyclerView.a(1);
				}
				else
					worksRecyclerView.b();
			}
			else
			{
				pageIndex--;
				showToast(result.getMessage());
				worksRecyclerView.a(0);
			}
		}
	}

	private void onFirstPageResult(HttpResponse2 response, int requestCode)
	{
		// Runs before any branch, so every first-page outcome reaches the refresh layout.
		refreshLayout.d();
		if (requestCode == 1)
		{
			// On failure or timeout the empty view with the network message appears only if
			// nothing is on screen; cached or earlier works stay visible.
			if (worksResult == null || worksResult.isEmpty())
				showEmptyState(true, true);
		}
		else if (requestCode == 2)
		{
			if (worksResult == null || worksResult.isEmpty())
				showEmptyState(true, true);
		}
		else
		{
			WorksRequestResult result = (WorksRequestResult) response;
			if (result.requestSuccess())
			{
				if (!result.isEmpty())
				{
					worksResult = result;
					showEmptyState(false, false);
					worksRecyclerView.a();
					updateAdapter();
					if (!worksResult.hasMore())
						worksRecyclerView.b();
					else
						worksRecyclerView.a(1);
					// Only a successful, non-empty first page is cached, under the tag name that
					// onDelayedTask reads it back by.
					AppCache.saveSampleRequest(result, tag.getTagName());
				}
				else
				{
					// Unlike the failure branches, a successful empty result shows the empty view
					// even when works are already listed.
					showEmptyState(true, false);
				}
			}
			else
			{
				if (worksResult == null || worksResult.isEmpty())
					showEmptyState(true, false);
			}
		}
	}

	@Override
	protected void showPlaybackError()
	{
		super.showPlaybackError();
		if (adapter != null)
		{
			// Clearing the player lets the adapter redraw rows without a playing item.
			adapter.setPlayer((MediaItem) null);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPlayClick(Works works, int position)
	{
		if(works != null && StringUtils.isNotBlank(works.audio_url))
		{
			// The adapter marks the row and takes the player only when playUrl returns 1; works
			// with a blank audio URL are ignored.
			if(1 == playUrl(works.audio_url, position, 0))
			{
				if(adapter != null)
				{
					adapter.setSelectedPosition(position);
					adapter.setPlayer(player);
				}
			}
		}
	}

	@Override
	protected void onPlayerStart()
	{
		super.onPlayerStart();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPlayerPause()
	{
		super.onPlayerPause();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPlayerStop()
	{
		super.onPlayerStop();
		if (adapter != null)
		{
			adapter.setPlayer((MediaItem) null);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPlayerBuffering()
	{
		super.onPlayerBuffering();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onMakeClick(Works works)
	{
		// Playback is paused before any check, so it pauses even when nothing is opened.
		pausePlayback();
		// Works whose speaker_type is "2" are ignored here.
		if (works != null && !"2".equals(works.speaker_type))
		{
			if(works.hasMultiSpeaker())
			{
				final MessageDialog dlg = new MessageDialog(activity, activity.getString(R.string.unsupport_multianchor_tips),
						null, activity.getString(R.string.enter_web_tips), null, false);
				dlg.setListener(new MessageDialog.ButtonListener()
				{
					@Override
					public void onConfirm()
					{
						// The website comes from the cached app config when it is non-blank,
						// otherwise from the R.string.website resource.
						AppBaseConfigResult appConfigResult = AppCache.getAppBaseConfig();
						String website = null;
						if(appConfigResult != null && StringUtils.isNotBlank(appConfigResult.website))
						{
							website = appConfigResult.website;
						}
						if(StringUtils.isBlank(website))
							website = activity.getString(R.string.website);
						BrowserLauncher.openUrl(activity, website);
					}

					@Override
					public void onCancel()
					{
					}
				});
				dlg.showSingleButton();
				dlg.show();
			}
			else if(StringUtils.isNotBlank(works.getWorksText()))
			{
				openSynthesis((BaseWorks) works);
			}
		}
	}

	@Override
	public void onInfoClick(Works works, int position)
	{
		if(works != null)
		{
			Intent intent = new Intent(activity, WorksPlayActivity.class);
			// The detail screen receives the whole works object under the "works" extra.
			intent.putExtra("works", works);
			activity.startActivityWithAnimForResult(intent, R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	@Override
	public void onTagClick(Works works, Tag tagItem, int position)
	{
	}

	@Override
	protected View createView()
	{
		View view = View.inflate(activity, R.layout.refreshlistview_layout, null);
		worksRecyclerView = (XRecyclerView) view.findViewById(R.id.recyclerview);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
		worksRecyclerView.setHasFixedSize(false);
		worksRecyclerView.setLayoutManager(linearLayoutManager);
		worksRecyclerView.setLoadingMoreEnabled(true);
		// This page receives load-more callbacks through i_ and refresh callbacks through
		// onRefreshBegin.
		worksRecyclerView.setLoadingListener(this);
		refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_web_view_frame);
		refreshLayout.a(true);
		refreshLayout.setLastUpdateTimeRelateObject(TagWorksPage.this);
		refreshLayout.setKeepHeaderWhenRefresh(true);
		refreshLayout.setPtrHandler(TagWorksPage.this);
		// The stub is kept and inflated only when an empty state is first needed.
		emptyStub = (ViewStub) view.findViewById(R.id.query_failed_view_stub);
		return view;
	}

	@Override
	public void onTimedOut(LoadingDialog dialog, int delay)
	{

	}

	@Override
	public void onCancel(DialogInterface dialogInterface)
	{

	}

	@Override
	public void onFirstItemLaidOut(View view)
	{

	}

	@Override
	public void i_()
	{
		// When no further page can be requested, b() is called on the list at once.
		if(!tryLoadMore())
			worksRecyclerView.b();
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame)
	{
		requestFirstPage();
	}

	private void requestFirstPage()
	{
		// Only an older first-page request is cancelled here; a load-more request in flight is
		// left alone.
		cancelFirstPageRequest();
		pageIndex = 0;
		firstPageRequest = new WorksListRequest(tagType, tag.getTagName(), pageIndex, pageSize, this);
		// Only the first page asks for the total count; load-more requests set this to false.
		firstPageRequest.setNeedTotalCount(true);
		firstPageRequest.send(activity);
	}

	private boolean tryLoadMore()
	{
		// Needs a loaded result that reports more pages, so load-more does nothing until a first
		// page has arrived or been read from the cache.
		if(tag != null && worksResult != null && worksResult.hasMore())
		{
			cancelMoreRequest();
			// Pre-increment, so the request carries the new index: after page 0, this sends page
			// 1.
			moreRequest = new WorksListRequest(tagType, tag.getTagName(), ++pageIndex, pageSize, this);
			moreRequest.setNeedTotalCount(false);
			moreRequest.send(activity);
			return true;
		}
		return false;
	}

	private void cancelFirstPageRequest()
	{
		if(firstPageRequest != null)
		{
			firstPageRequest.cancel();
			firstPageRequest = null;
		}
	}

	private void cancelMoreRequest()
	{
		if(moreRequest != null)
		{
			moreRequest.cancel();
			moreRequest = null;
		}
	}

	protected void showEmptyState(boolean isEmpty, boolean isNetError)
	{
		if(isEmpty)
		{
			ensureEmptyView();
			// If the stub is missing and no empty view exists, the visibility stays as it was.
			if(emptyText != null && emptyView != null)
			{
				if(isNetError)
					emptyText.setText(R.string.net_fail_tip);
				else
					emptyText.setText(R.string.no_resource_try_click_again);
				worksRecyclerView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			worksRecyclerView.setVisibility(View.VISIBLE);
			if (emptyView != null)
				emptyView.setVisibility(View.GONE);
		}
	}

	protected void ensureEmptyView()
	{
		if(emptyView == null && emptyStub != null)
		{
			emptyView = emptyStub.inflate();
			emptyText = (TextView) emptyView.findViewById(R.id.empty_image);
			emptyView.setOnClickListener(this);
			// A ViewStub can be inflated only once, so the reference is dropped and emptyView is
			// used from then on.
			emptyStub = null;
		}
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
	{
		// Checks the recycler view itself rather than the content argument, so a pull-down starts
		// a refresh only when the list is scrolled to its top.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, worksRecyclerView, header);
	}

	@Override
	public void onClick(View view)
	{
		// Tapping the empty view is the retry path after a failed or empty load.
		if(view == emptyView)
			scrollToTopAndRefresh();
	}

	private void scrollToTopAndRefresh()
	{
		if(refreshLayout != null)
		{
			// The list is made visible again before the delayed e() call on the refresh layout,
			// which runs 600 ms later.
			showEmptyState(false, false);
			refreshLayout.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					refreshLayout.e();
				}
			}, 600);
		}
	}

	private void updateAdapter()
	{
		// A null or empty result leaves the adapter as it was, so an empty cache shows nothing
		// until the refresh answers.
		if (worksResult != null && !worksResult.isEmpty())
		{
			// The adapter is created and attached once; later results only replace its list.
			if (adapter == null)
			{
				adapter = new SampleAdapter(activity, worksResult.works);
				adapter.setListener(TagWorksPage.this);
				worksRecyclerView.setAdapter(adapter);
			}
			else
			{
				adapter.setWorks(worksResult.works);
			}
		}
	}
}
