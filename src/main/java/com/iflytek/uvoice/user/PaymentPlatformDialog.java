/*
 * Lets the user pick one of two payment platforms and confirm the choice. The choice is kept as a
 * string code in selectedPlatform. onCreate picks the default and refreshes the icons. Row clicks
 * change the code and redraw the icons, and the confirm button passes the current code to the
 * listener.
 */
package com.iflytek.uvoice.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.uvoice.create.pay.PayOrderPlatformFragment;

public class PaymentPlatformDialog extends BaseDialog implements View.OnClickListener
{
	private OnPlatformConfirmListener listener;
	private View alipayView;
	private ImageView alipayIcon;
	private View wxpayView;
	private ImageView wxpayIcon;
	private View confirmButton;
	/**
	 * Null until onCreate runs, then always "2" or "3".
	 */
	private String selectedPlatform;
	
	public PaymentPlatformDialog(Context context, OnPlatformConfirmListener listener)
	{
		super(context);
		this.listener = listener;
	}
	
	// "2" is Alipay, "3" is WeChat Pay
	private void updatePlatformIcons()
	{
		// Only these two codes redraw; any other value, null included, leaves both icons as they
		// are.
		if ("2".equals(selectedPlatform)) {
			alipayIcon.setImageResource(R.drawable.pay_platform_sel);
			wxpayIcon.setImageResource(R.drawable.pay_platform_unsel);
		}
		else if ("3".equals(selectedPlatform)) {
			alipayIcon.setImageResource(R.drawable.pay_platform_unsel);
			wxpayIcon.setImageResource(R.drawable.pay_platform_sel);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v == alipayView) {
			selectedPlatform = "2";
			updatePlatformIcons();
		}
		else if (v == wxpayView) {
			selectedPlatform = "3";
			updatePlatformIcons();
		}
		else if (v == confirmButton) {
			// Confirm does not dismiss, so the dialog stays open unless the listener closes it.
			if (listener != null) {
				listener.onPlatformConfirm(selectedPlatform);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_dialog);
		alipayView = findViewById(R.id.alipay);
		alipayIcon = (ImageView)findViewById(R.id.alipay_selecticon);
		wxpayView = findViewById(R.id.wxpay);
		wxpayIcon = (ImageView)findViewById(R.id.wxpay_selecticon);
		alipayView.setOnClickListener(this);
		wxpayView.setOnClickListener(this);
		confirmButton = findViewById(R.id.confirmbtn);
		confirmButton.setOnClickListener(this);
		// When the check fails, the wxpay row is hidden, so "2" becomes the only choice the user
		// can make.
		if (PayOrderPlatformFragment.isWxPayEnabled(getContext())) {
			selectedPlatform = "3";
		}else {
			wxpayView.setVisibility(View.GONE);
			selectedPlatform = "2";
		}
		// Needed so the default choice shows as selected before any click.
		updatePlatformIcons();
	}

	public interface OnPlatformConfirmListener
	{
		public void onPlatformConfirm(String payMethod);
	}
}
