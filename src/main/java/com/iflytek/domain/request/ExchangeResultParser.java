/*
 * Parses the key-exchange reply, which arrives as plain JSON. The envelope fields are read into an
 * ExchangeResult first, then the body string is parsed a second time for token and expire. A blank
 * body leaves token null, and SessionExchanger then counts the exchange as failed.
 */
package com.iflytek.domain.request;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.log.AppLogger;

import java.io.IOException;

public class ExchangeResultParser extends ResponseParser {

  @Override
  public BaseResult parse(String body) throws IOException {

    AppLogger.debug("", "exchangeResult received");

    ExchangeResult result = new ExchangeResult();
    // base param
    parserBaseParam(result, body);
    // body is a JSON string nested inside the outer object, hence the second parse.
    if (StringUtils.isNotBlank(result.body)) {
      JSONObject exchangeResult = JSONObject.parseObject(result.body);
      if (exchangeResult != null) {
        if (exchangeResult.containsKey("expire")) {
          result.expire = exchangeResult.getString("expire");
        }
        if (exchangeResult.containsKey("token")) {
          result.token = exchangeResult.getString("token");
        }
      }
    }

    return result;
  }

  /**
   * Fields whose keys are missing keep their prior values. A null result or body returns without
   * setting anything.
   */
  @Override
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
      // 密钥交换的返回包是未加密的
      result.body = baseParam.getString("body");
    }
  }

}
