package com.belbetra.navicm.appframe;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeWidget;
import com.belbetra.cm.navi.api.CldRoute;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.activity.CM_Mode_A4;
import com.belbetra.navicm.activity.CldModeA1;
import com.belbetra.navicm.databases.CMDataBaseQuery;
import com.belbetra.navicm.util.DateHelper;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

public class HMIMapSurround {

    public static boolean isPlanedRoute = false;

    /**
     * Maps a route-planning error code to a user-facing message. Codes not listed, including 0,
     * keep the generic failure text set below. Codes are not contiguous: 15 to 58 fall back to
     * that default.
     */
    public static String formateError(int oError) {

        CldLog.d("plan_errorCode: " + oError);

        String inforStr = "路径规划失败";

        switch (oError) {
        case 1:
            inforStr = "没有找到路径";
            break;
        case 2:
            inforStr = "检查失败";
            break;
        case 3:
            inforStr = "系统内存不足";
            break;
        case 4:
            inforStr = "目的地离道路太远";
            break;
        case 5:
            inforStr = "出发地离道路太远";
            break;
        case 6:
            inforStr = "请输入出发地";
            break;
        case 7:
            inforStr = "出发地与经由地太近";
            break;
        case 8:
            inforStr = "出发地与目的地太近";
            break;
        case 9:
            inforStr = "出发地与回避地太近";
            break;
        case 10:
            inforStr = "经由地与回避地太近";
            break;
        case 11:
            inforStr = "目的地与回避地太近";
            break;
        case 12:
            inforStr = "出发地与回避地在同一段路";
            break;
        case 13:
            inforStr = "经由地与回避地在同一段路";
            break;
        case 14:
            inforStr = "目的地与回避地在同一段路";
            break;
        case 59:
            inforStr = "网络超时";
            break;
        case 65:
            inforStr = "经由地与出发地在同一路段上，请重新设置";
            break;
        case 66:
            inforStr = " 经由地与经由地太近";
            break;
        case 67:
            inforStr = "经由地与经由地在同一段路";
            break;
        case 68:
            inforStr = "经由地与目的地太近";
            break;
        case 69:
            inforStr = "经由地与目的地在同一路段上，请重新设置";
            break;
        case 70:
            inforStr = "出发地与目的地在同一路段上，请重新设置";
            break;
        case 73:
            inforStr = "路径重算失败";
            break;
        case 74:
            inforStr = "路径规划失败，地图不完整";
            break;
        }
        // The offline/online tag and the raw code are appended only when logging is on, so release
        // users see the bare message.
        if (CldLog.isLogOpen()) {
            // 0 表示离线算路
            if (CldRoute.getRoutePlanNetMode() == 0) {
                inforStr += "-- 离线 --Err ：" + oError;
            } else {
                inforStr += "-- 在线 --Err ：" + oError;
            }
        }
        return inforStr;
    }

    // 判断是否已经规划路径
    public static boolean isPlanedRoute(HPSysEnv mySysEnv) {

        HPRoutePlanAPI routePlanAPI = mySysEnv.getRoutePlanAPI();
        // A route counts as planned only when both a condition is selected and at least one route
        // exists; either value at 0 or below gives false.
        int iSelConNum = routePlanAPI.getCurSelectedCondition();
        int iRouteNum = routePlanAPI.getNumOfRoutes();
        if (iSelConNum > 0 && iRouteNum > 0) {

            return true;
        }
        return false;
    }
    /**
     * Same check, but against the environment held by NaviAppCtx.
     */
    public static boolean isPlanedRoute() {

    	HPSysEnv pobjSysSetAPI = NaviAppCtx.getHPSysEnv();
    	return isPlanedRoute(pobjSysSetAPI);
    }

