/*
 * Car-brand picker shown as an expandable list. initControls builds a fixed two-group data set,
 * attaches an adapter that renders group headers and child rows from it, and expands every group.
 * The child-click listener and saveSetting share the data list, the selected group and child
 * indices, and the selected brand name and image id. The listener moves the single "check" flag,
 * and saveSetting packs the selection into an OK result. The return button and a released back key
 * both go through saveSetting, so leaving by either path reports the current selection.
 */
package com.belbetra.navicm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFRadioButtonWidget;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.base.BaseHFModeFragment;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 车型选择-车型总列表
 * 
 */
public class CM_Mode_M27 extends BaseHFModeFragment {
    private static final int                   WIDGET_ID_BTN_M27_RETURN   = 1;

    private static final int                   WIDGET_ID_BTN_M27_LISTVIEW = 2;

    private HFExpandableListWidget             expandableListWidget;

    /**
     * The outer list is the groups and the inner list the rows of a group. Each row map holds
     * "brand", "imgID", "shortcut" and "check", which the adapter and click listener cast to
     * String, Integer and Boolean, so every row needs all four.
     */
    private List<List<HashMap<String, Object>>> mDataList;

    /**
     * Index pair of the row whose "check" is true. The click listener clears the flag at this
     * position before setting the new one, so it must point to an existing row.
     */
    private int                                selectGroup, selectChild; // 选择的分组和组中的编号

    private String                             selectCarBrand   = "";

    private int                                selectImgID;

    private HMIOnCtrlClickListener             listener;

    @Override
    protected String getModeName() {
        return "M27.lay";
    }

    @Override
    protected boolean onInit() {
        initControls();

        return true;
    }

    private void initControls() {
        listener = new HMIOnCtrlClickListener();

        HMIModeUtils.initControl(WIDGET_ID_BTN_M27_RETURN, this, "btnReturn", listener, true, true);

        // 初始化ExpandableListView Demodata
        mDataList = new ArrayList<List<HashMap<String, Object>>>();

        // Each group holds one row here, and a group's header letter comes from its first row's
        // "shortcut".
        ArrayList<HashMap<String, Object>> childlList = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("brand", "奥迪");
        hashMap.put("imgID", 48490);
        hashMap.put("shortcut", "A");
        hashMap.put("check", true);
        childlList.add(hashMap);
        mDataList.add(childlList);

        ArrayList<HashMap<String, Object>> childlList1 = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> hashMap1 = new HashMap<String, Object>();
        hashMap1.put("brand", "别克");
        hashMap1.put("imgID", 48520);
        hashMap1.put("shortcut", "B");
        hashMap1.put("check", false);
        childlList1.add(hashMap1);
        mDataList.add(childlList1);

        // The initial selection, group 0 child 0, matches the row created with "check" set to
        // true, so the first click clears the right flag.
        selectCarBrand = "奥迪";
        selectImgID = 48490;
        selectGroup = 0;
        selectChild = 0;

        expandableListWidget = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(this,
                "lstCollection_Site");
        // Child clicks are routed to MyOnListChildClickInterface, which keeps the selection fields
        // in step with the rows' flags.
        expandableListWidget.setOnChildClickListener(new MyOnListChildClickInterface());

        HMIModeUtils.initListView(WIDGET_ID_BTN_M27_LISTVIEW, this, "lstCollection_Site",
                new MyExpandableListAdapter(this.getContext(), mDataList), null);

        // Every group is expanded so all rows are visible without the user opening headers.
        for (int i = 0; i < mDataList.size(); i++) {
            expandableListWidget.expandGroup(i);
        }
    }

