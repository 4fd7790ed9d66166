/*
 * Shows a four-row menu for reporting problems with a planned route and opens a detailed report
 * mode for each row. The id comes from the intent extra "tag_feedback_roadid" and the key from
 * "tag_feedback_key". Each row passes both on, along with a row code from E101 to E104 and a
 * number chosen by whether the id is "car". The left title button returns.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.view.View;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.util.CldNaviUtil;

public class CldModeE10 extends BaseHFModeFragment {
	
	private final int WIDGET_ID_BTN_RETURN = 1;//返回


	private HFExpandableListWidget mList = null;
	private HMIMenusAdapter mAdapter = new HMIMenusAdapter();
	/** 模块名，用于上传统计 */
	private String mFeedbackId;
	/** 用于反馈服务请求类型的list key */
	private String mFeedbackKey;
	// 传入的mode名
	private String modeName = "";
	
	//list个数
	private final int LISTNUM = 4;
	/** 
	 * 初始化组件
	 * return true if init control is OK
	 */
	@Override
	protected boolean onInit() {
		
		getIntentData();
		initControls();
		return super.onInit();
	}
	
	/**
	 * Initialize all mode's control
	 */
	@Override
	protected boolean initControls() {

		this.bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", new HMIOnCtrlClickListener());

		mList = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this,
				"ListErro");
		if(mList != null) {
			mList.setAdapter(mAdapter);
			mList.setOnGroupClickListener(new HMIListGroupClickListener());
		}
		// The title text is set in code here, overriding whatever E10.lay holds.
		getLabel("lblTitle").setText("规划线路报错");
		return true;
	}
	protected void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			mFeedbackKey = intent.getStringExtra("tag_feedback_key");
			mFeedbackId = intent.getStringExtra("tag_feedback_roadid");
		}
	}
	
	private void showProgress(String str) {
		
		CldProgress.showProgress(str, null);
	}

	@Override
	protected boolean onReEnter() {
		// Refreshes the rows when coming back from a report mode.
		if (mList != null) {
			mList.notifyDataChanged();
		}
		return super.onReEnter();
	}
	
	@Override
	protected String getModeName() {
		return "E10.lay";
	}	
	
	@Override
	protected boolean initLayers() {
		return false;
	}
	
	
	/**
	 * Reports LISTNUM rows with no children and returns the layout's own row views unchanged.
	 */
	protected class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		@Override
		public int getGroupCount() {
			return LISTNUM;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}
		
		@Override
		public View getGroupData(int groupPosition, View groupView) {
			HFLayerWidget layer;
			
			layer = (HFLayerWidget) groupView;
			return groupView;
		}
		
		@Override
		public View getChildData(int groupPosition, int childPosition,
				View childView) {
			
			return childView;
		}
	}
	
	/**
	 * mList的点击事件
	 * 
	 */
	protected class HMIListGroupClickListener implements
			HFExpandableListWidget.HFOnListGroupClickInterface {
		
		@Override
		public void OnClick(HFBaseWidget wgt, HFLayerWidget group, int groupPosition) {
			// Loading progress is shown before the switch, and each of the four rows then opens a
			// mode.
			showProgress(CldNaviUtil.getString(R.string.common_loading));
			int modeResult ;
			switch (groupPosition) {
			
			case 0:
				// The last argument comes from one of two ranges: 35 to 38 when the id is "car",
				// and 49 to 52 for any other id, null included. For example, row 1 with a "car" id
				// passes 36, and with any other id passes 50.
				modeResult = "car".equals(mFeedbackId) ? 35
						: 49;
				CldFeedbackUtils.createIntentMode(CldModeE42.class,
						mFeedbackId, mFeedbackKey, "E101", modeResult);
			break;
				
			case 1:
				modeResult = "car".equals(mFeedbackId) ? 36
						: 50;
				CldFeedbackUtils.createIntentMode(CldModeE44.class,
						mFeedbackId, mFeedbackKey, "E102", modeResult);
			break;
			
			case 2:
				modeResult = "car".equals(mFeedbackId) ? 37
						: 51;
				// Row 2 opens CldModeY31 for project type 2 and CldModeE44 for every other type,
				// with the same arguments either way.
				if (CldNvBaseEnv.getProjectType() == 2) {
					CldFeedbackUtils.createIntentMode(CldModeY31.class,
							mFeedbackId, mFeedbackKey, "E103", modeResult);
        		}else {
					CldFeedbackUtils.createIntentMode(CldModeE44.class,
							mFeedbackId, mFeedbackKey, "E103", modeResult);
        		}
				
			break;
				
			case 3:
				modeResult = "car".equals(mFeedbackId) ? 38
						: 52;
				// Rows 1 and 3 both open E44 and differ only in their code and number.
				CldFeedbackUtils.createIntentMode(CldModeE44.class,
						mFeedbackId, mFeedbackKey, "E104", modeResult);
			break;
			}
		}
	}
	
	/***
	 * 左右标题按钮点击事件
	 *
	 */
	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			int wid = widget.getId();
			switch (wid) {
			case WIDGET_ID_BTN_RETURN://返回
				HFModesManager.returnMode();
				break;

			default:
				break;
			}
		}

	}
}
