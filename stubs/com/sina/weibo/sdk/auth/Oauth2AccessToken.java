// Stands in for the Sina Weibo SDK 4.x's Oauth2AccessToken (com.sina.weibo.sdk.auth): sign-in is not
// available, so no token holds a valid session.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
	public boolean isSessionValid() {
		return false;
	}
}
