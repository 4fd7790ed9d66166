/*
 * Callback that receives an online-service result as a full CldErrCode.
 */
package com.belbetra.ols.tools.model;

public interface ICldOlsResultListener {
	void onGetResult(CldErrCode errCode);
}
