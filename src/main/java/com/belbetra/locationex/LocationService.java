/*
 * Collects cell towers, Wi-Fi scans and GPS fixes from Android callbacks into shared fields, and
 * turns them on request into a location answer taken from a cache, from the GPS fix or from a
 * network provider. init registers a Wi-Fi broadcast receiver and a phone state listener. Cell
 * changes pass through a handler into handleCellLocChange, which rebuilds the static cell lists;
 * scan results are sorted into lstScanResult; setUseGps attaches GPS listeners that fill locGps
 * and fGpsSig. getLocation builds a cache key and a nearby string from that state, then either
 * reuses a cached or previous answer or has getEncryptLocReq and getLocReq build an encrypted
 * request for locationProvider. wifiManager, tm and cm are only assigned during init, so init has
 * to run before any request.
 */
package com.belbetra.locationex;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.belbetra.device.CldPhoneManager;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.location.CldLocationManager;
import com.belbetra.location.inner.CldLocationGps;
import com.belbetra.location.inner.CldLocationGpsSatellite;
import com.belbetra.location.inner.CldLocationGpsStatus;
import com.belbetra.location.inner.CldLoctionUpl;
import com.belbetra.locationex.cell.Cdma;
import com.belbetra.locationex.cell.Gsm;
import com.belbetra.locationex.core.GCJProjection;
import com.belbetra.locationex.log.Log;
import com.belbetra.locationex.log.Storage;
import com.belbetra.locationex.protocol.CellInfoBean;
import com.belbetra.locationex.protocol.ClientInfo;
import com.belbetra.locationex.protocol.DataInfo;
import com.belbetra.locationex.protocol.LocationRequest;
import com.belbetra.locationex.protocol.WifiInfoBean;
import com.belbetra.locationex.provider.DefaultLocationProvider;
import com.belbetra.locationex.provider.ILocationProvider;
import com.belbetra.locationex.util.Des;
import com.belbetra.locationex.util.Utils;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldNetUtil;
import com.belbetra.utils.CldNumber;
import com.belbetra.utils.CldTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Singleton behind ILocationService. The cell and Wi-Fi lists are static; everything else lives on
 * the one instance. Main-looper listener callbacks, the broadcast receiver, the task passed to
 * CldTask.execute and callers of getLocation all read and write these fields.
 */
public class LocationService implements ILocationService {

    /**
     * destroy sets this back to null, so the next getInstance builds a fresh object that needs
     * init again.
     */
    private static LocationService locationService = null;

    private Context ctx = null; // 上下文
    /**
     * Chooses which list drives the cache key and the request body: 1 reads lstGsm, 2 reads
     * lstCdma, and 9 makes getReqCacheKey fall back to a Wi-Fi-only key. handleCellLocChange
     * replaces only the value 9, while the GSM and CDMA handlers set it directly.
     */
    private int iCellType = 9; // 基站信息类型 2 cdma 1 gsm 9 默认 未知
    /**
     * Index 0 is the serving cell written by handleGsmLocChange, and later entries are neighbours.
     * appendOtherCell also stores LTE and WCDMA cells here, using their ci/tac or cid/lac as cid
     * and lac.
     */
    private static List<Gsm> lstGsm = new ArrayList<Gsm>(); // gsm 基站列表
    /**
     * Index 0 is the serving sector from handleCdmaLocChange; appendOtherCell can add more CDMA
     * cells, matched on bid and sid.
     */
    private static List<Cdma> lstCdma = new ArrayList<Cdma>(); // cdma 基站列表
    /**
     * Replaced as a whole by MyBroadcastReceiver with the platform scan list, then filtered and
     * sorted strongest first by setWifiOrder. resetWifiData empties it whenever Wi-Fi is found
     * off.
     */
    private static List<ScanResult> lstScanResult = new ArrayList<ScanResult>(); // 扫描到的wifi列表

    private ConnectivityManager cm = null; // 网络管理类
    private WifiManager wifiManager = null; // WIFI 管理类
    private TelephonyManager tm = null; // 电信管理类
    private LocationManager lm = null;

    private LocationListener locListenerGps = null; // gps监听器
    private LocationListener locListenerNet = null; // 网络监听器
    private GpsStatus.Listener gpsStatusListener = null; // gps额外监听器
    private GnssStatus.Callback  gnssStatusListener = null;

    private GpsStatus gpsStatus = null;
    private CldLocationGpsStatus cldgpsStatus = null;

    /**
     * Recomputed from zero on each counted satellite-status event, and zeroed by resetGpsData and
     * removeGpsStatusListener; it is only written to the log together with locGps.
     */
    private float fGpsSig = 0; // 所有卫星信号强度信号的总和
    /**
     * Holds the last GPS fix after changeLocation. resetGpsData clears it in place rather than
     * nulling it, and getReqCacheKey uses "gps" in the key only while its coordinates pass
     * Utils.coordInCN.
     */
    private Location locGps = null; // gps位置
    private Location locNet = null; // 网络位置
    /**
     * Zero means no fix since the last reset; gpsLocExpired treats zero as not expired.
     */
    private long lGpsLocal = 0l; // gps更新时间

    private Des des = null;
    private PhoneStateListener psl = null; // 电话状态监听器
    /**
     * Starts at -113 and is restored to that on loss of service or destroy. Signal callbacks copy
     * it into the first list entry, and getGsm and handleCdmaLocChange stamp it on new serving
     * cells.
     */
    private int iCellSig = -113; // 信号

    private MyBroadcastReceiver myBroadcastRece = new MyBroadcastReceiver(); // 广播接收器

    private WifiInfo wiAccess = null; // 所连接的WIFI接入点信息
    /**
     * Encrypted request sent last time; an identical new request returns locationInfoLast instead
     * of going to the network again.
     */
    private String strLastLocReq = null; // 上次LOC请求
    /**
     * Cache key of the previous getLocation call. When the key changes, a new network result
     * replaces locationInfoLast even if Utils.distAccept rejects it.
     */
    private String strLastReqKey = null;
    private LocationInfo locationInfoLast = null;
    /**
     * Time of the last answer. getLocation reuses the previous answer within 1000 ms of it, and
     * locNeedUpdate treats zero as never answered.
     */
    private long lLastResp = 0l; // 上次响应时间
    /**
     * Written only by setLastLocRequestTime and by the receiver, which sets 1024 when the
     * strongest access point disappears. locNeedUpdate forces a network request on a cache hit
     * once the clock is more than 300000 ms past this value, so 1024 forces one as soon as the
     * clock reads above 301024.
     */
    private long lastLocRequestTime = 0l;// 上次loc请求时间
    private long lLastLog = 0l; // 上次写日志时间

    /**
     * Makes setUseGps ignore a call that arrives while listeners are still being swapped.
     */
    private boolean bPendGps = false; // 是否gps状态处于变更之中
    /**
     * Set by the cell and GPS callbacks and cleared by needWriteLog on every call, so at most one
     * log follows each change.
     */
    private boolean bCellOrGpsLocChanged = false; // 在我们的请求响应的间隔之中cgi或gps定位信息是否发生了变化
    /**
     * Set only after a valid serving cell is stored; cellLocChangeFast measures the 8 s window
     * from it.
     */
    private long lLastCellLocChange = 0; // 上次cgi变换更新时间
    /**
     * Time of the last CellLocation.requestLocationUpdate. Zero, meaning the first request in init
     * threw, turns off the 30 s forced refresh.
     */
    private long lastCellLocUpdateTime = 0;// 上次强制cgi更新时间
    /**
     * Throttles satellite-status handling to one event per 3000 ms.
     */
    private long lLastGpsEvent = 0; // 上次GPS事件更新时间
    /**
     * Set when a scan starts and when results arrive; wifiNeedUpdate starts a new scan 20 s after
     * it.
     */
    private long lastWifiUpdateTime = 0; // 上次wifi更新时间
    /**
     * Read by getLocReq. getLocation sets it on each call, and getOneLocReq forces it to false for
     * its own call and then restores it, since true makes getLocReq run reqSystemNetLoc and wait
     * there.
     */
    private boolean bReqNet = true; // 是否要获取系统网络定位 true 获取 false 不获取
    /**
     * Counts every getLocation call, including throttled ones. From the eleventh call on, uncached
     * lookups without GPS also ask the platform network provider.
     */
    private int locCount = 0;
    /**
     * MAC address from CldPhoneNet, fetched once connection info exists. An empty result is stored
     * as null so that the next request tries again.
     */
    private String strMac = null;
    /**
     * BSSID of the strongest access point remembered from scan results; MyBroadcastReceiver
     * compares each new scan with it.
     */
    private String lastBestMac = null;

    private LocationService() {
    };

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongtitude() {
        return mLongtitude;
    }

    /**
     * Defaults until getLocReq first uses a GPS or gps-sourced position; getLatitude and
     * getLongtitude return whatever was stored last.
     */
    private double mLatitude = 22.540884;
    private double mLongtitude = 114.029828;

    /**
     * Created on the first getLocReq call. It turns the request object into a string, encrypts it
     * and performs the network lookup. getEncryptLocReq and encript call it directly, so they
     * depend on getLocReq having run first.
     */
    private ILocationProvider locationProvider = null;

