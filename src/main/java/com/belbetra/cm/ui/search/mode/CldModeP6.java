/*
 * Shows a detail page for a place, which turns into a housing detail page when a lookup by the
 * intent's id succeeds. onInit first fills mPoiDetail and mHouseDetail from intent extras and
 * draws the page. It then calls initDatas, which asks CldKBDevelopAPI for the house detail; on
 * success it sets mode_type to 1, merges the answer into both records and redraws. The body is an
 * expandable list: getListSize gives the row count, updateDetailList maps each row position to a
 * layout template, and HFDetaillistAdapter fills each row by the same position tests. Taps go
 * through one HMIOnCtrlClickListener keyed by widget id, route planning messages arrive in
 * HMIOnMessageListener, and nearby search results return through onGetPoiSearchResult.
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
import android.widget.ExpandableListView;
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
import com.belbetra.cm.ui.search.util.CldPoiDetail;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.CldPhoneUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.search.CldHotelDetailUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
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

import java.util.List;

/**
 * Implements CldOnPoiSearchResultListener so nearby searches started from this page report back
 * here. The registration on the shared CldPoiNearSearch is renewed in initControls and in
 * onReEnter, so this page is set again as the target whenever it is built or comes back to the
 * front.
 */
public class CldModeP6 extends BaseHFModeFragment implements CldOnPoiSearchResultListener {
    /**
     * Widget ids handed to bindControl or initLayControl and matched in
     * HMIOnCtrlClickListener.onClick; each must stay distinct, because the switch picks the action
     * by id alone.
     */
    private final int WIDGET_ID_BTN_LEFT = 1;
    private final int WIGET_ID_BTN_RIGHT = 2;
    private final int WIDGET_ID_BTN_CATEGORY_0 = 3;
    private final int WIDGET_ID_BTN_CATEGORY_1 = 4;
    private final int WIDGET_ID_BTN_CATEGORY_2 = 5;
    private final int WIDGET_ID_BTN_CATEGORY_3 = 6;
    private final int WIDGET_ID_BTN_CATEGORY_MORE = 7;
    private final int WIDGET_ID_BTN_GOHERE = 8;
    private final int WIDGET_ID_BTN_SHARE = 9;
    private final int WIDGET_ID_BTN_COLLECTION = 10;
    private final int WIDGET_ID_BTN_ERROR = 11;
    private final int WIDGET_ID_BTN_NEW = 12;
    private final int WIDGET_ID_BTN_NAVI = 13;
    private final int WIDGET_ID_BTN_MAP = 14;
    private final int WIDGET_ID_BTN_PHOTO = 15;
    private final int WIDGET_ID_BTN_MOREPHONE = 16;
    private final int WIDGET_ID_BTN_PHONE = 17;
    private final int WIDGET_ID_BTN_SHARE2 = 18;
    private final int WIDGET_ID_BTN_COLLECTION2 = 19;
    private final int WIDGET_ID_BTN_CLAIM = 20;
    private String TAG = "CldModeP6";
    /**
     * LIST_HEAT is the number of fixed rows at the top of the detail list (positions 0 to 3) and
     * LIST_END is the one trailing row holding the nearby categories; updateDetailList and
     * getGroupData both place rows with them.
     */
    private final int LIST_HEAT = 4;
    private final int LIST_END = 1;
    private final int LIST_COUNT = LIST_HEAT + LIST_END;

    /**
     * Set from the PoiId extra in initDatas. Exactly "-1" swaps the correction button for the
     * add-new button in initControls, and the value is passed along with every POISearch
     * statistics call.
     */
    private String poiId = "";
    private HMIOnCtrlClickListener mOnclicklistener;
    // 收藏
    private HFImageListWidget imgCollection;
    private HFButtonWidget btnCollection;
    private HFExpandableListWidget mDetaillistview; // 详情
    private PagerAdapter pagerAdapter;
    private String typeName = "";
    private HFViewPagerWidget PageControl; // 图片
    private HFImageWidget imgFrosting; // 图片
    private HFLayerWidget layImg; // 图片
    private HFLabelWidget lblDetails_Page_ImageCount; // 当前图片 张数
    private HFLabelWidget lblDetails_Page_ImageCount_1; // 图片 总张数
    /**
     * Plain place record used by the share, favourite, claim and phone actions; filled first from
     * intent extras, then overwritten field by field by a successful house lookup.
     */
    private CldSapKBDevelopParm.CldNearBean mPoiDetail = new CldSapKBDevelopParm.CldNearBean(); // POI对象
    private HFLabelWidget lblName;
    private HFLabelWidget lblArea;
    private String seatchKey = ""; // 搜索内容
    private Intent intent;
    protected boolean setLayoutWidthHeight;
    public boolean updateForCalendar;
    /**
     * Source of everything the detail rows show. initNormalPoi always builds a new one from intent
     * extras, so it is non-null once onInit has started, and a successful lookup swaps in the
     * fetched record.
     */
    private CldSapKBDevelopParm.CldHouseDetail mHouseDetail; // 房产对象
    private int mode_type = 0; // 1房产页面 0普通页面
    private String poiname = "", address = "";
    /**
     * Intent coordinates: poix/poiY are the displayed place and feed the distance text in
     * setLayPOI, while naviPoix/naviPoiy, when both are non-zero, replace the destination for the
     * route and navigate buttons.
     */
    private double poix = 0, poiY = 0, naviPoix = 0, naviPoiy = 0;
    private int poiType = 0;
    private String phone = "暂无号码";
    private HFButtonWidget btnPhone1;
    /**
     * Section flags raised in updateDetailList and read by getGroupData to place the photo, price
     * and phone rows; this code only ever sets them to true, never back to false.
     */
    boolean hasPhoto = false, hasPrice = false, hasPhone = false;
    /**
     * From the isFrom extra; when true, the map button returns to the previous mode instead of
     * creating a new map mode.
     */
    private boolean isFromMap = false;

