/*
 * Runs searches for parking spots near a point and shows the results as clickable map hot spots,
 * one of which can become the new route destination. searchNearPoi adds a request to a shared
 * SearchEventQueue and starts whichever event the queue yields. The search callback turns each POI
 * into a MapMarker under the "dn_park" group key, posts a result Bundle to the mode manager, and
 * chains to the next queued event. saveDNSearchResult stores that Bundle's markers as a hot-spot
 * group. The click, reset and clear methods then work on the groups listed in the shared key table
 * and on the static selected marker.
 */
package com.belbetra.cm.util.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.poi.CldPoiNearSearch;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.ols.module.search.parse.ProtCommon;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

public class CldDNPoiSearchUtil {
  
    /**
     * Codes stored under destNearType in marker bundles; only DN_PARK is handled by getMapMarkLst
     * and setDNHotAsDest, and 0 (the getInt default) marks an overlay that is not a
     * destination-near hot spot.
     */
    public class DN_SEARCH_TYPE {
        /** 加油 */
        public final static int DN_GAS = 2000;
        
        /** 停车场 */
        public final static int DN_PARK = 2001;

        /** 停车场(A2) */
        public final static int DN_PARK_A2 = 2002;
    }

    /**
     * Bundle key for the search type, in each marker's Bundle and in the result Bundle; a nonzero
     * value identifies a destination-near marker.
     */
    public final static String destNearType = "dn_type";

    /**
     * Keys of hot-spot groups registered by the search callback, each added once; clearDNData
     * removes the groups but leaves the keys in this list.
     */
    private static ArrayList<String> dnSearchKeyTable = new ArrayList<String>();

    /**
     * Group key for parking markers, also sent as "dn_searchResult_key" so saveDNSearchResult
     * files the markers under it.
     */
    public final static String arriveDestParkTag = "dn_park";
    
    /**
     * Cleared when each search starts and by clearDNData, set once a callback has built its
     * markers.
     */
    private static boolean isHaveDRPoi = false;

    private static SearchEventQueue searchEventQueue = new SearchEventQueue();

    /**
     * One search instance shared by all requests; each searchNear call hands it the listener for
     * that request.
     */
    private static CldPoiNearSearch mPoiNearSearch;

    /**
     * Marker treated as selected by resumeSelectNRHot, which resets it to null after restoring
     * images.
     */
    private static MapMarker selectMarker;
    
    public static boolean isHaveDRPoi() {
        return isHaveDRPoi;
    }

    public static void setHaveDRPoi(boolean isHaveDRPoi) {
        CldDNPoiSearchUtil.isHaveDRPoi = isHaveDRPoi;
    }

    public static void setSelectMarker(MapMarker selectMarker) {
        CldDNPoiSearchUtil.selectMarker = selectMarker;
    }
    
    public static MapMarker getSelectMarker() {
        return selectMarker;
    }

    static {
        mPoiNearSearch = CldPoiNearSearch.newInstance();
    }

    /**
     * Maps a type to its hot-spot group: DN_PARK (2001) returns the "dn_park" overlays, while
     * DN_GAS (2000) or DN_PARK_A2 (2002) return null.
     */
    public static ArrayList<Overlay> getMapMarkLst(int type) {
        String key = null;
        switch (type) {
        case DN_SEARCH_TYPE.DN_PARK:
            key = arriveDestParkTag;
            break;
        default:
            key = null;
            break;
        }
        if (key == null) {
            return null;
        } else {
            return CldHotSpotManager.getInstatnce().getHotSpot(key);
        }
    }

