/*
 * Creates a LabelHolder for each label row, inflating the layout id given to the constructor, so
 * one factory class can serve different label layouts.
 */
package com.iflytek.uvoice.res.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.domain.bean.Label;
import com.iflytek.uvoice.common.HolderFactory;
import com.iflytek.uvoice.common.ItemHolder;

public class LabelHolderFactory implements HolderFactory {
    private final int layoutId;

    public LabelHolderFactory(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public ItemHolder<Label> create(ViewGroup parent) {
        // Passing false leaves attaching the view to the list itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new LabelHolder(view);
    }
}
