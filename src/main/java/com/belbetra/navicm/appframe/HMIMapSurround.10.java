package com.belbetra.navicm.appframe;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.emode.EngineeringModeUtil;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.notice.CldSimpleTips;
import com.belbetra.ols.api.CldKAccountAPI;
import com.belbetra.ols.api.CldKRtinforAPI;
import com.belbetra.utils.Digit2Cnchars;
import hmi.packages.HPDefine;
import hmi.packages.HPGraphicAPI;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

public class HMIMapSurround {
    private static boolean isPlaningRoute = false;   //是否正在规划路线。

    private static boolean isReplaningRoute = false;//是否正在重新规划路线。

    public static int currentCityId = 0;  //当前路况所在城市id

    public static void drawPhoneInfo(HPSysEnv sysEnv, int hVSN) {
        boolean isShowPhoneInfo = EngineeringModeUtil.ismIsShowPhoneInfo();

        // Drawn only when the engineering-mode flag is on and map updates are not cancelled.
        if (!isShowPhoneInfo || HFMapWidget.isCancelUpdate()) {
            return;
        }

        HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();

        long duid = CldKAccountAPI.getInstance().getDuid();
        long kuid = CldKAccountAPI.getInstance().getKuidLogin();

        int lDestTextX = 30;
        int lDestTextY = 800;

        HPDefine.HPIRect iRect = new HPDefine.HPIRect();
        iRect.setLeft(lDestTextX);
        iRect.setTop(lDestTextY);
        iRect.setRight(630);
        iRect.setBottom(850);

        HFModeWidget mode = HFModesManager.getCurrentMode();

        float xScale = mode.getXScaleFactor();
        float yScale = mode.getYScaleFactor();
        // Text size follows the smaller scale factor. Example: x 1.5 and y 1.2 give (int)(28 *
        // 1.2) = 33. The rectangle itself is not scaled.
        float scale = xScale > yScale ? yScale : xScale;
        int textSize = (int) (28 * (scale));

        pGrAPI.drawTextW(hVSN, "设备id:" + duid, iRect, 524428, 0, textSize, 0);

        // The second line starts half a text height below the first box. At scale 1 this puts the
        // top at 850 + 14 = 864 and the bottom at 914.
        iRect.setTop(iRect.getBottom() + textSize / 2);
        iRect.setBottom(iRect.getTop() + 50);
        pGrAPI.drawTextW(hVSN, "用户id:" + kuid, iRect, 524428, 0, textSize, 0);
    }

    public static void drawDebugFont(HPSysEnv sysEnv, int hVSN) {
        boolean isShowPhoneInfo = CldLog.isLogOpen();

        // Shown only while logging is open.
        if (!isShowPhoneInfo || HFMapWidget.isCancelUpdate()) {
            return;
        }

        HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();

        int lDestTextX = 200;
        int lDestTextY = 825;

        HPDefine.HPIRect iRect = new HPDefine.HPIRect();
        iRect.setLeft(lDestTextX);
        iRect.setTop(lDestTextY);
        iRect.setRight(800);
        iRect.setBottom(875);

        HFModeWidget mode = HFModesManager.getCurrentMode();
        // With no current mode the text is drawn at scale 1, that is size 32.
        float xScale = 1;
        float yScale = 1;
        if (mode != null) {
            xScale = mode.getXScaleFactor();
            yScale = mode.getYScaleFactor();
        }

        float scale = xScale > yScale ? yScale : xScale;
        int textSize = (int) (32 * (scale));
        String debugTip = "调试版本，仅供内部验证！";

        pGrAPI.drawTextW(hVSN, debugTip, iRect, 524428, 0, textSize, 0
        );
    }

    public static boolean isPlaningRoute() {
        return isPlaningRoute;
    }


    public static void setPlaningRoute(boolean isPlaningRoute) {
        HMIMapSurround.isPlaningRoute = isPlaningRoute;
    }


    public static boolean isReplaningRoute() {
        return isReplaningRoute;
    }


    public static void setReplaningRoute(boolean isReplaningRoute) {
        HMIMapSurround.isReplaningRoute = isReplaningRoute;
    }


