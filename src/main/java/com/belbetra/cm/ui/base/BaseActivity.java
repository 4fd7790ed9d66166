/*
 * Base for plain activities: it hides the title bar and soft keys on creation and reports resume
 * and pause to CldNvStatistics.
 */
package com.belbetra.cm.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.util.SmartBarUtils;

/**
 * 简单的Activity,适用于没用到hf的Activity
 *
 */
public abstract class BaseActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature only works before content is set, so subclasses must call
		// super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SmartBarUtils.hide(this); // 隐藏虚拟按键
	}

	@Override
	protected void onResume() {
		super.onResume();
		CldNvStatistics.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CldNvStatistics.onPause(this);
	}
}
