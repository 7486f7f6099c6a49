/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, named by its obfuscated names), which is not present: Weibo is reported as not installed and nothing is sent. */
package com.sina.weibo.sdk.api.a;

import com.sina.weibo.sdk.api.b_2;

/** SendMultiMessageToWeiboRequest: a = transaction, c = the message. */
public class i {
	public String a;
	public b_2 c;
}
