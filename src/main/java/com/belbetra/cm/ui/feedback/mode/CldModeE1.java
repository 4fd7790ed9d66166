/*
 * Shows a fixed four-row feedback menu from E1.lay and opens a feedback sub-mode for the tapped
 * row. onInit reads the feedback id and key from the launching intent before binding controls, so
 * the row clicks can pass them on. The left title button returns to the previous mode.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.nv.env.CldNvBaseEnv;

public class CldModeE1 extends BaseHFModeFragment {
	private final int WIDGET_ID_BTN_RETURN = 1;
	
	private final int WIDGET_ID_BTN_RIGHT = 2;
	
	
	private HFExpandableListWidget mList = null;
	private HMIMenusAdapter mAdapter = new HMIMenusAdapter();
	/** 模块名，用于上传统计 */
	private String mFeedbackId;
	/** 用于反馈服务请求类型的list key */
	private String mFeedbackKey;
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
		
		// Without a "ListLocation" widget the menu gets no adapter or click handling, yet init
		// still reports success.
		mList = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this,
				"ListLocation");
		if(mList != null) {
			mList.setAdapter(mAdapter);
			mList.setOnGroupClickListener(new HMIListGroupClickListener());
		}
		return true;
	}
	private void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			// Either extra may be absent, which leaves the field null; both values are only passed
			// on to sub-modes.
			mFeedbackKey = intent.getStringExtra("tag_feedback_key");
			mFeedbackId = intent.getStringExtra("tag_feedback_id");
		}
	}
	
	@Override
	protected boolean onUpdate() {
		return super.onUpdate();
	}
	
	@Override
	protected boolean onReEnter() {
		// Refreshes the rows when coming back from a sub-mode.
		if (mList != null) {
			mList.notifyDataChanged();
			mList.expandGroup(-1);
		}
		return super.onReEnter();
	}

	@Override
	protected String getModeName() {
		return "E1.lay";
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
			switch (groupPosition) {

			case 0:
				// Row 0 opens CldModeE16 directly, without the feedback id or key.
				CldModeE1.this.startActivity(new Intent(HFModesManager
						.getContext(), CldModeE16.class));
				break;
				
			case 1:
				// Rows 1 to 3 pass the id and an empty third string; row 2 also passes an empty
				// key.
				CldFeedbackUtils.createIntentMode(CldModeE12.class,
						mFeedbackId, mFeedbackKey, "",
						8);
			break;

			case 2:
				CldFeedbackUtils.createIntentMode(CldModeE13.class,
						mFeedbackId, "", "",
						9);
				break;
				
			case 3:
				// Row 3 depends on the project type: 1 opens E14, 2 opens Y33, and any other type
				// does nothing.
				if(CldNvBaseEnv.getProjectType() == 1) {
					CldFeedbackUtils.createIntentMode(CldModeE14.class, mFeedbackId,
							mFeedbackKey, "",10);
			}else if(CldNvBaseEnv.getProjectType() == 2){//项目类型2跳转到Y33
				CldFeedbackUtils.createIntentMode(CldModeY33.class, mFeedbackId,
								mFeedbackKey, "",10);
			}
			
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
