/*
 * Turns the guidance engine's per-frame data (HPGDInfo, its junction view HPGDJV and pin records)
 * into text, flags and numeric image IDs for the navigation guide screen. Text helpers build the
 * next-road line from a tip word, a road name and a suffix. The tip comes from getNextEnterTip and
 * the name from the next pin or from the road under the vehicle found through the locator.
 * Distances and times are formatted in metres and seconds. The static curRoadName is the one piece
 * of state, written by isInCurrentRoad and read by every later call; the lookup methods are
 * stateless switches from engine codes to IDs.
 */
package com.belbetra.cm.ui.navi.util;

import android.text.TextUtils;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.route.CldRoute;

import hmi.mapctrls.HPMapAPI.HPMapTips;
import hmi.packages.HPCommonAPI.HPCamera;
import hmi.packages.HPCommonAPI.HPSafety;
import hmi.packages.HPDefine.HPLongResult;
import hmi.packages.HPDefine.HPString;
import hmi.packages.HPGuidanceAPI.HPGDInfo;
import hmi.packages.HPGuidanceAPI.HPGDJV;
import hmi.packages.HPGuidanceAPI.HPGDPinExInfo;
import hmi.packages.HPGuidanceAPI.HPGDPinInfo;
import hmi.packages.HPLocAPI;
import hmi.packages.HPLocAPI.HPLocCurrentPosition;

import java.util.ArrayList;
import java.util.Date;

/**
 * 引导信息工具类
 *
 */
public class CldGuideUtils {
	/**
	 * Distance in metres beyond which the next guide point counts as far away. isShowAlong and
	 * getNextEnterTip compare pin and route remaining lengths against it to switch to the "沿"
	 * (keep along the road) wording.
	 */
	public static final int NEXT_POINT_TEXT_NEED_CHANGE_DIS = 5000;// 下一点文字信息变化的阈值
	/**
	 * Last non-empty road name seen under the vehicle. It is refreshed only while the map cursor
	 * mode is 0, so in other modes comparisons keep using the previous value.
	 */
	private static String curRoadName = "";
	
	
	
	/**
	 * 引导界面显示类型
	 */	
	public static enum GuideSHOW {
		/* 正常 */
		NORMAL,
		/* 高速模式 */
		HIGHWAY,
		/* 半屏路口放大图 */
		HALF_JVPIC,
		/* 全屏路口放大图 */
		FULL_JVPIC
	}	
	
	/**获取引导图显示类型
	 * 
	 * @param info引导信息
	 */
	public static GuideSHOW getGuideType(HPGDInfo info) {
		if(info == null)
			return GuideSHOW.NORMAL;
		// info is null-checked but jv is not, so the engine must always supply a junction view.
		HPGDJV jv =	info.getJv();
		CldLog.d("引导面板显示","jv.eType:"+jv.eType);
		CldLog.d("引导面板显示","GuideSHOW:"+CldGuide.isDisplayJvPic());
		// Only the JV-picture flag and jv.eType matter: with the flag set, type 3 gives the
		// full-screen picture and any other type the half-screen one; without it the result is
		// NORMAL.
		if(CldGuide.isDisplayJvPic() && jv.eType == 3)
			return GuideSHOW.FULL_JVPIC;
		else if(CldGuide.isDisplayJvPic() && jv.eType != 3)
			return GuideSHOW.HALF_JVPIC;
		else if(CldGuide.isDisplayJvPic() && jv.eType != 0)
		   return GuideSHOW.NORMAL;
		else 
			return GuideSHOW.NORMAL;
	}
	/**
	 * 获取卫星数量
	 */
	public static int getStarNum() {
		CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();

		// An invalid fix reports 0 satellites even when a GPSInfo object exists.
		if (CldLocator.isGpsValid() && gpsInfo != null) {
			return gpsInfo.iSatNum;
		} else {
			return 0;
		}
	}
	/** 
	 * 获取格式化后的时间
	 */		
	public static String getFormatRemainTime(HPGDInfo info,HPLongResult remainTime,HPLongResult remainLength) {
		// The seconds count taken here decides between a clock-style duration (arrives today) and
		// a day-based arrival text.
		int tmpRemainTime = (int) remainLength.getData();
		int remainDay = getRemainDay(tmpRemainTime);
		String textRemTime = "";
		if (remainDay < 1) {
			// Less than a day past local midnight: show hours and minutes of travel rather than an
			// arrival day.
			textRemTime = formatTime_guide(tmpRemainTime);
		} else if (remainDay == 1) {
			textRemTime = "明天 " + "到达";
		} else if (remainDay >= 2) {
			textRemTime = remainDay + "天 " + "到达";
		}
		return textRemTime;
	}
	/** 
	 * 格式化剩余时间为(X小时Y分钟)格式
	 * @param time
	 * @return
	 */
	public static String formatTime_guide(int time) {
		String ret = "";
		// Hours and the leftover minutes; leftover seconds are dropped. Example: 3720 gives hour
		// 1, min 2, so "1小时 2分钟"; 7200 gives "2小时".
		int hour = time / 3600;
		int min = (time % (3600)) / 60;
		if (hour > 0 && min != 0) {
			ret = String.format("%d小时 %d分钟", hour, min);
		} else if (hour > 0 && min == 0) {
			ret = String.format("%d小时", hour);
		} else if (min == 0) {
			ret = "1 " + "分钟";
		} else {
			ret = String.format("%d分钟", min);
		}
		return ret;
	}

