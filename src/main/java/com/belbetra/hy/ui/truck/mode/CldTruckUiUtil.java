/*
 * Helpers for the truck navigation screens. They check the four truck parameter inputs, store
 * which kind of route limit to show, and draw route limit markers on the map as hot spot groups
 * keyed by the three LIMIT_* strings. drawLimitMarker is the entry point: it reads the stored kind
 * and the current mode, draws one group and removes the other two. All limit data comes from the
 * shared RouteAttInfo held by CldRouteLimit. Pass markers are built on a worker thread and handed
 * back to the UI thread, while road and check markers are built synchronously. setItemLimitContent
 * fills one list row for a RouLimitObject.
 */
package com.belbetra.hy.ui.truck.mode;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.hy.truck.limit.CldLimitUtils;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.hy.base.CheckPoint;
import com.belbetra.nv.hy.base.NarrowRoad;
import com.belbetra.nv.hy.base.RouLimitObject;
import com.belbetra.nv.hy.base.RouteAttInfo;
import com.belbetra.nv.hy.main.CldDisLimit;
import com.belbetra.nv.hy.main.CldRouteLimit;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

public class CldTruckUiUtil {
    /**
     * Each of these strings is both a value stored under the "limittype" setting and the key of a
     * hot spot group in CldHotSpotManager.
     */
    public static final String LIMIT_PASS = "limit_pass";
    public static final String LIMIT_CHECK = "limit_check";
    public static final String LIMIT_ROAD = "limit_road";


    /**
     * Base image ids per limit kind, returned by getLimitIconId and used unscaled for the road and
     * check markers.
     */
    public static final class LimitIcon {

        public static final int IMG_ID_LIMIT_PASS = 7466000;
        public static final int IMG_ID_LIMIT_ROAD = 7467000;
        public static final int IMG_ID_LIMIT_CHECK = 7468000;
    }

    /**
     * 卡车参数输入框，未输入完成或者任一输入值为0时，不可点击完成
     */
    public static boolean checkCanDone (EditText et1, EditText et2, EditText et3, EditText et4) {
        // A missing second, third or fourth field counts as not done.
        if (et2 == null || et3 == null || et4 == null) {
            return false;
        }

        // Returns false as soon as any field is zero or empty, so all four must hold a non-zero
        // entry before done is enabled.
        if (CldModeUtils.isEditTextZero(et1)
                || et1.getText().length() == 0
                || CldModeUtils.isEditTextZero(et2)
                || et2.getText().length() == 0
                || CldModeUtils.isEditTextZero(et3)
                || et3.getText().length() == 0
                || CldModeUtils.isEditTextZero(et4)
                || et4.getText().length() == 0) {
            return false;
        }
        return true;

    }

    /**
     * Defaults to LIMIT_PASS when nothing has been stored yet.
     */
    public static String getShowLimitType() {
        String key = "limittype";
        return CldSetting.getString(key, LIMIT_PASS);
    }

    /**
     * The value is not checked against the three constants; in A2 and A2_h, any other value makes
     * drawLimitMarker fall back to pass markers.
     */
    public static void setLimitType(String type) {
        String key = "limittype";
        CldSetting.put(key, type);
    }

    /**
     * Only toggles visibility of all three groups together and removes nothing, so showing again
     * brings back whatever markers were last added.
     */
    public static void changeShowMarker(boolean show) {
        CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey(LIMIT_PASS, show);
        CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey(LIMIT_CHECK, show);
        CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey(LIMIT_ROAD, show);

    }

    /**
     * Reports the destnarrow flag of the current route attributes.
     */
    public static boolean isDesHasLimitPass() {
        RouteAttInfo routeAtt = CldRouteLimit.getIns().getRouteAtt();
        return routeAtt.destnarrow;
    }

    /**
     * Reports the destlimit flag of the current route attributes.
     */
    public static boolean isDesHasLimitRoad() {
        RouteAttInfo routeAtt = CldRouteLimit.getIns().getRouteAtt();
        return routeAtt.destlimit;
    }

