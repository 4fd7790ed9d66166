/*
 * Verification-code screen. The verify button reads the edit box and either asks for input when it
 * is empty or starts a thread that posts message 225 to this mode after one second.
 * HMIOnMessageListener, registered in onInit, handles 224 by showing a success toast and opening
 * M24, and handles 225 with an error toast.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;

public class CM_Mode_M39  extends BaseHFModeFragment{
    public final static String TAG = "M39";
    private static final int WIDGET_ID_BTN_M39_RETURN = 0x01;
    private static final int WIDGET_ID_BTN_M39_VERIFY = 0x02;

    private HFEditWidget edtVerification;
    
    @Override
	protected String getModeName() {
		return "M39.lay";
	}

    @Override
	protected boolean onInit() {
    	initControls();
    	// Registered after the controls so that message 225, posted from verify, reaches
    	// OnHandleMessage.
    	setOnMessageListener(new HMIOnMessageListener());
    	return true;
    }
    
    private void initControls() {
    	HMIOnCtrlClickListener hmiOnCtrlClickListener = new HMIOnCtrlClickListener();
		HMIModeUtils.initControl(WIDGET_ID_BTN_M39_RETURN, this, "btnReturn", hmiOnCtrlClickListener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_M39_VERIFY, this, "btnVerify", hmiOnCtrlClickListener, true, true);

		edtVerification = (HFEditWidget)HMIModeUtils.findWidgetByName(this,"edtVerification");
		if ( edtVerification != null) {
			// The cursor drawable is set only when the layout has the edit widget.
			edtVerification.setCursorResource(R.drawable.input_cursor);
		}
    }
    
    public void verify() {
    	String vefCode = edtVerification.getText().toString();
    	// Null or empty text shows a prompt and posts no message.
    	if(TextUtils.isEmpty(vefCode)){
    		Toast.makeText(NaviAppCtx.getCurrentContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
    	}else{
    		// 延时1秒后发送验证码错误消息
    		new Thread(){
	    		@Override
	    		public void run() {
	    			try {
						// The one-second wait runs on a worker thread so the UI is not blocked; if
						// the thread is interrupted, the stack trace is printed and no message is
						// sent.
						Thread.sleep(1000);
						sendEmptyMessage(225);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	    		}
	    	}.start();
    	}
    }
    
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
			//最上方返回按钮
			case WIDGET_ID_BTN_M39_RETURN:
                HFModesManager.returnMode();
				break;
				
			case WIDGET_ID_BTN_M39_VERIFY:
    			// Each tap starts its own thread, so two quick taps post 225 twice and show two
    			// toasts.
    			verify();
				break;
			}
		}
	}
    
    class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			// 224 shows the success toast and then opens mode M24.
			case 224:
				Toast.makeText(NaviAppCtx.getCurrentContext(), "验证成功", Toast.LENGTH_SHORT).show();
				HFModesManager.createMode(CM_Mode_M24.class);
				break;
			case 225:
				Toast.makeText(NaviAppCtx.getCurrentContext(), "验证码错误", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
