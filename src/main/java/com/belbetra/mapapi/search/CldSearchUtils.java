/*
 * Static helpers built on the navigation engine's POI search API cover several jobs: turning
 * shapes into engine points, resolving district IDs into names, parents, levels and address parts,
 * formatting distances and times, and passing asynchronous lookups on to listeners. Most district
 * helpers follow one pattern. They call getDistrictInfo through the global HPSysEnv, then climb
 * the hierarchy through ParentID until a LevelFlag bound is met, with each loop capped at three or
 * five lookups. Six district IDs, the union of isDirectCity and isSpecialRegion, get special
 * handling when rolling up to city or province. Child-district listing runs a search and then
 * reads its results back from the API, so those two steps must go in that order.
 */
package com.belbetra.mapapi.search;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.AddressComponent;
import com.belbetra.mapapi.model.GeoShape;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.model.PoiInfo;
import com.belbetra.mapapi.search.app.api.CldOnPoiDetailSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiDetailOption;
import com.belbetra.mapapi.search.app.model.CldPoiDetailResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.poi.CldPoiSearch;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.typecode.CldTypeCode;
import com.belbetra.utils.CldNumber;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPMathAPI;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CldSearchUtils {
	
	public static String searchId = "";
	
	private static CldPoiSearch poiSearch = CldPoiSearch.newInstance();
	/**
	 * Listener for getCityNameByPointAsync; it receives the short name at index 2 of
	 * getSingleDistrict's result, which stays "" when no entry at city level or above is found.
	 */
	public static interface DistrictListener {
		/**
		 * @param districtName 行政区域名字
		 */
		void onGetDistrictName(String districtName);
	}
	
	/**
	 * Callback of getPoiInforByPoint; the POI argument is null whenever position lookup fails, the
	 * position is null, the detail search errors, or the returned POI has an X of zero or less.
	 */
	public static interface PoiCallBackListener {
		public void onPoiCallBack(final CldPositonInfos.PositionInfor mPositionInfor, boolean isSuccess, CldSearchSpec.CldPoiInfo mPoiInfo);
	}
	
	/**
	 * These values are compared against LevelFlag from getDistrictInfo; a smaller level is a
	 * higher tier, so getSingleDistrict with LEVEL_CITY stops at any entry whose LevelFlag is 1 or
	 * 2.
	 */
	public static class DistrictIdLevel{
        /**省**/
        public static final short LEVEL_PROVINCE = 1;
        /**市**/
        public static final short LEVEL_CITY = 2;
        /**区**/
        public static final short LEVEL_DISTRICT = 3;
	}

	/**
	 * Decodes a delta-encoded shape: the base point is absolute, and each x_diff/y_diff pair is
	 * added to the running raw coordinate before scaling by 3.6 and truncating to int. For base
	 * (100, 200) with x_diff [10, -5] and y_diff [0, 20], the raw points are (100,200), (110,200),
	 * (105,220) and the output is (360,720), (396,720), (378,792). Scaling applies to the running
	 * sum, not to each delta, so truncation does not build up. n deltas yield n+1 points; null
	 * parts or empty or unequal delta arrays yield an empty list.
	 */
	public static List<HPDefine.HPWPoint> covertShape(ProtCommon.GeoShape gpsShape) {
		List<HPDefine.HPWPoint> points = new ArrayList<>();
		if (gpsShape == null) {
			return points;
		}
		ProtCommon.GeoPoint base = gpsShape.base;
		int[] diff_x = gpsShape.x_diff;
		int[] diff_y = gpsShape.y_diff;
		if (diff_x == null || diff_y == null || base == null) {
			return points;
		}
		if (diff_x.length <= 0 || diff_y.length <= 0 || diff_x.length != diff_y.length) {
			return points;
		}
		int x = base.x;
		int y = base.y;
		HPDefine.HPWPoint hpwPoint = new HPDefine.HPWPoint();
		hpwPoint.x = (int) (3.6 * x);
		hpwPoint.y = (int) (3.6 * y);
		points.add(hpwPoint);
		for (int i = 0; i < diff_x.length; i++) {
			x += diff_x[i];
			y += diff_y[i];
			hpwPoint = new HPDefine.HPWPoint();
			hpwPoint.x = (int) (3.6 * x);
			hpwPoint.y = (int) (3.6 * y);
			points.add(hpwPoint);
		}
		return points;
	}

	/**
	 * Copies each LatLng with longitude as x and latitude as y, casting to long, which drops any
	 * fractional part; no scaling is applied, unlike the ProtCommon overload.
	 */
	public static List<HPDefine.HPWPoint> covertShape(GeoShape shape) {
		List<HPDefine.HPWPoint> points = new ArrayList<>();
		if (shape == null || shape.latLngs == null) {
			return points;
		}
		for (LatLng latLng : shape.latLngs) {
			HPDefine.HPWPoint hpwPoint = new HPDefine.HPWPoint();
			hpwPoint.x = (long) latLng.longitude;
			hpwPoint.y = (long) latLng.latitude;
			points.add(hpwPoint);
		}
		return points;
	}

    /**
     * 获取父级行政区划
     * @param env HPSysEnv
     * @param districtId int 当前行政区域Id
     * @return  父级行政区域Id
     */
    public static long getParentDistrictID(HPSysEnv env, int districtId) {
        // The result code of getDistrictInfo is not checked here, so the returned value is
        // whatever ParentID holds in the fresh info object after the call; a null env returns 0.
        if (env == null) {
            return 0;
        }
        long parentId = 0;

        HPPOISearchAPI.HPPSDistrictInfo districtInfo = new HPPOISearchAPI.HPPSDistrictInfo();
        HPPOISearchAPI poiSearchAPI = env.getPOISearchAPI();
        poiSearchAPI.getDistrictInfo(districtId, districtInfo, null);
        parentId = districtInfo.ParentID;
        return parentId;
    }
	
	/**
	 * Returns "" for a null env or a non-zero lookup code; otherwise the full Name, passed through
	 * getNaviIDRecordName, which may overwrite it for two top-level IDs.
	 */
	public static String getDistrictName(HPSysEnv env, int districtId) {
		String districtName = "";
		if(env == null) {
			return districtName;
		} 
		long parentId = 0;
		
		HPPOISearchAPI.HPPSDistrictInfo districtInfo = new HPPOISearchAPI.HPPSDistrictInfo();
		HPPOISearchAPI poiSearchAPI = env.getPOISearchAPI();
		int resultCode = poiSearchAPI.getDistrictInfo(districtId, districtInfo, null);
		if(resultCode == 0) {
			parentId = districtInfo.ParentID; 
			districtName = getNaviIDRecordName(districtInfo);
		}
		return districtName;
	}

    /**
     * Same lookup as getDistrictName but returns pShortName through getNaviIDRecordShortName, so
     * the same two top-level overrides apply.
     */
    public static String getDistrictShortName(HPSysEnv env, int districtId) {
        String districtName = "";
        if(env == null) {
            return districtName;
        }
        long parentId = 0;

        HPPOISearchAPI.HPPSDistrictInfo districtInfo = new HPPOISearchAPI.HPPSDistrictInfo();
        HPPOISearchAPI poiSearchAPI = env.getPOISearchAPI();
        int resultCode = poiSearchAPI.getDistrictInfo(districtId, districtInfo, null);
        if(resultCode == 0) {
            parentId = districtInfo.ParentID;
            districtName = getNaviIDRecordShortName(districtInfo);
        }
        return districtName;
    }

	/**
	 * Uses the global HPSysEnv and returns pShortName as the engine gives it, without the
	 * top-level overrides of the two-argument overload.
	 */
	public static String getDistrictShortName(int districtId) {
		HPSysEnv env = CldNvBaseEnv.getHpSysEnv();
		String districtName = "";
		if(env == null) {
			return districtName;
		} 
		
		HPPOISearchAPI.HPPSDistrictInfo districtInfo = new HPPOISearchAPI.HPPSDistrictInfo();
		HPPOISearchAPI poiSearchAPI = env.getPOISearchAPI();
		int resultCode = poiSearchAPI.getDistrictInfo(districtId, districtInfo, null);
		if(resultCode == 0) {
			districtName = districtInfo.pShortName;
		}
		return districtName;
	}

    /**
     * Only entries with ParentID 0 and ID 150000 or 230000 get a fixed name. The assignment writes
     * into the caller's districtInfo, so its Name stays replaced after this returns. Any other
     * entry's Name is returned untouched.
     */
    public static String getNaviIDRecordName(HPPOISearchAPI.HPPSDistrictInfo districtInfo) {
        // 查询默认结果直接取其Name属性
        int districtId = (int) districtInfo.ID;
        if (districtInfo.ParentID == 0) {
            switch (districtId) {
                case 150000:
                    districtInfo.Name = "内蒙古";
                    break;
                case 230000:
                    districtInfo.Name = "黑龙江";
                    break;
                default:// 其他的保持不变
                    break;
            }
        }
        return districtInfo.Name;
    }

    /**
     * Mirrors getNaviIDRecordName for pShortName, with the same two IDs and the same write-back
     * into the caller's object.
     */
    public static String getNaviIDRecordShortName(HPPOISearchAPI.HPPSDistrictInfo districtInfo) {
        // 查询默认结果直接取其Name属性
        int districtId = (int) districtInfo.ID;
        if (districtInfo.ParentID == 0) {
            switch (districtId) {
                case 150000:
                    districtInfo.pShortName = "内蒙古";
                    break;
                case 230000:
                    districtInfo.pShortName = "黑龙江";
                    break;
                default:// 其他的保持不变
                    break;
            }
        }
        return districtInfo.pShortName;
    }
	
	public static boolean isKcode(String content) {
		if(TextUtils.isEmpty(content)){
			return false;
		}
		HPSysEnv env= CldNvBaseEnv.getHpSysEnv();
		env.getMapView().setCursorMode(1);
		// Trimming and removing every ASCII space lets grouped input such as "5 ABCD 1234" be
		// checked as "5ABCD1234". The pattern then needs exactly nine characters: a leading digit
		// 5 to 8, followed by eight letters or digits from which l, L, o and O are removed by the
		// character-class intersection, so "6abco1234" is rejected.
		content = content.trim();
		content =  content.replaceAll(" ", "");
		return content.matches("[5-8][a-zA-Z0-9&&[^lLoO]]{8}");
	}

	/**
	 * matches() requires the whole string to be ASCII digits, so signs, spaces or decimal points
	 * make it false; empty or null input is rejected before the regex.
	 */
	public static boolean isNumeric(String strIn) {
		if(TextUtils.isEmpty(strIn)){
			return false;
		}
		String regStr ="[0-9]*";
		Pattern compile = Pattern.compile(regStr);
		Matcher matcher = compile.matcher(strIn);
		return matcher.matches();
		  
	  }

	/**
	 * Splits a numeric string into value / 60 and value % 60, each padded to two digits and joined
	 * by a colon: "125" gives "02:05". The first part is not capped, so "6000" gives "100:00".
	 * Input that is empty or not all digits is returned unchanged.
	 */
	public static String formTime(String time) {
		if (!TextUtils.isEmpty(time) && isNumeric(time)) {
			int temp_time = CldNumber.parseInt(time);
			time = "";
			int distance = temp_time / 60;
			time += distance < 10 ? "0" + distance : distance;
			time += ":";
			distance = temp_time % 60;
			time += distance < 10 ? "0" + distance : distance;
		}
		return time;
	}
	
	//根据米算出距离
	public static String getStrByMeterDis(int meter, boolean getRound) {
		// getRound picks ASCII units, otherwise Chinese ones. Tiers go by whole kilometres and
		// always truncate: 1234567 gives "1234km", 12345 gives "12.3km" (one decimal from 345 /
		// 100), 1234 gives "1.23km" (two zero-padded decimals, so 1050 gives "1.05km"), and 999
		// gives "999m". A negative input falls into the metre branch, so -500 gives "-500m".
		String unit = getRound ? "km" : "公里";
		int kilometer = meter / 1000;
		int deciMeter = meter % 1000;
		String disStr = "";
		if (kilometer >= 1000) {
			disStr = String.format("%d%s", kilometer, unit);
		} else if (kilometer >= 10) {
			disStr = String.format("%d.%d%s", kilometer, deciMeter / 100, unit);
		} else if (kilometer >= 1) {
			disStr = String.format("%d.%02d%s", kilometer, deciMeter / 10, unit);
		} else {
			unit = getRound ? "m" : "米";
			disStr = String.format("%d%s", deciMeter, unit);
		}
		return disStr;
	}
	
	/**
	 * Always uses the ASCII units, prefixed with "约", so 1234 gives "约1.23km".
	 */
	public static String getRoundStrByMeterDis(int meter){
		return "约" + getStrByMeterDis(meter, true);
	}
	
	/**
	 * Measures from (x, y) to the current map center via the engine's math API, truncates to whole
	 * metres and formats with the Chinese units.
	 */
	public static String getDistance(int x,int y){
		HPMathAPI mathAPI = CldNvBaseEnv.getHpSysEnv().getMathAPI();
		HPDefine.HPWPoint mapCenter = CldMapApi.getNMapCenter();
		float meter = (float) mathAPI.getLengthByMeter(x, y, (int)mapCenter.x,(int) mapCenter.y);
		return getStrByMeterDis((int) meter, false);
	}
	
	/**
	 * Same measurement as getDistance but returns the raw value as a float.
	 */
	public static float getDistances(int x,int y){
		HPMathAPI mathAPI = CldNvBaseEnv.getHpSysEnv().getMathAPI();
		HPDefine.HPWPoint mapCenter = CldMapApi.getNMapCenter();
		return (float) mathAPI.getLengthByMeter(x, y, (int)mapCenter.x,(int) mapCenter.y);
	}
	
	/**
	 * Distance between two given points, independent of the map center.
	 */
	public static float getDistances(int x,int y,int desX,int desY){
		HPSysEnv env= CldNvBaseEnv.getHpSysEnv();
		HPMathAPI mathAPI = env.getMathAPI();
		return (float) mathAPI.getLengthByMeter(x, y,desX,desY);
	}
	
	/**
	 * Builds the name top-down by climbing the hierarchy: each found entry's name is prepended, so
	 * district, city and province lookups produce province + city + district. The loop always runs
	 * three lookups, and a failed lookup leaves id unchanged, so the next pass retries the same
	 * ID. Names come from cnv_hmi_GetNaviIDRecordName, which prefers the short name.
	 */
	public static String getDistrictFullName(int districtId, boolean finalHasCity) {
		HPSysEnv env= CldNvBaseEnv.getHpSysEnv();
		if (districtId <= 0) {
			return "";
		}
		String retName = new String();
		long id = districtId;
		int count = 0, maxLoop = 3;
		HPPOISearchAPI.HPPSDistrictInfo districtInfo = new HPPOISearchAPI.HPPSDistrictInfo();
		HPDefine.HPWPoint lPos = new HPDefine.HPWPoint();
		HPPOISearchAPI poiSearchAPI = env.getPOISearchAPI();
		while (count < maxLoop) {
			int resultCode = poiSearchAPI.getDistrictInfo((int) id, districtInfo, lPos);
			if(resultCode == 0) {
				id = districtInfo.ParentID;
				String districtName =  cnv_hmi_GetNaviIDRecordName(districtInfo);
				// 最后一个"区"不过滤
				if (finalHasCity && districtName != null && districtName.length() > 0 && !districtName.endsWith("区")) {
					districtName = filterCityName(districtName);
				}
				retName = districtName + retName;
			}
			count++;
		}
		return retName;
	}

	/**
	 * Returns {id, name, shortName} for the first entry whose LevelFlag is at most maxType,
	 * starting at lDistID and climbing through parents for at most five lookups; if none
	 * qualifies, {0, "", ""} comes back. Index 1 comes from getDistrictShortName with the
	 * top-level overrides, index 2 is the raw pShortName. A failed lookup does not move to the
	 * parent, so the same ID is retried until the attempts run out.
	 */
	public static Object[] getSingleDistrict(int lDistID, int maxType) {
        Object[] lReturnInfo = { 0, "", "" };
        HPPOISearchAPI.HPPSDistrictInfo districtInfo = new HPPOISearchAPI.HPPSDistrictInfo();
        HPPOISearchAPI poiSearchAPI = CldNvBaseEnv.getHpSysEnv().getPOISearchAPI();

        int count = 0;
        while(count < 5) {
            int resultCode = poiSearchAPI.getDistrictInfo(lDistID, districtInfo,null);
            if(resultCode == 0) {
                if (districtInfo.LevelFlag <= maxType) {
                    lReturnInfo[0] = lDistID;
                    lReturnInfo[1] = getDistrictShortName(CldNvBaseEnv.getHpSysEnv(), lDistID);
                    lReturnInfo[2] = districtInfo.pShortName;
                    // For a city-level request whose parent is one of the six IDs of isDirectCity
                    // or isSpecialRegion, the parent replaces the result, with its full name from
                    // getDistrictName at index 1. The parent lookup overwrites districtInfo, which
                    // is why index 2 reads pShortName again afterwards.
                    if (maxType == 2) {
                        long idParent = getParentDistrictID(CldNvBaseEnv.getHpSysEnv(), lDistID);
                        if (idParent == 10000 || idParent == 20000 || idParent == 30000 || idParent == 40000 || idParent == 853000 || idParent == 852000) {
                            if ((poiSearchAPI.getDistrictInfo((int) idParent, districtInfo, null)) == 0) {
                                lReturnInfo[0] = (int) idParent;
                                lReturnInfo[1] = getDistrictName(CldNvBaseEnv.getHpSysEnv(), (int) idParent);
                                lReturnInfo[2] = districtInfo.pShortName;
                            }
                        }
                    }
                    break;
                } else {
                    lDistID = (int) getParentDistrictID(CldNvBaseEnv.getHpSysEnv(), lDistID);
                }
            }
            count++;
        }
        return lReturnInfo;
	}
	
	/**
	 * Fills province, city and district short names by climbing from lDistID, with at most five
	 * lookups, while adCode keeps the starting ID. Levels above 3 only move to the parent, so a
	 * level-4 entry under a district, city and province fills all three fields over four lookups.
	 * Fields for levels never reached are left unset by this method.
	 */
	public static AddressComponent getAddressComponent(int lDistID) {
		AddressComponent addressComponent = new AddressComponent();
		addressComponent.adCode = lDistID;
		HPPOISearchAPI.HPPSDistrictInfo districtInfo = new HPPOISearchAPI.HPPSDistrictInfo();
		HPPOISearchAPI poiSearchAPI = CldNvBaseEnv.getHpSysEnv().getPOISearchAPI();
		int count = 0;
		while(count < 5) {
			short flagLevel;
			int resultCode = poiSearchAPI.getDistrictInfo(lDistID, districtInfo,null);
			if(resultCode == 0) {
				if ((flagLevel = districtInfo.LevelFlag) > 3) {
					lDistID = (int) getParentDistrictID(CldNvBaseEnv.getHpSysEnv(),lDistID);
				} else {
					if (flagLevel == 3) {
						addressComponent.district = districtInfo.pShortName;
					} else if (flagLevel == 2) {
						addressComponent.city = districtInfo.pShortName;
						long idParent = getParentDistrictID(CldNvBaseEnv.getHpSysEnv(), lDistID);
						// When a city-level entry has one of these parents, the parent becomes the
						// province and the city, and this entry's name becomes the district. The
						// walk then stops.
						if (idParent == 10000 || idParent == 20000 || idParent == 30000 || idParent == 40000 || idParent == 853000 || idParent == 852000) {
							lDistID = (int) idParent;
							if ((poiSearchAPI.getDistrictInfo(lDistID, districtInfo,null)) == 0) {
								addressComponent.district = addressComponent.city;
								addressComponent.province = districtInfo.pShortName;
								addressComponent.city  = districtInfo.pShortName;
								break;
							}
						}
					} else if (flagLevel == 1) {
						addressComponent.province = districtInfo.pShortName;
					}
					// After any level from 1 to 3 the walk moves to the parent; a failed lookup
					// keeps lDistID unchanged and only uses up an attempt.
					lDistID = (int) getParentDistrictID(CldNvBaseEnv.getHpSysEnv(), lDistID);
				}
			}
			count++;
		}
		return addressComponent;

	}

	/**
	 * Unlike getNaviIDRecordName, this neither applies overrides nor changes the entry. A
	 * non-empty pShortName always wins. A top-level entry without one falls back to Name, then to
	 * "UNKNOWN", while a lower entry without one returns Name as is, even if empty.
	 */
	private static String cnv_hmi_GetNaviIDRecordName(HPPOISearchAPI.HPPSDistrictInfo districtInfo) {
		if (districtInfo.ParentID == 0) {
			String name = districtInfo.Name;
			if (TextUtils.isEmpty(districtInfo.pShortName)) {
				if (!TextUtils.isEmpty(name)) {
					return name;
				}
				return "UNKNOWN";
			}
		}

		if (!TextUtils.isEmpty(districtInfo.pShortName)) {
			return districtInfo.pShortName;
		}

		return districtInfo.Name;
	}

	/**
	 * Names under three characters are returned as is. Every suffix filter is tested in array
	 * order and each match replaces the earlier result, so for a name ending in "壮族自治区" both "自治区"
	 * and "壮族自治区" match, and the longer one, checked later, decides. replace removes every
	 * occurrence of the matched filter, not only the trailing one.
	 */
	public static String filterCityName(String cityName) {
		String[] filters = { "地区", "特别行政区", "自治区", "壮族自治区", "回族自治区", "维吾尔自治区" };
		if (cityName != null && cityName.length() < 3) {
			return cityName;
		}
		String retName = "";
		boolean flag = true;
		for (int i = 0; i < filters.length; i++) {
			if (cityName.endsWith(filters[i])) {
				retName = cityName.replace(filters[i], "");
				flag = false;
			}
		}
		// When no filter matched, one trailing 市, 省, 区 or 县 is cut: the search starts at the last
		// character and $ anchors it, so "ABC市" becomes "ABC". With no such last character,
		// appendTail copies the whole name unchanged.
		if (flag) {
			Pattern pattern = Pattern.compile("[市省区县]$");
			Matcher matcher = pattern.matcher(cityName);
			StringBuffer sBuffer = new StringBuffer();
			int start = cityName.length();
			if (matcher.find(start - 1)) {
				matcher.appendReplacement(sBuffer, "");
			}
			matcher.appendTail(sBuffer);
			retName = sBuffer.toString();
		}
		return retName;
	}
	
	/**
	 * 获取当前行政区域等级
	 */
	public static int getDistrictLevel(int districID){
		// Returns the entry's LevelFlag, or 3 when the lookup fails.
		HPSysEnv hpSysEnv = CldNvBaseEnv.getHpSysEnv(); 
		HPPOISearchAPI poiSearchAPI = hpSysEnv.getPOISearchAPI();
		HPPOISearchAPI.HPPSDistrictInfo districtInfo = new HPPOISearchAPI.HPPSDistrictInfo();
		int resultCode = poiSearchAPI.getDistrictInfo(districID, districtInfo,null);
		if(resultCode == 0) {
			return districtInfo.LevelFlag;
		}
		return 3;
	}

	/**
	 * The engine fills point during the lookup; its result code is not checked, so on failure the
	 * point is returned with whatever the lookup left in it.
	 */
	public static HPDefine.HPWPoint getCityPoint(int districtID) {
		HPSysEnv hpSysEnv = CldNvBaseEnv.getHpSysEnv();
		HPPOISearchAPI poiSearchAPI = hpSysEnv.getPOISearchAPI();
		HPPOISearchAPI.HPPSDistrictInfo districtInfo = new HPPOISearchAPI.HPPSDistrictInfo();
		HPDefine.HPWPoint point = new HPDefine.HPWPoint();
		poiSearchAPI.getDistrictInfo(districtID, districtInfo, point);
		return point;
	}

    /**
     * Starts an asynchronous nearest-road query within radius; the returned int is the engine's
     * start code, and results arrive later through callback.
     */
    public static int getRoadByPoint(HPDefine.HPWPoint point, int radius, HPPOISearchAPI.HPPSGetNearestInfoInterface callback) {
        return CldNvBaseEnv.getHpSysEnv().getPOISearchAPI().asyncGetNearestRoadName(point, radius, callback, 0);
    }
	
	/**
	 * 根据类型编号获取id
	 */
	public static List<HPDefine.HPLongResult> getCategoryIdList(String categoryId) {
		// The category code is first mapped through CldTypeCode.getCodeName and then split on
		// commas; only pieces made entirely of digits are kept. A mapped value of "101,abc,202"
		// yields 101 and 202, while "101, 202" yields only 101, because " 202" contains a space.
		List<HPDefine.HPLongResult> categoryIdlist = new ArrayList<HPDefine.HPLongResult>();  
		categoryId = CldTypeCode.getCodeName(categoryId);
		CldLog.p("getCategoryIdList categoryId = " + categoryId);
		if (!TextUtils.isEmpty(categoryId)) {
			String[] ids = categoryId.split(",");
			for (int i = 0; i < ids.length; i++) {
				if (CldSearchUtils.isNumeric(ids[i])) {
					HPDefine.HPLongResult hpLongResult = new HPDefine.HPLongResult();
					hpLongResult.setData(CldNumber.parseInt(ids[i]));
					categoryIdlist.add(hpLongResult);
				}
			}
		}
		return categoryIdlist;
	}
	
	
	/**
	 * Climbs while LevelFlag is above 2, for at most five lookups, and stops at the first
	 * city-or-higher entry. If that entry's parent is one of the six IDs of isDirectCity or
	 * isSpecialRegion, the parent ID is returned instead. Lookup result codes are not checked, and
	 * a null env returns the input unchanged.
	 */
	public static long getCityId(HPSysEnv hpSysEnv, int districtID) {
		if(hpSysEnv == null){
			return districtID;
		}
        HPPOISearchAPI poiSearchAPI = hpSysEnv.getPOISearchAPI();
		for(int i=0;i<5;i++){
		    HPPOISearchAPI.HPPSDistrictInfo districtInfo = new HPPOISearchAPI.HPPSDistrictInfo();
		    poiSearchAPI.getDistrictInfo(districtID, districtInfo, null);
			if(districtInfo.LevelFlag > 2){
				districtID = (int) districtInfo.ParentID;
			} else {
				long parentId = districtInfo.ParentID;
				if (parentId == 10000L || parentId == 20000L
						|| parentId == 30000L || parentId == 40000L
						|| parentId == 853000L || parentId == 852000L) {
					return parentId;
				}
				return districtID;
			}
		}
		return districtID;
		
	}

	/**
	 * Like getCityId but climbs until LevelFlag is 1 or less, with no special parent IDs; after
	 * five lookups the last ID reached is returned.
	 */
	public static long getProvinceId(HPSysEnv hpSysEnv, int districtID) {
		if(hpSysEnv == null){
			return districtID;
		}
        HPPOISearchAPI poiSearchAPI = hpSysEnv.getPOISearchAPI();
		for(int i=0;i<5;i++){
		    HPPOISearchAPI.HPPSDistrictInfo districtInfo = new HPPOISearchAPI.HPPSDistrictInfo();
		    poiSearchAPI.getDistrictInfo(districtID, districtInfo, null);
			if(districtInfo.LevelFlag > 1){
				districtID = (int) districtInfo.ParentID;
			} else {
				
				return districtID;
			}
		}
		return districtID;
	}
	
	/**
	 * Asks the map view for the center position of districtId and returns it in a new point.
	 */
	public static HPDefine.HPWPoint getCenter(int districtId){
		HPSysEnv enviromentPtr = CldNvBaseEnv.getHpSysEnv();
		HPMapView hpMapView = enviromentPtr.getMapView();
		HPDefine.HPWPoint lPostion = new HPDefine.HPWPoint();
		hpMapView.getCenter(districtId, lPostion);
		return lPostion;
	}
	
	//获取省列表
	public static ArrayList<HPPOISearchAPI.HPPSDistrictInfo> getProvinceList() {
		// The district search with ID 0 yields the top-level entries, whose results are then read
		// back from the POI search API, so searchDistrict must run before getDistrictItems.
		ArrayList<HPPOISearchAPI.HPPSDistrictInfo> provinceList = new ArrayList<>();
		HPSysEnv hpSysEnv = CldNvBaseEnv.getHpSysEnv();
		searchDistrict(hpSysEnv, 0);
		getDistrictItems(hpSysEnv, provinceList);
		return provinceList;
	}
	
	//获取指定ID下级行政区域
	public static ArrayList<HPPOISearchAPI.HPPSDistrictInfo> getChildrenList(int districID) {
		// Same two-step search and read-back as getProvinceList, for the children of districID.
		ArrayList<HPPOISearchAPI.HPPSDistrictInfo> provinceList = new ArrayList<>();
		HPSysEnv hpSysEnv = CldNvBaseEnv.getHpSysEnv();
		searchDistrict(hpSysEnv, districID);
		getDistrictItems(hpSysEnv, provinceList);
		return provinceList;
	}
	
	/**
	 * Clears earlier results on the POI search API and then starts the child search under
	 * districtID; the callers here ignore the returned code.
	 */
	private static int searchDistrict(HPSysEnv hpSysEnv, final int districtID){
		HPPOISearchAPI poiSearchAPI = hpSysEnv.getPOISearchAPI();
        poiSearchAPI.cleanResult(3);
        return poiSearchAPI.searchChildrenCityCenter(null, 0, districtID);
    }

    /**
     * Empties the list first, then copies each result into a new info object; returns the list
     * size, which is 0 when the result count is zero or negative.
     */
    private static int getDistrictItems(HPSysEnv hpSysEnv, ArrayList<HPPOISearchAPI.HPPSDistrictInfo> provinces) {
        provinces.clear();
        HPPOISearchAPI poiSearchAPI = hpSysEnv.getPOISearchAPI();
        int resultNum = poiSearchAPI.getResultNum(4);
        if (resultNum > 0) {
            for (int index = 0; index < resultNum; ++index) {
                HPPOISearchAPI.HPPSDistrictInfo districtInfo = new HPPOISearchAPI.HPPSDistrictInfo();
                poiSearchAPI.getDCItem(index, districtInfo, null);
                provinces.add(districtInfo);
            }
        }
        return provinces.size();
    }

	/**
	 * 根据搜索的类型，将搜索的类型命名为与搜索类型相关的名字便于玩家查询，而不是返回的默认名字
	 */
	public static List<PoiInfo> modifyName(List<PoiInfo> cldPoiInfos, String[] namesType){
		// Renames entries in place by position: entry i takes namesType[i] while names remain, and
		// the loop stops at the first null entry. With three POIs and two names, only the first
		// two change. The same list is returned.
		if(cldPoiInfos == null || cldPoiInfos.size() == 0 || namesType == null){
			return cldPoiInfos;
		}
		int length = cldPoiInfos.size();
		for(int i = 0; i < length; i++){
			PoiInfo poiInfor = cldPoiInfos.get(i);
			if(poiInfor == null){
				break;
			}
			if(namesType.length > i){//如果命名的类型大于i才能赋值
				poiInfor.name = namesType[i];
			}
		}
		return cldPoiInfos;
	}
	
	/**
	 * 获取指定点所在城市名称
	 */
	public static String getCityNameByPoint(HPDefine.HPWPoint mapCenter){
		// Maps the point to a district ID, climbs to the city with getCityId, and returns its
		// short name, or the city ID as text if the name is empty. "" is returned when the
		// environment, point or API is missing or the lookup reports an error.
		HPSysEnv hpSysEnv = CldNvBaseEnv.getHpSysEnv();
		if(hpSysEnv == null || mapCenter==null)
			return "";
		HPPOISearchAPI poiSearchAPI = hpSysEnv.getPOISearchAPI();
		if(poiSearchAPI==null)
			return "";
		HPDefine.HPLongResult  result = new HPDefine.HPLongResult();
		poiSearchAPI.getDistrictIDByCoord(mapCenter, 20, result);
		String cityName = "";
		if(result.getErrorCode() == 0){
			int cityId = (int) CldSearchUtils.getCityId(hpSysEnv,result.getData());
			cityName = CldSearchUtils.getDistrictShortName(cityId);
			if(TextUtils.isEmpty(cityName)){
				cityName = cityId + "";
			}
		}
		return cityName;
	}

	/**
	 * 获取指定点所在城市Id
	 */
	public static int getCityIDByPoint(HPDefine.HPWPoint mapCenter){
        // Same path as getCityNameByPoint, returning the city ID, or -1 when any step is
        // unavailable or the lookup reports an error.
        int cityId = -1;
		HPSysEnv hpSysEnv = CldNvBaseEnv.getHpSysEnv();
		if(hpSysEnv == null || mapCenter==null){
		    return cityId;
		}
		HPPOISearchAPI poiSearchAPI = hpSysEnv.getPOISearchAPI();
		if(poiSearchAPI==null)
			return cityId;
		HPDefine.HPLongResult  result = new HPDefine.HPLongResult();
		poiSearchAPI.getDistrictIDByCoord(mapCenter, 20, result);
		if(result.getErrorCode() == 0){
			cityId = (int) CldSearchUtils.getCityId(hpSysEnv,result.getData());
		}
		return cityId;
	}

	/**
	 * 异步获取城市名称
	 */
	public static void getCityNameByPointAsync(HPDefine.HPWPoint mapCenter, final DistrictListener mDistrictListener){
		// The callback resolves the found district up to city level with getSingleDistrict and
		// reports its short name, skipping negative codes and non-positive IDs. If starting the
		// query fails with a negative code, the name is taken at once from CldLocator's located
		// district, so the listener can run on the calling thread before this method returns.
		HPSysEnv hpSysEnv = CldNvBaseEnv.getHpSysEnv();
		if(hpSysEnv == null || mapCenter==null){
			return;
		}
		HPPOISearchAPI poiSearchAPI = hpSysEnv.getPOISearchAPI();
		if(poiSearchAPI==null){
			return;
		}

        int result = poiSearchAPI.asyncGetDistrictIDByCoord(mapCenter, 20, new HPPOISearchAPI.HPPSGetNearestInfoInterface() {
            @Override
            public void OnGetNearestInfo(int i, int i1, String s, int districtId) {
                if(i >= 0 && districtId > 0) {
                    Object[] resList = getSingleDistrict(districtId,DistrictIdLevel.LEVEL_CITY);
                    if (mDistrictListener != null) {
                        mDistrictListener.onGetDistrictName((String) resList[2]);
                    }
                }
            }
        },1010);
		CldLog.v("CLDLOG", "getCityNameByPointAsync result:"+ result);

		if(result < 0 && mDistrictListener != null){
			int lDistID = CldLocator.getLocationDistrictID();
			Object[] resList = getSingleDistrict(lDistID,DistrictIdLevel.LEVEL_CITY);
			if (mDistrictListener != null) {
				mDistrictListener.onGetDistrictName((String) resList[2]);
			}
		}
	}

	/**
	 * Unlike getCityNameByPointAsync, a negative start code is passed straight to the listener
	 * with 0, "" and district -1, rather than falling back to the located district.
	 */
	public static void getCityIdByPointAsync(HPDefine.HPWPoint mapCenter, HPPOISearchAPI.HPPSGetNearestInfoInterface districtListener) {
		HPSysEnv hpSysEnv = CldNvBaseEnv.getHpSysEnv();
		if (hpSysEnv == null || mapCenter == null) {
			return;
		}
		HPPOISearchAPI poiSearchAPI = hpSysEnv.getPOISearchAPI();
		if (poiSearchAPI == null) {
			return;
		}

		int result = poiSearchAPI.asyncGetDistrictIDByCoord(mapCenter, 20, districtListener, 1010);
		CldLog.v("CLDLOG", "getCityNameByPointAsync result:"+ result);
		if(result < 0 && districtListener != null){
			districtListener.OnGetNearestInfo(result, 0, "", -1);
		}
	}

	/**
	 * The lookup's result code is not checked, so getPcd works with whatever the lookup left in
	 * the info object.
	 */
	public static ProtCommon.PCD getPcd(int districID) {
		HPPOISearchAPI.HPPSDistrictInfo districtInfo = new HPPOISearchAPI.HPPSDistrictInfo();
		getDistrictInfo(districID, districtInfo,null);
		return getPcd(districtInfo);
	}

	/**
	 * Assigns names by level. A top-level entry goes to city when isDirectCity or isSpecialRegion
	 * holds, else to province. A level-2 entry under such an ID becomes the district with its
	 * parent as city; otherwise it is the city with its parent as province. Any other level is
	 * treated as a district with a parent city and grandparent province, each read by a further
	 * lookup.
	 */
	public static ProtCommon.PCD getPcd(HPPOISearchAPI.HPPSDistrictInfo districtInfo) {
		ProtCommon.PCD pcd = new ProtCommon.PCD();
		if(districtInfo == null){
			return pcd;
		}
		pcd.adcode = (int) districtInfo.ID;
		if(districtInfo.LevelFlag == 1){
			if(isDirectCity(districtInfo.ID) || isSpecialRegion(districtInfo.ID)){
				pcd.city = districtInfo.pShortName;
			} else {
				pcd.province = districtInfo.pShortName;
			}
		} else if(districtInfo.LevelFlag == 2){
			if(isDirectCity(districtInfo.ParentID) || isSpecialRegion(districtInfo.ParentID)){
				HPPOISearchAPI.HPPSDistrictInfo districtInfo2 = new HPPOISearchAPI.HPPSDistrictInfo();
				getDistrictInfo((int)districtInfo.ParentID, districtInfo2,null);
				pcd.city = districtInfo2.pShortName;
				pcd.district = districtInfo.pShortName;
			} else {
				HPPOISearchAPI.HPPSDistrictInfo districtInfo2 = new HPPOISearchAPI.HPPSDistrictInfo();
                getDistrictInfo((int)districtInfo.ParentID,districtInfo2,null);
				pcd.province = districtInfo2.pShortName;
				pcd.city = districtInfo.pShortName;
			}
		} else {
			HPPOISearchAPI.HPPSDistrictInfo districtInfo2 = new HPPOISearchAPI.HPPSDistrictInfo();
            HPPOISearchAPI.HPPSDistrictInfo districtInfo3 = new HPPOISearchAPI.HPPSDistrictInfo();
            getDistrictInfo((int)districtInfo.ParentID,districtInfo2,null);
            getDistrictInfo((int)districtInfo2.ParentID,districtInfo3,null);
			pcd.province = districtInfo3.pShortName;
			pcd.city = districtInfo2.pShortName;
			pcd.district = districtInfo.pShortName;
		}
		return pcd;
	}

	/**
	 * Thin wrapper on the global environment; the lookup's result code is discarded.
	 */
	public static void getDistrictInfo(int locationId, HPPOISearchAPI.HPPSDistrictInfo districtInfo, HPDefine.HPWPoint hpwPoint){
		HPSysEnv hpSysEnv = CldNvBaseEnv.getHpSysEnv();
        HPPOISearchAPI poiSearchAPI = hpSysEnv.getPOISearchAPI();
        poiSearchAPI.getDistrictInfo(locationId,districtInfo,hpwPoint);
	}

	/**
	 * 获取所在点的POI信息
	 * @param uniqueType 搜索类型
	 * @param mapCenter 所在点
	 * @param poiId POi标识
	 * @param poiName POi名称
	 * @param mPoiCallBackListener 回调
	 */
	public static void getPoiInforByPoint(CldPositonInfos.PositionType uniqueType,HPDefine.HPWPoint mapCenter,final int poiId, final String poiName,final PoiCallBackListener mPoiCallBackListener){
		// Resolves position information for the point first and then, from its callback, chains
		// the POI detail search in getDetail, which is the only route to mPoiCallBackListener.
		new CldPositonInfos(uniqueType, mapCenter, false, new CldPositonInfos.PositionListener() {

			@Override
			public void onPositionCallBack(CldPositonInfos.PositionInfor infor, boolean isSuccess) {
				getDetail(isSuccess,infor,poiId,poiName,mPoiCallBackListener);
			}
		}).getPositionInfos(true, false);
	}

	/**
	 * On the successful path poiId is sent as its decimal string, and the search instance is
	 * destroyed inside its own callback before the listener runs. A detail whose X is zero or less
	 * is reported as no POI.
	 */
	private static void getDetail(final boolean isSuccess, final CldPositonInfos.PositionInfor mPositionInfor, final int poiId,
								  final String poiName, final PoiCallBackListener mPoiCallBackListener) {
		if (!isSuccess) {
			mPoiCallBackListener.onPoiCallBack(mPositionInfor, isSuccess,null);
		} else {
			if(mPositionInfor == null){
				mPoiCallBackListener.onPoiCallBack(mPositionInfor, isSuccess,null);
			} else {
				CldPoiDetailOption cldPoiDetailOption = new CldPoiDetailOption(); // 构造一个对象
				cldPoiDetailOption.poiId = poiId +"";
				// Each call uses its own search instance, so its detail listener is not shared.
				final CldPoiSearch detailSearch = CldPoiSearch.newInstance();
				detailSearch.setOnPoiDetailSearchListner(new CldOnPoiDetailSearchResultListener() {
					@Override
					public void onGetPoiDetailResult(int errorCode, CldPoiDetailResult cldPoiDetailResult) {
						detailSearch.destroy();
						if(errorCode != 0 || cldPoiDetailResult == null || cldPoiDetailResult.poiInfo == null){//当前点位没有对应的POI信息
							mPoiCallBackListener.onPoiCallBack(mPositionInfor, isSuccess,null);
						} else {
							if (cldPoiDetailResult.poiInfo.getX() > 0) {
								mPoiCallBackListener.onPoiCallBack(mPositionInfor, isSuccess,cldPoiDetailResult.poiInfo);
							} else {
								mPoiCallBackListener.onPoiCallBack(mPositionInfor, isSuccess,null);
							}
						}
					}
				});
				detailSearch.searchPOIDetail(cldPoiDetailOption);
			}
		}
	}
	/**
	 * 获取方位
	 */
	public static String getDirection(int direction) {
		// Codes 1 to 8 map to compass words and 0 maps to ""; any other value returns null.
		String positionPrefix = null;
		switch(direction) {
		case 1:
			positionPrefix = "东";
			break;
		case 2:
			positionPrefix = "南";
			break;
		case 3:
			positionPrefix = "西";
			break;
		case 4:
			positionPrefix = "北";
			break;
		case 5:
			positionPrefix = "东南";
			break;
		case 6:
			positionPrefix = "东北";
			break;
		case 7:
			positionPrefix = "西北";
			break;
		case 8:
			positionPrefix = "西南";
			break;
		case 0:
			positionPrefix = "";
		}
		return positionPrefix;
	}
	
	/**
	 * 判断当前行政区域Id是否为直辖市
	 */
	public static boolean isDirectCity(long lDistID){
		// The four IDs here and the two in isSpecialRegion are the same six that
		// getSingleDistrict, getAddressComponent and getCityId compare parent IDs against.
		if(lDistID == 10000L || lDistID == 20000L 
				|| lDistID == 30000L || lDistID == 40000L){
			return true;
		}
		return false;
	}
	/**
	 * 判断当前行政区域Id是否为特别行政区
	 */
	public static boolean isSpecialRegion(long lDistID){
		if(lDistID == 852000L || lDistID == 853000L){
			return true;
		}
		return false;
	}
}
