/*
 * Shares a location or map page through WeChat using the IWXAPI instance passed in. Before
 * sending, it checks that the app is installed and that its supported API level is at least
 * TIMELINE_SUPPORTED_VERSION, and shows a localized toast and stops if either check fails. The
 * flag argument chooses between a chat-session message carrying app-extend data and a Moments
 * (timeline) web page built from the kcode.
 */
package com.cynolor.sim;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import cld.navi.mainframe.MainActivity;
import cld.navi.mainframe.R;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class WXMsgManager {
	
	/**
	 * This is the lowest value of getWXAppSupportAPI() that is accepted, and it is checked even
	 * for session messages.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	
	private Resources resources = null;
	private Context context = null;
	private IWXAPI api = null;
	
	public WXMsgManager(Context context,IWXAPI api){
		this.context = context;
		this.api = api;
		resources = context.getResources();
	}
	
	/**
	 * bytes becomes the thumbnail for both kinds of message. jpgPath is not read.
	 */
	public void sendToFrient(String title,String description,byte[] bytes,boolean flag,String jpgPath,String kcode,String poiname){
		if (!api.isWXAppInstalled()) {
            Toast.makeText(context, resources.getString(R.string.wx_noinstalled), Toast.LENGTH_LONG).show();
            return;
        }
		if(api.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION){
			Toast.makeText(context, resources.getString(R.string.wx_lowversion), Toast.LENGTH_LONG).show();
            return;
		}
		
        // When flag is false the message goes to a chat session. Its extInfo is a geo URL, so
        // kcode "K1" and poiname "Park" give "geo:K1,Park?z=15,type=kcode".
        if(flag == false){
        	WXAppExtendObject appdata = new WXAppExtendObject();
        	String url = "geo:"+kcode+","+poiname+"?z=15,type=kcode";
        	appdata.extInfo = url;
    		Log.e("URL1", url);
        	WXMediaMessage msge = new WXMediaMessage();
        	msge.thumbData = bytes;
        	msge.title = title;
        	msge.description = description;
        	msge.mediaObject = appdata;
        	SendMessageToWX.Req req = new SendMessageToWX.Req();
        	req.transaction = buildTransaction("appdata");
        	req.message = msge;
        	req.scene = SendMessageToWX.Req.WXSceneSession;
        	api.sendReq(req);
        }
        else
        {
        	// When flag is true the message goes to the timeline as a web page whose URL
        	// MainActivity derives from the kcode.
        	WXWebpageObject webpage = new WXWebpageObject();
        	webpage.webpageUrl = MainActivity.kcodeGetWebMapUrl(kcode);
        	WXMediaMessage msge = new WXMediaMessage();
        	msge.thumbData = bytes;
        	msge.title = title;
        	msge.description = description;
        	msge.mediaObject = webpage;
        	SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msge;
            req.transaction = buildTransaction("webpageObject");
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        	api.sendReq(req);
        }
	}
	
	/**
	 * Tags each request with a type prefix plus the current milliseconds. For example, "appdata"
	 * at 12345 ms gives "appdata12345", and a null type gives the bare millis.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

}
