/*
 * Shows the route-planning screen with shortcuts for picking a point, going home, going to the
 * company, common places, history and friend guidance, and starts drive-route calculation from
 * them. onInit wires data, the click listener, the bound widgets and the message listener in that
 * order. refreshView reloads the home and company entries from OffenUsedManager and toggles their
 * labels. Tapping home or company routes to the stored point or, when none is set, opens a point
 * picker whose OnPoiSelectedListner stores the pick under the index kept in operateType.
 * Route-plan results arrive as messages, and onCancel aborts the plan.
 */
package com.belbetra.cm.ui.port.mode;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.favorites.mode.CldModeM4A;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.callnavi.CldCallNaviUtil;
import com.belbetra.cm.util.control.CldEditDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.setting.CldComAddressUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.favorites.OffenUsedManager;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.List;

/**
 * 
 * 描述：算路主界面
 * 
 */
public class CldModeR4 extends BaseHFModeFragment implements CldProgress.CldProgressListener {

    /**
     * Widget ids passed to bindControl; the click listener switches on these same values, so each
     * must stay unique within this mode.
     */
    private final int             WIDGET_ID_BTN_POINT         = 1;
    private final int             WIDGET_ID_BTN_HOME          = 2;
    private final int             WIDGET_ID_BTN_COMPANY       = 3;
    private final int             WIDGET_ID_BTN_COMMONPLACE   = 4;
    private final int             WIDGET_ID_BTN_HISTORY       = 5;
    private final int             WIDGET_ID_BTN_KFRIENDS      = 6;

    private Resources             mReources                   = null;
    private HMIONCtrlClickListener mClickListener             = null;
    private HFButtonWidget        btnHome;
    private HFButtonWidget        btnCompany;
    private HFLabelWidget        lblHome;
    private HFLabelWidget        lblSet;
    private HFLabelWidget        lblCompany;
    private HFLabelWidget        lblSet1;

    private HFButtonWidget        btnKFriends;
    private HFButtonWidget        btnCommonPlace;

    /**
     * Index of the entry being set, "0" for home or "1" for company, written by the click listener
     * and parsed later by the selection and edit-dialog callbacks; it stays null until either
     * button has been pressed.
     */
    private String                operateType;
    private FavoritePoiInfo       home_pOffenUsed;
    private FavoritePoiInfo       commpany_OffenUsed;
    /**
     * Upper bound passed to getAllOffenUsedInfos; refreshView reads only indexes 0 and 1 of the
     * result.
     */
    private int                   maxCount                    = 5;

    /**
     * initLayers must run before initControls, because the controls are bound with mClickListener,
     * which initLayers creates; calling them in the other order would pass null to bindControl.
     */
    @Override
    protected boolean onInit() {
        initData();
        initLayers();
        initControls();
        setOnMessageListener(new HMIOnMessageListener());
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        CldModeUtils.initCommonLandControls(this.getCurrentMode(), mClickListener);
        bindControl(WIDGET_ID_BTN_POINT, "btnPoint", mClickListener);
        bindControl(WIDGET_ID_BTN_HOME, "btnHome", mClickListener);
        bindControl(WIDGET_ID_BTN_COMPANY, "btnCompany", mClickListener);
        bindControl(WIDGET_ID_BTN_COMMONPLACE, "btnCommonPlace", mClickListener);
        bindControl(WIDGET_ID_BTN_HISTORY, "btnHistory", mClickListener);
        bindControl(WIDGET_ID_BTN_KFRIENDS, "btnKFriends", mClickListener);
        btnHome = getButton(WIDGET_ID_BTN_HOME);
        btnCompany = getButton(WIDGET_ID_BTN_COMPANY);
        lblHome = getLabel("lblHome");
        lblSet = getLabel("lblSet");
        lblCompany= getLabel("lblCompany");
        lblSet1= getLabel("lblSet1");
        btnKFriends = getButton("btnKFriends");
        btnCommonPlace = getButton("btnCommonPlace");
        // Caches the system environment in the inherited sysEnv field before refreshView fills the
        // buttons and labels.
        sysEnv = CldNvBaseEnv.getHpSysEnv();
        refreshView();

        return true;
    }

