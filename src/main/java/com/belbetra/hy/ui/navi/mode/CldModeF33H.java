/*
 * Drives a navigation settings screen loaded from the F33_h layout. An expandable list's first
 * group holds route, view, voice, day-night and restriction settings, and its second group holds
 * search buttons; more search buttons are bound directly. Clicks reach onClickPrimary by the
 * numeric id given at bind time, so the ids set here and the switch cases must agree. Route
 * preferences and the restriction flag are written to stored settings as soon as they change. On
 * close, isNeedCal compares the current settings with isLimitOn, isAvoidBusy and routePreference,
 * and any difference triggers a route recalculation and message 2027 through HFModesManager.
 */
package com.belbetra.hy.ui.navi.mode;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSwitchWidget;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.navi.mode.CldModeBaseF33;
import com.belbetra.cm.util.CldNavigatorManager;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.hy.truck.limit.CldLimitUtils;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.setting.CldNvSetting;
import com.belbetra.setting.CldSetting;

/**
 * A settings mode on CldModeBaseF33 that supplies the layout name, binds this layout's widgets and
 * decides when closing the screen must recalculate the route.
 */
public class CldModeF33H extends CldModeBaseF33 {
    /**
     * Ids for the two restriction checkboxes in list group 0; SetNvCheckListener tells them apart
     * by these values.
     */
    protected final int WIDGET_ID_CHECKBOX1 = 21;

    protected final int WIDGET_ID_CHECKBOX3 = 22;
    /**
     * Search buttons inside list group 1; getGroupData looks them up again each time that group is
     * bound, so these hold the latest lookup.
     */
    private HFButtonWidget btn_list_gas;
    private final int WIDGET_ID_BTN_LIST_GAS = 23;
    private HFButtonWidget btn_list_repair;
    private final int WIDGET_ID_BTN_LIST_REPAIR = 24;
    private HFButtonWidget btn_list_load;
    private final int WIDGET_ID_BTN_LIST_LOAD = 25;

    /**
     * Ids for the search buttons bound directly in initControls; onClickPrimary maps each to a
     * search number, and the gas, repair and load ids share cases with their list-group
     * counterparts.
     */
    private final int WIDGET_ID_BTN_MORE_GAS = 26;
    private final int WIDGET_ID_BTN_MORE_REPAIR = 27;
    private final int WIDGET_ID_BTN_MORE_LOAD = 28;
    private final int WIDGET_ID_BTN_MORE_AIR_GAS = 29;
    private final int WIDGET_ID_BTN_MORE_TIRE_REPAIR = 30;
    private final int WIDGET_ID_BTN_MORE_LIMIT_CHECK = 31;
    private final int WIDGET_ID_BTN_MORE_PARK = 32;
    private final int WIDGET_ID_BTN_MORE_ATM = 33;
    private final int WIDGET_ID_BTN_MORE_TOILET = 34;

    private String TAG = getClass().getSimpleName();

    @Override
    protected boolean initControls() {
        setListener(mClickListener);
        bindControl(4, "imgAshes");
        // The list may be absent from the layout, in which case no adapter is set here and
        // getGroupData is not attached.
        setLst = (HFExpandableListWidget) findWidgetByName("ListSetpoint");
        if (setLst != null) {
            setLst.setAdapter(new setLstAdapter());
        }
        bindControl(WIDGET_ID_BTN_MORE_GAS, "btngasstation1");
        bindControl(WIDGET_ID_BTN_MORE_REPAIR, "btnMaintain1");
        bindControl(WIDGET_ID_BTN_MORE_LOAD, "btnStation");
        bindControl(WIDGET_ID_BTN_MORE_AIR_GAS, "btnStations");
        bindControl(WIDGET_ID_BTN_MORE_TIRE_REPAIR, "btnMaintain");
        bindControl(WIDGET_ID_BTN_MORE_LIMIT_CHECK, "btnExamine");
        bindControl(WIDGET_ID_BTN_MORE_PARK, "btnPark");
        // Replaces the layout's text for the park button; getButton is called right after
        // bindControl, so it relies on that bind having found the widget.
        getButton(WIDGET_ID_BTN_MORE_PARK).setText("货运停车场");
        bindControl(WIDGET_ID_BTN_MORE_ATM, "btnAtm1");
        bindControl(WIDGET_ID_BTN_MORE_TOILET, "btnToilet1");

        bindControl(3, "btnComplete");
        bindControl(5, "btnComplete1");
        // The complete buttons get the click listener explicitly after lookup; ids 3 and 5 have no
        // case in onClickPrimary, so it returns false for them.
        btnComplete = getButton(3);
        btnComplete1 = getButton(5);
        btnComplete.setOnClickListener(mClickListener);
        btnComplete1.setOnClickListener(mClickListener);
        return false;
    }

