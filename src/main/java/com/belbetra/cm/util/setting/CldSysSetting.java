/*
 * Keeps the first-use flag for KCloud in a static cache backed by CldSetting. The getter reads the
 * stored value once, defaulting to 1, and the setter updates both the cache and the store.
 */
package com.belbetra.cm.util.setting;

import com.belbetra.setting.CldSetting;

public class CldSysSetting {

    /**
     * 0 means not yet read, 1 means first use, and 2 means not first use.
     */
    private static int mIsFirstUseKCloud = 0;

    public static boolean isFirstUseKCloud() {
        if (0 == mIsFirstUseKCloud) {//获取保存才首次使用的值,默认首次使用
            mIsFirstUseKCloud = CldSetting.getInt("mIsFirstUseKCloud", 1);
        }
        return (1 == mIsFirstUseKCloud);
    }

    public static void setFirstUseKCloud(boolean isFirstUseKCloud) {
        if (isFirstUseKCloud) {
            mIsFirstUseKCloud = 1;
        } else {
            mIsFirstUseKCloud = 2;
        }
        CldSetting.put("mIsFirstUseKCloud", mIsFirstUseKCloud);
    }

}
