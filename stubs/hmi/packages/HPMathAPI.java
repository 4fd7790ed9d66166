// Stands in for the native navigation engine's Java binding (HPMathAPI): distances, directions and
// polygon tests on world coordinates (degrees times 3,600,000).
package hmi.packages;

import java.util.ArrayList;

public class HPMathAPI {
	/** World units per degree. */
	static final double UNITS_PER_DEGREE = 3600000.0;
	private static final double EARTH_RADIUS = 6371000.0;

	/** Great-circle distance in metres between two world points. */
	public static int distance(long x1, long y1, long x2, long y2) {
		return Math.round(metres(x1, y1, x2, y2));
	}

	static float metres(long x1, long y1, long x2, long y2) {
		double lat1 = Math.toRadians(y1 / UNITS_PER_DEGREE);
		double lat2 = Math.toRadians(y2 / UNITS_PER_DEGREE);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians((x2 - x1) / UNITS_PER_DEGREE);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return (float) (2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a))));
	}

	public float getLengthByMeter(int x1, int y1, int x2, int y2) {
		return metres(x1, y1, x2, y2);
	}

	public float getLengthByMeterEx(int x1, int y1, int x2, int y2) {
		return metres(x1, y1, x2, y2);
	}

	/** Bearing from one point to another, in degrees clockwise from north. */
	static int bearing(long x1, long y1, long x2, long y2) {
		double lat1 = Math.toRadians(y1 / UNITS_PER_DEGREE);
		double lat2 = Math.toRadians(y2 / UNITS_PER_DEGREE);
		double dLon = Math.toRadians((x2 - x1) / UNITS_PER_DEGREE);
		double y = Math.sin(dLon) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
		return ((int) Math.round(Math.toDegrees(Math.atan2(y, x))) + 360) % 360;
	}

	/**
	 * Where the second point lies seen from the first: 1 east, 2 south, 3 west, 4 north, 5 south-east,
	 * 6 north-east, 7 north-west, 8 south-west; 0 when they coincide.
	 */
	public int getDirection(HPDefine.HPWPoint from, HPDefine.HPWPoint to, short reserved) {
		return direction(from.x, from.y, to.x, to.y);
	}

	static int direction(long x1, long y1, long x2, long y2) {
		if (x1 == x2 && y1 == y2) {
			return 0;
		}
		int[] sectors = { 4, 6, 1, 5, 2, 8, 3, 7 };
		return sectors[((bearing(x1, y1, x2, y2) + 22) % 360) / 45];
	}

	/** World units per metre at a point, east-west and north-south. */
	public int getUnitsPerMeter(int x, int y, HPDefine.HPLongResult unitsX, HPDefine.HPLongResult unitsY) {
		double perMetreY = UNITS_PER_DEGREE / (Math.PI * EARTH_RADIUS / 180);
		double cos = Math.cos(Math.toRadians(y / UNITS_PER_DEGREE));
		unitsX.setData((int) Math.round(perMetreY / Math.max(cos, 0.01)));
		unitsY.setData((int) Math.round(perMetreY));
		return 0;
	}

	/** 1 when the point is inside the polygon given as x,y pairs, else 0. */
	public int isPointInPolygon(int x, int y, int count, int[] xy) {
		boolean inside = false;
		for (int i = 0, j = count - 1; i < count; j = i++) {
			long xi = xy[2 * i], yi = xy[2 * i + 1], xj = xy[2 * j], yj = xy[2 * j + 1];
			if ((yi > y) != (yj > y) && x < (double) (xj - xi) * (y - yi) / (yj - yi) + xi) {
				inside = !inside;
			}
		}
		return inside ? 1 : 0;
	}

	/** Clips a polygon to a rectangle; writes the clipped points to out and returns their number. */
	public int clipPolygon(int left, int top, int right, int bottom, int count, HPDefine.HPLPoint[] in,
			HPDefine.HPLPoint[] out) {
		ArrayList<long[]> poly = new ArrayList<long[]>();
		for (int i = 0; i < count && i < in.length; i++) {
			poly.add(new long[] { in[i].x, in[i].y });
		}
		long minY = Math.min(top, bottom), maxY = Math.max(top, bottom);
		poly = clipEdge(poly, 0, left, true);
		poly = clipEdge(poly, 0, right, false);
		poly = clipEdge(poly, 1, minY, true);
		poly = clipEdge(poly, 1, maxY, false);
		int n = Math.min(poly.size(), out.length);
		for (int i = 0; i < n; i++) {
			if (out[i] == null) {
				out[i] = new HPDefine.HPLPoint();
			}
			out[i].x = poly.get(i)[0];
			out[i].y = poly.get(i)[1];
		}
		return n;
	}

	/** One Sutherland-Hodgman pass against the line coordinate[axis] == bound. */
	private static ArrayList<long[]> clipEdge(ArrayList<long[]> poly, int axis, long bound, boolean keepAbove) {
		ArrayList<long[]> res = new ArrayList<long[]>();
		for (int i = 0; i < poly.size(); i++) {
			long[] cur = poly.get(i);
			long[] prev = poly.get((i + poly.size() - 1) % poly.size());
			boolean curIn = keepAbove ? cur[axis] >= bound : cur[axis] <= bound;
			boolean prevIn = keepAbove ? prev[axis] >= bound : prev[axis] <= bound;
			if (curIn != prevIn) {
				double t = (double) (bound - prev[axis]) / (cur[axis] - prev[axis]);
				long[] p = new long[2];
				p[axis] = bound;
				p[1 - axis] = prev[1 - axis] + Math.round(t * (cur[1 - axis] - prev[1 - axis]));
				res.add(p);
			}
			if (curIn) {
				res.add(cur);
			}
		}
		return res;
	}
}
