/*
 * Carries the WeChat app, partner and pay-sign settings from a request, with a check that all
 * three arrived.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.request.BaseResult;

public class App_third_party_open_platform_configResult extends BaseResult {

   public String weixin_app_id;
   public String weixin_partner_id;
   public String weixin_pay_signkey;
   
   
   /**
    * Needs all three values to pass the blank check, so one missing value makes the whole config
    * unusable.
    */
   public boolean isValid() {
        return StringUtils.isNotBlank(weixin_app_id)
                && StringUtils.isNotBlank(weixin_partner_id)
                && StringUtils.isNotBlank(weixin_pay_signkey);
    }
}
