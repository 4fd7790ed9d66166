/*
 * Converts points between engine world coordinates, which hold degrees scaled by 3,600,000,
 * latitude and longitude in several systems, K code strings and screen pixels. Most conversions
 * delegate to the map view, the common API or the map projection from the base environment. When
 * that object or the input is missing, they return an unfilled result or a fallback value.
 * getCoordType decides whether a LatLng holds degrees or already scaled values, and the LatLng
 * overloads use it to choose whether to scale. Screen conversions check map view or GL readiness
 * first, and the Locked variants synchronize on the renderer's update lock.
 */
package com.belbetra.nv.location;

import android.text.TextUtils;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapApi;

import hmi.mapctrls.HPMapProjection;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPGLRenderer;
import hmi.packages.HPLocAPI;

public class CldCoordUtil {

    /**
     * 世界坐标转火星坐标(GCJ-02)
     */
    public static LatLng cldToGCJ(HPDefine.HPWPoint point) {
        // Without a map view or point the returned LatLng is left unfilled; otherwise the map
        // view's scaled output is divided back into degrees.
        LatLng latLng = new LatLng();
        HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        if (mapView != null && point != null) {
            HPDefine.HPLongResult tmpLon = new HPDefine.HPLongResult();
            HPDefine.HPLongResult tmpLat = new HPDefine.HPLongResult();
            mapView.naviToMap((int) point.x, (int) point.y, tmpLon, tmpLat);
            latLng.longitude = tmpLon.getData() / (3600d * 1000);
            latLng.latitude = tmpLat.getData() / (3600d * 1000);
        }
        return latLng;
    }

    /**
     * 世界坐标或经纬度转火星坐标(GCJ-02).
     */
    public static LatLng cldToGCJ(LatLng srcpoint) {
        LatLng latLng = new LatLng();
        HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        if (mapView != null && srcpoint != null) {
            HPDefine.HPLongResult tmpLon = new HPDefine.HPLongResult();
            HPDefine.HPLongResult tmpLat = new HPDefine.HPLongResult();
            // Only type 1 is scaled from degrees; any other type is truncated and passed as
            // already scaled, so longitude 114.0 becomes 410,400,000 only when type 1.
            int tmpInt = CldCoordUtil.getCoordType(srcpoint.latitude, srcpoint.longitude);
            int lon = (int) srcpoint.longitude;
            int lat = (int) srcpoint.latitude;
            if (tmpInt == 1) {
                lon = (int) (srcpoint.longitude * (3600d * 1000));
                lat = (int) (srcpoint.latitude * (3600d * 1000));
            }
            mapView.naviToMap(lon, lat, tmpLon, tmpLat);
            latLng.longitude = tmpLon.getData() / (3600d * 1000);
            latLng.latitude = tmpLat.getData() / (3600d * 1000);
        }
        return latLng;
    }

    /**
     * 火星坐标(GCJ-02)转世界坐标
     */
    public static HPDefine.HPWPoint gcjToCLD(LatLng latLng) {
        HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();
        HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        if (mapView == null || latLng == null) return mPoint;
        // Degrees are scaled to integers before mapToNavi, and the outputs are kept as world units
        // without dividing back.
        int lon = (int) (latLng.longitude * (3600d * 1000));
        int lat = (int) (latLng.latitude * (3600d * 1000));
        HPDefine.HPLongResult tmpLon = new HPDefine.HPLongResult();
        HPDefine.HPLongResult tmpLat = new HPDefine.HPLongResult();
        mapView.mapToNavi(lon, lat, tmpLon, tmpLat);
        mPoint.x = tmpLon.getData();
        mPoint.y = tmpLat.getData();

        return mPoint;
    }

    /**
     * 火星坐标(GCJ-02)转世界坐标
     */
    public static LatLng gcjToCLDEx(LatLng latLng) {
        LatLng mPoint = new LatLng();
        HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        if (mapView == null || latLng == null) return mPoint;
        // Same conversion as gcjToCLD, except the world results are divided by 3,600,000 to return
        // degrees.
        int lon = (int) (latLng.longitude * (3600d * 1000));
        int lat = (int) (latLng.latitude * (3600d * 1000));
        HPDefine.HPLongResult tmpLon = new HPDefine.HPLongResult();
        HPDefine.HPLongResult tmpLat = new HPDefine.HPLongResult();
        mapView.mapToNavi(lon, lat, tmpLon, tmpLat);
        mPoint.longitude = tmpLon.getData() / (3600d * 1000);
        mPoint.latitude = tmpLat.getData() / (3600d * 1000);

        return mPoint;
    }

