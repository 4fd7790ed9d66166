// Stands in for the Sina Weibo SDK 4.x's WbConnectErrorMessage (com.sina.weibo.sdk.auth).
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {
	private final String mErrorCode;

	public WbConnectErrorMessage(String errorCode) {
		mErrorCode = errorCode;
	}

	public String getErrorCode() {
		return mErrorCode;
	}
}
