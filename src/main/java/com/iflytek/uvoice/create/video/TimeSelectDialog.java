/*
 * Shows a choice dialog with a title row and two priced options: idle-time synthesis at the
 * discount amount and immediate synthesis at the real amount. onCreate keeps the two option views
 * so that onClick can tell them apart by identity. onClick dismisses the dialog and then reports
 * the pick through TimeSelectListener.
 */
package com.iflytek.uvoice.create.video;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.domain.bean.VideoPrice;

/**
 * 选择视频合成时机：闲时合成（闲时价格）或立即合成（实际价格）
 */
public class TimeSelectDialog extends BaseDialog implements View.OnClickListener {

	public interface TimeSelectListener {
		void onIdleSelected();

		void onNowSelected();
	}

	private final VideoPrice price;
	private final TimeSelectListener listener;
	private TextView idleView;
	private TextView nowView;

	public TimeSelectDialog(Activity activity, VideoPrice price, TimeSelectListener listener) {
		super(activity);
		this.price = price;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout list = setChoiceList();
		// The title row gets a null click listener, so only the two option rows react to taps.
		addChoice(list, "选择合成方式", null);
		// A null price shows both options as free, because the fallback 0 goes through formatYuan.
		idleView = addChoice(list, "闲时合成  " + formatYuan(price != null ? price.discount_amount : 0), this);
		nowView = addChoice(list, "立即合成  " + formatYuan(price != null ? price.real_amount : 0), this);
	}

	/**
	 * Amounts are in fen: zero or negative shows the free label, otherwise 1990 becomes "19.90元".
	 */
	private static String formatYuan(int fen) {
		return fen <= 0 ? "免费" : String.format("%.2f元", fen / 100d);
	}

	@Override
	public void onClick(View v) {
		if (v == idleView) {
			dismiss();
			if (listener != null) {
				listener.onIdleSelected();
			}
		} else if (v == nowView) {
			dismiss();
			if (listener != null) {
				listener.onNowSelected();
			}
		}
	}
}
