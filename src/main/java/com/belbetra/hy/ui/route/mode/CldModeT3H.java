/*
 * Lists the route's avoid entries taken from CldDriveRouteUtil.getAvoidBeanLst() and lets the user
 * cancel one entry or all of them. onInit binds the widgets before getCancelAvoidInfo reads the
 * list, because that method switches between the list and an empty-state image and label. Each
 * row's button and the cancel-all button open a confirmation dialog. On confirm, a progress
 * indicator is shown and the route layer reports back through a listener that posts message 2161
 * on success or 2162 on failure. HMIOnMessageListener handles those codes by hiding the progress
 * indicator, showing a toast and, on success, returning to an earlier mode.
 */
package com.belbetra.hy.ui.route.mode;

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
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldAvoidBean;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldHmiRDBean;
import com.belbetra.hy.truck.limit.CldLimitUtils;
import com.belbetra.hy.ui.truck.mode.CldTruckUiUtil;
import com.belbetra.hy.util.route.CldHYAvoidBean;
import com.belbetra.hy.util.route.CldHyRouteUtil;
import com.belbetra.kclan.ktmc.CldEventDesc;
import com.belbetra.kclan.ktmc.CldEventDetail;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.kclan.ktmc.CldKtmc;
import com.belbetra.log.CldLog;
import com.belbetra.nv.hy.base.NarrowRoad;
import com.belbetra.nv.hy.base.RouLimitObject;
import com.belbetra.nv.route.CldRoute;

import java.util.List;

/**
 * 已取消避让-我的取消
 */
public class CldModeT3H extends BaseHFModeFragment {

    /**
     * Ids passed to bindControl and initLayer and matched in HMIONCtrlClickListener; each must be
     * distinct within this mode.
     */
    private static final int WIDGET_ID_BTN_LEFT = 1;
    private static final int WIDGET_ID_BTN_CANCEL_ALL = 2;
    private static final int WIDGET_ID_LAY_CANCEL_ALL = 3;
    private static final int WIDGET_ID_LIST_AVOID = 4;
    private static final int WIDGET_ID_IMAGE_NONE = 5;
    private static final int WIDGET_ID_LABEL_NONE = 6;

    private HFLayerWidget layCancelAll;
    private HFExpandableListWidget avoidList;
    private HFMapWidget mMapWidget;
    /**
     * Holds whatever getAvoidBeanLst returned when getCancelAvoidInfo last ran; it is null until
     * then, and the adapter reads it for every row.
     */
    private List<CldAvoidBean> avoidLst = null;
    private HFImageWidget imgNone;
    private HFLabelWidget lblNone;
    /**
     * One listener serves both the back button and the cancel-all button, and tells them apart by
     * widget id.
     */
    private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();

    /**
     * Intent extra naming the mode to return to after a successful cancel; when it is absent, the
     * success handler falls back to "A2_h".
     */
    public static final String EXTRA_RETURN_TO = "returnTo";
    private String returnTo;

