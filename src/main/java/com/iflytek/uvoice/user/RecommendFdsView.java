/*
 * Shows the recommend-friends page: a banner image and text, the user's recommend code and QR
 * code, and a highlighted count of recommended users and coins earned, and lets the user share the
 * code. onDelayedTask reads cached banners and the recommend summary through AppCache, then posts
 * message 1510. On that message, onMessage renders the cached data and then sends the banner,
 * user-detail and recommend-list requests. Banner responses go to a dedicated listener; the other
 * three requests report to this object's onResponse, which tells them apart by comparing the
 * response's request with the held request fields. Sharing text comes from the sharing config,
 * either cached or fetched, with a built-in formatted string as fallback.
 */
package com.iflytek.uvoice.user;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.system.ClipboardUtils;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.bean.SharingContent;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.b.UserManager;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.http.request.BannersRequest;
import com.iflytek.uvoice.http.request.config.AppSharingConfigRequest;
import com.iflytek.uvoice.http.user.RechargeRecommendListRequest;
import com.iflytek.uvoice.http.user.UserDetailQryRequest;
import com.iflytek.uvoice.http.result.Banners_qryResult;
import com.iflytek.uvoice.http.result.config.App_cfg_sharingResult;
import com.iflytek.uvoice.http.result.user.Recharge_recommend_listResult;
import com.iflytek.uvoice.http.result.user.User_detail_qryResult;

import java.util.Iterator;

/**
 * 推荐好友赚声币界面
 */
