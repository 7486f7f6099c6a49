/* Stand-in for the WeChat SDK (com.tencent.mm.sdk), which is not present: WeChat is reported as not installed. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
