/*
 * A choice dialog for contacting support: an online-service row that opens CommonH5Activity, rows
 * that copy the support QQ or WeChat account from the cached app config to the clipboard, and a
 * cancel row. The constructor reads the config once. onCreate adds each account row only when that
 * account is not blank, and onClick tells the rows apart by comparing the tapped view with the
 * stored row views.
 */
package com.iflytek.uvoice.res;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.util.H5UrlBuilder;

/**
 * 联系客服：在线客服（店铺页或联系我们页）、复制客服QQ、复制客服微信
 */
public class CustomerServiceDialog extends BaseDialog implements View.OnClickListener {

	/**
	 * When not blank, online service opens this page directly; otherwise the contact page is used.
	 */
	private String shopUrl;
	private String qq;
	private String weixin;

	private TextView onlineView;
	private TextView qqView;
	private TextView weixinView;
	private TextView cancelView;

	/**
	 * @param shopUrl 真人主播店铺地址，为空时打开联系我们页
	 */
	public CustomerServiceDialog(Context context, String shopUrl) {
		super(context);
		this.shopUrl = shopUrl;
		AppBaseConfigResult config = AppCache.getAppBaseConfig();
		if (config != null) {
			qq = config.qq;
			weixin = config.weixin_account;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout list = setChoiceList();
		// Title row with no listener, so tapping it does nothing.
		addChoice(list, "联系客服", null);
		onlineView = addChoice(list, "在线客服", this);
		if (StringUtils.isNotBlank(qq)) {
			qqView = addChoice(list, "客服QQ：" + qq, this);
		}
		if (StringUtils.isNotBlank(weixin)) {
			weixinView = addChoice(list, "客服微信：" + weixin, this);
		}
		cancelView = addChoice(list, "取消", this);
	}

	@Override
	public void onClick(View v) {
		if (v == onlineView) {
			openOnlineService();
		} else if (v == qqView) {
			copyText(qq, "客服QQ已复制");
		} else if (v == weixinView) {
			copyText(weixin, "客服微信已复制");
		} else if (v != cancelView) {
			return;
		}
		dismiss();
	}

	private void openOnlineService() {
		Context context = getContext();
		Intent intent = new Intent(context, CommonH5Activity.class);
		if (StringUtils.isNotBlank(shopUrl)) {
			intent.putExtra("link_url", shopUrl);
			intent.putExtra("title", "在线客服");
		} else {
			// The resource address is only the fallback: a non-blank contact_url from the config
			// replaces it, and either one is passed through H5UrlBuilder.
			String url = context.getString(R.string.contactsus_url);
			AppBaseConfigResult config = AppCache.getAppBaseConfig();
			if (config != null && StringUtils.isNotBlank(config.contact_url)) {
				url = config.contact_url;
			}
			intent.putExtra("link_url", H5UrlBuilder.buildUrl(url, context));
			intent.putExtra("title", context.getString(R.string.settings_contactsus));
			intent.putExtra("right_action", 3);
			intent.putExtra("righttv_text", "留言");
		}
		context.startActivity(intent);
	}

	private void copyText(String text, String tip) {
		ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		// If the clipboard service is missing, nothing is copied and no toast appears.
		if (cm != null) {
			cm.setPrimaryClip(ClipData.newPlainText("customer_service", text));
			Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
		}
	}
}
