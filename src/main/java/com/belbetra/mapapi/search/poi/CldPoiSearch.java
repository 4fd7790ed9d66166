/*
 * Runs POI keyword searches for the map. The city, smart city-and-bound, bound and "just POI"
 * entry points each turn their own option into one shared CldPoiSearchOption, and doSearch then
 * sends it to the online CldPoiSearchAPI, to CldOfflinePoiSearch, or to an optional plugin. Online
 * answers arrive in MyListener, offline answers in offlineListener and plugin answers in the
 * plugin listener. Each one updates the shared searchResult, pageNum, totalCount and
 * lastPageHasData before calling the caller's poiSearchListner. In online-to-offline mode, an
 * unfiltered first page that fails falls back to offline search, or to a reverse-geocode result
 * built from a kcode keyword. next() and previous() reuse the stored options, so a search method
 * must run first.
 */
package com.belbetra.mapapi.search.poi;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.model.SearchType;
import com.belbetra.mapapi.search.CldModelUtil;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.SearchUtils;
import com.belbetra.mapapi.search.app.api.AbsPoiSearchPlugins;
import com.belbetra.mapapi.search.app.api.CldOfflinePoiSearch;
import com.belbetra.mapapi.search.app.api.CldOnPoiDetailSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiBoundSearchOption;
import com.belbetra.mapapi.search.app.api.CldPoiCitySearchOption;
import com.belbetra.mapapi.search.app.api.CldPoiDetailOption;
import com.belbetra.mapapi.search.app.api.CldPoiRecommandOption;
import com.belbetra.mapapi.search.app.api.CldPoiSearchAPI;
import com.belbetra.mapapi.search.app.api.CldPoiSearchOption;
import com.belbetra.mapapi.search.app.api.CldPoiSmartSearchOption;
import com.belbetra.mapapi.search.app.model.CldPoiDetailResult;
import com.belbetra.mapapi.search.app.model.CldSearchGeo;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.exception.IllegalSearchArgumentException;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.frame.ICldEngineMsgListener;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.ols.module.search.CldKSearchAPI;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.ols.tools.CldToolKit;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

import java.util.List;

public class CldPoiSearch {

    /**
     * Taken from the system environment in init() and set to null by destroy().
     */
    private HPPOISearchAPI poISearchApi = null;
    
    /**
     * Shared result object. getSearchResult() or doSearch() create it on demand, and MyListener
     * and setKcodeData replace it. The offline and plugin listeners clear and refill it in place.
     * It is null after destroy() until something creates it again.
     */
    private CldSearchResult searchResult = null;
    
    /**
     * Keyword of the last search, set from the option in doSearch and changeCityOptin2PoiOption.
     * It is written onto every result handed to the caller, and the kcode checks test it.
     */
    private String keyWords = "";
    
    private CldOnPoiSearchResultListener poiSearchListner = null;
    
    private CldOnPoiDetailSearchResultListener poiDetailSearchListner = null;
    
    /**
     * Merged option that drives dispatch, paging and result handling. Every search entry point
     * replaces it with a new object built from the specific option. Page changes made here reach
     * the specific options only through the explicit copies in next(), previous() and
     * setPageNum().
     */
    private CldPoiSearchOption mPoiSearchOption = null;
    
    private CldPoiSmartSearchOption mSmartSearchOption = null;
    
    private CldPoiCitySearchOption mCitySearchOption = null;
    
    private CldPoiBoundSearchOption mBoundSearchOption = null;
    
    /**
     * Before a response it holds the requested page index. After a non-empty online or plugin page
     * it becomes that index plus one, which is the count of pages received that isHaveMore()
     * compares with totalCount.
     */
    private  int pageNum = 0;
    
    private int totalCount = 0;
    
    /**
     * Set to OFFLINE by searchOffline and by the kcode path, and to ONLINE before online calls. In
     * online-to-offline mode, later pages keep following this value once the first page has fallen
     * back.
     */
    private SearchType mCurrentSearchType = SearchType.ONLINE;
    
    private SearchPattern mSearchPattern = SearchPattern.SEARCH_ONLINE_TO_OFFLINE;
    
    private  HPSysEnv sysEnv = null;
    
    private boolean isUserPoiSearch = false;
    
    /**
     * Road name returned by the nearest-road lookup for a kcode point. It is cleared before each
     * lookup, and setKcodeData reads it to choose the result's name and address.
     */
    private String roadName = "";
    
    /**
     * Guard that lets getPoiinfor run only once per kcode lookup, because both the road callback
     * and a nonzero return code can trigger it.
     */
    private boolean isGetPoiInfo = false;
    
    private int start = 0;
    
    private int count = 0;
    
    /**
     * True when the last option carried key-value filters. MyListener then reports no data on
     * error instead of falling back to offline search.
     */
    private boolean selectedFilterMenu = false;
    
    /**
     * The four TYPE_ constants choose which specific option and which API call search(int) uses.
     * The value is kept in the type field so that paging repeats the same kind of search.
     */
    private static final int TYPE_CITY = 1;
    
    private static final int TYPE_CITY_SMART = 2;
    
    private static final int TYPE_BOUND = 3;
    
    private static final int TYPE_JUSTPOI = 4;

    /**
     * One API instance per object. init() attaches its list and detail listeners, and destroy()
     * tears it down.
     */
    private CldPoiSearchAPI cldPoiSearchAPI = CldPoiSearchAPI.newInstance();
    
