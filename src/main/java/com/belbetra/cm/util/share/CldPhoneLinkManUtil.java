/*
 * Asks the user whether to grant monitoring authorization to a phone contact, and reads the device
 * call log into contact entries. phoneLinkManPrompt stores the contact's name and digits-only
 * number in the static fields accreditName and accreditPhone, then shows a dialog on the UI
 * thread. The dialog's cancel callback reads those statics, checks the number and the size of the
 * current authorization list, and calls addMonitorAuth with the shared listener. mHandler makes
 * the same call from the same statics when it gets MSG_ID_PHONE_LINK_MAN. getPhoneLinkMansData
 * stands apart and returns call-log entries, newest first.
 */
package com.belbetra.cm.util.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.control.CldPromptDialog.PromptDialogListener;
import com.belbetra.log.CldLog;
import com.belbetra.ols.api.CldKConfigAPI;
import com.belbetra.ols.delivery.CldKDeliveryApi;
import com.belbetra.ols.delivery.CldKDeliveryApi.ICldDeliveryResultListener;
import com.belbetra.ols.delivery.CldKDeliveryParam.CldAuthTimeOut;
import com.belbetra.ols.delivery.CldKDeliveryParam.CldMonitorAuth;
import com.belbetra.setting.CldSetting;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

@SuppressLint("SimpleDateFormat")
public class CldPhoneLinkManUtil {

	
	
	
	/**手机联系人获取列表跳转常量**/
	public static final String SKIP_PHONE_LINKMAN = "SKIP_PHONE_LINKMAN";
	
	/**授权跳转常量**/
	public static final String SKIP_PHONE_LINKMAN_ACCREDIT = "accredit";
	/**
	 *用于保存通过Content model获取到的通话记录 
	 */
	private static CldSysContact cldPhoneLinkMan;
	
	/**
	 * Pending contact name, set by phoneLinkManPrompt to "" when the given name is null or empty,
	 * so the prompt text never contains "null".
	 */
	static String accreditName;
	
	/**
	 * Pending digits-only number, read later by the dialog callback and by mHandler; a second
	 * prompt before the first is answered overwrites it.
	 */
	static String accreditPhone;
	
	public final static int MSG_ID_PHONE_LINK_MAN = 10;
	
	/**
	 * Result code compared in the listener; codes other than 0 and 1070 get no toast and no mode
	 * switch.
	 */
	public final static int KEY_ACCREDIT_QUERY_GETRESULT_0 = 0;
	
