/*
 * A truck-parameter form: the user enters length, width, height and weight, picks axle count,
 * vehicle type and plate province, types a plate number, then saves everything through
 * CldTruckLibUtil and switches to the mode returned by CldNaviCtx.getClass("A"). onInit loads
 * stored values, inflates the layout into "Mode_Layer", wires listeners and fills the fields. Each
 * edit passes through a per-field TextWatcher into dealEditChange, which clips the digits and
 * calls refreshDone to enable or disable Done. Losing focus reformats a field with
 * CldModeUtils.getFormatString. Picker screens report back through onActivityResult by result
 * code: 99 for axles, 100 for type, 101 for province.
 */
package com.belbetra.hy.ui.truck.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.launch.util.CldStartUpUtil;
import com.belbetra.cm.ui.base.BaseHFModeActivity;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldEditDialog;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.hy.util.route.EditInputUtil;
import com.belbetra.hy.util.truck.CldTruckLibUtil;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

public class CldModeY1_S extends BaseHFModeActivity {

	/**
	 * Set to 1 just before the axle picker is launched and to 2 before the type picker.
	 */
	private int mModeType = 0;
	/**
	 * Axle code: 2 to 6 are shown as text, and 0 means none chosen, which keeps Done disabled.
	 */
	private int mAxleIdx = 0;
	/**
	 * Vehicle type code: 1 to 4 are shown as text, and 0 keeps Done disabled.
	 */
	private int mCarModelIdx = 0;
	/**
	 * Province prefix, joined to the typed plate before validation and saved as is by
	 * dealComplete.
	 */
	private String mCarPro = null;
	/**
	 * Plate number without the province, kept upper-cased once the user edits it.
	 */
	private String mCarNum = null;
	private RelativeLayout mLayoutLength ,mLayoutWidth;
	private RelativeLayout mLayoutHeight, mLayoutWeight, mLayoutAxle;
	private RelativeLayout mLayoutCarModel; 
	private EditText mEditLength, mEditWidth, mEditHeight, mEditWeight;
	private Button mBtnCarProvince, mBtnCarNumber;
	private ImageView imgBtnBack;// 隐藏返回键
	private Button mBtnJump, mBtnDone;
	private TextView mTextAxle, mTextModel;
	private ScrollView mScrollView;

	@Override
	protected boolean onInit() {

		// STATE_VISIBLE opens the keyboard on entry; ADJUST_PAN pans the window to keep the
		// focused field visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// initDatas must come first because initWidgets reads the loaded fields; refreshDone comes
		// last because it needs mBtnDone.
		initDatas();
		initLayers();
		initControls();
		refreshDone();
		return super.onInit();
	}

	/**
	 * Writes fixed values (height 3, width 3, weight 30, length 10, 3 axles and a fixed type
	 * constant), then switches to mode A without user input.
	 */
	private void setpram(){
		
		CldTruckLibUtil.saveTruckParam(3, 3, 30);// 设置车的高度、宽度、载重
		CldTruckLibUtil.saveTruckLength(10); // 设置车的长度
		CldTruckLibUtil.saveTruckCarAxles(3); // 设置车的轴数
		CldTruckLibUtil.saveTruckCarModel(0x04000000);
		HFModesManager.createMode(CldNaviCtx.getClass("A"));
		finish();
	}
	
