/*
 * Feeds a list widget one row per Category, and each row shows only that category's name. Row
 * views are inflated once and then reused. The holder stored as each view's tag keeps the TextView
 * lookup, so recycled rows skip findViewById.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.domain.bean.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter{
    private Context context;
    private List<Category> categories = new ArrayList<Category>();
    
    /**
     * The given list is kept by reference and replaces the empty default, so later changes to it
     * show on the next redraw. A null list makes getCount return 0.
     */
    public CategoryAdapter(Context context, List<Category> categories){
        this.context = context;
        this.categories = categories;
    }
    
    @Override
    public int getCount() {
        return categories != null ? categories.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot and not the category if the
        // list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryHolder holder = null;
        // A null convertView means the widget has no row to recycle, so a new one is inflated and
        // tagged. Otherwise the tag from that first inflation is read back.
        if(convertView == null){
            convertView = View.inflate(context, R.layout.item_category_layout, null);
            holder = new CategoryHolder();
            holder.nameText = (TextView)convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        }else{
            holder = (CategoryHolder)convertView.getTag();
        }
        
        Category category = categories.get(position);
        holder.nameText.setText(category.category_name);
        
        return convertView;
    }

    public class CategoryHolder{
        public TextView nameText;
    }
}
