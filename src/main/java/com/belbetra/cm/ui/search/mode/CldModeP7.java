/*
 * Shows the detail screen for a charging station POI. Init binds the controls, reads the POI id
 * and flags from the launching intent, takes the shared POI info from CldModeUtils.poispec and
 * requests the station details by id. The list layout comes from mGroupIndexMap, which
 * updateListStyle builds once before the response arrives and again after it. HMIListAdapter turns
 * each list position into a layer kind through that array and calls the matching fill method.
 * Photo URLs from the response feed the photo row and a ViewPager gallery. Clicks and
 * route-planning messages are handed to route, favorite, share, feedback and nearby-search
 * helpers, and static observers get a text summary of idle chargers.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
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

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.claim.util.CldUiClaimUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.scan.util.BaseUIHandler;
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
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.net.CldHttpClient;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.ols.module.bd.CldKBDevelopAPI;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

public class CldModeP7 extends BaseHFModeFragment implements CldOnPoiSearchResultListener {
    
    // ID
    private final int WIDGET_ID_BTN_LEFT = 1;
    /**
     * Widget ids are matched against widget.getId() in HMIOnCtrlClickListener, so each bound
     * control needs a distinct value here.
     */
    private final int WIDGET_ID_BTN_RIGHT = 2;
    private final int WIDGET_ID_BTN_MAP = 3;
    private final int WIDGET_ID_BTN_ROUTE = 4;
    private final int WIDGET_ID_BTN_NAVI = 5;
    private final int WIDGET_ID_BTN_SHARE = 6;
    private final int WIDGET_ID_BTN_COLLECTION = 7;
    private final int WIDGET_ID_BTN_NEW = 8;
    private final int WIDGET_ID_BTN_ERROR = 9;
    private final int WIDGET_ID_BTN_CLAIM = 10;

    private final int WIDGET_ID_BTN_SHARE2 = 11;
    private final int WIDGET_ID_BTN_COLLECTION2 = 12;
    private final int WIDGET_ID_BTN_PHOTO = 13;
    /**
     * The full-screen gallery layer is bound hidden in initLayers, shown by setLayerGroupImg and
     * hidden again by a click on the frosting image.
     */
    private final int WIDGET_ID_LAYER_IMG = 14;
    private final int WIDGET_ID_IMG_FROSTING = 15;
    /**
     * The four category ids share one click branch, which searches near the POI using whatever
     * text the button currently shows.
     */
    private final int WIDGET_ID_BTN_CATEGORY_0 = 16;
    private final int WIDGET_ID_BTN_CATEGORY_1 = 17;
    private final int WIDGET_ID_BTN_CATEGORY_2 = 18;
    private final int WIDGET_ID_BTN_CATEGORY_3 = 19;
    private final int WIDGET_ID_BTN_CATEGORY_MORE = 20;
    /**
     * The website button is bound per list layer in setLayerWebsite, not in initControls, because
     * it exists only inside the website row.
     */
    private final int WIDGET_ID_BTN_WEBSITE = 21;
    /**
     * These two labels over the gallery show the current page number and "/count".
     */
    private final int WIDGET_ID_LBL_NUM = 22;

    private final int WIDGET_ID_LBL_NUM1 = 23;
    
    /**
     * Both collection widgets are set from poiType at init, and later by the favorite-existence
     * check and the collect click.
     */
    private HFImageListWidget imgCollection;
    private HFButtonWidget btnCollection;
    private HMIOnCtrlClickListener mClickListener;
    private HFExpandableListWidget mListWidget;
    private HFViewPagerWidget mPagerWidget;
    
    /**
     * Holds one entry per detail row, counted from list position 4, giving which detail field that
     * row shows (1 suit car, 2 open hours, 3 charge cost, 4 other cost, 5 stop cost, 6 pay way).
     * setDetailInfo reads it as mDetailInfoIndex[position - 4].
     */
    private int[] mDetailInfoIndex = null;
   
    /**
     * Stays null until a detail response arrives with status 0 and a non-empty name, and
     * updateListStyle chooses its short layout while it is null.
     */
    private CldSapKBDevelopParm.CldCDZDetail detail;
    /**
     * This is the only message UIHandler acts on, and it calls refreshListWidget.
     */
    private static final int MSG_ID_REFRESH_LIST = 99;
    
    /**
     * Maps each list position to a layer kind: 0 name, 1 POI, 2 photo, 3 a kind the adapter does
     * not fill, 4 a detail row, 5 website, 6 more. Its length is the group count.
     */
    private int[] mGroupIndexMap = null;
    
    private UIHandler mHandler;
    /**
     * The POI id drives the detail request and tags every statistics event sent from the click
     * listener.
     */
    private String poiId = "";
    private boolean ishasGroups =false;
    /**
     * The observer list is static, so an observer stays registered across every instance of this
     * mode until removeP7Observer is called with the same object.
     */
    public static List<P7Observer> observers = new ArrayList<P7Observer>();
    /**
     * Observers receive a text summary from onCdzIdleGet each time the photo row renders idle
     * charger counts.
     */
    public static void addP7Observer(P7Observer observer){
        observers.add(observer);
    }
    public static void removeP7Observer(P7Observer observer){
        observers.remove(observer);
    }
    /**
     * Passed to CldModeUtils.updatePoiModeToolbar to set the first state of the collection
     * widgets.
     */
    private int poiType = 0;
    private boolean isGroupExpanded = false;
    private boolean isvislble = false;
    /**
     * When true, the map button returns to the previous mode instead of opening a new map mode.
     */
    private boolean isFromMap = false;
    private double naviPoix = 0;
    private double naviPoiy = 0;
    private double poix = 0;
    private double poiY = 0;
    /**
     * POI Details information
     */
    private CldSearchSpec.CldPoiInfo mPoiInfo;
    /**
     * key Search keywords
     */
    private String seatchKey = "";
    /**
     * Picture list, url
     */
    private List<String> mImageUrls = new ArrayList<String>();
    /**
     * Set on back key down and cleared on back key up, so a key-up whose key-down went elsewhere
     * does not leave this mode.
     */
    private boolean isClickBackDown = false;
    
    @Override
    protected boolean onInit() {
        // Controls are bound before the data is read because initData uses imgCollection,
        // btnCollection and mListWidget.
        super.onInit();
        initControls();
        initLayers();
        initData();
        return true;
    }
    
    private void initData(){
        // The handler is created before the request is sent so that it exists before any callback
        // arrives.
        mHandler = new UIHandler(this);
        Intent intent = getIntent();
        // Missing extras fall back to their defaults: a null id, false flags and zero coordinates
        // and type.
        if(intent != null) {
            poiId = intent.getStringExtra("PoiId");
            ishasGroups=intent.getBooleanExtra("hasGroups", false);
            isFromMap = intent.getBooleanExtra("isFrom", false);
            naviPoix = intent.getDoubleExtra("naviPoix", 0);
            naviPoiy = intent.getDoubleExtra("naviPoiy", 0);
            poix = intent.getDoubleExtra("poiX", 0);
            poiY = intent.getDoubleExtra("poiY", 0);
            poiType = intent.getIntExtra("PoiType", 0);
            CldSearchSpec.CldPoiInfo poiInfo = (CldSearchSpec.CldPoiInfo) getIntent().getExtras().get("poiInfo");
        }
        // The displayed POI comes from the shared CldModeUtils.poispec, not from the intent.
        mPoiInfo = CldModeUtils.poispec;
        CldModeUtils.updatePoiModeToolbar(poiType, imgCollection, btnCollection);
        // The request is asynchronous. The next line builds the short three-row layout at once so
        // the name, POI and more rows appear before the reply.
        requestPoiDetails(poiId);
        updateListStyle();
    }
    
    /**
     * Builds the group mapping from which detail fields are non-empty. Example: suit car, open and
     * close, and charge cost set, the rest empty, gives map [0,1,2,3,4,4,4,5,6], mDetailInfoIndex
     * [1,2,3,0,0,0] and nine groups. Positions 4, 5 and 6 then resolve to fields 1, 2 and 3.
     */
    private void updateListStyle() {
        // A fresh array is made on each call so that rows from an earlier call never linger. Slots
        // that are not filled stay 0.
        mDetailInfoIndex = new int[6];
        if (detail == null) {
            // Without detail only the name, POI and more layers are listed.
            mGroupIndexMap = new int[3];
            mGroupIndexMap[0] = 0;
            mGroupIndexMap[1] = 1;
            mGroupIndexMap[2] = 6;
        } else {
            // Twelve slots cover the worst case: four fixed groups, six detail rows, the website
            // row and the more row.
            mGroupIndexMap = new int[12];
            // Fixed groups: location, POI, photo and an unused slot

            mGroupIndexMap[0] = 0;
            mGroupIndexMap[1] = 1;
            mGroupIndexMap[2] = 2;
            mGroupIndexMap[3] = 3;
            // Whether to adapt the interface
            int index = 0; // index
            int groupNum = 0; //position
            if (!TextUtils.isEmpty(detail.getSuitCar())) {
                // The suit-car row always takes position 4 when present, and groupNum then starts
                // at 5. Otherwise it starts at 4 and the first optional row takes position 4.
                mGroupIndexMap[4] = 4;
                mDetailInfoIndex[index++] = 1;
                groupNum = 5;
            } else {
                groupNum = 4;
            }
            
            // The open-hours row needs both open and close, because setDetailInfo joins them with
            // a dash.
            if (!TextUtils.isEmpty(detail.getOpen()) && !TextUtils.isEmpty(detail.getClose())) {
                mGroupIndexMap[groupNum++] = 4;
                mDetailInfoIndex[index++] = 2;
            }
            
            if (!TextUtils.isEmpty(detail.getChargeCost())) {
                mGroupIndexMap[groupNum++] = 4;
                mDetailInfoIndex[index++] = 3;
            }
            
            if (!TextUtils.isEmpty(detail.getOtherCost())) {
                mGroupIndexMap[groupNum++] = 4;
                mDetailInfoIndex[index++] = 4;
            }
            
            if (!TextUtils.isEmpty(detail.getStopCost())) {
                mGroupIndexMap[groupNum++] = 4;
                mDetailInfoIndex[index++] = 5;
            }
            
            if (!TextUtils.isEmpty(detail.getChargeCostWay())) {
                mGroupIndexMap[groupNum++] = 4;
                mDetailInfoIndex[index++] = 6;
            }
            // Divide the line
            mGroupIndexMap[groupNum++] = 5;
            // More
            mGroupIndexMap[groupNum++] = 6;
            // The array is trimmed to the used length because getGroupCount returns the array
            // length, and untrimmed zero slots would show as extra name rows.
            int[] temp = new int[groupNum];
            System.arraycopy(mGroupIndexMap, 0, temp, 0, groupNum);
            mGroupIndexMap = temp;
        }
        // Setting the mapping before notifying makes the adapter redraw every group with the new
        // layout.
        mListWidget.setGroupIndexsMapping(mGroupIndexMap);
        mListWidget.notifyDataChanged();
    }
    
    private void requestPoiDetails(String poiId) {
        // An empty id sends no request and shows no progress, so the short layout stays.
        if (!TextUtils.isEmpty(poiId)) {
            // The cancel callback is empty.
            CldProgress.showProgress("正在加载充电站详情", new CldProgress.CldProgressListener() {
                @Override
                public void onCancel() {
                }
            });
            CldKBDevelopAPI.getInstance().getCDZDetail(poiId, new CldKBDevelopAPI.ICldGetCDZDetaliListener() {
                @Override
                public void onGetCDZDetail(int statusCode, CldSapKBDevelopParm.CldCDZDetail result) {
                    // The progress dialog is dismissed on every reply, whether or not it
                    // succeeded.
                    CldProgress.cancelProgress();
                    // A reply counts as success only with status 0 and a non-empty name. Otherwise
                    // detail and the list stay as they were.
                    if (statusCode == 0 && !TextUtils.isEmpty(result.getName())) {
                        detail = result;
                        if (detail.getImgUrl() != null) {
                            for (CldSapKBDevelopParm.CldBDImg mImg : detail.getImgUrl()) {
                                mImageUrls.add(mImg.getUrl());
                            }
                        }
                        // The rebuild comes after detail and mImageUrls are both set, because the
                        // photo, detail and website rows read them while rendering.
                        updateListStyle();
                    }
                }
            });
        }
    }
    @Override
    protected boolean onReEnter() {
        // Re-registers with the shared nearby-search instance when this mode comes back into view,
        // so results of a search started here reach onGetPoiSearchResult.
        CldPoiNearSearch.getInstance().setPoiSearchListner(this);
        return super.onReEnter();
    }
    
    @Override
    protected boolean initControls() {
        // The click listener is kept in a field because list layers bind their own buttons to the
        // same instance later, as they render.
        setListener(mClickListener = new HMIOnCtrlClickListener());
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
        // The page-number labels are bound without a click listener and are only written by
        // setLayerGroupImg.
        bindControl(WIDGET_ID_LBL_NUM, "lblNum");
        bindControl(WIDGET_ID_LBL_NUM1, "lblNum1");

        btnCollection = getButton(WIDGET_ID_BTN_COLLECTION);
        imgCollection = getImageList("imgCollection");
        
        // The list and pager are looked up by layout name. If either is missing, no adapter is set
        // for it.
        mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListDetails");
        if (mListWidget != null) {
            mListWidget.setAdapter(new HMIListAdapter());
            mListWidget.setOnGroupClickListener(new HMIOnGroupCilckListener());
        }
        
        mPagerWidget = (HFViewPagerWidget) CldModeUtils.findWidgetByName(this, "PageControl");
        if (mPagerWidget != null) {
            mPagerWidget.setAdapter(new HMIPagerAdapter());
        }
        
        return true;
    }

    @Override
    public void onGetPoiSearchResult(int errnum, CldSearchResult res) {
        // The progress dialog is cleared first. Error zero with a non-null result then gives
        // either a result list or a no-result toast, and anything else shows the network-error
        // toast.
        CldProgress.cancelProgress();
        if (errnum == 0 && res != null) {
            CldLog.p("arg0.getPoisList().size() =" + res.pois.size());
            List<CldSearchSpec.CldPoiInfo> poiList = res.pois;
            if (poiList.size() > 0) {
                // Nearby results are handed on with seatchKey as the keyword.
                CldHotelDetailUtil.createSearchResult(getContext(), seatchKey, poiList);
            } else {
                CldHotelDetailUtil.showToast("没有搜索到结果");
            }
        } else {
            Toast.makeText(getContext(), getResources().getString(R.string.common_network_abnormal), Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    protected boolean initLayers() {
        // The gallery layer starts hidden, and only the photo button makes it visible.
        bindLayer(WIDGET_ID_LAYER_IMG, "layImg", false);
        return false;
    }

    /**
     * Shows the website logo and title, or collapses the layer when they are missing.
     * 
     * @param layer
     */
    private void checkShowWebUrl(HFLayerWidget layer) {
        // The logo and title are shown only when both the logo url and the wap title are
        // non-empty. setLayerWebsite has already run for this layer.
        if (!TextUtils.isEmpty(detail.getLogourl()) && !TextUtils.isEmpty(detail.getWaptitle())) {
            HFImageWidget imgWebsite = (HFImageWidget) layer.findWidgetByName("imgWebsite");
            CldHttpClient.loadImageView(detail.getLogourl(), (ImageView) imgWebsite.getObject(), R.drawable.load_img, R.drawable.no_icon);
            HFLabelWidget lblWebsite = (HFLabelWidget) layer.findWidgetByName("lblWebsite");
            lblWebsite.setText(detail.getWaptitle());
        } else {
            // Collapse and hide
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) layer.getLayoutParams();
            // In the else branch, the row is given a height of one pixel and set GONE, so the
            // website group takes no visible space in the list.
            layer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
            layer.postInvalidate();
            layer.setVisibility(View.GONE);
        }
    }
    
    /**
     * Set detailed information, display of charging stations, opening hours, charging costs, etc.
     * 
     * @param layer content layer
     * @param index inside num
     */
    private void setDetailInfo(HFLayerWidget layer, int index) {
        // Nothing is filled if either label is missing from the layer.
        HFLabelWidget lblInterface = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblInterface");
        HFLabelWidget lblContent = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblContent");
        if (lblInterface != null && lblContent != null) {
            // index is the list position, and detail rows begin at position 4. Example: with map
            // [0,1,2,3,4,4,4,5,6], position 6 reads mDetailInfoIndex[2], which is 3, so the
            // charge-cost text is shown.
            int detailIndex = mDetailInfoIndex[index - 4];
            if (detailIndex == 1) {
                lblInterface.setText("充电接口");
                lblContent.setText(detail.getSuitCar());
            } else if (detailIndex == 2) {
                lblInterface.setText("开放时间");
                lblContent.setText(detail.getOpen() + "-" + detail.getClose());
            } else if (detailIndex == 3) {
                lblInterface.setText("充电费");
                lblContent.setText(detail.getChargeCost());
            } else if (detailIndex == 4) {
                lblInterface.setText("服务费");
                lblContent.setText(detail.getOtherCost());
            } else if (detailIndex == 5) {
                lblInterface.setText("停车费");
                // Only the stop-cost row switches the content label to multiple lines.
                lblContent.setMultiLines(true);
                lblContent.setText(detail.getStopCost());
            } else if (detailIndex == 6) {
                lblInterface.setText("支付方式");
                lblContent.setText(detail.getChargeCostWay());
            }
        }
    }
    
    /**
     * Enables the website button when a wap url is present.
     * 
     * @param layer layer
     */
    private void setLayerWebsite(HFLayerWidget layer) {
        // A null layer is skipped.
        if (layer == null) {
            return;
        }
        HFImageWidget imgAn2 = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgAn2");
        // With a wap url, the button is bound to the shared click listener under
        // WIDGET_ID_BTN_WEBSITE. Without one, the arrow image is hidden and the button is
        // disabled.
        if (!TextUtils.isEmpty(detail.getWapurl())) {
            CldModeUtils.initLayControl(WIDGET_ID_BTN_WEBSITE, layer, "btnWebsite", mClickListener);
        } else {
            imgAn2.setVisible(false);
            CldModeUtils.findWidgetByName(layer, "btnWebsite").setEnabled(false);
        }
        
        HFImageWidget imgWebsite = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgWebsite");
        if (imgWebsite == null) {
        }
    }

    /**
     * Set photo and charging pile information
     * 
     * @param layer
     */
    private void setLayerPhoto(HFLayerWidget layer) {
        // A null layer is skipped.
        if (layer == null) {
            return;
        }
        // The photo button is bound before the null checks below, so it is wired whenever the
        // layer has it.
        CldModeUtils.initLayControl(WIDGET_ID_BTN_PHOTO, layer, "btnPhoto", mClickListener);
        HFButtonWidget btnPhoto = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnPhoto");
        HFLabelWidget lblNumber = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblNumber");
        HFImageWidget imgPhoto = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgPhoto");
        if (null == btnPhoto || null == lblNumber || null == imgPhoto) {
            return;
        }
        ((ImageView) imgPhoto.getObject()).setScaleType(ImageView.ScaleType.FIT_XY);
        // The first URL is the cover image, and the count label shows how many URLs were
        // collected.
        if (mImageUrls.size() > 0) {
            btnPhoto.setVisible(true);
            lblNumber.setVisible(true);
            imgPhoto.setVisible(true);
            CldHttpClient.loadImageView(mImageUrls.get(0), (ImageView) imgPhoto.getObject(), R.drawable.load_img,
                    R.drawable.no_icon);
            lblNumber.setText(mImageUrls.size() + "张");
        } else {
            btnPhoto.setVisible(false);
            lblNumber.setVisible(false);
            imgPhoto.setVisible(false);
        }
        
        HFLabelWidget lblFast = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblFast");
        HFLabelWidget lblSlow = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblSlow");
        if (null == lblFast || null == lblSlow) {
            return;
        }
        // When has_cdzidle is 0, only the totals are shown and observers are not notified.
        if (detail.has_cdzidle() == 0) {
            // No idle data, show the totals only
            lblFast.setText(detail.getFastNum() + "个");
            lblSlow.setText(detail.getSlowNum() + "个");
            return;
        }
        // This flag becomes true if either charger type has a non-zero total, and only then are
        // observers notified.
        boolean isTUIQQ = false;
        if (detail.getFastNum() == 0) {
            // Direct current 0
            lblFast.setText("0个");
        } else {
            isTUIQQ = true;
            double iDC = detail.getFastIdle();
            double aDC = detail.getFastNum();
            // rate is the idle share of the chargers. At 0.4 or above the idle digits are green,
            // at 0.2 or above they use the waiting color, and below that they are red. Example: 3
            // idle of 10 gives 0.3, so the waiting color.
            double rate = iDC / (aDC * 1f);
            SpannableStringBuilder style = new SpannableStringBuilder(detail.getFastIdle() + "/" + detail.getFastNum()
                    + "个");
            // The colored span covers only the digits of the idle count. With 3 idle that is one
            // character, and the rest of the text gets the grey color below.
            int icoundRed = ("" + detail.getFastIdle()).length();
            if (rate >= 0.4) {
                style.setSpan(new ForegroundColorSpan(Color.GREEN), 0, icoundRed,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (rate >= 0.2) {
                style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.waiting_status_text_color)), 0,
                        icoundRed, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                style.setSpan(new ForegroundColorSpan(Color.RED), 0, icoundRed, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            style.setSpan(
                    new ForegroundColorSpan(HFModesManager.getContext().getResources().getColor(R.color.six_757575)),
                    icoundRed, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            lblFast.setText(style);
        }
        
        // Slow chargers follow the same color rule as fast ones, applied to the slow idle and
        // total counts.
        if (detail.getSlowNum() == 0) {
            lblSlow.setText("0个");
        } else {
            isTUIQQ = true;
            double iAC = detail.getSlowIdle();
            double aAC = detail.getSlowNum();
            double rate = iAC / (aAC * 1f);
            SpannableStringBuilder style = new SpannableStringBuilder(detail.getSlowIdle() + "/" + detail.getSlowNum()
                    + "个");
            int icoundRed = ("" + detail.getSlowIdle()).length();
            if (rate >= 0.4) {
                style.setSpan(new ForegroundColorSpan(Color.GREEN), 0, icoundRed,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (rate >= 0.2) {
                style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.waiting_status_text_color)), 0,
                        icoundRed, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                style.setSpan(new ForegroundColorSpan(Color.RED), 0, icoundRed, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            style.setSpan(
                    new ForegroundColorSpan(HFModesManager.getContext().getResources().getColor(R.color.six_757575)),
                    icoundRed, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            lblSlow.setText(style);
        }
        // Observers get the four raw counts, formatted in onCdzIdleGet.
        if (isTUIQQ) {
            onCdzIdleGet(detail.getFastIdle(), detail.getFastNum(), detail.getSlowIdle(), detail.getSlowNum());
        }
    }
    
    /**
     * Setup group image
     */
    private void setLayerGroupImg() {
        // Runs on a photo-button click. With no URLs it only shows a toast.
        if (mImageUrls != null && mImageUrls.size() > 0) {
            final HFLabelWidget lblImageNum = getLabel(WIDGET_ID_LBL_NUM);
            final HFLabelWidget lblImageCount = getLabel(WIDGET_ID_LBL_NUM1);
            if (mPagerWidget != null) {
                mPagerWidget.notifyDataChanged();
                final ViewPager mPager = mPagerWidget.getViewPager();
                // Page numbers are 1-based: page index 0 shows "1" and "/count".
                mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    
                    @Override
                    public void onPageSelected(int showIndex) {
                        int index = showIndex + 1;
                        int count = mImageUrls.size();
                        if (lblImageNum != null && lblImageCount != null) {
                            lblImageNum.setText("" + index);
                            lblImageCount.setText("/" + count);
                        }
                        
                    }
                    
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }
                    
                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
            }
            
            // The gallery is shown with its labels. The number is defaulted to "1" only when it is
            // empty, so a number set by an earlier page change stays.
            getLayer(WIDGET_ID_LAYER_IMG).setVisible(true);
            lblImageNum.setVisible(true);
            lblImageCount.setVisible(true);
            if ("".equals(lblImageNum.getText().toString())) {
                lblImageNum.setText("1");
            }
            lblImageCount.setText("/" + mImageUrls.size());
        } else {
            CldHotelDetailUtil.showToast("无可查看图片");
        }
    }
    
    /**
     * Set the location of name
     * @param layer
     */
    private void setLayerLoaction(HFLayerWidget layer) {
        // The name label shows mPoiInfo.name. A null layer or a missing label is skipped.
        if (layer == null) {
            return;
        }
        HFLabelWidget lblName = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblName");
        if (lblName == null) {
            return;
        }
        lblName.setText(mPoiInfo.name);
    }
    
    /**
     * Set the view of last layer
     * 
     * @param layer
     */
    private void setLayerMore(HFLayerWidget layer) {
        // The four category buttons and the more button are re-bound each time the layer renders.
        if (layer == null) {
            return;
        }
        // When the list is non-empty it is read at those of indices 0 to 3 that it holds. An
        // empty or missing entry leaves the button with its layout text.
        List<String> mList = CldPoiSearchUtil.getNearHotType(2);
        HFButtonWidget button0 = (HFButtonWidget) CldModeUtils.initLayControl(WIDGET_ID_BTN_CATEGORY_0, layer,"btnFacilities1", mClickListener);
        HFButtonWidget button1 = (HFButtonWidget) CldModeUtils.initLayControl(WIDGET_ID_BTN_CATEGORY_1, layer,"btnFacilities2", mClickListener);
        HFButtonWidget button2 = (HFButtonWidget) CldModeUtils.initLayControl(WIDGET_ID_BTN_CATEGORY_2, layer,"btnFacilities3", mClickListener);
        HFButtonWidget button3 = (HFButtonWidget) CldModeUtils.initLayControl(WIDGET_ID_BTN_CATEGORY_3, layer,"btnFacilities4", mClickListener);
        if (mList != null && mList.size() > 0) {
            if(button0 != null && !"".equals(mList.get(0))){
                button0.setText(mList.get(0));
            }
            if(button1 != null && mList.size() > 1 && !"".equals(mList.get(1))){
                button1.setText(mList.get(1));
            }
            if(button2 != null && mList.size() > 2 && !"".equals(mList.get(2))){
                button2.setText(mList.get(2));
            }
            if(button3 != null && mList.size() > 3 && !"".equals(mList.get(3))){
                button3.setText(mList.get(3));
            }
        }
        CldModeUtils.initLayControl(WIDGET_ID_BTN_CATEGORY_MORE, layer, "btnMore", mClickListener);
    }
    
    /**
     * Set poi level
     * @param layer 
     */
    private void setLayerPOI(HFLayerWidget layer) {
        // Buttons are bound before the null checks. Any missing widget, or a null mPoiInfo, stops
        // the fill before the labels are set.
        HFLabelWidget lblPoiName = (HFLabelWidget) layer.findWidgetByName("lblPoiName");
        HFLabelWidget lblPoiArea = (HFLabelWidget) layer.findWidgetByName("lblPoiArea");
        HFLabelWidget lblPoiArea1 = (HFLabelWidget) layer.findWidgetByName("lblPoiArea1");
        HFButtonWidget btnGoHere = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnGoHere");
        HFButtonWidget btnRoute = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnRoute");
        HFImageListWidget imgRouteImgList = (HFImageListWidget) CldModeUtils.findWidgetByName(layer, "imgRoute");
        HFImageListWidget imgGoHere_imgList = (HFImageListWidget) CldModeUtils.findWidgetByName(layer,"imgGoHere");
        CldModeUtils.initLayControl(WIDGET_ID_BTN_ROUTE, layer, "btnRoute", mClickListener);
        CldModeUtils.initLayControl(WIDGET_ID_BTN_NAVI, layer, "btnGoHere", mClickListener);
        HFBaseWidget btnMap = CldModeUtils.initLayControl(WIDGET_ID_BTN_MAP, layer, "btnMap", mClickListener);
        if (lblPoiName == null || lblPoiArea == null || lblPoiArea1 == null || btnGoHere == null || btnRoute == null
                || imgRouteImgList == null || imgGoHere_imgList == null || btnMap == null || mPoiInfo == null) {
            return;
        }
        // The top label of this row shows the POI address, not its name.
        lblPoiName.setText(mPoiInfo.address);
        
        CldNvBaseEnv.getHpSysEnv();
        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
        point.x = mPoiInfo.getX();
        point.y = mPoiInfo.getY();
        // The K code comes from the POI's own x and y coordinates.
        String kccode = CldCoordUtil.cldToKCode(point);
        String carname ="";
        // The car-position text is computed only after the first location fix. Before that it
        // stays empty.
        if (!CldNaviCtx.isFirstLocSuccess()) {
            carname = "";
        }else {
            carname = CldModeUtils.drawingIsCarLogo((long) mPoiInfo.location.longitude, (long) mPoiInfo.location.latitude,
                    false);
        }
        // Only a nine-character code is split into groups of three behind a prefix. Example:
        // "123456789" becomes the prefix followed by "123 456 789".
        if (!TextUtils.isEmpty(kccode) && kccode.length() == 9) {
            kccode = "k码：" + kccode.subSequence(0, 3) + " " + kccode.subSequence(3, 6) + " "
                    + kccode.subSequence(6, 9);
        }
        // When either the code or the car text is empty, only the code is shown, and it may be
        // empty or unformatted.
        if (TextUtils.isEmpty(kccode) || TextUtils.isEmpty(carname)) {
            lblPoiArea.setText(kccode);
        } else {
            lblPoiArea.setText(carname + "   " + kccode);
        }
        HFBaseWidget[] othersWidgets = new HFBaseWidget[] { lblPoiArea, lblPoiArea1, btnRoute, btnGoHere,
                imgGoHere_imgList, imgRouteImgList};
        // The layer is measured before the multi-line fit so that the sizes of the other widgets
        // are known when the address width is worked out.
        CldModeUtils.measureView(layer);
        HFModesManager.setMultiLines(lblPoiName, mPoiInfo.address, othersWidgets);
    }
    
    /**
     * Refresh the list control, update the layout and data
     * 
     */
    private void refreshListWidget() {
        // Called from UIHandler on MSG_ID_REFRESH_LIST. It re-applies the current mapping,
        // refreshes the pager and re-checks the favorite state.
        if (mListWidget != null) {
            mListWidget.setGroupIndexsMapping(mGroupIndexMap);
            mListWidget.notifyDataChanged();
        }
        
        if (mPagerWidget != null) {
            mPagerWidget.notifyDataChanged();
        }

        updatePoiCollectionInfo();
    }

    /**
     * Update the state of collection button
     */
    private void updatePoiCollectionInfo() {
        // Name and coordinates fall back to "" and 0 when mPoiInfo is null. LatLng is built with y
        // first and x second.
        String name = mPoiInfo == null ? "" : mPoiInfo.name;
        int x = mPoiInfo == null ? 0 : mPoiInfo.getX();
        int y = mPoiInfo == null ? 0 : mPoiInfo.getY();
        FavoritePoiInfo poiItem = new FavoritePoiInfo();
        poiItem.displayName = name;
        poiItem.name = name;
        poiItem.location = new LatLng(y, x);
        poiItem.address = mPoiInfo.address;
        // The existence check runs in doInBackground, and onPostExecute updates the widgets on the
        // UI thread.
        AsyncTask<FavoritePoiInfo, Integer, Boolean> mAsyncTask = new AsyncTask<FavoritePoiInfo, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(FavoritePoiInfo... params) {
                if (params != null && params.length >= 1) {
                    return FavoriteManager.getInstance().isExist(params[0]);
                } else {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                HFDynamicDrawable png0 = new HFDynamicDrawable(imgCollection, 43070, false, null);
                HFDynamicDrawable png1 = new HFDynamicDrawable(imgCollection, 43060, false, null);
                // A true result sets png0 for all four drawable states with the waiting color. A
                // false result sets png1 with black text.
                if (result) {
                    imgCollection.resetStateListDrawable(png0, png0, png0, png0);
                    ((Button) btnCollection.getObject()).setTextColor(getContext().getResources().getColor(R.color.waiting_status_text_color));
                    btnCollection.setText("已收藏");
                } else {
                    imgCollection.resetStateListDrawable(png1, png1, png1, png1);
                    ((Button) btnCollection.getObject()).setTextColor(getContext().getResources().getColor(R.color.black));
                    btnCollection.setText("收藏");
                }
            }
        };
        mAsyncTask.execute(poiItem);
    }

    /**
     * Holds the mode through BaseUIHandler. When get() returns null the message is dropped.
     */
    private static class UIHandler extends BaseUIHandler<CldModeP7> {

        protected UIHandler(CldModeP7 clz) {
            super(clz);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CldModeP7 p7 = get();
            if (p7 == null) {
                return;
            }
            if (msg.what == MSG_ID_REFRESH_LIST) {
                p7.refreshListWidget();
            }
            
        }

    }
    
    /**
     * Supplies the list with one layer per entry of mGroupIndexMap and no children.
     */
    private class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        @Override
        public int getGroupCount() {
            if (mGroupIndexMap == null) {
                return 0;
            }
            // The group count is exactly the mapping length, so updateListStyle trims the array to
            // its used size.
            return mGroupIndexMap.length;
        }

        @Override
        public View getGroupData(final int index, View contentView) {
            HFLayerWidget layer = (HFLayerWidget) contentView;
            if (mGroupIndexMap == null) {
                return contentView;
            }
            // The layer kind comes from the mapping, and the raw position is passed on to
            // setDetailInfo. Kind 3 has no case, so that layer is returned as it is.
            switch (mGroupIndexMap[index]) {
                case 0: // Set location information
                    setLayerLoaction(layer);
                    break;
                case 1: // Set POI information.
                    setLayerPOI(layer);
                    break;
                case 2: // Photo setting
                    setLayerPhoto(layer);
                    break;

                case 4: // Setting specific information details
                    setDetailInfo(layer, index);
                    break;
                case 5: // Website
                    setLayerWebsite(layer);
                    checkShowWebUrl(layer);
                    break;
                case 6: // Last layer.
                    setLayerMore(layer);
                    break;
            }
            return contentView;
        }
        
        @Override
        public int getChildCount(int groupIndex) {
            // Groups never have children, so group clicks do not expand anything.
            return 0;
        }
        
        @Override
        public View getChildData(int groupIndex, int itemIndex, View contentView) {
            return null;
        }
    }
    
    /**
     * Set picture lists, slide adapting
     */
    private class HMIPagerAdapter implements HFViewPagerWidget.HFViewPagerAdapterWidget {
        
        /**
         * One gallery page per collected URL.
         */
        @Override
        public int getCount() {
            if (mImageUrls == null) {
                return 0;
            }
            return mImageUrls.size();
        }
        
        @Override
        public Object instantiateItem(View contentView, int position) {
            HFLayerWidget layer = (HFLayerWidget) contentView;
            
            HFImageWidget page1 = (HFImageWidget) layer.findWidgetByName("imgPage1");
            // The image loads only if the page widget exists and the position is within the URL
            // list.
            if (page1 != null && mImageUrls != null && mImageUrls.size() > position) {
                CldHttpClient.loadImageView(mImageUrls.get(position), (ImageView) page1.getObject(), R.drawable.load_img, R.drawable.no_icon);
            }
            return layer;
        }
    }
    
    /**
     * Listview item Click event
     */
    private class HMIOnGroupCilckListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
        /**
         * Group clicks do nothing.
         */
        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget layer, int index) {
        }
    }
    
    /**
     * Click on event interface
     */
    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        /**
         * Dispatches by widget id. Statistics are sent only while CldNvStatistics.mbSearch is set,
         * tagged with poiId and a code per action: 13 route, 16 share, 18 error, 12 map, 14
         * navigate, 15 categories and more.
         */
        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
                case WIDGET_ID_BTN_LEFT: // Return to the previous layer.
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_RIGHT: { // Back to the main mode
                    // The more-fragment flag is cleared before jumping back to mode "A".
                    CldMoreUtil.mIsShowMoreFragment = false;
                    HFModesManager.returnToMode("A");
                    break;
                }
                case WIDGET_ID_BTN_ROUTE: { // Route to the POI
                    CldUiClaimUtil.calRouteToClaimPoi(mPoiInfo);
                    if (CldNvStatistics.mbSearch) {
                        CldNvStatistics.onEvent("eGoHere_Event", "eGoHere_DetailValue");
                        CldNvStatistics.POISearch(poiId, 13);
                    }
                    break;
                }
                case WIDGET_ID_BTN_COLLECTION:{ // Collect
                    CldUiClaimUtil.collectPoiDetail(mPoiInfo, imgCollection, btnCollection);
                    break;
                }
                // Feedback for a new place uses the shared poispec and the mode name "P7".
                case WIDGET_ID_BTN_NEW:{
                    CldFeedbackUtils.createFeedback_AddNew(CldModeUtils.poispec,"P7");
                    break;
                }
                case WIDGET_ID_BTN_SHARE:{ // share
                    CldUiClaimUtil.sharePoiDetail(mPoiInfo);
                    if (CldNvStatistics.mbSearch) {
                        CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_ShareValue");
                        CldNvStatistics.POISearch(poiId, 16);
                    }
                    break;
                }
                case WIDGET_ID_BTN_ERROR: { // Error correction
                    CldFeedbackUtils.createFeedback_POIDetails(CldModeUtils.poispec);
                    if (CldNvStatistics.mbSearch) {
                        CldNvStatistics.POISearch(poiId, 18);
                    }
                    break;
                }
                case WIDGET_ID_BTN_CLAIM:{ // Claim
                    CldUiClaimUtil.onClaimBtnClick(mPoiInfo, true, "P7");
                    break;
                }
                case WIDGET_ID_BTN_MAP:{ // Check the map
                    // When the screen was not opened from the map, a B4 mode opens with searchType
                    // 4 and isDetail set. Otherwise the screen just returns to the previous mode.
                    if (!isFromMap) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), CldModeB4.class);
                        intent.putExtra("searchType", 4);
                        intent.putExtra("isDetail", true);
                        HFModesManager.createMode(intent);
                    } else {
                        HFModesManager.returnMode();
                    }
                    if(CldNvStatistics.mbSearch){
                        CldNvStatistics.POISearch(poiId, 12);
                    }
                    break;
                }
                case WIDGET_ID_BTN_NAVI:{ // Navigate
                    // The navigation target is built from the POI name and its x and y
                    // coordinates.
                    String name = mPoiInfo.name;
                    HPRoutePlanAPI.HPRPPosition target = new HPRoutePlanAPI.HPRPPosition();
                    target.uiName = name;
                    HPDefine.HPWPoint nvpt = new HPDefine.HPWPoint();
                    nvpt.x = mPoiInfo.getX();
                    nvpt.y = mPoiInfo.getY();
                    target.setPoint(nvpt);
                    CldDriveRouteUtil.calRoute(target);
                    if(CldNvStatistics.mbSearch){
                        CldNvStatistics.POISearch(poiId, 14);
                    }
                    break;
                }
                case WIDGET_ID_BTN_PHOTO:{//photo
                    setLayerGroupImg();
                    break;
                }
                case WIDGET_ID_IMG_FROSTING:{//Mask layer
                    // A click on the frosting image hides the gallery layer.
                    getLayer(WIDGET_ID_LAYER_IMG).setVisible(false);
                    break;
                }
                case WIDGET_ID_BTN_CATEGORY_0:
                case WIDGET_ID_BTN_CATEGORY_1:
                case WIDGET_ID_BTN_CATEGORY_2:
                case WIDGET_ID_BTN_CATEGORY_3:{// Nearby category buttons
                    HFButtonWidget buttonWidget = (HFButtonWidget) widget;
                    // The search keyword is the button's displayed text, which setLayerMore may
                    // have replaced with a hot type.
                    String nearPoiText = buttonWidget.getText().toString();
                    CldUiClaimUtil.searchPoiNear(mPoiInfo,nearPoiText,0);
                    if (CldNvStatistics.mbSearch) {
                        CldNvStatistics.POISearch(poiId, 15);
                    }
                    break;
                }
                case WIDGET_ID_BTN_CATEGORY_MORE:{//More
                    CldUiClaimUtil.jumpToPoiMore(mPoiInfo);
                    if (CldNvStatistics.mbSearch) {
                        CldNvStatistics.POISearch(poiId, 15);
                    }
                    break;
                }
                case WIDGET_ID_BTN_WEBSITE :{// Website
                	// The browser opens only when a wap url is set and the network is up. With no
                	// url the click does nothing.
                	if(!TextUtils.isEmpty(detail.wapurl)){
                		if(CldPhoneNet.isNetConnected()){
                			CldModeUtils.enterCldModeWebBrowse(getContext(), detail.wapurl, detail.getName());
                		}else{
                		    CldModeUtils.showToast(getString(R.string.common_network_abnormal));
                		}
                	}
                	break;
                }
                default:break;
            }
        }
    }
    
    private class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			// Handles route-planning messages, probably from the route planning that the route and
			// navigate buttons start.
			switch (msg.what) {
			case 2021: // Route calculation started
				// Cancelling the start progress cancels the route plan.
				CldUiRouteUtil.showCalStartToast(new CldProgress.CldProgressListener() {

					@Override
					public void onCancel() {
						CldDriveRouteUtil.cancleRoutePlan();
					}
				});
				break;
			case 2022: // Route calculation finished
				// On success, the progress and the search result data are cleared before entering
				// navigation mode 1.
				CldProgress.cancelProgress();
				CldSearchResultUtil.clearSearchResultData();
				CldModeUtils.enterNaviGationMode(1);
				break;
			case 2023: // Route calculation failed
				CldUiRouteUtil.showCalFailToast(getContext(), msg);
				break;
			default:
				break;
			}
		}
		
	}

    @Override
    protected String getModeName() {
    	// Names the layout file this mode loads.
    	return "P7.lay";
    }
    
    /**
     * Consumes both back-key events and returns to the previous mode only on a key-up that follows
     * a key-down seen here. The soft keyboard is hidden first.
     */
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument earg) {
        // System key event with the back key code
        if (earg.eventType == HPWidgetEventType.eWidgetEventType_Key) {
            if (earg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down
                    && earg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
                isClickBackDown = true;
                return true;
            }
            
            // Press system fallback button to return function of prev view
            if (earg.eventType == HPWidgetEventType.eWidgetEventType_Key
                    && earg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up
                    && earg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
                if (isClickBackDown) {
                    CldInputMethodHelper.hideSoftInput(getActivity());
                    HFModesManager.returnMode();
                }
                isClickBackDown = false;
                return true;
            }
        }
        // Events other than the back key are not consumed.
        return false;
    }
    
    /**
     * Receives a one-line summary of idle fast and slow chargers.
     */
    public interface P7Observer{
        public void onCdzIdleChange(String str);
    }
    /**
     * Example: 2 idle fast chargers of 4 and 0 slow of 6 give text containing "2/4" for fast and
     * "0/6" for slow, sent to every observer in the static list.
     */
    private void onCdzIdleGet(int ifc, int aft, int iac, int aac){
        for(P7Observer iccd:observers){
            iccd.onCdzIdleChange("快充"+ifc+"/"+aft+"个"+",慢充"+iac+"/"+aac+"个");
        }
    }
    
}
