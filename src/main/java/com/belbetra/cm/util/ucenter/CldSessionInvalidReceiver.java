/*
 * Handles a session-invalid broadcast carrying an "errCode" int (default 0) and a "session"
 * string. It reports invalidation to the account API only when that string equals the current
 * session, so broadcasts about an older or empty session are ignored.
 */
package com.belbetra.cm.util.ucenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.ols.module.account.CldKAccountAPI;

public class CldSessionInvalidReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent!=null){
			int errCode =intent.getIntExtra("errCode", 0);
			String session = intent.getStringExtra("session");
			CldLog.d("ols","sessionInvalid"+errCode+","+session);
			if(!TextUtils.isEmpty(session) && session.equals(CldKAccountAPI.getInstance().getSession())){
				CldKAccountAPI.getInstance().sessionInvalid(errCode, 0);
			}
		}
	}

}
