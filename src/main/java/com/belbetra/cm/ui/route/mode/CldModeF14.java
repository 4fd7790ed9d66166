/*
 * Shows a guide overlay that closes itself five seconds after each resume, or earlier when the
 * close button or background is tapped. onInit marks the guide as shown and reads an optional
 * top/left position from the intent. It binds the help layer and controls, turns on map rendering,
 * then moves the close button, close image and help layer by one shared offset. onResume queues a
 * delayed FINISH_MODE message on mF14Handler and onPause removes it, so the timer runs only while
 * the mode is visible. Closing triggers a map refresh.
 */
package com.belbetra.cm.ui.route.mode;

import android.os.Handler;
import android.os.Message;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.guide.GuideSharePreUtils;
import com.belbetra.nv.map.CldMapController;

import hmi.mapctrls.HPMapAPI;
import hmi.packages.HPGLRenderer;

/**
 * 提示框，5秒后自动关闭
 */
public class CldModeF14 extends BaseHFModeFragment {

    private final int WIDGET_ID_IMG_ASHE = 1;
    private final int WIDGET_ID_BTN_CLOSE = 2;
    private final int WIDGET_ID_IMG_CLOSE = 3;
    private final int WIDGET_ID_LAY_HELP = 4;
    private final int WIDGET_ID_IMG_HELP = 5;

    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();

    /**
     * The message code that ends the mode when the timer fires.
     */
    private final static int FINISH_MODE = 1;
    /**
     * Public intent-extra keys that callers use to place the close button.
     */
    public final static String FUNCTION_LEFT = "left";
    public final static String FUNCTION_TOP = "top";
    private int left;
    private int top;

    @Override
    protected boolean onInit() {
        GuideSharePreUtils.setGuide(GuideSharePreUtils.GuideType.IMG_ROAD, true);
        // A missing extra gives 0, which turns off repositioning.
        top = getIntent().getIntExtra(FUNCTION_TOP, 0);
        left = getIntent().getIntExtra(FUNCTION_LEFT, 0);
        // Both binds must come before updateControlsPosition, which looks up layHelp and btnClose
        // by id.
        initLayers();
        initControls();
        HPMapAPI.setContainMapView(HFModesManager.getCurrentMode()
                .isModeContainMapView());
        HPGLRenderer.setMapGLRenderer(true);
        HPGLRenderer.setMapUpdateEnable(true);
        updateControlsPosition();
        return super.onInit();
    }

    @Override
    public void onResume() {
        // Every resume restarts a full five-second countdown.
        resetSendMessage();
        super.onResume();
    }

    /**
     * 更新按钮和提示label的位置
     */
    private void updateControlsPosition() {
        // A zero in either coordinate leaves all three widgets where the layout put them.
        if (top != 0 && left != 0) {
            HFButtonWidget buttonW = getButton(WIDGET_ID_BTN_CLOSE);
            HFWidgetBound oldB = buttonW.getBound();
            // The offset is measured from the button's current bound. For example, a button at
            // (100, 50) with left=300 and top=80 gives a shift of 200 and 30. The same shift is
            // applied to the close image and help layer so they keep their spacing.
            int differLeft = left - oldB.getLeft();
            int differTop = top - oldB.getTop();
            oldB.setTop(oldB.getTop() + differTop);
            oldB.setLeft(oldB.getLeft() + differLeft);
            buttonW.setBound(oldB);
            // Looked up by name, since imgClose has no case in the click switch.
            HFImageListWidget iamgeListW = getImageList("imgClose");
            HFWidgetBound oldB2 = iamgeListW.getBound();
            oldB2.setTop(oldB2.getTop() + differTop);
            oldB2.setLeft(oldB2.getLeft() + differLeft);
            iamgeListW.setBound(oldB2);

            HFLayerWidget widget = getLayer(WIDGET_ID_LAY_HELP);
            HFWidgetBound bound = widget.getBound();
            bound.setTop(bound.getTop() + differTop);
            bound.setLeft(bound.getLeft() + differLeft);
            widget.setBound(bound);

        }
    }

    @Override
    protected boolean onClose() {
        // Refreshes the map as the overlay goes away.
        CldMapController.getInstatnce().updateMap(true);
        return super.onClose();
    }

    @Override
    protected boolean initControls() {
        setListener(mClickListener);
        bindControl(WIDGET_ID_IMG_ASHE, "imgAshes");
        bindControl(WIDGET_ID_BTN_CLOSE, "btnClose");
        bindControl(WIDGET_ID_IMG_CLOSE, "imgClose");
        return false;
    }

    @Override
    protected String getModeName() {
        return "F14.lay";
    }

    @Override
    protected boolean initLayers() {
        bindLayer(WIDGET_ID_LAY_HELP, "layHelp", true);
        return false;
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget uiWidget) {
            int id = uiWidget.getId();
            switch (id) {
                // Tapping the background image and tapping the close button both leave the mode.
                case WIDGET_ID_IMG_ASHE:
                case WIDGET_ID_BTN_CLOSE:
                    HFModesManager.returnMode();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * The no-argument Handler is bound to the looper of the thread that builds this fragment.
     */
    Handler mF14Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FINISH_MODE) {
                HFModesManager.returnMode();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onPause() {
        // Cancels the pending close so a paused overlay is not dismissed in the background.
        mF14Handler.removeMessages(FINISH_MODE);
        super.onPause();
    }

    protected void resetSendMessage() {
        // Removes any queued message first, so at most one close is pending.
        mF14Handler.removeMessages(FINISH_MODE);
        mF14Handler.sendEmptyMessageDelayed(FINISH_MODE, 5000);
    }

}