    /**
     * Does nothing outside the eight listed modes.
     */
    public static void drawLimitMarker(RouLimitObject mRouLimitObject) {
        // Read up front but only consulted in A2 and A2_h.
        String type = getShowLimitType();
        if (CldModeUtils.isCurrentMode("A1")
                || CldModeUtils.isCurrentMode("A2")
                || CldModeUtils.isCurrentMode("A2_h")
                || CldModeUtils.isCurrentMode("A5")
                || CldModeUtils.isCurrentMode("Y37")
                || CldModeUtils.isCurrentMode("A5_h")
                || CldModeUtils.isCurrentMode("A21")
                || CldModeUtils.isCurrentMode("A21_h")) {
            // In these six modes pass markers are drawn whatever kind is stored; only A2 and A2_h
            // let the stored kind pick the group.
            if (CldModeUtils.isCurrentMode("A1")
                    || CldModeUtils.isCurrentMode("A5")
                    || CldModeUtils.isCurrentMode("A5_h")
                    || CldModeUtils.isCurrentMode("Y37")
                    || CldModeUtils.isCurrentMode("A21")
                    || CldModeUtils.isCurrentMode("A21_h")) {
                // The other two groups are removed at once, while drawLimitPass only adds or
                // removes LIMIT_PASS later, on the UI thread.
                drawLimitPass(mRouLimitObject);
                CldHotSpotManager.getInstatnce().removeHotSpotGroup(LIMIT_CHECK);
                CldHotSpotManager.getInstatnce().removeHotSpotGroup(LIMIT_ROAD);
                return;
            }

            // Example: in A2 with the stored kind limit_road, drawLimitRoad runs and the check and
            // pass groups are removed.
            if (LIMIT_CHECK.equals(type)) {
                drawLimitCheck(type);
                CldHotSpotManager.getInstatnce().removeHotSpotGroup(LIMIT_ROAD);
                CldHotSpotManager.getInstatnce().removeHotSpotGroup(LIMIT_PASS);
            } else if (LIMIT_ROAD.equals(type)) {
                drawLimitRoad(type);
                CldHotSpotManager.getInstatnce().removeHotSpotGroup(LIMIT_CHECK);
                CldHotSpotManager.getInstatnce().removeHotSpotGroup(LIMIT_PASS);
            } else {
                drawLimitPass(mRouLimitObject);
                CldHotSpotManager.getInstatnce().removeHotSpotGroup(LIMIT_CHECK);
                CldHotSpotManager.getInstatnce().removeHotSpotGroup(LIMIT_ROAD);
            }
        }
    }

    private static boolean isClickLimit() {
        return false;
    }

    private static boolean isClickNavi() {
        return false;
    }

    private static boolean isClickCheck() {
        return false;
    }

    /**
     * @category 判断是否点击限行点
     */
    public static boolean onClickLimit(ArrayList<Overlay> clickList) {
        if (clickList != null && (isClickLimit() || isClickNavi() || isClickCheck())) {
            return true;
        }
        return false;
    }

