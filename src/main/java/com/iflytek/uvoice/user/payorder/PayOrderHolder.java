/*
 * Binds one payment record row: title, order number, pay time, platform icon and amount. The parts
 * that depend on the payment type are delegated to a Binder that the BinderProvider picks from
 * pay_type. The binders form an inheritance chain. OrderTitleBinder sets the title from
 * works_type. VisibleBinder and HiddenBinder set visibility. The leaf binders call super first and
 * then set the icon image or amount text. BinderRegistry maps pay types 0 to 4 and falls back to
 * the hidden binder for any other value.
 */
package com.iflytek.uvoice.user.payorder;

import android.app.Activity;
import android.content.ClipboardManager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.DateUtils;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;

/**
 * 交易记录
 */
class PayOrderHolder extends CommonRecyclerViewHolder<PayOrder> {
    private final TextView nameView;
    private final EditText orderIdView;
    private final TextView createTimeView;
    private final ImageView platformIconView;
    private final TextView priceView;
    private final BinderProvider binderProvider;

    PayOrderHolder(ViewGroup parent, BinderProvider binderProvider) {
        super(parent, R.layout.consumption_item_layout);
        nameView = itemView.findViewById(R.id.name);
        orderIdView = itemView.findViewById(R.id.orderid);
        createTimeView = itemView.findViewById(R.id.createtime);
        priceView = itemView.findViewById(R.id.price);
        platformIconView = itemView.findViewById(R.id.platicon);
        this.binderProvider = binderProvider;
    }

    @Override
    protected void onBindData(final PayOrder data) {
        super.onBindData(data);
        // Picked on each bind because the holder is recycled across rows with different pay types.
        Binder binder = binderProvider.getBinder(data.pay_type);
        binder.bindTitle(nameView, data);
        orderIdView.setText(String.format("订单号：%s", data.order_no));

        // 支持复制订单号
        orderIdView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cmb = (ClipboardManager) orderIdView.getContext().getSystemService(Activity.CLIPBOARD_SERVICE);
                // Appending "" turns order_no into text whatever its type.
                cmb.setText(data.order_no + "");
                Toast.makeText(orderIdView.getContext(), "订单信息已复制", Toast.LENGTH_LONG).show();
                return false;
            }
        });
        // Pay time is shown to the minute.
        createTimeView.setText(DateUtils.formatDateWithPattern("yyyy-MM-dd HH:mm", data.pay_time));
        binder.bindIcon(platformIconView, data);

        binder.bindText(priceView, data);
    }

    /**
     * Used for pay type 4. Shows the coin icon and the word 免费 whatever the amount.
     */
    private static class FreeAmountBinder extends CoinIconBinder {
        @Override
        public void bindText(TextView view, PayOrder data) {
            super.bindText(view, data);
            view.setText("免费");
        }
    }

    /**
     * Used for pay type 3. For example, an amount of 50 shows 50声币.
     */
    private static class CoinAmountBinder extends CoinIconBinder {
        @Override
        public void bindText(TextView view, PayOrder data) {
            super.bindText(view, data);
            view.setText(String.format("%s声币", data.getPay_amount()));
        }
    }

    abstract static class CoinIconBinder extends VisibleBinder {
        @Override
        public void bindIcon(ImageView view, PayOrder data) {
            super.bindIcon(view, data);
            view.setImageResource(R.drawable.shengbi_icon);
        }
    }

    /**
     * Used for pay type 1, with the amount in yuan.
     */
    private static class AlipayIconBinder extends YuanAmountBinder {
        @Override
        public void bindIcon(ImageView view, PayOrder data) {
            super.bindIcon(view, data);
            view.setImageResource(R.drawable.pay_order_alipay);
        }
    }

    /**
     * Used for pay type 2, with the amount in yuan.
     */
    private static class WechatIconBinder extends YuanAmountBinder {
        @Override
        public void bindIcon(ImageView view, PayOrder data) {
            super.bindIcon(view, data);
            view.setImageResource(R.drawable.pay_order_wexin);
        }
    }


    /**
     * For example, an amount of 12 shows 12元.
     */
    abstract static class YuanAmountBinder extends VisibleBinder {
        @Override
        public void bindText(TextView view, PayOrder data) {
            super.bindText(view, data);
            view.setText(String.format("%s元", data.getPay_amount()));
        }
    }

    /**
     * Makes the views visible again, since a recycled holder may have been hidden by HiddenBinder.
     * Subclasses call super before setting the image or text.
     */
    abstract static class VisibleBinder extends OrderTitleBinder {
        @Override
        public void bindIcon(ImageView view, PayOrder data) {
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void bindText(TextView view, PayOrder data) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used for pay type 0 and unknown types. It hides the icon and amount, and its bindTitle
     * leaves nameView unchanged.
     */
    private static class HiddenBinder extends OrderTitleBinder {
        @Override
        public void bindIcon(ImageView view, PayOrder data) {
            view.setVisibility(View.GONE);
        }

        @Override
        public void bindText(TextView view, PayOrder data) {
            view.setVisibility(View.GONE);
        }

        @Override
        public void bindTitle(TextView view, PayOrder data) {
        }
    }

    abstract static class OrderTitleBinder implements Binder {
        @Override
        public void bindTitle(TextView view, PayOrder data) {
            // Types 1, 2 and 4 get the audio prefix, type 3 gets the video prefix, and other types
            // show order_name alone. For example, works_type 3 with name X shows 合成视频-X.
            switch (data.works_type) {
                case 1:
                case 2:
                case 4:
                    view.setText(String.format("合成音频-%s", data.order_name));
                    break;
                case 3:
                    view.setText(String.format("合成视频-%s", data.order_name));
                    break;
                default:
                    view.setText(data.order_name);
                    break;
            }


        }
    }

    interface BinderProvider {
        Binder getBinder(int payType);
    }

    interface Binder {
        void bindIcon(ImageView view, PayOrder data);

        void bindText(TextView view, PayOrder data);

        void bindTitle(TextView view, PayOrder data);
    }

    static class BinderRegistry implements BinderProvider {
        /**
         * Initial capacity 5 matches the five pay types registered below.
         */
        private final SparseArray<Binder> binders = new SparseArray<>(5);

        BinderRegistry() {
            binders.put(0, new HiddenBinder());
            binders.put(1, new AlipayIconBinder());
            binders.put(4, new FreeAmountBinder());
            binders.put(3, new CoinAmountBinder());
            binders.put(2, new WechatIconBinder());
        }

        @Override
        public Binder getBinder(int payType) {
            // Any pay type without an entry uses the type-0 HiddenBinder, so this never returns
            // null.
            Binder binder = binders.get(payType);
            if (binder == null) {
                binder = binders.get(0);
            }
            return binder;
        }
    }
}
