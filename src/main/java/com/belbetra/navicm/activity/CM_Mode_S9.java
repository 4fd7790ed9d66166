/*
 * Last drill-down level of district selection, opened by CM_Mode_S8 with a district id, a name and
 * fromMode in the intent. InitData collects the children of that district into list, and
 * initControls binds the title, the return button and the list adapter. Row 0 is the parent
 * district and row n is list.get(n - 1). Any row click writes the chosen name, id and short name
 * into static fields of CM_Mode_S1, sets it as the current district and returns to fromMode, with
 * no further drill-down.
 */
package com.belbetra.navicm.activity;

import android.content.Intent;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetClickInterface;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;

import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPPOISearchAPI.HPPSDistrictInfo;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;

/**
 * 点击第三级选择某个城市的模式
 */
public class CM_Mode_S9 extends BaseHFModeFragment {
    /**
     * Id of btnReturn, checked by the click listener.
     */
    private final static int WIDGET_ID_RETURN = 1;
    private HPSysEnv sysEnv = null;
    private HFExpandableListWidget mLstCircum = null;
    private int currentCityDistrictId = 0;
    /**
     * Parent district from the intent; row 0 selects it as a whole.
     */
    String districtName = "";
    int districtId = 0;
    /**
     * Mode to return to after a selection.
     */
    private String fromMode = "";
    /**
     * Child districts shown from row 1 on, with an offset of one.
     */
    ArrayList<HPPSDistrictInfo> list = new ArrayList<HPPSDistrictInfo>(); 
    int areaIndex = -1;

    @Override
    protected String getModeName() {
        // Uses the same layout as CM_Mode_S8, so the widget names looked up below are the same.
        return "S8.lay";
    }

    @Override
    protected boolean onInit() {
        // InitData fills districtName and list before initControls binds the widgets that read
        // them.
        InitData();
        initControls();
        return true;
    }

    private void initControls() {
        HFLabelWidget lblSearch = (HFLabelWidget) HMIModeUtils.findWidgetByName(this,
                "lblSearch");
        if (lblSearch != null) {
            if (districtName != null && districtName.length()>0) {
                lblSearch.setText(districtName);
            } else {
                lblSearch.setText("");
            }
        }
        HMIOnCtrlClickListener onClickListener = new HMIOnCtrlClickListener();
        HMIModeUtils.initControl(WIDGET_ID_RETURN, this, "btnReturn", onClickListener);

        mLstCircum = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(this,
                "lstRegionalSearch");
        if (mLstCircum != null) {
            mLstCircum.setAdapter(new HMIMenusAdapter());
            mLstCircum.setOnGroupClickListener(new HMIListGroupClickListener());
        }
    }

    /**
     * 功能描述：初始化信息
     */
    private void InitData() {
        sysEnv = NaviAppCtx.getHPSysEnv();
        Intent intent = getIntent();
		if(intent!=null){
			fromMode = intent.getStringExtra("fromMode");
		}

        // If the extra is missing, districtId defaults to 0.
        districtId = intent.getIntExtra("districtId", 0);
        // A missing name becomes an empty string, so the label is blanked.
        districtName = intent.getStringExtra("districtName")!=null?intent.getStringExtra("districtName"):"";
        list = new ArrayList<HPPSDistrictInfo>();
        // The search runs first, and getDistrictItems then collects its results into a fresh list.
        HMISearchUtils.searchDistrict(sysEnv, districtId);
        HMISearchUtils.getDistrictItems(sysEnv, list);
        System.out.println("");
    }

