/*
 * Turns CldNoticeInfo records into custom-layout status-bar notifications and shows message text
 * in a floating system-alert window. showNotifaciton chooses the tap target from info.action: 0
 * opens NtfDetailsActivity, which calls show with the message text; 1 broadcasts the notice to the
 * main app at once and relaunches ParentActivity on tap; any other value opens info.strUrl with a
 * VIEW intent. The notification IDs are static, so every instance shares one counter.
 */
package com.cynolor.daemon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;

import cld.navi.mainframe.ParentActivity;
import cld.navi.mainframe.R;

import com.cynolor.pn.CldNoticeInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CldNotifacitionAPI {
	
	/**
	 * Action-0 notices take increasing IDs from SMS_NOTIFI_MESSAGE_ID so each stays separate,
	 * while action-1 notices share the fixed ID 1000 and replace one another.
	 */
	private static int SMS_MSG_NOTIFI_ID = 0;
	private static int SMS_NOTIFI_MESSAGE_ID  = 0;
	private static int SMS_NOTIFI_LAUNCHAPP_ID  = 1000;
	private  Context context = null;
	private  Notification notification = null;
	private  NotificationManager notificationManager = null;
	private RemoteViews contentView = null;
	private LayoutInflater mInflater;
	private View mView;
	private static WindowManager wm;
	private static WindowManager.LayoutParams params;

	public CldNotifacitionAPI(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mInflater = LayoutInflater.from(context.getApplicationContext());
	}

	public void showNotifaciton(CldNoticeInfo info) {
		if (info != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			String date = sdf.format(new Date());
			
			notification = new Notification();
			notification.icon = R.drawable.app_icon;
			// Auto-cancel removes the notification from the bar once it is tapped.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			contentView = new RemoteViews(context.getPackageName(),
					R.layout.cld_received_sms);
			if(info.smstype == 0x27){
				contentView.setTextViewText(R.id.tv_receivesms_title, "示例手机导航有更新");
			}else{
				contentView.setTextViewText(R.id.tv_receivesms_title, "示例手机导航");
			}
			contentView.setTextViewText(R.id.tv_receivesms_content,
					info.strMsgContent);
			contentView.setTextViewText(R.id.tv_receivesms_time, date);
			contentView.setImageViewResource(R.id.iv_receivesms_icon,info.smstype == 0x25 ? R.drawable.roadcondition : R.drawable.app_icon);
			Intent launchAppIntent = new Intent();
			if (info.action == 0) {
				launchAppIntent.setClass(context.getApplicationContext(), NtfDetailsActivity.class);
				launchAppIntent.putExtra("strMsgContent", info.strMsgContent);
				// Post-increment: the first message notice gets ID 0 and the counter moves to 1.
				SMS_MSG_NOTIFI_ID = SMS_NOTIFI_MESSAGE_ID++;
			} else if(info.action == 1){
				Log.e("info.action)",info.smstype+"");
				SMS_MSG_NOTIFI_ID = SMS_NOTIFI_LAUNCHAPP_ID;
				Intent sendBdcastIntent = new Intent();
				sendBdcastIntent.setAction("cld.navi.mainframe.MainActivity.ReceiveNtgBroadcast");
				// Numeric fields are cast to int, so the receiver must read them as int extras.
				sendBdcastIntent.putExtra("smstype", (int)info.smstype);
				sendBdcastIntent.putExtra("smsaction", (int)info.action);
				sendBdcastIntent.putExtra("strMsgContent", info.strMsgContent);
				sendBdcastIntent.putExtra("ulX", (int)info.ulX);
				sendBdcastIntent.putExtra("ulY", (int)info.ulY);
				launchAppIntent.setAction("android.intent.action.MAIN");
				launchAppIntent.addCategory("android.intent.category.LAUNCHER");
				launchAppIntent.setClass(context,ParentActivity.class);
				launchAppIntent.putExtra("smstype", (int)info.smstype);
				launchAppIntent.putExtra("strMsgContent", info.strMsgContent);
				launchAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				// Sent while the notification is being built, not when the user taps it.
				context.sendBroadcast(sendBdcastIntent);
			}else {
				Uri content_url = Uri.parse(info.strUrl);
				launchAppIntent.setAction("android.intent.action.VIEW");
				launchAppIntent.setData(content_url);				
			}
			
			notification.contentView = contentView;
			// The notification ID doubles as the request code and FLAG_UPDATE_CURRENT is set, so a
			// notice reusing an ID replaces the extras of the earlier pending intent.
			notification.contentIntent = PendingIntent.getActivity(context,
				SMS_MSG_NOTIFI_ID, launchAppIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

			notificationManager.notify(SMS_MSG_NOTIFI_ID, notification);
		}
	}

	/**
	 * Adds a system-alert window at 70% of screen width and 60% of height, for example 756x1152 on
	 * a 1080x1920 screen; the two flags let touches outside it reach other windows.
	 */
	public void show(String msgContent) {
		Resources resources = context.getResources();
		int screenWidth = resources.getDisplayMetrics().widthPixels;
		int screenHeight = resources.getDisplayMetrics().heightPixels;
		mView = mInflater.inflate(R.layout.cld_sms_window_detail, null);
		Button btn_floatView = (Button)mView.findViewById(R.id.cld_sms_posotive);
		TextView msgTxv = (TextView)mView.findViewById(R.id.cld_sms_detail);
		msgTxv.setText(msgContent == null ? null : msgContent);
		wm = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		params = new WindowManager.LayoutParams(); 
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT; // 系统提示类型,重要 
		params.format = 1; 
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;  
		params.width = screenWidth*7/10;
		params.height = screenHeight * 3/5;
		btn_floatView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// Removes the root of the clicked button, which is the inflated window added
				// below; wm is static, so the manager from the latest show call is used.
				wm.removeView(view.getRootView());
			}			
		});
		
		wm.addView(mView, params);  
	}
}
