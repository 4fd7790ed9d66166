/*
 * Shows the welcome screen with three buttons: open network settings, go to the map download list,
 * or quit. On creation it checks for a storage card through KldPhoneManager. If the check fails, a
 * one-button dialog appears whose button ends the process. The back key also ends the process.
 * Repeats of a held menu or search key are swallowed.
 */
package cld.hmi.mapdl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cld.hmi.device.CldPhoneManagerItem;
import cld.navi.mainframe.KldPhoneManager;
import cld.navi.mainframe.ParentActivity;
import cld.navi.mainframe.R;

import com.cynolor.utils.AlertDialogAttribute;
import com.cynolor.utils.CommonHelper;

public class WelcomeKldActivity extends Activity {
	private Button btn_nowdown;
	private Button btn_setnetwork;
	private Button btn_return;

	/**
	 * A single Intent is reused for each "download now" click. setClass sets its target again each
	 * time before starting the activity.
	 */
	Intent intent = new Intent();
	KldPhoneManager kldphonem;
	ParentActivity pa = new ParentActivity();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.downmanage_welcomekld);
		// This must be created before initControl, because initControl calls CheckSpace on it.
		kldphonem = new KldPhoneManager(this);
		initControl();
	}

	public void initControl() {

		btn_setnetwork = (Button) findViewById(R.id.btn_setnetwork);
		btn_nowdown = (Button) findViewById(R.id.btn_nowdown);
		btn_return = (Button) findViewById(R.id.btn_return);

		// Each button gets its own listener, and each listener holds this activity as its context.
		btn_setnetwork.setOnClickListener(new ButtionOnClick(this));
		btn_nowdown.setOnClickListener(new ButtionOnClick(this));
		btn_return.setOnClickListener(new ButtionOnClick(this));
		// The dialog only offers exit. Its sole button runs ExitListener, so the screen cannot be
		// used without storage.
		if (!kldphonem.CheckSpace()) {
			AlertDialogAttribute[] alertdialogs = { new AlertDialogAttribute() };
			alertdialogs[0].setBtnName("确定");
			alertdialogs[0].setOnclick(ExitListener);
			CommonHelper.CreateAlertDialog(this,
					CommonHelper.ALERT_ONE_BTN, "检测提示",
					"未检测到存储卡,点击[确定]退出导航", alertdialogs);
		}

	}

	class ButtionOnClick implements View.OnClickListener {

		private Context context;
		public ButtionOnClick(Context context) {
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_setnetwork:
				CldPhoneManagerItem cldpmi = new CldPhoneManagerItem();
				cldpmi.toNetWork(context);
				break;

			case R.id.btn_nowdown:
				intent.setClass(WelcomeKldActivity.this,
						DownMapListActivity.class);
				WelcomeKldActivity.this.startActivity(intent);
				break;
			case R.id.btn_return:
				// This ends the whole process rather than finishing just this activity.
				System.exit(0);
				break;
			default:
				break;
			}
		}
	}

	DialogInterface.OnClickListener ExitListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			System.exit(0); //正常退出
			android.os.Process.killProcess(android.os.Process.myPid()); //系统结束进程
		}
	};

	/**
	 * For the back key the process exits here, so only other keys reach the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.exit(0);
		}

		return super.onKeyDown(keyCode, event);
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		try {
			// A repeat count above 0 means the key is being held. The first press still goes to
			// the default dispatch, and only its repeats are consumed.
			if ((event.getRepeatCount() > 0)
					&& (event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {
				return true;
			}
			if ((event.getRepeatCount() > 0)
					&& (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
				return true;
			}
		} catch (Exception e) {
			return super.dispatchKeyEvent(event);
		}
		return super.dispatchKeyEvent(event);
	}
}
