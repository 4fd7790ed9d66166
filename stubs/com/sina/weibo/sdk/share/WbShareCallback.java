// Stands in for the Sina Weibo SDK 4.x's WbShareCallback (com.sina.weibo.sdk.share).
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
	void onWbShareSuccess();

	void onWbShareCancel();

	void onWbShareFail();
}