	/**
	 * Every lookup goes through mScrollView, so if inflation returned null no listener is set and
	 * mBtnDone stays null.
	 */
	protected boolean initControls() {
		setOnMessageListener(new HMIOnMessageListener());
		if (mScrollView != null) {
			// 初始化控件
			mLayoutLength = (RelativeLayout) mScrollView.findViewById(R.id.layout_length);
			mLayoutWidth = (RelativeLayout) mScrollView.findViewById(R.id.layout_width);
			mLayoutHeight = (RelativeLayout) mScrollView.findViewById(R.id.layout_height);
			mLayoutWeight = (RelativeLayout) mScrollView.findViewById(R.id.layout_weight);
			mLayoutAxle = (RelativeLayout) mScrollView.findViewById(R.id.layout_axle);
			mLayoutCarModel = (RelativeLayout) mScrollView.findViewById(R.id.layout_car_model);
			mEditLength = (EditText) mScrollView.findViewById(R.id.et_length);
			mEditWidth = (EditText) mScrollView.findViewById(R.id.et_width);
			mEditHeight = (EditText) mScrollView.findViewById(R.id.et_height);
			mEditWeight = (EditText) mScrollView.findViewById(R.id.et_weight);
			mBtnCarProvince = (Button) mScrollView.findViewById(R.id.btn_car_province);
			mBtnCarNumber = (Button) mScrollView.findViewById(R.id.btn_car_number);
			imgBtnBack = (ImageView) mScrollView.findViewById(R.id.imgbtn_back);
			imgBtnBack.setVisibility(View.GONE);
			mBtnJump = (Button) mScrollView.findViewById(R.id.btn_jump);
			mBtnJump.setOnClickListener(mClickListener);
			mBtnDone = (Button) mScrollView.findViewById(R.id.btn_done);
			mTextAxle = (TextView) mScrollView.findViewById(R.id.tv_axle);
			mTextModel = (TextView) mScrollView.findViewById(R.id.tv_model);

			
			// 设置点击事件
			mLayoutLength.setOnClickListener(mClickListener);
			mLayoutWidth.setOnClickListener(mClickListener);
			mLayoutHeight.setOnClickListener(mClickListener);
			mLayoutWeight.setOnClickListener(mClickListener);
			mBtnDone.setOnClickListener(mClickListener);
			mBtnCarProvince.setOnClickListener(mClickListener);
			mBtnCarNumber.setOnClickListener(mClickListener);
			mLayoutAxle.setOnClickListener(mClickListener);
			mLayoutCarModel.setOnClickListener(mClickListener);
								
			// Runs last because it uses the EditTexts found above.
			initWidgets();
			
		}
		return true;
	}
    
	/**是否为返回事件标记**/
	private boolean isClickBackDown = false;
	@Override
	protected boolean onMessageProc(
			HPWidgetEvent.HPWidgetEventArgument pMsg) {
		// 添加返回键事件监听
		if (pMsg.eventType == HPWidgetEventType.eWidgetEventType_Key 
				&& pMsg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down
				&& pMsg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
			isClickBackDown = true;
			return true;
		} else if (pMsg.eventType == HPWidgetEventType.eWidgetEventType_Key 
				&& pMsg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up
				&& pMsg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
			// An up with no recorded down only clears the flag and does not exit.
			if (isClickBackDown) {
				//退出程序
				CldStartUpUtil.exitApp(this);
			} 
			isClickBackDown = false;
			return true;
		}
		// Returning false leaves every other event to the base class.
		return false;
	}
	
	

	private void initWidgets() {
		// Focus is requested before initTruckParamEdit attaches the focus listener, so
		// mCurrentFocusType is set to 1 by hand; this lets length be formatted when it later loses
		// focus.
		mEditLength.requestFocus();
		EditInputUtil.showSoftInput(mEditLength);
		mCurrentFocusType = 1;
		initTruckParamEdit(1);
		initTruckParamEdit(2);
		initTruckParamEdit(3);
		initTruckParamEdit(4);
		// Runs after the watchers are attached, so each setText goes through dealEditChange and
		// refreshDone.
		setTruckData(1, mEditLength);
		setTruckData(2, mEditWidth);
		setTruckData(3, mEditHeight);
		setTruckData(4, mEditWeight);
		if (!TextUtils.isEmpty(mCarPro)) {
		    mBtnCarProvince.setText(mCarPro);
		} else {
		    // With no stored province, the button's layout text becomes the prefix used for
		    // validation and saving.
		    mCarPro = mBtnCarProvince.getText().toString();
		}
		if (!TextUtils.isEmpty(mCarNum)) {
		    mBtnCarNumber.setText(mCarNum);
		}
		initTruckAxleText(mAxleIdx);
		initTruckModelText(mCarModelIdx);
	}

