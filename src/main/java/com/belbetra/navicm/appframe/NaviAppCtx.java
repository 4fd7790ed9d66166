/*
 * Holds process-wide navigation state in static fields and resolves the storage root from which
 * every on-disk path here is built. getAppPath finds that root lazily. It first tries the path
 * saved in settings, kept only if the directory still contains the common resource file. Failing
 * that, it asks the phone storage helper, then persists whatever it accepts. The parameter,
 * resource, log, download, settings and sync paths all append a subdirectory or file name to that
 * root. The other members are plain setters and getters, or lazy caches filled once from native
 * config, the package manager or the map engine, and setAppContext must run before getters that
 * dereference the context.
 */
package com.belbetra.navicm.appframe;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.cm.navi.api.CldConvert;
import com.belbetra.device.CldPhoneStorage;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.util.CldFileSystem;
import com.belbetra.ols.api.CldKConfigAPI;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldPackage;

import hmi.packages.HPAppEnv;
import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPMathAPI;
import hmi.packages.HPSysEnv;

import java.io.File;

public class NaviAppCtx {

    private static final String TAG = "NaviAppCtx";
    
    // 导航程序安装包名
    private static final String NAVIAPK_NAME = "CldNaviCM.apk";
    // 导航一键包下载目录
    private final static String             DOWNLOAD_DIR              = "download";
    // 导航一键包所在目录
    private final static String             NAVIONE_DIR               = "NaviOne.CM";
    // 公共资源文件
    public final static String             COMMON_RES                = "commdata.ndz";	
    // 导航一键包参数文件所在目录
    private final static String             PARAMS_DIR                = "NaviParamsFile";
    // 导航一键包用户参数文件所在目录
    private final static String             USER_PARAMS_DIR           = "user";
    // 导航一键包资源文件所在目录
    private final static String             NAVIRES_DIR               = "resources";
    //导航一键参数日志所在目录
    private final static String             NAVILOG_DIR               = "log";
    // 系统设置参数
    private static String PREFERENCE_NAME                          = "com.belbetra.navicm.system";	
    /**
     * Settings key under which saveNaviOnePath stores, and readNaviOnePath reads back, the
     * resolved root directory.
     */
    private static String PKEY_NAVIONE_PATH                        = "navione_path";	
    // 整个系统的上下文
    private static Context mAppCtx = null;
    // 系统配置文件
    public static final String SYSSETTINGFILE               = "systemsetting.cld";
    public static final String SYNCHFILE   					= "synchlog.txt";
    /**
     * Base name, without directory or extension, that getSynchTxtFile wraps; it stays empty until
     * settSynchTxtFile is called.
     */
    public static String filePath    = "";
    // 导航一键包所在路径
    private static String mNaviOnePath = null;
    // 导航一键包URI
    private static String mNaviOneIntent = null;
    // 记录地图模式
    private static int mMapMode = -1;
    // 记录区县行政区划数据文件. 判断该地区是否有数据
    private static boolean bDistrictFileExist = false;
    // 是否使用分区域的地图数据
    private static boolean bUsePartMapData = false;
    // 是否有新版本的地图
    private static boolean bHasNewMapVer = false;
    // 默认地图版本号
    private static String mMapVersion = "31200B51T0H010A1";
    // 软件版本号
    private static String mAppVerion = null;

    // 存放成功配置后的SpCode
    private static int mSpCode = -1;
    
    /**
     * Filled only as a side effect of getAppVersion; it stays 0 until that lookup succeeds.
     */
    private static int mAppVerionCode = 0;

    private static int mAppStartType = 0;
    
    private static boolean mPlanType = false;//现在只有两种规划方式

