/*
 * Shows the fallback screen when a POI search finds nothing, offering suggested cities, corrected
 * keywords or offline area options, and re-runs the search from whichever entry the user picks.
 * onInit reads the keyword and shared search option from the CldPoiSearch singleton, builds the
 * views, registers this fragment as the result listener, and then fills the suggestion list in
 * searchNoResult. A tap on a row goes to MyItemClikListener, which edits the shared option through
 * poiSearch and starts a new search. The answer arrives in onGetPoiSearchResult, which either
 * opens a result mode or calls searchNoResult again to rebuild the list in place. citySuggestsList
 * keeps every city suggestion, while the adapter holds only the rows shown so far, which grow one
 * page at a time as the list is scrolled.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldAUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.ui.search.util.SearchSuggestionAdapter;
import com.belbetra.cm.ui.view.TitleHoverView;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.model.SearchType;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.ols.module.search.parse.ProtSearch;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for mode "S11" that is both the POI search result listener and the click handler for
 * the two add-location rows; its state (searchKey, poiSearchOption, paging counters) persists
 * across repeated searches while the screen stays open.
 */
public class CldModeS11 extends BaseHFModeFragment implements CldOnPoiSearchResultListener,View.OnClickListener{

    private HFLayerWidget layMode;
    private final int WIDGET_ID_BTN_RETURN = 1;
    private final int WIDGET_ID_BTN_CLOSE = 2;
    private final int WIDGET_ID_BTN_OTHER = 3;
    private final int WIDGET_ID_BTN_NEW = 4;
    private String searchKey = "";
    /**
     * Set to 1 from the "istmcanswer" intent extra, and also by searchNoResult when the keyword
     * contains any of its listed substrings.
     */
    private int mEnterTpye = 0;// /是否是tmc回答进入
    private SearchType currentSearchType = SearchType.OFFLINE; // /默认离线
    private TitleHoverView mTitleHoverView;
    private ListView mLv;
    private RelativeLayout mRlNoResult,mRlSuggestList,mRlAddLocation,mRlListAddLocation;
    private SearchSuggestionAdapter adapter;
    /**
     * Ceiling of citySuggestsList.size() / pageCapacity, recomputed on each call to
     * addCitySuggests.
     */
    int pageCount = 0;
    /**
     * Number of pages now shown; searchNoResult resets it to 1 and the scroll listener adds one
     * per load.
     */
    int currentPage = 0;
    int pageCapacity = 20;
    /**
     * Full list of city suggestions copied from the last search result; the adapter gets a prefix
     * of it whose length depends on currentPage.
     */
    List<ProtSearch.CitySuggestion> citySuggestsList = new ArrayList<ProtSearch.CitySuggestion>();
    List<String> advicesList = new ArrayList<String>();
    /**
     * Points at the option object taken from the CldPoiSearch singleton, so changes made in
     * poiSearch alter the option that search() then receives.
     */
    private CldPoiSearchOption poiSearchOption = null;
    
    @Override
    protected boolean onInit() {
        // Keyword and option come from the singleton first; checkIsTMCEnter, which runs next, may
        // replace searchKey with the intent's "searchword".
        if(CldPoiSearch.getInstance().getPoiSearchOption() != null)
        {
            searchKey = CldPoiSearch.getInstance().getPoiSearchOption().keyword;
            poiSearchOption = CldPoiSearch.getInstance().getPoiSearchOption();
        }
        checkIsTMCEnter();
        // Must run before displayPoiInfor and searchNoResult, because both use mTitleHoverView,
        // mLv and the layouts that initControls looks up.
        initControls();
        // Registered before any search starts so that searches launched from this screen report
        // back to onGetPoiSearchResult.
        CldPoiSearch.getInstance().setPoiSearchListner(this);
        displayPoiInfor();
        searchNoResult();
        return super.onInit();
    }
    @Override
    protected boolean onReEnter() {
        // Registers again on return to this mode so new search results reach this fragment's
        // onGetPoiSearchResult once more.
        CldPoiSearch.getInstance().setPoiSearchListner(this);
        return super.onReEnter();
    }

