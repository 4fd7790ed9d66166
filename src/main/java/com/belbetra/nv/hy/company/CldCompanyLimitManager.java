/*
 * Lazily created singleton whose only job is passing a corporate id to
 * CldHyRoute.requestWayBillLimit. getInstance is synchronized, so concurrent first calls share one
 * instance.
 */
package com.belbetra.nv.hy.company;

import com.belbetra.nv.hy.main.CldHyRoute;

/**
 * 企业限行管理
 */
public class CldCompanyLimitManager {
	private static CldCompanyLimitManager instance;

	public static synchronized CldCompanyLimitManager getInstance() {
		if (instance == null) {
			instance = new CldCompanyLimitManager();
		}
		return instance;
	}

	/** 按当前路线重新请求企业限行和警告数据 */
	public void renewEnterpriseLimit(String corpid) {
		CldHyRoute.requestWayBillLimit(corpid);
	}
}
