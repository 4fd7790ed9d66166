/*
 * Resolves a touch on the map to a saved point and hands it to the mode manager. Both methods
 * query the favorites store first, then the frequently-used store, at the touched position, with a
 * limit of one hit. dealTouchCollectPoint turns the first hit into a POI label and posts it as
 * message 2014. isClickCollect only reports whether either store has a hit.
 */
package com.belbetra.cm.ui.search.util;

import android.text.TextUtils;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.favorites.OffenUsedManager;

import hmi.mapctrls.HPMapAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPVector2D;

import java.util.List;

/**
 * 点击屏幕获取收藏点信息
 * 
 */
public class CldCollectUtil {
	public static boolean dealTouchCollectPoint(HPVector2D v2) {

		HPDefine.HPLPoint lPoint = new HPDefine.HPLPoint();
		lPoint.x = (long) v2.x;
		lPoint.y = (long) v2.y;
		HPMapAPI.HPMdPoiLabel selPoiLable = new HPMapAPI.HPMdPoiLabel();

		// Coordinates are cast to short, so values outside the short range wrap before the lookup.
		List<FavoritePoiInfo> list = FavoriteManager.getInstance().getFavPoi(
				(short) v2.x, (short) v2.y, 1);
		List<FavoritePoiInfo> list1 = OffenUsedManager.getInstance()
				.getOffenUsed((short) v2.x, (short) v2.y, 1);

		if (null != list && list.size() > 0) {
			// Prefers displayName and falls back to name when displayName is null or empty.
			if(!TextUtils.isEmpty(list.get(0).displayName)){
				selPoiLable.wstrName = list.get(0).displayName;
			}else{
				selPoiLable.wstrName = list.get(0).name;
			}
			
			HPDefine.HPWPoint pt = new HPDefine.HPWPoint();
			pt.x = (long) list.get(0).location.longitude;
			pt.y = (long) list.get(0).location.latitude;
			selPoiLable.setPoint(pt);
			// A hit whose stored location has a zero longitude or latitude is not posted, and
			// control falls through to the frequently-used list.
			if (null != selPoiLable.getPoint() && selPoiLable.getPoint().x != 0
					&& selPoiLable.getPoint().y != 0) {
				HFModesManager.sendMessage(null, 2014, selPoiLable,
						null);
				return true;
			}
		}
		// The frequently-used store is only consulted when the favorites list is empty or its
		// first point had a zero coordinate.
		if (null != list1 && list1.size() > 0) {
			if(!TextUtils.isEmpty(list1.get(0).displayName)){
				selPoiLable.wstrName = list1.get(0).displayName;
			}else{
				selPoiLable.wstrName = list1.get(0).name;
			}
			
			HPDefine.HPWPoint pt = new HPDefine.HPWPoint();
			pt.x = (long) list1.get(0).location.longitude;
			pt.y = (long) list1.get(0).location.latitude;
			selPoiLable.setPoint(pt);
			if (null != selPoiLable.getPoint() && selPoiLable.getPoint().x != 0
					&& selPoiLable.getPoint().y != 0) {
				HFModesManager.sendMessage(null, 2014, selPoiLable,
						null);
				return true;
			}
		}
		return false;
	}
	
	/*
	 *  是否是点击收藏点
	 */
	public static boolean isClickCollect(HPVector2D v2) {
		
		// Runs the same two lookups as dealTouchCollectPoint and returns true if either list is
		// non-empty.
		List<FavoritePoiInfo> list = FavoriteManager.getInstance().getFavPoi(
				(short) v2.x, (short) v2.y, 1);
		List<FavoritePoiInfo> list1 = OffenUsedManager.getInstance()
				.getOffenUsed((short) v2.x, (short) v2.y, 1);
		
		if (null != list && list.size() > 0) {	
			return true;
		} else if (null != list1 && list1.size() > 0) {
			return true;
		}
		return false;
	}
}