    /**
     * 判断是否可以点击进入目的地附近搜索
     */
    public static boolean onClickDNHot(ArrayList<Overlay> mapMarkerLst) {
        // No selection is made while the junction picture is shown or while mode "A5" is current.
        if(CldGuide.isDisplayJvPic()){
            return false;
        }
        if (CldModeUtils.isCurrentMode("A5")) {
            return false;
        }
        // For each registered key, that group's markers are first reset to image 4336000, then the
        // first overlay in mapMarkerLst with a nonzero type gets image 4336100 and is sent with
        // message 2064. The method returns on that first hit, so with an empty key table it
        // returns false even if the list holds a match.
        if (mapMarkerLst != null) {
            for (String storeDnKey : dnSearchKeyTable) {
                ArrayList<Overlay> curNrLst = CldHotSpotManager.getInstatnce().getHotSpot(
                        storeDnKey);
                if (curNrLst != null) {
                    for (Overlay tempOver : curNrLst) {
                        // Every overlay in a registered group must be a MapMarker or this cast
                        // throws.
                        MapMarker mapMarker = (MapMarker) tempOver;
                        MarkImageDesc imageDesc = new MarkImageDesc();
                        imageDesc.setImageData(Integer.valueOf(4336000));
                        mapMarker.setImageDesc(imageDesc);
                    }
                }

                for (Overlay tempOver : mapMarkerLst) {
                    // Each overlay in the list must carry a Bundle; the type defaults to 0 when
                    // absent.
                    Bundle bundle = (Bundle) tempOver.getBundle();
                    int orgType = bundle.getInt(destNearType, 0);
                    if (orgType != 0) {
                        MapMarker mapMarker = (MapMarker) tempOver;
                        MarkImageDesc imageDesc = new MarkImageDesc();
                        imageDesc.setImageData(Integer.valueOf(4336100));
                        mapMarker.setImageDesc(imageDesc);
                        HFModesManager.sendMessage(null, 2064, mapMarker, null);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 将到达目的地附近的图标复原为未点击状态
     */
    public static void resumeSelectNRHot(boolean isResumeAll) {
        // With isResumeAll true, only the selected marker is restored. For example, if marker B in
        // "dn_park" is selected, the inner loop skips until B, resets it and breaks. With no
        // selected marker the method returns without clearing anything. With false, every marker
        // in every group is reset.
        if (isResumeAll && selectMarker == null) {
            return;
        }
        for (String storeDnKey : dnSearchKeyTable) {
            ArrayList<Overlay> mapMarkerLst = CldHotSpotManager.getInstatnce().getHotSpot(storeDnKey);
            if (mapMarkerLst == null) {
                continue;
            }
            for (Overlay tempOver : mapMarkerLst) {
                MapMarker mapMarker = (MapMarker) tempOver;
                boolean isCurMarker = mapMarker.equals(selectMarker);
                if (isResumeAll && !isCurMarker) {
                    continue;
                }
                MarkImageDesc imageDesc = new MarkImageDesc();
                imageDesc.setImageData(Integer.valueOf(4336000));
                mapMarker.setImageDesc(imageDesc);
                if (isResumeAll && isCurMarker) {
                    break;
                }
            }
        }
        selectMarker = null;
    }

    /**
     * 设置到达目的地附近热点为终点
     */
    public static boolean setDNHotAsDest(HFModeWidget hfModeWidget, MapMarker mapMarker) {
        // Only a DN_PARK marker whose data is a POI can become the destination; any other type, or
        // null data, returns false before a route is requested.
        if (mapMarker == null || hfModeWidget ==null) {
            return false;
        }
        Bundle bundle = (Bundle) mapMarker.getBundle();
        int orgType = 0;
        CldSearchSpec.CldPoiInfo poiInfo = null;
        orgType = bundle.getInt(destNearType, 0);
        if (orgType != 0) {
            poiInfo = null;
            switch (orgType) {
                case DN_SEARCH_TYPE.DN_PARK:
                    // Markers built in doSearch store their CldPoiInfo via setDataEx, which this
                    // cast relies on.
                    poiInfo = (CldSearchSpec.CldPoiInfo) mapMarker.getDataEx();
                break;
            }
        }

        if (poiInfo == null) {
            return false;
        }
        HPRoutePlanAPI.HPRPPosition destination = new HPRoutePlanAPI.HPRPPosition();
        destination.setPoint(mapMarker.getPosition());
        destination.uiName = poiInfo.name;
        // The route is recalculated from the current start through the frame's pass points. The
        // last flag is true only when the widget is named "A1". The guide record is updated after
        // the request and after message 2025 is sent.
        CldDriveRouteUtil.calRoute(CldRoute.getStart(), destination,
                                   CldDriveRouteUtil.getFramePassedList(),
                                   null, CldRoutePreUtil.getPreference(),
                                   3,
                                   true, hfModeWidget.getName().equals("A1"));
        HFModesManager.sendMessage(null, 2025, null, null);
        CldGuideRecord.getInStance().setSetNearParkAsDest(true);
        CldGuideRecord.getInStance().setTargetDest(destination);
        return true;
    }
    
    /**
     * 清除目的地附近点数据
     */
    public static void clearDNData() {
        // Locks the same list as the search callback, so groups are not removed while a callback
        // is registering keys.
        synchronized (dnSearchKeyTable) {
            for (String storeDnKey : dnSearchKeyTable) {
                CldLog.i("clp", "clearDNData key=" + storeDnKey);
                CldHotSpotManager.getInstatnce().removeHotSpotGroup(storeDnKey);
            }
        }
        setHaveDRPoi(false);
    }
    
    
    /**
     * Dropping pending finish messages as well stops a result queued before the clear from
     * reaching the mode manager.
     */
    public static void clearSearchEvent() {
        searchEventQueue.clearSearchEvent();
        handler.removeMessages(MSG_POST_FINISH);
    }
    
    /**
     * The new event goes into the queue first; a search runs only if popSearchEvent returns an
     * event.
     */
    public static void searchNearPoi(int type, HPDefine.HPWPoint point, String strKey, int curPage, int radius) {
        SearchEventQueue.SearchEvent searchEvent = new SearchEventQueue.SearchEvent(type, point, strKey, curPage, radius);
        searchEventQueue.newSearchEvent(searchEvent);
        SearchEventQueue.SearchEvent currentMaxEvent = searchEventQueue.popSearchEvent();
        if (currentMaxEvent != null) {
            doSearch(currentMaxEvent);
        }
    }
    
    static void doSearch(final SearchEventQueue.SearchEvent event) {
        isHaveDRPoi = false;
        // Always requests page 0, using the event's requestNum as the page capacity.
        searchNear(0, event.point, event.key, event.requestNum, event.radius, new CldOnPoiSearchResultListener() {
                    @Override
                    public void onGetPoiSearchResult(int error, CldSearchResult searchResult) {
                        // A null result does nothing, so the event stays queued and no follow-up
                        // search starts from this callback.
                        if (searchResult != null) {
                            synchronized (dnSearchKeyTable) {
                                CldLog.p("规划成功周边回调");
                                List<CldSearchSpec.CldPoiInfo> poiInfoLst = searchResult.pois;
                                ArrayList<CldSearchSpec.CldPoiInfo> listItemPageInfo = new ArrayList<CldSearchSpec.CldPoiInfo>();
                                for (CldSearchSpec.CldPoiInfo tempPoi : poiInfoLst) {
                                    listItemPageInfo.add(tempPoi);
                                }
                                ArrayList<MapMarker> mapMarkerLst = new ArrayList<MapMarker>();
                                if (!dnSearchKeyTable.contains(arriveDestParkTag)) {
                                    dnSearchKeyTable.add(arriveDestParkTag);
                                }
                                // Each POI becomes a marker at its own x/y with image 4336000,
                                // z-index 12, alignment 512 and scale 1. It is tagged DN_PARK
                                // whatever the event type, and "orgIndex" holds its position in
                                // the result list.
                                for (int i = 0; i < poiInfoLst.size(); i++) {
                                    CldSearchSpec.CldPoiInfo tempPoi = poiInfoLst.get(i);
                                    CldLog.p("poi.getName()=" + tempPoi.name);
                                    MapMarker mapMarker = new MapMarker();
                                    HPDefine.HPWPoint tempPos = new HPDefine.HPWPoint();
                                    tempPos.x = tempPoi.getX();
                                    tempPos.y = tempPoi.getY();
                                    mapMarker.setDataEx(tempPoi);

                                    Bundle tempBundle = new Bundle();
                                    tempBundle.putInt(destNearType, DN_SEARCH_TYPE.DN_PARK);
                                    tempBundle.putInt("orgIndex", i);
                                    MarkImageDesc imageDesc = new MarkImageDesc();
                                    imageDesc.setImageData(Integer.valueOf(4336000));
                                    mapMarker.setImageDesc(imageDesc)
    
                                    .setPosition(tempPos).setzIndex(12).setBundle(tempBundle);
                                    mapMarker.setAlignType(512);
                                    mapMarker.setScal(1f);
                                    mapMarkerLst.add(mapMarker);
                                }
                               
                                // These keys are read back by saveDNSearchResult; the priority 12
                                // matches the markers' z-index. Unlike the markers, the Bundle
                                // carries event.type.
                                Bundle tempBundle = new Bundle();
                                tempBundle.putString("dn_searchResult_key",
                                        arriveDestParkTag);
                                tempBundle.putInt(destNearType, event.type);
                                tempBundle.putInt("dn_searchResult_hotSpotPriority",
                                        12);
                                tempBundle
                                        .putSerializable("dn_searchResult_value", mapMarkerLst);
                                isHaveDRPoi = true;
                                // Removing the older finish message first means only the newest
                                // result Bundle waits in the handler.
                                handler.removeMessages(MSG_POST_FINISH);
                                // The check runs before this event is removed, so it counts the
                                // event itself if the queue still holds it.
                                if(!searchEventQueue.isSearchEventEmpty()){
                                    Message msg = Message.obtain();
                                    msg.what = MSG_POST_FINISH;
                                    msg.obj = tempBundle;
                                    handler.sendMessage(msg);
                                }
                                
                                // The finished event is removed before the next pop, and each
                                // callback starts the following search until the queue yields
                                // null.
                                searchEventQueue.removeSearchEvent(event);
                                SearchEventQueue.SearchEvent currentMaxEvent = searchEventQueue.popSearchEvent();
                                if (currentMaxEvent != null) {
                                    doSearch(currentMaxEvent);
                                }   
                            }
                        }
                    }
                });
    }

    /**
     * 保存目的地附近搜索结果
     */
    public static void saveDNSearchResult(Bundle bundle) {
        // A missing key, a priority left at the -1 default, or a null or empty list leaves the
        // groups unchanged, but the map is still redrawn. An existing group is replaced; otherwise
        // it is added with the given priority.
        if (bundle!=null) {
            String key = bundle.getString("dn_searchResult_key");
            int priority = bundle.getInt("dn_searchResult_hotSpotPriority", -1);
            ArrayList<Overlay> mapMarkerLst = (ArrayList<Overlay>) bundle
                    .getSerializable("dn_searchResult_value");
            if (!TextUtils.isEmpty(key) && priority != -1 && mapMarkerLst != null && mapMarkerLst.size() > 0) {
                if (CldHotSpotManager.getInstatnce().isContainsHotspots(key)) {
                    CldHotSpotManager.getInstatnce().replaceHotSpotGroup(key, mapMarkerLst);
                } else {
                    CldHotSpotManager.getInstatnce().addHotSpotGroup(key, priority, mapMarkerLst);
                }
            }
        }
        CldMapController.getInstatnce().updateMap(true);
    }
    
    private final static int MSG_POST_FINISH = 0X001; 
    /**
     * Created without a Looper, so it delivers on the looper of the thread that first loads this
     * class; it forwards the result Bundle as message 2084.
     */
    private static Handler handler = new Handler(){
        public void handleMessage(Message msg){
            if(msg.what == MSG_POST_FINISH){
                HFModesManager.sendMessage(null, 2084, msg.obj, 0);
            }
            super.handleMessage(msg);
        }
    };

    
    /**
     * 周边搜索
     * 
     * @param pageNum
     * @param midPoint
     * @param strPKey
     * @param pageCount
     * @param radius
     * @param listener
     */
    private static void searchNear(int pageNum, HPDefine.HPWPoint midPoint,String strPKey,int pageCount,int radius, CldOnPoiSearchResultListener listener) {
        // The point's x becomes longitude and y latitude. pageNum is the page index and pageCount
        // the number of results per page, in default sort order.
        mPoiNearSearch.setOnPoiSearchListner(listener);
        CldPoiNearSearchOption nearOption = new CldPoiNearSearchOption();
        nearOption.location.longitude = midPoint.x;
        nearOption.location.latitude = midPoint.y;
        nearOption.sortType = ProtCommon.SortType.SORT_BY_DEFAULT;
        nearOption.radius = radius;
        nearOption.pageNum = pageNum;
        nearOption.pageCapacity = pageCount;
        nearOption.searchTXData = false;
        nearOption.keyword = strPKey;
        mPoiNearSearch.searchNearby(nearOption);
    }

}