    /**
     * Held per instance. Every instance's init() registers its own listener, and destroy()
     * removes it.
     */
    private CldEngineMsgListener mEngineMsgListener;
    
    private MyListener listener;

    private MyDetailListener listenerDetail;

    /**
     * Kind of the last search; next() and previous() pass it back into doSearch.
     */
    private int type;
    
    /**
     * Set by MyListener and the plugin listener from whether the last page returned POIs. next()
     * moves to the following page index only when it is true, so after an empty page the same
     * index is requested again.
     */
    private boolean lastPageHasData = false;

    private boolean isNextPage = true;
    
    public CldPoiSearch(){
        init();
    }
    
    public static CldPoiSearch newInstance(){
        return new CldPoiSearch();
    }
    
    
    /**
     * When this is true and searchPlugins is non-null, doSearch hands every search to the plugin
     * and skips the online and offline logic entirely.
     */
    private boolean enablePlugin;
    private AbsPoiSearchPlugins searchPlugins = null;
    private AbsPoiSearchPlugins.IPoiSearchListener pluginListenrer;
    /**
     * Runs from the constructor and does nothing if sysEnv is already set. The offlineListener
     * assignment here survives because the field's null initializer runs before the constructor
     * body.
     */
    private void init() {
        if(null != sysEnv){
            return;
        }
        sysEnv = CldNvBaseEnv.getHpSysEnv();
        poISearchApi = sysEnv.getPOISearchAPI();
        mEngineMsgListener = new CldEngineMsgListener();
        CldEngine.getInstance().registEngineListener(mEngineMsgListener);
        listener = new MyListener();
        listenerDetail = new MyDetailListener();
        cldPoiSearchAPI.setOnPoiSearchListner(listener);
        cldPoiSearchAPI.setOnPoiDetailSearchListner(listenerDetail);
        offlineListener = new CldOnPoiSearchResultListener() {
            @Override
            public void onGetPoiSearchResult(final int errorCode, final CldSearchResult result) {
                // Runs the caller's callback synchronously on the main thread. searchResult is
                // cleared and refilled with the offline POIs, while the caller receives the
                // offline result object itself.
                CldToolKit.runOnMainThreadSync(new Runnable() {
                    @Override
                    public void run() {
                        if (poiSearchListner != null) {
                            searchResult.clear();
                            searchResult.pois.addAll(result.pois);
                            poiSearchListner.onGetPoiSearchResult(errorCode, result);
                        }
                    }
                });
            }
        };
    }
    
    /**
     * Creates the result on demand, so callers get an object even before the first search or after
     * destroy().
     */
    public CldSearchResult getSearchResult(){
        if(null == searchResult){
            searchResult = new CldSearchResult();
        }
        return searchResult;
    }
    
    /**
     * 设置POI检索的回调listener
     * @param listner
     */
    public void setOnPoiSearchListner(CldOnPoiSearchResultListener listner){
        this.poiSearchListner = listner;
    }
    
    /**
     * POI 详情listner
     * @param listner
     */
    public void setOnPoiDetailSearchListner(CldOnPoiDetailSearchResultListener listner){
        this.poiDetailSearchListner = listner;
    }
    
    /**
     * 获取当前使用的检索类型(联网or离线)
     */
    public SearchType getCurrentSearchType(){
        return this.mCurrentSearchType;
    }

    /**
     * 获取最后一次检索的检索条件
     */
    public CldPoiSearchOption getPoiSearchOption(){
        return mPoiSearchOption;
    }
    
    public CldPoiSmartSearchOption getPoiSmartSearchOption(){
        return mSmartSearchOption;
    }

    public CldPoiCitySearchOption getPoiCitySearchOption(){
        return mCitySearchOption;
    }
    
    public CldPoiBoundSearchOption getPoiAreaSearchOption(){
        return mBoundSearchOption;
    }
    
    /**
    * 获取当前page数
    */
    public int getPageNum(){
        return pageNum;
    }
    
    /**
     * Total reported by the last successful online or plugin answer; it stays 0 until one arrives.
     */
    public int getTotalCount(){
        return totalCount;
    }
    
    /**
     * 退出时清除
     */
    public void destroy(){
        // The engine listener is removed before the field is nulled, because removal needs the
        // registered instance. Once the options are null, next(), previous() and getPageCapacity()
        // throw NullPointerException until a new search stores options again.
        CldEngine.getInstance().removeEngineListener(mEngineMsgListener);
        cldPoiSearchAPI.destroy();
        listener = null;
        listenerDetail = null;
        mEngineMsgListener = null;
        poISearchApi = null;
        sysEnv = null;
        searchResult = null;
        mPoiSearchOption = null;
        mSmartSearchOption = null;
        mCitySearchOption = null;
        mBoundSearchOption = null;
        keyWords = "";
    }

    public void searchJustPOI(CldPoiCitySearchOption citySearchOption) {
        // The non-paged overloads mark start and count as -1; the paged overloads store the given
        // values instead.
        resetOffsetValue();
        if(citySearchOption != null){
            // Forcing isHorizontal is the only change from searchInCity; TYPE_JUSTPOI then follows
            // the same city call and the same offline-map check as TYPE_CITY.
            citySearchOption.isHorizontal = true;
        }
        this.mCitySearchOption = citySearchOption;
        // setCenterValue changes the caller's location object in place, filling a missing or zero
        // coordinate with the current map center.
        mCitySearchOption.location = setCenterValue(mCitySearchOption.location);
        mPoiSearchOption = changeCityOptin2PoiOption(mCitySearchOption);
        doSearch(mPoiSearchOption, TYPE_JUSTPOI);
    }
    
