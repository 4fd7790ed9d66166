// Stands in for the Sina Weibo SDK 4.x's SsoHandler (com.sina.weibo.sdk.auth.sso): sign-in is not
// available, so an authorization fails at once through onFailure.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
	/** Not the SDK's "client not installed" code (8000): the client may be there, sign-in is not. */
	private static final String ERROR_NOT_AVAILABLE = "-1";

	public SsoHandler(Activity activity) {
	}

	public void authorizeClientSso(WbAuthListener listener) {
		listener.onFailure(new WbConnectErrorMessage(ERROR_NOT_AVAILABLE));
	}

	/** No sign-in is ever in progress, so there is no result to finish. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
