/*
 * Collects static helpers shared by the map screens (modes). They bind layout widgets found by
 * name to numeric ids and click listeners, swap widget images by resource id, keep the zoom
 * buttons in step with the map scale, build bottom-anchored choice dialogs, format place, time,
 * phone and K code text, and open other modes through HFModesManager. Many helpers read the
 * navigation engine through NaviAppCtx.getHPSysEnv() and share mutable static state, above all
 * initializationBeansKey, which holds the user's map and voice settings and is saved when the app
 * exits. Ids must be assigned by initCommonControls or initControl before the id-based lookups in
 * onCommClickHandler, updateInAndOut or updateZoomAndIn can find those widgets. Background
 * refreshes and the exit sequence go through mHandler: delayed messages 101 and 111 refresh K user
 * and traffic data, and message 0 saves state and ends the process.
 */
package com.belbetra.navicm.appframe;
import android.app.Application;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFDrawableWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import com.belbetra.cm.navi.ui.utils.CldSynchUtil;
import com.belbetra.cm.norvitia.CldNorvitiaApi;
import com.belbetra.cm.online.api.CldKUserUtil;
import com.belbetra.cm.online.api.CldKtmcUtil;
import com.belbetra.cm.util.CldSysSetting;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.activity.CM_Mode_S1;
import com.belbetra.navicm.cldbluegps.BlueGpsLocationUtil;
import com.belbetra.navicm.cldbluegps.CldPioneerBlueGPS;
import com.belbetra.navicm.databases.CMDataBaseQuery;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.entity.SystemDataDeal;
import com.belbetra.navicm.hotspot.HotSpotHelper;
import com.belbetra.ols.sap.bean.CldSapKPParm;
import com.belbetra.wifiap.WifiApOp;
import hmi.facades.HWPicresAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StyleSpan;
import android.widget.Toast;
import cld.navi.mainframe.R;
import com.belbetra.cm.navi.ui.utils.CldRouteUtil;
import com.belbetra.cm.online.api.CldCallNaviUtil;
import com.belbetra.navicm.activity.CM_Mode_M22;
import com.belbetra.navicm.activity.CldModeB1;
import com.belbetra.navicm.activity.CldModeB2;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.util.CustomToast;
import hmi.mapctrls.HPMapControl;
import hmi.packages.HPLocAPI;
import hmi.packages.HPPOISearchAPI;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.belbetra.kclan.download.CnvDownFileInfo;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.mapmgr.JIntObject;
import com.belbetra.navicm.activity.CM_Mode_M22_1;
import com.belbetra.navicm.adapter.AlertAdapter;
import com.belbetra.cm.util.MyStyleSpan;
import com.belbetra.navicm.hotspot.HotSpot;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.utils.GBK2Alpha;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.belbetra.cm.mapmgr.CldModeD1;
import com.belbetra.cm.misc.CldLocator;
import com.belbetra.kclan.download.CldDownloader;
import com.belbetra.navicm.activity.CM_Mode_T2;
import com.belbetra.navicm.entity.CldEventDetailBean;
import com.belbetra.navicm.util.CldDialog;
import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapProjection;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPTMCAPI;
import hmi.packages.HPVoiceAPI;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;
import cnv.hf.widgets.HFLabelWidget;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.kclan.ktmc.CldEventDetail;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.kclan.ktmc.CldKtmc;
import com.belbetra.navicm.util.browse.CM_Mode_WebBrowse;
import hmi.packages.HPCommonAPI;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import com.belbetra.cm.online.api.CldUserCenterUtil;
import com.belbetra.cm.share.CldUMengShare;
import com.belbetra.navicm.activity.CM_Mode_M1;
import com.belbetra.navicm.activity.CM_Mode_M23;
import com.belbetra.navicm.activity.CM_Mode_M46;
import com.belbetra.navicm.activity.CM_Mode_M48;
import com.belbetra.navicm.activity.CM_Mode_M481;
import com.belbetra.navicm.activity.CM_Mode_M49;
import com.belbetra.navicm.activity.CM_Mode_Menu;
import com.belbetra.navicm.activity.CM_Mode_N1;
import com.belbetra.navicm.activity.CM_Mode_N14;
import com.belbetra.navicm.activity.CM_Mode_S2;
import com.belbetra.navicm.activity.CldModeA1;
import com.belbetra.navicm.entity.MyURLSpan;
import com.belbetra.navicm.extended.Hotline_ap;
import com.belbetra.navicm.timer.CldTimerHelper;
import com.belbetra.navicm.util.CldOffLineMapHelper;
import com.belbetra.setting.CldSetting;
import com.belbetra.wifiap.ProtocalData;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import hmi.mapctrls.HPGlobalVars;
import hmi.maptasks.HPMapTaskQueue;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import com.belbetra.navicm.activity.CM_Mode_M51;
import com.belbetra.navicm.activity.NaviOneActivity;
import com.belbetra.navicm.entity.CldSharePosBean;
import com.belbetra.navicm.entity.CldShareTypeFactory;
import com.belbetra.utils.CldSerializer;
import hmi.packages.HPVector2D;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import hmi.facades.HWMediaPlayer;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.view.MotionEvent;
import cnv.hf.widgets.HFSlideMenu;
import cnv.hf.widgets.HFWidgetBound;

/**
This util class defines several common functions used by Modes. </br>
所有CM模块中通用的HMI辅助类方法和函数均定义在本类中。 </br>
*/
public class HMIModeUtils {

    /**
     * Message id handled by mHandler: it cancels a queued delayed K user refresh (101) and any
     * other queued 100. tryToUpdateKUser(false) posts it.
     */
    public static final int WIDGET_ID_UPDATE_GPS = 100;


    /**
     * Message id sent by MenuTouchListener after a rightward swipe while the main screen is
     * hidden.
     */
    public static final int cldmodea1_menu = 1175;

    /**
     * Each layer bit is a distinct single bit, so several layers can be combined with | and tested
     * with &; for example MAPVIEW | TOPBAR gives 0x3.
     */
    public static final int COMMON_LAYER_BIT_NOTHING = 0x00000000;
    public static final int COMMON_LAYER_BIT_MAPVIEW = 0x00000001; // MapView
    public static final int COMMON_LAYER_BIT_TOPBAR = 0x00000002; // Top Bar
    public static final int COMMON_LAYER_BIT_RIGHTBAR = 0x00000004; // Right
                                                                    // Bar
    public static final int COMMON_LAYER_BIT_BOTTOMBAR = 0x00000008; // Bottom
                                                                     // Bar
    public static final int COMMON_LAYER_BIT_BGGRAY = 0x00000010; // Gray Layer
    public static final int COMMON_LAYER_BIT_POPMENU = 0x00000020; // Popup Menu
                                                                   // Layer
    public static final int COMMON_LAYER_BIT_GUIDE = 0x00000040; // Guide
    public static final int COMMON_LAYER_BIT_HIGHWAY = 0x00000080; // Highway
                                                                   // View
    public static final int COMMON_LAYER_BIT_HALFJV = 0x00000100; // Half JV
    public static final int COMMON_LAYER_BIT_FULLJV = 0x00000200; // Full JV
    public static final int COMMON_LAYER_BIT_CAMERA = 0x00000400; // Camera
    public static final int defaultGroup = -2;// 默认组
    public static final int COMMON_LAYER_BIT_INTGD = 0x00000800;
    public static final int COMMON_LAYER_BIT_SYSMESSAGE = 0x00001000;

    /**
     * Ids given to the satellite panel and the two checkboxes by initCommonControls and dispatched
     * by onCommClickHandler. WIDGET_ID_LAY_FUNCTION and WIDGET_ID_BTN_WZ share 10022: the first is
     * looked up as a layer, the second as a widget, and a click on the widget with id 10022 runs
     * the satellite map case.
     */
    public static final int WIDGET_ID_BTN_FUNCTION_ = 10015;
    public static final int WIDGET_ID_IMG_FUNCTION_ = 10014;
    public static final int WIDGET_ID_IMG_FUNCTION = 10016;// 卫星图标
    public static final int WIDGET_ID_BTN_FUNCTION = 10017;// 卫星
    public static final int WIDGET_ID_LAY_FUNCTION = 10022;// 功能图层
    public static final int WIDGET_ID_IMG_FROSTING = 10013;// 毛玻璃
    public static final int WIDGET_ID_LAY_CENTERCONTROL = 10018;// 中间面板
    public static final int WIDGET_ID_BTN_CB = 10020;// logo位置按钮
    public static final int WIDGET_ID_IMG_CB = 10021;// logo位置图标
    public static final int WIDGET_ID_BTN_WZ = 10022;// 分享位置按钮
    public static final int WIDGET_ID_CBSOURCE = 10012;// 详情的checkbox
    public static final int WIDGET_ID_CBKFRIEND = 10030;// 狂友的checkbox
    public static final int WIDGET_ID_RD_CB3DVIEW = 10010;// 3D显示切换

    public static final String KEY_IS_VOUCHER = "key_is_voucher";
    public static final String KEY_IS_SHOW_TUTORIAL = "key_is_show_tutorial";
    public static final String VERSION_CODE = "version_code";
    public static final String KEY_IS_CHECKED = "key_is_checked";
    public static Application application;

    /**
     * Shared settings object read and written by many helpers here (view mode, scale indexes,
     * checkbox flags, voice options, last centre). The exit message in mHandler replaces it with
     * the copy read back from the system data file.
     */
    public static InitializationBeansKey initializationBeansKey = new InitializationBeansKey();

    public static boolean isClickAearCity = false;
    /**
     * Latch used by updateInAndOut. It is cleared when the scale first reaches an end of its range
     * and set again once the scale is between the ends, so the disable work at an end runs once
     * per arrival.
     */
    private static boolean isShowToast = true;
    public static int fromModeId = 0;

    /**
     * Reused by the 2D/3D toggle in onCommClickHandler to hold the map view mode, where 2 is the
     * 3D view.
     */
    public static int currentModeId = 0;
    
    /**
     * Counts kept by setModeNum and getModeNum, stored as decimal text under the keys "B" and
     * "N1".
     */
    public static Map<String, String>modeMap = new HashMap<String, String>(); 
    /**
     * View mode in force before the last switch to 3D. Leaving 3D restores it, and it is 0 if the
     * app never left a 2D mode through the toggle.
     */
    public static int lastModeId = 0;

    public static int currentTMCMessageeType = -1;
    public static int currentTMCMessageeStatus = -1;

    /**
     * Monitor held by each UI-thread run queued by updateInAndOut.
     */
    private static Object lockObject = new Object();
    
    public static boolean isPlayVoice = true;//是否播放语音
    /** Set while a one-key-call destination is being handled; returnA1 asks the map to be shown again. */
    public static boolean is_cld_akeycall = false;
    public static boolean is_cld_akeycall_returnA1 = false;

    /**
     * Scale index seen by the previous zoomMapTip call. A limit toast is shown only when the index
     * has changed since then.
     */
    private static int lastProportion = 0;

    /**
     * Set by map touch handling elsewhere and read once by zoomMapTip, which clears it on every
     * call.
     */
    public static boolean isTouchMap = false;

    public static int preNavigationScale = -1;
    //最后一次点击时间
    private static long lastClickTime = 0L;
    
    /**
     * 当前显示的服务区箭头：1代表左,2代表中,3代表右
     */
    public static int currentShowServiceAre = -1;

    public static boolean is_new_version = false;
    public static boolean is_cld_auto_navitigation = false;

    public static boolean is_QRscan_open = false;

    public static  int qrscan_route = 0;

	/**
	 * One-shot flag consumed by akeyPlanRoute. When set, that method clears it and shows dialog
	 * 70.
	 */
	public static boolean  is_KcodeShare_show=false;

    public static boolean is_notice_enter_navi = false;//通知栏进入导航

	// Screen point of the last long press on the map, -1 when none
	public static float tempPoint_x = -1.0F;
    public static float tempPoint_y = -1.0F;

    /**
     * Set together with tempPoint_x and tempPoint_y when a long press opens B1 through
     * LongPressChoiceMapPoint.
     */
    public static boolean isLongpress = false;

    /**
     * Read and written only through setReportRouteRc and getReportRouteRc.
     */
    private static boolean isReportRouteRc = false;

    public static Dialog appRestartDialog = null;

    public static ArrayList<CldSapKPParm.CldKFellow> kFellows = new ArrayList<CldSapKPParm.CldKFellow>();

    public static boolean initCommonControls(final HFModeWidget pobjMode,
            HFBaseWidget.HFOnWidgetClickInterface clickListener) {
        // The zoom buttons and images get the fixed ids 1000 to 1003 and the scale image gets
        // 201301061. onCommClickHandler and updateInAndOut later find them by these ids, so this
        // binding must come first. The two zoom images get no listener because only the buttons
        // react to clicks.
        initControl(1000, pobjMode, "btnZoomIn", clickListener);
        initControl(1001, pobjMode, "btnZoomOut", clickListener);
        initControl(1002, pobjMode, "imgZoomIn", null);
        initControl(1003, pobjMode, "imgZoomOut", null);
        initControl(201301061, pobjMode, "imgScale", clickListener);
        // pobjMode must be an HFModeFragment, or this cast throws ClassCastException. The map view
        // returned here is not kept.
        HFMapWidget mMapWidget = ((HFModeFragment) pobjMode).getMapWidget();
        mMapWidget.getMapView();
        // Brings the enabled state and images of the zoom controls in line with the current scale.
        // It runs right after the ids are assigned, because updateZoomAndIn looks the controls up
        // by id.
        updateZoomAndIn(pobjMode);
        String currentMode = pobjMode.getName();
        if (currentMode != null) {
            // Only modes B1, A1, B2 and A2 bind the details and K friends checkboxes. They are
            // made visible and enabled here, and their checked state is restored from
            // initializationBeansKey further down.
            if (currentMode.equals("B1") || currentMode.equals("A1") || currentMode.equals("B2")
                    || currentMode.equals("A2")) {
            	initControl(WIDGET_ID_CBSOURCE, pobjMode, "cbSource", clickListener, true,true);
                initControl(WIDGET_ID_CBKFRIEND, pobjMode, "cbKfriend", clickListener, true,true);
            }
            // A1 and A2 also bind the highway remainder background image to 100180.
            if(currentMode.equals("A1") || currentMode.equals("A2")){
            	initControl(100180, pobjMode, "imgBGHWRemainder", clickListener);
            }
            // B1 and B2 get the satellite panel. The function layer is bound and then hidden, the
            // frosting image starts invisible and the centre control layer starts INVISIBLE.
            // showMapCtrlInfo and the click cases 10013 to 10017 later toggle them.
            if (currentMode.equals("B1") || currentMode.equals("B2")) {
                // 图层
                initLayer(WIDGET_ID_LAY_FUNCTION, pobjMode, "layFunction");
                initControl(WIDGET_ID_BTN_FUNCTION, pobjMode, "btnSatellite",clickListener, true, true);
                initControl(WIDGET_ID_IMG_FUNCTION, pobjMode, "imgSatellite1",clickListener, true, true);

                initControl(WIDGET_ID_BTN_FUNCTION_, pobjMode, "btnSatelliteBit",clickListener, true, true);
                initControl(WIDGET_ID_IMG_FUNCTION_, pobjMode, "imgSatelliteBit",clickListener, true, true);

                initControl(1005, pobjMode, "btnKeyCall",clickListener, true, true);
                HFLayerWidget layFunction = findLayerById(pobjMode, WIDGET_ID_LAY_FUNCTION);
                if (layFunction != null) {
                    layFunction.setVisible(false);
                }
                initControl(WIDGET_ID_IMG_FROSTING, pobjMode, "imgFrosting",clickListener, false, true);
                initLayer(WIDGET_ID_LAY_CENTERCONTROL, pobjMode, "layCenterControl",false);
                // 初始化中间面板按钮
                initControl(WIDGET_ID_BTN_CB, pobjMode, "btnLogoLocation",
                		clickListener, true, true);
                initControl(WIDGET_ID_IMG_CB, pobjMode, "imgEnter", clickListener,
                        true, true);
                initControl(WIDGET_ID_BTN_WZ, pobjMode, "btnShareLlocation",
                        clickListener, true, true);
            }
        }


        // 设置imgScale的动态绘制
        HFImageWidget imgScale = (HFImageWidget) findWidgetByName(pobjMode, "imgScale");
        // Attaches a new scale bar painter to imgScale. Each call creates a fresh
        // OnImgScaleDrawInterface, so every mode keeps its own cached map view and last drawn
        // scale.
        if (imgScale != null) {
            imgScale.setOnDrawListener(new OnImgScaleDrawInterface());
        }
        // 初始化CheckBox按钮状态
        HFCheckBoxWidget rdsource_ = (HFCheckBoxWidget) findWidgetById(pobjMode, WIDGET_ID_CBSOURCE);
        HFCheckBoxWidget rdKfriend_ = (HFCheckBoxWidget) findWidgetById(pobjMode, WIDGET_ID_CBKFRIEND);
        if(rdsource_ != null && rdKfriend_ != null){
            rdsource_.setChecked(initializationBeansKey.isDetatilsValue());
            rdKfriend_.setChecked(initializationBeansKey.isKValue());
        }
        // Returns true on every path; a missing widget only means that its binding is skipped.
        return true;
    }

