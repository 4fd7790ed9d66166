/*
 * Plans walking routes through CldRoute and turns the guidance detail items CldGuide holds into
 * display beans for a walking route list. calWalkRoute builds the plan request and a listener that
 * records timing and traffic statistics, then hands start, success and failure to the static
 * handlers here; these post messages to the current mode widget and, on success, save the start
 * and destination to the route cache and walk history. The static isRoutePlaning flag links
 * calWalkRoute, cancelPlan and the success handler. The other helpers map icon codes, distances,
 * directions and saved history rows to strings, resource IDs and positions.
 */
package com.belbetra.cm.util.route;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.kclan.statistics.CldStatistics;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.route.CldBusLine;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.nv.route.listener.IRoutePlanListener;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldTask;

import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPGuidanceAPI.HPGDRDInfo;
import hmi.packages.HPMathAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPRoutePlanAPI.HPRPErrorInfo;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

public class CldWalkRouteUtil {
	
	/**
	 * Set by calWalkRoute and cleared by cancelPlan and at the end of onRoutePlanSucess; the
	 * success handler sends its mode message only while this is true, so a cancel before success
	 * suppresses that message.
	 */
	private static boolean isRoutePlaning;
	
	public static void calWalkRoute(HPRPPosition start,
			HPRPPosition destination) {
		// Set before the null and network checks, so those early exits also leave the flag true
		// until cancelPlan or a later success clears it.
		isRoutePlaning = true;
		if (start != null && destination != null) {
			RoutePlanParam param = new RoutePlanParam();
			param.destination = destination;
			param.planMode = 32;
			param.planNetMode = 3;
			param.isRecoverLastRoute = true;
			param.start = start;
			param.planOption = 0;
			// Without a network the request is never sent: the progress indicator is closed, a
			// short toast is shown and no listener is created.
			if(!CldPhoneNet.isNetConnected()){
				CldProgress.cancelProgress();
				Toast.makeText(CldNvBaseEnv.getAppContext(),
						CldNaviUtil.getString(R.string.common_network_abnormal), 0).show();
				return;
			}
			CldLog.i("clp"," mStarted.name="+start.uiName+";start.x="+start.getPoint().x+";start.y="+start.getPoint().y);
			CldLog.i("clp"," mDestination.name="+destination.uiName+";start.x="+destination.getPoint().x+";start.y="+destination.getPoint().y);
			CldStatisticUtils.startNaviInit();
			CldRoute.planRoute(param, new IRoutePlanListener() {
				// Per-request baselines; success subtracts them from the values read when planning
				// finishes.
				private long mStartPlanMs = 0;
				private long mStartPlanFl = 0;

				@Override
				public void onRoutePlanStart() {
					mStartPlanMs = System.currentTimeMillis();
					mStartPlanFl = CldStatistics.getInstanc().GetNet50Flow(10000, 10100);
					CldNvStatistics.mRoute.TimeStamp = CldKDeviceAPI.getSvrTime();
					CldWalkRouteUtil.onRoutePlanStart();
				}

				@Override
				public void onRoutePlanSucess() {
					// Elapsed milliseconds and counter difference are narrowed to int before being
					// stored in the shared route statistics.
					CldNvStatistics.mRoute.Time = (int)(System.currentTimeMillis() - mStartPlanMs);
					CldNvStatistics.mRoute.Flow = (int)(CldStatistics.getInstanc().GetNet50Flow(10000, 10100)
							- mStartPlanFl);

					CldNvStatistics.onEvent("eRouteClock_Event", "" + CldNvStatistics.mRoute.Time);
					CldWalkRouteUtil.onRoutePlanSucess();
				}

				@Override
				public void onRoutePlanFail(int errorCode) {
					// Reads the error info of the same request object; its ret code goes into both
					// failure events, so errInfo must be non-null here.
					HPRPErrorInfo errInfo = param.errInfo;
					CldWalkRouteUtil.onRoutePlanFail(errorCode);

					CldNvStatistics.onEvent("eR1Route_Event", "err:" + errorCode
							+ "(" + errInfo.ret + ")");
					CldNvStatistics.onEvent("eRouteError_Event", "" + errInfo.ret);
				}

				@Override
				public void onRoutePlanCancle() {
				}
			});
		}else{
			CldLog.i("clp","calWalkRoute mStarted or mDes is null");
		}
	}
	
