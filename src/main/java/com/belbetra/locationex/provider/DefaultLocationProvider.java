/*
 * Fetches a network location fix and turns the encrypted reply into a LocationInfo. getRequest
 * serializes a LocationRequest with Gson, getEncrptRequest encrypts a string with the SecretUtil
 * built from key, and getNetworkLocation posts a body and handles the reply. It drops replies that
 * are short or that are plain error replies, decrypts the rest with the same SecretUtil and maps a
 * status 1 response onto LocationInfo with a readable address. The endpoint comes from the static
 * url and isInnerSvr pair, so the static setters change it for every instance at once.
 */
package com.belbetra.locationex.provider;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import com.belbetra.gson.Gson;
import com.belbetra.location.CldLocationManager;
import com.belbetra.locationex.Const;
import com.belbetra.locationex.LocationInfo;
import com.belbetra.locationex.LocationService;
import com.belbetra.locationex.protocol.LocationRequest;
import com.belbetra.locationex.protocol.LocationResponse;
import com.belbetra.locationex.protocol.LocationResult;
import com.belbetra.locationex.protocol.PoiInfo;
import com.belbetra.locationex.util.SecretUtil;
import com.belbetra.locationex.util.Utils;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;

/**
 * 从网络定位服务获取定位信息的提供实体类
 */
public class DefaultLocationProvider implements ILocationProvider {

	private Context ctx = null;
	private LocationService locService = null;

	/**
	 * Created once in the constructor and used both to encrypt requests and to decrypt replies.
	 */
	private SecretUtil secret = null;
	private String key = "YOUR_SECRET_KEY_";

	/**
	 * When true, url is used as given for fetches, and with a trailing u for uploads, instead of
	 * having the public path and license appended.
	 */
	private static boolean isInnerSvr = false;
	private static String url = "http://api.locservice.example/api/v1/";

	public DefaultLocationProvider(LocationService locationService,
			Context context, ConnectivityManager connectivityManager) {
		this.locService = locationService;
		ctx = context;
		secret = new SecretUtil(key);
	}

