/*
 * Shows a confirmation dialog saying that the home or company address is not set yet. The intent
 * extra FromMode decides which message appears. The confirm button opens the search mode
 * CldModeS1_H. Tapping the dimmed background or the cancel button returns to the previous mode.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.Intent;
import android.text.TextUtils;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.search.mode.CldModeS1_H;
import com.belbetra.cm.util.control.CldProgress;

/***
 * F34-提示家、公司未设的对话框
 *
 */
public class CldModeF34 extends BaseHFModeFragment implements CldProgress.CldProgressListener {
	
	/** 背景遮盖 */
	private final int WIDGET_ID_IMG_ASHES = 1;
	/** 设置家或公司按钮 */
	private final int WIDGET_ID_SET = 2;
	/** 取消按钮 */
	private final int WIDGET_ID_CANCEL = 3;
	/** 对话框内容 */
	private HFLabelWidget lblToast;

	private HMIONCtrlClickListener			mClickListener		= null;
	private String setType="";
	
	@Override
	protected String getModeName() {
		return "F34.lay";
	}
	
	@Override
	protected boolean onInit() {
		
		// initLayers must run first, because it creates mClickListener and initControls passes
		// that listener to each bindControl call. In the other order, the widgets would be bound
		// with a null listener.
		initLayers();
		initControls();
		
		return super.onInit();
	}
	
	@Override
	protected boolean initControls() {
		
		bindControl(WIDGET_ID_IMG_ASHES, "imgAshes", mClickListener);
		bindControl(WIDGET_ID_SET, "btnTrue", mClickListener);
		bindControl(WIDGET_ID_CANCEL, "btnCancel", mClickListener);
		lblToast=getLabel("lblToast");
		
		// When FromMode is null, empty, or any value other than Home or Company, neither branch
		// runs and the label keeps the text it was given by F34.lay.
		setType=getIntent().getStringExtra("FromMode");
		if(!TextUtils.isEmpty(setType)&&setType.equals("Home")){
			lblToast.setText("家庭地址还未设置，是否现在设置？");
		}
		if(!TextUtils.isEmpty(setType)&&setType.equals("Company")){
			lblToast.setText("公司地址还未设置，是否现在设置？");
		}

		return true;
		
	}
	
	@Override
	protected boolean initLayers() {

		mClickListener = new HMIONCtrlClickListener();
		return false;

	}

	protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
			case WIDGET_ID_IMG_ASHES:
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_SET://	设置家或公司	
			    HFModesManager.createMode(new Intent(getContext(), CldModeS1_H.class),0);
				break;
			case WIDGET_ID_CANCEL:// 取消	
				HFModesManager.returnMode();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onCancel() {

	}
}