    /**
     * 语音播放服务区。
     *
     * @param positon         服务区位置
     * @param in_pGDInfo      引导信息
     * @param out_ptSAPinInfo 服务区信息
     */
    private static void playServiceAre(int positon, HPGuidanceAPI.HPGDInfo in_pGDInfo, HPGuidanceAPI.HPGDPinInfo[] out_ptSAPinInfo) {

        String distance = null;
        String loadName = null;

        String next_arr_distance = null;
        String next_arr_loadName = "";

        // Position 1 maps to pin 2, 2 to pin 1 and 3 to pin 0. Any other position keeps index 0.
        int index = 0;

        if (1 == positon) {
            index = 2;
        } else if (2 == positon) {
            index = 1;
        } else if (3 == positon) {
            index = 0;
        }

        String dis = NaviAppUtil.meterDisToString(in_pGDInfo.getJv().getPinInfo(index).getRemLength(), true, true);
        distance = Digit2Cnchars.numberIncStrToChinese(dis);

        // A pin's second name is joined with ";" whenever it is non-null. Service-area entries
        // below are joined only when it is non-empty.
        if (in_pGDInfo.getJv().getPinInfo(index).getName2() != null) {
            loadName = in_pGDInfo.getJv().getPinInfo(index).getName1() + ";" + in_pGDInfo.getJv().getPinInfo(index).getName2();
        } else {
            loadName = in_pGDInfo.getJv().getPinInfo(index).getName1();
        }

        // The second part of the prompt uses the nearest later pin whose type is 1. Without one it
        // falls back to the first service-area entry, so out_ptSAPinInfo must hold at least one
        // element.
        if (index == 0 && in_pGDInfo.getJv().getNumber() > 1) {
            if (1 == in_pGDInfo.getJv().getPinInfo(1).getHWGPType()) {
                if (in_pGDInfo.getJv().getPinInfo(1).getName2() != null) {
                    next_arr_loadName = in_pGDInfo.getJv().getPinInfo(1).getName1() + ";" + in_pGDInfo.getJv().getPinInfo(1).getName2();
                } else {
                    next_arr_loadName = in_pGDInfo.getJv().getPinInfo(1).getName1();
                }

                next_arr_distance = NaviAppUtil.meterDisToString(in_pGDInfo.getJv().getPinInfo(1).getRemLength(), true, true);
                next_arr_distance = Digit2Cnchars.numberIncStrToChinese(next_arr_distance);
            } else if ((in_pGDInfo.getJv().getNumber() > 2)) {
                if (1 == in_pGDInfo.getJv().getPinInfo(2).getHWGPType()) {
                    if (in_pGDInfo.getJv().getPinInfo(2).getName2() != null) {
                        next_arr_loadName = in_pGDInfo.getJv().getPinInfo(2).getName1() + ";" + in_pGDInfo.getJv().getPinInfo(2).getName2();
                    } else {
                        next_arr_loadName = in_pGDInfo.getJv().getPinInfo(2).getName1();
                    }
                    next_arr_distance = NaviAppUtil.meterDisToString(in_pGDInfo.getJv().getPinInfo(2).getRemLength(), true, true);
                    next_arr_distance = Digit2Cnchars.numberIncStrToChinese(next_arr_distance);
                } else {
                    next_arr_distance = Digit2Cnchars.numberIncStrToChinese(NaviAppUtil.meterDisToString(
                            out_ptSAPinInfo[0].getRemLength(), true, true));
                    if (!TextUtils.isEmpty(out_ptSAPinInfo[0].getName2())) {
                        next_arr_loadName = out_ptSAPinInfo[0].getName1() + ";" + out_ptSAPinInfo[0].getName2();
                    } else {
                        next_arr_loadName = out_ptSAPinInfo[0].getName1();
                    }
                }
            } else {
                //如果下下一个引导点并不是导航点，那就取服务区提示信息
                next_arr_distance = Digit2Cnchars.numberIncStrToChinese(NaviAppUtil.meterDisToString(
                        out_ptSAPinInfo[0].getRemLength(), true, true));
                if (!TextUtils.isEmpty(out_ptSAPinInfo[0].getName2())) {
                    next_arr_loadName = out_ptSAPinInfo[0].getName1() + ";" + out_ptSAPinInfo[0].getName2();
                } else {
                    next_arr_loadName = out_ptSAPinInfo[0].getName1();
                }
            }
        } else if ((1 == index && in_pGDInfo.getJv().getNumber() > 2)) {
            if (1 == in_pGDInfo.getJv().getPinInfo(2).getHWGPType()) {
                if (in_pGDInfo.getJv().getPinInfo(2).getName2() != null) {
                    next_arr_loadName = in_pGDInfo.getJv().getPinInfo(2).getName1() + ";" + in_pGDInfo.getJv().getPinInfo(2).getName2();
                } else {
                    next_arr_loadName = in_pGDInfo.getJv().getPinInfo(2).getName1();
                }
                next_arr_distance = NaviAppUtil.meterDisToString(in_pGDInfo.getJv().getPinInfo(2).getRemLength(), true, true);
                next_arr_distance = Digit2Cnchars.numberIncStrToChinese(next_arr_distance);
            } else {
                next_arr_distance = Digit2Cnchars.numberIncStrToChinese(NaviAppUtil.meterDisToString(
                        out_ptSAPinInfo[0].getRemLength(), true, true));
                if (!TextUtils.isEmpty(out_ptSAPinInfo[0].getName2())) {
                    next_arr_loadName = out_ptSAPinInfo[0].getName1() + ";" + out_ptSAPinInfo[0].getName2();
                } else {
                    next_arr_loadName = out_ptSAPinInfo[0].getName1();
                }
            }
        } else {
            next_arr_distance = Digit2Cnchars.numberIncStrToChinese(NaviAppUtil.meterDisToString(
                    out_ptSAPinInfo[0].getRemLength(), true, true));
            if (!TextUtils.isEmpty(out_ptSAPinInfo[0].getName2())) {
                next_arr_loadName = out_ptSAPinInfo[0].getName1() + ";" + out_ptSAPinInfo[0].getName2();
            } else {
                next_arr_loadName = out_ptSAPinInfo[0].getName1();
            }

        }

        // Built as "<distance>后[W]<name>[W]<next distance>后[W]<next name>". Each half is left out
        // when its distance or name is null.
        String voiceTxt = (distance != null && loadName != null) ?
                distance + "后[W]" + loadName + "[W]" : "";
        voiceTxt += (next_arr_distance != null && next_arr_loadName != null) ?
                next_arr_distance + "后[W]" + next_arr_loadName : "";

        HMIModeUtils.voicePlay(new String[]{voiceTxt}, 1, 10);
    }

