/*
 * Holds recharge templates on top of BaseListResult. size is overridden to count this list, reads
 * null as 0, and is excluded from fastjson deserialization.
 */
package com.iflytek.uvoice.http.result.pay;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.domain.bean.RechargeTemplate;
import com.iflytek.domain.result.BaseListResult;

import java.util.ArrayList;

/**
 * 充值模板列表
 */
public class Recharge_template_listResult extends BaseListResult {

	public ArrayList<RechargeTemplate> rechargeTemplates;

	@Override
	@JSONField(deserialize = false)
	public int size() {
		return rechargeTemplates != null ? rechargeTemplates.size() : 0;
	}
}
