/*
 * Shows a form for a truck's length, width, height, load, axle count, vehicle class and plate,
 * fills it from the values stored in CldTruckLibUtil, and writes them back there once every
 * required value is present. onInit reads the stored values, inflates the layout into the mode
 * layer, wires the widgets and then sets the Done button's state. Each edit field's TextWatcher
 * trims the typed text in dealEditChange and re-checks refreshDone. Tapping the axle or class row
 * opens CldModeY2_M and the province button opens CldModeG10_M, while HMIOnMessageListener applies
 * messages 2363, 2364 and 2365 to the shared axle, class and province fields. mHasSetTruckparam,
 * read from the launching intent, decides whether the screen acts as first-time setup (Done button
 * shown, back key needs a double press to quit the app) or as an edit (back saves and returns).
 */
package com.belbetra.hy.ui.truck.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviManager;
import com.belbetra.cm.launch.util.CldStartUpUtil;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldEditDialog;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.hy.util.route.EditInputUtil;
import com.belbetra.hy.util.truck.CldTruckLibUtil;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPGLRenderer;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

/**
 * 货车参数
 */
public class CldModeY1_M extends BaseHFModeFragment {
	private int mModeType = 0; // 0初始，1轴，2车型
	/**
	 * Axle count as stored by CldTruckLibUtil; 0 counts as not chosen, and only 2 to 6 produce a
	 * label in initTruckAxleText.
	 */
	private int mAxleIdx = 0;
	/**
	 * Vehicle class index; 0 counts as not chosen, and only 1 to 4 produce a label in
	 * initTruckModelText.
	 */
	private int mCarModelIdx = 0;
	private String mCarPro = null;
	private String mCarNum = null;
	private RelativeLayout mLayoutLength;
	private RelativeLayout mLayoutWidth;
	private RelativeLayout mLayoutHeight;
	private RelativeLayout mLayoutWeight;
	private RelativeLayout mLayoutAxle;
	private RelativeLayout mLayoutCarModel;
	private Button mBtnCarProvince;
	private Button mBtnCarNumber;
	private EditText mEditLength;
	private EditText mEditWidth;
	private EditText mEditHeight;
	private EditText mEditWeight;
	private TextView mTextAxle;
	private TextView mTextModel;
	private Button mBtnDone;
	private Button mBtnJump;
	private ScrollView mScrollView;
	private ImageView imgBtnBack;
	/**
	 * True when the intent extra KEY_Y1_TRUCKPARAM_HASSET says the parameters were saved before;
	 * it switches refreshDone and the back key between setup and edit behaviour.
	 */
	private boolean mHasSetTruckparam;
	/**
	 * Which edit field (1 length, 2 width, 3 height, 4 weight, matching the view tags) last gained
	 * focus; the focus listener formats a field on blur only when it is this one.
	 */
	private int mCurrentFocusType = 0;