    /**
     * 清除路径
     * @param mySysEnv
     * @param flag true-恢复到全程路径，而非重新算路
     */
	public static void cleanPlanedRoute(HPSysEnv mySysEnv, boolean flag) {
        // Does nothing when no route is planned, so it can be called repeatedly.
        if (isPlanedRoute(mySysEnv)) {
            HPRoutePlanAPI routePlanAPI = mySysEnv.getRoutePlanAPI();
            // The recover branch leaves the static isPlanedRoute flag unchanged; only a real clear
            // resets it.
            if (flag) {
                // 恢复到全程路径
                routePlanAPI.recover();
            } else {
                // 清除路径等相关数据
                routePlanAPI.clearRoute();

                // 需要保存清除的状态
                routePlanAPI.saveParams();
                isPlanedRoute = false;
            }
        }
    }

    /**
     * <h5>获取路况的图标资源id。</h5>
     *
     * @param roadType
     *            路况类型。
     * @return 图标资源id，未知类型返回-1。
     */
    public static int getRoadIconId(int roadType) {

        // An input of -1 is a valid type (the end point) and gets its own icon, whereas a returned
        // -1 means unknown. Type 10 and anything above 16 also return -1.
        int imgID = -1;
        switch (roadType) {
        case -1:// 终点
            imgID = 42860;
            break;
        case 0:
            imgID = 14280;
            break;
        case 1:
            imgID = 14270;
            break;
        case 2:
            imgID = 14260;
            break;
        case 3:
            imgID = 14290;
            break;
        case 4:
            imgID = 14310;
            break;
        case 5:
            imgID = 14350;
            break;
        case 6:
            imgID = 14330;
            break;
        case 7:
            imgID = 14320;
            break;
        case 8:
            imgID = 14340;
            break;
        case 9:
            imgID = 14300;
            break;
        case 11:
            imgID = 14380;
            break;
        case 12:
            imgID = 14360;
            break;
        case 13:
            imgID = 14370;
            break;
        case 14:
            imgID = 14400;
            break;
        case 15:
            imgID = 14410;
            break;
        case 16:
            imgID = 14390;
            break;
        default:
            break;
        }
        return imgID;
    }

    /**
     * <h5>获取路况的方向信息。</h5>
     *
     * @param actionType
     *            路况类型。
     * @return 方向信息。
     */
    public static String getRoadAction(Context ctx, int actionType) {

        Resources res = ctx.getResources();
        // Straight ahead is the fallback for every action type not listed, including 2, which
        // getRoadName handles separately.
        String action = res.getString(R.string.rodeinfo_gostright);
        switch (actionType) {
        case 9:
            action = res.getString(R.string.rodeinfo_halfleft);
            break;
        case 4:
            action = res.getString(R.string.rodeinfo_halfright);
            break;
        case 7:
            action = res.getString(R.string.rodeinfo_uturn);
            break;
        case 8:
            action = res.getString(R.string.rodeinfo_justleft);
            break;
        case 5:
            action = res.getString(R.string.rodeinfo_justright);
            break;
        case 6:
            action = res.getString(R.string.rodeinfo_muchright);
            break;
        default:
            break;
        }
        return action;
    }

