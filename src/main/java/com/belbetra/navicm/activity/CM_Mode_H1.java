/*
 * Shows a paged list of hotels around a map point, sorted in one of two modes, and opens either a
 * hotel's detail screen or a map of all loaded hotels. On start, initControls wires the widgets
 * and calls clickButtons(0), which resolves a district id once and then runs searchHotels.
 * searchHotels asks CldKBDevelopAPI for one page and arms a 10-second timeout. Results, failures
 * and timeouts come back as messages to a single Handler, which updates the list, the empty-result
 * layer and the paging state. Scrolling to the last loaded row requests the next page, and the
 * paging fields (currentPageIndex, allCount, maxpage, expandFooter, addMoreFailed) are shared
 * between the scroll listener, searchHotels and the handler.
 */
package com.belbetra.navicm.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.device.CldPhoneManager;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.appframe.HMICoreRecall;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.CLDNearHotel;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.navicm.util.ShareMethod;
import com.belbetra.navicm.util.device.CldPhoneCall;
import com.belbetra.ols.api.CldKBDevelopAPI;
import com.belbetra.ols.sap.bean.CldSapKBDParm;

import hmi.packages.HPDefine;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 周边查找 酒店
 */
public class CM_Mode_H1 extends BaseHFModeFragment {

    /**
     * Message codes handled by the handler: SEARCH_HOTELS starts a search after the district
     * lookup, SEARCH_HOTELS_H3 carries a fetched detail bean and SEARCH_HOTELS_H3_FAILED reports a
     * failed detail fetch.
     */
    protected static final int SEARCH_HOTELS = 4;
    private static final int WIDGET_ID_BTN_BACK = 1;
    private static final int WIDGET_ID_BTN_DEFAULT_SORT = 2;
    private static final int WIDGET_ID_BTN_DISTANCE_SORT = 3;
    protected static final int SEARCH_HOTELS_H3 = 5;
    /**
     * Hotels requested per call, used both for the request's start index and for turning counts
     * into page numbers.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Placed in msg.obj of a 10115 message when the search succeeded but returned an empty list,
     * so the handler can tell "no hotels" apart from an error or timeout, which send a null obj.
     */
    protected static final String NO_RESULT = "no_result";
    private HPSysEnv mSysEnv;
    /**
     * Set by the handler when loading a further page fails, so that the next onScroll call is
     * skipped once instead of immediately requesting the same page again.
     */
    protected boolean addMoreFailed;
    /**
     * Search centre read from the intent; when both stay 0, searchHotels replaces them with the
     * screen centre point.
     */
    private long pointX;
    private long pointY;
    /**
     * Total page count derived from allCount in the search callback; the scroll listener never
     * asks for a page number above it.
     */
    private int maxpage;
    private HFExpandableListWidget mLstHotels;
    private Button btnDefaultSort;
    private Button btnDistanceSort;
    /**
     * Place name from the intent, shown in quotes in the no-result message.
     */
    private String oldPoint;
    /**
     * Number chosen on the last phone click, kept until the confirm dialog (type 65) calls back
     * into onDialogItemClick.
     */
    public String currentPhoneNum;
    /**
     * Every loaded hotel across all fetched pages, in server order; group positions of the list
     * map one to one onto this list.
     */
    private List<CldSapKBDParm.CldNearBean> hotels = new ArrayList<CldSapKBDParm.CldNearBean>();
    private HFLayerWidget layNone;
    private HFImageWidget imgRefresh1;
    private HMIModeUtils.HMIGlobalVars hmiGvp;
    protected final static int SEARCH_HOTELS_H3_FAILED = 6;

    @Override
    protected String getModeName() {
        return "H1.lay";
    }

    @Override
    protected boolean onInit() {
        initControls();
        return true;
    }

    @Override
    protected boolean onReEnter() {
        // Redraws the list rows when coming back to this mode, for example from the detail or map
        // screen.
        mLstHotels.notifyDataChanged();
        return super.onReEnter();
    }

