/*
 * Backs the team-travel screens: it tracks the user's joined team, fetches members and team
 * details through the team API singleton, and fills member, destination and distance widgets on
 * either an Android RelativeLayout or HF mode widgets. Network callbacks hand results to listeners
 * or post HFModesManager messages (2321, 2050, 2051) for the active mode to redraw. Map helpers
 * frame member positions or start route planning to the team destination. One lazily created
 * instance holds the member list, the latest traffic notice and two repeating timers; the
 * countdown timer and the count field work together.
 */
package com.belbetra.cm.ui.travel.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.wifisync.CldPndAppUpgradeUtil;
import com.belbetra.cm.ui.navi.util.CldAUtil;
import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.ui.travel.mode.CldModeG6;
import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.more.CldBitmapUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.team.CldTeamMessageManager;
import com.belbetra.cm.util.team.CldTeamUtil;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.math.CldMathApi;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.team.CldBllKTeam;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.module.team.bean.CldKJoinTeam;
import com.belbetra.ols.module.team.bean.CldKTeamInfo;
import com.belbetra.ols.module.team.bean.CldKTeamMember;
import com.belbetra.ols.module.team.bean.CldKTeamMemberPos;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.utils.CldTask;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;

/**
 * Every instance member is reached through getInstance(), so the member list, notice text, counter
 * and timers are shared by all callers, while the personal layout is a static field set
 * separately.
 */
public class CldModeG5Util {

    private static CldModeG5Util mInstance;
    /**
     * Starts as an empty list and requestTeamMembers clears and refills it in place, so a
     * reference taken earlier from getTeamMembers sees later results; setmLstMembers swaps in
     * another list, and null is tolerated because the refill step checks for it.
     */
    private List<CldKTeamMember> mLstMembers = new ArrayList<CldKTeamMember>();
    /**
     * Holds the most recent traffic notice string written by the startFellowNoticeRunnable
     * callback just before message 2050 is sent, so a handler of that message reads it here.
     */
    public String fellowNotice;
    /**
     * Countdown value decremented once per tick by countDownRunnable; -1 is its starting value,
     * and the timer stops on the tick that finds it at 0.
     */
    public int count = -1;
    /**
     * A non-null value makes startFellowNoticeRunnable skip scheduling, so only one polling task
     * runs while this reference is held.
     */
    private ScheduledFuture<?> noticeTimer;
    /**
     * Cleared back to null when the countdown reaches 0, which lets a later countDownRunnable call
     * schedule a new countdown.
     */
    private ScheduledFuture<?> countDownTimer;
    /**
     * Used instead of HF widgets whenever the mode widget is named "A"; the fill methods quietly
     * return if it has not been set.
     */
    public static RelativeLayout mAPersonalLayout = null;
    public interface ICldGetTeamInfoListener {
        public void onGetTeamInfo(CldKJoinTeam teamInfo);

        public void onGetTeamMembers(CldBllKTeam.ETeamMemberDetailLevel level,
                List<CldKTeamMember> lstMember);
    }

