/*
 * Specializes the base e-dog mode for the A7 layout and supplies its displayer and layout name.
 * Messages 2004 and 2012 both run the base clickOrMoving step but still report the message as
 * unhandled, so the base listener then processes them as well. The shut button opens an exit
 * confirmation, and confirming it closes the e-dog through the displayer.
 */
package com.belbetra.cm.ui.edog.mode;

import android.content.Context;
import android.os.Message;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.edog.displayer.CldEDogA7Displayer;
import com.belbetra.cm.ui.edog.displayer.CldEDogBaseDisplayer;
import com.belbetra.cm.ui.edog.util.CldEDogCommonID.CldEDogCtrlId;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.util.control.CldPromptDialog;

/**
 * 文件描述：电子狗模式ModeA7
 * 
 */
public class CldModeA7 extends CldModeBaseEDog {
    @Override
    public boolean onHanderPrimaryMsg(Context context, Message msg) {
        boolean isEat = false;

        switch (msg.what) {
            case 2004:
                clickOrMoving();
                break;
            case 2012:
                clickOrMoving();
                break;
            default:
                break;
        }

        // isEat is never set, so this always returns false and the base listener's own switch
        // still runs; for 2004 that also sets cursor mode 1 and the position drawable.
        return isEat;
    }

    @Override
    public boolean onClickPrimary(HFBaseWidget widget) {
        // The shut button asks for confirmation before closing the e-dog. Any other id returns
        // false, so the base click listener goes on to its own cases.
        switch (widget.getId()) {
            case CldEDogCtrlId.COMMON_BTN_SHUT:
                CldPromptDialog.createPromptDialog(HFModesManager.getContext(), "", "确认要退出电子狗吗?",
                        "确定", "取消", new CldPromptDialog.PromptDialogListener() {

                            @Override
                            public void onSure() {
                                mBaseDisplayer.onCloseEdog();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    protected CldEDogBaseDisplayer getEDogDisplayer() {
        return new CldEDogA7Displayer(this);
    }

    @Override
    protected String getModeName() {
        return "A7.lay";
    }

    @Override
    public void onResume() {
        // The TMC switch is initialized before super.onResume, which refreshes the travel overlays
        // and may schedule the start sequence.
        CldKclanUtil.initTmcSwitch(this);
        super.onResume();
    }

}