	/**  
	 * <p>Description: 获取格式化后的距离</p>
	 */
	public static String getFormatRemainDis(HPGDInfo info,HPLongResult remainDis) {	
		long tmpRemainDis = remainDis.getData();
		// The kilometre text is built first and replaced below for short distances; the conversion
		// itself is left to CldDataFromat.m2Km with one decimal.
		String textRemDis = ("剩 " + CldDataFromat.m2Km((int)tmpRemainDis, 1) + " " + "公里");
		// Under 1000 the raw value is shown in metres, e.g. 850 gives "剩 850 米".
		if (tmpRemainDis < 1000)// 1公里以内
			textRemDis = ("剩 " + tmpRemainDis + " " + "米");
		return textRemDis;
	}

	/**
	 * 获取剩余天数
	 * 
	 * @param sumSeconds 剩余秒数
	 * @return 从今天零点起算的天数
	 */
	public static int getRemainDay(int sumSeconds) {
		Date date = new Date();
		// Dropping the milliseconds has no effect on the result, because only whole hours, minutes
		// and seconds are read back.
		long time = System.currentTimeMillis() / 1000;// 去掉毫秒
		date.setTime(time * 1000);
		// Seconds elapsed since local midnight plus the remaining seconds. Example: at 22:00
		// (79200 s) with 10800 s left the sum is 90000, and 90000 / 86400 = 1, which means arrival
		// tomorrow.
		int sumTime = date.getHours() * 60 * 60 + date.getMinutes() * 60 + date.getSeconds() + sumSeconds;
		return sumTime / (60 * 60 * 24);
	}		

	 /**
	  * True only when the extended pin type is 2. isHaveCamera excludes that type and 0, so the
	  * two checks never both hold, and type 0 makes both false.
	  */
	 public static boolean isHaveSafety(HPGDInfo info){
		 
		 if(info == null )
			 return false;
		 
		 HPGDPinExInfo dgPinEXInfo = info.getPinEx();
		 if (dgPinEXInfo.eType == 2)
			 return true;	 
		 
		 return false;		 
	 }
	 public static boolean isHaveCamera(HPGDInfo info) {
		 
			if(info == null )
				 return false;
			
			HPGDPinExInfo dgPinEXInfo = info.getPinEx();
			// Every non-zero extended pin type other than 2 is treated as a camera.
			if (dgPinEXInfo.eType != 0  && dgPinEXInfo.eType != 2){
				return true;	
			 }
			 
			return false;		 
	 }
	 
	 public static ArrayList<HPGDPinInfo> getServiceList(HPGDInfo info) {
			// info must be non-null here; there is no check before getJv.
			HPGDJV jv = info.getJv();
			ArrayList<HPGDPinInfo> arrayList = new ArrayList<HPGDPinInfo>();
			// Only the first ucNumber pins are valid. Pins with highway type 1 are kept in engine
			// order.
			for (int i = 0; i < jv.ucNumber; i++) {
				HPGDPinInfo pinInfo = jv.getPinInfo(i);
				if (pinInfo.eHWGPType == 1) {
					arrayList.add(pinInfo);
				}
			}
			// 更远的服务区
			if (isHaveFarSAs(info)) {
				// Far service areas from CldGuide are appended after the nearby ones, so nearer
				// entries come first in the list.
				ArrayList<HPGDPinInfo> safeArrayList = CldGuide.getFarSAs(info);
				if (safeArrayList.size() > 0){
					arrayList.addAll(safeArrayList);
				}
			}
			return arrayList;
		}	 
	private static boolean isHaveFarSAs(HPGDInfo info){
		
	    if(info == null)
	    	return false;
	    
		HPGDJV jv =	info.getJv();
		// Any positive flag value counts as having farther service areas.
		if(jv.blFartherSAPins > 0){
			return true;
		}		
		return false;
	}
	
	public static int getNormalGlintDrectionPic(int eTurn, int isImg) {
		
		// Portrait and landscape screens map the same turn codes 1–6 to different ID sets. isImg
		// == 0 asks for the numeric ID, any other value for the matching drawable resource;
		// unknown turns give -1 either way.
		if (CldModeUtils.isPortraitScreen()) {
			switch (eTurn) {
			case 1:
				return isImg == 0 ? 9680 : R.drawable.turn_9680_l;
			case 2:
				return isImg == 0 ? 9700 : R.drawable.turn_9700_l;
			case 3:
				return isImg == 0 ? 9720 : R.drawable.turn_9720_l;
			case 4:
				return isImg == 0 ? 9710 : R.drawable.turn_9710_l;
			case 5:
				return isImg == 0 ? 9690 : R.drawable.turn_9690_l;
			case 6:
				return isImg == 0 ? 9670 : R.drawable.turn_9670_l;
			default:
				return -1;
			}
		} else {
			switch (eTurn) {
			case 1:
				return isImg == 0 ? 9780 : R.drawable.turn_9780;
			case 2:
				return isImg == 0 ? 9800 : R.drawable.turn_9800;
			case 3:
				return isImg == 0 ? 9820 : R.drawable.turn_9820;
			case 4:
				return isImg == 0 ? 9810 : R.drawable.turn_9810;
			case 5:
				return isImg == 0 ? 9790 : R.drawable.turn_9790;
			case 6:
				return isImg == 0 ? 9770 : R.drawable.turn_9770;
			default:
				return -1;
			}
		}
	}
	
