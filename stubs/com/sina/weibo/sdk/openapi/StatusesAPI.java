// Stands in for the Sina Weibo SDK 4.x's StatusesAPI (com.sina.weibo.sdk.openapi); the callers only
// construct it.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class StatusesAPI {
	public StatusesAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
	}
}