	/**
	 * Clears the flag even when no plan is running, and only asks CldRoute to cancel when it
	 * reports one in progress.
	 */
	public static void cancelPlan() {
		isRoutePlaning = false;
		if(CldRoute.isPlanningRoute()) {
			CldRoute.cancelRoutePlan();
		}
	}
	
	
	/**
	 * Builds one bean per non-null guide detail item, in guide order or reversed when isFaceFront
	 * is false.
	 */
	public static List<CldWalkRDBean> getWalkInfoList(Context context, boolean isFaceFront) {
		List<CldWalkRDBean> walkbeans = new ArrayList<CldWalkRDBean>();
		int size = CldGuide.getNumOfRouteDetailItem();
		for (int i = 0; i < size; i++) {
			int index = i;
			if(!isFaceFront) {
				// Reversal example: with size 3, output positions 0, 1, 2 read guide items 2, 1,
				// 0.
				index = size - i - 1;
			}
			HPGDRDInfo info = CldGuide.getRouteDetailItem(index);
			// Null items are skipped, so the list can be shorter than size.
			if (info == null) 
				continue;
			CldWalkRDBean bean = new CldWalkRDBean(info);
			// Tests the output position, not the guide index: when reversed, the first bean still
			// gets the start name, which is always read from guide item 0.
			if( i == 0) {
				bean.setStartedInfo(getRDStartedRoadName(context));
			}
			bean.setIconType(getWalkImgID(info.eIconType));
			// The helpers receive the guide index and size, so "last item" means guide index
			// size-1 even when it is listed first.
			bean.setDistance(getRDItemRoadDistatce(context, size, index));
			bean.setItemContent(getRDItemRoadName(context, size, index));
			bean.setTurnContent(getRDItemRoadTurn(context, size, index));
			
			walkbeans.add(bean);
		}
		return walkbeans;
	}
	
	/* 起点道路名称，仅当第一项为步行出发时返回 */
	private static String getRDStartedRoadName(Context context) {
		HFModeWidget mode = HFModesManager.getCurrentMode();
		if(mode == null || context == null) {
			return "";
		}
		HPSysEnv sysEnv = mode.getSysEnv();
		HPCommonAPI hpcomAPI = sysEnv.getCommonAPI();
		StringBuilder buf = new StringBuilder();
		HPGDRDInfo info = new HPGDRDInfo();
		info = CldGuide.getRouteDetailItem(0);
		// A start name is produced only when item 0 has icon type 2; otherwise the result is
		// empty. An empty item name falls back to the my-location label.
		if (info.eIconType == 2) {
			String roadName = "";
			if(TextUtils.isEmpty(info.uiName))
				roadName = CldNaviUtil.getString(R.string.mode_m1_label_lbl_mylocation);
			else 
				roadName = hpcomAPI.roadNoAppendName(info.uiRoadNo, info.uiName);
			buf.append(roadName);
		}
	
		return buf.toString();
	}
	
