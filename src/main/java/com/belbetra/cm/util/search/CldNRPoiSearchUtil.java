/*
 * Runs searches for points of interest along the current route by category, stores each category's
 * hits as a map hotspot group, and lets a hit be highlighted or made a waypoint. searchNearRoute
 * turns a category code into a keyword, queues a SearchEvent and starts doSearch. doSearch's
 * listener either turns the hits into MapMarkers and sends them in a 2080 message bundle, or, when
 * there are none, opens a prompt (retry without the brand preference, or search around the car) or
 * sends an empty bundle. Each finished search drops its event through removeCurAndSearchNext,
 * which starts the next queued one. All state is static and shared: curNrType, set before a search
 * runs, decides the tag, icon, priority and action type given to whatever result arrives next.
 */
package com.belbetra.cm.util.search;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldNRPreUtil;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldProgress.CldProgressListener;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.control.CldPromptDialog.PromptDialogListener;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.search.SearchEventQueue.SearchEvent;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.search.app.api.CldJourneySearchOption;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.mapapi.search.journey.CldJourneySearch;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldDriveAchievement;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.typecode.CldTypeCode;
import com.belbetra.utils.CldNumber;
import com.belbetra.utils.CldTask;

import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPMathAPI;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All members are static. nrSearchKeyTable_manual also serves as the lock shared by the
 * journey-search result handler and clearNearRouteData.
 */
public class CldNRPoiSearchUtil {

    /**
     * Bundle key under which each marker stores its category code. A non-zero value there is how
     * isClickNearRouteHot and setNRHotAsPass tell near-route markers from other overlays.
     */
    public static final String nearRouteType        = "nr_type";
    /**
     * getTag assigns this tag to NR_AUTO_GAS; the tags that follow are the hotspot-group keys for
     * the other categories.
     */
    public static final String nearRouteAtmTag_auto = "nr_atm_auto";
    public static final String nearRouteAtmTag      = "nr_atm";
    public static final String nearRouteToiletTag   = "nr_toilet";
    public static final String nearRouteGasTag      = "nr_gas";
    public static final String nearRouteParkTag     = "nr_park";
    public static final String nearRouteRepairTag   = "nr_repair";
    public static final String nearRouteFood        = "nr_food";
    public static final String nearRouteHotel       = "nr_hotel";
    public static final String nearRouteCarRepair   = "nr_car_repair";
    public static final String nearRouteLoadStation = "nr_load_st";
    public static final String nearRouteAirGas      = "nr_air_gas";
    public static final String nearRouteTireRepair  = "nr_tire_repair";
    public static final String nearRouteLimitCheckStation  = "nr_limit_check_st";
    public static final String nearRouteScenic   	   = "nr_scenic";

    /**
     * Tags of groups added for category codes up to NR_LIMIT_CHECK_ST. The progress-cancel handler
     * removes these groups, and resumeSelectNRHot only walks these.
     */
    private static ArrayList<String>       nrSearchKeyTable_manual = new ArrayList<String>();
    /**
     * Tags of groups for codes above NR_LIMIT_CHECK_ST, which among the defined codes is only
     * NR_AUTO_GAS. Here, only clearNearRouteData removes them.
     */
    private static ArrayList<String>       nrSearchKeyTable_auto   = new ArrayList<String>();
    /**
     * Loaded lazily by getSearchKey. Entries 0, 1, 2, 4 and 5 give the keywords for gas, park,
     * toilet, repair and ATM.
     */
    private static List<String>            nrTypeCodeString;
    /**
     * Created on the first doSearch and reused afterwards; each doSearch installs a fresh result
     * listener on it.
     */
    private static CldJourneySearch        journeySearch;
    /**
     * Marker currently shown with its selected icon; set by isClickNearRouteHot and cleared by
     * resumeSelectNRHot and the reset paths.
     */
    private static MapMarker               selectMarker;
    /**
     * Marker last made a waypoint by setNRHotAsPass.
     */
    private static MapMarker               passMarker;
    /**
     * Category of the search in progress, -1 when none. getSearchKey, searchNearRoute and
     * removeCurAndSearchNext set it, and the result path reads it for tag, icon, priority and
     * action type.
     */
    private static int                     curNrType           = -1;
    /**
     * Event whose search is running; removeCurAndSearchNext removes it and replaces it with the
     * next queued one.
     */
    private static SearchEvent             mSearchEvent        = null;
    private static SearchEventQueue        searchEventQueue    = new SearchEventQueue();
    /**
     * Keeps each queued event's category code, because in truck mode the event's own type holds a
     * type code instead; removeCurAndSearchNext restores curNrType from here.
     */
    private static Map<SearchEvent, Integer> eventNrTypes      = new HashMap<SearchEvent, Integer>();
    /**
     * True once a group for a manual category has been added; reset by clears, progress cancel,
     * and by searchNearRoute for codes up to NR_ATM.
     */
    private static boolean isHaveNRPoi = false;

    public static MapMarker getSelectMarker() {
        return selectMarker;
    }

    public static void setSelectMarker(MapMarker markerNow) {
        selectMarker = markerNow;
    }
    
    public static MapMarker getPassMarker() {
        return passMarker;
    }

    public static void setPassMarker(MapMarker markerNow) {
        passMarker = markerNow;
    }
    
    public static boolean isHaveNRPoi(){
        return isHaveNRPoi;
    }
    
