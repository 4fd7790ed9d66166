/*
 * Shows a swipeable card pager over the map for map points and lets the user turn the point on a
 * card into a via point or a destination. showPoi fills the instance's own markList, records
 * actionType, and sets up searchResultPager. PoiMarkerAdapter then fills each card according to
 * actionType, and PageChangeListener re-highlights the marker of the selected page on the map. The
 * click listeners read the same markList and actionType, and they recalculate the route through
 * CldDriveRouteUtil. Because of this, showPoi must run before any card is built or clicked. A few
 * static and button helpers also toggle hotspot groups and button looks.
 */
package com.belbetra.cm.ui.route.util;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFViewPagerWidget;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.mode.CldModeBaseA1;
import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldWaterManager;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.search.CldDNPoiSearchUtil;
import com.belbetra.cm.util.search.CldNRPoiSearchUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPDefine;
import hmi.packages.HPMathAPI;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;

/**
 * Each instance is bound to one HFModeWidget. The button helpers cast that mode to
 * BaseHFModeFragment, so they need a mode of that kind.
 */
public class CldRSPoiUtil {
    /**
     * Found by id 11059 in showPoi and null until then. isShow and refreshLayoutSize check it
     * before use.
     */
    private HFViewPagerWidget searchResultPager;
    private MapMarker mLSelectMarker;
    /**
     * Created lazily on the first showPoi that shows something, and reused afterwards. Later calls
     * only notify the pager that the data changed.
     */
    private PoiMarkerAdapter poiMarkAdapter;

    /**
     * Assigned only in showPoi, and only when something will be shown. The adapter, the page
     * listener, showNRpoi and the via-point click all branch on it.
     */
    private int actionType = POITYPE.NRPOI;// 类型 0:nrpoi选中 1:dnpoi选中 2:长按选中的单个poi
    /**
     * This instance's own list. showPoi clears and refills it, so the caller's list is not kept.
     */
    private ArrayList<Overlay> markList = new ArrayList<Overlay>();

    /**
     * These two listener instances are shared by every card in the pager. Type 0 sets a via point
     * and type 1 deletes one.
     */
    private OnClickListenerT onSetPassClickListener = new OnClickListenerT(0);
    private OnClickListenerT onDeletePassClickListener = new OnClickListenerT(1);

    /**
     * The values assigned to actionType and passed to showPoi.
     */
    public static class POITYPE {
        public static final int NRPOI = 0;
        public static final int DNPOI = 1;
        public static final int SINGLEPOI = 2; // 单个
    }

    /**
     * Action codes sent as the argument of message 2024. The via-point paths send LONG_PRESS_MAP
     * and DELETE_PASS.
     */
    public static class SET_PASS_ACTION {
        public static final int LONG_PRESS_MAP = 1; // 长按地图
        public static final int CLICK_NR_POI = 2; // 点击搜索结果
        public static final int DELETE_PASS = 3; // 删除
    }

    private HFModeWidget mode;

    public CldRSPoiUtil(HFModeWidget mode) {
        this.mode = mode;
    }

    /**
     * btnSearch names the image list whose drawable is swapped, while button 10006 is the widget
     * that gets invalidated so the change is drawn. Whether NR results exist picks one of two
     * images.
     */
    public void updateNRBtnStatus(int btnSearch) {
        HFImageListWidget btnList = ((BaseHFModeFragment) mode).getImageList(btnSearch);
        HFButtonWidget mBtnFoudWayOrSearch = ((BaseHFModeFragment) mode).getButton(10006);

        if (CldNRPoiSearchUtil.isHaveNRPoi()) {
            // 选搜索
            int img = 43150;
            // The same drawable is passed for all four states, so the button looks the same
            // whether pressed or not.
            HFDynamicDrawable btnFoundWayDrawable = new HFDynamicDrawable(btnList, img, false, null);
            btnList.resetStateListDrawable(btnFoundWayDrawable, btnFoundWayDrawable, btnFoundWayDrawable,
                    btnFoundWayDrawable);

        } else {
            // 搜索
            int img = 41010;
            HFDynamicDrawable btnFoundWayDrawable = new HFDynamicDrawable(btnList, img, false, null);
            btnList.resetStateListDrawable(btnFoundWayDrawable, btnFoundWayDrawable, btnFoundWayDrawable,
                    btnFoundWayDrawable);

        }
        mBtnFoudWayOrSearch.getObject().invalidate();
    }

    public void updateNaviNRBtnStatus() {
        // The button is visible exactly while NR results exist.
        HFButtonWidget btnFoudWayOrSearch = ((BaseHFModeFragment) mode).getButton("btnFoundWay");

        if (CldNRPoiSearchUtil.isHaveNRPoi()) {
            btnFoudWayOrSearch.setVisible(true);

        } else {
            btnFoudWayOrSearch.setVisible(false);

        }
        // In truck mode the current mode is also sent message 2083, whatever the visibility.
        if (CldModeUtils.isTruckCarMode()) {
            HFModesManager.getCurrentMode().sendEmptyMessage(2083);
        }
        btnFoudWayOrSearch.getObject().invalidate();
    }

