/*
 * Lets the user choose the dialect for voice output from four fixed rows. onInit takes the voice
 * API and the shared initializationBeansKey, then builds an expandable list with four groups and
 * no children. Each group shows one LanguageKinds entry, with its radio checked when that name
 * equals useLanguage. Tapping a different row sets the dialect code on the voice API and stores
 * the name at once. The back button and onClose write the name back again if it differs from the
 * stored one.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.os.Message;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFRadioButtonWidget;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.InitializationBeansKey;

import hmi.packages.HPSysEnv;
import hmi.packages.HPVoiceAPI;

public class CM_Mode_M5 extends BaseHFModeFragment
{
    
    private static final int WIDGET_ID_BTN_BACK = 0x01; // 返回0x01
    private HPSysEnv sysEnv = null;
    
    private HFExpandableListWidget mLstCircum = null;
    
    private HPVoiceAPI pVoiceApi;
    /**
     * Default only; initControls overwrites it with the stored value before the list is filled.
     */
    private String useLanguage = "普通话";
    /**
     * Group index is used as an index into this array by both the adapter and the click listener.
     * The click switch maps each index to a dialect code, so reordering means updating both.
     */
    private String[] LanguageKinds = new String[] { "普通话", "广东话", "四川话", "台湾话" };
    private InitializationBeansKey initializationBeansKey = null;
    
    @Override
    protected boolean onInit() {
        sysEnv = NaviAppCtx.getHPSysEnv();
        pVoiceApi = sysEnv.getVoiceAPI();
        initializationBeansKey = HMIModeUtils.initializationBeansKey;
        
        initControls();
        return true;
    }
    
    @Override
    protected String getModeName() {
        return "M5.lay";
    }
    
    private boolean initControls() {
        HMIOnCtrlClickListener clickListener = new HMIOnCtrlClickListener();
        HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn", clickListener, true, true);
        
        // Loaded before the adapter is attached, so the first render checks the stored row.
        useLanguage = initializationBeansKey.getUseLanguageValue();
        mLstCircum = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(this, "lstTypes_Dialect");
        if (mLstCircum != null) {
            mLstCircum.setAdapter(new HMIMenusAdapter());
            mLstCircum.setOnGroupClickListener(new HMIListGroupClickListener());
        }
        
        setOnMessageListener(new HMIOnMessageListener());
        return true;
    }
    
    @Override
    protected boolean onClose() {
        // 关闭时若当前语言与保存的不一致，则保存当前语言
        String useLanguage_ = initializationBeansKey.getUseLanguageValue();
        // Writes only when the stored name differs from the one picked on this screen.
        if (!useLanguage_.equals(useLanguage)) {
            initializationBeansKey.setUseLanguageValue(useLanguage);
        }
        
        return super.onClose();
    }
    
    private class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget
    {
        
        // 用于加载数据模式的扩展折叠列表项GroupItem部件，在该方法中加载并填充该部件，并返回该部件对象
        @Override
        public View getGroupData(int groupID, View view) {
            
            // The view passed in is the group item layer; its label and radio are looked up by
            // name inside it.
            HFLayerWidget layout = (HFLayerWidget) view;
            HFLabelWidget lblMandarin = (HFLabelWidget) HMIModeUtils.findWidgetByName(layout, "lblMandarin");
            HFRadioButtonWidget radioButton = (HFRadioButtonWidget) HMIModeUtils.findWidgetByName(layout, "rdMandarin");
            // The radio is set only when the label is found. Its state comes from name equality,
            // so useLanguage "四川话" checks row 2 and unchecks the others.
            if (lblMandarin != null) {
                lblMandarin.setText(LanguageKinds[groupID]);
                if (useLanguage.equals(LanguageKinds[groupID])) {
                    radioButton.setChecked(true);
                } else {
                    radioButton.setChecked(false);
                }
            }
            return view;
        }
        
        // 用于加载数据模式的扩展折叠列表项ChildItem部件，在该方法中加载并填充该部件，并返回该部件对象
        @Override
        public View getChildData(int groupID, int childID, View childView) {
            return null;
        }
        
        // 返回扩展折叠组项（GroupItem）的个数
        @Override
        public int getGroupCount() {
            // Matches the four entries of LanguageKinds; a larger count would index past the array
            // in getGroupData.
            return 4;
        }
        
        // 返回扩展折叠组项（GroupItem）中子项（ChildItem）的个数
        @Override
        public int getChildCount(int groupID) {
            // Zero children per group, so the rows act as a flat list and getChildData has nothing
            // to build.
            return 0;
        }
        
    }
    
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface
    {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
            
                // Returns without writing the language itself; the tap handler has already stored
                // any change.
                case 10006:
                    HFModesManager.returnMode();
                    break;
            }
        }
    }
    
    protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface
    {
        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget parent, int groupPosition) {
            
            // Tapping the row already in use neither resets the dialect nor writes the setting.
            if (!useLanguage.equals(LanguageKinds[groupPosition])) {
                useLanguage = LanguageKinds[groupPosition];
                // The code passed to setDialect is not the row index: row 0 passes 0, row 1 passes
                // 3, row 2 passes 1, row 3 passes 2.
                switch (groupPosition) {
                    case 0:
                        // 普通话
                        pVoiceApi.setDialect(0);
                        break;
                    case 1:
                        // 广东话
                        pVoiceApi.setDialect(3);
                        break;
                    case 2:
                        // 四川话
                        pVoiceApi.setDialect(1);
                        break;
                    case 3:
                        // 台湾话
                        pVoiceApi.setDialect(2);
                        break;
                }
                // Stored immediately, so the choice persists however the screen is left.
                initializationBeansKey.setUseLanguageValue(useLanguage);
            }
        }
        
    }
    
    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface
    {
        @Override
        public void onClick(HFBaseWidget widget) {
            
            switch (widget.getId()) {
                case WIDGET_ID_BTN_BACK:
                    // 返回时若语言被修改，则保存当前语言
                    String useLanguage_ = initializationBeansKey.getUseLanguageValue();
                    if (!useLanguage_.equals(useLanguage)) {
                        initializationBeansKey.setUseLanguageValue(useLanguage);
                    }
                    HFModesManager.returnMode();
                    break;
                
            }
        }
    }
}
