/*
 * Screen that starts a QR scan, sends the decoded text with the work id and a mapped type to the
 * server, and reports the outcome by broadcast. The scan result comes back as a "qrresult"
 * broadcast, which this activity catches, strips a "PYG:" prefix from, and turns into a request.
 * onResponse retries transport errors, then broadcasts "requestresult" with a success flag and
 * logs analytics events chosen by the launch type. The receiver is registered in onCreate and
 * released in onDestroy.
 */
package com.iflytek.uvoice.create;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.google.zxing.client.android.CaptureActivity;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.user.QrCodeScannedRequest;

import java.util.HashMap;

/**
 * 二维码导出页面
 */
public class QrOutputActivity extends Activity implements View.OnClickListener, HttpCallback {

	private View leftNavView;// 返回按钮
	private TextView tipsText;
	private View scanView;// 扫描按钮
	private String worksId;// 作品id
	/**
	 * Launch type from the "type" extra; only 0 and 2 produce analytics events.
	 */
	private int type;
	private int workType;
	/**
	 * The single in-flight request; responses from any other request are ignored.
	 */
	private QrCodeScannedRequest request;
	private int retryCount;
	/**
	 * Kept so retries can resend the same text.
	 */
	private String scanResult;
	/**
	 * Reported as "is_login_suc" when the screen closes.
	 */
	private boolean loginSuccess = false;
	
	//接收扫码的结果
	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			scanResult = intent.getStringExtra("result");
			if (StringUtils.isNotBlank(scanResult)) {
				if (scanResult.startsWith("PYG:")) {
					// For example "PYG:abc" becomes "abc"; text without the prefix is sent
					// unchanged.
					scanResult = scanResult.substring(4,scanResult.length());
				}
				// Reset so each new scan gets its own full set of retries.
				retryCount = 0;
				startRequest(scanResult);
			}
		}
	};

	private void registerResultReceiver() {
		IntentFilter filter = new IntentFilter("qrresult");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From API 33 the receiver must declare export state; NOT_EXPORTED limits delivery to
			// broadcasts from this app.
			registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(resultReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}
	
	/** 二维码扫描后向服务器发送请求 */
	private void startRequest(String result) {
		// Cancelling first means a late response to an older scan fails the identity check in
		// onResponse.
		cancelRequest();
		request = new QrCodeScannedRequest(this, result, getRequestType(), worksId);
		request.send(this);
	}
	
	private int getRequestType() {
		// workType 2 maps to 2 and 3 to 3; any other value, including the default 0, maps to 1.
		int type = 1;
		if (workType == 2) {
			type = 2;
		} else if (workType == 3) {
			type = 3;
		}
		return type;
	}
	
	/** 取消请求*/
	private void cancelRequest() {
		if (request != null) {
			request.cancel();
			request = null;
		}
	}
	
	//上报错误
	private void reportError(String errCode, String type, String des) {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("err_c", errCode);
		paramMap.put("err_t", type);
		paramMap.put("err_des", des);
		if (this.type == 0) {
			SunflowerHelper.onEvent(this, "0810002_09", paramMap);
		} else if (this.type == 2) {
			SunflowerHelper.onEvent(this, "0502011_09", paramMap);
		}
	}
	
	@Override
	public void onResponse(HttpResponse2 response, int errType) {
		// Drops responses from requests that were cancelled or replaced.
		if (request == response.getHttpRequest()) {
			if (errType != 0) {
				// 重新请求
				if (retryCount < 3) {
					retryCount += 1;
					startRequest(scanResult);
				} else {//请求三次失败，则提示失败界面
					sendResultBroadcast(false);
					reportError("", "2", "");
				}
			} else {
				// Only a transport-level success is cast; the server can still reject it through
				// requestSuccess.
				BaseResult result = (BaseResult) response;
			    if (result.requestSuccess()) {
			    	sendResultBroadcast(true);
			    	if (type == 0) {
			    		SunflowerHelper.onEvent(this, "0810001_08");
			    	} else if (type == 2) {
			    		SunflowerHelper.onEvent(this, "0502010_08");
			    	}
			    	loginSuccess = true;
			    } else {
					sendResultBroadcast(false);
					// err_t "1" marks a server rejection, while "2" above marks repeated transport
					// failure.
					reportError(result.status, "1", result.message);
				}
			}
		}
	}
	
	private void sendResultBroadcast(boolean isSuccess) {
		Intent intent = new Intent("requestresult");
		intent.putExtra("result", isSuccess);
		this.sendBroadcast(intent);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the one used in startScan; a cancelled scan leaves this screen
		// open.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == leftNavView) {
			finish();
		} else if (v == scanView) {//扫一扫
			startScan();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qroutput_layout);
		leftNavView = findViewById(R.id.left_nav);
		leftNavView.setOnClickListener(this);
		scanView = findViewById(R.id.scan);
		scanView.setOnClickListener(this);
		tipsText = (TextView) findViewById(R.id.secondsteptips);
		String strTips = getString(R.string.qroutput_tips2);
		// The highlight span starts at the end of the first string, so only the appended
		// permission text is coloured.
		String strTiped = strTips + getString(R.string.qrscan_permisson);
		SpannableString spannedTips = new SpannableString(strTiped);
		spannedTips.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.highlight_client_color)), strTips.length(),
				strTiped.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tipsText.setText(spannedTips);
		
		worksId = this.getIntent().getStringExtra("worksid");
		type = this.getIntent().getIntExtra("type", 0);
		workType = this.getIntent().getIntExtra("workstype", 0);
		registerResultReceiver();
		if (type == 0) {
			SunflowerHelper.onPageStart(this, "0810000_06");
		} else if (type == 2) {
			SunflowerHelper.onEvent(this, "0502007_06");
		}
	}
	
	private void unregisterResultReceiver() {
		// Nulling after unregistering keeps a second call from unregistering an already released
		// receiver.
		if (resultReceiver != null) {
			unregisterReceiver(resultReceiver);
			resultReceiver = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterResultReceiver();
		HashMap<String, String> exitMap = new HashMap<String, String>();
		// "1" only if a request succeeded during this screen's lifetime.
		exitMap.put("is_login_suc", loginSuccess ? "1" : "0");
		if (type == 0) {
			SunflowerHelper.onPageEnd(this, "0810003_07", "0810000_06",
					exitMap);
		} else if (type == 2) {
			SunflowerHelper.onPageEnd(this, "0502008_07",
					"0502007_06", exitMap);
		}
	}

	/** 启动扫描 */
	private void startScan() {
		// The scan screen's RESULT_OK is handled in onActivityResult by closing this screen.
		startActivityForResult(new Intent(QrOutputActivity.this, CaptureActivity.class), 1);
		//日志
		if (type == 0) {
			SunflowerHelper.onEvent(this, "0810004_01");
		} else if (type == 2) {
			SunflowerHelper.onEvent(this, "0502009_01");
		}
	}
}