	/**
	 * 第i项的道路名称；最后一项为终点名称
	 */
	private static String getRDItemRoadName(Context context, int itemCount, int i) {
		HFModeWidget mode = HFModesManager.getCurrentMode();
		if(mode == null || context == null) {
			return "";
		}
		HPSysEnv sysEnv = mode.getSysEnv();
		HPCommonAPI hpcomAPI = sysEnv.getCommonAPI();
		HPGDRDInfo info = new HPGDRDInfo();
		StringBuilder buf = new StringBuilder();
		
		// Items before the last describe a maneuver point; the last one is the destination and is
		// handled in the else branch.
		if (i < itemCount - 1) {
			HPGDRDInfo infoCurrent = new HPGDRDInfo();
			infoCurrent = CldGuide.getRouteDetailItem(i + 1);
			info = CldGuide.getRouteDetailItem(i);
			if (info.eIconType == 17){
				buf.append(context.getString(R.string.walk_rodeinfo_footbridge));
			} else if (info.eIconType == 18){
				buf.append(context.getString(R.string.walk_rodeinfo_crossing));
			} else if (info.eIconType == 19){
				buf.append(context.getString(R.string.walk_rodeinfo_underground_passage));
			} else if (info.eIconType != 2){
				buf.append(TextUtils.isEmpty(info.uiName) ?  "岔路口"
						: hpcomAPI.roadNoAppendName(info.uiRoadNo, info.uiName));
			}
			
		}else{
			info = CldGuide.getRouteDetailItem(i);
			if(TextUtils.isEmpty(info.uiName)){
				buf.append("地图上的点");
			}else{
				int maxNameSize = 19;
				// Names of 19 or more characters get an ellipsis appended after the full
				// road-number-prefixed name; the name itself is not shortened.
				if(maxNameSize <= info.uiName.length()){
					buf.append(hpcomAPI.roadNoAppendName(info.uiRoadNo,info.uiName)+"...");
				}else{
					buf.append(hpcomAPI.roadNoAppendName(info.uiRoadNo,info.uiName));
				}
			}
		}
		return buf.toString();
	}
	
	/**
	 * 第i项的转向描述；最后一项为空
	 */
	private static String getRDItemRoadTurn(Context context, int itemCount, int i) {
		HFModeWidget mode = HFModesManager.getCurrentMode();
		if(mode == null || context == null) {
			return "";
		}
		Resources res = context.getResources();
		HPGDRDInfo info = new HPGDRDInfo();
		
		StringBuilder buf = new StringBuilder();
		if (i < itemCount - 1) {
			HPGDRDInfo infoCurrent = new HPGDRDInfo();
			infoCurrent = CldGuide.getRouteDetailItem(i + 1);
			info = CldGuide.getRouteDetailItem(i);
			// Type 2 reads as go straight; other types go through getRDTurnString, which yields an
			// empty string for unmapped codes.
			if(info.eIconType == 2) {
				buf.append(res.getString(R.string.rodeinfo_goahead));
			} else {
				buf.append(getRDTurnString(context, info.eIconType));
			}
		}
		return buf.toString();
	}
	
	/**
	 * 第i项到下一项的距离；最后一项为空
	 */
	private static String getRDItemRoadDistatce(Context context, int itemCount, int i) {
		HFModeWidget mode = HFModesManager.getCurrentMode();
		if(mode == null || context == null) {
			return "";
		}
		HPGDRDInfo infoCurrent = new HPGDRDInfo();
		StringBuilder buf = new StringBuilder();
		if (i < itemCount - 1) {
			int dist1 = CldGuide.getRouteDetailItem(i + 1).lLength;
			infoCurrent = CldGuide.getRouteDetailItem(i);
			int dist2 =  infoCurrent.lLength;
			// The text is the difference of the two lLength values, e.g. item i at 120 and item
			// i+1 at 450 gives 330 meters, formatted by meterDis2String.
			String dis = CldDataFromat.meterDis2String(dist1 - dist2, 1);
			buf.append(dis);
		}
		
		return buf.toString();
	}
	
	/**
	 * Maps walking icon codes 4 to 9 and 17 to 19 to localized labels; any other code returns an
	 * empty string.
	 */
	private static String getRDTurnString(Context context, int iconType) {
		String turnStr = "";
		Resources res = context.getResources();
		switch (iconType) {
			case 17:
				turnStr = res.getString(R.string.walk_rodeinfo_footbridge);
				break;
			case 18:
				turnStr = res.getString(R.string.walk_rodeinfo_crossing);
				break;
			case 19:
				turnStr = res.getString(R.string.walk_rodeinfo_underground_passage);
				break;
			case 4:
				turnStr = res.getString(R.string.walk_rodeinfo_halfright);
				break;
			case 5:
				turnStr = res.getString(R.string.walk_rodeinfo_justright);
				break;
			case 6:
				turnStr = res.getString(R.string.walk_rodeinfo_muchright);
				break;
			case 7:
				turnStr = res.getString(R.string.walk_rodeinfo_muchleft);
				break;
			case 8:
				turnStr = res.getString(R.string.walk_rodeinfo_justleft);
				break;
			case 9:
				turnStr = res.getString(R.string.walk_rodeinfo_halfleft);
				break;
				
			default:
				break;
		}
		return turnStr;
	}