    @Override
    protected void initData() {
        // Created here because getGroupData attaches this listener to both restriction checkboxes;
        // if group 0 were bound before initData ran, they would receive a null listener.
        temListener = new SetNvCheckListener();
        // Baseline for isNeedCal: the stored restriction flag when the mode opened. The checkbox
        // writes the setting immediately on change, so only this snapshot can show that it
        // changed.
        isLimitOn = CldRoutePreUtil.getLiMitDrive();
    }

    @Override
    public void onResume() {
        // Dismisses any progress indicator still showing before the base class resumes the mode.
        if (CldProgress.isShowProgress()) {
            CldProgress.cancelProgress();
        }
        super.onResume();
    }

    @Override
    public boolean onClickPrimary(HFBaseWidget widget) {
        switch (widget.getId()) {
        case 6:
            // The stored avoid-busy flag is set to the inverse of the button's current selection,
            // so setting and button stay in step.
            if (btn_to_avoid != null) {
                if (btn_to_avoid.getObject().isSelected()) {
                    CldRoutePreUtil.setAvoidBusy(false);
                    btn_to_avoid.setSelected(false);
                } else {
                    CldRoutePreUtil.setAvoidBusy(true);
                    btn_to_avoid.setSelected(true);
                }
            }
            break;
        case 7:
            // btn_less and btn_avoid_high are mutually exclusive: selecting one stores its value
            // (2 or 16) and clears the other, while deselecting stores 1. Example: with btn_less
            // selected, tapping btn_avoid_high stores 16, selects it and deselects btn_less.
            if (btn_less != null) {
                if (btn_less.getObject().isSelected()) {
                    CldRoutePreUtil
                            .setPreference(1);
                    btn_less.setSelected(false);
                } else {
                    CldRoutePreUtil
                            .setPreference(2);
                    btn_less.setSelected(true);
                    btn_avoid_high.setSelected(false);
                }
            }
            break;
        case 8:
            // Mirror of the previous case with 16 as the selected value; turning it off stores 1.
            if (btn_avoid_high != null) {
                if (btn_avoid_high.getObject().isSelected()) {
                    CldRoutePreUtil
                            .setPreference(1);
                    btn_avoid_high.setSelected(false);
                } else {
                    CldRoutePreUtil
                            .setPreference(16);
                    btn_avoid_high.setSelected(true);
                    btn_less.setSelected(false);
                }
            }
            break;
        // The list button and the directly bound button for the same search share one case, so
        // both behave the same.
        case WIDGET_ID_BTN_LIST_GAS:
        case WIDGET_ID_BTN_MORE_GAS:
            searchNearOverLay(1000);
            onEvent("eNavi_WaySearch_Event", "eNavi_WS_GAS");//加气
            return true;
        case WIDGET_ID_BTN_LIST_REPAIR:
        case WIDGET_ID_BTN_MORE_REPAIR:
            searchNearOverLay(1008);
            onEvent("eNavi_WaySearch_Event", "eNavi_WS_vehicle_Repair");//车辆修理
            return true;
        case WIDGET_ID_BTN_LIST_LOAD:
        case WIDGET_ID_BTN_MORE_LOAD:
            searchNearOverLay(1009);
            onEvent("eNavi_WaySearch_Event", "eNavi_WS_Distribut_Station");//配货站
            return true;
        case WIDGET_ID_BTN_MORE_AIR_GAS:
            searchNearOverLay(1010);
            onEvent("eNavi_WaySearch_Event", "eNavi_WS_Filling_Station");//充气站
            return true;
        case WIDGET_ID_BTN_MORE_TIRE_REPAIR:
            searchNearOverLay(1011);
            onEvent("eNavi_WaySearch_Event", "eNavi_WS_Wheel_Fix");//补胎
            return true;
        case WIDGET_ID_BTN_MORE_LIMIT_CHECK:
            searchNearOverLay(1012);
            onEvent("eNavi_WaySearch_Event", "eNavi_WS_Check");//年检
            return true;
        case WIDGET_ID_BTN_MORE_PARK:
            searchNearOverLay(1001);
            onEvent("eNavi_WaySearch_Event", "eNavi_WS_Park");//停车
            return true;
        case WIDGET_ID_BTN_MORE_ATM:
            searchNearOverLay(1003);
            onEvent("eNavi_WaySearch_Event", "eNavi_WS_ATM");//ATM
            return true;
        case WIDGET_ID_BTN_MORE_TOILET:
            searchNearOverLay(1002);
            onEvent("eNavi_WaySearch_Event", "eNavi_WS_Toilet");//卫生间
            return true;
        default:
            break;
        }
        return false;
    }

