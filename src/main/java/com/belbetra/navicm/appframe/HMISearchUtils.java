/*
 * Runs the navigation engine's POI search through the HPPOISearchAPI taken from an HPSysEnv, and
 * converts coordinates to place names and district IDs. Most search methods first clear a numbered
 * result slot, then search around the map centre and return a count. getPOIItems and
 * getDistrictItems then copy that slot's entries into a caller's list, as slot 3 does for
 * districts. Lookups by coordinate answer through callbacks that write the static fields below and
 * forward the outcome through HFModesManager.sendMessage, with ulParam as the message code. A
 * ulParam of 20000 marks a road-name reply and 10000 is ignored.
 */
package com.belbetra.navicm.appframe;

import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.appframe.HMICoreRecall.CLDGetCity;
import com.belbetra.navicm.appframe.HMIModeUtils.HMIGlobalVars;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPDefine.HPLongResult;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPPOISearchAPI.HPPSDistrictInfo;
import hmi.packages.HPPOISearchAPI.HPPSTypeInfo;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;

public class HMISearchUtils {
    /** crossRoads 地址情况变更的请求码 */
    public static final int REQUEST_CODE_CROSSROADS_FEEDBACK = 1002;
    /** switchCity 地址情况变更的请求码 */
    public static final int REQUEST_CODE_SWITCHCITY_FEEDBACK = 1001;
    /** areaFeedback 地址情况变更的请求码 */
    public static final int REQUEST_CODE_AEAR_FEEDBACK = 1003;
    /** 交叉路口索引 */
    public static final String TOKEN_CROSSROADS_IDX = "crossRoadsIdx";
    /** 交叉路口名称 */
    public static final String TOKEN_CROSSROADS_NAME = "crossRoadsName";
    /** 搜索关键字 */
    public static final String TOKEN_CROSSROADS_KEYWORDS = "searchKeyWords";

    /** 区县名称 */
    public static final String TOKEN_DISTRICT_NAME = "districtName";

    /** 区县id */
    public static final String TOKEN_DISTRICT_ID = "districtId";

    /**
     * Callback for road-name requests, routed by ulParam. 10000 is dropped. 20000 stores the name
     * in mSearchRoadNameResult, or the localized no-result text when the name is null. Any other
     * value caches the district ID and return code and posts a message with that code and the
     * district ID.
     */
    static HPPOISearchAPI.HPPSGetNearestInfoInterface poiSearchCb = new HPPOISearchAPI.HPPSGetNearestInfoInterface() {
        public void OnGetNearestInfo(int lRet, int ulParam, java.lang.String out_puiName, int lDistrictID) {
            Log.i("OnGetNearestInfo", "lRet: " + lRet + ", ulParam: " + ulParam
                    + ", out_puiName: " + out_puiName
                    + ", lDistrictID: " + lDistrictID);
            String noResult = NaviAppUtil.getString(R.string.search_no_result);
            if (10000 != ulParam) {
                if (20000 == ulParam) {
                    if (out_puiName == null) {
                        out_puiName = noResult;
                    }
                    mSearchRoadNameResult = out_puiName;
                } else {
                    System.out.println("HPPSGetNearestInfoInterface lDistrictID --" + lDistrictID);
                    miSearchDistrictID = lDistrictID;
                    miSearchDistrictRet = lRet;
                    HFModesManager.sendMessage(null, ulParam, lDistrictID, null);
                }
            }
        }
    };

    /**
     * Written only by the callbacks and cleared by getNearestRoadName before each request.
     */
    private static String mSearchRoadNameResult = null;
    /**
     * District ID from the last completed lookup; cache hits in getDistrictIDByCoord hand it out,
     * so until a lookup completes they return this seed value.
     */
    private static int miSearchDistrictID = 440300;
    /**
     * Return code of the last lookup; the cache in getDistrictIDByCoord is used only while this is
     * zero or more, and a failed request sets it to -1.
     */
    private static int miSearchDistrictRet = 0;
    /**
     * Last coordinate sent for a district lookup; the next request is compared with it to decide
     * whether the cached district can be reused.
     */
    private static HPWPoint mSearchDistrictPoint = new HPWPoint();