    /**
     * 判断是否是从tmc回答进入的
     */
    private void checkIsTMCEnter() {
        // An extra that is absent gives 0, which leaves mEnterTpye at 0 and searchKey as it was.
        Intent intent = getIntent();
        mEnterTpye = intent.getIntExtra("istmcanswer", 0);
        if (mEnterTpye == 1) {
            searchKey = intent.getStringExtra("searchword");
        }
    }
    @Override
    protected boolean initControls() {
        // The no-result view is inflated straight into the "Mode_Layer" layer, and every child
        // view is looked up from that inflated tree.
        layMode = getLayer("Mode_Layer");
                
        View mSlipTipView = View.inflate(getActivity(),
                R.layout.view_search_no_result, layMode);
        mTitleHoverView = (TitleHoverView) mSlipTipView.findViewById(R.id.title_view_search_no_result);
        mRlSuggestList = (RelativeLayout) mSlipTipView.findViewById(R.id.rl_search_suggestion_list);
        mRlNoResult = (RelativeLayout) mSlipTipView.findViewById(R.id.rl_search_no_result);
        mRlAddLocation = (RelativeLayout) mSlipTipView.findViewById(R.id.rl_add_location);
        mRlListAddLocation = (RelativeLayout) mSlipTipView.findViewById(R.id.rl_list_add_location);
        mLv = (ListView) mSlipTipView.findViewById(R.id.lv_search_list);
        mTitleHoverView.setListener(new TitleHoverView.TitleViewHoverListener() {
            @Override
            public boolean back() {
                // All four title actions except close use the same fallback order: return to mode
                // S1 if it exists, else S2, else pop the current mode and call
                // CldAUtil.clickSearch.
                if (HFModesManager.getMapMode().isExistFragment(
                        "S1")) {
                    HFModesManager.returnToMode("S1");
                } else if (HFModesManager.getMapMode().isExistFragment(
                        "S2")) {
                    HFModesManager.returnToMode("S2");
                } else {
                    HFModesManager.returnMode();
                    CldAUtil.clickSearch();
                }
                return true;
            }

            @Override
            public boolean speech() {
                if (HFModesManager.getMapMode().isExistFragment("S1")) {
                    
                    HFModesManager.returnToMode("S1");
                }else if (HFModesManager.getMapMode().isExistFragment("S2")) {
                    
                    HFModesManager.returnToMode("S2");
                    
                }else{
                    
                    HFModesManager.returnMode();
                    CldAUtil.clickSearch();
                }
                // After navigating back, sends message 2268 with no payload.
                HFModesManager.sendMessage(null,
                        2268, null, null);
                return true;
            }

            @Override
            public boolean close() {
                // Hides the layer and then leaves the mode, with no return to S1 or S2.
                CldModeUtils.hideALayer();
                HFModesManager.exitMode();
                return true;
            }

            @Override
            public boolean clickText(String keyword) {
                if (HFModesManager.getMapMode().isExistFragment("S1")) {
                    
                    HFModesManager.returnToMode("S1");
                }else if (HFModesManager.getMapMode().isExistFragment("S2")) {
                    
                    HFModesManager.returnToMode("S2");
                    
                }else{
                    
                    HFModesManager.returnMode();
                    CldAUtil.clickSearch();
                }
                // The tapped keyword travels as the payload of message 2267 to the screen that was
                // returned to.
                HFModesManager.sendMessage(null,
                        2267, keyword, null);
                return true;
            }
        });
        
        // Both panels start hidden; searchNoResult later decides which of them to show.
        mRlNoResult.setVisibility(View.INVISIBLE);
        mRlSuggestList.setVisibility(View.INVISIBLE);
        
        // mRlNoResult gets this listener too, but onClick acts only on the two add-location ids.
        mRlNoResult.setOnClickListener(this);
        mRlAddLocation.setOnClickListener(this);
        mRlListAddLocation.setOnClickListener(this);
        
        // Runs once after the first layout pass and sets the bottom margin of both panels to the
        // status bar height.
        mRlSuggestList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
           
            @Override
            public void onGlobalLayout() {

                int bottomY = CldModeUtils.getStatusBarHeight() ;
                
                RelativeLayout.LayoutParams mLayParams = (RelativeLayout.LayoutParams) mRlNoResult.getLayoutParams();
                mLayParams.bottomMargin= bottomY ;
                mRlNoResult.setLayoutParams(mLayParams);
                
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mRlSuggestList.getLayoutParams();
                lp.bottomMargin= bottomY ;
                mRlSuggestList.setLayoutParams(lp);
                
                // removeOnGlobalLayoutListener exists only from API 16, so older devices use the
                // deprecated removeGlobalOnLayoutListener; either call stops this from running on
                // later layouts.
                if(Build.VERSION.SDK_INT < 16) {
                    
                    mRlSuggestList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    
                    mRlSuggestList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                
            }
        });
        
