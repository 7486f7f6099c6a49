/*
 * Turns a response into a VIP user record. The nested parser fills the base fields first, then
 * reads the userVipInfo object from the JSON body into a VipUser.
 */
package com.iflytek.uvoice.http.result;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.VipUser;
import com.iflytek.domain.request.BaseResult;

import java.io.IOException;

public class UserVipInfoRequestResult extends BaseResult {
    /**
     * Starts as an empty instance and keeps it when the body is blank, so readers get an object
     * rather than null.
     */
    public VipUser vipUser = new VipUser();
    public static class ResponseParser extends com.iflytek.domain.request.ResponseParser {
        @Override
        public BaseResult parse(String data) throws IOException {
            UserVipInfoRequestResult result = new UserVipInfoRequestResult();
            parserBaseParam(result, data);

            if (StringUtils.isNotBlank(result.body)) {
                JSONObject body = JSONObject.parseObject(result.body);
                result.vipUser = JSON.parseObject(body.getString("userVipInfo"), VipUser.class);
            }
            return result;
        }
    }

}
