/*
 * Runs nearby point-of-interest searches by hot category around a point taken from the intent
 * extras poiX and poiY, or around the map center when either extra is zero. onInit fixes that
 * point, loads the hot type list and builds eight buttons: seven search by a type, and the last
 * opens the category screen CldModeN11_H. A tapped type becomes searchKey, and searchNear sends an
 * asynchronous query through the CldPoiNearSearch singleton, with this fragment registered as its
 * listener. onGetPoiSearchResult closes the progress dialog and then either shows a toast or opens
 * mode "B6".
 */
package com.belbetra.cm.ui.port.mode;

import android.content.Intent;
import android.text.Editable;
import android.text.Spannable;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;

import java.util.List;

public class CldModeN1_H extends BaseHFModeFragment implements CldOnPoiSearchResultListener{
	
	private final int WIDGET_ID_BTN_BACK = 1;
	/**
	 * Base of eight consecutive ids, 2 to 9: slot i of the button loop gets id base + i, and the
	 * click handler maps each id back to the same slot.
	 */
	private final int WIDGET_ID_BTN_CATEGORY = 2;
	/**
	 * Search center: onInit fills it, and searchNear sends x as longitude and y as latitude.
	 */
	HPDefine.HPWPoint mCurrentPoint = new HPDefine.HPWPoint();
	//当前选择的城市id
	private int districtId = 440300;
	private String districtName = "深圳市";
    private HPPOISearchAPI.HPPSDistrictInfo mHPPSDistrictInfoSelected = null;
    /**
     * Written by searchNearHot and by the text listener, and read by searchNear as the query
     * keyword.
     */
    private String searchKey = "";
    private HFEditWidget edtSearch = null;
    /**
     * Null until onInit sets it, and both initControls and searchNearHot index into it, so onInit
     * must run first.
     */
    private List<String> shortTypes = null;

	@Override
	protected boolean onInit() {
		this.getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		Intent intent = getIntent();
		int poiX = intent.getIntExtra("poiX", 0);
		int poiY = intent.getIntExtra("poiY", 0);
		// A zero in either coordinate counts as missing, so poiX = 1000 with poiY = 0 still swaps
		// both for the map center, whose fractions the casts drop.
		if(poiX == 0 || poiY == 0){
			HPDefine.HPWPoint center = CldModeUtils.getCenter(0);
			poiX = (int) center.x;
			poiY = (int) center.y;
		}
		mCurrentPoint.x = poiX;
		mCurrentPoint.y = poiY;
		// Must come before initControls, which reads shortTypes.size() to decide which buttons to
		// hide.
		shortTypes = CldPoiSearchUtil.getNearHotType(5);
		initControls();
		getCurrentDistrict();
		
		return super.onInit();
	}
	
	private void getCurrentDistrict() {
		HFLabelWidget labelWidget = getLabel("lblLocation");
		labelWidget.setAutoSetText(false);
		String locationStr = "在  " + "\"我的位置\""+ "  附近搜索";
		// The label is built by hand and set straight on the underlying TextView, with the quoted
		// location part passed separately together with the white color resource.
		Spannable spanTitleText = CldModeUtils.formateName(getContext().getResources().getColor(R.color.white) ,
				"\"我的位置\"", locationStr, true);
		((TextView)labelWidget.getObject()).setText(spanTitleText);
	}

