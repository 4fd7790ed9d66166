/*
 * Runs bus-route queries for a caller: whole-trip plans between coordinates or stations, nearby
 * stations, detailed line paths, and swapping an alternative line into an existing transfer
 * scheme. Each public method follows one order: check connectivity, build a request through
 * CldSapKBusSearch, fetch its URL as bytes with CldHttpClient, then convert the bytes and report
 * to the listener. A per-call CldSapReturn is shared by the request setup and the callbacks, and
 * its errCode is what the listener receives. A null listener is allowed; the request still runs
 * but nothing is reported.
 */
package com.belbetra.ols.bll;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse.ICldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.api.CldKBusSearchAPI.CldBusPlanType;
import com.belbetra.ols.api.CldKBusSearchAPI.ICldBusRoutePlanListener;
import com.belbetra.ols.api.CldKBusSearchAPI.ICldNearStationListener;
import com.belbetra.ols.api.CldKBusSearchAPI.ICldOtherPathPtsListener;
import com.belbetra.ols.api.CldKBusSearchAPI.ICldPathInfoListener;
import com.belbetra.ols.sap.CldSapKBusSearch;
import com.belbetra.ols.sap.bean.CldSapKRpsParm.CldPathInfo;
import com.belbetra.ols.sap.bean.CldSapKRpsParm.CldPtsChangeScheme;
import com.belbetra.ols.sap.bean.CldSapKRpsParm.CldShapeCoords;
import com.belbetra.ols.sap.bean.CldSapKRpsParm.CldStation;
import com.belbetra.ols.tools.CldErrUtil;
import com.belbetra.ols.tools.CldSapReturn;

import java.util.List;

/**
 * 公交路径逻辑层
 * 
 */
public class CldBllKBusSearch {

	/**
	 * Single shared instance, created lazily by getInstance; the class holds no other state, so
	 * each request's data lives only in locals captured by its callbacks.
	 */
	private static CldBllKBusSearch cldBllKBusSearch;
	
	/**
	 * Private so that instances come only from getInstance.
	 */
	private CldBllKBusSearch(){
	}
	
    public static CldBllKBusSearch getInstance() {
        // Creates the instance on the first call; later calls return that same object.
        if (cldBllKBusSearch == null) {
            cldBllKBusSearch = new CldBllKBusSearch();
        }
        return cldBllKBusSearch;
    }
		
	/**
	 * 获取公交路线规划
	 * @param start	起点坐标（经纬度坐标）
	 * @param destination	终点坐标（经纬度坐标）
	 * @param cityID	城市id
	 * @param plantype	规划类型
	 * @param listener 返回监听<对象: CldPtsChangeScheme> ，
	 */
	public void getBusRoutePlan(final CldShapeCoords start, final CldShapeCoords destination, final int cityID, final CldBusPlanType plantype,
			final ICldBusRoutePlanListener listener) { 
		// Holds the error code (and later the URL) for this one call; the anonymous callbacks
		// capture it, so it is created per call rather than stored on the shared instance.
		final CldSapReturn errRes = new CldSapReturn(); 
		// Without a connection no request is sent: the listener gets errCode 10001 and a null list
		// synchronously, before this method returns.
		if (!CldPhoneNet.isNetConnected()) {
			if (null != listener) {
				errRes.errCode = 10001;
				listener.onGetResult(errRes.errCode, null);
			}
			return;
		}
		// The request object carries the URL built from the arguments; getBytes reports back later
		// through onResponse or onErrorResponse.
		final CldSapReturn request = CldSapKBusSearch.getBusRoutePlan(start, destination, cityID, plantype);
		CldHttpClient.getBytes(request.url, new ICldResponse<byte[]>() {

			public void onResponse(byte[] arg0) {
				errRes.url = request.url;
				// covertRoutPlan receives errRes, and the errCode left in it afterwards is passed
				// on with the list, so callers should check the code before trusting the list.
				List<CldPtsChangeScheme> listResult = CldSapKBusSearch.covertRoutPlan(arg0, errRes);
				if (null != listener) {
					listener.onGetResult(errRes.errCode, listResult);
				}
			}

			/* (non-Javadoc)
			 * @see com.belbetra.net.CldResponse.ICldResponse#onErrorResponse(com.belbetra.net.volley.VolleyError)
			 */
			public void onErrorResponse(VolleyError error) {
				// CldErrUtil fills errRes from the Volley error; the listener always gets a null
				// list on this path.
				CldErrUtil.handlerException(error, errRes);
				if (listener != null) {
					listener.onGetResult(errRes.errCode, null);
				}
			}
			
			
			public void onGetReqKey(String reqKey) {
			}
		});
		 
	} 
	