    public void searchJustPOI(CldPoiCitySearchOption citySearchOption, int start, int count){
        this.start = start;
        this.count = count;
        if(citySearchOption != null){
            citySearchOption.isHorizontal = true;
        }
        this.mCitySearchOption = citySearchOption;
        mCitySearchOption.location = setCenterValue(mCitySearchOption.location);
        mPoiSearchOption = changeCityOptin2PoiOption(mCitySearchOption);
        doSearch(mPoiSearchOption, TYPE_JUSTPOI);
    }

	/**
	 * 城市内检索的接口
	 */    
    public void searchInCity(CldPoiCitySearchOption citySearchOption) {
        resetOffsetValue();
        mCitySearchOption = citySearchOption;
        mCitySearchOption.location = setCenterValue(mCitySearchOption.location);
        mPoiSearchOption = changeCityOptin2PoiOption(mCitySearchOption);
        doSearch(mPoiSearchOption, TYPE_CITY);
    }
    
    public void searchInCity(CldPoiCitySearchOption citySearchOption, int start, int count){
        this.start = start;
        this.count = count;
        mCitySearchOption = citySearchOption;
        mCitySearchOption.location = setCenterValue(mCitySearchOption.location);
        mPoiSearchOption = changeCityOptin2PoiOption(mCitySearchOption);
        doSearch(mPoiSearchOption, TYPE_CITY);
    }
    
	/**
	 * 城市和区域矩形内智能检索的接口
	 * @param option
	 */
    public void searchInCityByBound(CldPoiSmartSearchOption option) {
        resetOffsetValue();
        if (option.searchTXData) {
            // searchTXData stays true only while the map scale index is at most 9. This step can
            // switch the flag off but never on.
            option.searchTXData = CldNvBaseEnv.getHpSysEnv().getMapView().getScaleIndex() <= 9 ? true : false;
        }
        this.mSmartSearchOption = option;
        mSmartSearchOption.location = setCenterValue(mSmartSearchOption.location);
        // The smart option is converted with city cleared and the bounds copied, and the result
        // replaces mPoiSearchOption.
        mPoiSearchOption = changeCityBoundOptin2PoiOption(mSmartSearchOption) ;
        doSearch(mPoiSearchOption, TYPE_CITY_SMART);
    }
    
    public void searchInCityByBound(CldPoiSmartSearchOption option, int start, int count){
        this.start = start;
        this.count = count;
        if (option.searchTXData) {
            option.searchTXData = CldNvBaseEnv.getHpSysEnv().getMapView().getScaleIndex() <= 9 ? true : false;
        }
        this.mSmartSearchOption = option;
        mSmartSearchOption.location = setCenterValue(mSmartSearchOption.location);
        mPoiSearchOption = changeCityBoundOptin2PoiOption(mSmartSearchOption) ;
        doSearch(mPoiSearchOption, TYPE_CITY_SMART);
    }
    /**
     * 范围检索的接口
     * @param option
     */
    public void searchInBound(CldPoiBoundSearchOption option){
        resetOffsetValue();
        this.mBoundSearchOption = option;
        mBoundSearchOption.location = setCenterValue(mBoundSearchOption.location);
        mPoiSearchOption = changeBoundOptin2PoiOption(mBoundSearchOption);
        // When a corner of the bounds is missing, the call is only logged and no callback fires.
        // The stored bound and merged options have already been replaced at this point.
        if(isOptionEnable(option)){
            doSearch(mPoiSearchOption, TYPE_BOUND);
        }else{
            CldLog.e("searchInBound option error");
        }
    }
    
    public void searchInBound(CldPoiBoundSearchOption option, int start, int count){
        this.start = start;
        this.count = count;
        this.mBoundSearchOption = option;
        mBoundSearchOption.location = setCenterValue(mBoundSearchOption.location);
        mPoiSearchOption = changeBoundOptin2PoiOption(mBoundSearchOption);
        if(isOptionEnable(option)){
            doSearch(mPoiSearchOption, TYPE_BOUND);
        }else{
            CldLog.e("searchInBound option error");
        }
    }
    
    private boolean isOptionEnable(CldPoiBoundSearchOption option) {
        return option != null && option.latLngBounds != null && option.latLngBounds.northeast != null && option.latLngBounds.southwest != null;
    }

    /**
    * 查询POI详情
    */
    public void searchPOIDetail(CldPoiDetailOption option) {
        // Detail results go through MyDetailListener and leave the list paging state untouched.
        cldPoiSearchAPI.searchPOIDetail(option);
    }

