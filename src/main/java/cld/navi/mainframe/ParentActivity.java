/*
 * Hosts MainActivity inside a ViewFlipper as the only child of an activity group, in a full-screen
 * window with no title bar. onCreate copies a data URI and message extras from the launching
 * intent into NaviOneApp statics before it starts MainActivity. dispatchKeyEvent routes Back to
 * the hosted view. A static flag allows this activity to be created only once per process.
 */
package cld.navi.mainframe;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import cld.hmi.loc.BaiduMapLocation;

import com.umeng.analytics.MobclickAgent;

public class ParentActivity extends ActivityGroup {
	public static ParentActivity mParentActivity = null;
	/**
	 * Set at the end of onCreate; any later onCreate in the same process ends the process.
	 */
	public static boolean isLoadParent = false;
	private LocalActivityManager m_ActivityManager;
	private ViewFlipper m_ViewFlipper; // 活动之间进行轮换
	public WindowManager.LayoutParams m_parentlp = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("PARENT", "onCreate!!!");
		// Already loaded once: exit the process
		if (isLoadParent) {
			System.exit(0);
		}

		// Window features must be requested before setContentView, which is why this step comes
		// first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		m_ActivityManager = this.getLocalActivityManager(); // 获取ActivityGroup的管理器
		this.setContentView(R.layout.parent_activity);// 显示ActivityGroup加载的子Activity
		mParentActivity = this;
		m_parentlp = getWindow().getAttributes();
		LinearLayout ll = (LinearLayout) findViewById(R.id.downloader_parent_view);

		ll.removeView(findViewById(R.id.downloader_title_info));
		// Location setup runs before MainActivity is started.
		BaiduLocalJnin();
		m_ViewFlipper = (ViewFlipper) findViewById(R.id.fliper); // 获取轮换窗口
		m_ViewFlipper.removeAllViews();
		Intent mainIntent = new Intent(ParentActivity.this, MainActivity.class);
		Intent intent = getIntent();
		if (null != intent) {
			Uri uri = intent.getData();
			if (null != uri) {
				NaviOneApp.intentData = uri.toString();
			}
			Log.e("smstype)",
					intent.getIntExtra("smstype", 0) + "  "
							+ intent.getStringExtra("strMsgContent"));
			// Both fields are overwritten only when one of the two extras is present; otherwise
			// their earlier values stay.
			if ((intent.getIntExtra("smstype", 0) != 0)
					|| intent.getStringExtra("strMsgContent") != null) {
				NaviOneApp.smsType = intent.getIntExtra("smstype", 0);
				NaviOneApp.msgContent = intent.getStringExtra("strMsgContent");
			}
		}
		// Runs MainActivity under the id "MainActivity" and shows its decor view as child 0.
		m_ViewFlipper.addView(
				m_ActivityManager.startActivity("MainActivity", mainIntent)
						.getDecorView(), 0);
		m_ViewFlipper.setDisplayedChild(0);
		isLoadParent = true;
		MobclickAgent.updateOnlineConfig(this);
	}

	@Override
	protected void onResume() {
		Log.i("PARENT", "onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.i("PARENT", "onPause");
		super.onPause();
	}

	@Override
	public void finish() {
		Log.i("PARENT", "finish");
		super.finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only logs here; intentData is not updated from the new intent.
		if (null != intent.getData()) {
			Log.e("CLD", NaviOneApp.intentData + "");
		}
	}

	public void BaiduLocalJnin() {
		BaiduMapLocation.baiduMapLocation = new BaiduMapLocation(this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			View view = m_ViewFlipper.getCurrentView();
			// Back goes to the shown child's view, so MainActivity handles it instead of the
			// group.
			return view.dispatchKeyEvent(event);
		} else if (event.getRepeatCount() > 0
				&& event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			// Repeats from a held Menu or Search key are swallowed, while first presses still pass
			// through.
			return true;
		} else if (event.getRepeatCount() > 0
				&& event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
