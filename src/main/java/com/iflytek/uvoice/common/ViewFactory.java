/*
 * Package-private base interface that builds an object of type T for a parent ViewGroup.
 */
package com.iflytek.uvoice.common;

import android.view.ViewGroup;

interface ViewFactory<T>
{
	public T create(ViewGroup parent);
}
