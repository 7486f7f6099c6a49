/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, named by its obfuscated names), which is not present: Weibo is reported as not installed and nothing is sent. */
package com.sina.weibo.sdk.api.a;

/** IWeiboHandler. */
public interface e_2 {
	/** Response handler: a(response). */
	interface a_2 {
		void a(c_2 response);
	}
}
