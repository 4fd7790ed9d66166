/*
 * Holds the monitoring state in memory for the process. It records whether the enterprise auth
 * succeeded and keeps the monitor list that CldBllKDelivery edits in place.
 */
package com.belbetra.ols.delivery;

import com.belbetra.ols.delivery.CldKDeliveryParam.CldMonitorAuth;

import java.util.ArrayList;
import java.util.List;

/** What the client keeps of the monitoring authorization: the auth state and the list. */
public class CldDalKDelivery {
	private static CldDalKDelivery instance;

	private boolean isLoginAuth;
	private List<CldMonitorAuth> lstOfMonitorAuth = new ArrayList<CldMonitorAuth>();

	private CldDalKDelivery() {
	}

	public static synchronized CldDalKDelivery getInstance() {
		if (instance == null) {
			instance = new CldDalKDelivery();
		}
		return instance;
	}

	public boolean isLoginAuth() {
		return isLoginAuth;
	}

	public void setLoginAuth(boolean isLoginAuth) {
		this.isLoginAuth = isLoginAuth;
		// Losing the auth swaps in a new empty list, so a list handed out earlier keeps its old
		// contents.
		if (!isLoginAuth) {
			lstOfMonitorAuth = new ArrayList<CldMonitorAuth>();
		}
	}

	public List<CldMonitorAuth> getMonitorAuthLst() {
		return lstOfMonitorAuth;
	}

	public void setMonitorAuthLst(List<CldMonitorAuth> list) {
		// Null is stored as an empty list, so getMonitorAuthLst never returns null.
		lstOfMonitorAuth = list != null ? list : new ArrayList<CldMonitorAuth>();
	}
}