	public static HPRoutePlanAPI.HPRPPosition getStart(){
		return CldRoute.getStart();
	}
	
	public static HPRoutePlanAPI.HPRPPosition getDes(){
		return CldRoute.getDestination();
	}
	
	/**
	 * mPost 1 uses the bean's start fields and 3 its end fields; any other value returns a new
	 * empty position.
	 */
	public static HPRPPosition getWalkRoutePosition(int mPost, WalkHistoryBean walkbean) {
		HPRPPosition start = new HPRPPosition();
		if(mPost == 1) {
			// The name is compared against the my-location label, so a null name throws here; a
			// match uses the current location instead of the stored coordinates.
			if(walkbean.getStartname().equals(CldNaviUtil.getString(R.string.mode_m1_label_lbl_mylocation))) {
				start = CldModeUtils.getLocPosition();
			} else {
				start = CldRouteUtil.getHPRPPosition(walkbean.getStartx(), walkbean.getStarty(), walkbean.getStartname());
			}
		} else if(mPost == 3) {
			if (walkbean.getEndname().equals(CldNaviUtil.getString(R.string.mode_m1_label_lbl_mylocation))) {
				start = CldModeUtils.getLocPosition();
			} else {
				start = CldRouteUtil.getHPRPPosition(walkbean.getEndx(), walkbean.getEndy(), walkbean.getEndname());
			}
		} 
		return start;
	}
	
	/*步行路线规划成功*/
	public static void onRoutePlanSucess(){
		HPRPPosition des = new HPRPPosition();
		des = CldRoute.getDestination();
		CldRouteCacheUtil.saveStartAndDes(getStart(), getDes());
		if(CldBusLine.getInstance().isPlannedRoute()){
			CldBusLine.getInstance().clearRoute();
		}
		CldRouteHistoryDB.saveWalkHistoryItem(CldRoute.getStart(),des);
		CldGuideRecord.getInStance().setSetNearParkAsDest(false);
		// Only notifies the mode when the plan was not cancelled through cancelPlan in the
		// meantime; the flag is cleared afterwards either way.
		if(isRoutePlaning){
			HFModesManager.getCurrentMode().sendEmptyMessage(2032);
		}
		CldSetting.put("lalcaltype", 2);
		isRoutePlaning = false;
	}
	
	/*步行路线规划开始的时候*/
	public static void onRoutePlanStart(){
		CldGuide.setNaviRefreshType(1);		
		HFModeWidget mode = HFModesManager.getCurrentMode();
		if(mode != null && !CldProgress.isShowProgress()) {
			mode.sendEmptyMessage(2031);
			// Runs on the thread that delivers the start callback and blocks it for 200 ms after
			// posting the message.
			CldTask.sleep(200);
		}
	}
	
	/*步行路线规划失败*/
	public static void onRoutePlanFail(int errorCode){
		HFModeWidget mode = HFModesManager.getCurrentMode();
		// Requires a current mode; the error code travels as the message object.
		mode.sendMessage(2033, Integer.valueOf(errorCode));
	}
	
	/**
	 * env must be non-null because its math API is fetched before the null checks; null start,
	 * destination or math API returns false.
	 */
	public static boolean isNoWalk(HPSysEnv env, HPRPPosition start ,HPRPPosition des){
		HPMathAPI mathAPI = env.getMathAPI();
		if( start == null || des == null|| mathAPI == null)
			return false;
		float dis = (float) mathAPI.getLengthByMeter((int) (start.getPoint().x), (int) start.getPoint().y, (int) (des.getPoint().x), (int) des.getPoint().y);
		return dis > 50000;
	}
	public static boolean isAdviceNotWalk(HPSysEnv env, HPRPPosition start ,HPRPPosition des){
		HPMathAPI mathAPI = env.getMathAPI();
		if( start == null || des == null|| mathAPI == null)
			return false;
		float dis = (float) mathAPI.getLengthByMeter((int) (start.getPoint().x), (int) start.getPoint().y, (int) (des.getPoint().x), (int) des.getPoint().y);
		// Straight-line distance between the two points: 30000 m makes this true while isNoWalk
		// stays false; above 50000 m both are true.
		return dis > 10000 && dis < 1000000;
	}
	
