/*
 * Shows a shared-map screen built from K14.lay, for the map given by the "mapid" intent extra.
 * onInit loads that id and its collection state before initControls, which hides the delete button
 * for maps not in the collection. A click either returns to the previous mode, or deletes the map
 * from the collection and then returns.
 */
package com.belbetra.cm.ui.sharemap.mode;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.sharemap.util.CldShareMapCollectionManager;
import com.belbetra.cm.util.api.ToastDialog;

public class CldModeK14 extends BaseHFModeFragment {


	private final int WIDGET_ID_BTN_LEFT = 1;// 返回图标
	private final int WIDGET_ID_BTN_DELETE = 2;// 删除收藏

	private int mid;
	private boolean mIsCollection = false;
	@Override
	protected boolean onInit() {
		initData();
		initControls();
		initLayers();
		return super.onInit();
	}

	private void initData() {
		// A missing extra yields id 0, which is still looked up and later used for deletion.
		mid = getIntent().getIntExtra("mapid", 0);
		mIsCollection = CldShareMapCollectionManager.getInstance().isCollection(mid);
	}

	@Override
	protected boolean initControls() {
		setListener(new HMIOnclickListener());
		bindControl(WIDGET_ID_BTN_DELETE, "btnDelete");
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
		if(!mIsCollection){
			//未收藏则隐藏删除收藏
			getButton(WIDGET_ID_BTN_DELETE).setVisible(false);
		}
		return false;
	}
	@Override
	protected String getModeName() {
		return "K14.lay";
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	private class HMIOnclickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			int wId = widget.getId();
			switch (wId) {
			case WIDGET_ID_BTN_LEFT:
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_DELETE:
				// Only a result of 0 counts as success and leaves this screen; any other value
				// keeps it open and shows a toast.
				if(CldShareMapCollectionManager.getInstance().deleteCollectionMap(mid) ==0){
					HFModesManager.returnMode();
				}else {
					ToastDialog.showToast("取消收藏失败");
				}
				break;
				default:
					break;
			}
		}
	}


}
