/*
 * Converts search-server structures (POI, geocode, reverse-geocode, bus line and transfer-scheme
 * data) into the app's search models, and turns app search options and points into server form.
 * Server coordinates are integers that are multiplied by 3.6 on the way in. Caller points headed
 * for the server go through convertLatLngInput, and convertLatlng2Shape and
 * convertLatlng2ShapeCoords then divide them by 3.6; most incoming locations then pass through the
 * identity method coordinate. convertPoi2Info is the hub: list, reverse-geocode, routing and
 * search-result conversions funnel their POI specs through it, and it recurses one level into
 * sub-POIs, which take their address and region from the parent. sort merges and reorders two POI
 * result lists using getShortPoiName, getDistance and compare, and writes the outcome into its
 * second list. Everything is static with no shared state, but several methods change the objects
 * passed in.
 */
package com.belbetra.mapapi.search;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.GeoInfo;
import com.belbetra.mapapi.model.GeoShape;
import com.belbetra.mapapi.model.GeoShapes;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.model.PoiInfo;
import com.belbetra.mapapi.search.app.api.CldPoiCitySearchOption;
import com.belbetra.mapapi.search.app.api.CldPoiSearchOption;
import com.belbetra.mapapi.search.app.api.CldPoiSmartSearchOption;
import com.belbetra.mapapi.search.app.model.CldBuslineResult;
import com.belbetra.mapapi.search.app.model.CldEPoiDeepType;
import com.belbetra.mapapi.search.app.model.CldPoiDetailResult;
import com.belbetra.mapapi.search.app.model.CldProtSearch.CldRoutingLocation;
import com.belbetra.mapapi.search.app.model.CldProtSearch.CldRoutingResult;
import com.belbetra.mapapi.search.app.model.CldProtSearch.CldSearchInfo;
import com.belbetra.mapapi.search.app.model.CldSearchGeo.CldGeoInfo;
import com.belbetra.mapapi.search.app.model.CldSearchGeo.CldGeoNode;
import com.belbetra.mapapi.search.app.model.CldSearchGeo.CldRGeoItem;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldBusLine;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldBusStation;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldSubPois;
import com.belbetra.mapapi.search.busline.BusPlanResult;
import com.belbetra.mapapi.search.busline.BusStation;
import com.belbetra.mapapi.search.busline.Busline;
import com.belbetra.mapapi.search.busline.OptionPath;
import com.belbetra.mapapi.search.busline.PassStationLine;
import com.belbetra.mapapi.search.busline.TransferPlan;
import com.belbetra.mapapi.search.busline.TransferSegment;
import com.belbetra.mapapi.search.busline.WalkSegment;
import com.belbetra.mapapi.search.geocode.ReverseGeoCodeResult;
import com.belbetra.mapapi.search.poi.PoiBoundSearchOption;
import com.belbetra.mapapi.search.poi.PoiCitySearchOption;
import com.belbetra.mapapi.search.poi.PoiDetailResult;
import com.belbetra.mapapi.search.poi.PoiResult;
import com.belbetra.ols.module.bus.bean.CldChangeSegment;
import com.belbetra.ols.module.bus.bean.CldPassPath;
import com.belbetra.ols.module.bus.bean.CldPtsChangeScheme;
import com.belbetra.ols.module.bus.bean.CldSegPath;
import com.belbetra.ols.module.bus.bean.CldStation;
import com.belbetra.ols.module.bus.bean.CldWalkSegment;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtCommon.GeoPoint;
import com.belbetra.ols.module.search.parse.ProtCommon.PCD;
import com.belbetra.ols.module.search.parse.ProtGeo;
import com.belbetra.ols.module.search.parse.ProtGeo.GeoItem;
import com.belbetra.ols.module.search.parse.ProtGeo.GeoLevel;
import com.belbetra.ols.module.search.parse.ProtGeo.GeoNode;
import com.belbetra.ols.module.search.parse.ProtGeo.RGeoItem;
import com.belbetra.ols.module.search.parse.ProtSearch.FilterMenu;
import com.belbetra.ols.module.search.parse.ProtSearch.RoutingLocation;
import com.belbetra.ols.module.search.parse.ProtSearch.RoutingResult;
import com.belbetra.ols.module.search.parse.ProtSearch.SearchInfo;
import com.belbetra.ols.module.search.parse.ProtSearch.SearchResult;
import com.belbetra.ols.module.search.parse.ProtSpec;
import com.belbetra.ols.module.search.parse.ProtSpec.BusLineSpec;
import com.belbetra.ols.module.search.parse.ProtSpec.BusPlatforms;
import com.belbetra.ols.module.search.parse.ProtSpec.DeepInfo;
import com.belbetra.ols.module.search.parse.ProtSpec.PoiSpec;
import com.belbetra.ols.module.search.parse.ProtSpec.SubPois;
import com.belbetra.olsbase.CldShapeCoords;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stateless utility whose members are all static. Callers should know that sort,
 * convertGeoItem2Info, convertPoi2Info and convertCldSearchResult2PoiResult can modify objects
 * they receive.
 */
public class CldModelUtil {
	public static final boolean SEARCH_FOR_SDK = false;

	/**
	 * Fills a plain PoiDetailResult from the spec, then wraps it in CldPoiDetailResult and
	 * attaches the full CldPoiInfo from convertPoi2Info(spec). A null spec returns the bare
	 * PoiDetailResult rather than the Cld subtype, so a caller that casts must check first.
	 * Coordinates are scaled by 3.6, e.g. xy (1000, 2000) gives longitude 3600.0 and latitude
	 * 7200.0, and only the first phone number is kept.
	 */
	public static PoiDetailResult convertPoi2Detail(ProtSpec.PoiSpec spec) {
		PoiDetailResult detail = new PoiDetailResult();
		if (spec == null) {
			return detail;
		}
		detail.address = spec.address;
		detail.name = spec.name;
		if (spec.xy != null) {
			detail.location.longitude = (double) spec.xy.x * 3.6;
			detail.location.latitude = (double) spec.xy.y * 3.6;
			detail.location = coordinate(detail.location);
		}
		if (spec.tel_num != null && spec.tel_num.size() > 0) {
			detail.telephone = spec.tel_num.get(0);
		}
		detail.uid = spec.id;
		detail.type = spec.type_name;
		CldPoiDetailResult poiDetailResult = new CldPoiDetailResult(detail);
		poiDetailResult.poiInfo = (CldPoiInfo) convertPoi2Info(spec);
		return poiDetailResult;
	}

	/**
	 * Turns a caller point into server integers. convertLatLngInput scales a point inside its
	 * range box by 3600000, then each axis is divided by 3.6 and truncated toward zero by the int
	 * cast, so fractions are dropped rather than rounded; a quotient such as 99.9999 becomes 99. A
	 * null point yields an untouched new GeoPoint.
	 */
	public static GeoPoint convertLatlng2Shape(LatLng latlng) {
		GeoPoint point = new ProtCommon.GeoPoint();
		if (latlng == null) {
			return point;
		}
		latlng = convertLatLngInput(latlng);
		point.x = (int) (latlng.longitude / 3.6);
		point.y = (int) (latlng.latitude / 3.6);
		return point;
	}

	/**
	 * Same conversion as convertLatlng2Shape but into CldShapeCoords. It truncates with a long
	 * cast instead of an int cast, so values past the int range are kept rather than clamped to
	 * Integer.MAX_VALUE.
	 */
	public static CldShapeCoords convertLatlng2ShapeCoords(LatLng latlng) {
		CldShapeCoords shapeCoords = new CldShapeCoords();
		if (latlng == null) {
			return shapeCoords;
		}
		latlng = convertLatLngInput(latlng);
		shapeCoords.setX((long) (latlng.longitude / 3.6));
		shapeCoords.setY((long) (latlng.latitude / 3.6));
		return shapeCoords;
	}

	/**
	 * Maps each GeoItem through convertGeoItem2Info. For a non-null item that method already
	 * returns a CldGeoInfo, so the wrapping branch is reached only when it returns null. A null
	 * list gives an empty list.
	 */
	public static List<CldGeoInfo> convertGeoItems2Infos(List<GeoItem> geoItems) {
		List<CldGeoInfo> geoInfos = new ArrayList<CldGeoInfo>();
		if (geoItems == null) {
			return geoInfos;
		}
		for (GeoItem geoItem : geoItems) {
			GeoInfo info = convertGeoItem2Info(geoItem);
			if (info instanceof CldGeoInfo) {
				geoInfos.add((CldGeoInfo) info);
			} else {
				geoInfos.add(new CldGeoInfo(info));
			}
		}
		return geoInfos;
	}

	/**
	 * Builds a display address from region text plus street text and wraps it together with the
	 * raw geocode fields. Returns null when geoItem is null and a CldGeoInfo otherwise.
	 */
	public static GeoInfo convertGeoItem2Info(GeoItem geoItem) {
		CldGeoInfo geoInfo = null;
		if (geoItem != null) {
			GeoInfo info = new GeoInfo();

			String roadName = "";
			ProtGeo.GeoNode tmpNode = null;
			ProtGeo.GeoNode premiseNode = null;
			ProtGeo.GeoNode poiNode = null;
			ProtGeo.GeoNode countryNode = null;
			// Scans the matched nodes and remembers the last node seen at each of the number,
			// road, POI and country levels; a later node at the same level overwrites an earlier
			// one.
			if (geoItem.matched != null && geoItem.matched.size() > 0) {
				int matchSize = geoItem.matched.size();
				for (int i = 0; i < matchSize; i++) {
					ProtGeo.GeoNode geoNode = geoItem.matched.get(i);
					if (geoNode.level == GeoLevel.GEO_NUMBER) {
						premiseNode = geoNode;
					}
					if (geoNode.level == GeoLevel.GEO_ROAD) {
						tmpNode = geoNode;
					}
					if (geoNode.level == GeoLevel.GEO_POI) {
						poiNode = geoNode;
					}
					if (geoNode.level == GeoLevel.GEO_COUNTRY) {
						countryNode = geoNode;
					}
				}
				// Street text is the road name followed directly by the house-number name with no
				// separator, e.g. road "Ring Rd" and number "12" give "Ring Rd12". The POI name is
				// used only when both of these are missing or empty.
				if (tmpNode != null && tmpNode.level == GeoLevel.GEO_ROAD) {
					roadName += tmpNode.name;
				}
				if (premiseNode != null
						&& premiseNode.level == GeoLevel.GEO_NUMBER) {
					roadName += premiseNode.name;
				}
				if (TextUtils.isEmpty(roadName) && poiNode != null) {
					roadName = poiNode.name;
				}
			}
			// Region text joins province, city and district and skips null parts. If all three are
			// empty and a country node was matched, the country name is written into pcd.province
			// of the incoming GeoItem itself. Because geoInfo.pcd later refers to that same
			// object, the change also shows in the result.
			ProtCommon.PCD pcd = geoItem.pcd;
			String pcds = "";
			if (pcd != null) {
				pcds = (pcd.province == null ? "" : pcd.province) + (pcd.city == null ? "" : pcd.city) + (pcd.district == null ? "" : pcd.district);

				if (TextUtils.isEmpty(pcds) && countryNode != null) {
					pcd.province = countryNode.name;
					pcds = pcd.province;
				}
			}
			info.address = pcds + roadName;
			ProtCommon.GeoPoint geoPoint = geoItem.p;
			// The point is scaled by 3.6 on each axis before coordinate is applied; with no point,
			// the location stays as GeoInfo built it.
			if (geoPoint != null) {
				info.location.latitude = ((double) geoPoint.y) * 3.6;
				info.location.longitude = ((double) geoPoint.x) * 3.6;
				info.location = coordinate(info.location);
			}
			// Matched nodes, shapes and pcd are taken from the raw item, not from the parts chosen
			// for the address, so callers see every matched node and not just the last one at each
			// level.
			geoInfo = new CldGeoInfo(info);
			geoInfo.pcd = geoItem.pcd;
			geoInfo.matched = CldModelUtil
					.convertGeoNodes2CldNodes(geoItem.matched);
			geoInfo.range = geoItem.range;
			geoInfo.shapes = convertGeoShapes2CldGeoShapes(geoItem.shapes);
			geoInfo.precise = geoItem.precise;
		}
		return geoInfo;
	}

