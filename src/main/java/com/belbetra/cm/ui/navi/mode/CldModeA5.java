/*
 * Supplies CldModeBaseA5 with a new CldCmGuidePresenter as its guide presenter, and answers every
 * primary click and primary message with false, so this subclass reports neither as handled.
 */
package com.belbetra.cm.ui.navi.mode;

import android.content.Context;
import android.os.Message;

import cnv.hf.widgets.HFBaseWidget;

import com.belbetra.cm.ui.navi.displayer.CldCmGuidePresenter;
import com.belbetra.cm.ui.navi.displayer.CldGuidePresenter;

public class CldModeA5 extends CldModeBaseA5 {

    @Override
    protected CldGuidePresenter getGuidePresenter() {
        return new CldCmGuidePresenter();
    }

    @Override
    public boolean onClickPrimary(HFBaseWidget widget) {
        return false;
    }

    @Override
    public boolean onHanderPrimaryMsg(Context context, Message msg) {
        return false;
    }
}
