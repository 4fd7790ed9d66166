package com.belbetra.ols.sap.bean;

import com.belbetra.ols.module.position.CldSapKPositionParm;

/** The older layer's account beans. */
public class CldSapKAParm {

	/** 用户资料 */
	public static class CldUserInfo extends com.belbetra.ols.module.account.bean.CldUserInfo {
	}

	/** K友位置 with its distance from the user. */
	public static class KFellow extends CldSapKPositionParm.CldKFellow {
		private double distance;

		public double getDistance() {
			return distance;
		}

		public void setDistance(double distance) {
			this.distance = distance;
		}
	}
}
