// Stands in for the UMeng social SDK's SocializeConfig (com.umeng.socialize.bean): sign-in is not
// available, so no SSO handler is registered for any request code.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