    /**
     * 把GPS（wgs84）坐标转成世界坐标
     */
    public static HPDefine.HPWPoint wgs84ToCLD(double dLat, double dLon, double dAlt) {
        HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();
        HPCommonAPI hpCommonAPI = CldNvBaseEnv.getHpSysEnv().getCommonAPI();
        if (hpCommonAPI == null) {
            return mPoint;
        }
        // Only the same box that getCoordType calls type 1 is converted; outside it the returned
        // point stays unfilled.
        if (dLat > (0.8293) && dLat < (56.8271) && dLon > (71.0040) && dLon < (138.8347)) { // 国内
            HPLocAPI.HPLocGpsData coord = new HPLocAPI.HPLocGpsData();
            double o = (double) (3600 * 1000);
            int px = (int) (o * dLon);
            int py = (int) (o * dLat);
            // Non-positive altitude is replaced by 50 before the conversion.
            int pz = (int) (dAlt > 0 ? dAlt : 50);
            coord.X = px;
            coord.Y = py;
            coord.Z = pz;
            coord.OriginX = px;
            coord.OriginY = py;
            coord.OriginZ = pz;
            // The conversion rewrites coord in place, so X and Y are read from it afterwards.
            hpCommonAPI.convertWGS84Coords(coord);
            px = coord.X;
            py = coord.Y;
            mPoint.x = px;
            mPoint.y = py;
        }

        return mPoint;
    }

    /**
     * 把GPS（wgs84）坐标转成世界坐标
     */
    public static LatLng wgs84ToCLDEx(double dLat, double dLon, double dAlt) {
        LatLng mPoint = new LatLng();
        HPDefine.HPWPoint hPoint = wgs84ToCLD(dLat, dLon, dAlt);
        // Outside the conversion box the unfilled point from wgs84ToCLD is divided as it is.
        mPoint.longitude = hPoint.x / (3600d * 1000);
        mPoint.latitude = hPoint.y / (3600d * 1000);
        return mPoint;
    }

    /**
     * 把K码转成世界坐标
     */
    public static HPDefine.HPWPoint kcodeToCLD(String kCode) {
        HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();
        HPCommonAPI hpCommonAPI = CldNvBaseEnv.getHpSysEnv().getCommonAPI();
        // Null or empty codes and an engine result of null all return an unfilled point; the
        // coordinates are copied out of the engine's point.
        if (hpCommonAPI != null && !TextUtils.isEmpty(kCode)) {
            HPDefine.HPWPoint point = hpCommonAPI.kCodeToWorld(kCode);
            if (point != null) {
                mPoint.x = point.x;
                mPoint.y = point.y;
            }
        }
        return mPoint;
    }

    /**
     * 世界坐标转成K码
     */
    public static String cldToKCode(HPDefine.HPWPoint point) {
        HPCommonAPI hpCommonAPI = CldNvBaseEnv.getHpSysEnv().getCommonAPI();
        if (hpCommonAPI != null && point != null) {
            return hpCommonAPI.worldToKCode(point);
        }
        // Fixed fallback string returned when the common API or the point is missing.
        return "100000000";
    }

    /**
     * 世界坐标或经纬度转成K码
     */
    public static String cldToKCode(LatLng latLng) {
        if (null == latLng) return "100000000";
        // Type 1 is scaled from degrees; any other type is truncated and treated as already scaled
        // before the K code lookup.
        int tmpInt = CldCoordUtil.getCoordType(latLng.latitude, latLng.longitude);
        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
        if (tmpInt == 1) {
            point.x = (long) (latLng.longitude * (3600d * 1000));
            point.y = (long) (latLng.latitude * (3600d * 1000));
        } else {
            point.x = (long) latLng.longitude;
            point.y = (long) latLng.latitude;
        }
        HPCommonAPI hpCommonAPI = CldNvBaseEnv.getHpSysEnv().getCommonAPI();
        if (hpCommonAPI != null) {
            return hpCommonAPI.worldToKCode(point);
        }
        return "100000000";
    }

    /**
     * Cx and Cy are integer offsets that baiduToCLD adds after scaling by Cs.
     */
    private final static long Cx = 310600;
    private final static long Cy = 215400;
    private final static double Cs = 3600d * 1000;

    /**
     * 百度坐标转世界坐标
     */
    public static HPDefine.HPWPoint baiduToCLD(double lat, double lon) {
        HPDefine.HPWPoint p = new HPDefine.HPWPoint();

        // Latitude 22.5 and longitude 114.0 give x = 410,400,000 + 310,600 = 410,710,600 and y =
        // 81,000,000 + 215,400 = 81,215,400.
        p.x = (long) (lon * Cs) + Cx;
        p.y = (long) (lat * Cs) + Cy;

        return p;
    }

