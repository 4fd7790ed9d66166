/*
 * Holds one toll station on a route: its position, distances from start and car, road identifiers
 * and pass flags. getHyType returns 104 when the name contains 省界 and 103 otherwise, including for
 * a null or empty name.
 */
package com.belbetra.nv.hy.base;

import android.text.TextUtils;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.List;

/**
 * 收费站
 * 
 */
public class TollPoint {
	public int rdIndex = -1;
	public int disToStart = 0;
	public int disToCar = 0;
	public HPDefine.HPWPoint mHPWPoint;

	public int length; // 收费站长度
	public int cellID;
	public int linkID;
	public short districtOrder;
	public String name;
	public String roadName;
	public String title;
	public List<HPRoutePlanAPI.HPRoadUID> uids;

	/** 通过了 */
	public boolean pass = false;
	public boolean hadPassed = false;

	public boolean isProviceToll() {
		return !TextUtils.isEmpty(name) && name.contains("省界");
	}
	
	

	/**
	 * 对应ItfCons里面的类型
	 */
	public int getHyType() {
		if (isProviceToll()) {
			return 104;
		}
		return 103;
	}
}
