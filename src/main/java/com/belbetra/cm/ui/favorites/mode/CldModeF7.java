/*
 * Shows a small menu for a point whose name, address, original name and coordinates arrive in the
 * "PoiInfo" bundle. Rename posts message 2285 with no data and returns to the previous mode;
 * cancel and a tap on imgAshes only return. The add case copies the stored fields into a new
 * bundle under the same keys and opens CldModeM412 with it.
 */
package com.belbetra.cm.ui.favorites.mode;

import android.content.Intent;
import android.os.Bundle;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;

public class CldModeF7 extends BaseHFModeFragment {

	// 控件id
	private final int WIDGET_ID_ADD = 0x01;
	private final int WIDGET_ID_RENAME = 0x02;
	private final int WIDGET_ID_CANCEL = 0x03;
	private final int WIDGET_ID_IMGASHES = 0x04;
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
		// Expects the "PoiInfo" extra; missing strings come back null and missing coordinates as
		// 0.
		bundle = getIntent().getBundleExtra("PoiInfo");
		poiname = bundle.getString("poiName");
		address = bundle.getString("address");
		OriginalName = bundle.getString("OriginalName");
		poiX = bundle.getInt("poiX", 0);
		poiy = bundle.getInt("poiY", 0);
		initControls();
		
		

		return super.onInit();
	}
	

	

	@Override
	protected boolean initControls() {

		bindControl(WIDGET_ID_RENAME, "btnRename", mClickListener);
		bindControl(WIDGET_ID_CANCEL, "btnCancel", mClickListener);
		bindControl(WIDGET_ID_IMGASHES, "imgAshes", mClickListener);

		imgAshes = getImage(WIDGET_ID_IMGASHES);
		return true;
	}

	@Override
	protected String getModeName() {
		return "F7.lay";
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	protected class HMIOnclickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case WIDGET_ID_ADD:
				// A fresh bundle with the same five keys is built, so CldModeM412 reads the point
				// the same way this mode did.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("poiName", poiname);
				bundle.putString("address", address);
				bundle.putString("OriginalName", OriginalName);
				bundle.putInt("poiX", poiX);
				bundle.putInt("poiY", poiy);
				intent.putExtra("PoiInfo", bundle);
				intent.setClass(getContext(), CldModeM412.class);
				HFModesManager.createMode(intent);
				break;

			case WIDGET_ID_RENAME:
				// The message carries no point data, so whoever handles 2285 must already hold the
				// point.
				HFModesManager.sendMessageDelayed(null, 2285, null, null, 0L);
				HFModesManager.returnMode();
				break;

			case WIDGET_ID_CANCEL:
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_IMGASHES:

				HFModesManager.returnMode();

				break;
			default:
				break;
			}

		}
	}

}
