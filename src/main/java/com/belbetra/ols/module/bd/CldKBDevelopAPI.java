/*
 * Entry point for the open business services: coupons and group deals, hotels, guest houses,
 * charging stations, car service shops, parking and activity pages. Each public method takes a POI
 * id or a type plus a listener and hands both straight to CldBllKBDevelop, which does the work and
 * answers through the listener. The nested interfaces are those callback shapes. All but one pass
 * an int error code with the parsed result; the net token callback uses a CldErrCode object
 * instead. The only state kept here is the singleton itself.
 */
package com.belbetra.ols.module.bd;

import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldCDZDetail;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldDataSource;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldHouseDetail;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldNearBean;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldNearCoupon;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldParkDetail;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldSuperCarDetail;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.HotelRoom;
import com.belbetra.ols.module.bd.CldSapKBDevelopParse.ProtBearDetail;
import com.belbetra.ols.tools.model.CldErrCode;

import java.util.List;

/**
 * 开放业务：POI的团购优惠、酒店与餐饮详情和报价、民宿、充电站、停车场、汽车服务等
 */
public class CldKBDevelopAPI {

	private static CldKBDevelopAPI instance;

	/**
	 * Lazy singleton; synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized CldKBDevelopAPI getInstance() {
		if (instance == null) {
			instance = new CldKBDevelopAPI();
		}
		return instance;
	}

	private CldKBDevelopAPI() {
	}

	public interface IGetGCList {
		void onGetResult(int errCode, List<CldNearCoupon> coupons);
	}

	/**
	 * Delivers group deals and coupons as two separate lists in a single callback, rather than one
	 * mixed list.
	 */
	public interface IGetAllGCListener {
		void onGetResult(int errCode, List<CldNearCoupon> groups, List<CldNearCoupon> coupons);
	}

	public interface IGetGCDetails {
		void onGetResult(int errCode, CldNearCoupon gcDetails);
	}

	/**
	 * The count arrives as its own int beside the list, so it need not equal pois.size().
	 */
	public interface IGetHotelList {
		void onGetResult(int errCode, int count, List<CldNearBean> pois);
	}

	public interface IGetPoiDetails {
		void onGetResult(int errCode, CldNearBean bean);
	}

	public interface IGetRateSourceList {
		void onGetResult(int errCode, List<CldDataSource> dataSrcLst);
	}

	public interface IGetRatePlan {
		void onGetResult(int errCode, List<HotelRoom> roomLst);
	}

	public interface IGetHouseDetails {
		void onGetResult(int errCode, CldHouseDetail detail);
	}

	/**
	 * Unlike every other callback here, the error arrives as a CldErrCode object, not an int.
	 */
	public interface ICldGetNetStokenListener {
		void onGetNetStoken(CldErrCode errCode, String netStoken);
	}

	public interface ICldGetCDZDetaliListener {
		void onGetCDZDetail(int errCode, CldCDZDetail detail);
	}

	public interface ICldGetSuperCarDetaliListener {
		void onGetSuperCarDetail(int errCode, CldSuperCarDetail detail);
	}

	public interface ICldGetBearDetailListener {
		void onGetBearDetail(int errCode, ProtBearDetail detail);
	}

	public interface ICldGetIRunliListener {
		void onGetIRunUrl(int errCode, String url);
	}

	public interface ICldGetParkDetailListener {
		void onGetParkDetail(int errCode, CldParkDetail detail);
	}

	/** POI的团购 */
	public void getPoiGroups(String poiId, IGetGCList listener) {
		CldBllKBDevelop.getInstance().getPoiGroup(poiId, listener);
	}

	/** POI的团购与优惠券 */
	public void getPoiGroupsAndCoupons(String poiId, IGetAllGCListener listener) {
		// Calls a static method on CldBllKBDevelop directly, where its neighbours go through
		// getInstance().
		CldBllKBDevelop.getPoiGroupAndCoupon(poiId, listener);
	}

	/** 酒店详情 */
	public void getHotelDetails(String poiId, IGetPoiDetails listener) {
		CldBllKBDevelop.getInstance().getPoiHotelDetail(poiId, listener);
	}

	/** 酒店报价的数据源 */
	public void getRateSourceList(String poiId, String checkIn, String checkOut, IGetRateSourceList listener) {
		// checkIn and checkOut travel as Strings all the way down, so their format is whatever
		// CldBllKBDevelop and the server accept.
		CldBllKBDevelop.getInstance().getRateSourceList(poiId, checkIn, checkOut, listener);
	}

	/** 酒店在数据源srcId的房型报价 */
	public void getRatePlan(String poiId, String checkIn, String checkOut, String srcId, IGetRatePlan listener) {
		// Takes the same poiId and dates as getRateSourceList, plus the id of the one source whose
		// room prices are wanted.
		CldBllKBDevelop.getInstance().getRatePlan(poiId, checkIn, checkOut, srcId, listener);
	}

	/** 民宿详情 */
	public void getHouseDetail(String poiId, IGetHouseDetails listener) {
		CldBllKBDevelop.getInstance().getHouseDetail(poiId, listener);
	}

	/** 网站认证的令牌 */
	public void getNetStoken(String poiId, ICldGetNetStokenListener listener) {
		CldBllKBDevelop.getInstance().getNetStoken(poiId, listener);
	}

	/** 充电站详情 */
	public void getCDZDetail(String poiId, ICldGetCDZDetaliListener listener) {
		CldBllKBDevelop.getInstance().getCDZDetail(poiId, listener);
	}

	/** 汽车服务门店详情 */
	public void getSuperCarDetail(String poiId, ICldGetSuperCarDetaliListener listener) {
		CldBllKBDevelop.getInstance().getSuperCarDetail(poiId, listener);
	}

	/** 停车场详情 */
	public void getParkDetail(String poiId, ICldGetParkDetailListener listener) {
		CldBllKBDevelop.getInstance().getParkDetail(poiId, listener);
	}

	/** 活动页地址 */
	public void getIRunUrl(String type, ICldGetIRunliListener listener) {
		// Takes a type String where the other methods take a POI id.
		CldBllKBDevelop.getInstance().getIRunUrl(type, listener);
	}
}
