/*
 * Runs point-of-interest keyword searches against the offline map data of the HP search engine and
 * hands each result to a CldOnPoiSearchResultListener on the main thread. One shared instance
 * copies each request into fields. searchOffline then takes one of two paths. A K-code keyword
 * becomes a single reverse-geocoded point through getKcodeByOffline, getPoiinfor and setKcodeData.
 * Any other keyword runs on a background task, which resolves a district id, lets
 * searchOfflineInCity fill the engine's result set and totalCount, and has
 * getOfflineResultOnCitySearch read one page of it. The background task and the callbacks read
 * those fields later, so each search call replaces the values any pending work sees.
 */
package com.belbetra.mapapi.search.app.api;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.model.LatLngBounds;
import com.belbetra.mapapi.search.CldBeanUtil;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.SearchUtils;
import com.belbetra.mapapi.search.app.model.CldSearchGeo;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.poi.AbsSearchOption;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.frame.ICldEngineMsgListener;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.ols.tools.CldToolKit;
import com.belbetra.utils.CldTask;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

import java.util.List;

public class CldOfflinePoiSearch {

    /**
     * Created lazily by getInstance; the private constructor keeps it the only instance.
     */
    private static CldOfflinePoiSearch mOfflinePoiSearch;
    private String keyWords = "";
    private String city ="";
    private String cityTX = "";
    /**
     * Zero-based page index read from the option on the background task;
     * getOfflineResultOnCitySearch uses it to pick which slice of totalCount to read.
     */
    private int pageNum = 0;
    private LatLngBounds latLngBounds;
    private LatLng location;
    /**
     * Makes getPoiinfor run once per K-code lookup, whether it is reached first through the
     * nearest-road callback or through the error return of getRoadByPoint.
     */
    private boolean isGetPoiInfo = false;
    private HPPOISearchAPI poISearchApi = null;
    private HPSysEnv sysEnv = null;
    /**
     * Hit count of the latest engine search in searchOfflineInCity; it bounds paging in
     * getOfflineResultOnCitySearch and is kept across pages that start no new search.
     */
    private int totalCount = 0;
    /**
     * True after a freight keyword search, so that results are read with getUserPOIRecord instead
     * of getItem.
     */
    private boolean isUserPoiSearch = false;
    private CldSearchResult searchResult = null;
    private CldOnPoiSearchResultListener poiSearchListner = null;
    private AbsSearchOption mPoiSearchOption;
    /**
     * Code and message supplied by the caller, passed on to the listener only when no offline map
     * is found for the district.
     */
    private int errorCode = 0;
    private String errorMsg = "";
    /**
     * Nearest road name from the K-code lookup; it stays empty when the callback gives no name,
     * which changes the name and address built in setKcodeData.
     */
    private String roadName;
    private static CldEngineMsgListener mEngineMsgListener;

    /**
     * Needs the HP system environment to be ready, since its POI search API is fetched at once;
     * the registered engine listener only logs progress messages.
     */
    private CldOfflinePoiSearch() {
        this.sysEnv = CldNvBaseEnv.getHpSysEnv();
        this.poISearchApi = sysEnv.getPOISearchAPI();
        mEngineMsgListener = new CldEngineMsgListener();
        CldEngine.getInstance().registEngineListener(mEngineMsgListener);
    }

    public static CldOfflinePoiSearch getInstance() {
        if (mOfflinePoiSearch == null) {
            mOfflinePoiSearch = new CldOfflinePoiSearch();
        }
        return mOfflinePoiSearch;
    }
    
    /**
     * A null option returns without calling the listener. The option's own bounds, keyword, city
     * and location are copied into fields before the search starts.
     */
    public void search(CldPoiSearchOption mPoiSearchOption, CldOnPoiSearchResultListener poiSearchListner, int errorCode, String errorMsg, boolean isCityError) {
        if (mPoiSearchOption == null) {
            return;
        }
        if (searchResult == null) {
            searchResult = new CldSearchResult();
        }
        searchResult.clear();
        latLngBounds = mPoiSearchOption.latLngBounds;
        this.poiSearchListner = poiSearchListner;
        keyWords = mPoiSearchOption.keyword;
        this.mPoiSearchOption = mPoiSearchOption;
        city=mPoiSearchOption.city;
        cityTX=mPoiSearchOption.cityTX;
        location=mPoiSearchOption.location;
        this.errorCode =errorCode;
        this.errorMsg = errorMsg;
        searchOffline(isCityError);
    }

