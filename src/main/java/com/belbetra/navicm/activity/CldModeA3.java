/*
 * Drives the route-detail screen shown after a route is planned. It shows the whole route on the
 * map, steps through road sections with the previous/next buttons, and lists every section in an
 * expandable list that can draw traffic icons and offer an avoid button. It also toggles the route
 * as a favourite and starts real or simulated guidance. The section list and its cursor (rdLst,
 * roadNums, hmi_gvp_position, crossedNum) and the entry scale and centre are shared by the init
 * steps, the click listener, the list adapter and the message listener. Engine messages rebuild
 * the list after an avoid or a replan. onInit must run initDatas first, because the later init
 * steps read the resources, map view and list it fills.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.navi.api.CldGuide;
import com.belbetra.cm.navi.api.CldHmiRDBean;
import com.belbetra.cm.navi.api.CldRoute;
import com.belbetra.cm.navi.api.favorites.CldRouteFavorites;
import com.belbetra.cm.navi.ui.utils.CldRouteUtil;
import com.belbetra.cm.navi.ui.utils.CldSynchUtil;
import com.belbetra.cm.online.api.CldCloudDestination;
import com.belbetra.cm.online.api.CldFavorites;
import com.belbetra.cm.online.api.CldKUserUtil;
import com.belbetra.cm.online.api.CldKtmcUtil;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMIRouteUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.navicm.util.CldDialog;
import com.belbetra.navicm.util.DateHelper;
import com.belbetra.navicm.util.KLDTMCWidgetHelp;
import com.belbetra.wifiap.WifiApOp;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPVoiceAPI;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Route-detail mode fragment. It listens for the traffic-widget switch and receives dialog
 * selections through onDialogItemClick.
 */
public class CldModeA3 extends BaseHFModeFragment implements KLDTMCWidgetHelp.OnTmcSwitchListener, HMIModeUtils.OnAlertSelectId{
	    /**
	     * Step directions for handleNextAndLast. NEXT decrements hmi_gvp_position toward index 0,
	     * and PREVIOUS increments it back toward roadNums - 1, where stepping starts.
	     */
	    private class ACTIONTYPE{
	        public static final int PREVIOUS = 0;
	        public static final int NEXT = 1;
	    }
	    
	    //ui id
	    private final static int  WIDGET_ID_LAY_ALL_GRAY = 1;
	    /**
	     * Local widget ids that HMIModeUtils.initControl and initLayer bind to layout widget
	     * names; the click listener and the visibility helpers switch on these same ids.
	     */
	    private final static int  WIDGET_ID_LAY_BOTTOM_NEXTFORWARD = 2;
	    private final static int  WIDGET_ID_LAY_RIGHT_SCALE = 3;
	    private final static int  WIDGET_ID_LAY_CENTER_CTROL = 4;
	    private final static int  WIDGET_RD_LAY_MAPTOOLS = 5;
	    private final static int  WIDGET_RD_LBL_POINAME = 6;
	    private final static int  WIDGET_RD_IMG_MAPBAVGGROUND = 7;
	    private final static int  WIDGET_RD_LST_DETAILLIST = 8;
	    private final static int  WIDGET_RD_BTN_MAP = 9;
	    private final static int  WIDGET_RD_BTN_LIST = 10;
	    /**
	     * Although named like a message id, this value is used as the widget id of btnAvoidManage,
	     * which opens CM_Mode_T3.
	     */
	    private final static int  MSG_ID_BTN_AVOIDMANAGE = 11;
        private final static int  WIDGET_RD_BTN_WHOLE = 12;
        private final static int  WIDGET_RD_BTN_LAST = 13;
	    private final static int  WIDGET_RD_BTN_NEXT = 14;
	    private final static int  WIDGET_RD_BTN_RETURNBACK = 15;
	    private final static int  WIDGET_RD_BTN_RETURNTONAVI = 16;
	    private final static int  WIDGET_RD_IMG_FERRYICON = 17;
	    private final static int  WIDGET_RD_BTN_STARTNAVI = 18;
	    private final static int  WIDGET_RD_BTN_SUMULATE = 19;

	    private final static int WIDGET_RD_BTN_SACEROUTE = 20;
	    private final static int WIDGET_RD_BTN_CHOOSE = 21;
	    private final static int WIDGET_RD_LAY_CTMCWIDGET = 22;
	    /**
	     * Id of the traffic on/off button; its click goes to kldtmcWidgetHelp.switchCTMC.
	     */
	    private final static int WIDGET_RD_BTN_CTMCWIDGET_SWIRCH = 23;
	    /**
	     * Passed, together with the road layer id, to kldtmcWidgetHelp.showCTMCWidget so the
	     * helper can drive that image.
	     */
	    public final static int WIDGET_RD_IMG_CTMCWIDGET_SWIRCH = 24;

	    /**
	     * Layer bound to layWarnPathSelection. It starts hidden, and initDistanceAndTime shows it
	     * whenever the route plan net mode is not 1.
	     */
	    public final static int WIDGET_ID_LAY_NOTBESTPLANTIPS = 25;

	    /**
	     * Shown when the map view is active and hidden in list view by updateMapLstBtnStatus.
	     */
	    private static final int WIDGET_RD_LIST_NAVISOUNDCTRLLISTCONTENT = 201301061;

        /**
         * Cap on stored route schemes checked by dealMyRouteCollected before rsAdd; at 500 or more
         * the add is refused and the max-count toast is shown.
         */
        private static final int MAX_ROUTE_COUNT = 500;

        /**
         * Upper bound for the scale index applied when showing a single section. For example, an
         * entry scale of 8 is clamped to 5, while an entry scale of 3 stays 3.
         */
        private final int LIMITSCALEINDEX = 5;

	    //设置地内图的比例尺
        private  int hmi_gvp_position = 0;
	    /**
	     * Scale index read right after the whole route is shown. It is used to detect the
	     * whole-route view in message 1027 and is restored by the return and whole buttons.
	     */
	    private  int ornScaleIndex  = 0;
	    /**
	     * Scale applied before each single-section view. Message 1027 updates it from the current
	     * map scale, or sets it to the clamped entry scale while the show mode is 1.
	     */
	    private  int viewScaleIndex = LIMITSCALEINDEX;
        /**
         * Text size for list drawing: 30 times the smaller screen scale factor, so a factor of 1.5
         * gives 45.
         */
        private int m_iFontHeight;
	    /**
	     * Road-section beans from CldRouteUtil.getRDLst. Index roadNums - 1 is drawn with the
	     * start name, so the list runs from the destination end down to the start.
	     */
	    private List<CldHmiRDBean> rdLst;
	    /**
	     * Cached size of rdLst. The avoid and replan message branches must refresh it whenever
	     * they rebuild the list, because paging and drawing compare indices against it.
	     */
	    private int roadNums;
	    /**
	     * Number of sections already passed. The adapter uses it to colour the start row and to
	     * highlight the section at roadNums - 1 - crossedNum; a successful avoid resets it to 0.
	     */
	    private int crossedNum;
	    private Resources resources = null;
	    private HPSysEnv sysEnv = null;
	    private HPMapView mapView = null;
        private HFMapWidget mMapWidget = null;
        /**
         * World point of the map centre (centre kind 1) captured after the whole route is shown.
         * The whole button restores it, and message 1027 compares against it.
         */
        private HPDefine.HPWPoint centerPoint = null;
        private HFBaseWidget wholeRouteBtn;
        private HFExpandableListWidget rdListView = null;
        /**
         * Time stamp appended to a generated route name when neither endpoint has an effective POI
         * name. It is refreshed on every initDistanceAndTime call, which runs before
         * updateRouteCollectLabel.
         */
        private String collectTime = "";
        /**
         * Traffic-bar helper, created only when NaviAppCtx.isSupportRcKuser() is true; every shown
         * user checks for null first.
         */
        private KLDTMCWidgetHelp kldtmcWidgetHelp = null;
        private Paint mPaint = null;
        /**
         * Shared bean whose getRcmode() gates drawing traffic icons in the list and the map redraw
         * after the traffic switch.
         */
        private InitializationBeansKey initializationBeansKey = null;
        HFButtonWidget mapBtn = null;
        HFButtonWidget listBtn = null;

        @Override
        protected String getModeName() {
            // Layout resource loaded for this mode.
            return "A3.lay";
        }