    /**
	 * 获取地图中心点坐标
	 */
	public static HPWPoint getCenterWPoint(HPSysEnv sysEnv) {
		HPMapView pMapView = sysEnv.getMapView();
		HPWPoint ptCentre = new HPWPoint();
		// Cursor mode 0 reads centre 0 of the view and any other mode reads centre 1; the same
		// choice is repeated in every search method below.
		if (pMapView.getCursorMode() == 0) {
			pMapView.getCenter(0, ptCentre);
		} else {
			pMapView.getCenter(1, ptCentre);
		}
		return ptCentre;
	}

	/**
	 * 获取地图中心点名称
	 */
	public static String getCenterPoiName(HPSysEnv sysEnv) {
		return getNearestName(getCenterWPoint(sysEnv));
	}

	/**
	 * Clears slot 1 and searches the keyword around the map centre, limited to the current
	 * district. When the count is positive the results are sorted, and the count is returned
	 * unchanged.
	 */
	public static int searchKeyWords(HPSysEnv sysEnv, String keyWords) {
		int result = 0;
		HPMapView pMapView = sysEnv.getMapView();
		HPPOISearchAPI pPOISearchApi = sysEnv.getPOISearchAPI();
		HPWPoint ptCentre = new HPWPoint();
		pPOISearchApi.cleanResult(1);
		if (pMapView.getCursorMode() == 0) {
			pMapView.getCenter(0, ptCentre);
		} else {
			pMapView.getCenter(1, ptCentre);
		}
		// 获取当前所在的区县ID
		int lDistrictID = HMIModeUtils.getCurrentDistrictId(sysEnv);
		result = pPOISearchApi
		        .search(keyWords, 0, ptCentre, lDistrictID, null, 0);
		if (result > 0) {
			pPOISearchApi.sort(0);
		}
		return result;
	}

	/**
	 * The caller's ptCentre is used only when isReturn is true and both of its coordinates are
	 * above zero; in that case slot 6 is not cleared, so earlier results stay. For example,
	 * isReturn false with the point (500, 600) still searches around the map centre after clearing
	 * slot 6. The category comes from hmiGvp.position, and the radius comes from
	 * hmiGvp.nearByRadius.
	 */
	public static int searchNearByPoi(HPSysEnv sysEnv, String keyWords,
	        HPWPoint ptCentre, boolean isReturn) {
		HMIGlobalVars hmiGvp = (HMIGlobalVars) sysEnv.getHmiGvp();
		HPPOISearchAPI.HPPSTypeInfo pTypeInfo = new HPPSTypeInfo();
		HPPOISearchAPI pPOISearchApi = sysEnv.getPOISearchAPI();
		HPMapView pMapView = sysEnv.getMapView();
		HPWPoint HPwcentre = ptCentre;
		if (!isReturn
		        || (null == HPwcentre || 0 >= HPwcentre.getX() || 0 >= HPwcentre
		                .getY())) {
			HPwcentre = new HPWPoint();
			pPOISearchApi.cleanResult(6);
			if (pMapView.getCursorMode() == 0) {
				pMapView.getCenter(0, HPwcentre);
			} else {
				pMapView.getCenter(1, HPwcentre);
			}
		}
		// The type entry is always fetched, but it is passed on only when position is below 10;
		// from 10 upward the search gets a null type.
		pPOISearchApi.getTypeInfoItem(1, 1, hmiGvp.position, pTypeInfo);
		int result = 0;
		if (hmiGvp.position < 10)
			result = pPOISearchApi.searchNearby(pTypeInfo, "", 0, HPwcentre,
			        hmiGvp.nearByRadius);
		else
			result = pPOISearchApi.searchNearby(null, "", 0, HPwcentre,
			        hmiGvp.nearByRadius);
		return result;
	}

	/**
	 * Same centre fallback as searchNearByPoi but with no isReturn flag, so any point with both
	 * coordinates above zero is used. The category is given directly by the type ID instead of by
	 * the list position.
	 */
	public static int searchNearMoreByPoi(HPSysEnv sysEnv, String keyWords,
	        long id, HPWPoint ptCentre) {
		HMIGlobalVars hmiGvp = (HMIGlobalVars) sysEnv.getHmiGvp();
		HPPOISearchAPI.HPPSTypeInfo pTypeInfo = new HPPSTypeInfo();
		HPPOISearchAPI pPOISearchApi = sysEnv.getPOISearchAPI();
		HPMapView pMapView = sysEnv.getMapView();
		HPWPoint HPwcentre = ptCentre;
		if (null == HPwcentre || 0 >= HPwcentre.getX()
		        || 0 >= HPwcentre.getY()) {
			HPwcentre = new HPWPoint();
			pPOISearchApi.cleanResult(6);
			if (pMapView.getCursorMode() == 0) {
				pMapView.getCenter(0, HPwcentre);
			} else {
				pMapView.getCenter(1, HPwcentre);
			}
		}
		pTypeInfo.setID(id);
		int result = 0;
		result = pPOISearchApi.searchNearby(pTypeInfo, "", 0, HPwcentre,
		        hmiGvp.nearByRadius);
		return result;
	}

