/*
 * Presents a one-row list that works as an on/off switch for the voice preference stored through
 * CldSettingPreUtil, with 10 for on and 0 for off. When the list binds row 0, the adapter captures
 * the imgChoose1 image and redraws it from the stored value. A row click flips the stored value
 * and redraws the same image. imgChoose1 is shared by the adapter and the click listener and stays
 * null until the row has been bound.
 */
package com.belbetra.cm.ui.more.mode;

import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.setting.CldSettingPreUtil;

public class CldModeM242 extends BaseHFModeFragment {
    /**
     * 返回按钮ID
     */
    private final int    WIDGET_ID_BTN_BACK = 0x01;
    private final int WIDGET_ID_LISTSETUP = 0x02;
    private CldModeM242 mMode;
    private HFExpandableListWidget mListSetUp;
    private HFImageWidget imgChoose1;
    private HMISetAdapter hmisetAdapter;
    @Override
    protected boolean onInit() {
        // initParams and initControls run before super.onInit, so the widgets and listeners exist
        // before the base class call.
        initParams();
        initControls();
        return super.onInit();
    }
    private void initParams() {
        mMode = this;
    }
    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected boolean initControls() {
        // Id 0x01 is attached to the "btnLeft" widget so HMIOnCtrlClickListener can recognise this
        // button by getId.
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft", new HMIOnCtrlClickListener());
        hmisetAdapter = new HMISetAdapter();
        mListSetUp = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListSetUp");
        mListSetUp.setAdapter(hmisetAdapter);
        mListSetUp.setOnGroupClickListener(new HFExpandableListWidget.HFOnListGroupClickInterface() {
            @Override
            public void OnClick(HFBaseWidget widget, HFLayerWidget widgetlayer, int iPos) {
                // Toggle rule: a stored 10 becomes 0 and draws 0xA744. Any other stored value,
                // such as 0 or an unexpected 3, becomes 10 and draws 0xA745. iPos is ignored
                // because the list has a single row.
                if (CldSettingPreUtil.getSettingVoicePreference() == 10) {
                    CldSettingPreUtil.setSettingVoicePreference(0);
                    CldModeUtils.setWidgetDrawable(imgChoose1, 0xA744); //取消选中
                } else {
                    CldSettingPreUtil.setSettingVoicePreference(10);
                    CldModeUtils.setWidgetDrawable(imgChoose1, 0xA745); //选中
                }
            }
        });

        return true;
    }
    
    public class HMISetAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget{
        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupData(int position, View v) {
            HFLayerWidget layer = (HFLayerWidget) v;
            switch (position) {
                case 0:
                    imgChoose1 = (HFImageWidget) layer.findWidgetByName("imgChoose1");
                    break;
                default:
                    break;
            }
            // This runs on every bind, so the image follows the stored preference whenever the row
            // is redrawn, not only after clicks.
            updateChoose(CldSettingPreUtil.getSettingVoicePreference());
            return v;
        }

        @Override
        public View getChildData(int groupposition, int childposition, View v) {
            return null;
        }
    }
    
    /**
     * Only the value 10 draws 0xA745 and every other value draws 0xA744, which matches the toggle
     * rule in the click listener.
     */
    private void updateChoose(int iChoosePosition) {
        switch (iChoosePosition) {
            case 10:
                CldModeUtils.setWidgetDrawable(imgChoose1, 0xA745);
                break;

        default:
            CldModeUtils.setWidgetDrawable(imgChoose1, 0xA744);
            break;
        }
    }

    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            // Clicks from other ids are ignored; the back button hands control to
            // HFModesManager.returnMode.
            if (widget.getId() == WIDGET_ID_BTN_BACK) {
                // 返回按钮
                HFModesManager.returnMode();
            }
        }

    }
    @Override
    protected boolean onReEnter() {
        return super.onReEnter();
    }
    @Override
    protected String getModeName() {
        return "M242.lay";
    }
}
