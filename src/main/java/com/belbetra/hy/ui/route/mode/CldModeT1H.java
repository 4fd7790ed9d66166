/*
 * Builds a three-page screen about the active route. Page 0 lists route restrictions, page 1 lists
 * traffic events along the route, and page 2 lists fellow users with their distance, speed and a
 * reverse-geocoded address. initControls loads all three data sets from singletons, links the
 * three tab buttons to the pager and picks the starting page. PagerAdapter then wires each page's
 * list to its adapter when that page is instantiated. Avoid buttons start an asynchronous reroute
 * whose callbacks post message codes; HMIOnMessageListener turns those codes into toasts, a data
 * refresh and, on success, a return to the previous mode. The restriction-filter check box goes
 * through myHandler, which collapses rapid toggles and refreshes twice.
 */
package com.belbetra.hy.ui.route.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSwitchWidget;
import cnv.hf.widgets.HFViewPagerWidget;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.hy.CldHYLibUtil;
import com.belbetra.cm.util.route.CldAvoidBean;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.hy.truck.limit.CldLimitRefreshApi;
import com.belbetra.hy.ui.truck.mode.CldTruckUiUtil;
import com.belbetra.hy.util.route.CldHyRouteUtil;
import com.belbetra.kclan.ktmc.CldEventDesc;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.api.CldOnGetGeoCoderResultListener;
import com.belbetra.mapapi.search.app.api.CldReverseGeoCodeOption;
import com.belbetra.mapapi.search.app.model.CldGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldReverseGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.exception.IllegalSearchArgumentException;
import com.belbetra.mapapi.search.geocode.CldGeoCoder;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.hy.base.RouLimitObject;
import com.belbetra.nv.hy.base.RouteAttInfo;
import com.belbetra.nv.hy.main.CldDisLimit;
import com.belbetra.nv.hy.main.CldRouteLimit;
import com.belbetra.nv.kclan.CldKNvTmc;
import com.belbetra.nv.kclan.CldKNvUser;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.assist.RouteType;
import com.belbetra.ols.module.position.bean.CldKFellow;

import hmi.packages.HPDefine;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Mode fragment whose layout name comes from getModeName. onInit binds layers and controls before
 * the base init runs. Pages are filled lazily by PagerAdapter, and pending handler work is dropped
 * in onDestroy.
 */
public class CldModeT1H extends BaseHFModeFragment {

    /**
     * Widget ids handed to bindControl or setId. HMIOnCtrlClickListener switches on them, so they
     * must stay distinct from one another, as they are now.
     */
    private static final int WIDGET_ID_BTN_BACK = 1;
    private static final int WIDGET_ID_LAY_LIMIT = 14;
    private static final int WIDGET_ID_BTN_LIMIT = 13;
    private static final int WIDGET_ID_LAY_PAGER = 12;
    private static final int WIDGET_ID_BTN_AVOIDMANAGE = 7;
    private static final int WIDGET_ID_BTN_STROKEEVENTS = 2;
    private static final int WIDGET_ID_BTN_KFRIEND = 3;
    private static final int WIDGET_ID_LIST_EVENT = 11;
    private static final int WIDGET_ID_PAGER = 4;
    private static final int WIDGET_ID_LAY_STROKEEVENTS = 5;
    private static final int WIDGET_ID_LAY_KYOU = 6;
    private static final int WIDGET_ID_LBL_NO_KU = 8;
    private static final int WIDGET_ID_LBL_NO_EVENTS = 9;
    private static final int WIDGET_ID_LIST_KU = 10;
    private static final int WIDGET_ID_LAYER_PROMPT = 17;

    /**
     * The page 0 avoid button gets this id when its page is created, so the shared click listener
     * treats it like WIDGET_ID_BTN_AVOIDMANAGE.
     */
    private static final int WIDGET_ID_LIST_LIMIT = 15;
    private static final int WIDGET_ID_BTN_AVOIDMANAGE2 = 16;

    /**
     * Message codes used only inside myHandler. The toggle message carries the new check state in
     * arg1; the request message triggers a second, delayed refresh.
     */
    private static final int LIMIT_TIME_TOGGLE = 12100;
    private static final int LIMIT_REQUEST_DATA = 12200;

    /**
     * One listener instance is shared by the bound tab and back buttons and by the
     * avoid-management buttons set up in PagerAdapter.
     */
    private HMIOnCtrlClickListener listener;
    
    /**
     * Page index seen by the previous onPageSelected. Its difference from the new index gives how
     * many tab widths the indicator image slides.
     */
    private int lastPosition;
    /**
     * The three tab buttons in page order, so button i is selected exactly when page i is shown.
     */
    private HFButtonWidget[] scriptBtn;
    /**
     * Sliding indicator under the tabs. It is looked up only in landscape and stays null in
     * portrait, so each use sits behind the same isPortraitScreen check.
     */
    private HFImageWidget imageScript;
    private HFViewPagerWidget viewPager;
    /**
     * 限行信息
     */
    private List<RouLimitObject> limitInfos = new ArrayList<RouLimitObject>();
    /**
     * 事件实体对象 详情见{@link CldHyRouteUtil.CldRouteEventEntity} </br>
     */
    private List<CldHyRouteUtil.CldRouteEventEntity> routeEventList = null;
    /**
     * Raw route events as returned by CldKNvTmc. routeEventList is organized from them, but the
     * choice of starting page looks at this raw array.
     */
    private CldEventInfo[] arrEvnetInfos = null;
    /**
     * Replaced each time getKFellowsInfo runs. setName and HMIKFellowAdapter always read whichever
     * list is current.
     */
    private ArrayList<CldKFellow> kFellows;

    /**
     * Copy of the hide-not-impacting setting, passed to getRouLimitList to filter restrictions. It
     * is re-read from CldDisLimit on each load, so it follows the check box.
     */
    private boolean mFilterTimeLimitType = true;