    /**
     * Null is ignored, so once a layout is stored this method cannot clear it.
     */
    public static void setPersonalLayout(RelativeLayout layout){
        if(layout != null){
            mAPersonalLayout = layout;
        }
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static CldModeG5Util getInstance() {
        if (mInstance == null) {
            mInstance = new CldModeG5Util();
        }
        return mInstance;
    }

    private CldModeG5Util() {

    }

    public ScheduledFuture<?> getNoticeTimer() {
        return noticeTimer;
    }

    public void setNoticeTimer(ScheduledFuture<?> noticeTimer) {
        this.noticeTimer = noticeTimer;
    }

    public List<CldKTeamMember> getTeamMembers() {
        return mLstMembers;
    }

    public void setmLstMembers(List<CldKTeamMember> mLstMembers) {
        this.mLstMembers = mLstMembers;
    }

    public CldKJoinTeam getTeamInfo() {
        return CldKTeamAPI.getInstance().getMyJoinedTeam();
    }

    /**
     * Returns -1 when the user has no joined team, which callers that require a positive id treat
     * as "no team".
     */
    public int getTeamId() {
        CldKJoinTeam teamInfo = CldKTeamAPI.getInstance().getMyJoinedTeam();
        if (teamInfo == null) {
            return -1;
        }
        return teamInfo.tid;
    }

    /**
     * Order of the guards matters: a non-member gets a toast, while an invalid tid or missing
     * listener returns silently before any progress indicator changes. The tid argument only gates
     * the call; the request itself is sent with getTeamId(). Any progress already showing is
     * cancelled first, and isShowDef decides whether a new one appears.
     */
    public void requestTeamMembers(int tid, boolean isShowDef,
            final ICldGetTeamInfoListener listener) {
        if (!isJoinKTeam()) {
            ToastDialog.showToast("用户不是群成员");
            return;
        }
        if (tid <= 0 || listener == null) {
            return;
        }
        if (CldProgress.isShowProgress()) {
            CldProgress.cancelProgress();
        }
        if (isShowDef) {
            CldProgress.showProgress("正在加载...");
        }
        CldKTeamAPI.getInstance().requestTeamMembers(getTeamId(),
                CldBllKTeam.ETeamMemberDetailLevel.DETAIL_REGULAR,
                new CldBllKTeam.ICldKTeamMembersListener() {

                    @Override
                    public void onGetTeamMembers(int code,
                            List<CldKTeamMember> lstMember) {
                        // The progress indicator is cancelled on every outcome, so it never stays
                        // up after the response arrives.
                        CldProgress.cancelProgress();
                        // On success the shared list is replaced in place before the listener is
                        // told, so a listener reading getTeamMembers() sees the fresh data.
                        // Failures go to the shared error handler and never reach the listener.
                        if (code == 0) {
                            if (mLstMembers != null) {
                                mLstMembers.clear();
                                mLstMembers.addAll(lstMember);
                            }
                            listener.onGetTeamMembers(
                                    CldBllKTeam.ETeamMemberDetailLevel.DETAIL_REGULAR,
                                    lstMember);
                        } else {
                            CldUiTravel.getInstance().dealErrorMsg(code);
                            CldPndAppUpgradeUtil.trace("login.log", "login");
                        }
                    }
                });
    }

    /**
     * Without a bottom menu the full screen height is used; with one, half of it, e.g. a
     * screenRect from top 0 to bottom 480 gives 240. With no screen rectangle it falls back to
     * zoom level 2 without moving the map.
     */
    public void zoomToSpan(List<LatLng> listLoc, boolean isHaveBottomMenu) {
        HPDefine.HPLRect oRect = CldBaseGlobalvas.getInstance().screenRect;
        if (oRect != null) {
            int nViewH = (int) (oRect.bottom - oRect.top);
            if (isHaveBottomMenu) {
                zoomToSpan(listLoc, nViewH / 2);
            } else {
                zoomToSpan(listLoc, nViewH);
            }
        } else {
            CldMapApi.setZoomLevel(2);
        }

    }

    /**
     * An empty or null list sets zoom level 2. One point centres the map on it. Two or more points
     * are reduced to a bounding box passed to zoomProperScal with the view size.
     */
    public void zoomToSpan(List<LatLng> listLoc, int nViewH) {
        if (listLoc == null || listLoc.size() <= 0) {
            CldMapApi.setZoomLevel(2);
            return;
        }
        if (listLoc.size() > 1) {
            // 多个点计算范围
            HPDefine.HPLRect oRect = CldBaseGlobalvas.getInstance().screenRect;
            if (oRect != null) {
                int nViewW = (int) (oRect.right - oRect.left);
                int nScreenH = (int) (oRect.bottom - oRect.top);
                // Latitude is tracked in the X variables and longitude in the Y variables, and the
                // casts drop fractional parts. A min of 0 counts as "not set yet", so the first
                // non-null point initialises it.
                int nMinX = 0;
                int nMaxX = 0;
                int nMinY = 0;
                int nMaxY = 0;
                for (LatLng oLocation : listLoc) {
                    if (oLocation == null) {
                        continue;
                    }
                    // Trace for points (lat 100, lon 300) and (lat 150, lon 250): after the first,
                    // maxX=100, maxY=300, minX=100, minY=300; the second raises maxX to 150 and
                    // lowers minY to 250, giving zoomProperScal(250, 300, 100, 150, ...).
                    if (oLocation.latitude > nMaxX) {
                        nMaxX = (int) oLocation.latitude;
                    }

                    if (oLocation.longitude > nMaxY) {
                        nMaxY = (int) oLocation.longitude;
                    }

                    if (nMinX == 0 || oLocation.latitude < nMinX) {
                        nMinX = (int) oLocation.latitude;
                    }

                    if (nMinY == 0 || oLocation.longitude < nMinY) {
                        nMinY = (int) oLocation.longitude;
                    }
                }
                // Longitude bounds are passed before latitude bounds, and nScreenH is the full
                // screen height while nViewH is the possibly halved visible height from the
                // caller.
                CldMapApi.zoomProperScal(nMinY, nMaxY, nMinX, nMaxX, nViewW,
                        nScreenH, nViewH, true, 8);
            }
        } else {
            // 1个点直接设置地图中心
            HPDefine.HPWPoint worldPoint = new HPDefine.HPWPoint();
            LatLng oLocation = listLoc.get(0);
            // A single null entry leaves the map unchanged, since both the centre and zoom calls
            // sit inside this check.
            if (oLocation != null) {
                worldPoint.x = (long) oLocation.longitude;
                worldPoint.y = (long) oLocation.latitude;
                CldMapApi.setBMapCenter(worldPoint);
                CldMapApi.setZoomLevel(2);
            }
        }
    }

    public void zoomToSpan(List<LatLng> listLoc) {
        zoomToSpan(listLoc, false);
    }

    /**
     * 开始导航到终点
     */
    public void startKTeamNavi() {
        // Does nothing without a joined team. The team destination is wrapped as a POI with desty
        // as latitude and destx as longitude, recorded as the user-set destination, then planned
        // with CldAUtil.poiRoutePlan.
        CldKJoinTeam teamInfo = getTeamInfo();
        if (teamInfo == null) {
            return;
        }
        CldSearchSpec.CldPoiInfo poiInfo = new CldSearchSpec.CldPoiInfo();
        poiInfo.location = new LatLng(teamInfo.desty, teamInfo.destx);
        poiInfo.name = teamInfo.destname;
        poiInfo.address = teamInfo.destaddr;

        // 设置目的地点为用户选择的点
        HPRoutePlanAPI.HPRPPosition oPosition = new HPRoutePlanAPI.HPRPPosition();
        HPDefine.HPWPoint destPoint = new HPDefine.HPWPoint();
        // The world point is taken from CldModeUtils.getNaviLocation rather than straight from the
        // team coordinates, with longitude as x and latitude as y.
        LatLng latLng = CldModeUtils.getNaviLocation(poiInfo);
        destPoint.x = (long) latLng.longitude;
        destPoint.y = (long) latLng.latitude;
        oPosition.setPoint(destPoint);
        // The nearby-park flag is cleared before the new destination is stored, so this
        // destination is not treated as a parking substitute.
        CldGuideRecord.getInStance().setSetNearParkAsDest(false);
        CldGuideRecord.getInStance().setUserSetDest(oPosition);
        String dn;
        // Display name rule: an address that starts with "在" and ends with "附近" is used with its
        // first character removed, e.g. "在X附近" becomes "X附近"; any other non-empty address falls
        // back to the POI name; an empty address uses the on-map label string.
        if (!CldRouteUtil.isEmpty(poiInfo.address)) {
            dn = poiInfo.address;
            if (dn.startsWith("在") && dn.endsWith("附近")) {
                dn = dn.substring(1, dn.length());
            } else {
                dn = poiInfo.name;
            }
        } else {
            dn = CldNaviUtil.getString(R.string.mode_m1_label_lbl_onmap);
        }
        oPosition.uiName = dn;
        // The destination-is-park cache flag is set both ways here, so a value left over from an
        // earlier route is always overwritten.
        if (CldDriveRouteUtil.IsDesPoiPark(poiInfo.typeCode)) {
            CldRouteCacheUtil.setmIsDesPark(true);
        } else {
            CldRouteCacheUtil.setmIsDesPark(false);
        }
        CldAUtil.poiRoutePlan(poiInfo, 2);
    }

    /**
     * 计算成员位置到车队终点的距离
     *
     * @param team 车队信息
     * @param member 成员
     * @return 距离，无法计算时返回0
     */
    public static int calTeamDestDistance(CldKJoinTeam team,
            CldKTeamMember member) {
        // Any missing input, or a team destination with either coordinate equal to 0, gives 0,
        // which is also a valid distance; callers cannot tell "unknown" from "at destination".
        if (team == null) {
            return 0;
        }
        if (member == null) {
            return 0;
        }
        if (member.pos == null) {
            return 0;
        }
        if (team.destx == 0 || team.desty == 0) {
            return 0;
        }
        HPDefine.HPWPoint memberPoint = new HPDefine.HPWPoint();
        memberPoint.x = member.pos.x;
        memberPoint.y = member.pos.y;
        HPDefine.HPWPoint destPoint = new HPDefine.HPWPoint();
        destPoint.x = team.destx;
        destPoint.y = team.desty;
        // The member position and destination are copied into world points and measured with
        // CldMathApi.calWorldLineLen.
        return CldMathApi.calWorldLineLen(memberPoint, destPoint);
    }

    /**
     * 是否是组队导航
     */
    public static boolean isTravelRoute() {
        // True only when a joined team exists and the current route destination matches its
        // destination exactly on both coordinates; any difference, even by one unit, counts as a
        // non-team route.
        CldKJoinTeam myJoinedTeam = CldKTeamAPI.getInstance()
                .getMyJoinedTeam();
        HPDefine.HPWPoint destPoint = CldRoute.getDestination().getPoint();
        if (myJoinedTeam == null || destPoint == null) {
            return false;
        }
        if (myJoinedTeam.destx == destPoint.x
                && myJoinedTeam.desty == destPoint.y) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 请求当前组队信息
     */
    public void requestKTeamInfo(final ICldGetTeamInfoListener listener) {
        // Only a successful response (code 0) reaches the listener; any other code is dropped
        // without a message, and onGetTeamMembers is never called from here.
        if (!isJoinKTeam()) {
            return;
        }
        if (listener == null) {
            return;
        }
        CldKTeamAPI.getInstance().requestMyTeam(new CldBllKTeam.ICldKTeamInitlistener() {

            @Override
            public void onGetMyTeamInfo(int code, final CldKJoinTeam team) {
                if (code == 0) {
                    listener.onGetTeamInfo(team);
                }
            }
        });
    }

    /**
     * 是否加入车队
     */
    public static boolean isJoinKTeam() {
        // A team record whose tid is 0 counts the same as having no team.
        CldKJoinTeam myJoinedTeam = CldKTeamAPI.getInstance()
                .getMyJoinedTeam();
        if (myJoinedTeam == null) {
            return false;
        } else {
            if (myJoinedTeam.tid == 0) {
                return false;
            }
            return true;
        }

    }

    /**
     * 请求车队信息并通知界面刷新
     */
    public void updateTeamInfo() {
        // Skips the request when the user has no team or the team destination is already drawn on
        // the map, so repeated calls do not keep posting redraws.
        if (!isJoinKTeam() || CldTravelOverlayUtil.isTravelDestDrawed()) {
            return;
        }
        requestKTeamInfo(new ICldGetTeamInfoListener() {

            @Override
            public void onGetTeamInfo(CldKJoinTeam teamInfo) {
                // The team info is posted as message 2321 after an 800 delay instead of being
                // applied directly, leaving the mode that handles 2321 to refresh its views.
                HFModesManager.sendMessageDelayed(null, 2321,
                        teamInfo, null, 800);
            }

            @Override
            public void onGetTeamMembers(CldBllKTeam.ETeamMemberDetailLevel level,
                    List<CldKTeamMember> lstMember) {
            }
        });
    }

    /**
     * 更新成员属性
     */
    private void autoSetItemText(CldKTeamMember member, CldKJoinTeam teamInfo,
                                 HFModeWidget widget) {
        if (member == null || teamInfo == null || widget == null) {
            return;
        }
        String strName = member.nickName;
        CldKTeamMemberPos pos = member.pos;
        boolean isHaveDest = true;
        // Mirrors the checks in calTeamDestDistance, so the distance line is shown only when that
        // method can return a real value.
        if (teamInfo.destx == 0 || teamInfo.desty == 0 || pos == null) {
            isHaveDest = false;
        } else {
            isHaveDest = true;
        }
        boolean isShowCar = true;
        // Showing the car line only needs one of the two vehicle fields, so the text built later
        // may be the type alone.
        if (member.userInfo == null || (TextUtils.isEmpty(member.userInfo.customVehicleNum) && TextUtils
                    .isEmpty(member.userInfo.customVehicleType))) {
            isShowCar = false;
        } else {
            isShowCar = true;
        }
        if(widget.getName().equals("A")){
            if(null == mAPersonalLayout){
                return;
            }
            CustomTextView tvName = (CustomTextView)mAPersonalLayout.findViewById(R.id.tv_personal_name);
            CustomTextView tvDistance = (CustomTextView)mAPersonalLayout.findViewById(R.id.tv_personal_distance);
            CustomTextView tvCar = (CustomTextView)mAPersonalLayout.findViewById(R.id.tv_personal_car);
            if (isHaveDest && isShowCar) {
                tvName.setVisibility(View.VISIBLE);
                tvDistance.setVisibility(View.VISIBLE);
                tvCar.setVisibility(View.VISIBLE);
                tvName.setText(strName);
                String strDistence = "距目的地: "
                        + CldDataFromat.formateDis(calTeamDestDistance(teamInfo, member));
                tvDistance.setText(strDistence);
                // Vehicle text is the number, three spaces and the type, e.g. "A123" and "Sedan"
                // give "A123   Sedan"; without a number it is just the type.
                String car = "";
                if (!TextUtils.isEmpty(member.userInfo.customVehicleNum)) {
                    car = member.userInfo.customVehicleNum + "   "
                            + member.userInfo.customVehicleType;
                } else {
                    car = member.userInfo.customVehicleType;
                }
                tvCar.setText(car);
            } else if (!isHaveDest && isShowCar) {
                tvName.setVisibility(View.VISIBLE);
                tvDistance.setVisibility(View.GONE);
                tvCar.setVisibility(View.VISIBLE);
                tvName.setText(strName);
                String car = "";
                if (!TextUtils.isEmpty(member.userInfo.customVehicleNum)) {
                    car = member.userInfo.customVehicleNum + "   "
                            + member.userInfo.customVehicleType;
                } else {
                    car = member.userInfo.customVehicleType;
                }
                tvCar.setText(car);
            } else if (isHaveDest && !isShowCar) {
                tvName.setVisibility(View.VISIBLE);
                tvDistance.setVisibility(View.VISIBLE);
                tvCar.setVisibility(View.GONE);
                tvName.setText(strName);
                String distanceStr = "距目的地: "
                        + CldDataFromat.formateDis(calTeamDestDistance(teamInfo, member));
                tvDistance.setText(distanceStr);
            } else if (!isHaveDest && !isShowCar) {
                tvName.setVisibility(View.VISIBLE);
                tvDistance.setVisibility(View.GONE);
                tvCar.setVisibility(View.GONE);
                tvName.setText(strName);
            }
            // The whole personal layout is made visible here for widget "A", so showLayPersonal
            // does not do it on this path.
            mAPersonalLayout.setVisibility(View.VISIBLE);
        }else{
            // Returns without changes if the layer is missing; the label lookups after it are not
            // null-checked.
            HFLayerWidget layer = CldModeUtils.findLayerByName(widget, "layPersonal");
            if (layer == null) {
                return;
            }
            HFLabelWidget lblName3 = (HFLabelWidget) CldModeUtils.findWidgetByName(layer,
                    "lblNickname");
            HFLabelWidget lblDistance2 = (HFLabelWidget) CldModeUtils.findWidgetByName(layer,
                    "lblDistance7");
            HFLabelWidget lblLicensePlate = (HFLabelWidget) CldModeUtils.findWidgetByName(
                    layer, "lblLicensePlate");
            HFLabelWidget lblNickname4 = (HFLabelWidget) CldModeUtils.findWidgetByName(layer,
                    "lblNickname1");
            HFLabelWidget lblNickname5 = (HFLabelWidget) CldModeUtils.findWidgetByName(layer,
                    "lblNickname2");
            HFLabelWidget lblDistance3 = (HFLabelWidget) CldModeUtils.findWidgetByName(layer,
                    "lblDistance1");
            // Only the both-lines case uses lblNickname, lblDistance7 and lblLicensePlate. The two
            // single-extra-line cases share lblNickname2 and lblDistance1, writing either the car
            // text or the distance into lblDistance1, and the name-only case uses lblNickname1.
            // Every branch hides all labels it does not use.
            if (isHaveDest && isShowCar) {
                lblName3.setVisible(true);
                lblDistance2.setVisible(true);
                lblLicensePlate.setVisible(true);
                lblNickname4.setVisible(false);
                lblDistance3.setVisible(false);
                lblNickname5.setVisible(false);
                lblName3.setText(strName);
                String distance = "距目的地: "
                        + CldDataFromat.formateDis(calTeamDestDistance(teamInfo, member));
                lblDistance2.setText(distance);
                String car = "";
                if (!TextUtils.isEmpty(member.userInfo.customVehicleNum)) {
                    car = member.userInfo.customVehicleNum + "   "
                            + member.userInfo.customVehicleType;
                } else {
                    car = member.userInfo.customVehicleType;
                }
                lblLicensePlate.setText(car);
            } else if (!isHaveDest && isShowCar) {
                lblName3.setVisible(false);
                lblDistance2.setVisible(false);
                lblLicensePlate.setVisible(false);
                lblNickname5.setVisible(true);
                lblDistance3.setVisible(true);
                lblNickname4.setVisible(false);

                lblNickname5.setText(strName);
                String car = "";
                if (!TextUtils.isEmpty(member.userInfo.customVehicleNum)) {
                    car = member.userInfo.customVehicleNum + "   "
                            + member.userInfo.customVehicleType;
                } else {
                    car = member.userInfo.customVehicleType;
                }
                lblDistance3.setText(car);
            } else if (isHaveDest && !isShowCar) {
                lblName3.setVisible(false);
                lblDistance2.setVisible(false);
                lblLicensePlate.setVisible(false);
                lblNickname5.setVisible(true);
                lblDistance3.setVisible(true);
                lblNickname4.setVisible(false);
                lblNickname5.setText(strName);
                String distance = "距目的地: "
                        + CldDataFromat.formateDis(calTeamDestDistance(teamInfo, member));
                lblDistance3.setText(distance);
            } else if (!isHaveDest && !isShowCar) {
                lblName3.setVisible(false);
                lblDistance2.setVisible(false);
                lblLicensePlate.setVisible(false);
                lblNickname5.setVisible(false);
                lblDistance3.setVisible(false);
                lblNickname4.setVisible(true);
                lblNickname4.setText(strName);
            }
        }
    }

    /**
     * 显示目的地信息
     */
    public void showLayDest(HFModeWidget widget) {
        // Fills the "layPOI3" layer with the team destination name and a line made of the distance
        // from the current location, two spaces and the destination address, then shows the layer.
        // The layer and labels are used without null checks.
        if (widget == null) {
            return;
        }
        CldKJoinTeam teamInfo = getTeamInfo();
        if (teamInfo == null) {
            return;
        }
        HFLayerWidget layer = CldModeUtils.findLayerByName(widget, "layPOI3");
        HFLabelWidget lblName = (HFLabelWidget) CldModeUtils.findWidgetByName(layer,
                "lblName2");
        HFLabelWidget lblDistance = (HFLabelWidget) CldModeUtils.findWidgetByName(layer,
                "lblPoiArea1");
        lblName.setText(teamInfo.destname);
        lblDistance.setText(CldModeUtils.getDistanceByLoc(teamInfo.destx,
                teamInfo.desty, false)
                + "  " + teamInfo.destaddr);
        layer.setVisible(true);
    }

    /**
     * 显示成员底部信息
     */
    private void showLayPersonal(HFModeWidget widget,
            CldKTeamMember teamMem) {
        // Sets the member photo and then delegates text and visibility to autoSetItemText with the
        // current team info. Widget "A" writes into the stored Android layout; other widgets use
        // the "layPersonal" layer, which is made visible here after filling.
        if (widget == null || teamMem == null) {
            return;
        }
        if(widget.getName().equals("A")){
            if(null == mAPersonalLayout){
                return;
            }
            final ImageView typeImage = (ImageView)mAPersonalLayout.findViewById(R.id.image_personal_type); 
            if (teamMem.userInfo != null
                    && !TextUtils.isEmpty(teamMem.userInfo.photoUrl)) {
                // The photo arrives asynchronously and is cropped to a circle before being set;
                // errors and null bitmaps leave the image as it was, so a previous member's photo
                // can remain until a new one loads.
                CldHttpClient.getImage(teamMem.userInfo.photoUrl,
                        new CldResponse.ICldResponse<Bitmap>() {

                            @Override
                            public void onResponse(final Bitmap t) {
                                if (t != null) {
                                    Bitmap circleBitmap = CldBitmapUtil
                                            .getCircleBitmap(t);
                                    typeImage
                                            .setImageBitmap(circleBitmap);
                                }
                            }

                            @Override
                            public void onGetReqKey(String key) {
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }

                        });
            } else {
                // Without a photo URL a fixed HFDynamicDrawable (id 52700) is shown at once.
                typeImage.setImageDrawable(new HFDynamicDrawable(null,
                        52700, false, null));
            }

            autoSetItemText(teamMem, getTeamInfo(), widget);
        }else{
            HFLayerWidget layer = CldModeUtils.findLayerByName(widget, "layPersonal");
            final HFImageWidget imgPhoto = (HFImageWidget) CldModeUtils
                    .findWidgetByName(layer, "imgHeadPortrait");

           
            if (teamMem.userInfo != null
                    && !TextUtils.isEmpty(teamMem.userInfo.photoUrl)) {
                CldHttpClient.getImage(teamMem.userInfo.photoUrl,
                        new CldResponse.ICldResponse<Bitmap>() {

                            @Override
                            public void onResponse(final Bitmap t) {
                                if (t != null) {
                                    Bitmap circleBitmap = CldBitmapUtil
                                            .getCircleBitmap(t);
                                    imgPhoto.setImageDrawable(new BitmapDrawable(
                                            circleBitmap));
                                }
                            }

                            @Override
                            public void onGetReqKey(String key) {
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }

                        });
            } else {
                imgPhoto.setImageDrawable(new HFDynamicDrawable(null,
                        52700, false, null));
            }

            autoSetItemText(teamMem, getTeamInfo(), widget);
            layer.setVisible(true);
        }
    }

    /**
     * One tapped overlay opens that member's details from its "member_obj" bundle entry and
     * focuses the overlay; several overlapping overlays open the CldModeG6 list mode with "from"
     * set to 2; an empty list does nothing.
     */
    public void dealClickMemberOverlays(HFModeWidget widget,
            List<Overlay> lstOverlays) {
        if (widget == null || lstOverlays == null) {
            return;
        }
        if (lstOverlays.size() == 1) {
            Overlay oc = lstOverlays.get(0);
            Bundle bundle = oc.getBundle();
            CldKTeamMember member = bundle.getParcelable("member_obj");
            showLayPersonal(widget, member);
            CldTravelOverlayUtil.setTeamOverlayFocus(oc);
        } else if (lstOverlays.size() > 1) {
            Intent param = new Intent();
            param.putExtra("from", 2);
            HFModesManager.addMode(param, CldModeG6.class);
        }
    }

    /**
     * 加入车队结果回调
     */
    public interface ICldJoinTeamListener {
        public void onSuccess(CldKTeamInfo info);

        public void onFail(int errorCode);
    }

    /**
     * A null listener or a failed network check returns before any progress indicator is shown.
     */
    public void clickJoinTeam(int nTeamId, final ICldJoinTeamListener listener) {
        if (listener == null) {
            return;
        }
        if (!CldModeUtils.checkNet()) {
            return;
        }
        CldProgress.showProgress("正在加载...");
        CldKTeamAPI.getInstance().requestTeamInfo(nTeamId,
                new CldBllKTeam.ICldKGetTeamInfoListener() {

                    @Override
                    public void onGetTeamInfo(int code, CldKTeamInfo info) {
                        CldProgress.cancelProgress();
                        // A full team gets a toast rather than a callback: with limituser 10,
                        // usercount 9 calls onSuccess, while 10 only toasts. Code 1020 is the only
                        // failure passed to onFail; all other codes go to the shared error
                        // handler.
                        if (code == 0) {
                            if (info.usercount < info.limituser) {
                                listener.onSuccess(info);
                            } else {
                                ToastDialog.showToast(
                                        HFModesManager.getContext(), "车队人数已达上限");
                            }
                        } else if (code == 1020) {

                            listener.onFail(code);
                        } else {
                            CldUiTravel.getInstance().dealErrorMsg(code);
                            CldPndAppUpgradeUtil.trace("login.log", "login");
                        }
                    }
                });
    }

    /**
     * 设置目的地
     */
    public void updateTeamDest(String fullAdd, String name, int x, int y) {
        // The callback cancels the progress indicator on every outcome even though this method
        // never shows one. On success it toasts and posts message 2321 with the team info read at
        // that moment.
        CldTravelUtil.getInstance().updateTeamDes(name, x, y, fullAdd,
                new ICldResultListener() {

                    @Override
                    public void onGetResult(int code) {
                        CldProgress.cancelProgress();
                        if (code == 0) {
                            ToastDialog.showToast("设置成功");
                            HFModesManager.sendMessage(null, 2321,
                                    getTeamInfo(), null);
                        } else {
                            CldUiTravel.getInstance().dealErrorMsg(code);
                            CldPndAppUpgradeUtil.trace("login.log", "login");
                        }
                    }
                });
    }

    /**
     * Handles waiting in-team messages first, then messages from outside the team.
     */
    public void checkTeamMsg() {
        // 检查车队内消息
        CldTeamUtil.handleOnWaitTeamInnerMsg();

        // 检查车队外的消息
        CldTeamMessageManager msgManager = CldTeamMessageManager.getInstance();
        msgManager.handleOnWaitTeamOutterMsg();
    }

    /**
     * 定时获取车队路况消息
     */
    public void startFellowNoticeRunnable() {
        // Polls the traffic notice for the joined team, using -1 when there is none, on a
        // repeating task given 0 and 30 * 1000; successful results are stored in fellowNotice and
        // announced with message 2050, failures are dropped.
        if (null == noticeTimer) {
            noticeTimer = CldTask.schedule(new TimerTask() {

                @Override
                public void run() {
                    int tId = CldKTeamAPI.getInstance().getMyJoinedTeam() != null ? CldKTeamAPI
                            .getInstance().getMyJoinedTeam().tid : -1;
                    CldKTeamAPI.getInstance().getTrafficEventMsg(tId,
                            new CldKTeamAPI.ICldTrafficEventMsg() {

                                @Override
                                public void onGetResult(int code, String notice) {
                                    if (code == 0) {
                                        fellowNotice = notice;
                                        HFModesManager.sendMessage(null,
                                                2050, null, null);
                                    }
                                }
                            });

                }
            }, 0, 30 * 1000);
        }
    }

    /**
     * Each tick runs on the UI thread of the current context, which must be a FragmentActivity for
     * the cast to succeed. With count 3, ticks leave 2, 1 and 0, each posting 2051; the next tick
     * finds 0, cancels and clears the timer, and still decrements to -1 and posts 2051 once more.
     */
    public void countDownRunnable() {
        if (null == countDownTimer) {
            countDownTimer = CldTask.schedule(new TimerTask() {

                @Override
                public void run() {
                    ((FragmentActivity) HFModesManager.getContext())
                            .runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // count is read through getInstance() rather than this, which
                                    // is the same object because the instance is a singleton.
                                    if (CldModeG5Util.getInstance().count == 0 && null != countDownTimer) {
                                        countDownTimer.cancel(false);
                                        countDownTimer = null;
                                    }
                                    CldModeG5Util.getInstance().count--;
                                    HFModesManager.sendMessage(null,
                                            2051,
                                            null, null);
                                }
                            });
                }
            }, 0, 1 * 1000);
        }
    }
}
