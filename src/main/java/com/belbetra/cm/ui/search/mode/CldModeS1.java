/*
 * Runs the search screen as one mode fragment: typed text, voice input, history rows, hot words
 * and suggestions all end up in a keyword search, a nearby search or a direct single-POI lookup.
 * Each keystroke goes through MyHandler into dealHandlder, which merges matching history entries
 * with online suggestions in the associate list. Results come back through onGetPoiSearchResult
 * and are routed by result type to a result mode, a bus line detail, the route endpoint flow in
 * selectRoute, or the no-result district picker. mSearchKey, mSearchContent and selectPoiType hold
 * state across these asynchronous callbacks. A non-empty mSearchContent marks a search whose
 * outcome should be spoken, and it is cleared once feedback is given.
 */
package com.belbetra.cm.ui.search.mode;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.emode.CldEModeActivity;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.favorites.mode.CldModeM4;
import com.belbetra.cm.ui.favorites.mode.CldModeM46;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.route.util.CldSearchBusLineUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldBuslineSearchUtil;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil.PoiSelectedDistrictListner;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil.PoiSelectedListner;
import com.belbetra.cm.ui.search.util.CldSearchTypeGridViewAdapter;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.ui.search.util.SearchHistoryBean;
import com.belbetra.cm.ui.view.CldSearchGridView;
import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldProgress.CldProgressListener;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.control.CldPromptDialog.PromptDialogListener;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.cm.util.setting.CldComAddressUtil;
import com.belbetra.cm.util.setting.CldComAddressUtil.ClickComAdressListener;
import com.belbetra.cm.util.speach.CldSpeachUtils;
import com.belbetra.cm.util.speach.CldSpeachUtils.SpeachListener;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.model.LatLngBounds;
import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.api.CldOnBuslineSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldOnGetGeoCoderResultListener;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldOnSuggestSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.api.CldPoiSearchOption;
import com.belbetra.mapapi.search.app.api.CldReverseGeoCodeOption;
import com.belbetra.mapapi.search.app.api.CldSuggestSearchOption;
import com.belbetra.mapapi.search.app.model.CldBuslineResult;
import com.belbetra.mapapi.search.app.model.CldGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldProtSearch.CldRoutingResult;
import com.belbetra.mapapi.search.app.model.CldReverseGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldSearchGeo.CldGeoInfo;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldBusLine;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.mapapi.search.app.model.CldSuggestionResult;
import com.belbetra.mapapi.search.busline.BusLineDetailSearchOption;
import com.belbetra.mapapi.search.busline.CldBuslineSearch;
import com.belbetra.mapapi.search.exception.IllegalSearchArgumentException;
import com.belbetra.mapapi.search.geocode.CldGeoCoder;
import com.belbetra.mapapi.search.suggest.CldSuggestSearch;
import com.belbetra.nv.api.hotword.CldHotWordUtil;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.nv.sound.CldVoiceApi;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtCommon.RoutingType;
import com.belbetra.ols.module.search.parse.ProtSearch.SearchFrom;
import com.belbetra.ols.module.search.parse.ProtSearch.SearchResultType;
import com.belbetra.utils.CldTask;

import hmi.packages.HPDefine.HPLRect;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPPOISearchAPI.HPPSDistrictInfo;
import hmi.packages.HPPOISearchAPI.HPPSGetNearestInfoInterface;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment registers itself with the shared POI and nearby searchers, so their results arrive
 * in onGetPoiSearchResult. The bus line interface method here has an empty body. Bus line details
 * are delivered through the separate listener that getBuslineDetail installs.
 */