	private void initDatas() {
		mCarPro = CldTruckLibUtil.getTruckCarProvince();
		mCarNum = CldTruckLibUtil.getTruckCarNumber();
		mAxleIdx = CldTruckLibUtil.getTruckCarAxles();
		mCarModelIdx = CldTruckLibUtil.getTruckCarModel();
	}

	private void initLayers() {
		// Inflated with no parent; the layout params are supplied by addView below, full size at
		// position 0,0.
		mScrollView = (ScrollView) LayoutInflater.from(getContext()).inflate(R.layout.truck_params, null);
		if (mScrollView != null) {
			getLayer("Mode_Layer").addView(mScrollView, new AbsoluteLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
		}
	}

	protected class HMIOnMessageListener implements
			HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			// Posted by dispatchTouchEvent and dealComplete when a value is missing.
			case 2299: // 参数未填写完整
				Toast.makeText(HFModesManager.getContext(),
						"请输入具体参数", Toast.LENGTH_SHORT).show();
				break;
			}
		}

	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_done: // 完成
				dealComplete();
				break;
			// Skip leaves without saving anything.
			case R.id.btn_jump: // 跳过
				HFModesManager.createMode(CldNaviCtx.getClass("A"));
				finish();
				break;
			case R.id.btn_car_province: // 车牌省份简称
				Intent intentProvinceList = new Intent(getContext(), CldModeG10_S.class);
				intentProvinceList.putExtra("carPro", mCarPro);
				// The result is matched in onActivityResult by result code 101, not by this
				// request code.
				startActivityForResult(intentProvinceList, 1);
				break;
			case R.id.btn_car_number: // 车牌号码
				dealBtnNumberClick();
				break;
			case R.id.layout_axle: // 车辆轴数 
				mModeType = 1;
				// The keyboard is told to hide, and the picker starts 100 ms later on a new
				// Handler.
				CldInputMethodHelper.hideSoftInput();
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(getContext(), CldModeY2_S.class);
						// The picker's answer is read in onActivityResult under result code 99 for
						// axles or 100 for type.
						intent.putExtra("mode_type", 1);
						startActivityForResult(intent, 0);
					}
				}, 100);
				break;
			case R.id.layout_car_model: // 车辆类型
				mModeType = 2;
				CldInputMethodHelper.hideSoftInput();
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(getContext(), CldModeY2_S.class);
						intent.putExtra("mode_type", 2);
						startActivityForResult(intent, 0);
					}
				}, 100);
				break;
			// Tapping anywhere on a row opens the keyboard for that row's field.
			case R.id.layout_length: // 车长
				EditInputUtil.showSoftInput(mEditLength);
				break;
			case R.id.layout_width: // 车宽
				EditInputUtil.showSoftInput(mEditWidth);
				break;
			case R.id.layout_height: // 车高
				EditInputUtil.showSoftInput(mEditHeight);
				break;
			case R.id.layout_weight: // 车重
				EditInputUtil.showSoftInput(mEditWeight);
				break;

			default:
				break;
			}
		}
	};
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch down where CldModeUtils.isClickEt holds for the focused view, a field that
		// isEditTextZero sends 2299 and consumes the touch. Otherwise the keyboard is hidden and
		// the touch is dispatched normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			HFModeWidget curmode = HFModesManager.getCurrentMode();
			View v = getCurrentFocus(); 
			if (CldModeUtils.isClickEt(v, ev)) {
				if (CldModeUtils.isEditTextZero((EditText)v)) {
					if (curmode != null) {
						curmode.sendEmptyMessage(2299);
					}
					return true;
				} else {
					CldInputMethodHelper.hideSoftInput();
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void dealBtnNumberClick() {
		CldEditDialog.createEditDialog(getContext(), new CldEditDialog.ICldCheckVaild() {

			@Override
			public boolean isValid(String result) {
				// Valid only when the network is connected and province plus input passes
				// isCarnumberNO; for example, province "X" and input "AB123" are checked as
				// "XAB123".
				String car = mCarPro + result;
				if (! CldPhoneNet.isNetConnected()) {
					return false;
				}
				if (!CldModeUtils.isCarnumberNO(car)) {
					return false;
				} else {
					return true;
				}
			}

			@Override
			public String getInValidContent(String result) {
				 // The plate check runs first, so a bad plate shows its own message even when
				 // offline; "" is returned when both checks pass.
				 if (!CldModeUtils.isCarnumberNO(mCarPro + result)) {
					 return "请输入有效车牌";
				 } else if (!CldPhoneNet.isNetConnected()) {
					 return CldNaviUtil.getString(R.string.common_network_abnormal);
				 } 
				return "";
			}

			@Override
			public boolean isToast() {
				return true;
			}
		}, "编辑车牌号", CldNaviUtil.getString(R.string.save), CldNaviUtil.getString(R.string.cancel),
			mCarNum, "请输入车牌号", 14, new CldEditDialog.EditDialogListener() {

				@Override
				public void onSure(String result, int which) {
					// Stores the upper-cased input only if it is non-empty and differs from
					// mCarNum. For example, with mCarNum "AB123", typing "ab123" changes nothing.
					boolean isCheck = !TextUtils.isEmpty(result) && !result.toUpperCase().equals(mCarNum); 
					if (isCheck) {
					    mCarNum = result.toUpperCase();
					    mBtnCarNumber.setText(mCarNum);
					}
				}
				@Override
				public void onCancel() {
					
				}
			});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The branch is chosen by resultCode alone, and requestCode is not checked.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 99) { // 选择轴数
			// A missing extra yields 0, which keeps Done disabled.
			mAxleIdx = data.getIntExtra("key_axle", 0);
			initTruckAxleText(mAxleIdx);
		} else if (resultCode == 100) { // 车型
			mCarModelIdx = data.getIntExtra("key_car_model", 0);
			initTruckModelText(mCarModelIdx);
		} else if (resultCode == 101) { // 车牌省份
			mCarPro = data.getStringExtra("carPro");
			mBtnCarProvince.setText(mCarPro);
		}
		// Runs for every result, including one that matches no branch.
		refreshDone();
	}

	private void initTruckAxleText(int type) {
		// Any other code, such as 0 when nothing was chosen, leaves the layout's text and colour
		// unchanged.
		switch (type) {
		case 2:
			mTextAxle.setText("2轴");
            mTextAxle.setTextColor(getResources().getColor(R.color.c_434343));
			break;
		case 3:
			mTextAxle.setText("3轴");
            mTextAxle.setTextColor(getResources().getColor(R.color.c_434343));
			break;
		case 4:
			mTextAxle.setText("4轴");
            mTextAxle.setTextColor(getResources().getColor(R.color.c_434343));
			break;
		case 5:
			mTextAxle.setText("5轴");
            mTextAxle.setTextColor(getResources().getColor(R.color.c_434343));
			break;
		case 6:
			mTextAxle.setText("6轴及以上");
            mTextAxle.setTextColor(getResources().getColor(R.color.c_434343));
			break;
		default:
			break;
		}
	}

	private void initTruckModelText(int type) {
		// Codes outside 1 to 4 leave the layout's text unchanged.
		switch (type) {
		case 1:
			mTextModel.setText("微型货车");
            mTextModel.setTextColor(getResources().getColor(R.color.c_434343));
			break;
		case 2:
			mTextModel.setText("轻型货车");
            mTextModel.setTextColor(getResources().getColor(R.color.c_434343));
			break;
		case 3:
			mTextModel.setText("中型货车");
            mTextModel.setTextColor(getResources().getColor(R.color.c_434343));
			break;
		case 4:
			mTextModel.setText("重型货车");
            mTextModel.setTextColor(getResources().getColor(R.color.c_434343));
			break;
		default:
			break;
		}
	}

	private void initTruckParamEdit(int type) {
		switch (type) {
		case 1:
			mEditLength.setHint("未填写");
			mEditLength.setOnFocusChangeListener(mFocusChangeListener);
			mEditLength.setOnEditorActionListener(mEditorActionListener);
			// The tag "1" to "4" tells the shared focus listener which field fired.
			mEditLength.setTag("1");
			mEditLength.addTextChangedListener(new LengthText());
			break;
		case 2:
			mEditWidth.setHint("未填写");
			mEditWidth.setOnFocusChangeListener(mFocusChangeListener);
			mEditWidth.setOnEditorActionListener(mEditorActionListener);
			mEditWidth.setTag("2");
			mEditWidth.addTextChangedListener(new WidthText());
			break;
		case 3:
			mEditHeight.setHint("未填写");
			// Only height and weight get the decimal input type here; length and width keep
			// whatever the layout sets.
			mEditHeight.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			mEditHeight.setOnFocusChangeListener(mFocusChangeListener);
			mEditHeight.setOnEditorActionListener(mEditorActionListener);
			mEditHeight.setTag("3");
			mEditHeight.addTextChangedListener(new HeightText());
			break;
		case 4:
			mEditWeight.setHint("未填写");
			mEditWeight.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			mEditWeight.setOnFocusChangeListener(mFocusChangeListener);
			mEditWeight.setOnEditorActionListener(mEditorActionListener);
			mEditWeight.setTag("4");
			mEditWeight.addTextChangedListener(new WeightText());
			break;
		default:
			break;
		}
	}
	
	/**
	 * One watcher class per field, so afterTextChanged passes dealEditChange the field number it
	 * needs to write back to.
	 */
	private class LengthText implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}
		@Override
		public void afterTextChanged(Editable s) {
			dealEditChange(1, s);
		}
	}

	private class WidthText implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}
		@Override
		public void afterTextChanged(Editable s) {
			dealEditChange(2, s);
		}
	}

	private class HeightText implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}
		@Override
		public void afterTextChanged(Editable s) {
			dealEditChange(3, s);
		}
	}
	
	private class WeightText implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}
		@Override
		public void afterTextChanged(Editable s) {
			dealEditChange(4, s);
		}
	}
	/**限制输入的整数位数与小数位数**/
	private void dealEditChange(int type, Editable s) {
		// isH marks that the text was clipped and must be written back. max is the number of
		// integer digits allowed: 2 for length and weight, 1 for width and height. At most two
		// decimals are allowed in every field.
		boolean isH = false;
		int max = 0;
		switch (type) {
		case 1:
			max = 2;
			mEditLength.setTextColor(Color.parseColor("#434343")); 
			break;
		case 2:
			max = 1;
			mEditWidth.setTextColor(Color.parseColor("#434343"));
			break;
		case 3:
			max = 1;
			mEditHeight.setTextColor(Color.parseColor("#434343"));
			break;
		case 4:
			max = 2; 
			mEditWeight.setTextColor(Color.parseColor("#434343"));
			break;

		default:
			break;
		}
		String text = s.toString();
		int index = text.indexOf(".");
		if (text.contains(".")) {
			// Counts digits after the dot. For example, "3.456" gives 5-1-1 = 3, which is more
			// than 2, so it becomes "3.45".
			int isPot = text.length() - 1 - index;
			if (isPot > 2) {
				text = (String) text.subSequence(0, index + 3);
				isH = true;
			}
			
			// When the integer part is too long, only its last digit is kept. For example, width
			// "12.5" has index 2, which is more than 1: temp becomes "12.5", then "2.5". Length
			// "123.4" becomes "23.4", then "3.4".
			if (index > max) {
				String temp = (String) text.subSequence(index - 2, text.length());
				text = (String) temp.subSequence(1, temp.length());
				isH = true;
			}
		} else {
			// Without a dot, the text is cut to max digits. For example, weight "305" becomes
			// "30".
			int isMax = text.length() > max ? max : text.length();
			isH = text.length() > max ? true : false;
			text = (String) text.subSequence(0, isMax);
			//普通车型车长最大 19m
			if (type == 1) {
				// For length, two digits starting above '1' become the cap. For example, "25"
				// becomes "19.99", while "2" alone passes.
				if (text.length() == max && text.charAt(0) > '1') {
					isH = true;
					text = "19.99";
				}
			}
		}
		switch (type) {
		case 1:
			// setText is called only when the text was clipped, because it fires this watcher
			// again. The second pass finds nothing to clip, so it stops; "19.99", for instance,
			// has two decimals and index 2, so nothing changes.
			if (isH) {
				mEditLength.setText(text); 
			}
			mEditLength.setSelection(text.length());
			break;
		case 2:
			if (isH ) {
				mEditWidth.setText(text);
			}
			mEditWidth.setSelection(text.length());
			break;
		case 3:
			if (isH ) {
				mEditHeight.setText(text);
			}
			mEditHeight.setSelection(text.length());
			break;
		case 4:
			if (isH ) {
				mEditWeight.setText(text);
			}
			mEditWeight.setSelection(text.length());
			break;

		default:
			break;
		}
		// Done is re-evaluated after every keystroke.
		refreshDone();
	}

	/**
	 * Holds the number of the field that last gained focus; it stays 0 until initWidgets sets it
	 * to 1.
	 */
	private int mCurrentFocusType = 0;
	private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			String type = (String) v.getTag();
			// On gaining focus, the field's number is recorded, and nothing happens if it is
			// already recorded.
			if (hasFocus) {
				if (type.equals("1") && mCurrentFocusType == 1) {
					return;
				} else if (type.equals("2") && mCurrentFocusType == 2) {
					return;
				} else if (type.equals("3") && mCurrentFocusType == 3) {
					return;
				} else if (type.equals("4") && mCurrentFocusType == 4) {
					return;
				} else if (type.equals("1")) {
					mCurrentFocusType = 1;
				} else if (type.equals("2")) {
					mCurrentFocusType = 2;
				} else if (type.equals("3")) {
					mCurrentFocusType = 3;
				} else if (type.equals("4")) {
					mCurrentFocusType = 4;
				}
			} else {
				// On losing focus, the field is reformatted only if it is the one recorded as
				// focused.
				if (type.equals("1") && mCurrentFocusType == 1) {
					editTextFocusChange((EditText) v, 1);
				} else if (type.equals("2") && mCurrentFocusType == 2) {
					editTextFocusChange((EditText) v, 2);
				} else if (type.equals("3") && mCurrentFocusType == 3) {
					editTextFocusChange((EditText) v, 3);
				} else if (type.equals("4") && mCurrentFocusType == 4) {
					editTextFocusChange((EditText) v, 4);
				} 
			}
		}
	};
	/**键盘屏蔽*/
	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// IME_NULL hides the keyboard and consumes the action; any other action gets the
			// default handling.
			if (actionId == EditorInfo.IME_NULL) {
				CldInputMethodHelper.hideSoftInput(CldModeY1_S.this);
				return true;
			}
			return false;
		}
	};

	/**
	 * Hides the keyboard, then formats the text to maxIndex integer digits and 2 decimals, using
	 * the same limits as dealEditChange.
	 */
	private void editTextFocusChange(EditText ed, int type) {
		CldInputMethodHelper.hideSoftInput();
		int maxIndex = 0;
		
		switch (type) {
		case 1:
			maxIndex = 2;
			break;
		case 2:
			maxIndex = 1;
			break;
		case 3:
			maxIndex = 1;
			break;
		case 4:
			maxIndex = 2;
			break;

		default:
			break;
		}
		String temp = CldModeUtils.getFormatString(ed.getText().toString(), maxIndex, 2);
		// An empty formatted result leaves the field untouched; a non-empty one goes through
		// setText and so through the watcher again.
		if (!"".equals(temp)) {
			ed.setText(temp);
		}
	}

	private void refreshDone() {
		if (mBtnDone != null) {
			// Done is enabled only when checkCanDone accepts the four fields (passed as length,
			// height, width, weight) and an axle and type are chosen. Disabling never hides the
			// button again.
			if (CldTruckUiUtil.checkCanDone(mEditLength, mEditHeight, mEditWidth, mEditWeight) 
					&&  mAxleIdx > 0 && mCarModelIdx > 0) {
				mBtnDone.setEnabled(true);
				mBtnDone.setVisibility(View.VISIBLE);
			} else {
				mBtnDone.setEnabled(false);
			}
		}
	}
	
	/**
	 * Stored values are formatted with the same digit limits as editing; an empty stored value
	 * leaves the "未填写" hint showing.
	 */
	private void setTruckData(int type, EditText edit) {
		switch (type) {
		case 1:
			String length = CldTruckLibUtil.getTruckLength();
			if (!TextUtils.isEmpty(length)) {
				edit.setText(CldModeUtils.getFormatString(length.toString(),
						2, 2));
			}
			break;
		case 2:
			String width = CldTruckLibUtil.getTruckWidth();
			if (!TextUtils.isEmpty(width)) {
				edit.setText(CldModeUtils.getFormatString(width.toString(),
						1, 2));
			}
			break;
		case 3:
			String height = CldTruckLibUtil.getTruckHeight();
			if (!TextUtils.isEmpty(height)) {
				edit.setText(CldModeUtils.getFormatString(height.toString(),
						1, 2));
			}
			break;
		case 4:
			String weight = CldTruckLibUtil.getTruckWeight();
			if (!TextUtils.isEmpty(weight)) {
				edit.setText(CldModeUtils.getFormatString(weight.toString(),
						2, 2));
			}
			break;

		default:
			break;
		}
	}
	private void dealComplete() {  //持久化车辆参数信息
		// Repeats refreshDone's check, since the values can change after the button was enabled.
		if (CldTruckUiUtil.checkCanDone(mEditLength, mEditHeight, mEditWidth, mEditWeight)
				&&  mAxleIdx > 0 && mCarModelIdx > 0) {
			CldInputMethodHelper.hideSoftInput(this);
			CldSetting.put("IS_CLICK_COMPLETE", true);
			// Each field is normalised before parsing, so the saved floats match the text shown.
			editTextFocusChange(mEditLength, 1);
			editTextFocusChange(mEditWidth, 2);
			editTextFocusChange(mEditHeight, 3);
			editTextFocusChange(mEditWeight, 4);
			float length = CldNumber.parseFloat(mEditLength.getText().toString());
			// saveTruckParam takes height, width and weight, in that order.
			CldTruckLibUtil.saveTruckParam(CldNumber.parseFloat(mEditHeight.getText().toString()), // 设置车的高度、宽度、载重
					CldNumber.parseFloat(mEditWidth.getText().toString()),
					CldNumber.parseFloat(mEditWeight.getText().toString()));
			CldTruckLibUtil.saveTruckLength(length); // 设置车的长度
            CldTruckLibUtil.saveTruckCarAxles(mAxleIdx); // 设置车的轴数
            CldTruckLibUtil.saveTruckCarModel(mCarModelIdx);
            CldTruckLibUtil.saveTruckCarProvince(mCarPro);
            CldTruckLibUtil.saveTruckCarNumber(mCarNum);
            HFModesManager.createMode(CldNaviCtx.getClass("A"));
            finish();
		}else {
			// Goes to this mode's HMIOnMessageListener, which shows the "请输入具体参数" toast.
			sendEmptyMessage(2299);
		}
	}

	@Override
	protected String getModeName() {
		// The mode name reported to the base class.
		return "Y1.lay";
	}

}
