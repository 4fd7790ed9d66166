/*
 * Screen for editing a remark (nickname) on an accredited entry, sent to the delivery service
 * under the id taken from the intent. It preloads a stored remark from CldSetting into the edit
 * field, filters and length-limits typing with a live counter, and checks the text on confirm.
 * onInit calls initControls before initIntent and initData because both later steps touch
 * edtRemark. The request result drives navigation: success records the new remark in settings and
 * returns to Y6, while code 20001 runs the login flow and then comes back to Y9. The back button
 * and the hardware back key share one routine, which returns to Y6 when logged in and starts the
 * login flow otherwise.
 */
package com.belbetra.hy.ui.accredit.mode;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.ucenter.util.CldUcenterUiUtils;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

public class CldModeY9 extends BaseHFModeFragment{
	/**
	 * Widget ids passed to bindControl against layout names in initControls;
	 * HMIOnCtrlClickListener switches on these same values.
	 */
	private static final int WIDGET_ID_BTN_BACK = 1;
	private static final int WIDGET_ID_BTN_CONFIRM = 2;
	private static final int WIDGET_ID_EDT_REMARK = 3;
	private HMIOnCtrlClickListener mListener;
	private HFEditWidget edtRemark;
	private String alterRemark;
	private String alterMark;
	/**
	 * Maximum remark length; afterTextChanged trims input beyond it and shows it as the
	 * denominator of the counter label.
	 */
	private int mCount = 20;
	private HFLabelWidget lblpages;
	private String number;
	private String id;
	private String mark;
	
	 /**
	  * Values passed to returnCurrentPage, which picks the screen to open after a successful
	  * login: ACCREDIT_DETAIL_MODE returns to Y6 and ALTER_REMARK_STATE returns to Y9.
	  */
	 private final int CURRENT_MODE = 0x00;
	 private final int ACCREDIT_DETAIL_MODE = 0x01;
	 private final int ALTER_REMARK_STATE = 0x02;
	@Override
	protected String getModeName() {
		return "Y9.lay";
	}

	@Override
	protected boolean initLayers() {
		return false;
	}
	
	@Override
	protected boolean onInit() {
		initControls();
		initIntent();
		initData();
		return super.onInit();
	}
	
	/**
	 * KEY_ACCREDIT_ALTER_STATE is set true by alterRemarkState after a successful save. When it is
	 * true, a non-empty KEY_ACCREDIT_ALTER_MARK wins and clears remarkState, so the second check
	 * sees an empty value. Example: mark "A" and remarkState "B" displays "A" and leaves
	 * remarkState "". Only when the mark is empty is the last saved remarkState shown.
	 */
	private void initData(){
		if(CldSetting.getBoolean("KEY_ACCREDIT_ALTER_STATE")){
			if(!TextUtils.isEmpty(CldSetting.getString("KEY_ACCREDIT_ALTER_MARK"))){
				edtRemark.setText(CldSetting.getString("KEY_ACCREDIT_ALTER_MARK"));
				CldSetting.put("remarkState", "");
			}
			
			if(!TextUtils.isEmpty(CldSetting.getString("remarkState"))){
				edtRemark.setText(CldSetting.getString("remarkState"));
				CldSetting.put("KEY_ACCREDIT_ALTER_MARK", "");
			}
		}else{
			if(!TextUtils.isEmpty(CldSetting.getString("KEY_ACCREDIT_ALTER_MARK"))){
				edtRemark.setText(CldSetting.getString("KEY_ACCREDIT_ALTER_MARK"));
				CldSetting.put("remarkState", "");
			}
		}
		
	}
	
	@Override
	protected boolean onReEnter() {
		return super.onReEnter();
	}
	
	@Override
	protected boolean initControls() {
		mListener = new HMIOnCtrlClickListener();
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mListener);
		bindControl(WIDGET_ID_BTN_CONFIRM, "btnConfirm", mListener);
		bindControl(WIDGET_ID_EDT_REMARK, "edtRemark", mListener);
		
		// Looked up after bindControl has attached the layout's "edtRemark" widget to id 3.
		edtRemark = (HFEditWidget) CldModeUtils.findWidgetById(this, WIDGET_ID_EDT_REMARK);
		lblpages = (HFLabelWidget) CldModeUtils.findWidgetByName(this, "lblpages");
		
		((EditText)edtRemark.getObject()).setBackgroundDrawable(getResources().getDrawable(R.drawable.accredit_alter_remark_bg));
		((EditText)edtRemark.getObject()).addTextChangedListener(textlistener);
		