	@Override
	protected boolean onInit() {
		// Order matters: initDatas fills the fields that initWidgets shows, and initLayers creates
		// mScrollView, which initControls needs to find any view.
		initDatas();
		initLayers();
		initControls();
		refreshDone();
		return super.onInit();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Keeps the keyboard hidden on entry and pans the window instead of resizing it when the
		// keyboard opens.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	protected boolean initControls() {
		this.setOnMessageListener(new HMIOnMessageListener());
		// If inflation failed, no view is looked up and every widget field stays null; refreshDone
		// checks for this before touching the buttons.
		if (mScrollView != null) {
			mLayoutLength = (RelativeLayout) mScrollView
					.findViewById(R.id.layout_length);
			mLayoutWidth = (RelativeLayout) mScrollView
					.findViewById(R.id.layout_width);
			mLayoutHeight = (RelativeLayout) mScrollView
					.findViewById(R.id.layout_height);
			mLayoutWeight = (RelativeLayout) mScrollView
					.findViewById(R.id.layout_weight);
			mLayoutAxle = (RelativeLayout) mScrollView
					.findViewById(R.id.layout_axle);
			mLayoutCarModel = (RelativeLayout) mScrollView
					.findViewById(R.id.layout_car_model);

			mEditLength = (EditText) mScrollView.findViewById(R.id.et_length);
			mEditWidth = (EditText) mScrollView.findViewById(R.id.et_width);
			mEditHeight = (EditText) mScrollView.findViewById(R.id.et_height);
			mEditWeight = (EditText) mScrollView.findViewById(R.id.et_weight);
			mBtnCarProvince = (Button) mScrollView
					.findViewById(R.id.btn_car_province);
			mBtnCarNumber = (Button) mScrollView
					.findViewById(R.id.btn_car_number);
			imgBtnBack = (ImageView) mScrollView.findViewById(R.id.imgbtn_back);
			imgBtnBack.setOnClickListener(mClickListener);
			mBtnJump = (Button) mScrollView.findViewById(R.id.btn_jump);
			mBtnJump.setOnClickListener(mClickListener);
			// The skip button is found and given the click listener but is always hidden on this
			// screen.
			mBtnJump.setVisibility(View.GONE);
			mBtnDone = (Button) mScrollView.findViewById(R.id.btn_done);
			mBtnDone.setOnClickListener(mClickListener);

			mTextAxle = (TextView) mScrollView.findViewById(R.id.tv_axle);
			mTextModel = (TextView) mScrollView.findViewById(R.id.tv_model);

			mLayoutLength.setOnClickListener(mClickListener);
			mLayoutWidth.setOnClickListener(mClickListener);
			mLayoutHeight.setOnClickListener(mClickListener);
			mLayoutWeight.setOnClickListener(mClickListener);
			mBtnCarProvince.setOnClickListener(mClickListener);
			mBtnCarNumber.setOnClickListener(mClickListener);
			mLayoutAxle.setOnClickListener(mClickListener);
			mLayoutCarModel.setOnClickListener(mClickListener);

			initWidgets();
		}
		return true;
	}

	private void initWidgets() {

		// Focus is requested before the focus listeners are attached, so mCurrentFocusType is set
		// to 1 by hand to match the field that now has focus.
		mEditLength.requestFocus();
		EditInputUtil.showSoftInput(mEditLength);
		mCurrentFocusType = 1;
		// init textAndEdite
		initTruckParamEdit(1);
		initTruckParamEdit(2);
		initTruckParamEdit(3);
		initTruckParamEdit(4);
		// set text
		setTruckData(1, mEditLength);
		setTruckData(2, mEditWidth);
		setTruckData(3, mEditHeight);
		setTruckData(4, mEditWeight);

		if (!TextUtils.isEmpty(mCarPro)) {
			mBtnCarProvince.setText(mCarPro);
		}
		if (!TextUtils.isEmpty(mCarNum)) {
			mBtnCarNumber.setText(mCarNum);
		}

		initTruckAxleText(mAxleIdx);
		initTruckModelText(mCarModelIdx);
	}

	private void initDatas() {
		// 是否已设置过货车参数
		mHasSetTruckparam = this.getIntent().getBooleanExtra(
				"KEY_Y1_TRUCKPARAM_HASSET", false);
		mCarPro = CldTruckLibUtil.getTruckCarProvince();
		mCarNum = CldTruckLibUtil.getTruckCarNumber();
		mAxleIdx = CldTruckLibUtil.getTruckCarAxles();
		mCarModelIdx = CldTruckLibUtil.getTruckCarModel();
	}

