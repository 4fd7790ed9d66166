/*
 * Runs keyword and nearby POI searches by posting protobuf request bytes over HTTP and parsing the
 * reply into a Search.SearchResult. Each public search can retry itself: when the filter key/value
 * list is non-empty and has no "range" key, a first search that succeeds with zero POIs is sent
 * again with the auto-expand flag set. Only the final result goes to the caller. That result first
 * passes through a reset method that keeps two static SearchParam builders per search kind in
 * CldSapKPoiSearch, "last used" and "last valid", and an empty filter list clears both before the
 * search. Every non-zero error code is also reported to an optional statistics listener.
 */
package com.belbetra.ols.bll;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.api.CldKPoiSearchAPI;
import com.belbetra.ols.sap.CldSapKPoiSearch;
import com.belbetra.ols.sap.bean.CldSapKRpsParm;
import com.belbetra.ols.search.bean.Common;
import com.belbetra.ols.search.bean.Search;
import com.belbetra.ols.tools.CldErrUtil;
import com.belbetra.ols.tools.CldSapReturn;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.List;

public class CldBllKPoiSearch {
	private static CldBllKPoiSearch cldBllKPoiSearch;
	/**
	 * Set at most once through setStatisticListener, and read by handlerStatistcErr.
	 */
	private CldKPoiSearchAPI.ICldSearchErrStatisticListener mStatistcListener;
	/**
	 * 该地图应用初始化时设置的搜索参数
	 */
	public static class CldSearchInitOption {
		public CldSearchInitOption() {
			lstOfFilterMenuType = new ArrayList<CldKPoiSearchAPI.EFilterMenuSelectType>();
		}
		/**
		 * Starts as an empty list; init only checks that the option object itself is non-null.
		 */
		public List<CldKPoiSearchAPI.EFilterMenuSelectType> lstOfFilterMenuType;	//过滤菜单
	}
	
	private CldBllKPoiSearch(){
	}
	
	public static CldBllKPoiSearch getInstance(){
		if(cldBllKPoiSearch==null){
			cldBllKPoiSearch = new CldBllKPoiSearch();
		}
		return cldBllKPoiSearch;
	}
	
	public void init(CldSearchInitOption opt){
		if(opt == null){
			CldLog.w("ols_search", "search init opt is null!");
		}
	}
	
	/**
	 * Returns true only for a non-empty list without a "range" key; null entries and entries with
	 * empty keys are skipped. For example, [type] gives true, [type, range] gives false, and an
	 * empty or null list gives false.
	 */
	private boolean isNeedAutoExpand(List<Common.KVPair> lstOfKV){
		if(lstOfKV!=null&&lstOfKV.size()>0){
			 for(int i=0;i<lstOfKV.size();i++){
				 if(lstOfKV.get(i)==null||TextUtils.isEmpty(lstOfKV.get(i).getKey()))
					 continue;
				 if("range".equals(lstOfKV.get(i).getKey()))
					 return false;
			 }
			 return true;
		}
		return false;
	}
	
	/**
	 * 关键字搜索
	 * 
	 * @param param
	 *            搜索参数
	 * @param listener
	 *            搜索结果回调
	 */
	public void searchByKeyword(final CldKPoiSearchAPI.CldSearchParam param, final CldKPoiSearchAPI.ICldSearchResultListener listener) {
		// A null param only logs and returns, so the listener is never called.
		if(param == null){
			CldLog.w("ols", "search param is null!");
			return;
		}
		
		final boolean isAutoExpand = isNeedAutoExpand(param.lstOfKV);
		// With no filters there is nothing to carry forward, so both saved builders are dropped
		// before the request is built.
		if(param.lstOfKV==null||param.lstOfKV.size()<=0){
			//筛选条件为空时清除之前的筛选条件
			CldSapKPoiSearch.lastUseKeyWordSearchParm = null;
			CldSapKPoiSearch.lastVaildKeyWordSearchParm = null;
		}
		
		if(isAutoExpand){
			
			singSearchByKeyword(param, false,new CldKPoiSearchAPI.ICldSearchResultListener() {
				@Override
				public void onResult(int errCode, Search.SearchResult result) {
					if(errCode == 0 && result.getType() == Search.SearchResultType.RESULT_SEARCH){
						if(result.getPoisCount()==0){
							//首次搜索结果为零时，扩大范围重新搜索
							CldLog.d("autoExp","autoExp searchByKeyWord");
							// The expanded retry replaces the first result. The saved parameters
							// are reset once, from the final result, and the return stops the
							// caller from being notified twice.
							singSearchByKeyword(param, true,new CldKPoiSearchAPI.ICldSearchResultListener() {
								@Override
								public void onResult(int errCode, Search.SearchResult result) {
									resetKeyWordSearchParm(errCode, result);
									if(listener!=null)
										listener.onResult(errCode, result);
								}
							});
							return;
						}
					}
					resetKeyWordSearchParm(errCode, result);
					if(listener!=null)
						listener.onResult(errCode, result);
				}
			});
			
		}else{
			
			singSearchByKeyword(param, false, new CldKPoiSearchAPI.ICldSearchResultListener() {
				@Override
				public void onResult(int errCode, Search.SearchResult result) {
					
					// Only logs; the result is still passed through the reset step and on to the
					// listener.
					if(CldSapKPoiSearch.lastUseKeyWordSearchParm == null)
						CldLog.w("ols_search", "lastuserkey is null!");
					
					resetKeyWordSearchParm(errCode, result);
					
					if(listener!=null)
						listener.onResult(errCode, result);
				}
			});
			
		}
	}
	