    /**
     * Same as the other search overload, except that the bounds come from the separate argument
     * instead of the option.
     */
    public void search(CldPoiCitySearchOption mPoiSearchOption, LatLngBounds bounds, CldOnPoiSearchResultListener poiSearchListner, int errorCode, String errorMsg, boolean isCityError) {
        if (mPoiSearchOption == null) {
            return;
        }
        if (searchResult == null) {
            searchResult = new CldSearchResult();
        }
        searchResult.clear();
        latLngBounds = bounds;
        this.poiSearchListner = poiSearchListner;
        keyWords = mPoiSearchOption.keyword;
        this.mPoiSearchOption = mPoiSearchOption;
        city=mPoiSearchOption.city;
        cityTX=mPoiSearchOption.cityTX;
        location=mPoiSearchOption.location;
        this.errorCode =errorCode;
        this.errorMsg = errorMsg;
        searchOffline(isCityError);
    }
    /**
     * A K-code keyword is resolved on the calling thread; any other keyword is searched on a
     * CldTask worker.
     */
    private void searchOffline(final boolean isCityError) {
        if (SearchUtils.isKcode(keyWords)) {
            getKcodeByOffline();
        }else {
            CldTask.execute(new Runnable() {
                public void run() {
                    // Default option used only when none is stored, so that pageNum can still be
                    // read.
                    if (mPoiSearchOption == null) {
                        mPoiSearchOption = new CldPoiCitySearchOption();
                    }
                    pageNum = mPoiSearchOption.pageNum;
                    // cityTX is used only when city is empty.
                    if(TextUtils.isEmpty(city)&&!TextUtils.isEmpty(cityTX))
                        city=cityTX;
                    int districtId = 0;
                    if (!TextUtils.isEmpty(city)) {
                        // A city name is looked up through the offline plugin, while a numeric
                        // string is parsed directly, e.g. "12" gives 12; a parse failure leaves 0.
                        if(!SearchUtils.isNumeric(city)){
                            city = city.trim();
                            districtId =CldSearchOfflinePlugins.getCityIdByCityName(city);
                        }
                        else{
                            try {
                                districtId = Integer.parseInt(city);
                            } catch (NumberFormatException e) {
                                districtId = 0;
                                e.printStackTrace();
                            }
                        }
                    } 
                    // With no positive id, the district is taken from the bounds or the map
                    // centre, and city is overwritten with that id as text, e.g. "0" when nothing
                    // resolves.
                    if(districtId <= 0) {
                        districtId = getCityIdInBound(getMapCenter());
                        city = "" + districtId;
                    }
                    CldLog.i("searchOffline districtId:" + districtId);
                    boolean isDistrictFileExist = false;
                    if (districtId > 0) { 
                        HPDefine.HPLongResult hpLongResult = new HPDefine.HPLongResult();
                        hpLongResult.setData(districtId);
                        // 从底层判断离线地图包是否存在
                        isDistrictFileExist = CldMapMgrUtil.isOfflineMapExist(null, hpLongResult);
                    }
                    // Page 0 searches only when the district's offline map exists. Later pages
                    // start a new search only for the two freight keywords with a positive
                    // district. Other keywords page through the results and totalCount left by the
                    // earlier search.
                    if (pageNum == 0) {
                        
                        if(isDistrictFileExist){
                            //获得默认城市搜索，或是搜索城市中点找兴趣点
                            searchOfflineInCity(districtId);
                        }
                    }else{
                        //翻页情况下 只有当城市有效，且搜索关键字为物流行业时才查询离线
                        if(("配货站".equals(keyWords)||"配货".equals(keyWords))&&districtId>0){
                            //获得默认城市搜索，或是搜索城市中点找兴趣点
                            searchOfflineInCity(districtId);
                        }
                    }
                   
                    //如果指定城市存在，则获得在城市中搜索结果。
                    if (isDistrictFileExist){
                        searchResult.isOnlineData = false;
                        getOfflineResultOnCitySearch();
                    }else{
                        // Without an offline map the listener gets an emptied result carrying the
                        // keyword and errorMsg. For a city error the code is the caller's
                        // errorCode; otherwise it is 0 when any district file exists and -1 when
                        // none does.
                        CldToolKit.runOnMainThreadSync(new Runnable() {
                                public void run() {
                                    searchResult.clear();
                                    searchResult.keyword = keyWords;
                                    searchResult.errorMsg = errorMsg;
                                    if (poiSearchListner != null) {
                                        if (isCityError) {
                                            poiSearchListner.onGetPoiSearchResult(errorCode, searchResult);
                                        }else {
                                            //判断地图文件是否存在
                                            boolean isExistMapFile = CldMapMgrUtil.isDistrictFileExist();
                                            if (isExistMapFile) {
                                                poiSearchListner.onGetPoiSearchResult(0, searchResult);
                                            }else {
                                                poiSearchListner.onGetPoiSearchResult(-1, searchResult);
                                            }
                                        }
                                    }
                                }
                            });
                    }
                }
            });
        }
    }
    
