/* Stand-in for the WeChat SDK (com.tencent.mm.sdk), which is not present: WeChat is reported as not installed. */
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}
