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

public class HMIModeUtils {

    public static final int WIDGET_ID_UPDATE_GPS = 100;


    public static final int cldmodea1_menu = 1175;

    /**
     * Each layer bit is a distinct power of two, so several layers can be OR-ed into one mask and
     * tested with AND; a new bit must take the next free power of two (0x00002000 after
     * SYSMESSAGE).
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

    public static InitializationBeansKey initializationBeansKey = new InitializationBeansKey();

    public static boolean isClickAearCity = false;
    private static boolean isShowToast = true;
    public static int fromModeId = 0;
    public static int currentModeId = 0;

    public static Map<String, String> modeMap = new HashMap<String, String>();
    public static int lastModeId = 0;

    public static int currentTMCMessageeType = -1;
    public static int currentTMCMessageeStatus = -1;

    private static Object lockObject = new Object();
    public static boolean isPlayVoice = true;
    private static int lastProportion = 0;

    public static boolean isTouchMap = false;

    public static int preNavigationScale = -1;

    private static long lastClickTime = 0;

    public static int currentShowServiceAre = -1;

    public static boolean is_new_version = false;
    public static boolean is_cld_auto_navitigation = false;

    public static boolean is_QRscan_open = false;

    public static  int qrscan_route = 0;

    public static boolean is_KcodeShare_show = false;

    public static boolean is_notice_enter_navi = false;//通知栏进入导航

    public static float tempPoint_x = -1.0F;
    public static float tempPoint_y = -1.0F;

    public static boolean isLongpress = false;

    private static boolean isReportRouteRc = false;

    public static Dialog appRestartDialog = null;

    public static ArrayList<CldSapKPParm.CldKFellow> kFellows = new ArrayList<CldSapKPParm.CldKFellow>();

    /**
     * Wires the zoom buttons and images and the scale image for every mode, then adds controls by
     * mode name: check boxes for A1, A2, B1 and B2; the highway reminder image for A1 and A2; the
     * function and center-control layers for B1 and B2. With a null name only the common controls
     * are set up. pobjMode must be an HFModeFragment because of the cast below. Always returns
     * true.
     */
    public static boolean initCommonControls(final HFModeWidget pobjMode,
            HFBaseWidget.HFOnWidgetClickInterface clickListener) {
        initControl(1000, pobjMode, "btnZoomIn", clickListener);
        initControl(1001, pobjMode, "btnZoomOut", clickListener);
        initControl(1002, pobjMode, "imgZoomIn", null);
        initControl(1003, pobjMode, "imgZoomOut", null);
        initControl(201301061, pobjMode, "imgScale", clickListener);
        HFMapWidget mMapWidget = ((HFModeFragment) pobjMode).getMapWidget();
        mMapWidget.getMapView();
        updateZoomAndIn(pobjMode);
        String currentMode = pobjMode.getName();
        if (currentMode != null) {
            if (currentMode.equals("B1") || currentMode.equals("A1") || currentMode.equals("B2")
                    || currentMode.equals("A2")) {
            	initControl(WIDGET_ID_CBSOURCE, pobjMode, "cbSource", clickListener, true,true);
                initControl(WIDGET_ID_CBKFRIEND, pobjMode, "cbKfriend", clickListener, true,true);
            }
            if(currentMode.equals("A1") || currentMode.equals("A2")){
            	initControl(100180, pobjMode, "imgBGHWRemainder", clickListener);
            }
            if (currentMode.equals("B1") || currentMode.equals("B2")) {
                // 图层
                initLayer(WIDGET_ID_LAY_FUNCTION, pobjMode, "layFunction");
                initControl(WIDGET_ID_BTN_FUNCTION, pobjMode, "btnSatellite",clickListener, true, true);
                initControl(WIDGET_ID_IMG_FUNCTION, pobjMode, "imgSatellite1",clickListener, true, true);

                initControl(WIDGET_ID_BTN_FUNCTION_, pobjMode, "btnSatelliteBit",clickListener, true, true);
                initControl(WIDGET_ID_IMG_FUNCTION_, pobjMode, "imgSatelliteBit",clickListener, true, true);

                initControl(1005, pobjMode, "btnKeyCall",clickListener, true, true);
                // The function layer's children are wired first and the layer is then hidden, so
                // it starts hidden.
                HFLayerWidget layFunction = findLayerById(pobjMode, WIDGET_ID_LAY_FUNCTION);
                if (layFunction != null) {
                    layFunction.setVisible(false);
                }
                // The frosting image starts hidden but enabled, ready to be shown without
                // re-enabling.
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
        if (imgScale != null) {
            imgScale.setOnDrawListener(new OnImgScaleDrawInterface());
        }
        // 初始化CheckBox按钮状态
        HFCheckBoxWidget rdsource_ = (HFCheckBoxWidget) findWidgetById(pobjMode, WIDGET_ID_CBSOURCE);
        HFCheckBoxWidget rdKfriend_ = (HFCheckBoxWidget) findWidgetById(pobjMode, WIDGET_ID_CBKFRIEND);
        // Check states come from initializationBeansKey only when both boxes were found; if either
        // is missing, neither is set.
        if(rdsource_ != null && rdKfriend_ != null){
            rdsource_.setChecked(initializationBeansKey.isDetatilsValue());
            rdKfriend_.setChecked(initializationBeansKey.isKValue());
        }
        return true;
    }

    /**
     * Hides with INVISIBLE rather than GONE, so the hidden layer keeps its space. Null mode or
     * unknown name does nothing.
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
     * Assigns the id only; visibility is left as the layout has it.
     */
    public static void initLayer(int layerId, HFModeWidget mode, String layerName) {
        if (mode != null) {
            HFLayerWidget layer = findLayerByName(mode, layerName);
            if (layer != null) {
                layer.setWidgetId(layerId);
            }
        }
    }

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
     * Picks a scale image from the map's scale index: 9020 plus ten per step, e.g. index 3 gives
     * 9050. Returns without change if the widget, sysEnv, map view or picture API is null.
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
     * Same formula, but from a given scale: newScale 5 gives 9070 and newScale 0 gives 9020. The
     * map view and picture API are only checked for null here.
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
     * Sets id, visibility and enabled state on the named widget. A null listener leaves any
     * existing click listener in place. Returns null when mode is null or the name is not found.
     */
    public static HFBaseWidget initControl(int widgetId, HFModeWidget mode, String widgetName,
            HFBaseWidget.HFOnWidgetClickInterface clickListener, boolean visible, boolean enable) {
        if (mode == null)
            return null;
        HFBaseWidget base = (HFBaseWidget)findWidgetByName(mode, widgetName);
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
     * Assigns id and listener only; visibility and enabled state are left as they are.
     */
    public static HFBaseWidget initControl(int widgetId, HFModeWidget mode, String widgetName,
            HFBaseWidget.HFOnWidgetClickInterface clickListener) {
        if (mode == null)
            return null;
        HFBaseWidget base = (HFBaseWidget)findWidgetByName(mode, widgetName);
        if (base != null) {
            base.setId(widgetId);
            if (clickListener != null) {
                base.setOnClickListener(clickListener);
            }

        }
        return base;
    }

    /**
     * Same as initControl, but searches inside a layer instead of a whole mode.
     */
    public static HFBaseWidget initLayControl(int widgetId, HFLayerWidget mode,
            String widgetName, HFBaseWidget.HFOnWidgetClickInterface clickListener) {
        if (mode == null)
            return null;
        HFBaseWidget base = (HFBaseWidget) findWidgetByName(mode, widgetName);
        if (base != null) {
            base.setId(widgetId);
            if (clickListener != null) {
                base.setOnClickListener(clickListener);
            }

        }
        return base;
    }





    /**
     * The adapter and group-click listener are each applied only when non-null.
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

        // A non-empty name takes precedence; the id is used only when the name is null or empty.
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
     * Uses setVisible, while the overload below maps the flag to VISIBLE or INVISIBLE.
     */
    public static void setLayerVisible(HFModeWidget pobjMode, int lLayerID, boolean visible) {
        HFLayerWidget pLayer = findLayerById(pobjMode, lLayerID);

        if (pLayer != null)
            pLayer.setVisible(visible);
    }

    public static void setLayerVisible(HFModeWidget pobjMode, int lLayerID, String sLayerName,
            boolean visible) {
        HFLayerWidget pLayer = null;
        // Name wins over id when non-empty, as in setWidgetEnabled.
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

        if (sWidgetName != null && sWidgetName.length() > 0) {
            pWidget = findWidgetByName(pobjMode, sWidgetName);
        } else {
            pWidget = findWidgetById(pobjMode, lWidgetID);
        }
        if (pWidget != null) {
            pWidget.setVisible(visible);
        }
    }

    public static void setWidgetVisible(HFModeWidget pobjMode, int lWidgetID, boolean visible) {
        HFBaseWidget pWidget = null;

        pWidget = findWidgetById(pobjMode, lWidgetID);
        if (pWidget != null) {
            pWidget.setVisible(visible);
        }
    }


    /**
     * Loads images by id. A button uses three consecutive ids: in_imgID for normal, in_imgID + 1
     * for focus and pressed, in_imgID + 2 for disabled, e.g. 9050, 9051, 9052. An image widget and
     * any other type use only in_imgID.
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
                    drawable = pButton.getDefaultDrawable();
                    Drawable bitmap = new HFDynamicDrawable(pSender, in_imgID, false, null);
                    drawable.setBitmap(bitmap);
                    drawable.setEffect(2);
                    pButton.setDefaultDrawable(drawable);

                    drawable = pButton.getFocusDrawable();
                    bitmap = new HFDynamicDrawable(pSender, in_imgID + 1, false, null);
                    drawable.setBitmap(bitmap);
                    drawable.setEffect(2);
                    pButton.setFocusDrawable(drawable);

                    drawable = pButton.getClickDrawable();
                    bitmap = new HFDynamicDrawable(pSender, in_imgID + 1, false, null);
                    drawable.setBitmap(bitmap);
                    drawable.setEffect(2);
                    pButton.setClickDrawable(drawable);

                    drawable = pButton.getDisableDrawable();
                    bitmap = new HFDynamicDrawable(pSender, in_imgID + 2, false, null);
                    drawable.setBitmap(bitmap);
                    drawable.setEffect(2);
                    pButton.setDisableDrawable(drawable);

                }
            } else if (type == 8) {
                HFImageWidget image = (HFImageWidget) pSender;
                Drawable bitmap = new HFDynamicDrawable(pSender, in_imgID, false, null);
                image.setImageDrawable(bitmap);
            } else {
                // Any type other than button or image only gets its default drawable replaced.
                if (pSender != null) {
                    drawable = pSender.getDefaultDrawable();
                    Drawable bitmap = new HFDynamicDrawable(pSender, in_imgID, false, null);
                    drawable.setBitmap(bitmap);
                    drawable.setEffect(2);
                    pSender.setDefaultDrawable(drawable);

                }
            }
        }
    }

    /**
     * The same Drawable is used for all four button states, so they look alike. Null widget or
     * null drawable does nothing.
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
                drawable.setEffect(2);
                pButton.setDefaultDrawable(drawable);

                drawable = pButton.getFocusDrawable();
                drawable.setBitmap(imgDrawable);
                drawable.setEffect(2);
                pButton.setFocusDrawable(drawable);

                drawable = pButton.getClickDrawable();
                drawable.setBitmap(imgDrawable);
                drawable.setEffect(2);
                pButton.setClickDrawable(drawable);

                drawable = pButton.getDisableDrawable();
                drawable.setBitmap(imgDrawable);
                drawable.setEffect(2);
                pButton.setDisableDrawable(drawable);

            }
        } else if (type == 8) {
            HFImageWidget image = (HFImageWidget) pSender;
            image.setImageDrawable(imgDrawable);
        } else {
            if (pSender != null) {
                drawable = pSender.getDefaultDrawable();
                drawable.setBitmap(imgDrawable);
                drawable.setEffect(2);
                pSender.setDefaultDrawable(drawable);

            }
        }
    }

    /**
     * Looks up by name when it is non-empty, otherwise by id; nothing happens if no widget is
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
     * Built with the no-argument Handler constructor, so it binds to the Looper of whichever
     * thread first loads HMIModeUtils; that thread must have a Looper or class loading fails.
     * Messages 100 and 110 cancel pending 101 and 111 refreshes; 101 and 111 run them; 0 shuts the
     * app down.
     */
    public static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Removes both the pending K-user refresh (101) and any other queued 100, so a
                // refresh scheduled earlier is dropped.
                case WIDGET_ID_UPDATE_GPS:
                    mHandler.removeMessages(101);
                    mHandler.removeMessages(100);
                    break;

                case 101:
                    // Clears duplicates first so a burst of 101 messages results in one K-user
                    // refresh.
                    mHandler.removeMessages(101);
                    CldKUserUtil.tryToGetViewKU();
                    CldLog.i("try to update kuser!");
                    break;
                case 110:
                    // Same pattern as 100/101: 110 cancels a pending ktmc update (111) without
                    // running one.
                    mHandler.removeMessages( 111);
                    mHandler.removeMessages(110);
                    break;
                case 111:
                    mHandler.removeMessages(111);
                    CldKtmcUtil.getInstance().update(true);
                    CldLog.i("try to update ktmc!");
                    break;
                // Shutdown path. Steps run in order and the process is ended at the end, so
                // anything that must be persisted has to come before System.exit.
                case 0:{
                    HPSysEnv sysEnv = NaviAppCtx.getHPSysEnv();
                    HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
                    HPMapView mapView = sysEnv.getMapView();
                    mapView.getCenter(0, wPoint);

                    // 记录最后位置
                    initializationBeansKey.setmLastPointX(wPoint.getX());
                    initializationBeansKey.setmLastPointY(wPoint.getY());
                    HotSpotHelper hotSpotHelper = HotSpotHelper.getInstance(HFModesManager
                            .getCurrentMode().getApplication());

                    hotSpotHelper.cleanUp();
                    // City history is written only when a district id above zero and a non-empty
                    // name are both present.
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
                    
                    keep3DOrNon3DValue();
                    CldSynchUtil.getInstance().setSynchingFlag(0);
                    String sSystemData = NaviAppCtx.getSystemDataFilePath();
                    if (sSystemData != null && sSystemData.length() > 0) {
                        SystemDataDeal.writerObject(sSystemData);
                        InitializationBeansKey officeBeansKey = SystemDataDeal
                                .getLocalObject(sSystemData);
                        if (officeBeansKey != null) {
                            // The static bean is swapped for the one read back only when that read
                            // returns non-null; otherwise the in-memory one stays.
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

    private static Hashtable<Integer, HPDefine.HPSize> ImagesMapTable = new Hashtable<Integer, HPDefine.HPSize>();
    private static HPDefine.HPWPoint bubblePoint = null;
}