    /**
     * Asks first for the nearest road within 200 of the K-code point. The callback records the
     * road name and starts getPoiinfor; a non-zero return without a callback starts getPoiinfor
     * directly.
     */
    private void getKcodeByOffline(){ 
        boolean iskcode=CldSearchUtils.isKcode(keyWords);
        if(!iskcode){
            return;
        }
        roadName = "";
        // Spaces are removed and the ends trimmed before conversion, e.g. "AB C" becomes "ABC".
        HPDefine.HPWPoint kPoint =  CldCoordUtil.kcodeToCLD(keyWords.trim().replaceAll(" ", ""));
        isGetPoiInfo = false;
        int beerr = CldSearchUtils.getRoadByPoint(kPoint, 200,new HPPOISearchAPI.HPPSGetNearestInfoInterface() {
            @Override
            public void OnGetNearestInfo(int errCode, int type, String name, int num) {
                if(!TextUtils.isEmpty(name)){
                    roadName = name;
                }
                
                if(!isGetPoiInfo){
                    isGetPoiInfo = true;
                    getPoiinfor();
                }
            }
        });
        
        // Covers the case where the road lookup fails and its callback has not run.
        if(beerr!=0&&!isGetPoiInfo){
            isGetPoiInfo = true;
            getPoiinfor();
        }

    }
    
    /**
     * Resolves the district and a nearby POI for the K-code point. On failure, or on a district id
     * of 0 or less, setKcodeData still runs with id 0 and empty names, so the point is still
     * reported.
     */
    private void getPoiinfor(){
        final HPDefine.HPWPoint mHPWPoint = CldCoordUtil.kcodeToCLD(keyWords.trim().replaceAll(" ", ""));
        final CldPositonInfos mCldPositonInfos  = new  CldPositonInfos(CldPositonInfos.PositionType.POSITION_ALL, mHPWPoint, false, new  CldPositonInfos.PositionListener() {
            @Override
            public void onPositionCallBack( CldPositonInfos.PositionInfor poItem, boolean isSuc) {
                if(isSuc&&poItem.districtId>0){
                    setKcodeData(poItem.districtId,poItem.districtName,poItem.poiName,mHPWPoint);
                }else{
                    setKcodeData(0,"","",mHPWPoint);
                }
            }
        });
        mCldPositonInfos.getPositionInfos(true, false);
    }
    
    
    
