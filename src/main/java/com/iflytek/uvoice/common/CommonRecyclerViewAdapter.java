/*
 * Generic RecyclerView adapter that holds a list of items and builds holders from factories chosen
 * by item class. getItemViewType returns the hash code of the item's class, createHolder looks
 * that number up in the factories array, and bindHolder passes the item and its position to the
 * holder's bindItem.
 */
package com.iflytek.uvoice.common;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CommonRecyclerViewAdapter<T> extends RecyclerView.Adapter<CommonRecyclerViewHolder<T>>
{
	/**
	 * Static, so setting it stops binding in every adapter instance at once.
	 */
	private static boolean				frozen	= false;

	private ArrayList<T>				items	= new ArrayList<T>();

	private final SparseArray<RecyclerHolderFactory<T>>	factories;

	public CommonRecyclerViewAdapter(Collection<T> items, SparseArray<RecyclerHolderFactory<T>> factories)
	{
		this.factories = factories;

		// The items are copied, so later changes to the passed collection do not reach the
		// adapter.
		if (items != null && items.size() > 0)
			this.items.addAll(items);
	}


	@Override
	public CommonRecyclerViewHolder<T> onCreateViewHolder(
			ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(CommonRecyclerViewHolder<T> holder,
			int position)
	{
		bindHolder(holder, position);
	}

	public CommonRecyclerViewHolder<T> createHolder(
			ViewGroup parent, int viewType)
	{
		// factories needs an entry keyed by the class hash code of each item type in the list; an
		// absent key yields null and the create call throws.
		return factories.get(viewType).create(parent);
	}

	public List<T> getItems()
	{
		return items;
	}

	public void bindHolder(CommonRecyclerViewHolder<T> holder, int position)
	{
		if (!frozen)
			holder.bindItem(items.get(position), position);
	}

	public void setItems(ArrayList<T> items)
	{
		// Unlike the constructor, this keeps the caller's list rather than a copy, and getItems
		// returns that same list.
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount()
	{
		return this.items.size();
	}

	@Override
	public int getItemViewType(int position)
	{

		T item = items.get(position);
		int hashCode = item.getClass().hashCode();

		return hashCode;
	}

}
