/*
 * Adapts the business module's coupon, hotel, catering and house requests to the older layer's
 * beans. Each asynchronous call wraps the caller's older listener in a module listener. When the
 * module answers, that wrapper copies the result into the CldSapKBDParm class of the same name,
 * through CldSapKBDevelop.copy for one bean or copyAll for lists. A null list stays null, and a
 * null caller listener means nothing is converted or delivered. The count query is blocking and
 * passes the module's CldKReturn straight back.
 */
package com.belbetra.ols.bll;

import com.belbetra.ols.api.CldKBDevelopAPI;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm;
import com.belbetra.ols.sap.CldSapKBDevelop;
import com.belbetra.ols.sap.bean.CldSapKBDParm;
import com.belbetra.olsbase.CldKReturn;

import java.util.ArrayList;
import java.util.List;

/**
 * The older layer's business logic: the business module's requests, with the results handed
 * over in the older layer's beans.
 */
public class CldBllKBDevelop {
	private static CldBllKBDevelop instance;

	private CldBllKBDevelop() {
	}

	public static synchronized CldBllKBDevelop getInstance() {
		if (instance == null) {
			instance = new CldBllKBDevelop();
		}
		return instance;
	}

	/**
	 * Fetched on each call instead of kept in a field, so it always goes to the module's current
	 * singleton.
	 */
	private static com.belbetra.ols.module.bd.CldBllKBDevelop module() {
		return com.belbetra.ols.module.bd.CldBllKBDevelop.getInstance();
	}

	/**
	 * Null gives null rather than an empty list, so callers can tell a missing result from an
	 * empty one.
	 */
	private static List<CldSapKBDParm.CldNearCoupon> coupons(List<CldSapKBDevelopParm.CldNearCoupon> src) {
		if (src == null) {
			return null;
		}
		List<CldSapKBDParm.CldNearCoupon> list = new ArrayList<CldSapKBDParm.CldNearCoupon>();
		CldSapKBDevelop.copyAll(src, list, CldSapKBDParm.CldNearCoupon.class);
		return list;
	}

	/**
	 * Shared by the group-coupon list, group and coupon requests, since all three answer with a
	 * coupon list.
	 */
	private static com.belbetra.ols.module.bd.CldKBDevelopAPI.IGetGCList gcList(
			final CldKBDevelopAPI.IGetGCList listener) {
		return new com.belbetra.ols.module.bd.CldKBDevelopAPI.IGetGCList() {
			@Override
			public void onGetResult(int errCode, List<CldSapKBDevelopParm.CldNearCoupon> list) {
				if (listener != null) {
					listener.onGetResult(errCode, coupons(list));
				}
			}
		};
	}

	/**
	 * Shared by the hotel and catering detail requests, whose results both come as a CldNearBean.
	 */
	private static com.belbetra.ols.module.bd.CldKBDevelopAPI.IGetPoiDetails poiDetails(
			final CldKBDevelopAPI.IGetPoiDetails listener) {
		return new com.belbetra.ols.module.bd.CldKBDevelopAPI.IGetPoiDetails() {
			@Override
			public void onGetResult(int errCode, CldSapKBDevelopParm.CldNearBean bean) {
				if (listener != null) {
					listener.onGetResult(errCode, CldSapKBDevelop.copy(bean, CldSapKBDParm.CldNearBean.class));
				}
			}
		};
	}

	/** 团购（type 0，入count[0]）或优惠券（type 1，入count[1]）数量，阻塞 */
	public CldKReturn getGroupCouponCount(int type, String poiid, long x, long y, int[] count) {
		// The caller's count array is filled by the module, so it needs at least two slots for
		// type 1 to land in count[1].
		return module().getGroupCouponCount(type, poiid, x, y, count);
	}

	/** 团购（type 1）或优惠券（type 2）列表 */
	public void getGroupCouponList(String poiid, int type, long x, long y, int page, int psize, int sel,
			CldKBDevelopAPI.IGetGCList listener) {
		// The adapter does not change the type numbers; they reach the module exactly as given.
		module().getGroupCouponList(poiid, type, x, y, page, psize, sel, gcList(listener));
	}

	public void getPoiGroup(String poiId, CldKBDevelopAPI.IGetGCList listener) {
		module().getPoiGroup(poiId, gcList(listener));
	}

	public void getPoiCoupon(String poiId, CldKBDevelopAPI.IGetGCList listener) {
		module().getPoiCoupon(poiId, gcList(listener));
	}

