/*
 * Runs a feedback form for correcting a point's details: name, address, phone, photo, error
 * description and contact email, laid out as a nine-group expandable list whose adapter binds each
 * row's edit box into this screen's fields. onInit reads the intent extras and the feedback
 * manager's default point, then builds the controls, then fills in the phone number. Text watchers
 * keep curName and curAddr in step with the edit boxes and re-evaluate the submit button after
 * each change. Picking a point on the map stores that point and refreshes the list on the main
 * thread. On submit the fields are validated, and the feedback is sent only when the parent type
 * is 4.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldTextWatcher;
import com.belbetra.cm.util.feedback.CldFeedbackMgr;
import com.belbetra.cm.util.feedback.CldFeedbackPoiSelect;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.util.CldNaviUtil;

import hmi.packages.HPDefine;

public class CldModeE41 extends CldModeBaseE {
	private final int				WIDGET_ID_BTN_RETURN		= 1;					// 返回
	private final int				WIDGET_ID_BTN_SUBMIT		= 2;					// 提交数据
	private final int				WIDGET_ID_BTN_CHOOSEPOINTONMAP	= 3;				// 选点图标
	/**
	 * Groups 3, 5 and 7 fall to the adapter's default branch and get no binding.
	 */
	private final int				LISTNUM						= 9;
	private HFButtonWidget			mbtnSubmit					= null;
	private HFEditWidget			mEditWidgetName				= null;
	private HFEditWidget			mEditWidgetAddress			= null;
	private HFEditWidget			mEditWidgetPhone			= null;
	private HFEditWidget			mEditWidgetLink				= null;
	private HFEditWidget			mEditWidgetError			= null;
	private EditText				mEditName					= null;						// 编辑名称控件
	private EditText				mEditAddress				= null;						// 编辑地址控件
	private EditText				mEditPhone					= null;						// 编辑电话号码空间
	private EditText				mEditLink					= null;
	private EditText				mEditError					= null;						// 编辑错误描述
	private String					curName, curAddr;
	/**
	 * Upper limit for the error-description counter, which is shown as "n/300".
	 */
	private int						mCount						= 300;
	private HFLabelWidget			mLblNum						= null;
	private CldSearchSpec.CldPoiInfo mPoiSpec;										// 默认数据
	private CldSearchSpec.CldPoiInfo mReturnRPPoint;									// 地图选点返回的经纬度
	/**
	 * Becomes true once the user types an address that differs from the map result's debugInfo, so
	 * a later map pick no longer overwrites curAddr.
	 */
	private boolean					isLockAddr					= false;
	protected String				mFeedbackKey				= null;
	private String					mFeedbackId;
	/**
	 * Stays -1 when the intent has no type extra.
	 */
	private int						mFeedbackType				= -1;

	@Override
	protected String getModeName() {
		return "E41.lay";
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected boolean onInit() {
		// Keeps the keyboard hidden on entry and pans the window instead of resizing it.
		getActivity().getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|
				android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// getIntentData must run first, because the adapter reads curName, curAddr and
		// mFeedbackType when it binds rows.
		getIntentData();
		initControls();
		// Fills the phone only if the adapter has already bound mEditPhone; otherwise this call
		// does nothing.
		initTel();
		return super.onInit();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (null != intent) {
			mFeedbackKey = intent.getStringExtra("tag_feedback_key");
			mFeedbackId = intent.getStringExtra("tag_feedback_id");
			mFeedbackType = intent.getIntExtra("tag_feedback_type", -1);
		}
		mPoiSpec = CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();
		// The name starts as the feedback key, and the address starts as the default point's
		// address, or "" when there is no default point.
		curName = mFeedbackKey;
		curAddr = mPoiSpec == null ? "" : mPoiSpec.address;
		CldLog.p("CldFeedBackParam---mFeedbackKey" + mFeedbackKey + "-mFeedbackId-" + mFeedbackId);
	}

	@Override
	protected boolean initControls() {
		bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mListener, true, true);
		bindControl(WIDGET_ID_BTN_SUBMIT, "btnRefer", mListener, true, true);
		mbtnSubmit = getButton(WIDGET_ID_BTN_SUBMIT);
		mList = (HFExpandableListWidget) findWidgetByName("ListInformation");
		if (mList != null) {
			mList.setEnableLayoutChildFocus(false);
			mList.setAdapter(mAdapter);
			mList.notifyDataChanged();
			// Sets the initial button state and writes curName and curAddr into any edit boxes
			// that are already bound.
			updateSubmitStatus(true);
		}
		return true;
	}

	private void initTel() {
		if (null != mPoiSpec) {
			if (null != mEditPhone) {
				mEditPhone.setText(mPoiSpec.phoneNum);
			}
		}
	}

	/**
	 * Enables submit only when the name is non-empty, a map point has been returned with a
	 * non-empty address, and either the name differs from mFeedbackKey or the phone length is
	 * valid; until a map pick happens, address stays false and the button stays disabled.
	 */
	private void updateSubmitStatus(boolean isInitUI) {
		boolean nameModified = false;
		boolean address = false;
		boolean modified = false;
		if (null != mEditPhone) {
			String num = mEditPhone.getText().toString();
			int inputlen = TextUtils.isEmpty(num) ? 0 : num.length();
			// Valid phone length is 6 to 15 inclusive: "12345" fails and "123456" passes.
			modified = inputlen > 5 && inputlen < 16;
		}
		if (null != mEditName && null != mEditPhone) {
			// 名称修改过或电话号码长度有效，才可提交
			nameModified = !mEditName.getText().toString().equals(mFeedbackKey) || modified;
		}
		if (mReturnRPPoint != null) {
			address = null != mEditAddress && mEditAddress.length() > 0;
		}
		if (null != mEditName && null != mEditAddress) {
			if (mEditName.length() <= 0 || (!address || !nameModified)) {
				mbtnSubmit.setEnabled(false);
			} else {
				mbtnSubmit.setEnabled(true);
			}
		}
		// Only the initial or refresh path rewrites the edit boxes from the cached values; typing
		// passes false so the user's text is not reset.
		if (isInitUI) {
			CldLog.p("updateDataStatus-----" + "curName--" + curName + "curAddr" + curAddr);
			if (null != mEditAddress) {
				mEditAddress.setText(curAddr);
			}
			if (null != mEditName) {
				mEditName.setText(curName);
			}
		}
	}

	@Override
	protected boolean refreshList() {
		// Returns false when there is no image layer, so nothing is set up.
		if (layerImgs != null) {
			String tips = getString(R.string.feedback_image_tips_other);
			setupImageItem(layerImgs, mListener, tips);
			return true;
		}
		return false;
	}

	/**
	 * @Description: Item项.
	 */
	protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			return LISTNUM;
		}

		@Override
		public View getGroupData(int groupPosition, View convertView) {
			// The row view is reused as a layer widget, and each position below binds its own
			// controls into the screen's fields.
			HFLayerWidget itemlay = (HFLayerWidget) convertView;
			itemlay.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			
			switch (groupPosition) {
			case 0:// 地点名称
				CldFeedbackUtils.addEmptyView(itemlay, getContext());
				mEditWidgetName = (HFEditWidget) CldModeUtils.findWidgetByName(itemlay, "edtText");
				if (mEditWidgetName != null) {
					mEditName = (EditText) mEditWidgetName.getObject();
					mEditName.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
					if (mEditName != null) {
						mEditName.setText(curName);
					}
					CldFeedbackUtils.checkValid_RealTime(0, mEditName, new MyOnTextChangeListener());
				}
				break;
			case 1:// 地点地址
				CldFeedbackUtils.addEmptyView(itemlay, getContext());
				mEditWidgetAddress = (HFEditWidget) CldModeUtils.findWidgetByName(itemlay, "edtText2");
				if (mEditWidgetAddress != null) {
					mEditAddress = (EditText) mEditWidgetAddress.getObject();
					mEditAddress.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
					CldFeedbackUtils.checkValid_RealTime(1, mEditAddress, new MyOnTextChangeListener());
					if (null != mEditAddress) {
						mEditAddress.setText(curAddr);
						// For parent type 4 the address is optional, and the hint says so.
						if (CldFeedbackUtils
								.checkParentType_FeedBack(mFeedbackType) == 4) {
							// ugc类是可以不填地址的
							String hint = CldNaviUtil.getString(R.string.feedback_input_addr);
							mEditAddress.setHint(hint);
						}
					}
				}
				// 编辑地址框默认即可选点，无需再选地点框
				CldModeUtils.setWidgetVisible(false,
						(HFLabelWidget) CldModeUtils.findWidgetByName(itemlay, "lblClickOn"));

				// Routes btnMap clicks to mListener under the choose-point id.
				CldModeUtils.initLayControl(WIDGET_ID_BTN_CHOOSEPOINTONMAP, itemlay, "btnMap", mListener);
				HFButtonWidget mapBtn = (HFButtonWidget) CldModeUtils.findWidgetByName(itemlay, "btnMap");
				CldFeedbackUtils.resetBtnMapBg(itemlay);
				break;
			case 2:// 手机号/电话号
				CldFeedbackUtils.addEmptyView(itemlay, getContext());
				mEditWidgetPhone = (HFEditWidget) CldModeUtils.findWidgetByName(itemlay, "edtIphone");
				if (mEditWidgetPhone != null) {
					mEditPhone = (EditText) mEditWidgetPhone.getObject();
					mEditPhone.setHint("请输入地点座机或是手机号");
					mEditPhone.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
					CldFeedbackUtils.checkValid_RealTime(4, mEditPhone,
							new MyOnTextChangeListener());
				}
				break;
			case 4:// 照片(现场照片)
				String tips = getString(R.string.feedback_image_tips_loc);
				setupImageItem(itemlay, mListener, tips);
				break;
			case 6:// 错误描述
				mEditWidgetError = (HFEditWidget) CldModeUtils.findWidgetByName(itemlay, "edtEditor_ML");
				if (mEditWidgetError != null) {
					mEditError = (EditText) mEditWidgetError.getObject();
					mEditError.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
					if (null != mEditError) {
						mEditError.setSingleLine(false);
						CldFeedbackUtils.checkValid_RealTime(5, mEditError, new MyOnTextChangeListener());
					}
				}
				// The counter label is looked up only once, and it starts at "0/300".
				if (mLblNum == null) {
					mLblNum = (HFLabelWidget) CldModeUtils.findWidgetByName(itemlay, "lblPages");
					if (mLblNum != null) {
						mLblNum.setText("0/" + mCount);
					}
				}
				break;
			case 8:// 联系方式(邮箱)
				CldFeedbackUtils.addEmptyView(itemlay, getContext());
				mEditWidgetLink = (HFEditWidget) CldModeUtils.findWidgetByName(itemlay, "edtNumber");
				if (mEditWidgetLink != null) {
					mEditLink = (EditText) mEditWidgetLink.getObject();
					mEditLink.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
					CldFeedbackUtils.checkValid_RealTime(3, mEditLink, new MyOnTextChangeListener());
				}
				break;
			default:
				break;
			}
			return convertView;
		}

		@Override
		public int getChildCount(int arg0) {
			return 0;
		}

		@Override
		public View getChildData(int arg0, int arg1, View arg2) {
			return null;
		}
	}

	protected class OnPoiSelectedListner extends CldFeedbackPoiSelect {

		@Override
		public void onPoiselectedResult(CldSearchSpec.CldPoiInfo poiSpec) {
			// A null pick is ignored and keeps any earlier selection.
			if (poiSpec == null) {
				return;
			}

			mReturnRPPoint = poiSpec;
			// Takes the map result's debugInfo as the address only while the user has not typed a
			// different one.
			if (!TextUtils.isEmpty(mReturnRPPoint.debugInfo) && !isLockAddr) {
				curAddr = mReturnRPPoint.debugInfo;
			}
			// Posting to the main looper makes the list refresh and edit-box updates run on the UI
			// thread, whichever thread delivers the result.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (mList != null) {
						mList.notifyDataChanged();
						updateSubmitStatus(true);
					}
				}
			});
		}
	}

	/**
	 * Both objects are created with the screen, before initControls passes them to the widgets.
	 */
	private HMIOnCtrlClickListener	mListener	= new HMIOnCtrlClickListener();								// 按下监听器
	private HMIListAdapter			mAdapter	= new HMIListAdapter();

	private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			// Hands the map picker both the previous pick and the default point.
			case WIDGET_ID_BTN_CHOOSEPOINTONMAP:
				CldInputMethodHelper.hideSoftInput(getActivity());
				// 选点图标
				CldFeedbackMgr.getInstance().selectPoiFromMap(mReturnRPPoint, mPoiSpec, new OnPoiSelectedListner());
				break;
			case WIDGET_ID_BTN_RETURN:
				CldInputMethodHelper.hideSoftInput(getActivity());
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_SUBMIT:
				CldInputMethodHelper.hideSoftInput(getActivity());
				String link = mEditLink == null ? "" : mEditLink.getText().toString();
				String error = mEditError == null ? "" : mEditError.getText().toString();
				String name = mEditName == null ? "" : mEditName.getText().toString();
				String adress = mEditAddress == null ? "" : mEditAddress.getText().toString();
				// The map pick is converted first; when that yields null and a default point
				// exists, the default coordinates are used instead.
				HPDefine.HPWPoint chooose = CldFeedbackMgr.getInstance().PoiSpec2HPWPoint(mReturnRPPoint);
				if (chooose == null && mPoiSpec != null) {
					chooose = new HPDefine.HPWPoint();
					chooose.x = mPoiSpec.getX();
					chooose.y = mPoiSpec.getY();
				}
				String phone = (mEditPhone == null) ? "" : mEditPhone.getText().toString();
				String default_uid = mPoiSpec != null ? mPoiSpec.uid : "";
				// setPt holds the original default position, and stays null when there is no
				// default point.
				HPDefine.HPWPoint setPt = null;
				if (mPoiSpec != null) {
					setPt = new HPDefine.HPWPoint();
					setPt.x = mPoiSpec.getX();
					setPt.y = mPoiSpec.getY();
				}
				// Each check is a separate statement, so all four run before the combined test.
				boolean isNameOk = CldFeedbackUtils.checkValid_Feedback_Name(mEditName, true);
				boolean isAddrOk = true;
				// Type 4 skips address validation.
				if (CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType) == 4) {
					isAddrOk = true;
				} else {
					isAddrOk = CldFeedbackUtils.checkValid_Feedback_Addr(mEditAddress, true);
				}
				boolean isTelOk = CldFeedbackUtils.checkValid_Feedback_Tel(mEditPhone, true);
				boolean isMailOk = CldFeedbackUtils.checkValid_Feedback_LinkInfo(mEditLink, true);
				if(isAddrOk && isNameOk && isTelOk && isMailOk){
					int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
					CldLog.p("parent_type---"+parent_type);
						if (parent_type == 4) {
							// Prefixes the typed name with the key: a key "A" and a typed "B"
							// become "A|B".
							name = mFeedbackKey + "|" + name;
							CldFeedbackUtils.submitFeedback_POIDetails(mFeedbackType, error, null, link, name,
								default_uid, adress, phone, chooose, setPt, imgPath);
					}
				}
				break;
			default:
				break;
			}
			// Runs after every click, including submit and return.
			onCtrlClick(widget);
		}
	}

	class MyOnTextChangeListener implements CldTextWatcher.OnTextChangeListener {
		@Override
		public void onTextChange(EditText editText) {
			// Ignores text changes once the screen is no longer attached.
			if(!isAdded()){
				return;
			}
			if (editText == mEditError) {

				// Up to the limit the counter shows the current length; 42 characters gives
				// "42/300".
				if (mEditError.length() <= mCount) {
					if (mEditError.length() == 0) {
						mLblNum.setText("0/" + mCount);
					} else {
						mLblNum.setText(mEditError.length() + "/" + mCount);
					}
				}
				if (mEditError.length() > mCount) {
					if (null != mLblNum) {
						mLblNum.setText(mLblNum.getText().toString().length() + "/" + mCount);
					}
				}

			}
			if (editText == mEditName) {
				curName = mEditName.getText().toString();
			} else if (editText == mEditAddress) {
				curAddr = mEditAddress.getText().toString();
				// The address is locked only when a map point exists and the typed text is
				// non-empty and differs from that point's debugInfo.
				isLockAddr = mReturnRPPoint != null && !TextUtils.isEmpty(curAddr) && !curAddr.equals(mReturnRPPoint.debugInfo);
			}
			// Passes false so the edit boxes are not rewritten while the user types.
			updateSubmitStatus(false);
		}

		@Override
		public boolean isInputValid(EditText editText, String newString) {
			// Emoji are rejected in every field except the error description.
			boolean isemoji = CldFeedbackUtils.hasEmojiCharacter(newString);
			if (editText != mEditError) {
				if (isemoji) {
					return false;
				}
			}
			if (editText == mEditPhone) {

				// The phone input must be one or more ASCII digits, so an empty string fails this
				// pattern.
				return newString.matches("^\\d+$");
			} else {
				return true;
			}
		}
	}
}
