/*
 * Plans driving routes through CldRoute and reacts to each stage of planning. It also builds
 * turn-by-turn detail lists, draws the selected route, and issues or cancels road avoidance for
 * traffic events and detail items. Every calRoute overload ends in the ten-argument one, which
 * normalizes names, records the arguments in the static mL fields, chooses a planOption and
 * handles the no-network case. It then passes a RoutePlanParam to CldRoute.planRoute with a
 * listener that forwards to onRoutePlanStart, onRoutePlanSucess, onRoutePlanFail and the optional
 * plugin listener. The isRoutePlaning flag is shared by calRoute, the success and failure handlers
 * and cancleRoutePlan. avoidBeanLst holds the avoidances made, newest first; it is emptied when a
 * plan starts or succeeds, checked for duplicate events and indexed by cancleAvoidRoad.
 */
package com.belbetra.cm.util.route;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.travel.util.CldTravelMsgUtil;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.control.CldPromptDialog.PromptDialogListener;
import com.belbetra.cm.util.hy.CldHYLibUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.kclan.jtype.JIntObject;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.kclan.ktmc.CldKtmc;
import com.belbetra.kclan.ktmc.CldRoadUID;
import com.belbetra.kclan.statistics.CldStatistics;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldDriveAchievement;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.hy.main.CldDisLimit;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.map.overlay.impl.MapPolyLine;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.nv.route.CldBusLine;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.CldRoute.IAvoidRoadListner;
import com.belbetra.nv.route.CldRoute.ICancelAvoidRoadListner;
import com.belbetra.nv.route.entity.EnterpriseRoutePlanParam;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.nv.route.listener.IRoutePlanListener;
import com.belbetra.nv.route.utils.CldRouteUtis;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldTask;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPHistoryPositionAPI.HPHistoryPositionItem;
import hmi.packages.HPKintrAPI;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI.HPRPErrorInfo;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPRoutePlanAPI.HPRoadUID;
import hmi.packages.HPVector2D;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线规划
 *
 */
public class CldDriveRouteUtil {

    /**
     * Copies of the arguments of the latest ten-argument calRoute call; mLStarted through
     * isLSinglePlan are overwritten only when that call gets past its null checks on start and
     * end.
     */
    public  static HPRPPosition mLStarted = null;
    public  static HPRPPosition mLDestination = null;
    public static ArrayList<HPRPPosition> mLPassList = null;
    public  static ArrayList<HPRPPosition> mLAvoidList = null;
    public  static int mLPlanMode;
    public  static int mLPlanNetMode;
    public  static boolean isLRecoverLastRoute = false;
    /**
     * Set when calRoute begins and cleared by cancleRoutePlan and by the success and failure
     * handlers; onRoutePlanSucess reads it to choose between notifying the current mode and
     * clearing routes.
     */
    public  static boolean isRoutePlaning = false;
    public  static boolean isLSinglePlan   = false;

    /**
     * Enterprise identifiers from the last call that supplied both corpid and taskid; a later call
     * without them leaves these values in place and only turns the enterprise flag off.
     */
    public  static String  mLCorpid = null;
    public  static String  mLTaskid = null;
    public static final int EACH_PAGE_SIZE = 10;

    public static boolean isWayBillRoute = false;

    /**
     * Only stored and returned by its accessors; nothing in this class calls it.
     */
    private static ICldLimitDriveListener limitDriveListener;

    /**
     * Listener for failed automatic calculations; like the limit listener, it is only set and
     * returned here and never invoked by this class.
     */
    private static IAutoCalFailListener IAutoCalFailListener;

    /**
     * 路线规划插件监听
     */
    private static ICldRoutePlanPluginListener routePlanPluginListener;

    /**
     * Returns the plugin listener that the planning callbacks in calRoute notify alongside this
     * class's own handlers; null means none is registered.
     */
    public static ICldRoutePlanPluginListener getRoutePlanPluginListener() {
        return routePlanPluginListener;
    }

    /**
     * The field is read each time a callback fires, not when calRoute is called, so replacing it
     * while a plan runs affects that plan's remaining callbacks.
     */
    public static void setRoutePlanPluginListener(ICldRoutePlanPluginListener routePlanPluginListener) {
        CldDriveRouteUtil.routePlanPluginListener = routePlanPluginListener;
    }

    public static ICldLimitDriveListener getLimitDriveListener() {
        return limitDriveListener;
    }

    public static void setLimitDriveListener(ICldLimitDriveListener limitDriveListener) {
        CldDriveRouteUtil.limitDriveListener = limitDriveListener;
    }

    public static IAutoCalFailListener getIAutoCalFailListener() {
        return IAutoCalFailListener;
    }

    public static void setIAutoCalFailListener(IAutoCalFailListener iAutoCalFailListener) {
        IAutoCalFailListener = iAutoCalFailListener;
    }

    /**
     * Callback type for a failed automatic calculation, given the planner's error code; this class
     * only holds the registered instance.
     */
    public interface IAutoCalFailListener {
        /**
         * @param errorCode
         *            规划失败返回的错误码
         * */
        public void onAutoCalFail(int errorCode);
    }

    public interface ICldLimitDriveListener {
        /** 限行提示 */
        public void onLimitDrive();
    }

    /**
     * Key of the hotspot group that drawSelectRoute adds or replaces, so repeated draws reuse one
     * group instead of stacking new ones.
     */
    public static final String SELECT_ROUTE = "drive_select_route";

    /**
     * 当前选中的路线在多路线中的索引
     */
    private static int mCurentSelect = -1;

    /**
     * 当前选中的路线类型
     */
    private static int mCurentType = -1;

    /**
     * 用于记录避开拥堵的交通事件信息
     */
    private static List<CldAvoidBean> avoidBeanLst = new ArrayList<CldAvoidBean>();

    /**
     * drawSelectRoute and showSectionRoute read the index, where -1 means no selection;
     * getWidthByScale uses type 0 to pick the wider line.
     */
    public static void setCurentSelect(int selected, int type) {
        mCurentSelect = selected;
        mCurentType = type;
    }
    /**
     * Returns the live list, not a copy, so callers that change it also change what
     * createAvoidBeanByTmc and cancleAvoidRoad see.
     */
    public static List<CldAvoidBean> getAvoidBeanLst(){
        return avoidBeanLst;
    }
    /**
     * Called by onRoutePlanStart and onRoutePlanSucess, so indices taken from the list before a
     * re-plan no longer match after it.
     */
    public static void clearAvoidBeanLst() {
        avoidBeanLst.clear();
    }

    /**
     * 路线规划
     * @param end
     */
    public static void calRoute(HPRPPosition end) {
        // Plans from the car position only when location can be used; otherwise nothing happens
        // and no listener is told. It uses the saved preference, net mode 3, no pass or avoid
        // points, no recovery and single-route planning.
        if(CldLocationUtil.checkCanUseLoc()) {
            calRoute(CldModeUtils.getCarPosition(), end, null,null, CldRoutePreUtil
                    .getPreference(), 3, false,true);
        }
    }

