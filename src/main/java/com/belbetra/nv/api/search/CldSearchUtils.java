package com.belbetra.nv.api.search;

import com.belbetra.ols.search.bean.Common;
import com.belbetra.ols.search.bean.Spec;

/**
 * Search helpers of mapapi, plus the conversion of online (protobuf) results: the server sends
 * coordinates that are multiplied by 3.6 into map coordinates.
 */
public class CldSearchUtils extends com.belbetra.mapapi.search.CldSearchUtils {

	/**
	 * 到地图中心的距离(米)
	 */
	public static float getDinstance(int x, int y) {
		return getDistances(x, y);
	}

	public static Common.GeoPoint.Builder getGeoBuild(int x, int y) {
		return Common.GeoPoint.newBuilder().setX((int) (x * 3.6)).setY((int) (y * 3.6));
	}

	public static Spec.PoiSpec convertPoiSpec(Spec.PoiSpec poiSpec) {
		return convertPoiSpec(poiSpec, 0, 0);
	}

	/**
	 * Converts the point and the routing points. With a center (both coordinates positive) the
	 * distance is measured from it; otherwise the server's distance is kept.
	 */
	public static Spec.PoiSpec convertPoiSpec(Spec.PoiSpec poiSpec, long centerX, long centerY) {
		Spec.PoiSpec.Builder builder = poiSpec.toBuilder();
		Common.GeoPoint.Builder xy = getGeoBuild(poiSpec.getXy().getX(), poiSpec.getXy().getY());
		builder.setXy(xy);
		builder.clearRoutingPoints();
		for (Common.GeoPoint point : poiSpec.getRoutingPointsList()) {
			builder.addRoutingPoints(getGeoBuild(point.getX(), point.getY()));
		}
		if (centerX > 0 && centerY > 0) {
			builder.setDistance((int) getDistances(xy.getX(), xy.getY(), (int) centerX, (int) centerY));
		}
		return builder.build();
	}
}