        @Override
        protected boolean onInit() {
            initDatas();
            initPaint();
            initControls();
            initWidgetsattribute();
            setOnMessageListener(new CMOnMessageListener());
            if (HMIModeUtils.qrscan_route != 0) {
                StartQRtipTimer();
            }
            CldKUserUtil.resetRouteKUClock();
            return super.onInit();
        }

        @Override
        protected boolean onUpdate() {
            mMapWidget.update(true);
            if (true == HMIModeUtils.is_cld_auto_navitigation || true == NaviAppCtx.getPlanType()) {
                HMIModeUtils.is_cld_auto_navitigation = false;
                HFModesManager.getCurrentMode().sendEmptyMessage(500);
                NaviAppCtx.setPlanType(false);
            }
            return true;
        }

        @Override
        public void onResume() {
            HFModesManager.closeProgress();
            super.onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        protected boolean onReEnter() {
            HMIMapSurround.cuurrentModeId = 3;
            return super.onReEnter();
        }

        @Override
        protected boolean onClose() {
            CanleTask();
            if (kldtmcWidgetHelp != null) {
                kldtmcWidgetHelp.recycleWidget();
                kldtmcWidgetHelp.setTmcSwitchListener(null);
                kldtmcWidgetHelp = null;
            }
            restoreScene();
            return true;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        /**
         * Handles dialog choices. In dialog 84, positions 0 and 1 both start guidance, and only
         * position 1 with Wi-Fi connected first sends the destination to the device. Dialogs 74
         * and 75 are ignored, as is the last item of routeplan_diaog_type. Any other selection is
         * taken as a plan condition: the display is restored and the route is recalculated with
         * the current start, first pass point and destination.
         */
        @Override
        public void onDialogItemClick(int eventType, int position) {
            // 84: 开始导航前询问是否发送到设备的对话框
            if (84 == eventType) {
                switch (position) {
                    case 0:
                    case 1: {
                        // Inside cases 0 and 1 this test is true only for position 1.
                        if (position != 0 && WifiApOp.isConnected()) {
                            HPRoutePlanAPI.HPRPPosition destination = CldRoute.getDestination();
                            // Converts the destination world point to a K-code through the common
                            // API before sending it with the destination POI name.
                            String kCode = NaviAppCtx.getHPSysEnv().getCommonAPI().worldToKCode(destination.getPoint());
                            CldSynchUtil.getInstance();
                            CldSynchUtil.sendDataToDevice(kCode, NaviAppUtil.getPoiName(destination.getName()), null);
                        }
                        mMapWidget.setVisible(true);
                        routeNavi();
                        break;
                    }
                    default:
                        break;
                }
            } else if (74 != eventType
                    && 75 != eventType
                    && position != resources.getStringArray(R.array.routeplan_diaog_type).length - 1) {
                // 按所选的规划条件重新规划路线
                int planType = HMIMapSurround.getClickRoutePlanContion(position);
                // Leaves section view before replanning so the new route is not drawn in a section
                // display mode.
                restoreScene();
                CldRouteUtil.calcRoute(CldModeA3.this, CldRoute.getStart(), CldRoute.getPass(0), CldRoute.getDestination(), planType, 3, true);
            }
        }

        /**
         * Gathers shared objects and builds the section list. It then shows the whole route before
         * reading the scale index and centre, so ornScaleIndex and centerPoint capture the
         * whole-route view that later checks compare against. Finally it compares the route's map
         * version with the current one.
         */
        private void initDatas() {
            HMIMapSurround.cuurrentModeId = 3;
            initializationBeansKey = HMIModeUtils.initializationBeansKey;
            resources = getResources();
            sysEnv = getSysEnv();
            mMapWidget = getMapWidget();
            mapView = sysEnv.getMapView();
            //本模式下强制设置为默认态
            mMapWidget.bindMapView();
            mMapWidget.setVisible(true);
            rdLst = CldRouteUtil.getRDLst(getContext(), false);
            roadNums = rdLst.size();
            //记录路线中已经被通过的路段数量
            crossedNum = CldRouteUtil.getRdCrossedCount();
            // The cursor starts at the last index, which holds the start-side section; NEXT moves
            // it toward 0.
            hmi_gvp_position = roadNums - 1;
            initializationBeansKey = HMIModeUtils.initializationBeansKey;
            CldRouteUtil.showWholeRoute(this);
            ornScaleIndex = mapView.getScaleIndex();
            // Clamps the section scale, e.g. ornScaleIndex 7 gives viewScaleIndex 5.
            viewScaleIndex = (ornScaleIndex <= LIMITSCALEINDEX ? ornScaleIndex : LIMITSCALEINDEX);
            centerPoint = new HPDefine.HPWPoint();
            mapView.getCenter(1, centerPoint);

            // A version string of "-1" skips the check. Otherwise a result of -1 shows dialog 75,
            // 1 shows dialog 74, -2 shows a version-error toast, and any other result shows a
            // same-version toast.
            String map = CldModeA1.newsMapVersion;
            if (!map.equals("-1")) {
                int mapVer = NaviAppCtx.compareWithCurrentMapver(map);
                if (-1 == mapVer) {
                    CldCustomDialogUtil.showDialog(getActivity(), 75, this);
                } else if (1 == mapVer) {
                    CldCustomDialogUtil.showDialog(getActivity(), 74, this);
                } else if (-2 == mapVer) {
                    CldDialog.showToast(getContext(), "路线地图版本错误！");
                } else {
                    CldDialog.showToast(getContext(), "路线地图版本相同！");
                }
            }
        }

        /**
         * Binds layout widgets to local ids with one shared click listener. The ferry image is
         * visible only when the route contains a ferry, and the road layer only with RC support.
         * The warning layer starts hidden and the detail list is hidden. With RC support, the
         * traffic helper is created, given the route total distance, shown and refreshed.
         */
        private void initControls() {
            HMIOnCtrlClickListener onCtrlClickListener = new HMIOnCtrlClickListener();
            HMIModeUtils.initCommonControls(this, onCtrlClickListener);
            HMIModeUtils.initControl(WIDGET_RD_IMG_MAPBAVGGROUND, this, "imgBGNavigationHistory", null, false, false);
            HMIModeUtils.initControl(WIDGET_RD_LBL_POINAME, this, "lblclick1", onCtrlClickListener);
            HMIModeUtils.initControl(WIDGET_RD_BTN_MAP, this, "btnMap", onCtrlClickListener);
            HMIModeUtils.initControl(WIDGET_RD_BTN_LIST, this, "btnList", onCtrlClickListener);
            HMIModeUtils.initControl(MSG_ID_BTN_AVOIDMANAGE, this, "btnAvoidManage", onCtrlClickListener);
            HMIModeUtils.initControl(WIDGET_RD_BTN_WHOLE, this, "btnLocation", onCtrlClickListener);
            HMIModeUtils.initControl(WIDGET_RD_BTN_LAST, this, "btnForward", onCtrlClickListener);
            HMIModeUtils.initControl(WIDGET_RD_BTN_NEXT, this, "btnBackward", onCtrlClickListener);
            HMIModeUtils.initControl(WIDGET_RD_BTN_RETURNBACK, this, "btnReturn", onCtrlClickListener);
            HMIModeUtils.initControl(WIDGET_RD_IMG_FERRYICON, this, "imgFerry", null, CldRoute.containFerry(), false);
            HMIModeUtils.initControl(WIDGET_RD_BTN_STARTNAVI, this, "btnStartNavigation", onCtrlClickListener);
            HMIModeUtils.initControl(WIDGET_RD_BTN_SUMULATE, this, "btnSimulationNavigation", onCtrlClickListener);

            HMIModeUtils.initControl(WIDGET_RD_BTN_SACEROUTE, this, "btnCollectRoute", onCtrlClickListener);
            HMIModeUtils.initControl(WIDGET_RD_BTN_CHOOSE, this, "btnRecommendSystem", onCtrlClickListener);

            //实时路况开关按钮
            HMIModeUtils.initControl(WIDGET_RD_BTN_CTMCWIDGET_SWIRCH, this, "btnRoad", onCtrlClickListener);
            HMIModeUtils.initControl(WIDGET_RD_IMG_CTMCWIDGET_SWIRCH, this, "imgRoadNone", null);
            HMIModeUtils.initLayer(WIDGET_ID_LAY_RIGHT_SCALE, this, "layScale", true);

            HMIModeUtils.initLayer(WIDGET_RD_LAY_CTMCWIDGET, this, "layRoad", NaviAppCtx.isSupportRcKuser());

            HMIModeUtils.initLayer(WIDGET_ID_LAY_BOTTOM_NEXTFORWARD, this, "layall", true);
            HMIModeUtils.initLayer(WIDGET_ID_LAY_NOTBESTPLANTIPS, this, "layWarnPathSelection", false);

            // These two buttons must be found before initWidgetsattribute calls
            // updateMapLstBtnStatus, which restyles them.
            mapBtn = getButton("btnMap");
            listBtn = getButton("btnList");
            // The adapter and group-click listener are inner classes that read rdLst and roadNums
            // directly, so rebuilding the list needs only notifyDataChanged.
            rdListView = HMIModeUtils.initListView(WIDGET_RD_LST_DETAILLIST, this, "lstbox", new RDListViewAdapter(), new RDListViewGroupClickListener());

            rdListView.setVisible(false);
            wholeRouteBtn = findWidgetById(WIDGET_RD_BTN_WHOLE);

            if (NaviAppCtx.isSupportRcKuser()) {
                kldtmcWidgetHelp = new KLDTMCWidgetHelp(this);
                kldtmcWidgetHelp.setTmcSwitchListener(this);
                int totalDis = (int) HMIRouteUtils.getRouteTotalDis(sysEnv);
                kldtmcWidgetHelp.initCTMCWidget(totalDis);
                int[] result = {WIDGET_RD_LAY_CTMCWIDGET, WIDGET_RD_IMG_CTMCWIDGET_SWIRCH};
                kldtmcWidgetHelp.showCTMCWidget(result, true);
                kldtmcWidgetHelp.updateWidget();
            }
        }

        private void initWidgetsattribute() {

            // Initial button state matches the cursor at roadNums - 1: the LAST button is disabled
            // and the NEXT button enabled, as updateNextPreviousBtnStatus sets for that position.
            HFButtonWidget xqBtn = (HFButtonWidget) findWidgetById(WIDGET_RD_BTN_LAST);
            HFButtonWidget htBtn = (HFButtonWidget) findWidgetById(WIDGET_RD_BTN_NEXT);
            if (xqBtn != null && htBtn != null) {
                xqBtn.setEnabled(false);
                htBtn.setEnabled(true);
            }

            HFLabelWidget currentShowRoadLbl = (HFLabelWidget) findWidgetById(WIDGET_RD_LBL_POINAME);
            // Shows the tip text until a section is chosen; the label is then limited to two
            // lines, ending in an ellipsis.
            currentShowRoadLbl.setText(resources.getString(R.string.mode_a7_lbl_tips));
            ((TextView) ((HFLabelWidget) findWidgetById(WIDGET_RD_LBL_POINAME)).getObject()).setEllipsize(TextUtils.TruncateAt.END);
            ((TextView) ((HFLabelWidget) findWidgetById(WIDGET_RD_LBL_POINAME)).getObject()).setLines(2);

            // initDistanceAndTime must run before updateRouteCollectLabel because it sets
            // collectTime, which the generated route name may include.
            initDistanceAndTime();
            updateRouteCollectLabel();

            // Opens in map view, with the list hidden.
            updateMapLstBtnStatus(true);
        }

        /**
         * Refreshes the route summary: total distance as value and unit strings, total time after
         * a title prefix, the warning layer, the plan-condition button text and collectTime. The
         * avoid-success and replan message branches call it again so the summary follows the
         * current route.
         */
        private void initDistanceAndTime() {
            HFLabelWidget lblDistance = (HFLabelWidget) findWidgetByName("lbltimedisfour");
            HFLabelWidget lblDistancetTime = (HFLabelWidget) findWidgetByName("lbltimedisseven");
            HPGuidanceAPI.HPGDInfo gdInfo = CldGuide.getGdInfo();
            String[] dis = NaviAppUtil.meterDisToString(getContext(), gdInfo.getTotalDistance());
            lblDistance.setText(HMIModeUtils.formatKeyword(dis[0], dis[1], "#ffffff"));

            String timeKeyString = HMIModeUtils.formatTime(gdInfo.getTotalTime());
            String timeOrcString = resources.getString(R.string.mode_a7_title_part_time) + timeKeyString;
            lblDistancetTime.setText(HMIModeUtils.formatKeyword(timeKeyString, timeOrcString, "#ffffff"));

            // The warning layer is shown whenever net mode is not 1; only net mode 1 triggers the
            // cloud destination sync prompt.
            HMIModeUtils.setLayerVisible(this, WIDGET_ID_LAY_NOTBESTPLANTIPS, CldRoute.getRoutePlanNetMode() != 1);
            if (CldRoute.getRoutePlanNetMode() == 1)
                CldCloudDestination.getInstance().routePlaySynchPromty();

            HFButtonWidget btnRecommendSystem = (HFButtonWidget) findWidgetByName("btnRecommendSystem");
            btnRecommendSystem.setText(HMIMapSurround.getSelectedConditionTxt(this, CldRoute.getPlanCondition()));
            collectTime = DateHelper.getStringDate();
        }

        /**
         * Single anti-aliased paint shared by every list row draw. Each draw sets its colour
         * before painting, so rows never rely on a colour left by a previous row.
         */
        private void initPaint() {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            m_iFontHeight = (int) (30 * Math.min(getXScaleFactor(), getYScaleFactor()));
            mPaint.setTextSize(m_iFontHeight);
        }

        /**
         * Moves the section cursor one step and shows that section. For example, with roadNums 4
         * the cursor starts at 3; NEXT goes 2, 1, 0 and then returns early, and PREVIOUS climbs
         * back to 3. A toast marks reaching 0 by NEXT or roadNums - 1 by PREVIOUS.
         */
        private void handleNextAndLast(int actionType) {
            if (ACTIONTYPE.NEXT == actionType) {
                if (hmi_gvp_position == 0)
                    return;
                hmi_gvp_position--;
            } else if (actionType == ACTIONTYPE.PREVIOUS) {
                if (hmi_gvp_position == roadNums - 1)
                    return;
                hmi_gvp_position++;
            }

            // Applies the section scale before showSectionRoute so the section is framed at that
            // scale.
            mapView.setScaleIndex(viewScaleIndex);
            // The list can be rebuilt shorter by the avoid or replan messages while the cursor
            // keeps its old value, so it is pulled back to the new last index before the get.
            if (hmi_gvp_position > roadNums - 1) {
                hmi_gvp_position = roadNums - 1;
            }
            CldRouteUtil.showSectionRoute(this, rdLst.get(hmi_gvp_position));
            ((HFLabelWidget) findWidgetById(WIDGET_RD_LBL_POINAME)).setText(rdLst.get(hmi_gvp_position).getItemContent());

            updateNextPreviousBtnStatus();
            if (hmi_gvp_position == 0 && actionType == ACTIONTYPE.NEXT) {
                Toast.makeText(getActivity(), resources.getString(R.string.mode_a7_toast_tips_last), Toast.LENGTH_SHORT).show();
            } else if (hmi_gvp_position == roadNums - 1 && actionType == ACTIONTYPE.PREVIOUS) {
                Toast.makeText(getActivity(), resources.getString(R.string.mode_a7_toast_tips_first), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Show mode 0 is treated as the normal route display; any other mode is switched back
         * before leaving or replanning.
         */
        protected void restoreScene() {
            if (CldRouteUtil.getCurRouteShowMode() != 0) {
                CldRouteUtil.showNormalRoute(this);
            }
        }

        /**
         * Records this mode as the source, starts guidance voice, restores the normal route
         * display, then exits so guidance takes over.
         */
        private void routeNavi() {
            HMIModeUtils.fromModeId = 3;
            HPVoiceAPI voiceAPI = sysEnv.getVoiceAPI();
            voiceAPI.playGD();
            restoreScene();
            HFModesManager.exitMode();
        }

        /**
         * Compares the route start with the centre of kind 0. If either coordinate differs, it
         * recentres on the start and redraws; it is called before simulated guidance and before
         * message 500 guidance.
         */
        private void setStartToCenter() {
            // 若地图中心已不在路线起点，则将路线起点重新设为地图中心
            HPRoutePlanAPI.HPRPPosition currentStarted = CldRoute.getStart();
            HPDefine.HPWPoint cPoint = new HPDefine.HPWPoint();
            mapView.getCenter(0, cPoint);

            if (currentStarted.getPoint().getX() != cPoint.getX()
                    || currentStarted.getPoint().getY() != cPoint.getY()) {
                mapView.setCenter(0, currentStarted.getPoint());
                mMapWidget.update(true);
            }
        }

        /**
         * Derives the favourite name and shows whether it is already stored. A non-empty
         * "routeName" intent extra wins. Otherwise the name is "start-destination", e.g. "A-B",
         * with "(collectTime)" appended only when neither name is effective. The result is kept in
         * currentRouteName for collectProcess.
         */
        private void updateRouteCollectLabel() {
            int condition = CldRoute.getPlanCondition();
            HPRoutePlanAPI.HPRPPosition startPos = CldRoute.getStart();
            HPRoutePlanAPI.HPRPPosition destinationPos = CldRoute.getDestination();
            CldRoute.getPass(0);
            //路线信息
            HPRoutePlanAPI.HPRPRouteSchemePos startedPos = new HPRoutePlanAPI.HPRPRouteSchemePos();
            startedPos.setPoint(startPos.getPoint());
            startedPos.setName(startPos.getName());

            HPRoutePlanAPI.HPRPRouteSchemePos destinationPos_ = new HPRoutePlanAPI.HPRPRouteSchemePos();
            destinationPos_.setPoint(destinationPos.getPoint());
            destinationPos_.setName(destinationPos.getName());

            HPRoutePlanAPI.HPRPRouteSchemeItem in_pRoute = new HPRoutePlanAPI.HPRPRouteSchemeItem();
            in_pRoute.setCondition(condition);
            in_pRoute.setStartedPos(startedPos);
            in_pRoute.setDestinationPos(destinationPos_);

            HPRoutePlanAPI.HPRPRouteSchemePos[] hPRPRouteSchemePos = new HPRoutePlanAPI.HPRPRouteSchemePos[1];
            hPRPRouteSchemePos[0] = new HPRoutePlanAPI.HPRPRouteSchemePos();
            String routename = "";
            Intent intent = getIntent();
            if (intent != null) {
                String routeName = intent.getStringExtra("routeName");
                if (routeName != null && routeName.length() > 0) {
                    routename = routeName;
                }
            }
            if (routename == null || routename.length() <= 0) {
                routename = NaviAppUtil.getPoiName(startPos.getName());
                routename += "-" + (NaviAppUtil.getPoiName(destinationPos.getName()));
                if (!HMIRouteUtils.isPoiNameEffective(resources, NaviAppUtil.getPoiName(startPos.getName())) &&
                        !HMIRouteUtils.isPoiNameEffective(resources, NaviAppUtil.getPoiName(destinationPos.getName())))
                    routename += "(" + collectTime + ")";
            }
            currentRouteName = routename;
            HFLabelWidget lblCollectRoute = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblCollectRoute");
            HFImageWidget imgCollectRoute = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgCollectRoute");
            // The label text and icon are always set as a pair, so the icon matches the collected
            // or uncollected state.
            if (CldRouteFavorites.isExsitRoute(routename)) {
                lblCollectRoute.setText("已收藏路线");
                HMIModeUtils.setWidgetDrawable(imgCollectRoute, 42831);
            } else {
                lblCollectRoute.setText("收藏路线");
                HMIModeUtils.setWidgetDrawable(imgCollectRoute, 42830);
            }
        }

        /**
         * Toggles the route named currentRouteName in the favourites store. An existing entry is
         * deleted. Otherwise addRoute's result picks the outcome: -2 means the limit is reached, 0
         * means stored, and any other value is a failure; only 0 leaves the label in the collected
         * state.
         */
        private void collectProcess() {

            HFLabelWidget lblCollectRoute = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblCollectRoute");
            HFImageWidget imgCollectRoute = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgCollectRoute");
            if (CldRouteFavorites.isExsitRoute(currentRouteName)) {
                CldRouteFavorites.deleteCurrentRoute(currentRouteName);
                lblCollectRoute.setText("收藏路线");
                HMIModeUtils.setWidgetDrawable(imgCollectRoute, 42830);
                Toast.makeText(getActivity(), "已取消收藏", Toast.LENGTH_SHORT).show();
            } else {
                int result = CldRouteFavorites.addRoute(currentRouteName);
                //收藏路线个数已达最大时，提示不能再收藏
                if (result == -2) {
                    lblCollectRoute.setText("收藏路线");
                    HMIModeUtils.setWidgetDrawable(imgCollectRoute, 42830);
                    Toast.makeText(getActivity(), "已达最多收藏个数", 50).show();
                } else if (result == 0) {
                    lblCollectRoute.setText("已收藏路线");
                    HMIModeUtils.setWidgetDrawable(imgCollectRoute, 42831);
                    Toast.makeText(getActivity(), "已收藏", Toast.LENGTH_SHORT).show();
                } else {
                    lblCollectRoute.setText("收藏路线");
                    HMIModeUtils.setWidgetDrawable(imgCollectRoute, 42830);
                    Toast.makeText(getActivity(), "收藏失败", 50).show();
                }
            }
        }

        /**
         * Collected-state handling through the route-plan scheme store. When the name exists, it
         * looks for a matching scheme; with clickFlag set it deletes a match and syncs, or opens
         * CM_Mode_M15 to rename when no match is found. When the name is new and clickFlag is set,
         * it adds the scheme unless MAX_ROUTE_COUNT is reached, then syncs. Without clickFlag it
         * only updates the label.
         */
        private void dealMyRouteCollected(boolean clickFlag) {
            int condition = CldRoute.getPlanCondition();
            HPRoutePlanAPI.HPRPPosition startPos = CldRoute.getStart();
            HPRoutePlanAPI.HPRPPosition destinationPos = CldRoute.getDestination();
            HPRoutePlanAPI.HPRPPosition passPositon = CldRoute.getPass(0);
            //路线信息
            HPRoutePlanAPI.HPRPRouteSchemePos startedPos = new HPRoutePlanAPI.HPRPRouteSchemePos();
            startedPos.setPoint(startPos.getPoint());
            startedPos.setName(startPos.getName());

            HPRoutePlanAPI.HPRPRouteSchemePos destinationPos_ = new HPRoutePlanAPI.HPRPRouteSchemePos();
            destinationPos_.setPoint(destinationPos.getPoint());
            destinationPos_.setName(destinationPos.getName());

            HPRoutePlanAPI.HPRPRouteSchemeItem in_pRoute = new HPRoutePlanAPI.HPRPRouteSchemeItem();
            in_pRoute.setCondition(condition);
            in_pRoute.setStartedPos(startedPos);
            in_pRoute.setDestinationPos(destinationPos_);

            HPRoutePlanAPI.HPRPRouteSchemePos[] hPRPRouteSchemePos = new HPRoutePlanAPI.HPRPRouteSchemePos[1];
            hPRPRouteSchemePos[0] = new HPRoutePlanAPI.HPRPRouteSchemePos();
            // The first pass point is stored only when it exists and both coordinates are
            // positive.
            if (passPositon != null && passPositon.getPoint().getX() > 0 && passPositon.getPoint().getY() > 0) {
                hPRPRouteSchemePos[0].setName(NaviAppUtil.getPoiName(passPositon.getName()));
                hPRPRouteSchemePos[0].setPoint(passPositon.getPoint());
                in_pRoute.setpPassedPos(hPRPRouteSchemePos);
                in_pRoute.setUiNumberOfPass(1);
            }
            String routename = "";
            Intent intent = getIntent();
            if (intent != null) {
                String routeName = intent.getStringExtra("routeName");
                if (routeName != null && routeName.length() > 0) {
                    routename = routeName;
                }
            }
            if (routename == null || routename.length() <= 0) {
                routename = NaviAppUtil.getPoiName(startPos.getName());
                routename += "-" + (NaviAppUtil.getPoiName(destinationPos.getName()));
                if (!HMIRouteUtils.isPoiNameEffective(resources, NaviAppUtil.getPoiName(startPos.getName())) &&
                        !HMIRouteUtils.isPoiNameEffective(resources, NaviAppUtil.getPoiName(destinationPos.getName())))
                    routename += "(" + collectTime + ")";
            }
            HFLabelWidget lblCollectRoute = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblCollectRoute");
            HFImageWidget imgCollectRoute = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgCollectRoute");
            //判断名字是否存在
            if (routename != null && routename.length() > 0) {
                // Stays -1 unless a stored scheme matches both name prefix and endpoints.
                int samePosition = -1;
                HPRoutePlanAPI pRpApi = sysEnv.getRoutePlanAPI();
                int isSame = pRpApi.rsIsSameName(routename);
                if (isSame >= 0) {
                    System.out.println("dealMyRouteCollected --isSame" + isSame);
                    //判断起点和终点是否一致
                    for (int i = 0; i < pRpApi.rsGetCount(); i++) {
                        HPRoutePlanAPI.HPRPRouteSchemeItem out_pRoute = new HPRoutePlanAPI.HPRPRouteSchemeItem();
                        pRpApi.rsGetItem(i, out_pRoute);
                        // A stored name matches when it is a non-empty prefix of routename, e.g.
                        // stored "A-B" matches "A-B(time)", and its start and destination
                        // coordinates equal the current ones exactly.
                        if (out_pRoute.getName() != null && out_pRoute.getName().length() > 0
                                && out_pRoute.getName().length() <= routename.length() && out_pRoute.getName().equals(routename.subSequence(0, out_pRoute.getName().length()))
                                && out_pRoute.getStartedPos().getPoint().getX() == startPos.getPoint().getX() && out_pRoute.getStartedPos().getPoint().getY() == startPos.getPoint().getY()
                                && out_pRoute.getDestinationPos().getPoint().getX() == destinationPos.getPoint().getX() && out_pRoute.getDestinationPos().getPoint().getY() == destinationPos.getPoint().getY()
                                ) {
                            samePosition = i;
                            break;
                        }
                    }
                    if (clickFlag) {
                        System.out.println("dealMyRouteCollected --clickFlag111" + clickFlag);
                        if (samePosition >= 0) {
                            pRpApi.rsDelete(samePosition);
                            System.out.println("dealMyRouteCollected --samePosition" + samePosition);
                            if (lblCollectRoute != null && imgCollectRoute != null) {
                                lblCollectRoute.setText("收藏路线");
                                HMIModeUtils.setWidgetDrawable(imgCollectRoute, 42830);
                            }
                            CldSynchUtil.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ROUTE);
                            Toast.makeText(getActivity(), "已取消收藏", Toast.LENGTH_SHORT).show();
                        } else {
                            // A name clash with different endpoints sends the user to CM_Mode_M15
                            // with the candidate name instead of overwriting.
                            System.out.println("dealMyRouteCollected --in_pRoute.getName()" + in_pRoute.getName());
                            Intent renameIntent = new Intent();
                            renameIntent.setClass(getActivity(), CM_Mode_M15.class);
                            renameIntent.putExtra("fromMode", "A3");
                            renameIntent.putExtra("routeName", routename);
                            HFModesManager.createMode(renameIntent);
                        }
                    } else {
                        if (lblCollectRoute != null && imgCollectRoute != null) {
                            if (samePosition >= 0) {
                                lblCollectRoute.setText("已收藏路线");
                                HMIModeUtils.setWidgetDrawable(imgCollectRoute, 42831);
                            } else {
                                lblCollectRoute.setText("收藏路线");
                                HMIModeUtils.setWidgetDrawable(imgCollectRoute, 42830);
                            }
                        }
                    }
                } else {
                    String infor = "";
                    if (clickFlag) {
                        // At or above the cap nothing is added; the toast and label still run
                        // below using the max-count text.
                        if (pRpApi.rsGetCount() >= MAX_ROUTE_COUNT) {
                            infor = "已达最多收藏个数";
                        } else {
                            infor = "已收藏";
                            in_pRoute.setName(routename);
                            String routeName_ = in_pRoute.getName();
                            System.out.println("routeName_routeName_--" + routeName_);
                            pRpApi.rsAdd(in_pRoute);
                            System.out.println("dealMyRouteCollected --in_pRoute.getName()11111111111" + in_pRoute.getName());
                            CldSynchUtil.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ROUTE);
                        }
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), infor, 50).show();
                        }
                        if (lblCollectRoute != null && imgCollectRoute != null) {
                            if (infor.equals("已收藏")) {
                                lblCollectRoute.setText("已收藏路线");
                                HMIModeUtils.setWidgetDrawable(imgCollectRoute, 42831);
                            } else if (infor.equals("已达最多收藏个数")) {
                                lblCollectRoute.setText("收藏路线");
                                HMIModeUtils.setWidgetDrawable(imgCollectRoute, 42830);
                            }
                        }
                    } else {
                        if (lblCollectRoute != null && imgCollectRoute != null) {
                            lblCollectRoute.setText("收藏路线");
                            HMIModeUtils.setWidgetDrawable(imgCollectRoute, 42830);
                        }
                    }
                }
            }
        }