    /**
     * Category codes 1000 to 1013. MAX (1014) is the exclusive upper bound that searchNearRoute
     * checks, and codes above NR_LIMIT_CHECK_ST (1012) count as AUTO in getActionType.
     */
    public class NR_SEARCH_TYPE {
        public static final int NR_GAS = 1000;
        public static final int NR_AUTO_GAS = 1013;
        public static final int NR_PARK = 1001;
        public static final int NR_TOILET = 1002;
        public static final int NR_ATM = 1003;
        public static final int NR_REPAIR = 1006;
        public static final int NR_FOOD = 1004;
        public static final int NR_HOTEL = 1005;
        public static final int NR_SCENIC = 1007;
        public static final int NR_CAR_REPAIR = 1008;
        public static final int NR_AIR_GAS = 1010;
        public static final int NR_LOAD_ST = 1009;  
        public static final int NR_TIRE_REPAIR = 1011;
        public static final int NR_LIMIT_CHECK_ST = 1012;
        public static final int MAX = 1014;
    }
    
    /**
     * Stored under nr_searchResult_actionType. saveNRSearchResult shows its no-result toast only
     * for MANUAL.
     */
    public class ACTIONTYPE{
    	public static final int MANUAL = 0;
    	public static final int AUTO = 1;
    }

    /**
     * Orders POIs by straight-line distance in meters from the current navigation position. It
     * returns -1 when the first is strictly nearer and 0 in every other case.
     */
    private static class PoiSpecComparator implements Comparator<CldSearchSpec.CldPoiInfo> {

        @Override
        public int compare(CldSearchSpec.CldPoiInfo poiItem_1, CldSearchSpec.CldPoiInfo poiItem_2) {

            // The math API and the navigation position are fetched again for every comparison, so
            // a sort reads the position once per compare call.
            HPMathAPI mathAPI = CldNvBaseEnv.getHpSysEnv().getMathAPI();
            HPWPoint location = CldRoute.getCurNaviPos().getPoint();

            int diffXpoi1 = poiItem_1.getX();
            int diffYpoi1 = poiItem_1.getY();

            int diffXpoi2 = poiItem_2.getX();
            int diffYpoi2 = poiItem_2.getY();

            float diff_1 = (float) mathAPI.getLengthByMeter(diffXpoi1, diffYpoi1, (int) location.x, (int) location.y);

            float diff_2 = (float) mathAPI.getLengthByMeter(diffXpoi2, diffYpoi2, (int) location.x, (int) location.y);
            if (diff_1 < diff_2) {
                return -1;
            } else {

                return 0;
            }
        }
    }

    /**
     * Sorts the given list in place.
     */
    private static void sortPoiSpec(List<CldSearchSpec.CldPoiInfo> poilst) {
        Collections.sort(poilst, new PoiSpecComparator());
    }


    /**
     * 处理沿途搜索结果
     * 
     * @param bundle
     */
    public static void saveNRSearchResult(Bundle bundle) {
        // The bundle comes from sendSearchResult. A usable result needs markers, a non-empty key
        // and a priority other than -1; the empty bundle (null key, priority -1) fails this test.
        // Example: an empty NR_GAS result carries action type MANUAL, so a toast is shown; an
        // empty NR_AUTO_GAS result carries AUTO and passes silently.
        if (bundle != null) {
            String key = bundle.getString("nr_searchResult_key");
            int priority = bundle.getInt("nr_searchResult_hotSpotPriority", -1);
            ArrayList<Overlay> mapMarkers = (ArrayList<Overlay>) bundle.getSerializable("nr_searchResult_value");
            // A missing action type defaults to 0, which is MANUAL.
            int type = bundle.getInt("nr_searchResult_actionType", 0);
            if (mapMarkers != null && mapMarkers.size() > 0 && !TextUtils.isEmpty(key) && priority != -1) {
                // An existing group with the same tag is replaced rather than added, so repeating
                // a category search keeps one group per tag.
                if(CldHotSpotManager.getInstatnce().isContainsHotspots(key)){
                    CldHotSpotManager.getInstatnce().replaceHotSpotGroup(key, mapMarkers);
                } else{
                    CldHotSpotManager.getInstatnce().addHotSpotGroup(key, priority, mapMarkers);
                }
            } else if(type == ACTIONTYPE.MANUAL){
                // Once the first location fix has succeeded, the toast text refers to the
                // surroundings; otherwise it refers to the route.
                if (CldNaviCtx.isFirstLocSuccess()) {
                    Toast.makeText(CldNvBaseEnv.getAppContext(),
                            "抱歉，小凯没找到周边结果", Toast.LENGTH_LONG)
                            .show();
                } else {
                    Toast.makeText(CldNvBaseEnv.getAppContext(),
                            "抱歉，小凯没找到沿途结果",
                            Toast.LENGTH_LONG).show();
                }

            }
        } else {
            // A null bundle always gets a toast, whatever the action type.
            if (CldNaviCtx.isFirstLocSuccess()) {
                Toast.makeText(CldNvBaseEnv.getAppContext(),
                        "抱歉，小凯没找到周边结果", Toast.LENGTH_LONG)
                        .show();
            } else {
                Toast.makeText(CldNvBaseEnv.getAppContext(),
                        "抱歉，小凯没找到沿途结果", Toast.LENGTH_LONG)
                        .show();
            }
        }
        // The map is redrawn on every path, including the no-result ones.
        CldMapController.getInstatnce().updateMap(true);

    }

    public static ArrayList<Overlay> getMapMarkLst(String key) {
        // A null key gives null rather than a lookup.
        if(key!=null){
        	return CldHotSpotManager.getInstatnce().getHotSpot(key);
        }else{
            return null;
        }
    }

    /**
     * Unknown codes have no tag, so they give null.
     */
    public static ArrayList<Overlay> getMapMarkLst(int type) {
        String key = CldNRPoiSearchUtil.getTag(type);
        return getMapMarkLst(key);
    }
    
