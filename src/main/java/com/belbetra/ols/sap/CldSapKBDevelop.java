/*
 * Runs business queries for the older sap layer: group deals, coupons, hotel rates, hotel and
 * restaurant details, and nearby hotels. Each public method asks the bd module's CldSapKBDevelop
 * to build the url and wraps it with of. get then fetches the url blocking, parses the reply and
 * leaves the error code in the returned CldSapReturn. Parsed results land first in the module's
 * beans and are then copied by reflection, matching field names, into the caller's CldSapKBDParm
 * beans or lists.
 */
package com.belbetra.ols.sap;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm;
import com.belbetra.ols.module.bd.CldSapKBDevelopParse.ProtBDCGcount;
import com.belbetra.ols.module.bd.CldSapKBDevelopParse.ProtBDDataSource;
import com.belbetra.ols.module.bd.CldSapKBDevelopParse.ProtBDGC;
import com.belbetra.ols.module.bd.CldSapKBDevelopParse.ProtBDGCDetail;
import com.belbetra.ols.module.bd.CldSapKBDevelopParse.ProtBDHotel;
import com.belbetra.ols.module.bd.CldSapKBDevelopParse.ProtBDRoom;
import com.belbetra.ols.module.bd.CldSapKBDevelopParse.ProtCaterDetail;
import com.belbetra.ols.module.bd.CldSapKBDevelopParse.ProtHotelDetail;
import com.belbetra.ols.module.bd.CldSapKBDevelopParse.ProtPoiC;
import com.belbetra.ols.module.bd.CldSapKBDevelopParse.ProtPoiG;
import com.belbetra.ols.module.bd.CldSapKBDevelopParse.ProtPoiGC;
import com.belbetra.ols.sap.bean.CldSapKBDParm;
import com.belbetra.ols.tools.CldSapReturn;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsErrManager;
import com.belbetra.olsbase.CldPubFuction;
import com.belbetra.olsbase.CldSapParser;
import com.belbetra.utils.CldNumber;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The older layer's business (open platform) requests: blocking, on the business module's
 * request urls and replies, results put in the older layer's beans.
 */
public class CldSapKBDevelop {
	private static CldSapKBDevelop instance;

	private CldSapKBDevelop() {
	}

	public static synchronized CldSapKBDevelop getInstance() {
		if (instance == null) {
			instance = new CldSapKBDevelop();
		}
		return instance;
	}

	/**
	 * Carries over only url and jsonPost; errCode is filled in later by get.
	 */
	private static CldSapReturn of(CldKReturn ckr) {
		CldSapReturn ret = new CldSapReturn();
		ret.url = ckr.url;
		ret.jsonPost = ckr.jsonPost;
		return ret;
	}

	/** Gets request.url and parses the reply; the code ends in request. */
	private static <T> T get(CldSapReturn request, Class<T> cls, String name) {
		// The reply text goes through formatJsonString before parsing, and prot may come back
		// null, so every caller checks it.
		T prot = CldSapParser.parseJson(CldPubFuction.formatJsonString(CldHttpClient.get(request.url)), cls,
				request);
		// Logs the code with the method's tag, for example 0_getGCList, before handleErr sees the
		// request.
		CldLog.d("ols", request.errCode + "_" + name);
		CldOlsErrManager.handleErr(request, null);
		return prot;
	}

	/** A bean of the older layer with the values of the module's bean of the same kind. */
	public static <T> T copy(Object src, Class<T> cls) {
		if (src == null) {
			return null;
		}
		try {
			// cls needs an accessible no-argument constructor; otherwise the exception is logged
			// and null is returned.
			T dst = cls.newInstance();
			copyInto(src, dst);
			return dst;
		} catch (Exception e) {
			CldLog.e("ols", "copy " + cls.getSimpleName() + ": " + e);
			return null;
		}
	}

