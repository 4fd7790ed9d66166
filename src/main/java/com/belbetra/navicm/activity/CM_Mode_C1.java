/*
 * Shows the phone number bound to the one-key call service and lets the user change it or start a
 * call. On init the number is read from CldKCallNaviAPI. If it is empty, a progress dialog is
 * shown and myHandler reads the number again ten seconds later. Tapping the number opens either
 * confirmation dialog 67 or mode CM_Mode_C2, and the call button starts the call and returns to
 * mode A1. Route planning results arrive as messages 10015 and 10017 through HMIOnMessageListener,
 * and both the back key and the back button close any progress dialog and go to CM_Mode_M48.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.online.api.CldCallNaviUtil;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.navicm.util.CldDialog;
import com.belbetra.ols.api.CldKCallNaviAPI;

import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

/**
 * Receives dialog button choices through onDialogItemClick as the OnAlertSelectId callback.
 */
public class CM_Mode_C1 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId{

    
    private HPSysEnv mSysEnv;
    private HFLabelWidget PhoneNo;
    /**
     * Last number read from CldKCallNaviAPI; whether it is empty decides what a tap on the number
     * opens.
     */
    private String mobileNum="";
    private HFLabelWidget lblWarning;
    
    //主页可点击控件
    
    private final int WIDGET_ID_BTN_BACK=1;     
    /**
     * These ids are passed to HMIModeUtils.initControl and matched against sender.getId() in
     * HMIOnCtrlClickListener.
     */
    private final int WIDGET_ID_SET_AKEYCALLNUMBER=2;
    private final int WIDGET_ID_LBPHONUM=3;
    private final int WIDGET_ID_BTN_BTNPHONENO = 4;
    private final int WIDGET_ID_BTN_BTNREGISTERED = 5;
    
    
    //消息：
    private final int GET_PHNOE_NUM_DELAYED = 6;
    /**
     * Obtained in onInit and used only to start the one-key call.
     */
    private CldCallNaviUtil cldCallNaviUtil=null;

    @Override
    protected String getModeName() {
        return "C1.lay";
    }

    @Override
    protected boolean onInit() {
        mSysEnv = NaviAppCtx.getHPSysEnv();
    	cldCallNaviUtil=CldCallNaviUtil.getInstance(this);
        //初始化控件和消息接收
         initControls();
        return true;
    }