    /**
     * Every entry point except previous() dispatches with nextPage set to true.
     */
    private void doSearch(CldPoiSearchOption option,int type){
       doSearch(option, type, true);
    }
    /**
     * 设置查询的options
     * @param option
     */
    private void  doSearch(CldPoiSearchOption option,int type, boolean nextPage){
         this.type = type;
         mPoiSearchOption = option;
         mSearchPattern = option.searchPattern;
         if (null != mPoiSearchOption.lstOfKv && mPoiSearchOption.lstOfKv.size() > 0){
             selectedFilterMenu = true;
         }else{
             selectedFilterMenu = false;
         }
         // Resets pageNum to the requested page index. MyListener compares it with 0 to decide
         // whether offline fallback is allowed.
         pageNum = mPoiSearchOption.pageNum;
         isNextPage = nextPage;
         if(null == searchResult){
             searchResult = new CldSearchResult();
         }
         keyWords = mPoiSearchOption.keyword;

         if(enablePlugin && null != searchPlugins){
             searchPlugins.search(option, pluginListenrer);
             return;
         }
         // Becomes true only when the first-page branch below has already sent the search offline,
         // so it stops a second online call.
         boolean curOfflineEnv = false;
         switch (mSearchPattern) {
          case SEARCH_ONLINE:
              mCurrentSearchType = SearchType.ONLINE;
              search(type);
              break;
          case SEARCH_OFFLINE:
              // A pure offline search passes error code 0, an empty message and isOnline false to
              // the offline engine.
              searchOffline(0, false, "");
              break;
          case SEARCH_ONLINE_TO_OFFLINE:
              // On the first page with no network, a city or just-POI search goes offline only
              // when its city is numeric and an offline map exists for that id. Every other case,
              // such as a bound search with no network, goes online and relies on MyListener's
              // error fallback.
              if (pageNum == 0) {
                  if(!CldPhoneNet.isNetConnected()){
                      if (type == TYPE_CITY || type == TYPE_JUSTPOI) {
                          if (null != mCitySearchOption && SearchUtils.isNumeric(mCitySearchOption.city)) {
                              int cityid = CldNumber.parseInt(mCitySearchOption.city, 10000);
                              HPDefine.HPLongResult cityid_local = new HPDefine.HPLongResult();
                              cityid_local.setData(cityid);
                              if (CldMapMgrUtil.isOfflineMapExist(null, cityid_local)) {
                                  curOfflineEnv = true;
                                  searchOffline(0, false, "");
                              }
                          }
                      }
                    
                  }
                  if (!curOfflineEnv){
                      mCurrentSearchType = SearchType.ONLINE;
                      search(type);
                  }
              } else {
                  // curOfflineEnv is always false on this branch, so later pages follow
                  // mCurrentSearchType: offline if the first page fell back, online otherwise.
                  if (mCurrentSearchType == SearchType.OFFLINE && !curOfflineEnv) { 
                                              //当前已经是离线状态
                      searchOffline(0, false, "");
                  } else { //当前为在线状态
                      search(type);
                  }
              }
              break;
          default:
              break;
        }
         
     }
    
     /**
      * Each branch first refreshes pageNum from the specific option, which the paging methods keep
      * equal to mPoiSearchOption. An IllegalSearchArgumentException is only printed, so the caller
      * gets no callback.
      */
     private void search(int type){
         if(type == TYPE_CITY){ //城市中检索
             pageNum = mCitySearchOption.pageNum;
             cldPoiSearchAPI.searchInCity(mCitySearchOption);
         }else if(type == TYPE_CITY_SMART){ //城市内和矩形内检索
             pageNum = mSmartSearchOption.pageNum;
             try {
                 cldPoiSearchAPI.searchInBound(mSmartSearchOption);
             }
             catch (IllegalSearchArgumentException e) {
                 e.printStackTrace();
             }
         }else if (type == TYPE_BOUND) {
             pageNum = mBoundSearchOption.pageNum;
             //关键字搜索或者矩形检索必须设置矩形范围
             try {
                 cldPoiSearchAPI.searchInBound(mBoundSearchOption);
             }
             catch (IllegalSearchArgumentException e) {
                 e.printStackTrace();
             }
         } else if (type == TYPE_JUSTPOI) {
             pageNum = mCitySearchOption.pageNum;
             cldPoiSearchAPI.searchInCity(mCitySearchOption);
         }
     }
     
     /**
      * Returns without any callback when the keyword fails CldSearchUtils.isKcode. Otherwise it
      * converts the kcode to a point, asks for the nearest road with radius 200, and builds the
      * result once through getPoiinfor.
      */
     private void getKcodeByOffline(){
         if (!CldSearchUtils.isKcode(keyWords)) {
             return;
         }
         roadName = "";
         // The keyword is trimmed and its spaces removed before conversion; getPoiinfor repeats
         // the same conversion.
         HPDefine.HPWPoint mHPWPoint = CldCoordUtil.kcodeToCLD(keyWords.trim().replaceAll(" ", ""));
         mCurrentSearchType = SearchType.OFFLINE;
         isGetPoiInfo = false;
         int result = CldSearchUtils.getRoadByPoint(mHPWPoint, 200, new HPPOISearchAPI.HPPSGetNearestInfoInterface() {

          @Override
          public void OnGetNearestInfo(int OnlineIndex, int errcode, String name, int length) {
              if (!TextUtils.isEmpty(name)) {
                  roadName = name;
              }
              if (!isGetPoiInfo) {
                  isGetPoiInfo = true;
                  getPoiinfor();
              }
          }
         });
         // A nonzero return from the road lookup starts building the result at once, unless the
         // callback has already done so.
         if(result != 0){
             if (!isGetPoiInfo) {
                 isGetPoiInfo = true;
                 getPoiinfor();
              }
         }
     }
     
