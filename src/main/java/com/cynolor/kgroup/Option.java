/*
 * Settings screen with one toggle whose state lives in native code, plus a return button that only
 * closes it. onCreate reads the current value with getShowKClanUser and sets the toggle before
 * attaching the listener, and each later change calls changShowKClanUser.
 */
package com.cynolor.kgroup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import cld.navi.mainframe.MainActivity;
import cld.navi.mainframe.R;

import com.cynolor.utils.CommonHelper;

public class Option extends Activity {
    private Button ret;// 返回
    private ToggleButton cbox;// 是否显示KClan用户

    private static int showKclanUser = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.option);

        ret = (Button) findViewById(R.id.option_ret);

        ret.setOnClickListener(bottomListener);

        // A value of 1 means checked; any other value leaves the toggle off.
        showKclanUser = getShowKClanUser();

        cbox = (ToggleButton) findViewById(R.id.checkbox);

        if (1 == showKclanUser) {
            cbox.setChecked(true);
        } else {
            cbox.setChecked(false);
        }

        // Attached after setChecked, so setting the initial state does not trigger a native
        // change.
        cbox.setOnCheckedChangeListener(checkboxListener);
    }

    // 底部功能按钮点击事件监听
    View.OnClickListener bottomListener = new Button.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    public native void changShowKClanUser();

    public native int getShowKClanUser();

    CompoundButton.OnCheckedChangeListener checkboxListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            // Both branches make the same native call, and the new checked value is not passed to
            // it.
            if (isChecked) {
                changShowKClanUser();
            } else {
                changShowKClanUser();
            }
        }
    };

    @Override
    protected void onResume() {
    	MainActivity.mMainActivity.setMediaPlayState(1);
        super.onResume();
    }

    @Override
    protected void onStop() {
    	// The main activity's background action runs only when the whole app has left the
    	// foreground.
    	if (!CommonHelper.isAppOnForeground(this)) {
    		MainActivity.mMainActivity.appOnBackgroundAction();
    	}
        super.onStop();
    }
}
