package com.belbetra.navicm.appframe;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StyleSpan;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import com.belbetra.cm.navi.ui.utils.CldRouteUtil;
import com.belbetra.cm.online.api.CldCallNaviUtil;
import com.belbetra.cm.online.api.CldKtmcUtil;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.activity.CM_Mode_M22;
import com.belbetra.navicm.activity.CldModeB1;
import com.belbetra.navicm.activity.CldModeB2;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.hotspot.HotSpotHelper;
import com.belbetra.navicm.util.CustomToast;
import hmi.mapctrls.HPMapControl;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPLocAPI;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

public class HMIModeUtils {

    /**
     * Shared settings bean that the click handlers flip in place, such as the 3D, details and K
     * flags.
     */
    public static InitializationBeansKey initializationBeansKey = new InitializationBeansKey();

    private static boolean isShowToast = true;

    /**
     * These hold map view modes 0, 1 or 2, not mode widget ids. lastModeId is what the 2D/3D
     * toggle returns to.
     */
    public static int currentModeId = 0;
    public static int lastModeId = 0;

    private static Object lockObject = new Object();

    /**
     * This starts at 0, so a first zoomMapTip call already at scale index 0 shows no tip.
     */
    private static int lastProportion = 0;

    /**
     * Raised by touch zoom handling and cleared by every zoomMapTip call.
     */
    public static boolean isTouchMap = false;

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
                switch(eViewMode) {
                case 0:
                    drawableId = 140;
                    break;
                case 1:
                    // Heading picks one of 36 images in steps of 10, shifted by 270 degrees. For
                    // direction 45: (45+270)%360 = 315, integer division and multiplication give
                    // 310, so the id is 460. For directions 0..359 the result lies in 150..500.
                    drawableId = 150 + (currentPosition.getDirection() + 270) % 360 / 10
                    * 10;
                    break;
                case 2:
                    // This uses the same heading arithmetic as view mode 1 with base 340. For
                    // direction 45 it gives 650, and for directions 0..359 the result lies in
                    // 340..690.
                    drawableId = 340 + (currentPosition.getDirection() + 270) % 360 / 10
                    * 10;
                    break;
                default:
                    break;
                }

