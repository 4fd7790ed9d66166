/*
 * Shows the road segments and traffic events that the current route avoids, and lets the user
 * cancel one avoidance or all of them. onInit builds the layer, binds the widgets, copies the
 * route utility's avoid list into avoidLst and switches between the list and the empty-state image
 * and label. Each cancel first asks for confirmation and then calls
 * CldDriveRouteUtil.cancleAvoidRoad. Its callbacks post message 2161 on success or 2162 on
 * failure. HMIOnMessageListener handles those messages by closing the progress indicator and
 * showing a toast, and on success it also leaves the mode and refreshes the map.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.Context;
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

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldAvoidBean;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldHmiRDBean;
import com.belbetra.kclan.ktmc.CldEventDesc;
import com.belbetra.kclan.ktmc.CldEventDetail;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.kclan.ktmc.CldKtmc;
import com.belbetra.log.CldLog;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.utils.CldTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：避让界面
 */
public class CldModeT3 extends BaseHFModeFragment {
    
    /**
     * Ids that link named layout widgets to this mode. The click listener switches on the button
     * ids, so every id here, including 5 and 6 below, must stay distinct.
     */
    private static final int         WIDGET_ID_BTN_LEFT        = 1;
    private static final int         WIDGET_ID_BTN_CANCEL_ALL  = 2;
    private static final int         WIDGET_ID_LAY_CANCEL_ALL  = 3;
    private static final int         WIDGET_ID_LIST_AVOID      = 4;
    
    /**
     * Intent extra that names the mode to return to after a successful cancel. When the extra is
     * absent, OnHandleMessage falls back to "A2".
     */
    public static final String       EXTRA_RETURN_TO           = "returnTo";
    private HFExpandableListWidget   avoidList;
    private HMIONCtrlClickListener   mClickListener            = new HMIONCtrlClickListener();
    /**
     * Snapshot copy of CldDriveRouteUtil.getAvoidBeanLst(), refilled by getCancelAvoidInfo. The
     * adapter reads this copy, while the cancel callbacks change the utility's own list.
     */
    private List<CldAvoidBean>       avoidLst                  = new ArrayList<CldAvoidBean>();
    private String                   returnTo;
    /**
     * Taken from getMapWidget in initLayers and refreshed after a successful cancel so the map
     * redraws.
     */
    private HFMapWidget              mMapWidget;
    
    private static final int         WIDGET_ID_IMAGE_NONE      = 5;
    private static final int         WIDGET_ID_LABEL_NONE      = 6;             
                                                                                                                            
    private HFImageWidget            imgNone;                                       
    private HFLabelWidget            lblNone;                                         
    /**
     * Holds the cancel-all button. It is hidden whenever there is nothing to list.
     */
    private HFLayerWidget            layCancelAll;                                
    
    @Override
    protected boolean onInit() {
        // initLayers registers the cancel-all layer under its id before initControls fetches it
        // with getLayer. getCancelAvoidInfo then depends on the widgets that initControls bound.
        initLayers();
        initControls();
        getCancelAvoidInfo();
        // May be null when the caller did not supply the extra.
        returnTo = getIntent().getStringExtra(EXTRA_RETURN_TO);
        return super.onInit();
    }
    
    @Override
    protected String getModeName() {
        return "T3.lay";
    }
    
    @Override
    protected boolean initControls() {
        
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener);
        bindControl(WIDGET_ID_BTN_CANCEL_ALL, "btnCancelAll", mClickListener);
        // The list gets no widget click listener. Its rows get their button listeners in
        // getGroupData.
        bindControl(WIDGET_ID_LIST_AVOID, "ListAvoid");
        bindControl(WIDGET_ID_IMAGE_NONE, "imgNoAvoid");
        bindControl(WIDGET_ID_LABEL_NONE, "lblNoAvoid");
        imgNone = (HFImageWidget) findWidgetById(WIDGET_ID_IMAGE_NONE);
        lblNone = (HFLabelWidget) findWidgetById(WIDGET_ID_LABEL_NONE);
        layCancelAll = getLayer(WIDGET_ID_LAY_CANCEL_ALL);
        
        // Both empty-state widgets start hidden. getCancelAvoidInfo shows them only when the avoid
        // list is empty.
        imgNone.setVisible(false);
        lblNone.setVisible(false);
        avoidList = (HFExpandableListWidget) findWidgetById(WIDGET_ID_LIST_AVOID);
        avoidList.setAdapter(new HMIMenusAdapter());
        // Receives the 2161 and 2162 result codes that the cancel callbacks post.
        setOnMessageListener(new HMIOnMessageListener());
        
