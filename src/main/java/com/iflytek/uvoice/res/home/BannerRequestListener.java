/*
 * On result code 0, copies the banners into the fragment's banner data; that object is then cached
 * under its class name and the base handler runs.
 */
package com.iflytek.uvoice.res.home;

import android.util.Log;

import com.iflytek.network.http.HttpResponse2;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.http.result.Banners_qryResult;

class BannerRequestListener extends HomeFragment.AbstractRequestListener {
  final HomeFragment owner;

  BannerRequestListener(HomeFragment owner) {
    owner.super();
    this.owner = owner;
  }

  @Override
  public void onResponse(HttpResponse2 response, int eCode) {
    Log.v("devuser", "onRequestResponse: 顶部banner:" + (((Banners_qryResult) response).banners));
    if (eCode == 0) {
      Banners_qryResult su = (Banners_qryResult) response;
      owner.banners.banners = su.banners;
    }
    // This is outside the code check, so a failed request re-caches the unchanged banners.
    AppCache.saveForever(owner.banners.getClass().getName(), owner.banners, true);
    super.onResponse(response, eCode);
  }
}
