// Stands in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi): sharing to WeChat is not
// available, so the API it makes reports WeChat as not installed and sends nothing.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new UnavailableWXAPI();
	}

	private static class UnavailableWXAPI implements IWXAPI {
		@Override
		public boolean registerApp(String appId) {
			return false;
		}

		@Override
		public boolean isWXAppInstalled() {
			return false;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return false;
		}

		@Override
		public int getWXAppSupportAPI() {
			return 0;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			return false;
		}
	}
}
