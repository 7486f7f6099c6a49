/*
 * Runs the coin recharge page: it loads recharge templates into a grid, lets a logged-in user pick
 * one and a payment platform, creates a recharge order, pays it through Alipay (pay type 1) or
 * WeChat (pay type 2), and then confirms the payment before crediting coins locally. Control goes
 * from onPlatformConfirm to requestOrder and the order branch of onResponse. From there it goes to
 * payOrder, or to payWithOrderId and then onSuccess(App_weixin_pry_infoResult) for WeChat. The
 * WeChat result comes back through the local broadcast receiver. Both paths end in onPayRetry,
 * requestRechargeStatus, onPayStatusResult and the PayPollingHelper callbacks. These steps share
 * rechargeTemplate, rechargeOrderGenResult and retryPayType, so each later step depends on the
 * earlier ones having set them.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.UuidUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.controlview.dialog.MessageDialog;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.domain.b.UserManager;
import com.iflytek.domain.bean.AppWeiXinPayInfo;
import com.iflytek.domain.bean.RechargeTemplate;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.wxpay.WeixinPayHelper;
import com.iflytek.uvoice.create.pay.PayOrderPlatformFragment;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.helper.pay.AlipayHelper;
import com.iflytek.uvoice.helper.pay.PayDialogHelper;
import com.iflytek.uvoice.helper.pay.OrderQueryTask;
import com.iflytek.uvoice.helper.pay.PayPollingHelper;
import com.iflytek.uvoice.helper.pay.PollingTask;
import com.iflytek.uvoice.http.request.pay.PayOrderQryMessageRequest;
import com.iflytek.uvoice.http.request.pay.RechargeOrderGenRequest;
import com.iflytek.uvoice.http.request.pay.RechargeTemplateListRequest;
import com.iflytek.uvoice.http.result.pay.App_weixin_pry_infoResult;
import com.iflytek.uvoice.http.result.pay.Recharge_order_genResult;
import com.iflytek.uvoice.http.result.pay.Recharge_template_listResult;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.user.adapter.RechargeAdapter;

import java.util.HashMap;

public class RechargeFragment extends AnimationPageBase implements View.OnClickListener, AdapterView.OnItemClickListener,
    HttpCallback, PollingTask.PollingListener, OrderQueryTask.PayInfoCallback,
    PaymentPlatformDialog.OnPlatformConfirmListener {
  private ViewStub         emptyStub;
  private View             emptyView;
  private TextView         emptyText;
  private View             shengbiLayout;
  private TextView         shengbiText;
  private View             rechargeButton;
  private View             rechargeTips;
  
  private GridView                            gridView;
  private RechargeAdapter                     rechargeAdapter;
  private Recharge_template_listResult        rechargeTemplateList;
  private RechargeTemplateListRequest         rechargeTemplateListRequest;
  private RechargeOrderGenRequest             rechargeOrderGenRequest;
  private Recharge_order_genResult            rechargeOrderGenResult;
  private RechargeTemplate                    rechargeTemplate;
  private PayOrderQryMessageRequest           rechargeStatusReq;
  private PayPollingHelper                    pollingHelper;

  private MessageDialog                       waitDialog;
  private RechargeResultReceiver              rechargeReceiver;
  private PaymentPlatformDialog               platformDlg;
  private OrderQueryTask                      queryOrderTask;
  
  /**
   * When true, the balance area and tips are hidden, user extra info is not fetched in createView,
   * and a successful recharge sets RESULT_OK and finishes the hosting activity.
   */
  private boolean                             isFinishEnable;

  public RechargeFragment(AnimationActivity act, boolean isFinishEnable) {
    super(act);
    this.isFinishEnable = isFinishEnable;
    // These static action names are set to the same strings that regRechargeReceiver filters on.
    // Because the fields are static, the values stay in place for every later user of
    // WeixinPayHelper in the process.
    WeixinPayHelper.ACTION_PAY_SUCCESS = "recharge_wxpay0";
    WeixinPayHelper.ACTION_PAY_ERROR = "recharge_wxpay-1";
    WeixinPayHelper.ACTION_PAY_CANCEL = "recharge_wxpay-2";
    // The receiver is registered here, before any view exists, and is only unregistered in
    // onDestroy.
    regRechargeReceiver();
    SunflowerHelper.onEvent(act, "recharge_enter");
  }
  
  /**
   * Does nothing until a template is selected. A couponPayType of 1 is labelled as Alipay and any
   * other value as WeChat. For example, a template with coins "100" and real amount 10 is reported
   * as "100声币" and "10元".
   */
  private void reportRecharge(String eventId, int couponPayType) {
    if (rechargeTemplate != null) {
      HashMap<String, String> mapvalue = new HashMap<String, String>();
      String payTypeName = couponPayType == 1 ? "支付宝支付" : "微信支付";
      mapvalue.put("type", payTypeName);
      mapvalue.put("coins", rechargeTemplate.getCoins() + "声币");
      mapvalue.put("amount", rechargeTemplate.getReal_amount() + "元");
      SunflowerHelper.onEvent(activity, eventId, mapvalue);
    }
  }

  /**
   * Routes each response by comparing its request object with the three stored request fields, so
   * a response from a request that has since been replaced matches nothing and is dropped. Error 1
   * and error 2 are the failure codes, shown as network exception and timeout; any other value
   * means the response can be cast to its result type.
   */
  @Override
  public void onResponse(HttpResponse2 rsp, int error) {
    if (rsp.getHttpRequest() == rechargeTemplateListRequest) {
      dismissLoadingDialog();
      if (error == 1) {
        // The empty view only appears while no list has been loaded, so a failed reload keeps
        // showing the grid already on screen.
        if (rechargeTemplateList == null || rechargeTemplateList.size() <= 0) {
          showEmptyState(true, true);
        }
      } else if (error == 2) {
        if (rechargeTemplateList == null || rechargeTemplateList.size() <= 0) {
          showEmptyState(true, true);
        }
      } else {
        Recharge_template_listResult rsult = (Recharge_template_listResult)rsp;
        if (rsult.requestSuccess()) {
          int count = rsult.size();
          // A successful reply with zero templates shows the "no resource" message (networkError
          // false) instead of the network-failure message.
          if (count > 0) {
            showEmptyState(false, false);
            rechargeTemplateList = rsult;
            fillTemplateListUAdapter();
          } else {
            showEmptyState(true, false);
          }
        } else {
          if (rechargeTemplateList == null || rechargeTemplateList.size() <= 0) {
            showEmptyState(true, true);
          }
        }
      }
    } else if (rsp.getHttpRequest() == rechargeOrderGenRequest) {
      if (error == 1) {
        dismissLoadingDialog();
        showToastId(R.string.network_exception_retry_later);
      } else if (error == 2) {
        dismissLoadingDialog();
        showToastId(R.string.network_timeout);
      } else {
        Recharge_order_genResult rsult = (Recharge_order_genResult)rsp;
        // A null rechargeOrder is treated as a failure because every later payment step reads its
        // id or recharge_no.
        if (rsult.requestSuccess() && rsult.rechargeOrder != null) {
          rechargeOrderGenResult = rsult;
          // For Alipay, the loading dialog is closed before the Alipay helper takes over. For
          // WeChat, it stays open while the pay info is fetched and is closed in onSuccess or
          // onFailure.
          if (rechargeOrderGenRequest.payType == 1) {
            dismissLoadingDialog();
            payOrder(rechargeOrderGenResult.rechargeOrder.recharge_no);
          } else if (rechargeOrderGenRequest.payType == 2) {
            payWithOrderId(2);
          }
        } else {
          dismissLoadingDialog();
          String msg = rsult.getMessage();
          showToast(msg);
        }
      }
    } else if (rsp.getHttpRequest() == rechargeStatusReq) {
      onPayStatusResult(rsp, error);
    }
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // Tag 0 cancels the pending template-list request; tag 1, the payment wait, has no cancel
    // action here.
    LoadingDialog lodingDlg = (LoadingDialog)dialog;
    int waitTag = lodingDlg.getTag();
    switch (waitTag) {
      case WAIT_TEMPLATE_LOADING:
        cancelTemplateListRequest();
        break;
    }
  }

  /**
   * Every failure opens the retry dialog in query mode, so confirming it resends the status query
   * with retryPayType. On success the loading dialog stays up while polling runs.
   */
  private void onPayStatusResult(HttpResponse2 rsp,
      int error) {
    if (error == 1) {
      dismissLoadingDialog();
      showQueryFailedDialog(true);
    } else if (error == 2) {
      dismissLoadingDialog();
      showQueryFailedDialog(true);
    } else {
      BaseResult rsult = (BaseResult)rsp;
      if (rsult.requestSuccess()) {
        startPollingPayStatus();
      } else {
        dismissLoadingDialog();
        showQueryFailedDialog(true);
      }
    }
  }

  @Override
  public void onSuccess(final App_weixin_pry_infoResult result) {
    dismissLoadingDialog();
    startWeixinPay(result);
  }

  private void startWeixinPay(App_weixin_pry_infoResult result) {
    // An invalid result ends the flow silently; the loading dialog has already been dismissed
    // above.
    if (result == null || !result.isValid()) {
      return;
    }

    AppWeiXinPayInfo payInfo = result.appWeiXinPayInfo;
    WeixinPayHelper payHelper = new WeixinPayHelper();
    int ret = payHelper.pay(activity, payInfo.app_id, payInfo.partner_id, payInfo.prepay_id,
        payInfo.nonce, payInfo.timestamp, payInfo.package_string, payInfo.signature);
    // A return of 0 shows the WeChat-not-installed prompt. A return of 1 opens the wait dialog for
    // pay type 2. Other values do nothing.
    if (ret == 0) {
      String msg = activity.getString(R.string.share_weixin_uninstall);
      PayOrderPlatformFragment.showWeixinInstallDialog(activity, msg);
    } else if (ret == 1) {
      showPayResultDialog(2);
    }
  }

  /**
   * The flag chooses what Confirm retries: true resends the order-status query, and false restarts
   * polling and reopens the pay wait dialog. Cancel leaves the flow stopped with no pending
   * request.
   */
  private void showQueryFailedDialog(final boolean isQueryOrderStatus) {
    MessageDialog dialog = new MessageDialog(activity,
        activity.getString(R.string.query_orderstatus_failed_tips), null, false);
    dialog.setListener(new MessageDialog.ButtonListener() {

      @Override
      public void onConfirm() {
        if (isQueryOrderStatus) {
          requestRechargeStatus(retryPayType);
        } else {
          startPollingPayStatus();
          showLoadingDialog(-1, false, WAIT_TEMPLATE_PAY);
        }
      }

      @Override
      public void onCancel() {
      }
    });
    dialog.show();
  }

  /**
   * Each call builds a new request with a fresh UUID. Replacing the field means a response from
   * any earlier order request no longer matches in onResponse.
   */
  private void requestOrder(int payType) {
    if (rechargeTemplate != null) {
      rechargeOrderGenRequest = new RechargeOrderGenRequest(this, rechargeTemplate.id,
          UuidUtils.generateUuid(), payType);
      rechargeOrderGenRequest.send(activity);
      showLoadingDialog(-1, false, WAIT_ORDER_GEN);
    }
  }

  /**
   * Requires both rechargeTemplate and rechargeOrderGenResult to be set, since it reads the coins
   * and the order id without null checks.
   */
  private void payOrder(String orderNo) {
    // 调用支付宝支付
    String orderName = String.format("%s声币", rechargeTemplate.getCoins());
    new AlipayHelper().pay(activity, orderName, orderName, orderNo, 1,
        rechargeOrderGenResult.rechargeOrder.id, new PayDialogHelper.PayCallback() {

      @Override
      public void onSuccess() {
        // The success callback is moved onto the UI thread because onPayRetry dismisses a dialog
        // and shows the loading dialog.
        activity.runOnUiThread(new Runnable() {

          @Override
          public void run() {
            onPayRetry(1);
          }
        });
      }

      @Override
      public void onError(int retCode, BaseResult result) {
        showToastId(R.string.pay_error);
      }

      @Override
      public void onPayStarted() {

      }

      @Override
      public void onCancel() {
        showToastId(R.string.pay_cancel);
      }
    }, true);
  }
  
  /**
   * Returns quietly when no order exists. Otherwise the task reports back through
   * onSuccess(App_weixin_pry_infoResult) or onFailure, and the loading dialog from requestOrder
   * stays open until one of them runs.
   */
  private void payWithOrderId(int weixinPayType) {
    if (rechargeOrderGenResult == null || rechargeOrderGenResult.rechargeOrder == null) {
      return;
    }
    
    queryOrderTask = new OrderQueryTask();
    queryOrderTask.load(activity, rechargeOrderGenResult.rechargeOrder.id, weixinPayType, 1, this);
  }
  
  /**
   * Closes the platform chooser before querying, so the status query starts from a screen with
   * only the loading dialog.
   */
  private void onPayRetry(int payType) {
    if (platformDlg != null) {
      platformDlg.dismiss();
      platformDlg = null;
    }
    requestRechargeStatus(payType);
  }
  
  /**
   * Holds the last pay type so the query-mode retry can resend with it and the success report can
   * label the platform.
   */
  private int retryPayType;

  /**
   * Reads rechargeOrderGenResult.rechargeOrder without a null check, so it must only run after an
   * order has been generated.
   */
  private void requestRechargeStatus(int payType) {
    this.retryPayType = payType;
    rechargeStatusReq = new PayOrderQryMessageRequest(this,
        rechargeOrderGenResult.rechargeOrder.recharge_no, payType, 1);
    rechargeStatusReq.send(activity);
    showLoadingDialog(-1, false, WAIT_TEMPLATE_PAY);
  }

  @Override
  public void onTimedOut(LoadingDialog dialog, int timeout) {
  }
  
  /**
   * Kept in waitDialog so the broadcast receiver can close it when WeChat reports a result.
   * "已完成支付" starts the status query, and "未完成" only closes the dialog.
   */
  private void showPayResultDialog(final int payType) {
    waitDialog = new MessageDialog(activity, "系统正在耐心等待您的支付结果...",
        null, "已完成支付", "未完成", false);
    waitDialog.setListener(new MessageDialog.ButtonListener() {

      @Override
      public void onConfirm() {
        onPayRetry(payType);
      }

      @Override
      public void onCancel() {
      }
    });
    waitDialog.show();
  }

  /**
   * For example, a coinYuan of "12.5" gives "12.5声币". The 55dip span covers the whole text and the
   * 16dip span covers index 4 to 6, which is the unit suffix. A negative balance hides the text,
   * and a logged-out user sees "未登录" at 24sp.
   */
  private void refreshCoinBalance() {
    if (UserManager.getInstance().isLoggedIn()
        && UserManager.getInstance().userInfo != null) {
      UserInfo info = UserManager.getInstance().userInfo;
      if (info.coins < 0) {
        shengbiText.setVisibility(View.GONE);
      } else {
        String coinYuan = UserManager.getInstance().getCoinsYuan();
        String shengbi = String.format("%s声币", coinYuan);
        
        SpannableString sp = new SpannableString(shengbi);
        
        AbsoluteSizeSpan bigSize = new AbsoluteSizeSpan(55, true);
        AbsoluteSizeSpan smallSize = new AbsoluteSizeSpan(16, true);
        sp.setSpan(bigSize, 0, shengbi.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sp.setSpan(smallSize, coinYuan.length(), shengbi.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        shengbiText.setText(sp);
        shengbiText.setVisibility(View.VISIBLE);
      }
    } else {
      shengbiText.setVisibility(View.VISIBLE);
      shengbiText.setText("未登录");
      shengbiText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
    }
  }
  
  /**
   * The null guard prevents double registration. LocalBroadcastManager delivers only broadcasts
   * sent inside this process. "reqcoins_success" is listened for only to redraw the balance.
   */
  private void regRechargeReceiver() {
    if (rechargeReceiver == null) {
      rechargeReceiver = new RechargeResultReceiver();
      IntentFilter filter = new IntentFilter();
      filter.addAction("recharge_wxpay0");
      filter.addAction("recharge_wxpay-1");
      filter.addAction("recharge_wxpay-2");
      filter.addAction("reqcoins_success");
      LocalBroadcastManager.getInstance(activity).registerReceiver(rechargeReceiver, filter);
    }
  }

  private void unregRechargeReceiver() {
    if (rechargeReceiver != null) {
      LocalBroadcastManager.getInstance(activity).unregisterReceiver(rechargeReceiver);
      rechargeReceiver = null;
    }
  }

  /**
   * Nulling the field after cancel makes any late response fail the identity check in onResponse.
   */
  private void cancelTemplateListRequest() {
    if (rechargeTemplateListRequest != null) {
      rechargeTemplateListRequest.cancel();
      rechargeTemplateListRequest = null;
    }
  }
  
  private void fillTemplateListUAdapter() {
    rechargeAdapter = new RechargeAdapter(activity, rechargeTemplateList.rechargeTemplates);
    gridView.setAdapter(rechargeAdapter);
  }
  
  /**
   * With clear true, the empty view is hidden before the retry so the grid is visible under the
   * loading dialog.
   */
  private void loadTemplateList(boolean clear) {
    if (clear) {
      showEmptyState(false, false);
    }
    rechargeTemplateListRequest = new RechargeTemplateListRequest(this, 0, 50);
    rechargeTemplateListRequest.send(activity);
    showLoadingDialog(-1, false, WAIT_TEMPLATE_LOADING);
  }
  
  /**
   * A loaded, non-empty list forces show to false, so once templates exist the grid is never
   * replaced by the empty view.
   */
  private void showEmptyState(boolean show, boolean networkError) {
    if (rechargeTemplateList != null && rechargeTemplateList.size() > 0) {
      show = false;
    }
    if (show) {
      ensureEmptyView();
      if (emptyText != null && emptyView != null) {
        if (networkError) {
          emptyText.setText(R.string.net_fail_tip);
        } else {
          emptyText.setText(R.string.no_resource_try_click_again);
        }
        gridView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
      }
    } else {
      gridView.setVisibility(View.VISIBLE);
      if (emptyView != null) {
        emptyView.setVisibility(View.GONE);
      }
    }
  }
  
  /**
   * A ViewStub can be inflated only once, so the stub reference is cleared after the first
   * inflate. Clicks on the inflated view reach onClick and reload the list.
   */
  private void ensureEmptyView() {
    if (emptyView == null && emptyStub != null) {
      emptyView = emptyStub.inflate();
      emptyText = (TextView) emptyView.findViewById(R.id.empty_image);
      emptyView.setOnClickListener(this);
      emptyStub = null;
    }
  }
  
  private void showPayTypeDialog() {
    if (rechargeTemplate == null) {
        showToastId(R.string.recharge_selet_one);
    } else {
      platformDlg = new PaymentPlatformDialog(activity, this);
      platformDlg.show();
      SunflowerHelper.onEvent(activity, "recharge_click");
    }
  }
  
  /**
   * Any running poller is stopped first so only one exists. Each PollingListener callback checks
   * source against pollingHelper, which means a stopped poller's late callbacks are ignored.
   */
  private void startPollingPayStatus() {
    if (rechargeOrderGenResult != null) {
      stopPollingPayStatus();
      pollingHelper = new PayPollingHelper();
      pollingHelper.orderId = rechargeOrderGenResult.rechargeOrder.id;
      pollingHelper.start(activity, this);
    }
  }

  private void stopPollingPayStatus() {
    if (pollingHelper != null) {
      pollingHelper.stop();
      pollingHelper = null;
    }
  }

  private void dismissPayWaitDialog() {
    if (waitDialog != null) {
      waitDialog.dismiss();
      waitDialog = null;
    }
  }
  
  /**
   * Translates the three WeChat result actions into retry, error or cancel handling; each of them
   * first closes the pay wait dialog.
   */
  private class RechargeResultReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent == null) {
        return;
      }
      String action = intent.getAction();
      if ("recharge_wxpay0".equals(action)) {
        dismissPayWaitDialog();
        onPayRetry(2);
      } else if ("recharge_wxpay-1".equals(action)) {
        dismissPayWaitDialog();
        showToastId(R.string.pay_error);
      } else if ("recharge_wxpay-2".equals(action)) {
        dismissPayWaitDialog();
        showToastId(R.string.pay_cancel);
      } else if ("reqcoins_success".equals(action)) {
        refreshCoinBalance();
      }
    }
  }

  /**
   * Tags passed to showLoadingDialog and read back in onCancel; the template-load and order-gen
   * waits share the value 0.
   */
  private static final int WAIT_TEMPLATE_LOADING = 0;
  private static final int WAIT_ORDER_GEN = 0;
  private static final int WAIT_TEMPLATE_PAY = 1;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request code 3 matches the login launch in onClick, so a successful login goes straight to
    // the platform chooser.
    if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
      showPayTypeDialog();
    }
  }

  @Override
  public void onProgress(int step, int delay, PollingTask source) {
  }

  @Override
  public void onWait(int ret, long timeout, PollingTask source) {
  }

  @Override
  public void onFailed(BaseResult result, PollingTask source) {
    if (source == pollingHelper) {
      dismissLoadingDialog();
      stopPollingPayStatus();

      showQueryFailedDialog(false);
    }
  }

  @Override
  public void onTimeout(PollingTask source) {
    if (source == pollingHelper) {
      dismissLoadingDialog();
      stopPollingPayStatus();

      showQueryFailedDialog(false);
    }
  }

  @Override
  public void onFailure(int retCode, String status, BaseResult result, String msg) {
    dismissLoadingDialog();
    showToast(msg);
  }

  @Override
  public void onSuccess(BaseResult result, PollingTask source) {
    if (source == pollingHelper) {
      // 成功打点统计
      reportRecharge("recharge_success", retryPayType);
      dismissLoadingDialog();
      stopPollingPayStatus();
      UserInfo info = UserManager.getInstance().userInfo;
      if (info != null) {
        // 如果为负数,将声币数置为0
        if (info.coins < 0) {
          info.coins = 0;
        } else {
          int recharge_number = NumberUtils.parseInt(rechargeTemplate.coins);
          info.coins += recharge_number;
        }
        refreshCoinBalance();
      }
      if (isFinishEnable) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
      }
      messageHandler.sendEmptyMessageDelayed(1510, (long)1000);
    }
  }

  @Override
  public void onPlatformConfirm(String platform) {
    if ("2".equals(platform)) {
      requestOrder(1);
      reportRecharge("recharge_confirm", 1);
    } else if ("3".equals(platform)) {
      requestOrder(2);
      reportRecharge("recharge_confirm", 2);
    }
  }

  @Override
  protected View createView() {
    LayoutInflater factory = LayoutInflater.from(activity);
    View layout = factory.inflate(R.layout.recharge_layout, null);
    // 绑定View
    shengbiLayout = layout.findViewById(R.id.shengbi_layout);
    shengbiText = (TextView)layout.findViewById(R.id.shengbi);
    rechargeButton = layout.findViewById(R.id.rechargebtn);
    rechargeTips = layout.findViewById(R.id.rechargetips);
    gridView = (GridView)layout.findViewById(R.id.gridview);
    emptyStub = (ViewStub)layout.findViewById(R.id.query_failed_view_stub);
    gridView.setOnItemClickListener(this);
    rechargeButton.setOnClickListener(this);
    shengbiLayout.setOnClickListener(this);
    
    if (isFinishEnable) {
      shengbiLayout.setVisibility(View.GONE);
      rechargeTips.setVisibility(View.GONE);
    } else {
      UVoiceService.startUserExtInfo(activity);
      refreshCoinBalance();
    }
    return layout;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (rechargeTemplateList != null) {
      if (position >= 0 && position < rechargeTemplateList.size()) {
        rechargeAdapter.setSelectedPosition(position);
        rechargeTemplate = rechargeTemplateList.rechargeTemplates.get(position);
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unregRechargeReceiver();
  }

  @Override
  protected void onDelayedTask() {
    if (rechargeTemplateList == null || rechargeTemplateList.size() <= 0) {
      loadTemplateList(false);
    }
  }
  
  @Override
  protected void onMessage(Message msg) {
    switch (msg.what) {
      case 1510:
        UVoiceService.startUserExtInfo(activity);
        break;
    }
  }
  
  @Override
  public CharSequence getTitle() {
    return activity.getString(R.string.minetab_recharge);
  }

  @Override
  public void onClick(View view) {
    if (view == rechargeButton) {
      if (UserManager.getInstance().isLoggedIn()) {
        showPayTypeDialog();
      } else {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.launchForResult(intent, 3, R.anim.push_left_in, R.anim.push_right_out);
      }
    } else if (view == shengbiLayout) {
      if (!UserManager.getInstance().isLoggedIn()) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivityWithAnim(intent);
      }
    } else if (view == emptyView) {
      loadTemplateList(true);
    }
  }
  
}