	/**
	 * Always clears slot 7 and fills pTypeInfo from hmiGvp.position, which must be below 9 for the
	 * type to be passed; otherwise a null type goes to searchAlongRoute.
	 */
	public static int searchAlongByPoi(HPSysEnv sysEnv, String keyWords) {
		HMIGlobalVars hmiGvp = (HMIGlobalVars) sysEnv.getHmiGvp();
		HPPOISearchAPI.HPPSTypeInfo pTypeInfo = new HPPSTypeInfo();
		HPPOISearchAPI pPOISearchApi = sysEnv.getPOISearchAPI();
		HPMapView pMapView = sysEnv.getMapView();
		HPWPoint HPwcentre = new HPWPoint();
		pPOISearchApi.cleanResult(7);
		if (pMapView.getCursorMode() == 0) {
			pMapView.getCenter(0, HPwcentre);
		} else {
			pMapView.getCenter(1, HPwcentre);
		}
		pPOISearchApi.getTypeInfoItem(1, 1, hmiGvp.position, pTypeInfo);
		int result = 0;
		if (hmiGvp.position < 9) {
			result = pPOISearchApi.searchAlongRoute(pTypeInfo, "", 0, 80, 10099);
		}
		else {
			result = pPOISearchApi.searchAlongRoute(null, "", 0, 80, 10099);
		}
		return result;
	}

	/**
	 * An idx of -1 starts a fresh crossroad search: it clears slot 8 and searches the keyword in
	 * the current district. Any other idx asks for the crossings of that earlier result item
	 * without clearing, so it relies on a prior keyword search. Positive counts are sorted in both
	 * cases.
	 */
	public static int searchCrossRoads(HPSysEnv sysEnv, String keyWords,
	        int idx) {
		HPPOISearchAPI pPOISearchApi = sysEnv.getPOISearchAPI();
		int result = 0;
		int lDistrictID = HMIModeUtils.getCurrentDistrictId(sysEnv);
		if (idx == -1) {
			pPOISearchApi.cleanResult(8);
			result = pPOISearchApi.searchCrossRoad(keyWords, 0, lDistrictID);
		} else {
			result = pPOISearchApi.searchCross(idx, "", 0);
		}
		if (result > 0) {
			pPOISearchApi.sort(0);
		}
		return result;
	}

	/**
	 * Fills a district record for districtId and returns its parent ID.
	 */
	public static long getParentDistrictID(HPSysEnv sysEnv, int districtId) {
		HPPSDistrictInfo pDistrictInfo = new HPPSDistrictInfo();
		sysEnv.getPOISearchAPI().getDistrictInfo(districtId, pDistrictInfo,
		        null);
		return pDistrictInfo.getParentID();
	}

	public static long getCurrentDistrictID(HPSysEnv sysEnv) {
		HPPOISearchAPI pPoiSearch = sysEnv.getPOISearchAPI();
		long cityId = pPoiSearch.getCurrentDistrictID();
		return cityId;
	}
	
	/**
	 * Same as getParentDistrictID, applied to the engine's current district.
	 */
	public static long getCurrentParentDistrictId(HPSysEnv sysEnv) {
	    HPPSDistrictInfo districtInfo = new HPPSDistrictInfo();
        HPPOISearchAPI pPoiSearch = sysEnv.getPOISearchAPI();
        pPoiSearch.getDistrictInfo(pPoiSearch.getCurrentDistrictID(), districtInfo, null);
        return districtInfo.getParentID();
	}

	/**
	 * Clears slot 3 and lists the child districts of districtID; read them with getDistrictItems.
	 */
	public static int searchDistrict(HPSysEnv sysEnv, int districtID) {
		HPPOISearchAPI pPOISearchApi = sysEnv.getPOISearchAPI();
		pPOISearchApi.cleanResult(3);
		return pPOISearchApi.searchChildrenDistrict(null, 0, districtID);
	}

