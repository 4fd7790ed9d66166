/*
 * Lets a signed-in user change their password using three masked fields: the old password, the new
 * one, and a confirmation. Each field has a watcher that strips characters other than letters and
 * digits. The new and confirm fields are capped at 14 characters, and every watcher rechecks all
 * three fields, so confirm is enabled only while none is empty. Clicking confirm reads the three
 * texts and passes them to checkRevisePwd, whose callback shows progress and calls revisePwd. The
 * result arrives as a message that triggers a toast and, on success, a jump to L1 or L1_h.
 * CldNewPwdTextWatcher is a separate reusable watcher that reports through
 * ICldTextWatcherListener.
 */
package com.belbetra.cm.ui.ucenter.mode;

import android.content.Context;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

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
import com.belbetra.ols.module.account.CldKAccountAPI;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CldModeL51 extends BaseHFModeFragment {
	/**
	 * Local widget ids: bindControl receives them and the click switch matches on them.
	 */
	private final int EDIT_ID_OLD = 1;
	private final int EDIT_ID_NEW = 2;
	private final int EDIT_ID_NEW_CONFIRM = 3;
	private final int BTN_ID_RETURN = 4;
	private final int BTN_ID_CONFIRM = 5;

	private HFEditWidget edtWidgetOld;
	private HFEditWidget edtWidgetNew;
	private HFEditWidget edtWidgetNewConfirm;
	
	private EditText eTextOld;
	private EditText eTextNew;
	private EditText eTextNewConfirm;
	
	@Override
	protected boolean onInit() {
		initLayers();
		initControls();
		return super.onInit();
	}

	@Override
	protected boolean initControls() {
		this.setOnMessageListener(new HMIOnMessageListener());
		HMIOnCtrlClickListener onClickListener = new HMIOnCtrlClickListener();
		
		// 原密码 
		bindControl(EDIT_ID_OLD, "edtOld", onClickListener);
		
		
		// Clears the image's drawable, then hands its ImageView to setCornerListItem with index 0.
		getImage("imgBGSetNew").setImageDrawable(null);
		CldModeUtils.setCornerListItem(0, (ImageView) getImage("imgBGSetNew").getObject(), false);		
		
		edtWidgetOld = (HFEditWidget) (this.findWidgetById(EDIT_ID_OLD));
		if (edtWidgetOld != null) {
			eTextOld = (EditText) edtWidgetOld.getObject();
			eTextOld.setTransformationMethod(PasswordTransformationMethod .getInstance());
		}
		
		// 新密码
		bindControl(EDIT_ID_NEW, "edtNew", onClickListener);
		edtWidgetNew = (HFEditWidget) (this.findWidgetById(EDIT_ID_NEW));
		if (edtWidgetNew != null) {
			eTextNew = (EditText) edtWidgetNew.getObject();
			eTextNew.setTransformationMethod(PasswordTransformationMethod .getInstance());
		}
		
		// 确认新密码
		bindControl(EDIT_ID_NEW_CONFIRM, "edtConfirm", onClickListener);
		edtWidgetNewConfirm = (HFEditWidget) (this.findWidgetById(EDIT_ID_NEW_CONFIRM));
		if (edtWidgetNewConfirm != null) {
			eTextNewConfirm = (EditText) edtWidgetNewConfirm.getObject();
			eTextNewConfirm.setTransformationMethod(PasswordTransformationMethod .getInstance());
		}
		
		// 返回 -- 左上角
		bindControl(BTN_ID_RETURN, "btnLeft", onClickListener);
		
		// 确认
		bindControl(BTN_ID_CONFIRM, "btnConfirm", onClickListener, true, false);
		
		// Each watcher reads all three fields, so none is attached unless all three EditTexts
		// exist; otherwise confirm is never re-enabled by typing.
		if (eTextOld != null && eTextNew != null && eTextNewConfirm != null) {
			
			eTextOld.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				    // Typing "pw_1" leaves "pw1" with the cursor at 3. setText calls this watcher
				    // again, and the nested pass sees clean text and stops.
				    String editable = eTextOld.getText().toString();  
				    String str = Pattern.compile("[^a-zA-Z0-9]").matcher(editable).replaceAll("").trim();  
				    if(!editable.equals(str)){
				    	eTextOld.setText(str);
				    	eTextOld.setSelection(str.length());
				    }

					// The same three-field rule is used in every watcher, so editing any one field
					// re-evaluates the button.
					if (!TextUtils.isEmpty(eTextOld.getText().toString()) && !TextUtils.isEmpty(eTextNew.getText().toString()) && !TextUtils.isEmpty(eTextNewConfirm.getText().toString())) {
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

			// Only the new and confirm fields get the 14-character cap; the old-password field has
			// no length filter.
			eTextNew.setFilters(new InputFilter[] { new InputFilter.LengthFilter(14) });
			eTextNew.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				    String editable = eTextNew.getText().toString();  
				    String str = Pattern.compile("[^a-zA-Z0-9]").matcher(editable).replaceAll("").trim();  
				    if(!editable.equals(str)){
				    	eTextNew.setText(str);
				    	eTextNew.setSelection(str.length());
				    }

					if (!TextUtils.isEmpty(eTextOld.getText().toString()) && !TextUtils.isEmpty(eTextNew.getText().toString()) && !TextUtils.isEmpty(eTextNewConfirm.getText().toString())) {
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
			
			eTextNewConfirm.setFilters(new InputFilter[] { new InputFilter.LengthFilter(14) });
			eTextNewConfirm.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				    String editable = eTextNewConfirm.getText().toString();  
				    String str = Pattern.compile("[^a-zA-Z0-9]").matcher(editable).replaceAll("").trim();  
				    if(!editable.equals(str)){
				    	eTextNewConfirm.setText(str);
				    	eTextNewConfirm.setSelection(str.length());
				    }

					if (!TextUtils.isEmpty(eTextOld.getText().toString()) && !TextUtils.isEmpty(eTextNew.getText().toString()) && !TextUtils.isEmpty(eTextNewConfirm.getText().toString())) {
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


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument hwe) {
		// Only the Back key-up is handled, and the target depends on truck mode; returning true
		// consumes the event.
		if ((hwe.eventType == HPWidgetEventType.eWidgetEventType_Key)
				&& (hwe.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK)
				&& (hwe.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up)) {
			if (CldModeUtils.isTruckCarMode()) {
				HFModesManager.returnToMode("L1_h");
			} else {
				HFModesManager.returnToMode("L1");
			}
			return true;
		}
		return super.onMessageProc(hwe);
	}

	@Override
	protected String getModeName() {
		return "L51.lay";
	}

	@Override
	protected boolean initLayers() {
		return false;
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
				// Unlike Back, the return button calls returnMode() instead of naming a target
				// mode.
				HFModesManager.returnMode(); 
				break;

			
			case BTN_ID_CONFIRM:
				// Each value defaults to "" when its widget is not found, so checkRevisePwd always
				// receives non-null strings.
				String oldPwd = "";
				edtWidgetOld = (HFEditWidget)findWidgetById(EDIT_ID_OLD);
				if (null != edtWidgetOld) {
					oldPwd = edtWidgetOld.getText().toString();
				}
				
				String newPwd = "";
				edtWidgetNew = (HFEditWidget)findWidgetById(EDIT_ID_NEW);
				if (null != edtWidgetNew) {
					newPwd = edtWidgetNew.getText().toString();
				}
				
				String confirmPwd = "";
				edtWidgetNewConfirm = (HFEditWidget)findWidgetById(EDIT_ID_NEW_CONFIRM);
				if (null != edtWidgetNewConfirm) {
					confirmPwd = edtWidgetNewConfirm.getText().toString();
				}
				
				// revisePwd is called only from inside this callback, with the current and new
				// passwords that the callback passes back.
				CldUcenterUiUtils.checkRevisePwd(getContext(), oldPwd, newPwd, confirmPwd, new CldUcenterUiUtils.ICldAfterCheckCallBack() {
					@Override
					public void onCallBack(String strCurPwd, String strNewPwd) {
						CldProgress.showProgress();
						CldKAccountAPI.getInstance().revisePwd(strCurPwd, strNewPwd);
					}
				});
				break;
				
			default:
				break;
			}
		}
	}
	
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface{
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			// Any message dismisses the progress indicator before the code is examined.
			if (CldProgress.isShowProgress()) {
				CldProgress.cancelProgress();
			}
			switch (msg.what) {
			// 修改密码成功
			case 2143:
				Toast.makeText(getContext(), R.string.kaccount_revise_pwd_success, Toast.LENGTH_SHORT).show();
				// On success the screen returns to the account mode for the current vehicle type;
				// unlike recovery, this mode does not call finish().
				if (CldModeUtils.isTruckCarMode()) {
					HFModesManager.returnToMode("L1_h");
				} else {
					HFModesManager.returnToMode("L1");
				}
				break;
			// 修改密码失败
			case 2144:
				// A failure without a code shows nothing. Code 104 gets the wrong-old-password
				// text, the six codes listed first get the network text, and any other code gets
				// the generic text.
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
					case 104:
						Toast.makeText(getContext(), R.string.kaccount_revise_pwd_old_err, Toast.LENGTH_SHORT).show();	
						break;
					default:
						Toast.makeText(getContext(), R.string.kaccount_revise_pwd_failed, Toast.LENGTH_SHORT).show();
						break;
					}
				}
				break;
			}
		}
	}

    /**
     * CldNewPwdTextWatcher calls onChanged with an empty string when the field's text fails its
     * whole-text match.
     */
    public interface ICldTextWatcherListener {
        void onChanged(String strName);
    }
	
    /**
     * A standalone watcher bound to one EditText; the constructor takes the field and an optional
     * listener.
     */
    public class CldNewPwdTextWatcher implements TextWatcher {
        private EditText editText;
        private ICldTextWatcherListener listener;

        public CldNewPwdTextWatcher(EditText editText, ICldTextWatcherListener listener) {
            this.editText = editText;
            // A null listener leaves the field null, and onTextChanged checks for that before
            // calling it.
            if (null != listener) {
                this.listener = listener;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String editable = editText.getText().toString();
            // The pattern matches runs of 6 to 14 non-alphanumeric characters, so only such runs
            // are removed: "ab######c" becomes "abc", while "ab#c" stays unchanged.
            String regEx = "[^a-zA-Z0-9]{6,14}";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(editable);

            String str = m.replaceAll("").trim();
            if (!editable.equals(str)) {
                editText.setText(str);
                // 设置新的光标所在位置
                editText.setSelection(str.length());
            }

            // replaceAll resets the matcher, so matches() tests the whole original text. It is
            // true only if that text is entirely one such run, so ordinary input like "abc" makes
            // the listener fire.
            if (!m.matches()) {
                // 提示字符串
                if (null != listener) {
                    listener.onChanged("");
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
