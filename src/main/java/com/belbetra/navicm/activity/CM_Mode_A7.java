/*
 * Shows the current route's guidance items either as a scrolling list or on a map that steps from
 * item to item, and lets the user replan with another condition or avoid one item. onInit sets up
 * the APIs, paint, widgets, row data and whole-route map view in that order. The list adapter's
 * draw callback reads the shared cldRoadInfos, roadNums, crossedNum and mPaint that
 * getAllRoadInfos and initPaint fill. List row g and guidance index roadNums - g - 1 are the same
 * item, so the start item is the bottom row. Avoid and replanning results come back as numbered
 * messages to CMOnMessageListener, which refreshes the mode or leaves it.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;
import cnv.hf.widgets.HFWidgetEvent;

import com.belbetra.kclan.jtype.JIntObject;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.kclan.ktmc.CldKtmc;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMIRouteUtils;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.CldAvoidBean;
import com.belbetra.navicm.entity.CldRoadInfo;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.kclan.ktmc.KClanKTMCHelper;
import com.belbetra.navicm.kclan.ku.KClanKUHelper;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.navicm.util.KLDTMCWidgetHelp;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPAvoidedRoadsAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPEmuAPI;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

import java.util.LinkedList;
import java.util.List;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

/**
 * Two view states live side by side: isMap picks which widgets are visible, while hmi_gvp_position
 * tracks the item centred on the map separately from the list's scroll position.
 */
public class CM_Mode_A7 extends BaseHFModeFragment  {

    /**
     * Widget ids registered through HMIModeUtils.initControl and initLayer and matched against
     * sender.getId() in HMIOnCtrlClickListener, so each must be distinct within this mode; the
     * avoid-management id is used as a widget id like the others despite its prefix.
     */
    private static final int MSG_ID_BTN_AVOIDMANAGE = 0x0b;
    private static final int WIDGET_ID_LAY_ALL_GRAY = 0x01; // 全屏灰色图层ID
    private static final int WIDGET_RD_BTN_MAP = 0x09;
    private static final int WIDGET_RD_BTN_CHOOSE = 0x12;
    private static final int WIDGET_ID_LAY_BOTTOM_NEXTFORWARD = 0x02; // 底部上一条和下一条图层
    private static final int WIDGET_ID_LAY_RIGHT_SCALE = 0x03; // 右边比例尺图层ID
    private static final int WIDGET_ID_LAY_CENTER_CTROL = 0x04; // 中心控制点ID
    private static final int WIDGET_RD_LAY_MAPTOOLS = 0X05;
    private static final int WIDGET_RD_LBL_POINAME = 0X06; // 当前点的描述
    private static final int WIDGET_RD_IMG_MAPBAVGGROUND = 0X07; // 地图上一条下一条批的背景图
    private static final int WIDGET_RD_LST_DETAILLIST = 0X08;
    private static final int WIDGET_RD_BTN_LIST = 0X0A;
    private static final int WIDGET_RD_BTN_WHOLE = 0X0C;
    private static final int WIDGET_RD_BTN_LAST = 0X0D;
    private static final int WIDGET_RD_BTN_NEXT = 0X0E;
    private static final int WIDGET_RD_BTN_RETURNBACK = 0X0F;
    private static final int WIDGET_RD_BTN_RETURNTONAVI = 0X10;
    private static final int WIDGET_RD_IMG_FERRYICON = 0X11;

    /**
     * Guidance index of the item centred on the map; -1 until the user steps or taps a row, so the
     * first Next press moves it to 0.
     */
    private int hmi_gvp_position = -1;
    /**
     * Scale index of the whole-route view, recorded in initMapCenter and restored by the Whole and
     * Return buttons.
     */
    private int ornScaleIndex = -1;
    /**
     * Scale used when zooming to a single item; capped at 4 when derived from the whole-route
     * scale, but follows the user's own zoom once the map has left the whole-route view.
     */
    private int viewScaleIndex = 4;
    /**
     * Pixel text size given to mPaint, also used to place text baselines when rows are drawn.
     */
    private int m_iFontHeight;
    /**
     * Refreshed from getRDCount by getAllRoadInfos; the adapter reports it as the group count, so
     * it must match cldRoadInfos.size() whenever the list redraws.
     */
    private int roadNums; // 路线详情的条数
    /**
     * roadNums - 1 - crossedNum is the row that is drawn and scrolled to as the current item.
     */
    private int crossedNum; // 已经通过的路线条数
    /**
     * True while the map is shown instead of the list; the List and Map buttons swap widgets only
     * when this flag actually changes.
     */
    private boolean isMap = false;
    /**
     * True while the map is at the recorded whole-route scale and centre X; it decides whether the
     * Whole button is enabled.
     */
    private boolean isRouteWholeView = true;
    /**
     * The Whole (route overview) button, disabled while the map is already in the whole-route
     * view.
     */
    private HFBaseWidget baseWidget;
    private Resources resources = null;
    private HPSysEnv sysEnv = null;
    private HFMapWidget mMapWidget = null;
    private HMIModeUtils.HMIGlobalVars hmi_gvp = null;
    private HPRoutePlanAPI routePlanAPI = null;
    private HPGuidanceAPI guidanceAPI = null;
    private HPMapView mapView = null;
    /**
     * Map centre captured right after showWholeRoute; the message handler compares the live centre
     * with it to detect panning.
     */
    private HPDefine.HPWPoint centerPoint = null;
    private HFExpandableListWidget routeDetailLst = null; // 详情列表
    /**
     * One entry per list row, in row order; rebuilt by getAllRoadInfos and read by the adapter,
     * the avoid button and the name callback.
     */
    private List<CldRoadInfo> cldRoadInfos = null; // 全部保存数据信息
    /**
     * Shared by every row's draw callback; each callback sets the colour it needs before drawing,
     * because the previous row's colour is still on the paint.
     */
    private Paint mPaint = null;
    /**
     * Its rcmode flag must be set, along with RC user support, before TMC icons are drawn in a
     * row.
     */
    private InitializationBeansKey initializationBeansKey = null; // 初始化BeansKey

    @Override
    protected String getModeName() {
        return "A7.lay";
    }

    /**
     * Order matters: initDatas creates cldRoadInfos and the API handles that the later steps read,
     * and initPaint runs before initControls because building and drawing rows reads mPaint and
     * m_iFontHeight. initMapCenter needs mMapWidget and mapView from initDatas.
     */
    @Override
    protected boolean onInit() {

        initializationBeansKey = HMIModeUtils.initializationBeansKey;
        initDatas();
        initPaint();
        initControls();
        initWidgetsattribute();
        initMapCenter();

        avoidLst = HMIRouteUtils.getAvoidList();
        setOnMessageListener(new CMOnMessageListener());
        return super.onInit();
    }

