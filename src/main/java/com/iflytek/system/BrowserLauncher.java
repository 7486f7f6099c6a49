package com.iflytek.system;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BrowserLauncher {

	public final static void openUrl(Context context, String url) {
		openUrlWithComponent(context, url, null, null);
	}
	
	/**
     * 启动浏览器
     */
    private final static void  openUrlWithComponent(Context context, String url, String pkg, String cls) {
        int index = url.indexOf("http://");
        if (index < 0) {
            index = url.indexOf("https://");
        }
        if (index < 0) {
            url = "http://" + url;
        }

        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);

        // An explicit component is set only when both names are given; openUrl passes nulls, so
        // the system picks the handler.
        if ((pkg != null) && (cls != null)) {
        	intent.setClassName(pkg, cls);
        }

        // Not wrapped in a try, so a missing handler's exception reaches the caller.
        context.startActivity(intent);
    }
}