	public void getGroupCouponDetails(String id, int type, final CldKBDevelopAPI.IGetGCDetails listener) {
		module().getGroupCouponDetails(id, type, new com.belbetra.ols.module.bd.CldKBDevelopAPI.IGetGCDetails() {
			@Override
			public void onGetResult(int errCode, CldSapKBDevelopParm.CldNearCoupon detail) {
				if (listener != null) {
					// A single detail goes through copy, where list results go through copyAll.
					listener.onGetResult(errCode, CldSapKBDevelop.copy(detail, CldSapKBDParm.CldNearCoupon.class));
				}
			}
		});
	}

	public void getHotelList(long area, int type, long x, long y, int page, int psize, int sort,
			final CldKBDevelopAPI.IGetHotelList listener) {
		module().getHotelList(area, type, x, y, page, psize, sort,
				new com.belbetra.ols.module.bd.CldKBDevelopAPI.IGetHotelList() {
					@Override
					public void onGetResult(int errCode, int count, List<CldSapKBDevelopParm.CldNearBean> pois) {
						// Returning early skips copying the list when nobody would receive it.
						if (listener == null) {
							return;
						}
						List<CldSapKBDParm.CldNearBean> list = null;
						if (pois != null) {
							list = new ArrayList<CldSapKBDParm.CldNearBean>();
							CldSapKBDevelop.copyAll(pois, list, CldSapKBDParm.CldNearBean.class);
						}
						// count is passed through as the module gave it, separately from the list.
						listener.onGetResult(errCode, count, list);
					}
				});
	}

	public void getPoiHotelDetail(String poiid, CldKBDevelopAPI.IGetPoiDetails listener) {
		module().getPoiHotelDetail(poiid, poiDetails(listener));
	}

	public void getPoiCaterDetail(String poiid, CldKBDevelopAPI.IGetPoiDetails listener) {
		module().getPoiCaterDetail(poiid, poiDetails(listener));
	}

	public void getRateSourceList(String poiid, String checkIn, String checkOut,
			final CldKBDevelopAPI.IGetRateSourceList listener) {
		module().getRateSourceList(poiid, checkIn, checkOut,
				new com.belbetra.ols.module.bd.CldKBDevelopAPI.IGetRateSourceList() {
					@Override
					public void onGetResult(int errCode, List<CldSapKBDevelopParm.CldDataSource> src) {
						// Same conversion as the hotel list: skipped without a listener, and null
						// stays null.
						if (listener == null) {
							return;
						}
						List<CldSapKBDParm.CldDataSource> list = null;
						if (src != null) {
							list = new ArrayList<CldSapKBDParm.CldDataSource>();
							CldSapKBDevelop.copyAll(src, list, CldSapKBDParm.CldDataSource.class);
						}
						listener.onGetResult(errCode, list);
					}
				});
	}

	public void getRatePlan(String poiid, String checkIn, String checkOut, String srcId,
			final CldKBDevelopAPI.IGetRatePlan listener) {
		module().getRatePlan(poiid, checkIn, checkOut, srcId,
				new com.belbetra.ols.module.bd.CldKBDevelopAPI.IGetRatePlan() {
					@Override
					public void onGetResult(int errCode, List<CldSapKBDevelopParm.HotelRoom> rooms) {
						// Rooms are copied into HotelRoom beans of the older package before
						// delivery.
						if (listener == null) {
							return;
						}
						List<CldSapKBDParm.HotelRoom> list = null;
						if (rooms != null) {
							list = new ArrayList<CldSapKBDParm.HotelRoom>();
							CldSapKBDevelop.copyAll(rooms, list, CldSapKBDParm.HotelRoom.class);
						}
						listener.onGetResult(errCode, list);
					}
				});
	}

	public void getHouseDetail(String id, final CldKBDevelopAPI.IGetHouseDetails listener) {
		module().getHouseDetail(id, new com.belbetra.ols.module.bd.CldKBDevelopAPI.IGetHouseDetails() {
			@Override
			public void onGetResult(int errCode, CldSapKBDevelopParm.CldHouseDetail detail) {
				if (listener != null) {
					// The house detail is converted like the other single beans, into
					// CldHouseDetail.
					listener.onGetResult(errCode, CldSapKBDevelop.copy(detail, CldSapKBDParm.CldHouseDetail.class));
				}
			}
		});
	}
}
