/*
 * Collects one scan's identity, network, cell, Wi-Fi and GPS data, scores how alike two scans are
 * by their shared hotspot IDs, and serializes a scan into a query string. isValid and isCellOnly
 * classify a scan by which hotspot lists are non-empty. like chains two apLike overlap scores
 * against thresholds the caller gives, checking cells first. toRequestString appends key=value
 * pairs to a builder the caller owns and reports whether any hotspot data was written.
 */
package com.norbelix.mobile.lbs.location.ap;

import android.location.Location;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LocationParam {
    /**
     * Sent as the v parameter at the start of every request string.
     */
    public static String getVersion() {
        return "2.4.1";
    }

    public String deviceId;
    public String verifyId;
    public String userId;

    public String ipAddress;

    public int netType;
    public long timeStamp;

    public List<Hotspot> cell;
    public List<Hotspot> wifi;
    public Location gps;

    public String packageName;

    /**
     * When true, toRequestString sends ct=1, otherwise ct=0.
     */
    public boolean wgs84 = false;

    public Hotspot connectedWifi;
    public Hotspot connectedCell;

    private boolean isEmptyList(List<?> list) {
        return list == null || list.size() == 0;
    }

    /**
     * A null list counts as empty, so a scan that carries only GPS is not valid.
     */
    public boolean isValid() {
        return !isEmptyList(wifi) || !isEmptyList(cell);
    }

    public boolean isCellOnly() {
        return isEmptyList(wifi) && !isEmptyList(cell);
    }

    /**
     * Returns shared IDs divided by distinct IDs across both lists. Example: current {A,B,C} and
     * last {B,C,D} put 4 IDs in the set, 3+3-4 = 2 are shared, and the score is 0.5. The same list
     * object, or two empty lists, scores 1; exactly one empty list scores 0.
     */
    private float apLike(List<Hotspot> current, List<Hotspot> last) {
        if (current == last) {
            return 1f;
        }

        if (!isEmptyList(current) || !isEmptyList(last)) {
            if (isEmptyList(current) || isEmptyList(last)) {
                return 0f;
            }
            Set<Object> apIds = new HashSet<Object>();
            for (Hotspot okap : current) {
                apIds.add(okap.getId());
            }
            for (Hotspot okap : last) {
                apIds.add(okap.getId());
            }
            int sameApsNum = current.size() + last.size() - apIds.size();
            return (float) sameApsNum / apIds.size();
        } else {
            return 1f;
        }
    }

    public boolean like(LocationParam locationParam, float cellLike, float wifiLike) {
        float cLike = apLike(this.cell, locationParam.cell);
        if (Util.isDebug){
            Util.d("cell like:" + cLike);
        }
        // Cells are compared first, so the Wi-Fi comparison is skipped when cells already fall
        // below their threshold.
        if (cLike < cellLike) {
            return false;
        }
        float wLike = apLike(this.wifi, locationParam.wifi);
        if (Util.isDebug){
            Util.d("wifi like:" + wLike);
        }
        // A score equal to the threshold passes.
        return !(wLike < wifiLike);
    }

    public boolean toRequestString(StringBuilder mRequestParam, boolean needAddress) {
        return toRequestString(mRequestParam, needAddress, "+");
    }

    /**
     * Appends to whatever the builder already holds without clearing it; splitor separates the
     * entries after the first in each hotspot list. Returns true only if a cell, a valid connected
     * Wi-Fi or a scanned Wi-Fi entry was written, so GPS alone returns false.
     */
    public boolean toRequestString(StringBuilder mRequestParam, boolean needAddress, String splitor) {
        boolean statiLbsHit = false;
        mRequestParam.append("v=").append(getVersion());
        // The t value is the time of serialization, not the stored timeStamp field.
        mRequestParam.append("&t=").append(System.currentTimeMillis());

        if (this.ipAddress != null) {
            mRequestParam.append("&ip=").append(this.ipAddress);
        }
        if (this.deviceId != null) {
            mRequestParam.append("&ie=").append(this.deviceId);
        }
        if (this.verifyId != null) {
            mRequestParam.append("&vid=").append(this.verifyId);
        }
        if (this.userId != null) {
            mRequestParam.append("&uid=").append(this.userId);
        }
        if (this.packageName != null) {
            mRequestParam.append("&pkg=").append(this.packageName);
        }
        mRequestParam.append("&net=").append(this.netType);

        if (this.cell != null && this.cell.size() > 0) {
            int len = this.cell.size();
            long maxT = 0;
            statiLbsHit = false;
            for (int i = 0; i < len; i++) {
                Hotspot scp = this.cell.get(i);
                if (i == 0) {
                    mRequestParam.append("&bt=").append(scp.getLocationInfo());
                } else {
                    mRequestParam.append(splitor).append(scp.getLocationInfo());
                }

                // bt_t carries the latest scan time among the cells and is left out when every
                // cell reports 0.
                if (maxT < scp.getLatestScanTime()) {
                    maxT = scp.getLatestScanTime();
                }
                statiLbsHit = true;
            }

            if (maxT != 0) {
                mRequestParam.append("&bt_t=").append(maxT);
            }
        }

        // The connected Wi-Fi is sent as wm, apart from the scanned list, and only when
        // isValidHotspot accepts it.
        if (connectedWifi != null && connectedWifi.isValidHotspot()) {
            mRequestParam.append("&wm=").append(connectedWifi.getLocationInfo());
            statiLbsHit = true;
        }
        if (this.wifi != null && this.wifi.size() > 0) {
            int len = this.wifi.size();

            long maxT = 0;
            for (int i = 0; i < len; i++) {
                Hotspot swp = this.wifi.get(i);

                if (i == 0) {
                    mRequestParam.append("&wf=").append(swp.getLocationInfo());
                } else {
                    mRequestParam.append(splitor).append(swp.getLocationInfo());
                }
                if (maxT < swp.getLatestScanTime()) {
                    maxT = swp.getLatestScanTime();
                }
                statiLbsHit = true;
            }

            if (maxT != 0) {
                mRequestParam.append("&wf_t=").append(maxT);
            }

        }

        if (this.gps != null) {
            mRequestParam.append("&gps=").append(this.gps.getLatitude()).append(",").append(this.gps.getLongitude());
            mRequestParam.append("&gps_t=").append(this.gps.getTime());
            // Speed and accuracy are sent only when the Location reports having them.
            if (this.gps.hasSpeed()) {
                mRequestParam.append("&gps_s=").append(this.gps.getSpeed());
            }
            if (this.gps.hasAccuracy()) {
                mRequestParam.append("&gps_r=").append(this.gps.getAccuracy());
            }
        }

        mRequestParam.append("&ad=").append(needAddress ? 1 : 0);
        mRequestParam.append("&ct=").append(this.wgs84 ? 1 : 0);

        return statiLbsHit;
    }
}
