/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, named by its obfuscated names), which is not present: Weibo is reported as not installed and nothing is sent. */
package com.sina.weibo.sdk.d;

import java.util.UUID;

/** Utility: a() = a new GUID. */
public class i {
	public static String a() {
		return UUID.randomUUID().toString();
	}
}
