package com.cynolor.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Shown instead of the lost-password screen when the phone has no SIM card, since the password
 * comes back by SMS.
 */
public class CldNoSim extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AlertDialog.Builder(this).setTitle("未检测到SIM卡")
				.setMessage("找回密码需要通过短信接收,请插入SIM卡后再试")
				.setPositiveButton("返回", null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				}).show();
	}
}
