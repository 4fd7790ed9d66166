/*
 * Lets the user search for places near a shared location and pick one to share. The search center
 * is the first entry of CldShareUtil's shared result list. Tapping Search resets paging and
 * requests page 0, and pulling up on the list footer requests the next page. Each response is
 * stored and passed through mHandler, which appends it to cldSearchResult and updates the footer,
 * list and prompt visibility. The adapter shows cldSearchResult as a flat numbered list, and
 * tapping a row leaves the mode and shares that place.
 */
package com.belbetra.cm.ui.share.mode;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享位置的周边搜索结果列表
 * 
 */
public class CldModeS32 extends BaseHFModeFragment {

    private final String TAG = "S32";

    /**
     * Message code that mHandler watches for to merge a finished search page into the list.
     */
    private final int MSG_ID_HANDLER_UPDATELIST = 0XFF;// 消息ID更新列表

    private final int WIDGET_ID_BTN_LEFT = 1; // 返回按钮

    private final int WIDGET_ID_BTN_SEARCH = 2; // 搜索按钮

    private final int EDIT_ID_SINA = 3;

    private HFExpandableListWidget mListWidget;

    private HFEditWidget edtSearch;

    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();

    /**
     * All results loaded so far, page after page. It is cleared only when Search is tapped, and
     * the adapter and row click listener read it directly.
     */
    public List<CldPoiInfo> cldSearchResult = new ArrayList<CldPoiInfo>();

    /**
     * Latest response from the search callback. mHandler reads it when the update message arrives.
     */
    private CldSearchResult mCurResult; // 当前sdk数据

    /**
     * Center of every search. While it is null, searchLocationNear returns without sending a
     * request.
     */
    private CldPoiInfo mLocPoiInfo;// 位置信息

    private HFLayerWidget layPrompt;

    /**
     * Set when a page returns fewer than COUNT_PAGE results. It turns off pull-up loading and
     * switches the footer to the "no more" label.
     */
    private boolean isNoMoreResult = false;

    /**
     * Page number of the last request: 0 after Search, raised by one on each pull-up, up to 4.
     */
    private int mSearchIndex; // 搜索页面

    /**
     * Page size sent with each request, and also the test for the last page: a shorter page means
     * nothing more to load.
     */
    private int COUNT_PAGE = 20; // 每页显示数量

    private int RADIUS_SEACH = 100;// 搜索半径

    /**
     * Keyword of the last Search tap. Pull-up pages reuse it, so editing the box without tapping
     * Search does not change what later pages search for.
     */
    private String mcurKey; // 当前关键字

    private RotateAnimation mLoadingAnim;

    private RotateAnimation mArrowAnim;

    private HFLabelWidget lblPull_NoMore, lblPull;

    private HFImageWidget imgPull;

    /**
     * Set by a back-key press. The matching release only leaves the mode if this is set, so a
     * release without a press here is consumed and ignored.
     */
    private boolean isKeyDown = false;

    @Override
    protected boolean onInit() {
        // initIntent runs first so the search center is known, and initControls must find the
        // widgets before initDatas sets them up.
        initIntent();
        initControls();
        initDatas();
        return super.onInit();
    }

    private void initIntent() {

        // With no shared results, mLocPoiInfo stays null and every search does nothing.
        if (CldShareUtil.cldShareSearchResult != null
                && CldShareUtil.cldShareSearchResult.size() > 0) {
            mLocPoiInfo = CldShareUtil.cldShareSearchResult.get(0);
        }
    }

