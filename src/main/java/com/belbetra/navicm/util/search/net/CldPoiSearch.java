/*
 * Runs a keyword search in the HPPOISearchAPI engine around the map center and copies the numbered
 * hits into PoiEntity lists. startSearch clears the old engine result, picks online or offline
 * mode from searchPattern, and searches. In pattern 1 only, it then reads every hit and afterwards
 * the crossroad hits on a background thread before notifying the listener. continueStart reads a
 * chosen index range of the current engine result on the calling thread. getItem always reads
 * whatever the last search call left in the engine, so each read must follow the search it belongs
 * to.
 */
package com.belbetra.navicm.util.search.net;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.NaviAppUtil;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;

import java.util.ArrayList;
import java.util.List;

public class CldPoiSearch extends BasePoiSearch {

    private String keyWords;
    /**
     * Passed to both the POI search and the crossroad search.
     */
    private int districtId;
    /**
     * 0 makes startSearch call switchOnline(1) and any other value switchOnline(0). Only the value
     * 1 also reads and reports the hits.
     */
    private int searchPattern;
    private HPPOISearchAPI poISearchApi = null;
    /**
     * Holds crossroad hits apart from poiEntities. It is refilled only in pattern 1, and a search
     * there without crossroad hits leaves it empty.
     */
    private List<PoiEntity> crossEntities;

    public List<PoiEntity> getCrossEntities() {
        return crossEntities;
    }

    public int getCrossNum() {
        return crossEntities.size();
    }
    
    public CldPoiSearch() {
        crossEntities = new ArrayList<PoiEntity>();
        // The base constructor runs first, so sysEnv is already set when the engine is fetched
        // here.
        poISearchApi = sysEnv.getPOISearchAPI();
        setSearchType(BasePoiSearch.CLD_POI_SEARCH);
    }

    /**
     * Nothing to set up or release: the engine comes from sysEnv in the constructor.
     */
    @Override
    public void init() {
    }

    @Override
    public void unUnit() {
    }