    @Override
    protected boolean onClose() {
        return super.onClose();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean onReEnter() {
        // Refreshes the rows when this mode becomes active again.
        mLstCircum.notifyDataChanged();
        return super.onReEnter();
    }

    /**
     * 功能描述：组点击事件监听器
     */
    protected class HMIListGroupClickListener implements
            HFExpandableListWidget.HFOnListGroupClickInterface {
        public void OnClick(HFBaseWidget sender, HFLayerWidget congotextView,
                int iGroupPosition) {
			// Cleared for every row before any selection is made.
			CM_Mode_S7.isDirectReturn = false;
            // Row 0 selects the parent district that was passed in.
            if (iGroupPosition == 0) {
                	CM_Mode_S1.districtName = districtName;
                	CM_Mode_S1.districtId = districtId;
                	HPPOISearchAPI.HPPSDistrictInfo out_pDistrictInfo
                    = new HPPOISearchAPI.HPPSDistrictInfo();
            		HPPOISearchAPI pPoiSearch = NaviAppCtx.getHPSysEnv().getPOISearchAPI();
            		int nRet = pPoiSearch.getDistrictInfo(CM_Mode_S1.districtId,out_pDistrictInfo, null);
            		// districtShortName is updated only when getDistrictInfo returns 0; otherwise
            		// the previous value stays.
            		if (0 == nRet) 
            		{
            			CM_Mode_S1.districtShortName = out_pDistrictInfo.getShortName();
            		}
                	HMIModeUtils.setCurrentDistrictId(sysEnv, CM_Mode_S1.districtId);
                    HMIModeUtils.isClickAearCity = true;
                    HFModesManager.returnToMode(fromMode, 0);
            } else
            {
            		// Row n selects list.get(n - 1) directly; for example, row 1 picks the first
            		// child.
            		CM_Mode_S1.districtName = list.get(iGroupPosition-1).getName();
                	CM_Mode_S1.districtId = (int)list.get(iGroupPosition-1).getID();
                	HPPOISearchAPI.HPPSDistrictInfo out_pDistrictInfo
                    = new HPPOISearchAPI.HPPSDistrictInfo();
            		HPPOISearchAPI pPoiSearch = NaviAppCtx.getHPSysEnv().getPOISearchAPI();
            		int nRet = pPoiSearch.getDistrictInfo(CM_Mode_S1.districtId,out_pDistrictInfo, null);
            		if (0 == nRet) 
            		{
            			CM_Mode_S1.districtShortName = out_pDistrictInfo.getShortName();
            		}
            		HMIModeUtils.setCurrentDistrictId(sysEnv, CM_Mode_S1.districtId);
                    HMIModeUtils.isClickAearCity = true;
                    HFModesManager.returnToMode(fromMode, 0);
            }
        }
    }

    /**
     * 功能描述: Adapter 绘制View内容
     */
    private class HMIMenusAdapter implements
            HFExpandableListWidget.HFExpandableAdapterWidget {

        public int getGroupCount() {
            int totalcount = 0;
        	// No children means no rows at all; otherwise there are children + 1 rows, with the
        	// parent first.
        	if (list != null && list.size() > 0) {
        		totalcount = list.size()+1;
        	}
            return totalcount;
        }

        public int getChildCount(int iGroupPosition) {
            return 0;
        }

        public View getGroupData(int iGroupPosition, View convertView) {

        	HFLayerWidget layer = (HFLayerWidget) convertView;
            HFLabelWidget lblCongo = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer,
                    "lblRegionalSearch");
            HFImageWidget imgSystem_Recommended = (HFImageWidget) HMIModeUtils
            .findWidgetByName(layer, "imgSystem_Recommended");
            // If either named widget is missing, the row is returned without setting any text.
            if (lblCongo != null && imgSystem_Recommended != null) {
            	// The recommendation image is hidden on every row.
            	imgSystem_Recommended.setVisible(false);
                if (iGroupPosition == 0){
            		// These two ids label the parent row "全区", and every other id gets "全市".
            		if (districtId == 853000 || districtId == 852000) {
            			lblCongo.setText("全区"); 
            		}else {
            			lblCongo.setText("全市"); 
            		}
                }else{
                	lblCongo.setText(list.get(iGroupPosition-1).getName()); 
                }
				
            }
            return convertView;
        }
        
        public View getChildData(int iGroupPosition, int iChildPosition,
                View convertView) {
            return convertView;
        }
    }

    class HMIOnCtrlClickListener implements HFOnWidgetClickInterface {
        public void onClick(HFBaseWidget sender) {
            int id = sender.getId();
            switch (id) {
            case WIDGET_ID_RETURN:
                // Leaves only this mode, unlike a selection, which returns to fromMode.
                HFModesManager.returnMode();
                break;
            default:
                break;
            }
        }
    }
}
