/*
 * Vehicle-type picker with an on/off checkbox that shows or hides a flat list of two cars.
 * Clicking a list entry moves the single "isChecked" flag and records that car's name and image
 * id. The checkbox listener, the group-click listener and saveSetting share the enable flag, the
 * data list and the selection fields. Leaving through the return button or a released back key
 * calls saveSetting, which returns the car name, image id and enable flag in an OK result.
 */
package com.belbetra.navicm.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFRadioButtonWidget;
import cnv.hf.widgets.HFSwitchWidget;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.base.BaseHFModeFragment;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 车型选择
 */

public class CM_Mode_M28 extends BaseHFModeFragment {
    private static final int        WIDGET_ID_BTN_M28_RETURN   = 1;

    /**
     * Clicks from the checkbox reach HMIOnCtrlClickListener but fall into its default branch; the
     * checked-change listener handles its state instead.
     */
    private static final int        WIDGET_ID_CKB_M28_CHECK  = 2;
    
    private HFCheckBoxWidget        cBoxWidget;

    private HFExpandableListWidget  listWidget;

    private HFLayerWidget           listLayerWidget;

    /**
     * Each entry maps "imgID", "carName" and "isChecked", which the adapter and click listener
     * cast to Integer, String and Boolean, so every entry needs all three.
     */
    private ArrayList<Map<String, Object>> mDataList;

    private String                  selectCarName = "";

    private int                     selectImgID;

    /**
     * Starts at the int default 0, which is the entry created with "isChecked" true.
     */
    private int                     selectIndex;                 // 选中的车型的索引

    private HMIOnCtrlClickListener  listener;

    /**
     * True when the checkbox is checked; returned as the "enable" extra.
     */
    private boolean                 enable;
    
    @Override
    protected String getModeName() {
        return "M28.lay";
    }

    @Override
    protected boolean onInit() {
        initControls();
        return true;
    }

    private void initControls() {
        listener = new HMIOnCtrlClickListener();

        HMIModeUtils.initControl(WIDGET_ID_BTN_M28_RETURN, this, "btnReturn", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_CKB_M28_CHECK, this, "cbOn_Special_Tips", listener, true, true);

        cBoxWidget = (HFCheckBoxWidget) HMIModeUtils.findWidgetByName(this, "cbOn_Special_Tips");
        cBoxWidget.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {

            @Override
            public void onCheckedChanged(HFBaseWidget sender,
                    boolean isChecked) {
                // Here visibility and enable change together, so the enable value in the result
                // matches whether the list is shown.
                if (isChecked) {
                    listWidget.setVisible(true);
                    enable = true;
                } else {
                    listWidget.setVisible(false);
                    enable = false;
                }
                
            }
        });
        
        // Reads the checkbox's starting state. The list visibility is set from it at the end of
        // initControls, once listWidget has been found.
        enable = cBoxWidget.getChecked();
        
        listWidget = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(this, "lstGrouping");

        mDataList = new ArrayList<Map<String, Object>>();
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("imgID", 48490);
        item.put("carName", "奥迪");
        item.put("isChecked", true);
        mDataList.add(item);

        item = new HashMap<String, Object>();
        item.put("imgID", 48520);
        item.put("carName", "别克");
        item.put("isChecked", false);
        mDataList.add(item);

        // The list is used flat: each car is a group with no children, so selection is driven by
        // group clicks.
        listWidget.setAdapter(new MyExpandableListAdapter(mDataList));

        // 记录默认勾选的车辆的图片和车名
        selectImgID = (Integer) mDataList.get(selectIndex).get("imgID");
        // With selectIndex 0, the default selection is the first entry, so image id 48490 and its
        // name are recorded before any click.
        selectCarName = (String) mDataList.get(selectIndex).get("carName");

