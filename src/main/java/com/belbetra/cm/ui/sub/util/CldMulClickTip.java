/*
 * Singleton that detects rapid repeated clicks. clickAdd records each click time in whole seconds.
 * check sends message 2369 to the current mode once the last mClickNum clicks span less than
 * mClickTime seconds. After firing it stays silent until unInit clears the list and the flag.
 */
package com.belbetra.cm.ui.sub.util;

import cnv.hf.widgets.HFModesManager;

import java.util.ArrayList;
import java.util.List;

public class CldMulClickTip {

    private static CldMulClickTip mClickTip = new CldMulClickTip();

    private CldMulClickTip() {
    }

    public static CldMulClickTip getInstance() {
        return mClickTip;
    }

    private int mClickNum = 3;
    private int mClickTime = 10;
    private boolean hasToast = false;
    private List<Long> mClickTimeList = new ArrayList<Long>();

    public void setmClickTime(int mClickTime) {
        this.mClickTime = mClickTime;
    }

    public void setmClickNum(int mClickNum) {
        this.mClickNum = mClickNum;
    }

    public void clickAdd() {
        // The list grows by one entry per click until unInit clears it.
        mClickTimeList.add(System.currentTimeMillis() / 1000);
        check();
    }

    private void check() {
        if (hasToast) {
            return;
        }
        int end = mClickTimeList.size();
        if (end < mClickNum) {
            return;
        }
        // Example with the defaults 3 and 10: clicks at seconds 100, 104 and 108 span 8, which
        // fires. Clicks at 100, 105 and 111 span 11, which does not.
        long time = mClickTimeList.get(end - 1)
                - mClickTimeList.get(end - mClickNum);
        if (time < mClickTime) {
            HFModesManager.getCurrentMode().sendEmptyMessage(2369);
            hasToast = true;
        }

    }

    public void unInit() {
        mClickTimeList.clear();
        hasToast = false;
    }

}
