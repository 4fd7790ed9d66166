/*
 * Lists the destination history from CldCloudDestination in an expandable list that uses groups
 * only. Tapping a row either calculates a drive route to it or hands it to the home-page plan,
 * depending on the FromMode extra. A long press asks for confirmation, then deletes the entry from
 * CldRouteHistoryDB and from the list. onInit reads the intent, loads the list, builds the list
 * widget and controls, and then shows the empty-history label when nothing is stored.
 */
package com.belbetra.cm.ui.port.mode;

import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteHistoryDB;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.favorites.CldCloudDestination;

import hmi.packages.HPHistoryPositionAPI;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史目的地列表
 */
public class CldModeR51 extends BaseHFModeFragment implements CldProgress.CldProgressListener {

    /**
     * Ids given to bindControl; refreshData looks up WIDGET_ID_LBL_NONHISTORY again.
     */
    private final int                                     WIDGET_ID_BTN_POINT    = 1;
    private final int                                     WIDGET_ID_LBL_NONHISTORY    = 2;
    private final int                                     WIDGET_ID_CLEAR    = 3;
    private HMIONCtrlClickListener                        mClickListener         = null;
    private Resources                                     mReources              = null;
    private HFExpandableListWidget                        mListWidget;
    private ListAdapter                                   mListAdapter;
    private List<HPHistoryPositionAPI.HPHistoryPositionItem> mList                  = new ArrayList<HPHistoryPositionAPI.HPHistoryPositionItem>();
    private HFButtonWidget btnSet;
    /**进入历史列表是  启程路线， 还是首页*/
    private boolean                                       isNavigation           = true;

    @Override
    protected boolean onInit() {
    	// FromMode defaults to true when absent, so without the extra a tapped row starts route
    	// calculation directly.
    	isNavigation = getIntent().getBooleanExtra("FromMode", true);
        initData();
        initLayers();
        initControls();
        // refreshData runs after initControls because it reads the label bound there.
        refreshData();
        return super.onInit();
    }
    
    @Override
    protected boolean initControls() {
        CldModeUtils.setHBGlineBackColor(this, "layBGPopBox2");
        CldModeUtils.initCommonLandControls(this.getCurrentMode(), mClickListener);
        // btnSet is bound without a click listener and is hidden right away.
        bindControl(WIDGET_ID_CLEAR, "btnSet");
        bindControl(WIDGET_ID_LBL_NONHISTORY, "lblNoneHistory");
        btnSet = getButton(WIDGET_ID_CLEAR);
        
        btnSet.setVisible(false);
        return true;
    }

    @Override
    protected boolean initLayers() {
        mClickListener = new HMIONCtrlClickListener();
        setOnMessageListener(new HMIOnMessageListener());
        // The adapter reads mList on every call, so later removals show once notifyDataChanged is
        // called.
        mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListHistory");
        mListAdapter = new ListAdapter();
        mListWidget.setAdapter(mListAdapter);
        mListWidget.setOnGroupClickListener(new OnListGroupClickInterface());
        mListWidget.setOnItemLongClick(new OnItemLongClickListener());
        return false;
    }

    private void initData() {
        // Replaces the initial empty list with the stored history list; the long-press deletion
        // below removes items from this same list.
        mList = CldCloudDestination.getInstance().getDesitinationHistoryList();
        mReources = getActivity().getResources();
    }
    
    /**
     * Shows lblNoneHistory only when the list is empty, for example after the last entry is
     * deleted.
     */
    private void refreshData() {
    	HFLabelWidget lblNoHistory = getLabel(WIDGET_ID_LBL_NONHISTORY);
    	if (mList.size() == 0) {
    		lblNoHistory.setVisible(true);
    	} else {
    		lblNoHistory.setVisible(false);
    	}
    }

    class OnItemLongClickListener implements HFExpandableListWidget.HFOnItemLongClickListener {
        @Override
        public void onItemLongClick(View view, boolean isGroup, final int position, int id) {
            CldPromptDialog.createPromptDialog(HFModesManager.getContext(),
                    null, 
                    "确定删除该历史目的地？", 
                    "确定", 
                    "取消",
                    new CldPromptDialog.PromptDialogListener(){

                        @Override
                        public void onSure() {
                        	// The store is changed first. The row is removed from mList and the
                        	// widget redrawn only when the deletion succeeds, which keeps the list
                        	// and the store aligned: with three rows, deleting position 2 leaves
                        	// two.
                        	if (CldRouteHistoryDB.deleteDriveRoute(mList.get(position))) {
                        		mList.remove(position);
                                mListWidget.notifyDataChanged();
                                ToastDialog.showToast(getContext(), "删除成功!");
                        	} else {
                        		ToastDialog.showToast(getContext(), "删除失败!");
                        	}
                            refreshData();
                        }

                        @Override
                        public void onCancel() {
                        }
                   } );
        }
    }

    class OnListGroupClickInterface implements HFExpandableListWidget.HFOnListGroupClickInterface {
        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget groupBox,
                int groupPosition) {

            // Builds the destination from the tapped item's name and point.
            HPRoutePlanAPI.HPRPPosition mDesList = new HPRoutePlanAPI.HPRPPosition();
            mDesList.uiName = mList.get(groupPosition).uiName;
            mDesList.setPoint(mList.get(groupPosition).getPoint());
            // When isNavigation is true, calculation starts here and its results come back through
            // HMIOnMessageListener; when false, the destination goes to jumpHomePageToPlan
            // instead.
            if (isNavigation) {
            	CldDriveRouteUtil.calRoute(mDesList);
            } else {
            	CldUiRouteUtil.jumpHomePageToPlan(mDesList);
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

    /**
     * Each history item is one group with no children, so getChildCount is always 0 and
     * getChildData returns the view unchanged.
     */
    private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            return mList.size();
        }

        @Override
        public View getGroupData(int groupPosition, View groupView) {
            // groupView is a reused row layer; its icon and label are refilled for the item at
            // groupPosition on each call.
            HFLayerWidget box = (HFLayerWidget) groupView;
            HFLabelWidget lblName = (HFLabelWidget) box.findWidgetByName("lblHistory");
            HFImageWidget im = (HFImageWidget) box.findWidgetByName("imgHistory");
            CldModeUtils.setWidgetDrawable(im,
                    CldDriveRouteUtil.getHistoryDrawableId(mList.get(groupPosition)));
            lblName.setText(mList.get(groupPosition).uiName);
            return groupView;
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View childView) {
            return childView;
        }
    }

    protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            // The shared landscape handler gets the first chance; only ids it does not consume
            // reach the check below.
            if (CldModeUtils.onCommClickLandHandler(CldModeR51.this, widget.getId(), CldNvBaseEnv.getHpSysEnv(), mReources,getApplication())) {
                return;
            }
             if (widget.getId() == WIDGET_ID_BTN_POINT) {
                 ToastDialog.showToast(getContext(), "收藏夹");

            }
        }
    }

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            // Route-plan results: start shows a toast, success closes the progress and enters
            // navigation mode 2, and failure shows a toast built from the message.
            switch (msg.what) {
                case 2021: { // 算路开始
                    CldUiRouteUtil.showCalStartToast(CldModeR51.this);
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

                default:
                    break;
            }
        }
    }

    @Override
    protected String getModeName() {
        return "R51.lay";
    }

}
