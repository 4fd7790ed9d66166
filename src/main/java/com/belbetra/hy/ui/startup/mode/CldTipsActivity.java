/*
 * Startup tips screen that moves on to the next mode either when the last page is scrolled to, or
 * at start when launched with is_set_param equal to 1. Without stored truck parameters it opens
 * CldModeY1_S, otherwise the class CldNaviCtx gives for "A", and then it finishes.
 */
package com.belbetra.hy.ui.startup.mode;

import android.content.Intent;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.launch.activity.CldTipsBaseActivity;
import com.belbetra.hy.ui.truck.mode.CldModeY1_S;
import com.belbetra.hy.util.truck.CldTruckLibUtil;
import com.belbetra.log.CldLog;

public class CldTipsActivity extends CldTipsBaseActivity {

    @Override
    protected void onScrolledLast() {
        scroll2SetParam();
    }

    @Override
    protected void onScrollInit() {
        Intent intent = getIntent();
        if (null != intent) {
            // A missing extra reads as 0, so only an explicit 1 skips ahead.
            int is_set_param = intent.getIntExtra("is_set_param", 0);
            if (is_set_param == 1) {
                scroll2SetParam();
            }
        }
    }

    private void scroll2SetParam() {
        boolean hasSetCarParam = CldTruckLibUtil.checkHasTruckParam();
        CldLog.i("clp", "hasSetCarParam=" + hasSetCarParam);
        if (!hasSetCarParam) {
            HFModesManager.createMode(CldModeY1_S.class, 0);
        } else {
            HFModesManager.createMode(
                    CldNaviCtx.getClass("A"), 0);
        }
        finish();
    }
}
