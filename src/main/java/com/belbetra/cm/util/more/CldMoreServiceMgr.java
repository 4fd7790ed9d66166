/*
 * Static click handlers for the "more services" entries. Each gathers what its target needs
 * (current position, the user's photo URL or a server switch) and then opens a page in
 * CldModeUtils' web-browse mode or creates a native mode. clickCZB and clickNoStop both convert
 * the CLD location to GCJ before passing longitude and latitude to the URL builders. clickAkeyCall
 * opens nothing unless its service switch is on and the network is connected. MoreServiceType
 * holds the numeric service categories 1 to 5.
 */
package com.belbetra.cm.util.more;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.callnavi.mode.CldModeC1;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.location.inner.CldLocationGps;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.module.pub.CldKCommonAPI;

/**
 * 更多服务相关信息类
 */
public class CldMoreServiceMgr {
    /**更多服务类别*/
    public static class MoreServiceType {
        /**一键呼叫 */
        public static final int SERVICE_AKEYCALL     = 1;
        /**车险 */
        public static final int SERVICE_CARINSURE    = 2;
        /**违章查询 */
        public static final int SERVICE_VIOLATION    = 3;
        /**行车服务 */
        public static final int SERVICE_DRIVESERVICE = 4;
        public static final int SERVICE_CAREVALATE = 5;
    }

    /**
     * 点击车主邦事件
     */
    public static void clickCZB() {
        // 获取经纬度
        LatLng latLng = CldCoordUtil.cldToGCJ(CldModeUtils.getLocPosition()
                .getPoint());
        // 获取URL
        String url = CldKCommonAPI.getInstance().getCZBURL(latLng.longitude,
                latLng.latitude);
        // 跳转车主邦主页面
        CldModeUtils.enterCldModeWebBrowse(HFModesManager.getCurrentContext(),
                url, "车主邦");
    }

    /**
     * 点击不停车事件
     */
    public static void clickNoStop() {
        // Starts from the GCJ-converted position. A valid GPS fix then replaces it with the GPS
        // position, converted the same way, so the URL always receives GCJ coordinates.
        double latitude;
        double longitude;
        // 获取经纬度
        LatLng latLng = CldCoordUtil.cldToGCJ(CldModeUtils.getLocPosition()
                .getPoint());
        longitude = latLng.longitude;
        latitude = latLng.latitude;
        if (CldLocator.isGpsValid()) {
            // Latitude is passed before longitude here, the reverse of the order the URL builders
            // take.
            latLng = CldCoordUtil.cldToGCJ(CldCoordUtil.wgs84ToCLD(
                    CldLocationGps.getLatitude(), CldLocationGps.getLongtitude(), 50));
            longitude = latLng.longitude;
            latitude = latLng.latitude;
        }
        // 获取当前用户头像地址
        String userPhotoUrl = CldKAccountUtil.getInstance().getUserPhotoUrl();
        // 获取URL
        String url = CldKCommonAPI.getInstance().getNoStopCarURL(longitude,
                latitude, userPhotoUrl);
        // 跳转不停车服务页面
        CldModeUtils.enterCldModeWebBrowse(HFModesManager.getCurrentContext(),
                url, "不停车服务");
    }

    /**
     * 点击一键呼叫事件
     */
    public static void clickAkeyCall() {
        // 获取一键呼叫服务开关
        int ret = CldKConfigAPI.getInstance().getSvrSwitch(1006);
        // Only a return of exactly 0 counts as off; any other value, including a negative one,
        // goes on to the network check.
        if (ret == 0) {
            // 如果开关关闭，提醒“敬请期待”
            CldModeUtils.showToast(R.string.common_coming_soon);
        } else {
            // 首先判断网络状况
            if (!CldNaviUtil.isNetConnected()) {
                CldModeUtils.showToast(R.string.common_network_abnormal);
                // Stops after the toast so no mode is created while offline.
                return;
            }
            // 进入一键呼叫界面
            HFModesManager.createMode(CldModeC1.class);
        }
    }
}
