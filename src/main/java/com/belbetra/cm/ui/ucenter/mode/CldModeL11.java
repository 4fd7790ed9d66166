/*
 * Binds a mobile number to the account: the user types a number and a verification code into two
 * digit-only fields, requests the code, then confirms. Text watchers enable the request button
 * only at exactly 11 characters, and the confirm button only when both fields hold text.
 * Requesting a code stores the time in the static LastTimeend and starts a one-second Timer whose
 * task posts to codeHandler, which shows and decrements a countdown until it is reset. Results of
 * the account calls come back as messages 2127 to 2130 and end in toasts or a jump back to an
 * account mode. Back and return either leave the mode or hand control to a listener held by
 * CldKAccountUtil.
 */
package com.belbetra.cm.ui.ucenter.mode;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.ucenter.util.CldUcenterUiUtils;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.module.account.CldKAccountAPI;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 *          绑手机
 */
public class CldModeL11 extends BaseHFModeFragment {
	
	private final int BTN_ID_RETURN = 1;
	private HFEditWidget edtWidgetMobile;
	private HFEditWidget edtWidgetVericode;
	private final int EDIT_ID_MOBILE = 2;
	private final int EDIT_ID_VERIFYCODE = 3;
	private final int BTN_ID_GET_VERIFYCODE = 4;
	private final int LBL_ID_TIME = 5;
	private final int LBL_ID_SHOW_TIME = 6;
	private final int BTN_ID_CONFIRM = 7;
	
	/**
	 * Message code that the timer task posts to ask codeHandler for one countdown tick.
	 */
	private static final int UPDATE_CODE_RAMAIN_TIME = 0x65;
	private static final int GET_CODE_TIMEOUT = 60; // 获取验证码间隔
	
	/**
	 * Seconds left in the countdown; it starts at GET_CODE_TIMEOUT and codeHandler lowers it by
	 * one per tick.
	 */
	private int mCodeTime = 60;
	/**
	 * Each screen instance has its own Timer thread; onClose cancels it, and a cancelled Timer
	 * cannot schedule again, so startCodeTask must not run after close.
	 */
	private Timer timer = new Timer("cld-l11-get-code-timer");
	private TimerTask codeTask = null;
	/**
	 * Assigned in onInit; Handler() binds to the looper of the thread that builds it, so countdown
	 * widget updates run there rather than on the Timer thread.
	 */
	private Handler codeHandler;
	
	private EditText eTextMobile;
	private EditText eTextVericode;
	
	private static Boolean returnMode = false;

	/**
	 * Uptime in ms of the last code request, shared by every instance because it is static; 0
	 * means no countdown to resume. SystemClock.uptimeMillis pauses during deep sleep, which
	 * stretches the wait.
	 */
	private static long LastTimeend = 0;