    private boolean initControls() {
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();

        HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn", listener, true, true);
        sysEnv = NaviAppCtx.getHPSysEnv();
        // lblPhoneNo1 is kept here as a label and is also registered below as clickable with id
        // WIDGET_ID_LBPHONUM.
        PhoneNo = (HFLabelWidget)HMIModeUtils.findWidgetByName(this, "lblPhoneNo1");
        lblWarning=(HFLabelWidget)HMIModeUtils.findWidgetByName(this, "lblWarning");
        
        HMIModeUtils.initControl(WIDGET_ID_SET_AKEYCALLNUMBER, this, "btnSystem_Recommended", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_LBPHONUM, this, "lblPhoneNo1", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_BTNPHONENO, this, "btnPhoneNo", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_BTNREGISTERED, this, "btnRegistered1", listener, true, true);
           setOnMessageListener(new HMIOnMessageListener());
         mobileNum=CldKCallNaviAPI.getInstance().getPptMobile();
         // This immediate path shows any non-empty number, while the delayed retry also requires
         // exactly 11 characters.
         if(TextUtils.isEmpty(mobileNum)){
        	 HFModesManager.showProgress("获取手机号中...");
    		// The number is read once more after 10000 ms; the progress dialog stays up until then
    		// or until the user goes back.
    		myHandler.sendEmptyMessageDelayed(GET_PHNOE_NUM_DELAYED,10000);
         }else{
        	 lblWarning.setText("请使用绑定的手机号呼叫一键通服务");
    		PhoneNo.setText(mobileNum);
         }
        return true;
    }
    Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 6 is posted only by initControls when no number was available at first.
			case GET_PHNOE_NUM_DELAYED:
				HFModesManager.closeProgress();
				mobileNum=CldKCallNaviAPI.getInstance().getPptMobile();
				// Only an 11-character number is accepted; anything else leaves the label asking
				// the user to set a number.
				if(!TextUtils.isEmpty(mobileNum)&&mobileNum.length()==11){
					lblWarning.setText("请使用绑定的手机号呼叫一键通服务");
					PhoneNo.setText(mobileNum);
				}else{
					 PhoneNo.setText("请设置手机号");
					 lblWarning.setText("请使用本机号码绑定一键通服务");
				}
				break;
			}
		}
	};
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {

      // 按键事件：返回键按下
      if (event.getEventType() == HPWidgetEventType.eWidgetEventType_Key)  {

          HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
          // Acts on key-up only, so the key-down of the same press falls through to the return
          // false below.
          if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK
                  && event.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
              // The progress dialog is closed first so it is not left showing over the next mode.
              if (HFModesManager.isShowingProgress()) {
                  HFModesManager.closeProgress();
              }
              HFModesManager.createMode(CM_Mode_M48.class);
              return true;
          }
      }
      
        return false;
    }
    
    	@Override
    	public void onDialogItemClick(int dialogType, int whichButton) {
    		switch (dialogType) {
    		// Only button 0 continues to CM_Mode_C2; any other button leaves this screen as it is.
    		case 67:
    			if (0 == whichButton) {
    				 Intent intent = new Intent();
    		            intent.setClass(getActivity(), CM_Mode_C2.class);
                        HFModesManager.createMode(intent);
    				}
    			break;
    		case 68:
    			// Button 0 only resets the label text; mobileNum keeps its value.
    			if (0 == whichButton) {
    				PhoneNo.setText("请设置手机号");
    			}
    			break;
    		}
    	}

    @Override
	protected boolean onReEnter() {
		return super.onReEnter();
	}

	@Override
	public void onResume() {
		// The static flag is cleared before dialog 70 is shown, so the dialog appears once each
		// time the flag is set rather than on every resume.
		if(HMIModeUtils.is_KcodeShare_show){
			HMIModeUtils.is_KcodeShare_show=false;
			CldCustomDialogUtil.showDialog(getContext(),70, this);
		}
		super.onResume();
	}

	@Override
    protected boolean onClose() {

        return super.onClose();
    }
   
    /**
     * 控件控制器
     *
     */

    class HMIOnCtrlClickListener  implements
	cnv.hf.widgets.HFBaseWidget.HFOnWidgetClickInterface {
		@Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
                case WIDGET_ID_BTN_BACK:{
                    if (HFModesManager.isShowingProgress()) {
                        HFModesManager.closeProgress();
                    }
    	            HFModesManager.createMode(CM_Mode_M48.class);
                    break;
                }
                case WIDGET_ID_LBPHONUM:
                case WIDGET_ID_BTN_BTNPHONENO:

                	// A known number is confirmed through dialog 67 before it is changed; with no
                	// number, CM_Mode_C2 opens directly.
                	if(!TextUtils.isEmpty(mobileNum)){
                		CldCustomDialogUtil.showDialog(getActivity(),67,CM_Mode_C1.this);
                	}else{
                		 Intent intent = new Intent();
     		            intent.setClass(getActivity(), CM_Mode_C2.class);
                         HFModesManager.createMode(intent);
                	}
                    break;
                case WIDGET_ID_BTN_BTNREGISTERED:{

                	CldLog.i("Akey","C1点击一键通");
                	// Returns to mode A1 right after starting the call, without waiting for
                	// message 10015 or 10017.
                	cldCallNaviUtil.aKeyCallStart(getApplication()); 
                	
                    HFModesManager.returnToMode("A1");
                }
                    break;
            }
        }
    }
    /**
	 * 消息处理器
	 *
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
 		@Override
		public void OnHandleMessage(Context context, android.os.Message msg) {

			// Per the comments, 10015 is a successful one-key route plan and 10017 a failed one;
			// other values are ignored.
			switch (msg.what) {
			// 一键通路径规划成功
			case 10015:if (HFModesManager.isShowingProgress()) {
				                                                           HFModesManager.closeProgress();
			                                                               } 
				                                                   CldLog.i("Akey","C1路径规划成功");
				                                                   // On success the progress dialog is closed and
				                                                   // CldModeA3 opens.
				                                                   Intent intent = new Intent();
					                                               intent.setClass(getActivity(), CldModeA3.class);
					                                               HFModesManager.createMode(intent,0);
					                                               break;
			// 一键通路径规划失败
			case 10017:if (HFModesManager.isShowingProgress()) {
				                                                        HFModesManager.closeProgress();
			                                                            }
				                                                       // On failure the user only gets a toast and stays on
				                                                       // this screen.
				                                                       CldDialog.showToast(getContext(), "C1路径规划失败");
				                                                        break;
					}
				}
			}	
}
