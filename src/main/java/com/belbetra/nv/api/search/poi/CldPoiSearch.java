/*
 * Runs POI keyword, city, smart-area and bounded-area searches, either through the online search
 * API or through the on-device offline POI engine, and hands each result to a registered listener
 * as a CldPoiResult. Each public search entry stores its option, converts it to a common
 * CldPoiSearchOption and calls doSearch. doSearch picks a K-code lookup, the online path or the
 * offline path from the keyword and the option's search pattern. Online replies arrive in
 * onGetResult, which can fall back to the offline engine when the first page fails; the offline
 * path reads the engine on a worker thread. Paging state (pageNum, totalCount, keyWords) and the
 * result builder sRBuilder are shared by all these paths and are mostly accessed under the
 * instance monitor, so searches and replies take turns.
 */
package com.belbetra.nv.api.search.poi;

import android.text.TextUtils;
import android.util.Log;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.api.search.CldNvSearchInitOption;
import com.belbetra.nv.api.search.CldSearchUtils;
import com.belbetra.nv.api.search.busline.CldBuslineResult;
import com.belbetra.mapapi.search.exception.IllegalSearchArgumentException;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.frame.ICldEngineMsgListener;
import com.belbetra.nv.location.CldCoordinateConvert;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.nv.search.CldPositonInfos;
import com.belbetra.nv.search.PositionInfor;
import com.belbetra.nv.search.SearchCategory;
import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.model.SearchType;
import com.belbetra.ols.api.CldKPoiSearchAPI;
import com.belbetra.ols.sap.bean.CldSapKRpsParm;
import com.belbetra.ols.search.bean.Common;
import com.belbetra.ols.search.bean.Geo;
import com.belbetra.ols.search.bean.Search;
import com.belbetra.ols.search.bean.Spec;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPMathAPI;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance registers an engine listener in its constructor that stays registered until unUnit
 * is called; results are pushed only to the listener held at the moment a reply is delivered.
 */
public class CldPoiSearch {

	/**
	 * Filled lazily by getInstance; the constructor is public, so further instances can still be
	 * created directly.
	 */
	private static CldPoiSearch mCldPoiSearch = null;
	/**
	 * Offline engine handle taken from the system environment once, in the constructor; every
	 * offline query and result read goes through it.
	 */
	private HPPOISearchAPI poISearchApi = null;
	/**
	 * Latest result as a mutable builder: created once in doSearch, cleared at the start of each
	 * online or offline search, and replaced by result.toBuilder() when an online reply succeeds.
	 * getSearchResult hands out this same object, so callers see later changes to it.
	 */
	private Search.SearchResult.Builder sRBuilder = null;
	private OnPoiSearchResultListener poiSearchListner = null;
	private OnPoiDetailSearchResultListener poiDetailSearchListner = null;
	/**
	 * Source of the last page (online or offline). In SEARCH_ONLINE_TO_OFFLINE mode, later pages
	 * follow this value, so a fallback on page 0 keeps paging offline. Being static, it is shared
	 * by all instances.
	 */
	private static SearchType mCurrentSearchType = SearchType.ONLINE;
	/**
	 * Last option passed to doSearch; the city, smart and bound searches store their own option
	 * below and a converted copy here.
	 */
	private CldPoiSearchOption mPoiSearchOption = null;
	private CldPoiSmartSearchOption mSmartSearchOption = null;
	private CldPoiCitySearchOption mCitySearchOption = null;
	private CldPoiBoundSearchOption mBoundSearchOption = null;
	/**
	 * Copied from the option at the start of a search and raised by one after a delivered page
	 * with items, so isHaveMore checks the offset of the next page.
	 */
	private int pageNum = 0;// 页码
	/**
	 * Total hits reported by the last online reply or offline engine query; reset to 0 whenever
	 * page 0 is requested.
	 */
	private int totalCount;
	/**
	 * Keyword of the current search; the K-code callbacks read it again to check that the search
	 * they answer is still a K-code search.
	 */
	private String keyWords;
	/**
	 * Static, so a second instance replaces the reference held by the first; each instance removes
	 * only what this field holds when unUnit runs.
	 */
	private static CldEngineMsgListener mEngineMsgListener = null;

	/**
	 * Default used until the first doSearch copies the option's pattern.
	 */
	private SearchPattern mSearchPattern = SearchPattern.SEARCH_ONLINE_TO_OFFLINE;
	private HPSysEnv sysEnv = null;
	/**
	 * Detail level and sort type are passed unchanged into every online request built by
	 * getParamFromOption.
	 */
	private Search.DetailLevel mDetailLevel = Search.DetailLevel.DETAIL_REGULAR;
	private Common.SortType mSortType = Common.SortType.SORT_BY_DEFAULT;
	/**
	 * Offset mode flag: set by the overloads that take start and count, cleared by the plain ones.
	 * Even in offset mode, start and count are used only when both are above zero.
	 */
	private boolean isOffsetEnable = false;
	private int start = 0;
	private int count = 0;
	/**
	 * Chooses how getOfflineResultOnCitySearch reads records: from the user POI file, or from the
	 * engine's normal result list. It is set by searchOfflineInCity.
	 */
	private boolean isUserPoiSearch = false;

	/**
	 * Road found near a K-code point during the offline lookup; cleared at the start of each
	 * K-code search and read by setKcodeData.
	 */
	private String roadName = "";

	/**
	 * 获取当前搜索结果
	 */
	public Search.SearchResult.Builder getSearchResult() {
		// Returns the live builder, not a copy; it is null until the first search reaches
		// doSearch.
		return sRBuilder;
	}

	/**
	 * 设置搜索结果监听
	 */
	public void setOnPoiSearchListner(OnPoiSearchResultListener poiSearchListner) {
		this.poiSearchListner = poiSearchListner;
	}

	/**
	 * 设置Poi详情搜索结果监听
	 */
	public void setOnPoiDetailSearchListner(OnPoiDetailSearchResultListener poiSearchListner) {
		this.poiDetailSearchListner = poiSearchListner;
	}

	/**
	 * 返回当前搜索类型
	 * 
	 * @return SearchType
	 */
	public SearchType getCurrentSearchType() {
		return mCurrentSearchType;
	}

	/**
	 * 提供获取CldPoiSearch实例的方法
	 * 
	 * @return CldPoiSearch
	 */
	public static CldPoiSearch getInstance() {
		// Created on the first call and reused after that.
		if (mCldPoiSearch == null) {
			mCldPoiSearch = new CldPoiSearch();
		}
		return mCldPoiSearch;
	}

	/**
	 * 获取当前搜索参数
	 * 
	 * @return CldPoiSearchOption
	 */
	public CldPoiSearchOption getPoiSearchOption() {
		return mPoiSearchOption;
	}

	/**
	 * 获取当前智能搜索参数
	 * 
	 * @return CldPoiSmartSearchOption
	 */
	public CldPoiSmartSearchOption getPoiSmartSearchOption() {
		return mSmartSearchOption;
	}

	/**
	 * 获取当前城市搜索参数
	 * 
	 * @return CldPoiCitySearchOption
	 */
	public CldPoiCitySearchOption getPoiCitySearchOption() {
		return mCitySearchOption;
	}

	/**
	 * 获取当前区域搜索参数
	 * 
	 * @return CldPoiBoundSearchOption
	 */
	public CldPoiBoundSearchOption getPoiAreaSearchOption() {
		return mBoundSearchOption;
	}

	public CldPoiSearch() {
		// The offline API must be obtained before any search; the engine listener registered here
		// stays active until unUnit is called.
		sysEnv = CldNvBaseEnv.getHpSysEnv();
		poISearchApi = sysEnv.getPOISearchAPI();
		mEngineMsgListener = new CldEngineMsgListener();
		CldEngine.getInstance().registEngineListener(mEngineMsgListener);
	}
	
	public void init(CldNvSearchInitOption param){
		// Forwards the init options to the online search API's own init.
		CldKPoiSearchAPI.getInstance().init(param);
	}

	/**
	 * 获取当前页码
	 */
	public int getPageNum() {
		return pageNum;
	}

	/**
	 * 搜索结果总数
	 */
	public int getTotalCount() {
		return totalCount;
	}

	/**
	 * Resets paging state for a new page-0 search; keyWords is set again by doSearch right after
	 * this call.
	 */
	private void init() {
		totalCount = 0;
		pageNum = 0;
		keyWords = "";
	}

	public void unUnit() {
		// Only unregisters the engine listener; the instance keeps its state and can still run
		// searches.
		CldEngine.getInstance().removeEngineListener(mEngineMsgListener);
	}

	/**
	 * 关键字搜索，按页码和每页请求数分页
	 * @param option 搜索参数
	 */
	public synchronized void search(CldPoiSearchOption option) {
		// Clearing the flag makes getParamFromOption ignore start and count values left over from
		// an earlier offset call.
		isOffsetEnable = false;
		doSearch(option, false, false);
	}
	
