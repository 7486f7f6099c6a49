/*
 * Builds the whole GET URL once, at construction, and passes it to GetRequest. The URL is the API
 * base address plus "c/" and the method name, with version and appid query values. A third query
 * value, data, holds a JSON string of the caller's params merged with the shared client fields
 * from ParamBuilder.
 */
package com.iflytek.domain.request;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.network.http.GetRequest;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.UrlBuilder;
import com.iflytek.domain.b.AppConstants;

import java.util.ArrayList;

public abstract class ApiRequest
    extends
    GetRequest {
  public ApiRequest(HttpCallback f, String method, RequestParams param) {
    super(buildUrl(method, param), f, method);

  }

  /**
   * Each param value is copied into the JSON as a string. A null param set still yields a data
   * object that holds only the common fields.
   */
  private static String buildUrl(String method, RequestParams param) {
    UrlBuilder builder = new UrlBuilder();
    builder.setBaseUrl(AppConstants.apiBaseUrl + "c/").setMethod(method);
    builder.addParam("version", AppConstants.appSecret);
    builder.addParam("appid", AppConstants.appId);
    JSONObject data = new JSONObject();
    if (param != null) {
      ArrayList<RequestParams.Param> paramList = param.getParams();
      for (int i = 0; i < paramList.size(); i++) {
        String value = paramList.get(i).value;
        data.put(paramList.get(i).key, value);
      }
    }
    // The common fields are added after the loop, so they replace any caller param with the same
    // key, such as uid or token.
    ParamBuilder.addCommonParams(data);
    builder.addParam("data", data.toJSONString());
    return builder.build();
  }
}
