/*
 * Static geometry helpers on world points: a metre distance from the engine math API, the minimum
 * and maximum of a long array, and a ray-casting test for whether a point lies inside a polygon.
 */
package com.belbetra.nv.math;

import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPDefine;

import java.util.List;

/**
 * 数学计算
 */
public class CldMathApi {

    /** 两个世界坐标点之间的距离(米) */
    public static int calWorldLineLen(HPDefine.HPWPoint from, HPDefine.HPWPoint to) {
        // Coordinates are cast to int before the call, and the engine's result is truncated to
        // whole metres.
        return (int) CldNvBaseEnv.getHpSysEnv().getMathAPI().getLengthByMeter((int) from.x, (int) from.y, (int) to.x,
                (int) to.y);
    }

    public static long findMin(long[] values) {
        // Seeding with values[0] means an empty array throws ArrayIndexOutOfBoundsException
        // instead of returning a value.
        long min = values[0];
        for (long v : values) {
            if (v < min) {
                min = v;
            }
        }
        return min;
    }

    public static long findMax(long[] values) {
        long max = values[0];
        for (long v : values) {
            if (v > max) {
                max = v;
            }
        }
        return max;
    }

    /** 射线法判断点是否在多边形内 */
    public static boolean isPointInPolygon(HPDefine.HPWPoint point, List<HPDefine.HPWPoint> polygon) {
        boolean inside = false;
        int n = polygon.size();
        // j trails i, so the first vertex pairs with the last and the polygon closes without
        // repeating a point; an empty list returns false.
        for (int i = 0, j = n - 1; i < n; j = i++) {
            HPDefine.HPWPoint a = polygon.get(i);
            HPDefine.HPWPoint b = polygon.get(j);
            // The straddle test skips horizontal edges, so the division never has a zero divisor.
            // Example: with the square (0,0),(10,0),(10,10),(0,10) and the point (5,5), only edge
            // x=10 crosses to the right, so there is one toggle and the point is inside.
            if ((a.y > point.y) != (b.y > point.y)
                    && point.x < (double) (b.x - a.x) * (point.y - a.y) / (double) (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }
}