    /**
     * 特殊市级单位(单位自治区直辖县级行政区划)
     * @param in_iDistrictID 行政区域ID
     * @return true:特殊市级单位,   false:不是
     */
    public static boolean isSpecialDistrict(int in_iDistrictID) {
        // True only for these six IDs.
        if ((10000 == in_iDistrictID) || (20000 == in_iDistrictID) || (30000 == in_iDistrictID)
                || (40000 == in_iDistrictID) || (852000 == in_iDistrictID) || (853000 == in_iDistrictID)) {
            return true;
        }
        return false;
    }

    /**
     * 根据区划ID获取当前所在市区县信息
     *
     * @param in_iDistrictID 行政区域id
     * @param level         市区县 2/3/4
     * @return  Object[0]:districtId(Integer);
     *          Object[1]:districtName(String);
     *          Object[2]:shortName(String);
     */
    public static Object[] getDistrictInfos(int in_iDistrictID, int level){
        Object[] mObjects = new Object[3];
        HPPOISearchAPI.HPPSDistrictInfo out_pDistrictInfo = new HPPOISearchAPI.HPPSDistrictInfo();
        HPPOISearchAPI pPoiSearch = NaviAppCtx.getHPSysEnv().getPOISearchAPI();
        int iDistrictID = in_iDistrictID;
        // Each pass looks up one ID and either returns or moves to its parent, so at most five
        // lookups are made. A failed lookup leaves the ID unchanged and the same ID is tried
        // again. Example: a level-4 ID with level 2 takes three lookups (4, then 3, then 2).
        for (int i = 0; i < 5; i++) {
            int res = pPoiSearch.getDistrictInfo(iDistrictID, out_pDistrictInfo, null);
            if (0 == res) {
                int levelFlag = out_pDistrictInfo.getLevelFlag();
                int parentId = (int) out_pDistrictInfo.getParentID();
                // Level flags fall as the walk climbs to parents. A flag below the requested level
                // means the level was skipped, so null is returned rather than going on.
                if (levelFlag < level) {
                    return null;
                } else if (levelFlag == level) {
                    // For city level, a parent in the special list is reported in place of the ID
                    // itself. The short name still comes from the district that matched.
                    if (2 == level) {
                        if (isSpecialDistrict(parentId)) {
                            iDistrictID = parentId;
                        }
                    }
                    mObjects[0] = iDistrictID;
                    String cityDistricNname = HMIModeUtils.getDistrictName(NaviAppCtx.getHPSysEnv(), iDistrictID);
                    mObjects[1] = cityDistricNname;
                    mObjects[2] = out_pDistrictInfo.getShortName();
                    return mObjects;
                }
                iDistrictID = parentId;
            }
        }
        return null;
    }

