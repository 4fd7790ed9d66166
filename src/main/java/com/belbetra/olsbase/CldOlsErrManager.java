package com.belbetra.olsbase;

import com.belbetra.log.CldLog;
import com.belbetra.net.volley.NetworkError;
import com.belbetra.net.volley.TimeoutError;
import com.belbetra.net.volley.VolleyError;

/**
 * Common error handling of the online-service requests.
 */
public class CldOlsErrManager {
	/** 无网络 */
	public static final int ERR_NO_NETWORK = 10001;
	/** 网络连接失败或超时 */
	public static final int ERR_NETWORK = 10002;
	/** 服务器异常 */
	public static final int ERR_SERVER = 10003;

	/**
	 * Logs a failed request. errRes holds the result when given; otherwise request does. The
	 * result takes the request's url and body, so that errCodeFix can tell by parseSession which
	 * session a reply answers.
	 */
	public static void handleErr(CldKReturn request, CldKReturn errRes) {
		if (request != null && errRes != null && request != errRes) {
			errRes.url = request.url;
			errRes.jsonPost = request.jsonPost;
		}
		CldKReturn res = errRes != null ? errRes : request;
		if (res == null || res.errCode == 0) {
			return;
		}
		String url = request != null ? request.url : "";
		CldLog.e("ols", "err:" + res.errCode + "," + res.errMsg + ",url:" + url);
	}

	/**
	 * Turns a transport failure into a code in errRes: no connection or timeout gives
	 * ERR_NETWORK, any other failure ERR_SERVER.
	 */
	public static void handlerException(VolleyError error, CldKReturn errRes) {
		if (errRes == null) {
			return;
		}
		if (error instanceof NetworkError || error instanceof TimeoutError) {
			errRes.errCode = ERR_NETWORK;
		} else {
			errRes.errCode = ERR_SERVER;
		}
		errRes.errMsg = error != null && error.getMessage() != null ? error.getMessage() : "";
		CldLog.e("ols", "net err:" + errRes.errCode + "," + errRes.errMsg);
	}
}
