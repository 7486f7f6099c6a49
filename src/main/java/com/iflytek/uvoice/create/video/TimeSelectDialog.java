package com.iflytek.uvoice.create.video;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(8));
		root.setBackground(bg);

		TextView title = createItem("选择合成方式");
		title.setTextColor(0xFF999999);
		title.setOnClickListener(null);
		root.addView(title);
		idleView = createItem("闲时合成  " + formatYuan(price != null ? price.discount_amount : 0));
		root.addView(idleView);
		nowView = createItem("立即合成  " + formatYuan(price != null ? price.real_amount : 0));
		root.addView(nowView);

		setContentView(root, new ViewGroup.LayoutParams((int) dp(280), ViewGroup.LayoutParams.WRAP_CONTENT));
		setCanceledOnTouchOutside(true);
	}

	private static String formatYuan(int fen) {
		return fen <= 0 ? "免费" : String.format("%.2f元", fen / 100d);
	}

	private TextView createItem(String text) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(0xFF333333);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) dp(50)));
		tv.setOnClickListener(this);
		return tv;
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getContext().getResources().getDisplayMetrics());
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
