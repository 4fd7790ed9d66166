/*
 * Builds a district picker as an expandable list. onInit loads the province list, and getListdata
 * turns it into group titles plus a map from each title to its rows. HMILstAdapter reads those
 * same two collections to draw the list. Group 0 always has one row, which a later asynchronous
 * position lookup fills with the located district. Next come an optional recent-history group, a
 * group for four special IDs, and then provinces grouped by the first letter of their romanized
 * name. Tapping the located district or a recent one reports it to the shared selection listener
 * and records it in history; tapping any other row opens CldModeS6 or CldModeS5 with that
 * district's ID and name.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.utils.CldGBK2Alpha;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CldModeS4 extends BaseHFModeFragment {
    /**
     * Widget ID given to initControl for the back button and matched again in
     * HMIOnCtrlClickListener.
     */
    private final int      WIDGET_ID_BTN_RETURN = 1;
    private int            searchType           = 0;
    /**
     * Found by name in initControls, so it stays null until onInit has called that method.
     */
    private HFExpandableListWidget ListSearch1   = null;
    HFLayerWidget          layList              = null;
    HFLayerWidget          layList1             = null;
    private HMILstAdapter     mAdapter             = null;
    /**
     * Group titles in display order. An index into this list is the group position that the
     * adapter and the child click handler receive.
     */
    private List<String>   groupList            = new ArrayList<String>();
    /**
     * Rows keyed by group title. Values hold either DistrictInfo or HPPSDistrictInfo objects. The
     * first title gets no entry because the adapter handles group 0 itself.
     */
    private Map<String,List<Object>> childMap   = new HashMap<String,List<Object>>();
    private List<Object>   retentList           = new ArrayList<Object>();
    /**
     * The click handler treats group 1 as this list whenever it is non-empty, which matches
     * getListdata placing the recent group right after the current-area group.
     */
    private List recentHistory =null;
    
    
    private ArrayList<HPPOISearchAPI.HPPSDistrictInfo> districts; 
    private HPSysEnv sysEnv ;
    /**
     * Stays null until the position callback succeeds; until then group 0's row shows the locating
     * placeholder.
     */
    private HPPOISearchAPI.HPPSDistrictInfo  mCurrentHPPSDistrictInfo = null;
    
    @Override
    protected String getModeName() {
        return "S4.lay";
    }

    @Override
    protected boolean onInit() {
        sysEnv = CldNvBaseEnv.getHpSysEnv();
        // Must be loaded before getListdata runs, because that method reads districts.
        districts = CldSearchUtils.getProvinceList();//查询省级行政区
        getListdata();
        // Runs before the adapter is built because it assigns ListSearch1, which the next lines
        // use.
        initControls();
        mAdapter = new HMILstAdapter();
        // The adapter keeps these same list and map instances, so it sees whatever getListdata put
        // in them.
        mAdapter.setGroupList(groupList);
        mAdapter.setChildMap(childMap);
        // Collects every group index, for example [0, 1, 2, 3] for four groups, and passes them as
        // the collapse mask.
        int[] groups = new int[groupList.size()];
        for(int i = 0 ; i < groups.length ; i++){
            groups[i] = i ;
        }
        ListSearch1.setMaskCollapseGroups(groups);
        ListSearch1.setAdapter(mAdapter);
        ListSearch1.expandGroup(-1);
        CldLog.p("childMap.size() ="+childMap.size()+"----groupList.size()="+groupList.size());
        // Started last, after the adapter is attached, because the callback refreshes ListSearch1.
        setCurrentLocation();
        return super.onInit();
    }
    
    /**
    * 设置当前位置
    */
    private void setCurrentLocation(){
        // Without a valid fix no lookup is made, and group 0 keeps its placeholder text.
        if(CldLocator.isLocationValid())
            getLocation(CldLocator.getLocationPosition());
    }
    
    private void getLocation(HPDefine.HPWPoint point){
        // Requests district-level position info for the point; the result arrives later through
        // the listener.
        CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_DISTRICT,point, getContext(), false, new CldPositonInfos.PositionListener() {
            @Override
            public void onPositionCallBack(
                    final CldPositonInfos.PositionInfor mPositionInfor, boolean flag) {
                // The callback can arrive after the fragment has left its activity; returning here
                // avoids calling runOnUiThread on null.
                if(getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // A district ID of zero or below means no usable district, so the
                        // placeholder stays.
                        if(mPositionInfor.districtId <=0)
                            return;
                        mCurrentHPPSDistrictInfo = new HPPOISearchAPI.HPPSDistrictInfo();
                        // Per the casts, element 0 of the returned array is the district ID and
                        // element 1 is its name.
                        mCurrentHPPSDistrictInfo.ID =(Integer) CldSearchUtils.getSingleDistrict(mPositionInfor.districtId, 2)[0];
                        mCurrentHPPSDistrictInfo.Name =(String) CldSearchUtils.getSingleDistrict(mPositionInfor.districtId, 2)[1];
                        // Redraws so the row in group 0 shows the new name instead of the
                        // placeholder.
                        ListSearch1.notifyDataChanged();
                        ListSearch1.expandGroup(-1);
                    }
                });
            }
        }, false, false);
    }

    @Override
    protected boolean onReEnter() {
        return super.onReEnter();
    }
    
    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected boolean initControls() {
        HMIOnCtrlClickListener clickListener = new HMIOnCtrlClickListener();
        ListSearch1 = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListSearch1");
        ListSearch1.setOnChildClickListener(new OnListChildClickGroupInterface()); 
        
        layList = this.getLayer("layList");
        layList1 = this.getLayer("layList1");
        
        layList.setVisible(false);
        CldModeUtils.initControl(WIDGET_ID_BTN_RETURN, this, "btnLeft", clickListener, true, true);
        
        
        return true;
    }    
    
    @Override
    protected boolean onUpdate() {
        return super.onUpdate();
    }

    /**
     * Fixes the group order: current area, then recent (only when history is non-empty), then area
     * selection, then letter groups. Two passes are made over districts: the first puts the four
     * special IDs under area selection, and the second collects every other district for sorting.
     */
    private void getListdata(){
        groupList.add("当前区域");
        // Must return a non-null list, since size() is called on it directly.
        recentHistory = CldPoiSearchUtil.getSearchDistrictHistory();
        if (recentHistory.size() > 0) {
            childMap.put("最近使用",recentHistory);
            groupList.add("最近使用");
        }
        groupList.add("区域选择");
        childMap.put("区域选择", new ArrayList<Object>());
        int m = 0;
        if(districts !=null && districts.size()>0){
            HPPOISearchAPI.HPPSDistrictInfo clamp = null;
            int clampId = -1;
            String clampName = "";
            String clampStr ="";
            char keyWord;
            DistrictInfo mDistrictInfo = null;
            districts_new = new ArrayList<CldModeS4.DistrictInfo>();
            for(int i=0;i<districts.size();i++){
                clamp = districts.get(i);
                if(clamp != null){
                    clampId = (int) clamp.ID;
                    clampName = clamp.Name;
                    // Entries with an empty name or an empty romanized form are skipped, because
                    // charAt(0) below needs at least one character.
                    if(TextUtils.isEmpty(clampName))
                        continue;
                    clampStr = CldGBK2Alpha.gbk2kp(clampName);
                    if(TextUtils.isEmpty(clampStr))
                        continue;
                    // The group key is the first character of the romanized name; for example, a
                    // romanized form "abc" gives 'a'.
                    keyWord = clampStr.charAt(0);
                    mDistrictInfo = new DistrictInfo(keyWord, i , clamp, clampName);
                    // These four IDs are listed in province-list order and are not sorted.
                    if((clampId == 10000) ||(clampId == 20000) || (clampId == 30000) || (clampId == 40000)){
                        districts_new.add(mDistrictInfo);
                        List<Object> childList =null;
                        if(childMap !=null){
                            if(childMap.containsKey("区域选择")){
                                childList =childMap.get("区域选择");
                            }else{
                                childList = new ArrayList<Object>();
                                childMap.put("区域选择",childList);
                            }
                            childList.add(mDistrictInfo);
                        }
                    }
                }
            }
            int length = 0;
            if (districts_new != null && districts_new.size() >0)
                length = districts_new.size();
            
            // Sized for every district except the special ones. For example, 34 districts with 4
            // special and 1 unnamed give an array of 30, m ends at 29, and copyOf trims the empty
            // tail slot.
            districtInforArrays =new CldModeS4.DistrictInfo[districts.size()-length];
            m = 0;
            for(int i=0;i<districts.size();i++){
                clamp = districts.get(i);
                if(clamp != null){
                    clampId = (int) clamp.ID;
                    clampName = clamp.Name;
                    if(TextUtils.isEmpty(clampName))
                        continue;
                    clampStr = CldGBK2Alpha.gbk2kp(clampName);
                    if(TextUtils.isEmpty(clampStr))
                        continue;
                    keyWord = clampStr.charAt(0);
                    mDistrictInfo = new DistrictInfo(keyWord, i , clamp, clampName);
                    if((clampId == 10000) ||(clampId == 20000) || (clampId == 30000) || (clampId == 40000)){
                        continue;
                    }else
                        districtInforArrays[m++] = mDistrictInfo;
                }
            }
            districtInforArrays = Arrays.copyOf(districtInforArrays, m);
            if(districtInforArrays !=null && districtInforArrays.length>0)
                Arrays.sort(districtInforArrays,new Mcompator<CldModeS4.DistrictInfo>());
            for(int i=0;i<districtInforArrays.length;i++){
                DistrictInfo de = districtInforArrays[i];
                // The key becomes a one-character title, and the contains check keeps it to one
                // group per letter.
                if(!groupList.contains(""+de.getKeyword()))
                    groupList.add(""+de.getKeyword());
                List<Object> list = null;
                if(childMap !=null){
                    if(childMap.containsKey(""+de.getKeyword())){
                        list =childMap.get(""+de.getKeyword());
                    }else{
                        list = new ArrayList<Object>();
                        childMap.put(""+de.getKeyword(), list);
                    }
                }
                // list is non-null here because childMap is always the initialized field.
                list.add(de);
                
            }
        }
    }
    
    /**
     * Non-special districts, sorted, built by getListdata.
     */
    DistrictInfo[] districtInforArrays;
    
    /**
     * The special-ID districts in province-list order; also added to the area-selection group.
     */
    private ArrayList<DistrictInfo> districts_new ;
    /**
     * Orders DistrictInfo objects by the romanized form of their lowercased name. A null on either
     * side compares as equal. Any other element type would fail the cast.
     */
    class Mcompator<T> implements Comparator<T>{
        @Override
        public int compare(T lhs, T rhs) {
            if(lhs ==null || rhs == null)
                return 0;
            String left = ((DistrictInfo)lhs).proviceName;
            String right = ((DistrictInfo)rhs).proviceName;
            String leftTo = left.toLowerCase();
            String rightTo = right.toLowerCase();
            return CldGBK2Alpha.gbk2kp(leftTo).compareTo(CldGBK2Alpha.gbk2kp(rightTo));
        }
        
    }
    /**
     * Row model: keyword is the group letter, position is the index in the province list, and the
     * source district and its name are kept alongside.
     */
    public class DistrictInfo implements Serializable{
        private static final long serialVersionUID = 1L;
        public char keyword;
        public int position=0;
        public HPPOISearchAPI.HPPSDistrictInfo hppsdDistrictInfor;
        public String proviceName;
        
        public DistrictInfo() {
            super();
        }
        
        public DistrictInfo(char keyword,int position, HPPOISearchAPI.HPPSDistrictInfo hppsdDistrictInfor,String proviceName) {
            super();
            this.position = position;
            this.keyword = keyword;
            this.proviceName = proviceName;
            this.hppsdDistrictInfor = hppsdDistrictInfor;
        }
        public int getPosition() {
            return position;
        }
        public void setPosition(int position) {
            this.position = position;
        }
        public char getKeyword() {
            return keyword;
        }
        public void setKeyword(char keyword) {
            this.keyword = keyword;
        }
        public HPPOISearchAPI.HPPSDistrictInfo getHppsdDistrictInfor() {
            return hppsdDistrictInfor;
        }
        public void setHppsdDistrictInfor(HPPOISearchAPI.HPPSDistrictInfo hppsdDistrictInfor) {
            this.hppsdDistrictInfor = hppsdDistrictInfor;
        }
        public String getProviceName() {
            return proviceName;
        }
        public void setProviceName(String proviceName) {
            this.proviceName = proviceName;
        }
    }

    /**
     * Draws groups by title and looks up each group's rows in the map by that title. Both
     * collections are supplied by the fragment through the setters.
     */
    private class HMILstAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        private List<String>      groupList = new ArrayList<String>();
        private Map<String,List<Object>> childMap  =new HashMap<String,List<Object>>();
        
        public List<String> getGroupList() {
            return groupList;
        }

        public void setGroupList(List<String> groupList) {
            this.groupList = groupList;
        }

        public Map<String, List<Object>> getChildMap() {
            return childMap;
        }

        public void setChildMap(Map<String, List<Object>> childMap) {
            this.childMap = childMap;
        }

        @Override
        public int getGroupCount() {
            CldLog.p("getGroupCount groupList.size() = "+groupList.size());
            return groupList.size();
        }

        @Override
        public View getGroupData(int index, View view) {
            /* 初始化需要显示的文本内容 */
            HFLayerWidget layItemGroup = (HFLayerWidget) view;
            HFLabelWidget lblGroup = (HFLabelWidget) CldModeUtils.findWidgetByName(layItemGroup, "lblArea");
            lblGroup.setText(groupList.get(index));
            return view;
        }

        @Override
        public int getChildCount(int groupPosition){
            // The current-area group always has exactly one row, whether or not a location is
            // known yet.
            if(groupPosition == 0){
                return 1; 
            }
            // Every other title has a map entry, put there by getListdata.
            List<Object> list = childMap.get(groupList.get(groupPosition));
            return list.size();
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View view) {
            HFLayerWidget layItem = (HFLayerWidget) view;
            
            HFLabelWidget lblName = (HFLabelWidget) CldModeUtils.findWidgetByName(layItem, "lblAreaName1");
            if(groupPosition == 0){
                if(mCurrentHPPSDistrictInfo != null){
                    lblName.setText(mCurrentHPPSDistrictInfo.Name);
                }else{
                    lblName.setText("正在定位");
                }
            }else{
                List<Object> list = childMap.get(groupList.get(groupPosition));
                // History rows hold HPPSDistrictInfo objects and the others hold DistrictInfo, so
                // the runtime type decides where the name comes from.
                if(list.get(childPosition) instanceof DistrictInfo)
                    lblName.setText(   ((DistrictInfo)list.get(childPosition)).getProviceName());
                else if(list.get(childPosition) instanceof HPPOISearchAPI.HPPSDistrictInfo)
                    lblName.setText(   ((HPPOISearchAPI.HPPSDistrictInfo)list.get(childPosition)).Name);
            }
            
            return view;
        }
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        public void onClick(HFBaseWidget widget) {
            int id = widget.getId();
            if(id == WIDGET_ID_BTN_RETURN) {
                // Leaves this mode and returns to the previous one.
                HFModesManager.returnMode();
            }
        }
    }
    /**
     * 两级搜索
     */
    public class OnListChildClickGroupInterface implements HFExpandableListWidget.HFOnListChildClickInterface{

        public void OnClick(HFBaseWidget widget, HFLayerWidget serviceLayer, int groupPosition, int childPosition) {
            // Acts only when a location is known and a selection listener is registered; it
            // reports the district and then saves it to history.
            if(groupPosition == 0){
                if(mCurrentHPPSDistrictInfo != null && CldPoiSearchUtil.getPoiSelectedDistrictListner()!=null){
                    CldPoiSearchUtil.getPoiSelectedDistrictListner().onPoiselected(mCurrentHPPSDistrictInfo);
                    CldPoiSearchUtil.addSearchDistrictHistory(mCurrentHPPSDistrictInfo);
                }
            }else{
                // Index 1 is the recent group only when history had entries at build time;
                // otherwise index 1 is area selection and falls through.
                if(groupPosition == 1 && recentHistory !=null && recentHistory.size() >0){
                    HPPOISearchAPI.HPPSDistrictInfo recent = (HPPOISearchAPI.HPPSDistrictInfo) recentHistory.get(childPosition);
                    if (CldPoiSearchUtil.getPoiSelectedDistrictListner() != null) {
                        CldPoiSearchUtil.getPoiSelectedDistrictListner().onPoiselected(recent);
                        CldPoiSearchUtil.addSearchDistrictHistory(recent);
                    }
                    // Returns so that a history row is never cast to DistrictInfo below.
                    return;
                }
                Intent intent = new Intent();
                DistrictInfo clamp = (DistrictInfo) mAdapter.getChildMap().get(mAdapter.getGroupList().get(groupPosition)).get(childPosition);
                int districtId = (int) clamp.getHppsdDistrictInfor().ID;
                // The four special IDs plus 853000 and 852000 open CldModeS6; every other district
                // opens CldModeS5.
                if(districtId == 10000 ||districtId == 20000||districtId == 30000||districtId == 40000||
                        (districtId==853000)||
                        (districtId==852000) ){
                    intent.setClass(getActivity(), CldModeS6.class);
                }else{
                    intent.setClass(getActivity(), CldModeS5.class);
                }
                // The new mode reads these two extras back in its onInit.
                intent.putExtra("districtId", (int) clamp.getHppsdDistrictInfor().ID);
                intent.putExtra("districtName", clamp.getHppsdDistrictInfor().Name);
                HFModesManager.createMode(intent,0);
            }
        }
    }
}
