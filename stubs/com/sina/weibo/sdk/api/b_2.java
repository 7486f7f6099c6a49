/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, named by its obfuscated names), which is not present: Weibo is reported as not installed and nothing is sent. */
package com.sina.weibo.sdk.api;

/** WeiboMultiMessage: a = text object, c = media object. */
public class b_2 {
	public TextObject a;
	public BaseMediaObject c;
}
