/*
 * Shows a popup for one route restriction passed in through the launching intent, with its icon,
 * description, time text, road name and distance, and offers to close it or to avoid the
 * restriction. onInit lays out the layers, fills the widgets from the intent's RouLimitObject,
 * installs the message listener and then queues a timeout message. Button clicks, the avoid
 * callbacks and the timeout all report back as message codes handled by HMIOnMessageListener,
 * which clears the progress, shows toasts or leaves the mode. The standbyCancelled flag is what
 * lets any button press stop the timeout from closing the mode.
 */
package com.belbetra.hy.ui.navi.mode;

import android.content.Context;
import android.os.Message;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldAvoidBean;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.hy.intent.CustomIntent;
import com.belbetra.hy.truck.limit.CldLimitUtils;
import com.belbetra.hy.util.route.CldHyRouteUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.hy.base.RouLimitObject;
import com.belbetra.nv.route.CldRoute;

public class CldModeY29 extends BaseHFModeFragment {
	
	final int WIDGET_ID_IMG_LIMIT_PIC = 1;
	final int WIDGET_ID_LBL_LIMIT_DESC = 2;
	final int WIDGET_ID_LBL_LIMIT_TIME = 3;
	final int WIDGET_ID_LBL_LIMIT_ROAD = 4;
	final int WIDGET_ID_LBL_LIMIT_DISTANCE = 5;
	final int WIDGET_ID_LBL_LIMIT_FROM = 6;
	final int WIDGET_ID_BTN_CLOSE = 7;
	final int WIDGET_ID_BTN_AVOID = 8;
	final int WIDGET_ID_IMG_LIMIT_ENTERPRISE = 9;
	final int WIDGET_ID_IMG_ASHES = 10;
	
	private final int STANDBY_TIME = 8000;
	
	/**
	 * Set by every button click so that the pending timeout message does nothing when it arrives.
	 */
	private boolean standbyCancelled = false;
	
	CustomIntent intent;
	RouLimitObject limitInfo;
	@Override
	protected boolean onInit() {
		// initControls reads the intent and fills the labels, and the listener must exist before
		// the delayed message is queued so the timeout reaches it.
		initLayers();
		initControls();
		setOnMessageListener(new HMIOnMessageListener());
		// close the popup automatically after the standby time
		sendMessageDelayed(null, 2295, null, null, STANDBY_TIME);
		return super.onInit();
	}

	private void doAvoid() {
		CldProgress.showProgress(R.string.mode_t1_avoid);
		// The avoid bean is built from the shown restriction and, on success, inserted at index 0
		// of the shared avoid list before the success message is sent.
		final CldAvoidBean avoidBean = CldHyRouteUtil.createAvoidBeanbyLimit(limitInfo);
		CldHyRouteUtil.avoidLimit(avoidBean, new CldRoute.IAvoidRoadListner(){

			@Override
			public void onAvoidSucess() {
				CldDriveRouteUtil.getAvoidBeanLst().add(0, avoidBean);
				// Results are posted as messages so the progress, toasts and mode change are
				// handled in OnHandleMessage, not in the callback.
				sendEmptyMessage(2158);
			}

			@Override
			public void onAvoidFail(final int errorCode) {
				CldLog.d("T1", "error code = " + errorCode);
				// An error code of -2 gets its own toast message; every other failure shares the
				// generic one.
				if(errorCode == -2){
					sendEmptyMessage(2160);
				}else{
					sendEmptyMessage(2159);
				}
			}});
	}

	@Override
	protected boolean initControls() {
		intent = (CustomIntent) getIntent();
		limitInfo = (RouLimitObject)intent.customObj;
		setListener(new HFBaseWidget.HFOnWidgetClickInterface() {

			@Override
			public void onClick(HFBaseWidget widget) {
				switch(widget.getId()){
				case WIDGET_ID_BTN_CLOSE:
					standbyCancelled = true;
					HFModesManager.returnMode();
					break;
				case WIDGET_ID_BTN_AVOID:
					standbyCancelled = true;
					doAvoid();
					break;
				case WIDGET_ID_IMG_ASHES:
					standbyCancelled = true;
					HFModesManager.returnMode();
					break;
				}
				
			}});	
		bindControl(WIDGET_ID_IMG_LIMIT_PIC, "imgRestrictions");
		bindControl(WIDGET_ID_LBL_LIMIT_DESC, "lblName");
		bindControl(WIDGET_ID_LBL_LIMIT_TIME, "lblTime");
		bindControl(WIDGET_ID_LBL_LIMIT_ROAD, "lblArea");
		bindControl(WIDGET_ID_LBL_LIMIT_DISTANCE, "lblDistance");
		bindControl(WIDGET_ID_LBL_LIMIT_FROM, "lblFrom");
		bindControl(WIDGET_ID_BTN_CLOSE, "btnClose");
		bindControl(WIDGET_ID_BTN_AVOID, "btnAvoid");
		bindControl(WIDGET_ID_IMG_LIMIT_ENTERPRISE, "imgEnterprise", null, false, true);
		bindControl(WIDGET_ID_IMG_ASHES, "imgAshes");
		HFLabelWidget lblDesc = getLabel(WIDGET_ID_LBL_LIMIT_DESC);
		getLabel(WIDGET_ID_LBL_LIMIT_FROM);
		
		// Requires lstRules to hold at least one rule and parseDesc to return at least one string.
		boolean hasEnterpriseLimit = limitInfo.lstRules.get(0).type == 4;
		String[] desc = CldLimitUtils.parseDesc(limitInfo);
		
		boolean dealEnterprise = false;
		// The enterprise layout needs two strings: desc[0] goes to the description label and
		// desc[1] to the time label; otherwise the description label is hidden and desc[0] is the
		// time.
		if(hasEnterpriseLimit && desc.length>1){
			dealEnterprise = true;
		}
		
		if(dealEnterprise){
			lblDesc.setText(desc[0]);
			dealTimeLbl(desc[1]);
		}else{
			lblDesc.setVisible(false);
			dealTimeLbl(desc[0]);
		}
		
		getLabel(WIDGET_ID_LBL_LIMIT_ROAD).setText(limitInfo.roadName);
		getLabel(WIDGET_ID_LBL_LIMIT_DISTANCE).setText("距您" + formateDis(limitInfo.disToCar));
		
		int picId = CldLimitUtils.getLimitIcon(limitInfo.lstRules.get(0).type, 1);
		CldModeUtils.setWidgetDrawable(getImage(WIDGET_ID_IMG_LIMIT_PIC), picId);
		return false;
	}

