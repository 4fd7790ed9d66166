// Stands in for the Sina Weibo SDK 4.x's TextObject (com.sina.weibo.sdk.api).
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
	public String title;
	public String actionUrl;
}
