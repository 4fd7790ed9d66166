/*
 * Shows a licence-plate province picker built from 31 buttons bound to widget IDs 101 to 131. On
 * init it reads the current province from the "carPro" intent extra and marks the button whose
 * text matches it as selected. Tapping a province button leaves the mode and sends message 2046
 * carrying that button's text. The back button and the grey overlay only leave the mode. The
 * hardware back key is handled as a down/up pair, so only a press that starts and ends here
 * returns.
 */
package com.belbetra.cm.ui.travel.mode;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

/**
 * 车牌省份
 */
public class CldModeG10 extends BaseHFModeFragment {

    private static final int WIDGET_ID_BTN_BACK        = 1;            /* 返回按钮 */
    private static final int WIDGET_ID_IMG_PRO         = 2;            /* 省份 */
    private static final int WIDGET_ID_IMG_ASHES       = 3;            /* 灰色 */
    private HMIOnCtrlClickListener  mClickListener          = new HMIOnCtrlClickListener();
    private String carPro = "";
    /**
     * Set on back-key down and checked on back-key up, so an up without a matching down does not
     * return.
     */
    private boolean isClickBackDown = false;

    @Override
    protected String getModeName() {
        return "G10.lay";
    }

    @Override
    protected boolean onInit() {
        // initDatas must run before refreshDatas, because refreshDatas compares each button
        // against carPro.
        initDatas();
        initControls();
        initLayers();
        refreshDatas();
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        setOnMessageListener(new HMIOnMessageListener());
        setListener(mClickListener);
        
        bindControl(WIDGET_ID_IMG_ASHES, "imgAshes");
        bindControl(WIDGET_ID_IMG_PRO, "imgProvince");
        // i runs from 1 to 31, giving IDs 101 to 131 for btnProvince1 to btnProvince31, which lie
        // inside the 101 to 199 range that onClick checks.
        for (int i = 1; i < 32; i++) {
            bindControl(i + 100, "btnProvince" + i);
        }
        return true;
    }

    /**
     * 初始化数据
     */
    private void initDatas() {
        // If the extra is absent or empty, refreshDatas leaves every button unselected.
        carPro = getIntent().getStringExtra("carPro");
    }

    /**
     * 刷新数据
     */
    private void refreshDatas() {
        for (int i = 1; i < 32; i++) {
            HFButtonWidget mBtn = getButton(i + 100);
            // Exact text match: if carPro equals the text of button 105, only that button is
            // selected and the other 30 are cleared.
            if (!TextUtils.isEmpty(carPro)
                    && carPro.equals(mBtn.getText().toString())) {
                mBtn.setSelected(true);
            } else {
                mBtn.setSelected(false);
            }
        }
    }

    @Override
    protected boolean initLayers() {
        return true;
    }

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
        	int what = msg.what;
        }
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
    	// Returning true consumes the event; any event other than the back key falls through to
    	// false.
    	boolean ret=true;
        //原生逻辑 返回按键监听 
        if(event.eventType == HPWidgetEventType.eWidgetEventType_Key && event.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down){
       	 HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
       	 if(keyEvent.keyCode==KeyEvent.KEYCODE_BACK){
              	//hook掉默认按键   
       		 isClickBackDown = true;
                 return ret;
              }
       }
        //原生逻辑 返回按键监听 
       if(event.eventType == HPWidgetEventType.eWidgetEventType_Key && event.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up){
       	HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
       	if(keyEvent.keyCode==KeyEvent.KEYCODE_BACK){
       		if(isClickBackDown){
       			HFModesManager.returnMode();
       		}
       	    // Cleared after every up, so the next press needs a fresh down.
       	    isClickBackDown = false;
            return ret;
           }
      }
       return false;
    }
  
    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {                  
            case WIDGET_ID_BTN_BACK:
            case WIDGET_ID_IMG_ASHES:
                HFModesManager.returnMode();
            	break;
            case WIDGET_ID_IMG_PRO:
                break;
            default:
            	// Only province buttons reach this branch; any other unmatched ID is ignored.
            	if(sender.getId()>100 && sender.getId()<200){
            		HFButtonWidget mBtnPro = getButton(sender.getId());
            		// The chosen button's text becomes the payload of message 2046, sent after
            		// leaving this mode.
            		HFModesManager.returnMode();
            		// 通知刷新城市车牌
                    HFModesManager.sendMessage(null,
                            2046,mBtnPro.getText().toString(), null);
            	}
                break;
            }
        }
    }

}
