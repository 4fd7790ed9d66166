/*
 * Supplies the environment that a native online-service layer requests through ICldKclanCallBack:
 * network state, device identifiers, app paths, version data and outgoing text messages. The
 * constructor runs init, which builds two immutable broadcast PendingIntents (one for SMS sent
 * results, one for delivery results) and registers a receiver for each on the supplied context.
 * sendSMS attaches both intents to every message part, so send results come back to those
 * receivers. unInit unregisters both receivers from the same context and pairs with construction.
 * getDeviceInfo refreshes and returns one shared CldDeviceInfo rather than building a new one per
 * call.
 */
package com.belbetra.nv.online;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.device.CldPhoneManager;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.kclan.env.CldDeviceInfo;
import com.belbetra.kclan.env.CldNetworkInfo;
import com.belbetra.kclan.env.ICldKclanCallBack;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.utils.CldPackage;
import com.belbetra.view.CldToast;

import java.util.List;

public class CldKclanCallBack implements ICldKclanCallBack {
private String TAG = "CldEngine_KClanCB";
	
	/**
	 * 短信发送状态Action
	 */
	public static final String SMS_SENT_ACTION = "SMS_SENT_ACTION";
	
	/**
	 * 短信接收状态Action
	 */
	public static final String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";
	
	

	/**
	 * 接受开启短信发送服务的上下文
	 */
	private Context    mContext;
	/**
	 * Created once in the constructor and overwritten on every getDeviceInfo call, so a caller
	 * still holding an earlier result sees the newer values.
	 */
	private CldDeviceInfo deviceInfo;
	
	/**
	 * 短信发送状态接收器
	 */
	private BroadcastReceiver sendReceiver;
	private BroadcastReceiver deliverReceiver;
	
	/**
	 * Handed to SmsManager with each message part; when the system reports the send, it broadcasts
	 * SMS_SENT_ACTION, which sendReceiver handles.
	 */
	private PendingIntent sentPI;
	private PendingIntent deliverPI;
	
	/**
	 * Registration happens right here through init, so the context must be able to register
	 * receivers, and each instance needs a matching unInit call.
	 */
	public CldKclanCallBack(Context context) {
		CldLog.i(TAG, "CldKclanCallBack construct:start");
		mContext = context;
		deviceInfo = new CldDeviceInfo();
		CldLog.i(TAG, "CldKclanCallBack construct:next0");
		init();
		CldLog.i(TAG, "CldKclanCallBack construct:end");
	}

	/* (non-Javadoc)
	 * @see com.belbetra.kclan.env.ICldKclanCallBack#getNetworkInfo()
	 */
	@Override
	public CldNetworkInfo getNetworkInfo() {
		int nNetType = CldPhoneNet.getNetworkType();
		int nUIMType = CldPhoneManager.getServiceProvider();
		boolean bConntected = CldPhoneNet.isNetConnected();
		// CldNetworkInfo takes the connection state as an int, so a connected network becomes 1
		// and a disconnected one becomes 0.
		return new CldNetworkInfo(bConntected?1:0,nNetType,nUIMType);
	}

	/* (non-Javadoc)
	 * @see com.belbetra.kclan.env.ICldKclanCallBack#getExecutPath()
	 */
	@Override
	public String getExecutPath() {
		return CldNvBaseEnv.getAppPath();
	}

	/* (non-Javadoc)
	 * @see com.belbetra.kclan.env.ICldKclanCallBack#getLog4crcDir()
	 */
	@Override
	public String getLog4crcDir() {
		// Logs go to the same app path that getExecutPath returns.
		return CldNvBaseEnv.getAppPath();
	}

	/* (non-Javadoc)
	 * @see com.belbetra.kclan.env.ICldKclanCallBack#sendSMS(java.lang.String, java.lang.String)
	 */
	@Override
	public int sendSMS(String num, String text) {
		CldLog.d("ICldKclanCallBack", "sendSMS, PhoneNumber : " + num + ", SMSText: " + text);
		SmsManager smsManager = SmsManager.getDefault();
		// divideMessage splits text longer than one SMS into several parts; each part is sent
		// separately with the same PendingIntents, so the receivers run once per part.
		List<String> messages = smsManager.divideMessage(text);
		for (String message : messages) {
			smsManager.sendTextMessage(num, null, message, sentPI, deliverPI);
		}
		// Always returns 0, even if sending fails; the real outcome arrives only later through the
		// sent and delivered broadcasts.
		return 0;
	}
	