    /**
     * Returns false before the first showPoi that shows something, because the field is still null
     * then. Otherwise all three conditions must hold: the pager is set, the pager is visible, and
     * layer 3000 is visible.
     */
    public boolean isShow() {
        HFLayerWidget C89St = mode.findLayerById(3000);
        if (searchResultPager != null && searchResultPager.getVisible() && C89St.getVisible()) {
            return true;
        }
        return false;
    }

    /**
     * Static and stateless. It toggles every group in this fixed set of fifteen keys, and the set
     * includes the dn_park group.
     */
    public static void changeVisible(boolean visible) {
        String[] keys = { "dn_park", "nr_gas", "nr_toilet", "nr_atm", "nr_park", "nr_food", "nr_hotel",
                "nr_repair", "nr_scenic", "nr_atm_auto", "nr_car_repair", "nr_load_st", "nr_air_gas",
                "nr_tire_repair", "nr_limit_check_st" };
        for (int i = 0; i < keys.length; i++) {
            CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey(keys[i], visible);
        }
    }

    /**
     * select indexes the caller's list, not this.markList. For NR and DN, markers are placed by
     * the "orgIndex" in their bundle. For example, caller list [B(orgIndex 1), A(orgIndex 0)] with
     * select 0 (B) gives [A, B], and B is found at position 1, so select becomes 1.
     */
    public void showPoi(int poiType, ArrayList<Overlay> markList, int select) {
        this.markList.clear();
        if (POITYPE.DNPOI == poiType || POITYPE.NRPOI == poiType) {
            int length = markList.size();
            // A marker whose orgIndex is missing (-1) or not below the list length is dropped. Two
            // markers with the same orgIndex leave only the later one.
            Overlay[] arrayMarkList = new Overlay[length];// 重新排序数组
            for (Overlay overlay : markList) {
                MapMarker marker = (MapMarker) overlay;
                if (marker != null) {
                    int orgIndex = marker.getBundle().getInt("orgIndex", -1);
                    if (-1 < orgIndex && orgIndex < length) {
                        arrayMarkList[orgIndex] = marker;
                    }
                }
            }

            // Stays -1 when the selected marker was dropped by the reordering, and then the method
            // returns below without showing anything.
            int nSelect = -1;
            for (int i = 0; i < length; i++) {
                if (arrayMarkList[i] != null) {
                    this.markList.add(arrayMarkList[i]);
                    if (arrayMarkList[i].equals(markList.get(select))) {
                        nSelect = this.markList.size() - 1;
                    }
                }
            }
            select = nSelect;

        } else {
            if (POITYPE.SINGLEPOI == poiType) {
                // SINGLEPOI shows only the caller's first marker. Any other poiType gives -1, so
                // nothing is shown.
                this.markList.add(markList.get(0));
                select = 0;
            } else {
                select = -1;
            }
        }

        // On this early return this.markList is already cleared, but actionType and the pager keep
        // their earlier values.
        if (select == -1 || this.markList.size() == 0) {
            return;
        }
        this.actionType = poiType;
        searchResultPager = (HFViewPagerWidget) CldModeUtils.findWidgetById(mode, 11059);

        // 横屏时在适配器刷新之前设置图片布局的宽度
        if (!CldModeUtils.isPortraitScreen()) {//如果是横屏
            LinearLayout layout = searchResultPager.getImgsLayout();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            lp.width = searchResultPager.getBound().getWidth() - CldModeUtils.dip2px(138);
            CldLog.v("width:" + lp.width);
            layout.setLayoutParams(lp);
        }

        HFLayerWidget C89St = mode.findLayerById(3000);
        if (C89St != null) {
            C89St.setVisible(true);
        }
        if (searchResultPager == null) {
            return;
        }
        // The page dots only appear when there is more than one card.
        if (this.markList.size() > 1) {
            searchResultPager.setGuideDrawable(R.drawable.n_point);
            searchResultPager.setGuideSelectedDrawable(R.drawable.s_point);
        } else {
            searchResultPager.setGuideDrawable(null);
            searchResultPager.setGuideSelectedDrawable(null);
        }

        searchResultPager.setVisible(true);
        ViewPager mPager = searchResultPager.getViewPager();
        // On the first call the adapter and page listener are attached before the page is chosen.
        // On later calls notifyDataChanged runs first, so the new count is known before moving to
        // select.
        if (poiMarkAdapter == null) {
            poiMarkAdapter = new PoiMarkerAdapter();
            searchResultPager.setAdapter(poiMarkAdapter);
            mPager.setOnPageChangeListener(new PageChangeListener());
            searchResultPager.setCurrentItem(select);
            searchResultPager.notifyDataChanged();
        } else {
            searchResultPager.notifyDataChanged();
            searchResultPager.setCurrentItem(select);
            CldLog.d("onPageSelected", "onPageSelected: index=" + select);
        }
        // The limit equals the card count, so every card is instantiated and kept. instantiateItem
        // therefore runs for each marker, not just for the visible ones.
        mPager.setOffscreenPageLimit(this.markList.size());
        // NR and DN selections are stored in their search utility and highlighted on the map. A
        // SINGLEPOI marker is left as it is.
        if (poiType == POITYPE.NRPOI) {
            CldNRPoiSearchUtil.setSelectMarker((MapMarker) this.markList.get(select));
            refreshSlectIndex((MapMarker) this.markList.get(select), poiType);
        } else if (POITYPE.DNPOI == poiType) {
            CldDNPoiSearchUtil.setSelectMarker((MapMarker) this.markList.get(select));
            refreshSlectIndex((MapMarker) this.markList.get(select), poiType);
        }
    }