    /**
     * Updates the two count buttons, then rebuilds the home and company entries. Fresh
     * FavoritePoiInfo objects are created first, so with an empty list both entries stay unset;
     * otherwise home comes from index 0 and company from index 1.
     */
    private void refreshView() {
        btnKFriends.setText("K友指路(" + CldComAddressUtil.initData() + ")");
        btnCommonPlace.setText("常用地点(" + CldComAddressUtil.getadressdata() + ")");
        home_pOffenUsed = new FavoritePoiInfo();
        commpany_OffenUsed = new FavoritePoiInfo();
        List<FavoritePoiInfo> lis = OffenUsedManager.getInstance().getAllOffenUsedInfos(maxCount);
        for (int j = 0; j < lis.size(); j++) {
            home_pOffenUsed = lis.get(0);
            commpany_OffenUsed = lis.get(1);
        }

        // An entry counts as unset when displayName is null or empty. In that case the button text
        // is cleared and the home and set labels show in its place; otherwise the button reads the
        // go-home text and the labels are hidden.
        if (TextUtils.isEmpty(home_pOffenUsed.displayName)) {
            lblHome.setVisible(true);
            lblSet.setVisible(true);  
            btnHome.setText("");
        } else {
            btnHome.setText("回家");
            lblHome.setVisible(false);
            lblSet.setVisible(false);
        }

        // Same rule for the company entry, using lblCompany and lblSet1.
        if (TextUtils.isEmpty(commpany_OffenUsed.displayName)) {
            lblCompany.setVisible(true);
            lblSet1.setVisible(true);
            btnCompany.setText("");
        } else {
            btnCompany.setText("去公司");
            lblCompany.setVisible(false);
            lblSet1.setVisible(false);
        }

    }

    @Override
    protected boolean initLayers() {
        // The listener is created here so that it already exists when initControls binds the
        // widgets.
        mClickListener = new HMIONCtrlClickListener();
        return false;
    }

    private void initData() {
        mReources = getActivity().getResources();
    }

    /**
     * 添加常用地点
     * 
     * @param favoritePoiInfo
     *            地点信息
     */
    private void setOfftenUse(FavoritePoiInfo favoritePoiInfo, int operType, int operateType) {
        // Only 0 (home) and 1 (company) are written to OffenUsedManager; any other operateType
        // skips the store but still refreshes the view.
        if (operateType == 0 || operateType == 1) {
            OffenUsedManager.getInstance().modify(operateType, favoritePoiInfo);
        }
        refreshView();
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument eventArgument) {
        // 返回键
        if (eventArgument.eventType == HPWidgetEventType.eWidgetEventType_Key) {
            // While route planning shows progress, back cancels
            // the plan and consumes the event. Otherwise it goes to mode A0 but still returns
            // false.
            if (eventArgument.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK
                    && eventArgument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down) {
                if (CldProgress.isShowProgress()) {
                    CldDriveRouteUtil.cancleRoutePlan();
                    CldProgress.cancelProgress();
                    return true;
                }
                HFModesManager.returnToMode("A0");
            }
        }
        return false;
    }

