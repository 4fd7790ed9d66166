/*
 * A POI search screen that searches by keyword within the district around a reference point. On
 * init, every button and the search box are bound to one shared click listener, the box may be
 * pre-filled from the "PoiName" extra, and the reference point is taken from the intent or the map
 * center before its district is looked up asynchronously. The search button or a voice result sets
 * searchKey and calls poiSearch, which shows a cancellable progress dialog and starts a city
 * search. The result comes back through onGetPoiSearchResult, which checks cancelSearch and then,
 * on the UI thread, saves history and opens the results according to the result type.
 */
package com.belbetra.cm.ui.port.mode;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.favorites.mode.CldModeM41;
import com.belbetra.cm.ui.search.mode.CldModeB5;
import com.belbetra.cm.ui.search.mode.CldModeS51;
import com.belbetra.cm.ui.search.util.CldPoiSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.speach.CldSpeachUtils;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiCitySearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.ols.module.search.parse.ProtSearch;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

public class CldModeS2H extends BaseHFModeFragment implements
        CldOnPoiSearchResultListener {

	/**
	 * Widget ids are the keys both for bindControl and for the switch in onClick, so each id must
	 * stay distinct.
	 */
	private final int WIDGET_ID_EDIT_SEARCH = 1;
	private final int WIDGET_ID_BTN_SEARCH = 2;
	private final int WIDGET_ID_BTN_LEFT = 3;
	private final int WIDGET_ID_BTN_VOICE = 4;
	private final int WIDGET_ID_BTN_MORE = 5;
	private final int WIDGET_ID_BTN_LOCATION = 6;
	private final int WIDGET_ID_BTN_PICK_POINT = 7;
	private final int WIDGET_ID_BTN_COLLECT = 8;
	private final int WIDGET_ID_BTN_HISTORY = 9;

	private HFEditWidget edtSearch;
	private OnControlClickLinstener mListener;
	
	/**
	 * Set by the search button or by voice input just before poiSearch; the result callback reads
	 * it again to save history and open the results.
	 */
	private String searchKey;
	/**
	 * Cleared at the start of each search and set by the progress dialog's cancel; while true, an
	 * arriving result is discarded.
	 */
	private boolean cancelSearch;
	HPDefine.HPWPoint mCurrentPoint = new HPDefine.HPWPoint();
	
	/**
	 * Default district used until getCurrentDistrict's callback replaces it; a search started
	 * before that callback arrives uses these values.
	 */
	private int districtId = 440300;
	private String districtName = "深圳市";
	
	@Override
	protected boolean onInit() {
		initControls();
		initData();
		return super.onInit();
	}

	@Override
	protected boolean initControls() {
		// mListener is assigned inside the first call, so every later bindControl reuses the same
		// listener instance.
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mListener = new OnControlClickLinstener());
		bindControl(WIDGET_ID_BTN_VOICE, "btnVoice", mListener);
		bindControl(WIDGET_ID_BTN_MORE, "btnMore", mListener);
		bindControl(WIDGET_ID_BTN_LOCATION, "btnLocation", mListener);
		bindControl(WIDGET_ID_BTN_PICK_POINT, "btnCollection", mListener);
		bindControl(WIDGET_ID_BTN_COLLECT, "btnPoint", mListener);
		bindControl(WIDGET_ID_BTN_HISTORY, "btnHistory", mListener);
		bindControl(WIDGET_ID_EDIT_SEARCH, "edtSearch", mListener);
		edtSearch = (HFEditWidget) findWidgetById(WIDGET_ID_EDIT_SEARCH);

		// 将传入的POI名称填入搜索框
		String name=getIntent().getStringExtra("PoiName");
		// True only when a non-empty name was passed in; it is handed to the search button's
		// binding as its last argument.
		boolean search = false;
		if(!TextUtils.isEmpty(name)){
			edtSearch.setText(name);
			search = true;
		}
		bindControl(WIDGET_ID_BTN_SEARCH, "btnConfirm", mListener,true,search);  //搜索功能
		// Because the field cannot take focus, a tap reaches the click listener, which opens
		// CldModeS1_H instead of allowing typing here.
		EditText editText=(EditText) edtSearch.getObject();  //输入框不可获取焦点
		editText.setFocusable(false); 
		// The hint follows the current search type from CldPoiSearchUtil; types 1 to 6 each have
		// their own hint, and any other value leaves the layout's hint unchanged.
		switch (CldPoiSearchUtil.getType()) {
			case 1:
				editText.setHint(getResources().getString(R.string.mode_m1_label_tips_started));
				break;
			case 2:
				editText.setHint(getResources().getString(R.string.mode_m1_label_tips_passed));
				break;
			case 3:
				editText.setHint(getResources().getString(R.string.mode_m1_label_tips_destination));
				break;
			case 4:
				editText.setHint(getResources().getString(R.string.mode_m1_label_tips_adress));
				break;
			case 5:
				editText.setHint(getResources().getString(R.string.mode_m1_label_tips_home));
				break;
			case 6:
				editText.setHint(getResources().getString(R.string.mode_m1_label_tips_company));
				break;
			default:
				break;
		}
		return false;
	}

    /**
     * Registers this screen as the search listener so that searchJustPOI results reach
     * onGetPoiSearchResult, then fixes the reference point that is used for both the district
     * lookup and the search location.
     */
    private void initData() {
    	// 设置搜索回调
        CldPoiSearch.getInstance().setPoiSearchListner(this);

        Intent intent = getIntent();
		int poiX = intent.getIntExtra("poiX", 0);
		int poiY = intent.getIntExtra("poiY", 0);
		// If either coordinate is zero, both are replaced: for example, poiX=5 and poiY=0 gives
		// the map center from getCenter(2) for x and y together.
		if (poiX == 0 || poiY == 0) {
			HPDefine.HPWPoint point = CldModeUtils.getCenter(2);
			poiX = (int) point.x;
			poiY = (int) point.y;
		}
		mCurrentPoint.x = poiX;
        mCurrentPoint.y = poiY;
        getCurrentDistrict();
    }

    /**
     * Registers again when the screen is re-entered, so the shared search instance delivers
     * results here after other modes have been shown.
     */
    @Override
    protected boolean onReEnter() {
        // 设置搜索回调
        CldPoiSearch.getInstance().setPoiSearchListner(this);
        return super.onReEnter();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    
    /**
     * Asynchronous lookup of the district that contains mCurrentPoint; the results only overwrite
     * districtId and districtName.
     */
    private void getCurrentDistrict() {
		CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_DISTRICT, mCurrentPoint, getContext(), false, new CldPositonInfos.PositionListener(){
			@Override
			public void onPositionCallBack(CldPositonInfos.PositionInfor infor, boolean b) {
				// A non-positive id leaves the previous district in place.
				if (infor.districtId <= 0) {
					return;
				}
				// getSingleDistrict is called once for each element: index 0 is read as the id and
				// index 1 as the name.
				districtId = (Integer) CldSearchUtils.getSingleDistrict(infor.districtId, 2)[0];
				districtName = (String) CldSearchUtils.getSingleDistrict(infor.districtId, 2)[1];
				CldLog.p("onPisitionCallBack districtId =" +districtId);
				CldLog.p("onPisitionCallBack districtName =" +districtName);
			}
		}, false, false);
	}
    
    // 发起搜索
    public void poiSearch(String key) {
    	// An empty key returns before the progress dialog is shown and before cancelSearch is
    	// reset.
    	if (TextUtils.isEmpty(key)) {
			return;
		}
    	CldStatisticUtils.startSearchInit();//开始统计时，初始化集合数据
    	cancelSearch = false;
        CldProgress.showProgress(R.string.search_loading, new CldProgress.CldProgressListener() {
            @Override
            public void onCancel() {
                cancelSearch = true;
            }
        });
        // 城市POI搜索
        CldPoiCitySearchOption searchParam = new CldPoiCitySearchOption();
        // A positive id sends the id as a string together with its full name; otherwise the
        // district name alone is used as the city.
        if (districtId > 0) {
            searchParam.city = districtId + "";
            searchParam.cityTX = CldSearchUtils.getDistrictFullName(districtId, false);
        } else {
            searchParam.city = districtName;
        }
        // x is sent as longitude and y as latitude; the search always requests the first page.
        searchParam.location.longitude = mCurrentPoint.x;
        searchParam.location.latitude = mCurrentPoint.y;
        searchParam.pageNum = 0;
        searchParam.pageCapacity = CldPoiSearchUtil.getPagecapacity();
        searchParam.keyword = key;
        searchParam.isRoutEnd = true;
        searchParam.searchPattern = SearchPattern.SEARCH_ONLINE_TO_OFFLINE;
        searchParam.searchFrom = ProtSearch.SearchFrom.FROM_INPUT;
		CldPoiSearch.getInstance().searchJustPOI(searchParam);
    }

    @Override
	public void onGetPoiSearchResult(final int errorCode, final CldSearchResult result) {
		// The progress dialog is closed first in every case, including cancelled searches and a
		// detached screen.
		CldProgress.cancelProgress();
        if (cancelSearch) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
		// poiList is never null: a missing result or a missing list becomes an empty list.
		final List<CldSearchSpec.CldPoiInfo> poiList =(result != null && result.pois!=null) ? result.pois : new ArrayList<CldSearchSpec.CldPoiInfo>();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	CldModeUtils.displayEditClear(edtSearch);
            	// A null result shows the network message when errorCode is non-zero, and the
            	// no-result message otherwise.
            	if (result == null) {
            		Toast.makeText(getContext(), getString(errorCode != 0 ? R.string.common_network_abnormal : R.string.searchnoresult), Toast.LENGTH_SHORT).show();
            		return;
            	}
            	switch (result.resultType) {
					case RESULT_SEARCH:
						if (errorCode != 0) {
							Toast.makeText(getContext(), getString(R.string.common_network_abnormal), Toast.LENGTH_SHORT).show();
							return;
						}
						// A hit saves searchKey to history and opens the results with an empty
						// district name and district 0.
						if (poiList.size()>0) {
							CldPoiSearchUtil.addSearchHistory(searchKey, null, "", null, null, false);
							CldPoiSearchUtil.getHSearchResult(getContext(), searchKey, "", 0);
						} else {
							Toast.makeText(getContext(), getString(R.string.searchnoresult), Toast.LENGTH_SHORT).show();
						}
						break;
					// The location case does not check errorCode; it opens the results for the
					// current district.
					case RESULT_LOCATION:
						CldPoiSearchUtil.addSearchHistory(searchKey, null, "", null, null, false);
						CldPoiSearchUtil.getHSearchResult(getContext(), searchKey, districtName, districtId);
						break;
					case RESULT_RGEO:
						List<CldSearchSpec.CldPoiInfo> tlist = new ArrayList<CldSearchSpec.CldPoiInfo>();
						// Only the first reverse-geocoded POI is saved; its routing point is the
						// first entry of routingLatLngs, or (0,0) when that list is empty, and its
						// address takes the place of the district name when the results are
						// opened.
						if(result.rgeo != null && result.rgeo.pois.size() > 0) {
							tlist.addAll(result.rgeo.pois);
							CldSearchSpec.CldPoiInfo info = result.rgeo.pois.get(0);
							String name = info.name;
							String address = info.address;
							String UID = info.uid;
							HPDefine.HPWPoint point = new HPDefine.HPWPoint();
							point.x = info.getX();
							point.y = info.getY();
							int x = 0, y = 0;
							if (info.routingLatLngs.size() > 0) {
								x = (int) info.routingLatLngs.get(0).longitude;
								y = (int) info.routingLatLngs.get(0).latitude;
							}
							HPDefine.HPWPoint rPoPoint = new HPDefine.HPWPoint();
							rPoPoint.x = x;
							rPoPoint.y = y;
							
							CldPoiSearchUtil.addSearchHistory(name, address, UID, point, rPoPoint, true);
							CldPoiSearchUtil.getHSearchResult(getContext(), searchKey, address, districtId);
						} else {
							Toast.makeText(getContext(), getString(R.string.searchnoresult), Toast.LENGTH_SHORT).show();
						}
						break;
					default:
						break;
				}
            }
        });
	}

	@Override
	protected String getModeName() {
		return "S2.lay";
	}
	
	/**
	 * Dispatches each click by widget id to navigation, voice input, location or search.
	 */
	class OnControlClickLinstener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
				case WIDGET_ID_BTN_LEFT:
					HFModesManager.returnMode();
					break;
				case WIDGET_ID_BTN_MORE:
					HFModesManager.addMode(CldModeF35.class);
					break;
				case WIDGET_ID_EDIT_SEARCH:
					HFModesManager.createMode(CldModeS1_H.class);
					break;
				case WIDGET_ID_BTN_SEARCH:
					// The key is read from the box text at the moment of the click, so the later
					// result callback refers to this value.
					searchKey = edtSearch.getText().toString();
					poiSearch(searchKey);
					break;
				case WIDGET_ID_BTN_VOICE:
					CldModeUtils.secondComeIn = true;
					// On success, the screen first returns to mode "S2", then fills the box and
					// searches only if it is still attached to an activity; cancel and failure do
					// nothing.
					CldSpeachUtils.createSpeachMode(new CldSpeachUtils.SpeachListener(){

						@Override
						public void onSuccess(String keyWord) {
							HFModesManager.returnToMode("S2");
							if (getActivity() == null) {
								return;
							}
							searchKey = keyWord;
							edtSearch.setText(searchKey);
							poiSearch(searchKey);
						}
						@Override
						public void onCancel() {
						}
			
						@Override
						public void onFailed() {
						}
					});
					break;
				case WIDGET_ID_BTN_LOCATION:
					CldPoiSearchUtil.getMyLocation();
					break;
				case WIDGET_ID_BTN_PICK_POINT:
					HFModesManager.createMode(CldModeB5.class,0);
					break;
				case WIDGET_ID_BTN_COLLECT:
					HFModesManager.createMode(CldModeM41.class);
					break;
				case WIDGET_ID_BTN_HISTORY:
					HFModesManager.createMode(CldModeS51.class,0);
					break;
				default:
					break;
			}
		}
	}
	@Override
	protected boolean initLayers() {
		return false;
	}
	

	
}