    public static void drawBubble(HPSysEnv sysEnv, int hVSN) {
        HPDefine.HPWPoint bubblePoint;
        long hPoiX = 0;
        long hPoiY = 0;

        HFModeWidget mode = HFModesManager.getCurrentMode();
        if (mode != null) {
            bubblePoint = HMIModeUtils.getBubblePoint();
            if (mode != null && !TextUtils.isEmpty(mode.getName())) {
                // The bubble is drawn only in the modes named B2 and B3.
                if(!mode.getName().equals("B2") && !mode.getName().equals("B3")) {
                    return;
                }
                if (null != bubblePoint) {
                    hPoiX = bubblePoint.getX();
                    hPoiY = bubblePoint.getY();
                }
            }

            // A world point of (0, 0) counts as no bubble, including when no bubble point was
            // returned.
            if (hPoiX == 0 && hPoiY == 0) {
                return;
            }

            float scaleFactor = Math.min(mode.getXScaleFactor(), mode.getYScaleFactor());
            int imageID = 4338000;

            Drawable drawable = HFModesManager.getDrawable(43380);
            HPDefine.HPPoint hPoint = HMIModeUtils.convertWorld2Srceen(hPoiX, hPoiY);

            if (hPoint == null) {
                return;
            }

            // The choice uses the smaller factor, but scaling applies both factors. Example: x 1.5
            // and y 1.2 give a minimum of 1.2, so the image is drawn scaled 1.5 by 1.2. A minimum
            // between 0.9 and 1.0 draws unscaled.
            if (scaleFactor > 1.0 || scaleFactor < 0.9) {
                Matrix matirx = new Matrix();
                matirx.postScale(mode.getXScaleFactor(), mode.getYScaleFactor());

                HMIMapSurround.drawScalePng(
                        imageID, sysEnv, drawable,
                        matirx,
                        hPoint.getX(), hPoint.getY(),
                        512,
                        hVSN,
                        0,
                        0);
            } else {
                drawPng(sysEnv, imageID,
                        hPoint.getX(), hPoint.getY(),
                        512,
                        hVSN,
                        0,
                        0);

            }
        }
    }