    /**
     * Looks the layer up with mode.findLayerByName directly, so a missing layer is not reported by
     * the test-build toast that findLayerByName(HFModeWidget, String) shows. It then assigns the
     * id and sets VISIBLE or INVISIBLE. A null mode or missing layer does nothing.
     */
    public static void initLayer(int layerId, HFModeWidget mode, String layerName, boolean visible) {

        if (mode != null) {
            HFLayerWidget layer = mode.findLayerByName(layerName);
            if (layer != null) {
                layer.setWidgetId(layerId);
                layer.setVisibility(visible == true ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * Assigns only the id and leaves visibility as the layout defines it. A null mode, empty name
     * or unknown layer does nothing.
     */
    public static void initLayer(int layerId, HFModeWidget mode, String layerName) {
        if (mode != null) {
            HFLayerWidget layer = findLayerByName(mode, layerName);
            if (layer != null) {
                layer.setWidgetId(layerId);
            }
        }
    }

    /**
     * Works on a widget that already carries widgetId, so it has an effect only after an
     * initControl call has bound that id in the same mode.
     */
    public static void initControlSimple(HFModeWidget mode, int widgetId, boolean visible,
            boolean enable) {
        if (mode != null) {
            HFBaseWidget base = findWidgetById(mode, widgetId);
            if (base != null) {
                base.setVisible(visible);
                base.setEnabled(enable);
            }
        }
    }

    /**
     * Picks the scale picture from the map scale index: the id is 9020 + index * 10, so index 0
     * gives 9020 and index 5 gives 9070. The method returns without change when the widget,
     * sysEnv, map view or picture API is missing.
     */
    public static void setScaleImage(final HFBaseWidget scale, HPSysEnv sysEnv) {
        if (scale == null || sysEnv == null)
            return;

        HPMapView mapView = sysEnv.getMapView();
        HWPicresAPI picAPI = (HWPicresAPI) sysEnv.getPicresAPI();
        if (mapView == null || picAPI == null)
            return;

        int imgID = 0;
        int index = mapView.getScaleIndex();
        int limgID = 9020 + (index * 10);
        if (initializationBeansKey.isIs3DViewValue())
            imgID = 9042;
        else
            imgID = limgID;
        if (imgID > 0)
            setWidgetDrawable(scale, limgID);
        return;
    }

    /**
     * Same mapping for a scale passed in by the caller; for example, newScale 3 gives 9050. The
     * map view and picture API are only checked for presence.
     */
    public static void setScaleImage(HFImageWidget scale, int newScale, HPSysEnv sysEnv) {
        if (scale == null || sysEnv == null)
            return;

        HPMapView mapView = sysEnv.getMapView();
        HWPicresAPI picAPI = (HWPicresAPI) sysEnv.getPicresAPI();
        if (mapView == null || picAPI == null)
            return;

        int imgID = 0;
        imgID = 9020 + (newScale * 10);
        if (imgID > 0)
            setWidgetDrawable(scale, imgID);
        return;
    }



    /**
     * Binds a named widget to widgetId and sets its visibility and enabled state. The listener is
     * set only when non-null, so passing null leaves any listener set earlier. Returns the widget,
     * or null when the mode or widget is missing, so callers must check the result.
     */
    public static HFBaseWidget initControl(int widgetId, HFModeWidget mode, String widgetName,
            HFBaseWidget.HFOnWidgetClickInterface clickListener, boolean visible, boolean enable) {
        if (mode == null)
            return null;
        HFBaseWidget base = findWidgetByName(mode, widgetName);
        if (base != null) {
            base.setId(widgetId);
            base.setVisible(visible);
            base.setEnabled(enable);
            if (clickListener != null) {
                base.setOnClickListener(clickListener);
            }

        }
        return base;
    }

    /**
     * Binds only the id and listener and leaves visibility and enabled state as they are. Returns
     * null for a null mode or a missing widget.
     */
    public static HFBaseWidget initControl(int widgetId, HFModeWidget mode, String widgetName,
            HFBaseWidget.HFOnWidgetClickInterface clickListener) {
        if (mode == null)
            return null;
        HFBaseWidget base = findWidgetByName(mode, widgetName);
        if (base != null) {
            base.setId(widgetId);
            if (clickListener != null) {
                base.setOnClickListener(clickListener);
            }

        }
        return base;
    }

    /**
     * Same binding, but the name is searched through the given layer. A null layer returns null; a
     * missing widget is reported by findWidgetByName(HFLayerWidget, String) when
     * NaviAppUtil.isTestVerson() is true.
     */
    public static HFBaseWidget initLayControl(int widgetId, HFLayerWidget mode,
            String widgetName, HFBaseWidget.HFOnWidgetClickInterface clickListener) {
        if (mode == null)
            return null;
        HFBaseWidget base = findWidgetByName(mode, widgetName);
        if (base != null) {
            base.setId(widgetId);
            if (clickListener != null) {
                base.setOnClickListener(clickListener);
            }

        }
        return base;
    }





    /**
     * The named widget must be an HFExpandableListWidget, or the cast throws. The group click
     * listener and the adapter are each set only when non-null, so either can be attached later.
     */
    public static HFExpandableListWidget initListView(int widgetId, HFModeWidget mode,
            String widgetName, HFExpandableListWidget.HFExpandableAdapterWidget adapter,
            HFExpandableListWidget.HFOnListGroupClickInterface listener) {
        if (mode == null)
            return null;
        HFExpandableListWidget base = (HFExpandableListWidget) findWidgetByName(mode, widgetName);
        if (base != null) {
            base.setId(widgetId);
            if (listener != null) {
                base.setOnGroupClickListener(listener);
            }

            if (adapter != null)
                base.setAdapter(adapter);
        }

        return base;
    }

    /**
     * The named widget must be an HFEditWidget, or the cast throws. The text change listener is
     * attached only when non-null.
     */
    public static void initEdit(int widgetId, HFModeWidget mode, String widgetName,
            HFEditWidget.HFOnTextChangedInterface listener) {
        if (mode == null)
            return;
        HFEditWidget base = (HFEditWidget) findWidgetByName(mode, widgetName);
        if (base != null) {
            base.setId(widgetId);
            if (listener != null) {
                base.setOnTextChangedListener(listener);
            }

        }
    }

    /**
     * 设置可用
     */
    public static void setWidgetEnabled(HFModeWidget pobjMode, int lWidgetID, String sWidgetName,
            boolean enabled) {
        HFBaseWidget pWidget = null;

        // A non-empty name takes precedence over the id. The id path calls pobjMode directly, so
        // pobjMode must not be null there, while the name path returns null for a null mode.
        if (sWidgetName != null && sWidgetName.length() > 0) {
            pWidget = findWidgetByName(pobjMode, sWidgetName);
        } else {
            pWidget = pobjMode.findWidgetById(lWidgetID);
        }
        if (pWidget != null) {
            pWidget.setEnabled(enabled);
        }
    }


    /**
     * Finds the layer by id, so the id must have been assigned by initLayer first, and pobjMode
     * must not be null. This form uses setVisible; the name-or-id overload uses setVisibility with
     * VISIBLE or INVISIBLE.
     */
    public static void setLayerVisible(HFModeWidget pobjMode, int lLayerID, boolean visible) {
        HFLayerWidget pLayer = findLayerById(pobjMode, lLayerID);

        if (pLayer != null)
            pLayer.setVisible(visible);
    }

    /**
     * A non-empty name wins over the id. Both paths call methods on pobjMode without a null check,
     * so the mode must be non-null.
     */
    public static void setLayerVisible(HFModeWidget pobjMode, int lLayerID, String sLayerName,
            boolean visible) {
        HFLayerWidget pLayer = null;
        if (sLayerName != null && sLayerName.length() > 0)
            pLayer = pobjMode.findLayerByName(sLayerName);
        else
            pLayer = findLayerById(pobjMode, lLayerID);

        if (pLayer != null)
            pLayer.setVisibility(visible == true ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 设置窗体可见性
     * 
     * @param pobjMode
     *            模式
     * @param lWidgetID
     *            控件ID
     * @param sWidgetName
     *            控件名称
     * @param visible
     *            是否可见
     */
    public static void setWidgetVisible(HFModeWidget pobjMode, int lWidgetID, String sWidgetName,
            boolean visible) {
        HFBaseWidget pWidget = null;

        // The name wins over the id when it is non-empty. Both lookups return null for a null
        // mode, so the call then does nothing.
        if (sWidgetName != null && sWidgetName.length() > 0) {
            pWidget = findWidgetByName(pobjMode, sWidgetName);
        } else {
            pWidget = findWidgetById(pobjMode, lWidgetID);
        }
        if (pWidget != null) {
            pWidget.setVisible(visible);
        }
    }

    /**
     * Id-only form; a null mode or an id that was never bound does nothing.
     */
    public static void setWidgetVisible(HFModeWidget pobjMode, int lWidgetID, boolean visible) {
        HFBaseWidget pWidget = null;

        pWidget = findWidgetById(pobjMode, lWidgetID);
        if (pWidget != null) {
            pWidget.setVisible(visible);
        }
    }


    /**
     * Builds pictures from a resource id according to the widget type. A button (type 1) gets four
     * states from three consecutive ids: default uses in_imgID, focus and click use in_imgID + 1,
     * and disabled uses in_imgID + 2, so 40610 gives 40610, 40611, 40611 and 40612. An image (type
     * 8) shows in_imgID alone; any other type gets it as its default drawable.
     */
    public static void setWidgetDrawable(HFBaseWidget pSender, int in_imgID) {
        HFDrawableWidget drawable;
        HFButtonWidget pButton;

        if (pSender != null) {

            int type = pSender.getType();

            // 1: 按钮, 8: 图片
            if (type == 1) {
                pButton = (HFButtonWidget) pSender;
                if (pButton != null) {
                    // Each state drawable is fetched from the button, changed in place to show the
                    // bitmap, and set back so the button takes up the change.
                    drawable = pButton.getDefaultDrawable();
                    Drawable bitmap = new HFDynamicDrawable(pSender, in_imgID, false, null);
                    drawable.setBitmap(bitmap);
                    drawable.setEffect(HFDrawableWidget.HFDrawableEffect.eDrawableEffect_Bitmap);
                    pButton.setDefaultDrawable(drawable);

                    drawable = pButton.getFocusDrawable();
                    bitmap = new HFDynamicDrawable(pSender, in_imgID + 1, false, null);
                    drawable.setBitmap(bitmap);
                    drawable.setEffect(HFDrawableWidget.HFDrawableEffect.eDrawableEffect_Bitmap);
                    pButton.setFocusDrawable(drawable);

                    drawable = pButton.getClickDrawable();
                    bitmap = new HFDynamicDrawable(pSender, in_imgID + 1, false, null);
                    drawable.setBitmap(bitmap);
                    drawable.setEffect(HFDrawableWidget.HFDrawableEffect.eDrawableEffect_Bitmap);
                    pButton.setClickDrawable(drawable);

                    drawable = pButton.getDisableDrawable();
                    bitmap = new HFDynamicDrawable(pSender, in_imgID + 2, false, null);
                    drawable.setBitmap(bitmap);
                    drawable.setEffect(HFDrawableWidget.HFDrawableEffect.eDrawableEffect_Bitmap);
                    pButton.setDisableDrawable(drawable);

                }
            } else if (type == 8) {
                // Image widgets show a single picture, so the +1 and +2 ids used for buttons are
                // not read.
                HFImageWidget image = (HFImageWidget) pSender;
                Drawable bitmap = new HFDynamicDrawable(pSender, in_imgID, false, null);
                image.setImageDrawable(bitmap);
            } else {
                if (pSender != null) {
                    // For any other widget type only the default drawable changes, and no state
                    // variants are built.
                    drawable = pSender.getDefaultDrawable();
                    Drawable bitmap = new HFDynamicDrawable(pSender, in_imgID, false, null);
                    drawable.setBitmap(bitmap);
                    drawable.setEffect(HFDrawableWidget.HFDrawableEffect.eDrawableEffect_Bitmap);
                    pSender.setDefaultDrawable(drawable);

                }
            }
        }
    }

    /**
     * Same dispatch as the id form, but the one Drawable object is set for every button state, so
     * the button looks the same when focused, pressed or disabled. A null widget or drawable does
     * nothing.
     */
    public static void setWidgetDrawable(HFBaseWidget pSender, Drawable imgDrawable) {
        HFDrawableWidget drawable;
        HFButtonWidget pButton;

        if (pSender == null || imgDrawable == null)
            return;

        int type = pSender.getType();

        if (type == 1) {
            pButton = (HFButtonWidget) pSender;
            if (pButton != null) {
                drawable = pButton.getDefaultDrawable();
                drawable.setBitmap(imgDrawable);
                drawable.setEffect(HFDrawableWidget.HFDrawableEffect.eDrawableEffect_Bitmap);
                pButton.setDefaultDrawable(drawable);

                drawable = pButton.getFocusDrawable();
                drawable.setBitmap(imgDrawable);
                drawable.setEffect(HFDrawableWidget.HFDrawableEffect.eDrawableEffect_Bitmap);
                pButton.setFocusDrawable(drawable);

                drawable = pButton.getClickDrawable();
                drawable.setBitmap(imgDrawable);
                drawable.setEffect(HFDrawableWidget.HFDrawableEffect.eDrawableEffect_Bitmap);
                pButton.setClickDrawable(drawable);

                drawable = pButton.getDisableDrawable();
                drawable.setBitmap(imgDrawable);
                drawable.setEffect(HFDrawableWidget.HFDrawableEffect.eDrawableEffect_Bitmap);
                pButton.setDisableDrawable(drawable);

            }
        } else if (type == 8) {
            HFImageWidget image = (HFImageWidget) pSender;
            image.setImageDrawable(imgDrawable);
        } else {
            if (pSender != null) {
                drawable = pSender.getDefaultDrawable();
                drawable.setBitmap(imgDrawable);
                drawable.setEffect(HFDrawableWidget.HFDrawableEffect.eDrawableEffect_Bitmap);
                pSender.setDefaultDrawable(drawable);

            }
        }
    }

    /**
     * Resolves the widget by non-empty name, otherwise by id, and does nothing when it is not
     * found.
     */
    public static void setWidgetDrawable(HFModeWidget pobjMode, int lWidgetID, String sWidgetName,
            int in_imgID) {
        HFBaseWidget pWidget = null;

        if (sWidgetName != null && sWidgetName.length() > 0) {
            pWidget = findWidgetByName(pobjMode, sWidgetName);
        } else {
            pWidget = findWidgetById(pobjMode, lWidgetID);
        }

        if (pWidget == null)
            return;

        setWidgetDrawable(pWidget, in_imgID);
    }

    /**
     * Static handler created with the no-argument Handler constructor, so it is bound to the
     * Looper of the thread that first loads this class; that thread must have a Looper, or class
     * initialisation fails. It serves the delayed refreshes posted by tryToUpdateKUser and
     * tryToUpdateKtmc, and message 0, posted by exitApp, which ends the application.
     */
    public static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // An immediate request cancels any delayed K user refresh still queued, so
                // tryToUpdateKUser(false) stops a scheduled fetch without starting a new one.
                case WIDGET_ID_UPDATE_GPS:
                    mHandler.removeMessages(101);
                    mHandler.removeMessages(100);
                    break;

                // Delayed K user refresh. When the first 101 fires, any other 101 still queued is
                // removed, so a burst of requests within the 3000 ms delay leads to one fetch.
                case 101:
                    mHandler.removeMessages(101);
                    CldKUserUtil.tryToGetViewKU();
                    CldLog.i("try to update kuser!");
                    break;
                // Traffic counterpart of message 100: it removes a queued delayed 111 refresh and
                // any other queued 110.
                case 110:
                    mHandler.removeMessages( 111);
                    mHandler.removeMessages(110);
                    break;
                // Delayed traffic refresh posted by tryToUpdateKtmc(true) after its local update.
                // Queued duplicates are removed in the same way as for 101.
                case 111:
                    mHandler.removeMessages(111);
                    CldKtmcUtil.getInstance().update(true);
                    CldLog.i("try to update ktmc!");
                    break;
                // Exit sequence. The map centre, district, scale, settings file, bluetooth GPS,
                // hotspot and route parameters are handled first; then the mode is finished, the
                // app layer uninitialised and the process ended. Every save has to stay before
                // System.exit, which does not return.
                case 0:{
                    HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
                    HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
                    HPMapView mapView = sysEnv.getMapView();
                    // Stores the centre of view mode 0. setMapcenterControl moves the map back to
                    // it on the next start when either coordinate is positive.
                    mapView.getCenter(0, wPoint);

                    // 记录最后位置
                    initializationBeansKey.setmLastPointX(wPoint.getX());
                    initializationBeansKey.setmLastPointY(wPoint.getY());
                    HotSpotHelper hotSpotHelper = HotSpotHelper.getInstance(HFModesManager
                            .getCurrentMode().getApplication());

                    // HotSpotHelper is cleaned up before the process ends.
                    hotSpotHelper.cleanUp();
                    // A district chosen in S1 (positive id and non-empty name) becomes the current
                    // district and is added to the city history table. The database handle is
                    // closed straight after the insert.
                    if(CM_Mode_S1.districtId > 0&&!TextUtils.isEmpty(CM_Mode_S1.districtName)){
                        CldSysSetting.setCurrentDistrictId(CM_Mode_S1.districtId);
                        CldSysSetting.setCurrentDistrictName(CM_Mode_S1.districtName);
                        CMDataBaseQuery vChestMapsData = CMDataBaseQuery
                                .getInstance();
                        if (vChestMapsData != null) {
                            CMDataBaseQuery.insertCityHistory(vChestMapsData,CM_Mode_S1.districtId,CM_Mode_S1.districtName);
                            vChestMapsData.close();
                        }
                    }
                    
                    // Stores the current scale index in the 2D or 3D slot before the settings are
                    // written out.
                    keep3DOrNon3DValue();
                    CldSynchUtil.getInstance().setSynchingFlag(0);
                    // The path is passed to SystemDataDeal.writerObject, and the object read back
                    // from the same path replaces initializationBeansKey when it is not null. A
                    // null or empty path skips both steps.
                    String sSystemData = NaviAppCtx.getSystemDataFilePath();
                    if (sSystemData != null && sSystemData.length() > 0) {
                        SystemDataDeal.writerObject(sSystemData);
                        InitializationBeansKey officeBeansKey = SystemDataDeal
                                .getLocalObject(sSystemData);
                        if (officeBeansKey != null) {
                            initializationBeansKey = officeBeansKey;
                        }
                    }
                    // 蓝牙GPS处理
                    if (CldPioneerBlueGPS.getInstance().GetioneerBlueGPSStauts() == 1) {
                        BlueGpsLocationUtil.DisableLocationByBlueGPS();
                    }

                    CldNorvitiaApi.saveNj_status();
                    // 关闭WiFi热点
                    if(WifiApOp.isEnable()){
                        WifiApOp.enable(false);
                    }
                    //算路参数保存
                    HPRoutePlanAPI routeApi = sysEnv.getRoutePlanAPI();
                    routeApi.saveParams();

                    // The mode returned by exitMode is finished before NaviAppBL.uninit runs, and
                    // System.exit(0) then ends the process.
                    HFModeWidget mode = HFModesManager.exitMode();
                    if (mode != null) {
                        mode.finish();
                    }
                    NaviAppBL.uninit();
                    System.exit(0);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    break;
                }
                default:
                    break;
            }
        };

    };
    
    /**
     * Cache of image sizes keyed by widget id. It is private and is touched only by
     * getImageSizeFromTable and setImageSizeToTable, which both synchronize on the table.
     */
    private static Hashtable<Integer,HPDefine.HPSize> ImagesMapTable = new Hashtable<Integer, HPDefine.HPSize>();

    // 气泡点
    private static HPDefine.HPWPoint bubblePoint = null;


    /**
     * Refreshes the compass image (id 100220) from the map view mode and heading, and the GPS
     * signal image (id 100221) from the last fix. sysEnv must be non-null; a null mode skips
     * everything.
     */
    public static void autoChangeUI(HPSysEnv sysEnv, HFModeWidget pobjMode) {
        HPMapView pMapView = sysEnv.getMapView();
        if (null != pobjMode) {
            HFImageWidget pCtrl = (HFImageWidget) findWidgetById(pobjMode, 100220);
            if (null != pCtrl) {
                int drawableId = 0;
                int eViewMode = pMapView.getViewMode();
                HPLocAPI pLocApi = sysEnv.getLocAPI();
                HPLocAPI.HPLocCurrentPosition currentPosition = new HPLocAPI.HPLocCurrentPosition();
                pLocApi.getCurrentPosition(currentPosition, null);
                // View mode 0 uses the fixed image 140. Modes 1 and 2 turn the heading by 270
                // degrees, wrap it with % 360 and round it down to a multiple of 10. Example:
                // direction 45 gives (45 + 270) % 360 = 315 and then 310, so mode 1 uses 150 + 310
                // = 460 and mode 2 uses 340 + 310 = 650. Any other view mode leaves the id at 0.
                switch(eViewMode) {
                case 0:
                    drawableId = 140;
                    break;
                case 1:
                    drawableId = 150 + (currentPosition.getDirection() + 270) % 360 / 10
                    * 10;
                    break;
                case 2:
                    drawableId = 340 + (currentPosition.getDirection() + 270) % 360 / 10
                    * 10;
                    break;
                default:
                    break;
                }

                setWidgetDrawable(pCtrl, drawableId);
            }

            // Outside drive mode 2 the signal image is 140 when the second value returned by
            // getLastInfo equals 1, and 300 otherwise. In drive mode 2 the image is left as it is.
            if (pMapView.getDriveMode() != 2) {
                int i = 0;
                HPDefine.HPIntResult iGPRMC = new HPDefine.HPIntResult();
                HPLocAPI pLocApi = sysEnv.getLocAPI();
                pLocApi.getLastInfo(null, iGPRMC, null, null, null, null);
                if (iGPRMC.getData() == 1) {
                    i = 140;
                } else {
                    i = 300;
                }
                pCtrl = (HFImageWidget) findWidgetById(pobjMode, 100221);
                if (null != pCtrl) setWidgetDrawable(pCtrl, i);
            }
        }
    }

    /**
     * Handles clicks shared by the map modes, keyed by the widget ids bound in initCommonControls:
     * zoom, one-key call, 2D/3D toggle, the two checkboxes, the satellite panel and the logo
     * position entry. Returns false on every path.
     */
    public static boolean onCommClickHandler(HFModeFragment pobjMode,
            int in_lCtrlID, final HPSysEnv sysEnv, final Resources resources, Application application) {

        HPMapView pMapView = sysEnv.getMapView();
        HPMapControl mapControl = sysEnv.getGlobalVars().getMapControl();

        // The zoom widgets are fetched up front. The zoom cases use the buttons without null
        // checks, so they need initCommonControls to have bound ids 1000 to 1003.
        HFButtonWidget zoomIn = (HFButtonWidget) findWidgetById(pobjMode, 1000);
        HFButtonWidget zoomOut = (HFButtonWidget) findWidgetById(pobjMode, 1001);
        HFImageWidget imgZoomIn = (HFImageWidget) findWidgetById(pobjMode, 1002);
        HFImageWidget imgZoomOut = (HFImageWidget) findWidgetById(pobjMode, 1003);
        switch (in_lCtrlID) {
            case 1000:

                // Scale index 0 is the closest zoom. After zooming in, reaching index 0 shows the
                // limit toast, disables zoom-in and sets image 40612; any other index enables
                // zoom-in again with 40610. The zoom-out image is reset to 40630.
                mapControl.zoomIn();
                HotSpotHelper hotSpotHelper = HotSpotHelper.getInstance(HFModesManager.getCurrentMode().getApplication());
                // The hotspot helper gets the new scale index after the zoom step.
                hotSpotHelper.zoomInOrOut( pMapView.getScaleIndex() );
                if (pMapView.getScaleIndex() == 0) {
                    Toast.makeText(pobjMode.getContext(), resources.getString(R.string.hmimodeutils_toast_scale_max),
                            Toast.LENGTH_SHORT)
                            .show();
                    zoomIn.setEnabled(false);
                    setWidgetDrawable(imgZoomIn, 40612);
                } else {
                    zoomIn.setEnabled(true);
                    setWidgetDrawable(imgZoomIn, 40610);
                }
                setWidgetDrawable(imgZoomOut, 40630);
                // Asks the map to redraw through message 10000 and stores the new scale in the 2D
                // or 3D slot of the settings.
                updateMap();
                keep3DOrNon3DValue();
                break;
            case 1001:
                // The highest scale index is the widest view. Reaching getMaxScaleIndex disables
                // zoom-out and sets image 40632; otherwise zoom-out is enabled with 40630, and the
                // zoom-in image is reset to 40610.
                mapControl.zoomOut();
                hotSpotHelper = HotSpotHelper.getInstance(HFModesManager.getCurrentMode().getApplication());
                hotSpotHelper.zoomInOrOut( pMapView.getScaleIndex() );
                if (pMapView.getScaleIndex() == pMapView.getMaxScaleIndex()) {
                    Toast.makeText(pobjMode.getContext(), resources.getString(R.string.hmimodeutils_toast_scale_min),
                            Toast.LENGTH_SHORT)
                            .show();
                    zoomOut.setEnabled(false);
                    setWidgetDrawable(imgZoomOut, 40632);

                } else {
                    zoomOut.setEnabled(true);
                    setWidgetDrawable(imgZoomOut, 40630);

                }
                setWidgetDrawable(imgZoomIn, 40610);
                updateMap();
                keep3DOrNon3DValue();
                break;
            // One-key call: starts the call flow for this mode with the Application passed in.
            case 1005: {
                CldCallNaviUtil cldCallNaviUtil = CldCallNaviUtil.getInstance(pobjMode);
                CldLog.i("Akey", pobjMode+"点击一键通");
                cldCallNaviUtil.aKeyCallStart(application);
            }
            break;
            case 10010: // 2D/3D切换
                final HFMapWidget mMapWidget_ = pobjMode.getMapWidget();
                final HPMapView mMapView_ = mMapWidget_.getMapView();
                // currentModeId holds the map view mode, and 2 is the 3D view. Entering 3D stores
                // the previous mode in lastModeId, so the next toggle returns to it; for example,
                // mode 1 goes to 2 and then back to 1. The 3D choice is saved in
                // initializationBeansKey.
                currentModeId = mMapView_.getViewMode();
                HFImageWidget img_dh = (HFImageWidget) HMIModeUtils.findWidgetByName(pobjMode, "imgDH");
                HFButtonWidget btnFuck = (HFButtonWidget) HMIModeUtils.findWidgetByName(pobjMode, "btnFuck");
                HMIGlobalVars hmiGvp_ = (HMIGlobalVars) sysEnv.getHmiGvp();
                int position = hmiGvp_.position;
                if (currentModeId != 2) {
                    lastModeId = currentModeId;
                    currentModeId = 2;
                    mMapView_.setViewMode(currentModeId);
                    initializationBeansKey.setIs3DViewValue(true);
                    // In 3D with route show mode 1, the map type flag becomes 1 and imgDH shows
                    // 40852 and is enabled. In B1 with no selected position (position -1) it shows
                    // 40860 and is enabled. Otherwise it shows 40852, and imgDH and btnFuck are
                    // disabled.
                    if( CldRouteUtil.getCurRouteShowMode() == 1) {
                        HMIMapSurround.mapType = 1;
                        if (img_dh != null && btnFuck != null) {
                            HMIModeUtils.setWidgetDrawable(img_dh, 40852);
                            img_dh.setEnabled(true);
                            btnFuck.setEnabled(true);
                        }
                    } else if (pobjMode.getName().equals("B1") && position == -1) {
                        if (img_dh != null && btnFuck != null) {
                            HMIModeUtils.setWidgetDrawable(img_dh, 40860);
                            img_dh.setEnabled(true);
                            btnFuck.setEnabled(true);
                        }
                    } else {
                        HMIModeUtils.setWidgetDrawable(img_dh, 40852);
                        if (img_dh != null && btnFuck != null) {
                            img_dh.setEnabled(false);
                            btnFuck.setEnabled(false);
                        }
                    }
                } else {
                    // Leaving 3D restores lastModeId and clears the saved 3D flag. imgDH then
                    // shows 40860 for route show mode 1 or for B1 with position -1, 40840 when
                    // returning to mode 0 and 40850 when returning to mode 1.
                    mMapView_.setViewMode(lastModeId);
                    initializationBeansKey.setIs3DViewValue(false);
                    if( CldRouteUtil.getCurRouteShowMode() == 1) {
                        HMIMapSurround.mapType = 0;
                        if (img_dh != null && btnFuck != null) {
                            HMIModeUtils.setWidgetDrawable(img_dh, 40860);
                            img_dh.setEnabled(true);
                            btnFuck.setEnabled(true);
                        }
                    } else if (position == -1 && pobjMode.getName().equals("B1")) {
                        HMIModeUtils.setWidgetDrawable(img_dh, 40860);
                        img_dh.setEnabled(true);
                        btnFuck.setEnabled(true);
                        mMapWidget_.update(true);
                        break;
                    } else {
                        if (lastModeId == 0) {
                            HMIModeUtils.setWidgetDrawable(img_dh, 40840);
                        } else if (lastModeId == 1) {
                            HMIModeUtils.setWidgetDrawable(img_dh, 40850);
                        }
                        if (img_dh != null && btnFuck != null) {
                            img_dh.setEnabled(true);
                            btnFuck.setEnabled(true);
                        }
                    }
                }
                mMapWidget_.update(true);
                break;
            case 10012: // 详情复选框
                HFCheckBoxWidget rd = (HFCheckBoxWidget) findWidgetById(pobjMode,
                        in_lCtrlID);
                if (10012 == in_lCtrlID) {
                    // The checkbox and the saved details flag are flipped together, so the box
                    // shows the new value. CldKtmcUtil is told whether to show its RE icons, and
                    // message 10000 asks the current mode to redraw.
                    if (null != rd) rd.setChecked(!initializationBeansKey.isDetatilsValue());
                    initializationBeansKey.setDetatilsValue(!initializationBeansKey.isDetatilsValue());

                    CldKtmcUtil.getInstance().setBlDisplayREIcon(initializationBeansKey.isDetatilsValue());

                    HFModesManager.getCurrentMode().sendEmptyMessage(
                            10000);
                }
                break;
            case 10022: // 卫星地图
            {
                // Closes the centre control layer and the frosting image, replaces the function
                // layer with laySatellite, then stops timer task 0 and fetches POI and district
                // text for B1 or B2.
                HFLayerWidget layCenterControl = findLayerById(pobjMode, 10018);
                if (layCenterControl != null) {
                    if (layCenterControl.getVisible()) {
                        layCenterControl.setVisible(false);
                    }
                    HFImageWidget imgFrosting = (HFImageWidget) findWidgetById(pobjMode, 10013);
                    if (imgFrosting != null) {
                        imgFrosting.setVisible(false);
                    }
                }
                // layFunction and laySatellite are used without null checks, so both layers must
                // exist in the mode.
                final HFLayerWidget layFunction_ = findLayerById(pobjMode, 10022);
                layFunction_.setVisible(false);
                final HFLayerWidget laySatellite_ = findLayerByName(pobjMode, "laySatellite");
                laySatellite_.setVisible(true);
                if (pobjMode != null) {
                    if(pobjMode.getName().equals("B1")){
                        CldModeB1 b1 = (CldModeB1) pobjMode;
                        b1.mCldTimerHelper.cancelTask(0);
                        b1.getPoiAndDistrict(0);
                    }else if(pobjMode.getName().equals("B2")){
                        CldModeB2 b2 = (CldModeB2) pobjMode;
                        b2.mCldTimerHelper.cancelTask(0);
                        b2.getPoiAndDistrict(0);
                    }
                }
            }
            break;
            // Same toggle as the details box, applied to the K friends flag; no extra service call
            // comes before the redraw message.
            case 10030:
                HFCheckBoxWidget rdKfriend = (HFCheckBoxWidget) findWidgetById(pobjMode, in_lCtrlID);
                if (10030 == in_lCtrlID) {
                    if (null != rdKfriend) rdKfriend.setChecked(!initializationBeansKey.isKValue());
                    initializationBeansKey.setKValue(!initializationBeansKey.isKValue());

                    HFModesManager.getCurrentMode().sendEmptyMessage(
                            10000);
                }
                break;
            // Opens M22 for the logo position entry. The shared current position is set to 0,0
            // first. B1 and B2 pass their mode name and, when it is non-empty, the POI name taken
            // from the first entry of getPoiDestrictInfor.
            case 10020:
            case 10021:{
                Intent intent = new Intent(pobjMode.getContext(), CM_Mode_M22.class);
                HMIGlobalVars hmiGvp = (HMIGlobalVars) sysEnv.getHmiGvp();
                hmiGvp.currentPosition.setX(0);
                hmiGvp.currentPosition.setY(0);
                if(pobjMode.getName().equals("B1")){
                    intent.putExtra("fromMode", "B1");
                    CldModeB1 b1 = (CldModeB1) pobjMode;
                    String poiStr =  b1.getPoiDestrictInfor()[0];
                    if (!TextUtils.isEmpty(poiStr)) {
                        intent.putExtra("poiNmame", NaviAppUtil.getPoiName(poiStr));
                    }
                }else if(pobjMode.getName().equals("B2")){
                    intent.putExtra("fromMode", "B2");
                    CldModeB2 b2 = (CldModeB2) pobjMode;
                    String poiStr =  b2.getPoiDestrictInfor()[0];
                    if (!TextUtils.isEmpty(poiStr)) {
                        intent.putExtra("poiNmame", NaviAppUtil.getPoiName(poiStr));
                    }
                }
                HFModesManager.createMode(intent);
            }break;
            // Closing the satellite panel hides it and stops timer task 0.
            case 10013:
            case 10014:
            case 10015: {
                showMapCtrlInfo((BaseHFModeFragment) pobjMode, false);
                if(pobjMode.getName().equals("B1")){
                    CldModeB1 b1 = (CldModeB1) pobjMode;
                    b1.mCldTimerHelper.cancelTask(0);
                }else if(pobjMode.getName().equals("B2")){
                    CldModeB2 b2 = (CldModeB2) pobjMode;
                    b2.mCldTimerHelper.cancelTask(0);
                }
            }
            break;
            // Opening the panel shows it, fills the GPS labels through displayGPS and starts timer
            // task 0 in B1 or B2.
            case 10016:
            case 10017: {
                showMapCtrlInfo((BaseHFModeFragment) pobjMode, true);
                displayGPS(pobjMode);
                if(pobjMode.getName().equals("B1")){
                    CldModeB1 b1 = (CldModeB1) pobjMode;
                    b1.mCldTimerHelper.startTask(0);
                }else if(pobjMode.getName().equals("B2")){
                    CldModeB2 b2 = (CldModeB2) pobjMode;
                    b2.mCldTimerHelper.startTask(0);
                }
            }
            break;
            default:
        }
        return false;
    }

    /**
     * Sends message 10000 (MSG_ID_MAP_UPDATE) through HFModesManager with null for the other
     * arguments.
     */
    public static void updateMap() {
        HFModesManager.sendMessage(null,10000,null,null);
    }

    /**
     * Refreshes the scale image and zoom buttons of the current mode on its UI thread. Nothing
     * happens while HFMapWidget.isCancelUpdate() is true or when no mode is current. The mode's
     * context must be an Activity, because it is cast to one.
     */
    public static void updateInAndOut(final HPSysEnv sysEnv) {
        final HFModeWidget modeWidget = HFModesManager.getCurrentMode();
        if (!HFMapWidget.isCancelUpdate()) {
            if (modeWidget != null) {

                Activity act = (Activity) modeWidget.getContext();
                if (null != act) {
                    act.runOnUiThread(new Runnable() {
                        public void run() {
                            synchronized (lockObject) {
                                HPMapView pMapView = sysEnv.getMapView();
                                final HFBaseWidget inWidget = modeWidget.findWidgetById(1000);
                                final HFBaseWidget outWidget = modeWidget.findWidgetById(1001);

                                final HFBaseWidget imgInWidget = modeWidget.findWidgetById(1002);
                                final HFBaseWidget imgOutWidget = modeWidget.findWidgetById(1003);
                                final HFBaseWidget scaleWidget = modeWidget.findWidgetById(201301061);

                                // The run stops unless all five controls have been bound to their
                                // ids in this mode.
                                if (inWidget == null || outWidget == null || imgInWidget == null || imgOutWidget == null || scaleWidget == null) {
                                    return;
                                }

                                if (scaleWidget != null) {
                                    scaleWidget.update();
                                }

                                // isShowToast works as a latch. At either end of the scale range,
                                // the matching button and image are disabled only on the first run
                                // there, and the latch resets once the scale is between the ends.
                                // Example: at the max index the first run disables zoom-out and
                                // sets 40632, and later runs at the max skip that work.
                                if (pMapView.getScaleIndex() == pMapView.getMaxScaleIndex()) {
                                    if (isShowToast) {
                                        isShowToast = false;
                                        setWidgetEnabled(modeWidget, 1001, null, false);


                                        setWidgetDrawable(imgOutWidget, 40632);
                                    }

                                } else if (pMapView.getScaleIndex() == 0) {

                                    if (isShowToast) {
                                        isShowToast = false;
                                        setWidgetEnabled(modeWidget, 1000, null, false);


                                        setWidgetDrawable(imgInWidget, 40612);
                                    }

                                } else {
                                    // Between the ends, any disabled button is enabled again
                                    // together with its normal image.
                                    isShowToast = true;

                                    if (!inWidget.getEnabled()) {
                                        inWidget.setEnabled(true);
                                        setWidgetDrawable(imgInWidget, 40610);
                                    }
                                    if (!outWidget.getEnabled()) {
                                        outWidget.setEnabled(true);
                                        setWidgetDrawable(imgOutWidget, 40630);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Sets both zoom buttons and images from the current scale index: at the max index zoom-out is
     * disabled (40632), at index 0 zoom-in is disabled (40612), and otherwise both are enabled
     * (40630, 40610). Nothing happens unless both buttons are found; a missing image is ignored by
     * setWidgetDrawable.
     */
    public static void updateZoomAndIn(HFModeWidget pobjMode) {
        HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
        HFButtonWidget zoomIn = (HFButtonWidget) findWidgetById(pobjMode, 1000);
        HFButtonWidget zoomOut = (HFButtonWidget) findWidgetById(pobjMode, 1001);
        HFImageWidget imgZoomIn = (HFImageWidget) findWidgetById(pobjMode, 1002);
        HFImageWidget imgZoomOut = (HFImageWidget) findWidgetById(pobjMode, 1003);
        HPMapView mMapView = mSysEnv.getMapView();
        if (zoomIn != null && zoomOut != null) {
            if (mMapView.getScaleIndex() == mMapView.getMaxScaleIndex()) {
                zoomOut.setEnabled(false);
                zoomIn.setEnabled(true);
                setWidgetDrawable(imgZoomOut, 40632);
                setWidgetDrawable(imgZoomIn, 40610);
            } else if (mMapView.getScaleIndex() == 0) {
                zoomIn.setEnabled(false);
                zoomOut.setEnabled(true);
                setWidgetDrawable(imgZoomIn, 40612);
                setWidgetDrawable(imgZoomOut, 40630);
            } else {
                zoomOut.setEnabled(true);
                zoomIn.setEnabled(true);
                setWidgetDrawable(imgZoomOut, 40630);
                setWidgetDrawable(imgZoomIn, 40610);
            }
        }
    }

    /**
     * Shows a limit toast after a touch gesture when the scale has just reached an end of its
     * range. Comparing with lastProportion means that staying at an end does not show the toast
     * again.
     */
    public static void zoomMapTip(HPSysEnv sysEnv) {
        HPMapView pMapView = sysEnv.getMapView();
        if (isTouchMap) {
            HFModeWidget pobjMode = HFModesManager.getCurrentMode();

            if (pMapView.getScaleIndex() == pMapView.getMaxScaleIndex() && pMapView.getScaleIndex() != lastProportion) {
                CustomToast.showToast(pobjMode.getContext(), "已是最小级别", Toast.LENGTH_SHORT);
            }
            if (pMapView.getViewMode() == 2 && pMapView.getScaleIndex() == pMapView.getMaxScaleIndex() && pMapView.getScaleIndex() != lastProportion) {

                CustomToast.showToast(pobjMode.getContext(), "已是最小级别", Toast.LENGTH_SHORT);
            }
            if (pMapView.getScaleIndex() == 0 && pMapView.getScaleIndex() != lastProportion) {
                CustomToast.showToast(pobjMode.getContext(), "已是最大级别", Toast.LENGTH_SHORT);
            }
        }
        // Runs on every call, touched or not, so the next gesture is compared with the index as it
        // is now.
        isTouchMap = false;
        lastProportion = pMapView.getScaleIndex();
    }

    /**
     * Highlights only the first occurrence of highlightContent with colour, horizontal scale and a
     * StyleSpan style (highlightFont is a Typeface style constant). Example: source "abcde" with
     * highlight "cd" marks indexes 2 to 4. With no match the plain text is returned. Both strings
     * must be non-null.
     */
    public static SpannableStringBuilder buildHLString(String sourceContent, String highlightContent, int highlightColor, int highlightFont, float scaleX) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(sourceContent);
        int begin = sourceContent.indexOf(highlightContent);
        if (begin >= 0) {
            int end = begin + highlightContent.length();
            ssb.setSpan(new ForegroundColorSpan(highlightColor), begin, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ScaleXSpan(scaleX), begin, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new StyleSpan(highlightFont), begin, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    /**
     * Returns the engine's name for the district id, with the fixed names that getNaviIDRecordName
     * applies, or an empty string when getDistrictInfo does not return 0.
     */
    public static String getDistrictName(HPSysEnv sysEnv, int in_lDistrictID) {
        int districtId = in_lDistrictID;
        String districtName = "";
        HPPOISearchAPI.HPPSDistrictInfo districtInfo = new HPPOISearchAPI.HPPSDistrictInfo();
        int result = sysEnv.getPOISearchAPI().getDistrictInfo(districtId, districtInfo, null);
        if (result == 0) {
            // 获取城市的父节点Id
            int cityParentId = (int) districtInfo.getParentID();
            districtName = getNaviIDRecordName(districtInfo);

        }
        return districtName;
    }

    /**
     * 获取当前行区ID
     */
    public static int getCurrentDistrictId(HPSysEnv sysEnv) {
        HPPOISearchAPI pPOISearchApi = sysEnv.getPOISearchAPI();
        return pPOISearchApi.getCurrentDistrictID();
    }

    /**
     * 设置当前行区ID
     */
    public static void setCurrentDistrictId(HPSysEnv sysEnv, int districtId) {
        HPPOISearchAPI pPOISearchApi = sysEnv.getPOISearchAPI();
        pPOISearchApi.setCurrentDistrictID(districtId);
    }

    /**
     * Gives the same result as getDistrictName(HPSysEnv, int), through the same lookup.
     */
    public static String getAdaptiveDistrictName(HPSysEnv sysEnv, int in_lDistrictID) {
        int districtId = in_lDistrictID;
        String districtName = "";
        HPPOISearchAPI.HPPSDistrictInfo districtInfo = new HPPOISearchAPI.HPPSDistrictInfo();
        int result = sysEnv.getPOISearchAPI().getDistrictInfo(districtId, districtInfo, null);
        if (result == 0) {
            // 获取城市的父节点Id
            int cityParentId = (int) districtInfo.getParentID();
            districtName = getNaviIDRecordName(districtInfo);

        }
        return districtName;
    }

    /**
     * For a province-level record (parent id 0), ids 230000 and 150000 get a fixed name written
     * into the record itself. The caller's record is therefore changed as well as the returned
     * name.
     */
    public static String getNaviIDRecordName(HPPOISearchAPI.HPPSDistrictInfo record) {
        int recid = (int) record.getID();
        if (record.getParentID() == 0L) { // 省级
            switch (recid) {
                case 230000:  // ID为230000的名称为"黑龙江"
                    record.setName("黑龙江");
                    break;
                case 150000:  // ID为150000的名称为"内蒙古"
                    record.setName("内蒙古");
                    break;
                default:
                    break;
            }
        }
        return record.getName();
    }

	/**
	 * Alert类选择action_id回调
	 */
	public interface OnAlertSelectId{
		/**
		 * actionId receives the dialogType given to the show call, and position the index of the
		 * clicked row.
		 */
		void onDialogItemClick(int actionId, int position);
	}

    /**
     * Shows exit dialog 54 while a map download is active (getCurDownFile returns non-null) and 55
     * otherwise.
     */
    public static void shutDownSystem(Context context, BaseHFModeFragment baseModeFragment, boolean isSetKeyListener) {
        //退出程序
        Dialog mDialog;
        final HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
        int lDistrictDownloadID = 0;
        CnvDownFileInfo pDownFileInfo = new CnvDownFileInfo();
        if (CnvMapMgr.getInstance().getCurDownFile(new JIntObject(lDistrictDownloadID), pDownFileInfo) != null) {
            mDialog = CldCustomDialogUtil.showDialog(context, 54, baseModeFragment);
        } else {
            mDialog = CldCustomDialogUtil.showDialog(context, 55, baseModeFragment);
        }
        // With isSetKeyListener set, the back key closes the dialog, calls exitApp, saves the
        // current position and reports the key as handled. Other keys pass through.
        if (mDialog != null && isSetKeyListener) {
            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    boolean bReturn = false;
                    if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        exitApp();
                        //直接将当前的保存起来
                        mSysEnv.getLocAPI().saveCurrentPosition();
                        bReturn = true;
                    }
                    return bReturn;
                }
            });
        }
    }

    public static void loginOut(Context context, BaseHFModeFragment baseModeFragment) {
        // 退出登录账号
        CldCustomDialogUtil.showDialog(context, 77, baseModeFragment);
    }

    /**
     * Maps a direction type to a side: 2 gives the right-hand text, 4 the left-hand text, and
     * every other value null, so callers must handle null.
     */
    public static String getLefOrRight(int  dirtType) {
        String direction = null;
        switch (dirtType) {
            case 0:
            	break;
            case 1:
            	break;
            case 2:
            	direction="右";
            	break;
            case 3:
                break;
            case 4:
             	direction="左";
            	break;
            case 5:
                break;
            case 6:
                break;
            case 7:
                break;
            case 8:
                break;
            default:
                break;
        }
        return direction;
    }

    /**
     * Maps 1 to 8 to compass names (the four main directions, then four diagonals), 0 to an empty
     * string and any other value to null.
     */
    public static String getDirection(int dirtType) {
        String direction = null;
        switch (dirtType) {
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
        return direction;
    }
	/**
	 * Each of the four show methods builds a bottom-anchored dialog, shows it and returns it. A
	 * last argument of -1 means that no row is disabled.
	 */
	public static Dialog showAlert_akeycall(final Context context, String title, String destinationstr,String Kcodestr,
								Object[] items,	final OnAlertSelectId alertDo, final int dialogType, final int custom, boolean cancelable) {
		
		return createAKeyCallDialog( context, title, destinationstr,Kcodestr, items, alertDo, dialogType,  custom, cancelable, -1);
	}
    public static Dialog showOfflineAlert(final Context context, String title,String content, Object[] items, final OnAlertSelectId alertDo,
                                          final int dialogType, final int custom, boolean cancelable) {
        return createOfflineDialog(context, title, content, items, alertDo, dialogType,  custom, cancelable, -1);
    }

    public static Dialog showAlert(final Context context, String title,String content, Object[] items, final OnAlertSelectId alertDo,
                                   final int dialogType, final int custom, boolean cancelable) {
        return createDialog( context, title, content, items, alertDo, dialogType,  custom, cancelable, -1);
    }

    public static Dialog showAlert(final Context context, String title,String content, Object[] items, final OnAlertSelectId alertDo,
                                   final int dialogType, final int custom, boolean cancelable, int disenableItem) {
    	return createDialog( context, title, content, items, alertDo, dialogType,  custom, cancelable, disenableItem);
    }
    /**
     * @param title 弹出框标题
     * @param items 弹出框中的条目
     * @param alertDo  按下后的回调
     * @param dialogType  不同的弹出框可以有不同的类型【自定义】
     * @param disenableItem
     *            禁用条目
     */
    private static Dialog createAKeyCallDialog(final Context context, String title,String destinationstr,String Kcodestr, Object[] items, 
    									final OnAlertSelectId alertDo,final int dialogType, final int custom, boolean cancelable, int disenableItem) {
    	// The cancel text goes to AlertAdapter together with the items.
    	String cancel="取消";
    	final Dialog dlg = new Dialog(context, R.style.DialogTheme_Bottom);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//设置dialog的布局
		LinearLayout layout=( LinearLayout) inflater.inflate(R.layout.aler_dialog_akeycall, null);
		//弹出对话框的标题
		TextView titlexv = (TextView) layout.findViewById(R.id.akeycall_title);
		// The layout asks for a minimum width far larger than the screen, so the dialog spans the
		// full width.
		layout.setMinimumWidth(10000);
        titlexv.setText(title);
        //设置目的地
        TextView destnation= (TextView) layout.findViewById(R.id.tv_02);
        if(destnation!=null){
        	destnation.setText(destinationstr);
        }
        TextView kcode= (TextView) layout.findViewById(R.id.tv_K);
        if(kcode!=null){
        	kcode.setText(Kcodestr);
        }
        TextView whatisKcode= (TextView) layout.findViewById(R.id.tv_05);
        TextView howinputKcode= (TextView) layout.findViewById(R.id.tv_06);

        // Both help texts are underlined and open M22_1 after closing the dialog. They are wired
        // only when both views exist in the layout.
        if(whatisKcode!=null&&howinputKcode!=null){
        	whatisKcode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
            howinputKcode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
            View.OnClickListener listener=new View.OnClickListener(){
            	@Override
            	public void onClick(View v) {
            		dlg.dismiss();
    				Intent intent = new Intent();
    				intent.setClass(context,CM_Mode_M22_1.class );
    				HFModesManager.createMode(intent);
            	}
            	
            };
        	whatisKcode.setOnClickListener(listener);
        	howinputKcode.setOnClickListener(listener);
        }
        
        ImageView img_AP=(ImageView) layout.findViewById(R.id.img_AP);
        TextView auto_send=(TextView) layout.findViewById(R.id.auto_send);
        // The hotspot image and the auto-send text are hidden unless WifiApOp reports a
        // connection.
        if(!WifiApOp.isConnected()){
        	img_AP.setVisibility(View.GONE);
        	auto_send.setVisibility(View.GONE);
        }
        //弹出对话框中选项
		final ListView list = (ListView) layout.findViewById(R.id.akeycall_content_list);
		AlertAdapter adapter = new AlertAdapter(context,
				title, items, cancel, custom);
		list.setAdapter(adapter);
		// Only AlertAdapter knows about disabled rows; -1 leaves every row enabled.
		if (-1 != disenableItem) {
			adapter.setDisenable(disenableItem);
		}
		list.setDividerHeight(0);
		list.setDivider(null);
		// On a row click the callback receives dialogType and the row position before the dialog
		// is dismissed; the offline and plain dialogs dismiss first.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (alertDo != null) {
					alertDo.onDialogItemClick(dialogType, position);
				}
				dlg.dismiss();
				list.requestFocus();
			}
		});
		// The window is placed at the bottom with x 0 and y -1000 before the content is set and
		// the dialog is shown. Outside touches close it, and cancelable is applied after that
		// setting.
		WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
		lp.x = 0;
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(cancelable);
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
    }
    /**
     * @param title 弹出框标题
     * @param items 弹出框中的条目
     * @param alertDo  按下后的回调
     * @param dialogType  不同的弹出框可以有不同的类型【自定义】
     * @param disenableItem
     *            禁用条目
     */
    private static Dialog createOfflineDialog(final Context context, String title,String content, Object[] items,
                                              final OnAlertSelectId alertDo,  final int dialogType, final int custom, boolean cancelable, int disenableItem) {
        String cancel="取消";
        final Dialog dlg = new Dialog(context, R.style.DialogTheme_Bottom);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //设置dialog的布局
        LinearLayout layout=( LinearLayout) inflater.inflate(R.layout.alert_dialog_offline_layout, null);
        //弹出对话框的内容
        final TextView contentTxv = (TextView) layout.findViewById(R.id.content);
        TextView titlexv = (TextView) layout.findViewById(R.id.title);
        //提示选择框
        CheckBox prompt_cb =(CheckBox) layout.findViewById(R.id.prompt_cb);
        prompt_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        layout.setMinimumWidth(10000);//用于控制对话框显示的宽度，会覆盖xml中的设置值。
        titlexv.setText(title);
        // The content text is shown only when non-null. Once it is laid out, text that wraps to
        // more than one line is left-aligned; the layout listener removes itself on its first
        // call, so this check runs once.
        if (content != null) {
            contentTxv.setVisibility(View.VISIBLE);
            contentTxv.setText(content);
            ViewTreeObserver observer = contentTxv.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver obs = contentTxv
                            .getViewTreeObserver();
                    obs.removeGlobalOnLayoutListener(this);
                    if (contentTxv.getLineCount() > 1) {
                        contentTxv.setGravity(Gravity.LEFT);
                    }
                }
            });
        } else {
            contentTxv.setVisibility(View.GONE);
        }
        //弹出对话框中选项
        final ListView list = (ListView) layout.findViewById(R.id.content_list);
        AlertAdapter adapter = new AlertAdapter(context,
                title, items, cancel, custom);
        list.setAdapter(adapter);
        if (-1 != disenableItem) {
            adapter.setDisenable(disenableItem);
        }
        list.setDividerHeight(0);
        list.setDivider(null);
        // Here the dialog is dismissed before the callback runs, so the callback can open a new
        // dialog without this one still showing.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                dlg.dismiss();
                list.requestFocus();
                if (alertDo != null) {
                    alertDo.onDialogItemClick(dialogType, position);
                }
            }
        });
        // Window placement and cancel behaviour match the other two dialog builders.
        Window w=dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = -1000;

        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(cancelable);
        dlg.setContentView(layout);
        dlg.show();
        return dlg;
    }
    /**
     * @param title 弹出框标题
     * @param items 弹出框中的条目
     * @param alertDo  按下后的回调
     * @param dialogType  不同的弹出框可以有不同的类型【自定义】
     * @param disenableItem
     *            禁用条目
     */
    private static Dialog createDialog(final Context context, String title,String content, Object[] items, final OnAlertSelectId alertDo,  final int dialogType, final int custom, boolean cancelable, int disenableItem) {
    	String cancel="取消";
    	final Dialog dlg = new Dialog(context, R.style.DialogTheme_Bottom);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//设置dialog的布局
		LinearLayout layout=( LinearLayout) inflater.inflate(R.layout.alert_dialog_menu_layout, null);
        // A HotSpot first item switches to the list layout, whose extra cancel text only dismisses
        // the dialog. items must not be empty, because items[0] is read here and again when the
        // adapter is chosen.
        if(items[0] instanceof HotSpot){
            layout=( LinearLayout) inflater.inflate(R.layout.alert_dialog_menu_list_layout, null);
            TextView tv_cancel = (TextView) layout.findViewById(R.id.popup_text_2);
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
        }
		//弹出对话框的内容
		final TextView contentTxv = (TextView) layout.findViewById(R.id.content);
		TextView titlexv = (TextView) layout.findViewById(R.id.title);
		layout.setMinimumWidth(10000);//用于控制对话框显示的宽度，会覆盖xml中的设置值。
		View line=layout.findViewById(R.id.dialog_title_line);
		// An empty or null title hides both the title and its divider line.
		if(TextUtils.isEmpty(title)){
			titlexv.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}else{
			titlexv.setText(title);
		}

		if (content != null) {
				contentTxv.setVisibility(View.VISIBLE);
			// When the content contains the link prefix, the text from its first occurrence to the
			// end is coloured blue. Otherwise the content gets fixed padding of 15, 35, 15 and 20
			// pixels.
			if(content.contains("http://")){
				int index_http=content.indexOf("http://");
				SpannableStringBuilder style=new SpannableStringBuilder(content);
				style.setSpan(new ForegroundColorSpan(Color.BLUE),index_http,content.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				contentTxv.setText(style);
			}else{
				contentTxv.setPadding(15,35,15,20);
				contentTxv.setText(content);
			}
			ViewTreeObserver observer = contentTxv.getViewTreeObserver();
			// As in the offline dialog, multi-line content is left-aligned once after the first
			// layout pass.
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                	ViewTreeObserver obs = contentTxv
                			.getViewTreeObserver();
                	obs.removeGlobalOnLayoutListener(this);
                	if (contentTxv.getLineCount() > 1) {
                		contentTxv.setGravity(Gravity.LEFT);
                	}
                }
            });
        } else {
        	// With no title and no content, an empty text view 35 pixels high is shown as a
        	// spacer.
        	if(TextUtils.isEmpty(title)&&TextUtils.isEmpty(content)){
				contentTxv.setVisibility(View.VISIBLE);
				contentTxv.setText(null);
				contentTxv.setHeight(35);
			}

        }
        
        //弹出对话框中选项
		final ListView list = (ListView) layout.findViewById(R.id.content_list);
		// All three adapters are built, and isDialog_Warn decides which one the list uses.
		AlertAdapter adapter = new AlertAdapter(context,
				title, items, cancel, custom);
		DialogAdapter D_adapter = new DialogAdapter(context,
				title, items, cancel, custom,0);
		DialogAdapter D_adapter1 = new DialogAdapter(context,
				title, items, cancel, custom,1);
        // isDialog_Warn picks the row adapter: 0 uses AlertAdapter, 1 uses DialogAdapter with
        // button colour 0 and 2 the one with colour 1.
        switch (isDialog_Warn(items)){
            case 0:
                list.setAdapter(adapter);
                break;
            case 1:
                list.setAdapter(D_adapter);
                break;
            case 2:
                list.setAdapter(D_adapter1);
                break;
        }
		// The disabled row is applied to the AlertAdapter instance only.
		if (-1 != disenableItem) {
			adapter.setDisenable(disenableItem);
		}
		list.setDividerHeight(0);
		list.setDivider(null);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The dialog is dismissed before the callback, then focus returns to the list.
				dlg.dismiss();
				if (alertDo != null) {
					alertDo.onDialogItemClick(dialogType, position);
				}
				list.requestFocus();
			}
		});
		WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
		lp.x = 0;
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(cancelable);
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}

    //得到地址的名称
    private static String cnv_hmi_GetNaviIDRecordName(
            HPPOISearchAPI.HPPSDistrictInfo record)
    {
        String tempName;

        // For a province (parent id 0) without a short name, the full name is used, or "UNKNOWN"
        // if that is empty too. In every other case the short name is preferred and the full name
        // is the fallback, which may be empty.
        if(record.getParentID() == 0){
            tempName = record.getName();
            String s = record.getShortName();
            if(TextUtils.isEmpty(s)){
                if (TextUtils.isEmpty(tempName)) {
                    tempName = new String("UNKNOWN");
                }
                return tempName;
            }
        }
        if (!TextUtils.isEmpty(record.getShortName())) {
            tempName = record.getShortName();
        } else {
            tempName = record.getName();
        }

        return tempName;
    }

    /**
     * Builds a name from up to three district levels, starting at the given id and putting each
     * parent in front, so a county id yields province, city and county in that order. Ids of 0 or
     * below give an empty string.
     */
    public static String cnv_hmi_GetAdaptiveDistrictName(HPSysEnv mSysEnv, int in_lDistrictID, boolean isFilter)
    {
        String strName = "";
        int lDistrictID = in_lDistrictID;
        if( lDistrictID <= 0 ){
            return  strName;
        }
        int lCounter		= 0;	// 已查询的层级数
        strName = new String();
        HPPOISearchAPI.HPPSDistrictInfo Info = new HPPOISearchAPI.HPPSDistrictInfo();
        HPDefine.HPWPoint sCoord = new HPDefine.HPWPoint();
        HPPOISearchAPI pPoiSearch = mSysEnv.getPOISearchAPI();

        //1、省级  2、地级市  3、县级市，县，区
        while(lCounter < 3)
        {
            // A failed lookup adds nothing and leaves lDistrictID unchanged, so the next round
            // asks for the same id; the loop still stops after three rounds.
            if (pPoiSearch.getDistrictInfo(lDistrictID, Info, sCoord) == 0x0) {
                lDistrictID = (int)Info.getParentID();
                String temp = cnv_hmi_GetNaviIDRecordName(Info);
                // With isFilter, names not ending in 区 are shortened by alterCityName; for
                // example, 广州市 becomes 广州.
                if( isFilter && temp != null && temp.length() > 0 ){
                    if( !temp.endsWith("区") ) {
                        temp = alterCityName(temp);
                    }
                }
                // Each new level is put in front, so the top level ends up first.
                strName = temp + strName;
            }
            lCounter++;
        }

        return strName;
    }
    /*
     * 获取行政区域
     */
    public static String getDistrictConent(HPPOISearchAPI pPOISearchApi, HPSysEnv mSysEnv, HPDefine.HPWPoint wPoint){
        // Resolves the point to a district id with message id -1 and no cache, then returns the
        // full name without filtering.
        HPDefine.HPLongResult lpDistrictID = new HPDefine.HPLongResult() ;
        HMISearchUtils.getDistrictIDByCoord(wPoint,lpDistrictID,-1,null,false);
        int districtId = lpDistrictID.getData();
        return HMIModeUtils.cnv_hmi_GetAdaptiveDistrictName(mSysEnv, districtId,false);
    }

    /**
     * Wraps every match of keString in a font tag of the given colour and parses the result as
     * HTML. keString is compiled as a regular expression, not matched as literal text. Null
     * arguments return null.
     */
    public static Spanned formatKeyword(String keString, String orcString,String color){
        if (keString==null||orcString==null) {
            return null;
        }
        Pattern pattern = Pattern.compile(keString);
        Matcher matcher = pattern.matcher(orcString);
        StringBuffer sb = new StringBuffer();
        while(matcher.find()){
            matcher.appendReplacement(sb, "<font color='"+color+"'>" + matcher.group() + "</font>");
        }
        matcher.appendTail(sb);
        return Html.fromHtml( sb.toString() );
    }
    /**
     * Formats seconds as zero-padded hours and minutes: 3725 gives "01:02", 45 gives "00:01" and 0
     * gives "00:00". More than 99 hours, for example 360000 seconds, gives "--:--".
     */
    public static String formatTime(int iTimeSec) {

        int lHour = iTimeSec / 3600;
        int lMinute = (iTimeSec % 3600) / 60;
        if(iTimeSec > 0 && iTimeSec < 60){
            lMinute  = 1; // 不足1分钟 按1分钟处理
        }

        String strTime;
        if(lHour > 99){
            strTime = "--:--";
        }
        else{
            strTime = String.format("%02d:%02d", lHour, lMinute);
        }

        return strTime;
    }
    //下面两个方法 用于高亮字符串
    public static Spanned highLightKeyWordColor(String keyword,String srcStr){
        String strFrom;
        String strTo;
        String strTmp=srcStr;
        StringBuffer sb=new StringBuffer();


        int length=keyword.length();
        char[] chars=keyword.toCharArray();

        // Each keyword character is matched case-insensitively as a literal, and every occurrence
        // is wrapped in a green font tag, one character per pass over the text built so far.
        // Example: keyword 北京 with text 北京西 wraps the first two characters separately. keyword and
        // srcStr must be non-null.
        for(int i=0;i<length;i++)
        {
            strFrom="(?i)"+Pattern.quote(String.valueOf(chars[i]));
            Pattern p = Pattern.compile(strFrom);
            Matcher m = p.matcher(strTmp);
            while (m.find()) {
                strTo = "<font color='#1dbc3c'>" + m.group() + "</font>";
                m.appendReplacement(sb, Matcher.quoteReplacement(strTo));
            }
            m.appendTail(sb);
            // The output of this pass is the input of the next one, and the buffer is emptied for
            // reuse.
            strTmp=sb.toString();
            sb.setLength(0);
        }
        return Html.fromHtml( strTmp);
    }

    /**
     * Same per-character passes as highLightKeyWordColor, but matches are wrapped in bold tags
     * instead of a colour.
     */
    public static Spanned highLightKeyWord(String keyword,String srcStr){
        String strFrom;
        String strTo;
        String strTmp=srcStr;
        StringBuffer sb=new StringBuffer();

        int length=keyword.length();
        char[] chars=keyword.toCharArray();
        for(int i=0;i<length;i++)
        {
            strFrom="(?i)"+Pattern.quote(String.valueOf(chars[i]));
            Pattern p = Pattern.compile(strFrom);
            Matcher m = p.matcher(strTmp);
            while (m.find()) {
                strTo = "<b>" + m.group() + "</b>";
                m.appendReplacement(sb, Matcher.quoteReplacement(strTo));
            }
            m.appendTail(sb);
            strTmp=sb.toString();
            sb.setLength(0);
        }
        return Html.fromHtml( strTmp);
    }
    /**
     * Bolds and colours the first place where the keyword matches. A null keyword returns srcStr
     * without spans, and a null srcStr returns an empty builder.
     */
    public static Spannable formateName(int colorId,String keyword,String srcStr){
		String keypinyin;
		String pinyin;
		SpannableStringBuilder ssb = null;
		if (keyword==null || srcStr==null) {
			if (srcStr!=null) {
				ssb = new SpannableStringBuilder(srcStr);
			}else {
				ssb = new SpannableStringBuilder("");
			}
			return ssb;
		}
		// A keyword containing a CJK character is matched as it is. Otherwise both strings are
		// converted with GBK2Alpha.gbk2kp and lower-cased, and the index found in the converted
		// text is applied to srcStr unchanged.
		if(isChinese(keyword)){
			keypinyin=keyword;
			pinyin=srcStr;
		}else{
			keypinyin=GBK2Alpha.gbk2kp(keyword).toLowerCase();
			pinyin=GBK2Alpha.gbk2kp(srcStr).toLowerCase();

		}

		ssb = new SpannableStringBuilder(srcStr);
		// The span covers keypinyin.length() characters from start, so start plus that length must
		// lie within srcStr for setSpan to accept it.
		int start=pinyin.indexOf(keypinyin);//开始位置
		if(start!=-1){
			ssb.setSpan( new MyStyleSpan(Typeface.BOLD,true,true,colorId), start, start + keypinyin.length() , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}

	/**
	 * Colours the first match without bold, found the same way as in formateName, but the span
	 * length is keyword.length(). keyword and srcStr must be non-null.
	 */
	public static Spannable formateNameColor(int colorId,String keyword,String srcStr){
		String keypinyin;
		String pinyin;
		if(isChinese(keyword)){
			keypinyin=keyword;
			pinyin=srcStr;
		}else{
			keypinyin=GBK2Alpha.gbk2kp(keyword).toLowerCase();
			pinyin=GBK2Alpha.gbk2kp(srcStr).toLowerCase();
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder(srcStr);
		int start = pinyin.indexOf(keypinyin);//开始位置
		int first = start;
		if (start != -1) {
			if (keyword.length() + first - start > 0) {
				ssb.setSpan(new MyStyleSpan(Typeface.NORMAL, false, true, colorId),
						start, keyword.length() + first, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ssb;
	}
	
	/**
	 * True if the string contains at least one character in U+4E00 to U+9FA5, part of the CJK
	 * Unified Ideographs block; "abc北" is true and "abc" false. str must be non-null.
	 */
	public static boolean isChinese(String str){   
		String regex = "[\\u4e00-\\u9fa5]";
		Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
	}
    /**
     *   判断当前车辆所处位置K码
     */
    public static  String getCurrentKcode(HFModeWidget pobjMode) {
        HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
        HPMapView mMapView=mSysEnv.getMapView();
        String currentKcode=null;
        HPDefine.HPStringResult  strKCode= new HPDefine.HPStringResult();
    	// Asks the map view for the K code of the centre of view mode 2.
    	mMapView.getKCodeCenter(2, strKCode, 16);
		// Only a result of at least nine characters is used. Its first nine characters are grouped
		// three by three, so "ABCDEFGHI" gives "ABC DEF GHI"; a shorter result leaves the return
		// value null.
		if(strKCode.getLength()>=9 ){
			String txtKCode=strKCode.getArrayList();
			String kcodestr=txtKCode.substring(0, 3)+" "+txtKCode.substring(3, 6)+" "+txtKCode.substring(6, 9);
			if(kcodestr!=null&&kcodestr.length()>0)
				currentKcode=kcodestr;
		}
        return currentKcode;
    }
    public static boolean isServiceRunning(Context context, String className) {
        // Checks at most 30 running services, the limit passed to getRunningServices, and compares
        // each service's class name with className.
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager.getRunningServices(30);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString()
                    .equals(className)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Removes an administrative suffix from a place name.
     */
    public static String alterCityName(String strCity) {
        String strNull = "";
        String strCityName = "";
        boolean singleCityName = true;
        String[] alterNames = {"地区", "特别行政区", "自治区", "壮族自治区", "回族自治区", "维吾尔自治区"};
        // A null name or one shorter than three characters is returned as it is, so a
        // two-character name keeps any suffix.
        if (strCity == null || strCity.length() < 3) {
            return strCity;
        }
        // When several suffixes match, the last matching entry in alterNames wins, because each
        // replace works on the original text. For a name ending in 壮族自治区, both 自治区 and 壮族自治区
        // match, and the later, longer suffix leaves only the name in front of it. replace removes
        // every occurrence, not just the trailing one.
        for (int i = 0; i < alterNames.length; i++) {
            if (strCity.endsWith(alterNames[i])) {
                strCityName = strCity.replace(alterNames[i], strNull);
                singleCityName = false;
            }
        }
        // With no listed suffix, one trailing 市, 省, 区 or 县 is removed, so 北京市 becomes 北京; other
        // names come back unchanged.
        if (singleCityName) {
            Pattern pattern = Pattern.compile("[市省区县]$");
            Matcher matcher = pattern.matcher(strCity);
            StringBuffer sbr = new StringBuffer();//用于存放修改后的结果
            if (matcher.find(strCity.length() - 1)) {
                matcher.appendReplacement(sbr, "");
            }
            matcher.appendTail(sbr);

            strCity = sbr.toString();
        } else {
            strCity = strCityName;
        }

        return strCity;
    }

    /**
     * Builds initials: each character with a pinyin4j reading contributes the first letter of its
     * first reading, and other characters are copied. For example, 北京A gives "bjA"; with
     * pinyin4j's default output format the letters are lower case.
     */
    public static String getPinYinHeadChar(String str) {

        String convert = "";
        for (int j = 0; j < str.length(); j++) {
            char word = str.charAt(j);
            HanyuPinyinOutputFormat spellFormat = new HanyuPinyinOutputFormat();
            String[] pinyinArray = null;
            try {
                // A format error is ignored; pinyinArray then stays null and the character is
                // copied as it is.
                pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word, spellFormat);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
            }
            if (pinyinArray != null) {
                convert += pinyinArray[0].charAt(0);
            } else {
                convert += word;
            }
        }
        return convert;
    }

    /**
     * 根据保存的值设置地图中心设置
     *
     * @param pobjMode
     * @param pMapView
     * @param in_pHPSysEnv
     */
    public static void setMapcenterControl(final HFModeWidget pobjMode,
                                           HPMapView pMapView, HPSysEnv in_pHPSysEnv) {

        // Restores saved settings into the engine in this order: scale indexes, traffic mode,
        // dynamic road names, view mode, centre, guidance voice options and dialect.
        set3DOrNon3DValue();

        HPTMCAPI pTmcApi = in_pHPSysEnv.getTMCAPI();
        HPTMCAPI.HPTMCUserSettings out_pUserSettings = new HPTMCAPI.HPTMCUserSettings();
        pTmcApi.getUserSettings(out_pUserSettings);
        CldKtmcUtil.getInstance().setRcMode(initializationBeansKey.getRcmode());

        HPMapAPI.HPMapUserSettings userSetting = new HPMapAPI.HPMapUserSettings();
        pMapView.getUserSettings(userSetting);
        // The map user settings are read, changed and written back, so only the dynamic road name
        // flag changes here.
        userSetting.setDynamicRoadName(initializationBeansKey
                .isDynamicRoadNameValue());
        pMapView.setUserSettings(userSetting);


        // A saved 3D flag forces view mode 2; in A1, imgDH then shows 40852 and is disabled
        // together with btnFuck. Otherwise the saved view mode is used, and in A1 imgDH shows
        // 40840 with both widgets enabled.
        if (initializationBeansKey.isIs3DViewValue()) {
            pMapView.setViewMode(2);
            if (pobjMode != null && "A1".equals(pobjMode.getName())) {
                HFImageWidget img_dh = (HFImageWidget) findWidgetByName(pobjMode, "imgDH");
                HFButtonWidget btnFuck = (HFButtonWidget) findWidgetByName(pobjMode, "btnFuck");
                if (img_dh != null && btnFuck != null) {
                    setWidgetDrawable(img_dh, 40852);
                    img_dh.setEnabled(false);
                    btnFuck.setEnabled(false);
                }
            }
        } else {
            pMapView.setViewMode(initializationBeansKey.getCurrentViewMode());
            if (pobjMode != null && "A1".equals(pobjMode.getName())) {
                HFImageWidget img_dh = (HFImageWidget) findWidgetByName(pobjMode, "imgDH");
                HFButtonWidget btnFuck = (HFButtonWidget) findWidgetByName(pobjMode, "btnFuck");
                if (img_dh != null && btnFuck != null) {
                    setWidgetDrawable(img_dh, 40840);
                    img_dh.setEnabled(true);
                    btnFuck.setEnabled(true);
                }
            }
        }

        // The saved centre is applied only when either coordinate is positive, so 0,0 means that
        // no centre was saved; a redraw is then requested.
        if (initializationBeansKey.getmLastPointX() > 0
                || initializationBeansKey.getmLastPointY() > 0) {
            HPDefine.HPWPoint centerPt = new HPDefine.HPWPoint();
            centerPt.setX(initializationBeansKey.getmLastPointX());
            centerPt.setY(initializationBeansKey.getmLastPointY());
            pMapView.setCenter(0, centerPt); // 设置主视点

            updateMap();
        }
        // 各项语音设置
        // 设置主动引导播报条件
        HPGuidanceAPI.HPGDVoiceSettings pVoiceSetting = new HPGuidanceAPI.HPGDVoiceSettings();

        HPGuidanceAPI pGuidanceApi = in_pHPSysEnv.getGuidanceAPI();
        // Voice settings are read, changed and written back, so fields not set here keep the
        // engine's values. Later calls override earlier ones: safety first follows the camera flag
        // and is then set to true.
        pGuidanceApi.getVoiceSettings(pVoiceSetting);
        pVoiceSetting.setStraight(initializationBeansKey.isStraightValue());
        pVoiceSetting.setCamera(initializationBeansKey.isCameraValue());
        pVoiceSetting.setSafety(initializationBeansKey.isCameraValue());
        pVoiceSetting.setGpsStatus(initializationBeansKey.isGpsStatusValue());
        pVoiceSetting.setTmc(initializationBeansKey.isTmcValue());
        pVoiceSetting.setHighWay(initializationBeansKey.isHighWayValue());
        pVoiceSetting.setHighWay(initializationBeansKey.getHighWayRateValue());
        pVoiceSetting.setExpressWay(initializationBeansKey
                .getExpressWayRateValue());
        pVoiceSetting.setNormalWay(initializationBeansKey.getNormalRateValue());
        pVoiceSetting.setStraight(initializationBeansKey.isStraightValue());
        pVoiceSetting.setLongDistHint(2);
        pVoiceSetting.setFerry(true);
        pVoiceSetting.setBridge(true);
        pVoiceSetting.setSafety(true);
        pGuidanceApi.setVoiceSettings(pVoiceSetting);

        // 设置播报语言库
        HPVoiceAPI pVoiceApi = in_pHPSysEnv.getVoiceAPI();
        // The saved language text selects a dialect code: 普通话 0, 四川话 1, 台湾话 2, 广东话 3. Any other
        // text leaves the dialect unchanged; getUseLanguageValue must not return null.
        if (initializationBeansKey.getUseLanguageValue().equals("普通话")) {
            pVoiceApi.setDialect(0);
        } else if (initializationBeansKey.getUseLanguageValue().equals("广东话")) {
            pVoiceApi.setDialect(3);
        } else if (initializationBeansKey.getUseLanguageValue().equals("四川话")) {
            pVoiceApi.setDialect(1);
        } else if (initializationBeansKey.getUseLanguageValue().equals("台湾话")) {
            pVoiceApi.setDialect(2);
        }

        System.out.println("");
    }

    /**
     * 从小到大排序
     */
    public static List<String> dataRank(List<String> str) {
        // Sorts the given list in place by numeric value, then returns a new list in which each
        // value is reduced by its index. Example: ["5", "2", "9"] sorts to 2, 5, 9 and returns
        // ["2", "4", "7"]. Parsing goes through NaviAppUtil.parseInt.
        String array_element = "";

        List<String> dataList = new ArrayList<String>();
        Collections.sort(str, new Comparator<String>() {
            public int compare(String arg0, String arg1) {
                int num0 = NaviAppUtil.parseInt(arg0);
                int num1 = NaviAppUtil.parseInt(arg1);
                return num0 > num1 ? 1 : (num0 < num1 ? -1 : 0);
            }
        });

        for (int i = 0; i < str.size(); i++) {
            array_element = str.get(i);
            String newstr = (NaviAppUtil.parseInt(array_element) - i) + "";
            dataList.add(newstr);
        }
        return dataList;
    }

    /**
     * 根据坐标信息获取城市名字，某些点坐标无法获取districtId
     */
    public static Object[] getCityByPoint(HPDefine.HPWPoint in_pt, HMICoreRecall.CLDGetCity cldGetCity_, boolean isCache) {
        // Returns {district id, district name} for the point, where the id is the parent of the
        // point's district, cast to int.
        HPSysEnv hpSysEnv = NaviAppCtx.getHPSysEnv();
        Object[] dpiArr = new Object[2];

        long districtID = 0;
        String districtName = "";
        HPDefine.HPLongResult lpDistrictID = new HPDefine.HPLongResult();
        // The name is fetched only when the first value returned by getDistrictIDByCoord is 0 or
        // less. Otherwise the result stays {0, ""}.
        if (HMISearchUtils.getDistrictIDByCoord(in_pt, lpDistrictID,
                -1, cldGetCity_, isCache)[0] <= 0) {
            HPPOISearchAPI.HPPSDistrictInfo in_DistrictInfo = new HPPOISearchAPI.HPPSDistrictInfo();
            HPPOISearchAPI pPoiSearch = hpSysEnv.getPOISearchAPI();
            int result = pPoiSearch.getDistrictInfo(lpDistrictID.getData(),
                    in_DistrictInfo, null);
            if (result == 0) {
                System.out.println("lpDistrictID.getID()111--" + in_DistrictInfo.getID());

                System.out.println("districtInfo.getParentID()111--" + in_DistrictInfo.getParentID());

                districtID = (int) in_DistrictInfo.getParentID();
                districtName = getNaviIDRecordName(in_DistrictInfo);
                System.out.println("districtName111--" + districtName);
                System.out.println("lpDistrictID.getData()--" + lpDistrictID.getData());
                System.out.println("lpDistrictID.getID()--" + in_DistrictInfo.getID());
                System.out.println("parentId--" + districtID);
            }
            System.out.println("districtName--" + districtName);
        }

        dpiArr[0] = (int) districtID;
        dpiArr[1] = districtName;
        return dpiArr;
    }

    /**
     * 截取字符串，取前3个字符，后面...
     *
     * @param in_value
     */
    public static String getAbbreviation(String in_value) {
        String out_value = "";
        // Keeps the first three characters plus "..." when the text is longer than three; "abcdef"
        // gives "abc...". Null or shorter text gives an empty string, so "abc" gives "".
        if (in_value != null && in_value.length() > 3) {
            out_value = in_value.substring(0, 3) + "...";
        }
        return out_value;
    }

    /**
     * 获取GPS数据
     */
    public static Object[] getGPSdate() {
        // Returns four values: satellite count text, fix time text, speed text and a signal image
        // id. Without GPS data the texts show zeros and the image id is 41390.
        Object[] objct = new Object[4];
        CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();
        if (gpsInfo != null) {
            String Satellites = String.format("卫星颗数：%d", gpsInfo.iSatNum);
            objct[0] = Satellites;

            String Time = String.format("时间：%02d:%02d:%02d",
                    gpsInfo.time.getHour(), gpsInfo.time.getMinute(),
                    gpsInfo.time.getSecond());
            objct[1] = Time;

            String Speed = String.format("速度：%.1f公里/小时", gpsInfo.dSpeed);
            objct[2] = Speed;

            // Signal strength becomes an image id in steps of 10 above 41390 through integer
            // arithmetic: strength 50 gives 50 * 6 / 100 = 3 and so 41420, 100 gives 41450, and
            // anything below 17 gives 41390.
            int Strength = gpsInfo.iSigStrn * 6 / 100 * 10 + 41390;
            objct[3] = Strength;

        } else {
            objct[0] = "卫星颗数：" + 0;
            objct[1] = "时间: --:--";
            objct[2] = "速度: 0.0公里/小时";
            objct[3] = 41390;
        }
        return objct;
    }

    /**
     * 获取小车图标
     */
    public static Bitmap getIconBitmap(int id) {
        Bitmap iconBitmap = null;
        Drawable mdrable = HFModesManager.getDrawable(id);
        if (mdrable != null) {
            // The drawable must be a BitmapDrawable, or the cast throws.
            Bitmap temp = ((BitmapDrawable) mdrable).getBitmap();
            int w = temp.getWidth();
            int h = temp.getHeight();
            Matrix matrix = new Matrix();
            // Scales the icon so that its width becomes 8 % of the screen width; for example, a 64
            // px icon on a 1280 px screen gives 1280 / 64 * 0.08 = 1.6.
            float s = (float) (HFModesManager.getScreenWidth() / w * 0.08);
            matrix.postScale(s, s);
            iconBitmap = Bitmap.createBitmap(temp, 0, 0, w, h, matrix, true);
        }
        return iconBitmap;
    }

    /**
     * 获取POI名称
     */
    public static String getRoadName(int code, String strPoiName,
                                     boolean NamePOIBack) {
        String name = "";
        HPSysEnv in_pHPSysEnv = NaviAppCtx.getHPSysEnv();
        // Puts up to three levels of district names in front of one another, walking from code to
        // its parents and stopping early when the parent id is 0.
        for (int i = 0; i < 3; i++) {
            String districtname;
            districtname = getDistrictName(in_pHPSysEnv, code);
            long parentId = HMISearchUtils.getParentDistrictID(in_pHPSysEnv, code);
            name = districtname + name;
            if (parentId == 0) {
                break;
            } else {
                code = (int) parentId;
            }
        }
        // With NamePOIBack the POI name comes first and the districts follow in parentheses;
        // otherwise the districts come first. With province P and city C this gives POI + "(PC)"
        // or "PC" + POI.
        if (NamePOIBack) {
            name = strPoiName + String.format("(%s)", name);
        } else {
            name = name + strPoiName;
        }
        return name;
    }


    /**
     * @param j      typeid
     * @param isicon true 返回空对象 false 返回事件名称
     */
    public static Object getEventType(int j, boolean isicon) {
        String content = "";
        // With isicon true the result is a new plain Object and the type is ignored; with false it
        // is the label for the event type, or an empty string for an unknown type.
        Object icon = new Object();
        switch (j) {

            case 2:
                if (!isicon) {
                    content = "塞车";
                }
                break;
            case 3:
                if (!isicon) {
                    content = "车祸";
                }
                break;
            case 4:
                if (!isicon) {
                    content = "障碍";
                }
                break;
            case 5:
                if (!isicon) {
                    content = "其他";
                }
                break;
            case 6:
                if (!isicon) {
                    content = "悬赏";
                }
                break;
            case 7:
                if (!isicon) {
                    content = "施工";
                }
                break;
            case 8:
                if (!isicon) {
                    content = "封闭";
                }
                break;
            case 11:
                if (!isicon) {
                    content = "小心";
                }
                break;
            case 1:
                if (!isicon) {
                    content = "临检";
                }
                break;
            case 12:
                if (!isicon) {
                    content = "查车";
                }
                break;
            case 0:
                if (!isicon) {
                    content = "未知";
                }
                break;
            default:
                break;
        }
        if (!isicon) {
            icon = content;
        }
        return icon;
    }

    //世界坐标转屏幕坐标
    public static HPDefine.HPPoint convertWorld2Srceen(long x, long y) {
        // Projects a world point to window pixels with the current map projection. A non-zero
        // projection result returns null.
        HPSysEnv pHPSysEnv = NaviAppCtx.getHPSysEnv();
        HPMapProjection pMapProjession = pHPSysEnv.getGlobalVars()
                .getMapProjection();
        HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
        HPDefine.HPPoint sPoint = new HPDefine.HPPoint();
        wPoint.setX(x);
        wPoint.setY(y);
        int iRet = pMapProjession.worldToWin(wPoint, sPoint);
        if (iRet != 0) {
            sPoint = null;
        }
        return sPoint;
    }

    //世界坐标转窗口坐标
    public static HPDefine.HPPoint worldToWin(long x, long y) {
        // Same projection and null rule as convertWorld2Srceen.
        HPSysEnv pHPSysEnv = NaviAppCtx.getHPSysEnv();
        HPMapProjection pMapProjession = pHPSysEnv.getGlobalVars()
                .getMapProjection();
        HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
        HPDefine.HPPoint sPoint = new HPDefine.HPPoint();
        wPoint.setX(x);
        wPoint.setY(y);
        int iRet = pMapProjession.worldToWin(wPoint, sPoint);
        if (iRet != 0) {
            sPoint = null;
        }
        return sPoint;
    }

    //屏幕坐标转世界坐标
    public static HPDefine.HPWPoint winToWorld(long x, long y) {
        HPSysEnv pHPSysEnv = NaviAppCtx.getHPSysEnv();
        HPMapProjection pMapProjession = pHPSysEnv.getGlobalVars()
                .getMapProjection();
        HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
        HPDefine.HPPoint sPoint = new HPDefine.HPPoint();
        // x and y are narrowed to short, so values outside -32768 to 32767 wrap around before the
        // projection. A non-zero projection result returns null.
        sPoint.setX((short) x);
        sPoint.setY((short) y);
        int iRet = pMapProjession.winToWorld(sPoint, wPoint);
        if (iRet != 0) {
            wPoint = null;
        }
        return wPoint;
    }

    //屏幕矩形包含的两个世界坐标点
    public static HPDefine.HPWPoint[] getWinWorldRect(long ltx, long lty, long rbx,
                                                     long rby) {
        // Returns the world bounding box of a window rectangle: element 0 holds the smallest x and
        // y of the four projected corners, element 1 the largest. Corners that fail to project are
        // skipped; if all four fail, element 0 keeps 0xFFFFFFFF and element 1 keeps 0.
        long m_iMinPixelX = 0xFFFFFFFFL;
        long m_iMinPixelY = 0xFFFFFFFFL;
        long m_iMaxPixelX = 0;
        long m_iMaxPixelY = 0;

        HPDefine.HPWPoint[] wPoint = new HPDefine.HPWPoint[2];
        HPDefine.HPWPoint[] realPoint = new HPDefine.HPWPoint[4];
        wPoint[0] = new HPDefine.HPWPoint();
        wPoint[1] = new HPDefine.HPWPoint();
        realPoint[0] = winToWorld(ltx, lty); //左上
        realPoint[1] = winToWorld(ltx, rby); //左下
        realPoint[2] = winToWorld(rbx, lty); //右上
        realPoint[3] = winToWorld(rbx, rby); //右下
        for (int i = 0; i < 4; i++) {
            if (realPoint[i] != null) {
                m_iMinPixelX = Math.min(realPoint[i].getX(), m_iMinPixelX);
                m_iMinPixelY = Math.min(realPoint[i].getY(), m_iMinPixelY);
                m_iMaxPixelX = Math.max(realPoint[i].getX(), m_iMaxPixelX);
                m_iMaxPixelY = Math.max(realPoint[i].getY(), m_iMaxPixelY);
            }
        }

        wPoint[0].setX(m_iMinPixelX);
        wPoint[0].setY(m_iMinPixelY);
        wPoint[1].setX(m_iMaxPixelX);
        wPoint[1].setY(m_iMaxPixelY);
        return wPoint;
    }

    /**
     * 获取当前时间
     */

    public static int[] getCurrentTime() {
        // Returns {hour 0 to 23, minute} in the default time zone.
        int[] time = new int[2];
        long mCurrectTime = System.currentTimeMillis();
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(mCurrectTime);
        int mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int mMinuts = mCalendar.get(Calendar.MINUTE);
        time[0] = mHour;
        time[1] = mMinuts;
        return time;
    }

    /**
     * True only when the current mode's Application reports an active network that isAvailable. No
     * current mode, no Application or no active network gives false.
     */
    public static boolean isNetworkConnected() {
        HFModeWidget modeWidget = HFModesManager.getCurrentMode();
        ConnectivityManager mConnectivityManager = null;
        NetworkInfo mNetworkInfo = null;
        if (modeWidget != null && modeWidget.getApplication() != null) {
            mConnectivityManager = (ConnectivityManager) modeWidget.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * 点击间隔判断
     *
     * @return true 距上次记录的点击已超过1秒（并记录本次点击时间） false 间隔不足1秒
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A click is accepted, and its time recorded, only when more than 1000 ms have passed
        // since the last accepted one; the first call passes because lastClickTime starts at 0.
        // Rejected clicks do not move the window: clicks at 0, 600 and 1100 ms accept only the
        // first and the last.
        if (0 < timeD && timeD > 1000) {
            lastClickTime = time;
            return true;
        } else {
            return false;
        }
    }

    /**
     * 语音播报
     */
    public static void voicePlay(String[] contetStr, int iNum, int iLevel) {
        HPSysEnv pHPSysEnv = NaviAppCtx.getHPSysEnv();
        HPVoiceAPI pVoiceApi = pHPSysEnv.getVoiceAPI();
        // Plays the first iNum text entries. contetStr must have at least iNum elements, and iNum
        // must not be negative.
        HPVoiceAPI.HPVoiceId[] pVoiceId = new HPVoiceAPI.HPVoiceId[iNum];
        for (int i = 0; i < pVoiceId.length; i++) {
            pVoiceId[i] = new HPVoiceAPI.HPVoiceId();
            pVoiceId[i].setUText(true);
            // 字符串
            pVoiceId[i].setText(contetStr[i]);
        }
        pVoiceApi.play(pVoiceId, iNum, iLevel);
    }

    /**
     * 进入事件详情
     *
     * @param cldEventDetailBean
     */
    public static void toDedatail(CldEventDetailBean cldEventDetailBean) {
        // Opens T2 with the bean as extra cldEventInfo and records the CMRC_DETAIL event through
        // NaviAppUtil.onUmengEvent.
        Intent selectIntent = new Intent();
        selectIntent.setClass(HFModesManager.getCurrentMode().getContext(), CM_Mode_T2.class);
        selectIntent.putExtra("cldEventInfo", cldEventDetailBean);
        HFModesManager.createMode(selectIntent, 0);
        NaviAppUtil.onUmengEvent("CMRC_DETAIL");
    }

    /**
     * 语音播报交通事件
     */
    public static String startNaviVoicePlayStr() {
        // The route status from CldKtmcUtil picks the announcement: 1 slow traffic, 2 congestion,
        // 3 road closed, 4 clear road. Any other value keeps the general warning about a traffic
        // event.
        String roadStr = "前方有交通事件，请注意安全驾驶";
        switch (CldKtmcUtil.getInstance().getRouteStatus()) {
            case 1:
                roadStr = "前方车多缓行，请注意安全驾驶";
                break;
            case 2:
                roadStr = "前方车多拥堵，请注意安全驾驶";
                break;
            case 3:
                roadStr = "前方道路封闭，请绕道驾驶";
                break;
            case 4:
                roadStr = "前方道路畅通";
                break;
        }
        return roadStr;
    }

    /**
     * 退出应用
     */
    public static void exitApp() {
        try {
            // When the download service exists, its map tasks and notification are stopped on a
            // new thread, and that thread then posts the exit message, so the downloads are
            // stopped before message 0 ends the process. Without the service the message is posted
            // at once.
            if (CldModeD1.downLoadService != null) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // 退出程序强制停止地图升级
                        CldModeD1.downLoadService.stopAllMapDLTask(true);
                        CldModeD1.downLoadService.canelNotification();
                        CldDownloader.getInstance().stop();
                        mHandler.sendEmptyMessage(0);
                    }
                }).start();
            } else
                mHandler.sendEmptyMessage(0);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 提示该功能暂未开放“敬请期待”
     */
    public static void promptComingSoon() {

        // Shows the coming soon toast in the current mode's context; a current mode must exist.
        CldDialog.showToast(HFModesManager.getCurrentMode().getContext(), R.string.common_coming_soon);

    }

    
    /**
    Used to find a widget with specified name in a mode fragment.<BR>
    
    @param[in] pModeFragment: The mode fragment<BR>
    @param[in] pstrWidgetName: The widget's name<BR>

    @return HFBaseWidget if the current mode has this argument value, return the HFBaseWidget object, otherwise return null.<BR>
    @return HFBaseWidget如果当前模块存在这个参数值,则返回HFBaseWidget 对象,否则返回null.<BR>
    */
    public static HFBaseWidget findWidgetByName(HFModeFragment pModeFragment, String pstrWidgetName) {
        HFBaseWidget pobjWidget = null;
        if ((pModeFragment != null) && (!TextUtils.isEmpty(pstrWidgetName))) {
            pobjWidget = pModeFragment.findWidgetByName(pstrWidgetName);
            // When NaviAppUtil.isTestVerson() is true, a missing widget is logged and shown as a
            // toast, which makes layout name mismatches visible. Otherwise null is returned
            // without a report.
            if (pobjWidget == null && NaviAppUtil.isTestVerson()) {
                String strText = "resource error: " + pstrWidgetName; 
                Log.e("HMIModeUtils", strText);
                Toast.makeText(NaviAppCtx.getAppContext(), strText, Toast.LENGTH_SHORT).show();
            }
        }
        return pobjWidget;
    }
    
    /**
     * Used to find a widget with specified name in a mode.<BR>
     * 
     * @param[in] pobjMode: Mode object<BR>
     * @param[in] pstrWidgetName: The widget's name<BR>
     * 
     * @return HFBaseWidget: if the current mode has this argument value, return the HFBaseWidget object, otherwise return null.<BR>
     *         如果当前模块存在这个参数值,则返回HFBaseWidget 对象,否则返回null.<BR>
     */
    public static HFBaseWidget findWidgetByName(HFModeWidget pobjMode, String pstrWidgetName) {
    	HFBaseWidget pobjWidget = null;
        if ((pobjMode != null) && (!TextUtils.isEmpty(pstrWidgetName))) {
        	pobjWidget = pobjMode.findWidgetByName(pstrWidgetName);
            if (pobjWidget == null && NaviAppUtil.isTestVerson()) {
                String strText = "resource error: " + pstrWidgetName; 
                Log.e("HMIModeUtils", strText);
                Toast.makeText(NaviAppCtx.getAppContext(), strText, Toast.LENGTH_SHORT).show();
            }
        }
        return pobjWidget;
    }
    
    /**
    Method used to find widget with specified name in a layer.<BR>
    
    @param[in] pLayer: Layer widget object.<BR>
    @param[in] pstrWidgetName: Widget name.<BR>

    @return HFBaseWidget: if the layer has this argument value, return the HFBaseWidget object, otherwise return null.<BR>
    @return HFBaseWidget: 如果当前图层存在这个参数值,则返回HFBaseWidget 对象,否则返回null.<BR>
    */
    public static HFBaseWidget findWidgetByName(HFLayerWidget pLayer, String pstrWidgetName) {
    	HFBaseWidget pobjWidget = null;
        // A null layer is reported the same way and returns null. An empty name returns null
        // without any report.
        if (!TextUtils.isEmpty(pstrWidgetName)) {
            if (pLayer == null) {
            	if (NaviAppUtil.isTestVerson()) {
                    String strText = "Layer resource error: " + pstrWidgetName; 
                    Log.e("HMIModeUtils", strText);
                    Toast.makeText(NaviAppCtx.getAppContext(), strText, Toast.LENGTH_SHORT).show();
                }
            } else {
            	pobjWidget = pLayer.findWidgetByName(pstrWidgetName);
                if (pobjWidget == null && NaviAppUtil.isTestVerson()) {
                    String strText = "resource error: " + pstrWidgetName; 
                    Log.e("HMIModeUtils", strText);
                    Toast.makeText(NaviAppCtx.getAppContext(), strText, Toast.LENGTH_SHORT).show();
                }
            }
        }
        return pobjWidget;
    }
    
    /**
    Used to find widget with specified ID in a mode fragment.<BR>
    
    @param[in] pModeFragment: Mode fragment object<BR>
    @param[in] lWidgetID: Widget's ID<BR>

    @return HFBaseWidget: the widget found by the fragment<BR>
    */
    public static HFBaseWidget findWidgetById(HFModeFragment pModeFragment, int lWidgetID) {
        // Unlike the HFModeWidget overload, this one has no null check, so pModeFragment must not
        // be null.
        return pModeFragment.findWidgetById(lWidgetID);
    }
    
    /**
     * @return HFLayerWidget: the layer found by the mode
     */
    public static HFLayerWidget findLayerById(HFModeWidget pobjMode, int lWidgetID) {
    	// No null check: pobjMode must not be null.
    	return pobjMode.findLayerById(lWidgetID);
    }
    
    /**
    Used to find widget with specified ID in a mode.<BR>
    
    @param[in] pobjMode: Mode object<BR>
    @param[in] lWidgetID: Widget's ID<BR>

    @return HFBaseWidget object if the current mode has contained this argument's value，otherwise return null<BR>
    @return HFBaseWidget 如果当前模块存在这个参数值返回 HFBaseWidget对象,否则返回null.<BR>
    */
    public static HFBaseWidget findWidgetById(HFModeWidget pobjMode, int lWidgetID) {
        HFBaseWidget pobjWidget = null;
        if (pobjMode != null) {
        	pobjWidget = pobjMode.findWidgetById(lWidgetID);
        }
        return pobjWidget;
    }
    
    public static HFLayerWidget findLayerByName(HFModeWidget pobjMode, String pstrLayerName) {
    	HFLayerWidget pobjLayerWidget = null;
        // Returns null for a null mode or empty name, and reports a missing layer when
        // NaviAppUtil.isTestVerson() is true.
        if (pobjMode != null && !TextUtils.isEmpty(pstrLayerName)) {
        	pobjLayerWidget = pobjMode.findLayerByName(pstrLayerName);
        	if (pobjLayerWidget == null && NaviAppUtil.isTestVerson()) {
                String strText = "resource error: " + pstrLayerName; 
                Log.e("HMIModeUtils", strText);
                Toast.makeText(NaviAppCtx.getAppContext(), strText, Toast.LENGTH_SHORT).show();
            }
        }
        return pobjLayerWidget;
    }
    
    /**
     * 从Table中取HPSize
     * @param lWidgetID
     * @return
     */
    public static HPDefine.HPSize getImageSizeFromTable(int lWidgetID) {
    	// Returns the cached size for the widget id, or null when none was stored.
    	synchronized (ImagesMapTable) {
    		HPDefine.HPSize pobjSize = null;
    		if (ImagesMapTable.containsKey(lWidgetID)) {
    			pobjSize = ImagesMapTable.get(lWidgetID);
    		}
    		return pobjSize;
		}
    }
    
    /**
     * 设置HPSize到Table中
     * @param lWidgetID
     */
    public static void setImageSizeToTable(int lWidgetID, HPDefine.HPSize sizeValue) {
    	synchronized (ImagesMapTable) {
    		// A null size is ignored, and an existing entry for the id is replaced.
    		if (sizeValue != null) {
    			if (ImagesMapTable.containsKey(lWidgetID)) {
    				ImagesMapTable.remove(lWidgetID);
    				ImagesMapTable.put(lWidgetID, sizeValue);
    			} else {
    				ImagesMapTable.put(lWidgetID, sizeValue);
    			}
    		}
    	}
    }
    
    /**
     * @Title: getFavoritesKCode.
     * @Description: the method used to get the K code text of a point.
     * @param: @param pt
     * @param: @return    
     * @return: String
     */
    public static String getFavoritesKCode(HPDefine.HPWPoint pt) {
        String strKcode = "";
        HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
        HPCommonAPI pobjCommApi = mSysEnv.getCommonAPI();
        // Wraps the engine's K code for the point in the fixed label and parentheses; a code ABC
        // gives "(k码:ABC)".
        strKcode = "(k码:" + pobjCommApi.worldToKCode(pt) + ")";
        return strKcode;
    }
    
    /**
     * Draws srcBitmap onto a new bitmap of the same size and config, then draws disBitmap over it
     * with MULTIPLY, which multiplies the colour channels. disBitmap is drawn at 0,0 and clipped
     * to that size, and srcBitmap itself is not changed.
     */
    public static Bitmap compositeImages(Bitmap srcBitmap,Bitmap disBitmap){  
        Bitmap returnBitmap = null;  
        Bitmap b1 = srcBitmap;  
        Bitmap b2 = disBitmap;  
        b1 = Bitmap.createBitmap(b1.getWidth() , b1.getHeight(), b1.getConfig());  
        if(b1 != null){  
            Paint p = new Paint();  
            Canvas cv = new Canvas(b1);  
            cv.drawBitmap(srcBitmap, 0, 0, p);  
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));  
            cv.drawBitmap(b2, 0, 0, p);  
        }   
        returnBitmap = b1;  
        return returnBitmap;  
    }  
    
    /**
     * Used to judge whether can connect to network,if it can not connect to network,then prompt message.<BR><BR>
     * @return boolean: return true if network can't be connected.<BR>
     * <BR>
     * 用来判断是否能连接网络,如果不能则提示.<BR><BR>
     *
     * @return boolean值, 如果不能连接返回true.<BR>
     */
    public static boolean isPromptNoNet() {
        boolean isNoNet = false;
        
        // Returns true and shows the no-network toast when NaviAppUtil reports no connection, and
        // false otherwise.
        if (!NaviAppUtil.isNetConnected()) {
            isNoNet = true;
            CldDialog.showToast(NaviAppCtx.getCurrentContext(), R.string.no_network);
        }
        
        return isNoNet;
    }
    
    /**
     * Used to judge whether wifi is connected.<BR><BR>
     * @return boolean: the wifi connection state.<BR>
     * <BR>
     * 用来判断是否连接了WIFI.<BR>
     */
    public static boolean isWifiConnected() {
       
    	return CldPhoneNet.isWifiConnected();
    }
    
    /**
     * 播放系统警告音
     */
    public static void playSystemWarningSound() {
    	HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
    	HPVoiceAPI pobjVoiceAPI = mSysEnv.getVoiceAPI();
    	HPVoiceAPI.HPVoiceId[] paVoiceId = new HPVoiceAPI.HPVoiceId[1];
        for (int i = 0; i < paVoiceId.length; i++) {
        	paVoiceId[i] = new HPVoiceAPI.HPVoiceId();
        	paVoiceId[i].setUText(false);
        	paVoiceId[i].setText("");
        	// Plays voice id 2 as a non-text prompt at level 0, and only while isPlayVoice is set.
        	paVoiceId[i].setId(2);
        }
        if(isPlayVoice){
        	pobjVoiceAPI.play(paVoiceId, 1,0);//播放语音
        }
    }
    
    /**
     * 判断实时路况是否显示了
     */
    public static boolean isDrawTmc() {
    	boolean isClosed = false;
    	HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
    	HPTMCAPI pobjTMCAPI = mSysEnv.getTMCAPI();
    	HPTMCAPI.HPTMCUserSettings out_pUserSettings = new HPTMCAPI.HPTMCUserSettings();
    	pobjTMCAPI.getUserSettings(out_pUserSettings);
    	// TMC drawing counts as on whenever the user settings do not mark it closed.
    	isClosed = out_pUserSettings.isClosed();
    	return !isClosed;
    }
    
    /**
    * method used to get the district name of a point.<BR><BR>
    * @param[in] mPoint: the point.<BR>
    * @param[in] msgId: message id passed to the district search.<BR>
    * @param[in] isCache: whether to use the cached result.<BR>
    * @return districtName: the district name, or "" if it is not found from the cache.<BR>
    * <BR>
    * 用于获取坐标点所在区域名称的方法.<BR>
    */
    
    public static String getDistrictName(HPDefine.HPWPoint mPoint,HPDefine.HPLongResult mDistrictId,int msgId,boolean isCache){
    	String areastr = "";
    	HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
    	HPDefine.HPLongResult lpDistrictID = new HPDefine.HPLongResult();
		int[] ret = HMISearchUtils.getDistrictIDByCoord(mPoint, lpDistrictID, msgId, null, isCache);
		System.out.println("getDistrictNamegetDistrictName--ret[0]" + ret[0]);
		// A name is returned only when isCache is true and the first lookup result is 0 or less.
		// With isCache false the result is empty whatever the lookup returns.
		if (isCache && ret[0] <= 0) {
			areastr = cnv_hmi_GetAdaptiveDistrictName(mSysEnv, lpDistrictID.getData(), false);
			System.out.println("getDistrictNamegetDistrictName--areastr" + areastr);
		}
		return areastr;
    }

	public static void switchToOfflineOrOnLine(boolean isExistMap) {
		HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
		HPPOISearchAPI pPoiSearch = mSysEnv.getPOISearchAPI();
		// Online type 0 is chosen when a local map exists and 1 when it does not. switchOnline is
		// called only when the type differs, so repeated calls do nothing.
		if (isExistMap) {
			if (pPoiSearch.getOnlineType() != 0) {
				pPoiSearch.switchOnline(0);
			}
		} else {
			if (pPoiSearch.getOnlineType() != 1) {
				pPoiSearch.switchOnline(1);
			}
		}
	}
	
	/**
     * 保存当前的3D或者非3D模式
     */
    public static void keep3DOrNon3DValue() {
       HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
       HPMapView mMapView = mSysEnv.getMapView();
       // In view mode 2 the scale index goes to the 3D slot, and otherwise to the 2D slot, so each
       // view remembers its own zoom.
       if (mSysEnv.getMapView().getViewMode() == 2) {
           initializationBeansKey.setScale3DIndex(mMapView.getScaleIndex());
       } else {
           initializationBeansKey.setScaleIndex(mMapView.getScaleIndex());
       }
  }
    
    /**
     * 设置当前的3D或者非3D模式
     */
    public static void set3DOrNon3DValue() {
        HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
        HPMapView mMapView= mSysEnv.getMapView();
        HPMapAPI.HPMapUserSettings settings= new HPMapAPI.HPMapUserSettings();
        mMapView.getUserSettings(settings);
        // Writes both saved scale indexes into the map user settings. The other settings are read
        // first, so they stay as they were.
        settings.setScaleIndex(initializationBeansKey.getScaleIndex());
        settings.setScaleIndexOf3D(initializationBeansKey.getScale3DIndex());
        mMapView.setUserSettings(settings);
       
   }
    
    public static void hideHWService(HFModeWidget pobjMode) {
		// Hides the three highway service layers (100237 to 100239) and sets the arrow for
		// currentShowServiceAre to image 40730. With no arrow shown (-1) only the layers change.
		setLayerVisible(pobjMode, 100237, false);
		setLayerVisible(pobjMode, 100238, false);
		setLayerVisible(pobjMode, 100239, false);

		setImgService_Arrow(pobjMode, currentShowServiceAre, 40730);
	}
	
	public static byte[] getBitmapByte(Bitmap bitmap) {  
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();  
        // Encodes the bitmap as JPEG at quality 100. JPEG has no alpha channel, so transparency is
        // lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);  
        try {  
            outputStream.flush();  
            outputStream.close();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        return outputStream.toByteArray();  
    }  
	
	/** 
     * 将字节转换成图片.
     * @param temp  
     * @return  
     */  
    public static Bitmap getBitmapFromByte(byte[] temp){  
        if(temp != null){  
            // Returns null for a null array. BitmapFactory also returns null for bytes it cannot
            // decode.
            return BitmapFactory.decodeByteArray(temp, 0, temp.length);  
        }else{  
            return null;  
        }  
    }
    
    public static void displaySatelliteInfo(HFModeWidget pobjMode) {
        HFImageWidget imgFunction = null;
        HFLabelWidget satelliteNum_label = null;
        
        // Shows the satellite count capped at 12, so 15 satellites show 12. Any satellite gives
        // image 40590 and one text colour, none gives 40591 and the other. Both widgets must
        // exist, and missing GPS data counts as 0.
        imgFunction = (HFImageWidget)findWidgetByName(pobjMode, "imgSatellite1");
        satelliteNum_label = (HFLabelWidget)findWidgetByName(pobjMode, "lblStarNum");

        if (null == imgFunction ||
            null == satelliteNum_label) {
            return;
        }
        
        int alllSatNum = 0;
        CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();
        if (null != gpsInfo) {
        	alllSatNum = gpsInfo.iSatNum;
        	if (alllSatNum < 12) {
        		alllSatNum = gpsInfo.iSatNum;
        	} else {
        		alllSatNum = 12;
        	}
        }
        if (alllSatNum > 0) {
            setWidgetDrawable(imgFunction, 40590);
        } else {
            setWidgetDrawable(imgFunction, 40591);
        }
        
        satelliteNum_label.setText(String.valueOf(alllSatNum));
        Context ctx = HFModesManager.getContext();
        // The text colour is set only when HFModesManager has a context.
        if(ctx != null){
            if(alllSatNum > 0){
                ((TextView)satelliteNum_label.getObject()).setTextColor(ctx.getResources().getColor(R.color.isToday_textColor));
            }else{
                ((TextView)satelliteNum_label.getObject()).setTextColor(ctx.getResources().getColor(R.color.c_777777));
            }
        }
    }
    
    
    public static void setImgService_Arrow(HFModeWidget pobjMode, int positon, int in_imgID){
    	//当为1的时候当前于左边箭头，2代表中间箭头，3代表右边箭头
    	 HFImageWidget imgServiceArea = null;
    	// Position 1 uses image widget 100302, 2 uses 100301 and 3 uses 100300. Other values, such
    	// as the start value -1 of currentShowServiceAre, change nothing.
    	if(1 == positon){
    		imgServiceArea = (HFImageWidget) HMIModeUtils.findWidgetById(pobjMode, 100302);
    	}else if(2 == positon){
    		imgServiceArea = (HFImageWidget) HMIModeUtils.findWidgetById(pobjMode, 100301);
    	}else if(3 == positon){
    		imgServiceArea = (HFImageWidget) HMIModeUtils.findWidgetById(pobjMode, 100300);
    	}
    	if(imgServiceArea!=null)
    	HMIModeUtils.setWidgetDrawable(imgServiceArea, in_imgID);
    }
    
    /**
     * @Title: enterWebBrowse.
     * @Description: the method used to show Browse mode .
     * @param: @param context
     * @param: @param url
     * @param: @param title    
     * @return: void
     */
    public static void enterWebBrowse(Context context, String url, String title) {
        // With no network only the toast is shown. Otherwise a null context or empty url returns
        // without a message, and the browse mode opens with a loading text, the title, result code
        // 203 and the url.
        if (NaviAppUtil.isNetConnected()) {
            if (context == null || TextUtils.isEmpty(url)) {
                return;
            }
            Intent intent = new Intent(context, CM_Mode_WebBrowse.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(CM_Mode_WebBrowse.PROGRESS_TEXT, "页面加载中，请稍候...");
            intent.putExtra(CM_Mode_WebBrowse.WEB_TITLE, title);
            intent.putExtra(CM_Mode_WebBrowse.WEB_RESULTCODE, 203);
            intent.putExtra(CM_Mode_WebBrowse.OPEN_URL, url);
            HFModesManager.createMode(intent);
        } else {
            CldDialog.showToast(context, R.string.no_network);
        }
    }
    
    /**
     * 平均时速大于140时除以1.852换算
     * @param avgSpeed
     * @return
     */
    public static long getKspeed(long avgSpeed) {
    	// Example: 185 gives 185 / 1.852 = 99.9, truncated to 99; 140 and below are returned
    	// unchanged. The start value 40 is overwritten on both paths.
    	long Kspeedvalue = 40;
		if(avgSpeed>140){
			Kspeedvalue = (long)(avgSpeed/1.852);
		}else{
			Kspeedvalue = avgSpeed;
		}
		return Kspeedvalue;
    }
    
    /**
     * 播放提示音
     */
    public static void playNoticeVoice() {
    	HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
    	HPVoiceAPI pobjVoiceAPI = mSysEnv.getVoiceAPI();
    	HPVoiceAPI.HPVoiceId id = new HPVoiceAPI.HPVoiceId();
    	id.setUText(false);
    	// Plays voice id 6 as a non-text prompt at level -1, and only while isPlayVoice is set.
    	id.setId(6);
    	HPVoiceAPI.HPVoiceId[] paVoiceId = {id};
        if(isPlayVoice){
        	pobjVoiceAPI.play(paVoiceId, 1,-1);//播放语音
        }
    }
    
    /**
     * 获取路况或报料的详情
     * @param mCldEventInfo 事件信息，其Source为0表示报料，否则为路况
     */
    public static void getRoadEventDetail(final CldEventInfo mCldEventInfo) {
    	// Fetches an event's detail on a new thread and reports to the mode current at that time:
    	// message 10094 with the filled CldEventDetailBean on success, 10095 with the source on
    	// failure. mCldEventInfo must not be null, because Source is read before the thread
    	// starts.
    	final int  source = mCldEventInfo.Source;
    	
		new Thread(new Runnable() {

			@Override
			public void run() {
		    	// A progress indicator already showing for another request is left in place.
		    	if(!HFModesManager.isShowingProgress()){
		    		if(source == 0){//报料
		    			HFModesManager.showProgress("正在获取报料详情");
		    		}else{//路况
		    			HFModesManager.showProgress("正在获取路况详情");
		    		}
		    	}
				CldKtmc cldKtmc = CldKtmc.getInstance();
				CldEventDetail eventDetail = new CldEventDetail();
				// getEventDetail runs on this background thread, and a result of 0 means success.
				// Both distance fields of the bean take the detail's Distance.
				int result = cldKtmc.getEventDetail(mCldEventInfo.ID, eventDetail);
				System.out.println("getRoadEventOrReportDetail--result"+result);
				if (result == 0) {
					// success				
					if ( mCldEventInfo != null) {
						CldEventDetailBean cldEventDetailBean = new CldEventDetailBean();
						cldEventDetailBean.setEventDetailRoadDesc(eventDetail.RoadDesc);
						cldEventDetailBean.setEventDetailDistDesc(eventDetail.DistDesc);
						cldEventDetailBean.setEventDetailStartDesc(eventDetail.StartDesc);
						cldEventDetailBean.setEventDetailEndDesc(eventDetail.EndDesc);
						cldEventDetailBean.setEventDetailEventTime(eventDetail.EventTime);
						cldEventDetailBean.setEventDetailUserDesc(eventDetail.UserDesc);
						cldEventDetailBean.setEventDescDistance(eventDetail.Distance);
						cldEventDetailBean.setEventDetailDistance(eventDetail.Distance);
						
						cldEventDetailBean.setEventId(mCldEventInfo.ID);
						cldEventDetailBean.setEventType(mCldEventInfo.Type);
						cldEventDetailBean.setEventReason(mCldEventInfo.Reason);
						cldEventDetailBean.setEventLevel(mCldEventInfo.Level);
						cldEventDetailBean.setEventSource(mCldEventInfo.Source);
						
						cldEventDetailBean.setStartPointX(mCldEventInfo.Start.getX());
				    	cldEventDetailBean.setStartPointY(mCldEventInfo.Start.getY());
				    	cldEventDetailBean.setEndPointX(mCldEventInfo.End.getX());
				    	cldEventDetailBean.setEndPointY(mCldEventInfo.End.getY());
				    	cldEventDetailBean.setEventDetailEventDesc(eventDetail.EventDesc);
				    	cldEventDetailBean.setProperty(mCldEventInfo.Property);
				    	
				    	System.out.println("B1B1--cldEventDetailBean.toString()--"+cldEventDetailBean.toString() );
				    	
				    	// The RC description is built from the event with mode 2 before the bean
				    	// is sent.
				    	String rcDesc = CldKtmcUtil.getRcDescByEvent(mCldEventInfo, 2);
				    	cldEventDetailBean.setRcDesc(rcDesc);
						HFModesManager.getCurrentMode().sendMessage(10094, cldEventDetailBean);
					} else {
						HFModesManager.getCurrentMode().sendMessage(10095, Integer.valueOf(source));
					}

				} else {
					// failed
					System.out.println("获取路况详情失败获取路况详情失败--");
					HFModesManager.getCurrentMode().sendMessage(10095, Integer.valueOf(source));
				}

			}
		}).start();
    }
    
    /**
     * Keeps a count per kind as decimal text in modeMap: type 0 counts under "B", any other type
     * under "N1". A decrement stops at 0, and a decrement on a missing key stores 0; two adds and
     * three removes leave "0".
     */
    public static void setModeNum(boolean isAdd, int type) {
    	String modeName;
    	if (type == 0) {
			modeName = "B";
		} else {
			modeName = "N1";
		}
    	if (modeMap.containsKey(modeName)) {
    		String countB1 = modeMap.get(modeName);
    		int count = NaviAppUtil.parseInt(countB1);
    		if (isAdd) {
				count = count + 1;
			} else {
				if (count > 0) {
					count = count - 1;
				} else {
					count = 0;
				}
			}
    		modeMap.put(modeName, String.valueOf(count));
		} else {
			if (isAdd) {
				modeMap.put(modeName, String.valueOf(1));
			} else {
				modeMap.put(modeName, String.valueOf(0));
			}
		}
    	
    }
    
    /**
     * Type 0 reads "B", type 1 reads "N1", and any other type returns the sum of both. Missing
     * keys count as 0.
     */
    public static int getModeNum(int type) {
    	int num = 0;
    	if (type == 0) {
    		if (modeMap.containsKey("B")) {
        		String count = modeMap.get("B");
        		num = NaviAppUtil.parseInt(count);
    		}
		} else if (type == 1) {
			if (modeMap.containsKey("N1")) {
	    		String count = modeMap.get("N1");
	    		num = NaviAppUtil.parseInt(count);
			}
		} else {
			if (modeMap.containsKey("B")) {
				String count = modeMap.get("B");
				num = NaviAppUtil.parseInt(count);
			}
			if (modeMap.containsKey("N1")) {
				String count = modeMap.get("N1");
				num = num + NaviAppUtil.parseInt(count);
			}
		}
    	
    	return num;
    }
    
    public static void clearModeNum() {
    	modeMap.clear();
    }
    
    /**
     * Fills the satellite panel: position source label, K code groups, speed, satellite count, fix
     * time and signal image. Nothing happens unless imgSatellite exists. After that, the labels
     * other than lblLogoLocation are used without null checks, so they must exist too.
     */
    public static void displayGPS(HFModeWidget modeFragment){
    	HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
    	HPMapView mMapView = mSysEnv.getMapView();
    	HFImageWidget imgiconwx = null;//图标
    	 HFLabelWidget lblgpstime = null;//gps时间
    	HFLabelWidget lblsd = null;// 速度
    	 HFLabelWidget lblwxs = null;//卫星数
    	 HFLabelWidget lblcb = null;//车标/光标文字
    	 String currentKcode = null;
    	 HFImageWidget imgcb = null;//车标/光标图标
    	 HFLabelWidget lblKwords1 = null;//k码关键字一
    	 HFLabelWidget lblKwords2 = null;//K码关键字2
    	 HFLabelWidget lblKwords3 = null;//k码关键字3
    	 
    	 Object[] value;
    	 imgiconwx = (HFImageWidget)findWidgetByName(modeFragment, "imgSatellite");
    	 if(imgiconwx != null){
    		  lblgpstime = (HFLabelWidget)findWidgetByName(modeFragment, "lblGPS");
    		  lblsd = (HFLabelWidget)findWidgetByName(modeFragment, "lblSpeed");
    		  lblwxs = (HFLabelWidget)findWidgetByName(modeFragment, "lblSatellitesNumber");
    		  lblcb = (HFLabelWidget)findWidgetByName(modeFragment, "lblLogoLocation");
    		  // The K code has its spaces removed and is then split into three 3-character groups,
    		  // so it must hold at least 9 characters once spaces are gone; "ABC DEF GHI" gives
    		  // "ABC", "DEF" and "GHI". getCurrentKcode gives null when the map has no full K code,
    		  // and the K code labels then keep their text.
    		  currentKcode = getCurrentKcode(modeFragment);
    		  if (currentKcode != null) {
    			  currentKcode = currentKcode.replaceAll(" ", "");
    		  }
    		  imgcb = (HFImageWidget)findWidgetByName(modeFragment, "imgLogoLocation");
    		 lblKwords1 = (HFLabelWidget)findWidgetByName(modeFragment, "lblKwords1");
    		 lblKwords2 = (HFLabelWidget)findWidgetByName(modeFragment, "lblKwords2");
    		 lblKwords3 = (HFLabelWidget)findWidgetByName(modeFragment, "lblKwords3");
     		if(imgcb != null){
     			if(lblcb != null){
    				// A cursor mode other than 0 means the panel describes the cursor: the logo
    				// image becomes 41120 and the label shows the cursor text. Otherwise only the
    				// label changes, to the car text.
    				if(mMapView.getCursorMode() != 0){//光标
    					setWidgetDrawable(imgcb, 41120);
    					lblcb.setText("光标位置");
    				}else{
    					lblcb.setText("车标位置");
    				}
    			}
    		}
     	       
     		if(currentKcode != null && currentKcode.length() > 0){
     			lblKwords1.setText(currentKcode.substring(0, 3));
     			lblKwords2.setText(currentKcode.substring(3, 6));
     			lblKwords3.setText(currentKcode.substring(6, 9));
     		}
    		// getGPSdate returns [0] satellites, [1] time, [2] speed and [3] the signal image id,
    		// which is applied last.
    		value = getGPSdate();
    		lblsd.setText(value[2].toString());
    		lblwxs.setText(value[0].toString());
    		lblgpstime.setText(value[1].toString());
    		String lblsdStr = lblsd.getText().toString();
    		System.out.println("lblsdStrlblsdStr----"+lblsdStr);
    		lblwxs.setVisible(true);
    		setWidgetDrawable(imgiconwx, (Integer)value[3]);
       }
    }

	
	static{
		// Runs at class load after the field initialiser and replaces the instance that
		// initialiser created with a new one.
		initializationBeansKey = new InitializationBeansKey();
	}
	
	public static void displayOfflineContext(HFModeWidget pobjMode) {
		String title = "\u672a\u4e0b\u8f7d\u5f53\u524d\u533a\u57df\u79bb\u7ebf\u5730\u56fe\uff0c\u8bf7\u70b9\u51fb\u8fdb\u5165\u6570\u636e\u4e0b\u8f7d\uff0c\u4e0b\u8f7d\u540e\u53ef\u8282\u7ea6\u6d41\u91cf\u3002";

		// Sets a fixed notice on lblOfflineMaps2 and turns two fixed phrases into clickable
		// MyURLSpan links where they occur. LinkMovementMethod lets taps reach the spans.
		HFLabelWidget loadLable = (HFLabelWidget) findWidgetByName(pobjMode, "lblOfflineMaps2");
		if (loadLable != null) {
			loadLable.setText(title);
			// The label's text must be a String, because getText is cast to one.
			String textStr = (String) loadLable.getText();
			String clickWord ="\u4e0b\u8f7d\u540e\u53ef\u8282\u7ea6\u6d41\u91cf\uff0c";
			String clickWord1 = "(\u6b63\u5728\u4f7f\u7528\u5728\u7ebf\u5730\u56fe\uff0c\u9700\u6d88\u8017\u76f8\u5e94\u7684\u6d41\u91cf)";
			int start = textStr.indexOf(clickWord);
			int start1 = textStr.indexOf(clickWord1);
			int end = start + clickWord.length();
			int end1 = start1 + clickWord1.length();
			SpannableString sp = new SpannableString(textStr);
			MyURLSpan mlinkTxt = new MyURLSpan(clickWord);
			MyURLSpan mlinkTxt1 = new MyURLSpan(clickWord1);
			// Only link the words that are actually in the label text
			if (start >= 0) {
				sp.setSpan(mlinkTxt, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			if (start1 >= 0) {
				sp.setSpan(mlinkTxt1, start1, end1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			((TextView) loadLable.getObject()).setText(sp);
			((TextView) loadLable.getObject())
					.setMovementMethod(LinkMovementMethod.getInstance());

		}
	}

	/**
	 * Returns a new point filled with the map centre for the given view mode.
	 */
	public static HPDefine.HPWPoint getCurrentModeCenterPoint(int modeType){
		HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
		HPMapView mMapView = mSysEnv.getMapView(); 
		HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
		mMapView.getCenter(modeType, wPoint);
		return wPoint;
	}
	
	 public static void getRoadEventOrReportDetail(final CldEventInfo mCldEventInfo){
         
        // A null event reports failure at once with message 10095 and source -1.
        if(mCldEventInfo == null){
        	HFModesManager.getCurrentMode().sendMessage(10095, -1);
        	return;
        }
        else{
        	if(TextUtils.isEmpty(mCldEventInfo.eventDesc.EventDesc)){
        		// No cached description: fetch the detail in the background
	            new Thread(new Runnable() {
					@Override
					public void run() {
						// Same background fetch as getRoadEventDetail, with the user name added
						// and the list distance taken from the event itself. Replies go to the
						// mode that is current when the fetch ends.
						int source = mCldEventInfo.Source;
			            if (!HFModesManager.isShowingProgress()) {
			                if(source == 0){
			                    HFModesManager.showProgress("\u6b63\u5728\u83b7\u53d6\u62a5\u6599\u8be6\u60c5");
	
			                }else{
			                    HFModesManager.showProgress("\u6b63\u5728\u83b7\u53d6\u8def\u51b5\u8be6\u60c5");
			                }
			            }
			            CldKtmc cldKtmc = CldKtmc.getInstance();
			            CldEventDetail eventDetail = new CldEventDetail();
			            int result= cldKtmc.getEventDetail(mCldEventInfo.ID, eventDetail);
			            if(result ==0){
			            	CldEventDetailBean cldEventDetailBean = new CldEventDetailBean();
			            	cldEventDetailBean.setEventDetailRoadDesc(eventDetail.RoadDesc);
			            	cldEventDetailBean.setEventDetailDistDesc(eventDetail.DistDesc);
			            	cldEventDetailBean.setEventDetailStartDesc(eventDetail.StartDesc);
			            	cldEventDetailBean.setEventDetailEndDesc(eventDetail.EndDesc);
			            	cldEventDetailBean.setEventDetailEventTime(eventDetail.EventTime);
			            	cldEventDetailBean.setEventDescDistance(mCldEventInfo.Distance);
			            	cldEventDetailBean.setEventDetailDistance(eventDetail.Distance);
			            	cldEventDetailBean.setEventId(mCldEventInfo.ID);
			            	cldEventDetailBean.setEventType(mCldEventInfo.Type);
			            	cldEventDetailBean.setEventReason(mCldEventInfo.Reason);
			            	cldEventDetailBean.setEventLevel(mCldEventInfo.Level);
			            	cldEventDetailBean.setEventSource(mCldEventInfo.Source);
			            	cldEventDetailBean.setStartPointX(mCldEventInfo.Start.getX());
			            	cldEventDetailBean.setStartPointY(mCldEventInfo.Start.getY());
			            	cldEventDetailBean.setEndPointX(mCldEventInfo.End.getX());
			            	cldEventDetailBean.setEndPointY(mCldEventInfo.End.getY());
			            	cldEventDetailBean.setEventDetailEventDesc(eventDetail.EventDesc);
			            	cldEventDetailBean.setEventDetailUserDesc(eventDetail.UserDesc);
			            	cldEventDetailBean.setEventDetailUserName(eventDetail.UserName);
			            	cldEventDetailBean.setProperty(mCldEventInfo.Property);
			            	String rcDesc = CldKtmcUtil.getRcDescByEvent(mCldEventInfo,2);
			            	cldEventDetailBean.setRcDesc(rcDesc);
			            	HFModesManager.getCurrentMode().sendMessage(10094, cldEventDetailBean);
			            }
			            else{
			            	HFModesManager.getCurrentMode().sendMessage(10095, source);
			            }
					}
				}).start();
        	}
	        else{
	        	// With a cached description, the bean is built from mCldEventInfo.eventDesc on the
	        	// calling thread and sent as 10094 at once, without a progress indicator.
	        	CldEventDetailBean cldEventDetailBean = new CldEventDetailBean();
            	cldEventDetailBean.setEventDetailRoadDesc(mCldEventInfo.eventDesc.RoadDesc);
            	cldEventDetailBean.setEventDetailDistDesc(mCldEventInfo.eventDesc.DistDesc);
            	cldEventDetailBean.setEventDetailStartDesc(mCldEventInfo.eventDesc.StartDesc);
            	cldEventDetailBean.setEventDetailEndDesc(mCldEventInfo.eventDesc.EndDesc);
            	cldEventDetailBean.setEventDescDistance(mCldEventInfo.Distance);
            	cldEventDetailBean.setEventDetailDistance(mCldEventInfo.eventDesc.Distance);
            	cldEventDetailBean.setEventId(mCldEventInfo.ID);
            	cldEventDetailBean.setEventType(mCldEventInfo.Type);
            	cldEventDetailBean.setEventReason(mCldEventInfo.Reason);
            	cldEventDetailBean.setEventLevel(mCldEventInfo.Level);
            	cldEventDetailBean.setEventSource(mCldEventInfo.Source);
            	cldEventDetailBean.setStartPointX(mCldEventInfo.Start.getX());
            	cldEventDetailBean.setStartPointY(mCldEventInfo.Start.getY());
            	cldEventDetailBean.setEndPointX(mCldEventInfo.End.getX());
            	cldEventDetailBean.setEndPointY(mCldEventInfo.End.getY());
            	cldEventDetailBean.setEventDetailEventDesc(mCldEventInfo.eventDesc.EventDesc);
            	cldEventDetailBean.setProperty(mCldEventInfo.Property);
            	String rcDesc = CldKtmcUtil.getRcDescByEvent(mCldEventInfo,2);
            	cldEventDetailBean.setRcDesc(rcDesc);
            	HFModesManager.getCurrentMode().sendMessage(10094, cldEventDetailBean);
	        }
        }
   }

	public static void enterLoadOrManageMap(int intType) {
		CldOffLineMapHelper.enterOfflinemap(HFModesManager.getContext(), intType);
	}

	public static void checkGpsRate(CldTimerHelper mCldTimerHelper) {
		CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();
		if (gpsInfo != null) {
			// At a GPS speed of 5 or more the app returns to mode A1. Otherwise, including when no
			// GPS data exists, timer task 1 is started again.
			if (gpsInfo.dSpeed >= 5) {
				HFModesManager.returnToMode("A1", 0);
				return;
			}
			mCldTimerHelper.startTask(1);
		} else
			mCldTimerHelper.startTask(1);
	}

	public static void LongPressChoiceMapPoint(
			HFMapWidget mMapWidget, float x, float y, HPGlobalVars hp_gvp,
			int highFrequencyCacu_student) {

		// Case 1 records the press point and opens B1, unless the route show mode is 1, in which
		// case nothing happens. Case 2 acts only in cursor mode 1, and only when no jump listener
		// is set or the listener returns false for the point.
		switch (highFrequencyCacu_student) {
		case 1:
			if(CldRouteUtil.getCurRouteShowMode()!=1){
				isLongpress = true;
				tempPoint_x = x;
				tempPoint_y = y;
				HFModesManager.createMode(CldModeB1.class);
			}
			break;
		case 2:
			HPDefine.HPPoint point = new HPDefine.HPPoint();
			point.setXY(x, y);
			if (mMapWidget.getMapView().getCursorMode() == 1
					&& (hp_gvp.getMapEvent().getOnJumpListener() == null || !hp_gvp
							.getMapEvent().getOnJumpListener().OnJump(point))) {
				HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
				HPDefine.HPPoint winPoint = new HPDefine.HPPoint();
				winPoint.setXY(x, y);
				// The pressed window point becomes a world point. Pending map tasks are cleared
				// before the view-mode-1 centre moves there, then message 10028 (MSG_ID_CLICK) is
				// sent and the map redrawn.
				hp_gvp.getMapProjection().winToWorld(winPoint, wPoint);
				HPMapTaskQueue.clearMapTask();
				hp_gvp.getMapView().setCenter(1, wPoint);
				HFModesManager.sendMessage(null, 10028,
						null, null);
				mMapWidget.update(true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Opens M481 with all extras of the bundle.
	 */
	public static void kFriendToWay(Bundle o) {
		Intent intent = new Intent(HFModesManager.getContext(),
				CM_Mode_M481.class);
		intent.putExtras(o);
		HFModesManager.createMode(intent, 0);

	}

	public static void sendToCar(Bundle o) {

		String  key_Send2Car ="isFirstSend2Car";
		// Opens M49 directly when the user is logged in or the isFirstSend2Car setting is false,
		// which is its default. Only a stored true without a login sends the user to M23 first,
		// with the calling mode name under shareModeM49.
		boolean isFirstSend2Car = CldSetting.getBoolean(key_Send2Car, false);
		if (CldUserCenterUtil.getInstance(HFModesManager.getCurrentMode().getApplication())
				.isLogined() || !isFirstSend2Car) {
			Intent intent = new Intent(HFModesManager.getContext(),
					CM_Mode_M49.class);
			intent.putExtras(o);
			HFModesManager.createMode(intent, 0);
		} else {
			Intent intent = new Intent(HFModesManager.getContext(),
					CM_Mode_M23.class);
			intent.putExtra("shareModeM49", HFModesManager.getCurrentMode().getName());
			intent.putExtras(o);
			HFModesManager.createMode(intent, 0);
		}
	}

	public static void setMapCenter(HPDefine.HPWPoint mHPWPoint, int modeType,
			HFMapWidget mapWidget) {
		HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
		HPMapView mMapView = mSysEnv.getMapView(); 
		// A null point re-applies the current centre of that view mode, so the call then only
		// forces the redraw.
		mMapView.setCenter(modeType, mHPWPoint == null ? HMIModeUtils
				.getCurrentModeCenterPoint(modeType) : mHPWPoint);
		mapWidget.update(true);
	}

	public static void eWeiMaMethord(String name) {
		// Without network the no-network toast is shown and nothing opens. Otherwise M46 gets the
		// POI name and the current K code, which may be null.
		if (isPromptNoNet())
			return;
		Intent intentMap = new Intent(HFModesManager.getContext(),
				CM_Mode_M46.class);
		intentMap.putExtra("M46_POINAME", name);
		intentMap.putExtra("M46_KCODE", getCurrentKcode(HFModesManager
				.getCurrentMode()));
		HFModesManager.createMode(intentMap, 0);
	}

	public static void sendConnectedMessage(int type, String name, String addr) {
		ProtocalData.ApPoiInfo apPoi = new ProtocalData.ApPoiInfo();
		apPoi.name = name;
		// Spaces are stripped from the kcode before it is sent; without a K code the field is sent empty.
		String kcode = getCurrentKcode(HFModesManager.getCurrentMode());
		// The same spaceless form of the K code is used by displayGPS.
		apPoi.kcode = kcode != null ? kcode.replaceAll(" ", "") : null;
		apPoi.addr = addr;
		apPoi.selType = type;
		Hotline_ap.getInstance().sendConnectedMessage(apPoi,HFModesManager.getContext());
		
	}

	public static void nearSearchTItle( int currentViewMode,HPSysEnv mSysEnv, HFLabelWidget lblSearchResult) {
		if (lblSearchResult != null) {
			// View mode 0 without a planned route sets one fixed title and view mode 1 the other;
			// other cases leave the label unchanged.
			if (currentViewMode == 0 && !HMIMapSurround.isPlanedRoute(mSysEnv)) {
				lblSearchResult.setText("\u8f66\u6807\u5468\u8fb9");
			} else if (1 == currentViewMode) {
				lblSearchResult.setText("\u6d4f\u89c8\u6807\u5468\u8fb9");
			}
		}
	}
	
	public static boolean isSelectData() {
		// True for the selection actions 35, 42, 43, 44 and 45: ACTION_FROMMODE_M2_SELECT, the A1
		// destination, through and start selections, and ACTION_FROMMODE_M1_SELECT.
		return 44 == HMIMODEACTIONId.ACTION_CURRENT_FROMMODE
				|| 42 == HMIMODEACTIONId.ACTION_CURRENT_FROMMODE
				|| 43 == HMIMODEACTIONId.ACTION_CURRENT_FROMMODE
				|| 45 == HMIMODEACTIONId.ACTION_CURRENT_FROMMODE
				|| 35 == HMIMODEACTIONId.ACTION_CURRENT_FROMMODE;
	}	
	
	public static void akeyPlanRoute(){
		// Shows dialog 70 once per raising of is_KcodeShare_show, clearing the flag first. The
		// current context must implement OnAlertSelectId, because it is cast to it.
		if(is_KcodeShare_show){
			is_KcodeShare_show = false;
			CldCustomDialogUtil.showDialog(HFModesManager.getContext(),  70, (OnAlertSelectId)HFModesManager.getContext());
		}
	}
	
	public static void  setThroughWidgetEnable(){
		HFBaseWidget lalThrough_ = findWidgetByName(HFModesManager.getCurrentMode(), "btnThrough1");
		HFImageWidget imgThrough1 = (HFImageWidget) findWidgetByName(HFModesManager.getCurrentMode(), "imgThrough1");
		HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
		if(imgThrough1 != null && lalThrough_ != null){				
			// With a planned route the through button is enabled with image 53100; without one it
			// shows 53102 and is disabled. Nothing changes unless both widgets exist in the
			// current mode.
			if(HMIMapSurround.isPlanedRoute(mSysEnv)){
				lalThrough_.setEnabled(true);
				setWidgetDrawable(imgThrough1,  53100);
			}else{
				setWidgetDrawable(imgThrough1, 53102);
				lalThrough_.setEnabled(false);
			}
		}
	}
	
	// Cycles the map view mode 0 -> 1 -> 2 -> 0
	public static void viewModeChange() {
		
		HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
		HPMapView mMapView = mSysEnv.getMapView(); 
		int currentViewMode = mMapView.getViewMode();
		if (currentViewMode == 0) {
			mMapView.setViewMode(1);
			initializationBeansKey.setCurrentViewMode(1);
		}else if (1 == currentViewMode) {
			mMapView.setViewMode(2);
			initializationBeansKey.setCurrentViewMode(2);
		} else if(2 == currentViewMode){
			mMapView.setViewMode(0);
			initializationBeansKey.setCurrentViewMode(0);
		}
	}
	
	public static void shareLocation(String name,String addr,Bitmap bitmap){
		// Builds the UMeng social share controller and hands the name, current K code, address and
		// bitmap to CldUMengShare. The current mode must be a BaseHFModeFragment.
		UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		HFModeWidget mHFModeWidget = HFModesManager.getCurrentMode();
		new CldUMengShare(((BaseHFModeFragment) mHFModeWidget).getActivity(), mController, 
				name, getCurrentKcode(mHFModeWidget), addr, bitmap);
	}
	
	public static void onClickNavigation(){
		Intent intent = new Intent();
		HFModeWidget curMode = HFModesManager.getCurrentMode();
		// A current mode must exist, because its context is read without a check.
		intent.setClass(curMode.getContext(), CM_Mode_M1.class);
		HFModesManager.createMode(intent);
	}
	public static void onClickservice(){
		Intent intent = new Intent();
		HFModeWidget curMode = HFModesManager.getCurrentMode();
		// With no current mode nothing opens.
		if(curMode != null){
			intent.setClass(curMode.getContext(), CM_Mode_M48.class);
			HFModesManager.createMode(intent, 0);
		}
	}
	public static void onClickMe(HFLayerWidget l){
		if(CldModeA1.mSlideMenu == null)
			return;
		// Toggles the A1 slide menu. From the main screen it opens the menu, shows layer l and
		// refreshes the menu's user controls; otherwise it closes the menu and hides l. A null
		// slide menu does nothing.
		if(CldModeA1.mSlideMenu.isMainScreenShowing()){
			CldModeA1.mSlideMenu.openMenu();
			if (l != null)
				l.setVisible(true);
			if(CM_Mode_Menu.mode_Menu != null)
				CM_Mode_Menu.mode_Menu.updateUserControls();
		} else {
			if(CldModeA1.mSlideMenu != null)
				CldModeA1.mSlideMenu.closeMenu();
			if (l != null)
				l.setVisible(false);
		}
	}
	
	public static boolean isDisplayMenu() {
		boolean isVisble = false;
		// True when the slide menu exists and its main screen is showing; a missing menu gives
		// false.
		if (CldModeA1.mSlideMenu != null) {
			if (CldModeA1.mSlideMenu.isMainScreenShowing()) {
				isVisble = true;
			}
		}
		return isVisble;
	}
	
	public static void onAroundSearch(HPDefine.HPWPoint curPoint){
		HFModeWidget curMode = HFModesManager.getCurrentMode();
        Intent intent = new Intent();
        HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
		HPMapView mMapView = mSysEnv.getMapView(); 
        // From A1 the nearby search opens N14 when a route is planned and N1 when not, in view
        // mode 0 with action 7. From B1 it opens N1 with action 47 and the POI name, and passes
        // lastAction when the previous action was search (6). Other modes leave the intent without
        // a target class.
        if(curMode.getName().equals("A1")){
        	if(HMIMapSurround.isPlanedRoute(mSysEnv))
        		intent.setClass(curMode.getContext(), CM_Mode_N14.class);
        	else
        		intent.setClass(curMode.getContext(), CM_Mode_N1.class);
        	intent.putExtra("currentViewMode", 0);
        	HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 7;
        	
        }else if(curMode.getName().equals("B1")){
        	intent.setClass(curMode.getContext(), CM_Mode_N1.class);
        	if(HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 6){
        		intent.putExtra("lastAction", "searchAction");
        	}
        	HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 47;
        	intent.putExtra("poiName", NaviAppUtil.getPoiName(((CldModeB1)curMode).getPoiDestrictInfor()[0]));
        	// In B1 the caller's curPoint is overwritten with the view-mode-2 centre, so curPoint
        	// must not be null.
        	mMapView.getCenter(2, curPoint);
        	intent.putExtra("currentViewMode", 1);
        }
        
        intent.putExtra("pointX", curPoint.getX());
        intent.putExtra("pointY", curPoint.getY());
        HFModesManager.createMode(intent, 0);
	}
	
	public static void onClickSearch(String poiStr){
		HFModeWidget curMode = HFModesManager.getCurrentMode();
		if(curMode != null){
			// From A1 the action id becomes 6 before S2 opens. An empty poiStr opens S2 without a
			// search key.
			if("A1".equals(curMode.getName())){
				HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 6;
			}
			if(curMode.getContext() != null){
				Intent intent = new Intent(curMode.getContext(),CM_Mode_S2.class);
				if(!TextUtils.isEmpty(poiStr)){
					intent.putExtra("searchKey", poiStr);
				}
				HFModesManager.createMode(intent, 0);
			}
		}
	}


    /**
     * 分享位置
     */
    public static void sharePos(String poiName, String districtName, int shareTag) {
        CldSharePosBean sharePos = null;
        // Builds a CldSharePosBean with the name, current K code and area, then acts by shareTag:
        // 0 opens dialog 78 with the mode as callback, 1 and 2 open M49 or M51 when logged in and
        // M23 first otherwise, 3 opens M46 when a network exists, 4 shares through shareLocation
        // without a bitmap, and other values do nothing.
        sharePos = (CldSharePosBean) CldShareTypeFactory.createObject(1);

        HFModeWidget curMode = HFModesManager.getCurrentMode();

        Bundle bundle = new Bundle();
        sharePos.setPosName(poiName);
        sharePos.setkCode(getCurrentKcode(curMode));
        sharePos.setAreaName(districtName);
        bundle.putSerializable("sharePos", sharePos);
        
        switch (shareTag) {
        case 0:
            CldCustomDialogUtil.showDialog(curMode.getContext(), 78, (OnAlertSelectId) curMode);
            break;
        case 1:
            // 未登录时先进入登录界面
            if (CldUserCenterUtil.getInstance(curMode.getApplication()).isLogined()) {
                Intent intent = new Intent(curMode.getContext(), CM_Mode_M49.class);
                intent.putExtras(bundle);
                HFModesManager.createMode(intent, 0);
            }else {
                Intent intent_nl = new Intent(curMode.getContext(), CM_Mode_M23.class);
                intent_nl.putExtra("shareModeM49", curMode.getName());
                intent_nl.putExtras(bundle);
                HFModesManager.createMode(intent_nl, 0);
            }
            break;
        case 2:
            if (CldUserCenterUtil.getInstance(curMode.getApplication()).isLogined()) {
                Intent intent = new Intent(curMode.getContext(), CM_Mode_M51.class);
                intent.putExtras(bundle);
                HFModesManager.createMode(intent, 0);
            }else {
            	Intent intent_nl = new Intent(curMode.getContext(), CM_Mode_M23.class);
                intent_nl.putExtra("shareModeM51", curMode.getName());
                intent_nl.putExtras(bundle);
                HFModesManager.createMode(intent_nl, 0);
            }
            break;
        case 3:
            if (!HMIModeUtils.isPromptNoNet()) {
                Intent intent = new Intent(curMode.getContext(), CM_Mode_M46.class);
                intent.putExtra("M46_POINAME", poiName);
                intent.putExtra("M46_KCODE", getCurrentKcode(curMode));
                HFModesManager.createMode(intent, 0);
            }
            break;
        case 4:
            /* 位置发送 */
            shareLocation(poiName, districtName, null);
            break;
        default:
            break;
        }

    }
    
    /**
     * 地图控件显示
     */
    public static void showMapCtrlInfo(BaseHFModeFragment pobjMode, boolean isShow) {
        HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
        // Shows or hides the frosting image and the function layer together, then shows or hides
        // the centre control layer and starts its 500 ms scale animation.
        HFLayerWidget laySatellite = pobjMode.getLayer("layFunction");
        HFImageWidget imgFrosting = pobjMode.getImage("imgFrosting");
        if (imgFrosting != null) {
            imgFrosting.setVisible(isShow);
        }
        if (laySatellite != null) {
            laySatellite.setVisible(isShow);
        }
        // On show, the checkboxes are refreshed from the saved flags when both are found.
        if (isShow) {
            HFCheckBoxWidget rdsource_ = (HFCheckBoxWidget) HMIModeUtils.findWidgetById(pobjMode, 10012);
            HFCheckBoxWidget rdKfriend_ = (HFCheckBoxWidget) HMIModeUtils.findWidgetById(pobjMode, 10030);
            HPTMCAPI tmcApi_ = mSysEnv.getTMCAPI();
            HPTMCAPI.HPTMCUserSettings out_pUserSettings_ = new HPTMCAPI.HPTMCUserSettings();
            tmcApi_.getUserSettings(out_pUserSettings_);
            pobjMode.getMapWidget();

            if (rdsource_ != null && rdKfriend_ != null) {
                rdsource_.setChecked(initializationBeansKey.isDetatilsValue());
                rdKfriend_.setChecked(initializationBeansKey.isKValue());
            }
            HFLayerWidget layCenterControl = (HFLayerWidget) pobjMode.getLayer("layCenterControl");
            HFImageWidget imgSatellite1 = pobjMode.getImage("imgSatellite1");
            int imgSatellite1Width = 0;
            if(imgSatellite1 != null) {
                imgSatellite1Width = imgSatellite1.getBound().getWidth();
            }
            
            if (layCenterControl != null) {
                layCenterControl.setVisible(true);
                // The layer width minus the imgSatellite1 width is passed to the animation, with 0
                // if the icon is missing; showing scales from 0 to 1.
                layCenterControl.startScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, layCenterControl.getBound().getWidth() - imgSatellite1Width, 0.0f, 500, null, null);
            }
        } else {
            HFLayerWidget layCenterControl = (HFLayerWidget) pobjMode.getLayer("layCenterControl");
            HFImageWidget imgSatellite1 = pobjMode.getImage("imgSatellite1");
            int imgSatellite1Width = 0;
            if(imgSatellite1 != null) {
                imgSatellite1Width = imgSatellite1.getBound().getWidth();
            }
            if (layCenterControl != null) {
                layCenterControl.setVisible(false);
                // Hiding passes the same values and scales from 1 to 0 after the layer is set
                // hidden.
                layCenterControl.startScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, layCenterControl.getBound().getWidth() - imgSatellite1Width, 0.0f, 500, null, null);
            }
        }
    }


    
    /**
     * 判断是否点击气泡
     */
    public static boolean clickBubble(HPVector2D clickPoint, HPMapView mMapView, HFMapWidget mMapWidget) {
        long hPoiX = 0;
        long hPoiY = 0;
         HFModeWidget mode = HFModesManager.getCurrentMode();
         HPDefine.HPWPoint bubblePoint = HMIModeUtils.getBubblePoint();
        // Only in B2 or B3 is the stored bubble point used; elsewhere the test uses world point
        // 0,0.
        if ((null!= mode) && (!TextUtils.isEmpty(mode.getName())) && (mode.getName().equals("B2") || mode.getName().equals("B3"))) {
            if(null != bubblePoint) {
                hPoiX = bubblePoint.getX();
                hPoiY = bubblePoint.getY();
            }
        }
        // The hit box is image 43380 anchored by its bottom centre on the projected point: for a
        // point at 200,300 and a 40 x 60 image it spans 180,240 to 220,300. A hit centres the map
        // on the point in view mode 1, redraws and returns true.
        HPDefine.HPPoint hPoint = HMIModeUtils.convertWorld2Srceen(hPoiX, hPoiY);
        Drawable drawable = HFModesManager.getDrawable(43380);

        HPDefine.HPWPoint mHPWPoint = new HPDefine.HPWPoint();
        mHPWPoint.setX(hPoiX);
        mHPWPoint.setY(hPoiY);
        if (hPoint != null && drawable != null) {
            RectF locationAirBubblesRectF = new RectF(
                    (hPoint.getX() - (drawable.getBounds().width() / 2)),
                    (hPoint.getY() - drawable.getBounds().height()),
                    (hPoint.getX() + (drawable.getBounds().width() / 2)), hPoint.getY());

           
            if (locationAirBubblesRectF != null && mHPWPoint != null &&
                    locationAirBubblesRectF.contains(clickPoint.getX(), clickPoint.getY())) {
                mMapView.setCenter(1, mHPWPoint);
                mMapWidget.update(true);
                return true;
                
            } 
        }
        return false;
    }
    
    /**
     * Stores the point that clickBubble tests against; null disables the hit test in B2 and B3.
     */
    public static void setBubblePoint(HPDefine.HPWPoint point) {
        bubblePoint = point;
    }
    
    public static HPDefine.HPWPoint getBubblePoint() {
        return bubblePoint;
    }

	/**
	 * Row holder for both dialog adapters, stored in the row view's tag.
	 */
	static class ViewHolder {
		public ImageView img;

		public TextView tvTitle; // 地点

		public TextView tvDistance; // 距离

		public TextView tvContent; // 地址

		TextView text;

		int type;
	}
    

    /**
     * Chooses the row style for createDialog. It returns 1 (DialogAdapter) when no mode is
     * current, when the first of several items is one of two fixed close or stop texts, for
     * two-item dialogs in M3_1, M14 and M18, and for the listed delete, clear-history, logout and
     * close-during-download dialogs. Everything else, including the two-item delete in D1, returns
     * 0 (AlertAdapter). items must not be empty.
     */
    private static int isDialog_Warn(Object[] items) {
        int resultFlag = 1;
        HFModeWidget modeWidget = HFModesManager.getCurrentMode();
        String modeName = null;
        if (modeWidget != null) {
            modeName = modeWidget.getName();
            if (modeName != null && !(items.length > 1 && (items[0]
                    .equals("关闭凯立德导航系统") || items[0]
                    .equals("停止导航")))
                    && !(modeName.equals("M3_1") && 2 == items.length)) {
                if (modeName.equals("D1") && 2 == items.length && items[0].equals("删除")) {
                    resultFlag = 0;
                } else if (!(CnvMapMgr.getInstance().getCurDownFile(new JIntObject(0), new CnvDownFileInfo()) != null
                        && modeName.equals("A1") && 2 == items.length && items[0].equals("关闭"))
                        && !(modeName.equals("M2") && items[0].equals("删除") && 2 == items.length)
                        && !(modeName.equals("S2") && items[0].equals("清空搜索历史") && 2 == items.length)
                        && !(modeName.equals("M1") && items[0].equals("清空导航历史") && 2 == items.length)
                        && !(modeName.equals("M24") && items[0].equals("退出登录") && 2 == items.length)
                        && !(modeName.equals("M14") && 2 == items.length)
                        && !(modeName.equals("M18") && 2 == items.length)) {
                    resultFlag = modeName.equals("T3") && items[0].equals("确定") && 2 == items.length ? 0 : 0;
                }
            }

        }
        return resultFlag;

    }

    /**
     * Row adapter for the special dialogs: the last row is drawn as the cancel button, and the
     * others use background two (btnColor 0) or three (any other value).
     */
    public static class DialogAdapter extends BaseAdapter {
        private Context context;
        private List<String> items;
        private Resources resources;
        private int Color = 0;

        public DialogAdapter(Context context, String title, Object[] ins, String cancel, int custom, int btnColor) {
            this.context = context;
            this.resources = context.getResources();
            // A null or empty array gives an empty list. When the first element is a String, the
            // items are copied into a String array and converted with CldSerializer.stringsToList.
            if (ins == null || ins.length == 0){
                this.items = new ArrayList<String>();
            } else {
                List<Object> list = Arrays.asList(ins);
                if(ins[0] instanceof String){
                    String[] strings = new String[ins.length];
                    list.toArray(strings);
                    this.items = CldSerializer.stringsToList(strings);
                    
                }
                
               
            }
            Color = btnColor;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.alert_dialog_menu_list_layout_cancel_two,
                        null);
            
                // The layout and background are chosen when a row view is first inflated, based on
                // the position it is inflated for.
                if (position == items.size() - 1) {
                    holder.text = (TextView) convertView.findViewById(R.id.popup_text_1);
                    holder.text.setVisibility(View.VISIBLE);
                    holder.text.setBackgroundResource(R.drawable.dialog_item_cancel_background);
                    convertView.findViewById(R.id.popup_text).setVisibility(View.GONE);
                } else {
                    convertView.findViewById(R.id.popup_text_1).setVisibility(View.GONE);
                    if (Color == 0) {
                        holder.text = (TextView) convertView.findViewById(R.id.popup_text);
                        holder.text.setVisibility(View.VISIBLE);
                        holder.text.setBackgroundResource(R.drawable.dialog_item_background_two);
                    } else {
                        holder.text = (TextView) convertView.findViewById(R.id.popup_text);
                        holder.text.setVisibility(View.VISIBLE);
                        holder.text.setBackgroundResource(R.drawable.dialog_item_background_three);
                    }

                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String textString = (String) getItem(position);
            // Row index 2 keeps the text colour from the layout; every other row is set to white.
            if (position == 2) {
                holder.text.setText(textString);
            } else {
                int color = resources.getColor(R.color.white);
                holder.text.setTextColor(color);
                holder.text.setText(textString);
            }

            return convertView;
        }
    }

    /**
     * Plain adapter over a String array: the last row uses background three, and the others use
     * the normal item background.
     */
    public static class Dialog_M22_Adapter extends BaseAdapter {
        private Context context;
        private String[] array;

        public Dialog_M22_Adapter(Context context, String[] array, Resources resources) {
            this.context = context;
            this.array = array;
        }

        @Override
        public int getCount() {
            return array.length;
        }

        @Override
        public Object getItem(int position) {
            return array[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.k_ma_list_item, null);
                holder.text = (TextView) convertView.findViewById(R.id.popup_text);

                if (position == array.length - 1) {
                    holder.text.setVisibility(View.VISIBLE);
                    holder.text.setBackgroundResource(R.drawable.k_dialog_item_background_three);
                } else {
                    holder.text.setVisibility(View.VISIBLE);
                    holder.text.setBackgroundResource(R.drawable.k_dialog_item_background);

                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String textString = (String) getItem(position);
            holder.text.setText(textString);

            return convertView;
        }
    }

    public static void setReportRouteRc(boolean bReport) {
        isReportRouteRc = bReport;
    }

    public static boolean getReportRouteRc() {
        return isReportRouteRc;
    }

    /**
     * in_sendTime is in seconds and is multiplied by 1000 for Date. A time on today's date shows
     * only HH:mm, and any other day shows yyyy-MM-dd HH:mm; both get the report suffix, so 08:05
     * today gives "08:05报料". Dates use the default time zone and locale.
     */
    public static String getReportTime(long in_sendTime) {
        String time = "";
        SimpleDateFormat simpleDateFormat = null;
        SimpleDateFormat simpleDateFormatDay = null;
        SimpleDateFormat ThatDay = null;
        Date date = new Date();
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        simpleDateFormatDay = new SimpleDateFormat("yyyy-MM-dd");
        ThatDay = new SimpleDateFormat("HH:mm");

        String sFirDay = "";
        String sEndDay = "";
        sFirDay = simpleDateFormatDay.format(new Date(in_sendTime * 1000));
        sEndDay = simpleDateFormatDay.format(date);
        if ((!TextUtils.isEmpty(sFirDay)) && (!TextUtils.isEmpty(sEndDay))) {
            // 当天只显示时分
            if (sFirDay.equals(sEndDay)) {
                time = ThatDay.format(new Date(in_sendTime * 1000));
            } else {
                time = simpleDateFormat.format(new Date(in_sendTime * 1000));
            }
        }
        if (!TextUtils.isEmpty(time)) {
            return String.format("%s报料", time);
        } else {
            return null;
        }
    }

    /**
     * K+业务事件请求刷新
     * @param in_lCtrlID 当前控件ID
     */
    public static void handleKClanDelayUpdate(int in_lCtrlID) {
        // Only the zoom buttons (1000 and 1001) schedule the delayed K+ refresh; other ids do
        // nothing.
        switch(in_lCtrlID) {
        case 1000:
        case 1001:
            tryToUpdateKClanEvent(true);
            break;
        }
    }
    
    /**
     * 尝试去刷新KTMC 业务事件
     * @param bUpdate true 延迟刷新
     */
    public static void tryToUpdateKtmc(boolean bUpdate) {
        // Runs only while the saved rc mode is on. The delayed form does a local update now and
        // posts 111 for a full update in 3000 ms; the immediate form posts 110, which cancels a
        // queued 111 instead of updating.
        if(initializationBeansKey.getRcmode()) {
            if(bUpdate) {
                CldKtmcUtil.getInstance().localUpdate();
                mHandler.sendEmptyMessageDelayed(111, 3000);
            }else {
                mHandler.sendEmptyMessageDelayed(110, 0);
            }
        }
    }
    
    /**
     * 尝试去刷新KClan业务事件
     * @param bUpdate true 延迟刷新
     */
    public static void tryToUpdateKUser(boolean bUpdate) {
        // Runs only while the K friends flag is on. The delayed form posts 101, which fetches
        // after 3000 ms; the immediate form posts 100, which cancels a queued fetch.
        if(initializationBeansKey.isKValue()) {
            if(bUpdate) {
                mHandler.sendEmptyMessageDelayed(101, 3000);
            }else {
                mHandler.sendEmptyMessageDelayed(100, 0);
            }
        }
    }

    /**
     * 尝试去刷新K＋业务事件
     * @param bUpdate true 延迟刷新
     */
    public static void tryToUpdateKClanEvent(boolean bUpdate) {
        // Applies the same delay choice to both refreshes, each of which still checks its own
        // setting.
        tryToUpdateKtmc(bUpdate);
        tryToUpdateKUser(bUpdate);
    }

    /**
     * 当前模式是否需要刷新K+业务
     * @return 当前是否需要刷新K+业务
     */
    public static boolean isKClanUpdateMode() {
        HFModeWidget curMode = HFModesManager.getCurrentMode();
        if(null != curMode) {
            String strCurMode = curMode.getName();
            // True for A1, A3, A7, B1, B2 and B3.
            if(!TextUtils.isEmpty(strCurMode) && (strCurMode.equals("A1") || strCurMode.equals("A3")
                    || strCurMode.equals("A7") || strCurMode.equals("B1") || strCurMode.equals("B2") || strCurMode.equals("B3"))) {
                return true;
            }
        }
        return false;
    }
    
    public static boolean isKClanRouteUpdateMode() {
        HFModeWidget curMode = HFModesManager.getCurrentMode();
        if(null != curMode) {
            String strCurMode = curMode.getName();
            // True only for A1, A3 and A7, a subset of the modes in isKClanUpdateMode.
            if(!TextUtils.isEmpty(strCurMode) && 
                    (strCurMode.equals("A1") || strCurMode.equals("A3") || strCurMode.equals("A7"))) {
                return true;
            }
        }
        return false;
    }

    public static void restartApp() {
        HFModeWidget mode = HFModesManager.getCurrentMode();
        Application app = mode.getApplication();
        ((HFModeWidget) mode.getContext()).finish();
        // The current mode is finished first, then NaviOneActivity is started in a new task with
        // CLEAR_TOP from the Application, and System.exit(0) ends the process.
        Intent intent = new Intent(app, NaviOneActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        app.startActivity(intent);
        System.exit(0);
    }

    /**
     * 电话号码格式化：10位号码为3-3-4格式，更长的号码从末尾起每4位加“-”
     */
    public static String PhoneNumberFormatter(String PhoneNumber) {
        CldLog.i("call_num",PhoneNumber);
        StringBuffer str = new StringBuffer();
        // Numbers of nine characters or fewer are returned unchanged, and a null or empty input
        // gives "".
        if (!TextUtils.isEmpty(PhoneNumber)) {
            int numberLength = PhoneNumber.length();
            if (numberLength > 9) {
                String currentStr[] = new String[numberLength];
                // Dashes are placed counting from the end, so the characters are reversed,
                // grouped, and reversed back.
                for (int i = numberLength - 1; i >= 0; i--) {
                    currentStr[numberLength - 1 - i] = PhoneNumber.charAt(i) + "";
                }
                // Ten digits get dashes after reversed positions 3 and 6, giving 3-3-4: 0101234567
                // becomes 010-123-4567.
                if (numberLength == 10) {
                    for (int i = 0; i < currentStr.length; i++) {
                        str.append(currentStr[i]);
                        if (i == 3 || i == 6) {
                            if (i != currentStr.length - 1) {
                                str.append("-");
                            }
                        }
                    }
                } else {
                    // Longer numbers get a dash after every four characters from the end:
                    // 13812345678 becomes 138-1234-5678, and twelve digits become 4-4-4.
                    int temp = 1;
                    for (int i = 0; i < currentStr.length; i++) {
                        str.append(currentStr[i]);
                        if (temp == 4) {
                            if (i != currentStr.length - 1) {
                                str.append("-");
                            }
                            temp = 0;
                        }
                        temp++;
                    }
                }
                str.reverse();

            } else {
                str = new StringBuffer(PhoneNumber);
            }
        }
        CldLog.i("call_num",str.toString());
        return str.toString();

    }

    /**
     * 根据cityID获取provinceID
     */
    public static long getProviceIDByCityID(int cityID) {
        long proviceID = cityID;
        // The six listed ids are returned as their own province id; any other city id is mapped to
        // its parent district id.
        if (cityID == 10000 || cityID == 20000
                || cityID == 30000
                || cityID == 40000
                || cityID == 852000
                || cityID == 853000) {
            proviceID = cityID;
        } else {
            proviceID = HMISearchUtils.getParentDistrictID(NaviAppCtx.getHPSysEnv(), cityID);
        }
        return proviceID;
    }
    public static void showLimitCountDialog(String msg) {
        String[] tasklist = { "知道了" };
        Context context = HFModesManager.getCurrentMode().getContext();
        final Context mContext = context;
        // The current mode's context must be an Activity. The progress is closed now and again on
        // the UI thread, and tapping the single button closes it once more. The alert is not
        // cancelable.
        final Activity mActivity = (Activity) context;
        final String msg_error = msg;
        final String[] strings = tasklist;
        HFModesManager.closeProgress();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HFModesManager.closeProgress();
                showAlert(mContext, null, msg_error, strings,
                                new OnAlertSelectId() {
                                    @Override
                                    public void onDialogItemClick(int id, int index) {
                                        HFModesManager.closeProgress();
                                    }
                                }, -1, -1, false);
            }
        });
    }

	
	public static class HMICustomImagesID {
		public static final int		NormalCarCircleID		                	= 2014031900;
		public static final int		NormalCarIconID                        		= 2014032900;

		public static final int		BirdviewCarCircleID		               		= 2014032400;
		public static final int		BirdviewCarIconID                      		= 2014033300;

		public static final int		NORVITIAImageID								= 2014036300;
		public static final int		KFELLOWImageID								= 2014039300;

	}
	public static class HMIInputType {
		public static final int eInputType_InputABC	         = 0;
		public static final int eInputType_Input123	         = 1;
		public static final int eInputType_NUMBER	            = 5;
		public static final int eInputType_InputStrokes      = 3;
		public static final int eInputType_InputHandWrite    = 4;
	}
	/**
	 * Constants naming where an action came from. ACTION_CURRENT_FROMMODE is the only mutable
	 * field: onAroundSearch and onClickSearch set it and isSelectData reads it.
	 */
	public static class HMIMODEACTIONId {
		/************************************A1*****************************************************************/
		public static final int ACTION_FROMMODE_A = 1;
		
		public static final int ACTION_FROMMODE_A_THROUGH = 2;
		public static final int ACTION_FROMMODE_A_KCODE = 3;
		public static final int ACTION_FROMMODE_A_HOTSPOT = 4;
		public static final int ACTION_FROMMODE_A_FLIP = 5;
		public static final int ACTION_FROMMODE_A_SEARCH = 6;
		public static final int ACTION_FROMMODE_A_SURROUNDING = 7;
		public static final int ACTION_FROMMODE_A_HOME = 8;
		public static final int ACTION_FROMMODE_A_COMPANY = 9;
		public static final int ACTION_FROMMODE_A_MYCOLLECT = 10;
		public static final int ACTION_FROMMODE_S1_MYCOLLECT = 11;
		public static final int ACTION_FROMMODE_S1_NAVIGATIONHISTORY = 12;
		public static final int ACTION_FROMMODE_S2_SEARCHHISTORY = 13;
		public static final int ACTION_FROMMODE_S3_DETATIL = 14;
		public static final int ACTION_FROMMODE_S4_CROSSROAD = 15;
		
		/****************************B1*****************************************************************/
		public static final int ACTION_FROMMODE_B = 16;

		public static final int ACTION_FROMMODE_B_KCODE = 17;
		public static final int ACTION_FROMMODE_B_SURROUNDING = 18;
		public static final int ACTION_FROMMODE_B_DETATILS = 19;
		public static final int ACTION_FROMMODE_B_SELECTED = 20;
		
		/****************************N1*****************************************************************/
		public static final int ACTION_FROMMODE_N13_DETATILS = 21;
		public static final int ACTION_FROMMODE_N141_DETATILS = 22;
		
		
		/*****************************S6*************************************************************************************************/
		public static final int ACTION_FROMMODE_S6 = 23;
		public static final int ACTION_FROMMODE_S6_NAVIGATION = 24;
		public static final int ACTION_FROMMODE_S6_MAP = 25;
		public static final int ACTION_FROMMODE_S6_SURRONDING = 26;
		public static final int ACTION_FROMMODE_H3_SURRONDING = 27;
		public static final int ACTION_FROMMODE_M13_DETATILS = 28;
		
		/////////////////////////M1
		public static final int ACTION_FROMMODE_M1 = 29;
		public static final int ACTION_FROMMODE_M1_MAPSELECTPOI = 30;
		public static final int ACTION_FROMMODE_M1_STARTPOI = 31;
		public static final int ACTION_FROMMODE_M1_STOPPOI = 32;
		public static final int ACTION_FROMMODE_M1_MYCOLLECT = 33;
		
		/** M2 */
		public static final int ACTION_FROMMODE_M2_ACTION = 34;
		public static final int ACTION_FROMMODE_M2_SELECT = 35;
		
		
		/** WebBrowse */
		public static final int ACTION_FROMMODE_WEBBROWSE_LOCATE = 36;
		
		public static final int ACTION_FROMMODE_T1_ROADLIST = 37;
		
		public static final int ACTION_FROMMODE_C3 = 38;
		
		public static final int ACTION_FROMMODE_QRSCAN = 39;
		public static final int ACTION_FROMMODE_A1 = 40;
		public static final int ACTION_FROMMODE_A1_CHANGESTART = 41;
		public static final int ACTION_FROMMODE_A1_DESTINATION_SELECT = 42;
		public static final int ACTION_FROMMODE_A1_THROUGH_SELECT = 43;
		public static final int ACTION_FROMMODE_A1_START_SELECT = 44;
		public static final int ACTION_FROMMODE_M1_SELECT = 45;
		public static final int ACTION_FROMMODE_M1_COLLECT_SELECT = 46;
		
		public static final int ACTION_FROMMODE_NONE_SELECT = 47;
		public static int ACTION_CURRENT_FROMMODE = 0;
	}
	/**
	 * Single-bit values, so several ways can be combined in one int.
	 */
	public static class HMIMenuSelection {
		public static final int eMenuSelection_Nothing             = 0x00;
		public static final int eMenuSelection_Way1                = 0x01;
		public static final int eMenuSelection_Way2                = 0x02;
		public static final int eMenuSelection_Way3                = 0x04;
		public static final int eMenuSelection_Way4                = 0x08;
	}
	public static final class HMICommLayerId
	{
		public static final int 	COMMON_LAYER_CAREMA =                    	        100220;
		public static final int 	COMMON_LAYER_GPSMSG =                    	        100218;
		public static final int 	COMMON_LAYER_RIGHTTOOL =                    	100219;
		
		public static final int 	COMMON_LAYER_KKODE = 					    	100221;
		public static final int     COMMON_LAYER_ZOOMIN =                    	    100222;
		public static final int     COMMON_LAYER_ZOOMOUT =                    	    100223;
		public static final int 	COMMON_LAYER_BACKTONAVI =                    	100224;
		public static final int 	COMMON_LAYER_BOTTOMBAR =                    	100225;

		
		public static final int 	COMMON_LAYER_POPMENU =                    		100226;
		public static final int 	COMMON_LAYER_GUIDE =                    		100227;
		public static final int 	COMMON_LAYER_GUIDE_ =                    		100228;
		public static final int 	COMMON_LAYER_GUIDE_LIST =                    	100229;
		public static final int 	COMMON_LAYER_HIGHWAY =                   		100230;
		public static final int 	COMMON_LAYER_HIGHWAY_ =                   		100231;
		 
		
		public static final int COMMON_LAYER_HALFJV =                     	100232;
		public static final int COMMON_LAYER_HALFJV_ =                     	100233;
		public static final int COMMON_LAYER_FULLJV =                     	100234;
		public static final int COMMON_LAYER_CAMERA =                     	100235;
		public static final int COMMON_LAYER_BGGRAY =                     	100236;
		
		
		/**
		 * The three highway service layers that hideHWService hides.
		 */
		public static final int COMMON_LAYER_HWSERVICE1 =                     	100237;
		public static final int COMMON_LAYER_HWSERVICE2 =                     	100238;
		public static final int COMMON_LAYER_HWSERVICE3 =                     	100239;
		
		public static final int WIDGET_ID_LAY_CTMC_SWITCH    	            =    100244;
		
		
		public static final int WIDGET_ID_LAY_CTMCWIDGET_Y					=	100240;
		public static final int WIDGET_ID_LAY_CTMCWIDGET_N			    	=	100241;
		public static final int WIDGET_ID_LAY_CTMCWIDGET_HIGHWAY_N			=	100243;
		public static final int WIDGET_ID_LAY_CTMCWIDGET_HIGHWAY_Y			=	100242;
	}
	/**
	 * The zoom, one-key call and scale ids match those that initCommonControls assigns, and
	 * COMMON_IMG_COMPASS and COMMON_IMG_GPSSIGNAL are the images autoChangeUI updates.
	 */
	public static final class HMICommCtrlId {
		public static final int COMMON_BTN_BTN_AKEYCALL =                     	1005;

		public static final int COMMON_BTN_MAPZOOMIN =                     	1000;
		public static final int COMMON_BTN_MAPZOOMout =                     	1001;
		public static final int COMMON_IMG_MAPZOOMIN =                     	1002;
		public static final int COMMON_IMG_MAPZOOMout =                     	1003;
		
		public static final int COMMON_BTN_RETURNBACK =                    	1004;
		public static final int COMMON_BTN_KCODE =                    		201301062;
		public static final int COMMON_BTN_VOICEPROMPT =                    	201301065;
		public static final int COMMON_BTN_KFRIENDS =                    	201301066;
		public static final int COMMON_BTN_SHOWJV =                    	201301003;
		
		public static final int COMMON_BTN_LOOKUP =                    	201301192;
		public static final int COMMON_BTN_CLOSE =                    	201301193;
		public static final int COMMON_BTN_COLLPASE =                    	201301177;
		public static final int COMMON_BTN_DEST =                    	201301171;
		public static final int COMMON_BTN_STARTED =                    	201301172;
		
		
		
		public static final int COMMON_BTN_NEARBYPOI =                    	201301173;
		public static final int COMMON_BTN_SHAREPOS =                    	201301174;
		public static final int COMMON_BTN_POIINFO =                    	201301176;
		public static final int COMMON_BTN_FAVORITE =                    	201301175;
		
		
		
		
		public static final int COMMON_BTN_NAVIGATION =                    201301084;
		public static final int COMMON_BTN_MENUS =                    	201301082;
		public static final int COMMON_BTN_SEARCH =                    	201301083;
		public static final int COMMON_BTN_DETAILS =                    	201301081;
		public static final int COMMON_BTN_BROKENEWS =                    	201301085;
		
		public static final int COMMON_BTN_HIDEJV =                    	201301106;
		
		
		
		
		public static final int COMMON_LBL_NEXTROAD	              = 100172;
		public static final int COMMON_LBL_REMDISTANCE           =  100173;
		public static final int COMMON_LBL_REMTIME               =  100174;
		public static final int COMMON_LBL_REMDISTANCE_           =  100175;
		public static final int COMMON_LBL_REMTIME_               =  100176;
		public static final int COMMON_LBL_TURNDISTANCE               =  100177;
		
		
		public static final int COMMON_IMG_NEXTROAD_LIST	= 100171;
		public static final int COMMON_IMG_TURNDINDICATOR	= 100170;
		
		
		public static final int COMMON_IMG_JVDIRECITON= 100298;
		public static final int COMMON_LBL_JVNEXTROAD= 100295;
		public static final int COMMON_LBL_JVREMAINDISTANCE= 100296;
		public static final int COMMON_LBL_JVREMAINTIME= 100297;
		
		
		public static final int COMMON_PGB_JVPROGRESS =                     100294;
		public static final int COMMON_PGB_CAMERA =                     100203;
		
		
		
		public static final int COMMON_IMG_BATTERY =                    	201301021;
		public static final int COMMON_IMG_NEWMESSAGE =                    	201301022;
		public static final int COMMON_IMG_DISPLAYTIME =                    201301023;
		public static final int COMMON_IMG_LOGIN =                    		201301024;
		public static final int COMMON_IMG_SIGNAL =                    		201301025;

		public static final int COMMON_IMG_SCALE =                    		201301061;
		public static final int COMMON_IMG_CAMERA =                    		100202;
		public static final int COMMON_IMG_CAMERA_BG =                    	100204;

		public static final int COMMON_IMG_COMPASS =                    	100220;

		public static final int COMMON_IMG_GPSSIGNAL =                    	100221;

		public static final int COMMON_IMG_MAPVIEW =                    	100000;

		public static final int COMMON_LBL_CAPTION =                    	201301190;
		public static final int COMMON_LBL_CONTENT =                    	201301191;
		
		
		public static final int COMMON_IMG_BGHALFJV =                    	201301101;
		public static final int COMMON_IMG_HALFJV =                    		201301102;
		
		
		
		   
        
        public static final int   COMMON_IMG_JV_BG              = 100290;
        public static final int   COMMON_IMG_A4_JV_BG              = 100291;

		public static final int COMMON_IMG_BGGRAY =                    		201301161;

		public static final int COMMON_IMG_INGUIDANCE =                    	201301166;

		public static final int COMMON_IMG_SERVICEAREA_TWO =                    	2014030313;
		public static final int COMMON_IMG_SERVICEAREA_THREE_1 =                    	2014030314;
		public static final int COMMON_IMG_SERVICEAREA_THREE_2 =                    	2014030315;
		public static final int COMMON_IMG_SERVICEAREA_THREE_BG =                    2014030316;
		public static final int COMMON_IMG_SERVICEAREA_TWO_BG =                    2014030317;
		public static final int COMMON_IMG_SERVICEAREA_ONE_BG =                    2014030318;
		
		public static final int COMMON_LBL_SERVICEAREA_TWO_1 =                    	2014030303;
		public static final int COMMON_LBL_SERVICEAREA_TWO_1_D =                    	2014030304;
		public static final int COMMON_LBL_SERVICEAREA_TWO_2 =                    	2014030305;
		public static final int COMMON_LBL_SERVICEAREA_TWO_2_D =                    		2014030306;
		public static final int COMMON_LBL_SERVICEAREA_THREE_1 =                    	2014030307;
		public static final int COMMON_LBL_SERVICEAREA_THREE_1_D =                    2014030308;
		public static final int COMMON_LBL_SERVICEAREA_THREE_2 =                   	2014030309;
		public static final int COMMON_LBL_SERVICEAREA_THREE_2_D =                    2014030310;
		public static final int COMMON_LBL_SERVICEAREA_THREE_3 =                    	2014030311;
		public static final int COMMON_LBL_SERVICEAREA_THREE_3_D =                    2014030312;
		public static final int COMMON_LBL_SERVICEAREA_ONE =                    2014030301;
		public static final int COMMON_LBL_SERVICEAREA_ONE_D =                    2014030302;


		public static final int COMMON_LBL_HWFARNAME	              = 100191;
		public static final int COMMON_LBL_HWFARDIS	              = 100192;
		public static final int COMMON_LBL_HWNEARNAME	              = 100195;
		public static final int COMMON_LBL_HWNEARDIS	              = 100196;
		public static final int COMMON_LBL_HWMIDDLENAME	              = 100193;
		public static final int COMMON_LBL_HWMIDDLEDIS	              = 100194;
		public static final int COMMON_LBL_HWREMTIME	              = 100199;
		public static final int COMMON_LBL_HWREMDISTANCE	              = 100198;
		public static final int COMMON_IMG_BGHWNEAR	              = 100187;
		public static final int COMMON_IMG_BGHWMIDDLE	              = 100186;
		
		public static final int COMMON_IMG_BGHWFAR	              = 100185;
		public static final int COMMON_IMG_HWFARGPTYPE	              = 100188;
		public static final int COMMON_IMG_HWNEARGPTYPE	              = 100190;
		public static final int COMMON_IMG_HWMIDDLEGPTYPE	              = 100189;
		/**
		 * The three arrow images used by setImgService_Arrow: positions 1, 2 and 3 map to FAR,
		 * MIDDLE and NEAR.
		 */
		public static final int COMMON_IMG_HWFARCPPLEP	              = 100302;
		public static final int COMMON_IMG_HWMIDDLECPPLEP	              = 100301;
		public static final int COMMON_IMG_HWNEARCPPLEP	              = 100300;
		
		public static final int COMMON_IMG_HIHGWAYBGREMAINDER	              = 100180;
		public static final int COMMON_IMG_REMTIME	              = 100179;
		public static final int COMMON_IMG_REMDISTANCE	              = 100178;
		public static final int COMMON_IMG_REMTIME_	              = 100181;
		public static final int COMMON_IMG_REMDISTANCE_	              = 100180;

        
        public static final int MSG_ID_SCREEN_TOUCH	              = 10010;
        
        
        public static final int WIDGET_ID_LBL_CURROADNAME        			= 10500;
        public static final int WIDGET_ID_LBL_HIDCURROADNAME        			=10501;
        
        
        
        public static final int  WIDGET_ID_BTN_CTMCWIDGET_Y_SWITCH        			= 2014122201;
        public static final int  WIDGET_ID_BTN_CTMCWIDGET_N_SWITCH        			= 2014122202;
        public static final int  WIDGET_ID_BTN_CTMCWIDGET_HIGHWAY_Y_SWITCH        	= 2014122203;
        public static final int  WIDGET_ID_BTN_CTMCWIDGET_HIGHWAY_N_SWITCH        	= 2014122204;
        public static final int  WIDGET_ID_BTN_CTMC_SWITCH        	= 2014122205;
        public static final int  WIDGET_ID_IMG_CTMC_SWITCH        	= 2014122206;
        
        
	}
	/**
	 * Mutable state shared between modes through sysEnv.getHmiGvp(). Most fields are public and
	 * are read and written directly.
	 */
	public static class HMIGlobalVars {
		private String sLicense;
		private HFModeWidget modeWidget = null;

		private HPRoutePlanAPI.HPRPPosition passed = null;
		public HPRoutePlanAPI.HPRPPosition currentRPPosition = null;
		public String currentPoiName;
		
		public String preModeName;
		/**
		 * -1 means no position is selected; the 2D/3D toggle checks this value in B1.
		 */
		public int position = -1;
		
		public int selection = 0;

		public int nearByRadius = 10000;
		public int routeType = -1;
		/**
		 * Set to 0,0 before M22 opens from the logo position entry.
		 */
		public HPPOISearchAPI.HPPOI currentPosition = null;
		public int routePlanCondition = 1;
		private HWMediaPlayer mMediaPlayer = null;

		public HPDefine.HPWPoint nearPoint = new HPDefine.HPWPoint();
		public HPDefine.HPWPoint lastPoint = new HPDefine.HPWPoint();
		private HPDefine.HPLRect rtClient = new HPDefine.HPLRect();
		private HPDefine.HPLRect rtMaster = new HPDefine.HPLRect();
		private HPDefine.HPPoint msCenter = new HPDefine.HPPoint();
		public String inputString = "";
		public String fromModeName = "";
		
		
		/**
		 * The constructor gives currentPosition a fresh POI and sets route plan condition 1.
		 */
		public  HMIGlobalVars() {
			currentPosition = new HPPOISearchAPI.HPPOI();
			routePlanCondition = 1;
		}
		
		public String getCurrentPoiName() {
			return currentPoiName;
		}

		public void setCurrentPoiName(String currentPoiName) {
			this.currentPoiName = currentPoiName;
		}

		public HPRoutePlanAPI.HPRPPosition getPassed() {
			return passed;
		}

		public void setPassed(HPRoutePlanAPI.HPRPPosition passed) {
			this.passed = passed;
		}

		public HFModeWidget getModeWidget() {
			return modeWidget;
		}
		public void setModeWidget(HFModeWidget mode){
			modeWidget=mode;
		}
		/**
		 * Releases the player and drops it, so the next getMediaPlayer call creates a new one.
		 */
		public void unInitWaveLoader() {
			if(mMediaPlayer != null){
				mMediaPlayer.release();
			}
			mMediaPlayer = null;
		}
		
		public void release() {

		}
		
		public String getLicense() {
			return sLicense;
		}

		public void setLicense(String license) {
			sLicense = license;
		}
		
		public HPDefine.HPLRect getClient(){
			return rtClient;
		}
		
		public void setClient(HPDefine.HPLRect client){
			rtClient = client;
		}
		
		public HPDefine.HPLRect getMaster(){
			return rtMaster;
		}
		
		public void setMaster(HPDefine.HPLRect master){
			rtMaster = master;
		}
		
		public HPDefine.HPPoint getCenter(){
			return msCenter;
		}
		
		public void setCenter(HPDefine.HPPoint center){
			msCenter = center;
		}
		
		/** Creates the media player lazily on first use. */
		public HWMediaPlayer getMediaPlayer(){
			if (mMediaPlayer == null) {
				mMediaPlayer = new HWMediaPlayer();
			}
			return mMediaPlayer;
		}
		
	}

    public static final class HMICommModeId {
		public static final int COMMON_MODE_ID_A1 = 0x000;
		public static final int COMMON_MODE_ID_B1 = 0x001;
		public static final int COMMON_MODE_ID_A2 = 0x002;
		public static final int COMMON_MODE_ID_A3 = 0x003;
		public static final int COMMON_MODE_ID_A7 = 0x004;
		public static final int COMMON_MODE_ID_A4 = 0x005;
	}


	/**
	 * Consumes every touch it receives. On release, a rightward move of more than 30 px since the
	 * press, while the main screen is not showing, sends message 1175 (cldmodea1_menu) after 1 ms.
	 */
	public static class MenuTouchListener implements android.view.View.OnTouchListener{
		
		HFSlideMenu mSlideMenu = null;
	    float x_tmp1 = 0,y_tmp1 = 0;
	    public MenuTouchListener(HFSlideMenu pane){
	    	mSlideMenu = pane;
	    }
		@Override
		public boolean onTouch(View v, MotionEvent event) {
	        switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	            //标记坐标
	        	x_tmp1 = event.getX();
	        	y_tmp1 = event.getY();
	            break;

	        case MotionEvent.ACTION_UP:
	            //横向滑动超过30且主屏未显示时发送消息
	            if (event.getX() - x_tmp1 > 30.0F
	            		&& !mSlideMenu.isMainScreenShowing()) {
	            	HFModesManager.sendMessageDelayed(null, 1175, null, null, 1);
	            } 
	            break;
	        }
			return true;
		}
		
	}
	
	/**
	 * 小比例尺绘制
	 */
	private static class OnImgScaleDrawInterface implements
			HFBaseWidget.HFOnWidgetDrawInterface {
		/**
		 * Fetched on the first draw, together with the smaller of the mode's x and y scale
		 * factors, which sets the label text size.
		 */
		private HPMapView mMapview = null;
		private float scaleFactor = 1f;

		/**
		 * Last scale index drawn; a change turns TMC drawing on or off once.
		 */
		private int mPreScaleIdx = -1;
		/**
		 * Last non-zero bar width, reused when the current index gives a width of 0.
		 */
		private double lastScalelength = 0;

		/**
		 * Labels for scale indexes 0 to 16; an index outside that range throws.
		 */
		private String getScaleText(int index) {
			String[] scaleStr = { "10m", "25m", "50m", "100m", "200m", "500m",
					"1km", "2km", "3km", "5km", "10km", "20km", "50km",
					"100km", "200km", "500km", "1000km" };
			return scaleStr[index];
		}

		/**
		 * Ground length for each index, matching the labels: index 6 is 1000 for "1km".
		 */
		private int getScaleValue(int index) {
			int[] scaleStr = { 10, 25, 50, 100, 200, 500, 1000, 2000, 3000,
					5000, 10 * 1000, 20 * 1000, 50 * 1000, 100 * 1000,
					200 * 1000, 500 * 1000, 1000 * 1000 };
			return scaleStr[index];
		}

		@Override
		public boolean onDraw(HFBaseWidget widget, Canvas canvas) {
			if (mMapview == null) {
				HFModeWidget mode = HFModesManager.getCurrentMode();
				HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
				mMapview = mSysEnv.getMapView();
				if ((mode != null)) {
					scaleFactor = Math.min(mode.getXScaleFactor(),
							mode.getYScaleFactor());
				}
			}

			if (mMapview != null) {
				int scaleIdx = mMapview.getScaleIndex();
				HFWidgetBound bound = widget.getBound();
				// Bar width is the index's length times NaviAppCtx.getScaleRatioValue for that
				// index; 100 with a ratio of 0.5 gives 50.
				double width = getScaleValue(scaleIdx)
						* NaviAppCtx.getScaleRatioValue(scaleIdx);
				if (0 == width) {
					width = lastScalelength;
				} else {
					lastScalelength = width;
				}
				// The bar is centred: start is half the widget width minus half the bar. The
				// twelve floats form three segments: a left tick from two thirds of the height to
				// the bottom, the base one pixel above the bottom, and a right tick.
				double start = bound.getWidth() / 2 - width / 2;
				float[] pts = {
						(float) start + 1,
						bound.getHeight() * 2 / 3, //
						(float) start + 1,
						bound.getHeight(), //
						(float) start,
						bound.getHeight() - 1, //
						(float) (start + width),
						bound.getHeight() - 1, //
						(float) (start + width - 1),
						bound.getHeight() * 2 / 3, //
						(float) (start + width - 1), bound.getHeight() };
				Paint paint = new Paint();
				paint.setColor(Color.BLACK);
				paint.setAntiAlias(true);
				paint.setStrokeWidth(3);

				String scaleText = getScaleText(scaleIdx);
				Paint txtPaint = new Paint();
				txtPaint.setColor(Color.BLACK);

				txtPaint.setTextSize(22 * scaleFactor);
				txtPaint.setTypeface(Typeface.DEFAULT); // 字体
				txtPaint.setAntiAlias(true); // 去锯齿
				Rect rect = new Rect();
				txtPaint.getTextBounds(scaleText, 0, scaleText.length(), rect);
				txtPaint.setTextAlign(Align.LEFT);
				txtPaint.setShadowLayer(2, 0.0f, 0.0f, Color.WHITE);

				// No bar is drawn while no width is known (the ratio and the stored width are both
				// 0), but the label is still drawn.
				if (0 != width) {
					canvas.drawLines(pts, paint);
				}

				// The label is centred horizontally, with its baseline a quarter of the free
				// height below the top plus the text height.
				canvas.drawText(scaleText, (bound.getWidth() - rect.width()) / 2,
						(bound.getHeight() - rect.height()) / 4 + rect.height(),
						txtPaint);

				// On an index change, indexes above 11 (50km and wider) turn TMC drawing off,
				// while 0 to 11 turn it on only if rc mode is saved as on. An unchanged index
				// repeats neither call.
				if (mPreScaleIdx != scaleIdx) {
					mPreScaleIdx = scaleIdx;
					if (scaleIdx > 11) {
						CldKtmcUtil.getInstance().enableTmc(false);

					} else if (HMIModeUtils.initializationBeansKey.getRcmode()) {
						CldKtmcUtil.getInstance().enableTmc(true);
					}
				}
			}

			return false;
		}
	}

	/**
	 * 查询界面
	 */
	public static class HMISearchType {
		public final static int eSearchType_None = 0;

		public final static int eSearchType_Poi = 1;// 关键字搜索

		public final static int eSearchType_TypeCode = 2;// 分类查找

		public final static int eSearchType_District = 3;// 行政区域查询

		public final static int eSearchType_CityCenter = 4;// 城市中心点查询

		public final static int eSearchType_Landscape = 5;// 风景名胜查询

		public final static int eSearchType_Nearby = 6;// 周边查询

		public final static int eSearchType_AlongRoute = 7;// 顺路查询

		public final static int eSearchType_Cross = 8;// 交叉口搜索
		
		public final static int eSearchType_AddressBook = 9; //通讯录查询
		
		public final static int eSearchType_Camera = 10; // 电子眼查询
		
		public final static int eSearchType_HistoryPosition = 11; //历史记录点查询
		
		public final static int eSearchType_OnMap = 12; // 地图选择
	}

	/**
	 * 算路返回错误码
	 */
	final public static class HMIRoutePlanReturnId {
		public final static int HC_ERRORCODE_NOT_FOUND = 1;

		public final static int HC_ERRORCODE_LICENSE = 2;

		public final static int HC_ERRORCODE_NOT_ENOUGH_MEM = 3;

		public final static int HC_ERRORCODE_RP_NEARBYEND = 4;

		public final static int HC_ERRORCODE_RP_NEARBYBEGIN = 5;

		public final static int HC_ERRORCODE_RP_NOT_SD = 6;
		public final static int HC_ERRORCODE_RP_RANGE_SP = 7;
		public final static int HC_ERRORCODE_RP_RANGE_SD = 8;
		public final static int HC_ERRORCODE_RP_RANGE_SA = 9;
		public final static int HC_ERRORCODE_RP_RANGE_PA = 10;
		public final static int HC_ERRORCODE_RP_RANGE_DA = 11;
		public final static int HC_ERRORCODE_RP_ROAD_SA = 12;
		public final static int HC_ERRORCODE_RP_ROAD_PA = 13;
		public final static int HC_ERRORCODE_RP_ROAD_DA = 14;
		public final static int HC_ERRORCODE_RP_ROAD_SP = 65;
		public final static int HC_ERRORCODE_RP_RANGE_PP = 66;
		public final static int HC_ERRORCODE_RP_ROAD_PP = 67;
		public final static int HC_ERRORCODE_RP_RANGE_PD = 68;
		public final static int HC_ERRORCODE_RP_ROAD_PD = 69;
		public final static int HC_ERRORCODE_RP_ROAD_SD = 70;
		public final static int HC_ERRORCODE_OUTSCREEN = 71;
		public final static int THROUGH_OPERATION = 72;
		public final static int HC_ERRORCODE_RP_ROAD_FAIL = 73;

	}

	/**
	 * 路径类型
	 */
	public static class HMIRouteType {
		/**
		 * 家
		 */
		public final static int RouteType_HOME = 0;

		/**
		 * 公司
		 */
		public final static int RouteType_COMPANY = 1;

	}

	/**
	 * Message ids sent to modes: 10000 (MSG_ID_MAP_UPDATE) is sent by updateMap and the checkbox
	 * handlers, and 10094 and 10095 carry road event detail results.
	 */
	final public static class HMIMessageId {

		public final static int MSG_ID_WM_USER = 1024;

		public final static int MSG_ID_KCODE = 4000;

		/**
		 * 立即更新
		 */
		public final static int MSG_ID_MAP_UPDATE = 10000;

		/**
		 * 模式创建
		 */
		public final static int MSG_ID_MODE_CREATE = 10001;

		/**
		 * 模式超时
		 */
		public final static int MSG_ID_MODE_TIMEOUT = 10002;

		/**
		 * 模式退出
		 */
		public final static int MSG_ID_MODE_EXIT = 10003;

		public final static int MSG_ID_MODE_RETURN = 10004;

		/**
		 * 更新数据
		 */
		public final static int MSG_ID_MODE_UPDATE = 10005;

		public final static int MSG_ID_SEARCH_RESULT = 10006;

		/**
		 * 定位刷新
		 */
		public final static int MSG_ID_LOC_REFRESHED = 10007;

		public final static int MSG_ID_AVOID_SUCCESS = 10008;

		public final static int MSG_ID_AVOID_FAILED = 10009;

		public final static int MSG_ID_TMC_AVOID_SUCCESS = 10010;

		public final static int MSG_ID_TMC_AVOID_FAILED = 10011;

		public final static int MSG_ID_T3_CANCEL_AVOID_FAILED = 10012;

		public final static int MSG_ID_T3_CANCEL_AVOID_SUCCESS = 10013;

		public final static int MSG_ID_CANCEL_AVOID_LIMIT = 10014;

		/**
		 * 算路成功
		 */
		public final static int MSG_ID_ROUTRPLAN_SUCCESS = 10015;

		public final static int MSG_ID_ROUTERERPLAN_SUCCESS = 10016;

		/**
		 * 算路失败
		 */
		public final static int MSG_ID_ROUTRPLAN_FAIL = 10017;

		public final static int MSG_ID_A1_ROUTRPLAN_FAIL = 10018;

		public final static int MSG_ID_TMC_FIRST_UPDATE = 10019;

		public final static int MSG_ID_TMC_UPDATE_NONET = 10020;

		public final static int MSG_ID_NET_STATUS_NORMAL = 10021;

		/**
		 * 路况更新失败
		 */
		public final static int MSG_ID_UPDATE_TMC_FAILED = 10022;

		public final static int MSG_ID_RESTORE_SCENE = 10023;

		public final static int MSG_ID_RESTORE_CENTERCTRL = 10024;

		/**
		 * 初始化成功
		 */
		public final static int MSG_ID_INIT_SUCCED = 10025;

		/**
		 * 清空缓存成功
		 */
		public final static int MSG_ID_EMPTYCACHE_SUCCED = 10026;

		public final static int MSG_ID_MOVE = 10027;

		public final static int MSG_ID_CLICK = 10028;

		public final static int MSG_ID_EVENT_SUCCED = 10029;

		public final static int MSG_ID_EVENT_FAIL = 10030;

		public final static int MSG_ID_EVENT_AVOIDFAIL = 10031;

		public final static int MSG_ID_EVENT_AVOIDSUCCED = 10032;

		public final static int MSG_ID_EVENT_UPDATEGPSINFO = 10033;

		public final static int MSG_ID_EVENT_UPDATEUTMC = 10034;

		public final static int MSG_ID_EVENT_UPDATEUTMC_Failed = 10035;

		public final static int MSG_ID_EVENT_UPDATEUTMC_SUCCESS = 10036;

		public final static int MSG_ID_EVENT_SWICH_STATE_CHANGE = 10037;

		public final static int MSG_ID_EVENT_RELAYOUTUTMC = 10038;

		/**
		 * 获取地址信息成功
		 */
		public final static int MSG_ID_SUCCED_GET_ADDRESS_DATE = 10039;

		public final static int MSG_ID_GESTURE_EVENT = 10040;

		public final static int MSG_ID_MAP_CLICK = 10041;

		public final static int MSG_ID_EVENT_AUTOHIDEBOTTOMTOOLS = 10042;
		/**
		 * 获取名字
		 */
		public final static int MSG_ID_EVENT_GETPOINAME_SUCCESS = 10043;

		/**
		 * 获取名字失败
		 */
		public final static int MSG_ID_EVENT_GETPOINAME_FAILED = 10044;
		/**
		 * 获取城市名成功
		 */
		public final static int MSG_ID_EVENT_GETCITYNAME_SUCCESS = 10045;

		public final static int MSG_ID_ENTER_M30 = 10046;

		public final static int MSG_ID_UPDATE_DISTINFO = 10047;

		public final static int MSG_ID_UPDATE_B2_DISTINFO = 10048;

		public final static int MSG_ID_INTENT_NAVI = 10049;

		public final static int MSG_ID_START_NAVI_ROADVOICE = 10050;

		public final static int MSG_ID_EXIT_NAVI = 10051;

		public final static int MSG_ID_RENAME_SUCCED = 10052;

		public final static int MSG_ID_RENAME_FALI = 10053;

		public final static int MSG_ID_SYNCH_SUCCED = 10054;

		public final static int MSG_ID_SYNCH_FAIL = 10055;

		public final static int MSG_ID_SYNCH_LOGINING = 10056;

		public final static int MSG_ID_SYNCH_CLICK = 10057;

		public final static int MSG_ID_A1_SYNCH_SUCCED = 10058;

		public final static int MSG_ID_M19_SYNCH_SUCCED = 10059;

		public final static int MSG_ID_M24_SYNCH_SUCCED = 10060;

		public final static int MSG_ID_M13_SYNCH_SUCCED = 10061;

		public final static int MSG_ID_M16_SYNCH_SUCCED = 10062;

		public final static int MSG_ID_M17_SYNCH_SUCCED = 10063;

		public final static int MSG_ID_M33_SYNCH_SUCCED = 10064;

		public final static int MSG_ID_M23_SYNCH_SUCCED = 10065;

		public final static int MSG_ID_M3_3_SYNCH_SUCCED = 10066;

		public final static int MSG_ID_A1_SYNCH_FAIL = 10067;

		public final static int MSG_ID_M19_SYNCH_FAIL = 10068;

		public final static int MSG_ID_M24_SYNCH_FAIL = 10069;

		public final static int MSG_ID_M13_SYNCH_FAIL = 10070;

		public final static int MSG_ID_M16_SYNCH_FAIL = 10071;

		public final static int MSG_ID_M17_SYNCH_FAIL = 10072;

		public final static int MSG_ID_M33_SYNCH_FAIL = 10073;

		public final static int MSG_ID_M23_SYNCH_FAIL = 10074;

		public final static int MSG_ID_M3_3_SYNCH_FAIL = 10075;

		public final static int MSG_ID_M19_SYNCH_CLICK = 10076;

		public final static int MSG_ID_M13_SYNCH_CLICK = 10077;

		public final static int MSG_ID_M16_SYNCH_CLICK = 10078;

		public final static int MSG_ID_M17_SYNCH_CLICK = 10079;

		public final static int MSG_ID_M33_SYNCH_CLICK = 10080;

		public final static int MSG_ID_M23_SYNCH_CLICK = 10081;

		public final static int MSG_ID_M46_LBLCODE = 10082;

		public final static int MSG_ID_CLOUD_DESITINATION = 10083;

		public final static int MSG_ID_CLOUD_AKEYCALL_FAILED = 10084;

		public final static int MSG_ID_B1_OFFMAP_SHOW = 10085;

		public final static int MSG_CLD_AKEYCALL_DIAL_BEGIN = 10086;
		
		public final static int MSG_CLD_AKEYCALL_DIAL_END = 10087;

		public final static int MSG_CLD_GETMAP_UPDATE = 10088;
		/**
		 * 一键呼叫拨打电话失败 网络异常
		 */
		public final static int MSG_CLD_AKEYCALL_DIAL_NO_NETWORK = 10089;
		
		public final static int MSG_CLD_AKEYCALL_DIAL_READTIMEOUT = 10090;
		
		/**
		 * 一键呼叫  getinfo接口返回成功
		 */
		public final static int MSG_CLD_AKEYCALL_RESTAETGETMSG_SUCCED = 10091;
		
		/**
		 * 一键呼叫  getinfo接口返回失败
		 */
		public final static int MSG_CLD_AKEYCALL_RESTAETGETMSG_FAILED = 10092;
		
		public final static int MSG_CLD_AKEYCALL_GETDATA_SUCCED = 10093;
		
		/**
		 * 路况事件接口返回成功
		 */
		public final static int MSG_CLD_ROADEVENT_GETDATA_SUCCED = 10094;
		
		/**
		 * 路况事件接口返回失败
		 */
		public final static int MSG_CLD_ROADEVENT_GETDATA_FAIL = 10095;

		public final static int MSG_CLD_MSG_ARRIVE_DESTINATION_PLAYGROUP = 10096;
		
		/**
		 * 发送获取验证码到服务端成功
		 */
		public final static int MSG_CLD_AKEYCALL_SEND_AUTH_CODE_SUCCESS = 10097;
		
		/**
		 * 发送获取验证码到服务端失败
		 */
		public final static int MSG_CLD_AKEYCALL_SEND_AUTH_CODE_FAILED = 10098;
		
		public final static int MSG_CLD_AKEYCALL_SEND_RIGSTER_FAILED = 10099;
		
		public final static int MSG_CLD_AKEYCALL_SEND_RIGSTER_SUCCESS = 10100;

		public final static int MSG_CLD_AKEYCALL_SEND_AUTH_CODE_ERROR = 10101;
		/**
		 * 手机号已注册
		 */
		public final static int MSG_CLD_AKEYCALL_SEND_PHONE_HAVE_REG = 10102;
		/**
		 * 未登录
		 */
		public final static int MSG_CLD_AKEYCALL_SEND_NOT_LOGIN = 10103;
		
		public final static int MSG_CLD_AKEYCALL_PLAN_ROUTE_FAILED = 10104;

		public final static int MSG_CLD_AKEYCALL_VALID_CHECK_OVER = 10105;

		public final static int MSG_CLD_REGISTER_SEND_AUTH_CODE_SUCCESS = 10106;

		public final static int MSG_CLD_REGISTER_SEND_AUTH_CODE_FAIL = 10107;

		public final static int MSG_CLD_FINDPASS_SEND_AUTH_CODE_SUCCESS = 10108;
		
		public final static int MSG_CLD_FINDPASS_SEND_AUTH_CODE_FAIL = 10109;
		
		public final static int MSG_CLD_AKEYCALL_SEND_AUTHCODE_OUT_OF_DATE = 10110;
		
		/**
		 * 用户不存在
		 */
		public final static int MSG_CLD_AKEYCALL_SEND_AKEYCALL_USER_NOT_EXIST = 10111;

		public final static int MSG_CLD_HIDE_CPPLEP = 10112;
		
		public final static int MSG_CLD_BLUE_GPS_LINKCHANGE = 10113;
		
		/**
		 * 地点分享
		 */
		public final static int MSG_CLD_PLACE_SHARE = 10114;
		
		public final static int MSG_ID_CANCEL_PROGRESS = 10115;
		
		public final static int MSG_ID_DISPLAY_PROGESS_TY = 10116;
		
		public final static int MSG_ID_DISPLAY_PROGESS_TYDL = 10117;
		
		public final static int MSG_ID_GET_COUPON_PROGRESS = 10118;
		
		public final static int MSG_ID_GET_COUPON_FAILED = 10119;

		public final static int MSG_ID_UPDATE_TMCWIDGET = 10120;
		
		public final static int MSG_ID_CHECK_RC_STATUS = 10121;
		
		public final static int MSG_ID_OFFLINE_DISTRICT_LOAD_SUCCESS = 10122;
		
		public final static int MSG_ID_OFFLINE_DISTRICT_LOAD_FAIL = 10123;

		public final static int MSG_ID_M47_OPEN_WIFIAPOP_BEGIN = 10124;
		
		public final static int MSG_ID_M47_OPEN_WIFIAPOP_END = 10125;
		
		public final static int MSG_ID_M47_OPEN_WIFIAPOP_CONNECT = 10126;
		
		public final static int MSG_ID_M47_OPEN_WIFIAPOP_DISCONNECT = 10127;
		
		public final static int MSG_ID_A1_SYNCH = 10128;
		
		public final static int MSG_ID_AKEYCALL_CHECKLINK_CONNNCT = 10129;
		
		public final static int MSG_ID_AKEYCALL_CHECKLINK_DISCONNNCT = 10130;
		
		public final static int MSG_ID_A1_QRDELAY_SEND_VERINFO = 10131;
		
		public final static int MSG_ID_AKEYCALL_NO_PERMISSION = 10132;
		
		public final static int MSG_ID_A1_INTENT_PLANROUTE = 10133;

		public final static int MSG_ID_A1_UPDATE_WIFI_PROMPT = 10134;
		
		/**
		 * H1更新listView
		 */
		public final static int MSG_ID_H1_UPDATE_LISTVIEW = 10135;
		
		/**
		 * H3更新图标
		 */
		public final static int MSG_ID_H3_SET_IMAGE_ICON = 10136;
		
		/**
		 * H3获取房间号信息
		 */
		public final static int MSG_ID_H3_GET_ROOMS_INFO = 10137;
		
		/**
		 * H3获取房间号信息失败
		 */
		public final static int MSG_ID_H3_GET_ROOMS_INFO_FAILED = 10138;
		
		/**
		 * H3获取信源信息
		 */
		public final static int MSG_ID_H3_GET_SOURCES_INFO = 10139;
		
		/**
		 * H3获取信源信息失败
		 */
		public final static int MSG_ID_H3_GET_SOURCES_INFO_FAILED = 10140;

		public final static int MSG_ID_A1_GET_EGG = 10141;

		public final static int MSG_ID_A1_GETMES = 10142;

		public final static int MSG_ID_A1_CLOUD_SHARE = 10143;
		
		public final static int VIEW_MORE_SUCCESSED = 10144;
		
		public final static int VIEW_MORE_FAILED = 10145;
		
		public final static int MSG_ID_SHAER_MSG_NEW = 10145;

		public final static int MSG_ID_SHAER_MSG_RECENT_CONTACTS = 10146;
		
		public final static int MSG_ID_SHAER_MSG_RECENT_CONTACTSF = 10147;
		
		public final static int MSG_ID_IS_CLD_USER = 10148;
		
		public final static int MSG_ID_M47_CLOSE_WIFIAPOP_BEGIN = 10149;
		
		public final static int MSG_ID_M47_CLOSE_WIFIAPOP_END = 10150;
		
		public final static int MSG_ID_A1_QRDELAY_SEND_GETNAMEOVER = 10151;
		
		public final static int MSG_ID_A1_INIT_LOCATION = 10152;
		
		public final static int MSG_ID_A1_LOCATION_STATICS = 10153;
		
		public final static int MSG_ID_MAP_VERSION_CHECK = 10154;
		
		public final static int MSG_ID_HIDE_DESTION_GROUP_DIALOG = 10155;
		
		public final static int MSG_ID_NAVI_PLAY = 10156;
		
		public final static int MSG_ID_A1_UPDATE_OFFLINEMAPTIP = 10157;
		
		public final static int MSG_ID_A1_HIDE_MENGHUI = 10158;
		
		public final static int MSG_ID_APP_RESTART = 10159;
		
		public final static int MSG_ID_A1_YAWINGPLAN_BEGIN = 10160;
		
		public final static int MSG_ID_A1_YAWINGPLAN_SUCEESS = 10161;
		
		public final static int MSG_ID_A1_YAWINGPLAN_FAIL = 10162;
		
		/**
		 * 地址簿获取poi成功
		 */
		public final static int MSG_ID_B1_GETPOI_SUCCED = 50000;
		
		/**
		 * 地址簿获取poi失败
		 */
		public final static int MSG_ID_B1_GETPOI_FAIL = 50001;
		
		/**
		 * 路线获取poi成功
		 */
		public final static int MSG_ID_B1_ROUTE_GETPOI_SUCCESS = 50002;
		
		/**
		 * 路线获取poi失败
		 */
		public final static int MSG_ID_B1_ROUTE_GETPOI_FAIL = 50003;
		
		/**
		 * kcode搜索获取poi成功
		 */
		public final static int MSG_ID_KCODE_GETPOI_SUCCED = 50004;
		
		/**
		 * kcode搜索获取poi失败
		 */
		public final static int MSG_ID_KCODE_GETPOI_FAIL = 50005;
		/**
		 * kcode搜索获取poi成功
		 */
		public final static int MSG_ID_KCODE_GETPOI_SUCCED_ = 50006;
		
		/**
		 * kcode搜索获取poi失败
		 */
		public final static int MSG_ID_KCODE_GETPOI_FAIL_ = 50007;
		
		/**
		 * n1 搜索获取poi成功
		 */
		public final static int MSG_ID_N1_GETPOI_SUCCED = 50008;
		
		/**
		 * n1搜索获取poi失败
		 */
		public final static int MSG_ID_N1_GETPOI_FAIL = 50009;
		
		/**
		 * m46获取poi成功
		 */
		public final static int MSG_ID_M46_GETPOI_SUCCED = 50010;
		
		/**
		 * m46获取poi失败
		 */
		public final static int MSG_ID_M46_GETPOI_FAIL = 50011;
		/**
		 * m34获取poi成功
		 */
		public final static int MSG_ID_M34_GETPOI_SUCCED = 50012;
		
		/**
		 * m34获取poi失败
		 */
		public final static int MSG_ID_M34_GETPOI_FAIL = 50013;
		
		public final static int MSG_ID_CHECKRATE = 50014;
		
	}
}
