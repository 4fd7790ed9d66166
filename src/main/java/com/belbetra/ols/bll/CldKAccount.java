package com.belbetra.ols.bll;

import com.belbetra.ols.sap.bean.CldSapKAParm;

import java.util.List;

/** The older layer's account callbacks. */
public class CldKAccount {

	/** 沿途K友的结果 */
	public interface KFellowListener {
		void gotKFellows(int errCode, int userCount, List<CldSapKAParm.KFellow> kFellows);
	}
}
