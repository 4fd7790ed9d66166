/*
 * Collects a new password for account recovery and submits it along with the phone number or email
 * and verification code passed in through the intent. onInit binds the widgets, sets up the masked
 * field and its filters, then reads the intent extras. Typed input is limited to letters and
 * digits, up to 14 characters, and confirm is enabled only while the field is non-empty. Clicking
 * confirm hands the text to checkRetrivePwd, whose callback shows progress and starts the mobile
 * or email retrieval. The outcome comes back as a message to HMIOnMessageListener, which shows a
 * toast and on success leaves for L2 or L2_h; Back and the return button go to L6.
 */
package com.belbetra.cm.ui.ucenter.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.ucenter.util.CldUcenterUiUtils;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.ols.module.account.CldKAccountAPI;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.regex.Pattern;

public class CldModeL5 extends BaseHFModeFragment {
	/**
	 * Local widget ids: bindControl receives them and the click listener's switch matches on them,
	 * so they only need to differ within this mode.
	 */
	private final int LAY_ID_TITLEBAR = 1;
	private final int LBL_ID_TITLE = 2;
	private final int BTN_ID_RETURN = 3;
	private final int BTN_ID_VISIBLE = 4;
	private final int IMG_ID_VISIBLE = 5;
	private final int EDIT_ID_PASSWORD = 6;
	private final int BTN_ID_CONFIRM = 7;

	private final String SET_NEWPWD = "设置新密码";
	/**
	 * Filled from the intent in onInit and read only when the confirm callback sends the request.
	 */
	private String strVercode;
	private String strMobile;
	private String isEmail_Phone;
	/**
	 * When true the password is shown in plain text; it starts false to match the masking set in
	 * initControls.
	 */
	private boolean isPwdInVisible = false;
	private HFEditWidget edtWidgetPassword;
	private EditText eTextPWD;

	@Override
	protected boolean onInit() {
		initLayers();
		initControls();
		// The extras are read after the controls are bound, which works because they are only read
		// on confirm. With a null intent all three stay null.
		Intent intent = getIntent();
		if (intent != null) {
			strMobile = intent.getStringExtra("strMobile");
			strVercode = intent.getStringExtra("strVerCode");
			isEmail_Phone = intent.getStringExtra("isphone");
		}
		return super.onInit();
	}

	@Override
	protected boolean initLayers() {
		bindLayer(LAY_ID_TITLEBAR, "layTitlebar", true);

		return false;
	}

