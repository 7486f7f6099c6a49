/*
 * Renders a list of RechargeOrder records in a RecyclerView, one row per order. The RecyclerView
 * callbacks forward to createHolder and bindHolder, and ViewHolder looks up the row's six views
 * once so binding only sets their content. bindHolder splits orders by pay_type: types 1 and 2
 * appear as paid recharges with a status, amount, serial number and copy-on-long-press, while
 * every other type appears as a coin grant with an optional expiry date. The list is held by
 * reference and swapped through setOrders, which refreshes every row.
 */
package com.iflytek.uvoice.user.adapter;

import android.content.ClipboardManager;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.DateUtils;
import com.iflytek.domain.bean.RechargeOrder;
import com.iflytek.uvoice.UVoiceApplication;

import java.util.ArrayList;

public class RechargeRecordAdapter extends RecyclerView.Adapter {

    /**
     * Built once from the application context and reused for every row this adapter inflates.
     */
    private LayoutInflater inflater = LayoutInflater.from(UVoiceApplication.getInstance());
    /**
     * Held by reference, not copied; it may be null, which getItemCount treats as an empty list.
     */
    private ArrayList<RechargeOrder> orders;

    public RechargeRecordAdapter(ArrayList<RechargeOrder> orders) {
        this.orders = orders;
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recharge_record_item_layout, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Holders are recycled, so each branch resets the visibility of the status, time, expiry and
     * serial-number views; otherwise a row could keep views shown by the order bound to it before.
     */
    public void bindHolder(final ViewHolder holder, int position) {
        final RechargeOrder order = orders.get(position);
        // Any pay_type other than 1 or 2 lands here as a coin grant, with its label picked by
        // type: 4, 5 and 6 share one label, 3 has another, and any other type hides the label.
        if (order.pay_type != 1 &&
                order.pay_type != 2) {
            if (order.pay_type == 4) {
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText("系统赠送");
            } else if (order.pay_type == 5) {
                holder.statusText.setText("系统赠送");
                holder.statusText.setVisibility(View.VISIBLE);
            } else if (order.pay_type == 6) {
                holder.statusText.setText("系统赠送");
                holder.statusText.setVisibility(View.VISIBLE);
            } else if (order.pay_type == 3) {
                holder.statusText.setText("任务获取");
                holder.statusText.setVisibility(View.VISIBLE);
            } else {
                holder.statusText.setVisibility(View.GONE);
            }

            // Expiry overrides the label chosen above: a type 3 order that has expired shows the
            // expired text in grey instead of its task label, and even an unlabelled type is made
            // visible. Unexpired rows get client_color, so a grey left by a recycled expired row
            // does not stay.
            if (order.isExpired()){
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText("已过期");
                holder.statusText.setTextColor(Color.parseColor("#bcbcbc"));
            } else {
                holder.statusText.setTextColor(UVoiceApplication.getInstance().getResources().getColor(R.color.client_color));
            }

            // Grant rows always use the coin icon and hide the serial-number field, which only
            // paid rows show.
            holder.platformIcon.setImageResource(R.drawable.shengbi_icon);
            holder.descText.setText(String.format("%s声币", order.getCoins()));
            holder.rechargeIdEdit.setVisibility(View.GONE);
            // A pay_time of zero or below hides the time line instead of formatting it.
            if (order.pay_time <= 0) {
                holder.createTimeText.setVisibility(View.GONE);
            } else {
                holder.createTimeText.setVisibility(View.VISIBLE);
                holder.createTimeText.setText(DateUtils.formatDateWithPattern("yyyy-MM-dd HH:mm", order.pay_time));
            }

            // Same rule for the expiry date, which is shown without a time of day and with a due
            // suffix.
            if (order.expiration_time <= 0) {
                holder.expiredTimeText.setVisibility(View.GONE);
            } else {
                holder.expiredTimeText.setVisibility(View.VISIBLE);
                holder.expiredTimeText.setText(DateUtils.formatDateWithPattern("yyyy-MM-dd", order.expiration_time) + " 到期");
            }
        } else {
            // recharge_status 1 shows the success label stamped with pay_time; any other status
            // shows the failure label and uses create_at for its time instead.
            if (order.recharge_status == 1) {
                holder.statusText.setText("充值成功");
                holder.statusText.setTextColor(UVoiceApplication.getInstance().getResources().getColor(R.color.highlight_client_color));
                if (order.pay_time <= 0) {
                    holder.createTimeText.setVisibility(View.GONE);
                } else {
                    holder.createTimeText.setVisibility(View.VISIBLE);
                    holder.createTimeText.setText(DateUtils.formatDateWithPattern("yyyy-MM-dd HH:mm", order.pay_time));
                }
            } else {
                holder.statusText.setText("充值失败");
                holder.statusText.setTextColor(UVoiceApplication.getInstance().getResources().getColor(R.color.pay_tips_color));
                if (order.create_at <= 0) {
                    holder.createTimeText.setVisibility(View.GONE);
                } else {
                    holder.createTimeText.setVisibility(View.VISIBLE);
                    holder.createTimeText.setText(DateUtils.formatDateWithPattern("yyyy-MM-dd HH:mm", order.create_at));
                }
            }

            if (1 == order.pay_type) {
                holder.platformIcon.setImageResource(R.drawable.pay_order_alipay);
            } else if (2 == order.pay_type) {
                holder.platformIcon.setImageResource(R.drawable.pay_order_wexin);
            }

            // Positional arguments put the pay amount first and the coin count second.
            holder.descText.setText(String.format("%1$s元 充值%2$s声币", order.getPayAmount(), order.getCoins()));
            holder.rechargeIdEdit.setText(String.format("流水号：%s", order.recharge_no));
            holder.rechargeIdEdit.setVisibility(View.VISIBLE);

            // A fresh listener is attached on every bind, replacing the one left by the previous
            // order in this holder; it captures this order, so a long press copies this row's
            // recharge_no.
            holder.rechargeIdEdit.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClipboardManager c = (ClipboardManager) holder.rechargeIdEdit.getContext().getSystemService(holder.rechargeIdEdit.getContext().CLIPBOARD_SERVICE);
                    // Concatenating with an empty string turns a null recharge_no into the text
                    // null instead of failing.
                    c.setText("" + order.recharge_no);
                    Toast.makeText(holder.rechargeIdEdit.getContext(), "订单信息已复制", Toast.LENGTH_LONG).show();
                    // Returning false leaves the long press unconsumed, so the field's own
                    // long-press handling can still run.
                    return false;
                }
            });

            // Paid rows always show their status and never an expiry, overriding whatever a
            // recycled grant row left.
            holder.statusText.setVisibility(View.VISIBLE);
            holder.expiredTimeText.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the list reference and redraws every row; passing null shows an empty list.
     */
    public void setOrders(ArrayList<RechargeOrder> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView platformIcon;
        public TextView statusText;
        public TextView descText;
        public TextView createTimeText;
        public EditText rechargeIdEdit;
        public TextView expiredTimeText;

        public ViewHolder(View view) {
            super(view);
            platformIcon = view.findViewById(R.id.platicon);
            statusText = view.findViewById(R.id.status);
            descText = view.findViewById(R.id.desc);
            createTimeText = view.findViewById(R.id.createtime);
            rechargeIdEdit = view.findViewById(R.id.rechargeid);
            expiredTimeText = view.findViewById(R.id.expired_time);
        }
    }

    @Override
    public int getItemCount() {
        // Guards against a null list from the constructor or setOrders.
        return null != orders ? orders.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder view, int position) {
        // The cast holds because onCreateViewHolder only produces this adapter's ViewHolder.
        bindHolder((ViewHolder) view, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
