/*
 * Holds app-wide static state for the navigation app: the context, storage paths, start-up data, a
 * mode-name-to-class registry, project parameters and the channel number. Several getters fill
 * their cache on first use from CldNvBaseEnv, JNI or the channel reader, and return the cached
 * value afterwards. setAppPath clears the cached map data path so that it is rebuilt from the new
 * path. setAppContext must run before getChannelNo, because the channel is read through the stored
 * context.
 */
package com.belbetra.cm.frame;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import cld.navi.mainframe.R;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.cm.launch.util.CldCustomVerUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.utils.CldNumber;
import com.leon.channel.helper.ChannelReaderUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CldNaviCtx {

    private static Context mAppCtx;
    private static String mAppPath;
    private static String mNaviOneIntent;
    private static int mAppStartType;
    /**
     * -1 means the code has not been read yet. getSpCode fills it on first use.
     */
    private static int mSpCode = -1;
    private static StdCall mStdCall;
    private static boolean mPlanType;
    /**
     * getModeMap returns this map itself, so entries that callers add through it are exactly what
     * getClass looks up.
     */
    private static final HashMap<String, Class<?>> mModeMap = new HashMap<String, Class<?>>();
    private static Application application;
    private static boolean bHasNewMapVer;
    /**
     * Null until getMapdataRootPath builds it. setAppPath resets it to null.
     */
    private static String mMapDataPath = null;
    /**
     * -1 means the channel has not been read yet. getChannelNo fills it on first use.
     */
    private static int mChannelNo = -1;
    private static final String NAVIAPK_NAME = "CldNaviCM.apk";
    /**
     * A LinkedHashMap keeps the tokens in the order initFaceMap inserted them.
     */
    public static Map<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();
    
    
    
    public static boolean isFirstLocSuccess() {
		return isFirstLocSuccess;
	}

	public static void setFirstLocSuccess(boolean isFirstLocSuccess) {
		CldNaviCtx.isFirstLocSuccess = isFirstLocSuccess;
	}

	public static boolean isLocMoved() {
		return isLocMoved;
	}

	public static void setLocMoved(boolean isLocMoved) {
		CldNaviCtx.isLocMoved = isLocMoved;
	}

	/**
	 * Both location flags start false until their setters run.
	 */
	private static boolean isFirstLocSuccess;
    private static boolean isLocMoved;
    private static CldProjectParam mNaviParam;

    public static Context getAppContext() {
        return mAppCtx;
    }

    /**
     * The context is stored here and also passed to CldNvBaseEnv, so both hold the same one.
     */
    public static void setAppContext(Context pContext) {
        mAppCtx = pContext;
        CldNvBaseEnv.setAppContext(pContext);
    }

    public static String getAppPath() {
        // The path comes from CldNvBaseEnv on the first call. If it is still null afterwards, it
        // is fetched again on the next call.
        if (mAppPath != null) {
            return mAppPath;
        }
        mAppPath = CldNvBaseEnv.getAppPath();
        return mAppPath;
    }

    public static void setAppPath(String appPath) {
        mAppPath = appPath;
        // Clears the cached data path so the next getMapdataRootPath uses the new path. For
        // example, "/sdcard/x" then gives "/sdcard/x/data".
        mMapDataPath = null;
        CldNvBaseEnv.saveNaviOnePath(appPath);
    }

    /**
     * 获取NAVIONE的目录
     * @param path
     * @return
     */
    public static String getNaviOnePath(String path) {
        return CldNvBaseEnv.getNaviOnePath(path);
    }
    
    /**
     * 安卓通讯数据路径
     * @param path
     * @return
     */
    public static String getAndroidDataPath(String path){
    	// Converts the path with getAndroidDataPath first, then passes the result through
    	// getNaviOnePath.
    	return CldNvBaseEnv.getNaviOnePath(CldNvBaseEnv.getAndroidDataPath(path));
    }
    
    /**
     * 获取日志文件目录路径
     * @return
     */
    public static String getAppLogFilePath(){
    	return CldNvBaseEnv.getAppLogFilePath();
    }

    /**
     * 返回阿拉丁存储空间运行配置目录
     *
     * @return 阿拉丁存储空间配置文件目录
     */
    public static String getAppParamFilePath() {
        return CldNvBaseEnv.getAppParamFilePath();
    }

    /**
     * 获取阿拉丁产品类型
     *
     * @return SP标识代码
     */
    public static int getSpCode() {
        // A negative JNI result is not kept as a cached value, so the JNI call repeats on every
        // read.
        if (mSpCode < 0) {
            mSpCode = CldAppUtilJni.getSpCode();
        }
        return mSpCode;
    }

    public static void setNewMapVer(boolean hasNewMapVer) {
        bHasNewMapVer = hasNewMapVer;
    }

    public static boolean hasNewMapVer() {
        return bHasNewMapVer;
    }


    public static void setAppStartType(int appStartType) {
        mAppStartType = appStartType;
    }

    public static int getAppStartType() {
        return mAppStartType;
    }

    public static void setPlanType(boolean isPlanType) {
        mPlanType = isPlanType;
    }

    public static void setAppIntentData(String naviOneIntent) {
        mNaviOneIntent = naviOneIntent;
    }

    public static String getAppIntentData() {
        return mNaviOneIntent;
    }

    public static boolean getPlanType() {
        return mPlanType;
    }

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application application) {
        CldNaviCtx.application = application;
    }

    public static StdCall getmStdCall() {
        return mStdCall;
    }

    public static void setmStdCall(StdCall mStdCall) {
        CldNaviCtx.mStdCall = mStdCall;
        // Setting a new StdCall also clears CldCustomVerUtil's hasUpLoadData flag.
        CldCustomVerUtil.getInstance().hasUpLoadData = false;
    }


    /**
     * Returns null and logs an error for a null or empty name, and also for a name that has no
     * registered class.
     */
    public static Class<?> getClass(String modeName) {
        Class<?> modeFragment = null;
        if (TextUtils.isEmpty(modeName)) {

            CldLog.e("modeName is null!!!");

        } else {

            if (mModeMap.containsKey(modeName)) {
                modeFragment = mModeMap.get(modeName);
            }
        }
        if (modeFragment == null) {
            CldLog.e("modeFragment is null!!!");
        }

        return modeFragment;
    }

    public static HashMap<String, Class<?>> getModeMap() {
        return mModeMap;
    }

    /**
     * 把项目相关的参数都放在 CldProjectParam 里面
     *
     * @param param
     */
    public static void init(ICldProjectInit param) {
        // A null argument leaves the earlier parameters in place. Until a non-null init runs,
        // getProjectParam returns null.
        if (param == null) {
            return;
        }
        mNaviParam = param.getInitParams();
        // The directory and project type from the parameters are also passed to CldNvBaseEnv.
        CldNvBaseEnv.setNaviDir(mNaviParam.naviDir);
        CldNvBaseEnv.setProjectType(mNaviParam.projectType);
    }

    /**
     * 获取用于图文混排处理的表情Map
     *
     * @return
     */
    public static Map<String, Integer> getFaceMap() {
        return mFaceMap;
    }

    /**
     * 初始化FaceMap：
     */
    public static void initFaceMap() {
        // Uses put with fixed keys, so calling this again overwrites the same three entries
        // instead of adding more.
        mFaceMap.put(":bus:", R.drawable.route_bus);
        mFaceMap.put(":subway:", R.drawable.route_subway);
        mFaceMap.put(":change:", R.drawable.route_change);
    }

    public static CldProjectParam getProjectParam() {
        return mNaviParam;
    }

    public static boolean isCustomized() {
        int channelNo = getChannelNo();
        // Only channel numbers 1061 and 1064 count as customized.
        boolean isQDR = channelNo == 1061;
        boolean isHTR = channelNo == 1064;
        //是否是定制版
        return isQDR || isHTR;
    }

    public static String getMapdataRootPath() {
        if (mMapDataPath == null) {
            // Built once from getAppPath and reused until setAppPath clears it.
            mMapDataPath = CldNaviCtx.getAppPath()+"/data";
        }
        return mMapDataPath;
    }

    public static String getMapdataTempRootPath() {
        // Neither temp path is cached, so each is rebuilt from getAppPath on every call.
        return CldNaviCtx.getAppPath()+"/data_new";
    }

    public static String getMapdataBaseTempRootPath() {
        return CldNaviCtx.getAppPath()+"/data_new_base";
    }

    public static int getChannelNo() {
        if (-1 == mChannelNo) {
            // Stores CldNumber.parseInt's result for the channel string, passing 1 as its second
            // argument. If the result is ever -1, the channel is read again on the next call.
            mChannelNo = CldNumber.parseInt(ChannelReaderUtil.getChannel(CldNaviCtx.getAppContext()), 1);
            CldLog.i("channel no: " + mChannelNo);
        }
        return mChannelNo;
    }

    public static String getNaviApkFileName() {
        // A fixed file name, returned unchanged.
        return NAVIAPK_NAME;
    }
}
