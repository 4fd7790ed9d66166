/*
 * Shows a fixed list of four feedback topics and opens a follow-up feedback mode when one is
 * tapped. onInit reads the search text from the launching intent before binding the return button
 * and the list, so the value is already set when any row click forwards it. The adapter fills each
 * row's label by its position. The group click listener picks the target mode class and a tag for
 * the row, and createIntentMode passes both the tag and the search text on to that mode.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;

/** 
 * 转乘方案-更多反馈
 */
public class CldModeE10_1 extends BaseHFModeFragment {
    /** 控件ID-返回按钮 */
    private final int WIDGET_ID_BTN_RETURN = 1;
    /** 控件-list */
    private HFExpandableListWidget mList = null;
    /** list adapter */
    private HMIMenusAdapter mAdapter = new HMIMenusAdapter();
    /** 线路规划-其他问题 -站点位置错误 */
    private HFLabelWidget mLblList1 = null;
    /** 线路规划-其他问题 -线路规划不合理 */
    private HFLabelWidget mLblList2 = null;
    /** 线路规划-其他问题 -换乘站点不合理*/
    private HFLabelWidget mLblList3 = null;
    /** 线路规划-其他问题 -其他问题*/
    private HFLabelWidget mLblList4 = null;
    /** 界面传递参数 -搜索内容 */
    private String searchKey = "";
    /** 界面传递参数 -跳转界面的信息  */
    private String modeName = "";
    /** 更多列表  */
    private final int LISTNUM = 4;
    
    @Override
    protected boolean onInit() {
        // Reading the intent first matters, because every row click later copies searchKey into
        // the next mode's intent.
        getIntentData();
        initControls();
        return super.onInit();
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected String getModeName() {
        return "E10.lay";
    }

    @Override
    protected boolean initControls() {
        // Registers the return button under id 1, which is the value the click listener's switch
        // compares against.
        bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", new HMIOnCtrlClickListener());
        // If the layout has no widget named "ListErro", the adapter and click listener are never
        // attached and no rows can be tapped, yet initialisation still returns true.
        mList = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListErro");
        if(mList != null){
            mList.setAdapter(mAdapter);
            mList.setOnGroupClickListener(new HMIListGroupClickListener());
        }
        return true;
    }
    
    /**
     * 初始化-界面传递参数
     */
    private void getIntentData(){
        // getStringExtra returns null when the extra is absent, so searchKey can change from its
        // "" default to null, and it is forwarded unchanged.
        searchKey = getIntent().getStringExtra("searchKey");
    }
    
    /** 控件事件监听 */
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
                case WIDGET_ID_BTN_RETURN:
                    HFModesManager.returnMode();
                    break;
                default:
                    break;
            }
        }
    }
    
    /** Adapter */
    protected class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        @Override
        public View getGroupData(int groupPosition, View ItemView) {
            // The supplied item view is reused and cast to a layer, and each position looks up its
            // own named label in it. For example, position 2 finds "lblImpassable" and sets its
            // text to 换乘站点不合理. Positions outside 0–3 return the view unchanged, but getGroupCount
            // keeps positions within that range.
            View convertView = ItemView;
            HFLayerWidget itemLayer = (HFLayerWidget) convertView;
            switch (groupPosition) {
                case 0:
                    mLblList1 = (HFLabelWidget) CldModeUtils.findWidgetByName(itemLayer, "lblLocation");
                    mLblList1.setText("站点位置错误");
                    break;
                case 1:
                    mLblList2 = (HFLabelWidget) CldModeUtils.findWidgetByName(itemLayer, "lblDetours");
                    mLblList2.setText("线路规划不合理");
                    break;
                case 2:
                    mLblList3 = (HFLabelWidget) CldModeUtils.findWidgetByName(itemLayer, "lblImpassable");
                    mLblList3.setText("换乘站点不合理");
                    break;
                case 3:
                    mLblList4 = (HFLabelWidget) CldModeUtils.findWidgetByName(itemLayer, "lblOther");
                    mLblList4.setText("其他问题");
                    break;
                default:
                    break;
            }
            return convertView;
        }

        @Override
        public int getGroupCount() {
            // Four topic rows. None of them has children, so getChildData only hands back the view
            // it was given.
            return LISTNUM;
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition,
                View ItemView) {
            return ItemView;
        }
    }
    
    /** 控件-列表事件监听 */
    protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget layer,
                int groupPosition) {
            // Position 0 opens CldModeE42, and positions 1–3 all open CldModeE44. Those three
            // differ only by the tag, E10_12 to E10_14, so the opened mode must read the
            // "modeName" extra to tell them apart.
            switch (groupPosition) {
                case 0:
                    createIntentMode(CldModeE42.class, "E10_11");
                    break;
                case 1:
                    createIntentMode(CldModeE44.class, "E10_12");
                    break;
                case 2:
                    createIntentMode(CldModeE44.class, "E10_13");
                    break;
                case 3:
                    createIntentMode(CldModeE44.class, "E10_14");
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * 跳转到指定界面
     * @param cls
     * @param modeName
     */
    private void createIntentMode(Class cls, String modeName) {
        // Builds an explicit intent that carries the current search text and the row's tag, then
        // hands it to the modes manager to open.
        Intent intent = new Intent();
        intent.putExtra("searchKey", searchKey);
        intent.putExtra("modeName", modeName);
        intent.setClass(getContext(), cls);
        HFModesManager.createMode(intent, 0);
    }

}
