/*
 * Runs the feedback screen: a multi-line editor capped at totalCount characters with a live
 * "n/140" counter, an optional contact field, and back, submit and clear buttons. initControls
 * wires the widgets and forces the keyboard up, and CMOnTextChangedListener then keeps the counter
 * and the clear button in step with the editor. Submit rejects empty text, sends contact and text
 * through CldUserCenterUtil only when HMIModeUtils.isPromptNoNet() is false, posts a notification
 * removed two seconds later, then leaves the mode. The back button, a hardware back key-up and
 * message 10006 all leave through HFModesManager.returnMode().
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.online.api.CldUserCenterUtil;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.notice.CldTipsNotifactionHelper;
import com.belbetra.navicm.util.CustomToast;
import com.belbetra.ols.sap.bean.CldSapKPubParm;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

/**
 * 意见反馈
 */
public class CM_Mode_M10 extends BaseHFModeFragment {

	/**
	 * feedBackEdit is fetched by WIDGET_ID_EDT_KEYWORDS after initEdit has attached the text
	 * listener; edtPhone_Number holds the contact text, which may be empty.
	 */
	HFEditWidget feedBackEdit, edtPhone_Number;
	private Resources resources = null;
	public static final int CONNECTION_TIME_OUT = 5000;
	HFLabelWidget lblNumber_Pages;
	/**
	 * One limit of 140 serves as the input filter length, the counter denominator and the
	 * threshold for the size toast.
	 */
	private int totalCount = 140;

	@Override
	protected String getModeName() {
		return "M10.lay";
	}

	@Override
	protected boolean onInit() {
		// The window starts with the keyboard hidden, and initControls then shows it explicitly
		// for the feedback editor.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initControls();
		return true;
	}

	private boolean initControls() {
		resources = getResources();
		HMIOnCtrlClickListener ctrlClickListener = new HMIOnCtrlClickListener();
		// These IDs are the values HMIOnCtrlClickListener switches on via sender.getId().
		HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn",
				ctrlClickListener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_SUBMIT, this, "btnSubmit",
				ctrlClickListener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_DELETE, this, "btnDelete",
				ctrlClickListener, true, true);
		lblNumber_Pages = (HFLabelWidget) HMIModeUtils.findWidgetByName(this,
				"lblNumber_Pages");
		edtPhone_Number = (HFEditWidget) HMIModeUtils.findWidgetByName(this,
				"edtPhone_Number");
		HMIModeUtils.initEdit(WIDGET_ID_EDT_KEYWORDS, this, "edtEdit",
				new CMOnTextChangedListener());
		setOnMessageListener(new HMIOnMessageListener());
		feedBackEdit = (HFEditWidget) HMIModeUtils.findWidgetById(this,
				WIDGET_ID_EDT_KEYWORDS);
		feedBackEdit.getObject().setEnabled(true);
		feedBackEdit.getObject().setFocusable(true);
		feedBackEdit.getObject().requestFocus();
		((EditText) feedBackEdit.getObject()).setSingleLine(false);

