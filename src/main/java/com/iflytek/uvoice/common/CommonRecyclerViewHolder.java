/*
 * Base RecyclerView holder that inflates its layout into the parent without attaching it, and
 * routes binding from the final bindItem through onBindItem to onBindData.
 */
package com.iflytek.uvoice.common;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * 视图持有者适配器
 */
public abstract class CommonRecyclerViewHolder<T> extends RecyclerView.ViewHolder
{
	/**
	 * @param layoutRes
	 *            根视图的布局id
	 */
	public CommonRecyclerViewHolder(ViewGroup parent, int layoutRes)
	{
		super(LayoutInflater.from(parent.getContext()).inflate(layoutRes,
				parent, false));
	}

	/**
	 * 绑定数据
	 */
	protected void onBindData(T data) {}

	/**
	 * Subclasses override onBindItem when they need the position, or onBindData when only the item
	 * matters.
	 */
	public final void bindItem(T data, int position)
	{
		onBindItem(data,position);
	}

	protected void onBindItem(T data, int position)
	{
		onBindData(data);
	}
}
