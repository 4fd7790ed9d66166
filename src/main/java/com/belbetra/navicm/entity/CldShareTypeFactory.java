/*
 * Maps share type 1 to a new CldSharePosBean and 2 to a new CldShareRouteBean; any other code
 * returns null.
 */
package com.belbetra.navicm.entity;

public class CldShareTypeFactory {
	/**
	 * 根据分享类型，返回对应的分享实体
	 */
	public static Object createObject(int shareType){
		Object object = null;
		switch(shareType){
		case 1:// 分享POI
			object = new CldSharePosBean();
			break;
		case 2:// 分享路线
			object = new CldShareRouteBean();
			break;
		default:
			break;
		}
		return object;
	}
}
