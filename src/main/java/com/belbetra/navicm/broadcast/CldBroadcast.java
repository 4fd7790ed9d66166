/*
 * Wraps four BroadcastReceivers around one listener and one Context, both given to the
 * constructor. registerBroadcast and unregisterBroadcast take one of the BROADCAST_ codes, build
 * the matching filter and register or unregister the receiver for that code with the stored
 * Context. Codes 4 and 5, and any other value, fall to default and do nothing. Each receiver's
 * onReceive only forwards to the listener. Android throws IllegalArgumentException when a receiver
 * that is not registered is unregistered, so calls must be paired per type.
 */
package com.belbetra.navicm.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public class CldBroadcast {
	public static final int BROADCAST_MEDIAREMOVED = 0;
	public static final int BROADCAST_SMSHANDLER = 1;
	public static final int BROADCAST_BATINFO = 2;
	public static final int BROADCAST_NETWORKSTATE = 3;
	public static final int BROADCAST_DOWNNETSTATE = 4;
	public static final int BROADCAST_CLOUDSHARE = 5;

	public static final String SMS_ACTION = "handle_cldnavi_sms";

	public static CldBroadcast cldBroadcast = null;

	public MediaRemovedReceiver mediaRemovedReceiver = null;
	public SMSSendedReceiver smsHandlerReceiver = null;
	public BatteryStateReceiver batInfoReceiver = null;
	public NetworkStateReceiver networkStateReceiver = null;
	/**
	 * Must be non-null, since every receiver dereferences it on each broadcast it gets.
	 */
	private CldBroadCastListener mcldBroadCastListener = null;
	public Context mContext = null;

	public CldBroadcast(Context context,
			CldBroadCastListener cldBroadCastListener) {
		mediaRemovedReceiver = new MediaRemovedReceiver();
		smsHandlerReceiver = new SMSSendedReceiver();
		batInfoReceiver = new BatteryStateReceiver();
		networkStateReceiver = new NetworkStateReceiver();
		mcldBroadCastListener = cldBroadCastListener;
		mContext = context;
	}

	/**
	 * Builds the filter for the given code and registers the receiver object made in the
	 * constructor for it.
	 */
	public void registerBroadcast(int broadType) {
		switch (broadType) {
		case BROADCAST_MEDIAREMOVED:
			// 接受媒体已经卸载移除(SD卡)广播
			IntentFilter mediaRemovedIF = new IntentFilter(
					Intent.ACTION_MEDIA_BAD_REMOVAL);
			mediaRemovedIF.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			mediaRemovedIF.addAction(Intent.ACTION_MEDIA_MOUNTED);
			mediaRemovedIF.addAction(Intent.ACTION_MEDIA_REMOVED);
			mediaRemovedIF.addAction(Intent.ACTION_MEDIA_SHARED);
			// 必须加上这行。
			mediaRemovedIF.addDataScheme("file");
			mContext.registerReceiver(mediaRemovedReceiver, mediaRemovedIF);
			break;
		case BROADCAST_SMSHANDLER:
			// 接受短信状态返回的消息
			IntentFilter smsFeedbackIF = new IntentFilter(SMS_ACTION);
			mContext.registerReceiver(smsHandlerReceiver, smsFeedbackIF);
			break;
		case BROADCAST_BATINFO:
			// 接受电池信息变化的消息
			IntentFilter batFilter = new IntentFilter();
			// ACTION_BATTERY_CHANGED is sticky, so registering also delivers the last battery
			// state at once.
			batFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			mContext.registerReceiver(batInfoReceiver, batFilter);
			break;
		case BROADCAST_NETWORKSTATE:
			// 接受网络状态变化的消息
			IntentFilter netFilter = new IntentFilter();
			netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			mContext.registerReceiver(networkStateReceiver, netFilter);
			break;
		default:
			break;
		}
	}

	public void unregisterBroadcast(int broadType) {
		switch (broadType) {
		case BROADCAST_MEDIAREMOVED:
			mContext.unregisterReceiver(mediaRemovedReceiver);
			break;
		case BROADCAST_SMSHANDLER:
			mContext.unregisterReceiver(smsHandlerReceiver);
			break;
		case BROADCAST_BATINFO:
			mContext.unregisterReceiver(batInfoReceiver);
			break;
		case BROADCAST_NETWORKSTATE:
			mContext.unregisterReceiver(networkStateReceiver);
			break;
		default:
			break;
		}

	}

	public class MediaRemovedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			mcldBroadCastListener.onMediaRemoved(context, intent);
		}
	}

	public class SMSSendedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// getResultCode gives the result code that the SMS status broadcast was delivered
			// with.
			mcldBroadCastListener.onSmsSended(context, intent, getResultCode());
		}
	}

	public class BatteryStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			mcldBroadCastListener.onBatteryStateChanged(context, intent);
		}
	}

	public class NetworkStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			mcldBroadCastListener.onNetworkStateChanged(context, intent);
		}
	}

}
