/*
 * Shows one category entry in a list, with an icon, a name and a description taken from a Banner.
 * Binding with a position first tags the row view with its Banner and position, then passes
 * control to the base holder. Binding data alone fills the three views.
 */
package com.iflytek.uvoice.res.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Banner;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;

class CategoryItemHolder extends CommonRecyclerViewHolder {

    private final SimpleDraweeView icon;
    private final TextView nameView;
    private final TextView descView;

    /**
     * The listener receives only the clicked View, so the tags set in bindBannerAt are how it can
     * tell which Banner and position were clicked.
     */
    CategoryItemHolder(ViewGroup parent, View.OnClickListener clickListener) {
        super(parent, R.layout.fragment_home_category_item);
        icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
        nameView = (TextView) itemView.findViewById(R.id.name);
        descView = (TextView) itemView.findViewById(R.id.desc);

        itemView.setOnClickListener(clickListener);
    }


    public void bindBanner(Banner banner) {
        if(StringUtils.isNotBlank(banner.img_url)) {
            ImageLoader.loadUrl(icon, banner.img_url);
        } else {
            ImageLoader.loadUrl(icon, "res:///" + R.drawable.category_default_icon);
        }
        nameView.setText(banner.banner_title);
        descView.setText(banner.banner_text);
    }

    protected void bindBannerAt(Banner data, int position) {
        // The Banner is stored with the view's own id as the tag key, and the position is stored
        // under adapter_item_position.
        itemView.setTag(itemView.getId(), data);
        itemView.setTag(R.id.adapter_item_position, position);
        super.onBindItem(data, position);
    }

    @Override
    public void onBindData(Object data) {
        // Both overrides cast without checking, so data that is not a Banner throws
        // ClassCastException.
        bindBanner((Banner) data);
    }

    @Override
    protected void onBindItem(Object data, int position) {
        bindBannerAt((Banner) data, position);
    }
}
