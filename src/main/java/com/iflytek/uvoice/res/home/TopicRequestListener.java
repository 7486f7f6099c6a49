/*
 * On result code 0, the response's banner list becomes the fragment's category data, created when
 * null, and is cached keyed by that data's class name; the base handler then runs for any code.
 */
package com.iflytek.uvoice.res.home;

import android.util.Log;

import com.iflytek.network.http.HttpResponse2;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.http.result.Banners_qryResult;

class TopicRequestListener extends HomeFragment.AbstractRequestListener {
  final HomeFragment owner;

  TopicRequestListener(HomeFragment owner) {
    owner.super();
    this.owner = owner;
  }

  @Override
  public void onResponse(HttpResponse2 response, int eCode) {
    Log.v("devuser", "onRequestResponse 配音专题: " + (((Banners_qryResult) response).banners));
    if (eCode == 0) {
      Banners_qryResult su = (Banners_qryResult) response;
      // Created on first success when the fragment holds no category data yet.
      if (owner.category == null) {
        owner.category = new CategoryListData();
      }
      owner.category.banners = su.banners;
      AppCache.saveForever(owner.category.getClass().getName(), owner.category, true);
    }
    super.onResponse(response, eCode);
  }
}
