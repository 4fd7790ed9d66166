/*
 * Shows and edits a route preference (code 16, 2 or neither), avoid-busy and limit-drive
 * checkboxes, a plan-route toggle and three truck sizes. onInit reads the intent, binds one of two
 * widget sets chosen by isHaveLimit, and then fills them from CldRoutePreUtil and CldTruckLibUtil.
 * Clicks toggle selections and copy them into CldTruckLibUtil static flags, which onResume reads
 * back when type is "2". After CldModeY1_M returns, onReEnter reloads the size labels. On confirm
 * the dialog compares the new values with baselines taken at start and sends message 2020 only
 * when something differs.
 */
package com.belbetra.hy.ui.route.mode;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSwitchWidget;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.hy.ui.truck.mode.CldModeY1_M;
import com.belbetra.hy.util.truck.CldTruckLibUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

/**
 * Route-preference and truck-dimension dialog. Changes are written to CldRoutePreUtil and
 * CldTruckLibUtil on confirm (the sizes also by CldModeY1_M, which the size buttons open);
 * cancel and back clear the truck parameters instead.
 */
public class CldModeF3H extends BaseHFModeFragment {

    /**
     * Extra key that tells CldModeY1_M which size to edit: "height", "width" or "weight".
     */
    public static final String    KEY_Y1_TRUCKPARAM          = "KEY_Y1_TRUCKPARAM";
    /**
     * Both widget sets in initControls bind these same IDs, so the click switch works in either
     * layout.
     */
    private final int             WIDGET_ID_BTN_CANCEL       = 1;
    private final int             WIDGET_ID_BTN_CONFIRM      = 2;
    private final int             WIDGET_ID_CHECKBOX         = 3;
    private final int             WIDGET_ID_CHECKBOX2        = 4;
    private final int             WIDGET_ID_LAYER_TOOLBAR    = 5;
    private final int             WIDGET_ID_IMG_ASHES        = 6;
    private final int             WIDGET_ID_BTN_CHOOSE1      = 7;
    private final int             WIDGET_ID_BTN_CHOOSE2      = 8;
    private final int             WIDGET_ID_BTN_HEIGHT       = 9;
    private final int             WIDGET_ID_BTN_BREADTH      = 10;
    private final int             WIDGET_ID_BTN_WEIGHT       = 11;
    private final int             WIDGET_ID_IMG_CHOOSE3      = 12;
    private HMIONCtrlClickListener mClickListener             = new HMIONCtrlClickListener();
    private HFCheckBoxWidget      mCheckWidget1;
    private HFCheckBoxWidget      mCheckWidget2;
    private HFLabelWidget         lblHeight1;
    private HFLabelWidget         lblBreadth1;
    private HFLabelWidget         lblWeight1;
    private HFLayerWidget         layPreferences1;
    private HFLayerWidget         layPreferences2;
    private HFLayerWidget         layPreferences21;
    private HFButtonWidget        btnTraffic;
    private HFButtonWidget        mChoose1;
    private HFButtonWidget        mChoose2;
    private HFButtonWidget        mChoose3;
    private boolean               isPortrait                 = true;
    private boolean               isBusy;                                                     // 是否躲避拥堵
    private boolean               isLimit;                                                    // 是否限行
    /**
     * Baseline preference, read in onInit; confirm compares the saved preference against it.
     */
    private int                   mRoutePlanMode             = 1;
    private Intent                intent;
    /**
     * Defaults to true when there is no intent or no extra; false selects the alternate widget
     * names and the shifted layer layout.
     */
    private boolean               ishaveLimit                = true;
    private String                type                       = "";
    /**
     * Static, so these baselines outlive the instance; they load when the class loads and reload
     * in onInit only when type is "1". Confirm compares the saved sizes against them.
     */
    private static String         isHeight                   = CldTruckLibUtil.getTruckHeight();
    private static String         isWidth                    = CldTruckLibUtil.getTruckWidth();
    private static String         isWeight                   = CldTruckLibUtil.getTruckWeight();

    public CldModeF3H() {
        // Read in the constructor, before onInit; it gives the checkbox its first state and is the
        // limit-drive baseline for confirm.
        isLimit = CldRoutePreUtil.getLiMitDrive();
    }