    /**
     * Builds a one-POI reverse-geocode result. With no road name, the name is "地图上的点" and the
     * address is the district name or that same text. With a road, the road is the name, and the
     * address is "在P附近" for POI name P, else the district name, else "地图上的点". E.g. road "R" with
     * POI "P" gives name "R" and address "在P附近".
     */
    private void setKcodeData(int adcode ,String districtName,String poiName,HPDefine.HPWPoint wPoint){
        String name = "";
        String
                address = "";
        boolean isEmpty = TextUtils.isEmpty(roadName);
        //添加kcode的poi信息，用做地图承载层显示数据
        if(isEmpty){
            name = "地图上的点";
            address = districtName;
            if(TextUtils.isEmpty(address)){
                address = "地图上的点";
            }
        }else{
            name = roadName; 
            if(!TextUtils.isEmpty(poiName)){
                address = "在" + poiName + "附近";
            }else if(!TextUtils.isEmpty(districtName)){
                address = districtName;
            }else{
                address = "地图上的点";
            }

        }
        CldSearchSpec.CldPoiInfo  cldbi = new CldSearchSpec.CldPoiInfo();
        cldbi.location.longitude = wPoint.x;
        cldbi.location.latitude = wPoint.y;
        cldbi.name = name;
        cldbi.address =  address;
        cldbi.uid = String.valueOf(0);
        // The distance is computed from the point's coordinates cast to int.
        cldbi.distance = (int) CldSearchUtils.getDistances((int)wPoint.x,(int)wPoint.y);
        CldSearchGeo.CldRGeoItem cldRGeoItem = new CldSearchGeo.CldRGeoItem();
        cldRGeoItem.pois.add(cldbi);
        ProtCommon.PCD cpcd = new ProtCommon.PCD();
        cpcd.adcode =  adcode;
        cpcd.district = districtName;

        // The parent of adcode is taken as the city, and the province is that city's parent. For
        // the six listed parent ids, province stays empty and provinceid stays 0.
        long distid = CldSearchUtils.getParentDistrictID(sysEnv,adcode);
        String city = CldSearchUtils.getDistrictName(sysEnv, (int) distid);
        String province = "";
        long provinceid = 0;
        if(distid != 10000 && distid != 20000 && distid != 30000
                && distid != 40000 && distid != 853000 && distid != 852000){
            provinceid = CldSearchUtils.getParentDistrictID(sysEnv, (int)distid);
            province = CldSearchUtils.getDistrictName(sysEnv,(int) provinceid);
        }
        cpcd.province = province;
        cpcd.city = city;
        
        cldRGeoItem.pcd = cpcd;
        cldRGeoItem.xy.longitude = wPoint.x;
        cldRGeoItem.xy.latitude = wPoint.y;
        // A new result object replaces the shared one, so the object cleared in search is not the
        // one delivered here.
        searchResult = new CldSearchResult();
        searchResult.keyword = keyWords;
        searchResult.rgeo = cldRGeoItem;
        searchResult.resultType = ProtSearch.SearchResultType.RESULT_RGEO;
        
        cldbi.pcd = cpcd;
        searchResult.pois.add(cldbi);
        searchResult.count=1;
        searchResult.isOnlineData = false;
        // The K-code path always reports code 0.
        CldToolKit.runOnMainThreadSync(new Runnable() {
                public void run() {
                    if (poiSearchListner != null) {
                        poiSearchListner.onGetPoiSearchResult(0,searchResult);
                    }
                }
            });
    }
    /**
     * Reads the current map view's centre into a new point, so the returned point is never null.
     */
    private HPDefine.HPWPoint getMapCenter() {
	HPMapView mapView= CldNvBaseEnv.getHpSysEnv().getMapView();
        HPDefine.HPWPoint hPWPoint = new HPDefine.HPWPoint();
        mapView.getCenter(2, hPWPoint);
        return hPWPoint;
    }