	/**
	 * 关键字搜索，start和count均大于0时按起始位置和条数请求
	 * @param option 搜索参数
	 * @param start 起始位置
	 * @param count 请求条数
	 */
	public synchronized void search(CldPoiSearchOption option, int start, int count) {
		isOffsetEnable = true;
		// These values stay in the fields after the search and are reused only while
		// isOffsetEnable remains true.
		this.start = start;
		this.count = count;
		doSearch(option, false, false);
	}
	
	/**
	 * 纯POI搜索，按页码和每页请求数分页
	 * @param option 搜索参数
	 */
	public synchronized void searchJustPOI(CldPoiSearchOption option) {
		isOffsetEnable = false;
		// The only difference from search is isHorizontal = true, which is copied into the online
		// request parameters.
		doSearch(option, true, false);
	}
	
	/**
	 * 纯POI搜索，start和count均大于0时按起始位置和条数请求
	 * @param option 搜索参数
	 * @param start 起始位置
	 * @param count 请求条数
	 */
	public synchronized void searchJustPOI(CldPoiSearchOption option, int start, int count) {
		isOffsetEnable = true;
		this.start = start;
		this.count = count;
		doSearch(option, true, false);
	}
	
	/**
	 * 城市内搜索
	 * */
	public synchronized void searchInCity(CldPoiCitySearchOption option) {
		isOffsetEnable = false;
		// The original city option is kept so setPageNum can update it; doSearch works on a
		// freshly converted copy.
		mCitySearchOption = option;
		doSearch(changeCityOptin2PoiOption(option), false, false);
	}
	
	/**
	 * 城市内搜索，按起始位置和条数请求
	 * */
	public synchronized void searchInCity(CldPoiCitySearchOption option, int start, int count) {
		isOffsetEnable = true;
		this.start = start;
		this.count = count;
		mCitySearchOption = option;
		doSearch(changeCityOptin2PoiOption(option), false, false);
	}

	/**
	 * 智能搜索，未设置中心点时使用地图中心
	 * */
	public synchronized void searchSmart(CldPoiSmartSearchOption option) {
		isOffsetEnable = false;
		mSmartSearchOption = option;
		// The converted option has districtId -1, so an offline search resolves the city from the
		// map center.
		doSearch(changeBoundOptin2PoiOption(option), false, false);
	}

	/**
	 * 智能搜索，未设置中心点时使用地图中心，按起始位置和条数请求
	 * */
	public synchronized void searchSmart(CldPoiSmartSearchOption option, int start, int count) {
		isOffsetEnable = true;
		this.start = start;
		this.count = count;
		mSmartSearchOption = option;
		doSearch(changeBoundOptin2PoiOption(option), false, false);
	}
	
	/**
	 * 区域内搜索，lstOfPoint至少需要两个点
	 * */
	public synchronized void searchInBound(CldPoiBoundSearchOption option) throws IllegalSearchArgumentException {
		isOffsetEnable = false;
		// The option is stored before validation, and isOptionEnable may add two corner points to
		// its list.
		mBoundSearchOption = option;
		if (!isOptionEnable(option)) {
			throw new IllegalSearchArgumentException("Illegal option,lstOfPoint is not available");
		}
		doSearch(changeAreaOptin2PoiOption(option), false, true);
	}
	
	/**
	 * 区域内搜索，lstOfPoint至少需要两个点，按起始位置和条数请求
	 * */
	public synchronized void searchInBound(CldPoiBoundSearchOption option, int start, int count) throws IllegalSearchArgumentException {
		isOffsetEnable = true;
		this.start = start;
		this.count = count;
		mBoundSearchOption = option;
		if (!isOptionEnable(option)) {
			throw new IllegalSearchArgumentException("Illegal option,lstOfPoint is not available");
		}
		doSearch(changeAreaOptin2PoiOption(option), false, true);
	}
	
	/**
	 * Accepts a list of at least two non-null points. Exactly two points are treated as opposite
	 * corners of a rectangle, and the other two corners are appended to the caller's own list. For
	 * example, (10,20) and (30,40) gain (10,40) and (30,20). A second check on the same option
	 * sees four points and adds nothing. A null option, a null list, fewer than two points, or a
	 * null corner in the two-point case all give false.
	 */
	private boolean isOptionEnable(CldPoiBoundSearchOption option){
		boolean isEnable = false;
		if (option != null && option.lstOfPoint != null) {
			int size = option.lstOfPoint.size();
			if (size >= 2) {
				if (size == 2) {
					CldSapKRpsParm.CldShapeCoords originPoint = option.lstOfPoint.get(0);
					CldSapKRpsParm.CldShapeCoords destinationPoint = option.lstOfPoint.get(1);
					if (originPoint != null && destinationPoint != null) {
						CldSapKRpsParm.CldShapeCoords point3 = new CldSapKRpsParm.CldShapeCoords(originPoint.getX(), destinationPoint.getY());
						CldSapKRpsParm.CldShapeCoords point4 = new CldSapKRpsParm.CldShapeCoords(destinationPoint.getX(), originPoint.getY());
						option.lstOfPoint.add(point3);
						option.lstOfPoint.add(point4);
					} else {
						return isEnable;
					}
				}
				isEnable = true;
			}
			
		}
		
		return isEnable;
	}

	/**
	 * Central dispatch for every public search. It records the option and pattern, resets paging
	 * on page 0, makes sure sRBuilder exists, and then picks the K-code, online or offline path.
	 * isHorizontal and isAreaSearch reach only the online request.
	 */
	private void doSearch(CldPoiSearchOption option, boolean isHorizontal, boolean isAreaSearch) {
		mPoiSearchOption = option;
		mSearchPattern = mPoiSearchOption.searchPattern;
		pageNum = mPoiSearchOption.pageNum;// 搜索第0页重新初始化totalCount
		if (pageNum == 0) {
			init();
		}
		// Created once and then reused. searchOnline locks on this builder, so it must not be null
		// when it runs.
		if (sRBuilder == null) {
			// Creating the builder here also lets the K-code and offline paths write into
			// sRBuilder without null checks.
			sRBuilder = Search.SearchResult.newBuilder();
		}
		CldLog.p("pageNum =" + pageNum);
		keyWords = mPoiSearchOption.keyword;
		// A K-code keyword skips the search pattern entirely.
		if (CldSearchUtils.isKcode(keyWords)) {
			// 现场搜索，无论网络是否连接都可以，需要按照可搜索处理
			searchByKcode();
		} else {
			// Patterns other than the three handled cases start no search and notify no listener.
			switch (mSearchPattern) {
			case SEARCH_ONLINE:
				mCurrentSearchType = SearchType.ONLINE;
				searchOnline(isHorizontal, isAreaSearch);
				break;
			case SEARCH_OFFLINE:
				searchOffline();
				break;

			case SEARCH_ONLINE_TO_OFFLINE:
				// Page 0 retries online even after an earlier fallback; later pages stay with
				// whichever source produced page 0.
				if (pageNum == 0) {
					mCurrentSearchType = SearchType.ONLINE;
					searchOnline(isHorizontal, isAreaSearch);
				} else if (mCurrentSearchType == SearchType.OFFLINE) {
					searchOffline();
				} else {
					searchOnline(isHorizontal, isAreaSearch);
				}
				break;
			}
		}
	}

	/**
	 * 现场搜索接口
	 * 在线现场搜索，直接返回逻辑位置
	 * 离线现场搜索，查询当前点所在的路名，poi点，行政区名称来显示
	 */
	private synchronized void searchByKcode() {
		// Uses the online K-code lookup when the network is connected. An online error, or no
		// connection, falls through to getKcodeByOffline.
		roadName = "";
		if (sRBuilder != null) {
			sRBuilder.clear();
		}
		if (CldPhoneNet.isNetConnected()) {
			mCurrentSearchType = SearchType.ONLINE;
			CldKPoiSearchAPI.CldSearchParam param = new CldKPoiSearchAPI.CldSearchParam();
			// Spaces are removed anywhere in the keyword, not only at its ends, before the code is
			// sent.
			param.keyword = keyWords.trim().replaceAll(" ", "");
			param.detailLevel = Search.DetailLevel.DETAIL_REGULAR;
			CldKPoiSearchAPI.getInstance().searchByKcode(param, new CldKPoiSearchAPI.ICldSearchResultListener() {
				
				@Override
				public void onResult(int errorCode, Search.SearchResult result) {
					synchronized (CldPoiSearch.this) {
						// A reply that arrives after a newer search replaced keyWords with a
						// non-K-code keyword is dropped without notifying anyone.
						if(CldSearchUtils.isKcode(keyWords)){
							if (errorCode == 0) {
								// The builder is replaced before setKCodeResult writes the
								// reverse-geocode item and status into it.
								sRBuilder = result.toBuilder();
								setKCodeResult(result);
							} else {
								getKcodeByOffline();
							}
						}
					}
				}
			});
		} else {
			getKcodeByOffline();
		}
	}
	
