/*
 * Forwards a session-invalid broadcast to CldKAccountAPI only when its "session" extra equals the
 * current session, so reports about any other session are ignored; errCode defaults to 0 when the
 * extra is absent.
 */
package com.belbetra.navicm.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belbetra.ols.api.CldKAccountAPI;

public class CldSessionInvalidReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			int errCode = intent.getIntExtra("errCode", 0);
			String session = intent.getStringExtra("session");
			if (!TextUtils.isEmpty(session)
					&& session.equals(CldKAccountAPI.getInstance().getSession())) {
				CldKAccountAPI.getInstance().sessionInvalid(errCode, 0);
			}
		}
	}
}
