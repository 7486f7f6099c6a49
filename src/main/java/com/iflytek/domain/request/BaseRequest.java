/*
 * Base class for POST calls that may need a session. When needAuth is on, send first asks
 * SessionExchanger for a valid token and only posts once one exists. The post carries device JSON
 * and the token as headers, and a multipart form whose data field comes from the subclass's
 * createBody. With auth, data is encrypted with the session userId as key, encoded, and signed
 * with an MD5 over the call's fields. A reply whose status asks for reauthorization clears the
 * token and reruns the exchange at most twice before the result is delivered.
 */
package com.iflytek.domain.request;

import android.content.Context;

import com.android.a.a_2;
import com.iflytek.common.util.ByteCodec;
import com.iflytek.common.util.Md5Utils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.UuidUtils;
import com.iflytek.common.util.log.AppLogger;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.PostRequest;
import com.iflytek.network.http.UrlBuilder;
import com.iflytek.domain.a.CryptoUtils;
import com.iflytek.domain.b.AppConstants;
import com.iflytek.domain.b.SessionToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;

public abstract class BaseRequest
    extends
    PostRequest
    implements
    SessionExchanger.ExchangeListener {
  /**
   * This flag is static, so changing it changes headers, signing and reauth handling for every
   * request at once.
   */
  public static boolean needAuth = true;
  /**
   * Recreated by initMultipart on each body build; subclasses may add parts to it in
   * onBeforeBuild.
   */
  public MultipartEntityBuilder multipart;

  /**
   * Stays null until t() has built the body; s() falls back to the parent's content type until
   * then.
   */
  private HttpEntity entity;

  public BaseRequest(HttpCallback f, String method) {
    super(buildUrl(method, null), f, method);
    initMultipart();
  }

  public BaseRequest(HttpCallback f, String method, String key) {
    super(buildUrl(method, key), f, method);
    initMultipart();
  }

  private void initMultipart() {
    multipart = MultipartEntityBuilder.create();
    multipart.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
    multipart.setCharset(Charset.forName("UTF-8"));
  }

  /**
   * 添加header参数，一般里面会有token。 注意header是添加header的，不是添加参数，
   * 常规参数主要是通过httpentity添加的
   */
  private void addHeaderParams() {
    HashMap<String, String> headerParams = new HashMap<String, String>();
    String body = new ParamBuilder().buildDeviceParams().toJSONString();
    AppLogger.info("headerParam", "headerParam = " + body);
    headerParams.put("base_param", body);
    if(needAuth){
      token = SessionToken.getInstance().token;
      headerParams.put("token", token);
    }
    setHeaders(headerParams);
  }

  /**
   * A non-blank key is appended as an extra path segment. ExchangeRequest also uses this method to
   * get its URL.
   */
  public static String buildUrl(String method, String key) {
    UrlBuilder builder = new UrlBuilder();
    builder.setBaseUrl(AppConstants.apiBaseUrl).setMethod(method);
    if (StringUtils.isNotBlank(key)) {
      builder.appendPath(key);
    }
    return builder.build();
  }

  /**
   * Hook run in t() after the standard parts are added and before the entity is built.
   */
  public void onBeforeBuild() {

  }

  public abstract String createBody();

  private Context appContext;
  private int requestType;
  /**
   * Holds the token value sent in this request's header; deliverResult compares it with the
   * current token.
   */
  private String token;

  /**
   * A null context does nothing and gives no callback. With auth, if register returns false the
   * request waits and is sent again from onSuccess; by then register returns true.
   */
  @Override
  public void send(Context context, int requestType) {
    if (context != null) {
      this.appContext = context.getApplicationContext();
      if (needAuth) {
        this.requestType = requestType;
        if (SessionExchanger.getInstance(this.appContext).register(this)) {
          addHeaderParams();
          super.send(this.appContext, requestType);
        }
      } else {
        addHeaderParams();
        super.send(this.appContext, requestType);
      }
    }
  }

  /**
   * Counted per instance and never reset, so one request triggers at most two re-exchanges.
   */
  private int reauthCount;

  @Override
  protected void deliverResult(HttpResponse2 result) {
    // Any result that is not a BaseResult, or any call made with auth off, goes straight to the
    // parent's delivery.
    if (needAuth && result != null && result instanceof BaseResult) {
      BaseResult baseResult = (BaseResult) result;
      if (baseResult.needReauthorize()) {// 需要重新授权
        String currentToken = SessionToken.getInstance().token;
        // If the current token still ends with the one this request sent, the server rejected that
        // token, so it is cleared and a new one is fetched. If the token has changed since, the
        // request is simply sent again with the new token.
        if (currentToken != null && currentToken.endsWith(token)) {// 为了避免重复授权，检查同一个token
          // Example: the first rejection sets the count to 1 and the second to 2; a third
          // rejection falls through and is delivered to the caller.
          if (reauthCount < 2) {// 超过2次后失败吧
            ++reauthCount;
            if (handler != null) {
              handler.removeCallbacksAndMessages(null);
            }
            // Clearing the token first makes register treat the session as invalid, so it starts
            // an exchange and queues this request for onSuccess.
            SessionToken.getInstance().clear();
            SessionExchanger.getInstance(appContext).register(this);
            return;
          }
        } else {
          send(appContext, requestType);
          return;
        }
      }
    }
    super.deliverResult(result);
  }

  /**
   * Sends results handed to b through the reauth check in deliverResult.
   */
  @Override
  protected void b(Object httpResult) {
    deliverResult((HttpResponse2) httpResult);
  }

  @Override
  public void onSuccess() {
    send(appContext, requestType);
  }

  @Override
  public void onFailure() {
    notifyFailure();
  }

  @Override
  public String s() {
    if(entity != null){
      return entity.getContentType().getValue();
    } else {
      return super.s();
    }
  }

  /**
   * 逻辑里不要覆盖此方法
   */
  @Override
  final public byte[] t() throws a_2 {
    // 重新授权后再次发送时重建，参数不重复
    initMultipart();
    // add param
    RequestParams params = new RequestParams();
    // The version field is filled from AppConstants.appSecret, as in ApiRequest's query.
    String version = AppConstants.appSecret;
    params.put("version", version);

    String appid = AppConstants.appId;
    params.put("appid", appid);

    String data = createBody();
    AppLogger.info("post body", "data prepared");

    // time and salt are added only when auth is on. Without auth, data is sent as the createBody
    // text unchanged.
    if (needAuth) {
      long time = System.currentTimeMillis();
      params.put("time", String.valueOf(time));

      String salt = UuidUtils.generateUuid();
      params.put("salt", salt);

      // encry data
      byte[] bytes;
      try {
        bytes = data.getBytes("UTF-8");
        bytes = CryptoUtils.encryptAes(SessionToken.getInstance().userId,
            bytes);
        data = ByteCodec.encode(bytes);

        // add sign: md5(post method + time + data + salt + version + appid)
      } catch (Exception e) {
        e.printStackTrace();
      }

      // The fields are joined with no separators: method "m", time 123, data "d", salt "s",
      // version "v" and appid "a" give "m123dsva", which is then hashed. The data used here is the
      // encoded form that is sent.
      String sign = String.format("%s%s%s%s%s%s", getMethodName(), time, data,
          salt, version, appid);
      sign = Md5Utils.md5(sign);
      params.put("sign", sign);
    }

    params.put("data", data);

    // Each param becomes a text part in the platform's default charset, not the UTF-8 set on the
    // builder. A part whose body cannot be built is skipped.
    ArrayList<RequestParams.Param> paramList = params.getParams();
    for (int i = 0, length = paramList.size(); i < length; i++) {
      StringBody sb = null;
      try {
        sb = new StringBody(paramList.get(i).value,
            Charset.defaultCharset());
      } catch (UnsupportedEncodingException e1) {
        e1.printStackTrace();
      }
      if (sb != null) {
        multipart.addPart(paramList.get(i).key, sb);
      }
    }

    // Subclasses can add more parts to multipart here, after the standard ones.
    onBeforeBuild();

    ByteArrayOutputStream outs = new ByteArrayOutputStream();

    // The built entity is kept for s(). If writing fails, the error is only printed and whatever
    // bytes were written are returned.
    try {
      entity = multipart.build();
      entity.writeTo(outs);
    } catch (IOException e) {
      e.printStackTrace();
    }

    return outs.toByteArray();
  }

}