    /**
     * Re-notifies the pager so its cards are laid out again. It does nothing before the first
     * showPoi.
     */
    public void refreshLayoutSize() {
        if (searchResultPager != null) {
            searchResultPager.notifyDataChanged();
        }
    }

    /**
     * 显示或隐藏poi页
     * 
     * @param show
     */
    public void showNRpoi(boolean show) {
        // The widget is looked up again here instead of using the field, so this also works before
        // showPoi has run.
        HFLayerWidget C89St = mode.findLayerById(3000);
        HFViewPagerWidget searchResultPager = (HFViewPagerWidget) mode.findWidgetById(11059);
        if (C89St != null) {
            C89St.setVisible(show);
        }
        if (searchResultPager != null) {
            searchResultPager.setVisible(show);
        }
        // When hiding, the search utility of the current type resumes its hot selection. When
        // showing, the utility of the other type does. SINGLEPOI triggers neither.
        if (!show) {
            if (POITYPE.DNPOI == actionType) {
                CldDNPoiSearchUtil.resumeSelectNRHot(true);
            } else if (POITYPE.NRPOI == actionType) {
                CldNRPoiSearchUtil.resumeSelectNRHot(true);

            }
        } else {
            if (POITYPE.DNPOI == actionType) {
                CldNRPoiSearchUtil.resumeSelectNRHot(true);
            } else if (POITYPE.NRPOI == actionType) {
                CldDNPoiSearchUtil.resumeSelectNRHot(true);

            }
        }
    }

    /**
     * Supplies one card per entry of markList. The page view it receives is reused as the card and
     * returned unchanged.
     */
    private class PoiMarkerAdapter implements HFViewPagerWidget.HFViewPagerAdapterWidget {

        @Override
        public int getCount() {
            return markList.size();
        }

        @Override
        public Object instantiateItem(View view, int position) {
            HFLayerWidget C89St = (HFLayerWidget) view;
            MapMarker marker = null;
            // actionType picks the filler. All three fillers read the marker at the same position.
            if (actionType == POITYPE.NRPOI) {
                marker = (MapMarker) markList.get(position);
                onSelectNRMark(mode, C89St, marker);
            } else if (POITYPE.DNPOI == actionType) {
                marker = (MapMarker) markList.get(position);
                onSelectDNMark(mode, C89St, marker);
            } else if (POITYPE.SINGLEPOI == actionType) {
                marker = (MapMarker) markList.get(position);
                onSeclectLongpressPoi(mode, C89St, marker);
            }
            return C89St;
        }

    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

            // Absorb is turned off in A1-based modes on every scroll state change, not only when
            // the pager settles.
            if (mode instanceof CldModeBaseA1) {
                ((CldModeBaseA1) mode).enableAbsorbNv(false);
            }

