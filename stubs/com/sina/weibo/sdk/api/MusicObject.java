/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, named by its obfuscated names), which is not present: Weibo is reported as not installed and nothing is sent. */
package com.sina.weibo.sdk.api;

/** i, j = data urls, k = duration. */
public class MusicObject extends BaseMediaObject {
	public String i;
	public String j;
	public int k;
}