    /**
     * 播放路况所在城市改变的语音。
     * @param isDistricteExsit  区域是否存在
     * @param districtName   区域名称
     * @param contentStr_    具体的路况信息
     * @param cityID         城市id
     */
    public static void playRoadEventCityChange(boolean isDistricteExsit, String districtName,
                                               String contentStr_, int cityID) {

        boolean isExist;
        //是否存在
        isExist = isExistRoadEventCurrentDistrict(cityID);

        if (cityID != currentCityId) {
            HFModeWidget mode = HFModesManager.getCurrentMode();

            // The offline-map tip is updated only in mode A1 and only when the district exists.
            // The mode is cast to BaseHFModeFragment there.
            if (null != mode && "A1".equals(mode.getName())) {
                if (isDistricteExsit) {
                    CldSimpleTips.CldOffLineMapTip.getInstance().setCurParentDistrictId(cityID);
                    CldSimpleTips.CldOffLineMapTip.getInstance().setCurParentDistrictName(districtName);
                    CldSimpleTips.CldOffLineMapTip.getInstance().updateOfflineMapTip((BaseHFModeFragment) mode);
                }
            }
        }

        // The checks below compare against the previous city, so currentCityId must be updated
        // only after them, at the end.
        String contentStr = contentStr_;
        InitializationBeansKey initializationBeansKey =
                HMIModeUtils.initializationBeansKey;
        // In this mode only the given content is spoken, never the city-change prompt.
        if (initializationBeansKey.getRcmode()) {
            if (!TextUtils.isEmpty(contentStr)) {
                HMIModeUtils.voicePlay(new String[]{contentStr}, 1, 0);
            }
        } else {
            // The city-change prompt is added only when the new city is in the road-event city
            // list and differs from the stored one.
            if (isExist) {
                if (cityID != currentCityId) {
                    if (TextUtils.isEmpty(contentStr)) {
                        contentStr = NaviAppUtil.getString(R.string.cityChangePrompt);
                    } else {
                        contentStr += (","
                                + NaviAppUtil.getString(R.string.cityChangePrompt));
                    }

                    HMIModeUtils.voicePlay(new String[]{contentStr}, 1, 0);
                } else {
                    if (!TextUtils.isEmpty(contentStr)) {
                        HMIModeUtils.voicePlay(new String[]{contentStr}, 1, 0);
                    }
                }
            } else {
                if (!TextUtils.isEmpty(contentStr)) {
                    HMIModeUtils.voicePlay(new String[]{contentStr}, 1, 0);
                }
            }
        }

        // Zero or negative IDs do not replace the stored city, so the next call still compares
        // against the last positive one.
        if (cityID > 0) {
            currentCityId = cityID;
        }
    }

    public static boolean isExistRoadEventCurrentDistrict(
            int lDistrictID
    ) {
        int[] tmcCitys = CldKRtinforAPI.getInstance().getCityIds();
        int tmcNum;
        // A null city list counts as no match.
        if (tmcCitys != null) {
            tmcNum = tmcCitys.length;
            for (int i = 0; i < tmcNum; i++) {
                if (lDistrictID == tmcCitys[i]) {
                    return true;
                }
            }
        }
        return false;
    }


    public static class HMIOnMileageDrawListener implements cnv.hf.widgets.HFBaseWidget.HFOnWidgetDrawInterface {
        protected HPSysEnv mSysEnv = null;

        public HMIOnMileageDrawListener(
                HPSysEnv sysEnv
        ) {
            // The environment given here is used for every later draw.
            mSysEnv = sysEnv;
        }

        //显示到下一路口的距离

        protected boolean drawNextCrossDistance(
                HPSysEnv sysEnv, cnv.hf.widgets.HFBaseWidget sender, Canvas canvas
        ) {
            HFLabelWidget pCtrl = (HFLabelWidget) sender;

            HPGuidanceAPI GdApi = sysEnv.getGuidanceAPI();

            HPGuidanceAPI.HPGDInfo GdInfo = GdApi.getInfo(false);

            // With no pins the label keeps its previous text.
            if (GdInfo.getJv().getNumber() > 0) {
                pCtrl.setText(
                        NaviAppUtil.meterDisToString(GdInfo.getJv().getPinInfo(0).getRemLength(), true)
                );
            }

            // Always reports the draw as handled.
            return true;
        }

        @Override
        public boolean onDraw(
                cnv.hf.widgets.HFBaseWidget sender,
                Canvas canvas
        ) {
            return drawNextCrossDistance(mSysEnv, sender, canvas);
        }
    }


}
