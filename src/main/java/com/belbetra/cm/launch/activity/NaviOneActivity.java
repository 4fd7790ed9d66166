/*
 * Launch activity that reads the incoming intent into start data and then hands control to the W
 * screen or to CldLogoActivity. onCreate first finishes at once when an instance brought to the
 * front carries a non-null action other than VIEW. It then waits for the storage check, whose
 * callback decides whether the hand-off may happen. init runs both from that callback and from
 * every onResume. It parses the intent each time, but initFinish only moves on once isFinished is
 * true.
 */
package com.belbetra.cm.launch.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.belbetra.cm.frame.CldModeFrame;
import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.launch.util.CldStartUpUiApi;
import com.belbetra.cm.launch.util.CldStartUpUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldStorageInitUtils;
import com.belbetra.cm.util.share.CldIntentShare;
import com.belbetra.cm.util.ucenter.CldKMessageUtil;
import com.belbetra.log.CldLog;
import com.belbetra.ols.env.config.CldBllKConfig;
import com.belbetra.ols.module.mimessage.CldKMiMessageAPI;
import com.belbetra.ols.module.mimessage.bean.CldKMessageEnity;
import com.belbetra.setting.CldSetting;

public class NaviOneActivity extends Activity{
    
    /**
     * Set by the storage callback for every result except -1, and read by initFinish. Until it is
     * true, init parses the intent but starts no other screen.
     */
    private  boolean isFinished = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Only relaunches that brought an existing task to the front are filtered. Those with a
        // null action or the VIEW action still go on to the storage check.
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
            if (getIntent().getAction() != null && !getIntent().getAction().equals("android.intent.action.VIEW")) {
                    finish();
                    return ;
            }
        }
        CldStorageInitUtils.checkStorage(this,new CldStorageInitUtils.StorageInitListener() {
            @Override
            public void onInitFinished(int errCode) {
                // A result of -1 ends the process. Any other code marks storage as ready, but only
                // 0 also runs init here. For other codes, navigation waits for the init called
                // from onResume.
                if (errCode == -1) {
                    CldStartUpUtil.exitApp(NaviOneActivity.this);
                } else {
                    isFinished = true;
                    if (errCode == 0) {
                        init();
                    }
                }
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Before the storage callback has set isFinished, this call only sets up the screen and
        // parses the intent.
        init();
    }
    
    private void init() {
        CldModeFrame.getInstance().initScreen(this);
        initInent();
        initFinish();
    }
    
    private void initInent() {
        Intent intent = getIntent();
        // The navi flag is cleared on every parse, so only the home and company shortcut values
        // below turn it on.
        CldIntentShare.setNavi(false);
        if (intent != null) {
            Uri data = intent.getData();
            String addreType = intent.getStringExtra("adressType");
            CldLog.d("shortCut","addreType = " + addreType);
            // The adressType extra takes priority over the intent's data URI. Any non-empty value
            // sets start type 2, even one that matches no branch. Value "3" loads the stored
            // subway data without setting the navi flag. "key_map_down_flag" is stored as the
            // intent data itself.
            if (!TextUtils.isEmpty(addreType)) {
                if (addreType.equals("0")) { // 导航到家
                    CldNaviCtx.setAppIntentData(CldSetting.getString("home"));
                    CldIntentShare.setNavi(true);
                } else if (addreType.equals("1")) { //导航到公司
                    CldNaviCtx.setAppIntentData(CldSetting.getString("commpany"));
                    CldIntentShare.setNavi(true);
                } else if (addreType.equals("3")) { // 乘车
                    CldNaviCtx.setAppIntentData(CldSetting.getString("subway"));
                } else if (addreType.equals("key_map_down_flag")) {
                    CldNaviCtx.setAppIntentData(addreType);
                }
                CldNaviCtx.setAppStartType(2);
            } else if (data != null) {
                String url = data.toString();
                CldLog.i("CldModeG19","intent data URL--"+url);
                CldNaviCtx.setAppIntentData(url);
                CldNaviCtx.setAppStartType(1);
                CldModeUtils.enableChangeOration(false);
            }

            // The push message extra is handled apart from the start-type branches above, so a
            // shortcut or URI launch can carry one too.
            CldKMessageEnity msgEnity = intent.getParcelableExtra("PushMsgEnity");
            if (msgEnity != null) {
                CldKMessageUtil.getInstance().setNotifiClickMessage(msgEnity);
                //保存消息和阅读列表到本地
                CldKMiMessageAPI.getInstance().saveUserMessage(msgEnity);
            }
            if (intent.getBooleanExtra(CldKMessageUtil.NOTIFICATION, false)) {
                CldKMessageUtil.getInstance().notificationMsgDispose(this);
            }
        }
    }

    private void initFinish() {
        if (isFinished) {
            // The W check applies only to start type 0, a value initInent never sets.
            if (CldNaviCtx.getAppStartType() == 0) {
                if (CldStartUpUtil.isShowW()) {
                    //判断用户是否首次勾选
                    if (!CldStartUpUiApi.getInstance().hasEnterWarning ) {
                        CldLog.i("clp","clickToNext W");
                        CldBllKConfig.getInstance().initDefConfig();
                        Intent intent = new Intent(this, CldModeW.class);
                        startActivity(intent);
                        finish();
                        return;
                    }
                }
            }
            Intent intent = new Intent(this, CldLogoActivity.class);
            startActivity(intent);
            CldLog.i("clp","start acitivti");
            finish();
        }
    }
    
    @Override
    protected void onPause() {
        CldLog.d("onPause");
        super.onPause();
    }

}
