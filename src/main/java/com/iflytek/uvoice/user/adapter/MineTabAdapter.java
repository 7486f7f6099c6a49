/*
 * Fills the rows of the "mine" tab list from a list of MinetabItem entries, one row per item.
 * getView picks one of two row layouts by the item's position status, then sets the icon, name,
 * tip badge, VIP purchase or expiry text, and a card background that depends on where the row sits
 * in its group. Each row view carries an ItemHolder in its tag so that a recycled view skips the
 * findViewById lookups. Each item's enabled flag is read and then cleared during binding, so it
 * also decides whether a recycled view may be reused.
 */
package com.iflytek.uvoice.user.adapter;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.StringUtils;
import com.iflytek.uvoice.user.MinetabItem;

import java.util.ArrayList;

/**
 * List adapter that holds the item list as given and reads it on every getCount and getView call.
 */
public class MineTabAdapter extends BaseAdapter {

    private ArrayList<MinetabItem> items;
    private LayoutInflater inflater;
    private Context context;


    /**
     * The inflater is built from the given context, so rows inherit that context's theme.
     */
    public MineTabAdapter(Context context, ArrayList<MinetabItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(this.context);
    }


    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows instead of failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are stable only while the list order does not
        // change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item is read before the recycling decision because its enabled flag and itemStatus
        // control whether and how a view is inflated.
        MinetabItem item = items.get(position);

        ItemHolder holder = null;

        // A new view is inflated when nothing can be recycled or when the item's enabled flag is
        // set. Clearing the flag below makes this a one-shot rebuild: the next bind of the same
        // item reuses the recycled view.
        if (convertView == null || item.enabled) {
            holder = new ItemHolder();
            // ENDITEM rows use a separate bottom layout, which is why the ENDITEM case below sets
            // no background.
            convertView = inflater.inflate((MinetabItem.ItemStatus.ENDITEM == item.itemStatus) ? R.layout.minetab_item_bottom_layout : R.layout.minetab_item_layout , null);//加载布局
            holder.infoLayout = convertView.findViewById(R.id.infolayout);
            holder.iconView = (SimpleDraweeView) convertView.findViewById(R.id.icon);//获取布局对象
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.buyText = (TextView) convertView.findViewById(R.id.buy);
            holder.redPoint = (ImageView)convertView.findViewById(R.id.redpoint);
            holder.divider = convertView.findViewById(R.id.divider);
            holder.tipLayout = convertView.findViewById(R.id.rl_tip);
            holder.tipText = (TextView)convertView.findViewById(R.id.tv_tip);
            holder.expiredText = (TextView)convertView.findViewById(R.id.expired_day);

            convertView.setTag(holder);
            // Resetting the flag here means later scrolls reuse recycled views for this item, as
            // the else branch does.
            item.enabled = false;
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        // A non-blank remote URL takes priority. Otherwise the bundled drawable id in item.icon is
        // shown.
        if (StringUtils.isNotBlank(item.iconUrl)) {
            holder.iconView.setImageURI(item.iconUrl);
        } else {
            holder.iconView.setImageResource(item.icon);
        }
        holder.nameText.setText(item.name);

        if (item.hasRedPoint) {
            // Types 1, 4, 5 and 8 pick a badge image. Only 4, 5 and 8 also set the tip text to
            // "new". Any other type with hasRedPoint still shows the tip layout with whatever the
            // view already held.
            if (1 == item.type) {
                //消息中心
                holder.redPoint.setImageResource(R.drawable.menu_title_newmsg_point);
            } else if (5 == item.type || 8 == item.type || 4 == item.type) {
                holder.redPoint.setImageResource(R.drawable.reword_tip);
                holder.tipText.setText("new");
            }
            // The tip layout is hidden whenever hasRedPoint is false, so recycled rows do not keep
            // an old badge.
            holder.tipLayout.setVisibility(View.VISIBLE);
        } else {
            holder.tipLayout.setVisibility(View.GONE);
        }

        // Types 9 and 10 show the item's tip in the normal_tip view in light grey and hide the
        // badge layout, even when hasRedPoint is set.
        if (9 == item.type) {
            holder.tipText = (TextView) convertView.findViewById(R.id.normal_tip);
            holder.tipText.setText(item.getTip());
            holder.tipText.setTextColor(0xffbfbfbf);
            holder.tipLayout.setVisibility(View.GONE);
        }

        if (10 == item.type) {
            holder.tipText = (TextView) convertView.findViewById(R.id.normal_tip);
            holder.tipText.setText(item.getTip());
            holder.tipText.setTextColor(0xffbfbfbf);
            holder.tipLayout.setVisibility(View.GONE);
        }

        if(item.type == 0){
            //VIP


            int expiredDay = item.getExpiredDay();

            // Only the VIP row (type 0) reaches this switch. It shows exactly one of the buy
            // button or the expiry text, or neither when not logged in.
            switch (item.vipStatus) {
                case NOTVIP:
                    holder.buyText.setVisibility(View.VISIBLE);
                    holder.expiredText.setVisibility(View.GONE);
                    break;
                case NORMALVIP:
                    holder.buyText.setVisibility(View.GONE);
                    holder.expiredText.setVisibility(View.VISIBLE);
                    holder.expiredText.setTextColor(0xffbfbfbf);
                    holder.expiredText.setText(context.getString(R.string.vip_already_buy));
                    break;
                case EXPIREVIP:
                    holder.buyText.setVisibility(View.GONE);
                    holder.expiredText.setVisibility(View.VISIBLE);
                    holder.expiredText.setTextColor(ResourcesCompat.getColor(context.getResources(),R.color.sred,context.getTheme()));
                    // The day count from getExpiredDay fills the placeholder of vip_expire_date2.
                    // Expired VIPs get the red sred color, while current VIPs get grey.
                    holder.expiredText.setText(context.getString(R.string.vip_expire_date2,expiredDay));
                    break;
                case NOTLOGIN:
                    holder.buyText.setVisibility(View.GONE);
                    holder.expiredText.setVisibility(View.GONE);
                    break;
            }
        }

        // The background is chosen by the row's place in its card group. Top and middle rows keep
        // a divider, and a single row drops it.
        switch (item.itemStatus) {
            case STARTITEM:
                ViewCompat.setBackground(holder.infoLayout,ResourcesCompat.getDrawable(context.getResources(),R.drawable.card_top,context.getTheme()));
                holder.divider.setVisibility(View.VISIBLE);
                break;
            case ENDITEM:
                //有BottomView，使用了不同的layout
                break;
            case MIDITEM:
                ViewCompat.setBackground(holder.infoLayout,ResourcesCompat.getDrawable(context.getResources(),R.drawable.card_mid,context.getTheme()));
                holder.divider.setVisibility(View.VISIBLE);
                break;
            case SINGLEITEM:
                ViewCompat.setBackground(holder.infoLayout,ResourcesCompat.getDrawable(context.getResources(),R.drawable.card_single,context.getTheme()));
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.infoLayout.getLayoutParams();
                // 60 dp is converted to pixels for the current screen. For example, at density 2.0
                // the row becomes 120 px tall.
                layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics());
                holder.infoLayout.setLayoutParams(layoutParams);
                holder.divider.setVisibility(View.GONE);
                break;
        }

        return convertView;
    }

    /**
     * Cached child views of one row, stored in the row's tag.
     */
    private class ItemHolder {
        public View infoLayout;
        public SimpleDraweeView iconView;
        public TextView nameText;
        public ImageView redPoint;
        public View divider;
        public TextView buyText;
        public TextView expiredText;
        public View tipLayout;
        public TextView tipText;
    }

}
