/*
 * Java side of a native utility library, made almost entirely of static native methods. init
 * gathers the device IMEI, an app path, a key and a safe code into a CldJniInfo and returns the
 * result of handing it to initJniInfo. FileOpInfo is a plain block of counters for testFileOp. A
 * lazily created singleton is available from getInstance, though every method shown is static.
 */
package com.belbetra.apputils.jni;

import com.belbetra.device.CldPhoneManager;

public class CldAppUtilJni {
    public static class FileOpInfo {
    	public int iOS;
    	public int iOF;
    	public int iWS;
    	public int iWF;
    	public int iSS;
    	public int iSF;
    	public int iRS;
    	public int iRF;
    	public int iTS;
    	public int iTF;
    	public int iCS;
    	public int iCF;
    };
	
    private static CldAppUtilJni instance = null;

    private CldAppUtilJni() {}

    /**
     * synchronized makes the null check and the creation one step, so concurrent first callers
     * share a single instance.
     */
    public static synchronized CldAppUtilJni getInstance()
    {
    	if( null == instance ){
    		instance = new CldAppUtilJni();
    	}
    	return instance;
    }
    
    public static int init(String path, String key, String safeCode)
    {
    	CldJniInfo info = new CldJniInfo();
    	// info.imei, a 20-byte array, is passed to getImei, and getImei's return value is not
    	// used.
    	CldPhoneManager.getImei(info.imei);
    	info.appPath = path;
    	info.key = key;
    	info.safeCode = safeCode;
    	return initJniInfo(info);
    }
    

	public static native int getIntVersion();

	public static native String getVersion();

	public static native String getVersionDesc();

	public static native String getMapVersion();

	public static native int testFileOp(FileOpInfo funRet);
	
	public static native int convertGpsUtc(long rawUtc,long offset);
	
	public static native int getMapmodeCfg();
	
	public static native int getOnlineCfg();
	
	public static native String getProjectInfo();
	
	public static native String getProjectInfoEx();
	
	public static native int getVersionType();
	
	public static native int getSpCode();

	public static native String getNaviAgreement();
	
	public static native String convert2kcode(	double dLongitude,
												double dLatitude,
												double dHeight,
												int iCodeType);
	
	public static native String convert2mapcoord(	double dLongitude,              
													double dLatitude,               
													double dHeight,                 
													int iCodeType,                  
													int iLLFormat,                  
													int iCMCID,                     
													int iScale,                     
													int iSpeed,                     
													int iHeading,                   
													int iMapCoord);
	public static native int getChannelNo();

	public static native double getDistance(int sx, int sy, int ex,int ey);
	
	public static native int getMapLevelByScale( int scale);
	
	public static native int isAllowUpdate();
	
	/**
	 * Being protected, it is reached from outside this package and its subclasses only through
	 * init, which fills the CldJniInfo first.
	 */
	protected static native int initJniInfo(CldJniInfo jniInfo);

	public static native int getMapDisplayMode(int dateYear, int dateMon,
			int dateWeek, int dateDay, int timeHour, int timeMinute,
			int timeSecond, int longitude, int latitude);
	
	/**
	 * Holds what init passes to initJniInfo. imei is a fixed 20-byte buffer, and the strings stay
	 * null until init sets them.
	 */
	protected static class CldJniInfo {
		byte[] imei = new byte[20];
		String appPath = null;
		String key = null;
		String safeCode = null;
	}
}