    /**
     * 百度坐标转世界坐标
     */
    public static LatLng baiduToCLDEx(double lat, double lon) {
        LatLng p = new LatLng();

        // These degree offsets times 3,600,000 are about 310,600.8 and 215,398.8, close to Cx and
        // Cy, but the result stays in degrees.
        p.longitude = lon + 0.086278;
        p.latitude = lat + 0.059833;
        return p;
    }

    public static HPDefine.HPPoint world2Screen(long px, long py) {
        HPDefine.HPPoint hPoint = new HPDefine.HPPoint();
        // Non-positive world coordinates return an unfilled point; the -1 value marks a missing
        // view or a failed projection.
        if (px <= 0 || py <= 0)
            return hPoint;
        HPMapProjection mapProjection = CldNvBaseEnv.getHpSysEnv().getGlobalVars().getMapProjection();
        HPDefine.HPWPoint hwp = new HPDefine.HPWPoint();
        int nRet = -1;
        hwp.x = px;
        hwp.y = py;
        if (!CldMapApi.isMapViewCreated && !CldBaseGlobalvas.getInstance().bInitGl) {
            hPoint.x = -1;
            hPoint.y = -1;
            return hPoint;
        }
        nRet = mapProjection.worldToWin(hwp, hPoint);
        if (nRet != 0) {
            hPoint.x = -1;
            hPoint.y = -1;
        }
        return hPoint;
    }

    public static HPDefine.HPPoint world2ScreenByVsn(int vesion, HPDefine.HPWPoint hpwPoint, boolean keep) {
        HPDefine.HPPoint hPoint = new HPDefine.HPPoint();
        if (hpwPoint == null)
            return hPoint;
        HPMapProjection mapProjection = CldNvBaseEnv.getHpSysEnv().getGlobalVars().getMapProjection();
        int nRet = -1;

        // With keep true, a failed or unready projection returns the point as it stands instead of
        // the -1 marker.
        if (!CldMapApi.isMapViewCreated && !CldBaseGlobalvas.getInstance().bInitGl) {
            if (!keep) {
                hPoint.x = -1;
                hPoint.y = -1;
            }
            return hPoint;
        }
        nRet = mapProjection.worldToWinByVsn(vesion, hpwPoint, hPoint);
        if (nRet != 0) {
            if (!keep) {
                hPoint.x = -1;
                hPoint.y = -1;
            }
        }
        return hPoint;
    }

    public static HPDefine.HPWPoint screen2World(int x, int y) {
        HPMapProjection mapProjection = CldNvBaseEnv.getHpSysEnv().getGlobalVars().getMapProjection();
        HPDefine.HPWPoint hpWPoint = new HPDefine.HPWPoint();
        HPDefine.HPPoint point = new HPDefine.HPPoint();

        int nRet = -1;
        // Screen coordinates are cast to short, so values past 32767 wrap; 40000 becomes -25536.
        point.x = (short) x;
        point.y = (short) y;
        if (!CldMapApi.isMapViewCreated && !CldBaseGlobalvas.getInstance().bInitGl) {
            hpWPoint.x = 0;
            hpWPoint.y = 0;
            return hpWPoint;
        }
        nRet = mapProjection.winToWorld(point, hpWPoint);
        // A missing view or a non-zero projection result both return world point (0, 0).
        if (nRet != 0) {
            hpWPoint.x = 0;
            hpWPoint.y = 0;
        }
        return hpWPoint;
    }

    public static HPDefine.HPPoint world2ScreenLocked(long px, long py) {
        // Runs under the renderer's map view update lock, so it cannot run while code holding that
        // lock updates the view.
        synchronized (HPGLRenderer.SynMapViewUpdate) {
            return world2Screen(px, py);
        }
    }

    public static HPDefine.HPWPoint screen2WorldLocked(int x, int y) {
        synchronized (HPGLRenderer.SynMapViewUpdate) {
            return screen2World(x, y);
        }
    }

    /**
     * 1 国内,0 海外 ，2 超国家
     * 
     * @param dLat
     * @param dLon
     * @return
     */
    public static int getCoordType(double dLat, double dLon) {
        // The first box tests plain degrees, giving 1; the second tests scaled values, so x
        // 410,400,000 with y 81,000,000 gives 2; anything else, including degrees outside the box,
        // gives 0.
        if (dLat > (0.8293) && dLat < (56.8271) && dLon > (71.0040) && dLon < (138.8347)) { // 国内
            return 1;
        } else if (dLat > (2.98548E6) && dLat < (2.0457756E08) && dLon > (2.556144E08)
                && dLon < (4.9980492E08)) {
            return 2;
        } else {
            return 0;
        }// 海外
    }
}
