/*
 * Runs a feedback form made of five toggleable options and a free-text box limited to 140
 * characters. One click listener handles every control. The slot buttons flip their check boxes,
 * and submit turns the text and check states into a CldFeedBackParm. That parameter goes to
 * CldUserCenterUtil.userFeedBack, after which a short notification is shown and the mode is left.
 * A text-changed listener keeps the delete button's visibility and the "n/140" counter in step
 * with the text.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.online.api.CldUserCenterUtil;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.notice.CldTipsNotifactionHelper;
import com.belbetra.navicm.util.CustomToast;
import com.belbetra.ols.sap.bean.CldSapKPubParm;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

public class CM_Mode_M42 extends BaseHFModeFragment {
	/**
	 * These ids are the cases the click listener switches on, and WIDGET_ID_BTN_DELETE is also how
	 * the text listener finds the delete button.
	 */
	private static final int WIDGET_ID_BTN_BACK = 1;
	private static final int WIDGET_ID_BTN_CURRECT_MAP = 2;
	private static final int WIDGET_ID_BTN_VERSION_SLOT1 = 3;
	private static final int WIDGET_ID_BTN_VERSION_SLOT2 = 4;
	private static final int WIDGET_ID_BTN_VERSION_SLOT3 = 5;
	private static final int WIDGET_ID_BTN_VERSION_SLOT4 = 6;
	private static final int WIDGET_ID_BTN_VERSION_SLOT5 = 7;
	private static final int WIDGET_ID_CB_VERSION_SLOT1 = 8;
	private static final int WIDGET_ID_CB_VERSION_SLOT2 = 9;
	private static final int WIDGET_ID_CB_VERSION_SLOT3 = 10;
	private static final int WIDGET_ID_CB_VERSION_SLOT4 = 11;
	private static final int WIDGET_ID_CB_VERSION_SLOT5 = 12;
	private static final int WIDGET_ID_EDT_VERSION_SLOT = 13;
	private static final int WIDGET_ID_BTN_DELETE = 14;
	private static final int WIDGET_ID_LBL_NUMBER_PAGES = 15;

	/**
	 * Each check box matches the slot button with the same number and becomes field opt1 to opt5
	 * of the feedback parameter.
	 */
	private HFCheckBoxWidget cbVersionSlot1 = null;
	private HFCheckBoxWidget cbVersionSlot2 = null;
	private HFCheckBoxWidget cbVersionSlot3 = null;
	private HFCheckBoxWidget cbVersionSlot4 = null;
	private HFCheckBoxWidget cbVersionSlot5 = null;

	private HFEditWidget edtVersionSlot = null;

	private HFLabelWidget lblK_Yards = null;
	private HFLabelWidget lblNumber_Pages = null;
	/**
	 * The one length limit used for the counter label, the input filter and the text listener's
	 * checks.
	 */
	private int totalCount = 140;

	@Override
	protected String getModeName() {
		return "M42.lay";
	}

	/**
	 * initControls must run before initData, because initData uses edtVersionSlot and lblK_Yards,
	 * which are only assigned in initControls.
	 */
	@Override
	protected boolean onInit() {
		initControls();
		initData();
		return super.onInit();
	}

	/**
	 * Sets a multi-line hint, the text listener and the cursor on the edit box, fills the title
	 * label, and starts the counter at "0/140". It ends by adding a LengthFilter of totalCount,
	 * which keeps typed input from going past 140 characters.
	 */
	private void initData() {
		((EditText) edtVersionSlot.getObject()).setHint("还没吐槽完...这里继续");
		((EditText) edtVersionSlot.getObject()).setHintTextColor(getResources().getColor(R.color.hint_text_color));
		((EditText) edtVersionSlot.getObject()).setSingleLine(false);

		// This listener updates the counter and the delete button's visibility on every text
		// change.
		edtVersionSlot.setOnTextChangedListener(new CMOnTextChangedListener());
		edtVersionSlot.setCursorResource(R.drawable.input_cursor);
		
		lblK_Yards.setText("新版本吐槽");

		if (lblNumber_Pages != null) {
			lblNumber_Pages.setText("0/" + totalCount);
		}
		((EditText) edtVersionSlot.getObject()).setFilters(new InputFilter[] { new InputFilter.LengthFilter(totalCount) });
	}

	private void initControls() {
		HMIOnCtrlClickListener lOnCtrlClickListener = new HMIOnCtrlClickListener();
		HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn", lOnCtrlClickListener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_CURRECT_MAP, this, "btnSubmit", lOnCtrlClickListener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_VERSION_SLOT1, this, "btnVersionSlot1", lOnCtrlClickListener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_VERSION_SLOT2, this, "btnVersionSlot2", lOnCtrlClickListener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_VERSION_SLOT3, this, "btnVersionSlot3", lOnCtrlClickListener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_VERSION_SLOT4, this, "btnVersionSlot4", lOnCtrlClickListener, true, true);
		HMIModeUtils.initControl(WIDGET_ID_BTN_VERSION_SLOT5, this, "btnVersionSlot5", lOnCtrlClickListener, true, true);
		// Unlike the other controls, the delete button passes false as its first flag.
		HMIModeUtils.initControl(WIDGET_ID_BTN_DELETE, this, "btnDelete", lOnCtrlClickListener, false, true);
		edtVersionSlot = (HFEditWidget) HMIModeUtils.initControl(WIDGET_ID_EDT_VERSION_SLOT, this, "edtVersionSlot", lOnCtrlClickListener, true, true);
		cbVersionSlot1 = (HFCheckBoxWidget) HMIModeUtils.initControl(WIDGET_ID_CB_VERSION_SLOT1, this, "cbVersionSlot1", lOnCtrlClickListener, true, true);
		cbVersionSlot2 = (HFCheckBoxWidget) HMIModeUtils.initControl(WIDGET_ID_CB_VERSION_SLOT2, this, "cbVersionSlot2", lOnCtrlClickListener, true, true);
		cbVersionSlot3 = (HFCheckBoxWidget) HMIModeUtils.initControl(WIDGET_ID_CB_VERSION_SLOT3, this, "cbVersionSlot3", lOnCtrlClickListener, true, true);
		cbVersionSlot4 = (HFCheckBoxWidget) HMIModeUtils.initControl(WIDGET_ID_CB_VERSION_SLOT4, this, "cbVersionSlot4", lOnCtrlClickListener, true, true);
		cbVersionSlot5 = (HFCheckBoxWidget) HMIModeUtils.initControl(WIDGET_ID_CB_VERSION_SLOT5, this, "cbVersionSlot5", lOnCtrlClickListener, true, true);
		// Both labels are looked up with no click listener; only lblNumber_Pages gets a real id.
		lblK_Yards = (HFLabelWidget) HMIModeUtils.initControl(-1, this, "lblK_Yards", null);
		lblNumber_Pages = (HFLabelWidget) HMIModeUtils.initControl(WIDGET_ID_LBL_NUMBER_PAGES, this, "lblNumber_Pages", null);
	}

	/**
	 * Only the release of the back key is consumed: it leaves the mode and returns true. Every
	 * other event returns false and is not handled here.
	 */
	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument widgetEvent) {
		// 按键事件：返回键抬起时退出
		if (widgetEvent.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = widgetEvent.getKeyEventArgs();
			if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && widgetEvent.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
				HFModesManager.returnMode();
				return true;
			}
		}
		return false;
	}

	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			final int selectedId = widget.getId();
			switch (selectedId) {
			case WIDGET_ID_BTN_BACK:
				// The soft keyboard is closed using the edit box's window token before the mode is
				// left.
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtVersionSlot.getObject().getWindowToken(), 0);
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_CURRECT_MAP:
				// A submit with no text and no option checked only shows the empty-input toast.
				// One checked box is enough to submit with empty text.
				if ((edtVersionSlot.getText().toString().length() == 0 && !cbVersionSlot1.getChecked() && !cbVersionSlot2.getChecked() && !cbVersionSlot3.getChecked() && !cbVersionSlot4.getChecked() && !cbVersionSlot5
						.getChecked())) {
					CustomToast.showToast(getActivity(), R.string.mode_m42_input_null, 2000);
					return;
				}
				// The feedback is only built and sent when HMIModeUtils.isPromptNoNet() returns
				// false; otherwise the click does nothing more.
				if (!HMIModeUtils.isPromptNoNet()) {
					CldSapKPubParm.CldFeedBackParm cldFeedBackParm = new CldSapKPubParm.CldFeedBackParm();
					cldFeedBackParm.tickling = edtVersionSlot.getText().toString();
					// Each check box is sent as 1 when checked and 0 when not; for example, only
					// boxes 2 and 5 checked gives opt1..opt5 = 0,1,0,0,1.
					if (cbVersionSlot1.getChecked()) {
						cldFeedBackParm.opt1 = 1;
					} else {
						cldFeedBackParm.opt1 = 0;
					}
					if (cbVersionSlot2.getChecked()) {
						cldFeedBackParm.opt2 = 1;
					} else {
						cldFeedBackParm.opt2 = 0;
					}
					if (cbVersionSlot3.getChecked()) {
						cldFeedBackParm.opt3 = 1;
					} else {
						cldFeedBackParm.opt3 = 0;
					}
					if (cbVersionSlot4.getChecked()) {
						cldFeedBackParm.opt4 = 1;
					} else {
						cldFeedBackParm.opt4 = 0;
					}
					if (cbVersionSlot5.getChecked()) {
						cldFeedBackParm.opt5 = 1;
					} else {
						cldFeedBackParm.opt5 = 0;
					}
					CldUserCenterUtil.getInstance(getApplication()).userFeedBack(cldFeedBackParm);
					// The text is cleared after it has been copied into the parameter, which also
					// resets the counter through the text listener.
					edtVersionSlot.setText("");
					// The current time cut to an int is kept as the notification id, so the
					// delayed call below clears exactly the notification shown here.
					final int notiId = (int) System.currentTimeMillis();
					CldTipsNotifactionHelper.showNotification(getContext(), getString(R.string.mode_m42_commit_tips), notiId);
					// new Handler() binds to the looper of the thread running onClick, and the
					// notification is removed 2000 ms later.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							CldTipsNotifactionHelper.clearNotification(getContext(), notiId);
						}
					}, 2000L);
					HFModesManager.returnMode();
				}
				break;
			// Each of the five slot buttons flips the checked state of its matching check box.
			case WIDGET_ID_BTN_VERSION_SLOT1:
				if (cbVersionSlot1.getChecked()) {
					cbVersionSlot1.setChecked(false);
				} else {
					cbVersionSlot1.setChecked(true);
				}
				break;
			case WIDGET_ID_BTN_VERSION_SLOT2:
				if (cbVersionSlot2.getChecked()) {
					cbVersionSlot2.setChecked(false);
				} else {
					cbVersionSlot2.setChecked(true);
				}
				break;
			case WIDGET_ID_BTN_VERSION_SLOT3:
				if (cbVersionSlot3.getChecked()) {
					cbVersionSlot3.setChecked(false);
				} else {
					cbVersionSlot3.setChecked(true);
				}
				break;
			case WIDGET_ID_BTN_VERSION_SLOT4:
				if (cbVersionSlot4.getChecked()) {
					cbVersionSlot4.setChecked(false);
				} else {
					cbVersionSlot4.setChecked(true);
				}
				break;
			case WIDGET_ID_BTN_VERSION_SLOT5:
				if (cbVersionSlot5.getChecked()) {
					cbVersionSlot5.setChecked(false);
				} else {
					cbVersionSlot5.setChecked(true);
				}
				break;
			// Clearing the text triggers the text listener, which hides the delete button and sets
			// the counter back to "0/140".
			case WIDGET_ID_BTN_DELETE:
				edtVersionSlot.setText("");
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Runs on every edit of the feedback box and reads the full text from the sender each time.
	 */
	protected class CMOnTextChangedListener implements HFEditWidget.HFOnTextChangedInterface {

		@Override
		public void onTextChanged(HFEditWidget sender, Editable txt) {

			String contentstr = sender.getText().toString();
			// The delete button is found again by id on every change and shown only while the text
			// is not empty.
			HFButtonWidget deleteBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(CM_Mode_M42.this, WIDGET_ID_BTN_DELETE);
			if (deleteBtn != null) {
				if (contentstr.length() <= 0) {
					deleteBtn.setVisible(false);
				} else {
					deleteBtn.setVisible(true);
				}
			}

			// The branches for at or over the limit and under the limit do not overlap, so exactly
			// one counter update runs per change.
			if (contentstr.length() >= totalCount) {

				// The label is first set to the first 140 characters and then replaced by that
				// text's length, so 140 characters shows "140/140".
				lblNumber_Pages.setText(contentstr.subSequence(0, totalCount));
				if (lblNumber_Pages != null) {
					lblNumber_Pages.setText(lblNumber_Pages.getText().toString().length() + "/" + totalCount);
				}
				// Reaching the limit also shows the size-limit toast.
				Toast.makeText(getActivity(), R.string.mode_m42_input_size, 100).show();
			}

			if (contentstr.length() < totalCount) {

				// Under the limit the counter shows the length, for example 37 characters gives
				// "37/140" and empty text gives "0/140".
				if (contentstr.length() == 0) {
					if (lblNumber_Pages != null) {
						lblNumber_Pages.setText("0/" + totalCount);
					}
				} else {
					if (lblNumber_Pages != null) {
						lblNumber_Pages.setText(contentstr.length() + "/" + totalCount);
					}
				}
			}
		}
	}

}
