/*
 * Shows a paged list with pull-to-refresh and load-more, and falls back to a clickable empty view
 * when no list can be shown. Subclasses build the first-page and next-page requests and render the
 * results. Responses come back through onResponse, which compares each response's request with the
 * two stored request fields. On the delayed task, cached data is loaded through AppCache, and
 * message 1510 then brings control back to show it and start a refresh.
 */
package com.iflytek.uvoice.res;

import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.domain.request.PagedRequest;
import com.iflytek.domain.result.BaseListResult;
import com.iflytek.uvoice.helper.AppCache;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public abstract class BaseRefreshListPage extends BasePlayerTab implements View.OnClickListener,  HttpCallback,
        XRecyclerView.a_2, PtrHandler
{
	protected XRecyclerView recyclerView;
	protected PtrClassicFrameLayout refreshLayout;
	protected LinearLayoutManager layoutManager;
	protected ViewStub emptyStub;
	protected TextView emptyText;
	protected View emptyView;

	protected PagedRequest refreshRequest;
	protected PagedRequest moreRequest;
	/**
	 * Replaced only by a non-empty successful first page and grown by merge with each later page;
	 * it is null until something sets it.
	 */
	protected BaseListResult data;

	public BaseRefreshListPage(AnimationActivity activity)
	{
		super(activity);
	}

	@Override
	protected View createView()
	{
		View view = LayoutInflater.from(activity).inflate(R.layout.refreshlistview_layout, null);

		recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerview);
		layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
		recyclerView.setHasFixedSize(false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setLoadingMoreEnabled(true);
		recyclerView.setLoadingListener(this);
		refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_web_view_frame);
		refreshLayout.a(true);
		refreshLayout.setLastUpdateTimeRelateObject(this);
		refreshLayout.setKeepHeaderWhenRefresh(true);
		refreshLayout.setPtrHandler(this);
		emptyStub = (ViewStub) view.findViewById(R.id.query_failed_view_stub);
		return view;
	}

	/**
	 * Cancelling first clears refreshRequest, so a late reply to the old request matches no field
	 * in onResponse and is dropped.
	 */
	private void refreshData()
	{
		this.cancelRefreshRequest();
		refreshRequest = createRefreshRequest();
		refreshRequest.send(activity);
	}

	/**
	 * 获取刷新请求
	 */
	public abstract PagedRequest createRefreshRequest();

	public abstract void refreshListView(boolean visible);

	@Override
	public void onResponse(HttpResponse2 response, int requestCode)
	{
		// Responses are matched by request identity, so replies to cancelled or replaced requests
		// reach neither handler.
		if(response.getHttpRequest() == refreshRequest)
			handleRefreshResult((BaseListResult)response, requestCode);
		else if(response.getHttpRequest() == moreRequest)
			handleLoadMoreResult((BaseListResult)response, requestCode);
	}

	private void handleRefreshResult(BaseListResult result, int requestCode)
	{
		refreshLayout.d();
		// Request codes 1 and 2 show the network-error text only when no list is held, so a failed
		// refresh keeps an existing list on screen.
		if(requestCode == 1)
		{
			if(data == null || data.size() <= 0)
			{
				showEmptyState(true, true);
			}
		}
		else if(requestCode == 2)
		{
			if(data == null || data.size() <= 0)
			{
				showEmptyState(true, true);
			}
		}
		else if (result.requestSuccess())
		{
			// Playback is paused only on a successful reply, before the shown list can be
			// replaced.
			pausePlayback();
			// A successful but empty first page shows the no-resource text and leaves the previous
			// data in place.
			if(result.size() > 0)
			{
				data = result;
				recyclerView.a();
				refreshListView(true);
				onFirstPageData(result);
				if(!data.hasMore())
					recyclerView.b();
				else
					recyclerView.a(1);
			}
			else
			{
				showEmptyState(true, false);
			}
		}
		else
		{
			if(data == null || data.size() <= 0)
				showEmptyState(true, false);
		}
	}

	/**
	 * Passing isEmpty as false restores the list and hides the empty view if it exists; isNetError
	 * only chooses the text when the view is shown.
	 */
	protected void showEmptyState(boolean isEmpty, boolean isNetError)
	{
		if(isEmpty)
		{
			ensureEmptyView();
			if(emptyText != null && emptyView != null)
			{
				if(isNetError)
					emptyText.setText(R.string.net_fail_tip);
				else
					emptyText.setText(R.string.no_resource_try_click_again);
				recyclerView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			recyclerView.setVisibility(View.VISIBLE);
			if (emptyView != null)
				emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * 第一页数据刷新完成时的显示
	 */
	public abstract void onFirstPageData(BaseListResult result);

	/**
	 * The stub is inflated at most once because emptyStub is cleared afterwards, so only that
	 * first call returns true; the text view comes from R.id.empty_image.
	 */
	protected boolean ensureEmptyView()
	{
		if(emptyView == null && emptyStub != null)
		{
			emptyView = emptyStub.inflate();
			emptyText = (TextView) emptyView.findViewById(R.id.empty_image);
			emptyView.setOnClickListener(this);
			emptyStub = null;
			return true;
		}
		return false;
	}

	/**
	 * tryLoadMore returns false when data is null or reports no more pages, and only then is
	 * recyclerView.b() called.
	 */
	@Override
	public void i_()
	{
		if(!tryLoadMore())
			recyclerView.b();
	}

	public boolean tryLoadMore()
	{
		// This check also guarantees that data is non-null when handleLoadMoreResult later merges
		// into it.
		if(data != null && data.hasMore())
		{
			cancelMoreRequest();
			moreRequest = createMoreRequest();
			moreRequest.send(activity);
			return true;
		}
		return false;
	}

	/**
	 * 获取更多请求
	 */
	public abstract PagedRequest createMoreRequest();

	private void handleLoadMoreResult(BaseListResult result, int requestCode)
	{
		// Every failure branch here leaves data untouched, so the list keeps the pages it already
		// has.
		if(requestCode == 1)
		{
			showToastId(R.string.network_exception_retry_later);
			recyclerView.a(-1);
		}
		else if(requestCode == 2)
		{
			showToastId(R.string.network_timeout);
			recyclerView.a(-1);
		}
		else if (result.requestSuccess())
		{
			if(result.size() > 0)
			{
				// The page is merged into data, while onMoreData receives only the newly arrived
				// page.
				data.merge(result);
				onMoreData(result);
				if(!data.hasMore())
					recyclerView.b();
				else
					recyclerView.a(1);
			}
			else
				recyclerView.b();
		}
		else
		{
			showToast(result.getMessage());
			recyclerView.a(0);
		}
	}

	/**
	 * 更多数据返回
	 */
	public abstract void onMoreData(BaseListResult result);

	@Override
	public void onRefreshBegin(PtrFrameLayout frame)
	{
		refreshData();
	}

	protected void cancelRefreshRequest()
	{
		if(refreshRequest != null)
		{
			refreshRequest.cancel();
			refreshRequest = null;
		}
	}

	protected void cancelMoreRequest()
	{
		if(moreRequest != null)
		{
			moreRequest.cancel();
			moreRequest = null;
		}
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
	{
		// The pull check uses the recycler view instead of the content view passed in.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
	}

	protected void scrollToTopAndRefresh()
	{
		if(refreshLayout != null)
		{
			// The empty view is hidden first so that the list is visible again before the delayed
			// scroll and refresh run 600 ms later.
			showEmptyState(false, false);
			refreshLayout.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if(recyclerView != null)
						recyclerView.smoothScrollToPosition(0);
					refreshLayout.e();
				}
			}, 600);
		}
	}

	@Override
	public void onClick(View v)
	{
		if(v == emptyView)
			scrollToTopAndRefresh();
	}

	/**
	 * A held non-empty list is drawn with refreshListView(false) before a fresh first page is
	 * requested; the refresh is scheduled even when nothing is cached.
	 */
	public void showCachedData()
	{
		if(data != null && data.size() > 0)
			refreshListView(false);
		scrollToTopAndRefresh();
	}

	/**
	 * 在后台线程中加载缓存数据
	 */
	public abstract void loadCachedData();

	@Override
	protected void onMessage(Message msg)
	{
		super.onMessage(msg);
		switch (msg.what)
		{
			// Message 1510 is sent only by onDelayedTask after loadCachedData returns, so
			// showCachedData runs on the message handler after the cache load.
			case 1510:
				showCachedData();
				break;
		}
	}

	@Override
	protected void onDelayedTask()
	{
		// The message is sent after loadCachedData has returned, so showCachedData can read
		// whatever the load produced.
		AppCache.post(new Runnable()
		{
			@Override
			public void run()
			{
				loadCachedData();
				messageHandler.sendEmptyMessage(1510);
			}
		});
	}
}
