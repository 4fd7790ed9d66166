/*
 * Callback that receives a call's result as a bare int error code.
 */
package com.belbetra.ols.tools.model;

public interface ICldResultListener {
	void onGetResult(int errCode);
}