	@Override
	protected boolean initControls() {
		// The listener is registered here, before any button exists, so no search can start
		// without a receiver.
		CldPoiNearSearch.getInstance().setPoiSearchListner(this);
		CMOnCtrlClickListener ctrlClickListener = new CMOnCtrlClickListener();
		CldModeUtils.initCommonLandControls(getCurrentMode(), ctrlClickListener);
		String ctrlName = "";
		//自定义控件
		ctrlName = "btnLeft";
		CldModeUtils.initControl(WIDGET_ID_BTN_BACK, this, ctrlName, ctrlClickListener);
		
		for (int i = 0; i < 8; i++) {
            // A slot with no type behind it is hidden, so its index never reaches searchNearHot.
            // For example, with 5 types the buttons for i = 5 and 6 are hidden. The last slot,
            // btnHot8, opens the category screen: it is always shown and keeps its own label.
            boolean insufficient = (i < 7 && i > shortTypes.size() - 1) ? true : false;
            // Hidden slots and slot 7 get an empty name, so shortTypes.get is only called for
            // indexes below its size.
            String name = (insufficient || i == 7) ? "" : shortTypes.get(i);
			HFButtonWidget btn = null;
			// The layout names don't follow slot order: slots 0 to 3 use btnHot4 to btnHot7 and
			// slots 4 to 6 use btnHot1 to btnHot3, so the first type appears on btnHot4.
			switch (i) {
            case 0:
                ctrlName = "btnHot4";
                CldModeUtils.initControl(WIDGET_ID_BTN_CATEGORY, this, ctrlName, ctrlClickListener,
                        true, true);
				btn = getButton(ctrlName);
				break;
            case 1:
                ctrlName = "btnHot5";
                CldModeUtils.initControl(WIDGET_ID_BTN_CATEGORY + 1, this, ctrlName, ctrlClickListener,
                        true, true);
                btn = getButton(ctrlName);
				break;
			case 2:
				ctrlName = "btnHot6";
				CldModeUtils.initControl(WIDGET_ID_BTN_CATEGORY + 2, this, ctrlName, ctrlClickListener,
                        true, true);
				btn = getButton(ctrlName);
				break;
			case 3:
                ctrlName = "btnHot7";
                CldModeUtils.initControl(WIDGET_ID_BTN_CATEGORY + 3, this, ctrlName, ctrlClickListener,
                        true, true);
                btn = getButton(ctrlName);
				break;
			case 4:
                ctrlName = "btnHot1";
                CldModeUtils.initControl(WIDGET_ID_BTN_CATEGORY + 4, this, ctrlName, ctrlClickListener,
                        true, true);
				btn = getButton(ctrlName);
				break;
			case 5:
				ctrlName = "btnHot2";
				CldModeUtils.initControl(WIDGET_ID_BTN_CATEGORY + 5, this, ctrlName, ctrlClickListener,
                        true, true);
				btn = getButton(ctrlName);
				break;
			case 6:
				ctrlName = "btnHot3";
				CldModeUtils.initControl(WIDGET_ID_BTN_CATEGORY + 6, this, ctrlName, ctrlClickListener,
                        true, true);
				btn = getButton(ctrlName);
				break;
			case 7:
				ctrlName = "btnHot8";
				CldModeUtils.initControl(WIDGET_ID_BTN_CATEGORY + 7, this, ctrlName, ctrlClickListener,
                        true, true);
				btn = getButton(ctrlName);
				break;
			}
			if (null != btn) {
                if (insufficient) {
                    btn.setVisible(false);
                } else {
					btn.setVisible(true);
					if (i < 7) {
						btn.setText(name);
					}
                }
			}
		}
		return true;
	}
	
	/**
	 * Starts the search statistics, takes the slot's type name as the keyword and always asks for
	 * page 0.
	 */
	private void searchNearHot(int index) {
        CldStatisticUtils.startSearchInit();
        searchKey = shortTypes.get(index);
        searchNear(0);
    }
	
	/**
	 * Shows a progress dialog here, which onGetPoiSearchResult closes when the asynchronous result
	 * comes back. A radius of -1 and the shared page capacity are passed unchanged to the search
	 * option.
	 */
	private void searchNear(int pageNum) {
		showProgress(getResources().getString(R.string.loading));
        CldPoiNearSearchOption searchOption = new CldPoiNearSearchOption();
        searchOption.location.longitude = mCurrentPoint.x;
        searchOption.location.latitude = mCurrentPoint.y;
        searchOption.sortType = ProtCommon.SortType.SORT_BY_DEFAULT;
        searchOption.radius = -1;
        searchOption.pageNum = pageNum;
        searchOption.pageCapacity = CldPoiSearchUtil.getPagecapacity(); 
        searchOption.keyword = searchKey;
        searchOption.searchFrom = ProtSearch.SearchFrom.FROM_CATEGORY;
        CldPoiNearSearch.getInstance().searchNearby(searchOption);
	}