	/**
	 * 判断是否显示沿路行驶提示信息
	 */
	public static boolean isShowAlong(HPGDInfo info) {
		HPGDJV jv = info.getJv();
		HPLocAPI locAPI = CldNvBaseEnv.getHpSysEnv().getLocAPI();
		// Without a location API nothing is shown, even when distances would qualify.
		if (locAPI == null || jv==null) {
			return false;
		}
		if (jv.ucNumber > 0) {
			HPGDPinInfo pinInfo = jv.getPinInfo(0);
			// With a pin the test is >= 5000, but with no pins it is > 5000, so exactly 5000 m
			// gives true in the first case and false in the second.
			return pinInfo.lRemLength>=NEXT_POINT_TEXT_NEED_CHANGE_DIS ? true : false;
		}else{// 没有下一个引导点
			if(info.lRemDistance>NEXT_POINT_TEXT_NEED_CHANGE_DIS)
				return true;
		}
		return false;
	}
	
	// 下一引导点类型为1且剩余距离超过6000米
	public static boolean isLastSix(HPGDInfo info){
		if(info == null)
			return false;
		HPGDJV jv = info.getJv();
		if(jv!=null &&jv.ucNumber>0){
			HPGDPinInfo pinInfo = jv.getPinInfo(0);
			// Needs at least one pin. The nearest pin must be of type 1 and more than 6000 m away;
			// 6000 exactly returns false.
			if(pinInfo.eSPGPType==1&&pinInfo.lRemLength>6000)
				return true;
		}		
		return false;		
	}	
	
	/**
	 * 获取导航下一道路名称（引导界面使用）
	 * 
	 * @param info 引导信息
	 */	
	public static String getNextRoadName(HPGDInfo info,boolean omitInto) {
		// Default text when no later branch replaces it; it keeps the same leading space as the
		// other results.
		String result = " 当前道路";
		HPGDJV jv = info.getJv();

		HPLocAPI locAPI = CldNvBaseEnv.getHpSysEnv().getLocAPI();

		 // The highway filter runs before getNextEnterTip is called, so the tip and the name read
		 // info after CldGuide.filterNoNameICJCSA has handled it.
		 if (locAPI!=null && locAPI.isHighWay()&& !CldGuide.isDisplayJvPic()) {
			 CldGuide.filterNoNameICJCSA(info);
		 }

		String enterString = getNextEnterTip(info);
		if (jv.ucNumber > 0) {
			HPGDPinInfo pinInfo = jv.getPinInfo(0);
			String name1 = pinInfo.uiName1;
			String name2 = pinInfo.uiName2;
			String refer = pinInfo.uiRoadNo;
			// A "沿" tip means the vehicle keeps to its road, so the current road under the vehicle
			// is named instead of the pin's road. If that lookup is empty the default " 当前道路"
			// stays.
			if (enterString.startsWith("沿")) {
				String roadName = getLocRoadName();
				if (!TextUtils.isEmpty(roadName)) {
					result = " " + roadName;
				}
			} else if (!TextUtils.isEmpty(name1)) {
				// With both names present they are joined by ';' and the road number is not shown.
				if (!TextUtils.isEmpty(name2)) {
					result = " " + name1 + ";" + name2;
				} else {
					// The road number is dropped when its second character equals the name's first
					// character, or (next check) when the name already begins with it. Example:
					// refer "S12" with name1 "S12连接线" gives " S12连接线", while "G6" with a name not
					// starting with it gives " G6" plus the name.
					if (!TextUtils.isEmpty(refer) && refer.length() > 1 && refer.charAt(1) == name1.charAt(0))
						// 编号第二个字符与名称首字符相同时不输出编号
						refer = null;
					if (!TextUtils.isEmpty(refer) && name1.startsWith(refer))
						refer = null;
					result = " " + (TextUtils.isEmpty(refer) ? name1: refer + name1);
				}
			} else {
				// A pin without a primary name is labelled as a fork.
				result = " " + "岔路口";
			}
		} else {
			// No pins left: the destination name is shown unless the tip is "沿", in which case the
			// default text stays.
			if (!enterString.startsWith("沿"))
			result = " " + CldRoute.getDestination().uiName;
		}
		String str = "";
		// A "往" tip reads as heading towards, so " 方向" is added; otherwise " 行驶" is added when
		// staying on the current road or when isLastSix holds.
		if (enterString.startsWith("往")) {
			str = " 方向";
		} else if (isInCurrentRoad(info) || isLastSix(info)) {
			str =" 行驶";
		}
		// omitInto leaves out the leading tip word but still keeps the suffix.
		if (omitInto) {
			return result + str;
		} else {

			return enterString + result + str ;
		}
	}

