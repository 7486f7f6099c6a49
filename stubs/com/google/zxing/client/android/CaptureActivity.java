/*
 * Stand-in for zxing's barcode-scanner CaptureActivity (zxing Android client), which is not present: there is
 * no camera, so the scan ends at once as cancelled (RESULT_CANCELED).
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
