/*
 * Runs an input screen with one text field: on submit, it removes all spaces from the text, stores
 * the result in the static CM_Mode_M481.PhoneNum and returns to the previous mode. The soft
 * keyboard is forced open during init, toggled again on resume and re-entry, and hidden on close.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;

import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

public class CM_Mode_M482 extends BaseHFModeFragment {
	private HPSysEnv mSysEnv;
	private HMIModeUtils.HMIGlobalVars hmiGvp;
	private final static int WIDGET_ID_BTN_SHARE_CHOSE_BACK = 1;
	private final static int WIDGET_ID_BTN_CHOSE_SUBMIT = 2;
	private static boolean flag = false;
	private String strShare;
	/**
	 * Set in onInit before initControls runs. onResume and onReEnter use this field, while
	 * initControls and onClose fetch their own instance.
	 */
	InputMethodManager imm;

	@Override
	protected String getModeName() {
		return "M482.lay";
	}

	@Override
	protected boolean onInit() {
		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		initControls();
		return true;
	}

	private void initControls() {
		mSysEnv = NaviAppCtx.getHPSysEnv();
		hmiGvp = (HMIModeUtils.HMIGlobalVars) mSysEnv.getHmiGvp();
		HMIOnCtrlClickListener btnListener = new HMIOnCtrlClickListener();
		HMIModeUtils.initControl(WIDGET_ID_BTN_SHARE_CHOSE_BACK, this,
				"btnReturn", btnListener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_CHOSE_SUBMIT, this,
				"btnSubmit", btnListener, true, true);
		edit = (HFEditWidget) HMIModeUtils.findWidgetByName(this,
				"edtGrouping_Rename");
		// The field is enabled and given focus before the keyboard is requested, so the keyboard
		// attaches to it. This fails if the layout has no "edtGrouping_Rename" widget.
		edit.getObject().setEnabled(true);
		edit.getObject().setFocusable(true);
		edit.getObject().requestFocus();
		edit.setCursorResource(R.drawable.input_cursor);
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edit.getObject(),
				InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED);
		// Forces the keyboard open in addition to showSoftInput above.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	HFEditWidget edit;

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget baseWidget) {
			switch (baseWidget.getId()) {
			case WIDGET_ID_BTN_SHARE_CHOSE_BACK:
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_CHOSE_SUBMIT:
				HFEditWidget sharePerson = (HFEditWidget) HMIModeUtils
						.findWidgetByName(CM_Mode_M482.this,
								"edtGrouping_Rename");
				// Only ASCII space characters are removed, so tabs stay. For example, "138 0013
				// 8000" becomes "13800138000".
				strShare = sharePerson.getText().toString().replaceAll(" ", "");

				// The result is passed back through this static field rather than through a result
				// Intent.
				CM_Mode_M481.PhoneNum = strShare;

				HFModesManager.returnMode();

				break;
			}
		}
	}

	@Override
	public void onResume() {
		// toggleSoftInput flips the current keyboard state rather than setting it, so the result
		// depends on whether the keyboard is already open.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		super.onResume();
	}

	@Override
	protected boolean onReEnter() {
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		return super.onReEnter();
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument widgetEventArg) {
		if (widgetEventArg.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
			HPWidgetEvent.HPWidgetKeyArgument KeyArgs = widgetEventArg.getKeyEventArgs();
			if (KeyArgs.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& widgetEventArg.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
				// Back key-up leaves the same way as the return button, without saving the text.
				HFModesManager.returnMode();
				return true;
			}

		}
		return super.onMessageProc(widgetEventArg);
	}

	@Override
	protected boolean onClose() {
		
		((EditText) edit.getObject()).clearFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(((EditText) edit.getObject())
				.getWindowToken(), 0);
		return super.onClose();
	}

}