	/**
	 * Empties the list first, then appends a new record for each entry in slot 3. A count of zero
	 * or less leaves the list empty and returns 0.
	 */
	public static int getDistrictItems(HPSysEnv sysEnv,
	        ArrayList<HPPSDistrictInfo> district) {
		district.clear();
		HPPOISearchAPI pPOISearchApi = sysEnv.getPOISearchAPI();
		int result = pPOISearchApi.getResultNum(3);
		if (result > 0) {
			for (int i = 0; i < result; i++) {
				HPPOISearchAPI.HPPSDistrictInfo pItem = new HPPSDistrictInfo();
				pPOISearchApi.getDCItem(i, pItem, null);
				district.add(pItem);
			}
		}

		return district.size();
	}

	/**
	 * The engine is queried only when online support is off; otherwise null is returned, so
	 * getCenterPoiName also yields null then.
	 */
	public static String getNearestName(HPWPoint point) {
        String result = null;

        if (!NaviAppCtx.isSupportOnline()) {
            HPPOISearchAPI pPOISearchApi = NaviAppCtx.getHPSysEnv()
                    .getPOISearchAPI();
            result = pPOISearchApi.getNearestName(point);
        }
		return result;
	}

    /**
     * Clears the shared name and starts an asynchronous road-name request tagged 20000, so
     * poiSearchCb stores the name. The method returns the field immediately, so the result is
     * non-null only if the callback has already run; a later reply lands in the field after this
     * call has returned null.
     */
    public static String getNearestRoadName(HPWPoint point) {
        HPPOISearchAPI pPOISearchApi = NaviAppCtx.getHPSysEnv()
                .getPOISearchAPI();
		HPWPoint destinationCentre = point;
        mSearchRoadNameResult = null;
		pPOISearchApi
                .asyncGetNearestRoadName(
                        destinationCentre,
                        200,
                        poiSearchCb,
                        20000);

        return mSearchRoadNameResult;
	}