	@Override
	public void onPause(){
	    super.onPause();
	}
	
	@Override
	public void onStop() {
		CldLog.p("onStoponStop");
		super.onStop();
	}
	
	@Override
	protected boolean onReEnter() {
		// Registration is repeated on re-entry, not only in initControls, so that results reach
		// this fragment after returning to it.
		CldPoiNearSearch.getInstance().setPoiSearchListner(this);
		return super.onReEnter();
	}
	
	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected String getModeName() {
        return "N2.lay";
	}
	private class CMOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			// The shared handler sees every click first, and when it returns true the local switch
			// is skipped.
			if(CldModeUtils.onCommClickLandHandler(CldModeN1_H.this, widget.getId(), CldNvBaseEnv.getHpSysEnv(), getResources(), getApplication()))
				return;
			switch (widget.getId()) {
			case WIDGET_ID_BTN_BACK:
				HFModesManager.returnMode();
				break;
			// Ids base to base + 6 call searchNearHot with id minus base, which is the slot index.
			// Base + 7 opens the category mode instead of searching.
			case WIDGET_ID_BTN_CATEGORY:
				searchNearHot(0);
				break;
			case WIDGET_ID_BTN_CATEGORY + 1:
				searchNearHot(1);
				break;
			case WIDGET_ID_BTN_CATEGORY + 2:
				searchNearHot(2);
				break;
			case WIDGET_ID_BTN_CATEGORY + 3:
				searchNearHot(3);
				break;
			case WIDGET_ID_BTN_CATEGORY + 4:
				searchNearHot(4);
				break;
			case WIDGET_ID_BTN_CATEGORY + 5:
				searchNearHot(5);
				break;
			case WIDGET_ID_BTN_CATEGORY + 6:
				searchNearHot(6);
				break;
			case WIDGET_ID_BTN_CATEGORY + 7:
				HFModesManager.createMode(CldModeN11_H.class);
				break;
			}
		}
	}
	
	protected class CMOnTextChangedListener implements HFEditWidget.HFOnTextChangedInterface {
		@Override
		public void onTextChanged(HFEditWidget paramHFEditWidget,
				Editable paramEditable) {
			// The typed text replaces searchKey, so the next searchNear call uses it instead of
			// the last hot type.
			searchKey = paramHFEditWidget.getText().toString();
	        CldModeUtils.displayEditClear(edtSearch);
		}
	}
	
	private void showProgress(String msg) {
		// The cancel callback does nothing, so dismissing the dialog does not stop the search, and
		// its result still arrives later.
		CldProgress.showProgress(msg, new CldProgress.CldProgressListener() {
            @Override
            public void onCancel() {
            }
        });

	}

	/**
	 * Posts the toast to the UI thread. When called from onGetPoiSearchResult it is already on
	 * that thread, and Activity.runOnUiThread then runs it at once.
	 */
	private void promptSearch(final String msg) {
		this.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onGetPoiSearchResult(final int errorCode, final CldSearchResult result) {
		// The dialog is closed before the activity check, so it is dismissed even when the
		// fragment has already left its activity.
		CldProgress.cancelProgress();
		if(getActivity() == null){
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A nonzero errorCode gives the offline map message. A zero code with a null
				// result or an empty pois list gives the no-result toast. Any hit opens mode "B6"
				// without passing the result from here.
				if (errorCode != 0) {
					promptSearch(getResources().getString(R.string.common_network_offline_map));
					return;
				}
				if(null != result && result.pois.size() > 0){
					HFModesManager.createMode(CldNaviCtx.getClass("B6"));
				}else{
					Toast.makeText(getContext(), getResources().getString(R.string.searchnoresult), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
    
}
