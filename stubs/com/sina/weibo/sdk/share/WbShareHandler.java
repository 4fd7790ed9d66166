// Stands in for the Sina Weibo SDK 4.x's WbShareHandler (com.sina.weibo.sdk.share): sharing is not
// available, so nothing reaches a Weibo client and every share result is a failure.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
	public WbShareHandler(Activity activity) {
	}

	public boolean registerApp() {
		return false;
	}

	public void setProgressColor(int color) {
	}

	public void setProgressId(int id) {
	}

	public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
	}

	public void doResultIntent(Intent intent, WbShareCallback callback) {
		callback.onWbShareFail();
	}
}
