/*
 * Wraps the search module's forward geocoding, reverse geocoding and district lookup. It converts
 * each protocol reply into the SDK's result models and hands it to three abstract callbacks that a
 * subclass implements. Each public method checks its option, fills a request parameter and passes
 * it with a listener to CldKSearchAPI; that listener later converts the reply and calls the
 * matching onGet method. The forward and district listeners are created lazily and reused until
 * destroy clears them. Reverse geocoding gets a new listener on every call, and that listener
 * reads the shared addrLevel and addBusinessCircle fields when a reply arrives.
 */
package com.belbetra.mapapi.search.geocode;

import android.text.TextUtils;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.CldModelUtil;
import com.belbetra.mapapi.search.app.api.CldReverseGeoCodeOption;
import com.belbetra.mapapi.search.app.model.CldGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldReverseGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldSearchGeo;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.exception.IllegalSearchArgumentException;
import com.belbetra.ols.module.search.CldKSearchAPI;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtGeo;
import com.belbetra.ols.module.search.parse.ProtSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 功能描述：地理编码坐标搜索检索类
 * </pre>
 */
public abstract class AbsGeoCoder {
	/**
	 * Created on the first geocode call and reused by every later call until destroy sets it to
	 * null.
	 */
	private CldKSearchAPI.ICldGeoCodeListener geoCodeListener;
	/**
	 * Replaced on each reverseGeoCode call, so it holds only the listener of the most recent
	 * request.
	 */
	private CldKSearchAPI.ICldRGeoCodeListener rgeoCodeListener;
	/**
	 * Kept apart from geoCodeListener although both send the same geoCode request, so district
	 * replies reach onGetDistrictResult; it is created lazily in the same way.
	 */
	private CldKSearchAPI.ICldGeoCodeListener districtCodeListener;
	/**
	 * Read by the reverse listener: 3 adds the province, 2 or more adds the city, 1 or more adds
	 * the district, so a value below 1 gives no administrative prefix; the structured
	 * addressDetail fields are filled at every level.
	 */
	protected int addrLevel = 3;// 地址前缀的行政区级别：3含省市区，2含市区，1仅含区，默认3

	/**
	 * Overwritten only when a CldReverseGeoCodeOption is passed; a plain option leaves the value
	 * from an earlier call in force.
	 */
	private boolean addBusinessCircle = true;// 地址显示是否包括商圈信息，默认开启

