/*
 * Gives the app one entry point for knowledge-base queries on coupons, hotels, rate plans and POI
 * details, and passes each query to the CldSapKBDevelop singleton with fixed paging and option
 * values. Every method first checks the phone's network connection; when offline it returns a new
 * CldSapReturn without sending anything. Results come back through the lists, arrays or beans the
 * caller passes in, so these must be allocated beforehand, and they are left untouched when
 * offline.
 */
package com.belbetra.ols.bll;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.ols.sap.CldSapKBDevelop;
import com.belbetra.ols.sap.bean.CldSapKBDParm;
import com.belbetra.ols.tools.CldSapReturn;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识库查询
 * **/
public class CldKBDevelop {
	
	private static CldKBDevelop cldKBDevelop;
	
	/**默认排序**/
	public static final int SORT_DEFAULT = 0;
	/**距离排序	**/
	public static final int SORT_DISTANCE = 1;
	
	private CldKBDevelop(){};
	
	/**
	 * Created on the first call and reused by every later call.
	 */
	public static CldKBDevelop getInstance() {
		if (cldKBDevelop == null)
			cldKBDevelop = new CldKBDevelop();
		return cldKBDevelop;
	}
	
	public CldSapReturn getGroupCouponCount(int category, String strCity, long nLongitude, long nLatitude,
			int[] resCount) {
		CldSapReturn retInfo = new CldSapReturn();
		if (CldPhoneNet.isNetConnected()) {
			// Category 0 is sent with 1 as the fourth argument and category 1 with 2; any other
			// category skips the request and returns the default CldSapReturn.
			switch (category) {
			case 0:
				retInfo = CldSapKBDevelop.getInstance().getGroupCouponCount("", strCity, "", 1, nLongitude,
						nLatitude, 1000, 1, 1000, 0, 1, "", "", resCount);
				break;
			case 1:
				retInfo = CldSapKBDevelop.getInstance().getGroupCouponCount("", strCity, "", 2, nLongitude,
						nLatitude, 1000, 1, 1000, 0, 1, "", "", resCount);
				break;
			default:
				break;
			}
		}
		return retInfo;
	}
	
	public CldSapReturn getGroupCouponDetails(String strId, int category,
			CldSapKBDParm.CldNearCoupon nearCouponDetail) {
		CldSapReturn retInfo = new CldSapReturn();
		if (CldPhoneNet.isNetConnected()) {
			retInfo = CldSapKBDevelop.getInstance().getGroupCouponDetails(strId, category, 1, null, null,
					nearCouponDetail);
		}
		return retInfo;
	}
	
	public CldSapReturn getGroupCouponList(long nCity, int dbId, long nLongitude, long nLatitude,
			int resSize, int queryCount, int sortType, List<CldSapKBDParm.CldNearCoupon> poiDetailInfos) {
		CldSapReturn retInfo = new CldSapReturn();
		if (CldPhoneNet.isNetConnected()) {
			// resSize, queryCount and sortType are forwarded unchanged, alongside fixed values
			// such as 10000.
			retInfo = CldSapKBDevelop.getInstance().getGroupCouponList("", nCity, "", dbId, nLongitude,
					nLatitude, 10000, resSize, queryCount, sortType, 1, null, null, poiDetailInfos);
		}
		return retInfo;
	}

	public CldSapReturn  getPoiGroupCoupon(String strId, int category,
			List<CldSapKBDParm.CldNearCoupon> poiGroupCoupons) {
		CldSapReturn retInfo = new CldSapReturn();
		if (CldPhoneNet.isNetConnected()) {
			retInfo = CldSapKBDevelop.getInstance().getPoiGroupCoupon(strId, 0, category, 1, null, null,
					poiGroupCoupons);
		}
		return retInfo;
	}
	
	public CldSapReturn getRateSourceList(String strUdb, String strCheckInDate, String strCheckOutDate,
			List<CldSapKBDParm.CldDataSource> resSource) {
		CldSapReturn retInfo = new CldSapReturn();
		if (CldPhoneNet.isNetConnected()) {
			// Rooms go into a throwaway list and a null data source is passed, so only resSource
			// reaches the caller.
			List<CldSapKBDParm.HotelRoom> listRooms = new ArrayList<CldSapKBDParm.HotelRoom>();
			retInfo = CldSapKBDevelop.getInstance().getRatePlan(strUdb, 0, strCheckInDate, strCheckOutDate, 2, null,
					null, listRooms, resSource, null);
		}
		return retInfo;
	}
	
	public CldSapReturn getRatePlan(String strUdb, String strCheckInDate, String strCheckOutDate,
			List<CldSapKBDParm.HotelRoom> listRooms, String strDataSource){
		CldSapReturn retInfo = new CldSapReturn();
		if (CldPhoneNet.isNetConnected()) {
			// Mirror of getRateSourceList: here the source list is discarded, and listRooms is
			// filled for the given strDataSource.
			List<CldSapKBDParm.CldDataSource> resSource = new ArrayList<CldSapKBDParm.CldDataSource>();
			retInfo = CldSapKBDevelop.getInstance().getRatePlan(strUdb, 0, strCheckInDate, strCheckOutDate, 2, null,
					null, listRooms, resSource, strDataSource);
		}
		return retInfo;
	}
	
	public CldSapReturn getPoiDetails(String strId, int category, CldSapKBDParm.CldNearBean nearBean){
		CldSapReturn retInfo = new CldSapReturn();
		if (CldPhoneNet.isNetConnected()) {
			retInfo = CldSapKBDevelop.getInstance().getPoiDetails(strId, category, 1, null, null, nearBean);
		}
		return retInfo;
	} 
	
	public CldSapReturn getHotelList(long strAdcode, int level, long nLongitude,
			long nLatitude, int resSize, int queryCount, int sortType,
			List<CldSapKBDParm.CldNearBean> listBean, int[] resCount) {
		CldSapReturn retInfo = new CldSapReturn();
		if (CldPhoneNet.isNetConnected()) {
			// The adcode, level and sort settings are forwarded unchanged, and resCount is handed
			// on for the callee to fill.
			retInfo = CldSapKBDevelop.getInstance().getHotelList(strAdcode, level, nLongitude, nLatitude, 10000,
					resSize, queryCount, sortType, 1, null, null, listBean, resCount);
		}
		return retInfo;
	}

}
