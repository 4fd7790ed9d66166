/*
 * Lists every promotional activity for the more page in an expandable list of single-row groups,
 * one banner image per activity, and opens the activity that is tapped. onInit loads the list in
 * initData before initControls builds the adapter, because the adapter and the group-click handler
 * both index into webActivitys. Statistics are sent once per visit for the list and once for each
 * activity. The back button returns from the mode.
 */
package com.belbetra.cm.ui.popularize;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.popularize.util.CldActivityApi;
import com.belbetra.cm.ui.popularize.util.CldPopularizeUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.ols.module.logo.CldBllKLogo;
import com.belbetra.ols.module.logo.CldKLogoAPI;

import java.util.ArrayList;
import java.util.List;

public class CldModeM1 extends BaseHFModeFragment {
	public static final String TAG = CldModeM1.class.getSimpleName();
	private final int WIDGET_ID_BTN_BACK = 1;

	private HFBaseWidget.HFOnWidgetClickInterface mListener;
	private HFExpandableListWidget listView;
	/**
	 * Never null after initData, because a null result is replaced with an empty list.
	 * getGroupCount then yields 0 instead of failing.
	 */
	private List<CldBllKLogo.CldWebActivity> webActivitys;

	@Override
	protected boolean onInit() {
		initData();
		initControls();
		initLayers();
		return super.onInit();
	}
	
	void initData() {
		webActivitys = CldActivityApi.getInstance().getAllActivitys(CldKLogoAPI.CldActivityPage.MOREPAGE);
		if(webActivitys == null){
			webActivitys = new ArrayList<CldBllKLogo.CldWebActivity>();
		}
		CldLog.d(TAG, "size = " + webActivitys.size());
		// The banner browse event is sent only when at least one activity exists. Each activity
		// then gets its own browse event.
		if(webActivitys != null && webActivitys.size() > 0){
			CldNvStatistics.onEvent("eActivity_Event", "eAct_BrowseBanner");
		}
		for (int i = 0; i < webActivitys.size(); i++) {
			CldNvStatistics.onEventActivity("eActivity_Browse", webActivitys.get(i));
		}
	}
	
	@Override
	protected boolean initControls() {
		mListener = new OnCtrlClickListener();
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mListener);
		listView = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListBox1");

		ListAdapter adapter = new ListAdapter();
		listView.setAdapter(adapter);
		// Open the tapped activity
		listView.setOnGroupClickListener(new HFExpandableListWidget.HFOnListGroupClickInterface() {
			@Override
			public void OnClick(HFBaseWidget widget, HFLayerWidget sender, int groupPosition) {
				// Groups map one-to-one to webActivitys, so groupPosition is the list index.
				// Source code 1 is passed.
				CldPopularizeUtil.enterActivity(webActivitys.get(groupPosition), 1);
			}
		});
		return false;
	}

	@Override
	protected String getModeName() {
		return "M1.lay";
	}

	class OnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget ctrl) {
			int ctrlId = ctrl.getId();
			switch (ctrlId) {
			case WIDGET_ID_BTN_BACK: {
				HFModesManager.returnMode();
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	protected boolean initLayers() {
		return false;
	}


	/**
	 * ListView Adapter
	 */
	class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getChildCount(int groupPosition) {
			// Groups never have children, so each activity is a single row and getChildData just
			// returns null.
			return 0;
		}

		@Override
		public int getGroupCount() {
			return webActivitys.size();
		}

		@Override
		public View getChildData(int groupPosition, int childPosition,
				View convertView) {
			return null;
		}

		@Override
		public View getGroupData(int groupPosition, View convertView) {
			// convertView is cast to HFLayerWidget. Its imgActivity and lbltime widgets are looked
			// up by name on every call.
			HFLayerWidget layer = (HFLayerWidget) convertView;
			convertView.setBackgroundColor(Color.parseColor("#f0f0f0"));
			CldBllKLogo.CldWebActivity activity = webActivitys.get(groupPosition);
			HFImageWidget imageWidget = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgActivity");
			HFLabelWidget lblTime = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lbltime");
			lblTime.setClickColor(0xffffffff);
			ImageView image = (ImageView) imageWidget.getObject();
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			
			// The label text depends on the remaining days. Above 1 it shows the count, so 5 gives
			// populariz_m1_activity_day with 5. Exactly 1 gives the end-soon text, 0 the ended
			// text, and a negative value the not-started text.
			int lastDay = CldPopularizeUtil.getLastDays(activity);
			if(lastDay > 0){
				if(lastDay == 1){
					lblTime.setText(getString(R.string.populariz_m1_activity_day_end_soon));
				} else {
					lblTime.setText(getString(R.string.populariz_m1_activity_day, lastDay));
				}
			} else if(lastDay == 0){
				lblTime.setText(getString(R.string.populariz_m1_activity_day_end));
			} else {
				lblTime.setText(getString(R.string.populariz_m1_activity_day_not_start));
			}
			// The label is hidden right after its text is set, so the day text is not displayed.
			lblTime.setVisible(false);
			String imageUrl = CldActivityApi.getInstance().getIconByPage(activity, CldKLogoAPI.CldActivityPage.MOREPAGE);
			CldLog.i(TAG, activity.getTitle() + " image = " + imageUrl);
			// Loads the banner into the row's ImageView, passing lottery_img_defualt and no_icon
			// as the two fallback drawables.
			CldHttpClient.loadImageView(imageUrl, (ImageView) imageWidget.getObject(),
					R.drawable.lottery_img_defualt, R.drawable.no_icon);
			return convertView;
		}
	}
}