	/* (non-Javadoc)
	 * @see com.belbetra.kclan.env.ICldKclanCallBack#getDeviceInfo()
	 */
	@Override
	public CldDeviceInfo getDeviceInfo() {

		// Every field is reread from CldPhoneManager and CldPhoneNet on each call, so the values
		// reflect the device state at the time of the call.
		deviceInfo.ScreenWidth=CldPhoneManager.getScreenWidth();
		deviceInfo.ScreenHeight=CldPhoneManager.getScreenHeight();
		deviceInfo.strIMEI=CldPhoneManager.getImei();
		deviceInfo.strWifiMac=CldPhoneNet.getMacAddress();
		deviceInfo.strBlueToothAddr=CldPhoneNet.getBluetoothAddress();
		deviceInfo.strModel=CldPhoneManager.getPhoneModel();
		deviceInfo.strOSVer=CldPhoneManager.getOSVersion();
		deviceInfo.strOSRelease=CldPhoneManager.getOSVersion();
		deviceInfo.strUIMCode=CldPhoneManager.getSimSerialNumber();
		deviceInfo.strPhoneNumber = CldPhoneManager.getPhoneNumber();
		deviceInfo.UIMType = CldPhoneManager.getServiceProvider();
		
		CldLog.i("ICldKclanCallBack", "getDeviceInfo()" + deviceInfo.toString());

		return deviceInfo;
	}
	
	/* (non-Javadoc)
	 * @see com.belbetra.kclan.env.ICldKclanCallBack#getMapVersion()
	 */
	@Override
	public String getMapVersion() {
		return CldAppUtilJni.getMapVersion();
	}
	
	/* (non-Javadoc)
	 * @see com.belbetra.kclan.env.ICldKclanCallBack#getChannelNo()
	 */
	@Override
	public int getChannelNo() {
		return CldAppUtilJni.getChannelNo();
	}

	/* (non-Javadoc)
	 * @see com.belbetra.kclan.env.ICldKclanCallBack#getIntVersion()
	 */
	@Override
	public int getIntVersion() {
		return CldAppUtilJni.getIntVersion();
	}
	
	/* (non-Javadoc)
	 * @see com.belbetra.kclan.env.ICldKclanCallBack#getExtVersion()
	 */
	@Override
	public String getExtVersion() {
		// Unlike the other version getters, which call CldAppUtilJni, this value comes from the
		// installed package.
		return CldPackage.getAppVersion();
	}
	
	/* (non-Javadoc)
	 * @see com.belbetra.kclan.env.ICldKclanCallBack#getProjectInfo()
	 */
	@Override
	public String getProjectInfo() {
		return CldAppUtilJni.getProjectInfo();
	}

	public void init(){
		CldLog.i(TAG, "CldKclanCallBack init:start");
		Intent send = new Intent(SMS_SENT_ACTION);
		CldLog.i(TAG, "CldKclanCallBack init:new Intent()");
		// Uses request code 0 with a fixed action, so a repeated getBroadcast call matches this
		// same PendingIntent instead of creating a different one.
		sentPI = PendingIntent.getBroadcast(mContext, 0, send, PendingIntent.FLAG_IMMUTABLE);
		CldLog.i(TAG, "CldKclanCallBack init:sentPI:getBroadcast");

		sendReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// SmsManager sets the result code on the sent broadcast; RESULT_OK shows the
				// success toast.
				switch(getResultCode()) {
				case Activity.RESULT_OK:
					CldToast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
					// 屏蔽广播继续向下传递
					abortBroadcast();
					break;
				// These four failure codes share one failure toast; any other result code falls
				// through with no message.
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				case SmsManager.RESULT_ERROR_RADIO_OFF:    
				case SmsManager.RESULT_ERROR_NULL_PDU:
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					CldToast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
					CldLog.d("ICldKclanCallBack","RESULT_ERROR_NO_SERVICE");
					break;
				}
			}
		};
		IntentFilter filter = new IntentFilter(SMS_SENT_ACTION);
		// 设置优先级
		filter.setPriority(Integer.MAX_VALUE);
		mContext.registerReceiver(sendReceiver, filter);
		CldLog.i(TAG, "CldKclanCallBack init:registerReceiver:sendReceiver");

		Intent deliver = new Intent(SMS_DELIVERED_ACTION);
		deliverPI = PendingIntent.getBroadcast(mContext, 0, deliver, PendingIntent.FLAG_IMMUTABLE);
		CldLog.i(TAG, "CldKclanCallBack init:deliverPI:getBroadcast");

		// The delivery outcome is only logged; no toast is shown to the user.
		deliverReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				switch(getResultCode()) {
				case Activity.RESULT_OK:
					CldLog.d("ICldKclanCallBack","收信人已经成功接收");
					break;
				case Activity.RESULT_CANCELED:
					CldLog.d("ICldKclanCallBack","RESULT_CANCELED");
					break;
				}
			}
		};
		CldLog.i(TAG, "CldKclanCallBack init:new deliverReceiver");

		IntentFilter filter1 = new IntentFilter(SMS_DELIVERED_ACTION);
		filter1.setPriority(Integer.MAX_VALUE);
		CldLog.i(TAG, "CldKclanCallBack init:filter1.setPriority");

		mContext.registerReceiver(deliverReceiver, filter1);
		CldLog.i(TAG, "CldKclanCallBack init end");

	}

	/**
	 * The null checks only skip receivers that were never assigned; each registered receiver is
	 * removed from the same context that registered it.
	 */
	public void unInit(){
		if (null != sendReceiver) {
			mContext.unregisterReceiver(sendReceiver);
		}
		if (null != deliverReceiver) {
			mContext.unregisterReceiver(deliverReceiver);
		}
	}
}
