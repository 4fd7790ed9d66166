/*
 * Drives a navigation settings screen built on a three-group expandable list. Group 0 holds route
 * preference, map view, display style, mute, day/night, HUD and a switch checkbox. Group 1 holds
 * an avoid-route switch, and group 2 holds quick along-route search buttons; more search buttons
 * are bound straight from the layout. Row buttons get fixed ids and share mClickListener, so
 * onClickPrimary dispatches on id to run searches or flip route settings stored through
 * CldRoutePreUtil, while switches write their settings at once through their own listeners. On
 * close, isNeedCal compares the stored avoid-busy flag and preference with isAvoidBusy and
 * routePreference, and the route is recalculated only if either differs.
 */
package com.belbetra.cm.ui.navi.mode;

import android.content.Context;
import android.os.Message;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSwitchWidget;

import com.belbetra.cm.ui.navi.util.CldAvoidUtils;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldNavigatorManager;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.setting.CldNvSetting;
import com.belbetra.setting.CldSetting;

public class CldModeF33 extends CldModeBaseF33 {
    
    /**
     * Widget ids 22 to 33 must not clash with the base class's ids 3 to 21 given to the list-row
     * widgets, because onClickPrimary and SetNvCheckListener dispatch on the id alone.
     */
    protected final int WIDGET_ID_CHECKBOX1 = 22;
    private final int WIDGET_ID_BTN_LIST_GAS = 23;
    private final int WIDGET_ID_BTN_LIST_TOILET = 24;
    private final int WIDGET_ID_BTN_LIST_ATM = 25;
    
    private HFButtonWidget btn_list_gas;
    private HFButtonWidget btn_list_toilet;
    private HFButtonWidget btn_list_atm;
    
    private final int WIDGET_ID_BTN_MORE_GAS = 26;
    private final int WIDGET_ID_BTN_MORE_TOILET = 27;
    private final int WIDGET_ID_BTN_MORE_ATM = 28;
    private final int WIDGET_ID_BTN_MORE_PARK = 29;
    private final int WIDGET_ID_BTN_MORE_FOOD = 30;
    private final int WIDGET_ID_BTN_MORE_HOTEL = 31;
    private final int WIDGET_ID_BTN_MORE_SCENIC = 32;
    private final int WIDGET_ID_BTN_MORE_PIT = 33;


    /**
     * Binds the widgets that sit directly in the layout; list-row widgets are bound later, when
     * the adapter builds each group. The eight along-route buttons get ids 26 to 33, which
     * onClickPrimary maps to search codes. The extra complete button is bound only in portrait.
     * Returns false in every case.
     */
    protected boolean initControls() {

        setListener(mClickListener);
        bindControl(WIDGET_ID_IMG_ASHE, "imgAshes");
        // If the layout has no ListSetpoint, no adapter is set, so none of the row widgets or
        // their listeners are ever bound.
        setLst = (HFExpandableListWidget) findWidgetByName("ListSetpoint");
        if (setLst != null) {
            setLstAdapter adapter = new setLstAdapter();
            setLst.setAdapter(adapter);
        }
        bindControl(WIDGET_ID_COMPLETE, "btnComplete");
        btnComplete = getButton(WIDGET_ID_COMPLETE);
        
        // 初始化沿途搜索按钮
        bindControl(WIDGET_ID_BTN_MORE_GAS, "btngasstation1"); //加油站
        bindControl(WIDGET_ID_BTN_MORE_TOILET, "btnToilet1"); //洗手间
        bindControl(WIDGET_ID_BTN_MORE_ATM, "btnAtm1"); //ATM
        bindControl(WIDGET_ID_BTN_MORE_PARK, "btnPark"); //停车场
        bindControl(WIDGET_ID_BTN_MORE_FOOD, "btnFood"); //美食
        bindControl(WIDGET_ID_BTN_MORE_HOTEL, "btnHotel"); //酒店
        bindControl(WIDGET_ID_BTN_MORE_SCENIC, "btnScenic"); //景区
        bindControl(WIDGET_ID_BTN_MORE_PIT, "btnPit"); //维修点

        if (CldModeUtils.isPortraitScreen()) {
            bindControl(WIDGET_ID_BTN_MORE_COM, "btnComplete1");
        }

        return false;
    }
    
