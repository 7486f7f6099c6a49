/*
 * Immutable pair linking a model class to the HolderFactory that builds holders for it.
 */
package com.iflytek.uvoice.common;

public class TypeBinding<Model>
{
	public final Class<Model>		modelClass;
	public final HolderFactory<Model>	factory;

	public TypeBinding(Class<Model> modelClass, HolderFactory<Model> view)
	{
		super();
		this.modelClass = modelClass;
		this.factory = view;
	}

}
