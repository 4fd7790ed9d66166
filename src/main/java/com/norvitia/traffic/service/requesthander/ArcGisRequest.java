/*
 * Fetches a picture from Variable.SERVER_IMAGE_URL as raw bytes and delivers the reply to the
 * caller's Handler.
 */
package com.norvitia.traffic.service.requesthander;

import android.os.Handler;
import android.util.Log;

import com.norvitia.traffic.fusion.Variable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ArcGisRequest {

	public ArcGisRequest() {
	}

	public void getPic(Handler handler, String picNo) {
		
		Request request = new Request();
		
		Date date = new Date();
		// The 14-digit timestamp becomes the query string, so two requests for one picture made a
		// second apart get different URLs.
		String str = new SimpleDateFormat("yyyyMMddHHmmss").format(date);
		
		String serverUrl = Variable.SERVER_IMAGE_URL + picNo +"?"+str;
		Log.v("url = ","url = "+serverUrl);
		request.setHandler(handler);
		request.sendGetByteRequest(serverUrl);
	}
}
