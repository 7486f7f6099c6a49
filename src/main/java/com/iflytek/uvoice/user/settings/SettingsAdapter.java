/*
 * Renders the settings list from SettingItem entries and picks a layout by each item's type. Type
 * 5 gets a logout row. Type 6 gets a switch that flips a stored network flag and reinitialises the
 * app config. Every other type gets a recycled name and description row, where type 9 hides the
 * arrow and shows an upgrade tip depending on setShowUpgradeTip. The list is held by reference, so
 * the caller's changes appear after notifyDataSetChanged.
 */
package com.iflytek.uvoice.user.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.ToastUtils;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.AppConfigInitializer;
import com.iflytek.uvoice.util.SharedPrefsUtil;

import java.util.ArrayList;

public class SettingsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<SettingItem> items;
    private Context context;

    public SettingsAdapter(Context context, ArrayList<SettingItem> items) {
        this.context = context;
        this.items = items;
        // Rows are inflated with the application context, while the context passed in is used for
        // preferences, toasts and the config reinit.
        inflater = LayoutInflater.from(UVoiceApplication.getInstance());
    }

    private class ViewHolder {
        public TextView nameView;
        public TextView descView;
        public View arrowView;
        public View upgradeTipView;
    }

    /**
     * Affects only type 9 rows.
     */
    private boolean showUpgradeTip;

    public void setShowUpgradeTip(boolean showUpgradeTip) {
        // The adapter is notified only when the value actually changes, so repeated identical
        // result codes don't redraw the list.
        if (this.showUpgradeTip != showUpgradeTip) {
            this.showUpgradeTip = showUpgradeTip;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Types 5 and 6 are inflated fresh on each call and carry no tag, so if one comes back as
        // a convertView, the tag check below inflates a new settings_item instead of reusing it.
        if (5 == items.get(i).type) {
            view = inflater.inflate(R.layout.loginout_layout, null);
            ((TextView) view.findViewById(R.id.logout)).setText(items.get(i).name);
            return view;
        } else if (6 == items.get(i).type) {
            view = inflater.inflate(R.layout.change_net_layout, null);
            // The flag defaults to false when the key has never been stored.
            final Boolean isNetChanged = (Boolean) SharedPrefsUtil.get(context, "CHANGENET", false);
            View switchChange = view.findViewById(R.id.switch_change_net);
            switchChange.setSelected(isNetChanged);
            switchChange.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The flag is read again at click time rather than taken from the captured
                    // value, so each click toggles it. For example, stored false becomes true, the
                    // switch becomes selected and the first toast text is shown.
                    Boolean isNetChanged = (Boolean) SharedPrefsUtil.get(context, "CHANGENET", false);
                    SharedPrefsUtil.put(context, "CHANGENET", !isNetChanged);
                    ToastUtils.showShortToast(context, isNetChanged ? "测试网络" : "线网");
                    v.setSelected(!isNetChanged);
                    // The config is reinitialised after the new flag is stored, so it reads the
                    // updated value.
                    AppConfigInitializer.initConfig(context);
                }
            });
            return view;
        }

        ViewHolder viewHolder;
        // Only views carrying a ViewHolder tag are reused, which excludes the special rows above.
        if (view != null && view.getTag() != null) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.settings_item, null);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) view.findViewById(R.id.name);
            viewHolder.descView = (TextView) view.findViewById(R.id.desc);
            viewHolder.arrowView = view.findViewById(R.id.arr);
            viewHolder.upgradeTipView = view.findViewById(R.id.upgrade_new_tip);

            view.setTag(viewHolder);
        }

        SettingItem item = items.get(i);

        viewHolder.nameView.setText(item.name);

        if (StringUtils.isNotEmpty(item.desc)) {
            viewHolder.descView.setText(item.desc);
        }

        // Both views are set in every branch because a recycled view may come from a row of the
        // other kind.
        if (items.get(i).type == 9) {
            viewHolder.arrowView.setVisibility(View.INVISIBLE);
            if (this.showUpgradeTip) {
                viewHolder.upgradeTipView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.upgradeTipView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.upgradeTipView.setVisibility(View.GONE);
            viewHolder.arrowView.setVisibility(View.VISIBLE);
        }

        return view;
    }
}