     /**
      * Requests position info for the kcode point. District id, district name and POI name are
      * passed on only when the callback reports isLevel and a positive district id; otherwise zero
      * and empty strings are used.
      */
     private void getPoiinfor(){
         final  HPDefine.HPWPoint mHPWPoint = CldCoordUtil.kcodeToCLD(keyWords.trim().replaceAll(" ", ""));
         CldPositonInfos mCldPositonInfos = new CldPositonInfos(CldPositonInfos.PositionType.POSITION_ALL, mHPWPoint, false, new CldPositonInfos.PositionListener() {
    
                 @Override
                 public void onPositionCallBack(CldPositonInfos.PositionInfor info, boolean isLevel) {
                     if (isLevel && info.districtId > 0) {
                         setKcodeData(info.districtId, info.districtName, info.poiName, mHPWPoint);
                     }
                     else {
                         setKcodeData(0, "", "", mHPWPoint);
                     }
                 }
             });
         mCldPositonInfos.getPositionInfos(true, false);
        
     }
     
     /**
      * Without a road, the name is the fixed map-point label and the address is the district name
      * or that label. With road "R" and POI "P", the name is "R" and the address is 在P附近. With a
      * road but no POI, the address falls back to the district name or the label.
      */
     private void setKcodeData(int districtId, String districtName, String poiName, HPDefine.HPWPoint mHPWPoint){
         String name = "地图上的点";
         String address = "";
         if (TextUtils.isEmpty(roadName)) {
             address = TextUtils.isEmpty(districtName) ? name : districtName;
         }
         else {
             name = roadName;
             address = TextUtils.isEmpty(poiName) ? (TextUtils.isEmpty(districtName) ? "地图上的点" : districtName) : "在"
                     + poiName + "附近";
         }
         CldSearchSpec.CldPoiInfo poiInfo = new CldSearchSpec.CldPoiInfo();
        
         poiInfo.location.longitude = mHPWPoint.x;
         poiInfo.location.latitude = mHPWPoint.y;
         poiInfo.name = name;
         poiInfo.address = address;
         poiInfo.uid = String.valueOf(0);
         poiInfo.distance =(int)CldSearchUtils.getDistances((int)mHPWPoint.x, (int)mHPWPoint.y);
    
         //拼装反地理编码结果
         CldSearchGeo.CldRGeoItem rgeoItem = new CldSearchGeo.CldRGeoItem();
         rgeoItem.pois.add(poiInfo);
         ProtCommon.PCD pcd = new ProtCommon.PCD();
         pcd.adcode = districtId;
         pcd.district = districtName;
         // The district's parent supplies the city name. Unless that parent id is one of the
         // listed values, its own parent supplies the province; otherwise the province stays
         // empty.
         long provinceID = CldSearchUtils.getParentDistrictID(sysEnv, districtId);
         String cityName = CldSearchUtils.getDistrictName(sysEnv, (int)provinceID);
         pcd.province = "";
         if (provinceID != 10000 && provinceID != 20000 && provinceID != 30000 && provinceID != 40000 && provinceID != 853000
                 && provinceID != 852000) {
             provinceID = CldSearchUtils.getParentDistrictID(sysEnv, (int)provinceID);
             pcd.province = CldSearchUtils.getDistrictName(sysEnv, (int)provinceID);
         }
         pcd.city = cityName;
         rgeoItem.pcd = pcd;
         rgeoItem.xy.longitude = mHPWPoint.x;
         rgeoItem.xy.latitude = mHPWPoint.y;
        
         // Replaces searchResult with a new single-POI reverse-geocode result, so objects fetched
         // earlier from getSearchResult() are no longer updated.
         searchResult = new CldSearchResult();
         searchResult.keyword = keyWords;
         searchResult.rgeo = rgeoItem;
         searchResult.resultType = ProtSearch.SearchResultType.RESULT_RGEO;
         poiInfo.pcd = pcd;
         searchResult.pois.add(poiInfo);
         searchResult.count = 1;
         searchResult.isOnlineData = false;
         // Delivered with code 0 on the main thread, like the other non-online paths.
         CldToolKit.runOnMainThreadSync(new Runnable() {
    
             @Override
             public void run() {
                 if (poiSearchListner != null) {
                     poiSearchListner.onGetPoiSearchResult(0, searchResult);
                 }
             }
         });
     }
     
     /**
      * Marks the state OFFLINE, then passes the online error code, message and origin flag to the
      * offline engine together with offlineListener.
      */
     private void searchOffline(int errcode, boolean isOnline, String errMsg){
         mCurrentSearchType = SearchType.OFFLINE;
         CldOfflinePoiSearch.getInstance().search(mPoiSearchOption, offlineListener, errcode, errMsg, isOnline);
     }
     
     private CldOnPoiSearchResultListener offlineListener = null;
     
    /**
    * 判断是否有下一页POI数据
    * @return true 有效 false 无效
    */
    public boolean isHaveMore() {
        // Needs a prior search: mPoiSearchOption is read without a null check here.
        int pageSize = mPoiSearchOption.pageCapacity;
        // Example: page size 10, pageNum 3, totalCount 35 gives 30 < 35, so there is more. With
        // totalCount 30 there is not. Only MyListener and the plugin listener set totalCount, so
        // after offline pages this reflects the last online or plugin answer.
        if (totalCount > 0 && pageNum * pageSize < totalCount ) {
            return true;
        } else {
            return false;
        }
    }