    public void setDistrictId(int districtId) {
        this.districtId = districtId;
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    /**
     * Reads the item range from start inclusive to end exclusive of the current engine result. run
     * clears poiEntities first, so the list holds only this range.
     */
    private class cldSearchThread extends Thread {

        int start;
        int end;

        public cldSearchThread(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public void run() {
            poiEntities.clear();
            HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
            HPPOISearchAPI.HPPOIDescription description = new HPPOISearchAPI.HPPOIDescription();
            for (int i = start; i < end; i++) {
                // Only items for which getItem returns 0 are kept, so the reported count can be
                // lower than end minus start.
                if (poISearchApi.getItem(i, poi, description) == 0) {
                    PoiEntity entity = new PoiEntity();

                    entity.setName(poi.getName());
                    int districtId = poi.getDistrictID();
                    // The address is the parent district's name followed by the district name from
                    // the description.
                    long parentId = HMISearchUtils.getParentDistrictID(sysEnv,
                            districtId);
                    String districParentNname = HMIModeUtils
                            .getDistrictName(sysEnv, (int) parentId);

                    entity.setPoiType(CLD_POI_SEARCH);
                    // Picture type 0 marks ordinary POIs; crossroad hits get 2.
                    entity.setPoiPicType(0);
                    entity.setAdress(districParentNname
                            + description.getDistrictName());
                    entity.setDirectionName(HMIModeUtils
                            .getDirection(description.getDirection()));
                    entity.setDistanceName(NaviAppUtil
                            .meterDisToRoundString(poi.getDistance()));
                    entity.setCldX(poi.getX());
                    entity.setCldY(poi.getY());
                    // The numeric UID is stored as its decimal string.
                    entity.setKuid(description.getlUID() + "");
                    entity.setTypeCode(poi.getTypeCode());
                    // The booking flag is stored as 1 for true and 0 for false.
                    entity.setBook(description.isBook() ? 1 : 0);
                    entity.setCoupon(description.getCoupons());
                    entity.setGroupon(description.getGroupons());
                    
                    poiEntities.add(entity);
                }
            }
            // Called on whichever thread executes run; through continueStart, that is the caller's
            // thread.
            onSearchedFinishedListener.onSearchedFinished(searchType,
                    poiEntities.size(), poiEntities);
        }        
    }
    
    @Override
    public void startSearch() {
        poiEntities.clear();
        // The previous engine result is discarded before the mode switch, the close and the new
        // search.
        poISearchApi.cleanResult(1);
        if (searchPattern == 0) {
            poISearchApi.switchOnline(1);
        } else {
            poISearchApi.switchOnline(0);
        }
        poISearchApi.close();

        HPMapView pMapView = sysEnv.getMapView();
        HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
        // Cursor mode 0 takes the center with argument 0, and any other mode uses argument 1. The
        // point found becomes the search origin.
        if (pMapView.getCursorMode() == 0) {
            pMapView.getCenter(0, wPoint);
        } else {
            pMapView.getCenter(1, wPoint);
        }
        // num is the hit count of this search; it is final so the background thread can read it.
        final int num = poISearchApi.search(keyWords, 0, wPoint,
                districtId, null, 0);
        // For any other pattern nothing is read or reported here; the hits stay in the engine and
        // can be read with continueStart.
        if (searchPattern == 1) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    int i = 0;
                    HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
                    HPPOISearchAPI.HPPOIDescription description = new HPPOISearchAPI.HPPOIDescription();
                    // The same poi and description objects are refilled for each index, while
                    // every entity gets its own copied values.
                    for ( i = 0; i < num; i++) {
                        if (poISearchApi.getItem(i, poi, description) == 0) {
                            PoiEntity entity = new PoiEntity();
                            entity.setName(poi.getName());
                            int districtId = poi.getDistrictID();
                            long parentId = HMISearchUtils.getParentDistrictID(
                                    sysEnv, districtId);
                            entity.setPoiType(CLD_POI_SEARCH);
                            String districParentNname = HMIModeUtils
                                    .getDistrictName(sysEnv, (int) parentId);
                            entity.setAdress(districParentNname
                                    + description.getDistrictName());
                            entity.setDirectionName(HMIModeUtils
                                    .getDirection(description.getDirection()));
                            entity.setDistanceName(NaviAppUtil
                                    .meterDisToRoundString(poi.getDistance()));
                            entity.setCldX(poi.getX());
                            entity.setCldY(poi.getY());
                            entity.setKuid(description.getlUID() + "");
                            entity.setTypeCode(poi.getTypeCode());
                            entity.setBook(description.isBook() ? 1 : 0);
                            entity.setCoupon(description.getCoupons());
                            entity.setGroupon(description.getGroupons());

                            poiEntities.add(entity);
                        }
                    }
                    // 十字路口信息
                    int CrossNum = poISearchApi.searchCrossRoad(keyWords,
                            0, districtId);
                    // The crossroad search runs after the POI items are read, because getItem then
                    // returns crossroad hits by index from 0. crossEntities is cleared even when
                    // there is no hit.
                    crossEntities.clear();
                    // Crossroad entities get no UID, type code, booking or coupon fields, unlike
                    // POI entities.
                    if(CrossNum > 0){
    	                    for(i = 0; i < CrossNum; i++){
    		                    if (poISearchApi.getItem(i, poi, description) == 0) {
    		                        PoiEntity entity = new PoiEntity();
    		                        entity.setName(poi.getName());
    		                        int districtId = poi.getDistrictID();
    		                        long parentId = HMISearchUtils.getParentDistrictID(
    		                                sysEnv, districtId);
    		                        entity.setPoiType(CLD_POI_SEARCH);
    		                        entity.setPoiPicType(2);
    		                        String districParentNname = HMIModeUtils
    		                                .getDistrictName(sysEnv, (int) parentId);
    		                        entity.setAdress(districParentNname
    		                                + description.getDistrictName());
    		                        entity.setDirectionName(HMIModeUtils
    		                                .getDirection(description.getDirection()));
    		                        entity.setDistanceName(NaviAppUtil
    		                                .meterDisToRoundString(poi.getDistance()));
    		                        entity.setCldX(poi.getX());
    		                        entity.setCldY(poi.getY());
    		                        crossEntities.add(entity);
    		                    }
    	                    }
                    }
                    
                    // The count covers poiEntities only; crossroad hits are read through
                    // getCrossEntities and getCrossNum.
                    onSearchedFinishedListener.onSearchedFinished(searchType,
                            poiEntities.size(), poiEntities);
                }
            });
            // The listener is called on this new thread, not on the thread that called
            // startSearch.
            thread.start();
        }
    }

    public void continueSearch(int start) {
        HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
        HPPOISearchAPI.HPPOIDescription description = new HPPOISearchAPI.HPPOIDescription();
        poISearchApi.getItem(start, poi, description);
    }

    public void continueStart(int start, int end) {
        cldSearchThread cldSearchThread = new cldSearchThread(start, end);
        // run is called directly rather than through start, so the range is read synchronously and
        // the listener fires before continueStart returns.
        cldSearchThread.run();
    }

    /**
     * Takes effect on the next startSearch.
     */
    public void switchCldPattern(int pattern) {
        this.searchPattern = pattern;
    }
}
