/*
 * Binds three truck parameter fields (height, width, weight) to input limits, tidies their text
 * when they lose focus, and stores the parsed values when the complete button is pressed.
 * setTruckParamInputTextConfine registers each field under a tag and installs
 * MyFocusChangeListener. That listener attaches a TextWatcher to cap integer and decimal digits,
 * and on focus loss runs editTextFocusChange before caching the field's text. saveParams then
 * reads the cached strings, falling back to the fields. The static textInput, MAX_Cont and
 * oldnumber are shared by every watcher, so each callback re-derives MAX_Cont before using it.
 */
package com.belbetra.hy.util.route;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.hy.ui.truck.mode.CldModeY1_S;
import com.belbetra.hy.util.truck.CldTruckLibUtil;
import com.belbetra.log.CldLog;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldNumber;

/**
 * 卡车参数设置
 * 
 */
public class EditInputUtil {
	private final String TAG = "EditInputUtil";
	private static EditInputUtil editInputUtil;
	private EditText weight = null;

	private String truckParamHeight;
	private String truckParamWidth;
	private String truckParamWeight;
	private EditText width;
	private EditText height;
	private Button btnComplete;

	/**
	 * Creates the shared instance on first call; the constructor is public, so separate instances
	 * with their own field slots can still exist.
	 */
	public static EditInputUtil getInstance() {
		if (editInputUtil == null) {
			editInputUtil = new EditInputUtil();
		}
		return editInputUtil;
	}

	/**
	 * Set by the complete button and the row click just before they move focus. The next focus
	 * gain shows the soft keyboard and clears the flag, so focus gained any other way does not
	 * open the keyboard.
	 */
	public static boolean getFocusFromOut = false;
	private EditText editText = null;
	/**
	 * Last text seen by any listener; the delayed selection and editTextFocusChange read it after
	 * the watchers have trimmed it.
	 */
	public static String textInput = "";
	/**
	 * Maximum count of integer digits. Each focus or text callback overwrites it for its own
	 * field: 1 or 2 here, 2 or 3 in MyFocusChangeListener.
	 */
	public static int MAX_Cont = 2;
	private Activity context;
	private boolean isCorrectTruckParam = false;
	/**
	 * Text before the current edit, captured in beforeTextChanged so an edit with too many integer
	 * digits can be rolled back.
	 */
	private static String oldnumber = "";

	public EditInputUtil() {

	}