public class RecommendFdsView extends AnimationPageBase implements
        View.OnClickListener, HttpCallback
{
    private SimpleDraweeView bannerImage; // 图片
    private ScrollView textScroll; // 文字滚动
    private TextView bannerText; // 文字
    private TextView recommendCode; // 推荐码
    private View copycodeTips; // 复制推荐码提示
    private SimpleDraweeView qrcodeImage; // 二维码
    private View recommendCountLayout; // 我的奖励
    private TextView recommendCount; // 我的奖励次数和奖励数

    /**
     * Only the first entry is displayed; it also supplies the page title in getTitle, and whether
     * it holds entries decides if load failures are reported and if requestBanners shows a dialog.
     */
    private Banners_qryResult banners; // 幻灯片数据
    private Recharge_recommend_listResult recommendList; // 推荐用户列表
    /**
     * The in-flight banner request; it is non-null only between requestBanners and the response or
     * a cancel.
     */
    private BannersRequest coinRequest;
    private UserDetailQryRequest userDetailRequest;
    private RechargeRecommendListRequest rechargeRequest;
    private AppSharingConfigRequest sharingRequest;

    /**
     * Loaded from cache slot 5 when none is held, and replaced by successful server results; null
     * or empty makes sharing fall back to the built-in template text.
     */
    private App_cfg_sharingResult sharingConfig; // 推荐有奖分享信息

    /**
     * Handles only banner responses. Errors are shown to the user only when no banners are on
     * screen, so a failed refresh over cached banners stays silent.
     */
    private final HttpCallback requestListener = new HttpCallback()
    {
        @Override
        public void onResponse(HttpResponse2 response, int httpError)
        {
            // The field is cleared first so a later requestBanners does not cancel a finished
            // request; the dialog opened by requestBanners(true) is closed on every outcome.
            cancelCoinRequest();
            dismissLoadingDialog();

            if (httpError == 1)
            {
                if (!hasBanners())
                {
                    showToastId(R.string.network_exception_retry_later);
                }
            }
            else if (httpError == 2)
            {
                if (!hasBanners())
                {
                    showToastId(R.string.network_timeout);
                }
            }
            else
            {
                Log.d("RecommendFdsViewEntity", "onRequestResponse() called "
                        + "with: " + "response = [" + response + "], httpError = ["
                        + httpError + "]");
                // The cast relies on BannersRequest delivering a Banners_qryResult.
                Banners_qryResult result = (Banners_qryResult) response;
                if (result.requestSuccess())
                {
                    // A successful result replaces the shown banners and is written to cache index
                    // 200026, the same index onDelayedTask reads, so the next visit starts from
                    // it.
                    banners = result;
                    showBanner();
                    AppCache.saveBannersByIndex(result, 200026);
                }
                else
                {
                    if (!hasBanners())
                    {
                        showToast(result.getMessage());
                    }
                }
            }
        }
    };

    public RecommendFdsView(AnimationActivity activity)
    {
        super(activity);
    }

    /**
     * 请求幻灯片
     * 
     * @param show 请求期间对话框是否可见
     */
    private void requestBanners(boolean show)
    {
        // Any earlier banner request is cancelled so only one is in flight at a time.
        cancelCoinRequest();

        coinRequest = new BannersRequest("推荐赚声币", requestListener);
        coinRequest.send(activity);
        // The dialog is shown only when the caller asks, which onMessage does when no cached
        // banners can be displayed.
        if (show)
        {
            showLoadingDialog(-1, true, 0);
        }
    }

    /**
     * 分享推荐码
     * 
     * @param text 推荐码指定
     */
    private void shareText(String text)
    {
        // Null or blank text, for example from shareText(null) after a failed sharing fetch, is
        // replaced by the template filled with the app name, the user's recommend code and the app
        // name again.
        if (StringUtils.isBlank((CharSequence) text))
        {
            text = String.format(
                    activity.getString(R.string.recommendfds_share_text),
                    activity.getString(R.string.app_name),
                    UserManager.getInstance().getRecommendCode(),
                    activity.getString(R.string.app_name));
        }
        // The text is both copied to the clipboard, with a confirmation toast, and offered to a
        // chooser of ACTION_SEND targets as plain text.
        ClipboardUtils.copyToClipboard(activity, text);
        showToastId(R.string.recommendfds_copycode_success);

        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        activity.startActivity(Intent.createChooser(intent, "选择发送途径"));
    }

    /**
     * 分享推荐码到其他应用
     * 
     * @param refetch 是否重新拉取可用分享信息
     */
    private void shareRecommendContent(boolean refetch)
    {
        // When no config is held, the one cached under slot 5 is loaded so a share can proceed
        // without waiting for the network.
        if (sharingConfig == null || sharingConfig.size() < 0)
        {
            sharingConfig = AppCache.getSharingConfig(5);
        }
        // The first entry with non-blank text is used, and a %s in it is filled with the recommend
        // code. If no entry qualifies, sharingText stays empty and shareText falls back to its
        // template.
        if (sharingConfig != null && sharingConfig.size() > 0)
        {
            String sharingText = "";
            Iterator<SharingContent> iterator = sharingConfig.sharingContents
                    .iterator();
            while (iterator.hasNext())
            {
                SharingContent content = iterator.next();
                if (null != content && StringUtils.isNotBlank(content.text))
                {
                    sharingText = content.text;
                    if (sharingText.contains("%s"))
                    {
                        sharingText = String.format(sharingText, UserManager
                                .getInstance().getRecommendCode());
                    }
                    break;
                }
            }
            shareText(sharingText);
            // A click passes true and refreshes the config after sharing; onResponse passes false
            // so a fetched result does not trigger another fetch.
            if (refetch)
            {
                requestSharing();
            }
        }
        else
        {
            // With no config at all, the share waits for the fetch: the sharing branch of
            // onResponse shares once a result arrives, or shares the fallback text on failure.
            requestSharing();
        }
    }

    /**
     * 显示推荐有奖幻灯
     */
    private void showBanner()
    {
        // Only the first banner is used; the cast requires the host activity to be a
        // BaseTitleActivity, and refreshTitle makes getTitle pick up the banner name.
        if (banners != null && banners.size() > 0)
        {
            Banner banner = banners.banners.get(0);
            if (banner != null)
            {
                ImageLoader.loadUrl(bannerImage, banner.img_url);
                bannerText.setText(banner.banner_text);
                ((BaseTitleActivity) activity).refreshTitle();
            }
        }

    }

    /**
     * 显示推荐码、推荐二维码等
     */
    private void showUserInfo()
    {
        // Reads the user info held by UserManager; with none, the code and QR views keep whatever
        // they showed before.
        UserInfo userInfo = UserManager.getInstance().userInfo;
        if (userInfo != null)
        {
            recommendCode.setText(userInfo.recommend_code);
            ImageLoader.loadUrl(qrcodeImage, userInfo.recommend_qrcode_url);
        }
    }

    /**
     * 显示成功推荐用户数和奖励声币
     */
    private void showRecommendCount()
    {
        // Defaults of "0" keep the tip text complete when no summary is cached or loaded yet.
        String userCount = "0";
        String coinAmount = "0";
        if (recommendList != null)
        {
            userCount = String.valueOf(recommendList.total_user_count);
            coinAmount = recommendList.getCoinAmount();
        }
        String content = String.format(
                activity.getString(R.string.recommend_count_tips), userCount,
                coinAmount);
        SpannableString ss = new SpannableString(content);
        // Each number is located in the formatted text to colour it. The coin search starts after
        // the user count, so equal values such as 3 users and 3 coins colour two separate spans;
        // in a text like "Recommended 3, earned 15" the user count spans 12..13 and the coin
        // search starts at 13, finding 22..24.
        int start = content.indexOf(userCount);
        int end = start + userCount.length();
        ss.setSpan(
                new ForegroundColorSpan(activity.getResources().getColor(
                        R.color.price_color)), start, end,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        start = content.indexOf(coinAmount, end);
        end = start + coinAmount.length();
        ss.setSpan(
                new ForegroundColorSpan(activity.getResources().getColor(
                        R.color.price_color)), start, end,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        recommendCount.setText(ss);
    }

    /**
     * Cancels and forgets the banner request; does nothing when none is pending.
     */
    private void cancelCoinRequest()
    {
        if (coinRequest != null)
        {
            coinRequest.cancel();
            coinRequest = null;
        }
    }

    /**
     * 请求用户详情
     */
    private void requestUserDetail()
    {
        cancelUserDetailRequest();

        // The request reports to this object's onResponse, which matches it by identity against
        // this field.
        userDetailRequest = new UserDetailQryRequest(this);
        userDetailRequest.send(activity);
    }

    private void cancelUserDetailRequest()
    {
        if (userDetailRequest != null)
        {
            userDetailRequest.cancel();
            userDetailRequest = null;
        }
    }

    /**
     * 请求推荐用户列表 即成功推荐用户数和奖励声币
     */
    private void requestRecharge()
    {
        cancelRechargeRequest();

        // Sent for the current user id with the arguments 0, 0 and 1; only the two totals of its
        // result are used on this page.
        rechargeRequest = new RechargeRecommendListRequest(this, 0, 0,
                UserManager.getInstance().getUserId(), 1);
        rechargeRequest.send(activity);
    }

    private void cancelRechargeRequest()
    {
        if (rechargeRequest != null)
        {
            rechargeRequest.cancel();
            rechargeRequest = null;
        }
    }

    /**
     * Shared check used by the banner listener and by onMessage.
     */
    private boolean hasBanners()
    {
        return banners != null && banners.size() > 0;
    }

    /**
     * 请求可用分享信息
     */
    private void requestSharing()
    {
        cancelSharingRequest();

        // Fetches sharing config 5, sent with the application context and the argument 5000.
        sharingRequest = new AppSharingConfigRequest(this, 5);
        sharingRequest.send(activity.getApplicationContext(), 5000);

        // The loading dialog appears only when nothing is available to share yet, meaning the user
        // is waiting on this fetch.
        if (sharingConfig == null || sharingConfig.size() <= 0)
        {
            showLoadingDialog(-1, true, 0);
        }
    }

    private void cancelSharingRequest()
    {
        if (null != sharingRequest)
        {
            sharingRequest.cancel();
            sharingRequest = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 1 is the one onClick uses to open RecommendRewardActivity; its result
        // carries a list under "result" that replaces the summary shown here, and a missing extra
        // leaves the summary as is.
        if (resultCode == Activity.RESULT_OK && requestCode == 1)
        {
            Recharge_recommend_listResult result = (Recharge_recommend_listResult) data
                    .getSerializableExtra("result");
            if (result != null)
            {
                recommendList = result;
                showRecommendCount();
            }
        }

    }

    @Override
    protected void onMessage(Message msg)
    {
        switch (msg.what)
        {
        // Posted by onDelayedTask once cached data is loaded: cached values are drawn first, then
        // fresh ones are requested. The banner dialog appears only when nothing cached can be
        // shown.
        case 1510:
            showBanner();
            showUserInfo();
            showRecommendCount();

            requestBanners(!hasBanners());
            requestUserDetail();
            requestRecharge();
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
    public void onResponse(HttpResponse2 response, int httpError)
    {
        // Responses are routed by comparing the response's request with the stored fields; a
        // request that was cancelled or replaced no longer matches, so its response falls through
        // and is ignored.
        if (response.getHttpRequest() == userDetailRequest)
        {
            // The field is cleared before the error check so it never points at a finished
            // request; a failed detail query changes nothing on screen.
            cancelUserDetailRequest();
            if (httpError != 0)
            {
                return;
            }
            User_detail_qryResult result = (User_detail_qryResult) response;
            // Details are saved through UserManager before redisplay, because showUserInfo reads
            // from UserManager rather than from this result.
            if (result.requestSuccess() && result.isValid())
            {
                UserManager.getInstance().saveUserInfo(activity,
                        result.userInfo);
                showUserInfo();
            }
        }
        else if (response.getHttpRequest() == rechargeRequest)
        {
            cancelRechargeRequest();
            if (httpError != 0)
            {
                return;
            }
            Recharge_recommend_listResult result = (Recharge_recommend_listResult) response;
            if (result.requestSuccess())
            {
                recommendList = result;
                showRecommendCount();
                // When the cache already holds a list for this user, only its two totals are
                // overwritten and it is saved back, so the rest of the cached list is kept;
                // otherwise this result is cached as is.
                String userId = UserManager.getInstance().getUserId();
                Recharge_recommend_listResult oldResult = AppCache
                        .getRechargeRecommend(userId);
                if (oldResult != null)
                {
                    oldResult.total_user_count = result.total_user_count;
                    oldResult.total_coin_amount = result.total_coin_amount;
                    AppCache.saveRechargeRecommend(oldResult, userId);
                }
                else
                {
                    AppCache.saveRechargeRecommend(result, userId);
                }
            }
        }
        else if (response.getHttpRequest() == sharingRequest)
        {
            // The dialog from requestSharing is closed on every outcome. On error, the fallback
            // text is shared only if no config was held, since otherwise the share has already
            // happened.
            cancelSharingRequest();
            dismissLoadingDialog();
            if (httpError != 0)
            {
                if (sharingConfig == null || sharingConfig.size() <= 0)
                {
                    shareText(null);
                }
                return;
            }
            App_cfg_sharingResult result = (App_cfg_sharingResult) response;
            if (result.requestSuccess() && result.size() > 0)
            {
                // With a config already held, the share already ran in shareRecommendContent, so
                // the result is only stored; otherwise the user is still waiting, and the share
                // runs now with refetch false. Both paths save the config under slot 5.
                if (sharingConfig != null && sharingConfig.size() > 0)
                {
                    sharingConfig = result;
                }
                else
                {
                    sharingConfig = result;
                    shareRecommendContent(false);
                }
                AppCache.saveSharingConfig(sharingConfig, 5);
            }
            else
            {
                // A failed or empty result with nothing held still completes the user's share
                // using the template text.
                if (sharingConfig == null || sharingConfig.size() <= 0)
                {
                    shareText(null);
                }
            }
        }
    }

    @Override
    protected void onDelayedTask()
    {
        // Cache reads happen in the runnable handed to AppCache.post; views are touched only after
        // message 1510 reaches messageHandler.
        AppCache.post(new Runnable()
        {
            @Override
            public void run()
            {
                banners = AppCache.getBanners(200026);
                recommendList = AppCache
                        .getRechargeRecommend(UserManager.getInstance()
                                .getUserId());
                messageHandler.obtainMessage(1510)
                        .sendToTarget();
            }
        });
    }

    @Override
    public void onDestroy()
    {
        // All four requests are cancelled so none is left in flight when the page goes away.
        super.onDestroy();
        cancelCoinRequest();
        cancelUserDetailRequest();
        cancelRechargeRequest();
        cancelSharingRequest();
    }

    @Override
    protected View createView()
    {

        // Inflated with the application context and no parent.
        View view = LayoutInflater.from(UVoiceApplication.getInstance())
                .inflate(R.layout.recommendfds_layout, null);
        bannerImage = (SimpleDraweeView) view.findViewById(R.id.banner);
        textScroll = (ScrollView) view.findViewById(R.id.text_scroll);
        bannerText = (TextView) view.findViewById(R.id.banner_text);
        recommendCode = (TextView) view.findViewById(R.id.code);
        copycodeTips = view.findViewById(R.id.copycode_tips);
        recommendCode.setOnClickListener(this);
        copycodeTips.setOnClickListener(this);

        qrcodeImage = (SimpleDraweeView) view.findViewById(R.id.qrcode);
        recommendCountLayout = view.findViewById(R.id.recommend_count_layout);
        recommendCountLayout.setOnClickListener(this);
        recommendCount = (TextView) view.findViewById(R.id.recommend_count);

        // 使二维码为正方形
        qrcodeImage.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onGlobalLayout()
                    {
                        Rect r = new Rect();
                        qrcodeImage.getDrawingRect(r);
                        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) qrcodeImage
                                .getLayoutParams();
                        // After each layout the width is set to the drawn height, which keeps the
                        // QR image square; returning when they already match stops setLayoutParams
                        // from requesting yet another layout.
                        if (rl.width == r.bottom - r.top)
                        {
                            return;
                        }
                        rl.width = r.bottom - r.top;

                        qrcodeImage.setLayoutParams(rl);
                    }

                });
        // 文本超过三行时限制滚动区域高度
        bannerText.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        // More than three lines caps the scroll area at 55dp so the rest scrolls;
                        // otherwise it wraps its content.
                        int lines = bannerText.getLineCount();
                        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) textScroll
                                .getLayoutParams();
                        // 高度不变时不再重新布局, 否则每次布局后都会再次请求布局
                        int height = lines > 3 ? DensityUtils.dpToPx(55.0F, activity) : RelativeLayout.LayoutParams.WRAP_CONTENT;
                        if (rl.height == height)
                        {
                            return;
                        }
                        if (lines > 3)
                        {
                            rl.height = DensityUtils.dpToPx(55.0F, activity);
                        }
                        else
                        {
                            rl.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        }
                        textScroll.setLayoutParams(rl);
                    }
                });

        return view;
    }

    @Override
    public CharSequence getTitle()
    {
        // The first banner's non-blank name overrides the default title; showBanner calls
        // refreshTitle so this is read again after banners load.
        String title = activity.getString(R.string.recommendfds_title);
        if (banners != null && banners.size() > 0)
        {
            Banner banner = banners.banners.get(0);
            if (banner != null && StringUtils.isNotBlank(banner.banner_name))
            {
                title = banner.banner_name;
            }
        }
        return title;
    }

    @Override
    public Intent getResultIntent()
    {
        return new Intent();
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
    }

    @Override
    public void onClick(View v)
    {
        // Tapping the code or the copy tip shares and also refreshes the config; the summary row
        // opens the reward page with request code 1, which onActivityResult matches.
        if (v == recommendCode || v == copycodeTips)
        {
            shareRecommendContent(true);
        }
        else if (v == recommendCountLayout)
        {
            Intent intent = new Intent(activity, RecommendRewardActivity.class);
            activity.launchForResult(intent, 1, R.anim.push_left_in,
                    R.anim.push_right_out);
        }
    }

}
