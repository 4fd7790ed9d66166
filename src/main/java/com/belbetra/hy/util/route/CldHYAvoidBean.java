/*
 * Extends the base avoid bean with two lists, route limit records and narrow roads, so an avoid
 * request can carry the restrictions found on a route. HYAvoidType adds source codes 2 and 3 on
 * top of the base AvoidType.
 */
package com.belbetra.hy.util.route;

import com.belbetra.cm.util.route.CldAvoidBean;
import com.belbetra.nv.hy.base.NarrowRoad;
import com.belbetra.nv.hy.base.RouLimitObject;

import java.util.ArrayList;

/**
 * 
 * 类描述：避让道路信息 
 */
public class CldHYAvoidBean extends CldAvoidBean {

	private static final long serialVersionUID = 1L;

	/**
	 * Both lists stay null until the first add or set call, so their getters can return null.
	 */
	private ArrayList<RouLimitObject> limitList; 
	private ArrayList<NarrowRoad> naRoadList; 
	/**
	 * Creates the list on first use, so getLimit stays null for a bean that never receives a
	 * limit.
	 */
	public void addLimit(RouLimitObject routeLimit)
	{
		if (null == limitList)
		{
			limitList = new ArrayList<RouLimitObject>();
		}
		limitList .add(routeLimit);
	}
	
	public void addNaRoad(NarrowRoad NarrowRoad)
	{
		if (null == naRoadList)
		{
			naRoadList = new ArrayList<NarrowRoad>();
		}
		naRoadList .add(NarrowRoad);
	}
	public ArrayList<RouLimitObject> getLimit() {
		return limitList;
	}
	public void setLimit(ArrayList<RouLimitObject> limitList) {
		this.limitList = limitList;
	}
	
	public ArrayList<NarrowRoad> getNaRoadList() {
		return naRoadList;
	}

	public void setNaRoadList(ArrayList<NarrowRoad> naRoadList) {
		this.naRoadList = naRoadList;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * 
	 * 类描述：避让类型
	 */
	public static class HYAvoidType extends AvoidType {
		/**
		 * This is the only source code that avoidLimit and cancleAvoidLimit accept. Any other code
		 * makes them throw.
		 */
		public static final int FROM_LIMIT = 2; // 从限行

		public static final int FROM_ENTERPRISE_WARNING = 3;	//从企业预警
	}

}
