/*
 * Shows the details of one POI as an expandable list of layers, and the set of rows depends on the
 * intent's claimType and on a detail record fetched by id. onInit binds the widgets and the image
 * overlay, then initData reads the intent and starts requestPoiDetails. Its callback fills
 * mPoiInfo and the text and URL fields. It builds mGroupIndexMap through initTuhuPoiDatas or
 * initKnetPoiDatas and posts MSG_ID_REFRESH_LIST, and UIHandler answers by calling
 * refreshListWidget. HMIListAdapter then sends each visible row to a setLayer* method that reads
 * those shared fields. One click listener handles every button: navigation, route planning,
 * sharing, feedback, web pages and nearby search.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import cnv.hf.widgets.HFViewPagerWidget;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.claim.util.CldUiClaimUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.scan.util.BaseUIHandler;
import com.belbetra.cm.ui.search.util.CldPoiDetail;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.search.CldHotelDetailUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.model.CldPoiDetailResult;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.net.CldHttpClient;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.ols.module.bd.CldKBDevelopAPI;
import com.belbetra.ols.module.search.parse.ProtSpec;
import com.belbetra.ols.tools.model.CldErrCode;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the result listener of CldPoiNearSearch, so results of a nearby search started from this
 * screen arrive in onGetPoiSearchResult.
 */
public class CldModeP8 extends BaseHFModeFragment implements CldOnPoiSearchResultListener {

    /**
     * HMIOnCtrlClickListener switches on widget.getId() against these ids, so every id must stay
     * distinct. The ids reach widgets through bindControl, bindLayer or
     * CldModeUtils.initLayControl. Ids bound through initLayControl are attached when a list row
     * is filled, not at init.
     */
    private final int            WIDGET_ID_BTN_LEFT             = 1;
    private final int            WIDGET_ID_BTN_RIGHT            = 2;
    private final int            WIDGET_ID_BTN_MAP              = 3;
    private final int            WIDGET_ID_BTN_ROUTE            = 4;
    private final int            WIDGET_ID_BTN_NAVI             = 5;
    private final int            WIDGET_ID_BTN_SHARE            = 6;
    private final int            WIDGET_ID_BTN_COLLECTION       = 7;
    private final int            WIDGET_ID_BTN_NEW              = 8;
    private final int            WIDGET_ID_BTN_ERROR            = 9;
    private final int            WIDGET_ID_BTN_CLAIM            = 10;
    private final int            WIDGET_ID_BTN_SHARE2           = 11;
    private final int            WIDGET_ID_BTN_COLLECTION2      = 12;
    private final int            WIDGET_ID_BTN_PHOTO            = 13;
    private final int            WIDGET_ID_BTN_CATEGORY_0       = 14;
    private final int            WIDGET_ID_BTN_CATEGORY_1       = 15;
    private final int            WIDGET_ID_BTN_CATEGORY_2       = 16;
    private final int            WIDGET_ID_BTN_CATEGORY_3       = 17;
    private final int            WIDGET_ID_BTN_CATEGORY_MORE    = 18;
    private final int            WIDGET_ID_BTN_SERVICE_TYPE_1   = 19;
    private final int            WIDGET_ID_BTN_SERVICE_TYPE_2   = 20;
    private final int            WIDGET_ID_BTN_SERVICE_TYPE_3   = 21;
    private final int            WIDGET_ID_BTN_SERVICE_TYPE_4   = 22;
    private final int            WIDGET_ID_BTN_WEBSITE          = 23;
    private final int            WIDGET_ID_LAYER_IMG            = 24;
    private final int            WIDGET_ID_IMG_FROSTING         = 25;
    private final int            WIDGET_ID_LBL_NUM              = 26;
    private final int            WIDGET_ID_LBL_NUM1             = 27;
    private final int            WIDGET_ID_BTN_CALL             = 28;
    private final int            WIDGET_ID_LBL_DATASOURCE       = 29;
    private final int            WIDGET_ID_IMG_KNET_LOGO        = 30;
    private final int            WIDGET_ID_LBL_WEBSITE2         = 31;

    /**
     * The only message UIHandler acts on; the detail callback sends it so that refreshListWidget
     * runs through the handler.
     */
    private final static int     MSG_ID_REFRESH_LIST            = 99;

    /**
     * Set in initControls from the layout and may stay null; every use checks it first.
     */
    private HFExpandableListWidget mListWidget;
    private HFViewPagerWidget    mPagerWidget;
    /**
     * Passed as the keyword to CldHotelDetailUtil.createSearchResult when nearby results arrive.
     */
    private String seatchKey = "";
    /**
     * The POI being shown. It is null until the detail callback sets it, either from the fetched
     * result or, on failure, from CldModeUtils.poispec. Most row fillers and click actions read
     * it.
     */
    private CldSearchSpec.CldPoiInfo mPoiInfo;
    /**
     * Absolute image URLs, each formed as the server prefix followed by one relative path. They
     * feed both the photo row and the full-screen pager, whose page count is this list's size.
     */
    private List<String>         mShopImageUrls                 = new ArrayList<String>();
    private HMIOnCtrlClickListener mClickListener;
    /**
     * Four flags in a fixed order that matches cases 0 to 3 of updateMaintainTypeBtn.
     * setLayerMaintain shows one button for each entry equal to 1.
     */
    private int[]                mMaintainCategory              = new int[4];                 // 维保-服务类别

    /**
     * Logo, store page and opening hours, filled by initTuhuPoiDatas and read by the photo, time
     * and website rows and by the website button.
     */
    private String               mLogoUrl                       = "";
    private String               mLogoDesc                      = "";
    private String               mStoreUrl                      = "";
    private String               mOpeningHours                  = "";
    private String               mWebsiteName                   = "";
    /**
     * Website data, filled by initKnetPoiDatas. The empty-string defaults let the
     * TextUtils.isEmpty checks in the fillers and click cases treat data that never arrived as
     * absent.
     */
    private String               mWebsiteAddr                   = "";
    private String               mWebsiteTel                    = "";
    private String               mWebsiteLogoUrl                = "";
    private String               mWebsiteLogoDesc               = "";
    private String               mWebsiteMainPage               = "";
    private String               mWebsiteVerifyPage             = "";

    /**
     * The collection button and its icon, captured in initControls. updatePoiCollectionInfo and
     * the collect action change their text, colour and drawable.
     */
    private HFButtonWidget       btnCollection;
    private HFImageListWidget    imgCollection;
    /**
     * Three arrays drive the rows. The first two are parallel, seven entries each: for row i, the
     * visible flag is 1 when the row is shown, and the layer entry is the layer id that the
     * adapter fills. initGroupIndexMap compacts the ids of the shown rows, in order, into
     * mGroupIndexMap, which the list widget and the adapter index by group position.
     */
    private int[]                mListItemVisibleMap            = null;
    private int[]                mListItemLayerMap              = null;
    private int[]                mGroupIndexMap                 = null;
    /**
     * A value of 1 builds rows with initTuhuPoiDatas and 2 with initKnetPoiDatas. With any other
     * value neither runs, the maps stay null, and the list shows zero groups. setLayerPOI also
     * reads it to decide on the call button.
     */
    private int                  claimType                      = 0;                          // 后台补充数据的类型
    /**
     * Created in initData before the detail request, so the callback always has a handler to post
     * the refresh message to.
     */
    private UIHandler            mHandler;
    /**
     * Filled from intent extras by initCommonPoiInfo, only on the failure path of the detail
     * request.
     */
    private String poiname = "";
    private String address = "";
    private double poiX = 0.0;
    private double poiY = 0.0;
    private double naviPoix = 0.0;
    private double naviPoiy = 0.0;
    /**
     * Read by the map button: when true it returns to the previous mode instead of opening a new
     * one.
     */
    private boolean isFromMap = false;// 是否从地图进入
    private String poiId = "";
    private int poiType = 0;
    /**
     * Drawable ids passed for every state of a category button in updateMaintainTypeBtn, one for
     * each category.
     */
    private int IMAGE_WHEEL_ID = 53310;        // 轮胎图标
    private int IMAGE_MAINTAIN_ID = 53320;     // 保养图标
    private int IMAGE_BEAUTY_ID = 53330;       // 美容图标
    private int IMAGE_INSTALL_ID = 53340;      // 安装图标
    
