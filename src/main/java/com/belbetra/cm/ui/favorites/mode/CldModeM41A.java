/*
 * Lists every saved favorite point and passes the tapped one to the POI selection callback
 * registered in CldPoiSearchUtil. initControls binds the back button and the list and hides the
 * empty-state widgets. getAdressList then loads favorites on a background thread and, back on the
 * main thread, copies them into poiInfolist, shows the empty-state widgets when there are none,
 * and redraws the list. HMListPointAdapter renders rows from poiInfolist, and onclickGroupListener
 * maps a tapped row back to the same list by position.
 */
package com.belbetra.cm.ui.favorites.mode;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;

import java.util.ArrayList;
import java.util.List;

public class CldModeM41A extends BaseHFModeFragment {

	private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();

	private final int WIDGET_ID_BTN_LEFT = 1;
	private final int WIDGET_ID_BTN_POINT = 2;
	private final int WODGET_ID_LAYLIST = 3;
	private final int WODGET_ID_LIST_POINT = 4;

	private HFExpandableListWidget lstCollection;
	private HMListPointAdapter listPointAdapter;
	/**
	 * Backing list for the adapter and the click handler. onPostExecute clears and refills it in
	 * place, so both always see the same object.
	 */
	private List<FavoritePoiInfo> poiInfolist = new ArrayList<FavoritePoiInfo>();

	private HFLabelWidget lblNoCollection, lblNoCollection1;
	private HFImageWidget imgNoCollection;

	@Override
	protected boolean onInit() {
		initLayers();
		initControls();
		return super.onInit();
	}

	@Override
	protected boolean initControls() {
		CldModeUtils.initControl(WIDGET_ID_BTN_LEFT, this, "btnLeft", mClickListener, true, true);
		listPointAdapter = new HMListPointAdapter();
		// The adapter is handed to initListView and is also set again directly on the widget.
		lstCollection = CldModeUtils.initListView(WODGET_ID_LIST_POINT, this, "lstCollection", listPointAdapter, null);
		lstCollection.setAdapter(listPointAdapter);
		lblNoCollection = getLabel("lblNoCollection");
		imgNoCollection = getImage("imgNoCollection");
		lblNoCollection1 = getLabel("lblNoCollection1");
		// The empty-state widgets start hidden until the background load decides whether any
		// favorites exist.
		lblNoCollection.setVisible(false);
		imgNoCollection.setVisible(false);
		lblNoCollection1.setVisible(false);
		initdata();
		lstCollection.setOnGroupClickListener(new onclickGroupListener());
		return false;
	}

	private void initdata() {
		getAdressList();
	}

	private void getAdressList() {
		new AsyncTask<Void, Void, List<FavoritePoiInfo>>() {

			@Override
			protected List<FavoritePoiInfo> doInBackground(Void... params) {
				// Runs off the main thread; only the returned list is passed on to onPostExecute.
				return FavoriteManager.getInstance().getAllFavPois();
			}

			protected void onPostExecute(List<FavoritePoiInfo > result) {
				super.onPostExecute(result);
				// The screen may have been left while loading, so widgets of a missing or
				// finishing activity are not touched. A null result also leaves the previous list
				// and visibility unchanged.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				if(result == null) {
					return;
				}
					poiInfolist.clear();
					poiInfolist.addAll(result);
					// An empty result, such as zero favorites, shows all three empty-state widgets
					// with the no-address text. One or more favorites hides them.
					if (poiInfolist.size() > 0) {
						lblNoCollection.setVisible(false);
						imgNoCollection.setVisible(false);
						lblNoCollection1.setVisible(false);
					} else {
						lblNoCollection.setVisible(true);
						imgNoCollection.setVisible(true);
						lblNoCollection1.setVisible(true);
						lblNoCollection.setText(getString(R.string.collection_nohave_adress));
					}
					lstCollection.notifyDataChanged();
			
			}

		}.execute();
		
	}

	private class HMListPointAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			return poiInfolist.size();
		}

		@Override
		public int getChildCount(int groupPosition) {
			// There are no child rows, so each favorite is a single flat row.
			return 0;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition, View view) {
			return view;
		}

		@Override
		public View getGroupData(int gpos, View view) {
			HFLayerWidget childLayer = (HFLayerWidget) view;
			HFLabelWidget lblName = (HFLabelWidget) childLayer.findWidgetByName("lblName");
			HFLabelWidget lblArea = (HFLabelWidget) childLayer.findWidgetByName("lblArea");
			HFLabelWidget lblName1 = (HFLabelWidget) childLayer.findWidgetByName("lblName1");
			FavoritePoiInfo info = poiInfolist.get(gpos);
			// With an address, the row uses the name-plus-area label pair. Otherwise it shows only
			// the display name in lblName1 and hides the pair.
			if (!"".equals(info.address) && !TextUtils.isEmpty(info.address)) {
				lblName1.setVisible(false);
				lblName.setVisible(true);
				lblArea.setVisible(true);
				lblName.setText(info.displayName);
				lblArea.setText(info.address);
			} else {
				lblName1.setVisible(true);
				lblName.setVisible(false);
				lblArea.setVisible(false);
				lblName1.setText(info.displayName);
			}
			return view;
		}
	}

	@Override
	protected boolean onReEnter() {
		return super.onReEnter();
	}

	protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			int id = widget.getId();
			switch (id) {
			case WIDGET_ID_BTN_LEFT:
				HFModesManager.returnMode();
				break;
			}
		}
	}

	/**
	 * 选中列表中某项响应
	 */
	private class onclickGroupListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget mWidget, HFLayerWidget mLayerData, int iPos) {
			// Taps do nothing when no selection listener is registered.
			if (CldPoiSearchUtil.getmPoiSelectedListner() != null) {
				FavoritePoiInfo info = poiInfolist.get(iPos);
				if (info != null) {
					PoiSelectedBean selectedBean = new PoiSelectedBean();
					selectedBean.setPoiName(info.name);
					selectedBean.setDisplayName(info.displayName);
					// Coordinates are truncated to int. When there is no location, the bean's X
					// and Y are not set.
					if (info.location != null) {
						selectedBean.setPoiX((int)info.location.longitude);
						selectedBean.setPoiY((int) info.location.latitude);
					} 
					CldPoiSearchUtil.selectedPoi(selectedBean);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected String getModeName() {
		return "M41.lay";
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

}
