/*
 * Runs the map screen whose mode name is "B1". On it the user looks at the point under the map
 * cursor, or steps through one item of a result list, and can then collect it, open its details,
 * share it, or use it as the start, destination or via point of a route. hmiGvp.position chooses
 * the source list by its thousands digit and the item by the remainder. getPoiTatal loads that
 * list before getCurrentPOI, priorPosition and nextPosition read it. Map events, gestures and
 * widget clicks become mode messages. Asynchronous name and district lookups report back through
 * handler and HMIOnMessageListener, which fill the labels via updateDistrictOrPoiName. onPause,
 * onReEnter and onClose save and restore center, list position and timers.
 */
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
import com.belbetra.cm.misc.CldLocator;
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
import android.util.Log;
import cnv.hf.widgets.HFWidgetEvent;
import com.belbetra.cm.norvitia.CldNorvitiaApi;
import com.belbetra.navicm.appframe.NaviApplication;
import com.belbetra.norvitia.CldNorvitiaInfo;
import hmi.mapctrls.HPMapEvent;
import hmi.packages.HPMathAPI;
import com.belbetra.kclan.ktmc.CldPoint;
import com.belbetra.navicm.entity.HPAddressBookItemBean;
import android.database.Cursor;
import com.belbetra.navicm.databases.CMDataBaseQuery;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.umeng.socialize.sso.UMSsoHandler;
import hmi.maptasks.HPMapTaskQueue;
import hmi.packages.HPVector2D;
import android.os.Bundle;
import cnv.hf.widgets.HFWidgetBound;
import com.belbetra.kclan.ktmc.CldEventDesc;
import com.belbetra.navicm.appframe.NaviAppBL;
import com.belbetra.navicm.entity.CldNearListBean;
import com.belbetra.navicm.entity.CldSharePosBean;
import com.belbetra.navicm.entity.CldShareTypeFactory;
import com.belbetra.navicm.extended.Hotline_ap;
import com.belbetra.navicm.kclan.uc.KClanUCHelper;
import com.belbetra.cm.share.CldUMengShare;
import com.belbetra.navicm.util.CldMyRouteNews;
import com.belbetra.wifiap.ProtocalData;
import com.belbetra.wifiap.WifiApOp;
import java.util.HashMap;
import android.view.KeyEvent;
import com.belbetra.cm.emode.EngineeringModeUtil;
import com.belbetra.kclan.ktmc.CldEventDetail;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.navicm.appframe.HMICoreRecall;
import com.belbetra.navicm.util.ActivityStackManager;
import com.belbetra.navicm.util.browse.WebBrowse;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import com.belbetra.navicm.util.CldOffLineMapHelper;
import java.util.regex.Pattern;
import cnv.hf.widgets.HFBaseWidget;
import com.belbetra.navicm.appframe.HMITypeCode;
import com.belbetra.ols.sap.bean.CldSapKBDParm.CldNearBean;
import com.belbetra.navicm.sap.CldSapBD;
import cnv.hf.widgets.HFModeActivity;
import com.belbetra.navicm.appframe.HMIGroupsCoupons;
import com.belbetra.navicm.appframe.HMIRouteUtils;
import hmi.packages.HPVoiceAPI;
import hmi.packages.HPGestureRecognizer;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;

public class CM_Mode_B1 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId {
    /**
     * The WIDGET_ID_* values below are the ids handed to HMIModeUtils.initControl in initControls
     * and matched by sender.getId() in HMIOnCtrlClickListener. The code passes the bare numbers in
     * both places, so changing an id here alone changes nothing; the literals at both sites must
     * be changed together with the layout.
     */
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

    /**
     * Address label "lbllk". Its text is sent as "addr" when opening S6. It is also used as the
     * area name when sharing, with districtName as the fallback when the label is empty.
     */
    private HFLabelWidget area_bottom_lbl;
    private HFButtonWidget btnTrue;// 确定按钮
    protected String districtName;// 区域名

    // 引用
    private HPGlobalVars hp_gvp;
    private HFImageWidget imgBrowseIcon;
    private HFImageWidget imgSurrounding;
    HFImageWidget imgZoomIn;
    HFImageWidget imgZoomOut;
    private HFImageWidget imgline;
    /**
     * Set when Back cancels a running route calculation. The route-failure message 10012 that
     * follows is then swallowed once, and the flag is cleared, so the user does not see a failure
     * they caused themselves.
     */
    private boolean isCilckBack;
    /**
     * True from getPoiAndDistrict until the share data is complete (10100), the 10 s timeout fires
     * (10101), or Back cancels the wait. While it is false, late 10100 results are ignored.
     */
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
    private HFLabelWidget lblSurrounding;// 周边搜索
    /**
     * Hot spots from the latest tap that hit more than one spot. Dialog 53 picks one of them by
     * index, and onDialogItemClick checks that index against this list's size.
     */
    private List<HotSpot> listHotSpots;
    private ArrayList<PoiEntity> netPoiList;
    private HPPOISearchAPI pPOISearchApi;
    HPRoutePlanAPI routePlanAPI;

    /**
     * Makes the district get appended to the K user place label at most once per shown user.
     * showHotSpot clears it for each new K user, and updateDistrictOrPoiName type 0 sets it after
     * appending.
     */
    private boolean setKDistrictName = false;
	
	/**
	 * 获取到的
	 */
	protected String sharePoiName;
    private String teambuyPoiName;

    // 团购参数
    private long teambuyX;
    private long teambuyY;
    private HFLabelWidget title_bottom_lbl;
    private HFLabelWidget title_top_lbl;// 地图选点文本标题
    HFButtonWidget zoomIn;
    HFButtonWidget zoomOut;
	
	/**
	 * TODO: 全局数据对象
	 */
	private HMIModeUtils.HMIGlobalVars hmiGvp = null;
	
	/**
	 * Rows of the navigation history table, filled by searchnavigationHistorys. It is the source
	 * list for positions in the 3000 range.
	 */
	private ArrayList<HPRoutePlanAPI.HPRPPosition> navigationHistorys =new ArrayList<HPRoutePlanAPI.HPRPPosition>();    // 导航历史
	private ArrayList<CldMyNewsgroup.RouteNewsinfo> mywholeRoutenews = new ArrayList<CldMyNewsgroup.RouteNewsinfo>(); 
	
	/**
	 * Event shown in the report panel or the road-construction panel. The detail fetch, message
	 * 10080 and click id 33 read its Source and ID, so it must be set before any of them runs.
	 */
	private CldEventInfo currentCldEventInfor = null;
    private CldEventBean currentCldEventBean = null;
    private CldKUserInfo kUserInfo = null;

	// 卫星
	private HFImageWidget imgFunction = null;
    private HFLabelWidget lblStarNum = null;
	private HFLayerWidget layOfflineMaps = null;// 离线地图浮层
    public String currentKcode = "";

    // 路口名称
    public String crossRoadsName = "";
	/**
	 * Role the current point takes when a route is planned: 0 start, 1 destination, 2 via point,
	 * as dispatched by planRoute. It stays -1 until a click or a dialog choice sets it.
	 */
	private int operateType = -1;
    private Resources resources = null;
	/**
	 * Item count for positions in the 6000 range. getPoiTatal takes it from the event bean in the
	 * intent, and nextPosition uses it as the upper bound.
	 */
	private int roadEventCount=0;			//交通实况事件个数

    private GroupIndexData groupIndexData = null;//地址簿信息
    private List<CldNearByentity> nearList = null;
    private HPSysEnv mSysEnv = null;
	// 地图 widget
	private HFMapWidget mMapWidget = null;
    private HPMapView mMapView = null;
    /**
     * Runs gpsGask. startTask replaces it with a new Timer on each call, and onClose cancels the
     * current one.
     */
    public Timer timer = new Timer();
    TimerTask gpsGask = null;
    private CldEventDetailBean[] arrEvnetInfos = null;
    private ViewLoad viewLoad = null;
    /**
     * Gate for actions that need the area known: details, nearby search and selecting the point.
     * District lookups and panning clear it. A lookup that finishes at once, or message 10042,
     * sets it again.
     */
    private boolean isGetAear = false;
    /**
     * True while a hot-spot panel replaces the normal layers. While it is set, the layers'
     * visibility tags are not overwritten, so leaving the spot can restore the earlier state.
     */
    private boolean isHotClick = false;
	/**
	 * Parent district of the shown area, together with currentDistrictName. Both are set from
	 * message 10042 and checked by updateOfflineMapPrompt.
	 */
	private int currentDistrictId = 0;
    private String currentDistrictName = "";

    // 记录中心点坐标
    private HPDefine.HPWPoint mNearPoint = new HPDefine.HPWPoint();
    /**
     * Cursor-center point (kind 2) saved in onPause. onReEnter recenters the map there unless the
     * screen is coming back from M22.
     */
    private HPDefine.HPWPoint mCurrentPonit = new HPDefine.HPWPoint();
    /**
     * hmiGvp.position saved in onPause. -2 means nothing to restore, so onReEnter only copies
     * values of -1 or more back into hmiGvp.position.
     */
    private int currentPosition = -2;
	
	// 一键通 相关变量
	CldAKeyCall   cldAKeyCall = null;
    private InitializationBeansKey initializationBeansKey = null;
    /**
     * UMeng social service. The share dialog hands it to CldUMengShare, and onActivityResult uses
     * it to route SSO login results.
     */
    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
    /**
     * User's 2D and 3D scale indexes, saved by keepScaleSize while an event list from origin 37 is
     * shown and restored by setScaleSize when above 0. The current* pair holds the scale used for
     * the event view, with 2 as its default.
     */
    private int scaleIndex = -1;
    private int scale3DIndex = -1;
    private int currentScaleIndex = -1;
    private int currentScale3DIndex = -1;

    /**
     * True while the map is being panned. The panning-start callback sets it; panning stop, key up
     * and taps clear it. Message 10022 and selecting a point wait until it is false.
     */
    boolean istranslate = false;

