/*
 * Base holder for plain views: it wraps a root view and binds data through bind, onBind, bindItem
 * and onBindData, each step overridable.
 */
package com.iflytek.uvoice.common;

import android.view.View;
import android.view.ViewGroup;

/**
 * 视图持有者适配器
 */
public abstract class ItemHolder<T>
{
	public final View	itemView;

	/**
	 * @param itemView 根视图
	 */
	protected ItemHolder(View itemView)
	{
		super();
		this.itemView = itemView;
		// Tagging the root view with its holder lets code recover the holder from a reused view
		// through getTag.
		itemView.setTag(this);
	}

	/**
	 * 绑定数据
	 */
	protected void onBindData(T data) {}

	protected void bindItem(T data, int position)
	{
		onBindData(data);
	}

	final void bind(T data, int position, ViewGroup parent)
	{
		onBind(data, position, parent);
	}

	protected void onBind(T data, int position, ViewGroup parent)
	{
		bindItem(data, position);
	}
}