	/**
	 * 获取短途线路规划
	 * @param startStId	起点站的id
	 * @param destStId	终点站的id
	 * @param cityID	城市id
	 * @param plantype	规划类型
	 * @param listener 返回监听<对象: CldPtsChangeScheme> ，
	 */
	public void getSubRoutePlan(final int startStId, final int destStId, final int cityID, final CldBusPlanType plantype,
			final ICldBusRoutePlanListener listener) {
		// Same flow as getBusRoutePlan, but the plan is requested between two station ids instead
		// of two coordinates.
		final CldSapReturn errRes = new CldSapReturn(); 
		if (!CldPhoneNet.isNetConnected()) {
			if (null != listener) {
				errRes.errCode = 10001;
				listener.onGetResult(errRes.errCode, null);
			}
			return;
		}
		final CldSapReturn request = CldSapKBusSearch.getSubRoutePlan(startStId, destStId, cityID, plantype);
		CldHttpClient.getBytes(request.url, new ICldResponse<byte[]>() {

			public void onResponse(byte[] arg0) {
				errRes.url = request.url;
				// Uses the same converter as the coordinate-based plan, which is why both methods
				// share ICldBusRoutePlanListener.
				List<CldPtsChangeScheme> listResult = CldSapKBusSearch.covertRoutPlan(arg0, errRes);
				if (listener != null) {
					listener.onGetResult(errRes.errCode, listResult);
				}
			}

			public void onErrorResponse(VolleyError error) {
				CldErrUtil.handlerException(error, errRes);
				if (listener != null) {
					listener.onGetResult(errRes.errCode, null);
				}
			}
			
			
			public void onGetReqKey(String reqKey) {
			}
		}); 
	}
 
	/**
	 * 获取候车站
	 * @param distId	地市id
	 * @param centerPoint	搜索中心点（经纬度信息）
	 * @param searchR	半径(m)
	 * @param searchType	搜索类型
	 * @param listener 返回监听<对象: CldStation> ，
	 */
	public void getNearStation(final int distId, final CldShapeCoords centerPoint, final int searchR, final int searchType,
			final ICldNearStationListener listener) { 
		// Same offline short-circuit as the route methods, with the nearby-station listener.
		final CldSapReturn errRes = new CldSapReturn();
		if (!CldPhoneNet.isNetConnected()) {
			if (listener != null) {
				errRes.errCode = 10001;
				listener.onGetResult(errRes.errCode, null);
			}
			return;
		}
		final CldSapReturn request = CldSapKBusSearch.getNearStation(distId, centerPoint, searchR, searchType);
		CldHttpClient.getBytes(request.url, new ICldResponse<byte[]>() {

			public void onResponse(byte[] arg0) {
				errRes.url = request.url;
				// covertNearStation reports its outcome through errRes the same way the route
				// converter does.
				List<CldStation> listResult = CldSapKBusSearch.covertNearStation(arg0, errRes);
				if (null != listener) {
					listener.onGetResult(errRes.errCode, listResult);
				}
			}

			/* (non-Javadoc)
			 * @see com.belbetra.net.CldResponse.ICldResponse#onErrorResponse(com.belbetra.net.volley.VolleyError)
			 */
			public void onErrorResponse(VolleyError error) {
				// As in the route methods, a transport failure yields a null station list plus the
				// code set by CldErrUtil.
				CldErrUtil.handlerException(error, errRes);
				if (listener != null) {
					listener.onGetResult(errRes.errCode, null);
				}
			}
			
			public void onGetReqKey(String reqKey) {
			}
		});
	}