	public final static int KEY_ACCREDIT_QUERY_GETRESULT_1070 = 1070;
	
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that first loads this
	 * class.
	 */
	private static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID_PHONE_LINK_MAN:
				CldKDeliveryApi.getInstance().addMonitorAuth(accreditPhone, accreditName, CldAuthTimeOut.permanent, listener);
				break;
			}
		};
	};
	
	/****
	 * Removes every non-digit character from the phone number.
	 * @param phoneNumber  input
	 * @return digits only
	 */
	public static String filtrString(String phoneNumber) {
		// Example: "(010) 123-45" becomes "01012345"; a null input throws NullPointerException
		// from the matcher.
		String regEx  = "[^0-9]"; //非数字字符
		Pattern p = Pattern.compile(regEx);
		return p.matcher(phoneNumber).replaceAll("").trim();
	}

	/**
	 * Shared by every addMonitorAuth call in this class.
	 */
	static ICldDeliveryResultListener listener = new ICldDeliveryResultListener() {

		@Override
		public void onGetResult(int arg0) {
			CldLog.i("czy", "arg0==" + arg0);
			// Takes its Context from whatever mode is current when the result arrives, cast to
			// HFModeFragment.
			HFModeFragment pjMode = (HFModeFragment) HFModesManager.getCurrentMode();
			Context context = pjMode.getContext();
			// The "linkman" flag and message 2212 are set and sent before the code is checked, so
			// they happen for every result.
			CldSetting.put("linkman", true);
			HFModesManager.sendMessageDelayed(null, 2212, null, null, 0);
			if (arg0 == KEY_ACCREDIT_QUERY_GETRESULT_1070) {

				CldModeUtils.showToast(context.getResources().getString(R.string.accredit_yes_succeed_name));

				HFModesManager.returnToMode("Y8");

			} else if (arg0 == KEY_ACCREDIT_QUERY_GETRESULT_0) {

				CldModeUtils.showToast(context.getResources().getString(R.string.accredit_succeed_name));

				HFModesManager.returnToMode("Y8");

			} 
		}
	};

	public static void phoneLinkManPrompt(String name,String phone) {
		final HFModeFragment pjMode = (HFModeFragment) HFModesManager.getCurrentMode();
		Activity act = pjMode.getActivity();
		Context context = pjMode.getContext();
		final Resources res = pjMode.getContext().getResources();
		if (TextUtils.isEmpty(name)) {
			accreditName = "";
		} else {
			accreditName = name;
		}
		accreditPhone = CldPhoneLinkManUtil.filtrString(phone);
		// The dialog is built on the UI thread, while the static fields are set on the calling
		// thread before it is posted.
		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String tipContent = res.getString(R.string.accredit_phone_soon_linkman_prompt);
				String tipContentTwo = res.getString(R.string.accredit_phone_soon_linkman_prompt_two);
				// Prompt is prefix + name + suffix; with an empty name the two resource strings
				// simply join.
				String accreditPrompt = tipContent + CldPhoneLinkManUtil.accreditName + tipContentTwo;
				SpannableString span = new SpannableString(accreditPrompt);
				// Both spans cover the whole text: a fixed grey colour and 1.1 times the normal
				// size.
				span.setSpan(new ForegroundColorSpan(Color.parseColor("#434343")), 0, accreditPrompt.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				span.setSpan(new RelativeSizeSpan(1.1f), 0, accreditPrompt.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				CldPromptDialog.createPromptDialog(context, span, null, "发送", "取消", false, new PromptDialogListener() {
					@Override
					public void onSure() {
					}

					@Override
					public void onCancel() {
						// This callback does the work: an invalid number gets a failure toast and
						// no request.
						CldLog.i("onSure====" + "1==" + accreditPhone + "==2==" + accreditName + "==3==" + CldAuthTimeOut.permanent);
						HFModeFragment pjMode = (HFModeFragment) HFModesManager.getCurrentMode();
						Context context = pjMode.getContext();
						CldSetting.put("linkman", true);
						List<CldMonitorAuth> list = CldKDeliveryApi.getInstance().getMonitorAuthList();
						if (!CldKConfigAPI.getInstance().isPhoneNum(accreditPhone)) {
							// 返回手机号不合法
							CldModeUtils.showToast(context.getResources().getString(R.string.accredit_fail_name));
						} else {
							// Only a list size of exactly 15 is blocked, with a limit toast and a
							// return to "Y8"; 0 and every other size call addMonitorAuth with the
							// same arguments.
							if (list.size() == 0) {
								CldKDeliveryApi.getInstance().addMonitorAuth(accreditPhone, accreditName, CldAuthTimeOut.permanent, listener);
							} else if (list.size() == 15) {
								// 监控授权人数超限
								CldModeUtils.showToast(context.getResources().getString(R.string.accredit_user_beyond_hint));
								HFModesManager.returnToMode("Y8");
							} else {
								CldKDeliveryApi.getInstance().addMonitorAuth(accreditPhone, accreditName, CldAuthTimeOut.permanent, listener);
							}
						}
					}
				});

			}

		});

	}
	

	/***
	 * Reads the call log, newest first, and returns number and cached name of each call.
	 * @return arrayList of contactNames, telephoneNumbers 
	 */
	public static ArrayList<CldSysContact> getPhoneLinkMansData( BaseHFModeFragment mMode) {
		
		// Sort clause "date DESC" puts the newest calls first.
		final String SORT_KEY = "date";
		final String SORT_ORDER = "DESC";
		final String QUERY_FIELDS[] = new String[] {CallLog.Calls.NUMBER,CallLog.Calls.CACHED_NAME,CallLog.Calls.TYPE,CallLog.Calls.DATE};
		final String QUERY_ORDER = SORT_KEY + " " + SORT_ORDER;
		final ArrayList<CldSysContact> cldPhoneLinkMansList = new ArrayList<CldSysContact>();
		// Each early exit returns the empty list rather than null.
		if (mMode == null) {
			return cldPhoneLinkMansList;
		}		
		Activity activity = mMode.getActivity();
		if (activity == null || activity.getContentResolver() == null) {
			return cldPhoneLinkMansList;
		}
		ContentResolver cr = activity.getContentResolver();
		Cursor cursor = cr.query(CallLog.Calls.CONTENT_URI, QUERY_FIELDS, null, null, QUERY_ORDER);
		if (cursor == null) {
			return cldPhoneLinkMansList;
		}
		// Rows are read by position in the sort order.
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			String phone = cursor.getString(0);
			String name = cursor.getString(1);
			cursor.getInt(2);
			SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			Date date = new Date(Long.parseLong(cursor.getString(3)));
			sfd.format(date);
			// Every row gets a new CldSysContact, which is also kept in the static
			// cldPhoneLinkMan, so after the loop that field holds the oldest entry.
			cldPhoneLinkMan  = new CldSysContact();
			cldPhoneLinkMan.setPhone(phone);
			cldPhoneLinkMan.setName(name);
        	if (cldPhoneLinkMan!= null) {
        		cldPhoneLinkMansList.add(cldPhoneLinkMan);
			}
		}
		// The cursor is closed only after all rows are copied.
		cursor.close();
		return  cldPhoneLinkMansList;

	}
}