		((EditText) feedBackEdit.getObject()).setHintTextColor(getResources()
				.getColor(R.color.c_d8d8d8));
		((EditText) edtPhone_Number.getObject()).setHintTextColor(getResources()
				.getColor(R.color.c_d8d8d8));
		// 弹出软键盘
		InputMethodManager imm = (InputMethodManager) 
               getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 		
		// Show and then force-toggle the keyboard so it appears even though the window state asks
		// for it hidden.
		imm.showSoftInput(feedBackEdit.getObject(),
				InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED); 		
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 
				InputMethodManager.HIDE_IMPLICIT_ONLY);
		if (lblNumber_Pages != null) {
			lblNumber_Pages.setText("0/" + totalCount);
		}
		HFButtonWidget deleteBtn = (HFButtonWidget) HMIModeUtils
					.findWidgetById(this, WIDGET_ID_BTN_DELETE);
		if (deleteBtn != null) {
			// The clear button stays hidden until the text listener sees non-empty text.
			deleteBtn.setVisible(false);
		}
		/**限制  最多输入totalCount个字*/
		InputFilter[] filters = new InputFilter[1];  
		// Because of this filter, typed or set text never exceeds 140 characters, so the
		// listener's length reaches at most totalCount.
		filters[0] = new InputFilter.LengthFilter(totalCount);  
		((EditText)feedBackEdit.getObject()).setFilters(filters);
		
		edtPhone_Number.setCursorResource(R.drawable.input_cursor);
		feedBackEdit.setCursorResource(R.drawable.input_cursor);
		return true;
	}
	
	@Override
	protected boolean onClose() {
		((EditText) feedBackEdit.getObject()).clearFocus(); 
		InputMethodManager imm = (InputMethodManager) 
	               getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);   
	       imm.hideSoftInputFromWindow(((EditText) feedBackEdit.getObject()).getWindowToken(), 0);
		return super.onClose();
	}

	private static final int WIDGET_ID_BTN_BACK = 1;
	private static final int WIDGET_ID_BTN_SUBMIT = 2;
	private static final int WIDGET_ID_LBL_NUMBER_PAGES= 3;
	private static final int WIDGET_ID_EDT_KEYWORDS = 4;
	private static final int WIDGET_ID_BTN_DELETE = 5;

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
			case WIDGET_ID_BTN_BACK:
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_SUBMIT:
				((EditText) feedBackEdit.getObject()).clearFocus(); 
				InputMethodManager imm = (InputMethodManager) 
			               getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);   
			       imm.hideSoftInputFromWindow(((EditText) feedBackEdit.getObject()).getWindowToken(), 0);
				if (feedBackEdit != null) {
					// Empty feedback shows a 2000 ms toast and keeps the screen open; only the
					// feedback text is required.
					if (feedBackEdit.getText().toString().length() == 0) {
						CustomToast.showToast(getActivity(),R.string.mode_m10_input_null ,2000);
						return;
					}
					// 意见反馈
					if (!HMIModeUtils.isPromptNoNet()) {
						CldSapKPubParm.CldFeedBackParm cldFeedBackParm = new CldSapKPubParm.CldFeedBackParm();
						cldFeedBackParm.contact = edtPhone_Number.getText()
								.toString();
						cldFeedBackParm.tickling = feedBackEdit.getText()
								.toString();
						CldUserCenterUtil.getInstance(getApplication())
								.userFeedBack(cldFeedBackParm);
						 
						// Clearing the editor fires the text listener, which resets the counter to
						// "0/140" and hides the clear button.
						feedBackEdit.setText("");
						
						// 发送通知
						final int notiId = (int) System.currentTimeMillis();
						CldTipsNotifactionHelper.showNotification(
								getContext(),
								getResources().getString(R.string.mode_m10_commit_tips),
								notiId);						
						// 2秒后清除通知
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								CldTipsNotifactionHelper.clearNotification(NaviAppCtx.getCurrentContext(), notiId);
							}
						}, 2000);
						HFModesManager.returnMode();
					}
				}
				break;
			case WIDGET_ID_BTN_DELETE:
				if (feedBackEdit != null) {
					// Setting empty text also triggers the listener; the explicit hide below makes
					// the button hidden right away.
					feedBackEdit.setText("");
				}
				HFButtonWidget deleteBtn = (HFButtonWidget) HMIModeUtils
						.findWidgetById(CM_Mode_M10.this, WIDGET_ID_BTN_DELETE);
				if (deleteBtn != null) {
					deleteBtn.setVisible(false);
				}
				break;
			default:
				break;
			}
		}
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			// Message code 10006 closes the screen the same way as the back button.
			case 10006:
				HFModesManager.returnMode();
				break;
			}
		}
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument hpWidgetMsg) {
		// Only the key-up of BACK is consumed, returning true; every other event returns false.
		if (HPWidgetEventType.eWidgetEventType_Key == hpWidgetMsg
				.getEventType()) {
			HPWidgetEvent.HPWidgetKeyArgument key = hpWidgetMsg.getKeyEventArgs();
			if (KeyEvent.KEYCODE_BACK == key.getKeyCode()
					&& HPWidgetKeyEvent.eWidgetKeyEvent_Up == hpWidgetMsg
							.getEventSubtype()) {
				// 返回按键
				HFModesManager.returnMode();
				return true;
			}
		}
		return false;
	}
	
	protected class CMOnTextChangedListener implements
			HFEditWidget.HFOnTextChangedInterface {

		@Override
		public void onTextChanged(HFEditWidget sender, Editable s) {
			final String contentstr = sender.getText().toString();
			HFButtonWidget deleteBtn = (HFButtonWidget) HMIModeUtils
					.findWidgetById(CM_Mode_M10.this, WIDGET_ID_BTN_DELETE);
			if (deleteBtn != null) {
				// The clear button is visible exactly when the editor has text.
				if (contentstr.length() <= 0) {
					deleteBtn.setVisible(false);
				} else {
					deleteBtn.setVisible(true);
				}
			}
			
			// At the limit the label is first set to the first 140 characters, then replaced by
			// that text's length, for example "140/140", and a short size toast is shown.
			if (contentstr.length() >= totalCount) {
				lblNumber_Pages.setText(contentstr.subSequence(0, totalCount));
				if (lblNumber_Pages != null) {
					lblNumber_Pages.setText(lblNumber_Pages.getText().toString().length()+"/"+totalCount);
				}
				Toast.makeText(getActivity(), R.string.mode_m10_input_size, 100).show();
			}
			// Below the limit the label shows the plain length, for example 37 characters gives
			// "37/140", and empty text gives "0/140".
			if (contentstr.length() < totalCount) {
				if (contentstr.length() == 0) { 
					if (lblNumber_Pages != null) {
						lblNumber_Pages.setText("0/"+totalCount);
					}
				}else {
					if (lblNumber_Pages != null) {
						lblNumber_Pages.setText(contentstr.length()+"/"+totalCount);
					}
				}  
			}  
		}
	}
}
