/*
 * Shows one promotional activity as a popup image on the main page and opens that activity when
 * the image is tapped. onInit runs in a fixed order. initDataBefore picks the first activity
 * filtered for the main popup and records the view. initControls binds the close button and the
 * image. refreshData then downloads the image into the bound widget. Closing, tapping the image
 * and having no activity each call HFModesManager.returnMode.
 */
package com.belbetra.cm.ui.popularize;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.widget.ImageView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.popularize.util.CldActivityApi;
import com.belbetra.cm.ui.popularize.util.CldPopularizeUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.module.logo.CldBllKLogo;
import com.belbetra.ols.module.logo.CldKLogoAPI;

import java.util.List;

public class CldModeF19 extends BaseHFModeFragment {

	private final int WIDGET_ID_BTN_LEFT = 1;
	private final int WIDGET_ID_BTN_CLOSE = 2;
	private final int WIDGET_ID_IMG_WEB = 3;

	/**
	 * Chosen once in initDataBefore. When it is null there is nothing to show, and both
	 * initDataBefore and refreshData return from the mode.
	 */
	private CldBllKLogo.CldWebActivity webActivity;

	private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();

	@Override
	protected boolean onInit() {
		initDataBefore();
		initLayers();
		initControls();
		refreshData();
		return super.onInit();
	}

	protected void initDataBefore() {
		// Only the head of the filtered list is used, and later entries are ignored.
		List<CldBllKLogo.CldWebActivity> webActivitys = CldActivityApi.getInstance().getFilterActivity(CldKLogoAPI.CldActivityPage.MAIN_POPUP);
		if(webActivitys != null && webActivitys.size() > 0){
			webActivity = webActivitys.get(0);
		}
		if(webActivity == null){
			HFModesManager.returnMode();
			return;
		}
		// Marks this activity as shown for the main popup page, then logs a popup-browse event and
		// a browse event for this activity.
		CldActivityApi.getInstance().setShowWeb(CldKLogoAPI.CldActivityPage.MAIN_POPUP, webActivity.getId());
		CldNvStatistics.onEvent("eActivity_Event", "eAct_BrowerPopUp");
		CldNvStatistics.onEventActivity("eActivity_Browse", webActivity);
	}
	
	@Override
	protected boolean initControls() {
		setOnMessageListener(new HMIOnMessageListener());
		setListener(mClickListener);
		// Only the close button and the image are bound, and their ids are the values the click
		// listener switches on.
		bindControl(WIDGET_ID_BTN_CLOSE, "btnClose");
		bindControl(WIDGET_ID_IMG_WEB, "imgExample");
		return false;
	}

	private void refreshData() {
		if (webActivity != null) {
			final HFImageWidget imgWeb = getImage(WIDGET_ID_IMG_WEB);
			final ImageView image = (ImageView) imgWeb.getObject();
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			String imgUrl = CldActivityApi.getInstance().getIconByPage(webActivity, CldKLogoAPI.CldActivityPage.MAIN_POPUP);
			// Requests the image at 520 by 720 in ARGB_4444, stretched with FIT_XY. A null bitmap
			// or an error response changes nothing, so the widget keeps whatever it showed before.
			CldHttpClient.getImage(imgUrl,
					new CldResponse.ICldResponse<Bitmap>() {
						@Override
						public void onResponse(Bitmap response) {
							if (response != null) {
								image.setImageBitmap(response);
							}
						}

						@Override
						public void onGetReqKey(String netRequestId) {
						}

						@Override
						public void onErrorResponse(VolleyError error) {
						}
					},
					520, 720, ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_4444, true);
		} else {
			HFModesManager.returnMode();
		}
	}


	@Override
	protected String getModeName() {
		return "F19.lay";
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message message) {
			int msgId = message.what;
			switch (msgId) {
			default:
				break;
			}
		}
	}

	/**
	 * 点击事件
	 */
	protected class HMIOnCtrlClickListener implements
			HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget ctrl) {
			int ctrlId = ctrl.getId();
			switch (ctrlId) {
			case WIDGET_ID_BTN_CLOSE:
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_IMG_WEB:
				// The popup is dismissed first, and then the click is logged and the target is
				// opened.
				HFModesManager.returnMode();
				CldNvStatistics.onEvent("eActivity_Event", "eAct_ClickPopUp");
				// Open type "1" sends the URL to an outside web view. Any other value, including
				// null, goes through CldPopularizeUtil.enterActivity with source code 8.
				if("1".equals(webActivity.getOpentype())){
					CldModeUtils.openOutWebView(getActivity(), webActivity.getUrl());
				} else {
					CldPopularizeUtil.enterActivity(webActivity, 8);
				}
				break;
			default:
				break;
			}
		}
	}
	
}