    /**
     * Puts the group and child indices, brand name and image id into the result intent and returns
     * to the previous mode. The false it returns is what onMessageProc hands back for the back
     * key.
     */
    private boolean saveSetting() {
        Intent intent = new Intent();
        intent.putExtra("selectGroup", selectGroup);
        intent.putExtra("selectChild", selectChild);
        intent.putExtra("selectCarBrand", selectCarBrand);
        intent.putExtra("selectImgID", selectImgID);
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
                // Only the key-up of the back key saves; other keys and the key-down fall through
                // to return false.
                return saveSetting();
            }
        }
        return false;
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
            case WIDGET_ID_BTN_M27_RETURN:
                saveSetting();
                break;
            default:
                break;
            }
        }
    }

    class MyExpandableListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        private List<List<HashMap<String, Object>>> mDataList;

        private Context                             mContext;

        public MyExpandableListAdapter(Context context,
                List<List<HashMap<String, Object>>> dataList) {
            this.mContext = context;
            this.mDataList = dataList;
        }

        class ChildViewHolder {
            public HFImageWidget       imgCarIcon;

            public HFLabelWidget       lblCarName;

            public HFRadioButtonWidget rdCheck;
        }

        @Override
        public int getGroupCount() {
            return mDataList.size();
        }

        @Override
        public int getChildCount(int groupPosition) {
            return mDataList.get(groupPosition).size();
        }

        @Override
        public View getGroupData(int groupPosition, View convertView) {
            HFLayerWidget groupLayWidget = (HFLayerWidget) convertView;
            HFLabelWidget groupLable = (HFLabelWidget) HMIModeUtils
                    .findWidgetByName(groupLayWidget, "lblVehicle_Classification");

            // Uses the first row of the group, so a group must not be empty. A missing "shortcut"
            // leaves the label text unchanged.
            String title = (String) mDataList.get(groupPosition).get(0).get("shortcut");
            if (title != null) {
                groupLable.setText(title);
            }
            return convertView;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View convertView) {
            final String brand = (String) mDataList.get(groupPosition).get(childPosition)
                    .get("brand");
            // Unboxing requires "imgID" and "check" to be present; a missing key would throw a
            // NullPointerException.
            final int imgID = (Integer) mDataList.get(groupPosition).get(childPosition).get("imgID");
            final String shortcut = (String) mDataList.get(groupPosition).get(childPosition)
                    .get("shortcut");
            final boolean check = (Boolean) mDataList.get(groupPosition).get(childPosition)
                    .get("check");

            // Widgets are looked up by name unless the row layer already carries a ChildViewHolder
            // as its tag.
            ChildViewHolder holder = null;
            HFLayerWidget childLayWidget = (HFLayerWidget) convertView;
            final Object tag = childLayWidget.getTag();
            if (tag != null) {
                holder = (ChildViewHolder) tag;
            } else {
                holder = new ChildViewHolder();
                holder.imgCarIcon = (HFImageWidget) HMIModeUtils.findWidgetByName(childLayWidget,
                        "imgModels_Details");
                holder.lblCarName = (HFLabelWidget) HMIModeUtils.findWidgetByName(childLayWidget,
                        "lblModels_Details");
                holder.rdCheck = (HFRadioButtonWidget) HMIModeUtils.findWidgetByName(childLayWidget,
                        "rdModels_Details");
            }
            HMIModeUtils.setWidgetDrawable(holder.imgCarIcon, imgID);
            holder.lblCarName.setText(brand);
            // rdModels_Details
            holder.rdCheck.setChecked(check);
            // imglines
            if (getChildCount(groupPosition) == childPosition + 1) {// 组内最后一项，隐藏分隔线
                HMIModeUtils.findWidgetByName(childLayWidget, "imglines").setVisible(false);
            }

            return convertView;
        }

    }

    class MyOnListChildClickInterface implements HFExpandableListWidget.HFOnListChildClickInterface {

        @Override
        public void OnClick(HFBaseWidget sender, HFLayerWidget currentLayerWidget, int groupPos,
                int childPos) {
            // Example: with Audi selected at 0/0, clicking Buick at 1/0 sets row 0/0 "check" to
            // false and row 1/0 "check" to true. It then sets the brand to "别克" and the image id
            // to 48520, and stores 1/0 as the selection.
            mDataList.get(selectGroup).get(selectChild).put("check", false);// 取消之前的选择
            // 设置车型信息
            selectCarBrand = (String) mDataList.get(groupPos).get(childPos).get("brand");
            selectImgID = (Integer) mDataList.get(groupPos).get(childPos).get("imgID");
            // 设置新的选择
            mDataList.get(groupPos).get(childPos).put("check", true);
            selectGroup = groupPos;
            selectChild = childPos;
        }

    }
}
