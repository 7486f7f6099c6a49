/*
 * Builds the JSON pieces sent with requests. These are shared client fields added to data objects,
 * a device-description object that BaseRequest sends as a header, and helpers that merge
 * RequestParams into a JSON body string. Values are read from AppConstants, UserManager and
 * DeviceInfo at each call, so every body reflects the current user and network state.
 */
package com.iflytek.domain.request;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.UuidUtils;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.domain.b.AppConstants;
import com.iflytek.domain.b.DeviceInfo;
import com.iflytek.domain.b.UserManager;

import java.util.ArrayList;
import java.util.List;

public class ParamBuilder {

  /**
   * A null object does nothing; existing keys with these names are overwritten. version_num is
   * filled from AppConstants.maxRetry.
   */
  public static void addCommonParams(JSONObject jobj) {
    if (jobj != null) {
      jobj.put("os", "android");
      jobj.put("channel", AppConstants.channelName);
      jobj.put("uid", UserManager.getInstance().getUserId());
      jobj.put("token", UserManager.getInstance().getToken());
      jobj.put("version_num", AppConstants.maxRetry);
    }
  }

  public JSONObject buildDeviceParams() {
    JSONObject device = new JSONObject();
    device.put("device", "1"); // for android
    device.put("osid", "1"); // for android
    device.put("osversion", DeviceInfo.getInstance().osVersion);

    device.put("imei", DeviceInfo.getInstance().imei);
    device.put("mac", DeviceInfo.getInstance().macAddress);

    device.put("adid", DeviceInfo.getInstance().androidId);
    device.put("imsi", DeviceInfo.getInstance().subscriberId);
    device.put("net", DeviceInfo.getInstance().getNetworkType());

    device.put("ua", DeviceInfo.getInstance().deviceModel);
    // time and tid change on every call, so two headers from the same device never carry identical
    // JSON.
    device.put("time", System.currentTimeMillis());
    device.put("ssid", DeviceInfo.getInstance().getNetworkOperator());

    device.put("csid", DeviceInfo.getInstance().getDeviceUuid());
    device.put("tid", UuidUtils.generateUuid());
    device.put("channelid", AppConstants.channelName);
    device.put("version", DeviceInfo.getInstance().appChannel);
    
    return device;
  }

  public String toJsonBody(RequestParams params) {
    JSONObject data = new JSONObject();
    // The common fields go in first, so a caller param with the same key replaces them; ApiRequest
    // adds them last, so there they win.
    addCommonParams(data);
    if (params != null) {
      ArrayList<RequestParams.Param> paramList = params.getParams();
      for (int i = 0; i < paramList.size(); i++) {
        String value = paramList.get(i).value;
        data.put(paramList.get(i).key, value);
      }
    }
    return data.toString();
  }

  /**
   * 规定：data包里有一个字段（key），其值为一个数组
   */
  public String toJsonBody(RequestParams params, List<?> valueList,
      String key) {
    JSONObject data = new JSONObject();
    addCommonParams(data);
    if (params != null) {
      ArrayList<RequestParams.Param> paramList = params.getParams();
      for (int i = 0; i < paramList.size(); i++) {
        String value = paramList.get(i).value;
        data.put(paramList.get(i).key, value);
      }
    }
    // Elements go into the array as they are. The array is put last, so it replaces any field with
    // the same key; a null list leaves the key absent.
    if (valueList != null) {
      JSONArray array = new JSONArray();
      array.addAll(valueList);
      data.put(key, array);
    }
    return data.toString();
  }

}