                setWidgetDrawable(pCtrl, drawableId);
            }

            // Drive mode 2 leaves this second image as it is.
            if (pMapView.getDriveMode() != 2) {
                int i = 0;
                HPDefine.HPIntResult iGPRMC = new HPDefine.HPIntResult();
                HPLocAPI pLocApi = sysEnv.getLocAPI();
                pLocApi.getLastInfo(null, iGPRMC, null, null, null, null);
                // Only a value of exactly 1 selects 140. Every other value, including 0, selects
                // 300.
                if (iGPRMC.getData() == 1) {
                    i = 140;
                } else {
                    i = 300;
                }
                HFImageWidget pCtrl = (HFImageWidget) findWidgetById(pobjMode, 100221);
                if (null != pCtrl) setWidgetDrawable(pCtrl, i);
            }
        }
    }

    public static boolean onCommClickHandler(HFModeFragment pobjMode,
            int in_lCtrlID, final HPSysEnv sysEnv, final Resources resources, Application application) {

        HPMapView pMapView = sysEnv.getMapView();
        HPMapControl mapControl = sysEnv.getGlobalVars().getMapControl();

        HFButtonWidget zoomIn = (HFButtonWidget) findWidgetById(pobjMode, 1000);
        HFButtonWidget zoomOut = (HFButtonWidget) findWidgetById(pobjMode, 1001);
        HFImageWidget imgZoomIn = (HFImageWidget) findWidgetById(pobjMode, 1002);
        HFImageWidget imgZoomOut = (HFImageWidget) findWidgetById(pobjMode, 1003);
        switch (in_lCtrlID) {
            case 1000:

                mapControl.zoomIn();
                // Case 1001 reuses this variable by plain assignment. A switch body is one scope,
                // so wrapping this case in braces would stop case 1001 from compiling.
                HotSpotHelper hotSpotHelper = HotSpotHelper.getInstance(HFModesManager.getCurrentMode().getApplication());
                hotSpotHelper.zoomInOrOut( pMapView.getScaleIndex() );
                // Scale index 0 is the zoom-in limit. The zoom-out image is reset below because
                // one step in always leaves room to zoom out.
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
                updateMap();
                keep3DOrNon3DValue();
                break;
            case 1001:
                mapControl.zoomOut();
                hotSpotHelper = HotSpotHelper.getInstance(HFModesManager.getCurrentMode().getApplication());
                hotSpotHelper.zoomInOrOut( pMapView.getScaleIndex() );
                // getMaxScaleIndex() is the zoom-out limit. The zoom-in image is reset below for
                // the same reason as in case 1000.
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
            case 1005: {
                CldCallNaviUtil cldCallNaviUtil = CldCallNaviUtil.getInstance(pobjMode);
                CldLog.i("Akey", pobjMode+"点击一键通");
                cldCallNaviUtil.aKeyCallStart(application);
            }
            break;
            case 10010: // 2D/3D切换
                final HFMapWidget mMapWidget_ = pobjMode.getMapWidget();
                final HPMapView mMapView_ = mMapWidget_.getMapView();
                // This reads the mode from the map view rather than the static field, so view
                // changes made elsewhere are picked up before toggling.
                currentModeId = mMapView_.getViewMode();
                HFImageWidget img_dh = (HFImageWidget) HMIModeUtils.findWidgetByName(pobjMode, "imgDH");
                HFButtonWidget btnFuck = (HFButtonWidget) HMIModeUtils.findWidgetByName(pobjMode, "btnFuck");
                HMIGlobalVars hmiGvp_ = (HMIGlobalVars) sysEnv.getHmiGvp();
                int position = hmiGvp_.position;
                if (currentModeId != 2) {
                    // lastModeId is saved only when entering mode 2, so leaving mode 2 restores
                    // the earlier mode 0 or 1. If the map is already in mode 2 on the first click,
                    // it returns to the default 0.
                    lastModeId = currentModeId;
                    currentModeId = 2;
                    mMapView_.setViewMode(currentModeId);
                    initializationBeansKey.setIs3DViewValue(true);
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
                        // This branch already updated the map widget, so it breaks here to skip
                        // the shared update below.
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
                    // The checkbox and the flag both take the negation of the old value, so they
                    // stay equal. Swapping these two lines would leave the checkbox showing the
                    // old value.
                    if (null != rd) rd.setChecked(!initializationBeansKey.isDetatilsValue());
                    initializationBeansKey.setDetatilsValue(!initializationBeansKey.isDetatilsValue());

                    CldKtmcUtil.getInstance().setBlDisplayREIcon(initializationBeansKey.isDetatilsValue());

                    // 10000 is the same message updateMap() sends, used here to redraw with the
                    // new setting.
                    HFModesManager.getCurrentMode().sendEmptyMessage(
                            10000);
                }
                break;
            case 10022: // 卫星地图
            {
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
                final HFLayerWidget layFunction_ = findLayerById(pobjMode, 10022);
                layFunction_.setVisible(false);
                final HFLayerWidget laySatellite_ = findLayerByName(pobjMode, "laySatellite");
                laySatellite_.setVisible(true);
                if (pobjMode != null) {
                    // These casts depend on getName() matching the concrete class. A mode named
                    // "B1" that is not a CldModeB1 throws ClassCastException.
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
            case 10030:
                HFCheckBoxWidget rdKfriend = (HFCheckBoxWidget) findWidgetById(pobjMode, in_lCtrlID);
                if (10030 == in_lCtrlID) {
                    if (null != rdKfriend) rdKfriend.setChecked(!initializationBeansKey.isKValue());
                    initializationBeansKey.setKValue(!initializationBeansKey.isKValue());

                    HFModesManager.getCurrentMode().sendEmptyMessage(
                            10000);
                }
                break;
            case 10020:
            case 10021:{
                Intent intent = new Intent(pobjMode.getContext(), CM_Mode_M22.class);
                HMIGlobalVars hmiGvp = (HMIGlobalVars) sysEnv.getHmiGvp();
                hmiGvp.currentPosition.setX(0);
                hmiGvp.currentPosition.setY(0);
                if(pobjMode.getName().equals("B1")){
                    intent.putExtra("fromMode", "B1");
                    CldModeB1 b1 = (CldModeB1) pobjMode;
                    // Only the first element of the array is used, and an empty or null string
                    // adds no extra. The receiver must read the key spelled exactly "poiNmame".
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
            case 10013:
            case 10014:
            case 10015: {
                // This case is paired with 10016/10017. Hiding here stops timer task 0 and showing
                // there restarts it, so changes must keep both sides matching.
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
        // Every branch falls through to false, whichever control was clicked.
        return false;
    }

    public static void updateMap() {
        HFModesManager.sendMessage(null,10000,null,null);
    }

    /**
     * Posts the zoom-button refresh to the UI thread. Nothing happens when updates are cancelled
     * or there is no current mode, and the mode's context must be an Activity for the cast to
     * hold.
     */
    public static void updateInAndOut(final HPSysEnv sysEnv) {
        final HFModeWidget modeWidget = HFModesManager.getCurrentMode();
        if (!HFMapWidget.isCancelUpdate()) {
            if (modeWidget != null) {

                Activity act = (Activity) modeWidget.getContext();
                if (null != act) {
                    act.runOnUiThread(new Runnable() {
                        public void run() {
                            // The lock serialises these posted runnables, so two refreshes cannot
                            // interleave their enable and drawable changes.
                            synchronized (lockObject) {
                                HPMapView pMapView = sysEnv.getMapView();
                                final HFBaseWidget inWidget = modeWidget.findWidgetById(1000);
                                final HFBaseWidget outWidget = modeWidget.findWidgetById(1001);

                                final HFBaseWidget imgInWidget = modeWidget.findWidgetById(1002);
                                final HFBaseWidget imgOutWidget = modeWidget.findWidgetById(1003);
                                final HFBaseWidget scaleWidget = modeWidget.findWidgetById(201301061);

                                // If any of the five widgets is missing, the refresh is skipped
                                // entirely, so modes without a scale widget never get their
                                // buttons updated here.
                                if (inWidget == null || outWidget == null || imgInWidget == null || imgOutWidget == null || scaleWidget == null) {
                                    return;
                                }

                                if (scaleWidget != null) {
                                    scaleWidget.update();
                                }

                                // The maximum is tested before 0. If the maximum index were ever
                                // 0, the zoom-out branch would win.
                                if (pMapView.getScaleIndex() == pMapView.getMaxScaleIndex()) {
                                    // The flag latches after the first refresh at a limit, so
                                    // disabling happens once per arrival. It is set back to true
                                    // only when the scale is strictly between the limits.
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
     * Synchronous counterpart to updateInAndOut that sets both buttons every time. Nothing changes
     * unless both buttons exist.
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
     * Tips are shown only after a touch zoom, and only when the scale reaches a limit it was not
     * at on the previous call. Repeated calls at the same limit stay silent.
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
        // The flag is cleared and the scale recorded on every call, touched or not, so the next
        // touch compares against the latest scale.
        isTouchMap = false;
        lastProportion = pMapView.getScaleIndex();
    }

    /**
     * Only the first occurrence of highlightContent is styled, and a missing match returns the
     * text unstyled. highlightFont is a Typeface style such as Typeface.BOLD, passed straight to
     * StyleSpan.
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

    public static String getDistrictName(HPSysEnv sysEnv, int in_lDistrictID) {
        int districtId = in_lDistrictID;
        String districtName = "";
        HPPOISearchAPI.HPPSDistrictInfo districtInfo = new HPPOISearchAPI.HPPSDistrictInfo();
        int result = sysEnv.getPOISearchAPI().getDistrictInfo(districtId, districtInfo, null);
        // Any nonzero result returns an empty name rather than null.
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
        int districtId = pPOISearchApi.getCurrentDistrictID();
        return districtId;
    }

    /**
     * 设置当前行区ID
     */
    public static void setCurrentDistrictId(HPSysEnv sysEnv, int districtId) {
        HPPOISearchAPI pPOISearchApi = sysEnv.getPOISearchAPI();
        pPOISearchApi.setCurrentDistrictID(districtId);
    }

    /**
     * This performs the same lookup as getDistrictName, with the same empty result on failure.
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
     * Renames the passed record in place, so callers holding it see the replaced name afterwards.
     */
    public static String getNaviIDRecordName(HPPOISearchAPI.HPPSDistrictInfo record) {
        // The id is narrowed from long to int before being matched.
        int recid = (int) record.getID();
        // Only top-level records, those with parent ID 0, get their names replaced, and only for
        // these two ids. All other records keep the stored name.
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

}
