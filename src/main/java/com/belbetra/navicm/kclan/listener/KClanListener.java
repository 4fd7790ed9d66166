/*
 * Defines the numeric message ids that account, service, event-report, search, navigation and
 * password results are reported with, and passes such an id to whichever mode widget is on screen.
 * Ids fall in ranges of 100 by area: 1xx for service results, 2xx for login and account results,
 * 3xx for event reports, 4xx for K-cloud search and 5xx for navigation, password and network
 * notices. Both onCallBack overloads look up the current mode at the moment of the call, so the
 * receiver is whatever screen is active then.
 */
package com.belbetra.navicm.kclan.listener;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

public class KClanListener {
	/**
	 * Service request outcomes run 100 to 113 in one sequence, so a receiver can test the range to
	 * tell a service reply from other results.
	 */
	public static final int MSG_ID_SERVICE_OK = 100; 
	public static final int MSG_ID_SERVICE_FAILED = 101; 
	public static final int MSG_ID_SERVICE_TIMEOUT = 102; 
	public static final int MSG_ID_SERVICE_PARAM_ILLEGAL = 103; 
	public static final int MSG_ID_SERVICE_VERIFY_FAILED = 104; 
	public static final int MSG_ID_SERVICE_SMS_NOT_RECEIVED = 105;  
	public static final int MSG_ID_SERVICE_NOT_REGISTERED = 106;  //该用户未注册
	public static final int MSG_ID_SERVICE_NOT_EXIST = 107;  //服务不存在 
	public static final int MSG_ID_SERVICE_CLOSED = 108; //服务已被停用  
	public static final int MSG_ID_SERVICE_REORDER = 109; 
	public static final int MSG_ID_SERVICE_ACCOUNT_KBEAN_NOT_ENOUGH = 110;
	public static final int MSG_ID_SERVICE_ACCOUNT_KCOIN_NOT_ENOUGH = 111;
	public static final int MSG_ID_SERVICE_VCODE_ERROR = 112; 
	public static final int MSG_ID_SERVICE_VCODE_EXPIRED = 113; 
	
	/**
	 * Login states from 200 to 206; 204 is the only one that means the login went through.
	 */
	public static final int MSG_ID_LOGIN_NOT_LOGIN = 200;	
	public static final int MSG_ID_LOGIN_NOT_CORRECT = 201;
	public static final int MSG_ID_LOGIN_FAILED = 202;
	public static final int MSG_ID_LOGIN_STATUS_CHANGE_LOGOUT = 203;
	public static final int MSG_ID_LOGIN_SUCCESS = 204;
	public static final int MSG_ID_LOGIN_WAITING = 205;
	public static final int MSG_ID_LOGIN_TIMEOUT = 206;
	
	/**
	 * Results of logout, password reset, service exchange, user info and registration continue the
	 * 2xx run. The email registration ids 220 to 222 have the same values as the plain
	 * registration ids, so one switch case answers both.
	 */
	public static final int MSG_ID_LOGOUT_FAILED = 207;
	public static final int MSG_ID_LOGOUT_SUCCESS = 208;
	public static final int MSG_ID_RESET_NOT_REGISTERED = 209;	
	public static final int MSG_ID_RESET_PWD_FAILED = 210; 
	public static final int MSG_ID_RESET_PWD_SUCCESS = 211; 	
	public static final int MSG_ID_EXCHANGE_SERVICE_FAILED = 212; 
	public static final int MSG_ID_EXCHANGE_SERVICE_SUCCESS = 213;
	public static final int MSG_ID_UPDATE_USER_INFO_FAILED = 214; 
	public static final int MSG_ID_UPDATE_USER_INFO_SUCCESS = 215; 
	public static final int MSG_ID_UPLOAD_USER_INFO_FAILED = 216; 
	public static final int MSG_ID_UPLOAD_USER_INFO_SUCCESS = 217; 
	public static final int MSG_ID_AUTO_ORDER_FAILED = 218; 
	public static final int MSG_ID_AUTO_ORDER_SUCCESS = 219; 
	public static final int MSG_ID_REGISTER_SUCCESS = 220; 
	public static final int MSG_ID_REGISTER_FAILED = 221; 
	public static final int MSG_ID_REGISTER_ALREADY_EXIST = 222;
	public static final int MSG_ID_REGISTER_EMAIL_FAILED = 221; 
	public static final int MSG_ID_REGISTER_EMAIL_SUCCESS = 220; 
	public static final int MSG_ID_REGISTER_EMAIL_ALREADY_EXIST = 222;
	public static final int MSG_ID_REGISTER_EMAIL_NOT_REGISTER = 223;
	public static final int MSG_ID_VERIFY_EMAIL_SUCCESS = 224;
	public static final int MSG_ID_VERIFY_EMAIL_FAILED = 225;