    @Override
    protected boolean onInit() {
        intent = getIntent();
        if (intent != null) {
            ishaveLimit = intent.getBooleanExtra("isHaveLimit", true);
            // type is null when the extra is absent, which the isEmpty check below allows for.
            type = intent.getStringExtra("type");
        }

        if (!TextUtils.isEmpty(type) && type.equals("1")) {
            // 进入车辆等其他分类，储存车辆数据
            isHeight = CldTruckLibUtil.getTruckHeight();
            isWidth = CldTruckLibUtil.getTruckWidth();
            isWeight = CldTruckLibUtil.getTruckWeight();

            // Copies the same snapshot into the old_truk* statics of CldTruckLibUtil.
            CldTruckLibUtil.old_trukhigh = isHeight;
            CldTruckLibUtil.old_trukwidth = isWidth;
            CldTruckLibUtil.old_trukweight = isWeight;
        }
        isBusy = CldRoutePreUtil.getAvoidBusy();
        mRoutePlanMode = CldRoutePreUtil.getPreference();
        isPortrait = CldModeUtils.isPortraitScreen();
        // Order matters: initLayers reads btnTraffic's bound, and initData and updateChoose use
        // the widgets, so controls must be bound first.
        initControls();
        initLayers();
        initData();
        // updateChoose toggles instead of setting. With stored 16 and mChoose1 not selected, it
        // selects mChoose1, sets islessway true and clears mChoose2. Stored 1 falls to default and
        // changes nothing. It also logs a statistics event.
        updateChoose(CldRoutePreUtil.getPreference());
        return super.onInit();
    }

    private void initData() {
        if (CldRoutePreUtil.getAvoidBusy()) {
            mCheckWidget1.setChecked(true);
        } else {
            mCheckWidget1.setChecked(false);
        }

        if (isLimit) {
            mCheckWidget2.setChecked(true);
        } else {
            mCheckWidget2.setChecked(false);
        }

        // An empty size shows placeholder text; confirm later parses whatever the label holds.
        if (TextUtils.isEmpty(CldTruckLibUtil.getTruckHeight())) {
            lblHeight1.setText("未选择");
        } else {
            lblHeight1.setText(CldTruckLibUtil.getTruckHeight());
        }
        if (TextUtils.isEmpty(CldTruckLibUtil.getTruckWidth())) {
            lblBreadth1.setText("未选择");
        } else {
            lblBreadth1.setText(CldTruckLibUtil.getTruckWidth());
        }
        if (TextUtils.isEmpty(CldTruckLibUtil.getTruckWeight())) {
            lblWeight1.setText("未选择");
        } else {
            lblWeight1.setText(CldTruckLibUtil.getTruckWeight());
        }

        if ("1".equals(type)) {
        }

    }

    @Override
    protected boolean initControls() {
        mCheckWidget1 = (HFCheckBoxWidget) CldModeUtils.initControl(WIDGET_ID_CHECKBOX, this, "CheckBox1", mClickListener,
                true, true);
        mCheckWidget2 = (HFCheckBoxWidget) CldModeUtils.initControl(WIDGET_ID_CHECKBOX2, this, "CheckBox2",
                mClickListener, true, true);
        bindControl(WIDGET_ID_IMG_ASHES, "imgAshes", mClickListener);
        bindControl(WIDGET_ID_BTN_CHOOSE1, "btnChoose1", mClickListener);
        bindControl(WIDGET_ID_BTN_CHOOSE2, "btnChoose2", mClickListener);
        // Each branch binds the same IDs to differently named widgets and takes the size labels
        // from the matching layout.
        if (ishaveLimit) {
            bindControl(WIDGET_ID_IMG_CHOOSE3, "btnProject", mClickListener);
            bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel", mClickListener);
            bindControl(WIDGET_ID_BTN_CONFIRM, "btnConfirm", mClickListener);
            bindControl(WIDGET_ID_BTN_HEIGHT, "btnHeight", mClickListener);
            bindControl(WIDGET_ID_BTN_BREADTH, "btnBreadth", mClickListener);
            bindControl(WIDGET_ID_BTN_WEIGHT, "btnWeight", mClickListener);

            lblHeight1 = getLabel("lblHeight1");
            lblBreadth1 = getLabel("lblBreadth1");
            lblWeight1 = getLabel("lblWeight1");
        } else {

            bindControl(WIDGET_ID_BTN_HEIGHT, "btnHeight1", mClickListener);
            bindControl(WIDGET_ID_BTN_BREADTH, "btnBreadth1", mClickListener);
            bindControl(WIDGET_ID_BTN_WEIGHT, "btnWeight1", mClickListener);
            bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel2", mClickListener);
            bindControl(WIDGET_ID_BTN_CONFIRM, "btnConfirm1", mClickListener);
            bindControl(WIDGET_ID_IMG_CHOOSE3, "btnProject1", mClickListener);

            lblHeight1 = getLabel("lblHeight2");
            lblBreadth1 = getLabel("lblBreadth3");
            lblWeight1 = getLabel("lblWeight3");
        }
        mChoose1 = getButton(WIDGET_ID_BTN_CHOOSE1);
        mChoose2 = getButton(WIDGET_ID_BTN_CHOOSE2);
        mChoose3 = getButton(WIDGET_ID_IMG_CHOOSE3);
        btnTraffic = getButton("btnTraffic");
        // The flag takes the clicked value before the network check; with no connection only the
        // widget is reset to unchecked.
        mCheckWidget1.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {

            @Override
            public void onCheckedChanged(HFBaseWidget iwidget, boolean isChecked) {
                CldTruckLibUtil.isAvoidBusy = isChecked;
                if (!CldNaviUtil.isNetConnected()) {
                    mCheckWidget1.setChecked(false);
                }
                if (isChecked) {
                    // Logged only when the box turns on.
                    CldLog.d("Statistics", "onEvent");
                    CldNvStatistics.onEvent("eRouteCondition_Event",
                            "eRouteCondtion_AvoidTmcValue");
                }
            }
        });