	@Override
	protected boolean initControls() {
		HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
		setOnMessageListener(new HMIOnMessageListener());
		bindControl(EDIT_ID_MOBILE, "edtNumber", mClickListener);
		bindControl(BTN_ID_GET_VERIFYCODE, "btnGain", mClickListener, true,
				false);
		bindControl(EDIT_ID_VERIFYCODE, "edtValidation", mClickListener);
		bindControl(BTN_ID_CONFIRM, "btnNextStep", mClickListener,
				true, false);
		bindControl(BTN_ID_RETURN, "btnLeft", mClickListener);
		bindControl(LBL_ID_TIME, "lblTime", null);
		bindControl(LBL_ID_SHOW_TIME, "lblToObtain", null);
		getImage("imgBGAccount").setImageDrawable(null);
		CldModeUtils.setCornerListItem(
				0,
				(ImageView) getImage("imgBGAccount")
						.getObject(), false);
		((Button) (getButton("btnNextStep")
				.getObject())).setBackgroundDrawable(HFModesManager
				.getDrawable(43740));
		edtWidgetMobile = (HFEditWidget) findWidgetById(EDIT_ID_MOBILE);
		if (edtWidgetMobile != null) {
			CldUcenterUiUtils.setEditWightClear(this.getContext(),
					EDIT_ID_MOBILE);
			eTextMobile = (EditText) edtWidgetMobile.getObject();
			// DigitsKeyListener(false, true) accepts digits and a decimal point but no sign.
			eTextMobile.setKeyListener(new DigitsKeyListener(false, true));
		}
		bindControl(EDIT_ID_VERIFYCODE, "edtValidation", mClickListener);
		edtWidgetVericode = (HFEditWidget) findWidgetById(EDIT_ID_VERIFYCODE);
		if (edtWidgetVericode != null) {
			CldUcenterUiUtils.setEditWightClear(this.getContext(),
					EDIT_ID_VERIFYCODE);
			eTextVericode = (EditText) edtWidgetVericode.getObject();
			eTextVericode.setKeyListener(new DigitsKeyListener(false, true));
		}
		if (eTextMobile != null && eTextVericode != null) {
			eTextMobile.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// The request button needs exactly 11 characters here; the real number check
					// happens only on click, through isPhoneNum.
					if (!TextUtils.isEmpty(eTextMobile
							.getText().toString())
							&& eTextMobile
									.getText().toString()
									.length() == 11) {
						getButton(BTN_ID_GET_VERIFYCODE)
								.setEnabled(true);
					} else {
						getButton(BTN_ID_GET_VERIFYCODE)
								.setEnabled(false);
					}
					if (!TextUtils.isEmpty(eTextMobile
							.getText().toString())
							&& !TextUtils.isEmpty(eTextVericode
									.getText().toString())) {
						getButton(BTN_ID_CONFIRM)
								.setEnabled(true);
					} else {
						getButton(BTN_ID_CONFIRM)
								.setEnabled(false);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			eTextVericode
					.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							if (!TextUtils.isEmpty(eTextMobile
									.getText().toString())
									&& !TextUtils
											.isEmpty(eTextVericode.getText()
													.toString())) {
								getButton(BTN_ID_CONFIRM)
										.setEnabled(true);
							} else {
								getButton(BTN_ID_CONFIRM)
										.setEnabled(false);
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
						}
					});
		}
		// Resumes a countdown begun by an earlier instance. For example, a request at uptime
		// 100000 and a reopen at 125400 give 25400 < 60000; the elapsed time truncates to 25 s, so
		// mCodeTime becomes 35 and ticking restarts from 35.
		long timeNow = SystemClock.uptimeMillis();
		if (timeNow - LastTimeend < (GET_CODE_TIMEOUT * 1000)
				&& LastTimeend != 0) {
			long time = (timeNow - LastTimeend) / 1000;
			mCodeTime = (int) (GET_CODE_TIMEOUT - time);
			startCodeTask();
		} else {
			// No countdown is pending: hide both labels, show the request button and enable it
			// when the mobile field holds any text.
			getLabel(LBL_ID_SHOW_TIME).setVisible(false);
			getLabel(LBL_ID_TIME).setVisible(false);
			if (TextUtils.isEmpty(edtWidgetMobile.getText()
					.toString())) {
				getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
			} else {
				getButton(BTN_ID_GET_VERIFYCODE).setEnabled(true);
			}
			getButton(BTN_ID_GET_VERIFYCODE).setVisible(true);
		}
		return false;
	}

	@Override
	protected boolean onInit() {
		// initControls runs before codeHandler is assigned below, so a countdown it resumes may
		// fire its immediate first tick while the handler is still null; the timer task then skips
		// that tick.
		initLayers();
		initControls();
		codeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == UPDATE_CODE_RAMAIN_TIME) {
					// Ticks that arrive after the fragment has detached are ignored.
					if (getActivity() != null) {
						// Reaching 0 ends the countdown. Starting from 60, the label shows 60 down
						// to 1 over sixty ticks, and the next tick resets.
						if (mCodeTime <= 0) {
							resetGetCodeTimer();
						} else {
							getButton(BTN_ID_GET_VERIFYCODE)
									.setVisible(
											false);
                            getButton(BTN_ID_GET_VERIFYCODE)
                                    .setEnabled(
                                            false);
							getLabel(LBL_ID_TIME).setVisible(true);
							getLabel(LBL_ID_SHOW_TIME)
									.setVisible(
											true);
							getLabel(LBL_ID_TIME).setText(
									mCodeTime
											+ "\u79d2");
							// The decrement comes after display, so the first value shown is the
							// full remaining count.
							mCodeTime--;
						}
					}
				}
			}
		};
		return super.onInit();
	}

	public static void setReturnMode(Boolean returnMode) {
		CldModeL11.returnMode = returnMode;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void startCodeTask() {
		// Cancelling first keeps a single task ticking; two tasks would lower mCodeTime twice per
		// second.
		cancelCodeTask();
		codeTask = new TimerTask() {
			@Override
			public void run() {
				if (codeHandler != null) {
					codeHandler.sendEmptyMessage(UPDATE_CODE_RAMAIN_TIME);
				}
			}
		};
		// A delay of 0 gives the first tick at once, then one every 1000 ms.
		timer.schedule(codeTask, 0, 1000);
	}

	public void cancelCodeTask() {
		if (codeTask != null) {
			codeTask.cancel();
			codeTask = null;
		}
	}

	public void resetGetCodeTimer() {
		// Clearing LastTimeend stops a later screen from resuming a finished countdown.
		LastTimeend = 0;
		cancelCodeTask();
		mCodeTime = GET_CODE_TIMEOUT;
		getButton(BTN_ID_GET_VERIFYCODE).setVisible(true);
		// Here any non-empty text enables the button; the 11-character rule applies again only
		// when the mobile watcher next fires.
		if (TextUtils.isEmpty(edtWidgetMobile.getText().toString())) {
			getButton(BTN_ID_GET_VERIFYCODE).setEnabled(false);
		} else {
			getButton(BTN_ID_GET_VERIFYCODE).setEnabled(true);
		}
		getLabel(LBL_ID_TIME).setVisible(false);
		getLabel(LBL_ID_SHOW_TIME).setVisible(false);
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument hpwe) {
		// eventType 1: keyboard; eventSubtype 2: key up
		if (hpwe.eventType == HPWidgetEventType.eWidgetEventType_Key
				&& hpwe.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK
				&& hpwe.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
			// With no listener registered the mode just closes; otherwise the listener is called
			// once and cleared, so a later back press does not reach it again.
			if (CldKAccountUtil.getInstance().getBindMListener() == null) {
				HFModesManager.returnMode();
			} else {
				CldKAccountUtil.getInstance().getBindMListener()
						.onReturnResult();
				CldKAccountUtil.getInstance().setBindMListener(null);
			}
			return true;
		}
		// Other events, including the back-key press, go to the base class.
		return super.onMessageProc(hpwe);
	}

	@Override
	protected boolean onClose() {
		// Stops the Timer thread and any scheduled tick. LastTimeend is kept, so reopening within
		// 60 s resumes the countdown.
		timer.cancel();
		return super.onClose();
	}

	@Override
	protected String getModeName() {
		return "L11.lay";
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			case 2127: // 获取验证码成功
				CldModeUtils.showToast(getString(R.string.kaccount_get_vericode_success));
				break;
			case 2128: // 获取验证码失败
				// A failure that carries no code shows no toast.
				if(msg.obj == null) {
					return;
				}
				// Server result codes map to specific toasts; 10100 and 10001 to 10005 all show
				// the network message, and any other code shows the generic failure.
				switch((Integer)msg.obj) {
				case 201:
					CldModeUtils.showToast(getString(R.string.kaccount_mobile_already_bind));
					break;
				case 906:
					CldModeUtils.showToast(getString(R.string.kaccount_vericode_timer_more));
					break;
				case 903:
					CldModeUtils.showToast(getString(R.string.kaccount_vericode_repeat_get));
					break;
				case 10100:
					CldModeUtils.showToast(getString(R.string.common_network_abnormal));
					break;
				case 10001:
				case 10002:
				case 10003:
				case 10004:
				case 10005:
					CldModeUtils.showToast(getString(R.string.common_network_abnormal));
					break;
				default:
					CldModeUtils.showToast(getString(R.string.kaccount_get_vericode_failed));
					break;
				}
				break;
			case 2129: // 绑定手机成功
				if(CldProgress.isShowProgress()){
					CldProgress.cancelProgress();
				}
				CldModeUtils.showToast(getString(R.string.kaccount_bind_mobile_sucess));
				// Goes back to "L1_h" in truck mode and to "L1" otherwise.
				if (CldModeUtils.isTruckCarMode()) {
					HFModesManager.returnToMode("L1_h");
				} else {
					HFModesManager.returnToMode("L1");
				}
				break;
			case 2130: // 绑定手机失败
				// The progress is closed before the null check, so the spinner started by confirm
				// disappears even when the failure carries no code.
				if(CldProgress.isShowProgress()){
					CldProgress.cancelProgress();
				}
				if(msg.obj == null) {
					return;
				}
				switch((Integer)msg.obj) {
				case 203:
					CldModeUtils.showToast(getString(R.string.kaccount_mobile_has_binded));
					break;
				case 909:
					CldModeUtils.showToast(getString(R.string.kaccount_vericode_has_used));
					break;
				case 907:
					CldModeUtils.showToast(getString(R.string.kaccount_vericode_has_invalid));
					break;
				case 908:
					CldModeUtils.showToast(getString(R.string.kaccount_vericode_err));
					break;
				case 10100:
					CldModeUtils.showToast(getString(R.string.common_network_abnormal));
					break;
				case 10001:
				case 10002:
				case 10003:
				case 10004:
				case 10005:
					CldModeUtils.showToast(getString(R.string.common_network_abnormal));
					break;
				default:
					CldModeUtils.showToast(getString(R.string.kaccount_bind_mobile_failed));
					break;
				}
				break;
			default:
				break;
			}
		}
	}

	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case BTN_ID_GET_VERIFYCODE:
				HFEditWidget edtWidgetMobile = (HFEditWidget) CldModeUtils
						.findWidgetById(getCurrentMode(),
								EDIT_ID_MOBILE);
				if (edtWidgetMobile != null) {
					String mobile = edtWidgetMobile.getText().toString();
					// An invalid number shows a toast and returns before the countdown starts or
					// any request is sent.
					if (!CldKConfigAPI.getInstance().isPhoneNum(mobile)) {
						CldModeUtils.showToast(getString(R.string.kaccount_input_mobile_err));
						return;
					}
					// The countdown starts before the request is sent and whatever its outcome; a
					// failure arrives later as message 2128.
					LastTimeend = SystemClock.uptimeMillis();
					mCodeTime = GET_CODE_TIMEOUT;
					startCodeTask();
					if (eTextVericode != null) {
						eTextVericode.requestFocus();
					}
					CldKAccountAPI
							.getInstance()
							.getMobileVeriCode(
									mobile,
									CldKAccountAPI.CldBussinessCode.BIND_MOBILE);
				}
				break;
			case BTN_ID_CONFIRM:
				edtWidgetMobile = (HFEditWidget) CldModeUtils
						.findWidgetById(
								getCurrentMode(),
								EDIT_ID_MOBILE);
				HFEditWidget edtWidgetVericode = (HFEditWidget) CldModeUtils
						.findWidgetById(
								getCurrentMode(),
								EDIT_ID_VERIFYCODE);
				if (edtWidgetMobile != null && edtWidgetVericode != null) {
					String mobile = edtWidgetMobile.getText().toString();
					String vericode = edtWidgetVericode.getText().toString();
					// Only emptiness is checked here; a wrong code is reported by the server
					// through message 2130.
					if (TextUtils.isEmpty(mobile)||TextUtils.isEmpty(vericode)) { // 手机号或验证码为空，提示
						CldModeUtils.showToast(getString(R.string.kaccount_ensure_input_empty));
					} else {
						// This progress is dismissed when message 2129 or 2130 arrives.
						CldProgress.showProgress(CldNaviUtil.getString(R.string.common_loading));
						CldKAccountAPI.getInstance().bindMobile(mobile, vericode);
					}
				}
				break;
			case BTN_ID_RETURN:
				// The soft keyboard is hidden before leaving so it does not stay over the next
				// mode.
				if (CldInputMethodHelper
						.isSoftInputShow(getActivity())) {
					CldInputMethodHelper
							.hideSoftInput(getActivity());
				}
				if (CldKAccountUtil.getInstance().getBindMListener() == null) {
					HFModesManager.returnMode();
				} else {
					CldKAccountUtil.getInstance().getBindMListener()
							.onReturnResult();
					CldKAccountUtil.getInstance().setBindMListener(null);
				}
				break;
			default:
				break;
			}
		}
	}

}
