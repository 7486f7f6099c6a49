/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, named by its obfuscated names), which is not present: Weibo is reported as not installed and nothing is sent. */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/** A shared media object: a = action url, c = identify, d = title, e = description; a(Bitmap) sets the thumb. */
public abstract class BaseMediaObject {
	public String a;
	public String c;
	public String d;
	public String e;
	public Bitmap thumb;

	public void a(Bitmap bitmap) {
		thumb = bitmap;
	}
}
