/*
 * Runs one HTTP request on a background thread through ApaHttpHelper and reports the outcome to a
 * Handler as an empty Message whose what field alone carries the result. A missing response or any
 * exception sends msgWhat. A non-empty body sends reqCode, but only when that code is 1 or 2. The
 * body text is read but never attached to the message. Setters must be called before start(),
 * since run reads httpMethod once.
 */
package com.belbetra.navicm.util;

import android.os.Handler;
import android.os.Message;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

 public  class  ConThread extends Thread{

		public static final String HTTP_GET = "GET";
		public static final String HTTP_POST = "POST";
		
		private String url;
		private Map<String,String> params;
		private Handler handler;
		private int reqCode;
		private int msgWhat = 5000;
		/**
		 * Any value other than exactly "GET", null included, takes the POST branch in run.
		 */
		private String httpMethod = HTTP_GET;
		private String resObjType = "JsonRes";
		private Object extraObj;
		/** extra request code*/
		private int childReqCode;
		
		/**
		 * This constructor leaves reqCode at 0, so a successful response sends no message and only
		 * failures are reported.
		 */
		public ConThread(String url,Map<String,String> params,Handler handler){
			this.url = url;
			this.params = params;
			this.handler = handler;
		}
		
		public ConThread(String url,Map<String,String> params,Handler handler,int reqCode){
			this(url,params,handler);
			this.reqCode = reqCode;
		}
		
		
		public Object getExtraObj() {
			return extraObj;
		}

		public void setExtraObj(Object extraObj) {
			this.extraObj = extraObj;
		}

		public int getChildReqCode() {
			return childReqCode;
		}

		public void setChildReqCode(int childReqCode) {
			this.childReqCode = childReqCode;
		}

		public String getHttpMethod() {
			return httpMethod;
		}

		public void setHttpMethod(String httpMethod) {
			this.httpMethod = httpMethod;
		}

		public String getResObjType() {
			return resObjType;
		}

		public void setResObjType(String resObjType) {
			this.resObjType = resObjType;
		}

		@Override
		public void run() {

			// Thread.run only calls a Runnable target, and these constructors pass none, so this
			// call does nothing.
			super.run();
	 
			HttpEntity httpEntity = null;
			try {
				if(HTTP_GET.equals(httpMethod)){
					httpEntity = ApaHttpHelper.sendGetRequest(url, params);
				}else{
					httpEntity = ApaHttpHelper.postConnection(url, params);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
		
				if(httpEntity==null){
					//网络断开
					Message msg = new Message();
					msg.what = msgWhat;
					handler.sendMessage(msg);
				}else{
					//获取返回的内容
					String strResult = EntityUtils.toString(httpEntity, "UTF-8");
					
					//发送消息到主线程
					if(strResult!=null&&!strResult.equals("")){
					
						// The message's what equals reqCode. An empty body, or any other reqCode,
						// sends nothing.
						if(reqCode == 1){
							Message msg = new Message();
							msg.what = reqCode;
							handler.sendMessage(msg);
						}
						else if(reqCode == 2){
							Message msg = new Message();
							msg.what = reqCode;
							handler.sendMessage(msg);
						}
					}
				}
	 
			} catch (Exception e) {
				e.printStackTrace();
				if(handler!=null){
					Message msg = new Message();
					msg.what = msgWhat;
					handler.sendMessage(msg);
				}
			}
			
		}

	}
