/*
 * Plans public-transit routes from two positions and exposes the resulting transfer plans to the
 * UI as text, map overlays and timing hints. calBusRoute checks the network, builds a
 * BusPlanOption and hands it to the CldBusLine singleton. The singleton reports progress through a
 * listener, which records timing and traffic statistics and forwards to onBusRoutePlanStart,
 * onBusRoutePlanSucess or onBusRoutePlanFail. Those methods post messages to the current mode and
 * persist the endpoints to history and CldRouteCacheUtil. Most of the other getters read back from
 * the same singleton, so their results depend on the last completed plan. drawSelectRoute draws
 * whatever point array was last passed to setmList.
 */
package com.belbetra.cm.util.route;

import android.graphics.Color;
import android.text.format.Time;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeFragment;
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
import com.belbetra.mapapi.model.CoordinatePoint;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.busline.BusPlanOption;
import com.belbetra.mapapi.search.busline.OptionPath;
import com.belbetra.mapapi.search.busline.TransferPlan;
import com.belbetra.mapapi.search.busline.TransferSegment;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapPolyLine;
import com.belbetra.nv.route.CldBusLine;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.listener.IRoutePlanListener;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldTask;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPMathAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CldBusRouteUtil {

	// 拿到所有地图展示路线点的集合mList
	private static HPDefine.HPWPoint[] mList;

	public static HPDefine.HPWPoint[] getmList() {
		return mList;
	}

	public static void setmList(HPDefine.HPWPoint[] mList) {
		CldBusRouteUtil.mList = mList;
	}

	/**
	 * 判断是否是步行(规划)
	 * 
	 * @param api
	 * @param startPosition
	 * @param endPosition
	 * @return
	 */
	public static boolean isBusRouteToWalk(HPSysEnv api,
			HPRoutePlanAPI.HPRPPosition startPosition, HPRoutePlanAPI.HPRPPosition endPosition) {
		// api itself must be non-null, since it is dereferenced before the null checks that
		// follow.
		HPMathAPI mathAPI = api.getMathAPI();
		if (startPosition == null || endPosition == null || mathAPI == null) {
			return false;
		}
		// Coordinates are truncated to int before measuring, and any distance under 500 metres
		// counts as walkable. Null positions or a missing math API give false rather than an
		// error.
		double dis = (float) mathAPI.getLengthByMeter((int) startPosition.getPoint().x,
				(int) startPosition.getPoint().y, (int) endPosition.getPoint().x,
				(int) endPosition.getPoint().y);
		if (dis < 500f)
			return true;

		return false;
	}

	/**
	 * 格式化线路坐车的名字
	 * 
	 * @param name
	 * @return
	 */
	public static String getFormatPathName(String name) {
		String pathName = "";
		if (CldRouteUtil.isEmpty(name)) {
			return "";
		} else {
			// Keeps only the text before the first "(": "5路(快线)" becomes "5路", and a name that
			// starts with "(" becomes "".
			if (name.contains("(")) {
				pathName = name.substring(0, name.indexOf("("));
			} else {
				pathName = name;
			}
		}
		return pathName;
	}

	/**
	 * 验证换乘路线步行记录是否合法
	 * 
	 * @param changeScheme
	 * @return
	 */
	public static boolean checkCldPtsChangeSchemeValid(TransferPlan changeScheme) {
		// Valid only when there is exactly one more walk leg than ride legs, e.g. 2 rides need 3
		// walks. isInOperateTime reads walkPlan by ride index, so it relies on at least this many
		// walk entries.
		return changeScheme.walkPlan.size() == changeScheme.ridePlan.size() + 1;
	}

	public static void calBusRoute(HPRoutePlanAPI.HPRPPosition start, HPRoutePlanAPI.HPRPPosition des) {
		// Defaults to drawing the path, which sends the current time, and to plan mode 1.
		calBusRoute(start, des, true, 1);
	}

	/**
	 * 算路公交
	 * 
	 * @param start
	 * @param des
	 * @param planMode
	 */
	public static void calBusRoute(HPRoutePlanAPI.HPRPPosition start, HPRoutePlanAPI.HPRPPosition des,
			boolean isDrawPath, int planMode) {
		// Without a network, the progress dialog is closed and a toast is shown, and no plan
		// request or statistics start is made.
		if (!CldPhoneNet.isNetConnected()) {
			CldProgress.cancelProgress();
			Toast.makeText(
					CldNvBaseEnv.getAppContext(),
					CldNaviUtil
							.getString(R.string.common_network_abnormal),
					Toast.LENGTH_SHORT).show();
			return;
		}
		CldStatisticUtils.startNaviInit();
		BusPlanOption option = new BusPlanOption();

		// An endpoint with no point is left unset on the option. Latitude comes from y and
		// longitude from x.
		if (des != null && des.getPoint() != null) {
			CoordinatePoint busDes = new CoordinatePoint();
			busDes.name = des.uiName;
			LatLng desLatLng = new LatLng().latitude(des.getPoint().y).longitude(des.getPoint().x);
			busDes.location = desLatLng;
			option.destination = busDes;// 终点
		}
		if (start != null && start.getPoint() != null) {// 起点
			CoordinatePoint busStart = new CoordinatePoint();
			busStart.name = start.uiName;
			LatLng startLatLng = new LatLng().latitude(start.getPoint().y).longitude(
					start.getPoint().x);
			busStart.location = startLatLng;
			option.start = busStart;

		}

		if (isDrawPath) {
			Date date = new Date(System.currentTimeMillis());
			// Departure time is given as minutes since midnight, e.g. 14:35 becomes 875. When the
			// path is not drawn, -1 is sent instead.
			int minute = 60 * date.getHours() + date.getMinutes();
			option.startTime = minute;
		} else {
			option.startTime = -1;
		}
		option.planMode = planMode;// 1为默认的建议方案
		CldBusLine.getInstance().planoute(option,
				new IRoutePlanListener() {
					// Per-request baselines set in onRoutePlanStart and subtracted on success,
					// giving elapsed milliseconds and flow used by this plan.
					private long mStartPlanMs = 0;
					private long mStartPlanFl = 0;

					@Override
					public void onRoutePlanSucess() {
						CldNvStatistics.mRoute.Time = (int) (System
								.currentTimeMillis() - mStartPlanMs);
						CldNvStatistics.mRoute.Flow = (int) (CldStatistics
								.getInstanc().GetNet50Flow(10000, 10100) - mStartPlanFl);
						CldNvStatistics.onEvent(
								"eRouteClock_Event",
								"" + CldNvStatistics.mRoute.Time);
						onBusRoutePlanSucess();
					}

					@Override
					public void onRoutePlanStart() {
						mStartPlanMs = System.currentTimeMillis();
						mStartPlanFl = CldStatistics.getInstanc()
								.GetNet50Flow(10000, 10100);
						CldNvStatistics.mRoute.TimeStamp = CldKDeviceAPI
								.getSvrTime();
						onBusRoutePlanStart();
					}

					@Override
					public void onRoutePlanFail(int errorCode) {
						onBusRoutePlanFail(errorCode);
					}

					@Override
					public void onRoutePlanCancle() {

					}

				});
	}

	/**
	 * 显示公交路线起始点
	 * 
	 * @param fragment
	 * @param showScaleWpt
	 * @return
	 */
	public static boolean showSectionBusRoute(HFModeFragment fragment,
			HPDefine.HPWPoint showScaleWpt) {
		HFMapWidget mapwd = fragment.getMapWidget();
		HPMapView mapView = mapwd != null ? mapwd.getMapView() : null;
		if (mapwd != null && mapView != null) {
			HPDefine.HPWPoint centerpt = new HPDefine.HPWPoint();
			// A missing point, or one with both coordinates at or below zero, keeps the map's
			// current center, which is read and written back. Returns false only when the map
			// widget or its view is absent.
			if (showScaleWpt == null
					|| (showScaleWpt.x <= 0 && showScaleWpt.y <= 0)) {
				mapwd.getMapView().getCenter(1, centerpt);
				centerpt.x = (int) centerpt.x;
				centerpt.y = (int) centerpt.y;
			} else {
				centerpt.x = (int) showScaleWpt.x;
				centerpt.y = (int) showScaleWpt.y;
			}
			mapwd.getMapView().setCenter(1, centerpt);
			mapwd.update(true);
			return true;
		}
		return false;
	}

	public static void onBusRoutePlanSucess() {
		// Persists the endpoints to history and to the shared cache before clearing any planned
		// CldRoute. The current mode is then notified with message 2029, and 1 is stored under
		// LASTCALROUTTYPE as the last calculation type.
		CldRouteHistoryDB.saveBusHistoryItem(
				CldBusLine.getInstance().getStart(), CldBusLine.getInstance()
						.getDestination());
		CldRouteCacheUtil.saveStartAndDes(CldBusLine.getInstance().getStart(),
				CldBusLine.getInstance().getDestination());
		if (CldRoute.isPlannedRoute()) {
			CldRoute.clearRoute();
		}
		CldGuideRecord.getInStance().setSetNearParkAsDest(false);
		HFModesManager.getCurrentMode().sendEmptyMessage(2029);
		CldSetting.put(CldRouteCacheUtil.LASTCALROUTTYPE, 1);
	}

	public static void onBusRoutePlanStart() {
		final HFModeWidget currentmode = HFModesManager.getCurrentMode();
		// Message 2028 is sent only when a mode exists and no progress dialog is already showing.
		// The 200 ms sleep then blocks the calling thread.
		if (currentmode != null && !CldProgress.isShowProgress()) {
			currentmode.sendEmptyMessage(2028);
			CldTask.sleep(200L);
		}
	}

	public static void onBusRoutePlanFail(int nErrcode) {
		HFModesManager.getCurrentMode().sendMessage(
				2030, Integer.valueOf(nErrcode));
	}

	/**
	 * 获取规划的公交路线
	 * 
	 * @return
	 */
	public static List<TransferPlan> getAllBusLine() {
		// Always returns a new list, empty when there are no plans, so callers may modify it
		// without touching the singleton's list.
		List<TransferPlan> lines = new ArrayList<TransferPlan>();
		if (CldBusLine.getInstance().getAllBusLine() != null
				&& CldBusLine.getInstance().getAllBusLine().size() > 0) {
			lines.addAll(CldBusLine.getInstance().getAllBusLine());
		}
		return lines;
	}

	public static void setSelectBusLine(TransferPlan plan) {
		if (plan != null) {
			CldBusLine.getInstance().setSelectBusLine(plan);
		}
	}

	public static TransferPlan getSelectBusLine() {
		// Returns an empty TransferPlan instead of null when nothing is selected.
		TransferPlan select = new TransferPlan();
		if (CldBusLine.getInstance().getSelectBusLine() != null) {
			select = CldBusLine.getInstance().getSelectBusLine();
		}
		return select;
	}

	/**
	 * 获取线路信息
	 * 
	 * @param plan
	 * @return
	 */
	public static String getBusLineInfo(TransferPlan plan) {
		String desStr = "";
		// 时间
		if (plan.totalTime != 0) {
			desStr = CldDataFromat.formatTime_2(plan.totalTime / 60);
		}
		// 距离
		if (plan.totalDis != 0) {
			String distance = CldDataFromat.m2Km((int) plan.totalDis, 1)
					+ "公里";
			if (desStr.equals("")) {
				desStr = distance;
			} else {
				desStr += " " + distance;
			}
		}
		// 行人距离
		if (plan.totalWalkDis != 0) {
			String walkdis = "步行"
					+ CldDataFromat.formateDis((int) plan.totalWalkDis);
			if (desStr.equals("")) {
				desStr = walkdis;
			} else {
				desStr += " " + walkdis;
			}
		}
		return desStr;
	}

	/**
	 * 获取当前公交线路信息
	 * 
	 * @return
	 */
	public static String getSelectBusLineInfo() {
		return getBusLineInfo(getSelectBusLine());
	}

	/**
	 * 获取起始点位置
	 * 
	 * @param type
	 * @param busHistoryBean
	 * @return
	 */
	public static HPRoutePlanAPI.HPRPPosition getBusRoutePosition(int type,
			BusHistoryBean busHistoryBean) {
		HPRoutePlanAPI.HPRPPosition hpPos = new HPRoutePlanAPI.HPRPPosition();
		// Type 1 reads the start fields and type 3 the end fields. Any other type returns a blank
		// position. A stored name equal to the "my location" label is replaced by the current
		// location rather than its saved coordinates.
		if (type == 1) {
			if (busHistoryBean.getStartname().equals(
					CldNaviUtil.getString(R.string.mode_m1_label_lbl_mylocation))) {
				hpPos = CldModeUtils.getLocPosition();
			} else {
				hpPos = CldRouteUtil.getHPRPPosition(busHistoryBean.getStartx(),
						busHistoryBean.getStarty(), busHistoryBean.getStartname());
			}
		} else if (type == 3) {
			if (busHistoryBean.getEndname().equals(
					CldNaviUtil.getString(R.string.mode_m1_label_lbl_mylocation))) {
				hpPos = CldModeUtils.getLocPosition();
			} else {
				hpPos = CldRouteUtil.getHPRPPosition(busHistoryBean.getEndx(),
						busHistoryBean.getEndy(), busHistoryBean.getEndname());
			}
		}
		return hpPos;
	}

	/**
	 * 获取起始点
	 * 
	 * @return
	 */
	public static HPRoutePlanAPI.HPRPPosition getStart() {
		// Falls back to a blank position when no start is set, so getStartName sees a position
		// object rather than null.
		HPRoutePlanAPI.HPRPPosition start = new HPRoutePlanAPI.HPRPPosition();
		if (CldBusLine.getInstance().getStart() != null) {
			return CldBusLine.getInstance().getStart();
		}
		return start;
	}

	/**
	 * 获取结点
	 * 
	 * @return
	 */
	public static HPRoutePlanAPI.HPRPPosition getDes() {
		HPRoutePlanAPI.HPRPPosition des = new HPRoutePlanAPI.HPRPPosition();
		if (CldBusLine.getInstance().getDestination() != null) {
			return CldBusLine.getInstance().getDestination();
		}
		return des;
	}

	/**
	 * 获取起始点名字
	 * 
	 * @return
	 */
	public static String getStartName() {
		HPRoutePlanAPI.HPRPPosition start = getStart();
		return start.uiName;
	}

	/**
	 * Hotspot group key under which drawSelectRoute keeps the selected route overlay.
	 */
	public final static String BUS_SELECT_ROUTE = "bus_drive_select_route";

	/**
	 * 勾画选择线路
	 */
	static public void drawSelectRoute() {
		if (mList != null && mList.length != 0) {
			ArrayList<HPDefine.HPWPoint> poions = new ArrayList<HPDefine.HPWPoint>();
			for (int i = 0; i < mList.length; i++) {
				// Points with either coordinate equal to zero are dropped before drawing.
				if (mList[i].x != 0 && mList[i].y != 0) {
					poions.add(mList[i]);
				}
			}
			ArrayList<Overlay> busRouteLine = new ArrayList<Overlay>();
			MapPolyLine fill = new MapPolyLine();
			// Alpha 76 out of 255 makes the fill about 30% opaque over the map.
			fill.mFillColor = Color.argb(76, 99, 141, 255);// 透明度颜色
			fill.setCldWorldPoints(poions);// 设置路线point
			fill.setzIndex(10);
			fill.mborderWidth = CldModeUtils.getScaleX(3);
			fill.mborderColor = Color.rgb(99, 141, 255);
			fill.mLineWidth = (int)getWidthByScale();
			busRouteLine.add(fill);
			// Replacing an existing group keeps a single selected-route overlay instead of
			// stacking a new one on each draw.
			if (CldHotSpotManager.getInstatnce().isContainsHotspots(
					BUS_SELECT_ROUTE)) {
				CldHotSpotManager.getInstatnce().replaceHotSpotGroup(
						BUS_SELECT_ROUTE, busRouteLine);
			} else {
				CldHotSpotManager.getInstatnce().addHotSpotGroup(
						BUS_SELECT_ROUTE, 16, busRouteLine);
			}
		}
	}
	
	/**
	 * 线路宽度随着地图的缩放而改变
	 * @return
	 */
	public static double getWidthByScale(){
		double width = 0;
		double initScale = 0.9;
		// Starts from a scaled 45 and shrinks by 10% for each zoom level above 1. At zoom 3 this
		// is 45 × 0.9 × 0.9 = 36.45 before scaling. Zoom levels 0 and 1 leave it unchanged.
		width = CldModeUtils.getScaleX(45);
		if(CldMapApi.getZoomLevel() != 0){
			for(int i = 1;i < CldMapApi.getZoomLevel();i++){
				width *= initScale;
			}
		}
		return width;
	}

	public static String getDesName() {
		HPRoutePlanAPI.HPRPPosition des = getDes();
		return des.uiName;
	}

	public static boolean hasData() {
		// True when at least one plan exists. It calls size() on the singleton's list directly,
		// without the null check that getAllBusLine makes.
		return CldBusLine.getInstance().getAllBusLine().size() > 0;
	}

	/**
	 * 判断当前时间与方案的时间差在 1 -- 5 分钟，并且超时了
	 * 
	 * @param plan
	 * @return 0,1; 1代表再过几分钟就要坐车了，2代表超时了直接显示tips里的时间+发车
	 */
	public static int isInOperateTime(TransferPlan plan) {
		int result = 0;
		Time t = new Time();
		t.setToNow(); // 取得系统时间。
		int nowTime = t.hour * 60 + t.minute;
		List<TransferSegment> ridePlans = plan.ridePlan;
		// result carries over between segments. A segment with no matching option keeps the
		// previous segment's value.
		for (int i = 0; i < ridePlans.size(); i++) {
			TransferSegment segment = ridePlans.get(i);
			// 步行需要的时间
			int walkShouldDuringTime = plan.walkPlan.get(i).time / 60;
			List<OptionPath> optionPaths = segment.optionPaths;
			for (int j = 0; j < optionPaths.size(); j++) {
				OptionPath path = optionPaths.get(j);
				if (path != null && path.startTime != null && path.endTime != null) {
					int startTimeDute = path.startTime.getHours() * 60 + path.startTime.getMinutes();
					int endTime = path.endTime.getHours() * 60 + path.endTime.getMinutes();
					// A window that ends before it starts runs past midnight. 22:00–01:00 becomes
					// 1320–1500, or -120–60 when now is at or before its end.
					if ((startTimeDute - endTime) > 0) {
						if (nowTime <= endTime) {
							startTimeDute -= 24*60;
						} else {
							endTime += 24*60;
						}
					}
					// Only an option whose service window contains now counts. The first such
					// option ends the search in this segment.
					if (startTimeDute > nowTime || endTime < nowTime) {
						continue;
					}
					result = 2;
					// With now = 480 (08:00), a 2-minute walk and a window ending at 484, the
					// margin is 484 − 482 = 2, which is within (0, 5], so the result is 1. A
					// window ending at 540 gives a margin of 58 and stays 2.
					if ((endTime - (walkShouldDuringTime + nowTime)) <= 5 && (endTime - (walkShouldDuringTime + nowTime) > 0)) {
						// 1-5min
						result = 1;
					}
					break;
				}
			}
		
			// 只有超时(2)时才继续检查下一段
			if (result == 0 || result == 1) {
				break;
			}
		}
		return result;
	}

	/**
	 * 获取需要坐车的名字
	 */
	public static String getPathNames(TransferSegment segment) {
		String str = "";
		long pathLineId = segment.pathLineId;
		List<OptionPath> optionPaths = segment.optionPaths;
		str = getFormatPathName(segment.pathName);
		// Only the first three options are checked, and options whose pathId equals the segment's
		// own line are skipped. Four options with one matching give "1路/2路/3路等".
		int size = optionPaths.size() > 3 ? 3 : optionPaths.size();
		for (int i = 0; i < size; i++) {
			OptionPath path = segment.optionPaths.get(i);
			if (pathLineId != path.pathId) {
				str = str + "/" + getFormatPathName(path.pathName);
			}
		}
		str = optionPaths.size() > 3 ? str + "等" : str;
		return str;
	}

	/**
	 * 清理公交数据路线方案
	 */
	public static void clearBusRoute() {
		CldBusLine.getInstance().clearRoute();
	}

	public static String getPlanModeName(int planMode) {
		String mplanModeName = "";
		// Codes 1 to 6 map to display labels. Any other code returns "".
		if (planMode == 1) {
			mplanModeName = "小凯推荐";
		} else if (planMode == 5) {
			mplanModeName = "步行少";
		} else if (planMode == 4) {
			mplanModeName = "换乘少";
		} else if (planMode == 2) {
			mplanModeName = "不坐地铁";
		} else if (planMode == 3) {
			mplanModeName = "时间短";
		} else if (planMode == 6) {
			mplanModeName = "地铁优先";
		}

		return mplanModeName;
	}

	/**
	 * One stored bus search, mapped to a table through the column annotations with id as the key.
	 * getBusRoutePosition turns its start or end fields back into a position.
	 */
	public static class BusHistoryBean {
		@Id
		@Column(column = "id")
		private int id;// id
		@Column(column = "startname")
		private String startname;// 起点名称
		@Column(column = "startx")
		private long startx;// 起点x坐标
		@Column(column = "starty")
		private long starty;// 起点y坐标
		@Column(column = "endname")
		private String endname;// 终点名称
		@Column(column = "endx")
		private long endx;// 终点x坐标
		@Column(column = "endy")
		private long endy;// 终点y坐标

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
