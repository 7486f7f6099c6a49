/*
 * Turns a server response into a list of VIP prices read from the body's "vipPrices" array, after
 * the shared base parsing has filled the common fields. The list starts out empty, so a blank body
 * or a missing array leaves an empty list rather than null.
 */
package com.iflytek.uvoice.http.result;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.VipPrice;
import com.iflytek.domain.request.BaseResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VipPriceListRequestResult extends BaseResult {
    /**
     * Starting with an empty list means isEmpty() and vipPriceSize() work before any parse and
     * after a parse that found no prices.
     */
    public ArrayList<VipPrice> vipPrices = new ArrayList<VipPrice>();

    /**
     * The null check only matters if some caller sets vipPrices to null, because the field starts
     * as an empty list.
     */
    public int vipPriceSize() {
        return vipPrices != null ? vipPrices.size() : 0;
    }

    public boolean isEmpty() {
        return vipPriceSize() <= 0;
    }

    public static class ResponseParser extends com.iflytek.domain.request.ResponseParser {
        @Override
        public BaseResult parse(String data) throws IOException {
            VipPriceListRequestResult result = new VipPriceListRequestResult();
            parserBaseParam(result, data);

            if (StringUtils.isNotBlank(result.body)) {
                JSONObject body = JSONObject.parseObject(result.body);
                List<VipPrice> bg = JSON.parseArray(body.getString("vipPrices"), VipPrice.class);
                // When parseArray gives null, the empty list from the field initializer is kept.
                if (bg != null) {
                    result.vipPrices = new ArrayList<VipPrice>(bg);
                }
            }
            return result;
        }
    }
}