    private void initControls() {
        Intent intent = getIntent();
        oldPoint = intent.getStringExtra("oldname");
        if (intent != null) {
            // Missing extras leave the point at 0, 0, which searchHotels treats as "use the screen
            // centre".
            pointX = intent.getLongExtra("pointX", 0);
            pointY = intent.getLongExtra("pointY", 0);
        }
        mSysEnv = NaviAppCtx.getHPSysEnv();
        hmiGvp = (HMIModeUtils.HMIGlobalVars) mSysEnv.getHmiGvp();
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
        HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_DEFAULT_SORT, this, "btnDefaultSort", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_DISTANCE_SORT, this, "btnDistanceSorting", listener, true, true);
        mLstHotels = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(this, "lstHotelReserv");
        // A tap on a hotel row fetches its full details by uid; the result is passed to the
        // handler rather than handled here, so the next screen is opened from the handler's
        // thread.
        mLstHotels.setOnGroupClickListener(new HFExpandableListWidget.HFOnListGroupClickInterface() {

            @Override
            public void OnClick(HFBaseWidget widget, HFLayerWidget layer, int position) {
                if (!HMIModeUtils.isPromptNoNet()) {
                    // The group position is used directly as an index into hotels, which holds
                    // because the adapter's group count is hotels.size().
                    final CldSapKBDParm.CldNearBean beanClick = hotels.get(position);
                    if (beanClick != null) {
                        HFModesManager.showProgress("正在获取酒店详情，请稍候...");
                        CldKBDevelopAPI.getInstance().getHotelDetails(beanClick.getUid(),
                                new CldKBDevelopAPI.IGetPoiDetails() {
                                    @Override
                                    public void onGetResult(int errCode, CldSapKBDParm.CldNearBean poiDetail) {
                                        // Success needs errCode 0, a non-null detail and a
                                        // non-empty list distance; the list's distance is copied
                                        // onto the detail bean because the handler parses it when
                                        // opening the detail screen.
                                        if (errCode == 0) {
                                            String distance = beanClick.getDistance();
                                            if (poiDetail != null && !TextUtils.isEmpty(distance)) {
                                                poiDetail.setDistance(distance);
                                                Message msg = new Message();
                                                msg.what = SEARCH_HOTELS_H3;
                                                msg.obj = poiDetail;
                                                handler.sendMessage(msg);
                                                return;
                                            }
                                        }
                                        // Every other outcome, including errCode 0 with a null
                                        // bean or an empty distance, ends in the failure message
                                        // so the progress dialog is dismissed.
                                        handler.sendEmptyMessage(SEARCH_HOTELS_H3_FAILED);
                                    }
                                });
                    }
                }
            }
        });

