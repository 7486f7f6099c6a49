/*
 * Shows recharge packages in a list, one row per RechargeTemplate with its price in 元 and its 声币
 * coin amount. At most one row is highlighted: setSelectedPosition stores the index and triggers a
 * rebind, and getView compares each position with it to pick the selected or normal colors and
 * background. A row with non-blank desc_info shows that text as a label and centers the content
 * horizontally. Otherwise the label is hidden and the content is centered in the row.
 */
package com.iflytek.uvoice.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.RechargeTemplate;
import com.iflytek.uvoice.UVoiceApplication;

import java.util.ArrayList;

/**
 * List adapter over the template list passed in, which it reads on each bind without copying it.
 */
public class RechargeAdapter extends BaseAdapter {

    private ArrayList<RechargeTemplate> templates;
    /**
     * -1 means no row is selected, because no list position equals -1.
     */
    private int selectedPosition;
    private LayoutInflater inflater;
    private Context context;

    public RechargeAdapter(Context context, ArrayList<RechargeTemplate> templates) {
        this.selectedPosition = -1;
        // Rows are inflated through the application instance, while colors are read through the
        // context passed in.
        this.inflater = LayoutInflater.from(UVoiceApplication.getInstance());
        this.templates = templates;
        this.context = context;
    }

    /**
     * The list is redrawn only when the selection actually changes, so repeated taps on the same
     * row cost nothing.
     */
    public void setSelectedPosition(int position) {
        if (selectedPosition != position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return templates != null ? templates.size() : 0;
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

        ItemHolder holder = null;

        if (null == convertView) {
            holder = new ItemHolder();
            // The row is inflated without a parent, so its root layout params come from the
            // ListView, not from the XML.
            convertView = inflater.inflate(R.layout.recharge_item_layout, null);
            holder.contentLayout = convertView.findViewById(R.id.content);
            holder.itemLayout = convertView.findViewById(R.id.itemlayout);
            holder.coinsText = (TextView)convertView.findViewById(R.id.shengbi);
            holder.moneyText = (TextView)convertView.findViewById(R.id.money);
            holder.labelText = (TextView)convertView.findViewById(R.id.label);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder)convertView.getTag();
        }

        RechargeTemplate temp = templates.get(position);

        if (temp != null) {
            // For example, a template with real_amount 6 and 60 coins shows "6元" and "60声币".
            holder.moneyText.setText(String.format("%s元", temp.getReal_amount()));
            holder.coinsText.setText(String.format("%s声币", temp.getCoins()));
        }

        int textColor = 0;

        // The selected row gets client_color text and the _sel background. Every other row is
        // reset to the normal pair, so recycled rows lose an old highlight.
        if (position == selectedPosition) {
            textColor = this.context.getResources().getColor(R.color.client_color);//设置字体颜色
            holder.itemLayout.setBackgroundResource(R.drawable.recharge_item_bg_sel);//被选中状态背景
        } else {
            textColor = this.context.getResources().getColor(R.color.client_title_color);
            holder.itemLayout.setBackgroundResource(R.drawable.recharge_item_bg_nor);//没选中的背景
        }

        holder.moneyText.setTextColor(textColor);
        holder.coinsText.setTextColor(textColor);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams();

        int centerRule = 0;

        // With a label present, the content is centered only horizontally so it does not overlap
        // the label. Without one, it is centered both ways.
        if (StringUtils.isNotBlank(temp.desc_info)) {
            holder.labelText.setText(temp.desc_info);
            holder.labelText.setVisibility(View.VISIBLE);
            centerRule = RelativeLayout.CENTER_HORIZONTAL;
            layoutParams.addRule(centerRule);
        } else {
            holder.labelText.setVisibility(View.GONE);
            centerRule = RelativeLayout.CENTER_IN_PARENT;
            layoutParams.addRule(centerRule);
        }

        holder.contentLayout.setLayoutParams(layoutParams);

        return convertView;
    }

    /**
     * Cached child views of one recharge row, stored in the row's tag.
     */
    private class ItemHolder {
        public View itemLayout;
        public View contentLayout;
        public TextView moneyText;
        public TextView coinsText;
        public TextView labelText;
    }
}