    /**
     * <h5>根据路径信息获取路况名称、所在路段信息。</h5>
     *
     * @param ctx
     * @param num
     * @param position
     * @param mySysEnv
     * @return 如果ctx为null，返回空字符串(String)；否则返回路况名称、所在路段信息。
     */
    public static String getRoadName(Context ctx, int num, int position,
            HPSysEnv mySysEnv) {

        String obj = null;
        if (ctx == null) {
            obj = "";
        } else {

            HPCommonAPI apiCommon = mySysEnv.getCommonAPI();
            Resources res = ctx.getResources();
            HPGuidanceAPI.HPGDRDInfo pRDInfo = new HPGuidanceAPI.HPGDRDInfo();
            HPGuidanceAPI mGuidanceAPI = mySysEnv.getGuidanceAPI();
            StringBuilder sb = new StringBuilder();

            // Item position + 1 must exist, so only positions before the last one read the next
            // item. With num = 5, positions 0 to 3 take this branch and position 4 shows the
            // destination.
            if (position < num - 1) {

                // 获取当前所在道路的道路信息
                mGuidanceAPI.getRDItem(position + 1, pRDInfo);
                int sumDis = pRDInfo.getLength();
                HPGuidanceAPI.HPGDRDInfo pRDInfoTmp = new HPGuidanceAPI.HPGDRDInfo();
                mGuidanceAPI.getRDItem(position, pRDInfoTmp);
                pRDInfo = pRDInfoTmp;
                int passDis = pRDInfo.getLength();
                // The distance is the next item's length minus this item's length. For example,
                // 1200 - 800 gives 400, which meterDisToString then formats.
                int distance = sumDis - passDis;

                // Icon type 2 shows only "go ahead" plus the distance, with no road name.
                if (pRDInfo.getIconType() == 2) {
                    sb.append(res.getString(R.string.rodeinfo_goahead));
                    sb.append(res.getString(R.string.rodeinfo_divide));
                    sb.append(NaviAppUtil.meterDisToString(distance, true));
                } else {
                    sb.append(
                            getRoadAction(ctx, pRDInfo.getIconType())).append(
                            res.getString(R.string.rodeinfo_divide_));
                    // A null name falls back to a fixed fork label. An empty but non-null name
                    // still goes through roadNoAppendName.
                    sb.append(pRDInfo.getName() == null ? "岔路口" : apiCommon.roadNoAppendName(
                                            pRDInfo.getRoadNo(), pRDInfo.getName()));
					// The side-road suffix is added only for pulled-out road type 1 with an icon
					// type other than 0, 1 or 2.
					if (pRDInfo.getPulledOutRoadType() == 1
							&& pRDInfo.getIconType() != 0
							&& pRDInfo.getIconType() != 1
							&& pRDInfo.getIconType() != 2){
                    	sb.append("辅道");
					}
                    sb.append(res.getString(R.string.rodeinfo_divide)).append(
                            NaviAppUtil.meterDisToString(distance, true));
                }
            }

            // 已到终点，显示终点信息
            else {

                mGuidanceAPI.getRDItem(position, pRDInfo);
                sb.append(res.getString(R.string.rodeinfo_destionation));
                // A null name falls back to a fixed "point on the map" label.
                if(pRDInfo.getName() == null){

                	sb.append("地图上的点");
				} else if(19 <= pRDInfo.getName().length()){

                	sb.append(apiCommon.roadNoAppendName(pRDInfo.getRoadNo(),pRDInfo.getName()) + "...");
				}else {

					sb.append(apiCommon.roadNoAppendName(pRDInfo.getRoadNo(),pRDInfo.getName()));
				}
            }
            obj = sb.toString();
        }
        return obj;
    }

    /**
     * <h5>显示起始路段位置信息。</h5>
     *
     * @param mySysEnv
     */
    public static String getStartedRoadName(Context ctx, int routeNum,
            int passType, HPSysEnv mySysEnv) {

        String obj = null;
        // Unlike getRoadName, a null ctx returns null here, not an empty string.
        if (ctx == null) {
            obj = null;
        } else {
            HPCommonAPI hpCommonAPI = mySysEnv.getCommonAPI();
            Resources res = ctx.getResources();
            HPGuidanceAPI mGuidanceAPI = mySysEnv.getGuidanceAPI();
            StringBuilder sb = new StringBuilder();
            HPGuidanceAPI.HPGDRDInfo pRDInfo;
            // Text is produced only for a non-last item whose icon type is 2. In every other case
            // the result is an empty string.
            if (passType < routeNum - 1) {
                pRDInfo = new HPGuidanceAPI.HPGDRDInfo();
                mGuidanceAPI.getRDItem(passType, pRDInfo);
                if (pRDInfo.getIconType() == 2) {
                    sb.append(res.getString(R.string.rodeinfo_started));
                    // An empty or null name falls back to the "my location" label.
                    sb.append(TextUtils.isEmpty(pRDInfo.getName()) ? "我的位置"
                            : hpCommonAPI.roadNoAppendName(pRDInfo.getRoadNo(), pRDInfo.getName()));
                    sb.append(res.getString(R.string.rodeinfo_divide));
                }
            }
            obj = sb.toString();
        }
        return obj;
    }