	/**
	 * Converts the K-code to a map point and looks up the nearest road with the limit 200. The
	 * callback stores a non-empty road name and continues to getPoiinfor; a non-zero return from
	 * the lookup also continues to getPoiinfor directly.
	 */
	private synchronized void getKcodeByOffline() {
		if (CldSearchUtils.isKcode(keyWords)) {
			final HPDefine.HPWPoint mHPWPoint = CldCoordinateConvert.kcode2Cld(CldNvBaseEnv.getHpSysEnv(),keyWords.trim().replaceAll(" ", ""));
			mCurrentSearchType = SearchType.OFFLINE;
			int result = CldSearchUtils.getRoadByPoint(mHPWPoint, 200, new HPPOISearchAPI.HPPSGetNearestInfoInterface() {
						@Override
						public void OnGetNearestInfo(int route_id, int pos, String out_puiName,	int lDistrictID) {
							if (!TextUtils.isEmpty(out_puiName)) {
								roadName = out_puiName;
							}
							getPoiinfor();
						}
					});
			if(result != 0){
				getPoiinfor();
			}
		}
	}
	
	private void getPoiinfor(){
		// The point is converted from keyWords again rather than passed in from the caller.
		final HPDefine.HPWPoint mHPWPoint = CldCoordinateConvert.kcode2Cld(CldNvBaseEnv.getHpSysEnv(),keyWords.trim().replaceAll(" ", ""));
		CldPositonInfos mPositonInfos = new CldPositonInfos(CldPositonInfos.PositionType.POSITION_ALL, mHPWPoint, false, new CldPositonInfos.PisitionListener() {

			@Override
			public void onPisitionCallBack(PositionInfor mPositionInfor, boolean isSuccessGet) {
				// Names are used only when the lookup succeeded and reported a positive district
				// id; otherwise both strings are empty and setKcodeData falls back to its fixed
				// label.
				if (isSuccessGet && mPositionInfor.getDistrictId() > 0) {
					setKcodeData(mPositionInfor.getDistrictName(), mPositionInfor.getPoiName(), mHPWPoint); 
				} else {
					setKcodeData("", "", mHPWPoint);
				}
			}
		});
		mPositonInfos.getPositionInfos(true, false);
	}

	/**
	 * Chooses the displayed name and address. With no road name, the name is the fixed map-point
	 * label and the address is the district name or that same label. With a road name, the road
	 * becomes the name and the address is the nearby POI, else the district, else the label. The
	 * result is one POI with id "0", stored as a reverse-geocode result with status 0.
	 */
	private synchronized void setKcodeData(String address,String poiName,HPDefine.HPWPoint mHPWPoint){
		String currentName = "";
		String currentAddress = "";
		if(TextUtils.isEmpty(roadName)){
			currentName = "地图上的点";
			if(TextUtils.isEmpty(address)){
				currentAddress = "地图上的点";
			}else{
				currentAddress = address;
			}
		}else{
			currentName = roadName;
			if(TextUtils.isEmpty(poiName)){
				if(TextUtils.isEmpty(address)){
					currentAddress = "地图上的点";
				}else{
					currentAddress = address;
				}
			}else{
				// Wraps the POI name in a fixed prefix and suffix, for example POI name "X"
				// becomes that phrase around "X".
				currentAddress = "在"+poiName+"附近";
			}
		}
		Spec.PoiSpec.Builder mPoiSpecBuilder = Spec.PoiSpec.newBuilder();
		// World coordinates are truncated to int for the protobuf point.
		mPoiSpecBuilder.setXy(Common.GeoPoint.newBuilder().setX((int) mHPWPoint.getX()).setY((int) mHPWPoint.getY()));
		mPoiSpecBuilder.setName(currentName);
		mPoiSpecBuilder.setAddress(currentAddress);
		mPoiSpecBuilder.setId(String.valueOf(0));
		// Distance comes from CldSearchUtils for the same truncated point.
		float distance = CldSearchUtils.getDinstance((int) mHPWPoint.getX(), (int) mHPWPoint.getY());
		mPoiSpecBuilder.setDistance((int) distance);
		Spec.PoiSpec mPoiSpec = mPoiSpecBuilder.build();

		Geo.RGeoItem.Builder rgBuilder = Geo.RGeoItem.newBuilder();
		rgBuilder.addPois(0, mPoiSpec);
		Common.PCD.Builder pcd = Common.PCD.newBuilder();
		pcd.setAdcode(0);
		rgBuilder.setPcd(pcd);
		rgBuilder.setXy(Common.GeoPoint.newBuilder().setX((int) mHPWPoint.getX()).setY((int) mHPWPoint.getY()));
		sRBuilder.setRgeo(rgBuilder.build());

		Common.ErrorCode.Builder errorBuilder = Common.ErrorCode.newBuilder();
		errorBuilder.setCode(0);
		sRBuilder.setStatus(errorBuilder.build());
		// Marking the type as RGEO tells readers of getSearchResult to look at the rgeo item
		// rather than the POI list.
		sRBuilder.setType(Search.SearchResultType.RESULT_RGEO);

		CldPoiResult result = new CldPoiResult();
		List<Spec.PoiSpec> poiSpecs = new ArrayList<Spec.PoiSpec>();
		poiSpecs.add(mPoiSpec);
		result.setPois(poiSpecs);
		result.resultType = Search.SearchResultType.RESULT_RGEO;
		result.setSearchInfo(sRBuilder.getInfo());
		if (poiSearchListner != null) {
			poiSearchListner.onGetPoiSearchResult(0, result);
		}
	}
	
	/**
	 * Clears the shared builder, builds the request from mPoiSearchOption, and sends it to the
	 * keyword or area endpoint. The reply is handled by onGetResult, which takes the same instance
	 * lock and therefore waits until this method returns.
	 */
	private synchronized void searchOnline(final boolean isHorizontal, final boolean isAreaSearch) {
		synchronized (sRBuilder) {
			sRBuilder.clear();
			CldKPoiSearchAPI.CldSearchParam param = this.getParamFromOption(isHorizontal);
			CldKPoiSearchAPI.ICldSearchResultListener listener = new CldKPoiSearchAPI.ICldSearchResultListener() {

				@Override
				public void onResult(int errCode, Search.SearchResult result) {
					onGetResult(errCode, result);
				}
			};
			if (!isAreaSearch) {
				CldLog.v("CldPoiSearch searchByKeyword");
				CldKPoiSearchAPI.getInstance().searchByKeyword(param, listener);
			} else {
				CldLog.v("CldPoiSearch searchArea");
				CldKPoiSearchAPI.getInstance().searchArea(param, listener);
			}
		}
	}

	/**
	 * Builds the online request from mPoiSearchOption. A positive districtId is sent as the city
	 * string; otherwise the option's city name is sent. Bounds become ldPoint and ruPoint only
	 * when latLngBounds is set. In page mode, pageNum 2 with pageCapacity 10 gives start 20 and
	 * count 10. In offset mode, start 5 and count 15 are sent as they are, but start 0 falls back
	 * to page math.
	 */
	private CldKPoiSearchAPI.CldSearchParam getParamFromOption(boolean isHorizontal) {
		if (mPoiSearchOption == null) {
			mPoiSearchOption = new CldPoiSearchOption();
		}
		CldSapKRpsParm.CldShapeCoords ldPoint = null;
		CldSapKRpsParm.CldShapeCoords ruPoint = null;

		// The request center is always the current map center, not the option's x and y.
		HPDefine.HPWPoint centP = CldMapApi.getNMapCenter();
		CldSapKRpsParm.CldShapeCoords center = new CldSapKRpsParm.CldShapeCoords(centP.getX(), centP.getY());
		// Refreshing the pageNum field here keeps it in step with the option even when this is
		// called outside doSearch.
		pageNum = mPoiSearchOption.pageNum;
		int districtId = mPoiSearchOption.districtId;
		int pageCapacity = mPoiSearchOption.pageCapacity;
		boolean isRoutEnd = mPoiSearchOption.isRoutEnd;
		CldLog.p("在线起始位置pageNum*pageCapacity= " + pageNum * pageCapacity + "-------pageNum=" + pageNum);
		if (mPoiSearchOption.latLngBounds != null) {
			ldPoint = new CldSapKRpsParm.CldShapeCoords();
			ldPoint.setX(mPoiSearchOption.latLngBounds.southwest.getX());
			ldPoint.setY(mPoiSearchOption.latLngBounds.southwest.getY());
			ruPoint = new CldSapKRpsParm.CldShapeCoords();
			ruPoint.setX(mPoiSearchOption.latLngBounds.northeast.getX());
			ruPoint.setY(mPoiSearchOption.latLngBounds.northeast.getY());
		}
		CldKPoiSearchAPI.CldSearchParam param = new CldKPoiSearchAPI.CldSearchParam();
		// keyWords is sent as stored, without the space removal used for K-codes.
		param.keyword = keyWords;
		if (districtId > 0) {
			param.city = String.valueOf(districtId);
		} else {
			param.city = mPoiSearchOption.cityName;
		}
		param.ldPoint = ldPoint;
		param.ruPoint = ruPoint;
		param.center = center;
		if (isOffsetEnable && start > 0 && count > 0) {
			param.start = start;
			param.count = count;
		} else {
			param.start = pageNum * pageCapacity;
			param.count = pageCapacity;
		}
		param.detailLevel = mDetailLevel;
		param.sortType = mSortType;
		param.isRoutingEnd = isRoutEnd;
		param.isHorizontal = isHorizontal;
		param.searchFrom = mPoiSearchOption.searchFrom;
		param.noJump = mPoiSearchOption.noJump;
		param.lstOfKV = mPoiSearchOption.lstOfKv;
		param.lstOfCategory = mPoiSearchOption.lstOfCatgory;
		param.lstOfPoint = mPoiSearchOption.lstOfPoint;
		return param;
	}

