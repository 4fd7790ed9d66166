/*
 * Asks the user to confirm a call to a given number and, once confirmed, dials it after a short
 * delay. run first clears any progress indicator still showing, then opens a prompt that shows the
 * number formatted for display. On "呼叫" it reports task 1006 and, 700 ms later, starts an
 * ACTION_CALL activity, but only if one resolves. Cancelling does nothing.
 */
package com.belbetra.cm.util.callnavi;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.broadcast.CldPhoneStateReceiver;
import com.belbetra.cm.ui.kfriends.CldKfriendsReportApi;
import com.belbetra.cm.util.api.CldPhoneUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.control.CldPromptDialog.PromptDialogListener;

final class CallNaviDialTask implements Runnable {

	/**
	 * The number must be non-null, because onSure calls startsWith on it.
	 */
	CallNaviDialTask(String num) {
		mobileNum = num;
	}

	final String mobileNum;

	@Override
	public void run() {
		CldProgress.cancelProgress();
		CldPromptDialog.createPromptDialog(HFModesManager.getCurrentContext(), "为您接通人工导航热线",
				CldPhoneUtil.PhoneNumberFormatter(mobileNum),
				"呼叫", "取消", new PromptDialogListener() {
					@Override
					public void onSure() {
						
						String mobile = mobileNum;
						// Gives Uri.parse exactly one scheme: "4001234567" becomes
						// "tel:4001234567", while "tel:4001234567" is left unchanged.
						if (!mobileNum.startsWith("tel:")) {
							mobile = "tel:" + mobileNum;
						}
						
						CldKfriendsReportApi.getInstance().reportTask(1006);
						String telString = mobile;
						// new Handler() binds to the looper of the thread running onSure, so the
						// delayed dial runs on that same thread.
						new Handler().postDelayed(new Runnable() {
				            @Override
				            public void run() {
				            	Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse(telString)); 
				            	// The package manager comes from the mode that is current when the
				            	// delay ends, not from the one that showed the prompt.
				            	ComponentName cn =  intent.resolveActivity(HFModesManager.getCurrentMode().getContext().getPackageManager());
				            	// The call is placed, and the clicked flag set, only when some
				            	// activity can handle ACTION_CALL for this number.
				            	if (cn != null) {
				            		CldPhoneStateReceiver.getInstance().setIsClickAKey(true);
				            		HFModesManager.getCurrentMode().getContext().startActivity(intent);
								}
				            }
				        },700);
					}

					@Override
					public void onCancel() {
					}
				});
	}
}
