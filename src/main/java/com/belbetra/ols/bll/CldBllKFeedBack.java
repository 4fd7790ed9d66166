/*
 * Sends one user feedback report to the server and reports a single integer result code to a
 * listener. userFeedBack rejects the call early when there is no network (code 10001) or when the
 * parameter is null or fails its validity check (ERR_PARAM). Otherwise it builds the request
 * through CldSapKFeedBack.feedBack and posts its JSON body. Test builds with a non-empty test
 * feedback domain parse the reply as ProtBase, and all other builds parse it as ProtBaseSpec. Both
 * branches share one error holder that each callback fills before notifying the listener.
 */
package com.belbetra.ols.bll;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.api.CldKFeedBackAPI;
import com.belbetra.ols.base.CldOlsEnv;
import com.belbetra.ols.sap.CldSapKFeedBack;
import com.belbetra.ols.sap.CldSapUtil;
import com.belbetra.ols.sap.parse.CldKBaseParse;
import com.belbetra.ols.tools.CldErrUtil;
import com.belbetra.ols.tools.CldSapReturn;

/**
 * Created lazily by getInstance; the private constructor makes getInstance the only way to obtain
 * an instance.
 */
public class CldBllKFeedBack {
	private static CldBllKFeedBack cldBllKFeedBack;
	
	private CldBllKFeedBack(){
	}
	
	public static CldBllKFeedBack getInstance(){
		if(cldBllKFeedBack==null){
			cldBllKFeedBack = new CldBllKFeedBack();
		}
		return cldBllKFeedBack;
	}
	
	/**
	 * The outcome reaches the caller only through listener.onFeedBackResult; with a null listener
	 * the request still runs, but its result is dropped.
	 */
	public void userFeedBack(CldKFeedBackAPI.CldFeedBackParam cldFeedBackParam,final CldKFeedBackAPI.ICldFeedBackListener listener){
		if(!CldPhoneNet.isNetConnected())
		{
			if(listener != null)
				listener.onFeedBackResult(10001);
			return;
		}
		
		if(cldFeedBackParam == null){
			if(listener != null)
				listener.onFeedBackResult(CldErrUtil.ERR_PARAM);
			return;
		}
		
		// Wraps the caller's parameter in the form the request builder takes; isValid decides
		// whether the request is sent at all.
		final CldKFeedBackAPI.CldSapFBParam sapParam = new CldKFeedBackAPI.CldSapFBParam(cldFeedBackParam);
		if(sapParam == null || !sapParam.isValid()){
			if(listener != null)
				listener.onFeedBackResult(CldErrUtil.ERR_PARAM);
			return;
		}
		
		// Filled by whichever callback fires; if the reply parses to null, errCode keeps the
		// default from CldSapReturn's constructor and that value is reported.
		final CldSapReturn errRes = new CldSapReturn();
		final CldSapReturn request = CldSapKFeedBack.feedBack(sapParam);
		// The two reply classes differ only in field naming (errcode/errmsg here,
		// errorcode/errormsg below), so the endpoint choice must match the parser class.
		if (CldOlsEnv.getInstance().isTestVersion() && !TextUtils.isEmpty(CldSapUtil.getFBTestDomain())) {
			CldHttpClient.post(request.url, request.jsonPost, CldKBaseParse.ProtBase.class,
					new CldResponse.ICldResponse<CldKBaseParse.ProtBase>() {
				
				@Override
				public void onResponse(CldKBaseParse.ProtBase result) {
					if (result != null) {
						errRes.errCode = result.errcode;
						errRes.errMsg = result.errmsg;
						CldLog.d("ols", errRes.errCode + "_feedBack");
						CldLog.d("ols", errRes.errMsg + "_feedBack");
						CldErrUtil.handleErr(errRes, null);
						// The parameter is written to a file only in a test build, and only when
						// errCode is still 0 after handleErr.
						if (errRes.errCode == 0 && CldOlsEnv.getInstance().isTestVersion()) {
							sapParam.logToFile();
						}
					}
					if (listener != null)
						listener.onFeedBackResult(errRes.errCode);
				}
				
				@Override
				public void onGetReqKey(String id) {
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
					// A transport-level failure is turned into an error code by handlerException,
					// and that code is passed to the listener.
					CldErrUtil.handlerException(error, errRes);
					if (listener != null)
						listener.onFeedBackResult(errRes.errCode);
				}
			});
		} else {
			// Used by non-test builds, and by test builds when the test feedback domain is empty.
			CldHttpClient.post(request.url, request.jsonPost, CldKBaseParse.ProtBaseSpec.class,
					new CldResponse.ICldResponse<CldKBaseParse.ProtBaseSpec>() {
				
				@Override
				public void onResponse(CldKBaseParse.ProtBaseSpec result) {
					if (result != null) {
						errRes.errCode = result.errorcode;
						errRes.errMsg = result.errormsg;
						CldLog.d("ols", errRes.errCode + "_feedBack");
						CldLog.d("ols", errRes.errMsg + "_feedBack");
						CldErrUtil.handleErr(errRes, null);
						if (errRes.errCode == 0 && CldOlsEnv.getInstance().isTestVersion()) {
							sapParam.logToFile();
						}
					}
					if (listener != null)
						listener.onFeedBackResult(errRes.errCode);
				}
				
				@Override
				public void onGetReqKey(String arg0) {
					
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
					CldErrUtil.handlerException(error, errRes);
					if (listener != null)
						listener.onFeedBackResult(errRes.errCode);
				}
			});
		}
	}
}