    /**
     * 处理超时、收藏、详情、路线规划及路况更新等消息（仅在B1模式下）
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message is dropped unless B1 is the current mode. Delayed posts that fire
            // after the user has left this screen therefore do nothing.
            HFModeWidget mode = HFModesManager.getCurrentMode();
            if (mode != null && !TextUtils.isEmpty(mode.getName()) && mode.getName().equals("B1")) {
                // msg.obj carries the POI name for the lookup results 50000 and 50001. For the
                // empty delayed messages it is null.
                String poiName = (String) msg.obj;
                HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
                // wPoint is the cursor point (center kind 2), the point the lookups were started
                // for. It is also the point that gets collected.
                CM_Mode_B1.this.mMapView.getCenter(2, wPoint);
                poiName = NaviAppUtil.getPoiName(poiName);
                switch (msg.what) {
                    // Share-info timeout, posted 10 s after getPoiAndDistrict starts. When a
                    // district name is already known and the POI name differs from the fixed
                    // escaped string compared here, nothing happens. Otherwise the progress
                    // closes, the wait ends and a timeout toast is shown.
                    case 10101:
                        if (CM_Mode_B1.this.districtName != null && poiName != null
                                && !poiName.equals("\u5730\u56fe\u4e0a\u7684\u70b9")) {
                            break;
                        }
                        HFModesManager.closeProgress();
                        CM_Mode_B1.this.isGettingShareInfos = false;
                        Toast.makeText(NaviAppCtx.getCurrentContext(), NaviAppUtil.getString(R.string.timeout),
                                Toast.LENGTH_SHORT).show();
                        break;
                    // Name lookup started by getPoiInfor has succeeded. The arg1 branches follow
                    // the same numbering as getPoiInfor's type: 0 collect, 1 open details in S6, 2
                    // plan a route, 3 refresh the title silently.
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
                                // A positive arg2 is used as the route condition.
                                // getPoiNameAndPlanRoute passes -1 for via points, so those fall
                                // back here to the road-way preference saved in the settings.
                                if (msg.arg2 > 0) {
                                    mCondition = msg.arg2;
                                } else {
                                    mCondition = HMIMapSurround.getClickRoutePlanContion(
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
                    // Lookup failed, but the requested action still runs with the name from
                    // msg.obj, and route planning gets a null name. Pending success messages are
                    // removed so a late success cannot repeat the action, and the shared
                    // ViewLoad.curAsynTag counter is bumped.
                    case 50001:
                        System.out.println("\u83b7\u53d6\u5931\u8d251111----");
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
                                    mCondition = HMIMapSurround.getClickRoutePlanContion(
                                            CM_Mode_B1.this.initializationBeansKey.getSelectRoadWayValue());
                                }
                                CM_Mode_B1.this.planRoute(CM_Mode_B1.this.operateType, null, mCondition);
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    case 50012: {
                        // 车速达到阈值时返回A1，否则15秒后再检查
                        CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();
                        // The check is only scheduled for a free map point (position -1). At a
                        // speed of 5.0 or more the screen goes back to A1 at once.
                        if (gpsInfo != null) {
                            if (gpsInfo.dSpeed >= 5.0) {
                                HFModesManager.returnToMode("A1", 0);
                                break;
                            }
                            // removeMessages keeps only one check pending, because clicks and map
                            // moves also post 50012.
                            CM_Mode_B1.this.handler.removeMessages(50012);
                            CM_Mode_B1.this.handler.sendEmptyMessageDelayed(50012, 15000L);
                            break;
                        }
                        // Without GPS info the check is just posted again for 15 s later.
                        CM_Mode_B1.this.handler.sendEmptyMessageDelayed(50012, 15000L);
                        break;
                    }
                    // Refreshes traffic events when traffic mode is on and the K user layer when
                    // that is enabled. It is posted 3 s after the map settles or after stepping
                    // through items.
                    case 50013:
                        System.out.println("MSG_ID_UPDATE_RCMSG_ID_UPDATE_RC---");
                        CM_Mode_B1.this.handler.removeMessages(50013);
                        if (CM_Mode_B1.this.initializationBeansKey.getRcmode()) {
                            CldKtmc.getInstance().update(2, 1, 1, 0);
                        }
                        if (CM_Mode_B1.this.initializationBeansKey.isKValue()) {
                            CldKUser.getInstance().updateViewFellow();
                        }
                        break;
                    // Sent while the map is still panning. It cancels a pending refresh, so the
                    // refresh only runs once the map rests.
                    case 50015:
                        CM_Mode_B1.this.handler.removeMessages(50013);
                        CM_Mode_B1.this.handler.removeMessages(50015);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Receives the ticks posted by gpsGask. Each displayGPS run schedules the next tick through
     * startTask, so the loop repeats about every second until cancelTask stops it.
     */
    public Handler handlerGps = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                CM_Mode_B1.this.displayGPS();
                System.out.println("handlerhandler what");
            }
        }
    };

    /**
     * Layout tops of laywz and layqh, read once by initHeight. setArrowHeight positions layqh
     * relative to them.
     */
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
        // Order matters here. initMapView sets mMapView, hmiGvp and the APIs used everywhere else.
        // initControls finds the widgets and, through getPoiTatal, loads the source list.
        // initLayersId runs displayLay, which reads intent extras that setDisplayData needs.
        // initHeight must read the layer tops before setArrowHeight moves layqh.
        HMIMapSurround.cuurrentModeId = 1;
        initMapView(); // 初始化地图
        animationReLayout();
        initControls();// 初始化
        initLayersId();

        HPMapAPI.HPMapSysSettings sysSettings = null;
        mMapView.getSysSettings(sysSettings, null);

        setDisplayData();

        updateZoomButtons();

        cldAKeyCall = new CldAKeyCall(this.getApplication(), getContext());
        // Sets the host and port the one-key call helper connects to.
        cldAKeyCall.SetAKeyCallurl("203.0.113.40", 7000);

        HMIModeUtils.displaySatelliteInfo(this);

        initHeight();
        setArrowHeight();

        return true;
    }

    /**
     * 设置数据信息
     * */
    private void setDisplayData() {

        // Resolves the item for hmiGvp.position. The type of poiArray[0] depends on the thousands
        // digit, so each branch below casts it accordingly.
        Object[] poiArray = getCurrentPOI();
        HPPOISearchAPI.HPPOI poi = null;
        int position = hmiGvp.position;

        // 处理传入的POI
        if (poiArray[0] != null) {
            // 5000 range: a network POI. Name and address come straight from the entity, so no
            // district lookup is needed and isGetAear is set at once.
            if (position / 1000 == 5) {
                PoiEntity poiEntity = (PoiEntity) poiArray[0];
                isGetAear = true;
                updateDistrictOrPoiName(1, null,
                        poiEntity.getName(), -1);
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
                poi.setX((int) currentCldEventInfor.Start.getX());
                poi.setY((int) currentCldEventInfor.Start.getY());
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
                // Remaining ranges give an HPPOI, and its district is looked up from its
                // coordinates. A crossing name from the intent becomes a prefix: crossing "Elm St"
                // with POI "Cafe" gives "Elm St-Cafe". jumpToS6 strips that prefix again.
                poi = (HPPOISearchAPI.HPPOI) poiArray[0];
                if (poi != null) {
                    isGetAear = false;
                    // 设置定位的区域名、POI名称
                    String contentstr = getDistrictName(poi);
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
            // No item: the origin action id decides what is shown.
            switch (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE) {
            case 4:// 热点
                Intent intent = getIntent();
                // Several tapped spots open the chooser dialog from showHotSpot, so the title
                // shows the no-result text and the panels reset. A single spot is centered by
                // showHotSpot itself.
                if(intent != null){
                    List<HotSpot> hotSpots = HotSpotHelper.getInstance(getApplication()).getClickHotspots();
                    showHotSpot(hotSpots, true);
                    if(hotSpots != null && hotSpots.size() > 1){
                        updateDistrictOrPoiName(1, NaviAppUtil.getString(R.string.search_no_result), null, -1);
                        updateDistrictOrPoiName(2, null, null, -1);
                        return;
                    }
                }
                return;
            // Group-buy point. displayLay has already read its coordinates and name from the
            // intent.
            case 36:
                HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
                wPoint.setX(teambuyX);
                wPoint.setY(teambuyY);
                getDistrictStr(wPoint,false);
                String poiname = NaviAppUtil.getPoiName(teambuyPoiName);
                updateDistrictOrPoiName(1, null, poiname, -1);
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
        // Skipped for origin 5, whose center displayLay already set. Also skipped for origin 30
        // with no item and a stored lastPoint, because displayLay already centered on that point.
        if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE != 5
                && (hmiGvp.position != -1 || hmiGvp.lastPoint.getX() <= 0L
                || hmiGvp.lastPoint.getY() <= 0L || HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE != 30)) {
            setMapCenter(poi);
        }
        // 路况模式下延时更新路况
        if (KClanKTMCHelper.isRcMode()) {
            // In traffic mode the traffic data is refreshed 3 s later.
            handler.sendEmptyMessageDelayed(50013, 3000L);
        }
    }

    /**
     * Looks up the district id for the POI coordinates and returns its adaptive name. It passes
     * 10042, the id OnHandleMessage handles as a district update. A ret[0] of 0 or less marks the
     * area as known at once; otherwise isGetAear stays false until that message arrives. With a
     * null POI or an id of 0 no name is fetched.
     */
    private String getDistrictName(HPPOISearchAPI.HPPOI poi) {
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

            if (lpDistrictID != null && lpDistrictID.getData() > 0) {
                districtName = HMIModeUtils
                        .cnv_hmi_GetAdaptiveDistrictName(sysEnv, lpDistrictID.getData(), false);
            }
        }
        return NaviAppUtil.getPoiName(districtName);
    }

    private static int[] $SWITCH_TABLE$com$cld$navicm$hotspot$HotSpot$HotSpotType;
 	
	/**
	 * Panning start: marks the map as moving and the area as unknown, so selecting, details and
	 * nearby search wait until the next lookup completes.
	 */
	public class HMIOnPanningStartInterface implements HPMapEvent.HPOnPanningStartInterface{

		@Override
		public boolean OnPanningStart(){
			Log.i("B1", "OnPanningStart");
			System.out.println("HMIOnPanningStartInterfaceHMIOnPanningStartInterface--");
			System.out.println("HMIOnPanningStartInterfaceHMIOnPanningStartInterface--");
			istranslate = true;
			isGetAear = false;
			return false;
		}
	}
     
 	/**
 	 * 地图平移结束事件，地图停止移动时会调用此函数
 	 */
 	public class HMIOnPanningStopInterface implements HPMapEvent.HPOnPanningStopInterface {

 		@Override
 		public int OnPanningStop() {
 			// Posts mode message 10022. HMIOnMessageListener answers it by refreshing name and
 			// district for the new center once istranslate is false.
 			Log.i("B1", "OnPanningStop");
 			istranslate = false;
 			System.out.println("HMIOnPanningStopInterfaceHMIOnPanningStopInterface--");
 			System.out.println("HMIOnPanningStopInterfaceHMIOnPanningStopInterface--");
 			HFModesManager.sendMessage(null, 10022, 0, null);
 			return 0;
 		}

 	}

	public class HmiOnKeyDownInterface  implements HPMapEvent.HPOnKeyDownInterface {
		@Override
		public int OnKeyDown(HPWidgetEvent.HPWidgetEventArgument eventArgument) {
			System.out.println("OnKeyDownOnKeyDown");
			return 0;
		}
	}

    /**
     * Key up ends any move and posts 10022, the same refresh that panning stop triggers.
     */
    public class HmiOnKeyUpInterface implements HPMapEvent.HPOnKeyUpInterface {

        @Override
        public int OnKeyUp(HPWidgetEvent.HPWidgetEventArgument arg0) {
            System.out.println("OnKeyUpOnKeyUpOnKeyUpOnKeyUp");
            istranslate = false;
            HFModesManager.sendMessage(null, 10022, 0, null);
            return 0;
        }
    }

    /**
     * Shows one hot spot and returns whether its type was handled. For K users and events with
     * shouldMoveMap set, the map is centered on the user's position or the event's start point.
     */
    private boolean showHotSpot(HotSpot hotSpot, boolean shouldMoveMap) {
        boolean retVal = false;
        long x = 0;
        long y = 0;

        // The case labels are the type's position in HotSpotType counted from 1 (2 K fellow, 3
        // report, 4 traffic, 5 video); any other type falls to default and nothing is shown.
        switch (hotSpot.getType().ordinal() + 1) {
            // 车友
            case 2:
                enterHotSpotMode();
                final CldKUserInfo kUserInfo = (CldKUserInfo) hotSpot.getData();
                if (kUserInfo != null) {
                    setKDistrictName = false;
                    // Clearing setKDistrictName lets the district be appended once for this user.
                    x = kUserInfo.Position.X;
                    y = kUserInfo.Position.Y;
                    displayKFellowInfo(hotSpot);
                    retVal = true;
                }
                break;
            // 监控和事件
            case 3:
            case 4:
                enterHotSpotMode();
                // Report spots and road-event spots both go through displayEvent, which picks the
                // panel from the event's Source.
                currentCldEventInfor = (CldEventInfo) hotSpot.getData();
                x = currentCldEventInfor.Start.getX();
                y = currentCldEventInfor.Start.getY();
                displayEvent(currentCldEventInfor, currentCldEventInfor.Source,
                        null);
                retVal = true;
                NaviAppUtil.onUmengEvent("CMRC_CLICK");

                break;
            case 5:
                final CldNorvitiaInfo itsInfo = (CldNorvitiaInfo) hotSpot.getData();
                CldNorvitiaApi.showNorvitiaVideo(getContext(), itsInfo);
                retVal = true;
                break;
            default:
                retVal = false;
        }
        if (retVal && shouldMoveMap) {
            HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
            wPoint.setX(x);
            wPoint.setY(y);
            mMapView.setCenter(1, wPoint);
            mMapWidget.update(true);
        }
        setArrowHeight();
        return retVal;
    }

    /**
     * Clears data of the previously shown spot, then shows a single spot directly or lists several
     * in dialog 53. That dialog's choice comes back to onDialogItemClick.
     */
    private void showHotSpot(List<HotSpot> list, boolean shouldMoveMap) {
        if (list == null || list.size() <= 0) {
            return;
        }
        currentCldEventBean = null;
        currentCldEventInfor = null;
        kUserInfo = null;
        listHotSpots = list;
        if (1 == list.size()) {
            showHotSpot(list.get(0), shouldMoveMap);
        } else {//显示多个Icon
            updateDistrictOrPoiName(2, null, null, -1);
            HMIModeUtils.showAlert(getContext(), "你要查看的是", null, listHotSpots.toArray(), this, 53, -1, true);
        }
    }

    /**
     * Saves the three menu layers' visibility in their tags only on the first entry. Moving from
     * spot to spot thus does not overwrite the state that leaveHotSpotMode restores later.
     */
    private void enterHotSpotMode() {
        if (!isHotClick) {
            layjsz.setTag(layjsz.getVisible());
            layjsz11.setTag(layjsz11.getVisible());
            layjsz111.setTag(layjsz111.getVisible());
            isHotClick = true;
        }
        layjsz.setVisible(false);
        layjsz11.setVisible(false);
        layjsz111.setVisible(false);
        laywz.setVisible(false);
    }

    /**
     * Hides every detail panel, shows the location panel and restores the menu layers through
     * disIsDisplayJsz, which also clears isHotClick.
     */
    private void leaveHotSpotMode() {
        layBbottom.setVisible(false);
        layBbottom_.setVisible(false);
        layRoadConstruction.setVisible(false);
        laywz.setVisible(true);
        disIsDisplayJsz();
    }

    /**
     * Fills the K user panel. Name, speed and charm value come from the user info, and the place
     * starts as the district name. The distance runs from the kind-0 map center to the user's
     * position.
     */
    private void displayKFellowInfo(HotSpot hotSpot) {
        layBbottom_.setVisible(false);
        layBbottom.setVisible(true);
        kUserInfo = (CldKUserInfo) hotSpot.getData();
        HFImageWidget imgKDistanse = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgKDistanse");
        HFLabelWidget lblDistanse = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblDistanse");
        HFLabelWidget lblName = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblName");
        HFLabelWidget lblSpeed = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblSpeedDisplay");
        HFLabelWidget lblCharmvalue = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblCharmvalue");
        HFLabelWidget lblPlace = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblPlace");
        System.out.println("k友 111hotSpot.getDefaultImgData()---" + hotSpot.getDefaultImgData());
        // 地区
        HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
        wPoint.setX(kUserInfo.Position.X);
        wPoint.setY(kUserInfo.Position.Y);
        String areastr = getDistrictStr(wPoint, false);
        // Silent lookup (type 3). Its success message calls updateDistrictOrPoiName(1), which
        // merges the POI into the place label: place "Downtown" and POI "Cafe" give
        // "Cafe(Downtown)".
        getPoiInfor(wPoint, 3, -1);
        HPDefine.HPWPoint cPoint = new HPDefine.HPWPoint();
        sysEnv.getMapView().getCenter(0, cPoint);
        HPMathAPI mathAPI = sysEnv.getMathAPI();
        float distance = (float) mathAPI.getLengthByMeter((int) kUserInfo.Position.X, (int) kUserInfo.Position.Y,
                (int) cPoint.getX(), (int) cPoint.getY());
        // The labels are only filled when lblName exists. The top title follows the user name only
        // while it is visible.
        if (lblName != null) {
            if (!TextUtils.isEmpty(kUserInfo.BaseInfo.UserName)) {
                lblName.setText(kUserInfo.BaseInfo.UserName);
                if (title_top_lbl.getVisible()) {
                    title_top_lbl.setText(kUserInfo.BaseInfo.UserName);
                }
            }
            lblSpeed.setText("速度" + " : "
                    + HMIModeUtils.getKspeed(kUserInfo.Position.AvgSpeed)
                    + "km/h");
            lblCharmvalue.setText("魅力值" + " : "
                    + kUserInfo.BaseInfo.CharmValue);

            lblPlace.setText("");
            lblPlace.setText(areastr);
            HMIModeUtils.setWidgetDrawable(imgKDistanse, ((Integer) hotSpot.getDefaultImgData()).intValue());
            lblDistanse.setText(NaviAppUtil.meterDisToString((int) distance, false));
        }
    }

    /**
     * Caches the system environment and the APIs, puts the map into cursor mode 1, and registers
     * this screen's map-event and gesture listeners on the global map event. onClose removes only
     * the panning listeners.
     */
    private boolean initMapView() {
        resources = getContext().getResources();
        HMIModeUtils.currentModeId = 1;
        mSysEnv = ((NaviApplication) getApplication()).getSysEnv();
        routePlanAPI = mSysEnv.getRoutePlanAPI();
        mMapWidget = getMapWidget();
        pPOISearchApi = mSysEnv.getPOISearchAPI();
        if (mMapWidget != null) {
            mMapView = mMapWidget.getMapView();
            mMapView.setCursorMode(1);
        }
        hmiGvp = (HMIModeUtils.HMIGlobalVars) mSysEnv.getHmiGvp();
        routePlanAPI = sysEnv.getRoutePlanAPI();
        initializationBeansKey = HMIModeUtils.initializationBeansKey;
        hp_gvp = mSysEnv.getGlobalVars();
        HPMapEvent hPMapEvent = hp_gvp.getMapEvent();
        hPMapEvent.setOnPanningStartInterface(new HMIOnPanningStartInterface());
        hPMapEvent.setOnPanningStopListener(new HMIOnPanningStopInterface());
        hPMapEvent.setOnKeyUpListener(new HmiOnKeyUpInterface());
        hPMapEvent.setOnKeyDownListener(new HmiOnKeyDownInterface());
        hPMapEvent.setOnTouchListener(new OnToucnListener());
        hp_gvp
                .setGestureRecognizerListener(new onGestureRecognizeListener());
        return true;
    }

     /**
      * Redraws the map on touch subtype 2. It returns false in every case.
      */
     protected class OnToucnListener implements HPMapEvent.HPOnToucnInterface {
		
		@Override
		public boolean OnTouch(HPWidgetEvent.HPWidgetEventArgument eventArgument) {
			if (eventArgument.getEventSubtype() == 2) {
				// 触摸地图更新
				HMIModeUtils.updateMap();
			}
			return false;
		}
	}

    /**
     * Opens the S6 details screen only once the area is known and the map is at rest; otherwise it
     * shows a toast.
     */
    private void jumpToS6() {
        getContext();
        if (isGetAear && !istranslate) {
            Intent intent = new Intent(getActivity(), CM_Mode_S6.class);
            System.out.println("3333333333333333333333333");
            HPDefine.HPWPoint cPoint = new HPDefine.HPWPoint();
            mMapView.getCenter(2, cPoint);
            boolean isExistPoi = NaviAppCtx.isOfflineMapExist(cPoint, null);
            String poiStr = title_bottom_lbl.getText().toString();
            System.out.println("WIDGET_ID_IMG_BGBBOTTOM--isExistPoi--" + isExistPoi);
            // With offline data for the cursor point, the shown name is used. A name containing
            // the crossing name is cut after its first dash: "Elm St-Cafe" becomes "Cafe".
            if (isExistPoi) {
                intent.putExtra("addr", area_bottom_lbl.getText().toString());
                if (!TextUtils.isEmpty(poiStr)) {
                    if (!TextUtils.isEmpty(crossRoadsName) && poiStr.contains(crossRoadsName)) {
                        intent.putExtra("poiNmame", poiStr
                                .substring(poiStr.indexOf("-") + 1));
                    } else {
                        intent.putExtra("poiNmame", poiStr);
                    }
                } else {
                    intent.putExtra("poiNmame", NaviAppUtil.getPoiName(poiStr));
                }
                HFModesManager.createMode(intent);
            } else if (!HMIModeUtils.isPromptNoNet()) {
                System.out.println("WIDGET_ID_IMG_BGBBOTTOM--currentPoiHaveName--" + currentPoiHaveName());
                if (currentPoiHaveName()) {
                    intent.putExtra("addr", area_bottom_lbl.getText().toString());
                    if (!TextUtils.isEmpty(crossRoadsName) && poiStr.contains(crossRoadsName)) {
                        intent.putExtra("poiNmame", poiStr
                                .substring(poiStr.indexOf("-") + 1));
                    } else {
                        intent.putExtra("poiNmame", poiStr);
                    }
                    HFModesManager.createMode(intent);
                } else {
                    HMIModeUtils.switchToOfflineOrOnLine(isExistPoi);
                    getPoiInfor(null, 1, -1);
                }
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.getdatestring), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds the click listener, finds the widgets and labels the rest of the class uses, sets the
     * initial layer visibility, and sets up list arrows and view toggle from hmiGvp.position and
     * the view mode.
     */
    protected void initControls() {
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
        HMIModeUtils.initCommonControls(this, listener);
        HMIModeUtils.initControl(21, this, "imgSurrounding", null, true, true);
        lblSurrounding = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblSurrounding");
        HMIModeUtils.initControl(1, this, "btnReturn", listener, true, true);
        HMIModeUtils.initControl(20, this, "btnFuck", listener, true, true);
        HMIModeUtils.initControl(25, this, "imgDH", listener, true, true);
        HMIModeUtils.initControl(26, this, "lblAdd_TT", null, true, true);
        HMIModeUtils.initControl(27, this, "lblAdd_", null, true, true);
        HFLabelWidget lblPoi = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblPoi");
        if (lblPoi != null)
            lblPoi.setVisible(false);
        imgBrowseIcon = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgBrowseIcon");
        if (imgBrowseIcon != null) {
            imgBrowseIcon.setVisible(false);
        }

        HFImageWidget imgDH = (HFImageWidget) HMIModeUtils
                .findWidgetById(this, 25);
        HFButtonWidget btnFuck = (HFButtonWidget) HMIModeUtils
                .findWidgetById(this, 20);
        imgFunction = (HFImageWidget) HMIModeUtils.findWidgetByName(this,
                "imgFunction");
        lblStarNum = (HFLabelWidget) HMIModeUtils.findWidgetByName(this,
                "lblStarNum");
        layjsz = findLayerByName("layjsz");
        layjsz111 = findLayerByName("layjsz111");
        layBbottom = findLayerByName("layBbottom");
        if (layBbottom != null)
            layBbottom.setVisible(false);
        layBbottom_ = findLayerByName("layBbottom_");
        if (layBbottom_ != null)
            layBbottom_.setVisible(false);
        layRoadConstruction = findLayerByName("layRoadConstruction");
        if (layRoadConstruction != null)
            layRoadConstruction.setVisible(false);
        layqh = findLayerByName("layqh");
        laywz = findLayerByName("laywz");
        int viewModeId = mMapView.getViewMode();
        int position = hmiGvp.position;

        // position -1 is a free map point: the arrow bar and the title are hidden and the
        // navigation icon gets a fixed drawable.
        if (position == -1) {
            if (layqh != null)
                layqh.setVisible(false);
            if (imgDH != null)
                HMIModeUtils.setWidgetDrawable(imgDH, 40860);
            HMIModeUtils.initLayer(24, this, "layTitle", false);
        } else {
            // getPoiTatal also loads the chosen source list that getCurrentPOI reads later. The
            // arrows follow position % 1000: with 5 items, position 2004 leaves only Before
            // enabled; with one item both are disabled.
            int maxNum = getPoiTatal();
            if (maxNum > 1) {
                if ((hmiGvp.position % 1000) == 0) {
                    HMIModeUtils.initControl(3, this, "btnBefore", listener, true, false);// 上一条
                    HMIModeUtils.initControl(5, this, "btnAfter", listener, true, true);// 下一条
                } else if ((hmiGvp.position % 1000) == maxNum - 1) {
                    HMIModeUtils.initControl(3, this, "btnBefore", listener, true, true);// 上一条
                    HMIModeUtils.initControl(5, this, "btnAfter", listener, true, false);// 下一条
                } else {
                    HMIModeUtils.initControl(3, this, "btnBefore", listener, true, true);// 上一条
                    HMIModeUtils.initControl(5, this, "btnAfter", listener, true, true);// 下一条
                }
            } else {
                HMIModeUtils.initControl(3, this, "btnBefore", listener, true, false);// 上一条
                HMIModeUtils.initControl(5, this, "btnAfter", listener, true, false);// 下一条
            }
            if (imgDH != null) {
                // The navigation icon reflects the view mode: modes 0, 1 and 2 each have their own
                // drawable.
                switch (viewModeId) {
                    case 0:
                        HMIModeUtils.setWidgetDrawable(imgDH, 40840);
                        break;
                    case 1:
                        HMIModeUtils.setWidgetDrawable(imgDH, 40850);
                        break;
                    case 2:
                        HMIModeUtils.setWidgetDrawable(imgDH, 40852);
                        break;
                }
                mMapWidget.update(true);
            }
            HMIModeUtils.initLayer(24, this, "layTitle", true);
        }
        if (imgDH != null && btnFuck != null) {
            // In view mode 2 with a list item, the view toggle is disabled. Its click handler only
            // switches between modes 0 and 1.
            if (viewModeId != 2) {
                imgDH.setEnabled(true);
                btnFuck.setEnabled(true);
            } else {
                if (position == -1) {
                    imgDH.setEnabled(true);
                    btnFuck.setEnabled(true);
                } else {
                    imgDH.setEnabled(false);
                    btnFuck.setEnabled(false);
                }
            }
        }
        HMIModeUtils.initControl(8, this, "btnSurrounding", listener, true, true);
        HMIModeUtils.initControl(9, this, "imgBGBbottom", listener, true, true);
        HMIModeUtils.initControl(29, this, "lblszzc", listener, true, false);

        title_top_lbl = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblszzc");
        title_bottom_lbl = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lbldtz");
        area_bottom_lbl = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lbllk");
        imgSurrounding = (HFImageWidget) HMIModeUtils.findWidgetById(this, 21);
        layTitle = HMIModeUtils.findLayerById(this, 24);
        HMIModeUtils.initControl(201301061, this, "imgScale", null);
        HMIModeUtils.initControl(11, this, "btnBGMore", listener, true, true);
        HMIModeUtils.initControl(12, this, "btnDestination", listener, true, true);
        layjsz11 = findLayerByName("layjsz11");
        if (layjsz11 != null)
            layjsz11.setVisible(false);
        HMIModeUtils.initControl(17, this, "btnBGMore_", listener, true, true);
        HMIModeUtils.initControl(18, this, "btnOrigin", listener, true, true);
        HMIModeUtils.initControl(19, this, "btnCollection", listener, true, true);
        if (layjsz111 != null)
            layjsz111.setVisible(false);
        imgline = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgline");
        HMIModeUtils.initControl(13, this, "btnBGMore_T", listener, true, true);
        HMIModeUtils.initControl(14, this, "btnOrigin_T", listener, true, true);
        HMIModeUtils.initControl(15, this, "btnCollection_T", listener, true, true);
        HMIModeUtils.initControl(16, this, "btnThrough_To", listener, true, true);
        HMIModeUtils.initControl(2, this, "btnRe", listener, true, true);
        HMIModeUtils.initControl(10, this, "btnChoice", listener, true, true);
        HMIModeUtils.initControl(28, this, "btnTrue", listener, true, true);
        HMIModeUtils.initControl(33, this, "imgRoadConstruction", listener, true, true);
        HMIModeUtils.initControl(34, this, "imgBGBbottom_", listener, true, true);
        HMIModeUtils.initControl(39, this, "imgBbottom", listener, true, true);
        btnTrue = (HFButtonWidget) HMIModeUtils.findWidgetById(this, 28);
        setOnMessageListener(new HMIOnMessageListener());
        // Counts open B1 instances in the shared mode map. onClose decrements the count and never
        // lets it go below 0.
        if (CM_Mode_A1.modeMap.containsKey("B1")) {
            String countB1 = CM_Mode_A1.modeMap.get("B1");
            int count = NaviAppUtil.parseInt(countB1);
            ++count;
            CM_Mode_A1.modeMap.put("B1", String.valueOf(count));
        } else {
            CM_Mode_A1.modeMap.put("B1", String.valueOf(1));
        }

        HMIModeUtils.initControl(36, this, "lblOfflineMaps2", listener);
        HMIModeUtils.initControl(37, this, "btnSuspended", listener);
        // layOfflineMaps starts hidden. Only updateOfflineMapPrompt shows it.
        layOfflineMaps = HMIModeUtils.findLayerByName(this, "layOfflineMaps");
        layOfflineMaps.setVisible(false);
        displayOfflineContext();

        HMIModeUtils.initControl(38, this, "btnKeyCall", listener, true, true);

        zoomIn = (HFButtonWidget) HMIModeUtils.findWidgetByName(this, "btnZoomIn");
        zoomOut = (HFButtonWidget) HMIModeUtils.findWidgetByName(this, "btnZoomOut");
        imgZoomIn = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgZoomIn");
        imgZoomOut = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgZoomOut");
    }
	
	/**
	 * Applies the origin-dependent visibility, slides layjsz in over 500 ms from an offset of
	 * minus its width, and stores each menu layer's visibility in its tag. disIsDisplayJsz casts
	 * these tags to Boolean, so they must be set here before any hot-spot exit.
	 */
	protected void initLayersId() {
		displayLay();
		
		if (layjsz.getVisible()) {
			layjsz.startTranslateAnimation(-layjsz.getBound().getWidth(), 0, 0, 0, 500, null, null);
		}
		// From a hot-spot origin the tag is forced to true, so leaving the spot shows the menu. A
		// layjsz that is hidden at this point is treated as hot-spot mode already.
		if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 4){
			if(!layjsz.getVisible()){
				isHotClick = true;
				
			}
			
			layjsz.setTag(true);
		}else{
			layjsz.setTag(layjsz.getVisible());
		}
		layjsz11.setTag(layjsz11.getVisible());
		layjsz111.setTag(layjsz111.getVisible());

	}
		
	/**
	 * Undoes what onInit and onReEnter set up: the B1 count, the panning listeners, map updates,
	 * the speed check, the GPS ticks and pending lookup results. It then records the center for
	 * the next visit.
	 */
	@Override
	protected boolean onClose() {
		if(CM_Mode_A1.modeMap.containsKey("B1"))
		{
			String countB1 = CM_Mode_A1.modeMap.get("B1");
			if(countB1!=null&&countB1.length()>0)
			{
				int i = NaviAppUtil.parseInt(countB1);
				if(i>0)
				{
					i=i-1;
					CM_Mode_A1.modeMap.put("B1", String.valueOf(i));
				}
			}
		}
		// Only the two panning listeners are detached. The other map-event and gesture listeners
		// stay registered.
		HPGlobalVars hp_gvp = mSysEnv.getGlobalVars();
		HPMapEvent hPMapEvent = hp_gvp.getMapEvent();
		if (hPMapEvent != null) {
			hPMapEvent.setOnPanningStartInterface(null);
			hPMapEvent.setOnPanningStopListener(null);
		}
		mMapWidget.onPause();
		// The speed check only runs for a free map point, so only then is there a message to
		// remove.
		if(hmiGvp.position == -1){
			handler.removeMessages(50012);
		}
		cancelTask();
		timer.cancel();
		hmiGvp.fromModeName = "";
		handler.removeMessages(50000);
		handler.removeMessages(50001);
		
		// The kind-1 center is kept in hmiGvp.lastPoint. displayLay recenters there for origins 30
		// and 40 when no item is shown.
		HPDefine.HPWPoint pt = new HPDefine.HPWPoint();
		mMapView.getCenter(1, pt);
		hmiGvp.lastPoint.setX(pt.getX());
		hmiGvp.lastPoint.setY(pt.getY());
		
		return true;
	}
		
	/**
	 * 设值全局变量
	 */
	public void setMapCenter(HPPOISearchAPI.HPPOI poi) {
		
		// hmiGvp.currentPosition is the remembered item point, and priorPosition and nextPosition
		// zero it so the new item is taken. When unset, it takes the POI point if either
		// coordinate is positive, otherwise the current center. pt stays zero unless the center
		// branch filled it, so the map is then centered on currentPosition: POI (1200, 3400) with
		// an unset position recenters to (1200, 3400).
		HPDefine.HPWPoint pt = new HPDefine.HPWPoint();
		
		if (hmiGvp.currentPosition.getX() <= 0 && hmiGvp.currentPosition.getY() <= 0) {
			if (poi != null
					&& (poi.getX() > 0 || poi.getY() > 0)) {
				hmiGvp.currentPosition.setX(poi.getX());
				hmiGvp.currentPosition.setY(poi.getY());
			} else {
				mMapView.getCenter(1, pt);
				hmiGvp.currentPosition.setX((int) pt.getX());
				hmiGvp.currentPosition.setY((int) pt.getY());
				
				mMapView.setCenter(1, pt);
				mMapWidget.update(true);
			}
		}
		if (pt != null && pt.getX() <= 0) {
			pt.setX(hmiGvp.currentPosition.getX());
			pt.setY(hmiGvp.currentPosition.getY());
			
			mMapView.setCenter(1, pt);
			mMapWidget.update(true);
		}
		
	}

	/**
	 * 获得当前点信息
	 */
	private Object[] getCurrentPOI(){
			
			// Returns a one-element array whose element type depends on the range: CldNearByentity
			// (1000), PoiEntity (5000), CldEventInfo (6000), HPPOI otherwise. An index outside the
			// list gives a null element. In the 5000 range, and for a null entry in the 6000
			// range, null itself is returned.
			Object[] objectValue =new Object[1]; 
			HPPOISearchAPI poiSearchApi = mSysEnv.getPOISearchAPI();
			int position = hmiGvp.position;

			if (position >= 0) {
				if (position/1000 == 1) {

					// nearList comes from getPoiTatal. position is reduced to the index within the
					// list: 1002 gives 2.
					int maxNum = nearList.size();
					position = position % 1000;
					if (position >= 0 && position < maxNum) {
						CldNearByentity entity = nearList.get(position);
						objectValue[0] = entity;
						return objectValue;
					}
				} else if (position/1000 == 4) {
					// The 4000 range reads result list 7 of the POI search API.
					int maxNum = pPOISearchApi.getResultNum(7);
					position = position % 1000;
					if (position >= 0 && position < maxNum) {
						HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
						HPPOISearchAPI.HPPOIDescription description = new HPPOISearchAPI.HPPOIDescription();
						pPOISearchApi.getNARItem(position, 1, poi, description);
						objectValue[0] = poi;
						return objectValue;
					}
				} else if (position/1000 == 2) {
					position = position % 1000;
					int maxNum = groupIndexData.getAddressList().size();
					if (position >= 0 && position < maxNum) {
						HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
						HPAddressBookItemBean addressbookItem = groupIndexData.getAddressList().get(position);
						poi.setX((int)addressbookItem.getAddressPointX());
						poi.setY((int)addressbookItem.getAddressPointY());
						poi.setName(addressbookItem.getAddressName());
						objectValue[0] = poi;
						return objectValue;
					}
				} else if (position/1000 == 3) {
					position = position % 1000;
					if (position >= 0 && position < navigationHistorys.size()) {
						HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
						HPRoutePlanAPI.HPRPPosition postion = navigationHistorys.get(position);
						poi.setX((int)postion.getPoint().getX());
						poi.setY((int)postion.getPoint().getY());
						poi.setName(postion.getName());
						objectValue[0] = poi;
						return objectValue;
					}
				}else if (position/1000 == 5 ) {
					position = position % 1000;
					if (position >= 0 && netPoiList != null && position < netPoiList.size() ) {
						PoiEntity entity = netPoiList.get(position);
						objectValue[0] = entity;
						return objectValue;
					}
					return null;
				}else if(position/1000==6){
					position = position % 1000;
					if (position >= 0 && arrEvnetInfos!=null && position < arrEvnetInfos.length) {
						if(arrEvnetInfos[position] != null){	
							CldEventDetailBean eventBean = arrEvnetInfos[position];
							// The stored event bean is copied field by field into the CldEventInfo
							// shape that displayEvent and getRoadTitle read.
							CldEventInfo vnetInfos = new CldEventInfo();
							vnetInfos.ID = eventBean.getEventId();
							vnetInfos.Type = eventBean.getEventType();
							vnetInfos.Reason = eventBean.getEventReason();
							vnetInfos.Level = eventBean.getEventLevel();
							vnetInfos.Source = eventBean.getEventSource();
							vnetInfos.Start.setX(eventBean.getStartPointX());
							vnetInfos.Start.setY(eventBean.getStartPointY());
							vnetInfos.End.setX(eventBean.getEndPointX());
							vnetInfos.End.setY(eventBean.getEndPointY());
							vnetInfos.eventDesc.EventDesc = eventBean.getEventDes();
							vnetInfos.eventDesc.DistDesc = eventBean.getEventDescDistDesc();
							vnetInfos.eventDesc.RoadDesc = eventBean.getEventDescRoadDesc();
							vnetInfos.eventDesc.StartDesc = eventBean.getEventDescStartDesc();
							vnetInfos.eventDesc.EndDesc = eventBean.getEventDescEndDesc();
							vnetInfos.eventDesc.Distance = eventBean.getEventDescDistance();
							
							objectValue[0] = vnetInfos;
							return objectValue;
						}
						return null;
					}
				}else if(position/1000==7){
					// Route-news items use the news entry's end point and end-point name as the
					// POI.
					position = position % 1000;
					if (position >= 0 && position < mywholeRoutenews.size() ) {
						
						HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
						CldMyNewsgroup.RouteNewsinfo routeNewsinfo = mywholeRoutenews.get(position);
						poi.setX((int)routeNewsinfo.EndPoint_lx);
						poi.setY((int)routeNewsinfo.EndPoint_ly);
						poi.setName(routeNewsinfo.EndPoint_name);
						objectValue[0] = poi;
						return objectValue;
					}
				}else if(position/1000==8){
					// The 8000 range holds a single item: name and K code from the intent,
					// converted to world coordinates. Both extras must be present.
					Intent intent = getIntent();
					String qrPoiName = intent.getStringExtra("QrPOIname"); 
					String qrPOInameKcode = intent.getStringExtra("QrPOInameKcode");
					if(qrPoiName!=null&&qrPOInameKcode!=null){
						HPDefine.HPWPoint poiPoint = mSysEnv.getCommonAPI().kCodeToWorld(qrPOInameKcode);
						HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
						poi.setX((int)poiPoint.getX());
						poi.setY((int)poiPoint.getY());
						poi.setName(qrPoiName);
						objectValue[0] = poi;
						return objectValue;
					}
					
				} else {

					// Other positions index result list 1 of the POI search API without reducing
					// them by 1000.
					int maxNum = poiSearchApi.getResultNum(1);
					if (position >= 0 && position < maxNum) {
						HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
						HPPOISearchAPI.HPPOIDescription description = new HPPOISearchAPI.HPPOIDescription();
						poiSearchApi.getItem(position, poi, description);
						objectValue[0] = poi;
						return objectValue;
					}
				}
			}
			objectValue[0] =  null;
			return objectValue;
	}
	
	/**
	 * 上一个（上一步）
	 */
	private Object[] priorPosition() {
		// Moves one item back and returns {flag, poi, districtName}, with flag -1 when the first
		// item is reached and 0 otherwise. At index 0 nothing moves and an all-null array comes
		// back. null comes back when the new item cannot be read. For event items the event panel
		// is shown and the array stays empty.
		int flag = -1;
		Object[] objectValue = new Object[3];
		String districtName = "";
		
		HFButtonWidget xqBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(this,
				3);
		HFButtonWidget htBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(this,
				5);
		
		// Zeroing currentPosition makes setMapCenter center on the newly chosen item.
		if (hmiGvp.position % 1000 > 0) {
			hmiGvp.position--;
			hmiGvp.currentPosition.setX(0);
			hmiGvp.currentPosition.setY(0);
		} else {
			return objectValue;
		}
		Object[] currentPoiValue =getCurrentPOI();
		if(currentPoiValue!=null&&currentPoiValue[0]!=null){

			HPPOISearchAPI.HPPOI poi;
			if(hmiGvp.position / 1000==5){
				PoiEntity poientity = (PoiEntity) currentPoiValue[0];
				poi = new HPPOISearchAPI.HPPOI();
				poi.setX(poientity.getCldX());
				poi.setY(poientity.getCldY());
				poi.setName(poientity.getName());
				districtName = poientity.getAdress();
			}else if(hmiGvp.position / 1000==6){
				currentCldEventInfor = (CldEventInfo) currentPoiValue[0];
				Object[] title = getRoadTitle(currentCldEventInfor);

				poi = new HPPOISearchAPI.HPPOI();
				// An event item is centered on its start only when both coordinates are positive.
				// Otherwise the POI keeps (0, 0) and setMapCenter falls back to the current
				// center.
				CldPoint pt = (CldPoint) title[2];
				if (pt != null && pt.getX() > 0L && pt.getY() > 0L) {
					poi.setX((int)pt.getX());
					poi.setY((int)pt.getY());
				}
				poi.setName(title[0].toString());
				districtName = title[1].toString();
			}else if (hmiGvp.position / 1000 == 1) {
				CldNearByentity entity = (CldNearByentity) currentPoiValue[0];
				poi = new HPPOISearchAPI.HPPOI();
				poi.setX(entity.getPoiX());
				poi.setY(entity.getPoiY());
				poi.setName(entity.getName());
				districtName = entity.getDistrictName();
			} else {
				poi = (HPPOISearchAPI.HPPOI) currentPoiValue[0];
				if(poi != null){
					districtName = getDistrictName(poi);
				}
			}
			
			setMapCenter(poi);
			// xqBtn is Before (id 3) and htBtn is After (id 5). Reaching the first item disables
			// Before.
			if(hmiGvp.position % 1000 == 0){
				Toast.makeText(getActivity(),"已是第一个", 100).show();
				if(xqBtn != null && htBtn != null){
					xqBtn.setEnabled(false);
					htBtn.setEnabled(true);
				}
			}else{
				flag = 0;
				if(xqBtn != null && htBtn != null){
					xqBtn.setEnabled(true);
					htBtn.setEnabled(true);
				}
			}
			
			if(hmiGvp.position/1000==6&&currentCldEventInfor!=null){

				displayEvent(currentCldEventInfor, currentCldEventInfor.Source, null);	

			}else{
				objectValue[0] = flag;
				objectValue[1] = poi;
				objectValue[2] = districtName;
			}
		}else{
			return null;
		}
		
		return objectValue;
		
	}
	
	/**
	 * 下一个（下一步）
	 */
	private Object[] nextPosition() {
		// Counterpart of priorPosition. flag becomes -1 once the last item is reached: with 3
		// items, the step from 1001 to 1002 lands on the last one. Event items return their
		// CldEventInfo in slot 0, and the caller displays it.
		int flag = 0;
		Object[] objectValue = new Object[3];
		String districtName = "";
		HPPOISearchAPI poiSearchApi = mSysEnv.getPOISearchAPI();
		HFButtonWidget htBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(this,
				5);
		HFButtonWidget xqBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(this,
				3);
		// The bound comes from the same list that getCurrentPOI reads for this range, so both
		// agree on the last index.
		int maxNum = 0;
		if (hmiGvp.position / 1000 == 1) {
			maxNum = nearList.size();
		} else if (hmiGvp.position / 1000 == 2) {
			maxNum = groupIndexData.getAddressList().size();
		} else if (hmiGvp.position / 1000 == 3) {
			maxNum = navigationHistorys.size();
		} else if (hmiGvp.position / 1000 == 4) {
			maxNum = poiSearchApi.getResultNum(7);
		} else if (hmiGvp.position / 1000 == 5) {
			maxNum = netPoiList.size();
		} else if (hmiGvp.position / 1000 == 6) {
			maxNum = roadEventCount;
		}else if (hmiGvp.position / 1000 == 7) {
			maxNum = mywholeRoutenews.size();
		}else {
			maxNum = poiSearchApi.getResultNum(1);
		}
		if (hmiGvp.position % 1000 < maxNum - 1) {
			hmiGvp.position++;
			hmiGvp.currentPosition.setX(0);
			hmiGvp.currentPosition.setY(0);
		} else {
			return objectValue;
		}
		
		Object[] currentPoiValue =getCurrentPOI();
		HPPOISearchAPI.HPPOI poi;
		if(currentPoiValue!=null&&currentPoiValue[0]!=null){
				if(hmiGvp.position / 1000==5){
					PoiEntity poientity = (PoiEntity) currentPoiValue[0];
					poi = new HPPOISearchAPI.HPPOI();
					poi.setX(poientity.getCldX());
					poi.setY(poientity.getCldY());
					poi.setName(poientity.getName());
					districtName = poientity.getAdress();
				}else if(hmiGvp.position / 1000==6){
					currentCldEventInfor = (CldEventInfo) currentPoiValue[0];
					Object[] title = getRoadTitle(currentCldEventInfor);
					
					poi = new HPPOISearchAPI.HPPOI();
					CldPoint pt = (CldPoint) title[2];
					if (pt != null && pt.getX() > 0L && pt.getY() > 0L) {
						poi.setX((int)pt.getX());
						poi.setY((int)pt.getY());
					}
					poi.setName(title[0].toString());
					districtName = title[1].toString();
				}else if (hmiGvp.position / 1000 == 1) {
					CldNearByentity entity = (CldNearByentity) currentPoiValue[0];
					poi = new HPPOISearchAPI.HPPOI();
					poi.setX(entity.getPoiX());
					poi.setY(entity.getPoiY());
					poi.setName(entity.getName());
					districtName = entity.getDistrictName();
				} else {
					poi = (HPPOISearchAPI.HPPOI) currentPoiValue[0];
					if(poi != null){
						districtName = getDistrictName(poi);
					}
				}
				setMapCenter(poi);
				if(hmiGvp.position % 1000 == maxNum-1){
					Toast.makeText(getActivity(),"已是最后一个", 100).show();
					if(htBtn != null && xqBtn != null){
						htBtn.setEnabled(false);
						xqBtn.setEnabled(true);
					}
					flag = -1;
				}else{
					flag = 0;
					if(htBtn != null && xqBtn != null){
						htBtn.setEnabled(true);
						xqBtn.setEnabled(true);
					}
				}
				
				if(hmiGvp.position/1000==6&&currentCldEventInfor!=null){
					objectValue[0] = currentCldEventInfor;
				}else{
					objectValue[0] = flag;
					objectValue[1] = poi;
					objectValue[2] = districtName;
				}
		}else{
			return null;
		}
		
		return objectValue;
	}
	
	/**
	 * 显示收藏条
	 */
	private void displayMore(int whichid){
		// Handles the more button (11) and the two collapse buttons (13, 17). Expanding hides the
		// more button and slides in layjsz111 when the route API reports a selected condition
		// above 0, otherwise layjsz11; onReEnter swaps this pair by whether a route is planned.
		// The slide offset is minus the layer height plus the button height: 300 and 60 give -240.
		// Tags are updated so a hot-spot exit restores this state.
		HFImageWidget btnBGMore = (HFImageWidget)HMIModeUtils.findWidgetByName(this, "imgBGMore");
		if(btnBGMore != null){
			switch (whichid) {
			case 11:
				int result = routePlanAPI.getCurSelectedCondition();
				if (layjsz != null) {
						layjsz.setVisible(true);
						HMIModeUtils.findWidgetByName(this, "imgBGMore").setVisible(false);
						HMIModeUtils.findWidgetByName(this, "imgMore").setVisible(false);
						HMIModeUtils.findWidgetById(this, 11).setVisible(false);
						layjsz.setTag(layjsz.getVisible());
				}

				if (result > 0) {
					if (layjsz111 != null) {
						layjsz111.startTranslateAnimation(0, 0, -layjsz111.getBound().getHeight()+btnBGMore.getBound().getHeight(), 0,
								500, null, null);
						layjsz111.setVisible(true);
						layjsz111.setTag(layjsz111.getVisible());

					}
				} else {
					if (layjsz11 != null) {
						layjsz11.startTranslateAnimation(0, 0, -layjsz11.getBound().getHeight()+btnBGMore.getBound().getHeight(), 0, 500, null,
								null);
						layjsz11.setVisible(true);
						layjsz11.setTag(layjsz11.getVisible());
					}
				}

				break;
			case 13:
				if (layjsz111 != null) {
					layjsz111.startTranslateAnimation(0, 0, 0, -layjsz111.getBound().getHeight()+btnBGMore.getBound().getHeight(), 500, null,
							null);
					layjsz111.setVisible(false);
					layjsz111.setTag(layjsz111.getVisible());

				}
				if (layjsz != null) {
						layjsz.setVisible(true);
						HMIModeUtils.findWidgetByName(this, "imgBGMore").setVisible(true);
						HMIModeUtils.findWidgetByName(this, "imgMore").setVisible(true);
						HMIModeUtils.findWidgetById(this, 11).setVisible(true);
						layjsz.setTag(layjsz.getVisible());
				}
				break;
			case 17:
				if (layjsz11 != null) {
					layjsz11.startTranslateAnimation(0, 0, 0, -layjsz11.getBound().getHeight()+btnBGMore.getBound().getHeight(), 500, null,
							null);
					layjsz11.setVisible(false);
					layjsz11.setTag(layjsz11.getVisible());

				}
				if (layjsz != null) {
						layjsz.setVisible(true);
						HMIModeUtils.findWidgetByName(this, "imgBGMore").setVisible(true);
						HMIModeUtils.findWidgetByName(this, "imgMore").setVisible(true);
						HMIModeUtils.findWidgetById(this, 11).setVisible(true);
						layjsz.setTag(layjsz.getVisible());
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 自定义收藏
	 */
	private void saveCurrentPoi() {
		// Without a shown name and without offline data, the name is fetched first (type 0), and
		// collecting happens in the 50000 or 50001 handler. Otherwise the bottom title is
		// collected at once.
		HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
		mMapView.getCenter(2, wPoint);
		boolean isExistPoi = NaviAppCtx.isOfflineMapExist(wPoint, null);
		
		if (!currentPoiHaveName() && !isExistPoi) {
			getPoiInfor(wPoint, 0, -1);
		} else {
			HMIFavoritesUtils.collectProcess(this, wPoint, title_bottom_lbl.getText().toString(), 2);
		}
	}

    /**
     * 根据来源帧设置布局显示
     */
    private void displayLay() {
        // From M22 the title, browse icon and choice button are hidden. For other origins the
        // action id picks the widgets that setWidgetsDisplay shows.
        String fromMode = "";
        Intent intent = getIntent();
        if (intent != null) {
            fromMode = intent.getStringExtra("fromMode");
            if (fromMode != null && fromMode.length() > 0) {
                if (fromMode.equals("M22")) {
                    HFButtonWidget btnBottomChoice = (HFButtonWidget) HMIModeUtils.findWidgetById(this, 10);
                    if (layTitle != null && imgBrowseIcon != null && btnBottomChoice != null) {
                        layTitle.setVisible(false);
                        imgBrowseIcon.setVisible(false);
                        btnBottomChoice.setVisible(false);
                    }
                }
            }

            // The crossing name is read only for list items. A missing extra leaves it null, which
            // its users check for.
            if (hmiGvp.position >= 0) {
                crossRoadsName = intent.getStringExtra("crossRoadsName");
            }
        }

        if (fromMode == null || !fromMode.equals("M22")) {
            switch (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE) {
                case 2:
                    setWidgetsDisplay(true, false, true, false, true, false, false, true);
                    break;
                case 4:
                case 5:
                    // Origin 5 recenters on the kind-0 center. That is why setDisplayData skips
                    // setMapCenter for this origin.
                    if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 5) {
                        HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
                        mMapView.getCenter(0, wPoint);
                        mMapView.setCenter(1, wPoint);
                        mMapWidget.update(true);
                        System.out.println("displayLay wPoint.getX()--" + wPoint.getX() + "---wPoint.getY()--"
                                + wPoint.getY());
                    }
                    // More than one tapped spot also shows layjsz; a single spot leaves it hidden.
                    if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 4) {
                        List<HotSpot> hotSpots = HotSpotHelper.getInstance(getApplication()).getClickHotspots();
                        if (hotSpots != null && hotSpots.size() > 0) {
                            if (hotSpots.size() > 1) {
                                setWidgetsDisplay(false, true, false, true, false, true, true, true);
                            } else {
                                setWidgetsDisplay(false, true, false, true, false, true, false, true);
                            }
                        }
                    } else {
                        setWidgetsDisplay(false, true, false, true, false, true, true, true);
                    }
                    break;
                case 6:
                case 7:
                case 18:
                case 22:
                case 26:
                case 28:
                case 38:
                    HFButtonWidget btnBottomChoice = (HFButtonWidget) HMIModeUtils.findWidgetById(this, 10);
                    if (imgBrowseIcon != null && btnBottomChoice != null) {
                        imgBrowseIcon.setVisible(false);
                        btnBottomChoice.setVisible(false);
                    }
                    break;
                case 30:
                case 40:
                    lblStarNum.setVisible(false);
                    // A list item keeps the standard select layout. A free point restores the last
                    // center stored by onClose, hides the arrows and the Re button, and sets the
                    // title text.
                    if (hmiGvp.position >= 0) {
                        setWidgetsDisplay(true, false, true, false, true, false, false, false);
                    } else {

                        if (hmiGvp.lastPoint.getX() > 0 && hmiGvp.lastPoint.getY() > 0) {
                            HPMapTaskQueue.clearMapTask();
                            hp_gvp.getMapView().SetCenterFast(1, hmiGvp.lastPoint);
                            mMapWidget.update(true);
                        }

                        setWidgetsDisplay(true, false, true, false, false, false, false, false);
                        HFButtonWidget qxLbl = (HFButtonWidget) HMIModeUtils.findWidgetById(this, 2);
                        if (qxLbl != null) {
                            qxLbl.setVisible(false);
                        }
                        if (title_top_lbl != null) {
                            title_top_lbl.setText("在地图上选择一个点");
                        }
                    }
                    break;
                case 34:
                    setWidgetsDisplay(true, true, true, false, true, false, false, true);
                    break;
                case 36:// 团购
                    // 获取参数
                    if (intent != null) {
                        // Group-buy extras are read here, before setDisplayData centers on them.
                        // Missing coordinates default to -1.
                        teambuyX = intent.getLongExtra("x", -1);
                        teambuyY = intent.getLongExtra("y", -1);
                        teambuyPoiName = intent.getStringExtra("name");
                    }

                    HFButtonWidget btnBottomChoice_ = (HFButtonWidget) HMIModeUtils.findWidgetById(this, 10);
                    if (imgBrowseIcon != null && btnBottomChoice_ != null) {
                        imgBrowseIcon.setVisible(false);
                        btnBottomChoice_.setVisible(false);
                    }
                    break;
                case 37:
                    HFButtonWidget btnBottomChoice2 = (HFButtonWidget) HMIModeUtils.findWidgetById(this, 10);
                    if (btnBottomChoice2 != null && layjsz != null && imgBrowseIcon != null) {
                        btnBottomChoice2.setVisible(false);
                        imgBrowseIcon.setVisible(false);
                        layjsz.setVisible(false);
                    }

                    // isHotClick true keeps later state saves from overwriting the layer tags.
                    isHotClick = true;
                    break;
                case 39:
                    HFButtonWidget btnBottomChoice3 = (HFButtonWidget) HMIModeUtils.findWidgetById(this, 10);
                    if (imgBrowseIcon != null && btnBottomChoice3 != null) {
                        imgBrowseIcon.setVisible(false);
                        btnBottomChoice3.setVisible(false);
                    }

                    if (layqh != null) {
                        layqh.setVisible(false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected boolean onReEnter() {

        // 确保当前帧是B1
        if (HFModesManager.getCurrentMode().getName() != null && !HFModesManager.getCurrentMode().getName().equals("B1")) {
            return false;
        }

        // Runs when the screen comes back to the top; every path returns false. It restores what
        // onPause saved: the near-search point, then either center and list position, or, when
        // returning from M22, a reset to a free map point with new lookups.
        HMIMapSurround.cuurrentModeId = 1;

        if (hmiGvp.position == -1) {
            // 取消未完成的任务
            cancelTask();
        }

        // 更新缩放级别
        HMIModeUtils.updateZoomAndIn(this);

        // The near point is only written back when either coordinate is positive.
        if (mNearPoint != null && (mNearPoint.getX() > 0 || mNearPoint.getY() > 0)) {
            hmiGvp.nearPoint.setX(mNearPoint.getX());
            hmiGvp.nearPoint.setY(mNearPoint.getY());
        }

        mSysEnv = ((NaviApplication) getApplication()) != null ? ((NaviApplication) getApplication()).getSysEnv()
                : null;
        // 根据是否有路线，切换显示的布局
        // 有路线
        if (mSysEnv != null && HMIMapSurround.isPlanedRoute(mSysEnv)) {
            // With a planned route an open menu shows the variant layjsz111; without one it goes
            // back to layjsz11.
            if (layjsz11 != null && layjsz11.getVisible()) {
                if (layjsz111 != null) {
                    layjsz111.setVisible(true);
                    layjsz11.setVisible(false);
                    layjsz.setVisible(true);
                }
            }
        } else {
            if (layjsz111 != null && layjsz111.getVisible()) {
                if (layjsz11 != null) {
                    layjsz111.setVisible(false);
                    layjsz11.setVisible(true);
                    layjsz.setVisible(true);
                }
            }
        }

        // The speed check restarts for a free map point, having been stopped in onPause.
        if (hmiGvp.position == -1) {
            handler.removeMessages(50012);
            handler.sendEmptyMessageDelayed(50012, 15 * 1000);
        }

        mMapWidget.onResume();

        // Coming back from M22 resets the screen to a free map point. The layers are reset and
        // their tags saved, name and district lookups start, position becomes -1, and
        // currentPosition becomes -2 so nothing older is restored.
        if (hmiGvp.fromModeName.equals("M22")) {

            if (layTitle != null && layqh != null) {
                layTitle.setVisible(false);
                layqh.setVisible(false);
            }

            isHotClick = false;

            layjsz.setVisible(true);
            layjsz11.setVisible(false);
            layjsz111.setVisible(false);

            // 保存各布局的可见状态
            layjsz.setTag(layjsz.getVisible());
            layjsz11.setTag(layjsz11.getVisible());
            layjsz111.setTag(layjsz111.getVisible());

            // 隐藏
            layBbottom.setVisible(false);
            layBbottom_.setVisible(false);

            // 隐藏layRoadConstruction
            layRoadConstruction.setVisible(false);

            laywz.setVisible(true);
            HMIModeUtils.findWidgetByName(this, "imgBGMore").setVisible(true);
            HMIModeUtils.findWidgetByName(this, "imgMore").setVisible(true);
            HMIModeUtils.findWidgetById(this, 11).setVisible(true);
            HFImageWidget dhIcon = (HFImageWidget) HMIModeUtils.findWidgetById(this, 25);
            HMIModeUtils.setWidgetDrawable(dhIcon, 40860);

            HFButtonWidget btnBottomChoice = (HFButtonWidget) HMIModeUtils.findWidgetById(this, 10);
            if (imgBrowseIcon != null && btnBottomChoice != null) {
                imgBrowseIcon.setVisible(false);
                btnBottomChoice.setVisible(false);
            }

            // 加载底图数据
            getPoiInfor(null, 3, -1);

            // 加载地址描述
            getDistrictStr(null, false);

            hmiGvp.position = -1;
            currentPosition = -2;
        } else {
            // 还原中心点位置
            if (mCurrentPonit != null && (mCurrentPonit.getX() > 0 || mCurrentPonit.getY() > 0)) {
                mMapView.setCenter(1, mCurrentPonit);
            }

            // 还原记录的位置索引
            if (currentPosition >= -1) {
                hmiGvp.position = currentPosition;
            }
        }

        // 隐藏中心控制布局
        HFLayerWidget layCenterControl = HMIModeUtils.findLayerById(this, 10018);
        // Layers 10018 and 10022 and image 10013 are closed, so the screen comes back without them
        // open.
        if (layCenterControl != null && layCenterControl.getVisible()) {
            layCenterControl.setVisible(false);
            HFImageWidget imgFrosting = (HFImageWidget) HMIModeUtils.findWidgetById(this, 10013);
            if (imgFrosting != null) {
                imgFrosting.setVisible(false);
            }
        }

        // 隐藏功能布局
        HFLayerWidget layFunction = HMIModeUtils.findLayerById(this, 10022);
        if (layFunction != null) {
            layFunction.setVisible(false);
        }

        // 保持比例尺
        keepScaleSize();

        // 还原十字
        mMapView.setCursorMode(1);
        mMapWidget.update(true);
        System.out.println("aaaaaaaaaaaaaaaaaaaa");
        return false;
    }

    @Override
    public void onResume() {
        // A finished one-key call that asked to return posts 10073, which is handled as dial end.
        // Clearing the flag makes it post only once. A pending K-code share opens dialog 70 once.
        if (HMIModeUtils.is_cld_akeycall && HMIModeUtils.is_cld_akeycall_returnA1) {
            HFModesManager.sendMessage(null, 10073, 0, null);
            HMIModeUtils.is_cld_akeycall_returnA1 = false;

        }
        System.out.print(HMIModeUtils.is_cld_akeycall);
        System.out.print(HMIModeUtils.is_cld_akeycall_returnA1);

        if (HMIModeUtils.is_KcodeShare_show) {
            HMIModeUtils.is_KcodeShare_show = false;
            CldCustomDialogUtil.showDialog(getContext(), 70, this);
        }

        super.onResume();
    }

    /**
     * 查询导航记录
     *
     * @param starName
     */
    protected int searchnavigationHistorys(String starName) {
        // Rebuilds navigationHistorys from the history table for starName. Names are highlighted
        // when a filter is given, and rows with an empty name are skipped. It returns the cursor's
        // row count, which can exceed the list size, so getPoiTatal uses the list size instead.
        int count = 0;
        navigationHistorys.clear();

        CMDataBaseQuery dataBase = CMDataBaseQuery.getInstance();
        if (dataBase != null) {
            Cursor cursor = dataBase.query("NaviHistoryTable", starName);
            if (cursor != null) {
                try {
                    count = cursor.getCount();
                    cursor.moveToFirst();

                    while (!cursor.isAfterLast()) {
                        HPRoutePlanAPI.HPRPPosition hist = new HPRoutePlanAPI.HPRPPosition();
                        CharSequence name = cursor.getString(cursor.getColumnIndex("name"));

                        if (starName != "" && name != "") {
                            name = HMIModeUtils.buildHLString(name.toString(), starName, -85248, 0, 1.0f);
                        }

                        long naviX = cursor.getLong(cursor.getColumnIndex("naviX"));
                        long naviY = cursor.getLong(cursor.getColumnIndex("naviY"));

                        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
                        point.setX(naviX);
                        point.setY(naviY);

                        hist.setName(name.toString());
                        hist.setPoint(point);

                        if (!name.equals("")) {
                            navigationHistorys.add(hist);
                        }

                        cursor.moveToNext();
                    }
                } catch (Exception e) {

                }
                // 游标不用的时候，要把它关闭
                cursor.close();
            }

            dataBase.close();
        }

        return count;
    }

    /**
     * 取消路径规划
     */
    private void cancelRouteNavi() {
        // Handles message 502: clears the route, saves the route parameters and drops the planned
        // flag.
        routePlanAPI.clearRoute();
        routePlanAPI.saveParams();
        HMIMapSurround.isPlanedRoute = false;
        mMapWidget.update(true);
    }

    /**
     * 友盟SSO授权回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to UMeng's SSO handler when one exists for this request code, then to
        // the base class.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean onPanEvent(HPVector2D downPoint, HPVector2D movePoint) {
        return false;
    }

    /**
     * 根据参数设置标题、导航、选点、周边、起终点、K码及地址布局的显示
     */
    private void setWidgetsDisplay(boolean topTitle, boolean navigation, boolean select, boolean surrounding,
                                boolean arrow, boolean kcode, boolean jsz, boolean details) {
        // Changes nothing unless all ten core widgets are found. select shows the choice button
        // and hides the confirm button and the divider line; surrounding enables nearby search and
        // hides the browse icon; arrow shows the start/end/via bar; kcode shows the K button and
        // its image; jsz shows the menu layer.
        HFButtonWidget btnFuck = (HFButtonWidget) HMIModeUtils.findWidgetById(this, 20);
        HFButtonWidget btnBottomChoice = (HFButtonWidget) HMIModeUtils.findWidgetById(this, 10);
        HFButtonWidget functionBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(this, 10017);
        HFImageWidget imgFuction = (HFImageWidget) HMIModeUtils.findWidgetById(this, 10016);
        HFButtonWidget surroundingBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(this, 8);// 周边搜索按钮
        HFImageWidget bottomImg = (HFImageWidget) HMIModeUtils.findWidgetById(this, 9);
        HFImageWidget imgDH = (HFImageWidget) HMIModeUtils.findWidgetById(this, 25);// 导航图片按钮

        if (bottomImg != null && layTitle != null && imgDH != null && btnFuck != null && btnBottomChoice != null
                && btnTrue != null && layqh != null && functionBtn != null && imgFuction != null && imgline != null) {
            layTitle.setVisible(topTitle);// 地图选点顶部文本
            imgDH.setVisible(navigation);// 导航图标
            btnFuck.setVisible(navigation);
            btnBottomChoice.setVisible(select);
            btnTrue.setVisible(!select);// 选择按钮
            bottomImg.setEnabled(!select);
            imgline.setVisible(!select);
            if (surroundingBtn != null && imgBrowseIcon != null && imgSurrounding != null) {
                surroundingBtn.setEnabled(surrounding);// 周边搜索按钮
                imgSurrounding.setVisible(surrounding);
                imgBrowseIcon.setVisible(!surrounding);
                HMIModeUtils.setWidgetDrawable(imgBrowseIcon, 15630);
                lblSurrounding.setVisible(surrounding);
            }
            layqh.setVisible(arrow);// 起点终点途经点按钮
            functionBtn.setVisible(kcode);// K按钮
            imgFuction.setVisible(kcode);// K码分享的图片
            if (layjsz != null) {
                layjsz.setVisible(jsz);
            }
        }
    }

    /**
     * 设置起点终点或者经过点
     *
     * @param type
     * @param content
     * @param mCondition
     */
    private void planRoute(int type, String content, int mCondition) {
        // type follows operateType: 0 start, 1 destination, 2 via point. Other values do nothing.
        switch (type) {
            case 0:
                setStarted(mCondition, content);
                break;
            case 1:
                setDestinationed(mCondition, content);
                break;
            case 2:
                setPassed(mCondition, content);
                break;

            default:
                break;
        }
    }

    /**
     * Plans from the kind-0 center, named "my location", to the cursor point (kind 2) named
     * destinationName.
     */
    private void setDestinationed(int condition, String destinationName) {
        HPRoutePlanAPI.HPRPPosition started = new HPRoutePlanAPI.HPRPPosition();
        HPRoutePlanAPI.HPRPPosition destinationed = new HPRoutePlanAPI.HPRPPosition();
        HPDefine.HPWPoint sPoint = new HPDefine.HPWPoint();
        mMapView.getCenter(0, sPoint);
        started.setPoint(sPoint);
        started.setName(NaviAppUtil.getString(R.string.mode_m1_label_lbl_mylocation));
        HPDefine.HPWPoint dPoint = new HPDefine.HPWPoint();
        mMapView.getCenter(2, dPoint);
        destinationed.setName(destinationName);// 获取设置为终点的名称
        destinationed.setPoint(dPoint);
        HMIMapSurround.planRoute(this, mSysEnv, started, null, destinationed, condition);
    }

    /**
     * Without a route, the cursor point becomes the start through reTurnToA. With a route, the
     * route is planned again from the cursor point to the existing destination.
     */
    private void setStarted(int condition, String startName) {
        HPRoutePlanAPI.HPRPPosition started = new HPRoutePlanAPI.HPRPPosition();
        HPRoutePlanAPI.HPRPPosition destinationed = new HPRoutePlanAPI.HPRPPosition();
        if (!HMIMapSurround.isPlanedRoute(mSysEnv)) {
            reTurnToA();
        } else {
            HPDefine.HPWPoint sPoint = new HPDefine.HPWPoint();
            mMapView.getCenter(2, sPoint);
            started.setName(startName);
            started.setPoint(sPoint);
            HPRoutePlanAPI pRpApi = sysEnv.getRoutePlanAPI();
            pRpApi.getDestination(destinationed);
            HMIMapSurround.planRoute(this, mSysEnv, started, null, destinationed, condition);
        }
    }

    /**
     * Makes the cursor point a via point of the current route. The trailing 2 is passed to
     * HMIMapSurround.planRoute unchanged.
     */
    private void setPassed(int condition, String passName) {
        HPRoutePlanAPI.HPRPPosition passed = new HPRoutePlanAPI.HPRPPosition();
        HPDefine.HPWPoint pPoint = new HPDefine.HPWPoint();
        mMapView.getCenter(2, pPoint);
        passed.setName(passName);
        passed.setPoint(pPoint);
        HMIMapSurround.planRoute(this, mSysEnv, passed, condition, 2);
    }

    @Override
    public void onDialogItemClick(int dialogId, int indexId) {

        switch (dialogId) {
            // Dialog 70, route news: OK plans from the current navigation position to the end
            // point of the first news item, using that item's navigation mode. The choice is
            // logged as an analytics event either way.
            case 70:
                if (0 == indexId) {
                    if (CldMyRouteNews.GetWholeNewsList().size() > 0) {
                        CldMyNewsgroup.RouteNewsinfo routeNewsinfo = CldMyRouteNews.GetWholeNewsList().get(0);
                        HPRoutePlanAPI.HPRPPosition mstarted = new HPRoutePlanAPI.HPRPPosition();
                        HPRoutePlanAPI.HPRPPosition mdestination = new HPRoutePlanAPI.HPRPPosition();
                        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
                        mstarted = HMIMapSurround.getCurrentNaviPosition();
                        if (routeNewsinfo.EndPoint_name != null && routeNewsinfo.EndPoint_name.length() > 0) {
                            mdestination.setName(routeNewsinfo.EndPoint_name);
                            point.setX(routeNewsinfo.EndPoint_lx);
                            point.setY(routeNewsinfo.EndPoint_ly);
                            mdestination.setPoint(point);
                            int condition = HMIMapSurround.getClickRoutePlanContion(routeNewsinfo.NavigationMode);
                            HMIMapSurround.planRoute(this, mSysEnv, mstarted, null, mdestination, condition);
                        }

                    }
                }
                //统计用户选择
                HashMap<String, String> evtValuemap = new HashMap<>();
                if (0 == indexId) {
                    evtValuemap.put("CMOK_NAVI_STATUS", "OK");
                } else {
                    evtValuemap.put("CMOK_NAVI_STATUS", "CANCEL");
                }

                NaviAppUtil.onUmengEvent("CMOK_MSG_NAVI", evtValuemap);

                break;

            // One-key call confirmation: OK calls through the helper. The retry counter resets for
            // both answers.
            case 66:
                if (indexId == 0) {
                    cldAKeyCall.CallToHDSC(this, getContext());
                }
                CldAKeyCall.resetRetryFetchMsgNum();

                //统计用户给出的选择
                HashMap<String, String> evtVaonle = new HashMap<>();

                if (indexId == 0) {

                    evtVaonle.put("CMOK_DIA_STATUS", "OK");
                } else {
                    evtVaonle.put("CMOK_DIA_STATUS", "CANCEL");
                }
                NaviAppUtil.onUmengEvent("CMOK_DIA", evtVaonle);
                break;
            // Renames the collected point at the cursor to the bottom title.
            case 30:
                if (0 == indexId) {
                    HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
                    mMapView.getCenter(2, wPoint);
                    HMIFavoritesUtils.renamePoiCollected(title_bottom_lbl.getText().toString(),
                            this, wPoint);
                }
                break;
            // Replan prompt from the origin buttons. 0 replans with the point as start; 1 discards
            // the route and returns to A1 with the point as start.
            case 31:
                if (indexId == 0) {
                    operateType = 0;
                    getPoiNameAndPlanRoute();
                } else if (indexId == 1) {
                    reTurnToA();
                }
                break;
            case 0:
                // Item 4 does nothing. Every other index is mapped to a route condition by
                // getClickRoutePlanContion.
                if (indexId != 4) {
                    // Without a name, the lookup (type 2) plans once it completes, with mCondition
                    // carried in arg2.
                    boolean hasName = currentPoiHaveName();
                    String titleName = title_bottom_lbl.getText().toString();
                    int mCondition = HMIMapSurround.getClickRoutePlanContion(indexId);
                    if (hasName) {
                        planRoute(operateType, titleName, mCondition);
                    } else {
                        getPoiInfor(null, 2, mCondition);
                    }
                }
                break;
            // Via-point prompts 15 and 16: only OK continues.
            case 15:
            case 16:
                operateType = 2;
                if (indexId == 0) {
                    getPoiNameAndPlanRoute();
                }
                break;
            // Hot-spot chooser: the index is checked against listHotSpots before use.
            case 53:
                if (null != listHotSpots
                        && listHotSpots.size() > 0
                        && listHotSpots.size() - 1 >= indexId) {
                    HotSpot hotSpot = listHotSpots.get(indexId);
                    showHotSpot(hotSpot, true);
                }
                break;

            case 72:
                // Share menu. With the hotline Wi-Fi connected, an extra first entry opens dialog
                // 79, so the other entries shift by one. Logged-in users go to M481, others to M23
                // with the share data; the next entries open M46 and UMeng sharing.
                if (WifiApOp.isConnected()) {
                    if (indexId == 0) {
                        CldCustomDialogUtil.showDialog(getActivity(), 79, this);
                    } else if (indexId == 1) {
                        if (KClanUCHelper.getInstance(getApplication()).isUserLogined()) {
                            //已登录
                            Intent intent = new Intent(getActivity(), CM_Mode_M481.class);
                            CldSharePosBean sharePos = (CldSharePosBean) CldShareTypeFactory.createObject(1);
                            Bundle bundle = new Bundle();
                            String poiName = title_top_lbl.getText().toString();
                            if (!TextUtils.isEmpty(poiName)) {
                                sharePos.setPosName(poiName);
                            }
                            sharePos.setkCode(HMIModeUtils.getCurrentKcode(this));
                            String areaName = area_bottom_lbl.getText().toString();
                            if (!TextUtils.isEmpty(areaName)) {
                                sharePos.setAreaName(areaName);
                            } else {
                                sharePos.setAreaName(this.districtName);
                            }
                            bundle.putSerializable("sharePos", sharePos);
                            intent.putExtras(bundle);
                            HFModesManager.createMode(intent, 0);
                        } else {
                            //未登录，进入登录注册页面
                            Intent intent = new Intent(getActivity(), CM_Mode_M23.class);
                            CldSharePosBean sharePos = (CldSharePosBean) CldShareTypeFactory.createObject(1);
                            Bundle bundle = new Bundle();
                            String poiName = title_top_lbl.getText().toString();
                            if (!TextUtils.isEmpty(poiName)) {
                                sharePos.setPosName(poiName);
                            }
                            sharePos.setkCode(HMIModeUtils.getCurrentKcode(this));
                            String areaName = area_bottom_lbl.getText().toString();
                            if (!TextUtils.isEmpty(areaName)) {
                                sharePos.setAreaName(areaName);
                            } else {
                                sharePos.setAreaName(this.districtName);
                            }
                            intent.putExtra("shareModeM481", getCurrentMode().getName());
                            bundle.putSerializable("sharePos", sharePos);
                            intent.putExtras(bundle);
                            HFModesManager.createMode(intent, 0);
                        }

                    } else if (indexId == 2) {
                        if (HMIModeUtils.isPromptNoNet()) {
                            return;
                        }
                        Intent intent = new Intent(getActivity(), CM_Mode_M46.class);
                        intent.putExtra("M46_POINAME", sharePoiName);
                        intent.putExtra("M46_KCODE", HMIModeUtils.getCurrentKcode(this));
                        HFModesManager.createMode(intent, 0);
                    } else if (indexId == 3) {
                        new CldUMengShare(getActivity(), mController, sharePoiName, HMIModeUtils.getCurrentKcode(this), districtName, null);
                    }
                } else {
                    if (indexId == 0) {
                        if (KClanUCHelper.getInstance(getApplication()).isUserLogined()) {
                            //已登录
                            Intent intent = new Intent(getActivity(), CM_Mode_M481.class);
                            CldSharePosBean sharePos = (CldSharePosBean) CldShareTypeFactory.createObject(1);
                            Bundle bundle = new Bundle();
                            String poiName = title_top_lbl.getText().toString();
                            // After a hot-spot tap, or with an empty title, the looked-up share
                            // name is used.
                            if (!TextUtils.isEmpty(poiName) && !isHotClick) {
                                sharePos.setPosName(poiName);
                            } else {
                                sharePos.setPosName(sharePoiName);
                            }
                            sharePos.setkCode(HMIModeUtils.getCurrentKcode(this));
                            String areaName = area_bottom_lbl.getText().toString();
                            if (!TextUtils.isEmpty(areaName)) {
                                sharePos.setAreaName(areaName);
                            } else {
                                sharePos.setAreaName(this.districtName);
                            }
                            bundle.putSerializable("sharePos", sharePos);
                            intent.putExtras(bundle);
                            HFModesManager.createMode(intent, 0);
                        } else {
                            //未登录，进入登录注册页面
                            Intent intent = new Intent(getActivity(), CM_Mode_M23.class);
                            CldSharePosBean sharePos = (CldSharePosBean) CldShareTypeFactory.createObject(1);
                            Bundle bundle = new Bundle();
                            String poiName = title_top_lbl.getText().toString();
                            if (!TextUtils.isEmpty(poiName)) {
                                sharePos.setPosName(poiName);
                            }
                            sharePos.setkCode(HMIModeUtils.getCurrentKcode(this));
                            String areaName = area_bottom_lbl.getText().toString();
                            if (!TextUtils.isEmpty(areaName)) {
                                sharePos.setAreaName(areaName);
                            } else {
                                sharePos.setAreaName(this.districtName);
                            }
                            intent.putExtra("shareModeM481", "b1");
                            bundle.putSerializable("sharePos", sharePos);
                            intent.putExtras(bundle);
                            HFModesManager.createMode(intent, 0);
                        }

                    } else if (indexId == 1) {
                        if (HMIModeUtils.isPromptNoNet()) {
                            return;
                        }

                        Intent intent = new Intent(getActivity(), CM_Mode_M46.class);
                        intent.putExtra("M46_POINAME", sharePoiName);
                        intent.putExtra("M46_KCODE", HMIModeUtils.getCurrentKcode(this));
                        HFModesManager.createMode(intent, 0);
                    } else if (indexId == 2) {
                        new CldUMengShare(getActivity(), mController, sharePoiName, HMIModeUtils.getCurrentKcode(this), districtName, null);
                    }
                }
                break;
            case 79:
                // Wi-Fi share type: entry 4 goes back to dialog 72. Entries 0 to 3 are sent as
                // selType 1 to 4, so entry 2 sends 3.
                if (indexId == 4) {
                    CldCustomDialogUtil.showDialog(getActivity(), 72, this);
                } else {
                    sendConnectedMessage(indexId + 1);
                }
                break;
            default:
                break;
        }
    }

    private void sendConnectedMessage(int selType) {
        // Sends share name, K code and district to the hotline AP connection. All three come from
        // the last getPoiAndDistrict run.
        ProtocalData.ApPoiInfo poi = new ProtocalData.ApPoiInfo();
        poi.name = this.sharePoiName;
        // All spaces are removed from the kcode before sending. For example, "AB 12 CD" is sent as
        // "AB12CD". Without a K code the field is sent empty.
        String kcode = HMIModeUtils.getCurrentKcode(this);
        poi.kcode = kcode != null ? kcode.replaceAll(" ", "") : null;
        poi.addr = this.districtName;
        poi.selType = selType;
        Hotline_ap.getInstance().sendConnectedMessage(poi,getActivity());
    }


    /**
     * Makes the cursor point the start: leaves cursor mode, centers the kind-0 view there, stores
     * it as start, clears the route and returns to A1.
     */
    private void reTurnToA() {
        HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
        mMapView.getCenter(2, wPoint);
        mMapView.setCursorMode(0);
        mMapView.setCenter(0, wPoint);
        mMapWidget.update(true);

        NaviAppBL.setStartPos();
        routePlanAPI.setStarted(wPoint,null);
        routePlanAPI.clearRoute();
        routePlanAPI.saveParams();
        HFModesManager.returnToMode("A1");
    }

    /**
     * Runs only when imgSatellite exists. The array from getGPSdate supplies satellite count (0),
     * GPS time (1), speed (2) and the satellite drawable (3). Each run schedules the next one
     * through startTask.
     */
    public void displayGPS() {
        System.out.println("displayGPSdisplayGPS");
        HFImageWidget imgiconwx = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgSatellite");
        if (imgiconwx != null) {
            HFLabelWidget lblgpstime = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblGPS");
            HFLabelWidget lblsd = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblSpeed");
            HFLabelWidget lblwxs = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblSatellitesNumber");
            HFLabelWidget lblcb = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblLogoLocation");
            currentKcode = HMIModeUtils.getCurrentKcode(this);
            HFImageWidget imgcb = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgLogoLocation");
            if (imgcb != null) {
                HMIModeUtils.setWidgetDrawable(imgcb, 41120);
            }
            if (currentKcode != null && currentKcode.length() > 0 && lblcb != null) {
                lblcb.setText("光标位置：" + currentKcode);
            }
            Object[] gpsDates = HMIModeUtils.getGPSdate();
            lblsd.setText(gpsDates[2].toString());
            lblwxs.setText(gpsDates[0].toString());
            lblgpstime.setText(gpsDates[1].toString());
            String lblsdStr = lblsd.getText().toString();
            System.out.println("lblsdStrlblsdStr----" + lblsdStr);
            lblwxs.setVisible(true);
            HMIModeUtils.setWidgetDrawable(imgiconwx, (Integer) gpsDates[3]);
            startTask();

        }
    }


    /**
     * Returns the item count for the range of hmiGvp.position. As a side effect it loads that list
     * from the intent, the database or a helper, so getCurrentPOI can read it. The 6000 range
     * keeps a count only when the bean has details and a positive count; the 8000 range always
     * counts 1.
     */
    private int getPoiTatal() {
        int result = 0;
        if (hmiGvp.position / 1000 == 1) {
            Intent netIntent = getIntent();
            if (netIntent != null) {
                CldNearListBean cldNearListBean = (CldNearListBean) netIntent.getSerializableExtra("nearListBean");
                nearList = cldNearListBean.getNearList();
                result = nearList.size();
            }
        } else if (hmiGvp.position / 1000 == 2) {
            Intent intent = getIntent();
            groupIndexData = (GroupIndexData) intent.getSerializableExtra("addressDate");
            result = groupIndexData.getAddressList().size();
        } else if (hmiGvp.position / 1000 == 3) {
            searchnavigationHistorys("");
            result = navigationHistorys.size();
        } else if (hmiGvp.position / 1000 == 4) {
            result = pPOISearchApi.getResultNum(7);
        } else if (hmiGvp.position / 1000 == 5) {
            Intent pIntent = getIntent();
            if (pIntent != null) {
                netPoiList = pIntent.getParcelableArrayListExtra("netPoiList");
            }
            if (netPoiList != null && netPoiList.size() > 0) {
                result = netPoiList.size();
            }
        } else if (hmiGvp.position / 1000 == 6) {
            Intent it = getIntent();
            CldEventBean cldEventBean = (CldEventBean) it.getSerializableExtra("eventInfor");
            System.out.println("getPoiTatal--hmiGvp.position--" + hmiGvp.position);
            if (cldEventBean != null && cldEventBean.getCldEventDetails() != null
                    && cldEventBean.getCldEventDetails().length > 0 && cldEventBean.getRoadEventCount() > 0) {
                System.out.println("CM_Mode_B1 --cldEventBean.getCldEventDetails()---" + cldEventBean.getCldEventDetails().toString());
                result = cldEventBean.getRoadEventCount();
                roadEventCount = result;
                arrEvnetInfos = cldEventBean.getCldEventDetails();
            }
        } else if (hmiGvp.position / 1000 == 7) { //我的路线新鲜事
            mywholeRoutenews = (ArrayList<CldMyNewsgroup.RouteNewsinfo>) CldMyRouteNews.GetWholeNewsList();
            if (mywholeRoutenews != null && mywholeRoutenews.size() > 0) {
                result = mywholeRoutenews.size();
            }
        } else if (hmiGvp.position / 1000 == 8) {
            result = 1;
        } else {
            result = pPOISearchApi.getResultNum(1);
        }
        return result;
    }


    @Override
    public void onPause() {
        super.onPause();
        System.out.println("onPauseonPause");
        // Saves state for onReEnter: the near point (the global one if set, else the kind-0
        // center), the cursor center and the list position. The speed check and GPS ticks stop
        // until the screen returns.
        if (hmiGvp.nearPoint != null && (hmiGvp.nearPoint.getX() > 0 || hmiGvp.nearPoint.getY() > 0)) {
            mNearPoint.setX(hmiGvp.nearPoint.getX());
            mNearPoint.setY(hmiGvp.nearPoint.getY());
        } else {
            HPDefine.HPWPoint wPoint_ = new HPDefine.HPWPoint();
            mMapView.getCenter(0, wPoint_);
            mNearPoint.setX(wPoint_.getX());
            mNearPoint.setY(wPoint_.getY());
        }
        HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
        mMapView.getCenter(2, wPoint);
        mCurrentPonit.setX(wPoint.getX());
        mCurrentPonit.setY(wPoint.getY());
        if (hmiGvp.position == -1) {
            handler.removeMessages(50012);
        }
        currentPosition = hmiGvp.position;
        cancelTask();
    }


    /**
     * 动画重排widget布局
     */
    private void animationReLayout() {
        // Wraps layjsz11 and layjsz111 each in a new layer at the same display index. The wrapper
        // takes the original bound, and the inner layer keeps only its size, so it sits at the
        // wrapper's origin. The slides in displayMore then move it inside that wrapper.
        HFLayerWidget newLayout11 = new HFLayerWidget(getContext());//初始化布局对象
        HFLayerWidget newLayout111 = new HFLayerWidget(getContext());
        HFLayerWidget layjsz11 = findLayerByName("layjsz11");
        HFLayerWidget layjsz111 = findLayerByName("layjsz111");
        int index11 = this.getLayerWidgetIndexFromDisplay("layjsz11");
        if (layjsz11 != null && layjsz111 != null) {
            newLayout11.setBound(layjsz11.getBound());
            this.removeLayerWidgetFromDisplay(layjsz11);
            newLayout11.addView(layjsz11);
            HFWidgetBound bound1 = new HFWidgetBound();
            bound1.setWidth(layjsz11.getBound().getWidth());
            bound1.setHeight(layjsz11.getBound().getHeight());
            layjsz11.setBound(bound1);
            this.addLayerWidget2Display(newLayout11, index11);
            int index111 = this.getLayerWidgetIndexFromDisplay("layjsz111");
            newLayout111.setBound(layjsz111.getBound());
            this.removeLayerWidgetFromDisplay(layjsz111);
            newLayout111.addView(layjsz111);
            HFWidgetBound bound2 = new HFWidgetBound();
            bound2.setHeight(layjsz111.getBound().getHeight());
            bound2.setWidth(layjsz111.getBound().getWidth());
            layjsz111.setBound(bound2);
            this.addLayerWidget2Display(newLayout111, index111);
        }
    }

    public void cancelTask() {
        // Stops the pending GPS tick, if any, so no new displayGPS runs.
        if (gpsGask != null) {
            gpsGask.cancel();
            gpsGask = null;
        }
    }

    public void startTask() {
        // Schedules one run after 1000 ms that posts message 100. displayGPS then schedules the
        // next. The previous task is cancelled first, so at most one is pending.
        cancelTask();
        gpsGask = new TimerTask() {
            @Override
            public void run() {
                System.out.println("startTaskstartTask");
                handlerGps.removeMessages(100);
                handlerGps.sendEmptyMessage(100);
            }
        };
        timer = new Timer();
        timer.schedule(gpsGask, 1000);
    }

    @Override
    protected boolean onUpdate() {
        mMapWidget.update(true);
        mMapWidget.update(true);
        return true;
    }


    /**
     * Returns {event description, road name, start point}. The road name is built from DistDesc
     * parsed as a number together with RoadDesc, and stays empty without DistDesc.
     */
    private Object[] getRoadTitle(CldEventInfo cldEventInfo) {
        Object[] roadTitles = new Object[3];
        String eventName = "";
        String roadName = "";
        CldPoint start = cldEventInfo.Start;
        CldEventDesc eventDesc = cldEventInfo.eventDesc;
        if (eventDesc != null) {
            eventName = eventDesc.EventDesc;
            if (eventDesc.DistDesc != null && eventDesc.DistDesc.length() > 0) {
                String eventRoadId = eventDesc.DistDesc;
                String eventRoadName = eventDesc.RoadDesc;
                roadName = HMIModeUtils.getRoadName(NaviAppUtil.parseInt(eventRoadId), eventRoadName, false);
            }
        }
        roadTitles[0] = eventName;
        roadTitles[1] = roadName;
        roadTitles[2] = start;
        return roadTitles;
    }
	
	/**
	 * Source 2 (reports) uses panel layBbottom_; every other source uses the road-construction
	 * panel. A report is filled only when its description has DistDesc or a detail bean is passed.
	 * Otherwise the detail is fetched in the background, and 10080 calls back here with the bean.
	 */
	private void displayEvent(CldEventInfo cldEventInfo,final int source,final CldEventDetailBean cldEventDetailBean) { // 显示报料信息或者路况事件
		if (cldEventInfo != null) { // 如果不为空
			if (source==2) { // 如果为报料信息
				layBbottom_.setVisible(true);
				layBbottom.setVisible(false);
				laywz.setVisible(false);
				layRoadConstruction.setVisible(false);
				if ((cldEventInfo.eventDesc!=null && cldEventInfo.eventDesc.DistDesc != null 
						&& cldEventInfo.eventDesc.DistDesc.length() > 0) || cldEventDetailBean != null) { //获取报料详情
					CldEventDetail eventDetail = null;
					if (cldEventDetailBean != null) {
						eventDetail = new CldEventDetail();
						eventDetail.RoadDesc = cldEventDetailBean.getEventDes();
						eventDetail.DistDesc = cldEventDetailBean.getEventDetailDistDesc();
						eventDetail.EventTime = cldEventDetailBean.getEventDetailEventTime();
						eventDetail.UserDesc = cldEventDetailBean.getEventDetailUserDesc();
					}
					HFLabelWidget lblTrafficjam = (HFLabelWidget)HMIModeUtils.findWidgetByName(this, "lblTrafficjam");
					HFLabelWidget lblRoad = (HFLabelWidget)HMIModeUtils.findWidgetByName(this, "lblRoad");
					HFLabelWidget lblDistanse_ = (HFLabelWidget)HMIModeUtils.findWidgetByName(this, "lblDistanse_");
					HFLabelWidget lblRoadAddress = (HFLabelWidget)HMIModeUtils.findWidgetByName(this, "lblRoadAddress");
					HFLabelWidget lblPrompt = (HFLabelWidget)HMIModeUtils.findWidgetByName(this, "lblPrompt");
					HFLabelWidget lblTime = (HFLabelWidget)HMIModeUtils.findWidgetByName(this, "lblTime");
					HFImageWidget imgKDistanse_ = (HFImageWidget)HMIModeUtils.findWidgetByName(this, "imgKDistanse_");
					HFImageWidget imgRoadAddress = (HFImageWidget)HMIModeUtils.findWidgetByName(this, "imgRoadAddress");
					HFImageWidget imgPrompt = (HFImageWidget)HMIModeUtils.findWidgetByName(this, "imgPrompt");
					
					String rcDesc = KClanKTMCHelper.getRcDescByEvent(cldEventInfo,2);
					if (title_top_lbl.getVisible()) { 
						System.out.println("报料--eventDetail.EventDesc--"+(eventDetail != null ? eventDetail.EventDesc : null));
						title_top_lbl.setText(rcDesc);
					}
					if (lblTrafficjam !=null && lblRoad !=null && lblDistanse_!=null && lblRoadAddress!=null 
							&& lblPrompt!=null && lblTime!=null 
							&& imgRoadAddress!=null && imgPrompt!=null && imgKDistanse_!=null && title_top_lbl!=null) {

						CldEventDesc eventDesc = cldEventInfo.eventDesc;
						lblTrafficjam.setText(rcDesc);
						
						HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
						wPoint.setX(cldEventInfo.Start.getX());
						wPoint.setY(cldEventInfo.Start.getY());
						String str = "";
						
						if (eventDetail!=null) { // 报料
							Log.d("B1", "报料, 道路 : " + eventDesc.RoadDesc + ", 区域： " + eventDesc.DistDesc);

							// Missing parts are dropped: with both, the road label reads
							// "road(district)".
							if (TextUtils.isEmpty(eventDetail.DistDesc)) {
								str = eventDetail.RoadDesc;
							} else if (TextUtils.isEmpty(eventDetail.RoadDesc)) {
								str = eventDetail.DistDesc;
							} else {
								str = eventDetail.RoadDesc + "("+eventDetail.DistDesc+")";
							}
							// EventTime is in seconds, hence the *1000L. When its yyyy-MM-dd
							// matches the current day, only HH:mm is shown; otherwise the full
							// date and time come before the suffix.
							String time = "";
							Date date = new Date();
							SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");  
							SimpleDateFormat yaerFormat=new SimpleDateFormat("yyyy-MM-dd");  
							SimpleDateFormat hourFormat=new SimpleDateFormat("HH:mm");
							String yearStr = yaerFormat.format(new Date(eventDetail.EventTime*1000L));
							String yearStr_ = yaerFormat.format(date);
							if (!TextUtils.isEmpty(yearStr) && !TextUtils.isEmpty(yearStr)) {
								if (yearStr.equals(yearStr_)) {
									time = hourFormat.format(new Date(eventDetail.EventTime*1000L));
								} else {
									time = dateFormat.format(new Date(eventDetail.EventTime*1000L));
								}
							}
							if (!TextUtils.isEmpty(time)) {
								lblTime.setText(String.format("%s报料", time));
							}
							lblRoadAddress.setText(eventDetail.UserName);
							lblPrompt.setText(eventDetail.UserDesc);
						} else {
							// Without detail, the road label gets the district of the event's
							// start point.
							if (!TextUtils.isEmpty(eventDesc.EventDesc)) {
								lblPrompt.setText(eventDesc.EventDesc);
							}
							str = getDistrictStr(wPoint,true);
						}
						if (!TextUtils.isEmpty(str)) {
							lblRoad.setText(str); // 存放信息
						}
						/**
						 * 计算点与点之间的距离
						 */
						HPDefine.HPWPoint cPoint = new HPDefine.HPWPoint();
						sysEnv.getMapView().getCenter(0,cPoint);
						HPMathAPI mathAPI = sysEnv.getMathAPI();
						float sggd = (float) mathAPI.getLengthByMeter((int)wPoint.getX(), (int)wPoint.getY(), (int)cPoint.getX(), (int)cPoint.getY());
						lblDistanse_.setText(NaviAppUtil.meterDisToString((int)sggd, false));
						
						if (imgKDistanse_!=null) {
							HMIModeUtils.setWidgetDrawable(imgKDistanse_, KClanKTMCHelper.getTMCWidgetRoadIcon(cldEventInfo,0));
						}
					}
				} else {
					getRoadEventOrReportDetail(currentCldEventInfor.Source);
				}

			} else {
				layBbottom_.setVisible(false);
				laywz.setVisible(false);
				layBbottom.setVisible(false);
				layRoadConstruction.setVisible(true);
				HFLabelWidget lbllName_ = (HFLabelWidget)HMIModeUtils.findWidgetByName(this, "lbllName_");
				HFImageWidget imgAccident = (HFImageWidget)HMIModeUtils.findWidgetByName(this, "imgAccident");
				HFLabelWidget lblRoadConstruction = (HFLabelWidget)HMIModeUtils.findWidgetByName(this, "lblRoadConstruction");
				if (lbllName_!=null && imgAccident!=null && lblRoadConstruction !=null && title_top_lbl!=null) {
					HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
					wPoint.setX(cldEventInfo.Start.getX());
					wPoint.setY(cldEventInfo.Start.getY());
					// The title and label use the event's own text. Without it, they use a
					// description built by KClanKTMCHelper.
					if (!TextUtils.isEmpty(cldEventInfo.eventDesc.EventDesc)) { 
						lblRoadConstruction.setText(cldEventInfo.eventDesc.EventDesc);
						if (title_top_lbl.getVisible()) {
							title_top_lbl.setText(cldEventInfo.eventDesc.EventDesc);
						}
						
					} else {
						String rcDesc = KClanKTMCHelper.getRcDescByEvent(cldEventInfo,0);
						if (title_top_lbl.getVisible()) {
							title_top_lbl.setText(rcDesc);
						}
						lblRoadConstruction.setText(rcDesc);
					}

					
						// A numeric DistDesc is a district id and is turned into a name; other
						// text is shown as it is; without DistDesc the district comes from the
						// event coordinates. isNumeric also accepts an empty string, so the length
						// check comes first.
						if (cldEventInfo.eventDesc!=null&&cldEventInfo.eventDesc.DistDesc != null && cldEventInfo.eventDesc.DistDesc.length() > 0) {
							if (isNumeric(cldEventInfo.eventDesc.DistDesc)) {
								String areaStr = NaviAppUtil.getPoiName(HMIModeUtils.cnv_hmi_GetAdaptiveDistrictName(sysEnv, NaviAppUtil.parseInt(cldEventInfo.eventDesc.DistDesc), false));
								lbllName_.setText(areaStr);
							} else {
								lbllName_.setText(cldEventInfo.eventDesc.DistDesc);
							}
						} else {
							lbllName_.setText(NaviAppUtil.getPoiName(getDistrictStr(wPoint,true))); // 根据坐标获取区域
						}

					if (imgAccident!=null) {
						HMIModeUtils.setWidgetDrawable(imgAccident, KClanKTMCHelper.getTMCWidgetRoadIcon(cldEventInfo,0));
					}
				}
			}

		}
	}
	
	public void jumpBackToActivity() {
		ActivityStackManager.getInstance().backToLastActivity(getActivity());
	}
	
	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		System.out.println("B1-onMessageProconMessageProc--");
		// Back on key-up leaves the screen unless a progress dialog is open. With progress open it
		// cancels a running route calculation, setting isCilckBack so the following failure
		// message is swallowed, or ends the share wait. Volume-down takes a screenshot of the map.
		// Unhandled events return false.
		switch (event.getEventType()) {
		case HPWidgetEventType.eWidgetEventType_Key:
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();

			if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK 
					&& event.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
				if (!HFModesManager.isShowingProgress()) {
					handler.removeMessages(50000);
					hmiGvp.currentRPPosition = null;
					if (WebBrowse.location2map == 1) {
						WebBrowse.location2map = 0;
					} else {
						WebBrowse.location2map = 0;
					}
					HFModesManager.returnMode();
					return true;
				} else {
					if (HMIMapSurround.isPlaningRoute()) {
						HFModesManager.closeProgress();
						HPRoutePlanAPI pRpApi = sysEnv.getRoutePlanAPI();
						pRpApi.cancelRouteCalc();
						isCilckBack = true;
						System.out.println("B1-cancelRouteCalc--");
						return true;
					}
					if (isGettingShareInfos) {
						HFModesManager.closeProgress();
						isGettingShareInfos = false;
						handler.removeMessages(10101);
						return true;
					}
				}
			} else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
				handler.removeMessages(50000);
				hmiGvp.currentRPPosition = null;
				if (WebBrowse.location2map == 1) {
					WebBrowse.location2map = 0;
				} else {
					WebBrowse.location2map = 0;
				}
				return EngineeringModeUtil.screenShot(getContext(), mMapWidget);
			}
			break;
		}
		return false;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d("B1", "onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	private void disIsDisplayJsz() {
		// Origins 2, 30 and 34 never show the menu layers. Others get the visibility saved in the
		// tags, so the tags must hold Booleans.
		switch (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE) {
		case 2:
		case 30:
		case 34:
			layjsz.setVisible(false);
			layjsz11.setVisible(false);
			layjsz111.setVisible(false);
			break;

		default:
			if(layjsz != null && layjsz11 != null && layjsz111 != null){
				layjsz.setVisible((Boolean)layjsz.getTag());
				layjsz11.setVisible((Boolean)layjsz11.getTag());
				layjsz111.setVisible((Boolean)layjsz111.getTag());
			}
			break;
		}
		isHotClick = false;
	}
	
	private  void updateOfflineMapPrompt() {
		// Shows the offline-map prompt only when the title is hidden, the prompt has not been
		// dismissed (button 37), the district is known and its map status is 0.
		if (layTitle.getVisible() || !CM_Mode_A1.isDisplayOffline ) {
			layOfflineMaps.setVisible(false);
		} else {
			if (!TextUtils.isEmpty(currentDistrictName) && currentDistrictId > 0) {
				int downResult = CnvMapMgr.getInstance().getMapStatusByNo(currentDistrictId+"");
				System.out.println("B1--downResult"+downResult);
				if (downResult == 0) {
					layOfflineMaps.setVisible(true);
					HFLabelWidget offlineLoad = (HFLabelWidget)HMIModeUtils.findWidgetById(this, 36);
					offlineLoad.setVisible(true);
				} else {
					layOfflineMaps.setVisible(false);
				}
			}
		}
		
	}
	
	/**
	 * 获取底层区域和PIO区域信息;
	 */
	public void getPoiAndDistrict() { 
		// Starts two lookups for the map center. Each posts 10100 with both values as known so
		// far, and 10100 waits until both are non-null. The 10101 timeout ends the wait after 10
		// s. If the district id is not positive, no message is sent for the district.
		if (HMIModeUtils.isPromptNoNet()) { // 判定网络是否连接;
			return;
		}
		HPDefine.HPWPoint point = HMISearchUtils.getCenterWPoint(sysEnv);
		
		// 获取到poi和区域名字
		HPDefine.HPLongResult lpDistrictID = new HPDefine.HPLongResult();
		HFModesManager.showProgress("请稍候...");
		isGettingShareInfos = true;
		handler.sendEmptyMessageDelayed(10101, 10000);
		// Both values are cleared, so 10100 cannot complete with data from an earlier run.
		districtName = null;
		sharePoiName = null;
		HMISearchUtils.getDistrictIDByCoord(point, lpDistrictID,-100,  new HMICoreRecall.CLDGetCity() {
			@Override
			public void playCityRoadevent(int lDistrictID, String tag) {
				if (lDistrictID > 0) {
					districtName = HMIModeUtils.cnv_hmi_GetAdaptiveDistrictName(sysEnv,lDistrictID, true);
					districtName = TextUtils.isEmpty(districtName) ? null : districtName;
					Bundle bundle = new Bundle();
					bundle.putString("poiname", sharePoiName);
					bundle.putString("districtname", districtName);
					sendMessage(10100,bundle);
				}
			}
		}, false);
		HPPOISearchAPI pPOISearchApi = NaviAppCtx.getHPSysEnv().getPOISearchAPI();
		pPOISearchApi.asyncGetNearestName(point, 200, new HPPOISearchAPI.HPPSGetNearestInfoInterface() {
			@Override
			public void OnGetNearestInfo(int arg0, int arg1, String poiName, int arg3) {
				// An empty nearest name is replaced with a fixed label, so 10100 can still
				// complete.
				sharePoiName = TextUtils.isEmpty(poiName)?"地图上的点":poiName;
				Bundle bundle = new Bundle();
				bundle.putString("poiname", sharePoiName);
				bundle.putString("districtname", districtName);
				sendMessage(10100,bundle);
			}
		}, 0);
		
	}
	
	// 获取详情
	private void getRoadEventOrReportDetail(final int source) {
		
		// Fetches event details on a new thread for currentCldEventInfor. Result 0 sends 10080
		// with a bean built from detail and event fields; any other result sends 10081. The
		// listener closes the progress in both cases.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (!HFModesManager.isShowingProgress()) {
					if (source==2) {
						HFModesManager.showProgress("正在获取报料详情");
					} else {
						HFModesManager.showProgress("正在获取路况详情");
					}
					
				}
				 
				CldKtmc cldKtmc = CldKtmc.getInstance();
				CldEventDetail eventDetail = new CldEventDetail();
				
				int source = currentCldEventInfor.Source;
				System.out.println("getRoadEventDetail--currentCldEventInfor.Source--"+currentCldEventInfor.Source);
				System.out.println("getRoadEventDetail--currentCldEventInfor.ID--"+currentCldEventInfor.ID);
				int result = cldKtmc.getEventDetail(currentCldEventInfor.ID, eventDetail);
				System.out.println("getRoadEventOrReportDetail--result"+result);
				if (result == 0) {
					
					if (currentCldEventInfor != null) {
						CldEventDetailBean cldEventDetailBean = new CldEventDetailBean();
						cldEventDetailBean.setEventDetailRoadDesc(eventDetail.RoadDesc);
						cldEventDetailBean.setEventDetailDistDesc(eventDetail.DistDesc);
						cldEventDetailBean.setEventDetailStartDesc(eventDetail.StartDesc);
						cldEventDetailBean.setEventDetailEndDesc(eventDetail.EndDesc);
						cldEventDetailBean.setEventDetailEventTime(eventDetail.EventTime);
						cldEventDetailBean.setEventDetailUserDesc(eventDetail.UserDesc);
						cldEventDetailBean.setEventDescDistance(eventDetail.Distance);
						cldEventDetailBean.setEventDetailDistance(eventDetail.Distance);
						cldEventDetailBean.setEventId(currentCldEventInfor.ID);
						cldEventDetailBean.setEventType(currentCldEventInfor.Type);
						cldEventDetailBean.setEventReason(currentCldEventInfor.Reason);
						cldEventDetailBean.setEventLevel(currentCldEventInfor.Level);
						cldEventDetailBean.setEventSource(currentCldEventInfor.Source);
						cldEventDetailBean.setStartPointX(currentCldEventInfor.Start.getX());
						cldEventDetailBean.setStartPointY(currentCldEventInfor.Start.getY());
						cldEventDetailBean.setEndPointX(currentCldEventInfor.End.getX());
						cldEventDetailBean.setEndPointY(currentCldEventInfor.End.getY());
						cldEventDetailBean.setEventDetailEventDesc(eventDetail.EventDesc);
						System.out.println("B1B1--cldEventDetailBean.toString()--"+cldEventDetailBean.toString());
						String rcDesc = KClanKTMCHelper.getRcDescByEvent(currentCldEventInfor,2);
						cldEventDetailBean.setRcDesc(rcDesc);
						sendMessage(10080, cldEventDetailBean);
					} else {
						sendMessage(10081, Integer.valueOf(source));
					}
				} else {
					System.out.println("获取路况详情失败获取路况详情失败--");
					sendMessage(10081, Integer.valueOf(source));
				}
			}
		}).start();
	
	}
	
	private String getDistrictStr(HPDefine.HPWPoint wPoint, boolean isCache) {
		// null means the cursor point; isCache is passed through to the lookup. Like
		// getDistrictName, it clears isGetAear and sets it again when ret[0] is 0 or less.
		if (wPoint == null) {
			wPoint = new HPDefine.HPWPoint();
			mMapView.getCenter(2, wPoint);
		}
		System.out.println("getDistrictStr--wPoint.getX()--"+wPoint.getX()+"---wPoint.getY()--"+wPoint.getY());
		isGetAear = false;
		HPDefine.HPLongResult lpDistrictID = new HPDefine.HPLongResult();
		int ret[] = HMISearchUtils.getDistrictIDByCoord(wPoint, lpDistrictID,10042, null, isCache);
		if (ret[0] <= 0) {
			isGetAear = true;
		}
		return NaviAppUtil.getPoiName(HMIModeUtils.cnv_hmi_GetAdaptiveDistrictName(sysEnv, lpDistrictID.getData(), false));
	}

    /**
     * Styles a span with colour c_3b8acc and no underline. Clicking it does nothing.
     */
    private class MyURLSpan extends ClickableSpan {

        MyURLSpan(String url) {

        }

        @Override
        public void onClick(View widget) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.c_3b8acc));
            ds.setUnderlineText(false);
        }
    }

    /**
     * 查询poi地址信息
     *
     * @param wPoint_
     * @param type  0：收藏点  1：查询poi详情  2: 计算路径 3.更新
     * @param mConditon 路径偏好(type值为2时需要传递的参数 ) 默认为-1
     */
    private void getPoiInfor(HPDefine.HPWPoint wPoint_, int type, int mConditon) {

        // Chooses offline or online data by whether an offline map covers the point, then starts a
        // ViewLoad that reports 50000 or 50001 to handler together with type and condition. Type 3
        // shows no progress; types 0 and 1 use a delayed load.
        HPDefine.HPWPoint wPoint = wPoint_ ;
        if (wPoint_ == null) {
            wPoint = new HPDefine.HPWPoint();
            mMapView.getCenter(2, wPoint);
        }

        boolean isExistPoi = NaviAppCtx.isOfflineMapExist(wPoint, null);
        HMIModeUtils.switchToOfflineOrOnLine(isExistPoi);

        boolean isShowProgress = true;

        System.out.println("测试poi名称11");
        /** 增加提示加载信息 */
        String progressInfor = "";
        switch (type) {
            case 0:
                progressInfor = "正在收藏...";
                break;
            case 1:
                progressInfor = "正在获取详情,请稍候...";
                break;
            case 2:
                if(operateType == 2){
                    progressInfor = "路径重新计算中...";
                }else{
                    progressInfor = "正在计算路径...";
                }
                isShowProgress = true;
                break;
            case 3:
                isShowProgress = false;
                break;
        }

        // Pending results are removed first, so only the newest request acts on its result.
        handler.removeMessages(50000);
        handler.removeMessages(50001);
        viewLoad = new ViewLoad(wPoint, isShowProgress, progressInfor, type, mConditon);
        if (type == 0 || type == 1) {
            viewLoad.setDelay(true);
        }
        viewLoad.setMsgWhatSucced(50000);
        viewLoad.setMsgWhatFail(50001);
        viewLoad.setHandler(handler);
        viewLoad.showAsyn();
    }

    /** 判断当前位置是否含有位置名称*/
    private boolean currentPoiHaveName() {
        // A name counts as present when the bottom title is non-empty and differs from the
        // no-result text.
        boolean haveName = false;
        if (title_bottom_lbl.getText().toString() != null && title_bottom_lbl.getText().toString().length() > 0 &&
                (!NaviAppUtil.getString(R.string.search_no_result).equals(title_bottom_lbl.getText().toString()))) {
            haveName = true;
        }
        System.out.println("currentPoiHaveName--haveName--" + haveName);
        return haveName;
    }

    /**
     * 根据operateType值设置途经点，目的地，起点
     *
     */
    private void getPoiNameAndPlanRoute() {
        // Via points (operateType 2) plan at once with the saved preference, or look the name up
        // with -1 so the handler falls back to that preference. Start and destination do the same
        // when the calculate-path setting is on. Otherwise dialog 0 asks for the preference, and
        // its choice comes back to onDialogItemClick.
        boolean haveName = currentPoiHaveName();
        String poiName = title_bottom_lbl.getText().toString();
        int mCondition = HMIMapSurround.getClickRoutePlanContion(initializationBeansKey.getSelectRoadWayValue());
        if (operateType == 2) {
            //路径重新算
            if (haveName) {
                planRoute(operateType, poiName, mCondition);
            } else {
                getPoiInfor(null, 2, -1);

            }
        } else {
            if (initializationBeansKey.isCalculationPathValue()) {
                if (haveName) {
                    planRoute(operateType, poiName, mCondition);
                } else {
                    getPoiInfor(null, 2, mCondition);
                }
            } else {
                switch (operateType) {
                    case 0:
                        CldCustomDialogUtil.showDialog(getContext(), 0, this);
                        break;
                    case 1:
                        CldCustomDialogUtil.showDialog(getContext(), 0, this);
                        break;
                    default:
                        break;
                }
            }
        }
    }



    /**
     * 更新地址信息
     *
     * @param type  0：显示地址   1：显示poi名称  2：强制更新poi和行政区划信息
     * @param districtName_ 行政区域名称
     * @param poiName_ poi名称
     * @param mConditon 路径偏好
     */

    private void updateDistrictOrPoiName(int type, String districtName_, String poiName_, int mConditon) {


        // Writes into whichever panel is visible, checked in a fixed order: location panel,
        // road-construction panel, K user panel, report panel. Type 2 resets to the plain cursor
        // view and calls this method again for types 1 and 0.
        HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
        mMapView.getCenter(2, wPoint);

        System.out.println("updateDistrictOrPoiName--wPoint.getX()--" + wPoint.getX() + "---wPoint.getY()--" + wPoint.getY());

        switch (type) {
            case 0:
                // isGetAear is set before the checks, so the area text is what gets written below.
                isGetAear = true;
                String areastr = districtName_;
                if (laywz.getVisible()) {    //位置面板
                    if (isGetAear) {
                        area_bottom_lbl.setText(NaviAppUtil.getPoiName(areastr));
                    } else {
                        area_bottom_lbl.setText(getString(R.string.getdatestring));
                    }
                } else if (layRoadConstruction.getVisible()) {
                    HFLabelWidget lbllName_ = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lbllName_"); //名称lable
                    if (isGetAear) {
                        lbllName_.setText(areastr);
                    } else {
                        lbllName_.setText(getString(R.string.getdatestring));
                    }
                } else if (layBbottom.getVisible()) {
                    HFLabelWidget lblPlace = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblPlace"); //名称
                    // The no-result text never overwrites an existing place.
                    if (districtName_.equals(NaviAppUtil.getString(R.string.search_no_result))) {
                        if (TextUtils.isEmpty(lblPlace.getText().toString())) {
                            lblPlace.setText("");
                        }
                    } else {
                        // The district is added once per shown user: place "Cafe" with district
                        // "Downtown" gives "Cafe(Downtown)".
                        if (!setKDistrictName) {
                            if (!TextUtils.isEmpty(lblPlace.getText().toString())) {
                                lblPlace.setText(lblPlace.getText().toString() + "(" + districtName_ + ")");
                            } else {
                                lblPlace.setText(districtName_);
                            }
                            setKDistrictName = true;
                        }
                    }
                } else if (layBbottom_.getVisible()) {
                    HFLabelWidget lblRoad = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblRoad"); //名称
                    if (districtName_.equals(NaviAppUtil.getString(R.string.search_no_result))) {
                        if (TextUtils.isEmpty(lblRoad.getText().toString())) {
                            lblRoad.setText("");
                        }
                    } else {
                        if (currentCldEventBean == null) {
                            lblRoad.setText(districtName_);
                        }
                    }
                }
                break;
            //显示poi名称
            case 1:
                // With no detail panel visible, the name goes into the top and bottom titles.
                // Origin N13 in the intent also hides the choice button.
                System.out.println("updateDistrictOrPoiName--poiName_-" + poiName_);

                if (!layRoadConstruction.getVisible() && !layBbottom.getVisible() && !layBbottom_.getVisible()) {
                    if (title_top_lbl.getVisible()) {
                        if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 30 && hmiGvp.position < 0){
                            title_top_lbl.setText(NaviAppUtil.getString(R.string.search_no_result));
                        } else {
                            title_top_lbl.setText(NaviAppUtil.getPoiName(poiName_));
                        }
                    }
                    title_bottom_lbl.setText(NaviAppUtil.getPoiName(poiName_));
                    //重建数据中来源为N13模式时,不显示功能按钮
                    Intent ictent = getIntent();
                    if (ictent != null) {
                        String fromMode = ictent.getStringExtra("fromMode");
                        if (fromMode != null && fromMode.equals("N13")) {
                            HFButtonWidget btnBottomChoice = (HFButtonWidget) HMIModeUtils.findWidgetById(this, 10); // 功能按钮
                            if (btnBottomChoice != null) {
                                btnBottomChoice.setVisible(false);
                            }
                        }
                    }
                } else {
                    // K user panel: the name replaces any no-result text, or wraps the old text:
                    // "Downtown" becomes "Cafe(Downtown)".
                    if (layBbottom.getVisible()) {// Poi
                        HFLabelWidget lblPlace = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblPlace"); //名称
                        if (TextUtils.isEmpty(poiName_) || poiName_.equals(NaviAppUtil.getString(R.string.search_no_result))) {
                            if (TextUtils.isEmpty(lblPlace.getText().toString()) || lblPlace.getText().toString().equals(NaviAppUtil.getString(R.string.search_no_result))) {
                                lblPlace.setText("");
                            }
                        } else {
                            if (TextUtils.isEmpty(lblPlace.getText().toString())) {
                                lblPlace.setText(poiName_);
                            } else {
                                if (lblPlace.getText().toString().contains(NaviAppUtil.getString(R.string.search_no_result))) {
                                    lblPlace.setText(lblPlace.getText().toString().replaceAll(NaviAppUtil.getString(R.string.search_no_result), poiName_));
                                } else {
                                    lblPlace.setText(poiName_ + "(" + lblPlace.getText().toString() + ")");
                                }
                            }
                        }
                    }
                }
                break;
            //强制更新poi和行政区划信息
            case 2:
                // Hides the detail panels and saves layer visibility unless in hot-spot mode. With
                // offline data, a silent POI lookup (type 3) fills the title through 50000;
                // otherwise the title is cleared. The district is then looked up at once.
                if (layBbottom != null && layBbottom_ != null && layRoadConstruction != null) {
                    if (layBbottom.getVisible()) {
                        layBbottom.setVisible(false);
                    }
                    if (layBbottom_.getVisible()) {
                        layBbottom_.setVisible(false);
                    }
                    if (layRoadConstruction.getVisible()) {
                        layRoadConstruction.setVisible(false);
                    }
                }

                // For event lists from origin 37 the menu layer is shown again.
                if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 37 && hmiGvp.position / 1000 == 6 && layjsz != null){
                    if (!layjsz.getVisible()) {
                        layjsz.setVisible(true);
                    }
                }

                //非热点点击时，在各面板的tag中记录其当前的可见状态
                if (!isHotClick) {
                    layjsz.setTag(layjsz.getVisible());
                    layjsz11.setTag(layjsz11.getVisible());
                    layjsz111.setTag(layjsz111.getVisible());
                }

                leaveHotSpotMode();
                boolean isExistPoi = NaviAppCtx.isOfflineMapExist(wPoint, null);
                System.out.println("获取poi信息是：isExistPoi" + isExistPoi);
                if (isExistPoi) {
                    getPoiInfor(null, 3, -1);

                } else {
                    updateDistrictOrPoiName(1, null, "", -1);
                }

                if (TextUtils.isEmpty(title_bottom_lbl.getText().toString())) {
                    updateDistrictOrPoiName(0, "", null, -1);
                }
                String district_ = getDistrictStr(null, false);
                if (!TextUtils.isEmpty(district_) && !district_.equals(NaviAppUtil.getString(R.string.search_no_result))) {
                    updateDistrictOrPoiName(0, district_, null, -1);
                }
                setArrowHeight();
                break;

        }

    }

    /**
     * 判断是否数字
     *
     * @param str
     * @return
     */
    public static boolean isNumeric(String str) {
        // The pattern allows zero digits, so "" also counts as numeric, while "12a" does not.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * Opens the offline-map download flow, passing 1 as its argument.
     */
    private void loadMap() {
        CldOffLineMapHelper.enterOfflinemap(getContext(), 1);
    }

    private void displayOfflineContext() {
        // Sets the prompt text, then marks two fixed phrases of it as styled spans and enables
        // link movement. indexOf finds both phrases because they are part of the text set just
        // before.
        HFLabelWidget offlineLoad = (HFLabelWidget) findWidgetById(36);
        offlineLoad.setText("未下载当前区域离线地图，下载后可节约流量，点击下载。(正在使用在线地图，需消耗相应的流量)");
        final String str = (String) offlineLoad.getText();
        String keyword1 = "下载后可节约流量，";
        String keyword2 = "(正在使用在线地图，需消耗相应的流量)";
        int start = str.indexOf(keyword1);
        int start1 = str.indexOf(keyword2);

        SpannableString sp = new SpannableString(str);

        MyURLSpan mySpan = new MyURLSpan(keyword1);

        MyURLSpan mySpan1 = new MyURLSpan(keyword2);

        sp.setSpan(mySpan, start, start + keyword1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sp.setSpan(mySpan1, start1, start1 + keyword2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView) offlineLoad.getObject()).setText(sp);
        ((TextView) offlineLoad.getObject()).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 地图缩放至最大或最小级别后 禁用相应的缩放按钮
     *
     */
    public void updateZoomButtons() {
        // Index 0 is treated as fully zoomed in and getMaxScaleIndex as fully zoomed out. Each end
        // disables one button and swaps its image to the disabled drawable.
        final HPMapView pMapView = sysEnv.getMapView();
        if (pMapView.getScaleIndex() == pMapView.getMaxScaleIndex()) {
            zoomOut.setEnabled(false); //缩小
            HMIModeUtils.setWidgetDrawable(imgZoomOut, 40632);
        } else {
            zoomOut.setEnabled(true); //缩小
            HMIModeUtils.setWidgetDrawable(imgZoomOut, 40630);
        }

        if (pMapView.getScaleIndex() == 0) {
            zoomIn.setEnabled(false); //放大
            HMIModeUtils.setWidgetDrawable(imgZoomIn, 40612);
        } else {
            zoomIn.setEnabled(true); //放大
            HMIModeUtils.setWidgetDrawable(imgZoomIn, 40610);
        }
    }

    private void keepScaleSize() {
        // Acts only for event lists from origin 37. It saves the user's scale (the map index for
        // the active 2D or 3D view, the settings value for the other), then applies the event-view
        // indexes, 2 by default, to settings and map. setScaleSize undoes this in onStop.
        if (mSysEnv != null && mSysEnv.getMapView() != null) {
            int viewModeId = mSysEnv.getMapView().getViewMode();
            HPMapAPI.HPMapUserSettings userSettings = new HPMapAPI.HPMapUserSettings();
            mMapView.getUserSettings(userSettings);
            if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 37 && hmiGvp.position/1000 == 6) {
                if (currentScale3DIndex < 0) {
                    currentScale3DIndex = 2;
                }
                if (currentScaleIndex < 0) {
                    currentScaleIndex = 2;
                }
                if (viewModeId == 2) {
                    scale3DIndex = mMapView.getScaleIndex();
                    scaleIndex = initializationBeansKey.getScaleIndex();
                } else {
                    scaleIndex = mMapView.getScaleIndex();
                    scale3DIndex = initializationBeansKey.getScale3DIndex();
                }
                initializationBeansKey.setScale3DIndex(currentScale3DIndex);
                initializationBeansKey.setScaleIndex(currentScaleIndex);
                userSettings.setScaleIndexOf3D(currentScale3DIndex);
                userSettings.setScaleIndex(currentScaleIndex);
                mMapView.setUserSettings(userSettings);
                mMapWidget.update(true);
            }

        }
    }

    /**
     * Remembers the event-view scale from the settings for the next keepScaleSize, then restores
     * the saved user indexes that are above 0.
     */
    private void setScaleSize() {
        HPMapAPI.HPMapUserSettings userSettings = new HPMapAPI.HPMapUserSettings();
        mMapView.getUserSettings(userSettings);
        if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 37 && hmiGvp.position / 1000 == 6) {
            currentScaleIndex = initializationBeansKey.getScaleIndex();
            currentScale3DIndex = initializationBeansKey.getScale3DIndex();
            if (scale3DIndex > 0) {
                userSettings.setScaleIndexOf3D(scale3DIndex);
                initializationBeansKey.setScale3DIndex(scale3DIndex);
            }
            if (scaleIndex > 0) {
                userSettings.setScaleIndex(scaleIndex);
                initializationBeansKey.setScaleIndex(scaleIndex);
            }
            mMapView.setUserSettings(userSettings);
            mMapWidget.update(true);
        }
    }

    @Override
    public void onStop() {
        System.out.println("onStoponStop");
        setScaleSize();
        super.onStop();
    }

    /**
     * Reads the layout tops once, before setArrowHeight first moves layqh.
     */
    private void initHeight() {
        laywzTop = laywz.getBound().getTop();
        layqhTop = layqh.getBound().getTop();
    }

    /**
     * With a detail panel shown, layqh goes back to its layout top. Otherwise it sits 3 units
     * above laywz: laywzTop 600 and height 80 give 517.
     */
    private void setArrowHeight() {
        HFWidgetBound bound = new HFWidgetBound();
        HFWidgetBound bound1 = layqh.getBound();
        bound.setBound(bound1);
        if (layBbottom_.getVisible() || layBbottom.getVisible()) {
            bound.setTop(layqhTop);
        } else {
            bound.setTop(laywzTop - bound1.getHeight() - 3);
        }
        System.out.println("setArrowHeight--laywzTop" + laywzTop);
        System.out.println("setArrowHeight--layqhTop" + layqhTop);
        layqh.setBound(bound);
        layqh.invalidate();
    }

	private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget sender) {
			// Any click on a free map point restarts the 15 s speed check. The one-key call button
			// needs a network and returns early without one.
			if (hmiGvp.position == -1) {
				handler.removeMessages(50012);
				handler.sendEmptyMessageDelayed(50012, 15000);
			}
			switch (sender.getId()) {
			case 38:
				if (HMIModeUtils.isPromptNoNet()) {
					return;
				}
				break;

			default:
				break;
			}

			// The common handler gets the first pass; the switch below only sees ids it did not
			// handle.
			if (HMIModeUtils.onCommClickHandler(CM_Mode_B1.this, sender.getId(),
					mSysEnv, resources, getApplication())) {
				// 公共模块，如果已处理，则跳过余下的处理过程
				return;
			}

			switch (sender.getId()) {
			// Back button: clears the pending route position and returns to the previous mode.
			case 1:
				hmiGvp.currentRPPosition = null;
				HFModesManager.returnMode();
				break;
			// Clears the category and the list state before returning to A1.
			case 2:
				CM_Mode_M2.CurrentCategory = "";
				hmiGvp.fromModeName = "";
				hmiGvp.position = -1;
				HFModesManager.returnToMode("A1");
				break;
				
				
			// 下一个
			case 5:
				// null means no item. For events, slot 0 holds the event; otherwise slots 1 and 2
				// hold the POI and its district.
				Object[] objectValue = nextPosition();

				if (objectValue != null) {
					if (hmiGvp.position / 1000 == 6 && objectValue != null
							&& objectValue[0] != null
							&& objectValue[0] instanceof CldEventInfo) {
						// 热点下一个
						// 获取是否为路况
						displayEvent((CldEventInfo) objectValue[0],
								((CldEventInfo) objectValue[0]).Source,
								null);
						enterHotSpotMode();
					} else {
						leaveHotSpotMode();
					
						HPPOISearchAPI.HPPOI poi = (HPPOISearchAPI.HPPOI) objectValue[1];
						String districtName = (String) objectValue[2];
						if (crossRoadsName != null && crossRoadsName.length() > 0) {
							updateDistrictOrPoiName(
									1, null,
									crossRoadsName + "-" + poi.getName(),-1);
							
						} else {
							updateDistrictOrPoiName(
									1, null,
									poi.getName(),-1);
						}
						if (districtName != null && districtName.length() > 0) {
							updateDistrictOrPoiName(
									0,
									districtName, null,-1);
						} else {
							updateDistrictOrPoiName(
									0,
									null, null,-1);
						}
					}
				}
				mMapWidget.update(true);
				if (KClanKTMCHelper.isRcMode()) {
					handler.sendEmptyMessageDelayed(
							50013,
							3000);
				}

				// 调整图标的位置
				setArrowHeight();
				break;

			// 上一个
			case 3:
				// Same as After, one step back. The event panel was already shown inside
				// priorPosition.
				Object[] objectValue1 = priorPosition();

				if (objectValue1 != null) {
					if (hmiGvp.position / 1000 == 6) {
						// 热点上一个
						enterHotSpotMode();

					} else {
						leaveHotSpotMode();
					
						HPPOISearchAPI.HPPOI poi = (HPPOISearchAPI.HPPOI) objectValue1[1];
						String districtName = (String) objectValue1[2];
						if (crossRoadsName != null && crossRoadsName.length() > 0) {
							updateDistrictOrPoiName(
									1, null,
									crossRoadsName + "-" + poi.getName(),-1);
							
						} else {
							updateDistrictOrPoiName(
									1, null,
									poi.getName(),-1);
						}
						if (districtName != null && districtName.length() > 0) {
							updateDistrictOrPoiName(
									0,
									districtName, null,-1);
						} else {
							updateDistrictOrPoiName(
									0,
									null, null,-1);
						}
					}
				}
				mMapWidget.update(true);
				if (KClanKTMCHelper.isRcMode()) {
					handler.sendEmptyMessageDelayed(
							50013,
							3000);
				}

				// 调整图标的位置
				setArrowHeight();
				break;
			case 8:
				// Nearby search around the cursor point in N1. The origin id is set to 18 before
				// opening.
				if (isGetAear) {
					Intent intent = new Intent(getActivity(),
							CM_Mode_N1.class);
					if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 6) {
						intent.putExtra("lastAction", "searchAction");
					}
					intent.putExtra("poiName", title_bottom_lbl.getText().toString());
					HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 18;
					HPDefine.HPWPoint cPoint = new HPDefine.HPWPoint();
					mMapView.getCenter(2, cPoint);
					intent.putExtra("pointX", cPoint.getX());
					intent.putExtra("pointY", cPoint.getY());
					HFModesManager.createMode(intent);
				} else {
					Toast.makeText(getActivity(), getString(R.string.getdatestring), Toast.LENGTH_SHORT).show();
				}
				break;
			// 查看详情
		case 9:
		case 28: {
				// A CldNearByentity in the intent whose name matches the title selects a typed
				// detail screen. Type 101 loads hotel data in the background for H3, 102 loads it
				// for H4. S6 is the fallback when no data comes back or the type differs.
				Intent intent = getIntent();
				if (intent != null) {
					CldNearByentity cldNearByentity = (CldNearByentity) intent
							.getSerializableExtra("CldNearByentity");
					boolean isHotelOrFood = false;
					if (cldNearByentity != null) {
						isHotelOrFood = true;
						if (title_bottom_lbl != null
								&& !title_bottom_lbl.getText().toString()
										.equals(cldNearByentity.getName())) {
							// 热点下一个，动态上传后，热点解析不同步的适合情况。
							isHotelOrFood = false;
						}
					}
					if (cldNearByentity != null && isHotelOrFood) {
						final int type = HMITypeCode.getType(cldNearByentity
								.getTypeCode());

						switch (type) {
						// 饭店
						case 101: {
						    
							if(!HMIModeUtils.isPromptNoNet())
							new Thread(new Runnable() {
								public void run() {
									final  CldNearBean bean = CldSapBD
											.getInstance()
											.getNearPoiDetails(
													cldNearByentity.getKuid(),
													type, 1, "", "");
									if (getActivity() != null) {
										getActivity().runOnUiThread(
												new Runnable() {

													@Override
													public void run() {
														if (bean != null) {
															Intent intent = new Intent(
																	getContext(),
																	CM_Mode_H3.class);
															bean.setDistance(cldNearByentity.getDistance());
															intent.putExtra("hotel",
																	bean);
															HFModesManager
																	.createMode(intent);
														} else {
															jumpToS6();
														}
													}
												});
									}

								}
							}).start();
						}
							
							break;
						// 饮食
						case 102: {
							if(!HMIModeUtils.isPromptNoNet())
							new Thread(new Runnable() {
								public void run() {
									final  CldNearBean bean = CldSapBD
											.getInstance()
											.getNearPoiDetails(
													cldNearByentity.getKuid(),
													type, 1, "", "");
									if (getActivity() != null) {
										getActivity().runOnUiThread(
												new Runnable() {

													@Override
													public void run() {
														if (bean != null) {
															Intent intent = new Intent(
																	getContext(),
																	CM_Mode_H4.class);
															bean.setDistance(cldNearByentity.getDistance());
															intent.putExtra("hotel",
																	bean);
															HFModesManager
																	.createMode(intent);
														} else {
															jumpToS6();
														}
													}
												});
									}

								}
							}).start();
						}
							
							break;
						default:
							jumpToS6();
							break;

					}
					}else{
						jumpToS6();
					}
					
				
				}

			}
			break;
			// 选定当前点
			case 10:
				// Selecting needs a known area and a map at rest. Origin 30 returns the point to
				// M1 through hmiGvp.currentRPPosition; origin 34 hands the name to M2 after
				// switching the origin id to 35; origin 2 opens via-point dialog 16.
				if (isGetAear && !istranslate) {
					hmiGvp.currentPoiName = "";
					if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 30) {
						HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
						mMapView.getCenter(2, wPoint);
						String poiName = title_bottom_lbl.getText().toString();
						if (hmiGvp.currentRPPosition == null) {
							hmiGvp.currentRPPosition = new HPRoutePlanAPI.HPRPPosition();
						}
						hmiGvp.currentRPPosition.setPoint(wPoint);
						hmiGvp.currentRPPosition.setName(poiName);
						HFModesManager.returnToMode("M1");
					} else if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 34) {
						HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 35;
						hmiGvp.currentPoiName = title_bottom_lbl.getText().toString();
						HFModesManager.returnToMode("M2");
					} else if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 2) {
						CldCustomDialogUtil.showDialog(getActivity(), 16,
								CM_Mode_B1.this);
					}
				}
				// Origin 40 plans the route with the point as destination.
				if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 40) {
					operateType = 1;
					getPoiNameAndPlanRoute();
				} else {
					Toast.makeText(getActivity(), getString(R.string.getdatestring), Toast.LENGTH_SHORT).show();
				}
				break;
			// 右上侧更多选项
			case 11:
			case 13:
			case 17:
				displayMore(sender.getId());
				break;
				
			// 此处出发
			case 12:
				operateType = 1;
				getPoiNameAndPlanRoute();// 获取名称添加逻辑
				break;
			// 去这里去
			case 14:
                
			case 18:
				// With a route the user is asked (dialog 31) whether to plan again from here.
				// Without one, the point becomes the start directly.
				boolean isRoutede = HMIMapSurround.isPlanedRoute(sysEnv);
				if (isRoutede) {
					operateType = 0;
					CldCustomDialogUtil.showDialog(getActivity(),
							31, CM_Mode_B1.this);// 是否要重新规划路线
				} else {
                   	reTurnToA();
				}
				break;

			case 15:
			case 19:
				// 收藏
				saveCurrentPoi();
				break;
			// 选择途经点
			case 16:
				// Dialogs 15 and 16 share one handler; existing via points decide which one opens.
				int via_point_count = routePlanAPI.getPassedCount();
				if (via_point_count > 0) {
					CldCustomDialogUtil.showDialog(getActivity(),
							15, CM_Mode_B1.this);
				} else if (via_point_count <= 0) {
					CldCustomDialogUtil.showDialog(getActivity(),
							16,
							CM_Mode_B1.this);
				}
				break;
			case 20:
			case 25:
				// On a free point this returns to A1. On an item it toggles view modes 0 and 1 and
				// saves the choice; mode 2 is left as it is.
				int condition = hmiGvp.position;
				HFImageWidget img_map = (HFImageWidget) HMIModeUtils
						.findWidgetById(CM_Mode_B1.this,
								25);
					// 2D-3D状态切换
					if (condition == -1) {
						CM_Mode_M2.CurrentCategory = "";
						hmiGvp.fromModeName = "";
						HFModesManager.returnToMode("A1");
						
					} else if ((condition >= 0)) {
						int mode = mMapView.getViewMode();
						if (mode == 0) {
							mMapView.setViewMode(1);
							initializationBeansKey.setCurrentViewMode(1);
							HMIModeUtils.setWidgetDrawable(img_map, 40850);
						} else if (mode == 1) {
							mMapView.setViewMode(0);
						    HMIModeUtils.setWidgetDrawable(img_map, 40840);
							initializationBeansKey.setCurrentViewMode(0);
						}
					mMapWidget.update(true);
					}
				break;
			// 点击事件进入路况详情
			case 33:
				// Clicking the road-construction panel fetches the event detail. For non-report
				// events, 10080 then opens HMIModeUtils.toDedatail.
				getRoadEventOrReportDetail(currentCldEventInfor.Source);
				break;

			// 地图离线加载
			case 36:
				System.out.println("WIDGET_ID_LBL_OFFLINELOADWIDGET_ID_LBL_OFFLINELOAD");
				loadMap();
				break;
			// 取消离线加载界面
			case 37:
				// Dismisses the offline prompt app-wide through CM_Mode_A1.isDisplayOffline.
				layOfflineMaps.setVisible(false);
				CM_Mode_A1.isDisplayOffline =  false;
				break;
				// 一键呼叫
			case 38:
				CldAKeyCall.onAkeyCallClicked(
						getContext(), CM_Mode_B1.this, CM_Mode_B1.this);
				break;
			default:
				break;
			}
		}
	}
    
     /**
      * Redraws the map and returns false, so onSingleFingerSingleTap still recenters on the tapped
      * point when this listener is set.
      */
     protected class OnJumpListener implements HPMapEvent.HPOnJumpInterface {
		
		@Override
		public boolean OnJump(HPDefine.HPPoint point) {
			// 地图跳转到正确位置才调用
			HMIModeUtils.updateMap();
			return false;
		}
	}
	
	public interface HPOnGestureEventInterface {
		public int OnGestureEvent(HPDefine.HPPoint sceneCoord,int XBias, int YBias);
	}
	   
  	/**
  	 * Handles mode messages in two passes. The first switch drops district, collect and
  	 * event-detail results when B1 is not on top, closing any progress. The second switch does the
  	 * work.
  	 */
  	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

  		@Override
  		public void OnHandleMessage(Context context, Message msg) {
  			Context mCtx = CM_Mode_B1.this.getContext();   		
  			HFModeWidget modeWidget = HFModesManager.getCurrentMode();
  			String modeName = null;
  			if( null != modeWidget) {
  				modeName = modeWidget.getName();
  			} 		
  			// 这些消息只在B1为当前界面时处理
  			switch (msg.what) {
  			case 10042:
  			case 10045:
  			case 10080:
  			case 10081:
  				if( (null == mCtx) || (TextUtils.isEmpty(modeName) || !modeName.equals("B1"))){
  					if( HFModesManager.isShowingProgress()) {
  						HFModesManager.closeProgress();					
  					}
  					return;				
  				}
  				break;
  			}
  			switch (msg.what) {
  			case 1030:
  				HMIModeUtils.displaySatelliteInfo(CM_Mode_B1.this);
  				HMIGroupsCoupons groupsCoupons = HMIGroupsCoupons.getInstatnce();
  				groupsCoupons.getDestinationVoiceData();
  				break;
  			case 502:
  				cancelRouteNavi();
  				break;
  			// Sent after panning stops, on key up and on taps. While still panning, only the
  			// pending refresh is cancelled. Otherwise name and district are refreshed for the new
  			// center, and a traffic refresh follows in 3 s.
  			case 10022:
  				System.out.println("HMIMessageId.MSG_ID_MOVE--istranslate"+istranslate);
  				if (istranslate) {
  					if (KClanKTMCHelper.isRcMode()) {
  						handler.sendEmptyMessageDelayed(50015, 0L);
  					}
  				} else {
  					updateDistrictOrPoiName(2, 
  							null, null, -1);
  					if (KClanKTMCHelper.isRcMode()) {
  						handler.sendEmptyMessageDelayed(50013, 3000L);
  					}
  				}
  				if (hmiGvp.position == -1) {
  					handler.removeMessages(50012);
  					handler.sendEmptyMessageDelayed(50012, 15000L);
  				}
  				break;
  				
  			// Sent after a tap has recentered the map.
  			case 10023:
  				istranslate = false;
  				updateDistrictOrPoiName(2, 
  						null, null, -1);
  				break;
  			case 9999: // 点击地图 获取热点
  				Log.i("B1", "OnHandleMessage, MSG_ID_CLICK_HOTSPOT");
  				List<HotSpot> list = (List<HotSpot>) msg.obj;
  				// An empty list resets the panels to the plain cursor view.
  				if (null != list && list.size() != 0) {
  					showHotSpot(list, true);
  				}else{
  					updateDistrictOrPoiName(2, null, null, -1);
  					setArrowHeight();
  				}
  				break;
  			// msg.obj is the district id. When the title is hidden, its parent district drives the
  			// offline-map prompt; a parent id of 0 or no name hides the prompt.
  			case 10042:
  				// 更新行政区划成功
  				isGetAear = true;
  				System.out.println("更新成功更新成功更新成功更新成功");
  				System.out
  						.println("MSG_ID_UPDATE_DISTINFO--msg.obj--" + msg.obj);
  				
  				if (msg.obj != null) {
  					String areaStr = HMIModeUtils
  							.cnv_hmi_GetAdaptiveDistrictName(sysEnv,
  									(Integer) msg.obj, false);
  					areaStr = NaviAppUtil.getPoiName(areaStr);
  					System.out.println("MSG_ID_UPDATE_DISTINFO areaStr"
  							+ areaStr);
  					updateDistrictOrPoiName(0, 
  							areaStr, null, -1);
  					if (!layTitle.getVisible()) {
  						int districtIds = (int) HMISearchUtils
  								.getParentDistrictID(NaviAppCtx.getHPSysEnv(), (Integer) msg.obj);
  						String districtNames = HMIModeUtils.getDistrictName(
  								NaviAppCtx.getHPSysEnv(), districtIds);
  						if (districtIds > 0
  								&& !TextUtils.isEmpty(districtNames)) {
  							currentDistrictId = districtIds;
  							currentDistrictName = districtNames;
  							updateOfflineMapPrompt();
  						} else {
  							layOfflineMaps.setVisible(false);
  						}
  						
  					}
  				}
  				break;

  			// Login lost: opens M23 with this mode's name.
  			case 203: {
  				Toast.makeText(getContext(),
  						"当前帐号已从其他手机登录!",
  						Toast.LENGTH_LONG).show();
  				Intent intent = new Intent();
  				intent.putExtra("modeName", "B1");
  				intent.setClass(getActivity(), CM_Mode_M23.class);
  				HFModesManager.createMode(intent);
  				break;
  			}
  			// ---------收藏操作-----------//
  			// 收藏成功
  			case 10045: {
  				Toast.makeText(getActivity(), "已收藏", Toast.LENGTH_SHORT)
  						.show();
  			}
  				break;
  			// 已达到最大收藏个数
  			case 10046: {
  				Toast.makeText(getActivity(), "已达最多收藏个数", Toast.LENGTH_SHORT)
  						.show();
  			}
  				break;
  				
  			// Route planned. Except for origin 2 or a via change, A3 opens with fromModeName "B1";
  			// otherwise the screen returns to A1.
  			case 10010: {
  				if( HMIModeUtils.is_cld_akeycall ) {
  					CldAKeyCall.cld_akeycall_auto_replan_count = 0;
  				}
  				if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE != 2
  						&& operateType != 2) {
  					hmiGvp.fromModeName = "B1";
  					Intent intent = new Intent();
  					intent.setClass(getActivity(), CM_Mode_A3.class);
  					HFModesManager.createMode(intent);
  					break;
  				}
  				HPVoiceAPI voiceAPI = sysEnv.getVoiceAPI();
  				voiceAPI.playGD();
  				HFModesManager.returnToMode("A1", 0);
  			} 
  				break;
  			case 10012: {
  				// During a one-key call a failure is retried twice: counts 1 and 2 post 10090
  				// again, and the third resets the flag and shows the failure.
  				int routePlanResult = (Integer) msg.obj;
  				// 一键通路径规划失败
  				if( HMIModeUtils.is_cld_akeycall ) {
  					CldAKeyCall.cld_akeycall_auto_replan_count++;
  					if( CldAKeyCall.cld_akeycall_auto_replan_count > 2 ) {
  						CldAKeyCall.cld_akeycall_auto_replan_count = 0;
  						HMIModeUtils.is_cld_akeycall = false; // 自动复位一键通标志
  						Toast.makeText(context, "路径规划失败", Toast.LENGTH_SHORT).show();
  						// 关闭等待进度条
  						HFModesManager.closeProgress();
  					}
  					else {
  						HMIRouteUtils.isOnlinePlaned = false;
  	  					HMIRouteUtils.isOfflinePlaned = false;
  	  					HFModesManager.getCurrentMode().sendMessage(10090, Integer.valueOf(0));
  					}
  					break;
  				}
  				// A failure caused by Back cancelling the calculation is not reported.
  				if (isCilckBack){
  					isCilckBack = false;
  					break;
  				}
  				HMIRouteUtils.onRoutePlanFailed(CM_Mode_B1.this, routePlanResult);
  			}
  				break;
  				
  			case 1027:
  			case 10000:
	
  				mMapWidget.update(true);
  				break;
  			case 10029: {
  				mMapWidget.update(true);
  				break;
  			}
  			
				// 获取事件详情信息成功回调
			case 10080: {
				// Reports are shown in the panel; other sources go to the detail screen.
				System.out.println("获取路况成功获取路况成功");
				if (HFModesManager.isShowingProgress()) {
					HFModesManager.closeProgress();
				}
				CldEventDetailBean bean = (CldEventDetailBean) msg.obj;
				if (currentCldEventInfor.Source == 2) {
					displayEvent(currentCldEventInfor, currentCldEventInfor.Source, bean);
				} else {
					HMIModeUtils.toDedatail(bean);
				}
				break;
			}
			case 10081:
				if (HFModesManager.isShowingProgress()) {
					HFModesManager.closeProgress();
				}
				Toast.makeText(getActivity(),
						getString(R.string.getroadEventFali), Toast.LENGTH_SHORT)
						.show();
				System.out.println("获取路况失败获取路况失败");
				break;
			// Plans to the end point of the first route-news item with its navigation mode. It is
			// also the target of the one-key call retries.
			case 10090:
				// 我的新闻组路径规划
				List<CldMyNewsgroup.RouteNewsinfo> mygroupsNews = CldMyRouteNews.GetWholeNewsList();
				if (mygroupsNews !=null && mygroupsNews.size() >0) {
					HPRoutePlanAPI.HPRPPosition mstarted = HMIMapSurround.getCurrentNaviPosition();
					HPRoutePlanAPI.HPRPPosition mdestination = new HPRoutePlanAPI.HPRPPosition();
					CldMyNewsgroup.RouteNewsinfo routeNewsinfo = mygroupsNews.get(0);
					if ( routeNewsinfo.EndPoint_name != null &&  routeNewsinfo.EndPoint_name.length() >0) {
						mdestination.setName(routeNewsinfo.EndPoint_name);
						HPDefine.HPWPoint point = new HPDefine.HPWPoint();
						point.setX(routeNewsinfo.EndPoint_lx);
						point.setY(routeNewsinfo.EndPoint_ly);
						mdestination.setPoint(point);
						int mCondon = HMIMapSurround.getClickRoutePlanContion(routeNewsinfo.NavigationMode);
						HMIMapSurround.planRoute(CM_Mode_B1.this, sysEnv, mstarted, null, mdestination, mCondon);
					}
				}
				break;
			 case 10072: {
				System.out.print("------MSG_CLD_AKEYCALL_DIAL_BEGIN-----");
				// 一键通开始；
				break; 
			 }
			 // Dial end: without a network it posts 10075, otherwise it starts the helper's
			 // thread.
			 case 10073:{	
				System.out.print("------MSG_CLD_AKEYCALL_DIAL_END-----");
				 if( !NaviAppUtil.isNetConnected() ){
					 HFModesManager.sendMessage(null, 10075, 0, null); // 网络连接异常 
					 break;
				 }
				 cldAKeyCall.BeginAKeyCallThread(getContext(), CM_Mode_B1.this);
				 break;
			 }
			 // Network error or empty result: the helper's fetch timer restarts and the one-key
			 // call flag is cleared.
			 case 10075: {
					// 网络连接异常
					Toast.makeText(getContext(), "网络连接异常", Toast.LENGTH_SHORT).show();	
					// 重启获取数据定时器 
					cldAKeyCall.StartRestartGetMsgTimer();
					HMIModeUtils.is_cld_akeycall = false;
					break;
			 }
			 case 10076: {
					CldCustomDialogUtil.showDialog(getContext(), 71, CM_Mode_B1.this);
					// 重启获取数据定时器 
					cldAKeyCall.StartRestartGetMsgTimer();
					HMIModeUtils.is_cld_akeycall = false;
					break;
			 }						
			 case 10077: {
					CldAKeyCall.sendAKeyCallCurData(getContext());
					CldCustomDialogUtil.showDialog(context, 70, CM_Mode_B1.this);
					break;
			 }
			 // Same as 10077, plus analytics with the retry count in the key: 2 retries log
			 // "RETRY2".
			 case 10079:
			 {
				 CldAKeyCall.sendAKeyCallCurData(getContext());
				 CldCustomDialogUtil.showDialog(context, 70, CM_Mode_B1.this);
				 NaviAppUtil.onUmengEvent("CMOK_MSG");
				 HashMap<String, String> versionMap = new HashMap<String, String>();
				 String retryNumKey = "RETRY" + CldAKeyCall.getRetryFetchMsgNum();
				 versionMap.put("CMOK_RET_NUM", retryNumKey);
				 NaviAppUtil.onUmengEvent("CMOK_RET", versionMap);
				 break;
			 }
				// ---------------------分享-------------------//
			case 10100: {
			
				// Both names must be present and the wait still active. Otherwise this is an
				// earlier partial result or one arriving after the timeout.
				Bundle bundlea = (Bundle) msg.obj;
				String name = bundlea.getString("poiname");
				String address = bundlea.getString("districtname");
				if (name == null || address == null ||  !isGettingShareInfos) {
					break;
				}
				HFModesManager.closeProgress();
				isGettingShareInfos = false;
				handler.removeMessages(10101);
				CldCustomDialogUtil.showDialog(getContext(), 72, CM_Mode_B1.this);
			
	       		break;
			}

			default:
				break;
			}

		}
	}

	// 地图手势接口
	class onGestureRecognizeListener extends HPGestureRecognizer.HPOnGestureRecognizeListener {
		
		/**
		 * Pinch state: isZoomBegin marks the first pinch event after a pinch begins, and lastScale
		 * keeps the scale of the previous event.
		 */
		public boolean isZoomBegin;
		public float lastScale;

		@Override
		public boolean onFlingEvent(HPVector2D position) {
			return super.onFlingEvent(position);
		}

		@Override
		public boolean onLongPress(HPVector2D pressPoint) {
			return super.onLongPress(pressPoint);
		}

		@Override
		public boolean onMultiFingersSingleTap(HPVector2D point1, HPVector2D point2) {
			// Multi-finger tap and double tap count as map touches and post 10022, so the name of
			// the center is refreshed.
			System.out.println("onMultiFingersSingleTaponMultiFingersSingleTap");
			HMIModeUtils.isTouchMap = true;
			istranslate = false;
			HFModesManager.sendMessage(null, 10022, 0, null);
			return super.onMultiFingersSingleTap(point1, point2);
		}

		// pan事件处理
		@Override
		public boolean onPanEvent(HPVector2D downPoint, HPVector2D movePoint) {
			// Only obtains the helper instance; the pan itself is left to the base class.
			HotSpotHelper.getInstance(getApplication());
			return super.onPanEvent(downPoint, movePoint);
		}

		@Override
		public boolean onPinchEvent(float degrees, float scaleX, float scaleY,
				HPVector2D centerPoint) {
			int x = (int)centerPoint.getX();
			int y = (int)centerPoint.getY();
			Log.i("B1", "onPinchEvent, x : " + x + ", y : " + y + ", scaleX : " + scaleX + ", scaleY : " + scaleY);
			Log.i("B1", "onPinchEvent, scale index : " + mMapView.getScaleIndex());
			HotSpotHelper helper = HotSpotHelper.getInstance(getApplication());
			// On the pinch-begin pass the raw scale is applied; otherwise only the change since
			// lastScale is applied. Either way scaleX is then saved in lastScale. For example,
			// lastScale 1.5 and scaleX 1.8 zoom by 1.2.
			if (isZoomBegin) {
				helper.zoom(scaleX);
				lastScale = scaleX;
				isZoomBegin = false;
			} else {
				helper.zoom(scaleX/lastScale);
				lastScale = scaleX;
			}
			return super.onPinchEvent(degrees, scaleX, scaleY, centerPoint);
		}

		@Override
		public boolean onPinchEventBegin(HPVector2D point1, HPVector2D point2) {
			isZoomBegin = true;
			return super.onPinchEventBegin(point1, point2);
		}

		@Override
		public boolean onPinchEventEnd() {
			Log.i("B1", "onPinchEventEnd");
			HMIModeUtils.isTouchMap = true;
			return super.onPinchEventEnd();
		}

		@Override
		public boolean onSingleFingerDoubleTap(HPVector2D prevous, HPVector2D current) {
			HMIModeUtils.isTouchMap = true;
			istranslate = false;
			HFModesManager.sendMessage(null, 10022, 0, null);
			return super.onSingleFingerDoubleTap(prevous, current);
		}

		@Override
		public boolean onSingleFingerDown(HPVector2D position) {
			return super.onSingleFingerDown(position);
		}

		@Override
		public boolean onSingleFingerSingleTap(HPVector2D position) {
			// A tap on a hot spot is handled by the helper. A tap on empty map in cursor mode 1
			// recenters there: the point is converted from screen to world coordinates, queued map
			// tasks are cleared, and 10023 is posted to refresh. Always returns true.
			HotSpotHelper helper = HotSpotHelper.getInstance(getApplication());
			boolean result = helper.clickHotspot((int)position.getX(), (int)position.getY());
			if (!result) {
                HPDefine.HPPoint pointScr = new HPDefine.HPPoint();
                pointScr.setXY(position.getX(), position.getY());
                // Recenter on the tapped point unless a jump listener handles the tap
                if (mMapView.getCursorMode() == 1
                        && (hp_gvp.getMapEvent().getOnJumpListener() == null
                            || !hp_gvp.getMapEvent().getOnJumpListener().OnJump(pointScr))) {
                    HPDefine.HPWPoint pointWorld = new HPDefine.HPWPoint();
                    HPDefine.HPPoint m_pointScr = new HPDefine.HPPoint();
                    m_pointScr.setXY(position.getX(), position.getY());
                    hp_gvp.getMapProjection().winToWorld(m_pointScr, pointWorld);
                    System.out.println("onSingleFingerSingleTap--wPoint.getX()" + pointWorld.getX() + "wPoint.getY" + pointWorld.getY());
                    HPMapTaskQueue.clearMapTask();
                    hp_gvp.getMapView().SetCenterFast(1, pointWorld);
					HFModesManager.sendMessage(null, 10023, null,  null);
					mMapWidget.update(true);
                }
            }

			return true;
		}

		@Override
		protected Object clone() throws CloneNotSupportedException {
			return super.clone();
		}

		@Override
		public boolean equals(Object o) {
			return super.equals(o);
		}

		@Override
		protected void finalize() throws Throwable {
			super.finalize();
		}

		@Override
		public int hashCode() {
			return super.hashCode();
		}

		@Override
		public String toString() {
			return super.toString();
		}
	}
}