	public static String getDirection(HPWPoint ptWorld, HPWPoint pt2) {
		HPMathAPI mathAPI = CldNvBaseEnv.getHpSysEnv().getMathAPI();
		int direction = mathAPI.getDirection(ptWorld, pt2, (short) -1);
		String direct = "";
		switch (direction) {
		case 1:
			direct = "东";
			break;
		case 2:
			direct = "南";
			break;
		case 3:
			direct = "西";
			break;
		case 4:
			direct = "北";
			break;
		case 5:
			direct = "东南";
			break;
		case 6:
			direct = "东北";
			break;
		case 7:
			direct = "西北";
			break;
		case 8:
			direct = "西南";
			break;
		default:
			direct = "";
			break;
		}
		return direct;
	}
	
	/**
	 * Always returns false; env is not read.
	 */
	public static boolean isAdviceWalk(HPSysEnv env){
		return false;
	}
	
	public static int calWalkCalorie(int walkDistance){
		// Distance times 70 times 0.7 over 1000, e.g. 2000 gives 98. Zero or negative results
		// become 1, but a small positive result such as 0.49 for 10 truncates to 0.
		float calorie =  walkDistance * 70 * 0.7f / 1000;
		if(calorie <= 0)
			calorie = 1;
		return (int)calorie;
	}
	
	/**
	 * Any code without a case, such as 10, returns 0.
	 */
	public static int getWalkImgID(int type){
		int id = 0;
		switch (type) {
		case -1:
			id = 42860;
			break;
		case 0:
			id = 14280;
			break;
		case 1:
			id = 14270;
			break;
		case 2:
			id = 14260;
			break;
		case 3:
			id = 14290;
			break;
		case 4:
			id = 14310;
			break;
		case 5:
			id = 14350;
			break;
		case 6:
			id = 14330;
			break;
		case 7:
			id = 14320;
			break;
		case 8:
			id = 14340;
			break;
		case 9:
			id = 14300;
			break;
		case 11:
			id = 14380;
			break;
		case 12:
			id = 14360;
			break;
		case 13:
			id = 14370;
			break;
		case 14:
			id = 14400;
			break;
		case 15:
			id = 14410;
			break;
		case 16:
			id = 14390;
			break;
		case 17:
			id = 14420;
			break;
		case 18:
			id = 14430;
			break;
		case 19:
			id = 14440;
			break;
		default:
			break;
		}
		return id;
	}
	
	/**
	 * Persisted walk history row; the annotations map each field to a column and mark id as the
	 * key. getWalkRoutePosition turns its start or end into a route position.
	 */
	public static class WalkHistoryBean{
		
		@Column(column = "id")
		@Id
		private int id;

		@Column(column = "startname")
		private String startname;	
		@Column(column = "startx")
		private long startx;
		@Column(column = "starty")
		private long starty;
		
		
		@Column(column = "endname")
		private String endname;	
		@Column(column = "endx")
		private long endx;
		@Column(column = "endy")
		private long endy;
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getStartname() {
			return startname;
		}
		public void setStartname(String startname) {
			this.startname = startname;
		}
		public long getStartx() {
			return startx;
		}
		public void setStartx(long startx) {
			this.startx = startx;
		}
		public long getStarty() {
			return starty;
		}
		public void setStarty(long starty) {
			this.starty = starty;
		}
		public String getEndname() {
			return endname;
		}
		public void setEndname(String endname) {
			this.endname = endname;
		}
		public long getEndx() {
			return endx;
		}
		public void setEndx(long endx) {
			this.endx = endx;
		}
		public long getEndy() {
			return endy;
		}
		public void setEndy(long endy) {
			this.endy = endy;
		}
		
	}
	

}