	/**
	 * 根据经纬度点检索附近信息
	 * 
	 * @param option
	 *            根据经纬度点检索附近信息内容，见{@link ReverseGeoCodeOption}
	 * @throws IllegalSearchArgumentException
	 */
	public void reverseGeoCode(final ReverseGeoCodeOption option)
			throws IllegalSearchArgumentException {
		// A coordinate of exactly zero on either axis is rejected as missing, so points on the
		// equator or prime meridian cannot be searched; option and option.location are
		// dereferenced here, so neither may be null.
		if (option.location.longitude == 0 || option.location.latitude == 0) {
			throw new IllegalSearchArgumentException(
					"Point is null,please input a point to seach.");
		}
		// Copies the coordinates into a new object so the listener reports the requested point
		// even if the caller later changes option.location.
		final LatLng reqLatLng = new LatLng();
		reqLatLng.latitude = option.location.latitude;
		reqLatLng.longitude = option.location.longitude;
		if (option instanceof CldReverseGeoCodeOption) {
			addBusinessCircle = ((CldReverseGeoCodeOption) option).addBusinessCircle;
		}
		CldKSearchAPI.CldOlsRGeoParam param = new CldKSearchAPI.CldOlsRGeoParam();
		param.point = CldModelUtil.convertLatlng2Shape(option.location);
			// A new listener is created for each call and keeps that call's point. Because it reads addrLevel
			// and addBusinessCircle from fields, the values in effect when a result arrives are
			// the ones applied.
			rgeoCodeListener = new CldKSearchAPI.ICldRGeoCodeListener() {
				// The point of this request, taken when it is sent.
				private final LatLng tempLatLng = reqLatLng;

				@Override
				public void onResult(int errType, ProtGeo.RGeoResult poiData) {
					// Only a zero error type is parsed; any other value goes straight to the
					// fallback result at the end.
					if (errType == 0) {
						final ReverseGeoCodeResult res = new ReverseGeoCodeResult();
						res.errorCode = errType;
						if (poiData == null
								|| poiData.getErrorcode() == null
								|| "ok".equals(poiData.getErrorcode().desc)) {
							res.errorMsg = "";
						} else {
							res.errorMsg = poiData.getErrorcode().desc;
						}
						final int size = poiData != null
								&& poiData.results != null
								&& poiData.results.size() > 0 ? poiData.results
								.size() : 0;
						// Each branch below returns once it has built a result, so the first item
						// that reaches one decides the answer and later items are not read.
						if (size > 0) {
							for (int i = 0; i < size; i++) {
								ProtGeo.RGeoItem item = poiData.results.get(i);
								int poiSize = item.pois != null
										&& item.pois.size() > 0 ? item.pois
										.size() : 0;
								String detailLocation = "";//详细地址
								String floor = "";//楼号
								// 省市区
								if (item.pcd != null) {
									if (item.pcd.province != null) {
										if (3 == addrLevel) {
											detailLocation += item.pcd.province;
										}
										res.addressDetail.province = item.pcd.province;
									}
									if (item.pcd.city != null) {
										if (addrLevel >= 2) {
											detailLocation += item.pcd.city;
										}
										res.addressDetail.city = item.pcd.city;
									}
									if (item.pcd.district != null) {
										if (addrLevel >= 1) {
											detailLocation += item.pcd.district;
										}
										res.addressDetail.district = item.pcd.district;
									}
									res.addressDetail.adCode = item.pcd.adcode;
								}
								// 门牌号，道路，关注点，商圈
								if (item.location != null
										&& item.location.size() > 0) {
									int locationSize = item.location.size();
									String streetName = "";//道路或关注点名称
									String pName = "";//道路及门牌号、关注点或备用poi名称
									String businessCircle = "";//商圈名称
									int distance2Road = -1;//返回离道路位置距离，如果单位为米为非负值
									
									ProtGeo.GeoNode streetNumberNode = null;
									ProtGeo.GeoNode streetNameNode = null;
									ProtGeo.GeoNode fbNode = null;
									ProtGeo.GeoNode villageNode = null;
									ProtGeo.GeoNode aoiNode = null;
									ProtGeo.GeoNode gNode = null;

									// A later node of the same level overwrites an earlier one,
									// and after the loop gNode holds the last node in the list.
									for (int j = 0; j < locationSize; j++) {
										gNode = item.location.get(j);
										if (gNode.level == ProtGeo.GeoLevel.GEO_NUMBER) {
											res.addressDetail.streetNumber = gNode.name;
											streetNumberNode = gNode;
										}
										if (gNode.level == ProtGeo.GeoLevel.GEO_ROAD) {
											res.addressDetail.street = gNode.name;
											streetNameNode = gNode;
										}
										if(gNode.level == ProtGeo.GeoLevel.GEO_AREA){
											businessCircle = gNode.name;
										}
										if (gNode.level == ProtGeo.GeoLevel.GEO_TOWN) {
											fbNode = gNode;
										}
										if (gNode.level == ProtGeo.GeoLevel.GEO_VILLAGE) {
											villageNode = gNode;
										}
										if (gNode.level == ProtGeo.GeoLevel.GEO_AOI) {
											aoiNode = gNode;
										}
									}
									if (gNode == null) {
										gNode = item.location.get(0);
									}
									// When the reply has no road, the street falls back to the
									// village name and then to the town name.
									if (TextUtils.isEmpty(res.addressDetail.street)) {
										if (villageNode != null) {
											res.addressDetail.street = villageNode.name;
										} else if (fbNode != null) {
											res.addressDetail.street = fbNode.name;
										}
									}
									//道路和关注点处理
									boolean isAtFocus = false;
									// A road takes precedence over an AOI: a road supplies its own
									// distance, while an AOI sets distance2Road to 1 and marks
									// isAtFocus so that no street number is appended.
									if (streetNameNode != null
											&& streetNameNode.level == ProtGeo.GeoLevel.GEO_ROAD) {
										pName += streetNameNode.name;
										streetName = streetNameNode.name;
										distance2Road = streetNameNode.distance;
									} else if (aoiNode != null
											&& aoiNode.level == ProtGeo.GeoLevel.GEO_AOI) {
										pName += aoiNode.name;
										streetName = aoiNode.name;
										distance2Road = 1;
										isAtFocus = true;
									}
									//门牌号处理
									if(!isAtFocus){
										if (streetNumberNode != null && streetNumberNode.level == ProtGeo.GeoLevel.GEO_NUMBER) {
											pName += streetNumberNode.name;
										}
									}

									//园区处理
									if (gNode != null) {
										 // If neither a road nor an AOI named the place, the last
										 // location node's name is used, unless it is a
										 // business-area node and addBusinessCircle is off.
										 if(TextUtils.isEmpty(pName)){
											if(addBusinessCircle ||
													(!addBusinessCircle && gNode.level != ProtGeo.GeoLevel.GEO_AREA)){//园区如果停用 则不赋值给pname
												pName = gNode.name;
											}
										}
										// The business area is appended to the prefix only when
										// there is no road or AOI name and pName differs from the
										// area's name, so the same name is not written twice.
										if (addBusinessCircle && TextUtils.isEmpty(streetName)&& !TextUtils.isEmpty(businessCircle)) {
											//地址中是否包含商圈信息
											if(!TextUtils.isEmpty(pName)){
												if(!businessCircle.equals(pName)){//商圈名称字段与pname不相同则认为查询结果为pname字段且在商圈中
													detailLocation += businessCircle;
												}
											}
										}
									// 详细地址
										if (poiSize > 0) {
											ProtSpec.PoiSpec poi = item.pois
													.get(0);
											pName = detailLocation + pName;
											// 在静安寺附近
											String detailAddr = "在" + poi.name
													+ "附近";
											poi.name = pName;
											poi.address = detailAddr;
										} else {
											ProtSpec.PoiSpec poi1 = new ProtSpec.PoiSpec();
											poi1.address = detailLocation;
											poi1.name = pName;
											poi1.xy = new ProtCommon.GeoPoint();
											poi1.xy.x = item.xy.x;
											poi1.xy.y = item.xy.y;
											poi1.id = "0";
											if (item.pois == null) {
												item.pois = new ArrayList<ProtSpec.PoiSpec>();
											}
											item.pois.add(poi1);
										}
										// Takes pName as it stands now, so the address carries the
										// administrative prefix only in the branch that had server
										// POIs.
										res.address = pName;
										res.location = tempLatLng;
										res.businessCircle = businessCircle;
										CldReverseGeoCodeResult result = new CldReverseGeoCodeResult(
												res);
										result.distance2Road = distance2Road;
										if (item.pois != null) {
											// Every POI, from the server or added above, is
											// reported at the requested point: its location and
											// all routing points are replaced by tempLatLng, its
											// uid is set to "0" and its roadName to the road or
											// AOI name.
											for (ProtSpec.PoiSpec poi : item.pois) {
												CldSearchSpec.CldPoiInfo info = (CldSearchSpec.CldPoiInfo) CldModelUtil.convertPoi2Info(poi);
												info.roadName = streetName;
												if (null != tempLatLng) {
													info.location = tempLatLng;
													if (info.routingLatLngs != null) {
														for (int k = 0; k < info.routingLatLngs
																.size(); k++) {
															info.routingLatLngs
																	.set(k,
																			info.location);
														}
													}
												}
												info.uid = "0";
												result.addPoiInfo(info);
											}
										}
										onGetReverseGeoCodeResult(result);
										return;
									}
								} else {
									if (!TextUtils.isEmpty(floor)) {
										detailLocation += floor;
									}
									// With no location nodes, the address is just the
									// administrative prefix and the POI gets the fixed map-point
									// label as its name.
									if (poiSize > 0) {
										ProtSpec.PoiSpec poi = item.pois
												.get(0);
										poi.name = "地图上的点";
										poi.address = detailLocation;
									} else {
										ProtSpec.PoiSpec poi = new ProtSpec.PoiSpec();
										poi.address = detailLocation;
										poi.name = "地图上的点";
										poi.xy = new ProtCommon.GeoPoint();
										poi.xy.x = item.xy.x;
										poi.xy.y = item.xy.y;
										poi.id = "0";
										if (item.pois == null) {
											item.pois = new ArrayList<ProtSpec.PoiSpec>();
										}
										item.pois.add(poi);
									}
									res.address = detailLocation;
									res.location = tempLatLng;
									res.businessCircle = "";
									CldReverseGeoCodeResult  result = new CldReverseGeoCodeResult(res);
									// No road was found, so the distance is -1, the same as in the
									// fallback result.
									result.distance2Road = -1;
									if (item.pois != null) {
										for (ProtSpec.PoiSpec poi : item.pois) {
											CldSearchSpec.CldPoiInfo info = (CldSearchSpec.CldPoiInfo) CldModelUtil.convertPoi2Info(poi);
											if (null != tempLatLng) {
												info.location = tempLatLng;
												if (info.routingLatLngs != null) {
													for (int k = 0; k < info.routingLatLngs
															.size(); k++) {
														info.routingLatLngs.set(
																k, info.location);
													}
												}
											}
											info.uid = "0";
											result.addPoiInfo(info);
										}
									}
									
									onGetReverseGeoCodeResult(result);
									return;
								}
							}
						}
					}
					// Reached when errType is non-zero or when no result item produced a reply. It
					// writes into res.location, so the default constructor must supply a non-null
					// location.
					CldReverseGeoCodeResult res = new CldReverseGeoCodeResult();
					res.distance2Road = -1;
					res.errorCode = errType;
					if (poiData == null || poiData.getErrorcode() == null
							|| "ok".equals(poiData.getErrorcode().desc)) {
						res.errorMsg = "";
					} else {
						res.errorMsg = poiData.getErrorcode().desc;
					}
					res.address = "地图上的点";
					res.location.longitude = tempLatLng.longitude;
					res.location.latitude = tempLatLng.latitude;
					onGetReverseGeoCodeResult(res);
				}

			};
		CldKSearchAPI.reverseGeoCode(param, rgeoCodeListener);
	}

