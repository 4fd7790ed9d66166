/*
 * Checks whether a touched map position matches a saved favorite or a frequently used place.
 * dealTouchCollectPoint asks both stores, takes the first favorite match and falls back to the
 * first frequently used match. It returns null when neither match has non-zero coordinates.
 * isClickCollect only reports whether either store returned any match.
 */
package com.belbetra.mapapi.search;

import android.text.TextUtils;

import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.favorites.OffenUsedManager;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;

import hmi.packages.HPDefine;
import hmi.packages.HPVector2D;

import java.util.List;

public class CldCollectUtil {

	public static CldSearchSpec.CldPoiInfo dealTouchCollectPoint(HPVector2D mapPos) {
		HPDefine.HPLPoint pos1 = new HPDefine.HPLPoint();
		pos1.x = (long) mapPos.x;
		pos1.y = (long) mapPos.y;
		CldSearchSpec.CldPoiInfo mapPoi = new CldSearchSpec.CldPoiInfo();

		// 判断是否为常用点或收藏
		List<FavoritePoiInfo> favPoints = FavoriteManager.getInstance().getFavPoi((short) (int) mapPos.x,
				(short) (int) mapPos.y, 1);
		// As in the favorites query, coordinates are narrowed to short, which keeps only the low
		// 16 bits, so 70000 becomes 4464.
		List<FavoritePoiInfo> offPoints = OffenUsedManager.getInstance().getOffenUsed((short) (int) mapPos.x,
				(short) (int) mapPos.y, 1);
		if (favPoints != null && favPoints.size() > 0) {
			// A non-empty display name is preferred over the plain name.
			if (!TextUtils.isEmpty(favPoints.get(0).displayName)) {
				mapPoi.name = favPoints.get(0).displayName;
			} else {
				mapPoi.name = favPoints.get(0).name;
			}
			mapPoi.location = favPoints.get(0).location;
			mapPoi.address = favPoints.get(0).address;
			// A favorite with missing or zero coordinates falls through to the frequently used
			// check. If that check matches, its name, location and address overwrite the
			// favorite's values.
			if (mapPoi.location != null && mapPoi.location.longitude != 0
					&& mapPoi.location.latitude != 0) {
				return mapPoi;
			}
		}

		if (offPoints != null && offPoints.size() > 0) {
			if (!TextUtils.isEmpty(offPoints.get(0).displayName)) {
				mapPoi.name = offPoints.get(0).displayName;
			} else {
				mapPoi.name = offPoints.get(0).name;
			}
			mapPoi.location = offPoints.get(0).location;
			mapPoi.address = offPoints.get(0).address;
			if (mapPoi.location != null && mapPoi.location.longitude != 0 && mapPoi.location.latitude != 0) {
				return mapPoi;
			}
		}
		// Reached when neither store gave a match with usable coordinates.
		return null;
	}

	public static boolean isClickCollect(HPVector2D mapPos) {
		List<FavoritePoiInfo> favPoints = FavoriteManager.getInstance().getFavPoi((short) (int) mapPos.x,
				(short) (int) mapPos.y, 1);
		List<FavoritePoiInfo> offPoints = OffenUsedManager.getInstance().getOffenUsed((short) (int) mapPos.x,
				(short) (int) mapPos.y, 1);
		// Only the presence of a match counts, not its coordinates, so this can be true while
		// dealTouchCollectPoint returns null for the same position.
		return (favPoints != null && favPoints.size() > 0)
				|| (offPoints != null && offPoints.size() > 0);
	}

}
