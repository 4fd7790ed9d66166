/*
 * Shows the restrictions along the current truck route as a list, with a checkbox that sets
 * whether restrictions that do not affect the route are hidden, and an avoid button on each row.
 * initDatas copies the route's restriction list from CldRouteLimit into mLimitBeans, which the
 * adapter reads for rows, and refreshDataView reloads it and switches between the list and the
 * "lblNone" label. Checkbox changes go through myHandler, which applies the filter and refreshes
 * twice. An avoid tap runs doLimitAvoid, whose callbacks send codes 2158, 2159 or 2160 to
 * HMIOnMessageListener, and tapping a row opens CldModeY37 with that index.
 */
package com.belbetra.hy.ui.truck.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSwitchWidget;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.hy.CldHYLibUtil;
import com.belbetra.cm.util.route.CldAvoidBean;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.hy.truck.limit.CldLimitRefreshApi;
import com.belbetra.hy.util.route.CldHyRouteUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.hy.base.RouLimitObject;
import com.belbetra.nv.hy.main.CldDisLimit;
import com.belbetra.nv.hy.main.CldRouteLimit;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线限行列表
 */
public class CldModeY36 extends BaseHFModeFragment {

    /**
     * Starts out matching CldDisLimit's hide-not-impact flag and posts LIMIT_TIME_TOGGLE messages
     * when changed.
     */
    private HFCheckBoxWidget checkBox1;
    /**
     * Id bound to "btnLeft" in initControls and matched in HMIOnCtrlClickListener to leave the
     * mode.
     */
    private final int WIDGET_ID_BTN_LEFT = 1;
    private final int WIDGET_ID_BTN_AVOID = 2;
    private HFExpandableListWidget mListWidget;
    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
    /**
     * Backing list shared by the adapter and the group click listener; initDatas refills this same
     * instance, so the adapter picks up new rows after notifyDataChanged.
     */
    private List<RouLimitObject> mLimitBeans = new ArrayList<RouLimitObject>();
    /**
     * Message codes used only by myHandler: one applies a checkbox change, the other only reloads
     * the list.
     */
    final private static int LIMIT_TIME_TOGGLE = 12100;
    final private static int LIMIT_REQUEST_DATA = 12200;
    /**
     * For a toggle, arg1 carries the new checkbox state, where 1 means checked.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == LIMIT_TIME_TOGGLE) {
                // Dropping both pending codes first means fast repeated taps leave only the latest
                // toggle and its single delayed reload.
                removeMessages(LIMIT_TIME_TOGGLE);
                removeMessages(LIMIT_REQUEST_DATA);
                boolean checkNoImpact = 1 == msg.arg1;
                // If the filter already has the requested state, nothing is changed and no reload
                // is scheduled; e.g. arg1 of 1 while hiding is already on returns here.
                if (checkNoImpact == CldDisLimit.getIns().isHideNotImpact()) {
                    return;
                }
                // Sets the global refresh flag, which refreshDataView then clears for "Y36" only.
                CldLimitRefreshApi.getInstance().setNeedRefresh(true);
                // 切换非当前路径影响限行
                CldDisLimit.getIns().setNoImpactLimit(checkNoImpact);
                refreshDataView();
                // Reloads the list a second time half a second after the filter switch; this call
                // needs myHandler, which is why onDestroy removes pending messages before nulling
                // it.
                myHandler.sendEmptyMessageDelayed(LIMIT_REQUEST_DATA, 500);
            } else if (msg.what == LIMIT_REQUEST_DATA) {
                removeMessages(LIMIT_REQUEST_DATA);
                refreshDataView();
            }
        }
    };
    /**
     * Set on back key down and read on key up, so the mode only returns when both events reached
     * this mode.
     */
    private boolean isClickBackDown = false;

    @Override
    protected String getModeName() {
        // Layout file loaded for this mode.
        return "Y36.lay";
    }

    @Override
    protected boolean initLayers() {
        return true;
    }

    @Override
    protected boolean onInit() {
        super.onInit();
        // Data is loaded before the controls so initControls can choose list or empty label from a
        // filled mLimitBeans.
        initDatas();
        initControls();
        initLayers();
        return true;
    }

