/*
 * Lists the sub-districts of one district picked in CldModeL13 and stores the chosen full name.
 * onInit reads districtId, districtName and pName from the intent and prepends a row for the whole
 * district. It must call initControls before building the adapter, because initControls is where
 * listViewDist is found. Tapping a row joins pName, districtName and the row name, saves the
 * result through CldKAccountUtil, and returns to L1_h in truck mode or L1 otherwise.
 */
package com.belbetra.cm.ui.ucenter.mode;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.ucenter.util.CldUcenterUiUtils;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.mapapi.search.CldSearchUtils;

import hmi.packages.HPPOISearchAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * 位置地址列表<br>
 */
public class CldModeL131 extends BaseHFModeFragment {
    private final int WIDGET_ID_BTN_RETURN = 1;
    private HFExpandableListWidget listViewDist = null;
    HFLayerWidget layList;
    HFLayerWidget layList1;
    private HMILstAdapter mAdapter = null;
    private String districtName = "";
    private int districtId = 0;
    private String pName = "";
    /**
     * Rows in display order, with a whole-district entry at index 0; the adapter and the click
     * listener both index it by position.
     */
    private ArrayList<HPPOISearchAPI.HPPSDistrictInfo> lstOfChildDist = null;

    @Override
    protected boolean onInit() {
        Intent intent = getIntent();
        // These keys match the extras that CldModeL13's child click listener puts on the intent.
        districtId = intent.getIntExtra("districtId", 0);
        districtName = intent.getStringExtra("districtName");
        pName = intent.getStringExtra("pName");

        // The new item at index 0 carries the district's own name and ID, so picking it selects
        // the whole district.
        lstOfChildDist = CldSearchUtils.getChildrenList(districtId);
        HPPOISearchAPI.HPPSDistrictInfo item = new HPPOISearchAPI.HPPSDistrictInfo();
        item.Name = districtName;
        item.ID = districtId;
        lstOfChildDist.add(0, item);
        initControls();
        mAdapter = new HMILstAdapter();
        mAdapter.getList().addAll(lstOfChildDist);
        listViewDist.setAdapter(mAdapter);
        listViewDist.expandGroup(-1);
        return super.onInit();
    }

    /**
     * Refreshes the list when this mode is entered again.
     */
    @Override
    protected boolean onReEnter() {
        listViewDist.notifyDataChanged();
        listViewDist.expandGroup(-1);
        return super.onReEnter();
    }

    @Override
    protected boolean initControls() {
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
        listViewDist = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListSearch");
        listViewDist.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
        layList = getLayer("layList");
        layList1 = getLayer("layList1");

        getLabel("lblTitle").setText(districtName);
        // Only layList is used here; layList1 stays hidden.
        layList1.setVisible(false);
        CldModeUtils.initControl(WIDGET_ID_BTN_RETURN, this, "btnLeft", listener, true, true);
        return true;
    }

    @Override
    protected String getModeName() {
        return "S4.lay";
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            int id = widget.getId();
            switch (id) {
                case WIDGET_ID_BTN_RETURN:
                    HFModesManager.returnMode();
                    break;

            }
        }
    }

    /**
     * A flat list: every row is a group, and getChildCount is always 0.
     */
    private class HMILstAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        List<Object> list = new ArrayList<Object>();

        public List<Object> getList() {
            return list;
        }

        @Override
        public int getGroupCount() {
            return list.size();
        }

        @Override
        public View getGroupData(int position, View view) {
            HFLayerWidget layGroup = (HFLayerWidget) view;

            HFLabelWidget lblAreaName = (HFLabelWidget) CldModeUtils
                    .findWidgetByName(layGroup, "lblAreaName");

            HFImageWidget imgAn = (HFImageWidget) CldModeUtils
                    .findWidgetByName(layGroup, "imgAn");
            HFImageWidget imgBottomLine = (HFImageWidget) CldModeUtils
                    .findWidgetByName(layGroup, "imgBottomLine");
            if (imgAn != null) {
                imgAn.setVisible(false);
            }
            if (imgBottomLine != null) {
                imgBottomLine.setVisible(false);
            }
            HPPOISearchAPI.HPPSDistrictInfo data = (HPPOISearchAPI.HPPSDistrictInfo) list.get(position);
            // Relabels row 0 as 全 plus the last character of districtName; for example, a name
            // ending in 市 shows 全市. The new name is written into the shared item, so the click
            // listener sees it too.
            if (position == 0 && !TextUtils.isEmpty(districtName)) {
                data.Name = "全" + districtName.substring(districtName.length() - 1,
                        districtName.length());
            }
            lblAreaName.setText(data.Name);

            return view;
        }

        @Override
        public int getChildCount(int arg0) {
            return 0;
        }

        @Override
        public View getChildData(int arg0, int arg1, View view) {
            return view;
        }
    }

    /**
     * 列表项点击回调
     */
    protected class HMIPlaceListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget layerWidget, int position) {
            // Joins names with no separator. When districtName equals pName, the district part is
            // left out so it is not repeated. A row whose name starts with 全 is row 0 and adds
            // nothing more. Example: with pName P, districtName D and row R this stores PDR, and
            // row 0 stores PD.
            String areaName = lstOfChildDist.get(position).Name;
            String Name;
            if (districtName.equals(pName)) {
                if ("全".equals(areaName.substring(0, 1))) {
                    Name = pName;
                } else {
                    Name = pName + areaName;
                }
            } else {
                if ("全".equals(areaName.substring(0, 1))) {
                    Name = pName + districtName;
                } else {
                    Name = pName + districtName + areaName;
                }
            }

            CldKAccountUtil.getInstance().setDistName(Name);
            CldUcenterUiUtils.returnL1(new CldUcenterUiUtils.ICldTurnDistListener() {
                @Override
                public void onGetResult() {
                    if (CldModeUtils.isTruckCarMode()) {
                        HFModesManager.returnToMode("L1_h");
                    } else {
                        HFModesManager.returnToMode("L1");
                    }
                }
            });

        }
    }
}
