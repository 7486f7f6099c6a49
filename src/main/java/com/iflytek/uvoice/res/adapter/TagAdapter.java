/*
 * Builds one single-line, centred TextView per Tag and shows the tag name in it. The row whose
 * position equals the selected index gets white text on the selected background, and every other
 * row gets gray text on the normal background. The selected index is set once in the constructor
 * and nothing here changes it afterwards.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.domain.bean.Tag;

import java.util.List;

public class TagAdapter extends BaseAdapter{
    private List<Tag> tags;
    private Context context;
    /**
     * Position drawn in the selected style.
     */
    private int selectedIndex = 0;
    private int verticalPadding, horizontalPadding;
    
    public TagAdapter(Context context, List<Tag> tags, int selectedIndex){
        this.context = context;
        this.tags = tags;
        this.selectedIndex = selectedIndex;
        // Paddings are converted from dp to pixels once, so every row built in getView uses the
        // same pixel values.
        verticalPadding = DensityUtils.dip2px(6, this.context);
        horizontalPadding = DensityUtils.dip2px(10, this.context);
    }
    
    @Override
    public int getCount() {
        // A null list gives an empty widget instead of an exception.
        return tags != null ? tags.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        TextView tv = null;
        View view = null;
        // A new TextView is configured only when nothing is recycled. A recycled view keeps its
        // padding, size and single-line setting, so only its text and colors are rebound below.
        if(convertView == null){
            tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setSingleLine();
            view = tv;
        }else{
            // The cast relies on recycled views coming from this adapter, which only ever returns
            // TextViews.
            tv = (TextView)convertView;
            view = convertView;
        }
        Tag tag = tags.get(position);
        tv.setText(tag.getTagName());
        if(selectedIndex == position){
        	  tv.setTextColor(context.getResources().getColor(R.color.white));
              view.setBackgroundResource(R.drawable.progsel_wind_text_sel);
        }else{
        	 tv.setTextColor(context.getResources().getColor(R.color.sgray));
             view.setBackgroundResource(R.drawable.progsel_wind_text_nor);
        }
      
        return view;
    }

}