    @Override
    protected void onCloseMode() {
        if (isNeedCal()) {
            // Writes the restriction flag again from checkBox3 so the recalculation below reads
            // the on-screen state.
            CldRoutePreUtil.setLimitDrive(checkBox3.getChecked());
            CldDriveRouteUtil.calRoute(
                    CldRoute.getStart(),
                    CldRoute.getDestination(),
                    CldDriveRouteUtil.getFramePassedList(),
                    null,
                    CldRoutePreUtil.getPreference(),
                    3,
                    true, true);
            HFModesManager.sendMessage(null,
                    2027, null, null);
        }
    }

    /**
     * True if the restriction checkbox differs from isLimitOn, the avoid-busy flag from
     * isAvoidBusy, or the stored preference from routePreference. Example: toggling checkBox3 on
     * and back off restores the original value, so with nothing else changed it returns false and
     * no route is recalculated.
     */
    private boolean isNeedCal() {
        // If group 0 was never bound, checkBox3 is null and the restriction comparison is skipped;
        // the other two comparisons still run.
        if (checkBox3 != null) {
            if (isLimitOn != (checkBox3.getChecked())) {
                return true;
            }
        }
        if (isAvoidBusy != CldRoutePreUtil.getAvoidBusy()) {
            return true;
        }

        if (routePreference != CldRoutePreUtil.getPreference()) {
            return true;
        }
        return false;
    }

    /**
     * Names the layout file the base class loads for this mode.
     */
    @Override
    protected String getModeName() {
        return "F33_h.lay";
    }

    @Override
    public boolean onHanderPrimaryMsg(Context context, Message msg) {
        return false;
    }

    /**
     * Shared listener for both restriction checkboxes, dispatched on the ids set in getGroupData.
     */
    class SetNvCheckListener implements
            HFSwitchWidget.HFOnWidgetCheckedChangeInterface {
        @Override
        public void onCheckedChanged(HFBaseWidget widget, boolean ischecked) {
            // Runs first on every change, whichever checkbox fired.
            resetSendMessage();
            switch (widget.getId()) {
            case WIDGET_ID_CHECKBOX1:
                // The display setting is stored only when checkBox1 has been bound, but the
                // refresh flag below is set regardless.
                if (checkBox1 != null) {
                    CldLimitUtils.setLimitTraffic(ischecked);
                }
                CldSetting.put("isNeedRefreshKF", true);
                break;
            // 货车限行
            case WIDGET_ID_CHECKBOX3:
                // Stored immediately; onCloseMode later compares the checkbox against isLimitOn to
                // decide on recalculation.
                CldRoutePreUtil.setLimitDrive(ischecked);
                if (ischecked) {
                    CldNvStatistics.onEvent("eNavi_Limit", "eNavi_Limit_Navi_Set");
                } else {
                    CldNvStatistics.onEvent("eNavi_Limit", "eNavi_Limit_Navi_NoSet");
                }
                break;
            }
        }
    }