    protected void initData() {
        // temListener is handed to checkBox1 when group 0 is built, so it must exist before the
        // adapter first fills that group.
        temListener = new SetNvCheckListener();
    }


    class SetNvCheckListener implements HFSwitchWidget.HFOnWidgetCheckedChangeInterface {
        /**
         * resetSendMessage runs on every change, but only checkBox1's id goes on to change
         * settings.
         */
        public void onCheckedChanged(HFBaseWidget widget, boolean isChecked) {
            resetSendMessage();
            int iid = widget.getId();
            if (iid == WIDGET_ID_CHECKBOX1) {
                if (checkBox1 != null) {
                    // Stores the widget's own checked state rather than the isChecked argument;
                    // the refresh flag below is set even when checkBox1 is null.
                    CldRoutePreUtil.setShowKYou(checkBox1.getChecked());
                }
                CldSetting.put("isNeedRefreshKF", true);
            }
        }
    }
    
    /**
     * Builds rows in place: each group layout is searched by child name, ids and listeners are
     * assigned, and selected states are reloaded from stored settings every time a group is drawn.
     * There are no children, so every row is a group.
     */
    private class setLstAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        public View getGroupData(int i, View layout) {
            HFLayerWidget layer = (HFLayerWidget) layout;
            // 不可点击
            layer.setClickable(false);
            // 子控件不需要焦点时HFLayerWidget才获取焦点
            layer.setDescendantFocusability(android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS);
            if (i == 0) {
                btn_to_avoid = (HFButtonWidget) layer.findWidgetByName("btnToAvoid");
                if (btn_to_avoid != null) {
                    btn_to_avoid.setId(WIDGET_ID_BTN_TO_AVOID);
                    btn_to_avoid.setOnClickListener(mClickListener);
                    btn_to_avoid.setSelected(CldRoutePreUtil.getAvoidBusy());
                }

                btn_less = (HFButtonWidget) layer.findWidgetByName("btnLess");
                if (btn_less != null) {
                    btn_less.setId(WIDGET_ID_BTN_LESS);
                    btn_less.setOnClickListener(mClickListener);
                    // Preference 2 marks the less button and 16 the avoid-high button; any other
                    // stored value, such as 1, leaves both unselected.
                    btn_less.setSelected(CldRoutePreUtil.getPreference() == 2);
                }

                btn_avoid_high = (HFButtonWidget) layer.findWidgetByName("btnAvoidExpressway");
                if (btn_avoid_high != null) {
                    btn_avoid_high.setId(WIDGET_ID_BTN_AVOID_HIGH);
                    btn_avoid_high.setOnClickListener(mClickListener);
                    btn_avoid_high.setSelected(CldRoutePreUtil.getPreference() == 16);
                }

                // A value of 0, 1 or 2 selects exactly one of the three view buttons below; any
                // other value selects none.
                int autoZoomLevel = CldNavigatorManager.getNavigatorAngleView();

                btnAvoid = (HFButtonWidget) layer.findWidgetByName("btnAvoid");
                btnAvoid.setId(WIDGET_ID_BTN_NORTH_2D);
                btnAvoid.setOnClickListener(mClickListener);
                btnAvoid.setSelected(autoZoomLevel == 0);

                btnPriority = (HFButtonWidget) layer.findWidgetByName("btnPriority");
                btnPriority.setId(WIDGET_ID_BTN_TURN_2D);
                btnPriority.setOnClickListener(mClickListener);
                btnPriority.setSelected(autoZoomLevel == 1);

                btn3d = (HFButtonWidget) layer.findWidgetByName("btn3d");
                btn3d.setId(WIDGET_ID_BTN_TURN_3D);
                btn3d.setOnClickListener(mClickListener);
                btn3d.setSelected(autoZoomLevel == 2);

                btnSwitch = (HFButtonWidget) layer.findWidgetByName("btnConcise");
                btnSwitch.setId(WIDGET_ID_CONCISE);
                btnSwitch.setOnClickListener(mClickListener);

                btnSwitch1 = (HFButtonWidget) layer.findWidgetByName("btnConcise1");
                btnSwitch1.setId(WIDGET_ID_CONCISE1);
                btnSwitch1.setOnClickListener(mClickListener);

                btnProportional = (HFButtonWidget) layer.findWidgetByName("btnDetailed");
                btnProportional.setId(WIDGET_ID_SAFETY);
                btnProportional.setOnClickListener(mClickListener);

                btnProportional1 = (HFButtonWidget) layer.findWidgetByName("btnDetailed1");
                // Both detailed buttons share WIDGET_ID_SAFETY, so a click on either is handled
                // the same way.
                btnProportional1.setId(WIDGET_ID_SAFETY);
                btnProportional1.setOnClickListener(mClickListener);

                // 静音

                btnSilence = (HFCheckBoxWidget) layer.findWidgetByName("CheckBox2");
                btnSilence.setId(WIDGET_ID_SILENCE);
                btnSilence.setOnClickListener(mClickListener);
                // Reads btnSilence's state rather than isChecked, keeps isSilence in step with the
                // mute setting and refreshes through updateView(1). The mute event is reported
                // only when muting, not when unmuting.
                btnSilence.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
                    @Override
                    public void onCheckedChanged(HFBaseWidget widget, boolean isChecked) {
                        if (btnSilence.getChecked()) {
                            isSilence = true;
                            CldNvSetting.setMute(true);
                            updateView(1);
                            onEvent("eNavi_ReportMode_Event", "eNavi_Report_M_Mute");
                        } else {
                            isSilence = false;
                            CldNvSetting.setMute(false);
                            updateView(1);
                        }
                    }
                });
                // updateView(1) also runs here, not only on a change, so it runs every time this
                // row is built.
                updateView(1);
                // 2 selects Day, 1 Night and 0 Automatic; the three buttons are kept exclusive
                // only through this single stored value.
                int dayNightMode = CldNvSetting.getNaviDayNightMode();

