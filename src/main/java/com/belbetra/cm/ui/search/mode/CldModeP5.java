/*
 * Shows the detail page for one point of interest, taken from the shared CldModeUtils.poispec and
 * the intent extras, as an expandable list plus toolbar buttons for navigation, route planning,
 * map view, share, favorites, feedback, claim and phone calls. initData must run before
 * initControls, because the list size, the row types and the button setup all read mPoiSpec and
 * poiType. getListSize and getIndexType together decide how many rows there are and what each row
 * shows, and HMIDeatailAdapter fills each row by that type. Tapping a nearby-category shortcut
 * starts a search through the shared CldPoiNearSearch instance, and onGetPoiSearchResult opens
 * either a single-result mode or a result-list mode. Route-planning progress arrives as handler
 * messages in HMIOnMessageListener.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.claim.util.CldUiClaimUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.CldPhoneUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSpec;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

public class CldModeP5 extends BaseHFModeFragment implements CldOnPoiSearchResultListener {
    @Override
    protected boolean initLayers() {
        return false;
    }

    /**
     * Widget ids are compared in the click listener's switch. Buttons built at runtime (category
     * shortcuts, rows inside list layers) are given these same ids, so each id must stay unique
     * within this mode.
     */
    private final int WIDGET_ID_BTN_LEFT = 1;
    private final int WIDGET_ID_BTN_CLOSE = 2;
    private final int WIDGET_ID_BTN_CATEGORY_MORE = 3;
    private final int WIDGET_ID_BTN_ERROR = 4;
    private final int WIDGET_ID_BTN_GOHERE = 5;
    private final int WIDGET_ID_BTN_SHARE = 6;
    private final int WIDGET_ID_BTN_COLLECTION = 7;
    private final int WIDGET_ID_BTN_NEW = 8;
    private final int WIDGET_ID_BTN_MAP = 9;
    private final int WIDGET_ID_BTN_CATOGORY = 10;
    private final int WIDGET_ID_BTN_NAVI = 11;
    private final int WIDGET_ID_BTN_TOMAP = 12;
    private final int WIDGET_ID_LBL_NUMBER = 13;
    private final int WIDGET_ID_BTN_AN1 = 14;
    private final int WIDGET_ID_BTN_CALL = 15;
    private final int WIDGET_ID_BTN_SHARE2 = 16;
    private final int WIDGET_ID_BTN_COLLECTION2 = 17;
    private final int WIDGET_ID_BTN_CLAIM = 18;

    /**
     * One listener instance is shared by the bound toolbar buttons and by the controls created
     * inside list rows, so all clicks go through one switch on widget id.
     */
    private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();
    /**
     * Stays null if the layout has no "ListDetails" widget, and then refreshListData skips the
     * adapter setup.
     */
    private HFExpandableListWidget mDeatailLstCircum = null;
    private HMIDeatailAdapter mDeatailAdapt = null;
    /**
     * The POI being shown, copied from CldModeUtils.poispec in initData. Most click branches read
     * its fields directly.
     */
    private CldSearchSpec.CldPoiInfo mPoiSpec = null;
    private int poiType = 0;//-1 为我的位置
    /**
     * True when the intent says the page was opened from the map, so the map button returns to
     * that mode instead of creating a new map mode.
     */
    private boolean isFromMap = false;
    /**
     * Keyword of the latest nearby search started by searchNear.
     */
    String seatchKey = "";
    private List<CldSapKBDevelopParm.CldNearCoupon> nearCouponlist = new ArrayList<CldSapKBDevelopParm.CldNearCoupon>();
    /**
     * Flipped by WIDGET_ID_BTN_AN1 before the list is rebuilt.
     */
    private boolean isGroupExpanded = false;
    private final int LIST_COUNT_END = 3;
    private final int LIST_COUNT_HEAD = 3;
    private final int LIST_COUNT = 6;
    private String TAG = "CldModeP1---";
    /**
     * Guards the one-time upward shift of the area label in initPoiDetail, so redrawing the row
     * does not move it again.
     */
    private boolean isinit = false;
    private HFImageListWidget imgCollection;
    private HFButtonWidget btnCollection;
    private boolean ischangepading = true;
    /**
     * Holds the name the user gave when a favorite was renamed.
     */
    private String curpoiname = "";
    /**
     * When non-null, its displayName is passed as the favorite name and is updated on rename.
     * Otherwise the POI name is used.
     */
    private FavoritePoiInfo favoriteInfo;

    @Override
    protected boolean onInit() {
        // Order matters: initData fills mPoiSpec and poiType, and initControls then builds the
        // list and buttons from them.
        initData();
        initLayers();
        initControls();
        // Makes this mode receive the results of searches started by searchNear.
        CldPoiNearSearch.getInstance().setPoiSearchListner(CldModeP5.this);
        return super.onInit();
    }

    /**
     * A missing "isFrom" extra gives false and a missing "PoiType" extra gives 0. mPoiSpec stays
     * null when no shared POI is set, and every list and click path then falls back to defaults
     * from getDetailsInfor or the five-row layout.
     */
    private void initData() {
        isFromMap = getIntent().getBooleanExtra("isFrom", false);
        poiType = getIntent().getIntExtra("PoiType", 0);
        if (CldModeUtils.poispec != null) {
            mPoiSpec = CldModeUtils.poispec;
        }
    }

    @Override
    protected boolean initControls() {
        setOnMessageListener(new HMIOnMessageListener());
        setListener(mClickListener);
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
        bindControl(WIDGET_ID_BTN_CLOSE, "btnRight");
        bindControl(WIDGET_ID_BTN_SHARE, "btnShare");
        bindControl(WIDGET_ID_BTN_COLLECTION, "btnCollection");
        // Claim, second favorite and second share buttons are bound with the shared listener and
        // both flags set to true, unlike the first four, which use the default bindControl.
        bindControl(WIDGET_ID_BTN_CLAIM, "btnClaim", mClickListener, true, true);
        bindControl(WIDGET_ID_BTN_COLLECTION2, "btnCollection2", mClickListener, true, true);
        bindControl(WIDGET_ID_BTN_SHARE2, "btnShare2", mClickListener, true, true);
        mDeatailLstCircum = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListDetails");
        // Builds the list before the favorite widgets are looked up. The rows do not depend on
        // them.
        refreshListData();


        imgCollection = getImageList("imgCollection"); //收藏按钮的图标随收藏情况变化
        btnCollection = getButton(WIDGET_ID_BTN_COLLECTION);
        // Sets up the toolbar for this poiType before the favorite look or the feedback buttons
        // are adjusted.
        CldModeUtils.updatePoiModeToolbar(poiType, imgCollection, btnCollection);
        // Without a POI the favorite button is forced to its "not favorite" look. With a POI, the
        // feedback buttons are set up instead.
        if (mPoiSpec == null) {
            refreshCollectionState(false);
        } else {
            // For poiType 0 or 2, btnAnError is initialized with true and btnNew with false. Every
            // other type, including -1, gets the reverse first flag.
            if (poiType == 0 || poiType == 2) {
                CldModeUtils.initControl(WIDGET_ID_BTN_ERROR, this, "btnAnError", mClickListener, true, true);
                CldModeUtils.initControl(WIDGET_ID_BTN_NEW, this, "btnNew", mClickListener, false, true);
            } else {
                CldModeUtils.initControl(WIDGET_ID_BTN_ERROR, this, "btnAnError", mClickListener, false, true);
                CldModeUtils.initControl(WIDGET_ID_BTN_NEW, this, "btnNew", mClickListener, true, true);
            }
        }

        return true;
    }

    /**
     * 更新收藏按钮的图标和文字
     * @param isFavoritePoi 是否是收藏
     */
    private void refreshCollectionState(boolean isFavoritePoi) {
        HFDynamicDrawable favoriteDrawable = new HFDynamicDrawable(imgCollection, 43070, false, null);
        HFDynamicDrawable no_favoriteDrawable = new HFDynamicDrawable(imgCollection, 43060, false, null);
        if (isFavoritePoi) {
            imgCollection.resetStateListDrawable(favoriteDrawable, favoriteDrawable, favoriteDrawable, favoriteDrawable);
            btnCollection.setText("已收藏", true);
            Button but = (Button) btnCollection.getObject();
            but.setTextColor(getContext().getResources().getColor(R.color.waiting_status_text_color));
        } else {
            imgCollection.resetStateListDrawable(no_favoriteDrawable, no_favoriteDrawable, no_favoriteDrawable, no_favoriteDrawable);
            btnCollection.setText("收藏", true);
            Button but = (Button) btnCollection.getObject();
            but.setTextColor(getContext().getResources().getColor(R.color.black));
        }
    }

    /**
     * Maps each list group to a layout index: groups 0 to 3 use layouts 0 to 3, middle groups use
     * layout 4, and the last two use 5 and 6. With 5 rows, groups 3 and 4 are then set to 5 and 6,
     * giving {0,1,2,5,6}. With 8 rows the result is {0,1,2,3,4,4,5,6}.
     */
    private void refreshListData() {
        // getListSize only returns 5 or a value of 7 or more, so the fixed writes to groups 0 to 3
        // stay inside the array.
        int listsize = getListSize();

        int groupIndexs[] = new int[listsize];
        groupIndexs[0] = 0;
        groupIndexs[1] = 1;
        groupIndexs[2] = 2;
        groupIndexs[3] = 3;
        groupIndexs[listsize - 1] = 6;
        groupIndexs[listsize - 2] = 5;
        if (listsize > 5) {
            for (int i = 4; i < listsize - 2; i++) {
                groupIndexs[i] = 4; // 中间的停车信息项使用同一布局
            }
        }
        if (mDeatailLstCircum != null) {
            if (mDeatailAdapt == null) {
                mDeatailAdapt = new HMIDeatailAdapter();
            }
            // The adapter is created once and reused. Rebuilding re-applies it with the new
            // mapping and asks the list to redraw.
            mDeatailLstCircum.setAdapter(mDeatailAdapt);
            mDeatailLstCircum.setGroupIndexsMapping(groupIndexs);
            mDeatailLstCircum.notifyDataChanged();
        }
    }

    /**
     * Handles route-planning messages posted to this mode. Codes not listed are ignored.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context mContext, Message message) {
            switch (message.what) {
                case 2021:
                    // Shows the route-calculation toast. Cancelling it stops the route planning in
                    // progress.
                    CldUiRouteUtil.showCalStartToast(new CldProgress.CldProgressListener() {
                        @Override
                        public void onCancel() {
                            CldDriveRouteUtil.cancleRoutePlan();
                        }
                    });
                    break;
                case 2022:
                    // Closes progress and clears the stored search results before switching to
                    // navigation mode 1.
                    CldProgress.cancelProgress();
                    CldSearchResultUtil.clearSearchResultData();
                    CldModeUtils.enterNaviGationMode(1);
                    break;
                case 2023:
                    CldUiRouteUtil.showCalFailToast(getContext(), message);
                    break;
                default:
                    break;
            }
        }
    }

    protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget hfBaseWidget) {
            switch (hfBaseWidget.getId()) {
                // 返回按钮
                case WIDGET_ID_BTN_LEFT:
                    // Goes back to the previous mode. The close button below hides a layer first
                    // and then exits the mode.
                    HFModesManager.returnMode();
                    break;
                // 关闭按钮
                case WIDGET_ID_BTN_CLOSE:
                    CldModeUtils.hideALayer();
                    HFModesManager.exitMode();
                    break;
                // 分类快捷项展开动作
                case WIDGET_ID_BTN_CATEGORY_MORE: {
                    // Uses the POI name as the search center label, or the fixed text "我的位置" when
                    // the page shows the user's own position (poiType -1).
                    Object[] itemsMore = getDetailsInfor();
                    String id = (String) itemsMore[0];
                    int longitude = (Integer) itemsMore[1];
                    int latitude = (Integer) itemsMore[2];
                    if (poiType == -1) {
                        CldPoiSearchUtil.jumpNear("我的位置", longitude, latitude);
                    } else {
                        CldPoiSearchUtil.jumpNear(id, longitude, latitude);
                    }
                    // Statistics are sent only while the search statistics flag is set. Each
                    // branch reports its own action code against the POI uid.
                    if (CldNvStatistics.mbSearch) {
                        CldNvStatistics.POISearch(mPoiSpec.uid, 15);
                    }
                }
                break;
                case WIDGET_ID_BTN_CATOGORY:
                    // Shortcut buttons all share this id, so the tapped button's text is the
                    // search keyword, starting at page 0.
                    searchNear(0, ((HFButtonWidget) hfBaseWidget).getText().toString());
                    if (CldNvStatistics.mbSearch) {
                        CldNvStatistics.POISearch(mPoiSpec.uid, 15);
                    }
                    break;
                // 纠错、添加点按钮
                case WIDGET_ID_BTN_ERROR:
                    // Opens the POI-details feedback page for the current POI.
                    CldFeedbackUtils.createFeedback_POIDetails(mPoiSpec);
                    //统计
                    if (CldNvStatistics.mbSearch) {
                        CldNvStatistics.POISearch(mPoiSpec.uid, 18);
                    }
                    break;
                case WIDGET_ID_BTN_NEW:
                    // For the user's own position the feedback page for "my location" is opened;
                    // otherwise the add-new-POI page is opened with source "P5".
                    if (poiType == -1) {
                        CldFeedbackUtils.createFeedback_MyLoc(mPoiSpec);
                    } else {
                        CldFeedbackUtils.createFeedback_AddNew(mPoiSpec, "P5");
                    }

                    break;
                // 底部快捷按钮
                case WIDGET_ID_BTN_GOHERE: {
                    // Plans a route to the POI through the home page's planning flow. The
                    // navigation button further down calculates the route directly.
                    String poi = (String) getDetailsInfor()[0];
                    HPRoutePlanAPI.HPRPPosition end = new HPRoutePlanAPI.HPRPPosition();
                    end.uiName = poi;
                    HPDefine.HPWPoint ll = new HPDefine.HPWPoint();
                    // The route end takes its coordinates from CldModeUtils.getNaviLocation, not
                    // from the raw POI x and y, which the favorites branch uses.
                    LatLng coord = CldModeUtils.getNaviLocation(mPoiSpec);
                    ll.x = (long) coord.longitude;
                    ll.y = (long) coord.latitude;
                    end.setPoint(ll);
                    // 到这里去, 规划路径
                    CldSearchResultUtil.setSearchMarkerShowVisible(true);
                    CldSearchResultUtil.clearSearchResultData();
                    CldUiRouteUtil.jumpHomePageToPlan(end);
                    CldNvStatistics.onEvent("eGoHere_Event", "eGoHere_DetailValue");
                    if (CldNvStatistics.mbSearch) {
                        CldNvStatistics.POISearch(mPoiSpec.uid, 13);
                    }
                    // The end POI type and selection type are recorded for route statistics only
                    // when a POI is present.
                    if (mPoiSpec != null) {
                        CldNvStatistics.mRoute.EndPOIType = mPoiSpec.typeCode;
                        CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_SEARCH;
                    }

                }
                break;
                case WIDGET_ID_BTN_SHARE:
                case WIDGET_ID_BTN_SHARE2: {
                    // The share list itself is built from mPoiSpec. The local poiInfo filled here
                    // is not passed on.
                    CldSearchSpec.CldPoiInfo poiInfo = new CldSearchSpec.CldPoiInfo();
                    Object[] items = getDetailsInfor();
                    String poi = (String) items[0];
                    String address = (String) items[3];
                    int longitude = (Integer) items[1];
                    int latitude = (Integer) items[2];
                    poiInfo.name = poi;
                    poiInfo.typeCode = 9;
                    poiInfo.location.longitude = longitude;
                    poiInfo.location.latitude = latitude;
                    //创建分享列表
                    CldShareUtil.createPoiShare(mPoiSpec);
                    if (CldNvStatistics.mbSearch) {
                        CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_ShareValue");
                        CldNvStatistics.POISearch(mPoiSpec.uid, 16);
                    }
                    // Tags the share source as 2 for statistics after the share list is created.
                    CldStatisticUtils.setKUShareSource(2);
                }
                break;
                case WIDGET_ID_BTN_COLLECTION:
                case WIDGET_ID_BTN_COLLECTION2: {
                    Object[] items = getDetailsInfor();
                    String poi = (String) items[0];
                    String address = (String) items[3];
                    int longitude = (Integer) items[1];
                    int latitude = (Integer) items[2];
                    // The favorite point uses the raw POI x and y from getDetailsInfor, not the
                    // navigation location.
                    HPRoutePlanAPI.HPRPPosition end = new HPRoutePlanAPI.HPRPPosition();
                    end.uiName = poi;
                    HPDefine.HPWPoint ll = new HPDefine.HPWPoint();
                    ll.x = longitude;
                    ll.y = latitude;
                    end.setPoint(ll);
                    // 添加收藏
                    //统计
                    if (CldNvStatistics.mbSearch && "收藏".equals(btnCollection.getText())) {
                        CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_CollectionValue");
                        CldNvStatistics.POISearch(mPoiSpec.uid, 17);
                    }
                    // changeFavoritePoint reports the outcome through the callbacks below. Each
                    // one resets the icon, text and color to match the new state.
                    CldFavoritesUtil.changeFavoritePoint(ll, favoriteInfo != null ? favoriteInfo.displayName : poi, poi, address, new CldFavoritesUtil.IPoiFavoriteListener() {
                        // These drawables use the same resource ids as refreshCollectionState, so
                        // both places show the same favorite look.
                        HFDynamicDrawable favorite = new HFDynamicDrawable(imgCollection, 43070, false, null);
                        HFDynamicDrawable no_favorite = new HFDynamicDrawable(imgCollection, 43060, false, null);

                        @Override
                        public void OnFavoriteSucess() {
                            imgCollection.resetStateListDrawable(favorite, favorite, favorite, favorite);
                            Button but = (Button) btnCollection.getObject();
                            but.setTextColor(getContext().getResources().getColor(R.color.waiting_status_text_color));
                            btnCollection.setText("已收藏", false);
                        }

                        @Override
                        public void OnFavoriteRename(String collectname) {
                            imgCollection.resetStateListDrawable(favorite, favorite, favorite, favorite);
                            Button but = (Button) btnCollection.getObject();
                            but.setTextColor(getContext().getResources().getColor(R.color.waiting_status_text_color));
                            btnCollection.setText("已收藏", false);
                            //当重命名时,收藏用重命名的名称显示
                            if (favoriteInfo != null) {
                                favoriteInfo.displayName = collectname;
                            }
                            curpoiname = collectname;
                            if (mDeatailLstCircum != null) {
                                mDeatailLstCircum.notifyDataChanged();
                            }
                        }

                        @Override
                        public void OnFavoriteFail() {
                            imgCollection.resetStateListDrawable(no_favorite, no_favorite, no_favorite, no_favorite);
                            Button but = (Button) btnCollection.getObject();
                            but.setTextColor(getContext().getResources().getColor(R.color.black));
                            btnCollection.setText("收藏", false);
                        }

                        @Override
                        public void OnCancelFavoriteSucesss() {
                            imgCollection.resetStateListDrawable(no_favorite, no_favorite, no_favorite, no_favorite);
                            Button but = (Button) btnCollection.getObject();
                            but.setTextColor(getContext().getResources().getColor(R.color.black));
                            btnCollection.setText("收藏", false);
                        }

                        // Cancelling the favorite dialog leaves the button unchanged.
                        @Override
                        public void OnCancel() {
                        }
                    });
                }
                break;
                case WIDGET_ID_BTN_NAVI://导航按钮(POI 详情态)
                {
                    // Starts route calculation straight to the POI's navigation location. Results
                    // come back as messages 2021 to 2023 in HMIOnMessageListener.
                    String poi = mPoiSpec.name;
                    HPRoutePlanAPI.HPRPPosition end = new HPRoutePlanAPI.HPRPPosition();
                    end.uiName = poi;
                    HPDefine.HPWPoint ll = new HPDefine.HPWPoint();
                    LatLng coord = CldModeUtils.getNaviLocation(mPoiSpec);
                    ll.x = (long) coord.longitude;
                    ll.y = (long) coord.latitude;
                    end.setPoint(ll);
                    CldDriveRouteUtil.calRoute(end);
                    //检索统计
                    if (CldNvStatistics.mbSearch) {
                        CldNvStatistics.POISearch(mPoiSpec.uid, 14);
                    }
                }
                break;
                case WIDGET_ID_BTN_MAP:/** 进入地图态按钮 **/
                case WIDGET_ID_BTN_TOMAP: {

                    // For the user's own position (poiType -1) nothing opens, but the statistic is
                    // still sent.
                    if (poiType != -1) {
                        // Opens a new detail map mode unless this page was reached from the map,
                        // in which case it goes back to that map instead.
                        if (!isFromMap) {
                            Intent intent = new Intent();
                            intent.setClass(getContext(), CldModeB4.class);
                            // Paid POIs open the map mode with search type 4. Other POIs do not
                            // set a search type.
                            if (mPoiSpec.isPayPoi) {
                                intent.putExtra("searchType", 4);
                            }
                            intent.putExtra("isDetail",true);
                            HFModesManager.createMode(intent);
                        } else {
                            HFModesManager.returnMode();
                        }
                    }

                    //检索统计
                    if (CldNvStatistics.mbSearch) {
                        CldNvStatistics.POISearch(mPoiSpec.uid, 12);
                    }
                }
                break;
                case WIDGET_ID_BTN_AN1://展开动作
                    // Flips the expanded flag and rebuilds the group mapping and adapter.
                    isGroupExpanded = !isGroupExpanded;
                    refreshListData();
                    break;
                case WIDGET_ID_BTN_CALL:
                    // Calls only when the POI has at least one number. getPoiNumber chooses the
                    // number from the list.
                    if (mPoiSpec.telNum != null && mPoiSpec.telNum.size() > 0) {
                        CldPhoneUtil.makePhoneCalls(getContext(), CldPoiSearchUtil.getPoiNumber(mPoiSpec.telNum));
                    }
                    break;
                // 认领
                case WIDGET_ID_BTN_CLAIM:
                    // Passes the POI to the claim flow with true and source "P5".
                    CldUiClaimUtil.onClaimBtnClick(mPoiSpec, true, "P5");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Moves the widget's left edge by distance: positive values move it left, negative values move
     * it right. The bound is written back so the change takes effect.
     */
    public static void moveLeft(HFBaseWidget control, int distance) {
        HFWidgetBound rect = control.getBound();
        rect.setLeft(rect.getLeft() - distance);
        control.setBound(rect);
    }

    @Override
    protected boolean onReEnter() {
        // Registers again on re-entry, so the shared nearby-search instance reports to this mode
        // once it is shown again.
        CldPoiNearSearch.getInstance().setPoiSearchListner(this);
        return super.onReEnter();
    }

    /**
     * 获取poi本身相关信息
     *
     * @return 名称、经度、纬度、地址
     */
    private Object[] getDetailsInfor() {
        // Returns {name, x, y, address} with boxed Integer coordinates, which callers cast back.
        // With no POI the result is {"", 0, 0, ""}, so callers never see null entries.
        Object[] items = new Object[]{"", 0, 0, ""};
        if (mPoiSpec == null) {
            return items;
        }
        String poi = mPoiSpec.name;
        String address = mPoiSpec.address;
        int longitude = mPoiSpec.getX();
        int latitude = mPoiSpec.getY();
        items = new Object[]{poi, longitude, latitude, address};
        return items;
    }

    /**
     * Searches around the POI's x and y with radius -1 and default sort. The result arrives in
     * onGetPoiSearchResult, which closes the progress dialog.
     */
    private void searchNear(final int pageindex, String keyword) {
        // The progress dialog's cancel callback is empty, so cancelling it does not stop the
        // search.
        showProgress(getResources().getString(R.string.loading));
        seatchKey = keyword;
        CldPoiNearSearchOption option = new CldPoiNearSearchOption();
        Object[] items = getDetailsInfor();
        option.location.longitude = (int) items[1];
        option.location.latitude = (int) items[2];
        option.sortType = ProtCommon.SortType.SORT_BY_DEFAULT;
        option.radius = -1;
        option.pageNum = pageindex;
        option.pageCapacity = CldPoiSearchUtil.getPagecapacity();
        option.keyword = keyword;
        CldPoiNearSearch.getInstance().searchNearby(option);

    }


    /**
     * Group count and row content both come from getListSize and getIndexType, so the number of
     * rows and the type of each row always agree. Groups have no children.
     */
    private class HMIDeatailAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {


        @Override
        public int getGroupCount() {
            return getListSize();
        }


        @Override
        public View getGroupData(int groupPosition, View convertView) {
            HFLayerWidget layCircumEx = (HFLayerWidget) convertView;
            // Types 0, 2 and 8 fill the name, detail and category rows, and types 3 to 7 fill
            // parking rows. Type 1 rows and any other value return the view without filling it.
            int type = getIndexType(groupPosition);
            switch (type) {
                case 0:
                    initPoinfo(layCircumEx);
                    break;
                case 2:
                    initPoiDetail(layCircumEx);
                    break;
                case 8://分类快捷项
                    initNearCategory(layCircumEx);
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 7://停车信息
                    initParkInfo(layCircumEx, groupPosition);
                    break;
                default:
                    break;
            }

            return convertView;
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View convertView) {
            return convertView;
        }
    }

    /**
     * Fills the label and value of one parking row by its type. It returns early when the POI has
     * no deepInfo, though types 3 to 7 only occur when deepInfo is present.
     */
    private void initParkInfo(HFLayerWidget layCircumEx, int groupPosition) {
        int type = getIndexType(groupPosition);
        HFLabelWidget lblCircum = (HFLabelWidget) CldModeUtils.findWidgetByName(layCircumEx, "lblBus");
        HFLabelWidget ratingPrice = (HFLabelWidget) CldModeUtils.findWidgetByName(layCircumEx, "layBusName");
        ProtSpec.DeepInfo deepInfo = mPoiSpec.deepInfo;
        if (deepInfo == null) {
            return;
        }
        // The value label is limited to two lines before any type is handled. The charging-period
        // row sets this again after its text.
        CldRouteUtil.setLineNum(ratingPrice, 2);

        switch (type) {
            case 3://车位
                lblCircum.setText("车位:");
                // The spaces row passes the remaining count, built as a string from park_left_num,
                // together with getParkNum's text and the parking color to showFormatTextView.
                String str = CldPoiSearchUtil.getParkNum(mPoiSpec, false);
                String leftnum = "";
                if (mPoiSpec != null && mPoiSpec.deepInfo != null) {
                    leftnum = leftnum + mPoiSpec.deepInfo.park_left_num;
                }
                CldPoiSearchUtil.showFormatTextView((TextView) ratingPrice.getObject(), leftnum, str, CldPoiSearchUtil.getParkColor(mPoiSpec), false);
                break;
            case 4://参考价
                lblCircum.setText("参考价:");
                String str1 = CldPoiSearchUtil.getParkPrice(mPoiSpec);
                // The price row passes the same text as both arguments and uses a fixed color.
                CldPoiSearchUtil.showFormatTextView((TextView) ratingPrice.getObject(), str1, str1, Color.parseColor("#ffb74d"), false);
                break;
            case 5://收费时段
                lblCircum.setText("收费时段:");
                ratingPrice.setText(deepInfo.park_period_price);
                CldRouteUtil.setLineNum(ratingPrice, 2);
                break;
            case 6://停车费
                lblCircum.setText("停车费:");
                ratingPrice.setText(deepInfo.park_price_desc);
                // The tag marks that the multi-line layout was already applied to this widget, so
                // redrawing a reused row does not apply it again.
                if (ratingPrice.getTag() == null) {
                    HFBaseWidget[] linkedWidget = new HFBaseWidget[]{};
                    HFModesManager.setMultiLines(ratingPrice, deepInfo.park_price_desc, linkedWidget);
                    ratingPrice.setTag("hasExpand");
                }

                break;
            case 7://数据来源
                lblCircum.setText("数据来源:");
                ratingPrice.setText(deepInfo.park_source_name);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the POI name in up to two lines, cut with an ellipsis at the end. An empty name, or
     * the default text itself, shows the default "地图上的点".
     */
    private void initPoinfo(HFLayerWidget layCircumEx) {
        final HFLabelWidget lblName = (HFLabelWidget) CldModeUtils.findWidgetByName(layCircumEx, "lblName");
        Object[] items = getDetailsInfor();

        String poi = (String) items[0];
        HFWidgetBound layoutParams = lblName.getBound();
        CldModeUtils.px2sp(getContext(), layoutParams.getWidth());
        // 名称为空时显示默认名称
        if (TextUtils.isEmpty(poi) || poi.equals("地图上的点")) {
            lblName.setText("地图上的点");
        } else {
            lblName.setText(poi);
            TextView lbl = (TextView) lblName.getObject();
            // Clears only the top padding of the underlying TextView and keeps left, right and
            // bottom.
            lbl.setPadding(lbl.getPaddingLeft(), 0, lbl.getPaddingRight(), lbl.getPaddingBottom()
            );
            lbl.setMaxLines(2);
            lbl.setEllipsize(TextUtils.TruncateAt.END);

        }
    }

    /**
     * Fills the detail row: address, distance with K code, map, navigation, route and call
     * controls. Controls in this layer are bound to the shared click ids each time the row is
     * drawn.
     */
    private void initPoiDetail(HFLayerWidget layCircumEx) {
        final HFLabelWidget lblName = (HFLabelWidget) CldModeUtils.findWidgetByName(layCircumEx, "lblPoiName");
        final HFLabelWidget lblArea = (HFLabelWidget) CldModeUtils.findWidgetByName(layCircumEx, "lblPoiArea");
        HFButtonWidget btnNaviget = (HFButtonWidget) CldModeUtils.findWidgetByName(layCircumEx, "btnGoHere");
        HFButtonWidget btnRoute = (HFButtonWidget) CldModeUtils.findWidgetByName(layCircumEx, "btnRoute");
        HFImageListWidget imgRoute = (HFImageListWidget) CldModeUtils.findWidgetByName(layCircumEx, "imgRoute");
        HFImageListWidget imgGoHere = (HFImageListWidget) CldModeUtils.findWidgetByName(layCircumEx, "imgGoHere");
        HFImageWidget imgline = (HFImageWidget) CldModeUtils.findWidgetByName(layCircumEx, "imgSLine1");
        final HFLabelWidget lblNumber = (HFLabelWidget) CldModeUtils.findWidgetByName(layCircumEx, "lblNumber");
        HFButtonWidget nBtnCall = (HFButtonWidget) CldModeUtils.findWidgetByName(layCircumEx, "btnCall");
        HFImageListWidget imgCall = (HFImageListWidget) CldModeUtils.findWidgetByName(layCircumEx, "imgCall");
        final HFBaseWidget btnMap = CldModeUtils.initLayControl(WIDGET_ID_BTN_MAP, layCircumEx, "btnMap", mClickListener);
        // The "btnGoHere" widget is bound to the navigation id, which calculates a route directly.
        // "btnRoute" is bound to the go-here id, which opens route planning. Tapping the name
        // label opens the map.
        CldModeUtils.initLayControl(WIDGET_ID_BTN_NAVI, layCircumEx, "btnGoHere", mClickListener);//导航
        CldModeUtils.initLayControl(WIDGET_ID_BTN_GOHERE, layCircumEx, "btnRoute", mClickListener);//路线
        CldModeUtils.initLayControl(WIDGET_ID_BTN_TOMAP, layCircumEx, "lblPoiName", mClickListener);
        CldModeUtils.initLayControl(WIDGET_ID_LBL_NUMBER, layCircumEx, "lblNumber", null);
        CldModeUtils.initLayControl(WIDGET_ID_BTN_CALL, layCircumEx, "btnCall", mClickListener);
        Object[] items = getDetailsInfor();
        // Index 3 is the address, which this row shows in its name label.
        String poi = (String) items[3];
        int longitude = (Integer) items[1];
        int latitude = (Integer) items[2];
        HPDefine.HPWPoint ll = new HPDefine.HPWPoint();
        ll.x = longitude;
        ll.y = latitude;
        String k = CldCoordUtil.cldToKCode(ll);
        // Splits the first nine characters of the K code into groups of three. For example, a code
        // "123456789" becomes "K码：123 456 789". A code shorter than nine characters would make
        // subSequence throw.
        String kcode = "K码：" + k.subSequence(0, 3) + " " + k.subSequence(3, 6) + " " + k.subSequence(6, 9);
        String str = "";
        // The distance text is only worked out after the first location fix succeeds; before that
        // it stays empty and only the K code is shown.
        if (CldNaviCtx.isFirstLocSuccess()) {
            str = CldModeUtils.drawingIsCarLogo(ll.x, ll.y, false);
        }
        // When the POI carries a nonzero distance equal to the computed text, that distance is
        // used. Otherwise a computed "0米" is shown as "1米".
        if (mPoiSpec != null && !TextUtils.isEmpty(("" + mPoiSpec.distance).trim().toString()) && mPoiSpec.distance != 0 && str.equals(mPoiSpec.distance + "")) {
            str = mPoiSpec.distance + "";
        } else if (str.equals("0米")) {
            str = "1米";
        }

        // kcode always starts with its prefix and is never empty, so the choice depends only on
        // whether a distance was found. The two parts are joined by four spaces.
        if (!TextUtils.isEmpty(kcode) && !TextUtils.isEmpty(str)) {
            lblArea.setText(str + "    " + kcode);
        } else {
            lblArea.setText(kcode);
        }

        // For the user's own position only the K code is shown, and the map button, divider,
        // navigation and route buttons are hidden.
        if (poiType == -1) {
            lblArea.setText(kcode);
            ((Button) btnMap.getObject()).setVisibility(View.GONE);
            ((ImageView) imgline.getObject()).setVisibility(View.GONE);
            ((Button)btnNaviget.getObject()).setVisibility(View.GONE);
            ((Button)btnRoute.getObject()).setVisibility(View.GONE);
        }

        if (!"".equals(poi)) {
            lblName.setText(poi);
            // These widgets are passed so they can be repositioned when the address takes more
            // than one line. The layer is measured first so sizes are known.
            HFBaseWidget[] linkedWidget = new HFBaseWidget[]{lblArea, lblNumber, btnRoute, btnNaviget, imgGoHere, imgRoute, nBtnCall, imgCall};
            CldModeUtils.measureView(layCircumEx);
            HFModesManager.setMultiLines(lblName, poi, linkedWidget);
        } else {
            // With no address, the area label moves up by half the name label's height, once per
            // mode instance.
            if (!isinit) {
                HFWidgetBound lblAreaRect = lblArea.getBound();
                lblAreaRect.setTop(lblAreaRect.getTop() - (lblName.getBound().getHeight() / 2));
                lblArea.setBound(lblAreaRect);
                isinit = true;
            }
        }
        // If either phone widget is missing from the layer, the phone setup is skipped.
        if (lblNumber == null || nBtnCall == null) {
            return;
        }
        //付费POI有电话号码时显示电话
        if (mPoiSpec != null && mPoiSpec.isPayPoi && mPoiSpec.telNum != null && mPoiSpec.telNum.size() > 0) {
            lblNumber.setText(CldPoiSearchUtil.getPoiNumber(mPoiSpec.telNum));
            lblNumber.setVisible(true);
            nBtnCall.setVisible(true);
            nBtnCall.setText("电话");
        } else {
            lblNumber.setVisible(false);
            nBtnCall.setVisible(false);
        }
    }

    /**
     * Sets up the "more" button and fills up to four shortcut buttons from the hot nearby types
     * for group 2. If the list is null or empty, the buttons are left as the layout defines them.
     */
    private void initNearCategory(HFLayerWidget layCircumEx) {
        CldModeUtils.initLayControl(WIDGET_ID_BTN_CATEGORY_MORE, layCircumEx, "btnMore",
                mClickListener);
        HFButtonWidget btnFacilities1 = (HFButtonWidget) CldModeUtils.findWidgetByName(
                layCircumEx, "btnFacilities1");
        HFButtonWidget btnFacilities2 = (HFButtonWidget) CldModeUtils.findWidgetByName(
                layCircumEx, "btnFacilities2");
        HFButtonWidget btnFacilities3 = (HFButtonWidget) CldModeUtils.findWidgetByName(
                layCircumEx, "btnFacilities3");
        HFButtonWidget btnFacilities4 = (HFButtonWidget) CldModeUtils.findWidgetByName(
                layCircumEx, "btnFacilities4");
        List<String> list = CldPoiSearchUtil.getNearHotType(2);
        if (list == null || list.size() == 0) {
            return;
        }
        String item = "";
        // Each button gets the shared category id, the type text and the shared listener. The
        // click handler reads the text back as the keyword. Missing buttons are skipped; with only
        // two types, buttons 3 and 4 are not changed.
        for (int i = 0; i < 4 && i < list.size(); i++) {
            item = list.get(i);
            if (i == 0 && btnFacilities1 != null) {
                btnFacilities1.setText(item);
                btnFacilities1.setVisible(true);
                btnFacilities1.setId(WIDGET_ID_BTN_CATOGORY);
                btnFacilities1.setTag(item);
                btnFacilities1.setOnClickListener(mClickListener);

            } else if (i == 1 && btnFacilities2 != null) {
                btnFacilities2.setText(item);
                btnFacilities2.setVisible(true);
                btnFacilities2.setId(WIDGET_ID_BTN_CATOGORY);
                btnFacilities2.setTag(item);
                btnFacilities2.setOnClickListener(mClickListener);

            } else if (i == 2 && btnFacilities3 != null) {
                btnFacilities3.setText(item);
                btnFacilities3.setVisible(true);
                btnFacilities3.setId(WIDGET_ID_BTN_CATOGORY);
                btnFacilities3.setTag(item);
                btnFacilities3.setOnClickListener(mClickListener);

            } else if (i == 3 && btnFacilities4 != null) {
                btnFacilities4.setText(item);
                btnFacilities4.setVisible(true);
                btnFacilities4.setId(WIDGET_ID_BTN_CATOGORY);
                btnFacilities4.setTag(item);
                btnFacilities4.setOnClickListener(mClickListener);
            }

        }
    }

    /**
     * Shows a progress dialog whose cancel callback does nothing.
     */
    private void showProgress(String msg) {
        CldProgress.showProgress(msg, new CldProgress.CldProgressListener() {
            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Row types: 0 to 2 match indexes 0 to 2, index 3 and the second-to-last row are type 1, and
     * the last row is type 8. Rows between them are parking rows, typed in a fixed order: spaces
     * (3), price (4), charging period (5), fee note (6), data source (7). Each type present moves
     * the later ones down by one.
     */
    private int getIndexType(int index) {
        int listSize = getListSize();
        if (index <= 2) {
            return index;
        }
        if (index == 3 || index == listSize - 2) {
            return 1;
        }
        if (index == listSize - 1) {
            return 8;
        }

        // Reached only when the index lies between 4 and listSize - 3, and such rows exist only
        // when getListSize counted parking data, which needs a non-null deepInfo.
        ProtSpec.DeepInfo deepInfo = mPoiSpec.deepInfo;

        CldSearchSpec.CldPoiInfo poiInfo = mPoiSpec;
        String lit = CldPoiSearchUtil.getParkNum(poiInfo, false);
        int before = 0;
        if (!TextUtils.isEmpty(lit)) {
            if (index == 4) {
                return 3;
            } else {
                before = before + 1;
            }

        }
        // Example: no space count, with price and unit set and only park_source_name set
        // otherwise. Here the size is 8. Index 4 is type 4, and at index 5 before becomes 1, so it
        // is type 7.
        if (!TextUtils.isEmpty(deepInfo.price) && !TextUtils.isEmpty(deepInfo.park_price_unit)) {
            if (index == 4 + before) {
                return 4;
            } else {
                before = before + 1;
            }
        }

        if (!TextUtils.isEmpty(deepInfo.park_period_price)) {
            if (index == 4 + before) {
                return 5;
            } else {
                before = before + 1;

            }
        }
        if (!TextUtils.isEmpty(deepInfo.park_price_desc)) {
            if (index == 4 + before) {
                return 6;
            } else {
                before = before + 1;
            }

        }

        if (!TextUtils.isEmpty(deepInfo.park_source_name)) {
            if (index == 4 + before) {
                return 7;
            }
        }

        // Any index that matches no present field falls back to type 1, which the adapter leaves
        // unfilled.
        return 1;
    }

    /**
     * Five rows are the base: name, row 1, detail, another type 1 row and the category row. Each
     * present parking field adds one row, and when any is present, one more type 1 row (index 3)
     * is added. So the size is 5, or between 7 and 11.
     */
    private int getListSize() {
        CldLog.i("clp", "getListSize");
        if (mPoiSpec == null || mPoiSpec.deepInfo == null) {
            return 5;
        }
        ProtSpec.DeepInfo deepInfo = mPoiSpec.deepInfo;
        int count;

        // A non-empty space count starts the count at 6. The price row needs both price and
        // park_price_unit to be non-empty.
        String lit = CldPoiSearchUtil.getParkNum(mPoiSpec, false);
        if (!TextUtils.isEmpty(lit)) {
            count = 6;
        } else {
            count = 5;
        }
        if (!TextUtils.isEmpty(deepInfo.price) && !TextUtils.isEmpty(deepInfo.park_price_unit)) {
            count = count + 1;
        }

        if (!TextUtils.isEmpty(deepInfo.park_price_desc)) {
            count = count + 1;
        }
        if (!TextUtils.isEmpty(deepInfo.park_source_name)) {
            count = count + 1;
        }
        if (!TextUtils.isEmpty(deepInfo.park_period_price)) {
            count = count + 1;

        }

        // 有停车信息时再多一项
        return count != 5 ? count + 1 : count;
    }

    @Override
    public void onGetPoiSearchResult(int errcode, final CldSearchResult result) {
        // The progress dialog is closed before any check, so it also closes on error or when the
        // mode has no activity.
        CldProgress.cancelProgress();
        if (getActivity() == null) {
            return;
        }
        // Any nonzero error code shows the network-error toast and opens nothing.
        if (errcode != 0) {
            Toast.makeText(getContext(), getResources().getString(R.string.common_network_abnormal), Toast.LENGTH_SHORT).show();
            return;
        }
        CldLog.p("arg0.getPoisList().size() =" + result.pois.size());
        final List list = result.pois;
        // The mode switch runs on the UI thread. Exactly one result opens the detail mode with
        // that POI as a Parcelable; more than one opens the result-list mode. Both use search type
        // 1.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (list.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("searchType", 1);
                    if (list.size() == 1) {
                        intent.setClass(getContext(), CldModeP1.class);
                        intent.putExtra("poiInfo", (Parcelable) list.get(0));
                    } else if (list.size() > 1) {
                        intent.setClass(getContext(), CldModeB1.class);
                    }

                    HFModesManager.createMode(intent, 0, "B1");
                } else {
                    // An empty result list shows a "no results" toast and stays on this page.
                    Toast.makeText(getContext(), "没有搜索到结果", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    protected String getModeName() {
        return "P5.lay";
    }


}