	/**
	 * Converts a reverse-geocode item. Its POIs go through convertPois2CldInfos with no parent, so
	 * each keeps its own address and region. xy is scaled by 3.6 through convertGeoPoint2LatLng
	 * without the coordinate step. A null item gives an empty CldRGeoItem.
	 */
	public static CldRGeoItem convertRGeo2CldRGeo(RGeoItem rGeoItem) {
		CldRGeoItem rgeo = new CldRGeoItem();
		if (rGeoItem != null) {
			rgeo.address = rGeoItem.address;
			rgeo.location = convertGeoNodes2CldNodes(rGeoItem.location);
			rgeo.pcd = rGeoItem.pcd;
			rgeo.pois = convertPois2CldInfos(rGeoItem.pois, null);
			rgeo.xy = convertGeoPoint2LatLng(rGeoItem.xy);
		}
		return rgeo;
	}

	/**
	 * Converts each point with convertLatlng2Shape. A null element becomes a new empty GeoPoint
	 * instead of being skipped, so list positions are preserved.
	 */
	public static List<GeoPoint> convertLatLon2Points(
			List<LatLng> listOfLatLng) {
		List<GeoPoint> lstGp = new ArrayList<GeoPoint>();
		if (listOfLatLng != null) {
			for (LatLng ptLatLng : listOfLatLng) {
				lstGp.add(convertLatlng2Shape(ptLatLng));
			}
			return lstGp;
		}
		return lstGp;
	}

	/**
	 * List form that converts each spec in order. A null element still produces an empty Busline,
	 * so the output keeps the input's length.
	 */
	public static List<Busline> convertBusLineSpec2Info(
			List<ProtSpec.BusLineSpec> lstBusline) {
		List<Busline> lstBusLineInfo = new ArrayList<Busline>();
		if (lstBusline != null) {
			int size = lstBusline.size();
			for (int i = 0; i < size; i++) {
				Busline busLineInfo = convertBusLineSpec2Info(lstBusline.get(i));
				lstBusLineInfo.add(busLineInfo);
			}
			return lstBusLineInfo;
		}
		return lstBusLineInfo;
	}