        return true;
    }
    
    @Override
    protected boolean initLayers() {
        CldModeUtils.initLayer(WIDGET_ID_LAY_CANCEL_ALL, this, "layCancelAll", true);
        mMapWidget = getMapWidget();
        return true;
    }
    
    /**
     * Each avoid entry is one group with zero children, so the expandable list behaves as a flat
     * list whose size follows avoidLst.
     */
    private class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        
        @Override
        public int getGroupCount() {
            return avoidLst.size();
        }
        
        /**
         * Fills a reused row by looking its widgets up by name. When fromType is 0 the row shows a
         * traffic event from CldEventInfo, and when it is 1 it shows a road from CldHmiRDBean. Any
         * other type leaves the row's labels as they were and only rebinds the button.
         */
        @Override
        public View getGroupData(final int pos, View reuseView) {
            CldAvoidBean avoid = avoidLst.get(pos);
            final CldEventInfo cldEventInfo = avoid.getCldEventInfo();
            CldHmiRDBean roadBean = avoid.getmCldRoadInfo();
            int from = avoid.getFromType();
            HFLayerWidget layRoot = (HFLayerWidget) reuseView;
            HFImageWidget imgRoad = (HFImageWidget) CldModeUtils.findWidgetByName(layRoot, "imgRoad");
            HFLabelWidget lblRoadOpenTO =
                    (HFLabelWidget) CldModeUtils.findWidgetByName(layRoot, "lblRoadOpenTO");
            HFLabelWidget lblRoadOpenTThree =
                    (HFLabelWidget) CldModeUtils.findWidgetByName(layRoot, "lblRoadOpenTThree");
            HFLabelWidget lblRoadOpenTT =
                    (HFLabelWidget) CldModeUtils.findWidgetByName(layRoot, "lblRoadOpenTT");
            HFLabelWidget lblName =
                    (HFLabelWidget) CldModeUtils.findWidgetByName(layRoot, "lblName");
            HFButtonWidget btnAvoid =
                    (HFButtonWidget) CldModeUtils.findWidgetByName(layRoot, "btnAvoid");
            
            // If any of the six expected widgets is missing from the row layout, the row is
            // returned untouched and gets no cancel listener.
            if (imgRoad == null || lblRoadOpenTO == null || lblRoadOpenTThree == null
                    || lblRoadOpenTT == null || lblName == null || btnAvoid == null)
                return reuseView;
            if (from == 0) {
                lblName.setVisible(false);
                imgRoad.setVisible(true);
                lblRoadOpenTO.setVisible(true);
                lblRoadOpenTThree.setVisible(true);
                lblRoadOpenTT.setVisible(true);
                CldEventDesc EventDesc = cldEventInfo.eventDesc;
                String desces = EventDesc.EventDesc;
                int source = cldEventInfo.Source;
                // Only events with Source 0 look up their detail through CldKtmc to append a
                // report time. For example, description D with time T becomes "D(T)", and an empty
                // time leaves D unchanged.
                if (source == 0) {
                    CldKtmc mKtmc = CldKtmc.getInstance();
                    CldEventDetail eventInfo = new CldEventDetail();
                    mKtmc.getEventDetail(cldEventInfo.ID, eventInfo);
                    String time = CldModeUtils.getReportTime(eventInfo.EventTime);
                    if (!TextUtils.isEmpty(time)) {
                        desces = desces + "(" + time + ")";
                    }
                }
                lblRoadOpenTO.setText(desces);
                // The distance and road descriptions are joined with no separator.
                lblRoadOpenTThree.setText(EventDesc.DistDesc + EventDesc.RoadDesc);
                // A distance of zero or less shows empty text instead of a formatted value.
                lblRoadOpenTT.setText(cldEventInfo.Distance > 0
                        ? CldDataFromat.formateDis(cldEventInfo.Distance) : "");
                CldModeUtils.setWidgetDrawable(imgRoad,
                        CldKclanUtil.getRcEventIcon(cldEventInfo, 2, true));
            }
            else if (from == 1) {
                lblName.setVisible(false);
                imgRoad.setVisible(true);
                lblRoadOpenTO.setVisible(true);
                lblRoadOpenTThree.setVisible(true);
                // Road entries use only the first two labels, so the third label is hidden here.
                lblRoadOpenTT.setVisible(false);
                lblRoadOpenTO.setText(roadBean.getItemContent());
                lblRoadOpenTThree.setText(roadBean.getDistance());
                CldModeUtils.setWidgetDrawable(imgRoad, roadBean.getIconType());
            }
            // The listener is rebound on every render because a reused row may have served another
            // position. The captured pos is the index used for the cancel.
            btnAvoid.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    onCancelAvoid(pos);
                    
                }
            });
            
            return reuseView;
        }
        
        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }
        
        @Override
        public View getChildData(int groupPosition, int childPosition, View reuseView) {
            return null;
        }
    }
    
    /**
     * Asks for confirmation, then cancels the avoidance at index pos. On success the same index is
     * removed from the utility's list, so pos must still match that list, as it did when avoidLst
     * was copied from it.
     */
    private void onCancelAvoid(final int pos) {
        CldPromptDialog.PromptDialogListener listener = new CldPromptDialog.PromptDialogListener() {
            
            @Override
            public void onSure() {
                CldProgress.showProgress(R.string.mode_t3_cancel_avoid);
                CldDriveRouteUtil.cancleAvoidRoad(pos, new CldRoute.ICancelAvoidRoadListner() {
                    @Override
                    public void onCancelAvoidSucess() {
                        CldDriveRouteUtil.getAvoidBeanLst().remove(pos);
                        // Handled by HMIOnMessageListener as the success case.
                        sendEmptyMessage(2161);
                    }
                    
                    @Override
                    public void onCancelAvoidFail(int failReason) {
                        CldLog.d("T3", "onCancelAvoidFail, errorCode = " + failReason);
                        sendEmptyMessage(2162);
                        
                    }
                });
            }
            
            @Override
            public void onCancel() {
                
            }
        };
        
        CldPromptDialog.createPromptDialog(getContext(), -1,
                R.string.mode_t3_dialog_cancel_avoid, R.string.prompt_dialog_sure,
                R.string.prompt_dialog_cancel, listener);
    }
    
    /**
     * With entries present, this asks for confirmation and then runs the cancel with index -1
     * inside a CldTask runnable. Results are posted through HFModesManager after 200 ms using the
     * same 2161 and 2162 codes. With no entries it skips the dialog, shows a toast and leaves the
     * mode.
     */
    @SuppressWarnings("deprecation")
    private void onCancelAll() {
        if (avoidLst != null && avoidLst.size() != 0) {
            CldPromptDialog.PromptDialogListener listener = new CldPromptDialog.PromptDialogListener() {
                
                @Override
                public void onSure() {
                    CldProgress.showProgress(R.string.mode_t3_cancel_avoid);
                    CldTask.execute(new Runnable() {
                        
                        @Override
                        public void run() {
                            // -1 取消全部避让
                            CldDriveRouteUtil.cancleAvoidRoad(-1, new CldRoute.ICancelAvoidRoadListner() {
                                @Override
                                public void onCancelAvoidSucess() {
                                    // Empties the utility's list so that later readers of it see
                                    // no avoidances.
                                    CldDriveRouteUtil.getAvoidBeanLst().clear();
                                    HFModesManager.sendMessageDelayed(null,
                                            2161, 0, 0,
                                            200L);
                                }
                                
                                @Override
                                public void onCancelAvoidFail(int failReason) {
                                    CldLog.d("T3",
                                            "onCancelAvoidFail, errorCode = " + failReason);
                                    HFModesManager.sendMessageDelayed(null,
                                            2162, 0, 0,
                                            200L);
                                    
                                }
                            });
                            
                        }
                    });
                }
                
                @Override
                public void onCancel() {
                    
                }
            };
            
            CldPromptDialog.createPromptDialog(getContext(), -1,
                    R.string.mode_t3_dialog_cancel_all_avoid, R.string.prompt_dialog_sure,
                    R.string.prompt_dialog_cancel, listener);
            
        }
        else {
            // Nothing to cancel: the user is told so and the mode is left at once.
            Toast.makeText(getContext(), R.string.mode_t3_toast_cancel_no_avoid, Toast.LENGTH_SHORT).show();
            HFModesManager.returnMode();
        }
    }
    
    /**
     * Shared by the two bound buttons and dispatched by widget id. Other ids are ignored.
     */
    protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        
        @Override
        public void onClick(HFBaseWidget widget) {
            int id = widget.getId();
            switch (id) {
                case WIDGET_ID_BTN_CANCEL_ALL:
                    onCancelAll();
                    break;
                case WIDGET_ID_BTN_LEFT:
                    HFModesManager.returnMode();
                    break;
                
            }
        }
    }
    
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                // 取消避让成功
                case 2161:
                    CldProgress.cancelProgress();
                    Toast.makeText(getContext(), R.string.mode_t3_toast_cancel_avoid_succeed, Toast.LENGTH_SHORT)
                            .show();
                    if (returnTo == null) {
                        HFModesManager.returnToMode("A2");
                    }
                    else {
                        HFModesManager.returnToMode(returnTo);
                    }
                    mMapWidget.update(true);
                    break;
                
                // 取消避让失败
                case 2162:
                    CldProgress.cancelProgress();
                    Toast.makeText(getContext(), R.string.mode_t3_toast_cancel_avoid_failed, Toast.LENGTH_SHORT).show();
                    break;
                
            }
        }
    }
    
    /**
     * Refreshes avoidLst from the route utility and then updates the widgets. The four widgets are
     * toggled only when the list widget's visibility differs from what the data needs. For
     * example, an empty list while the list widget is visible hides the list and the cancel-all
     * layer and shows the image and label. notifyDataChanged then makes the adapter read avoidLst
     * again.
     */
    private void getCancelAvoidInfo() {
        
        List<CldAvoidBean> lst = CldDriveRouteUtil.getAvoidBeanLst();
        avoidLst.clear();
        // A null list from the utility is treated as empty.
        if (lst != null) {
            avoidLst.addAll(lst);
        }
        if (this.avoidLst == null || avoidLst.size() == 0) {
            if (avoidList.getVisible()) {
                avoidList.setVisible(false);
                imgNone.setVisible(true);
                lblNone.setVisible(true);
                layCancelAll.setVisible(false);
            }
        }
        else {
            if (!avoidList.getVisible()) {
                avoidList.setVisible(true);
                imgNone.setVisible(false);
                lblNone.setVisible(false);
                layCancelAll.setVisible(true);
            }
        }
        if (avoidList != null) {
            avoidList.notifyDataChanged();
        }
    }
}