	/**
	 * Returns null when there is no context, when the reply is missing or under five bytes, when
	 * it is an error reply, when decryption gives null, when status is not 1, or when
	 * LocationService.isLocCorrect rejects the fix.
	 */
	@Override
	public LocationInfo getNetworkLocation(String reqJson) throws Exception {
		if(null == ctx) {
			return null;
		}

		long lBefore = Utils.getTime();
		locService.setLastLocRequestTime(Utils.getTime());
		LocationInfo locInfo = null;

		String urlStr = getProviderUrl();
	 
			// ISO-8859-1 turns each char back into a single byte, matching the way
			// getEncrptRequest builds its string.
			byte[] bResult = CldHttpClient.postb(urlStr, reqJson.getBytes("iso8859-1"), false, true);
			CldLog.d("request loc url: " + urlStr);
			if(CldLocationManager.isGpsLogEnable()) {
				CldLocationManager.log("[nlpreqtime]" + (Utils.getTime() - lBefore) + "\r\n", true);
			} else {
				CldLog.d("[nlpreqtime]" + (Utils.getTime() - lBefore));
			}

			if (null == bResult || bResult.length < 5) {
				if(CldLocationManager.isGpsLogEnable()) {
					CldLocationManager.log("[nlpreqres] null !!!\r\n", true);
				} else {
					CldLog.d("[nlpreqres] null !!!");
				}
				return locInfo;
			}

			// an unencrypted error response starts with {"err
			if (123 == bResult[0] && 34 == bResult[1] 
					&& 101 == bResult[2] && 114 == bResult[3]
					&& 114 == bResult[4]) {
				Log.e("CLDLOC", new String(bResult));
				return locInfo;
			} else {
				// Any other reply is treated as ciphertext, and a null from decrypt means it could
				// not be decoded.
				byte[] bDecrytResult = secret.decrypt(bResult);
				if (bDecrytResult == null) {
					Log.e("CLDLOC", "[nlpreqres] strResp!!!");
					return locInfo;
				}

				Utils.writeCat(new Object[] { "default locationService resp:", bDecrytResult });

				if(CldLocationManager.isGpsLogEnable()) {
					CldLocationManager.log("[nlpreqres]" + new String(bDecrytResult) + "\r\n", true);
				} else {
					CldLog.d("[nlpreqres]" + new String(bDecrytResult));
				}

				String strUtf8Json = new String(bDecrytResult);
				locInfo = new LocationInfo();

				Gson gson = new Gson();
				LocationResponse locResponse = gson.fromJson(strUtf8Json,
						LocationResponse.class);
				int status = locResponse.getStatus();
				CldLog.d("status: " + status);
				if (status == 1) {

					LocationResult locResult = locResponse.getResult();
					locInfo.setLon(locResult.getLng());
					locInfo.setLat(locResult.getLat());
					locInfo.setAccuracy(locResult.getRadius());
					locInfo.setType(String.valueOf(locResult.getType()));
					locInfo.setAdcode(locResult.getAddress().getAdcode());
					locInfo.setProvince(locResult.getAddress().getProvince());
					locInfo.setCity(locResult.getAddress().getCity());
					locInfo.setDistrict(locResult.getAddress().getDistrict());

					String sCity = locResult.getAddress().getCity();
					if (sCity == null) {
						sCity = "";
					}
					// The reply's own address is kept only if it contains the city. Otherwise the
					// first POI's address is tried, and failing that an address is built from
					// province, city, district and road name.
					String strAddress = locResult.getAddress().getAddress();
					if (TextUtils.isEmpty(strAddress)
							|| !strAddress.contains(sCity)) {
						try {
							strAddress = ((PoiInfo) locResult.getAddress().getPois()
									.get(0)).getAddress();
						} catch (Exception e) {
						}
					}
					if (!TextUtils.isEmpty(strAddress)
							&& strAddress.contains(sCity)) {
						// Cuts everything after the last 号 so that the house number ends the text;
						// for example X路12号院 becomes X路12号.
						int iEnd = strAddress.lastIndexOf("号");
						if (iEnd > 0) {
							strAddress = strAddress.substring(0, iEnd + 1);
						}
					} else {
						strAddress = TextUtils
								.isEmpty(locResult.getAddress().getProvince()) ? locResult
								.getAddress().getCity() : locResult
								.getAddress().getProvince()
								+ locResult.getAddress().getCity();
						strAddress = strAddress
								+ locResult.getAddress().getDistrict();

						// A missing road throws here and is ignored, which leaves the address
						// without a road name.
						try {
							if (!TextUtils.isEmpty(locResult.getAddress()
									.getRoad().getName())) {
								strAddress = strAddress
										+ locResult.getAddress().getRoad()
												.getName();
							}
						} catch (Exception e) {
						}
					}

					locInfo.setAddress(strAddress);
					locInfo.setTime(Utils.getTime());
					if (!locService.isLocCorrect(locInfo)) {
						locInfo = null;
					}
				} else {
					locInfo = null;
				}

			}
		return locInfo;
	}

	@Override
	public String getRequest(LocationRequest locRequest) {
		Gson gson = new Gson();
		return gson.toJson(locRequest);
	}

	/**
	 * Encrypts the ISO-8859-1 bytes and wraps the result as ISO-8859-1 so that each byte survives
	 * as one char. Logs and returns null on any failure.
	 */
	@Override
	public String getEncrptRequest(String request) {
		try {
			return new String(secret.encrypt(request.getBytes("iso8859-1")), "iso8859-1");
		} catch (Exception e) {
			Utils.printE(e);
		}
		return null;
	}

	/**
	 * Affects every instance, and none of the shown methods sets isInnerSvr back to false.
	 */
	public static void setInnerProviderUrl(String s) {
		url = s;
		isInnerSvr = true;
	}

	public static void setProviderUrl(String s) {
		url = s;
	}

	/**
	 * With isInnerSvr false the result is url plus locinforeport/transparent?ak= plus
	 * Const.strLicense. With an inner server it is url plus u.
	 */
	public static String getProviderUpUrl() {
		if(isInnerSvr) {
			return url + "u";
		}
		return url + "locinforeport/transparent?ak=" + Const.strLicense;
	}

	private String getProviderUrl() {
		if(isInnerSvr) {
			return url;
		}
		return url + "locinfo/transparent?ak=" + Const.strLicense;
	}
}