	/**
	 * 设置编辑框的焦点和内容变化事件
	 * 
	 * @param mEditText
	 *            每个编辑框
	 */
	public static void setTextChangedListener(final EditText mEditText) {

		// A View holds one focus listener, so calling setTruckParamInputTextConfine on the same
		// field later replaces this one.
		mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				textInput = mEditText.getText().toString().trim();
				switch (mEditText.getId()) {
				case R.id.realheight_edittext:
					MAX_Cont = 1;
					break;
				case R.id.realwidth_edittext:
					MAX_Cont = 1;
					break;
				case R.id.realweight_editetext:
					MAX_Cont = 2;
					break;
				default:
					break;
				}
				if (hasFocus) {

					// Moves the cursor to the end after a short delay, so it lands after the focus
					// change has settled.
					mEditText.postDelayed(new Runnable() {
						public void run() {
							mEditText.setSelection(textInput.length());
						}
					}, 100);

				} else {

					mEditText.clearFocus();
					// Notifies the modes manager with message 2299 when the value is empty or
					// parses to zero, before the text is tidied.
					if (CldNumber.parseFloat(textInput) == 0.0 || TextUtils.isEmpty(textInput)) {
						HFModesManager.sendMessage(null, 2299, null, null);
					}
					editTextFocusChange(mEditText, textInput);
				}

			}
		});

		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				oldnumber = s.toString();
			}

			@Override
			public void afterTextChanged(Editable arg0) {

				textInput = arg0.toString();
				int indexOf = textInput.indexOf(".");
				if (mEditText.getId() == R.id.realweight_editetext) {
					MAX_Cont = 2;
				}
				mEditText.setTextColor(Color.BLACK);
				textInput = arg0.toString();

				if (textInput.contains(".")) {
					// More than two decimals are cut to two, for example "5.123" gives indexOf 1,
					// 5-1-1=3>2, so "5.12". setText re-enters this watcher, but the second pass is
					// within limits and stops.
					if ((textInput.length() - 1 - indexOf) > PONTINT_LENGTH) {
						textInput = (String) textInput.subSequence(0, indexOf + 3);
						mEditText.setText(textInput);
					}
					// An integer part longer than MAX_Cont restores the text saved in
					// beforeTextChanged; with no saved text the edit stays.
					if (indexOf > MAX_Cont && !TextUtils.isEmpty(oldnumber)) {
						mEditText.setText(oldnumber);
					}
				} else if (textInput.length() > MAX_Cont) {
					textInput = (String) textInput.subSequence(0, MAX_Cont);
					mEditText.setText(textInput);
				}
				mEditText.setSelection(textInput.length());
			}
		});
	}

	/**
	 * Strips all leading zeros and appends ".00" when there is no dot: "007" gives "7.00", "0"
	 * gives ".00", and "05.5" gives "5.5" unchanged.
	 */
	public static String isInteger(String value) {
		String reValue = value.replaceFirst("^0*", "");
		if (reValue.indexOf(".") == -1) {
			reValue += ".00";
		}
		return reValue;
	}

	/**
	 * 卡车参数限制输入方法，限制输入内容为小数
	 * 
	 * @param context
	 *            activity
	 * @param btnComplete
	 *            完成按钮
	 * @param mEditText
	 *            当前输入框
	 * @param pontint_length
	 *            标识输入框类型，0为高，1为宽，2为重
	 */
	public void setTruckParamInputTextConfine(final Activity context, final Button btnComplete, final EditText mEditText,
			final int pontint_length, HFLayerWidget rltBtn, HFModeWidget modeWidget) {

		// The activity and button are kept for saveParams and the listener, so the last call's
		// arguments win for all three fields.
		this.context = context;
		this.btnComplete = btnComplete;
		CldLog.i(TAG, "-context-" + String.valueOf(context.getClass()));
		// The tag set here is what MyFocusChangeListener and saveParams use to tell the three
		// fields apart, so each of the three types must be registered before isTextInputCorrect
		// runs.
		switch (pontint_length) {
		case 0:// 高
			height = mEditText;
			mEditText.setTag("height");
			break;

		case 1:// 宽
			width = mEditText;
			mEditText.setTag("width");

			break;

		case 2:// 重
			weight = mEditText;
			mEditText.setTag("weight");
			break;

		default:
			break;
		}
		mEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		mEditText.setOnFocusChangeListener(new MyFocusChangeListener());
		if (btnComplete != null) {
			// Taking focus onto the button makes the field being edited lose focus, so its text is
			// padded and cached before saveParams reads it.
			btnComplete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// 隐藏软键盘
					CldInputMethodHelper.hideSoftInput(context);
					getFocusFromOut = true;
					btnComplete.requestFocus();
					btnComplete.setFocusable(true);
					btnComplete.requestFocusFromTouch();
					CldLog.i(TAG, "-he-" + truckParamHeight + "-wid-" + truckParamWidth + "-we-" + truckParamWeight);

					CldSetting.put("IS_CLICK_COMPLETE", true);

					saveParams(true, false);
				}
			});
		}
		// Clicking the row focuses the field with getFocusFromOut set, so the listener opens the
		// keyboard.
		rltBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getFocusFromOut = true;
				mEditText.requestFocus();
				mEditText.setFocusable(true);
				mEditText.requestFocusFromTouch();

			}
		});
	}

	public boolean isCorrectTruckParam() {
		if (isCorrectTruckParam) {
			return true;
		} else
			return false;
	}

	/**
	 * EditText失去焦点时整理输入内容
	 * 
	 * @param editText
	 * @param htotal
	 */
	private static void editTextFocusChange(EditText editText, String htotal) {
		// Tidies text on focus loss. Examples: "05.5" becomes "5.5", "07" becomes "7", "0" stays
		// "0", and an empty string is left alone.
		CldInputMethodHelper.hideSoftInput();
		int numInString = CldModeUtils.getNumInString(htotal, "0");
		if (htotal.contains(".")) {
			// When getNumInString's count of "0" equals every non-dot character, as in "0.00", a
			// toast asks for a real value; the text is still padded below.
			if (numInString == htotal.length() - 1) {
				CldModeUtils.showToast("请输入具体参数");
			}
		}

		String firstString = "";
		if (htotal.length() > 0) {
			firstString = htotal.substring(0, 1);
		}

		if (htotal.contains(".")) {
			// Only one leading zero is dropped, and only when at least two characters precede the
			// dot.
			if (htotal.indexOf(".") > 1 && firstString.equals("0")) {
				htotal = htotal.substring(1);
				editText.setText(htotal);
			}
		} else {
			if (firstString.equals("0")) {
				if (htotal.equals("0")) {
					editText.setText(htotal);
				} else {
					htotal = htotal.substring(1);
					editText.setText(htotal);
				}
			}
		}

		String content = htotal;
		if (content.contains(".")) {
			int length = htotal.length();
			int indexOf = htotal.indexOf(".");
			if (htotal.startsWith(".")) {
				content = "0" + content;
				editText.setText(content);
			}
			// i counts the dot plus the decimals, measured on htotal before any "0" prefix: "5."
			// gives i=1 and "5.00"; ".5" gives i=2 and "0.50"; "5.12" gives i=3 and is left as is.
			int i = length - indexOf;
			if (i == 1) {
				editText.setText(content + "00");
			} else if (i == 2) {
				editText.setText(content + "0");
			}
		} else {
			// A non-empty value without a dot gets ".00", so "7" becomes "7.00" and "0" becomes
			// "0.00".
			if (!htotal.equals("")) {
				editText.setText(content + ".00");
			}
		}
	}

	public static int PONTINT_LENGTH = 2;

	/**
	 * 验证单位为米的数字参数上限输入
	 * 
	 * @param lastnumber
	 *            之前的上一次内容
	 * @param newnumber
	 *            输入后的内容
	 * 
	 *            MAX_MI 整数位数 PONTINT_MI 精确位数
	 */
	public static String getFormatString(String lastnumber, String newnumber, int MAX_MI, int PONTINT_MI) {
		if (TextUtils.isEmpty(lastnumber) || TextUtils.isEmpty(newnumber)) {
			return newnumber;
		}
		if (PONTINT_MI <= 0 || PONTINT_MI <= 0) {
			return newnumber;
		}

		int indexByCount = newnumber.length() - newnumber.replace(".", "").length();
		if (indexByCount > 1) {
			return lastnumber;
		}
		int changePonTint = newnumber.length() - lastnumber.length();
		if (changePonTint != 1) {
			return lastnumber;
		}
		int i = 0;
		if (indexByCount == 1) {
			i = newnumber.indexOf(".");
			int k = newnumber.length();
		} else {
			i = newnumber.length();
		}
		if (i > MAX_MI) {
			return lastnumber;
		}
		return "";
	}

	/**
	 * 验证用户输入数字
	 */

	private class MyFocusChangeListener implements View.OnFocusChangeListener {
		private TextWatcher textWatcher;

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			if (hasFocus && getFocusFromOut) {

				CldFeedbackUtils.adjustSoftInputMode(context);

				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(v, 0);
				getFocusFromOut = false;
			}
			CldLog.v("==MyFocusChangeListener==" + v.getTag());
			// Height and width allow two integer digits and weight three; afterTextChanged re-sets
			// 3 for weight because other fields share MAX_Cont.
			if (v.getTag().equals("height")) {
				editText = height;
				MAX_Cont = 2;
			} else if (v.getTag().equals("width")) {
				editText = width;
				MAX_Cont = 2;
			} else if (v.getTag().equals("weight")) {
				editText = weight;
				MAX_Cont = 3;
			}

			if (editText != null) {
				editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

						if (actionId == EditorInfo.IME_NULL) {
							CldInputMethodHelper.hideSoftInput(context);
							return true;
						} else
							return false;
					}
				});

				// Removing the previous watcher first keeps one watcher per field, however often
				// focus changes.
				editText.removeTextChangedListener(textWatcher);
				editText.addTextChangedListener(textWatcher = new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						CldLog.v("==onTextChanged:" + s.toString() + "start=" + start + "----before=" + before
								+ "*****count=" + count);
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						CldLog.v("==beforeTextChanged:" + s.toString() + "start=" + start + "----count=" + count);
					}

					@Override
					public void afterTextChanged(Editable arg0) {
						CldLog.v("==onTextChanged:arg0=" + arg0.toString() + "-editText-" + String.valueOf(editText));
						editText.setTextColor(Color.BLACK);
						if (editText.getTag().equals("weight")) {
							MAX_Cont = 3;
						}
						textInput = arg0.toString();
						int indexOf = textInput.indexOf(".");

						if (textInput.contains(".")) {
							if ((textInput.length() - 1 - indexOf) > PONTINT_LENGTH) {
								textInput = (String) textInput.subSequence(0, indexOf + 3);
								editText.setText(textInput);
							}
							// Keeps one digit before the dot: "1234.5" with MAX_Cont 3 gives
							// indexOf 4, subSequence from 2 is "34.5", and dropping its first
							// character leaves "4.5".
							if (indexOf > MAX_Cont) {
								textInput = (String) textInput.subSequence(indexOf - 2, textInput.length());
								textInput = (String) textInput.subSequence(1, textInput.length());
								editText.setText(textInput);
							}
						} else if (textInput.length() > MAX_Cont) {
							textInput = (String) textInput.subSequence(0, MAX_Cont);
							editText.setText(textInput);
						}

						editText.setSelection(textInput.length());

						// Enables the button once all three fields have text; nothing here
						// disables it again.
						if (isTextInputCorrect())
							btnComplete.setEnabled(true);

					}
				});
				// Runs before the values are cached, so a typed "5" is stored as "5.00".
				if (!hasFocus) {
					editTextFocusChange(editText, textInput);
				}
				if (editText.getText().toString().length() > 0 && editText.getTag().equals("weight")) {
					truckParamWeight = editText.getText().toString().trim();
				} else if (editText.getText().toString().length() > 0 && editText.getTag().equals("height")) {
					truckParamHeight = editText.getText().toString().trim();
				} else if (editText.getText().toString().length() > 0 && editText.getTag().equals("width")) {
					truckParamWidth = editText.getText().toString().trim();
				}

			}

		}
	}

	/**
	 * Only this exact string counts as zero in saveParams, so "0" is tidied to "0.00" before it
	 * gets there.
	 */
	private String zero = "0.00";

	/**
	 * Does nothing unless all three fields have text. Values cached by the focus listener are
	 * preferred over the live field text. After saving the parameters it opens the mode returned
	 * for "A", and finishes the activity when it is a CldModeY1_S.
	 */
	public void saveParams(boolean isSaveParams, boolean isSetting) {
		if (isTextInputCorrect()) {
			if (truckParamHeight == null) truckParamHeight = height.getText().toString().trim();
			if (truckParamWidth == null) truckParamWidth = width.getText().toString().trim();
			if (truckParamWeight == null) truckParamWeight = weight.getText().toString().trim();
			if (truckParamHeight.equals(zero) || truckParamWidth.equals(zero) || truckParamWeight.equals(zero)) {

				CldModeUtils.showToast("请输入具体参数");
			} else {
				if (!isSaveParams) {

					truckParamWeight = "";
					truckParamHeight = "";
					truckParamWidth = "";
					mCur_Height_Twin = 0;
					mCur_Width_Twin = 0;
					mCur_Weight_Twin = 0;

				}

				// Parsed from the strings and passed to CldTruckLibUtil as height, width and
				// weight.
				mCur_Height_Twin = CldNumber.parseFloat(truckParamHeight);
				mCur_Width_Twin = CldNumber.parseFloat(truckParamWidth);
				mCur_Weight_Twin = CldNumber.parseFloat(truckParamWeight);
				CldTruckLibUtil.saveTruckParam(mCur_Height_Twin, mCur_Width_Twin, mCur_Weight_Twin);

				HFModesManager.createMode(CldNaviCtx.getClass("A"));
				if (context.getClass().equals(CldModeY1_S.class)) {
					context.finish();
				}
				return;
			}
		}
	}

	private boolean isTextInputCorrect() {
		boolean isCorrect = false;
		if (height.getText().toString().length() > 0 && width.getText().toString().length() > 0
				&& weight.getText().toString().length() > 0) {
			isCorrect = true;
		}
		return isCorrect;
	}

	private float mCur_Height_Twin, mCur_Weight_Twin, mCur_Width_Twin;

	/**
	 * Ignores null or non-EditText views; otherwise makes the field focusable, focuses it and asks
	 * the input method service for the keyboard.
	 */
	public static void showSoftInput(View v) {
		if (v == null || !(v instanceof EditText)) {
			return;
		}
		EditText focusView = (EditText) v;
		focusView.setFocusable(true);
		focusView.setFocusableInTouchMode(true);
		focusView.requestFocus();

		InputMethodManager imm = (InputMethodManager) HFModesManager.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(focusView, 0);

	}
}
