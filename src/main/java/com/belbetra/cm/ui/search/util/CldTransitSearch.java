/*
 * Runs paged bus-line searches through one shared instance. search() stores the option, clears the
 * result builder and sets the page state. For the online pattern it either calls the remote POI
 * search API or, with no network, reports -1 to the listener at once. The API reply goes to
 * setTransitData. On success it copies the result into the builder, scales platform coordinates,
 * reformats line times and passes the built result to the listener. totalCount, pageNum and
 * sRBuilder are instance state shared by the request and its reply; offline patterns do nothing.
 */
package com.belbetra.cm.ui.search.util;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.nv.api.search.CldSearchUtils;
import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.model.SearchType;
import com.belbetra.ols.api.CldKPoiSearchAPI;
import com.belbetra.ols.sap.bean.CldSapKRpsParm;
import com.belbetra.ols.search.bean.Common;
import com.belbetra.ols.search.bean.Search;
import com.belbetra.ols.search.bean.Spec;

public class CldTransitSearch {
	private static CldTransitSearch mCldTransitSearch = null;
	private static SearchType mCurrentSearchType = SearchType.ONLINE;
	private Common.SortType mSortType = Common.SortType.SORT_BY_DEFAULT;
	private TransitSearchOption mTransitSearchOption = null;
	/**
	 * Builder reused across searches: it is created on the first search, cleared before each
	 * request, and replaced by the server result's builder on success.
	 */
	private Search.SearchResult.Builder sRBuilder =null; 
	private OnTransitResultListener     mOnTransitResultListener = null;
	
