/*
 * Builds the requests of the traffic and area-picture services without sending them. Each method
 * starts from getBaseParams (duid, apptype, prover), adds its own fields in insertion order, and
 * hands the map to CldOlsNetUtils with the RTI server address plus a script name. getRoadTmcImg is
 * the only method that builds a POST; all the others build GET requests. The returned CldKReturn
 * carries the request for the caller to send.
 */
package com.belbetra.ols.module.rti;

import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.rti.bean.CldCellUidBean;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsNetUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Request builders of the RTI, TMC and scenic-area services. The .ums services answer in the
 * binary umsa format, the others in json.
 */
public class CldSapKRti {

	/** 按道路名查路况 */
	public static CldKReturn searchRoadTmcByKeyword(String keyword, String region) {
		// keyword and region go in as given; nothing here checks for null or empty values.
		Map<String, Object> map = getBaseParams();
		map.put("keyword", keyword);
		map.put("region", region);
		return CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrRTI() + "search_road_tmc.php");
	}

	/** 按地点名查周边路况 */
	public static CldKReturn searchPoiTmcByKeyword(String keyword, String region) {
		Map<String, Object> map = getBaseParams();
		map.put("keyword", keyword);
		map.put("region", region);
		return CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrRTI() + "search_poi_tmc.php");
	}

	/** 道路路况图，道路列表以json post */
	public static CldKReturn getRoadTmcImg(List<CldCellUidBean> cellUids, int level) {
		// A null cellUids throws NullPointerException in the loop. An empty list still sends a
		// request, with an empty roads list.
		Map<String, Object> map = getBaseParams();
		List<Map<String, Object>> roads = new ArrayList<Map<String, Object>>();
		for (CldCellUidBean bean : cellUids) {
			// A LinkedHashMap keeps cellid before uid in each road entry. The roads list follows
			// the order of cellUids.
			Map<String, Object> road = new LinkedHashMap<String, Object>();
			road.put("cellid", bean.cellId);
			road.put("uid", bean.uid);
			roads.add(road);
		}
		map.put("roads", roads);
		map.put("level", level);
		return CldOlsNetUtils.getPostParms(map, CldDalKConfig.getNaviSvrRTI() + "get_road_tmc_img.ums", "");
	}

	/** 点周边的路况图 */
	public static CldKReturn getPoiTmcImg(int x, int y, int level) {
		Map<String, Object> map = getBaseParams();
		map.put("x", x);
		map.put("y", y);
		map.put("level", level);
		// The .ums script replies in umsa, and CldSapKRtiParse.covertTmcPic returns the image body
		// of such a reply.
		return CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrRTI() + "get_poi_tmc_img.ums");
	}

	/** 支持图块的城市 */
	public static CldKReturn getSupportDistList(int type) {
		Map<String, Object> map = getBaseParams();
		map.put("type", type);
		return CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrRTI() + "get_spic_dist_list.php");
	}

	/** 城市的图块区域 */
	public static CldKReturn getSpicAreaListByCity(int cityId, int areaType) {
		Map<String, Object> map = getBaseParams();
		map.put("cityid", cityId);
		map.put("areatype", areaType);
		return CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrRTI() + "get_spic_area_list.php");
	}

	/** 图块图片 */
	public static CldKReturn getSpicAreaImg(int areaId, int cityId, int areaType) {
		Map<String, Object> map = getBaseParams();
		map.put("areaid", areaId);
		map.put("cityid", cityId);
		map.put("areatype", areaType);
		// The reply is umsa; covertSpicAreaPic reads the area id, city id, time and the two
		// pictures from its body.
		return CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrRTI() + "get_spic_area_img.ums");
	}

	/** 图块区域的路况描述 */
	public static CldKReturn getSpicAreaInfo(int areaId, int cityId) {
		Map<String, Object> map = getBaseParams();
		map.put("areaid", areaId);
		map.put("cityid", cityId);
		return CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrRTI() + "get_spic_area_info.php");
	}

	/**
	 * 路况问答：按名称（道路、地点或区域）查路况，x、y为当前位置；type 0、1返回描述与路况图，2另返回位置与路段形状
	 */
	public static CldKReturn getRtiByName(String name, int x, int y, int type) {
		// type is sent as given; nothing here limits it to 0, 1 or 2.
		Map<String, Object> map = getBaseParams();
		map.put("name", name);
		map.put("x", x);
		map.put("y", y);
		map.put("type", type);
		return CldOlsNetUtils.getGetParms(map, CldDalKConfig.getNaviSvrRTI() + "get_rti_by_name.ums");
	}

	/**
	 * Each call returns a new LinkedHashMap, so adding fields for one request never affects
	 * another. The three common fields always come first in the query.
	 */
	private static Map<String, Object> getBaseParams() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("duid", CldKDeviceAPI.getDuid());
		map.put("apptype", CldOlsEnv.getInstance().getApptype());
		map.put("prover", CldOlsEnv.getInstance().getProver());
		return map;
	}
}
