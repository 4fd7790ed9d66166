/*
 * Looks up parking data for a keyword and returns it as a map, but only after finding the value
 * from MainManager.getVersionCode in Variable.packagenames. The server call runs through
 * ParkingRequest and blocks until it finishes, and ResponsePaseUtil parses the reply text. A
 * timeout, a connection failure or an unlisted value produces a map with a negative "code" and a
 * "msg".
 */
package com.norvitia.traffic.service.parking;

import android.content.Context;

import com.norvitia.traffic.fusion.Variable;
import com.norvitia.traffic.logic.MainManager;
import com.norvitia.traffic.service.request.ParkingRequest;
import com.norvitia.traffic.util.ResponsePaseUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class ParkingService {

	public Map<String, Object> getParkList(String keyWord, Context context) {
		Map<String, Object> map = new HashMap<String, Object>();
		String versionCode = MainManager.getVersionCode(context);
		Variable.DEVICE_ID = versionCode;
		boolean isAuth = false;
		// Linear scan that stops at the first equal entry; an empty array leaves isAuth false.
		for(int i = 0; i < Variable.packagenames.length; i++) {
			if(versionCode.equals(Variable.packagenames[i])) {
				isAuth = true;
				break;
			}
		}
		if(isAuth) {
			ParkingRequest parkingRequest = new ParkingRequest();
			try {
				String result = parkingRequest.getParking(keyWord);
				map = ResponsePaseUtil.getInstance().parseResponse(result);
			} catch (SocketTimeoutException e) {
				map.put("code", -311);
				map.put("msg", "\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6\uff01");
			} catch (ConnectException e) {
				map.put("code", -310);
				map.put("msg", "\u7f51\u7edc\u5f02\u5e38\u6216\u670d\u52a1\u5668\u505c\u6b62\u5de5\u4f5c\uff01");
			} catch (Exception e) {
				// Any other failure, including one thrown while parsing, returns the still-empty
				// map with no "code" key.
				e.printStackTrace(); 
			}
		}
		else {
			map.put("code", -110);
			map.put("msg", "\u8f6f\u4ef6\u672a\u88ab\u6388\u6743\uff01");
		}
		return map; 
	}
	
}
