/*
 * On result code 0, copies the video templates into the fragment's video data, creating it when
 * null, and caches it keyed by its class name; the base handler then runs for any code.
 */
package com.iflytek.uvoice.res.home;

import android.util.Log;

import com.iflytek.network.http.HttpResponse2;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.http.result.VideoTemplatesRequestResult;

class AdRequestListener extends HomeFragment.AbstractRequestListener {
  final HomeFragment owner;

  AdRequestListener(HomeFragment owner) {
    // The base listener is an inner class of HomeFragment, so it needs this enclosing instance.
    owner.super();
    this.owner = owner;
  }

  @Override
  public void onResponse(HttpResponse2 response, int eCode) {
    Log.v("devuser", "onRequestResponse 视频合成配音: " + (((VideoTemplatesRequestResult) response).videoTemplates));
    if (eCode == 0) {
      VideoTemplatesRequestResult su = (VideoTemplatesRequestResult) response;
      if (owner.videos == null) {
        owner.videos = new VideoListData();
      }
      owner.videos.templates = su.videoTemplates;
      AppCache.saveForever(owner.videos.getClass().getName(), owner.videos, true);
    }
    super.onResponse(response, eCode);
  }
}
