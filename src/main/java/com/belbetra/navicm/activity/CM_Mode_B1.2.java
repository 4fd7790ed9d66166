package com.belbetra.navicm.activity;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cld.navi.mainframe.R;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetEvent;
import com.belbetra.cm.norvitia.CldNorvitiaApi;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.kclan.ku.CldKUserInfo;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.appframe.NaviApplication;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.CldEventBean;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.hotspot.HotSpot;
import com.belbetra.norvitia.CldNorvitiaInfo;

import hmi.mapctrls.HPGlobalVars;
import hmi.mapctrls.HPMapEvent;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPMathAPI;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;
import java.util.List;

/**
 * Map browsing mode. It also receives the choice made in the multi-hot-spot chooser through
 * OnAlertSelectId.
 */
public class CM_Mode_B1 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId {

    private static int[] $SWITCH_TABLE$com$cld$navicm$hotspot$HotSpot$HotSpotType;
    HFButtonWidget zoomIn;
    HFButtonWidget zoomOut;
    private HMIModeUtils.HMIGlobalVars hmiGvp = null;
    HFImageWidget imgZoomOut;
    HFImageWidget imgZoomIn;
    private CldEventInfo currentCldEventInfor = null;
    private CldEventBean currentCldEventBean = null;
    private CldKUserInfo kUserInfo = null;
    private HFImageWidget imgSurrounding;
    private HFLabelWidget lblSurrounding;
    private HFImageWidget imgFunction = null;
    private HFLabelWidget lblStarNum = null;
    private HFLayerWidget layOfflineMaps = null;
    private HFButtonWidget btnTrue;
    public String crossRoadsName = "";
    private Resources resources = null;
    private HPSysEnv mSysEnv = null;
    HPRoutePlanAPI routePlanAPI;
    private HFMapWidget mMapWidget = null;
    private HPMapView mMapView = null;
    private HPPOISearchAPI pPOISearchApi;
    private HPGlobalVars hp_gvp;
    /**
     * This is cleared when a pan starts and checked by jumpToS6 before it opens the next mode.
     */
    private boolean isGetAear = false;
    /**
     * This is set once the side layers' visibility has been saved into their tags, so later
     * entries do not overwrite it.
     */
    private boolean isHotClick = false;
    private boolean setKDistrictName;
    private List<HotSpot> listHotSpots;
    private InitializationBeansKey initializationBeansKey = null;
    HFLayerWidget layqh, laywz, layjsz, layjsz11, layjsz111, layTitle, layBbottom,layBbottom_,layRoadConstruction;
    private HFImageWidget imgline, imgBrowseIcon;

    private HFLabelWidget title_top_lbl;
    private HFLabelWidget title_bottom_lbl;
    private HFLabelWidget area_bottom_lbl;

    public class HMIOnPanningStartInterface implements HPMapEvent.HPOnPanningStartInterface {
        public boolean OnPanningStart() {
            Log.i("B1", "OnPanningStart");
            System.out.println("HMIOnPanningStartInterfaceHMIOnPanningStartInterface--");
            System.out.println("HMIOnPanningStartInterfaceHMIOnPanningStartInterface--");
            // Panning makes the area info stale, so isGetAear is cleared and jumpToS6 refuses to
            // open until the area is fetched again.
            istranslate = true;
            isGetAear = false;
            return false;
        }
    }

    /**
     * This is true while a pan is in progress; it is cleared on pan stop and key up.
     */
    boolean istranslate = false;

    public class HMIOnPanningStopInterface implements HPMapEvent.HPOnPanningStopInterface {
        public int OnPanningStop() {
            Log.i("B1", "OnPanningStop");
            istranslate = false;
            System.out.println("HMIOnPanningStopInterfaceHMIOnPanningStopInterface--");
            System.out.println("HMIOnPanningStopInterfaceHMIOnPanningStopInterface--");
            HFModesManager.sendMessage(null, 10022, 0, null);
            return 0;
        }
    }

    public class HmiOnKeyDownInterface implements HPMapEvent.HPOnKeyDownInterface {
        public int OnKeyDown(HFWidgetEvent.HFWidgetEventArgument arg0) {
            System.out.println("OnKeyDownOnKeyDown");
            return 0;
        }
    }

    public class HmiOnKeyUpInterface implements HPMapEvent.HPOnKeyUpInterface {

        @Override
        public int OnKeyUp(HFWidgetEvent.HFWidgetEventArgument arg0) {
            System.out.println("OnKeyUpOnKeyUpOnKeyUpOnKeyUp");
            // This ends a key-driven move the same way a pan stop does, but unlike pan start it
            // leaves isGetAear unchanged.
            istranslate = false;
            HFModesManager.sendMessage(null, 10022, 0, null);
            return 0;
        }
    }