	/**
	 * <h5>获取路况之间的距离。</h5>
	 *
	 * @param ctx
	 * @param routeNum
	 * @param passType
	 * @param mySysEnv
	 * @param pRDInfo
	 * @return 如果已是最后一项，返回空字符串(String)；否则返回路况之间的距离。
	 */
	public static String getDistance(Context ctx, int routeNum, int passType,
			HPSysEnv mySysEnv, HPGuidanceAPI.HPGDRDInfo pRDInfo) {

		HPGuidanceAPI mGuidanceAPI = mySysEnv.getGuidanceAPI();
		StringBuilder sb = new StringBuilder();
		// For the last item, or an out-of-range index, an empty string is returned and pRDInfo is
		// not touched.
		if (passType < routeNum - 1) {
			mGuidanceAPI.getRDItem(passType + 1, pRDInfo);
			int sumDis = pRDInfo.getLength();
			// pRDInfo is reused, so after this call the caller's object holds item passType, not
			// passType + 1.
			mGuidanceAPI.getRDItem(passType, pRDInfo);
			int passDis = pRDInfo.getLength();
			int distance = sumDis - passDis;
			sb.append(NaviAppUtil.meterDisToString(distance, true));
		} else {
			sb.append("");
		}
		return sb.toString();
	}

    /**设置全局变量对象的一些参数
     * @param mySysEnv
     */
    public static void etGlobalVars(HPSysEnv mySysEnv, HPRoutePlanAPI.HPRPPosition curPos) {

        // The cast requires getHmiGvp to return an HMIGlobalVars. The position is stored by
        // reference, not copied.
        HMIModeUtils.HMIGlobalVars hmi_gvp = (HMIModeUtils.HMIGlobalVars)mySysEnv.getHmiGvp();

        //标示路径规划的目的地，出发地等信息
        hmi_gvp.currentRPPosition = curPos;
    }

    /**
     * Records start, destination and the first pass point (index 0 only) together with the
     * selected condition and the current date. Every exception is swallowed, so a failed insert is
     * silent.
     */
    public static void savePlanedRoute(Resources res, HPRoutePlanAPI routePlanAPI) {
        // 保存该路径

        try {
            CMDataBaseQuery cmQuery = CMDataBaseQuery.getInstance();

            if (null != cmQuery) {
                if (cmQuery.isOpen()) {
                    HPRoutePlanAPI.HPRPPosition start = new HPRoutePlanAPI.HPRPPosition();
                    routePlanAPI.getStarted(start);
                    HPRoutePlanAPI.HPRPPosition end = new HPRoutePlanAPI.HPRPPosition();
                    routePlanAPI.getDestination(end);
                    HPRoutePlanAPI.HPRPPosition passPos = new HPRoutePlanAPI.HPRPPosition();
                    routePlanAPI.getPassed(0, passPos);
                    String rName = NaviAppUtil.getPoiName(start.getName());
                    String eName = NaviAppUtil.getPoiName(end.getName());
                    String passName = NaviAppUtil.getPoiName(passPos.getName());

                    cmQuery.insertRouteHistory("RoutePlanHistoryTable", rName,
                            eName, passName, start.getPoint().getX(), start
                            .getPoint().getY(), end.getPoint().getX(), end
                            .getPoint().getY(),
                            passPos.getPoint().getX(), passPos.getPoint().getY(),
                            routePlanAPI.getCurSelectedCondition(),
                            DateHelper.getStringDate());
                }
                // close runs whenever an instance exists, even when it was not open.
                cmQuery.close();
            }
        } catch (Exception e) {
        }
    }