    /**
     * The order matters: getCancelAvoidInfo touches avoidList, imgNone, lblNone and layCancelAll,
     * so the layers and controls must already be bound. returnTo is read here but is used only in
     * the message handler.
     */
    @Override
    protected boolean onInit() {
        initLayers();
        initControls();
        getCancelAvoidInfo();
        returnTo = getIntent().getStringExtra(EXTRA_RETURN_TO);
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft",
                mClickListener);
        bindControl(WIDGET_ID_BTN_CANCEL_ALL, "btnCancelAll",
                mClickListener);
        bindControl(WIDGET_ID_LIST_AVOID, "ListAvoid");
        bindControl(WIDGET_ID_IMAGE_NONE, "imgNoAvoid");
        bindControl(WIDGET_ID_LABEL_NONE, "lblNoAvoid");
        // The empty-state image and label start hidden; getCancelAvoidInfo shows them only when it
        // finds no entries while the list is visible.
        imgNone = (HFImageWidget) findWidgetById(WIDGET_ID_IMAGE_NONE);
        lblNone = (HFLabelWidget) findWidgetById(WIDGET_ID_LABEL_NONE);
        layCancelAll = getLayer(WIDGET_ID_LAY_CANCEL_ALL);
        imgNone.setVisible(false);
        lblNone.setVisible(false);
        avoidList = (HFExpandableListWidget) findWidgetById(WIDGET_ID_LIST_AVOID);
        // The adapter reads avoidLst, which is still null at this point; onInit fills it right
        // after initControls returns.
        avoidList.setAdapter(new HMIMenusAdapter());
        // In landscape the btnMore button is hidden; in portrait it keeps its layout state.
        if (!CldModeUtils.isPortraitScreen()) {
            getButton("btnMore").setVisible(false);
        }
        // Routes codes 2161 and 2162, posted by the cancel callbacks, to HMIOnMessageListener.
        setOnMessageListener(new HMIOnMessageListener());
        return true;
    }

    @Override
    protected boolean initLayers() {
        CldModeUtils
                .initLayer(WIDGET_ID_LAY_CANCEL_ALL, this, "layCancelAll",
                        true);
        mMapWidget = getMapWidget();
        return true;
    }

    /**
     * Visibility changes only when the state flips. With a non-empty list and a hidden list
     * widget, the list and cancel-all layer are shown and the empty state is hidden. With a null
     * or empty list while the list widget is visible, the reverse happens. notifyDataChanged runs
     * only in the non-empty case.
     */
    private void getCancelAvoidInfo() {
        avoidLst = CldDriveRouteUtil.getAvoidBeanLst();
        if (avoidLst != null && avoidLst.size() != 0) {
            if(!avoidList.getVisible()){
                avoidList.setVisible( true );
                imgNone.setVisible(false);
                lblNone.setVisible(false);
                layCancelAll.setVisible(true);
            }
            avoidList.notifyDataChanged();
        } else {
            if(avoidList.getVisible()){
                avoidList.setVisible( false );
                imgNone.setVisible( true );
                lblNone.setVisible(true);
                layCancelAll.setVisible(false);
            }
        }
    }    
    
    /**
     * Picks the rdIndex of the first limit object, else of the first narrow road, else -1. For
     * example, an empty limit list and narrow roads [road with rdIndex 7] give 7, and both lists
     * null give -1.
     */
    private int getRdIndex(List<RouLimitObject> list, List<NarrowRoad> list2) {
    	if(list != null && list.size() > 0){
    		return list.get(0).rdIndex;
    	}else if(list2 != null && list2.size() > 0){
    		return list2.get(0).rdIndex;
    	}
		return -1;
	}

    /**
     * pos is the row index the adapter captured for avoidBean; nothing is cancelled until the user
     * confirms in the dialog.
     */
    private void onCancelAvoid(final int pos, final CldAvoidBean avoidBean) {

        CldPromptDialog.PromptDialogListener l = new CldPromptDialog.PromptDialogListener() {

            @Override
            public void onSure() {
                CldProgress.showProgress(R.string.mode_t3_cancel_avoid);
                CldRoute.ICancelAvoidRoadListner listener = new CldRoute.ICancelAvoidRoadListner() {

                    @Override
                    public void onCancelAvoidSucess() {
                        // Removes the entry at pos from the avoid list before posting 2161, so the
                        // list no longer holds the cancelled entry when the success handler leaves
                        // this mode.
                        CldDriveRouteUtil.getAvoidBeanLst().remove(pos);
                        sendEmptyMessage(2161);
                    }

                    @Override
                    public void onCancelAvoidFail(int errorCode) {
                        CldLog.d( "T3", "onCancelAvoidFail, errorCode = " + errorCode);
                        sendEmptyMessage(2162);
                    }
                };
                int fromType = avoidBean.getFromType();
                // limit (2) and truck (3) avoids are cancelled through the truck route util
                if (2 == fromType
                        || 3 == fromType) {
                    CldHyRouteUtil.cancleAvoidLimit(avoidBean, listener);
                } else {
                    // Every other fromType is cancelled by its row position rather than by the
                    // bean.
                    CldDriveRouteUtil.cancleAvoidRoad(pos, listener);
                }
            }

            @Override
            public void onCancel() {
                // 无需处理
            }

        };
        // The dialog shows the single-cancel message with sure and cancel buttons; only onSure
        // starts any work.
        CldPromptDialog.createPromptDialog(getContext(), -1,
                R.string.mode_t3_dialog_cancel_avoid, R.string.prompt_dialog_sure,
                R.string.prompt_dialog_cancel, l);
    }

    /**
     * With nothing to cancel, the method shows a toast and leaves the mode at once, without a
     * dialog or progress indicator.
     */
    private void onCancelAll() {
        if (avoidLst == null || avoidLst.size() == 0) {
            Toast.makeText(getContext(), R.string.mode_t3_toast_cancel_no_avoid,
                    Toast.LENGTH_SHORT).show();
            HFModesManager.returnMode();
            return;
        }
        CldPromptDialog.PromptDialogListener l = new CldPromptDialog.PromptDialogListener() {

            @Override
            public void onSure() {
                CldProgress.showProgress(R.string.mode_t3_cancel_avoid);
                // The cancel-all call runs on a new thread, so its callbacks post results through
                // HFModesManager.sendMessageDelayed instead of this mode's sendEmptyMessage.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Passes -1 instead of a row index; on success the whole avoid list is
                        // cleared rather than one entry removed.
                        CldDriveRouteUtil.cancleAvoidRoad(-1,
                                new CldRoute.ICancelAvoidRoadListner() {

                                    @Override
                                    public void onCancelAvoidSucess() {
                                        CldDriveRouteUtil.getAvoidBeanLst()
                                                .clear();
                                        // Posts 2161 after a 200 ms delay, after the list has been
                                        // cleared; failure posts 2162 the same way.
                                        HFModesManager.sendMessageDelayed(null, 2161, 0, 0, 200);
                                    }

                                    @Override
                                    public void onCancelAvoidFail(int errorCode) {
                                        CldLog.d( "T3", "onCancelAvoidFail, errorCode = " + errorCode);
                                        HFModesManager.sendMessageDelayed(null, 2162, 0, 0, 200);
                                    }
                                });
                    }
                }).start();
            }

            @Override
            public void onCancel() {
                // 无需处理
            }

        };
        CldPromptDialog.createPromptDialog(getContext(), -1,
                R.string.mode_t3_dialog_cancel_all_avoid, R.string.prompt_dialog_sure,
                R.string.prompt_dialog_cancel, l);
    }

    @Override
    protected String getModeName() {
        // Name of the layout this mode loads; the widget names bound above ("btnLeft", "ListAvoid"
        // and so on) must exist in it.
        return "T3_h.lay";
    }

    protected class HMIONCtrlClickListener implements
            HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget ctrl) {
            // Only the back and cancel-all buttons are handled here; each row's cancel button gets
            // its own listener in the adapter.
            int id = ctrl.getId();
            switch (id) {
            case WIDGET_ID_BTN_LEFT:
                HFModesManager.returnMode();
                break;
            case WIDGET_ID_BTN_CANCEL_ALL:
                onCancelAll();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Shows one group per avoid entry and no children; each row's widgets are set according to the
     * entry's fromType.
     */
    private class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            // Counts avoidLst as it was loaded; cancel callbacks change the list returned by
            // getAvoidBeanLst, and the screen is left right after.
            return avoidLst.size();
        }

        @Override
        public int getChildCount(int group) {
            return 0;
        }

        @Override
        public View getGroupData(final int pos, View widget) {
            // pos is the group index and also the index later handed to onCancelAvoid.
            final CldAvoidBean mCldAvoidBean = avoidLst.get(pos);
            int fromType = mCldAvoidBean.getFromType();
            HFLayerWidget layWidget = (HFLayerWidget) widget;
            HFImageWidget img = (HFImageWidget) CldModeUtils
                    .findWidgetByName(layWidget, "imgRoad");
            HFLabelWidget lblRoadOpenTO = (HFLabelWidget) CldModeUtils
                    .findWidgetByName(layWidget, "lblRoadOpenTO");
            HFLabelWidget lblRoadOpenTThree = (HFLabelWidget) CldModeUtils
                    .findWidgetByName(layWidget, "lblRoadOpenTThree");
            HFLabelWidget lblRoadOpenTT = (HFLabelWidget) CldModeUtils
                    .findWidgetByName(layWidget, "lblRoadOpenTT");
            HFLabelWidget lblRoadOpenT1 = (HFLabelWidget) CldModeUtils
                    .findWidgetByName(layWidget, "lblRoadOpenT1");
            HFLabelWidget lblRoadOpenTThree1 = (HFLabelWidget) CldModeUtils
                    .findWidgetByName(layWidget, "lblRoadOpenTThree1");
            HFLabelWidget lblRoadOpenTT1 = (HFLabelWidget) CldModeUtils
                    .findWidgetByName(layWidget, "lblRoadOpenTT1");
            HFLabelWidget lblName = (HFLabelWidget) CldModeUtils
                    .findWidgetByName(layWidget, "lblName");
            HFButtonWidget btnAvoid = (HFButtonWidget) CldModeUtils
                    .findWidgetByName(layWidget, "btnAvoid");
            HFLabelWidget lblTraffic = (HFLabelWidget) CldModeUtils
                    .findWidgetByName(layWidget, "lblTraffic");
            HFLabelWidget lblTraffic2 = (HFLabelWidget) CldModeUtils
                    .findWidgetByName(layWidget, "lblTraffic2");
            HFLabelWidget lblTraffic1 = (HFLabelWidget) CldModeUtils
                    .findWidgetByName(layWidget, "lblTraffic1");
            HFLabelWidget lblTraffic3 = (HFLabelWidget) CldModeUtils
            		.findWidgetByName(layWidget, "lblTraffic3");

			// Aligns lblRoadOpenTT and lblRoadOpenTT1 with lblTraffic2 by copying its left edge
			// and width; each bound is read, changed and set back so the label picks up the
			// change.
			HFWidgetBound mWidgetBound2 = lblRoadOpenTT.getBound();
			mWidgetBound2.setLeft(lblTraffic2.getBound().getLeft());
			mWidgetBound2.setWidth(lblTraffic2.getBound().getWidth());
			lblRoadOpenTT.setBound(mWidgetBound2);
			HFWidgetBound mWidgetBound1 = lblRoadOpenTT1.getBound();
			mWidgetBound1.setLeft(lblTraffic2.getBound().getLeft());
			mWidgetBound1.setWidth(lblTraffic2.getBound().getWidth());
			lblRoadOpenTT1.setBound(mWidgetBound1);
			
            // Five truck icon slots; only the fromType 1 branch with limit or narrow-road data
            // fills them, and every other branch hides them.
            HFImageWidget[] Truckimg = new HFImageWidget[5];
            Truckimg[0] = (HFImageWidget) layWidget.findWidgetByName("img1");
            Truckimg[1] = (HFImageWidget) layWidget.findWidgetByName("img2");
            Truckimg[2] = (HFImageWidget) layWidget.findWidgetByName("img3");
            Truckimg[3] = (HFImageWidget) layWidget.findWidgetByName("img4");
            Truckimg[4] = (HFImageWidget) layWidget.findWidgetByName("img5");
            
            HFLabelWidget lbl1 = (HFLabelWidget) layWidget
					.findWidgetByName("lbl1");
            
            // If any of these widgets is missing from the row layout, the row is returned as is
            // and its cancel button is not wired.
            if (img == null || lblRoadOpenTO == null
                    || lblRoadOpenTThree == null || lblRoadOpenTT == null
                    || lblName == null || btnAvoid == null
                    || lblTraffic == null || lblTraffic2 == null
                    || lblTraffic1 == null || lblTraffic3 == null) {
                return widget;
            }
            // fromType 0 entries describe an event from CldEventInfo and use the "1"-suffixed
            // labels plus the event icon; the road and traffic labels are hidden.
            if (fromType == 0) {
				CldEventInfo cldEventInfo = mCldAvoidBean.getCldEventInfo();
				CldModeUtils.setWidgetVisible(false, lblRoadOpenTO,
                        lblRoadOpenTThree, lblRoadOpenTT, lbl1);
                CldModeUtils.setWidgetVisible(false,Truckimg);
				CldModeUtils.setWidgetVisible(true,
						lblRoadOpenT1, lblRoadOpenTThree1,
						lblRoadOpenTT1, img);
				CldModeUtils.setWidgetVisible(false,
                        lblTraffic, lblTraffic2, lblTraffic1, lblTraffic3);
				int source = cldEventInfo.Source;
				CldEventDesc eventDesc = cldEventInfo.eventDesc;
				String bxData = eventDesc.EventDesc;
				// For source 0 the event time is fetched from CldKtmc and appended in brackets, so
				// description D with time T reads "D(T)". Other sources, or an empty time, show D
				// alone.
				if(source == 0){
					CldKtmc ktmcMgr = CldKtmc.getInstance();
					CldEventDetail eventDetail = new CldEventDetail();
					ktmcMgr.getEventDetail(cldEventInfo.ID, eventDetail);
					String time = CldModeUtils.getReportTime(eventDetail.EventTime);
					if(!TextUtils.isEmpty(time)){
						lblRoadOpenT1.setText(bxData+"("+time+")");
					}else{
						lblRoadOpenT1.setText(bxData);
					}
				}else{
					lblRoadOpenT1.setText(bxData);
				}
				// Distance and road text are joined directly; the distance label is blank unless
				// Distance is above 0.
				lblRoadOpenTThree1.setText(eventDesc.DistDesc + eventDesc.RoadDesc);
				lblRoadOpenTT1.setText(cldEventInfo.Distance > 0 ?CldDataFromat
						.formateDis(cldEventInfo.Distance):"");
				CldModeUtils.setWidgetDrawable(img,CldKclanUtil
						.getRcEventIcon(cldEventInfo,
								2, true));
			} else if (fromType == 1) {
				// fromType 1 entries are CldHYAvoidBean rows. With no limits and no narrow roads
				// they show plain content and distance text; otherwise they show the TO/TThree
				// labels plus truck icons.
				lblName.setVisible(false);
                img.setVisible(true);
                CldModeUtils.setWidgetVisible(false,
                        lblTraffic, lblTraffic2, lblTraffic1,lblTraffic3);
				CldHYAvoidBean mCldYHAvoidBean = (CldHYAvoidBean) mCldAvoidBean;
				CldHmiRDBean mCldHmiRDBean = mCldAvoidBean.getmCldRoadInfo();
				List<RouLimitObject> limit = mCldYHAvoidBean.getLimit();
				List<NarrowRoad> naRoadList = mCldYHAvoidBean.getNaRoadList();
				// Treats null and empty the same for both lists; the plain layout is used only
				// when both hold nothing.
				if((limit == null || limit.size() ==0) &&
						(naRoadList == null || naRoadList.size() ==0)){
					CldModeUtils.setWidgetVisible(false, lblRoadOpenTO,
		                    lblRoadOpenTThree, lblRoadOpenTT,lblRoadOpenTT1,lbl1);
					CldModeUtils.setWidgetVisible(false,Truckimg);
		            CldModeUtils.setWidgetVisible(true, new HFBaseWidget[] {
		                    lblRoadOpenT1, lblRoadOpenTThree1 });
					lblRoadOpenT1.setText(mCldHmiRDBean.getItemContent());
					lblRoadOpenTThree1.setText(mCldHmiRDBean.getDistance());
					CldModeUtils.setWidgetDrawable(img,mCldHmiRDBean.getIconType());
				}else{
					CldModeUtils.setWidgetVisible(true, new HFBaseWidget[] {
			                    lblRoadOpenTO, lblRoadOpenTThree });
		            CldModeUtils.setWidgetVisible(false, lblRoadOpenT1, 
		                    lblRoadOpenTThree1,lblRoadOpenTT,lblRoadOpenTT1);
		            // In this branch at least one list is non-empty, so getRdIndex returns a real
		            // rdIndex rather than -1.
		            CldLimitUtils.setListItemIcon(Truckimg, getRdIndex(limit,naRoadList),
		            		limit, naRoadList);
		            // lbl1 is removed from layout with GONE here, while the other branches hide it
		            // through setWidgetVisible.
		            lbl1.setVisibility(View.GONE);
					lblRoadOpenTO.setText(mCldHmiRDBean.getItemContent());
					lblRoadOpenTThree.setText(mCldHmiRDBean.getDistance());
					CldModeUtils.setWidgetDrawable(img,mCldHmiRDBean.getIconType());
				}
			} else if (fromType == 2) {
                // fromType 2 rows show the four traffic labels, and their content comes from the
                // first limit object. This requires getLimit() to hold at least one element.
                CldModeUtils.setWidgetVisible(true, lblTraffic
                		,lblTraffic2, lblTraffic1,lblTraffic3);
                CldModeUtils.setWidgetVisible(false, lblRoadOpenTO,
                        lblRoadOpenTThree, lblRoadOpenTT, lbl1);
                CldModeUtils.setWidgetVisible(false,Truckimg);
                CldModeUtils.setWidgetVisible(true, new HFBaseWidget[] {
                        lblRoadOpenT1, lblRoadOpenTThree1 ,lblRoadOpenTT1, img});
                CldTruckUiUtil.setItemLimitContent(((CldHYAvoidBean)mCldAvoidBean).
                		getLimit().get(0), img, lblRoadOpenT1,lblRoadOpenTT1, 
                		lblRoadOpenTThree1, lblTraffic,lblTraffic2, lblTraffic1,lblTraffic3, 0);
            } else if (fromType == 3) {
            	CldHYAvoidBean mCldHYAvoidBean = (CldHYAvoidBean) mCldAvoidBean;
            }
            // Every row that passes the null check gets a listener that captures its own pos and
            // bean, so the dialog cancels the entry that row shows.
            btnAvoid.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onCancelAvoid(pos, mCldAvoidBean);
                }
            });
            return widget;
        }

        @Override
        public View getChildData(int group, int child, View widget) {
            return null;
        }
    }

    /**
     * Runs for codes 2161 and 2162 posted by the cancel callbacks; other codes are ignored.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
            // Success hides the progress indicator and shows a toast. It then returns to returnTo
            // or "A2_h" and redraws the map with update(true), since the route's avoids have
            // changed.
            case 2161:
                CldProgress.cancelProgress();
                Toast.makeText(getContext(),
                        R.string.mode_t3_toast_cancel_avoid_succeed, Toast.LENGTH_SHORT)
                        .show();
                if(returnTo == null) {
                    HFModesManager.returnToMode("A2_h");
                }else{
                    HFModesManager.returnToMode(returnTo);
                }
                mMapWidget.update(true);
                break;
            // Failure only hides the progress indicator and shows a toast; the mode stays open and
            // no entry has been removed.
            case 2162:
                CldProgress.cancelProgress();
                Toast.makeText(getContext(),
                        R.string.mode_t3_toast_cancel_avoid_failed, Toast.LENGTH_SHORT)
                        .show();
                break;
            default:
                break;
            }
        }
    }
}
