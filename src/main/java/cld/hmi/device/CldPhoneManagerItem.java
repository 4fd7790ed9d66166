/*
 * Gathers device details for the navigation client. The Context constructor is the only one that
 * looks up the telephony, connectivity and Wi-Fi services and caches the device id, which
 * getImeiNum later converts into a shared static byte buffer. Screen width and height come from
 * display metrics stored at construction. getDisplaySize, getOsVer and isTabletDevice query the
 * platform on each call.
 */
package cld.hmi.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CldPhoneManagerItem {
	private static final int SIM_STATE_UNKNOWN = 0;
	// SIM state
	private static int simState = SIM_STATE_UNKNOWN;
	// operator
	private static String simOperator;
	// DeviceId(IMEI) -> IMSI -> SimSerialNumber
	private static byte[] imeiNumber;
	private static String PhoneModel;
	@SuppressWarnings("unused")
	private static String simSerialNumbe;
	private static String imsiNumber;
	@SuppressWarnings("unused")
	private static String wifiSsid;
	@SuppressWarnings("unused")
	private static String detailVersion;
	// Tower location
	private static int GsmLac = 0, GsmCid = 0, GsmNBCid = 0;
	// signal strength;
	private static int GsmNBRssi = 0;
	// the state of network is wap or net
	private boolean isWap = false;

	// # TelephonyManager
	private TelephonyManager mTelephonyManager = null;
	// # ConnectivityManager
	private ConnectivityManager mConnectivityManager = null;

	// # WifiManager
	private WifiManager mWifiManager = null;
	// # Context
	private Context mContext = null;
	// ### get the device info
	// imei
	private String mImeiNum = null;

	private int mSignalStrength = 0;

	/** 带Activity类有参数的构造函数 */
	public CldPhoneManagerItem(Activity mActivity) {
		// Only the display metrics are kept, so the screen size getters work but mContext and the
		// service fields stay null.
		displayMetrics = mActivity.getResources().getDisplayMetrics();
	}

	public CldPhoneManagerItem() {
	}

	// Constructor
	public CldPhoneManagerItem(Context mContext) {

		// The context is stored because the no-argument toNetWork starts its settings activity
		// through it.
		this.mContext = mContext;
		mTelephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		mConnectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		mWifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		if (mTelephonyManager != null) {
			// The device id is read once here, and getImeiNum reuses this value without asking the
			// TelephonyManager again.
			mImeiNum = mTelephonyManager.getDeviceId();
		}
		displayMetrics = mContext.getResources().getDisplayMetrics();
	}

	/**
	 * Network types
	 */
	public static final int NT_ETHERNET = 0;
	public static final int NT_WIFI = 2;
	public static final int NT_UNI_NET = 6;
	public static final int NT_CT_NET = 4;
	public static final int NT_UNI_WAP = 5;
	public static final int NT_CT_WAP = 3;
	public static final int NT_UNI_3G_WAP = 7;
	public static final int NT_UNI_3G_NET = 8;
	public static final int NT_TD_3G_WAP = 9;
	public static final int NT_TD_3G_NET = 10;
	public static final int NT_GPRS_NET = 11;
	public static final int NT_GPRS_WAP = 12;
	public static final int NT_OTHER = 15;
	public static final int NT_UNKNOWN = 16;

	public int getImeiNum() {
		try {
			byte[] temp = null;
			if (null != mImeiNum) {
				// Spaces are stripped before the ASCII encoding, and a null id becomes an empty
				// array.
				temp = mImeiNum.replace(" ", "").getBytes("ASCII");
			} else {
				temp = "".replace(" ", "").getBytes("ASCII");
			}
			// The static buffer is reallocated only when it is shorter than the new bytes, so
			// after a longer earlier id its length can exceed the bytes just copied.
			if (imeiNumber == null || imeiNumber.length < temp.length) {
				imeiNumber = new byte[temp.length];
			}
			System.arraycopy(temp, 0, imeiNumber, 0, temp.length);
			temp = null;
			// Returns 0 on success, and -1 only when the ASCII charset is unsupported.
			return 0;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public void toNetWork() {
		Intent mIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		mContext.startActivity(mIntent);
	}

	/** 得到屏幕的像素 */
	private DisplayMetrics displayMetrics = null;

	public void toNetWork(Context mContext) {
		// Unlike the no-argument form, this opens the general settings screen through the caller's
		// context.
		Intent intent = new Intent("android.settings.SETTINGS");
		mContext.startActivity(intent);
	}

	public int getScreenWidth() {
		return displayMetrics.widthPixels;
	}

	public int getScreenHeight() {
		return displayMetrics.heightPixels;
	}

	/** 得到屏幕尺寸(inch) */
	public double getDisplaySize(Activity mActivity) {
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Pixels divided by dots per inch give each side in inches. For 1080x1920 at 480 dpi,
		// 2.25² + 4.0² = 21.0625, whose root 4.589 is rounded to 4.6.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		double screenInches = Math.sqrt(x + y);
		// one decimal place
		DecimalFormat df = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));
		// The format uses Locale.US so the text has a decimal point, which Double.parseDouble can
		// read back in any default locale.
		return Double.parseDouble(df.format(screenInches));
	}

	public static String getOsVer() {
		String sRet = android.os.Build.VERSION.RELEASE;
		return (sRet != null) ? sRet : "unknown";
	}


	public static boolean isTabletDevice(Context context) {

		TelephonyManager telephony = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		int phoneType = telephony.getPhoneType();

		// A device without a phone radio reports PHONE_TYPE_NONE and counts as a tablet.
		if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
			// 平板
			return true;
		}
		return false;

	}
}
