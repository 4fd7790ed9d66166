/*
 * Builds, without sending anything, the GET request for each business service. Every method starts
 * from getPubMap's shared keys and adds its own query keys. It then lets get() join the endpoint
 * name to the configured business server address. The returned CldKReturn carries the url; sending
 * and parsing happen in the caller. Optional strings such as fields and source go through
 * CldSapParser.putStringToMap, while ids and numbers are put directly. Six endpoints that need
 * only an id share getDetail.
 */
package com.belbetra.ols.module.bd;

import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsNetUtils;
import com.belbetra.olsbase.CldSapParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Request urls of the business (open platform) services. String arguments that are null are
 * left out.
 */
public class CldSapKBDevelop {

	/**
	 * Sent as apiver on every request through getPubMap.
	 */
	private static final int APIVER = 1;

	/**
	 * Builds a fresh map on each call, so keys one request adds never reach another. format is
	 * sent as rsformat. apptype and prover come from CldOlsEnv and duid from CldKDeviceAPI, all
	 * read at call time.
	 */
	private static Map<String, Object> getPubMap(int format) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("apiver", APIVER);
		map.put("rsformat", format);
		map.put("apptype", CldOlsEnv.getInstance().getApptype());
		map.put("prover", CldOlsEnv.getInstance().getProver());
		map.put("duid", CldKDeviceAPI.getDuid());
		return map;
	}

	/**
	 * The endpoint name is appended to the base as is, so the value from
	 * CldDalKConfig.getNaviSvrBD() must be a prefix that a file name can follow directly.
	 */
	private static CldKReturn get(Map<String, Object> map, String api) {
		return CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrBD() + api);
	}

	/**
	 * POI（或城市、关键字）周边的团购（type 1）或优惠券（type 2）
	 *
	 * @param range 范围，米
	 * @param sort 排序
	 * @param format 返回格式
	 * @param fields 返回字段
	 * @param source 数据来源
	 */
	public static CldKReturn getPoiGCInfor(String city, String poiid, String keyword, int type, long x, long y,
			int range, int page, int pageSize, int sort, int format, String fields, String source) {
		// x, y, range, page, psize and sort are primitives put directly, so they are sent even
		// when the search is by city or keyword alone. For example, pageSize 20 goes out as
		// psize=20.
		Map<String, Object> map = getPubMap(format);
		CldSapParser.putStringToMap(map, "city", city);
		CldSapParser.putStringToMap(map, "poiid", poiid);
		CldSapParser.putStringToMap(map, "keyword", keyword);
		map.put("type", type);
		map.put("x", x);
		map.put("y", y);
		map.put("range", range);
		map.put("page", page);
		map.put("psize", pageSize);
		map.put("sort", sort);
		CldSapParser.putStringToMap(map, "fields", fields);
		CldSapParser.putStringToMap(map, "source", source);
		return get(map, "get_gc_list.php");
	}

	/** 团购、优惠券详情 */
	public static CldKReturn getGCDetail(String id, int type, int format, String fields, String source) {
		Map<String, Object> map = getPubMap(format);
		// id is put directly, unlike fields and source, so a null id stays in the map as a key
		// with a null value.
		map.put("id", id);
		map.put("type", type);
		CldSapParser.putStringToMap(map, "fields", fields);
		CldSapParser.putStringToMap(map, "source", source);
		return get(map, "get_gc_detail.php");
	}

	/** POI的团购优惠：type 0全部，1团购，2优惠券 */
	public static CldKReturn getPoiGroupCoupon(String poiid, int page, int type, int format, String fields,
			String source) {
		Map<String, Object> map = getPubMap(format);
		// poiid and page are put directly; only fields and source go through putStringToMap.
		map.put("poiid", poiid);
		map.put("page", page);
		map.put("type", type);
		CldSapParser.putStringToMap(map, "fields", fields);
		CldSapParser.putStringToMap(map, "source", source);
		return get(map, "get_poi_gc.php");
	}

	/** 酒店报价；srcId为空时返回数据源列表 */
	public static CldKReturn getRatePlan(String poiid, int page, String checkIn, String checkOut, int format,
			String fields, String source, String srcId) {
		Map<String, Object> map = getPubMap(format);
		map.put("poiid", poiid);
		map.put("page", page);
		CldSapParser.putStringToMap(map, "checkin", checkIn);
		CldSapParser.putStringToMap(map, "checkout", checkOut);
		CldSapParser.putStringToMap(map, "fields", fields);
		CldSapParser.putStringToMap(map, "source", source);
		// srcId is the only argument that separates the two kinds of reply. It goes through
		// putStringToMap like checkin and checkout.
		CldSapParser.putStringToMap(map, "srcid", srcId);
		return get(map, "get_rate_plan.php");
	}

	/** 酒店（type 101）或餐饮（type 102）详情 */
	public static CldKReturn getHCDetail(String poiid, int type, int format, String fields, String source) {
		Map<String, Object> map = getPubMap(format);
		map.put("poiid", poiid);
		map.put("type", type);
		CldSapParser.putStringToMap(map, "fields", fields);
		CldSapParser.putStringToMap(map, "source", source);
		return get(map, "get_hc_detail.php");
	}

	/** 周边酒店；r为行政区，radius为范围 */
	public static CldKReturn getHotelList(long x, long y, long r, long radius, int range, int page, int pageSize,
			int sel, int format, String fields, String source) {
		// The key names match the parameters except pageSize, which is sent as psize, as in
		// getPoiGCInfor.
		Map<String, Object> map = getPubMap(format);
		map.put("x", x);
		map.put("y", y);
		map.put("r", r);
		map.put("radius", radius);
		map.put("range", range);
		map.put("page", page);
		map.put("psize", pageSize);
		map.put("sel", sel);
		CldSapParser.putStringToMap(map, "fields", fields);
		CldSapParser.putStringToMap(map, "source", source);
		return get(map, "get_hotel_list.php");
	}

	public static CldKReturn getHouseDetail(String id, int format, String fields, String source) {
		return getDetail("get_house_detail.php", id, format, fields, source);
	}

	public static CldKReturn getCDZDetail(String id, int format, String fields, String source) {
		return getDetail("get_cdz_detail.php", id, format, fields, source);
	}

	public static CldKReturn getSuperCarDetail(String id, int format, String fields, String source) {
		return getDetail("get_supercar_detail.php", id, format, fields, source);
	}

	public static CldKReturn getBeerDetail(String id, int format, String fields, String source) {
		return getDetail("get_bear_detail.php", id, format, fields, source);
	}

	public static CldKReturn getParkDetail(String id, int format) {
		// Passes null for fields and source, so only the shared keys and id are sent.
		return getDetail("get_park_detail.php", id, format, null, null);
	}

	/** 网站认证的令牌 */
	public static CldKReturn getNetStoken(String id, int format) {
		return getDetail("get_net_stoken.php", id, format, null, null);
	}

	/** 活动页地址 */
	public static CldKReturn getIRunUrl(int format) {
		// Sends only the shared keys, with no id or type.
		return get(getPubMap(format), "get_irun_url.php");
	}

	/**
	 * Shared by the house, charging station, car service, beer, park and net token requests, which
	 * differ only in the endpoint name and in whether fields and source are given.
	 */
	private static CldKReturn getDetail(String api, String id, int format, String fields, String source) {
		Map<String, Object> map = getPubMap(format);
		map.put("id", id);
		CldSapParser.putStringToMap(map, "fields", fields);
		CldSapParser.putStringToMap(map, "source", source);
		return get(map, api);
	}
}
