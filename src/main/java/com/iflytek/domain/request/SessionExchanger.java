/*
 * Process-wide coordinator that obtains a session token. Requests that need one register as
 * listeners, and the first registration made while the token is invalid starts an ExchangeRequest.
 * A good reply stores token and expiry and calls onSuccess on every waiting listener. A failed
 * attempt is retried one second later, and after five failures all listeners get onFailure.
 * Listeners are removed after either outcome, so each must register again for the next exchange.
 */
package com.iflytek.domain.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.iflytek.common.util.StringUtils;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.domain.ResourceIds;
import com.iflytek.domain.a.CryptoUtils;
import com.iflytek.domain.b.SessionToken;

import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

/**
 * 与服务器做密钥交换。
 */
public class SessionExchanger implements HttpCallback {
  /**
   * Notified in the order they registered; the same listener is not filtered out if added twice.
   */
  private final List<ExchangeListener> listeners = new ArrayList<ExchangeListener>();
  /**
   * Reset only in register, when no exchange is in flight.
   */
  private int retryCount;
  private final Context context;
  private static SessionExchanger instance;
  /**
   * A Handler built without a Looper binds to the creating thread's looper, so the first
   * getInstance call must run on a thread that has one.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 0x01:
          startExchange();
          break;
      }
    }
  };

  /**
   * The public key is read from a raw resource. A load failure is only printed and leaves
   * publicKey null.
   */
  public SessionExchanger(Context context) {
    this.context = context.getApplicationContext();
    InputStream inis = this.context.getResources().openRawResource(
        ResourceIds.AdsRes.adsring);
    try {
      publicKey = CryptoUtils.loadPublicKey(inis);
    } catch (Exception e) {
      publicKey = null;
      e.printStackTrace();
    } finally {
      try {
        inis.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Lazily created and then reused; later calls ignore their context argument.
   */
  public static SessionExchanger getInstance(Context context) {
    if (instance == null) {
      instance = new SessionExchanger(context);
    }
    return instance;
  }

  private PublicKey publicKey;

  private ExchangeRequest exchangeRequest;

  /**
   * exchangeRequest being non-null marks an exchange in flight, and register checks it before
   * starting another.
   */
  private void startExchange() {
    exchangeRequest = new ExchangeRequest(this, publicKey);
    exchangeRequest.send(context);
  }

  private void onExchangeResult(ExchangeResult exchangeResult) {
    SessionToken.getInstance().token = exchangeResult.token;
    SessionToken.getInstance().setExpiresIn(exchangeResult.expire);
    // Because the token is already valid here, a listener that resends from onSuccess gets true
    // from register and is not added to the list being iterated. Exceptions from one listener do
    // not stop the others.
    if (SessionToken.getInstance().isValid()) {
      for (ExchangeListener listener : listeners) {
        try {
          listener.onSuccess();
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }
      listeners.clear();
    } else {
      retryOrFail();
    }
  }

  private void cancelRequest() {
    if (exchangeRequest != null) {
      exchangeRequest.cancel();
      exchangeRequest = null;
    }
  }

  /**
   * Example: failures 1 to 4 post message 0x01, which calls startExchange after 1000 ms; the fifth
   * failure notifies every listener with onFailure. During the wait exchangeRequest is null, so a
   * new register resets the count, drops the pending message and starts at once.
   */
  private void retryOrFail() {
    ++retryCount;
    if (retryCount >= 5) {
      for (ExchangeListener listener : listeners) {
        try {
          listener.onFailure();
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }
      listeners.clear();
    } else {
      handler.sendEmptyMessageDelayed(0x01, 1000);
    }
  }

  @Override
  public void onResponse(HttpResponse2 response, int requestType) {
    // Clearing exchangeRequest first lets a later register start a fresh exchange.
    cancelRequest();
    // 0: 请求成功
    if (requestType == 0) {
      // The cast relies on ExchangeResultParser having produced an ExchangeResult.
      ExchangeResult exchangeResult = (ExchangeResult) response;
      if (exchangeResult.requestSuccess()
          && StringUtils.isNotBlank(exchangeResult.token)) {
        onExchangeResult(exchangeResult);
      } else {
        retryOrFail();
      }
    } else {
      retryOrFail();
    }
  }

  /**
   * Returns true only when the token is already valid, and then the listener is not stored. false
   * means the listener was queued and will be called back.
   */
  public synchronized boolean register(ExchangeListener l) {
    boolean success;
    if (!SessionToken.getInstance().isValid()) {
      if (exchangeRequest == null) {
        retryCount = 0;
        handler.removeCallbacksAndMessages(null);
        startExchange();
      }
      listeners.add(l);
      success = false;
    } else {
      success = true;
    }
    return success;
  }

  public interface ExchangeListener {
    void onSuccess();

    void onFailure();
  }
}
