/*
 * Subclass of CldModeLibF2 that leaves its hooks empty: onClickPrimary and onHanderPrimaryMsg
 * return false without acting, and refreshHeadView does nothing.
 */
package com.belbetra.hy.ui.share.mode;

import android.content.Context;
import android.os.Message;

import cnv.hf.widgets.HFBaseWidget;

import com.belbetra.cm.ui.share.mode.CldModeLibF2;

public class CldModeF2 extends CldModeLibF2{
    
    @Override
    public boolean onClickPrimary(HFBaseWidget sourceWidget) {
        return false;    
    }

    @Override
    public boolean onHanderPrimaryMsg(Context context, Message msg) {
        return false;
    }

    @Override
    protected void refreshHeadView() {
    }
}
