package com.belbetra.ols.tools;

import com.belbetra.olsbase.CldOlsErrManager;

/** The older layer's error handling. */
public class CldErrUtil extends CldOlsErrManager {

	/** 参数错误 */
	public static final int ERR_PARAM = 10100;

	/** Result of a call whose arguments were not usable. */
	public static CldSapReturn errDeal() {
		CldSapReturn errRes = new CldSapReturn();
		errRes.errCode = ERR_PARAM;
		errRes.errMsg = "param error";
		return errRes;
	}
}