    /**
     * Creates the instance on the first call while holding the class lock, so concurrent first
     * callers receive the same object.
     */
    public static ILocationService getInstance() {
        synchronized (LocationService.class) {
            synchronized (LocationService.class) {
                if (locationService == null) {
                    locationService = new LocationService();
                }
            }
            return locationService;
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void init(Context context) {
        // The application context lives as long as the process, so holding it here ties the
        // service to no single screen; registerReceiver and the system services use it.
        ctx = context.getApplicationContext();

        Utils.writeCat("version ", getVersion());
        // Empty Location objects, so later reset, coordInCN and getLongitude calls never see null
        // before the first fix.
        locGps = new Location(LocationManager.GPS_PROVIDER);
        locNet = new Location(LocationManager.NETWORK_PROVIDER);

        // The Wi-Fi listener must come first because it assigns wifiManager and starts the first
        // scan; the phone listener then assigns cm and tm.
        initWifiListener();
        initPhoneStateListener();
    }

    @Override
    public void setUseGps(boolean bUseGps) {
        // Asking for the state already held in Const.bUseGps does nothing, so repeated calls do
        // not re-register listeners.
        if (bUseGps == Const.bUseGps) {
            return;
        }

        if (bPendGps) {
            return;
        }

        bPendGps = true;

        // lm is not set by init, so the first GPS toggle fetches it here.
        if (lm == null) {
            lm = (LocationManager) Utils.getService(ctx, Context.LOCATION_SERVICE);
        }

        // The global flag changes before the listeners are attached. If initGpsLocListener finds
        // no GPS provider, the flag still reads true.
        Const.bUseGps = bUseGps;

        if (bUseGps) {
            initGpsLocListener();
            initGpsStatusListener();
            Utils.writeCat("use gps");
        } else {
            removeGpsLocListener();
            removeGpsStatusListener();
            Utils.writeCat("not use gps");
        }

        bPendGps = false;
    }

    @Override
    public void setUpZip(boolean up) {
        if (up) {
            // Passes the flag through to Storage with the application context.
            Storage.upZip(ctx.getApplicationContext());
        } else {
            Storage.stopUpZip(ctx.getApplicationContext());
        }

    }

    @Override
    public void setUseCache(boolean bUseCache) {
        // Only stores the global flag and logs it; nothing else in this class reads
        // Const.bUseCache.
        Const.bUseCache = bUseCache;
        if (Const.bUseCache) {
            Utils.writeCat("set use cache");
        } else {
            Utils.writeCat("set not use cache");
        }
    }

    @Override
    public synchronized LocationInfo getLocation() throws Exception {
        // Counts every call, even those answered by the 1 s throttle below.
        locCount++;
        // Within 1000 ms of the last answer, the previous result is returned and lLastResp moves
        // forward. A caller polling every 500 ms therefore keeps getting the same object until it
        // pauses a full second. With no previous result, the call goes on to a full lookup.
        if (locReqFreq(lLastResp)) {
            if (locationInfoLast != null) {
                lLastResp = Utils.getTime();
                return locationInfoLast;
            }
        }

        // Only the first cell in the list, the GPS state and the kind of Wi-Fi data shape the key,
        // so a change among the neighbours alone reuses the same cache entry.
        String key = getReqCacheKey(); // 获取缓存key
        Utils.writeCat("postXml key:", key);

        // An empty key means no cell and no Wi-Fi data are known, so nothing is sent and the
        // caller gets null.
        if (key.equals("")) {
            Utils.writeCat("no postXml key, pass");
            return null;
        }

        StringBuilder sbNearBy = getReqNearBys(); // 获取附近信息
        // The nearby string goes to the cache together with the key, and the same builder is
        // stored with the result further down.
        LocationInfo info = Cache.getInstance().get(key, sbNearBy); // 获取缓存

        if (info == null) { // 不存在缓存
            // "#gps" appears when locGps passed coordInCN. The fix is then converted directly, and
            // no network request is made.
            if (key.indexOf("#gps") != -1) { // 仅能从GPS获取位置信息
                Utils.writeCat("get loc from gps");

                bReqNet = false;
                // The request is still built so that cell and Wi-Fi data get refreshed and a log
                // can be written; the encrypted string itself is thrown away.
                getEncryptLocReq(false);
                locationInfoLast = getGpsLoc(locGps);
            } else {
                // Example: on the 11th call, a cache miss without GPS sets bReqNet, so getLocReq
                // waits for the platform network provider before building the request.
                if (locCount > 10) {
                    bReqNet = true; // 强制loc, 请求系统网络定位
                } else {
                    bReqNet = false;
                }

                String locReq = getEncryptLocReq(false);

                // An encrypted request equal to the previous one returns the last answer without a
                // network call. lLastResp moves forward, so the 1 s throttle starts again.
                if (locReq.equals(strLastLocReq) && locationInfoLast != null) {
                    Utils.writeCat("block same postXml");
                    lLastResp = Utils.getTime();
                    return locationInfoLast;
                }

                // Stored before the lookup, so even a failed lookup blocks an identical retry
                // while a previous answer exists.
                strLastLocReq = locReq;

                Utils.writeCat("get loc from locationService");
                LocationInfo tmp = getNetworkLocation(locReq); // loc未缓存, 需要获取loc

                // The new result replaces the old one only if Utils.distAccept accepts it against
                // the old answer, or if the cache key changed. Otherwise the old answer is kept
                // and cached below under the current key.
                if (Utils.distAccept(tmp, locationInfoLast) || !key.equals(strLastReqKey)) {
                    locationInfoLast = tmp;
                }
            }
        } else { // 存在缓存
            if (locNeedUpdate()) { // 超过指定时间强制更新loc
                Utils.writeCat("force loc");
                Utils.writeCat("get loc from locationService");

                // A forced refresh after the 300 s limit always asks the platform network provider
                // as well.
                bReqNet = true;

                String locReq = getEncryptLocReq(false);

                if (locReq.equals(strLastLocReq) && locationInfoLast != null) {
                    Utils.writeCat("block same postXml");
                    lLastResp = Utils.getTime();
                    return locationInfoLast;
                }

                strLastLocReq = locReq;
                // Unlike the cache-miss path, this always replaces the last answer, even with
                // null.
                locationInfoLast = getNetworkLocation(locReq);
            } else { // 未超过指定时间不强制更新loc
                // In debug builds a cache hit also switches off the system network request for
                // this build; the request is built for its refresh and log side effects only.
                if (Const.bDebug) {
                    bReqNet = false;
                }
                getEncryptLocReq(false);
                locationInfoLast = info;
            }
        }

        // Whatever locationInfoLast now holds, null included, is cached under this key. The nearby
        // builder is then emptied because it only served this lookup.
        Cache.getInstance().add(key, locationInfoLast, sbNearBy);
        sbNearBy.delete(0, sbNearBy.length());
        lLastResp = Utils.getTime();
        strLastReqKey = key;

        return locationInfoLast;

    }

    @Override
    public void setAuth(String auth) {
        // A missing "##" separator is rejected with error 1.
        if (auth == null || auth.indexOf("##") == -1) {
            Utils.writeCat("illegal auth, error 1");
            return;
        }
        // Exactly three parts are needed: source, license and client id. "a##b##c" sets the three
        // values to "a", "b" and "c". String.split drops trailing empty parts, so "a##b##" gives
        // two parts and fails with error 2.
        String[] authtmp = auth.split("##");
        if (authtmp.length != 3) {
            Utils.writeCat("illegal auth, error 2");
            return;
        }
        Const.strSrc = authtmp[0];
        Const.strLicense = authtmp[1];
        Const.strClientId = authtmp[2];
    }

    @Override
    public void destroy() {
        Utils.writeCat("destroy locationService");

        try {
            ctx.unregisterReceiver(myBroadcastRece);
        } catch (Exception e) {
            Utils.writeCat("unregister broadcast rece fail");
        } finally {
            // The receiver reference is dropped even when unregistering threw.
            myBroadcastRece = null;
        }

        removeGpsLocListener();
        removeNetLocListener();
        removeGpsStatusListener();

        try {
            // LISTEN_NONE stops the cell-location and signal callbacks; a failure is only printed,
            // so the rest of the cleanup still runs.
            tm.listen(psl, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
            Utils.printE(e);
        }

        Cache.getInstance().resetCache();

        bPendGps = false; // 是否gps状态处于变更之中
        // Clearing the global GPS flag lets a later setUseGps(true) pass its early return and
        // attach listeners again.
        Const.bUseGps = false;
        lLastResp = 0; // 上次响应时间

        lstGsm.clear();
        lstCdma.clear();
        iCellSig = -113;

        resetWifiData();

        strLastLocReq = null; // 上次LOC请求
        locationInfoLast = null;
        resetGpsData();

        gpsStatus = null;
        cldgpsStatus = null;

        ctx = null;
        tm = null;
        lm = null;
        locListenerGps = null; // gps监听器
        gpsStatusListener = null; // gps额外监听器
        // Clears the static instance, so getInstance builds a new object that must be initialised
        // again.
        locationService = null;

        System.gc();
    }

    // 初始化WIFI状态监听器
    private void initWifiListener() {

        // Obtains WifiManager, starts a first scan and registers for Wi-Fi on/off, scan-results
        // and screen-on broadcasts; scan data arrives later through MyBroadcastReceiver.
        wifiManager = (WifiManager) Utils.getService(ctx, Context.WIFI_SERVICE);

        updateWifi();

        IntentFilter intentFilter = new IntentFilter();
        // 这个监听wifi的打开与关闭，与wifi的连接无关
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // 这个监听wifi扫描结果
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // 监听屏幕点亮
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // Registered on the application context; destroy unregisters the same receiver object.
        ctx.registerReceiver(myBroadcastRece, intentFilter);

    }

    // 初始化网络,电信监听器
    @SuppressLint("MissingPermission")
    private void initPhoneStateListener() {
        // cm is read in getLocReq for the network type and passed to DefaultLocationProvider.
        cm = (ConnectivityManager) Utils.getService(ctx,
                Context.CONNECTIVITY_SERVICE);

        try {
            // Asks the platform to push a fresh cell location. The timestamp starts the 30 s
            // refresh clock; if the call throws, it stays 0 and forced refreshes stay off.
            CellLocation.requestLocationUpdate();
            lastCellLocUpdateTime = Utils.getTime();
        } catch (Exception e) {
            CldLog.e(e.toString());
        }

        tm = (TelephonyManager) Utils.getService(ctx,
                Context.TELEPHONY_SERVICE);

        // Signal and cell callbacks only record data. Cell changes are debounced through the
        // handler, because handleCellLocChange clears and rebuilds the lists.
        psl = new PhoneStateListener() {

            @Override
            public void onCellLocationChanged(CellLocation obj) {

                if (obj == null) {
                    return;
                }

                if (CldLocationManager.isGpsLogEnable()) {
                    CldLocationManager.log("[cellchange]\r\n", true);
                } else {
                    CldLog.d("[cellchange] " + obj.toString());
                }

                // The next request after this writes a log, as long as needWriteLog's 5 s spacing
                // allows it.
                bCellOrGpsLocChanged = true;

                // Removing any pending message 0 keeps only the newest cell location, so a burst
                // of changes is handled once.
                handler.removeMessages(0);
                Message msg = new Message();
                msg.what = 0;
                msg.obj = obj;

                // 基站变化过快时延迟8s再处理
                if (cellLocChangeFast()) {
                    // Example: if the last valid cell was stored 3 s ago, this change is handled 8
                    // s from now, and any newer change in that window replaces it.
                    handler.sendMessageDelayed(msg, 1000 * 8);
                } else {
                    handler.sendMessage(msg);
                }

            }

            // 基站变化是否过快 小于8s
            private boolean cellLocChangeFast() {

                // Zero means no valid cell was stored yet, so the first change is handled at once.
                if (0 == lLastCellLocChange) {
                    return false;
                }

                long s = Utils.getTime() - lLastCellLocChange;

                Utils.writeCat("cell loc change time#", s, "ms");

                return s < (1000 * 8);

            }

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {

                Utils.writeCat("cell sig stren changed");

                try {
                    // Exceptions are dropped, so a malformed signal reading does not escape into
                    // the telephony callback.
                    handleCellSigStrenChange(signalStrength);
                } catch (Exception e) {
                }
            }

            public void onServiceStateChanged(ServiceState serviceState) {
                // Out of service empties both lists and resets the signal. Because iCellType keeps
                // its value, getReqCacheKey then falls back to "#wifi" or an empty key.
                if (serviceState.getState() == ServiceState.STATE_OUT_OF_SERVICE) {
                    // 无服务时清空基站信息
                    lstGsm.clear();
                    lstCdma.clear();
                    iCellSig = -113;
                }
            };

        };
        // Subscribes only to cell location and signal strength changes.
        int lctype = PhoneStateListener.LISTEN_CELL_LOCATION
                | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;

        try {
            tm.listen(psl, lctype);
        } catch (Exception e) {
            CldLog.e(e.toString());
        }
    }

    @SuppressLint("InlinedApi")
    private void initGpsStatusListener() {

        // Nothing is registered when the device has no GPS provider.
        if (!Utils.hasGPSProvider(lm)) {
            return;
        }

        // Removing first keeps at most one status listener registered.
        removeGpsStatusListener();

        // Before Android N the old GpsStatus.Listener is used; from N on, GnssStatusListener feeds
        // the same counters.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            gpsStatusListener = new GpsStatus.Listener() {
                public void onGpsStatusChanged(int event) {
                    try {
                        handleGpsStatusChange(event);
                    } catch (Exception e) {
                    }
                }
            };
            try {
                lm.addGpsStatusListener(gpsStatusListener);
            } catch (Exception e) {
                e.printStackTrace();
                CldLog.e(e.toString());
            }
        } else {
            // removeGpsStatusListener picks the matching unregister call by the same SDK check.
            gnssStatusListener = new GnssStatusListener();
            lm.registerGnssStatusCallback(gnssStatusListener);
        }
    }

    /**
     * 处理电信位置信息发生变化
     */
    private void handleCellLocChange(CellLocation obj) {

        // Locking on this instance keeps cell updates from rebuilding the lists while another
        // cell update or a synchronized request builder such as getLocation reads them.
        synchronized (this) {

            // Utils.getCellType decides the branch: 1 for GSM, 2 for CDMA, and any other value is
            // only logged, leaving the lists as they were.
            int iType = Utils.getCellType(obj, ctx);

            switch (iType) {

                case 1: // gsm
                    Utils.writeCat("cell loc type is gsm");
                    // The GSM path needs tm because getGsm reads mcc and mnc through
                    // Utils.getMccMnc(tm).
                    if (obj != null && tm != null) {
                        handleGsmLocChange(obj);
                    }
                    break;
                case 2: // cdma
                    Utils.writeCat("cell loc type is cdma");
                    if (obj != null) {
                        handleCdmaLocChange(obj);
                    }
                    break;
                default:
                    Utils.writeCat("cell loc type is ", iType);
                    break;
            }


            // Only the first detection replaces 9; after that, the GSM and CDMA handlers set the
            // type themselves.
            if (iCellType == 9) {
                iCellType = iType;
            }

            try {
                // Adds cells from getAllCellInfo, then switches to GSM when the type says CDMA but
                // only lstGsm has entries. Example: a CDMA phone whose cell list holds only LTE
                // cells ends up with a key built from the first LTE cell. An exception from
                // appendOtherCell also skips this switch.
                appendOtherCell();
                {
                    if (iCellType == 2 && lstGsm != null && lstGsm.size() > 0 && (lstCdma == null || lstCdma.size() == 0)) {
                        iCellType = 1;
                    }

                }

            } catch (Exception e) {

            }
            if (CldLocationManager.isGpsLogEnable()) {
                CldLocationManager.log(
                        "[cellchange] gsm: " + lstGsm.size() + ", cdma: " + lstCdma.size() + ", type: " + iCellType +
                                "\r\n", true);
            } else {
                CldLog.d("[cellchange] gsm: " + lstGsm.size() + ", cdma: " + lstCdma.size() + ", type: " + iCellType);
            }
        }

    }

    @SuppressLint("MissingPermission")
    private void appendOtherCell() {
        {
            // getAllCellInfo needs API 17; older devices rely on the neighbour query in
            // handleGsmLocChange.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return;
            }

            int mcc = 0;
            int mnc = 0;

            int sig = 0;
            int cid = 0, lac = 0;

            // A null or empty list leaves both lists as they are.
            List<CellInfo> allCellInfos = tm.getAllCellInfo();
            if (null == allCellInfos || allCellInfos.size() < 1) {
                return;
            }

            // At most 30 entries, indexes 0 to 29, are examined per call.
            for (int i = 0; i < allCellInfos.size() && i <= 29; i++) {
                CellInfo cellInfo = allCellInfos.get(i);
                if (cellInfo instanceof CellInfoGsm) {
                    CellInfoGsm cellInfoGsm = (CellInfoGsm) allCellInfos.get(i);
                    CellSignalStrengthGsm cellSignalStrengthGsm = cellInfoGsm.getCellSignalStrength();
                    sig = cellSignalStrengthGsm.getDbm();
                    CellIdentityGsm indentity = cellInfoGsm.getCellIdentity();

                    cid = indentity.getCid();
                    lac = indentity.getLac();
                    mcc = indentity.getMcc();
                    mnc = indentity.getMnc();

                } else if (cellInfo instanceof CellInfoCdma) {

                    CellInfoCdma cellInfoCdma = (CellInfoCdma) allCellInfos.get(i);
                    CellSignalStrengthCdma cellSignalStrengthCdma = cellInfoCdma.getCellSignalStrength();

                    // CDMA signal is derived from the ASU level through Utils.asu2Dbm rather than
                    // from getDbm.
                    sig = Utils.asu2Dbm(cellSignalStrengthCdma.getAsuLevel());

                    CellIdentityCdma cellIdentityCdma = cellInfoCdma.getCellIdentity();
                    int bid = cellIdentityCdma.getBasestationId();
                    int sid = cellIdentityCdma.getSystemId();

                    // Negative values and Integer.MAX_VALUE, which CellIdentity uses for
                    // unavailable fields, are skipped so that they never reach the request.
                    if (bid < 0 || sid < 0 || Integer.MAX_VALUE == bid  || Integer.MAX_VALUE == sid) {
                        continue;
                    }

                    // Deduplication matches bid and sid only. mcc comes from the operator and mnc
                    // is fixed, not taken from the cell.
                    if (!isInCdmaList(bid, sid)) {
                        String[] types = Utils.getMccMnc(tm);

                        Cdma c = new Cdma();
                        c.setMcc(types[0]);
                        c.setMnc("03");
                        c.setSid(sid);
                        c.setBid(bid);
                        c.setNid(cellIdentityCdma.getNetworkId());
                        c.setSig(sig);
                        c.setLat(cellIdentityCdma.getLatitude());
                        c.setLon(cellIdentityCdma.getLongitude());
                        lstCdma.add(c);
                    }

                    // CDMA cells stop here so they never fall into the lstGsm append below.
                    continue;
                } else if (cellInfo instanceof CellInfoLte) {
                    CellInfoLte cellInfoLte = (CellInfoLte) allCellInfos.get(i);
                    CellSignalStrengthLte cellSignalStrengthLte = cellInfoLte.getCellSignalStrength();
                    sig = cellSignalStrengthLte.getDbm();
                    CellIdentityLte indentity = cellInfoLte.getCellIdentity();
                    // LTE ci and tac go into the cid and lac slots, so LTE cells share lstGsm and
                    // its duplicate check.
                    cid = indentity.getCi();
                    lac = indentity.getTac();

                    mcc = indentity.getMcc();
                    mnc = indentity.getMnc();

                } else if (cellInfo instanceof CellInfoWcdma) {
                    CellInfoWcdma cellInfo2 = (CellInfoWcdma) allCellInfos.get(i);
                    // WCDMA identity is read only on API 18 and above; on older devices these
                    // entries are skipped.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        continue;
                    }
                    CellSignalStrengthWcdma cellSignalStrengthLte = cellInfo2.getCellSignalStrength();
                    sig = cellSignalStrengthLte.getDbm();
                    CellIdentityWcdma indentity = cellInfo2.getCellIdentity();
                    cid = indentity.getCid();
                    lac = indentity.getLac();

                    mcc = indentity.getMcc();
                    mnc = indentity.getMnc();
                } else {
                    continue;
                }

                // Same unavailable-value filter as for CDMA, applied to every GSM-style entry.
                if (cid < 0 || lac < 0 || Integer.MAX_VALUE == cid || Integer.MAX_VALUE == lac) {
                    continue;
                }

                // Duplicates by cid and lac, as well as the pair (0,0), are never appended, so
                // repeated cell changes do not grow the list.
                if (isInGsmList(cid, lac)) {
                    continue;
                }

                Gsm newGsm = new Gsm();
                newGsm.setMcc(String.valueOf(mcc));
                newGsm.setMnc(String.valueOf(mnc));
                newGsm.setLac(lac);
                newGsm.setCid(cid);
                newGsm.setSig(sig);

                lstGsm.add(newGsm);
            }
        }
    }

    /**
     * Linear scan matching both bid and sid; nid and signal are ignored.
     */
    private boolean isInCdmaList(int bid, int sid) {
        for (int i = 0; i < lstCdma.size(); ++i) {
            Cdma itemCdma = lstCdma.get(i);
            if (itemCdma.getBid() == bid && itemCdma.getSid() == sid) {
                return true;
            }
        }

        return false;
    }

    private boolean isInGsmList(int cid, int lac) {
        // A zero cid and zero lac count as present, so that pair is never added.
        if (cid == 0 && lac == 0) {
            return true;
        }
        for (int i = 0; i < lstGsm.size(); ++i) {
            Gsm gsm = lstGsm.get(i);
            if (gsm.getCid() == cid && gsm.getLac() == lac) {
                return true;
            }
        }

        return false;
    }

    /**
     * 返回请求是否过于频繁 true 过于频繁 false 不频繁
     *
     */
    private boolean locReqFreq(long lLastLocReq) {
        // Compares against whatever time is passed in, here lLastResp. With 0 the difference is
        // the whole clock value, so the first call passes.
        if (Utils.getTime() - lLastLocReq < 1000) { // 在1秒以内
            Utils.writeCat("block frequent postXml"); // 阻止频繁请求
            return true;
        } else {
            return false;
        }
    }


    /**
     * 是否需要写日志
     *
     * @return true 需要 false 不需要
     */
    private boolean needWriteLog() {
        // A log is due only when a change was flagged and at least 5000 ms have passed since the
        // last one.
        long lPastTime = Utils.getTime() - lLastLog;
        boolean bWriteLog = false;

        if (bCellOrGpsLocChanged) {
            bWriteLog = true;
            Utils.writeCat("cell or gps loc changed, write log");
        }

        // Example: a change flagged 3 s after the last log gives false here, and the flag is still
        // cleared below, so that change is dropped, not deferred.
        if (lPastTime < (1000 * 5)) { // 距上次写日志不足5s
            Utils.writeCat("block frequent write log"); // 阻止频繁写日志
            bWriteLog = false;
        }

        bCellOrGpsLocChanged = false;

        return bWriteLog;
    }

    /**
     * 生成loc请求的缓存key: 基站信息 + 定位来源 + wifi状态, 无基站key时有wifi则为#wifi
     *
     * @return
     */
    private String getReqCacheKey() {

        // In airplane mode both cell lists are emptied and the type reset to 9, so the key can
        // only come from Wi-Fi.
        if (Utils.airPlaneModeOn(ctx)) {
            Utils.writeCat("air plane mode on");
            iCellType = 9;
            lstGsm.clear();
            lstCdma.clear();
        }

        String strkey = "";
        String strLocType = "network";

        // The key carries "gps" instead of "network" while the held fix passes coordInCN, which
        // sends getLocation down its GPS-only branch.
        if (Utils.coordInCN(locGps)) {
            strLocType = "gps";
        }

        // The connection info is re-read on every call; with Wi-Fi off, the scan list and
        // connection are cleared as well.
        if (wifiManager.isWifiEnabled()) {
            wiAccess = wifiManager.getConnectionInfo();
        } else {
            resetWifiData();
        }

        // GSM keys read mcc#mnc#lac#cid#source#tag, and CDMA keys add sid#nid#bid in place of
        // lac#cid. The tag is "cellwifis" when scan results exist, "cellwifi" with only a usable
        // connection, and "cell" otherwise. Example: first GSM cell mcc "1", mnc "2", lac 100, cid
        // 200, no GPS, non-empty scan list gives "1#2#100#200#network#cellwifis".
        switch (iCellType) {
            case 2: // cdma
                if (lstCdma.size() > 0) {
                    Cdma c = lstCdma.get(0);
                    StringBuilder sb = new StringBuilder();
                    String strWifi = "cell";

                    if (lstScanResult.size() > 0) {
                        strWifi += "wifis";
                    } else if (wifiUseful(wiAccess)) {
                        strWifi += "wifi";
                    }

                    sb.append(c.getMcc()).append("#");
                    sb.append(c.getMnc()).append("#");
                    sb.append(c.getSid()).append("#");
                    sb.append(c.getNid()).append("#");
                    sb.append(c.getBid()).append("#");
                    sb.append(strLocType).append("#");
                    sb.append(strWifi);

                    strkey = sb.toString();

                    sb.delete(0, sb.length());
                }
                break;
            case 1: // gsm
                if (lstGsm.size() > 0) {
                    Gsm g = lstGsm.get(0);
                    StringBuilder sb = new StringBuilder();
                    String strWifi = "cell";

                    if (lstScanResult.size() > 0) {
                        strWifi += "wifis";
                    } else if (wifiUseful(wiAccess)) {
                        strWifi += "wifi";
                    }

                    sb.append(g.getMcc()).append("#");
                    sb.append(g.getMnc()).append("#");
                    sb.append(g.getLac()).append("#");
                    sb.append(g.getCid()).append("#");
                    sb.append(strLocType).append("#");
                    sb.append(strWifi);

                    strkey = sb.toString();

                    sb.delete(0, sb.length());
                }
                break;
            // Unknown cell type: "#wifi" if any Wi-Fi data exists, otherwise empty.
            case 9:
                if (lstScanResult.size() > 0 || wifiUseful(wiAccess)) {
                    strkey = "#wifi";
                }
                Utils.writeCat("cell type unknown");
                break;
            // Any other type gives an empty key before the Wi-Fi fallback below.
            default:
                strkey = "";
                break;
        }

        // Also covers type 1 or 2 with an empty list, which then yields "#wifi" when Wi-Fi data
        // exists.
        if (TextUtils.isEmpty(strkey)) {
            if (lstScanResult.size() > 0 || wifiUseful(wiAccess)) {
                strkey = "#wifi";
            }
        }

        return strkey;

    }

    private boolean wifiUseful(WifiInfo wiAccess) {
        // The connection counts only when it reports a BSSID that is not the all-zero address.
        return wiAccess != null && wiAccess.getBSSID() != null && !wiAccess.getBSSID().equals("00:00:00:00:00:00");
    }


    /**
     * 获取附近的热点信息
     *
     * @return
     */
    private StringBuilder getReqNearBys() {
        // Builds a '#'-joined string: GSM neighbours (index 1 on) as mnc|lac|cid, then each
        // scanned BSSID tagged access or nb, then the connected AP if the scan missed it. Example:
        // one neighbour (2,100,201), connected AP A, scanned A and B gives
        // "2|100|201#A,access#B,nb".
        if (Utils.airPlaneModeOn(ctx)) {
            iCellType = 9;
            lstGsm.clear();
            lstCdma.clear();
        }
        StringBuilder sbNearBys = new StringBuilder(700);
        // Neighbours are listed only for GSM; CDMA cells add nothing here.
        if (iCellType == 1) {
            for (int i = 0; i < lstGsm.size(); ++i) {
                if (i != 0) {
                    Gsm g = lstGsm.get(i);
                    sbNearBys.append("#").append(g.getMnc());
                    sbNearBys.append("|").append(g.getLac());
                    sbNearBys.append("|").append(g.getCid());
                }
            }
        }

        // The MAC lookup waits until connection info exists and repeats while it keeps coming back
        // empty.
        if ((strMac == null || strMac.length() < 1) && wiAccess != null) {
            strMac = CldPhoneNet.getMacAddress();
            if (strMac == null || strMac.length() < 1) {
                strMac = null;
            }
        }

        // Uses the wiAccess left by getReqCacheKey, which getLocation calls just before this.
        if (wifiManager.isWifiEnabled()) {
            String wifiAccess = "";

            if (wifiUseful(wiAccess)) {
                wifiAccess = wiAccess.getBSSID();
            }

            boolean bFind = false;
            for (int i = 0; i < lstScanResult.size(); ++i) {
                String mac = lstScanResult.get(i).BSSID;

                String type = "nb";
                if (wifiAccess.equals(mac)) {
                    type = "access";
                    bFind = true;
                }

                sbNearBys.append(String.format("#%s,%s", mac, type));
            }

            // A connected AP that the last scan did not list is still reported as access.
            if (!bFind && wifiAccess.length() > 0) {
                sbNearBys.append("#").append(wifiAccess);
                sbNearBys.append(",").append("access");
            }
        } else { // wifi state disable
            resetWifiData();
        }

        // Each entry was written with a leading '#', so the first one is removed.
        if (sbNearBys.length() > 0) {
            sbNearBys.deleteCharAt(0);
        }

        return sbNearBys; // 去掉首个分隔符
    }

    private synchronized String getLocReq(Log log, boolean bSimple,
                                          double longtitude, double latitude, String source) {

        // "1" only for CDMA type; it becomes clientInfo.cdma.
        String strCellRadio = "0"; // 基站信息类型 1 cdma 0 其他
        String strLocMode = "0";
        String strLon = "0", strLat = "0", strAcy = "0";
        String strSpeed = "0";

        // The identifiers are reset to fixed values on every call, so the checks below re-read
        // IMEI, IMSI and phone number from the device whenever tm exists. If a read fails, the
        // fixed value is what gets sent.
        Const.strImei = "888888888888888";
        Const.strImsi = "888888888888888";
        Const.strPhnum = "";
        String strNetType = "";
        String strInfType = "";

        // A valid fix reported by CldLocationManager outranks locGps; the caller's coordinates
        // take over only when source is "gps".
        boolean bGpsValid = CldLocationManager.getInstance().isGpsValid();

        // Created on first use with this service, the context and cm.
        if (locationProvider == null) {
            locationProvider = new DefaultLocationProvider(this, ctx, this.cm);
        }

        if (this.iCellType == 2) {
            strCellRadio = "1";
        }

        // An expired fix clears locGps and leaves every GPS field at "0"; otherwise the log
        // records locGps and fGpsSig.
        if (this.gpsLocExpired()) {
            Utils.writeCat("gps loc expired, reset it");
            resetGpsData();
        } else {
            if (log != null) {
                log.setGps(locGps, fGpsSig);
            }

            // With a valid CldLocationManager fix, coordinates, accuracy and speed come from
            // CldLocationGps. With source "gps", the caller's coordinates are combined with
            // accuracy and speed from CldLoctionUpl.
            if (bGpsValid || (!TextUtils.isEmpty(source) && source.equals("gps"))) {
                double lon = -1;
                double lat = -1;
                double precision = -1;
                double speed = -1;
                if (bGpsValid) {
                    lat = CldLocationGps.getLatitude();
                    lon = CldLocationGps.getLongtitude();
                    precision = CldLocationGps.getAccuracy();
                    speed = CldLocationGps.getSpeed();
                } else {
                    precision = CldLoctionUpl.mAccuracy;
                    speed = CldLoctionUpl.mSpeed;
                    lon = longtitude;
                    lat = latitude;
                }

                // The chosen position is stored for getLatitude and getLongtitude.
                mLongtitude = lon;
                mLatitude = lat;
                strLon = Log.fmatStr(lon, "#.000000");
                strLat = Log.fmatStr(lat, "#.000000");
                strAcy = Log.fmatStr(precision, "#.0");
                // Speed is scaled by 3.6 before formatting, so 10 becomes "36.0".
                strSpeed = Log.fmatStr(speed * 3.6, "#.0");
                strLocMode = "2";
            }
        }

        // Runs before the fields below are filled, so a fresh locNet can be read.
        if (bReqNet) { // 如果需要请求系统网络定位
            reqSystemNetLoc();
        }
        // ---------------------系统网络定位-----------------------------
        String strNewLon = "0";
        String strNewLAt = "0";
        // A positive caller longitude is formatted to six decimals; these network fields are only
        // sent when that longitude is positive.
        if (longtitude > 0.0) {
            strNewLon = Log.fmatStr(longtitude, "#.000000");
            strNewLAt = Log.fmatStr(latitude, "#.000000");
        } else {
            strNewLon = String.valueOf(locNet.getLongitude());
            strNewLAt = String.valueOf(locNet.getLatitude());
        }

        // ---------------------设备标识-----------------------------

        if (tm != null) {
            if (Const.strImei == null || Const.strImei.equals("")
                    || Const.strImei.equals("888888888888888")) {

                // The IMEI comes from CldPhoneManager; a null result becomes "" so encryption and
                // the request get a string.
                Const.strImei = CldPhoneManager.getImei();
            }
            if (Const.strImei == null) {
                Const.strImei = "";
            }

            if (Const.strImsi == null || Const.strImsi.equals("")
                    || Const.strImsi.equals("888888888888888")) {
                try {
                    // Failures are swallowed, which leaves the fixed value set above.
                    Const.strImsi = tm.getSubscriberId();
                } catch (Exception e) {
                }
            }
            if (Const.strImsi == null) {
                Const.strImsi = "";
            }

            if (Const.strPhnum == null || Const.strPhnum.equals("")) {
                try {
                    Const.strPhnum = tm.getLine1Number();
                } catch (Exception e) {
                }
            }
            if (Const.strPhnum == null) {
                Const.strPhnum = "";
            }
        }
        // --------------------网络状态---------------------------
        if (CldNetUtil.getNetworkType(cm.getActiveNetworkInfo()) != -1) {

            // Reached only when CldNetUtil reports a network type other than -1. inftype is "2"
            // with a usable Wi-Fi connection and "1" when Wi-Fi is on without one.
            strNetType = CldNetUtil.getNetType(tm);
            if (wifiManager.isWifiEnabled()) {
                strInfType = wifiUseful(wiAccess) ? "2" : "1";
            } else {

                resetWifiData();
            }
        } else {
            // With no network, the connection is dropped, so no main access point is sent.
            wiAccess = null;
        }

        if (log != null) {

            // Des is created on first use; only the log receives encrypted IMEI, IMSI and MAC.
            if (des == null) {
                des = new Des();
            }

            log.imei = des.encrypt(Const.strImei);
            log.imsi = des.encrypt(Const.strImsi);
            log.mac = des.encrypt(strMac);
        }

        ClientInfo clientInfo = new ClientInfo();

        clientInfo.cdma = CldNumber.parseInt(strCellRadio);
        // GPS fields and network fields exclude each other. Network coordinates and their source
        // go out only when the caller gave a positive longitude.
        if (bGpsValid || (!TextUtils.isEmpty(source) && source.equals("gps"))) {
            clientInfo.gps = strLocMode;
            clientInfo.glng = strLon;
            clientInfo.glat = strLat;
            clientInfo.precision = strAcy;
            clientInfo.speed = strSpeed;
        } else {
            if (longtitude > 0) {
                clientInfo.nlng = strNewLon;
                clientInfo.nlat = strNewLAt;
                clientInfo.src = source;
            }
        }

        clientInfo.imei = Const.strImei;
        // A simple request carries only the IMEI among the identity fields.
        if (!bSimple) {
            clientInfo.license = Const.strLicense;
            clientInfo.clientid = Const.strClientId;
            clientInfo.imsi = Const.strImsi;
            clientInfo.mac = strMac;
        }

        // Network and interface type are sent only in full requests.
        DataInfo dataInfo = new DataInfo();
        if (!bSimple) {
            dataInfo.setNettype(strNetType);
            dataInfo.setInftype(strInfType);
        }

        CellInfoBean info = new CellInfoBean();
        List<CellInfoBean> list = new ArrayList<>();
        // Cells are sent only if a list has entries, and which list depends on iCellType; type 9
        // sends an empty cell object.
        if (lstGsm.size() > 0 || lstCdma.size() > 0) {

            switch (iCellType) {
                case 1: // gsm


                    if (lstGsm.size() > 0) {

                        if (log != null) {
                            log.setGsm(lstGsm);
                        }
                        // mcc and mnc strings that fail to parse become -1, which the string
                        // cleanup at the end removes as a pair.
                        Gsm g = lstGsm.get(0);
                        info.setMcc(Utils.getShort(g.getMcc(), (short) -1));
                        info.setMnc(Utils.getShort(g.getMnc(), (short) -1));
                        info.setLac(g.getLac());
                        info.setCellid(g.getCid());
                        info.setSignal((short) g.getSig());
                        // Index 0 is the main cell; every later GSM entry becomes a neighbour
                        // carrying mnc, lac, cid and signal but no mcc.
                        for (int i = 1; i < lstGsm.size(); ++i) {
                            Gsm tmp = lstGsm.get(i);
                            CellInfoBean infoItem = new CellInfoBean();
                            infoItem.setLac(tmp.getLac());
                            infoItem.setCellid(tmp.getCid());
                            infoItem.setSignal((short) tmp.getSig());
                            infoItem.setMnc(Utils.getShort(tmp.getMnc(), (short) -1));
                            list.add(infoItem);
                        }

                    }
                    break;
                case 2: // cdma
                    if (lstCdma.size() > 0) {

                        if (log != null) {
                            log.setCdma(lstCdma);
                        }

                        // Only the first CDMA entry is sent; extra CDMA cells from appendOtherCell
                        // are not included.
                        Cdma g = lstCdma.get(0);
                        info.setMcc(CldNumber.parseShort(g.getMcc()));
                        // The CDMA ids go into the GSM-shaped fields: sid as mnc, nid as lac, bid
                        // as cellid.
                        info.setMnc((short) g.getSid());
                        info.setLac(g.getNid());
                        info.setCellid(g.getBid());
                        info.setSignal((short) g.getSig());

                        // Base-station coordinates are attached only when both are positive.
                        if (g.getLon() > 0 && g.getLat() > 0) {
                            info.setLng(g.getLon());
                            info.setLat(g.getLat());
                        }

                        // For CDMA, every lstGsm entry, including index 0, becomes a neighbour.
                        if (lstGsm.size() > 0) {
                            for (int i = 0; i < lstGsm.size(); ++i) {

                                Gsm tmp = lstGsm.get(i);
                                CellInfoBean infoItem = new CellInfoBean();
                                infoItem.setLac(tmp.getLac());
                                infoItem.setCellid(tmp.getCid());
                                infoItem.setSignal((short) tmp.getSig());
                                infoItem.setMnc(Utils.getShort(tmp.getMnc(), (short) -1));
                                list.add(infoItem);
                            }
                        }
                    }
                    break;
            }

        }

        WifiInfoBean wifiInfo = new WifiInfoBean();
        List<WifiInfoBean> wifiList = new ArrayList<>();
        // The Wi-Fi section is built only while Wi-Fi is on; otherwise the stored Wi-Fi data is
        // cleared.
        if (wifiManager.isWifiEnabled()) {

            if (log != null) {
                log.setWifi(lstScanResult);
            }

            // The connected access point becomes the main entry with BSSID, RSSI and SSID.
            if (wifiUseful(wiAccess)) {
                wifiInfo.setMac(wiAccess.getBSSID());
                wifiInfo.setSignal((short) wiAccess.getRssi());
                wifiInfo.setName(wiAccess.getSSID());
            }

            for (int i = 0; i < lstScanResult.size(); ++i) {
                ScanResult tmp = lstScanResult.get(i);
                WifiInfoBean infoItem = new WifiInfoBean();
                infoItem.setMac(tmp.BSSID);
                infoItem.setSignal((short) tmp.level);

                // In full requests the connected AP is left out of the list because it goes out
                // separately as mmac; simple requests keep it in the list.
                if (infoItem.getMac().equals(wifiInfo.getMac()) && !bSimple) {
                    continue;
                }

                wifiList.add(infoItem);
            }

        } else { // wifi state disable
            resetWifiData();
        }

        dataInfo.setCell(info);
        dataInfo.setNbs(list);


        // mmac is attached only in full requests and when a signal was set, which happens only
        // when wifiUseful filled wifiInfo.
        if (!bSimple && wifiInfo.getSignal() != 0) {
            dataInfo.setMmac(wifiInfo);
        }

        dataInfo.setMacs(wifiList);

        LocationRequest locReq = new LocationRequest();

        locReq.setDi(dataInfo);
        locReq.setHi(clientInfo);
        if (!bSimple) {
            locReq.setVer("1.0");
            locReq.setRgeo(true);
        }

        // The provider turns the object into a string. The replacements strip exact default
        // fragments: rgeo false, empty macs and nbs, zero lat/lng in either order, the -1 mcc/mnc
        // pair, mcc 0, and an hi object holding only cdma 0. They match only the exact text the
        // provider produces, so they depend on its field order.
        String strReq = locationProvider.getRequest(locReq);
        strReq = strReq.replace(",\"rgeo\":false", "");
        strReq = strReq.replace(",\"macs\":[]", "");
        strReq = strReq.replace(",\"nbs\":[]", "");
        strReq = strReq.replace("\"lat\":0.0,\"lng\":0.0,", "");
        strReq = strReq.replace("\"lng\":0.0,\"lat\":0.0,", "");
        strReq = strReq.replace("\"mcc\":-1,\"mnc\":-1,", "");
        strReq = strReq.replace("\"mcc\":0,", "");
        strReq = strReq.replace(",\"hi\":{\"cdma\":0}", "");

        // The plain request is logged before getEncryptLocReq encrypts it.
        if (CldLocationManager.isGpsLogEnable()) {
            CldLocationManager.log("[nlpreq]" + strReq + "\r\n", true);
        } else {
            CldLog.d("gsm: " + lstGsm.size() + ", cdma: " + lstCdma.size() + ", type: " + iCellType);
            CldLog.d("[nlpreq]" + strReq);
        }

        return strReq;

    }

    /**
     * 排序信号强度最大的key放在前面
     */
    private void setWifiOrder(List<ScanResult> lstWifi) {
        // Groups results by level in a HashMap, orders the levels highest first through a reverse
        // TreeMap, and rebuilds the list. Results with the same level keep their scan order.
        // Example: levels -70, -50, -70 come out as -50, then both -70 entries. Any exception
        // leaves the list as far as it got.
        try {
            if (null == lstWifi || lstWifi.size() < 1) {
                return;
            }

            Utils.writeCat("set wifi order");

            Map<Integer, List<ScanResult>> mapWifi = new HashMap<Integer, List<ScanResult>>();

            for (int i = 0; i < lstWifi.size(); ++i) {
                ScanResult wifi = lstWifi.get(i);

                // Weak results are dropped before grouping.
                if (!wifiSigFine(wifi.level)) {
                    continue;
                }

                // SSIDs are changed in place: '*' becomes '.', and null becomes the text "null".
                if (null != wifi.SSID) {
                    wifi.SSID = wifi.SSID.replace("*", ".");
                } else {
                    wifi.SSID = "null";
                }

                if (!mapWifi.containsKey(wifi.level)) {
                    mapWifi.put(wifi.level, new ArrayList<ScanResult>());
                }
                mapWifi.get(wifi.level).add(wifi);

                // The check runs after adding, so indexes 0 to 30 are considered and the list is
                // cut to at most 31 entries once it is rebuilt below.
                if (i > 29) {
                    break;
                }
            }

            TreeMap<Integer, List<ScanResult>> treeWifi = new TreeMap<Integer, List<ScanResult>>(
                    Collections.reverseOrder());
            treeWifi.putAll(mapWifi);

            // The list is rebuilt in place, so callers holding lstScanResult see the sorted order.
            lstWifi.clear();

            for (Integer key : treeWifi.keySet()) {
                lstWifi.addAll(treeWifi.get(key));
            }

            mapWifi.clear();
            treeWifi.clear();

        } catch (Exception e) {
        }
    }

    private boolean wifiSigFine(int level) {
        // calculateSignalLevel spreads the RSSI over 20 levels, 0 to 19; only level 0 is rejected.
        return WifiManager.calculateSignalLevel(level, 20) >= 1;
    }

    @SuppressLint("MissingPermission")
    private synchronized String getEncryptLocReq(boolean bSimpleLog) {
        // Refreshes start asynchronously, so the request below uses the cell and scan data already
        // held.
        updateCellWifi();

        String strReq = "";
        // With a log, getLocReq also fills it; Storage writes it, and lLastLog starts the next 5 s
        // spacing.
        if (needWriteLog()) {
            Utils.writeCat("write log");
            Log log = new Log();
            strReq = getLocReq(log, bSimpleLog, 0, 0, null);
            Storage.getInstance().writeLog(log, ctx);
            log.destroy();
            lLastLog = Utils.getTime();
        } else {
            Utils.writeCat("not write log");
            strReq = getLocReq(null, bSimpleLog, 0, 0, null);
        }
        Utils.writeCat("pre locationService postXml:", strReq.toString());
        // The plain request is encrypted; getLocReq has already created locationProvider by this
        // point.
        return locationProvider.getEncrptRequest(strReq);
    }

    /**
     * 在位置信息更新之前强制更新cgi和wifi信息
     */
    @SuppressLint("MissingPermission")
    private synchronized void updateCellWifi() {
        // A forced cell refresh only asks for a new callback; the results arrive through the
        // listener later.
        if (cellLocNeedUpdate()) {
            try {
                CellLocation.requestLocationUpdate();
            } catch (Exception e) {
            }
            lastCellLocUpdateTime = Utils.getTime();
            Utils.writeCat("force update cell loc");
        }

        // A rescan only starts here, and the results come through MyBroadcastReceiver.
        if (wifiNeedUpdate()) {
            updateWifi();
        }
    }

    /**
     * Builds an unencrypted simple request from caller coordinates, never writes a log, and always
     * skips the system network wait by turning bReqNet off for this one call.
     */
    public synchronized String getOneLocReq(double longtitude, double latitude, String source) {
        boolean bReqNet = this.bReqNet;
        this.bReqNet = false;
        updateCellWifi();
        String req = getLocReq(null, true, longtitude, latitude, source);
        this.bReqNet = bReqNet;
        return req;
    }

    /**
     * Encrypts a request built by getOneLocReq; locationProvider must already exist from an
     * earlier getLocReq call.
     */
    public synchronized String encript(String req) {
        return locationProvider.getEncrptRequest(req);
    }

    // 基站信息是否需要强制更新
    private boolean cellLocNeedUpdate() {

        // No forced cell refresh in airplane mode.
        if (Utils.airPlaneModeOn(ctx)) {
            return false;
        }

        // Zero means the initial request in init failed, so forced refreshes stay off.
        if (lastCellLocUpdateTime == 0) {
            return false;
        }

        // Example: last request at t, checked at t+31 s gives true; updateCellWifi then resets the
        // clock.
        if (Utils.getTime() - lastCellLocUpdateTime >= 30 * 1000) { // 超过30s强制更新

            return true;
        }

        return false;
    }

    // WIFI信息是否需要强制更新
    private boolean wifiNeedUpdate() {
        // Only while Wi-Fi is on; zero means no scan was ever started.
        if (wifiManager.isWifiEnabled()) {
            if (lastWifiUpdateTime == 0) {
                return false;
            }

            if (Utils.getTime() - lastWifiUpdateTime >= 20 * 1000) {
                // 超过20s强制更新
                return true;
            }
        }
        return false;
    }

    /**
     * 由GPS位置生成定位信息
     *
     * @return
     */
    private LocationInfo getGpsLoc(Location location) {
        // Copies the held fix, rounding through Log.fmatStr and parsing back, so an accuracy of
        // 12.34 becomes 12.3. The time is the current clock, not the fix time.
        LocationInfo locationInfo = new LocationInfo();
        locationInfo.setProvider(LocationManager.GPS_PROVIDER);
        locationInfo.setLon(Double.valueOf(Log.fmatStr(location.getLongitude(), "#.000000")));
        locationInfo.setLat(Double.valueOf(Log.fmatStr(location.getLatitude(), "#.000000")));
        locationInfo.setAccuracy(Float.valueOf(Log.fmatStr(location.getAccuracy(), "#.0")));
        locationInfo.setSpeed(Float.valueOf(Log.fmatStr(location.getSpeed(), "#.0")));
        locationInfo.setBearing(Float.valueOf(Log.fmatStr(location.getBearing(), "#.0")));
        locationInfo.setTime((Utils.getTime()));

        // A fix that isLocCorrect rejects turns into null, which getLocation stores and caches.
        if (!isLocCorrect(locationInfo)) {
            Utils.writeCat("gps loc not correct");
            return null;
        }

        return locationInfo;
    }

    /**
     * Same validity check as the GPS path; a rejected result becomes null.
     */
    private LocationInfo getNetworkLocation(String postStr) throws Exception {
        LocationInfo loc = locationProvider.getNetworkLocation(postStr);
        if (!isLocCorrect(loc)) {
            return null;
        }

        return loc;
    }

    /**
     * loc 是否是可用的 true 可用 false 不可用
     *
     * @param loc
     * @return
     */
    public boolean isLocCorrect(LocationInfo loc) {
        // Rejects null, result types "5" and "6", and longitudes below 1, which also covers the
        // zero coordinates of a cleared fix.
        if (null == loc || loc.getRetype().equals("5") || loc.getRetype().equals("6") || loc.getLon() < 1) {
            return false;
        }

        // A GPS answer less accurate than 500 is rejected while Wi-Fi is on and scan results
        // exist.
        if (loc.getProvider().equals(LocationManager.GPS_PROVIDER) && loc.getAccuracy() > 500 &&
                wifiManager.isWifiEnabled() && lstScanResult.size() > 0) {
            Utils.writeCat("gps accu is too low");
            return false; // wifi 可用的情况下,gps精度大于500米则返回false
        }

        return true;
    }

    /**
     * 判断上次从gps更新位置已经有多久未更新, true 超过设定时间 false 未超过设定时间或从未更新
     */
    private boolean gpsLocExpired() {
        // True only once a fix was recorded and then the provider is missing or disabled, or more
        // than 20000 ms have passed. Example: a fix at t checked at t+25 s has expired.
        long lPastTime = Utils.getTime() - lGpsLocal;

        if (lGpsLocal != 0 && (lm == null || !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lPastTime > 1000 * 20)) { //20s内没有收到gps位置
            return true;
        } else {
            return false;
        }
    }

    /**
     * loc 是否需要更新 true 需要 false 不需要
     *
     * @return
     */
    private boolean locNeedUpdate() {
        // No forced update before the first answer, even though lastLocRequestTime starts at 0.
        if (lLastResp == 0) { // 尚未有过响应
            return false;
        }

        // See lastLocRequestTime: the 300 s limit is measured from that field, not from lLastResp.
        if ((Utils.getTime() - lastLocRequestTime) > (300 * 1000l)) { // 超过5分钟
            // 强制更新loc
            return true;
        }

        return false;
    }

    /**
     * 处理信号强度发生变化
     *
     * @param signalStrength
     */
    private void handleCellSigStrenChange(SignalStrength signalStrength) {

        // Does nothing before init or after destroy, when tm is null.
        if (tm == null) {
            return;
        }

        if (signalStrength.isGsm()) {

            // On LTE the value is read from the text form of SignalStrength split on spaces. Field
            // 9 is used if it lies in -113..-51; otherwise field 8 goes through asu2Dbm. Any
            // parsing error falls back to the GSM strength.
            if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
                try {
                    String[] parts = signalStrength.toString().split(" ");

                    int value = CldNumber.parseInt(parts[9]);

                    if (value <= -51 && value >= -113) {
                        iCellSig = value;
                    } else {
                        iCellSig = Utils.asu2Dbm(CldNumber.parseInt(parts[8]));
                    }

                } catch (Exception e) {
                    iCellSig = Utils.asu2Dbm(signalStrength.getGsmSignalStrength());
                }
            } else {
                iCellSig = Utils.asu2Dbm(signalStrength.getGsmSignalStrength());
            }

            // Only the serving cell at index 0 gets the new signal; neighbours keep their own.
            if (lstGsm.size() > 0) {
                Gsm g = lstGsm.get(0);
                g.setSig(iCellSig);
            }

            CldLog.d("gsm signal: " + iCellSig);

        } else {
            // cdma
            int cdmaDbm = signalStrength.getCdmaDbm();
            int evdoDbm = signalStrength.getEvdoDbm();

            // Takes the lower of the two readings; for example CDMA -90 and EVDO -100 give -100.
            iCellSig = (cdmaDbm < evdoDbm) ? cdmaDbm : evdoDbm;

            if (lstCdma.size() > 0) {
                Cdma g = lstCdma.get(0);
                g.setSig(iCellSig);
            }

            CldLog.d("cdma signal: " + iCellSig);
        }
    }


    // 添加GPS位置监听
    @SuppressLint("MissingPermission")
    private void initGpsLocListener() {

        // Any exception during setup is swallowed, leaving GPS off without a message.
        try {

            if (!Utils.hasGPSProvider(lm)) { // 无GPS
                Utils.writeCat("no gps provider");
                return;
            }

            // Removing first clears stale GPS data and keeps a single GPS listener.
            removeGpsLocListener(); // 移除GPS位置的监听

            locListenerGps = new LocationListener() {

                // Out of service and temporarily unavailable clear the held fix, so requests stop
                // reporting stale GPS data.
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    switch (status) {
                        case LocationProvider.OUT_OF_SERVICE:
                            Utils.writeCat("gps out of serv");
                            resetGpsData();
                            break;
                        case LocationProvider.TEMPORARILY_UNAVAILABLE:
                            Utils.writeCat("gps tmp unavailable");
                            resetGpsData();
                            break;
                        case LocationProvider.AVAILABLE:
                            Utils.writeCat("gps available");
                            break;
                    }

                }

                public void onProviderEnabled(String provider) {
                    Utils.writeCat("gps provider enabled");
                }

                public void onProviderDisabled(String provider) {
                    Utils.writeCat("gps provider disabled");
                    resetGpsData();
                }

                public void onLocationChanged(Location location) {
                    CldLog.d("gps loc changed");
                    bCellOrGpsLocChanged = true;
                    // Each fix is converted by changeLocation and time-stamped, which restarts the
                    // 20 s expiry in gpsLocExpired.
                    locGps = changeLocation(location);
                    lGpsLocal = Utils.getTime();
                }
            };
            // 强制注入xtra辅助数据
            lm.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_xtra_injection", null);

            // Updates every 900 ms with no minimum distance, delivered on the main looper.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 900, 0,
                    locListenerGps, Looper.getMainLooper());
        } catch (Exception e) {

        }
    }

    private void removeGpsLocListener() {

        // The held fix is cleared even if no listener was registered.
        resetGpsData();

        try {
            if (locListenerGps != null) {
                lm.removeUpdates(locListenerGps);
            }
        } catch (Exception e) {
            Utils.printE(e);
        } finally {
            // Nulled in finally, so initGpsLocListener always starts from a clean slate.
            locListenerGps = null;
        }
    }


    private void removeNetLocListener() {

        // A fresh empty network location replaces the old one.
        locNet = new Location(LocationManager.NETWORK_PROVIDER);

        try {
            if (locListenerNet != null) {
                lm.removeUpdates(locListenerNet);
            }
        } catch (Exception e) {
            Utils.printE(e);
        } finally {
            locListenerNet = null;
        }
    }

    private void removeGpsStatusListener() {

        fGpsSig = 0;

        try {
            // The removal call matches the one registration path chosen by SDK level in
            // initGpsStatusListener.
            if (gpsStatusListener != null || gnssStatusListener != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    lm.removeGpsStatusListener(gpsStatusListener);
                } else {
                    lm.unregisterGnssStatusCallback(gnssStatusListener);
                }
            }
        } catch (Exception e) {
            Utils.printE(e);
        } finally {
            gpsStatusListener = null;
        }
    }

    /**
     * 处理GPS状态发生变化
     *
     * @param event
     */
    private void handleGpsStatusChange(int event) {
        // Events are ignored before lm exists and while the GPS provider is disabled.
        if (lm == null) {
            return;
        }
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return;
        }
        switch (event) {
            case GpsStatus.GPS_EVENT_STOPPED:
                Utils.writeCat("gps event stopped");
                resetGpsData();
                break;

            // Satellite events within 3000 ms of the last handled one are dropped; the rest
            // recompute fGpsSig from zero.
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:

                if (gpsEventFreq()) {
                    Utils.writeCat("gps event fren, block");
                    return;
                }

                lLastGpsEvent = Utils.getTime();
                Utils.writeCat("gps event satellite status");

                fGpsSig = 0;
                gpsStatus = lm.getGpsStatus(null);

                // The SNR of the reported satellites is summed, with the count limited by
                // getMaxSatellites.
                int iMaxSat = gpsStatus.getMaxSatellites();
                Iterator<GpsSatellite> it = gpsStatus.getSatellites().iterator();
                int iCount = 0;
                while (it.hasNext() && iCount <= iMaxSat) {
                    GpsSatellite gpsSatellite = it.next();
                    fGpsSig += gpsSatellite.getSnr();
                    iCount++;
                }
                Utils.writeCat(iCount, "/", iMaxSat, " satellites");
                Utils.writeCat("gps signal ", fGpsSig);

                break;
            default:
                break;
        }
    }

    /**
     * gps事件更新是否过快
     *
     * @return
     */
    private boolean gpsEventFreq() {

        // Zero means no event was handled yet, so the first one passes.
        if (lLastGpsEvent == 0) {
            return false;
        }

        long l = Utils.getTime() - lLastGpsEvent;
        return l < 3000;
    }

    /**
     * 获取GSM类型的基站信息
     *
     * @param loc
     * @return
     */
    private Gsm getGsm(CellLocation loc) {
        // Serving GSM cell with operator mcc and mnc from Utils.getMccMnc and the current iCellSig
        // as signal.
        GsmCellLocation glc = (GsmCellLocation) loc;
        String strTypes[] = Utils.getMccMnc(tm);
        Gsm g = new Gsm();
        g.setMcc(strTypes[0]);
        g.setMnc(strTypes[1]);
        g.setLac(glc.getLac()); // 获取位置区域码
        g.setCid(glc.getCid()); // 获取基站识别码
        g.setSig(iCellSig);
        return g;
    }

    /**
     * 获取GSM类型的基站信息
     *
     * @param
     * @return
     */
    private Gsm getGsm(NeighboringCellInfo info) {

        // Neighbour cell; its RSSI is converted with Utils.asu2Dbm.
        String strTypes[] = Utils.getMccMnc(tm);
        Gsm g = new Gsm();
        g.setMcc(strTypes[0]);
        g.setMnc(strTypes[1]);
        g.setLac(info.getLac());
        g.setCid(info.getCid());
        g.setSig(Utils.asu2Dbm(info.getRssi()));
        return g;

    }

    /**
     * Builds a cell from explicit lac and cid with operator mcc and mnc.
     */
    @SuppressLint("NewApi")
    private Gsm getGsm(int lac, int cid, int dbm) {
        String strTypes[] = Utils.getMccMnc(tm);
        Gsm g = new Gsm();
        g.setMcc(strTypes[0]);
        g.setMnc(strTypes[1]);
        g.setLac(lac);
        g.setCid(cid);
        g.setSig(Utils.asu2Dbm(dbm));
        return g;

    }

    /**
     * 处理GSM类型下的基站位置信息发生变化
     *
     * @param obj
     * @return
     */
    @SuppressLint("NewApi")
    private void handleGsmLocChange(CellLocation obj) {

        // Only a GsmCellLocation reaches here, through handleCellLocChange's GSM branch.
        GsmCellLocation glc = (GsmCellLocation) obj;
        int lac = glc.getLac(); // 获取位置区域码
        int cid = glc.getCid(); // 获取基站识别码

        // lac outside 0..65535, or lac and cid both zero, leave the current list untouched.
        if (lac < 0 || lac > 65535) {
            return;
        }

        if (lac == 0 && cid == 0) {
            return;
        }

        // The list is replaced by the serving cell alone, and the timestamp feeds the 8 s
        // debounce.
        iCellType = 1;
        lstGsm.clear();
        Gsm g = getGsm(obj);
        lstGsm.add(g);

        // On API 17 and above appendOtherCell adds the other cells, so the neighbour query below
        // is not needed there.
        lLastCellLocChange = Utils.getTime();

        // 4.2及以上由appendOtherCell补充邻区
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }

        // 获取邻居小区信息
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            List<CellInfo> cellInfos = tm.getAllCellInfo();
            if (cellInfos != null) {
                for (CellInfo cellInfo : cellInfos) {
                    CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                    CellIdentityGsm indentity = cellInfoGsm.getCellIdentity();
                    CellSignalStrengthGsm cellSignalStrengthGsm = cellInfoGsm.getCellSignalStrength();

                    int cidTmp = indentity.getCid();
                    if (lstGsm.size() > 29) {
                        break;
                    }
                    if (cidTmp < 0 || cidTmp > 65535) {
                        continue;
                    }

                    Gsm g1 = getGsm(indentity.getLac(), cidTmp, cellSignalStrengthGsm.getDbm());

                    lstGsm.add(g1);
                }
            } else {
                return;
            }
        } else {
            // Older devices use getNeighboringCellInfo; a failure leaves infos null and the
            // serving cell alone.
            List<NeighboringCellInfo> infos = null;
            try {
                infos = tm.getNeighboringCellInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (infos != null) {
                for (NeighboringCellInfo info : infos) {
                    int cidTmp = info.getCid();
                    // The list stops at 30 entries, serving cell included, and neighbours with cid
                    // outside 0..65535 are skipped.
                    if (lstGsm.size() > 29) {
                        break;
                    }
                    if (cidTmp < 0 || cidTmp > 65535) {
                        continue;
                    }

                    Gsm g1 = getGsm(info);
                    lstGsm.add(g1);
                }
            } else {
                return;
            }

        }


    }

    /**
     * 处理CDMA类型下的基站位置信息发生变化
     *
     * @param obj
     * @return
     */
    private void handleCdmaLocChange(CellLocation obj) {
        // A location with sid, nid and bid all -1 is ignored, so the previous sector stays.
        CdmaCellLocation clc = (CdmaCellLocation) obj;
        int iSid2 = clc.getSystemId();
        int iNid2 = clc.getNetworkId();
        int iBid2 = clc.getBaseStationId();
        if (-1 == iSid2 && -1 == iNid2 && -1 == iBid2) {
            return;
        }

        // The list is replaced by this sector alone. Its base-station coordinates are stored as
        // given and sent later only when both are positive.
        iCellType = 2;
        lstCdma.clear();

        int sid = clc.getSystemId(); // 获取SID
        int nid = clc.getNetworkId(); // 获取NID
        int bid = clc.getBaseStationId(); // 获取BID
        int lat = clc.getBaseStationLatitude(); // 获取基站纬度数
        int lon = clc.getBaseStationLongitude(); // 获取基站经度数

        String[] mccMncStrings = Utils.getMccMnc(tm);
        Cdma g = new Cdma();
        g.setMcc(mccMncStrings[0]);
        g.setMnc(mccMncStrings[1]);
        g.setSid(sid);
        g.setNid(nid);
        g.setBid(bid);
        g.setSig(iCellSig);
        g.setLat(lat);
        g.setLon(lon);
        lstCdma.add(g);

        lLastCellLocChange = Utils.getTime();

    }

    /**
     * Clears both the scan list and the connection, so keys and requests stop using Wi-Fi.
     */
    private void resetWifiData() {
        lstScanResult.clear();
        wiAccess = null;
    }

    /**
     * Location.reset clears the held fix in place, so locGps stays non-null.
     */
    private void resetGpsData() {
        locGps.reset();
        fGpsSig = 0; // 重置信号强度
        lGpsLocal = 0; // 重置更新时间
    }

    /**
     * startScan only starts a scan; the timestamp is set now, so wifiNeedUpdate waits 20 s before
     * asking again.
     */
    private void updateWifi() {
        if (wifiManager.isWifiEnabled()) {
            wifiManager.startScan();
            lastWifiUpdateTime = Utils.getTime();
            CldLog.d("scan wifis ..");
        }
    }

    @SuppressLint("MissingPermission")
    private void reqSystemNetLoc() {

        // Clears the network location first, so a failed attempt leaves zero coordinates.
        locNet = new Location(LocationManager.NETWORK_PROVIDER);

        if (lm == null) {
            lm = (LocationManager) Utils.getService(ctx, Context.LOCATION_SERVICE);
        }

        // Returns when there is no network provider or it is disabled.
        if (!Utils.hasNetworkProvider(lm)) {
            Utils.writeCat("no net provider found");
            return;
        }

        if (!lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Utils.writeCat("net provider disabled");
            return;
        }

        // This only logs; the request goes ahead with Wi-Fi off too.
        if (!wifiManager.isWifiEnabled() || lstScanResult.size() == 0) {
            Utils.writeCat("sys net loc only in wifis mode");
        }

        Utils.writeCat("get sys net loc");

        // The listener is created once and reused for later requests.
        if (locListenerNet == null) {
            locListenerNet = new LocationListener() {

                public void onStatusChanged(String provider, int status,
                                            Bundle extras) {
                    switch (status) {
                        case LocationProvider.OUT_OF_SERVICE:
                            Utils.writeCat("net out of serv");
                            locNet.reset();
                            break;
                        case LocationProvider.TEMPORARILY_UNAVAILABLE:
                            Utils.writeCat("net tmp unavailable");
                            locNet.reset();
                            break;
                        case LocationProvider.AVAILABLE:
                            Utils.writeCat("net available");
                            break;
                    }

                }

                public void onProviderEnabled(String provider) {
                    Utils.writeCat("net provider enabled");
                }

                public void onProviderDisabled(String provider) {
                    Utils.writeCat("net provider disabled");
                    locNet.reset();
                }

                public void onLocationChanged(Location location) {

                    Utils.writeCat("net loc changed");

                    locNet = changeLocation(location);
                }
            };
        }

        try {
            // Updates every 1000 ms or 10 m, delivered on the main looper.
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10,
                    locListenerNet, Looper.getMainLooper());
        } catch (Exception e) {
        }
        // The caller blocks about 2.5 s here while holding the service lock from getLocReq, so
        // other synchronized calls wait as well.
        CldTask.sleep(2500);

        // destroy may null lm during the wait.
        if (lm == null) {
            return;
        }

        lm.removeUpdates(locListenerNet);

    }

    /**
     * Coordinates that pass coordInCN are projected with GCJProjection, and fixed offsets are
     * added to latitude and longitude. The passed Location is changed in place; any other location
     * is returned unchanged.
     */
    private Location changeLocation(Location location) {

        if (location != null && Utils.coordInCN(location)) {
            double[] xy = new double[2];
            GCJProjection.project(location.getLongitude(), location.getLatitude(), xy);
            location.setLatitude(xy[1] + 0.065917);
            location.setLongitude(xy[0] + 0.092695);
        }

        return location;
    }

    /**
     * Keeps the scan list, the Wi-Fi on/off state and the screen-on refresh up to date.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Ignored until initWifiListener has set wifiManager.
            if (wifiManager == null || intent == null) {
                return;
            }

            String strAction = intent.getAction();

            if (TextUtils.isEmpty(strAction)) {
                return;
            }

            if (strAction.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                try {
                    // The platform list replaces the static one; null becomes an empty list so
                    // later size calls work.
                    lstScanResult = wifiManager.getScanResults();
                } catch (Exception e) {
                }

                if (lstScanResult != null) {
                    CldLog.d("scan wifis end! size: " + lstScanResult.size());
                }
                if (lstScanResult == null) {
                    lstScanResult = new ArrayList<ScanResult>();
                }

                // Filtering and sorting happen before counting, so the logged number is the kept
                // results.
                setWifiOrder(lstScanResult);

                Utils.writeCat("found ", lstScanResult.size(), " wifis");
                lastWifiUpdateTime = Utils.getTime();

                {
                    // The first strongest BSSID is remembered. When a later scan no longer
                    // contains it, lastLocRequestTime becomes 1024, the next cache hit is forced
                    // through the network, and the new strongest AP is remembered. If it is still
                    // present, it stays remembered even when another AP is now stronger.
                    if (lstScanResult.size() > 0) {
                        try {
                            if (!TextUtils.isEmpty(lastBestMac)) {
                                boolean flag = false;
                                for (int i = 0; i < lstScanResult.size(); ++i) {
                                    if (lastBestMac.equals(lstScanResult.get(i).BSSID)) {
                                        flag = true;
                                        break;
                                    }
                                }

                                // 最强wifi已不在扫描结果中, 促使下次强制更新loc
                                if (!flag) {
                                    lastLocRequestTime = (1024);
                                    lastBestMac = (lstScanResult.get(0).BSSID);
                                }
                            } else {
                                lastBestMac = (lstScanResult.get(0).BSSID);
                            }

                            CldLog.d("lastBestMac: " + lastBestMac);
                        } catch (Exception e) {

                        }
                    }
                }

            } else if (strAction.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {

                // Disabling, disabled and unknown states clear the stored Wi-Fi data; enabling and
                // enabled wait for scan results.
                switch (wifiManager.getWifiState()) {

                    case WifiManager.WIFI_STATE_ENABLING:
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        break;
                    case WifiManager.WIFI_STATE_DISABLING:
                        resetWifiData();
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        resetWifiData();
                        break;
                    case WifiManager.WIFI_STATE_UNKNOWN:
                        resetWifiData();
                        break;
                    default:
                        break;
                }

            } else if (strAction.equals(Intent.ACTION_SCREEN_ON)) {

                // Screen on refreshes the cell location and starts a scan, and restarts both
                // refresh clocks.
                try {
                    CellLocation.requestLocationUpdate();
                    lastCellLocUpdateTime = Utils.getTime();
                } catch (Exception e) {
                }
                updateWifi();
                Utils.writeCat("screen on");

            }

        }
    }

    /**
     * Read by locNeedUpdate for the 300 s forced refresh.
     */
    public long getLastLocRequestTime() {
        return lastLocRequestTime;
    }

    public void setLastLocRequestTime(long lastLocRequestTime) {
        this.lastLocRequestTime = lastLocRequestTime;
    }

    /**
     * Static check on the shared lists: true when any cell list or the scan list has entries.
     */
    public static boolean isReady() {
        return !(lstGsm == null || lstGsm.size() <= 0) || !(lstCdma == null || lstCdma.size() <= 0) || !(lstScanResult == null || lstScanResult.size() <= 0);
    }

    /**
     * init writes this string to the log.
     */
    @Override
    public String getVersion() {
        return "1.0.0.20151225";
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the instance, so the
     * first getInstance call must come from a thread that has one.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 0 carries the debounced CellLocation from onCellLocationChanged.
                case 0:
                    // handleCellLocChange goes to CldTask.execute; exceptions there are printed
                    // and dropped.
                    final CellLocation obj = (CellLocation) msg.obj;
                    CldTask.execute(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                handleCellLocChange(obj);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Status callback for Android N and above, registered by initGpsStatusListener; it feeds the
     * same fields as the old listener.
     */
    @SuppressLint("NewApi")
    protected class GnssStatusListener extends GnssStatus.Callback {

        /**
         * Stop takes the same path as GPS_EVENT_STOPPED and clears the held fix.
         */
        @Override
        public void onStopped() {
            handleGpsStatusChange(GpsStatus.GPS_EVENT_STOPPED);
        }

        /**
         * Same guards and 3000 ms throttle as handleGpsStatusChange.
         */
        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {

            if (lm == null) {
                return;
            }

            if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                return;
            }

            if (gpsEventFreq()) {
                Utils.writeCat("gps event fren, block");
                return;
            }

            lLastGpsEvent = Utils.getTime();
            Utils.writeCat("gps event satellite status");

            fGpsSig = 0;


            // The platform status is wrapped in CldLocationGpsStatus and kept in cldgpsStatus; its
            // satellites supply the SNR sum.
            cldgpsStatus = new CldLocationGpsStatus();
            cldgpsStatus.setGpsStatus(status);

            // getSatelliteCount bounds the loop.
            int iMaxSat = status.getSatelliteCount();
            Iterator<CldLocationGpsSatellite> it = cldgpsStatus.getSatellites().iterator();
            int iCount = 0;
            while (it.hasNext() && iCount <= iMaxSat) {
                CldLocationGpsSatellite gpsSatellite = it.next();
                fGpsSig += gpsSatellite.getSnr();
                iCount++;
            }
            Utils.writeCat(iCount, "/", iMaxSat, " satellites");
            Utils.writeCat("gnss signal ", fGpsSig);
        }

    }
}
