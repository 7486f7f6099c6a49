/*
 * Shows a list of mixed item objects in a list view, choosing a binding for each item by its exact
 * runtime class. The index that getItemViewType returns is reused in getView as the binding index:
 * a new row gets a holder from that binding's factory, and a recycled row reuses the holder stored
 * as its tag.
 */
package com.iflytek.uvoice.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MultiTypeAdapter<T> extends BaseAdapter
{
	private final ArrayList<T>					items		= new ArrayList<T>();
	private final ArrayList<TypeBinding<T>>	bindings	= new ArrayList<TypeBinding<T>>();

	/**
	 * Null or empty arguments leave the adapter empty, and the given elements are copied in.
	 */
	public MultiTypeAdapter(Collection<T> items, List<TypeBinding<T>> bindings)
	{
		if (items != null && items.size() > 0)
		{
			this.items.addAll(items);
		}
		if (bindings != null && bindings.size() > 0)
		{
			this.bindings.addAll(bindings);
		}
	}

	/**
	 * Returns the backing list itself, not a copy.
	 */
	public List<T> getItems()
	{
		return items;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public T getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getItemViewType(int position)
	{
		int count = bindings.size();

		T item = getItem(position);

		for (int i = 0; i < count; i++)
		{
			// Classes are compared for identity, so an instance of a subclass of a registered
			// model class does not match.
			if (bindings.get(i).modelClass == item.getClass())
				return i;
		}

		// An unmatched item gets BaseAdapter's default type, 0, and so is shown with the first
		// binding.
		return super.getItemViewType(position);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		T item = getItem(position);

		int type = getItemViewType(position);

		ItemHolder<T> holder;
		if (convertView == null)
		{
			holder = bindings.get(type).factory.create(parent);
		}
		else
		{
			holder = (ItemHolder<T>) convertView.getTag();
		}

		holder.bind(item, position, parent);

		return holder.itemView;
	}

	@Override
	public int getViewTypeCount()
	{
		return bindings.size();
	}

}
