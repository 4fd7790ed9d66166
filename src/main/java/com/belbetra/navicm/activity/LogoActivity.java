/*
 * Runs the app's splash screen: it reads how the app was started, brings the native core up in two
 * stages and then picks the next screen. onBeforeInit starts a minimum-display timer, runs online,
 * core and business setup on a worker thread, and blocks until the core reports it is initialised.
 * onInit then finishes main-thread setup, loads a logo from assets and scales map icons. Two
 * flags, one set by the timer and one by a core message, are read on the main thread, and
 * whichever event comes second calls enterNext.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFProgressWidget;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.cm.online.api.CldCallNaviUtil;
import com.belbetra.cm.share.CldShareParse;
import com.belbetra.device.CldPhoneManager;
import com.belbetra.navicm.appframe.HMICoreRecall;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppBL;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.cm.ui.base.BaseHFModeActivity;
import com.belbetra.navicm.broadcast.CldPhoneStateReceiver;
import com.belbetra.navicm.util.CldDialog;
import com.belbetra.navicm.util.CldMyRouteNews;
import com.belbetra.ols.api.CldOlsBase;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldPackage;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

public class LogoActivity extends BaseHFModeActivity {
    /**
     * Minimum logo time in milliseconds, used only when the start type is 0.
     */
    private static final int LOGO_LEAST_SHOW_TIME = 3000;
    private HMICoreRecall hmiCoreRecall = null;
    private HFProgressWidget mProgressWidget = null;
    /**
     * Set when the core reports finished initialisation; read together with isRecerviTime.
     */
    private boolean isInitFinish = false;
    private boolean isRecerviTime = false;
    /**
     * Start type parsed from the launch intent; 0 is the default, and 1 and 2 change the layout
     * and the next screen.
     */
    private int appStartType = 0;

    @Override
    protected String getModeName() {
        // Start types 1 and 2 return null instead of the logo layout name; any other value keeps
        // A6.lay.
        String modeName = "A6.lay";
        switch (appStartType) {
        case 1:
        case 2:
            modeName = null;
        }
        return modeName;
    }

    @Override
    protected boolean onBeforeInit() {
        appStartType = CldShareParse.getStartType(NaviAppCtx.getAppIntentData());
        CldAppUtilJni.init(NaviAppCtx.getAppPath(), "YOUR_APP_KEY", CldPackage.getSafeCodeMD5());
        hmiCoreRecall = new HMICoreRecall(NaviAppCtx.getHPSysEnv());
        // Stage 1 runs here, and stage 2 runs later on the worker thread after the online base is
        // set up.
        hmiCoreRecall.init(1);
        setOnMessageListener(new HMIOnMessageListener());

        // Timer message 0 goes to myHandler after 3000 ms for start type 0 and immediately
        // otherwise, so a start from a shared link skips the logo wait.
        myHandler.sendEmptyMessageDelayed(0, appStartType == 0 ? LOGO_LEAST_SHOW_TIME : 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                CldOlsBase.CldOlsParam param = new CldOlsBase.CldOlsParam();
                param.isTestVersion = NaviAppUtil.isTestVerson();
                param.isOEMVersion = false;
                // The online base is initialised before core stage 2 and the business layer, and
                // that order is kept inside this thread.
                CldOlsBase.getInstance().init(param, null);

                hmiCoreRecall.init(2);

                NaviAppBL.init();
            }
        }).start();

        // Wait until the core has been initialised
        while (!HMICoreRecall.isCoreInited()) {
            try {
                Thread.sleep(3);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Returning only after the loop ends lets onInit rely on an initialised core.
        return true;
    }

    @Override
    protected boolean onInit() {
        // Business setup that must run on the main looper is done here, after the core is up.
        NaviAppBL.initInLooper();
        String lastloginuser = CldCallNaviUtil.GetLastLoginUserName();
        // News files are read only when a non-empty last login name exists; null or empty skips
        // them.
        if (lastloginuser != null && lastloginuser.length() > 0) {
            CldMyRouteNews.SetUserNewsReadFIlePath(CldCallNaviUtil.GetLastLoginUserName());
            //读取所有消息文件通知
            CldMyRouteNews.ReadMyHoleNewsFromFile();
        }
        CldPhoneStateReceiver.getInstance().StartPhoneStateListener(NaviAppCtx.getAppContext());
        setLogoFromAssets();

        // Read-modify-write: the current display settings are fetched and only the icon scales
        // change before they are written back.
        HPMapAPI.HPMapDisCtrl disCtrl = new HPMapAPI.HPMapDisCtrl();
        HPMapView mapView = NaviAppCtx.getHPSysEnv().getMapView();
        mapView.getDisCtrl(disCtrl);

        HFModeWidget modeWidget = HFModesManager.getCurrentMode();
        // Icons follow the current mode's scale factors, or 1 when no mode is active.
        if (modeWidget != null) {
            disCtrl.setfIconWidthScales(modeWidget.getXScaleFactor());
            disCtrl.setfIconHeightScales(modeWidget.getYScaleFactor());
        } else {
            disCtrl.setfIconWidthScales(1);
            disCtrl.setfIconHeightScales(1);
        }

        mapView.setDisCtrl(disCtrl);
        return true;
    }

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
            // The obj field carries an Integer progress, which is applied only when a progress
            // widget is set.
            case 1025: {
                if (mProgressWidget != null) {
                    Integer nProgress = (Integer) msg.obj;
                    mProgressWidget.setProgress(nProgress);
                }
                break;
            }
            case 1026:
                // Only arg1 == 0 marks initialisation as finished, so any other value never leads
                // to enterNext.
                if (0 == msg.arg1) {
                    isInitFinish = true;
                    if (isRecerviTime) {
                        enterNext();
                    }
                }
                break;
            default:
                break;
            }
        }
    }

    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // For example, if the core finishes after 1 s, the timer at 3 s finds isInitFinish
                // true and calls enterNext. If the core takes 5 s, this sets the flag and the 1026
                // message calls enterNext instead.
                isRecerviTime = true;
                if (isInitFinish) {
                    enterNext();
                }
                break;
            }
        }
    };

    private void enterNext() {

        try {
            // The map mode class is registered before any mode is created.
            HFModesManager.setMapModeClass(CM_Mode_Map.class);

            // Start type 2 goes straight to home mode A1, as does a stored check flag whose stored
            // version_code equals the current one. For example, a flag stored at version 120 with
            // the app at 121 opens CM_Mode_W instead.
            if (2 == appStartType ||  //发送C货微短链需要直接进入首页
                    (CldSetting.getBoolean("key_is_checked", false) && NaviAppCtx.getAppVersionCode() == CldSetting.getInt("version_code", 0))) {
                HFModesManager.createMode(CldModeA1.class, true, 0);
                if (!NaviAppUtil.isNetConnected()) {
                    CldDialog.showToast(LogoActivity.this, R.string.no_network);
                }
            } else {
                Intent intent = new Intent();
                intent.setClass(LogoActivity.this, CM_Mode_W.class);
                startActivity(intent);
            }

            if (NaviAppUtil.isTestVerson()) {
                CldDialog.showToast(LogoActivity.this, R.string.common_test_version);
            }

			/* 检查离线数据是否存在 */
            if (NaviAppCtx.isUsePartMapData()) {
                if (!NaviAppCtx.isDistrictFileExist()) {
                    CldDialog.showToast(LogoActivity.this, R.string.err_check_basedata);
                }
            }

            // Any exception in this method is only logged, so a failure before this line leaves
            // the splash screen open.
            finish();

            HashMap<String, String> extraValueMap = new HashMap<String, String>();
            extraValueMap.put("release", android.os.Build.VERSION.RELEASE);
            extraValueMap.put("model", android.os.Build.MODEL);
            // Resolution is sent as width "X" height, e.g. "1080X1920".
            extraValueMap.put("resolution", CldPhoneManager.getScreenWidth() + "X" + CldPhoneManager.getScreenHeight());
            NaviAppUtil.onUmengEvent("CM_STARTUP", extraValueMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on the splash screen ends the whole process rather than only this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            //强制退出app
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置assets文件夹下的logo图片
     */
    private void setLogoFromAssets() {
        //判断是否有logo图片
        AssetManager am = NaviAppCtx.getAppContext().getAssets();
        String[] lstFiles = null;
        try {
            lstFiles = am.list("logo");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed listing or an empty logo folder keeps the layout's own image.
        if (lstFiles == null || lstFiles.length <= 0) {
            return;
        }

        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // The bitmap is decoded at full size with no subsampling.
            opt.inJustDecodeBounds = false;
            opt.inSampleSize = 1;

            // Only the first name returned by the asset listing is used.
            InputStream is = getResources().getAssets().open("logo" + File.separator + lstFiles[0]);
            Bitmap logoImage = BitmapFactory.decodeStream(is, null, opt);
            is.close();
            if ((logoImage != null)) {
                HFImageWidget imgLogoWidget = (HFImageWidget) HMIModeUtils.findWidgetByName(LogoActivity.this, "imgLogo");
                // Without a widget named imgLogo, the decoded bitmap is dropped.
                if (imgLogoWidget == null) {
                    return;
                }
                ((ImageView) imgLogoWidget.getObject()).setScaleType(ImageView.ScaleType.FIT_XY);
                ((ImageView) imgLogoWidget.getObject()).setImageBitmap(logoImage);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
