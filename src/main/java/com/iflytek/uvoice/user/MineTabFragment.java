/*
 * Builds the "mine" tab: a ListView whose header shows the user's login state, avatar, nickname,
 * coins, VIP badge and works, store and draft counts, and whose rows are menu entries that open
 * other screens, asking for login first where needed. onViewCreated wires the header, builds the
 * fixed menu and requests an optional ad row. onResume redraws the header from UserManager,
 * measures the cache size and starts two requests that share a countdown, so at most one
 * network-failure toast appears after both have answered. Ad impression, click and deep-link
 * outcomes are reported by sending each monitor URL through UserAgentRequest, and a local
 * broadcast redraws the coin balance.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.system.StoragePaths;
import com.iflytek.common.util.FileHelper;
import com.iflytek.common.util.PrefsUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.ToastUtils;
import com.iflytek.controlview.dialog.MessageDialog;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.domain.b.UserManager;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.DraftBoxActivity;
import com.iflytek.uvoice.util.H5UrlBuilder;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.AppState;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.AdRequest;
import com.iflytek.uvoice.http.request.UserAgentRequest;
import com.iflytek.uvoice.http.request.UserVipInfoRequest;
import com.iflytek.uvoice.http.user.UserDataStatRequest;
import com.iflytek.uvoice.http.result.AdsResult;
import com.iflytek.uvoice.http.result.user.User_data_statResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.config.App_upgradeResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.user.adapter.MineTabAdapter;
import com.iflytek.uvoice.user.settings.FeedbackActivity;
import com.iflytek.uvoice.user.settings.SettingsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Header views are found once in onViewCreated and then updated by refreshUserInfo, the coin
 * receiver and the request callbacks, so those paths expect onViewCreated to have run first.
 */