    /**
     * Shows one hot spot according to its type and returns whether anything was shown.
     */
    private boolean showHotSpot(HotSpot hotSpot, boolean shouldMoveMap) {
        boolean retVal = false;
        long x = 0;
        long y = 0;

        // The case labels are the values the switch table holds for each type's ordinal, not the
        // ordinals themselves; a type the table maps to any other value falls to default and
        // nothing is shown.
        switch ($SWITCH_TABLE$com$cld$navicm$hotspot$HotSpot$HotSpotType()[hotSpot.getType().ordinal()]) {
            // 车友
            case 2:
                enterHotSpotMode();
                final CldKUserInfo kUserInfo = (CldKUserInfo) hotSpot.getData();
                if (kUserInfo != null) {
                    setKDistrictName = false;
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
                CldNorvitiaApi.showNorvitiaVideo(itsInfo);
                retVal = true;
                break;
            default:
                retVal = false;
        }
        // The map is recentered only when a hot spot was shown and the caller asked for it; x and
        // y come from the matching case.
        if (retVal && shouldMoveMap) {
            HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
            wPoint.setX(x);
            wPoint.setY(y);
            mMapView.setCenter(1, wPoint);
            mMapWidget.update(true);
        }
        // This runs whether or not a hot spot was shown.
        setArrowHeight();
        return retVal;
    }

    private void showHotSpot(List<HotSpot> list, boolean shouldMoveMap) {
        // A null or empty list returns before the previous selection is cleared.
        if (list == null || list.size() <= 0) {
            return;
        }
        currentCldEventBean = null;
        currentCldEventInfor = null;
        kUserInfo = null;
        listHotSpots = list;
        // A single hot spot is shown at once. Several open a chooser, and the pick comes back
        // through OnAlertSelectId with id 53.
        if (1 == list.size()) {
            showHotSpot(list.get(0), shouldMoveMap);
        } else {//显示多个Icon
            updateDistrictOrPoiName(2, null, null, -1);
            HMIModeUtils.showAlert(getContext(), "你要查看的是", null, listHotSpots.toArray(), this, 53, -1, true);
        }
    }

    /**
     * Hides the side layers and laywz while a hot spot is displayed.
     */
    private void enterHotSpotMode() {
        if (!isHotClick) {
            // Visibility is saved into the tags only on the first entry, because saving again on a
            // later entry would record the already-hidden state.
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
     * Hides the bottom info layers, shows laywz again and hands the side layers to
     * disIsDisplayJsz.
     */
    private void leaveHotSpotMode() {
        layBbottom.setVisible(false);
        layBbottom_.setVisible(false);
        layRoadConstruction.setVisible(false);
        laywz.setVisible(true);
        disIsDisplayJsz();
    }

    /**
     * Fills the bottom panel with the fellow's name, speed, charm value, area and distance. The
     * hot spot's data must be a non-null CldKUserInfo.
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
        getPoiInfor(wPoint, 3, -1);
        HPDefine.HPWPoint cPoint = new HPDefine.HPWPoint();
        sysEnv.getMapView().getCenter(0, cPoint);
        HPMathAPI mathAPI = sysEnv.getMathAPI();
        // This is the distance in meters from the fellow to the map center; both points are
        // truncated to int first.
        float distance = (float) mathAPI.getLengthByMeter((int) kUserInfo.Position.X, (int) kUserInfo.Position.Y,
                (int) cPoint.getX(), (int) cPoint.getY());
        if (lblName != null) {
            if (!TextUtils.isEmpty(kUserInfo.BaseInfo.UserName)) {
                lblName.setText(kUserInfo.BaseInfo.UserName);
                // The title label is updated only while it is visible.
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
            // getDefaultImgData must hold an Integer here, or the cast throws.
            HMIModeUtils.setWidgetDrawable(imgKDistanse, ((Integer) hotSpot.getDefaultImgData()).intValue());
            lblDistanse.setText(NaviAppUtil.meterDisToString((int) distance, false));
        }
    }

    /**
     * Fetches the system APIs and map view and registers the map event handlers; it always returns
     * true.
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
            // mMapView stays null without a map widget, and initControls dereferences it, so a map
            // widget must exist before initControls runs.
            mMapView.setCursorMode(1);
        }
        hmiGvp = (HMIModeUtils.HMIGlobalVars) mSysEnv.getHmiGvp();
        routePlanAPI = sysEnv.getRoutePlanAPI();
        initializationBeansKey = HMIModeUtils.initializationBeansKey;
        hp_gvp = mSysEnv.getGlobalVars();
        // This hooks this mode's pan, key, touch and gesture handlers onto the map event object
        // from the global vars.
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

    protected class OnToucnListener implements HPMapEvent.HPOnToucnInterface {

        public boolean OnTouch(HFWidgetEvent.HFWidgetEventArgument event) {
            // Only events of subtype 2 refresh the map; false is returned in every case.
            if (event.getEventSubtype() == 2) {
                HMIModeUtils.updateMap();
            }
            return false;
        }
    }

    private void jumpToS6() {
        getContext();
        // The next mode opens only with current area info and no pan in progress; otherwise a
        // toast is shown instead.
        if (isGetAear && !istranslate) {
            Intent intent = new Intent(getActivity(), CM_Mode_S6.class);
            System.out.println("3333333333333333333333333");
            HPDefine.HPWPoint cPoint = new HPDefine.HPWPoint();
            mMapView.getCenter(2, cPoint);
            boolean isExistPoi = NaviAppCtx.isOfflineMapExist(cPoint, null);
            String poiStr = title_bottom_lbl.getText().toString();
            System.out.println("WIDGET_ID_IMG_BGBBOTTOM--isExistPoi--" + isExistPoi);
            if (isExistPoi) {
                intent.putExtra("addr", area_bottom_lbl.getText().toString());
                if (!TextUtils.isEmpty(poiStr)) {
                    if (!TextUtils.isEmpty(crossRoadsName) && poiStr.contains(crossRoadsName)) {
                        // This keeps only the text after the first "-", so "A-B" gives "B"; with
                        // no "-", indexOf returns -1 and the whole string is kept.
                        intent.putExtra("poiNmame", poiStr
                                .substring(poiStr.indexOf("-") + 1));
                    } else {
                        intent.putExtra("poiNmame", poiStr);
                    }
                } else {
                    // This branch is reached only with an empty poiStr, so the name comes from
                    // NaviAppUtil.getPoiName.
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
                    // Without a POI name no mode is opened; the POI info is requested again
                    // instead.
                    HMIModeUtils.switchToOfflineOrOnLine(isExistPoi);
                    getPoiInfor(null, 1, -1);
                }
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.getdatestring), Toast.LENGTH_SHORT).show();
        }
    }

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
        // The view mode selects the imgDH drawable and decides below whether imgDH and btnFuck are
        // enabled.
        int viewModeId = mMapView.getViewMode();
        int position = hmiGvp.position;

        // A position of -1 means there is no result list, so the switch layer and the title layer
        // are hidden.
        if (position == -1) {
            if (layqh != null)
                layqh.setVisible(false);
            if (imgDH != null)
                HMIModeUtils.setWidgetDrawable(imgDH, 40860);
            HMIModeUtils.initLayer(24, this, "layTitle", false);
        } else {
            int maxNum = getPoiTatal();
            if (maxNum > 1) {
                // The low three decimal digits of position are the index within the result list.
                // With 3 results, position 2002 gives index 2, the last one, so only "previous"
                // stays enabled.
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
                // With one result or none, neither "previous" nor "next" is enabled.
                HMIModeUtils.initControl(3, this, "btnBefore", listener, true, false);// 上一条
                HMIModeUtils.initControl(5, this, "btnAfter", listener, true, false);// 下一条
            }
            if (imgDH != null) {
                // View modes other than 0, 1 and 2 leave the drawable unchanged.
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
            if (viewModeId != 2) {
                imgDH.setEnabled(true);
                btnFuck.setEnabled(true);
            } else {
                // In view mode 2 the two controls are disabled only while a result position is
                // set.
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

        // displayKFellowInfo and jumpToS6 read these labels, so neither may run before
        // initControls.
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
        // This counts how often this mode has been initialized, stored as a string under "B1"; the
        // first time stores "1".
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
        layOfflineMaps = HMIModeUtils.findLayerByName(this, "layOfflineMaps");
        // layOfflineMaps is used without a null check, so the layout must contain it; it is hidden
        // before displayOfflineContext runs.
        layOfflineMaps.setVisible(false);
        displayOfflineContext();

        HMIModeUtils.initControl(38, this, "btnKeyCall", listener, true, true);

        zoomIn = (HFButtonWidget) HMIModeUtils.findWidgetByName(this, "btnZoomIn");
        zoomOut = (HFButtonWidget) HMIModeUtils.findWidgetByName(this, "btnZoomOut");
        imgZoomIn = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgZoomIn");
        imgZoomOut = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgZoomOut");
    }
}
