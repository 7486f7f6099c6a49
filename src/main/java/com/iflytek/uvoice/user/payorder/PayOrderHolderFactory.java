/*
 * Builds PayOrderHolder rows for the generic recycler factory interface. One BinderRegistry is
 * created per factory and shared by every holder it builds, since binders keep no per-row state.
 */
package com.iflytek.uvoice.user.payorder;

import android.view.ViewGroup;

import com.iflytek.domain.bean.PayOrder;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.RecyclerHolderFactory;

public class PayOrderHolderFactory implements RecyclerHolderFactory {
    private final PayOrderHolder.BinderProvider binderProvider;

    public PayOrderHolderFactory() {
        binderProvider = new PayOrderHolder.BinderRegistry();
    }

    @Override
    public Object create(ViewGroup parent) {
        return createHolder(parent);
    }

    public CommonRecyclerViewHolder<PayOrder> createHolder(ViewGroup parent) {
        return new PayOrderHolder(parent, binderProvider);
    }
}
