/*
 * Rebuilds a system message from the launching intent's extras and passes it to
 * CldNotifacitionAPI.show. It then finishes at once, so the activity only hands the message on.
 * The window is set up as a title-less, full-screen dialog theme before that.
 */
package com.belbetra.navicm.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.belbetra.kclan.uc.CldSysMsg;
import com.belbetra.cm.ui.base.BaseActivity;

/**
 * 
 * 消息详细界面，用于显示公共消息和个人消息详细
 */
public class NtfDetailsActivity extends BaseActivity {
    CldNotifacitionAPI cldNotifacitionAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme and window feature are set before any content is added, because
        // requestWindowFeature must run before content is set.
        setTheme(android.R.style.Theme_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        CldSysMsg info = new CldSysMsg();
        info.Title = bundle.getString("Title");
        info.MsgContent = bundle.getString("MsgContent");
        info.URL = bundle.getString("URL");
        info.Sender = bundle.getString("Sender");
        // Missing long extras read as 0 and missing string extras as null.
        info.Type = bundle.getLong("Type");
        info.Action = bundle.getLong("Action");
        info.Time = bundle.getLong("Time");
        info.X = bundle.getLong("X");
        info.Y = bundle.getLong("Y");
        cldNotifacitionAPI = new CldNotifacitionAPI(this);
        cldNotifacitionAPI.show(info);

        // Finishes in the same onCreate, so the activity never stays on screen.
        finish();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