		if (edtRemark != null && getActivity() != null) {
			CldUcenterUiUtils.setEditWightClear(getActivity(), WIDGET_ID_EDT_REMARK);
		}
		// The counter starts at 0/20. If initData then sets a stored remark, the text change fires
		// textlistener, which rewrites the label with the real length.
		number = "0";
		lblpages.setText(number+"/"+ "20");
		return true;
	}
	
	/**
	 * Null or empty intent values are stored in CldSetting as empty strings, so later readers of
	 * "mark" and "alterRemark" get "" rather than a stale value.
	 */
	private void initIntent(){
		
		Intent intent = getIntent();
		if (null != intent) {
			id = intent.getStringExtra("id");
			mark = intent.getStringExtra("mark");
			
			if(!TextUtils.isEmpty(alterMark)){
				CldSetting.put("alterRemark", alterMark);
			}else{
				CldSetting.put("alterRemark", "");
			}
			
			if(!TextUtils.isEmpty(mark)){
				CldSetting.put("mark", mark);
			}else{
				CldSetting.put("mark", "");
			}
		}
	}
	

	 
	 private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

			@Override
			public void onClick(HFBaseWidget widget) {
				switch (widget.getId()) {
				case WIDGET_ID_BTN_BACK:
						CldInputMethodHelper.hideSoftInput(getActivity());
						// A user who is not logged in is sent through the user-centre login first;
						// returnCurrentPage then opens Y6 once the login succeeds.
						if(!CldKAccountUtil.getInstance().isLogined()){
							returnCurrentPage(ACCREDIT_DETAIL_MODE);
						}else{
							HFModesManager.returnToMode("Y6");
						}
					break;
				case WIDGET_ID_BTN_CONFIRM:
						detectionCharacter();
					break;

				}
			}

		}
	 
	 /**
	  * Confirm-button check. Empty input shows a prompt to enter a nickname. Text equal to the
	  * stored mark or the last saved remark returns to Y6 without a request. Otherwise, text that
	  * detectionCharacterUtils reports as "number" is rejected, and anything else is submitted.
	  * Example: "12345" is refused as all digits, while "car1" goes on to alterRemark.
	  */
	 private void detectionCharacter(){
		alterRemark = edtRemark.getText().toString();
		if(!TextUtils.isEmpty(alterRemark)){
			if(alterRemark.equals(CldSetting.getString("KEY_ACCREDIT_ALTER_MARK"))||
					alterRemark.equals(CldSetting.getString("remarkState"))){
				returnTopPage();
			}else{
				String acc = "";
				if(!TextUtils.isEmpty(alterRemark)){
					acc = alterRemark;
				}else{
					if(!TextUtils.isEmpty(CldSetting.getString("KEY_ACCREDIT_ALTER_MARK"))){
						acc = CldSetting.getString("KEY_ACCREDIT_ALTER_MARK");
					}
					
					if(!TextUtils.isEmpty(CldSetting.getString("remarkState"))){
						acc = CldSetting.getString(CldSetting.getString("remarkState"));
					}
				}
				String str = CldAccreditQueryCarUtil.detectionCharacterUtils(acc);
				if(str.equals("number")){
					CldModeUtils.showToast("输入备注名不能全部是数字");
				}else{
					alterRemark();
				}
			}
		}else{
			CldModeUtils.showToast("请输入昵称");
		}
	 }
	 
	 private void returnTopPage(){
		 HFModesManager.returnToMode("Y6");
	 }
	 

	 /**
	  * Re-reads the field and does nothing when no id came in the intent. When the device is
	  * offline it shows a network toast and leaves the mode. When online it shows a progress
	  * dialog and sends the remark; the outcome arrives in listener.
	  */
	 private void alterRemark(){
		 alterRemark = edtRemark.getText().toString();
		 if(!TextUtils.isEmpty(id)){
			 
				String remark = "";
				if(!TextUtils.isEmpty(alterRemark)){
					remark = alterRemark;
				}else{
					if(!TextUtils.isEmpty(CldSetting.getString("KEY_ACCREDIT_ALTER_MARK"))){
						remark = CldSetting.getString("KEY_ACCREDIT_ALTER_MARK");
					}
					
					if(!TextUtils.isEmpty(CldSetting.getString("remarkState"))){
						remark = CldSetting.getString(CldSetting.getString("remarkState"));
					}
				}
				if(!TextUtils.isEmpty(remark)){
					 if (!CldNaviUtil.isNetConnected()) {
							CldModeUtils.showToast(R.string.common_network_abnormal);
							HFModesManager.returnMode();
					}else{
						showProgress(getResources().getString(R.string.alter_remark_show_progress_name));
						// The progress dialog shown here stays open until listener closes it,
						// either through alterRemarkState or in its failure branch, or until
						// returnCurrentPage closes it after a relogin.
						CldKDeliveryAPI.getInstance().reviseMonitorAuthMark(id, remark,listener );
					}
				}else{
					CldModeUtils.showToast("请输入昵称");
				}
		 }
	 }
	 

	
	/**
	 * Code 0 means the change was saved. Code 20001 re-runs the login flow and comes back to Y9.
	 * Any other code closes the progress and shows a failure notice.
	 */
	ICldResultListener listener = new ICldResultListener() {
		@Override
		public void onGetResult(int errorcode) {
			CldLog.i("-errorcode-"+errorcode);
			if(errorcode == 0){
				alterRemarkState();
			}else if(errorcode == 20001){
				returnCurrentPage(ALTER_REMARK_STATE);
			}else{
				CldProgress.cancelProgress();
				CldModeUtils.showToast("备注修改失败");
			}
		}
	}; 
	
	/**
	 * The cancel callback is empty, so cancelling the dialog does not stop the pending request or
	 * its callback.
	 */
	private void showProgress(String progressName) {
		CldProgress.showProgress(progressName, new CldProgress.CldProgressListener() {
			
			@Override
			public void onCancel() {
				
			}
		});
	}
	
	/**
	 * Sets remarkState to the saved text, clears KEY_ACCREDIT_ALTER_MARK and sets the alter state
	 * true. On the next entry, initData therefore shows this remark, and detectionCharacter treats
	 * the same text as unchanged.
	 */
	private void alterRemarkState(){
		CldProgress.cancelProgress();
		HFModesManager.returnMode();
		CldModeUtils.showToast(getResources().getString(R.string.alter_remark_name_state));
		CldSetting.put("remarkState", edtRemark.getText().toString());
		CldSetting.put("KEY_ACCREDIT_ALTER_MARK", "");
		CldSetting.put("KEY_ACCREDIT_ALTER_STATE", true);
		returnTopPage();
	}
	 
		/**
		 * onTextChanged strips characters rejected by stringFilter, writing the text back only if
		 * it changed, moves the cursor to the end and records the final length in cou.
		 * afterTextChanged then enforces mCount. Example: pasting until the text is 23 characters
		 * long with the cursor at 23 deletes positions 20 to 23, leaving 20 characters and the
		 * label "20/20".
		 */
		TextWatcher textlistener = new TextWatcher() {
			int cou = 0;
			int selectionEnd = 0;
			@Override
			public void onTextChanged(CharSequence charSequence, int arg1, int arg2, int arg3) {
				cou = arg2+arg3;
				String remark = ((EditText)edtRemark.getObject()).getText().toString();
				String str = CldAccreditQueryCarUtil.stringFilter(remark);
				if(!remark.equals(str)){
					((EditText)edtRemark.getObject()).setText(str);
				}
				((EditText)edtRemark.getObject()).setSelection(((EditText)edtRemark.getObject()).length());
				cou = ((EditText)edtRemark.getObject()).length();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (cou > mCount) {
					CldModeUtils.showToast("只能输入最多"+mCount+"位字符");
					selectionEnd = ((EditText)edtRemark.getObject()).getSelectionEnd();
					s.delete(mCount, selectionEnd);
					((EditText)edtRemark.getObject()).setText(s.toString());
			         if (lblpages != null) {
			        	 lblpages.setText(mCount+ "/"+ mCount);
					}
				} else if(cou <= mCount) {
					// An empty field shows "0/20"; otherwise the label shows the filtered length,
					// for example "7/20".
					if (s.length() == 0) {
						lblpages.setText("0"+ "/"+ mCount);
					}else{
						lblpages.setText(cou+ "/"+ mCount);
					}
				}
			}
		};
	
		/**
		 * Only the release of the back key is handled and consumed by returning true; every other
		 * event returns false so default handling still applies.
		 */
		@Override
		protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument pArgument) {
			if (pArgument.eventType == HPWidgetEventType.eWidgetEventType_Key
					&& pArgument.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK
					&& pArgument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
				CldInputMethodHelper.hideSoftInput(getActivity());
				if(!CldKAccountUtil.getInstance().isLogined()){
					returnCurrentPage(ACCREDIT_DETAIL_MODE);
				}else{
					HFModesManager.returnToMode("Y6");
				}
				return true;
			}
			return false;
		}
		
		/**
		 * Opens the user-centre login. Returning without logging in goes to mode "M". A successful
		 * login (status 0) goes to Y6 or back to Y9 according to state. Any other status leaves
		 * navigation unchanged.
		 */
		private void returnCurrentPage(final int state){
			CldMoreUtil.clickUserCenter(new CldKAccountUtil.ICldLoginModeListener() {
				
				@Override
				public void onReturnResult() {
					HFModesManager.returnToMode("M");
				}
				
				@Override
				public void onLoginResult(int status) {
					if(status == 0){
						if(state == ACCREDIT_DETAIL_MODE){
							HFModesManager.returnToMode("Y6");
						}else if(state ==  ALTER_REMARK_STATE){
							CldProgress.cancelProgress();
							HFModesManager.returnToMode("Y9");
						}
					}
				}
			});
		}
	
}
