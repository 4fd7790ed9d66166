/*
 * Shows the current route's road items in a detail view built from an OrderStateLayout, next to a
 * summary of remaining distance, time and main roads and buttons for navigation, simulation and
 * back. onInit binds the details layer and the buttons, then refreshData loads the road list on a
 * CldTask worker and posts message 1 to mHandler, which builds the view from mRoadList. The
 * summary labels are filled at once, without waiting for the list.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.OrderStateLayout;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldHmiRDBean;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.utils.CldTask;

import hmi.packages.HPGuidanceAPI;

import java.util.ArrayList;
import java.util.List;

public class CldModeR111 extends BaseHFModeFragment {

	private final int WIDGET_ID_LBL_TITLE = 1;
	private final int WIDGET_ID_LAY_LIST = 2;
	private final int WIDGET_ID_BTN_NAVIGATION = 3;
	private final int WIDGET_ID_BTN_SIMULATION = 4;
	private final int WIDGET_ID_LAY_DETAILES = 5;
	private final int WIDGET_ID_BTN_LEFT = 6;

	private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
	private List<CldHmiRDBean> mRoadList = new ArrayList<CldHmiRDBean>();
	private HFLayerWidget LayDetails;
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates this fragment; message 1 is the only case handled, and it rebuilds the detail view.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				addRoadListToView();
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected String getModeName() {
		return "R111.lay";
	}

	@Override
	protected boolean onInit() {
		CldGuide.setNaviRefreshType(1);
		initLayers();
		initControls();
		setOnMessageListener(new HMIOnMessageListener());

		refreshData();

		return super.onInit();
	}

	private void refreshData() {
		CldTask.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on the worker; mRoadList is only read once message 1 reaches mHandler.
				mRoadList = CldDriveRouteUtil.getRDLst(getContext(), true);
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		});

		HFLabelWidget label_minutes = getLabel("lblMinutes");
		HFLabelWidget label_lights = getLabel("lblLights");
		HFLabelWidget label_title1 = getLabel("lblTitle1");
		HFLabelWidget label_title2 = getLabel("lblTitle2");
		HPGuidanceAPI.HPGDInfo pGdInfo_s = CldGuide.getGdInfo(false);
		String dis = CldDataFromat.formateDis(pGdInfo_s.lRemDistance);
		String time = CldDataFromat.formatTime_1(pGdInfo_s.lRemTime);
		// The more button and both title labels are hidden; distance and time show as "dis
		// (time)".
		getButton("btnMore").setVisible(false);
		label_title1.setVisible(false);
		label_title2.setVisible(false);
		label_minutes.setText(dis + " (" + time + ")");
		label_lights.setText(CldRoute.getRouteMainRoadSimpleDescEx(3));
    	CldRouteUtil.setLineNum(label_lights, 1);
	}
	
	@Override
	protected boolean onReEnter() {
		return super.onReEnter();
	}

	@Override
	protected boolean initControls() {
		bindControl(WIDGET_ID_BTN_NAVIGATION,
				"btnNavigation", mClickListener);
		bindControl(WIDGET_ID_BTN_SIMULATION,
				"btnSimulation", mClickListener);
		bindControl(WIDGET_ID_BTN_LEFT,
				"btnLeft", mClickListener);
		return false;
	}

	@Override
	protected boolean initLayers() {
		bindLayer(WIDGET_ID_LAY_DETAILES, "LayDetails",
				true);
		LayDetails = getLayer(WIDGET_ID_LAY_DETAILES);
		return false;
	}

	private void addRoadListToView() {
		// Each call inflates a fresh r111_layout, places a full-size OrderStateLayout in its
		// detail_layout and replaces everything in LayDetails, so repeated messages never stack
		// views; the data goes in through setInfos after the view is attached.
		View layout = LayoutInflater.from(getContext()).inflate(
				R.layout.r111_layout, null);
		LinearLayout detailLayout = (LinearLayout) layout
				.findViewById(R.id.detail_layout);
		OrderStateLayout view = new OrderStateLayout(getContext());

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		detailLayout.addView(view);
		LayDetails.removeAllViews();
		LayDetails.addView(layout);
		view.setInfos(mRoadList);
		view.invalidate();
	}

	protected class HMIOnCtrlClickListener implements
			HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			// Shared ids are handled first; when that helper returns true, this mode's own switch
			// is skipped.
			if (CldModeUtils.onCommClickLandHandler(CldModeR111.this,
					widget.getId(), CldNvBaseEnv.getHpSysEnv(), getActivity()
							.getResources(), getApplication())) {
				return;
			}
			int id = widget.getId();
			switch (id) {
			case WIDGET_ID_BTN_NAVIGATION:
				CldModeUtils
						.enterNaviGationMode(2);
				break;
			case WIDGET_ID_BTN_SIMULATION:
				CldModeUtils.enterSimulateMode(CldModeR111.this);
				break;
			case WIDGET_ID_BTN_LEFT:
				HFModesManager.returnMode();
				break;
			default:
				break;
			}
		}
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message message) {
			// Every message falls to the default case and is ignored.
			switch (message.what) {

			default:
				break;
			}
		}
	}
}
