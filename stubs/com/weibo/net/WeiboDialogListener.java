// Stands in for the old Sina Weibo SDK 1.x's WeiboDialogListener (com.weibo.net).
package com.weibo.net;

import android.os.Bundle;

public interface WeiboDialogListener {
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onError(DialogError e);

	void onCancel();
}
