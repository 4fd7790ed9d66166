package com.belbetra.ols.module.hy.bean;

/** 货车参数，尺寸单位为米 */
public class CldTruckParam {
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
