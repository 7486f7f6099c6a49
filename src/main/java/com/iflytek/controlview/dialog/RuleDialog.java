package com.iflytek.controlview.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.iflytek.system.ScreenUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.controlview.R;

public class RuleDialog extends BaseDialog implements View.OnClickListener {

	public RuleDialog(Context context, Activity activity, String url) {
		super(context);
		this.activity = activity;
		if(StringUtils.isNotBlank(url)) {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				this.url = url;
			} else {
				this.url = "http://" + url;
			}	
		}
	}
	
	private void setupWebView(RelativeLayout layout) {
		// add web view, and set it as full screen
		webView = new WebView(activity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layout.addView(webView, params);
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Takes focus on each touch. Returning false lets the WebView still process the
				// touch itself.
				webView.requestFocus();
				return false;
			}
		});

		// setting web view
		WebSettings settings = webView.getSettings();
		// Every load skips the cache and is fetched from the network.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.requestFocus(View.FOCUS_DOWN);
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setDatabaseEnabled(false);
		settings.setGeolocationEnabled(true);

		// set web view client
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only http and https links are loaded into this same WebView. Because every URL
				// returns true, links with any other scheme are dropped rather than handed to the
				// system.
				if (url.startsWith("http:") || url.startsWith("https:")) {
					view.loadUrl(url);
				}
				return true;
			}
		});

		// set web chrome client
		webView.setWebChromeClient(chromeClient);

		// For example, a screen 1080 pixels wide gives 1080 / 480 * 100 = 225. The cast drops any
		// fraction, so 720 pixels gives exactly 150.
		int screenDpi = (int) (ScreenUtils.getScreenSize(activity).width / 480f * 100f); // 按屏幕宽度相对480的比例计算缩放百分比
		webView.setInitialScale(screenDpi); // 此处设置缩放比例
	}

	private WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
		};
	};
	
	@Override
	public void onClick(View v) {
		// Only the close button is registered with this listener.
		if (v == closeButton) {
			dismiss();
		} 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.reward_rule_dlg);
		closeButton = findViewById(R.id.iv_dlg_close);
		closeButton.setOnClickListener(this);

		layout = (RelativeLayout) findViewById(R.id.rl_container);
		// Must follow setContentView and the container lookup, because setupWebView adds the
		// WebView into that container.
		setupWebView(layout);
		webView.setVisibility(View.VISIBLE);
		webView.loadUrl(url);
	}

	private Activity activity;
	private String url;
	private RelativeLayout layout;
	private WebView webView;
	private View closeButton;
}
