/*
 * Looks up detail for a point of interest from several input types and opens the detail mode.
 * getDetail unpacks the input through getParams. A positive numeric id goes to the online detail
 * search, and a failed search, or any other id, goes to getDetailByOffline, which builds a
 * CldPoiInfo from the input itself. Results land in the static mPoiDetailResult, which
 * getPoiDetailResult and getSearchResult later read. getParams also sets the static searchFrom
 * that the online request sends. getPoiDetails opens CldModeP1 directly for a CldPoiInfo and
 * otherwise opens it after getDetail answers.
 */
package com.belbetra.cm.ui.search.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.search.mode.CldModeP1;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.api.CldOnPoiDetailSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiDetailOption;
import com.belbetra.mapapi.search.app.model.CldEPoiDeepType;
import com.belbetra.mapapi.search.app.model.CldPoiDetailResult;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldBusStation;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.volley.toolbox.NetworkImageView;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.ols.module.search.parse.ProtCommon.ErrorCode;
import com.belbetra.ols.module.search.parse.ProtSearch.SearchFrom;
import com.belbetra.ols.module.search.parse.ProtSearch.SearchResultType;
import com.belbetra.ols.module.search.parse.ProtSpec.BusPlatformSpec;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPMathAPI;

public class CldPoiDetail {

	private static CldPoiDetail mCldPoiDetail = null;
	
	/**
	 * Shared by every caller; each online success or offline lookup replaces it.
	 */
	private static CldPoiDetailResult mPoiDetailResult = null;
	/**
	 * Written by getParams for each recognised input type. For a BusPlatformSpec, or a
	 * CldBusStation without a location, it keeps the value from the previous call.
	 */
	private static SearchFrom searchFrom = SearchFrom.FROM_UNKNOWN;
	
	private Object paramsObject = null;
	
	public static CldPoiDetail getInstance() {

		if (mCldPoiDetail == null) {
			mCldPoiDetail = new CldPoiDetail();
			mPoiDetailResult = new CldPoiDetailResult();
		}
		return mCldPoiDetail;
	}	
	
	public Object getParamsObject() {
		return paramsObject;
	}

	public void setParamsObject(Object paramsObject) {
		this.paramsObject = paramsObject;
	}

	public CldPoiDetailResult getPoiDetailResult() {
		return mPoiDetailResult;
	}

	/**
	 * Writes the static field, so every holder of the singleton sees the new result.
	 */
	public void setmPoiDetailResult(CldPoiDetailResult mDetailResult) {
		this.mPoiDetailResult = mDetailResult;
	}
	
	/**
	 * Wraps the stored poiInfo as a one-entry search result; with no stored detail the pois list
	 * stays empty.
	 */
	public CldSearchResult getSearchResult() {
		CldSearchResult result = new CldSearchResult();
		if(mPoiDetailResult != null){
			result.resultType = SearchResultType.RESULT_SEARCH;
			result.pois.add(mPoiDetailResult.poiInfo);
		}		
		return result;
	}

	/**
	 * 详情接口 1.网络查寻 2.本地查寻
	 * 
	 * @param param
	 */
	public synchronized void getDetail(final Object param, final CldOnPoiDetailSearchResultListener listener) {
		
		// The input and listener are stored first so that the local path below can read them back.
		mOnGetDetail =  listener;
		
		paramsObject = param;
		if(mPoiDetailResult ==null) {
			mPoiDetailResult = new CldPoiDetailResult();
		}		
		// The array holds name, address, x, y, uid and parentId in slots 0 to 5.
		final Object[] arg = getParams(param);
		String uid = (String) arg[4];
		final String name = (String) arg[0];
		final String address = (String) arg[1];
		final int x = (Integer) arg[2];
		final int y = (Integer) arg[3];
		
		// Example: uid "12345" goes online, while a history entry with an empty id becomes "0",
		// fails the greater-than-zero test and goes local.
		if (CldPoiSearchUtil.isNumeric(uid) && CldNumber.parseLong(uid) > 0) {
			// 网络查寻
			CldPoiDetailOption option = new CldPoiDetailOption();
			option.poiId = uid;
			option.searchFrom = searchFrom;
			com.belbetra.mapapi.search.poi.CldPoiSearch poiSearch = com.belbetra.mapapi.search.poi.CldPoiSearch.newInstance();
			poiSearch
					.setOnPoiDetailSearchListner(new CldOnPoiDetailSearchResultListener() {
						@Override
						public void onGetPoiDetailResult(int errCode,
								CldPoiDetailResult detailResult) {
							if(errCode == 0
									&& detailResult != null) {
								mPoiDetailResult = detailResult;
								// When the caller gave positive coordinates, they overwrite the
								// server's in both location fields. With x 0, the server's
								// coordinates stay.
								if(x > 0 && y >0) {
								 if(mPoiDetailResult.location !=null) {
									 mPoiDetailResult.location.latitude = y;
									 mPoiDetailResult.location.longitude = x;									 
								 }
								 if(mPoiDetailResult.poiInfo != null && mPoiDetailResult.poiInfo.location != null) {
									 mPoiDetailResult.poiInfo.location.latitude = y;
									 mPoiDetailResult.poiInfo.location.longitude = x;									 
								 }
								}
								if(listener !=null) {
									// The listener receives the same object now held in
									// mPoiDetailResult.
									listener.onGetPoiDetailResult(errCode, detailResult);
								}
							}else {
								//去本地
								getDetailByOffline(param, listener);
							}
						}
					});
			poiSearch.searchPOIDetail(option);
		} else {
			// 本地查寻
			getDetailByOffline(paramsObject, mOnGetDetail);
		}
	}

