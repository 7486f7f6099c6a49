/*
 * Accumulates the user's favorite works across pages. addList appends each page, filt prunes
 * unusable entries, and hasMore compares the loaded count with total_count from the base class.
 */
package com.iflytek.uvoice.http.result.user;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.domain.bean.UserFavorites;
import com.iflytek.domain.result.BaseListResult;

import java.util.ArrayList;

/**
 * 处理收藏作品的数据返回结果
 */
public class User_favorites_qry_listResult extends BaseListResult
{
	public ArrayList<UserFavorites> favoritesList;
	
	 /**
	  * 当前加载的数量
	  */
	@JSONField(deserialize=false)
	public int mCurIndex;
	
	
	/**
	 * 数组大小
	 */
	@Override
	public int size() {
		return favoritesList != null ?favoritesList.size() : 0;
	}
	
	/**
	 * 添加进列表
	 * @param list
	 */
	public void addList(ArrayList<UserFavorites> list) {
		if(list != null && !list.isEmpty()) {
			if(favoritesList == null)
				favoritesList = new ArrayList<>();
			favoritesList.addAll(list);
		}
	}
	
	/**
	 * 过滤数据 
	 */
	public void filt() {
		// Removes entries that are null or have no works object. After each removal, i and size
		// step back so the shifted element is checked next. For example, [a, null,
		// c-without-works, d] becomes [a, d].
		if(size() > 0) {
			int size = size();
			for (int i = 0; i < size; i++) {
				UserFavorites favorites = favoritesList.get(i);
				if(favorites == null || favorites.works == null){
					favoritesList.remove(i);
					i--;
					size--;
				}
			}
		}
	}
	
	
	@Override
	public boolean hasMore() {
		// For example, 10 loaded with total_count 30 gives true. Filtering lowers size(), so
		// filtered entries count as not yet loaded.
		return size() < total_count;
	}
	
}
