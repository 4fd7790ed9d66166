/*
 * Static helpers for the navigation UI: formatting distances and byte counts as display strings,
 * debouncing clicks, converting GPS degrees to engine coordinates and forwarding statistics
 * events. The distance formatters split metres into whole kilometres and a remainder, then choose
 * the precision by magnitude, truncating rather than rounding. Several helpers read shared state
 * from NaviAppCtx, which must already hold its application context. Native flags are cached in
 * static fields, while statistics calls are gated by server switch 11.
 */
package com.belbetra.navicm.appframe;

import android.content.Context;
import android.text.TextUtils;

import cld.navi.mainframe.R;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.cm.misc.CldLocator;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.ols.api.CldKConfigAPI;
import com.umeng.analytics.MobclickAgent;

import hmi.packages.HPDefine;
import hmi.packages.HPLocAPI;

import java.util.HashMap;
import java.util.regex.Pattern;

public class NaviAppUtil {
	// [判断快速多次点击的时间间隔] <br>
    private static long m_lLastClickTime;
    // [版本类型] <br>
    private static int  m_iVersionType  = -1;

    /**
     * Description:
     * <ul>
     * <li>将米为单位的距离值转换为字符</li>
     * </ul>
     * @param	in_iDis
     * 					单位m
     * @param	in_bAlpha
     * 					true - 用英文字符 km and m 表示
     * 					false - 用汉字表达 公里 and 米
     */
    public static String meterDisToString(int in_iDis, boolean in_bAlpha) {
        String strUnit;
        if (in_bAlpha) {
            strUnit = "km";
        } else {
            strUnit = "公里";
        }
        // Examples: 12345 splits into 12 and 345 and shows "12.3km"; 1234 shows "1.23km"; 1005
        // shows "1.00km"; 999 shows "999m"; from 1000000 on, only whole kilometres are shown.
        int iInt = in_iDis / 1000;
        int iDec = in_iDis % 1000;
        String strDis;
        if (iInt >= 1000) {
            strDis = String.format("%d%s", iInt, strUnit);
        } else if (iInt >= 10) {
            iDec /= 100;
            strDis = String.format("%d.%d%s", iInt, iDec, strUnit);
        } else if (iInt >= 1) {
            iDec /= 10;
            strDis = String.format("%d.%02d%s", iInt, iDec, strUnit);
        } else {
            if (in_bAlpha) {
                strUnit = "m";
            } else {
                strUnit = "米";
            }
            strDis = String.format("%d%s", iDec, strUnit);
        }
        return strDis;
    }
    
    /**
     * Description:
     * <ul>
     * <li>将米为单位的距离值转换为数值字符和带总距离描述的字符</li>
     * </ul>
     * @param	context
     * 					为null时使用内置的中文描述
     * @param	in_iDis
     * 					单位m
     */
    public static String[] meterDisToString(Context context, int in_iDis) {
    	// Returns {number, description}: the number carries no unit, while the description adds
    	// the total-distance label and unit, taken from resources when a context is given.
    	String disKeyString = null;
        
        int iInt = in_iDis / 1000;
        int iDec = in_iDis % 1000;
        if (iInt >= 1000) {
        	disKeyString = String.format("%d", iInt);
        } else if (iInt >= 10) {
            iDec /= 100;
            disKeyString = String.format("%d.%d", iInt, iDec);
        } else if (iInt >= 1) {
            iDec /= 10;
            disKeyString = String.format("%d.%02d", iInt, iDec);
        }
        String disOrcString;
        if(context == null){
        	disOrcString = "总距离:" + disKeyString +"km";
        }else{
        	disOrcString = context.getResources().getString(R.string.mode_a7_title_part_total)+ disKeyString +  context.getResources().getString(R.string.mode_a7_title_part_km);
        }
        
        // Below 1 km, the kilometre description built above is replaced, so its null number is
        // never returned.
        if (iInt < 1) {
        	disKeyString = String.valueOf(iDec);
            if(context == null){
            	disOrcString = "总距离:" + disKeyString+"m";
            }else{
            	disOrcString = context.getResources().getString(R.string.mode_a7_title_part_total)+ disKeyString + context.getResources().getString(R.string.mode_a7_title_part_m);
            }
        }
        return new String[]{disKeyString,disOrcString};
    }