    /**
     * Sets the paging buttons from the cursor. At 0, LAST is enabled and NEXT disabled. At the
     * last index, NEXT is enabled and LAST disabled, or both are disabled when the list has one
     * entry. Anywhere between, both are enabled. An empty list has maxNum 0, so cursor 0 takes the
     * first branch.
     */
    private void updateNextPreviousBtnStatus() {
        HFButtonWidget xqBtn = (HFButtonWidget) findWidgetById(WIDGET_RD_BTN_LAST);
        HFButtonWidget htBtn = (HFButtonWidget) findWidgetById(WIDGET_RD_BTN_NEXT);
        int maxNum = rdLst.size();
        if (hmi_gvp_position == 0) {
            if (xqBtn != null && htBtn != null) {
                xqBtn.setEnabled(true);
                htBtn.setEnabled(false);
            }
        } else if (hmi_gvp_position == maxNum - 1) {
            if (maxNum == 1) {
                if (htBtn != null && xqBtn != null) {
                    htBtn.setEnabled(false);
                    xqBtn.setEnabled(false);
                }
            } else if (htBtn != null && xqBtn != null) {
                htBtn.setEnabled(true);
                xqBtn.setEnabled(false);
            }
        } else if (htBtn != null && xqBtn != null) {
            htBtn.setEnabled(true);
            xqBtn.setEnabled(true);
        }
    }

