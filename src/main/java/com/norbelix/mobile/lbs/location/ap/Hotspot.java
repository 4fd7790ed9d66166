/*
 * Base class for scanned radio sources. Each source keeps an id, a name, a signal reading and two
 * timestamps from its latest scan, and subclasses supply the id, the name, the validity flag and
 * the getLocationInfo text. Sorting puts a connected source first and then orders sources by
 * stronger signal.
 */
package com.norbelix.mobile.lbs.location.ap;

import java.util.Date;

public abstract class Hotspot implements Comparable<Hotspot> {
    private float signalStrength = 0.0F;
    protected String mId;
    protected String mName = null;
    private long scanTimeStamp;
    private long latestScanTime;
    protected boolean mValid = true;
    private Date scanDate;
    private boolean connected = false;

    /**
     * Rejects -1, Integer.MAX_VALUE and one other fixed value; every other id counts as valid.
     */
    public static boolean isValidCellId(int cellId) {
        if ((cellId == -1) || (cellId == Integer.MAX_VALUE)
                || (cellId == 268435455)) {
            return false;
        }
        return true;
    }

    /**
     * Keeps the caller's scan timestamp together with the local wall-clock time, and clears
     * scanDate so that toString rebuilds it.
     */
    public void setTime(long scanTime) {
        this.scanTimeStamp = scanTime;
        this.latestScanTime = System.currentTimeMillis();
        this.scanDate = null;
    }

    public void updateSignalStrength(int rssi) {
        this.signalStrength = rssi;
    }

    public boolean isConnected() {
        return this.connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isValidHotspot() {
        return this.mValid;
    }

    public abstract String getLocationInfo();

    /**
     * Signal readings are stored as given, usually negative, so a reading of -70 is returned as
     * 70.
     */
    public int getRssi() {
        return (int) Math.abs(this.signalStrength);
    }

    public boolean isRssiValid() {
        // A reading of zero is treated as no reading at all.
        if (this.signalStrength == 0.0F) {
            return false;
        }
        return true;
    }

    public long getLastScanTimeStamp() {
        return this.scanTimeStamp;
    }

    public long getLatestScanTime() {
        return this.latestScanTime;
    }

    public int compareTo(Hotspot another) {
        if (this.connected != another.connected) {
            if (this.connected) {
                return -1;
            }
            return 1;
        }

        // Readings of -50 and -70 give -(int)(20) = -20, so the stronger -50 sorts first.
        // Differences below 1 truncate to 0 and compare as equal.
        return -(int) (this.signalStrength - another.signalStrength);
    }

    public String getId() {
        return this.mId;
    }

    public String toString() {
        if (this.scanDate == null) {
            // Reuses one Date per hotspot instead of allocating a new one on every call.
            this.scanDate = new Date(this.latestScanTime);
        } else {
            this.scanDate.setTime(this.latestScanTime);
        }
        String out = this.scanDate.toString();
        return "id:" + this.mId + ",signal:" + (int) this.signalStrength
                + ",time:" + out + ",name:" + this.mName;
    }

    public String getName() {
        return this.mName;
    }

    /**
     * The base class has no position and returns null.
     */
    public double[] getLatLng() {
        return null;
    }
}