	/**
	 * 获取详细路径信息
	 * @param distId	地市id
	 * @param lineId	路线id
	 * @param sId	起点站ID
	 * @param eId	终点站ID
	 * @param listener 返回监听<对象:CldPathInfo> ，
	 */
	public void getPathInfo(final int distId, final int lineId, final int sId, final int eId,
			final ICldPathInfoListener listener) { 
		// Same offline short-circuit with code 10001 and a null list.
		final CldSapReturn errRes = new CldSapReturn();
		if (!CldPhoneNet.isNetConnected()) {
			if (listener != null) {
				errRes.errCode = 10001;
				listener.onGetResult(errRes.errCode, null);
			}
			return;
		}
		final CldSapReturn request = CldSapKBusSearch.getPathInfo(distId, lineId, sId, eId);
		CldHttpClient.getBytes(request.url, new ICldResponse<byte[]>() {

			public void onResponse(byte[] arg0) {
				errRes.url = request.url;
				// The whole converted list is passed on, even if empty; deciding what an empty
				// list means is left to the listener.
				List<CldPathInfo> listOfPathInfo = CldSapKBusSearch.covertPathInfoList(arg0, errRes);
				if (null != listener) {
					listener.onGetResult(errRes.errCode, listOfPathInfo);
				}
			}

			/* (non-Javadoc)
			 * @see com.belbetra.net.CldResponse.ICldResponse#onErrorResponse(com.belbetra.net.volley.VolleyError)
			 */
			public void onErrorResponse(VolleyError error) {
				CldErrUtil.handlerException(error, errRes);
				if (listener != null) {
					listener.onGetResult(errRes.errCode, null);
				}
			}
			
			
			public void onGetReqKey(String reqKey) {
			}
		});

	}

	/**
	 * 获取备选公交路线的规划
	 * @param distId 	地市id
	 * @param lineId 路线id
	 * @param sId 起点站ID
	 * @param eId 终点站ID
	 * @param changeScheme 要替换路线的换乘方案
	 * @param listener 返回监听<对象:CldPtsChangeScheme> ，
	 */
	public void getOtherPathPts(final int distId, final int lineId, final int sId, final int eId,
			final CldPtsChangeScheme changeScheme, final ICldOtherPathPtsListener listener) { 
		final CldSapReturn errRes = new CldSapReturn();
		if (!CldPhoneNet.isNetConnected()) {
			if (listener != null) {
				errRes.errCode = 10001;
				listener.onGetResult(errRes.errCode, null);
			}
			return;
		}
		// Reuses the getPathInfo request with the same ids; only the handling of the reply
		// differs.
		final CldSapReturn request = CldSapKBusSearch.getPathInfo(distId, lineId, sId, eId);
		CldHttpClient.getBytes(request.url, new ICldResponse<byte[]>() {

			public void onResponse(byte[] arg0) {
				errRes.url = request.url;
				List<CldPathInfo> listOfPathInfo = CldSapKBusSearch.covertPathInfoList(arg0, errRes);
				// Only the first path info is used, and only if the list is non-empty, its first
				// element is non-null and changeScheme is non-null. Example: a reply with three
				// paths applies the first and ignores the other two; an empty reply or a null
				// changeScheme leads to code 10004.
				if (null != listOfPathInfo && listOfPathInfo.size() > 0 && null != listOfPathInfo.get(0) && null != changeScheme) {
					CldPathInfo cldPathInfo = listOfPathInfo.get(0);
					// changeOtherPath is applied to the caller's own changeScheme object, and that
					// same object is handed back to the listener rather than a new one.
					changeScheme.changeOtherPath(cldPathInfo);
					if (null != listener) {
						listener.onGetResult(errRes.errCode, changeScheme);
					} 
				} else {
					if (null != listener) {
						// Any errCode the converter set is replaced by 10004 here, so a parse
						// failure and an empty result both reach the caller as 10004 with a null
						// scheme.
						listener.onGetResult(10004 ,null);
					} 
				}
			} 
			
			/* (non-Javadoc)
			 * @see com.belbetra.net.CldResponse.ICldResponse#onErrorResponse(com.belbetra.net.volley.VolleyError)
			 */
			public void onErrorResponse(VolleyError error) {
				// Transport failures still go through CldErrUtil, so 10004 appears only when a
				// reply was received but gave no usable path or no scheme to apply it to.
				CldErrUtil.handlerException(error, errRes);
				if (listener != null) {
					listener.onGetResult(errRes.errCode, null);
				}
			}
			
			
			public void onGetReqKey(String reqKey) {
			}
		}); 
	}  

}