    /**
     * 摘要：根据是否按喜好搜索返回无结果提示内容
     * @param isPref
     * @return
     */
    private static String getShowContent(boolean isPref){
        // Text of the no-result prompt. With preference, it names the keyword of the running event
        // and suggests searching all brands; without it, it suggests searching nearby.
        String content = null;
        if(!isPref){
            content = "没有在沿途搜索到结果，试试搜周边吧" ;
        }else{
            if(mSearchEvent != null){
                content = "没有找到您喜好的"+mSearchEvent.key +",建议搜索沿途所有品牌";
            }else{
                content = "没有找到您喜好的结果,建议搜索沿途所有品牌";
            } 
        }
        return content;
    }
    
    public static String getSearchKey(int nrType){
        // The keyword list is loaded on first use. If the load gives nothing, the method returns
        // "" and leaves curNrType unchanged, which makes searchNearRoute stop.
        if(nrTypeCodeString == null || nrTypeCodeString.size() == 0){
            nrTypeCodeString = CldPoiSearchUtil.getNearHotType(3);
        }
        if(nrTypeCodeString == null || nrTypeCodeString.size() == 0){
            return "";
        }
        String key = "";
        // Each known code also sets curNrType to itself as a side effect. Example:
        // getSearchKey(1002) sets curNrType to 1002 and returns entry 2 of the list. Unknown codes
        // return "" and leave curNrType alone.
        switch(nrType){
            case NR_SEARCH_TYPE.NR_ATM: 
            	curNrType = NR_SEARCH_TYPE.NR_ATM;
                key = nrTypeCodeString.get(5);break;
               
            case NR_SEARCH_TYPE.NR_PARK:
            	curNrType = NR_SEARCH_TYPE.NR_PARK;
            	
            	// In truck mode, parking uses a fixed truck-parking keyword instead of list entry
            	// 1.
            	if(CldModeUtils.isTruckCarMode()){  //货车模式
            		key = "货车停车场";
            	} else {
            		key = nrTypeCodeString.get(1);
            	}
                break; 
            // NR_AUTO_GAS shares the gas keyword but keeps its own code in curNrType, so its
            // results get the auto tag and AUTO action type.
            case NR_SEARCH_TYPE.NR_AUTO_GAS:    
            case NR_SEARCH_TYPE.NR_GAS:
            	curNrType = nrType;
                key = nrTypeCodeString.get(0);break; 
            case NR_SEARCH_TYPE.NR_TOILET:
            	curNrType = NR_SEARCH_TYPE.NR_TOILET;
                key = nrTypeCodeString.get(2);break; 
              
            case NR_SEARCH_TYPE.NR_FOOD:
            	curNrType = NR_SEARCH_TYPE.NR_FOOD;
                key = "餐饮";break;
            case NR_SEARCH_TYPE.NR_HOTEL:
            	curNrType = NR_SEARCH_TYPE.NR_HOTEL;
                key = "住宿";break;
            case NR_SEARCH_TYPE.NR_REPAIR:
            	curNrType = NR_SEARCH_TYPE.NR_REPAIR;
            	key = nrTypeCodeString.get(4);break;
            case NR_SEARCH_TYPE.NR_SCENIC:
            	curNrType = NR_SEARCH_TYPE.NR_SCENIC;
                key = "旅游";break;
            case NR_SEARCH_TYPE.NR_CAR_REPAIR:
            	curNrType = NR_SEARCH_TYPE.NR_CAR_REPAIR;
                key = "汽车维修";break;    
            case NR_SEARCH_TYPE.NR_AIR_GAS:
            	curNrType = NR_SEARCH_TYPE.NR_AIR_GAS;
                key = "加气站";break;    
            case NR_SEARCH_TYPE.NR_LOAD_ST:
            	curNrType = NR_SEARCH_TYPE.NR_LOAD_ST;
                key = "配货站";break;    
            case NR_SEARCH_TYPE.NR_TIRE_REPAIR:
            	curNrType = NR_SEARCH_TYPE.NR_TIRE_REPAIR;
                key = "轮胎维修";break;
            case NR_SEARCH_TYPE.NR_LIMIT_CHECK_ST:
            	curNrType = NR_SEARCH_TYPE.NR_LIMIT_CHECK_ST;
            	key = "超限检查站";break;
            default: key = "";break;
        }
        
        return key;
    }
    
    /**
     * Entry point for a category search. It rejects codes at or above MAX or without a keyword,
     * optionally shows a cancellable progress dialog, queues a SearchEvent and starts the search
     * with the preference filter on.
     */
    public static void searchNearRoute(final int nrTypex,boolean showProgress){

        if(nrTypex >= NR_SEARCH_TYPE.MAX){
            return;
        }
        String keyWords = getSearchKey(nrTypex);
        if(CldRouteUtil.isEmpty(keyWords)){
            return;
        }
        curNrType = nrTypex;
        if(showProgress){
            CldProgress.showProgress("正在加载...", new CldProgressListener() {
                
                @Override
                public void onCancel() {
                    // Cancelling the progress dialog removes every manual group and resets
                    // selection, waypoint marker, isHaveNRPoi and curNrType. Auto groups are left
                    // in place.
                    for (int i = 0; i < nrSearchKeyTable_manual.size(); i++) {
                        String key = nrSearchKeyTable_manual.get(i);
                        CldHotSpotManager.getInstatnce().removeHotSpotGroup(key);
                        passMarker = null;
                        selectMarker = null;
                        isHaveNRPoi = false;
                        curNrType = -1;
                    }
                    nrSearchKeyTable_manual.clear();
                }
            });
        }
        int type = nrTypex;
        // In truck mode, the event type becomes the number that CldTypeCode gives for the keyword,
        // parsed by CldNumber. curNrType still holds the category code, and eventNrTypes records
        // it for the event.
        if(CldModeUtils.isTruckCarMode()){
        	int code = CldNumber.parseInt(CldTypeCode.getCodeName(keyWords));
        	type = code;
        }
        // Only gas, park, toilet and ATM (codes 1000 to 1003) reset this flag; it becomes true
        // again when a manual group is added.
        if(curNrType <= NR_SEARCH_TYPE.NR_ATM){
            isHaveNRPoi = false;
        }
        // Toilet searches use radius 200 and every other category uses 80; doSearch copies this
        // into the journey option.
        SearchEvent event = new SearchEvent(type,null,keyWords,0,(curNrType == NR_SEARCH_TYPE.NR_TOILET)?200:80);
        eventNrTypes.put(event, curNrType);
        searchEventQueue.newSearchEvent(event);
        // The event actually searched is whatever the queue pops. If it pops nothing, no search
        // starts and mSearchEvent is null.
        mSearchEvent = searchEventQueue.popSearchEvent();
        if(mSearchEvent != null){
            doSearch(mSearchEvent,true);
        }
    }