    /**
     * Description:
     * <ul>
     * <li>将米为单位的距离值转换为字符</li>
     * </ul>
     * @param	in_iDis
     * 					单位m
     * @param	in_bAlpha
     * 					true - 用英文字符 km and m 表示
     * 					false - 用汉字表达 公里 and 米
     * 			isHighWay
     * 					is true -表示是高速近路口类型
     * 					is false -不是高速类型
     */
    public static String meterDisToString(int in_iDis, boolean in_bAlpha, boolean isHighWay) {
        String strUnit;
        if (in_bAlpha) {
            strUnit = "km";
        } else {
            strUnit = "公里";
        }

        int iInt = in_iDis / 1000;
        int iDec = in_iDis % 1000;
        String strDis;
        // Coarser than the two-argument form: 2 km and up show whole kilometres, and 1 to 2 km
        // show one truncated decimal.
        if (iInt >= 2) {
            strDis = String.format("%d%s", iInt, strUnit);
        } else if (iInt >= 1) {
        	iDec /= 100;
            // iDec is an int here, so this holds only for 0; for example, 1050 gives "1km" while
            // 1550 gives "1.5km".
            if (iDec < 0.1) {
            	strDis = String.format("%d%s", iInt, strUnit);
            } else {
                strDis = String.format("%d.%d%s", iInt, iDec, strUnit);
            }
        } else {
            if (in_bAlpha) {
                strUnit = "m";
            } else {
                strUnit = "米";
            }
            strDis = String.format("%d%s", iDec, strUnit);
        }
        return strDis;
    }

    /**
     * Description:
     * <ul>
     * <li>将米为单位的距离值转换为字符,用约XXkm 表示</li>
     * </ul>
     * @param	in_iDis
     * 					单位m
     */
    public static String meterDisToRoundString(int in_iDis) {
        return "约" + meterDisToString(in_iDis, true);
    }

    /**
     * Description:
     * <ul>
     * <li>将字节转为kb, M, G</li>
     * </ul>
     * @param	in_bytes
     * 					字节
     */
    public static String bytesToString(long in_bytes) {
        // Negative counts show as "0B"; KB values are truncated, so 1536 gives "1KB".
        if (in_bytes < 0) {
            in_bytes = 0;
        }
        String bytesStr;
        if (in_bytes < 1024) {
            bytesStr = in_bytes + "B";
        } else if (in_bytes < 1048576) {
            long lInt = in_bytes / 1024;
            bytesStr = lInt + "KB";
        } else if (in_bytes < 1073741824) {
            long lInt = (in_bytes / 1048576);
            // One truncated decimal counted in tenths of a MB; for example, 1572864 gives 1 +
            // 524288*10/1048576 = 5, so "1.5MB". KB values get no decimal.
            long lDec = (in_bytes % 1048576) * 10 / 1048576;
            bytesStr = lInt + "." + lDec + "MB";
        } else {
            long lInt = (in_bytes / 1073741824);
            // Same tenths scheme as for MB; for example, 1610612736 gives "1.5GB".
            long lDec = (in_bytes % 1073741824) * 10 / 1073741824;
            bytesStr = lInt + "." + lDec + "GB";
        }
        return bytesStr;
    }

    /**
     * Description: <br> 获取地名
     */
    public static String getPoiName(String poiName) {
        String res = getString(R.string.search_no_result);
        // The literal text "null" is treated like an empty name and replaced by the no-result
        // string.
        if(!TextUtils.isEmpty(poiName) && !poiName.equals("null")) {
            res = poiName;
        }
        return res;
    } 

    public static String getString(int id) {
        // Depends on NaviAppCtx.setAppContext having already run.
        return NaviAppCtx.getAppContext().getResources().getString(id);
    }
    
    public static HPDefine.HPWPoint getLocationPosition() {
    	return CldLocator.getLocationPosition();
	}