	/** 
	 * 获取下一道路距离（引导界面使用）
	 */
	public static String getNextRoadDis(HPGDInfo info) {
		String disName = "";
		HPGDJV jv = info.getJv();
		if (jv == null) {
			return disName;
		}
		int roadDis = 0;
		// With no pins the distance to the route end is used; otherwise the distance to the
		// nearest pin.
		if (jv.ucNumber <= 0) {
			roadDis = (int) info.lRemDistance;
		} else {
			HPGDPinInfo pinInfo = jv.getPinInfo(0);
			roadDis = pinInfo.lRemLength;
		}
		// Zero or negative distances are raised to 1 so the text reads "1 米" instead of 0.
		roadDis = roadDis<= 0 ? 1 : roadDis;
		disName = fromateDis(roadDis);
		
		String enterString = getNextEnterTip(info);
		HFModeWidget hfModeWidget = HFModesManager.getCurrentMode();
		// Without a current HF mode the distance is not shown at all, even though it has already
		// been formatted.
		if (hfModeWidget == null) {
			return "";
		}		

		// Mode "A4" ignores isShowAlong: it only adds "后" (after) unless the tip is "沿".
		if ("A4".equals(hfModeWidget.getName())) {	
			if(!enterString.startsWith("沿")){
				disName = disName + "后";
			}			
			return disName;
		}
		// Far or along-road cases read "行驶  X", all others "X后".
		if(isShowAlong(info)){// 沿路行驶时显示
			disName = "行驶  " + disName;
		}else{//正常显示
			disName = disName + "后";

		}
		
		return disName;
	}

	private static String fromateDis(int dis) {
		String result = "";
		// val is whole kilometres and m the leftover metres; the decimal is m / 100, truncated and
		// not rounded. Example: 12345 gives val 12, m 345, so "12.3 公里"; 1000000 and above drop
		// the decimal; 800 gives "800 米".
		int val = dis / 1000;
		int m = dis % 1000;
		String unit = " " + "公里";
		if (val >= 1000) {
			result = String.format("%d%s", val, unit);
		} else if (val >= 10) {
			int dec = m / 100;
			result = String.format("%d.%d%s", val, dec, unit);
		} else if (val >= 1) {
			int dec = m / 100;
			result = String.format("%d.%d%s", val, dec, unit);
		} else {
			result = String.format("%d%s", m, " " + "米" );
		}
		return result;
	}	
	
	
	/**  
	 * <p>Description:获取下一进入信息（进入、往、经过、到达，沿；）</p>
	 */
	public static  String getNextEnterTip(HPGDInfo info){
		HPGDJV jv = info.getJv();
		if (jv.ucNumber > 0) {
			HPGDPinInfo pinInfo = jv.getPinInfo(0);
			// The order of checks matters: a far pin or staying on the current road wins over
			// arrival, service and toll types.
			if (pinInfo.lRemLength > NEXT_POINT_TEXT_NEED_CHANGE_DIS || isInCurrentRoad(info)) {
				return "沿";
			}
			// Pin types 1 and 2 produce the arrival word "到达".
			if (pinInfo.eSPGPType == 1 || pinInfo.eSPGPType == 2) {
				return "到达";
			}			
			// Junction types 14 and 15 give "经过". Type 13, a pin without a direction-name flag or
			// without a primary name gives "进入". Only a named pin with the direction flag gives
			// "往", which getNextRoadName turns into "… 方向".
			return jv.eType == 14 || jv.eType == 15 ? "经过" : (jv.eType == 13 || pinInfo.blDirectionName<=0 || TextUtils
					.isEmpty(pinInfo.uiName1) ? "进入" : "往");		
		} else {
			// No pins: "沿" while more than 5000 m remain, otherwise arrival.
			if (info.lRemDistance > NEXT_POINT_TEXT_NEED_CHANGE_DIS) {
				return "沿";
			}
			return "到达";
		}
	}
	
	public static boolean isInCurrentRoad(HPGDInfo info) {
		// The cached name is refreshed only in cursor mode 0, and only with a non-empty name, so a
		// brief empty lookup does not clear it.
		if (CldMapApi.getMapCursorMode() == 0) {
			String locRoadName = getLocRoadName();
			if (!TextUtils.isEmpty(locRoadName)) {
				curRoadName = locRoadName;
			}
		}
		String jvRoadName = getJvNextRoadName(info);
		// Exact string match against the next pin's name as built by getJvNextRoadName, which
		// includes the ';' joined secondary name; an empty pin name never matches.
		if (!TextUtils.isEmpty(jvRoadName) && jvRoadName.equals(curRoadName)) {
			return true;
		}
		return false;
	}	
	
	public static String getLocRoadName() {
		String name = "";
		HPLocCurrentPosition locPoint = CldLocator.getCurrentPosition();
		// A negative link ID means no matched road, so the name stays empty.
		if (locPoint != null && locPoint.lLinkID >= 0) {
			HPString pRoadName1 = new HPString();
			HPString pRoadName2 = new HPString();
			CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI().getRoadNameByLinkID(locPoint.lCellID,
					locPoint.districtOrder, locPoint.lLinkID, pRoadName1, pRoadName2);
			// Both names: they are merged by getRoadNameFormat. Only one name: it is used alone.
			// Neither: the map tips road is used, and only in cursor mode 0.
			if (!TextUtils.isEmpty(pRoadName1.getData())) {// 主路名and副路名
				name = pRoadName1.getData();
				if (!TextUtils.isEmpty(pRoadName2.getData())) {
					name = getRoadNameFormat(pRoadName1.getData(), pRoadName2.getData());
				}
			} else if (!TextUtils.isEmpty(pRoadName2.getData())) {// 只有副路名
				name = pRoadName2.getData();
			} else {// 路名为空
				if (CldMapApi.getMapCursorMode() == 0) {
					HPMapTips hpMapTips = CldNvBaseEnv.getHpSysEnv().getMapView().getTips(false);
					if (hpMapTips != null && !TextUtils.isEmpty(hpMapTips.uiRoad)) {// 地图tip路名
						name = hpMapTips.uiRoad;
					}
				}
			}
			int index = name.indexOf('<');
			// Text from the first '<' onward is cut off; a '<' at index 0 leaves the name
			// unchanged.
			if (index > 0) {// 截取'<'之前的路名
				name = name.substring(0, index);
			}
		}
		return name;
	}