	/**
	 * Creates the instance on first call; every caller then shares the same option, builder, page
	 * counters and listener.
	 */
	public static CldTransitSearch getInstance() {
		if (null == mCldTransitSearch) {
			mCldTransitSearch = new CldTransitSearch();
		}
		return mCldTransitSearch;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	/**
	 * Bus-line count from the last successful result; reset to 0 when a search starts at page 0.
	 */
	int totalCount = 0;
	/**
	 * Set from the option on each search and raised by one in the reply when it has any lines:
	 * option page 2 with 8 lines leaves pageNum 3.
	 */
	int pageNum = 0;
	
	public TransitSearchOption getTransitSearchOption() {
		return mTransitSearchOption;
	}

	public void setTransitSearchOption(
			TransitSearchOption mTransitSearchOption) {
		this.mTransitSearchOption = mTransitSearchOption;
	}

	public Search.SearchResult.Builder getsRBuilder() {
		return sRBuilder;
	}

	public void setsRBuilder(Search.SearchResult.Builder sRBuilder) {
		this.sRBuilder = sRBuilder;
	}

	public OnTransitResultListener getOnTransitResultListener() {
		return mOnTransitResultListener;
	}

	public void setOnTransitResultListener(
			OnTransitResultListener mOnTransitResultListener) {
		this.mOnTransitResultListener = mOnTransitResultListener;
	}

	public void search(TransitSearchOption mBusLineSearchOption){
		mTransitSearchOption = mBusLineSearchOption;
		if(null == sRBuilder){
        	sRBuilder = Search.SearchResult.newBuilder();
    	}
		if(mBusLineSearchOption.getPageNum()==0){
			totalCount=0;
		}
		// Cleared before dispatch so the offline error result carries no fields from an earlier
		// search.
		sRBuilder.clear();
		pageNum = mBusLineSearchOption.getPageNum();
		mSortType = mBusLineSearchOption.getSortType();
		switch(mBusLineSearchOption.getSearchPattern()){
			case SEARCH_ONLINE:
				mCurrentSearchType = SearchType.ONLINE;
				if (CldPhoneNet.isNetConnected()) {
					searchOnline();
				} else {
					// No connection: the API is not called; the listener gets code -1 and a status
					// code of -1 straight away.
					Common.ErrorCode.Builder errorBuilder = Common.ErrorCode.newBuilder();
					errorBuilder.setCode(-1);
					sRBuilder.setStatus(errorBuilder.build());
					if(mOnTransitResultListener != null){
						mOnTransitResultListener.onTransitResult(-1, sRBuilder.build());
					}
				}
				break;
			// These patterns, including the option's default SEARCH_ONLINE_TO_OFFLINE, do nothing
			// and never call the listener.
			case SEARCH_OFFLINE: 
				break;
			case SEARCH_ONLINE_TO_OFFLINE:
				break;
			default:
				break;
		}
	}
	
	/**
	 * Builds the keyword search request from mTransitSearchOption and dispatches it, holding both
	 * the instance lock and the builder lock while the parameters are assembled.
	 */
	private synchronized void searchOnline() {
		synchronized (sRBuilder) {
			CldSapKRpsParm.CldShapeCoords cPoint = new CldSapKRpsParm.CldShapeCoords();
			cPoint.setX(mTransitSearchOption.getPoiX());
			cPoint.setY(mTransitSearchOption.getPoiY());
			
			 final String searchKey=mTransitSearchOption.getKey();
			 int districtId = mTransitSearchOption.getDistrictId();
			 int pageCapacity = mTransitSearchOption.getPageCapacity();
			 // This local hides the field, so the offset comes from the option's page, not from
			 // the counter advanced by earlier replies.
			 int pageNum = mTransitSearchOption.getPageNum();
			sRBuilder.clear();
			
			CldSapKRpsParm.CldShapeCoords ldPoint = null;	
			CldSapKRpsParm.CldShapeCoords ruPoint =null;
			CldKPoiSearchAPI.CldSearchParam param = new CldKPoiSearchAPI.CldSearchParam();
			// With no positive district id and an empty district name, the search is limited by
			// the latLngBounds corners if present. Otherwise the id (if positive) or else the name
			// is sent as the city, with no box.
			if ((0>= mTransitSearchOption.districtId) 
					&& (TextUtils.isEmpty(mTransitSearchOption.districtName))) {
				if (null != mTransitSearchOption.latLngBounds) {
					ldPoint = new CldSapKRpsParm.CldShapeCoords();
					ldPoint.setX(mTransitSearchOption.latLngBounds.southwest.getX());
					ldPoint.setY( mTransitSearchOption.latLngBounds.southwest.getY());

					ruPoint = new CldSapKRpsParm.CldShapeCoords();
					ruPoint.setX(mTransitSearchOption.latLngBounds.northeast.getX());
					ruPoint.setY(mTransitSearchOption.latLngBounds.northeast.getY());
				}

			} else {
				if (0 < mTransitSearchOption.districtId) {
					param.city = mTransitSearchOption.districtId + "";
				} else {
					param.city = mTransitSearchOption.districtName + "";
				}
			}
			param.keyword = searchKey;
			param.ldPoint = ldPoint;
			param.ruPoint = ruPoint;
			param.center = cPoint;
			// Offset of the first record: page 2 with capacity 8 gives start 16 and count 8.
			param.start = pageNum * pageCapacity;
			param.count = pageCapacity;
			param.sortType = mSortType;

			// The reply is handed to setTransitData, which post-processes it and notifies the
			// listener.
			CldKPoiSearchAPI.getInstance().searchBusInfor(param, new CldKPoiSearchAPI.ICldSearchResultListener() {

				@Override
				public void onResult(int errCode, Search.SearchResult result) {
					setTransitData(result, errCode);
				}     
			});
			
		}
	}
	
	/**
	 * The page counter goes up whenever the reply has lines, before the error code is checked.
	 */
	private void setTransitData(Search.SearchResult result,int errCode ){
		if(result.getBuslinesList().size()>0){
			pageNum = pageNum+1;
		}
		if (0 == errCode) {
			
			totalCount =result.getBuslineCount();
			// The builder is seeded from the result, so unchanged fields pass through; each line
			// is then overwritten in place by its index.
			sRBuilder = result.toBuilder();
			if(result.getBuslinesList().size()>0){
				for (int j = 0; j < result.getBuslinesList().size(); j++) {
					Spec.BusLineSpec mBusLineSpec = result.getBuslinesList().get(j);
					com.belbetra.ols.search.bean.Spec.BusLineSpec.Builder busBuilder = mBusLineSpec
							.toBuilder();
					// Only lines with at least one platform get their coordinates and times
					// rewritten; other lines are written back as received.
					if (mBusLineSpec.getPlatforms().getPlatformsList().size() > 0) {
						com.belbetra.ols.search.bean.Spec.BusPlatforms.Builder mBusBuilder = mBusLineSpec
								.getPlatforms().toBuilder();

						for (int i = 0; i < mBusLineSpec.getPlatforms()
								.getPlatformsList().size(); i++) {
							Spec.BusPlatformSpec mBusPlatformSpec = mBusLineSpec
									.getPlatforms().getPlatformsList().get(i);
							Common.GeoPoint.Builder geoBuilder = Common.GeoPoint.newBuilder();
							// Each platform x and y is multiplied by 3.6 and cut toward zero. x
							// 1000 becomes 3600, and x 1001 becomes 3603 (from 3603.6).
							int[] cld_xyz = {
									(int) (mBusPlatformSpec.getXy().getX() * 3.6),
									(int) (mBusPlatformSpec.getXy().getY() * 3.6) };
							
							geoBuilder.setX(cld_xyz[0]);
							geoBuilder.setY(cld_xyz[1]);
							mBusBuilder.setPlatforms(i, mBusPlatformSpec.toBuilder()
									.setXy(geoBuilder));

						}
						String startTime = mBusLineSpec.getStartTime();
						String endTime = mBusLineSpec.getEndTime();
						// Start and end times pass through CldSearchUtils.formTime before they are
						// stored on the line.
						busBuilder.setStartTime(CldSearchUtils.formTime(startTime));
						busBuilder.setEndTime(CldSearchUtils.formTime(endTime));
						busBuilder.setPlatforms(mBusBuilder);
					}
					sRBuilder.setBuslines(j, busBuilder);
				}
			
			}
			if(mOnTransitResultListener != null){
				mOnTransitResultListener.onTransitResult(errCode, sRBuilder.build());
			} 
			
		} else {
			// On a nonzero code the listener gets the API's errCode, while the status inside the
			// result is set to -1.
			com.belbetra.ols.search.bean.Common.ErrorCode.Builder errorBuilder
			=com.belbetra.ols.search.bean.Common.ErrorCode.newBuilder();
			errorBuilder.setCode(-1);
			sRBuilder.setStatus(errorBuilder.build());
			if(mOnTransitResultListener != null){
				mOnTransitResultListener.onTransitResult(errCode, sRBuilder.build());
			}
		}
		
	
	}
	/**
	 * Gets 0 on success, -1 when offline, or otherwise the API's error code, together with the
	 * built result.
	 */
	public static interface  OnTransitResultListener
	{
		void	onTransitResult(int error, Search.SearchResult sresult);
	}

}