    public static boolean isGpsValid() {
        return CldLocator.isGpsValid();
    }
    
    /**
     * 
     * Description:
     * <ul>
     * <li>判断快速多次点击</li>
     * </ul>
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - m_lLastClickTime;
        // Within 500 ms of the last accepted click this returns false and leaves the stored time
        // unchanged. Otherwise, including a first call or a clock that moved backwards, it records
        // the time and returns true.
        if (0 < timeD && timeD < 500) {
            return false;
        }

        m_lLastClickTime = time;
        return true;
    }

    /**
     * Description:
     * <ul>
     * <li>判断是否为测试版本</li>
     * </ul>
     */
    public static boolean isTestVerson() {
        if (-1 == m_iVersionType) {
            // Cached after the first native read; a type of 0 is the only one reported as a test
            // version.
            m_iVersionType = CldAppUtilJni.getVersionType();
        }
        return 0 == m_iVersionType;
    }

    /**
     * 
     * Description:
     * <ul>
     * <li>友盟统计事件埋点</li>
     * </ul>
     * @param	event
     * 					埋点事件
     */
    public static void onUmengEvent(String event) {
        // Events are sent only while server switch 11 is nonzero, which is checked on each call.
        if (0 != CldKConfigAPI.getInstance().getSvrSwitch(11)) {
            MobclickAgent.onEvent(NaviAppCtx.getAppContext(), event);
        }
    }

    /**
     * 
     * Description:
     * <ul>
     * <li>友盟统计附带参数事件埋点</li>
     * </ul>
     * @param	event
     * 					埋点事件
     * @param 	params
     * 					参数
     */
    public static void onUmengEvent(String event, HashMap<String, String> params) {
        if (0 != CldKConfigAPI.getInstance().getSvrSwitch(11)) {
            MobclickAgent.onEvent(NaviAppCtx.getAppContext(), event, params);
        }
    }

    /**
     * 
     * Description:
     * <ul>
     * <li>android的字符转int</li>
     * </ul>
     * @param integer
     */
    public static int parseInt(String integer) {
        int ret = 0;
        try {
            // Null or non-numeric input returns 0, which callers cannot tell apart from a real
            // "0".
            ret = Integer.parseInt(integer);
        } catch (Exception e) {
        }
        return ret;
    }
    
    /**
     * Description: <br> 依据设备返回的网络连接状态判断是否有网络
     */
    public static boolean isNetConnected() {
        return CldPhoneNet.isNetConnected();
    }

    public static long[] covertWGS84(double lat,double lon,double alt) {
    	HPLocAPI.HPLocGpsData gpsData = new HPLocAPI.HPLocGpsData();
        long[] cld_xyz = new long[3];//存放转换后的坐标;
		// Degrees become milliarcseconds: 116.5 * 3600 * 1000 = 419400000, and any fraction is
		// truncated by the int cast.
		int x = (int)(lon * 3600 * 1000); //GPS的经度
		int y = (int)(lat * 3600 * 1000); //GPS的纬度
		// Negative altitude is clamped to 0, and any fraction is truncated.
		int z = (int)(alt > 0 ? alt : 0.0); //GPS的高度

		gpsData.setX(x);
		gpsData.setY(y);
		gpsData.setZ(z);
		// The origin fields get the same values as the current ones before conversion.
		gpsData.setOriginX(x);
		gpsData.setOriginY(y);
		gpsData.setOriginZ(z);

        //数据可能在内部就改了,所以直接调用即可;
        NaviAppCtx.getHPSysEnv().getCommonAPI().convertWGS84Coords(gpsData);
        // Results are read back from the same object that the conversion call was given.
        cld_xyz[0] = gpsData.getX();
		cld_xyz[1] = gpsData.getY();
		cld_xyz[2] = gpsData.getZ();
        return cld_xyz;
	}
    
    public static boolean isNumeric(String str) {
		// The pattern allows zero digits, so an empty string counts as numeric; signs, spaces and
		// decimal points do not match.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}
}
