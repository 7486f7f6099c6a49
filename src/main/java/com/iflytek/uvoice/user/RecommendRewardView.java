/*
 * Lists the rewards earned by recommending friends: a header with total coins and users, a
 * pull-to-refresh paged list, and stub views for load failures and for no rewards. onDelayedTask
 * loads the cached list for the user id and posts message 1510. On that message, onMessage shows
 * the list, then either sends the first-page request directly or calls refreshList, which posts
 * ptrFrame.e() after a delay; onRefreshBegin sends the request. The first-page and load-more
 * requests are held in separate fields, and onResponse routes each response by comparing it with
 * them. getResultIntent returns the loaded list so the calling page can update its own summary.
 */
package com.iflytek.uvoice.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.domain.b.UserManager;
import com.iflytek.domain.result.BaseListResult;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.http.user.RechargeRecommendListRequest;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.user.Recharge_recommend_listResult;
import com.iflytek.uvoice.user.adapter.RecommendRewardAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 推荐好友获取声币详情界面
 */
public class RecommendRewardView extends AnimationPageBase implements
        View.OnClickListener, HttpCallback, XRecyclerView.a_2, PtrHandler
{
    private PtrClassicFrameLayout ptrFrame;
    private LinearLayoutManager layoutManager;
    private XRecyclerView recyclerView;
    private TextView rewardTips; // 奖励提示文本
    private View shengbiLayout; // 声币
    private View userLayout; // 用户数量
    private TextView shengbiCount; // 声币数量
    private TextView userCount; // 用户数量
    /**
     * Cleared once inflated, after which inflateEmptyView relies on emptyView instead.
     */
    private ViewStub queryFailedStub; // 查询失败的空在文本ViewStub
    private TextView emptyImage; // 查询失败展示文本
    private View emptyView; // 空在文本
    /**
     * Also cleared once inflated, so the no-coins view is built at most once.
     */
    private ViewStub recommendEmptyStub; // 声币数为0的空在文本ViewStub
    private View noShengbiView; // 声币数为0时的空在文本
    private TextView noShengbiText;
    private RecommendRewardAdapter rewardAdapter;
    /**
     * The list on screen: from cache at start, replaced by each successful first page, extended by
     * further pages, and returned to the caller in getResultIntent.
     */
    private Recharge_recommend_listResult rewardList;
    /**
     * Held apart from moreRewardRequest so onResponse can tell a first-page response from a
     * further page.
     */
    private RechargeRecommendListRequest recommendListRequest;
    private RechargeRecommendListRequest moreRewardRequest;

    public RecommendRewardView(AnimationActivity activity)
    {
        super(activity);
    }

    /**
     * 推荐列表请求返回
     */
    private void onRecommendLoaded(BaseListResult result, int errorCode)
    {
        ptrFrame.d();
        // Codes 1 and 2 are handled alike: the network-failure empty view appears only if no
        // entries are held, so a failed refresh keeps a cached list on screen.
        if (errorCode == 1)
        {
            if (rewardList == null || rewardList.size() <= 0)
            {
                showEmptyState(true, true);
            }
        }
        else if (errorCode == 2)
        {
            if (rewardList == null || rewardList.size() <= 0)
            {
                showEmptyState(true, true);
            }
        }
        else if (result.requestSuccess())
        {
            // A successful first page replaces the list and the cache for the current user, which
            // RecommendFdsView reads on its next load.
            rewardList = (Recharge_recommend_listResult) result;
            recyclerView.a();
            showContent();
            AppCache.saveRechargeRecommend(rewardList, UserManager
                    .getInstance().getUserId());
            // Whether the server reports more pages decides between recyclerView.b() and
            // recyclerView.a(1).
            if (!rewardList.hasMore())
            {
                recyclerView.b();
            }
            else
            {
                recyclerView
                        .a(1);
            }
        }
        else
        {
            // A server-side failure with no entries shows the query-failed text instead of the
            // network text.
            if (rewardList == null || rewardList.size() <= 0)
            {
                showEmptyState(true, false);
            }
        }
    }

    /**
     * 显示或隐藏空在显示View
     * 
     * @param show true为追加空在弹窗并显示弹窗隐藏列表，false为隐藏空在弹窗显示列表
     * @param emptyState true为网络失败文本，false为查询失败文本
     */
    private void showEmptyState(boolean show, boolean emptyState)
    {
        // Showing inflates the failure view on first use, and the list is hidden only if inflation
        // produced both views; hiding never inflates anything.
        if (show)
        {
            inflateEmptyView();
            if (emptyImage != null && emptyView != null)
            {
                if (emptyState)
                {
                    emptyImage.setText(R.string.net_fail_tip);
                }
                else
                {
                    emptyImage.setText(R.string.no_resource_try_click_again);
                }
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            recyclerView.setVisibility(View.VISIBLE);
            if (emptyView != null)
            {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 加载更多推荐列表请求返回
     */
    private void onMoreLoaded(BaseListResult result, int errorCode)
    {
        // Network and timeout errors toast and pass -1 to the list, a server failure toasts its
        // message and passes 0, and only success changes rewardList.
        if (errorCode == 1)
        {
            showToastId(R.string.network_exception_retry_later);
            recyclerView.a(-1);
            return;
        }
        if (errorCode == 2)
        {
            showToastId(R.string.network_timeout);
            recyclerView.a(-1);
            return;
        }
        if (result.requestSuccess())
        {
            if (result.size() > 0)
            {
                // The page's fields and entries are merged into rewardList before the adapter is
                // told to redraw; hasMore is then checked on the merged list.
                rewardList.merge(result);
                rewardList.add(((Recharge_recommend_listResult) result).rechargeRecommends);
                rewardAdapter.notifyDataSetChanged();
                if (!rewardList.hasMore())
                {
                    recyclerView.b();
                }
                else
                {
                    recyclerView
                            .a(1);
                }
            }
            else
            {
                // An empty successful page ends paging the same way a list with no more pages
                // does.
                recyclerView.b();
            }
        }
        else
        {
            showToast(result.getMessage());
            recyclerView
                    .a(0);
        }
    }

    /**
     * 根据声币和用户数的多少选择汇总文字的大小
     */
    private int pickSummaryTextSize(int count)
    {
        // The size drops by 6 for each extra digit: under 100 gives 54, under 1000 gives 48, down
        // to 24 for a million or more. For example, 2500 fails the first two checks and gets 42.
        if (count < 100)
        {
            return 54;
        }
        else if (count < 1000)
        {
            return 48;
        }
        else if (count < 10000)
        {
            return 42;
        }
        else if (count < 100000)
        {
            return 36;
        }
        else if (count < 1000000)
        {
            return 30;
        }
        return 24;
    }

    /**
     * 显示推荐好友列表及其奖励
     */
    private void showContent()
    {
        if (rewardList != null)
        {
            // Both totals zero or less shows the no-coins view in place of the list; any other
            // list shows the header and entries. A null list changes nothing.
            if (rewardList.total_count <= 0
                    && rewardList.total_user_count <= 0)
            {
                inflateNoShengbiView();
                if (noShengbiView != null)
                {
                    noShengbiView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
            else
            {
                recyclerView.setVisibility(View.VISIBLE);
                if (noShengbiView != null)
                {
                    noShengbiView.setVisibility(View.GONE);
                }
                showSummary();
                showRewardList();
            }
        }
    }

    /**
     * 显示汇总：直接展示声币数和人数
     */
    private void showSummary()
    {
        if (rewardList != null)
        {
            // Both numbers get a size and the smaller is used, so coins and users share one font
            // size. For example, 1500 coins give 42 and 8 users give 54, so both use 42; the span
            // covers only the digits, not the suffix.
            int shengBiCounts = NumberUtils.parseCount(rewardList.getCoinAmount());
            int shengBiTextSize = pickSummaryTextSize(shengBiCounts);
            int useCountTextSize = pickSummaryTextSize(rewardList.total_user_count);
            int textSize = Math.min(shengBiTextSize, useCountTextSize);
            String shengbi = rewardList.getCoinAmount();
            SpannableString shengbiString = new SpannableString(
                    String.format("%s声币", shengbi));
            // 设置字体大小
            shengbiString.setSpan(
                    new AbsoluteSizeSpan(textSize, true),
                    0, shengbi.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            shengbiCount.setText(shengbiString);

            String count = String.valueOf(rewardList.total_user_count);
            SpannableString countString = new SpannableString(
                    String.format("%s人", count));
            // 设置字体大小
            countString.setSpan(
                    new AbsoluteSizeSpan(textSize, true),
                    0, count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            userCount.setText(countString);

            // The coin column weight is the integer ratio of the coin text length to the user text
            // length, capped at 2, and coin texts shorter than three characters always get 1. For
            // example, "12345" coins and "7" users give 5, capped to 2, so coins take two thirds
            // of the width.
            int weight = shengbi.length()/count.length();
            LinearLayout.LayoutParams shengbiParams = (LinearLayout.LayoutParams) shengbiLayout
                    .getLayoutParams();
            LinearLayout.LayoutParams userParams = (LinearLayout.LayoutParams) userLayout
                    .getLayoutParams();
            shengbiParams.weight = weight > 2 ? 2 : weight;
            if (shengbi.length() < 3)
            {
                shengbiParams.weight = 1f;
            }
            userParams.weight = 1f;
            shengbiLayout.setLayoutParams(shengbiParams);
            userLayout.setLayoutParams(userParams);
        }
    }

    /**
     * 显示推荐列表
     */
    private void showRewardList()
    {
        if (rewardList != null)
        {
            // The adapter is created and attached once; later calls hand it the new entries.
            if (rewardAdapter == null)
            {
                rewardAdapter = new RecommendRewardAdapter(
                        rewardList.rechargeRecommends);
                recyclerView.setAdapter(rewardAdapter);
            }
            else
            {
                rewardAdapter.setRewards(rewardList.rechargeRecommends);
            }
        }
    }

    /**
     * 请求推荐好友列表
     */
    private void requestRewardList()
    {
        cancelRewardListRequest();
        // First page for the current user id with the arguments 20, 0 and 3; loadMoreRewards uses
        // the same values with page_number + 1.
        recommendListRequest = new RechargeRecommendListRequest(this, 20, 0,
                UserManager.getInstance().getUserId(), 3);
        recommendListRequest.send(activity);
    }

    private void cancelRewardListRequest()
    {
        if (recommendListRequest != null)
        {
            recommendListRequest.cancel();
            recommendListRequest = null;
        }
    }

    /**
     * 加载更多推荐好友列表
     */
    private boolean loadMoreRewards()
    {
        // Returns false without sending when nothing is loaded or the server reports no more
        // pages, which i_ answers by calling recyclerView.b().
        if (rewardList != null && rewardList.hasMore())
        {
            cancelMoreRequest();
            moreRewardRequest = new RechargeRecommendListRequest(this, 20,
                    rewardList.page_number + 1,
                    UserManager.getInstance().getUserId(), 3);
            moreRewardRequest.send(activity);
            return true;
        }
        return false;
    }

    private void cancelMoreRequest()
    {
        if (moreRewardRequest != null)
        {
            moreRewardRequest.cancel();
            moreRewardRequest = null;
        }
    }

    /**
     * 显示网络异常或查询失败文本 网络失败文本与声币数为0时文本布局一致，文本不同
     */
    private void inflateEmptyView()
    {
        // Inflated only once; the view also acts as a retry button through onClick.
        if (emptyView == null && queryFailedStub != null)
        {
            emptyView = queryFailedStub.inflate();
            emptyImage = (TextView) emptyView.findViewById(R.id.empty_image);
            emptyView.setOnClickListener(this);
            queryFailedStub = null;
        }
    }

    /**
     * 显示声币数为0时空在文本，字体大小同声币数量
     */
    private void inflateNoShengbiView()
    {
        if (noShengbiView == null && recommendEmptyStub != null)
        {
            noShengbiView = recommendEmptyStub.inflate();
            noShengbiText = (TextView) noShengbiView
                    .findViewById(R.id.noshengbi);
            // Only the leading "0" is enlarged, to 54dp, the size pickSummaryTextSize gives any
            // count under 100, so it matches the header.
            SpannableString noShengbiString = new SpannableString("0声币");
            noShengbiString.setSpan(new AbsoluteSizeSpan(54, true), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            noShengbiText.setText(noShengbiString);
            recommendEmptyStub = null;
        }
    }

    /**
     * Hides any failure view so the list is visible, then posts ptrFrame.e() with a 600 delay; it
     * does nothing before createView has set ptrFrame.
     */
    private void refreshList()
    {
        if (ptrFrame != null)
        {
            showEmptyState(false, false);
            ptrFrame.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    ptrFrame.e();
                }
            }, 600);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }

    @Override
    protected void onMessage(Message msg)
    {
        switch (msg.what)
        {
        case 1510:
            showContent();
            // A cached list with both totals zero is fetched directly instead of through
            // refreshList; a null cache goes through refreshList.
            if (null != rewardList && rewardList.total_count <= 0
                    && rewardList.total_user_count <= 0)
            {
                requestRewardList();
            }
            else
            {
                refreshList();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onTimedOut(LoadingDialog dlg, int which)
    {

    }

    @Override
    public void onResponse(HttpResponse2 response, int errorCode)
    {
        // Responses for requests that no longer match either field are dropped.
        if (response.getHttpRequest() == recommendListRequest)
        {
            onRecommendLoaded((BaseListResult) response, errorCode);
        }
        else if (response.getHttpRequest() == moreRewardRequest)
        {
            onMoreLoaded((BaseListResult) response, errorCode);
        }
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame)
    {
        // Every pull-to-refresh reloads the first page.
        requestRewardList();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
    {
        // The check uses recyclerView rather than the content view passed in, so a pull is allowed
        // only when the list itself can be pulled down.
        return PtrDefaultHandler
                .checkContentCanBePulledDown(frame, recyclerView, header);
    }

    @Override
    protected void onDelayedTask()
    {
        AppCache.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Read in the runnable handed to AppCache.post; the list is shown only after
                // message 1510 reaches messageHandler.
                rewardList = AppCache.getRechargeRecommend(UserManager
                        .getInstance().getUserId());
                messageHandler.obtainMessage(1510)
                        .sendToTarget();
            }
        });
    }

    @Override
    protected View createView()
    {
        View view = LayoutInflater.from(activity).inflate(
                R.layout.recommendreward_layout, null);
        // 列表
        recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false);
        // Loading more is enabled and reported to this object, which answers in i_.
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(this);
        // 提示文本
        rewardTips = (TextView) view.findViewById(R.id.reward_tips);
        // 下拉刷新
        ptrFrame = (PtrClassicFrameLayout) view
                .findViewById(R.id.rotate_header_web_view_frame);
        ptrFrame.a(true);
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setKeepHeaderWhenRefresh(true);
        ptrFrame.setPtrHandler(this);
        // 头部
        View headerView = LayoutInflater.from(activity).inflate(
                R.layout.recommendreward_header_layout, null);
        shengbiLayout = headerView.findViewById(R.id.shengbi_layout);
        userLayout = headerView.findViewById(R.id.user_layout);
        shengbiCount = (TextView) headerView.findViewById(R.id.shengbi_count);
        userCount = (TextView) headerView.findViewById(R.id.user_count);
        // The totals header is added to the list, so it scrolls with the entries and is hidden
        // whenever the list is.
        recyclerView.a(headerView);
        // 空在文本
        queryFailedStub = (ViewStub) view
                .findViewById(R.id.query_failed_view_stub);
        recommendEmptyStub = (ViewStub) view
                .findViewById(R.id.recommend_empty_view_stub);

        String peiyin_qq = activity.getString(R.string.peiyinge_QQ);
        AppBaseConfigResult result = AppCache
                .getAppBaseConfig();
        // A non-blank QQ from the cached base config overrides the built-in one, and is formatted
        // with the app name into the tip.
        if (result != null && StringUtils.isNotBlank(result.qq))
        {
            peiyin_qq = result.qq;
        }
        rewardTips.setText(String.format(
                activity.getString(R.string.agent_tips),
                activity.getString(R.string.app_name), peiyin_qq));
        return view;
    }

    @Override
    public CharSequence getTitle()
    {
        return "奖励查看";
    }

    @Override
    public void i_()
    {
        // Load-more callback: when loadMoreRewards sends nothing, recyclerView.b() is called at
        // once.
        if (!loadMoreRewards())
        {
            recyclerView.b();
        }

    }

    @Override
    public Intent getResultIntent()
    {
        // Returns null until a list exists; otherwise the list travels under "result", the key
        // RecommendFdsView reads in onActivityResult.
        Intent intent = null;
        if (rewardList != null)
        {
            intent = new Intent();
            intent.putExtra("result", rewardList);
        }
        return intent;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
    }

    @Override
    public void onClick(View v)
    {
        // Tapping the failure view retries through refreshList.
        if (v == emptyView)
        {
            refreshList();
        }

    }

}