	/**
	 * Handles every online keyword or area reply: it records the search id, falls back to offline
	 * when the first page fails, filters routing results to their preferred POIs, and then
	 * delivers through setKCodeResult or setOnlineSearchResultValues.
	 */
	private synchronized void onGetResult(int errCode, Search.SearchResult result) {
		CldLog.v("CldPoiSearch searchByKeyword onResult");
		pageNum = mPoiSearchOption.pageNum;
		if(errCode == 0){
			if (result != null) {
				// The search id is kept in a static field of CldSearchUtils; searchOffline resets
				// it to "0".
				CldSearchUtils.searchId = result.getSearchId();
			}
		}
		// Fallback only for a failed first page in automatic mode. The test point is the option's
		// x and y when both are positive, else the map center. If offline map data covers that
		// point, searchOffline runs and switches the source to offline for the following pages.
		// Otherwise the listener receives -1 with an empty result.
		if (pageNum == 0 && mSearchPattern == SearchPattern.SEARCH_ONLINE_TO_OFFLINE && mCurrentSearchType == SearchType.ONLINE &&  errCode != 0) {
			HPDefine.HPWPoint wPoint = null;
			if (mPoiSearchOption.x > 0 && mPoiSearchOption.y > 0) {
				wPoint = new HPDefine.HPWPoint();
				wPoint.setX(mPoiSearchOption.x);
				wPoint.setY(mPoiSearchOption.y);
			} else {
				wPoint = CldMapApi.getNMapCenter();
			}
			if (CldMapMgrUtil.isOfflineMapExist(wPoint, null)) {
				searchOffline();
			} else {
				Common.ErrorCode.Builder errorBuilder = Common.ErrorCode.newBuilder();
				errorBuilder.setCode(-1);
				sRBuilder.setStatus(errorBuilder.build());
				sRBuilder.setCount(0);
				if (poiSearchListner != null) {
					poiSearchListner.onGetPoiSearchResult(-1, new CldPoiResult());
				}
			}
		} else {
			if (errCode == 0) {
				totalCount = result.getCount();
				// For routing results, the origin and destination POI lists are each cut down to
				// their preferred entries when at least one entry is preferred; with none
				// preferred, the list is left whole. For example, an origin with three POIs where
				// only the second is preferred keeps just that one.
				if (result.getType() == Search.SearchResultType.RESULT_ROUTING) {
					if(result.hasRoute()){
						boolean originPrise = false;
						int originCount = result.getRoute().getOrigin().getPoisCount();
						List<Spec.PoiSpec.Builder> lstOfPoi = new ArrayList<Spec.PoiSpec.Builder>();
						if(originCount>0){
							for(int i=0;i<originCount;i++){
								boolean preferred = result.getRoute().getOrigin().getPois(i).getPreferred();
								if(preferred){
									Spec.PoiSpec.Builder tempBuilder = result.getRoute().getOrigin().getPois(i).toBuilder();
									lstOfPoi.add(tempBuilder);
									originPrise = true;		
								}
							}
						}
						if(originPrise){
							Search.SearchResult.Builder sBuilder = result.toBuilder();
							sBuilder.getRouteBuilder().getOriginBuilder().clearPois();
							for(int i=0;i<lstOfPoi.size();i++){
								sBuilder.getRouteBuilder().getOriginBuilder().addPois(lstOfPoi.get(i));
							}
							// The filtered result replaces the reply because a built protobuf
							// message cannot be changed in place.
							result = sBuilder.build();
						}
						
						boolean destPrise = false;
						int destCount = result.getRoute().getDestination().getPoisCount();
						List<Spec.PoiSpec.Builder> lstOfPoiDest = new ArrayList<Spec.PoiSpec.Builder>();
						if(destCount>0){
							for(int i=0;i<destCount;i++){
								boolean preferred = result.getRoute().getDestination().getPois(i).getPreferred();
								if(preferred){
									Spec.PoiSpec.Builder tempBuilder = result.getRoute().getDestination().getPois(i).toBuilder();
									lstOfPoiDest.add(tempBuilder);
									destPrise = true;
								}
							}
						}
						if(destPrise){
							Search.SearchResult.Builder sBuilder = result.toBuilder();
							sBuilder.getRouteBuilder().getDestinationBuilder().clearPois();
							for(int i=0;i<lstOfPoiDest.size();i++){
								sBuilder.getRouteBuilder().getDestinationBuilder().addPois(lstOfPoiDest.get(i));
							}
							result = sBuilder.build();
						}
					}
				}
				// The reply becomes the shared builder; setOnlineSearchResultValues then
				// overwrites its entries by index with converted copies.
				sRBuilder = result.toBuilder();
				if (result.getType() == Search.SearchResultType.RESULT_RGEO) {
					// A reverse-geocode reply is delivered by setKCodeResult, which derives its
					// point from keyWords and falls back to the reply's coordinates when that
					// conversion gives a zero value.
					setKCodeResult(result);
					return;
				}
			}
			// With no listener set, nothing is delivered, and an error reply leaves the builder
			// unchanged.
			if (poiSearchListner != null) {
				if (errCode == 0) {
					setOnlineSearchResultValues(result);
				} else {
					sRBuilder.setCount(0);
					// On error the builder is emptied and given status -1 before the listener
					// receives -1 and an empty result.
					sRBuilder.clear();
					Common.ErrorCode.Builder errorBuilder = Common.ErrorCode.newBuilder();
					errorBuilder.setCode(-1);
					sRBuilder.setStatus(errorBuilder.build());
					if (poiSearchListner != null) {
						poiSearchListner.onGetPoiSearchResult(-1, new CldPoiResult());
					}
				}
			}
		}
	}

