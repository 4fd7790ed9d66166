/*
 * Settings screen with one toggle bound to a native play-message switch and a return button that
 * finishes the activity. The toggle starts from getPlayMsgSwitch, where 1 means checked, and every
 * change writes 1 or 0 back through setPlayMsgSwitch. On resume it calls setMediaPlayState(1) on
 * the shared MainActivity instance, and on stop it calls appOnBackgroundAction when the app is no
 * longer in the foreground.
 */
package com.cynolor.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import cld.navi.mainframe.MainActivity;
import cld.navi.mainframe.R;

import com.cynolor.utils.CommonHelper;

public class AutoPalySet extends Activity {
	private ToggleButton tgbVoiceStart;
	private Button btnReturn;
	private boolean isOn;

	@Override
	protected void onResume() {
		MainActivity.mMainActivity.setMediaPlayState(1);
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		if (!CommonHelper.isAppOnForeground(AutoPalySet.this))
			MainActivity.mMainActivity.appOnBackgroundAction();
		
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.voice_set);

		init();
	}

	private void init() {
		tgbVoiceStart = (ToggleButton) findViewById(R.id.tgb_voice_set_switch);
		// setChecked runs before the listener is attached, so the initial value is not written
		// back to the native switch.
		tgbVoiceStart.setChecked((getPlayMsgSwitch() == 1) ? true : false);
		tgbVoiceStart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) 
					{
						AutoPalySet.setPlayMsgSwitch(isChecked ? 1 : 0);
					}
				});

		btnReturn = (Button) findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	public static native int getPlayMsgSwitch();
	public static native int setPlayMsgSwitch(int ndctrl);

}
