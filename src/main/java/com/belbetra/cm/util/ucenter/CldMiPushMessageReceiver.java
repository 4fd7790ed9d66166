/*
 * Receives push-service callbacks and routes each message, after conversion by
 * CldMiPushAPI.parseMiMessage, to CldKMessageUtil. Pass-through and notification-arrival messages
 * both go to dealMessageArrived. A notification click goes to dealNotificationClicked when the app
 * is in the foreground. Otherwise the click records the arrival if it was not yet seen and
 * launches NaviOneActivity with the message attached. Register and command results are only
 * logged.
 */
package com.belbetra.cm.util.ucenter;

import android.content.Context;
import android.content.Intent;

import com.belbetra.cm.launch.activity.NaviOneActivity;
import com.belbetra.log.CldLog;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.ols.module.mimessage.bean.CldKMessageEnity;

public class CldMiPushMessageReceiver {
	private final String TAG = "mipush";
	/**
	 * Set once an arrival has been dispatched on this instance, so a later click does not dispatch
	 * the same arrival again.
	 */
	private boolean isOnArrived = false;

	public class MiPushCommandMessage{
	}

	public class MiPushMessage{
	}

	public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
		CldLog.v(TAG, "onReceiveRegisterResult:"+miPushCommandMessage.toString());
	}

	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		CldLog.v(TAG, "onReceivePassThroughMessage:"+message.toString());
		CldLog.d("mimessage", "ReceivePassThroughMessage!");
		CldKMessageEnity enity = CldMiPushAPI.parseMiMessage(message);
		CldKMessageUtil.getInstance().dealMessageArrived(context, enity);
	}
	/**
	 * 推送消息到达 
	 */
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		CldLog.v(TAG, "onNotificationMessageArrived:"+message.toString());
		CldLog.d("mimessage", "NotificationMessageArrived!");
		CldKMessageEnity enity = CldMiPushAPI.parseMiMessage(message);
		CldKMessageUtil.getInstance().dealMessageArrived(context, enity);
		isOnArrived = true;
	}
	/**
	 * 点击通知栏时的回调
	 */
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		CldLog.v(TAG, "onNotificationMessageClicked:"+message.toString());
		CldLog.d("mimessage", "NotificationMessageClicked!");
		CldKMessageEnity enity = CldMiPushAPI.parseMiMessage(message);
		
		if(CldMiPushAPI.isAppOnForeground(context)){
			CldLog.d("mimessage", "on before!deal notif click!");
			// In the foreground a click is dropped unless the engine core has finished
			// initializing.
			if (!CldEngine.getInstance().isCoreInitOK()) {
				return;
			}
			CldKMessageUtil.getInstance().dealNotificationClicked(context, enity);
		}
		else{
			//app未启动
			if(!isOnArrived){
				CldKMessageUtil.getInstance().dealMessageArrived(context, enity);
				isOnArrived = true;
			}
			CldLog.d("mimessage", "not before!pull up navi!");

		    Intent notifyIntent = new Intent();
			notifyIntent.setClass(context, NaviOneActivity.class);
			// NEW_TASK is needed because the activity is started from a non-activity context. The
			// entity travels as the "PushMsgEnity" extra.
			notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notifyIntent.putExtra("PushMsgEnity", enity);
			context.startActivity(notifyIntent);
		}
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
		CldLog.v(TAG, "onCommandResult:"+message.toString());
	}

}
