/*
 * Serializable truck description: plate, plate type, vehicle type, weight, dimensions in metres
 * and axle count.
 */
package com.belbetra.ols.module.hy.bean;

import java.io.Serializable;

/** 货车参数，尺寸单位为米；车辆参数文件(VehicleBean)连同这些字段一起保存 */
public class CldTruckParam implements Serializable {
	/** 车牌号 */
	public String vehno;
	/** 车牌类型 */
	public int vehlctype;
	/** 车辆类型 */
	public int vehtype;
	public float weight;
	public float length;
	public float width;
	public float height;
	/** 轴数 */
	public int axles;
}
