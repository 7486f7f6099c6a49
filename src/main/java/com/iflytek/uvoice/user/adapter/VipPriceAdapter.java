/*
 * Lists VIP price plans with a discounted price, a struck-through original price, a description
 * and a buy button. The plans are copied into the adapter's own list when it is built. Each row's
 * button reports its VipPrice to an OnBuyClickListener. A shared renew flag switches every button
 * label between renewal and purchase.
 */
package com.iflytek.uvoice.user.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.domain.bean.VipPrice;
import com.iflytek.uvoice.util.CollectionUtils;

import java.util.ArrayList;

/**
 * List adapter whose rows come from its own copy of the price list.
 */
public class VipPriceAdapter extends BaseAdapter {
    /**
     * Final and created empty, so it is never null. It changes only through the constructor copy
     * or a caller editing the list returned by getPrices.
     */
    private final ArrayList<VipPrice> prices = new ArrayList<VipPrice>();

    /**
     * Read on each getView. setRenew does not notify, so rows already on screen keep their old
     * label until they are bound again.
     */
    private boolean renew;
    /**
     * Checked at click time, so it can be set or replaced after rows are shown.
     */
    public OnBuyClickListener listener;

    public VipPriceAdapter(ArrayList<VipPrice> prices) {
        this.renew = false;

        // A null or empty argument leaves the list empty, and the adapter then shows no rows.
        if (!CollectionUtils.isEmpty(prices)) {
            this.prices.addAll(prices);
        }
    }

    /**
     * Returns the adapter's own list, not a copy, so edits to it change what later binds show.
     */
    public ArrayList<VipPrice> getPrices() {
        return prices;
    }

    public void setListener(OnBuyClickListener listener) {
        this.listener = listener;
    }

    public void setRenew(boolean renew) {
        this.renew = renew;
    }

    @Override
    public int getCount() {
        return prices != null ? prices.size() : 0;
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
        final VipPrice price = prices.get(position);
        final Context mContext = parent.getContext();

        ItemHolder holder = null;

        if (convertView == null) {
            holder = new ItemHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.buy_vip_item, parent, false);//加载
            holder.vipDescText = (TextView) convertView.findViewById(R.id.vip_item_tv);//获取控件
            holder.buyButton = (TextView) convertView.findViewById(R.id.rechargebtn);
            holder.oriPriceText = (TextView) convertView.findViewById(R.id.ori_price);
            holder.nowPriceText = (TextView) convertView.findViewById(R.id.now_price);
            convertView.setTag(holder);//设置Tag
        } else {
            holder = (ItemHolder)convertView.getTag();
        }
        //设置控件内容
        holder.nowPriceText.setText(mContext.getResources().getString(R.string.yuan, price.real_amount / 100));
        // Both amounts are divided by 100 before being placed into R.string.yuan. For example,
        // 1800 is passed as 18.
        holder.oriPriceText.setText(mContext.getResources().getString(R.string.yuan, price.source_amount / 100));
        // The flags replace the paint's existing flags with antialiasing plus strike-through,
        // marking the original price as crossed out.
        holder.oriPriceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);//原价加删除线
        holder.vipDescText.setText(price.getVip_desc());
        //设置内容----购买还是续费

        holder.buyButton.setText(mContext.getResources().getString(renew ? R.string.renew : R.string.buy_vip2));
        // A new listener is set on each bind so that the button always reports the price currently
        // bound to this row.
        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBuyClick(price);
                }
            }
        });

        return convertView;
    }

    private class ItemHolder {
        public TextView vipDescText;
        public TextView buyButton;
        public TextView oriPriceText;
        public TextView nowPriceText;
    }

    /**
     * Single callback receiving the VipPrice whose buy or renew button was tapped.
     */
    public static interface OnBuyClickListener {
        public void onBuyClick(VipPrice price);
    }
}