    /**
     * 绘制限高限重
     */
    private static void drawLimitPass(final RouLimitObject mRouLimitObject) {
        // In A5, A1 and A5_h, when the zoom level is above 10 and the map is not showing the whole
        // route, the pass group is cleared instead of drawn.
        if ((CldModeUtils.isCurrentMode("A5") || CldModeUtils.isCurrentMode("A1") || CldModeUtils.isCurrentMode("A5_h")) && CldMapApi.getZoomLevel() > 10 && !CldMapApi.isWholeRoute()) {
            CldHotSpotManager.getInstatnce().removeHotSpotGroup(LIMIT_PASS);
            return;
        }

        // Route distances and the limit list are read off the UI thread; the finished marker list
        // is published to CldHotSpotManager on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HPDefine.HPLongResult routeDistStruct = new HPDefine.HPLongResult();
                HPDefine.HPLongResult routeTimeStruct = new HPDefine.HPLongResult();

                // Distance and time are written into the passed HPLongResult holders; only the
                // distance is used below.
                CldRoute.getMulRouteDisAndTime(1, routeDistStruct, routeTimeStruct);

                HPDefine.HPLongResult rDis = new HPDefine.HPLongResult();
                HPDefine.HPLongResult rTime = new HPDefine.HPLongResult();
                CldGuide.getRemainDistanceAndTime(-1, rDis, rTime);

                // distance already travelled along the route
                int diff = routeDistStruct.getData() - rDis.getData();

                List<RouLimitObject> rouLimitList = new ArrayList<RouLimitObject>();

                RouteAttInfo routeAtt = CldRouteLimit.getIns().getRouteAtt();
                if (routeAtt != null) {
                    // isHideNotImpact is passed through so the route attributes decide which
                    // limits to return; a null result leaves the list empty and clears the group.
                    List<RouLimitObject> mList = routeAtt.getRouLimitList(CldDisLimit.getIns().isHideNotImpact());
                    if (mList != null) {
                        rouLimitList.addAll(mList);
                    }
                }
                // Filled on the worker thread and read by the UI-thread runnable only after the
                // loop has finished.
                final ArrayList<Overlay> nrSearchOverlay = new ArrayList<>();

                if (rouLimitList.size() > 0) {
                    for (int i = 0; i < rouLimitList.size(); i++) {
                        RouLimitObject rouLimitObject = rouLimitList.get(i);

                        // Limits behind the car are skipped. With a route distance of 50000 and
                        // 20000 remaining, diff is 30000, so a limit at disToStart 25000 gets no
                        // marker and one at 30000 does.
                        if (rouLimitObject.disToStart >= diff) {
                            MapMarker marker = new MapMarker();
                            HPDefine.HPWPoint wpt = rouLimitObject.wpt;
                            Bundle bundle = new Bundle();
                            // The index refers to the full limit list, not to the marker list, so
                            // indices can have gaps where limits were skipped.
                            bundle.putInt("limitindex", i);
                            marker.setDataEx(rouLimitObject);
                            // The second argument is true for every limit when no object is given;
                            // otherwise it is true only for limits at the same disToStart as
                            // mRouLimitObject.
                            int imageId = CldLimitUtils.getRouteLimitIcon(rouLimitObject,
                                    mRouLimitObject == null
                                            || mRouLimitObject.disToStart == rouLimitObject.disToStart);

                            // The icon id from CldLimitUtils is multiplied by 100 before being
                            // set, unlike the road and check markers, which use getLimitIconId as
                            // is.
                            marker.setImageDesc(new MarkImageDesc().setImageData(imageId * 100)).setzIndex(13).setBundle(bundle);
                            marker.setPosition(wpt);
                            marker.setAlignType(32);
                            marker.setScal(1);
                            nrSearchOverlay.add(marker);
                        }
                    }
                }
                // If the context is missing or is not an Activity, the results are dropped and the
                // map keeps its previous pass group.
                Context activity =  HFModesManager.getContext();
                if (activity != null && activity instanceof Activity) {
                    ((Activity) activity).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // An empty list removes the group instead of adding an empty one.
                            if (nrSearchOverlay == null || nrSearchOverlay.size() == 0) {
                                CldHotSpotManager.getInstatnce().removeHotSpotGroup(LIMIT_PASS);
                            } else {
                                CldHotSpotManager.getInstatnce().addHotSpotGroup(LIMIT_PASS, 13, nrSearchOverlay);
                            }

                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 绘制限宽
     */
    private static void drawLimitRoad(final String type) {
        // These markers are only drawn in A2 and A2_h; in any other mode the group named by type
        // is removed.
        if (!CldModeUtils.isCurrentMode("A2") && !CldModeUtils.isCurrentMode("A2_h")) {
            CldHotSpotManager.getInstatnce().removeHotSpotGroup(type);
            return;
        }

        RouteAttInfo routeAtt = CldRouteLimit.getIns().getRouteAtt();
        // With no route attributes the existing group is left as it is.
        if (routeAtt == null) {
            return;
        }
        List<NarrowRoad> lstNarrRoad = routeAtt.lstNarrRoad;
        ArrayList<Overlay> nrSearchOverlay = new ArrayList<>();

        for (int i = 0; i < lstNarrRoad.size(); i++) {
            NarrowRoad narrowRoad = lstNarrRoad.get(i);
            MapMarker marker = new MapMarker();
            HPDefine.HPWPoint wpt = narrowRoad.mHPWPoint;
            Bundle bundle = new Bundle();
            // The bundle key limitRoad differs from the limitindex and limitCheck keys of the
            // other groups.
            bundle.putInt("limitRoad", i);
            marker.setDataEx(narrowRoad);
            // Every narrow-road marker gets the same icon, from getLimitIconId(type).
            marker.setImageDesc(new MarkImageDesc().setImageData(getLimitIconId(type))).setzIndex(13).setBundle(bundle);
            marker.setPosition(wpt);
            marker.setAlignType(32);
            marker.setScal(1);
            nrSearchOverlay.add(marker);
        }
        // An empty narrow-road list removes the group rather than adding an empty one.
        if (nrSearchOverlay.size() == 0) {
            CldHotSpotManager.getInstatnce().removeHotSpotGroup(type);
        } else {
            CldHotSpotManager.getInstatnce().addHotSpotGroup(type, 13, nrSearchOverlay);

        }
    }

    /**
     * 绘制关卡
     */
    private static void drawLimitCheck(final String type) {
        // This method mirrors drawLimitRoad but reads lstCheckPoint and tags markers with
        // limitCheck; outside A2 and A2_h the group is removed.
        if (!CldModeUtils.isCurrentMode("A2") && !CldModeUtils.isCurrentMode("A2_h")) {
            CldHotSpotManager.getInstatnce().removeHotSpotGroup(type);
            return;
        }

        RouteAttInfo routeAtt = CldRouteLimit.getIns().getRouteAtt();
        if (routeAtt == null) {
            // Without route attributes the current check group stays on the map.
            return;
        }
        List<CheckPoint> lstCheckPoint = routeAtt.lstCheckPoint;
        ArrayList<Overlay> nrSearchOverlay = new ArrayList<>();

        for (int i = 0; i < lstCheckPoint.size(); i++) {
            CheckPoint checkPoint = lstCheckPoint.get(i);
            MapMarker marker = new MapMarker();
            HPDefine.HPWPoint wpt = checkPoint.mHPWPoint;
            Bundle bundle = new Bundle();
            bundle.putInt("limitCheck", i);
            marker.setDataEx(checkPoint);
            marker.setImageDesc(new MarkImageDesc().setImageData(getLimitIconId(type))).setzIndex(13).setBundle(bundle);
            marker.setPosition(wpt);
            marker.setAlignType(32);
            marker.setScal(1);
            nrSearchOverlay.add(marker);
        }
        // No check points removes the group; otherwise the new markers are added under the same
        // key.
        if (nrSearchOverlay.size() == 0) {
            CldHotSpotManager.getInstatnce().removeHotSpotGroup(type);
        } else {
            CldHotSpotManager.getInstatnce().addHotSpotGroup(type, 13, nrSearchOverlay);

        }
    }

    /**
     * A null or unknown type yields 0, because each comparison calls equals on the constant.
     */
    public static int getLimitIconId(String type) {
        int id = 0;
        if (LIMIT_CHECK.equals(type)) {
            id = LimitIcon.IMG_ID_LIMIT_CHECK;
        } else if (LIMIT_PASS.equals(type)) {
            id = LimitIcon.IMG_ID_LIMIT_PASS;
        } else if (LIMIT_ROAD.equals(type)) {
            id = LimitIcon.IMG_ID_LIMIT_ROAD;
        }

        return id;
    }

    /**
     * Sets the cursor mode to 1, then smoothly pans from the current map centre to tagEntity;
     * nothing runs when the move ends.
     */
    public static void setMapPosition(HFModeWidget target, final HPDefine.HPWPoint tagEntity) {
        CldMapApi.setMapCursorMode(1);
        HPDefine.HPWPoint curLoc = CldMapApi.getBMapCenter();
        CldModeUtils.smoothMoveMap(target, curLoc, tagEntity, true, new CldModeUtils.ISmoothMoveMapListener() {
            @Override
            public void onMoveEnd(HPDefine.HPWPoint pt) {

            }
        });
    }

    /**
     * Fills one row using either the single-line labels tv1 to tv3 or the two-line labels tv_fl1
     * to tv_fl4, chosen by how many description strings there are. p is passed to the icon lookups
     * and picks between the two multi-rule drawables.
     */
    public static void setItemLimitContent(RouLimitObject mData, HFImageWidget img1,
                                           HFLabelWidget tv1, HFLabelWidget tv2, HFLabelWidget tv3, HFLabelWidget tv_fl1, HFLabelWidget tv_fl2,
                                           HFLabelWidget tv_fl3, HFLabelWidget tv_fl4, int p) {

        if (mData == null || img1 == null || tv1 == null || tv2 == null
                || tv3 == null || tv_fl1 == null || tv_fl2 == null
                || tv_fl4 == null) {
            return;
        }


        boolean isUsable = true;
        if (mData.lstRules != null && mData.lstRules.size() > 0) {
            // leading rules that are time limits currently not in effect mark the item as unusable
            for (int i = 0; i < mData.lstRules.size(); i++) {
                // Example: rules [time limit, valid 0], [time limit, valid 0], [other] leave
                // isUsable false. If the first rule is not a time limit or has valid not 0, the
                // loop stops at once and the item stays usable.
                if (!mData.lstRules.get(i).isTimeLimit() || mData.lstRules.get(i).valid != 0) {
                    break;
                }
                isUsable = false;
            }
        }
        // Usable rows get dark grey text, unusable rows light grey.
        if (isUsable) {

            ((TextView) tv1.getObject()).setTextColor(Color.parseColor("#434343"));
            ((TextView) tv2.getObject()).setTextColor(Color.parseColor("#434343"));
            ((TextView) tv3.getObject()).setTextColor(Color.parseColor("#434343"));

            ((TextView) tv_fl1.getObject()).setTextColor(Color.parseColor("#434343"));
            ((TextView) tv_fl2.getObject()).setTextColor(Color.parseColor("#434343"));
            ((TextView) tv_fl3.getObject()).setTextColor(Color.parseColor("#434343"));
            ((TextView) tv_fl4.getObject()).setTextColor(Color.parseColor("#434343"));
        } else {

            ((TextView) tv1.getObject()).setTextColor(Color.parseColor("#a0a0a0"));
            ((TextView) tv2.getObject()).setTextColor(Color.parseColor("#a0a0a0"));
            ((TextView) tv3.getObject()).setTextColor(Color.parseColor("#a0a0a0"));

            ((TextView) tv_fl1.getObject()).setTextColor(Color.parseColor("#a0a0a0"));
            ((TextView) tv_fl2.getObject()).setTextColor(Color.parseColor("#a0a0a0"));
            ((TextView) tv_fl3.getObject()).setTextColor(Color.parseColor("#a0a0a0"));
            ((TextView) tv_fl4.getObject()).setTextColor(Color.parseColor("#a0a0a0"));
        }

        // In landscape every label is then set to white, overriding the usable and unusable
        // colours.
        if (!CldModeUtils.isPortraitScreen()) {

            ((TextView) tv1.getObject()).setTextColor(Color.parseColor("#ffffff"));
            ((TextView) tv2.getObject()).setTextColor(Color.parseColor("#ffffff"));
            ((TextView) tv3.getObject()).setTextColor(Color.parseColor("#ffffff"));

            ((TextView) tv_fl1.getObject()).setTextColor(Color.parseColor("#ffffff"));
            ((TextView) tv_fl2.getObject()).setTextColor(Color.parseColor("#ffffff"));
            ((TextView) tv_fl3.getObject()).setTextColor(Color.parseColor("#ffffff"));
            ((TextView) tv_fl4.getObject()).setTextColor(Color.parseColor("#ffffff"));
        }
        // More than one rule takes precedence over multiple time periods. Either case replaces the
        // parsed description with one fixed label, which forces the single-line layout.
        boolean isMultiRule = mData.lstRules != null && mData.lstRules.size() > 1;
        boolean isMultiLimitTime = CldLimitUtils.isMultiLimitTime(mData);
        String[] valueDesc;
        if (isMultiRule) {
            valueDesc = new String[1];
            valueDesc[0] = "多个限行";
        } else if (isMultiLimitTime) {
            valueDesc = new String[1];
            valueDesc[0] = "多时段限行";
        } else {
            valueDesc = CldLimitUtils.parseDesc(mData);
        }
        // Only a parsed description with two or more entries selects the two-line layout; entries
        // after the second are not shown.
        boolean isTwoLine = valueDesc.length > 1;
        CldModeUtils.setWidgetVisible(!isTwoLine, tv1, tv2, tv3);
        CldModeUtils.setWidgetVisible(isTwoLine, tv_fl1, tv_fl2, tv_fl3, tv_fl4);
        if (isMultiRule) {
            // Multi-rule rows use a fixed drawable chosen by p == 1; other rows get an icon from
            // getLimitIconFillterTime that also depends on isUsable.
            CldModeUtils.setWidgetDrawable(img1, p == 1 ? 49840 : 49660);
        } else {
            CldModeUtils.setWidgetDrawable(img1, CldLimitUtils.getLimitIconFillterTime(mData, p, isUsable));
        }
        if (isTwoLine) {
            tv_fl1.setText(valueDesc[0]);
            // Distance to the car is shown only when positive; zero or a negative value leaves the
            // label empty.
            tv_fl2.setText(mData.disToCar > 0 ? CldDataFromat.formateDis(mData.disToCar) : "");
            tv_fl3.setText(valueDesc[1]);
            tv_fl4.setText(mData.roadName);
        } else {
            tv1.setText(valueDesc[0]);
            tv2.setText(mData.disToCar > 0 ? CldDataFromat.formateDis(mData.disToCar) : "");
            tv3.setText(mData.roadName);
        }
    }
}