	/**
	 * Converts a successful reply into a CldPoiResult, chosen by the numeric value of the result
	 * type. Only the four handled types notify the listener. Search info is read from sRBuilder,
	 * which at this point holds the reply itself.
	 */
	private void setOnlineSearchResultValues(Search.SearchResult result) {
		CldPoiResult poiResult = new CldPoiResult();
		poiResult.resultType = result.getType();
		poiResult.setTotalCount(result.getCount());
		poiResult.setSearchInfo(sRBuilder.getInfo());
		HPDefine.HPWPoint mPoint = CldMapApi.getNMapCenter();
		switch (result.getType().getNumber()) {
		case 3: {// 周边搜索，公交线路详情检索
			int count = result.getPoisList().size();
			if (count > 0) {
				int preferredIndex = -1;
				// The loop runs from the last POI to the first but keeps only the first hit it
				// meets, so the recorded index is the highest preferred position. For example,
				// with preferred POIs at 1 and 4, the index is 4; with none, it is -1.
				for (int i = count - 1; i >= 0; i--) {
					Spec.PoiSpec mPoiSpec = result.getPoisList().get(i);
					// Each POI is converted relative to the current map center and written back at
					// the same index of the shared builder.
					sRBuilder.setPois(i, CldSearchUtils.convertPoiSpec(mPoiSpec, mPoint.getX(), mPoint.getY()));
					if(mPoiSpec.getPreferred() && preferredIndex == -1){
						preferredIndex = i;
					}
				}
				poiResult.setPreferredIndex(preferredIndex);
				poiResult.setPois(sRBuilder.getPoisList());
			}
			
			if (result.getBuslinesList().size() > 0) {
				for (int i = 0; i < result.getBuslinesList().size(); i++) {
					Spec.BusLineSpec mBusLineSpec = result.getBuslinesList().get(i);
					Spec.BusLineSpec.Builder busBuilder = mBusLineSpec.toBuilder();
					String startTime = mBusLineSpec.getStartTime();
					String endTime = mBusLineSpec.getEndTime();
					// Start and end times are reformatted, and each platform point is converted
					// through getGeoBuild before the line is written back at index i.
					busBuilder.setStartTime(CldSearchUtils.formTime(startTime));
					busBuilder.setEndTime(CldSearchUtils.formTime(endTime));
					if (mBusLineSpec.getPlatforms().getPlatformsList().size() > 0) {
						Spec.BusPlatforms.Builder mBusBuilder = mBusLineSpec.getPlatforms().toBuilder();
						for (int j = 0; j < mBusLineSpec.getPlatforms().getPlatformsList().size(); j++) {
							Spec.BusPlatformSpec mBusPlatformSpec = mBusLineSpec.getPlatforms().getPlatformsList().get(j);
							Common.GeoPoint.Builder geoBuilder = CldSearchUtils.getGeoBuild(mBusPlatformSpec.getXy().getX(), mBusPlatformSpec.getXy().getY());
							mBusBuilder.setPlatforms(j, mBusPlatformSpec.toBuilder().setXy(geoBuilder));
						}
						busBuilder.setPlatforms(mBusBuilder);
					}
					sRBuilder.setBuslines(i, busBuilder);
				}
				CldBuslineResult buslineResult = new CldBuslineResult();
				buslineResult.setBuslines(sRBuilder.getBuslinesList());
				buslineResult.totalCount = sRBuilder.getBuslineCount();
				poiResult.setBusLineResult(buslineResult);
			}
			// The page counter advances only when the reply reports hits. For example, pageNum 0,
			// capacity 10 and 25 hits gives pageNum 1, so isHaveMore sees 10 < 25 and returns
			// true.
			if (result.getCount() > 0) {
				pageNum++;
			}
			if (poiSearchListner != null) {
				poiSearchListner.onGetPoiSearchResult(0, poiResult);
			}
			break;
		}
		case 4:// 逆地理编码结果
			setKCodeResult(result);
			break;
		case 2: {// 地理编码结果
			Geo.GeoItem mGeoItem = result.getLocation();
			Common.GeoPoint.Builder geoBuilder = CldSearchUtils.getGeoBuild(mGeoItem.getP().getX(), mGeoItem.getP().getY());
			// Without a location, the builder keeps whatever location the reply had, and that
			// value is passed on.
			if (result.hasLocation()) {
				sRBuilder.setLocation(mGeoItem.toBuilder().setP(geoBuilder.build()));
				sRBuilder.setType(Search.SearchResultType.RESULT_LOCATION);
			}
			poiResult.setGeoItem(sRBuilder.getLocation());
			if (poiSearchListner != null) {
				poiSearchListner.onGetPoiSearchResult(0, poiResult);
			}
			break;
		}
		case 1: {// Poi路由编码
			Search.RoutingResult mRoutingResult = result.getRoute();
			Search.RoutingResult.Builder builder = mRoutingResult.toBuilder();
			Search.RoutingLocation.Builder rLOBuilder = mRoutingResult.getOrigin().toBuilder();
			Search.RoutingLocation.Builder rLDBuilder = mRoutingResult.getDestination().toBuilder();
			// Origin and destination POIs are converted and written back only when at least one of
			// the two lists is non-empty; the same rule applies to the geo lists below.
			if (result.getRoute().getOrigin().getPoisList().size() > 0
					|| result.getRoute().getDestination().getPoisList().size() > 0) {
				for (int i = 0; i < mRoutingResult.getOrigin().getPoisList().size(); i++) {
					Spec.PoiSpec mPoiSpec = mRoutingResult.getOrigin().getPoisList().get(i);
					rLOBuilder.setPois(i, CldSearchUtils.convertPoiSpec(mPoiSpec));
				}
				builder.setOrigin(rLOBuilder);

				for (int i = 0; i < mRoutingResult.getDestination().getPoisList().size(); i++) {
					Spec.PoiSpec mPoiSpec = mRoutingResult.getDestination().getPoisList().get(i);
					rLDBuilder.setPois(i, CldSearchUtils.convertPoiSpec(mPoiSpec));
				}
				builder.setDestination(rLDBuilder);
				sRBuilder.setRoute(builder.build());
			}
			if (result.getRoute().getOrigin().getGeosList().size() > 0
					|| result.getRoute().getDestination().getGeosList().size() > 0) {
				int count = mRoutingResult.getOrigin().getGeosList().size();
				for (int i = 0; i < count; i++) {
					Geo.GeoItem mPoiSpec = mRoutingResult.getOrigin().getGeosList().get(i);
					Geo.GeoItem.Builder builderGeo = mPoiSpec.toBuilder();
					int size = mPoiSpec.getMatchedCount();
					for (int j = 0; j < size; j++) {
						Geo.GeoNode.Builder node = mPoiSpec.getMatched(j).toBuilder();
						// Every matched node takes the converted point of its parent geo item, not
						// a point of its own.
						node.setXy(CldSearchUtils.getGeoBuild(mPoiSpec.getP().getX(), mPoiSpec.getP().getY()));
						builderGeo.setMatched(j, node);
					}
					Common.GeoPoint.Builder geobuilder = CldSearchUtils.getGeoBuild(mPoiSpec.getP().getX(), mPoiSpec.getP().getY());
					rLOBuilder.setGeos(i, builderGeo.setP(geobuilder));
				}
				builder.setOrigin(rLOBuilder);

				count = mRoutingResult.getDestination().getGeosList().size();
				for (int i = 0; i < count; i++) {
					Geo.GeoItem mPoiSpec = mRoutingResult.getDestination().getGeosList().get(i);
					Geo.GeoItem.Builder builderGeo = mPoiSpec.toBuilder();
					int size = mPoiSpec.getMatchedCount();
					for (int j = 0; j < size; j++) {
						Geo.GeoNode.Builder node = mPoiSpec.getMatched(j).toBuilder();
						node.setXy(CldSearchUtils.getGeoBuild(	mPoiSpec.getP().getX(), mPoiSpec.getP().getY()));
						builderGeo.setMatched(j, node);
					}
					Common.GeoPoint.Builder geobuilder = CldSearchUtils.getGeoBuild(mPoiSpec.getP().getX(), mPoiSpec.getP().getY());
					rLDBuilder.setGeos(i, builderGeo.setP(geobuilder));
				}
				builder.setDestination(rLDBuilder);
				sRBuilder.setRoute(builder.build());
			}
			// If neither list had entries, the route copied from the reply is passed on unchanged.
			poiResult.setRoutingResult(sRBuilder.getRoute());
			if (poiSearchListner != null) {
				poiSearchListner.onGetPoiSearchResult(0, poiResult);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Turns a reverse-geocode reply into one POI and delivers it as an RGEO result with status 0.
	 * When the reply has location nodes and POIs, the name is province, city and district followed
	 * by road and house number, and the address is phrased around the first POI. With nodes but no
	 * POIs, the name is road plus number, or the last node's name, and the address is province,
	 * city and district. With no nodes at all, the fixed map-point label is used.
	 */
	private void setKCodeResult(Search.SearchResult result) {
		if (result != null) {
			HPDefine.HPWPoint mPoint = CldCoordinateConvert.kcode2Cld(CldNvBaseEnv.getHpSysEnv(),keyWords.trim().replaceAll(" ", ""));
			String poiName = result.getRgeo().getAddress();
			String address = "";
			String poiId = "0";
			Common.PCD.Builder pcdBuilder = null;
			Geo.RGeoItem mRGeoItem = result.getRgeo();
			if (mRGeoItem != null) {
				// If the K-code conversion gives a zero coordinate, the reply's xy values scaled
				// by 3.6 are used instead.
				if (mPoint.getX() == 0 || mPoint.getY() == 0) {
					mPoint.setX((int) (mRGeoItem.getXy().getX() * 3.6));
					mPoint.setY((int) (mRGeoItem.getXy().getY() * 3.6));
				}
				pcdBuilder = mRGeoItem.getPcd().toBuilder();
				int size = 0;
				if (mRGeoItem.getPoisList() != null) {
					size = mRGeoItem.getPoisList().size();
				}
				String pcd = mRGeoItem.getPcd().getProvince()+ mRGeoItem.getPcd().getCity()+ mRGeoItem.getPcd().getDistrict();
				Common.GeoPoint.Builder geoBuilder = Common.GeoPoint.newBuilder();
				if (mRGeoItem.getLocationCount() > 0) {
					Geo.GeoNode location = null;
					Geo.GeoNode locationRoad = null;
					Geo.GeoNode locationNumber = null;
					int locationCount = mRGeoItem.getLocationCount();
					// The loop keeps the last node of each level, and location ends up as the
					// final node in the list.
					for (int i = 0; i < locationCount; i++) {
						location = mRGeoItem.getLocation(i);
						if (location.getLevel() == Geo.GeoLevel.GEO_NUMBER) {
							locationNumber = location;
						}
						if (location.getLevel() == Geo.GeoLevel.GEO_ROAD) {
							locationRoad = location;
						}
						
					}
					if(location == null){
						location = mRGeoItem.getLocation(0);
					}
					String name = "";
					if (locationRoad != null && locationRoad.getLevel() == Geo.GeoLevel.GEO_ROAD) {
						name += locationRoad.getName();
					}
					if (locationNumber != null && locationNumber.getLevel() == Geo.GeoLevel.GEO_NUMBER) {
						name += locationNumber.getName();
					}
					if (location != null) {
						if (size > 0) {
							Spec.PoiSpec mPoiSpec = mRGeoItem.getPoisList().get(0);
							geoBuilder.setX((int)mPoint.getX());
							geoBuilder.setY((int)mPoint.getY());
							// For example, province "A", city "B", district "C", road "R" and
							// number "5" give the name "ABCR5".
							poiName = pcd + name;
							address = "在" + mPoiSpec.getName() + "附近";
							mPoiSpec.toBuilder();
						} else {
							poiName = TextUtils.isEmpty(name) ? location.getName() : name;
							address = pcd ;
							Spec.PoiSpec.newBuilder();
							geoBuilder.setX((int)mPoint.getX());
							geoBuilder.setY((int)mPoint.getY());
						}
					}
				} else {
					poiName = "地图上的点";
					address = pcd;
				}
			}
			// The POI id is fixed at "0", so this result does not carry an id that can be looked
			// up.
			Spec.PoiSpec.Builder mPoiSpecBuilder = Spec.PoiSpec.newBuilder();
			mPoiSpecBuilder.setXy(Common.GeoPoint.newBuilder().setX((int) mPoint.getX()).setY((int) mPoint.getY()));
			mPoiSpecBuilder.setName(poiName);
			mPoiSpecBuilder.setAddress(address);
			mPoiSpecBuilder.setId(poiId);
			if (pcdBuilder != null) {
				mPoiSpecBuilder.setPcd(pcdBuilder);
			}
			float distance = CldSearchUtils.getDinstance((int) mPoint.getX(), (int) mPoint.getY());
			mPoiSpecBuilder.setDistance((int) distance);
			Spec.PoiSpec mPoiSpec = mPoiSpecBuilder.build();

			Geo.RGeoItem.Builder rgBuilder = Geo.RGeoItem.newBuilder();
			rgBuilder.addPois(0, mPoiSpec);
			rgBuilder.setPcd(pcdBuilder);
			rgBuilder.setXy(Common.GeoPoint.newBuilder().setX((int) mPoint.getX()).setY((int) mPoint.getY()));
			// Overwrites the rgeo item and status in whatever builder is current; the listener
			// receives a separate single-POI result.
			sRBuilder.setRgeo(rgBuilder.build());

			Common.ErrorCode.Builder errorBuilder = Common.ErrorCode.newBuilder();
			errorBuilder.setCode(0);
			sRBuilder.setStatus(errorBuilder.build());

			CldPoiResult poiResult = new CldPoiResult();
			List<Spec.PoiSpec> poiSpecs = new ArrayList<Spec.PoiSpec>();
			poiSpecs.add(mPoiSpec);
			poiResult.setPois(poiSpecs);
			poiResult.resultType = Search.SearchResultType.RESULT_RGEO;
			poiResult.setSearchInfo(sRBuilder.getInfo());
			if (poiSearchListner != null) {
				poiSearchListner.onGetPoiSearchResult(0, poiResult);
			}
		}
	}

	/**
	 * Marks the source as offline and does the engine work on a new thread, so the caller returns
	 * at once and the listener is called from that thread.
	 */
	private synchronized void searchOffline() {
		mCurrentSearchType = SearchType.OFFLINE;
		CldLog.p("离线搜索");
		// The offline engine is queried on a new thread while holding this object's lock, so a new
		// search or an online reply waits on the same lock until this one finishes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (CldPoiSearch.this) {
					CldSearchUtils.searchId = "0";
					pageNum = mPoiSearchOption.pageNum;
					sRBuilder.clear();
					int districtId = mPoiSearchOption.districtId;
					// With no district in the option, the city under the map center is used and
					// written back into the option, so later pages reuse it.
					if (districtId <= 0) {
						districtId = getCityIdInBound(getMapCenter());
						mPoiSearchOption.districtId = districtId;
					}
					// The engine query runs only for page 0, and later pages read from the result
					// set it left. The two freight keywords are queried again on every page
					// because getOfflineResultOnCitySearch closes the user POI file after each
					// read.
					if (pageNum == 0) {
						if (districtId > 0) {
							searchOfflineInCity(districtId);
						}
					} else {
						if ("配货站".equals(keyWords) || "配货".equals(keyWords)) {
							if (districtId > 0) {
								searchOfflineInCity(districtId);
							}
						}
					}
					// If no city can be found, the listener receives -1 with an empty list from a
					// fresh builder.
					if (districtId > 0) {
						getOfflineResultOnCitySearch();
					} else {
						sRBuilder = Search.SearchResult.newBuilder();
						CldPoiResult poiResult = new CldPoiResult();
						poiResult.setPois(sRBuilder.getPoisList());
						if (poiSearchListner != null) {
							poiSearchListner.onGetPoiSearchResult(-1, poiResult);
						}
					}
				}
			}
		}).start();
	}
		