	private static String getRoadNameFormat(String pRoadName1, String pRoadName2) {
		// With either part empty this is plain concatenation, so the non-empty part is returned as
		// it is.
		if (TextUtils.isEmpty(pRoadName1) || TextUtils.isEmpty(pRoadName2)) {
			return pRoadName2 + pRoadName1;
		}
		String tem = "";
		// Grows a suffix of pRoadName2 from its last character and keeps the longest one that is
		// also a prefix of pRoadName1. It stops at the first suffix not found anywhere in
		// pRoadName1. Example: "ABC" and "CDE": "C" is a prefix, "BC" is not contained, so tem is
		// "C".
		for (int i = pRoadName2.length() - 1; i >= 0; i--) {
			String t = pRoadName2.substring(i, pRoadName2.length());
			if (pRoadName1.contains(t)) {
				if (pRoadName1.startsWith(t)) {
					tem = t;
				}
			} else {
				break;
			}
		}
		String roadName = "";
		if (TextUtils.isEmpty(tem)) {
			roadName = pRoadName2 + pRoadName1;
		} else {
			// The overlap is removed from pRoadName2 before joining, so "ABC" + "CDE" becomes
			// "ABCDE"; with no overlap the result is plain pRoadName2 + pRoadName1.
			String str = pRoadName2.substring(0, pRoadName2.length() - tem.length());
			roadName = str + pRoadName1;
		}
		return roadName;
	}
	
	
	public static String getJvNextRoadName(HPGDInfo info) {
		String result = "";
		HPGDJV jv = info.getJv();

		// Reads pin 0 directly, so the view must hold at least one pin record.
		String name1 = jv.getPinInfo(0).uiName1;
		String name2 = jv.getPinInfo(0).uiName2;

		if (!TextUtils.isEmpty(name1)) {
			result = name1 + (TextUtils.isEmpty(name2) ? "" : ";" + name2);
		} else {
			// Without a pin name a generic label is chosen by junction type: 16 tunnel, 2 bridge
			// (or 3 and 4 when eSPType is 2), 14 and 15 service area, 13 toll station, anything
			// else fork.
			if (jv.eType == 16) {
				result = "隧道";
			} else if (jv.eType == 2 || ((jv.eType == 3 || jv.eType == 4) && jv.eSPType == 2)) {
				result = "大桥";
			} else if (jv.eType == 14 || jv.eType == 15) {
				result = "服务区";
			} else if (jv.eType == 13) {
				result = "收费站";
			} else {
				result = "岔路口";
			}
		}
		return result;
	}

	// 真实区域限速提示
	public static HPGDPinExInfo getRegionSpeedLimit(HPGDInfo info) {

		HPGDPinExInfo dgPinEXInfo = null;
		if (info == null)
			return null;
		dgPinEXInfo = info.getPinEx();
		// Returns the extended pin itself only for types 1 or 3 with code 4; otherwise null, also
		// when info is null.
		if (1 == dgPinEXInfo.eType || 3 == dgPinEXInfo.eType) {
			if (4 == dgPinEXInfo.lCode) {
				CldLog.i("GD", "RegionSpeedLimit");
				return dgPinEXInfo;
			}
		}
		return null;
	}		