	/**
	 * 地理编码，根据地址和所属城市
	 * 
	 * @param option
	 *            要精确到的地址和所属城市，见{@link GeoCodeOption}
	 * @throws IllegalSearchArgumentException
	 */
	public void geocode(final GeoCodeOption option)
			throws IllegalSearchArgumentException {
		// Only the address is required; the city is passed on as given and may be empty.
		if (option == null || TextUtils.isEmpty(option.address)) {
			throw new IllegalSearchArgumentException("geo address is null");
		}
		CldKSearchAPI.CldOlsGeoParam param = new CldKSearchAPI.CldOlsGeoParam();
		param.address = option.address;
		param.city = option.city;
		param.restricted = false;
		// Created once, so every later reply goes through this listener to onGetGeoCodeResult of
		// the same instance.
		if (geoCodeListener == null) {
			geoCodeListener = new CldKSearchAPI.ICldGeoCodeListener() {

				@Override
				public void onGetCodeResult(int errType, ProtGeo.GeoResult geoData) {
					CldGeoCodeResult res = new CldGeoCodeResult();
					res.errorCode = errType;
					if (geoData == null || geoData.getErrorcode() == null
							|| "ok".equals(geoData.getErrorcode().desc)) {
						res.errorMsg = "";
					} else {
						res.errorMsg = geoData.getErrorcode().desc;
					}
					// Null entries are skipped, and a missing result list yields a result that
					// carries only the error fields.
					if (geoData != null && geoData.results != null) {
						List<ProtGeo.GeoItem> infos = geoData.results;
						int size = infos.size();
						for (int i = 0; i < size; i++) {
							ProtGeo.GeoItem info = infos.get(i);
							if (info != null) {
								CldSearchGeo.CldGeoInfo geoInfo = (CldSearchGeo.CldGeoInfo) CldModelUtil.convertGeoItem2Info(info);
								res.addGeoInfo(geoInfo);
							}
						}
					}
					onGetGeoCodeResult(res);
				}
			};
		}
		CldKSearchAPI.geoCode(param, geoCodeListener);

	}