	/**
	 * Searches along the route shape for event.key. With isPref, it restricts the categories to
	 * the brands selected for that keyword. The search runs in a scheduled task and reports to the
	 * listener installed on the shared journeySearch.
	 */
	static void doSearch(final SearchEvent event,final boolean isPref) { 
	    if(journeySearch == null) {
	        journeySearch = CldJourneySearch.newInstance();
	    }
	    CldOnPoiSearchResultListener listener = new CldOnPoiSearchResultListener() {

			@Override
			public void onGetPoiSearchResult(int poiType, CldSearchResult re) {
				// A null result is dropped without advancing the queue or showing anything.
				if(re==null){
					return;
				}
				// Holds the same lock as clearNearRouteData, so a result cannot be recorded while
				// the tag tables are being cleared.
				synchronized (nrSearchKeyTable_manual) { 
                    List<CldPoiInfo> poilst = re.pois;
                    if (!hasSearchData(poilst)) {
                        // For gas or ATM with a partial brand selection, the prompt offers a retry
                        // over all brands. Otherwise, the prompt offers a search around the car
                        // once the location is known; before that, the empty result is sent so the
                        // queue moves on.
                        if (isHasPreference(curNrType) && isPref 
                                && !isAllSelect(getSearchKey(curNrType))) {
                            searchNoResult(event,true); 
                        } else {
                            if(CldNaviCtx.isFirstLocSuccess()){
                                searchNoResult(event,false);
                            }else{
                                  sendSearchResult(poilst); 
                            }
                        }
                        return;
                    }
                    // Records the tag before the result is sent, so clears and icon resets can
                    // find the group later.
                    addSearchKeyToList(curNrType);
                    List<CldPoiInfo> loalResultSort = new ArrayList<CldPoiInfo>();
                    for (CldPoiInfo poiItem : poilst) {
                        loalResultSort.add(poiItem);
                    }
                    // 离车位置从近到远进行排序
                    sortPoiSpec(loalResultSort);
                    // The listener is detached only on a non-empty result, before the result is
                    // sent so the next search's listener stays; on the no-result paths it stays attached.
                    journeySearch.setOnPoiSearchListner(null);
                    sendSearchResult(poilst);
                }
			}
		};
	    journeySearch.setOnPoiSearchListner(listener);
        // The request is built and sent on a task scheduled with delay 0, not on the calling
        // thread.
        CldTask.schedule(new Runnable() {
            public void run() {
                CldJourneySearchOption journeOption = new CldJourneySearchOption();
                journeOption.sortType = ProtCommon.SortType.SORT_BY_DEFAULT;
                journeOption.radius = event.radius;
                journeOption.pageNum = 0;
                journeOption.pageCapacity = CldPoiSearchUtil.getPagecapacity();
                // The route shape is requested with 40 instead of -1 as its first argument only
                // while navigating (real or emulated) with a driven distance above 90. A null
                // shape leaves the option without points.
                ArrayList<LatLng> latLngs = CldGuide.getRouteShapes(((CldGuide.isInNaviStatus() || CldGuide.isInNaviEmuStatus())
                        && CldDriveAchievement.getInstance().getDriveDistance() > 90) ? 40 : -1, 10000);
                if(latLngs!=null){
                	journeOption.setLatLngs(latLngs);
                }
                journeOption.searchPattern = SearchPattern.SEARCH_ONLINE_TO_OFFLINE;
                journeOption.keyword = event.key;
                // Without preference, lstOfCatgory stays unset, so all brands are searched.
                if(isPref){
                    journeOption.lstOfCatgory = CldNRPreUtil.getSelectType(event.key);
                }
                journeySearch.searchJourney(journeOption);
            }
        },0);
    }
	
	
    /**
     * True when the keyword has no selected brands, or when every sub-entry listed for it in
     * CldNRPreUtil.mTypeDetail is selected. A keyword absent from mType also yields true. Example:
     * three sub-entries with two selected gives false.
     */
    private static boolean isAllSelect(String keyword) {
        List<String> itemLst = CldNRPreUtil.getSelectType(keyword);
        int len = itemLst.size();
        if (len == 0) {
            return true;
        } else {
            boolean isAll = true;
            for (int i = 0; i < CldNRPreUtil.mType.length; i++) {
                if (CldNRPreUtil.mType[i].equals(keyword)) {
                    String[] secList = CldNRPreUtil.mTypeDetail[i];
                    for (int j = 0; j < secList.length; j++) {
                        if (!itemLst.contains(secList[j])) {
                            isAll = false;
                        }
                    }
                }
            }
            return isAll;
        }
    }
    
    /**
     * Codes above NR_LIMIT_CHECK_ST go to the auto table; everything else, including -1, goes to
     * the manual table and sets isHaveNRPoi. Each tag is stored once.
     */
    private static void addSearchKeyToList(int type){
        if(type > NR_SEARCH_TYPE.NR_LIMIT_CHECK_ST){
            if(!nrSearchKeyTable_auto.contains(getTag(type))){
                nrSearchKeyTable_auto.add(getTag(type));
            }
        }else{
            if(!nrSearchKeyTable_manual.contains(getTag(type))){
                nrSearchKeyTable_manual.add(getTag(type));
            }
            isHaveNRPoi = true;
        }
    }
  
 
    
