/*
 * Runs traffic lookups against the server and returns either parsed maps or raw reply text.
 * findTrafficByKey and getCongestionList follow the ParkingService flow: write the version value
 * to Variable.DEVICE_ID, check it against Variable.packagenames, send a blocking TrafficRequest
 * call and parse the reply with ResponsePaseUtil. getThirdAuth and getTrafficVideo skip that check
 * and return the server text unparsed. They never read their Context.
 */
package com.norvitia.traffic.service.parking;

import android.content.Context;

import com.norvitia.traffic.fusion.Variable;
import com.norvitia.traffic.logic.MainManager;
import com.norvitia.traffic.service.request.TrafficRequest;
import com.norvitia.traffic.util.ResponsePaseUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class TrafficService {

	public Map<String, Object> findTrafficByKey(String keyWord, Context context) {
		Map<String, Object> map = new HashMap<String, Object>();
		String versionCode = MainManager.getVersionCode(context);
		// This shared static field is written on every call, before the check runs, whether the
		// check passes or fails.
		Variable.DEVICE_ID = versionCode;
		boolean isAuth = false;
		for (int i = 0; i < Variable.packagenames.length; i++) {
			if (versionCode.equals(Variable.packagenames[i])) {
				isAuth = true;
				break;
			}
		}
		if (isAuth) {
			TrafficRequest trafficRequest = new TrafficRequest();
			try {
				String result = trafficRequest.findTrafficByKey(keyWord);
				map = ResponsePaseUtil.getInstance().parseResponse(result);
			} catch (SocketTimeoutException e) {
				// A timeout maps to -311 and a failed connection to -310, so callers can tell the
				// two apart by code alone.
				map.put("code", -311);
				map.put("msg", "\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6\uff01");
			} catch (ConnectException e) {
				map.put("code", -310);
				map.put("msg", "\u7f51\u7edc\u5f02\u5e38\u6216\u670d\u52a1\u5668\u505c\u6b62\u5de5\u4f5c\uff01");
			} catch (Exception e) {
				// Other errors return the map empty, so a caller cannot assume a "code" key is
				// present.
				e.printStackTrace();
			}
		} else {
			map.put("code", -110);
			map.put("msg", "\u8f6f\u4ef6\u672a\u88ab\u6388\u6743\uff01");
		}
		return map;
	}

	public Map<String, Object> getCongestionList(Context context) {
		Map<String, Object> map = new HashMap<String, Object>();
		String versionCode = MainManager.getVersionCode(context);
		Variable.DEVICE_ID = versionCode;
		boolean isAuth = false;
		for (int i = 0; i < Variable.packagenames.length; i++) {
			if (versionCode.equals(Variable.packagenames[i])) {
				isAuth = true;
				break;
			}
		}
		if (isAuth) {
			TrafficRequest trafficRequest = new TrafficRequest();
			try {
				// No keyword is taken here, because TrafficRequest fixes the request body itself.
				String result = trafficRequest.getCongestionList();
				map = ResponsePaseUtil.getInstance().parseResponse(result);
			} catch (SocketTimeoutException e) {
				map.put("code", -311);
				map.put("msg", "\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6\uff01");
			} catch (ConnectException e) {
				map.put("code", -310);
				map.put("msg", "\u7f51\u7edc\u5f02\u5e38\u6216\u670d\u52a1\u5668\u505c\u6b62\u5de5\u4f5c\uff01");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			map.put("code", -110);
			map.put("msg", "\u8f6f\u4ef6\u672a\u88ab\u6388\u6743\uff01");
		}
		return map;
	}

	public String getThirdAuth(String packageName, Context context) {
		// Starting from an empty string means any exception returns an empty string, never null.
		String result = "";
		TrafficRequest trafficRequest = new TrafficRequest();
		try {
			result = trafficRequest.getThirdAuth(packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getTrafficVideo(String id, Context context) {
		String result = "";
		TrafficRequest trafficRequest = new TrafficRequest();
		try {
            result = trafficRequest.getTrafficVideo(id);
        } catch (Exception e) {
			e.printStackTrace();
		}
        return result;
	}

}
