/*
 * Shows a menu of add, rename and delete actions. Each action posts its own message (2282, 2283,
 * 2284) with no data and zero delay, then returns to the previous mode. Cancel and a tap on
 * imgAshes return without posting anything.
 */
package com.belbetra.cm.ui.favorites.mode;

import android.os.Bundle;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;

public class CldModeF71 extends BaseHFModeFragment {

	// 控件id
	private final int WIDGET_ID_ADD = 0x01;
	private final int WIDGET_ID_RENAME = 0x02;
	private final int WIDGET_ID_CANCEL = 0x03;
	private final int WIDGET_ID_IMGASHES = 0x04;
	private final int WIDGET_ID_DELETE = 0x05;
	private HFImageWidget imgAshes;

	private HMIOnclickListener mClickListener = new HMIOnclickListener();
	private Bundle bundle = new Bundle();

	private String poiname = "";
	private String address = "";
	private String OriginalName = "";
	private int poiX = 0;
	private int poiy = 0;

	@Override
	protected boolean onInit() {
		
		// Reads no extras; it only binds the five controls before the base setup runs.
		initControls();
		return super.onInit();
	}

	@Override
	protected boolean initControls() {
		bindControl(WIDGET_ID_ADD, "btnAdd", mClickListener);
		bindControl(WIDGET_ID_RENAME, "btnRename", mClickListener);
		bindControl(WIDGET_ID_CANCEL, "btnCancel", mClickListener);
		bindControl(WIDGET_ID_IMGASHES, "imgAshes", mClickListener);
		bindControl(WIDGET_ID_DELETE, "btnDelete", mClickListener);

		imgAshes = getImage(WIDGET_ID_IMGASHES);
		return true;
	}

	@Override
	protected String getModeName() {
		return "F71.lay";
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	protected class HMIOnclickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			// Every action posts its message before returnMode, in the same order for all three,
			// and carries no point data.
			case WIDGET_ID_ADD:
				HFModesManager.sendMessageDelayed(null, 2282, null, null, 0L);
				HFModesManager.returnMode();
				break;

			case WIDGET_ID_RENAME:
				HFModesManager.sendMessageDelayed(null, 2283, null, null, 0L);
				HFModesManager.returnMode();
				break;

			case WIDGET_ID_CANCEL:
			case WIDGET_ID_IMGASHES:
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_DELETE:
				HFModesManager.sendMessageDelayed(null, 2284, null, null, 0L);
				HFModesManager.returnMode();
				break;
			default:
				break;
			}

		}
	}

}
