// Stands in for the WeChat SDK's WXMediaMessage (com.tencent.mm.sdk.openapi, old layout).
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;
}