	@Override
	protected boolean initLayers() {
		LayoutInflater inflater = LayoutInflater.from(this.getContext());
		// The layout is inflated without a parent and then added to the "Mode_Layer" layer at 0,0
		// filling it.
		mScrollView = (ScrollView) inflater.inflate(
				R.layout.truck_params, null);
		if (mScrollView != null) {
			getLayer("Mode_Layer").addView(mScrollView,
					new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT,
							AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0));
		}
		return false;
	}

	@Override
	protected String getModeName() {
		return "Y1.lay"; //$NON-NLS-1$
	}

	/**
	 * Sets up one numeric field per type: hint, focus and editor-action listeners, the tag string
	 * the focus listener reads, and the watcher that calls dealEditChange with the same type.
	 */
	private void initTruckParamEdit(int type) {
		switch (type) {
		case 1:
			// 长
			mEditLength.setHint("未填写");
			mEditLength.setOnFocusChangeListener(mFocusChangeListener);
			mEditLength.setOnEditorActionListener(mEditorActionListener);
			mEditLength.setTag("1");
			mEditLength.addTextChangedListener(new LengthText());
			break;
		case 2:
			// 宽
			mEditWidth.setHint("未填写");
			mEditWidth.setOnFocusChangeListener(mFocusChangeListener);
			mEditWidth.setOnEditorActionListener(mEditorActionListener);
			mEditWidth.setTag("2");
			mEditWidth.addTextChangedListener(new WidthText());
			break;
		case 3:
			// 高
			mEditHeight.setHint("未填写");
			// Only height and weight get a decimal number input type here; length and width keep
			// the input type from the layout.
			mEditHeight.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			mEditHeight.setOnFocusChangeListener(mFocusChangeListener);
			mEditHeight.setOnEditorActionListener(mEditorActionListener);
			mEditHeight.setTag("3");
			mEditHeight.addTextChangedListener(new HeightText());
			break;
		case 4:
			// 载重
			mEditWeight.setHint("未填写");
			mEditWeight.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			mEditWeight.setOnFocusChangeListener(mFocusChangeListener);
			mEditWeight.setOnEditorActionListener(mEditorActionListener);
			mEditWeight.setTag("4");
			mEditWeight.addTextChangedListener(new WeightText());
			break;

		default:
			break;
		}
	}


	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_car_number:
				dealBtnNumberClick();
				break;
			// Opens the province picker, passing the current province; the chosen one comes back
			// as message 2365.
			case R.id.btn_car_province:
				Intent subprotenceIntent = new Intent();
				subprotenceIntent.putExtra("carPro", mCarPro);
				HFModesManager.addMode(subprotenceIntent,
						CldModeG10_M.class);
				break;
			// On Done the values are saved first; if anything is missing dealComplete posts
			// message 2299 and the screen stays open.
			case R.id.btn_done:
				if (dealComplete()) {
					CldMoreUtil.mIsShowMoreFragment = false;
					HFModesManager.returnToMode("A");
				}
				break;
			case R.id.imgbtn_back:
				if (dealComplete()) {
					HFModesManager.returnMode();
				}
				break;
			case R.id.layout_length:
				EditInputUtil.showSoftInput(mEditLength);
				break;
			case R.id.layout_width:
				EditInputUtil.showSoftInput(mEditWidth);
				break;
			case R.id.layout_height:
				EditInputUtil.showSoftInput(mEditHeight);
				break;
			case R.id.layout_weight:
				EditInputUtil.showSoftInput(mEditWeight);
				break;
			case R.id.layout_axle:
				// All four fields are formatted before leaving so their text is already normalised
				// when this screen is shown again.
				editTextFocusChange(mEditLength, 1);
				editTextFocusChange(mEditWidth, 2);
				editTextFocusChange(mEditHeight, 3);
				editTextFocusChange(mEditWeight, 4);
				// mModeType records which list was opened (1 axle, 2 class) before CldModeY2_M is
				// created with the same mode_type extra.
				mModeType = 1;
				CldInputMethodHelper.hideSoftInput(getActivity());
				Intent intentAxle = new Intent(getContext(),
						CldModeY2_M.class);
				intentAxle.putExtra("mode_type", 1);
				HFModesManager.createMode(intentAxle);
				break;
			case R.id.layout_car_model:
				editTextFocusChange(mEditLength, 1);
				editTextFocusChange(mEditWidth, 2);
				editTextFocusChange(mEditHeight, 3);
				editTextFocusChange(mEditWeight, 4);
				mModeType = 2;
				CldInputMethodHelper.hideSoftInput(getActivity());
				Intent intentModel = new Intent(getContext(),
						CldModeY2_M.class);
				intentModel.putExtra("mode_type", 2);
				HFModesManager.createMode(intentModel);
				break;
			default:
				break;
			}

		}
	};

	private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The tag set in initTruckParamEdit ("1" to "4") tells which field this is.
			String type = (String) v.getTag();
			// Gaining focus only records the field; focusing the same field again returns early.
			if (hasFocus) {
				if (type.equals("1") && mCurrentFocusType == 1) { //$NON-NLS-1$
					return;
				} else if (type.equals("2") && mCurrentFocusType == 2) { //$NON-NLS-1$
					return;
				} else if (type.equals("3") && mCurrentFocusType == 3) { //$NON-NLS-1$
					return;
				} else if (type.equals("4") && mCurrentFocusType == 4) { //$NON-NLS-1$
					return;
				} else {
					if (type.equals("1")) { //$NON-NLS-1$
						mCurrentFocusType = 1;
					} else if (type.equals("2")) { //$NON-NLS-1$
						mCurrentFocusType = 2;
					} else if (type.equals("3")) { //$NON-NLS-1$
						mCurrentFocusType = 3;
					} else if (type.equals("4")) { //$NON-NLS-1$
						mCurrentFocusType = 4;
					}
				}
			} else {
				// Losing focus formats the field only when it was the one last recorded, so a blur
				// from a field that never gained focus through this listener is ignored.
				if (type.equals("1") && mCurrentFocusType == 1) { //$NON-NLS-1$
					editTextFocusChange((EditText) v, 1);
				} else if (type.equals("2") && mCurrentFocusType == 2) { //$NON-NLS-1$
					editTextFocusChange((EditText) v, 2);
				} else if (type.equals("3") && mCurrentFocusType == 3) { //$NON-NLS-1$
					editTextFocusChange((EditText) v, 3);
				} else if (type.equals("4") && mCurrentFocusType == 4) { //$NON-NLS-1$
					editTextFocusChange((EditText) v, 4);
				}
			}

		}

	};

	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// IME_NULL (for example the Enter key) hides the keyboard and consumes the action;
			// other actions fall through to default handling.
			if (actionId == EditorInfo.IME_NULL) {
				CldInputMethodHelper.hideSoftInput(getActivity());
				return true;
			}
			return false;
		}
	};

	private class WeightText implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			dealEditChange(4, s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}

	private class HeightText implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			dealEditChange(3, s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}

	/**
	 * Limits digits before and after the decimal point: length and weight allow 2 integer digits,
	 * width and height 1, and all allow 2 decimals. When the text changes it is written back,
	 * which calls this method again; that second pass finds nothing to trim, so the recursion
	 * stops. It ends by re-checking the Done button.
	 */
	private void dealEditChange(int type, Editable s) {
		boolean ajust = false;
		int fileLenLimit = 0;

		switch (type) {
		case 1:
			// Every edit resets the text colour to the normal dark grey.
			mEditLength.setTextColor(Color.parseColor("#434343"));
			fileLenLimit = 2;
			break;
		case 2:
			mEditWidth.setTextColor(Color.parseColor("#434343"));
			fileLenLimit = 1;
			break;
		case 3:
			mEditHeight.setTextColor(Color.parseColor("#434343"));
			fileLenLimit = 1;
			break;
		case 4:
			mEditWeight.setTextColor(Color.parseColor("#434343"));
			fileLenLimit = 2;
			break;

		default:
			break;
		}
		String result = s.toString();
		int index = result.indexOf("."); //$NON-NLS-1$
		if (result.contains(".")) { //$NON-NLS-1$
			// More than two digits after the point are cut, e.g. "12.345" has index 2 and 3
			// decimals, so it becomes "12.34".
			if (result.length() - 1 - index > 2) {
				result = (String) result.subSequence(0, index + 3);
				ajust = true;
			}
			// Too many integer digits keep only the last one before the point: width "12.3" has
			// index 2 > 1, subSequence(0) leaves "12.3" and dropping one character gives "2.3".
			if (index > fileLenLimit) {
				result = (String) result.subSequence(index - 2, result.length());
				result = (String) result.subSequence(1, result.length());
				ajust = true;

			}
		} else {
			// Without a point, digits past the limit are dropped, e.g. length "123" becomes "12".
			if (result.length() > fileLenLimit) {
				result = (String) result.subSequence(0, fileLenLimit);
				ajust = true;
			}

			// A two-digit length starting above 1 is replaced by the maximum "19.99", e.g. "25"
			// becomes "19.99"; "12" passes because its first digit is '1'. The charAt call is
			// reached only when the length equals the limit of 2, so the text is never empty
			// there.
			if (type == 1 && result.length() == fileLenLimit
					&& result.charAt(0) > '1') {
				result = "19.99"; //$NON-NLS-1$
				ajust = true;
			}

		}

		switch (type) {
		case 1:
			if (ajust) {
				// The cursor is moved to the end after a rewrite so typing continues after the
				// last character.
				mEditLength.setText(result);
				mEditLength.setSelection(result.length());
			}
			break;
		case 2:
			if (ajust) {
				mEditWidth.setText(result);
				mEditWidth.setSelection(result.length());
			}
			break;
		case 3:
			if (ajust) {
				mEditHeight.setText(result);
				mEditHeight.setSelection(result.length());
			}

			break;
		case 4:
			if (ajust) {
				mEditWeight.setText(result);
			}
			// For weight the cursor is moved to the end on every change, not only after a rewrite.
			mEditWeight.setSelection(result.length());
			break;

		default:
			break;
		}
		refreshDone();
	}

	private class WidthText implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			dealEditChange(2, s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}

	private class LengthText implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			dealEditChange(1, s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}

	/**
	 * Formats a field's text with CldModeUtils.getFormatString, passing the same integer-digit
	 * limit as dealEditChange (2 for length and weight, 1 for width and height) and 2 decimals.
	 * The text is replaced only when the formatted result is not empty, so an empty result leaves
	 * what the user typed.
	 */
	private void editTextFocusChange(EditText editText, int type) {
		int fileType = 0;
		CldInputMethodHelper.hideSoftInput();
		switch (type) {
		case 1:
			fileType = 2;
			break;
		case 2:
			fileType = 1;
			break;
		case 3:
			fileType = 1;
			break;
		case 4:
			fileType = 2;
			break;

		default:
			break;
		}
		String length = editText.getText().toString();
		String newlength = CldModeUtils.getFormatString(length,
				fileType, 2);
		if (!"".equals(newlength)) {
			editText.setText(newlength);
		}
	}

	/**
	 * 主要用于刷新完成按钮显示与否 设置完货车参数从这里进，不再进行按钮位置和显示与否的处理
	 */
	private void refreshDone() {
		if (mBtnDone != null && imgBtnBack != null) {
			// First-time setup: the back arrow is hidden and Done appears only once all four
			// fields pass checkCanDone and both axle and class indices are above 0. Until then
			// Done is disabled but its visibility is left as it is.
			if (!mHasSetTruckparam) {
				imgBtnBack.setVisibility(View.GONE);
				if (CldTruckUiUtil.checkCanDone(mEditLength, mEditHeight,
						mEditWidth, mEditWeight) && mAxleIdx > 0
						&& mCarModelIdx > 0) {
					mBtnDone.setEnabled(true);
					mBtnDone.setVisibility(View.VISIBLE);
				} else {
					mBtnDone.setEnabled(false);
				}
			} else {
				// When editing saved parameters, Done is hidden and only the back arrow remains;
				// both leave through dealComplete.
				mBtnDone.setVisibility(View.GONE);
			}
		}
		
	}

	/**
	 * Loads one stored value and shows it formatted with the same digit limits as
	 * editTextFocusChange; an empty stored value leaves the field showing its hint.
	 */
	private void setTruckData(int type, EditText editText) {
		switch (type) {
		case 1:
			String length = CldTruckLibUtil.getTruckLength();
			if (!TextUtils.isEmpty(length)) {
				editText.setText(CldModeUtils.getFormatString(
						length.toString(), 2,
						2));
			}
			break;

		case 2:
			String width = CldTruckLibUtil.getTruckWidth();
			if (!TextUtils.isEmpty(width)) {
				editText.setText(CldModeUtils
						.getFormatString(width.toString(), 1,
								2));
			}
			break;
		case 3:
			String height = CldTruckLibUtil.getTruckHeight();
			if (!TextUtils.isEmpty(height)) {
				editText.setText(CldModeUtils.getFormatString(
						height.toString(), 1,
						2));
			}
			break;
		case 4:
			String weight = CldTruckLibUtil.getTruckWeight();
			if (!TextUtils.isEmpty(weight)) {
				editText.setText(CldModeUtils.getFormatString(
						weight.toString(), 2,
						2));
			}
			break;

		default:
			break;
		}
	}

	private void initTruckAxleText(int axle) {
		// Values outside 2 to 6, such as the unset 0, leave the layout's default text and colour;
		// 6 covers six axles or more.
		switch (axle) {
		case 2:
			mTextAxle.setText("2轴");
			mTextAxle.setTextColor(getResources()
					.getColor(R.color.c_434343));
			break;
		case 3:
			mTextAxle.setText("3轴");
			mTextAxle.setTextColor(getResources()
					.getColor(R.color.c_434343));
			break;
		case 4:
			mTextAxle.setText("4轴");
			mTextAxle.setTextColor(getResources()
					.getColor(R.color.c_434343));
			break;
		case 5:
			mTextAxle.setText("5轴");
			mTextAxle.setTextColor(getResources()
					.getColor(R.color.c_434343));
			break;
		case 6:
			mTextAxle.setText("6轴及以上");
			mTextAxle.setTextColor(getResources()
					.getColor(R.color.c_434343));
			break;
		default:
			break;
		}
	}

	private void initTruckModelText(int model) {
		// Values outside 1 to 4 leave the layout's default text and colour.
		switch (model) {
		case 1:
			mTextModel.setText("微型货车");
			mTextModel.setTextColor(getResources()
					.getColor(R.color.c_434343));
			break;
		case 2:
			mTextModel.setText("轻型货车");
			mTextModel.setTextColor(getResources()
					.getColor(R.color.c_434343));
			break;
		case 3:
			mTextModel.setText("中型货车");
			mTextModel.setTextColor(getResources()
					.getColor(R.color.c_434343));
			break;
		case 4:
			mTextModel.setText("重型货车");
			mTextModel.setTextColor(getResources()
					.getColor(R.color.c_434343));
			break;
		default:
			break;
		}
	}

	/**
	 * Checks that all values are present, formats the four fields and then parses them, so the
	 * saved numbers equal the text shown. It saves dimensions, length, axles, class, province and
	 * plate, and sets the IS_CLICK_COMPLETE flag. It returns true only when saved; otherwise it
	 * posts 2299 for a toast and returns false.
	 */
	private boolean dealComplete() {
		if (CldTruckUiUtil.checkCanDone(mEditLength, mEditHeight, mEditWidth,
				mEditWeight) && mAxleIdx > 0 && mCarModelIdx > 0) {
			CldInputMethodHelper.hideSoftInput(getActivity());
			CldSetting.put("IS_CLICK_COMPLETE", true);
			editTextFocusChange(mEditLength, 1);
			editTextFocusChange(mEditWidth, 2);
			editTextFocusChange(mEditHeight, 3);
			editTextFocusChange(mEditWeight, 4);

			float length = CldNumber.parseFloat(mEditLength.getText()
					.toString());
			float height = CldNumber.parseFloat(mEditHeight.getText()
					.toString());
			float width = CldNumber.parseFloat(mEditWidth.getText().toString());
			float weight = CldNumber.parseFloat(mEditWeight.getText()
					.toString());
			int axle = mAxleIdx;
			int carModel = mCarModelIdx;
			String carPro = mCarPro;
			String carNum = mCarNum;
			CldTruckLibUtil.saveTruckParam(height, width, weight);
			CldTruckLibUtil.saveTruckLength(length);
			CldTruckLibUtil.saveTruckCarAxles(axle);
			CldTruckLibUtil.saveTruckCarModel(carModel);
			CldTruckLibUtil.saveTruckCarProvince(carPro);
			CldTruckLibUtil.saveTruckCarNumber(carNum);
			return true;
		} else {
			// 参数不完整，提示输入
			sendEmptyMessage(2299);
		}
		return false;
	}

	/**
	 * Opens a dialog for the plate without the province prefix, pre-filled with mCarNum. The entry
	 * counts as valid only when province plus entry passes isCarnumberNO and the network is
	 * connected. The error text checks the plate first and then the network, and is empty when
	 * both pass.
	 */
	private void dealBtnNumberClick() {
		CldEditDialog.createEditDialog(getContext(),
				new CldEditDialog.ICldCheckVaild() {

					@Override
					public boolean isValid(String content) {
						String carnumber = mCarPro + content;
						if (!CldPhoneNet.isNetConnected()) {
							return false;
						}
						if (CldModeUtils.isCarnumberNO(carnumber)) {
							return true;
						} else {
							return false;
						}
					}

					@Override
					public String getInValidContent(String content) {

						if (!CldModeUtils.isCarnumberNO(mCarPro + content)) {
							return "请输入有效车牌";
						}
						if (!CldPhoneNet.isNetConnected()) {
							return CldNaviUtil.getString(R.string.common_network_abnormal);
						}
						return "";
					}

					@Override
					public boolean isToast() {
						return true;
					}
				}, "编辑车牌号", CldNaviUtil.getString(R.string.save),
				CldNaviUtil.getString(R.string.cancel), mCarNum, "请输入车牌号",
				14, new CldEditDialog.EditDialogListener() {

					@Override
					public void onSure(String content, int id) {
						// The plate is stored in upper case and only when non-empty and different
						// from the current one; it reaches CldTruckLibUtil only later, through
						// dealComplete.
						boolean ajust = false;
						if (!TextUtils.isEmpty(content)
								&& !content.toUpperCase().equals(mCarNum)) {
							ajust = true;
						}
						if (ajust) {
							mCarNum = content.toUpperCase();
							mBtnCarNumber.setText(mCarNum);
						}
					}

					@Override
					public void onCancel() {

					}
				});

	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			// 2363 and 2364 carry the chosen axle count and class as Integer, 2365 the province as
			// String; other payload types are ignored. Each updates the label and re-checks Done.
			switch (msg.what) {
			case 2363:
				// 轴数
				if (msg.obj instanceof Integer) {
					mAxleIdx = (Integer) msg.obj;
					initTruckAxleText(mAxleIdx);
					refreshDone();
				}
				break;
			case 2364:
				// 车型
				if (msg.obj instanceof Integer) {
					mCarModelIdx = (Integer) msg.obj;
					initTruckModelText(mCarModelIdx);
					refreshDone();
				}
				break;
			case 2365:
				// 车牌省份
				if (msg.obj instanceof String) {
					mCarPro = ((String) msg.obj).toString();
					mBtnCarProvince.setText(mCarPro);
					refreshDone();
				}
				break;
			case 2299:
				Toast.makeText(HFModesManager.getContext(), "请输入具体参数",
						Toast.LENGTH_SHORT).show();
				break;
			// Posted by dealExit after the second back press within two seconds.
			case 2165:
				CldStartUpUtil.exitApp(getContext());
				break;

			default:
				break;
			}

		}

	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument args) {
		// eventType 1: 按键事件；eventSubtype 1: 按下，2: 抬起
		if (args.eventType == HPWidgetEventType.eWidgetEventType_Key
				&& args.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down
				&& args.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key's down event is consumed so that the work happens only on key up.
			isClickBackDown = true;
			return true;
		}

		if (args.eventType == HPWidgetEventType.eWidgetEventType_Key
				&& args.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up
				&& args.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK
				&& args.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
			CldInputMethodHelper.hideSoftInput(getActivity());

			// When editing saved values, back saves and returns only if the values are complete;
			// during first-time setup back goes to the double-press exit instead.
			if (mHasSetTruckparam) {
				if (dealComplete()) {
					HFModesManager.returnMode();
				}
			} else {
				dealExit();
			}

			isClickBackDown = false;

			return true;
		}

		return false;

	}

	private boolean isClickBackDown = false;
	private long firstClickTime = 0;

	/**
	 * Double-press exit: the first press, or one more than 2000 ms after the last recorded press,
	 * stores the time and shows a toast. A second press within 2000 ms clears the stored truck
	 * parameters, uninitialises the navigation manager, stops map updates and posts message 2165,
	 * which quits the app.
	 */
	private void dealExit() {
		long clickTime = System.currentTimeMillis();
		if ((clickTime - firstClickTime) > 2000) {
			firstClickTime = clickTime;
			ToastDialog
					.showToast(getContext(), CldNaviUtil.getString(R.string.click_again_to_exit_app));
		} else {
			CldTruckLibUtil.clearTruckParam();
			CldNaviManager.getInstance().unInit();
			HPGLRenderer.setMapUpdateEnable(false);
			sendMessageDelayed(this, 2165, null, null,
					0L);
		}
	}
}