	// 根据电子眼信息返回相应的电子眼资源
	public static int getCameraImageID(Object object) {
		int camraCode = -1;
		int speedValue = -1;
		if (object instanceof HPGDPinExInfo) {
			HPGDPinExInfo dgPinEXInfo = (HPGDPinExInfo)object;
			camraCode = (int) dgPinEXInfo.lCode;
			// Project type 2 prefers the alternative limit (lTKSpeedLimit, or Z for HPCamera) when
			// it is positive; all other projects use the plain limit.
			speedValue = CldNvBaseEnv.getProjectType() == 2
												? dgPinEXInfo.lTKSpeedLimit > 0 ? dgPinEXInfo.lTKSpeedLimit : dgPinEXInfo.lSpeedLimit
												: dgPinEXInfo.lSpeedLimit;
			// For code 4 with status 2 only the low 16 bits of the limit are kept.
			if (4 == dgPinEXInfo.lCode && dgPinEXInfo.eStatus == 2)
				speedValue &= 0x0000FFFF;
		} else if (object instanceof HPCamera) {
			HPCamera camera = (HPCamera)object;
			camraCode = (int) camera.TypeCode;
			speedValue = CldNvBaseEnv.getProjectType() == 2
					? camera.Z > 0 ? camera.Z : camera.SpeedLimit
							: camera.SpeedLimit;
		}
		
		CldLog.i("getCameraImageID:", "camraCode:" + camraCode);
		CldLog.i("getCameraImageID:", "speedValue:" + speedValue);

		// Any object that is neither type leaves code -1, which reaches default and returns 0.
		switch (camraCode) {
		// Codes 1–4 and 14 choose an ID by speed in steps of 10: below 10 gives the first ID, then
		// one more ID per step, and 170 or above gives 0. Example: code 2 with limit 65 falls in
		// the "< 70" step and returns 7120; a negative limit falls in the first step.
		case 1:
			if (speedValue < 10) {
				return 7230;
			} else if (speedValue < 20) {
				return 7240;
			} else if (speedValue < 30) {
				return 7250;
			} else if (speedValue < 40) {
				return 7260;
			} else if (speedValue < 50) {
				return 7270;
			} else if (speedValue < 60) {
				return 7280;
			} else if (speedValue < 70) {
				return 7290;
			} else if (speedValue < 80) {
				return 7300;
			} else if (speedValue < 90) {
				return 7310;
			} else if (speedValue < 100) {
				return 7320;
			} else if (speedValue < 110) {
				return 7330;
			} else if (speedValue < 120) {
				return 7340;
			} else if (speedValue < 130) {
				return 7350;
			} else if (speedValue < 140) {
				return 7360;
			} else if (speedValue < 150) {
				return 7370;
			} else if (speedValue < 160) {
				return 7380;
			} else if (speedValue < 170) {
				return 7390;
			}
			return 0;

		case 2:
			if (speedValue < 10) {
				return 7060;
			} else if (speedValue < 20) {
				return 7070;
			} else if (speedValue < 30) {
				return 7080;
			} else if (speedValue < 40) {
				return 7090;
			} else if (speedValue < 50) {
				return 7100;
			} else if (speedValue < 60) {
				return 7110;
			} else if (speedValue < 70) {
				return 7120;
			} else if (speedValue < 80) {
				return 7130;
			} else if (speedValue < 90) {
				return 7140;
			} else if (speedValue < 100) {
				return 7150;
			} else if (speedValue < 110) {
				return 7160;
			} else if (speedValue < 120) {
				return 7170;
			} else if (speedValue < 130) {
				return 7180;
			} else if (speedValue < 140) {
				return 7190;
			} else if (speedValue < 150) {
				return 7200;
			} else if (speedValue < 160) {
				return 7210;
			} else if (speedValue < 170) {
				return 7220;
			}
			return 0;
		case 3:
			if (speedValue < 10) {
				return 7400;
			} else if (speedValue < 20) {
				return 7410;
			} else if (speedValue < 30) {
				return 7420;
			} else if (speedValue < 40) {
				return 7430;
			} else if (speedValue < 50) {
				return 7440;
			} else if (speedValue < 60) {
				return 7450;
			} else if (speedValue < 70) {
				return 7460;
			} else if (speedValue < 80) {
				return 7470;
			} else if (speedValue < 90) {
				return 7480;
			} else if (speedValue < 100) {
				return 7490;
			} else if (speedValue < 110) {
				return 7500;
			} else if (speedValue < 120) {
				return 7510;
			} else if (speedValue < 130) {
				return 7520;
			} else if (speedValue < 140) {
				return 7530;
			} else if (speedValue < 150) {
				return 7540;
			} else if (speedValue < 160) {
				return 7550;
			} else if (speedValue < 170) {
				return 7560;
			}
			return 0;
		case 4:
		case 14:
			if (speedValue < 10) {
				return 7570;
			} else if (speedValue < 20) {
				return 7580;
			} else if (speedValue < 30) {
				return 7590;
			} else if (speedValue < 40) {
				return 7600;
			} else if (speedValue < 50) {
				return 7610;
			} else if (speedValue < 60) {
				return 7620;
			} else if (speedValue < 70) {
				return 7630;
			} else if (speedValue < 80) {
				return 7640;
			} else if (speedValue < 90) {
				return 7650;
			} else if (speedValue < 100) {
				return 7660;
			} else if (speedValue < 110) {
				return 7670;
			} else if (speedValue < 120) {
				return 7680;
			} else if (speedValue < 130) {
				return 7690;
			} else if (speedValue < 140) {
				return 7700;
			} else if (speedValue < 150) {
				return 7710;
			} else if (speedValue < 160) {
				return 7720;
			} else if (speedValue < 170) {
				return 7730;
			}
			return 0;
		case 5:
			// Code 5 leaves the switch and returns the value after it.
			break;
		case 6:
			return 7760;
		case 7:
			return 7750;
		case 8:
			return 7770;
		case 9:
			return 7940;
		case 10:
			return 7740;
		case 11:
			return 7950;
		case 12:
			return 7960;
		case 13:
			return 7970;
		case 15:
			return 8080;
		default:
			return 0;
		}
		return 7060;
	}
	// 根据安全设施信息返回相应的警示资源
	public static int getSafetyImageID(Object object) {
		// 安全设施类型
		int safetyCode = -1;
		// Doubles as the return value, overwritten by the switch; its starting value is read only
		// for code 1001.
		int safetyRecordId = 0;
		if (object instanceof HPGDPinExInfo) {
			HPGDPinExInfo dgPinEXInfo = (HPGDPinExInfo)object;
			safetyCode = (int) dgPinEXInfo.lCode;
		} else if (object instanceof HPSafety) {
			HPSafety safety = (HPSafety) object;
			safetyCode = (int) safety.TypeCode;
			safetyRecordId = (int) safety.RecordID;
		}
		CldLog.i("getCameraImageID:", "safetyCode:" + safetyCode);
		// safetyRecordId 复用为返回的资源值
		switch (safetyCode) {
		case 1001:
			// Record ID 1900 picks a second image for code 1001. HPGDPinExInfo input leaves the
			// record ID at 0, so that path always gets the first one.
			if (safetyRecordId == 1900) {
				safetyRecordId = 7930;
			} else {
				safetyRecordId = 7780;
			}
			break;
		case 1002:
			safetyRecordId = 7890;
			break;
		case 1003:
			safetyRecordId = 7900;
			break;
		case 1004:
			safetyRecordId = 7910;
			break;
		case 1005:
			safetyRecordId = 7790;
			break;
		case 1006:
			safetyRecordId = 7970;
			break;
		case 1007:
			safetyRecordId = 7920;
			break;
		case 1008:
			safetyRecordId = 7950;
			break;
		case 1009:
			safetyRecordId = 7860;
			break;
		case 1010:
			safetyRecordId = 7960;
			break;
		case 1011:
			safetyRecordId = 7800;
			break;
		case 1012:
			safetyRecordId = 7840;
			break;
		case 1013:
			safetyRecordId = 7810;
			break;
		case 1014:
			safetyRecordId = 7820;
			break;
		case 1015:
			safetyRecordId = 7830;
			break;
		case 1016:
			safetyRecordId = 7940;
			break;
		case 1017:
			safetyRecordId = 7870;
			break;
		case 1018:
			safetyRecordId = 7850;
			break;
		case 1019:
			safetyRecordId = 7880;
			break;
		case 1020:
			safetyRecordId = 8000;
			break;
		case 1040:
			safetyRecordId = 7980;
		break;
		// Unlisted codes, including -1 from an unsupported object, return 0.
		default:
			safetyRecordId = 0;
			break;
		}
		return safetyRecordId;
	}