     public void searchRecommend(CldPoiRecommandOption option, final OnPoiSearchResultListener listener){
         ProtCommon.GeoPoint center = new ProtCommon.GeoPoint();
         center.x = (int)(option.location.longitude);
         center.y = (int)(option.location.latitude);
         
         CldKSearchAPI.CldOlsSearchParam param = new CldKSearchAPI.CldOlsSearchParam();
         param.keyword = option.keyword;
         param.center = center;
         param.start = option.pageNum * option.pageCapacity;
         param.count = option.pageCapacity;
         param.searchFrom = option.searchFrom;
    }
    
     /**
      * Writes the same page index into every stored option that is non-null, so the next dispatch
      * and search(int) agree on it.
      */
     public void setPageNum(int pageNum) {
        if (mPoiSearchOption != null) {
            mPoiSearchOption.pageNum = pageNum;
        }
        if (mSmartSearchOption != null) {
            mSmartSearchOption.pageNum = pageNum;
        }
        if (mCitySearchOption != null) {
            mCitySearchOption.pageNum = pageNum;
        }
        if (mBoundSearchOption != null) {
            mBoundSearchOption.pageNum = pageNum;
        }
    }

    /**
     * Handles only engine action 1033 and just logs its two parameters; isNeedHandle filters out
     * every other action.
     */
    private class CldEngineMsgListener implements ICldEngineMsgListener {
          @Override
          public void onMessageReceive(int action, int p1, int p2) {
              if(action == 1033){
                  CldLog.p("关键字搜索返回结果  total:" + p1 + ", download:" + p2);
              }
          }
    
          @Override
          public boolean isNeedHandle(int action) {
              return 1033 == action ;
        }
    
    }
    /**
     * Receives every online list answer. It sets the paging state, fills in distances for the
     * result type, forwards non-error results, and on error chooses between offline fallback and
     * an empty result.
     */
    private class MyListener implements CldOnPoiSearchResultListener {

        @Override
        public void onGetPoiSearchResult(int resultCode, CldSearchResult result) {
              // isError starts from the result code; an OK search result with nothing in it also
              // becomes an error further down.
              boolean isError = resultCode != 0;
              
              if (resultCode == 0 && result != null) {
                  if (result instanceof CldSearchResult) {
                      result.isOnlineData = true;
                      totalCount = result.totalCount;
                      //存在返回值为TRUE 但是POI列表为空的情况
                      if (result.pois == null || result.pois.size() <= 0) {
                          // An empty page leaves pageNum at the requested index, so isHaveMore()
                          // and next() see no progress.
                          lastPageHasData = false;
                      } else {
                          // Example: page index 2 returning POIs sets pageNum to 3, meaning three
                          // pages received.
                          pageNum = mPoiSearchOption.pageNum + 1;
                          lastPageHasData = true;
                      }
                      result.pageNum = pageNum;
                      // For reverse-geocode results, distances are measured from the option's
                      // location after convertLatLngInput when both coordinates are positive.
                      // Otherwise the two-argument getDistances overload is used.
                      if(result.resultType == ProtSearch.SearchResultType.RESULT_RGEO){
                          int centerx = 0;
                          int centery = 0;
                          if(null != mPoiSearchOption && null != mPoiSearchOption.location && mPoiSearchOption.location.longitude > 0 && mPoiSearchOption.location.latitude > 0){
                              LatLng location = CldModelUtil.convertLatLngInput(mPoiSearchOption.location);
                              centerx = (int)location.longitude;
                              centery = (int)location.latitude;
                          }
                          if (result.rgeo != null && result.rgeo.pois != null) {
                              for(CldSearchSpec.CldPoiInfo pi : result.rgeo.pois){
                                  if(centerx > 0 && centery > 0){
                                      pi.distance = (int)CldSearchUtils.getDistances(pi.getX(), pi.getY(), centerx, centery);
                                   }else{
                                       pi.distance =(int)CldSearchUtils.getDistances(pi.getX(), pi.getY());
                                   }
                              }
                          }
                      //重新计算周边搜的距离
                      }else if(result.resultType == ProtSearch.SearchResultType.RESULT_SEARCH){
                          // A search result counts as empty only when POIs, bus lines, city
                          // suggestions and advices are all missing or empty.
                          if ((result.pois == null || result.pois.size() <= 0)
                              && (result.busLineResult == null || result.busLineResult.buslines == null || result.busLineResult.buslines.size() <= 0)
                              && (result.city_suggestion == null || result.city_suggestion.size() <= 0)
                              && (result.advices == null || result.advices.size() <= 0)) {
                              isError = true;
                          } else {
                              // Only sub-POIs get distances, measured from the middle of the
                              // bounds. Example: northeast latitude 40 and southwest latitude 39
                              // give a center latitude of 39.5.
                              if (null != mPoiSearchOption && null != mPoiSearchOption.latLngBounds && null != mPoiSearchOption.latLngBounds.northeast
                                  && null != mPoiSearchOption.latLngBounds.southwest) {
                                  LatLng center = new LatLng();
                                  center.latitude = (mPoiSearchOption.latLngBounds.northeast.latitude + mPoiSearchOption.latLngBounds.southwest.latitude) / 2.0;
                                  center.longitude = (mPoiSearchOption.latLngBounds.northeast.longitude + mPoiSearchOption.latLngBounds.southwest.longitude) / 2.0;
                                  
                                  for(CldSearchSpec.CldPoiInfo poi : result.pois){
                                      if(null != poi && null != poi.subPois && null != poi.subPois.pois){
                                          for(CldSearchSpec.CldPoiInfo pi : poi.subPois.pois){
                                              if(null != pi && null != pi.location){
                                                  pi.distance = (int)CldSearchUtils.getDistances((int)pi.location.longitude, (int)pi.location.latitude, (int)center.longitude, (int)center.latitude);
                                              }
                                          }
                                         
                                      }
                                  }
                              }
                          }
                      }
                      // Only non-error results replace searchResult. It is stored even when no
                      // caller listener is set, and the keyword is added only when one is.
                      if(!isError){
                          searchResult =  result;
                          if(poiSearchListner != null){
                              result.keyword = keyWords;
                              poiSearchListner.onGetPoiSearchResult(resultCode,result);
                          }
                      }
                  } else{
                      if(poiSearchListner != null){
                          CldSearchResult errorResult = new CldSearchResult();
                          errorResult.keyword = keyWords;
                          poiSearchListner.onGetPoiSearchResult(-1,errorResult);
                      }
                  }
    
              } 
              
              if (isError) {
                  // Falls back only in online-to-offline mode, on the first page (pageNum is still
                  // the requested 0 because failures never advance it), and without filters. Any
                  // other error returns an empty result carrying the code.
                  if (mPoiSearchOption.searchPattern == SearchPattern.SEARCH_ONLINE_TO_OFFLINE && pageNum == 0 && !selectedFilterMenu) {
                      if (SearchUtils.isKcode(keyWords)) {
                          getKcodeByOffline();
                      }else {
                          // A keyword that passes SearchUtils.isKcode goes to the kcode path.
                          // Anything else goes offline along with the online code and error
                          // message, or an empty message when result is null.
                          searchOffline(resultCode, true, result != null ? result.errorMsg : "");
                      }
                  } else {
                      returnNoData(resultCode);
                  }
              }
        }
        
    }
    