    /**
     * Receives route-plan results posted to this mode: start shows a toast, success closes the
     * progress and enters navigation mode 2, and failure shows a toast built from the message.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                case 2021: { // 算路开始
                    CldUiRouteUtil.showCalStartToast(CldModeR4.this);
                    break;
                }
                case 2022: { // 算路成功
                    CldProgress.cancelProgress();
                    CldModeUtils.enterNaviGationMode(2);
                    break;
                }
                case 2023: { // 算路失败
                    CldUiRouteUtil.showCalFailToast(getContext(), msg);
                    break;
                }
                // Both 2214 and 2212 dismiss the progress; 2214 also calls
                // CldCallNaviUtil.setCallNaviBindMobile.
                case 2214: {
                    CldProgress.cancelProgress();
                    CldCallNaviUtil.setCallNaviBindMobile();
                    break;
                }
                case 2212: {
                    CldProgress.cancelProgress();
                    break;
                }
                default:
                    break;
            }
        }
    }

    protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            // Shared landscape controls are handled first; when that handler consumes the id, none
            // of the buttons below run.
            if (CldModeUtils.onCommClickLandHandler(CldModeR4.this, widget.getId(),
                    CldNvBaseEnv.getHpSysEnv(), mReources, getApplication())) {
                return;
            }
            
            // Clears any POI selection callback left from an earlier pick before this click is
            // handled.
            CldPoiSearchUtil.setmPoiSelectedListner(null);

            // homestate and commpanystate are true when the entry is missing or has no display
            // name, which means the tap opens the picker instead of routing.
            boolean homestate = (home_pOffenUsed == null || TextUtils
                    .isEmpty(home_pOffenUsed.displayName)) ? true : false;
            boolean commpanystate = (commpany_OffenUsed == null || TextUtils
                    .isEmpty(commpany_OffenUsed.displayName)) ? true : false;

            switch (widget.getId()) {

                case WIDGET_ID_BTN_POINT: // 选点
                    HFModesManager.createMode(CldModeM4A.class);
                    break;
                case WIDGET_ID_BTN_HOME: // 回家
                    operateType = "0";
                    if (homestate) {
                        // With no home set, the picker is opened with code 5 and CldModeF34 is
                        // added with FromMode "Home"; the chosen POI comes back through
                        // OnPoiSelectedListner, which stores it at index 0.
                        CldModeUtils.getPointFromS1H(getContext(),5, new OnPoiSelectedListner());

                        Intent intent = new Intent();
                        intent.putExtra("FromMode", "Home");
                        HFModesManager.addMode(intent, CldModeF34.class);
                    }else {
                        HPRoutePlanAPI.HPRPPosition destPos = new HPRoutePlanAPI.HPRPPosition();
                        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
                        // The stored longitude and latitude are cast to long for the route point,
                        // dropping any fraction: a stored longitude of 1234.9 becomes x = 1234.
                        // OnPoiSelectedListner fills location from the picker's own x and y, so
                        // both sides use the same units.
                        point.x = (long) home_pOffenUsed.location.longitude;
                        point.y = (long) home_pOffenUsed.location.latitude;
                        destPos.setPoint(point);
                        destPos.uiName = home_pOffenUsed.displayName;
                        CldDriveRouteUtil.calRoute(destPos);
                        // Records the route's end point as a stored address in CldNvStatistics.
                        CldNvStatistics.mRoute.EndPOIType = 0;
                        CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_ADDRESS;
                    }
                    break;
                case WIDGET_ID_BTN_COMPANY: // 去公司
                    operateType = "1";
                    if (commpanystate) {
                        // The company picker uses code 6 and FromMode "Company"; the result is
                        // stored at index 1.
                        CldModeUtils.getPointFromS1H(getContext(),6, new OnPoiSelectedListner());
                        Intent intent1 = new Intent();
                        intent1.putExtra("FromMode", "Company");
                        HFModesManager.addMode(intent1, CldModeF34.class);
                    }else {
                        HPRoutePlanAPI.HPRPPosition destPos = new HPRoutePlanAPI.HPRPPosition();
                        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
                        point.x = (long) commpany_OffenUsed.location.longitude;
                        point.y = (long) commpany_OffenUsed.location.latitude;
                        destPos.setPoint(point);
                        destPos.setPoint(point);
                        destPos.uiName = commpany_OffenUsed.displayName;
                        CldDriveRouteUtil.calRoute(destPos);
                        CldNvStatistics.mRoute.EndPOIType = 0;
                        CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_ADDRESS;
                    }
                    break;
                case WIDGET_ID_BTN_COMMONPLACE: // 常用地点
                	Intent intent = new Intent();    
                    intent.putExtra("FromMode", true);  
                    intent.setClass(getContext(), CldModeR51B.class);
                    HFModesManager.createMode(intent, 0);
                    break;
                case WIDGET_ID_BTN_HISTORY: // 历史记录
                	// FromMode true makes CldModeR51 start route calculation directly when a
                	// history row is tapped, instead of handing the destination to the home-page
                	// plan.
                	Intent intent1 = new Intent();    
                    intent1.putExtra("FromMode", true);  
                    intent1.setClass(getContext(), CldModeR51.class);
                    HFModesManager.createMode(intent1, 0);
                    break;
                case WIDGET_ID_BTN_KFRIENDS: // K友指路
                    HFModesManager.createMode(CldModeR51A.class);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Progress-listener callback that aborts the pending route plan.
     */
    @Override
    public void onCancel() {
        CldDriveRouteUtil.cancleRoutePlan();

    }

    @Override
    protected String getModeName() {
        return "R4.lay";
    }