	private void singSearchByKeyword(final CldKPoiSearchAPI.CldSearchParam param, final boolean isAutoExp, final CldKPoiSearchAPI.ICldSearchResultListener listener){
		// The lower-left corner, upper-right corner and center are converted with toLongLatitude;
		// isAutoExp is the only value that differs between a first search and its retry.
		final CldSapReturn request = CldSapKPoiSearch.searchByKeyword(param.keyword, param.lstOfCategory, param.city, CldSapKRpsParm.CldShapeCoords.toLongLatitude(param.ldPoint),
				CldSapKRpsParm.CldShapeCoords.toLongLatitude(param.ruPoint), CldSapKRpsParm.CldShapeCoords.toLongLatitude(param.center), param.start, param.count, param.detailLevel, param.sortType,
				param.searchFrom, param.isRoutingEnd, param.isHorizontal, param.noJump, isAutoExp, param.lstOfKV);
		final CldSapReturn errRes = new CldSapReturn();
		// The flag for using the cache comes from CldKPoiSearchAPI, so retries and first searches
		// follow the same cache setting.
		CldHttpClient.post(request.url, request.bytePost, false, CldKPoiSearchAPI.getInstance().isUseCach(),new CldResponse.ICldResponse<byte[]>() {
			@Override
			public void onGetReqKey(String id) {
			}

			@Override
			public void onResponse(byte[] result) {
				if(result != null){
					Search.SearchResult ret;
					try {
						ret = Search.SearchResult.parseFrom(result);
						if(ret != null)
						{
							CldLog.d("pb", ret.toString());
							// The error code comes from the status inside the parsed reply, so a
							// well-formed reply can still report a non-zero code, and that reply
							// is passed on as well.
							errRes.errCode = ret.getStatus().getCode();
							errRes.errMsg = ret.getStatus().getDesc();
							handlerStatistcErr(errRes.errCode);
						}else{
							// Local code for a parse failure, also used when parseFrom throws; in
							// that case the listener gets a null result.
							errRes.errCode = 10004;
							errRes.errMsg = "解析错误";
							handlerStatistcErr(10004);
						}
						CldErrUtil.handleErr(request, errRes);
						if(listener!=null)
							listener.onResult(errRes.errCode, ret);
					} catch (InvalidProtocolBufferException e) {
						e.printStackTrace();
						errRes.errCode = 10004;
						errRes.errMsg = "解析错误";
						handlerStatistcErr(10004);
						if(listener!=null)
							listener.onResult(errRes.errCode, null);
					}
				}else{
					// A null body gets its own code, 10005, and a null result.
					errRes.errCode = 10005;
					errRes.errMsg = "数据返回失败";
					handlerStatistcErr(10005);
					if(listener!=null)
						listener.onResult(errRes.errCode, null);
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network failures get their code from handlerException; like the other failure
				// paths, they are reported to the statistics listener and give a null result.
				CldErrUtil.handlerException(error, errRes);
				handlerStatistcErr(errRes.errCode);
				if(listener!=null)
					listener.onResult(errRes.errCode, null);
			}
		});
	}
	
	
	/**
	 * 周边范围搜索
	 * 
	 * @param param
	 *            搜索参数
	 * @param listener
	 *            搜索结果回调
	 */
	public void searchNear(final CldKPoiSearchAPI.CldSearchParam param,
			final CldKPoiSearchAPI.ICldSearchResultListener listener) {
		
		if(param == null){
			CldLog.w("ols", "search param is null!");
			return;
		}
		
		// Same filter-driven auto-expand rule as searchByKeyword, applied to the nearby pair of
		// saved builders.
		final boolean isAutoExpand = isNeedAutoExpand(param.lstOfKV);
		if(param.lstOfKV==null||param.lstOfKV.size()<=0){
			//筛选条件为空时清除之前的筛选条件
			CldSapKPoiSearch.lastUseNearSearchParm = null;
			CldSapKPoiSearch.lastVaildNearSearchParm = null;
		}
		
		if(isAutoExpand){
			singSearchNear(param, false, new CldKPoiSearchAPI.ICldSearchResultListener() {
				@Override
				public void onResult(int errCode, Search.SearchResult result) {
					if(errCode == 0 && result.getType() == Search.SearchResultType.RESULT_SEARCH){
						if(result.getPoisCount() == 0){
							//首次搜索结果为零时，扩大范围重新搜索
							CldLog.d("autoExp", "autoExp searchNear");
							// Same single-retry logic as the keyword search: only the expanded
							// result is reset and delivered.
							singSearchNear(param, true, new CldKPoiSearchAPI.ICldSearchResultListener() {
								@Override
								public void onResult(int errCode, Search.SearchResult result) {
									resetNearSearchParm(errCode, result);
									if(listener!=null)
										listener.onResult(errCode, result);
								}
							});
							return;
						}
					}
					resetNearSearchParm(errCode, result);
					if(listener!=null)
						listener.onResult(errCode, result);
				}
			});
			
		}else{
			
			singSearchNear(param, false, new CldKPoiSearchAPI.ICldSearchResultListener() {
				@Override
				public void onResult(int errCode, Search.SearchResult result) {
					resetNearSearchParm(errCode, result);
					if(listener!=null)
						listener.onResult(errCode, result);
				}
			});
			
		}
	}
	
	/**
	 * Keeps the keyword builders in step. A success with POIs copies "last used" into "last valid"
	 * through build().toBuilder(), giving a separate builder, and then merges in the reply's
	 * filter menu. A success with zero POIs, or a failure, rolls "last used" back to a copy of
	 * "last valid". With zero POIs and no "last valid", "last used" is cleared; after a failure
	 * with no "last valid", it is left as is.
	 */
	private void resetKeyWordSearchParm(int errCode, Search.SearchResult result){
		if(errCode == 0&&result!=null){
			if(result.getPoisCount()<=0){
				CldLog.w("ols_search", "search no r clear param!");
				if(CldSapKPoiSearch.lastVaildKeyWordSearchParm == null){
					CldSapKPoiSearch.lastUseKeyWordSearchParm = null;
				}else{
					Search.SearchParam lastP = CldSapKPoiSearch.lastVaildKeyWordSearchParm.build(); 
					CldSapKPoiSearch.lastUseKeyWordSearchParm = lastP.toBuilder();
				}
			}else{
				// When "last used" is null, a successful result leaves "last valid" unchanged.
				if(CldSapKPoiSearch.lastUseKeyWordSearchParm!=null){
					Search.SearchParam lastP = CldSapKPoiSearch.lastUseKeyWordSearchParm.build();  
					CldSapKPoiSearch.lastVaildKeyWordSearchParm = lastP.toBuilder();
					if(result.hasFilterMenu()){
						Search.FilterMenu rMenu = result.getFilterMenu();
						CldSapKPoiSearch.addMenuKV(rMenu, CldSapKPoiSearch.lastVaildKeyWordSearchParm);
					}
				}
			}
		}else{
			CldLog.w("ols_search", "search no r clear param!");
			if(CldSapKPoiSearch.lastVaildKeyWordSearchParm!=null){
				Search.SearchParam lastP = CldSapKPoiSearch.lastVaildKeyWordSearchParm.build(); 
				CldSapKPoiSearch.lastUseKeyWordSearchParm = lastP.toBuilder();
			}
		}
	}
	
	/**
	 * Same rules as resetKeyWordSearchParm, applied to lastUseNearSearchParm and
	 * lastVaildNearSearchParm.
	 */
	private void resetNearSearchParm(int errCode, Search.SearchResult result){
		if(errCode == 0&&result!=null){
			if(result.getPoisCount()<=0){
				CldLog.w("ols_search", "search no r clear param!");
				if(CldSapKPoiSearch.lastVaildNearSearchParm == null){
					CldSapKPoiSearch.lastUseNearSearchParm = null;
				}else{
					Search.SearchParam lastP = CldSapKPoiSearch.lastVaildNearSearchParm.build(); 
					CldSapKPoiSearch.lastUseNearSearchParm = lastP.toBuilder();
				}
			}else{
				if(CldSapKPoiSearch.lastUseNearSearchParm!=null){
					Search.SearchParam lastP = CldSapKPoiSearch.lastUseNearSearchParm.build();  
					CldSapKPoiSearch.lastVaildNearSearchParm = lastP.toBuilder();
					if(result.hasFilterMenu()){
						Search.FilterMenu rMenu = result.getFilterMenu();
						CldSapKPoiSearch.addMenuKV(rMenu, CldSapKPoiSearch.lastVaildNearSearchParm);
					}
				}
			}
		}else{
			CldLog.w("ols_search", "search no r clear param!");
			if(CldSapKPoiSearch.lastVaildNearSearchParm!=null){
				Search.SearchParam lastP = CldSapKPoiSearch.lastVaildNearSearchParm.build(); 
				CldSapKPoiSearch.lastUseNearSearchParm = lastP.toBuilder();
			}
		}
	}
	
	/**
	 * Unlike the keyword search, this request is shaped by a center point and param.range instead
	 * of two corner points; the response handling matches singSearchByKeyword.
	 */
	private void singSearchNear(final CldKPoiSearchAPI.CldSearchParam param, final boolean isAutoExp,final CldKPoiSearchAPI.ICldSearchResultListener listener){
		final CldSapReturn request = CldSapKPoiSearch.searchNear(param.keyword, param.city, param.lstOfCategory, CldSapKRpsParm.CldShapeCoords.toLongLatitude(param.center), param.range,
				param.start, param.count, param.detailLevel, param.sortType, isAutoExp, param.lstOfKV, param.searchFrom);
		final CldSapReturn errRes = new CldSapReturn();
		CldHttpClient.post(request.url, request.bytePost, false, CldKPoiSearchAPI.getInstance().isUseCach(),new CldResponse.ICldResponse<byte[]>() {
			@Override
			public void onGetReqKey(String id) {
			}

			@Override
			public void onResponse(byte[] result) {
				if(result != null){
					Search.SearchResult ret;
					try {
						ret = Search.SearchResult.parseFrom(result);
						if(ret != null)
						{
							CldLog.d("pb", ret.toString());
							errRes.errCode = ret.getStatus().getCode();
							errRes.errMsg = ret.getStatus().getDesc();
							handlerStatistcErr(errRes.errCode);
						}else{
							errRes.errCode = 10004;
							errRes.errMsg = "解析错误";
							handlerStatistcErr(10004);
						}
						CldErrUtil.handleErr(request, errRes);
						if(listener!=null)
							listener.onResult(errRes.errCode, ret);
					} catch (InvalidProtocolBufferException e) {
						e.printStackTrace();
						errRes.errCode = 10004;
						errRes.errMsg = "解析错误";
						handlerStatistcErr(10004);
						if(listener!=null)
							listener.onResult(errRes.errCode, null);
					}
				}else{
					errRes.errCode = 10005;
					errRes.errMsg = "数据返回失败";
					handlerStatistcErr(10005);
					if(listener!=null)
						listener.onResult(errRes.errCode, null);
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				CldErrUtil.handlerException(error, errRes);
				handlerStatistcErr(errRes.errCode);
				if(listener!=null)
					listener.onResult(errRes.errCode, null);
			}
		});
	}
	
	/**
	 * 设置请求失败时统计监听
	 */
	public void setStatisticListener(CldKPoiSearchAPI.ICldSearchErrStatisticListener listener){
        // Only the first assignment sticks, and later calls only log a warning. A first call with
        // null leaves the field null, so a later call can still set a listener.
        if(mStatistcListener == null)
        	mStatistcListener = listener;
        else
            CldLog.w("ols", "mStatistcListener has been set!");
    }
	
	/**
	 * Code 0 is never reported. Each non-zero code creates a new CldSearchErrStatistic, so
	 * repeated failures produce repeated reports.
	 */
	private void handlerStatistcErr(int errCode){
		if(errCode != 0){
			if(mStatistcListener!=null){
				CldKPoiSearchAPI.CldSearchErrStatistic err = new CldKPoiSearchAPI.CldSearchErrStatistic();
				err.errCode = errCode;
				mStatistcListener.onHandlerErr(err);
			}
		}
	}
}
