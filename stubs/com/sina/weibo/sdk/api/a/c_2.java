/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, named by its obfuscated names), which is not present: Weibo is reported as not installed and nothing is sent. */
package com.sina.weibo.sdk.api.a;

/** BaseResponse: b = error code (0 ok, 1 cancel, 2 fail). */
public class c_2 {
	public int b;
}
