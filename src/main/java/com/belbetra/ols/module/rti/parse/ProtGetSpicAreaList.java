/*
 * Holds a city's json area list. protParse turns each entry into a CldSpicAreaBean, keeping reply
 * order.
 */
package com.belbetra.ols.module.rti.parse;

import com.belbetra.ols.module.rti.bean.CldSpicAreaBean;

import java.util.ArrayList;
import java.util.List;

/** 城市的图块区域列表 */
public class ProtGetSpicAreaList {
	public int errorCode = -1;
	public String errorMessage;
	public List<ProtArea> data;

	public static class ProtArea {
		public int area_id;
		public int area_type;
		public int dist_id;
		public String dist_name;
		public int x;
		public int y;
	}

	/**
	 * The entries carry no city, so cityId comes from the caller. The x and y of each entry become
	 * the area's centre.
	 */
	public List<CldSpicAreaBean> protParse(int cityId) {
		List<CldSpicAreaBean> list = new ArrayList<CldSpicAreaBean>();
		// data must be non-null; a reply without data makes this loop throw NullPointerException.
		for (ProtArea item : data) {
			CldSpicAreaBean bean = new CldSpicAreaBean();
			bean.areaId = item.area_id;
			bean.areaType = item.area_type;
			bean.cityId = cityId;
			bean.distId = item.dist_id;
			bean.distName = item.dist_name;
			bean.centerX = item.x;
			bean.centerY = item.y;
			list.add(bean);
		}
		return list;
	}
}
