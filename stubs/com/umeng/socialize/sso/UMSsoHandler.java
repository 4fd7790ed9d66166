// Stands in for the UMeng social SDK's UMSsoHandler (com.umeng.socialize.sso), the SSO sign-in
// handler of one platform.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
