/*
 * Shows the navigation user agreement. onInit inflates a text layout, fills it with the agreement
 * text from the native app utilities and adds it into the "layRegionalSearch" layer. The return
 * button leaves the screen through HFModesManager.returnMode.
 */
package com.belbetra.navicm.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.cm.ui.base.BaseHFModeActivity;

public class CM_Mode_M8_1 extends BaseHFModeActivity {
	private final int WIDGET_BTN_RETURN =1;
	@Override
	protected String getModeName() {
		return "M8_1.lay";
	}
	
	@Override
	protected boolean onInit() {
	
		// Inflated without a parent, so it has to be attached to the layer by hand below.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.serveritem_layout, null);
		TextView textView=(TextView)view.findViewById(R.id.tv_statement_statement);
		textView.setText(CldAppUtilJni.getNaviAgreement());
		
		HMIOnCtrlClickListener clickListener = new HMIOnCtrlClickListener();
		HMIModeUtils.initControl(WIDGET_BTN_RETURN, this, "btnReturn", clickListener);
		HFLayerWidget hfLayerWidget = findLayerByName("layRegionalSearch");
		// If the layer is missing or resources are null, the agreement view is never added and the
		// screen shows only the layout.
		if(hfLayerWidget!=null &&getResources()!=null){
		
			hfLayerWidget.setBackgroundColor(getResources().getColor(R.color.main_background));
		    hfLayerWidget.addView(view);
		
		}
		
		
		// Returns the base class result rather than a fixed true.
		return super.onInit();
	}

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
			case WIDGET_BTN_RETURN:
				// The only case, so the missing break has no effect.
				HFModesManager.returnMode();
			}
		}
	}

}