    /**
     * Picks the point to look up. The midpoint of latLngBounds is used when both truncated halves
     * are non-zero, else mapCenter, else location when both of its coordinates are non-zero; with
     * none of these it returns 0. A found district is mapped to its city id, and a lookup error
     * gives 0.
     */
    private int getCityIdInBound(HPDefine.HPWPoint mapCenter) {
        int districtId = 0;
        HPDefine.HPWPoint hpPoint = new HPDefine.HPWPoint();
        // 获得传入范围的中点
        int centerLg = 0;
        int centerLt = 0;
        if (latLngBounds != null && latLngBounds.northeast != null && latLngBounds.southwest != null) {
            // E.g. a northeast longitude of 120 and a southwest longitude of 100 give 110; a
            // midpoint that truncates to 0 on either axis drops the bounds.
            double lngBound = (latLngBounds.northeast.longitude + latLngBounds.southwest.longitude) / 2;
            double latBound = (latLngBounds.northeast.latitude + latLngBounds.southwest.latitude) / 2;
            centerLg = (int)lngBound;
            centerLt = (int)latBound;
        }
        if (centerLg !=0 && centerLt !=0) {
            hpPoint.x = centerLg;
            hpPoint.y = centerLt;
        } else {
            if(mapCenter == null){
                if(location!=null && location.latitude!=0 && location.longitude!=0){
                    hpPoint.x= (long) location.longitude;
                    hpPoint.y= (long) location.latitude;
                }else{
                    return 0;
                }
            }else{
                hpPoint.x= mapCenter.x;
                hpPoint.y= mapCenter.y;
            }
        }
        HPDefine.HPLongResult distId = new HPDefine.HPLongResult();
        poISearchApi.getDistrictIDByCoord(hpPoint, 20, distId);
        if (distId.getErrorCode() == 0) {
            districtId = (int) CldSearchUtils.getCityId(sysEnv, distId.getData());
        }
        return districtId;
    }
    
    /**
     * Clears earlier engine results, switches the engine offline and updates its settings. It then
     * picks the search by keyword, always centred on CldMapApi.getNMapCenter(), and leaves the hit
     * count in totalCount.
     */
    private void searchOfflineInCity(int districtId) {
        HPDefine.HPWPoint hpPoint;
        hpPoint = CldMapApi.getNMapCenter();
        poISearchApi.cleanResult(1);
        poISearchApi.switchOnline(0);
        HPPOISearchAPI.HPPSSysSettings mSysSettings = new HPPOISearchAPI.HPPSSysSettings();
        poISearchApi.getSysSettings(mSysSettings);
        mSysSettings.lMaxNumOfChildren = 50; // 设置子节点最多数目
        mSysSettings.eCompatibility = 3;
        poISearchApi.setSysSettings(mSysSettings);

        //物流收藏夹属性数据
        if("配货站".equals(keyWords) || "配货".equals(keyWords)){
          // The freight keywords read a user POI file limited to the district; the file stays open
          // until getOfflineResultOnCitySearch closes it.
          isUserPoiSearch = true;
          poISearchApi.openUserPOI("freight.cld");
          totalCount = poISearchApi.searchUserPOI("", 1, 1, new int[]{districtId},0,null);
         return;
        }
        isUserPoiSearch = false;


        // Trimming the field means the keyword later put into results is trimmed too; the port
        // variants all map to one engine keyword.
        keyWords = keyWords.trim();
        if ("港口".equals(keyWords)||"码头".equals(keyWords) 
                ||"港口 码头".equals(keyWords)||"港口码头".equals(keyWords)) {
            keyWords = "港口、码头";
        }
        if("货运".equals(keyWords)){
            totalCount = poISearchApi.search(keyWords, 0, hpPoint, districtId, null, 0);
            return;
        }
        // Category ids are tried first. If the keyword has none, the first coarse category word it
        // contains is used instead, e.g. "附近美食" becomes "美食", and "美食酒店" also becomes "美食" because
        // that test comes first.
        List<HPDefine.HPLongResult> catIds = CldSearchUtils.getCategoryIdList(keyWords.trim());
        if(catIds.size() == 0 && !TextUtils.isEmpty(keyWords)){
            
            String key = keyWords;
            if(keyWords.contains("美食")){
                key = "美食";
            }else if(keyWords.contains("酒店") ||keyWords.contains("住宿")){
                key = "酒店";
            }else if(keyWords.contains("娱乐")){
                key = "娱乐";
            }else if(keyWords.contains("出行")){
                key = "出行";
            }else if(keyWords.contains("购物")){
                key = "购物";
            }else if(keyWords.contains("生活")){
                key = "生活";
            }
            if(!TextUtils.isEmpty(key)){
                catIds =  CldSearchUtils.getCategoryIdList(key);
            }

        }
        if(catIds.size()>=1){
            HPDefine.HPLongArrayResult mHPLongArrayResult = new HPDefine.HPLongArrayResult(); 
            int catLens = catIds.size();
            int[] catTypeId = new int[catLens];
            for(int i=0;i<catLens;i++){
                long catid = catIds.get(i).getData();
                catTypeId[i] = (int)catid;
            }
            mHPLongArrayResult.setArrayList(catTypeId);
            if(catLens>0){
                totalCount = poISearchApi.search("", 0, hpPoint, districtId,catTypeId , catLens);
                // A category search with no hits falls back to a plain keyword search.
                if(totalCount<=0){
                    totalCount = poISearchApi.search(keyWords, 0, hpPoint, districtId, null, 0);
                }
                return;
            }
        }
        totalCount = poISearchApi.search(keyWords, 0, hpPoint, districtId, null, 0);
        
    }
    
