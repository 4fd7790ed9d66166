/*
 * Wraps the keyword in a JSON body under "name" and posts it to the parking list path on
 * Variable.SERVER_SOFT_URL. Returns the raw reply text and leaves every exception to the caller.
 */
package com.norvitia.traffic.service.request;

import com.norvitia.traffic.fusion.Variable;
import com.norvitia.traffic.util.JSONObject;

public class ParkingRequest {

	public String getParking(String keyWord) throws Exception {
		JSONObject obj = new JSONObject();
		obj.put("name", keyWord);
		String json = obj.toString();
		String serverUrl = Variable.SERVER_SOFT_URL + "/norvitia_api/getParkInfoList.jspx";
		Request request = new Request(serverUrl);
		return request.sendPostRequest(json, Variable.HTTP_TIMEOUT);
	}
}
