/*
 * Holds the older layer's position beans: a K fellow with an added distance, and a view K fellow
 * that can be built as a copy of the position module's fellow.
 */
package com.belbetra.ols.sap.bean;

import com.belbetra.ols.module.position.CldSapKPositionParm;

/** The older layer's position beans. */
public class CldSapKPParm {

	/** K友位置 with its distance along the route. */
	public static class CldKFellow extends CldSapKPositionParm.CldKFellow {
		/**
		 * The parent class does not set this field, so it stays 0 until setDistance is called.
		 */
		private double distance;

		public double getDistance() {
			return distance;
		}

		public void setDistance(double distance) {
			this.distance = distance;
		}
	}

	/** 可视范围内的K友位置 */
	public static class CldViewKFellow extends CldSapKPositionParm.CldKFellow {

		public CldViewKFellow() {
		}

		/**
		 * Copies field by field through the setters, so a field added to the parent bean is not
		 * copied unless a line is added here.
		 */
		public CldViewKFellow(CldSapKPositionParm.CldKFellow fellow) {
			setX(fellow.getX());
			setY(fellow.getY());
			setTime(fellow.getTime());
			setSpeed(fellow.getSpeed());
			setHigh(fellow.getHigh());
			setDirection(fellow.getDirection());
			setRoaduid(fellow.getRoaduid());
			setSrc(fellow.getSrc());
			setCartype(fellow.getCartype());
			setRemark(fellow.getRemark());
			setDuid(fellow.getDuid());
			setKuid(fellow.getKuid());
			setKuName(fellow.getKuName());
			setDis(fellow.getDis());
			setSpeedlevel(fellow.getSpeedlevel());
		}
	}
}