	/**
	 * Copies the fields of src into the fields of the same name and type of dst; a coupon's shops
	 * become beans of the older layer.
	 */
	public static void copyInto(Object src, Object dst) {
		// Walks dst's class and each superclass up to Object, so inherited fields are filled too.
		for (Class<?> c = dst.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				// findField searches src's whole hierarchy; a name that src lacks leaves dst's
				// value as it was.
				Field sf = findField(src.getClass(), f.getName());
				// lists of another bean class are converted below
				if (sf == null || (List.class.isAssignableFrom(f.getType()) && !f.equals(sf))) {
					// A List field is copied only when both sides hold the very same declared
					// Field, meaning src and dst share the declaring class. Between the module's
					// beans and the older layer's beans every list is skipped, and only the coupon
					// shops are rebuilt after the loop.
					continue;
				}
				try {
					f.setAccessible(true);
					sf.setAccessible(true);
					Object value = sf.get(src);
					// Compatible reference types copy as they are, but primitives copy only when
					// the type is identical: an int source leaves a long dst field unchanged. Text
					// into a float goes through CldNumber.parseFloat, and any other mismatch is
					// skipped.
					if (f.getType().isAssignableFrom(sf.getType())) {
						f.set(dst, value);
					} else if (f.getType() == float.class && value instanceof String) {
						// a price given as text
						f.setFloat(dst, CldNumber.parseFloat((String) value));
					}
				} catch (IllegalAccessException e) {
					CldLog.e("ols", "copy " + f.getName() + ": " + e);
				}
			}
		}
		// Runs only when a module coupon is copied into an older-layer coupon; it converts the
		// shops bean by bean and sets them on dst.
		if (src instanceof CldSapKBDevelopParm.CldNearCoupon && dst instanceof CldSapKBDParm.CldNearCoupon) {
			List<CldSapKBDParm.CldNearBean> shops = new ArrayList<CldSapKBDParm.CldNearBean>();
			copyAll(((CldSapKBDevelopParm.CldNearCoupon) src).getShops(), shops, CldSapKBDParm.CldNearBean.class);
			((CldSapKBDParm.CldNearCoupon) dst).setShops(shops);
		}
	}

	/**
	 * Returns the field from the most derived class that declares the name, or null if no class up
	 * to Object does.
	 */
	private static Field findField(Class<?> cls, String name) {
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		return null;
	}

	/**
	 * Appends to dst without clearing it. An element that copy cannot convert is dropped, so dst
	 * may grow by fewer items than src holds, and a null list on either side does nothing.
	 */
	public static <T> void copyAll(List<?> src, List<T> dst, Class<T> cls) {
		if (src == null || dst == null) {
			return;
		}
		for (Object s : src) {
			T t = copy(s, cls);
			if (t != null) {
				dst.add(t);
			}
		}
	}

	/** 团购（type 1，入count[0]）或优惠券（type 2，入count[1]）数量 */
	public CldSapReturn getGroupCouponCount(String city, String poiid, String keyword, int type, long x, long y,
			int range, int page, int pageSize, int sort, int format, String fields, String source, int[] count) {
		CldSapReturn request = of(com.belbetra.ols.module.bd.CldSapKBDevelop.getPoiGCInfor(city, poiid, keyword,
				type, x, y, range, page, pageSize, sort, format, fields, source));
		ProtBDCGcount prot = get(request, ProtBDCGcount.class, "getGCcount");
		// count is written only for a parsed reply with errCode 0 and both nested data levels
		// present; otherwise it keeps the caller's values.
		if (prot != null && request.errCode == 0 && prot.data != null && prot.data.data != null
				&& count != null) {
			// Type 2 goes to count[1], and type 1 or any other value goes to count[0]. For
			// example, type 2 with a length-1 array writes nothing, because index 1 is out of
			// range.
			int index = type == 2 ? 1 : 0;
			if (index < count.length) {
				count[index] = prot.data.data.coupon_num;
			}
		}
		return request;
	}

	/** 团购、优惠券详情 */
	public CldSapReturn getGroupCouponDetails(String id, int type, int format, String fields, String source,
			CldSapKBDParm.CldNearCoupon detail) {
		CldSapReturn request = of(com.belbetra.ols.module.bd.CldSapKBDevelop.getGCDetail(id, type, format,
				fields, source));
		ProtBDGCDetail prot = get(request, ProtBDGCDetail.class, "getGCDetails");
		// Copies whenever a reply parsed, without checking errCode; protParse fills the module
		// coupon, and copyInto moves it and its shops into detail.
		if (prot != null && detail != null) {
			CldSapKBDevelopParm.CldNearCoupon coupon = new CldSapKBDevelopParm.CldNearCoupon();
			prot.protParse(coupon, type);
			copyInto(coupon, detail);
		}
		return request;
	}

	/** 周边团购（type 1）或优惠券（type 2）列表 */
	public CldSapReturn getGroupCouponList(String city, long poiid, String keyword, int type, long x, long y,
			int range, int page, int pageSize, int sort, int format, String fields, String source,
			List<CldSapKBDParm.CldNearCoupon> coupons) {
		CldSapReturn request = of(com.belbetra.ols.module.bd.CldSapKBDevelop.getPoiGCInfor(city,
				String.valueOf(poiid), keyword, type, x, y, range, page, pageSize, sort, format, fields,
				source));
		ProtBDGC prot = get(request, ProtBDGC.class, "getGCList");
		if (prot != null) {
			List<CldSapKBDevelopParm.CldNearCoupon> list = new ArrayList<CldSapKBDevelopParm.CldNearCoupon>();
			prot.protParse(list);
			copyAll(list, coupons, CldSapKBDParm.CldNearCoupon.class);
		}
		return request;
	}

	/** POI的团购优惠：type 0全部，1团购，2优惠券 */
	public CldSapReturn getPoiGroupCoupon(String poiid, int page, int type, int format, String fields,
			String source, List<CldSapKBDParm.CldNearCoupon> coupons) {
		CldSapReturn request = of(com.belbetra.ols.module.bd.CldSapKBDevelop.getPoiGroupCoupon(poiid, page, type,
				format, fields, source));
		List<CldSapKBDevelopParm.CldNearCoupon> list = new ArrayList<CldSapKBDevelopParm.CldNearCoupon>();
		// Type chooses the reply shape: 1 gives groups only, 2 gives coupons only, and any other
		// value gives both, groups first and then coupons.
		if (type == 1) {
			ProtPoiG prot = get(request, ProtPoiG.class, "getPoiGC");
			if (prot != null) {
				prot.protParseGroup(list);
			}
		} else if (type == 2) {
			ProtPoiC prot = get(request, ProtPoiC.class, "getPoiGC");
			if (prot != null) {
				prot.protParseCoupon(list);
			}
		} else {
			ProtPoiGC prot = get(request, ProtPoiGC.class, "getPoiGC");
			if (prot != null) {
				prot.protParseGroup(list);
				prot.protParseCoupon(list);
			}
		}
		copyAll(list, coupons, CldSapKBDParm.CldNearCoupon.class);
		return request;
	}

	/** 酒店报价：srcId为空时取数据源列表（入sources），否则取该数据源的房型报价（入rooms） */
	public CldSapReturn getRatePlan(String poiid, int page, String checkIn, String checkOut, int format,
			String fields, String source, List<CldSapKBDParm.HotelRoom> rooms,
			List<CldSapKBDParm.CldDataSource> sources, String srcId) {
		CldSapReturn request = of(com.belbetra.ols.module.bd.CldSapKBDevelop.getRatePlan(poiid, page, checkIn,
				checkOut, format, fields, source, srcId));
		// TextUtils.isEmpty treats null and "" alike, so either one asks for data sources.
		if (TextUtils.isEmpty(srcId)) {
			ProtBDDataSource prot = get(request, ProtBDDataSource.class, "getRatePlanDS");
			if (prot != null) {
				List<CldSapKBDevelopParm.CldDataSource> list = new ArrayList<CldSapKBDevelopParm.CldDataSource>();
				prot.protParse(list);
				copyAll(list, sources, CldSapKBDParm.CldDataSource.class);
			}
		} else {
			ProtBDRoom prot = get(request, ProtBDRoom.class, "getRatePlanRM");
			if (prot != null) {
				List<CldSapKBDevelopParm.HotelRoom> list = new ArrayList<CldSapKBDevelopParm.HotelRoom>();
				prot.protParse(list);
				copyAll(list, rooms, CldSapKBDParm.HotelRoom.class);
			}
		}
		return request;
	}

	/** 酒店（type 101）或餐饮（type 102）详情 */
	public CldSapReturn getPoiDetails(String poiid, int type, int format, String fields, String source,
			CldSapKBDParm.CldNearBean bean) {
		CldSapReturn request = of(com.belbetra.ols.module.bd.CldSapKBDevelop.getHCDetail(poiid, type, format,
				fields, source));
		CldSapKBDevelopParm.CldNearBean detail = new CldSapKBDevelopParm.CldNearBean();
		// Only 101 uses the hotel parser; 102 and any other type use the restaurant parser.
		if (type == 101) {
			ProtHotelDetail prot = get(request, ProtHotelDetail.class, "getHotelDetail");
			if (prot != null) {
				prot.protParse(detail, type);
			}
		} else {
			ProtCaterDetail prot = get(request, ProtCaterDetail.class, "getCaterDetail");
			if (prot != null) {
				prot.protParse(detail, type);
			}
		}
		// Copying depends on errCode 0 rather than on prot, so a nonzero code leaves bean
		// untouched.
		if (request.errCode == 0 && bean != null) {
			copyInto(detail, bean);
		}
		return request;
	}

	/** 周边酒店；总数入count[0] */
	public CldSapReturn getHotelList(long x, long y, long r, long radius, int range, int page, int pageSize,
			int sel, int format, String fields, String source, List<CldSapKBDParm.CldNearBean> beans,
			int[] count) {
		CldSapReturn request = of(com.belbetra.ols.module.bd.CldSapKBDevelop.getHotelList(x, y, r, radius, range,
				page, pageSize, sel, format, fields, source));
		ProtBDHotel prot = get(request, ProtBDHotel.class, "searchHotels");
		if (prot != null) {
			// The total goes into count[0] only when the array has room; the beans are appended
			// either way once the reply has parsed.
			if (count != null && count.length > 0) {
				count[0] = prot.all;
			}
			List<CldSapKBDevelopParm.CldNearBean> list = new ArrayList<CldSapKBDevelopParm.CldNearBean>();
			prot.protParse(list);
			copyAll(list, beans, CldSapKBDParm.CldNearBean.class);
		}
		return request;
	}
}
