/*
 * Shows the child districts of the district passed in through the intent and lets the user pick
 * one. InitData reads fromMode, districtId and districtName from the intent and collects the
 * children into list. initControls then binds the title label, the return button and the list
 * widget, whose adapter draws from that same list. Row 0 stands for the parent district itself, so
 * row n shows list.get(n - 1). Picking row 0, or a child without children of its own, stores the
 * choice in static fields of CM_Mode_S1 and returns to fromMode. Picking a child that has children
 * opens CM_Mode_S9 one level further down.
 */
package com.belbetra.navicm.activity;

import android.content.Intent;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetClickInterface;
import cnv.hf.widgets.HFExpandableListWidget;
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
public class CM_Mode_S8 extends BaseHFModeFragment {
    /**
     * Id given to btnReturn, so the shared click listener can tell the button apart by sender id.
     */
    private final static int WIDGET_ID_RETURN = 1;
    private HPSysEnv sysEnv = null;
    private HFExpandableListWidget mLstCircum = null;
    /**
     * Name and id of the parent district from the intent; row 0 selects this district itself.
     */
    String districtName = "";
    int districtId = 0;
    /**
     * Mode to return to once a district is chosen; it is also forwarded unchanged to CM_Mode_S9.
     */
    private String fromMode = "";
    /**
     * Child districts of districtId. Because row 0 is reserved for the parent, list index is
     * always row minus one.
     */
    ArrayList<HPPSDistrictInfo> list = new ArrayList<HPPSDistrictInfo>(); 
    int areaIndex = -1;

    @Override
    protected String getModeName() {
        return "S8.lay";
    }

    @Override
    protected boolean onInit() {
        // InitData must run first, because initControls sets the label from districtName and the
        // adapter reads list.
        InitData();
        initControls();
        return true;
    }

    private void initControls() {
        HFLabelWidget lblSearch = (HFLabelWidget) HMIModeUtils.findWidgetByName(this,
                "lblSearch");
        if (lblSearch != null) {
            // A null or empty name blanks the label.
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
            // The adapter reads the outer list on every call, so replacing list's contents and
            // calling notifyDataChanged is enough to redraw.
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

        // If the extra is absent, districtId falls back to 0.
        districtId = intent.getIntExtra("districtId", 0);
        // A missing name becomes an empty string, which initControls turns into a blank label.
        districtName = intent.getStringExtra("districtName")!=null?intent.getStringExtra("districtName"):"";
        // A fresh list is used, so calling init again replaces the rows instead of appending to
        // them.
        list = new ArrayList<HPPSDistrictInfo>();
        // The search runs first, and getDistrictItems then collects its results into list.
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
        // Redraws the rows when this mode is shown again, for example after coming back from
        // CM_Mode_S9.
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
            // Row 0 selects the parent district as a whole.
            if (iGroupPosition == 0) {
            	// The choice is not returned as a result but written into static fields of
            	// CM_Mode_S1.
            	CM_Mode_S1.districtName = districtName;
            	CM_Mode_S1.districtId = districtId;
            	HPPOISearchAPI.HPPSDistrictInfo out_pDistrictInfo
                = new HPPOISearchAPI.HPPSDistrictInfo();
        		HPPOISearchAPI pPoiSearch = NaviAppCtx.getHPSysEnv().getPOISearchAPI();
        		int nRet = pPoiSearch.getDistrictInfo(CM_Mode_S1.districtId,out_pDistrictInfo, null);
        		// The short name changes only when getDistrictInfo returns 0; on any other code
        		// CM_Mode_S1.districtShortName keeps its earlier value.
        		if (0 == nRet) 
        		{
        			CM_Mode_S1.districtShortName = out_pDistrictInfo.getShortName();
        		}
            	HMIModeUtils.setCurrentDistrictId(sysEnv, CM_Mode_S1.districtId);
				CM_Mode_S7.isDirectReturn = false;
				HMIModeUtils.isClickAearCity = true;
				HFModesManager.returnToMode(fromMode, 0);
            } else
            {
                // Row n maps to list index n - 1; for example, row 3 picks list.get(2).
                int nextDistrictId = (int) list.get(iGroupPosition-1).getID();
                // The probe uses a separate childList, so the rows the adapter draws from stay
                // intact.
                ArrayList<HPPSDistrictInfo>  childList = new ArrayList<HPPSDistrictInfo>();
                HMISearchUtils.searchDistrict(sysEnv, nextDistrictId);
                HMISearchUtils.getDistrictItems(sysEnv, childList);
                // A district with children opens one more level in CM_Mode_S9, which gets the same
                // fromMode so it returns to the same place.
                if (childList != null && childList.size() > 0) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), CM_Mode_S9.class);
                        intent.putExtra("districtId", (int)list.get(iGroupPosition - 1).getID());
                        intent.putExtra("districtName", list.get(iGroupPosition - 1).getName());
                        intent.putExtra("fromMode", fromMode);
                        list.get(iGroupPosition-1).getShortName();
                        HFModesManager.createMode(intent, 0);
                } else {
                    	CM_Mode_S1.districtName = list.get(iGroupPosition-1).getName();
                    	CM_Mode_S1.districtId = nextDistrictId;
                    	HPPOISearchAPI.HPPSDistrictInfo out_pDistrictInfo
                        = new HPPOISearchAPI.HPPSDistrictInfo();
                		HPPOISearchAPI pPoiSearch = NaviAppCtx.getHPSysEnv().getPOISearchAPI();
                		int nRet = pPoiSearch.getDistrictInfo(CM_Mode_S1.districtId,out_pDistrictInfo, null);
                		if (0 == nRet) 
                		{
                			CM_Mode_S1.districtShortName = out_pDistrictInfo.getShortName();
                		}
						CM_Mode_S7.isDirectReturn = false;
                		HMIModeUtils.isClickAearCity = true;
                    	HMIModeUtils.setCurrentDistrictId(sysEnv, CM_Mode_S1.districtId);
   	                   HFModesManager.returnToMode(fromMode, 0);
                }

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
        	// An empty list gives zero rows, which also hides the parent row; otherwise there is
        	// one extra row. For example, 5 children give 6 rows.
        	if (list != null && list.size() > 0) {
        		totalcount = list.size()+1;
        	}
            return totalcount;
        }

        public int getChildCount(int iGroupPosition) {
            return 0;
        }

        public View getGroupData(int iGroupPosition, View convertView) {

        	// Each row view is treated as a layer so its lblRegionalSearch label can be looked up
        	// by name.
        	HFLayerWidget layer = (HFLayerWidget) convertView;
            HFLabelWidget lblCongo = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer,
                    "lblRegionalSearch");
            if (lblCongo != null) {
                if (iGroupPosition == 0){
					// The first row is always labelled "全省".
					lblCongo.setText("全省");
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
                HFModesManager.returnMode();
                break;
            default:
                break;
            }
        }
    }
}