            // 2 is ViewPager's settling state. Every marker gets its unselected image and priority
            // back, and onPageSelected then gives the chosen marker its selected look again
            // through refreshSlectIndex.
            if (2 == state) {
                if (actionType == POITYPE.NRPOI) {
                    for (Overlay overlay : markList) {
                        MapMarker marker = (MapMarker) overlay;

                        // The NR type in the bundle picks both the image and the zIndex, and it
                        // defaults to 0.
                        int nrType = marker.getBundle().getInt("nr_type", 0);
                        MarkImageDesc imageDesc = new MarkImageDesc();
                        imageDesc.setImageData(CldNRPoiSearchUtil.getNRPoiImage(nrType));
                        marker.setImageDesc(imageDesc);
                        marker.setzIndex(CldNRPoiSearchUtil.getHotSpotPriority(nrType));
                    }

                } else if (POITYPE.DNPOI == actionType) {
                    for (Overlay overlay : markList) {
                        MapMarker marker = (MapMarker) overlay;
                        MarkImageDesc imageDesc = new MarkImageDesc();
                        // DN markers share one fixed image and zIndex, unlike NR markers, which
                        // depend on their type.
                        imageDesc.setImageData(4336000);
                        marker.setImageDesc(imageDesc);
                        marker.setzIndex(12);
                    }
                }
            }
            CldLog.d("onPageSelected", "onPageScrollStateChanged:" + state);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int index) {
            // Only NR and DN highlight the marker. For SINGLEPOI this just keeps the pager on the
            // selected page.
            MapMarker marker = (MapMarker) markList.get(index);
            if (actionType == POITYPE.NRPOI) {
                refreshSlectIndex(marker, actionType);
            }
            if (actionType == POITYPE.DNPOI) {
                refreshSlectIndex(marker, actionType);
            }
            searchResultPager.setCurrentItem(index);
            CldLog.d("onPageSelected", "onPageSelected:" + index);
        }

    }

    /**
     * Gives the marker its selected image and focuses it in its hotspot group, then centres the
     * map on it and redraws. Finally it records the marker as the selection of the matching search
     * utility. The shown callers only pass NR or DN, so the tag is never left empty.
     */
    private void refreshSlectIndex(MapMarker mSelectMarker, int type) {
        MarkImageDesc imageDesc = new MarkImageDesc();
        String tag = "";
        if (type == POITYPE.NRPOI) {
            int nrType = mSelectMarker.getBundle().getInt("nr_type", 0);
            tag = CldNRPoiSearchUtil.getTag(nrType);
            imageDesc.setImageData(CldNRPoiSearchUtil.getSelectNRPoiImage(nrType));
        } else if (type == POITYPE.DNPOI) {
            imageDesc.setImageData(4336100);
            tag = "dn_park";
        }
        mSelectMarker.setImageDesc(imageDesc);
        // The group key matches the type: the NR tag comes from nr_type, and DN uses "dn_park",
        // the same key toggled in changeVisible.
        CldHotSpotManager.getInstatnce().setHotSpotGroupFocus(tag, mSelectMarker);
        CldHotSpotManager.getInstatnce().refresh();
        CldMapApi.setBMapCenter(mSelectMarker.getPosition());
        CldMapController.getInstatnce().updateMap(true);
        if (type == POITYPE.NRPOI) {
            CldNRPoiSearchUtil.setSelectMarker(mSelectMarker);
        } else if (type == POITYPE.DNPOI) {
            CldDNPoiSearchUtil.setSelectMarker(mSelectMarker);
        }
    }

    /**
     * DN sets the selected DN marker as destination, and NR adds the selected NR marker as a via
     * point; both markers come from their utility. SINGLEPOI builds a one-item via list and
     * recalculates from the current start to the current destination.
     */
    private void setPoiAsPass(int actionType, MapMarker mSelectMarker) {
        switch (actionType) {
            case POITYPE.DNPOI:
                MapMarker mDNmark = CldDNPoiSearchUtil.getSelectMarker();
                CldDNPoiSearchUtil.setDNHotAsDest(mode, mDNmark);
                break;

            case POITYPE.NRPOI:
                MapMarker mNRmark = CldNRPoiSearchUtil.getSelectMarker();
                CldNRPoiSearchUtil.setNRHotAsPass(mNRmark);
                break;
            case POITYPE.SINGLEPOI:
                if (markList != null && markList.size() > 0) {
                    // 构造参数
                    ArrayList<HPRoutePlanAPI.HPRPPosition> arrayList = new ArrayList<>();
                    // The via point takes its coordinates from CldWaterManager.getWaterPos(), not
                    // from the marker, and takes its name from the first card's poiName.
                    HPRoutePlanAPI.HPRPPosition finalPosition = new HPRoutePlanAPI.HPRPPosition();
                    HPDefine.HPWPoint waterPos = new HPDefine.HPWPoint();
                    MapMarker mapMarker = (MapMarker) markList.get(0);
                    CldPositonInfos.PositionInfor positionInfor = (CldPositonInfos.PositionInfor) mapMarker.getDataEx();
                    waterPos = CldWaterManager.getWaterPos();
                    finalPosition.setPoint(waterPos);
                    finalPosition.uiName = positionInfor.poiName;
                    arrayList.add(finalPosition);

                    // Message 2024 is sent with LONG_PRESS_MAP here and with DELETE_PASS when a
                    // pass point is deleted.
                    HFModesManager.sendMessage(null, 2024, SET_PASS_ACTION.LONG_PRESS_MAP, null);
                    // Whether the current mode is named "A1" is passed on to the route
                    // calculation. The click listeners below use the same check.
                    boolean isA1 = mode.getName().equals("A1");
                    CldDriveRouteUtil.calRoute(CldRoute.getStart(), CldRoute.getDestination(), arrayList, null,
                            CldRoutePreUtil.getPreference(), 3, true, isA1);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Fills the card for a long-pressed point. It stops before filling anything if any of the five
     * required widgets is missing; the destination button is optional. It returns false on every
     * path.
     */
    private boolean onSeclectLongpressPoi(HFModeWidget mMode, HFLayerWidget C89St, MapMarker mSelectMarker) {
        HFImageWidget imgLocation1 = (HFImageWidget) CldModeUtils.findWidgetByName(C89St, "imgLocation1");
        HFLabelWidget lblName1 = (HFLabelWidget) CldModeUtils.findWidgetByName(C89St, "lblName1");
        HFLabelWidget lblDisName = (HFLabelWidget) CldModeUtils.findWidgetByName(C89St, "lblDisName");
        HFButtonWidget btnDelete = (HFButtonWidget) CldModeUtils.findWidgetByName(C89St, "btnDelete");
        HFButtonWidget btnViaPoint = (HFButtonWidget) CldModeUtils.findWidgetByName(C89St, "btnViaPoint");
        HFImageWidget imgViaPoint = (HFImageWidget) CldModeUtils.findWidgetByName(C89St, "imgViaPoint");
        HFButtonWidget btnDestination = (HFButtonWidget) CldModeUtils.findWidgetByName(C89St, "btnDestination");
        HFImageListWidget imgDestination = (HFImageListWidget) CldModeUtils.findWidgetByName(C89St, "imgDestination");
        if (imgLocation1 == null || lblName1 == null || lblDisName == null || btnDelete == null
                || btnViaPoint == null) {
            return false;
        }
        if (btnViaPoint != null) {
            btnViaPoint.setOnClickListener(onSetPassClickListener);
        }
        if (btnDelete != null) {
            btnDelete.setOnClickListener(onDeletePassClickListener);
        }
        if (btnDestination != null) {
            btnDestination.setOnClickListener(new OnClickListenerD());
        }
        // Only the first via point is compared, using exact x and y equality. When the card's
        // point matches, the card offers "删除途经点" (delete via point) instead of "设为途经点" (set as via
        // point) and hides the destination button.
        HPRoutePlanAPI.HPRPPosition pos = CldRoute.getPass(0);
        // 选中点即为第一个途经点时显示删除途经点
        if ((pos.getPoint().x == mSelectMarker.getPosition().x) && (pos.getPoint().y == mSelectMarker.getPosition().y)) {
            btnViaPoint.setVisible(false);
            btnDelete.setVisible(true);
            btnDelete.setTag("删除途经点");
            if (btnDestination != null) {
                btnDestination.setVisible(false);
                imgDestination.setVisible(false);
            }
            CldModeUtils.setWidgetDrawable(imgViaPoint, 44340);
        } else {
            btnDelete.setVisible(false);
            btnViaPoint.setVisible(true);
            btnViaPoint.setText("设为途经点");
            if (btnDestination != null) {
                btnDestination.setVisible(true);
                imgDestination.setVisible(true);
            }
            CldModeUtils.setWidgetDrawable(imgViaPoint, 44350);
        }
        CldPositonInfos.PositionInfor infor = (CldPositonInfos.PositionInfor) mSelectMarker.getDataEx();
        // Which text format is used depends on whether the NR search utility holds a via-point
        // marker.
        MapMarker mark = CldNRPoiSearchUtil.getPassMarker();
        lblName1.setText(infor.poiName);
        if (mark == null) {
            HPMathAPI mathAPI = CldNvBaseEnv.getHpSysEnv().getMathAPI();
            HPDefine.HPWPoint point = CldRoute.getCurNaviPos().getPoint();
            // The distance is measured in metres from the POI to the current navigation position.
            float fLength = (float) mathAPI.getLengthByMeter((int) infor.poiX, (int) infor.poiY,
                    (int) point.x, (int) point.y);
            String distance = "";
            // Before the first location fix the distance text is empty, so only the district is
            // shown.
            if (!CldNaviCtx.isFirstLocSuccess()) {// 未定位 不显示距离
                distance = "";
            } else {
                distance = CldDataFromat.meterDis2String((int) fLength, 0);
            }

            String mText;
            // The district is appended after " | " only when it is non-empty. For example,
            // distance "850m" and district "D" give "850m | D", and the colour range 0 to 4 covers
            // just "850m".
            if (!CldRouteUtil.isEmpty(infor.districtName)) {
                if (TextUtils.isEmpty(distance)) {
                    mText = infor.districtName;
                } else {
                    mText = distance + " | " + infor.districtName;
                }

            } else {// 为空不拼接
                mText = distance;
            }

            lblDisName.setText(CldDataFromat.formateString(Color.parseColor("#00c670"), mText, 0, distance.length()));
        } else {
            HPMathAPI mathAPI = CldNvBaseEnv.getHpSysEnv().getMathAPI();
            HPDefine.HPWPoint point = CldRoute.getCurNaviPos().getPoint();
            float fLength = (float) mathAPI.getLengthByMeter((int) infor.poiX, (int) infor.poiY,
                    (int) point.x, (int) point.y);
            // Unlike the other branch, the distance is shown even before a location fix. The range
            // passed to formateString starts at 2, after the two characters of "距离" (distance),
            // and runs to the end of the text.
            String mText = "距离 " + CldDataFromat.meterDis2String((int) fLength, 0);
            lblDisName.setText(CldDataFromat.formateString(Color.parseColor("#00c670"), mText, 2, mText.length()));
        }
        return false;
    }

    /**
     * Fills the card for an NR result. Both delete and via buttons are required, and the
     * destination button is always hidden for NR. Only nr_type 1000 to 1013 get their name and
     * distance filled. Any other type returns before that and leaves the labels as they were.
     */
    private boolean onSelectNRMark(HFModeWidget mMode, HFLayerWidget C89St, MapMarker mSelectMarker) {

        int nrType = mSelectMarker.getBundle().getInt("nr_type");
        HFImageWidget imgLocation1 = (HFImageWidget)CldModeUtils.findWidgetByName(C89St,"imgLocation1");
        HFLabelWidget lblName1 = (HFLabelWidget)CldModeUtils.findWidgetByName(C89St,"lblName1");
        HFLabelWidget lblDisName = (HFLabelWidget)CldModeUtils.findWidgetByName(C89St,"lblDisName");
        HFButtonWidget btnDelete = (HFButtonWidget)CldModeUtils.findWidgetByName(C89St,"btnDelete");
        HFButtonWidget btnViaPoint = (HFButtonWidget)CldModeUtils.findWidgetByName(C89St,"btnViaPoint");
        HFImageWidget imgViaPoint = (HFImageWidget)CldModeUtils.findWidgetByName(C89St,"imgViaPoint");
        if (btnDelete == null || btnViaPoint == null) {
            return false;
        }
        btnViaPoint.setOnClickListener(onSetPassClickListener);
        btnDelete.setOnClickListener(onDeletePassClickListener);
        HFButtonWidget btnDestination = (HFButtonWidget)CldModeUtils.findWidgetByName(C89St,"btnDestination");
        HFImageListWidget imgDestination = (HFImageListWidget)CldModeUtils.findWidgetByName(C89St,"imgDestination");
        if (btnDestination != null) {
            btnDestination.setVisible(false);
            imgDestination.setVisible(false);
        }
        HPRoutePlanAPI.HPRPPosition pos = CldRoute.getPass(0);
        // The same exact-coordinate check as for long-pressed points decides between delete mode
        // and set-via mode.
        if ((pos.getPoint().x == mSelectMarker.getPosition().x) && (pos.getPoint().y == mSelectMarker.getPosition().y)) {
            btnViaPoint.setVisible(false);
            btnDelete.setVisible(true);
            btnDelete.setTag("删除途经点");

            CldModeUtils.setWidgetDrawable(imgViaPoint, 44340);
        } else {
            btnDelete.setVisible(false);
            btnViaPoint.setVisible(true);
            btnViaPoint.setText("设为途经点");

            CldModeUtils.setWidgetDrawable(imgViaPoint, 44350);
        }
        CldSearchSpec.CldPoiInfo infor = null;
        switch (nrType) {
            case 1000:
                infor = (CldSearchSpec.CldPoiInfo) mSelectMarker.getDataEx();
                break;
            case 1001:
                infor = (CldSearchSpec.CldPoiInfo) mSelectMarker.getDataEx();
                break;
            case 1002:
                infor = (CldSearchSpec.CldPoiInfo) mSelectMarker.getDataEx();
                break;
            case 1003:
                infor = (CldSearchSpec.CldPoiInfo) mSelectMarker.getDataEx();
                break;
            case 1004:
                infor = (CldSearchSpec.CldPoiInfo) mSelectMarker.getDataEx();
                break;
            case 1005:
                infor = (CldSearchSpec.CldPoiInfo) mSelectMarker.getDataEx();
                break;
            case 1006:
                infor = (CldSearchSpec.CldPoiInfo) mSelectMarker.getDataEx();
                break;
            case 1007:
                infor = (CldSearchSpec.CldPoiInfo) mSelectMarker.getDataEx();
                break;
            case 1008:
                infor = (CldSearchSpec.CldPoiInfo) mSelectMarker.getDataEx();
                break;
            case 1009:
                infor = (CldSearchSpec.CldPoiInfo) mSelectMarker.getDataEx();
                break;
            case 1010:
                infor = (CldSearchSpec.CldPoiInfo) mSelectMarker.getDataEx();
                break;
            case 1011:
                infor = (CldSearchSpec.CldPoiInfo) mSelectMarker.getDataEx();
                break;
            case 1012:
                infor = (CldSearchSpec.CldPoiInfo) mSelectMarker.getDataEx();
                break;
            case 1013:
                infor = (CldSearchSpec.CldPoiInfo) mSelectMarker.getDataEx();
                break;
            default:
                return false;
        }
        if (infor == null) {
            return false;
        }
        lblName1.setText(infor.name);

        HPMathAPI mathAPI = CldNvBaseEnv.getHpSysEnv().getMathAPI();
        HPDefine.HPWPoint naviPos = CldRoute.getCurNaviPos().getPoint();
        float fLength = (float) mathAPI.getLengthByMeter(infor.getX(), infor.getY(),
                (int) naviPos.x, (int) naviPos.y);

        String distanceString = "";
        // A located result shows "distance | address", or only the distance when there is no
        // address. Without a fix it shows only the address, or nothing.
        if (CldRouteUtil.isEmpty(infor.address)) {
            if (!CldNaviCtx.isFirstLocSuccess()) {// 未定位 不显示距离
                distanceString = "";
            } else {
                distanceString = CldDataFromat.meterDis2String((int) fLength, 0);
            }
        } else {
            if (!CldNaviCtx.isFirstLocSuccess()) {// 未定位 只显示地址
                distanceString = infor.address;
            } else {
                distanceString = CldDataFromat.meterDis2String((int) fLength, 0) + " | " + infor.address;
            }
        }
        int end = 0;
        // The colour end is the distance length only when there is no address. With an address the
        // range is 0 to 0.
        if (CldRouteUtil.isEmpty(infor.address)) {
            end = CldDataFromat.meterDis2String((int) fLength, 0).length();
        } else {
            end = 0;
        }
        lblDisName.setText(CldDataFromat.formateString(Color.parseColor("#00c670"), distanceString ,0, end));

        CldMapController.getInstatnce().updateMap(true);
        return false;
    }

    /**
     * Fills the card for a DN result. The via button is relabelled "设为终点" (set as destination),
     * and its click goes through setPoiAsPass, which sets the DN marker as destination. The delete
     * and destination buttons are hidden.
     */
    public boolean onSelectDNMark(HFModeWidget mMode, HFLayerWidget C89St, MapMarker mSelectMarker) {

        int dnType = mSelectMarker.getBundle().getInt("dn_type");
        HFImageWidget imgLocation1 = (HFImageWidget)CldModeUtils.findWidgetByName(C89St,"imgLocation1");
        HFLabelWidget lblName1 = (HFLabelWidget)CldModeUtils.findWidgetByName(C89St,"lblName1");
        HFLabelWidget lblDisName = (HFLabelWidget)CldModeUtils.findWidgetByName(C89St,"lblDisName");
        HFButtonWidget btnDelete = (HFButtonWidget)CldModeUtils.findWidgetByName(C89St,"btnDelete");
        HFButtonWidget btnViaPoint = (HFButtonWidget)CldModeUtils.findWidgetByName(C89St,"btnViaPoint");
        HFImageWidget imgViaPoint = (HFImageWidget)CldModeUtils.findWidgetByName(C89St,"imgViaPoint");
        HFButtonWidget btnDestination = (HFButtonWidget)CldModeUtils.findWidgetByName(C89St,"btnDestination");
        HFImageListWidget imgDestination = (HFImageListWidget)CldModeUtils.findWidgetByName(C89St,"imgDestination");
        if (btnDestination != null) {
            btnDestination.setVisible(false);
            imgDestination.setVisible(false);
        }

        btnViaPoint.setOnClickListener(onSetPassClickListener);
        btnDelete.setOnClickListener(onDeletePassClickListener);
        btnDelete.setVisible(false);
        btnViaPoint.setVisible(true);
        btnViaPoint.setText("设为终点");
        CldModeUtils.setWidgetDrawable(imgViaPoint, 44330);

        // In landscape, the card and both buttons are stretched to the right edge of the pager.
        if (!CldModeUtils.isPortraitScreen()) {
            // 横屏时将弹出层和按钮的宽度延伸到搜索结果页的右边缘
            if (searchResultPager != null) {
                HFWidgetBound mSearchResultBound = searchResultPager.getBound();
                HFWidgetBound C89StBound = C89St.getBound();
                HFWidgetBound deleteButBound = btnDelete.getBound();
                HFWidgetBound viaButBound = btnViaPoint.getBound();
                if (mSearchResultBound != null) {
                    if (C89StBound != null) {
                        // The new width is the pager's right edge minus the card's left edge. For
                        // example, pager left 0 and width 800 with card left 100 give 700.
                        C89StBound.setWidth(mSearchResultBound.getLeft() + mSearchResultBound.getWidth() - C89StBound.getLeft());
                        ViewPager.LayoutParams lp = (ViewPager.LayoutParams) C89St.getLayoutParams();
                        if (lp == null) {
                            lp = new ViewPager.LayoutParams();
                        }
                        lp.width = C89StBound.getWidth();
                        lp.height = C89StBound.getHeight();
                        C89St.setLayoutParams(lp);
                    }
                    if (deleteButBound != null) {
                        deleteButBound.setWidth(mSearchResultBound.getLeft() + mSearchResultBound.getWidth() - deleteButBound.getLeft());
                        AbsoluteLayout.LayoutParams lp1 = (AbsoluteLayout.LayoutParams) btnDelete.getObject().getLayoutParams();
                        if (lp1 != null) {
                            // lp1.x is relative to the card, so both it and the card's left are
                            // subtracted. For example, right edge 800, card left 100 and button x
                            // 20 give 680.
                            lp1.width = mSearchResultBound.getLeft() + mSearchResultBound.getWidth() - lp1.x - C89StBound.getLeft();
                            btnDelete.getObject().setLayoutParams(lp1);
                        }
                    }
                    if (viaButBound != null) {
                        viaButBound.setWidth(mSearchResultBound.getLeft() + mSearchResultBound.getWidth() - viaButBound.getLeft());
                        AbsoluteLayout.LayoutParams lp1 = (AbsoluteLayout.LayoutParams) btnViaPoint.getObject().getLayoutParams();
                        if (lp1 != null) {
                            lp1.width = mSearchResultBound.getLeft() + mSearchResultBound.getWidth() - lp1.x - C89StBound.getLeft();
                            btnViaPoint.getObject().setLayoutParams(lp1);
                        }
                    }
                }
            }
        }
        CldSearchSpec.CldPoiInfo infor = null;
        // Only dn_type 2001 reads the POI info from the marker.
        switch (dnType) {
            case 2001:
                infor = (CldSearchSpec.CldPoiInfo) mSelectMarker.getDataEx();
                break;
            default:
                break;
        }

        if (lblName1 != null) {
            lblName1.setText(infor.name);
        }
        HPMathAPI mathAPI = CldNvBaseEnv.getHpSysEnv().getMathAPI();
        // For DN the distance is measured to the route destination, not to the current position.
        HPDefine.HPWPoint endPos = CldRoute.getDestination().getPoint();
        float fLength = (float) mathAPI.getLengthByMeter(infor.getX(), infor.getY(),
                (int) endPos.x, (int) endPos.y);
        int distance = (int) fLength;
        String disString = "";
        // The text is "距终点 " (distance to destination), then the distance, " | " and the address.
        // The prefix is four characters, so the range 3 to 4 plus the distance length ends right
        // after the distance.
        disString = "距终点 " + CldDataFromat.meterDis2String(distance, 0) + " | " + infor.address;
        lblDisName.setText(CldDataFromat.formateString(Color.parseColor("#00c670"), disString,
                3, (4 + (CldDataFromat.meterDis2String(distance, 0)).length())));
        CldMapController.getInstatnce().updateMap(true);
        return false;
    }

    /**
     * type is fixed at construction. 0 runs setPoiAsPass with the current actionType, and 1
     * deletes the via points and recalculates. The statistics event is logged for both.
     */
    private class OnClickListenerT implements View.OnClickListener {
        // 类型 1代表删除途经点
        public int type = 0;

        public OnClickListenerT(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            if (type == 0) {
                setPoiAsPass(actionType, null);
            } else if (type == 1) {
                // The delete is announced by message 2024 before the route is recalculated with no
                // via points.
                HFModesManager.sendMessage(null, 2024, SET_PASS_ACTION.DELETE_PASS, null);
                // A start that is null, has a null point, or has a non-positive x or y counts as
                // missing. The current navigation position is then used as the origin.
                if (CldRoute.getStart() == null || CldRoute.getStart().getPoint() == null || CldRoute.getStart().getPoint().x <= 0
                        || CldRoute.getStart().getPoint().y <= 0) {
                    CldDriveRouteUtil.calRoute(CldRoute.getCurNaviPos(), CldRoute.getDestination(), null,
                                               null, CldRoutePreUtil.getPreference(),
                                               3, true, mode.getName().equals("A1"));
                } else {
                    CldDriveRouteUtil.calRoute(CldRoute.getStart(), CldRoute.getDestination(), null, null,
                                               CldRoutePreUtil.getPreference(), 3, true,
                                               mode.getName().equals("A1"));
                }

            }
            CldNvStatistics.onEvent("eNavi_Event", "eNavi_AddPassPosValue");
        }
    }

    // 设为终点
    private class OnClickListenerD implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            HPRoutePlanAPI.HPRPPosition endPos = new HPRoutePlanAPI.HPRPPosition();
            MapMarker endMarker = CldNRPoiSearchUtil.getSelectMarker();

            // A selected NR marker takes precedence whatever actionType is. Only without one is
            // the first card used, with CldWaterManager's position and that card's poiName.
            if (endMarker == null) {
                MapMarker mapMarker = (MapMarker) markList.get(0);
                if (mapMarker == null) {
                    return;
                }
                CldPositonInfos.PositionInfor positionInfor = (CldPositonInfos.PositionInfor) mapMarker.getDataEx();
                HPDefine.HPWPoint waterPos = CldWaterManager.getWaterPos();
                endPos.setPoint(waterPos);
                endPos.uiName = positionInfor.poiName;
            } else {
                endPos.setPoint(endMarker.getPosition());
                CldSearchSpec.CldPoiInfo poiInfo = (CldSearchSpec.CldPoiInfo) endMarker.getDataEx();
                endPos.uiName = poiInfo.name;
            }

            ArrayList<HPRoutePlanAPI.HPRPPosition> listPass = null;
            int num = 0;
            // listPass stays null when there are no via points, and then the route is calculated
            // without any.
            if ((num = CldRoute.getNumOfPass()) > 0) {
                listPass = new ArrayList<HPRoutePlanAPI.HPRPPosition>();
                for (int index = 0; index < num; index++) {
                    HPRoutePlanAPI.HPRPPosition pos = CldRoute.getPass(index);
                    listPass.add(pos);
                }
            }

            // If the destination is not already a parking place, nearby "停车场" (parking lots) are
            // searched around the new destination. Otherwise the dn_park hotspot group is removed.
            if (!CldRouteCacheUtil.ismIsDesPark()) {
                CldDNPoiSearchUtil.clearSearchEvent();
                CldDNPoiSearchUtil.searchNearPoi(2002, endPos.getPoint(), "停车场", 5, 500);
            } else {
                //否则移除dn_park热点组
                CldHotSpotManager.getInstatnce().removeHotSpotGroup("dn_park");
            }
            // The DN data and the guide record are cleared before the new route is requested.
            CldDNPoiSearchUtil.clearDNData();
            CldGuideRecord.getInStance().clearRecord();

            // The same missing-start rule as in the delete path picks the route origin.
            if (CldRoute.getStart() == null || CldRoute.getStart().getPoint() == null || CldRoute.getStart().getPoint().x <= 0
                    || CldRoute.getStart().getPoint().y <= 0) {
                CldDriveRouteUtil.calRoute(CldRoute.getCurNaviPos(), endPos,listPass, null,
                                           CldRoutePreUtil.getPreference(), 3, true,
                                           mode.getName().equals("A1"));
            } else {
                CldDriveRouteUtil.calRoute(CldRoute.getStart(), endPos, listPass, null,
                                           CldRoutePreUtil.getPreference(), 3, true,
                                           mode.getName().equals("A1"));
            }

        }
    }

}
