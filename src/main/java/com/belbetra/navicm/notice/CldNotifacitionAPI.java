/*
 * Turns incoming system messages into status-bar notifications built on the cld_received_sms
 * RemoteViews layout, and into floating overlay windows built on cld_sms_window_detail. The two
 * showNotifaciton overloads take different message types and pick a tap target, which is either an
 * activity or a URL opened via ACTION_VIEW. Both share the static SMS_MSG_NOTIFI_ID, which serves
 * as the PendingIntent request code and also as the notification ID. The constructor must run
 * first, since it fetches the NotificationManager and the LayoutInflater that the other methods
 * use. show and showSysMsg add a sized, non-focusable system alert window whose button removes it.
 */
package com.belbetra.navicm.notice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;

import cld.navi.mainframe.R;

import com.belbetra.kclan.uc.CldSysMsg;
import com.belbetra.navicm.activity.NaviOneActivity;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.kyun.CldSystemMsg;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CldNotifacitionAPI  {
	/**
	 * Static, so it is shared by every instance and both overloads; it holds the request code and
	 * notification ID for the next notification.
	 */
	private static int SMS_MSG_NOTIFI_ID = 0;
	/**
	 * Counter for Action 0 messages: each one takes the current value and advances it, so those
	 * notifications stack instead of replacing each other.
	 */
	private static int SMS_NOTIFI_MESSAGE_ID = 0;
	/**
	 * Fixed ID for Action 1 messages, so a newer one replaces the earlier launch-app notification.
	 */
	private static int SMS_NOTIFI_LAUNCHAPP_ID = 1000;
	  protected String TAG = "CldNotifacitionAPI";
	 private Context context = null;
	 private Notification notification = null;
	 private NotificationManager notificationManager = null;
	 private RemoteViews contentView = null;
	
	 private LayoutInflater mInflater;
	 private View mView;
	 /**
	  * Static and reassigned on every show or showSysMsg call; the close-button listeners read it
	  * at click time.
	  */
	 private static WindowManager wm;
	 private static WindowManager.LayoutParams params;

	public CldNotifacitionAPI(Context context){
		this.context = context;
		notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// This inflater comes from the application context; show and showSysMsg both use it to
		// build the overlay.
		mInflater = LayoutInflater.from(context.getApplicationContext());
	}

	public void showNotifaciton(int viewid, Object obj) {
		// obj must be a CldSystemMsg, otherwise the cast throws ClassCastException.
		CldSystemMsg sysMsg = (CldSystemMsg)obj;
		String content =  sysMsg.getContent();
		String title = sysMsg.getTitle();
		String url = sysMsg.getImageurl();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
		String date = sdf.format(new Date());
		Notification notification = new Notification();
		notification.icon = R.drawable.app_icon36;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.cld_received_sms);
		contentView.setTextViewText(R.id.tv_receivesms_title, "示例手机导航");

		contentView.setTextViewText(R.id.tv_receivesms_content, content);

		contentView.setTextViewText(R.id.tv_receivesms_time, date);
		contentView.setImageViewResource(R.id.iv_receivesms_icon, R.drawable.app_icon);

		Intent intent = new Intent();
		intent.putExtra("content", content);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		// A non-empty URL makes a tap open it via ACTION_VIEW; a null or empty one opens
		// NaviOneActivity instead.
		if(null != url && url.length() > 0){
			Uri content_url = Uri.parse(url);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(content_url);
		}else{
			intent.setClass(context.getApplicationContext(), NaviOneActivity.class);
		}
		notification.contentView = contentView;
		// Include an Intent to launch an Activity:
		notification.contentIntent = PendingIntent.getActivity(context, SMS_MSG_NOTIFI_ID,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Post-increment, so the PendingIntent above and this notification both use the old value,
		// e.g. 0, and the next call gets 1. Each message therefore keeps its own notification and
		// its own intent extras under FLAG_UPDATE_CURRENT.
		notificationManager.notify(SMS_MSG_NOTIFI_ID++, notification);

	}

	public void showNotifaciton(CldSysMsg info){
		if(info !=null ){
		
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
		String date = sdf.format(new Date());
		// Unlike the other overload, this one stores the notification in the field rather than in
		// a local.
		notification = new Notification();
		notification.icon = R.drawable.app_icon36;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.cld_received_sms);
		// type 39: update message
		if(info.Type == 39L){
			contentView.setTextViewText(R.id.tv_receivesms_title, "示例手机导航有更新");
		}else{
			contentView.setTextViewText(R.id.tv_receivesms_title, "示例手机导航");
		}
		contentView.setTextViewText(R.id.tv_receivesms_content, info.MsgContent);
		contentView.setTextViewText(R.id.tv_receivesms_time, date);
		// type 37: traffic condition message
		int iconID = (info.Type == 37L ? R.drawable.roadcondition : R.drawable.app_icon);
		contentView.setImageViewResource(R.id.iv_receivesms_icon, iconID);
		Intent launchAppIntent = new Intent();
		// Every message field travels as an extra, whichever target is chosen below.
		Bundle localBundle2 = new Bundle();
		localBundle2.putString("Title", info.Title);
		localBundle2.putString("MsgContent", info.MsgContent);
		localBundle2.putLong("Type", info.Type);
		localBundle2.putLong("Action", info.Action);
		localBundle2.putString("URL", info.URL);
		localBundle2.putLong("Time", info.Time);
		localBundle2.putString("Sender", info.Sender);
		localBundle2.putLong("X", info.X);
		localBundle2.putLong("Y", info.Y);
		launchAppIntent.putExtras(localBundle2);
		// action 0: show details, action 1: launch the app, otherwise open the URL
		if(info.Action == 0L){
			launchAppIntent.setClass(context.getApplicationContext(), NtfDetailsActivity.class);
			launchAppIntent.putExtra("strMsgContent", info.MsgContent);
			// Takes the message counter's current value, e.g. 3, then advances the counter to 4.
			// The shared ID becomes 3, so the other overload's next call posts under 3 and moves
			// the ID on to 4.
			SMS_MSG_NOTIFI_ID = SMS_NOTIFI_MESSAGE_ID++;
		}else if(info.Action == 1L){
			// Request code and ID stay 1000, so FLAG_UPDATE_CURRENT swaps in this message's extras
			// and notify replaces the earlier launch-app notification.
			SMS_MSG_NOTIFI_ID = SMS_NOTIFI_LAUNCHAPP_ID;
			launchAppIntent.setAction(Intent.ACTION_MAIN);
			launchAppIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			launchAppIntent.setClass(context, NaviOneActivity.class);
			launchAppIntent.putExtra("smstype", (int)info.Type);
			launchAppIntent.putExtra("strMsgContent", info.MsgContent);
			launchAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}else{
			// This branch leaves SMS_MSG_NOTIFI_ID unchanged, so the notification reuses the last
			// ID and replaces whatever was posted under it.
			Uri content_url = Uri.parse(info.URL);
			launchAppIntent.setAction(Intent.ACTION_VIEW);
			launchAppIntent.setData(content_url);
		}
		notification.contentView = contentView;
		// Include an Intent to launch an Activity:
		notification.contentIntent = PendingIntent.getActivity(context, SMS_MSG_NOTIFI_ID,
				launchAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationManager.notify(SMS_MSG_NOTIFI_ID, notification);
		}

		}

	/**
	 * Shows the message title and content in a floating window. TYPE_SYSTEM_ALERT needs the system
	 * alert window permission, or addView fails.
	 */
	public void show(CldSysMsg cldSysMsg) {

		Resources res = context.getResources();
		int width = res.getDisplayMetrics().widthPixels;
		int height = res.getDisplayMetrics().heightPixels;
		mView = mInflater.inflate(R.layout.cld_sms_window_detail, null);
		Button btn_floatView = (Button)mView.findViewById(R.id.cld_sms_posotive);
		TextView title = (TextView)mView.findViewById(R.id.cld_sms_title);
		TextView msgTxv = (TextView)mView.findViewById(R.id.cld_sms_detail);
		// A null title or content leaves that TextView empty.
		title.setText((cldSysMsg.Title==null ? null : cldSysMsg.Title));
		msgTxv.setText((cldSysMsg.MsgContent!=null ? cldSysMsg.MsgContent : null));
		wm = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;  
		params.format=1;
		// Touches outside the window pass through to the windows behind it, and the window never
		// takes key focus.
		params.flags=WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// The window is 70% of screen width and 60% of screen height, using integer math: for
		// example, 1080x1920 gives 756x1152.
		params.width = width*7/10;
		params.height = height*3/5;

		// The button's root view is the inflated mView, so a click removes this whole window.
		btn_floatView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				//移除悬浮窗口
				wm.removeView(v.getRootView());
			}
		});
		//添加mView到窗口
		wm.addView(mView, params);
	}
	
	/**
	 * Builds the same overlay as show, but from a CldSystemMsg. It uses the passed context for
	 * resources, the window service and browsing, while inflation still uses the constructor's
	 * inflater. Tapping the text body opens the hyperlink.
	 */
	public void showSysMsg(final CldSystemMsg cldSysMsg, final Context context) {

		Resources res = context.getResources();
		int width = res.getDisplayMetrics().widthPixels;
		int height = res.getDisplayMetrics().heightPixels;
		mView = mInflater.inflate(R.layout.cld_sms_window_detail, null);
		Button btn_floatView = (Button)mView.findViewById(R.id.cld_sms_posotive);
		TextView title = (TextView)mView.findViewById(R.id.cld_sms_title);
		TextView msgTxv = (TextView)mView.findViewById(R.id.cld_sms_detail);
		title.setText((cldSysMsg.getTitle()==null ? null : cldSysMsg.getTitle()));
		// The hyperlink is appended on a new line after the content; the text is left empty only
		// when the content is null.
		msgTxv.setText((cldSysMsg.getContent()!=null ? (cldSysMsg.getContent()+"\n"+cldSysMsg.getHyperlink()) : null));
		msgTxv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = cldSysMsg.getHyperlink();
				if(!TextUtils.isEmpty(url)){
					if(!url.startsWith("http")){ 
		    			url = "http://" + url;
					}
					HMIModeUtils.enterWebBrowse(context, url, cldSysMsg.getTitle());
				}
			}
		});
		wm = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;  
		params.format=1;
		params.flags=WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.width = width*7/10;
		params.height = height*3/5;

		// As in show, the button removes the whole floating window through its root view.
		btn_floatView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				//移除悬浮窗口
				wm.removeView(v.getRootView());
			}
		});
		//添加mView到窗口
		wm.addView(mView, params);
	}
}