    /**
	 * 保存起点、途径点和目的地
	 */
    public static void savePlanedPois(Resources res, HPRoutePlanAPI routePlanAPI) {

        try {

            HPRoutePlanAPI.HPRPPosition start = new HPRoutePlanAPI.HPRPPosition();
            routePlanAPI.getStarted(start);

            HPRoutePlanAPI.HPRPPosition end = new HPRoutePlanAPI.HPRPPosition();
            routePlanAPI.getDestination(end);

            HPRoutePlanAPI.HPRPPosition passPos = new HPRoutePlanAPI.HPRPPosition();
            routePlanAPI.getPassed(0, passPos);

            CMDataBaseQuery cmQuery = CMDataBaseQuery.getInstance();
            if (null != cmQuery) {

                // Rows are written in the order destination, pass point, start. The last argument
                // marks the role: 2 destination, 1 pass point, 0 start.
                if (cmQuery.isOpen()) {
                    // 目的地
                    if (HMIRouteUtils.isPoiNameEffective(res, end.getName())) {
                        cmQuery.insertNaviHistoryData(res, "NaviHistoryTable",
                                end.getName(), end.getPoint().getX(), end
                                        .getPoint().getY(),
                                2);
                    }

                    // 途径点,名字有效才保存
                    if (HMIRouteUtils.isPoiNameEffective(res, passPos.getName())) {
                        cmQuery.insertNaviHistoryData(res, "NaviHistoryTable",
                                passPos.getName(), passPos.getPoint().getX(),
                                passPos.getPoint().getY(),
                                1);
                    }

                    // 起点,起点不判断名字是否有效
                    cmQuery.insertNaviHistoryData(res, "NaviHistoryTable",
                            start.getName(), start.getPoint().getX(), start
                                    .getPoint().getY(),
                            0);
                }
                // As in savePlanedRoute, close runs whenever an instance exists.
                cmQuery.close();
            }

        } catch (Exception e) {
        }
    }

    /**
     * The map center at index 0 stands in for the current position, and the name is always the "my
     * location" string. A fresh object is returned on each call.
     */
    public static HPRoutePlanAPI.HPRPPosition getCurrentNaviPosition() {

        HPSysEnv mySysEnv = NaviAppCtx.getHPSysEnv();
        HPMapView mapView = mySysEnv.getMapView();

        HPRoutePlanAPI.HPRPPosition s = new HPRoutePlanAPI.HPRPPosition();
        HPDefine.HPWPoint myPos = new HPDefine.HPWPoint();
        mapView.getCenter(0, myPos);
        s.setPoint(myPos);
        s.setName(NaviAppUtil.getString(R.string.mode_m1_label_lbl_mylocation));
        return s;
    }