    /**
     * Forwards a successful detail result as is. Every other case reaches the caller as code -1
     * with a null result.
     */
    private class MyDetailListener implements CldOnPoiDetailSearchResultListener {

        @Override
        public void onGetPoiDetailResult(int resultCode, CldPoiDetailResult result) {
              if (resultCode == 0 && result != null) {
                  if (result instanceof CldPoiDetailResult) {
                      if(poiDetailSearchListner != null){
                          poiDetailSearchListner.onGetPoiDetailResult(resultCode,result);
                      }
                  } else{
                      if(poiDetailSearchListner != null){
                          poiDetailSearchListner.onGetPoiDetailResult(-1,null);
                      }
                  }
              }else{
                  if(poiDetailSearchListner != null){
                      poiDetailSearchListner.onGetPoiDetailResult(-1,null);
                  }
              }
        }
    }
    
    /**
     * Sends an empty result carrying the current keyword rather than null, synchronously on the
     * main thread.
     */
    private void returnNoData(final int resultCode) {
        //在线未找到数据的时候，返回result对象，不为空
        CldToolKit.runOnMainThreadSync(new Runnable() {
            @Override
            public void run() {
                if (poiSearchListner != null) {
                    CldSearchResult result = new CldSearchResult();
                    result.keyword = keyWords;
                    poiSearchListner.onGetPoiSearchResult(resultCode, result);
                }
            }
        });
    }

    
    /**
     * A null option gives a new empty option. The lists are shared by reference, not copied.
     * Unlike the other two converters, this one also sets keyWords and pageNum.
     */
    private  CldPoiSearchOption changeCityOptin2PoiOption(CldPoiCitySearchOption option){
        CldPoiSearchOption originOption = new CldPoiSearchOption();
        if(null == option ){
            return originOption;
        }
        originOption.city = option.city;
        originOption.cityTX = option.cityTX;
        originOption.pageCapacity = option.pageCapacity;
        originOption.pageNum = option.pageNum;
        originOption.keyword = option.keyword;
        originOption.searchFrom = option.searchFrom;
        originOption.lstOfCatgory = option.lstOfCatgory;
        originOption.isRoutEnd = option.isRoutEnd;
        originOption.lstOfKv = option.lstOfKv;
        originOption.menu = option.menu;
        originOption.noJump = option.noJump;
        originOption.isAutoExpand = option.isAutoExpand;
        originOption.isHorizontal = option.isHorizontal;
        originOption.searchPattern = option.searchPattern;
        originOption.location = setCenterValue(option.location);
        originOption.searchTXData = option.searchTXData;
        keyWords = option.keyword;
        pageNum = option.pageNum;
        return originOption;
    }
    
    /**
     * City is set to an empty string so the search relies on the bounds. Filters, bus-line and
     * routing flags, pattern and TX flag are copied as well.
     */
    private CldPoiSearchOption changeCityBoundOptin2PoiOption(CldPoiSmartSearchOption option){
        CldPoiSearchOption originOption = new CldPoiSearchOption();
        if(null == option ){
            return originOption;
        }
        originOption.pageCapacity = option.pageCapacity;
        originOption.pageNum = option.pageNum;
        originOption.keyword = option.keyword;
        originOption.city = "";
        originOption.cityTX = option.cityTX;
        originOption.latLngBounds = option.latLngBounds;
        originOption.lstOfKv = option.lstOfKv;
        originOption.lstOfCatgory = option.lstOfCatgory;
        originOption.isRoutEnd = option.isRoutEnd;
        originOption.location = setCenterValue(option.location);
        originOption.searchFrom = option.searchFrom;
        originOption.searchPattern = option.searchPattern;
        originOption.searchTXData = option.searchTXData;
        originOption.isBusline = option.isBusline;
        originOption.isRouting = option.isRouting;
        return originOption;
    }
    
