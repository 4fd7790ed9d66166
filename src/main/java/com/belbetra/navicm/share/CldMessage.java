/*
 * Shares a file and message text through the system messaging app, and reports the result of an
 * SMS send broadcast as a toast. sendMms tries three intents in turn, moving to the next only when
 * starting the previous one throws. SmsHandleReceiver uses the outer instance's context for its
 * toasts.
 */
package com.belbetra.navicm.share;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belbetra.navicm.util.CldDialog;

import java.io.File;

public class CldMessage {
	//系统短信发送广播
    public static final String SMS_ACTION 			= "handle_cldnavi_sms";
    /**
     * Extra key for the send-status type; SENT and DELIVERED are the two values defined for it.
     */
    public static final String SMS_ACTION_TYPE 		= "sms_event_type";
    public static final int    SMS_ACTION_TYPE_SENT = 1;
    public static final int    SMS_ACTION_TYPE_DELIVERED = 2;
    
    private Context mContext = null;
    
	public CldMessage(Context context)
	{
		mContext = context;

	}
		
	/**
	 * Tries the SEND_MSG action first, then an explicit ACTION_SEND to the stock MMS compose
	 * activity, then a plain ACTION_SEND that lets the system pick a handler. Each failure is
	 * printed and the last one is swallowed, so callers never see an exception.
	 */
	public void sendMms(String to, String subject, String content, String filePath) {
		try {
			
			Intent sendMMSIntent = new Intent("android.intent.action.SEND_MSG");
			// NEW_TASK lets mContext start the activity even when it is not an Activity.
			sendMMSIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			sendMMSIntent.putExtra("subject", subject);
            sendMMSIntent.putExtra("sms_body", content);
            sendMMSIntent.putExtra("compose_mode", false); 
            sendMMSIntent.putExtra("exit_on_sent", true); 
			sendMMSIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));  
			sendMMSIntent.setType("image/jpeg");
			
			mContext.startActivity(sendMMSIntent);						
			
		} catch (Exception ex) {
			ex.printStackTrace();		
			try
			{
				Intent sendMMSIntent = new Intent("android.intent.action.SEND");
				sendMMSIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				sendMMSIntent.putExtra("subject", subject);
	            sendMMSIntent.putExtra("sms_body", content);
	            sendMMSIntent.putExtra("compose_mode", false); 
	            sendMMSIntent.putExtra("exit_on_sent", true); 
				sendMMSIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));  
				
				sendMMSIntent.setClassName("com.android.mms",  
			    "com.android.mms.ui.ComposeMessageActivity");  
				sendMMSIntent.setType("image/jpeg");
				
				mContext.startActivity(sendMMSIntent);	
			}
			catch(Exception exception)
			{
				exception.printStackTrace();
				
				try
				{
					Uri uri  = Uri.fromFile(new File(filePath));
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_SUBJECT, subject);
					intent.putExtra("sms_body", content);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(Intent.EXTRA_STREAM, uri);
					intent.setType("image/jpg");
					mContext.startActivity(intent);
				}
				catch(Exception oe)
				{
					oe.printStackTrace();
				}
			
			}//end of try/catch

		}//end of try/catch

	}
	
	/**类名称：		SmsHandleReceiver
	 * 功能描述：     处理系统短信发送的广播（发送状态）
	 * 
	 */
	public class SmsHandleReceiver extends BroadcastReceiver
	{	
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Ignores any other action; any result code other than RESULT_OK is reported as a
			// failure.
			if (intent.getAction().equals(SMS_ACTION) == false) 
			{
				return;
			}
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				CldDialog.showToast(mContext, "发送成功");
				break;

			default:
				CldDialog.showToast(mContext, "发送失败,请稍后重试");
				break;
			}

			
		}	
	}


}
