/*
 * Fills a grid with one cell per Category, each showing an icon and a name, and reports taps on a
 * cell to an optional listener. updateCategories can swap the list; it reattaches this adapter so
 * the grid rebuilds its cells. Cells are recycled through a holder stored as the view tag. getItem
 * and getItemId return only placeholders, so callers get the tapped category through the click
 * callback.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Category;

import java.util.List;

/**
 * 分类列表Adapter
 *
 */
public class CategoryGridAdapter extends BaseAdapter {
	private List<Category> categories;
	private
	Context context;
	private LayoutInflater inflater;
	private OnCategoryClickListener listener;

	public CategoryGridAdapter(Context context, List<Category> categories) {
		this.context = context;
		this.categories = categories;
		inflater = LayoutInflater.from(this.context);
	}
	
	public void setOnCategoryClickListener(OnCategoryClickListener listener){
		this.listener = listener;
	}
	
	public void updateCategories(List<Category> categories, GridView grid){
		// The check compares references, so passing the same list instance does nothing, even
		// after that list was changed in place.
		if(this.categories != categories){
			this.categories = categories;
			// Setting the adapter again makes the grid drop its current cells and query getCount
			// and getView afresh.
			grid.setAdapter(this);
		}
	}

	@Override
	public int getCount() {
		return categories != null ? categories.size() : 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		GridHolder holder = null;
		 if (convertView == null) {
	            convertView = inflater.inflate(R.layout.category_subitem_layout, null);
	            holder = new GridHolder();
	            holder.iconImage = (SimpleDraweeView)convertView.findViewById(R.id.icon);
	            holder.nameText = (TextView)convertView.findViewById(R.id.name);
	            convertView.setTag(holder);
	        } else {
	            holder = (GridHolder) convertView.getTag();
	        }
		 final Category category = categories.get(position);
		    // Only the category whose id is "1" falls back to a bundled drawable when its image
		    // URL is blank. Every other category always loads its URL, even a blank one.
		    if("1".equals(category.category_id)){
				if(StringUtils.isNotBlank(category.img_url)){
					 ImageLoader.loadUrl(holder.iconImage, category.img_url);
				}else{
					ImageLoader.loadResource(holder.iconImage, R.drawable.category_more_nor);
				}
			}else{
				ImageLoader.loadUrl(holder.iconImage, category.img_url);
			}
	        holder.nameText.setText(category.getCategory_name());
	        // A fresh listener is attached on every bind, so a recycled cell reports the category
	        // and position it shows now, not the ones it was built for.
	        convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Taps are ignored until setOnCategoryClickListener has supplied a listener.
					if(listener !=  null){
						listener.onCategoryClick(category, position);
					}
				}
			});
		return convertView;
	}

	public interface OnCategoryClickListener {
		public void onCategoryClick(Category category, int position);
	}

	private class GridHolder {
		public TextView nameText;
		public SimpleDraweeView iconImage;
	}
}