	// 判断是否显示
	public boolean checkShowItem(String ker, String val) {
		// True only when both key and value are non-empty.
		if (TextUtils.isEmpty(ker) || TextUtils.isEmpty(val)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 描述 :获取label 多源结构 开始：到 结束：查看更多
	 */
	public String getDetailSourceDesc(String txt, String append) {
		// Examples: ("A", "") returns "A"; ("A", "x") returns "到A查看更多"; text already holding both
		// 到 and 更多 is returned as is, so it is not wrapped twice.
		if (TextUtils.isEmpty(txt)) {
			return "";
		} else if (TextUtils.isEmpty(append)) {
			return txt;
		} else if (txt.contains("更多") && txt.contains("到")) {
			return txt;
		} else {
			return "到" + txt + "查看更多";
		}
	}
	
	private CldOnPoiDetailSearchResultListener mOnGetDetail = null;

	/**
	 * 本地查寻
	 * 
	 */
	private synchronized void getDetailByOffline(Object param, CldOnPoiDetailSearchResultListener listener) {
		// A fresh result is made on every call, and an input type matched by no branch below
		// leaves its poiInfo unset.
		mPoiDetailResult = new CldPoiDetailResult();
		HPMathAPI hpMathAPI = CldNvBaseEnv.getHpSysEnv().getMathAPI();
		// Both positions are read up front and are only used to compute a distance for history
		// entries.
		HPWPoint locaoPT = CldLocator.getLocationPosition();
		HPWPoint centerPT = CldModeUtils.getCenter(0);
		if (param instanceof CldPoiInfo) {
			CldPoiInfo poiInfo = (CldPoiInfo) param;
			// The caller's object is stored by reference, so later edits to the result reach it.
			mPoiDetailResult.poiInfo = poiInfo;
		} else if(param instanceof SearchHistoryBean){
			SearchHistoryBean searchHistoryBean = (SearchHistoryBean) param;
			String name = searchHistoryBean.getPoiName();
			int x = searchHistoryBean.getPoiX();
			int y = searchHistoryBean.getPoiY();
			String address =searchHistoryBean.getDistrictName();
			String uid = searchHistoryBean.getPoiId();
			CldPoiInfo poiInfo = new CldPoiInfo();
			poiInfo.address = address;
			poiInfo.location.latitude = y;
			poiInfo.location.longitude = x;
			poiInfo.name = name;
			poiInfo.uid = uid;
			// 计算距离
			if (x > 0 && y > 0) {
				int distance = 0;
				if (locaoPT != null) {
					int slonMC = (int) locaoPT.x;
					int slatMC = (int) locaoPT.y;
					if (slonMC > 0 && slatMC > 0) {
						distance = (int) hpMathAPI.getLengthByMeter(slonMC,
								slatMC, x, y);
					}
				} else if (centerPT != null) {
					int slonMC = (int) centerPT.x;
					int slatMC = (int) centerPT.y;
					if (slonMC > 0 && slatMC > 0) {
						distance = (int) hpMathAPI.getLengthByMeter(slonMC,
								slatMC, x, y);
					}
				}
				poiInfo.distance = distance;
			}
			mPoiDetailResult.poiInfo = poiInfo;
		}else if (param instanceof BusPlatformSpec) {
			BusPlatformSpec poiSpec = (BusPlatformSpec) param;
			String address = poiSpec.address;
			String name = poiSpec.name;
			int x = poiSpec.xy.x;
			int y = poiSpec.xy.y;
			String uid = poiSpec.id;
			if (CldSearchUtils.isNumeric(poiSpec.id)) {
				uid = poiSpec.id;
			}
			CldPoiInfo poiInfo = new CldPoiInfo();
			poiInfo.address = address;
			poiInfo.location.longitude = x;
			poiInfo.location.latitude = y;
			poiInfo.name = name;
			poiInfo.uid = uid;
			mPoiDetailResult.poiInfo = poiInfo;
		} else if (param instanceof CldBusStation) {
			CldBusStation busStation = (CldBusStation) param;
			String address = busStation.address;
			String name = busStation.name;
			// A station without a location is placed at (0, 0).
			int x = busStation.location != null ? (int) busStation.location.longitude : 0;
			int y = busStation.location != null ? (int) busStation.location.latitude : 0;
			String uid = busStation.id;
			if (CldSearchUtils.isNumeric(busStation.id)) {
				uid = busStation.id;
			}
			CldPoiInfo poiInfo = new CldPoiInfo();
			poiInfo.address = address;
			poiInfo.location.longitude = x;
			poiInfo.location.latitude = y;
			poiInfo.name = name;
			poiInfo.uid = uid;
			mPoiDetailResult.poiInfo = poiInfo;
		}
		// Success code 0 is always reported, even when no branch matched, and the listener must be
		// non-null.
		ErrorCode code = new ErrorCode();
		code.code = 0;
		listener.onGetPoiDetailResult(code.code, mPoiDetailResult);
	}
	
	/**
	 * 解析参数
	 * @param param
	 * @return
	 */
	private static Object[] getParams(Object param) {
		// Defaults are empty strings and zeros, and only a CldPoiInfo supplies parentId.
		Object[] arg = new Object[6];
		String name = "";
		String address = "";
		String uid = "";
		int x = 0;
		int y = 0;
		int parentId = 0;
		if (param instanceof CldPoiInfo) {
			CldPoiInfo poiInfo = (CldPoiInfo) param;
			address = poiInfo.address;
			name = poiInfo.name;
			x = poiInfo.getX();
			y = poiInfo.getY();
			uid = poiInfo.uid;
			parentId = poiInfo.pcd != null ? poiInfo.pcd.adcode : 0;
			searchFrom = SearchFrom.FROM_MAP;
		} else if (param instanceof SearchHistoryBean) {
			SearchHistoryBean searchHistoryBean = (SearchHistoryBean) param;
			name = searchHistoryBean.getPoiName();
			x = searchHistoryBean.getPoiX();
			y = searchHistoryBean.getPoiY();
			address = searchHistoryBean.getDistrictName();
			// An empty history id becomes "0", which getDetail sends down the local path.
			uid = TextUtils.isEmpty(searchHistoryBean.getPoiId()) ? "0"
					: searchHistoryBean.getPoiId();
			searchFrom = SearchFrom.FROM_HISTORY;
		} else if (param instanceof CldBusStation) {
			CldBusStation busStation = (CldBusStation) param;
			address = busStation.address;
			name = busStation.name;
			// Without a location, the station keeps x and y at 0 and uid empty, and searchFrom is
			// left unchanged.
			if (busStation.location != null) {
				x = (int) busStation.location.longitude;
				y = (int) busStation.location.latitude;
				uid = busStation.id;
				searchFrom = SearchFrom.FROM_RESULT_LIST;
			}
		}
		arg[0] = name;
		arg[1] = address;
		arg[2] = x;
		arg[3] = y;
		arg[4] = uid;
		arg[5] = parentId;
		return arg;
	}
	
	public static void getPoiDetails(final Context mCtx,final int index,final int mpoitype,final boolean isFromMap,final Object mPoiInfo,final FavoritePoiInfo favoritePoiInfo) {
		// A CldPoiInfo needs no lookup: it is stored in CldModeUtils.poispec and the mode opens at
		// once with isDetail false.
		if(mPoiInfo!=null&&mPoiInfo instanceof CldPoiInfo){
			
			CldModeUtils.poispec = (CldPoiInfo) mPoiInfo;
			Intent iDetail = new Intent(mCtx, CldModeP1.class);
		    iDetail.putExtra("poiInfo",(CldPoiInfo)mPoiInfo);
		    iDetail.putExtra("PoiType",mpoitype);
		    iDetail.putExtra("isFrom", isFromMap);
		    iDetail.putExtra("isDetail", false);
			if(favoritePoiInfo!=null){
			   iDetail.putExtra("info",favoritePoiInfo); 
			}
			HFModesManager.createMode(iDetail);
			
		}else{
			// Every other input is resolved through getDetail, and the mode opens with isDetail
			// true.
			getInstance().getDetail(mPoiInfo,
				new CldOnPoiDetailSearchResultListener() {
							
					@Override
					public void onGetPoiDetailResult(int errCode,
							final CldPoiDetailResult result) {
						// 消除进度条
						CldProgress.cancelProgress();
						CldLog.p("errCode "+ errCode);
							((FragmentActivity) mCtx).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Intent iDetail;
									iDetail = new Intent(mCtx, CldModeP1.class);
								    iDetail.putExtra("PoiType",mpoitype);
								    iDetail.putExtra("isFrom", isFromMap);
								    iDetail.putExtra("isDetail", true);
									if(favoritePoiInfo!=null){
									   iDetail.putExtra("info",favoritePoiInfo); 
									}
									if(mPoiInfo!=null&&mPoiInfo instanceof CldPoiInfo){
										iDetail.putExtra("poiInfo",(CldPoiInfo)mPoiInfo);
									}
									HFModesManager.createMode(iDetail);
								}
							});
						}
				});
			}
		
	}
	public static boolean isShowSpePoi(CldPoiInfo mPoi) {
		// Outside truck mode the answer is always true.
		if (CldModeUtils.isTruckCarMode()) {
			// 是否是停车类型
			boolean isStopPOI = CldEPoiDeepType.isBusinessMarkType(mPoi)
					|| CldPoiSearchUtil.isChargePoi(mPoi);
			// 是否是网址类型
			boolean isWebSite = CldEPoiDeepType.isWebsiteType(mPoi);
			// 是否是车辆维修/保养类型
			boolean isMNT = CldEPoiDeepType.isMaintenanceType(mPoi);
			boolean can = CldPoiSearchUtil.canJumpToP5(mPoi);

			 
			boolean canJump = CldPoiDetail.isSuperCar(mPoi);
			// In truck mode, any one of these types is enough to hide the special section.
			if (isStopPOI || isWebSite || can || isMNT || canJump) {
				return false;
			}
 
			if (!mPoi.isPayPoi) {
				// 是否是酒店类型
				boolean isHotelType = CldEPoiDeepType.isHotelType(mPoi) && mPoi.deepInfo.book_button;
				if (!isHotelType) {
					// 是否是人防到家类型
					CldEPoiDeepType.isHouseType(mPoi);
				}
			}

		}
		return true;
	}
	
	/**
	 * 是否是超级充电桩
	 * @param mPoi
	 * @return
	 */
	public static boolean isSuperCar(CldPoiInfo mPoi) {
		// True only when deep_type equals "supercar"; a null POI or deepInfo gives false.
		if(null != mPoi && null!= mPoi.deepInfo){
			if("supercar".equals(mPoi.deepInfo.deep_type)){
			   return true;	
			}
		}
		return false;
	}
	
	public static View getItemIconView(Context context,
            boolean isJZL,boolean isYYDD,String logosource,boolean isDYDD) {
		// The row has the default horizontal orientation, and icons are added in the order YYDD,
		// JZL, DYDD and then the logo, only for the flags that are set.
		LinearLayout llLayout = new LinearLayout(context);
		llLayout.setPadding(0,0, 0,0);
		llLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		llLayout.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		
		if (isYYDD) {
			ImageView imgYYDD = new ImageView(context);
			// Each icon is sized getScaleY(42) by getScaleY(32) with a left padding of
			// getScaleY(10), so scaled icons keep even spacing.
			imgYYDD.setLayoutParams(new ViewGroup.LayoutParams(CldModeUtils.getScaleY(42),
					CldModeUtils.getScaleY(32)));
			imgYYDD.setPadding(CldModeUtils.getScaleY(10), 0,0,0);
			HFModesManager.setDrawable(imgYYDD, 45020);
			llLayout.addView(imgYYDD);		
		}
		
		if (isJZL) {
			ImageView imgJZL = new ImageView(context);
			imgJZL.setLayoutParams(new ViewGroup.LayoutParams(CldModeUtils.getScaleY(42),
					CldModeUtils.getScaleY(32)));
			imgJZL.setPadding(CldModeUtils.getScaleY(10), 0,0,0);
			HFModesManager.setDrawable(imgJZL, 45080);
			llLayout.addView(imgJZL);			
		}		
		
		if (isDYDD) {
			ImageView imgDYDD = new ImageView(context);
			imgDYDD.setLayoutParams(new ViewGroup.LayoutParams(CldModeUtils.getScaleY(42),
					CldModeUtils.getScaleY(32)));
			imgDYDD.setPadding(CldModeUtils.getScaleY(10), 0,0,0);
			HFModesManager.setDrawable(imgDYDD, 45030);
			llLayout.addView(imgDYDD);		
		}
		
		if (!TextUtils.isEmpty(logosource)) {
			NetworkImageView imgLogo = new NetworkImageView(context); 
			imgLogo.setLayoutParams(new ViewGroup.LayoutParams(CldModeUtils.getScaleY(42),
					CldModeUtils.getScaleY(32)));
			imgLogo.setPadding(CldModeUtils.getScaleY(10), 0,0,0);
			// The logo is fetched from the logosource address into the network image view, and an
			// empty source adds no logo.
			CldHttpClient.getImage(logosource, imgLogo, -1, -1);
			llLayout.addView(imgLogo);
			
		}
		
		return llLayout;
	}
}
