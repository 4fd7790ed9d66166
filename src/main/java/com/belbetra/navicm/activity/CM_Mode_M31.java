/*
 * Shows the logged-in user's monthly service status, expiry date and K豆/K币 balances, and routes
 * taps to return, refresh, web pages, the K豆 exchange mode or cash purchase. onInit reads the
 * shared environment and login context, builds the widgets through initControls and registers the
 * message listener. updateUserControls copies login-context values into labels at init and on
 * every resume. A refresh tap shows the spinner and requests a user-info update, and the message
 * listener hides it again and repaints on code 215. When opened with isForResult, the return paths
 * set RESULT_OK so the caller can react.
 */
package com.belbetra.navicm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetEvent;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviApplication;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.kclan.uc.HMILoginContext;
import com.belbetra.navicm.kclan.uc.KClanUCHelper;
import com.belbetra.navicm.util.DateHelper;
import com.belbetra.navicm.util.browse.WebBrowse;
import com.belbetra.ols.api.CldKConfigAPI;

import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

/**
 * 
 * @className: CM_Mode_M31
 * @classDescription: 每月收费
 *
 */
public class CM_Mode_M31 extends BaseHFModeFragment {
	
	/**
	 * Also stored as hmiGvp.preModeName in onInit, so it names this mode to other modes.
	 */
	private static final String TAG = "M31";
	/**
	 * Ids given to initControl and matched in HMIOnCtrlClickListener.onClick, so each value must
	 * stay distinct.
	 */
	private static final int WIDGET_ID_BTN_M31_RETURN = 1;
	private static final int WIDGET_ID_BTN_M31_MONTHLY_STATUS = 2;
	private static final int WIDGET_ID_BTN_M31_REFRESH = 3;
	private static final int WIDGET_ID_BTN_M31_KB_2_KBEAN = 4;
	private static final int WIDGET_ID_BTN_M31_KBEAN_DETAIL = 5;
	private static final int WIDGET_ID_BTN_M31_HOWTO_GET_KBEAN = 6;
	private static final int WIDGET_ID_BTN_M31_COIN_MONTHLY = 7;
	private static final int WIDGET_ID_BTN_M31_BTNCASH_BUY = 8;
	
    // serviceStatus 1、未过期 2、未订购3、已过期;
	private int servieStatus;
	private HPSysEnv mSysEnv;
	private HMILoginContext loginContext;
	/**
	 * Cached from loginContext.userdetail by updateUserControls and shown only as text in
	 * lblCash_.
	 */
	private int kCoin;
	private int kBean;
	/**
	 * Expiry date formatted as yyyy-MM-dd; left off screen when the status is 2.
	 */
	private String monthly_by_time = "";
	private HMIModeUtils.HMIGlobalVars hmiGvp;
	/**
	 * Read from the starting intent; when true, return paths set RESULT_OK and an unrequested 215
	 * message closes this mode.
	 */
	private boolean isForResult;
	/**
	 * btnRefresh and Animation1 are toggled as a pair: a refresh tap shows the spinner and blanks
	 * the button text, and every handled message reverses both.
	 */
	private HFButtonWidget btnRefresh;
	private HFBaseWidget Animation1;
	/**
	 * Tells a user-started refresh apart from one started after request 102, and is cleared after
	 * every message.
	 */
	private boolean isManualRefresh;

	@Override
	protected String getModeName() {
		return "M31.lay";
	}
	
	@Override
	protected boolean onInit() {
		// hmiGvp and loginContext must be set before initControls, because updateUserControls
		// reads loginContext.
		mSysEnv = ((NaviApplication)getApplication()).getSysEnv();
		hmiGvp = (HMIModeUtils.HMIGlobalVars) mSysEnv.getHmiGvp();
		loginContext = KClanUCHelper.getInstance(getApplication()).getLoginContext();
		
		initControls();
		// Registered after initControls because the handler uses Animation1 and btnRefresh, which
		// initControls assigns.
		setOnMessageListener(new HMIOnMessageListener());
		
		Intent intent=getIntent(); 
		if (null != intent){
			// Defaults to false when the extra is absent.
			isForResult = intent.getBooleanExtra("isForResult", false);
			if (isForResult){
				Log.d(TAG, " is for Result!!");
			}
		}
		
		hmiGvp.preModeName = TAG;
		return true;
	}
	
