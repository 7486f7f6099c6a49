/*
 * Builds a choice list with a title row, one row per payment type and a confirm row. It tracks the
 * selected type and, on confirm, passes that type code to the listener. Rows and their type codes
 * live in two parallel lists that addType keeps index-aligned, so a clicked row maps to its type
 * by position. The Wechat row appears only when enabled, between the coin row and the Alipay row.
 */
package com.iflytek.uvoice.create.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.domain.bean.PayDiscount;
import com.iflytek.uvoice.create.pay.PayOrderPlatformFragment;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.user.PaymentPlatformDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频订单的支付方式：声币、微信（可用时）、支付宝，确认后交给调用方付款
 */
public class PayTypeDialog extends BaseDialog implements View.OnClickListener {

	private final Pay_order_genResult order;
	private final PaymentPlatformDialog.OnPlatformConfirmListener listener;
	private final List<TextView> items = new ArrayList<TextView>();
	private final List<String> types = new ArrayList<String>();
	private TextView confirmView;
	/**
	 * Starts as "1" so the coin row, which is always added first, is shown as selected.
	 */
	private String selectedType = "1";

	public PayTypeDialog(Context context, Pay_order_genResult order, PaymentPlatformDialog.OnPlatformConfirmListener listener) {
		super(context);
		this.order = order;
		this.listener = listener;
	}

	/**
	 * 本对话框不打开其他页面，没有需要处理的返回结果
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout list = setChoiceList();
		// The title row is not added to items, so onClick finds no index for it.
		addChoice(list, "选择支付方式", null);
		addType(list, "1", getContext().getString(R.string.pay_shengbi), order != null ? order.getShengbiDiscount() : null);
		if (PayOrderPlatformFragment.isWxPayEnabled(getContext())) {
			addType(list, "3", getContext().getString(R.string.pay_weixin), order != null ? order.getWxDiscount() : null);
		}
		addType(list, "2", getContext().getString(R.string.pay_alipay), order != null ? order.getAlipayDiscount() : null);
		confirmView = addChoice(list, "确认支付", this);
		refreshSelection();
	}

	private void addType(LinearLayout list, String type, String name, PayDiscount discount) {
		String text = name;
		if (discount != null && discount.getPay_amount() != null) {
			// Example: Alipay with pay amount "12" shows the name, two spaces and "12元"; only type
			// "1" uses the 声币 unit.
			text = name + "  " + discount.getPay_amount() + ("1".equals(type) ? "声币" : "元");
		}
		items.add(addChoice(list, text, this));
		types.add(type);
	}

	private void refreshSelection() {
		for (int i = 0; i < items.size(); i++) {
			items.get(i).setTextColor(types.get(i).equals(selectedType) ? 0xFFFF5F44 : 0xFF333333);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == confirmView) {
			if (listener != null) {
				listener.onPlatformConfirm(selectedType);
			}
		} else {
			// Views not in items, such as the title row, give index -1 and are ignored.
			int index = items.indexOf(v);
			if (index >= 0) {
				selectedType = types.get(index);
				refreshSelection();
			}
		}
	}
}