    /**
     * The page 0 list, kept so that refreshDataView can redraw it. It stays null until the pager
     * instantiates page 0.
     */
    HFExpandableListWidget mLstLimit;

    @Override
    protected boolean onInit() {
        initLayers();
        initControls();
        return super.onInit();
    }

    /**
     * Only the pager's container layer is bound here; the pages' own widgets are found later,
     * inside PagerAdapter.
     */
    @Override
    protected boolean initLayers() {
        bindLayer(WIDGET_ID_LAY_PAGER, "layPage", true);
        return false;
    }

    /**
     * Order matters. The listener is registered before controls are bound, scriptBtn is filled
     * before the page-change listener can use it, and the data lists are loaded before the
     * starting page is chosen.
     */
    @Override
    protected boolean initControls() {
        listener = new HMIOnCtrlClickListener();
        setListener(listener);

        bindControl(WIDGET_ID_BTN_BACK, "btnLeft");
        bindControl(WIDGET_ID_BTN_LIMIT, "btnMap");
        bindControl(WIDGET_ID_BTN_STROKEEVENTS, "btnList");
        bindControl(WIDGET_ID_BTN_KFRIEND, "btnList1");

        // The array index matches the page index (restrictions, events, fellows), which both
        // onPageSelected loops rely on.
        scriptBtn = new HFButtonWidget[3];
        scriptBtn[0] = getButton(WIDGET_ID_BTN_LIMIT);
        scriptBtn[1] = getButton(WIDGET_ID_BTN_STROKEEVENTS);
        scriptBtn[2] = getButton(WIDGET_ID_BTN_KFRIEND);
        if (!CldModeUtils.isPortraitScreen()) {
            imageScript = (HFImageWidget) findWidgetByName("imgSwitch1");
        }

        // The first tab starts selected to match page 0; later changes come from onPageSelected.
        scriptBtn[0].setSelected(true);

        setOnMessageListener(new HMIOnMessageListener());

        viewPager = (HFViewPagerWidget) CldModeUtils.initControl(WIDGET_ID_PAGER, this, "PageControl1", null);
        // Seeds lastPosition so the first page change computes its offset from the pager's real
        // starting item.
        lastPosition = viewPager.getCurrentItem();
        viewPager.getViewPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(final int position) {
                // Signed tab distance between the two pages. For example, moving from page 0 to
                // page 2 gives 2, a slide right by two tab widths; moving from 2 to 1 gives -1.
                final int offset = position - lastPosition;
                lastPosition = position;
                if (!CldModeUtils.isPortraitScreen()) {
                    final HFWidgetBound bound = imageScript.getBound();

                    // Slides horizontally by offset times the indicator's own width, which assumes
                    // each tab is as wide as the indicator.
                    Animation am = new TranslateAnimation(0, offset * bound.getWidth(), 0, 0);
                    am.setInterpolator(new LinearInterpolator());
                    am.setDuration(200);
                    am.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // A TranslateAnimation only moves what is drawn, so the bound is
                            // committed when the animation ends; without this the indicator would
                            // jump back to its old tab.
                            bound.setLeft(bound.getLeft() + offset * bound.getWidth());
                            imageScript.setBound(bound);
                            for (int i = 0; i < scriptBtn.length; i++) {
                                scriptBtn[i].setSelected(position == i);
                            }
                        }

                    });

