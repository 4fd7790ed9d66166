/*
 * Helpers for route planning screens. They read start, via and destination names from the
 * route-plan API, report distances in kilometres, handle a failed plan, build prompt strings,
 * measure text width and avoid a road. All methods are static and take the HPSysEnv or resources
 * they need. The plan flags and the avoid list are shared static state that onRoutePlanFailed and
 * clearAvoidEventData reset.
 */
package com.belbetra.navicm.appframe;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.navi.api.CldRoute;
import com.belbetra.navicm.entity.CldAvoidBean;
import com.belbetra.navicm.entity.CldRoadInfo;
import com.belbetra.navicm.util.KLDTMCWidgetHelp;
import com.belbetra.utils.Digit2Cnchars;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

public class HMIRouteUtils {
	
	public static boolean isOnline = false;
	/**
	 * 表示当前是否进行了离线算路
	 */
	public static boolean isOfflinePlaned = false;
	/**
	 * 表示当前是否进行了在线算路
	 */
	public static boolean isOnlinePlaned = false;
	/**
	 * 途经点类型：起点
	 */
    public static final int POI_TYPE_STARTED = 0;
    /**
     * 途经点类型：途经点
     */
    public static final int POI_TYPE_PASSED = 1;
    /**
     * 途经点类型：终点
     */
    public static final int POI_TYPE_DESTIONATION = 2;
    /**
     * 算路类型：离线
     */
    public static final int ROUTTE_PLAN_TYPE_OFFLINE = 0;
    /**
     * 算路类型：在线
     */
    public static final int ROUTTE_PLAN_TYPE_ONLINE = 1;
    
    
    /**
     * getAvoidList returns this same list, not a copy, so clearAvoidEventData empties what callers
     * hold.
     */
    private static List<CldAvoidBean> mCldAvoidBeanLst = new ArrayList<CldAvoidBean>();

    /**
     * @Description 获取途经点的名称
     * @param poiType  POI_TYPE_STARTED/POI_TYPE_PASSED/POI_TYPE_DESTIONATION
     * @return java.lang.String
     */
    public static String getPoiName(Resources res, HPSysEnv sysEnv, int poiType) {
        HPRoutePlanAPI pRpApi = sysEnv.getRoutePlanAPI();
        HPRoutePlanAPI.HPRPPosition pos = new HPRoutePlanAPI.HPRPPosition();
        String poiName = "";
        // Only the first via point (index 0) is read for POI_TYPE_PASSED. An empty via name gives
        // "", while an empty start or destination name falls back to a localized default label. An
        // unknown type returns "".
        switch (poiType) {
            case POI_TYPE_PASSED:
                pRpApi.getPassed(0, pos);
                if (TextUtils.isEmpty(pos.getName())) {
                    return "";
                }
                poiName = pos.getName();
                break;
            case POI_TYPE_DESTIONATION:
                pRpApi.getDestination(pos);
                if (TextUtils.isEmpty(pos.getName())) {
                    return res.getString(R.string.common_destination);
                }
                poiName = pos.getName();
                break;
            case POI_TYPE_STARTED:
                pRpApi.getStarted(pos);
                if (TextUtils.isEmpty(pos.getName())) {
                    return res.getString(R.string.common_started);
                } else {
                    poiName = pos.getName();
                }
                break;
            default:
                break;
        }

        return poiName;
    }
    
    /**
     * @Description 判断名字的内容是否有效
     * @param name
     * @return boolean
     */
    public static boolean isPoiNameEffective(Resources res, String name) {
        boolean b = true;
        // A name counts as ineffective when it is empty or equals one of the placeholder labels
        // (my location, on map, start, destination, via), so placeholder text is not treated as a
        // real place.
        if (TextUtils.isEmpty(name)
                || name.equals(res.getString(R.string.mode_m1_label_lbl_mylocation))
                || name.equals(res.getString(R.string.mode_m1_label_lbl_onmap))
                || name.equals(res.getString(R.string.mode_m1_label_lbl_started))
                || name.equals(res.getString(R.string.mode_m1_label_lbl_destination))
                || name.equals(res.getString(R.string.mode_m1_label_lbl_passtion))) {
            b = false;
        } else {
            b = true;
        }
        return b;
    }
    
    /**
     * 
     * @Description 【功能描述】获取算路后的总的路程信息
     * @return double
     */
    public static double getRouteTotalDis(HPSysEnv sysEnv){
        HPDefine.HPLongResult remDistance = new HPDefine.HPLongResult();
        HPDefine.HPLongResult remTime = new HPDefine.HPLongResult();
        HPGuidanceAPI pGdApi = sysEnv.getGuidanceAPI();
        HPRoutePlanAPI pRpApi = sysEnv.getRoutePlanAPI();
        // Distance comes from the currently selected plan condition; the metres are divided by
        // 1000, e.g. 12345 gives 12.345.
        pGdApi.getTotalDistanceAndTime(pRpApi.getCurSelectedCondition(), remDistance, remTime);
        return remDistance.getData()/1000.0;
    }
    
