/*
 * Factory that creates a CommonRecyclerViewHolder for a model type from a parent.
 */
package com.iflytek.uvoice.common;

public interface RecyclerHolderFactory<T> extends ViewFactory<CommonRecyclerViewHolder<T>> {}
