/*
 * Drives a map screen, laid out by B51.lay, that shows the device's current location as a POI: its
 * name, its address, a code text built by CldRouteUtil.cld2KcodeWithSpace and a QR image, with
 * buttons to relocate, share and toggle a favorite. Initialisation requests a location fix, and
 * the results come back as messages to HMIOnMessageListener. There the 2064 message stores the POI
 * list in mList and locPoi and fills the labels through refreshLocData. The click listener reads
 * that shared state for sharing and favorites, and hasClick, set by clicks, decides whether
 * onDetach logs an unused-visit statistic. Both the back button and the hardware back key return
 * to mode A0.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.KeyEvent;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetClickInterface;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity.HFOnMessageInterface;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.listener.CldMapUpdateListener;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldModeUtils.ISmoothMoveMapListener;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.location.CldLocationManager;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;

import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPLocAPI;
import hmi.packages.HPLocAPI.HPLocRefreshResult;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPWidgetEvent.HPWidgetEventArgument;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyArgument;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

public class CldModeB51 extends BaseHFModeFragment implements CldProgress.CldProgressListener {

    /**
     * Ids passed to bindControl in initControls, each paired with a widget name in the layout;
     * getLabel, getImage, getButton and the click switch look widgets up by these values.
     */
    private final int WIDGET_ID_BTN_LEFT        = 1;
    private final int WIDGET_ID_LBL_NAME        = 2;
    private final int WIDGET_ID_LBL_DISTANCE    = 3;
    private final int WIDGET_ID_BTN_SETPOINT    = 4;
    private final int WIDGET_ID_IMG_SETPOINT    = 5;
    private final int WIDGET_ID_LBL_KEYWORDS    = 6;
    private final int WIDGET_ID_IMG_CODE        = 7;
    private final int WIDGET_ID_BTN_SHARE1      = 8;
    private final int WIDGET_ID_BTN_COLLECTION  = 9;

    private HMIONCtrlClickListener      mClickListener  = null;
    private HFMapWidget                 mMapWidget      = null;
    /**
     * Latest non-empty POI list from a 2064 message; only element 0 is used, for sharing. It
     * starts empty, so sharing before the first fix shows a toast.
     */
    private List<CldPoiInfo>            mList           = new ArrayList<CldPoiInfo>();
    /**
     * First POI of the latest list, set after refreshLocData. It is null until then, which makes
     * the favorite button do nothing.
     */
    private CldPoiInfo                  locPoi;
    /**
     * Set by any click that gets past the common handler, except the back button; read once in
     * onDetach.
     */
    private boolean                     hasClick        = false;
    /**
     * Name last shown or renamed for the favorite point; passed together with the POI name to
     * CldFavoritesUtil, which receives both for the refresh.
     */
    private String                      curpoiname      = "";

    @Override
    protected String getModeName() {
        return "B51.lay";
    }

    @Override
    protected boolean onInit() {
        // Order matters: initLayers creates mClickListener, which initControls then registers;
        // calling initControls first would register null.
        initData();
        initLayers();
        initControls();
        // 主动定位一次
        CldRouteUtil.getLocationInfo();
		// Hands the bounds of the layReposition layer to CldMapUpdateListener as its portrait map
		// bound.
		HFLayerWidget layReposition = getLayer("layReposition");
		CldMapUpdateListener.setmMapBoundportrait(layReposition.getBound());
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        setOnMessageListener(new HMIOnMessageListener());
        setListener(mClickListener);
        CldModeUtils.initCommonControls(this, mClickListener);
        bindControl(WIDGET_ID_BTN_LEFT,         "btnLeft");
        bindControl(WIDGET_ID_LBL_DISTANCE,     "lblDistance");
        bindControl(WIDGET_ID_LBL_NAME,         "lblName");
        bindControl(WIDGET_ID_BTN_SETPOINT,     "btnSetpoint");
        bindControl(WIDGET_ID_BTN_SHARE1,       "btnShare1");
        bindControl(WIDGET_ID_IMG_CODE,         "imgCode");
        bindControl(WIDGET_ID_LBL_KEYWORDS,     "lblKwords");
        bindControl(WIDGET_ID_BTN_COLLECTION,   "btnCollection");
        bindControl(WIDGET_ID_IMG_SETPOINT,     "imgSetpoint");
        return true;
    }

    @Override
    protected boolean initLayers() {
        // Created here, not at the field, so it exists before initControls binds it to the
        // widgets.
        mClickListener = new HMIONCtrlClickListener();
        return false;
    }

    @Override
    public void onResume() {
        CldKclanUtil.initTmcSwitch(this);
        super.onResume();
    }

    @Override
    protected boolean onReEnter() {
        onUpdate();
        return super.onReEnter();
    }

    @Override
    protected boolean onUpdate() {
        // Redraws the map and then the scale overlay; reused by onReEnter and by the 1030 message
        // after a location refresh.
        mMapWidget.update(true);
        CldMapSurround.drawScal();
        return super.onUpdate();
    }

    private void initData() {
        getActivity().getResources();
        // 地图Widget
        mMapWidget = getMapWidget();
        sysEnv.getMapView();
    }

    /**
     * Fills the name, address and code labels from one POI and refreshes the favorite view.
     * curpoiname is overwritten with the POI name before the favorite refresh, so both name
     * arguments are equal on this path; only a later rename makes them differ.
     */
    private void refreshLocData(CldPoiInfo mPoiSpec) {
        CldLocator.getLocationPosition();
        // 保存Poi，用于分享使用
        CldShareUtil.setShareShortUrl(mPoiSpec);
        HFLabelWidget lblDistance = getLabel(WIDGET_ID_LBL_DISTANCE);
        lblDistance.setText(mPoiSpec.address);
        HFLabelWidget lblName = getLabel(WIDGET_ID_LBL_NAME);
        lblName.setText(mPoiSpec.name);
        curpoiname = mPoiSpec.name;
        HFLabelWidget lblKwords = getLabel(WIDGET_ID_LBL_KEYWORDS);
        // The code text is built from the POI's x and y wrapped in an HPWPoint, not from its
        // address.
        HPWPoint mHPWPoint = new HPWPoint();
        mHPWPoint.setX(mPoiSpec.getX());
        mHPWPoint.setY(mPoiSpec.getY());
        lblKwords.setText(CldRouteUtil.cld2KcodeWithSpace(mHPWPoint));
        CldFavoritesUtil.refreshFavoritePointView(curpoiname, mPoiSpec.name, mPoiSpec.getX(), mPoiSpec.getY());
    }

    protected class HMIONCtrlClickListener implements HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget sender) {
            // Common controls are tried first; only when onCommClickHandler returns false does
            // this mode's own switch run.
            if (!CldModeUtils.onCommClickHandler(CldModeB51.this, sender.getId(), CldNvBaseEnv.getHpSysEnv(),
                    getResources(), getApplication())) {
                // Every handled click except back marks the visit
                // as used. Clicks consumed by onCommClickHandler never reach this.
                if (sender.getId() != WIDGET_ID_BTN_LEFT) {
                    hasClick = true;
                }
                switch (sender.getId()) {
                case WIDGET_ID_BTN_LEFT:
                    HFModesManager.returnToMode("A0");
                    break;
                case WIDGET_ID_BTN_SETPOINT:// 重新定位
                    // The prompt does not stop the request: the statistic and the location request
                    // still follow, even with GPS off.
                    if (!CldLocationManager.getInstance().isGpsEnabled()) {
                        CldModeUtils.promptOpenGpsSwitch();  //按钮提醒
                    }
                    CldNvStatistics.onEvent("eB51Loaction_Event", "eB51Loaction_ReLocValue");
                    CldRouteUtil.getLocationInfo();
                    break;
                case WIDGET_ID_BTN_SHARE1:
                    CldNvStatistics.onEvent("eB51Loaction_Event", "eB51Loaction_ShareValue");
                    // Shares the first POI of the latest list; with no fix yet the list is empty
                    // and a toast asks the user to relocate.
                    if (mList.size() > 0) {
                        CldShareUtil.createLocationShare(mList.get(0));
                    } else {
                        ToastDialog.showToast(getContext(), "获取位置失败，请重新定位");
                    }
                    break;
                case WIDGET_ID_BTN_COLLECTION:// 收藏
                    // Without a fix locPoi is null and the click is ignored, though hasClick has
                    // already been set.
                    if (locPoi != null) {

                        // Name and coordinates are copied now, but the callbacks below read locPoi
                        // when they run. If a new fix replaces locPoi in between, they refresh
                        // with the new POI while still passing this old name.
                        final String poiName = locPoi.name;
                        final int x = locPoi.getX();
                        final int y = locPoi.getY();
                        // 设置路线终点
                        HPRPPosition mDestination = new HPRPPosition();
                        mDestination.setName(poiName);
                        HPWPoint mHPWPoint = new HPWPoint();
                        mHPWPoint.setX(x);
                        mHPWPoint.setY(y);
                        mDestination.setPoint(mHPWPoint);
                        // The statistic is logged only when the button label equals 收藏 at click
                        // time, checked before changeFavoritePoint runs.
                        if ("收藏".equals(getButton(WIDGET_ID_BTN_COLLECTION).getText())) {
                            CldNvStatistics.onEvent("eB51Loaction_Event", "eB51Loaction_Collection");
                        }
                        // Each result callback except OnCancel refreshes the favorite view and
                        // resets curpoiname: to the POI name, or to the new name after a rename.
                        CldFavoritesUtil.changeFavoritePoint(mHPWPoint, curpoiname, locPoi.name, locPoi.address,
                                new CldFavoritesUtil.IPoiFavoriteListener() {
                            @Override
                            public void OnFavoriteFail() {
                                // A failed favorite change logs the same collection event as the
                                // label check above.
                                CldNvStatistics.onEvent("eB51Loaction_Event", "eB51Loaction_Collection");
                                CldFavoritesUtil.refreshFavoritePointView(poiName, locPoi.name, locPoi.getX(),locPoi.getY());
                                curpoiname = locPoi.name;
                            }

                            @Override
                            public void OnFavoriteSucess() {
                                CldFavoritesUtil.refreshFavoritePointView(poiName, locPoi.name, locPoi.getX(),locPoi.getY());
                                curpoiname = locPoi.name;
                            }

                            @Override
                            public void OnCancel() {
                            }

                            @Override
                            public void OnFavoriteRename(String mPoiName) {
                                CldFavoritesUtil.refreshFavoritePointView(poiName, locPoi.name, locPoi.getX(),locPoi.getY());
                                curpoiname = mPoiName;
                            }

                            @Override
                            public void OnCancelFavoriteSucesss() {
                                CldFavoritesUtil.refreshFavoritePointView(poiName, locPoi.name, locPoi.getX(),locPoi.getY());
                                curpoiname = locPoi.name;
                            }
                        });
                    }
                    break;
                default:
                    break;
                }
            }
        }
    }

    protected class HMIOnMessageListener implements HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context arg0, Message msg) {
            // Message codes are handled as raw numbers; any unlisted code is ignored.
            switch (msg.what) {
            case 1030: { // 刷新定位并更新地图
                HPLocRefreshResult out = new HPLocRefreshResult();
                HPLocAPI hpLocAPI = sysEnv.getLocAPI();
                hpLocAPI.refreshNavigation(out);
                // 更新当前定位点
                HPWPoint locPoint = CldLocator.getCurrentPositionEx();
                if (locPoint != null) {
                    CldLocator.setLocationPosition(locPoint);
                }
                onUpdate();
                break;
            }
            case 2002: // 刷新地图
                mMapWidget.update(true);
                break;
            case 2064: { // 获取到定位点信息
            	ISmoothMoveMapListener listener = new ISmoothMoveMapListener() {
            		@Override
            		public void onMoveEnd(HPWPoint targetPoint) {}
            	};
            	// Pans the map between the two map centers from CldMapApi before the POI list is
            	// read, so it runs even when the message carries no POIs; the end callback does
            	// nothing.
            	CldModeUtils.smoothMoveMap(getCurrentMode(), CldMapApi.getBMapCenter(), CldMapApi.getNMapCenter(), true,
            			listener);
                // msg.obj is cast unchecked to a POI list; a null or empty list leaves mList,
                // locPoi and the labels as they were.
                List<CldPoiInfo> mPoiList = (List<CldPoiInfo>) msg.obj;
                if (mPoiList != null && mPoiList.size() > 0) {
                    // Replaces rather than appends, so mList holds only the latest fix; for
                    // example, a 3-item list arriving after a 5-item one leaves 3 items.
                    if (mList.size() > 0) {
                        mList.clear();
                    }
                    mList.addAll(mPoiList);
                    refreshLocData(mPoiList.get(0));
                    // locPoi is set after refreshLocData, so anything run during that refresh
                    // still sees the previous POI.
                    locPoi = mPoiList.get(0);
                }
                break;
            }
            case 2146: // 创建二维码
                // The QR bitmap is built from the static CldShareUtil.shareShortUrl and replaces
                // the imgCode drawable each time this message arrives.
                BitmapDrawable bd = new BitmapDrawable(CldShareUtil.createQRBitmap(CldShareUtil.shareShortUrl));
                HFImageWidget image_code = getImage(WIDGET_ID_IMG_CODE);
                image_code.setImageDrawable(bd);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onDetach() {
        // A visit with no counted click, including one left by the back button or back key, logs
        // the null-value event once on detach.
        if (!hasClick) {
            CldNvStatistics.onEvent("eB51Loaction_Event", "eB51Loaction_NullValue");
        }
        super.onDetach();
    }

    @Override
    protected boolean onMessageProc(HPWidgetEventArgument pArgument) {
        if (HPWidgetEventType.eWidgetEventType_Key == pArgument.getEventType()) {
            HPWidgetKeyArgument key = pArgument.getKeyEventArgs();
            if (key.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Acts only on key down, so one press and release returns to A0 once. The event is
                // never reported as handled, since false is always returned, and this path does
                // not set hasClick.
                if (pArgument.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Down) {
                    HFModesManager.returnToMode("A0");
                }
            }
        }
        return false;
    }

    @Override
    public void onCancel() {
    }
}