                    // Stops any slide still running before the next one starts from the current
                    // bound.
                    imageScript.getObject().clearAnimation();
                    imageScript.getObject().startAnimation(am);
                }
                // Tab selection is updated at once in both orientations; in landscape it is set
                // again when the slide finishes.
                for (int i = 0; i < scriptBtn.length; i++) {
                    scriptBtn[i].setSelected(position == i);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });
        viewPager.setVisible(true);

        viewPager.setAdapter(new PagerAdapter());

        // The filter flag must be read before getRouLimitList uses it.
        mFilterTimeLimitType = CldDisLimit.getIns().isHideNotImpact();

        RouteAttInfo routeAtt = CldRouteLimit.getIns().getRouteAtt();
        // Appends to the field's list, which the LimitAdapter and refreshDataView share.
        limitInfos.addAll(routeAtt.getRouLimitList(mFilterTimeLimitType));
        arrEvnetInfos = CldKNvTmc.getInstance().getBeHeavyRouteRcEvent();
        routeEventList = CldHyRouteUtil.organizeEventInfos(arrEvnetInfos);
        // The fellow list is cast to ArrayList, so the call must return that type or the cast
        // fails.
        kFellows = (ArrayList<CldKFellow>) CldKNvUser.getInstance().getRouteKFellow();

        //刚开始默认显示那一页
        if (limitInfos != null && !limitInfos.isEmpty()) {
            viewPager.setCurrentItem(0);
        } else {
            if (arrEvnetInfos == null || arrEvnetInfos.length == 0) {
                viewPager.setCurrentItem(2);
            } else {
                viewPager.setCurrentItem(1);
            }
        }
        return true;
    }

    /**
     * 获取限行数据
     */
    private void getLimitInfo(HFExpandableListWidget lstLimit, HFLabelWidget lblNoneHistory) {
        // The list shows when limitInfos exists and either has entries or gains an extra district
        // row from hasDistrict. Example: zero restrictions with hasDistrict false hides the list
        // and shows the empty label.
        if (limitInfos == null || (limitInfos.isEmpty() && !hasDistrict)) {
            lstLimit.setVisible(false);
            lblNoneHistory.setVisible(true);
        } else {
            lstLimit.setVisible(true);
            lblNoneHistory.setVisible(false);
        }
        lstLimit.notifyDataChanged();
    }

    /**
     * 获取tmc 事件
     */
    private void getRoadEventInfo(HFExpandableListWidget lstStrokeEvents, HFLabelWidget lblNoneHistory) {
        // The list is refreshed only when there is at least one organized event; otherwise only
        // the visibility changes.
        if ((routeEventList == null || (routeEventList != null && routeEventList.size() == 0))) {
            lstStrokeEvents.setVisible(false);
            lblNoneHistory.setVisible(true);
        } else {
            lstStrokeEvents.setVisible(true);
            lblNoneHistory.setVisible(false);

            lstStrokeEvents.notifyDataChanged();
        }

    }

    /**
     * Refetches the fellows, starts one reverse-geocode request per fellow and refreshes the list
     * right away. Addresses arrive later through setName, which refreshes the list again for each
     * result.
     */
    private void getKFellowsInfo(HFExpandableListWidget lstKyou, HFLabelWidget lblNoneKyou) {
        kFellows = (ArrayList<CldKFellow>) CldKNvUser.getInstance().getRouteKFellow();
        if (kFellows != null && kFellows.size() != 0) {
            lstKyou.setVisible(true);
            lblNoneKyou.setVisible(false);
            HPDefine.HPWPoint nivPoint;
            for (int i = 0; i < kFellows.size(); i++) {
                final CldKFellow cldKFellow = kFellows.get(i);
                nivPoint = new HPDefine.HPWPoint();
                nivPoint.x = cldKFellow.getX();
                nivPoint.y = cldKFellow.getY();
                //逆地址编码
                CldReverseGeoCodeOption option = new CldReverseGeoCodeOption();
                // The LatLng is built as (y, x), so y is taken as latitude and x as longitude.
                option.isFilter = false;
                option.isFullAddress = true;
                option.location = new LatLng(nivPoint.y, nivPoint.x);
                try {
                    CldGeoCoder mInfoSearch = CldGeoCoder.newInstance();
                    mInfoSearch.setOnGetGeoCodeResultListener(new CldOnGetGeoCoderResultListener() {
                        @Override
                        public void onGetGeoCodeResult(CldGeoCodeResult cldGeoCodeResult) {

                        }

                        @Override
                        public void onGetReverseGeoCodeResult(CldReverseGeoCodeResult cldReverseGeoCodeResult) {
                            // A null result, a non-zero error code or an empty POI list leaves
                            // that fellow's address unchanged.
                            if (cldReverseGeoCodeResult == null || cldReverseGeoCodeResult.errorCode != 0) {
                                return;
                            }
                            if (cldReverseGeoCodeResult.getPoiInfos() == null || cldReverseGeoCodeResult.getPoiInfos().size() <= 0) {
                                return;
                            }
                            // Only the first returned POI is used.
                            CldSearchSpec.CldPoiInfo poiInfo = (CldSearchSpec.CldPoiInfo) cldReverseGeoCodeResult.getPoiInfos().get(0);
                            CldPositonInfos.PositionInfor poiInfor = new CldPositonInfos.PositionInfor();
                            poiInfor.poiName = poiInfo.name;
                            poiInfor.districtName = poiInfo.address;
                            poiInfor.poiId = poiInfo.uid;
                            poiInfor.poiX = poiInfo.getX();
                            poiInfor.poiY = poiInfo.getY();
                            poiInfor.typeCode = poiInfo.typeCode;
                            // Without pcd, districtId keeps its default value, which feeds the
                            // district-name fallback below.
                            if (poiInfo.pcd != null) {
                                poiInfor.districtId = poiInfo.pcd.adcode;
                            }

                            // The POI name is preferred; if it is empty, the full district name
                            // derived from districtId is used instead.
                            if (!TextUtils.isEmpty(poiInfor.poiName)) {
                                // The fellow's own coordinates are passed so that setName can find
                                // the matching entry again in whatever kFellows list is current
                                // when the callback runs.
                                setName(lstKyou, cldKFellow.getX(), cldKFellow.getY(), poiInfor.poiName);
                            } else {
                                String districtFullName = CldSearchUtils.getDistrictFullName(poiInfor.districtId,
                                        false);
                                setName(lstKyou, cldKFellow.getX(), cldKFellow.getY(), districtFullName);
                            }
                        }
                    });
                    //发起反地理位置请求(经纬度->地址信息)
                    mInfoSearch.reverseGeoCode(option);
                } catch (IllegalSearchArgumentException exception) {
                    // A failed request for one fellow is only logged, and the loop goes on to the
                    // next fellow.
                    exception.printStackTrace();
                }
            }

            lstKyou.notifyDataChanged();
        } else if (lstKyou.getVisible()) {
            lstKyou.setVisible(false);
            lblNoneKyou.setVisible(true);
        }
    }

    /**
     * Writes an address into the fellow found by exact coordinates, then redraws the list.
     */
    private void setName(HFExpandableListWidget lstKyou, int x, int y, String content) {
        CldLog.i("clp", "x=" + x + ";y=" + y + ";mContent=" + content);
        for (int i = 0; i < kFellows.size(); i++) {
            CldKFellow cldKFellow = kFellows.get(i);
            // The looked-up friend's coordinates must equal these exactly. Only the first
            // matching friend gets the address.
            if (cldKFellow.getX() == x && cldKFellow.getY() == y) {
                kFellows.get(i).setAdress(content);
                break;
            }
        }
        // lstKyou may be null here, so the refresh is skipped in that case.
        if (lstKyou != null) {
            lstKyou.notifyDataChanged();   //刷新适配器
        }
    }

    /**********
     * ListView vodo Adapter 类***************** start
     **********************/

    private class LimitAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        @Override
        public int getGroupCount() {
            // The group count adds one row when hasDistrict is set. Example: 4 restrictions with
            // hasDistrict gives 5 groups.
            int count = limitInfos == null ? 0 : limitInfos.size();
            if (hasDistrict) {
                return count + 1;
            }
            return count;
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupData(final int groupPosition, View recycleView) {

            final HFLayerWidget layerItem = (HFLayerWidget) recycleView;
            // Rows whose map entry is 0 are filled as restrictions; for any other value the
            // recycled view is returned unchanged. The map is indexed by group position and was
            // sized from limitInfos in setUpLimitListMap.
            if (mLimitListMap[groupPosition] == 0) {

                // With a district row at index 0, group positions shift down by one. Example:
                // group 3 shows limitInfos.get(2).
                int pos = groupPosition;
                if (hasDistrict) {
                    pos -= 1;
                }

                final RouLimitObject limitInfo = limitInfos.get(pos);
                // A null restriction entry yields a null row view.
                if (limitInfo == null)
                    return null;

                HFImageWidget imgTraffic = (HFImageWidget) CldModeUtils.findWidgetByName(layerItem, "imgTraffic");
                HFLabelWidget lblTraffic6 = (HFLabelWidget) CldModeUtils.findWidgetByName(layerItem, "lblTraffic6");
                HFLabelWidget lblTraffic5 = (HFLabelWidget) CldModeUtils.findWidgetByName(layerItem, "lblTraffic5");
                HFLabelWidget lblTraffic4 = (HFLabelWidget) CldModeUtils.findWidgetByName(layerItem, "lblTraffic4");
                HFLabelWidget lblTraffic = (HFLabelWidget) CldModeUtils.findWidgetByName(layerItem, "lblTraffic");
                HFLabelWidget lblTraffic1 = (HFLabelWidget) CldModeUtils.findWidgetByName(layerItem, "lblTraffic1");
                HFLabelWidget lblTraffic2 = (HFLabelWidget) CldModeUtils.findWidgetByName(layerItem, "lblTraffic2");
                HFLabelWidget lblTraffic3 = (HFLabelWidget) CldModeUtils.findWidgetByName(layerItem, "lblTraffic3");
                HFButtonWidget btnbtnAvoid1 = (HFButtonWidget) CldModeUtils.findWidgetByName(layerItem, "btnbtnAvoid1");

                HFImageWidget imgEnterprise = (HFImageWidget) CldModeUtils.findWidgetByName(layerItem, "imgEnterprise");
                HFLabelWidget lblNoEffect = (HFLabelWidget) CldModeUtils.findWidgetByName(layerItem, "lblNoEffect");


                // The "no effect" label shows for restrictions that do not impact the route.
                if (limitInfo.hpImpact) {
                    lblNoEffect.setVisible(false);
                } else {
                    lblNoEffect.setVisible(true);
                }

                // The row is filled only when every listed widget was found in the item layer.
                if (imgTraffic != null && lblTraffic4 != null && lblTraffic6 != null && lblTraffic5 != null
                        && lblTraffic != null && lblTraffic3 != null && lblTraffic1 != null
                        && lblTraffic2 != null && btnbtnAvoid1 != null && imgEnterprise != null) {
                    // The enterprise image is hidden, and the remaining widgets are filled by
                    // CldTruckUiUtil.
                    CldModeUtils.setWidgetVisible(false, imgEnterprise);
                    CldTruckUiUtil.setItemLimitContent(limitInfo, imgTraffic, lblTraffic4, lblTraffic5, lblTraffic6, lblTraffic,
                            lblTraffic2, lblTraffic1, lblTraffic3, 0);


                    // The click listener is set again on every bind, so a recycled row always
                    // avoids the restriction it currently shows.
                    btnbtnAvoid1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (limitInfo != null) {
                                // The network toast blocks only when the phone is offline and the
                                // route is an online route; otherwise the avoid request proceeds.
                                if (!CldPhoneNet.isNetConnected() && CldRoute.isOnlineRoute()) {
                                    CldModeUtils.showToast("网络不给力，请检查网络连接");
                                } else {
                                    // The progress shown here is closed by HMIOnMessageListener on
                                    // messages 2158, 2159 or 2160.
                                    CldProgress.showProgress(R.string.mode_t1_avoid);
                                    doLimitAvoid(limitInfo);
                                }
                            }
                        }
                    });
                }
            }


            return recycleView;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View recycleView) {

            return null;
        }
    }

    /**
     * Per-group markers passed to the list widget through setGroupIndexsMapping and read by
     * LimitAdapter.getGroupData.
     */
    private int[] mLimitListMap;
    /**
     * When set, LimitAdapter adds a leading group and getLimitInfo keeps the list visible even
     * with no restrictions.
     */
    private boolean hasDistrict;

    /**
     * hasDistrict is cleared before the loop, so every entry becomes 0 and the map length equals
     * the current restriction count. Example: 3 restrictions give {0, 0, 0}.
     */
    private void setUpLimitListMap(HFExpandableListWidget lstLimit) {
        hasDistrict = false;
        mLimitListMap = new int[limitInfos.size()];
        for (int i = 0; i < mLimitListMap.length; i++) {
            if (hasDistrict && i == 0) {
                mLimitListMap[i] = 1;
            } else {
                mLimitListMap[i] = 0;
            }
        }
        lstLimit.setGroupIndexsMapping(mLimitListMap);
        lstLimit.notifyDataChanged();
    }

    /**
     * Adapter for the fellow list; it reads kFellows each time, so a replaced list shows after the
     * next refresh.
     */
    class HMIKFellowAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        @Override
        public int getGroupCount() {
            CldLog.i("T1", "kFellows size = " + (kFellows == null ? 0 : kFellows.size()));
            return kFellows == null ? 0 : kFellows.size();
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupData(int groupPosition, View recycleView) {
            HFLayerWidget mLayerItem = (HFLayerWidget) recycleView;
            HFImageWidget imgKyou = (HFImageWidget) CldModeUtils.findWidgetByName(mLayerItem, "imgKyou");
            HFLabelWidget lblSpeed = (HFLabelWidget) CldModeUtils.findWidgetByName(mLayerItem, "lblSpeed");
            HFLabelWidget lblName = (HFLabelWidget) CldModeUtils.findWidgetByName(mLayerItem, "lblName");
            HFLabelWidget lblDistance = (HFLabelWidget) CldModeUtils.findWidgetByName(mLayerItem, "lblDistance");
            HFLabelWidget lblNameOf = (HFLabelWidget) CldModeUtils.findWidgetByName(mLayerItem, "lblNameOf");
            if (imgKyou != null && lblSpeed != null && lblNameOf != null && lblDistance != null && lblName != null) {
                // groupPosition is used directly as the index into kFellows.
                CldKFellow kFellow = kFellows.get(groupPosition);
                int dis = kFellow.getDis();
                long speed = kFellow.getSpeed();
                CldModeUtils.setWidgetDrawable(imgKyou, CldKclanUtil.getKFellowIcon(kFellow));
                lblName.setText(kFellow.getKuName());
                lblSpeed.setText(getString(R.string.mode_t1_ku_list_speed, "" + speed));
                // Distances under 10 show a fixed nearby text, under 1000 show meters, and
                // anything larger shows kilometres to one decimal place. setScale(1, 4) rounds
                // half-up, BigDecimal's mode 4. Examples: 5 shows the nearby text, 850 shows
                // "850米", and 1250 becomes 1.25 and then "1.3公里".
                if (dis < 10) {
                    lblDistance.setText("附近位置");
                } else {
                    BigDecimal bigDecimal = new BigDecimal(dis / 1000.0);
                    lblDistance.setText(dis < 1000 ? (dis + "米") : bigDecimal.setScale(1, 4) + "公里");
                }

                // The address may be empty until its reverse-geocode result reaches setName.
                lblNameOf.setText(kFellow.getAdress());
            }
            return recycleView;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View recycleView) {
            return null;
        }
    }

    /**
     * Adapter for the route-event list. The group count comes from the organized list, while the
     * log shows the raw array length, so the two numbers can differ.
     */
    private class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        @Override
        public int getGroupCount() {
            CldLog.i("T1", "arrEvnetInfos.length = " + (arrEvnetInfos == null ? 0 : arrEvnetInfos.length));
            return routeEventList == null ? 0 : routeEventList.size();
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupData(int i, View view) {
            final CldHyRouteUtil.CldRouteEventEntity cldEventEntity = routeEventList.get(i);
            if (cldEventEntity == null) {
                return null;
            }
            HFLayerWidget mLayerItem = (HFLayerWidget) view;
            HFImageWidget imgRoad = (HFImageWidget) CldModeUtils.findWidgetByName(mLayerItem, "imgRoad");
            HFLabelWidget lblRoadOpenTO = (HFLabelWidget) CldModeUtils.findWidgetByName(mLayerItem, "lblRoadOpenTO");
            HFLabelWidget lblRoadOpenTThree = (HFLabelWidget) CldModeUtils.findWidgetByName(mLayerItem,
                    "lblRoadOpenTThree");
            HFLabelWidget lblRoadOpenTT = (HFLabelWidget) CldModeUtils.findWidgetByName(mLayerItem, "lblRoadOpenTT");
            HFLabelWidget lblDirection = (HFLabelWidget) CldModeUtils.findWidgetByName(mLayerItem, "lblDirection");
            HFButtonWidget btnAvoid = (HFButtonWidget) CldModeUtils.findWidgetByName(mLayerItem, "btnAvoid");

            if (imgRoad != null && lblRoadOpenTO != null && lblRoadOpenTT != null && lblRoadOpenTThree != null
                    && imgRoad != null) {
                // Only CldEventInfo events get their text and icon filled; other event types keep
                // the recycled row's content but still get an avoid button.
                if (cldEventEntity.routeEvent instanceof CldEventInfo) {
                    CldEventInfo ei = (CldEventInfo) cldEventEntity.routeEvent;
                    int mSource = ei.Source;
                    CldEventDesc ed = ei.eventDesc;
                    // Events with Source 0 get their report time added. Example: an event reported
                    // today at 08:05 reads "desc(08:05报料)".
                    if (mSource == 0) {
                        long millSeconds = ei.StartTime;
                        String reportTime = getReportTime(millSeconds);
                        if (!TextUtils.isEmpty(reportTime)) {
                            reportTime = ed.EventDesc + "(" + reportTime + ")";
                            lblRoadOpenTO.setText(reportTime);
                        } else {
                            lblRoadOpenTO.setText(ed.EventDesc);
                        }
                    } else {
                        lblRoadOpenTO.setText(ed.EventDesc);
                    }

                    // A zero or negative distance leaves the distance label blank.
                    lblRoadOpenTT.setText(ei.Distance > 0 ? CldDataFromat.formateDis(ei.Distance) : "");
                    lblDirection.setText(CldKclanUtil.getRouteRcEventDesc(ei));//方向，左中右
                    CldLog.d("T1", "DistDesc = " + ei.eventDesc.DistDesc);
                    CldLog.d("T1", "RoadDesc = " + ei.eventDesc.RoadDesc);
                    lblRoadOpenTThree.setText(ei.eventDesc.DistDesc + ei.eventDesc.RoadDesc); //具体位置描述
                    CldModeUtils.setWidgetDrawable(imgRoad, CldKclanUtil.getRcEventIcon(ei, 2, true));
                }
                if (btnAvoid != null) {
                    // The listener captures this row's event, so a recycled row always avoids the
                    // event it shows.
                    btnAvoid.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (cldEventEntity != null) {
                                // Event avoidance needs a network connection in every case, unlike
                                // restriction avoidance, which also checks the route type.
                                if (!CldPhoneNet.isNetConnected()) {
                                    CldModeUtils.showToast("网络不给力，请检查网络连接");
                                } else {
                                    CldProgress.showProgress(R.string.mode_t1_avoid);
                                    doEventAvoid(cldEventEntity);
                                }
                            }
                        }
                    });
                }
            }

            return view;
        }

        @Override
        public View getChildData(int i, int i1, View view) {
            return null;
        }
    }

    /**********
     * ListView vodo Adapter 类***************** end
     **********************/


    class PagerAdapter implements HFViewPagerWidget.HFViewPagerAdapterWidget {
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object instantiateItem(View child, int position) {
            HFLayerWidget mLayer = (HFLayerWidget) child;
            HFWidgetBound btnBound = null;
            // Usable height below the status bar; each page sizes its list and bottom button from
            // this value.
            int listHeightMax = HFModesManager.getScreenHeight() - HFModesManager.getStatusBarHeight();
            if (position == 0) {//限行
                mLstLimit = (HFExpandableListWidget) CldModeUtils.findWidgetByName(mLayer, "lstTraffic");

                HFImageWidget posImg = (HFImageWidget) mLayer.findWidgetByName("imgBGPrompt");
                HFLabelWidget posLabel = (HFLabelWidget) mLayer.findWidgetByName("lblPrompt");
                HFCheckBoxWidget posCheckBox = (HFCheckBoxWidget) mLayer.findWidgetByName("CheckBox1");
                HFImageWidget shadowImg = (HFImageWidget) mLayer.findWidgetByName("imgShadow2");
                // When all four prompt widgets are found, they are hidden and the list grows
                // upward into the label's space. Example: a label at top 300 with height 60 and a
                // list at top 360 with height 500 make the list top 300 with height 560.
                if (posImg != null && posLabel != null && posCheckBox != null && shadowImg != null) {
                    posImg.setVisibility(View.GONE);
                    posLabel.setVisibility(View.GONE);
                    posCheckBox.setVisibility(View.GONE);

                    shadowImg.setVisibility(View.GONE);

                    HFWidgetBound posImgBound = posLabel.getBound();

                    HFWidgetBound lst = mLstLimit.getBound();
                    lst.setTop(posImgBound.getTop());
                    lst.setHeight(lst.getHeight() + posImgBound.getHeight());

                    mLstLimit.setBound(lst);
                }
                // Turning off padding clipping lets rows draw into the list's padding area.
                ListView listView = (ListView) mLstLimit.getObject();
                listView.setClipToPadding(false);

                HFLabelWidget lblNoneHistoryLimit = (HFLabelWidget) CldModeUtils.findWidgetByName(mLayer, "lbllblNoneHistory1");
                HFButtonWidget btnAvoidLimit = (HFButtonWidget) CldModeUtils.findWidgetByName(mLayer, "btnAvoid2");
                HFImageWidget imgLineLimit = (HFImageWidget) CldModeUtils.findWidgetByName(mLayer, "imgLine2");
                if (imgLineLimit != null) {
                    imgLineLimit.setVisibility(View.GONE);
                }

                //摆放位置
                int listHeight = listHeightMax;
                HFWidgetBound listBound = null;
                // The list first gets an event adapter and an event check; later,
                // setUpLimitListMap and LimitAdapter replace it, so the list ends up showing
                // restrictions and the empty label follows getLimitInfo.
                if (mLstLimit != null) {
                    mLstLimit.setAdapter(new HMIMenusAdapter());
                    getRoadEventInfo(mLstLimit, lblNoneHistoryLimit);
                    listBound = mLstLimit.getBound();
                    if (listBound != null) {
                        // Stretches the list to the bottom of the usable area. Example: usable
                        // height 1240 and list top 200 give height 1040.
                        listHeight = listHeight - listBound.getTop();
                        listBound.setHeight(listHeight);
                        mLstLimit.setBound(listBound);
                    }
                }
                if (btnAvoidLimit != null) {
                    btnAvoidLimit.setId(WIDGET_ID_BTN_AVOIDMANAGE2);
                    btnAvoidLimit.setOnClickListener(listener);
                    btnBound = btnAvoidLimit.getBound();
                    if (btnBound != null) {
                        // Pins the button to the bottom and shortens the list by the button's
                        // height so they meet. Example: with 1240 usable and a 100-high button,
                        // the button top is 1140 and the list shrinks from 1040 to 940.
                        btnBound.setTop(listHeightMax - btnBound.getHeight());
                        btnAvoidLimit.setBound(btnBound);
                    }
                    listBound = mLstLimit.getBound();
                    if (listBound != null) {
                        listBound.setHeight(listBound.getHeight() - btnBound.getHeight());
                        mLstLimit.setBound(listBound);
                    }
                }

                // The group map must be built before LimitAdapter is set, since getGroupData
                // indexes into it.
                setUpLimitListMap(mLstLimit);


                mLstLimit.setAdapter(new LimitAdapter());
                getLimitInfo(mLstLimit, lblNoneHistoryLimit);

                HFCheckBoxWidget checkBoxWidget = (HFCheckBoxWidget) CldModeUtils.findWidgetByName(mLayer, "CheckBox1");
                if (checkBoxWidget != null) {
                    // The box starts from the stored setting. Changes are forwarded only while
                    // isFillterLimitTime returns false.
                    checkBoxWidget.setChecked(CldDisLimit.getIns().isHideNotImpact()); //默认 忽略时间限制类型

                    checkBoxWidget.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
                        @Override
                        public void onCheckedChanged(HFBaseWidget hfBaseWidget, boolean isChecked) {
                            if (!CldHYLibUtil.getInstance().isFillterLimitTime()) {
                                // The toggle goes through myHandler so that rapid clicks collapse
                                // into the latest state.
                                Message msg = myHandler.obtainMessage();
                                msg.what = LIMIT_TIME_TOGGLE;
                                msg.arg1 = isChecked ? 1 : 0;
                                myHandler.sendMessage(msg);
                            }
                        }
                    });
                }
            } else if (position == 1) {//途经事件

                HFExpandableListWidget lstEvents = (HFExpandableListWidget) CldModeUtils.findWidgetByName(mLayer, "lstStrokeEvents");
                HFLabelWidget lblNoneHistory = (HFLabelWidget) CldModeUtils.findWidgetByName(mLayer, "lblNoneHistory");
                HFButtonWidget btnAvoid = (HFButtonWidget) CldModeUtils.findWidgetByName(mLayer, "btnAvoid1");
                HFImageWidget imgLine = (HFImageWidget) CldModeUtils.findWidgetByName(mLayer, "imgLine1");

                if (imgLine != null) {
                    imgLine.setVisibility(View.GONE);
                }

                //摆放位置
                int listHeight = listHeightMax;
                HFWidgetBound listBound = null;

                // Same sizing as page 0: the list is stretched to the usable bottom, then
                // shortened for the pinned button.
                if (lstEvents != null) {
                    lstEvents.setAdapter(new HMIMenusAdapter());
                    getRoadEventInfo(lstEvents, lblNoneHistory);
                    listBound = lstEvents.getBound();
                    if (listBound != null) {
                        listHeight = listHeight - listBound.getTop();
                        listBound.setHeight(listHeight);
                        lstEvents.setBound(listBound);
                    }
                }

                if (btnAvoid != null) {
                    btnAvoid.setId(WIDGET_ID_BTN_AVOIDMANAGE);
                    btnAvoid.setOnClickListener(listener);
                    btnBound = btnAvoid.getBound();
                    if (btnBound != null) {
                        btnBound.setTop(listHeightMax - btnBound.getHeight());
                        btnAvoid.setBound(btnBound);
                    }
                    listBound = lstEvents.getBound();
                    if (listBound != null) {
                        listBound.setHeight(listBound.getHeight() - btnBound.getHeight());
                        lstEvents.setBound(listBound);
                    }
                }
                // The adapter is set again and the empty check is rerun after resizing.
                lstEvents.setAdapter(new HMIMenusAdapter());
                getRoadEventInfo(lstEvents, lblNoneHistory);
            } else if (position == 2) {//酷友


                HFExpandableListWidget lstKyou = (HFExpandableListWidget) CldModeUtils.findWidgetByName(mLayer, "lstKyou");
                HFLabelWidget lblNoneKyou = (HFLabelWidget) CldModeUtils.findWidgetByName(mLayer, "lblNoneKyou");
                lstKyou.setAdapter(new HMIKFellowAdapter());
                getKFellowsInfo(lstKyou, lblNoneKyou);
                // In portrait, the list height is the usable height minus the back button's
                // height; in landscape, the layout's height is kept.
                HFButtonWidget btnLeft = getButton("btnLeft");
                int height = 0;
                if (btnLeft != null) {
                    height = btnLeft.getBound().getHeight();
                }
                int listHeight = HFModesManager.getScreenHeight() - HFModesManager.getStatusBarHeight();
                //摆放位置
                if (CldModeUtils.isPortraitScreen()) {
                    HFWidgetBound listBound = lstKyou.getBound();
                    listBound.setHeight(listHeight - height);
                    lstKyou.setBound(listBound);
                }
            }

            return child;
        }

    }

    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget control) {
            int id = control.getId();
            switch (id) {
                case WIDGET_ID_BTN_BACK:
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_STROKEEVENTS:
                    viewPager.setCurrentItem(1);//显示途经事件
                    break;
                case WIDGET_ID_BTN_KFRIEND:
                    viewPager.setCurrentItem(2);//显示酷友
                    break;

                case WIDGET_ID_BTN_LIMIT:
                    viewPager.setCurrentItem(0);
                    break;

                // Both avoid-management buttons open CldModeT3H with a "returnTo" extra of "A1".
                case WIDGET_ID_BTN_AVOIDMANAGE:
                case WIDGET_ID_BTN_AVOIDMANAGE2:

                    Intent it = new Intent();
                    it.putExtra("returnTo", "A1");
                    HFModesManager.addMode(it, CldModeT3H.class);

                    break;
            }
        }
    }

    /**
     * Codes 2158, 2159 and 2160 are the ones posted by the avoid callbacks below; 2367 and 2382
     * only reload the restriction data.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(final Context context, final Message msg) {
            switch (msg.what) {
                case 2367:
                case 2382:
                    refreshDataView();
                    break;
                // On success: close the progress, reload restrictions, show the success toast,
                // send 2002 and leave this mode.
                case 2158:
                    CldLog.i("T1", "avoid succeed");
                    CldProgress.cancelProgress();
                    refreshDataView();
                    if (CldRoute.routeType == RouteType.WAYBILL) {
                        Toast.makeText(getContext(), R.string.mode_t1_toast_avoid_success, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), R.string.mode_t1_toast_avoid_success, Toast.LENGTH_SHORT).show();
                    }
                    sendEmptyMessage(2002);
                    HFModesManager.returnMode();
                    break;
                case 2159:
                    CldLog.i("T1", "avoid failed");
                    Toast.makeText(getContext(), R.string.mode_t1_toast_avoid_failed, Toast.LENGTH_SHORT).show();
                    CldProgress.cancelProgress();
                    break;
                // 2160 is posted when the avoid callback reports error -2. Restrictions are
                // reloaded here, unlike the plain failure case.
                case 2160:
                    CldLog.i("T1", "avoid limit");
                    Toast.makeText(getContext(), R.string.mode_t1_toast_avoid_limit, Toast.LENGTH_SHORT).show();
                    CldProgress.cancelProgress();
                    refreshDataView();
                    break;
            }
        }
    }

    /**
     * Reloads only the restriction list; events and fellows are not fetched again. The list is
     * cleared and refilled in place, so the adapters keep reading the same object.
     */
    private void refreshDataView() {

        mFilterTimeLimitType = CldDisLimit.getIns().isHideNotImpact();

        RouteAttInfo routeAtt = CldRouteLimit.getIns().getRouteAtt();
        limitInfos.clear();
        limitInfos.addAll(routeAtt.getRouLimitList(mFilterTimeLimitType));
        viewPager.notifyDataChanged();
        if (mLstLimit != null) {
            mLstLimit.notifyDataChanged();
            mLstLimit.getObject().invalidate();
        }
    }

    /**
     * 获取报料时间
     */
    private String getReportTime(long millSeconds) {
        String reportTime = null;

        Date curDate = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm", Locale.CHINA);
        String date = formatDate.format(new Date(millSeconds * 1000));
        String curDateStr = formatDate.format(curDate);
        String time = "";
        if (!TextUtils.isEmpty(date) && !TextUtils.isEmpty(date)) {
            if (date.equals(curDateStr)) {
                time = formatTime.format(new Date(millSeconds * 1000));
            } else {
                time = format.format(new Date(millSeconds * 1000));
            }
        }

        if (!TextUtils.isEmpty(time)) {
            reportTime = String.format("%s报料", time);
        }
        return reportTime;
    }

    /**
     * Returns without a callback for a null entity or an event that is not a CldEventInfo. In
     * those cases the progress shown by the caller stays open.
     */
    private void doEventAvoid(CldHyRouteUtil.CldRouteEventEntity cldEventEntity) {
        if (cldEventEntity == null) {
            return;
        }

        if (cldEventEntity.routeEvent instanceof CldEventInfo) {
            CldEventInfo cldEventInfo = (CldEventInfo) cldEventEntity.routeEvent;

            final CldAvoidBean avoidBean = CldDriveRouteUtil.createAvoidBeanByTmc(cldEventInfo);
            CldDriveRouteUtil.avoidRoadByTmc(avoidBean, new CldRoute.IAvoidRoadListner() {

                @Override
                public void onAvoidSucess() {
                    // The avoid bean is put at the front of the shared avoid list before the
                    // success message is posted. That message goes through HFModesManager 100 ms
                    // later, not through this fragment's sendEmptyMessage.
                    CldDriveRouteUtil.getAvoidBeanLst().add(0, avoidBean);
                    HFModesManager.sendMessageDelayed(null, 2158, null, null, 100);
                }

                @Override
                public void onAvoidFail(int mErrorId) {
                    CldLog.d("T1", "error code = " + mErrorId);
                    // Error -2 maps to the "avoid limit" message, and any other error maps to the
                    // generic failure.
                    if (mErrorId == -2) {
                        sendEmptyMessage(2160);
                    } else {
                        sendEmptyMessage(2159);
                    }
                }

            });
        }


    }

    /**
     * Same callback contract as doEventAvoid, but the avoid bean is built from a restriction and
     * no null check is made first.
     */
    private void doLimitAvoid(RouLimitObject limitObject) {
        final CldAvoidBean avoidBean = CldHyRouteUtil.createAvoidBeanbyLimit(limitObject);

        CldHyRouteUtil.avoidLimit(avoidBean, new CldRoute.IAvoidRoadListner() {

            @Override
            public void onAvoidSucess() {
                CldDriveRouteUtil.getAvoidBeanLst().add(0, avoidBean);
                HFModesManager.sendMessageDelayed(null, 2158, null, null, 100);
            }

            @Override
            public void onAvoidFail(int mErrorId) {
                CldLog.d("T1", "error code = " + mErrorId);
                if (mErrorId == -2) {
                    sendEmptyMessage(2160);
                } else {
                    sendEmptyMessage(2159);
                }
            }

        });
    }

    /**
     * Looks up the district only when offline map data covers the fellow's point; otherwise the
     * label is left unchanged. A failed lookup clears the label.
     */
    private void setKFellowsArea(CldKFellow cldKFellow, final HFLabelWidget lblNameOf) {
        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
        point.x = cldKFellow.getX();
        point.y = cldKFellow.getY();
        if (CldMapMgrUtil.isOfflineMapExist(point, null)) {//当前在哪个地图范围内
            CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_DISTRICT, point, getContext(), false,
                    new CldPositonInfos.PositionListener() {
                        @Override
                        public void onPositionCallBack(CldPositonInfos.PositionInfor poiInfo, boolean isSucceed) {
                            if (isSucceed) {//成功
                                String districtFullName = CldSearchUtils.getDistrictFullName(poiInfo.districtId,
                                        false);
                                lblNameOf.setText(districtFullName);
                            } else {
                                lblNameOf.setText("");
                            }
                        }

                    }, false, false);

        }
    }

    @Override
    protected void resetLayout() {
        super.resetLayout();
        // viewPager is null if initControls has not run, so the refresh is skipped then.
        if (viewPager != null) {
            viewPager.notifyDataChanged();
        }
    }

    /**
     * A Handler created with no arguments uses the looper of the thread that constructs this
     * fragment.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LIMIT_TIME_TOGGLE) {
                // Dropping queued toggles and requests keeps only this latest toggle and cancels
                // any refresh already scheduled.
                removeMessages(LIMIT_TIME_TOGGLE);
                removeMessages(LIMIT_REQUEST_DATA);

                boolean isChecked = (1 == msg.arg1);
                // Nothing happens when the new state matches the stored one.
                if (isChecked != CldDisLimit.getIns().isHideNotImpact()) {
                    // The refresh flag is set and the new state stored before the immediate
                    // reload; a second reload follows 500 ms later through LIMIT_REQUEST_DATA.
                    CldLimitRefreshApi.getInstance().setNeedRefresh(true);
                    CldDisLimit.getIns().setNoImpactLimit(isChecked);
                    refreshDataView();

                    myHandler.sendEmptyMessageDelayed(LIMIT_REQUEST_DATA, 500);
                }
            } else if (msg.what == LIMIT_REQUEST_DATA) {
                removeMessages(LIMIT_REQUEST_DATA);
                refreshDataView();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pending messages are removed before the reference is dropped, so no delayed refresh runs
        // after destruction.
        myHandler.removeMessages(LIMIT_TIME_TOGGLE);
        myHandler.removeMessages(LIMIT_REQUEST_DATA);

        myHandler = null;
    }

    @Override
    protected String getModeName() {
        // Name of this mode's layout, returned to the base class.
        return "T1_h.lay";
    }
}