    @Override
    protected boolean initControls() {
        mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this,
                "ListLocation");
        edtSearch = (HFEditWidget) CldModeUtils.findWidgetByName(this, "edtSearch");

        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener);
        bindControl(WIDGET_ID_BTN_SEARCH, "btnSearch", mClickListener);
        layPrompt = getLayer("layPrompt");
        LinearInterpolator lin = new LinearInterpolator();
        // Arrow flip for the pull footer: a half turn counter-clockwise about its own center over
        // 650 ms. setFillAfter keeps it flipped when the animation ends.
        mArrowAnim = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mArrowAnim.setInterpolator(lin);
        mArrowAnim.setDuration(650);
        mArrowAnim.setFillAfter(true);
        // Loading spinner: one full turn about its own center over 650 ms.
        mLoadingAnim = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mLoadingAnim.setInterpolator(lin);
        mLoadingAnim.setDuration(650);
        return true;

    }

    private void initDatas() {
        if (edtSearch != null) {
            String content = edtSearch.getText().toString().trim();
            // The Search button starts enabled only if the box already holds non-blank text. After
            // that, SearchEditWatcher keeps it in step with typing.
            getButton(WIDGET_ID_BTN_SEARCH).setEnabled(!TextUtils.isEmpty(content));
            CldModeUtils.editLoadInit(edtSearch, getContext());
            EditText edt = (EditText) edtSearch.getObject();
            edt.setEnabled(true);
            edt.setFocusable(true);
            edt.requestFocus();
            edt.setHint("搜索附近位置");
            edt.addTextChangedListener(new SearchEditWatcher());
            CldInputMethodHelper.showSoftInput(getActivity(), edt);
        }
        // Sets up the list, which stays hidden until the first search result arrives.
        refreshListView();
    }

    private void refreshListView() {
        if (mListWidget != null) {
            mListWidget.setAdapter(new ListAdapter());
            // Only pull-up (load next page) is used. Pull-down refresh is turned off.
            mListWidget.setPullUpEnable(true);
            mListWidget.setPullDownEnable(false);
            mListWidget.setOnFootorPullUpListener(new HMOnPullGestureListener());
            mListWidget.setOnGroupClickListener(new HMIListGroupClickListener());
            View mFooterView = mListWidget.getFootorView();
            if (mFooterView != null) {
                HFLayerWidget lay = (HFLayerWidget) mFooterView;
                lblPull = (HFLabelWidget) lay.findWidgetByName("lblPull1");
                imgPull = (HFImageWidget) lay.findWidgetByName("imgPull1");
                lblPull_NoMore = (HFLabelWidget) lay.findWidgetByName("lblPull3");
                mFooterView.setVisibility(View.VISIBLE);
                if (lblPull_NoMore != null) {
                    lblPull_NoMore.setText("没有更多结果啦");
                }
                // Both footer labels start hidden. The handler and onRefresh later show one or the
                // other depending on isNoMoreResult.
                CldModeUtils.setWidgetVisible(false, lblPull, imgPull);
                CldModeUtils.setWidgetVisible(false, lblPull_NoMore);
            }
            mListWidget.notifyDataChanged();
        }
        if (mListWidget != null) {
            // The list and the empty prompt both stay hidden until mHandler has a response to
            // show.
            mListWidget.setVisible(false);
        }
        layPrompt.setVisible(false);
    }

    private class HMOnPullGestureListener implements HFExpandableListWidget.OnPullGestureListener {

        /**
         * Runs when a pull-up on the footer triggers. It ends the footer refresh, then shows the
         * loading text and spinner while the next page is fetched.
         */
        @Override
        public void onRefresh(View view) {
            CldLog.i(TAG, "onRefresh");
            if (getActivity() == null) {
                return;
            }
            if (imgPull != null && lblPull != null && mListWidget != null) {
                lblPull.setText(getResources().getString(R.string.load_end));
                imgPull.setImageDrawable(null);
                mListWidget.onFooterRefreshComplete();
                lblPull.setText(getResources().getString(R.string.loading));
                imgPull.setImageDrawable(HFModesManager.getDrawable(0xa320));
                ((ImageView) imgPull.getObject()).startAnimation(mLoadingAnim);
            }

            CldModeUtils.setWidgetVisible(!isNoMoreResult, lblPull, imgPull);
            CldModeUtils.setWidgetVisible(isNoMoreResult, lblPull_NoMore);

            // A repeated pull within the fast-click window updates the footer but sends no second
            // request.
            if (CldShareUtil.isFastDoubleClick()) {
                return;
            }
            if (isNoMoreResult) {
                return;
            }

            // Caps paging at index 4. With 20 per page, at most 5 pages (100 results) can load for
            // one keyword. A pull after that only redraws the footer.
            if (mSearchIndex < 4) {
                mSearchIndex++;
                CldLog.p("getMoreData---" + mSearchIndex);
                searchLocationNear(mcurKey, mSearchIndex);
            }

        };

        @Override
        public void onFinish(View view) {
            CldLog.i(TAG, "onFinish");
            // Once the last page is known, the arrow and text are left alone so the "no more"
            // label stays.
            if (isNoMoreResult) {
                return;
            }
            if (imgPull != null && lblPull != null) {
                ((ImageView) imgPull.getObject()).clearAnimation();
                ((ImageView) imgPull.getObject()).startAnimation(mArrowAnim);
                lblPull.setText(getResources().getString(R.string.pullup_to_load));
            }

        };

        @Override
        public void onTouchScroll(View view, int scrollState) {

        };

        @Override
        public void onFlingStop(View view) {

        };

        @Override
        public void onBegin(View view) {
            CldLog.i(TAG, "onBegin");
            if (isNoMoreResult) {
                return;
            }
            // Flips the arrow and asks the user to release to load more.
            if (imgPull != null && lblPull != null) {
                ((ImageView) imgPull.getObject()).clearAnimation();
                ((ImageView) imgPull.getObject()).startAnimation(mArrowAnim);
                lblPull.setText(getResources().getString(R.string.release_to_refresh));
            }

        };

    };

    private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            // One group per loaded result, and groups have no children, so the list is flat.
            return null == cldSearchResult ? 0 : cldSearchResult.size();
        }

        @Override
        public int getChildCount(int groupIndex) {
            return 0;
        }

        @Override
        public View getGroupData(int groupIndex, View convertView) {
            CldLog.i(TAG, "groupIndex=" + groupIndex);
            // Fills a recycled row layer. A null convertView is returned untouched.
            HFLayerWidget layListItem = (HFLayerWidget) convertView;
            if (layListItem != null) {
                layListItem.setVisible(true);
                HFLabelWidget lblName = (HFLabelWidget) layListItem.findWidgetByName("lblName");
                HFLabelWidget lblArea = (HFLabelWidget) layListItem.findWidgetByName("lblArea");
                HFLabelWidget lblPrompt = (HFLabelWidget) layListItem.findWidgetByName("lblPrompt");
                HFImageWidget imgMiddleLine = (HFImageWidget) layListItem
                        .findWidgetByName("imgMiddleLine");
                HFImageWidget imgBottomLine = (HFImageWidget) layListItem
                        .findWidgetByName("imgBottomLine");
                // Indexes outside the loaded results leave the row as it was.
                if (-1 < groupIndex && groupIndex < cldSearchResult.size()) {
                    CldPoiInfo data = cldSearchResult.get(groupIndex);
                    // Numbers rows from 1: index 0 for a place "A" shows "1.A".
                    lblName.setText(groupIndex + 1 + "." + data.name);
                    lblArea.setText("  " + data.address);
                    CldModeUtils.setWidgetVisible(true, lblName, lblArea, imgMiddleLine);
                    CldModeUtils.setWidgetVisible(false, lblPrompt, imgBottomLine);
                }
            }
            return convertView;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View convertView) {
            return null;
        }

    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {

            // Any control click first closes the soft keyboard.
            if (edtSearch != null) {
                EditText edit = (EditText) edtSearch.getObject();
                CldInputMethodHelper.hideSoftInput(getActivity(), edit);
            }
            switch (widget.getId()) {
            case WIDGET_ID_BTN_LEFT:
                // On Android N and later, for two device makers, the edit box gets focus back
                // before the keyboard calls below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        && (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI") || Build.MANUFACTURER.equalsIgnoreCase("OPPO"))) {
                    if (!edtSearch.getObject().hasFocus()) {
                        edtSearch.getObject().requestFocus();
                    }
                }
                // Forces the keyboard open on the edit box, then closes it with that box's window
                // token, so it is closed before the mode returns.
                InputMethodManager imm = (InputMethodManager) CldModeS32.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput((EditText)edtSearch.getObject(), InputMethodManager.SHOW_FORCED);
                imm.hideSoftInputFromWindow(((EditText)edtSearch.getObject()).getWindowToken(), 0);
                HFModesManager.returnMode();
                break;
            case WIDGET_ID_BTN_SEARCH:
                if (CldShareUtil.isFastDoubleClick()) {
                    return;
                }
                // A new search starts over: page 0 and an empty result list, so pages from the
                // previous keyword are not mixed in.
                mSearchIndex = 0;
                if (cldSearchResult != null) {
                    cldSearchResult.clear();
                }
                if (edtSearch != null) {
                    // The trimmed text becomes mcurKey, which later pull-up pages reuse.
                    mcurKey = edtSearch.getText().toString().trim();
                    searchLocationNear(mcurKey, mSearchIndex);
                }
                break;
            default:
                break;
            }

        }
    }

    private void searchLocationNear(String keyword, int index) {
        if (mLocPoiInfo == null) {
            return;
        }
        // Builds a nearby request around the shared location: its X is sent as longitude and its Y
        // as latitude, with fixed radius, default sort, and page number and size from the paging
        // state.
        CldPoiNearSearchOption option = new CldPoiNearSearchOption();
        option.location.longitude = mLocPoiInfo.getX();
        option.location.latitude = mLocPoiInfo.getY();
        option.sortType = ProtCommon.SortType.SORT_BY_DEFAULT;
        option.radius = RADIUS_SEACH;
        option.pageNum = index;
        option.pageCapacity = COUNT_PAGE;
        // A null keyword is sent as an empty string.
        option.keyword = TextUtils.isEmpty(keyword) ? "" : keyword;
        option.searchFrom = ProtSearch.SearchFrom.FROM_INPUT;
        // Sets a new listener on the shared search instance for each request. The callback only
        // stores the result and posts a message, so the list is changed in mHandler, not in the
        // callback.
        CldPoiNearSearch.getInstance().setPoiSearchListner(new CldOnPoiSearchResultListener() {

            @Override
            public void onGetPoiSearchResult(int errorCode, CldSearchResult poiResult) {
                mCurResult = poiResult;
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MSG_ID_HANDLER_UPDATELIST);
                }
            }
        });
        CldPoiNearSearch.getInstance().searchNearby(option);
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument args) {
        // 1: 按键事件; 子类型 1 按下, 2 抬起
        if (args.eventType == HPWidgetEventType.eWidgetEventType_Key) {
            HPWidgetEvent.HPWidgetKeyArgument keyParam = args.getKeyEventArgs();
            if (keyParam.keyCode == KeyEvent.KEYCODE_BACK
                    && args.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down) {
                isKeyDown = true;
                return true;
            } else if (keyParam.keyCode == KeyEvent.KEYCODE_BACK
                    && args.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
                if (isKeyDown) {
                    isKeyDown = false;
                    HFModesManager.returnMode();
                }
                return true;
            }
        }
        // Other events go to the base class.
        return super.onMessageProc(args);
    }

    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ID_HANDLER_UPDATELIST) {
                // Closes the progress dialog even if the response carries no POIs. In that case
                // nothing else changes.
                CldProgress.cancelProgress();
                if (mCurResult != null && mCurResult.pois != null) {
                    // Appends rather than replaces, so each page adds to the earlier ones.
                    // Example: page 0 returns 20, so more can load; page 1 returns 7, giving 27
                    // rows, setting isNoMoreResult and turning off pull-up.
                    cldSearchResult.addAll(mCurResult.pois);
                    CldLog.p("onGetPoiResult---" + "mPoiSpecs:" + cldSearchResult.size());
                    if (mCurResult.pois.size() < COUNT_PAGE) {
                        isNoMoreResult = true;
                    } else {
                        isNoMoreResult = false;
                    }
                    CldModeUtils.setWidgetVisible(!isNoMoreResult, lblPull, imgPull);
                    CldModeUtils.setWidgetVisible(isNoMoreResult, lblPull_NoMore);
                    if (mListWidget != null) {
                        mListWidget.setVisible(true);
                        mListWidget.setPullUpEnable(!isNoMoreResult);
                        mListWidget.notifyDataChanged();
                    }
                    // The list is shown only when at least one result is loaded; otherwise the
                    // prompt layer is shown. This decides the final state after the list was made
                    // visible above.
                    boolean isNative = cldSearchResult == null || cldSearchResult.size() == 0 ? false
                            : true;
                    if (mListWidget != null) {
                        mListWidget.setVisible(isNative);
                    }
                    layPrompt.setVisible(!isNative);
                }
            }
        };
    };

    /**
     * 监听Listview的元素点击事件 item分享点击事件
     * 
     */
    private class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget subWidget, int groupIndex) {
            // Ignores a second tap within the fast-click window, so one place is not shared twice.
            if (CldShareUtil.isFastDoubleClick()) {
                return;
            }
            if (edtSearch != null) {
                EditText edit = (EditText) edtSearch.getObject();
                CldInputMethodHelper.hideSoftInput(getActivity(), edit);
            }
            if (cldSearchResult == null) {
                return;
            }
            CldPoiInfo poiSpec = null;
            if (-1 < groupIndex && groupIndex < cldSearchResult.size()) {
                poiSpec = cldSearchResult.get(groupIndex);
                CldLog.p("getGroupData---" + groupIndex + "poiName--" + poiSpec.name);

            }
            // Leaves this mode, then creates the share from the chosen place's name, address and
            // coordinates.
            if (poiSpec != null) {
                HFModesManager.returnMode();
                CldShareUtil.createPoiShare(poiSpec.name, poiSpec.address, poiSpec.getX(),
                        poiSpec.getY());
            }

        }

    }

    class SearchEditWatcher implements TextWatcher {

        /**
         * Enables Search whenever the box holds any text, as it changes.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String content = s.toString();
            getButton(WIDGET_ID_BTN_SEARCH).setEnabled(!TextUtils.isEmpty(content));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    @Override
    protected String getModeName() {
        return "S32.lay";
    }

    @Override
    protected boolean initLayers() {
        // Returns false and builds no layers. layPrompt is fetched in initControls instead.
        return false;

    }

}
