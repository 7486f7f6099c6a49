/*
 * Sets up a payment in two stages: load stores the order details and sends a prepayment request,
 * and a successful prepayment response starts a WeixinPrepayInfoTask that polls for the payment
 * info. This object is the HTTP callback for the first stage and the polling listener for the
 * second, and both stages report to one PayInfoCallback. Each stage clears its field when it ends,
 * and cancel stops whichever stage is still active.
 */
package com.iflytek.uvoice.helper.pay;

import android.content.Context;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.http.request.pay.PayOrderPrepaymentRequest;
import com.iflytek.uvoice.http.result.pay.App_weixin_pry_infoResult;

/**
 * 先请求预支付，成功后轮询微信支付信息
 */
public class OrderQueryTask implements HttpCallback, PollingTask.PollingListener {

    /**
     * context, tradeNo and payType are kept because startPayInfo runs later, from a response
     * callback, and reads them.
     */
    private Context context;
    private WeixinPrepayInfoTask payInfoTask;
    private PayOrderPrepaymentRequest prepayRequest;
    private PayInfoCallback callback;
    private String tradeNo;
    private int payType;

    private void startPrepay(Context context, String tradeNo, int productId, int payType) {
        prepayRequest = new PayOrderPrepaymentRequest(this, tradeNo, productId, payType);
        prepayRequest.send(context);
    }

    private void cancelPrepay() {
        if (prepayRequest != null) {
            prepayRequest.cancel();
            prepayRequest = null;
        }
    }

    /**
     * Handles every prepayment response, not only errors: errorType 1 and 2 become network and
     * timeout failures, and any other value is cast to a result whose requestSuccess decides
     * between polling and reporting the server message.
     */
    private void onPrepayError(HttpResponse2 baseRequest, int errorType) {
        // Clearing the request first makes onResponse drop any later response from it.
        cancelPrepay();
        if (errorType == 1) {
            if (callback != null) {
                callback.onFailure(errorType, "pay_order_prepayment", (BaseResult) baseRequest, context.getString(R.string.network_exception_retry_later));
            }
            return;
        } else if (errorType == 2) {
            if (callback != null) {
                callback.onFailure(errorType, "pay_order_prepayment", (BaseResult) baseRequest, context.getString(R.string.network_timeout));
            }
            return;
        }
        BaseResult result = (BaseResult) baseRequest;
        if (result.requestSuccess()) {
            startPayInfo();
        } else {
            if (callback != null) {
                callback.onFailure(errorType, "pay_order_prepayment", result, result.getMessage());
            }
        }
    }

    private void startPayInfo() {
        // An earlier poll is stopped so only one task reports to this listener.
        cancelPayInfo();
        payInfoTask = new WeixinPrepayInfoTask();
        payInfoTask.tradeNo = tradeNo;
        payInfoTask.payType = payType;
        payInfoTask.start(context, this);
    }

    private void cancelPayInfo() {
        if (payInfoTask != null) {
            payInfoTask.stop();
            payInfoTask = null;
        }
    }

    public void cancel() {
        cancelPrepay();
        cancelPayInfo();
    }

    /**
     * Poll progress and wait ticks are not passed on to the callback.
     */
    @Override
    public void onProgress(int current, int total, PollingTask task) {
    }

    @Override
    public void onWait(int second, long threadId, PollingTask task) {
    }

    public void load(Context context, String tradeNo, int productId, int payType, PayInfoCallback callback) {
        this.context = context;
        this.callback = callback;
        this.tradeNo = tradeNo;
        this.payType = payType;
        startPrepay(context, tradeNo, productId, payType);
    }

    @Override
    public void onResponse(HttpResponse2 baseRequest, int errorType) {
        // Only the current prepayment request is handled; once it has been cleared, responses are
        // ignored.
        if (baseRequest.getHttpRequest() == prepayRequest) {
            onPrepayError(baseRequest, errorType);
        }
    }

    @Override
    public void onFailed(BaseResult result, PollingTask task) {
        cancelPayInfo();
        if (callback != null) {
            // A null result is reported as errorType 2, any other as 0, both with the timeout
            // message.
            callback.onFailure(result == null ? 2 : 0, "app_weixin_pry_info", result, context.getString(R.string.network_timeout));
        }
    }

    @Override
    public void onTimeout(PollingTask task) {
        cancelPayInfo();
        if (callback != null) {
            callback.onFailure(1, "app_weixin_pry_info", null, context.getString(R.string.network_exception_retry_later));
        }
    }

    @Override
    public void onSuccess(BaseResult baseResult, PollingTask task) {
        cancelPayInfo();
        if (callback != null) {
            callback.onSuccess((App_weixin_pry_infoResult) baseResult);
        }
    }

    /**
     * apiname names the failing stage, either "pay_order_prepayment" or "app_weixin_pry_info".
     */
    public interface PayInfoCallback {
        void onSuccess(App_weixin_pry_infoResult payInfo);

        void onFailure(int errorType, String apiname, BaseResult result, String errorMsg);
    }
}