	@Override
	protected boolean initControls() {
		this.setOnMessageListener(new HMIOnMessageListener());
		HMIOnCtrlClickListener onClickListener = new HMIOnCtrlClickListener();
		// 标题
		bindControl(LBL_ID_TITLE, "lblTitle");
		HFLabelWidget lblWidget = (HFLabelWidget) (this.findWidgetById(LBL_ID_TITLE));
		if (lblWidget != null) {
			lblWidget.setText(SET_NEWPWD);
		}
		// 返回 -- 左上角
		bindControl(BTN_ID_RETURN, "btnLeft", onClickListener);
		// 显示密码  
		bindControl(BTN_ID_VISIBLE, "btnInvisible", onClickListener);
		// 显示密码图标
		bindControl(IMG_ID_VISIBLE, "imgInvisible", onClickListener);
		// 新密码
		bindControl(EDIT_ID_PASSWORD, "edtImport", onClickListener);
		// 确认
		bindControl(BTN_ID_CONFIRM, "btnConfirm", onClickListener, true, false);

		edtWidgetPassword = (HFEditWidget) (this.findWidgetById(EDIT_ID_PASSWORD));
		
		setImgRoundBackground("imgNewPassword");
		setRoundBackground("btnConfirm");
		
		// If the widget is missing no watcher is attached, so nothing ever changes the confirm
		// button's enabled state.
		if (edtWidgetPassword != null) {
			CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_PASSWORD);
			
			eTextPWD = (EditText) edtWidgetPassword.getObject();
			eTextPWD.setTransformationMethod(PasswordTransformationMethod .getInstance());
			// The length filter caps input at 14 characters, and the watcher below removes
			// anything that is not an ASCII letter or digit.
			eTextPWD.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
			eTextPWD.addTextChangedListener(new TextWatcher() {
                @Override  
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Typing "ab#1" yields "ab1" with the cursor moved to position 3. setText
                    // calls this watcher again, but the nested call finds the text already clean
                    // and stops.
                    String editable = eTextPWD.getText().toString();
                    String str = Pattern.compile("[^a-zA-Z0-9]").matcher(editable).replaceAll("").trim();  
                    if(!editable.equals(str)){
                    	eTextPWD.setText(str);  
                    	eTextPWD.setSelection(str.length());
                    }

					// This check runs after stripping, so a field emptied by removing its only
					// characters disables confirm.
					if (!TextUtils.isEmpty(eTextPWD.getText().toString())) {
						getButton(BTN_ID_CONFIRM).setEnabled(true);
					} else {
						getButton(BTN_ID_CONFIRM).setEnabled(false);
					}
                }  
                @Override  
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
       
                }  
                @Override  
                public void afterTextChanged(Editable s) {  
                }  
            });
			
			
		}
		return false;
	}
	
	/**
	 * Replaces the named button's background with a drawable that HFModesManager looks up by a
	 * fixed id.
	 */
	private void setRoundBackground(String ctrlName) {
		((Button) getButton(ctrlName).getObject())
				.setBackgroundDrawable(HFModesManager.getDrawable(43740));
	}
	
	/**
	 * Clears the image's drawable first, then hands its ImageView to setCornerListItem with index
	 * 0.
	 */
	private void setImgRoundBackground(String ctrlName) {
		getImage(ctrlName).setImageDrawable(null);
		CldModeUtils.setCornerListItem(0, (ImageView) getImage(ctrlName).getObject(), false);		
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument hwe) {
		// Only the key-up of Back is handled, so one press navigates once; returning true stops
		// the base class from handling it as well.
		if ((hwe.eventType == HPWidgetEventType.eWidgetEventType_Key)
				&& (hwe.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK)
				&& (hwe.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up)) {
			HFModesManager.returnToMode("L6");
			return true;
		}
		return super.onMessageProc(hwe);
	}

	@Override
	protected String getModeName() {
		return "L5.lay";
	}

	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case BTN_ID_RETURN:
				// 隐藏键盘
				if (CldInputMethodHelper.isSoftInputShow(getActivity())) {
					CldInputMethodHelper.hideSoftInput(getActivity());
				}
				HFModesManager.returnToMode("L6");
				break;

			case BTN_ID_VISIBLE:
				// The flag is flipped first so the branch below picks the icon and transformation
				// for the new state.
				isPwdInVisible = !isPwdInVisible;
				edtWidgetPassword = (HFEditWidget) (findWidgetById(EDIT_ID_PASSWORD));
				if (null != edtWidgetPassword) {
					eTextPWD = (EditText) edtWidgetPassword.getObject();
					// HideReturnsTransformationMethod shows the characters in plain form;
					// PasswordTransformationMethod masks them.
					if (isPwdInVisible) {
						findWidgetById(BTN_ID_VISIBLE).setStateDrawable(
								2,
								VIS_RE_ID,
								2,
								VIS_RE_ID,
								2,
								VIS_RE_ID,
								2,
								VIS_RE_ID);
						eTextPWD.setTransformationMethod(HideReturnsTransformationMethod .getInstance());
					} else {
						findWidgetById(BTN_ID_VISIBLE).setStateDrawable(
								2,
								INVIS_RE_ID,
								2,
								INVIS_RE_ID,
								2,
								INVIS_RE_ID,
								2,
								INVIS_RE_ID);
						eTextPWD.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}
					// 重绘
					eTextPWD.postInvalidate();
					// 设置光标位置
					CharSequence text = eTextPWD.getText();
					// Placing the selection at text.length() keeps the caret after the last
					// character once the transformation changes.
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
					}
				}
				break;
			case BTN_ID_CONFIRM:
				//得到新密码
				edtWidgetPassword = (HFEditWidget)findWidgetById(EDIT_ID_PASSWORD);
				if (null != edtWidgetPassword) {
					// The text is read at click time rather than cached. The account request is
					// made only inside the callback, using the strNewPwd value that the callback
					// passes back.
					final String newPwd = edtWidgetPassword.getText().toString();
					CldUcenterUiUtils.checkRetrivePwd(getContext(), newPwd, new CldUcenterUiUtils.ICldAfterCheckCallBack() {
						@Override
						public void onCallBack(String strCurPwd, String strNewPwd) {
							CldProgress.showProgress();
							// 隐藏键盘
							if (CldInputMethodHelper.isSoftInputShow(getActivity())) {
								CldInputMethodHelper.hideSoftInput(getActivity());
							}
							//根据手机或邮箱类型找回密码
							if ("phone".equals(isEmail_Phone)) {
								CldKAccountAPI.getInstance().retrievePwdByMobile(strMobile, strNewPwd,strVercode);
							}else{
								//找回密码 填入邮箱,新密码，验证码
								CldKAccountAPI.getInstance().retrievePwdByEmail(strMobile, strNewPwd,strVercode);
							}
						}
					});
				}
				break;
			default:
				break;
			}

		}
	}
	
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface{
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			// Every incoming message dismisses the progress indicator first, including codes with
			// no case below.
			if (CldProgress.isShowProgress()) {
				CldProgress.cancelProgress();
			}
			switch (msg.what) {
				// 找回密码成功
				case 2141:
					Toast.makeText(getContext(), R.string.kaccount_reset_pwd_success, Toast.LENGTH_SHORT).show();
					// Truck mode has its own target screen; finish() then closes this mode.
					if (CldModeUtils.isTruckCarMode()) {
						HFModesManager.returnToMode("L2_h");
					} else {
						HFModesManager.returnToMode("L2");
					}
					finish();
					break;
				// 找回密码失败
				case 2142:
					// A failure without a code shows no toast. The six codes listed first share
					// the network-error text, and codes with no case get the generic failure text.
					if (msg.obj != null) {
						int iCode = (Integer) msg.obj;
						switch (iCode) {
						case 10100:
						case 10001:
						case 10002:
						case 10003:
						case 10004:
						case 10005:
							Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
							break;
						case 907:
							Toast.makeText(getContext(), R.string.kaccount_vericode_has_invalid, Toast.LENGTH_SHORT).show();	
							break;
						case 909:
							Toast.makeText(getContext(), R.string.kaccount_vericode_has_used, Toast.LENGTH_SHORT).show();	
							break;
						case 908:
							Toast.makeText(getContext(), R.string.kaccount_vericode_err, Toast.LENGTH_SHORT).show();	
							break;
						default:
							Toast.makeText(getContext(), R.string.kaccount_reset_pwd_failed, Toast.LENGTH_SHORT).show();
							break;
						}
					}
					break;
			}
		}
	}
	
	//显示密码为可见
	private final int VIS_RE_ID = 44710;
	//不显示
	private final int INVIS_RE_ID = 44700;
}
