/*
 * Opened when a message notification is tapped: it reads the strMsgContent extra, passes it to
 * CldNotifacitionAPI.show to open the floating window, and finishes straight away, leaving that
 * window on screen.
 */
package com.cynolor.daemon;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class NtfDetailsActivity extends Activity{

	private String strMsgContent;
	CldNotifacitionAPI cldNotifacitionAPI;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		         WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		strMsgContent = getIntent().getStringExtra("strMsgContent");
		// Appending an empty string logs "null" when the extra is absent instead of passing null
		// to Log.e.
		Log.e("strMsgContent",strMsgContent+"");
		cldNotifacitionAPI = new CldNotifacitionAPI(this);
		cldNotifacitionAPI.show(strMsgContent);
		finish();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}
	
}
