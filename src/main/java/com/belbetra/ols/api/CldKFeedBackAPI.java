/*
 * Turns a caller's map-feedback report into the payload that is uploaded to the feedback server,
 * and exposes the submit entry point. A caller fills a CldFeedBackParam with one CldFeedBackType
 * kind and free text, then passes it to userFeedBack, which hands it to CldBllKFeedBack. The
 * copying constructor of CldSapFBParam does the conversion. It copies the caller's fields and
 * strips characters outside the allowed ranges from the description. It then prepends the
 * user-selected items, stamps account, device, network and GPS data, and translates the client
 * kind into server type, subtype, errortype and sourcepage. isValid then gates submission, and
 * logToFile can dump the finished payload to a text file.
 */
package com.belbetra.ols.api;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.location.CldLocationManager;
import com.belbetra.log.CldLog;
import com.belbetra.ols.base.CldOlsEnv;
import com.belbetra.ols.bll.CldBllKFeedBack;
import com.belbetra.ols.sap.CldSapUtil;
import com.belbetra.ols.sap.bean.CldSapKRpsParm;
import com.belbetra.ols.tools.CldFileWrite;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CldKFeedBackAPI  {
	
	/**
	 * Created on the first getInstance call and returned by every later one.
	 */
	private static CldKFeedBackAPI cldKFeedBackAPI;
    
    /*************************************** 反馈信息提交类型 ****************************************/
	public static class CldFeedBackType{
		/**
		 * These are client-side feedback kinds, not the codes the server receives. addParam maps
		 * each one to a server type, subtype, errortype and sourcepage. Any value outside 1–43
		 * ends up as type -1, which isValid rejects.
		 */
		public static final int APP_FEEDBACK = 1;
		/**
		 * APP_FEEDBACK_POI, _STATION, _LINE and _ROAD map to the same server type, subtype and
		 * errortype as the search, long-press and my-location kinds of the same object; only
		 * sourcepage "AppFeedback" sets them apart.
		 */
		public static final int APP_FEEDBACK_POI = 2;
		public static final int APP_FEEDBACK_STATION = 3;
		public static final int APP_FEEDBACK_LINE = 4;
		public static final int APP_FEEDBACK_ROAD = 5;
		/**搜索页面-无结果POI*/
		public static final int SEARCH_NO_RESULT_POI = 6;
		/**搜索页面-无结果公交站点*/
		public static final int SEARCH_NO_RESULT_STATION = 7;
		/**搜索页面-无结果公交*/
		public static final int SEARCH_NO_RESULT_LINE = 8;
		/**搜索页面-无结果道路*/
		public static final int SEARCH_NO_RESULT_ROAD = 9;
		/**首页-长按POI*/
		public static final int LONG_PRESS_POI = 10;
		/**首页-长按公交站点*/
		public static final int LONG_PRESS_STATION = 11;
		/**首页-长按公交*/
		public static final int LONG_PRESS_LINE = 12;
		/**首页-长按道路*/
		public static final int LONG_PRESS_ROAD = 13;
		/**定位页面-我的地点-POI*/
		public static final int MY_LOC_POI = 14;
		/**定位页面-我的地点-公交站点*/
		public static final int MY_LOC_STATION = 15;
		/**定位页面-我的地点-公交*/
		public static final int MY_LOC_LINE = 16;
		/**定位页面-我的地点-道路*/
		public static final int MY_LOC_ROAD = 17;
		/**POI详情页-信息有误*/
		public static final int POI_DETAIL_INFO_ERR = 18;
		/**POI详情页-地址有误*/
		public static final int POI_DETAIL_ADDR_ERR = 19;
		/**POI详情页-该位置不存在*/
		public static final int POI_DETAIL_NOT_EXIST = 20;
		/**POI详情页-其他*/
		public static final int POI_DETAIL_OTHER = 21;
		/**公交站点详情页-该站点不存在*/
		public static final int STATION_DETAIL_NOT_EXIST = 22;
		/**公交站点详情页-地址有误*/
		public static final int STATION_DETAIL_ADDR_ERR = 23;
		/**公交站点详情页-信息有误*/
		public static final int STATION_DETAIL_INFO_ERR = 24;
		/**公交站点详情页-线路信息有误*/
		public static final int STATION_DETAIL_PASSLINE_ERR = 25;
		/**公交站点详情页-其他*/
		public static final int STATION_DETAIL_OTHER = 26;
		/**公交详情页-该线路不存在*/
		public static final int LINE_DETAIL_NOT_EXIST = 27;
		/**公交详情页-线路信息有误*/
		public static final int LINE_DETAIL_LINE_FIX = 28;
		/**公交详情页-附近站点信息有误*/
		public static final int LINE_DETAIL_STATION_ERR = 29;
		/**公交详情页-其他*/
		public static final int LINE_DETAIL_OTHER = 30;
		/**道路详情页-道路名称有误*/
		public static final int ROAD_DETAIL_NAME_ERR = 31;
		/**道路详情页-该道路不存在*/
		public static final int ROAD_DETAIL_NOT_EXIST = 32;
		/**道路详情页-其他*/
		public static final int ROAD_DETAIL_OTHER = 33;
		/**车载导航页-目的地信息有误*/
		public static final int CAR_NAVI_DEST_ERR = 34;
		/**车载导航页-路线绕路*/
		public static final int CAR_NAVI_DETOUR = 35;
		/**车载导航页-经过道路不存在*/
		public static final int CAR_NAVI_UNPASS_ROAD = 36;
		/**车载导航页-其他*/
		public static final int CAR_NAVI_OTHER = 37;
		/**导航结束页-目的地信息有误*/
		public static final int CAR_NAVI_OVER_DEST_ERR = 38;
		/**导航结束页-路线绕路*/
		public static final int CAR_NAVI_OVER_DETOUR = 39;
		/**导航结束页-有摄像头可拍照上传*/
		public static final int CAR_NAVI_OVER_CAMERA_ERR = 40;
		/**导航结束页-导航播报有误可拍照上传*/
		public static final int CAR_NAVI_OVER_BROADCAS_ERR = 41;
		/**导航结束页-经过道路不存在*/
		public static final int CAR_NAVI_OVER_UNPASS_ROAD = 42;
		/**导航结束页-其他*/
		public static final int CAR_NAVI_OVER_OTHER = 43;
	}
	
	/**
	 * 信息反馈基类，将下列参数描述信息参数上传到服务器
	 */
	public static class CldFeedBackParam{
		/**[可选]初始点坐标*/
		public CldSapKRpsParm.CldShapeCoords initialpoint;
		/**[必填]类型定义 CldFeedBackType*/
		public int type = -1;
		/**[必填]反馈描述信息*/
		public String description = "empty";
		/**[可选]POI反馈点唯一ID*/
		public String poiid = "";
		/**[可选]公交线路反馈点唯一ID*/
		public String buslineid = "";
		/**[必填]公交名称 反馈保存线路名称列表*/
		public List<String> buslinename = new ArrayList<String>();
		/**[必填]道路反馈点唯一ID 反馈保存道路ID列表*/
		public List<String> roadid = new ArrayList<String>();
		/**[可选]反馈点的POI类别*/
		public String category = "";
		/**[可选]反馈点的地点名称*/
		public String name  = "";
		/**[可选]反馈点的地址信息*/
		public String poiaddr = "";
		/**[可选]反馈点的联系电话*/
		public String poitel = "";
		/**[可选]反馈点的用户坐标*/
		public CldSapKRpsParm.CldShapeCoords userpoint = null;
		/**[可选]误差修正点坐标（API反馈||车载导航页-修正终点                   选填）*/
		public CldSapKRpsParm.CldShapeCoords errorpoint = null;
		/**[可选]起点坐标*/
		public CldSapKRpsParm.CldShapeCoords startpoint = null;
		/**[可选]终点（搜索页-无结果反馈道路        规划路线页-路线详情）*/
		public CldSapKRpsParm.CldShapeCoords endpoint = null;
		/**[可选]途经点坐标*/
		public List<CldSapKRpsParm.CldShapeCoords> lstOfWaypoint = null;
		/**[可选]用户联系方式*/
		public String contact = "";
		/**[可选]来源信息*/
		public String linkinfo = "";
		/**[可选]车载服务：服务代码（地图升级使用）*/
		public String servicecode = "";
		/**[可选]引擎版本*/
		public String engineversion = "";
		/**[可选]数据版本*/
		public String dataversion = "";
		/**[可选]用户自选项，如：推荐下条|推荐结束页 不对|道路名称错误*/
		public List<String> userSelectItem = new ArrayList<String>();
	}
	
	/**
	 * 信息反馈提交参数,提交的数据将包含该类型属性
	 */
	public static class CldSapFBParam extends CldFeedBackParam{
		/**用户唯一ID (k账号系统)*/
		public long kuid;
		/**设备ID(k账号系统)*/
		public long duid;
		/**产生时间*/
		public long reporttime;
		/**用户使用的终端机型  HTC Desire*/
		public String devmodel;
		/**用户设备类型 0:OSTYPE_IOS  1:OSTYPE_ANDROID*/
		public int devsystem;
		/**用户设备网络状态 1:2G  2:3G  3:4G 4：WIFI*/
		public int devnettype;
		/**GPS开启状态 0:关闭  1:开启*/
		public int devgps;
		/**用户ip*/
		public String dip;
		/**反馈来源页面*/
		public String sourcepage;
		/**0为无，1为有错*/
		public int errortype;
		/**反馈子类型*/
		public int subtype;
		/**反馈来源*/
		public int source;
		
		/**
		 * Marks the device fields, errortype and subtype as unset with -1, and sets source to 1.
		 * The copying constructor does not chain to this one, so when it receives null those
		 * fields keep Java's zero and null defaults instead.
		 */
		public CldSapFBParam(){
			kuid = 0;
			duid = 0;
			reporttime = 0;
			devmodel = "";
			devsystem = -1;
			devnettype = -1;
			devgps = -1;
			dip = "";
			sourcepage = "";
			errortype = -1;
			subtype = -1;
			source = 1; //地图引擎都传1
		}
		
		/**
		 * Deletes every char for which isEmojiCharacter returns false and keeps the rest in order;
		 * null or empty input is returned unchanged. Example: "a😀b" is 'a', a high surrogate, a
		 * low surrogate and 'b'. Both surrogates fall outside the accepted ranges and are removed,
		 * giving "ab".
		 */
		public static String removeEmoji(String source){
			if (!TextUtils.isEmpty(source)) {
				//避免Emoji编码导致服务器解析错误，需要过滤Emoji
				int len = source.length();
				// buf starts as the whole input and shrinks with each deletion. len tracks its
				// current length so the loop never reads past the end.
				StringBuilder buf = new StringBuilder(source);
				for (int i = 0; i < len; i++) {
					char codePoint = buf.charAt(i);
					if (!isEmojiCharacter(codePoint)) {
						// After a deletion the next char shifts into slot i, so i and len both
						// step back and that slot is examined again rather than skipped.
						buf.replace(i, i + 1, "");
						i--;
						len--;
					}
				}
				return buf.toString();
		    } else {
		        return source;
		    }
		}
		    
		/**
		 * Returns true for chars that are kept: NUL, tab, line feed, carriage return, and the
		 * ranges 0x20–0xD7FF and 0xE000–0xFFFD. Surrogate halves 0xD800–0xDFFF, 0xFFFE and 0xFFFF
		 * return false. A supplementary character reaches this method only as two surrogate
		 * halves, and those halves fall outside every range.
		 */
		private static boolean isEmojiCharacter(char codePoint) {
			 return (codePoint == 0x0) ||
				 		 (codePoint == 0x9) ||
					     (codePoint == 0xA) ||
					     (codePoint == 0xD) ||
					     ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
					     ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
					     ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
		}
		
		/**
		 * Builds the upload payload from caller input. If feedBackParam is null, no assignment
		 * runs: type stays -1, duid stays 0 and source stays 0, so isValid returns false. The
		 * order matters because addDescription must run after the emoji filter and the "empty"
		 * fallback. This means user-selected items are prepended without being filtered.
		 */
		public CldSapFBParam(CldFeedBackParam feedBackParam){
			if (feedBackParam != null) {
				// description is never left empty. If the filter removes every character, or the
				// input was empty, it becomes "empty", which keeps the description test in
				// isValid satisfied.
				if (!TextUtils.isEmpty(feedBackParam.description)) {
					description = removeEmoji(feedBackParam.description);
					if (TextUtils.isEmpty(description)) {
						description = "empty";
					}
				}else {
					description = "empty";
				}
				// The list fields buslinename, roadid, lstOfWaypoint and userSelectItem are
				// assigned by reference, not copied. The payload and the caller's param therefore
				// share those lists, and a null list from the caller stays null here.
				poiid = feedBackParam.poiid;
				buslineid = feedBackParam.buslineid;
				buslinename = feedBackParam.buslinename;
				roadid = feedBackParam.roadid;
				category = feedBackParam.category;
				name = feedBackParam.name;
				poiaddr = feedBackParam.poiaddr;
				poitel = feedBackParam.poitel;
				userpoint = feedBackParam.userpoint;
				initialpoint = feedBackParam.initialpoint;
				errorpoint = feedBackParam.errorpoint;
				startpoint = feedBackParam.startpoint;
				endpoint = feedBackParam.endpoint;
				lstOfWaypoint = feedBackParam.lstOfWaypoint;
				contact = feedBackParam.contact;
				linkinfo = feedBackParam.linkinfo;
				servicecode = feedBackParam.servicecode;
				engineversion = feedBackParam.engineversion;
				dataversion = feedBackParam.dataversion;
				userSelectItem = feedBackParam.userSelectItem;
				//公用参数
				kuid = CldKAccountAPI.getInstance().getKuid();
				duid = CldKAccountAPI.getInstance().getDuid();
				reporttime = CldKAccountAPI.getInstance().getSvrTime();
				devmodel = CldOlsEnv.getInstance().getModel();
				devsystem = CldOlsEnv.getInstance().getOsType();
				devnettype = getNetType();
				// Stored as 1 when GPS is enabled and 0 otherwise, matching the scale documented
				// on devgps.
				devgps = CldLocationManager.getInstance().isGpsEnabled() ? 1 : 0;
				// dip holds four comma-joined environment values in this order: app type, OS type,
				// prover and cid, rather than a network address.
				dip = CldOlsEnv.getInstance().getApptype()+ "," + CldOlsEnv.getInstance().getOsType() +
						"," + CldOlsEnv.getInstance().getProver()+ "," + CldOlsEnv.getInstance().getCid();
				source = 1;
				//用户选择项加入到描述中
				description = addDescription(description, userSelectItem);
				//上传参数容错处理
				addParam(feedBackParam.type);
			}
		}
		
		/**
		 * Joins the non-empty items in list order, each followed by "|", and puts desc last. Null
		 * or empty entries are skipped. A null or empty list, or an empty desc, returns desc
		 * unchanged. Example: items ["推荐下条", "", "道路名称错误"] with desc "slow" give
		 * "推荐下条|道路名称错误|slow". Here desc is never empty, so only the list decides the outcome.
		 */
		private String addDescription(String desc, List<String> lstUserSelectItem){
			if (lstUserSelectItem != null && lstUserSelectItem.size() > 0 && !TextUtils.isEmpty(desc)) {
				String selectItemName = "";
				for (int i = 0; i < lstUserSelectItem.size(); i++) {
					if (!TextUtils.isEmpty(lstUserSelectItem.get(i))) {
						selectItemName += lstUserSelectItem.get(i) + "|";
					}
				}
				return selectItemName + desc;
			}
			return desc;
		}
		
		/**
		 * Translates CldPhoneNet.getNetworkType codes into the devnettype scale documented on that
		 * field: 2→1, 8→2, 4→3, 32→4. Any other code gives -1. For example, a network code of 8 is
		 * reported as devnettype 2.
		 */
		private int getNetType(){
			int netType = -1;
			switch (CldPhoneNet.getNetworkType()) {
			case 2:
				netType = 1;
				break;
			case 4:
				netType = 3;
				break;
			case 8:
				netType = 2;
				break;
			case 32:
				netType = 4;
				break;
			default:
				break;
			}
			return netType;
		}
		
		/**
		 * Sets type, subtype, errortype and sourcepage together for each kind. subtype follows
		 * type: 1001→7, 2xxx→1, 3xxx→2, 4xxx→3, 5xxx→4, 6001→5, 6002→6. errortype is 1 only for
		 * APP_FEEDBACK, CAR_NAVI_OTHER and CAR_NAVI_OVER_OTHER, and 0 for every other known kind.
		 */
		private void addParam(int feedBackType){
			switch (feedBackType) {
			//1、反馈界面信息
			case CldFeedBackType.APP_FEEDBACK://APP_FEEDBACK
				type = 1001;
				subtype = 7;
				errortype = 1;
				sourcepage = "AppFeedback";
				break;
			case CldFeedBackType.APP_FEEDBACK_POI://APP_FEEDBACK_POI
				type = 2001;
				subtype = 1;
				errortype = 0;
				sourcepage = "AppFeedback";
				break;
			case CldFeedBackType.APP_FEEDBACK_STATION://APP_FEEDBACK_STATION
				type = 3001;
				subtype = 2;
				errortype = 0;
				sourcepage = "AppFeedback";
				break;
			case CldFeedBackType.APP_FEEDBACK_LINE://APP_FEEDBACK_LINE
				type = 3011;
				subtype = 2;
				errortype = 0;
				sourcepage = "AppFeedback";
				break;
			case CldFeedBackType.APP_FEEDBACK_ROAD://APP_FEEDBACK_ROAD
				type = 4001;
				subtype = 3;
				errortype = 0;
				sourcepage = "AppFeedback";
				break;

			//2、添加地点
			case CldFeedBackType.SEARCH_NO_RESULT_POI://SEARCH_NO_RESULT_POI
				type = 2001;
				subtype = 1;
				errortype = 0;
				sourcepage = "searchAddNew";
				break;
			case CldFeedBackType.SEARCH_NO_RESULT_STATION:// 添加公交站点反馈
				type = 3001;
				subtype = 2;
				errortype = 0;
				sourcepage = "searchAddNew";
				break;
			case CldFeedBackType.SEARCH_NO_RESULT_LINE:// 添加公交线路反馈
				type = 3011;
				subtype = 2;
				errortype = 0;
				sourcepage = "searchAddNew";
				break;
			case CldFeedBackType.SEARCH_NO_RESULT_ROAD://SEARCH_NO_RESULT_ROAD
				type = 4001;
				subtype = 3;
				errortype = 0;
				sourcepage = "searchAddNew";
				break;
			case CldFeedBackType.LONG_PRESS_POI://LONG_PRESS_POI
				type = 2001;
				subtype = 1;
				errortype = 0;
				sourcepage = "mainAddNew";
				break;
			case CldFeedBackType.LONG_PRESS_STATION://LONG_PRESS_STATION
				type = 3001;
				subtype = 2;
				errortype = 0;
				sourcepage = "mainAddNew";
				break;
			case CldFeedBackType.LONG_PRESS_LINE:// 添加公交线路反馈
				type = 3011;
				subtype = 2;
				errortype = 0;
				sourcepage = "mainAddNew";
				break;
			case CldFeedBackType.LONG_PRESS_ROAD://LONG_PRESS_ROAD
				type = 4001;
				subtype = 3;
				errortype = 0;
				sourcepage = "mainAddNew";
				break;
			case CldFeedBackType.MY_LOC_POI://MY_LOC_POI
				type = 2001;
				subtype = 1;
				errortype = 0;
				sourcepage = "locatAddNew";
				break;
			case CldFeedBackType.MY_LOC_STATION://MY_LOC_STATION
				type = 3001;
				subtype = 2;
				errortype = 0;
				sourcepage = "locatAddNew";
				break;
			case CldFeedBackType.MY_LOC_LINE://MY_LOC_LINE
				type = 3011;
				subtype = 2;
				errortype = 0;
				sourcepage = "locatAddNew";
				break;
			case CldFeedBackType.MY_LOC_ROAD://MY_LOC_ROAD
				type = 4001;
				subtype = 3;
				errortype = 0;
				sourcepage = "locatAddNew";
				break;
			case CldFeedBackType.POI_DETAIL_INFO_ERR://POI_DETAIL_INFO_ERR
				type = 2003;
				subtype = 1;
				errortype = 0;
				sourcepage = "POIDetailspage";
				break;
			case CldFeedBackType.POI_DETAIL_ADDR_ERR://POI_DETAIL_ADDR_ERR
				type = 2002;
				subtype = 1;
				errortype = 0;
				sourcepage = "POIDetailspage";
				break;
			case CldFeedBackType.POI_DETAIL_NOT_EXIST://POI_DETAIL_NOT_EXIST
				type = 2004;
				subtype = 1;
				errortype = 0;
				sourcepage = "POIDetailspage";
				break;
			case CldFeedBackType.POI_DETAIL_OTHER://POI_DETAIL_OTHER
				type = 2000;
				subtype = 1;
				errortype = 0;
				sourcepage = "POIDetailspage";
				break;

			//3、	公交反馈
			case CldFeedBackType.STATION_DETAIL_NOT_EXIST://STATION_DETAIL_NOT_EXIST
				type = 3003;
				subtype = 2;
				errortype = 0;
				sourcepage = "StationDetailspage";
				break;
			case CldFeedBackType.STATION_DETAIL_ADDR_ERR://STATION_DETAIL_ADDR_ERR
				type = 3002;
				subtype = 2;
				errortype = 0;
				sourcepage = "StationDetailspage";
				break;
			case CldFeedBackType.STATION_DETAIL_INFO_ERR://STATION_DETAIL_INFO_ERR
				type = 3009;
				subtype = 2;
				errortype = 0;
				sourcepage = "StationDetailspage";
				break;
			case CldFeedBackType.STATION_DETAIL_PASSLINE_ERR://STATION_DETAIL_PASSLINE_ERR
				type = 3004;
				subtype = 2;
				errortype = 0;
				sourcepage = "StationDetailspage";
				break;
			case CldFeedBackType.STATION_DETAIL_OTHER://STATION_DETAIL_OTHER
				type = 3000;
				subtype = 2;
				errortype = 0;
				sourcepage = "StationDetailspage";
				break;
			case CldFeedBackType.LINE_DETAIL_NOT_EXIST://LINE_DETAIL_NOT_EXIST
				type = 3005;
				subtype = 2;
				errortype = 0;
				sourcepage = "BuslineDetailspage";
				break;
			case CldFeedBackType.LINE_DETAIL_LINE_FIX://LINE_DETAIL_LINE_FIX
				type = 3006;
				subtype = 2;
				errortype = 0;
				sourcepage = "BuslineDetailspage";
				break;
			case CldFeedBackType.LINE_DETAIL_STATION_ERR://LINE_DETAIL_STATION_ERR
				type = 3007;
				subtype = 2;
				errortype = 0;
				sourcepage = "BuslineDetailspage";
				break;
			case CldFeedBackType.LINE_DETAIL_OTHER://LINE_DETAIL_OTHER
				type = 3008;
				subtype = 2;
				errortype = 0;
				sourcepage = "BuslineDetailspage";
				break;
			//4、道路反馈
			case CldFeedBackType.ROAD_DETAIL_NAME_ERR://ROAD_DETAIL_NAME_ERR
				type = 4002;
				subtype = 3;
				errortype = 0;
				sourcepage = "RoadDetailspage";
				break;
			case CldFeedBackType.ROAD_DETAIL_NOT_EXIST://ROAD_DETAIL_NOT_EXIST
				type = 4003;
				subtype = 3;
				errortype = 0;
				sourcepage = "RoadDetailspage";
				break;
			case CldFeedBackType.ROAD_DETAIL_OTHER://ROAD_DETAIL_OTHER
				type = 4000;
				subtype = 3;
				errortype = 0;
				sourcepage = "RoadDetailspage";
				break;

			//5、车机导航页面 addNavi
			case CldFeedBackType.CAR_NAVI_DEST_ERR: //CAR_NAVI_DEST_ERR
				// Navigation kinds reuse detail-page codes. A wrong destination is sent as 2002,
				// like POI_DETAIL_ADDR_ERR, and an unpassable road as 4003, like
				// ROAD_DETAIL_NOT_EXIST. sourcepage alone tells these sources apart on the server.
				type = 2002;
				subtype = 1;
				errortype = 0;
				sourcepage = "CarNavipage";
				break;
			case CldFeedBackType.CAR_NAVI_DETOUR://CAR_NAVI_DETOUR
				type = 5101;
				subtype = 4;
				errortype = 0;
				sourcepage = "CarNavipage";
				break;
			case CldFeedBackType.CAR_NAVI_UNPASS_ROAD://CAR_NAVI_UNPASS_ROAD
				type = 4003;
				subtype = 3;
				errortype = 0;
				sourcepage = "CarNavipage";
				break;
			case CldFeedBackType.CAR_NAVI_OTHER://CAR_NAVI_OTHER
				type = 5102;
				subtype = 4;
				errortype = 1;
				sourcepage = "CarNavipage";
				break;
			//6、结束页面
			case CldFeedBackType.CAR_NAVI_OVER_DEST_ERR://CAR_NAVI_OVER_DEST_ERR
				type = 2002;
				subtype = 1;
				errortype = 0;
				sourcepage = "CarNaviOverPage";
				break;
			case CldFeedBackType.CAR_NAVI_OVER_DETOUR://CAR_NAVI_OVER_DETOUR
				type = 5101;
				subtype = 4;
				errortype = 0;
				sourcepage = "CarNaviOverPage";
				break;
			case CldFeedBackType.CAR_NAVI_OVER_CAMERA_ERR://CAR_NAVI_OVER_CAMERA_ERR
				// The camera and broadcast kinds of the navigation-end page are the only ones that
				// produce 6xxx types, with subtypes 5 and 6.
				type = 6001;
				subtype = 5;
				errortype = 0;
				sourcepage = "CarNaviOverPage";
				break;
			case CldFeedBackType.CAR_NAVI_OVER_BROADCAS_ERR://CAR_NAVI_OVER_BROADCAS_ERR
				type =6002;
				subtype = 6;
				errortype = 0;
				sourcepage = "CarNaviOverPage";
				break;
			case CldFeedBackType.CAR_NAVI_OVER_UNPASS_ROAD://CAR_NAVI_OVER_UNPASS_ROAD
				type = 4003;
				subtype = 3;
				errortype = 0;
				sourcepage = "CarNaviOverPage";
				break;
			case CldFeedBackType.CAR_NAVI_OVER_OTHER://CAR_NAVI_OVER_OTHER
				type = 5103;
				subtype = 4;
				errortype = 1;
				sourcepage = "CarNaviOverPage";
				break;
			default:
				 // Unknown kinds get type -1, which makes isValid return false, so they are
				 // never submitted.
				 type = -1;
				 subtype = -1;
				 errortype = -1;
				 sourcepage = "";
				break;
			}
		}
		
		/**
		 * Writes a readable dump of the payload, one field per write call, to feedback.txt inside
		 * the log folder under the app path. The file is created if missing, but the log folder
		 * itself is not created here. Any IOException raised in the try block is caught and
		 * printed, and the method returns normally. Call it after construction so the derived
		 * type, sourcepage and combined description are the values recorded.
		 */
		public void logToFile(){
			try {
				String sLogPath = CldOlsEnv.getInstance().getAppPath() + "/log/";
				sLogPath = sLogPath + "feedback.txt";
				File f = new File(sLogPath);
				if (!f .exists()) { 
					f.createNewFile(); 
				}
				CldFileWrite logPairing = new CldFileWrite(sLogPath);
				logPairing.write("------------------------------------");
				logPairing.write(CldSapUtil.getStrTime());
				logPairing.write("kuid:" + kuid);
				logPairing.write("duid:" + duid);
				logPairing.write("reporttime:" + reporttime);
				logPairing.write("type:" + type);
				logPairing.write("description:" + description);
				logPairing.write("poiid:" + poiid);
				logPairing.write("buslineid:" + buslineid);
				// Empty road IDs are skipped, but i still counts them, so each logged segment
				// number matches the position in the list. For example, ["", "r7"] logs only
				// "roadid:第1段:r7".
				for(int i=0;i<roadid.size();i++){
					if (TextUtils.isEmpty(roadid.get(i))) {
						continue;
					}
					logPairing.write("roadid:第" + i +"段:" + roadid.get(i));
				}
				for(int i=0;i<buslinename.size();i++){
					if (TextUtils.isEmpty(buslinename.get(i))) {
						continue;
					}
					logPairing.write("buslinename:第" + i +"段:" + buslinename.get(i));
				}
				logPairing.write("category:" + category);
				logPairing.write("name:" + name);
				logPairing.write("poiaddr:" + poiaddr);
				logPairing.write("poitel:" + poitel);
				// Each point is logged only when set, using its dotted form from valueOfDot; the
				// waypoint list is logged as one line through valueOfLstDot.
				if (userpoint!=null) {
					logPairing.write("userpoint:" + userpoint.valueOfDot());
				}
				if (errorpoint!=null) {
					logPairing.write("errorpoint:" + errorpoint.valueOfDot());
				}
				if (startpoint!=null) {
					logPairing.write("startpoint:" + startpoint.valueOfDot());
				}
				if (endpoint!=null) {
					logPairing.write("endpoint:" + endpoint.valueOfDot());
				}
				if (lstOfWaypoint!=null) {
					logPairing.write("waypoint:" + CldSapKRpsParm.CldShapeCoords.valueOfLstDot(lstOfWaypoint));
				}
				logPairing.write("devmodel:" + devmodel);
				logPairing.write("devsystem:" + devsystem);
				logPairing.write("devnettype:" + devnettype);
				logPairing.write("devgps:" + devgps);
				logPairing.write("dip:" + dip);
				logPairing.write("devgps:" + devgps);
				logPairing.write("contact:" +contact);
				logPairing.write("linkinfo:" + linkinfo);
				logPairing.write("sourcepage:" + sourcepage);
				logPairing.write("errortype:" + errortype);
				logPairing.write("subtype:" + subtype);
				logPairing.write("servicecode:" + servicecode);
				logPairing.write("engineversion:" + engineversion);
				logPairing.write("dataversion:" + dataversion);
				logPairing.write("source:" + source);
				logPairing.write("------------------------------------");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Returns true when the payload may be submitted. It returns false, and logs the four
		 * checked fields, when type is -1, description is empty, duid ≤ 0 or reporttime is 0.
		 */
		public boolean isValid(){
			// For objects built by either constructor, description starts as "empty" or as
			// non-empty text. This clause can only fire if a caller later blanks the field.
			if (this.type == -1 || TextUtils.isEmpty(this.description) || 
					this.duid <= 0 || this.reporttime == 0){
				CldLog.e("ols", "type:" + this.type);
				CldLog.e("ols", "description:" + this.description);
				CldLog.e("ols", "duid:" + this.duid);
				CldLog.e("ols", "reporttime:" + this.reporttime);
				CldLog.e("ols", "feedBack param is invalid!!");
				return false;
			}
			return true;
		}
	}


	/**
	 * This class never invokes the callback itself. It is passed through unchanged to
	 * CldBllKFeedBack, which supplies the result code.
	 */
	public interface ICldFeedBackListener {
	
		/**
		 * 提交情况回调
		 * 
		 * @param result 提交结果
		 */
		public void onFeedBackResult(int result);


	}

	
	/**
	 * Private so that instances come only from getInstance.
	 */
	private CldKFeedBackAPI() {
	}
	
	public static CldKFeedBackAPI getInstance() {
        if (cldKFeedBackAPI == null) {
        	cldKFeedBackAPI = new CldKFeedBackAPI();
        }
        return cldKFeedBackAPI;
    }
    
	/**
	 * Passes the raw CldFeedBackParam, not a CldSapFBParam, and the listener straight to
	 * CldBllKFeedBack. No conversion or validation happens at this layer.
	 */
	public void userFeedBack(CldFeedBackParam param, ICldFeedBackListener listener){
		CldBllKFeedBack.getInstance().userFeedBack(param, listener);
	}


}