	/**
	 * 获取地图区域数据检索类
	 * 
	 * @param option
	 *            区域名称，见{@link DistrictOption}
	 * @throws IllegalSearchArgumentException
	 */
	public void district(final DistrictOption option)
			throws IllegalSearchArgumentException {
		if (option == null || TextUtils.isEmpty(option.city)) {
			throw new IllegalSearchArgumentException("district city is null");
		}
		CldKSearchAPI.CldOlsGeoParam param = new CldKSearchAPI.CldOlsGeoParam();
		// The district name is sent as the address of an ordinary geocode request, with no city
		// set.
		param.address = option.city;
		param.restricted = false;
		if (districtCodeListener == null) {
			districtCodeListener = new CldKSearchAPI.ICldGeoCodeListener() {

				@Override
				public void onGetCodeResult(int errType, ProtGeo.GeoResult distirctData) {
					// Unlike geocode, the error type is not stored in the result but passed
					// separately to onGetDistrictResult, and errorMsg stays unset when the
					// description is "ok" or absent.
					DistrictResult res = new DistrictResult();
					if (distirctData != null) {
						if (distirctData.getErrorcode() != null
								&& !"ok".equals(distirctData.getErrorcode().desc)) {
							res.errorMsg = distirctData.getErrorcode().desc;
						}
						List<ProtGeo.GeoItem> infos = distirctData.results;
						// Only the first match supplies the centre, the administrative codes and
						// the boundary shapes.
						if (infos != null && infos.size() > 0) {
							ProtGeo.GeoItem info = infos.get(0);
							if (info != null) {
								if (null != info.p) {
									// Latitude is taken from y and longitude from x, each
									// multiplied by 3.6, and the pair is then passed through
									// CldModelUtil.coordinate.
									res.center.latitude = info.p.y * 3.6;
									res.center.longitude = info.p.x * 3.6;
									res.center = CldModelUtil
											.coordinate(res.center);
								}
								if (null != info.pcd) {
									res.addressComponent.adCode = info.pcd.adcode;
									res.addressComponent.province = info.pcd.province;
									res.addressComponent.city = info.pcd.city;
									res.addressComponent.district = info.pcd.district;
								}
								if (null != info.shapes) {
									res.setShapes(CldModelUtil
											.convertGeoShapes2CldGeoShapes(info.shapes));
								}
							}
						}
					}
					onGetDistrictResult(errType, res);
				}
			};
		}
		CldKSearchAPI.geoCode(param, districtCodeListener);

	}

	/**
	 * 检索结果回调接口，用于获取行政边界检索结果
	 * 
	 * @param errorCode
	 *            错误号
	 * @param result
	 *            行政边界检索结果数据
	 */
	protected abstract void onGetDistrictResult(int errorCode,
                                                DistrictResult result);

	/**
	 * 地理编码回调接口，用于获取地理编码检索结果
	 * 
	 * @param result
	 *            获取地理编码检索结果，具体内容包含地理坐标点信息，包括坐标点Id和坐标点四至范围信息
	 */
	protected abstract void onGetGeoCodeResult(AbsGeoCodeResult result);

	/**
	 * 反地理编码回调接口，用于获取反地理编码检索结果
	 * 
	 * @param result
	 *            获取反地理编码检索结果
	 */
	protected abstract void onGetReverseGeoCodeResult(
			AbsReverseGeoCodeResult result);

	/**
	 * Clearing the listeners means the next call creates new ones.
	 */
	protected void destroy() {
		// addrLevel and addBusinessCircle keep their values after this call, and reverseGeoCode
		// builds a new listener on every call whatever this field holds.
		geoCodeListener = null;
		rgeoCodeListener = null;
		districtCodeListener = null;
	}

}