	private void initControls(){
		
		HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
		HMIModeUtils.initControl(WIDGET_ID_BTN_M31_RETURN, this, "btnReturn", listener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_M31_MONTHLY_STATUS, this, "btnMonthly_Status", listener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_M31_REFRESH, this, "btnRefresh", listener, true, true);
		
		HMIModeUtils.initControl(WIDGET_ID_BTN_M31_KB_2_KBEAN, this, "lblKcoin", listener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_M31_KBEAN_DETAIL, this, "lblDetailedQuery", listener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_M31_HOWTO_GET_KBEAN, this, "lblGetKcoin", listener, true, true);
		
		// The three clickable labels are re-rendered underlined to look like links, all using
		// lblKcoin's default text colour.
		HFLabelWidget lbl = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblKcoin");
		TextView tView = (TextView) lbl.getObject();
		int color = tView.getTextColors().getDefaultColor();
		tView.setText(Html.fromHtml("<u><font color='" + color + "'>" + tView.getText() + "</font></u>")); 
		
		HFLabelWidget lbl1 = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblDetailedQuery");
		TextView tView1 = (TextView) lbl1.getObject();
		tView1.setText(Html.fromHtml("<u><font color='" + color + "'>" + tView1.getText() + "</font></u>")); 
		
		HFLabelWidget lbl2 = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblGetKcoin");
		TextView tView2 = (TextView) lbl2.getObject();
		tView2.setText(Html.fromHtml("<u><font color='" + color + "'>" + tView2.getText() + "</font></u>")); 
		
		HMIModeUtils.initControl(WIDGET_ID_BTN_M31_COIN_MONTHLY, this, "btnCoin_Monthly", listener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_M31_BTNCASH_BUY, this, "btnCash_Buy", listener, true, true);
		HFLabelWidget lblWidgetCoin_Monthly = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblCoin_Monthly");
		lblWidgetCoin_Monthly.setText("K豆兑换包月");
		
		btnRefresh = (HFButtonWidget)HMIModeUtils.findWidgetByName(this, "btnRefresh");
		Animation1 = HMIModeUtils.findWidgetByName(this,"Animation1");
		// Spinner stays hidden until a refresh is requested.
		Animation1.setVisible(false);
		// Fills the labels at once so the first frame shows current values.
		updateUserControls();
	}
	
	private void updateUserControls() {
		// Codes 1, 2 and 3 map to 未过期, 未订购 and 已过期; any other value blanks the status label.
		servieStatus = loginContext.serviceInfo.ServieStatus;//1、正常包月 2、未包月 3、服务过期
		Log.d(TAG,"ServieStatus: " + servieStatus);
		
		// ExpireTime is in seconds, and the 1000L factor makes the product long, so 2000000000 s
		// becomes 2000000000000 ms without int overflow.
		monthly_by_time = DateHelper.utcToTimeZoneDate(loginContext.serviceInfo.ExpireTime*1000L, "yyyy-MM-dd");
		
		kCoin = loginContext.userdetail.KBValue;//k币
		kBean = loginContext.userdetail.Beans; //k豆
		Log.d(TAG,"date : " + loginContext.serviceInfo.ExpireTime);
		
		HFLabelWidget lblWidgetStatus = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblMonthly_Status_Time");
		if(1 == servieStatus){
			lblWidgetStatus.setText("未过期");
		}else if(2 == servieStatus){
			lblWidgetStatus.setText("未订购");
		}else if(3 == servieStatus){
			lblWidgetStatus.setText("已过期");
		}else{
			lblWidgetStatus.setText("");
		}
		
		HFLabelWidget lblWidgetBytime = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblBytime_t");
		// Only status 2 hides the date; statuses 1, 3 and unknown codes all show it.
		if (2 == servieStatus) {
			lblWidgetBytime.setText("");
		}else{
			lblWidgetBytime.setText(monthly_by_time);
		}
		
		HFLabelWidget KValues = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblCash_");
		// For example, kBean 120 and kCoin 5 give "120 K豆, 5 K币".
		KValues.setText(kBean + " K豆, " + kCoin + " K币");
	}

