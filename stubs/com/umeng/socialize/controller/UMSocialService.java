// Stands in for the UMeng social SDK's UMSocialService (com.umeng.socialize.controller): sign-in is
// not available, so an authorization fails through onError and removing one reports a failed status.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

public class UMSocialService {
	/** Any status other than the SDK's success code 200. */
	private static final int STATUS_FAILED = -1;

	private final SocializeConfig mConfig = new SocializeConfig();

	public SocializeConfig getConfig() {
		return mConfig;
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		listener.onError(new SocializeException("sign-in not available"), platform);
	}

	public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		listener.onComplete(STATUS_FAILED, new SocializeEntity());
	}
}