    /**
     * 初始化部分属性
     */
    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // Example: x scale 1.5 and y scale 1.2 give a factor of 1.2, so the 30-unit base font
        // becomes 36 px.
        float fontScale = Math.min(getXScaleFactor(), getYScaleFactor());
        m_iFontHeight = (int) (30 * fontScale);
        mPaint.setTextSize(m_iFontHeight);
    }

    @Override
    protected boolean onUpdate() {
        mMapWidget.update(true);
        return false;
    }

    @Override
    protected boolean onClose() {
        // Puts the shared master rectangle back to full screen and cancels the whole-route view
        // before the mode closes.
        restoreScene();
        return true;
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        // Only the key-up of Back is consumed: it dismisses a visible progress indicator if there
        // is one, otherwise returns to the previous mode; all other events, Back key-down
        // included, return false.
        if (event.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (event.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
                    if (HFModesManager.isShowingProgress()) {
                        HFModesManager.closeProgress();
                    } else {
                        HFModesManager.returnMode();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 初始化数据
     */
    private void initDatas() {
        resources = getResources();
        sysEnv = getSysEnv();
        mMapWidget = getMapWidget();
        mapView = sysEnv.getMapView();
        // The widget is bound to the shared map view before any centre or scale calls reach it
        // through mapView.
        mMapWidget.bindMapView();
        hmi_gvp = (HMIModeUtils.HMIGlobalVars) sysEnv.getHmiGvp();
        routePlanAPI = sysEnv.getRoutePlanAPI();
        guidanceAPI = sysEnv.getGuidanceAPI();
        cldRoadInfos = new LinkedList<CldRoadInfo>();
        roadNums = guidanceAPI.getRDCount();
    }

    /**
     * 初始化控件
     */
    private void initControls() {
        // One listener serves all buttons; it tells them apart by widget id.
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
        HMIModeUtils.initCommonControls(this, listener);

        HMIModeUtils.initControl(WIDGET_RD_IMG_MAPBAVGGROUND, this, "imgBGNavigationHistory", null,
                true, false); // 背景图

        HMIModeUtils.initControl(WIDGET_RD_LBL_POINAME, this, "lblclick1", listener);
        // 道路名称

        HMIModeUtils.initControl(WIDGET_RD_BTN_MAP, this, "btnMap", listener); // 地图按钮
        HMIModeUtils.initControl(WIDGET_RD_BTN_LIST, this, "btnList", listener);// 列表按钮
        HMIModeUtils.initControl(MSG_ID_BTN_AVOIDMANAGE, this, "btnAvoidManage", listener);
        // 避堵管理
        HMIModeUtils.initControl(WIDGET_RD_BTN_CHOOSE, this, "btnRecommendSystem", listener);

        HMIModeUtils.initControl(WIDGET_RD_BTN_WHOLE, this, "btnLocation", listener); // 路线全览
        HMIModeUtils.initControl(WIDGET_RD_BTN_LAST, this, "btnForward", listener); // 上一条
        HMIModeUtils.initControl(WIDGET_RD_BTN_NEXT, this, "btnBackward", listener); // 下一条

        HMIModeUtils.initControl(WIDGET_RD_BTN_RETURNBACK, this, "btnReturn", listener); // 返回按钮
        // The ferry icon is visible only when the currently selected route condition contains a
        // ferry.
        HMIModeUtils.initControl(
                WIDGET_RD_IMG_FERRYICON, this, "imgFerry", null, routePlanAPI.containFerry(routePlanAPI
                        .getCurSelectedCondition()), false);
        // Both map-only layers start hidden because the mode opens in list view.
        HMIModeUtils.initLayer(WIDGET_ID_LAY_RIGHT_SCALE, this, "layScale", false);
        HMIModeUtils.initLayer(WIDGET_ID_LAY_BOTTOM_NEXTFORWARD, this, "layall", false);

        // Binds the list to the row adapter and to the group click listener that jumps to an item
        // on the map.
        routeDetailLst = HMIModeUtils.initListView(WIDGET_RD_LST_DETAILLIST, this, "lstbox",
                new CMSearchResultAdapter(), new CMListGroupClickListener());
        // 设置listwidget状态
        routeDetailLst.setVisible(true);
        baseWidget = findWidgetById(WIDGET_RD_BTN_WHOLE);
        listBtn = (HFButtonWidget) findWidgetById(WIDGET_RD_BTN_LIST);
        mapBtn = (HFButtonWidget) findWidgetById(WIDGET_RD_BTN_MAP);
        // 42900 is the drawable the click handler gives whichever of the List and Map buttons is
        // active, so the list button starts highlighted with white text, matching isMap = false.
        HMIModeUtils.setWidgetDrawable(listBtn, 0);
        HMIModeUtils.setWidgetDrawable(listBtn, 42900);
        ((Button) mapBtn.getObject()).setTextColor(getResources().getColor(
                R.color.routeplan_btn_textcolor));
        ((Button) listBtn.getObject()).setTextColor(getResources().getColor(
                R.color.white));
        // Rows must exist before setListButtom, which scrolls to the current row.
        getAllRoadInfos();
        setListButtom();
    }

    private void initWidgetsattribute() {
        // Previous starts disabled and Next enabled, matching hmi_gvp_position = -1 where only a
        // forward step makes sense.
        HFButtonWidget xqBtn = (HFButtonWidget) findWidgetById(WIDGET_RD_BTN_LAST);
        HFButtonWidget htBtn = (HFButtonWidget) findWidgetById(WIDGET_RD_BTN_NEXT);
        if (xqBtn != null && htBtn != null) {
            xqBtn.setEnabled(false);
            htBtn.setEnabled(true);
        }
        HFLabelWidget widget = (HFLabelWidget) findWidgetById(WIDGET_RD_LBL_POINAME);
        // The label shows a hint until an item is selected; longer road names are limited to two
        // lines and cut at the end.
        widget.setText(resources.getString(R.string.mode_a7_lbl_tips));
        ((TextView) ((HFLabelWidget) findWidgetById(WIDGET_RD_LBL_POINAME)).getObject())
                .setEllipsize(TextUtils.TruncateAt.END);
        ((TextView) ((HFLabelWidget) findWidgetById(WIDGET_RD_LBL_POINAME)).getObject()).setLines(2);

        initDistanceAndTime();

    }

    /**
     * Fills the total distance and time labels for the currently selected condition; the two
     * HPLongResult objects are out-parameters written by getTotalDistanceAndTime.
     */
    private void initDistanceAndTime() {
        HPDefine.HPLongResult remDistance = new HPDefine.HPLongResult();
        HPDefine.HPLongResult remTime = new HPDefine.HPLongResult();
        HFLabelWidget lblDistance = (HFLabelWidget) findWidgetByName("lbltimedisfour");
        HFLabelWidget lblDistancetTime = (HFLabelWidget) findWidgetByName("lbltimedisseven");
        HPGuidanceAPI pGdApi = sysEnv.getGuidanceAPI();
        HPRoutePlanAPI pRpApi = sysEnv.getRoutePlanAPI();
        pGdApi.getTotalDistanceAndTime(pRpApi.getCurSelectedCondition(),
                remDistance, remTime);
        // formatKeyword gets the part to colour first and the whole text second, as with the time
        // label below, so dis[0] is coloured white within dis[1].
        String[] dis = NaviAppUtil.meterDisToString(getContext(), remDistance.getData());
        lblDistance.setText(HMIModeUtils.formatKeyword(dis[0], dis[1], "#ffffff"));

        HFButtonWidget btnRecommendSystem = (HFButtonWidget) HMIModeUtils.findWidgetById(this,
                WIDGET_RD_BTN_CHOOSE);
        // The condition button caption comes from the displayed condition.
        int selcondition = pRpApi.getCurDisplayedCondition();
        btnRecommendSystem.setText(HMIMapSurround.getSelectedConditionTxt(this, selcondition));

        String timeKeyString = HMIModeUtils.formatTime(remTime.getData());
        String timeOrcString = resources.getString(R.string.mode_a7_title_part_time)
                + timeKeyString;
        lblDistancetTime.setText(HMIModeUtils.formatKeyword(timeKeyString, timeOrcString, "#ffffff"));

    }

    /**
     * 上一条下一条按钮处理
     */
    private void handleNextAndLast(int type) {

        HFButtonWidget xqBtn = (HFButtonWidget) findWidgetById(WIDGET_RD_BTN_LAST);
        HFButtonWidget htBtn = (HFButtonWidget) findWidgetById(WIDGET_RD_BTN_NEXT);
        if (type == 0x00) {
            if (hmi_gvp_position == 0) {
                Toast.makeText(getActivity(), resources
                        .getString(R.string.mode_a7_toast_tips_first), Toast.LENGTH_SHORT).show();
                htBtn.setEnabled(true);
                xqBtn.setEnabled(false);
                return;
            } else {
                hmi_gvp_position--;
            }
        } else {
            if (hmi_gvp_position == roadNums - 1) {
                Toast.makeText(getActivity(), resources
                        .getString(R.string.mode_a7_toast_tips_last), Toast.LENGTH_SHORT).show();
                htBtn.setEnabled(false);
                xqBtn.setEnabled(true);
                return;
            } else {
                hmi_gvp_position++;
            }
        }
        // A 0,0 position makes setMapCenter fetch the newly selected item's point instead of
        // reusing the old one.
        hmi_gvp.currentPosition.setX(0);
        hmi_gvp.currentPosition.setY(0);
        mapView.setScaleIndex(viewScaleIndex);
        setMapCenter();
        // Tells the user straight away that this step reached the first or last item, instead of
        // waiting for the next press.
        if (hmi_gvp_position == 0 && type == 0) {
            Toast.makeText(getActivity(), resources.getString(R.string.mode_a7_toast_tips_first),
                    Toast.LENGTH_SHORT).show();
        } else if (hmi_gvp_position == roadNums - 1 && type == 1) {
            Toast.makeText(getActivity(), resources.getString(R.string.mode_a7_toast_tips_last),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设置地图中心点，获取道路名称
     */
    private void setMapCenter() {

        // Centres the map on currentPosition. When both of its coordinates are zero or negative,
        // it first fills them from the selected item's point, or from the present map centre when
        // there is no item in range or the item's point has no positive coordinate. It then
        // updates the road-name label and the Previous/Next states, so callers only set
        // hmi_gvp_position and clear currentPosition.
        HPDefine.HPWPoint pt = new HPDefine.HPWPoint();
        if (hmi_gvp.currentPosition.getX() <= 0 && hmi_gvp.currentPosition.getY() <= 0) {
            HPGuidanceAPI.HPGDRDInfo rdInfo = getCurrentRDInfo();
            if (rdInfo != null && (rdInfo.getPoint().getX() > 0 || rdInfo.getPoint().getY() > 0)) {
                hmi_gvp.currentPosition.setX((int) rdInfo.getPoint().getX());
                hmi_gvp.currentPosition.setY((int) rdInfo.getPoint().getY());
            } else {

                // Both the widget's map view and the cached mapView write into pt; the second
                // call's value is the one stored.
                mMapWidget.getMapView().getCenter(1, pt);

                mapView.getCenter(1, pt);
                hmi_gvp.currentPosition.setX((int) pt.getX());
                hmi_gvp.currentPosition.setY((int) pt.getY());
            }
        }
        pt.setX(hmi_gvp.currentPosition.getX());
        pt.setY(hmi_gvp.currentPosition.getY());
        mMapWidget.getMapView().setCenter(1, pt);
        mMapWidget.update(true);

        ((HFLabelWidget) findWidgetById(WIDGET_RD_LBL_POINAME)).setText(HMIMapSurround.getRoadName(
                getContext(), roadNums, hmi_gvp_position, sysEnv));
        updateNextForward();

    }

    /**
     * 设置右下角上一条下一条按钮状态
     */
    private void updateNextForward() {

        // Button states are recomputed from the live RD count: position 0 enables only Next, the
        // last index enables only Previous, and any other value, -1 included, enables both.
        HFButtonWidget xqBtn = (HFButtonWidget) findWidgetById(WIDGET_RD_BTN_LAST);
        HFButtonWidget htBtn = (HFButtonWidget) findWidgetById(WIDGET_RD_BTN_NEXT);
        int maxNum = sysEnv.getGuidanceAPI().getRDCount();
        if (hmi_gvp_position == 0) {
            if (xqBtn != null && htBtn != null) {
                xqBtn.setEnabled(false);
                htBtn.setEnabled(true);
            }
        } else if (hmi_gvp_position == maxNum - 1) {
            if (maxNum == 1) {
                if (htBtn != null && xqBtn != null) {
                    htBtn.setEnabled(false);
                    xqBtn.setEnabled(false);
                }
            } else {
                if (htBtn != null && xqBtn != null) {
                    htBtn.setEnabled(false);
                    xqBtn.setEnabled(true);
                }
            }
        } else {
            if (htBtn != null && xqBtn != null) {
                htBtn.setEnabled(true);
                xqBtn.setEnabled(true);
            }
        }

    }

    /**
     * Returns null for -1 or for any index at or beyond the live RD count, so callers must check
     * for null as setMapCenter does.
     */
    private HPGuidanceAPI.HPGDRDInfo getCurrentRDInfo() {
        HPGuidanceAPI pGuidanceApi = sysEnv.getGuidanceAPI();
        int position = hmi_gvp_position;
        int maxNum = pGuidanceApi.getRDCount();
        HPGuidanceAPI.HPGDRDInfo info;
        if (position >= 0 && position < maxNum) {
            info = new HPGuidanceAPI.HPGDRDInfo();
            pGuidanceApi.getRDItem(position, info);
        } else {
            info = null;
        }
        return info;
    }

    /**
     * Avoided-road list fetched from HMIRouteUtils in onInit.
     */
    private List<CldAvoidBean> avoidLst = null;

    HPAvoidedRoadsAPI avoided = null;

    /**
     * 回复场景
     */
    protected void restoreScene() {
        // 还原路线全览
        mMapWidget.cancelWholeRoute();
        HMIModeUtils.HMIGlobalVars hmi_gvp = (HMIModeUtils.HMIGlobalVars) sysEnv.getHmiGvp();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        hmi_gvp.getMaster().setTop(0L);
        hmi_gvp.getMaster().setLeft(0L);
        hmi_gvp.getMaster().setRight(display.getWidth() - 1);
        hmi_gvp.getMaster().setBottom(display.getHeight() - 1);

        hmi_gvp.getCenter().setX((short) ((display.getWidth() - 1) / 2));
        hmi_gvp.getCenter().setY((short) ((display.getHeight() - 1) / 2));
    }

    private void getAllRoadInfos() {
        // Rebuilds cldRoadInfos in list-row order: row i takes guidance item roadNums - i - 1, so
        // row 0 is the last guidance item and the final row is item 0, the start. crossedNum
        // counts passed items as the loop goes, and each row's passed rule reads this running
        // count, not the final total.
        cldRoadInfos.clear();
        crossedNum = 0;
        roadNums = guidanceAPI.getRDCount();

        for (int i = 0; i < roadNums; i++) {
            CldEventInfo[] arrEvnetInfos = null;
            Integer Count = 0;
            // TMC events are fetched only with RC user support and RC mode on; five slots are
            // allocated, and a nonzero result keeps the count at 0 so no icons are drawn.
            if (NaviAppCtx.isSupportRcKuser()) {
                if (KClanKTMCHelper.isRcMode()) {

                    arrEvnetInfos = new CldEventInfo[5];

                    for (int j = 0; j < 5; j++) {
                        arrEvnetInfos[j] = new CldEventInfo();
                    }
                    JIntObject jCount = new JIntObject(0);
                    int result = CldKtmc.getInstance().getRDEvents(roadNums - i - 1, arrEvnetInfos,
                            jCount);
                    if (result != 0) {
                        Count = 0;
                    } else {
                        Count = jCount.getInt();
                    }
                }
            }

            CldRoadInfo cldRoadInfo = new CldRoadInfo();
            HPGuidanceAPI.HPGDRDInfo rdInfo = new HPGuidanceAPI.HPGDRDInfo();
            HPGuidanceAPI pGuidanceApi = sysEnv.getGuidanceAPI();
            pGuidanceApi.getRDItem(roadNums - i - 1, rdInfo);// 就是起点到终点的道路信息
            if (rdInfo.isPassed()) {
                crossedNum++;
            }

            // The first and last rows are always marked passed. A middle row takes the guidance
            // flag, except when the running crossedNum is between 1 and roadNums - 3 and the row
            // index equals crossedNum + 1; that row is also marked passed. Example: roadNums 6,
            // row 2 reached with crossedNum 1 is marked passed.
            if (i != 0 && i != roadNums - 1 && (crossedNum <= 0 || crossedNum >= roadNums - 2
                    || i != crossedNum + 1)) {
                cldRoadInfo.setPassed(rdInfo.isPassed());
            } else {
                cldRoadInfo.setPassed(true);
            }

            // Only the start row gets a start name, taken from guidance item 0.
            if (i == roadNums - 1) {
                cldRoadInfo.setStartedInfo(HMIMapSurround.getStartedRoadName(getContext(),
                        roadNums, roadNums - 1 - i, sysEnv));
            }
            cldRoadInfo.setIconType(HMIMapSurround.getRoadIconId(rdInfo.getIconType()));
            cldRoadInfo.setTmcCount(Count);
            cldRoadInfo.setTmcInfo(HMIMapSurround.getRoadName(getContext(), roadNums, roadNums - 1
                    - i, sysEnv));
            // The event array is kept only with RC support; otherwise the row has no events and a
            // TMC count of 0.
            if (NaviAppCtx.isSupportRcKuser()) {
                cldRoadInfo.setArrEvnetInfos(arrEvnetInfos);
            } else {
                cldRoadInfo.setArrEvnetInfos(null);
            }
            cldRoadInfos.add(cldRoadInfo);
        }

        routeDetailLst.notifyDataChanged();

        // 标记当前所在路段的图标
        int num = roadNums - 1 - crossedNum;

        // Gives the current row the icon for -1. Example: roadNums 6 and crossedNum 2 mark row 3,
        // which is guidance item 2.
        if (num < cldRoadInfos.size()) {
            CldRoadInfo roadInfo = cldRoadInfos.get(num);
            roadInfo.setIconType(HMIMapSurround.getRoadIconId(-1));
        }
    }

    @Override
    public void onDialogItemClick(int dialogType, int whichButton) {
        // The last index of routeplan_diaog_type does nothing. Any other index replans with the
        // condition mapped from that index, and index 4 replans without calling restoreScene
        // first.
        if (whichButton != resources.getStringArray(R.array.routeplan_diaog_type).length - 1) {
            if (whichButton != 4) {
                restoreScene();
            }
            HMIMapSurround.planRoute(this, sysEnv, null, HMIMapSurround
                    .getClickRoutePlanContion(whichButton), 4);
        }
    }

    /**
     * 
     * 这里是自定义 Adapter
     */
    private class CMSearchResultAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            return roadNums;
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupData(final int groupPosition, View view) {
            final HFLayerWidget layer = (HFLayerWidget) view;
            final HFLabelWidget hfLabelWidget = (HFLabelWidget) layer
                    .findWidgetByName("lblPlaceName1");
            if (hfLabelWidget == null) {
                view = null;
                return view;
            }
            final int width = hfLabelWidget.getBound().getWidth();
            final HFImageWidget roadType = (HFImageWidget) layer.findWidgetByName("imgStroke");
            final HFButtonWidget btnAvoid = (HFButtonWidget) layer.findWidgetByName("btnAvoid");
            final HFImageWidget topLine = (HFImageWidget) layer.findWidgetByName("imgListline2");
            final HFImageWidget bottomLine = (HFImageWidget) layer.findWidgetByName("imgListline1");
            final HFImageWidget imgListline4 = (HFImageWidget) layer.findWidgetByName("imgListline4");

            final CldRoadInfo cldRoadInfo = cldRoadInfos.get(groupPosition);

            final int tmcCount = cldRoadInfo.getTmcCount();

            hfLabelWidget.setOnDrawListener(new HFBaseWidget.HFOnWidgetDrawInterface() {
                @Override
                public boolean onDraw(HFBaseWidget sender, Canvas canvas) {
                    int mLabelHeight = hfLabelWidget.getBound().getHeight();
                    String strTmcInfo = cldRoadInfo.getTmcInfo();
                    int temp = 1;
                    // 判断名称的逗号分割是否还在一行
                    int commaIndex = HMIRouteUtils.checkTextContent(mPaint, strTmcInfo, width);
                    // temp is the number of vertical bands the label is cut into: the start row
                    // needs an extra band for its two text lines, a TMC line adds one, and a name
                    // that must be split adds one. Example: a middle row with TMC and a split name
                    // has 4 bands, so on a 200 px label with a 30 px font the first name line sits
                    // at 2*200/4 + 15 = 115.
                    if (groupPosition == roadNums - 1) {
                        temp = tmcCount > 0 ? 4 : 3;
                    } else {
                        if (tmcCount > 0) {
                            temp = commaIndex > 0 ? 4 : 3;
                        } else {
                            temp = commaIndex > 0 ? 3 : 2;
                        }
                    }

                    int leftAxis = 0;
                    int topAxis = 0;
                    int bitmapHeight = 0;
                    // Half the font height is added to each band position so the baseline drops
                    // into the band.
                    int fontapce = m_iFontHeight >> 1;
                    int imageUnit = 0;
                    // Icons are drawn only when both the rcmode flag and RC user support are on.
                    if (initializationBeansKey.getRcmode() && NaviAppCtx.isSupportRcKuser()) {
                        if (tmcCount > 0) {
                            CldEventInfo[] arrEvnetInfos = cldRoadInfo.getArrEvnetInfos();
                            for (int i = 0; i < tmcCount; i++) {
                                if (arrEvnetInfos[i] != null) {
                                    imageUnit = KClanKTMCHelper.getTMCWidgetRoadIcon(
                                            arrEvnetInfos[i], 1);
                                    Bitmap iconBmp = HMIModeUtils.getIconBitmap(imageUnit);
                                    if (iconBmp != null) {
                                        // The first drawn icon sets the shared top so all icons
                                        // centre on the first band, then adds a 10 px gap; later
                                        // icons follow edge to edge.
                                        if (i == 0) {
                                            bitmapHeight = iconBmp.getHeight();
                                            topAxis = mLabelHeight / temp - (bitmapHeight >> 1);
                                        }
                                        canvas.drawBitmap(iconBmp, leftAxis, topAxis, null);

                                        if (i == 0) {
                                            leftAxis += 10;
                                        }
                                        leftAxis += iconBmp.getWidth();
                                    }
                                }
                            }

                            mPaint.setColor(resources.getColor(R.color.orange));

                            // 存放tmc的文字
                            StringBuilder sb = new StringBuilder();
                            // More than one event shows the count with the tips text; a single
                            // event shows its description, or the count text when the description
                            // is empty.
                            if (tmcCount > 1) {
                                sb.append(tmcCount);
                                sb.append(resources.getString(R.string.mode_a3_tmc_tips));
                            } else {
                                String strTmc = arrEvnetInfos[0] != null ? arrEvnetInfos[0].eventDesc.EventDesc : null;
                                if (TextUtils.isEmpty(strTmc)) {
                                    sb.append(tmcCount);
                                    sb.append(resources.getString(R.string.mode_a3_tmc_tips));
                                } else {
                                    sb.append(strTmc);
                                }
                            }
                            int iconAxis = leftAxis + 10;
                            // The text baseline is centred against the icons. Example: font 30,
                            // icon 40, topAxis 80 gives (30+40)/2 + 80 = 115, while the icon spans
                            // 80 to 120.
                            int textAxis = (m_iFontHeight + bitmapHeight) >> 1;
                            textAxis = textAxis + topAxis;

                            // 在TMC图标后画出TMC的文字
                            canvas.drawText(sb.toString(), iconAxis, textAxis, mPaint);
                        }
                    }
                    // Passed rows are drawn grey, except row 0, which stays black.
                    mPaint.setColor(cldRoadInfo.isPassed() && groupPosition != 0 ? Color.GRAY
                            : Color.BLACK);

                    topLine.setVisible(true);
                    bottomLine.setVisible(true);
                    // Start row: the start name is split at the width limit, and its remainder
                    // joins the divider and the row's road name on the second line. The start text
                    // is green and the name black only while nothing is passed; both turn grey
                    // afterwards.
                    if (groupPosition == roadNums - 1) {
                        bottomLine.setVisible(false);
                        int startToNextIndex = HMIRouteUtils.checkTextContent(mPaint,
                                cldRoadInfo.getStartedInfo(), width);
                        String startedInfo;
                        String bottomTmcInfo;
                        if (startToNextIndex > 0) {
                            startedInfo = cldRoadInfo.getStartedInfo().substring(0, startToNextIndex);
                            StringBuilder sbBuilder = new StringBuilder();
                            sbBuilder.append(cldRoadInfo.getStartedInfo().substring(startToNextIndex,
                                    cldRoadInfo.getStartedInfo().length()));
                            sbBuilder.append(resources.getString(R.string.rodeinfo_divide_));
                            sbBuilder.append(cldRoadInfo.getTmcInfo());
                            bottomTmcInfo = sbBuilder.toString();
                        } else {
                            startedInfo = cldRoadInfo.getStartedInfo();
                            bottomTmcInfo = cldRoadInfo.getTmcInfo();
                        }
                        mPaint.setColor(crossedNum == 0 ? resources.getColor(R.color.c_1DBC3C)
                                : Color.GRAY);

                        int startedLeft = 0;
                        int startTop = (tmcCount > 0 ? 2 : 1) * mLabelHeight / temp + fontapce;
                        canvas.drawText(startedInfo, startedLeft, startTop, mPaint);

                        mPaint.setColor(crossedNum == 0 ? Color.BLACK : Color.GRAY);
                        int bottomLeftAxis = 0;
                        int bottomTopAxis = (tmcCount > 0 ? 3 : 2) * mLabelHeight / temp + fontapce;
                        canvas.drawText(bottomTmcInfo, bottomLeftAxis, bottomTopAxis, mPaint);

                        // Returning here keeps the middle-row name drawing below from running for
                        // the start row.
                        return false;
                    }
                    if (groupPosition == 0) {
                        topLine.setVisible(false);
                    }

                    // Once something is passed, the current row (roadNums - 1 - crossedNum) gets
                    // its name in green.
                    if (crossedNum > 0) {
                        if (groupPosition == roadNums - 1 - crossedNum) {
                            mPaint.setColor(resources.getColor(R.color.c_1DBC3C));
                        }
                    }

                    // A name that does not fit the width is drawn on two lines, split at the index
                    // from checkTextContent.
                    if (commaIndex > 0) {
                        String rdName1 = strTmcInfo.substring(0, commaIndex);
                        String rdName2 = strTmcInfo.substring(commaIndex, strTmcInfo.length());

                        int rdName1Top = (tmcCount > 0 ? 2 : 1) * mLabelHeight / temp + fontapce;
                        canvas.drawText(rdName1, 0, rdName1Top, mPaint);

                        final int rdName2Top = (tmcCount > 0 ? 3 : 2) * mLabelHeight / temp
                                + fontapce;
                        canvas.drawText(rdName2, 0, rdName2Top, mPaint);

                    } else {
                        strTmcInfo = cldRoadInfo.getTmcInfo();
                        float middleLeft;
                        if (tmcCount > 0) {
                            // Single-line name: with TMC it sits two-thirds down plus half a font;
                            // without TMC it is centred, e.g. (30 + 90) / 2 = 60 on a 90 px label.
                            middleLeft = mLabelHeight * 2 / 3 + (m_iFontHeight >> 1);
                        } else {
                            middleLeft = (m_iFontHeight + mLabelHeight) >> 1;
                        }
                        canvas.drawText(strTmcInfo, 0, middleLeft, mPaint);
                    }

                    return false;
                }
            });

            // The button id carries the guidance index, which the avoid handler maps back to a
            // row.
            btnAvoid.setId(roadNums - groupPosition - 1);

            boolean isPlaned = HMIMapSurround.isPlanedRoute(sysEnv);
            // Avoid shows only on a planned route, and never on the first or last row, on the two
            // listed icon types, or on a passed row.
            if (isPlaned) {
                if (groupPosition == 0) {
                    btnAvoid.setVisible(false);
                } else {
                    btnAvoid.setVisible(true);
                }
                if (groupPosition == roadNums - 1) {
                    btnAvoid.setVisible(false);
                }

                if (14270 == cldRoadInfo.getIconType()) {
                    btnAvoid.setVisible(false);
                }
                if (42860 == cldRoadInfo.getIconType()) {
                    btnAvoid.setVisible(false);
                }
                if (cldRoadInfo.isPassed()) { // 判断是否在已经通过的路段上，如果是，避堵按钮不显示
                    btnAvoid.setVisible(false);
                }
            } else {
                btnAvoid.setVisible(false);
            }
            // The separator next to the avoid button shows and hides with it.
            imgListline4.setVisible(btnAvoid.getVisible());
            btnAvoid.setOnClickListener(new HMIOnAvoidButtonClickListener());
            HMIModeUtils.setWidgetDrawable(roadType, cldRoadInfo.getIconType());

            return view;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View view) {
            return null;
        }

    }

    /**
     * Dispatches the numbered messages from the map, the avoid listener, replanning and the name
     * callback.
     */
    protected class CMOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {

            switch (msg.what) {
            // After a map change, the view counts as whole-route only when the scale equals
            // ornScaleIndex and the centre X equals the recorded one; Y is not compared.
            case 1027:
            case 10000:
                mMapWidget.update(true);
                if (mapView.getScaleIndex() == ornScaleIndex) {
                    HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();
                    mapView.getCenter(1, mPoint);
                    if (mPoint.getX() == centerPoint.getX()) {
                        isRouteWholeView = true;
                        baseWidget.setEnabled(false);
                    } else {
                        isRouteWholeView = false;
                        baseWidget.setEnabled(true);
                    }

                } else {
                    isRouteWholeView = false;
                    baseWidget.setEnabled(true);
                }

                // Example: if the user zooms to scale 6, stepping uses 6; back at a whole-route
                // scale of 7, stepping uses 4.
                if (!isRouteWholeView) {
                    viewScaleIndex = mapView.getScaleIndex();
                } else {
                    viewScaleIndex = ornScaleIndex <= 4 ? ornScaleIndex : 4;
                }

                break;
            // Avoid succeeded: the progress indicator closes, the map returns to the start with
            // the emulator stopped, road TMC is refreshed and the rows are dropped before the mode
            // exits.
            case 10008:
                HFModesManager.closeProgress();
                Toast.makeText(getActivity(),
                        resources.getString(R.string.mode_a7_toast_avoid_success),
                        Toast.LENGTH_SHORT).show();
                mMapWidget.update(true);
                restoreScene1();
                KClanKTMCHelper.forceUpdateRoadTmc();
                cldRoadInfos.clear();

                HFModesManager.exitMode();
                break;
            case 10009:
                HFModesManager.closeProgress();
                Toast.makeText(getActivity(),
                        resources.getString(R.string.mode_a7_toast_avoid_failed),
                        Toast.LENGTH_SHORT).show();
                break;
            case 10016: // 避堵达到上限
                Toast.makeText(getActivity(),
                        resources.getString(R.string.mode_t3_toast_cancel_avoid_limit),
                        Toast.LENGTH_SHORT).show();
                break;
            // Recomputes distance, time, condition caption, rows and the master rectangle from the
            // map bounds, asks KClanKUHelper for road fellows on the new route, then exits the
            // mode.
            case 10017:

                initDistanceAndTime();

                HFButtonWidget btnRecommendSystem = (HFButtonWidget) HMIModeUtils.findWidgetById(
                        CM_Mode_A7.this, WIDGET_RD_BTN_CHOOSE);
                int selcondition = routePlanAPI.getCurSelectedCondition();
                btnRecommendSystem.setText(HMIMapSurround
                        .getSelectedConditionTxt(CM_Mode_A7.this, selcondition));
                getAllRoadInfos();

                routeDetailLst.notifyDataChanged();

                HFWidgetBound mapBound = mMapWidget.getBound();
                HMIModeUtils.HMIGlobalVars hmi_gvp = (HMIModeUtils.HMIGlobalVars) sysEnv
                        .getHmiGvp();

                hmi_gvp.getMaster().setTop(0x00);
                hmi_gvp.getMaster().setLeft(0x00);
                hmi_gvp.getMaster().setRight(mapBound.getWidth() - 1);
                hmi_gvp.getMaster().setBottom(mapBound.getHeight() - 1);

                hmi_gvp.getCenter().setX((short) ((mapBound.getWidth() - 1) / 2));
                hmi_gvp.getCenter().setY((short) ((mapBound.getHeight() - 1) / 2));
                mMapWidget.update(true);

                KClanKUHelper kclanKU = KClanKUHelper.getInstance(getApplication());
                kclanKU.getRoadKFellows(routePlanAPI);
                HFModesManager.exitMode();
                break;
            // Redraws rows after HMIPSGetNearestInfo has added a district and place name.
            case 10047:
                routeDetailLst.notifyDataChanged();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Sets fromModeName to A2, stops the emulator and cancels the whole-route view, then resets
     * the master rectangle to the display as restoreScene does and centres the map on the route
     * start. When the activity or its window manager is missing it returns early, after the
     * emulator has stopped but with the rectangle and centre unchanged.
     */
    protected void restoreScene1() {

        ((HMIModeUtils.HMIGlobalVars) sysEnv.getHmiGvp()).fromModeName = "A2";
        HPEmuAPI emuApi = sysEnv.getEmuAPI();
        emuApi.stop();
        HPRoutePlanAPI.HPRPPosition startPos = new HPRoutePlanAPI.HPRPPosition();

        HPRoutePlanAPI pRpApi = sysEnv.getRoutePlanAPI();
        HPMapView mapView = sysEnv.getMapView();

        // 还原路线全览
        mMapWidget.cancelWholeRoute();
        HMIModeUtils.HMIGlobalVars hmi_gvp = (HMIModeUtils.HMIGlobalVars) sysEnv.getHmiGvp();
        FragmentActivity act = getActivity();
        if (act == null) {
            return;
        }
        if (act.getWindowManager() == null) {
            return;
        }
        Display display = act.getWindowManager().getDefaultDisplay();
        hmi_gvp.getMaster().setTop(0x00);
        hmi_gvp.getMaster().setLeft(0x00);
        hmi_gvp.getMaster().setRight(display.getWidth() - 1);
        hmi_gvp.getMaster().setBottom(display.getHeight() - 1);

        hmi_gvp.getCenter().setX((short) ((display.getWidth() - 1) / 2));
        hmi_gvp.getCenter().setY((short) ((display.getHeight() - 1) / 2));
        pRpApi.getStarted(startPos);
        mapView.setCenter(0, startPos.getPoint());
    }

    /**
     * Tapping a row that is not passed switches to the map and centres on that item; passed rows
     * ignore the tap.
     */
    protected class CMListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
        @Override
        public void OnClick(HFBaseWidget parent, HFLayerWidget sender, int groupPosition) {
            HPGuidanceAPI.HPGDRDInfo rdInfo = new HPGuidanceAPI.HPGDRDInfo();
            HPGuidanceAPI pGuidanceApi = sysEnv.getGuidanceAPI();
            pGuidanceApi.getRDItem(roadNums - groupPosition - 1, rdInfo);
            if (!rdInfo.isPassed()) {
                HFButtonWidget buttonWidget = (HFButtonWidget) HMIModeUtils.findWidgetById(
                        CM_Mode_A7.this, WIDGET_RD_BTN_MAP);
                // Calls the Map button's own listener so the view switches exactly as a tap on Map
                // would before centring.
                buttonWidget.getOnClickListener().onClick(buttonWidget);
                HMIModeUtils.HMIGlobalVars hmiGvp = (HMIModeUtils.HMIGlobalVars) sysEnv
                        .getHmiGvp();
                hmi_gvp_position = roadNums - groupPosition - 1;
                hmiGvp.currentPosition.setX(0);
                hmiGvp.currentPosition.setY(0);
                mMapWidget.getMapView().setCursorMode(1);
                // The scale is capped at 4 before centring, so a wide zoom level is not reused for
                // one item.
                mapView.setScaleIndex(viewScaleIndex <= 4 ? viewScaleIndex : 4);
                setMapCenter();
            }

        }
    }

    /**
     * Avoids one item: the id is the guidance index, and indexes 0 and size - 1 (the two ends) are
     * ignored. Example: with 6 rows, ids 1 to 4 are accepted, and id 2 maps to row 3.
     */
    private class HMIOnAvoidButtonClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget sender) {

            int index = sender.getId();
            if (index == 0 || index > cldRoadInfos.size() - 2) { // 起点和终点前未添加避开
                return;
            }
            CldRoadInfo mCldRoadInfo = cldRoadInfos.get(roadNums - index - 1);

            HMIRouteUtils.avoidEvent(1, sender.getId(), mCldRoadInfo, mOnAvoidListner);
        }

    }

    HFButtonWidget listBtn = null;
    HFButtonWidget mapBtn = null;

    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget sender) {

            // The shared handler gets the click first and ends it here when it has handled the id
            // itself.
            if (HMIModeUtils.onCommClickHandler(CM_Mode_A7.this, sender.getId(), sysEnv, resources, getApplication())) {
                return;
            }

            switch (sender.getId()) {
            case WIDGET_RD_BTN_LAST:
                handleNextAndLast(0);
                break;

            case WIDGET_RD_BTN_NEXT:
                handleNextAndLast(1);
                break;

            case WIDGET_RD_BTN_WHOLE:
                // Restores the recorded whole-route centre and scale.
                isRouteWholeView = true;
                mapView.setCenter(1, centerPoint);
                mapView.setScaleIndex(ornScaleIndex);
                mMapWidget.update(true);
                break;

            case WIDGET_RD_BTN_LIST:
                // Switches to the list only when the map is showing: the list and background are
                // shown, the map-only widgets are hidden, and the button styles swap.
                if (isMap) {
                    mMapWidget.setVisible(true);
                    HMIModeUtils.setWidgetVisible(CM_Mode_A7.this,
                            WIDGET_RD_IMG_MAPBAVGGROUND, true);
                    HMIModeUtils.setWidgetVisible(CM_Mode_A7.this,
                            WIDGET_RD_LST_DETAILLIST, true);
                    HMIModeUtils.setWidgetVisible(CM_Mode_A7.this,
                            201301061, false);
                    HMIModeUtils.setLayerVisible(CM_Mode_A7.this,
                            WIDGET_ID_LAY_BOTTOM_NEXTFORWARD, false);
                    HMIModeUtils.setWidgetDrawable(listBtn, 42900);

                    ((Button) listBtn.getObject()).setTextColor(getResources().getColor(
                            R.color.white));
                    HMIModeUtils.setWidgetDrawable(mapBtn, 0);
                    ((Button) mapBtn.getObject()).setTextColor(getResources().getColor(
                            R.color.routeplan_btn_textcolor));

                    HMIModeUtils.setLayerVisible(CM_Mode_A7.this, WIDGET_ID_LAY_RIGHT_SCALE,
                            false);
                }

                isMap = false;
                break;
            case WIDGET_RD_BTN_MAP:
                if (!isMap) {
                    mMapWidget.setVisible(true);
                    HMIModeUtils.setWidgetVisible(CM_Mode_A7.this,
                            WIDGET_RD_IMG_MAPBAVGGROUND, false);
                    HMIModeUtils.setWidgetVisible(CM_Mode_A7.this,
                            WIDGET_RD_LST_DETAILLIST, false);
                    HMIModeUtils.setWidgetVisible(CM_Mode_A7.this,
                            201301061, true);
                    HMIModeUtils.setLayerVisible(CM_Mode_A7.this,
                            WIDGET_ID_LAY_BOTTOM_NEXTFORWARD, true);
                    HMIModeUtils.setWidgetDrawable(mapBtn, 42900);
                    ((Button) mapBtn.getObject()).setTextColor(getResources().getColor(
                            R.color.white));
                    HMIModeUtils.setWidgetDrawable(listBtn, 0);
                    ((Button) listBtn.getObject()).setTextColor(getResources().getColor(
                            R.color.routeplan_btn_textcolor));

                    HMIModeUtils
                            .setLayerVisible(CM_Mode_A7.this, WIDGET_ID_LAY_RIGHT_SCALE, true);
                }
                isMap = true;
                break;
            case WIDGET_RD_BTN_RETURNBACK:
                // Restores the whole-route scale before leaving, so the previous mode does not
                // inherit an item zoom.
                mapView.setScaleIndex(ornScaleIndex);
                HFModesManager.returnMode();
                break;

            case WIDGET_RD_BTN_RETURNTONAVI:
                // Clears the route and saves the route-planning parameters before exiting the
                // mode.
                mMapWidget.setVisible(true);
                routePlanAPI.clearRoute();
                routePlanAPI.saveParams();
                HFModesManager.exitMode();
                break;
            case WIDGET_RD_BTN_CHOOSE:
                CldCustomDialogUtil.showDialog(getActivity(), 0, CM_Mode_A7.this);
                break;
            case MSG_ID_BTN_AVOIDMANAGE:
                // Opens the avoid-management mode CM_Mode_T3.
                Intent intent = new Intent(getActivity(), CM_Mode_T3.class);
                HFModesManager.createMode(intent, 0);
                break;
            default:
                break;
            }

        }
    }

    /**
     * Result 0 drops the rows and posts the success message; -2 posts the limit message to the
     * current mode rather than this one; any other value posts the failure message.
     */
    KLDTMCWidgetHelp.OnAvoidListner mOnAvoidListner = new KLDTMCWidgetHelp.OnAvoidListner() {

        @Override
        public void onAvoid(int result) {
            if (result == 0) {
                cldRoadInfos.clear();
                sendEmptyMessage(10008);
            } else if (result == -2) {
                HFModesManager.getCurrentMode().sendEmptyMessage(10016);
            } else {
                sendEmptyMessage(10009);
            }
        }

        @Override
        public void onCancelAvoid(int result) {
        }

    };

    private void setListButtom() {

        // Scrolls the current row to the bottom edge of the list. Example: list height 600 and row
        // height 100 put row roadNums - 1 - crossedNum with its top 500 px down; it reads item 0's
        // bound, so the list must already have rows.
        HFExpandableListWidget routeDetailLst = (HFExpandableListWidget) findWidgetById(WIDGET_RD_LST_DETAILLIST);

        HFExpandableListWidget.HFExpandableListItem listItem = routeDetailLst.getItem(0);
        HFWidgetBound bounder = listItem.getBound();
        HFWidgetBound bound = routeDetailLst.getBound();
        int y = bound.getHeight() - bounder.getHeight();
        ((ListView) routeDetailLst.getObject()).setSelectionFromTop(roadNums - 1
                - crossedNum, y);

    }

    private void initMapCenter() {
        // Sizes the master rectangle to the map widget, shows the whole route and records its
        // centre and scale. Example: a whole-route scale of 7 gives viewScaleIndex 4, and a scale
        // of 3 keeps 3.
        HFWidgetBound mapBound = mMapWidget.getBound();
        HMIModeUtils.HMIGlobalVars hmi_gvp = (HMIModeUtils.HMIGlobalVars) sysEnv.getHmiGvp();
        hmi_gvp.getMaster().setTop(0x00);
        hmi_gvp.getMaster().setLeft(0x00);
        hmi_gvp.getMaster().setRight(mapBound.getWidth() - 1);
        hmi_gvp.getMaster().setBottom(mapBound.getHeight() - 1);

        hmi_gvp.getCenter().setX((short) ((mapBound.getWidth() - 1) / 2));
        hmi_gvp.getCenter().setY((short) ((mapBound.getHeight() - 1) / 2));

        mMapWidget.showWholeRoute();

        centerPoint = new HPDefine.HPWPoint();
        mapView.getCenter(1, centerPoint);
        mapView.setCursorMode(1);

        ornScaleIndex = mapView.getScaleIndex();
        if (ornScaleIndex > 4) {
            viewScaleIndex = 4;
        } else {
            viewScaleIndex = ornScaleIndex;
        }
    }

    public class HMIPSGetNearestInfo implements HPPOISearchAPI.HPPSGetNearestInfoInterface {
        /**
         * Callback for a nearest-name lookup; ulParam is the row to enrich. Row 0 has its road
         * name extended, and the start row (roadNums - 1) its start name, with district and place
         * name inside the bracket strings; then the list is asked to redraw. Calls are serialised
         * on routeDetailLst, and nothing changes when the name or the row text is empty.
         */
        @Override
        public void OnGetNearestInfo(int lRet, int ulParam, String out_puiName, int lDistrictID) {
            synchronized (routeDetailLst) {
                if (cldRoadInfos.size() > 0) {
                    long parentID = HMISearchUtils.getParentDistrictID(sysEnv, lDistrictID);
                    String districtName = HMIModeUtils.getAdaptiveDistrictName(sysEnv,
                            (int) parentID);
                    if (ulParam == 0) {
                        CldRoadInfo roadInfo = cldRoadInfos.get(0);
                        if (!TextUtils.isEmpty(roadInfo.getTmcInfo())) {
                            if (!TextUtils.isEmpty(out_puiName)) {
                                StringBuffer buffer = new StringBuffer()
                                        .append(roadInfo.getTmcInfo())
                                        .append(resources.getString(R.string.rodeinfo_leftbractket));
                                if (TextUtils.isEmpty(districtName)) {
                                    districtName = "";
                                }
                                buffer.append(districtName).append(out_puiName)
                                        .append(resources.getString(R.string.rodeinfo_rightbractket));
                                roadInfo.setTmcInfo(buffer.toString());
                                sendEmptyMessage(10047);
                            }
                        }
                    } else if (ulParam == roadNums - 1) {
                        CldRoadInfo roadInfo = cldRoadInfos.get(ulParam);
                        if (!TextUtils.isEmpty(roadInfo.getStartedInfo())) {
                            if (!TextUtils.isEmpty(out_puiName)) {
                                StringBuffer buffer = new StringBuffer()
                                        .append(roadInfo.getStartedInfo())
                                        .append(resources.getString(R.string.rodeinfo_leftbractket));
                                if (TextUtils.isEmpty(districtName)) {
                                    districtName = "";
                                }
                                buffer.append(districtName).append(out_puiName)
                                        .append(resources.getString(R.string.rodeinfo_rightbractket));
                                roadInfo.setStartedInfo(buffer.toString());
                                sendEmptyMessage(10047);
                            }
                        }
                    }
                }
            }
        }
    }

}