	/**
	 * Builds a Busline with its stations, service hours, shape and city. Each platform entry must
	 * be non-null and carry xy, because both are read without a check.
	 */
	public static Busline convertBusLineSpec2Info(ProtSpec.BusLineSpec lineSpec) {
		Busline busLine = new Busline();
		if (lineSpec != null) {
			BusPlatforms busplatforms = lineSpec.platforms;
			busLine.type = lineSpec.type;
			if (busplatforms != null && busplatforms.platforms != null) {
				int busplatformSize = busplatforms.platforms.size();
				for (int i = 0; i < busplatformSize; i++) {
					BusStation busStation = new BusStation();
					ProtSpec.BusPlatformSpec busPlatformSpec = busplatforms.platforms
							.get(i);
					busStation.location.latitude = busPlatformSpec.xy.y * 3.6;
					busStation.location.longitude = busPlatformSpec.xy.x * 3.6;
					busStation.location = coordinate(busStation.location);
					busStation.id = busPlatformSpec.id;
					busStation.name = busPlatformSpec.name;
					busStation.address = busPlatformSpec.address;
					// The station type is the line type parsed as an int. A non-numeric or null
					// type is printed to the log and the station keeps its default type.
					try {
						busStation.type = Integer.parseInt(busLine.type);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					// The platform address is read as a semicolon-separated list, e.g. "12;K5"
					// gives two PassStationLine entries named "12" and "K5".
					if (!TextUtils.isEmpty(busPlatformSpec.address)) {
						String[] stations = busPlatformSpec.address.split(";");
						if (stations != null) {
							for (String station : stations) {
								PassStationLine passStation = new PassStationLine();
								passStation.name = station;
								busStation.passStationLines.add(passStation);
							}
						}
					}
					busLine.addBusStation(busStation);
				}
			}
			// Service times arrive as minutes since midnight. The Date starts as the current
			// moment and only the hour and minute are replaced, so "450" becomes 07:30 today with
			// the current seconds kept. Values of 1440 or more roll into the next day. A missing
			// or non-numeric value leaves the current time.
			busLine.startTime = new Date();
			if (!TextUtils.isEmpty(lineSpec.start_time)
					&& SearchUtils.isNumeric(lineSpec.start_time)) {
				int startTime = Integer.parseInt(lineSpec.start_time);
				int startHour = startTime / 60;
				int startMins = startTime % 60;
				busLine.startTime.setHours(startHour);
				busLine.startTime.setMinutes(startMins);
			}

			busLine.endTime = new Date();
			if (!TextUtils.isEmpty(lineSpec.end_time)
					&& SearchUtils.isNumeric(lineSpec.end_time)) {
				int endTime = Integer.parseInt(lineSpec.end_time);
				int endHour = endTime / 60;
				int endMins = endTime % 60;
				busLine.endTime.setHours(endHour);
				busLine.endTime.setMinutes(endMins);
			}

			busLine.setWayPoints(convertGeoShape2LatLngs(lineSpec.shape));
			// When the adcode has five digits or starts with "85", the province name is used as
			// the city, falling back to the city name if the province is empty; otherwise the city
			// name is used. E.g. adcode 850000 takes the province.
			if (lineSpec.city != null) {

				String adcode = String.valueOf(lineSpec.city.adcode);
				if (adcode.length() == 5 || adcode.indexOf("85") == 0) {
					busLine.city = lineSpec.city.province;
					if (TextUtils.isEmpty(busLine.city)) {
						busLine.city = lineSpec.city.city;
					}
				} else {
					busLine.city = lineSpec.city.city;
				}
			}

			busLine.name = lineSpec.name;
			// An empty length leaves the Busline default in place rather than overwriting it with
			// an empty value.
			if (!TextUtils.isEmpty(lineSpec.length)) {
				busLine.length = lineSpec.length;
			}

			busLine.type = lineSpec.type;
			busLine.id = lineSpec.id;
			busLine.status = lineSpec.metro_status;
			busLine.price = lineSpec.price;
		}
		return busLine;
	}

	/**
	 * Counterpart of convertBusLineSpec2Info for CldSearchResult. Stations here also carry subway
	 * data and are stored both in platforms.platforms and through addBusStation. Times come from
	 * SearchUtils.formTime instead of Date arithmetic, and the line gets a pcd with the adcode.
	 * The same precondition applies: every platform entry needs xy.
	 */
	public static CldBusLine convertBusLineSpec2CldBusLine(
			ProtSpec.BusLineSpec lineSpec) {
		CldBusLine busLine = new CldBusLine();
		if (lineSpec != null) {
			BusPlatforms busplatforms = lineSpec.platforms;
			busLine.type = lineSpec.type;
			if (busplatforms != null && busplatforms.platforms != null) {
				int busplatformSize = busplatforms.platforms.size();
				for (int i = 0; i < busplatformSize; i++) {
					CldBusStation busStation = new CldBusStation();
					ProtSpec.BusPlatformSpec busPlatformSpec = busplatforms.platforms
							.get(i);
					busStation.location.latitude = busPlatformSpec.xy.y * 3.6;
					busStation.location.longitude = busPlatformSpec.xy.x * 3.6;
					busStation.location = coordinate(busStation.location);
					busStation.id = busPlatformSpec.id;
					busStation.name = busPlatformSpec.name;
					busStation.address = busPlatformSpec.address;
					try {
						busStation.type = Integer.parseInt(busLine.type);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					if (!TextUtils.isEmpty(busPlatformSpec.address)) {
						String[] stations = busPlatformSpec.address.split(";");
						if (stations != null) {
							for (String station : stations) {
								PassStationLine passStation = new PassStationLine();
								passStation.name = station;
								busStation.passStationLines.add(passStation);
							}
						}
					}
					busStation.location = busStation.location;
					busStation.id = busStation.id;
					busStation.name = busStation.name;
					busStation.passStationLines = busStation.passStationLines;
					busStation.subways = busPlatformSpec.subways;
					busLine.platforms.platforms.add(busStation);
					busLine.addBusStation(busStation);
				}
			}
			// Times are handed to SearchUtils.formTime as raw strings, so that method's handling
			// of empty or non-numeric input applies here.
			busLine.startTime = SearchUtils.formTime(lineSpec.start_time);
			busLine.endTime = SearchUtils.formTime(lineSpec.end_time);
			busLine.price = lineSpec.price;
			busLine.setWayPoints(convertGeoShape2LatLngs(lineSpec.shape));
			if (lineSpec.city != null) {

				String adcode = String.valueOf(lineSpec.city.adcode);
				if (adcode.length() == 5 || adcode.indexOf("85") == 0) {
					busLine.city = lineSpec.city.province;
					if (TextUtils.isEmpty(busLine.city)) {
						busLine.city = lineSpec.city.city;
					}
				} else {
					busLine.city = lineSpec.city.city;
				}
				// Only non-empty region parts overwrite pcd, so an empty province leaves whatever
				// value CldBusLine starts with.
				if (!TextUtils.isEmpty(lineSpec.city.province)) {
					busLine.pcd.province = lineSpec.city.province;
				}
				if (!TextUtils.isEmpty(lineSpec.city.city)) {
					busLine.pcd.city = lineSpec.city.city;
				}
				if (!TextUtils.isEmpty(lineSpec.city.district)) {
					busLine.pcd.district = lineSpec.city.district;
				}
				busLine.pcd.adcode = lineSpec.city.adcode;
			}

			busLine.name = lineSpec.name;
			if (!TextUtils.isEmpty(lineSpec.length)) {
				busLine.length = lineSpec.length;
			}

			busLine.type = lineSpec.type;
			busLine.id = lineSpec.id;
			busLine.status = lineSpec.metro_status;

		}
		return busLine;
	}

	/**
	 * Rounds to six decimal places, with halves rounded away from zero, via BigDecimal; e.g.
	 * 1.00000051 gives 1.000001. The exact binary value of the double is what gets rounded, so an
	 * input that only looks like an exact half may round down.
	 */
	public static double formatLatlog(double latlog) {
		BigDecimal bd = new BigDecimal(latlog);
		// /小数点后6位
		bd = bd.setScale(6, BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}

	/**
	 * Copies the base city-search fields. The extra Cld fields are copied only when the option is
	 * a CldPoiCitySearchOption and otherwise keep CldPoiSearchOption defaults. The location is
	 * passed on as given, without convertLatLngInput. A null option returns a default option.
	 */
	public static CldPoiSearchOption convertCityOptin2PoiOption(
			PoiCitySearchOption cityOption) {
		CldPoiSearchOption cldPoiSearchOption = new CldPoiSearchOption();
		if (cityOption == null) {
			return cldPoiSearchOption;
		}
		cldPoiSearchOption.city = cityOption.city;
		cldPoiSearchOption.pageCapacity = cityOption.pageCapacity;
		cldPoiSearchOption.pageNum = cityOption.pageNum;
		cldPoiSearchOption.keyword = cityOption.keyword;
		cldPoiSearchOption.noJump = cityOption.noJump;
		cldPoiSearchOption.sortType = cityOption.sortType;
		cldPoiSearchOption.searchPattern = cityOption.searchPattern;
		cldPoiSearchOption.location = cityOption.location;
		if (cityOption instanceof CldPoiCitySearchOption) {
			CldPoiCitySearchOption tmpOption = (CldPoiCitySearchOption) cityOption;
			cldPoiSearchOption.lstOfCatgory = tmpOption.lstOfCatgory;
			cldPoiSearchOption.useKeyAndCatgory = tmpOption.useKeyAndCatgory;
			cldPoiSearchOption.searchFrom = tmpOption.searchFrom;
			cldPoiSearchOption.isAutoExpand = tmpOption.isAutoExpand;
			cldPoiSearchOption.isRoutEnd = tmpOption.isRoutEnd;
			cldPoiSearchOption.isHorizontal = tmpOption.isHorizontal;
			cldPoiSearchOption.lstOfKv = tmpOption.lstOfKv;
			cldPoiSearchOption.menu = tmpOption.menu;
			cldPoiSearchOption.cityTX = tmpOption.cityTX;
			cldPoiSearchOption.searchTXData = tmpOption.searchTXData;
			cldPoiSearchOption.isBusline = tmpOption.isBusline;
			cldPoiSearchOption.isRouting = tmpOption.isRouting;
			cldPoiSearchOption.autoRefresh = tmpOption.autoRefresh;
			cldPoiSearchOption.isFastPinyin = tmpOption.isFastPinyin;
		}
		return cldPoiSearchOption;
	}

	/**
	 * Builds a bounded search with the city forced to empty. The bounds fields are set only when
	 * latLngBounds and both corners are present; otherwise only paging, keyword and sort type
	 * carry over. For a CldPoiSmartSearchOption, the corners and the location are normalised with
	 * convertLatLngInput and the extra fields are copied. Any other option gets a four-point
	 * polygon and noJump set to true.
	 */
	public static CldPoiSearchOption convertBoundOptin2PoiOption(
			PoiBoundSearchOption boundOption) {
		CldPoiSearchOption cldPoiSearchOption = new CldPoiSearchOption();
		if (boundOption == null) {
			return cldPoiSearchOption;
		}
		cldPoiSearchOption.pageCapacity = boundOption.pageCapacity;
		cldPoiSearchOption.pageNum = boundOption.pageNum;
		cldPoiSearchOption.keyword = boundOption.keyword;
		cldPoiSearchOption.city = "";
		cldPoiSearchOption.sortType = boundOption.sortType;

		if (boundOption.latLngBounds != null
				&& boundOption.latLngBounds.northeast != null
				&& boundOption.latLngBounds.southwest != null) {
			if (boundOption instanceof CldPoiSmartSearchOption) {
				CldPoiSmartSearchOption tmpOption = (CldPoiSmartSearchOption) boundOption;
				if (tmpOption.latLngBounds != null) {
					cldPoiSearchOption.latLngBounds.northeast = convertLatLngInput(tmpOption.latLngBounds.northeast);
					cldPoiSearchOption.latLngBounds.southwest = convertLatLngInput(tmpOption.latLngBounds.southwest);
				}
				cldPoiSearchOption.noJump = tmpOption.noJump;
				cldPoiSearchOption.lstOfCatgory = tmpOption.lstOfCatgory;
				cldPoiSearchOption.searchPattern = tmpOption.searchPattern;
				cldPoiSearchOption.searchFrom = tmpOption.searchFrom;
				cldPoiSearchOption.isAutoExpand = tmpOption.isAutoExpand;
				cldPoiSearchOption.isRoutEnd = tmpOption.isRoutEnd;
				cldPoiSearchOption.isHorizontal = tmpOption.isHorizontal;
				cldPoiSearchOption.location = convertLatLngInput(tmpOption.location);
				cldPoiSearchOption.lstOfKv = tmpOption.lstOfKv;
				cldPoiSearchOption.menu = tmpOption.menu;
				cldPoiSearchOption.searchTXData = tmpOption.searchTXData;
				cldPoiSearchOption.cityTX = tmpOption.cityTX;
				cldPoiSearchOption.isBusline = tmpOption.isBusline;
				cldPoiSearchOption.isRouting = tmpOption.isRouting;
				cldPoiSearchOption.autoRefresh = tmpOption.autoRefresh;
				cldPoiSearchOption.isFastPinyin = tmpOption.isFastPinyin;
			} else {
				// 依次加入矩形的四个角点
				LatLng northEast = new LatLng(
						boundOption.latLngBounds.northeast.latitude,
						boundOption.latLngBounds.southwest.longitude);
				// The polygon order is northeast, then (north latitude, west longitude), then
				// southwest, then (south latitude, east longitude), so consecutive points walk
				// round the box. Each point goes through convertLatLngInput.
				cldPoiSearchOption.lstOfLatLng
						.add(convertLatLngInput(boundOption.latLngBounds.northeast));
				cldPoiSearchOption.lstOfLatLng
						.add(convertLatLngInput(northEast));

				LatLng southWest = new LatLng(
						boundOption.latLngBounds.southwest.latitude,
						boundOption.latLngBounds.northeast.longitude);
				cldPoiSearchOption.lstOfLatLng
						.add(convertLatLngInput(boundOption.latLngBounds.southwest));
				cldPoiSearchOption.lstOfLatLng
						.add(convertLatLngInput(southWest));
				cldPoiSearchOption.noJump = true;
				cldPoiSearchOption.latLngBounds.northeast = convertLatLngInput(boundOption.latLngBounds.northeast);
				cldPoiSearchOption.latLngBounds.southwest = convertLatLngInput(boundOption.latLngBounds.southwest);
			}
		}
		return cldPoiSearchOption;
	}

	/**
	 * Wraps one POI as a reverse-geocode result using its location and address. info must not be
	 * null, because it is read without a check.
	 */
	public static ReverseGeoCodeResult convertPoiInfo2RGeoResult(PoiInfo info) {
		ReverseGeoCodeResult reverseInfo = new ReverseGeoCodeResult();
		reverseInfo.location = info.location;
		reverseInfo.address = info.address;
		reverseInfo.addPoiInfo(info);
		return reverseInfo;
	}

	/**
	 * Skips null specs, so the output can be shorter than the input. Each element is the
	 * CldPoiInfo that convertPoi2Info returns.
	 */
	public static List<PoiInfo> convertPois2Infos(List<PoiSpec> pois) {
		List<PoiInfo> poiInfos = new ArrayList<PoiInfo>();
		if (pois == null) {
			return poiInfos;
		}
		for (PoiSpec poiSpec : pois) {
			if (poiSpec != null) {
				poiInfos.add(convertPoi2Info(poiSpec));
			}
		}
		return poiInfos;
	}


    /**
     * As above, but pt lets convertPoi2Info compute a local distance for POIs whose server
     * distance is zero or less.
     */
    public static List<PoiInfo> convertPois2Infos(List<PoiSpec> pois, LatLng point) {
        List<PoiInfo> poiInfos = new ArrayList<PoiInfo>();
        if (pois == null) {
            return poiInfos;
        }
        for (PoiSpec poiSpec : pois) {
            if (poiSpec != null) {
                poiInfos.add(convertPoi2Info(poiSpec, point));
            }
        }
        return poiInfos;
    }

	/**
	 * Converts POIs so that each keeps its own address and region when ptyPoi is null, or inherits
	 * them from ptyPoi otherwise. convertPoi2Info returns a CldPoiInfo for every non-null spec, so
	 * only null specs are left out.
	 */
	private static List<CldPoiInfo> convertPois2CldInfos(List<PoiSpec> pois,
			PoiSpec ptyPoi) {
		List<CldPoiInfo> poiInfos = new ArrayList<CldPoiInfo>();
		if (pois == null) {
			return poiInfos;
		}
		for (PoiSpec poiSpec : pois) {
			if (poiSpec != null) {
				PoiInfo info = convertPoi2Info(poiSpec, ptyPoi, true);
				if (info != null && info instanceof CldPoiInfo) {
					poiInfos.add((CldPoiInfo) info);
				}
			}
		}
		return poiInfos;
	}

	/**
	 * Overload without a reference point, so no local distance is computed.
	 */
	private static List<CldPoiInfo> convertPois2CldInfos(List<PoiSpec> pois,
			PoiSpec ptyPoi, boolean convParantChild) {
		return convertPois2CldInfos(pois, ptyPoi, convParantChild, null);
	}

	/**
	 * searchLoc plays the ptyPoi role in convertPoi2Info; the three-argument overload of that
	 * method is the one called here.
	 */
	private static List<CldPoiInfo> convertPois2CldInfos(List<PoiSpec> pois,
			PoiSpec searchLoc, boolean convParantChild, LatLng pt) {
		List<CldPoiInfo> poiInfos = new ArrayList<CldPoiInfo>();
		if (pois == null) {
			return poiInfos;
		}
		for (PoiSpec poiSpec : pois) {
			if (poiSpec != null) {
				PoiInfo info = convertPoi2Info(poiSpec, searchLoc,
						convParantChild);
				if (info != null && info instanceof CldPoiInfo) {
					poiInfos.add((CldPoiInfo) info);
				}
			}
		}
		return poiInfos;
	}

	/**
	 * Default form: the POI keeps its own address and region, its sub-POIs are converted, and no
	 * local distance is computed.
	 */
	public static PoiInfo convertPoi2Info(PoiSpec poiSpec) {
		return convertPoi2Info(poiSpec, null, true);
	}

	/**
	 * The POI keeps its own address and region, its sub-POIs are converted, and pt supplies a
	 * fallback distance when the server gives none.
	 */
	public static PoiInfo convertPoi2Info(PoiSpec poiSpec, LatLng pt) {
		return convertPoi2Info(poiSpec, null, true, pt);
	}

	/**
	 * No reference point is passed, so the distance is whatever the spec carries.
	 */
	public static PoiInfo convertPoi2Info(PoiSpec poiSpec, PoiSpec ptyPoi,
			boolean convParantChild) {
		return convertPoi2Info(poiSpec, ptyPoi, convParantChild, null);
	}

    /**
     * Central POI conversion. The result is a CldPoiInfo for any non-null spec and an empty plain
     * PoiInfo for a null spec. When ptyPoi is given, the POI is treated as a child and its address
     * and region come from ptyPoi instead of the spec.
     */
    public static PoiInfo convertPoi2Info(PoiSpec poiSpec, PoiSpec ptyPoi,
                                          boolean convParantChild, LatLng pt) {
        PoiInfo info = new PoiInfo();
        if (poiSpec == null) {
            return info;
        }
		// For a top-level POI with an empty address, province, city and district are joined as the
		// address, e.g. parts "P", "C" and "D" give "PCD". Null parts are skipped.
		String address = poiSpec.address;
		PCD pcd = null;
		if (ptyPoi == null) {
			if (TextUtils.isEmpty(address) && poiSpec.pcd != null) {
				address = "";
				if (poiSpec.pcd.province != null) {
					address += poiSpec.pcd.province;
				}
				if (poiSpec.pcd.city != null) {
					address += poiSpec.pcd.city;
				}
				if (poiSpec.pcd.district != null) {
					address += poiSpec.pcd.district;
				}
			}
			pcd = poiSpec.pcd;
		} else {
			address = ptyPoi.address;
			pcd = ptyPoi.pcd;
		}

        // When the adcode has five digits or starts with "85", the province name becomes the city
        // (falling back to the city name) and province is not assigned. Otherwise city and
        // province are copied as they are.
        if (pcd != null) {
            String adcode = String.valueOf(pcd.adcode);
            if (adcode.length() == 5 || adcode.indexOf("85") == 0) {
                info.city = pcd.province;
                if (TextUtils.isEmpty(info.city)) {
                    info.city = pcd.city;
                }
            } else {
                info.city = pcd.city;
                info.province = pcd.province;
            }
        }

        info.address = address;
        info.name = poiSpec.name;
		if (poiSpec.xy != null) {
			info.location.longitude = (double) poiSpec.xy.x * 3.6;
			info.location.latitude = (double) poiSpec.xy.y * 3.6;
			info.location = coordinate(info.location);
		}
        if (poiSpec.tel_num != null && poiSpec.tel_num.size() > 0) {
            info.phoneNum = poiSpec.tel_num.get(0);
        }
        info.typeCode = poiSpec.type_code;

		info.uid = poiSpec.id;
		CldPoiInfo cldInfo = new CldPoiInfo(info);
		cldInfo.pcd = pcd;
		cldInfo.telNum = poiSpec.tel_num;
		cldInfo.typeName = poiSpec.type_name;
		cldInfo.roadId = poiSpec.road_id;
		cldInfo.distance = poiSpec.distance;
		// The fallback distance applies only when the spec distance is zero or less and pt is
		// non-zero on both axes. pt is truncated to int on each axis and passed as longitude then
		// latitude against the POI's getX and getY. The getDistance result is then divided by 3.6
		// and truncated.
		if (cldInfo.distance <= 0 && pt != null && pt.latitude != 0
				&& pt.longitude != 0) {// 本地算距离兼容ols没有返回距离
			cldInfo.distance = (int) (getDistance((int) pt.longitude,
					(int) pt.latitude, cldInfo.getX(), cldInfo.getY()) / 3.6);
		}
		cldInfo.preferred = poiSpec.preferred;
        cldInfo.shapes = convertGeoShapes2CldGeoShapes(poiSpec.shapes);
        // Children are converted with this spec as their parent and convParantChild false, so they
        // inherit its address and region and the recursion stops after one level. deleteSubPois
        // then drops children that have no name or a zero coordinate, replacing subPois in place.
        if (convParantChild) {
            cldInfo.subPois = convertSubPois2CldSubPois(poiSpec.sub_pois,
                    poiSpec, pt);
        }
        deleteSubPois(cldInfo);
        // deepInfo is never null after this. When the spec has a deep_info, the same object is
        // shared, so the price and activity clearing below also changes the spec's deep_info.
        if (poiSpec.deep_info == null) {
			cldInfo.deepInfo = new DeepInfo();
        } else {
            cldInfo.deepInfo = poiSpec.deep_info;
        }

        cldInfo.routingLatLngs = convertGeoPoints2LatLngs(poiSpec.routing_points);
        if (cldInfo.deepInfo != null) {
            if (CldEPoiDeepType.isNeedClean(cldInfo)) {
                cldInfo.deepInfo.price = "";
            }
            if (!cldInfo.deepInfo.has_group_buy) {
                cldInfo.deepInfo.activity = "";
            }
        }

        // Guarantees at least one routing point: an empty list gets the POI's own location.
        if (cldInfo.routingLatLngs.size() == 0) {
            cldInfo.routingLatLngs.add(cldInfo.location);
        }
        cldInfo.deepDetail = poiSpec.deep_detail;
        cldInfo.isCldInfo = poiSpec.isCld_data;
        cldInfo.status = poiSpec.metro_status;
        cldInfo.hasShapes = poiSpec.shapes_flag;



		return cldInfo;
	}

	/**
	 * Converts each server shape into a GeoShape of points via convertGeoShape2LatLngs. A null
	 * container or shape list gives an empty GeoShapes.
	 */
	public static GeoShapes convertGeoShapes2CldGeoShapes(
			ProtCommon.GeoShapes geoShapes) {
		GeoShapes geoShapes2 = new GeoShapes();
		if (geoShapes != null && geoShapes.shapes != null) {
			for (ProtCommon.GeoShape geoShape : geoShapes.shapes) {
				GeoShape geoShape2 = new GeoShape();
				geoShape2.latLngs.addAll(convertGeoShape2LatLngs(geoShape));
				geoShapes2.shapes.add(geoShape2);
			}
			return geoShapes2;
		}
		return geoShapes2;
	}

	/**
	 * Decodes a delta-encoded polyline. The base point comes first, then each x_diff/y_diff pair
	 * is scaled by 3.6 and added to the running position. E.g. base (100, 200) with diffs x[10],
	 * y[-5] gives (lat 720, lng 360) and then (lat 702, lng 396). Diff arrays of different lengths
	 * return an empty list; n diffs give n + 1 points.
	 */
	public static List<LatLng> convertGeoShape2LatLngs(ProtCommon.GeoShape geoShape) {
		List<LatLng> shapeLatLngs = new ArrayList<LatLng>();
		if (geoShape != null) {
			if (geoShape.x_diff.length != geoShape.y_diff.length) {
				return shapeLatLngs;
			}
			new LatLng();
			LatLng baseLatLng = convertGeoPoint2LatLng(geoShape.base);
			shapeLatLngs.add(coordinate(new LatLng(baseLatLng.latitude,
					baseLatLng.longitude)));
			double longitude = baseLatLng.longitude;
			double latitude = baseLatLng.latitude;
			for (int i = 0; i < geoShape.x_diff.length; i++) {
				longitude += (double) geoShape.x_diff[i] * 3.6;
				latitude += (double) geoShape.y_diff[i] * 3.6;
				shapeLatLngs.add(coordinate(new LatLng(latitude, longitude)));
			}
			return shapeLatLngs;
		}
		return shapeLatLngs;
	}

	/**
	 * Scales a server point by 3.6 on each axis without calling coordinate. A null point gives a
	 * new LatLng with its defaults.
	 */
	private static LatLng convertGeoPoint2LatLng(GeoPoint geoPoint) {
		LatLng latLng = new LatLng();
		if (geoPoint != null) {
			latLng.latitude = (double) geoPoint.y * 3.6;
			latLng.longitude = (double) geoPoint.x * 3.6;
		}
		return latLng;
	}

	/**
	 * Keeps list positions, because a null element becomes a default LatLng. A null list gives an
	 * empty list.
	 */
	private static List<LatLng> convertGeoPoints2LatLngs(
			List<GeoPoint> geoPoints) {
		List<LatLng> shapeLatLngs = new ArrayList<LatLng>();
		if (geoPoints != null) {
			for (GeoPoint geoPoint : geoPoints) {
				shapeLatLngs.add(convertGeoPoint2LatLng(geoPoint));
			}

			return shapeLatLngs;
		}
		return shapeLatLngs;
	}

	/**
	 * Children inherit their address and region from poiSpec and do not convert their own
	 * sub-POIs. sub_types is taken as is.
	 */
	private static CldSubPois convertSubPois2CldSubPois(SubPois subPois,
			PoiSpec poiSpec) {
		CldSubPois cldSubPois = new CldSubPois();
		if (subPois != null) {
			cldSubPois.pois = convertPois2CldInfos(subPois.pois, poiSpec, false);
			cldSubPois.sub_types = subPois.sub_types;
		}
		return cldSubPois;
	}

	/**
	 * Variant used by convertPoi2Info; the point is handed on to convertPois2CldInfos.
	 */
	private static CldSubPois convertSubPois2CldSubPois(SubPois subPois,
			PoiSpec poiSpec, LatLng pt) {
		CldSubPois cldSubPois = new CldSubPois();
		if (subPois != null) {
			cldSubPois.pois = convertPois2CldInfos(subPois.pois, poiSpec, false,
					pt);
			cldSubPois.sub_types = subPois.sub_types;
		}
		return cldSubPois;
	}

	/**
	 * Pairs children with sub_types by position: the i-th child takes sub_types[i] as its typeCode
	 * while entries remain. With three children and two types, the third child keeps its own
	 * typeCode. When subPois is given, its pois and sub_types must be non-null.
	 */
	private static List<PoiInfo> convertSubPois2Pois(SubPois subPois,
			PoiSpec poiSpec) {
		List<PoiInfo> infos = new ArrayList<PoiInfo>();
		if (subPois != null) {
			int i = 0;
			for (PoiSpec poi : subPois.pois) {
				PoiInfo info = convertPoi2Info(poi, poiSpec, false);
				if (i < subPois.sub_types.length) {
					info.typeCode = subPois.sub_types[i++];
				}
				infos.add(info);
			}
			return infos;
		}
		return infos;
	}

	/**
	 * 删除CldPoiInfo中不规则的下级poi
	 * 
	 * @param info
	 * @return
	 */
	public static CldPoiInfo deleteSubPois(PoiInfo info) {
		// Anything that is not a CldPoiInfo returns a fresh empty CldPoiInfo instead of the
		// argument.
		if (info == null || !(info instanceof CldPoiInfo)) {
			return new CldPoiInfo();
		}
		CldPoiInfo poiInfo = (CldPoiInfo) info;
		List<CldPoiInfo> pois = poiInfo.subPois.pois;
		int[] iSubType = poiInfo.subPois.sub_types;
		// With no sub_types or no children, the info is returned unchanged; otherwise subPois is
		// rebuilt below.
		if (iSubType == null) {
			return poiInfo;
		}
		int poicount = pois.size();
		int typePoiCount = iSubType.length;
		if (poicount == 0) {
			return poiInfo;
		}
		// iSubTypeI carries over between children: once children outnumber sub_types, later
		// children reuse the last type read. -1 is used only when sub_types is empty.
		int iSubTypeI = -1;
		int poiTypeCode = poiInfo.typeCode;
		CldSubPois subPoi = new CldSubPois();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < poicount; i++) {
			if (typePoiCount > i) {
				iSubTypeI = iSubType[i];
			}
			CldPoiInfo temPoiInfo = pois.get(i);

			// A child is kept only if it has a non-empty name and non-zero getX and getY, and its
			// type is then appended to a comma list. The comma depends on the index, not on what
			// is kept, so a dropped last child leaves a trailing comma that split ignores:
			// children A, B and C with C dropped give "tA,tB," and two types.
			boolean isOk = TextUtils.isEmpty(temPoiInfo.name)
					|| temPoiInfo.getX() == 0 || temPoiInfo.getY() == 0 ? false
					: true;
			if (isOk) {
				subPoi.pois.add(temPoiInfo);
				builder.append(iSubTypeI);
				if (i < poicount - 1) {
					builder.append(",");
				}
			}
		}
		// Types are parsed back from the text; entries that SearchUtils.isNumeric rejects stay 0
		// in the new array.
		String[] result = builder.toString().split(",");
		subPoi.sub_types = new int[result.length];
		for (int i = 0; i < result.length; i++) {
			if (SearchUtils.isNumeric(result[i])) {
				subPoi.sub_types[i] = Integer.parseInt(result[i]);
			}
		}
		poiInfo.subPois = subPoi;
		return poiInfo;
	}

	/**
	 * Copies level and name and scales xy by 3.6. A null node gives an empty CldGeoNode, which
	 * keeps list positions in convertGeoNodes2CldNodes.
	 */
	private static CldGeoNode convertGeoNode2CldNode(GeoNode geoNode) {
		CldGeoNode cldNode = new CldGeoNode();
		if (geoNode != null) {
			cldNode.level = geoNode.level;
			cldNode.name = geoNode.name;
			cldNode.xy = convertGeoPoint2LatLng(geoNode.xy);
		}
		return cldNode;
	}

	private static List<CldGeoNode> convertGeoNodes2CldNodes(
			List<GeoNode> geoNodes) {
		List<CldGeoNode> nodes = new ArrayList<CldGeoNode>();
		if (geoNodes != null) {
			for (GeoNode geoNode : geoNodes) {
				nodes.add(convertGeoNode2CldNode(geoNode));
			}
			return nodes;
		}
		return nodes;
	}

	/**
	 * Assembles the full search result: routing, geocode and reverse-geocode parts, bus lines via
	 * convertBusLineSpec2CldBusLine, search info, and POIs via convertPoi2Info. Null suggestion,
	 * advice and filter-menu fields are replaced with empty values so callers need not null-check
	 * them. Non-null suggestion and advice lists are the server's own list objects.
	 */
	public static CldSearchResult convertSearchResult2CldResult(
			SearchResult result) {
		CldSearchResult cldResult = new CldSearchResult();
		if (result != null) {
			cldResult.resultType = result.type;
			cldResult.routingResult = convertRouting2CldResult(result.route);
			// convertGeoItem2Info returns null for a missing location, and in that case geoInfo
			// keeps its CldSearchResult default.
			GeoInfo info = convertGeoItem2Info(result.location);
			if (info != null) {
				if (info instanceof CldGeoInfo) {
					cldResult.geoInfo = (CldGeoInfo) info;
				} else {
					cldResult.geoInfo = new CldGeoInfo(info);
				}
			}
			cldResult.rgeo = convertRGeo2CldRGeo(result.rgeo);
			cldResult.count = result.count;
			// busLineResult is always a new object. Its totalCount is the server's busline_count,
			// independent of how many lines are listed.
			cldResult.busLineResult = new CldBuslineResult();
			cldResult.busLineResult.totalCount = result.busline_count;
			if (result.buslines != null) {
				for (BusLineSpec busline : result.buslines) {
					cldResult.busLineResult.buslines
							.add(convertBusLineSpec2CldBusLine(busline));
				}
			}
			if (result.city_suggestion == null) {
				cldResult.city_suggestion = new ArrayList<>();
			} else {
				cldResult.city_suggestion = result.city_suggestion;
			}

			if (result.advices == null) {
				cldResult.advices = new ArrayList<>();
			} else {
				cldResult.advices = result.advices;
			}
			if (result.filter_menu == null) {
				cldResult.filter_menu = new FilterMenu();
			} else {
				cldResult.filter_menu = result.filter_menu;
			}
			cldResult.searchInfo = convertSearchInfo2CldSearchInfo(result.info);
			cldResult.search_id = result.search_id;
			if (result.pois != null) {
				for (PoiSpec poi : result.pois) {
					cldResult.pois.add((CldPoiInfo) convertPoi2Info(poi));
				}
				return cldResult;
			}
		}

		return cldResult;
	}

	/**
	 * Converts origin and destination with convertRoutLocaiont2CldRL. A null result gives an empty
	 * CldRoutingResult.
	 */
	public static CldRoutingResult convertRouting2CldResult(RoutingResult result) {
		CldRoutingResult cldRouting = new CldRoutingResult();
		if (result != null) {
			cldRouting.destination = convertRoutLocaiont2CldRL(result.destination);
			cldRouting.origin = convertRoutLocaiont2CldRL(result.origin);
			cldRouting.type = result.type;
		}
		return cldRouting;
	}

	/**
	 * Bounds points are scaled by 3.6 without coordinate; the other fields are copied as they are.
	 */
	public static CldSearchInfo convertSearchInfo2CldSearchInfo(SearchInfo info) {
		CldSearchInfo searchInfo = new CldSearchInfo();
		if (info != null) {
			searchInfo.bounds = convertGeoPoints2LatLngs(info.bounds);
			searchInfo.keyword_correct = info.keyword_correct;
			searchInfo.new_city = info.new_city;
			searchInfo.show_map = info.show_map;
		}
		return searchInfo;
	}

	/**
	 * Geocode candidates go through convertGeoItems2Infos, and POIs go through
	 * convertPois2CldInfos with no parent.
	 */
	public static CldRoutingLocation convertRoutLocaiont2CldRL(RoutingLocation rl) {
		CldRoutingLocation cldRL = new CldRoutingLocation();
		if (rl != null) {
			cldRL.geos = convertGeoItems2Infos(rl.geos);
			cldRL.my_loc = rl.my_loc;
			cldRL.name = rl.name;
			cldRL.pois = convertPois2CldInfos(rl.pois, null);
		}
		return cldRL;
	}

	/**
	 * Normalises caller points. A point strictly inside latitude 0.8293 to 56.8271 and longitude
	 * 71.0040 to 138.8347 is multiplied by 3600000 on each axis, e.g. (30, 120) becomes
	 * (108000000, 432000000). Anything outside that box, including already scaled values and (0,
	 * 0), is copied unchanged. The method always returns a new LatLng and leaves the argument
	 * unmodified; null gives a new default LatLng.
	 */
	public static LatLng convertLatLngInput(LatLng point) {
		LatLng latLng = new LatLng();
		if (point != null) {
			if (point.latitude > 0.8293 && point.latitude < 56.8271
					&& point.longitude > 71.0040
					&& point.longitude < 138.8347) {
				latLng.latitude = ((point.latitude) * 3600000);
				latLng.longitude = ((point.longitude) * 3600000);
			} else {
				latLng.latitude = ((point.latitude));
				latLng.longitude = ((point.longitude));
			}
			return latLng;
		}
		return new LatLng();
	}

	/**
	 * Returns an empty list for null or empty input; null elements become empty BusStation
	 * objects.
	 */
	public static List<BusStation> convertPois2Stations(List<PoiSpec> pois) {
		List<BusStation> stations = new ArrayList<BusStation>();
		if (pois != null && pois.size() > 0) {
			for (PoiSpec poi : pois) {
				stations.add(convertPoi2Station(poi));
			}
			return stations;
		}
		return stations;
	}

	/**
	 * The station type comes from the POI type code: 19160000 gives 1, 19050000 gives 2, and any
	 * other code leaves the BusStation default. The address is split on semicolons into pass-line
	 * entries as in convertBusLineSpec2Info. The location is scaled by 3.6 without coordinate.
	 */
	public static BusStation convertPoi2Station(PoiSpec poi) {
		BusStation station = new BusStation();
		if (poi != null) {
			station.name = poi.name;
			station.address = poi.address;
			station.location = convertGeoPoint2LatLng(poi.xy);
			if (poi.type_code == 19160000) {
				station.type = 1;
			} else if (poi.type_code == 19050000) {
				station.type = 2;
			}
			station.id = poi.id;
			if (!TextUtils.isEmpty(poi.address)) {
				String[] stations = poi.address.split(";");
				if (stations != null) {
					for (String name : stations) {
						PassStationLine passStation = new PassStationLine();
						passStation.name = name;
						station.passStationLines.add(passStation);
					}
					return station;
				}
			}
		}
		return station;
	}

	/**
	 * 将路线搜索出来的信息转换为对应的换乘方案
	 * 
	 * @param listOfCScheme
	 *            路线方案
	 * @param startAddress
	 *            起始地址
	 * @param destAddress
	 *            终点地址
	 * @return
	 */
	public static BusPlanResult convertChangeScheme2TransPlan(
			List<CldPtsChangeScheme> listOfCScheme, String startAddress,
			String destAddress) {
		// Builds one TransferPlan per non-null scheme, in input order; null or empty input gives
		// an empty BusPlanResult. Scheme and station coordinates use Y for latitude and X for
		// longitude, with no 3.6 scaling, unlike the protocol conversions above.
		BusPlanResult busPlan = new BusPlanResult();
		if (listOfCScheme != null && listOfCScheme.size() > 0) {
			for (CldPtsChangeScheme cScheme : listOfCScheme) {
				if (cScheme != null) {
					TransferPlan transPlan = new TransferPlan();
					if (cScheme.getDestP() != null) {
						transPlan.destLocation.latitude = cScheme.getDestP()
								.getY();
						transPlan.destLocation.longitude = cScheme.getDestP()
								.getX();
						transPlan.destLocation = coordinate(transPlan.destLocation);
					}
					transPlan.label = cScheme.getLabel();
					transPlan.price = cScheme.getPrice();
					if (cScheme.getListOfCScheme() != null) {
						for (CldChangeSegment changeSegment : cScheme
								.getListOfCScheme()) {
							if (changeSegment != null) {
								TransferSegment transferSegment = new TransferSegment();
								transferSegment.direction = changeSegment
										.getStrDirection();
								transferSegment.distance = changeSegment
										.getDistance();
								transferSegment.pathLineId = changeSegment
										.getPathID();
								transferSegment.pathLineName = changeSegment
										.getPathLineName();
								transferSegment.pathName = changeSegment
										.getPathName();
								transferSegment.type = changeSegment.getType();
								transferSegment.time = changeSegment.getTime();

								// Option paths carry service times as minutes since midnight.
								// These are split into hours and minutes on a Date that starts at
								// the current moment, e.g. 1330 gives 22:10 today.
								if (changeSegment.getListOfSegPath() != null) {
									for (CldSegPath segPath : changeSegment
											.getListOfSegPath()) {
										if (segPath != null) {
											OptionPath optionPath = new OptionPath();
											optionPath.pathId = segPath
													.getPathID();
											optionPath.pathName = segPath
													.getPathName();
											optionPath.type = segPath.getType();
											optionPath.startTime = new Date();
											optionPath.startTime
													.setHours(segPath
															.getsTime() / 60);
											optionPath.startTime
													.setMinutes(segPath
															.getsTime() % 60);
											optionPath.endTime = new Date();
											optionPath.endTime
													.setHours(segPath
															.geteTime() / 60);
											optionPath.endTime
													.setMinutes(segPath
															.geteTime() % 60);
											transferSegment.optionPaths
													.add(optionPath);
										}
									}
								}

								if (changeSegment.getListOfShapeCoords() != null) {
									for (CldShapeCoords shapeCoord : changeSegment
											.getListOfShapeCoords()) {
										if (shapeCoord != null) {
											transferSegment.shapeCoords
													.add(coordinate(new LatLng(
															(double) shapeCoord
																	.getY(),
															(double) shapeCoord
																	.getX())));
										}
									}
								}

								// Each station turns its integer ID into text and lists the lines
								// passing it, with distance, start and end times and station count
								// per line. Each station entry must be non-null.
								if (changeSegment.getListOfStation() != null) {
									for (CldStation cStation : changeSegment
											.getListOfStation()) {
										BusStation station = new BusStation();
										station.id = cStation.getID() + "";
										station.location.latitude = cStation
												.getY();
										station.location.longitude = cStation
												.getX();
										station.location = coordinate(station.location);
										station.name = cStation.getName();
										station.type = cStation.getType();
										if (cStation.getListOfPassPath() != null) {
											for (CldPassPath cPassPath : cStation
													.getListOfPassPath()) {
												if (cPassPath != null) {
													PassStationLine passStation = new PassStationLine();
													passStation.distance = cPassPath
															.getDistance();
													passStation.endTime = new Date();
													passStation.endTime
															.setHours(cPassPath
																	.geteTime() / 60);
													passStation.endTime
															.setMinutes(cPassPath
																	.geteTime() % 60);
													passStation.startTime = new Date();
													passStation.startTime
															.setHours(cPassPath
																	.getsTime() / 60);
													passStation.startTime
															.setMinutes(cPassPath
																	.getsTime() % 60);
													passStation.name = cPassPath
															.getPathName();
													passStation.stationCount = cPassPath
															.getNumOfStation();
													station.passStationLines
															.add(passStation);
												}
											}
										}
										transferSegment.passStations
												.add(station);
									}
								}

								transPlan.ridePlan.add(transferSegment);
							}
						}
					}
					// Walk segments go into walkPlan, separate from ridePlan, so the relative
					// order of walking and riding segments is not recorded here.
					if (cScheme.getListOfWScheme() != null) {
						for (CldWalkSegment walkSegment : cScheme
								.getListOfWScheme()) {
							if (walkSegment != null) {
								WalkSegment walkSeg = new WalkSegment();
								walkSeg.distance = walkSegment.getDistance();
								if (walkSegment.getListOfShapeCoords() != null) {
									for (CldShapeCoords shapeCoord : walkSegment
											.getListOfShapeCoords()) {
										walkSeg.shapeCoords
												.add(coordinate(new LatLng(
														(double) shapeCoord
																.getY(),
														(double) shapeCoord
																.getX())));
									}
								}
								walkSeg.time = walkSegment.getTime();
								walkSeg.time *= 60;// 分钟转换为秒
								transPlan.walkPlan.add(walkSeg);
							}
						}
					}
					if (cScheme.getStartP() != null) {
						transPlan.startLocation.latitude = cScheme.getStartP()
								.getY();
						transPlan.startLocation.longitude = cScheme.getStartP()
								.getX();
						transPlan.startLocation = coordinate(transPlan.startLocation);
					}
					// Distances are copied unscaled, and the start and destination addresses are
					// the caller's values, identical on every plan.
					transPlan.totalDis = cScheme.getTotalDis();
					transPlan.totalTime = cScheme.getTotalTime();
					transPlan.totalTime *= 60;// 分钟转换为秒
					transPlan.totalWalkDis = cScheme.getTotalWalkDis();
					transPlan.startAddress = startAddress;
					transPlan.destAddress = destAddress;
					busPlan.addTransferPlans(transPlan);
				}
			}
			return busPlan;
		}
		return busPlan;
	}

	/**
	 * Copies paging and error fields and adds each non-null POI. coordinate is applied to each
	 * POI's location in place, so the CldSearchResult's own objects change as well, and the POI
	 * objects are shared with the new PoiResult.
	 */
	public static PoiResult convertCldSearchResult2PoiResult(CldSearchResult cldResult){
		PoiResult poiResult = new PoiResult();
		if(cldResult != null){
			poiResult.pageCapacity = cldResult.pageCapacity;
			poiResult.resultType = cldResult.resultType;
			poiResult.totalCount = cldResult.totalCount;
			poiResult.pageNum = cldResult.pageNum;
			poiResult.errorMsg = cldResult.errorMsg;
			if(cldResult.pois != null && cldResult.pois.size() > 0){
				for(CldPoiInfo poi : cldResult.pois){
					if(poi != null){
						poi.location = coordinate(poi.location);

						poiResult.addPoiInfo(poi);
					}
				}
				return poiResult;
			}

		}


		return poiResult;
	}

	/**
	 * s must not be null. The patterns are regular expressions, hence the escaped brackets. &lt;
	 * and &gt run before &amp;, so "&amp;lt;" becomes "&lt;", not "<". Circled digits 1 to 10
	 * become "(1)" to "(10)", and square brackets are removed.
	 */
	public static String decodeString(String s) {
		// Each replaceAll returns a new string, so the argument itself is left as it was.
		return s.replaceAll("&lt;", "<").replaceAll("&gt", ">")
				.replaceAll("&apos;", "'").replaceAll("&amp;", "&")
				.replaceAll("&amp;", "''").replaceAll("①", "(1)")
				.replaceAll("②", "(2)").replaceAll("③", "(3)")
				.replaceAll("④", "(4)").replaceAll("⑤", "(5)")
				.replaceAll("⑥", "(6)").replaceAll("⑦", "(7)")
				.replaceAll("⑧", "(8)").replaceAll("⑨", "(9)")
				.replaceAll("⑩", "(10)").replaceAll("\\[", "")
				.replaceAll("\\]", "");
	}

	/**
	 * Ranks two short POI names against a keyword for sort. true means the first name should stay
	 * ahead, or that the names tie or cannot be compared. Null names or an empty keyword give
	 * true, as do names that are equal after lower-casing.
	 */
	public static boolean compare(String poiShortName1, String poiShortName2,
			String orginKeyword) {
		if (poiShortName1 == null || poiShortName2 == null
				|| TextUtils.isEmpty(orginKeyword)) {
			return true;
		}
		poiShortName1 = poiShortName1.toLowerCase();
		poiShortName2 = poiShortName2.toLowerCase();
		int index1 = poiShortName1.toLowerCase().indexOf(
				orginKeyword.toLowerCase(Locale.getDefault()));
		int index2 = poiShortName2.toLowerCase().indexOf(
				orginKeyword.toLowerCase(Locale.getDefault()));
		if (poiShortName1.equals(poiShortName2)) {
			return true;
		}

		// Tie-breakers in order: a name containing the keyword beats one that does not. Between
		// two names that contain it, the earlier match wins, then the shorter name. Between two
		// that do not, the name with more keyword characters present wins, then the earliest such
		// character, then the shorter name. E.g. with keyword "ab", "abc" vs "xab" gives 0 - 1 =
		// -1, so true; "xyz" vs "ab" gives 0 - (-1) = 1, so false.
		int result = 0;
		if ((-1 == index1 && -1 != index2) || (-1 != index1 && -1 == index2)) {
			result = index2 - index1;
		} else if (-1 != index1 && -1 != index2) {
			if (index1 != index2) {
				result = index1 - index2;
			} else {
				result = poiShortName1.length() - poiShortName2.length();
			}
		} else {
			int contains1 = contains(poiShortName1.toLowerCase(Locale
					.getDefault()), orginKeyword.toCharArray());
			int contains2 = contains(poiShortName2.toLowerCase(Locale
					.getDefault()), orginKeyword.toCharArray());
			if (contains1 != contains2) {
				result = contains2 - contains1;
			} else {
				contains1 = firstIndexOf(poiShortName1.toLowerCase(Locale
						.getDefault()), orginKeyword.toCharArray());
				contains2 = firstIndexOf(poiShortName2.toLowerCase(Locale
						.getDefault()), orginKeyword.toCharArray());
				if (contains1 != contains2) {
					result = contains1 - contains2;
				} else {
					result = poiShortName1.length() - poiShortName2.length();
				}
			}
		}

		return result <= 0;
	}

	/**
	 * Counts keyword characters found anywhere in the name, and repeated keyword characters each
	 * count, e.g. keyword "aa" against name "a" gives 2.
	 */
	private static int contains(String poiShortName, char[] keyword) {
		int result = 0;
		for (int i = 0; i < keyword.length; i++) {
			if (poiShortName.indexOf(keyword[i]) != -1) {
				result++;
			}
		}
		return result;
	}

	/**
	 * Returns the smallest position at which any keyword character occurs, or -1 if none do; e.g.
	 * name "xyb" with keyword "ab" gives 2.
	 */
	private static int firstIndexOf(String poiShortName, char[] keyword) {
		int result = -1;
		for (int i = 0; i < keyword.length; i++) {
			int tmpIndex = poiShortName.indexOf(keyword[i]);
			if (-1 != tmpIndex && (-1 == result || (tmpIndex < result))) {
				result = tmpIndex;
			}
		}
		return result;
	}

	/**
	 * 过滤不使用TX检索的关键字
	 * 
	 * @param key
	 * @return 关键字为空或在过滤列表中时返回false
	 */
	public static boolean isTXSearchEanble(String key) {
		if (TextUtils.isEmpty(key)) {
			return false;
		}
		// The key is trimmed before matching, so padded input is matched too. All checks are
		// exact, case-sensitive comparisons except one, which rejects any key containing the
		// listed phrase.
		key = key.trim();
		if ("我的位置".equals(key) || "回家".equals(key) || "去公司".equals(key)
				|| key.indexOf("导航到") >= 0 || "途虎养车".equals(key)
				|| "汽车超人".equals(key) || "4s店".equals(key)
				|| "4S店".equals(key) || "品牌服务店".equals(key)
				|| "品牌汽车服务店".equals(key) || "火车站".equals(key)
				|| "充电站".equals(key) || "服务区".equals(key)
				|| "客运站".equals(key) || "长途客运站".equals(key)) {
			return false;
		}
		return true;
	}

	/**
	 * Merges a second result set into dstList. It dedupes that set against the preferred list,
	 * interleaves the two, then overwrites dstList with the merged order. srcDstChanged picks
	 * which argument is the preferred list; the other list is pruned in place, so either caller
	 * list may shrink. The method returns early without touching anything when a list is null or
	 * route has a named filter menu with sub-menus.
	 */
	public static void sort(List<PoiSpec> srcIsGoodList,
			List<ProtSpec.PoiSpec> dstList, String key, SearchResult route,
			boolean srcDstChanged, boolean needOrderByDistance,
			boolean sameNoRemove, boolean remotingData) {
		List<PoiSpec> result = new ArrayList<PoiSpec>();
		if (srcIsGoodList == null || dstList == null) {
			return;
		}
		if (route != null && route.filter_menu != null
				&& !TextUtils.isEmpty(route.filter_menu.name)
				&& route.filter_menu.sub_menus != null
				&& route.filter_menu.sub_menus.size() > 0) {
			return;
		}
		List<PoiSpec> goodLst = null;
		List<PoiSpec> badList = null;
		if (srcDstChanged) {
			goodLst = dstList;
			badList = srcIsGoodList;
		} else {
			goodLst = srcIsGoodList;
			badList = dstList;
		}
		int srcLstSize = goodLst.size();
		boolean hasSubPois = false;
		boolean remainOls = false;

		// Pruning rule: with distance ordering, a preferred POI that has sub-POIs causes the other
		// list to be discarded entirely. Without distance ordering, a preferred POI flagged
		// preferred does the same.
		if (needOrderByDistance) {
			for (PoiSpec poi : goodLst) {
				if (poi.sub_pois != null && poi.sub_pois.pois != null) {
					if (poi.sub_pois.pois.size() > 0) {
						hasSubPois = true;
						break;
					}
				}
			}
		} else {
			for (PoiSpec poi : goodLst) {
				if (poi.preferred) {
					remainOls = true;
					break;
				}
			}
		}

		if (hasSubPois || remainOls) {
			badList.clear();
		} else {
			int j = badList.size();
			for (int i = 0; i < j; i++) {
				PoiSpec tmpPoi = badList.get(i);
				if (tmpPoi == null || tmpPoi.isCld_data) {
					continue;
				}
				// Operator precedence groups this condition as: type 3; or type 1, 2 or 5 when
				// ordering by distance; or a non-empty name that contains "-" or equals "403".
				// Null and isCld_data entries are never removed here. After a removal, i and j
				// step back so no entry is skipped.
				if (tmpPoi.type_code == 3
						|| (tmpPoi.type_code == 1
								|| tmpPoi.type_code == 2 || tmpPoi.type_code == 5)
						&& needOrderByDistance
						|| !TextUtils.isEmpty(tmpPoi.name)
						&& (tmpPoi.name.contains("-") || tmpPoi.name
								.equals("403"))) {
					badList.remove(i);
					i--;
					j--;
					CldLog.v("CLDLOG", "search 000 delete:" + tmpPoi.name);
				}
			}
		}

		// With distance ordering and more than five preferred POIs, the other list is cut to its
		// first three entries.
		if (needOrderByDistance && badList.size() > 3 && goodLst.size() > 5) {
			while (3 < badList.size()) {
				badList.remove(3);
			}
		}

		int srcSize1 = goodLst.size();
		int dstSize = badList.size();
		// Dedupe pass, in which null preferred entries are removed. A pair matches on equal full
		// names or equal short names within the type-based radius, or by the bus-station rule
		// below. On a match, the other entry is removed from its list and, unless the preferred
		// entry is isCld_data, takes the preferred entry's place.
		for (int i = 0; i < srcSize1; i++) {
			PoiSpec srcPoi = goodLst.get(i);
			if (srcPoi == null) {
				goodLst.remove(i);
				i--;
				srcSize1--;
				continue;
			}
			String shortName = getShortPoiName(srcPoi.name);
			for (int j = 0; j < dstSize; j++) {
				PoiSpec dstPoi = badList.get(j);
				if (srcPoi == null || dstPoi == null || srcPoi.xy == null
						|| dstPoi.xy == null) {
					continue;
				}
				String dstShortName = getShortPoiName(dstPoi.name);
				if (srcPoi.name.equals(dstPoi.name)
						|| shortName.equals(dstShortName)) {
					// 按类型编码前缀确定同名poi的合并距离
					String srcTyp = srcPoi.type_code + "";
					// Merge radius in getDistance units, picked by the longest listed type-code
					// prefix. Unlisted two-digit prefixes fall to 100. Unlisted prefixes under
					// "19" and "23" keep this 1000.
					int dis = 1000;
					// E.g. type code 13150000 matches "13" and then "1315", so it uses 100;
					// 19060000 uses 500; 99000000 reaches the final else and uses 100.
					if (srcTyp.indexOf("11") == 0) {
						dis = 100;
					} else if (srcTyp.indexOf("12") == 0) {
						dis = 500;
					} else if (srcTyp.indexOf("13") == 0) {
						dis = 500;
						if (srcTyp.indexOf("1301") == 0) {
							dis = 1000;
						} else if (srcTyp.indexOf("1315") == 0) {
							dis = 100;
						} else if (srcTyp.indexOf("1316") == 0) {
							dis = 1000;
						}
					} else if (srcTyp.indexOf("14") == 0) {
						dis = 500;
						if (srcTyp.indexOf("1401") == 0) {
							dis = 1000;
						} else if (srcTyp.indexOf("1404") == 0) {
							dis = 100;
						} else if (srcTyp.indexOf("1419") == 0) {
							dis = 100;
						}
					} else if (srcTyp.indexOf("15") == 0) {
						dis = 1000;
					} else if (srcTyp.indexOf("16") == 0) {
						dis = 1000;
					} else if (srcTyp.indexOf("17") == 0) {
						dis = 5000;
					} else if (srcTyp.indexOf("18") == 0) {
						dis = 5000;
						if (srcTyp.indexOf("1806") == 0) {
							dis = 500;
						}
					} else if (srcTyp.indexOf("19") == 0) {
						if (srcTyp.indexOf("1905") == 0) {
							dis = 1000;
						} else if (srcTyp.indexOf("1906") == 0) {
							dis = 500;
						} else if (srcTyp.indexOf("1907") == 0) {
							dis = 500;
						} else if (srcTyp.indexOf("1908") == 0) {
							dis = 500;
						} else if (srcTyp.indexOf("1909") == 0) {
							dis = 500;
						} else if (srcTyp.indexOf("1910") == 0) {
							dis = 500;
						} else if (srcTyp.indexOf("1911") == 0) {
							dis = 500;
						} else if (srcTyp.indexOf("1912") == 0) {
							dis = 500;
						} else if (srcTyp.indexOf("1913") == 0) {
							dis = 1000;
						} else if (srcTyp.indexOf("1914") == 0) {
							dis = 1000;
						} else if (srcTyp.indexOf("1915") == 0) {
							dis = 1000;
						} else if (srcTyp.indexOf("1916") == 0) {
							dis = 1000;
						} else if (srcTyp.indexOf("1917") == 0) {
							dis = 1000;
						} else if (srcTyp.indexOf("1918") == 0) {
							dis = 1000;
						} else if (srcTyp.indexOf("1919") == 0) {
							dis = 1000;
						} else if (srcTyp.indexOf("1920") == 0) {
							dis = 1000;
						} else if (srcTyp.indexOf("1999") == 0) {
							dis = 1000;
						}
					} else if (srcTyp.indexOf("20") == 0) {
						dis = 1000;
					} else if (srcTyp.indexOf("21") == 0) {
						dis = 1000;
					} else if (srcTyp.indexOf("22") == 0) {
						dis = 500;
						if (srcTyp.indexOf("2203") == 0) {
							dis = 1000;
						} else if (srcTyp.indexOf("2204") == 0) {
							dis = 1000;
						} else if (srcTyp.indexOf("2299") == 0) {
							dis = 1000;
						}
					} else if (srcTyp.indexOf("23") == 0) {
						if (srcTyp.indexOf("2311") == 0) {
							dis = 10000;
						} else if (srcTyp.indexOf("2312") == 0) {
							dis = 10000;
						} else if (srcTyp.indexOf("2313") == 0) {
							dis = 10000;
						} else if (srcTyp.indexOf("2314") == 0) {
							dis = 10000;
						} else if (srcTyp.indexOf("2315") == 0) {
							dis = 10000;
						} else if (srcTyp.indexOf("2316") == 0) {
							dis = 10000;
						} else if (srcTyp.indexOf("2317") == 0) {
							dis = 10000;
						} else if (srcTyp.indexOf("2318") == 0) {
							dis = 10000;
						} else if (srcTyp.indexOf("2319") == 0) {
							dis = 10000;
						} else if (srcTyp.indexOf("2321") == 0) {
							dis = 5000;
						} else if (srcTyp.indexOf("2322") == 0) {
							dis = 5000;
						} else if (srcTyp.indexOf("2323") == 0) {
							dis = 5000;
						}
					} else if (srcTyp.indexOf("24") == 0) {
						dis = 5000;
						if (srcTyp.indexOf("2408") == 0) {
							dis = 500;
						} else if (srcTyp.indexOf("2410") == 0) {
							dis = 500;
						} else if (srcTyp.indexOf("2411") == 0) {
							dis = 1000;
						} else if (srcTyp.indexOf("2412") == 0) {
							dis = 1000;
						} else if (srcTyp.indexOf("2413") == 0) {
							dis = 1000;
						} else if (srcTyp.indexOf("2414") == 0) {
							dis = 1000;
						} else if (srcTyp.indexOf("2415") == 0) {
							dis = 1000;
						} else if (srcTyp.indexOf("2416") == 0) {
							dis = 1000;
						} else if (srcTyp.indexOf("2499") == 0) {
							dis = 1000;
						}
					} else if (srcTyp.indexOf("25") == 0) {
						dis = 1000;
					} else {
						dis = 100;
					}

					// getDistance works on raw spec coordinates here, so dis is in its output
					// units. A pure x offset of 1000 gives about 103, which is inside a 500 radius
					// but outside 100.
					if (getDistance(srcPoi.xy.x, srcPoi.xy.y, dstPoi.xy.x,
							dstPoi.xy.y) < dis) {
						if (!srcPoi.isCld_data) {
							goodLst.set(i, dstPoi);
						}
						badList.remove(j);
						j--;
						dstSize--;
						CldLog.v("CLDLOG", "search 111 delete:" + srcPoi.name
								+ ";" + dstPoi.name);
					}
				} else if ((dstPoi.type_code == 1
						&& (srcPoi.type_code + "").indexOf("1916") == 0 || dstPoi.type_code == 2
						&& (srcPoi.type_code + "").indexOf("1905") == 0)
						&& (srcPoi.name.indexOf(decodeString(dstPoi.name)) >= 0 || srcPoi.name
								.indexOf(dstPoi.name) >= 0)
						&& getDistance(srcPoi.xy.x, srcPoi.xy.y, dstPoi.xy.x,
								dstPoi.xy.y) < 1000) {
					// Reached when the names differ. The other entry must be type 1 against a
					// preferred code starting with 1916, or type 2 against one starting with 1905,
					// and its name, raw or run through decodeString, must appear inside the
					// preferred name, within 1000 units. Such a pair is merged the same way as a
					// name match.
					if (!srcPoi.isCld_data) {
						goodLst.set(i, dstPoi);
					}
					badList.remove(j);
					j--;
					dstSize--;
					CldLog.v("CLDLOG", "search 222 delete:" + srcPoi.name
							+ ";" + dstPoi.name);
				}
			}
		}

		// Interleave pass. With sameNoRemove, the remaining other entries are first put into
		// PoiSpec's natural order.
		srcSize1 = goodLst.size();
		dstSize = badList.size();

		if (sameNoRemove && badList.size() > 0) {
			Collections.sort(badList);
		}
		int srcIndex = 0, dstIndex = 0;
		for (int i = 0; i < srcSize1; i++) {
			PoiSpec poiSpec1 = goodLst.get(i);
			for (int j = dstIndex; j < dstSize; j++, dstIndex++) {
				PoiSpec poiSpec2 = badList.get(j);
				boolean noDiff = false;
				// noDiff places the other entry before the current preferred one. That happens
				// when sameNoRemove is set and both distances are non-zero, or when compare ranks
				// the other short name first; under sameNoRemove it also requires that the
				// preferred distance is not smaller. With remotingData, noDiff stays false, so
				// preferred entries are never displaced.
				if (!remotingData) {
					noDiff = ((sameNoRemove
							&& poiSpec1.distance != 0
							&& poiSpec2.distance != 0 || !compare(
							getShortPoiName(poiSpec1.name),
							getShortPoiName(poiSpec2.name), key)) && (!sameNoRemove || poiSpec1.distance >= poiSpec2.distance));
				}
				// dstIndex advances only for other entries that are taken. On a break it stays on
				// the entry that lost, which is tried again against the next preferred entry. Once
				// the other list is used up, the inner loop does nothing and srcIndex stops
				// moving, leaving the rest of the preferred list for the subList append.
				if (noDiff) {
					result.add(poiSpec2);
				} else {
					srcIndex = i + 1;
					result.add(poiSpec1);
					break;
				}
			}
		}

		if (srcIndex < srcSize1) {
			result.addAll(goodLst.subList(srcIndex, srcSize1));
		}
		if (dstIndex < dstSize) {
			// Paging trim for ten results per page. The tail of the other list is cut to reach a
			// multiple of ten only when the total is not already one, more than ten other entries
			// exist, route.count exceeds 50 and enough entries remain. E.g. 8 results, 15 other
			// entries and index 2 give a total of 21 and moreCount 1, so entries 2 to 13 are added
			// for a total of 20.
			int moreCount = (result.size() + dstSize - dstIndex) % 10;
			if (moreCount != 0 && dstSize > 10) {
				int vlidSize = dstSize - moreCount;
				if (vlidSize > dstIndex && route != null && route.count > 50) {
					result.addAll(badList.subList(dstIndex, vlidSize));// 按照一页10个显示
				} else {
					result.addAll(badList.subList(dstIndex, dstSize));
				}
			} else {
				result.addAll(badList.subList(dstIndex, dstSize));
			}
		}
		// srcLstSize is the preferred list's size before null entries were removed.
		if (route != null) {
			route.count = route.count - srcLstSize + result.size();
		}
		// dstList is cleared only after result is complete, so this also works when dstList was
		// the preferred list.
		dstList.clear();
		dstList.addAll(result);
	}

	/**
	 * Normalises a name for matching. It trims, lower-cases, strips the listed words, turns
	 * bracketed station tags and "-X口" suffixes into longer spelled-out forms, and removes one
	 * parenthesised part. Null or empty names are returned as given.
	 */
	private static String getShortPoiName(String name) {
		if (!TextUtils.isEmpty(name)) {
			name = name.trim().toLowerCase();
			name = name.replace("人民政府", "").replace("政府", "").replace("·", "")
					.replace("[地铁站]", "地铁站").replace("[公交站]", "公交站")
					.replace("-A口", "地铁站A出入口").replace("-B口", "地铁站B出入口")
					.replace("-C口", "地铁站C出入口").replace("-D口", "地铁站D出入口")
					.replace("-E口", "地铁站E出入口").replace("-F口", "地铁站F出入口")
					.replace("-G口", "地铁站G出入口").replace("-H口", "地铁站H出入口");

			// Opening and closing brackets are each looked up as ASCII first and then full-width,
			// so mixed pairs still work. The cut needs the opening bracket after position 0 and
			// before the closing one, and it then removes every occurrence of that bracketed text:
			// "abc(x)d" gives "abcd", but "(x)abc" is left alone.
			int leftIndex = name.indexOf("(");
			if (leftIndex < 0) {
				leftIndex = name.indexOf("（");
			}
			int rightIndex = name.indexOf(")");
			if (rightIndex < 0) {
				rightIndex = name.indexOf("）");
			}

			if (leftIndex > 0 && rightIndex > 0 && rightIndex > leftIndex) {
				rightIndex++;
				String removeStr = name.substring(leftIndex, rightIndex);
				name = name.replace(removeStr, "");
			}
		}
		return name;
	}

	/**
	 * 两点之间的距离
	 * 
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @return
	 */
	public static double getDistance(double x1, double y1, double x2, double y2) {
		// Equals the plain Euclidean distance multiplied by 0.0286 and by 3.6 (the square root of
		// 12.96), about 0.103 per unit. E.g. points 1000 apart on x become 28.6 apart after
		// scaling, and the result is 102.96. No geodesic correction is applied.
		double result = 0;
		double d = 2.86 / 100.00;

		x1 *= d;
		y1 *= d;
		x2 *= d;
		y2 *= d;

		result = Math.sqrt(((x1 - x2) * (x1 - x2) * 12.96) + ((y1 - y2) * (y1 - y2) * 12.96));

		return result;
	}

	/** 反地理编码转PoiInfo **/
	public static PoiInfo convertGeoItem2Poi(GeoItem geoItem) {
		// The name is the first matched node's name, or a fixed placeholder text when nothing
		// matched. The address joins the non-null province, city and district, and province and
		// city are also set on their own. The location is scaled by 3.6 without coordinate. Null
		// input gives an empty PoiInfo.
		PoiInfo info = new PoiInfo();
		if (geoItem != null) {
			if (geoItem.matched != null && geoItem.matched.size() > 0) {
				info.name = geoItem.matched.get(0).name;
			} else {
				info.name = "地图上的点";
			}

			if (geoItem.pcd != null) {
				String address = "";
				if (geoItem.pcd.province != null) {
					address += geoItem.pcd.province;
					info.province = geoItem.pcd.province;
				}
				if (geoItem.pcd.city != null) {
					address += geoItem.pcd.city;
					info.city = geoItem.pcd.city;
				}
				if (geoItem.pcd.district != null) {
					address += geoItem.pcd.district;
				}
				info.address = address;
			}
			if (geoItem.p != null) {
				info.location = convertGeoPoint2LatLng(geoItem.p);
			}
		}
		return info;
	}

	/** 坐标转换，当前直接返回原坐标 */
	public static LatLng coordinate(LatLng latLng) {
		// Identity hook. Most converted locations in this class pass through here, so a transform
		// added here reaches them, but points built only by convertGeoPoint2LatLng skip it.
		return latLng;
	}
}
