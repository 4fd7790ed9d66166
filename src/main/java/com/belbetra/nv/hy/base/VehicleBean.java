/*
 * Describes a vehicle for route planning on top of CldTruckParam, adding hazardous-goods flags,
 * engine load mode, extra weight values and a start time split into fields. Defaults depend on bit
 * value 2 of the engine's enginInitType, both in the constructor and in clear. Each instance gets
 * a uid at creation; equals compares vehicle content through VehComparator, while equals_uid
 * compares only that uid.
 */
package com.belbetra.nv.hy.base;

import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.hy.main.VehAssistor;
import com.belbetra.nv.hy.prod.VehComparator;
import com.belbetra.ols.module.hy.bean.CldTruckParam;

import java.io.Serializable;

/**
 * 车辆属性 单位为米，kg
 * 
 * 
 */
public class VehicleBean extends CldTruckParam implements Serializable,Cloneable {

	private static final long serialVersionUID = -3443893226245305813L;

	/* 发动机负载类型 */
	public int carmode = 1;

	/** 危险品 */
	public boolean avoidwt;
	public boolean isplaywt;
	public int xweight;

	public float aweight;
	public float vweight;

	public short styear;
	public short stmonth;
	public short stday;
	public short sthour;
	public short stminute;

	private long uid;
	private static long sLastUid;

	public VehicleBean() {
		// With the bit set, only the type code, hazardous-goods flags and carmode are set and
		// dimensions keep the superclass values; otherwise every dimension starts at 1 and the two
		// float weights at 0.5.
		if ((CldEngine.getInstance().enginInitType & 2) == 2) {
			vehlctype = 8;
			avoidwt = true;
			isplaywt = true;
			carmode = 1;
		} else {
			height = 1;
			width = 1;
			weight = 1;
			length = 1;
			axles = 1;
			xweight = 1;
			aweight = 0.5f;
			vweight = 0.5f;
			vehno = "";
			vehtype = 0;
			vehlctype = 4;
			carmode = 0;
		}
		styear = 0;
		stmonth = 0;
		stday = 0;
		sthour = 0;
		stminute = 0;
		// The creation time in milliseconds identifies the bean for equals_uid. A bean created in
		// the same millisecond as the last one takes the next value, so no two beans share it.
		uid = Math.max(System.currentTimeMillis(), sLastUid + 1);
		sLastUid = uid;
	}

	@Override
	public VehicleBean clone() {
		// Built through the constructor, so the copy gets its own uid. equals_uid against the
		// original is false.
		VehicleBean veh = new VehicleBean();
		veh.vehno = vehno;
		veh.vehlctype = vehlctype;
		veh.vehtype = vehtype;
		veh.weight = weight;
		veh.length = length;
		veh.width = width;
		veh.height = height;
		veh.axles = axles;
		veh.xweight = xweight;
		veh.avoidwt = avoidwt;
		veh.isplaywt = isplaywt;
		veh.styear = styear;
		veh.stmonth = stmonth;
		veh.stday = stday;
		veh.sthour = sthour;
		veh.stminute = stminute;
		veh.carmode = carmode;
		veh.aweight = aweight;
		veh.vweight = vweight;
		return veh;
	}

	/**
	 * Not cached: each call builds a new VehAssistor around this bean.
	 */
	public VehAssistor assistor() {
		return new VehAssistor(this);
	}

	/**
	 * Bit 0 holds avoidwt and bit 1 isplaywt, e.g. both true gives 3; setWtSelect reads the same
	 * bits back and ignores any others.
	 */
	public int getWtSelect() {
		int wtselect = 0;
		if (avoidwt) {
			wtselect |= 0x01;
		}
		if (isplaywt) {
			wtselect |= 0x02;
		}

		return wtselect;
	}

	public void setWtSelect(int wtselect) {
		avoidwt = (wtselect & 0x01) > 0;
		isplaywt = (wtselect & 0x02) > 0;
	}

	public boolean isNeedWt() {
		return avoidwt || isplaywt;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(256);
		sb.append("vehtype=").append(vehtype).append(",weight=").append(weight)
				.append(",width=").append(width).append(",height=")
				.append(height).append(",length=").append(length)
				.append(",axles=").append(axles).append(",xweight=")
				.append(xweight).append(",vehno=").append(vehno).append(",")
				.append(super.toString());
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		// A null argument gives false; otherwise the result is whatever VehComparator reports for
		// the pair.
		VehicleBean v = (VehicleBean) o;
		if (v != null) {
			return new VehComparator().compare(this, v);
		}
		return false;
	}

	public boolean equals_uid(VehicleBean v) {
		return this.uid == v.uid;
	}

	/**
	 * Unlike the constructor, dimensions and float weights go to 0 rather than 1 and 0.5; when the
	 * bit is clear avoidwt and isplaywt keep their values, and uid is untouched.
	 */
	public void clear() {
		height = 0;
		width = 0;
		weight = 0;
		length = 0;
		axles = 0;
		xweight = 0;
		aweight = 0.0f;
		vweight = 0.0f;
		vehno = "";
		vehtype = 0;
		if ((CldEngine.getInstance().enginInitType & 2) == 2) {
			vehlctype = 8;
			avoidwt = true;
			isplaywt = true;
			carmode = 1;
		} else {
			vehlctype = 4;
			carmode = 0;
		}
		styear = 0;
		stmonth = 0;
		stday = 0;
		sthour = 0;
		stminute = 0;
	}
}
