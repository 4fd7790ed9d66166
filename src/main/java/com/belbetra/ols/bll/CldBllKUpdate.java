/*
 * Fetches the latest online map version over HTTP and reports a result code to a listener.
 * Connectivity is checked first, then the request is built from the kuid and session stored in
 * CldDalKAccount. A successful reply is parsed, logged and error-handled, and then copied into the
 * shared version info held by CldDalKUpdate before the listener is called. A transport failure is
 * turned into an error code instead.
 */
package com.belbetra.ols.bll;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.api.CldKUpdateAPI;
import com.belbetra.ols.dal.CldDalKAccount;
import com.belbetra.ols.dal.CldDalKUpdate;
import com.belbetra.ols.sap.CldSapKPub;
import com.belbetra.ols.sap.parse.CldKUpdateParse;
import com.belbetra.ols.tools.CldErrUtil;
import com.belbetra.ols.tools.CldSapParser;
import com.belbetra.ols.tools.CldSapReturn;

/**
 * 地图产品升级
 */
public class CldBllKUpdate {
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static CldBllKUpdate cldKUpdate;
	/*-----------------------------------------------------------------------------------
			↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓对象调用方法↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓  
	 ------------------------------------------------------------------------------------*/
	private CldBllKUpdate(){
	}
	
	public static CldBllKUpdate getInstance(){
		if (cldKUpdate == null) {
			cldKUpdate = new CldBllKUpdate();
		}
			
		return cldKUpdate;
	}
	
	
	
	/*-----------------------------------------------------------------------------------
	      ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓SAP网络请求和回调方法↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓  
	 ------------------------------------------------------------------------------------*/
	/**
	 * 获取在线地图最新版本(查询全国最新版本，参数固定为 1, 2, 1)
	 * 
	 * @param iCldKCheckMapVerListener 回调接口
	 */
	public void getOnlineMapVersion(final CldKUpdateAPI.ICldKCheckMapVerListener iCldKCheckMapVerListener) {
		// Shared by both callbacks: the parser or the exception handler fills it, and its errCode
		// is what the listener receives.
		final CldSapReturn errRes = new CldSapReturn();
		
		if(!CldPhoneNet.isNetConnected()){
			if(iCldKCheckMapVerListener != null){
				// When offline, the listener gets 10001 and no request is sent.
				iCldKCheckMapVerListener.onGetVersionResult(10001);
			}
			return ;
		}
		
		// Kuid and session are read when the method is called, so they reflect the account state
		// at that moment.
		final CldSapReturn request = CldSapKPub.getOnlineMapVersion(CldDalKAccount.getInstance().getKuid(), 
				CldDalKAccount.getInstance().getSession(), 1, 2, 1);
		
		CldHttpClient.get(request.url, CldKUpdateParse.ProtMapVersion.class,
				new CldResponse.ICldResponse<CldKUpdateParse.ProtMapVersion>() {
			@Override
			public void onResponse(CldKUpdateParse.ProtMapVersion response) {
				CldSapParser.parseObject(response, CldKUpdateParse.ProtMapVersion.class, errRes);
				
				CldKUpdateParse.ProtMapVersion protMapVersion = response;
				CldLog.d("ols", errRes.errCode+"_getOnlineMap");
				CldLog.d("ols", errRes.errMsg+"_getOnlineMap");
				CldErrUtil.handleErr(request, errRes);
				
				if (protMapVersion != null) {
					// Merges the reply into CldDalKUpdate's version object; this runs whenever the
					// response is non-null, even if errRes holds an error code.
					protMapVersion.protParse(CldDalKUpdate.getInstance().getCldVersionInfo());
				}
				
				if(iCldKCheckMapVerListener != null){
					iCldKCheckMapVerListener.onGetVersionResult(errRes.errCode);
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				CldErrUtil.handlerException(error, errRes);
				
				if(iCldKCheckMapVerListener != null){
					iCldKCheckMapVerListener.onGetVersionResult(errRes.errCode);
				}
			}

			@Override
			public void onGetReqKey(String reqKey) {
			}
		});
	}
	
}