public class CldModeS1 extends BaseHFModeFragment implements OnClickListener,
        CldOnPoiSearchResultListener, CldOnBuslineSearchResultListener {
    private LayoutInflater mInflater;
    private View mView;
    private EditText mEtSearchWord;
    private RelativeLayout mLayoutBg;
    private ListView mListViewHistory;
    private ListView mListViewAss;
    /**
     * The adapter keeps its own list, which is a copy of mListhistoryPoiInfo. Every change to the
     * history must clear that list, refill it and call notifyDataSetChanged, otherwise the screen
     * keeps showing the old rows.
     */
    private HistoryAdpter mHistortAdpter = new HistoryAdpter();
    private AssociateAdapter mAssociateAdapter;
    private ImageView mImgDelete;
    private View mLine_delete;
    private TextView mTvSearch;
    private ImageView mImgSpeak;
    private ImageView mImgBack;
    /**
     * Holds the history entries loaded from the database by updateHistoryList. The limited or full
     * selection depends on mIsShowAllHistory. Suggestion filtering and the click handlers index
     * into this list.
     */
    private List<SearchHistoryBean> mListhistoryPoiInfo = new ArrayList<SearchHistoryBean>();
    /**
     * Rebuilt on each suggestion pass. It mixes SearchHistoryBean and CldPoiInfo objects, so it is
     * typed as Object and the adapters check each element with instanceof.
     */
    private List<Object> displayPoiInfo = new ArrayList<Object>();
    /**
     * The keyword currently in use. It starts as an empty string rather than null because
     * dealHandlder and the search paths call equals and trim on it directly.
     */
    private String mSearchKey = "";
    /**
     * Comes from the intent: 0 is the general search and 1 is a search around a given POI.
     * Together with mCurrentSearchType it decides between keyword and nearby requests in
     * search(SearchPattern).
     */
    private int mSearchType = 0;
    /**
     * Set to 1 when a hot-word category is tapped, which turns later searches into nearby
     * searches. Typing new text or clicking a history row resets it to 0.
     */
    private int mCurrentSearchType = 0;
    /**
     * The centre sent with every keyword and nearby request. It is taken from the intent
     * coordinates, or from CldModeUtils.getCenter when either coordinate is missing.
     */
    private HPWPoint mCurrentPoint = new HPWPoint();
    /**
     * Records which path started the request. It is copied into each search option, and every
     * entry point sets it before calling search.
     */
    private SearchFrom mSearchFrom = SearchFrom.FROM_UNKNOWN;
    /**
     * The route endpoints resolved by selectRoute. They persist across its recursive call from the
     * picker listener, so an origin chosen in one pass is still there when the destination is
     * chosen.
     */
    private HPRPPosition mStarted;
    private HPRPPosition mDestination;

    private int mDistrictId = 0;
    /**
     * Non-empty only for searches that should be answered by voice (a voice result or content
     * passed in the intent). playSearchResultVoice, searchNoResult and dealErrorMsg each reset it
     * to empty, so feedback is spoken once.
     */
    private String mSearchContent = "";

    private HPRPPosition mPassed;
    /**
     * Holds at most four hot words followed by the fixed "更多" entry. The grid click handler treats
     * the last position as that entry, so it must stay last.
     */
    private List<String> mListHotType = new ArrayList<>();
    /**
     * Handler message codes. MSG_SEARCH is the text-change message that dealHandlder coalesces.
     * MSG_RETURN_MODE is a delayed back action. MSG_SHOW_SEARCHTEXT formats the search hint once
     * layout is known.
     */
    private final int MSG_SEARCH = 100;
    private final int MSG_RETURN_MODE = 120;
    private final int MSG_SHOW_SEARCHTEXT = 121;
    /**
     * The maximum keyword length. Longer input is cut to this many characters in dealHandlder
     * before any suggestion request is made.
     */
    private final int searchCount = 31;
    /**
     * Together with lFirstInputMs, marks when typing first began, so the suggestion callback can
     * report elapsed time. After each report the timestamp moves to the current time.
     */
    private boolean bFirstInput = true;

    private long lFirstInputMs = 0;

    /**
     * The origin name used only in spoken route messages. It is filled only when mSearchContent is
     * non-empty and is reset at the start of each origin pass.
     */
    private String startName = "";
    private CldBuslineSearch buslineSearch = CldBuslineSearchUtil
            .getBuslineSearch();
    private CldSuggestSearch suggestSearch = CldSuggestSearch.newInstance();
    /**
     * The selectRoute phase: 0 means the origin is still being resolved, 1 means the destination
     * is. The picker listener reads it to decide which endpoint a picked POI fills, and resets it
     * to 0 when a route is finished or cancelled.
     */
    private int selectPoiType = 0;
    private boolean mIsShowAllHistory = false; // 历史记录是否显示所有

    private HPWPoint locationPosition = null; // 当前位置

    private Map<Integer, List<Object>> childMap = new HashMap<>(); // 按照索引-组关系存储

    /**
     * Overwritten by search(Object) with the district or address of the chosen item.
     */
    private String districtName = "深圳市";

    private String Tag = "SearchNew";

    /**
     * Used only by the hot-word grid's last entry at low zoom levels, to turn the map centre into
     * an address title.
     */
    private CldGeoCoder cldGeoCoder = CldGeoCoder.newInstance();
    private boolean mIsSetHome = false;// 家地址是否设置
    private boolean mIsSetCompany = false; // 公司地址是否设置
    /**
     * Filled asynchronously in onResume from the map centre. It is sent as the city for
     * suggestions and as cityTX for keyword searches, and stays empty until that lookup returns a
     * name.
     */
    private String centerCity = ""; // 当前城市
    /**
     * Set when a district is picked in the S11 no-result mode. The next poiSearch uses it as the
     * city and then clears it, so it affects only one request.
     */
    private HPPSDistrictInfo mHPPSDistrictInfoSelected = null;

    private MyHandler mHandler = new MyHandler(this);

    /**
     * Holds the fragment through a WeakReference, so messages still queued, such as the 200 ms
     * delayed return, do not keep a destroyed fragment alive. Messages that arrive after
     * collection are dropped.
     */
    static class MyHandler extends Handler {
        private final WeakReference<CldModeS1> mFra;

        MyHandler(CldModeS1 fra) {
            mFra = new WeakReference<CldModeS1>(fra);
        }

        @Override
        public void handleMessage(Message msg) {
            CldModeS1 fra = mFra.get();
            if (fra != null) {
                fra.dealHandlder(msg);
            }
        }
    }

    /**
     * The order matters. The inflater must exist before initLayers inflates the layout. initLayers
     * must create mView before initControls looks up views in it. initData must run first because
     * initControls reads the history list, mSearchType and mSearchContent.
     */
    @Override
    protected boolean onInit() {
        // Requires the host context to be an Activity; the cast fails otherwise.
        mInflater = ((Activity) getContext()).getLayoutInflater();
        CldModeUtils.enableChangeOration(this, false);
        initData();
        initLayers();
        initControls();
        initListener();
        return super.onInit();
    }

    /**
     * Reads the intent extras and loads history, the home/company flags and the hot words, before
     * any view exists.
     */
    private void initData() {
        Intent intent = this.getIntent();
        mSearchContent = intent.getStringExtra("searchContent");
        mSearchType = intent.getIntExtra("searchType", 0);
        int x = intent.getIntExtra("poiX", 0);
        int y = intent.getIntExtra("poiY", 0);
        isThirdApp = intent.getBooleanExtra("thirdApp", false);
        locationPosition = CldLocator.getLocationPosition();

        // If either coordinate is zero, both are replaced. For example poiX=500 with poiY=0 gives
        // a centre taken entirely from CldModeUtils.getCenter.
        if (x == 0 || y == 0) { // 没有中心点 获取固定位置为中心点
            HPWPoint point = CldModeUtils.getCenter(2);

            x = (int) point.x;
            y = (int) point.y;
        }

        mCurrentPoint.x = x;
        mCurrentPoint.y = y;

        updateHistoryList();
        // Indices 0 and 1 match the home and company address slots. These flags decide the header
        // labels and icons in HistoryAdpter.
        mIsSetHome = CldComAddressUtil.checkHasDataByIndex(0);
        mIsSetCompany = CldComAddressUtil.checkHasDataByIndex(1);

        mListHotType.clear();
        CldModeUtils.isTruckCarMode();
        List<String> hotWords = CldHotWordUtil.getHotWord();
        if (hotWords != null) {
            // Copies at most the first four hot words. With six hot words the grid gets four plus
            // "更多", five cells in all. A null list leaves only "更多".
            for (int i = 0; i < 4; i++) {
                if (hotWords.size() > i) {
                    mListHotType.add(hotWords.get(i));
                }
            }
        }
        mListHotType.add("更多");
    }

    /**
     * Binds the inflated views and their listeners. It then either starts a search at once for
     * content passed in the intent, or shows the keyboard for typing.
     */
    @Override
    protected boolean initControls() {
        // The adapter is filled before setAdapter, so the first layout already shows history rows.
        mHistortAdpter.getList().clear();
        mHistortAdpter.getList().addAll(mListhistoryPoiInfo);
        mListViewHistory = (ListView) mView
                .findViewById(R.id.listview_search_main);
        mListViewHistory.setAdapter(mHistortAdpter);
        mListViewHistory.setOnItemClickListener(new HistoryItemOnclickListener());
        mListViewHistory
                .setOnItemLongClickListener(new HistoryItemOnLongClickListener());
        // Touching either list hides the keyboard. The listener returns false, so scrolling and
        // item clicks still work.
        mListViewHistory.setOnTouchListener(new ListViewOnTouchListener());
        // 联想词 listView
        mListViewAss = (ListView) mView.findViewById(R.id.listview_associate);
        mListViewAss.setOnTouchListener(new ListViewOnTouchListener());

        mListViewAss.setOnItemClickListener(new AssociateItemOnclickListener());
        mImgSpeak = (ImageView) mView.findViewById(R.id.img_speak);
        mTvSearch = (TextView) mView.findViewById(R.id.tv_search);
        mImgDelete = (ImageView) mView.findViewById(R.id.img_delete);

        mLine_delete = mView.findViewById(R.id.line_delete);

        mEtSearchWord = (EditText) mView.findViewById(R.id.tv_searchword);

        mImgBack = (ImageView) mView.findViewById(R.id.img_back);

        mLayoutBg = (RelativeLayout) mView.findViewById(R.id.layout_main);
        // Every edit flows through the watcher into MSG_SEARCH. Paths that call setText after
        // setting mSearchKey to the same text rely on dealHandlder's equality check to skip a
        // redundant suggestion pass.
        mEtSearchWord.addTextChangedListener(new SearchTextWatcher());

        mImgSpeak.setOnClickListener(this);
        mTvSearch.setOnClickListener(this);
        mImgDelete.setOnClickListener(this);
        mImgBack.setOnClickListener(this);
        mLayoutBg.setOnClickListener(this);

        mEtSearchWord.setFocusable(true);
        mEtSearchWord.setFocusableInTouchMode(true);
        mEtSearchWord.requestFocus();

        // Handles the keyboard's search and done keys like the search button. It always returns
        // false, so the IME still does its default handling.
        mEtSearchWord.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                if (getActivity() == null) {
                    return false;
                } else if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    mSearchKey = v.getText().toString();
                    CldModeUtils
                            .hideEdit(CldModeS1.this.getContext(), mEtSearchWord);

                    // Whitespace-only input is rejected with a toast and no request is sent.
                    if (!TextUtils.isEmpty(mSearchKey.trim())) {
                        // The literal "我的位置" is not searched. Instead the code posts message 2089,
                        // clears the more-fragment flag and returns to mode "A".
                        if (!TextUtils.isEmpty(mSearchKey)
                                && mSearchKey.trim().equals("我的位置")) {
                            HFModesManager.sendMessage(null, 2089, null, null);
                            CldMoreUtil.mIsShowMoreFragment = false;
                            HFModesManager.returnToMode("A");
                            return false;
                        }
                        if (mSearchKey.trim().length() < 1) {
                            promptSearch(getResources().getString(
                                    R.string.keyprompty));
                            return false;
                        }
                        // The progress dialog opened here is closed in onGetPoiSearchResult, or by
                        // the bus line detail callback when that path is taken.
                        showProgress(getResources().getString(R.string.loading));
                        mSearchFrom = SearchFrom.FROM_INPUT;
                        search(SearchPattern.SEARCH_ONLINE_TO_OFFLINE);
                    } else {
                        Toast.makeText(getContext(), "输入不能为空", Toast.LENGTH_SHORT)
                                .show();
                    }

                }
                return false;
            }
        });

        // On ACTION_DOWN it clears HFModesManager.resetLayoutOnCurrentMode and records the touch
        // time. It returns false, so the EditText still receives the touch and takes focus.
        mEtSearchWord.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    HFModesManager.resetLayoutOnCurrentMode = false;
                    HFModesManager.lastEditTouchTime = System
                            .currentTimeMillis();
                }
                return false;
            }
        });

        // Around-a-POI mode: the background changes and the hint reads "在<poiName>附近搜索". A missing
        // name leaves an empty gap in that text.
        if (mSearchType == 1) {
            mLayoutBg.setBackgroundColor(Color.parseColor("#F4F4F4"));
            Intent intent = getIntent();
            String poiName = intent.getStringExtra("poiName");
            poiName = TextUtils.isEmpty(poiName) ? "" : poiName;

            final String hnitStr = "在" + poiName + "附近搜索";
            // The hint can only be fitted once the box has a width, so this waits for the first
            // layout. It then removes itself so it runs once. The formatted text goes to
            // MSG_SHOW_SEARCHTEXT with arg1 -1, so dealHandlder uses its default offsets.
            mEtSearchWord.addOnLayoutChangeListener(new OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top,
                        int right, int bottom, int old_left, int old_top,
                        int old_right, int old_bottom) {

                    String foematstr = CldModeUtils.formatString(
                            mEtSearchWord, v.getWidth(), hnitStr, 4);
                    Message msg = new Message();
                    msg.what = MSG_SHOW_SEARCHTEXT;
                    msg.obj = foematstr;
                    msg.arg1 = -1;
                    mHandler.sendMessage(msg);
                    mEtSearchWord.removeOnLayoutChangeListener(this);
                }
            });

        }

        // Starts in the idle state: history list visible, suggestion list hidden, speak icon
        // shown.
        setSearchStatus(false);

        // Content from the intent is searched immediately and tagged as a voice search. It is also
        // put into the box, and the watcher message for it is dropped because mSearchKey already
        // holds the same text.
        if (!TextUtils.isEmpty(mSearchContent)) {
            mSearchKey = mSearchContent;
            // For third-party launches mSearchContent is emptied, which turns off every spoken
            // result for this search.
            if (isThirdApp) { // 标记为第三方方式进入
                mSearchContent = "";
            }
            if (mSearchKey.trim().length() < 1) {
                promptSearch(getResources().getString(R.string.keyprompty));
                mSearchContent = "";
                // Returns false before the keyboard is shown when the passed content is only
                // whitespace.
                return false;
            }
            mSearchFrom = SearchFrom.FROM_VOICE;
            mEtSearchWord.setText(mSearchKey);
            showProgress(getResources().getString(R.string.loading));
            search(SearchPattern.SEARCH_ONLINE_TO_OFFLINE);
        } else {
            showKeyBoard();
        }
        return true;
    }

    /**
     * Slides mLayoutBg up from one screen height below to its resting place over 300 ms, slowing
     * near the end.
     */
    private void setAnimate() {
        int height = getActivity().getWindowManager().getDefaultDisplay()
                .getHeight();

        ObjectAnimator anim = ObjectAnimator.ofFloat(mLayoutBg,
                "translationY", height, 0);

        anim.setDuration(300);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
    }

    /**
     * Makes this fragment the receiver for both shared searchers. onReEnter registers again, so
     * callbacks come back here whenever the mode is re-entered.
     */
    private void initListener() {
        setOnMessageListener(new HMIOnMessageListener());

        CldPoiSearch.getInstance().setPoiSearchListner(this);
        CldPoiNearSearch.getInstance().setPoiSearchListner(this);
    }

    /**
     * Clears Mode_Layer and inflates the layout into it. With a non-null root, inflate returns
     * that root, so mView is the layer itself and all later findViewById calls search within it.
     */
    @Override
    protected boolean initLayers() {
        HFLayerWidget layer = getLayer("Mode_Layer");
        layer.removeAllViews();
        mView = mInflater.inflate(R.layout.s_search_main_layout, layer);

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Can be called off the UI thread, so all view work runs in runOnUiThread. The lists and error
     * code are captured first so the runnable can use them.
     */
    @Override
    public void onGetPoiSearchResult(int error, final CldSearchResult result) {
        final int errorCode = error;
        final List<CldSearchSpec.CldPoiInfo> mPoiSpecList = result.pois;
        // A missing bus line result becomes an empty list, so the size checks below need no null
        // guard for bus lines.
        final List<CldSearchSpec.CldBusLine> mBuslinesList = result.busLineResult != null ? result.busLineResult.buslines
                : new ArrayList<CldSearchSpec.CldBusLine>();
        // Progress stays open only for RESULT_SEARCH, because that case may continue into a bus
        // line request that closes it itself.
        if (result.resultType != SearchResultType.RESULT_SEARCH) {
            CldProgress.cancelProgress();
        }
        // Once the fragment is detached there is no activity to post to, so the dialog is closed
        // and the result dropped.
        if (getActivity() == null) {
            CldProgress.cancelProgress();
            return;
        }
        getActivity().runOnUiThread(new Runnable() {

            @SuppressWarnings("incomplete-switch")
            @Override
            public void run() {
                if (errorCode != 0) {
                    CldProgress.cancelProgress();
                    // For this one error code the result is still used if any offline map is
                    // present. Provinces are scanned first; for each province without a map its
                    // child districts are checked. For example, a province with no map but one
                    // downloaded child city sets downloaded to true, and processing continues into
                    // the switch.
                    if (errorCode == 10001) { // 判断对应的离线地图是否已下载

                        ArrayList<HPPSDistrictInfo> listData = CldSearchUtils
                                .getProvinceList(); // 获取省一级的城市

                        boolean downloaded = false;
                        if (listData != null && listData.size() > 0) {
                            for (int i = 0; i < listData.size(); i++) {
                                HPPSDistrictInfo provinceInfo = listData.get(i);
                                if (provinceInfo != null) {
                                    int provinceId = (int) provinceInfo.ID;
                                    // 判断省的ID对应的地图是否下载
                                    downloaded = CldMapMgrUtil.isOfflineMapExist(provinceId);
                                    // The first downloaded map found ends the search; the breaks
                                    // below exit the inner loop and then the outer one.
                                    if (downloaded) {
                                        break;
                                    } else {

                                        // 获取省下一级别的子城市
                                        ArrayList<HPPSDistrictInfo> listData1 = CldSearchUtils.getChildrenList(provinceId);
                                        for (int j = 0; j < listData1.size(); j++) {
                                            HPPSDistrictInfo info1 = listData1.get(j);
                                            if (info1 != null) {
                                                // 判断对应城市ID的离线地图是否下载
                                                downloaded = CldMapMgrUtil.isOfflineMapExist((int) info1.ID);
                                                if (downloaded) {
                                                    break;
                                                }
                                            }
                                        }
                                        if (downloaded) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // With no offline map at all, the error is reported and spoken (if voice),
                        // and the result is discarded.
                        if (!downloaded) {
                            dealErrorMsg(errorCode);
                            return;
                        }
                    } else {
                        dealErrorMsg(errorCode);
                        return;
                    }
                }
                // Dispatches on the kind of result the searcher produced. Any type not listed does
                // nothing.
                switch (result.resultType) {
                    case RESULT_SEARCH:

                        // Neither POIs nor bus lines: the no-result voice is played for voice
                        // searches and the no-result flow starts.
                        if ((mPoiSpecList == null || mPoiSpecList.size() <= 0)
                                && (mBuslinesList == null || mBuslinesList
                                        .size() <= 0)) {
                            CldProgress.cancelProgress();
                            // 语音播报无结果
                            if (!TextUtils.isEmpty(mSearchContent)) {
                                playSearchResultVoice("", 0, false);
                                mSearchContent = "";
                            }
                            searchNoResult();
                            break;
                        }
                        // Type 1 speaks a "found" sentence built from mSearchContent. After it,
                        // mSearchContent is empty, so later calls in this flow stay silent.
                        if (!TextUtils.isEmpty(mSearchContent)) {
                            playSearchResultVoice("", 1, false);
                        }
                        // The combined list keeps POIs before bus lines. toSearchResult only looks
                        // at its size and first element.
                        List<Object> listData = new ArrayList<Object>();
                        listData.addAll(mPoiSpecList);
                        listData.addAll(mBuslinesList);
                        // A single POI is stored in history with its coordinates, so it can later
                        // be opened directly. Any other result stores only the keyword with no
                        // coordinates.
                        if (mPoiSpecList.size() == 1 && mBuslinesList.size() == 0) {
                            CldPoiInfo tmpInfo = result.pois.get(0);
                            String poiName = tmpInfo.name;
                            String address = tmpInfo.address;
                            String uid = tmpInfo.uid;
                            HPWPoint nearPoint = new HPWPoint();
                            // The double coordinates are truncated to whole units. The navigation
                            // point uses the first routing coordinate, or 0,0 when there is none.
                            nearPoint.x = (long) tmpInfo.location.longitude;
                            nearPoint.y = (long) tmpInfo.location.latitude;
                            HPWPoint navPoint = new HPWPoint();
                            int x = 0;
                            int y = 0;
                            if (tmpInfo.routingLatLngs.size() > 0) {
                                x = (int) tmpInfo.routingLatLngs.get(0).longitude;
                                y = (int) tmpInfo.routingLatLngs.get(0).latitude;
                            }
                            navPoint.x = x;
                            navPoint.y = y;

                            CldPoiSearchUtil.addSearchHistory(poiName, address,
                                    uid, nearPoint, navPoint, true);
                        } else {
                            CldPoiSearchUtil.addSearchHistory(mSearchKey, null,
                                    "", null, null, false);
                        }
                        // Only bus lines: one line goes straight to its detail. Several start a
                        // transit search inside the last keyword search's bounds, or inside the
                        // current screen area when those bounds are null.
                        if ((mPoiSpecList.size() == 0)
                                && (mBuslinesList.size() > 0)) {
                            if (mBuslinesList.size() == 1) {
                                getBuslineDetail(mBuslinesList.get(0));
                            } else {
                                LatLngBounds latLngBounds = CldPoiSearch
                                        .getInstance().getPoiSearchOption().latLngBounds;
                                if (latLngBounds == null) {
                                    // Converts the screen rectangle to map coordinates. Index 0
                                    // fills the southwest corner and index 1 the northeast.
                                    HPLRect screenRect = CldBaseGlobalvas
                                            .getInstance().screenRect;
                                    HPWPoint[] rectPoints = CldMapApi
                                            .getWinWorldRect(0, 0,
                                                    screenRect.right,
                                                    screenRect.bottom);
                                    latLngBounds = new LatLngBounds();
                                    latLngBounds.northeast.longitude = rectPoints[1].x;
                                    latLngBounds.northeast.latitude = rectPoints[1].y;
                                    latLngBounds.southwest.longitude = rectPoints[0].x;
                                    latLngBounds.southwest.latitude = rectPoints[0].y;
                                }

                                if (latLngBounds != null) {
                                    CldPoiSearchUtil.searchTransit(
                                            latLngBounds,
                                            0,
                                            null,
                                            buslineSearch);
                                }
                            }
                        } else {
                            // POI results, or POIs mixed with bus lines, go to the result modes.
                            CldProgress.cancelProgress();
                            toSearchResult(listData);
                        }
                        break;
                    // History keeps the keyword when either endpoint matched POIs. Endpoint
                    // resolution then starts from the current selectPoiType.
                    case RESULT_ROUTING:
                        if ((result.routingResult.origin.pois.size() > 0)
                                || (result.routingResult.destination.pois.size() > 0)) {
                            CldPoiSearchUtil.addSearchHistory(mSearchKey, null,
                                    "", null, null, false);
                        }

                        selectRoute();
                    break;
                    // A location result leaves this mode and posts message 2086 with the
                    // searcher's latest result. History keeps only the keyword.
                    case RESULT_LOCATION:
                        if (result.geoInfo != null) {
                            // 播报语音
                            if (!TextUtils.isEmpty(mSearchContent)) {
                                playSearchResultVoice("", 1, false);
                            }
                            CldPoiSearchUtil.addSearchHistory(mSearchKey, null,
                                    "", null, null, false);

                            // The more-fragment flag is cleared before exitMode. The "我的位置" paths
                            // reset the same flag before returning to mode "A".
                            CldMoreUtil.mIsShowMoreFragment = false;
                            HFModesManager.exitMode();
                            HFModesManager.sendMessage(null,
                                    2086,
                                    CldPoiSearch.getInstance().getSearchResult(),
                                    null);
                        } else {
                            // 播报语音
                            if (!TextUtils.isEmpty(mSearchContent)) {
                                playSearchResultVoice("", 0, false);
                                mSearchContent = "";
                            }
                            searchNoResult();
                        }
                        break;
                    // Reverse-geocode POIs are listed as results. The first one is also saved to
                    // history with its coordinates. An empty or missing list reaches
                    // toSearchResult empty and turns into the no-result flow.
                    case RESULT_RGEO:
                        List<Object> rgeoList = new ArrayList<Object>();
                        if (result.rgeo != null) {
                            rgeoList.addAll(result.rgeo.pois);
                            if (result.rgeo.pois.size() > 0) {
                                CldPoiInfo tmpInfo = result.rgeo.pois.get(0);

                                if (!TextUtils.isEmpty(mSearchContent)) {
                                    playSearchResultVoice("", 1, false);
                                }

                                String address = tmpInfo.address;
                                String uid = tmpInfo.uid;
                                HPWPoint nearPoint = new HPWPoint();
                                nearPoint.x = (long) tmpInfo.location.longitude;
                                nearPoint.y = (long) tmpInfo.location.latitude;
                                HPWPoint navPoint = new HPWPoint();
                                int x = 0;
                                int y = 0;
                                if (tmpInfo.routingLatLngs.size() > 0) {
                                    x = (int) tmpInfo.routingLatLngs.get(0).longitude;
                                    y = (int) tmpInfo.routingLatLngs.get(0).latitude;
                                }
                                navPoint.x = x;
                                navPoint.y = y;

                                CldPoiSearchUtil.addSearchHistory(
                                        tmpInfo.name, address, uid, nearPoint,
                                        navPoint, true);

                            }
                        }
                        // With exactly one entry this opens the detail mode; with more it opens
                        // the list mode.
                        toSearchResult(rgeoList);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Shows the shared error message. For voice searches it also speaks the no-result sentence and
     * clears mSearchContent.
     */
    private void dealErrorMsg(final int errorCode) {
        CldModeUtils.dealErrorMsg(errorCode);
        if (!TextUtils.isEmpty(mSearchContent)) {
            playSearchResultVoice("", 0, false);
            mSearchContent = "";
        }
    }

    /**
     * showSoftInput and the forced toggle are both issued so the keyboard appears for the focused
     * box.
     */
    private void showKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.showSoftInput(mEtSearchWord, InputMethodManager.SHOW_IMPLICIT
                | InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Chooses the result mode from the list size. Zero entries become the no-result flow. One
     * entry opens CldModeP1. More than one opens CldModeB1. Both modes are created under the name
     * "B1".
     */
    private void toSearchResult(List<Object> searchResultList) {
        CldLog.p("跳转到搜索结果");
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent();
        // In general search the effective type comes from mCurrentSearchType, so a category search
        // reports 1 even though mSearchType is 0.
        if (mSearchType == 0) {
            intent.putExtra("searchType", mCurrentSearchType);
        } else {
            intent.putExtra("searchType", mSearchType);
        }

        if (searchResultList.size() >= 1) {
            if (searchResultList.size() == 1) {
                intent.setClass(getContext(), CldModeP1.class);
                intent.putExtra("isDetail", false);
                intent.putExtra("isFromSearch", true);
                intent.putExtra("initShowTab", true);
                intent.putExtra("keyword", mSearchKey);
                intent.putExtra("search_association", true);
                intent.putExtra("PoiType", 4);
                // Only a POI gets the poiInfo extra and a one-element searchPoiInfos list. A
                // single bus line opens the same mode without them.
                if (searchResultList.get(0) instanceof CldPoiInfo) {
                    CldSearchSpec.CldPoiInfo poiInfo = (CldSearchSpec.CldPoiInfo) searchResultList
                            .get(0);
                    intent.putExtra("poiInfo", poiInfo);
                    ArrayList<CldPoiInfo> temList = new ArrayList<CldSearchSpec.CldPoiInfo>();
                    temList.add(poiInfo);
                    intent.putParcelableArrayListExtra("searchPoiInfos", temList);
                }
            } else if (searchResultList.size() > 1) {
                intent.setClass(getContext(), CldModeB1.class);
            }
            HFModesManager.createMode(intent, 0, "B1");
        } else {
            searchNoResult();
        }
    }

    /**
     * Set from the thirdApp intent extra in initData. Read only when deciding whether content
     * passed in the intent should be spoken.
     */
    private boolean isThirdApp;

    /**
     * 路线规划
     */
    private void selectRoute() {
        // Works in two phases. Phase 0 resolves the origin and phase 1 the destination, each from
        // "my location", a single POI or a single geocode. An endpoint with no candidates leaves
        // it null. One with several candidates keeps selectPoiType and falls through to the picker
        // mode at the end. The picker listener calls this method again after each choice, until
        // both phases finish or one endpoint is missing.
        final CldRoutingResult mRoutingResult = CldPoiSearch.getInstance()
                .getSearchResult().routingResult;
        // Driving routes go to CldDriveRouteUtil.calRoute; every other type opens the route plan
        // page.
        boolean isDrive = mRoutingResult.type == RoutingType.ROUTING_DRIVE ? true: false;
        // Starting a new origin pass clears the previous origin and its spoken name before
        // anything is resolved.
        if (selectPoiType == 0) {
            mStarted = null;
            startName = "";
            CldNvStatistics.mRoute.StartPOIType = 0;
            CldNvStatistics.mRoute.StartSelType = CldNvStatistics.POISELTYPE_SEARCH;
            if (mRoutingResult.origin.my_loc) {
                mStarted = CldModeUtils.getCarPosition();
                selectPoiType = 1;
            } else {
                if (mRoutingResult.origin.pois.size() > 0) {
                    List<CldPoiInfo> originListData = mRoutingResult.origin.pois;
                    if (originListData.size() == 1) {
                        CldPoiInfo data = originListData.get(0);
                        mStarted = new HPRPPosition();
                        mStarted.uiName = data.name;
                        HPWPoint startPoint = new HPWPoint();
                        int navX = 0, navY = 0;
                        if (data.routingLatLngs.size() > 0) {
                            navX = (int) data.routingLatLngs.get(0).longitude;
                            navY = (int) data.routingLatLngs.get(0).latitude;
                        }
                        HPWPoint pt = new HPWPoint();
                        pt.x = navX;
                        pt.y = navY;
                        // The routing coordinate is preferred only when both parts are positive.
                        // For example, an empty routingLatLngs leaves navX and navY at 0, so the
                        // POI's own getX and getY are used.
                        if (navX > 0 && navY > 0) {
                            startPoint.x = pt.x;

                            startPoint.y = pt.y;

                        } else {
                            startPoint.x = data.getX();

                            startPoint.y = data.getY();

                        }
                        mStarted.setPoint(startPoint);
                        selectPoiType = 1;

                        // 点标类型
                        CldNvStatistics.mRoute.StartPOIType = data.typeCode;

                        if (!TextUtils.isEmpty(mSearchContent)) {
                            startName = data.name;
                        }
                    }
                } else if (mRoutingResult.origin.geos.size() > 0) {
                    List<CldGeoInfo> destinationListData = mRoutingResult.origin.geos;
                    if (destinationListData.size() == 1) {
                        String startAddress = mRoutingResult.origin.name;
                        mStarted = new HPRPPosition();
                        mStarted.uiName = startAddress;
                        CldGeoInfo data = destinationListData.get(0);
                        HPWPoint pt31 = new HPWPoint();

                        pt31.x = (long) data.location.longitude;
                        pt31.y = (long) data.location.latitude;
                        mStarted.setPoint(pt31);
                        selectPoiType = 1;

                        if (!TextUtils.isEmpty(mSearchContent)) {
                            if (!TextUtils.isEmpty(startAddress)) {
                                startName = startAddress;
                            }
                        }
                    }
                } else {
                    // With no POIs and no geocodes, the origin stays null and the pass goes
                    // straight on to the destination. Later steps then report the missing start.
                    selectPoiType = 1;
                }
            }
        }
        if (selectPoiType == 1) {
            CldNvStatistics.mRoute.EndPOIType = 0;
            CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_SEARCH;
            // Destination "my location": the car position is used. The route starts unless the
            // origin is null, in which case the plan page opens with only the destination.
            if (mRoutingResult.destination.my_loc) {
                mDestination = CldModeUtils.getCarPosition();
                selectPoiType = 0;

                if (mStarted == null) {
                    Toast.makeText(getContext(), "没有找到出发地", Toast.LENGTH_SHORT)
                            .show();

                    CldUiRouteUtil.jumpHomePageToPlan(null, mDestination);
                    return;
                }

                if (!TextUtils.isEmpty(mSearchContent)) {
                    playSearchResultVoice("我的位置", 2, isDrive);
                }

                if (mRoutingResult.type == RoutingType.ROUTING_DRIVE) {
                    CldDriveRouteUtil.calRoute(mStarted, mDestination, null);

                } else {
                    CldUiRouteUtil.jumpHomePageToPlan(mStarted, mDestination);
                }

                return;
            } else {
                // A single destination POI is resolved like the origin, using the routing
                // coordinate when both parts are positive.
                if (mRoutingResult.destination.pois.size() > 0) {
                    List<CldPoiInfo> destinationListData = CldPoiSearch
                            .getInstance().getSearchResult().routingResult.destination.pois;
                    if (destinationListData.size() == 1) {
                        CldPoiInfo data = destinationListData.get(0);
                        mDestination = new HPRPPosition();
                        mDestination.uiName = data.name;
                        int navX = 0, navY = 0;
                        if (data.routingLatLngs.size() > 0) {
                            navX = (int) data.routingLatLngs.get(0).longitude;
                            navY = (int) data.routingLatLngs.get(0).latitude;
                        }
                        HPWPoint desPoint = new HPWPoint();
                        desPoint.x = navX;
                        desPoint.y = navY;
                        HPWPoint destpt34 = new HPWPoint();
                        if (navX > 0 && navY > 0) {
                            destpt34.x = desPoint.x;

                            destpt34.y = desPoint.y;

                        } else {
                            destpt34.x = data.getX();

                            destpt34.y = data.getY();

                        }
                        mDestination.setPoint(destpt34);
                        selectPoiType = 0;

                        // No origin: a toast appears and, for voice searches, the same text is
                        // spoken. The plan page then opens with only the destination filled.
                        if (mStarted == null) {

                            Toast.makeText(getContext(), "没有找到起点",
                                    Toast.LENGTH_SHORT).show();
                            if (!TextUtils.isEmpty(mSearchContent)) {
                                playSearchResultVoice("没有找到起点", 3, isDrive);
                            }

                            CldUiRouteUtil.jumpHomePageToPlan(null, mDestination);
                            return;
                        } else {
                            if (!TextUtils.isEmpty(mSearchContent)) {
                                playSearchResultVoice(data.name, 2, isDrive);
                            }

                            if (mRoutingResult.type == RoutingType.ROUTING_DRIVE) {
                                CldDriveRouteUtil.calRoute(mStarted,
                                        mDestination, null);
                            } else {
                                CldUiRouteUtil.jumpHomePageToPlan(mStarted, mDestination);
                            }
                            // The destination type code is recorded only after the route has been
                            // started or the plan page opened.
                            CldNvStatistics.mRoute.EndPOIType = data.typeCode;// 点标类型
                            return;
                        }
                    }
                } else {
                    // A single geocoded destination is labelled with the routing result's
                    // destination name.
                    if (mRoutingResult.destination.geos.size() > 0) {
                        List<CldGeoInfo> destinationDataList = mRoutingResult.destination.geos;
                        if (destinationDataList.size() == 1) {
                            String endAddress = mRoutingResult.destination.name;
                            mDestination = new HPRPPosition();
                            mDestination.uiName = endAddress;
                            HPWPoint pt36 = new HPWPoint();
                            CldGeoInfo data = destinationDataList.get(0);
                            pt36.x = (long) data.location.longitude;
                            pt36.y = (long) data.location.latitude;
                            mDestination.setPoint(pt36);
                            selectPoiType = 0;

                            if (mStarted == null) {
                                Toast.makeText(getContext(), "没有找到起点",
                                        Toast.LENGTH_SHORT).show();

                                CldUiRouteUtil.jumpHomePageToPlan(null, mDestination);
                            } else {
                                if (!TextUtils.isEmpty(mSearchContent)) {
                                    playSearchResultVoice(endAddress, 2, isDrive);
                                }

                                if (mRoutingResult.type == RoutingType.ROUTING_DRIVE) {
                                    CldDriveRouteUtil.calRoute(mStarted,
                                            mDestination, null);
                                } else {

                                    CldUiRouteUtil.jumpHomePageToPlan(mStarted,
                                            mDestination);
                                }
                            }
                            return;
                        }
                    } else {
                        // No destination candidates: if an origin exists the plan page opens with
                        // only the origin; otherwise the no-result flow runs.
                        if (mStarted != null) {

                            Toast.makeText(getContext(), "没有找到目的地",
                                    Toast.LENGTH_SHORT).show();
                            if (!TextUtils.isEmpty(mSearchContent)) {
                                playSearchResultVoice("没有找到目的地", 3, isDrive);
                            }

                            CldUiRouteUtil.jumpHomePageToPlan(mStarted, null);
                        } else {
                            searchNoResult();
                        }

                        return;
                    }
                }
            }
        }

        // Used only when an endpoint had several candidates. The listener removes itself on the
        // first callback. A null selection returns to S1 and resets to the origin phase. An origin
        // pick stores mStarted and calls selectRoute again to resolve the destination.
        CldPoiSearchUtil.setPoiSelectedRoute(new PoiSelectedListner() {

            @Override
            public void onPoiselected(PoiSelectedBean poiSelected) {
                CldPoiSearchUtil.setPoiSelectedRoute(null);
                if (poiSelected == null) {
                    HFModesManager.returnToMode("S1");
                    mSearchContent = "";
                    selectPoiType = 0;
                    return;
                }

                if (selectPoiType == 0) { // 起点选择状态
                    HPRPPosition startData = new HPRPPosition();
                    HPWPoint startPoint = new HPWPoint();
                    startPoint.x = poiSelected.getPoiX();
                    startPoint.y = poiSelected.getPoiY();
                    startData.uiName = poiSelected.getPoiName();
                    startData.setPoint(startPoint);

                    if (!TextUtils.isEmpty(mSearchContent)) {
                        startName = poiSelected.getPoiName();
                    }

                    mStarted = startData;

                    HFModesManager.returnToMode("S1");
                    selectPoiType = 1;

                    selectRoute();
                } else {
                    // A destination pick finishes the flow: with an origin it starts the route,
                    // without one it opens the plan page. In both cases the phase returns to 0 for
                    // the next route query.
                    if (selectPoiType == 1) {// 终点
                        HFModesManager.returnToMode("S1");

                        HPRPPosition destData = new HPRPPosition();
                        HPWPoint nearPoint = new HPWPoint();
                        nearPoint.x = poiSelected.getPoiX();
                        nearPoint.y = poiSelected.getPoiY();
                        destData.uiName = poiSelected.getPoiName();
                        destData.setPoint(nearPoint);

                        if (!TextUtils.isEmpty(mSearchContent)) {

                            if (mRoutingResult.type == RoutingType.ROUTING_DRIVE) {
                                playSearchResultVoice(poiSelected.getPoiName(), 2, true);
                            } else {
                                playSearchResultVoice(poiSelected.getPoiName(), 2, false);
                            }
                        }

                        if (mStarted != null) {
                            if (mRoutingResult.type == RoutingType.ROUTING_DRIVE) {
                                CldDriveRouteUtil.calRoute(mStarted, destData, null);

                                playSearchResultVoice(destData.uiName, 2, true);
                            } else {
                                playSearchResultVoice(destData.uiName, 2, false);
                                CldUiRouteUtil.jumpHomePageToPlan(mStarted, destData);
                            }

                        } else if (mStarted == null) {

                            Toast.makeText(getContext(), "没有找到起点",
                                    Toast.LENGTH_SHORT).show();

                            if (!TextUtils.isEmpty(mSearchContent)) {
                                playSearchResultVoice("没有找到起点", 3, false);
                            }

                            CldUiRouteUtil.jumpHomePageToPlan(mStarted, destData);

                        }

                        selectPoiType = 0;
                    }
                }

            }
        });
        // The picker mode receives selectType, so it knows whether the choice will fill the origin
        // (0) or the destination (1).
        Intent intent = new Intent();
        intent.putExtra("selectRoute", true);
        intent.putExtra("selectType", selectPoiType);
        HFModesManager.addMode(intent, 0, 6, CldModeF4.class, false);

    }

    /**
     * For a general search outside category mode, opens the S11 mode with the keyword. A district
     * picked there is stored and limits the next poiSearch to that city. Otherwise only a toast is
     * shown. mSearchContent is cleared on both paths.
     */
    private void searchNoResult() {

        mSearchContent = "";
        Intent intent = new Intent();
        if (mSearchType == 0 && mCurrentSearchType == 0) {
            intent.putExtra("searchType", mSearchType);
            intent.putExtra("searchKey", mSearchKey);
            intent.putExtra("searchMode", "S1");

            // 监听行政区划点击事件
            CldPoiSearchUtil
                    .setPoiSelectedDistrictListner(new PoiSelectedDistrictListner() {

                        @Override
                        public void onPoiselected(HPPSDistrictInfo result) {
                            mHPPSDistrictInfoSelected = result;
                            CldPoiSearchUtil
                                    .setPoiSelectedDistrictListner(null);
                            HFModesManager.returnToMode("S1");
                        }
                    });

            intent.setClass(getContext(), CldModeS11.class);
            HFModesManager.createMode(intent, 0);
        } else {
            Toast.makeText(getContext(),
                    getResources().getString(R.string.searchnoresult),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces the detail listener each time, so only the latest request's callback is active. It
     * needs a network connection. On success the first returned line is stored in
     * CldSearchBusLineUtil and mode CldModeP3 opens; failures show a toast. The progress dialog is
     * closed on every path.
     */
    private void getBuslineDetail(CldBusLine mBusline) {

        // 设置检索监听器
        buslineSearch
                .setOnBuslineDetailSearchResultListener(new CldOnBuslineSearchResultListener() {

                    @Override
                    public void onGetBuslineSearchResult(int error,
                            CldBuslineResult result) {
                        CldProgress.cancelProgress();
                        if (error == 0
                                && result != null
                                && result.buslines.size() > 0) {
                            CldSearchBusLineUtil.getInstance()
                                    .setmBusLineSpec(
                                            result.buslines.get(0));
                            HFModesManager
                                    .createMode(CldModeP3.class);
                        } else {
                            ToastDialog.showToast(CldModeS1.this.getContext(),
                                    "获取数据失败");
                        }
                    }
                });

        if (CldPhoneNet.isNetConnected()) {
            BusLineDetailSearchOption mBuslineDetailSearchOption = new BusLineDetailSearchOption();
            mBuslineDetailSearchOption.id = mBusline.id;
            buslineSearch.searchBusLineDetail(mBuslineDetailSearchOption);
        } else {
            CldProgress.cancelProgress();
            ToastDialog.showToast(getContext(),
                    getResources().getString(R.string.common_network_abnormal));
        }
    }

    /**
     * 语音播报搜索内容
     *
     * @param msg
     * @param type
     *            0 无结果 1 搜索结果 2 算路结果 3 未找到起点或目的地
     */
    private void playSearchResultVoice(String msg, int type, boolean isDriving) {
        // Speaks nothing unless mSearchContent is non-empty. Around-a-POI and category searches
        // stay silent unless the mode was started with isVoice. Any ongoing playback is
        // interrupted and waited on for up to 10 × 100 ms, which blocks the calling thread for at
        // most one second. mSearchContent is cleared at the end, so later calls in the same flow
        // say nothing.
        Intent startIntent = this.getIntent();
        boolean isVoice = startIntent != null ? startIntent.getBooleanExtra(
                "isVoice", false) : false;
        if (!isVoice) {
            if ((mSearchType == 1)
                    || (mSearchType == 0 && mCurrentSearchType == 1)) {
                return;
            }
        }
        if (CldNvBaseEnv.getHpSysEnv().getVoiceAPI().isPlaying()) {
            CldVoiceApi.PlayVoice(".", -1);
            for (int j = 0; j < 10; j++) {
                if (CldNvBaseEnv.getHpSysEnv().getVoiceAPI().isPlaying()) {
                    CldTask.sleep(100);
                } else {
                    break;
                }
            }
        }
        switch (type) {
        case 0:
            if (!TextUtils.isEmpty(mSearchContent)) {
                CldVoiceApi.PlayVoice("没有找到相关结果", 0);
            }
            break;
        case 1:
            if (!TextUtils.isEmpty(mSearchContent)) {
                // Nearby searches say "已为您找到附近的<content>"; other searches add "相关结果" after the
                // content.
                if (mCurrentSearchType == 1 || mSearchType == 1) { // 附近搜索
                    msg = "已为您找到附近的" + mSearchContent;
                } else { // 指定位置搜索
                    msg = "已为您找到" + mSearchContent + "相关结果";
                }
                String playMsg = msg;
                CldVoiceApi.PlayVoice(playMsg, 0);
            }
            break;
        case 2:
            // Route messages include the origin name only when startName was captured during a
            // voice search; otherwise the sentence names just the destination.
            if (!TextUtils.isEmpty(mSearchContent)) {
                if ((TextUtils.isEmpty(startName))) {
                    if (!TextUtils.isEmpty(msg)) {
                        if (isDriving) {
                            msg = "已为您规划导航到" + msg + "的路线";
                        } else {
                            CldVoiceApi.PlayVoice("已为您规划去" + msg + "的路线", 0);
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(msg)) {
                        if (isDriving) {
                            msg = "已为您规划从" + startName + "导航到" + msg + "的路线";
                        } else {
                            CldVoiceApi.PlayVoice("已为您规划从" + startName + "到"
                                    + msg + "的路线", 0);
                        }
                    }
                }
            }
            break;
        case 3:
            if (!TextUtils.isEmpty(mSearchContent) && !TextUtils.isEmpty(msg)) {
                CldVoiceApi.PlayVoice(msg, 0);
            }
            break;
        default:
            break;
        }

        // Cleared even when nothing was spoken, so the voice flag never carries over to the next
        // search.
        mSearchContent = "";

    }

    /**
     * Each resume starts an asynchronous city lookup from the map centre. An empty name is
     * ignored, so the previous centerCity stays.
     */
    @Override
    public void onResume() {
        super.onResume();
        HPWPoint center = CldMapApi.getMapCenter();
        CldSearchUtils.getCityNameByPointAsync(center,
                new CldSearchUtils.DistrictListener() {

                    @Override
                    public void onGetDistrictName(String districtName) {
                        if (!TextUtils.isEmpty(districtName)) {
                            centerCity = districtName;
                        }
                    }
                });
    }

    /**
     * After confirmation, deletes every history row, reloads the list and refills the adapter copy
     * so the screen matches the database.
     */
    private void clearSearchHistory() {
        CldPromptDialog
                .createPromptDialog(getContext(), null, "确定要清空历史记录吗?", "清空",
                        "取消", new PromptDialogListener() {

                            @Override
                            public void onSure() {
                                CldDbUtils.deleteAll(SearchHistoryBean.class);
                                updateHistoryList();
                                mHistortAdpter.getList().clear();
                                mHistortAdpter.getList().addAll(
                                        mListhistoryPoiInfo);
                                mHistortAdpter.notifyDataSetChanged();

                            }

                            @Override
                            public void onCancel() {
                            }
                        });

    }

    /**
     * Shared by both lists: any touch-down hides the keyboard. It returns false so the list keeps
     * its normal touch handling.
     */
    class ListViewOnTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                CldModeUtils.hideEdit(getContext(), mEtSearchWord);
            } 
            return false;
        }
        
    }
    
    /**
     * Every click except the clear button hides the keyboard first. The clear button keeps it open
     * so the user can type again at once.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() != R.id.img_delete){
            CldModeUtils.hideEdit(getContext(), mEtSearchWord);
        }
        switch (view.getId()) {

            case R.id.img_back:
                CldSpeachUtils.stopPlaySystemVoice();
                // On one specific device model string the return is delayed by 200 ms through
                // MSG_RETURN_MODE; everywhere else it happens immediately.
                if(CldModeUtils.getMobileModel().equals("L55u")){
                    // L55u机型延时返回
                    mHandler.sendEmptyMessageDelayed(MSG_RETURN_MODE, 200);
                } else
                    HFModesManager.returnMode();
                break;
            case R.id.img_speak:
                CldNvStatistics.onEvent("eAllSpeech_Event", "eAllSpeech_S1Value");
                CldModeUtils
                        .hideEdit(CldModeS1.this.getContext(), mEtSearchWord);
                // A recognised phrase becomes both the keyword and mSearchContent, so the outcome
                // is spoken. Before searching, the code returns to S1. It also handles detachment,
                // a whitespace-only phrase and the "我的位置" shortcut.
                SpeachListener speachListener = new SpeachListener() {
                    @Override
                    public void onSuccess(String result) {
                        mSearchKey = result;
                        mSearchFrom = SearchFrom.FROM_VOICE;
                        HFModesManager.returnToMode("S1");
                        mSearchContent = mSearchKey;
                        if (getActivity() == null) {
                            mSearchContent = "";
                            return;
                        } else if (!TextUtils.isEmpty(mSearchContent)
                                && mSearchKey.trim().length() < 1) {
                            promptSearch(getResources().getString(
                                    R.string.keyprompty));
                            mSearchContent = "";
                            return;
                        } else if (!TextUtils.isEmpty(mSearchKey)
                                && mSearchKey.trim().equals("我的位置")) {
                            HFModesManager.sendMessage(null, 2089, null, null);
                            CldMoreUtil.mIsShowMoreFragment = false;
                            HFModesManager.returnToMode("A");
                            return;
                        }

                        // mSearchKey already equals result here, so the watcher message that
                        // setText causes is dropped in dealHandlder and no suggestion pass
                        // interferes with the search.
                        mEtSearchWord.setText(result);
                        mSearchContent = result;
                        mSearchKey = result;
                        setSearchBtnStatus(true);
                        showProgress(getResources()
                                .getString(R.string.loading));
                        search(SearchPattern.SEARCH_ONLINE_TO_OFFLINE, result);
                    }

                    @Override
                    public void onFailed() {
                    }

                    @Override
                    public void onCancel() {
                    }
                };

                // Around-a-POI searches use the speech dialog; general searches open the speech
                // mode.
                if (mSearchType == 1) {
                    CldSpeachUtils.createSpeachDialog(speachListener);
                } else {
                    CldSpeachUtils.createSpeachMode(speachListener);

                }
                break;
            case R.id.tv_search:
                // Mirrors the keyboard search action: blank input only shows a toast, "我的位置"
                // returns to mode "A", and anything else starts a search tagged as typed input.
                mSearchKey = mEtSearchWord.getText().toString();
                CldModeUtils
                        .hideEdit(CldModeS1.this.getContext(), mEtSearchWord);
                if (!TextUtils.isEmpty(mSearchKey.trim())) {
                    if (!TextUtils.isEmpty(mSearchKey)
                            && mSearchKey.trim().equals("我的位置")) {
                        HFModesManager.sendMessage(null, 2089, null, null);
                        CldMoreUtil.mIsShowMoreFragment = false;
                        HFModesManager.returnToMode("A");
                        break;
                    }
                    if (mSearchKey.trim().length() < 1) {
                        promptSearch(getResources().getString(
                                R.string.keyprompty));
                    }
                    showProgress(getResources().getString(R.string.loading));
                    mSearchFrom = SearchFrom.FROM_INPUT;
                    search(SearchPattern.SEARCH_ONLINE_TO_OFFLINE);
                } else {
                    Toast.makeText(getContext(), "输入不能为空", Toast.LENGTH_SHORT)
                            .show();
                }

                break;

            case R.id.img_delete:
                // Clearing the text also posts an empty MSG_SEARCH, which keeps the history list
                // shown.
                mEtSearchWord.setText("");
                setSearchStatus(false);
                break;
            case R.id.layout_main:
                // 隐藏键盘
                CldModeUtils.hideEdit(getContext(), mEtSearchWord);
                break;
            case R.id.tv_collection:
                // With saved favourites the favourites list mode opens; with none, CldModeM46
                // opens in address mode. Both are told to return to "S1".
                int count = FavoriteManager.getInstance().getAllFavPoisCount();
                if(count > 0){
                    Intent collectintent = new Intent();
                    collectintent.setClass(getContext(), CldModeM4.class);
                    collectintent.putExtra("return_mode_name", "S1");
                    HFModesManager.createMode(collectintent);
                } else{
                    Intent collectintent = new Intent();
                    collectintent.putExtra("isAdress",true);
                    collectintent.setClass(getContext(), CldModeM46.class);
                    collectintent.putExtra("return_mode_name", "S1");
                    HFModesManager.createMode(collectintent, 0);
                }
                
                break;
            case R.id.layout_home:
                // The index (0 for home, 1 for company) travels with message code 2040, the same
                // code whose handler in HMIOnMessageListener reads an Integer index from
                // message.obj.
                sendMessage(2040, 0);
                break;
            case R.id.layout_company:
                sendMessage(2040, 1);
                break;
            case R.id.layout_more:
                // Switches the history to the full list and refreshes the adapter. The footer then
                // hides its "more" button because mIsShowAllHistory is true.
                mIsShowAllHistory = true;
                updateHistoryList();
                mHistortAdpter.getList().clear();
                mHistortAdpter.getList().addAll(mListhistoryPoiInfo);
                mHistortAdpter.notifyDataSetChanged();
                break;
            case R.id.layout_deleteall:
                // 清空
                clearSearchHistory();
                break;
            default:
                break;
        }
    }

    /**
     * true shows the suggestion list over the history list; false does the reverse. INVISIBLE
     * keeps both lists laid out in place.
     */
    private void setSearchStatus(boolean searchStatus) {
        setSearchBtnStatus(searchStatus);
        if (searchStatus) {
            mListViewHistory.setVisibility(View.INVISIBLE);
            mListViewAss.setVisibility(View.VISIBLE);
        } else {
            mListViewHistory.setVisibility(View.VISIBLE);
            mListViewAss.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With text present, the search button, clear button and divider appear and the speak icon
     * hides. The clear button uses GONE rather than INVISIBLE when hidden.
     */
    private void setSearchBtnStatus(boolean searchStatus) {
        if (searchStatus) {
            mTvSearch.setVisibility(View.VISIBLE);
            mImgDelete.setVisibility(View.VISIBLE);

            mLine_delete.setVisibility(View.VISIBLE);

            mImgSpeak.setVisibility(View.INVISIBLE);
        } else {
            mTvSearch.setVisibility(View.INVISIBLE);

            mLine_delete.setVisibility(View.INVISIBLE);

            mImgDelete.setVisibility(View.GONE);
            mImgSpeak.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every text change removes any MSG_SEARCH still queued and posts a new one with the current
     * text. Only the newest pending text is processed, and dealHandlder does the real filtering.
     */
    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // 统计第一次输入时间
            if (bFirstInput) {
                // Records only the first keystroke of the screen's life. The suggestion callback
                // later reports time from this point and then moves it forward.
                lFirstInputMs = System.currentTimeMillis();
                CldStatisticUtils.startSearchInput();

                bFirstInput = false;
            }

            // The exact text "*147#" opens CldEModeActivity with the keyboard hidden and sends no
            // search message.
            final String contentstr = s.toString();

            // 输入特定字符串进入工程模式
            if (contentstr.equals("*147#")) {
                CldModeUtils
                        .hideEdit(CldModeS1.this.getContext(), mEtSearchWord);
                GoInProjectMode();
                return;
            }
            CldLog.v("onTextChanged");

            mHandler.removeMessages(MSG_SEARCH);
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_SEARCH;
            msg.obj = contentstr;
            mHandler.sendMessage(msg);
        }

        @Override
        public void afterTextChanged(Editable s) {
            CldLog.d(Tag, s.toString());
        }
    }

    /**
     * Used for suggestion rows and sub-POI taps. A positive coordinate pair opens the item
     * directly through getSingLePoi. Otherwise a keyword search runs on the item's name. The array
     * from getSearchItemInfor is read by position: 0 x, 1 y, 2 district, 3 name.
     */
    private void search(Object object) {
        Object[] district = getSearchItemInfor(object);
        int x = (Integer) district[0];
        int y = (Integer) district[1];
        districtName = (String) district[2];
        String searchKey = (String) district[3];

        HPWPoint currentPt = new HPWPoint();
        currentPt.x = x;
        currentPt.y = y;
        mSearchKey = searchKey;
        // mSearchKey is set before setText, so the watcher's follow-up message equals the key and
        // does not reopen the suggestion list.
        mEtSearchWord.setText(mSearchKey);
        mEtSearchWord.setSelection(mSearchKey.length());
        setSearchBtnStatus(true);
        CldModeUtils.hideEdit(CldModeS1.this.getContext(), mEtSearchWord);

        if (x > 0 && y > 0) {
            CldStatisticUtils.startSearchInit();
            CldPoiSearchUtil.getSingLePoi(object, getContext(), mSearchType,
                    false);

        } else {
            showProgress(getResources().getString(R.string.loading));
            search(SearchPattern.SEARCH_ONLINE_TO_OFFLINE);
        }
    }

    /**
     * Chooses the request. General search with category mode off sends a keyword search with the
     * given pattern. Category mode, in either search type, sends a nearby search with true.
     * Around-a-POI search without category mode sends a nearby search with false. The pattern
     * applies only to the keyword search.
     */
    private void search(SearchPattern searchPattern) {
        CldStatisticUtils.startSearchInit();
        if (mSearchType == 0) {
            if (mCurrentSearchType == 1) {
                searchNear(0, mSearchKey, true);
            } else {
                poiSearch(0, mSearchKey, searchPattern);
            }
        } else if (mSearchType == 1) {
            if (mCurrentSearchType == 1) {
                searchNear(0, mSearchKey, true);
            } else {
                searchNear(0, mSearchKey, false);
            }
        }
    }

    /**
     * Sets the key and then searches, for callers that have the text but have not stored it yet.
     */
    private void search(SearchPattern searchPattern, String searchstr) {
        mSearchKey = searchstr;
        search(searchPattern);
    }

    /**
     * Besides extracting fields, sets mSearchFrom to history or suggestion, matching the item's
     * type. Any other object gives zeros and empty strings, which search(Object) then sends as a
     * keyword search on an empty key.
     */
    private Object[] getSearchItemInfor(Object object) {
        String poiName = "";
        int x = 0, y = 0;
        String uid = "";
        String district = "";
        if (object instanceof SearchHistoryBean) {
            SearchHistoryBean searchHistoryBean = (SearchHistoryBean) object;
            poiName = searchHistoryBean.getPoiName();
            x = searchHistoryBean.getPoiX();
            y = searchHistoryBean.getPoiY();
            district = searchHistoryBean.getDistrictName();
            uid = searchHistoryBean.getPoiId();
            mSearchFrom = SearchFrom.FROM_HISTORY;

        } else if (object instanceof CldPoiInfo) {
            CldPoiInfo data = (CldPoiInfo) object;
            poiName = data.name;
            x = data.getX();
            y = data.getY();
            district = data.address;
            uid = data.uid;
            mSearchFrom = SearchFrom.FROM_SUGGEST;
        }
        return new Object[] { x, y, district, poiName, uid };
    }

    /**
     * The history filter posted to the UI thread and the call to setSuggestNoTxResult both build a
     * history-only list. The online request follows only when the network is connected, and its
     * callback merges online suggestions into that list.
     */
    private synchronized void searchAssociate(final String contentstr) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                CldLog.v("searchAssociate");
                if (!TextUtils.isEmpty(contentstr)) {
                    displayPoiInfo.clear();
                    for (int i = 0; i < mListhistoryPoiInfo.size(); i++) {
                        if (CldPoiSearchUtil.isContains(mListhistoryPoiInfo
                                .get(i).getPoiName(), mSearchKey)) {
                            displayPoiInfo.add(mListhistoryPoiInfo.get(i));
                        }
                        // The size check runs after every entry, so at most ten history matches
                        // are shown.
                        if (displayPoiInfo.size() >= 10) {
                            break;
                        }
                    }
                    setSearchStatus(true);
                }
            }
        });
        setSuggestNoTxResult(null);
        if (CldPhoneNet.isNetConnected()) {
            associateSearch();
        }

    }

    /**
     * Replaces the suggestion listener on every request. Each callback reports the time since the
     * last report (or first keystroke) as a statistic, then resets the timestamp, so successive
     * events measure the gaps between results.
     */
    @SuppressWarnings("deprecation")
    private void associateSearch() {
        // 设置网络关键字监听
        suggestSearch
                .setOnSuggestSearchResultListener(new CldOnSuggestSearchResultListener() {
                    @Override
                    public void onSuggestResult(int error,
                            CldSuggestionResult result) {
                        long lCurrentMs = System.currentTimeMillis();
                        CldNvStatistics.onEvent(
                                "eSearchClock_Event",
                                (System.currentTimeMillis() - lFirstInputMs) + "");

                        lFirstInputMs = lCurrentMs;

                        if (getActivity() == null) {
                            return;
                        }
                        setSuggestNoTxResult(result);
                    }
                });
        CldSuggestSearchOption option = new CldSuggestSearchOption();
        option.keyword = mSearchKey;

        // The request is limited to the visible map area, biased toward the map centre when one is
        // available, and named with the centre city from onResume.
        HPLRect screenRect = CldBaseGlobalvas.getInstance().screenRect;
        HPWPoint[] rectPoints = CldMapApi.getWinWorldRect(0, 0,
                screenRect.right, screenRect.bottom);
        LatLngBounds bounds = new LatLngBounds();// 地图矩形点范围
        bounds.northeast.longitude = rectPoints[1].x;
        bounds.northeast.latitude = rectPoints[1].y;
        bounds.southwest.longitude = rectPoints[0].x;
        bounds.southwest.latitude = rectPoints[0].y;
        option.latLngBounds = bounds;

        // 指定地图中心
        HPWPoint mapCenter = CldMapApi.getNMapCenter();
        if (mapCenter != null) {
            option.location = new LatLng();
            option.location.latitude = mapCenter.y;
            option.location.longitude = mapCenter.x;
        }

        option.city = centerCity;

        // 发起检索
        suggestSearch.requestSuggestion(option);
    }

    private void setSuggestNoTxResult(CldSuggestionResult result) {
        // An empty key means the box was cleared, so the history list is shown instead.
        if (TextUtils.isEmpty(mSearchKey)) {
            setSearchStatus(false);
            return;
        }
        List<SearchHistoryBean> judgeListHistoryPoi = new ArrayList<SearchHistoryBean>();
        displayPoiInfo.clear();

        int count = 0;
        // Collects up to ten history entries whose names match the key; these lead the merged
        // list.
        for (int i = 0; i < mListhistoryPoiInfo.size(); i++) {
            if (CldPoiSearchUtil.isContains(mListhistoryPoiInfo.get(i)
                    .getPoiName(), mSearchKey)) {
                judgeListHistoryPoi.add(mListhistoryPoiInfo.get(i));
                count++;
                if (count >= 10) {
                    break;
                }
            }
        }
        List<CldSearchSpec.CldPoiInfo> poiInfo = null;
        displayPoiInfo.addAll(judgeListHistoryPoi);
        // Online POIs are appended after the history matches. A history entry with the same name
        // whose coordinates differ by less than 10 on both axes counts as a duplicate and is
        // removed. For example, history (1000,2000) and online (1005,1993) differ by 5 and 7, so
        // only the online entry remains.
        if (result != null) {
            poiInfo = result.pois;
            if (poiInfo.size() > 0) {
                for (int i = 0; i < poiInfo.size(); i++) {
                    CldSearchSpec.CldPoiInfo tmpInfo = poiInfo.get(i);
                    for (int j = 0; j < judgeListHistoryPoi.size(); j++) {
                        SearchHistoryBean history = judgeListHistoryPoi.get(j);
                        if (tmpInfo.name.equals(history.getPoiName())) {
                            if ((Math.abs(tmpInfo.location.longitude
                                    - (double) history.getPoiX()) < 10)
                                    && (Math.abs(tmpInfo.location.latitude
                                            - (double) history.getPoiY()) < 10)) {
                                // Removal affects the displayed list only. The inner loop stops at
                                // the first matching history entry for each online POI.
                                displayPoiInfo.remove(history);
                                break;
                            }
                        }

                    }
                    displayPoiInfo.add(tmpInfo);
                }
            }
        }
        setSearchStatus(true);
        displayAssociateList(displayPoiInfo);

    }

    /**
     * 展示联想词
     */
    private void displayAssociateList(List<Object> list) {
        // Only the first CldPoiInfo in the list can show sub-POIs, and its index is the child-map
        // key. For [history, history, poiA with 8 sub-POIs, poiB], the map becomes {2: 8 items}.
        // The child grid adapter is reset, so the next getView builds one for the new children.
        int mPosition = -1;
        List<Object> childList = new ArrayList<Object>();
        childMap = new HashMap<>();
        mAssChildGridViewAdapter = null;
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) instanceof CldPoiInfo) {
                    CldSearchSpec.CldPoiInfo info = (CldSearchSpec.CldPoiInfo) list
                            .get(i);
                    if (info.subPois != null && info.subPois.pois != null
                            && info.subPois.pois.size() > 0) {
                        childList.addAll(info.subPois.pois);
                    }
                    mPosition = i;
                    break;
                }

            }
        }
        // The first call creates the adapter and attaches it. Later calls clear the old list and
        // child map and refill the same adapter in place.
        if (mAssociateAdapter == null) {
            mAssociateAdapter = new AssociateAdapter();
            if (childList.size() > 0 && mPosition >= 0) {
                childMap.put(mPosition, childList);
                mAssociateAdapter.setChildMap(childMap);
            }
            mAssociateAdapter.getList().addAll(list);
            mListViewAss.setAdapter(mAssociateAdapter);

        } else {
            mAssociateAdapter.getList().clear();
            mAssociateAdapter.getChildMap().clear();
            mAssociateAdapter.getList().addAll(list);
            if (childList.size() > 0 && mPosition >= 0) {
                childMap.put(mPosition, childList);
                mAssociateAdapter.setChildMap(childMap);
            }

        }
        mAssociateAdapter.notifyDataSetChanged();
    }

    /**
     * 关键字检索
     */
    public void poiSearch(int pageNum, String keyWord, SearchPattern type) {
        // Issues a keyword search. A district picked after a no-result search sets the city, using
        // the numeric id when positive and the name otherwise. The query is bounded by the visible
        // map and centred on mCurrentPoint. The district choice is cleared afterwards, so it
        // applies to this one request.
        CldPoiSearchOption option = new CldPoiSearchOption();
        if (mHPPSDistrictInfoSelected != null) { // 行政区划点击后，再发起搜索，需要设置城市名称
            int id = (int) mHPPSDistrictInfoSelected.ID;
            if (id > 0) {
                option.city = "" + id;
            } else if (!TextUtils.isEmpty(mHPPSDistrictInfoSelected.Name)) {
                option.city = mHPPSDistrictInfoSelected.Name;
            }
        }

        if (type != null) {
            option.searchPattern = type;
        }

        // Without a screen rectangle no request is sent and the method returns before the district
        // choice is cleared.
        HPLRect screenRect = CldBaseGlobalvas.getInstance().screenRect;
        if (screenRect == null) {
            return;
        }

        HPWPoint[] rectPoints = CldMapApi.getWinWorldRect(0, 0,
                screenRect.right, screenRect.bottom);
        LatLngBounds bounds = new LatLngBounds();// 地图矩形点范围
        bounds.northeast.longitude = rectPoints[1].x;
        bounds.northeast.latitude = rectPoints[1].y;
        bounds.southwest.longitude = rectPoints[0].x;
        bounds.southwest.latitude = rectPoints[0].y;
        option.latLngBounds = bounds;

        option.keyword = keyWord;
        // The page size comes from CldPoiSearchUtil, so keyword and nearby searches use the same
        // capacity.
        int pageCapacity = CldPoiSearchUtil.getPagecapacity();
        option.pageCapacity = pageCapacity;
        option.pageNum = pageNum;
        option.location.longitude = mCurrentPoint.x;
        option.location.latitude = mCurrentPoint.y;
        option.searchFrom = mSearchFrom;
        option.cityTX = centerCity;
        CldPoiSearch.getInstance().search(option);
        if (mHPPSDistrictInfoSelected != null) {
            mHPPSDistrictInfoSelected = null;
        }
    }

    /**
     * 附近检索
     */
    private void searchNear(int pageNum, String keyWord, boolean transmit) {

        // Opens its own progress dialog, then searches around mCurrentPoint with default sorting
        // and radius -1. The keyword is read from mSearchKey, so callers must set it first, as the
        // hot-word handler does.
        showProgress(getResources().getString(R.string.loading));
        CldPoiNearSearchOption searchOption = new CldPoiNearSearchOption();
        searchOption.location.longitude = mCurrentPoint.x;
        searchOption.location.latitude = mCurrentPoint.y;
        searchOption.sortType = ProtCommon.SortType.SORT_BY_DEFAULT;
        searchOption.radius = -1;
        searchOption.pageNum = pageNum;
        int pageCapacity = CldPoiSearchUtil.getPagecapacity();
        searchOption.pageCapacity = pageCapacity;
        searchOption.keyword = mSearchKey;

        searchOption.searchFrom = mSearchFrom;

        CldPoiNearSearch.getInstance().searchNearby(searchOption);
    }

    /**
     * 显示加载中
     * 
     * @param msg
     */
    private void showProgress(String msg) {
        // The cancel callback is empty, so dismissing the dialog does not stop the request already
        // sent.
        CldProgress.showProgress(msg, new CldProgressListener() {
            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 提示
     * 
     * @param msg
     */
    private void promptSearch(final String msg) {
        // Posts the toast to the UI thread, so it can be called from search callbacks.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 搜索历史
     */
    class HistoryAdpter extends BaseAdapter {

        /**
         * For general search, row 0 is the header with home, company, favourites and hot words;
         * history rows follow and a footer ends the list. Around-a-POI search drops the header.
         * Item indices are therefore shifted by one in general mode and not shifted otherwise.
         */
        private final int HOME = 0x00;
        private final int ITEM = 0x01;
        private final int SHOWMORE = 0x02;
        private List<Object> list;

        HistoryAdpter() {
            list = new ArrayList<Object>();
        }

        private List<Object> getList() {
            return list;
        }


        public HPWPoint getLocationPosition() {
            return locationPosition;
        }
        

        @Override
        public int getCount() {
            // Counts include the extra rows. General search with n entries gives n+2 rows, and
            // with no entries only the header (1). Around-a-POI gives n+1 rows, and 0 when empty.
            if (mSearchType == 1) {
                return (list.size() == 0) ? 0 : list.size() + 1;
            } else {
                return (list.size() == 0) ? 1 : list.size() + 2;
            }
        }

        @Override
        public Object getItem(int position) {
            // No item objects are exposed; click handlers convert positions to history indices
            // themselves.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is checked before the last-row test. With an empty general history the
            // single row is therefore the header, not the footer.
            if (position == 0) { // 第一条显示家地址和公司地址
                if (mSearchType == 1) {
                    return ITEM;
                } else
                    return HOME;
            } else if (position == getCount() - 1) {
                return SHOWMORE;
            } else {
                return ITEM;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View getView;
            int type = getItemViewType(position);
            if (type == HOME) {
                // Header and footer rows are inflated anew on every call; only history rows reuse
                // convertView through their holder.
                View view = mInflater.inflate(R.layout.s_search_main_home, null);
                RelativeLayout layoutHome = (RelativeLayout) view.findViewById(R.id.layout_home);
                LinearLayout listViewhomeheader = (LinearLayout) view.findViewById(R.id.layout_listhome);
                if(mSearchType == 1){
                    view.setVisibility(View.GONE);
                } else{
                    view.setVisibility(View.VISIBLE);
                }
                
                RelativeLayout layoutCompany = (RelativeLayout) view.findViewById(R.id.layout_company);
                ImageView imghome=(ImageView)view.findViewById(R.id.img_home_add);
                ImageView imgcompany=(ImageView)view.findViewById(R.id.img_company_add);
                TextView tvgohome=(TextView) view.findViewById(R.id.tv_gohome);
                TextView tvcompany=(TextView) view.findViewById(R.id.tv_gocompany);
                TextView tvCollection = (TextView) view.findViewById(R.id.tv_collection);
                GridView searchGrid = (GridView) view.findViewById(R.id.search_gridview);
                searchGrid.setAdapter(new CldSearchTypeGridViewAdapter(
                        mListHotType));
                searchGrid.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        CldModeUtils.hideEdit(getContext(), mEtSearchWord);
                        // The last hot-word cell opens a nearby view of the map centre. Above zoom
                        // 6 a district lookup runs asynchronously while the nearby mode opens. At
                        // zoom 6 and below, a reverse geocode supplies the title instead.
                        if (position == mListHotType.size() - 1) { // 更多
                            HPWPoint currentPoint = new HPWPoint();
                            currentPoint.x = CldMapApi.getBMapCenter().x;
                            currentPoint.y = CldMapApi.getBMapCenter().y;

                            final int level = CldMapApi.getZoomLevel();
                            if (level > 6) {
                                int result = CldNvBaseEnv.getHpSysEnv()
                                        .getPOISearchAPI()
                                        .asyncGetDistrictIDByCoord(
                                                currentPoint,
                                                20,
                                                new HPPSGetNearestInfoInterface() {

                                                    @Override
                                                    public void OnGetNearestInfo(
                                                            int status, int value,
                                                            String name,
                                                            int districtId) {
                                                        // At zoom 8 to 10 the label joins district levels 1
                                                        // and 2. If those names are equal it joins levels 2
                                                        // and 3 instead, giving a label such as "A·B". Zoom
                                                        // 7 uses levels 2 and 3. Above 10 the label stays
                                                        // empty. It is posted as message 1002 after 50 ms.
                                                        if (status >= 0 && districtId > 0) {
                                                            String districtName = "";
                                                            if (level <= 10 && level > 7) {
                                                                Object[] oneStrings = CldSearchUtils
                                                                        .getSingleDistrict(
                                                                                districtId, 1);
                                                                Object[] twoStrings = CldSearchUtils
                                                                        .getSingleDistrict(
                                                                                districtId, 2);
                                                                if (((String) oneStrings[2])
                                                                        .equals(((String) twoStrings[2]))) {
                                                                    oneStrings = CldSearchUtils
                                                                            .getSingleDistrict(
                                                                                    districtId, 2);
                                                                    twoStrings = CldSearchUtils
                                                                            .getSingleDistrict(
                                                                                    districtId, 3);
                                                                }

                                                                if (oneStrings != null) {
                                                                    districtName += ((String) oneStrings[2]);
                                                                    districtName += "·";
                                                                }

                                                                if (twoStrings != null) {
                                                                    districtName += ((String) twoStrings[2]);
                                                                }
                                                            } else if (level <= 10
                                                                    && level > 6) {
                                                                Object[] oneStrings = CldSearchUtils
                                                                        .getSingleDistrict(
                                                                                districtId, 2);
                                                                Object[] twoStrings = CldSearchUtils
                                                                        .getSingleDistrict(
                                                                                districtId, 3);
                                                                if (oneStrings != null) {
                                                                    districtName += ((String) oneStrings[2]);
                                                                    districtName += "·";
                                                                }

                                                                if (twoStrings != null) {
                                                                    districtName += ((String) twoStrings[2]);
                                                                }
                                                            }
                                                            HFModesManager.sendMessageDelayed(
                                                                    null,
                                                                    1002,
                                                                    districtName,
                                                                    null, 50);
                                                        }

                                                    }
                                                }, 1010);
                                // A negative return means the lookup was not started, so the
                                // nearby mode opens with the "我的位置" label instead of a blank one
                                // and a zoom level.
                                if (result < 0) {
                                    CldPoiSearchUtil.jumpNear("我的位置",
                                            (int) currentPoint.x,
                                            (int) currentPoint.y);
                                } else {
                                    CldPoiSearchUtil.jumpNear("",
                                            (int) currentPoint.x,
                                            (int) currentPoint.y, level);
                                }

                            } else {
                                CldReverseGeoCodeOption option = new CldReverseGeoCodeOption();
                                option.location.longitude = currentPoint.x;
                                option.location.latitude = currentPoint.y;
                                option.isFilter = false;
                                option.isFullAddress = true;

                                try {
                                    cldGeoCoder
                                            .setOnGetGeoCodeResultListener(new CldOnGetGeoCoderResultListener() {

                                                @Override
                                                public void onGetReverseGeoCodeResult(
                                                        CldReverseGeoCodeResult result) {

                                                    String poiTitle = "";
                                                    if (result != null
                                                            && result.getPoiInfos()
                                                                    .size() > 0
                                                            && !TextUtils.isEmpty(result
                                                                    .getPoiInfos()
                                                                    .get(0).address)) {
                                                        poiTitle = result
                                                                .getPoiInfos()
                                                                .get(0).address;
                                                        // Strips the leading "在" and the trailing "附近". For
                                                        // example "在公园附近" (length 5) becomes substring(1,
                                                        // 3), giving "公园". Titles that lack either marker
                                                        // are posted unchanged.
                                                        if (poiTitle
                                                                .endsWith("附近")
                                                                && poiTitle
                                                                        .startsWith("在")) {
                                                            poiTitle = poiTitle
                                                                    .substring(
                                                                            1,
                                                                            poiTitle.length() - 2);
                                                        } 

                                                    }
                                                    HFModesManager.sendMessageDelayed(
                                                            null,
                                                            1002,
                                                            poiTitle, null, 50);
                                                   
                                                }

                                                @Override
                                                public void onGetGeoCodeResult(
                                                        CldGeoCodeResult result) {

                                                }
                                            });
                                    cldGeoCoder.reverseGeoCode(option);
                                    CldPoiSearchUtil.jumpNear("",
                                            (int) currentPoint.x,
                                            (int) currentPoint.y, level);

                                } catch (IllegalSearchArgumentException e) {
                                    e.printStackTrace();
                                }

                            }

                        } else {
                            // Any other cell searches its word nearby and switches on category
                            // mode, so later searches and result types treat the input as nearby
                            // until the user types again.
                            String searchKey = mListHotType.get(position);
                            mSearchKey = searchKey;
                            mSearchFrom = SearchFrom.FROM_CATEGORY;
                            mEtSearchWord.setText(searchKey);
                            mEtSearchWord.setSelection(searchKey.length());
                            if (mCurrentSearchType == 0) {
                                mCurrentSearchType = 1;
                            }    
                            CldModeUtils.hideEdit(getContext(),
                                    mEtSearchWord);
                            CldStatisticUtils.startSearchInit();
                            searchNear(0, searchKey, true);
                        }
                    }
                });

                // The header labels and icons reflect whether home and company addresses are
                // saved. onReEnter refreshes these flags.
                if (mIsSetHome) {
                    imghome.setBackgroundResource(R.drawable.expand);
                    tvgohome.setText("回家");
                } else {
                    imghome.setBackgroundResource(R.drawable.tianjia_icon);
                    tvgohome.setText("设置家");
                }

                if (mIsSetCompany) {
                    tvcompany.setText("去单位");
                    imgcompany.setBackgroundResource(R.drawable.expand);
                } else {
                    tvcompany.setText("设置单位");
                    imgcompany.setBackgroundResource(R.drawable.tianjia_icon);
                }

                tvCollection.setOnClickListener(CldModeS1.this);
                layoutHome.setOnClickListener(CldModeS1.this);
                layoutCompany.setOnClickListener(CldModeS1.this);
                getView = view;


            } else if (type == SHOWMORE) { // 查看更多
                View view = mInflater.inflate(R.layout.s_search_main_list_showmore, null);
                RelativeLayout layoutMore = (RelativeLayout) view.findViewById(R.id.layout_more);
                RelativeLayout layoutDeleAll = (RelativeLayout) view.findViewById(R.id.layout_deleteall);
                // The footer offers "more" only while the stored history has over 20 entries and
                // the limited list is showing. "Clear all" is always offered.
                if (CldPoiSearchUtil.getSearchHistoryNum() > 20
                        && !mIsShowAllHistory) {
                    layoutMore.setVisibility(View.VISIBLE);

                } else {
                    layoutMore.setVisibility(View.GONE);
                }

                layoutMore.setOnClickListener(CldModeS1.this);
                layoutDeleAll.setOnClickListener(CldModeS1.this);
                getView = view;

            } else {
                HistoryHolder historyHolder = null;
                View view;
                if (convertView == null) {
                    view = mInflater.inflate(R.layout.s_search_main_histroy, null);
                    historyHolder = new HistoryHolder(view);
                    view.setTag(historyHolder);
                } else {
                    view = convertView;
                    historyHolder = (HistoryHolder) view.getTag();
                }

                // Converts the row position to a history index, skipping the header in general
                // mode.
                int index = 0;
                if (mSearchType == 1) {
                    index = position;
                } else {
                    index = position - 1;
                }

                if (index == 0) {
                    historyHolder.layout_poi
                            .setBackgroundResource(R.drawable.s1_listitem_top_bg);
                } else {
                    historyHolder.layout_poi
                            .setBackgroundResource(R.drawable.s1_listitem_mid_bg);
                }

                final SearchHistoryBean historyPoiInfo = (SearchHistoryBean) list
                        .get(index);
                historyHolder.tvPoiName.setText(historyPoiInfo.getPoiName());
                if (TextUtils.isEmpty(historyPoiInfo.getDistrictName())) {
                    historyHolder.tvPoiAddr.setVisibility(View.GONE);
                } else {
                    historyHolder.tvPoiAddr.setVisibility(View.VISIBLE);
                    historyHolder.tvPoiAddr.setText(historyPoiInfo
                            .getDistrictName());
                }

                // Only entries with both coordinates positive get a distance label and a go-here
                // button; others show the search icon. An unknown location or empty distance shows
                // "路线".
                if (historyPoiInfo.getPoiX() > 0 && historyPoiInfo.getPoiY() > 0) {
                    historyHolder.layout_gohere.setVisibility(View.VISIBLE);
                    historyHolder.tvDistance.setVisibility(View.VISIBLE);
                    historyHolder.img_gohere.setVisibility(View.VISIBLE);

                    String tmpString = "路线";
                    if (locationPosition != null) {
                        tmpString = CldPoiSearchUtil.getDistance(
                                (int) locationPosition.x,
                                (int) locationPosition.y,
                                historyPoiInfo.getPoiX(),
                                historyPoiInfo.getPoiY(), true);
                    }

                    if (TextUtils.isEmpty(tmpString)) {
                        tmpString = "路线";
                    }

                    historyHolder.tvDistance.setText(tmpString);

                    historyHolder.imgSearchType
                            .setBackgroundResource(R.drawable.poitypeloc);
                    historyHolder.layout_gohere
                            .setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    CldModeUtils.hideEdit(getContext(), mEtSearchWord);
                                    String poiName = historyPoiInfo.getPoiName();
                                    int navX = historyPoiInfo.getNavPoiX();
                                    int navY = historyPoiInfo.getNavPoiY();
                                    int x = historyPoiInfo.getPoiX();
                                    int y = historyPoiInfo.getPoiY();
                                    // Navigation prefers the stored navigation point when both
                                    // parts are positive, and otherwise uses the POI point. It
                                    // needs a name and one valid pair, and does nothing without
                                    // them.
                                    if (!TextUtils.isEmpty(poiName)
                                            && ((x > 0 && y > 0) || (navX > 0 && navY > 0))) {
                                        HPRPPosition endPositon = new HPRPPosition();
                                        endPositon.uiName = poiName;
                                        HPWPoint pt1 = new HPWPoint();
                                        if (navX > 0 && navY > 0) {
                                            pt1.x = navX;
                                            pt1.y = navY;
                                        } else {
                                            pt1.x = x;
                                            pt1.y = y;
                                        }
                                        endPositon.setPoint(pt1);
                                        CldUiRouteUtil.jumpHomePageToPlan(endPositon);
                                    }

                                }
                            });
                } else {
                    historyHolder.layout_gohere.setVisibility(View.GONE);
                    historyHolder.tvDistance.setVisibility(View.GONE);
                    historyHolder.img_gohere.setVisibility(View.GONE);
                    historyHolder.imgSearchType
                            .setBackgroundResource(R.drawable.poitypesearch);
                }

                // The row just above the footer hides its divider. In general mode with three
                // entries the count is 5, so position 3, the third history row, has no line.
                if (position == getCount() - 2) {
                    historyHolder.line.setVisibility(View.INVISIBLE);
                } else {
                    historyHolder.line.setVisibility(View.VISIBLE);
                }

                getView = view;

            }
            return getView;
        }

        private class HistoryHolder {
            private View line;
            private ImageView imgSearchType;
            private CustomTextView tvPoiName;
            private CustomTextView tvPoiAddr;
            private RelativeLayout layout_gohere;
            private RelativeLayout layout_poi;

            private CustomTextView tvDistance;
            private ImageView img_gohere;

            public HistoryHolder(View view) {
                imgSearchType = (ImageView) view
                        .findViewById(R.id.img_poisearchtype);
                tvPoiName = (CustomTextView) view.findViewById(R.id.tv_poiname);
                tvPoiAddr = (CustomTextView) view.findViewById(R.id.tv_poiaddr);
                tvDistance = (CustomTextView) view
                        .findViewById(R.id.tv_goheredis);
                img_gohere = (ImageView) view.findViewById(R.id.img_gohere);
                line = view.findViewById(R.id.line_search_item);
                layout_gohere = (RelativeLayout) view
                        .findViewById(R.id.layout_gohere);
                layout_poi = (RelativeLayout) view
                        .findViewById(R.id.layout_poi_main);
            }
        }
    }

    /**
     * One grid adapter serves the single row that has sub-POIs. displayAssociateList resets it to
     * null, so its expanded state lasts only until the next suggestion refresh.
     */
    private CldSearchAssChildGridViewAdapter mAssChildGridViewAdapter;

    /**
     * 联想词
     */
    class AssociateAdapter extends BaseAdapter {

        /**
         * Shows the merged list plus one trailing row that searches the typed text. An empty list
         * gives no rows at all, so that trailing row disappears too.
         */
        private final int ITEM = 0x00;
        private final int SHOWMORE = 0x01;
        private List<Object> list;
        private boolean isShowAllChild = false;
        private Map<Integer, List<Object>> childMap;
        

        public Map<Integer, List<Object>> getChildMap() {
            return childMap;
        }

        public void setChildMap(Map<Integer, List<Object>> childMap) {
            this.childMap = childMap;
        }

        AssociateAdapter() {
            list = new ArrayList<Object>();
            childMap = new HashMap<>();
        }

        private List<Object> getList() {
            return list;
        }

        @Override
        public int getCount() {
            if (list != null && list.size() > 0) {
                return list.size() + 1;
            } else {
                return 0;
            }

        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // The last position is the trailing search row. AssociateItemOnclickListener detects
            // it as position == list.size().
            if (position == getCount() - 1) {
                return SHOWMORE;
            } else {
                return ITEM;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View getView;
            int type = getItemViewType(position);
            if (type == SHOWMORE) { // 查看更多
                View view = mInflater.inflate(R.layout.s_search_main_list_ass_showmore, null);
                getView = view;
            } else {

                AssociateHolder associateHolder = null;
                View view;
                if (convertView == null) {
                    view = mInflater.inflate(R.layout.s_search_main_ass_item, null);
                    associateHolder = new AssociateHolder(view);
                    view.setTag(associateHolder);
                } else {
                    view = convertView;
                    associateHolder = (AssociateHolder) view.getTag();
                }
                // 展示联想内容
                final Object object = list.get(position);
                String poiName = "";
                String address = "";
                String tmpStr = "路线";
                // History entries show a distance only when coordinates are positive and the
                // location is known. Without coordinates the string is emptied, which hides the
                // go-here button below.
                if (object instanceof SearchHistoryBean) {
                    SearchHistoryBean data = (SearchHistoryBean) object;
                    poiName = data.getPoiName();
                    address = data.getDistrictName();

                    if (data.getPoiX() > 0 && data.getPoiY() > 0) {
                        if (locationPosition != null) {
                            tmpStr = CldPoiSearchUtil.getDistance(
                                    (int) locationPosition.x,
                                    (int) locationPosition.y, data.getPoiX(),
                                    data.getPoiY(), true);
                        }
                    } else {
                        tmpStr = "";
                    }
                } else if (object instanceof CldPoiInfo) {
                    CldSearchSpec.CldPoiInfo data = (CldSearchSpec.CldPoiInfo) object;
                    // Status 1 adds the prefix "(在建)" and status 2 adds "(规划)" to the displayed
                    // name. The name used for navigation and sub-POI naming is built separately.
                    poiName = data.status == 1 ? "(在建)" + data.name
                            : (data.status == 2 ? "(规划)" + data.name : data.name);
                    address = CldPoiSearchUtil.getPoiAddress(data);
                    if (data.getX() > 0 && data.getY() > 0) {
                        associateHolder.imgSearchType
                                .setBackgroundResource(R.drawable.poitypeloc);
                        if (locationPosition != null) {
                            tmpStr = CldPoiSearchUtil.getDistance(
                                    (int) locationPosition.x,
                                    (int) locationPosition.y, data.getX(),
                                    data.getY(), true);
                            if (TextUtils.isEmpty(tmpStr)) {
                                tmpStr = "路线";
                            }
                        }

                    } else {
                        tmpStr = "";
                    }

                } else {
                    tmpStr = "";
                }

                Resources resources = HFModesManager.getContext()
                        .getResources();
                int lightColor = resources.getColor(R.color.c_00C670);
                // Highlights the parts of the name that match the current keyword in the c_00C670
                // colour.
                Spannable formateName = CldModeUtils.formateName(lightColor,
                        mSearchKey, poiName, true);
                associateHolder.tvPoiName.setText(formateName);

                if (!TextUtils.isEmpty(address)) {
                    associateHolder.tvPoiAddr.setText(address);
                    associateHolder.tvPoiAddr.setVisibility(View.VISIBLE);
                } else {
                    associateHolder.tvPoiAddr.setVisibility(View.GONE);
                }
                associateHolder.tvDistance.setText(tmpStr);
                // An empty distance string hides the go-here button and shows the search icon; any
                // text shows both the button and the location icon.
                if (TextUtils.isEmpty(tmpStr)) {
                    associateHolder.layout_gohere.setVisibility(View.GONE);
                    associateHolder.imgSearchType
                            .setBackgroundResource(R.drawable.poitypesearch);
                } else {
                    associateHolder.layout_gohere.setVisibility(View.VISIBLE);
                    associateHolder.imgSearchType
                            .setBackgroundResource(R.drawable.poitypeloc);
                }

                associateHolder.layout_gohere
                        .setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                CldModeUtils.hideEdit(getContext(), mEtSearchWord);
                                String poiName = "";
                                int x = 0;
                                int y = 0;
                                int navX = 0;
                                int navY = 0;

                                // Resolves the destination as in the history list, using the POI's
                                // first routing coordinate as the navigation point when one
                                // exists.
                                if (object instanceof SearchHistoryBean) {
                                    SearchHistoryBean data = (SearchHistoryBean) object;
                                    poiName = data.getPoiName();
                                    x = data.getPoiX();
                                    y = data.getPoiY();

                                    navX = data.getNavPoiX();
                                    navY = data.getNavPoiY();
                                } else if (object instanceof CldPoiInfo) {
                                    CldSearchSpec.CldPoiInfo data = (CldSearchSpec.CldPoiInfo) object;
                                    poiName = data.name;
                                    x = data.getX();
                                    y = data.getY();
                                    if (data.routingLatLngs.size() > 0) {
                                        navX = (int) data.routingLatLngs.get(0).longitude;
                                        navY = (int) data.routingLatLngs.get(0).latitude;
                                    }
                                }

                                if (!TextUtils.isEmpty(poiName)
                                        && ((x > 0 && y > 0) || (navX > 0 && navY > 0))) {
                                    HPRPPosition endPositon = new HPRPPosition();
                                    endPositon.uiName = poiName;
                                    HPWPoint pt1 = new HPWPoint();
                                    if (navX > 0 && navY > 0) {
                                        pt1.x = navX;
                                        pt1.y = navY;
                                    } else {
                                        pt1.x = x;
                                        pt1.y = y;
                                    }
                                    endPositon.setPoint(pt1);
                                    CldUiRouteUtil.jumpHomePageToPlan(endPositon);
                                }

                            }
                        });

                // 展示子列表
                final String parentPoiName = poiName;
                // Only the row whose position was keyed in displayAssociateList shows the sub-POI
                // grid. Rows are recycled, so every other row must hide it explicitly.
                if (childMap.containsKey(position)) {
                    associateHolder.poiChild.setVisibility(View.VISIBLE);
                    final List<Object> childList = childMap.get(position);
                    // The expand arrow appears only when there are more than six children, because
                    // the grid shows six until expanded.
                    if (childList.size() > 6) {
                        associateHolder.imgexpand.setVisibility(View.VISIBLE);
                    } else {
                        associateHolder.imgexpand.setVisibility(View.INVISIBLE);
                    }

                    if (mAssChildGridViewAdapter == null) {
                        mAssChildGridViewAdapter = new CldSearchAssChildGridViewAdapter(childList);
                    }
                    associateHolder.gridView.setAdapter(mAssChildGridViewAdapter);
                    associateHolder.imgexpand.setOnClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            CldModeUtils.hideEdit(getContext(), mEtSearchWord);
                            // Toggles between six and all children and redraws the grid. The arrow
                            // icon is then set to match the new state.
                            mAssChildGridViewAdapter.setChangenShowAll();
                            mAssChildGridViewAdapter.notifyDataSetChanged();
                            mHistortAdpter.notifyDataSetChanged();
                            if (mAssChildGridViewAdapter.getIsShowAll()) {
                                v.setBackgroundResource(R.drawable.an_icon_up);
                            } else {
                                v.setBackgroundResource(R.drawable.an_icon);
                            }
                            
                        }
                    });

                    if (mAssChildGridViewAdapter.getIsShowAll()) {
                        associateHolder.imgexpand
                                .setBackgroundResource(R.drawable.an_icon_up);
                    } else {
                        associateHolder.imgexpand
                                .setBackgroundResource(R.drawable.an_icon);
                    }
                    associateHolder.gridView
                            .setOnItemClickListener(new OnItemClickListener() {

                                @Override
                                public void onItemClick(
                                        AdapterView<?> childParent, View childView,
                                        int childPosition, long childId) {
                                    // Renames the child with its parent's name before searching.
                                    // The rename changes the stored child object, so a later tap
                                    // on the same child passes its current name through
                                    // getSubPoiName again.
                                    CldSearchSpec.CldPoiInfo data = (CldSearchSpec.CldPoiInfo) childList
                                            .get(childPosition);
                                    data.name = CldPoiSearchUtil.getSubPoiName(
                                            parentPoiName, data.name);
                                    search(data);

                                }
                            });
                } else {
                    associateHolder.poiChild.setVisibility(View.GONE);
                }
                // The first row gets the top background and no divider; the others get the middle
                // background and a divider.
                if (position == 0) {
                    associateHolder.line.setVisibility(View.INVISIBLE);
                    associateHolder.layout_ass
                            .setBackgroundResource(R.drawable.s1_listitem_top_bg);

                } else {
                    associateHolder.line.setVisibility(View.VISIBLE);
                    associateHolder.layout_ass
                            .setBackgroundResource(R.drawable.s1_listitem_mid_bg);
                }

                getView = view;
            }

            return getView;
        }

        private class AssociateHolder {
            private View line;
            private ImageView imgSearchType;
            private CustomTextView tvPoiName;
            private CustomTextView tvPoiAddr;
            private RelativeLayout layout_gohere;
            private RelativeLayout layout_ass;

            private CustomTextView tvDistance;
            private ImageView img_gohere;

            private CldSearchGridView gridView; // 子点表格
            private RelativeLayout poiChild;
            private ImageView imgexpand;

            public AssociateHolder(View view) {
                imgSearchType = (ImageView) view
                        .findViewById(R.id.img_poisearchtype);
                tvPoiName = (CustomTextView) view.findViewById(R.id.tv_poiname);
                tvPoiAddr = (CustomTextView) view.findViewById(R.id.tv_poiaddr);
                tvDistance = (CustomTextView) view
                        .findViewById(R.id.tv_goheredis);
                img_gohere = (ImageView) view.findViewById(R.id.img_gohere);
                line = view.findViewById(R.id.line_search_item);
                layout_gohere = (RelativeLayout) view
                        .findViewById(R.id.layout_gohere);
                layout_ass = (RelativeLayout) view.findViewById(R.id.layout_ass);

                poiChild = (RelativeLayout) view
                        .findViewById(R.id.layout_gridchild);
                gridView = (CldSearchGridView) view
                        .findViewById(R.id.search_ass_gridview);
                imgexpand = (ImageView) view.findViewById(R.id.img_expand1);
            }
        }
    }

    private class HistoryItemOnclickListener implements
            AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {

            // Ignores the header in general mode and the footer, which sits at n+1. In
            // around-a-POI mode the footer at n fails the index check below and is ignored too.
            if (position == 0 && mSearchType == 0) {
                return;
            }

            if (mListhistoryPoiInfo != null
                    && position == mListhistoryPoiInfo.size() + 1) {
                return;
            }

            int index = 0;
            if (mSearchType == 1) {
                index = position;
            } else {
                index = position - 1;
            }

            // Clicking history ends category mode, so an entry without coordinates runs a plain
            // keyword search.
            mCurrentSearchType = 0;

            if (index < mListhistoryPoiInfo.size()) {
                SearchHistoryBean data = mListhistoryPoiInfo.get(index);
                mSearchKey = data.getPoiName();
                mSearchFrom = SearchFrom.FROM_HISTORY;
                mEtSearchWord.setText(data.getPoiName());
                mEtSearchWord.setSelection(data.getPoiName().length());
                CldModeUtils.hideEdit(getContext(), mEtSearchWord);
                setSearchBtnStatus(true);
                // Entries with coordinates open directly through getSingLePoi; others search their
                // name as a keyword.
                if (data.getPoiX() > 0 && data.getPoiY() > 0) {
                    CldPoiSearchUtil.getSingLePoi(data, getContext(),
                            mSearchType);
                } else {
                    showProgress(getResources().getString(
                            R.string.loading));
                    search(SearchPattern.SEARCH_ONLINE_TO_OFFLINE);
                }
            }
        }
    }

    private class HistoryItemOnLongClickListener implements
            AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                final int position, long id) {

            // Header and footer positions are excluded for both search types. Returning true
            // consumes the long press, so no item click follows.
            if ((position == 0 && mSearchType == 0)
                    || position == mListhistoryPoiInfo.size() + 1
                    || (mSearchType == 1 && position == mListhistoryPoiInfo.size())) {
                return false;
            }

            CldPromptDialog.createPromptDialog(HFModesManager.getContext(),
                    null, "确定删除此条记录?", "确定", "取消",
                    new PromptDialogListener() {

                        @Override
                        public void onSure() {
                            int index = 0;
                            if (mSearchType == 1) {
                                index = position;
                            } else {
                                index = position - 1;
                            }
                            // The same position-to-index shift is applied after confirmation. The
                            // list is then reloaded and the adapter copy refreshed.
                            CldDbUtils.delete(mListhistoryPoiInfo.get(index));
                            updateHistoryList();
                            mHistortAdpter.getList().clear();
                            mHistortAdpter.getList().addAll(
                                    mListhistoryPoiInfo);
                            mHistortAdpter.notifyDataSetChanged();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
            return true;
        }
    }

    private class AssociateItemOnclickListener implements
            AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {

            // The trailing row repeats the search-button logic for the text in the box. Any other
            // row searches its entry through search(Object).
            if (position == mAssociateAdapter.getList().size()) {
                mSearchKey = mEtSearchWord.getText().toString();
                CldModeUtils.hideEdit(CldModeS1.this.getContext(), mEtSearchWord);

                if (!TextUtils.isEmpty(mSearchKey.trim())) {
                    if (!TextUtils.isEmpty(mSearchKey)
                            && mSearchKey.trim().equals("我的位置")) {
                        HFModesManager.sendMessage(null, 2089, null, null);
                        CldMoreUtil.mIsShowMoreFragment = false;
                        HFModesManager.returnToMode("A");
                        return;
                    }
                    if (mSearchKey.trim().length() < 1) {
                        promptSearch(getResources().getString(
                                R.string.keyprompty));
                    }
                    showProgress(getResources().getString(R.string.loading));
                    mSearchFrom = SearchFrom.FROM_INPUT;
                    search(SearchPattern.SEARCH_ONLINE_TO_OFFLINE);
                } else {
                    Toast.makeText(getContext(), "输入不能为空", Toast.LENGTH_SHORT).show();
                }
            } else {
                Object object = mAssociateAdapter.getList().get(position);
                search(object);
            }
        }
    }

    /**
     * Shows the sub-POIs of one suggestion. Items may be String or CldPoiInfo, and anything else
     * leaves the cell text unset. Cells are inflated fresh each time, with no recycling.
     */
    public class CldSearchAssChildGridViewAdapter extends BaseAdapter {

        private List<Object> listChild = new ArrayList<Object>();
        private boolean isShowAll = false;

        public CldSearchAssChildGridViewAdapter(List<Object> listChild) {
            super();
            this.listChild = listChild;
        }

        /**
         * Flips between showing six children and all of them. The caller must notify the adapter
         * afterwards so getCount is read again.
         */
        public void setChangenShowAll() {
            this.isShowAll = !isShowAll;
        }

        public boolean getIsShowAll() {
            return isShowAll;
        }

        // Adapter 接口
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {

            // Nine children show 6 cells while collapsed and 9 once expanded; six or fewer always
            // show every child.
            if (listChild.size() > 6 && !isShowAll) {
                return 6;
            }
            return listChild.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.s_search_ass_gridview_item, null);

            TextView poi_child = (TextView) view.findViewById(R.id.poi_child);
            if (listChild.get(position) instanceof String) {
                poi_child.setText((String) listChild.get(position));
            } else if (listChild.get(position) instanceof CldSearchSpec.CldPoiInfo) {
                poi_child.setText(((CldSearchSpec.CldPoiInfo) listChild
                        .get(position)).name);
            }
            return view;
        }

    }

    private class HMIOnMessageListener implements
            HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context mContext, Message message) {
            switch (message.what) {
            // 路线规划计算回调
                case 2021:
                    // Code 2021 shows the route-calculation toast. Its cancel action stops the
                    // pending route plan.
                    CldUiRouteUtil.showCalStartToast(new CldProgressListener() {
                        @Override
                        public void onCancel() {
                            CldDriveRouteUtil.cancleRoutePlan();
                        }
                    });
                    break;
                // Code 2022 closes progress, clears the nearby-display state and the search
                // markers on the map, then calls enterNaviGationMode(1).
                case 2022:
                    CldProgress.cancelProgress();
                    CldMapSurround.setIsDisplayNear(false);
                    CldMapSurround.setNear_center_wPoint(null);
                    // 清除当前地图上的提示点
                    CldSearchResultUtil.clearSearchResultData();
                    CldModeUtils.enterNaviGationMode(1);
                    break;
                case 2023:
                    CldUiRouteUtil.showCalFailToast(getContext(), message);
                    break;
                // Code 2269 refocuses the box and shows the keyboard again.
                case 2269: {
                    mEtSearchWord.setFocusable(true);
                    mEtSearchWord.setFocusableInTouchMode(true);
                    mEtSearchWord.requestFocus();
                    showKeyBoard();
                    break;
                }
                // Code 2268 starts voice input the same way as the speak button. Unlike that path,
                // the success handler leaves mSearchContent as the recognised key before
                // searching.
                case 2268: {
                    CldModeUtils.hideEdit(getContext(),
                            mEtSearchWord);
                    SpeachListener speachListener = new SpeachListener() {
                        @Override
                        public void onSuccess(String result) {
                            mSearchKey = result;
                            mSearchFrom = SearchFrom.FROM_VOICE;
                            HFModesManager.returnToMode("S1");
                            mSearchContent = mSearchKey;
                            if (getActivity() == null) {
                                mSearchContent = "";
                                return;
                            } else if (!TextUtils.isEmpty(mSearchContent)
                                    && mSearchKey.trim().length() < 1) {
                                promptSearch(getResources().getString(
                                        R.string.keyprompty));
                                mSearchContent = "";
                                return;
                            } else if (!TextUtils.isEmpty(mSearchKey)
                                    && mSearchKey.trim().equals("我的位置")) {
                                HFModesManager.sendMessage(null, 2089, null, null);
                                CldMoreUtil.mIsShowMoreFragment = false;
                                HFModesManager.returnToMode("A");
                                return;
                            }

                            mEtSearchWord.setText(result);
                            setSearchBtnStatus(true);
                            showProgress(getResources().getString(
                                    R.string.loading));
                            search(SearchPattern.SEARCH_ONLINE_TO_OFFLINE);
                        }

                        @Override
                        public void onFailed() {
                        }

                        @Override
                        public void onCancel() {
                        }
                    };

                    if (mSearchType == 1) {
                        CldSpeachUtils.createSpeachDialog(speachListener);
                    } else {
                        CldSpeachUtils.createSpeachMode(speachListener);
                    }

                    break;
                }
                // Code 2267 puts the given text in the box. The watcher message from setText
                // updates mSearchKey and refreshes the suggestions for that text.
                case 2267:
                    String key = (String) message.obj;
                    searchAssociate(key);
                    mEtSearchWord.setText(key);
                    mEtSearchWord.setSelection(key.length());
                    mEtSearchWord.setFocusable(true);
                    mEtSearchWord.setFocusableInTouchMode(true);
                    mEtSearchWord.requestFocus();
                    showKeyBoard();
                    break;
                case 2040: {
                    int type = (Integer) message.obj;
                    // An unset address opens the address-setting flow and returns to S1 on
                    // success. A saved address needs a first location fix before route planning to
                    // it starts.
                    if (!CldComAddressUtil.checkHasDataByIndex(type)) {
                        CldComAddressUtil.clickComAdress(type,
                                new ClickComAdressListener() {
                                    @Override
                                    public void onSuccess() {
                                        HFModesManager.returnToMode("S1");
                                    }

                                    @Override
                                    public void onFailed() {
                                    }
                                });
                    } else {
                        if (!CldNaviCtx.isFirstLocSuccess()) { // 定位不成功，弹提示框
                            CldLocationUtil.dealClickNoLoc();
                            return;
                        }
                        HPRPPosition rpPosition = CldComAddressUtil
                                .getHPRPPositionByIndex(type);
                        CldUiRouteUtil.jumpHomePageToPlan(rpPosition);
                    }
                }
                    break;
            }
        }
    }

    @Override
    protected boolean onReEnter() {
        // Re-entry reloads history and the home/company flags and re-registers with both
        // searchers. Emptying the box posts an empty MSG_SEARCH, which brings the history list
        // back.
        updateHistoryList();
        mHistortAdpter.getList().clear();
        mHistortAdpter.getList().addAll(mListhistoryPoiInfo);
        mHistortAdpter.notifyDataSetChanged();
        mIsSetHome = CldComAddressUtil.checkHasDataByIndex(0);
        mIsSetCompany = CldComAddressUtil.checkHasDataByIndex(1);
        CldPoiSearch.getInstance().setPoiSearchListner(this);
        CldPoiNearSearch.getInstance().setPoiSearchListner(this);
        mSearchKey = "";
        mEtSearchWord.setText("");
        setSearchStatus(false);

        return super.onReEnter();
    }

    public void GoInProjectMode() {
        // Hides the keyboard before starting CldEModeActivity, so it does not stay open over the
        // new activity.
        CldInputMethodHelper.hideSoftInput(getActivity());
        Intent intent = new Intent(this.getContext(), CldEModeActivity.class);
        startActivity(intent);
    }
    
    private void updateHistoryList(){
        // Loads either the limited or the full history, as chosen by mIsShowAllHistory. Callers
        // must then copy the list into the adapter themselves.
        mListhistoryPoiInfo.clear();
        mListhistoryPoiInfo.addAll(CldPoiSearchUtil.getSearchHistoryLst(mIsShowAllHistory));
    }

    @Override
    protected void resetLayout() {
        CldLog.i("resetLayout", "S1--resetLayout");
        super.resetLayout();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected String getModeName() {
        // The layout name this mode reports to the mode framework.
        return "S1.lay";
    }

    @Override
    public void onGetBuslineSearchResult(int error, CldBuslineResult result) {

    }
    
    private void dealHandlder(Message msg) {
        // Handles the coalesced text message. Non-empty text equal to the current key is dropped,
        // which is what lets setText after a key assignment stay quiet. Whitespace-only text
        // clears the box. Text over 31 characters is cut to 31, and the watcher message caused by
        // that cut is dropped by the same equality check. Typing also ends category mode.
        if (msg.what == MSG_SEARCH) {
            mHandler.removeMessages(MSG_SEARCH);
            CldLog.v("onTextChanged search");
            if(msg.obj == null){
                return;
            }
            String contentstr = (String) msg.obj;
            if (!TextUtils.isEmpty(contentstr)) {
                if (mSearchKey.equals(contentstr)) {
                    return;
                }
            }
            mSearchKey = contentstr;
            mSearchFrom = SearchFrom.FROM_INPUT;
            if (!TextUtils.isEmpty(contentstr)) {
                // Whitespace-only text empties the box and returns to the history list; the
                // resulting empty message does the same again.
                if (contentstr.trim().length() <= 0) {
                    mEtSearchWord.setText("");
                    setSearchStatus(false);
                } else {
                    setSearchStatus(true);
                    // Truncation returns before any suggestion request, so the shortened text is
                    // not looked up until it changes again.
                    if (contentstr.length() > searchCount) {
                        promptSearch(getResources().getString(
                                R.string.keyprompty));
                        mEtSearchWord.setText(contentstr.subSequence(0,
                                searchCount));
                        mEtSearchWord.setSelection(searchCount);
                        mSearchKey = contentstr.subSequence(0, searchCount)
                                .toString();
                        return;
                    }
                    if (mCurrentSearchType == 1) {
                        mCurrentSearchType = 0;
                    }
                    searchAssociate(contentstr);
                }
            } else if (contentstr == null || contentstr.equals("")) {
                setSearchStatus(false);
            }
        } else if (msg.what == MSG_RETURN_MODE) {
            HFModesManager.returnMode();
        } else if (msg.what == MSG_SHOW_SEARCHTEXT) {
            int ratio = 4;
            int frontOffset = 1;
            int endOffset = ratio;
            String foematstr = (String) msg.obj;
            if (msg.arg1 > -1) {
                endOffset = msg.arg1;
                frontOffset = 2;
            }

            // The text must be longer than the trailing cut, otherwise the hint is left unchanged.
            if (!TextUtils.isEmpty(foematstr)
                    && foematstr.length() > endOffset) {
                foematstr = foematstr
                        .substring(frontOffset, foematstr.length() - endOffset);
                Resources resources = HFModesManager.getContext().getResources();
                int lightColor = resources.getColor(R.color.c_00C670);
                Spannable str = CldModeUtils.formateName(lightColor,
                        foematstr, msg.obj.toString(), false);

                mEtSearchWord.setHint(str);
            }
        }
    }

}
