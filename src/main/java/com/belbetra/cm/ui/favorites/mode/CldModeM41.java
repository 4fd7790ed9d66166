/*
 * Shows the saved favorite points as a flat list and hands a tapped point to the POI selection
 * callback. onInit binds the controls before initdata starts, so the list widget exists by the
 * time the background load reports back. The loader fetches all favorites off the main thread,
 * copies them into poiInfos on the main thread and refreshes the list. The adapter reads poiInfos
 * for row count and row contents, and the group click listener reads the same list to build a
 * PoiSelectedBean.
 */
package com.belbetra.cm.ui.favorites.mode;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.nv.env.CldNvBaseEnv;

import java.util.ArrayList;
import java.util.List;

public class CldModeM41 extends BaseHFModeFragment{
	 
	private final int WIDGET_ID_BTN_LEFT = 1;
	private final int WIDGET_ID_BTN_POINT = 2; 
	private final int WODGET_ID_LAYLIST = 3;
	private final int WODGET_ID_LIST_POINT=4;
	private HFExpandableListWidget lstCollection;
	private HFLabelWidget lblNoCollection;
	private HMListPointAdapter listPointAdapter;
	private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();
	/**
	 * Backing store shared by the adapter and the row click listener; its contents are replaced
	 * only in onPostExecute, which runs on the main thread.
	 */
	private List<FavoritePoiInfo> poiInfos=new ArrayList<FavoritePoiInfo>();
	@Override
	protected boolean onInit() {
		initLayers();
		initControls();
		initdata();
		return super.onInit();
	}
	
	@Override
	protected boolean initLayers() {
		return false;
	}
	
	@Override
	protected boolean initControls() {
		// The common landscape controls share mClickListener, whose onClick gives the shared
		// handler the first chance at each widget id.
		CldModeUtils.initCommonLandControls(getCurrentMode(), mClickListener);
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener);
		lblNoCollection=getLabel("lblNoCollection");
		lstCollection = CldModeUtils.initListView(WODGET_ID_LIST_POINT, this, "lstCollection", listPointAdapter=new HMListPointAdapter(), null);
		lstCollection.setAdapter(listPointAdapter);
		lstCollection.setOnGroupClickListener(new onclickGroupListener());
		return false;
	}

	private void initdata() {
		new AsyncTask<Void, Integer, List<FavoritePoiInfo>>() {
			@Override
			protected void onPostExecute(List<FavoritePoiInfo> result) {
				super.onPostExecute(result);
				// A null result keeps the previous contents, but the list is refreshed either way.
				if(result!=null){	
				 poiInfos.clear();
				 poiInfos.addAll(result);}
				 lstCollection.notifyDataChanged();
			}

			@Override
			protected List<FavoritePoiInfo> doInBackground(Void... arg0) {
				return FavoriteManager.getInstance().getAllFavPois();
			} 
		}.execute();
		
	}
	@Override
	protected boolean onReEnter() {
		return super.onReEnter();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected String getModeName() {
		return "M41.lay";
	}
	
	protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			// A true return means the common handler consumed the click, so the local ids are not
			// checked.
			if (CldModeUtils.onCommClickLandHandler(CldModeM41.this, widget.getId(), CldNvBaseEnv.getHpSysEnv(), getResources(), getApplication())) {
				return;
			}
			switch (widget.getId()) {
			case WIDGET_ID_BTN_LEFT:
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_POINT:
				break;

			default:
				break;
			}
		}
	};
	
	
	
	 private class HMListPointAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

			@Override
			public int getGroupCount() { 
				return poiInfos.size();
			}

			@Override
			public View getGroupData(int groupPosition, View groupView) {
				HFLayerWidget layer = (HFLayerWidget) groupView; 
				final HFLabelWidget lblName = (HFLabelWidget) layer.findWidgetByName("lblName");
				
				HFLabelWidget lblArea = (HFLabelWidget) layer.findWidgetByName("lblArea");
				HFLabelWidget lblHistory = (HFLabelWidget) layer.findWidgetByName("lblHistory");
				
				if(poiInfos.size()>0){
					lblNoCollection.setVisible(false);
				}else{
					lblNoCollection.setVisible(true);
				}
				FavoritePoiInfo poiInfo=poiInfos.get(groupPosition);
				
				if (poiInfo != null) {
					 // Both branches set the visibility of every label, so the row is right
					 // whatever state the passed-in view was left in; a point with no address
					 // shows only its name in lblHistory.
					 if("".equals(poiInfo.address)||TextUtils.isEmpty(poiInfo.address)){ 
						 lblName.setVisible(false);
						 lblArea.setVisible(false);
						 lblHistory.setVisible(true); 
						 lblHistory.setText(poiInfo.displayName); 
					 }else{
						 lblHistory.setVisible(false); 
						 lblName.setVisible(true);
						 lblArea.setVisible(true);   
						 lblName.setText(poiInfo.displayName);
						 lblArea.setText(poiInfo.address);  
					} 
				}
				
				return groupView;
			}

			@Override
			public int getChildCount(int groupPosition) { 
				// Groups have no children, so each group row is one favorite and groupPosition
				// indexes poiInfos directly.
				return 0;
			}

			@Override
			public View getChildData(int groupPosition, int childPosition, View childView) {
			 
				return childView;
			}
		}
	 
	 private class onclickGroupListener implements HFExpandableListWidget.HFOnListGroupClickInterface{
			@Override
			public void OnClick(HFBaseWidget widget, HFLayerWidget layer, int groupPosition) {
				// With no selection listener registered, a tap does nothing.
				if(CldPoiSearchUtil.getmPoiSelectedListner()!=null){
					FavoritePoiInfo poiInfo=poiInfos.get(groupPosition);
					if (poiInfo != null) {
						PoiSelectedBean bean = new PoiSelectedBean();
						bean.setPoiName(poiInfo.displayName);

						if (poiInfo.location != null) {
							// The casts truncate toward zero, so a longitude of 116.7 reaches the
							// bean as 116.
							bean.setPoiX((int) poiInfo.location.longitude);
							bean.setPoiY((int) poiInfo.location.latitude);
						}
						CldPoiSearchUtil.selectedPoi(bean);
					}
				}
			}
		}

}
