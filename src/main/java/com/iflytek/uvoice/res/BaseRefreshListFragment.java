/*
 * Runs a pull-to-refresh, paged list screen that subclasses fill in by building requests and
 * consuming results. Pulling down calls refresh(), which cancels any tracked first-page request
 * and sends a new one. Reaching the list end calls i_(), which sends a next-page request only
 * while dataList reports hasMore. onResponse matches each response by identity against the two
 * tracked requests, so replies to cancelled or replaced requests fall through. A successful first
 * page replaces dataList and later pages merge into it, while an empty view, inflated from a stub
 * on first use, takes the list's place when there is nothing to show.
 */
package com.iflytek.uvoice.res;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.domain.request.PagedRequest;
import com.iflytek.domain.result.BaseListResult;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.uvoice.helper.AppCache;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public abstract class BaseRefreshListFragment extends BaseFragment implements View.OnClickListener, HttpCallback, XRecyclerView.a_2, PtrHandler {
    protected XRecyclerView recyclerView;
    protected View emptyView;
    protected TextView emptyText;
    protected ViewStub failedViewStub;
    protected LinearLayoutManager layoutManager;
    protected PtrClassicFrameLayout refreshLayout;
    protected RecyclerView.Adapter adapter;
    /**
     * Null until the first successful, non-empty refresh, and never cleared afterwards. It holds
     * the latest first page plus every page merged since, and its hasMore gates loadMore.
     */
    protected BaseListResult dataList;
    /**
     * The request of each kind that was sent last; onResponse compares against these by identity,
     * and the cancel methods null them so late replies no longer match.
     */
    protected PagedRequest refreshRequest, loadMoreRequest;

    public abstract PagedRequest createRefreshRequest();

    public abstract PagedRequest createLoadMoreRequest();

    public abstract void onDataReceived(BaseListResult result);

    public abstract void onMoreDataReceived(BaseListResult result);

    public abstract void tryLazyLoad();

    public abstract void setFooterVisible(boolean visible);

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // tryLazyLoad runs through AppCache.post, then message 100010 routes to onHandlerMessage
        // and onLoadFinished; onFragmentShow below is called right away, without waiting for that
        // work.
        AppCache.post(new Runnable() {
            @Override
            public void run() {
                //耗时加载
                tryLazyLoad();
                handler.sendEmptyMessage(100010);
            }
        });
        onFragmentShow();
    }

    /**
     * The footer is hidden only when the list already has items; completeRefresh then shows the
     * list and schedules e() on the refresh layout.
     */
    public void onLoadFinished() {
        if (this.dataList != null && this.dataList.size() > 0) {
            setFooterVisible(false);
        }
        completeRefresh();
    }

    @Override
    public void i_() {
        // When loadMore sends nothing (no data yet, or hasMore false), recyclerView.b() is called
        // at once, the same call made when a page says no more remain.
        if (!loadMore()) {
            recyclerView.b();
        }
    }

    public boolean loadMore() {
        if (dataList != null && dataList.hasMore()) {
            // Cancelling first keeps only the newest next-page request tracked, so a late reply to
            // an earlier one is dropped in onResponse.
            cancelLoadMore();
            loadMoreRequest = createLoadMoreRequest();
            // Unlike refresh(), there is no null check here, so createLoadMoreRequest must return
            // a request.
            loadMoreRequest.send(activity);
            return true;
        }
        return false;
    }

    protected void cancelLoadMore() {
        if (loadMoreRequest != null) {
            loadMoreRequest.cancel();
            loadMoreRequest = null;
        }
    }

    protected void completeRefresh() {
        if (refreshLayout != null) {
            updateEmptyView(false, false);
            // e() runs 600 ms later, posted on the refresh layout itself; the list is made visible
            // immediately.
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.e();
                }
            }, 600);
        }

    }

    @Override
    public void onClick(View view) {
        // Tapping the empty view only hides it and shows the list again; no new request is sent.
        if (view == emptyView) {
            completeRefresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(activity).inflate(R.layout.refreshlistview_layout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both requests are cancelled and cleared so none stays tracked once the fragment is gone.
        cancelRefresh();
        cancelLoadMore();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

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
        failedViewStub = (ViewStub) view.findViewById(R.id.query_failed_view_stub);
    }

    protected void cancelRefresh() {
        if (refreshRequest != null) {
            refreshRequest.cancel();
            refreshRequest = null;
        }
    }

    protected void ensureEmptyView() {
        // Inflates at most once: the stub is nulled after inflating, and a non-null emptyView
        // blocks re-entry.
        if (emptyView == null && failedViewStub != null) {
            emptyView = failedViewStub.inflate();
            emptyText = (TextView) emptyView.findViewById(R.id.empty_image);
            emptyView.setOnClickListener(this);
            failedViewStub = null;
        }
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);
        switch (msg.what) {
            case 100010: {
                onLoadFinished();
                break;
            }
        }
    }

    private void refresh() {
        cancelRefresh();
        refreshRequest = createRefreshRequest();
        // A null request from the subclass means nothing is sent, so no response will arrive for
        // this refresh.
        if (refreshRequest != null) {
            refreshRequest.send(activity);
        }
    }

    @Override
    public void onResponse(HttpResponse2 response, int errorCode) {
        // Identity comparison; a response whose request is neither current field, such as one
        // cancelled and replaced, is ignored.
        if (response.getHttpRequest() == refreshRequest) {
            handleRefreshResult((BaseListResult) response, errorCode);
        } else if (response.getHttpRequest() == loadMoreRequest) {
            handleLoadMoreResult((BaseListResult) response, errorCode);
        }
    }

    private void handleRefreshResult(BaseListResult result, int errorCode) {
        // d() is called on every refresh response, before any branch, whether it failed or
        // succeeded.
        refreshLayout.d();
        // Codes 1 and 2 both show the network-error text, but only when nothing is loaded yet; an
        // existing list stays on screen.
        if (errorCode == 1) {
            if (dataList == null || dataList.size() <= 0) {
                updateEmptyView(true, true);
            }
        } else if (errorCode == 2) {
            if (dataList == null || dataList.size() <= 0) {
                updateEmptyView(true, true);
            }
        } else if (result.requestSuccess()) {
            // A non-empty success replaces dataList outright rather than merging, so earlier pages
            // are dropped and paging starts over from this result.
            if (result.size() > 0) {
                this.dataList = result;
                recyclerView.a();

                setFooterVisible(true);
                onDataReceived(dataList);
                // hasMore picks b() when this page is the last and a(1) when more can follow,
                // matching the load-more path.
                if (!dataList.hasMore()) { //判断结果是否浏览完
                    recyclerView.b();
                } else {
                    recyclerView.a(1);
                }
            } else {
                // Unlike the failure branches, an empty successful refresh shows the no-resource
                // text even if older data is loaded.
                updateEmptyView(true, false);
            }
        } else {
            if (dataList == null || dataList.size() <= 0) {
                updateEmptyView(true, false);
            }
        }
    }

    /**
     * Failures leave dataList unchanged: codes 1 and 2 toast their network messages and call
     * a(-1), a server-side failure toasts its message and calls a(0).
     */
    private void handleLoadMoreResult(BaseListResult result, int errorCode) {
        if (errorCode == 1) {
            showToast(R.string.network_exception_retry_later);
            recyclerView.a(-1);
        } else if (errorCode == 2) {
            showToast(R.string.network_timeout);
            recyclerView.a(-1);
        } else if (result.requestSuccess()) {
            if (result.size() > 0) {
                // dataList is non-null here because loadMore only sends once it is set; adapter is
                // never assigned in this class, so the subclass must set it before pages arrive.
                dataList.merge(result);
                onMoreDataReceived(result);
                // onMoreDataReceived runs first so the subclass can update its data before the
                // adapter is told to redraw.
                adapter.notifyDataSetChanged();
                if (!dataList.hasMore()) { //判断结果是否浏览完
                    recyclerView.b();
                } else {
                    recyclerView.a(1);
                }
            } else {
                // A successful but empty page is treated like the last page.
                recyclerView.b();
            }
        } else {
            showToastText(result.getMessage());
            recyclerView.a(0);
        }
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            onFragmentShow();
        } else {
            onFragmentHide();
        }
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        refresh();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Refresh starts only when PtrDefaultHandler finds the list cannot scroll further up, so
        // pulling mid-list scrolls instead.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
    }

    /**
     * visible=true swaps the list for the empty view, but only if the view and its text exist and
     * activity is attached; visible=false always shows the list and hides any inflated empty view.
     */
    protected void updateEmptyView(boolean visible, boolean isNetworkError) {
        if (visible) {
            ensureEmptyView();
            if (emptyText != null && activity != null && emptyView != null) {
                if (isNetworkError) {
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
}
