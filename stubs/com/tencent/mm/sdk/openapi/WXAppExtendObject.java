// Stands in for the WeChat SDK's WXAppExtendObject (com.tencent.mm.sdk.openapi, old layout).
package com.tencent.mm.sdk.openapi;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
	public String extInfo;
}