	private HPDefine.HPWPoint getMapCenter() {
		HPSysEnv mSysEnv = CldNvBaseEnv.getHpSysEnv();
		HPMapView mMapView = mSysEnv.getMapView();
		HPDefine.HPWPoint mHPWPoint = new HPDefine.HPWPoint();
		// Fills a new point with the map view's center; the first argument is passed through as it
		// stands.
		mMapView.getCenter(2, mHPWPoint);
		return mHPWPoint;
	}

	/**
	 * 城市内离线搜索
	 */
	private void searchOfflineInCity(int districtId) {
		Log.v("CLDLOG", "searchOfflineInCity districtId:"+districtId);
		HPDefine.HPWPoint wPoint = CldMapApi.getNMapCenter();
		poISearchApi.cleanResult(1);
		poISearchApi.switchOnline(0);
		HPPOISearchAPI.HPPSSysSettings in_pSysSettings = new HPPOISearchAPI.HPPSSysSettings();
		poISearchApi.getSysSettings(in_pSysSettings);
		in_pSysSettings.setlMaxNumOfClildren(50);
		in_pSysSettings.setBlUseRPOI((byte) 3);
		poISearchApi.setSysSettings(in_pSysSettings);
		// The two freight keywords search the freight.cld user POI file by district instead of the
		// normal POI data.
		if ("配货站".equals(keyWords) || "配货".equals(keyWords)) {
			isUserPoiSearch = true;
			// 加载配货站离线数据
			poISearchApi.openUserPOI("freight.cld");
			totalCount = poISearchApi.searchUserPOI("", 1, 1, new int[] { districtId }, 0, null);
		} else {
			isUserPoiSearch = false;
			keyWords = keyWords.trim();
			// Four harbour and dock spellings are mapped to one combined keyword before the
			// category lookup.
			if("港口".equals(keyWords) || "码头".equals(keyWords) || "港口 码头".equals(keyWords) || "港口码头".equals(keyWords)){
				keyWords = "港口、码头";
			}
			// When the keyword maps to categories, the engine is searched by category codes with
			// an empty keyword first, and by the keyword alone if that gives no hits. Without
			// categories, only the keyword search runs.
			List<HPDefine.HPLongResult> categoryIdList = SearchCategory.getCategoryIdList(keyWords.trim());
			if (categoryIdList.size() >= 1) {
				HPDefine.HPLongArrayResult in_lpTypeCodeArray = new HPDefine.HPLongArrayResult();
				int categoryIdList2[] = new int[categoryIdList.size()];
				for (int i = 0; i < categoryIdList2.length; i++) {
					categoryIdList2[i] = (int) categoryIdList.get(i).getData();
				}
				in_lpTypeCodeArray.setArrayList(categoryIdList2);
				if (categoryIdList2.length > 0) {
					totalCount = poISearchApi.search("", 0, wPoint, districtId, categoryIdList2, categoryIdList2.length);
					if(totalCount <= 0){
						totalCount = poISearchApi.search(keyWords,0, wPoint, districtId, null,0);
					}
				} else {
					totalCount = poISearchApi.search(keyWords,0, wPoint, districtId, null,0);
				}
			} else {
				totalCount = poISearchApi.search(keyWords,0, wPoint, districtId, null,0);
			}
		}

	}

