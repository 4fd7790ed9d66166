/*
 * Lets the user pick one of three speed limits for the road type named by the intent's "wayType"
 * extra, and stores the pick through CldNvSetting. The rows map to 120/110/100 for "highway",
 * 90/80/70 for "middlespeed" and 60/50/40 for "normalspeed". The same table is repeated in the
 * title setup, the click listener, the adapter's labels and updateChoose. As each row binds, the
 * adapter captures that row's label and check image, writes the speed texts and marks the row that
 * matches the stored limit. A row click stores that row's limit and redraws all three images. The
 * label and image fields are shared by the adapter and the listener and stay null until their row
 * has been bound.
 */
package com.belbetra.cm.ui.more.mode;

import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.nv.setting.CldNvSetting;

public class CldModeM25 extends BaseHFModeFragment {
    /**
     * 返回按钮ID
     */
    private final int    WIDGET_ID_BTN_BACK = 0x01;
    private CldModeM25 mMode;
    private HFExpandableListWidget mListSetUp;
    private HMISetAdapter hmisetAdapter;
    private HFLabelWidget lblTitle;
    /**
     * Filled one per row by getGroupData, which null-checks them because the rows bind one at a
     * time.
     */
    private HFLabelWidget lblPerHourKM1,lblPerHourKM2,lblPerHourKM3;
    private HFImageWidget imgChoose1;
    private HFImageWidget imgChoose3;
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
        lblTitle = (HFLabelWidget) CldModeUtils.findWidgetByName(this, "lblTitle");
        hmisetAdapter = new HMISetAdapter();
        mListSetUp = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListSetUp");
        mListSetUp.setAdapter(hmisetAdapter);

        // The intent must carry a "wayType" string extra, because equals is called on it directly.
        // A value other than the three known strings leaves the title as the layout set it.
        if (getIntent().getStringExtra("wayType").equals("highway")) {
            lblTitle.setText("高速公路");
        }
        if (getIntent().getStringExtra("wayType").equals("middlespeed")) {
            lblTitle.setText("快速公路");
        }
        if (getIntent().getStringExtra("wayType").equals("normalspeed")) {
            lblTitle.setText("一般公路");
        }
        
