/*
 * Turns a native POI search record, with optional description and detail records, into a
 * CldPoiInfo. The six-argument overload does all the work; the others pass null for the missing
 * detail and/or user position. It builds the city and address from district names and picks a uid,
 * a routing point and a distance. When the detail address ends in "@"-separated data, it also
 * parses floor counts and floor and road ids.
 */
package com.belbetra.mapapi.search;

import android.text.TextUtils;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

public class CldBeanUtil {

	public static CldSearchSpec.CldPoiInfo convertHppoi2PoiInfo(HPSysEnv env, HPPOISearchAPI.HPPOI hppoi,
			HPPOISearchAPI.HPPOIDescription poiDescription, boolean isutf8, LatLng userLatLng) {
		return convertHppoi2PoiInfo(env, hppoi, poiDescription, null, isutf8,
				userLatLng);
	}

	public static CldSearchSpec.CldPoiInfo convertHppoi2PoiInfo(HPSysEnv env, HPPOISearchAPI.HPPOI hppoi,
			HPPOISearchAPI.HPPOIDescription poiDescription, HPPOISearchAPI.HPPOIDetail poiDetail,
			boolean isutf8, LatLng userLatLng) {
		CldSearchSpec.CldPoiInfo mapPoi = new CldSearchSpec.CldPoiInfo();
		// With no POI or no environment, the caller gets an empty CldPoiInfo rather than null.
		if (hppoi == null)
			return mapPoi;
		if (env == null)
			return mapPoi;
		// The city is the name of the parent of the POI's district.
		String cityname = CldSearchUtils.getDistrictName(env,
				(int) CldSearchUtils.getParentDistrictID(env,
						hppoi.DistrictID));
		// The address is the parent district name followed by the district's own name. That name
		// is looked up by ID when isutf8 is set and otherwise taken from the description, if any.
		mapPoi.address = isutf8 ? cityname
				+ CldSearchUtils.getDistrictName(env, hppoi.DistrictID)
				: cityname + (poiDescription != null ? poiDescription.uiDistrictName : "");
		mapPoi.city = cityname;
		mapPoi.location.latitude = hppoi.Y;
		mapPoi.location.longitude = hppoi.X;
		mapPoi.name = hppoi.Name;
		// The uid comes from the description's id first, then the detail's id, and is "0"
		// otherwise. An id of zero or less counts as missing.
		if (poiDescription != null && poiDescription.lUID > 0) {
			mapPoi.uid = "" + poiDescription.lUID;
		} else if (poiDetail != null && poiDetail.UniqueID > 0) {
			mapPoi.uid = "" + poiDetail.UniqueID;
		} else {
			mapPoi.uid = "0";
		}

		// The navigation point is used only when both of its coordinates are positive; otherwise
		// the POI's own position is the routing point.
		if (hppoi.NaviX > 0 && hppoi.NaviY > 0) {
			mapPoi.routingLatLngs.add(new LatLng().latitude(hppoi.NaviY)
					.longitude(hppoi.NaviX));
		} else {
			mapPoi.routingLatLngs.add(new LatLng().latitude(hppoi.Y).longitude(
					hppoi.X));
		}

		// With no user position, the one-point getDistances form is used. Otherwise the user's
		// longitude and latitude are truncated to int first. Either way the result is cast to int.
		mapPoi.distance = (int) (userLatLng == null ? CldSearchUtils
				.getDistances(hppoi.X, hppoi.Y)
				: CldSearchUtils.getDistances(hppoi.X, hppoi.Y,
						(int) userLatLng.longitude, (int) userLatLng.latitude));
		mapPoi.typeCode = hppoi.TypeCode;
		/* 地址末尾可能带有楼层信息，格式为
		 * "@地上层数,地下层数,楼层id,道路id" */
		if (poiDetail != null && !TextUtils.isEmpty(poiDetail.Address)) {
			String address = poiDetail.Address;
			int flag = address.lastIndexOf("@");
			// This needs at least one character after the last '@'. "Road 5@3,1,12,77" gives 3
			// above-ground floors, 1 below ground, floor id 12 and road id 77. Fewer than four
			// fields leaves these values untouched, and any extra fields are ignored.
			if (flag >= 0 && flag + 1 < address.length()) {
				address = address.substring(flag + 1, address.length());
				String strarray[] = address.split(",");
				if (strarray != null && strarray.length >= 4) {
					mapPoi.groundFloorCount = CldNumber.parseInt(strarray[0]);
					mapPoi.underGroundFloorCount = CldNumber
							.parseInt(strarray[1]);
					mapPoi.floorId = CldNumber.parseInt(strarray[2]);
					mapPoi.roadId = CldNumber.parseInt(strarray[3]);
				}
			}
		}

		return mapPoi;
	}

	public static CldSearchSpec.CldPoiInfo convertHppoi2PoiInfo(HPSysEnv env, HPPOISearchAPI.HPPOI hppoi,
			HPPOISearchAPI.HPPOIDescription poiDescription, boolean isutf8) {
		return convertHppoi2PoiInfo(env, hppoi, poiDescription, isutf8, null);
	}

	public static CldSearchSpec.CldPoiInfo convertHppoi2PoiInfo(HPSysEnv env, HPPOISearchAPI.HPPOI hppoi,
			HPPOISearchAPI.HPPOIDescription poiDescription, HPPOISearchAPI.HPPOIDetail poiDetail,
			boolean isutf8) {
		return convertHppoi2PoiInfo(env, hppoi, poiDescription, poiDetail,
				isutf8, null);
	}


}
