/*
 * Binds a list of VideoPrice entries to an adapter view, one TextView per entry showing that
 * entry's description text. When the description contains the level name, the leading characters
 * are tinted. Each call to getView reuses the passed-in view if there is one and restyles it.
 * getItem and getItemId return placeholders, so data reaches rows only through the list given at
 * construction.
 */
package com.iflytek.uvoice.create.video;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.VideoPrice;

import java.util.List;

public class QualityDescAdapter extends BaseAdapter {
	
	public QualityDescAdapter(Context context, List<VideoPrice> priceList) {
		this.context = context;
		this.priceList = priceList;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView is never asked for a position and never reads
		// the list.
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
			// A recycled view is cast straight to TextView, which holds as long as this adapter
			// created every view it gets back.
			textView = (TextView) view;
		}
		
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textView.setTextColor(context.getResources().getColor(R.color.sgray));
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		textView.setLineSpacing(DensityUtils.dp2px(2, context), 1.0f);
		
		VideoPrice price = priceList.get(pos);
		// Text is set only for a non-blank description; otherwise the view's text is left
		// untouched.
		if (StringUtils.isNotBlank(price.desc_info)) {
			if (StringUtils.isNotBlank(price.level_name) && price.desc_info.contains(price.level_name)) {
				SpannableString ss = new SpannableString(price.desc_info);
				// The tint always starts at index 0 and covers level_name's length, not the
				// position where contains found it; for a two-character level name, description
				// characters 0 and 1 are coloured.
				int start = 0;
				int length = price.level_name.length();
				if (length > 0) {
					ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.client_title_color)), start, start + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				
				textView.setText(ss);
			} else {
				textView.setText(price.desc_info);
			}
		}
		
		return textView;
	}
	
	private Context context;
	private List<VideoPrice> priceList;
}
