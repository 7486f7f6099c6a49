/*
 * Lets the user pick how to pay for a generated voice work (coins, Weixin or Alipay), makes sure
 * the synthesized audio is encoded and uploaded first, then runs the chosen payment and reports
 * the outcome through PayCallback. A confirm click goes through prepareSynthesis, which either
 * lets payment proceed at once or starts an encode-then-upload chain whose last step calls
 * executeSelectedPay itself. Coin orders are confirmed by one HTTP request, while Alipay and
 * Weixin payments end in an order query followed by a polling detail task, with Weixin results
 * arriving through a local broadcast receiver. When an order counts as paid, or is free, the work
 * is saved to the server, user background music is registered, the mp3 is copied into the works
 * folder and the callback fires. Errors at each stage are reported through reportSunflower with
 * the selected pay type code.
 */
package com.iflytek.uvoice.create.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.audio.EncodeCallbacks;
import com.iflytek.audio.Mp3Encoder;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.system.StoragePaths;
import com.iflytek.common.util.FileHelper;
import com.iflytek.common.util.Md5Utils;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.PathUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.controlview.dialog.MessageDialog;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.domain.b.UserManager;
import com.iflytek.domain.bean.AdvancedParams;
import com.iflytek.domain.bean.AppWeiXinPayInfo;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.OfflineQryParm;
import com.iflytek.domain.bean.PayDiscount;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.wxpay.WeixinPayHelper;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.UploadAudioDialog;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.OssUploader;
import com.iflytek.uvoice.helper.RoundBackgroundHelper;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.helper.pay.PayDialogHelper;
import com.iflytek.uvoice.helper.pay.AlipayHelper;
import com.iflytek.uvoice.helper.pay.PayOrderDetailTask;
import com.iflytek.uvoice.helper.pay.OrderQueryTask;
import com.iflytek.uvoice.helper.pay.PollingTask;
import com.iflytek.uvoice.http.request.BgMusicUploadRequest;
import com.iflytek.uvoice.http.request.WorksSynthRetOfflineRequest;
import com.iflytek.uvoice.http.request.pay.PayOrderCoinsConfirmRequest;
import com.iflytek.uvoice.http.request.pay.PayOrderQryMessageRequest;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;
import com.iflytek.uvoice.http.result.pay.App_weixin_pry_infoResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_coins_confirmResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_detailResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.res.adapter.VirtualAnchorAdapter;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.user.RechargeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 订单信息页
 */
