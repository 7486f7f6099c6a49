/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, named by its obfuscated names), which is not present: Weibo is reported as not installed and nothing is sent. */
package com.sina.weibo.sdk.net;

/** RequestListener: a(String) = response, a(WeiboException) = failure. */
public interface e_2 {
	void a(String response);

	void a(com.sina.weibo.sdk.c.b_2 exception);
}
