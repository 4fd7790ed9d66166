/*
 * Reacts to an upgrade broadcast by reading the latest upgrade info and saving its expiry time (in
 * milliseconds) and the installed version code in settings. It then opens the update screen and
 * raises the update-tip flags when the server forces an upgrade or when a saved deadline has
 * passed without a newer install. Any exception, including a null upgrade info, is swallowed by
 * the catch.
 */
package com.belbetra.navicm.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.belbetra.cm.update.CldUpdateVersionActivity;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.activity.CM_Mode_Menu;
import com.belbetra.navicm.activity.CldModeA1;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.ols.api.CldKUpdateAPI;
import com.belbetra.ols.sap.bean.CldSapKUpdateParm;
import com.belbetra.setting.CldSetting;

import java.util.Calendar;

public class CldUpGradeBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            CldSapKUpdateParm.CldUpgradeInfo upgradeInfo = CldKUpdateAPI.getInstance().getUpgradeInfo();
            // Read before the update below, so the deadline test uses the value saved by an
            // earlier broadcast, not the one just received.
            long locOutTime =  CldSetting.getLong("outtime");
            CldLog.e("ols", locOutTime+"_Loc");
            CldLog.e("ols", upgradeInfo.getUpgradeVersionExpiredtime()+"_Web");
            CldLog.e("ols", Calendar.getInstance().getTimeInMillis()/1000+"_Cal");
            int loccode = CldSetting.getInt("versionCode", 0);
            
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A server expiry of 0 leaves both saved values untouched; a non-zero one is seconds,
            // stored times 1000 to compare with millisecond clock time.
            if (0 != upgradeInfo.getUpgradeVersionExpiredtime()) {
                CldSetting.put("outtime", upgradeInfo.getUpgradeVersionExpiredtime()*1000);
                CldSetting.put("versionCode", pi.versionCode);
            }
            // Example: saved outtime 1,000,000 ms, now later, installed versionCode 5 and saved
            // code 5 gives 5 <= 5, so the screen opens. With the default saved code 0, the version
            // test passes only for a versionCode of 0 or less.
            if (1 == upgradeInfo.getUpgradeFlag() || (0 != locOutTime && locOutTime < Calendar.getInstance().getTimeInMillis() && pi.versionCode <= loccode)) {
                Intent it = new Intent(context, CldUpdateVersionActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(it);
                
                // Raised after the screen is started; both mode screens then refresh their
                // update-tip images from this flag.
                HMIModeUtils.is_new_version = true; 
                CldModeA1.mode_A1.updateImgUpdateTipsControl();
                CM_Mode_Menu.mode_Menu.updateImgUpdateTipsControl();
            }
        } catch (Exception e) {
            
        }
    }

}
