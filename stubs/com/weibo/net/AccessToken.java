// Stands in for the old Sina Weibo SDK 1.x's AccessToken (com.weibo.net).
package com.weibo.net;

public class AccessToken {
	public AccessToken(String token, String secret) {
	}
}