    /**
     * Only the three image ids listed bind a click listener; any other id does nothing at all.
     * Each id is tied to one clickable widget and one panel.
     */
    private static void drawHWServices(HFModeWidget pobjMode, HPGuidanceAPI.HPGDInfo in_pGDInfo, int lImgId, int hwservicesstyle, int hwservicesbgid)
    {

        if (lImgId == 11830 || lImgId == 11870 || lImgId == 11910)
        {
            switch(lImgId)
            {
                case 11830:
                    HFBaseWidget hfBaseWidget1 = HMIModeUtils.findWidgetById(pobjMode, 100185);
                    if (hfBaseWidget1 != null){
                        HMIModeUtils.findWidgetById(pobjMode, 100185).setOnClickListener(
                                new HFBaseWidget.HFOnWidgetClickInterface() {
                                    @Override
                                    public void onClick(
                                            HFBaseWidget lpwidget) {
                                        HFBaseWidget hwfarcpplep = HMIModeUtils
                                                .findWidgetById(pobjMode,100302);
                                        if (hwfarcpplep != null && hwfarcpplep.getVisible()) {
                                            // Clicking records which service area is shown (1, 2
                                            // or 3). It then removes the listeners from the other
                                            // two widgets so only the chosen one stays active.
                                            // This happens only while its panel is visible.
                                            HMIModeUtils.currentShowServiceAre  = 1;
                                            setHWServiceListener(pobjMode, in_pGDInfo, 100302, 100185);

                                            // The cast to CldModeA1 depends on the mode name being
                                            // "A1".
                                            if (pobjMode.getName().equals("A1")) {
                                                ((CldModeA1) pobjMode).showServiceExtendLbl();
                                            }
                                            HMIModeUtils.findWidgetById(pobjMode, 100186).setOnClickListener(
                                                    null);
                                            HMIModeUtils.findWidgetById(pobjMode, 100187).setOnClickListener(
                                                    null);

                                        }
                                    }

                                });
                    }
                    break;

                case 11870:
                    HFBaseWidget hfBaseWidget2 = HMIModeUtils.findWidgetById(
                            pobjMode, 100186);
                    if (hfBaseWidget2 != null){
                        HMIModeUtils.findWidgetById(pobjMode, 100186).setOnClickListener(
                                new HFBaseWidget.HFOnWidgetClickInterface() {
                                    @Override
                                    public void onClick(
                                            HFBaseWidget lpwidget) {
                                        HFBaseWidget hwmiddlecpplep = HMIModeUtils
                                                .findWidgetById(pobjMode,100301);
                                        if (hwmiddlecpplep != null&& hwmiddlecpplep.getVisible()) {
                                            HMIModeUtils.currentShowServiceAre  = 2;
                                            if (pobjMode.getName().equals("A1")) {
                                                ((CldModeA1) pobjMode).showServiceExtendLbl();
                                            }
                                            setHWServiceListener(pobjMode, in_pGDInfo, 100301, 100186);
                                            HMIModeUtils.findWidgetById(
                                                    pobjMode, 100185)
                                                    .setOnClickListener(null);
                                            HMIModeUtils.findWidgetById(
                                                    pobjMode, 100187)
                                                    .setOnClickListener(null);
                                        }
                                    }

                                });
                    }
                    break;

                case 11910:
                    HFBaseWidget hfBaseWidget3 = HMIModeUtils.findWidgetById(
                            pobjMode, 100187);
                    if (hfBaseWidget3 != null){
                        HMIModeUtils.findWidgetById(pobjMode, 100187).setOnClickListener(
                                new HFBaseWidget.HFOnWidgetClickInterface() {
                                    @Override
                                    public void onClick(
                                            HFBaseWidget lpwidget) {
                                        HFBaseWidget hwmiddlecpplep = HMIModeUtils
                                                .findWidgetById(pobjMode,100300);
                                        if (hwmiddlecpplep != null
                                                && hwmiddlecpplep.getVisible()) {
                                            HMIModeUtils.currentShowServiceAre  = 3;
                                            if (pobjMode.getName().equals("A1")) {
                                                ((CldModeA1) pobjMode).showServiceExtendLbl();
                                            }
                                            setHWServiceListener(pobjMode, in_pGDInfo, 100300, 100187);
                                            HMIModeUtils.findWidgetById(
                                                    pobjMode, 100186)
                                                    .setOnClickListener(null);
                                            HMIModeUtils.findWidgetById(
                                                    pobjMode, 100185)
                                                    .setOnClickListener(null);
                                        }
                                    }

                                });
                    }
                    break;
            }
            // In mode A4 the info is refreshed only while hWServicelayout is visible; otherwise
            // the services are hidden. The cast depends on the name being "A4".
            if(pobjMode.getName().equals("A4")){
                CM_Mode_A4 A4Mode = (CM_Mode_A4)pobjMode;
                if(A4Mode.hWServicelayout.getVisibility() == View.VISIBLE ){

                    updateHWServicesInfo(pobjMode,in_pGDInfo,hwservicesstyle,hwservicesbgid);
                }else{
                    HMIModeUtils.hideHWService(pobjMode);
                }
            }else{
                HFLayerWidget layer_hwservice1 = HMIModeUtils.findLayerById(pobjMode, R.id.layer_hotwaysign_first);
                HFLayerWidget layer_hwservice2 = HMIModeUtils.findLayerById(pobjMode, R.id.layer_hotwaysign_middle);
                HFLayerWidget layer_hwservice3 = HMIModeUtils.findLayerById(pobjMode, R.id.layer_hotwaysign_third);
                // In other modes the info is refreshed when any of the three sign layers is
                // visible. Nothing is hidden when none of them is.
                if((layer_hwservice1 != null && layer_hwservice1.getVisible()) ||
                        (layer_hwservice2 != null && layer_hwservice2.getVisible()) ||
                        (layer_hwservice3 != null && layer_hwservice3.getVisible()))
                {
                    updateHWServicesInfo(pobjMode,in_pGDInfo,hwservicesstyle,hwservicesbgid);
                }
            }
        }
    }
}