    /**
     * Reads indices from pageNum*pageCapacity up to min((pageNum+1)*pageCapacity, totalCount).
     * E.g. with totalCount 25 and capacity 10, page 2 reads 20 to 24 and page 3 reads none; a
     * capacity of 0 also reads none. Records whose read fails are skipped, so count can be lower
     * than the page size.
     */
    private void getOfflineResultOnCitySearch() {
        HPPOISearchAPI.HPPOI poiItem = new HPPOISearchAPI.HPPOI();
        HPPOISearchAPI.HPPOIDescription sHPPOIExtData = new HPPOISearchAPI.HPPOIDescription();
        CldLog.p("离线搜索数据 ");
        final CldSearchResult result = new CldSearchResult();
        result.isOnlineData = false;
        int pageCapacity = mPoiSearchOption.pageCapacity;
        poISearchApi.sort(4);
        if (totalCount <= pageNum * pageCapacity) {
        } else {
            int end = (totalCount >= (pageNum + 1) * pageCapacity) ? ((pageNum + 1) * pageCapacity) : totalCount;
            for (int i = pageNum * pageCapacity; i < end; i++) {
                int error = -1;
                if (isUserPoiSearch) {
                    error = poISearchApi.getUserPOIRecord(i, poiItem);
                }else {
                    error = poISearchApi.getItem(i, poiItem, sHPPOIExtData);
                }
                HPPOISearchAPI.HPPOIDetail poiDetail = new HPPOISearchAPI.HPPOIDetail();
                // Detail data is fetched for every index, but a record is added only when its item
                // read returned 0.
                poISearchApi.getDetailData(null,i, poiDetail,null);
                if(error == 0) {
                    result.pois.add(CldBeanUtil.convertHppoi2PoiInfo(sysEnv, poiItem, sHPPOIExtData, poiDetail, isUserPoiSearch));
                }
            }
        }
        // Closed on every path, including keyword searches that did not open the user POI file.
        poISearchApi.closeUserPOI();
        result.count = result.pois.size();
        result.totalCount = totalCount;
        result.pageCapacity = pageCapacity;
        result.pageNum = pageNum;
        CldToolKit.runOnMainThreadSync(new Runnable() {
            public void run() {
                if (poiSearchListner != null) {
                    CldLog.p("sRBuilder.getCount() = " + result.count);
                    CldLog.p("sRBuilder.getPoisCount() = " + result.pois.size());
                    if (result.pois.size() > 0) {
                        // Incremented only after a non-empty page; the next search call reads
                        // pageNum from its option again.
                        pageNum ++;
                    }
                    result.resultType = ProtSearch.SearchResultType.RESULT_SEARCH;
                    result.keyword = keyWords;
                    poiSearchListner.onGetPoiSearchResult(0, result);
                }
            }
        });
    }
    
    /**
     * Accepts only engine message 1033 and just logs its two parameters as total and download
     * counts.
     */
    private class CldEngineMsgListener implements ICldEngineMsgListener {

        @Override
        public void onMessageReceive(int msgid, int param1, int param2) {
            if (msgid == 1033) {
                CldLog.p("关键字搜索返回结果" + "  total:" + param1 + ", download:" + param2);
            }
        }
        
        @Override
        public boolean isNeedHandle(int msgid) {
            return 1033 == msgid;
        }
    }

}