    /**
     * Returns {request result, previous return code}; both stay -1 for a null point or a cache
     * hit. On a cache hit the answer goes to the first non-null target: the out holder, then
     * cldGetCity_, then a message.
     */
    public static int[] getDistrictIDByCoord(HPWPoint point,
            final HPLongResult out_lpDistrictID, final int ulParam,
            final CLDGetCity cldGetCity_, boolean isCacheSearch) {
        int[] ret = { -1, -1 };
        long destinationCentreX = mSearchDistrictPoint.getX();
        long destinationCentreY = mSearchDistrictPoint.getY();

        // 起终点特定范围避免重复请求
        if (null != point) {
            // A cache hit needs isCacheSearch, both axes within 10000 of the last requested point,
            // and a non-negative last return code. For example, last point (100000, 200000) and
            // new point (105000, 195000) differ by 5000 on each axis, so the cached district is
            // reused.
            if (isCacheSearch
                    && (Math.abs(destinationCentreX - point.getX()) <= 10000
                            && Math.abs(destinationCentreY - point.getY()) <= 10000 && miSearchDistrictRet >= 0)) {
                if (null != out_lpDistrictID) {
                    out_lpDistrictID.setData(miSearchDistrictID);
                } else if (null != cldGetCity_) {
                    cldGetCity_.playCityRoadevent(miSearchDistrictID,
                            String.valueOf(ulParam));
                } else {
                    HFModesManager.sendMessage(null, ulParam,
                            miSearchDistrictID, null);
                }
            }
            else {
                HPPOISearchAPI pPOISearchApi = NaviAppCtx.getHPSysEnv()
                        .getPOISearchAPI();
                // Records the previous lookup's return code before the new request can change it.
                ret[1] = miSearchDistrictRet;
                int result = pPOISearchApi
                        .asyncGetDistrictIDByCoord(
                                point,
                                20,
                                new HPPOISearchAPI.HPPSGetNearestInfoInterface() {
                                    public void OnGetNearestInfo(int lRet,
                                            int ulParam, String out_puiName,
                                            int lDistrictID) {
                                        Log.i("OnGetNearestInfo", "lRet: " + lRet + ", ulParam: " + ulParam + ", out_puiName: "
                                                + out_puiName + ", lDistrictID: "
                                                + lDistrictID);
                                        String noResult = NaviAppUtil.getString(R.string.search_no_result);
                                        if(null != cldGetCity_){
                                            miSearchDistrictID = lDistrictID;
                                            miSearchDistrictRet = lRet;
                                            cldGetCity_.playCityRoadevent(lDistrictID,
                                                    String.valueOf(ulParam));
                                        } else if (10000 != ulParam) {
                                            if (20000 == ulParam) {
                                                if (out_puiName == null) {
                                                    out_puiName = noResult;
                                                }
                                                mSearchRoadNameResult = out_puiName;
                                            } else {
                                                System.out.println("HPPSGetNearestInfoInterface lDistrictID --" + lDistrictID);
                                                miSearchDistrictID = lDistrictID;
                                                miSearchDistrictRet = lRet;
                                                HFModesManager.sendMessage(null, ulParam, lDistrictID, null);
                                            }
                                        }
                                    }
                                }, ulParam);
                ret[0] = result;
                // The point is stored before the reply arrives, so the next call compares against
                // it even if this request fails.
                mSearchDistrictPoint.setX(point.getX());
                mSearchDistrictPoint.setY(point.getY());
                // A negative immediate result marks the cache invalid and delivers the negative
                // code in place of a district ID, to cldGetCity_ or as a message.
                if (result < 0) {
                    miSearchDistrictRet = -1;
                    System.out.println("getDistrictIDByCoord--result" + result
                            + "ulParam--" + ulParam);
                    if(null != cldGetCity_){
                        cldGetCity_.playCityRoadevent(result,
                                String.valueOf(ulParam));
                    }else{
                        HFModesManager.sendMessage(null, ulParam, result, null);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Passes ulParam -1 and an out holder, then names whatever ID the holder contains. Only the
     * cache-hit path writes the holder during this call.
     */
    public static String getPoiAreaName(HPSysEnv sysEnv, HPWPoint point,
            boolean isCacheSearch) {
        HPLongResult lpDistrictID = new HPLongResult();
        getDistrictIDByCoord(point, lpDistrictID, -1, null, isCacheSearch);
        return HMIModeUtils.cnv_hmi_GetAdaptiveDistrictName(sysEnv,
                lpDistrictID.getData(), true);
    }

    /**
     * True only for a district with level flag 1 whose name contains one of the listed names as a
     * substring. For example, a level-1 record named "北京市" contains "北京" and returns true.
     */
    public static boolean isMunicipalities(HPPSDistrictInfo currentCity) {
        boolean isMunicipalities = false;
        String[] sMunicipalities = new String[] { "北京", "天津", "上海", "重庆", "香港",
                "澳门" };
        if (null != currentCity
                && (1 == currentCity.getLevelFlag())) {
            String name = currentCity.getName();
            if (null != name && name != "") {
                for (int i = 0; i < sMunicipalities.length; i++){
                    if (name.indexOf(sMunicipalities[i]) > -1) {
                        isMunicipalities = true;
                        break;
                    }
                }
            }
        }

        return isMunicipalities;
    }

    /**
     * Generic form of getDistrictItems for any result slot type. One description object is reused
     * for every item and then dropped; only the HPPOI entries are kept and counted.
     */
    public static int getPOIItems(HPSysEnv sysEnv,
            int type,
            ArrayList<HPPOISearchAPI.HPPOI> items) {
        items.clear();
        HPPOISearchAPI pPOISearchApi = sysEnv.getPOISearchAPI();
        int result = pPOISearchApi.getResultNum(type);
        if (result > 0) {
            HPPOISearchAPI.HPPOIDescription desItem = new HPPOISearchAPI.HPPOIDescription();
            for (int i = 0; i < result; i++) {
                HPPOISearchAPI.HPPOI hPOI = new HPPOISearchAPI.HPPOI();
                pPOISearchApi.getItem(i, hPOI, desItem);
                items.add(hPOI);
            }
        }
        return items.size();
    }

    /**
     * Builds an HTML line with the city and the search text each wrapped in the same “ character
     * and a green font tag, then parses it with Html.fromHtml. For example, "深圳" and "加油站" display
     * as 在“深圳“搜索“加油站“的结果, with both quoted parts in green.
     */
    public static Spanned formateTitle(String cityName, String serContent) {
        StringBuffer sb = new StringBuffer();
        sb.append("在");
        sb.append("<font color='green'>");
        sb.append("“");
        sb.append(cityName);
        sb.append("“");
        sb.append("</font>");
        sb.append("搜索");
        sb.append("<font color='green'>");
        sb.append("“");
        sb.append(serContent);
        sb.append("“");
        sb.append("</font>");
        sb.append("的结果");
        return Html.fromHtml(sb.toString());
    }
}
