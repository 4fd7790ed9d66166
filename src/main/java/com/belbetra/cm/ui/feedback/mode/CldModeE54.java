/*
 * Drives a feedback screen about the currently selected bus route. On init it reads feedback
 * extras from the intent and collects the distinct line names of the selected ride plan. For one
 * parent type it also captures a map image into imgPath. A ten-group expandable list is filled by
 * group index: type buttons, a line checklist, a description editor with counter, an image item
 * and a link editor. Choosing a type sets mType and records its label. checkSubmitStatus combines
 * mType, selectedline and the description text to enable submit, which sends everything through
 * CldFeedbackUtils when the link check passes.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldTextWatcher;
import com.belbetra.cm.util.feedback.CldFeedbackImageUtils;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.route.CldBusRouteUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.busline.OptionPath;
import com.belbetra.mapapi.search.busline.TransferSegment;

import java.util.ArrayList;
import java.util.List;

public class CldModeE54 extends CldModeBaseE {

	/**
	 * Character counter in the form "n/300"; looked up only the first time group 5 is built.
	 */
	private HFLabelWidget                                lblNum;
	/**
	 * Ids 3 to 7 map one-to-one onto mType values 1 to 5 in the click listener.
	 */
	private final int                                    WIDGET_ID_BTN_RETURN       = 1;
	private final int                                    WIDGET_ID_BTN_SUBMIT       = 2;
	private final int                                    WIDGET_ID_BTN_NOT_EXIST    = 3;
	private final int                                    WIDGET_ID_BTN_LINE_CHANGE  = 4;
	private final int                                    WIDGET_ID_BTN_TIME_CHANGE  = 5;
	private final int                                    WIDGET_ID_BTN_LINE_STOP    = 6;
	private final int                                    WIDGET_ID_BTN_OTHER        = 7;
	/**
	 * Trimmed description text captured on every group rebuild and written back when group 5
	 * rebuilds its editor, so typed text survives list refreshes.
	 */
	private String                                       curtext                    = "";
	/**
	 * Index i holds the button for mType i + 1; filled only when group 1 is built.
	 */
	protected HFButtonWidget[]                           checkBtns                  = new HFButtonWidget[5];
	protected HFEditWidget                               editWidgetLink             = null;
	protected HFEditWidget                               editWidgetError            = null;
	protected EditText                                   editLink                   = null;
	protected EditText                                   editError                  = null;

	private HMIOnCtrlClickListener                       mListener                  = new HMIOnCtrlClickListener();
	/**
	 * Group count of the list and size of the identity index mapping.
	 */
	private final int                                    LISTNUM                    = 10;

	private HFButtonWidget                               btnSubmit;
	/**
	 * Limit shown as the counter's denominator.
	 */
	private int                                          count                      = 300;
	/**
	 * 0 means no type chosen; types 1 to 4 need at least one line ticked, type 5 needs a non-empty
	 * description.
	 */
	private int                                          mType                      = 0;
	protected String                                     mFeedbackKey               = null;
	private String                                       mFeedbackId;
	private int                                          mFeedbackType              = -1;
	private String                                       modeName;
	/**
	 * Parallel to busLines: entry i records whether line i is ticked.
	 */
	private boolean[]                                    selectedline;
	/**
	 * Holds at most one entry, the label of the last chosen type button, replaced on each choice.
	 */
	private List<String>                                 userSelectItem             = new ArrayList<String>();
	private List<String>                                 busLines                   = new ArrayList<String>();

	@Override
	protected boolean onInit() {
		// Must run first: the adapter set in initControls immediately redraws, and group 3 indexes
		// busLines and selectedline.
		getIntentData();
		initControls();
		return super.onInit();
	}

	protected void getIntentData() {
		Intent itent = getIntent();

		if (itent != null) {
			mFeedbackKey = itent.getStringExtra("tag_feedback_key");
			mFeedbackId = itent.getStringExtra("tag_feedback_id");
			mFeedbackType = itent.getIntExtra("tag_feedback_type",
					-1);
			modeName = itent.getStringExtra("tag_feedback_modename");
		}

		// Sizing the flags from the same list keeps both indexes aligned; adding lines later
		// without resizing would desynchronise them.
		busLines = getBusLine();
		selectedline = new boolean[busLines.size()];

		CldLog.p("CldFeedBackParam---mFeedbackKey" + mFeedbackKey
				+ "-mFeedbackId-" + mFeedbackId);
		// 截地图
		int parentType = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
		// Only parent type 11 captures the map; a failed capture adds nothing to imgPath.
		if(parentType==11){
			String picPath = CldFeedbackImageUtils.getPicPath(getContext());
			if(CldFeedbackImageUtils.shotMapBitmap(picPath, getMapWidget())){
				imgPath.add(picPath);
			}
		}
	}

	/**
	 * Maps group position i to group index i for 0..9, so positions match the case numbers in the
	 * adapter.
	 */
	private void refreshHistoryList() {

		int[] imgList = new int[LISTNUM];

		for (int i = 0; i <= LISTNUM - 1; i++) {
			imgList[i] = i;
		}

		mList.setGroupIndexsMapping(imgList);
		mList.notifyDataChanged();
	}

	@Override
	protected boolean initControls() {
		// Keyboard starts hidden and panning is used instead of resizing.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		mList = (HFExpandableListWidget) findWidgetByName("lstErro");
		if (mList != null) {
			mList.setEnableLayoutChildFocus(false);
			mList.setAdapter(new HMIListAdapter());
			refreshHistoryList();
			mList.getObject().setFocusable(true);
			mList.getObject().setFocusableInTouchMode(true);
			mList.setOnChildClickListener(new HFExpandableListWidget.HFOnListChildClickInterface() {
				@Override
				public void OnClick(HFBaseWidget widget,
						HFLayerWidget hfLayerWidget, int mGroupIndex,
						int mChildIndex) {
					// Only group 3 children are toggles: clicking child c flips selectedline[c].
					// Other clicks just re-check submit and redraw, which refreshes the summary
					// label.
					if (mGroupIndex == 3) {
						selectedline[mChildIndex] = !selectedline[mChildIndex];
					}
					checkSubmitStatus();
					mList.notifyDataChanged();
				}
			});
		}
		bindControl(WIDGET_ID_BTN_RETURN, "btnLeft",
				mListener, true, true);
		bindControl(WIDGET_ID_BTN_SUBMIT, "btnSubmit",
				mListener, true, true);
		btnSubmit = getButton(WIDGET_ID_BTN_SUBMIT);
		// Stays disabled until checkSubmitStatus finds a valid combination.
		btnSubmit.setEnabled(false);
		return true;
	}

	/**
	 * Type 3, for example, reads checkBtns[2]; requires group 1 to have been built so the button
	 * exists.
	 */
	private void getCheckButtonInfo(int mType) {
		userSelectItem.clear();
		HFButtonWidget btSelect = checkBtns[mType - 1];
		userSelectItem.add(btSelect.getText().toString());

		mList.notifyDataChanged();
		
		checkSubmitStatus();
	}
	
	/**
	 * Flattens the option paths of every ride segment and keeps formatted names in first-seen
	 * order, skipping empty names and duplicates. Two segments offering the same path yield one
	 * entry. Duplicates are compared after formatting.
	 */
	protected List<String> getBusLine() {
		List<TransferSegment> tfSegments = CldBusRouteUtil.getSelectBusLine().ridePlan;

		List<OptionPath> optionPaths = new ArrayList<OptionPath>();
		for (int i = 0; i < tfSegments.size(); i++) {
			optionPaths.addAll(tfSegments.get(i).optionPaths);
		}
		for (int j = 0; j < optionPaths.size(); j++) {
			String pathName = optionPaths.get(j).pathName;
			if (!busLines
					.contains(CldBusRouteUtil.getFormatPathName(pathName))) { 
				if (!TextUtils.isEmpty(pathName)) {
					busLines.add(CldBusRouteUtil.getFormatPathName(pathName));
				}
			}
		}
		return busLines;
	}
	
	private void checkSubmitStatus() {
		// Example: mType 2 with nothing ticked gives false; mType 0 gives false whatever else is
		// set.
		boolean enable = mType > 0;
		boolean e = false;
		
		for(boolean r : selectedline) {
			if(r) {
				e = true;
				break;
			}
		}
		
		switch (mType) {
		case 1:
		case 2:
		case 3:
		case 4:
			enable &= e;
			break;
		case 5:
			// For type 5 the line flags are ignored; only the description decides.
			e = !TextUtils.isEmpty(editError.getText());
			enable &= e;
			break;
		}
		
		btnSubmit.setEnabled(enable);
	}

	private class HMIOnCtrlClickListener implements
			HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			// After the switch every click, including return and submit, also goes to onCtrlClick.
			switch (widget.getId()) {
			case WIDGET_ID_BTN_RETURN:
				CldInputMethodHelper.hideSoftInput(getActivity());
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_SUBMIT:
				CldInputMethodHelper.hideSoftInput(getActivity());
				// An editor not yet built contributes an empty string.
				String link = editLink == null ? "" : editLink.getText().toString();
				String error = editError == null ? "" : editError.getText().toString();
				String feedbackKey = mFeedbackKey;
				ArrayList<String> filePaths = new ArrayList<String>();
				
		   		// If the link check fails nothing is sent and the screen stays; filePaths is
		   		// always passed empty, images go via imgPath.
		   		if (CldFeedbackUtils.checkValid_Feedback_LinkInfo(editLink, true)) {
		   			CldFeedbackUtils.submitFeedback_BusNavi(mFeedbackType,error, link, userSelectItem,null, filePaths,feedbackKey,null,null,imgPath);
		   		}
				break;
			case WIDGET_ID_BTN_NOT_EXIST:
				mType = 1;
				getCheckButtonInfo(mType);
				break;
			case WIDGET_ID_BTN_LINE_CHANGE:
				mType = 2;
				getCheckButtonInfo(mType);
				break;
			case WIDGET_ID_BTN_TIME_CHANGE:
				mType = 3;
				getCheckButtonInfo(mType);
				break;
			case WIDGET_ID_BTN_LINE_STOP:
				mType = 4;
				getCheckButtonInfo(mType);
				break;
			case WIDGET_ID_BTN_OTHER:
				mType = 5;
				getCheckButtonInfo(mType);
				break;
			}
			onCtrlClick(widget);
		}
	}

	@Override
	protected boolean refreshList() {
		if (layerImgs != null) {
			String tips = getString(R.string.feedback_image_tips_other);
			setupImageItem(layerImgs, mListener, tips);
			return true;
		}
		return false;
	}

	protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public View getGroupData(int mGroupIndex, View groupView) {
			// The keyboard is hidden on every group rebuild.
			CldInputMethodHelper.hideSoftInput(getActivity());

			HFLayerWidget item = (HFLayerWidget) groupView;
			// Saved before group 5 may replace the editor, then restored there.
			if(editError!=null){
				curtext = editError.getText().toString().trim();
			}
			item.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			switch (mGroupIndex) {
			case 9:
				CldFeedbackUtils.addEmptyView(item, getContext());
				editLink = CldFeedbackUtils.initEdit(item, editWidgetLink,editLink, "edtNumber");
				CldFeedbackUtils.checkValid_RealTime(3, editLink, new MyOnTextChangeListener());
				break;
			case 7:
				String tips = getString(R.string.feedback_image_tips_other);
				setupImageItem(item, mListener, tips);	
				break;
			case 3:
				HFLabelWidget mRed1 = (HFLabelWidget) CldModeUtils.findWidgetByName(
						item, "lblRed1");
				HFLabelWidget  lblErr = (HFLabelWidget) CldModeUtils.findWidgetByName(
						item, "lblError");
				HFLabelWidget lblInevitable = (HFLabelWidget)CldModeUtils.findWidgetByName(item, "lblInevitable");
				StringBuilder sb = new StringBuilder();
				// Joins ticked names with ";" and drops the trailing separator: ticking lines A
				// and C gives "A;C"; none ticked hides the label.
				for (int i = 0; i < selectedline.length; i++) {
					if (selectedline[i]) {
						sb.append(busLines.get(i)).append(";");
					}
				}
				if (sb.length() > 0) {
					sb.deleteCharAt(sb.length() - 1);
					lblInevitable.setText(sb.toString());
					lblInevitable.setVisible(true);
				} else {
					lblInevitable.setVisible(false);
				}
				// Group 3 is hidden until a type 1 to 5 is chosen.
				item.setVisible(mType > 0 && mType < 6);
				CldFeedbackUtils.setListLayerVisible(mType > 0 && mType < 6, item);
				switch (mType) {
				case 1:
					mRed1.setVisible(true);
					lblErr.setText("选择不存在的路线");
					break;
				case 2:
					mRed1.setVisible(true);
					lblErr.setText("选择改道的路线");
					break;
				case 3:
					mRed1.setVisible(true);
					lblErr.setText("选择运营时间调整的路线");
					break;
				case 4:
					mRed1.setVisible(true);
					lblErr.setText("选择停运的路线");
					break;
				case 5:
					mRed1.setVisible(false);
					lblErr.setText("选择有问题的路线");
					break;
				default:
					break;
				}
				break;
			case 4:
				HFLabelWidget mRed2 = (HFLabelWidget) CldModeUtils.findWidgetByName(
						item, "lblRed2");
				// The red marker on group 4 shows only for type 5, where the description is
				// required.
				mRed2.setVisible(mType == 5);
				break;
			case 5:
				CldFeedbackUtils.addEmptyView(item, getContext());
				editError = CldFeedbackUtils.initEdit(item, editWidgetError,editError, "edtDescribe_ML");
				editError.setInputType(InputType.TYPE_CLASS_TEXT);
				editError.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
				if (editError != null) {
					editError.setSingleLine(false);
					// Only non-empty saved text is restored.
					if (!curtext.equals("")) {
						editError.setText(curtext);
					}
					CldFeedbackUtils.checkValid_RealTime(5, editError, new MyOnTextChangeListener());
				}
				// Counter is initialised to "0/300" once; later updates come from the text
				// listener.
				if (lblNum == null) {
					lblNum = (HFLabelWidget) CldModeUtils.findWidgetByName(
							item,"lblNumber");
					if (lblNum != null) {
						lblNum.setText(0 + "/" + count);
					}
				}
				break;
			case 1:
				checkBtns[0] = (HFButtonWidget) CldModeUtils.initLayControl(
						WIDGET_ID_BTN_NOT_EXIST, item, "btnSite", mListener);
				checkBtns[1] = (HFButtonWidget) CldModeUtils.initLayControl(
						WIDGET_ID_BTN_LINE_CHANGE, item, "btnOrder",
						mListener);
				checkBtns[2] = (HFButtonWidget) CldModeUtils.initLayControl(
						WIDGET_ID_BTN_TIME_CHANGE, item,
						"btnRedundant", mListener);
				checkBtns[3] = (HFButtonWidget) CldModeUtils.initLayControl(
						WIDGET_ID_BTN_LINE_STOP, item, "btnName",
						mListener);
				checkBtns[4] = (HFButtonWidget) CldModeUtils.initLayControl(
						WIDGET_ID_BTN_OTHER, item, "btnLocation", mListener);
				// With mType 0, pos is -1, so no button is selected.
				int pos = mType - 1;
				for (int i = 0; i < checkBtns.length; i++) {
					checkBtns[i].setSelected(i == pos);
				}
				break;
			}
			// Every group rebuild re-evaluates the submit button.
			checkSubmitStatus();
			return groupView;
		}

		@Override
		public int getGroupCount() {
			return LISTNUM;
		}

		@Override
		public int getChildCount(int mGroupindex) {
			// Only group 3 has children, one per bus line.
			switch (mGroupindex) {
			case 3:
				return busLines.size();
			}
			return 0;
		}

		@Override
		public View getChildData(int mGroupIndex, int nChildIndex, View convertView) {
			switch (mGroupIndex) {
			case 3:
				HFLayerWidget lay = (HFLayerWidget) convertView;
				HFImageWidget img = (HFImageWidget) CldModeUtils.findWidgetByName(lay, "imgChoose");
				HFLabelWidget mChild = (HFLabelWidget) CldModeUtils.findWidgetByName(lay, "lblChoose");
				mChild.setText(busLines.get(nChildIndex));
				// The drawable id is chosen by the ticked state of that line.
				CldModeUtils.setWidgetDrawable(
						img,
						selectedline[nChildIndex] ? 42821
								: 42820);
				break;
			default:
				return null;
			}
			return convertView;
		}
	}

	@Override
	protected boolean initLayers() {
		return false;
	}


	@Override
	protected String getModeName() {
		return "E54.lay";
	}

	@Override
	public void onPause() {
		CldInputMethodHelper.hideSoftInput(getActivity());
		super.onPause();
	}

	@Override
	protected boolean onReEnter() {
		if (mList != null) {
			mList.notifyDataChanged();
		}
		return super.onReEnter();
	}
	
	class MyOnTextChangeListener implements CldTextWatcher.OnTextChangeListener {

		@Override
		public void onTextChange(EditText editText) {
			// Changes arriving after the screen is detached are ignored.
			if (!isAdded())
				return;
			if(editText.equals(editError)) {
				// While within the limit the counter shows the current length, e.g. "12/300".
				if (editError.length() <= count)
				{
					if (editError.length() == 0)
						lblNum.setText(0 + "/" + count);
					else
						lblNum.setText(editError.length() + "/" + count);
				}
				if (editError.length() > count && lblNum != null) {
					lblNum.setText(lblNum.getText().toString().length()
							+ "/" + count);
				}
				checkSubmitStatus();
			}
		}

		@Override
		public boolean isInputValid(EditText editText, String inputStr) {
			boolean hasEmoji = CldFeedbackUtils.hasEmojiCharacter(inputStr);
			// The description accepts any input including emoji; any other editor using this
			// listener, such as the link field, rejects input containing emoji.
			return editText == editError || !hasEmoji;
		}
		
	}
	
}