	/**
	 * 获取城市内离线搜索结果
	 */
	private void getOfflineResultOnCitySearch() {
		int ret = 0;
		HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
		HPPOISearchAPI.HPPOIDescription description = new HPPOISearchAPI.HPPOIDescription();
		CldLog.p("离线搜索数据 ");
		int pageCapacity = mPoiSearchOption.pageCapacity;
		// Sorts the engine's result set before items are read by index.
		poISearchApi.sort(4);
		if (totalCount > pageNum * pageCapacity) {
			int max = 0;
			if (totalCount >= (pageNum + 1) * pageCapacity) {
				max = (pageNum + 1) * pageCapacity;
			} else {
				max = totalCount;
			}
			int count = 0;
			for (int i = (pageNum * pageCapacity); i < max; i++) {
				if (isUserPoiSearch) {
					ret = poISearchApi.getUserPOIRecord(i, poi);
				} else {
					ret = poISearchApi.getItem(i, poi, description);
				}
				// Failed reads are skipped, and count grows only on success, so the added POIs
				// stay contiguous.
				if (ret == 0) {
					int districtId = poi.getDistrictID();
					// The address is the parent district's name followed by the record's own
					// district name.
					long parentId = CldSearchUtils.getParentDistrictID(sysEnv, districtId);
					String districParentNname = CldSearchUtils.getDistrictName(sysEnv, (int) parentId);
					String districtSB = "";
					if (isUserPoiSearch) {
						districtSB = districParentNname + CldSearchUtils.getDistrictName(sysEnv,poi.getDistrictID());
					} else {
						districtSB = districParentNname + description.getDistrictName();
					}
					Spec.PoiSpec.Builder mPoiSpecBuilder = Spec.PoiSpec.newBuilder();
					mPoiSpecBuilder.setAddress(districtSB);
					mPoiSpecBuilder.setXy(Common.GeoPoint.newBuilder().setX(poi.getX()).setY(poi.getY()));
					// The navigation point is used as the routing point only when both its
					// coordinates are positive; otherwise the display point is used.
					if (poi.getNaviX() > 0 && poi.getNaviY() > 0) {
						mPoiSpecBuilder.addRoutingPoints(Common.GeoPoint.newBuilder().setX(poi.getNaviX()).setY(poi.getNaviY()));
					} else {
						mPoiSpecBuilder.addRoutingPoints(Common.GeoPoint.newBuilder().setX(poi.getX()).setY(poi.getY()));
					}
					mPoiSpecBuilder.setName(poi.getName());
					if (description.getlUID() >= 0) {
						mPoiSpecBuilder.setId(description.getlUID() + "");
					} else {
						mPoiSpecBuilder.setId("0");
					}

					float distance = CldSearchUtils.getDinstance(poi.getX(), poi.getY());
					mPoiSpecBuilder.setDistance((int) distance);
					mPoiSpecBuilder.setTypeCode(poi.getTypeCode());
					Spec.PoiSpec mPoiSpec = mPoiSpecBuilder.build();

					CldLog.p("poi.getName() =" + poi.getName());
					sRBuilder.addPois(count++, mPoiSpec);
				}
			}
		}
		// The user POI file is closed after every page, whichever kind of search ran.
		poISearchApi.closeUserPOI();
		sRBuilder.setCount(totalCount);

		if (poiSearchListner != null) {
			CldLog.p("sRBuilder.getCount() = " + sRBuilder.getCount());
			CldLog.p("sRBuilder.getPoisCount() = " + sRBuilder.getPoisCount());
			if (sRBuilder.getPoisCount() > 0) {
				// Advancing only when POIs were added lets isHaveMore compare the next page's
				// offset with totalCount.
				pageNum++;
			}
			sRBuilder.setType(Search.SearchResultType.RESULT_SEARCH);
			CldPoiResult poiResult = new CldPoiResult();
			poiResult.setPois(sRBuilder.getPoisList());
			poiResult.setTotalCount(totalCount);
			poiSearchListner.onGetPoiSearchResult(0, poiResult);
		}
	}

	/**
	 * Resolves a city id for a point: the given center, or, when center is null, the option's x
	 * and y, giving 0 if either of those is zero. The district id comes from the engine with the
	 * value 20 and is then mapped to its city; an engine error gives 0.
	 */
	private int getCityIdInBound(HPDefine.HPWPoint center) {
		int cityid = 0;
		HPDefine.HPWPoint point = new HPDefine.HPWPoint();
		if (center == null) {
			if (mPoiSearchOption.x == 0 || mPoiSearchOption.y == 0) {
				return cityid;
			}
			point.setX(mPoiSearchOption.x);
			point.setY(mPoiSearchOption.y);
		} else {
			point.setX(center.getX());
			point.setY(center.getY());
		}
		HPDefine.HPLongResult result = new HPDefine.HPLongResult();
		poISearchApi.getDistrictIDByCoord(point, 20, result);
		Log.v("CLDLOG", "getCityIdInBound HPLongResult errorCode:"+result.getErrorCode()+";citiid:"+result.getData());
		if (result.getErrorCode() == 0) {
			cityid = (int) result.getData();
			cityid = (int)CldSearchUtils.getCityId(sysEnv, cityid);
		}
		return cityid;
	}

	/**
	 * 区域搜索
	 */
	private void searchOfflineInBound() {
		poISearchApi.cleanResult(6);
		poISearchApi.switchOnline(0);
		if (mPoiSearchOption.latLngBounds != null) {
			HPDefine.HPWPoint northeast = mPoiSearchOption.latLngBounds.northeast;
			HPDefine.HPWPoint southwest = mPoiSearchOption.latLngBounds.southwest;
			HPDefine.HPWPoint point = new HPDefine.HPWPoint();
			// For example, south-west x 100 and north-east x 300 give a middle x of 200.
			point.setX(southwest.getX() + (northeast.getX() - southwest.getX()) / 2);
			point.setY(northeast.getY() + (southwest.getY() - northeast.getY()) / 2);
			// 获得中心点到范围内最远距离
			HPMathAPI mathAPI = CldNvBaseEnv.getHpSysEnv().getMathAPI();
			double radius = mathAPI.getLengthByMeter((int) point.getX(), (int) point.getY(), (int) northeast.getX(), (int) northeast.getY());
			if (radius > 10000) {
				radius = 10000;
			}
			List<HPDefine.HPLongResult> categoryIdList = SearchCategory.getCategoryIdList(mPoiSearchOption.keyword);
			if (categoryIdList.size() > 1) {
				poISearchApi.directSearchNearby(categoryIdList.toArray(new HPDefine.HPLongResult[categoryIdList.size()]), categoryIdList.toArray().length, "", 0, point, (int) radius);
			} else {
				HPPOISearchAPI.HPPSTypeInfo typeInfo = null;
				String key_ = "";
				if (categoryIdList.size() == 1) {
					if (categoryIdList.get(0) != null && categoryIdList.get(0).getData() > 0) {
						typeInfo = new HPPOISearchAPI.HPPSTypeInfo();
						typeInfo.setID(categoryIdList.get(0).getData());
					} else {
						key_ = mPoiSearchOption.keyword;
					}
				} else {
					key_ = mPoiSearchOption.keyword;
				}
				poISearchApi.searchNearby(typeInfo, key_, 0, point, (int) radius);
			}
		}
	}

	/**
	 * 是否还有更多结果可加载
	 * true 还可以请求更多结果
	 * false 无更多结果
	 * */
	public boolean isHaveMore() {
		boolean isHave = false;
		int pageCapacity = mPoiSearchOption.pageCapacity;
		if (totalCount > 0 && (pageNum * pageCapacity) < totalCount) {
			isHave = true;
		}
		return isHave;
	}

	/**
	 * Poi详情检索，poiId大于0且有网络时在线检索，否则由参数直接生成结果
	 * @param option 详情检索参数
	 */
	public synchronized void getDetail(CldPoiDetailOption option) {
		long poiId = option.poiId;
		final String poiName = option.poiName;
		final String districtName = option.districtName;
		if (option.poiId > 0) {
			if (CldPhoneNet.isNetConnected()) {
				CldKPoiSearchAPI.CldSearchParam param = new CldKPoiSearchAPI.CldSearchParam();
				param.keyword = "" + poiId;
				param.searchFrom = option.searchFrom;
				CldKPoiSearchAPI.getInstance().getPoiDetail(param, new CldKPoiSearchAPI.ICldSearchResultListener() {
							@Override
							public void onResult(int errCode, Search.SearchResult result) {
								Search.SearchResult.Builder sRBuilder = null;
								if(result != null){
									sRBuilder = result.toBuilder();
								}else{
									sRBuilder = Search.SearchResult.newBuilder();
								}
								if (errCode == 0) {
									int size = result.getPoisList().size();
									if (size > 0) {
										for (int i = 0; i < size && i < 1; i++) {
											Spec.PoiSpec mPoiSpec = result.getPoisList().get(i);
											sRBuilder.setPois(i, CldSearchUtils.convertPoiSpec(mPoiSpec, 0, 0));
										}
										if (poiDetailSearchListner != null) {
											Spec.PoiSpec poiSpec = sRBuilder.getPoisList().size()>0?sRBuilder.getPois(0):Spec.PoiSpec.newBuilder().build();
											poiDetailSearchListner.onGetPoiDetailResult(errCode, poiSpec);
										}
									} else {
										getDetailByOffline(option, Search.SearchResult.newBuilder());
									}
								} else {
									getDetailByOffline(option, Search.SearchResult.newBuilder());
								}
							}
						}
						);
			} else {
				getDetailByOffline(option, Search.SearchResult.newBuilder());
			}
		} else {
			getDetailByOffline(option, Search.SearchResult.newBuilder());
		}
	}

