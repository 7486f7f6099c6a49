/*
 * Shows a membership screen: a header with the user's avatar, name and membership state, a
 * horizontal row of speakers, and a list of purchasable plans. loadData fires three requests at
 * once (membership info, plan prices, speakers) and arms pendingRequests at 3. Each callback
 * updates its part of the screen and then counts down through RequestCallback. When the count
 * reaches zero, onRequestFinished attaches the plan adapter and chooses between the list and the
 * network error view. Tapping a plan generates a pay order and opens the recharge screen. Any
 * activity result either reloads the screen or forwards to an intent passed in by the caller,
 * while the title bar's background alpha follows the list's scroll position.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.DateUtils;
import com.iflytek.common.util.UuidUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.bean.VipPrice;
import com.iflytek.domain.bean.VipUser;
import com.iflytek.domain.b.UserManager;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.uvoice.common.CommonRecyclerViewAdapter;
import com.iflytek.uvoice.util.H5UrlBuilder;
import com.iflytek.uvoice.http.request.SpeakersQryByCategRequest;
import com.iflytek.uvoice.http.request.UserVipInfoRequest;
import com.iflytek.uvoice.http.request.VipPriceListRequest;
import com.iflytek.uvoice.http.request.pay.PayOrderGenRequest;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.http.result.UserVipInfoRequestResult;
import com.iflytek.uvoice.http.result.VipPriceListRequestResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.VirtualAnchorDetailActivity;
import com.iflytek.uvoice.user.adapter.VipPriceAdapter;
import com.iflytek.uvoice.user.adapter.VipPriceAdapter.OnBuyClickListener;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class VipCenterActivity extends AnimationActivity implements View.OnClickListener,
        OnBuyClickListener {

    private View titleBar;
    private ImageView leftNav;
    private ListView vipListView;
    private View headerView;
    private SimpleDraweeView headerImage;
    private TextView callerText;
    private ImageView vipBadge;
    private TextView buyStatusText;
    private TextView feeStatusText;
    private RecyclerView greatSpeakerList;
    CommonRecyclerViewAdapter<Speaker> speakerAdapter;
    private View buyVipTitleView, greatSpeakerHeaderView;
    VipPriceAdapter vipPriceAdapter;
    private PayOrderGenRequest payOrderRequest;
    private Pay_order_genResult payOrderResult;
    private UserVipInfoRequest vipUserRequest;
    /**
     * Despite its name, this holds the plan-price request whose callback is vipPriceCallback.
     */
    private VipPriceListRequest userInfoRequest;
    /**
     * Despite its name, this holds the speakers-by-category request whose callback is
     * speakersCallback.
     */
    private SpeakersQryByCategRequest vipPriceListRequest;
    private View networkErrorView;
    private View loadingView;
    private AnimationDrawable hourglassAnimation;

    /**
     * Puts a 10dp left gap before every speaker card except the one at adapter position 0, so the
     * row starts flush and the cards are spaced apart; at a density of 2.0 the gap is 20px.
     */
    private static class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (parent.getChildAdapterPosition(view) > 0) {
                outRect.left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, parent.getContext().getResources().getDisplayMetrics());
            }
        }
    }

    private final int defaultPageSize = 5;
    /**
     * Passed as the final argument of the speakers request in loadData.
     */
    private final int defaultPage = 1;
    /**
     * Fills the header for an active member: a golden badge, the expiry date as yyyy-MM-dd, and
     * text and colours that depend on how many days remain. It also switches the price adapter
     * into renew mode and redraws the plan rows.
     */
    private void showVipInfo(VipUser vipUser) {
        feeStatusText.setVisibility(View.VISIBLE);
        feeStatusText.setText(getResources().getString(R.string.vip_expire_date, DateUtils.formatDateWithPattern("yyyy-MM-dd", vipUser.getEnd_at())));

        vipBadge.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.vip_golden));
        int res;
        Resources resources = getResources();
        int buyStatusColor;
        // Counts days from today to the membership end. For example, 9 days gives the vip_expire
        // text in pay_tips_color, while 10 or more gives vip_already_buy in white; the fee text
        // below follows the same threshold.
        int restDays = DateUtils.getDaysBetween(DateUtils.getToday(), DateUtils.formatDateTime(vipUser.getEnd_at()));
        if (restDays < 10) {
            res = R.string.vip_expire;
            buyStatusColor = R.color.pay_tips_color;
        } else {
            res = R.string.vip_already_buy;
            buyStatusColor = R.color.white;
        }
        buyStatusText.setText(resources.getString(res));
        Resources.Theme theme = getTheme();
        buyStatusText.setTextColor(ResourcesCompat.getColor(resources, buyStatusColor, theme));

        feeStatusText.setTextColor(ResourcesCompat.getColor(resources, restDays < 10 ? R.color.pay_tips_color : R.color.white, theme));

        vipPriceAdapter.setRenew(true);
        vipPriceAdapter.notifyDataSetChanged();
    }

    /**
     * All three header views are added here, before any adapter is set. The adapter is attached
     * only later, in onRequestFinished, after which the ListView would no longer accept new
     * headers on older Android versions.
     */
    private void initViews() {
        vipPriceAdapter = new VipPriceAdapter(null);
        vipPriceAdapter.setListener(this);

        leftNav = (ImageView) findViewById(R.id.left_nav);
        leftNav.setOnClickListener(this);

        titleBar = findViewById(R.id.vip_title);
        // mutate() gives this title bar its own drawable state, so the alpha changes made later do
        // not leak into other views that use title_bg.
        ViewCompat.setBackground(titleBar, ResourcesCompat.getDrawable(getResources(), R.drawable.title_bg, getTheme()).mutate());

        vipListView = (ListView) findViewById(R.id.vip_lv);
        headerView = LayoutInflater.from(vipListView.getContext()).inflate(R.layout.vip_header1_layout, vipListView, false);
        headerImage = (SimpleDraweeView) headerView.findViewById(R.id.header_img);
        callerText = (TextView) headerView.findViewById(R.id.caller);
        vipBadge = (ImageView) headerView.findViewById(R.id.caller_vip);
        buyStatusText = (TextView) headerView.findViewById(R.id.buy_status);
        feeStatusText = (TextView) headerView.findViewById(R.id.fee_status);
        // Fills the avatar and name before the header is attached; reload() calls this again after
        // a purchase flow returns.
        loadUserInfo();
        vipListView.addHeaderView(headerView);

        greatSpeakerHeaderView = LayoutInflater.from(vipListView.getContext()).inflate(R.layout.vip_header2_layout, vipListView, false);
        greatSpeakerList = (RecyclerView) greatSpeakerHeaderView.findViewById(R.id.great_speaker_rv);
        greatSpeakerList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Registers one view holder factory under the Speaker class key; that factory routes card
        // taps to speakerClickListener.
        SparseArray factories = new SparseArray<>(1);
        factories.put(Speaker.class.hashCode(), new VipAnchorViewHolderFactory(speakerClickListener));
        speakerAdapter = new CommonRecyclerViewAdapter<>(null, factories);
        greatSpeakerList.addItemDecoration(new SpacingItemDecoration());
        greatSpeakerList.setAdapter(speakerAdapter);

        vipListView.addHeaderView(greatSpeakerHeaderView);

        buyVipTitleView = LayoutInflater.from(vipListView.getContext()).inflate(R.layout.buy_vip_title, vipListView, false);
        buyVipTitleView.findViewById(R.id.vip_license).setOnClickListener(licenseClickListener);
        vipListView.addHeaderView(buyVipTitleView);

        loadingView =findViewById(R.id.layout_loading);
        networkErrorView = findViewById(R.id.layout_networking_error);
        // The retry button resets to the loading state and re-runs all three requests.
        networkErrorView.findViewById(R.id.reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadData();
            }
        });
        // The hourglass view's background must be an animation-list drawable, otherwise this cast
        // throws.
        hourglassAnimation = (AnimationDrawable) loadingView.findViewById(R.id.hourglass).getBackground();
        showLoading();
        loadData();
    }

    /**
     * This is the no-argument overload that toggles the inline loading layout. The pay flow
     * instead uses the three-argument base-class dialog variant.
     */
    private void showLoading() {
        if (networkErrorView != null) {
            networkErrorView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            hourglassAnimation.start();
        }
    }

    /**
     * Starts a new load round: it clears the failure count, makes the title bar fully opaque while
     * loading, and cancels any earlier requests before replacing them. The counter must be set
     * before the sends, so that each callback has a slot to decrement.
     */
    private void loadData(){
        failedRequests = 0;
        titleBar.getBackground().setAlpha(255);
        // three requests run in parallel; the list is shown once all of them have finished
        pendingRequests.set(3);
        if (vipUserRequest != null) {
            vipUserRequest.cancel();
        }
        if (userInfoRequest != null) {
            userInfoRequest.cancel();
        }
        if (vipPriceListRequest != null) {
            vipPriceListRequest.cancel();
        }

        // query vip user info
        vipUserRequest = new UserVipInfoRequest(vipUserCallback);
        vipUserRequest.send(this);

        userInfoRequest = new VipPriceListRequest(vipPriceCallback);
        userInfoRequest.send(this);

        vipPriceListRequest = new SpeakersQryByCategRequest(0, 20, speakersCallback, null, 1, 0, 0, 1, 0, defaultPage);
        vipPriceListRequest.send(this);
    }

    /**
     * Counts the requests still outstanding in the current round; it is decremented once per
     * callback and set back to 3 by loadData.
     */
    private final AtomicInteger pendingRequests = new AtomicInteger(0);
    /**
     * Counts callbacks in this round whose code was not 0. A business-level failure with code 0 is
     * not counted.
     */
    int failedRequests = 0;
    /**
     * Runs after every callback, but its body acts only on the last one. If all 3 requests failed,
     * it shows the error view, removes the scroll listener and keeps the title opaque. Otherwise
     * it hides the error view, makes the title transparent and lets scrollListener fade it in. For
     * example, with 2 failures and 1 success the list is still shown.
     */
    private void onRequestFinished() {
        if (pendingRequests.decrementAndGet() < 1) {
            vipListView.setAdapter(vipPriceAdapter);
            vipListView.setOnScrollListener(failedRequests == 3 ? null : scrollListener);
            loadingView.setVisibility(View.GONE);
            hourglassAnimation.stop();
            networkErrorView.setVisibility(failedRequests == 3 ? View.VISIBLE : View.GONE);
            titleBar.getBackground().setAlpha(failedRequests == 3 ? 255 : 0);
            failedRequests = 0;
        }
    }

    /**
     * The base onResponse only counts down. Subclasses handle their result first and then call
     * super, so the final UI switch sees their updates and their failure count.
     */
    abstract class RequestCallback implements HttpCallback {
        @Override
        public void onResponse(HttpResponse2 result, int code) {
            onRequestFinished();
        }
    }

    /**
     * Reads the tapped Speaker from the tag stored under the view's own id, then finds its index
     * in the last speakers result by speaker_code. It opens the anchor detail screen with the
     * whole list and that index, and both speaker_type branches launch the same screen.
     */
    private View.OnClickListener speakerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Speaker speaker = (Speaker) v.getTag(v.getId());
            // Before any successful speakers response arrives, taps are ignored.
            if (speakersResult == null) {
                return;
            }
            int pos = -1;
            for (Speaker speaker1 : speakersResult.speakers) {
                pos++;
                if (speaker1.speaker_code == speaker.speaker_code) {
                    break;
                }
            }
            if (pos >= 0) {
                // jump to vip anchor detail page
                if (speaker.speaker_type == 1) {
                    Intent intent = new Intent(VipCenterActivity.this, VirtualAnchorDetailActivity.class);
                    intent.putExtra("speakers", speakersResult.speakers);
                    intent.putExtra("index", pos);
                    startActivityWithAnimForResult(intent, R.anim.push_left_in, R.anim.push_right_out);
                } else {
                    Intent intent = new Intent(VipCenterActivity.this, VirtualAnchorDetailActivity.class);
                    intent.putExtra("speakers", speakersResult.speakers);
                    intent.putExtra("index", pos);
                    startActivityWithAnimForResult(intent, R.anim.push_left_in, R.anim.push_right_out);
                }
            }
        }
    };

    /**
     * Set only when a speakers response succeeds with at least one entry; an empty or failed
     * response keeps the previous value.
     */
    SpeakersQryByCategResult speakersResult;
    /**
     * A code other than 0 counts as a failure and leaves the header untouched. With code 0, a
     * failed business result or a missing VipUser both show the non-member header.
     */
    private final HttpCallback vipUserCallback = new RequestCallback() {
        @Override
        public void onResponse(HttpResponse2 result, int code) {
            if (code == 0) {
                UserVipInfoRequestResult vipInfoRequestResult = (UserVipInfoRequestResult) result;
                if (vipInfoRequestResult.requestSuccess()) {
                    VipUser vipUser = vipInfoRequestResult.vipUser;
                    if (vipUser != null) {
                        showVipInfo(vipUser);
                    } else {
                        showNonVip();
                    }
                } else {
                    showNonVip();
                }
            } else {
                failedRequests++;
            }
            super.onResponse(result, code);
        }
    };

    /**
     * Replaces the adapter's price list with the returned prices and redraws. An empty list or a
     * failed business result leaves the previously shown prices in place.
     */
    private final HttpCallback vipPriceCallback = new RequestCallback() {
        @Override
        public void onResponse(HttpResponse2 result, int code) {
            if (code == 0) {
                VipPriceListRequestResult vipInfoRequestResult = (VipPriceListRequestResult) result;
                if (vipInfoRequestResult.requestSuccess()) {
                    ArrayList<VipPrice> vipPrices = vipInfoRequestResult.vipPrices;
                    if (!vipPrices.isEmpty()) {
                        ArrayList<VipPrice> temp = new ArrayList<>();
                        for (VipPrice price : vipPrices) {
                            System.out.println("price: " + price.getVip_desc());
                            temp.add(price);
                        }

                        // Clears the adapter's own list and refills it, rather than swapping the
                        // list, so the adapter keeps the same list object.
                        vipPriceAdapter.getPrices().clear();
                        vipPriceAdapter.getPrices().addAll(temp);
                        vipPriceAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                failedRequests++;
            }
            super.onResponse(result, code);
        }
    };

    /**
     * Replaces the speaker cards and remembers the result for speakerClickListener; this happens
     * only on success with a non-empty list.
     */
    public HttpCallback speakersCallback = new RequestCallback() {
        @Override
        public void onResponse(HttpResponse2 result, int code) {
            if (code == 0) {
                SpeakersQryByCategResult speakersQryResult = (SpeakersQryByCategResult) result;
                if (speakersQryResult.requestSuccess() && speakersQryResult.size() > 0) {
                    speakerAdapter.getItems().clear();
                    speakerAdapter.getItems().addAll(speakersQryResult.speakers);
                    speakerAdapter.notifyDataSetChanged();
                    speakersResult = speakersQryResult;
                }
            } else {
                failedRequests++;
            }
            super.onResponse(result, code);
        }
    };

    /**
     * Header state for a non-member: a gray badge, the vip_no_buy text in white, and a hidden
     * expiry line.
     */
    final void showNonVip() {
        Resources resources = getResources();
        vipBadge.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.vip_gray));
        buyStatusText.setText(resources.getString(R.string.vip_no_buy));
        buyStatusText.setTextColor(resources.getColor(R.color.white));
        feeStatusText.setVisibility(View.GONE);
    }

    /**
     * The avatar is loaded only when the cached UserInfo exists, but the display name is set in
     * every case.
     */
    private void loadUserInfo() {
        UserManager userManager = UserManager.getInstance();
        UserInfo userInfo = userManager.userInfo;
        if (null != userInfo) {
            ImageLoader.loadUrl(headerImage, userInfo.poster);
        }

        String caller = userManager.getDisplayName();
        callerText.setText(caller);
        callerText.requestLayout();
    }

    /**
     * Does not show the loading layout; loadData still makes the title opaque and runs a full
     * round.
     */
    private void reload() {
        loadUserInfo();
        loadData();
    }

    @Override
    public void onClick(View v) {
        if (v == leftNav) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_center);
        initViews();
    }

    /**
     * Cancels and drops the pending order request, so a later call does nothing.
     */
    private void cancelPayOrder() {
        if (payOrderRequest != null) {
            payOrderRequest.cancel();
            payOrderRequest = null;
        }
    }

    /**
     * Cancels the pay order and the three page requests so their callbacks are not kept pending
     * past destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelPayOrder();
        if (vipUserRequest != null) {
            vipUserRequest.cancel();
        }
        if (userInfoRequest != null) {
            userInfoRequest.cancel();
        }
        if (vipPriceListRequest != null) {
            vipPriceListRequest.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Carries the chosen plan through the order request so it can be handed to the recharge
     * screen. Every branch dismisses the loading dialog: code 1 and code 2 show network messages,
     * and any other code treats the result as the order response.
     */
    private class PayOrderCallback implements HttpCallback {
        private final VipPrice price;

        private PayOrderCallback(VipPrice price) {
            this.price = price;
        }

        @Override
        public void onResponse(HttpResponse2 result, int code) {
            cancelPayOrder();
            if (code == 1) {
                dismissLoading();
                com.iflytek.common.util.ToastUtils.showShortToast(VipCenterActivity.this, getResources().getString(R.string.network_exception_retry_later));
            } else if (code == 2) {
                dismissLoading();
                com.iflytek.common.util.ToastUtils.showShortToast(VipCenterActivity.this, getResources().getString(R.string.network_timeout));
            } else {
                payOrderResult = (Pay_order_genResult) result;
                if (payOrderResult.requestSuccess()) {
                    dismissLoading();
                    Intent intent = new Intent(VipCenterActivity.this, VipRechargeActivity.class);
                    intent.putExtra("VIPPRICE", price);
                    intent.putExtra("payorder", payOrderResult);
                    // Request code 1 is not checked in onActivityResult, which reacts only to the
                    // result code.
                    startActivityForResult(intent, 1);
                } else {
                    dismissLoading();
                    // On a business failure, the server's message is shown directly.
                    com.iflytek.common.util.ToastUtils.showShortToast(VipCenterActivity.this, payOrderResult.getMessage());
                }
            }
        }
    }

    /**
     * loadingDialog comes from the base class; the dialog is opened only if none is already
     * showing.
     */
    private void showPayDialogIfNeeded() {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            showLoading(-1, false, 0);
        }
    }

    @Override
    public void onBuyClick(VipPrice price) {
        payOrderResult = null;
        payOrderRequest = new PayOrderGenRequest(new PayOrderCallback(price), String.valueOf(price.getVip_desc()), String.valueOf(price.id), UuidUtils.generateUuid(), 5, null, 1, -1);
        payOrderRequest.send(this);
        showPayDialogIfNeeded();
    }

    /**
     * Fades in the title bar background as the list scrolls. While the first row (the top header)
     * is visible, alpha is 4 times the distance it has moved up divided by its height. For
     * example, a 400px header moved 50px gives 0.5, which sets alpha 127. At 100px it gives 1.0,
     * and anything above 0.9 sets 255. Once the first row is off screen the bar stays opaque.
     */
    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem == 0) {
                View firstVisibleItemView = view.getChildAt(0);
                if (firstVisibleItemView != null) {
                    int itemHeight = firstVisibleItemView.getHeight();
                    float alpha = 4f * (view.getTop() - firstVisibleItemView.getTop()) / itemHeight;
                    boolean f = alpha > 0.9f;
                    titleBar.getBackground().setAlpha(f ? 255 : (int) (alpha * 255));
                }
            } else {
                titleBar.getBackground().setAlpha(255);
            }
        }
    };

    /**
     * Only RESULT_OK can forward to the "intent" extra of the launching intent, and only when it
     * resolves to an activity in this package. Every other case, including results from the
     * speaker detail screen, reloads the page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                Intent forwardIntent = getIntent();
                if (forwardIntent != null) {
                    Intent redirect = forwardIntent.getParcelableExtra("intent");
                    if (redirect != null && isOwnActivity(redirect)) {
                        // Removes the URI read and write grant flags, so that starting the
                        // forwarded intent passes on no URI permissions.
                        redirect.setFlags(redirect.getFlags()
                                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                        startActivity(redirect);
                    } else {
                        reload();
                    }
                } else {
                    reload();
                }
                break;
            default:
                reload();
                break;
        }
    }

    /**
     * True only when the intent resolves to an activity and that activity's package is this app's
     * package; it is false when nothing resolves.
     */
    private boolean isOwnActivity(Intent intent) {
        ComponentName target = intent.resolveActivity(getPackageManager());
        return target != null && getPackageName().equals(target.getPackageName());
    }

    /**
     * Opens the membership agreement in the H5 screen, using a URL built by H5UrlBuilder from the
     * vip_license_url string and a fixed title.
     */
    private View.OnClickListener licenseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), CommonH5Activity.class);
            intent.putExtra("link_url", H5UrlBuilder.buildUrl(getString(R.string.vip_license_url), v.getContext()));
            intent.putExtra("title", "VIP会员协议");
            startActivityWithAnim(intent);
        }
    };

}
