package com.belbetra.navicm.sap;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.ols.bll.CldKBDevelop;
import com.belbetra.ols.sap.bean.CldSapKBDParm;
import com.belbetra.ols.tools.CldSapReturn;

/**
 * Nearby-business requests of the map screens, over the online-service business layer.
 */
public class CldSapBD {

	private static CldSapBD cldSapBD;

	public static CldSapBD getInstance() {
		if (cldSapBD == null) {
			cldSapBD = new CldSapBD();
		}
		return cldSapBD;
	}

	/**
	 * Fetches the details of a nearby POI of the given category (101 hotel, 102 restaurant). Runs
	 * on the caller's thread; returns null without network or when the request fails. The page
	 * and date arguments are those the business layer sends for a detail request (1, none).
	 */
	public CldSapKBDParm.CldNearBean getNearPoiDetails(String uid, int category, int page,
			String checkInDate, String checkOutDate) {
		if (!CldPhoneNet.isNetConnected()) {
			return null;
		}
		CldSapKBDParm.CldNearBean bean = new CldSapKBDParm.CldNearBean();
		CldSapReturn ret = CldKBDevelop.getInstance().getPoiDetails(uid, category, bean);
		return ret.errCode == 0 ? bean : null;
	}
}