    public static void calRoute(HPRPPosition start, HPRPPosition end, ArrayList<HPRPPosition> pass) {
        // Multi-route plan with the saved preference, net mode 3, no avoid points and no recovery
        // of the last route.
        calRoute(start, end, pass, null, CldRoutePreUtil.getPreference(), 3, false, false);
    }

    public static void calRoute(HPRPPosition start, HPRPPosition end, ArrayList<HPRPPosition> pass, ArrayList<HPRPPosition> avoid, int preference,
            int netMode, boolean recoverLastRoute) {
        // Same as the eight-argument form with single-route planning off.
        calRoute(start, end, pass, avoid, preference, netMode, recoverLastRoute, false);
    }
    
    
    /**
     * 目的地名称特殊处理
     * @param name
     * @return
     */
    private static String dealDstName(String name) {
        // Empty names and "我的位置" both become "目的地". Names over 19 characters go through
        // CldModeUtils.getPoiName. A shorter name that contains "<" and ends with "..." is cut
        // before the first "<", so "Park<br>..." becomes "Park". Other names pass unchanged.
        if( TextUtils.isEmpty(name) ) {
            name = "目的地";
        }
        int length = name.length();
        if( "我的位置".equals(name) ) {
            return "目的地";
        }
        if (length > 19) {
            return CldModeUtils.getPoiName(name);
        } else {
            if (name.contains("<") && name.endsWith("...")) {
                return name.substring(0, name.indexOf("<"));
            }
            return name;
        }
    }
    
    
    public static void calRoute(HPRPPosition start, HPRPPosition end, ArrayList<HPRPPosition> pass, ArrayList<HPRPPosition> avoid, int preference,
            int netMode, boolean recoverLastRoute, boolean isSinglePlan) {
        // Delegates with no enterprise identifiers, so the enterprise flag is turned off for this
        // plan.
        calRoute(start, end, pass, avoid, preference, netMode, recoverLastRoute, isSinglePlan, null, null);
    }

