/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, named by its obfuscated names), which is not present: Weibo is reported as not installed and nothing is sent. */
package com.sina.weibo.sdk.a;

/** WeiboAuthListener: a() = cancelled, a(WeiboException) = failed, a(Bundle) = authorized. */
public interface c_2 {
	void a();

	void a(com.sina.weibo.sdk.c.b_2 exception);

	void a(android.os.Bundle values);
}