    /**
     * Shows the no-result prompt on the UI thread of the activity that owns the current mode. The
     * current mode must be a BaseHFModeFragment, and no prompt appears while that activity is
     * null.
     */
    private static void searchNoResult(final SearchEvent event,final boolean isPref){

        Activity activity = ((BaseHFModeFragment)HFModesManager.getCurrentMode()).getActivity();
        if(activity==null){
        	return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                
                CldPromptDialog.createPromptDialog(HFModesManager.getContext(),null,getShowContent(isPref),getConfirmContent(isPref),"以后再说",new PromptDialogListener() {
                    @Override
                    public void onSure() {
                        // Confirming does not advance the queue here. The retry, or the search
                        // around the car, later ends in sendSearchResult, which does. Example:
                        // with preference, the retry runs doSearch(event, false); an empty reply
                        // then leads to the search-around-the-car prompt.
                        if(isPref){
                            doSearch(event,false);
                        }else{
                            searchNearCar(event.key);
                        }
                    }
                    
                    @Override
                    public void onCancel() {
                        // Declining drops the running event, starts the next queued one, and posts
                        // message 2081.
                        removeCurAndSearchNext(mSearchEvent);
                        HFModesManager.sendMessage(null, 2081, 0, 0);
                    }
                });
            }
        });
    }
    
    /**
     * Label of the prompt's confirm button: all brands for the preference case, nearby otherwise.
     */
    private static String getConfirmContent(boolean isPref){
        return isPref?"搜索所有品牌":"搜周边";
    }
    
    /**
     * Fallback search for the keyword within 3000 around the car position, with first page and 10
     * results. Every non-null reply is passed to sendSearchResult, empty or not, so the queue
     * always moves on.
     */
    private static void searchNearCar(final String key){
        CldPoiNearSearch poiNear = CldPoiNearSearch.getInstance();
        CldOnPoiSearchResultListener listener = new CldOnPoiSearchResultListener() {
            @Override
            public void onGetPoiSearchResult(int type,CldSearchResult re) {
                if(re != null){
                    List<CldPoiInfo> poilst = re.pois;
                    if(!hasSearchData(poilst)){
                        sendSearchResult(poilst); 
                    }else{
                        addSearchKeyToList(curNrType);
                        List<CldPoiInfo> loalResultSort = new ArrayList<CldPoiInfo>();
                        for (CldPoiInfo poiItem : poilst) {
                            loalResultSort.add(poiItem);
                        }
                        // 离车位置从近到远进行排序
                        sortPoiSpec(loalResultSort);
                        sendSearchResult(poilst);
                    }
                }
            }
        };
        poiNear.setPoiSearchListner(listener);
        CldPoiNearSearchOption nearSearch = new CldPoiNearSearchOption();
        // The car point's x is used as longitude and y as latitude.
        nearSearch.location.longitude = CldModeUtils.getCarPosition().getPoint().x;
        nearSearch.location.latitude = CldModeUtils.getCarPosition().getPoint().y;
        int radius = 3000;
        ProtCommon.SortType sortCode = ProtCommon.SortType.SORT_BY_DEFAULT;
        nearSearch.sortType = sortCode;
        nearSearch.radius = radius;
        nearSearch.pageNum = 0;
        nearSearch.pageCapacity = 10;
        nearSearch.keyword = key;

        poiNear.searchNearby(nearSearch);
    }
    
    /**
     * Packs the result for saveNRSearchResult. An empty list gives a null key, priority -1 and
     * null markers; otherwise tag and priority come from curNrType and parks matching destination
     * parks are removed first.
     */
    private static void sendSearchResult(List<CldPoiInfo> poilst){
        Bundle bundle = new Bundle();
        if(poilst == null || poilst.size() <= 0){
            bundle.putString("nr_searchResult_key", null);
            bundle.putInt("nr_searchResult_hotSpotPriority", -1);
            bundle.putSerializable("nr_searchResult_value", null);
        }else{
            bundle.putString("nr_searchResult_key", getTag(curNrType));
            bundle.putInt("nr_searchResult_hotSpotPriority", getHotSpotPriority(curNrType));
            List<CldPoiInfo> tempLst = removeDNPark(poilst);
            bundle.putSerializable("nr_searchResult_value", searchListToOverlay(tempLst));
        }
        bundle.putInt("nr_searchResult_actionType", getActionType(curNrType));
        // This check runs while the current event is still queued, since it is removed only on the
        // next line; if the queue is already empty, no 2080 message is posted.
        if(!searchEventQueue.isSearchEventEmpty()){
        	HFModesManager.sendMessage(null, 2080, bundle, 0);
        }
        removeCurAndSearchNext(mSearchEvent);
    }
    
    
    /**
     * True when the list has entries. For parking, when the destination-park group from
     * CldDNPoiSearchUtil.getMapMarkLst(2001) is non-empty, at least one entry must also not be a
     * destination park. Example: three hits that are all destination parks give false, so they
     * count as no result.
     */
    private static boolean hasSearchData(List<CldPoiInfo> poilst){
        boolean isHas = false;
        if(poilst != null && poilst.size() > 0){
            isHas = true;
            if(curNrType == NR_SEARCH_TYPE.NR_PARK){
                ArrayList<Overlay> DNList = CldDNPoiSearchUtil.getMapMarkLst(2001);
                if(DNList != null && DNList.size() > 0){
                    isHas = false;
                    for(int i = 0 ; i < poilst.size() ; i++){
                        CldSearchSpec.CldPoiInfo item = poilst.get(i);
                        HPWPoint point = new HPWPoint();
                        point.x = item.getX();
                        point.y = item.getY();
                        if(!CldDriveRouteUtil.isDesPark(DNList, point)) {
                            isHas = true;
                            break;
                        }
                    }
                }
            }
        }
        return isHas;
    }
    
    /**
     * For parking with both lists present, returns a new list without destination parks. In every
     * other case, it returns the input list itself.
     */
    private static List<CldPoiInfo> removeDNPark(List<CldPoiInfo> lst){
        List<CldPoiInfo> resutList = new ArrayList<CldPoiInfo>();
        if(curNrType == NR_SEARCH_TYPE.NR_PARK){
            ArrayList<Overlay> DNList = CldDNPoiSearchUtil.getMapMarkLst(2001);
            if(lst != null && DNList != null){
                for(int i = 0 ; i < lst.size() ; i++){
                    CldSearchSpec.CldPoiInfo item = lst.get(i);
                    HPWPoint point = new HPWPoint();
                    point.x = item.getX();
                    point.y = item.getY();
                    if(!CldDriveRouteUtil.isDesPark(DNList, point)) {
                        resutList.add(item);
                    }
                }
                return resutList;
            }
        }
        return lst;
    }
    
    /**
     * Drops the finished event from both the map and the queue, then starts the next one with the
     * preference filter on. curNrType is restored from eventNrTypes so the next result gets the
     * right tag and icon.
     */
    private static void removeCurAndSearchNext(SearchEvent currEvent){
        eventNrTypes.remove(currEvent);
        searchEventQueue.removeSearchEvent(currEvent);
        SearchEvent next = searchEventQueue.popSearchEvent();
        mSearchEvent = next;
        if (next != null) {
            Integer nrType = eventNrTypes.get(next);
            if (nrType != null) {
                curNrType = nrType;
            }
            doSearch(next, true);
        }
    }
    
    /**
     * Builds one marker per POI, with the POI as its data and a bundle holding curNrType under
     * nr_type and the list position under orgIndex. The list must not be null, since its size is
     * read at once.
     */
    private static ArrayList<Overlay> searchListToOverlay(List<CldPoiInfo> lst){
        ArrayList<Overlay> markLsts = new ArrayList<Overlay>();
        CldLog.i("SR", "nrSearchOverlay:" + lst.size());
        for (int index = 0; index < lst.size(); index++) {
            CldPoiInfo item = lst.get(index);
            MapMarker mapmark = new MapMarker();
            HPWPoint point = new HPWPoint();
            point.x = item.getX();
            point.y = item.getY();
            Bundle mSelectedPOIBundle = new Bundle();
            mSelectedPOIBundle.putInt(nearRouteType, curNrType);
            mSelectedPOIBundle.putInt("orgIndex", index);
            mapmark.setDataEx(item);
            // The icon comes from getNRPoiImage and the zIndex equals the group priority, so gas
            // and parking markers (11) sit above the other categories (10).
            mapmark.setImageDesc(new MarkImageDesc().setImageData(Integer.valueOf(getNRPoiImage(curNrType))))
                    .setzIndex(getHotSpotPriority(curNrType))
                    .setBundle(mSelectedPOIBundle);
            mapmark.setPosition(point);
            mapmark.setAlignType(512);
            mapmark.setScal(1.0F);
            markLsts.add(mapmark);
        }
        return markLsts;
    }
    
    
    /**
     * 处理沿途热点的点击，CldGuide.isDisplayJvPic() 为真时不处理
     * 
     * @param list
     * @return
     */
    public static boolean isClickNearRouteHot(ArrayList<Overlay> list) {
    	// Near-route hotspots do not take the click while the picture that CldGuide.isDisplayJvPic
    	// reports is shown, or in modes A5 and A5_h.
    	if(CldGuide.isDisplayJvPic()){
    		return false;
    	}else if(CldModeUtils.isCurrentMode("A5") || CldModeUtils.isCurrentMode("A5_h")){
            return false;
        }else if(list != null){
    		// Every manual marker gets its normal icon back first, so a click that hits no
    		// near-route marker also clears the previous selection.
    		resumeSelectNRHot(false);
    		ArrayList<MapMarker> nrMarkers = new ArrayList<MapMarker>();
    		for (Overlay overlay : list) {
    			// Overlays without a non-zero nr_type are skipped, and the first remaining one
    			// wins. Each overlay must have a bundle for this check.
    			if (overlay.getBundle().getInt(CldNRPoiSearchUtil.nearRouteType, 0) != 0) {
    				nrMarkers.add((MapMarker) overlay);
    			}
    		}
    		if (nrMarkers.size() > 0) {
    			MapMarker dest = nrMarkers.get(0);
    			int type = dest.getBundle().getInt(CldNRPoiSearchUtil.nearRouteType, 0);
    			MarkImageDesc desc = new MarkImageDesc();
    			desc.setImageData(Integer.valueOf(CldNRPoiSearchUtil.getSelectNRPoiImage(type)));
    			dest.setImageDesc(desc);
    			// Message 2062 carries the chosen marker; it is then kept as selectMarker for the
    			// next resumeSelectNRHot.
    			HFModesManager.sendMessage(null, 2062, dest, null);
    			selectMarker = dest;
    			return true;
    		}
    	}
    	return false;
    	
    }
    
    /**
     * 摘要：恢复点击后的图标
     * @param isSelect 为true时只恢复当前选中的图标
     */
    public static void resumeSelectNRHot(boolean isSelect) {
        // With isSelect and no selection, nothing changes; otherwise selectMarker ends up null on
        // every path.
        if(isSelect){
            if(selectMarker==null){
                 return;
            }
        }
        // Only groups in the manual table are walked, so markers in auto groups keep whatever icon
        // they have.
        for (String key : nrSearchKeyTable_manual) {
            ArrayList<Overlay> list = CldHotSpotManager.getInstatnce().getHotSpot(key);
            if (list == null) {
                continue;
            }
            for (Overlay overlay : list) {
                MapMarker marker = (MapMarker) overlay;
                boolean isNow = marker.equals(selectMarker);
                if (isSelect && !isNow) {
                    continue;
                }      
                int type = marker.getBundle().getInt(CldNRPoiSearchUtil.nearRouteType, 0);
                MarkImageDesc desc = new MarkImageDesc();
                desc.setImageData(Integer.valueOf(CldNRPoiSearchUtil.getNRPoiImage(type)));
                marker.setImageDesc(desc);
                int priority = CldNRPoiSearchUtil.getHotSpotPriority(type);
                // Priority 0 means an unknown category, and then the marker's zIndex is left as it
                // is.
                if (priority != 0) {
                    marker.setzIndex(priority);
                }  
                // This ends the scan of the current group only; later groups are still walked, but
                // their markers are skipped.
                if (isSelect && isNow){
                    break;
                }
            }
        }
        selectMarker = null;
    }
    /**
     * 沿途热点设置为途经点
     * 
     * @param recommendPoi
     * @return
     */
    public static boolean setNRHotAsPass(MapMarker recommendPoi) {
        // Returns false for null or for markers without a near-route category. Otherwise it asks
        // for a new route from the current position to the same destination through this marker,
        // and returns true without waiting for that route.
        if (recommendPoi == null) {
            return false;
        }
        boolean isNeedAddPass = false;
        int type = recommendPoi.getBundle().getInt(CldNRPoiSearchUtil.nearRouteType, 0);
        // 该方法目前 仅处理搜索沿边点的途经点操作
        if (type != 0) {
            ArrayList<HPRoutePlanAPI.HPRPPosition> passLst = new ArrayList<HPRoutePlanAPI.HPRPPosition>();
            HPRoutePlanAPI.HPRPPosition rPosition = new HPRoutePlanAPI.HPRPPosition();
            HPWPoint point = recommendPoi.getPosition();
            // The marker's data must be the CldPoiInfo that searchListToOverlay stored, since its
            // name becomes the waypoint label.
            CldSearchSpec.CldPoiInfo info = (CldSearchSpec.CldPoiInfo)recommendPoi.getDataEx();
            rPosition.setPoint(point);
            rPosition.uiName = info.name; 
            passLst.add(rPosition);
            isNeedAddPass = true;
			// The last argument is true only when the current mode is named A1.
			CldDriveRouteUtil.calRoute(
			        CldRoute.getCurNaviPos(), CldRoute.getDestination(), passLst,
			        null, CldRoutePreUtil.getPreference(), 3, 
			        true, (HFModesManager.getCurrentMode().getName()).equals("A1"));
			HFModesManager.sendMessage(null, 2024, 2, null);
			setPassMarker(recommendPoi);
        }
        return isNeedAddPass;
    }
    
    /**
     * Removes every near-route group in both tag tables and resets the selection, waypoint marker
     * and isHaveNRPoi. Unlike the progress-cancel handler, it leaves curNrType as it is.
     */
    public static void clearNearRouteData(){
    	synchronized (nrSearchKeyTable_manual) { 
    		for(int i = 0 ;i < nrSearchKeyTable_manual.size();i++){
    			String key = nrSearchKeyTable_manual.get(i);
    			CldLog.i("clp", "clearNearRouteData key="+key);
    			CldHotSpotManager.getInstatnce().removeHotSpotGroup(key);   			
    			isHaveNRPoi = false;
    		}
    		for(int i = 0 ;i < nrSearchKeyTable_auto.size();i++){
    			String key = nrSearchKeyTable_auto.get(i);
    			CldLog.i("clp", "clearNearRouteData key="+key);
    			CldHotSpotManager.getInstatnce().removeHotSpotGroup(key);    			
    		}
    		nrSearchKeyTable_manual.clear();
    		nrSearchKeyTable_auto.clear();
    		passMarker = null;
    		selectMarker = null;
    		isHaveNRPoi = false;
    	}
    }
    
    /**
     * Example: 1013 gives AUTO, and 1000 or -1 gives MANUAL.
     */
    private static int getActionType(int type){
        if(type > NR_SEARCH_TYPE.NR_LIMIT_CHECK_ST){
            return ACTIONTYPE.AUTO;
        }else{
            return ACTIONTYPE.MANUAL;
        }
    }
    /**
     * Serves as both hotspot-group priority and marker zIndex: 11 for gas, auto gas and parking,
     * 10 for the other categories, and 0 for unknown codes.
     */
    public static int getHotSpotPriority(int type) {
        int priority = 0;
        switch (type) {
        case NR_SEARCH_TYPE.NR_GAS:
        case NR_SEARCH_TYPE.NR_AUTO_GAS:
        case NR_SEARCH_TYPE.NR_PARK:
            priority = 11;
            break;
        case NR_SEARCH_TYPE.NR_TOILET:
        case NR_SEARCH_TYPE.NR_ATM:
        case NR_SEARCH_TYPE.NR_FOOD:
        case NR_SEARCH_TYPE.NR_HOTEL:
        case NR_SEARCH_TYPE.NR_REPAIR:
        case NR_SEARCH_TYPE.NR_SCENIC:
        case NR_SEARCH_TYPE.NR_CAR_REPAIR:
        case NR_SEARCH_TYPE.NR_AIR_GAS:
        case NR_SEARCH_TYPE.NR_LOAD_ST:
        case NR_SEARCH_TYPE.NR_TIRE_REPAIR:
        case NR_SEARCH_TYPE.NR_LIMIT_CHECK_ST:
        	priority = 10;  
            break;
        }

        return priority;
    }
    
   
    /**
     * Normal marker icon ID per category, -1 for unknown codes; getSelectNRPoiImage gives the
     * highlighted counterpart.
     */
    public static int getNRPoiImage(int type) {
        int image = -1;
        switch (type) {
        case NR_SEARCH_TYPE.NR_GAS:
        case NR_SEARCH_TYPE.NR_AUTO_GAS:
            image = 4326000;
            break;
        case NR_SEARCH_TYPE.NR_ATM:
            image = 4331000;
            break;
        case NR_SEARCH_TYPE.NR_TOILET:
            image = 4328000;
            break;
        case NR_SEARCH_TYPE.NR_PARK:
            image = 4327000;
            break;
        case NR_SEARCH_TYPE.NR_REPAIR:
            image = 4330000;
            break;
        case NR_SEARCH_TYPE.NR_FOOD:
            image = 4333000;
            break;
        case NR_SEARCH_TYPE.NR_HOTEL:
            image = 4334000;
            break;
        case NR_SEARCH_TYPE.NR_SCENIC:
            image = 4335000;
            break;
        case NR_SEARCH_TYPE.NR_CAR_REPAIR:
            image = 7031000;
            break;
        case NR_SEARCH_TYPE.NR_AIR_GAS:
            image = 7029000;
            break;
        case NR_SEARCH_TYPE.NR_LOAD_ST:
            image = 7030000;
            break;
        case NR_SEARCH_TYPE.NR_TIRE_REPAIR:
            image = 7027000;
            break;
        case NR_SEARCH_TYPE.NR_LIMIT_CHECK_ST:
	        image = 7028000;
	        break;
        }
        return image;
    }
    
    /**
     * Highlighted icon ID per category, used by isClickNearRouteHot; -1 for unknown codes.
     */
    public static int getSelectNRPoiImage(int type) {
        int image = -1;
        switch (type) {
        case NR_SEARCH_TYPE.NR_GAS:
        case NR_SEARCH_TYPE.NR_AUTO_GAS:
            image = 4326100;
            break;
        case NR_SEARCH_TYPE.NR_ATM:
            image = 4331100;
            break;
        case NR_SEARCH_TYPE.NR_TOILET:
            image = 4328100;
            break;
        case NR_SEARCH_TYPE.NR_PARK:
            image = 4327100;
            break;
        case NR_SEARCH_TYPE.NR_REPAIR:
            image = 4330100;
            break;
        case NR_SEARCH_TYPE.NR_FOOD:
            image = 4333100;
            break;
        case NR_SEARCH_TYPE.NR_HOTEL:
            image = 4334100;
            break;
        case NR_SEARCH_TYPE.NR_SCENIC:
            image = 4335100;
            break;
        case NR_SEARCH_TYPE.NR_CAR_REPAIR:
            image = 7036000;
            break;
        case NR_SEARCH_TYPE.NR_AIR_GAS:
            image = 7034000;
            break;
        case NR_SEARCH_TYPE.NR_LOAD_ST:
            image = 7035000;
            break;
        case NR_SEARCH_TYPE.NR_TIRE_REPAIR:
            image = 7032000;
            break;
        case NR_SEARCH_TYPE.NR_LIMIT_CHECK_ST:
	        image = 7033000;
	        break;
        }
        return image;
    }

    /**
     * Hotspot-group tag per category, null for unknown codes, which makes getMapMarkLst(int)
     * return null.
     */
    public static String getTag(int type) {
        String key = null;
        switch (type) {
        case NR_SEARCH_TYPE.NR_ATM:
            key = nearRouteAtmTag;
            break;
        case NR_SEARCH_TYPE.NR_AUTO_GAS:
            key = nearRouteAtmTag_auto;
            break;
        case NR_SEARCH_TYPE.NR_GAS:
            key = nearRouteGasTag;// 加油站
            break;
        case NR_SEARCH_TYPE.NR_PARK:
            key = nearRouteParkTag;// 停车场
            break;
        case NR_SEARCH_TYPE.NR_TOILET:
            key = nearRouteToiletTag;// 公厕
            break;
        case NR_SEARCH_TYPE.NR_REPAIR:
            key = nearRouteRepairTag;// 维修
            break;
        case NR_SEARCH_TYPE.NR_FOOD:
            key = nearRouteFood;// 餐饮
            break;
        case NR_SEARCH_TYPE.NR_HOTEL:
            key = nearRouteHotel;// 住宿
            break;
        case NR_SEARCH_TYPE.NR_SCENIC:
        	key = nearRouteScenic; //旅游
        	break;
       case NR_SEARCH_TYPE.NR_CAR_REPAIR:
            key = nearRouteCarRepair; // 汽车维修
            break;
       case NR_SEARCH_TYPE.NR_AIR_GAS:
           key = nearRouteAirGas; // 加气站
           break;
       case NR_SEARCH_TYPE.NR_LOAD_ST:
           key = nearRouteLoadStation; // 配货站
           break;
       case NR_SEARCH_TYPE.NR_TIRE_REPAIR:
           key = nearRouteTireRepair; // 轮胎维修
           break;
       case NR_SEARCH_TYPE.NR_LIMIT_CHECK_ST:
	       key = nearRouteLimitCheckStation; // 超限检查站
	       break;
        }
        return key;
    }
    
    /**
     * Only ATM and gas have brand preferences here; NR_AUTO_GAS does not, so its empty results
     * never get the all-brands prompt.
     */
    public static boolean isHasPreference(int type){
        boolean result = false;
        switch (type) {
        case NR_SEARCH_TYPE.NR_ATM:
        case NR_SEARCH_TYPE.NR_GAS:
            result = true;
            break;

        default:
            result = false;
            break;
        }
        return result;
    }

}
