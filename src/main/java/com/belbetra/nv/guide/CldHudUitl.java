/*
 * Derives head-up display hints from a guidance snapshot. getNextEnterTip picks a tip code for the
 * next guidance point, and it relies on isInCurrentRoad. That method compares the name built by
 * getJvNextRoadName with the located road name from getLocRoadName. The last located name is
 * cached in a static field, so the comparison can still use a name after the live lookup comes
 * back empty.
 */
package com.belbetra.nv.guide;

import android.text.TextUtils;

import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;

import hmi.mapctrls.HPMapAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPLocAPI;

public class CldHudUitl {
	/** 当接近下一个引导点距离小于 5公里 时，停止显示主辅下一点之间的距离，转而显示主辅道路名称 */
	public static final int NEXT_POINT_TEXT_NEED_CHANGE_DIS = 5000;
	
	/**
	 * Last non-empty located road name; it is shared by all callers and kept between calls.
	 */
	private static String curRoadName = "";//只用于更新高速，高架下一个点的文字情况
	

	/**
	 * Returns 1 when the first pin is more than 5000 m away or leads onto the road already driven.
	 * Otherwise the pin or eType chooses 4, 3, 2 or 0 in that order of priority; e.g. a pin 3000 m
	 * ahead with eSPGPType 2 gives 4. With no pins, lRemDistance alone decides between 1 and 4.
	 */
	public static byte getNextEnterTip(HPGuidanceAPI.HPGDInfo msg){
		byte ucNumber = 2; // 0:不显示, 1:不提示进入, 2:显示提示+文字, 3:显示提示(进入服务区,高架等),4:显示文字
		HPGuidanceAPI.HPGDJV curCross = msg.getJv();
		if (curCross.ucNumber > 0) {
			HPGuidanceAPI.HPGDPinInfo item = curCross.getPinInfo(0);
			// The road comparison, and with it the refresh of curRoadName, runs only when the pin
			// is within 5000 m, because || stops at the first true operand.
			if (item.lRemLength > NEXT_POINT_TEXT_NEED_CHANGE_DIS || isInCurrentRoad(msg)) {
				return 1;
			}
			if (item.eSPGPType == 1 || 
				item.eSPGPType == 2) {
				ucNumber = 4;
			} else if (curCross.eType == 14 || 
					   curCross.eType == 15) {
				ucNumber = 3;
			} else if (curCross.eType != 13 && 
					   item.blDirectionName > 0 && 
					   !TextUtils.isEmpty(item.uiName1)) {
				ucNumber = 2;
			} else {
				ucNumber = 0;
			}
		} else {
			if (msg.lRemDistance > NEXT_POINT_TEXT_NEED_CHANGE_DIS) {
				return 1;
			}
			ucNumber = 4;
		}
		return ucNumber;
	}
	
	/**
     * 判断是否即将到达下一点，并且下一点名字和当前路名是否相同
     * @param msg
     * @return
     */
    public static boolean isInCurrentRoad(HPGuidanceAPI.HPGDInfo msg) {
        // The cache is refreshed only in cursor mode 0 and only with a non-empty name; otherwise
        // the previous name is used.
        if (CldMapApi.getMapCursorMode() == 0) {
            String name = getLocRoadName();
            if (!TextUtils.isEmpty(name)) {
                curRoadName = name;
            }
        }
        String roadName = getJvNextRoadName(msg);
        // An empty next-road name never matches, even when curRoadName is also empty.
        if (!TextUtils.isEmpty(roadName) && roadName.equals(curRoadName)) {
            return true;
        }
        return false;
    }
    
    /**
     * 获取定位道路名称
     * 
     * @return
     */
    public static String getLocRoadName() {
        HPLocAPI.HPLocCurrentPosition curlocinfo = new HPLocAPI.HPLocCurrentPosition();
        curlocinfo = CldLocator.getCurrentPosition();
        // With no position an empty name is returned.
        if (curlocinfo == null)
            return "";
        HPDefine.HPString mainroadname = new HPDefine.HPString();
        HPDefine.HPString subroadname = new HPDefine.HPString();
        // A link ID of 0 skips the lookup, which leaves both names empty and leads to the map-tips
        // fallback.
        if (curlocinfo.lLinkID != 0) {
            CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI().getRoadNameByLinkID(curlocinfo.lCellID,
                    curlocinfo.districtOrder, curlocinfo.lLinkID, mainroadname, subroadname);
        }

        String roadname = "";
        if (!TextUtils.isEmpty(mainroadname.getData())) {
            roadname = mainroadname.getData();
            if (!TextUtils.isEmpty(subroadname.getData())) {
                // The sub name comes first with no separator, e.g. sub B and main A give BA.
                roadname = subroadname.getData() + mainroadname.getData();
            }
        } else if (!TextUtils.isEmpty(subroadname.getData())) {
            roadname = subroadname.getData();
        } else if (CldMapApi.getMapCursorMode() == 0) {
            HPMapAPI.HPMapTips mapTips = CldNvBaseEnv.getHpSysEnv().getMapView().getTips(false);
            if (mapTips != null && !TextUtils.isEmpty(mapTips.uiRoad)) {
                roadname = mapTips.uiRoad;
            }
        }
        return roadname;
    }
	
	/** 返回要进入的道路名称 */
	public static String getJvNextRoadName(HPGuidanceAPI.HPGDInfo msg) {
		String rtString = "";
		HPGuidanceAPI.HPGDJV curGo = msg.getJv();
		String roadName1 = curGo.getPinInfo(0).uiName1;
		String roadName2 = curGo.getPinInfo(0).uiName2;
		if (!TextUtils.isEmpty(roadName1)) {
			// The two names join with a semicolon, e.g. X and Y give X;Y; when only name1 is
			// present it is returned as is.
			rtString = roadName1 + (TextUtils.isEmpty(roadName2) ? "" : (";" + roadName2));
		} else {
			// Without a pin name, a generic label is chosen by eType: tunnel for 16, bridge for 2
			// (or for 3 or 4 with eSPType 2), service area for 14 or 15, toll station for 13, and
			// fork for anything else.
			if (curGo.eType == 16) {
				rtString = "隧道";
			} else if ( curGo.eType == 2 
					|| ((curGo.eType == 3 || curGo.eType == 4) && curGo.eSPType == 2)) {
				rtString = "大桥";
			} else if (curGo.eType == 14
					|| curGo.eType == 15) {
				rtString = "服务区";
			} else if (curGo.eType == 13) {
				rtString = "收费站";
			} else {
				rtString = "岔路口";
			}
		}
		return rtString;
	}

}