	// 获取每个月的天数
	public static int getDayNumOfMonth(int month) {
		// Months are numbered 1–12; any other number, such as 0 or 13, falls to default and gets
		// 30; February is fixed at 28.
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			return 31;
		case 2:
			return 28;
		default:
			return 30;
		}
	}	
	
	/**
	 * 根据角度获取方位描述
	 * @param turnAnge 角度
	 * @return 方位描述
	 */ 
	public static String getDirectionDescText(int turnAnge) {
		String direction = null;
		int degs = turnAnge;
		// Angles below 22 or at least 330, including negative ones, read as north. The rest is
		// split into 44-degree steps: 22–65 north-east, 66–109 east, and so on up to 286–329
		// north-west.
		if (degs < 330 && degs >= 22) {
			int orient = -1;
			if (degs < 66) {
				orient = 6;
			} else if (degs < 110) {
				orient = 1;
			} else if (degs < 154) {
				orient = 5;
			} else if (degs < 198) {
				orient = 2;
			} else if (degs < 242) {
				orient = 8;
			} else if (degs < 286) {
				orient = 3;
			} else if (degs < 330) {
				orient = 7;
			}
			switch (orient) {
			case 0:
				direction = "";
				break;
			case 1:
				direction = "东";
				break;
			case 2:
				direction = "南";
				break;
			case 3:
				direction = "西";
				break;
			case 4:
				direction = "北";
				break;
			case 5:
				direction = "东南";
				break;
			case 6:
				direction = "东北";
				break;
			case 7:
				direction = "西北";
				break;
			case 8:
				direction = "西南";
				break;
			default:
				break;
			}
		} else {
			direction = "北";
		}
		return direction;
	}
	
	
	/***
	 * @detailed 路口放大俯视图箭头资源定义
	 */
	public static int getJVDrectionPic(int eTurn) {
		// Turn codes 1–6 have their own IDs; 0, 7 and anything else share the default.
		switch (eTurn) {
		case 1:
			return 9680;
		case 2:
			return 9700;
		case 3:
			return 9720;
		case 4:
			return 9710;
		case 5:
			return 9690;
		case 6:
			return 9670;
		default:
			return 9660;
		}
	}	
	/**
	 * 获取方道路车道线指向资源文件
	 * 
	 * @param laneCode 车道指向的值
	 */
	public static int getLaneImage(byte laneCode) {
		// The mask turns the signed byte into 0–255, so byte -127 becomes 0x81. Codes without a
		// case return 0.
		int tmpLaneCode = laneCode & (0xFF);
		switch (tmpLaneCode) {
		case 0x00:
			return 42610;
		case 0x01:
			return 50310;
		case 0x02:
			return 50270;
		case 0x03:
			return 50450;
		case 0x04:
			return 50250;
		case 0x05:
			return 50390;
		case 0x06:
			return 50350;
		case 0x07:
			return 50550;
		case 0x08:
			return 50290;
		case 0x09:
			return 50490;
		case 0x0a:
			return 50430;
		case 0x0b:
			return 50630;
		case 0x0c:
			return 50370;
		case 0x0d:
			return 50590;
		case 0x0e:
			return 50530;
		case 0x0f:
			return 50670;
		case 0x10:
			return 50710;
		case 0x11:
			return 50870;
		case 0x12:
			return 50830;
		case 0x13:
			return 51010;
		case 0x14:
			return 50810;
		case 0x15:
			return 50950;
		case 0x16:
			return 50910;
		case 0x17:
			return 51110;
		case 0x18:
			return 50850;
		case 0x19:
			return 51050;
		case 0x1a:
			return 50990;
		case 0x1b:
			return 51190;
		case 0x1c:
			return 50930;
		case 0x1d:
			return 51150;
		case 0x1e:
			return 51090;
		case 0x1f:
			return 51230;
		case 0x20:
			return 50770;
		case 0x41:
			return 50330;
		case 0x43:
			return 50510;
		case 0x45:
			return 50410;
		case 0x47:
			return 50610;
		case 0x49:
			return 50470;
		case 0x4b:
			return 50650;
		case 0x4d:
			return 50570;
		case 0x4f:
			return 50690;
		case 0x51:
			return 50890;
		case 0x53:
			return 51070;
		case 0x55:
			return 50970;
		case 0x57:
			return 51170;
		case 0x59:
			return 51030;
		case 0x5b:
			return 51210;
		case 0x5d:
			return 51130;
		case 0x5f:
			return 51250;
		case 0x81:
			return 50300;
		case 0x82:
			return 50260;
		case 0x83:
			return 50440;
		case 0x84:
			return 50240;
		case 0x85:
			return 50380;
		case 0x86:
			return 50340;
		case 0x87:
			return 50540;
		case 0x88:
			return 50280;
		case 0x89:
			return 50480;
		case 0x8a:
			return 50420;
		case 0x8b:
			return 50620;
		case 0x8c:
			return 50360;
		case 0x8d:
			return 50580;
		case 0x8e:
			return 50520;
		case 0x8f:
			return 50660;
		case 0x90:
			return 50700;
		case 0x91:
			return 50860;
		case 0x92:
			return 50820;
		case 0x93:
			return 51000;
		case 0x94:
			return 50800;
		case 0x95:
			return 50940;
		case 0x96:
			return 50900;
		case 0x97:
			return 51100;
		case 0x98:
			return 50840;
		case 0x99:
			return 51040;
		case 0x9a:
			return 50980;
		case 0x9b:
			return 51180;
		case 0x9c:
			return 50920;
		case 0x9d:
			return 51140;
		case 0x9e:
			return 51080;
		case 0x9f:
			return 51220;
		case 0xa0:
			return 50760;
		case 0xc1:
			return 50320;
		case 0xc3:
			return 50500;
		case 0xc4:
			return 50250;
		case 0xc5:
			return 50400;
		case 0xc7:
			return 50600;
		case 0xc9:
			return 50460;
		case 0xcb:
			return 50640;
		case 0xcd:
			return 50560;
		case 0xcf:
			return 50680;
		case 0xd1:
			return 50880;
		case 0xd3:
			return 51060;
		case 0xd5:
			return 50960;
		case 0xd7:
			return 51160;
		case 0xd9:
			return 51020;
		case 0xdb:
			return 51200;
		case 0xdd:
			return 51120;
		case 0xdf:
			return 51240;
		default:
			break;
		}
		return 0;
	}	
	/***
	 * @detailed 路口放大俯视图--方向
	 */
	public static int getLinkTurnDrectionPic(int eTurn) {
		// Only codes 1 and 6 share IDs with getJVDrectionPic; codes 2–5 use a different set and
		// the default matches.
		switch (eTurn) {
		case 1:
			return 9680;
		case 2:
			return 50280;
		case 3:
			return 50320;
		case 4:
			return 50300;
		case 5:
			return 50260;
		case 6:
			return 9670;
		default:
			return 9660;
		}
	}	
	
	/***
	 * @detailed 正常导航引导方向图片，车前方/车上
	 */
	public static int getNormalDrectionPic(int type, int eTurn) {
		// type 1 selects one ID set and any other type the second. Codes 0 and 7 share the
		// default, the same pair isStright tests.
		switch (eTurn) {
		case 0:
		case 7:
			return type == 1 ? 46250 : 9660;
		case 1:
			return type == 1 ? 46270 : 9680;
		case 2:
			return type == 1 ? 46290 : 9700;
		case 3:
			return type == 1 ? 46310 : 9720;
		case 4:
			return type == 1 ? 46300 : 9710;
		case 5:
			return type == 1 ? 46280 : 9690;
		case 6:
			return type == 1 ? 46260 : 9670;
		default:
			return type == 1 ? 46250 : 9660;
		}
	}
	/**
	 * 获取路口放大箭头（闪动时使用）
	 */
	public static int getNormalGlintDrectionPicA4(int eTurn, int isImg) {
		// Same isImg rule as getNormalGlintDrectionPic but a single set with no screen orientation
		// check; unknown turns give -1.
		switch (eTurn) {
		case 1:
			return isImg == 0 ? 46270 : R.drawable.turn_46270_l;
		case 2:
			return isImg == 0 ? 46290 : R.drawable.turn_46290_l;
		case 3:
			return isImg == 0 ? 46310 : R.drawable.turn_46310_l;
		case 4:
			return isImg == 0 ? 46300 : R.drawable.turn_46300_l;
		case 5:
			return isImg == 0 ? 46280 : R.drawable.turn_46280_l;
		case 6:
			return isImg == 0 ? 46260 : R.drawable.turn_46260_l;
		default:
			return -1;
		}
	}	
	/**
	 * 是否是沿线行驶
	 * @param eType 当前类型
	 * @return 是否沿路行驶
	 */
	public static boolean isStright(int eType) {
		// Codes 0 and 7 count as going straight, matching the default arrow in
		// getNormalDrectionPic.
		return eType == 7
				|| eType == 0;
	}	
}
