/*
 * Builds a feedback screen for reporting a problem with a point of interest. It reads the feedback
 * key, id and type from the launching intent, and the point data from the feedback manager
 * singleton. It then fills an eight-row expandable list whose rows hold four choice buttons, a
 * remark editor with a character counter, an image row and a contact editor. One shared click
 * listener handles return, submit and the four choices. Picking a choice records its label and
 * enables submit. The choice buttons and editors are found only when the list builds their rows,
 * so those fields stay null until then.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

public class CldModeE43 extends CldModeBaseE{
	private final int WIDGET_ID_BTN_RETURN = 1; //返回
	private final int WIDGET_ID_BTN_SUBMIT = 2; //提交
	private final int WIDGET_ID_BTN_CLOSE = 3;  //关闭
	private final int WIDGET_ID_BTN_MOVE = 4;	//移动
	private final int WIDGET_ID_BTN_NOTFIND = 5;//未找到
	private final int WIDGET_ID_BTN_OTHER = 6;  //其他
	private HFButtonWidget btnSubmit;
	private HFButtonWidget mBtnClose;
	private HFButtonWidget mBtnMove;
	private HFButtonWidget mBtnNotFind;
	private HFButtonWidget mBtnOther;

	@Override
	protected boolean onInit() {
		// The same soft-input mode is set again in initControls.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Intent data is read before controls are bound, so the fields used at submit time are set
		// first.
		getIntentData();
		initControls();
		return super.onInit();
	}

	protected void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			mFeedbackKey = intent.getStringExtra("tag_feedback_key");
			mFeedbackId = intent.getStringExtra("tag_feedback_id");
			// A missing type extra leaves -1.
			mFeedbackType = intent.getIntExtra("tag_feedback_type", -1);
		}
		// This runs even when there is no intent; the result may be null, and submit checks for
		// that.
		mPoiSpec = CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();
	}

	/**
	 * 绑定控件。
	 * 
	 * @return 绑定控件结果。
	 */
	@Override
	protected boolean initControls() {
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// The adapter supplies the rows lazily, and the row-building code binds the choice buttons
		// and editors.
		mList = (HFExpandableListWidget) findWidgetByName("ListInexistence");
		if (mList != null) {
			mList.setEnableLayoutChildFocus(false);
			mList.setAdapter(new HMIListAdapter());
		}

		bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mListener, true, true);

		bindControl(WIDGET_ID_BTN_SUBMIT, "btnRefer", mListener, true, true);
		btnSubmit = getButton(WIDGET_ID_BTN_SUBMIT);
		// Submit starts disabled, and only getCheckButtonInfo enables it, so a choice must be
		// picked before anything can be sent.
		btnSubmit.setEnabled(false);

		return true;
	}


	/**
	 * Every click, whether or not the switch handles it, is also passed on to onCtrlClick after
	 * the switch.
	 */
	private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case WIDGET_ID_BTN_RETURN:
				CldInputMethodHelper.hideSoftInput(getActivity());
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_SUBMIT:
				// 隐藏输入法
				CldInputMethodHelper.hideSoftInput(getActivity());

				String phone;
				// The editors stay null until rows 3 and 7 are built; an unbuilt editor yields an
				// empty string.
				if (editLink == null) {
					phone = "";
				} else {
					phone = editLink.getText().toString();
				}
				String remark;
				if (editError == null) {
					remark = "";
				} else {
					remark = editError.getText().toString();
				}	

				String fid = mFeedbackKey;
				// Without point data, the address and id are empty and no point is sent.
				String addr = mPoiSpec == null ? "":mPoiSpec.address;
				String poiid = mPoiSpec == null ? "":mPoiSpec.uid;
				HPDefine.HPWPoint point = null;
				if (mPoiSpec != null) {
					point = new HPDefine.HPWPoint();
					point.x = mPoiSpec.getX();
					point.y = mPoiSpec.getY();
				}

				// 判断联系方式输入是否合法
				boolean checkValid = CldFeedbackUtils.checkValid_Feedback_LinkInfo(
						editLink, true);
				// If the contact check fails, nothing is submitted and the screen stays open.
				if (checkValid) {
					// 提交反馈信息
					int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
					CldLog.p("parent_type---" + parent_type);
					// poi详情界面
					if (parent_type == 4) {
						CldFeedbackUtils.submitFeedback_POIDetails(mFeedbackType,
								remark, userSelectItem, phone, fid, poiid, addr,
								"", null, point, imgPath);
					}
				}
				break;
			// Each choice button maps to a type from 1 to 4 that getCheckButtonInfo turns into an
			// array index.
			case WIDGET_ID_BTN_CLOSE:
				mType = 1;
				getCheckButtonInfo(mType);
				break;
			case WIDGET_ID_BTN_MOVE:
				mType = 2;
				getCheckButtonInfo(mType);
				break;
			case WIDGET_ID_BTN_NOTFIND:
				mType = 3;
				getCheckButtonInfo(mType);
				break;
			case WIDGET_ID_BTN_OTHER:
				mType = 4;	
				getCheckButtonInfo(mType);
				break;
			}

			onCtrlClick(widget);
		}
	}

	/**
	 * Converts the 1-based type to a 0-based index into the four buttons, selects that one and
	 * deselects the rest. For example, NOTFIND gives type 3 and index 2, so mBtnNotFind is
	 * selected and userSelectItem is replaced by its text alone. Null buttons are skipped, but
	 * submit is enabled regardless.
	 */
	private void getCheckButtonInfo(int mtype){
		HFButtonWidget[] btns = {mBtnClose, mBtnMove, mBtnNotFind, mBtnOther};
		mtype -= 1;
		for(int i = 0; i < btns.length; i++){
			if(btns[i] != null){
				if(mtype == i){
					btns[i].setSelected(true);
					userSelectItem.clear();
					userSelectItem.add(btns[i].getText().toString());
				} else {
					btns[i].setSelected(false);
				}
			}
		}
		btnSubmit.setEnabled(true);
	}

	private HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
	/**
	 * Group count returned by the adapter.
	 */
	private final int LISTNUM = 8; //listwideg子项的个数
	protected HFEditWidget editWidgetLink = null; // 联系方式输入框
	protected HFEditWidget editWidgetError = null; // 纠错信息输入框
	protected EditText editLink = null;  //联系方式
	protected EditText editError = null; // 纠错信息
	/**
	 * Maximum remark length shown in the counter, as in "0/300".
	 */
	private int count = 300;
	private CldSearchSpec.CldPoiInfo mPoiSpec;
	private HFLabelWidget lblNum;       //纠错信息字数提示框
	/**
	 * Stays 0 until a choice button is clicked.
	 */
	private int mType = 0;
	protected String mFeedbackKey = null;	// 反馈key
	private String mFeedbackId;		//反馈id
	private int mFeedbackType = -1;  //反馈类型
	private List<String> userSelectItem = new ArrayList<String>();  //保存用户选择的项

	@Override
	protected boolean refreshList() {
		// Re-fills the image row using layerImgs from the base class, with the same tip text as
		// row 5; returns false when that layer is absent.
		if (layerImgs != null) {
			String yuyinStrs = getString(R.string.feedback_image_tips_other);
			setupImageItem(layerImgs, mListener, yuyinStrs);
			return true;
		} else{
			return false;
		}
	}

	@Override
	protected String getModeName() {
		return "E43.lay";
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	/**
	 * Supplies only group rows; every group reports zero children.
	 */
	protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		/**
		 * 获得子节点数量。
		 * 
		 * @param groupPos
		 *            父节点索引。
		 * @return 子节点数量。
		 */
		@Override
		public int getChildCount(int groupPos) {
			return 0;
		}

		/**
		 * 获得父节点填充的布局模版数量。
		 * 
		 * @return 节点数量。
		 */
		@Override
		public int getGroupCount() {
			return LISTNUM;
		}

		/**
		 * 获得对应填充布局的图层路径。
		 * 
		 * @param groupPos
		 *            父节点索引。
		 * @param sbv
		 *            上一次加载的布局数据，可以用来优化效率。
		 * @return 父节点对应填充布局的图层。
		 */
		@Override
		public View getGroupData(int groupPos, View sbv) {
			// The recycled view is assumed to be a layer widget and is cast directly.
			HFLayerWidget layer = (HFLayerWidget) sbv;
			// 显示布局控件并获取要显示的布局和控件。
			layer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			switch (groupPos) {
			case 0:
				break;
			case 1:
				mBtnClose = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnClose1");
				mBtnMove = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnClose2");
				mBtnNotFind = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnClose3");
				mBtnOther = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnClose4");
				// New ids route these buttons into the listener's switch.
				mBtnClose.setId(WIDGET_ID_BTN_CLOSE);
				mBtnMove.setId(WIDGET_ID_BTN_MOVE);
				mBtnNotFind.setId(WIDGET_ID_BTN_NOTFIND);
				mBtnOther.setId(WIDGET_ID_BTN_OTHER);
				mBtnClose.setOnClickListener(mListener);
				mBtnMove.setOnClickListener(mListener);
				mBtnNotFind.setOnClickListener(mListener);
				mBtnOther.setOnClickListener(mListener);
				break;
			case 2:

				break;
			case 3:
				editError = CldFeedbackUtils.initEdit(layer, editWidgetError, editError,
						"edtEditor_ML");
				editError.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);

				if (editError != null) {
					// Remark text may span several lines.
					editError.setSingleLine(false);
					CldFeedbackUtils.checkValid_RealTime(5, editError, new MyOnTextChangeListener());
				}

				// The counter label is looked up only once and starts at zero.
				if (lblNum == null) {
					lblNum = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblpages");
					if (lblNum != null) {
						lblNum.setText("0/" + count);
					}
				}
				break;
			case 4:
				break;
			case 5:
				String yuyinStrs = getString(R.string.feedback_image_tips_other);
				setupImageItem(layer, mListener, yuyinStrs);
				break;
			case 6:
				break;
			case 7:
				// An empty view is added to the layer before the contact editor is bound.
				CldFeedbackUtils.addEmptyView(layer, getContext());
				editLink = CldFeedbackUtils.initEdit(layer, editWidgetLink, editLink,
						"edtNumber");
				editLink.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
				CldFeedbackUtils.checkValid_RealTime(3, editLink,
						new MyOnTextChangeListener());
				break;
			default:
				break;
			}
			return sbv;
		}

		@Override
		public View getChildData(int groupPos, int childPos, View sbv) {
			return null;
		}
	}

	class MyOnTextChangeListener implements CldTextWatcher.OnTextChangeListener {

		@Override
		public void onTextChange(EditText edittext) {
			// 本界面被关闭就不在作相应的联动处理
			if (!isAdded()) {
				return;
			}

			// Only the remark editor drives the counter; for example, 12 characters show "12/300".
			if (edittext.equals(editError)) {
				if (editError.length() <= count) {
					if (editError.length() == 0) {
						lblNum.setText("0/" + count);
					} else {
						lblNum.setText(editError.length() + "/" + count);
					}

				}
				// Past the limit, the label shows the length of its own current text, so "300/300"
				// (7 characters) becomes "7/300".
				if (editError.length() > count) {
					if (lblNum != null) {
						lblNum.setText(lblNum.getText().toString().length()
								+ "/" + count);
					}
				}
			}
		}

		@Override
		public boolean isInputValid(EditText edittext, String content) {
			// The remark editor accepts any content, while the other editors reject content that
			// contains emoji.
			boolean isValidEmoji = CldFeedbackUtils.hasEmojiCharacter(content);
			if (edittext == editError) {// 留意，此为纠错界面特有处理
				return true;
			}
			return !isValidEmoji;
		}

	}
}