        mCheckWidget2.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {

            @Override
            public void onCheckedChanged(HFBaseWidget iwidget, boolean isChecked) {
            }
        });
        return true;
    }

    @Override
    protected boolean initLayers() {
        layPreferences1 = getLayer("layPreferences1");
        layPreferences2 = getLayer("layPreferences2");
        layPreferences21 = getLayer("layPreferences21");
        // Without limits, layPreferences1 moves down by btnTraffic's height. For example, a top of
        // 100 and a button height of 60 give a new top of 160.
        if (!ishaveLimit) {
            layPreferences1.setVisibility(View.VISIBLE);
            layPreferences2.setVisibility(View.GONE);
            layPreferences21.setVisibility(View.VISIBLE);
            HFWidgetBound bound = layPreferences1.getBound();
            bound.setTop(bound.getTop() + btnTraffic.getBound().getHeight());
            layPreferences1.setBound(bound);
        } else {
            layPreferences1.setVisibility(View.VISIBLE);
            layPreferences2.setVisibility(View.VISIBLE);
            layPreferences21.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * 16 and 2 are the two codes that confirm writes back. Selecting one always clears the other,
     * so at most one is selected. CldTruckLibUtil.islessway and ishighway follow mChoose1 and
     * mChoose2.
     */
    private void updateChoose(int chooseId) {
        switch (chooseId) {
        case 16:
            // Pressing the selected option clears it and leaves neither selected, which confirm
            // saves as preference 1.
            if (mChoose1.getObject().isSelected()) {
                CldTruckLibUtil.islessway = false;
                mChoose1.setSelected(false);
                CldNvStatistics.onEvent("eRouteCondition_Event",
                        "eRouteCondtion_SuggesttedValue");
            } else {
                CldTruckLibUtil.islessway = true;
                mChoose1.setSelected(true);
                CldNvStatistics.onEvent("eRouteCondition_Event",
                        "eRouteCondtion_LeastTollValue");
            }
            CldTruckLibUtil.ishighway = false;
            mChoose2.setSelected(false);
            break;
        case 2:
            CldTruckLibUtil.islessway = false;
            mChoose1.setSelected(false);
            if (mChoose2.getObject().isSelected()) {
                CldTruckLibUtil.ishighway = false;
                mChoose2.setSelected(false);
                CldNvStatistics.onEvent("eRouteCondition_Event",
                        "eRouteCondtion_SuggesttedValue");
            } else {
                CldTruckLibUtil.ishighway = true;
                mChoose2.setSelected(true);
                CldNvStatistics.onEvent("eRouteCondition_Event",
                        "eRouteCondtion_HighWayValue");
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onResume() {
        // Type "2" restores the selections from CldTruckLibUtil statics, which keep the choices
        // across instances.
        if ("2".equals(type)) {
            mChoose3.setSelected(CldTruckLibUtil.isWeight_PlanRoute);
            mChoose1.setSelected(CldTruckLibUtil.islessway);
            mChoose2.setSelected(CldTruckLibUtil.ishighway);
            mCheckWidget1.setChecked(CldTruckLibUtil.isAvoidBusy);
        }
        super.onResume();
    }

    private void updatePlanRoute() {
        // Plain toggle; confirm does not save isWeight_PlanRoute, so it exists only in the
        // CldTruckLibUtil static.
        if (((Button) mChoose3.getObject()).isSelected()) {
            mChoose3.setSelected(false);
            CldTruckLibUtil.isWeight_PlanRoute = false;
        } else {
            CldTruckLibUtil.isWeight_PlanRoute = true;
            mChoose3.setSelected(true);
        }
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument arg) {
        // key event: back key released
        if (arg.eventType == HPWidgetEventType.eWidgetEventType_Key) {
            // Only the release of the back key counts; the key-down is left unhandled and returns
            // false.
            if (arg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK
                    && arg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
                // Same effect as cancel: parameters cleared, previous mode restored.
                CldTruckLibUtil.clearTruckParam();
                HFModesManager.returnMode();
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onReEnter() {
        // CldModeY1_M has saved the sizes; confirm saves what the labels show, so show them.
        lblHeight1.setText(TextUtils.isEmpty(CldTruckLibUtil.getTruckHeight()) ? "未选择" : CldTruckLibUtil.getTruckHeight());
        lblBreadth1.setText(TextUtils.isEmpty(CldTruckLibUtil.getTruckWidth()) ? "未选择" : CldTruckLibUtil.getTruckWidth());
        lblWeight1.setText(TextUtils.isEmpty(CldTruckLibUtil.getTruckWeight()) ? "未选择" : CldTruckLibUtil.getTruckWeight());
        return super.onReEnter();
    }

    @Override
    protected String getModeName() {
        return "F3.lay";
    }

    protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            // The size buttons open the truck parameter screen, which saves and comes back here.
            Intent intent = new Intent(getContext(), CldModeY1_M.class)
                    .putExtra(CldTruckLibUtil.KEY_Y1_TRUCKPARAM_HASSET, true);
            // A new intent is built on every click, but only the three size buttons use it; this
            // local shadows the intent field.
            switch (widget.getId()) {
            case WIDGET_ID_BTN_CANCEL:
                CldTruckLibUtil.clearTruckParam();
                HFModesManager.returnMode();
                break;
            case WIDGET_ID_BTN_CONFIRM:
                // mChoose1 is checked first, but updateChoose keeps at most one selected, so the
                // order rarely decides.
                if (((Button) mChoose1.getObject()).isSelected()) {
                    CldRoutePreUtil.setPreference(16);
                } else if (((Button) mChoose2.getObject()).isSelected()) {
                    CldRoutePreUtil.setPreference(2);
                } else {
                    CldRoutePreUtil.setPreference(1);
                }

                CldRoutePreUtil.setAvoidBusy(mCheckWidget1.getChecked());
                CldRoutePreUtil.setLimitDrive(mCheckWidget2.getChecked());
                // Sizes are saved from the label text, so the labels must match CldTruckLibUtil,
                // which initData and onReEnter ensure.
                CldTruckLibUtil.saveTruckParam(CldNumber.parseFloat(lblHeight1.getText().toString()),
                        CldNumber.parseFloat(lblBreadth1.getText().toString()),
                        CldNumber.parseFloat(lblWeight1.getText().toString()));

                CldSetting.put("KEY_Y1_TRUCKPARAM_HASSET", true);
                // returnMode runs before the check, so getCurrentMode below is the mode being
                // returned to.
                HFModesManager.returnMode();
                // The setters already ran, so stored values are compared with the start baselines.
                // For example, if only the weight changed from "10" to "12", the equals fails and
                // message 2020 is sent.
                if (mCheckWidget1.getChecked() == isBusy && isLimit == CldRoutePreUtil.getLiMitDrive()
                        && mRoutePlanMode == CldRoutePreUtil.getPreference()
                        && CldTruckLibUtil.getTruckHeight().equals(isHeight)
                        && CldTruckLibUtil.getTruckWidth().equals(isWidth)
                        && CldTruckLibUtil.getTruckWeight().equals(isWeight)) {
                    return;
                }
                HFModesManager.getCurrentMode().sendEmptyMessage(2020);
                break;
            case WIDGET_ID_IMG_CHOOSE3:
                updatePlanRoute();
                break;
            case WIDGET_ID_BTN_CHOOSE1:
                updateChoose(16);
                break;
            case WIDGET_ID_BTN_CHOOSE2:
                updateChoose(2);
                break;
            case WIDGET_ID_IMG_ASHES:
                break;
            case WIDGET_ID_BTN_HEIGHT:
                // The extra picks which size CldModeY1_M edits; the other two cases differ only in
                // this value.
                intent.putExtra(KEY_Y1_TRUCKPARAM, "height");
                HFModesManager.createMode(intent);
                break;
            case WIDGET_ID_BTN_BREADTH:
                intent.putExtra(KEY_Y1_TRUCKPARAM, "width");
                HFModesManager.createMode(intent);
                break;
            case WIDGET_ID_BTN_WEIGHT:
                intent.putExtra(KEY_Y1_TRUCKPARAM, "weight");
                HFModesManager.createMode(intent);
                break;
            case WIDGET_ID_CHECKBOX:
                break;
            case WIDGET_ID_CHECKBOX2:
                break;
            }
        }
    }
}
