/*
 * Lets the user set route preferences: an avoid-congestion checkbox and two road options that
 * exclude each other. Nothing is written to CldRoutePreUtil until confirm is pressed. onInit first
 * captures the stored values, then binds the widgets and copies the stored state onto them. One
 * shared click listener handles every control. The choice buttons only change what is selected on
 * screen, and cancel or the imgAshes widget leave without saving. On confirm the new settings are
 * compared with the values captured at init, and any change is signalled with message 2020.
 */
package com.belbetra.cm.ui.route.mode;

import android.widget.Button;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSwitchWidget;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.util.CldNaviUtil;

public class CldModeF3A extends BaseHFModeFragment {

    /**
     * These ids are local to this screen; the click listener switches on them to tell the bound
     * controls apart.
     */
    private final int WIDGET_ID_BTN_CANCEL = 1;
    private final int WIDGET_ID_BTN_CONFIRM = 2;
    private final int WIDGET_ID_CHECKBOX = 3;
    private final int WIDGET_ID_LAYER_TOOLBAR = 4;
    private final int WIDGET_ID_IMG_ASHES = 5;
    private final int WIDGET_ID_BTN_CHOOSE1 = 6;
    private final int WIDGET_ID_BTN_CHOOSE2 = 7;
    private HFLayerWidget mLayer;
    private HFButtonWidget mChoose1; //少过高速
    private HFButtonWidget mChoose2; //高速优先
    private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();
    private HFCheckBoxWidget mCheckWidget;
    private boolean isPortrait = true;
    private boolean isBusy = false;
    /**
     * Starts at 1, the same value confirm stores when neither choice is selected.
     */
    private int mRoutePlanMode = 1; //记录退入之前的偏好设置

    @Override
    protected boolean onInit() {
        // Both reads happen before any widget changes, so confirm can later tell whether the user
        // altered anything.
        isBusy = CldRoutePreUtil.getAvoidBusy();
        mRoutePlanMode = CldRoutePreUtil.getPreference();
        isPortrait = CldModeUtils.isPortraitScreen();
        initData();
        initControls();
        initLayers();
        // Needs mChoose1 and mChoose2 from initControls. It applies the stored mode through the
        // same toggle a click uses, so it also logs a statistics event. A stored 1 matches neither
        // case and leaves the buttons as they are.
        updateChoose(CldRoutePreUtil.getPreference());
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel", mClickListener);
        bindControl(WIDGET_ID_BTN_CONFIRM, "btnConfirm", mClickListener);
        mCheckWidget = (HFCheckBoxWidget) CldModeUtils.initControl(WIDGET_ID_CHECKBOX,
                this, "CheckBox1", mClickListener, true, true);
        bindControl(WIDGET_ID_IMG_ASHES, "imgAshes", mClickListener);
        bindControl(WIDGET_ID_BTN_CHOOSE1, "btnChoose1", mClickListener);
        bindControl(WIDGET_ID_BTN_CHOOSE2, "btnChoose2", mClickListener);
        mChoose1 = getButton(WIDGET_ID_BTN_CHOOSE1);
        mChoose2 = getButton(WIDGET_ID_BTN_CHOOSE2);
        if (mCheckWidget != null) {
            mCheckWidget.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
                @Override
                public void onCheckedChanged(HFBaseWidget v, boolean isChecked) {
                    // Only turning the box on is counted; unchecking logs nothing.
                    if (isChecked) {
                        CldLog.d("Statistics", "onEvent");
                        CldNvStatistics.onEvent("eRouteCondition_Event", "eRouteCondtion_AvoidTmcValue");
                    }
                }
            });
        }

        // Without a network connection the checkbox is disabled and given fixed state drawables,
        // so its stored value cannot be changed on this screen.
        if (!CldNaviUtil.isNetConnected()) {
            mCheckWidget.setEnabled(false);
            mCheckWidget.setStateDrawable(2, -43830,
                    2, -43830, 2,
                    43830);
        }
        return true;
    }

    @Override
    protected boolean initLayers() {
        // Sets the checkbox to the stored avoid-congestion flag; onInit ignores the false return.
        boolean isBusy = CldRoutePreUtil.getAvoidBusy();
        if (mCheckWidget != null) {
            if (isBusy) {
                mCheckWidget.setChecked(true);
            } else {
                mCheckWidget.setChecked(false);
            }
        }
        return false;
    }

    /**
     * Toggles one choice and always clears the other, so at most one is selected. Clicking a
     * selected choice clears both, which confirm saves as preference 1. Each outcome logs an
     * event: the suggested event when cleared, otherwise the chosen option. Any mode other than 16
     * or 2 changes nothing. Example: with btnChoose1 selected, mode 2 clears it, selects
     * btnChoose2 and logs the highway event.
     */
    private void updateChoose(int mode) {
        switch (mode) {
            case 16:
                if (mChoose1.getObject().isSelected()) {
                    mChoose1.setSelected(false);
                    CldNvStatistics.onEvent("eRouteCondition_Event", "eRouteCondtion_SuggesttedValue");
                } else {
                    mChoose1.setSelected(true);
                    //少走高速
                    CldNvStatistics.onEvent("eRouteCondition_Event", "eRouteCondtion_LeastTollValue");
                }
                mChoose2.setSelected(false);
                break;
            case 2:
                mChoose1.setSelected(false);
                if (mChoose2.getObject().isSelected()) {
                    mChoose2.setSelected(false);
                    CldNvStatistics.onEvent("eRouteCondition_Event", "eRouteCondtion_SuggesttedValue");
                } else {
                    mChoose2.setSelected(true);
                    CldNvStatistics.onEvent("eRouteCondition_Event", "eRouteCondtion_HighWayValue");
                }
                break;
        }
    }

    private void initData() {
    }

    @Override
    protected String getModeName() {
        return "F3.lay";
    }

    protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            // Cancel and the imgAshes widget share one branch, leaving the screen with nothing
            // saved.
            switch (widget.getId()) {
                case WIDGET_ID_IMG_ASHES:
                case WIDGET_ID_BTN_CANCEL:
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_CONFIRM:
                    if (mCheckWidget != null) {
                        CldRoutePreUtil.setAvoidBusy(mCheckWidget.getChecked());
                    }
                    // A selected choice 1 stores 16, a selected choice 2 stores 2, and no
                    // selection stores 1.
                    if (((Button) mChoose1.getObject()).isSelected()) {
                        CldRoutePreUtil.setPreference(16);
                    } else if (((Button) mChoose2.getObject()).isSelected()) {
                        CldRoutePreUtil.setPreference(2);
                    } else {
                        CldRoutePreUtil.setPreference(1);
                    }
                    // The change check below runs after returnMode, and message 2020 goes to
                    // whatever getCurrentMode reports at that point.
                    HFModesManager.returnMode();
                    if (mCheckWidget != null) {
                        // Compares against the values captured in onInit. For example, a stored 1
                        // changed to 16 sends the message, while toggling a choice on and then off
                        // again does not.
                        if (mCheckWidget.getChecked() != isBusy
                                || mRoutePlanMode != CldRoutePreUtil.getPreference()) {
                            HFModesManager.getCurrentMode().sendEmptyMessage(2020);
                        }
                    }
                    break;
                case WIDGET_ID_BTN_CHOOSE1:
                    updateChoose(16);
                    break;
                case WIDGET_ID_BTN_CHOOSE2:
                    updateChoose(2);
                    break;
            }
        }
    }
}
