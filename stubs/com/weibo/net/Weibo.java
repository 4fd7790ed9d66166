// Stands in for the old Sina Weibo SDK 1.x (com.weibo.net.Weibo): sign-in and posting are not
// available, so authorizing ends in onError and every API request fails with a WeiboException.
package com.weibo.net;

import android.app.Activity;
import android.content.Context;

public class Weibo {
	public static final String SERVER = "https://api.weibo.com/2/";
	public static final String URL_OAUTH2_ACCESS_AUTHORIZE = "https://api.weibo.com/oauth2/authorize";

	private static Weibo sInstance;
	private static String sAppKey = "";
	private String mRedirectUrl;
	private AccessToken mAccessToken;

	public static synchronized Weibo getInstance() {
		if (sInstance == null) {
			sInstance = new Weibo();
		}
		return sInstance;
	}

	public static String getAppKey() {
		return sAppKey;
	}

	public void setupConsumerConfig(String appKey, String appSecret) {
		sAppKey = appKey;
	}

	public void setRedirectUrl(String redirectUrl) {
		mRedirectUrl = redirectUrl;
	}

	public String getRedirectUrl() {
		return mRedirectUrl;
	}

	public void setAccessToken(AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	public AccessToken getAccessToken() {
		return mAccessToken;
	}

	public void authorize(Activity activity, WeiboDialogListener listener) {
		listener.onError(new DialogError("Weibo sign-in not available"));
	}

	public String request(Context context, String url, WeiboParameters params, String httpMethod, AccessToken token)
			throws WeiboException {
		throw new WeiboException("Weibo not available");
	}
}
