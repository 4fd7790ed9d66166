package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cld.navi.mainframe.R;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.kclan.ktmc.CldKtmc;
import com.belbetra.kclan.ku.CldKUser;
import com.belbetra.kclan.ku.CldKUserInfo;
import com.belbetra.navicm.appframe.HMIFavoritesUtils;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.CldEventBean;
import com.belbetra.navicm.entity.CldEventDetailBean;
import com.belbetra.navicm.entity.CldNearByentity;
import com.belbetra.navicm.entity.GroupIndexData;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.entity.ViewLoad;
import com.belbetra.navicm.hotspot.HotSpot;
import com.belbetra.navicm.hotspot.HotSpotHelper;
import com.belbetra.navicm.kclan.ktmc.KClanKTMCHelper;
import com.belbetra.navicm.util.CldAKeyCall;
import com.belbetra.navicm.util.CldMyNewsgroup;
import com.belbetra.navicm.util.search.net.PoiEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import hmi.mapctrls.HPGlobalVars;
import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CM_Mode_B1 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId {
    private static final int POSITION_DESTINATION = 32;
    private static final int POSITION_PASSED = 31;
    private static final int POSITION_STARTED = 30;
    private static final String TAG = "B1";
    private static final int WIDGET_ID_BTN_AKEYCALL_CALL = 38;
    public static final int WIDGET_ID_BTN_BGMORE = 11;
    public static final int WIDGET_ID_BTN_BGMORE_ = 17;
    public static final int WIDGET_ID_BTN_BGMORE_T = 13;
    public static final int WIDGET_ID_BTN_BOTTOMCHOICE = 10;
    private static final int WIDGET_ID_BTN_CENTERCONTROL = 23;
    public static final int WIDGET_ID_BTN_COLLECTION = 19;
    public static final int WIDGET_ID_BTN_COLLECTION_T = 15;
    private static final int WIDGET_ID_BTN_CZMDRET = 1;
    public static final int WIDGET_ID_BTN_DESTINATION = 12;
    public static final int WIDGET_ID_BTN_FUCK = 20;
    public static final int WIDGET_ID_BTN_HT = 5;
    private static final int WIDGET_ID_BTN_LOAD = 35;
    public static final int WIDGET_ID_BTN_ORIGIN = 18;
    public static final int WIDGET_ID_BTN_ORIGIN_T = 14;
    private static final int WIDGET_ID_BTN_SUPENDED = 37;
    public static final int WIDGET_ID_BTN_SURROUNDING = 8;
    public static final int WIDGET_ID_BTN_THROUGH_TO = 16;
    private static final int WIDGET_ID_BTN_TRUE = 28;
    public static final int WIDGET_ID_BTN_XQ = 3;
    private static final int WIDGET_ID_IMG_BBOTTOM = 39;
    public static final int WIDGET_ID_IMG_BGBBOTTOM = 9;
    private static final int WIDGET_ID_IMG_BGBBOTTOM_ = 34;
    private static final int WIDGET_ID_IMG_DH = 25;
    private static final int WIDGET_ID_IMG_FROSTING = 22;
    public static final int WIDGET_ID_IMG_HT = 6;
    public static final int WIDGET_ID_IMG_LINE = 7;
    private static final int WIDGET_ID_IMG_ROADCONSTRUCTION = 33;
    public static final int WIDGET_ID_IMG_SURROUNDING = 21;
    public static final int WIDGET_ID_IMG_XQ = 4;
    private static final int WIDGET_ID_LAY_TITLE = 24;
    private static final int WIDGET_ID_LBL_ADD_ = 27;
    private static final int WIDGET_ID_LBL_ADD_TT = 26;
    private static final int WIDGET_ID_LBL_OFFLINELOAD = 36;
    public static final int WIDGET_ID_LBL_QX = 2;
    private static final int WIDGET_ID_LBL_SZZC = 29;

    private HFLabelWidget area_bottom_lbl;
    private HFButtonWidget btnTrue;
    protected String districtName;// 区域名
    private HPGlobalVars hp_gvp;
    private HFImageWidget imgBrowseIcon;
    private HFImageWidget imgSurrounding;
    HFImageWidget imgZoomIn;
    HFImageWidget imgZoomOut;
    private HFImageWidget imgline;
    private boolean isCilckBack;
    private boolean isGettingShareInfos;
    HFLayerWidget layBbottom;
    HFLayerWidget layBbottom_;
    HFLayerWidget layRoadConstruction;
    HFLayerWidget layTitle;
    HFLayerWidget layjsz;
    HFLayerWidget layjsz11;
    HFLayerWidget layjsz111;
    HFLayerWidget layqh;
    HFLayerWidget laywz;
    private HFLabelWidget lblSurrounding;
    private List<HotSpot> listHotSpots;
    private ArrayList<PoiEntity> netPoiList;
    private HPPOISearchAPI pPOISearchApi;
    HPRoutePlanAPI routePlanAPI;
    private boolean setKDistrictName;
    protected String sharePoiName;// 分享POI名称
    private String teambuyPoiName;
    private long teambuyX;
    private long teambuyY;
    private HFLabelWidget title_bottom_lbl;
    private HFLabelWidget title_top_lbl;
    HFButtonWidget zoomIn;
    HFButtonWidget zoomOut;
    private HMIModeUtils.HMIGlobalVars hmiGvp = null;
    private ArrayList<HPRoutePlanAPI.HPRPPosition> navigationHistorys = new ArrayList<>();
    private ArrayList<CldMyNewsgroup.RouteNewsinfo> mywholeRoutenews = new ArrayList<>();
    private CldEventInfo currentCldEventInfor = null;
    private CldEventBean currentCldEventBean = null;
    private CldKUserInfo kUserInfo = null;
    private HFImageWidget imgFunction = null;
    private HFLabelWidget lblStarNum = null;
    private HFLayerWidget layOfflineMaps = null;
    public String currentKcode = "";
    public String crossRoadsName = "";
    private int operateType = -1;
    private Resources resources = null;
    private int roadEventCount = 0;
    private GroupIndexData groupIndexData = null;
    private List<CldNearByentity> nearList = null;
    private HPSysEnv mSysEnv = null;
    private HFMapWidget mMapWidget = null;
    private HPMapView mMapView = null;
    public Timer timer = new Timer();
    TimerTask gpsGask = null;
    private CldEventDetailBean[] arrEvnetInfos = null;
    private ViewLoad viewLoad = null;
    private boolean isGetAear = false;
    private boolean isHotClick = false;
    private int currentDistrictId = 0;
    private String currentDistrictName = "";
    private HPDefine.HPWPoint mNearPoint = new HPDefine.HPWPoint();
    private HPDefine.HPWPoint mCurrentPonit = new HPDefine.HPWPoint();
    private int currentPosition = -2;
    CldAKeyCall cldAKeyCall = null;
    private InitializationBeansKey initializationBeansKey = null;
    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
    private int scaleIndex = -1;
    private int scale3DIndex = -1;
    private int currentScaleIndex = -1;
    private int currentScale3DIndex = -1;
    boolean istranslate = false;

    /**
     * 处理超时、收藏、详情、路线规划及路况更新等消息（仅在B1模式下）
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            HFModeWidget mode = HFModesManager.getCurrentMode();
            // Messages are acted on only while the current mode is named "B1"; anything delivered
            // after the user has left this mode is dropped without touching widgets.
            if (mode != null && !TextUtils.isEmpty(mode.getName()) && mode.getName().equals("B1")) {
                String poiName = (String) msg.obj;
                HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
                // The map centre is read before the switch, so the collect branches save the point
                // shown at the moment the message is handled, not the point where the request was
                // made.
                CM_Mode_B1.this.mMapView.getCenter(2, wPoint);
                poiName = NaviAppUtil.getPoiName(poiName);
                switch (msg.what) {
                    // Timeout only has an effect when no district name is known yet, when no name
                    // came back, or when the name equals the literal below. Otherwise a result has
                    // already arrived and the timeout is ignored.
                    case 10101:
                        if (CM_Mode_B1.this.districtName != null && poiName != null
                                && !poiName.equals("\u5730\u56fe\u4e0a\u7684\u70b9")) {
                            break;
                        }
                        HFModesManager.closeProgress();
                        // Clearing the flag lets a later share request start again after a
                        // timeout.
                        CM_Mode_B1.this.isGettingShareInfos = false;
                        Toast.makeText(NaviAppCtx.getCurrentContext(), NaviAppUtil.getString(R.string.timeout),
                                Toast.LENGTH_SHORT).show();
                        break;
                    // Success reply; arg1 selects the pending action: 0 collect, 1 open detail
                    // mode S6, 2 plan a route, 3 refresh the POI name label.
                    case 50000:
                        switch (msg.arg1) {
                            case 0:
                                System.out.println("\u6536\u85cf--");
                                if (HFModesManager.isShowingProgress()) {
                                    HFModesManager.closeProgress();
                                }
                                HMIFavoritesUtils.collectProcess(CM_Mode_B1.this, wPoint, poiName, 2);
                                break;
                            case 1: {
                                if (HFModesManager.isShowingProgress()) {
                                    HFModesManager.closeProgress();
                                }
                                Context ctx = CM_Mode_B1.this.getContext();
                                System.out.println("\u8be6\u60c5\u8be6\u60c5\u8be6\u60c5\u8be6\u60c5\u8be6\u60c511111");
                                String modeName = HFModesManager.getCurrentMode().getName();
                                System.out.println("ctxctxctxctxctx--" + ctx);
                                System.out.println("modeNamemodeName--" + modeName);
                                if (ctx != null) {
                                    Intent intent = new Intent(ctx, CM_Mode_S6.class);
                                    intent.putExtra("addr", CM_Mode_B1.this.area_bottom_lbl.getText().toString());
                                    intent.putExtra("poiNmame", poiName);
                                    HFModesManager.createMode(intent);
                                }
                                break;
                            }
                            case 2: {
                                int mCondition;
                                // A positive arg2 is an explicit route condition from the sender.
                                // Zero or negative falls back to the road-way choice stored in the
                                // settings bean.
                                if (msg.arg2 > 0) {
                                    mCondition = msg.arg2;
                                } else {
                                    mCondition = HMIMapSurround.getRoutePlanContion(
                                            CM_Mode_B1.this.initializationBeansKey.getSelectRoadWayValue());
                                }
                                System.out.println("msg.arg2---" + msg.arg2);
                                System.out.println("poiName ---" + poiName + "-----mCondition---" + mCondition);
                                CM_Mode_B1.this.planRoute(CM_Mode_B1.this.operateType, poiName, mCondition);
                                break;
                            }
                            case 3:
                                System.out.println("\u83b7\u53d6\u6210\u529f\u6210\u529f--updateDistrictOrPoiName  poiName--"
                                        + poiName);
                                CM_Mode_B1.this.updateDistrictOrPoiName(1, null, poiName, -1);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 50001:
                        System.out.println("\u83b7\u53d6\u5931\u8d251111----");
                        // Failure reply. The shared async tag is bumped and queued success
                        // messages are removed, so a late 50000 cannot run the same action a
                        // second time.
                        ViewLoad.curAsynTag++;
                        CM_Mode_B1.this.handler.removeMessages(50000);
                        switch (msg.arg1) {
                            case 0:
                                if (HFModesManager.isShowingProgress()) {
                                    HFModesManager.closeProgress();
                                }
                                HMIFavoritesUtils.collectProcess(CM_Mode_B1.this, wPoint, poiName, 2);
                                break;
                            case 1: {
                                if (HFModesManager.isShowingProgress()) {
                                    HFModesManager.closeProgress();
                                }
                                Context ctx = CM_Mode_B1.this.getContext();
                                System.out.println("ctxctxctxctxctx--" + ctx);
                                if (ctx != null) {
                                    Intent intent = new Intent(ctx, CM_Mode_S6.class);
                                    intent.putExtra("addr", CM_Mode_B1.this.area_bottom_lbl.getText().toString());
                                    intent.putExtra("poiNmame", poiName);
                                    HFModesManager.createMode(intent);
                                }
                                break;
                            }
                            case 2: {
                                int mCondition;
                                if (msg.arg2 > 0) {
                                    mCondition = msg.arg2;
                                } else {
                                    mCondition = HMIMapSurround.getRoutePlanContion(
                                            CM_Mode_B1.this.initializationBeansKey.getSelectRoadWayValue());
                                }
                                // On failure the route is planned with a null name, unlike the
                                // success path, which passes the looked-up name.
                                CM_Mode_B1.this.planRoute(CM_Mode_B1.this.operateType, null, mCondition);
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    case 50012: {
                        // 车速达到阈值时返回A1，否则15秒后再检查
                        NaviAppUtil.GPSInfo gpsInfo = NaviAppUtil.getGpsInfo();
                        if (gpsInfo != null) {
                            // At 5.0 or more the user is assumed to be driving and the mode
                            // returns to A1. The check is then not rescheduled, so polling stops
                            // there.
                            if (gpsInfo.dSpeed >= 5.0) {
                                HFModesManager.returnToMode("A1", 0);
                                break;
                            }
                            // Removing first keeps a single pending speed check; without it each
                            // pass could queue another 15 s message.
                            CM_Mode_B1.this.handler.removeMessages(50012);
                            CM_Mode_B1.this.handler.sendEmptyMessageDelayed(50012, 15000L);
                            break;
                        }
                        // With no GPS data yet the check is retried every 15 s until a fix is
                        // available.
                        CM_Mode_B1.this.handler.sendEmptyMessageDelayed(50012, 15000L);
                        break;
                    }
                    case 50013:
                        System.out.println("MSG_ID_UPDATE_RCMSG_ID_UPDATE_RC---");
                        // Duplicate queued refreshes are collapsed into this one. The refresh is
                        // not rescheduled here, so it runs once per send.
                        CM_Mode_B1.this.handler.removeMessages(50013);
                        // The road-condition update and the fellow-user view update are gated
                        // independently by their own settings.
                        if (CM_Mode_B1.this.initializationBeansKey.getRcmode()) {
                            CldKtmc.getInstance().update(2, 1, 1);
                        }
                        if (CM_Mode_B1.this.initializationBeansKey.isKValue()) {
                            CldKUser.getInstance().updateViewFellow();
                        }
                        break;
                    case 50015:
                        // Cancels any pending road-condition refresh as well as itself.
                        CM_Mode_B1.this.handler.removeMessages(50013);
                        CM_Mode_B1.this.handler.removeMessages(50015);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    public Handler handlerGps = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 100 redraws the satellite indicator; other message codes are ignored.
            if (msg.what == 100) {
                CM_Mode_B1.this.displayGPS();
                System.out.println("handlerhandler what");
            }
        }
    };

    int laywzTop = 0;
    int layqhTop = 0;

    @Override
    protected String getModeName() {
        return "B1.lay";
    }

    /**
     * 初始化布局及操作
     */
    @Override
    protected boolean onInit() {
        // The surround helper is told which mode is active before any view or control is built.
        HMIMapSurround.cuurrentModeId = 1;
        // The map view must exist before the controls and the display data are set up, because
        // both read from it.
        initMapView(); // 初始化地图
        animationReLayout();
        initControls();// 初始化
        initLayersId();

        HPMapAPI.HPMapSysSettings sysSettings = null;
        mMapView.getSysSettings(sysSettings, null);

        setDisplayData();

        isMapMax();

        cldAKeyCall = new CldAKeyCall(this.getApplication(), getContext());
        cldAKeyCall.SetAKeyCallurl("203.0.113.40", 7000);

        HMIModeUtils.displaySatelliteInfo(imgFunction, lblStarNum);

        initHeight();
        setArrowHeight();

        return true;
    }

    /**
     * 设置数据信息
     * */
    private void setDisplayData() {

        Object[] poiArray = getCurrentPOI();
        HPPOISearchAPI.HPPOI poi = null;
        int position = hmiGvp.position;

        // 处理传入的POI
        if (poiArray[0] != null) {
            // The thousands digit of position says what kind of object the first entry of poiArray
            // is. For example, 5003 / 1000 = 5 means a PoiEntity, 6xxx a CldEventInfo, 1xxx a
            // CldNearByentity, and any other value an HPPOI.
            if (position / 1000 == 5) {
                PoiEntity poiEntity = (PoiEntity) poiArray[0];
                isGetAear = true;
                updateDistrictOrPoiName(1, null,
                        poiEntity.getName(), -1);
                // Mode 1 writes the POI name line and mode 0 writes the district/address line, so
                // each source fills both labels.
                updateDistrictOrPoiName(0,
                        poiEntity.getAdress(), null, -1);

                poi = new HPPOISearchAPI.HPPOI();
                poi.setX(poiEntity.getCldX());
                poi.setY(poiEntity.getCldY());
            } else if (position / 1000 == 6) {
                currentCldEventInfor = (CldEventInfo) poiArray[0];
                if (hmiGvp.position / 1000 == 6 && currentCldEventInfor != null) {
                    displayEvent(currentCldEventInfor, currentCldEventInfor.Source, null);
                }

                poi = new HPPOISearchAPI.HPPOI();
                // Event start coordinates are narrowed to int to fit the HPPOI setters.
                poi.setX((int) currentCldEventInfor.Start.getX());
                poi.setY((int) currentCldEventInfor.Start.getY());
                // For events the current zoom scale is kept instead of being changed by centering.
                keepScaleSize();
            } else if (position / 1000 == 1) { // 周边搜索结果
                isGetAear = true;
                CldNearByentity cldNearByentity = (CldNearByentity) poiArray[0];
                updateDistrictOrPoiName(1, null,
                        cldNearByentity.getName(), -1);
                updateDistrictOrPoiName(0,
                        cldNearByentity.getDistrictName(), null, -1);

                poi = new HPPOISearchAPI.HPPOI();
                poi.setX(cldNearByentity.getPoiX());
                poi.setY(cldNearByentity.getPoiY());
            } else {
                poi = (HPPOISearchAPI.HPPOI) poiArray[0];
                if (poi != null) {
                    isGetAear = false;
                    // 设置定位的区域名、POI名称
                    String contentstr = getDistrictName(poi);
                    // A known crossroads name is prefixed to the POI name, e.g. "X" and "Y" become
                    // "X-Y".
                    if (crossRoadsName != null && crossRoadsName.length() > 0) {
                        updateDistrictOrPoiName(1, null,
                                crossRoadsName + "-" + poi.getName(), -1);
                    } else {
                        updateDistrictOrPoiName(1, null,
                                poi.getName(), -1);
                    }
                    updateDistrictOrPoiName(0,
                            contentstr, null, -1);
                }
            }
        } else { // 没有POI
            // With no POI passed in, the source mode decides what to show: 4 shows the clicked
            // hotspots, 36 centres on the stored teambuy point, and anything else shows the
            // current map centre with a "no result" title.
            switch (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE) {
            case 4:// 热点
                Intent intent = getIntent();
                if(intent != null){
                    List<HotSpot> hotSpots = HotSpotHelper.getInstance(getApplication()).getClickHotspots();
                    showHotSpot(hotSpots, true);
                    // More than one hotspot has no single name, so the title falls back to the "no
                    // result" text.
                    if(hotSpots != null && hotSpots.size() > 1){
                        updateDistrictOrPoiName(1, NaviAppUtil.getString(R.string.search_no_result), null, -1);
                        updateDistrictOrPoiName(2, null, null, -1);
                        return;
                    }
                }
                // Both hotspot and teambuy paths return early, skipping the map centering and the
                // delayed road-condition refresh below.
                return;
            case 36:
                HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
                wPoint.setX(teambuyX);
                wPoint.setY(teambuyY);
                getDistrictStr(wPoint,false);
                String poiname = NaviAppUtil.getPoiName(teambuyPoiName);
                updateDistrictOrPoiName(1, null, poiname, -1);
                // The teambuy point is set as the centre directly, because poi stays null on this
                // path.
                this.mMapView.setCenter(1, wPoint);
                this.mMapWidget.update(true);
                return;
            default:
                // 获取中心点坐标
                HPDefine.HPWPoint wPoint_ = new HPDefine.HPWPoint();
                this.mMapView.getCenter(2, wPoint_);
                System.out.println("setDisplayData--wPoint_.getX()--"
                        + wPoint_.getX() + "---wPoint_.getY()--"
                        + wPoint_.getY());

                updateDistrictOrPoiName(1,
                        NaviAppUtil.getString(R.string.search_no_result), null, -1);
                updateDistrictOrPoiName(2, null, null,-1);
                break;
            }
        }
        // Centering is skipped when coming from mode 5. It is also skipped when coming from mode
        // 30 with position -1 and a positive last point, which leaves the map on that last point.
        if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE != 5
                && (hmiGvp.position != -1 || hmiGvp.lastPoint.getX() <= 0L
                || hmiGvp.lastPoint.getY() <= 0L || HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE != 30)) {
            setMapCenter(poi);
        }
        // 路况模式下延时更新路况
        if (KClanKTMCHelper.isRcMode()) {
            // The road-condition refresh is delayed 3 s and handled as message 50013 in the
            // handler above.
            handler.sendEmptyMessageDelayed(50013, 3000L);
        }
    }

    /**
     * Looks up the district name for a POI's coordinates. It returns the result of getPoiName on
     * an empty string when poi is null or no positive district id is found.
     */
    private String getDistrictName(HPPOISearchAPI.HPPOI poi) {
        // isGetAear is reset on every call and set to true only when the lookup reports no result
        // (ret[0] <= 0).
        isGetAear = false;
        // 设置定位的区域名、POI名称
        String districtName = "";
        HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
        if (poi != null) {
            wPoint.setX(poi.getX());
            wPoint.setY(poi.getY());
            final HPDefine.HPLongResult lpDistrictID = new HPDefine.HPLongResult();
            int[] ret = HMISearchUtils.getDistrictIDByCoord(wPoint,lpDistrictID, 10042, null, false);
            if (ret[0] <= 0) {
                isGetAear = true;
            }

            // Only a positive district id is passed on to the name lookup.
            if (lpDistrictID != null && lpDistrictID.getData() > 0) {
                districtName = HMIModeUtils
                        .cnv_hmi_GetAdaptiveDistrictName(sysEnv, lpDistrictID.getData(), false);
            }
        }
        return NaviAppUtil.getPoiName(districtName);
    }
}
