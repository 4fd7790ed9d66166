/*
 * Licence-plate province picker on the G10 layout, run as an activity that reports its choice
 * through setResult. The current province comes from the "carPro" extra, and the matching one of
 * 31 province buttons is selected on start. Tapping a province finishes with result code 101 and
 * an intent whose "carPro" extra holds the button label. The grey background or a back key press
 * finishes with no result set here.
 */
package com.belbetra.hy.ui.truck.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFModeActivity;

import com.belbetra.cm.ui.base.BaseHFModeActivity;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

public class CldModeG10_S extends BaseHFModeActivity {
    private static final int WIDGET_ID_BTN_BACK = 1; // 返回按钮
    private static final int WIDGET_ID_IMG_PRO = 2; // 车牌省份图片
    private static final int WIDGET_ID_IMG_ASHES = 3; // 灰色背景
    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
    private String carPro = "";
    /**
     * Only a back key down received by this activity arms the finish on the next back key up, and
     * each up disarms it.
     */
    private boolean isClickBackDown = false;

    @Override
    protected boolean onInit() {
        // refreshDatas depends on both steps before it: carPro from initDatas and the province
        // buttons bound in initControls.
        initDatas();
        initControls();
        initLayers();
        refreshDatas();
        return super.onInit();
    }

    protected boolean initControls() {
        setOnMessageListener(new HMIOnMessageListener());
        setListener(mClickListener);
        bindControl(WIDGET_ID_IMG_ASHES, "imgAshes");
        bindControl(WIDGET_ID_IMG_PRO, "imgProvince");
        for (int i = 1; i < 32; i++) {
            // Button ids run 101..131 for btnProvince1..31; onClick recognises 101..199.
            bindControl(i + 100, "btnProvince" + i);
        }
        return true;
    }

    private void initDatas() {
        // Null when the caller passed no "carPro", which refreshDatas treats like an empty string.
        carPro = getIntent().getStringExtra("carPro");
    }

    // 刷新数据，车牌省份如果有选择，则高亮与之文字相同的省份按钮，没有选择则没有默认高亮。
    private void refreshDatas() {
        HFButtonWidget provinceWidget;
        for (int i = 1; i < 32; i++) {
            provinceWidget = getButton(i + 100);
            // A non-matching label always deselects, so the selection is rebuilt from scratch on
            // each call.
            if (!TextUtils.isEmpty(carPro)
                    && carPro.equals(provinceWidget.getText().toString())) {
                provinceWidget.setSelected(true);
            } else {
                provinceWidget.setSelected(false);
            }
        }
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument arg) {
        // 1 = 按键事件；子类型 1 = 按下，2 = 抬起；键值 4 = 返回键
        if (arg.eventType == HPWidgetEventType.eWidgetEventType_Key
                && arg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down
                && arg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            isClickBackDown = true;
            return true;
        } else if (arg.eventType == HPWidgetEventType.eWidgetEventType_Key
                && arg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up
                && arg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            if (isClickBackDown) {
                // 实体功能键
                finish();
            }
            isClickBackDown = false;
            return true;
        }
        // Events other than the back key return false and stay unconsumed.
        return false;
    }

    @Override
    protected String getModeName() {
        return "G10.lay";
    }

    protected boolean initLayers() {
        return true;
    }

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
            default:
                break;
            }
        }
    }

    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
            case WIDGET_ID_BTN_BACK:
            case WIDGET_ID_IMG_ASHES:
                finish();
                break;
            case WIDGET_ID_IMG_PRO:
                break;
            default:
                if (widget.getId() > 100 && widget.getId() < 200) {
                    HFButtonWidget ban = getButton(widget.getId());
                    Intent mIntent = new Intent();
                    mIntent.putExtra("carPro", ban.getText()
                            .toString());
                    // Result code 101 with the label under "carPro", the same key initDatas reads
                    // on entry.
                    setResult(101, mIntent);
                    finish();
                }
                break;
            }
        }
    }
}
