/*
 * Reads device, SIM and cell identifiers and screen data through the platform telephony and
 * display services, returning fixed fallbacks such as "unknown", "" or 0 when a value cannot be
 * read. Telephony reads are gated by the privacy-policy flag through isPermissionGranted. Most of
 * them also need the TelephonyManager cached by init() or getImei, and the screen getters need the
 * metrics init() caches. getImei builds a device ID through a chain of fallbacks and caches it in
 * mImeiNum; an optional IReplaceFunc can override it.
 */
package com.belbetra.device;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.belbetra.base.CldBase;
import com.belbetra.log.CldLog;
import com.belbetra.utils.CldAlg;
import com.belbetra.utils.CldPackage;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

public class CldPhoneManager {
	public static final int	PROVIDER_UNKNOWN = 0;
	public static final int	PROVIDER_CHINAMOBILE = 1;
	public static final int	PROVIDER_CHINAUNICOM = 2;
	public static final int	PROVIDER_CHINATELECOM = 3;
	
	private static DisplayMetrics displayMetrics;
	private static TelephonyManager mTelephonyManager;
	private static String mImeiNum;
	/**
	 * Optional override consulted first by getImei.
	 */
	private static IReplaceFunc mReplanceFunc;
	
	public static void init() {
		// Runs only once: a non-null manager means initialization already happened, so later calls
		// change nothing.
		if (mTelephonyManager == null) {
			Context context = CldBase.getAppContext();
			mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			try {
				if (isPermissionGranted()) {
				   mImeiNum = mTelephonyManager.getDeviceId();
				}
			} catch(Exception e) {
				// A failed device-ID read leaves the cache as "unknown", which getImei treats as
				// invalid and retries.
				mImeiNum = "unknown";
			}
			Resources resources = context.getResources();
			displayMetrics = resources.getDisplayMetrics();
		}
	}
	
	
	public static boolean isPermissionGranted(){
		// Reflects only the privacy-policy flag.
		if(!CldPhoneManager.isAgreePrivacypolicy()) {
			return false;
		}
		return true;
	}
	/**
	 * 获取imei保存到数据中
	 * @param imeiAsc ASC
	 * @return true:成功获取
	 */
	public static boolean getImei(byte[] imeiAsc) {
		try {
			String imei = getImei();
			byte[] imeiTemp = imei.getBytes("ASCII");
			int nNeedLen = imeiTemp.length;
			// Copies at most one byte fewer than the buffer length. A 15-character ID copies 14
			// bytes into a 15-byte buffer and all 15 into a 16-byte buffer; a 1-byte buffer gets
			// nothing. Bytes past the copy keep the caller's values, and a null ID or buffer
			// throws inside the try, giving false.
			if(imeiAsc.length <= nNeedLen){
				nNeedLen = imeiAsc.length - 1;
			}
			if(nNeedLen > 0)
			{
				System.arraycopy(imeiTemp, 0, imeiAsc, 0, nNeedLen);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 获取机器imsi/imel
	 * 逻辑：
	 * 0.设置了替换函数且其返回非空时，直接返回该值
	 * 1.未同意隐私政策，直接返回unknown
	 * 2.有READ_PHONE_STATE权限时取设备ID
	 * 3.设备ID无效时，取md5(Android Id + SERIAL)的中间16位
	 * 4.以上都无效，返回MMCInfo序列号，没有则用MAC地址或蓝牙地址
	 * @return
	 */
	public static String getImei() {
		// A non-empty value from the override wins and is not cached.
		if(mReplanceFunc!=null){
			String temp = mReplanceFunc.getImei();
			if(!TextUtils.isEmpty(temp)){
				return temp;
			}
		}

		// Without agreement the cache is overwritten with "unknown", so agreeing later forces a
		// fresh lookup.
		if (!isPermissionGranted()) { // 隐私政策授权情况下
			mImeiNum = "unknown";
			return "unknown";
		}

		// An ID counts as invalid when it is empty, "unknown", or contains a run of fourteen
		// zeros. A valid cached ID skips all lookups.
		if (TextUtils.isEmpty(mImeiNum) || mImeiNum.equals("unknown") || mImeiNum.contains("00000000000000")) {
			Context context = CldBase.getAppContext();
			try {
				mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (CldPackage.checkPermission("android.permission.READ_PHONE_STATE")) {
					mImeiNum = mTelephonyManager.getDeviceId();
				}

				if (TextUtils.isEmpty(mImeiNum) || mImeiNum.equals("unknown") || mImeiNum.contains("00000000000000")) {
					String Id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
					String serial = android.os.Build.SERIAL;
					if (serial == null) {
						serial = "";
					}

					if (!TextUtils.isEmpty(Id) && !Id.equals("unknown") && !Id.contains("00000000000000")) {
						// Fallback: the MD5 hex of Android ID plus serial, keeping characters 8 to
						// 23 (16 characters) in lower case. It is skipped when the Android ID
						// itself is invalid.
						mImeiNum = CldAlg.getMd5((Id + serial).getBytes()).substring(8, 24).toLowerCase();
					}
				}
				Log.i("CLD", "get imei result: " + mImeiNum);
			} catch (Exception e) {
				mImeiNum = "unknown";
				CldLog.e("CldPhoneManager", "getImei " + e.toString());
			}
		}

		// Last resorts: the storage card serial, else the MAC address, else the Bluetooth address
		// when the MAC is empty or all zeros. Colons become 'Z', so "AA:BB" becomes "AAZBB";
		// exceptions here leave the value as it was.
		if (TextUtils.isEmpty(mImeiNum) || mImeiNum.equals("unknown") || mImeiNum.contains("00000000000000")) {
			CldPhoneStorage.MMCInfo mmcInfo = CldPhoneStorage.getInstance().getMMCInfo();

			if (mmcInfo != null) {
				mImeiNum = mmcInfo.serial;
			} else {
				try {
					mImeiNum = CldPhoneNet.getMacAddress();
					if (TextUtils.isEmpty(mImeiNum) || mImeiNum.equals("00:00:00:00:00:00")) {
						mImeiNum = CldPhoneNet.getBluetoothAddress();
					}
					mImeiNum = mImeiNum.replace(":", "Z");
				} catch (Exception e) {

				}
			}
		}
		if (!TextUtils.isEmpty(mImeiNum)) {
			// Spaces are stripped from any non-empty result before it is cached and returned.
			mImeiNum = mImeiNum.replace(" ", "");
		}
		return mImeiNum;
	}


	public static String getSimOperator() {
	//    Returns the MCC+MNC (mobile country code + mobile network code)
		String s = "unknown";
		// Yields "unknown" when the manager is missing, agreement is absent or the call throws.
		try{
			if (mTelephonyManager!=null && isPermissionGranted()) {
				s = mTelephonyManager.getSimOperator();
			}
		} catch(Exception e) {
		}
		return s;
	}

	public static int getServiceProvider() {
		int nProvider = PROVIDER_UNKNOWN;
	 	String sImsi = getSimOperator();
		
		// Matches country code 460 and a network code: 00, 02 or 07 give 1, 01 gives 2, and 03 or
		// 99 give 3. For example "46003" yields 3, while "unknown" or any other code leaves 0.
		if (!TextUtils.isEmpty(sImsi)) {
			char[] tel = sImsi.toCharArray();
			// 460+00: china mobile 中国移动
			if (tel[0] == '4' && tel[1] == '6' && tel[2] == '0') {
				if (tel[3] == '0' && (tel[4] == '0' || tel[4] == '2')) {
					nProvider = PROVIDER_CHINAMOBILE;
				} 
				
				// 460+03: china telecom 中国电信
				if ((tel[3] == '0' && tel[4] == '3') || 
					(tel[3] == '9' && tel[4] == '9')) {
					nProvider = PROVIDER_CHINATELECOM;
				} 
				
				// 460+01: china unicom 中国联通
				if ((tel[3] == '0' && tel[4] == '1')) {
					nProvider = PROVIDER_CHINAUNICOM;
				}
				
				// 460+07: china mobile 中国移动
				if (tel[3] == '0' && tel[4] == '7') {
					nProvider = PROVIDER_CHINAMOBILE;
				}
			}
		}
		return nProvider;
	}

	public static String getImsi() {
	    String imsi;	
		// Falls back to "unknown" under the same conditions as getSimOperator.
		try{
			if (mTelephonyManager!=null && isPermissionGranted()) {
		    	imsi = mTelephonyManager.getSubscriberId();
			}else{
		    	imsi = "unknown";
			}
		}
		catch(Exception e)
		{
	    	imsi = "unknown";
		}

		return imsi;
	}

	public static String getPhoneModel() {
	    String phoneModel;
	    phoneModel = Build.MODEL;
	    if (TextUtils.isEmpty(phoneModel))
	    	phoneModel = "unknown";
	    
	    return phoneModel;
	}
	
	/**
	 *	获取iccid到数组中 ，iccid一般长度为23
	 * @param iccidAsc ，ASC码
	 * @return 序列号
	 */
	public static boolean getSimSerialNumber(byte[] iccidAsc){
		if (!isPermissionGranted()){
			return false;
		}
		boolean bResult = true;
		try {
	    	String  strIccid = getSimSerialNumber();
	    	byte[] bIccid = strIccid.getBytes("ASCII");
	    	// Copies every ASCII byte of the ICCID, or of "unknown" when unavailable, so the
	    	// buffer must be at least that long. Only an encoding failure is turned into false.
	    	System.arraycopy(bIccid, 0, iccidAsc, 0, bIccid.length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			bResult = false;
		}
		return bResult;
	}
	
	/**
	 * 获取手机的Iccid，SIM卡唯一标示码，全球唯一，一般长度为23
	 * @return
	 */
	public static String getSimSerialNumber(){
		// Returns the ICCID with spaces removed, or "unknown" when it is unavailable, empty or the
		// call throws.
		String serial = "unknown";
		if (mTelephonyManager == null || !isPermissionGranted()) {
			return serial;
		}

		try {
	    	String iccid = mTelephonyManager.getSimSerialNumber();
	    	if(!TextUtils.isEmpty(iccid)){
		    	iccid = iccid.replace(" ", "");
	    	serial = iccid;
	    	}
		} catch (Exception exception) {

		}

		return serial;
	}
	
	public static String getOSVersion()
	{
		String version = Build.VERSION.RELEASE;
		
		String unknown = "unknow";
		if (!TextUtils.isEmpty(version))
			return version;
		
		return unknown;
	}
	
	public static String getSDKVersion()
	{
		String oldversion = String.valueOf(Build.VERSION.SDK_INT);
		String unknown = "unknow";
		if (!TextUtils.isEmpty(oldversion))
		{
			return oldversion;
		}
			
		return unknown;
	}
	
	public static int getScreenWidth() {
		// init() must have cached the metrics first.
		return displayMetrics.widthPixels;
	}

	public static int getScreenHeight() {
		return displayMetrics.heightPixels;
	}

	public static double getDisplaySize(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Diagonal in inches from pixels over dpi per axis, rounded to one decimal. For example,
		// 1080x1920 at 480 dpi gives sqrt(2.25² + 4²) ≈ 4.59, returned as 4.6. The US locale keeps
		// '.' as the separator so parseDouble accepts the text.
		double x = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
		double y = Math.pow(metrics.heightPixels / metrics.ydpi, 2);
		double screenInches = Math.sqrt(x + y); // Size in inches

		DecimalFormat myformat = new DecimalFormat("#.0", new java.text.DecimalFormatSymbols(java.util.Locale.US));
		return Double.parseDouble(myformat.format(screenInches));
	}
	
	/**
	 * 判断PCandroid
	 * @param context
	 * @return true = PCandroid
	 */
	public static boolean isTabletDevice(Context context){
		if(!isPermissionGranted())
			return false;
		
		try
		{
			TelephonyManager tm=(TelephonyManager)  context.getSystemService(Context.TELEPHONY_SERVICE);
			// A device with no phone radio type is treated as a tablet; any failure or missing
			// agreement gives false.
			int phoneType=tm.getPhoneType();
			if(phoneType==TelephonyManager.PHONE_TYPE_NONE)
				return true;
		}
		catch (Exception e)
		{
			return false;
		}
			
		return false;		
	}
	
	
	/**
	 * 获取SIM卡状态
	 * 
	 * @return 0 SIM_STATE_UNKNOWN 未知状态（未同意隐私政策或无法获取TelephonyManager实例）
	 *         1 SIM_STATE_ABSENT 无SIM卡状态
	 *         2 SIM_STATE_PUK_REQUIRED 需要PUK（SIM卡被PUK锁定）
	 *         3 SIM_STATE_PIN_REQUIRED 需要PIN码（SIM卡被PIN锁定）
	 *         4 SIM_STATE_NETWORK_LOCKED 需要网络锁定（SIM卡被网络锁定）
	 *         5 SIM_STATE_READY 就绪状态（SIM卡状态正常）
	 */
	public static int getSimState() {
		if (!isPermissionGranted()){
			return 0;
		}
		// Stays 0 when the manager is absent or the call throws.
		int nSimState = 0;
		if (mTelephonyManager != null) {
			try {
				nSimState = mTelephonyManager.getSimState();
			} catch(Exception e) {

			}
		}
		
		return nSimState;
	}
	
	/**
	 * 判断SIM卡是否在位就绪状态
	 * @return true = 有SIM卡并就绪
	 */
	public static boolean isSimReady() {
		if (!isPermissionGranted()){
			return false;
		}
		int nSimState = getSimState();
		return (TelephonyManager.SIM_STATE_READY == nSimState);
	}
	
	public static int getGsmCellid() {
		if (!isPermissionGranted()){
			return 0;
		}
		int nCellId = 0;
		if (mTelephonyManager != null) {
			try {				
				// On a non-GSM network the cast throws; the exception is caught and 0 is returned.
				GsmCellLocation gcl = (GsmCellLocation) mTelephonyManager.getCellLocation();
				
				if(gcl != null)
					nCellId = gcl.getCid();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return nCellId;
	}
	
	public static int getGsmLac() {
		if (!isPermissionGranted()){
			return 0;
		}
		int nLac = 0;
		if (mTelephonyManager != null) {
			try {				
				GsmCellLocation gcl = (GsmCellLocation) mTelephonyManager.getCellLocation();
				
				if(gcl != null)
					nLac = gcl.getLac();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return nLac;
	}
	
	/** The first GSM cell in the phone's list that it is not registered on, or null. */
	private static CellInfoGsm getGsmNeighbour() {
		if (!isPermissionGranted()){
			return null;
		}
		// Callers catch any exception thrown here, such as from a null manager or cell list, and
		// fall back to 0.
		for (CellInfo info : mTelephonyManager.getAllCellInfo()) {
			if (info instanceof CellInfoGsm && !info.isRegistered()) {
				return (CellInfoGsm) info;
			}
		}
		return null;
	}

	public static int getGsmNBCid() {
		int nCid = 0;
		try {
			CellInfoGsm gcl = getGsmNeighbour();
			if (gcl != null)
				nCid = gcl.getCellIdentity().getCid();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return nCid;
	}
	
	public static int getGsmNBRssi() {
		int nRssi = 0;
		try {
			CellInfoGsm gcl = getGsmNeighbour();
			if (gcl != null)
				nRssi = gcl.getCellSignalStrength().getAsuLevel();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return nRssi;
	}
	
	public static String getPhoneNumber() {
		if (!isPermissionGranted()){
			return "";
		}
		String phoneNum = "";
		// Empty string when agreement is missing or the call throws.
		try {
	    	phoneNum = mTelephonyManager.getLine1Number();
		} catch (Exception exception) {
	    	phoneNum = "";
		}
		
		return phoneNum;
	}

	/**
	 * 获取基站CID（适用于GSM,CDMA）
	 * 
	 * @return
	 */
	public static int getCID() {

		if (!isPermissionGranted()) {
			return 0;
		}
		int nCid = 0;
		if (mTelephonyManager != null) {
			try {
				CellLocation cl = mTelephonyManager.getCellLocation();
				// GSM gives the cell ID and CDMA the base station ID; other location types, or
				// none, leave 0.
				if (cl instanceof GsmCellLocation) {
					GsmCellLocation gsmClInfo = (GsmCellLocation) cl;
					if (gsmClInfo != null) {
						nCid = gsmClInfo.getCid();
					}
				} else if (cl instanceof CdmaCellLocation) {
					CdmaCellLocation cdmaClInfo = (CdmaCellLocation) cl;
					if (cdmaClInfo != null) {
						nCid = cdmaClInfo.getBaseStationId();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return nCid;
	}

	/**
	 * 获取位置区ID（适用于GSM,CDMA）
	 * 
	 * @return
	 */
	public static int getLAC() {

		if (!isPermissionGranted()) {
			return 0;
		}
		int nLac = 0;
		if (mTelephonyManager != null) {
			try {
				CellLocation cl = mTelephonyManager.getCellLocation();
				// GSM gives the location area code and CDMA the network ID; other types leave 0.
				if (cl instanceof GsmCellLocation) {
					GsmCellLocation gsmClInfo = (GsmCellLocation) cl;
					if (gsmClInfo != null) {
						nLac = gsmClInfo.getLac();
					}
				} else if (cl instanceof CdmaCellLocation) {
					CdmaCellLocation cdmaClInfo = (CdmaCellLocation) cl;
					if (cdmaClInfo != null) {
						nLac = cdmaClInfo.getNetworkId();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return nLac;
	}
	
	
	public static TelephonyManager getTm(){
		return mTelephonyManager;
	}
	
	/**
	 * @return ABC:XYZ形式的名字，其中半角空格替换为下划线
	 */
	public static String getDeviceName() {
    	String manufacturer = Build.MANUFACTURER;
    	String model = Build.MODEL;
    	String returnStr = "";
    	// When the model already starts with the manufacturer it is used alone; otherwise the
    	// result is "Manufacturer:model". For example, "acme" and "X 1" give "Acme:X_1".
    	if (model.startsWith(manufacturer)) {
    		returnStr = capitalize(model);
    	} else {
    		returnStr = capitalize(manufacturer) + ":" + model;
    	}
    	returnStr = returnStr.replace(" ", "_");
    	return returnStr;
 	}

	private static String capitalize(String s) {
		if (TextUtils.isEmpty(s)) {
			return "";
		}
		// Only the first character is upper-cased; empty or null input gives "".
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	/**
	 * 设置IMEI号码的替换函数
	 * */
	public static void setReplaceFunc(IReplaceFunc func) {
		mReplanceFunc = func;
	}

	/**
	 *  获取替换函数的接口
	 * */
	public interface IReplaceFunc {
		String getImei();
	}

   /**
    * 获取用户是否同意隐私政策
    * @return
    */
   public static boolean isAgreePrivacypolicy(){
       return mAgreePrivacypolicy;
   }

   /**
    * Defaults to agreed, and gates every telephony read through isPermissionGranted.
    */
   private static boolean mAgreePrivacypolicy = true;

   /**
    * 设置隐私政策
    * @param agree
    */
   public static void agreePrivacypolicy(boolean agree){
       // Does not clear cached values; the next getImei call does so when agreement is withdrawn.
       mAgreePrivacypolicy = agree;

       CldLog.d("agreePrivacypolicy = " + mAgreePrivacypolicy);
   }

}