    /**
     * Adapter with two fixed groups and no children: group 0 holds the settings widgets, group 1
     * the search buttons. getChildCount is 0 for each group and getChildData returns null.
     */
    private class setLstAdapter implements
            HFExpandableListWidget.HFExpandableAdapterWidget {
        @Override
        public int getGroupCount() {
            return 2;
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupData(int groupPosition, View convertView) {
            // Expects the list to pass the group's existing layer widget as convertView, since
            // nothing here creates one. Each call finds the widgets again and reapplies ids,
            // listeners and states from stored settings.
            HFLayerWidget view = (HFLayerWidget) convertView;
            // The row itself is not clickable and takes focus only when no child wants it, so taps
            // and focus go to the buttons inside.
            view.setClickable(false);
            view.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            if (groupPosition == 0) {
                btn_to_avoid = (HFButtonWidget) view
                        .findWidgetByName("btnToAvoid");
                if (btn_to_avoid != null) {
                    btn_to_avoid.setId(6);
                    btn_to_avoid.setOnClickListener(mClickListener);
                    btn_to_avoid
                            .setSelected(CldRoutePreUtil.getAvoidBusy());
                }

                btn_less = (HFButtonWidget) view.findWidgetByName("btnLess");
                if (btn_less != null) {
                    btn_less.setId(7);
                    btn_less.setOnClickListener(mClickListener);
                    btn_less.setSelected(CldRoutePreUtil
                            .getPreference() == 2);
                }
                btn_avoid_high = (HFButtonWidget) view
                        .findWidgetByName("btnAvoidExpressway");
                if (btn_avoid_high != null) {
                    btn_avoid_high.setId(8);
                    btn_avoid_high.setOnClickListener(mClickListener);
                    btn_avoid_high.setSelected(CldRoutePreUtil
                            .getPreference() == 16);
                }
                // 0避堵 1路线优先 2 3D
                int angle = CldNavigatorManager.getNavigatorAngleView();
                // Exactly one of the three view buttons is selected when the stored angle is 0, 1
                // or 2; any other value leaves all three unselected.
                btnAvoid = (HFButtonWidget) view.findWidgetByName("btnAvoid");
                btnAvoid.setId(9);
                btnAvoid.setOnClickListener(mClickListener);
                btnAvoid.setSelected(angle == 0);

                btnPriority = (HFButtonWidget) view
                        .findWidgetByName("btnPriority");
                btnPriority.setId(10);
                btnPriority.setOnClickListener(mClickListener);
                btnPriority.setSelected(angle == 1);

                btn3d = (HFButtonWidget) view.findWidgetByName("btn3d");
                btn3d.setId(11);
                btn3d.setOnClickListener(mClickListener);
                btn3d.setSelected(angle == 2);

                // The concise and detailed buttons only get ids and the listener here; their
                // selected state is not set in this method.
                btnSwitch = (HFButtonWidget) view
                        .findWidgetByName("btnConcise");
                btnSwitch.setId(12);
                btnSwitch.setOnClickListener(mClickListener);

                btnSwitch1 = (HFButtonWidget) view
                        .findWidgetByName("btnConcise1");
                btnSwitch1.setId(13);
                btnSwitch1.setOnClickListener(mClickListener);

                btnProportional = (HFButtonWidget) view
                        .findWidgetByName("btnDetailed");
                btnProportional.setId(14);
                btnProportional.setOnClickListener(mClickListener);

                btnProportional1 = (HFButtonWidget) view
                        .findWidgetByName("btnDetailed1");
                btnProportional1.setId(14);
                btnProportional1.setOnClickListener(mClickListener);

                // The mute listener reads btnSilence.getChecked() rather than its argument and
                // keeps isSilence and the stored mute setting in step. It refreshes through
                // updateView(1), and only turning mute on logs an event.
                btnSilence = (HFCheckBoxWidget) view
                        .findWidgetByName("CheckBox2");
                btnSilence.setId(16);
                btnSilence.setOnClickListener(mClickListener);
                btnSilence
                        .setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
                            @Override
                            public void onCheckedChanged(
                                    HFBaseWidget checkboxWidget, boolean ischecked) {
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
                // Refreshes once at bind time, whether or not a change event has fired.
                updateView(1);

                // Stored mode 2 selects day, 1 night and 0 automatic; each button compares against
                // its own value.
                int daynightMode = CldNvSetting.getNaviDayNightMode();
                btnDay = (HFButtonWidget) view.findWidgetByName("btnDay");
                btnDay.setSelected(daynightMode == 2);
                btnDay.setId(17);
                btnDay.setOnClickListener(mClickListener);

                btnNight = (HFButtonWidget) view.findWidgetByName("btnNight");
                btnNight.setSelected(daynightMode == 1);
                btnNight.setId(18);
                btnNight.setOnClickListener(mClickListener);

                btnAutomatic = (HFButtonWidget) view
                        .findWidgetByName("btnAutomatic");
                btnAutomatic.setSelected(daynightMode == 0);
                btnAutomatic.setId(19);
                btnAutomatic.setOnClickListener(mClickListener);

                btnHud = (HFButtonWidget) view.findWidgetByName("btnHud");
                btnHud.setId(20);
                btnHud.setOnClickListener(mClickListener);

                // 设置页中的特殊设置
                checkBox1 = (HFCheckBoxWidget) view
                        .findWidgetByName("CheckBox1");
                // Each checkbox receives its stored state before temListener is attached, so a
                // callback raised by that setChecked cannot reach temListener.
                checkBox1.setChecked(CldLimitUtils.showLimitTraffic());
                checkBox1.setId(WIDGET_ID_CHECKBOX1);
                checkBox1.setOnCheckedChangeListener(temListener); // 限行显示
                checkBox3 = (HFCheckBoxWidget) view
                        .findWidgetByName("CheckBox3");
                checkBox3.setChecked(CldRoutePreUtil.getLiMitDrive());
                checkBox3.setId(WIDGET_ID_CHECKBOX3);
                checkBox3.setOnCheckedChangeListener(temListener); // 货车限行
                // checkBox3 is hidden but still bound, and isNeedCal and onCloseMode read it.
                checkBox3.setVisibility(View.GONE);

                HFLabelWidget limitTraffic = (HFLabelWidget) view
                        .findWidgetByName("lblTraffic");
                limitTraffic.setVisibility(View.GONE);
                // Shrinks the group by the hidden label's height only once per view, and the tag
                // marks a view already shrunk. Example: a 400-high group with a 40-high label
                // becomes 360 on the first bind, and later binds of that recycled view skip the
                // block.
                if (view.getTag() == null) {
                    HFWidgetBound pWidgetBound = view.getBound();
                    HFWidgetBound lWidgetBound = limitTraffic.getBound();
                    pWidgetBound.setHeight(pWidgetBound.getHeight()
                            - lWidgetBound.getHeight());
                    view.setBound(pWidgetBound);
                    view.setTag(1);
                }
            } else if (groupPosition == 1) {
                // Group 1 buttons may be missing from the layout; each one found gets the id that
                // onClickPrimary maps to the same search as its directly bound counterpart.
                btn_list_gas = (HFButtonWidget) view
                        .findWidgetByName("btngasstation");
                if (btn_list_gas != null) {
                    btn_list_gas.setId(WIDGET_ID_BTN_LIST_GAS);
                    btn_list_gas.setOnClickListener(mClickListener);
                }
                btn_list_repair = (HFButtonWidget) view
                        .findWidgetByName("btnMaintain2");
                if (btn_list_repair != null) {
                    btn_list_repair.setId(WIDGET_ID_BTN_LIST_REPAIR);
                    btn_list_repair.setOnClickListener(mClickListener);
                }
                btn_list_load = (HFButtonWidget) view
                        .findWidgetByName("btnStation1");
                if (btn_list_load != null) {
                    btn_list_load.setId(WIDGET_ID_BTN_LIST_LOAD);
                    btn_list_load.setOnClickListener(mClickListener);
                }
                // btn_list_more is given WIDGET_ID_CHECKBOX1, which has no case in onClickPrimary,
                // so its click returns false there.
                btn_list_more = (HFButtonWidget) view
                        .findWidgetByName("btnMore");
                if (btn_list_more != null) {
                    btn_list_more.setId(WIDGET_ID_CHECKBOX1);
                    btn_list_more.setOnClickListener(mClickListener);
                }
            }
            return view;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition,
                View convertView) {
            return null;
        }
    }
}