    protected class OnPoiSelectedListner implements CldPoiSearchUtil.PoiSelectedListner {
        @Override
        public void onPoiselected(PoiSelectedBean poiSelected) {

            // Returns to this mode before anything else, so a null selection still comes back here
            // before the early return.
            HFModesManager.returnToMode("R4");

            if (poiSelected == null)
                return;
            HPRoutePlanAPI.HPRPPosition destPos = new HPRoutePlanAPI.HPRPPosition();
            HPDefine.HPWPoint point = new HPDefine.HPWPoint();
            point.x = poiSelected.getPoiX();
            point.y = poiSelected.getPoiY();
            destPos.uiName = poiSelected.getPoiName();
            destPos.setPoint(point);

            // Name and address are copied only for a non-empty POI name, and location only when
            // both coordinates are positive; otherwise those fields keep the values a new
            // FavoritePoiInfo starts with.
            FavoritePoiInfo in_pOffenUsed = new FavoritePoiInfo();
            if (poiSelected.getPoiName() != null && poiSelected.getPoiName().length() > 0) {
                in_pOffenUsed.displayName = poiSelected.getPoiName();
                in_pOffenUsed.name = poiSelected.getPoiName();
                in_pOffenUsed.address = poiSelected.getDistrictName();
            }
            if (poiSelected != null && poiSelected.getPoiX() > 0 && poiSelected.getPoiY() > 0) {
                LatLng latlonTemp = new LatLng();
                latlonTemp.longitude = poiSelected.getPoiX();
                latlonTemp.latitude = poiSelected.getPoiY();
                in_pOffenUsed.location = latlonTemp;
            }

            // isExist decides the path. A result of 0 or more means the same place is already
            // stored, so the user confirms before it is deleted and rewritten at setIndex. A
            // result of -2 means the name clashes, so the edit dialog asks for another name. Any
            // other result stores the entry directly.
            int result = OffenUsedManager.getInstance().isExist(in_pOffenUsed);
            try {
                // parseInt throws NumberFormatException when operateType is still null, and the
                // catch below only logs it, so nothing is saved.
                final int setIndex = Integer.parseInt(operateType);
                // 当地址已存在的时候
                if (result >= 0) {
                    CldPromptDialog.createPromptDialog(getContext(), 
                            getString(R.string.alreadly_address), 
                            getString(R.string.countie_tips), 
                            getString(R.string.countie), 
                            getString(R.string.cancel), new CldPromptDialog.PromptDialogListener() {

                                @Override
                                public void onSure() {
                                    // Removes the matching stored copy before writing the entry at
                                    // setIndex.
                                    OffenUsedManager.getInstance().delete(in_pOffenUsed);
                                    OffenUsedManager.getInstance().modify(setIndex,in_pOffenUsed);
                                    refreshView();
                                    ToastDialog.showToast(getContext(), "设置成功!");
                                }

                                @Override
                                public void onCancel() {

                                }
                            });

                } else if (result == -2) {
                    notifyaddress(in_pOffenUsed,"该名称已存在");
                } else {
                   setOfftenUse(in_pOffenUsed, -1, setIndex);
                   ToastDialog.showToast(getContext(), "设置成功!");
                }

            } catch (NumberFormatException e) {

                CldLog.e("NumberFormatException", "error!");
            }

        }

    }
    
    /**
     * Opens an edit dialog prefilled with the current display name. Saving a different name writes
     * the entry at the index in operateType and refreshes the view; an unchanged name does
     * nothing.
     */
    private void notifyaddress(final FavoritePoiInfo out_pOffenUsed, final String title) {
        CldEditDialog.createEditDialog(getContext(), 
                CldEditDialog.DialogType.CommonAddress, 
                title, getString(R.string.save),
                getString(R.string.cancel),
                out_pOffenUsed.displayName,
                "请输入地点名",
                14,
                new CldEditDialog.EditDialogListener() {

            @Override
            public void onSure(String string, int eidttextnumber) {
                if (!out_pOffenUsed.displayName.equals(string)) {
                    out_pOffenUsed.displayName = string;

                    int result = OffenUsedManager.getInstance().modify(Integer.parseInt(operateType), out_pOffenUsed);

                    // Only the name-clash path clears the POI selection listener after saving.
                    if ("该名称已存在".equals(title)) {
                        CldPoiSearchUtil.setmPoiSelectedListner(null);
                    }

                    // A modify result of 1 is treated as success for the toast; the view refreshes
                    // either way.
                    if (result == 1) {
                        ToastDialog.showToast(getContext(), "保存成功");
                    }
                    refreshView();
                }

            }

            @Override
            public void onCancel() {

            }
        });

    }


    /**
     * On returning from the picker or list modes, the counts and the home and company entries are
     * reloaded, so changes made there show here.
     */
    @Override
    protected boolean onReEnter() {
    	btnKFriends.setText("K友指路(" + CldComAddressUtil.initData() + ")");
    	btnCommonPlace.setText("常用地点(" + CldComAddressUtil.getadressdata() + ")");
        refreshView();
        return super.onReEnter();
    }

}
