/*
 * Supplies speaker avatar tiles for a Gallery, drawing the selected speaker large and opaque and
 * the rest small and faded. The list and the selected index come in through the constructor.
 * setSelectedPosition changes the index and asks the gallery to redraw, and getView then picks
 * size and alpha by comparing each position with it. Views are reused through a holder kept in
 * each view's tag.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Speaker;

import java.util.ArrayList;

public class SpeakerGalleryAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Speaker> speakers;
	private LayoutInflater inflater;
	/**
	 * Index of the highlighted tile; it is not checked against the list size.
	 */
	private int selectedPosition;
	private int selectedSize;
	private int unselectedSize;
	
	public SpeakerGalleryAdapter(Context context, ArrayList<Speaker> speakers, int selectedPosition) {
		this.context = context;
		this.speakers = speakers;
		this.inflater = LayoutInflater.from(this.context);
		this.selectedPosition = selectedPosition;
		// Tile sides in pixels, converted from 135 dp and 85 dp for this screen's density.
		this.selectedSize = DensityUtils.dip2px(135.0F, context);
		this.unselectedSize = DensityUtils.dip2px(85.0F, context);
	}
	
	public void setSelectedPosition(int position) {
		// Skipping an equal position avoids a needless redraw of every visible tile.
		if (selectedPosition != position) {
			this.selectedPosition = position;
			this.notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		// A null list gives an empty gallery instead of failing.
		return (this.speakers != null)?this.speakers.size():0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.virtualanchor_gallery_item, null);
			
			viewHolder = new ViewHolder();
			viewHolder.image = (SimpleDraweeView)convertView.findViewById(R.id.header_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		Speaker speaker = speakers.get(position);
        // A null speaker keeps whatever image the reused view last showed.
        if (speaker != null) {
            if (StringUtils.isNotBlank(speaker.img_url)) {
                ImageLoader.loadUrl(viewHolder.image, speaker.img_url);
            } else {
                viewHolder.image.setImageResource(R.drawable.auther_img);
            }
        }

        if (selectedPosition == position) {
            // Params are set on every call because a recycled view may still have the other size.
            convertView.setLayoutParams(new Gallery.LayoutParams(selectedSize, selectedSize));
            viewHolder.image.setAlpha(255);
        } else {
            convertView.setLayoutParams(new Gallery.LayoutParams(unselectedSize, unselectedSize));
            viewHolder.image.setAlpha(85);
        }
		
		return convertView;
	}

	private class ViewHolder {
		public SimpleDraweeView image;
	}
	
	
}
