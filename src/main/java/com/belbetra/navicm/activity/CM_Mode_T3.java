/*
 * Shows the detours currently applied to the route and lets the user cancel one of them or all of
 * them. onInit reads the avoid list from CldRouteUtil and posts a message saying whether it has
 * entries; initControls then finds the widgets and installs the message listener, which either
 * refreshes the list or shows the empty-state image and label. A row button stores its index in
 * position and opens dialog 81, while the top button opens dialog 82 for all detours.
 * onDialogItemClick starts the cancel request, and its callbacks post 10013 or 10012. On success
 * the listener closes the progress, leaves the mode, updates the map and shows a toast; on failure
 * it only closes the progress and shows a toast.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.navi.api.CldHmiRDBean;
import com.belbetra.cm.navi.api.CldRoute;
import com.belbetra.cm.navi.ui.utils.CldRouteUtil;
import com.belbetra.cm.navi.ui.utils.UserOpRoute;
import com.belbetra.cm.online.api.CldKtmcUtil;
import com.belbetra.kclan.ktmc.CldEventDesc;
import com.belbetra.kclan.ktmc.CldEventDetail;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.kclan.ktmc.CldKtmc;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMIRouteUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.CldAvoidBean;
import com.belbetra.navicm.util.CldCustomDialogUtil;

import hmi.packages.HPSysEnv;

import java.util.List;

public class CM_Mode_T3 extends BaseHFModeFragment {

    /**
     * Ids posted by getCancelAvoidInfo. The cancel callbacks post the literal ids 10013 (success)
     * and 10012 (failure), which the same listener handles.
     */
    private final static int MSG_ID_AVOIDINFO_SUCCEED = 2;
    private final static int MSG_ID_AVOIDINFO_FAIL = 3;
    private static final int WIDGET_ID_BTN_BACK = 1;
    private HPSysEnv sysEnv = null;
    private Resources resources = null;
    private HFExpandableListWidget mLstCircum = null;
    private List<CldAvoidBean> avoidLst = null;
    private HFMapWidget mMapWidget = null;
    private HFImageWidget imgNone = null;
    private HFLabelWidget lblNoneRecord = null;
    
    /**
     * Written by a row's button just before dialog 81 opens, and read again inside the dialog 81
     * success callback, so it must not change between those two points.
     */
    private int position = 0; // 用于记录要了解选中的list列表项的位置

    @Override
    protected String getModeName() {
        return "T3.lay";
    }

    @Override
    protected boolean onInit() {
        resources = getResources();
        sysEnv = NaviAppCtx.getHPSysEnv();
        mMapWidget = getMapWidget();
        // Only posts a message. Its handler uses mLstCircum, imgNone and lblNoneRecord, which
        // initControls looks up, and the handler itself is installed at the end of initControls.
        getCancelAvoidInfo();
        initControls();
        return true;
    }

    private boolean initControls() {
        HMIOnCtrlClickListener clickListener = new HMIOnCtrlClickListener();
        HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn",
                clickListener, true, true);
        mLstCircum = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(
                this, "lstSpeech_Settings");
        HFButtonWidget btnAvoid = (HFButtonWidget) HMIModeUtils
                .findWidgetByName(this, "btnAvoid");
        imgNone = (HFImageWidget) HMIModeUtils.findWidgetByName(this,
                "imgNone");
        lblNoneRecord = (HFLabelWidget) HMIModeUtils.findWidgetByName(this,
                "lblNoneRecord");
        // Both empty-state widgets start hidden. Only MSG_ID_AVOIDINFO_FAIL shows them.
        if (null != imgNone && null != lblNoneRecord) {
            imgNone.setVisible(false);
            lblNoneRecord.setVisible(false);
        }
        if (mLstCircum != null) {
            mLstCircum.setAdapter(new HMIMenusAdapter());
        }

        if (btnAvoid != null) {
            btnAvoid.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // 点击后弹出提示框
                    if (null != avoidLst && avoidLst.size() > 0) {
                        CldCustomDialogUtil.showDialog(getActivity(), 82, CM_Mode_T3.this);
                    }
                }
            });
        }
        setOnMessageListener(new HMIOnMessageListener());
        return true;
    }
    
    @Override
    public void onDialogItemClick(int dialogId, int dialogIndex) {
        // Only dialogIndex 0 starts a cancellation; every other index falls through to break. The
        // dialog id picks the scope: 81 cancels the entry at position, and 82 passes -1 for all
        // entries.
        switch (dialogIndex) {
        case 0:
            if (dialogId == 81) {
                //取消绕行
                CldRouteUtil.cancleAvoidRoad(position, new CldRoute.ICancleAvoidRoadListner() {
                    @Override
                    public void onCancleAvoidSucess() {
                        // 取消绕行成功后删除已绕过的路线
                        UserOpRoute.getInstance().setUserOp(4);
                        // Drops the cancelled entry at the same index that was sent to
                        // cancleAvoidRoad, so the list stays aligned with the detours that remain.
                        CldRouteUtil.getAvoidBeanLst().remove(position);
                        sendEmptyMessage(10013);
                        // Sets the static flag on CM_Mode_T1 to true; the test only skips the
                        // write when it is already true.
                        if(!CM_Mode_T1.isClickCancelAvoid) {
                            CM_Mode_T1.isClickCancelAvoid = true;
                        } 
                    }
                    
                    @Override
                    public void onCancleAvoidFail(int result) {
                        UserOpRoute.getInstance().setUserOp(0);
                        sendEmptyMessage(10012);
                    }
                });
            } else if (dialogId == 82) {
                // 取消绕行
                CldRouteUtil.cancleAvoidRoad(-1, new CldRoute.ICancleAvoidRoadListner() {
                    @Override
                    public void onCancleAvoidSucess() {
                        // 取消绕行成功后删除已绕过的路线
                        UserOpRoute.getInstance().setUserOp(3);
                        // Cancel-all success empties the whole avoid list rather than removing a
                        // single index.
                        CldRouteUtil.getAvoidBeanLst().clear();
                        sendEmptyMessage(10013);
                        if(!CM_Mode_T1.isClickCancelAvoid) {
                            CM_Mode_T1.isClickCancelAvoid = true;
                        } 
                    }
                    
                    @Override
                    public void onCancleAvoidFail(int result) {
                        UserOpRoute.getInstance().setUserOp(0);
                        sendEmptyMessage(10012);
                    }
                });
            } 
            break;
            default:
                break;
        }
    }

    // 绕行列表
    private void getCancelAvoidInfo() {
        avoidLst = CldRouteUtil.getAvoidBeanLst();
        // A null list is treated like an empty one: both post MSG_ID_AVOIDINFO_FAIL, which shows
        // the empty state instead of the list.
        if (avoidLst != null && avoidLst.size() > 0) {
            sendEmptyMessage(MSG_ID_AVOIDINFO_SUCCEED);
        } else {
            sendEmptyMessage(MSG_ID_AVOIDINFO_FAIL);
        }
    }

    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget hfWidget) {
            // The shared handler gets the click first; when it reports the click as consumed, the
            // local switch is skipped.
            boolean bReturn = HMIModeUtils.onCommClickHandler(CM_Mode_T3.this,
                    hfWidget.getId(), sysEnv, resources, getApplication());
            if (bReturn) {
                return;
            }
            switch (hfWidget.getId()) {
            case WIDGET_ID_BTN_BACK:
                // Goes back to the previous mode.
                HFModesManager.returnMode();// 返回。
                break;
            default:
                return;
            }
        }
    }

    // list列表
    private class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            // One group per entry in avoidLst; rows never have children.
            return avoidLst.size();
        }

        @Override
        public View getGroupData(final int groupPosition, View groupView) {
            CldAvoidBean mCldAvoidBean = avoidLst.get(groupPosition);
            CldEventInfo cldEventInfo = mCldAvoidBean.getCldEventInfo();
            CldHmiRDBean cldRoadInfo = mCldAvoidBean.getmCldRoadInfo();
            // fromType picks the row layout: 0 shows event details with an icon, and 1 shows only
            // the road text. Any other value leaves the widgets as the layout defines them.
            int roadType = mCldAvoidBean.getFromType();

            // 图标
            HFLayerWidget layItem = (HFLayerWidget) groupView;
            HFImageWidget imgRoad = (HFImageWidget) HMIModeUtils
                    .findWidgetByName(layItem, "imgRoad");

            HFLabelWidget lblRoadOpenTO = (HFLabelWidget) HMIModeUtils
                    .findWidgetByName(layItem, "lblRoadOpenTO");
            HFLabelWidget lblRoadOpenTThree = (HFLabelWidget) HMIModeUtils
                    .findWidgetByName(layItem, "lblRoadOpenTThree");
            HFLabelWidget lblRoadOpenTT = (HFLabelWidget) HMIModeUtils
                    .findWidgetByName(layItem, "lblRoadOpenTT");
            HFLabelWidget lblRoad = (HFLabelWidget) HMIModeUtils
                    .findWidgetByName(layItem, "lblRoad");
            HFButtonWidget btnAvoid = (HFButtonWidget) HMIModeUtils
                    .findWidgetByName(layItem, "btnAvoid1");

            // The event branch runs only when the icon and the three event labels are all found.
            // It then hides lblRoad and shows the other four.
            if (roadType == 0) { // 设置了绕行事件
                if (imgRoad != null && lblRoadOpenTO != null
                        && lblRoadOpenTThree != null && lblRoadOpenTT != null) {
                    lblRoad.setVisible(false);
                    imgRoad.setVisible(true);
                    lblRoadOpenTO.setVisible(true);
                    lblRoadOpenTThree.setVisible(true);
                    lblRoadOpenTT.setVisible(true);
                    // 事件显示
                    int source = cldEventInfo.Source;
                    CldEventDesc eventDesc = cldEventInfo.eventDesc;
                    String eventDes = eventDesc.EventDesc;
                    // For Source 0 the event detail is fetched from CldKtmc by event ID, and its
                    // formatted report time is appended in parentheses, e.g. description "X" and
                    // time "T" give "X(T)". An empty time, or any other source, shows the
                    // description alone.
                    if (0 == source) {
                        CldKtmc cldKtmc = CldKtmc.getInstance();
                        CldEventDetail eventDetail = new CldEventDetail();
                        cldKtmc.getEventDetail(cldEventInfo.ID, eventDetail);
                        long eventTime = eventDetail.EventTime;
                        String publishTime = HMIModeUtils.getReportTime(eventTime);
                        if (!TextUtils.isEmpty(publishTime)) {
                            eventDes = eventDes + "(" + publishTime + ")";
                            lblRoadOpenTO.setText(eventDes);
                        } else {
                            lblRoadOpenTO.setText(eventDes);
                        }
                    } else {
                        lblRoadOpenTO.setText(eventDes);
                    }
                    // The second label joins the distance text and the road text with no
                    // separator.
                    String desc = eventDesc.DistDesc + eventDesc.RoadDesc;
                    lblRoadOpenTThree.setText(desc);
                    // Only a positive Distance is formatted; zero or a negative value leaves the
                    // label blank.
                    String distance = cldEventInfo.Distance > 0 ? HMIRouteUtils
                            .getDistanceStr(cldEventInfo.Distance) : "";
                    lblRoadOpenTT.setText(distance);

                    // The icon comes from CldKtmcUtil for this event, with 6 passed as the second
                    // argument.
                    HMIModeUtils.setWidgetDrawable(imgRoad,
                            CldKtmcUtil.getIconDrawable(cldEventInfo, 6));
                }
            }

            else if (roadType == 1) {
                // This branch checks only lblRoad for null before it toggles the other widgets and
                // fills lblRoad from the road bean's item content.
                if (lblRoad != null) {
                    lblRoad.setVisible(true);
                    imgRoad.setVisible(false);
                    lblRoadOpenTO.setVisible(false);
                    lblRoadOpenTThree.setVisible(false);
                    lblRoadOpenTT.setVisible(false);
                    lblRoad.setText(cldRoadInfo.getItemContent());
                }
            }

            // A new listener is attached each time a row is bound. It captures that row's
            // groupPosition, so a click cancels the row that was shown.
            if (btnAvoid != null) {
                btnAvoid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        position = groupPosition;
                        CldCustomDialogUtil.showDialog(getActivity(), 81, CM_Mode_T3.this);
                    }
                });
            }

            return groupView;

        }

        @Override
        public int getChildCount(int groupPosition) {
            // Rows never expand, so getChildData is not used for content and returns null.
            return 0;
        }

        @Override
        public View getChildData(final int groupPosition,
                final int childPosition, View childView) {

            return null;
        }
    }

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
            case MSG_ID_AVOIDINFO_SUCCEED:
                // The list is non-empty, so the list widget only has to reload from the adapter.
                mLstCircum.notifyDataChanged();
                break;
            case MSG_ID_AVOIDINFO_FAIL:
                // Swaps the list for the empty-state image and label.
                mLstCircum.setVisible(false);
                imgNone.setVisible(true);
                lblNoneRecord.setVisible(true);
                break;
            case 10013:
                HFModesManager.closeProgress();
                // After a successful cancel the mode closes, and the map widget is asked to update
                // so it shows the changed route.
                HFModesManager.exitMode();
                mMapWidget.update(true);
                Toast.makeText(
                                getActivity(),
                                resources
                                        .getString(R.string.mode_t3_toast_cancel_avoid_success), Toast.LENGTH_SHORT).show();
                break;
            case 10012:
                // On failure the mode stays open and the list is left unchanged.
                HFModesManager.closeProgress();
                Toast.makeText(
                                getActivity(),
                                resources
                                        .getString(R.string.mode_t3_toast_cancel_avoid_failed), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }

    }
    
    
}