    /**
     * 
     * @Description 【功能描述】获取路程剩余距离公里数
     * @param sysEnv
     * @return double
     */
    public static double getRouteLastDis(HPSysEnv sysEnv){
        HPGuidanceAPI.HPGDInfo gdInfo = sysEnv.getGuidanceAPI().getInfo(false);
        // e.g. 2500 metres remaining gives 2.5.
        return gdInfo.getRemDistance()/1000.0;
    }
        
    public static void onRoutePlanFailed(HFModeFragment mode, int lErrcode){
        HPRoutePlanAPI pRpApi = mode.getSysEnv().getRoutePlanAPI();
        Context mContext = mode.getContext();
        HPRoutePlanAPI.HPRPPosition pos = new HPRoutePlanAPI.HPRPPosition();
        HPRoutePlanAPI.HPRPPosition pos2 = new HPRoutePlanAPI.HPRPPosition();
        pRpApi.getStarted(pos);
        pRpApi.getDestination(pos2);
        
        // Closes the planning progress and clears both plan flags so the failed attempt is not
        // treated as planned, then toasts the text formateError derives from the code.
        HFModesManager.closeProgress();
        isOnlinePlaned = false;
        isOfflinePlaned = false;
        String at = HMIMapSurround.formateError(lErrcode);
        Toast.makeText(mContext, at, Toast.LENGTH_SHORT).show();
    }
	
	/**
	 * 
	 * 【功能描述】获取前方距离播报文本
	 *
	 */
	public static String getDistanceStr(int nDis){
		String distance = "前方";
		distance = distance+NaviAppUtil.meterDisToString(nDis, true);
		return distance;
	}
	
	/**
	 * 
	 * 【功能描述】检测文本内容，返回其小于一定显示距离的字符个数
	 *
	 */
	public static int checkTextContent (Paint ptCheck, String szShowDetail, int iMaxWidth) {
		// Counts characters whose running width stays below iMaxWidth, but returns that count only
		// when the whole string is wider than iMaxWidth, else 0. E.g. widths 10,10,10 with max 25
		// give 2, and with max 40 give 0. Widths add into an int, so each sum is truncated.
		int i = 0, size = 0, index = 0;
		if (TextUtils.isEmpty(szShowDetail))
			return index;
		
		float[] widths = new float[szShowDetail.length()];
		ptCheck.getTextWidths(szShowDetail, widths);
		for (float f : widths) {
			size += f;		
			if (size < iMaxWidth)
				++index;
		}
		
		if (size > iMaxWidth)
			i = index;
		return i;
	}
	
	/**
	 * 
	 * 【功能描述】获取封路播报内容
	 *
	 */
	public static String getOffRcVoiceContent(String szEvent, int lDistance){
		String content = null;
		// Returns null, not an empty string, when there is no event text.
		if (TextUtils.isEmpty(szEvent)) {
			return content;
		}
		StringBuilder builder = new StringBuilder();
		builder.append(NaviAppUtil.getString(R.string.ctmc_closed_head_content));
		builder.append(NaviAppUtil.getString(R.string.ctmc_closed_content_apart_one));
		if (lDistance > 0) {
			// Distances over 1000 are spoken in whole kilometres (integer division, so 2500 gives
			// 2) with the kilometre unit, otherwise in metres; a distance of 0 or less omits the
			// distance part.
			builder.append(Digit2Cnchars.numberIncStrToChinese(String.valueOf(lDistance > 1000 ? lDistance / 1000 : lDistance)));
			builder.append(NaviAppUtil.getString(lDistance > 1000 ? R.string.ctmc_closed_content_apart_kilometer : R.string.ctmc_closed_content_apart_meter));
		}
		builder.append(szEvent);
		
		content = builder.toString();
		return content;
	}
	
	/**
	 * Avoids the road of route-detail item index and plans the route again. The listener gets 0
	 * on success, else the error (-2: no more roads can be avoided).
	 */
	public static void avoidEvent(int fromType, int index, CldRoadInfo roadInfo,
			final KLDTMCWidgetHelp.OnAvoidListner listener) {
		CldRoute.avoidRoadByRoadDetailItem(index, new CldRoute.IAvoidRoadListner() {

			@Override
			public void onAvoidSucess() {
				listener.onAvoid(0);
			}

			@Override
			public void onAvoidFail(int errCode) {
				listener.onAvoid(errCode);
			}
		});
	}

	public static void clearAvoidEventData() {
		mCldAvoidBeanLst.clear();
	}
	
	public static List<CldAvoidBean> getAvoidList() {
		return mCldAvoidBeanLst;
	}
}