    /**
     * The order matters. initControls captures imgCollection and btnCollection and registers the
     * listeners. initLayers binds the overlay. initData then passes those widgets to
     * updatePoiModeToolbar and creates mHandler before the request whose callback posts to it.
     */
    @Override
    protected boolean onInit() {
        super.onInit();
        initControls();
        initLayers();
        initData();
        return true;
    }

    /**
     * Registers one shared click listener for every id, plus a message listener that receives the
     * route-planning results.
     */
    @Override
    protected boolean initControls() {
        // 绑定所有事件监听类
        mClickListener = new HMIOnCtrlClickListener();
        setListener(mClickListener);
        setOnMessageListener(new HMIOnMessageListener());
        CldPoiNearSearch.getInstance().setPoiSearchListner(this);

        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener);
        bindControl(WIDGET_ID_BTN_RIGHT, "btnRight", mClickListener);
        bindControl(WIDGET_ID_BTN_COLLECTION, "btnCollection", mClickListener);
        bindControl(WIDGET_ID_BTN_COLLECTION2, "btnCollection2", mClickListener);
        bindControl(WIDGET_ID_BTN_SHARE, "btnShare", mClickListener);
        bindControl(WIDGET_ID_BTN_SHARE2, "btnShare2", mClickListener);
        bindControl(WIDGET_ID_BTN_NEW, "btnNew", mClickListener);
        bindControl(WIDGET_ID_BTN_ERROR, "btnAnError", mClickListener);
        bindControl(WIDGET_ID_BTN_CLAIM, "btnClaim", mClickListener);
        bindControl(WIDGET_ID_IMG_FROSTING, "imgFrosting", mClickListener);
        
        // These page-counter labels are bound without a listener because they only display text;
        // setLayerGroupImg fills them.
        bindControl(WIDGET_ID_LBL_NUM, "lblNum");
        bindControl(WIDGET_ID_LBL_NUM1, "lblNum1");
        
        btnCollection = getButton(WIDGET_ID_BTN_COLLECTION);
        imgCollection = getImageList("imgCollection");

