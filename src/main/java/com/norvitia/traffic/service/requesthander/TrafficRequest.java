/*
 * Starts asynchronous third-party auth and traffic video requests through requesthander.Request;
 * replies and errors arrive at the caller's Handler.
 */
package com.norvitia.traffic.service.requesthander;

import android.os.Handler;

import com.norvitia.traffic.fusion.Variable;
import com.norvitia.traffic.util.JSONException;
import com.norvitia.traffic.util.JSONObject;

public class TrafficRequest {

	private String tag = TrafficRequest.class.getSimpleName();


	public void getThirdAuth(String packege, Handler handler) {
		String serverUrl = Variable.SERVER_SOFT_URL + "/norvitia_app/getThirdAuth.jspx";
		JSONObject obj = new JSONObject();
		Request request = new Request(serverUrl);
		try {
			obj.put("packagename", packege);
			String json = obj.toString();
			// The handler must be set before sending, because sendPostRequest drops the request
			// while it is null.
			request.setHandler(handler);
			request.sendPostRequest(json, 30000);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getTrafficVideo(String id, Handler handler) {
		String serverUrl = Variable.SERVER_VIDEO_URL + "/index.php?r=httpApi/getpemlink&id=" + id + "&type=FKey";
		Request request = new Request(serverUrl);
		request.setHandler(handler);
		// The URL is passed twice; sendGetRequest uses this parameter, not the value the
		// constructor stored.
		request.sendGetRequest(serverUrl);
	}
}
