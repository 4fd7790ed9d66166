package com.belbetra.ols.tools.model;

/** Result code (0 is success) and message of an online-service call. */
public class CldErrCode {
	public int errCode = 0;
	public String errMsg = "";
}
