/*
 * Reads device, SIM, cell and display information from Android system services. The constructor
 * looks up the telephony and window services, the display metrics and the device ID once, and most
 * getters read those cached fields. An exception during that setup is printed, and every field it
 * had not reached stays null; some getters replace a null field with a fallback value. Several
 * methods copy values into arrays the caller supplies and return a status code, and getInstance
 * keeps one lazily created instance.
 */
package com.belbetra.navicm.util.device;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.belbetra.utils.CldSerializer;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CldPhoneManager {
    /**
     * Set by the first getInstance call; the public constructor can still create separate
     * instances.
     */
    private static CldPhoneManager mCldPoneManager = null;
    private TelephonyManager mTelephonyManager = null;
    private WindowManager windowManager = null;
    private String mImeiNum = null;
    private DisplayMetrics displayMetrics = null;
    /**
     * Returned by getSimState when no telephony service was obtained; it matches
     * TelephonyManager.SIM_STATE_UNKNOWN.
     */
    private static final int SIM_STATE_UNKNOWN = 0;

    public CldPhoneManager(Context mContext) {
        // The steps run in order, so an exception at one step, such as a SecurityException from
        // getDeviceId without phone-state permission, leaves every later field null.
        try {
            mTelephonyManager =
                    (TelephonyManager) mContext
                            .getSystemService(Context.TELEPHONY_SERVICE);

            windowManager =
                    (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            displayMetrics = mContext.getResources().getDisplayMetrics();
            // Read only here; getIMEI and getImei both use this cached value.
            mImeiNum = mTelephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static CldPhoneManager getInstance(Context mContext) {
        // The context matters only on the first call; later calls ignore it.
        if (mCldPoneManager == null) {
            mCldPoneManager = new CldPhoneManager(mContext);
        }
        return mCldPoneManager;
    }

    /**
     * 获取 IMEI码
     *
     * @return IMEI码字符串
     */
    public String getIMEI() {
        // Returns the placeholder string when no device ID was read.
        return mImeiNum==null?"未知":mImeiNum;
    }

    public String getDeviceSoftwareVersion() {
        return mTelephonyManager.getDeviceSoftwareVersion();
    }

    /**
     * 获取 IMEI码
     *
     * @param buffer 保存ImeiNum
     * @return 执行状态信息
     */
    public int getImei(byte[] buffer) {
            // Copies the ID, with spaces removed, as ASCII bytes to the start of buffer and writes
            // no terminator; when there is no ID, nothing is copied and the method still returns
            // 0.
            try {
                byte[] temp;
                if (mImeiNum!=null){
                    temp = mImeiNum.replace(" ", "").getBytes("ASCII");
                }
                else{
                    temp = "".replace(" ", "").getBytes("ASCII");
                }
                System.arraycopy(temp, 0, buffer, 0, temp.length);
                return 0;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // -1 is returned only when the ASCII charset is not supported.
                return -1;
            }
    }

    /**
     * 获取手机号码,如果SIM卡中没有写入就会为空字符串.
     */
    public String getPhoneNumber() {
        return mTelephonyManager.getLine1Number();
    }

    /**
     * 获取 SIM卡运营商信息
     *
     * @return SIM卡运营商信息
     */
    public String getSimOperator() {
        // Stays "unknown" only when there is no telephony service; otherwise it is whatever
        // getSimOperator returns, possibly an empty string.
        String szOperator = "unknown";
        if (mTelephonyManager != null) {
            szOperator = mTelephonyManager.getSimOperator();
        }

        return szOperator;
    }


    /**
     * 获取 手机卡类型
     *
     * @return 0:未知; 1表示移动卡2表示联通卡3表示电信卡
     */
    public int getServiceType() {
        // Stays 0 for an empty operator string and for any code not matched below.
        int uimtype = 0;
        // SIM卡信息
        String operator = this.mTelephonyManager.getSimOperator();
        if (operator != null && operator.length() > 0) {
            char[] szOperator = operator.toCharArray();
                // The operator string is compared character by character: the first three must be
                // 4, 6, 0, and characters 3 and 4 pick the type. For example "46001" has '0' and
                // '1' there and yields 2, "46007" yields 1, and "46099" yields 3.
                if (szOperator[0] == '4' && szOperator[1] == '6'
                        && szOperator[2] == '0') {
                if ((szOperator[3] == '0' && (szOperator[4] == '0' ||
                        szOperator[4] == '2'))) {
                    uimtype = 1;
                }

                if ((szOperator[3] == '0' && szOperator[4] == '3')||
                        (szOperator[3] == '9' && szOperator[4] == '9')) {
                    uimtype = 3;
                }
                if (szOperator[3] == '0' && szOperator[4] == '1') {
                    uimtype = 2;
                }

                if (szOperator[3] == '0' && szOperator[4] == '7') {
                    uimtype = 1;
                }
            }
        }
        return uimtype;
    }

    /**
     * 获取IMSI 只有sim卡手机才能有该信息
     *
     * @return 手机IMSI码信息
     */
    public String getImsi() {
        // Returns "unknown" only when no telephony service was obtained.
        return (this.mTelephonyManager != null) ?
                this.mTelephonyManager.getSubscriberId() : "unknown";
    }

    /**
     * 获取手机型号
     *
     * @return 手机型号
     */
    public String getPhoneModel() {
        return Build.MODEL == null ? "unknown" : Build.MODEL;
    }

    /**
     * 获取sim卡序列号
     *
     * @return sim卡序列号
     */
    public String getSIMNumber() {
        return this.mTelephonyManager.getSimSerialNumber();
    }

    /**
     * 获取sim卡序列号
     *
     * @param buffer 保存sim序列号
     * @return 0 on success, -1 when no telephony service is available
     */
    public int getSimSerialNumber(byte[] buffer) {
        String serialnumber;
        try {
            if (mTelephonyManager != null) {
                serialnumber = mTelephonyManager.getSimSerialNumber();
                byte[] temp;
                // A null serial number copies nothing; spaces are removed before the bytes are
                // copied into buffer from index 0.
                temp = (serialnumber != null ? serialnumber : "").replace(" ", "").getBytes("ASCII");
                System.arraycopy(temp, 0, buffer, 0, temp.length);
                return 0;
            } else {
                // Only this branch returns -1; when the encoding fails, the code falls through to
                // return 0.
                return -1;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * 获取操作系统版本
     *
     * @return 操作系统版本
     */
    public String getOSVersion() {

        return Build.VERSION.RELEASE == null ? "unknow" : Build.VERSION.RELEASE;
    }

    /**
     * 获取显示宽度
     *
     * @return 宽度
     */
    public int getScreenWidth() {
        // This default, and the 780 in getScreenHeight, are returned only when the constructor did
        // not obtain display metrics.
        int width = 1280;
        if (displayMetrics!=null){
            width = displayMetrics.widthPixels;
        }
        return width;
    }

    /**
     * 获取显示高度
     *
     * @return 高度
     */
    public int getScreenHeight() {
        int heidht = 780;
        if (displayMetrics!=null){
            heidht = displayMetrics.heightPixels;
        }
        return heidht;
    }

    /**
     * 获取寸
     *
     * @return 尺寸大小
     */
    public double getDisplaySize(Activity mActivity) {

        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Dividing pixels by dots per inch gives each side in inches, and the diagonal follows
        // from Pythagoras. For example, 1080 by 1920 pixels at 480 dpi both ways gives 2.25 and 4
        // inches, squares summing to 21.0625, and a root of about 4.589.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);// 屏幕尺寸

        // 四舍五入，保留1位小数
        DecimalFormat df = new DecimalFormat("#.0", new java.text.DecimalFormatSymbols(java.util.Locale.US));

        return Double.parseDouble(df.format(screenInches));

    }

    /**
     * 检测当前设备是不是平板
     *
     * @return true if the device has no phone radio
     */
    public static boolean isTabletDevice(Context context) {
        TelephonyManager telephony =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int type = telephony.getPhoneType();
        // PHONE_TYPE_NONE means the device has no phone radio, and that alone is treated as a
        // tablet.
        if (type == TelephonyManager.PHONE_TYPE_NONE) {
            return true; // only wifi
        } else {
            return false; // 有数据网络，GPRS是PHONE_TYPE_GSM
        }
    }

    /**
     * 获取sim状态
     *
     * @return SIM state, 0 if no telephony service is available
     */
    public int getSimState() {
        return  mTelephonyManager != null ?
                mTelephonyManager.getSimState() : SIM_STATE_UNKNOWN;
    }

    public int getCID(){
        // Stays 0 when there is no telephony service, when the location is neither GSM nor CDMA
        // (null included), or when the lookup throws. Otherwise it holds the GSM cell ID or the
        // CDMA base station ID.
        int baseStation = 0;
        if (this.mTelephonyManager != null) {
            try {
                CellLocation cellLocation = mTelephonyManager.getCellLocation();
                if (cellLocation instanceof GsmCellLocation) {
                    GsmCellLocation gcl = (GsmCellLocation) cellLocation;
                    if (gcl != null){
                        baseStation = gcl.getCid();
                    }
                } else if (cellLocation instanceof CdmaCellLocation) {
                    CdmaCellLocation ccl = (CdmaCellLocation) cellLocation;
                    if (ccl != null){
                        baseStation = ccl.getBaseStationId();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return baseStation;
    }
    public int getLAC() {
        // Follows the same pattern as getCID, returning the GSM location area code or, for a CDMA
        // cell, the network ID.
        int lac = 0;
        if (this.mTelephonyManager != null) {
            try {
                CellLocation cellLocation = mTelephonyManager.getCellLocation();
                if (cellLocation instanceof GsmCellLocation) {
                    GsmCellLocation gcl = (GsmCellLocation) cellLocation;
                    if (gcl != null){
                        lac = gcl.getLac();
                    }
                } else if (cellLocation instanceof CdmaCellLocation) {
                   CdmaCellLocation ccl = (CdmaCellLocation) cellLocation;
                    if (ccl != null){
                        lac = ccl.getNetworkId();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return lac;
    }

    /** The first GSM cell in the phone's list that it is not registered on, or null. */
    private CellInfoGsm getGsmNeighbour() {
        // Any exception here is passed up to getGsmNBCid and getGsmNBRssi, which catch it and
        // return 0.
        for (CellInfo info : mTelephonyManager.getAllCellInfo()) {
            if (info instanceof CellInfoGsm && !info.isRegistered()) {
                return (CellInfoGsm) info;
            }
        }
        return null;
    }

    public int getGsmNBCid() {
        int cid = 0;
        try {
            CellInfoGsm nbinfo = getGsmNeighbour();
            if (nbinfo != null){
                // Only the first non-registered GSM cell in the list is reported; 0 means there
                // was none or the lookup failed.
                cid = nbinfo.getCellIdentity().getCid();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cid;
    }

    public int getGsmNBRssi() {
        int rssi = 0;
        try {
            CellInfoGsm nbinfo = getGsmNeighbour();
            if (nbinfo != null){
                // This is the ASU level, not dBm; it is 0 when there is no neighbour or the lookup
                // fails.
                rssi = nbinfo.getCellSignalStrength().getAsuLevel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rssi;
    }

    // int开始的6个元素分别表示年月日时分秒
    public int getCurrentTime(int[] newtime){
        // Uses the default time zone, so the fields are local time.
        Calendar calendar = new GregorianCalendar();
        if(newtime == null)
            return -1;
        // Arrays shorter than six get only as many fields as fit, in the order year, month, day,
        // hour, minute, second.
        if(newtime.length > 0)
        {
            newtime[0] = calendar.get(Calendar.YEAR);
            if(newtime.length > 1)
            {
                // Calendar.MONTH counts from zero, so 1 is added to make January 1.
                newtime[1] = calendar.get(Calendar.MONTH) + 1;
                if(newtime.length > 2)
                {
                    newtime[2] = calendar.get(Calendar.DAY_OF_MONTH);
                    if(newtime.length > 3)
                    {
                        newtime[3] = calendar.get(Calendar.HOUR_OF_DAY);
                        if(newtime.length > 4)
                        {
                            newtime[4] = calendar.get(Calendar.MINUTE);
                            if(newtime.length > 5)
                            {
                                newtime[5] = calendar.get(Calendar.SECOND);
                                return 6;
                            }
                        }
                    }
                }
            }
        }
        // Reached only for arrays shorter than six, so the return value equals the number of
        // fields written; for example, length 3 fills year, month and day and returns 3.
        return newtime.length;
   }
    public int getSystemInfo(byte[] systemInfo){
        int iScreeWidht;
        int iScreeHeight;
        int iSDKVersion;
        Display display;
        int iBufferPos = 0;
        display = windowManager.getDefaultDisplay();
        iScreeWidht = display.getWidth();
        iScreeHeight = display.getHeight();
        iSDKVersion = Build.VERSION.SDK_INT;
        // Needs 12 bytes because width, height and SDK level are written as three 4-byte ints at
        // offsets 0, 4 and 8; the display is read before this check.
        if(systemInfo.length < 12)
            return -1;
        CldSerializer.int2byte(iScreeWidht, systemInfo, iBufferPos);
        iBufferPos += 4;
        CldSerializer.int2byte(iScreeHeight, systemInfo, iBufferPos);
        iBufferPos += 4;
        CldSerializer.int2byte(iSDKVersion, systemInfo, iBufferPos);
        return 0;
    }

    public CellLocation getCellLocation() {

		return  mTelephonyManager.getCellLocation();
	}

}
