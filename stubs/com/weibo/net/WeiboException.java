// Stands in for the old Sina Weibo SDK 1.x's WeiboException (com.weibo.net).
package com.weibo.net;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