        // Example: with entry 0 selected, clicking entry 1 clears entry 0's flag and sets entry
        // 1's. It then records image id 48520 and the second name, and stores 1 as selectIndex.
        // Clicking the already selected entry clears and resets the same flag.
        listWidget.setOnGroupClickListener(new HFExpandableListWidget.HFOnListGroupClickInterface() {

            @Override
            public void OnClick(HFBaseWidget sender,
                    HFLayerWidget currentLayerWidget, int pos) {
                // 设置之前勾选的选项的 isChecked 的值为false
                mDataList.get(selectIndex).put("isChecked", false);

                // 勾选当前选项
                mDataList.get(pos).put("isChecked", true);

                // 记录被选中的车辆的图片和车名
                selectImgID = (Integer) mDataList.get(pos).get("imgID");
                selectCarName = (String) mDataList.get(pos).get("carName");
                // 记录当前被选择的选项的索引
                selectIndex = pos;

            }
        });

        for (int i = 0; i < mDataList.size(); i++) {
            listWidget.expandGroup(i);
        }

        listLayerWidget = findLayerByName("layGrouping");
        if (enable) {
            listWidget.setVisible(true);
        } else {
            listWidget.setVisible(false);
        }
    }

    /**
     * Reports the current selection and the enable flag even when the list is hidden, then returns
     * to the previous mode. onMessageProc returns its false for the back key.
     */
    private boolean saveSetting() {
        Intent intent = new Intent();
        intent.putExtra("selectCarName", selectCarName);
        intent.putExtra("selectImgID", selectImgID);
        intent.putExtra("enable", enable);
        this.setResult(Activity.RESULT_OK, intent);
        HFModesManager.returnMode();
        return false;
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument widgetEventArgs) {
        if (widgetEventArgs.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {// 判断是否为按键事件
            HPWidgetEvent.HPWidgetKeyArgument KeyArgument = widgetEventArgs.getKeyEventArgs();
            int mKeyCode = KeyArgument.getKeyCode();

            // 处理物理键返回响应
            if (mKeyCode == KeyEvent.KEYCODE_BACK
                    && widgetEventArgs.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
                // Only the key-up of the back key saves; any other key event returns false.
                return saveSetting();
            }
        }
        return false;
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
            case WIDGET_ID_BTN_M28_RETURN:
                saveSetting();
                break;
            default:
                break;
            }
        }
    }

    class MyExpandableListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        private List<Map<String, Object>> mDatalList;

        public MyExpandableListAdapter(List<Map<String, Object>> list) {
            mDatalList = list;
        }

        @Override
        public int getGroupCount() {
            return mDatalList.size();
        }

        @Override
        public int getChildCount(int groupPosition) {
            // 因为是一维数组，所以不需要子项，此处返回0即可
            return 0;
        }

        @Override
        public View getGroupData(int groupPosition, View convertView) {
            // Row widgets are looked up by name on each call. A missing label or radio button is
            // skipped, but the image id and flag must be present to unbox.
            HFLayerWidget layerWidget = (HFLayerWidget) convertView;

            // 获得车款条目中的子控件
            HFImageWidget imgWidget = (HFImageWidget) HMIModeUtils.findWidgetByName(layerWidget,
                    "imgLogo");
            HFLabelWidget lable = (HFLabelWidget) HMIModeUtils.findWidgetByName(layerWidget,
                    "lblBack");
            HFRadioButtonWidget radioBtn = (HFRadioButtonWidget) HMIModeUtils.findWidgetByName(
                    layerWidget, "rdMandarin");

            // 获得车款条目中的控件所需要的数据
            int imgID = (Integer) mDatalList.get(groupPosition).get("imgID");
            String carName = (String) mDatalList.get(groupPosition).get("carName");
            boolean rdBtnCheck = (Boolean) mDatalList.get(groupPosition).get("isChecked");

            // 设置控件的数据
            HMIModeUtils.setWidgetDrawable(imgWidget, imgID);
            if (lable != null) {
                lable.setText(carName);
            }
            if (radioBtn != null) {
                radioBtn.setChecked(rdBtnCheck);
            }
            return convertView;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition,
                View convertView) {
            // 因为是一维数组，所以不需要子项，此处返回convertView即可
            return convertView;
        }

    }
}
