/*
 * Lists the children of one district. onInit reads the district's ID and name from the launching
 * intent, fetches its children, and puts the parent itself first. The adapter draws each entry as
 * a group with no child rows. Tapping the first entry reports the parent to the shared selection
 * listener and records it in history. Tapping another entry opens CldModeS6 when that district has
 * children, or otherwise reports it directly without recording history.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Intent;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPPOISearchAPI;

import java.util.ArrayList;
import java.util.List;

public class CldModeS5 extends BaseHFModeFragment {
    private final int      WIDGET_ID_BTN_RETURN = 1;
    private int            searchType           = 0;
    private HFExpandableListWidget ListSearch   = null;
    HFLayerWidget          layList              = null;
    HFLayerWidget          layList1             = null;
    private HMILstAdapter     mAdapter             = null;
    private String districtName = "";
    private int districtId;
    private ArrayList<HPPOISearchAPI.HPPSDistrictInfo> list = null;
    
    
    @Override
    protected String getModeName() {
        return "S4.lay";
    }

    @Override
    protected boolean onInit() {
        sysEnv = CldNvBaseEnv.getHpSysEnv();
        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing.
        districtId = intent.getIntExtra("districtId", 0);
        districtName = intent.getStringExtra("districtName");
        list = CldSearchUtils.getChildrenList(districtId);
        HPPOISearchAPI.HPPSDistrictInfo clam = new HPPOISearchAPI.HPPSDistrictInfo();
        clam.Name = districtName;
        clam.ID = districtId;
        // The parent goes at index 0 so the first row selects the whole district; the group click
        // handler relies on that position.
        list.add(0, clam);
        // Called after districtName is read, because it writes that name into the title label.
        initControls();
        mAdapter = new HMILstAdapter();
        // The adapter keeps its own list, filled with copies of these references.
        mAdapter.getList().addAll(list);
        ListSearch.setAdapter(mAdapter);
        ListSearch.expandGroup(-1);
        return super.onInit();
    }
    
    

    @Override
    protected boolean onReEnter() {
        // Refreshes the list when this mode is shown again after a mode it opened returns.
        ListSearch.notifyDataChanged();
        ListSearch.expandGroup(-1);
        return super.onReEnter();
    }
    
    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected boolean initControls() {
        HMIOnCtrlClickListener clickListener = new HMIOnCtrlClickListener();
        ListSearch = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListSearch");
        ListSearch.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
        layList = this.getLayer("layList");
        layList1 = this.getLayer("layList1");
        
        HFLabelWidget lblTitle =this.getLabel("lblTitle");
        lblTitle.setText(districtName);
        
        layList1.setVisible(false);
        CldModeUtils.initControl(WIDGET_ID_BTN_RETURN, this, "btnLeft", clickListener, true, true);
        return true;
    }    
    
    @Override
    protected boolean onUpdate() {
        return super.onUpdate();
    }

    private class HMILstAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        /**
         * Holds HPPSDistrictInfo objects; getGroupData and the click handler cast to that type.
         */
        List<Object> list = new ArrayList<Object>();

        public List<Object> getList() {
            return list;
        }

        @Override
        public int getGroupCount() {
            return list.size();
        }

        @Override
        public View getGroupData(int groupPosition, View view) {
            /* 初始化需要显示的文本内容 */
            HFLayerWidget layItem = (HFLayerWidget) view;
            HFLabelWidget lbl = (HFLabelWidget) CldModeUtils.findWidgetByName(layItem,"lblAreaName");
                lbl.setText(((HPPOISearchAPI.HPPSDistrictInfo)list.get(groupPosition)).Name);
            return view;
        }

        @Override
        public int getChildCount(int groupPosition) {
            // With no child rows, every entry is a group, so taps reach
            // HMIPlaceListGroupClickListener.
            return 0;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View view) {
            return view;
        }
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        public void onClick(HFBaseWidget widget) {
            int id = widget.getId();
            if(id == WIDGET_ID_BTN_RETURN) {
                HFModesManager.returnMode();
            }
        }
    }
    /**
     * 两级搜索
     */
    protected class HMIPlaceListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface{
        public void OnClick(HFBaseWidget widget, HFLayerWidget serviceLayer, int groupPosition) {
            // The position indexes the adapter list, where entry 0 is the parent district.
            HPPOISearchAPI.HPPSDistrictInfo info = (HPPOISearchAPI.HPPSDistrictInfo) mAdapter.getList().get(groupPosition);
            if(groupPosition == 0){
                if(CldPoiSearchUtil.getPoiSelectedDistrictListner()!=null){
                    CldPoiSearchUtil.getPoiSelectedDistrictListner().onPoiselected(info);
                    CldPoiSearchUtil.addSearchDistrictHistory(info);
                }
            }else{
                int districtId = (int) info.ID;
                // Children are looked up again on each tap to decide between drilling down and
                // selecting.
                ArrayList<HPPOISearchAPI.HPPSDistrictInfo> list = CldSearchUtils.getChildrenList(districtId);
                if(list != null && list.size()>0){
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CldModeS6.class);
                    intent.putExtra("districtId", districtId);
                    intent.putExtra("districtName", info.Name);
                    HFModesManager.createMode(intent,0);
                }else{
                    // A leaf selection is reported but not added to history, unlike the parent
                    // entry at position 0.
                    if(CldPoiSearchUtil.getPoiSelectedDistrictListner()!=null)
                        CldPoiSearchUtil.getPoiSelectedDistrictListner().onPoiselected(info);
                }
            }
        }
    }
}