        // Either widget may be missing from the layout. If so it is left null, and
        // refreshListWidget and the other users skip it.
        mListWidget = (HFExpandableListWidget)CldModeUtils.findWidgetByName(this, "ListDetails");
        if (mListWidget != null) {
            mListWidget.setAdapter(new HMIListAdapter());
            mListWidget.setOnGroupClickListener(new HMIOnGroupCilckListener());
        }
        mPagerWidget = (HFViewPagerWidget)CldModeUtils.findWidgetByName(this, "PageControl");
        if (mPagerWidget != null) {
            mPagerWidget.setAdapter(new HMIPagerAdapter());
        }
        return true;
    }

    /**
     * Reads the POI id, claimType, PoiType and the map-origin flag from the starting intent, then
     * starts the detail request that fills the screen.
     */
    private void initData() {
        mHandler = new UIHandler(this);
        Intent i = getIntent();
        // 获取 poiId
        poiId = i.getStringExtra("PoiId");
        // 设置、维保其他有数据的呈现样式
        claimType = i.getIntExtra("claimType", 0);
        // PoiType only chooses the toolbar style through CldModeUtils.updatePoiModeToolbar, which
        // is applied to the collection icon and button.
        poiType = getIntent().getIntExtra("PoiType",0);
        isFromMap = i.getBooleanExtra("isFrom", false);
        
        CldModeUtils.updatePoiModeToolbar(poiType,imgCollection,btnCollection);
        // 请求接口数据
        requestPoiDetails(poiId);
    }

    /**
     * Registers this mode again as the nearby-search listener, so results go back to it after the
     * user returns from another mode.
     */
    @Override
    protected boolean onReEnter() {
        CldPoiNearSearch.getInstance().setPoiSearchListner(this);
        return super.onReEnter();
    }

    /**
     * Runs on the handler after the maps are built. The list gets the new group mapping before
     * notifyDataChanged, so getGroupCount and getGroupData read the new mGroupIndexMap. The
     * collection state is refreshed because mPoiInfo may have just changed.
     */
    private void refreshListWidget() {
        if (mListWidget != null) {
            mListWidget.setGroupIndexsMapping(mGroupIndexMap);
            mListWidget.notifyDataChanged();
        }
        if (mPagerWidget != null) {
            mPagerWidget.notifyDataChanged();
        }
        updatePoiCollectionInfo();
    }

    /** 附近POI搜索回调 */
    @Override
    public void onGetPoiSearchResult(int errCode, CldSearchResult arg0) {
        // The progress dialog is cancelled first on every path. A non-zero errCode or a null
        // result gives the network-error toast. Otherwise a non-empty POI list opens the result
        // list through CldHotelDetailUtil, and an empty one only shows a toast.
        CldProgress.cancelProgress();
        if (errCode != 0 || arg0 == null) {
            Toast.makeText(getContext(), getResources().getString(R.string.common_network_abnormal), Toast.LENGTH_SHORT).show();
            return;
        }
        CldLog.p("arg0.getPoisList().size() =" + arg0.pois.size());
        List<CldSearchSpec.CldPoiInfo> searchList = arg0.pois;
        if (searchList.size() > 0) {
            CldHotelDetailUtil.createSearchResult(getContext(), seatchKey, searchList);
        } else {
            CldHotelDetailUtil.showToast("没有搜索到结果");
        }
    }

    /** 1、先获取POI附属信息 */
    private void requestPoiDetails(String poiUid) {
        // With an empty id no request is made and no refresh is posted, so the list keeps zero
        // groups.
        if (TextUtils.isEmpty(poiUid))
            return;
        CldUiClaimUtil.requestPoiDetailInfo(poiUid, new CldUiClaimUtil.ICldGetClaimPoiDetailListener() {
            @Override
            public void onGetPoiDetail(int state, CldPoiDetailResult result) {
                // State 0 is success, but the fields and row maps are set only when the result
                // carries both poiInfo and deepDetail. If either is missing, mPoiInfo and the maps
                // keep their earlier values, and the refresh below still runs.
                if (state == 0 ) {
                    if (result != null && result.poiInfo != null && result.poiInfo.deepDetail != null){
                        mPoiInfo = result.poiInfo;
                        if (claimType == 1) {
                            // 更新: 维保图片、Logo、营业时间、工具项过滤
                            initTuhuPoiDatas(result.poiInfo.deepDetail.maintenance_info);
                        } else if (claimType == 2) {
                            // 更新: KNet数据源、数据发起源、汽网地址、图标项过滤
                            initKnetPoiDatas(result.poiInfo.deepDetail.websize_info);
                        }
                    }
                } else {
                    // On failure the POI falls back to CldModeUtils.poispec, overwritten with the
                    // intent extras. The row builders then get null, so only their always-visible
                    // rows appear.
                    mPoiInfo = CldModeUtils.poispec;
                    initCommonPoiInfo(mPoiInfo);
                    if (claimType == 1) {
                        initTuhuPoiDatas(null);
                    } else if (claimType == 2) {
                        initKnetPoiDatas(null);
                    }
                }
                // Posted on every path, so the list, the pager and the collection state are
                // redrawn once the request finishes.
                mHandler.sendEmptyMessage(MSG_ID_REFRESH_LIST);
            }
        });
    }

    /** 2、更新：P8屏列表数据  */ 
    private void initTuhuPoiDatas(ProtSpec.MaintenanceInfo datas) {
        // The three optional rows start hidden and are shown only when the record supplies their
        // data.
        boolean isServiceTypeVis = false;
        boolean isShopImageVis = false;
        boolean isLogoVis = false;
        if (datas != null) {
            mMaintainCategory[0] = datas.maintenance_categoty_1;
            mMaintainCategory[1] = datas.maintenance_categoty_2;
            mMaintainCategory[2] = datas.maintenance_categoty_3;
            mMaintainCategory[3] = datas.maintenance_categoty_4;
            // The service row is visible when any category value is non-zero. setLayerMaintain
            // counts only values equal to 1, so a row can appear with no category buttons.
            isServiceTypeVis = (mMaintainCategory[0] != 0 || mMaintainCategory[1] != 0 
                    || mMaintainCategory[2]!=0 || mMaintainCategory[3]!=0);
            
            // 美容维保图片地址
            if (datas.maintenance_images_url != null) {
                // The photo row becomes visible whenever the URL array is present, even if it is
                // empty. Each entry gets the prefix: prefix "p/" and entry "a.jpg" give "p/a.jpg".
                isShopImageVis = true;
                mShopImageUrls.clear();
                String maintenance_img_pre = ""+datas.maintenance_img_pre;
                for (String e : datas.maintenance_images_url) {
                    e = maintenance_img_pre+e;
                    mShopImageUrls.add(e);
                }
            }
            
            // 美容维保 logo、服务项、营业时间
            if (CldPoiDetail.getInstance().checkShowItem(datas.maintenance_logo_desc,
                    datas.maintenance_logo_url)) {
                isLogoVis = true;
                mLogoUrl = datas.maintenance_logo_url;
            }
            mLogoDesc = datas.maintenance_logo_desc;
            mStoreUrl = datas.maintenance_store_url;
            mOpeningHours = datas.maintenance_open_hour;
        }
        // For this row type, rows 0 to 5 use layers 0 to 5 and row 6 uses layer 10.
        mListItemVisibleMap = new int[7];
        mListItemLayerMap = new int[7];
        mListItemLayerMap[0] = 0;
        mListItemLayerMap[1] = 1;
        mListItemLayerMap[2] = 2;
        mListItemLayerMap[3] = 3;
        mListItemLayerMap[4] = 4;
        mListItemLayerMap[5] = 5;
        mListItemLayerMap[6] = 10;
        /* 位置、POI、照片、营业时间、服务、网站、更多 */
        mListItemVisibleMap[0] = 1;
        mListItemVisibleMap[1] = 1;
        if (isShopImageVis)
            mListItemVisibleMap[2] = 1;
        mListItemVisibleMap[3] = 1;
        if (isServiceTypeVis)
            mListItemVisibleMap[4] = 1;
        if (isLogoVis)
            mListItemVisibleMap[5] = 1;
        mListItemVisibleMap[6] = 1;
        // 需要自动生成一个简单的图层列表索引关系，方便成员层使用
        initGroupIndexMap();
    }

    /** 2、更新：P8屏列表数据  */ 
    private void initKnetPoiDatas(ProtSpec.WebSiteInfo webSiteInfo) {
        // The name row needs website_name, the address row needs website_url, and the source row
        // needs the main page, logo URL and verify page to be non-empty together.
        boolean isWebsiteVis = false;
        boolean isUrlVis = false;
        boolean isWebLogoVis = false;
        if (webSiteInfo != null) {
           isWebsiteVis = !TextUtils.isEmpty(webSiteInfo.website_name);
           isUrlVis = !TextUtils.isEmpty(webSiteInfo.website_url);
           isWebLogoVis = !TextUtils.isEmpty(webSiteInfo.website_main_page)
                   && !TextUtils.isEmpty(webSiteInfo.website_logo_url) && !TextUtils.isEmpty(webSiteInfo.website_verify_page);
           // All seven fields are copied even when empty, so the click cases later see the same
           // values the row checks used.
           mWebsiteName = webSiteInfo.website_name;
           mWebsiteAddr = webSiteInfo.website_url;
           mWebsiteLogoUrl = webSiteInfo.website_logo_url;
           mWebsiteLogoDesc = webSiteInfo.website_logo_desc;
           mWebsiteTel = webSiteInfo.website_tel;
           mWebsiteMainPage = webSiteInfo.website_main_page;
           mWebsiteVerifyPage = webSiteInfo.website_verify_page;
        }
        
        // For this type, row 2 uses layer 6, which has no case in HMIListAdapter.getGroupData, so
        // that layer keeps its layout content. Rows 3 to 5 use layers 7 to 9, and row 6 uses layer
        // 10.
        mListItemVisibleMap = new int[7];
        mListItemLayerMap = new int[7];
        mListItemLayerMap[0] = 0;
        mListItemLayerMap[1] = 1;
        mListItemLayerMap[2] = 6;
        mListItemLayerMap[3] = 7;
        mListItemLayerMap[4] = 8;
        mListItemLayerMap[5] = 9;
        mListItemLayerMap[6] = 10;
        /* 位置、POI、汽网名称、网址、数据发起源、更多 等图层可见性 */
        mListItemVisibleMap[0] = 1;
        mListItemVisibleMap[1] = 1;
        mListItemVisibleMap[2] = 1;
        if(isWebsiteVis){
            mListItemVisibleMap[3] = 1;
        }
        if(isUrlVis){
            mListItemVisibleMap[4] = 1;
        }    
        if(isWebLogoVis){
            mListItemVisibleMap[5] = 1;
        }
        mListItemVisibleMap[6] = 1;
        initGroupIndexMap();
    }

    /**
     * Keeps the layer id of each row whose flag is 1, in row order. If either array is null it
     * returns and leaves the previous mGroupIndexMap in place.
     */
    private void initGroupIndexMap() {
        if(mListItemVisibleMap == null || mListItemLayerMap==null){
            return;
        }
        List<Integer> nList = new ArrayList<Integer>();
        for (int i=0;i< mListItemVisibleMap.length;i++) {
            if (mListItemVisibleMap[i] == 1) {
                nList.add(mListItemLayerMap[i]);
            }
        }
        // The length equals the number of shown rows, and getGroupCount reports that length.
        mGroupIndexMap = new int[nList.size()];
        for (int i=0;i<mGroupIndexMap.length;i++) {
            mGroupIndexMap[i] = nList.get(i);
        }
    }

    /** 2、初始化单个POI详情 */
    private void initCommonPoiInfo(CldSearchSpec.CldPoiInfo info) {
        // Replaces the given POI's id, name, address and location with the intent extras. poiX
        // becomes the longitude and poiY the latitude, and a missing coordinate gives 0.0. info
        // and info.location must not be null here.
        poiId = getIntent().getStringExtra("PoiId");
        poiname = getIntent().getStringExtra("poiName");
        address = getIntent().getStringExtra("address");
        poiX = getIntent().getDoubleExtra("poiX", 0.0);
        poiY = getIntent().getDoubleExtra("poiY", 0.0);
        naviPoix = getIntent().getDoubleExtra("naviPoix", 0.0);
        naviPoiy = getIntent().getDoubleExtra("naviPoiy", 0.0);
        info.uid = poiId;
        info.name = poiname;
        info.address = address;
        info.location.latitude=poiY;
        info.location.longitude=poiX;
    }

    /** 更新收藏按钮状态 */
    private void updatePoiCollectionInfo() {
        // 1、获取POI名称
        String poiName = mPoiInfo == null ? "" : mPoiInfo.name;
        // A null mPoiInfo gives an empty name and address and the point (0, 0). getY is passed as
        // the first LatLng argument and getX as the second.
        int naviX = mPoiInfo == null ? 0 : mPoiInfo.getX();
        int naviY = mPoiInfo == null ? 0 : mPoiInfo.getY();
        
        FavoritePoiInfo fInfo = new FavoritePoiInfo();
        fInfo.displayName = poiName;
        fInfo.name = poiName;
        fInfo.location = new LatLng(naviY, naviX);
        fInfo.address = mPoiInfo == null ? "" : mPoiInfo.address;
        // 2、执行查询语句
        new AsyncTask<FavoritePoiInfo, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(FavoritePoiInfo... params) {
                if (params == null || params.length < 1)
                    return false;
                return FavoriteManager.getInstance().isExist(params[0]);
            }

            @Override
            protected void onPostExecute(Boolean arg0) {
                super.onPostExecute(arg0);
                // The first drawable is set for all four states when the POI is already a
                // favourite, and the second otherwise, so the icon does not change on press.
                HFDynamicDrawable drawableFocused = new HFDynamicDrawable(imgCollection, 43070, false, null);
                HFDynamicDrawable drawableNormal = new HFDynamicDrawable(imgCollection, 43060, false, null);
                if (arg0) {
                    imgCollection.resetStateListDrawable(drawableFocused, drawableFocused, drawableFocused, drawableFocused);
                    ((Button)btnCollection.getObject()).setTextColor(getContext().getResources().getColor(R.color.waiting_status_text_color));
                    btnCollection.setText("已收藏");
                } else {
                    imgCollection.resetStateListDrawable(drawableNormal, drawableNormal, drawableNormal, drawableNormal);
                    ((Button)btnCollection.getObject()).setTextColor(getContext().getResources().getColor(R.color.black));
                    btnCollection.setText("收藏");
                }
            }
        }.execute(fInfo);
    }

    /**
     * Fills the location row with the POI name. It returns quietly when the layer or its lblName
     * label is missing.
     */
    private void setLayerLoaction(HFLayerWidget mLayer) {
        if (mLayer == null) {
            return;
        }
        HFLabelWidget mLabel = (HFLabelWidget)CldModeUtils.findWidgetByName(mLayer, "lblName");
        // 设置位置
        if (mLabel == null) {
            return;
        }
        mLabel.setText(mPoiInfo.name);
    }

    /**
     * Fills the POI row: the address as a wrapped title, a line with the car-logo text and the K
     * code, and the call button.
     */
    private void setLayerPOI(HFLayerWidget mLayer) {
        HFLabelWidget lblTitle = (HFLabelWidget)mLayer.findWidgetByName("lblPoiName");
        HFLabelWidget lblPoi = (HFLabelWidget)mLayer.findWidgetByName("lblPoiArea");
        HFLabelWidget lblPoi1 = (HFLabelWidget)mLayer.findWidgetByName("lblPoiArea1");
        HFButtonWidget mBtn_go = (HFButtonWidget)CldModeUtils.findWidgetByName(mLayer, "btnGoHere");
        HFButtonWidget mBtn_rout = (HFButtonWidget)CldModeUtils.findWidgetByName(mLayer, "btnRoute");
        HFButtonWidget mBtn_call = (HFButtonWidget)CldModeUtils.findWidgetByName(mLayer, "btnCall");
        HFImageListWidget mImg_rout = (HFImageListWidget)CldModeUtils.findWidgetByName(mLayer, "imgRoute");
        HFImageListWidget mImg_go = (HFImageListWidget)CldModeUtils.findWidgetByName(mLayer, "imgGoHere");
        HFImageListWidget mImg_call = (HFImageListWidget)CldModeUtils.findWidgetByName(mLayer, "imgCall");
        // 先初始化布局按钮
        CldModeUtils.initLayControl(WIDGET_ID_BTN_ROUTE, mLayer, "btnRoute", mClickListener);
        CldModeUtils.initLayControl(WIDGET_ID_BTN_NAVI, mLayer, "btnGoHere", mClickListener);
        CldModeUtils.initLayControl(WIDGET_ID_BTN_CALL, mLayer, "btnCall", mClickListener);
        HFBaseWidget mBtn_map = CldModeUtils.initLayControl(WIDGET_ID_BTN_MAP, mLayer, "btnMap", mClickListener);

        if (lblTitle == null || lblPoi == null || lblPoi1 == null || mBtn_go == null || mBtn_rout == null || mImg_rout == null || mImg_go == null
                || mBtn_map == null || mBtn_call == null || mImg_call == null) {
            return;
        }
        if (mPoiInfo == null) {
            return;
        }
        // 设置位置
        lblTitle.setText(mPoiInfo.address);
        CldNvBaseEnv.getHpSysEnv();
        HPDefine.HPWPoint mnPoi = new HPDefine.HPWPoint();
        mnPoi.x = mPoiInfo.getX();
        mnPoi.y = mPoiInfo.getY();
        // k码
        String kCode = CldCoordUtil.cldToKCode(mnPoi);
        // 车标
        String isCarLogo = "";
        // The car-logo text is computed only after the first successful location fix, and it is
        // given the POI's longitude and latitude truncated to long.
        if (CldNaviCtx.isFirstLocSuccess()) {
            isCarLogo = CldModeUtils.drawingIsCarLogo((long)mPoiInfo.location.longitude, (long)mPoiInfo.location.latitude, false);
        }
        // Only a 9-character code is split into three groups after a label: "123456789" becomes
        // "k码：123 456 789". Codes of other lengths are shown raw.
        if (!TextUtils.isEmpty(kCode) && kCode.length() == 9) {
            kCode = "k码：" + kCode.subSequence(0, 3) + " " + kCode.subSequence(3, 6) + " " + kCode.subSequence(6, 9);
        }
        // The car-logo text goes before the code, separated by three spaces, only when both are
        // non-empty. Otherwise the code is shown alone.
        if (!TextUtils.isEmpty(kCode) && !TextUtils.isEmpty(isCarLogo)) {
            lblPoi.setText(isCarLogo + "   " + kCode);
        } else {
            lblPoi.setText(kCode);
        }
        // 地址多线处理
        HFBaseWidget[] mWidgets = new HFBaseWidget[] { lblPoi, lblPoi1, mBtn_rout, mBtn_go, mImg_go, mImg_rout, mBtn_call, mImg_call };
        // The layer is measured before HFModesManager.setMultiLines wraps the address in the
        // title, and the row's other labels, buttons and icons are passed along with it.
        CldModeUtils.measureView(mLayer);
        HFModesManager.setMultiLines(lblTitle, mPoiInfo.address, mWidgets);

        // The conditions are tested left to right, so for claimType 2 a null deepDetail stops
        // before websize_info is read. mWebsiteTel is filled only by initKnetPoiDatas, so the
        // button appears only for claimType 2 with a phone number.
        if (!(claimType == 1)
                && !(claimType == 2 && mPoiInfo.deepDetail == null)
                && !(claimType == 2 && mPoiInfo.deepDetail.websize_info == null)
                && !TextUtils.isEmpty(mWebsiteTel)) {// 服务商家不拨打电话
            mBtn_call.setVisible(true);
            mImg_call.setVisible(true);
            mBtn_call.setText("电话");
        } else {
            mBtn_call.setVisible(false);
            mImg_call.setVisible(false);
        }
    }

    /**
     * Sizes the preview image to the photo button's height and top, then loads the first URL. The
     * count label reads "N张", for example "3张" for three URLs.
     */
    private void setLayerPhoto(HFLayerWidget mLayer) {
        if (mLayer == null) {
            return;
        }
        CldModeUtils.initLayControl(WIDGET_ID_BTN_PHOTO, mLayer, "btnPhoto", mClickListener);
        HFButtonWidget mBtn_photo = (HFButtonWidget)CldModeUtils.findWidgetByName(mLayer, "btnPhoto");
        HFLabelWidget mLabel = (HFLabelWidget)CldModeUtils.findWidgetByName(mLayer, "lblNumber");
        HFImageWidget mImg = (HFImageWidget)CldModeUtils.findWidgetByName(mLayer, "imgPhoto");

        if (mBtn_photo == null || mLabel == null || mImg == null) {
            return;
        }
        // 设置图片占位大小
        HFWidgetBound mBound = mImg.getBound();
        mBound.setHeight(mBtn_photo.getBound().getHeight());
        mBound.setTop(mBtn_photo.getBound().getTop());
        mImg.setBound(mBound);
        ((ImageView)mImg.getObject()).setScaleType(ImageView.ScaleType.FIT_XY);
        // With no URLs the preview and the count label keep their layout content.
        if (mShopImageUrls.size() > 0) {
            CldHttpClient.loadImageView(mShopImageUrls.get(0), (ImageView)mImg.getObject(), R.drawable.load_img, R.drawable.no_icon);
            mLabel.setText(mShopImageUrls.size() + "张");
        }
    }

    /**
     * Opens the full-screen overlay pager. A page listener keeps the counter labels at "p" and
     * "/c": with 5 images, swiping to the third shows "3" and "/5". Each press sets the listener
     * again.
     */
    private void setLayerGroupImg() {
        if (mShopImageUrls != null && mShopImageUrls.size() > 0) {
            HFLabelWidget lblImageNum = getLabel(WIDGET_ID_LBL_NUM);
            final HFLabelWidget lblImageCount = getLabel(WIDGET_ID_LBL_NUM1);
            if (mPagerWidget != null) {
                mPagerWidget.notifyDataChanged();
                mPagerWidget.getViewPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int pos) {
                        int p = pos + 1;
                        int c = mShopImageUrls.size();
                        if (lblImageNum != null && lblImageCount != null) {
                            lblImageNum.setText("" + p);
                            lblImageCount.setText("/" + c);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }
                });
            }
            getLayer(WIDGET_ID_LAYER_IMG).setVisible(true);
            lblImageNum.setVisible(true);
            lblImageCount.setVisible(true);
            // The page number is set to "1" only while it is empty, so after the first opening it
            // keeps the last page shown. The total is rewritten on every opening.
            if (("").equals(lblImageNum.getText().toString())) {
                lblImageNum.setText("1");
            }
            lblImageCount.setText("/" + mShopImageUrls.size());
        } else {
            // No overlay is opened when there are no images.
            CldHotelDetailUtil.showToast("无可查看图片");
        }
    }

    /**
     * The widget named lblTime receives the fixed caption and the one named lblHours receives
     * mOpeningHours. Both must exist, or nothing is written.
     */
    private void setLayerTime(HFLayerWidget mLayer) {
        if (mLayer == null) {
            return;
        }

        HFLabelWidget lblTime = (HFLabelWidget)CldModeUtils.findWidgetByName(mLayer, "lblHours");
        HFLabelWidget lblHours = (HFLabelWidget)CldModeUtils.findWidgetByName(mLayer, "lblTime");
        if (lblTime == null ||lblHours == null) {
            return;
        }
        // 营业时间
        lblHours.setText("营业时间");
        lblTime.setText(mOpeningHours);
    }

    /**
     * All eight widgets must be present. Every slot is hidden first, then one slot is shown for
     * each category flag equal to 1, in flag order. Flags [0, 1, 0, 1] give checkList [1, 3], so
     * slot 1 becomes type 1 and slot 2 type 3.
     */
    private void setLayerMaintain(HFLayerWidget mLayer) {
        if (mLayer == null) {
            return;
        }

        CldModeUtils.initLayControl(WIDGET_ID_BTN_SERVICE_TYPE_1, mLayer, "btnServiceType1", mClickListener);
        CldModeUtils.initLayControl(WIDGET_ID_BTN_SERVICE_TYPE_2, mLayer, "btnServiceType2", mClickListener);
        CldModeUtils.initLayControl(WIDGET_ID_BTN_SERVICE_TYPE_3, mLayer, "btnServiceType3", mClickListener);
        CldModeUtils.initLayControl(WIDGET_ID_BTN_SERVICE_TYPE_4, mLayer, "btnServiceType4", mClickListener);
        HFButtonWidget btn1 = (HFButtonWidget)CldModeUtils.findWidgetByName(mLayer, "btnServiceType1");
        HFButtonWidget btn2 = (HFButtonWidget)CldModeUtils.findWidgetByName(mLayer, "btnServiceType2");
        HFButtonWidget btn3 = (HFButtonWidget)CldModeUtils.findWidgetByName(mLayer, "btnServiceType3");
        HFButtonWidget btn4 = (HFButtonWidget)CldModeUtils.findWidgetByName(mLayer, "btnServiceType4");
        HFImageListWidget img1 = (HFImageListWidget)CldModeUtils.findWidgetByName(mLayer, "imgServiceType1");
        HFImageListWidget img2 = (HFImageListWidget)CldModeUtils.findWidgetByName(mLayer, "imgServiceType2");
        HFImageListWidget img3 = (HFImageListWidget)CldModeUtils.findWidgetByName(mLayer, "imgServiceType3");
        HFImageListWidget img4 = (HFImageListWidget)CldModeUtils.findWidgetByName(mLayer, "imgServiceType4");

        if (btn1 == null || btn2 == null || btn3 == null || btn4 == null || img1 == null 
                || img2 == null || img3 == null || img4 == null) {
            return;
        }
        // 设置分类按钮可见性
        btn1.setVisible(false);
        btn2.setVisible(false);
        btn3.setVisible(false);
        btn4.setVisible(false);
        img1.setVisible(false);
        img2.setVisible(false);
        img3.setVisible(false);
        img4.setVisible(false);

        // 检测设置哪些分类按钮，并更新按钮相关属性
        List<Integer> checkList = new ArrayList<Integer>();
        for (int i=0;i<mMaintainCategory.length;i++) {
            if (mMaintainCategory[i] == 1) {
                checkList.add(i);
            }
        }
        // The count runs from 0 to 4 because there are four flags. With 0 no case matches and
        // every slot stays hidden.
        switch (checkList.size()) {
            case 1:// 显示一个分类按钮
                btn1.setVisible(true);
                img1.setVisible(true);
                updateMaintainTypeBtn(checkList.get(0), btn1, img1);
                break;
            case 2:// 显示两个分类按钮
                btn1.setVisible(true);
                img1.setVisible(true);
                updateMaintainTypeBtn(checkList.get(0), btn1, img1);
                btn2.setVisible(true);
                img2.setVisible(true);
                updateMaintainTypeBtn(checkList.get(1), btn2, img2);
                break;
            case 3:// 显示三个分类按钮
                btn1.setVisible(true);
                img1.setVisible(true);
                updateMaintainTypeBtn(checkList.get(0), btn1, img1);
                btn2.setVisible(true);
                img2.setVisible(true);
                updateMaintainTypeBtn(checkList.get(1), btn2, img2);
                btn3.setVisible(true);
                img3.setVisible(true);
                updateMaintainTypeBtn(checkList.get(2), btn3, img3);
                break;
            case 4:// 显示四个分类按钮
                btn1.setVisible(true);
                img1.setVisible(true);
                updateMaintainTypeBtn(checkList.get(0), btn1, img1);
                btn2.setVisible(true);
                img2.setVisible(true);
                updateMaintainTypeBtn(checkList.get(1), btn2, img2);
                btn3.setVisible(true);
                img3.setVisible(true);
                updateMaintainTypeBtn(checkList.get(2), btn3, img3);
                btn4.setVisible(true);
                img4.setVisible(true);
                updateMaintainTypeBtn(checkList.get(3), btn4, img4);
                break;
        }
    }

    /** 更新按钮文字、图标、状态 */
    private void updateMaintainTypeBtn(int type, HFButtonWidget btn, HFImageListWidget imgBtn){
        // type is an index into mMaintainCategory. The same drawable id is set for all four
        // states, so the icon stays the same when pressed. Any other value leaves the button as it
        // was.
        switch (type) {
            case 0:// 轮胎
                btn.setText("轮胎");
                btn.setStateDrawable(2, IMAGE_WHEEL_ID, 2, IMAGE_WHEEL_ID, 2, IMAGE_WHEEL_ID, 2, IMAGE_WHEEL_ID);
                break;
            case 1:// 保养
                btn.setText("保养");
                btn.setStateDrawable(2, IMAGE_MAINTAIN_ID, 2, IMAGE_MAINTAIN_ID, 2, IMAGE_MAINTAIN_ID, 2, IMAGE_MAINTAIN_ID);
                break;
            case 2:// 美容
                btn.setText("美容");
                btn.setStateDrawable(2, IMAGE_BEAUTY_ID, 2, IMAGE_BEAUTY_ID, 2, IMAGE_BEAUTY_ID, 2, IMAGE_BEAUTY_ID);
                break;
            case 3:// 安装
                btn.setText("安装");
                btn.setStateDrawable(2, IMAGE_INSTALL_ID, 2, IMAGE_INSTALL_ID, 2, IMAGE_INSTALL_ID, 2, IMAGE_INSTALL_ID);
                break;
        }
    }

    /**
     * Loads the logo when mLogoUrl is set and hides it otherwise. The title shows the text
     * CldPoiDetail builds from the description and store URL, or is hidden when the description is
     * empty. The extra image imgAn3 is shown only with a store URL, and only when the title label
     * exists.
     */
    private void setLayerWebsiteTuhu(HFLayerWidget mLayer) {
        if (mLayer == null) {
            return;
        }
        CldModeUtils.initLayControl(WIDGET_ID_BTN_WEBSITE, mLayer, "btnWebsite", mClickListener);
        HFImageWidget mImage1 = (HFImageWidget)CldModeUtils.findWidgetByName(mLayer, "imgWebsite");
        HFLabelWidget lblTitle = (HFLabelWidget)CldModeUtils.findWidgetByName(mLayer, "lblWebsite");
        if (mImage1 != null) {
            ((ImageView)mImage1.getObject()).setScaleType(ImageView.ScaleType.FIT_XY);
            if (!TextUtils.isEmpty(mLogoUrl)) {
                CldHttpClient.loadImageView(mLogoUrl, (ImageView)mImage1.getObject(), R.drawable.load_img, R.drawable.no_icon);
            } else {
                mImage1.setVisible(false);
            }
        }
        if (lblTitle != null) {
            if (!TextUtils.isEmpty(mLogoDesc)) {
                lblTitle.setText(CldPoiDetail.getInstance().getDetailSourceDesc(mLogoDesc,mStoreUrl));
            } else {
                lblTitle.setVisible(false);
            }
            // 判断网址是否有效
            HFImageWidget imgAnother = (HFImageWidget)CldModeUtils.findWidgetByName(mLayer, "imgAn3");
            if (imgAnother != null) {
                imgAnother.setVisibility(TextUtils.isEmpty(mStoreUrl) ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Fills the website-name row, capping the label at two lines with an ellipsis at the end.
     */
    private void setLayerWebname(HFLayerWidget mLayer) {
        // 设置汽网名称
        if (mLayer == null) {
            return;
        }
        HFLabelWidget mLabel = (HFLabelWidget)CldModeUtils.findWidgetByName(mLayer, "lblWebName1");
        if (mLabel == null) {
            return;
        }
        ((TextView)mLabel.getObject()).setMaxLines(2);
        ((TextView)mLabel.getObject()).setEllipsize(TextUtils.TruncateAt.END);
        mLabel.setText(mWebsiteName);
    }

    /**
     * The address label is wired as a click target, and the WIDGET_ID_LBL_WEBSITE2 case opens
     * mWebsiteAddr.
     */
    private void setLayerWebsiteKnet(HFLayerWidget mLayer) {
        // 设置汽网官网 地址
        if (mLayer == null)
            return;
        HFLabelWidget webName = (HFLabelWidget)CldModeUtils.findWidgetByName(mLayer, "lblWebsite2");
        CldModeUtils.initLayControl(WIDGET_ID_LBL_WEBSITE2, mLayer, "lblWebsite2", mClickListener);

        if (webName != null) {
            webName.setText(mWebsiteAddr);
        }
    }

    /**
     * Wires both the description label and the logo for clicks. It loads the logo only when its
     * URL is set, and writes the description.
     */
    private void setLayerDatasource(HFLayerWidget mLayer) {
        // 数据发起源
        if (mLayer == null)
            return;
        HFLabelWidget jumpKnetDesc = (HFLabelWidget)CldModeUtils.findWidgetByName(mLayer, "lblDataSource1");
        HFImageWidget jumpKnetLogo = (HFImageWidget)CldModeUtils.findWidgetByName(mLayer, "imgLoGo");
        CldModeUtils.initLayControl(WIDGET_ID_LBL_DATASOURCE, mLayer, "lblDataSource1", mClickListener);
        CldModeUtils.initLayControl(WIDGET_ID_IMG_KNET_LOGO, mLayer, "imgLoGo", mClickListener);
        
        if (jumpKnetDesc == null && jumpKnetLogo == null) {
            return;
        }
        if (!TextUtils.isEmpty(mWebsiteLogoUrl)) {
            CldHttpClient.loadImageView(mWebsiteLogoUrl, (ImageView)jumpKnetLogo.getObject(), R.drawable.load_img, R.drawable.no_icon);
        }
        jumpKnetDesc.setText(mWebsiteLogoDesc);
    }

    /**
     * Sets the four nearby-search buttons to the hot categories returned by
     * CldPoiSearchUtil.getNearHotType(2). The category click case uses a button's current text as
     * the search keyword.
     */
    private void setLayerMore(HFLayerWidget mLayer) {
        if (mLayer == null) {
            return;
        }

        List<String> typeList = CldPoiSearchUtil.getNearHotType(2);
        // 周边热点
        HFButtonWidget mBtn1 = (HFButtonWidget)CldModeUtils.initLayControl(WIDGET_ID_BTN_CATEGORY_0, mLayer, "btnFacilities1", mClickListener);
        HFButtonWidget mBtn2 = (HFButtonWidget)CldModeUtils.initLayControl(WIDGET_ID_BTN_CATEGORY_1, mLayer, "btnFacilities2", mClickListener);
        HFButtonWidget mBtn3 = (HFButtonWidget)CldModeUtils.initLayControl(WIDGET_ID_BTN_CATEGORY_2, mLayer, "btnFacilities3", mClickListener);
        HFButtonWidget mBtn4 = (HFButtonWidget)CldModeUtils.initLayControl(WIDGET_ID_BTN_CATEGORY_3, mLayer, "btnFacilities4", mClickListener);
        // Once the list is non-empty, those of indices 0 to 3 that it holds are read. An empty or
        // missing entry keeps the button's existing text.
        if (typeList != null && typeList.size() > 0) {
            if (mBtn1 != null && !("").equals(typeList.get(0))) {
                mBtn1.setText(typeList.get(0));
            }
            if (mBtn2 != null && typeList.size() > 1 && !("").equals(typeList.get(1))) {
                mBtn2.setText(typeList.get(1));
            }
            if (mBtn3 != null && typeList.size() > 2 && !("").equals(typeList.get(2))) {
                mBtn3.setText(typeList.get(2));
            }
            if (mBtn4 != null && typeList.size() > 3 && !("").equals(typeList.get(3))) {
                mBtn4.setText(typeList.get(3));
            }
        }
        // The "more" button opens the full category page for this POI through
        // CldUiClaimUtil.jumpToPoiMore.
        CldModeUtils.initLayControl(WIDGET_ID_BTN_CATEGORY_MORE, mLayer, "btnMore", mClickListener);
    }

    /**
     * Fills each group layer by looking up its position in mGroupIndexMap and calling the matching
     * setLayer* method. Groups have no children, so only group views are ever built.
     */
    private class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        @Override
        public View getGroupData(int groupPosition, View convertView) {
            HFLayerWidget mLayer = (HFLayerWidget)convertView;
            if (mGroupIndexMap == null) {
                return convertView;
            }            
            // For example, with mGroupIndexMap [0, 1, 3, 10], position 2 reads 3 and calls
            // setLayerTime. An id with no case, such as 6, returns the layer unchanged.
            switch (mGroupIndexMap[groupPosition]) {
                case 0:
                    setLayerLoaction(mLayer);
                    break;
                case 1:
                    setLayerPOI(mLayer);
                    break;
                case 2:
                    setLayerPhoto(mLayer);
                    break;
                case 3:
                    setLayerTime(mLayer);
                    break;
                case 4:
                    setLayerMaintain(mLayer);
                    break;
                case 5:
                    setLayerWebsiteTuhu(mLayer);
                    break;
                case 7:
                    setLayerWebname(mLayer);
                    break;
                case 8:
                    setLayerWebsiteKnet(mLayer);
                    break;
                case 9:
                    setLayerDatasource(mLayer);
                    break;
                case 10:
                    setLayerMore(mLayer);
                    break;
            }
            return convertView;
        }

        /**
         * getChildCount is always 0, so no child views are requested and null is returned.
         */
        @Override
        public View getChildData(int groupPosition, int childPosition, View convertView) {
            return null;
        }

        /**
         * Zero until a row builder has run, so the list is empty before the detail callback.
         */
        @Override
        public int getGroupCount() {
            if (mGroupIndexMap == null)
                return 0;
            return mGroupIndexMap.length;
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }
    }

    /**
     * Taps on a whole row are ignored; the buttons inside each layer have their own ids and go
     * through HMIOnCtrlClickListener.
     */
    private class HMIOnGroupCilckListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget layer, int nGroupIndex) {
        }
    }

    /**
     * Feeds the overlay pager from mShopImageUrls, one page per URL.
     */
    private class HMIPagerAdapter implements HFViewPagerWidget.HFViewPagerAdapterWidget {
        @Override
        public int getCount() {
            return mShopImageUrls == null ? 0 : mShopImageUrls.size();
        }

        @Override
        public Object instantiateItem(View view, int position) {
            HFLayerWidget mLayertmp = (HFLayerWidget)view;
            HFImageWidget imgTmp = (HFImageWidget)mLayertmp.findWidgetByName("imgPage1");
            // The size check keeps a page position at or beyond the list length from reading the
            // list.
            if (imgTmp != null && mShopImageUrls != null && mShopImageUrls.size() > position) {
                CldHttpClient.loadImageView(mShopImageUrls.get(position), (ImageView)imgTmp.getObject(), R.drawable.load_img, R.drawable.no_icon);
            }
            return mLayertmp;
        }
    }

    /**
     *加载图层 layImg
     * */
    @Override
    protected boolean initLayers() {
        // Binds the full-screen image overlay. setLayerGroupImg shows it, and a tap on the
        // frosting image hides it.
        bindLayer(WIDGET_ID_LAYER_IMG, "layImg", false);
        return true;
    }

    /**
     * Both back-key events are consumed by returning true. Every other event returns false and is
     * left to other handlers.
     */
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument mWidgetArgu) {
        // Event subtype 1 is the press and subtype 2 is the
        // release. The mode only returns on a release whose press was also seen here, so a release
        // left over from a press elsewhere does not pop this screen.
        if (mWidgetArgu.eventType == HPWidgetEventType.eWidgetEventType_Key && mWidgetArgu.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down && mWidgetArgu.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) { // back
            isClickBackDown = true;
            return true;
        } else if (mWidgetArgu.eventType == HPWidgetEventType.eWidgetEventType_Key && mWidgetArgu.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up && mWidgetArgu.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) { // back
            if (isClickBackDown) {
                // The soft keyboard is hidden before the mode returns.
                CldInputMethodHelper.hideSoftInput(getActivity());
                HFModesManager.returnMode();
            }
            isClickBackDown = false;
            return true;
        }
        return false;
    }

    /**
     * 算路消息处理
     */
    private class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        /**
         * Receives the route-planning status messages 2021 to 2023 started by the go-here button;
         * other codes are ignored.
         */
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                case 2021:// 开始算路
                    // Cancelling the progress shown for 2021 also cancels the route plan in
                    // progress.
                    CldUiRouteUtil.showCalStartToast(new CldProgress.CldProgressListener() {
                        @Override
                        public void onCancel() {
                            CldDriveRouteUtil.cancleRoutePlan();
                        }
                    });
                    break;
                case 2022:// 算路成功
                    CldProgress.cancelProgress();
                    // 算路成功即启动导航
                    CldSearchResultUtil.clearSearchResultData();
                    CldModeUtils.enterNaviGationMode(1);
                    break;
                case 2023:// 算路失败
                    CldUiRouteUtil.showCalFailToast(getContext(), msg);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One handler for all tappable widgets on this screen and in its list rows. Statistics are
     * sent only when CldNvStatistics.mbSearch is set, with a fixed code for each action.
     */
    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
                case WIDGET_ID_BTN_LEFT:
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_RIGHT:
                    // The more-fragment flag is cleared before returning to mode "A".
                    CldMoreUtil.mIsShowMoreFragment = false;
                    HFModesManager.returnToMode("A");
                    break;
                case WIDGET_ID_BTN_COLLECTION:
                    // Toggles the favourite through CldUiClaimUtil, which is passed the icon and
                    // button so it can update them.
                    CldUiClaimUtil.collectPoiDetail(mPoiInfo,imgCollection,btnCollection);
                    break;
                case WIDGET_ID_BTN_SHARE:
                    CldUiClaimUtil.sharePoiDetail(mPoiInfo);
                    if (CldNvStatistics.mbSearch) {
                        CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_ShareValue");
                        CldNvStatistics.POISearch(poiId, 16);
                    }
                    break;
                case WIDGET_ID_BTN_NEW:
                    // Both feedback actions send CldModeUtils.poispec, not mPoiInfo.
                    CldFeedbackUtils.createFeedback_AddNew(CldModeUtils.poispec, "P8");
                    break;
                case WIDGET_ID_BTN_ERROR:
                    CldFeedbackUtils.createFeedback_POIDetails(CldModeUtils.poispec);
                    if (CldNvStatistics.mbSearch) {
                        CldNvStatistics.POISearch(poiId, 18);
                    }
                    break;
                case WIDGET_ID_BTN_CLAIM:
                    CldUiClaimUtil.onClaimBtnClick(mPoiInfo, true, "P8");
                    break;
                case WIDGET_ID_BTN_MAP:
                    // 非地图进入：进入B4
                    if (!isFromMap) {
                        Intent mIntent = new Intent();
                        mIntent.setClass(getContext(), CldModeB4.class);
                        mIntent.putExtra("searchType", 4);
                        mIntent.putExtra("isDetail", true);
                        HFModesManager.createMode(mIntent);
                    } else {
                        // 从地图进入P8--返回地图
                        HFModesManager.returnMode();
                    }
                    if (CldNvStatistics.mbSearch) {
                        CldNvStatistics.POISearch(poiId, 12);
                    }
                    break;
                case WIDGET_ID_BTN_ROUTE:
                    // 展示路线
                    CldUiClaimUtil.calRouteToClaimPoi(mPoiInfo);
                    if (CldNvStatistics.mbSearch) {
                        CldNvStatistics.onEvent("eGoHere_Event", "eGoHere_DetailValue");
                        CldNvStatistics.POISearch(poiId, 13);
                    }
                    break;
                case WIDGET_ID_BTN_NAVI:
                    // 直接开始路线规划
                    String naviPoiName = mPoiInfo.name;
                    HPRoutePlanAPI.HPRPPosition pos = new HPRoutePlanAPI.HPRPPosition();
                    pos.uiName = naviPoiName;
                    HPDefine.HPWPoint point = new HPDefine.HPWPoint();
                    point.x = mPoiInfo.getX();
                    point.y = mPoiInfo.getY();
                    pos.setPoint(point);
                    CldDriveRouteUtil.calRoute(pos);
                    if (CldNvStatistics.mbSearch) {
                        CldNvStatistics.POISearch(poiId, 14);
                    }
                    break;
                case WIDGET_ID_BTN_PHOTO:
                    setLayerGroupImg();
                    break;
                case WIDGET_ID_IMG_FROSTING:
                    // Tapping the frosted backdrop closes the image overlay that setLayerGroupImg
                    // opened.
                    CldModeP8.this.getLayer(WIDGET_ID_LAYER_IMG).setVisible(false);
                    break;
                case WIDGET_ID_BTN_CALL:
                    // Dials mWebsiteTel, which is the number whose presence made setLayerPOI show
                    // this button.
                    CldUiClaimUtil.takeCallPhone(mWebsiteTel);
                    if (CldNvStatistics.mbSearch) {
                        CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_TelValue");
                    }
                    break;
                case WIDGET_ID_BTN_CATEGORY_0:
                case WIDGET_ID_BTN_CATEGORY_1:
                case WIDGET_ID_BTN_CATEGORY_2:
                case WIDGET_ID_BTN_CATEGORY_3:
                    // The tapped button's current text, as set by setLayerMore, becomes the
                    // keyword of a nearby search around the POI.
                    HFButtonWidget btn = (HFButtonWidget)widget;
                    String btnText = btn.getText().toString();
                    CldUiClaimUtil.searchPoiNear(mPoiInfo, btnText, 0);
                    if (CldNvStatistics.mbSearch) {
                        CldNvStatistics.POISearch(poiId, 15);
                    }
                    break;
                case WIDGET_ID_BTN_CATEGORY_MORE:
                    CldUiClaimUtil.jumpToPoiMore(mPoiInfo);
                    if (CldNvStatistics.mbSearch) {
                        CldNvStatistics.POISearch(poiId, 15);
                    }
                    break;
                case WIDGET_ID_BTN_WEBSITE:// 维保-官网
                    // Both no network and an empty store URL lead to the same network-error toast.
                    if (CldPhoneNet.isNetConnected() && !TextUtils.isEmpty(mStoreUrl)) {
                        CldUiClaimUtil.jumpToWebPage(getContext(), mStoreUrl);
                    } else {
                        CldModeUtils.showToast(getString(R.string.common_network_abnormal));
                    }
                    break;
                case WIDGET_ID_LBL_DATASOURCE:// KNET - 数据发起源
                    if (CldPhoneNet.isNetConnected()) {
                        // Only connectivity is checked before mWebsiteMainPage is opened.
                        CldUiClaimUtil.jumpToWebPage(getContext(), mWebsiteMainPage);
                    } else {
                        CldModeUtils.showToast(getString(R.string.common_network_abnormal));
                    }
                    break;
                case WIDGET_ID_IMG_KNET_LOGO:// KNET - 数据发起源 - 建站点跳转
                    if (CldPhoneNet.isNetConnected()) {
                        // With an empty verify page the tap does nothing, even when online. The
                        // fetched token is appended to the verify page to form the page address.
                        if(!TextUtils.isEmpty(mWebsiteVerifyPage)){
                            // A progress dialog covers the token fetch and is cancelled in the
                            // callback whatever the outcome. Only error code 0 with a non-empty
                            // token opens the page; any other result closes the dialog and does
                            // nothing else.
                            CldProgress.showProgress();
                            CldKBDevelopAPI.getInstance().getNetStoken(mPoiInfo.uid, new CldKBDevelopAPI.ICldGetNetStokenListener() {
                                @Override
                                public void onGetNetStoken(CldErrCode errCode, String netStoken) {
                                    CldProgress.cancelProgress();
                                    if (errCode.errCode == 0 && !TextUtils.isEmpty(netStoken)) {
                                        CldUiClaimUtil.jumpToWebPage(getContext(), mWebsiteVerifyPage + netStoken);
                                    }
                                }
                            });
                        }
                    } else {
                        CldModeUtils.showToast(getString(R.string.common_network_abnormal));
                    }
                    break;
                case WIDGET_ID_LBL_WEBSITE2:// KNET - 网址
                    if (CldPhoneNet.isNetConnected()){
                        if (TextUtils.isEmpty(mWebsiteAddr))
                            return;
                        if (mWebsiteAddr.startsWith("http")) {
                            CldUiClaimUtil.jumpToWebPage(getContext(), mWebsiteAddr);
                        } else {
                            CldUiClaimUtil.jumpToWebPage(getContext(), "http://" + mWebsiteAddr);
                        }
                    }else {
                        CldModeUtils.showToast(getString(R.string.common_network_abnormal));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected String getModeName() {
        // The layout file this mode loads its widgets from; every name passed to bindControl or
        // findWidgetByName must exist in it.
        return "P8.lay";
    }

    /**
     * Handles only MSG_ID_REFRESH_LIST. get() can return null, and then the message is dropped
     * without touching the screen.
     */
    private static class UIHandler extends BaseUIHandler<CldModeP8> {

        protected UIHandler(CldModeP8 mode) {
            super(mode);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CldModeP8 mode = get();
            if (mode == null) {
                return;
            }
            switch (msg.what) {
                case MSG_ID_REFRESH_LIST:
                    mode.refreshListWidget();
                    break;
            }
        }
    }

    /**
     * Set when a back press reaches onMessageProc and cleared on every back release, so only a
     * matched press and release returns from the mode.
     */
    private boolean isClickBackDown = false;
}