    private void initDatas() {

        // The current hide-not-impact flag is passed in, so the filtering is done by the route
        // restriction source, not here.
        List<RouLimitObject> routLimitLst = CldRouteLimit.getIns().getRouteAtt().getRouLimitList(CldDisLimit.getIns().isHideNotImpact());
        // When the source returns null, the previous rows are kept unchanged.
        if (routLimitLst != null) {
            if (mLimitBeans != null) mLimitBeans.clear();
            mLimitBeans.clear();
            mLimitBeans.addAll(routLimitLst);
        }
    }

    private void refreshDataView() {
        // 先更新数据
        initDatas();
        CldLog.i("clp", "Y36界面数据刷新");
        // Clears this mode's refresh flag once the data has been reloaded.
        CldLimitRefreshApi.getInstance().setNeedRefresh("Y36", false);
        // An empty list hides the list widget and shows "lblNone"; a non-empty one does the
        // reverse and redraws the rows.
        if (null == mLimitBeans || mLimitBeans.size() == 0) {
            mListWidget.setVisibility(View.GONE);
            getLabel("lblNone").setVisibility(View.VISIBLE);
        } else {
            mListWidget.setVisibility(View.VISIBLE);
            getLabel("lblNone").setVisibility(View.GONE);
            mListWidget.notifyDataChanged();
        }
        ((ExpandableListView) mListWidget.getObject()).requestFocus();
    }

    @Override
    protected boolean initControls() {
        // The same click listener serves the mode's widgets and the left button bound to
        // WIDGET_ID_BTN_LEFT.
        setListener(mClickListener);
        setOnMessageListener(new HMIOnMessageListener());
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener);