                btnDay = (HFButtonWidget) layer.findWidgetByName("btnDay");
                btnDay.setSelected(dayNightMode == 2);
                btnDay.setId(WIDGET_ID_DAY);
                btnDay.setOnClickListener(mClickListener);

                btnNight = (HFButtonWidget) layer.findWidgetByName("btnNight");
                btnNight.setSelected(dayNightMode == 1);
                btnNight.setId(WIDGET_ID_NIGHT);
                btnNight.setOnClickListener(mClickListener);

                btnAutomatic = (HFButtonWidget) layer.findWidgetByName("btnAutomatic");
                btnAutomatic.setSelected(dayNightMode == 0);
                btnAutomatic.setId(WIDGET_ID_AUTO);
                btnAutomatic.setOnClickListener(mClickListener);

                btnHud = (HFButtonWidget) layer.findWidgetByName("btnHud");
                btnHud.setId(WIDGET_ID_HUD);
                btnHud.setOnClickListener(mClickListener);

                checkBox1 = (HFCheckBoxWidget) layer.findWidgetByName("CheckBox1");
                checkBox1.setChecked(CldRoutePreUtil.getShowKYou());
                checkBox1.setId(WIDGET_ID_CHECKBOX1);
                // checkBox1's changes go to temListener, which recognises it by the id set just
                // above.
                checkBox1.setOnCheckedChangeListener(temListener);
            } else if (i == 1) {
                // The avoid-route switch writes to CldAvoidUtils on every change and has no id of
                // its own, so it never reaches onClickPrimary.
                HFCheckBoxWidget tmpCheckBox = (HFCheckBoxWidget) layer.findWidgetByName("CheckBox3");
                tmpCheckBox.setChecked(CldAvoidUtils.getAvoidRouteSwitch());
                tmpCheckBox.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {

                    @Override
                    public void onCheckedChanged(HFBaseWidget widget, boolean flag) {
                        CldAvoidUtils.setAvoidRouteSwitch(flag);
                    }

                });
            } else if (i == 2) {
                CldLog.i(TAG, "getGroupData-- i == 2 加油站");
                // List search buttons get ids 23 to 25 and share cases in onClickPrimary with the
                // matching along-route buttons.
                btn_list_gas = (HFButtonWidget) layer.findWidgetByName("btngasstation");
                btn_list_gas.setId(WIDGET_ID_BTN_LIST_GAS);
                btn_list_gas.setOnClickListener(mClickListener);
                btn_list_toilet = (HFButtonWidget) layer.findWidgetByName("btnToilet");
                btn_list_toilet.setId(WIDGET_ID_BTN_LIST_TOILET);
                btn_list_toilet.setOnClickListener(mClickListener);
                btn_list_atm = (HFButtonWidget) layer.findWidgetByName("btnAtm");
                btn_list_atm.setId(WIDGET_ID_BTN_LIST_ATM);
                btn_list_atm.setOnClickListener(mClickListener);

                // 初始化沿途搜索按钮
                btn_list_more = (HFButtonWidget) layer.findWidgetByName("btnMore");
                btn_list_more.setId(WIDGET_ID_BTN_LIST_MORE);
                btn_list_more.setOnClickListener(mClickListener);
                
            } else if (i == 2) {
                CldLog.i(TAG, "getGroupData-- i == 2 完成按钮");
                if (CldModeUtils.isPortraitScreen()) {
                    btnComplete = (HFButtonWidget) layer.findWidgetByName("btnComplete");
                    btnComplete.setId(WIDGET_ID_COMPLETE);
                    btnComplete.setOnClickListener(mClickListener);
                }
            }
            return layout;
        }

        public View getChildData(int groupPosition, int childPosition, View layout) {
            return null;
        }

        public int getGroupCount() {
            // Fixed at three groups, indexes 0 to 2, matching the branches in getGroupData.
            return 3;
        }

        public int getChildCount(int groupPosition) {
            return 0;
        }

    }
    
    public void onResume() {
        // Any progress indicator still showing is cancelled before the base resume runs.
        if (CldProgress.isShowProgress()) {
            CldProgress.cancelProgress();
        }
        super.onResume();
    }

    /**
     * Search buttons call searchNearOverLay with a category code, report an event and return true;
     * the three toggles change settings and, like unknown ids, return false. Example: a tap on the
     * toilet button in the list (24) or along the route (27) calls searchNearOverLay(1002) either
     * way.
     */
    public boolean onClickPrimary(HFBaseWidget widget) {
        int id = widget.getId();
        switch (id) {
            case WIDGET_ID_BTN_LIST_GAS:
            case WIDGET_ID_BTN_MORE_GAS:
                searchNearOverLay(1000);
                onEvent("eNavi_WaySearch_Event","eNavi_WS_GAS");
                return true;
            case WIDGET_ID_BTN_LIST_TOILET:
            case WIDGET_ID_BTN_MORE_TOILET:
                searchNearOverLay(1002);
                onEvent("eNavi_WaySearch_Event","eNavi_WS_Toilet");
                return true;
            case WIDGET_ID_BTN_LIST_ATM:
            case WIDGET_ID_BTN_MORE_ATM:
                searchNearOverLay(1003);
                onEvent("eNavi_WaySearch_Event","eNavi_WS_ATM");
                return true;
            case WIDGET_ID_BTN_MORE_PARK:
                searchNearOverLay(1001);
                onEvent("eNavi_WaySearch_Event","eNavi_WS_Park");
                return true;
            case WIDGET_ID_BTN_MORE_FOOD:
                searchNearOverLay(1004);
                onEvent("eNavi_WaySearch_Event","eNavi_WS_Food");
                return true;
            case WIDGET_ID_BTN_MORE_HOTEL:
                searchNearOverLay(1005);
                onEvent("eNavi_WaySearch_Event","eNavi_WS_Hotel");
                return true;
            case WIDGET_ID_BTN_MORE_SCENIC:
                searchNearOverLay(1007);
                onEvent("eNavi_WaySearch_Event","eNavi_WS_Scenic");
                return true;
            case WIDGET_ID_BTN_MORE_PIT:
                searchNearOverLay(1006);
                onEvent("eNavi_WaySearch_Event","eNavi_WS_Repair");
                return true;
                
            case WIDGET_ID_BTN_TO_AVOID:
                if (btn_to_avoid != null) {
                    // The button's current highlight decides the direction, so each tap flips both
                    // the stored flag and the highlight.
                    if (btn_to_avoid.getObject().isSelected()) {
                        CldRoutePreUtil.setAvoidBusy(false);
                        btn_to_avoid.setSelected(false);
                    }
                    else {
                        CldRoutePreUtil.setAvoidBusy(true);
                        btn_to_avoid.setSelected(true);
                    }
                }
                break;
            // Less and avoid-high share one preference value. Deselecting falls back to 1, and
            // selecting stores 2 and clears the other button's highlight. Example: with 16 stored,
            // tapping less stores 2, selects less and unselects avoid-high.
            case WIDGET_ID_BTN_LESS:
                if (btn_less != null) {
                    if (btn_less.getObject().isSelected()) {
                        CldRoutePreUtil.setPreference(1);
                        btn_less.setSelected(false);
                    }
                    else {
                        CldRoutePreUtil.setPreference(2);
                        btn_less.setSelected(true);
                        btn_avoid_high.setSelected(false);
                    }
                }
                break;
            // Mirrors the WIDGET_ID_BTN_LESS case: selecting sets 16 and clears btn_less.
            case WIDGET_ID_BTN_AVOID_HIGH:
                if (btn_avoid_high != null) {
                    if (btn_avoid_high.getObject().isSelected()) {
                        CldRoutePreUtil.setPreference(1);
                        btn_avoid_high.setSelected(false);
                    }
                    else {
                        CldRoutePreUtil.setPreference(16);
                        btn_avoid_high.setSelected(true);
                        btn_less.setSelected(false);
                    }
                }
                break;
            default:
                break;
        }

        return false;
    }

    
    /**
     * Recalculates only when a route setting changed while the mode was open. It passes the
     * current start, destination, pass points and preference, then sends message 2027 through the
     * modes manager; otherwise closing has no effect on the route.
     */
    protected void onCloseMode() {
        if (isNeedCal()) {
            CldDriveRouteUtil.calRoute(CldRoute.getStart(), CldRoute.getDestination(),
                    CldDriveRouteUtil.getFramePassedList(), null,
                    CldRoutePreUtil.getPreference(), 3, true, true);

            HFModesManager.sendMessage(null, 2027, null, null);
        }
    }

    /**
     * Example: with routePreference 1 and 16 stored after an avoid-high tap, this returns true;
     * tapping the same button twice restores 1 and returns false.
     */
    private boolean isNeedCal() {
        if (isAvoidBusy != CldRoutePreUtil.getAvoidBusy()) {
            return true;
        }
        if (routePreference != CldRoutePreUtil.getPreference()) {
            return true;
        }
        return false;
    }

    
    /**
     * Handles no messages and always returns false.
     */
    public boolean onHanderPrimaryMsg(Context context, Message msg) {
        return false;
    }

}