	/**
	 * Builds the detail result from the option alone: name, x and y, district name as the address,
	 * and poiId as a string. It reports code 0 to the detail listener whatever happened before.
	 */
	private synchronized void getDetailByOffline(final CldPoiDetailOption option, final Search.SearchResult.Builder builder) {
		builder.clear();
		String poiName = option.poiName;
		int poiX = option.x;
		int poiY = option.y;
		String districtName = option.districtName;
		String poiId = "" + option.poiId;
		Spec.PoiSpec.Builder mPoiSpecBuilder = Spec.PoiSpec.newBuilder();
		mPoiSpecBuilder.setAddress(districtName);
		mPoiSpecBuilder.setXy(Common.GeoPoint.newBuilder().setX(poiX).setY(poiY));
		mPoiSpecBuilder.setName(poiName);
		mPoiSpecBuilder.setId(poiId);
		Spec.PoiSpec mPoiSpec = mPoiSpecBuilder.build();
		builder.addPois(0, mPoiSpec);
		Common.ErrorCode.Builder errorBuilder = Common.ErrorCode.newBuilder();
		errorBuilder.setCode(0);
		builder.setStatus(errorBuilder.build());

		if (poiDetailSearchListner != null) {
			Spec.PoiSpec poiSpec = builder.getPoisList().size()>0?builder.getPois(0):Spec.PoiSpec.newBuilder().build();
			poiDetailSearchListner.onGetPoiDetailResult(0, poiSpec);
		}
	}

	/**
	 * 搜索推荐词
	 * @param option 推荐搜索参数（关键字、页码、每页请求数、中心点）
	 * @param mOnPoiRecommendResultListener OnPoiSearchResultListener
	 */
	public void searchRecommend(CldPoiRecommandOption option, final OnPoiSearchResultListener mOnPoiRecommendResultListener) {
		CldSapKRpsParm.CldShapeCoords mCldShapeCoords = new CldSapKRpsParm.CldShapeCoords();
		mCldShapeCoords.setX(option.x);
		mCldShapeCoords.setY(option.y);
		CldKPoiSearchAPI.CldSearchParam param = new CldKPoiSearchAPI.CldSearchParam();
		param.keyword = option.keyword;
		param.center = mCldShapeCoords;
		param.start = option.pageNum * option.pageCapacity;
		param.count = option.pageCapacity;
		param.searchFrom = option.searchFrom;
		CldKPoiSearchAPI.getInstance().getRecommendPoi(param, new CldKPoiSearchAPI.ICldSearchResultListener() {

			@Override
			public void onResult(int errCode, Search.SearchResult result) {
				if (errCode == 0) {
					Search.SearchResult.Builder sRBuilder = result.toBuilder();
					int count = result.getPoisList().size();
					for (int i = 0; i < count; i++) {
						Spec.PoiSpec mPoiSpec = result.getPoisList().get(i);
						Common.GeoPoint.Builder geoBuilder = Common.GeoPoint.newBuilder();
						String address = "";
						if(TextUtils.isEmpty(mPoiSpec.getAddress())){
							address = mPoiSpec.getPcd().getProvince() + mPoiSpec.getPcd().getCity()+mPoiSpec.getPcd().getDistrict();
							if(!TextUtils.isEmpty(address)){
								mPoiSpec.toBuilder().setAddress(address);
							}
						}
						geoBuilder.setX((int) (mPoiSpec.getXy().getX() * 3.6));
						geoBuilder.setY((int) (mPoiSpec.getXy().getY() * 3.6));
						if(!TextUtils.isEmpty(address)){
							sRBuilder.setPois(i, mPoiSpec.toBuilder().setXy(geoBuilder).setAddress(address));
						}else{
							sRBuilder.setPois(i, mPoiSpec.toBuilder().setXy(geoBuilder));
						}
					}

					if (mOnPoiRecommendResultListener != null) {
						CldPoiResult poiResult = new CldPoiResult();
						poiResult.setPois(sRBuilder.getPoisList());
						CldBuslineResult buslineResult = new CldBuslineResult();
						buslineResult.setBuslines(sRBuilder.getBuslinesList());
						buslineResult.totalCount = sRBuilder.getBuslineCount();
						poiResult.setBusLineResult(buslineResult);
						poiResult.setTotalCount(sRBuilder.getCount());
						poiResult.setSearchInfo(sRBuilder.getInfo());
						mOnPoiRecommendResultListener.onGetPoiSearchResult(errCode, poiResult);
					}
				} else {
					if (mOnPoiRecommendResultListener != null) {
						mOnPoiRecommendResultListener.onGetPoiSearchResult(errCode, new CldPoiResult());
					}
				}

			}
		});
	}

	/**
	 * Writes the page into every stored option but not into the pageNum field, which is read again
	 * from the option passed to the next search call.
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
	 * Copies the city option into a new search option, with cityid becoming districtId. A null
	 * option gives the defaults. Because the copy is new on each call, writes made during the
	 * search, such as the districtId filled in offline, do not reach the city option.
	 */
	private static CldPoiSearchOption changeCityOptin2PoiOption(CldPoiCitySearchOption option) {
		CldPoiSearchOption poiSearchOption = new CldPoiSearchOption();
		if (option != null) {
			poiSearchOption.districtId = option.cityid;
			poiSearchOption.cityName = option.cityName;
			poiSearchOption.pageCapacity = option.pageCapacity;
			poiSearchOption.pageNum = option.pageNum;
			poiSearchOption.keyword = option.keyword;
			poiSearchOption.searchFrom = option.searchFrom;
			poiSearchOption.lstOfCatgory = option.lstOfCatgory;
			poiSearchOption.isRoutEnd = option.isRoutEnd;
			poiSearchOption.lstOfKv = option.lstOfKv;
		}

		return poiSearchOption;
	}

	/**
	 * Sets districtId to -1 so an offline search resolves the city from the map center. If either
	 * x or y is zero, the map center is used for both.
	 */
	private static CldPoiSearchOption changeBoundOptin2PoiOption(CldPoiSmartSearchOption option) {
		CldPoiSearchOption poiSearchOption = new CldPoiSearchOption();
		if (option != null) {
			poiSearchOption.pageCapacity = option.pageCapacity;
			poiSearchOption.pageNum = option.pageNum;
			poiSearchOption.keyword = option.keyword;
			poiSearchOption.districtId = -1;
			poiSearchOption.latLngBounds = option.latLngBounds;
			poiSearchOption.lstOfKv = option.lstOfKv;
			poiSearchOption.lstOfCatgory = option.lstOfCatgory;
			poiSearchOption.isRoutEnd = option.isRoutEnd;
			if (option.x == 0 || option.y == 0) {
				HPDefine.HPWPoint centP = CldMapApi.getNMapCenter();
				poiSearchOption.x = centP.getX();
				poiSearchOption.y = centP.getY();
			} else {
				poiSearchOption.x = option.x;
				poiSearchOption.y = option.y;
			}
			poiSearchOption.searchFrom = option.searchFrom;
		}

		return poiSearchOption;
	}

	/**
	 * The point list is passed by reference, so it includes the corners that isOptionEnable
	 * appended.
	 */
	private static CldPoiSearchOption changeAreaOptin2PoiOption(CldPoiBoundSearchOption option) {
		CldPoiSearchOption poiSearchOption = new CldPoiSearchOption();
		if (option != null) {
			poiSearchOption.pageCapacity = option.pageCapacity;
			poiSearchOption.pageNum = option.pageNum;
			poiSearchOption.keyword = option.keyword;
			poiSearchOption.districtId = -1;
			poiSearchOption.lstOfPoint = option.lstOfPoint;
			poiSearchOption.lstOfCatgory = option.lstOfCatgory;
			poiSearchOption.searchFrom = option.searchFrom;
		}

		return poiSearchOption;
	}

	/**
	 * Claims only message 1033 and only logs its two counts; search results are not taken from
	 * this listener.
	 */
	private class CldEngineMsgListener implements ICldEngineMsgListener {

		@Override
		public boolean isNeedHandle(int msgId) {
			if (1033 == msgId) {
				return true;
			}
			return false;
		}

		@Override
		public void onMessageReceive(int msgId, int total, int download) {
			switch (msgId) {
			case 1033:// 关键字搜索结果消息
				CldLog.p("关键字搜索返回结果  total:" + total + ", download:" + download);
				break;
			}
		}
	}
}
