// Stands in for the WeChat SDK's request base (com.tencent.mm.sdk): the common base of the old
// (openapi) and new (modelmsg) SendMessageToWX.Req, so that IWXAPI.sendReq takes either.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;
}
