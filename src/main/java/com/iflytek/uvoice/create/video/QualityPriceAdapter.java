/*
 * Binds a list of VideoPrice entries to white, centred TextViews on a drawable background, each
 * showing a level name and its price. Each call to getView reuses the passed-in view as a TextView
 * and restyles it. getItem and getItemId return placeholders.
 */
package com.iflytek.uvoice.create.video;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.bean.VideoPrice;

import java.util.List;

public class QualityPriceAdapter extends BaseAdapter {

	public QualityPriceAdapter(Context context, List<VideoPrice> priceList) {
		this.context = context;
		this.priceList = priceList;
	}
	
	@Override
	public int getCount() {
		return null != priceList ? priceList.size() : 0;
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		TextView textView;
		if (null == view) {
			textView = new TextView(context);
		} else {
			textView = (TextView) view;
		}
		
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textView.setTextColor(context.getResources().getColor(R.color.white));
		textView.setGravity(Gravity.CENTER);
		textView.setBackgroundResource(R.drawable.play_create_bg);
		// 10dp is converted to pixels for the current screen density and applied only to the top
		// and bottom.
		int padding = DensityUtils.dp2px(10, context);
		textView.setPadding(0, padding, 0, padding);
		
		VideoPrice price = priceList.get(pos);
		// A null entry leaves the view's existing text unchanged.
		if (null != price) {
			// A real_amount of zero or below shows the level name followed by the word for free;
			// otherwise PayOrder.getYuan formats the amount, followed by the coin unit.
			String text = price.real_amount <= 0 ? String.format("%1$s %2$s", price.level_name, "免费") : String.format("%1$s %2$s声币", price.level_name, PayOrder.getYuan(price.real_amount));
			textView.setText(text);
		}
		
		return textView; 
	}
	
	private Context context;
	private List<VideoPrice> priceList;
}
