/*
 * Holds result codes 1 to 13 for the AKEYCALL steps, paired as success and failure for
 * registration, bound-mobile lookup, identify-code request (which also has a second failure code),
 * mobile binding, location upload and message receipt, and forwards any such code to
 * HFModesManager, either at once or after a delay.
 */
package com.belbetra.navicm.msg_listener;

import android.os.Message;

import cnv.hf.widgets.HFModesManager;

/**
 * 描述：一键呼叫回调
 * 
 */
public class CldAkeyCallListener {
	public static final int AKEYCALL_REGISTER_SCUESSED = 1;
	public static final int AKEYCALL_REGISTER_FAILED = 2;
	public static final int AKEYCALL_GETBINDMOBILE_SCUESSED = 3;
	public static final int AKEYCALL_GETBINDMOBILE_FAILED = 4;
	public static final int AKEYCALL_GETIDENTIFYCODE_SCUESSED = 5;
	public static final int AKEYCALL_GETIDENTIFYCODE_FAILED = 6;
	public static final int AKEYCALL_GETIDENTIFYCODE_FAILED903 = 7;
	public static final int AKEYCALL_BINDTOMOBILE_SCUESSED = 8;
	public static final int AKEYCALL_BINDTOMOBILE_FAILED = 9;
	public static final int AKEYCALL_UPLOCATION_SCUESSED = 10;
	public static final int AKEYCALL_UPLOCATION_FAILED = 11;
	public static final int AKEYCALL_RECPPTMSG_SCUESSED = 12;
	public static final int AKEYCALL_RECPPTMSG_FAILED = 13;
	/**
	 * @Description: 回调接口
	 */
	public void onCallBack(int msgType) {
		HFModesManager.sendMessage(null, msgType, null, null);
		return;
	}
	/**
	 * @Description: 回调接口
	 */
	public void onCallBackDelayed(int msgType, long delayType) {
		// delayType goes in as the delay argument, with no payload attached.
		HFModesManager.sendMessageDelayed(null, msgType,  null, null, delayType);
		return;
	}

	/**
	 * @Description: 回调接口
	 */
	public void onCallBack(int msgType, Message msg) {
		// Only msg.obj travels with the code, so msg must be non-null or this throws
		// NullPointerException.
		HFModesManager.sendMessage(null, msgType, msg.obj, null);
		return;
	}


}
