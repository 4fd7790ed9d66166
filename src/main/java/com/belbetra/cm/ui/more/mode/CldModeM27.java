/*
 * Edits route preferences held by CldRoutePreUtil through a three-row list. Row 0 holds a checkbox
 * for the avoid-busy flag. Rows 1 and 2 are mutually exclusive toggles that store preference 2 or
 * 16, or 0 when neither is chosen, and each toggle is reported to CldNvStatistics. The adapter
 * captures each row's widget as it binds, reloads the checkbox state, redraws the two images from
 * the stored preference and attaches the checkbox listener. The group-click listener changes the
 * preference and the images directly. Row 1 owns imgChoose2 and row 2 owns imgChoose1.
 */
package com.belbetra.cm.ui.more.mode;

import android.util.Log;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSwitchWidget;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldRoutePreUtil;

public class CldModeM27 extends BaseHFModeFragment {
    /**
     * 返回按钮ID
     */
    private final int    WIDGET_ID_BTN_BACK = 0x01;
    /**
     * Given to the checkbox in getGroupData so its change listener can confirm the event source by
     * getId.
     */
    private final int    WIDGET_ID_CHECKBOX = 0x02;
    private CldModeM27 mMode;
    private HFExpandableListWidget mListSetUp;
    private HFCheckBoxWidget hfCheckBoxWidget;
    private HMISetAdapter hmisetAdapter;
    private HFImageWidget imgChoose1;
    private HFImageWidget imgChoose2;
    @Override
    protected boolean onInit() {
        initParams();
        initControls();
        return super.onInit();
    }
    private void initParams() {
        mMode = this;
    }
    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected boolean initControls() {
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft", new HMIOnCtrlClickListener());
        hmisetAdapter = new HMISetAdapter();
        mListSetUp = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListSetUp");
        mListSetUp.setAdapter(hmisetAdapter);
        mListSetUp.setOnGroupClickListener(new HFExpandableListWidget.HFOnListGroupClickInterface() {
            @Override
            public void OnClick(HFBaseWidget widget, HFLayerWidget widgetlayer, int iPos) {
                // Examples starting from a stored 0: a click on row 1 stores 2, draws 0xA745 on
                // imgChoose2 and 0xA744 on imgChoose1, and logs the HighWayValue event. A second
                // click on row 1 stores 0 and logs the SuggesttedValue event. With 2 stored, a
                // click on row 2 stores 16 and swaps both images. Row 0 falls to default because
                // its checkbox reports its own changes.
                switch (iPos) {
                case 1:
                    if (CldRoutePreUtil.getPreference() == 2) {
                        CldModeUtils.setWidgetDrawable(imgChoose2, 0xA744); // 取消选中
                        CldRoutePreUtil.setPreference(0);
                        CldNvStatistics
                                .onEvent("eRouteCondition_Event", "eRouteCondtion_SuggesttedValue");
                    } else {
                        CldModeUtils.setWidgetDrawable(imgChoose2, 0xA745); // 选中
                        CldModeUtils.setWidgetDrawable(imgChoose1, 0xA744);
                        CldRoutePreUtil.setPreference(2);
                        CldNvStatistics
                                .onEvent("eRouteCondition_Event", "eRouteCondtion_HighWayValue");
                    }
                    break;

                case 2:
                    if (CldRoutePreUtil.getPreference() == 16) {
                        CldModeUtils.setWidgetDrawable(imgChoose1, 0xA744);
                        CldRoutePreUtil.setPreference(0);
                        CldNvStatistics
                                .onEvent("eRouteCondition_Event", "eRouteCondtion_SuggesttedValue");
                    } else {
                        CldModeUtils.setWidgetDrawable(imgChoose1, 0xA745);
                        CldModeUtils.setWidgetDrawable(imgChoose2, 0xA744);
                        CldRoutePreUtil.setPreference(16);
                        CldNvStatistics
                                .onEvent("eRouteCondition_Event", "eRouteCondtion_LeastTollValue");
                    }
                    break;

                default:
                    break;
                }
            }
        });
        return true;
    }
    
    public class HMISetAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget{
        @Override
        public int getGroupCount() {
            return 3;
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupData(int position, View v) {
            HFLayerWidget layer = (HFLayerWidget) v;
            switch (position) {
            case 0:
                hfCheckBoxWidget = (HFCheckBoxWidget) layer.findWidgetByName("CheckBox1");
                // The checkbox state is reloaded from the stored flag each time row 0 binds, and
                // the id is set so the listener below accepts its events.
                hfCheckBoxWidget.setChecked(CldRoutePreUtil.getAvoidBusy());
                hfCheckBoxWidget.setId(WIDGET_ID_CHECKBOX);
                break;
            case 1:
                imgChoose2 = (HFImageWidget) layer.findWidgetByName("imgChoose2");
                break;
            case 2:
                imgChoose1 = (HFImageWidget) layer.findWidgetByName("imgChoose1");
                break;
            default:
                break;
            }
            Log.v("CLDLOG", "CldRoutePreUtil.getPreference():"+CldRoutePreUtil.getPreference());
            // This runs on every row bind, so both images are redrawn from the stored value
            // whenever any row appears.
            updateChoose(CldRoutePreUtil.getPreference());
            // A listener is attached to the row-0 checkbox on each bind. A change writes the flag
            // straight to CldRoutePreUtil, and the statistics event is sent only when the box is
            // turned on.
            hfCheckBoxWidget.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
                @Override
                public void onCheckedChanged(HFBaseWidget widget, boolean bCheck) {
                    if (widget.getId() == WIDGET_ID_CHECKBOX) {
                        CldRoutePreUtil.setAvoidBusy(bCheck);
                        if (bCheck) {
                            CldNvStatistics.onEvent("eRouteCondition_Event","eRouteCondtion_AvoidTmcValue");
                        }
                        
                    }
                }
            });
            return v;
        }

        @Override
        public View getChildData(int groupposition, int childposition, View v) {
            return null;
        }
    }
    /**
     * Value 2 marks the row-1 image and 16 marks the row-2 image. Any other value, including 0,
     * leaves both images untouched, so clearing a choice relies on the click listener having
     * already drawn 0xA744.
     */
    private void updateChoose(int iChoosePosition) {
        switch (iChoosePosition) {
        case 2:    //高速优先
            CldModeUtils.setWidgetDrawable(imgChoose1, 0xA744);
            CldModeUtils.setWidgetDrawable(imgChoose2, 0xA745);
            break;
        case 16:   //避免收费
            CldModeUtils.setWidgetDrawable(imgChoose1, 0xA745);
            CldModeUtils.setWidgetDrawable(imgChoose2, 0xA744);
        default:
            break;
        }
    }

    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            // Only the id bound to "btnLeft" reacts, and it hands control to
            // HFModesManager.returnMode.
            if (widget.getId() == WIDGET_ID_BTN_BACK) {
                // 返回按钮
                HFModesManager.returnMode();
            }
        }

    }
    @Override
    protected boolean onReEnter() {
        return super.onReEnter();
        
    }
    @Override
    protected String getModeName() {
        return "M27.lay";
    }

}
