/*
 * Mode screen built from layout T2.lay. onInit wires the return button to go back one mode, reads
 * the event from the intent and fills four labels. A label is skipped when the layout lacks it or
 * its text is null. The report time is formatted with the device's default time zone and locale.
 */
package com.belbetra.navicm.activity;

import android.text.TextUtils;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.CldEventDetailBean;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Details of an event a user reported (the extra "cldEventInfo"): road and district, time of the
 * report, the reporter and the text.
 */
public class CM_Mode_T2 extends BaseHFModeFragment {

	private static final int WIDGET_ID_BTN_BACK = 1;

	@Override
	protected String getModeName() {
		return "T2.lay";
	}

	@Override
	protected boolean onInit() {
		HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn", new HFBaseWidget.HFOnWidgetClickInterface() {

			@Override
			public void onClick(HFBaseWidget widget) {
				HFModesManager.returnMode();
			}
		}, true, true);
		CldEventDetailBean event = (CldEventDetailBean) getIntent().getSerializableExtra("cldEventInfo");
		// Without the extra, the labels keep their layout text.
		if (event != null) {
			String road = event.getEventDes();
			// The district is added in brackets after the road, or stands alone when the road is
			// empty; for example, road A and district B give A(B).
			if (!TextUtils.isEmpty(event.getEventDetailDistDesc())) {
				road = TextUtils.isEmpty(road) ? event.getEventDetailDistDesc()
						: road + "(" + event.getEventDetailDistDesc() + ")";
			}
			setLabel("lblRoad", road);
			// The report time is in seconds.
			setLabel("lblTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(
					new Date(event.getEventDetailEventTime() * 1000L)) + "报料");
			setLabel("lblRoadAddress", event.getEventDetailUserName());
			setLabel("lblPrompt", event.getEventDetailUserDesc());
		}
		return super.onInit();
	}

	private void setLabel(String name, String text) {
		HFLabelWidget label = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, name);
		// A null text leaves the label unchanged rather than clearing it.
		if (label != null && text != null) {
			label.setText(text);
		}
	}
}
