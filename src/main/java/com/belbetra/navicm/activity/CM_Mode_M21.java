/*
 * Lets the user choose a speed-limit value for one road type, given by the "roadways" intent extra
 * ("highway", "ExpressWay" or "NormalWay"). initControls loads the guidance voice settings into
 * voiceSettings, sets the title from the road type and binds a three-row list. Each row's limit is
 * a base minus 10 times the row index, with a base of 120, 90 or 60 by road type. The adapter
 * labels each row and checks the one equal to the stored value. A tap writes that row's value into
 * the shared key object and voiceSettings, pushes voiceSettings back to the guidance API and
 * refreshes the list.
 */
package com.belbetra.navicm.activity;

import android.content.Intent;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFRadioButtonWidget;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.InitializationBeansKey;

import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPSysEnv;

/**
 * 语音设置
 */
public class CM_Mode_M21 extends BaseHFModeFragment {
    private static final int       WIDGET_ID_BTN_BACK   = 1;
    private HPSysEnv               sysEnv               = null;
    private HFExpandableListWidget mLstCircum           = null;

    private InitializationBeansKey initializationBeansKey = null;
    HPGuidanceAPI.HPGDVoiceSettings voiceSettings;
    private HPGuidanceAPI          pGuidanceApi;
    /**
     * Road-type key from the intent. The adapter and setWaysRate both branch on it, and an unknown
     * value makes every row show 0 and stay unchecked.
     */
    String                         roadways             = "";
    /**
     * Unit suffix appended to each row's number, so 110 is shown as "110km/h".
     */
    String                         uintStr              = "km/h";

    @Override
    protected String getModeName() {
        return "M21.lay";
    }

    @Override
    protected boolean onInit() {
        initializationBeansKey = HMIModeUtils.initializationBeansKey;
        initControls();
        return true;
    }

    private boolean initControls() {
        sysEnv = NaviAppCtx.getHPSysEnv();
        pGuidanceApi = sysEnv.getGuidanceAPI();
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();

        HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn", listener, true, true);
        HFLabelWidget lblSystemSettings = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblSystemSettings");
        voiceSettings = new HPGuidanceAPI.HPGDVoiceSettings();
        // voiceSettings is filled from the guidance API before the adapter is attached, because
        // every row draw compares against these values.
        pGuidanceApi.getVoiceSettings(voiceSettings);

        mLstCircum = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(this, "lstTypes_Dialect");
        // 获取数据
        Intent intent = getIntent();
        if (intent != null) {
            roadways = intent.getStringExtra("roadways");
            // 设置标题名称
            if (roadways != null && lblSystemSettings != null) {
                String titlestr = "";
                // Any other road type leaves the title as an empty string.
                if (roadways.equals("highway")) {
                    titlestr = "高速公路";
                } else if (roadways.equals("ExpressWay")) {
                    titlestr = "快速公路";
                } else if (roadways.equals("NormalWay")) {
                    titlestr = "一般公路";
                }
                lblSystemSettings.setText(titlestr);
            }
        }

        if (mLstCircum != null) {
            mLstCircum.setAdapter(new HMIMenusAdapter());
            mLstCircum.setOnGroupClickListener(new HMIListGroupClickListener());
        }
        return true;
    }

    @Override
    protected boolean onClose() {
        return super.onClose();
    }

    protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
        @Override
        public void OnClick(HFBaseWidget parent, HFLayerWidget sender, int groupPosition) {
            setWaysRate(roadways, groupPosition);

        }
    }

    private class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        @Override
        public int getGroupCount() {
            // Three rows give three limits per road type: highway 120, 110 and 100; expressway 90,
            // 80 and 70; normal road 60, 50 and 40.
            return 3;
        }

        @Override
        public View getGroupData(int groupIndex, View listItem) {

            HFLayerWidget layer = (HFLayerWidget) listItem;
            HFLabelWidget lblSpeed = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblSpeed");
            HFRadioButtonWidget rdMandarin = (HFRadioButtonWidget) HMIModeUtils.findWidgetByName(layer, "rdMandarin");
            Object[] rateInfo = isCheckedCurrentRate(roadways, groupIndex);
            lblSpeed.setText(rateInfo[1] + uintStr);
            // rateInfo[0] holds the checked flag and rateInfo[1] the row's limit, as built by
            // isCheckedCurrentRate.
            Boolean isChecked = (Boolean) rateInfo[0];
            rdMandarin.setChecked(isChecked);
            return listItem;
        }

        @Override
        public int getChildCount(int groupIndex) {
            return 0;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View listItem) {
            return null;
        }
    }

    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
                case WIDGET_ID_BTN_BACK:
                    HFModesManager.returnMode();
                    break;
            }
        }
    }

    /**
     * 设置当前限速
     */
    private void setWaysRate(String ways, int position) {
        // A tap on row 1 of the highway list gives 120 - 1 * 10 = 110. That value is stored both
        // in the key object and in voiceSettings.
        int ratestr;
        if (ways.equals("highway")) {
            ratestr = 120 - position * 10;
            initializationBeansKey.setHighWayRateValue(ratestr);
            voiceSettings.setHighWay(ratestr);
        } else if (ways.equals("ExpressWay")) {
            ratestr = 90 - position * 10;
            initializationBeansKey.setExpressWayRateValue(ratestr);
            voiceSettings.setExpressWay(ratestr);
        } else if (ways.equals("NormalWay")) {
            ratestr = 60 - position * 10;
            initializationBeansKey.setNormalRateValue(ratestr);
            voiceSettings.setNormalWay(ratestr);
        }
        // The settings are pushed even when no branch matched. The refresh then redraws the rows
        // against the updated voiceSettings, so the check moves to the tapped row.
        pGuidanceApi.setVoiceSettings(voiceSettings);
        mLstCircum.notifyDataChanged();
    }

    /**
     * 判断当前可选项与当前限速的匹配
     */
    private Object[] isCheckedCurrentRate(String ways, int position) {
        // Recomputes the same base-minus-10-per-row value as setWaysRate, so the two must stay in
        // step or a saved value would match no row. A stored normal-road limit of 50, for example,
        // checks only row 1.
        Object[] result = new Object[2];
        boolean isChecked = false;
        int rateData = 0;
        if (ways.equals("highway")) {
            if (voiceSettings.getHighWay() == 120 - position * 10) {
                isChecked = true;
            } else {
                isChecked = false;
            }
            rateData = 120 - position * 10;
        } else if (ways.equals("ExpressWay")) {
            if (voiceSettings.getExpressWay() == 90 - position * 10) {
                isChecked = true;
            } else {
                isChecked = false;
            }
            rateData = 90 - position * 10;
        } else if (ways.equals("NormalWay")) {
            if (voiceSettings.getNormalWay() == 60 - position * 10) {
                isChecked = true;
            } else {
                isChecked = false;
            }
            rateData = 60 - position * 10;
        }
        result[0] = isChecked;
        result[1] = rateData;
        return result;
    }

}