	/**
	 * Sizes the time text to fit one line if possible, then allows wrapping onto at most two
	 * lines.
	 */
	private void dealTimeLbl(String time) {
		
		HFLabelWidget lblTime = getLabel(WIDGET_ID_LBL_LIMIT_TIME);
		if(lblTime == null){
			return;
		}
		int appropriateSize = getApproPrateSize(lblTime, time);
		((TextView)lblTime.getObject()).setTextSize(TypedValue.COMPLEX_UNIT_PX,CldModeUtils.getScaleX(appropriateSize));
		((TextView)lblTime.getObject()).getPaint().measureText(time);
		lblTime.setText(time);
		((TextView) lblTime.getObject()).setSingleLine(false);
		((TextView) lblTime.getObject()).setMaxLines(2);
	}

	/**
	 * Tries pixel sizes from 30 down to 25 in portrait (34 down to 29 in landscape), scaled by
	 * getScaleX, and returns the first one whose measured text width is below the label's bound
	 * width. If none fits, returns 24 or 28; the label is left at the last tried size until the
	 * caller sets the size it returns.
	 */
	private int getApproPrateSize(HFLabelWidget lblTime, String time) {
		int curSize = CldModeUtils.isPortraitScreen() ? 30 : 34;
		int fixedSize = CldModeUtils.isPortraitScreen()?24:28;
		float strWidth;
		for(int i = curSize;i>fixedSize;i--){
			((TextView)lblTime.getObject()).setTextSize(TypedValue.COMPLEX_UNIT_PX,CldModeUtils.getScaleX(i));
		    strWidth = ((TextView)lblTime.getObject()).getPaint().measureText(time);
			if(strWidth < lblTime.getBound().getWidth()){
				return i;
			}
		}
		return fixedSize;
	}

	/**
	 * Metres to display text: 12345 gives "12公里", 3400 gives the one-decimal kilometre value from
	 * m2Km with the kilometre suffix, and 850 gives "850米".
	 */
	public static String formateDis(int value) {
		int preKm = value/1000;
		int preM = value%1000;
		String dis = "";
		if(preKm >= 10){
			dis = String.format(preKm+"公里");
		}else if(preKm > 0 && preKm < 10){
			String km = String.valueOf(CldDataFromat.m2Km(value, 1));
			dis = String.format(km+"公里");
		}else{
			dis = String.format(preM+"米");
		}
		// Strips a ".0" so that, for example, an exact 3000 shows as "3公里" rather than "3.0公里".
		dis = dis.replace(".0", "");
		return dis;
	}

	
	@Override
	protected boolean initLayers() {
		// In portrait the layer named layPopUp1 is hidden; a missing layer is ignored.
		if(CldModeUtils.isPortraitScreen()){
			HFLayerWidget layBg = CldModeUtils.findLayerByName(this, "layPopUp1");
			if(layBg != null){
				layBg.setVisible(false);
			}
		}
		return false; 
	}
	
	@Override
	protected String getModeName() {
		return "Y29.lay";
	}


	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context c, Message msg) {
			switch (msg.what) {
			case 2158:
				CldProgress.cancelProgress();
				sendEmptyMessage(2002);
				HFModesManager.returnMode();
				break;
			case 2159:
				Toast.makeText(getContext(), R.string.mode_t1_toast_avoid_failed,
						Toast.LENGTH_SHORT).show();
				CldProgress.cancelProgress();
				break;
			case 2160:
				Toast.makeText(getContext(), R.string.mode_t1_toast_avoid_limit,
						Toast.LENGTH_SHORT).show();
				CldProgress.cancelProgress();
				break;
			// Timeout after STANDBY_TIME; skipped if a button was pressed, otherwise sends 2002
			// and leaves the mode, as an avoid success does.
			case 2295:
				if(standbyCancelled){
					break;
				}
				sendEmptyMessage(2002);
				HFModesManager.returnMode();
				break;
			}
		}
	}
}