    /**
     * 获取导航一键包所在路径<br> 
     */
    public static String getAppPath() {

        // A non-null cached value short-circuits every later call; a failed search leaves it null,
        // so the search runs again on the next call.
        if (mNaviOnePath != null) {
            return mNaviOnePath;
        } 
        mNaviOnePath = readNaviOnePath();
        if (TextUtils.isEmpty(mNaviOnePath)) {
            CldPhoneStorage phoneStorage = CldPhoneStorage.getInstance();
            // Fallback when no saved path survives validation: the storage helper is asked for a
            // location using the directory name and the common resource file name.
            mNaviOnePath = phoneStorage.getDesignationPath(NAVIONE_DIR, COMMON_RES);
            Log.i(TAG, "mNaviOnePath: " + mNaviOnePath);
            // From KitKat on, a candidate is kept only if its text contains the first storage card
            // path or the package name; anything else is discarded and the method returns null.
            if(!TextUtils.isEmpty(mNaviOnePath) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            	String builtin = phoneStorage.getStorageCardPaths().get(0);
            	String pkgName = CldPackage.getPackageName();
            	CldLog.d("builtin: " + builtin + ", pkgName: " + pkgName);
            	if(!mNaviOnePath.contains(builtin) && !mNaviOnePath.contains(pkgName)){
            		mNaviOnePath = null;
            	}
            }
            // Only a non-empty result is saved, so a miss is never written to settings.
            if (!TextUtils.isEmpty(mNaviOnePath)) {
                saveNaviOnePath(mNaviOnePath);
            }
        }
        return mNaviOnePath;
    }

    /**
     * 获取指定的导航一键包目录<br> 
     * <P>根据sd卡位置拼接处当前应用的默认目录，如a:/NaviOne.CM</P>
     */
    public static String getNaviOnePath(String strSdCardPath) {
        return strSdCardPath + "/" + NAVIONE_DIR;
    }

    /**
     * 获取用户参数目录<br>
     */
    public static String getUserParamFilePath() {
        return getAppParamFilePath() + "/" + USER_PARAMS_DIR;
    }

    public static String getPrivateDataPath() {
        // Built from the package name, so getAppContext must already be set or this throws.
        return "/data/data/" + getAppContext().getPackageName();
    }

    /**
     * 获取参数目录<br>
     */
    public static String getAppParamFilePath() {
        return getAppPath() + "/" + PARAMS_DIR;
    }

    /**
     * 获取导航一键包资源文件所在路径<br> 
     */
    public static String getAppResFilePath() {
        return getAppPath() + "/" + NAVIRES_DIR;
    }

    /**
     * 获取日志文件所在路径<br>
     */
    public static String getAppLogFilePath() {

        String path = getAppPath();
        // Unlike the other path getters, an unresolved root yields null here instead of a joined
        // string.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        path += "/" + NAVILOG_DIR;
        File file = new File(path);
        // Creates the log directory on demand; the result of mkdirs is not checked, so the
        // returned path may still not exist.
        if(!file.exists()){
            file.mkdirs();
        }
        return path;
    }
    
    /**
     * 下载文件存放目录 <br>
     */
    public static String getAppDownloadFilePath() {
        return getAppPath() + File.separator + DOWNLOAD_DIR;

    }

    /**
     * 保存系统启动时的上下文
     */
    public static void setAppContext(Context pAppCtx) {
        mAppCtx = pAppCtx;
    }

    /**
     * 拿到系统的上下文
     */
    public static Context getAppContext() {
        return mAppCtx;
    }

    /**
     * [获得当前Ui的Context] <br>
     * 
     */
    public static Context getCurrentContext() {
        Context curContext = HFModesManager.getContext();
        // Prefers the context of the current UI mode and falls back to the application context
        // when that is null.
        curContext = (null != curContext) ? curContext : mAppCtx;
        return curContext;
    }

    /**
     * 获取系统存储的数据名<br>
     */
    public static String getAppPreferenceName() {
        return PREFERENCE_NAME;
    }

    /**
     * 获取HPAPI系统环境<br>
     */
    public static HPSysEnv getHPSysEnv() {
        return HPAppEnv.getSysEnv();
    }