    /**
     * 路线规划
     * 
     * @param start
     * @param end
     * @param pass
     * @param preference
     */
    public static void calRoute(HPRPPosition start, HPRPPosition end, ArrayList<HPRPPosition> pass, ArrayList<HPRPPosition> avoid,
            int preference, int netMode, boolean recoverLastRoute, boolean isSinglePlan, String corpid, String taskid) {
        // Set first so that onRoutePlanSucess, if this plan reaches it, reports the result to the
        // current mode.
        isRoutePlaning = true;
        // A null start or end returns here without planning and without calling any listener.
        if( start == null )
            return;
        if( end == null )
            return;

        // Only for project type 2, with no route planned yet and the limit-time filter off, the
        // limit module is told to ignore impact limits before planning.
        if (CldNvBaseEnv.getProjectType() == 2 &&
                !CldRoute.isPlannedRoute() && !CldHYLibUtil.getInstance().isFillterLimitTime()) {
            CldDisLimit.getIns().setNoImpactLimit(true);
        }
        CldStatisticUtils.startNaviInit();
        // Rewrites the destination name in place, so the caller's HPRPPosition keeps the
        // normalized name afterwards.
        end.uiName = dealDstName(end.uiName);

        // Pass points labelled "我的位置" are renamed "地图上的点" in place; null entries are skipped and
        // stay in the list.
        if( pass != null ) {
            for (int i = 0; i < pass.size(); i++) {
                if( pass.get(i) != null && "我的位置".equals(pass.get(i).uiName) ) {
                    pass.get(i).uiName = "地图上的点";
                }
            }
        }
        // Saved after normalization, so the stored positions carry the rewritten names; pass and
        // avoid are stored as the same list objects.
        mLStarted = start;
        mLDestination = end;
        mLPassList = pass;
        mLAvoidList = avoid;
        mLPlanMode = preference;
        mLPlanNetMode = netMode;
        isLRecoverLastRoute = recoverLastRoute;
        isLSinglePlan = isSinglePlan;

        // 路线规划
        final RoutePlanParam routePlanParam = new RoutePlanParam();
        routePlanParam.passLst = pass;
        routePlanParam.destination = end;
        routePlanParam.planMode = preference;
        routePlanParam.planNetMode = netMode;
        routePlanParam.isRecoverLastRoute = recoverLastRoute;
        routePlanParam.start = start;
        routePlanParam.avoidLst = avoid;
        routePlanParam.errInfo = new HPRPErrorInfo();
        // Enterprise routing needs both identifiers; if either is null, no enterprise parameter is
        // attached and the enterprise flag is set false.
        if( corpid != null && taskid != null ) {
            EnterpriseRoutePlanParam mEnterpriseRoutePlanParam = new EnterpriseRoutePlanParam();
            mEnterpriseRoutePlanParam.corpid = corpid;
            mEnterpriseRoutePlanParam.taskid = taskid;
            routePlanParam.enterpriseParam = mEnterpriseRoutePlanParam;
            mLCorpid = corpid;
            mLTaskid = taskid;
            CldRoutePreUtil.setEnterpriseRoute(true);
        } else {
            CldRoutePreUtil.setEnterpriseRoute(false);
        }
        // planOption depends on single-route mode, the avoid-busy setting and car versus truck.
        // Single-route gives 48 with avoid-busy and 32 without. Otherwise a car gets 56 or 40 and
        // a truck 48 or 32, whatever the preference, e.g. multi-route, avoid-busy on and a car
        // gives 56.
        boolean isCar = !CldModeUtils.isTruckCarMode();
        if( isSinglePlan ) {
            if( CldRoutePreUtil.getAvoidBusy() )
                routePlanParam.planOption = 48;
            else
                routePlanParam.planOption = 32;
        } else {
            if( CldRoutePreUtil.getAvoidBusy() ) {
                if( preference == 1 ) {
                    if( isCar ) {
                        routePlanParam.planOption = 56;
                    } else {
                        routePlanParam.planOption = 48;
                    }
                } else {
                    if( isCar ) {
                        routePlanParam.planOption = 56;
                    } else {
                        routePlanParam.planOption = 48;
                    }
                }
            } else {
                if( preference == 1 ) {
                    if( isCar ) {
                        routePlanParam.planOption = 40;
                    } else {
                        routePlanParam.planOption = 32;
                    }
                } else {
                    if( isCar ) {
                        routePlanParam.planOption = 40;
                    } else {
                        routePlanParam.planOption = 32;
                    }
                }
            }
        }

        CldLog.i("clp", " mStarted.name=" + start.uiName + ";start.x=" + start.getPoint().x + ";start.y=" + start.getPoint().y);
        CldLog.i("clp", " mDes =" + end.uiName + ";mDestination.x=" + end.getPoint().x + ";mDestination.y=" + end.getPoint().y);
        CldLog.i("clp", " mPlanMode = " + preference + ";routePlanParam.PlanOption=" + routePlanParam.planOption);
        // When the plan cannot be computed offline and there is no network, no plan is started:
        // the progress is dismissed, the user is told, and the method returns.
        if( !CldRouteUtis.isCanOffLineCalc(routePlanParam) && !CldPhoneNet.isNetConnected() ) {
            CldProgress.cancelProgress();
            // In portrait, a dialog with text from getCalContent is built on the UI thread; in
            // landscape, only a short toast appears. Both require a non-null mode context.
            if( CldModeUtils.isPortraitScreen() ) {
                if( null != HFModesManager.getContext() ) {
                    ((FragmentActivity) (HFModesManager.getContext())).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CldPromptDialog
                                    .createPromptDialog(HFModesManager.getContext(), null, getCalContent(routePlanParam), "联网规划", "知道了",
                                            new PromptDialogListener() {

                                                @Override
                                                public void onSure() {
                                                    // Read when the button is pressed, so the
                                                    // network-error toast uses whatever context is
                                                    // current at that moment.
                                                    final Context context = HFModesManager.getCurrentContext();
                                                    // The retry reuses the captured arguments, including
                                                    // corpid and taskid.
                                                    if(CldPhoneNet.isNetConnected()){
                                                        CldDriveRouteUtil.calRoute(start, end, pass, avoid, preference, netMode,
                                                            recoverLastRoute, isSinglePlan, corpid, taskid);
                                                    }else{
                                                        ToastDialog.showToast(context, context.getResources().getString(R.string.common_network_abnormal));
                                                    }
                                                    
                                                }

                                                @Override
                                                public void onCancel() {
                                                }
                                            });
                        }
                    });
                }
            } else {
                if( null != HFModesManager.getContext() ) {
                    Toast.makeText(CldNvBaseEnv.getAppContext(),
                            HFModesManager.getContext().getResources().getString(R.string.common_network_abnormal), Toast.LENGTH_SHORT).show();
                }
            }
            return;
        }

        // With offline data available and no network, the planner is forced to option 68 and net
        // mode 0, replacing the option chosen above.
        if( CldRouteUtis.isCanOffLineCalc(routePlanParam) && !CldPhoneNet.isNetConnected() ) {
            routePlanParam.planOption = 68;
            routePlanParam.planNetMode = 0;
        }
        // Tells the kernel layer the network state just before planning: 0 when connected, 1 when
        // not.
        if(CldPhoneNet.isNetConnected()){
            HPKintrAPI.setInvalidNetWork(0);
        }else{
            HPKintrAPI.setInvalidNetWork(1);
        }
        // The listener keeps its own start time and flow counter, set in onRoutePlanStart, so each
        // plan's statistics are measured from its own start.
        CldRoute.planRoute(routePlanParam, new IRoutePlanListener() {
            private long mStartPlanMs = 0;
            private long mStartPlanFl = 0;

            @Override
            public void onRoutePlanSucess() {
                CldLog.i("clp", "onRoutePlanSucess");
                // Elapsed milliseconds and network flow since onRoutePlanStart, e.g. a start at
                // 1000 ms and a success at 1850 ms give Time 850; if start was never reported, the
                // baselines stay 0.
                CldNvStatistics.mRoute.Time = (int) (System.currentTimeMillis() - mStartPlanMs);
                CldNvStatistics.mRoute.Flow = (int) (CldStatistics.getInstanc().GetNet50Flow(10000, 10100) - mStartPlanFl);
                CldNvStatistics.onEvent("eRouteClock_Event", ""+CldNvStatistics.mRoute.Time);
                // On start and success, the plugin listener runs before this class's handler; on
                // failure, it runs after onRoutePlanFail and the statistics events.
                if(CldDriveRouteUtil.routePlanPluginListener != null){
                    CldDriveRouteUtil.routePlanPluginListener.onRoutePlanSucess(routePlanParam);
                }
                CldDriveRouteUtil.onRoutePlanSucess();
            }

            @Override
            public void onRoutePlanStart() {
                if(CldDriveRouteUtil.routePlanPluginListener != null){
                    CldDriveRouteUtil.routePlanPluginListener.onRoutePlanStart(routePlanParam, isSinglePlan);
                }
                CldLog.i("clp", "onRoutePlanStart");
                mStartPlanMs = System.currentTimeMillis();
                mStartPlanFl = CldStatistics.getInstanc().GetNet50Flow(10000, 10100);
                // The timestamp comes from server time, while the durations use the local clock.
                CldNvStatistics.mRoute.TimeStamp = CldKDeviceAPI.getSvrTime();
                CldDriveRouteUtil.onRoutePlanStart();
            }

            @Override
            public void onRoutePlanFail(int arg0) {
                CldLog.i("clp", "onRoutePlanFail,arg0=" + arg0);
                // errInfo was created in calRoute for this plan and filled by the planner; the
                // same object goes to onRoutePlanFail and to the plugin listener.
                HPRPErrorInfo tmpErrInfo = routePlanParam.errInfo;
                CldDriveRouteUtil.onRoutePlanFail(arg0, tmpErrInfo);

                CldNvStatistics.onEvent("eR1Route_Event", "err:" + arg0 + "(" + tmpErrInfo.ret + ")");
                CldNvStatistics.onEvent("eRouteError_Event", "" + tmpErrInfo.ret);
                if(CldDriveRouteUtil.routePlanPluginListener != null){
                    CldDriveRouteUtil.routePlanPluginListener.onRoutePlanFail(arg0, tmpErrInfo, routePlanParam);
                }
            }

            @Override
            public void onRoutePlanCancle() {
                // Cancellation calls no handler of this class, so isRoutePlaning is not reset
                // here; cancleRoutePlan resets it itself.
                CldLog.i("clp", "onRoutePlanCancle");
                if(CldDriveRouteUtil.routePlanPluginListener != null){
                    CldDriveRouteUtil.routePlanPluginListener.onRoutePlanCancle(routePlanParam);
                }
            }
        });
    }

    /**
     * Picks the dialog text from isOffLineMapRPPoint on start and destination. Only the start
     * failing gives the start-city message, only the destination failing gives the destination
     * message, and both or neither give the general message.
     */
    public static String getCalContent(RoutePlanParam routePlanParam) {
        String content = "路线规划失败,缺少离线数据,快试试联网规划吧";
        boolean isStartOffline = CldRouteUtis.isOffLineMapRPPoint(routePlanParam.start);
        boolean isEndOffline = CldRouteUtis.isOffLineMapRPPoint(routePlanParam.destination);
        if( !isStartOffline && isEndOffline ) {
            content = "路线规划失败,缺少起点城市离线数据,快试试联网规划吧";
        } else if( isStartOffline && !isEndOffline ) {
            content = "路线规划失败,缺少目的地城市离线数据,快试试联网规划吧";
        }
        return content;
    }

    public static void onRoutePlanSucess() {
        HPRPPosition end = new HPRPPosition();

        // The destination is read back from CldRoute after planning and saved to the drive
        // history.
        end = CldRoute.getDestination();
        CldRouteHistoryDB.saveDriveRoute(end);

        CldGuide.setNaviRefreshType(1);
        CldMapApi.setSugRouteOverpassJVIsEnabled(CldGuide.isInNaviStatus());
        // Only the first pass point is cached, through getFramePassed; it is null when the route
        // has none.
        CldRouteCacheUtil.saveRouteData(CldRoute.getStart(), getFramePassed(), CldRoute.getDestination());

        if( CldBusLine.getInstance().isPlannedRoute() )
            CldBusLine.getInstance().clearRoute();

        CldDriveRouteUtil.clearAvoidBeanLst();

        // A success while isRoutePlaning is set goes to the current mode as message 2022. A
        // success after the flag was cleared, for example by cancleRoutePlan, clears all routes
        // only when the current mode is "A" or "B1".
        if( isRoutePlaning ) {
            HFModesManager.getCurrentMode().sendEmptyMessage(2022);
        } else {
            if( CldModeUtils.isCurrentMode("A") || CldModeUtils.isCurrentMode("B1") ) {
                CldRouteUtil.clearAllRoute();
            }
        }
        // Resets the "lalcaltype" setting to 0, then clears the flag as the last step.
        CldSetting.put("lalcaltype", 0);
        CldTravelMsgUtil.onRouteSuccess();
        isRoutePlaning = false;
    }

    public static void onRoutePlanStart() {
        // The mode may be null here; it is checked before the message below is sent.
        HFModeWidget currentMode = HFModesManager.getCurrentMode();
        CldDriveRouteUtil.clearAvoidBeanLst();
        // 路径规划开始
        CldGuide.setNaviRefreshType(1);
        CldMapApi.setSugRouteOverpassJVIsEnabled(true);
        // Message 2021 is sent only when a mode exists and no progress is already shown; the call
        // then pauses 200 ms.
        if( currentMode != null && !CldProgress.isShowProgress() ) {
            currentMode.sendEmptyMessage(2021);
            CldTask.sleep(200L);
        }
    }

    public static void onRoutePlanFail(final int errorCode, final HPRPErrorInfo info) {
        // The current mode is used without a null check, and for the toast paths it must be a
        // BaseHFModeFragment.
        final HFModeWidget mMode = HFModesManager.getCurrentMode();
        
        mMode.getName().equals("A1");
        CldGuide.setNaviRefreshType(1);
        CldMapApi.setSugRouteOverpassJVIsEnabled(CldGuide.isInNaviStatus());
        // Missing-city failures (info present, at least one missing city, lRpRet 74) send the
        // missing city IDs with message 2023; every other failure sends a single code.
        if( info == null || info.numOfMissingCity <= 0 || info.lRpRet != 74 ) {

            // Code 100 is sent unchanged and returns at once, so the E-mode toast and the
            // isRoutePlaning reset at the end do not run for it. Codes from -2000 to -1000 are
            // sent unchanged; any other code is replaced by info.lRpRet, e.g. errorCode 5 with
            // lRpRet 15 sends 15.
            if( 100 == errorCode ) {
                mMode.sendMessage(2023, new Integer(100));
                return;
            } else if( errorCode <= -1000 && errorCode >= -2000 ) {
                mMode.sendMessage(2023, Integer.valueOf(errorCode));
            } else {
                mMode.sendMessage(2023, new Integer(info.lRpRet));
            }

            // lRpRet 15 also shows a long toast naming info.uiProvince, posted to the activity's
            // UI thread.
            if( 15 == info.lRpRet ) {
                ((BaseHFModeFragment) mMode).getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mMode.getContext(), "路线规划失败,请先下载" + info.uiProvince + "相关地区的离线地图数据", Toast.LENGTH_LONG)
                                .show();
                    }
                });
            }
        } else {
            mMode.sendMessage(2023, info.getLpMissingCityIDs());
        }

        // In E mode, any nonzero lRpRet adds a long toast with the formatted error code and
        // lRpRet, missing-city failures included.
        if( CldNvBaseEnv.isEMode() && info != null && info.lRpRet != 0 ) {
            ((BaseHFModeFragment) mMode).getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mMode.getContext(),
                            CldRouteUtil.formateError(errorCode) + "HPRPErrorInfo:errInfo.getRpRet()" + info.lRpRet, Toast.LENGTH_LONG)
                            .show();
                }
            });
        }

        isRoutePlaning = false;
    }

    /**
     * 获取边框的途径点
     * @return
     */
    public static HPRPPosition getFramePassed() {
        // Returns pass point 0 of the current route, or null when there are none;
        // onRoutePlanSucess caches this one point.
        int numOfPass = CldRoute.getNumOfPass();
        HPRPPosition framePassed = null;
        if( numOfPass > 0 )
            framePassed = CldRoute.getPass(0);
        return framePassed;
    }
    
    /**
     * 获取途径点
     * @return
     */
    public static ArrayList<HPRPPosition> getFramePassedList() {
        // Copies every pass point of the current route in order; the result is empty, never null,
        // when the route has none.
        ArrayList<HPRPPosition> list = new ArrayList<HPRPPosition>();
        int numOfPass = CldRoute.getNumOfPass();
        if( numOfPass > 0){
            for(int i = 0; i < numOfPass; i ++ ){
                list.add(CldRoute.getPass(i));
            }
        }
        return list;
    }

    /**获取路径详情转向列表
     * @param context
     * @param isStartToEndRD
     *              true为从起点到终点的转向列表数据
     * @return
     */
    public static List<CldHmiRDBean> getRDLst(Context context, boolean isStartToEndRD) {
        // Builds one bean per route detail item. With isStartToEndRD false, position i reads item
        // n-1-i, so with 4 items position 0 holds item 3.
        List<CldHmiRDBean> mHmiRDLst = new ArrayList<CldHmiRDBean>();

        int numOfRouteDetailItem = CldGuide.getNumOfRouteDetailItem();

        Resources res = context.getResources();
        HPCommonAPI pCommonAPI = HFModesManager.getCurrentMode().getSysEnv().getCommonAPI();

        for (int i = 0; i < numOfRouteDetailItem; i++) {
            CldHmiRDBean mRDBean = new CldHmiRDBean();
            // 获取转向详情索引
            int routeDetailIndex = 0;
            if( !isStartToEndRD ) {
                routeDetailIndex = numOfRouteDetailItem - i - 1;
            } else {
                routeDetailIndex = i;
            }
            // 获取转向详情对象
            HPGuidanceAPI.HPGDRDInfo pRDItem = CldGuide.getRouteDetailItem(routeDetailIndex);

            // The start road text always goes on the bean for detail item 0, which is first in
            // forward order and last in reverse order.
            if( isStartToEndRD ) {
                if( i == 0 ) {
                    String startInfo = getRDStartedRoadName(context);
                    mRDBean.setStartedInfo(startInfo);
                }
            } else {
                if( i == numOfRouteDetailItem - 1 ) {
                    String startInfo = getRDStartedRoadName(context);
                    mRDBean.setStartedInfo(startInfo);
                }
            }
            // 设置转向详情对象
            mRDBean.setHpRDinfo(pRDItem);
            // 设置箭头图标
            mRDBean.setIconType(getRDTurnIconImgId(pRDItem.eIconType));
            // 设置TMC拥堵数
            mRDBean.setTmcCount(0);
            // 加入列表
            mHmiRDLst.add(mRDBean);
            // Every item except the last gets turn text, a distance and, for turns other than type
            // 2, a road label; the last item gets only its name.
            StringBuilder sb = new StringBuilder();
            // 配置详情item内容
            if( routeDetailIndex < numOfRouteDetailItem - 1 ) {
                // The distance is the next item's lLength minus this one's, formatted by
                // meterDis2String; e.g. 1800 and 1200 give 600.
                int routeDetailNextIndex = routeDetailIndex + 1;
                HPGuidanceAPI.HPGDRDInfo pRDItemNext = CldGuide.getRouteDetailItem(routeDetailNextIndex);
                // 设置转向theme
                if( pRDItem.eIconType == 2 ) {
                    mRDBean.setTurnContent(res.getString(R.string.rodeinfo_goahead));
                } else {
                    String turnStr = getRDTurnString(context, pRDItem.eIconType);
                    mRDBean.setTurnContent(turnStr);
                }
                // 设置距离，为下一项与当前项的距离之差
                mRDBean.setDistance(CldDataFromat.meterDis2String(pRDItemNext.lLength - pRDItem.lLength, 1));
                // 设置item内容
                if( pRDItem.eIconType != 2 ) {
                    // Turn label: "岔路口" when the item has no name, otherwise the road number
                    // joined to the name by roadNoAppendName.
                    String addtionalStr = "";
                    if( TextUtils.isEmpty(pRDItem.uiName) ) {
                        addtionalStr = "岔路口";
                    } else {
                        addtionalStr = pCommonAPI.roadNoAppendName(pRDItem.uiRoadNo, pRDItem.uiName);
                    }

                    // "辅道" is appended only when ePulledOutRoadType is 1 and the icon type is not
                    // 0, 1 or 2.
                    if( pRDItem.ePulledOutRoadType == 1
                            && pRDItem.eIconType != 0 && pRDItem.eIconType != 1 && pRDItem.eIconType != 2 ) {
                        addtionalStr += "辅道";
                    }

                    sb.append(addtionalStr);
                }
            } else {
                if( TextUtils.isEmpty(pRDItem.uiName) ) {
                    sb.append("地图上的点");
                } else {
                    // For the last item, a name of 19 or more characters gets "..." after the full
                    // road-number-and-name text; the text itself is not shortened.
                    int showNum = 19;
                    if( showNum <= pRDItem.uiName.length() ) {
                        String strOri = pCommonAPI.roadNoAppendName(pRDItem.uiRoadNo, pRDItem.uiName) + "...";
                        sb.append(strOri);
                    } else {
                        sb.append(pCommonAPI.roadNoAppendName(pRDItem.uiRoadNo, pRDItem.uiName));
                    }
                }
            }
            mRDBean.setItemContent(sb.toString());
        }
        return mHmiRDLst;
    }

    /**
     * 获取路径详情的起点路名称
     * @param context
     * @return
     */
    private static String getRDStartedRoadName(Context context) {
        // Returns empty text unless both mode and context exist and detail item 0 has icon type 2.
        // In that case it returns the item's road label, or the my-location string when the item
        // has no name.
        String startedStr = "";
        HFModeWidget mMode = HFModesManager.getCurrentMode();

        if( mMode != null && context != null ) {
            HPCommonAPI pCommonAPI = mMode.getSysEnv().getCommonAPI();
            Resources res = context.getResources();
            // 路径返回的起点
            StringBuilder firstBuilder = new StringBuilder();
            HPGuidanceAPI.HPGDRDInfo firstRDItem = new HPGuidanceAPI.HPGDRDInfo();
            firstRDItem = CldGuide.getRouteDetailItem(0);

            if( firstRDItem.eIconType == 2 ) {
                String prefixStr = TextUtils.isEmpty(firstRDItem.uiName) ? CldNaviUtil.getString(R.string.mode_m1_label_lbl_mylocation)
                        : pCommonAPI.roadNoAppendName(firstRDItem.uiRoadNo, firstRDItem.uiName);
                firstBuilder.append(prefixStr);
            }
            startedStr = firstBuilder.toString();
        }
        return startedStr;
    }

    /**
     * 获取转向图标的显示文本
     * @param context
     * @param eTurnType
     * @return
     */
    private static String getRDTurnString(Context context, int eTurnType) {
        // Starts from the straight-ahead string, which stays for every type not listed below;
        // getRDLst handles type 2 itself before calling this.
        String str = null;
        Resources res = context.getResources();
        str = res.getString(R.string.rodeinfo_gostright);
        switch (eTurnType) {
        // 向左
            case 8:
                str = res.getString(R.string.rodeinfo_justleft);
                break;
            // 向左前方
            case 9:
                str = res.getString(R.string.rodeinfo_halfleft);
                break;
            case 4:
                str = res.getString(R.string.rodeinfo_halfright);
                break;
            // 向右
            case 5:
                str = res.getString(R.string.rodeinfo_justright);
                break;
            // 向右急转弯
            case 6:
                str = res.getString(R.string.rodeinfo_muchright);
                break;
            // 掉头
            case 7:
                str = res.getString(R.string.rodeinfo_uturn);
                break;
            default:
                break;
        }
        return str;
    }

    /**
     * 显示高亮路线
     * @param view
     * @param selectItem
     * @param item
     *            实际点击的item的数据
     * @return
     */
    public static boolean showSectionRoute(HFModeFragment view, int selectItem, CldBaseRDBean item) {
        // The section comes from mCurentSelect, not selectItem, which is not read; every path ends
        // by returning true.
        HFMapWidget mapWidget = view.getMapWidget();
        ArrayList<HPWPoint> sectionPoints = CldGuide.getShapePointsOfRoad(mCurentSelect);

        // With no shape points, the map is only recentred: on the item's point, or on the current
        // centre when item is null or both of its coordinates are 0 or below.
        if( sectionPoints.size() == 0 ) {
            // 位置信息
            HPMapView mapView = mapWidget.getMapView();
            if( mapWidget != null && mapView != null ) {

                HPWPoint point = new HPWPoint();

                if( item == null || (item.getHpRDinfo().getPoint().x <= 0 && item.getHpRDinfo().getPoint().y <= 0) ) {
                    mapWidget.getMapView().getCenter(1, point);
                    point.x = (int) point.x;
                    point.y = (int) point.y;
                } else {
                    point.x = (int) item.getHpRDinfo().getPoint().x;
                    point.y = (int) item.getHpRDinfo().getPoint().y;
                }
                // 设置地图中心点
                mapWidget.getMapView().setCenter(1, point);
                mapWidget.update(true);
                return true;
            }
        } else {
            /* 设置地图游标模式 */
            if( CldMapApi.getMapCursorMode() != 1 ) {
                // The cursor mode is set to 1 only when it differs; zoomProperScal then fits the
                // section to the widget's width and height.
                CldMapApi.setMapCursorMode(1);
            }
            // 缩放地图，获得适宜参数
            CldMapApi.zoomProperScal(sectionPoints, mapWidget.getObject().getWidth(), mapWidget
                    .getObject().getHeight(), true, 8);
        }
        // The fit branch and a missing map view both reach this update and return true.
        mapWidget.update(true);
        return true;
    }

    /**
     * 画线
     */
    public static void drawSelectRoute() {
        // With no selection (-1), nothing is drawn and any earlier SELECT_ROUTE group stays on the
        // map.
        if( mCurentSelect == -1 )
            return;
        ArrayList<HPWPoint> framePoints = CldGuide.getShapePointsOfRoad(mCurentSelect);

        ArrayList<Overlay> buss = new ArrayList<Overlay>();
        MapPolyLine polyLine = new MapPolyLine();
        // The fill is the border colour at alpha 76 of 255; the line width follows the current
        // zoom through getWidthByScale.
        polyLine.mFillColor = Color.argb(76, 99, 141, 255);
        polyLine.setCldWorldPoints(framePoints);
        polyLine.setzIndex(10);
        polyLine.mborderWidth = CldModeUtils.getScaleX(3);
        polyLine.mborderColor = Color.rgb(99, 141, 255);
        polyLine.mLineWidth = (int) getWidthByScale();

        buss.add(polyLine);

        // An existing group is replaced, so only one selection is drawn at a time; a first draw
        // adds the group with value 16.
        if( CldHotSpotManager.getInstatnce().isContainsHotspots(SELECT_ROUTE) ) {
            CldHotSpotManager.getInstatnce().replaceHotSpotGroup(SELECT_ROUTE, buss);
        } else {
            CldHotSpotManager.getInstatnce().addHotSpotGroup(SELECT_ROUTE, 16, buss);
        }
    }

    /*
     * 根据不同的地图缩放级画不同的线宽
     */
    public static double getWidthByScale() {
        // The base width is 31 dp for type 0 and 22 dp otherwise, then shrinks 10% per zoom level
        // above 1. At level 3, a 22 dp base becomes 22 × 0.9 × 0.9 ≈ 17.8 dp in pixels; levels 0
        // and 1 keep the base.
        double width = 0;

        if( mCurentType == 0 ) {
            width = CldModeUtils.dip2px(31f);
        } else {
            width = CldModeUtils.dip2px(22f);
        }
        if( CldMapApi.getZoomLevel() != 0 ) {
            for (int i = 1; i < CldMapApi.getZoomLevel(); i++) {

                width *= 0.9d;
            }
        }

        return width;
    }

    /**
     * Builds an avoidance for a traffic event. Returns null when the type is not handled, when a
     * type 0 or 1 event has no non-zero UID, or when an event with the same ID is already in
     * avoidBeanLst.
     */
    public static CldAvoidBean createAvoidBeanByTmc(CldEventInfo mCldEvent) {
        CldAvoidBean avoidBean = new CldAvoidBean();
        boolean isAvoided = false; // 避开标识
        avoidBean.setFromType(0);
        List<HPRoadUID> needAvoidRoadUIDLst = avoidBean.getmHPRoadUIDLst();
        avoidBean.setCldEventInfo(mCldEvent);
        int uidNum = mCldEvent.UIDNum;
        long eId = mCldEvent.ID;
        int eType = mCldEvent.Type;
        // Type 10000 carries its road directly: the event ID becomes the UID and UIDNum the cell
        // ID, without asking CldKtmc.
        if( 10000 == eType ) {
            HPRoadUID hPRoadUID = new HPRoadUID();
            hPRoadUID.UID = (int) eId;
            hPRoadUID.CellID = uidNum;
            needAvoidRoadUIDLst.add(hPRoadUID);
        } else if( eType == 3 && uidNum > 0 ) {
            CldKtmc pCldKtmc = CldKtmc.getInstance();
            CldRoadUID[] ttRoadUIDs = new CldRoadUID[uidNum];
            JIntObject getUID_count = new JIntObject(0);
            for (int i = 0; i < uidNum; i++) {
                ttRoadUIDs[i] = new CldRoadUID();
            }
            pCldKtmc.getEventUID(eId, ttRoadUIDs, getUID_count);
            for (int i = 0; i < getUID_count.getInt(); i++) {
                HPRoadUID hPRoadUID = new HPRoadUID();
                hPRoadUID.UID = (int) ttRoadUIDs[i].mUID;
                hPRoadUID.CellID = (int) ttRoadUIDs[i].mCellID;
                needAvoidRoadUIDLst.add(hPRoadUID);
            }

        } else if( (eType == 1 || eType == 0)
                && uidNum > 0 ) {
            // Types 0 and 1 keep only the last returned entry with a non-zero UID, paired with the
            // event's own CellID; e.g. UIDs 7, 0, 9, 0 select 9.
            CldKtmc pCldKtmc = CldKtmc.getInstance();
            CldRoadUID[] ttRoadUIDs = new CldRoadUID[uidNum];
            JIntObject getUID_count = new JIntObject(0);
            for (int i = 0; i < uidNum; i++) {
                ttRoadUIDs[i] = new CldRoadUID();
            }
            pCldKtmc.getEventUID(eId, ttRoadUIDs, getUID_count);

            HPRoadUID hPRoadUID = new HPRoadUID();
            // 取最后一个非零UID
            int selectIdx = -1;
            for (int i = 0; i < getUID_count.getInt(); i++) {
                if( 0 != ttRoadUIDs[i].mUID ) {
                    selectIdx = i;
                }
            }
            if( -1 == selectIdx )
                return null;
            hPRoadUID.UID = (int) ttRoadUIDs[selectIdx].mUID;
            hPRoadUID.CellID = mCldEvent.CellID;
            needAvoidRoadUIDLst.add(hPRoadUID);
        } else {
            avoidBean = null;
        }
        // Duplicate check by event ID against every recorded avoidance; a match makes the result
        // null even when a bean was built above.
        boolean with = false;

        if( CldDriveRouteUtil.getAvoidBeanLst().size() > 0 ) {
            for (int k = 0; k < CldDriveRouteUtil.getAvoidBeanLst().size(); k++) {
                long id = CldDriveRouteUtil.getAvoidBeanLst().get(k).getCldEventInfo().ID;
                if( id == eId ) {
                    with = true;
                    break;
                }
            }
        } else {
            with = false;
        }
        if( with ) {
            isAvoided = true;
            avoidBean = null;
        }

        if( !isAvoided )// 该交通事件没被回避过，需要规划
            return avoidBean;
        return null;
    }

    /**
     * 绕过TMC交通事件
     * @param avoidBean
     * @param avoidRoadListner
     */
    public static int avoidRoadByTmc(CldAvoidBean avoidBean, IAvoidRoadListner avoidRoadListner) {
        // A null bean, or one with no UIDs, is reported to the listener as -1 and also returned as
        // -1; 0 means the avoid request was issued.
        if( avoidBean == null || avoidBean.getmHPRoadUIDLst().isEmpty() ) {
            if( avoidRoadListner != null )
                avoidRoadListner.onAvoidFail(-1);
            return -1;
        }
        //行驶距离大于150米时，重新设置起点
        int driveDis = CldDriveAchievement.getInstance().getDriveDistance();
        // Past this drive distance, the route start moves to the map centre with a placeholder
        // name before avoiding, so the re-plan begins from the centre instead of the old start.
        if( driveDis > 150 ) {
            // 以当前地图中心点作为规划起点，有离线地图时再获取附近名称
            HPWPoint mHPWPoint = CldMapApi.getNMapCenter();
            HPRPPosition start = new HPRPPosition();
            start.uiName = CldNaviUtil.getString(R.string.search_no_result);
            start.setPoint(mHPWPoint);
            CldRoute.setStart(start);

            CldLog.i("T1", "point x = " + mHPWPoint.x);
            CldLog.i("T1", "point y = " + mHPWPoint.y);
            // With offline data at the centre, the nearest name within 200 is looked up, and a
            // callback sets the start again with that name; nothing here waits for it before the
            // avoid request.
            if( CldMapMgrUtil.isOfflineMapExist(mHPWPoint, null) ) {
                CldLog.d("T1", "has offline map");
                CldNvBaseEnv.getHpSysEnv().getPOISearchAPI()
                        .asyncGetNearestName(mHPWPoint, 200, new HPPOISearchAPI.HPPSGetNearestInfoInterface() {
                            @Override
                            public void OnGetNearestInfo(int errno, int n, String uiName, int distance) {
                                // An empty result falls back to the placeholder, so the start is
                                // set again even when no name was found.
                                if (TextUtils.isEmpty(uiName)){
                                    uiName = CldNaviUtil.getString(R.string.search_no_result);
                                }
                               
                                if( uiName != null && uiName.length() > 0 ) {
                                    HPRPPosition start = new HPRPPosition();
                                    start.uiName = uiName;
                                    start.setPoint(mHPWPoint);
                                    CldRoute.setStart(start);
                                }
                            }
                        }, 0);
            }
        }

        // Only the first UID is logged, but the whole list goes to avoidRoadByUIDs; the statistics
        // reason is set after the request is issued.
        CldLog.i("T1", "uid list = " + avoidBean.getmHPRoadUIDLst().get(0).UID);
        CldRoute.avoidRoadByUIDs(avoidBean.getmHPRoadUIDLst(), avoidRoadListner);
        CldNvStatistics.mRoute.Reason = CldNvStatistics.ROUTECALCREASON_AVOID;
        return 0;
    }

    /**
     * 取消绕过道路
     * @param index
     * @param listner
     */
    public static void cancleAvoidRoad(int index, ICancelAvoidRoadListner listner) {
        // 判断是否有绕过
        final List<HPRoadUID> tmpList = CldRoute.getAvoidRoadUIDs();
        // The listener gets -1 when the route has no avoided roads, when index is past the end of
        // avoidBeanLst, when the bean there is null, or when that bean has no UIDs.
        CldLog.d("T3", "----------1");
        if( null == tmpList || tmpList.size() <= 0 ) {
            if( listner != null ) {
                listner.onCancelAvoidFail(-1);
            }
            return;
        }
        CldLog.d("T3", "----------2");
        // Index -1 removes every avoidance in one call; any other index cancels only that bean's
        // UIDs. avoidBeanLst itself is not changed here.
        if( -1 == index ) {
            CldRoute.clearAvoidInfo(listner);
        } else {
            if( index >= CldDriveRouteUtil.getAvoidBeanLst().size() ) {
                if( listner != null )
                    listner.onCancelAvoidFail(-1);
                return;
            }
            CldAvoidBean avoidBean = CldDriveRouteUtil.getAvoidBeanLst().get(index);
            if( avoidBean == null ) {
                if( listner != null )
                    listner.onCancelAvoidFail(-1);
                return;
            }
            List<HPRoadUID> uidList = avoidBean.getmHPRoadUIDLst();
            for (HPRoadUID mp : uidList) {
                CldLog.i("RP", "cancleAvoidRoad:getUID:" + mp.UID + "getCellID:" + mp.CellID);
            }
            if( uidList.size() > 0 ) {
                CldNvStatistics.mRoute.Reason = CldNvStatistics.ROUTECALCREASON_CANCELAVOID;
                // The cast requires the bean's UID list to be an ArrayList.
                CldRoute.cancleAvoidInfoByUids((ArrayList<HPRoadUID>) uidList, listner);
            } else {
                if( listner != null )
                    listner.onCancelAvoidFail(-1);
            }
        }
    }

    /**
     * 绕过当前item By RDItem
     * @param index
     * @param mCldAvoidBean
     * @return
     */
    public static int avoidRoadByRDItem(final int index, final CldAvoidBean mCldAvoidBean) {

        // Shows a progress with key handling turned off; both listener outcomes turn it back on.
        // The method returns index at once without waiting.
        CldProgress.showProgress("正在回避...");
        CldProgress.setOnkeyDown(false);
        CldNvStatistics.mRoute.Reason = CldNvStatistics.ROUTECALCREASON_AVOID;
        CldRoute.avoidRoadByRoadDetailItem(index, new IAvoidRoadListner() {

            @Override
            public void onAvoidSucess() {

                // 添加到回避列表
                CldDriveRouteUtil.avoidBeanLst.add(0, mCldAvoidBean);
                // The bean went to the front of avoidBeanLst, so index 0 in cancleAvoidRoad is the
                // latest avoidance; the mode then gets message 2158.
                HFModesManager.getCurrentMode().sendEmptyMessage(2158);
                CldProgress.setOnkeyDown(true);
            }

            @Override
            public void onAvoidFail(int errorCode) {
                // Error -2 is reported to the mode as 2160, any other failure as 2159.
                if (errorCode == -2){
                    HFModesManager.getCurrentMode().sendEmptyMessage(2160);
                }else{
                    HFModesManager.getCurrentMode().sendEmptyMessage(2159);
                }
                
                CldProgress.setOnkeyDown(true);
            }
        });
        return index;
    }

    /**
     * 构建avoidBean
     * @param routeDetailIndex
     * @param roadLst
     * @return
     */
    public static CldAvoidBean createAvoidBeanByRDItem(int routeDetailIndex, List<CldHmiRDBean> roadLst) {
        // Builds a detail-item avoidance with from-type 1. routeDetailIndex indexes both CldGuide
        // and roadLst, so roadLst must follow route detail order, as getRDLst gives with
        // isStartToEndRD true, and must hold that index.
        CldAvoidBean avoidBean = new CldAvoidBean();
        List<HPRoadUID> needAvoidRoadUIDLst = avoidBean.getmHPRoadUIDLst();
        avoidBean.setFromType(1);
        List<HPRoadUID> tmpUidLst = CldGuide.getRouteDetaiUIDs(routeDetailIndex);
        if (null != tmpUidLst){
            for(HPRoadUID mp:tmpUidLst){
                CldLog.i("RP", "行程列表项UID集 : needAvoidRoadUIDLst = uid:"  + mp.UID + "cellid" + mp.CellID);
            }
        }
        String strid = "";
        if( null != tmpUidLst && tmpUidLst.size() > 0 ) {
            needAvoidRoadUIDLst.addAll(tmpUidLst);
            // The avoid ID is the UIDs joined with no separator, e.g. 12 and 345 give "12345";
            // with no UIDs it stays empty.
            for (int i = 0; i < tmpUidLst.size(); i++) {
                strid += tmpUidLst.get(i).UID;
            }
        }
        
        avoidBean.setAvoidId(strid);
        avoidBean.setmCldRoadInfo(roadLst.get(routeDetailIndex));
        return avoidBean;
    }

    /**
     * 获取路线偏好
     * @return
     */
    public static String getPreferenceShow() {
        // Preference 16 gives "少走高速", 2 gives "高速优先", and any other value an empty string.
        String mPreferenceString = "";
        int mPreference = CldRoutePreUtil.getPreference();
        if( mPreference == 16 ) {
            mPreferenceString = "少走高速";
        } else if( mPreference == 2 ) {
            mPreferenceString = "高速优先";
        } else {
            mPreferenceString = "";
        }
        CldLog.i("clp", "mPreferenceString=" + mPreferenceString);
        return mPreferenceString;
    }

    /**
     * 取消路径规划任务
     */
    public static boolean cancleRoutePlan() {
        // The flag is cleared before cancelling, so a success that still arrives takes the other
        // branch in onRoutePlanSucess. Always returns true, even when no plan was running.
        isRoutePlaning = false;
        CldLog.i("clp", "===cancleRoutePlan");
        if( CldRoute.isPlanningRoute() ) {
            CldRoute.cancelRoutePlan();
        }
        return true;
    }


    /**
     * Source types 1 and 4 keep 44010, type 2 gives 44030, type 3 gives 44020, and any other type
     * gives 0.
     */
    public static int getHistoryDrawableId(HPHistoryPositionItem eSourceType) {
        int id = 44010;
        switch (eSourceType.eSourceType) {
            case 1:
                break;
            case 2:
                id = 44030;
                break;
            case 3:
                id = 44020;
                break;
            case 4:
                break;
            default:
                id = 0;
                break;
        }
        return id;
    }

    public static boolean isClickRouteArea(HPVector2D clickPoint) {
        // Click coordinates are rounded first. With several routes, a hit test with tolerance 10
        // at the current zoom counts any positive result. With one or none, the click counts when
        // the nearest road within 10 of its world point has a positive UID.
        if( CldRoute.getNumOfMulRoute() > 1 ) {
            int ret = CldRoute.hitMultRouteTest(Math.round(clickPoint.x), Math.round(clickPoint.y), 10, CldMapApi.getZoomLevel());
            if( ret > 0 ) {
                return true;
            } else {
                return false;
            }
        } else {
            HPRoadUID tp = CldRoute.getNearestRoadUIDByPoint(CldCoordUtil.screen2World(Math.round(clickPoint.x), Math.round(clickPoint.y)),
                    10);
            if( tp.UID > 0 ) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 格式化路线中的时间
     */
    public static Spannable formateString(int totalTime) {
        // Returns the trimmed formatted time as a spannable with no spans added.
        String destr = CldDataFromat.formatTime_1(totalTime).trim();
        SpannableStringBuilder style = new SpannableStringBuilder(destr);
        if( CldRouteUtil.isEmpty(destr) ) {

        }
        return style;
    }

    /**
     * 格式化距离
     * @param lang_str
     * @return
     */
    public static Spannable formateTime(int lang_str) {
        // Formats a distance through CldDataFromat.formateDis. In landscape, the number before
        // "公里", or failing that before "米", is set to scaled size 40, so "12.5公里" enlarges "12.5";
        // portrait and empty text get no span.
        String destr = CldDataFromat.formateDis(lang_str).trim();
        SpannableStringBuilder style = new SpannableStringBuilder(destr);
        if( CldRouteUtil.isEmpty(destr) ) {
            return style;
        }
        if( !CldModeUtils.isPortraitScreen() ) {
            if( destr.contains("公里") ) {
                int entrytimeEnd = destr.indexOf("公里");
                style.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(40)), 0, entrytimeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return style;
            }
            if( destr.contains("米") ) {
                int entrytimeEnd = destr.indexOf("米");
                style.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(40)), 0, entrytimeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return style;
            }
        }

        return style;
    }

    /**
     * 判断多路线地图上是否有目的地的停车场，由于这是底图上的点，所以通过经纬度去比较目的地
     * 
     * @return
     */
    public static boolean isDesPark(ArrayList<Overlay> mdata) {
        // True when any marker's POI has exactly the current route destination's coordinates;
        // every entry must be a MapMarker with CldPoiInfo data. The loop does not stop at the
        // first match.
        HPWPoint mDesPoint = CldRoute.getDestination().getPoint();
        boolean isDestnationPark = false;
        for (int i = 0; i < mdata.size(); i++) {
            CldPoiInfo poi = ((CldPoiInfo)((MapMarker) mdata.get(i)).getDataEx());
            if( poi.getX() == mDesPoint.x && poi.getY() == mDesPoint.y ) {
                isDestnationPark = true;
            }
        }
        return isDestnationPark;
    }
    
    
    /**
     * 判断多路线地图上是否有目的地的停车场，由于这是底图上的点，所以通过经纬度去比较目的地
     * 
     * @return
     */
    public static boolean isDesPark(ArrayList<Overlay> mdata, HPWPoint mDesPoint) {
        // Same test against the given point; a null list gives false.
        if( null == mdata )
            return false;
        boolean isDestnationPark = false;
        for (int i = 0; i < mdata.size(); i++) {
            CldPoiInfo poi = ((CldPoiInfo)((MapMarker) mdata.get(i)).getDataEx());
            if( poi.getX() == mDesPoint.x && poi.getY() == mDesPoint.y ) {
                isDestnationPark = true;
            }
        }
        return isDestnationPark;
    }
    /**
     * 清除所有规划数据
     * @return
     */
    public static void clearDriveRoute(){
        // Clears the planned route through CldRoute; avoidBeanLst and the saved mL fields are left
        // as they are.
        CldRoute.clearRoute();
    }
    /**
     * True for exactly five POI type codes, 20040000 to 20040400 in steps of 100.
     */
    public static boolean IsDesPoiPark ( int poiType )
    {
        if( 20040000 == poiType 
                || 20040100 == poiType
                || 20040200 == poiType
                || 20040300 == poiType
                || 20040400 == poiType)
            return true;
        return false;
    }
    
    /**
     * Maps a detail icon type to an image ID; types not listed, such as 10, give -1.
     */
    private static int getRDTurnIconImgId(int iconType) {
        int imgId = -1;
        switch (iconType) {
            case -1:
                imgId = 42860;
                break;
            case 0:
                imgId = 14280;
                break;
            case 1:
                imgId = 14270;
                break;
            case 2:
                imgId = 14260;
                break;
            case 3:
                imgId = 14290;
                break;
            case 4:
                imgId = 14310;
                break;
            case 5:
                imgId = 14350;
                break;
            case 6:
                imgId = 14330;
                break;
            case 7:
                imgId = 14320;
                break;
            case 8:
                imgId = 14340;
                break;
            case 9:
                imgId = 14300;
                break;
            case 11:
                imgId = 14380;
                break;
            case 12:
                imgId = 14360;
                break;
            case 13:
                imgId = 14370;
                break;
            case 14:
                imgId = 14400;
                break;
            case 15:
                imgId = 14410;
                break;
            case 16:
                imgId = 14390;
                break;
        }
        return imgId;
    }
    /**判断是否为创新规划错误
     * @param errorCode
     * @return
     */
    public static boolean isHyCalRouteError(int errorCode) {
        
        // True for -1300 and for the seven codes from -2147217151 to -2147217145 inclusive.
        return errorCode == -1300 
                || (errorCode >= -2147217151 && errorCode <= -2147217145);
    }
}