	    /**
	     * Switches between map view (true) and list view (false). The map widget stays visible in
	     * both. List view shows the background image and detail list and hides the paging, scale
	     * and road layers. The active tab gets the dynamic drawable background and white text, and
	     * the other gets background -1 with the route-plan text colour.
	     */
	    private void updateMapLstBtnStatus(boolean isVis){
	    	mMapWidget.setVisible(true);
	    	HMIModeUtils.setWidgetVisible(this, WIDGET_RD_IMG_MAPBAVGGROUND, !isVis);
	    	HMIModeUtils.setWidgetVisible(this, WIDGET_RD_LST_DETAILLIST, !isVis);
	    	HMIModeUtils.setWidgetVisible(this, WIDGET_RD_LIST_NAVISOUNDCTRLLISTCONTENT, isVis);
	    	HMIModeUtils.setLayerVisible(this, WIDGET_ID_LAY_BOTTOM_NEXTFORWARD, isVis);
	    	HMIModeUtils.setLayerVisible(this, WIDGET_ID_LAY_RIGHT_SCALE, isVis);
	    	HMIModeUtils.setLayerVisible(this, WIDGET_RD_LAY_CTMCWIDGET, isVis);

	    	Drawable draw = new HFDynamicDrawable(null, 42900, false, null);
	    	if(isVis){
	    		mapBtn.getObject().setBackgroundDrawable(draw);
				listBtn.getObject().setBackgroundColor(-1);
				((Button)mapBtn.getObject()).setTextColor(getResources().getColor(R.color.white));
				((Button)listBtn.getObject()).setTextColor(getResources().getColor(R.color.routeplan_btn_textcolor));
			}
	    	else{
	    		listBtn.getObject().setBackgroundDrawable(draw);
	    		mapBtn.getObject().setBackgroundColor(-1);
	    		((Button)mapBtn.getObject()).setTextColor(getResources().getColor(R.color.routeplan_btn_textcolor));
				((Button)listBtn.getObject()).setTextColor(getResources().getColor(R.color.white));
	    	}
	    }

