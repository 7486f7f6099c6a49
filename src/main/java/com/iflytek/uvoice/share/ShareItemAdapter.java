/*
 * Adapter that renders each ShareItem as an icon and a name in the share grid. It reuses row views
 * through a ViewHolder kept in the view tag, and inflates them with the application's context
 * rather than the dialog's.
 */
package com.iflytek.uvoice.share;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.uvoice.UVoiceApplication;

import java.util.List;

public class ShareItemAdapter extends BaseAdapter {

    private List<ShareItem> items;

    private LayoutInflater inflater;

    public ShareItemAdapter(List<ShareItem> items) {
        inflater = LayoutInflater.from(UVoiceApplication.getInstance());
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list yields an empty grid.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Always null, and getItemId always 0, so callers read items by position from their own
        // list, as ShareGridDialog does.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            // Inflated without a parent; the holder is cached in the tag so recycled views skip
            // findViewById.
            convertView = inflater.inflate(R.layout.share_item_layout, null);
            holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ShareItem item = items.get(position);
        
        if (item.iconResId > 0) { // 仅当图标的ID大于0才更新UI
            holder.iconView.setImageResource(item.iconResId);
        }
        holder.nameView.setText(item.name);
        return convertView;
    }

    private class ViewHolder {
        public ImageView iconView;
        public TextView nameView;
    }

}
