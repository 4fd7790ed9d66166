/*
 * Handles one incoming notice by logging its fields and passing it to CldNotifacitionAPI, which is
 * built from the shared static context. The native methods are implemented outside Java.
 * HandleNotice always returns 0.
 */
package com.cynolor.pn;

import android.content.Context;
import android.util.Log;

import com.cynolor.daemon.CldNotifacitionAPI;

public class CldNotice {
	/**
	 * Must be assigned before HandleNotice runs, because it is the context handed to the
	 * notification helper.
	 */
	public static Context context = null;
	
	public static final int NOTIFICATION_MESSAGE = 0; // 消息
	public static final int NOTIFICATION_LAUNCHAPP = 1; // 直接启动App
	public static final int NOTIFICATION_LAUNCHHTTP = 2; // 启动指定网站
	
	public int HandleNotice(CldNoticeInfo oNotice)
	{
		Log.i("CldNotice", "HandleNotice--------------------");

		Log.i("CldNotice", "notice:id:" + oNotice.smsid + " eventid:" + oNotice.eventid + " X:" + oNotice.ulX + " Y:"
				+ oNotice.ulY);
		Log.i("CldNotice", "dttime:" + oNotice.dttime + " type:" + oNotice.smstype + " action:" + oNotice.action);
		Log.i("CldNotice", "title:" + oNotice.strTitle);
		Log.i("CldNotice", "sender:" + oNotice.strSender);
		Log.i("CldNotice", "Content:" +oNotice.strMsgContent);
		Log.i("CldNotice", "strUrl:" +oNotice.strUrl);
		
		Log.i("CldNotice", "--------------------------------------");
		
		// A new helper is created for each notice, so it holds no state from earlier notices.
		CldNotifacitionAPI cldNotifacitionAPI = new CldNotifacitionAPI(context);
		cldNotifacitionAPI.showNotifaciton(oNotice);

		return 0;
	}
	
    //设置会话
    public native int SetKzSession(long KzSessionId, long KzSessionPart);
    
    public native int Start();

    public native int Stop();
    
    public native int setSyssmsFreq(long unFreq);
	
	public native int initFieldAndMethod();
}