public class MineTabFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private View headerView;
    private SimpleDraweeView avatarView;
    private TextView nicknameView;
    private ImageView vipIconView;
    private TextView coinsView;
    private TextView buyVipView;
    TextView worksCountView; // 作品 个数
    TextView storeCountView; // 声库 个数
    TextView draftCountView; // 草稿箱 个数
    private View titleBarView;
    private View loginButton;// 登录按钮
    private View arrowView; // 右箭头, 未登录时隐藏
    private View myWorksView; // 作品 按钮
    private View myStoreView; // 声库 按钮
    private View myDraftView; // 草稿箱 按钮
    private View newWorksBadge; //新作品标记
    private View newStoreBadge; //新声库标记
    private View loginInfoView; // 已登录后显示的信息
    private View logoutInfoView; // 未登录时显示的信息
    private View shengbiInfoView; // 声币信息图标

    /**
     * Both requests are kept in fields so a new round can cancel the old one before sending, and
     * onDestroyView can cancel whatever is still in flight.
     */
    private UserVipInfoRequest userInfoRequest = null;
    private UserDataStatRequest mineListRequest = null;
    private CoinsReceiver coinsReceiver;
    /**
     * Countdown of outstanding header requests for the current round; loadData sets it to 2 and
     * each finished request lowers it by one through onRequestFinished.
     */
    private final AtomicInteger pendingRequests = new AtomicInteger(0);
    /**
     * Set to 2 by DataStatCallback when its request fails, read once the countdown runs out, then
     * put back to 0 by onRequestFinished or the next loadData.
     */
    int loadState = 0; //加载状态: 0-初始,2-失败

    MineTabAdapter adapter;
    /**
     * Row order is click order: menu index equals the ListView position minus one, because the
     * header takes position 0.
     */
    ArrayList<MinetabItem> menuItems;
    /**
     * Holds the last ad response that passed the checks in tryLazyLoad; while it is null no ad row
     * exists and no monitor URLs are sent.
     */
    AdsResult adsResult;
    /**
     * Makes the ad impression URLs go out at most once for this fragment instance, even though the
     * visibility hint can turn true many times.
     */
    private boolean impressionSent = false;

    private MinetabItem recommendFdsItem;
    private MinetabItem anchorRecruitItem;
    private MinetabItem clearCacheItem;
    private MinetabItem aboutItem;
    MinetabItem recommendCodeItem;
    MinetabItem adItem;
    /**
     * Records the entry that triggered the latest login request, written by startLogin before
     * LoginActivity opens.
     */
    private int loginRequestType;

    /**
     * Callback for the VIP info request, handed to each new UserVipInfoRequest in
     * startUserInfoRequest.
     */
    private final HttpCallback userInfoCallback = new MineTabFragmentClosure4(this);

    /**
     * Fills the three count views and then lowers the request countdown; one instance serves every
     * UserDataStatRequest.
     */
    private final HttpCallback mineListCallback = new DataStatCallback(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.minetab_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.tablist);
        // Inflated without a parent because the ListView adopts it through addHeaderView, so it
        // scrolls with the rows and shifts every row position by one.
        headerView = LayoutInflater.from(activity).inflate(R.layout.minetab_header_layout, null);
        avatarView = (SimpleDraweeView) headerView.findViewById(R.id.header_img);
        avatarView.setOnClickListener(this);
        nicknameView = (TextView) headerView.findViewById(R.id.caller);
        vipIconView = (ImageView) headerView.findViewById(R.id.caller_vip);
        coinsView = (TextView) headerView.findViewById(R.id.shengbi);
        buyVipView = (TextView) headerView.findViewById(R.id.buy_vip);
        buyVipView.setOnClickListener(this);
        worksCountView = (TextView) headerView.findViewById(R.id.my_work_number);
        storeCountView = (TextView) headerView.findViewById(R.id.my_store_number);
        draftCountView = (TextView) headerView.findViewById(R.id.my_draft_number);
        titleBarView = view.findViewById(R.id.minetab_title);
        // The title bar starts fully transparent and only becomes visible as scrollListener reacts
        // to the header scrolling away.
        titleBarView.setAlpha(0f);
        loginButton = headerView.findViewById(R.id.loginbtn);
        loginButton.setOnClickListener(this);
        arrowView = headerView.findViewById(R.id.arrow);
        arrowView.setOnClickListener(this);
        myWorksView = headerView.findViewById(R.id.myworks);
        myStoreView = headerView.findViewById(R.id.mystore);
        myDraftView = headerView.findViewById(R.id.mydraft);
        myWorksView.setOnClickListener(this);
        myStoreView.setOnClickListener(this);
        myDraftView.setOnClickListener(this);
        newWorksBadge = headerView.findViewById(R.id.newworks);
        newStoreBadge = headerView.findViewById(R.id.newstore);
        loginInfoView = headerView.findViewById(R.id.login_info);
        logoutInfoView = headerView.findViewById(R.id.logout_info);
        shengbiInfoView = headerView.findViewById(R.id.shengbi_info);
        headerView.setOnClickListener(this);

        // The header is added before initMenuItems calls setAdapter, since older platform
        // ListViews reject addHeaderView once an adapter is set.
        listView.addHeaderView(headerView);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(scrollListener);

        initMenuItems();

        // Requests the ad row now; the menu list must already exist because the response inserts
        // into menuItems and notifies the adapter.
        tryLazyLoad();
    }

    /**
     * Fades the title bar in as the header scrolls up, capping opacity at 0.9 so the bar never
     * becomes fully opaque.
     */
    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // 是否滚动至头顶
            if (firstVisibleItem == 0) {
                View firstVisibleItemView = view.getChildAt(0);
                if (firstVisibleItemView != null) {
                    float itemHeight = firstVisibleItemView.getHeight();
                    float itemTop = (float) firstVisibleItemView.getTop();
                    float listViewTop = (float) view.getTop();
                    // Alpha grows four times faster than the fraction of the header scrolled away;
                    // with the list top at 0, a 400 px header whose top is at -50 gives 50 * 4 /
                    // 400 = 0.5, and from -90 onward the value is clamped to 0.9.
                    float alpha = (listViewTop - itemTop) * 4 / itemHeight;
                    titleBarView.setAlpha((alpha > 0.9f) ? 0.9f : alpha);
                }
            } else {
                // Once the header has left the screen the first visible child is a menu row, so
                // the bar is simply held at the cap.
                titleBarView.setAlpha(0.9f);
            }
        }
    };

    /**
     * Only acts once initMenuItems has created the adapter, because it touches menu items and must
     * refresh the list.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && adapter != null) {
            // The impression goes out the first time the tab is shown after an ad has loaded; an
            // ad that arrives while the tab is already visible is counted at the next visible
            // hint.
            if (!impressionSent && adsResult != null) {
                sendMonitorUrls(adsResult.impr_url);
                impressionSent = true;
            }
            App_upgradeResult appUpgradeInfo = UVoiceApplication.getInstance().getHelper().upgradeResult;
            if (appUpgradeInfo != null && appUpgradeInfo.is_need_upgrade != 0) {
                SharedPreferences preferences = PrefsUtils.getSharedPreferences(activity, "upgrade_sp");
                String targetVersionNo = preferences.getString("key_upgrade_target_no", "");

                // The About dot shows only when the saved target version exists and differs from
                // the current upgrade target, so each new target relights it until openSettings
                // saves that target.
                if (targetVersionNo == null || appUpgradeInfo.target_version_no == null || targetVersionNo.equals(appUpgradeInfo.target_version_no)) {
                    aboutItem.hasRedPoint = false;

                } else {
                    aboutItem.hasRedPoint = true;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Page start and end are reported with matching ids, and showing the tab also asks the service
     * to refresh the user's extended info.
     */
    @Override
    protected void onVisibilityChanged(boolean visible) {
        if (visible) {
            UVoiceService.startUserExtInfo(activity);
            onFragmentShow();
            SunflowerHelper.onPageStart(activity, "0800000_06");
        } else {
            onFragmentHide();
            SunflowerHelper.onPageEnd(activity, "0800000_07", "0800000_06");
        }
    }

    /**
     * The first lazy load counts as a page start just like a later visibility change, though
     * without the service refresh.
     */
    @Override
    protected void onLazyLoad() {
        onFragmentShow();
        SunflowerHelper.onPageStart(activity, "0800000_06");
    }

    /**
     * Every return to the tab redraws the header, restarts both header requests through
     * refreshUserInfo and recomputes the cache size text.
     */
    @Override
    public void onResume() {
        super.onResume();

        UVoiceService.startUserExtInfo(activity);
        refreshUserInfo();
        refreshCacheSize();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registered here and removed in onDestroy, so coin updates keep arriving while the view
        // is destroyed and rebuilt; the null check in registerCoinsReceiver prevents a double
        // registration.
        registerCoinsReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Both request callbacks write to header views, so they are cancelled together with the
        // view that owns them.
        cancelUserInfoRequest();
        cancelMineListRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onActivityCreated.
        unregisterCoinsReceiver();
    }

    /**
     * Builds the fixed rows; each item's first argument is the type that onMenuItemSelected
     * switches on, and START, MID and END statuses mark the first, middle and last rows of a
     * visual group.
     */
    private void initMenuItems() {
        menuItems = new ArrayList<>();
        // Group one holds VIP, recharge and consumption records; refreshUserInfo reads index 0 as
        // the VIP item, so this row must stay first.
        menuItems.add(new MinetabItem(0, R.drawable.minetab_vip, getString(R.string.minetab_vip), MinetabItem.ItemStatus.STARTITEM));
        menuItems.add(new MinetabItem(2, R.drawable.minetab_recharge, getString(R.string.minetab_recharge), MinetabItem.ItemStatus.MIDITEM));
        menuItems.add(new MinetabItem(3, R.drawable.minetab_cosumption, getString(R.string.minetab_comsumption), MinetabItem.ItemStatus.ENDITEM));
        recommendFdsItem = new MinetabItem(5, R.drawable.minetab_recommendfds, getString(R.string.minetab_recommendfds), MinetabItem.ItemStatus.STARTITEM);
        SharedPreferences preferences = PrefsUtils.getSharedPreferences(activity, "recommend_make_coin");
        // Defaults to true, so the red dot shows until openRecommendFds saves false the first time
        // the row is tapped.
        boolean needMakeCoin = preferences.getBoolean("key_make_coin", true);
        if (needMakeCoin)
            recommendFdsItem.hasRedPoint = true;
        else
            recommendFdsItem.hasRedPoint = false;
        menuItems.add(recommendFdsItem);
        // Ends its group only until an ad arrives; tryLazyLoad then inserts the ad right after it
        // and turns this row into a middle item.
        recommendCodeItem = new MinetabItem(6, R.drawable.minetab_recommendcode, getString(R.string.minetab_recommendcode), MinetabItem.ItemStatus.ENDITEM);
        menuItems.add(recommendCodeItem);
        anchorRecruitItem = new  MinetabItem(8,R.drawable.recruit,getString(R.string.settings_recruit), MinetabItem.ItemStatus.STARTITEM);
        SharedPreferences preferences1= PrefsUtils.getSharedPreferences(activity, "anchor_recruit");
        // Same persisted red-dot pattern as recommend friends, cleared by openAnchorRecruit.
        boolean isAlwaysRecruit = preferences1.getBoolean("key_anchor_recruit", true);
        if (isAlwaysRecruit)
            anchorRecruitItem.hasRedPoint = true;
        else
            anchorRecruitItem.hasRedPoint = false;
        menuItems.add(anchorRecruitItem);
        menuItems.add(new MinetabItem(7, R.drawable.minetab_feedback, getString(R.string.settings_feedback), MinetabItem.ItemStatus.MIDITEM));
        clearCacheItem = new MinetabItem(9, R.drawable.minetab_clear, getString(R.string.settings_clearcache), MinetabItem.ItemStatus.MIDITEM);
        menuItems.add(clearCacheItem);
        aboutItem = new MinetabItem(4, R.drawable.minetab_about, getString(R.string.minetab_about), MinetabItem.ItemStatus.ENDITEM);
        menuItems.add(aboutItem);

        // Adapter and list share the same menuItems instance, so later edits to items or the list
        // appear after notifyDataSetChanged.
        adapter = new MineTabAdapter(activity, menuItems);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // The avatar, the arrow and the login button all lead to account editing, which itself
        // falls back to login when logged out; the header's own click lands here but matches no
        // branch.
        if (v == avatarView || v == arrowView || v == loginButton) {
            openUserAccountEdit();
        } else if (v == buyVipView) {
            openVipCenter();
        } else if (v == myWorksView) {
            openMyWorks();
        } else if (v == myStoreView) {
            openMyStore();
        } else if (v == myDraftView) {
            openDraftBox();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Removes the header's slot: a tap on the first menu row arrives as position 1 and becomes
        // index 0, while a header tap becomes -1 and fails the range check.
        position -= 1; //减去ListView HeaderView

        if (menuItems != null && position >= 0 && position < menuItems.size()) {
            MinetabItem item = menuItems.get(position);
            onMenuItemSelected(item);
        }
    }

    // 点击了广告条
    private void handleAdClick() {
        // The click is reported before navigating, whether or not a deep link is present.
        if (adsResult != null) {
            sendMonitorUrls(adsResult.click_url);
        }

        // A non-blank deep link is tried first; if parsing or launching throws, failure code "3"
        // is reported and the landing page opens instead, while a successful launch reports "0".
        if (adsResult != null && StringUtils.isNotBlank(adsResult.deep_link)) {
            try {
                Uri uri = Uri.parse(adsResult.deep_link);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityWithAnim(intent);

                if (adsResult != null) {
                    sendMonitorUrlsWithCode(adsResult.deep_link_monitor_url, "0");
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (adsResult != null) {
                    sendMonitorUrlsWithCode(adsResult.deep_link_monitor_url, "3");
                }
                openAdLanding();
            }
        } else {
            openAdLanding();
        }
    }

    /**
     * Replaces every ERROR_CODE placeholder in a monitor URL with the given code; replaceAll
     * treats the first argument as a regular expression, and a null URL gives null, which
     * sendMonitorRequest then skips.
     */
    public String fillErrorCode(String monitorUrl, String errorCode) {
        String urlErrorCode = null;
        if (monitorUrl != null) {
            urlErrorCode = monitorUrl.replaceAll("ERROR_CODE", errorCode);
        }
        return urlErrorCode;
    }

    /**
     * Opens the in-app web page only when the ad has both a title and a landing URL; otherwise the
     * click does nothing further.
     */
    private void openAdLanding() {
        if (adsResult != null && StringUtils.isNotBlank(adsResult.title)
                && StringUtils.isNotBlank(adsResult.landing)) {
            Intent intent = new Intent(activity, CommonH5Activity.class);
            intent.putExtra("link_url", adsResult.landing);
            intent.putExtra("title", adsResult.title);
            startActivityWithAnim(intent);
        }
    }

    private void openFeedback() {
        Intent intent = new Intent(activity, FeedbackActivity.class);
        // Launched for a result so onActivityResult can show the success toast after feedback is
        // sent.
        launchForResult(intent, FEEDBACK_SUCCESS, R.anim.push_left_in, R.anim.push_right_out);
        SunflowerHelper.onEvent(getContext(), "0800006_01");
    }

    /**
     * The open* methods for account screens share one pattern: go straight to the screen when
     * logged in, otherwise open login tagged with the entry type.
     */
    private void openVipCenter() {
        if (UserManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent(activity, VipCenterActivity.class);
            startActivityWithAnim(intent);
        } else {
            startLogin(TYPE_VIPCENTER);
        }
    }

    private void openMyWorks() {
        if (UserManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent(activity, MyWorksActivity.class);
            startActivityWithAnim(intent);
        } else {
            startLogin(TYPE_MYWIRKS);
        }
    }

    private void openMyStore() {
        if (UserManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent(activity, MyStoreActivity.class);
            startActivityWithAnim(intent);
        } else {
            startLogin(TYPE_MYSTORE);
        }
    }

    private void openDraftBox() {
        if (UserManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent(activity, DraftBoxActivity.class);
            startActivityWithAnim(intent);
        } else {
            // Asks for login with the same entry type as openMyStore.
            startLogin(TYPE_MYSTORE);
        }
    }

    private void openRecharge() {
        if (UserManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent(activity, RechargeActivity.class);
            startActivityWithAnim(intent);
        } else {
            startLogin(TYPE_DINGZHI);
        }
        // The click event is logged whether the user went to recharge or to login.
        SunflowerHelper.onEvent(getContext(), "0800002_01");
    }

    private void openConsumptionRecord() {
        if (UserManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent(activity, ConsumptionRecordActivity.class);
            startActivityWithAnim(intent);
        } else {
            startLogin(TYPE_SHENGBIRECORD);
        }
        SunflowerHelper.onEvent(getContext(), "0800003_01");
    }

    private void openSettings() {
        // Tapping About while its dot is lit saves the current upgrade target, so
        // setUserVisibleHint finds matching versions and keeps the dot off afterward.
        if (aboutItem != null && aboutItem.hasRedPoint) {
            App_upgradeResult appUpgradeInfo = UVoiceApplication.getInstance().getHelper().upgradeResult;
            if (appUpgradeInfo != null && appUpgradeInfo.target_version_no != null) {
                PrefsUtils.getSharedPreferences(activity, "upgrade_sp")
                        .edit().putString("key_upgrade_target_no", appUpgradeInfo.target_version_no)
                        .apply();
            }
            aboutItem.hasRedPoint = false;
            adapter.notifyDataSetChanged();
        }
        Intent intent = new Intent(activity, SettingsActivity.class);
        startActivityWithAnim(intent);
        SunflowerHelper.onEvent(getContext(), "0800007_01");
    }

    private void openRecommendFds() {
        // The red dot is saved as cleared before the login check, so it stays off even when the
        // user only reaches the login screen.
        SharedPreferences preferences = PrefsUtils.getSharedPreferences(activity, "recommend_make_coin");
        preferences.edit().putBoolean("key_make_coin", false).apply();
        if (recommendFdsItem != null && adapter != null) {
            recommendFdsItem.hasRedPoint = false;
            adapter.notifyDataSetChanged();
        }
        if (UserManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent(activity, RecommendFdsActivity.class);
            // Launched for a result because onActivityResult refreshes extended user info when
            // this screen reports success.
            launchForResult(intent, RECOMMEND_SUCCESS, R.anim.push_left_in, R.anim.push_right_out);
        } else {
            startLogin(TYPE_RECOMMENFDS);
        }
        SunflowerHelper.onEvent(getContext(), "0800004_01");
    }

    private void openRecommendCode() {
        if (UserManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent(activity, RecommendCodeActivity.class);
            launchForResult(intent, RECOMMENDCODE_SUCCESS, R.anim.push_left_in, R.anim.push_right_out);
        } else {
            startLogin(TYPE_RECOMMENCODE);
        }
        SunflowerHelper.onEvent(getContext(), "0800005_01");
    }

    private void  openAnchorRecruit(){
        SharedPreferences preferences = PrefsUtils.getSharedPreferences(activity, "anchor_recruit");
        // Clears the recruit dot persistently before the login check, mirroring openRecommendFds.
        preferences.edit().putBoolean("key_anchor_recruit", false).apply();
        if (anchorRecruitItem != null && adapter != null) {
            anchorRecruitItem.hasRedPoint = false;
            adapter.notifyDataSetChanged();
        }
        if (UserManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent(activity, CommonH5Activity.class);
            // The page URL comes from a string resource passed through H5UrlBuilder together with
            // the activity.
            intent.putExtra("link_url", H5UrlBuilder.buildUrl(getString(R.string.to_be_anchor), activity));
            intent.putExtra("title", "真人主播招募");
            startActivityWithAnim(intent);
        } else {
            startLogin(TYPE_ANCHOR_RECRUIT);
        }
        SunflowerHelper.onEvent(getContext(), "0800004_01");
    }
    //个人信息
    private void openUserAccountEdit() {
        // The event is logged only on the logged-out path, when the tap leads to login.
        if (UserManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent(activity, UserAccountEditActivity.class);
            startActivityWithAnimForResult(intent, R.anim.push_left_in, R.anim.push_right_out);
        } else {
            startLogin(TYPE_USEREDIT);
            SunflowerHelper.onEvent(getContext(), "0800001_01");
        }
    }

    private void onMenuItemSelected(MinetabItem item) {
        // Types match the first constructor argument used in initMenuItems and tryLazyLoad; a type
        // with no case does nothing.
        if (item != null) {
            switch (item.type) {
                case 0:
                    openVipCenter();
                    break;
                case 1:
                    openMyWorks();
                    break;
                case 2:
                    openRecharge();
                    break;
                case 3:
                    openConsumptionRecord();
                    break;
                case 4:
                    openSettings();
                    break;
                case 5:
                    openRecommendFds();
                    break;
                case 6:
                    openRecommendCode();
                    break;
                case 7:
                    openFeedback();
                    break;
                case 8:
                    openAnchorRecruit();
                    break;
                case 9:
                    showClearCacheDialog();
                    break;
                case 10: //广告条
                    handleAdClick();
                    break;
            }
        }
    }

    // 打开登录页, 记录触发登录的入口类型
    private void startLogin(int type) {
        // Stores the entry type and passes the mapped source type to LoginActivity, which is
        // launched for REQUEST_LOGIN so onActivityResult can offer the first-login dialog.
        loginRequestType = type;
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("fromtype", toLoginFromType(loginRequestType));
        launchForResult(intent, REQUEST_LOGIN, R.anim.push_left_in, R.anim.push_right_out);
    }

    // 入口类型 -> 登录页的来源类型
    private int toLoginFromType(int type) {
        // Entry types not listed, such as TYPE_USEREDIT, TYPE_MYSTORE and TYPE_ANCHOR_RECRUIT,
        // fall to the default and send source type 0.
        int fromType = 0;
        switch (type) {
            case TYPE_VIPCENTER:
                fromType = 10;
                break;
            case TYPE_MYWIRKS:
                fromType = 3;
                break;
            case TYPE_DINGZHI:
                fromType = 2;
                break;
            case TYPE_SHENGBIRECORD:
                fromType = 7;
                break;
            case TYPE_RECOMMENFDS:
                fromType = 4;
                break;
            case TYPE_RECOMMENCODE:
                fromType = 5;
                break;
            default:
                break;
        }
        return fromType;
    }

    private void showClearCacheDialog() {
        // Nothing is deleted until the user confirms; cancelling leaves the cache as it is.
        MessageDialog messageDialog = new MessageDialog(activity, "确认清除？", null,
                false);
        messageDialog.setListener(new MessageDialog.ButtonListener() {

            @Override
            public void onConfirm() {
                // Image caches, the works directories and the video zip cache are cleared in a
                // task handed to AppCache.post, and the result is posted back through the fragment
                // handler for the toast and list update.
                AppCache.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader.clearCaches();
                        StoragePaths paths = StoragePaths.getInstance();
                        paths.deleteRecursively(new File(paths.getWorksDir()));
                        paths.deleteRecursively(new File(paths.getWorksCacheDir(activity)));
                        FileHelper.deleteDirectory(paths.getVideoZipCacheDir(activity));
                        handler.postSafely(new Runnable() {
                            @Override
                            public void run() {

                                showToastAndLog(R.string.clear_cache_complete, "");
                                if (clearCacheItem != null) {
                                    String empty = activity.getString(R.string.clear_cache_empty_format);
                                    // After clearing, the row shows the empty text directly
                                    // instead of measuring again.
                                    clearCacheItem.tip = empty;
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onCancel() {
            }

        });

        messageDialog.show();

    }

    private void refreshCacheSize() {
        // Sizes are gathered in a task handed to AppCache.post and the formatted text is applied
        // through handler.postSafely, where it can safely touch the adapter.
        AppCache.post(new Runnable() {

            @Override
            public void run() {
                StoragePaths paths = StoragePaths.getInstance();
                long workCache = paths.folderSize(new File(paths.getWorksDir()))
                        + paths.folderSize(new File(paths.getWorksCacheDir(activity)));
                long imageCache = ImageLoader.getCacheSize();

                // Total size in bytes: video zip cache plus works directories plus image cache,
                // held as a float for the division below.
                final float totalSize = paths.folderSize(new File(paths.getVideoZipCacheDir(activity))) + (workCache + imageCache);

                handler.postSafely(new Runnable() {

                    @Override
                    public void run() {
                        String tip = "";
                        // Under 100 bytes counts as empty, under 1 MiB is shown in K, and anything
                        // larger in M; for example 51,200 bytes shows as 50 K and 2,621,440 bytes
                        // as 2.5 M.
                        if (totalSize < 100) {
                            tip = activity.getString(R.string.clear_cache_empty_format);
                        } else if (totalSize < 1024 * 1024) {
                            float sizeInK = totalSize / 1024;
                            tip = activity.getString(R.string.clear_cache_in_k_format, sizeInK);
                        } else {
                            float sizeInM = totalSize / (1024 * 1024);
                            tip = activity.getString(R.string.clear_cache_in_m_format, sizeInM);
                        }
                        if (clearCacheItem != null) {
                            clearCacheItem.tip = tip;
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    private void refreshUserInfo() {
        final UserManager userManager = UserManager.getInstance();
        // The avatar is loaded whenever user info exists, even while logged out.
        UserInfo userInfo = userManager.userInfo;

        // 设置头像
        if (userInfo != null) {
            ImageLoader.loadUrl(avatarView, userInfo.poster);
        }

        if (userManager.isLoggedIn()) {// 已登录
            loginButton.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);
            logoutInfoView.setVisibility(View.GONE);
            loginInfoView.setVisibility(View.VISIBLE);
            //显示昵称或姓名
            nicknameView.setText(userManager.getDisplayName());
            // A coin value of -1 means the balance has not been fetched yet, so the text shows a
            // placeholder until the coin broadcast or a later refresh delivers it.
            if (userInfo != null && userInfo.coins != -1) {
                //显示真实值
                coinsView.setText(String.format(getString(R.string.my_shengbi), userManager.getCoinsYuan()));
            } else {
                //未拉回数据时原值显示为--
                coinsView.setText(String.format(getString(R.string.my_shengbi), "--"));
            }
        } else {// 未登录
            loginButton.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.GONE);
            logoutInfoView.setVisibility(View.VISIBLE);
            loginInfoView.setVisibility(View.GONE);
            worksCountView.setText(getContext().getString(R.string.mine_no_work));
            storeCountView.setText(getContext().getString(R.string.mine_no_work));
            // Relies on the VIP row staying at index 0; the ad is inserted at index 5, so this
            // holds.
            MinetabItem vipItem = (MinetabItem) adapter.getItem(0);
            vipItem.setVipStatus(MinetabItem.VipStatus.NOTLOGIN);
            adapter.notifyDataSetChanged();
        }

        // The works badge shows when AppState reports active or locked, and the store badge when
        // it reports pending.
        if (AppState.getInstance().isActive() || AppState.getInstance().isLocked()) {
            newWorksBadge.setVisibility(View.VISIBLE);
        } else {
            newWorksBadge.setVisibility(View.GONE);
        }
        if (AppState.getInstance().hasPending()) {
            newStoreBadge.setVisibility(View.VISIBLE);
        } else {
            newStoreBadge.setVisibility(View.GONE);
        }

        // Both header requests are restarted on every refresh, logged in or not; DataStatCallback
        // shows placeholders when the user is not logged in.
        loadData();
    }

    private void loadData() {
        loadState = 0;
        // The countdown is set before either request starts, so a callback that arrives quickly
        // still finds the full count of 2.
        pendingRequests.set(2);
        startUserInfoRequest();
        startMineListRequest();
    }

    private void startUserInfoRequest() {
        // Any request from an earlier round is cancelled first, so only one VIP info request is in
        // flight at a time.
        cancelUserInfoRequest();

        userInfoRequest = new UserVipInfoRequest(userInfoCallback);
        userInfoRequest.send(getContext());

    }

    private void cancelUserInfoRequest() {
        if (userInfoRequest != null) {
            userInfoRequest.cancel();
            userInfoRequest = null;
        }
    }

    private void startMineListRequest() {
        // Same replace-in-flight rule as the VIP info request.
        cancelMineListRequest();

        mineListRequest = new UserDataStatRequest(mineListCallback, 1, 0, 0, 0);
        mineListRequest.send(getContext());
    }

    private void cancelMineListRequest() {
        if (mineListRequest != null) {
            mineListRequest.cancel();
            mineListRequest = null;
        }
    }

    private void onRequestFinished() {
        // Only the last request of a round gets here; for example the count goes 2 to 1 on the
        // first response and 1 to 0 on the second, and only then is the failure flag checked, so
        // two failures still give one toast.
        if (pendingRequests.decrementAndGet() < 1) {
            if (loadState == 2) { //失败
                ToastUtils.showToastAtTop(getActivity(), getResources().getString(R.string.network_exception_retry_later), Toast.LENGTH_LONG);
            }
            loadState = 0;
        }
    }

    /**
     * Golden icon for the VIP state, hiding the buy button; showGrayVip is the opposite and shows
     * the buy button again.
     */
    final void showGoldenVip() {
        vipIconView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.vip_golden));
        buyVipView.setVisibility(View.GONE);
    }

    final void showGrayVip() {
        vipIconView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.vip_gray));
        buyVipView.setVisibility(View.VISIBLE);
    }

    private void refreshCoins() {
        // Unlike refreshUserInfo, this prints the balance from UserManager without checking for
        // the unfetched -1 value.
        coinsView.setText(String.format(getString(R.string.my_shengbi), UserManager.getInstance().getCoinsYuan()));
    }

    private void registerCoinsReceiver() {
        // Registering more than once is prevented by the null check, and the LocalBroadcastManager
        // only delivers broadcasts sent within this app's process.
        if (coinsReceiver == null) {
            coinsReceiver = new CoinsReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(CoinsReceiver.ACTION_REQCOINS_SUCCESS);
            LocalBroadcastManager.getInstance(activity).registerReceiver(coinsReceiver, filter);
        }
    }

    private void unregisterCoinsReceiver() {
        // Clearing the field allows a later registerCoinsReceiver call to register a fresh
        // receiver.
        if (coinsReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(coinsReceiver);
            coinsReceiver = null;
        }
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);

        // MSG_FEEDBACK_SUCCESS comes from the delayed message posted in onActivityResult after
        // feedback succeeds.
        switch (msg.what) {
            case MSG_FEEDBACK_SUCCESS:
                showToastText("反馈成功");
                break;
        }
    }

    /**
     * Request codes for launchForResult; they must stay distinct because onActivityResult tells
     * the screens apart by them alone.
     */
    private static final int REQUEST_LOGIN = 1;
    private static final int FEEDBACK_SUCCESS = 4;
    private static final int RECOMMEND_SUCCESS = 2;
    private static final int RECOMMENDCODE_SUCCESS = 3;
    /**
     * Handler message id for the delayed feedback toast, kept well apart from the small request
     * codes.
     */
    private static final int MSG_FEEDBACK_SUCCESS = 100010;
    /**
     * Entry types recorded by startLogin and mapped by toLoginFromType to the source type that
     * LoginActivity receives.
     */
    private static final int TYPE_VIPCENTER = 0;
    private static final int TYPE_USEREDIT = 1;
    private static final int TYPE_MYWIRKS = 2;
    private static final int TYPE_DINGZHI = 3;
    private static final int TYPE_SHENGBIRECORD = 4;
    private static final int TYPE_RECOMMENFDS = 5;
    private static final int TYPE_RECOMMENCODE = 6;
    private static final int TYPE_MYSTORE = 7;
    private static final int TYPE_ANCHOR_RECRUIT = 8;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results act; a cancelled login or feedback screen changes nothing here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == FEEDBACK_SUCCESS) {
                // The toast is delayed by 200 ms through the handler rather than shown at once.
                handler.sendEmptyMessageDelayed(MSG_FEEDBACK_SUCCESS, 200);
            } else if (requestCode == RECOMMEND_SUCCESS || requestCode == RECOMMENDCODE_SUCCESS) {
                UVoiceService.startUserExtInfo(activity);
            } else if (requestCode == REQUEST_LOGIN) {
                // consumeIsNew is read once per login result, and the first-login dialog appears
                // only when it reports true.
                if (UserManager.getInstance().consumeIsNew()) {
                    LoginActivity.showFirstLoginDialog(getActivity());
                }
            }
        }
    }

    public void sendMonitorUrls(List<String> monitorUrls) {
        // Null or empty URL lists are ignored, so callers can pass ad fields that are absent.
        if (monitorUrls == null || monitorUrls.size() == 0) {
            return;
        }
        for (String url : monitorUrls) {
            sendMonitorRequest(url);
        }
    }

    public void sendMonitorUrlsWithCode(List<String> monitorUrls, String errorCode) {
        if (monitorUrls == null || monitorUrls.size() == 0) {
            return;
        }
        for (String url : monitorUrls) {
            // Each URL gets the outcome code in place of its ERROR_CODE placeholder before it is
            // sent.
            url = fillErrorCode(url, errorCode);
            sendMonitorRequest(url);
        }
    }

    public void sendMonitorRequest(String url) {
        // Blank URLs, including the null that fillErrorCode returns for a null input, are skipped.
        if (StringUtils.isNotBlank(url)) {
            UserAgentRequest uarRe = new UserAgentRequest(url);
            uarRe.send(activity);
        }
    }

    private class CoinsReceiver extends BroadcastReceiver {

        /**
         * Action name the coin-fetch sender must broadcast for the balance text to refresh.
         */
        public static final String ACTION_REQCOINS_SUCCESS = "reqcoins_success";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && ACTION_REQCOINS_SUCCESS.equals(intent.getAction())) {
                refreshCoins();
            }
        }
    }

    public void tryLazyLoad() {
        // The ad is skipped only when the base config and its ext5 field are both present and xfad
        // is not 1; a missing config or field still lets the request go out.
        AppBaseConfigResult configResult = AppCache.getAppBaseConfig();
        if (configResult != null && configResult.ext5_field != null
                && configResult.ext5_field.xfad != 1) {
            return;
        }
        new AdRequest(new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 response, int failReason) {
                try {
                    AdsResult adsResult = (AdsResult) response;
                    // An ad is accepted only with rc 70200, an image, a title and at least one of
                    // a landing page or a deep link, so a click always has somewhere to go.
                    if (adsResult.rc == 70200
                            && StringUtils.isNotBlank(adsResult.image)
                            && StringUtils.isNotBlank(adsResult.title)
                            && (StringUtils.isNotBlank(adsResult.landing) || StringUtils
                            .isNotBlank(adsResult.deep_link))) {
                        // 如果返回数据可以构造广告，创建广告Item并更新UI。
                        adItem = new MinetabItem(10, adsResult.image,
                                adsResult.title, MinetabItem.ItemStatus.ENDITEM);
                        adItem.setTip(adsResult.text != null ? adsResult.text : "");
                        adItem.enabled = true;
                        // 加入条目列表，固定在第6个位置
                        menuItems.add(5, adItem);
                        // The recommend-code row becomes a middle row because the ad now closes
                        // the group.
                        recommendCodeItem.setItemStatus(MinetabItem.ItemStatus.MIDITEM);
                        recommendCodeItem.enabled = true;
                        adapter.notifyDataSetChanged();
                        // Stored last, after the row is in the list, so impression and click
                        // handling only see an ad that has a row.
                        MineTabFragment.this.adsResult = adsResult;
                    }
                } catch (Exception e) {
                    // A failed or mismatched response, for example a null or non-ad result, ends
                    // here and leaves the menu unchanged.
                    e.printStackTrace();
                }
            }
        }).send(activity);
    }

    /**
     * Inner class, so each instance is tied to a fragment whose countdown it lowers; subclasses
     * call super.onResponse after their own work.
     */
    abstract class RequestFinishCallback implements HttpCallback {

        @Override
        public void onResponse(HttpResponse2 response, int failReason) {
            onRequestFinished();
        }
    }

    static class DataStatCallback extends RequestFinishCallback {
        final MineTabFragment fragment;

        DataStatCallback(MineTabFragment fragment) {
            // A static nested class extending an inner class must name the enclosing instance
            // explicitly, and fragment.super() supplies the fragment for the inherited onResponse.
            fragment.super();
            this.fragment = fragment;
        }

        @Override
        public void onResponse(HttpResponse2 result, int requestId) {
            // A second argument of 0 is treated as success; only then is the response cast and its
            // counts read, and a logged-out user still sees placeholders.
            if (requestId == 0) {
                User_data_statResult ures = (User_data_statResult) result;
                if (ures.requestSuccess() && UserManager.getInstance().isLoggedIn()) {
                    this.fragment.worksCountView.setText(String.valueOf(ures.works_count));
                    this.fragment.storeCountView.setText(String.valueOf(ures.fav_count));
                    this.fragment.draftCountView.setText(String.valueOf(ures.drafts_count));
                } else {
                    this.fragment.worksCountView.setText(this.fragment.getContext().getString(R.string.mine_no_work));
                    this.fragment.storeCountView.setText(this.fragment.getContext().getString(R.string.mine_no_work));
                    this.fragment.draftCountView.setText(this.fragment.getContext().getString(R.string.mine_no_work));
                }
            } else {
                // Marks the round as failed so onRequestFinished shows the retry toast once both
                // requests have finished.
                this.fragment.loadState = 2;
                this.fragment.worksCountView.setText(this.fragment.getContext().getString(R.string.mine_no_work));
                this.fragment.storeCountView.setText(this.fragment.getContext().getString(R.string.mine_no_work));
                this.fragment.draftCountView.setText(this.fragment.getContext().getString(R.string.mine_no_work));
            }
            // Lowers the countdown only after the views are updated, on every path.
            super.onResponse(result, requestId);
        }
    }
}
