/* Stand-in for the WeChat SDK (com.tencent.mm.sdk), which is not present: WeChat is reported as not installed. */
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
	int COMMAND_SENDAUTH = 1;
	int COMMAND_SENDMESSAGE_TO_WX = 2;
}
