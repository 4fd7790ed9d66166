// Stands in for the old Sina Weibo SDK 1.x's DialogError (com.weibo.net).
package com.weibo.net;

public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
