/*
 * Eagerly created singleton through which the launch screens choose the first mode to open.
 * isShowLogo holds only for start type 0 with empty intent data. clickToNext registers the map
 * mode class and compares the stored version code with the current one. It then either opens the
 * Tip mode and returns, or creates the truck or standard main mode and shows status toasts.
 */
package com.belbetra.cm.launch.util;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.navi.mode.CldModeMap;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.guide.GuideSharePreUtils;
import com.belbetra.cm.util.hy.CldHYLibUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.setting.CldSetting;

/**
 *  启动类交互api
 */
public class CldStartUpUiApi {

    private static CldStartUpUiApi ourInstance = new CldStartUpUiApi();

    
    /**
     * Read by NaviOneActivity; while it is false there, the W screen may be shown.
     */
    public boolean hasEnterWarning = false;
    
    /**
     * 启动类型
     */
    public interface StartUpPage {
        /**
         * Page codes passed as sType to clickToNext. LOGO, WebLogo and W pages can lead to the Tip
         * mode, while TIPS_ACTIVITY never does.
         */
        int LOGO_ACTIVITY = 1;
        int WebLogo_ACTIVITY = 2;
        int W_ACTIVITY = 3;
        int TIPS_ACTIVITY = 4;
    }

    public static CldStartUpUiApi getInstance() {
        return ourInstance;
    }

    private CldStartUpUiApi() {
    }

    public boolean isShowLogo() {
        if (CldNaviCtx.getAppStartType() == 0
                && TextUtils.isEmpty(CldNaviCtx.getAppIntentData())) {//欢迎界面
            return true;
        }
        return false;
    }

    /**
     * 根据启动状态及当前进入的哪个版本切换到不同的页面.
     * @param sType 进入的启动类型
     */
    public void clickToNext(Activity activity, int sType) {
        int startType = CldNaviCtx.getAppStartType();
        HFModesManager.setMapModeClass(CldModeMap.class);
        int curVersionCode = CldNvBaseEnv.getAppVersionCode();
        // A stored value of 0 differs from any non-zero current code, so a first run counts as a
        // version change.
        int saveVersionCode = CldSetting.getInt("version_code", 0);
        boolean hastips = CldSetting.getBoolean("has_update_tips", false);
        if (curVersionCode != saveVersionCode) {
            CldLog.i("clp" ,"clickToNextcurVersionCode != saveVersionCode");
            // The guide flags are saved on every version change, whatever sType is.
            GuideSharePreUtils.saveHasGuideAll(); //每当版本升级后显示使用指南
        }

        if ((sType == StartUpPage.LOGO_ACTIVITY || sType == StartUpPage.W_ACTIVITY || sType == StartUpPage.WebLogo_ACTIVITY)
                && startType == 0) {// 只有在启动类型为首页时
            // For the three pages and start type 0, the check holds when has_update_tips is set or
            // the version code changed. That opens the Tip mode instead of the main mode, and none
            // of the toasts below are shown.
            if (CldSetting.getBoolean("has_update_tips", false) || 
                        (curVersionCode != saveVersionCode) || hastips) {//判断版本更新, 第一次启动
                HFModesManager.createMode(CldNaviCtx.getClass("Tip"),
                        5);
                // has_update_tips is cleared only when it was set. The version code itself is not
                // stored in this method.
                if(hastips){
                    CldSetting.put("has_update_tips", false);
                }
                CldLog.i("clp","clickToNext TIPS");
                return;
            }
        }
        // 根据模式创建模式
        if (CldModeUtils.isTruckCarMode()) {
            if(!CldHYLibUtil.getInstance().checkHasTruckParam()){
                HFModesManager.createMode(CldNaviCtx.getClass("Y1_S"), 0);
            } else {
                HFModesManager.createMode(CldNaviCtx.getClass("A"),
                        0);
            }
        } else {
            CldLog.i("clp","clickToNext A");
            HFModesManager.createMode(CldNaviCtx.getClass("A"),true,
                    0);
        }
        if (CldNaviUtil.isTestVerson()) {//提示用户
            Toast.makeText(activity,R.string.common_test_version,Toast.LENGTH_LONG).show();
        }
        //检查地图数据
        if(CldMapMgrUtil.isUsePartMapData() && !CldMapMgrUtil.isDistrictFileExist()){
            Toast.makeText(activity, R.string.err_check_basedata,Toast.LENGTH_LONG).show();
        }
    }

}