	    /**
	     * On back-key release it cancels an in-progress route plan if there is one, otherwise
	     * returns to the previous mode, and consumes the event. Every other event is left
	     * unhandled.
	     */
	    @Override
	    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
	        if (event.getEventType() == HPWidgetEventType.eWidgetEventType_Key)
	        {
	            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
	            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
	                if (HMIMapSurround.isPlaningRoute()) {
	                    CldRoute.cancleRoutePlan();
	                } else {
	                    HFModesManager.returnMode();
	                }
	                return true;
	            }
	        }
	        return false;
	    }

	    @Override
	    public void onTmcSwich() {
		rdListView.notifyDataChanged();
	    }

	    /**
	     * Handles engine and framework messages for this mode. Several branches rebuild rdLst and
	     * must refresh roadNums at the same time, because the adapter and paging compare indices
	     * against it.
	     */
	    protected class CMOnMessageListener implements HFModeActivity.HFOnMessageInterface {

	        /**
	         * 500 starts guidance from the start point. 1027 tracks map changes. 1030 refreshes
	         * the traffic bar. 10000 redraws. 10008 and 10009 report avoid success or failure.
	         * 10014 shows a toast. 10015 refreshes after a replan. 10034 rebuilds the list. 10045
	         * redraws it.
	         */
	        @Override
	        public void OnHandleMessage(Context context, Message msg) {
	            switch (msg.what) {
	                case 500:
	                    setStartToCenter();
	                    routeNavi();
	                    break;
	                case 1027:
	                    mMapWidget.update(true);
	                    // 地图回到全程状态时全程按钮不可用
	                    if (mapView.getScaleIndex() == ornScaleIndex) {
	                        HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();
	                        mapView.getCenter(1, mPoint);
	                        if (mPoint.getX() == centerPoint.getX()) {
	                            wholeRouteBtn.setEnabled(false);
	                        } else {
	                            wholeRouteBtn.setEnabled(true);
	                        }
	                    } else {
	                        wholeRouteBtn.setEnabled(true);
	                    }
	                    // Outside show mode 1 the next section view reuses the user's current
	                    // scale; in mode 1 it falls back to the clamped entry scale.
	                    if (CldRouteUtil.getCurRouteShowMode() != 1) {
	                        viewScaleIndex = mapView.getScaleIndex();
	                    } else {
	                        viewScaleIndex = (ornScaleIndex <= LIMITSCALEINDEX ? ornScaleIndex : LIMITSCALEINDEX);
	                    }
	                    break;
	                case 1030:
	                    if (kldtmcWidgetHelp != null) {
	                        kldtmcWidgetHelp.updateWidget();
	                    }
	                    break;
	                case 10000:
	                    mMapWidget.update(true);
	                    break;
	                case 10008:
	                    // 避让成功
	                    HFModesManager.closeProgress();
	                    Toast.makeText(getActivity(), resources.getString(R.string.mode_a7_toast_avoid_success), Toast.LENGTH_SHORT).show();
	                    mMapWidget.update(true);
	                    initDistanceAndTime();
	                    rdLst.clear();
	                    // A new route has no passed sections yet, so the start row turns green
	                    // again.
	                    crossedNum = 0;
	                    rdLst = CldRouteUtil.getRDLst(getContext(), false);
	                    roadNums = rdLst.size();
	                    rdListView.notifyDataChanged();
	                    break;
	                case 10009:
	                    // 避让失败
	                    HFModesManager.closeProgress();
	                    Toast.makeText(getActivity(), resources.getString(R.string.mode_a7_toast_avoid_failed), Toast.LENGTH_SHORT).show();
	                    break;
	                case 10014:
	                    Toast.makeText(getActivity(), resources.getString(R.string.mode_t3_toast_cancel_avoid_limit), Toast.LENGTH_SHORT).show();
	                    break;
	                case 10015: {
	                    // 重新规划完成
	                    if (HFModesManager.isShowingProgress()) {
	                        HFModesManager.closeProgress();
	                    }
	                    initDistanceAndTime();
	                    // The plan condition may have changed with the replan, so the button text
	                    // is read again from CldRoute.
	                    HFButtonWidget buttonWidget = (HFButtonWidget) HMIModeUtils.findWidgetById(CldModeA3.this, WIDGET_RD_BTN_CHOOSE);
	                    int condition = CldRoute.getPlanCondition();
	                    buttonWidget.setText(HMIMapSurround.getSelectedConditionTxt(CldModeA3.this, condition));
	                    rdLst.clear();
	                    rdLst = CldRouteUtil.getRDLst(getContext(), false);
	                    roadNums = rdLst.size();
	                    rdListView.notifyDataChanged();
	                    // Returns to the whole-route view; the cursor is not reset, which the
	                    // clamp in handleNextAndLast allows for.
	                    CldRouteUtil.showWholeRoute(CldModeA3.this);
	                    CldKUserUtil.resetRouteKUClock();
	                    break;
	                }
	                case 10034:
	                    rdLst.clear();
	                    rdLst = CldRouteUtil.getRDLst(getContext(), false);
	                    roadNums = rdLst.size();
	                    rdListView.notifyDataChanged();
	                    // The traffic bar is refreshed only when a planned route exists and the
	                    // helper was created.
	                    if (CldRoute.isPlannedRoute() && kldtmcWidgetHelp != null) {
	                        kldtmcWidgetHelp.updateWidget();
	                    }
	                    break;
	                case 10045:
	                    rdListView.notifyDataChanged();
	                    break;
	                default:
	                    break;
	            }
	        }
	    }

	    /**
	     * Click listener shared by every control bound in initControls and initCommonControls.
	     */
	    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

	        /**
	         * Common controls are handled first, and a true return stops further handling; the
	         * rest dispatch on the local widget id.
	         */
	        @Override
	        public void onClick(HFBaseWidget sender) {
	            if (HMIModeUtils.onCommClickHandler(CldModeA3.this, sender.getId(), sysEnv, resources, getApplication())) {
	                return;
	            }
	                switch (sender.getId()) {
	                    case WIDGET_RD_BTN_MAP: {
	                        updateMapLstBtnStatus(true);
	                        break;
	                    }
	                    case WIDGET_RD_BTN_LIST: {
	                        updateMapLstBtnStatus(false);
	                        break;
	                    }
	                    case MSG_ID_BTN_AVOIDMANAGE: {
	                        Intent intent = new Intent(getActivity(), CM_Mode_T3.class);
	                        HFModesManager.createMode(intent, 0);
	                        break;
	                    }
	                    case WIDGET_RD_BTN_RETURNBACK: {
	                        // Restores the scale the mode was entered with before returning.
	                        mapView.setScaleIndex(ornScaleIndex);
	                        HFModesManager.returnMode();
	                        break;
	                    }
	                    case WIDGET_RD_BTN_LAST:
	                    	handleNextAndLast(ACTIONTYPE.PREVIOUS);
	                        break;
	                    case WIDGET_RD_BTN_NEXT:
	                            handleNextAndLast(ACTIONTYPE.NEXT);
	                        break;
	                    case WIDGET_RD_BTN_WHOLE:
	                    	// Restores both the saved centre and the entry scale, so the next 1027
	                    	// message finds the whole-route state and disables this button.
	                    	CldRouteUtil.showWholeRoute(CldModeA3.this);
	                    	mapView.setCenter(1, centerPoint);
	                        mapView.setScaleIndex(ornScaleIndex);
	                        break;
	                    case WIDGET_RD_BTN_STARTNAVI:
	                        // With Wi-Fi connected, guidance starts only after dialog 84, handled
	                        // in onDialogItemClick; otherwise it starts at once.
	                        if(WifiApOp.isConnected()){
	                            CldCustomDialogUtil.showDialog(getActivity(), 84, CldModeA3.this);
	                        }else {
	                            mMapWidget.setVisible(true);
	                            routeNavi();
	                        }
	                        break;
	                    case WIDGET_RD_BTN_SUMULATE:
	                    	// Simulated guidance starts from the route start in the normal
	                    	// display, handled by CldModeA2.
	                    	setStartToCenter();
	                        mMapWidget.setVisible(true);
	                        restoreScene();
	                        HFModesManager.createMode(CldModeA2.class);
	                        break;
	                    case WIDGET_RD_BTN_SACEROUTE:
	                            collectProcess();
	                            break;
	                    case WIDGET_RD_BTN_CHOOSE: {
	                        // Dialog 0 lists plan conditions; the selection arrives in
	                        // onDialogItemClick's replan branch.
	                        CldCustomDialogUtil.showDialog(getActivity(), 0, CldModeA3.this);
	                        break;
	                    }
	                    case WIDGET_RD_BTN_CTMCWIDGET_SWIRCH: {
	                        if (kldtmcWidgetHelp == null) {
	                            break;
	                        }
	                        kldtmcWidgetHelp.switchCTMC();
                                // After switching, the map is redrawn only when the RC mode flag
                                // is off.
                                if (!initializationBeansKey.getRcmode()) {
                                    mMapWidget.update(true);
                                }
	                        break;
	                    }
	                    default:
	                        break;
	                }
	            }
	    }

	    /**
	     * 内部类，滚动列表适配器
	     */
	    public class RDListViewAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget{


			/**
			 * One group per road section; groups never have children.
			 */
			@Override
			public int getGroupCount() {
				return rdLst.size();
			}

			/**
			 * Fills a list row for rdLst[groupIndex]. If any expected sub-widget is missing the
			 * row is returned as null. Otherwise it installs a draw callback that paints icons and
			 * text onto the content label, shows the avoid button only for interior unpassed
			 * sections of a planned route, and picks the road icon.
			 */
			@Override
			public View getGroupData(final int groupIndex, View listItem) {
	                HFLayerWidget rdItemLay = (HFLayerWidget)listItem;
	                final  HFLabelWidget   rdContent = (HFLabelWidget)rdItemLay.findWidgetByName("lblPlaceName1");
	                final  HFImageWidget   roadTypeIcon = (HFImageWidget)rdItemLay.findWidgetByName("imgStroke");
	                HFButtonWidget   btnAvoid = (HFButtonWidget)rdItemLay.findWidgetByName("btnAvoid");
	                final HFImageWidget topLine = (HFImageWidget)rdItemLay.findWidgetByName("imgListline2");
	                final HFImageWidget bottomLine = (HFImageWidget)rdItemLay.findWidgetByName("imgListline1");
	                HFImageWidget imgListline4 = (HFImageWidget)rdItemLay.findWidgetByName("imgListline4");
	                if (rdContent != null && roadTypeIcon != null && btnAvoid != null
	                		&& topLine != null && bottomLine != null && imgListline4 != null) {
	                    final CldHmiRDBean cldHmiRDBean = rdLst.get(groupIndex);
	                    rdContent.setOnDrawListener(new HFBaseWidget.HFOnWidgetDrawInterface() {

	                    // Paints the row. heightUnit splits the label height into rows. The last
	                    // entry gets 4 with traffic, else 3. Other entries get 4 with traffic and
	                    // wrapping, 3 with only one of them, and 2 with neither. A positive index
	                    // from checkTextContent is the character position where text wraps to a
	                    // second line.
	                    @Override
	                    public boolean onDraw(HFBaseWidget widget, final Canvas canvas) {
	                    			Resources resource = getContext().getResources();

	                                int space = 0, heightSpace = 0, tmcBitmapHeight = 0;
	                                int tmcCount = cldHmiRDBean.getTmcCount();
	                                int rdContentWidth = rdContent.getBound().getWidth(),
	                                    rdContentHeight = rdContent.getBound().getHeight();
	                                String content = cldHmiRDBean.getItemContent();
	                                int index = HMIRouteUtils.checkTextContent(mPaint, content, rdContentWidth);
	                                int heightUnit = 0;
	                                if (groupIndex == roadNums - 1) {
	                                    if (tmcCount > 0) { heightUnit = 4;}
	                                    else {heightUnit = 3;}
	                                } else {
	                                    if (tmcCount > 0) {
	                                        if (index > 0) { heightUnit = 4;}
	                                        else {heightUnit = 3;}
	                                    } else {
	                                        if (index > 0) {heightUnit = 3;}
	                                        else {heightUnit = 2;}
	                                    }
	                                }
	                                // This unbraced if governs only the traffic block below: icons
	                                // and the event text are drawn only in RC mode with RC support
	                                // and at least one event.
	                                if(initializationBeansKey.getRcmode() && NaviAppCtx.isSupportRcKuser())
									if (tmcCount > 0) {
	                                    Bitmap bitMap = null;
	                                    // Draws at most five event icons, skipping null entries,
	                                    // each scaled by the smaller screen factor.
	                                    CldEventInfo[] infos = cldHmiRDBean.getArrEvnetInfos();
	                                    // 最多绘制5个路况事件图标
	                                    for (int i = 0; i < (tmcCount > 5 ? 5 : tmcCount); i++) {
	                                    	if(infos[i] == null)
	                                    		continue;
	                                        Drawable drawable = CldKtmcUtil.getIconDrawable(infos[i], 5);
	                                        if (drawable != null) {
	                                            bitMap = ((BitmapDrawable) drawable).getBitmap();
	                                            if (bitMap != null) {
	                                                float scaleXY = java.lang.Math.min(getXScaleFactor(), getYScaleFactor());
	                                                if (scaleXY != 0) {
	                                                    Matrix matrix = new Matrix();
	                                                    matrix.postScale(scaleXY, scaleXY);
	                                                    bitMap = Bitmap.createBitmap(bitMap, 0, 0, bitMap.getWidth(), bitMap.getHeight(), matrix, true);
	                                                }
	                                                // The first icon fixes the vertical offset, centring
	                                                // icons on the first row, e.g. height 120,
	                                                // heightUnit 4 and icon height 20 give 30 - 10 = 20.
	                                                // The first icon is followed by an extra 10-pixel
	                                                // gap.
	                                                if (i == 0) {
	                                                    tmcBitmapHeight = bitMap.getHeight();
	                                                    heightSpace = rdContentHeight / heightUnit - (tmcBitmapHeight >> 1);
	                                                }
	                                                canvas.drawBitmap(bitMap, space, heightSpace, null);
	                                                if (i == 0) {
	                                                    space += 10;
	                                                }
	                                                space += bitMap.getWidth();
	                                            }
	                                        }
	                                    }

	                                    // With more than one event, the text is the count or "5+"
	                                    // above five, followed by the tips string. With exactly
	                                    // one event, the event description is shown, or the count
	                                    // and tips when the description is empty.
	                                    mPaint.setColor(resource.getColor(R.color.orange));
	                                    StringBuilder builder = new StringBuilder();
	                                    if (tmcCount > 1) {
	                                        if (tmcCount > 5) {
	                                            builder.append("5+");
	                                        } else {
	                                            builder.append(tmcCount);
	                                        }
	                                        builder.append(resource.getString(R.string.mode_a3_tmc_tips));
	                                    } else {
	                                        String info = infos[0] != null ? infos[0].eventDesc.EventDesc : null;
	                                        if (TextUtils.isEmpty(info)) {
	                                            builder.append(tmcCount);
	                                            builder.append(resource.getString(R.string.mode_a3_tmc_tips));
	                                        } else {
	                                            builder.append(info);
	                                        }
	                                    }
	                                    // + binds tighter than >>, so the baseline is (font + icon
	                                    // height) / 2 + offset, e.g. (30 + 20) / 2 + 20 = 45.
	                                    canvas.drawText(builder.toString(), space + 10, (m_iFontHeight + tmcBitmapHeight >> 1) + heightSpace, mPaint);
	                                }

	                                // Passed sections other than index 0 are drawn grey, others
	                                // black; later branches may override this.
	                                mPaint.setColor(cldHmiRDBean.getHpRDinfo().isPassed() && groupIndex != 0 ? Color.GRAY : Color.BLACK);
	                                topLine.setVisible(true);
	                                bottomLine.setVisible(true);
	                                
	                                // The last entry is the start row: the start name goes on the
	                                // first line and its overflow joins the section text on the
	                                // second. Both are green-or-black while nothing is crossed,
	                                // and grey otherwise.
	                                if (groupIndex == roadNums - 1) {
	                                    bottomLine.setVisible(false);
	                                    String startName = cldHmiRDBean.getStartedInfo();
	                                    int startFirst = HMIRouteUtils.checkTextContent(mPaint, startName, rdContentWidth);
	                                    String firstContent = "", secondContent = "";
	                                    if (startFirst > 0) {
	                                        firstContent = startName.substring(0, startFirst);
	                                        StringBuilder startBuilder = new StringBuilder();
	                                        startBuilder.append(startName.substring(startFirst, startName.length())).append(resource.getString(R.string.rodeinfo_divide_)).append(cldHmiRDBean.getItemContent());
	                                        secondContent = startBuilder.toString();
	                                    } else {
	                                        firstContent = startName;
	                                        secondContent = cldHmiRDBean.getItemContent();
	                                    }
	                                    mPaint.setColor(crossedNum == 0 ? resource.getColor(R.color.c_1DBC3C) : Color.GRAY);
	                                    // Line y = row number * height / heightUnit + font / 2,
	                                    // e.g. with traffic, height 120, unit 4 and font 30: 2 *
	                                    // 30 + 15 = 75.
	                                    canvas.drawText(firstContent, 0, (tmcCount > 0 ? 2 : 1) * rdContentHeight / heightUnit + m_iFontHeight / 2, mPaint);
	                                    mPaint.setColor(crossedNum == 0 ? Color.BLACK : Color.GRAY);
	                                    canvas.drawText(secondContent, 0, (tmcCount > 0 ? 3 : 2) * rdContentHeight / heightUnit + m_iFontHeight / 2, mPaint);
	                                } else {
	                                	if (groupIndex == 0) {
	                                        topLine.setVisible(false);
	                                    }
	                                	// Highlights the section just after the crossed ones, e.g.
	                                	// roadNums 10 and crossedNum 3 colour index 6 green.
	                                	if (crossedNum > 0 && groupIndex == roadNums - 1 - crossedNum) {
	                                        mPaint.setColor(resource.getColor(R.color.c_1DBC3C));
	                                    }
	                                	if(index > 0) {
	                                		String firstContent = content.substring(0, index);
	                                		String secondContent = content.substring(index, content.length());
	                                		canvas.drawText(firstContent, 0, (tmcCount > 0 ? 2 : 1) * rdContentHeight / heightUnit + m_iFontHeight / 2, mPaint);
	                                		canvas.drawText(secondContent, 0, (tmcCount > 0 ? 3 : 2) * rdContentHeight / heightUnit + m_iFontHeight / 2, mPaint);
	                                	}else {
	                                		// Unwrapped text sits at two thirds of the height with
	                                		// traffic, or is centred without it: (30 + 120) >> 1 =
	                                		// 75.
	                                		canvas.drawText(cldHmiRDBean.getItemContent(), 0, tmcCount > 0 ? rdContentHeight * 2/3 + m_iFontHeight / 2 :(m_iFontHeight + rdContentHeight >> 1), mPaint);
	                                	}
	                                }
	                        return false;
	                    }

	                });
	                    // The button id carries the row index so the shared click callback knows
	                    // which section to avoid.
	                    btnAvoid.setId(groupIndex);
	                    if (CldRoute.isPlannedRoute()) {
	                        // Hidden for the first and last rows, for passed sections and for icon
	                        // types 14270 and 42860.
	                        if (groupIndex == 0 || groupIndex == roadNums - 1 || 14270 == cldHmiRDBean.getIconType() || 42860 == cldHmiRDBean.getIconType() || cldHmiRDBean.getHpRDinfo().isPassed()) {
	                            btnAvoid.setVisible(false);
	                        }else {
	                            btnAvoid.setVisible(true);
	                        }
	                    } else {
	                        btnAvoid.setVisible(false);
	                    }
	                    // The separator image follows the avoid button's visibility.
	                    imgListline4.setVisible(btnAvoid.getVisible());
	                    btnAvoid.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {
	                        @Override
	                        public void onClick(HFBaseWidget sender) {
	                            int index = sender.getId();
	                            // Only interior indices are avoided, matching the rows where the
	                            // button can be visible.
	                            if (index > 0 && index < roadNums - 1) {
	                                CldRouteUtil.avoidRoadByRDItem(index, rdLst);
	                            }
	                        }
	                    });
	                    // Passed sections other than index 0 use the drawable id two above their
	                    // icon type, except icon type 42860, which is kept.
	                    int iconType = cldHmiRDBean.getIconType();
	                    if(cldHmiRDBean.getHpRDinfo().isPassed() && groupIndex  != 0){
	                    	if(42860 != iconType){
	                    		iconType += 2;
	                    	}
	                    }
	                     
	                    HMIModeUtils.setWidgetDrawable(roadTypeIcon, iconType);
	                } else {
	                    listItem = null;
	                }
	                return listItem;
			}

			@Override
			public int getChildCount(int groupIndex) {
				return 0;
			}

			@Override
			public View getChildData(int groupIndex, int childIndex,
					View listItem) {
				return null;
			}
	    }

	    /**
	     * 列表点击事件内部类
	     */
	    protected class RDListViewGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

	    			/**
	    			 * Tapping an unpassed section switches to map view through the map button's
	    			 * own listener, moves the cursor there, applies the clamped section scale,
	    			 * shows the section, sets its name and updates the paging buttons. Passed
	    			 * sections are ignored.
	    			 */
	    			@Override
	    			public void OnClick(HFBaseWidget parent,HFLayerWidget sender, int groupPosition) {

	    				CldHmiRDBean cldHmiRDBean = rdLst.get(groupPosition);

                           HPGuidanceAPI.HPGDRDInfo rdInfo = cldHmiRDBean.getHpRDinfo();
                           if(true == rdInfo.isPassed())
                        	   return;
	    				HFButtonWidget btnMap = getButton("btnMap");
                           btnMap.getOnClickListener().onClick(btnMap);
	    				hmi_gvp_position = groupPosition;
	    				mapView.setScaleIndex(viewScaleIndex <= LIMITSCALEINDEX ? viewScaleIndex:LIMITSCALEINDEX);
                           CldRouteUtil.showSectionRoute(CldModeA3.this, cldHmiRDBean);
	    				((HFLabelWidget)findWidgetById(WIDGET_RD_LBL_POINAME)).setText(cldHmiRDBean.getItemContent());
                           updateNextPreviousBtnStatus();
	    			}
	    }

	    /**
	     * One-shot task run on the Timer thread one second after StartQRtipTimer. It posts 1025 to
	     * the handler when qrscan_route is -1, then resets qrscan_route to 0 so later entries do
	     * not start the timer. The null check skips both steps once CanleTask has cleared the
	     * timer.
	     */
	    public class QRtipTask extends TimerTask {

             @Override
	         public void run() {
	        	 if(QRtipTimer != null){
	                 if(HMIModeUtils.qrscan_route == -1){
	                     QRtipHandler.sendEmptyMessage(1025);
	                 }
	                 HMIModeUtils.qrscan_route = 0;
	             }
	         }
	     }

		 private Timer QRtipTimer = null;

            private Handler QRtipHandler = new Handler() {

                // Runs on the thread that created this fragment, turning timer posts into dialogs:
                // 1024 shows dialog 74 and 1025 shows dialog 75.
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1024:
                            CldCustomDialogUtil.showDialog(getContext(), 74, CldModeA3.this);
                            break;
                        case 1025:
                            CldCustomDialogUtil.showDialog(getContext(), 75, CldModeA3.this);
                            break;
                        default:
                            break;
                    }
                }
            };
	    /**
	     * Cancels pending timer runs and clears the field, which QRtipTask checks before acting.
	     */
	    public void CanleTask() {
	    	if(null != QRtipTimer ) {
	    		QRtipTimer.cancel();
	    		QRtipTimer = null;
	    	}
	    }
	    
	    /**
	     * Cancels any earlier timer first so at most one tip task is pending, then schedules a
	     * single run after 1000 ms.
	     */
	    public void StartQRtipTimer(){
	    	CanleTask();
	    	if(null == QRtipTimer)
	    		QRtipTimer = new Timer();
	    	QRtipTimer.schedule(new QRtipTask(),1000);
	    }

	    /**
	     * Favourite name derived by updateRouteCollectLabel and used by collectProcess; it starts
	     * empty until init runs.
	     */
	    private String currentRouteName = "";

}
