// Stands in for the Sina Weibo SDK 4.x (com.sina.weibo.sdk.WbSdk): Weibo sign-in and sharing are not
// available, so installing the SDK does nothing.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
	public static void install(Context context, AuthInfo authInfo) {
	}
}