    @Override
    protected boolean onInit() {
        // initNormalPoi runs before initDatas, so the page is drawn once from intent extras before
        // PoiId has been read; at that point poiId still holds its empty default.
        initNormalPoi();
        // Starts the asynchronous house lookup, which draws the page a second time when it
        // answers.
        initDatas();
        return super.onInit();
    }

    @Override
    protected String getModeName() {
        return "P6.lay";
    }

    @Override
    protected boolean initControls() {
        // A single listener instance serves every button. It is created here, so initControls has
        // to run before any row filler passes mOnclicklistener to initLayControl;
        // updateDetailList, which triggers those fillers, is called after it.
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mOnclicklistener = new HMIOnCtrlClickListener());
        bindControl(WIGET_ID_BTN_RIGHT, "btnRight", mOnclicklistener);
        bindControl(WIDGET_ID_BTN_SHARE, "btnShare", mOnclicklistener);
        bindControl(WIDGET_ID_BTN_COLLECTION, "btnCollection", mOnclicklistener);
        bindControl(WIDGET_ID_BTN_ERROR, "btnAnError", mOnclicklistener);
        bindControl(WIDGET_ID_BTN_CLAIM, "btnClaim", mOnclicklistener);
        bindControl(WIDGET_ID_BTN_COLLECTION2, "btnCollection2", mOnclicklistener);
        bindControl(WIDGET_ID_BTN_SHARE2, "btnShare2", mOnclicklistener);
        btnCollection = this.getButton(WIDGET_ID_BTN_COLLECTION);
        imgCollection = (HFImageListWidget) this.findWidgetByName("imgCollection");
        mDetaillistview = (HFExpandableListWidget) this.findWidgetByName("ListDetails");
        layImg = getLayer("layImg");
        PageControl = (HFViewPagerWidget) layImg.findWidgetByName("PageControl");
        imgFrosting = (HFImageWidget) layImg.findWidgetByName("imgFrosting");
        lblDetails_Page_ImageCount = (HFLabelWidget) layImg.findWidgetByName("lblNum");
        lblDetails_Page_ImageCount_1 = (HFLabelWidget) layImg.findWidgetByName("lblNum1");
        // The picture viewer layer starts hidden and is shown only by setHouseGroupImg when the
        // photo button is tapped.
        layImg.setVisible(false);
        pagerAdapter = new PagerAdapter();
        PageControl.setAdapter(pagerAdapter);
        PageControl.notifyDataChanged();
        ((ExpandableListView) mDetaillistview.getObject()).setPadding(0, 0,
                0, CldModeUtils.getScaleY(30));
        ((ExpandableListView) mDetaillistview.getObject())
                .setClipToPadding(false);
        // Tapping the frosted backdrop closes the picture viewer again.
        imgFrosting.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {

            @Override
            public void onClick(HFBaseWidget widget) {
                layImg.setVisible(false);
            }
        });

        // flag stays true unless poiId is exactly "-1"; an empty or null id counts as a normal
        // place.
        boolean flag = true;
        if (!TextUtils.isEmpty(poiId)) {
            if (poiId.equals("-1")) {
                flag = false;
            }
        }
        // The correction button receives flag and the add-new button receives its negation, so for
        // any poiId the two buttons get opposite values.
        CldModeUtils.initControl(WIDGET_ID_BTN_ERROR, this, "btnAnError",
                mOnclicklistener, flag, true);
        CldModeUtils.initControl(WIDGET_ID_BTN_NEW, this, "btnNew",
                mOnclicklistener, !flag, true);
        CldModeUtils.updatePoiModeToolbar(poiType, imgCollection,
                btnCollection);

        String collectPoiName1 = "";
        // Coordinates are truncated to int for the favourite key, and x is passed as the second
        // LatLng argument and y as the first.
        int poix = mPoiDetail == null ? 0 : (int) mPoiDetail.getX();
        int poiy = mPoiDetail == null ? 0 : (int) mPoiDetail.getY();
        collectPoiName1 = mPoiDetail == null ? "" : mPoiDetail.getName();

        FavoritePoiInfo info = new FavoritePoiInfo();
        info.displayName = collectPoiName1;
        info.name = collectPoiName1;
        info.location = new LatLng(poiy, poix);
        info.address = mPoiDetail.getAddr();
        // The existence check runs off the main thread and onPostExecute updates the icon, text
        // and colour on the UI thread. initControls can run more than once during loading, so
        // several of these tasks may be in flight, and whichever finishes last sets what is shown.
        new AsyncTask<FavoritePoiInfo, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(FavoritePoiInfo... params) {
                // An empty argument list is treated as not a favourite.
                if (params == null || params.length < 1)
                    return false;

                return FavoriteManager.getInstance().isExist(params[0]);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                HFDynamicDrawable drawable1 = new HFDynamicDrawable(imgCollection,
                        43070, false, null);
                HFDynamicDrawable drawable2 = new HFDynamicDrawable(imgCollection,
                        43060, false, null);

                CldLog.p(TAG + result);
                // A saved place gets drawable 43070 for all four states, the waiting-status colour
                // and the text 已收藏; otherwise drawable 43060, black text and 收藏.
                if (result) {
                    imgCollection.resetStateListDrawable(drawable1, drawable1, drawable1,
                            drawable1);
                    ((Button) btnCollection.getObject()).setTextColor(getContext()
                            .getResources().getColor(R.color.waiting_status_text_color));
                    btnCollection.setText("已收藏");
                } else {
                    imgCollection.resetStateListDrawable(drawable2, drawable2, drawable2,
                            drawable2);
                    ((Button) btnCollection.getObject()).setTextColor(getContext()
                            .getResources().getColor(R.color.black));
                    btnCollection.setText("收藏");
                }

            }
        }.execute(info);
        mDetaillistview.notifyDataChanged();
        // Rebuilds the row mapping and adapter so the list follows the current mHouseDetail.
        updateDetailList();
        setOnMessageListener(new HMIOnMessageListener());
        // Registers this page for nearby-search results, which onGetPoiSearchResult handles.
        CldPoiNearSearch.getInstance().setPoiSearchListner(this);
        return true;
    }

    private void initDatas() {
        // Only PoiId, Typename and PoiType are read here; the other extras are read by
        // initNormalPoi.
        intent = getIntent();
        if (intent != null) {
            poiId = getIntent().getStringExtra("PoiId");
            typeName = getIntent().getStringExtra("Typename");
            poiType = getIntent().getIntExtra("PoiType", 0);
        }
        // The progress indicator is shown even when no id is present. Every path below closes it:
        // the lookup callback does so first, and the no-id path does so through initNormalPoi. Its
        // cancel handler is empty, so cancelling does not stop the lookup.
        CldProgress.showProgress("正在加载房产详情",
                new CldProgress.CldProgressListener() {

                    @Override
                    public void onCancel() {
                    }
                });
        if (!TextUtils.isEmpty(poiId)) {
            // The callback keeps the fetched record and sets mode_type to 1 only when status is 0
            // and a detail came back; any other answer falls back to the normal layout built from
            // intent extras.
            CldKBDevelopAPI.getInstance().getHouseDetail(poiId, new CldKBDevelopAPI.IGetHouseDetails() {

                @Override
                public void onGetResult(int status, CldSapKBDevelopParm.CldHouseDetail houseDetail) {
                    CldProgress.cancelProgress();
                    if (status == 0 && houseDetail != null) {
                        mHouseDetail = houseDetail;
                        mode_type = 1;

                        // A fetched name is copied into mPoiDetail. Without one, the house record
                        // gets the generic label 地图上的点, while mPoiDetail keeps the name it got
                        // from the intent.
                        if (!TextUtils.isEmpty(houseDetail.getName())) {
                            mPoiDetail.setName(houseDetail.getName());
                        } else {
                            mHouseDetail.setName("地图上的点");
                        }
                        // A non-empty poiName extra still overrides the fetched name in the house
                        // record, which is what the header row displays.
                        poiname = getIntent().getStringExtra("poiName");
                        if (!TextUtils.isEmpty(poiname)) {
                            mHouseDetail.setName(poiname);
                        }

                        // address holds the extra read earlier by initNormalPoi; when non-empty it
                        // overrides the fetched address in both records, otherwise mPoiDetail
                        // takes the fetched one.
                        if (!TextUtils.isEmpty(address)) {
                            mHouseDetail.setAddress(address);
                            mPoiDetail.setAddr(address);
                        } else {
                            mPoiDetail.setAddr(houseDetail.getAddress());
                        }

                        // Id, position and phone number from the lookup go to mPoiDetail, which
                        // the share, favourite, claim and call actions read.
                        mPoiDetail.setId(poiId);
                        mPoiDetail.setX(houseDetail.getX());
                        mPoiDetail.setY(houseDetail.getY());
                        mPoiDetail.setTel(houseDetail.getTel());
                        // Redraws so the favourite check and the list use the fetched data rather
                        // than the intent data.
                        initControls();
                        updateDetailList();

                    } else {
                        // On a failed lookup the page is rebuilt from intent extras alone and a
                        // failure toast is shown.
                        mode_type = 0;
                        initNormalPoi();
                        CldModeUtils.showToast("获取房产详情失败");
                    }
                }
            });
        } else {
            // Without an id no lookup is made; the page stays in normal mode and still shows the
            // failure toast.
            mode_type = 0;
            initNormalPoi();
            CldModeUtils.showToast("获取房产详情失败");
        }

    }

    /**
     * 初始化普通POI数据
     */
    private void initNormalPoi() {
        // Closes any progress indicator first, because this method is also the failure path of the
        // house lookup.
        CldProgress.cancelProgress();
        poiname = getIntent().getStringExtra("poiName");
        address = getIntent().getStringExtra("address");
        poix = getIntent().getDoubleExtra("poiX", 0);
        poiY = getIntent().getDoubleExtra("poiY", 0);
        naviPoix = getIntent().getDoubleExtra("naviPoix", 0);
        naviPoiy = getIntent().getDoubleExtra("naviPoiy", 0);
        isFromMap = getIntent().getBooleanExtra("isFrom", false);
        mPoiDetail.setId(poiId);
        mPoiDetail.setName(poiname);
        // Coordinates arrive as doubles and are truncated to long in both records; a missing extra
        // gives 0.
        mPoiDetail.setX(((long) poix));
        mPoiDetail.setY(((long) poiY));
        mPoiDetail.setAddr(address);

        // A fresh house record is created on every call, so any previously fetched detail is
        // dropped whenever this runs.
        mHouseDetail = new CldSapKBDevelopParm.CldHouseDetail();
        mHouseDetail.setName(poiname);
        mHouseDetail.setX(((long) poix));
        mHouseDetail.setY(((long) poiY));
        mHouseDetail.setAddress(address);
        initControls();
        updateDetailList();
    }

    /**
     * 更新详情
     */
    public void updateDetailList() {
        // Does nothing until initControls has found the list widget.
        if (null != mDetaillistview) {
            // Row count is 5 base rows plus 2 for each section present; for example, photos and a
            // phone but no price give 5 + 2 + 2 = 9.
            int groupCount = getListSize();
            // 数组映射
            int[] groupIndexs = new int[groupCount];
            // The flags are only raised here, so a section seen once keeps its row across later
            // redraws.
            if (mHouseDetail != null && mHouseDetail.getImgLst().size() > 0) {
                hasPhoto = true;
            }
            if (!TextUtils.isEmpty(mHouseDetail.getRentPrice())
                    || !TextUtils.isEmpty(mHouseDetail.getSalePrice())) {
                hasPrice = true;
            }
            if (!TextUtils.isEmpty(mHouseDetail.getTel())
                    || !TextUtils.isEmpty(mHouseDetail.getSrcName())) {
                hasPhone = true;
            }
            // Mode 1 maps positions 0 to 3 to templates 0 to 3, the last position to template 10,
            // each present section to its own template (photo 4, price 6, phone 8) and each gap
            // row after a section to template 3. With all three sections the 11 rows map to
            // 0,1,2,3,4,3,6,3,8,3,10; with only a price the 7 rows map to 0,1,2,3,6,3,10.
            if (mode_type == 1) {
                for (int i = 0; i < groupIndexs.length; i++) {
                    if (i < LIST_HEAT) {
                        groupIndexs[i] = i;
                    } else if (i >= LIST_HEAT && i < groupIndexs.length - LIST_END) {
                        if (hasPhoto && i == 4) {
                            groupIndexs[i] = 4;
                        } else if ((hasPhoto && hasPrice && i == 6) || (!hasPhoto && hasPrice && i == 4)) {
                            groupIndexs[i] = 6;
                        } else if ((hasPhone && hasPhoto && hasPrice && i == 8) || (hasPhone && !hasPhoto && hasPrice && i == 6) ||(hasPhone && hasPhoto && !hasPrice && i == 6) || (hasPhone && !hasPhoto && !hasPrice && i == 4)) {
                            groupIndexs[i] = 8;
                        } else {
                            // An unmatched position 4 keeps the array default of 0; every other
                            // unmatched middle position is a gap row.
                            if (i != 4) {
                                groupIndexs[i] = 3;
                            }
                        }
                    } else if (i == groupIndexs.length - LIST_END) {
                        groupIndexs[i] = 10;
                    }
                }
            } else if (mode_type == 0) {
                for (int i = 0; i < LIST_HEAT; i++) {
                    groupIndexs[i] = i;
                }
                groupIndexs[LIST_HEAT] = 10;
            }
            // getGroupData fills rows by the same position tests used here, so a change to one
            // needs the same change in the other.
            mDetaillistview.setGroupIndexsMapping(groupIndexs);
            mDetaillistview.setAdapter(new HFDetaillistAdapter());
            mDetaillistview.notifyDataChanged();
            // Refreshes the picture pager only when there are images to show.
            if (mHouseDetail != null && mHouseDetail.getImgLst() != null && mHouseDetail.getImgLst().size() > 0) {
                PageControl.notifyDataChanged();
            }
        }
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected boolean onReEnter() {
        // Registers this page again as the nearby-search listener, so results of searches started
        // after returning are delivered here.
        CldPoiNearSearch.getInstance().setPoiSearchListner(this);
        return super.onReEnter();
    }

    /**
     * Fills the header row: the house name, plus the Typename extra as a second label that is
     * hidden when that extra is empty.
     */
    private void setLayLocation1(HFLayerWidget layAddress) {
        if (null == layAddress) {
            return;
        }
        HFLabelWidget lblPoiName1 = (HFLabelWidget) layAddress.findWidgetByName("lblPoiName1");
        HFLabelWidget lblPoiArea = (HFLabelWidget) layAddress.findWidgetByName("lblPoiArea");
        if (mHouseDetail != null && lblPoiName1 != null && lblPoiArea != null) {
            lblPoiName1.setText(mHouseDetail.getName());
        }
        if (!TextUtils.isEmpty(typeName)) {
            lblPoiArea.setText(typeName);
        } else {
            lblPoiArea.setVisible(false);

        }
    }

    /**
     * Fills the address row with the address and a label combining a distance text and the
     * formatted K code. The local btnRoute holds the widget named btnGoHere and btnGoHere holds
     * btnRoute; WIDGET_ID_BTN_GOHERE is bound to btnRoute and WIDGET_ID_BTN_NAVI to btnGoHere.
     */
    private void setLayPOI(HFLayerWidget layAddress) {
        if (null == layAddress) {
            return;
        }
        lblName = (HFLabelWidget) layAddress.findWidgetByName("lblPoiName");
        lblArea = (HFLabelWidget) layAddress.findWidgetByName("lblPoiArea1");
        HFButtonWidget btnRoute = (HFButtonWidget) CldModeUtils.findWidgetByName(layAddress, "btnGoHere");
        HFButtonWidget btnGoHere = (HFButtonWidget) CldModeUtils.findWidgetByName(layAddress, "btnRoute");
        HFImageListWidget imgRoute = (HFImageListWidget) CldModeUtils.findWidgetByName(layAddress, "imgRoute");
        HFImageListWidget imgGoHere = (HFImageListWidget) CldModeUtils.findWidgetByName(layAddress, "imgGoHere");
        CldModeUtils.initLayControl(WIDGET_ID_BTN_GOHERE, layAddress, "btnRoute", mOnclicklistener);
        CldModeUtils.initLayControl(WIDGET_ID_BTN_NAVI, layAddress, "btnGoHere", mOnclicklistener);
        CldModeUtils.initLayControl(WIDGET_ID_BTN_MAP, layAddress, "btnMap", mOnclicklistener);
        if (null != mHouseDetail && lblName != null && lblArea != null) {
            ((TextView) lblName.getObject()).setMaxLines(2);
            ((TextView) lblName.getObject())
                    .setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            // The address may wrap to two lines and is then cut with an ellipsis at the end.
            lblName.setText(mHouseDetail.getAddress());
            String sGPSName = "";
            CldNvBaseEnv.getHpSysEnv();
            HPDefine.HPWPoint center = new HPDefine.HPWPoint();
            center.x = mHouseDetail.getX();
            center.y = mHouseDetail.getY();
            // The K code comes from the house record's position, not from the intent coordinates.
            String sKCode = CldCoordUtil.cldToKCode(center);

            // The distance text is computed only after a first location fix, and it uses the
            // intent coordinates poix/poiY.
            if (!CldNaviCtx.isFirstLocSuccess()) {
                sGPSName = "";
            } else {
                sGPSName = CldModeUtils.drawingIsCarLogo((long) poix, (long) poiY, false);
            }

            // A 9-character code is split into three groups of three behind the prefix k码：, so
            // ABCDEFGHI becomes k码：ABC DEF GHI; a code of any other length is shown unchanged.
            if (!TextUtils.isEmpty(sKCode) && sKCode.length() == 9) {
                sKCode = "k码：" + sKCode.subSequence(0, 3) + " " + sKCode.subSequence(3, 6) + " "
                        + sKCode.subSequence(6, 9);
            }
            // With both parts present the label reads distance, three spaces, code; otherwise only
            // the code is shown, even when it is empty.
            if (!TextUtils.isEmpty(sKCode) && !TextUtils.isEmpty(sGPSName)) {
                sGPSName += "   " + sKCode;
                lblArea.setText(sGPSName);
            } else {
                lblArea.setText(sKCode);
            }
            HFBaseWidget[] widgets = {btnRoute, btnGoHere, imgRoute, imgGoHere};
            // The layer is measured first so sizes are known when setMultiLines gets the label,
            // the distance text and the neighbouring buttons and icons.
            CldModeUtils.measureView(layAddress);
            HFModesManager.setMultiLines(lblArea, sGPSName, widgets);
        }
    }

    /**
     * Fills the photo row. The thumbnail takes the photo button's height and top and is stretched
     * to fit, the first image URL is loaded into it with load_img and no_icon as the two fallback
     * drawables, and the count label shows the image count followed by 张, for example 5张.
     */
    private void setLayPhoto(HFLayerWidget layPopular) {
        if (null == layPopular) {
            return;
        }
        CldModeUtils.initLayControl(WIDGET_ID_BTN_PHOTO, layPopular, "btnPhoto", mOnclicklistener);
        HFButtonWidget btnPhoto = (HFButtonWidget) CldModeUtils.findWidgetByName(layPopular, "btnPhoto");
        HFLabelWidget lblNumber = (HFLabelWidget) CldModeUtils.findWidgetByName(layPopular, "lblNumber");
        HFLabelWidget lblPhoto = (HFLabelWidget) CldModeUtils.findWidgetByName(layPopular, "lblPhoto");
        HFImageWidget imgPhoto = (HFImageWidget) CldModeUtils.findWidgetByName(layPopular, "imgPhoto");
        HFWidgetBound bound = imgPhoto.getBound();
        bound.setHeight(btnPhoto.getBound().getHeight());
        bound.setTop(btnPhoto.getBound().getTop());
        imgPhoto.setBound(bound);
        ((ImageView) imgPhoto.getObject())
                .setScaleType(ImageView.ScaleType.FIT_XY);
        if (mHouseDetail != null && mHouseDetail.getImgLst().size() > 0) {
            CldHttpClient
                    .loadImageView(mHouseDetail.getImgLst().get(0).getUrl(),
                            (ImageView) imgPhoto.getObject(),
                            R.drawable.load_img,
                            R.drawable.no_icon);
            lblNumber.setText(mHouseDetail.getImgLst().size() + "张");
            lblPhoto.setVisible(false);
        }
    }

    /**
     * Fills the price row. Sale and rent prices fall back to 暂无价格 when empty, while the publish
     * time label is left untouched when there is no update time.
     */
    private void setLayPrice(HFLayerWidget layPopular) {
        if (null == layPopular) {
            return;
        }
        HFLabelWidget lblPrice = (HFLabelWidget) CldModeUtils.findWidgetByName(
                layPopular, "lblPrice1");
        HFLabelWidget lblRental = (HFLabelWidget) CldModeUtils.findWidgetByName(
                layPopular, "lblRental");
        HFLabelWidget lblTime = (HFLabelWidget) CldModeUtils.findWidgetByName(
                layPopular, "lblTime");

        if (lblPrice != null && mHouseDetail != null) {
            if (!TextUtils.isEmpty(mHouseDetail.getSalePrice())) {
                lblPrice.setText("平均售价：" + mHouseDetail.getSalePrice());
            } else {
                lblPrice.setText("平均售价：暂无价格");
            }
        }
        if (lblRental != null && mHouseDetail != null) {
            if (!TextUtils.isEmpty(mHouseDetail.getRentPrice())) {
                lblRental.setText("平均租价：" + mHouseDetail.getRentPrice());
            } else {
                lblRental.setText("平均租价：暂无价格");
            }

        }
        if (lblTime != null && mHouseDetail != null && !TextUtils.isEmpty(mHouseDetail.getUpdateTime())) {
            lblTime.setText("发布时间：" + mHouseDetail.getUpdateTime());
        }
    }

    /**
     * Fills the phone row: btnPhone opens the source page and btnPhone1 dials. The number is
     * written only when non-empty, the source label only when a source name exists, and the imgAn1
     * icon is hidden when there is no link.
     */
    private void setLayPhone(HFLayerWidget layPopular) {
        if (null == layPopular) {
            return;
        }

        CldModeUtils.initLayControl(WIDGET_ID_BTN_MOREPHONE, layPopular, "btnPhone", mOnclicklistener);
        CldModeUtils.initLayControl(WIDGET_ID_BTN_PHONE, layPopular, "btnPhone1", mOnclicklistener);

        HFLabelWidget lblWebsite = (HFLabelWidget) CldModeUtils.findWidgetByName(layPopular, "lblWebsite");
        btnPhone1 = (HFButtonWidget) CldModeUtils.findWidgetByName(layPopular, "btnPhone1");
        if (mHouseDetail != null && !TextUtils.isEmpty(mHouseDetail.getSrcName())) {
            lblWebsite.setText(CldPoiDetail.getInstance().getDetailSourceDesc(mHouseDetail.getSrcName(), mHouseDetail.getLink()));
        }
        if (mHouseDetail != null && !TextUtils.isEmpty(mHouseDetail.getTel())) {
            btnPhone1.setText(mHouseDetail.getTel());
        }
        HFImageWidget image = (HFImageWidget) CldModeUtils.findWidgetByName(layPopular, "imgAn1");
        if (image != null) {
            image.setVisibility(TextUtils.isEmpty(mHouseDetail.getLink()) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Fills the trailing row with up to four nearby categories from getNearHotType(2). A button
     * keeps its layout text when the list is shorter or the entry is empty, and the tap handler
     * searches with whatever text the button shows.
     */
    private void setLayMore(HFLayerWidget layNear) {
        if (null == layNear) {
            return;
        }
        List<String> ls = CldPoiSearchUtil.getNearHotType(2);
        HFButtonWidget btnFacilities1 = (HFButtonWidget) CldModeUtils
                .initLayControl(WIDGET_ID_BTN_CATEGORY_0, layNear, "btnFacilities1", mOnclicklistener);
        HFButtonWidget btnFacilities2 = (HFButtonWidget) CldModeUtils
                .initLayControl(WIDGET_ID_BTN_CATEGORY_1, layNear, "btnFacilities2", mOnclicklistener);
        HFButtonWidget btnFacilities3 = (HFButtonWidget) CldModeUtils
                .initLayControl(WIDGET_ID_BTN_CATEGORY_2, layNear, "btnFacilities3", mOnclicklistener);
        HFButtonWidget btnFacilities4 = (HFButtonWidget) CldModeUtils
                .initLayControl(WIDGET_ID_BTN_CATEGORY_3, layNear, "btnFacilities4", mOnclicklistener);
        if (null != ls && ls.size() > 0) {
            if (null != btnFacilities1 && !"".equals(ls.get(0))) {
                btnFacilities1.setText(ls.get(0));
            }
            if (null != btnFacilities2 && ls.size() > 1 && !"".equals(ls.get(1))) {
                btnFacilities2.setText(ls.get(1));
            }
            if (null != btnFacilities3 && ls.size() > 2 && !"".equals(ls.get(2))) {
                btnFacilities3.setText(ls.get(2));
            }
            if (null != btnFacilities4 && ls.size() > 3 && !"".equals(ls.get(3))) {
                btnFacilities4.setText(ls.get(3));
            }
        }
        CldModeUtils.initLayControl(WIDGET_ID_BTN_CATEGORY_MORE,
                layNear, "btnMore", mOnclicklistener);
    }

    /**
     * Opens the picture viewer when the house has images; otherwise it only shows a toast.
     */
    private void setHouseGroupImg() {

        List<CldSapKBDevelopParm.CldBDImg> imgLst = null == mHouseDetail ? null : mHouseDetail
                .getImgLst();
        if (imgLst != null && imgLst.size() > 0) {
            PageControl.notifyDataChanged();
            PageControl.getViewPager().setOnPageChangeListener(
                    new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageSelected(int position) {
                            // The counter is 1-based: position 0 shows 1 and /N, and position 2 of
                            // 5 images shows 3 and /5.
                            int index = position + 1;
                            int count = mHouseDetail.getImgLst().size();
                            if (lblDetails_Page_ImageCount != null && lblDetails_Page_ImageCount_1 != null) {
                                lblDetails_Page_ImageCount.setText("" + index);
                                lblDetails_Page_ImageCount_1.setText("/" + count);
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }

                        @Override
                        public void onPageScrolled(int position, float positionOffset,
                                                   int positionOffsetPixels) {
                        }
                    });
            if (layImg != null && lblDetails_Page_ImageCount != null && lblDetails_Page_ImageCount_1 != null) {
                layImg.setVisible(true);
                lblDetails_Page_ImageCount.setVisible(true);
                lblDetails_Page_ImageCount_1.setVisible(true);
                // The counter is reset to 1 only if it was never set, so reopening the viewer
                // keeps the last page number shown.
                if ("".equals(lblDetails_Page_ImageCount.getText().toString())) {
                    lblDetails_Page_ImageCount.setText("1");
                }
                lblDetails_Page_ImageCount_1.setText("/" + mHouseDetail.getImgLst().size());
            }
        } else {
            CldHotelDetailUtil.showToast("无可查看图片");
        }
    }

    /**
     * updateDetailList and getGroupData assume these sizes. Each present section adds two rows,
     * its own row plus a gap row after it.
     */
    private int getListSize() {
        int count = 5;
        count = (mHouseDetail != null && mHouseDetail.getImgLst().size() > 0) ? count + 2 : count;
        count = (!TextUtils.isEmpty(mHouseDetail.getRentPrice()) || !TextUtils.isEmpty(mHouseDetail.getSalePrice())) ? count + 2 : count;
        count = (!TextUtils.isEmpty(mHouseDetail.getTel()) || !TextUtils.isEmpty(mHouseDetail.getSrcName())) ? count + 2 : count;
        return count;
    }

    @Override
    public void onGetPoiSearchResult(int status, CldSearchResult result) {
        CldProgress.cancelProgress();
        if (status == 0 && result != null) {
            CldLog.p("arg0.getPoisList().size() ="
                    + result.pois.size());
            List<CldSearchSpec.CldPoiInfo> poilist = result.pois;
            // A non-empty list opens the result view with seatchKey as the keyword and the
            // returned places; an empty one only shows a toast.
            if (poilist.size() > 0) {
                // 更换显示
                CldHotelDetailUtil.createSearchResult(getContext(), seatchKey, poilist);
            } else {
                CldHotelDetailUtil.showToast("没有搜索到结果");
            }
        } else {
            // Any non-zero status or null result is reported as a network problem.
            Toast.makeText(
                    getContext(),
                    getResources().getString(
                            R.string.common_network_abnormal),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 详情的list
     */
    private class HFDetaillistAdapter implements
            HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            // Uses the same count as updateDetailList, so the adapter and the template mapping
            // always agree in length.
            return getListSize();
        }

        @Override
        public int getChildCount(int groupIndex) {
            // Rows never expand; every row is a single group without children.
            return 0;
        }

        @Override
        public View getGroupData(int groupIndex, View convertView) {
            CldLog.p(TAG + "groupIndex---" + groupIndex);
            HFLayerWidget view = (HFLayerWidget) convertView;
            // Each position is filled by the same tests updateDetailList used to choose its
            // template. Positions 1 and 3 and the gap rows match no branch and are returned as
            // inflated.
            if (mode_type == 1) {
                if (groupIndex == 0) {
                    setLayLocation1(view);
                } else if (groupIndex == 2) {
                    setLayPOI(view);
                } else if (hasPhoto && groupIndex == 4) {
                    setLayPhoto(view);
                } else if ((hasPhoto && hasPrice && groupIndex == 6) || (!hasPhoto && hasPrice && groupIndex == 4)) {
                    setLayPrice(view);
                } else if ((hasPhone && hasPhoto && hasPrice && groupIndex == 8)
                        || (hasPhone && !hasPhoto && hasPrice && groupIndex == 6)
                        || (hasPhone && hasPhoto && !hasPrice && groupIndex == 6)
                        || (hasPhone && !hasPhoto && !hasPrice && groupIndex == 4)) {
                    setLayPhone(view);
                } else if (groupIndex == getListSize() - LIST_END) {
                    setLayMore(view);

                }

            } else if (mode_type == 0) {
                if (groupIndex == 0) {
                    setLayLocation1(view);
                } else if (groupIndex == 2) {
                    setLayPOI(view);
                } else if (groupIndex == LIST_HEAT) {
                    setLayMore(view);
                }

            }
            return convertView;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex,
                                 View convertView) {
            return null;
        }
    }

    protected class HMIOnCtrlClickListener implements
            HFBaseWidget.HFOnWidgetClickInterface {
        /**
         * Shared tap handler for buttons bound on the page and inside list rows; the action is
         * chosen by widget id.
         */
        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
                case WIDGET_ID_BTN_LEFT: // 返回
                    HFModesManager.returnMode();
                    break;
                case WIGET_ID_BTN_RIGHT: // 返回主导航
                    CldMoreUtil.mIsShowMoreFragment = false;
                    HFModesManager.returnToMode("A");
                    break;
                case WIDGET_ID_BTN_CATEGORY_0: // 周边
                case WIDGET_ID_BTN_CATEGORY_1:
                case WIDGET_ID_BTN_CATEGORY_2:
                case WIDGET_ID_BTN_CATEGORY_3:
                    // 周边
                    String keyword = ((HFButtonWidget) widget).getText().toString();
                    CldHotelDetailUtil.searchHouseNear(mHouseDetail, keyword, 0);
                    if (CldNvStatistics.mbSearch) {
                        CldNvStatistics.POISearch(poiId, 15);
                    }
                    break;
                case WIDGET_ID_BTN_CATEGORY_MORE: // 更多周边
                    CldHotelDetailUtil.createHouseMore(mHouseDetail);
                    if (CldNvStatistics.mbSearch) {
                        CldNvStatistics.POISearch(poiId, 15);
                    }
                    break;
                case WIDGET_ID_BTN_GOHERE: // 路线
                    // Both navigation coordinates must be non-zero to replace the destination. The
                    // replacement is written into mHouseDetail, so later nearby searches and route
                    // requests on this page also use it.
                    if (naviPoix != 0 && naviPoiy != 0) {
                        mHouseDetail.setX((int) naviPoix);
                        mHouseDetail.setY((int) naviPoiy);
                    }
                    CldHotelDetailUtil.goHotelPoi(mHouseDetail);
                    if (CldNvStatistics.mbSearch) {
                        CldNvStatistics.onEvent(
                                "eGoHere_Event", "eGoHere_DetailValue");
                        CldNvStatistics.POISearch(poiId, 13);
                    }
                    break;
                case WIDGET_ID_BTN_SHARE: // 分享
                case WIDGET_ID_BTN_SHARE2:
                    CldHotelDetailUtil.shareHotelDetail(mPoiDetail);
                    if (CldNvStatistics.mbSearch) {
                        CldNvStatistics.onEvent(
                                "eSearchPOI_Event",
                                "eSearchPOI_ShareValue");
                        CldNvStatistics.POISearch(poiId, 16);
                    }
                    break;
                case WIDGET_ID_BTN_COLLECTION2:
                case WIDGET_ID_BTN_COLLECTION: // 收藏

                    CldHotelDetailUtil.collectHotelPoi(mPoiDetail,
                            imgCollection, btnCollection);
                    break;

                case WIDGET_ID_BTN_ERROR: // 纠错
                    CldFeedbackUtils.createFeedback_POIDetails(CldModeUtils.poispec);
                    if (CldNvStatistics.mbSearch) {
                        CldNvStatistics.POISearch(poiId, 18);
                    }
                    break;
                case WIDGET_ID_BTN_NEW: // 未作详情页新增
                    CldFeedbackUtils.createFeedback_AddNew(CldModeUtils.poispec, "P6");
                    break;
                case WIDGET_ID_BTN_NAVI: // POI详情导航到
                    // Uses the navigation point when both of its coordinates are non-zero,
                    // otherwise the house position; unlike the route button, it leaves
                    // mHouseDetail unchanged.
                    String poiName = mHouseDetail.getName();
                    HPDefine.HPWPoint pos = new HPDefine.HPWPoint();
                    HPRoutePlanAPI.HPRPPosition rpPosition = new HPRoutePlanAPI.HPRPPosition();
                    rpPosition.uiName = poiName;
                    if (naviPoix != 0 && naviPoiy != 0) {
                        pos.x = (long) naviPoix;
                        pos.y = (long) naviPoiy;
                    } else {
                        pos.x = mHouseDetail.getX();
                        pos.y = mHouseDetail.getY();
                    }
                    rpPosition.setPoint(pos);
                    CldDriveRouteUtil.calRoute(rpPosition);
                    if (CldNvStatistics.mbSearch) {
                        CldNvStatistics.POISearch(poiId, 14);
                    }
                    break;
                case WIDGET_ID_BTN_MAP: // 在地图中显示

                    // When the page was opened from a map it returns there; otherwise a new map
                    // mode is created with searchType 4 and isDetail set.
                    if (!isFromMap) {
                        Intent intentMap = new Intent();
                        intentMap.setClass(getContext(),
                                CldModeB4.class);
                        intentMap.putExtra("searchType", 4);
                        intentMap.putExtra("isDetail", true);
                        HFModesManager.createMode(intentMap);
                    } else {
                        HFModesManager.returnMode();
                    }

                    if (CldNvStatistics.mbSearch) {
                        CldNvStatistics.POISearch(poiId, 12);
                    }

                    break;
                case WIDGET_ID_BTN_PHOTO: // 照片
                    setHouseGroupImg();
                    break;
                case WIDGET_ID_BTN_MOREPHONE: // 详情页面，新加页面中创建
                    CldModeUtils.enterCldModeWebBrowse(getContext(), mHouseDetail.getLink(), mHouseDetail.getSrcName());
                    break;
                case WIDGET_ID_BTN_PHONE: // 详情页面 电话
                    // Dials only when mPoiDetail holds a number; without one the tap does nothing.
                    if (mPoiDetail != null && mPoiDetail.getTel() != null) {
                        CldPhoneUtil.callphone(mPoiDetail.getTel());
                        if (CldNvStatistics.mbSearch) {
                            CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_TelValue");
                        }
                    }
                    break;
                case WIDGET_ID_BTN_CLAIM:
                    //认领
                    CldUiClaimUtil.onClaimBtnClick(mPoiDetail, true, "P6");
                    break;
                default:
                    break;
            }
        }
    }

    class PagerAdapter implements HFViewPagerWidget.HFViewPagerAdapterWidget {
        @Override
        public int getCount() {
            // The page count is the image count, or 0 when there is no house record or no image
            // list.
            return null == mHouseDetail || mHouseDetail.getImgLst() == null ? 0 : mHouseDetail.getImgLst().size() > 0 ?
                    mHouseDetail.getImgLst().size() : 0;

        }

        @Override
        public Object instantiateItem(View container, int position) {
            HFLayerWidget layImgPage = (HFLayerWidget) container;
            HFImageWidget imgPage1 = (HFImageWidget) layImgPage.findWidgetByName("imgPage1");
            // Loads the image for this page only when the position lies within the list.
            if (imgPage1 != null && mHouseDetail != null && mHouseDetail.getImgLst() != null && mHouseDetail.getImgLst().size() > position) {
                CldHttpClient.loadImageView(mHouseDetail.getImgLst().get(position).getUrl(),
                        (ImageView) imgPage1.getObject(), R.drawable.load_img,
                        R.drawable.no_icon);
            }
            return layImgPage;
        }
    }

    protected class HMIOnMessageListener implements
            HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                // Route calculation started: shows the calculating toast, and cancelling that
                // toast cancels the route plan.
                case 2021: // 开始算路
                    CldUiRouteUtil.showCalStartToast(new CldProgress.CldProgressListener() {

                        @Override
                        public void onCancel() {
                            CldDriveRouteUtil.cancleRoutePlan();
                        }
                    });
                    break;
                // Route found: closes the progress indicator, drops stored search results and
                // switches to navigation mode 1.
                case 2022: // 算路成功
                    CldProgress.cancelProgress();
                    CldSearchResultUtil.clearSearchResultData();
                    CldModeUtils.enterNaviGationMode(1);
                    break;
                // Route failed: the failure toast is built from the received message.
                case 2023: // 算路失败
                    CldUiRouteUtil.showCalFailToast(getContext(), msg);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument argument) {
        // Only the matching event subtype returns to the
        // previous mode and consumes the event. All other events pass on.
        if (argument.eventType == HPWidgetEventType.eWidgetEventType_Key
                && argument.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            if (argument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
                HFModesManager.returnMode();
                return true;
            }
        }
        return false;
    }

}