        checkBox1 = (HFCheckBoxWidget) this.findWidgetByName("CheckBox1");
        checkBox1.setChecked(CldDisLimit.getIns().isHideNotImpact());
        checkBox1.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {

            public void onCheckedChanged(HFBaseWidget widget, boolean isChecked) {
                // While the limit-time filter flag is set, checkbox changes post nothing, so the
                // list and filter stay as they were.
                if (!CldHYLibUtil.getInstance().isFillterLimitTime()) {
                    Message msg = myHandler.obtainMessage();
                    msg.what = LIMIT_TIME_TOGGLE;
                    msg.arg1 = isChecked ? 1 : 0;
                    myHandler.sendMessage(msg);
                }

            }
        });

        mListWidget = (HFExpandableListWidget) this.findWidgetByName("listLimitList");
        if (mListWidget != null) {
            ((ExpandableListView)mListWidget.getObject()).setVerticalScrollBarEnabled(false);
            // The prompt layer is collapsed before the adapter is set, so the list starts with its
            // enlarged bounds.
            hideAvoidLayout();
            mListWidget.setAdapter(new HMIListAdapter());
            mListWidget.setOnGroupClickListener(new HMIOnGroupClickListener());
            // On first display an empty list is only hidden, and "lblNone" keeps its layout
            // visibility; a non-empty list hides that label.
            if (null == mLimitBeans || mLimitBeans.size() == 0) {
                mListWidget.setVisibility(View.GONE);
            } else {
                mListWidget.notifyDataChanged();
                getLabel("lblNone").setVisibility(View.GONE);
            }
            ((ListView) mListWidget.getObject()).setPadding(0, CldModeUtils.getScaleY(16), 0,
                    CldModeUtils.getScaleY(16));
            ((ListView) mListWidget.getObject()).setClipToPadding(false);
        }
        initWidgets();
        return true;
    }

    private void initWidgets() {

    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument message) {

        // 按键按下
        if (message.eventType == HPWidgetEventType.eWidgetEventType_Key && message.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down) {
            // Back key down is consumed and only remembered; the return happens on key up.
            if (message.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
                isClickBackDown = true;
                return true;
            }
        }
        // 按键抬起
        if (message.eventType == HPWidgetEventType.eWidgetEventType_Key && message.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
            if (message.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
                if (isClickBackDown) {
                    // Hides any soft keyboard before returning to the previous mode.
                    CldInputMethodHelper.hideSoftInput(getActivity());
                    HFModesManager.returnMode();
                }
                // Reset on every back key up so the next press needs a fresh key down.
                isClickBackDown = false;
                return true;
            }
        }
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending messages are removed before myHandler is nulled, since a toggle message would
        // call sendEmptyMessageDelayed on the field.
        myHandler.removeMessages(LIMIT_TIME_TOGGLE);
        myHandler.removeMessages(LIMIT_REQUEST_DATA);
        myHandler = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows from the current mLimitBeans without reloading them from the source.
        mListWidget.notifyDataChanged();
    }

    /**
     * 隐藏提示view，动态更新其他控件布局
     */
    private void hideAvoidLayout() {
        // Moves the list up into the space of the hidden prompt layer; e.g. prompt top 100 height
        // 60 and list height 400 give list and "layList" top 100 and height 460.
        if (null == mListWidget) return;
        HFLayerWidget promptLayer = this.findLayerByName("layPrompt");
        HFLayerWidget showLayer = this.findLayerByName("layList");
        // If either layer is missing, the layout is left as designed and the prompt stays visible.
        if (promptLayer == null || showLayer == null) return;
        promptLayer.setVisibility(View.GONE);
        HFWidgetBound boundNode = promptLayer.getBound();
        HFWidgetBound boundList = mListWidget.getBound();
        HFWidgetBound boundLay = showLayer.getBound();
        boundList.setTop(boundNode.getTop());
        boundLay.setTop(boundList.getTop());
        boundList.setHeight(boundList.getHeight() + boundNode.getHeight());
        boundLay.setHeight(boundList.getHeight());
        mListWidget.setBound(boundList);
        showLayer.setBound(boundLay);
    }


    @Override
    protected void resetLayout() {
        super.resetLayout();
        // Re-applies the collapse after the base class lays the widgets out again.
        hideAvoidLayout();
    }

    private class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            // The group count is the row count, and 0 when the list is absent.
            if (mLimitBeans != null) {
                return mLimitBeans.size();
            } else {
                return 0;
            }
        }

        @Override
        public int getChildCount(int groupPosition) {
            // Rows have no children, so groups never expand into sub-rows.
            return 0;
        }

        @Override
        public View getGroupData(int groupPosition, View convertView) {
            HFLayerWidget convert = (HFLayerWidget) convertView;
            HFImageWidget img_traffic = (HFImageWidget) CldModeUtils.findWidgetByName(convert, "imgTraffic");
            HFLabelWidget lblEffectOneStart = (HFLabelWidget) CldModeUtils.findWidgetByName(convert, "lblTraffic4");
            HFLabelWidget lblEffectOneEnd = (HFLabelWidget) CldModeUtils.findWidgetByName(convert, "lblTraffic5");
            HFLabelWidget lblEffectTwoStart = (HFLabelWidget) CldModeUtils.findWidgetByName(convert, "lblTraffic6");
            HFLabelWidget lblDsc = (HFLabelWidget) CldModeUtils.findWidgetByName(convert, "lblTraffic");
            HFLabelWidget lblDesc = (HFLabelWidget) CldModeUtils.findWidgetByName(convert, "lblTraffic2");
            HFLabelWidget lblLimitType = (HFLabelWidget) CldModeUtils.findWidgetByName(convert, "lblTraffic1");
            HFLabelWidget lblDate = (HFLabelWidget) CldModeUtils.findWidgetByName(convert, "lblTraffic3");
            HFLabelWidget lblNoEffect = (HFLabelWidget) CldModeUtils.findWidgetByName(convert, "lblNoEffect");
            HFButtonWidget btnAvoid = (HFButtonWidget) CldModeUtils.findWidgetByName(convert, "btnbtnAvoid1");
            // If any of these widgets is missing from the row layout, the row is returned without
            // filling it.
            if (img_traffic == null || lblEffectOneStart == null || lblEffectOneEnd == null || lblEffectTwoStart == null
                    || lblDsc == null || lblDate == null || lblDesc == null || lblLimitType == null || btnAvoid == null) {
                return convertView;
            }

            final RouLimitObject limitBean = mLimitBeans.get(groupPosition);
            if (limitBean == null) {
                return convertView;
            } else {
                // Picks the row corner style: a single row gets 0, the first of several 1, the
                // last 2, others -1; with three rows positions 0, 1 and 2 get 1, -1 and 2.
                if (groupPosition == 0) {
                    if (mLimitBeans.size() == 1) {
                        CldModeUtils.setCornerListItem(0, convertView, false);
                    } else {
                        CldModeUtils.setCornerListItem(1, convertView, false);
                    }
                } else if (groupPosition == mLimitBeans.size() - 1) {
                    CldModeUtils.setCornerListItem(2, convertView, false);
                } else {
                    CldModeUtils.setCornerListItem(-1, convertView, false);
                }
                boolean isEffect = true;

                // 开头连续的时间限行规则均未生效时标记为不影响
                if (limitBean.lstRules != null && limitBean.lstRules.size() > 0) {
                    for (int i = 0; i < limitBean.lstRules.size(); i++) {
                        if (limitBean.lstRules.get(i).isTimeLimit() && limitBean.lstRules.get(i).valid == 0) {
                            isEffect = false;
                        } else {
                            break;
                        }
                    }
                }
                if (isEffect) {
                    lblNoEffect.setVisible(false);
                } else {
                    lblNoEffect.setVisible(true);
                }
                // Fills the icon, time, description, type and date labels of the row from the
                // restriction.
                CldTruckUiUtil.setItemLimitContent(limitBean, img_traffic, lblEffectOneStart,
                        lblEffectOneEnd, lblEffectTwoStart, lblDsc, lblDesc, lblLimitType,
                        lblDate, 1);
                // A new listener is set on each redraw, so a reused row view always avoids the
                // restriction now shown in it.
                btnAvoid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (limitBean != null) {
                            // With no network on an online route, only a toast is shown and no
                            // avoid request is made.
                            if (!CldPhoneNet.isNetConnected() && CldRoute.isOnlineRoute()) {
                                CldModeUtils.showToast("网络不给力，请检查网络连接");
                                return;
                            }
                            // The progress dialog shown here is closed by the handler for 2158,
                            // 2159 or 2160.
                            CldProgress.showProgress(R.string.mode_t1_avoid);
                            doLimitAvoid(limitBean);
                        }
                    }
                });

            }

            return convertView;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View convertView) {
            return null;
        }

    }

    private class HMIOnGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget arg0, HFLayerWidget arg1, int groupPos) {
            if (mLimitBeans != null) {
                // The index passed is the position in the list as currently filtered.
                Intent intent = new Intent(getContext(), CldModeY37.class);
                intent.putExtra("CLICK_INDEX", groupPos);
                HFModesManager.createMode(intent);
            }
        }

    }

    private void doLimitAvoid(final RouLimitObject limitBean) {
        // Builds the avoid request from the restriction; the listener sends a message code back to
        // this mode's message listener.
        final CldAvoidBean avoidBean = CldHyRouteUtil.createAvoidBeanbyLimit(limitBean);
        CldHyRouteUtil.avoidLimit(avoidBean, new CldRoute.IAvoidRoadListner() {

            @Override
            public void onAvoidSucess() {
                // On success the new avoid entry is put first in the route's avoid list before
                // notifying the mode.
                CldDriveRouteUtil.getAvoidBeanLst().add(0, avoidBean);
                sendEmptyMessage(2158);
            }

            @Override
            public void onAvoidFail(int errCode) {
                // An error code of -2 gets its own message and toast; every other failure uses the
                // general failure code.
                if(errCode == -2){
                    sendEmptyMessage(2160);
                }else{
                    sendEmptyMessage(2159);
                }
            }
        });

    }

    private class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message message) {
            // 2159 only marks a refresh as needed, while 2160 and 2158 reload the list here; 2367
            // and 2382 also just reload it.
            switch (message.what) {
                // 避让失败
                case 2159:
                    CldModeUtils.showToast(R.string.mode_t1_toast_avoid_failed);
                    CldProgress.cancelProgress();
                    CldLimitRefreshApi.getInstance().setNeedRefresh(true);
                    break;
                // 避让失败（errCode 为 -2）
                case 2160:
                    CldModeUtils.showToast(R.string.mode_t1_toast_avoid_limit);
                    CldProgress.cancelProgress();
                    refreshDataView();
                    break;

                // 避让成功
                case 2158:
                    CldProgress.cancelProgress();
                    refreshDataView();
                    CldModeUtils.showToast(R.string.mode_t1_toast_avoid_success);
                    // After a successful avoid, sends 2002 and goes back to "A2_h" in truck mode
                    // or "A2" otherwise.
                    sendEmptyMessage(2002);

                    if (CldModeUtils.isTruckCarMode()) {
                        HFModesManager.returnToMode("A2_h");
                    } else {
                        HFModesManager.returnToMode("A2");
                    }

                    break;
                case 2367:
                    refreshDataView();
                    break;
                case 2382:
                    refreshDataView();
                    break;
                default:
                    break;
            }
        }
    }

    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            int id = widget.getId();
            switch (id) {
                // The left button leaves the mode like the back key, but without hiding the soft
                // keyboard.
                case WIDGET_ID_BTN_LEFT:// 返回
                    HFModesManager.returnMode();
                    break;
                default:
                    break;
            }
        }

    }

}
