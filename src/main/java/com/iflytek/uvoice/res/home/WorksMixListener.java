/*
 * On result code 0, stores the response's works as the robot works of the fragment's audio sample
 * data, creating it when null, and caches it under its class name; the base handler then runs
 * regardless of the code.
 */
package com.iflytek.uvoice.res.home;

import android.util.Log;

import com.iflytek.network.http.HttpResponse2;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.http.result.WorksRequestResult;

class WorksMixListener extends HomeFragment.AbstractRequestListener {
  final HomeFragment owner;

  WorksMixListener(HomeFragment owner) {
    owner.super();
    this.owner = owner;
  }

  @Override
  public void onResponse(HttpResponse2 response, int eCode) {
    Log.v("devuser", "onRequestResponse 合成样音: " + (((WorksRequestResult) response).works));
    if (eCode == 0) {
      WorksRequestResult su = (WorksRequestResult) response;
      if (owner.audioSimples == null) {
        owner.audioSimples = new AudioSectionData();
      }
      owner.audioSimples.robotWorks = su.works;
      AppCache.saveForever(owner.audioSimples.getClass().getName(), owner.audioSimples, true);
    }
    // Called last, so it runs on both success and failure, after any update.
    super.onResponse(response, eCode);
  }
}
