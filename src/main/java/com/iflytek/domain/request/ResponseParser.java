/*
 * Turns raw HTTP response bytes into BaseResult objects. parseResult decodes the bytes as UTF-8
 * and passes the text to parse, which uses parserBaseParam to copy status, message, salt and body
 * from the top-level JSON object. When BaseRequest.needAuth is set and the request mode is 1, the
 * body is decoded with ByteCodec and AES-decrypted with the session user id. parseResult stores
 * the request in mRequest, which parserBaseParam reads.
 */
package com.iflytek.domain.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.ByteCodec;
import com.iflytek.common.util.FileHelper;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.log.AppLogger;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.network.http.RequestManager;
import com.iflytek.domain.a.CryptoUtils;
import com.iflytek.domain.b.SessionToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

public class ResponseParser
    implements
    HttpResponseParser<BaseResult> {
  /**
   * Set only by parseResult; while it is null, parserBaseParam neither decrypts nor logs the body.
   */
  protected RequestManager mRequest;

  public BaseResult parse(String body) throws IOException {
    BaseResult result = new BaseResult();
    // base param
    parserBaseParam(result, body);
    return result;
  }

  @Override
  public BaseResult parseResult(RequestManager mRequest, int statusCode,
      long contentLength, byte[] data, Map<String, String> headers) {
    this.mRequest = mRequest;

    ByteArrayOutputStream outs = new ByteArrayOutputStream();
    BaseResult result = null;
    if (data != null) {
      try {
        outs.write(data);
        String body = outs.toString("utf-8");
        result = parse(body);
        return result;
      } catch (IOException ex) {
        ex.printStackTrace();
      } finally {
        FileHelper.closeQuietly( outs);
        // The finally block runs after the return value is chosen but acts on that same object, so
        // results from parseResult reach the caller with body already null.
        if (result != null) {
          result.body = null;
        }
      }
    }

    // Reached for null data or an IOException, so the caller gets an empty result rather than
    // null.
    if (result == null) {
      result = new BaseResult();
    }

    return result;
  }

  /**
   * objClass must be a BaseResult subclass with a no-arg constructor; the body JSON is mapped onto
   * it and then the base fields are merged in.
   */
  public BaseResult parser(String body, Class objClass)
      throws IllegalAccessException, InstantiationException {
    BaseResult result = new BaseResult();
    // base param
    parserBaseParam(result, body);
    BaseResult objResult = (BaseResult) objClass.newInstance();
    if (StringUtils.isNotBlank(result.body)) {
      objResult = (BaseResult) JSON.parseObject(result.body, objClass);
    }
    if (objResult == null) {
      objResult = (BaseResult) objClass.newInstance();
    }
    objResult.merge(result);
    return objResult;
  }

  public void parserBaseParam(BaseResult result, String body) {
    if (result == null || body == null) {
      return;
    }
    JSONObject baseParam = JSONObject.parseObject(body);
    if (baseParam.containsKey("status")) {
      result.status = baseParam.getString("status");
    }
    if (baseParam.containsKey("message")) {
      result.message = baseParam.getString("message");
    }
    if (baseParam.containsKey("salt")) {
      result.salt = baseParam.getString("salt");
    }
    if (baseParam.containsKey("body")) {
      String encryBody = baseParam.getString("body");
      if (BaseRequest.needAuth && mRequest != null
          && mRequest.getRequestMode() == 1) {
        try {
          // If decoding or decryption throws, the trace is printed and result.body stays unset.
          byte[] data = ByteCodec.decode(encryBody.getBytes("utf-8"));
          data = CryptoUtils.decryptAes(SessionToken.getInstance().userId,
              data);
          result.body = new String(data);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        result.body = encryBody;
      }

      if (mRequest != null) {
        AppLogger.info("response", mRequest.getMethodName() + " 返回包 = "
            + result.body);
      }
    }
  }
}
