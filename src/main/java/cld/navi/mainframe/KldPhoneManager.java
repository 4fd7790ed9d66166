/*
 * Wraps the telephony, connectivity, Wi-Fi, Bluetooth and storage services, which are fetched once
 * in the constructor, behind simple getters. Most getters return a fallback such as "unknown", 0
 * or an all-zero address instead of throwing, and many catch and print any exception. The NT_*
 * codes classify the current connection and are shared with other classes; KldNetWorkLocation, for
 * example, compares against NT_ETHERNET and calls isWap. Storage sizes are reported in KiB, and
 * the free-space check chooses between the SD card and the system partition.
 */
package cld.navi.mainframe;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import cld.hmi.device.CldPhoneStorage;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class KldPhoneManager {

    /* Network types */
    public static final int NT_ETHERNET     = 0;
    /**
     * Connection codes returned by getNetworkType. Mobile codes are derived from the APN name
     * reported as the network's extra info.
     */
    public static final int NT_WIFI         = 2;
    public static final int NT_CT_WAP       = 3;
    public static final int NT_CT_NET       = 4;
    public static final int NT_UNI_WAP      = 5;
    public static final int NT_UNI_NET      = 6;
    public static final int NT_UNI_3G_WAP   = 7;
    public static final int NT_UNI_3G_NET   = 8;
    public static final int NT_TD_3G_WAP    = 9;
    public static final int NT_TD_3G_NET    = 10;
    public static final int NT_GPRS_NET     = 11;
    public static final int NT_GPRS_WAP     = 12;
    /**
     * NT_OTHER means a connected mobile network whose APN name matches none of the known names.
     * NT_UNKNOWN means no connection, a blank APN name or an error.
     */
    public static final int NT_OTHER        = 15;
    public static final int NT_UNKNOWN      = 16;

    /**
     * Matches TelephonyManager.SIM_STATE_UNKNOWN (0) and is returned when there is no telephony
     * manager.
     */
    private final static int SIM_STATE_UNKNOWN = 0;

    private boolean isWap = false;
    private TelephonyManager mTelephonyManager = null;
    private ConnectivityManager mConnectivityManager = null;
    private WifiManager mWifiManager = null;
    private Context mContext = null;

    private String mImeiNum = null;
    private int    mSignalStrength = 0;

    /**
     * The device ID is read only once, here, and cached. Later reads come from the cache, which
     * setmImeiNum can overwrite.
     */
    public KldPhoneManager(Context c) {
        mContext             = c;
        mTelephonyManager    = (TelephonyManager)c.getSystemService(
                                    Context.TELEPHONY_SERVICE);
        mConnectivityManager = (ConnectivityManager)c.getSystemService(
                                    Context.CONNECTIVITY_SERVICE);
        mWifiManager         = (WifiManager)c.getSystemService(
                                    Context.WIFI_SERVICE);
        if (null != mTelephonyManager) {
            mImeiNum = mTelephonyManager.getDeviceId();
        }
    }

    /**
     * Copies the cached ID into retData as ASCII, with spaces removed and no terminator, and
     * returns 0, or -1 if ASCII is unsupported. retData must be at least as long as the ID (7
     * bytes for "UNKNOWN"), because arraycopy throws otherwise and that exception is not caught
     * here.
     */
    public int getImeiNum(byte[] retData) {
        int ret = 0;
        try {
            byte[] temp = (null != mImeiNum) ?
                          (mImeiNum.replace(" ", "").getBytes("ASCII")) :
                          ("".replace(" ", "").getBytes("ASCII"));
            // A null or empty ID is reported as "UNKNOWN".
            if (null == temp || temp.length < 1) {
                temp = "UNKNOWN".getBytes("ASCII");
            }
            System.arraycopy(temp, 0, retData, 0, temp.length);
            temp = null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }
    /**
     * Falls back to "unknown" only when there is no manager; otherwise the manager's value is
     * returned as is.
     */
    public String getSimOperator() {
        String net = "unknown";
        if (mTelephonyManager != null) {
            net = mTelephonyManager.getSimOperator();
        }
        return net;
    }
    public String getImsi() {
        String IMSI = "unknown";
        if (mTelephonyManager != null) {
            IMSI = mTelephonyManager.getSubscriberId();
            if (null == IMSI) {
                IMSI = "unknown";
            }
        }
        return IMSI;
    }
    public String getPhoneModel() {
        String model = android.os.Build.MODEL;
        if (model == null) {
            model = "unknown";
        }
        return model;
    }

    public String getOsVer() {
        String ver = android.os.Build.VERSION.RELEASE;
        if (ver == null) {
            ver = "unknown";
        }
        return ver;
    }

    /**
     * Copies the SIM serial, with spaces removed, into retData. Returns 0 whenever a manager
     * exists, even if encoding failed, and -1 only when there is none. retData must fit every
     * digit.
     */
    public int getSimSerialNumber(byte[] retData) {
        if (mTelephonyManager != null) {
            try {
                byte[] temp = null;
                String sno = mTelephonyManager.getSimSerialNumber();
                temp = sno.replace(" ", "").getBytes("ASCII");
                System.arraycopy(temp, 0, retData, 0, temp.length);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return 0;
        }
        return -1;
    }

    public int getSimState() {
        int state = SIM_STATE_UNKNOWN;
        if (mTelephonyManager != null) {
            state = mTelephonyManager.getSimState();
        }
        return state;
    }

    public int getSignalStrength() {
        return mSignalStrength;
    }

    /**
     * Returns 0 when there is no location. On a CDMA phone the cast throws ClassCastException,
     * which is caught here, so the result is also 0.
     */
    public int getGsmCid() {
        int cid = 0;
        if(mTelephonyManager != null) {
            try {
                GsmCellLocation gcl =
                    (GsmCellLocation) mTelephonyManager.getCellLocation();
                if(gcl!= null) {
                    cid = gcl.getCid();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return cid;
    }

    /**
     * Same cast and fallbacks as getGsmCid, giving 0 for missing locations, CDMA phones and
     * errors.
     */
    public int getGsmLac() {
        int lac = 0;
        if(mTelephonyManager != null) {
            try {
                GsmCellLocation gcl =
                    (GsmCellLocation) mTelephonyManager.getCellLocation();
                if(gcl!= null) {
                    lac = gcl.getLac();
                } else {
                    lac = 0;
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return lac;
    }

    /** The first GSM cell in the phone's list that it is not registered on, or null. */
    private CellInfoGsm getGsmNeighbour() {
        // A null cell list throws here. Both callers catch this and return 0.
        for (CellInfo info : mTelephonyManager.getAllCellInfo()) {
            if (info instanceof CellInfoGsm && !info.isRegistered()) {
                return (CellInfoGsm) info;
            }
        }
        return null;
    }

    /**
     * Cell ID of the first unregistered GSM cell, or 0 when there is none or on error.
     */
    public int getGsmNBCid() {
        int ncid = 0;
        try {
            CellInfoGsm nbinfo = getGsmNeighbour();
            if (null != nbinfo) {
                ncid = nbinfo.getCellIdentity().getCid();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ncid;
    }

    public int getGsmNBRssi() {
        int nrssi = 0;
        try {
            CellInfoGsm nbinfo = getGsmNeighbour();
            if (null != nbinfo) {
                // Reports the neighbour's strength as an ASU level rather than in dBm.
                nrssi = nbinfo.getCellSignalStrength().getAsuLevel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nrssi;
    }

    public int getServiceState() {
        int ret = 0;
        ServiceState ss = new ServiceState();
        if (null != ss) {
            String falong   = ss.getOperatorAlphaLong();
            String numberic = ss.getOperatorNumeric();
        }
        return ret;
    }

    /**
     * @Title getOSVersion
     * @Description Get OS Version.
     * @return String This function should return the current
     * Android OS Version.
     */
    public String getOSVersion() {

        // Unlike getOsVer, the fallback here is the string "unknow".
        String version = android.os.Build.VERSION.RELEASE;
        if (version != null) {
            return version;
        }
        version = "unknow";
        return version;
    }

    /**
     * The SSID is read only when a BSSID is present, meaning the phone is associated with an
     * access point; otherwise the result is "UNKNOWN".
     */
    public String getWifiSsid() {
        String wifiName = "UNKNOWN".toString();
        try {
            WifiInfo info = mWifiManager.getConnectionInfo();
            if (null != info.getBSSID()) {
                wifiName = info.getSSID();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wifiName;
    }

    /**
     * Returns the all-zero address unless a BSSID is present, and also on any exception.
     */
    public String getMacAddress() {
        String wifimac = "00:00:00:00:00:00".toString();
        try {
            WifiInfo info = mWifiManager.getConnectionInfo();
            if (null != info.getBSSID()) {
                wifimac  = info.getMacAddress();
                wifimac = info.getMacAddress();
            }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return wifimac;
    }

    /**
     * Returns the all-zero address when there is no adapter, when it is disabled, or when it
     * reports a null address.
     */
    public String getBluetoothAddress() {
        String btAdrs = "00:00:00:00:00:00".toString();
        BluetoothAdapter bAdapt = BluetoothAdapter.getDefaultAdapter();
        if (null != bAdapt) {
            if (false == bAdapt.isEnabled()) {
                return btAdrs;
            }
            btAdrs = bAdapt.getAddress();
            if (null == btAdrs) {
                btAdrs = "00:00:00:00:00:00".toString();
            }
        }
        return btAdrs;
    }

    /**
     * Returns 0 when Wi-Fi is off, not associated, or on error; otherwise maps the RSSI to a 0 to
     * 100 percentage.
     */
    public int getWifiRssi() {
        int rssi = 0;
        try {
            WifiInfo info  = mWifiManager.getConnectionInfo();
            if (false == mWifiManager.isWifiEnabled()) {
                return rssi;
            }
            if (null != info.getBSSID()) {
                rssi = info.getRssi();
                // Linear mapping between -100 dBm (0) and -45 dBm (100), using integer division.
                // For example, -72 gives 100*28/55 = 50, while -110 gives 0 and -40 gives 100.
                rssi = rssi <= -100 ? 0 : (rssi >= -45 ? 100 :
                       (100 * (rssi - (-100))) / (-45 - (-100)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rssi;
    }

    /**
     * @Title CheckSDCard
     * @Description Check the SDCard is or it not Exist.
     * @return boolean  TRUE:SD Card Exist.
     *                  FALSE:   SD Card not Exist.
     */
    public boolean CheckSDCard() {

        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * @Title readSDCard
     * @Description Get the total and available get the total and available
     *              size of the SD Card.
     * @return long[]  long[0] total SD Card Size.
     *                 long[1] available SD Card Size.
     */
    public long[] readSDCard() {
        // Returns {total, available} in KiB, or {0, 0} when external storage is not mounted. The
        // path comes from CldPhoneStorage.
        String status = Environment.getExternalStorageState();
        long freeBlocks     = 0;
        long totalBlocks    = 0;
        long blockSize      = 0;
        long sdsize[]       = new long[2];
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            CldPhoneStorage dev = new CldPhoneStorage();
            File sdcardDir = new File(dev.getSdCardPath());
            if (null == sdcardDir) {
                sdcardDir = Environment.getExternalStorageDirectory();
            }
            StatFs sf = new StatFs(sdcardDir.getPath());
            blockSize      = sf.getBlockSize();
            totalBlocks    = sf.getBlockCount();
            freeBlocks     = sf.getAvailableBlocks();
            // blockSize is a long, so the product is computed in long arithmetic. For example,
            // 1,000,000 blocks of 4096 bytes gives 4,000,000 KiB.
            sdsize[0]      = totalBlocks * blockSize / 1024; //Total size
            sdsize[1]      = freeBlocks * blockSize / 1024;  //Available size
        }
        return sdsize;
    }

    /**
     * Same {total, available} KiB layout as readSDCard, but for the system partition, which is
     * read without a mount check.
     */
    public long[] readSystem() {
        File sysdir = Environment.getRootDirectory();
        StatFs sf           = new StatFs(sysdir.getPath());
        long blockSize      = sf.getBlockSize();
        long totalBlocks    = sf.getBlockCount();
        long freeBlocks     = sf.getAvailableBlocks();
        long systemsize[]   = new long[2];
        systemsize[0]       = totalBlocks * blockSize / 1024; //Total Size
        systemsize[1]       = freeBlocks * blockSize / 1024;  //Available Size
        return systemsize;
    }

    /**
     * True only when an SD card is mounted and reports a non-zero total size.
     */
    public boolean CheckSpace() {
        long[] space = readSDCard();
        return space[0] > 0 ? true : false;
    }

    /**
     * softsize is in bytes. Uses the SD card when it is mounted, otherwise the system partition,
     * and is false for a non-positive softsize or zero free space.
     */
    public boolean ChckeSpace(long softsize) {
        long[] spaceSzie = null;
        long availSize   = 0;
        boolean ret      = true;
        if (CheckSDCard()) {
            spaceSzie = readSDCard();
        } else {
            spaceSzie = readSystem();
        }
        if(2 > spaceSzie.length || 0 >= spaceSzie[1] || 0>= softsize) {
            ret = false;
        } else {
            // Integer division to KiB, so 5,000,000 bytes gives 4882. The check passes only if
            // strictly more KiB are free, for example 4883.
            long fileSize = softsize / 1024;
            Log.v("NUM", spaceSzie[1] + "   " + fileSize);
            ret = (spaceSzie[1] > fileSize  ? true : false);
        }
        return ret;
    }

    /**
     * Opens the wireless settings screen when neither the mobile nor the Wi-Fi network is
     * connected or connecting, and a context is present.
     */
    private void checkNetworkInfo() {
        State mobileState  =
            mConnectivityManager.getNetworkInfo(
                                 ConnectivityManager.TYPE_MOBILE).getState();
        State wifiState =   mConnectivityManager.getNetworkInfo(
                                 ConnectivityManager.TYPE_WIFI).getState();
        if (!(State.CONNECTED == mobileState ||
                State.CONNECTING == mobileState || (State.CONNECTED == wifiState
                || State.CONNECTING == wifiState)) && mContext != null) {

            mContext.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    /**
     * Returns "host:port" when a non-empty host and a port other than -1 are reported, and null
     * otherwise.
     */
    public String getProxy() {
        String localProxy = null;
        String proxyHost = Proxy.getDefaultHost();
        int port = Proxy.getDefaultPort();
        if (null != proxyHost && !proxyHost.equals("") && -1 != port) {
            localProxy = new StringBuilder().append(proxyHost).append(":")
                    .append(port).toString();
        }
        return localProxy;
    }

    /**
     * @Title getNetworkStatus
     * @Description get network status.
     * @return int 0 Get invalid network status.
     *             1 Get valid network status.
     */
    public int getNetworkStatus() {
        // Returns 1 only when an active network exists and reports itself available; every other
        // case, including errors, gives 0.
        int netStatus = 0;
        try {
            if (null == mConnectivityManager) {
                netStatus = 0;
            } else {
                NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (null == networkInfo) {
                    netStatus = 0;
                } else {
                    netStatus = networkInfo.isAvailable() ? 1 : 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            netStatus = 0;
        }
        return netStatus;
    }

    /**
     * @Title getNetworkType
     * @Description Get the Network Type.
     * @return int  Network Type
     */
    public int getNetworkType() {
        // Wi-Fi is checked first, so a connected Wi-Fi network wins over mobile data. Mobile APN
        // names are trimmed and matched case-insensitively, so " CMWAP " gives NT_GPRS_WAP and
        // "internet" gives NT_ETHERNET.
        try {
            if(mConnectivityManager != null) {
                NetworkInfo network = mConnectivityManager.
                    getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (network != null && network.getState()
                    == NetworkInfo.State.CONNECTED) {
                    return NT_WIFI;
                }
                network = mConnectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (network != null && network.getState()
                    == NetworkInfo.State.CONNECTED) {
                    String extraInfo = network.getExtraInfo();
                    // A null, empty or single-space APN name skips the matching and falls through
                    // to NT_UNKNOWN rather than NT_OTHER.
                    if(extraInfo != null && !extraInfo.equals("")
                        && !extraInfo.equals(" ")) {
                        if (extraInfo.trim().equalsIgnoreCase("internet")) {
                            return NT_ETHERNET;
                        } else if(extraInfo.trim().equalsIgnoreCase("cmnet")) {
                            return NT_GPRS_NET;
                        } else if(extraInfo.trim().equalsIgnoreCase("cmwap")) {
                            return NT_GPRS_WAP;
                        } else if (extraInfo.trim().equalsIgnoreCase("cmnet")) {
                            return NT_TD_3G_NET;
                        } else if (extraInfo.trim().equalsIgnoreCase("cmwap")) {
                            return NT_TD_3G_WAP;
                        } else if (extraInfo.trim().equalsIgnoreCase("uninet")) {
                            return NT_UNI_NET;
                        } else if (extraInfo.trim().equalsIgnoreCase("uniwap")) {
                            return NT_UNI_WAP;
                        } else if (extraInfo.trim().equalsIgnoreCase("3gnet")) {
                            return NT_UNI_3G_NET;
                        } else if (extraInfo.trim().equalsIgnoreCase("3gwap")) {
                            return NT_UNI_3G_WAP;
                        } else if (extraInfo.trim().equalsIgnoreCase("ctnet")
                            || extraInfo.trim().equalsIgnoreCase("ctc")) {
                            return NT_CT_NET;
                        } else if (extraInfo.trim().equalsIgnoreCase("ctwap")) {
                                return NT_CT_WAP;
                        }
                        return NT_OTHER;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NT_UNKNOWN;
    }

    /**
     * @Title isWap
     * @Description This func check whether the apn is wap apn
     * @param networkType
     * @return int 1, the apn is wap Otherwise 0
     */
    public static int isWap(int networkType) {
        // Only these two codes count as WAP, so NT_CT_WAP, NT_UNI_WAP and NT_UNI_3G_WAP all return
        // 0.
        if (NT_GPRS_WAP == networkType || NT_TD_3G_WAP == networkType) {
            return 1;
        }
        return 0;
    }

    public String getmImeiNum() {
        return mImeiNum;
    }

    /**
     * Overrides the ID that was cached at construction, which is then what getImeiNum copies out.
     */
    public void setmImeiNum(String mImeiNum) {
        this.mImeiNum = mImeiNum;
    }
}
