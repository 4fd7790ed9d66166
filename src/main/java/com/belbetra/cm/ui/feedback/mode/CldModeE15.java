/*
 * Lists the road entries held by the feedback manager and lets the user toggle a selection on each
 * row. On confirm, it stores the chosen row indices back in the manager under the road type taken
 * from the intent, then leaves the mode. mRoadFlag runs parallel to mRoadList by index: initDatas
 * seeds it from the saved selection, the group click listener flips entries, the adapter draws
 * from it and the confirm button reads it. onInit must run initControls before initDatas, because
 * initDatas only configures the list once lstErro has been found.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.feedback.CldFeedbackMgr;
import com.belbetra.cm.util.route.CldHmiRDBean;
import com.belbetra.log.CldLog;

import java.util.ArrayList;
import java.util.List;

public class CldModeE15 extends BaseHFModeFragment {
    private HFExpandableListWidget lstErro;
    private final int WIDGET_ID_BTN_CANCEL = 1;
    private final int WIDGET_ID_BTN_CONFIRM = 2;
    /**
     * Replaced in initDatas by the manager's road list, which may be null; every reader treats
     * null as an empty list.
     */
    private List<CldHmiRDBean> mRoadList = new ArrayList<CldHmiRDBean>();
    private List<CldHmiRDBean> mFeedBackList = new ArrayList<CldHmiRDBean>();
    /**
     * Indices of the selected rows, appended in ascending order on confirm and handed to
     * setFeedBack_SelectRoad.
     */
    private List<Integer> mFeedBackSelectList = new ArrayList<Integer>();
    /**
     * Holds one flag per mRoadList index, where true means selected; it sets btnTick's state and
     * decides what confirm saves.
     */
    private List<Boolean> mRoadFlag = new ArrayList<Boolean>();
    private HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
    /**
     * Stays -1 when there is no intent or no extra; the same value keys both the read in initDatas
     * and the write on confirm, so a selection round-trips per road type.
     */
    private int mFeedBack_SelectRoadType = -1;

    @Override
    protected boolean onInit() {
        // initControls runs first so that lstErro is bound before initDatas checks it and attaches
        // the adapter.
        initControls();
        initDatas();
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        lstErro = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this,
                "lstErro");
        bindControl(WIDGET_ID_BTN_CANCEL, "btnLeft", mListener, true, true);
        bindControl(WIDGET_ID_BTN_CONFIRM, "btnConfirm", mListener, true, true);
        getButton(WIDGET_ID_BTN_CONFIRM).setText("完成");
        return true;
    }

    private void initDatas() {
        Intent mIntent = getIntent();
        if (null != mIntent) {
            mFeedBack_SelectRoadType = mIntent.getIntExtra("select_road_type",
                    -1);
        }
        // Previously saved indices for this road type, e.g. [0, 2] with three roads yields flags
        // [true, false, true]; a null list leaves every flag false.
        List<Integer> mSelectList = CldFeedbackMgr.getInstance()
                .getFeedBack_SelectRoad(mFeedBack_SelectRoadType);
        mRoadList = CldFeedbackMgr.getInstance().getFeedBack_Road();
        // A null road list gives len 0, so no flags are added and the list gets an empty mapping.
        int len = null == mRoadList ? 0 : mRoadList.size();
        int i;
        for (i = 0; i < len; i++) {
            boolean isHave = false;
            if (null != mSelectList) {
                isHave = mSelectList.contains(i);
            }
            mRoadFlag.add(i, isHave);
        }
        if (null != lstErro) {
            resetListErro();
            // One mapping entry per road, every entry 0, built before the adapter is attached.
            int[] indexs = new int[len];
            for (i = 0; i < len; i++) {
                indexs[i] = 0;
            }
            lstErro.setGroupIndexsMapping(indexs);
            lstErro.setAdapter(new HMIListAdapter());
            lstErro.notifyDataChanged();
            lstErro.setOnGroupClickListener(new HMIListGroupClickListener());
        }
    }

    private void resetListErro() {
        // Height comes from CldModeUtils.getScaleY(1024) and is applied to the list's bound before
        // any rows are drawn.
        int listHeight = CldModeUtils.getScaleY(1024);
        CldLog.p("resetListErro---listHeight--" + listHeight);
        if (null != lstErro) {
            HFWidgetBound bound = lstErro.getBound();
            bound.setHeight(listHeight);
            lstErro.setBound(bound);
        }
    }

    private class HMIListGroupClickListener implements
            HFExpandableListWidget.HFOnListGroupClickInterface {
        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget lay, int index) {
            boolean isSelect = true;
            if (-1 < index && index < mRoadFlag.size()) {
                isSelect = mRoadFlag.get(index);
            }
            // Flips the tapped row's flag, then notifyDataChanged redraws so btnTick shows the new
            // state.
            mRoadFlag.set(index, !isSelect);
            if (null != lstErro) {
                lstErro.notifyDataChanged();
            }
        }
    }

    private class HMIOnCtrlClickListener implements
            HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            int nCtrlID = widget.getId();
            switch (nCtrlID) {
                case WIDGET_ID_BTN_CANCEL:
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_CONFIRM:
                    // Walks the flags in index order and collects both the entries and their
                    // indices, e.g. flags [false, true, true] give select list [1, 2].
                    int len = null == mRoadList ? 0 : mRoadList.size();
                    for (int i = 0; i < len; i++) {
                        if (mRoadFlag.get(i)) {
                            mFeedBackList.add(mRoadList.get(i));
                            mFeedBackSelectList.add(i);
                        }
                    }
                    // Saves under the same road type that initDatas read, so reopening the mode
                    // with that type restores these ticks.
                    CldFeedbackMgr.getInstance()
                            .setFeedBack_SelectRoad(mFeedBackSelectList,
                                    mFeedBack_SelectRoadType);
                    HFModesManager.returnMode();
                    break;
                default:
                    break;
            }

        }
    }

    private class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        @Override
        public int getGroupCount() {
            return null == mRoadList ? 0 : mRoadList.size();
        }

        @Override
        public int getChildCount(int position) {
            // Rows never expand; the list is flat.
            return 0;
        }

        @Override
        public View getGroupData(int position, View view) {
            HFLayerWidget layer = (HFLayerWidget) view;
            if (null == layer) {
                return view;
            }
            HFImageWidget imgStroke = (HFImageWidget) layer
                    .findWidgetByName("imgStroke");
            HFLabelWidget lblLocation = (HFLabelWidget) layer
                    .findWidgetByName("lblLocation");
            HFImageWidget imgListline1 = (HFImageWidget) layer
                    .findWidgetByName("imgListline1");
            HFImageWidget imgListline2 = (HFImageWidget) layer
                    .findWidgetByName("imgListline2");
            HFImageWidget imgMiddleLine = (HFImageWidget) layer
                    .findWidgetByName("imgMiddleLine");
            HFImageWidget imgBottomLine = (HFImageWidget) layer
                    .findWidgetByName("imgBottomLine");
            HFButtonWidget btnTick = (HFButtonWidget) layer
                    .findWidgetByName("btnTick");
            HFImageListWidget imgTick = (HFImageListWidget) layer
                    .findWidgetByName("imgTick");
            HFLabelWidget lblAddress = (HFLabelWidget) layer
                    .findWidgetByName("lblAddress");
            HFLabelWidget lblAddress1 = (HFLabelWidget) layer
                    .findWidgetByName("lblAddress1");
            // lblLocation starts hidden and is shown again below only on the first and last rows.
            CldModeUtils.setWidgetVisible(false, lblLocation);
            CldModeUtils.setWidgetVisible(true, lblAddress, lblAddress1,
                    imgListline1, imgListline2, btnTick, imgTick);
            CldHmiRDBean cldHmiRDBean = null;
            boolean isSelect = false;
            // An out-of-range position leaves the entry null, and the view is returned without
            // being filled.
            if (-1 < position && position < getGroupCount()) {
                cldHmiRDBean = mRoadList.get(position);
                isSelect = mRoadFlag.get(position);
            }
            if (null == cldHmiRDBean) {
                return view;
            }
            if (null != btnTick) {
                btnTick.setSelected(isSelect);
            }
            // The tick button is hidden on row 0 and shown on all other rows.
            CldModeUtils.setWidgetVisible((0 != position), btnTick);
            if (null != lblLocation) {
                String itemConent = cldHmiRDBean.getItemContent();
                // When the item content is empty, a fixed text is shown in the location label.
                if (TextUtils.isEmpty(itemConent)) {
                    itemConent = "我的位置";
                }
                lblLocation.setText(itemConent);
                // Only the end rows show lblLocation; with four rows, rows 0 and 3 show it and
                // rows 1 and 2 hide it.
                if (0 == position || getGroupCount() - 1 == position) {
                    lblLocation.setVisible(true);
                } else {
                    boolean b = false;
                    lblLocation.setVisible(b);
                }
            }
            if (null != lblAddress) {
                lblAddress.setText(cldHmiRDBean.getItemContent());
                // End rows hide the address labels, so they show only the location text.
                if (0 == position || getGroupCount() - 1 == position) {
                    lblAddress.setVisible(false);
                }
            }
            // The road length from getHpRDinfo is formatted with formateDis for the second address
            // label.
            int length = cldHmiRDBean.getHpRDinfo().lLength;
            if (null != lblAddress1) {
                lblAddress1.setText(CldDataFromat.formateDis(length));
                if (0 == position || getGroupCount() - 1 == position) {
                    lblAddress1.setVisible(false);
                }
            }
            int iconId = cldHmiRDBean.getIconType();
            CldModeUtils.setWidgetDrawable(imgStroke, iconId);
            // The last row swaps the middle divider for the bottom line.
            boolean isLast = getGroupCount() - 1 == position;
            CldModeUtils.setWidgetVisible(!isLast, imgMiddleLine);
            CldModeUtils.setWidgetVisible(isLast, imgBottomLine);
            return view;
        }

        @Override
        public View getChildData(int position, int arg1, View view) {
            // No children exist, so there is no child view.
            return null;
        }

    }

    @Override
    protected String getModeName() {
        return "E15.lay";
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

}
