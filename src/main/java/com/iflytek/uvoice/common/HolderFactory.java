/*
 * Factory type that creates an ItemHolder for a model from a parent view.
 */
package com.iflytek.uvoice.common;

public interface HolderFactory<Model> extends ViewFactory<ItemHolder<Model>> {}
