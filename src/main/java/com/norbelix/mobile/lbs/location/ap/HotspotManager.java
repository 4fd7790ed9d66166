/*
 * Gathers the data a location lookup sends and writes it into a LocationParam through
 * getHotspotInfo: cell and Wi-Fi scans, a recent GPS fix, network type, the local IPv4 address and
 * device identifiers. start reads the identifiers and starts both scanners once. getHotspotInfo
 * restarts them if needed, requests fresh scans and waits briefly for cell data before reading the
 * lists. getHotspotInfoString turns the same data into request text, either through LocationParam
 * or as cell entries only, and the IPv4 address is cached for thirty seconds.
 */
package com.norbelix.mobile.lbs.location.ap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class HotspotManager {
    private CellScanner cellScanner;
    private WifiScanner wifiScanner;
    private Context context;
    private TelephonyManager telephonyManager;
    private LocationManager locationManager;
    private ConnectivityManager connectivityManager;
    private String verifyId;
    private String deviceId;
    /**
     * Set through QHLocationManager.setUserId and copied into each LocationParam.
     */
    public String userId;
    private String localIpv4;
    /**
     * Starts at 0, so the first lookup refreshes the address unless the device booted less than 30
     * s earlier.
     */
    private long lastIpTime = 0L;
    private String packageName;
    private boolean started = false;

    public HotspotManager(Context context) {
        this.context = context;
        this.cellScanner = new CellScanner(context);
        this.wifiScanner = new WifiScanner(context);
        // System services are looked up by their literal service-name strings.
        telephonyManager = ((TelephonyManager) context.getSystemService("phone"));
        this.locationManager = ((LocationManager) context.getSystemService("location"));
        this.connectivityManager = ((ConnectivityManager) context.getSystemService("connectivity"));
        this.packageName = context.getPackageName();
    }

    /**
     * Does nothing if already started. Reading the device id has its own try block so the scanners
     * start even if it fails. started becomes true only when both scanners start without an
     * exception, so a failed start is retried by checkStarted.
     */
    public void start() {
        if (this.started) {
            return;
        }

        try {
            this.deviceId = telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.verifyId = DeviceUtils.getVerifyId(this.context);
            this.cellScanner.start();
            this.wifiScanner.start();
            this.started = true;
            Util.d("HotspotManager start");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears started, so a later getHotspotInfo restarts the scanners through checkStarted.
     */
    public void stop() {
        this.cellScanner.stop();
        this.wifiScanner.stop();
        this.started = false;
        Util.d("HotspotManager stop");
    }

    public int getMcc() {
        return this.cellScanner.getMcc();
    }

    private void checkStarted() {
        if (!this.started) {
            start();
        }
    }

    public boolean isNetAvailable() {
        boolean netAvailable = false;
        if (this.connectivityManager != null) {
            NetworkInfo network = this.connectivityManager
                    .getActiveNetworkInfo();
            if ((network != null) && (network.isAvailable())) {
                netAvailable = true;
            }
        }
        return netAvailable;
    }

    public String getHotspotInfoString(boolean needAddress) {
        return getHotspotInfoString(needAddress, false);
    }

    /**
     * Returns null when the collected data is not valid or when an exception occurs. In cell-only
     * mode, three cells A, B and C give "&bt=A+B+C", and no cells give "".
     */
    public String getHotspotInfoString(boolean needAddress, boolean onlyCell) {
        String info = null;
        try {
            LocationParam param = new LocationParam();
            getHotspotInfo(param, true, true, onlyCell);
            if (!param.isValid()) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            if (onlyCell) {
                if (null != param.cell) {
                    int size = param.cell.size();
                    for (int i = 0; i < size; i++) {
                        if (i == 0) {
                            sb.append("&bt=").append(param.cell.get(i).getLocationInfo());
                        } else {
                            sb.append("+").append(param.cell.get(i).getLocationInfo());
                        }
                    }
                }
            } else {
                param.toRequestString(sb, needAddress, "+");
            }
            info = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    @SuppressLint({"NewApi"})
    public static long getLocationElapsed(Location location) {
        long gpsAge = 0L;
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                long gpsTime = location.getElapsedRealtimeNanos() / Util.MILLI_TO_NANO;
                long offset = SystemClock.elapsedRealtime() - gpsTime;
                gpsAge = offset;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            long time = location.getTime();
            gpsAge = System.currentTimeMillis() - time;
        }
        return gpsAge;
    }

    public Location getRecentGpsLocation() {
        try {
            Location gpsLocation = this.locationManager
                    .getLastKnownLocation("gps");
            if (gpsLocation != null) {
                // A fix that reports no accuracy is kept; only one whose reported accuracy exceeds
                // 10000 is discarded.
                if ((gpsLocation.hasAccuracy())
                        && (gpsLocation.getAccuracy() > 10000.0F)) {
                    if (Util.isDebug) {
                        Util.d("discard gps result:" + gpsLocation
                                + ",Accuracy=" + gpsLocation.getAccuracy());
                    }
                    return null;
                }

                long offset = getLocationElapsed(gpsLocation);
                // Only a fix younger than 10 seconds is returned, so a stale last-known GPS
                // position is not sent.
                if (offset < 10000L) {
                    return gpsLocation;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean getHotspotInfo(LocationParam param) {
        return getHotspotInfo(param, true, true, false);
    }

    /**
     * Scans are requested before the identifiers and timestamp are filled in, so the scanners work
     * during the wait below. The active flag is passed through to both list reads.
     */
    public boolean getHotspotInfo(LocationParam param, boolean active,
            boolean needGps, boolean onlyCell) {
        checkStarted();
        try {
            this.cellScanner.requestScan();
            if (!onlyCell) {
                this.wifiScanner.requestScan();
            }
            param.timeStamp = SystemClock.elapsedRealtime();
            param.deviceId = this.deviceId;
            param.verifyId = this.verifyId;
            int sleep = 0;
            // wait up to about 500ms for cell data
            while (!this.cellScanner.isScanReady()) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The loop breaks when the counter reaches 5, so it makes at most five 100 ms
                // waits; the cell lists are read even if the scan is still not ready.
                sleep++;
                if (sleep > 4) {
                    break;
                }

            }
            param.cell = this.cellScanner.getCellList(active);
            param.connectedCell = this.cellScanner.getConnectedCell();
            if (!onlyCell) {
                param.wifi = this.wifiScanner.getWifiList(active);
                param.connectedWifi = this.wifiScanner.getConnectedWifi();
            }
            if (needGps) {
                param.gps = getRecentGpsLocation();
            }
            param.netType = this.cellScanner.getNetType();
            param.ipAddress = getIpv4Address();
            param.packageName = this.packageName;
            param.userId = this.userId;
            // The result is param.isValid(); after an exception it is false, and param may be left
            // partly filled.
            return param.isValid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Refreshes the address at most every 30 s of elapsed time. A SocketException sets it to null
     * and leaves lastIpTime unchanged, so the next call tries again.
     */
    private String getIpv4Address() {
        try {
            long curTime = SystemClock.elapsedRealtime();
            if (curTime - this.lastIpTime > 30000L) {
                try {
                    this.localIpv4 = getLocalIpv4Address();
                    this.lastIpTime = curTime;
                } catch (SocketException e) {
                    this.localIpv4 = null;
                    e.printStackTrace();
                }
                if (Util.isDebug) {
                    Util.d("local server ip:" + this.localIpv4);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.localIpv4;
    }

    /**
     * Returns the first non-loopback IPv4 address in the order the interfaces are enumerated, or
     * null if there is none.
     */
    private String getLocalIpv4Address() throws SocketException {
        String ipaddress = null;
        Enumeration en = NetworkInterface.getNetworkInterfaces();
        while (en.hasMoreElements()) {
            NetworkInterface networkInterface = (NetworkInterface) en
                    .nextElement();
            Enumeration inetAddresses = networkInterface.getInetAddresses();
            while (inetAddresses.hasMoreElements()) {
                InetAddress inetAddress = (InetAddress) inetAddresses
                        .nextElement();
                if (inetAddress.isLoopbackAddress()) {
                    continue;
                }
                if (!(inetAddress instanceof Inet4Address)) {
                    continue;
                }
                ipaddress = inetAddress.getHostAddress().toString();
                return ipaddress;
            }
        }
        return ipaddress;
    }
}
