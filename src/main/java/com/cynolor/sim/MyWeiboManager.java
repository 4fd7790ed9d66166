/*
 * Wraps the Weibo SDK to authorize a user, keep the access token in the SharedPreferences passed
 * in under the key "token", and post a picture status. The shared MainActivity.weibo instance is
 * set up lazily with the consumer key, secret and redirect URL held in ShareLocationActivity, both
 * in the constructor and in authweibo. A successful authorization dialog saves the token and opens
 * AuthorizeWebActivity. sendWeibo takes that token back from the caller, and logoutWeibo blanks
 * it.
 */
package com.cynolor.sim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;

import cld.navi.mainframe.MainActivity;

import com.weibo.net.AccessToken;
import com.weibo.net.DialogError;
import com.weibo.net.Oauth2AccessTokenHeader;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

public class MyWeiboManager {

	private Activity mActivity;

	private SharedPreferences preferences;

	private SharedPreferences.Editor editor;

	private WeiboParameters bundle;

	/**
	 * The activity is used later to run the authorize dialog, to start AuthorizeWebActivity, and
	 * as the context for upload requests.
	 */
	public MyWeiboManager(Activity activity, SharedPreferences pres) {
		mActivity = activity;
		preferences = pres;
		bundle = new WeiboParameters();
		// Only the first manager to find MainActivity.weibo null configures it, so later managers
		// share that configured instance.
		if (MainActivity.weibo == null) {
			MainActivity.weibo = Weibo.getInstance();
			MainActivity.weibo.setupConsumerConfig(
					ShareLocationActivity.consumer_key,
					ShareLocationActivity.consumer_secret);
			MainActivity.weibo.setRedirectUrl(ShareLocationActivity.mRedirectUrl);
		}
	}

	/**
	 * Builds the OAuth2 authorize URL from the app key and the redirect URL of the Weibo
	 * singleton, and asks for an implicit-grant token.
	 */
	public static String getOauthURL(Context mContext) {

		CookieSyncManager.createInstance(mContext);
		WeiboParameters params = new WeiboParameters();
		Weibo.getInstance();
		params.add("client_id", Weibo.getAppKey());
		params.add("response_type", "token");
		params.add("redirect_uri", Weibo.getInstance()
				.getRedirectUrl());
		params.add("display", "default");
		return Weibo.URL_OAUTH2_ACCESS_AUTHORIZE + "?"
				+ Utility.encodeUrl(params);
	}

	/**
	 * Only onComplete acts: it persists the returned token and moves on to AuthorizeWebActivity.
	 * Cancel, dialog errors and SDK exceptions are silently ignored.
	 */
	class MyWeiboDialogListener implements WeiboDialogListener {

		@Override
		public void onCancel() {

		}

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			// The token is committed synchronously, so readers of "token" see it before the next
			// activity starts.
			editor = preferences.edit();
			editor.putString("token",token);
			editor.commit();
			new AccessToken(token,
					ShareLocationActivity.consumer_secret);
			Intent intent = new Intent();
			intent.setClass(mActivity, AuthorizeWebActivity.class);
			mActivity.startActivity(intent);
		}

		@Override
		public void onError(DialogError error) {

		}

		@Override
		public void onWeiboException(WeiboException exception) {

		}
	};

	/**
	 * Returns 0 when the request throws nothing, 1 when the WeiboException message is exactly
	 * "repeat content!", and -1 for any other WeiboException. For example, posting the same text
	 * twice yields 1.
	 */
	public long sendWeibo(String token, String path, String share,String longitude,String latitude) {
		long isSuccess = 0;

		try {
			// Switches request signing to the OAuth2 token header before the token is installed on
			// the Weibo singleton.
			Utility.setAuthorization(new Oauth2AccessTokenHeader());
			AccessToken accessToken = new AccessToken(token,
					ShareLocationActivity.consumer_secret);
			Weibo.getInstance().setAccessToken(accessToken);
			
			bundle = new WeiboParameters();
			bundle.add("source", Weibo.getAppKey());
			bundle.add("pic", path);
			bundle.add("status", share);
			// Longitude and latitude are optional, and empty or null values leave lon and lat out
			// of the upload.
			if(!TextUtils.isEmpty(longitude))
			{
				bundle.add("lon", longitude);
			}
			if(!TextUtils.isEmpty(latitude))
			{
				bundle.add("lat", latitude);
			}
			String url = Weibo.SERVER + "statuses/upload.json";
			MainActivity.weibo.request(this.mActivity, url, bundle,
					"POST", MainActivity.weibo.getAccessToken());

		} catch (WeiboException e) {
			e.printStackTrace();
			if (e.getMessage().equals("repeat content!"))
				isSuccess = 1;
			else
				isSuccess = -1;
		}
		return isSuccess;
	}

	/**
	 * Logging out stores an empty string rather than removing the key, so readers must treat "" as
	 * no token.
	 */
	public void logoutWeibo(){
		editor = preferences.edit();
		editor.putString("token","");
		editor.commit();
	}
	
	public void authweibo() {
		if (MainActivity.weibo == null) {
			MainActivity.weibo = Weibo.getInstance();
			MainActivity.weibo.setupConsumerConfig(
					ShareLocationActivity.consumer_key,
					ShareLocationActivity.consumer_secret);
			MainActivity.weibo.setRedirectUrl(ShareLocationActivity.mRedirectUrl);
		}
		MainActivity.weibo.authorize(mActivity,
				new MyWeiboDialogListener());
	}
}
