/*
 * Lists categories grouped under titles in a RecyclerView, one row per title, each row holding a
 * GridView of that title's categories. Titles are copied from the map's key set into
 * categoryNames, which sets the row order and count. Each bind reads the map again to fetch the
 * row's list. A click on a grid cell goes to the listener with the category and its index within
 * that row.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.system.ScreenUtils;
import com.iflytek.domain.bean.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 所有分类 adapter
 *
 */
public class AllCategoryAdapter extends RecyclerView.Adapter{
	/**
	 * Replaced by the map given to the constructor or to setCategories.
	 */
	private Map<String, List<Category>> categoryMap = new HashMap<String, List<Category>>();
	private List<String> categoryNames = new ArrayList<>();
	private Context context;
	private OnCategoryClickListener listener;

	/**
	 * 构造方法
	 * @param context 上下文
	 */
	public AllCategoryAdapter(Context context, Map<String, List<Category>> categoryMap, OnCategoryClickListener listener) {
		this.context = context;
		this.categoryMap = categoryMap;
		this.listener = listener;
		loadCategoryNames();
	}

	private void loadCategoryNames()
	{
		// Cleared first so a new map does not append to the old titles. The order follows the
		// map's iteration order, which a HashMap does not define.
		categoryNames.clear();
		for(String item : categoryMap.keySet())
		{
			categoryNames.add(item);
		}
	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		bindViewHolder((AllCategoryViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	public AllCategoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		return new AllCategoryViewHolder(View.inflate(context, R.layout.item_allcategory_layout, null));
	}

	public void bindViewHolder(final AllCategoryViewHolder holder, int position) {
		if (holder != null) {
			String title = categoryNames.get(position);
			holder.titleView.setText(title);
			final List<Category> categories = categoryMap.get(title);
			// Uses four cells per grid line and at least one line. The height in dp is 20 per
			// line, plus 26 between lines, plus 19. For example, 6 categories give ceil(1.5) = 2
			// lines and 40 + 26 + 19 = 85 dp, and none give 1 line and 39 dp.
			int lines = (int)Math.ceil(categories.size() / 4.0);
			lines = lines < 1 ? 1: lines;
			ViewGroup.LayoutParams params2 = holder.gridView
					.getLayoutParams();
			params2.height = DensityUtils.dip2px(20 * lines + 26 * (lines - 1)
					+ 19, context);
			// Screen width in pixels, overriding the layout's width.
			params2.width = ScreenUtils.getScreenWidth(context);
			// A new CategoryAdapter is made on every bind because holders are reused for other
			// titles.
			holder.gridView.setAdapter(new CategoryAdapter(context, categories));
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					if (listener != null) {
						// Here position is the cell index in this row's list, which shadows the
						// RecyclerView position of the enclosing method.
						listener.onCategoryClick(categories.get(position), position);
					}
				}
			});

			// Hides the divider under the last row only. The else branch restores it on holders
			// recycled from the last position.
			if(position == getItemCount() - 1)
			{
				holder.dividerView.setVisibility(View.GONE);
			}
			else
			{
				holder.dividerView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 设置分类
	 * @param categoryMap 分类列表
	 */
	public void setCategories(Map<String, List<Category>> categoryMap) {
		// A null or empty map is ignored, and the old data stays shown.
		if (categoryMap != null && !categoryMap.isEmpty()) {
			this.categoryMap = categoryMap;
			loadCategoryNames();
			notifyDataSetChanged();
		}
	}

	//分类列表项点击监听接口
	public interface OnCategoryClickListener {
		/**
		 * 分类项点击监听方法
		 * @param category 分类信息
		 * @param position 所在位置
		 */
		void onCategoryClick(Category category, int position);
	}

	@Override
	public int getItemCount()
	{
		return categoryNames != null ? categoryNames.size() : 0;
	}


	public class AllCategoryViewHolder extends RecyclerView.ViewHolder
	{
		private final TextView titleView;
		private final GridView gridView;
		private final View dividerView;
		public AllCategoryViewHolder(View convertView)
		{
			super(convertView);
			titleView = (TextView) convertView.findViewById(R.id.tv_progname);
			gridView = (GridView) convertView.findViewById(R.id.gridview);
			dividerView = convertView.findViewById(R.id.view_devider);
		}
	}
}