        mListSetUp.setOnGroupClickListener(new HFExpandableListWidget.HFOnListGroupClickInterface() {  
            @Override
            public void OnClick(HFBaseWidget widget, HFLayerWidget widgetlayer, int iPos) {
                // The row index picks the limit within the current road type. For example, with
                // wayType "middlespeed", a click on row 1 calls setFastLimitSpeed(80), draws
                // 0xA745 on imgChoose2 and draws 0xA744 on imgChoose1 and imgChoose3. Positions
                // outside 0..2 do nothing.
                switch (iPos) {
                case 0:
                    if (getIntent().getStringExtra("wayType").equals("highway")) {
                        CldNvSetting.setHighWayLimitSpeed(120);
                    }
                    if (getIntent().getStringExtra("wayType").equals("middlespeed")) {
                        CldNvSetting.setFastLimitSpeed(90);
                    }
                    if (getIntent().getStringExtra("wayType").equals("normalspeed")) {
                        CldNvSetting.setNormalLimitSpeed(60);
                    }
                    
                    // The images are redrawn even when wayType matches none of the three strings,
                    // in which case no limit is stored.
                    CldModeUtils.setWidgetDrawable(imgChoose1, 0xA745);
                    CldModeUtils.setWidgetDrawable(imgChoose2, 0xA744);
                    CldModeUtils.setWidgetDrawable(imgChoose3, 0xA744);
                    break;
                case 1:
                    if (getIntent().getStringExtra("wayType").equals("highway")) {
                        CldNvSetting.setHighWayLimitSpeed(110);
                    }
                    if (getIntent().getStringExtra("wayType").equals("middlespeed")) {
                        CldNvSetting.setFastLimitSpeed(80);
                    }
                    if (getIntent().getStringExtra("wayType").equals("normalspeed")) {
                        CldNvSetting.setNormalLimitSpeed(50);
                    }
                    CldModeUtils.setWidgetDrawable(imgChoose1, 0xA744);
                    CldModeUtils.setWidgetDrawable(imgChoose2, 0xA745);
                    CldModeUtils.setWidgetDrawable(imgChoose3, 0xA744);
                    break;
                case 2:
                    if (getIntent().getStringExtra("wayType").equals("highway")) {
                        CldNvSetting.setHighWayLimitSpeed(100);
                    }
                    if (getIntent().getStringExtra("wayType").equals("middlespeed")) {
                        CldNvSetting.setFastLimitSpeed(70);
                    }
                    if (getIntent().getStringExtra("wayType").equals("normalspeed")) {
                        CldNvSetting.setNormalLimitSpeed(40);
                    }
                    CldModeUtils.setWidgetDrawable(imgChoose1, 0xA744);
                    CldModeUtils.setWidgetDrawable(imgChoose2, 0xA744);
                    CldModeUtils.setWidgetDrawable(imgChoose3, 0xA745);
                    break;
                default:
                    break;
                }
            }
        });
        return true;
    }
    
    /**
     * The limits of the three road types never share a value, so one switch serves all of them.
     * 120, 90 and 60 mark the first row; 110, 80 and 50 mark the second; 100, 70 and 40 mark the
     * third. Any other stored value leaves all three images as they were.
     */
    private void updateChoose(int limitSpeed) {
        // Marks the row whose speed limit matches the current setting
        switch (limitSpeed) {
        case 60:
        case 120:
            CldModeUtils.setWidgetDrawable(imgChoose1, 0xA745);
            CldModeUtils.setWidgetDrawable(imgChoose2, 0xA744);
            CldModeUtils.setWidgetDrawable(imgChoose3, 0xA744);
            break;

        // Draws the same as the 60/120 case, since 90 is the first row for "middlespeed".
        case 90:
            CldModeUtils.setWidgetDrawable(imgChoose1, 0xA745);
            CldModeUtils.setWidgetDrawable(imgChoose2, 0xA744);
            CldModeUtils.setWidgetDrawable(imgChoose3, 0xA744);
            break;
            
        case 50:
        case 110:
            CldModeUtils.setWidgetDrawable(imgChoose1, 0xA744);
            CldModeUtils.setWidgetDrawable(imgChoose2, 0xA745);
            CldModeUtils.setWidgetDrawable(imgChoose3, 0xA744);
            break;

        case 80:
            CldModeUtils.setWidgetDrawable(imgChoose1, 0xA744);
            CldModeUtils.setWidgetDrawable(imgChoose2, 0xA745);
            CldModeUtils.setWidgetDrawable(imgChoose3, 0xA744);
            break;
            
        case 40:
            CldModeUtils.setWidgetDrawable(imgChoose1, 0xA744);
            CldModeUtils.setWidgetDrawable(imgChoose2, 0xA744);
            CldModeUtils.setWidgetDrawable(imgChoose3, 0xA745);
            break;
            
        case 70:
        case 100:
            CldModeUtils.setWidgetDrawable(imgChoose1, 0xA744);
            CldModeUtils.setWidgetDrawable(imgChoose2, 0xA744);
            CldModeUtils.setWidgetDrawable(imgChoose3, 0xA745);
            break;

        default:
            break;
        }
    }
    
    /**
     * Three group rows with no children, one for each offered speed.
     */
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
            // Each bind captures only its own row's widgets. The labelling below then rewrites
            // every row captured so far, so the first bind sets one label, the second bind two and
            // the third bind all three.
            switch (position) {
            case 0:
                lblPerHourKM1 = (HFLabelWidget) layer.findWidgetByName("lblPerHourKM1");
                imgChoose1 = (HFImageWidget) layer.findWidgetByName("imgChoose1");
                break;
            case 1:
                lblPerHourKM2 = (HFLabelWidget) layer.findWidgetByName("lblPerHourKM2");
                imgChoose2 = (HFImageWidget) layer.findWidgetByName("imgChoose2");
                break;
            case 2:
                lblPerHourKM3 = (HFLabelWidget) layer.findWidgetByName("lblPerHourKM3");
                imgChoose3 = (HFImageWidget) layer.findWidgetByName("imgChoose3");
                break;
            default:
                break;
            }
            // These are independent ifs, but the three strings differ, so at most one branch runs
            // per bind.
            if (getIntent().getStringExtra("wayType").equals("highway")) {
                if (lblPerHourKM1 != null) {
                    lblPerHourKM1.setText("120km/h");
                }
                if (lblPerHourKM2 != null) {
                    lblPerHourKM2.setText("110km/h");
                }
                if (lblPerHourKM3 != null) {
                    lblPerHourKM3.setText("100km/h");
                }
                // The marks come from the stored limit on every bind, not from the last click.
                updateChoose(CldNvSetting.getHighWayLimitSpeed());
            }
            if (getIntent().getStringExtra("wayType").equals("middlespeed")) {
                if (lblPerHourKM1 != null) {
                    lblPerHourKM1.setText("90km/h");  
                }
                if (lblPerHourKM2 != null) {
                    lblPerHourKM2.setText("80km/h");
                }
                if (lblPerHourKM3 != null) {
                    lblPerHourKM3.setText("70km/h");
                }
                updateChoose(CldNvSetting.getFastLimitSpeed());
            }
            if (getIntent().getStringExtra("wayType").equals("normalspeed")) {
                if (lblPerHourKM1 != null) {
                    lblPerHourKM1.setText("60km/h");
                }
                if (lblPerHourKM2 != null) {
                    lblPerHourKM2.setText("50km/h");
                }
                if (lblPerHourKM3 != null) {
                    lblPerHourKM3.setText("40km/h");
                }
                updateChoose(CldNvSetting.getNormalLimitSpeed());
            }
            return v;
        }

        @Override
        public View getChildData(int groupposition, int childposition, View v) {
            return null;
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
        return "M25.lay";
    }

}
