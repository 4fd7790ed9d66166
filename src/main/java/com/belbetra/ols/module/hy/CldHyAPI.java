/*
 * Provides asynchronous truck calls. Each method builds its request through CldDalHy from the
 * environment's app id and business id, the device duid and the kuid, posts it with CldHttpClient,
 * and reports a CldErrCode to the listener. Replies pass through CldSapParser and
 * CldOlsErrManager.handleErr before the listener runs, while transport failures go to
 * handlerException instead. getTruckInfos also hands back the vehicle list from ProtTruckParam, or
 * null on failure.
 */
package com.belbetra.ols.module.hy;

import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.decoup.CldKDecoupAPI;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.hy.bean.CldTruckParam;
import com.belbetra.ols.module.hy.parse.ProtTruckParam;
import com.belbetra.ols.tools.model.CldErrCode;
import com.belbetra.ols.tools.model.ICldOlsResultListener;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsErrManager;
import com.belbetra.olsbase.CldSapParser;
import com.belbetra.olsbase.parse.ProtBase;

import java.util.List;

public class CldHyAPI {

	private static CldHyAPI instance;

	private CldHyAPI() {

	}

	public static CldHyAPI getInstance() {
		if (instance == null) {
			synchronized (CldHyAPI.class) {
				if (instance == null) {
					instance = new CldHyAPI();
				}
			}
		}
		return instance;
	}

	/**
	 * 添加车辆信息
	 * @param vehicle 车辆信息
	 * @param listener 结果
	 */
	public void addTruckInfo(CldTruckParam vehicle, final ICldOlsResultListener listener) {

		// Both callbacks share retKey. It collects the error code and message that are copied into
		// the CldErrCode given to the listener.
		final CldKReturn retKey = new CldKReturn();
		
		final CldKReturn request = CldDalHy.getInstance().getAddTruckInfo(vehicle,
				CldOlsEnv.getInstance().getAppid(),
				CldKDeviceAPI.getDuid(),
				CldKDecoupAPI.getInstance().getKuid(),
				CldOlsEnv.getInstance().getBussinessid());

		CldHttpClient.post(request.url, request.jsonPost, ProtBase.class, new CldResponse.ICldResponse<ProtBase>() {

			@Override
			public void onResponse(ProtBase ret) {

				// retKey has to be filled here before handleErr and the listener read its code and
				// message.
				CldSapParser.parseObject(ret, ProtBase.class, retKey);

				CldLog.d("ols", retKey.errCode + "_cremsg");
	            CldLog.d("ols", retKey.errMsg + "_cremsg");
	            
				// 错误码
				CldOlsErrManager.handleErr(request, retKey);
				
				// With a null listener the reply is still parsed, logged and passed to handleErr,
				// but nothing is reported.
				if (listener != null) {
                    CldErrCode eResult = new CldErrCode();
                    eResult.errCode = retKey.errCode;
                    eResult.errMsg = retKey.errMsg;
                    listener.onGetResult(eResult);
                }
			}

			@Override
			public void onErrorResponse(VolleyError arg) {

				// Maps the network or HTTP failure into retKey, so the listener gets the same
				// CldErrCode form as on a reply.
				CldOlsErrManager.handlerException(arg, retKey);
				if(listener != null){
                    CldErrCode eResult = new CldErrCode();
                    eResult.errCode = retKey.errCode;
                    eResult.errMsg = retKey.errMsg;
                    listener.onGetResult(eResult);
                }
			}

			@Override
			public void onGetReqKey(String reqKey) {

			}
		});
	}
	
	/**
	 * history is forwarded unchanged to CldDalHy.getTruckInfos. The listener receives the error
	 * code together with the vehicle list.
	 */
	public void getTruckInfos(int history, final ICldOlsHyTruckInfosListener listener) {

		final CldKReturn retKey = new CldKReturn();
		
		final CldKReturn request = CldDalHy.getInstance().getTruckInfos(
				CldOlsEnv.getInstance().getAppid(),
				CldKDeviceAPI.getDuid(),
				CldKDecoupAPI.getInstance().getKuid(),
				CldOlsEnv.getInstance().getBussinessid(),
				history);

		CldHttpClient.post(request.url, request.jsonPost, ProtTruckParam.class, new CldResponse.ICldResponse<ProtTruckParam>() {

			@Override
			public void onResponse(ProtTruckParam ret) {

				CldSapParser.parseObject(ret, ProtTruckParam.class, retKey);

				CldLog.d("ols", retKey.errCode + "_cremsg");
	            CldLog.d("ols", retKey.errMsg + "_cremsg");
				// 错误码
				CldOlsErrManager.handleErr(request, retKey);
				if (listener != null) {
                    CldErrCode eResult = new CldErrCode();
                    eResult.errCode = retKey.errCode;
                    eResult.errMsg = retKey.errMsg;
                    // vehicles stays null when the reply object is null; otherwise it is ret.data,
                    // which may itself be null or empty, so listeners should check for both.
                    List<CldTruckParam> vehicles = null;
                    if(ret!=null){
                    	vehicles = ret.data;
                    }
                    
                    listener.onGetTruckInfos(eResult, vehicles);
                }
			}

			@Override
			public void onErrorResponse(VolleyError arg) {

				CldOlsErrManager.handlerException(arg, retKey);
				if(listener != null){
                    CldErrCode eResult = new CldErrCode();
                    eResult.errCode = retKey.errCode;
                    eResult.errMsg = retKey.errMsg;
                    // The failure path always passes a null vehicle list.
                    listener.onGetTruckInfos(eResult,null);
                }
			}

			@Override
			public void onGetReqKey(String reqKey) {

			}
		});
	}
	
	/**
	 * 获取车辆信息回调接口
	 *
	 */
	public interface ICldOlsHyTruckInfosListener {
		/**
		 * Called once per request when a listener is given, on a reply or a failure. err holds the
		 * code and message copied from retKey.
		 */
		public void onGetTruckInfos(CldErrCode err, List<CldTruckParam> vehicles);
	}
}
