/*
 * Shows the route-planning preference screen as a four-row list with one radio button per row.
 * onInit reads the shared InitializationBeansKey, then initControls wires the back button, loads
 * the current route choice into selectway and binds the adapter and group-click listener to the
 * list. selectway is the state both sides share: the adapter checks the row whose index equals it,
 * and the click listener overwrites it, passes the row to HMIMapSurround and refreshes the list so
 * the adapter redraws the checks.
 */
package com.belbetra.navicm.activity;

import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFRadioButtonWidget;

import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.InitializationBeansKey;

/**
 * 路线规划偏好选择
 */
public class CM_Mode_M20 extends BaseHFModeFragment {
    private static final int WIDGET_ID_BTN_BACK      = 1;
    private HFExpandableListWidget          mLstCircum      = null;
    /**
     * Row labels are indexed by group position, so their order must match the selectway meanings
     * on the next line. getGroupCount must not exceed this array's length, or getGroupData would
     * index past it.
     */
    private String[]                        selectWays      = new String[] { "推荐路径", "高速优先", "少走高速", "距离优先" };
    private int                             selectway       = 0;                                                              // 0是推荐,1是高速优先,2是少走高速,3是距离优先
    private InitializationBeansKey          initializationBeansKey = null;

    @Override
    protected String getModeName() {
        return "M20.lay";
    }

    @Override
    protected boolean onInit() {
        initializationBeansKey = HMIModeUtils.initializationBeansKey;
        initControls();
        return true;
    }

    private boolean initControls() {
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
        HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn", listener, true, true);
        if (initializationBeansKey != null) {
            // The current choice is read only when the shared key object exists; otherwise
            // selectway stays 0 and the first row is checked. The route-condition value from
            // HMIMapSurround is converted to a row index before it is stored.
            int condition = HMIMapSurround.getCurrentSelectRouteWays();
            int selectRoadWay = HMIMapSurround.getRoutePlanContionItem(condition);
            selectway=selectRoadWay;
        }
        mLstCircum = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(this, "lstTypes_Dialect");
        if (mLstCircum != null) {
            // The adapter reads selectway each time it draws a row, so selectway must already hold
            // the loaded value when the adapter is attached.
            mLstCircum.setAdapter(new HMIMenusAdapter());
            mLstCircum.setOnGroupClickListener(new HMIListGroupClickListener());
        }
        return true;
    }

    @Override
    protected boolean onClose() {
        return super.onClose();
    }

    protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
        @Override
        public void OnClick(HFBaseWidget parent, HFLayerWidget sender, int groupPosition) {

            HFRadioButtonWidget rdSystem_Recommended = (HFRadioButtonWidget) HMIModeUtils
                    .findWidgetByName(sender, "rdSystem_Recommended");
            // The tapped row's radio is set here. Storing selectway and refreshing the list makes
            // getGroupData check just this row and clear the others.
            if (rdSystem_Recommended != null) {
                rdSystem_Recommended.setChecked(true);
                selectway = groupPosition;
                // Hands the row index to HMIMapSurround. selectway is updated first so that the
                // refresh below draws the new row as checked.
                HMIMapSurround.getClickRoutePlanContion(groupPosition);
                if (mLstCircum != null) {
                    mLstCircum.notifyDataChanged();
                }
            }
        }
    }

    private class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        public int getGroupCount() {
            // Fixed at 4 to match selectWays. Rows have no children: getChildCount returns 0 and
            // getChildData returns null.
            return 4;
        }


        public View getGroupData(int groupIndex, View listItem) {

            HFLayerWidget layer = (HFLayerWidget) listItem;
            if (layer != null) {

                HFLabelWidget lblSystem_Recommended = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer,
                        "lblSystem_Recommended");
                HFRadioButtonWidget rdSystem_Recommended = (HFRadioButtonWidget) HMIModeUtils.findWidgetByName(layer,
                        "rdSystem_Recommended");
                if (lblSystem_Recommended != null) {
                    if (rdSystem_Recommended != null) {
                        // With selectway 2, only row 2 is checked and rows 0, 1 and 3 are cleared.
                        // This also clears the row that the click listener checked before the
                        // choice moved.
                        if (selectway == groupIndex) {
                            rdSystem_Recommended.setChecked(true);
                        } else {
                            rdSystem_Recommended.setChecked(false);
                        }
                    }
                    lblSystem_Recommended.setText(selectWays[groupIndex]);
                } 
            }
            return listItem;
        }

        public int getChildCount(int groupIndex) {
            return 0;
        }

        public View getChildData(int groupIndex, int childIndex, View listItem) {
            return null;
        }
    }

    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
                case WIDGET_ID_BTN_BACK:
                    // Back returns to the previous mode; other widget ids are ignored.
                    HFModesManager.returnMode();
                    break;
            }
        }
    }

}
