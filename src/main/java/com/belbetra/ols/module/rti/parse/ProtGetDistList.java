/*
 * Holds the json list of cities that have area pictures. protParse turns it into CldSpicDistBean
 * objects, copying the three fields one to one in reply order.
 */
package com.belbetra.ols.module.rti.parse;

import com.belbetra.ols.module.rti.bean.CldSpicDistBean;

import java.util.ArrayList;
import java.util.List;

/** 支持图块的城市列表 */
public class ProtGetDistList {
	public int errorCode = -1;
	public String errorMessage;
	public List<ProtDist> data;

	public static class ProtDist {
		public int dist_id;
		public String dist_name;
		public int spic_id;
	}

	/**
	 * Returns a new list each call, with the same length and order as data.
	 */
	public List<CldSpicDistBean> protParse() {
		List<CldSpicDistBean> list = new ArrayList<CldSpicDistBean>();
		// data must be non-null; a reply without data makes this loop throw NullPointerException.
		for (ProtDist item : data) {
			CldSpicDistBean bean = new CldSpicDistBean();
			bean.distId = item.dist_id;
			bean.distName = item.dist_name;
			bean.spicId = item.spic_id;
			list.add(bean);
		}
		return list;
	}
}