	@Override
	public void onResume(){
		// Repaints before super so values changed while a child mode was open show on return.
		updateUserControls();
		super.onResume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult");
		// Non-OK results are ignored entirely, including the super call.
		if (Activity.RESULT_OK == resultCode){
			if (isForResult){
				// 101 is the request code used to open CM_Mode_K32; its msgID is passed on to this
				// mode's caller and the mode closes, while -1 (no msgID) keeps it open.
				if (101 == requestCode){
					int msgID = data.getIntExtra("msgID", -1);
					if (msgID != -1){
						Intent intent = new Intent();
						intent.putExtra("msgID", msgID);
						setResult(Activity.RESULT_OK, intent);
						HFModesManager.returnMode();
					}
				}else if (102 == requestCode){
					// The refresh started here leaves isManualRefresh false, so a later 215
					// message makes the listener return msgID 215 to the caller.
					KClanUCHelper.getInstance(getApplication()).updateUserInfo(true,8000);
				}
			}
			
        	super.onActivityResult(requestCode, resultCode, data);
		}
	}
	/*
	 *  * 描述：onKey
	 * <p>
	 */
	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		boolean bRet = false;
        // Only release of the back key is handled here; key down and all other events go to the
        // base class.
        if (event.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {

                if (isForResult){
					Intent intent = new Intent();
					// The caller gets RESULT_OK with no msgID extra.
					setResult(Activity.RESULT_OK, intent);
				}
                HFModesManager.returnMode();
                return true;
            } else {
                bRet = super.onMessageProc(event);
            }
        } else {
            bRet = super.onMessageProc(event);
        }
        return bRet;
	}
	
	
	// 按下和抬起时改变按钮背景和文字颜色
	class ButtonOnTouchListener implements View.OnTouchListener {

		private HFButtonWidget btnWidget;

		/**
		 * Sets the released look at construction so the button matches it before any touch.
		 */
		public ButtonOnTouchListener(HFButtonWidget widget) {
			btnWidget = widget;
			btnWidget.getObject().setBackgroundDrawable(
					HFModesManager.getDrawable(47201));
			((Button) btnWidget.getObject()).setTextColor(getResources()
					.getColor(R.color.routeplan_btn_textcolor));
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Press shows the solid selection colour with white text, and release restores
			// drawable 47201 and the normal text colour.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnWidget.getObject().setBackgroundColor(
						getResources()
								.getColor(R.color.search_selected_color));

				((Button) btnWidget.getObject()).setTextColor(getResources().getColor(R.color.white));

			} else if (MotionEvent.ACTION_UP == event.getAction()) {
				btnWidget.getObject().setBackgroundDrawable(
						HFModesManager.getDrawable(47201));
				((Button) btnWidget.getObject()).setTextColor(getResources()
						.getColor(R.color.routeplan_btn_textcolor));
			}
			// Returning false leaves the event unconsumed so other handlers, such as click, still
			// receive it.
			return false;
		}
	}
	
	/**
	 * Dispatches taps by the widget ids set in initControls; btnMonthly_Status is registered but
	 * has no case, so its taps do nothing.
	 */
	protected class HMIOnCtrlClickListener implements
            HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget sender) {
            //处理个控件单击响应事件
            switch (sender.getId()) {
                case WIDGET_ID_BTN_M31_RETURN: {
                	if (isForResult){
    					Intent intent = new Intent();
    					setResult(Activity.RESULT_OK, intent);
    				}
                    
                    HFModesManager.returnMode();
                }
                break;
                
                case WIDGET_ID_BTN_M31_REFRESH: {
                	// Marks the refresh as manual so its 215 reply repaints without closing the
                	// mode in the for-result flow.
                	isManualRefresh = true;
                	Animation1.setVisible(true);
                	// Text is blanked while the spinner runs and restored to 刷新 by the message
                	// handler.
                	btnRefresh.setText("");
                	KClanUCHelper.getInstance(getApplication()).updateUserInfo(true, 8000);
                }
                break;
                
                case WIDGET_ID_BTN_M31_KB_2_KBEAN: {
    				Intent intent = new Intent(getContext(), WebBrowse.class);
    				intent.putExtra(WebBrowse.WEB_TITLE, "K币兑换K豆");
                	// Each page uses its own getWebUrl index (0, 1 or 3), with the user id
                	// appended as the key query parameter.
                	String url = CldKConfigAPI.getInstance().getWebUrl(0);
        			url += "?key=" + loginContext.userdetail.UserID;
        			intent.putExtra(WebBrowse.OPEN_URL, url);
                	HFModesManager.createMode(intent);
                }
                break;
                
                case WIDGET_ID_BTN_M31_KBEAN_DETAIL: {
    				Intent intent = new Intent(getContext(), WebBrowse.class);
    				intent.putExtra(WebBrowse.WEB_TITLE, "K豆明细查询");
                	String url = CldKConfigAPI.getInstance().getWebUrl(1);
        			url += "?key=" + loginContext.userdetail.UserID;
        			intent.putExtra(WebBrowse.OPEN_URL, url);
                	HFModesManager.createMode(intent);
                }
                break;
                
                case WIDGET_ID_BTN_M31_HOWTO_GET_KBEAN: {
                	Intent intent = new Intent(getContext(), WebBrowse.class);
                	intent.putExtra(WebBrowse.WEB_TITLE, "如何获取K豆");
                	String url = CldKConfigAPI.getInstance().getWebUrl(3);
        			url += "?key=" + loginContext.userdetail.UserID;
        			intent.putExtra(WebBrowse.OPEN_URL, url);
                	HFModesManager.createMode(intent);
                }
                break;
                
                case WIDGET_ID_BTN_M31_COIN_MONTHLY: {
                	// Passes isForResult on, and request code 101 brings K32's msgID back through
                	// onActivityResult.
                	Intent intent = new Intent(getContext(), CM_Mode_K32.class);
                	intent.putExtra("isForResult", isForResult);
					HFModesManager.createMode(intent, 101);
                }
                break;
                
                case WIDGET_ID_BTN_M31_BTNCASH_BUY: {
                	// Hands the activity and the isForResult flag to the purchase flow.
                	KClanUCHelper.getInstance(getApplication()).goBuyService(getActivity(), isForResult);
                }
                break;
            }
        }
    }
	
	/**
	 * Receives user-info update results as message codes.
	 */
	protected class HMIOnMessageListener implements
            HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            //处理消息
        	Animation1.setVisible(false);
        	btnRefresh.setText("刷新");
            switch (msg.what) {
                // 215 means success: toast and repaint; 214 means failure: toast only, and the
                // labels keep their old values.
                case 215:
                	Toast.makeText(getContext(), "刷新成功", Toast.LENGTH_SHORT).show();
                	updateUserControls();
                    break;
                case 214:
                	Toast.makeText(getContext(), "刷新失败，请稍候重试", Toast.LENGTH_SHORT).show();
                    break;
                
                default:
                    break;                
            }
            
            if (isForResult){
            	// For example, after a request-102 refresh, 215 with isManualRefresh false returns
            	// RESULT_OK with msgID 215, while a manual refresh's 215 keeps this mode open.
            	if (!isManualRefresh && 215 == msg.what ){
            		Intent intent = new Intent();
					intent.putExtra("msgID", msg.what);
					setResult(Activity.RESULT_OK, intent);
					HFModesManager.returnMode();
            	}
            }
            // Reset so only the message right after a refresh tap is treated as manual.
            isManualRefresh = false;
        }
    }
}