          return true;
    }

    /**
     * Rebuilds the suggestion list from the singleton's current search result; it runs at init and
     * again whenever a new search comes back empty, so it must reset earlier adapter content.
     */
    private void searchNoResult() {
        CldLog.i("S11", "searchNoResult");
        mTitleHoverView.setTitle(searchKey);
        // Any one of the listed substrings in a non-empty keyword sets mEnterTpye to 1.
        if (!TextUtils.isEmpty(searchKey)
                && (searchKey.contains("路况") || searchKey.contains("堵") || searchKey.contains("堵车")
                        || searchKey.contains("好走") || searchKey.contains("塞车")
                        || searchKey.contains("塞吗") || searchKey.contains("情况"))) {
            mEnterTpye = 1;
        }
        mRlSuggestList.setVisibility(View.VISIBLE);
        // The adapter and its list listeners are created only once; on later calls the existing
        // adapter's lists are cleared so the rows from the last search don't remain.
        if(adapter == null){
            adapter = new SearchSuggestionAdapter(getActivity());
            mLv.setOnItemClickListener(new MyItemClikListener());
            mLv.setOnScrollListener(new AbsListView.OnScrollListener() {
                
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    CldLog.i("ScrollListener", "onScrollStateChanged--scrollState--" + scrollState);
                    // Loads the next page only when scrolling has stopped, the last visible
                    // position plus one equals the item count (for example, position 20 of 21
                    // rows), and the adapter reports more rows.
                    if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mLv.getLastVisiblePosition() + 1 == mLv.getCount() && adapter.isHasMore()){//真正的滚到底需要  对最后一个可见元素进行判断+1 和 数量相等 同时可见item所在索引的那栏  是 adapter的加载更多的item
                        CldLog.i("ScrollListener", "onScrollStateChanged--加载更多");
                        currentPage++;
                        addCitySuggests();
                    } 
                }
                
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
                    //visibleItemCount可见item总的数量  firstVisibleItem表示 第一个完全显示出来的Item
                    //totalItemCount表示item中所有存在的  包括没显示出来的
                    CldLog.i("ScrollListener", "onScroll--totalItemCount--" + totalItemCount + "--firstVisibleItem--" + firstVisibleItem + "--visibleItemCount--" + visibleItemCount);
                }
            });
        }else{
            adapter.getSuggestionsList().clear();
            adapter.getAdvicesList().clear();
            adapter.notifyDataSetChanged();
        }
        // Offline branch, taken only with no network and an offline search type; it shows fixed
        // options instead of server suggestions and returns early.
        if(!CldPhoneNet.isNetConnected()  && CldPoiSearch.getInstance().getCurrentSearchType()!=null && CldPoiSearch.getInstance().getCurrentSearchType() == SearchType.OFFLINE){//离线的
            //区域推荐
            adapter.setType(3);//设置adapter新类型
            mRlListAddLocation.setVisibility(View.GONE);
            List<String> advices = adapter.getAdvicesList();
            // The list becomes [searchKey, "连接网络"]; a district name is then put at index 0, which
            // moves these rows to positions 1 and 2, as used by case 3 of the item click handler.
            advices.add(searchKey);
            advices.add("连接网络");
            if(TextUtils.isEmpty(CldPoiSearch.getInstance().getPoiSearchOption().city)){
                
                HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
                
                // Uses the search option's location only when both coordinates are non-zero;
                // otherwise it uses the point from CldModeUtils.getCenter(2). Both values are
                // truncated to int.
                if(poiSearchOption != null && poiSearchOption.location.longitude != 0 &&  poiSearchOption.location.latitude != 0){

                    wPoint.x = (int)poiSearchOption.location.longitude;
                    wPoint.y = (int)poiSearchOption.location.latitude;
                    
                }else{
                    
                    HPDefine.HPWPoint point = CldModeUtils.getCenter(2);
                    wPoint.x = (int) point.x;
                    wPoint.y = (int) point.y;
                }
                
                CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_DISTRICT, wPoint,
                        getContext(), false, new CldPositonInfos.PositionListener() {
                            
                            @Override
                            public void onPositionCallBack(final CldPositonInfos.PositionInfor mPositionInfor, boolean isOffLine) {
                                // The callback returns early if the fragment has left its
                                // activity, and no row is added when districtId is 0 or below.
                                if(getActivity()!=null){
                                    
                                    if(mPositionInfor.districtId > 0){
                                        // The row is added and the adapter notified on the UI
                                        // thread, since the position callback may arrive on
                                        // another thread.
                                        getActivity().runOnUiThread(new Runnable() {
                                            
                                            @Override
                                            public void run() {
                                                String sub_distinct_name = (String) CldSearchUtils
                                                        .getSingleDistrict(mPositionInfor.districtId, 2)[1];
                                                adapter.getAdvicesList().add(0,sub_distinct_name);
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                }
                            }
                        }, false, false);
            }else{
                
                // The search option's city string is used as the first row as it stands, with no
                // district lookup.
                String sub_distinct_name = CldPoiSearch.getInstance().getPoiSearchOption().city;
                adapter.getAdvicesList().add(0,sub_distinct_name);
                
                adapter.notifyDataSetChanged();
                
            }
            mLv.setAdapter(adapter);
            return;
        }
        // Picks which advice group to display: RESULT_LOCATION selects location advices, while
        // RESULT_SEARCH and every other result type select correction advices.
        ProtSearch.AdviceType  searchType = ProtSearch.AdviceType.ADVICE_CORRECT;
        switch (CldPoiSearch.getInstance().getSearchResult().resultType) {
            case RESULT_SEARCH:
                searchType = ProtSearch.AdviceType.ADVICE_CORRECT;
                break;
            case RESULT_LOCATION:
                searchType = ProtSearch.AdviceType.ADVICE_LOCATION;
                break;
            default:
                break;
        }
        advicesList.clear();
        citySuggestsList.clear();
        // The server's city suggestions are copied into citySuggestsList; a null list leaves it
        // empty.
        List<ProtSearch.CitySuggestion> citySuggestion = CldPoiSearch.getInstance().getSearchResult().city_suggestion;
        if(citySuggestion != null){
            citySuggestsList.addAll(citySuggestion);
        }
        List<ProtSearch.QueryAdvice> advices = CldPoiSearch.getInstance().getSearchResult().advices;
        // Keeps only non-empty advice strings from the groups whose type matches searchType, in
        // their original order.
        for (int i = 0; i < advices.size(); i++) {
            ProtSearch.QueryAdvice adv1 = advices.get(i);
            if (advices.get(i).type == searchType) {
                for (int j = 0; j < adv1.advice.size(); j++) {
                    if(!TextUtils.isEmpty(adv1.advice.get(j))){
                        advicesList.add(adv1.advice.get(j));
                    }
                }
            }
        }
        currentPage = 1;
        if (citySuggestsList != null ) {
            // The adapter is given the total city count, while its suggestion list holds only the
            // current page.
            adapter.setCitys(citySuggestsList.size());
        }

        // Adapter type codes: 0 is advices plus cities, 1 is cities only, 2 is advices only, and 3
        // (set above) is offline. The item click handler maps row positions based on this code.
        if (citySuggestsList != null  && citySuggestsList.size() > 0 && advicesList != null && advicesList.size() > 0) {
            //走到这个位置，说明城市推选和advice都有内容
            adapter.setType(0);
            adapter.getAdvicesList().addAll(advicesList);
            addCitySuggests();
        }else if(citySuggestsList != null  && citySuggestsList.size() > 0){
            //走到这个位置，说明城市推选有，advice没有
            adapter.setType(1);
            addCitySuggests();
            
        }else if(advicesList != null && advicesList.size() > 0){
            //城市推荐没有，advice有
            adapter.setType(2);
            // A header row goes in at index 0, so advice rows begin at position 1 and case 2 of
            // the click handler skips position 0.
            adapter.getAdvicesList().add("您是不是在找");
            adapter.getAdvicesList().addAll(advicesList);
        }else{//都没有
            
            // With neither cities nor advices, the suggestion panel is hidden and the no-result
            // panel is shown in its place.
            mRlSuggestList.setVisibility(View.INVISIBLE);
            mRlNoResult.setVisibility(View.VISIBLE);
            
        }
        mLv.setAdapter(adapter);
        // Re-reads the option from the singleton so that poiSearch later edits the option the
        // singleton holds now.
        poiSearchOption = CldPoiSearch.getInstance().getPoiSearchOption();
    }

    
    /**
     * Shows the first currentPage * pageCapacity suggestions, capped at the total, and tells the
     * adapter whether more remain. With 45 suggestions: page 1 shows 20, page 2 shows 40, and page
     * 3 finds 60 >= 45 and shows all 45 with hasMore false.
     */
    private void addCitySuggests() {

        
        int totalInstance = citySuggestsList.size();
        pageCount = totalInstance % pageCapacity == 0 ? totalInstance / pageCapacity
                : totalInstance / pageCapacity + 1;
        boolean hasMore = true;
        // hasMore is false once the requested pages cover the whole list, so the subList end index
        // never goes past the list size.
        if (currentPage * pageCapacity >= totalInstance) {
            hasMore = false;
        }
        adapter.setHasMore(hasMore);
        int current_instance;
        if (hasMore) {
            current_instance = currentPage * pageCapacity;
        }else{
            current_instance = totalInstance;
        }
        // The visible slice replaces the adapter's list outright instead of being appended, so
        // each load rebuilds the list from index 0.
        adapter.getSuggestionsList().clear();
        adapter.getSuggestionsList().addAll(citySuggestsList.subList(0, current_instance));
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Changes the shared search option in place and starts a new search; the result comes back
     * through onGetPoiSearchResult. type is written to pageNum, and a non-empty key replaces both
     * searchKey and the option's keyword.
     */
    public void poiSearch(int type, String key, int districtCode,
            String cityName, SearchPattern searchType) {
        showProgress(getResources().getString(R.string.loading));
        // If the option was never set, it is taken from the singleton here; any later dereference
        // assumes the singleton holds one.
        if (poiSearchOption == null) {
            poiSearchOption = CldPoiSearch.getInstance().getPoiSearchOption();
        }
        if (!TextUtils.isEmpty(key)) {
            searchKey = key;
            poiSearchOption.keyword = searchKey;
        }
        poiSearchOption.pageNum = type;
        poiSearchOption.searchTXData = true;
        // A positive districtCode takes priority over cityName; both set a city-suggestion search
        // with noJump and use the value for city and cityTX (for example, adcode 110000 becomes
        // the string "110000").
        if (districtCode > 0) {
            poiSearchOption.searchFrom = ProtSearch.SearchFrom.FROM_CITY_SUGGESTION;
            poiSearchOption.noJump = true;
            poiSearchOption.city = districtCode + "";
            poiSearchOption.cityTX = districtCode + "";
        } else if (!TextUtils.isEmpty(cityName)) {
            poiSearchOption.searchFrom = ProtSearch.SearchFrom.FROM_CITY_SUGGESTION;
            poiSearchOption.noJump = true;
            poiSearchOption.city = cityName;
            poiSearchOption.cityTX = cityName;
        } else {// 用正常的搜索词进行的搜索
            poiSearchOption.searchFrom = ProtSearch.SearchFrom.FROM_ADVICE_CORRECT;
            poiSearchOption.noJump = false;
            poiSearchOption.city = "";
        }
        // A null pattern leaves the option's existing searchPattern unchanged.
        if (searchType != null) {
            poiSearchOption.searchPattern = searchType;
        }
        CldPoiSearch.getInstance().search(poiSearchOption);
    }
    
    /**
     * Shows a progress dialog whose cancel callback does nothing; onGetPoiSearchResult dismisses
     * it.
     */
    private void showProgress(String str) {
        CldProgress.showProgress(str,
                new CldProgress.CldProgressListener() {
                    
                    @Override
                    public void onCancel() {
                        
                        
                    }
                });
    }
    @Override
    protected boolean onUpdate() {
       
        
        return super.onUpdate();
    }
    private void displayPoiInfor() {
        // 显示搜索的关键词
        mTitleHoverView.setTitle(searchKey);
    }
    /**
     * Handles the outcome of a search started from this screen; it dismisses the progress dialog
     * at once and then does all view and mode work on the UI thread.
     */
    @Override
    public void onGetPoiSearchResult(final int responseCode, final CldSearchResult result) {
        CldLog.i("S11", "onGetPoiSearchResult");
        CldProgress.cancelProgress();
        // Once the fragment has left its activity, the result is dropped after the dialog is
        // dismissed.
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                
                // Only online searches with a negative response code end in a network error toast;
                // in any other case the result object is read below.
                if(CldPoiSearch.getInstance().getPoiSearchOption().searchPattern == SearchPattern.SEARCH_ONLINE
                        &&responseCode < 0){
                    
                    Toast.makeText(getContext(),
                            getResources().getString(R.string.common_network_abnormal),
                            Toast.LENGTH_SHORT).show();
                    
                    return;
                }
                int searchResultNum = result.pois.size();
                int busSearchResultNum = 0; 
                // Bus lines are counted only when a bus result exists and contains at least one
                // line; otherwise the count stays 0.
                if(result.busLineResult != null && result.busLineResult.buslines.size() > 0)
                {
                    busSearchResultNum = result.busLineResult.buslines.size(); 
                }
                switch (result.resultType) {
                    case RESULT_SEARCH:
                        
                        // Nothing was found, so the suggestion list is rebuilt from the
                        // singleton's current result and this screen stays open.
                        if(searchResultNum <= 0 && busSearchResultNum <= 0){
                            
                            Toast.makeText(getContext(),
                                    getResources().getString(R.string.searchnoresult),
                                    Toast.LENGTH_SHORT).show();
                            searchNoResult();
                            break;
                            
                        }else if(searchResultNum == 1 && busSearchResultNum == 0) {//搜到一个poi 添加到历史记录
                            
                            String name = result.pois.get(0).name;
                            String address = result.pois.get(0).address;
                            String uuid = result.pois.get(0).uid;
                            HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
                            wPoint.x = result.pois.get(0).getX();
                            wPoint.y = result.pois.get(0).getY();
                            int fromX = 0;
                            int fromY = 0;
                            
                            if (result.pois.size() > 0&& result.pois.get(0).routingLatLngs.size()>0) {
                                
                                fromX = (int) result.pois.get(0).routingLatLngs.get(0).longitude;
                                fromY = (int) result.pois.get(0).routingLatLngs.get(0).latitude;
                                
                            } else {
                                
                                fromX = 0;
                                fromY = 0;
                                
                            }

                            HPDefine.HPWPoint sPoint = new HPDefine.HPWPoint();
                            sPoint.x = fromX;
                            sPoint.y = fromY;
                            
                            CldPoiSearchUtil.addSearchHistory(name, address, uuid, wPoint, sPoint,true);
                            
                        }else{
                            
                            // Several results, or bus lines: only the keyword is saved to history.
                            CldPoiSearchUtil.addSearchHistory(searchKey, null, "", null, null, false);
                            
                        }
                        
                        // When a POI-selection listener is set, this screen is picking a point, so
                        // the results go to CldModeF4 instead of the usual detail or list screens.
                        if (CldPoiSearchUtil.getmPoiSelectedListner() != null) {
                            
                            Intent intent = new Intent();
                            intent.putExtra("searchType", 0);
                            HFModesManager.addMode(intent, 0, 6,
                                    CldModeF4.class, false);
                            
                        }else{
                            
                            // A single POI opens the CldModeP1 detail screen with that POI; other
                            // counts open the CldModeB1 list. Both pop this mode first and use the
                            // tag "B1".
                            if(searchResultNum == 1  && busSearchResultNum == 0){
                                Intent intent = new Intent();
                                intent.setClass(getContext(),
                                        CldModeP1.class);
                                intent.putExtra("poiInfo",
                                        result.pois.get(0));
                                intent.putExtra("searchType", 0);// 搜索
                                intent.putExtra("isDetail", false);
                                HFModesManager.returnMode(true);
                                HFModesManager.createMode(intent, 0,
                                        "B1");
                            }else{
                                Intent intent = new Intent();
                                intent.putExtra("searchType", 0);// 搜索

                                intent.setClass(getContext(),
                                        CldModeB1.class);
                                HFModesManager.returnMode(true);
                                HFModesManager.createMode(intent, 0,
                                        "B1");
                            }
                            
                        }
                        
                        break;
                    case RESULT_LOCATION:
                        // A location result without geoInfo is handled the same way as an empty
                        // search: a toast, then the suggestions are rebuilt.
                        if (result.geoInfo == null) {
                            Toast.makeText(getContext(),
                                    getResources().getString(R.string.searchnoresult),
                                    Toast.LENGTH_SHORT).show();
                            searchNoResult();
                            return;
                        }
                        if (CldPoiSearchUtil.getmPoiSelectedListner() != null) {

                            int coord[] = new int[2];
                            coord[0] = (int) result.geoInfo.location.longitude;
                            coord[1] = (int) result.geoInfo.location.latitude;

                            HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
                            wPoint.x = coord[0];
                            wPoint.y = coord[1];
                            // The selected point's name joins province, city and district with no
                            // separator; the coordinates are truncated to int.
                            String name = result.geoInfo.pcd.province
                                    + result.geoInfo.pcd.city
                                    + result.geoInfo.pcd.district;
                            PoiSelectedBean selectedPoi = new PoiSelectedBean();
                            selectedPoi.setPoiName(name);
                            selectedPoi.setDistrictName("");
                            selectedPoi.setPoiX((int) wPoint.x);
                            selectedPoi.setPoiY((int) wPoint.y);
                            CldPoiSearchUtil.selectedPoi(selectedPoi);

                        } else {

                            // Without a selection listener, the keyword is saved to history, this
                            // mode is closed, and message 2086 sends the singleton's search
                            // result.
                            CldPoiSearchUtil.addSearchHistory(searchKey, null, "",null, null, false);
                            // 获取点：直接关闭界面 返回到主视界面
                            HFModesManager.exitMode();
                            HFModesManager.sendMessage(null,
                                            2086,
                                            CldPoiSearch.getInstance().getSearchResult(), null);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }
   

    /**
     * Turns a tapped row position into a new search. The mapping depends on the adapter type code
     * set in searchNoResult, because header rows shift the positions.
     */
    class MyItemClikListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            //将搜索对象的suggestion城市和advice清空
            if(CldPoiSearch.getInstance().getSearchResult().city_suggestion != null){
                CldPoiSearch.getInstance().getSearchResult().city_suggestion.clear();
            }
            if(CldPoiSearch.getInstance().getSearchResult().advices != null){
                CldPoiSearch.getInstance().getSearchResult().advices.clear();
            }
            String key;
            switch (adapter.getType()) {
                case 0:         
                    // Positions below the advice count are advice rows. Higher positions are
                    // cities, offset by one more row: with 3 advices, position 5 maps to
                    // suggestion index 1. Position 3 matches neither test and starts no search.
                    if (position < adapter.getAdvicesList().size()) {//advice的点击
                        key = adapter.getAdvicesList().get(position);
                        poiSearch(0, key, 0,"",
                                SearchPattern.SEARCH_ONLINE);
                    } else if(position > adapter.getAdvicesList().size()){//地名的点击
                        
                        ProtSearch.CitySuggestion  citySuggestion = adapter.getSuggestionsList().get(
                                position - adapter.getAdvicesList().size() - 1);
                        CldLog.i("click", "citySuggestion.getAdcode()=" + citySuggestion.adcode);
                        CldLog.i("click", "citySuggestion.getName()=" + citySuggestion.name);
                        poiSearch(0, "", citySuggestion.adcode, citySuggestion.name,
                                SearchPattern.SEARCH_ONLINE);
                    }
                    break;
                case 1:
                    //城市的点击
                    if(position != 0){
                        
                        ProtSearch.CitySuggestion  citySuggestion = adapter.getSuggestionsList().get(position - 1);
                        CldLog.i("click", "citySuggestion.getAdcode()=" + citySuggestion.adcode);
                        CldLog.i("click", "citySuggestion.getName()=" + citySuggestion.name);
                        poiSearch(0, "",citySuggestion.adcode,citySuggestion.name,
                                SearchPattern.SEARCH_ONLINE);
                    }
                    break;
                case 2:
                    // Position 0 is the "您是不是在找" header; advice rows sit at their list index, so
                    // position is used as the index directly.
                    if(position != 0){
                        
                        key = adapter.getAdvicesList().get(position);
                        poiSearch(0, key, 0,"",
                                SearchPattern.SEARCH_ONLINE);
                    }
                    break;
                case 3:
                    // In offline mode, position 1 opens the S8 area picker and position 2 opens
                    // the system settings screen.
                    if(position == 1){
                        
                        CldProgress.showProgress();
                        // The district listener is registered before mode S8 is created, so a
                        // district picked there arrives in this callback.
                        CldPoiSearchUtil.setPoiSelectedDistrictListner(new CldPoiSearchUtil.PoiSelectedDistrictListner() {
                            
                            @Override
                            public void onPoiselected(HPPOISearchAPI.HPPSDistrictInfo info) {
                                
                                // Runs an offline search in the chosen district and then clears
                                // the listener, so the callback fires only once.
                                poiSearch(0, "",(int) info.ID, info.Name,
                                        SearchPattern.SEARCH_OFFLINE);
                                CldPoiSearchUtil.setPoiSelectedDistrictListner(null);
                                Intent mIntent = getIntent();
                                String searchMode;
                                // With no intent, the search mode defaults to "S2"; any value
                                // other than "S2" returns to S1 when a POI-selection listener is
                                // set.
                                if(mIntent!=null){
                                    searchMode = mIntent.getStringExtra("searchMode");
                                }else{
                                    searchMode = "S2";
                                }
                                if(CldPoiSearchUtil.getmPoiSelectedListner()!=null){
                                    
                                    if(searchMode.equals("S2")){
                                        
                                        HFModesManager.returnToMode("S2");
                                    }else{
                                        
                                        HFModesManager.returnToMode("S1");
                                        
                                    }
                                }else{
                                    
                                    HFModesManager.returnMode();
                                }
                                
                            }
                        });
                        
                        Intent intent = new Intent(HFModesManager.getMapMode(), CldModeS8.class);
                        
                        // Passes the adapter's current search area to S8 through the "searchArea"
                        // extra.
                        intent.putExtra("searchArea", adapter.getCurrentSearchArea());
                        HFModesManager.createMode(intent, 0, "S8");
                        
                    }else if(position == 2){
                        
                        Intent mLocalIntent= new Intent("android.settings.SETTINGS");
                        startActivity(mLocalIntent);
                    }
                    break;
            }
        }
        
    }
    @Override
    public void onClick(View arg0) {
        // Only the two add-location rows act; they open a feedback page carrying the current
        // keyword.
        int viewId = arg0.getId();
        if (viewId == R.id.rl_add_location || viewId == R.id.rl_list_add_location) {
            CldFeedbackUtils.createFeedback_Searchpage(searchKey);
        }
    }
    
    @Override
    protected void resetLayout() {
        super.resetLayout();
    }
    @Override
    protected String getModeName() {
        // Name of the layout resource this mode loads through the base fragment.
        return "S11.lay";
    }
    @Override
    protected boolean initLayers() {
        return false;
    }
}