        expandableListView = (ExpandableListView) mLstHotels.getObject();
        // Loads the next page when the last loaded hotel becomes visible; the steps below keep one
        // request per page and skip paging while offline.
        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (NaviAppUtil.isNetConnected()) {
                    // After a failed page load the flag is cleared and this one scroll event is
                    // ignored, which stops an instant retry while the last row is still on screen.
                    if (addMoreFailed) {
                        addMoreFailed = false;
                    } else {
                        int lastItemid = expandableListView.getLastVisiblePosition();
                        // Only reacts when the last visible flat position is exactly the last
                        // loaded hotel.
                        if (lastItemid + 1 == hotels.size()) {
                            int pageCount;
                            // Number of pages already loaded, rounded up: 20 hotels give 2 pages,
                            // 25 give 3.
                            if (hotels.size() % PAGE_SIZE == 0) {
                                pageCount = hotels.size() / PAGE_SIZE;
                            } else {
                                pageCount = hotels.size() / PAGE_SIZE + 1;
                            }
                            // currentPageIndex doubles as a guard: once set to the loaded page
                            // count, further scroll events at the same size request nothing until
                            // more hotels arrive.
                            if (pageCount != currentPageIndex) {
                                currentPageIndex = pageCount;
                                int nextpage = currentPageIndex + 1;
                                // Example: 20 loaded, allCount 25, maxpage 3, so nextpage 3 is
                                // allowed and the request starts at index 21; with 25 loaded the
                                // size test fails and paging stops.
                                if (hotels.size() < allCount && nextpage <= maxpage) {
                                    mLstHotels.notifyDataChanged();
                                    mLstHotels.expandGroup(hotels.size() - 1);
                                    expandFooter = true;
                                    // sortMode is unchanged and the list is not empty, so
                                    // searchHotels appends to hotels instead of clearing it.
                                    searchHotels(sortMode);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {

            }
        });
        mLstHotels.setAdapter(new HMIHotelsAdapter());
        layNone = HMIModeUtils.findLayerByName(this, "LayNone");
        imgRefresh1 = getImage("imgRefresh1");
        
        // The error view keeps only its content text, held in tvNoResult, and is placed into the
        // hidden no-result layer that the handler shows when the search gives nothing.
        View view = getActivity().getLayoutInflater().inflate(R.layout.view_ty_net_error, null);
        view.findViewById(R.id.webbrowse_img_err).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.webbrowse_err_title).setVisibility(View.INVISIBLE);
        tvNoResult = (TextView) view.findViewById(R.id.webbrowse_err_content);
        layNone.addView(view); 
        
        layNone.setVisible(false);
        // Tapping the no-result layer retries the current sort mode; the page index is left as it
        // was, so the retry asks for the same page.
        layNone.setOnClickListener(new  View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (!HMIModeUtils.isPromptNoNet()) {
                    layNone.setVisible(false);
                    mLstHotels.setVisible(true);
                    searchHotels(sortMode);
                }
            }
        });
        HFButtonWidget btnDefault = (HFButtonWidget) HMIModeUtils.findWidgetByName(this, "btnDefaultSort");
        this.btnDefaultSort = (Button) btnDefault.getObject();
        HFButtonWidget distanceSort = (HFButtonWidget) HMIModeUtils.findWidgetByName(this, "btnDistanceSorting");
        this.btnDistanceSort = (Button) distanceSort.getObject();
        // Selects the default sort and starts the first search as soon as the screen is set up.
        clickButtons(0);
    }

    /**
     * Styles the two sort buttons for the chosen mode (0 default, 1 distance) and starts a search;
     * the district id is looked up first while it is still -1. Nothing at all happens when
     * HMIModeUtils.isPromptNoNet() reports true.
     */
    private void clickButtons(int whichButton) {
        if (!HMIModeUtils.isPromptNoNet()) {
            // A new sort mode starts without the loading footer state.
            expandFooter = false;
            Drawable draw = new HFDynamicDrawable(null, 42900, false, null);
            if (whichButton == 0) {
                btnDefaultSort.setSelected(true);
                btnDefaultSort.setBackgroundDrawable(draw);
                btnDefaultSort.setTextColor(getResources().getColor(R.color.white));
                btnDistanceSort.setSelected(false);
                btnDistanceSort.setBackgroundColor(Color.WHITE);
                btnDistanceSort.setTextColor(getResources().getColor(R.color.routeplan_btn_textcolor));
            } else if (whichButton == 1) {
                btnDefaultSort.setSelected(false);
                btnDefaultSort.setBackgroundColor(Color.WHITE);
                btnDefaultSort.setTextColor(getResources().getColor(R.color.routeplan_btn_textcolor));
                btnDistanceSort.setSelected(true);
                btnDistanceSort.setBackgroundDrawable(draw);
                btnDistanceSort.setTextColor(getResources().getColor(R.color.white));
            }
            // Only the first search, or any search after a failed lookup, goes through the
            // asynchronous district lookup; later ones call searchHotels directly with the stored
            // id.
            if (id == -1) {
                getDistrictIdThenSearchHotels(whichButton);
            } else {
                searchHotels(whichButton);
            }
        }
    }

    /**
     * Handles the back button and the two sort buttons, which are registered with their WIDGET_ID
     * constants in initControls.
     */
    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
                case WIDGET_ID_BTN_BACK:
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_DEFAULT_SORT:
                    // Re-pressing the active sort does nothing unless the list is empty, in which
                    // case it acts as a retry; otherwise paging restarts at page 0.
                    if (sortMode != 0 || hotels.size() == 0) {
                        currentPageIndex = 0;
                        clickButtons(0);
                    }
                    break;
                case WIDGET_ID_BTN_DISTANCE_SORT:
                    if (sortMode != 1 || hotels.size() == 0) {
                        currentPageIndex = 0;
                        clickButtons(1);
                    }

                    break;
            }

        }
    }

    /**
     * Adapter that maps each entry of hotels to a group row and gives the last row at most one
     * child row, the loading footer.
     */
    private class HMIHotelsAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            return hotels.size();
        }

        @Override
        public int getChildCount(int groupPosition) {

            // While a further page is loading (expandFooter true) no group has a child. Otherwise
            // only the last loaded hotel gets one, unless it is also the last of allCount: with 20
            // loaded and allCount 35, group 19 has one child; with allCount 20 it has none.
            if (expandFooter) {
                return 0;
            } else {
                if (groupPosition == hotels.size() - 1) {
                    if (groupPosition == allCount -1) {
                        return 0;
                    }else{
                        return 1;
                    }
                } else {
                    return 0;
                }
            }
        }

        @Override
        public View getGroupData(int groupIndex, View listItem) {
            // Fills a recycled row layer for hotels.get(groupIndex); each sub-widget is looked up
            // by name and skipped when the layout lacks it.
            HFLayerWidget layer = (HFLayerWidget) listItem;
            HFLabelWidget lblAddress = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblAddress");
            HFLabelWidget lblLevel = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblLevel");
            HFLabelWidget lblGrade = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblScore");
            HFLabelWidget lblNone = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblNone");
            HFLabelWidget lblPrice = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblYuan");
            HFLabelWidget lblSince = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblSince");
            // A price of "0" means no price, so the "元起" suffix is hidden for it.
            if (lblSince != null) {
                if (!hotels.get(groupIndex).getPrice().equals("0")) {
                    lblSince.setText("元起");
                    lblSince.setVisible(true);
                }else{
                    lblSince.setVisible(false);
                }
            }
            HFButtonWidget btnMap = (HFButtonWidget) HMIModeUtils.findWidgetByName(layer, "btnMap");
            HFButtonWidget btnPhone = (HFButtonWidget) HMIModeUtils.findWidgetByName(layer, "btnPhone");
            HFLabelWidget lblDistance = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblDistance");
            // An index beyond the loaded list leaves the row as it was.
            if (hotels == null || hotels.size() - 1 < groupIndex) {

            } else {
                int position = groupIndex;
                if (btnMap != null) {
                    // This constructor stores only the position; clickType keeps its default 0,
                    // which is the branch that opens the map.
                    btnMap.setOnClickListener(new WidgetClickListener(0, position));
                }
                if (btnPhone != null) {
                    btnPhone.setOnClickListener(new WidgetClickListener(1, hotels.get(groupIndex).getTel()));
                }

                if (lblAddress != null) {
                    lblAddress.setText(hotels.get(groupIndex).getName());
                }
                if (lblLevel != null) {
                    lblLevel.setText(hotels.get(groupIndex).getType());
                }
                // A formatted grade of "0" is shown as the "none" label instead of a score.
                String grade = ShareMethod.formatGrade(hotels.get(groupIndex).getGrade());
                if (grade.equals("0")) {
                    if (lblNone != null) {
                        lblNone.setVisible(true);
                    }
                    if (lblGrade != null) {
                        lblGrade.setVisible(false);
                    }

                } else {
                    if (lblNone != null) {
                        lblNone.setVisible(false);
                    }
                    if (lblGrade != null) {
                        lblGrade.setVisible(true);
                        lblGrade.setText(grade + "分");
                    }
                }

                if (lblSince != null) {
                    Spannable WordtoSpan;
                    String strPrice = "";
                    // The price text is sized from the suffix label's font size, with the amount
                    // at 1.2 times that size: 30 px gives 36 px.
                    int priceTextSize = (int) ((TextView) lblSince.getObject()).getTextSize();
                    int biggerTextSize = (int) (priceTextSize * 1.2);
                    if (hotels.get(groupIndex).getPrice().equals("0")) {
                        strPrice = "暂无价格";
                        priceTextSize = biggerTextSize;
                    } else {
                        strPrice = "￥" + hotels.get(groupIndex).getPrice();
                    }
                    WordtoSpan = new SpannableString(strPrice);
                    // The first character keeps the base size and the rest is enlarged, so for
                    // "￥268" the "￥" is 30 px and "268" is 36 px; for "暂无价格" both spans use the
                    // larger size, so the whole text is enlarged.
                    WordtoSpan.setSpan(new AbsoluteSizeSpan(priceTextSize), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    WordtoSpan.setSpan(new AbsoluteSizeSpan(biggerTextSize), 1, strPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (lblPrice != null) {
                        lblPrice.setText(WordtoSpan);
                    }
                }
                if (lblDistance != null) {
                    // The list distance is parsed as a whole number of meters and rounded for
                    // display.
                    lblDistance
                            .setText(NaviAppUtil.meterDisToRoundString(Integer.parseInt(hotels.get(groupIndex).getDistance())));
                }
            }
            return listItem;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View listItem) {
            // Only the last group has a footer child (see getChildCount); it is given the loading
            // text.
            if (groupPosition == hotels.size() - 1) {
                HFLabelWidget lblFooter = (HFLabelWidget) HMIModeUtils.findWidgetByName((HFLayerWidget)listItem,
                        "lblWait");
                if (lblFooter != null) {
                    lblFooter.setText("正在加载...");
                }
            } else {
                listItem = null;
            }
            return listItem;
        }
    }

    /**
     * @desc 在地图上显示酒店列表
     */
    public void locateToMap(int position) {
        // Records where the map screen was opened from and the selected position, offset by 11000,
        // in shared HMI state, then hands the whole loaded list to CldModeB2.
        HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 36;
        hmiGvp.position = position + 11000;
        Intent intent = new Intent(getContext(), CldModeB2.class);
        CLDNearHotel mCLDNearHotel = new CLDNearHotel();
        mCLDNearHotel.setHotels(hotels);
        intent.putExtra("hotels", mCLDNearHotel);
        HFModesManager.createMode(intent);
    }

    /**
     * Receives all search and detail outcomes, so list changes, progress dialogs and the no-result
     * layer are updated from this handler's thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A fetched detail bean opens the detail screen together with the search point and
                // a formatted distance.
                case SEARCH_HOTELS_H3:
                    HFModesManager.cancelProgress();
                    CldSapKBDParm.CldNearBean bean = (CldSapKBDParm.CldNearBean) msg.obj;
                    Intent intent = new Intent(getContext(), CM_Mode_H3.class);
                    intent.putExtra("hotel", bean);
                    intent.putExtra("locPointX", pointX);
                    intent.putExtra("locPointY", pointY);
                    // The distance string is cut to whole meters before it is formatted for the
                    // detail screen.
                    int distance_D = (int) Double.parseDouble(bean.getDistance());
                    String tempD = NaviAppUtil.meterDisToString(distance_D, true);
                    intent.putExtra("Distance", tempD);
                    HFModesManager.createMode(intent);
                    break;
                case SEARCH_HOTELS:
                    // Posted after the district lookup; msg.obj holds the sort mode that was
                    // requested.
                    int whichButton = ((Integer) msg.obj).intValue();
                    searchHotels(whichButton);
                    break;
                case SEARCH_HOTELS_H3_FAILED:
                    if (HFModesManager.isShowingProgress()) {
                        HFModesManager.cancelProgress();
                    }
                    Toast.makeText(getContext(), "获取酒店详情失败", Toast.LENGTH_SHORT).show();
                    // Turns both sort buttons back on after a failed detail fetch.
                    HMIModeUtils.setWidgetEnabled(CM_Mode_H1.this, WIDGET_ID_BTN_DISTANCE_SORT, null, true);
                    HMIModeUtils.setWidgetEnabled(CM_Mode_H1.this, WIDGET_ID_BTN_DEFAULT_SORT, null, true);
                    break;
                // 搜索超时、失败或无结果
                case 10115:
                    // Timeout, error or empty result: the no-result layer replaces the list only
                    // when nothing is loaded yet; a failure while more pages are loading keeps the
                    // loaded hotels on screen.
                    if (hotels == null || hotels.size() == 0) {
                        if (HFModesManager.isShowingProgress()) {
                            HFModesManager.cancelProgress();
                        }
                        layNone.setVisible(true);
                        // NO_RESULT shows the "no hotels around this place" text without a refresh
                        // hint; a null obj (error or the 10-second timeout) clears the text and
                        // shows the refresh widgets.
                        if (msg.obj != null) {
                            if (((String) msg.obj).equals(NO_RESULT)) {
                                if(imgRefresh1 != null){
                                    imgRefresh1.setVisible(false);
                                }
                                tvNoResult.setText("在" +"\"" + oldPoint + "\"" + "周边" + "\n搜索" + "\"酒店\"无结果");
                                setRefreshVisiable(false);
                            } 
                        } else {
                            tvNoResult.setText("");
                            setRefreshVisiable(true);
                        }

                        mLstHotels.setVisible(false);
                    }
                    // A failed page load undoes the page advance made in onScroll, so the same
                    // page can be asked for again, and sets addMoreFailed to skip the next scroll
                    // event.
                    if (expandFooter) {
                        mLstHotels.notifyDataChanged();
                        currentPageIndex--;
                        expandFooter = false;
                        addMoreFailed = true;
                    }
                    break;
                // 搜索成功
                case 10135:
                    // A successful page: hotels was already extended in the search callback, so
                    // the list only needs a redraw.
                    if (HFModesManager.isShowingProgress()) {
                        HFModesManager.cancelProgress();
                    }
                    mLstHotels.notifyDataChanged();
                    whichButton = ((Integer) msg.obj).intValue();
                    // msg.obj holds the sort mode the results were requested with; when it differs
                    // from the current sortMode the list is scrolled back to the top.
                    if (whichButton != sortMode) {
                        ((ListView) mLstHotels.getObject()).setSelection(0);
                    }
                    expandFooter = false;
                    break;
            }
        }
    };
    
    private TextView tvNoResult;
    /**
     * True from the moment onScroll asks for a further page until the handler receives its result,
     * its failure or the timeout.
     */
    private boolean expandFooter;
    private ExpandableListView expandableListView;
    /**
     * Total hotels reported by the server for the current search, from the last non-empty page.
     */
    private int allCount;
    /**
     * Number of pages already requested; searchHotels derives its start index from it, and the
     * sort buttons reset it to 0.
     */
    private int currentPageIndex = 0;
    /**
     * Shows or hides the refresh image and its two labels inside the no-result layer together.
     */
    protected void setRefreshVisiable(boolean isShow){
        HFBaseWidget refresh = HMIModeUtils.findWidgetByName(layNone ,"imgRefresh");
        HFBaseWidget failed = HMIModeUtils.findWidgetByName(layNone ,"lblUpdateFailed");
        HFBaseWidget click = HMIModeUtils.findWidgetByName(layNone ,"lblToUpdate");
        refresh.setVisible(isShow);
        failed.setVisible(isShow);
        click.setVisible(isShow);
    }

    @Override
    public void onDialogItemClick(int dialogType, int whichButton) {
        switch (dialogType) {
            // Type 65 is the call-confirm dialog opened by a phone click; button 0 dials the
            // stored number and records the event CMHO_DIA.
            case 65:
                if (whichButton == 0) {
                    CldPhoneCall.makePhoneCalls(getContext(), currentPhoneNum);
                    NaviAppUtil.onUmengEvent("CMHO_DIA");
                }
                break;

            default:
                break;
        }
    }

    /**
     * Click handler for a row's map and phone buttons: clickType 0 opens the map for
     * clickPosition, 1 offers to call phones.
     */
    private class WidgetClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        private int clickType = 0;
        private long x;
        private long y;
        private int clickPosition = 0;
        private String name;
        private String phones;

        public WidgetClickListener(int clickType, int clickPosition) {
            this.clickPosition = clickPosition;
        }

        public WidgetClickListener(int clickType, String phones) {
            this.clickType = clickType;
            this.phones = phones;
        }

        public WidgetClickListener(int clickType, long x, long y, String name) {
            this.clickType = clickType;
            this.x = x;
            this.y = y;
            this.name = name;
        }

        @Override
        public void onClick(HFBaseWidget widget) {
            if (clickType == 0) {
                locateToMap(clickPosition);
            } else if (clickType == 1) {
                // The text "暂无号码" means the hotel has no number, and it is shown as a toast
                // instead of dialling; a call is offered only when a SIM card is ready.
                if (!phones.equals("暂无号码")) {
                    if (CldPhoneManager.isSimReady()) {
                        currentPhoneNum = phones;
                        CldCustomDialogUtil.showDialog(getContext(), phones, 65,
                                CM_Mode_H1.this);
                    } else {
                        Toast.makeText(getContext(), "无sim卡", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), phones, Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        // A back-key release while a progress dialog is showing only closes the dialog and
        // consumes the event; every other event goes to the base class.
        boolean ret = true;
        if (event.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
            // 返回键抬起时取消进度框
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
                if (HFModesManager.isShowingProgress()) {
                    HFModesManager.cancelProgress();
                    ret = true;
                    return ret;
                }
            }

        }
        ret = super.onMessageProc(event);
        return ret;
    }

    /**
     * District id for the search; -1 until a lookup accepts a district, which also makes
     * clickButtons run the lookup again.
     */
    private int id = -1;
    /**
     * Sort mode of the current result list, -1 at start so the first search always counts as a new
     * sort and clears the list.
     */
    private int sortMode = -1;
    /**
     * Incremented for each request so a callback can tell whether a newer request has started
     * since it was sent.
     */
    private volatile int searchSeq;

    /**
     * Resolves the district of the search point, then queues SEARCH_HOTELS so the search runs from
     * the handler instead of inside the lookup callback.
     */
    private void getDistrictIdThenSearchHotels(final int whichButton) {
        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
        point.setX(pointX);
        point.setY(pointY);
        HPDefine.HPLongResult lpDistrictID = new HPDefine.HPLongResult();
        HMICoreRecall.CLDGetCity getCityName = new HMICoreRecall.CLDGetCity() {

            @Override
            public void playCityRoadevent(int districtid, String name) {
                // The id is kept only for a positive district reported together with the name
                // "-100"; in any other case the search still runs with id left at -1.
                if (districtid > 0 && name.equals(String.valueOf(-100))) {
                    id = districtid;
                }
                handler.sendMessage(handler.obtainMessage(SEARCH_HOTELS, whichButton));
            }
        };
        HMISearchUtils.getDistrictIDByCoord(point, lpDistrictID, -100, getCityName, false);
    }

    private void searchHotels(final int whichButton) {
        // A new sort mode or an empty list starts a fresh search: progress is shown and the old
        // hotels are dropped. Otherwise the new page is appended.
        if (whichButton != sortMode || hotels.size() == 0) {
            HFModesManager.showProgress("正在获取酒店信息，请稍候...");
            hotels.clear();
            mLstHotels.notifyDataChanged();
        }
        sortMode = whichButton;
        // Both coordinates at 0 are taken as no point given, so the screen centre is used when one
        // is available.
        if (pointX == 0 && pointY == 0) {
            HPDefine.HPWPoint wPoint = HMISearchUtils.getCenterWPoint(sysEnv);
            if (wPoint != null) {
                pointX = wPoint.getX();
                pointY = wPoint.getY();
            }
        }
        // Start indices are 1-based: page index 0 starts at 1 and page index 2 starts at 21.
        int startIndex = currentPageIndex * PAGE_SIZE + 1;
        final int seq = ++searchSeq;
        CldKBDevelopAPI.getInstance().getHotelList(id, pointX, pointY, startIndex, PAGE_SIZE, whichButton,
                new CldKBDevelopAPI.IGetHotelList() {

                    @Override
                    public void onGetResult(int errCode, int hotelCount, List<CldSapKBDParm.CldNearBean> list) {
                        // Drops the result of any request that a later searchHotels call has
                        // replaced, so stale pages are never appended.
                        if (seq != searchSeq) {
                            return;
                        }
                        CldLog.d("ols",String.valueOf(errCode));
                        CldLog.d("ols",String.valueOf(list.size()));
                        if (errCode == 0) {
                            if (list.size() > 0) {
                                // allCount and maxpage are refreshed from each non-empty page,
                                // e.g. 35 hotels give 4 pages.
                                allCount = hotelCount;
                                CldLog.i("ols","search_"+ allCount);
                                maxpage = allCount % PAGE_SIZE == 0 ? allCount / PAGE_SIZE : allCount / PAGE_SIZE + 1;
                                hotels.addAll(list);
                                // Each outcome first removes the pending 10115 timeout, so only
                                // the outcome's own message reaches the handler.
                                handler.removeMessages(10115);
                                handler.sendMessage(handler.obtainMessage(10135, whichButton));
                                
                            }
                            if (list.size() == 0) {
                                CldLog.i("ols","search_nores");
                                handler.removeMessages(10115);
                                handler.sendMessage(handler.obtainMessage(10115, NO_RESULT));
                            }
                        } else {
                            CldLog.i("ols","search_null");
                            handler.removeMessages(10115);
                            // A non-zero errCode is reported like a timeout, with a null obj, so
                            // the no-result layer offers a refresh.
                            handler.sendMessage(handler.obtainMessage(10115));
                        }
                    }
                });
        // 10 秒内无结果视为超时
        handler.removeMessages(10115);
        handler.sendEmptyMessageDelayed(10115, 10000L);
        // A new search always starts with the list shown and the no-result layer hidden; the
        // handler switches them back if this search gives nothing.
        if (layNone.getVisible()) {
            layNone.setVisible(false);
        }
        if (!mLstHotels.getVisible()) {
            mLstHotels.setVisible(true);
        }

    }

}
