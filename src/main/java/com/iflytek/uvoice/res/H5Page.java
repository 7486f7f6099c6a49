package com.iflytek.uvoice.res;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.controlview.dialog.LoadingDialog;

/**
 * 通用 H5 页面：在 WebView 中打开链接
 */
public class H5Page extends AnimationPageBase {

	private String title;
	private String url;
	private WebView webView;

	public H5Page(AnimationActivity activity, String title, String url) {
		super(activity);
		this.title = title;
		this.url = url;
	}

	@Override
	protected View createView() {
		webView = new WebView(activity);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				if (link == null) {
					return false;
				}
				// Returning false lets the WebView load http and https links itself.
				if (link.startsWith("http://") || link.startsWith("https://")) {
					return false;
				}
				// 应用内页面（uvoice://）或其它应用（电话、QQ、微信等）
				try {
					Intent intent;
					if (link.toLowerCase().startsWith("uvoice://")) {
						intent = new Intent(activity, StartUpClientTransitActivity.class);
						intent.setData(Uri.parse(link));
					} else {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
					}
					activity.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				super.onReceivedTitle(view, pageTitle);
				// 没有指定标题时使用网页标题
				if (StringUtils.isBlank(title) && StringUtils.isNotBlank(pageTitle)) {
					title = pageTitle;
					if (activity instanceof BaseTitleActivity) {
						((BaseTitleActivity) activity).refreshTitle();
					}
				}
			}
		});
		if (StringUtils.isNotBlank(url)) {
			webView.loadUrl(url);
		}
		return webView;
	}

	@Override
	public CharSequence getTitle() {
		// A null title shows as empty until the web page supplies one.
		return title != null ? title : "";
	}

	@Override
	protected boolean onBackKey() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	@Override
	public void onDestroy() {
		// The WebView is stopped and destroyed after super runs. It is then set to null, so
		// onBackKey no longer touches it.
		super.onDestroy();
		if (webView != null) {
			webView.stopLoading();
			webView.destroy();
			webView = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public void onTimedOut(LoadingDialog loadingDialog, int tag) {
	}
}
