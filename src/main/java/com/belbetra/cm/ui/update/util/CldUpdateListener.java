/*
 * Handles the result of an upgrade check. On a zero error code it reads the upgrade info from the
 * CldKScatAPI singleton and saves the current version's expiry time and version code in
 * CldSetting. It then either posts message 2245 or sets the CldUpdateUtil flags and posts 2243
 * (plus 2244 when a newer version is offered). The privacy and terms check at the end runs
 * whatever the error code.
 */
package com.belbetra.cm.ui.update.util;

import android.text.TextUtils;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.log.CldLog;
import com.belbetra.ols.env.config.CldBllKConfig;
import com.belbetra.ols.module.scat.CldKScatAPI;
import com.belbetra.ols.module.scat.bean.CldUpgradeInfo;
import com.belbetra.setting.CldSetting;

import java.util.Calendar;

public class CldUpdateListener implements CldKScatAPI.ICldScatCheckUpgradeListener {

    @Override
    public void onUpgradeCheckResult(int err) {
        CldLog.i("UpGrade 2 检查 升级 errCode = " + err);
        // Any non-zero error code skips the upgrade handling and goes straight to the notice
        // check.
        if (err == 0) {
            try {
                CldUpgradeInfo cldUpgradeInfo = CldKScatAPI.getInstance().getUpgradeInfo();
                if (cldUpgradeInfo == null) {
                    CldLog.e("ols", "upgradeInfo is null!");
                    return;
                }
                long outtime = CldSetting.getLong("outtime");
                CldLog.d("ols", outtime + "_Loc");
                CldLog.d("ols", cldUpgradeInfo.getUpgradeVersionExpiredtime() + "_Web");
                CldLog.d("ols", Calendar.getInstance().getTimeInMillis() / 1000 + "_Cal");
                // The server value is multiplied by 1000 so it can be compared with Calendar
                // milliseconds, as the logged _Cal value divided by 1000 suggests; for example 90
                // becomes 90000.
                if (0 != cldUpgradeInfo.getCurVersionExpiredtime()) {
                    // 依赖于 升级过期时间
                    outtime = outtime = cldUpgradeInfo.getCurVersionExpiredtime() * 1000;
                    CldSetting.put("outtime", outtime);
                } else {
                    // A zero expiry from the server clears the stored setting to 0.
                    CldSetting.put("outtime", 0L);
                }
                // 版本号
                int programVersion = CldSetting.getInt("versionCode", 0);
                // A non-zero server version number replaces the cached versionCode; otherwise the
                // last saved value, defaulting to 0, is used in the comparison below.
                if (cldUpgradeInfo.getCurVersionNum() != 0) {
                    programVersion = cldUpgradeInfo.getCurVersionNum();
                    CldSetting.put("versionCode", programVersion);
                }
                // No prompt is sent only when the upgrade flag is not 1, the expiry is 0 or not
                // yet reached, and no upgrade version is offered or the program is already at or
                // above it; for example, program 12 against upgrade 12 sends 2245, while against
                // 13 it takes the else branch.
                int upgradeVernumer = cldUpgradeInfo.getUpgradeVersionNum();
                // 判断是否升级过期
                if (1 != cldUpgradeInfo.getUpgradeFlag() && (0 == outtime || outtime >= Calendar.getInstance().getTimeInMillis())
                        && (upgradeVernumer == 0 || programVersion >= upgradeVernumer)) {
                    // 不提示升级
                    HFModesManager.sendMessage(null, 2245, null, null);
                } else {
                    // The else branch is also reached when only the expiry has passed; then only
                    // isNeedShow and 2243 are set, without marking a newer version.
                    if (1 == cldUpgradeInfo.getUpgradeFlag() || (upgradeVernumer != 0 && programVersion < upgradeVernumer)) {
                        // Returning here sets neither flag, so no tip is shown for an offer
                        // without both a mark and a file path.
                        if (TextUtils.isEmpty(cldUpgradeInfo.getMark()) || TextUtils.isEmpty(cldUpgradeInfo.getFilepath())) {
                            CldLog.e("upgrade", "upgrade mark is empty or url is empty!");
                            return;
                        }
                        // 需要升级
                        CldUpdateUtil.hasUpdateVer = true;
                        HFModesManager.sendMessage(null, 2244, null, null);
                    }
                    // showUpdateTips checks isNeedShow before opening the update screen.
                    CldUpdateUtil.isNeedShow= true;
                    HFModesManager.sendMessage(null, 2243, null, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 隐私政策或服务条款有更新时标记通知
        if (CldBllKConfig.getInstance().isPrivacypolicyNew() || CldBllKConfig.getInstance().isTermOfServiceNew()) {
            CldSetting.put("w_notice", true);
        }
    }
}