    /**
     * Copies fewer fields: no filter list, pattern or TX flag, so those keep whatever defaults a
     * new CldPoiSearchOption gives.
     */
    private  CldPoiSearchOption changeBoundOptin2PoiOption(CldPoiBoundSearchOption option){
        CldPoiSearchOption originOption = new CldPoiSearchOption();
        if(null == option ){
            return originOption;
        }
        originOption.pageCapacity = option.pageCapacity;
        originOption.pageNum = option.pageNum;
        originOption.keyword = option.keyword;
        originOption.city = "";
        originOption.cityTX = "";
        originOption.latLngBounds = option.latLngBounds;
        originOption.lstOfCatgory = option.lstOfCatgory;
        originOption.location = setCenterValue(option.location);
        originOption.searchFrom = option.searchFrom;  
        return originOption;
    }
    
    
    /**
     * Either coordinate being 0 replaces both with the map center; for example, latitude 0 with
     * longitude 116 is replaced. The passed object is changed in place, so a second call on it
     * does nothing once it is filled.
     */
    private LatLng setCenterValue(LatLng ll){
        if(null == ll){
            ll = new LatLng();
        }
        if(ll.latitude == 0 || ll.longitude == 0){
            HPDefine.HPWPoint wpoint = CldMapApi.getNMapCenter();
            ll.longitude = wpoint.x;
            ll.latitude = wpoint.y;
        }
        return ll;
    }
    
    /**
     * Marks start and count as -1 for the non-paged search overloads.
     */
    private void resetOffsetValue(){
        start = -1;
        count = -1;
    }
    
    /**
     * 检索上一页 POI 数据
     */
    public void previous(CldOnPoiSearchResultListener listener){
        if (mPoiSearchOption == null) {
            throw new NullPointerException("please guarantee the field poiSearchOption not be null");
        }
        if (mPoiSearchOption.pageNum < 1) {
            throw new IllegalArgumentException("current page number is already 0 (the first page),please check");
        }
        mPoiSearchOption.pageNum--;
        if (mSmartSearchOption != null) {
            mSmartSearchOption.pageNum = mPoiSearchOption.pageNum;
        }
        if (mCitySearchOption != null) {
            mCitySearchOption.pageNum = mPoiSearchOption.pageNum;
        }
        if (mBoundSearchOption != null) {
            mBoundSearchOption.pageNum = mPoiSearchOption.pageNum;
        }
        setOnPoiSearchListner(listener);
        doSearch(mPoiSearchOption, type, false);
    }
    
    /**
     * 检索下一页 POI 数据
     */
    public void next(CldOnPoiSearchResultListener listener){
        if (mPoiSearchOption == null) {
            throw new NullPointerException("please guarantee the field poiSearchOption not be null");
        }
        // 确保下一页确实有数据
        if (lastPageHasData) {
            mPoiSearchOption.pageNum++;
        }
        if (mSmartSearchOption != null) {
            mSmartSearchOption.pageNum = mPoiSearchOption.pageNum;
        }
        if (mCitySearchOption != null) {
            mCitySearchOption.pageNum = mPoiSearchOption.pageNum;
        }
        if (mBoundSearchOption != null) {
            mBoundSearchOption.pageNum = mPoiSearchOption.pageNum;
        }
        isNextPage = true;
        setOnPoiSearchListner(listener);
        doSearch(mPoiSearchOption, type);
    }
    
    public int getPageCapacity(){
        if (mPoiSearchOption == null) {
            throw new NullPointerException("please guarantee in CldPoiSearch the field poiSearchOption not be null");
        }
        return mPoiSearchOption.pageCapacity;
    }
    
    /**
     * The plugin listener is created once, with the first non-null plugin, and reused for any
     * plugin set later.
     */
    public void setSearchPlugin(AbsPoiSearchPlugins searchPlugins){
        this.searchPlugins = searchPlugins;
        if(null != searchPlugins && null == pluginListenrer){
            pluginListenrer = new AbsPoiSearchPlugins.IPoiSearchListener() {
                @Override
                public void onGetPois(int resultCode, List<CldSearchSpec.CldPoiInfo> pois, int totalCount) {
                    // On success, refills searchResult in place, advances pageNum by one, and
                    // stores the total and the page size from mPoiSearchOption before notifying on
                    // the main thread.
                    if(resultCode == 0 && null != pois && pois.size() > 0){
                        searchResult.clear();
                        searchResult.pois.addAll(pois);
                        pageNum = pageNum + 1;
                        searchResult.pageNum = pageNum;
                        CldPoiSearch.this.totalCount = totalCount;
                        lastPageHasData = true;
                        searchResult.totalCount = totalCount;
                        searchResult.pageCapacity = getPageCapacity();
                        CldToolKit.runOnMainThreadSync(new Runnable() {
                            @Override
                            public void run() {
                                if (poiSearchListner != null) {
                                    poiSearchListner.onGetPoiSearchResult(0, searchResult);
                                }
                            }
                        });
                    }else{
                        // A failed or empty plugin answer reaches the caller as an empty result
                        // with code 0, not the plugin's code.
                        returnNoData(0);
                    }
                }
            };
        }
    }
    
    /**
     * Takes effect only while a plugin is set, because doSearch checks both conditions.
     */
    public void setEnableSearchPlugin(boolean enable){
        enablePlugin = enable;
    }
    
}
