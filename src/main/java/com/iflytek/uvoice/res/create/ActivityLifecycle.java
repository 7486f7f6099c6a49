/*
 * Callbacks that a page host forwards for create, resume, destroy and state restore.
 */
package com.iflytek.uvoice.res.create;

import android.os.Bundle;

/**
 * 页面生命周期回调
 */
public interface ActivityLifecycle {

    void onCreate();

    void onResume();

    void onDestroy();

    void onRestoreState(Bundle savedInstanceState);
}
