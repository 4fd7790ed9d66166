package com.belbetra.ols.sap.bean;

import com.belbetra.ols.module.bd.CldSapKBDevelopParm;

/** The older layer's business beans: those of the business module. */
public class CldSapKBDParm {

	/** 周边商户 */
	public static class CldNearBean extends CldSapKBDevelopParm.CldNearBean {
	}

	/** 团购优惠 */
	public static class CldNearCoupon extends CldSapKBDevelopParm.CldNearCoupon {
	}

	/** 酒店房型 */
	public static class HotelRoom extends CldSapKBDevelopParm.HotelRoom {
	}

	/** 数据来源 */
	public static class CldDataSource extends CldSapKBDevelopParm.CldDataSource {
	}

	/** 房屋详情 */
	public static class CldHouseDetail extends CldSapKBDevelopParm.CldHouseDetail {
	}
}