public class PayOrderPlatformFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, EncodeCallbacks.Listener,
        HttpCallback, PayPlatformAdapter.OnRechargeClickListener,
        PollingTask.PollingListener, OrderQueryTask.PayInfoCallback {
    /**
     * Pay options in display order: coins ("1"), then Weixin ("3") only when enabled, then Alipay
     * ("2"); refreshPayState relies on this order when it selects index 0 or 1.
     */
    private ArrayList<PayPlatform> payItems;
    private PayPlatformAdapter payAdapter;

    private TextView confirmButton;
    /**
     * Order created before this screen, read from the "payorder" argument; most pay paths read its
     * payOrder id, order_no and order_name.
     */
    private Pay_order_genResult payOrderResult;
    /**
     * Progress dialog shown while audio is encoded and uploaded; it is non-null only during that
     * chain, and the encode and upload callbacks check it before touching it.
     */
    private UploadAudioDialog synthDialog;
    /**
     * Current upload of the main mp3 or of the background music; cleared when it finishes, fails
     * or is cancelled.
     */
    private OssUploader synthTask;
    /**
     * Paths and upload URLs of the synthesized audio; prepareSynthesis and the upload callbacks
     * fill in outputUrl and bgMusicOutputUrl.
     */
    private SynthInfo synthInfo;
    private Mp3Encoder encodeTask;
    /**
     * Last save-work request; onResponse matches replies to it by identity.
     */
    private WorksSynthRetOfflineRequest saveRequest;
    private BgMusicUploadRequest bgMusicRequest;
    private PayOrderCoinsConfirmRequest coinsConfirmRequest;
    /**
     * Task that fetches Weixin pay parameters with this fragment as its callback, so its result
     * arrives in onSuccess(App_weixin_pry_infoResult).
     */
    private OrderQueryTask payTask;
    /**
     * Pending order status query; onResponse recognizes its reply by identity.
     */
    private PayOrderQryMessageRequest queryRequest;
    /**
     * Polling task that waits for the paid order detail; only the instance held here is acted on
     * in the PollingTask callbacks.
     */
    private PayOrderDetailTask detailRequest;

    /**
     * Record added to AppCache's offline work list when a save is sent, and removed again only
     * after the save succeeds.
     */
    private OfflineQryParm offlineParam;
    private Label speakerLabel;
    /**
     * Wait dialog shown after the Weixin payment is started; PayReceiver dismisses it when a
     * result broadcast arrives.
     */
    private MessageDialog payDialog;

    private PayReceiver payReceiver;
    private SimpleDraweeView anchorHeader;
    private TextView anchorName;
    private TextView wordsNumber;
    private TextView labelView;
    /**
     * Speaker price list from the arguments; only its free() flag is used, to decide whether the
     * speaker label is shown.
     */
    private Speaker_price_listResult priceResult;
    /**
     * Currently chosen pay option; may be null if findPayItem finds no match.
     */
    private PayPlatform selectedItem;
    /**
     * Pay type passed to the last startQueryOrder call (1 after Alipay, 2 after Weixin), reused
     * when the user retries a failed query.
     */
    private int retryType;

    private AdvancedParams advancedParams;
    private BgMusic bgMusic;

    /**
     * Set on the first accepted confirm click and never reset here.
     */
    public boolean submitted = false;
    /**
     * Work id from the arguments; passed to onPayResult when the user gives up after a failed
     * query.
     */
    private String workId;

    /**
     * Receives the pay outcome and selection changes. callbackNow is true only on the free-order
     * path, and onPaySelected fires every time the confirm label is refreshed with a selection.
     */
    public static interface PayCallback {
        void onPayResult(String workId, boolean paySuccess, boolean callbackNow);

        void onPaySelected(PayPlatform item);
    }

    private PayCallback callback;

    /**
     * True for 2000 ms after a confirm click so repeated taps are ignored; MSG_CLICK_DELAY_FINISH
     * clears it.
     */
    private boolean clickPending = false;
    private static final int MSG_CLICK_DELAY_FINISH = 100012;

    /**
     * These three values split the synth dialog's 0-100 bar into phases: encoding fills 0 to
     * progressStart, the main upload fills progressStart to progressMid, and the background music
     * upload fills progressMid to progressEnd. prepareSynthesis sets them for each path.
     */
    private int progressStart = 30;
    private int progressMid = 70;
    private int progressEnd = 100;

    /**
     * Reads the order, label, price, synthesis info, work id, advanced parameters and background
     * music from the arguments; a missing key leaves its field null. The pay receiver is
     * registered here so it lives until onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            payOrderResult = (Pay_order_genResult) args
                    .getSerializable("payorder");
            speakerLabel = (Label) args.getSerializable("speakerlabel");
            priceResult = (Speaker_price_listResult) args
                    .getSerializable("price");
            synthInfo = (SynthInfo) args.getSerializable("synthinfo");
            workId = args.getString("workid");
            advancedParams = (AdvancedParams) args
                    .getSerializable("advanced_setup_params");
            bgMusic = (BgMusic) args
                    .getSerializable("bgmusic");
        }
        registerPayReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater
                .inflate(R.layout.payorder_platform_layout, container, false);
    }

    /**
     * Unregisters the receiver registered in onCreate, matching its lifetime.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterPayReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Sets the static action names on WeixinPayHelper to the same three strings PayReceiver
     * filters on; if one side changes, the other must change with it.
     */
    @Override
    public void onResume() {
        super.onResume();
        WeixinPayHelper.ACTION_PAY_SUCCESS = "consume_wxpay0";
        WeixinPayHelper.ACTION_PAY_ERROR = "consume_wxpay-1";
        WeixinPayHelper.ACTION_PAY_CANCEL = "consume_wxpay-2";
    }

    /**
     * Only handles the end of the click debounce delay started in onClick.
     */
    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
        case MSG_CLICK_DELAY_FINISH:
            clickPending = false;
            break;
        }
    }

    /**
     * Builds the pay option list; each item carries the discount for its type from the order, or
     * null without an order. The order of the add calls fixes the list positions used by
     * refreshPayState.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(R.id.payplatform_list);
        confirmButton = (TextView) view.findViewById(R.id.pay_confirmbtn);
        confirmButton.setOnClickListener(this);

        anchorHeader = (SimpleDraweeView) view.findViewById(R.id.anchor_header);
        anchorName = (TextView) view.findViewById(R.id.anchor_name);
        wordsNumber = (TextView) view.findViewById(R.id.wordsnumber);
        labelView = (TextView) view.findViewById(R.id.label);
        bindSpeakerInfo();

        payItems = new ArrayList<PayPlatform>();
        payItems.add(new PayPlatform("1",
                getString(R.string.pay_shengbi),
                R.drawable.shengbi_pay,
                payOrderResult == null ? null : payOrderResult
                        .getShengbiDiscount()));

        if (isWxPayEnabled(activity)) {
            payItems.add(new PayPlatform("3",
                    getString(R.string.pay_weixin),
                    R.drawable.pay_order_wexin,
                    payOrderResult == null ? null : payOrderResult
                            .getWxDiscount()));
        }

        payItems.add(new PayPlatform("2",
                getString(R.string.pay_alipay),
                R.drawable.pay_order_alipay,
                payOrderResult == null ? null : payOrderResult
                        .getAlipayDiscount()));

        payAdapter = new PayPlatformAdapter(activity, payItems,
                PayOrderPlatformFragment.this);
        listView.setAdapter(payAdapter);
        listView.setOnItemClickListener(this);
        refreshPayState();
    }

    /**
     * Shows the first speaker's name, word count and poster. Expects payOrderResult to be set, and
     * returns early when the order lists no speakers. The free label appears only when the price
     * list is free and a label was passed.
     */
    private void bindSpeakerInfo() {
        if (payOrderResult.payOrderSpeakers == null
                || payOrderResult.speakersSize() <= 0) {
            return;
        }
        PayOrderSpeaker info = payOrderResult.getSpeaker(0);
        anchorName.setText(info.speaker_name);
        wordsNumber.setText(String.format("朗读%s字", info.total_words));
        if (StringUtils.isNotBlank(info.speaker_poster)) {
            ImageLoader
                    .loadUrl((DraweeView) anchorHeader, info.speaker_poster);
        }
        if (priceResult != null && priceResult.free() && speakerLabel != null) {
            labelView.setVisibility(View.VISIBLE);
            RoundBackgroundHelper helper = new RoundBackgroundHelper(activity);
            VirtualAnchorAdapter.bindLabel(helper, speakerLabel, labelView);
        } else {
            labelView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the confirm text from the selected item's discount: with pay_amount "9.9" it reads
     * 确认支付9.9元, or 确认支付9.9声币 for the coins item, and without a discount it is just 确认支付. Does
     * nothing when nothing is selected.
     */
    private void refreshConfirmButton() {
        if (selectedItem != null) {
            String label = "确认支付";
            if (selectedItem.discount != null) {
                label = String.format("确认支付%s元",
                        selectedItem.discount.getPay_amount());
                if ("1".equals(selectedItem.type)) {
                    label = String.format("确认支付%s声币",
                            selectedItem.discount.getPay_amount());
                }
            }
            confirmButton.setText(label);

            if (callback != null) {
                callback.onPaySelected(selectedItem);
            }
        }
    }

    /**
     * Chooses the default pay option. When coins do not cover the price, the second list entry
     * (Weixin if enabled, else Alipay) is selected and the recharge button shown; otherwise coins
     * are selected. A free order overrides this: coins are forced, and the list is disabled and
     * redrawn.
     */
    private void refreshPayState() {
        if (isShengbiInsufficient()) {
            if (isWxPayEnabled(activity)) {
                selectedItem = findPayItem("3");
            } else {
                selectedItem = findPayItem("2");
            }
            payAdapter.setShowRechargeButton(true);
            // Index 1 is the second item of payItems, which is the same item findPayItem just
            // returned, given the order built in onViewCreated.
            payAdapter.setSelectedIndex(1);
        } else {
            selectedItem = findPayItem("1");
            payAdapter.setShowRechargeButton(false);
            payAdapter.setSelectedIndex(0);
        }

        if (payOrderResult != null && payOrderResult.free()) {
            selectedItem = findPayItem("1");
            payAdapter.setShowRechargeButton(false);
            payAdapter.setDisabled(true);
            payAdapter.setSelectedIndex(0);
            payAdapter.notifyDataSetChanged();
        }

        refreshConfirmButton();
    }

    /**
     * True only when an order, user info and a coins discount all exist and the parsed pay amount
     * exceeds the user's coins; for example an amount of 120 against 100 coins gives true, while
     * 100 against 100 gives false.
     */
    private boolean isShengbiInsufficient() {
        boolean result = false;
        if (payOrderResult != null
                && UserManager.getInstance().userInfo != null) {
            int coins = UserManager.getInstance().userInfo.coins;
            PayDiscount shengbiDiscount = payOrderResult.getShengbiDiscount();
            if (shengbiDiscount != null
                    && NumberUtils.parseAmount(shengbiDiscount.pay_amount) > coins) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Handles the three Weixin result broadcasts. Success closes the wait dialog and queries the
     * order with pay type 2, while error and cancel close it, show a toast and report.
     */
    private class PayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("consume_wxpay0".equals(action)) {
                    dismissPayDialog();
                    startQueryOrder(2);
                } else if ("consume_wxpay-1".equals(action)) {
                    dismissPayDialog();
                    showToast(R.string.pay_error);
                    reportSunflower("", "", "2",
                            "微信SDK返回支付错误");
                } else if ("consume_wxpay-2".equals(action)) {
                    dismissPayDialog();
                    showToast(R.string.pay_cancel);
                    reportSunflower("", "", "2", "用户取消支付");
                }
            }
        }
    }

    /**
     * The null check keeps a second call from registering a second receiver.
     */
    private void registerPayReceiver() {
        if (payReceiver == null) {
            payReceiver = new PayReceiver();

            IntentFilter filter = new IntentFilter();
            filter.addAction("consume_wxpay0");
            filter.addAction("consume_wxpay-1");
            filter.addAction("consume_wxpay-2");
            LocalBroadcastManager.getInstance(activity).registerReceiver(
                    payReceiver, filter);
        }
    }

    private void unregisterPayReceiver() {
        if (payReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(
                    payReceiver);
            payReceiver = null;
        }
    }

    /**
     * prepareSynthesis returns true only when the audio is already uploaded; otherwise the upload
     * chain calls executeSelectedPay itself later. The tracking event is sent in both cases.
     */
    private void confirmPayment() {
        if (prepareSynthesis()) {
            executeSelectedPay();
        }
        SunflowerHelper.onEvent(activity, "1000002_01",
                buildTrackParams());
    }

    /**
     * Dispatches on the selected type. A free coins order skips payment and goes straight to
     * saving, registering background music, copying the file and calling back with callbackNow
     * true, while a paid coins order is confirmed by request. "2" starts Alipay and "3" fetches
     * Weixin pay parameters.
     */
    private void executeSelectedPay() {
        if (selectedItem != null) {
            switch (selectedItem.type) {
            case "1":
                if (payOrderResult.free()) {
                    SunflowerHelper.onEvent(activity, "1000003_08",
                            buildTrackParams());
                    requestSaveWork();
                    requestBgMusicUpload();
                    saveOutputToLocal();
                    if (callback != null) {
                        callback.onPayResult(payOrderResult.payOrder.works_id,
                                true, true);
                    }
                } else {
                    startCoinsConfirm();
                }
                break;
            case "2":
                startAlipayPay();
                break;
            case "3":
                startPayTask(2);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Maps item types to the code sent in tracking: "1" stays "1", "2" (Alipay) becomes "3", "3"
     * (Weixin) becomes "2", and no selection gives "0".
     */
    private String getPayTypeCode() {
        String payType = "0";
        if (selectedItem != null) {
            switch (selectedItem.type) {
            case "1":
                payType = "1";
                break;
            case "2":
                payType = "3";
                break;
            case "3":
                payType = "2";
                break;
            }
        }
        return payType;
    }

    /**
     * Collects tracking parameters. The host activity must be a PayOrderActivity because of the
     * cast, and when activity is null the map is empty. tts_space is ttsDevideDur divided by 1000
     * in whole units, so 2500 gives "2".
     */
    private HashMap<String, String> buildTrackParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        if (activity != null) {
            PayOrderActivity theActivity = (PayOrderActivity) activity;
            params.put("pa_ty", getPayTypeCode());
            params.put("au_c_id", theActivity.sampleId);
            params.put("au_c_n", theActivity.sampleName);
            if (theActivity.tag != null) {
                params.put("au_tp_n", theActivity.tag.getTagName());
            }
            params.put("has_pre_login", theActivity.preLogin);
            if (payOrderResult.payOrderSpeakers != null
                    && payOrderResult.speakersSize() > 0) {
                PayOrderSpeaker payInfo = payOrderResult.getSpeaker(0);
                params.put("sp_id", payInfo.speaker_id);
                params.put("sp_n", payInfo.speaker_name);
            }

            params.put("sour", String.valueOf(theActivity.fromType));
            if (advancedParams != null) {
                params.put("is_gradient", advancedParams.isBgmusicAlpha ? "1"
                        : "0");
                params.put("tts_is_loop", advancedParams.isTextLoop ? "1" : "0");
                params.put("bg_volume",
                        String.valueOf(advancedParams.bgmusicVolume));
                params.put("tts_space",
                        String.valueOf(advancedParams.ttsDevideDur / 1000L));

            }
        }

        return params;
    }

    /**
     * Lets the user trigger the order query by hand after returning from Weixin; cancelling only
     * closes the dialog. It is kept in payDialog so the receiver can dismiss it.
     */
    private void showWeixinPayWaitDialog(final int payType) {
        payDialog = new MessageDialog(activity,
                "系统正在耐心等待您的支付结果...",
                null, "已完成支付", "未完成", false);
        payDialog.setListener(new MessageDialog.ButtonListener() {

            @Override
            public void onConfirm() {
                startQueryOrder(payType);
            }

            @Override
            public void onCancel() {
            }

        });
        payDialog.show();
    }

    /**
     * Sends the coins confirmation for the order id and shows a loading dialog with tag 2, so
     * cancelling that dialog cancels this request through onCancel.
     */
    private void startCoinsConfirm() {
        if (payOrderResult != null && payOrderResult.payOrder != null) {
            coinsConfirmRequest = new PayOrderCoinsConfirmRequest(this,
                    payOrderResult.payOrder.id);
            coinsConfirmRequest.send(activity);

            showLoadingDialog(false, -1, 2);
        }
    }

    private void cancelCoinsConfirm() {
        if (coinsConfirmRequest != null) {
            coinsConfirmRequest.cancel();
            coinsConfirmRequest = null;
        }
    }

    /**
     * Starts Alipay with the order name as both title and description. Success is moved to the UI
     * thread and followed by an order query with pay type 1. On error, type -1 is reported as an
     * SDK error, 1 and 2 as network failures, and anything else with the server status when a
     * result exists.
     */
    private void startAlipayPay() {
        new AlipayHelper().pay(activity,
                payOrderResult.payOrder.order_name,
                payOrderResult.payOrder.order_name,
                payOrderResult.payOrder.order_no, 2,
                payOrderResult.payOrder.id, new PayDialogHelper.PayCallback() {

                    @Override
                    public void onSuccess() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startQueryOrder(1);
                            }
                        });
                    }

                    @Override
                    public void onPayStarted() {
                    }

                    @Override
                    public void onError(int type, BaseResult result) {
                        showToast(R.string.pay_error);
                        if (type == -1) {
                            reportSunflower("", "", "2",
                                    "支付宝SDK返回支付错误");
                        } else if (type == 1) {
                            reportSunflower(
                                    "app_alipay_no",
                                    "",
                                    "2",
                                    UVoiceApplication
                                            .getInstance()
                                            .getString(
                                                    R.string.network_exception_retry_later));
                        } else if (type == 2) {
                            reportSunflower(
                                    "app_alipay_no",
                                    "",
                                    "2",
                                    UVoiceApplication
                                            .getInstance()
                                            .getString(R.string.network_timeout));
                        } else {
                            if (result != null) {
                                reportSunflower(
                                        "app_alipay_no",
                                        result.status,
                                        "1",
                                        result.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        showToast(R.string.pay_cancel);
                    }
                }, true);
    }

    /**
     * Cancels payTask, the order query task started for Weixin; the field itself is left set.
     */
    private void cancelAlipayTask() {
        if (payTask != null) {
            payTask.cancel();
        }
    }
    /**
     * Loads the Weixin pay parameters for the order. The loading dialog uses tag 1, which onCancel
     * maps to cancelling this task.
     */
    private void startPayTask(int payType) {
        if (payOrderResult != null && payOrderResult.payOrder != null) {
            payTask = new OrderQueryTask();
            payTask.load(activity,
                    payOrderResult.payOrder.id, payType,
                    2, this);
            showLoadingDialog(false, -1, 1);
        }
    }

    /**
     * Restarts polling for the order detail. The earlier task is stopped first so only one poller
     * answers, and replies come back through onSuccess, onFailed and onTimeout.
     */
    private void startDetailRequest() {
        if (payOrderResult != null) {
            // 先取消原来的作品详情查询
            cancelDetailRequest();
            detailRequest = new PayOrderDetailTask();
            detailRequest.orderId = payOrderResult.payOrder.id;
            detailRequest.start(activity, this);
        }
    }

    private void cancelDetailRequest() {
        if (detailRequest != null) {
            detailRequest.stop();
            detailRequest = null;
        }
    }

    public SynthInfo getSynthInfo() {
        return synthInfo;
    }

    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }

    /**
     * Linear search by type; returns null when no item matches, for example "3" when Weixin pay is
     * disabled.
     */
    private PayPlatform findPayItem(String type) {
        for (PayPlatform p : payItems) {
            if (p != null && type.equals(p.type)) {
                return p;
            }
        }

        return null;
    }

    /**
     * Ignores taps on the coins item when coins are short, and ignores all taps on a free order;
     * otherwise selects the row and refreshes the button.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (payItems != null && position >= 0 && position < payItems.size()) {
            PayPlatform payItem = payItems.get(position);
            if ("1".equals(payItem.type)
                    && isShengbiInsufficient()) {
                // 声币不足的情况不进行选择
                return;
            }
            if (payOrderResult != null && payOrderResult.free()) {
                // 无需付款时，不能切换支付方式
                return;
            }
            selectedItem = payItem;
            payAdapter.setSelectedIndex(position);
            refreshConfirmButton();
        }
    }

    /**
     * Each accepted click starts the 2000 ms lock before paying, so taps within that window are
     * dropped.
     */
    @Override
    public void onClick(View v) {
        if (v == confirmButton && !clickPending) {
            submitted = true;
            clickPending = true;
            handler.sendEmptyMessageDelayed(MSG_CLICK_DELAY_FINISH, 2000);
            confirmPayment();
        }

    }

    /**
     * Weixin pay is on only when the support_wx_pay string resource equals "1".
     */
    public static boolean isWxPayEnabled(Context context) {
        return "1".equals(context.getString(R.string.support_wx_pay));
    }

    /**
     * Offers to open the Weixin site in a browser. Any exception from startActivity is caught and
     * printed, so the tap then has no effect instead of crashing.
     */
    public static void showWeixinInstallDialog(final Context context, String tip) {
        MessageDialog d = new MessageDialog(context, tip, "", "安装", "取消", false);
        d.setListener(new MessageDialog.ButtonListener() {
            @Override
            public void onConfirm() {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://weixin.qq.com/")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
            }
        });
        d.show();
    }

    /**
     * Routes HTTP replies by comparing the request object to the pending coins, query and save
     * requests; a reply from any other request is ignored.
     */
    @Override
    public void onResponse(HttpResponse2 response, int type) {
        if (response.getHttpRequest() == coinsConfirmRequest) {
            handleCoinsConfirmResult(response, type);
        } else if (response.getHttpRequest() == queryRequest) {
            handleQueryResult(response, type);
        } else if (response.getHttpRequest() == saveRequest) {
            onSaveResult((BaseResult) response, type);
        }
    }

    /**
     * Types 1 and 2 are failures, and both show the retry-later message. Otherwise the order is
     * treated as paid only if the request succeeded and the returned payOrder reports paySuccess.
     * In that case the work is saved, music registered, the file copied and onPayResult called
     * with callbackNow false.
     */
    private void handleCoinsConfirmResult(HttpResponse2 response, int type) {
        if (type == 1) {
            dismissLoading();
            String message = UVoiceApplication.getInstance().getString(
                    R.string.network_exception_retry_later);
            showToastText(message);
            reportSunflower("pay_order_coins_confirm", "",
                    "2", message);
        } else if (type == 2) {
            dismissLoading();
            String message = UVoiceApplication.getInstance().getString(
                    R.string.network_exception_retry_later);
            showToastText(message);
            reportSunflower("pay_order_coins_confirm", "",
                    "2", message);
        } else {
            Pay_order_coins_confirmResult result = (Pay_order_coins_confirmResult) response;
            if (result.requestSuccess() && result.payOrder != null
                    && result.payOrder.paySuccess()) {
                requestSaveWork();
                requestBgMusicUpload();
                dismissLoading();

                // 支付完毕统计
                SunflowerHelper.onEvent(activity, "1000003_08",
                        buildTrackParams());

                UVoiceService.startUserExtInfo(activity);
                saveOutputToLocal();
                if (callback != null) {
                    callback.onPayResult(result.payOrder.works_id, true, false);
                }
            } else {
                dismissLoading();
                showToastText(result.getMessage());
                reportSunflower("pay_order_coins_confirm",
                        result.status, "1",
                        result.getMessage());
            }
        }
    }

    /**
     * Passes the server's prepay data to WeixinPayHelper. A return of 0 leads to the install
     * prompt and 1 to the wait dialog, while any other code does nothing here. Invalid or missing
     * results and a detached fragment return early.
     */
    private void handleWeixinPayInfo(App_weixin_pry_infoResult result) {
        if (activity == null || result == null || !result.isValid()) {
            return;
        }
        AppWeiXinPayInfo info = result.appWeiXinPayInfo;
        WeixinPayHelper helper = new WeixinPayHelper();
        int retCode = helper.pay(activity, info.app_id, info.partner_id,
                info.prepay_id, info.nonce, info.timestamp,
                info.package_string, info.signature);
        if (retCode == 0) {
            showWeixinInstallDialog(activity,
                    activity.getString(R.string.share_weixin_uninstall));
            reportSunflower("", "", "2", "未安装微信");
        } else if (retCode == 1) {
            showWeixinPayWaitDialog(2);
        }
    }

    /**
     * Returns true when the main mp3 is uploaded and, for user background music, its upload URL is
     * known. Otherwise it shows the upload dialog, starts the shortest remaining chain and returns
     * false.
     */
    private boolean prepareSynthesis() {
        boolean paySynthSuccess = true;
        // Either condition means work remains: no main audio URL, or user background music without
        // an uploaded URL.
        if (StringUtils.isBlank(synthInfo.outputUrl)
                || (isUgcBgMusic() && StringUtils
                        .isBlank(synthInfo.bgMusicOutputUrl))) {
            // 未上传合成的音频
            synthDialog = new UploadAudioDialog(activity);
            // Back or outside cancel asks for confirmation; confirming stops upload and encoding,
            // while declining shows the upload dialog again.
            synthDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                    MessageDialog d = new MessageDialog(activity,
                            "终止保存？", "", false);
                    d.setListener(new MessageDialog.ButtonListener() {

                        @Override
                        public void onConfirm() {
                            cancelSynthTask();
                            cancelEncodeTask();
                            if (synthDialog != null) {
                                synthDialog.stopAnimation();
                                synthDialog = null;
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (synthDialog != null) {
                                synthDialog.show();
                            }
                        }
                    });
                    d.show();
                }
            });
            synthDialog.show();
            // The main audio is already uploaded, so only background music is missing: reuse a
            // cached URL if there is one, or else upload the music over the whole bar (0/0/100).
            if (StringUtils.isNotBlank(synthInfo.outputUrl)) {
                String bgMusicCache = getBgMusicCacheUrl();
                if (StringUtils.isNotBlank(bgMusicCache)) {
                    synthInfo.bgMusicOutputUrl = bgMusicCache;
                    dismissSynthDialog();
                    executeSelectedPay();
                } else {
                    progressStart = 0;
                    progressMid = 0;
                    progressEnd = 100;
                    startSynthTask(synthInfo.mBgMMp3Path, 2);
                }
            } else {
                // 从本地路径寻找完成的mp3
                if (FileHelper.isFileExists(synthInfo.cacheOutPutPath)) {
                    // An encoded mp3 already exists, so encoding is skipped and the bar starts at
                    // 0. If the background music still needs uploading, the main upload gets 0-70
                    // and the music 70-100.
                    progressStart = 0;
                    if (isUgcBgMusic()) {
                        if (StringUtils.isNotBlank(getBgMusicCacheUrl())) {
                            progressMid=100;
                        }else{
                            progressMid = 70;
                            progressEnd = 100;
                        }
                    } else {
                        progressMid = 100;
                    }
                    startSynthTask(synthInfo.cacheOutPutPath, 1);
                } else if (FileHelper.isFileExists(synthInfo.cacheMixPath)) {
                    // 从本地路径寻找配乐完成的pcm文件，进行编码
                    progressStart = 30;
                    // Mixed PCM exists, so it is encoded into 0-30 and uploaded afterwards; the
                    // background music split is the same as in the mp3 branch.
                    if (isUgcBgMusic()) {
                        if (StringUtils.isNotBlank(getBgMusicCacheUrl())) {
                            progressMid=100;
                        }else{
                            progressMid = 70;
                            progressEnd = 100;
                        }
                    } else {
                        progressMid = 100;
                    }
                    startEncoding(synthInfo.cacheMixPath);
                } else {
                    // Neither file exists, so the raw TTS PCM is encoded; without user background
                    // music, for example, encoding fills 0-30 and the main upload 30-100.
                    progressStart = 30;
                    if (isUgcBgMusic()) {
                        if (StringUtils.isNotBlank(getBgMusicCacheUrl())) {
                            progressMid=100;
                        }else{
                            progressMid = 70;
                            progressEnd = 100;
                        }
                    } else {
                        progressMid = 100;
                    }
                    startEncoding(synthInfo.mTTSPcmPath);
                }
            }
            // False even when a cached background URL already let payment run above, so
            // confirmPayment does not start it a second time.
            paySynthSuccess = false;
        }

        return paySynthSuccess;
    }

    /**
     * Encodes into cacheOutPutPath, the file onEncodeFinished then uploads; the encoder runs
     * through AppCache.post and reports back to this fragment.
     */
    private void startEncoding(String pcmPath) {
        encodeTask = new Mp3Encoder(pcmPath,
                synthInfo.cacheOutPutPath, 1, 16000, 256, this);
        AppCache.post(encodeTask);
    }

    /**
     * Uploads a file: type 1 is the main mp3 to "works_offline", and type 2 the background music
     * to "works_offline/bgmusic_ugc". Progress and success are handled on the UI thread and
     * dropped once the fragment has no activity.
     */
    private void startSynthTask(final String path, final int type) {
        synthTask = new OssUploader(new OssUploader.UploadListener() {
            @Override
            public void onProgress(final int progress) {
                if (PayOrderPlatformFragment.this.activity != null) {
                    PayOrderPlatformFragment.this.activity
                            .runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (synthDialog != null) {
                                        // Maps the upload percent into its phase range. With start
                                        // 30 and mid 70, 50% of a type 1 upload shows 30 + 40 * 50
                                        // / 100 = 50; with mid 70 and end 100, 50% of type 2 shows
                                        // 85.
                                        int p = 0;
                                        if (type == 1) {
                                            p = progressStart + (progressMid
                                                    - progressStart) * progress
                                                    / 100;
                                        } else if (type == 2) {
                                            p = progressMid + (progressEnd
                                                    - progressMid) * progress
                                                    / 100;
                                        }
                                        synthDialog.setProgress(p);
                                    }
                                }
                            });
                }
            }

            @Override
            public void onSuccess(final String outputUrl) {
                if (PayOrderPlatformFragment.this.activity != null) {
                    PayOrderPlatformFragment.this.activity
                            .runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // After the main upload, user background music still needs its
                                    // URL: a cached one lets payment run now, otherwise the music
                                    // upload is chained. Without user music, payment runs right
                                    // away.
                                    if (type == 1) {
                                        synthInfo.outputUrl = outputUrl;
                                        synthTask = null;

                                        if (isUgcBgMusic()) {
                                            String bgMusicCache = getBgMusicCacheUrl();
                                            if (StringUtils
                                                    .isNotBlank(bgMusicCache)) {
                                                synthInfo.bgMusicOutputUrl = bgMusicCache;
                                                dismissSynthDialog();
                                                executeSelectedPay();
                                            } else {
                                                PayOrderPlatformFragment.this.startSynthTask(synthInfo.mBgMMp3Path, 2);
                                            }
                                        } else {
                                            dismissSynthDialog();
                                            executeSelectedPay();
                                        }
                                    } else if (type == 2) {
                                        // Stores the music URL under the MD5 of local path plus
                                        // singer, the same key getBgMusicCacheUrl reads, so later
                                        // orders with the same music skip this upload.
                                        synthInfo.bgMusicOutputUrl = outputUrl;
                                        AppCache.saveLocalBgMusicUrl(
                                                outputUrl,
                                                Md5Utils.md5(bgMusic.mLocalSrcPath
                                                        + bgMusic.mSinger));
                                        synthTask = null;
                                        dismissSynthDialog();
                                        executeSelectedPay();
                                    }

                                }
                            });
                }

            }

            // Failure stops the chain: no payment is started, and the user must click confirm
            // again.
            @Override
            public void onFailure() {
                synthTask = null;
                showToast(R.string.works_synth_error);
                dismissSynthDialog();
            }
        });

        String targetDir = "works_offline";
        if (type == 2) {
            targetDir = "works_offline/bgmusic_ugc";
        }
        synthTask.upload(path, targetDir);
    }

    /**
     * Returns the cached upload URL for the current background music, keyed by the MD5 of its
     * local path and singer. Requires bgMusic to be set.
     */
    private String getBgMusicCacheUrl() {
        return AppCache
                .getLocalBgMusicUrl(Md5Utils.md5(bgMusic.mLocalSrcPath
                        + bgMusic.mSinger));
    }

    private void dismissSynthDialog() {
        if (synthDialog != null) {
            synthDialog.dismiss();
            synthDialog = null;
        }
    }

    private void cancelSynthTask() {
        if (synthTask != null) {
            synthTask.cancel();
            synthTask = null;
        }
    }

    private void cancelEncodeTask() {
        if (encodeTask != null) {
            encodeTask.cancel();
            encodeTask = null;
        }
    }

    private void dismissPayDialog() {
        if (payDialog != null) {
            payDialog.dismiss();
            payDialog = null;
        }
    }

    /**
     * Sends the finished work to the server, and does nothing without an uploaded URL. The
     * duration field carries the value FileHelper.getFileSize returns for the local mp3. The
     * record is also put in AppCache's offline list until onSaveResult sees success.
     */
    private void requestSaveWork() {
        if (synthInfo == null || StringUtils.isBlank(synthInfo.outputUrl)) {
            return;
        }
        cancelSaveRequest();
        long dur = FileHelper.getFileSize(getContext(),
                synthInfo.cacheOutPutPath);
        saveRequest = new WorksSynthRetOfflineRequest(null, workId,
                synthInfo.outputUrl, String.valueOf(dur),
                synthInfo.bgMusicOutputUrl);
        saveRequest.send(activity);
        offlineParam = new OfflineQryParm(saveRequest.getWorksId(),
                saveRequest.getAudioUrl(), saveRequest.getAudioDuration(),synthInfo.bgMusicOutputUrl);
        AppCache.addOfflineWork(offlineParam);
    }

    private void cancelSaveRequest() {
        if (saveRequest != null) {
            saveRequest.cancel();
            saveRequest = null;
        }
    }

    /**
     * Only for user background music: registers the uploaded track under the MD5 of the local mp3,
     * with the display name as uploader or, when that is blank, the user id.
     */
    private void requestBgMusicUpload() {
        if (isUgcBgMusic()) {
            cancelBgMusicRequest();
            String user = StringUtils.isNotBlank(UserManager.getInstance()
                    .getDisplayName()) ? UserManager.getInstance()
                    .getDisplayName() : UserManager.getInstance().getUserId();
            String md5 = Md5Utils.fileMd5(synthInfo.mBgMMp3Path);
            bgMusicRequest = new BgMusicUploadRequest(null, md5, user,
                    bgMusic.music_name, bgMusic.audio_duration,
                    synthInfo.bgMusicOutputUrl, "");
            bgMusicRequest.send(activity);
        }
    }

    private void cancelBgMusicRequest() {
        if (bgMusicRequest != null) {
            bgMusicRequest.cancel();
            bgMusicRequest = null;
        }
    }

    /**
     * Records the pay type for retries and queries the order by order_no; the reply goes to
     * handleQueryResult via onResponse.
     */
    private void startQueryOrder(int payType) {
        retryType = payType;
        queryRequest = new PayOrderQryMessageRequest(this,
                payOrderResult.payOrder.order_no, payType,
                2);
        queryRequest.send(activity);
        showLoadingDialog(false, -1, 1);
    }

    /**
     * Copies the local mp3 into the works folder, named order_name followed by the file name taken
     * from the output URL. Skipped unless the file exists and the order has a non-blank name.
     */
    private void saveOutputToLocal() {
        if (synthInfo != null
                && FileHelper.isFileExists(synthInfo.cacheOutPutPath)
                && payOrderResult != null
                && payOrderResult.payOrder != null
                && StringUtils.isNotBlank(payOrderResult.payOrder.order_name)) {
            File src = new File(synthInfo.cacheOutPutPath);
            File dst = new File(StoragePaths.getInstance().getWorksDir(),
                    payOrderResult.payOrder.order_name
                            + PathUtils.getFileNameFromUrl(synthInfo.outputUrl));
            FileHelper.copyFile(src, dst, false, true);
        }
    }

    /**
     * Failure types 1 and 2 leave the offline record in AppCache; only a successful reply removes
     * it.
     */
    private void onSaveResult(BaseResult result, int type) {
        if (type == 1
                || type == 2) {
            String message = null;
            if (type == 1) {
                message = UVoiceApplication.getInstance().getString(
                        R.string.network_exception_retry_later);
            } else {
                message = UVoiceApplication.getInstance().getString(
                        R.string.network_timeout);
            }
        } else {
            if (result.requestSuccess()) {
                AppCache.removeOfflineWork(offlineParam);
            }
        }
    }

    /**
     * Types 1 and 2 and an unsuccessful reply all show the failed dialog with retry set, which
     * reruns the order query. A successful query does not close the loading dialog; it hands over
     * to polling of the order detail.
     */
    private void handleQueryResult(HttpResponse2 response, int type) {
        if (type == 1) {
            dismissLoading();
            showQueryFailedDialog(true);
            reportSunflower("pay_order_qry_message", "",
                    "2", UVoiceApplication.getInstance()
                            .getString(R.string.network_exception_retry_later));
        } else if (type == 2) {
            dismissLoading();
            showQueryFailedDialog(true);
            reportSunflower("pay_order_qry_message", "",
                    "2", UVoiceApplication.getInstance()
                            .getString(R.string.network_timeout));
        } else {
            BaseResult result = (BaseResult) response;
            if (result.requestSuccess()) {
                startDetailRequest();
            } else {
                dismissLoading();
                showQueryFailedDialog(true);
                reportSunflower("pay_order_qry_message",
                        result.status, "1",
                        result.getMessage());
            }
        }
    }

    /**
     * Encoding fills only 0 to progressStart: with progressStart 30 and 40 of 80 done, the bar
     * shows 15.
     */
    @Override
    public void onEncodeProgress(final int current, final int total,
            int percent) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (synthDialog != null) {
                        synthDialog.setProgress(progressStart * current / total);
                    }
                }
            });
        }
    }

    /**
     * Encoding is done, so the mp3 it wrote is uploaded as the main audio.
     */
    @Override
    public void onEncodeFinished(String workId, int TotalTimeMS) {
        startSynthTask(synthInfo.cacheOutPutPath, 1);
    }

    /**
     * An encoding failure ends the chain like an upload failure: toast, dialog closed, no payment.
     */
    @Override
    public void onEncodeError(int workId, int errorCode) {
        encodeTask = null;
        showToast(R.string.works_synth_error);
        dismissSynthDialog();
    }

    /**
     * User-provided background music is the kind with mType 1; no music counts as false.
     */
    private boolean isUgcBgMusic() {
        return bgMusic == null ? false : (bgMusic.mType == 1);
    }

    /**
     * Opens recharge with request code 0, and onActivityResult re-evaluates the default option
     * when it returns OK.
     */
    @Override
    public void onRechargeClick() {
        Intent intent = new Intent(activity, RechargeActivity.class);
        intent.putExtra("forconsumption", true);
        launchForResult(intent, 0, R.anim.push_left_in, R.anim.push_right_out);
        SunflowerHelper.onEvent(activity, "pay_recharge");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            refreshPayState();
        }
    }

    /**
     * On a loading dialog cancel, tag 1 cancels payTask and tag 2 the coins confirmation; other
     * tags do nothing.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        LoadingDialog loadingDialog = (LoadingDialog) dialog;
        int tag = loadingDialog.getTag();
        switch (tag) {
        case 1:
            cancelAlipayTask();
            break;
        case 2:
            cancelCoinsConfirm();
            break;
        }
    }

    // -------callback-------
    @Override
    public void onSuccess(App_weixin_pry_infoResult result
            ) {
        // The Weixin pay parameters have arrived, so the loading dialog and the query task are
        // closed before WeixinPayHelper.pay is called.
        dismissLoading();
        cancelAlipayTask();
        handleWeixinPayInfo(result);
    }

    @Override
    public void onFailure(int ERR_TYPE, String url, BaseResult result
            , String message) {
        // Error type 0 carries a server result and is reported with its status as class "1"; other
        // types are reported as class "2" without a status.
        dismissLoading();
        showToastText(message);
        if (ERR_TYPE == 0) {
            reportSunflower(url, result.status, "1",
                    message);
        } else {
            reportSunflower(url, "", "2", message);
        }
    }

    /**
     * Only the detail poller's success counts. It saves, registers music, tracks, copies and calls
     * back like the coins path, taking works_id from the detail result.
     */
    @Override
    public void onSuccess(BaseResult result, PollingTask task) {
        if (task == detailRequest) {
            cancelDetailRequest();
            requestSaveWork();
            requestBgMusicUpload();
            dismissLoading();

            // 支付完毕统计
            SunflowerHelper.onEvent(activity, "1000003_08",
                    buildTrackParams());

            saveOutputToLocal();
            if (callback != null) {
                callback.onPayResult(
                        ((Pay_order_detailResult) result).payOrder.works_id,
                        true, false);
            }
        }
    }

    /**
     * Polling failed: close loading and offer a retry that restarts polling. A null result is
     * reported as a timeout.
     */
    @Override
    public void onFailed(BaseResult result, PollingTask task) {
        if (task == detailRequest) {
            dismissLoading();
            cancelDetailRequest();
            showQueryFailedDialog(false);

            if (result != null) {
                reportSunflower("pay_order_detail", result.status,
                        "1", result.getMessage());
            } else {
                reportSunflower("pay_order_detail", "", "2",
                        UVoiceApplication.getInstance().getString(
                                R.string.network_timeout));
            }
        }
    }

    @Override
    public void onProgress(int totalTime, int progress, PollingTask task) {

    }

    @Override
    public void onWait(int timeSecs, long progress, PollingTask task) {
    }

    /**
     * Handled the same way as a failure, but reported with the retry-later message.
     */
    @Override
    public void onTimeout(PollingTask task) {
        if (task == detailRequest) {
            dismissLoading();
            cancelDetailRequest();
            showQueryFailedDialog(false);

            reportSunflower("pay_order_detail", "", "2",
                    UVoiceApplication.getInstance().getString(
                            R.string.network_exception_retry_later));
        }
    }

    /**
     * With retry true the order query is rerun with retryType; with false, detail polling restarts
     * under a tag 1 loading dialog. Cancelling reports a failed payment for workId.
     */
    private void showQueryFailedDialog(final boolean retry) {
        MessageDialog d = new MessageDialog(activity,
                getString(R.string.query_orderstatus_failed_tips), null, false);
        d.setListener(new MessageDialog.ButtonListener() {

            @Override
            public void onConfirm() {
                if (retry) {
                    startQueryOrder(retryType);
                } else {
                    startDetailRequest();
                    showLoadingDialog(false, -1, 1);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onPayResult(workId, false, false);
                }
            }
        });
        d.show();
    }

    /**
     * Sends an error event with the request name and the current pay type code. Call sites pass
     * class "1" with a server status, and class "2" with an empty status for network, SDK or user
     * errors.
     */
    private void reportSunflower(String reqName, String statusCode,
            String resultClass, String resultDesc) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("req_name", reqName);
        params.put("pa_ty", getPayTypeCode());
        SunflowerHelper.onErrorEventWithParams(activity, "1000003_09", statusCode,
                resultClass, resultDesc, params);
    }
}