    /**
     * 读取设置中的导航一键包目录<br>
     */
    private static String readNaviOnePath() {
        String strNaviOnePath = null;

        try {
            // A stored path is accepted only when its directory still contains the common resource
            // file; otherwise null makes getAppPath search again.
            strNaviOnePath = CldSetting.getString(PKEY_NAVIONE_PATH, null);

            if (strNaviOnePath != null) {
                File fileNaviOne = new File(strNaviOnePath);
                if (CldFileSystem.findFileInDirectory(fileNaviOne, COMMON_RES)) {
                    strNaviOnePath = fileNaviOne.getAbsolutePath();
                } else {
                    strNaviOnePath = null;
                }
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so callers only ever receive a string or null.
            e.printStackTrace();
        }

        return strNaviOnePath;
    }

    /**
     * [保存大一键包路径地址] <br>
     * @param naviOnePath
     */
    public static void saveNaviOnePath(String naviOnePath) {
        // memory
        mNaviOnePath = naviOnePath;
        // storage.
        try {
            // The in-memory copy is already updated, so a failed settings write only loses the
            // value across restarts.
            CldSetting.put(PKEY_NAVIONE_PATH, naviOnePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * [获得系统配置文件路径] <br>
     * 
     */
    public static String getSystemDataFilePath() {
        return getAppParamFilePath() + "/" + SYSSETTINGFILE;
    }

    /**
     * [获得同步文件路径] <br>
     * 
     */
    public static String getSynchDataFilePath() {
        return getAppParamFilePath() + "/" + SYNCHFILE;
    }

    /**
     *[设置同步文件] <br>
     *  
     */
    public static void settSynchTxtFile(String str) {
        filePath = str;
    }

    /**
     * [获得同步文件] <br>
     * 
     */
    public static String getSynchTxtFile() {
        // Example: after settSynchTxtFile("abc") this returns the parameter directory plus
        // "/abc.txt"; before any call the name part is empty, giving "/.txt".
        return getAppParamFilePath() + "/" + filePath + ".txt";
    }

    /**
     * [设置启动导航传入的参数] <br>
     * 
     */
    public static void setAppIntentData(String str) {
        mNaviOneIntent = str;
        Log.v(TAG, "setAppIntentData: " + mNaviOneIntent);
    }

    /**
     * [获取启动导航传入的参数] <br>
     * 
     */
    public static String getAppIntentData() {
        return mNaviOneIntent;
    }

    /**
     * [判断是否支持在线功能] <br>
     * 
     */
    public static boolean isSupportOnline() {
        return true;
    }

    /**
     * Description: 获取地图模式
     */
    public static int getMapMode() {
        if (-1 == mMapMode) {
            // Native config is queried only while the cache holds -1; if native config itself
            // returns -1, the query repeats on each call.
            mMapMode = CldAppUtilJni.getMapmodeCfg();
        }
        // 配置值为0、1时原样返回，其余都视为2
        return ((mMapMode == 0) ? 0 : ((1 == mMapMode) ? 1 : 2));
    }

    /**
     * [获取当前导航的APK文件名] <br>
     * 
     */
    public static String getNaviApkFileName() {
        return NAVIAPK_NAME;
    }

    /**
     * 
     *Description: <br>判断是否能够进行K用户信息的相关操作
     */
    public static boolean isSupportRcKuser() {
        return isSupportOnline();
    }

    /**
     * Description:
     * <ul>
     * <li>设置当前区划文件是否有效</li>
     * </ul>
     * @param	bExist
     *						true - 有, false - 无
     */
    public static void setDistrictFileExist(boolean bExist) {
        bDistrictFileExist = bExist;
    }

    /**
     * Description:
     * <ul>
     * <li>判断区划文件是否有效，true - 有文件，false - 无文件</li>
     * </ul>
     * @return	true or false
     */
    public static boolean isDistrictFileExist() {
        return bDistrictFileExist;
    }

    /**
     * Description:
     * <ul>
     * <li>设置当前地图版本是否使用分区域的版本</li>
     * </ul>
     * @param	bUsePartMap
     *						true or false
     */
    public static void setUsePartMapData(boolean bUsePartMap) {
        bUsePartMapData = bUsePartMap;
    }

    /**
     * Description:
     * <ul>
     * <li>判断地图版本是否使用分区域的版本</li>
     * </ul>
     * @return	true or false
     */
    public static boolean isUsePartMapData() {
        return bUsePartMapData;
    }

    /**
     * Description:
     * <ul>
     * <li>判断该点所在区县的离线地图是否存在</li>
     * </ul>
     * @param	in_tPoint
     * 					坐标点
     * @param	in_out_districtId
     * 					区县id
     */
    public static boolean isOfflineMapExist(HPDefine.HPWPoint in_tPoint, HPDefine.HPLongResult in_out_districtId) {
        // Without the district file flag set, the engine is not queried and the answer is false.
        if (bDistrictFileExist) {
            HPCommonAPI commapi = getHPSysEnv().getCommonAPI();
            // Only a result of exactly 1 counts as present; the district id holder is passed
            // straight through to the engine call.
            int fallinPackages = commapi.fallinPackages(in_tPoint, in_out_districtId);
            if (fallinPackages == 1) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Description:
     * <ul>
     * <li>当前地图版本是否还是最新的</li>
     * </ul>
     * @param 	 mapver
     * 					0 - 表示相等
     * 					-1- 表示小于
     * 					1 - 表示大于
     * 					-2 - 表示参数错误
     */
    public static int compareWithCurrentMapver(String mapver) {
        // The current version either passed setCurrentMapVer's length check or is the 16-character
        // default, so a -2 here comes from the argument.
        return compareMapver(mapver, mMapVersion);
    }

    
    /**
     *
     *Description: 比较两个版本的区域地图版本
     */
    public static int compareMapver(String mapver1, String mapver2) {
        // Either string being empty, or having a length other than 7 or 16, makes the comparison
        // invalid.
        if ((TextUtils.isEmpty(mapver1) || ((7 != mapver1.length()) 
                        && (16 != mapver1.length()))) || ((TextUtils.isEmpty(mapver2)) || ((7 != mapver2.length()) 
                        && (16 != mapver2.length())))) {
            return -2;
        }

        String mapVer = mapver1;
        int intMapVer1 = 0;
        mapVer = mapVer.toUpperCase();

        if (7 == mapVer.length()) {
            // Works on raw UTF-16 char codes after upper-casing, so letter case is ignored;
            // example: chars 3, 5 and 6 being '1', 'A' and 'B' give (65*36+66)*10+49 = 24109.
            intMapVer1 = (mapVer.charAt(5) * 36 + mapVer.charAt(6)) * 10 + mapVer.charAt(3);
        } else {
            // The 16-character form reads chars 9, 10 and 7, in the same roles as 5, 6 and 3 of
            // the 7-character form, so a short and a long version can be compared with each other.
            intMapVer1 = (mapVer.charAt(9) * 36 + mapVer.charAt(10)) * 10 + mapVer.charAt(7);
        }

        mapVer = mapver2;
        int intMapVer2 = 0;
        mapVer = mapVer.toUpperCase();

        if (7 == mapVer.length()) {
            intMapVer2 = (mapVer.charAt(5) * 36 + mapVer.charAt(6)) * 10 + mapVer.charAt(3);
        } else {
            intMapVer2 = (mapVer.charAt(9) * 36 + mapVer.charAt(10)) * 10 + mapVer.charAt(7);
        }

        // Returns -1, 0 or 1 as mapver1's number is below, equal to or above mapver2's.
        return (intMapVer1 < intMapVer2) ? -1 : ((intMapVer1 == intMapVer2) ? 0 : 1);
    }

    /**
     * Description:
     * <ul>
     * <li>设置当前地图版本号</li>
     * </ul>
     * @param 	mapver
     * 						地图版本号
     */
    public static void setCurrentMapVer(String mapver) {
        // Strings of a wrong length are ignored silently, keeping the previous version.
        if (TextUtils.isEmpty(mapver)
                || ((7 != mapver.length()) && (16 != mapver.length()))) {
            return;
        } 
        mMapVersion = mapver;
    }

    /**
     * Description:
     * <ul>
     * <li>返回当前地图版本号</li>
     * </ul>
     * @return	地图版本号
     */
    public static String getCurrentMapVer() {
        return mMapVersion;
    }

    /**
     * 
     * Description:
     * <ul>
     * <li>返回spcode</li>
     * </ul>
     */
    public static int getSpCode() {
        // Negative means not yet loaded; a negative native result is queried again on the next
        // call.
        if (mSpCode < 0) {
            mSpCode = CldAppUtilJni.getSpCode();
        }
        return mSpCode;
    }

    /**
     * Description:
     * <ul>
     * <li>设置是否有新版本的地图</li>
     * </ul>
     * @param	bNew
     * 					true - 有新版本
     * 					false - 没有新版本
     */
    public static void setNewMapVer(boolean bNew) {
        bHasNewMapVer = bNew;
    }

    /**
     * Description:
     * <ul>
     * <li>判断是否有新版本的地图</li>
     * </ul>
     */
    public static boolean hasNewMapVer() {
        return bHasNewMapVer;
    }

    /**
     * 
     * Description:
     * <ul>
     * <li>ols是否打开了友盟分享的功能</li>
     * </ul>
     */
    public static boolean isSupportUMengShare() {
        // A nonzero server switch 12 enables sharing; it is read on every call, not cached.
        return 0 != CldKConfigAPI.getInstance().getSvrSwitch(12);
    }

    /**
     * 
     * Description: 获取软件版本号
     */
    public static String getAppVersion() {
        // Name and code are loaded together once. A missing context returns null. A lookup failure
        // stores an empty name, so the lookup is retried on the next call.
        if (TextUtils.isEmpty(mAppVerion) && null != mAppCtx) {
            try {
                PackageInfo pi = mAppCtx.getPackageManager().getPackageInfo(
                        mAppCtx.getPackageName(), 0);
                mAppVerion = pi.versionName;
                mAppVerionCode = pi.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                mAppVerion = "";
            }
        }
        return mAppVerion;
    }
    
    public static int getAppVersionCode() {
        // Called only to fill mAppVerionCode; the code stays 0 if the context is unset or the
        // package lookup fails.
        getAppVersion();
        return mAppVerionCode;
    }
    
    public static void setAppStartType(int startType){
    	mAppStartType = startType;
    }
    
    public static int getAppStartType(){
    	return mAppStartType;
    }
    
    public static void setPlanType(boolean planType) {
        mPlanType = planType;
    }
        
    public static boolean getPlanType() {        
        return mPlanType;
    }
    /**
     * Seventeen slots indexed by the map scale index; 0 means that scale has not been measured
     * yet.
     */
    private static double scaleRatioValue[] = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};//地图比例尺与实际距离的运算值
    public static double getScaleRatioValue(int index){
    	// Returns 0.0 for scales that setScaleRatioValue has not measured; the index must lie
    	// within the array.
    	return scaleRatioValue[index];
    }
    public static void setScaleRatioValue(){
    	// Only the current scale level is measured, so each level is filled the first time the map
    	// is shown at it.
    	int index = NaviAppCtx.getHPSysEnv().getMapView().getScaleIndex();
    	// 当前比例尺尚未计算过时才计算
    	if(NaviAppCtx.getScaleRatioValue(index) == 0.0){
    		HPDefine.HPWPoint pCenter = new HPDefine.HPWPoint();
    		NaviAppCtx.getHPSysEnv().getMapView().getCenter(0, pCenter);
		    // The world center is converted to screen space so that a horizontal pixel span around
		    // it can be mapped back to world coordinates.
		    HPDefine.HPPoint vpPoint = CldConvert.world2Screen(pCenter.getX(), pCenter.getY());//把中心位置的经纬度转为屏幕坐标
			if (vpPoint != null) {
				//X坐标距离减200,Y坐标不变
				HPDefine.HPWPoint fromPoint = CldConvert.screen2World(vpPoint.getX() - 200, vpPoint.getY());
				//X坐标距离加200,Y坐标不变
				HPDefine.HPPoint tempPoint = new HPDefine.HPPoint();
				tempPoint.setXY(vpPoint.getX() + 200, vpPoint.getY());
				HPDefine.HPWPoint toPoint = CldConvert.screen2World(tempPoint.getX(), tempPoint.getY());
				if(fromPoint != null && toPoint != null){
					HPMathAPI pMathApsi = NaviAppCtx.getHPSysEnv().getMathAPI();
		    		// World coordinates are truncated to int before the distance in metres is
		    		// computed.
		    		float dis = (float) pMathApsi.getLengthByMeter((int)fromPoint.getX(), (int)fromPoint.getY(), 
		    				(int)toPoint.getX(), (int)toPoint.getY());
		    		// Pixels per metre over the 400-pixel span; example: if the span covers 2000
		    		// m, the slot holds 0.2. A failed screen conversion leaves the slot at 0, so
		    		// it is tried again later.
		    		scaleRatioValue[index] = 400.0 / dis;//400像素;
		    		
				}
			}
    	}
    }

}