	/* 事件上报 */
	public static final int MSG_ID_REPORT_EVENT_SUCCESS = 300;	
	/**
	 * Event report results, 300 to 302, where 302 means the report is still pending.
	 */
	public static final int MSG_ID_REPORT_EVENT_FAILED = 301;
	public static final int MSG_ID_REPORT_EVENT_WAITING = 302; 
	
	/* K云搜索 */
	public static final int MSG_ID_K_SEARCH_SUCCESS = 400; 
	/**
	 * K-cloud search and view fetch pair each success id with the failure id one above it.
	 */
	public static final int MSG_ID_K_SEARCH_FAILED = 401; 
	public static final int MSG_ID_K_GET_VIEW_SUCCESS = 402; 
	public static final int MSG_ID_K_GET_VIEW_FAILED = 403;
	
	/* 导航相关 */
	public static final int MSG_ID_BEGIN_ROUTE_NAVI = 500;//路线规划请求成功
	/**
	 * 501 is sent when route planning has hit its count limit, before any route is computed.
	 */
	public static final int MSG_ID_SHOW_DIALOG_NAVI_TIMES_UP = 501;//路线规划次数达到上限
	public static final int MSG_ID_CANCEL_ROUTE_NAVI = 502;//路线规划
	
	/* 密码相关 */
	public static final int MSG_ID_ID_REGBYSMS_FAILED = 507;
	/**
	 * Password and SMS ids use the 503 to 509 values, followed by the network and dialog notices
	 * at 510 to 513.
	 */
	public static final int MSG_ID_REGBYSMS_SUCCESS = 506;
	public static final int MSG_ID_SERVICE_PHONENUM_NOT_RECEIVED = 504;
	public static final int MSG_ID_SERVICE_FINDPASS_NOT_ERROR = 503;
	public static final int MSG_ID_SESSION_AUTOLOGIN = 505;
	public static final int MSG_RECEIVE_SMS_AFTER = 508;
	public static final int MSG_SIM_FAILING  = 509;
	//返回网络不通信息
	public static final int MSG_INTERNET_CONNET_FAILED = 510;
	//重连提示框
	public static final int MSG_SHOW_UP_DIALOG = 511;

	public static final int MSG_NO_GETMESSAGE_FAILED = 512;

	public static final int MSG_LOGIN_FAILED_NO_INTENER = 513;
	
	/**
	 * With no current mode the id is dropped without error, so a result that arrives between
	 * screens is lost.
	 */
	public void onCallBack(int MsgId) {
		
		HFModeWidget currentMode = HFModesManager.getCurrentMode();			
		if (currentMode != null) {	
			currentMode.sendMessage(MsgId, null);
		}

	}
	
	
	/**
	 * The int is boxed with Integer.valueOf, so the receiver must unbox the message object as
	 * Integer.
	 */
	public void onCallBack(int MsgId, int Param) {
		
		HFModeWidget currentMode = HFModesManager.getCurrentMode();			
		if (currentMode != null) {	
			currentMode.sendMessage(MsgId, Integer.valueOf(Param));
		}

	}
}
