package com.belbetra.navicm.appframe;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;

import cld.navi.mainframe.R;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.emode.EngineeringModeUtil;
import com.belbetra.cm.online.api.CldKtmcUtil;
import com.belbetra.navicm.activity.CM_Mode_A4;
import com.belbetra.navicm.hotspot.HotSpot;
import com.belbetra.ols.sap.bean.CldSapKPParm;

import hmi.facades.HWPicresAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPGraphicAPI;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPSysEnv;

/*
 * map element png/text api
 */
public class HMIMapSurround {
    
    // K伙伴 画图标(车牌/头像)
    public static void drawKFellowPng(HotSpot hotSpot, HPSysEnv sysEnv, int imgID, int alignX, int alignY,
                    int align, int hVSN, float scaleXOffSet, float scaleYOffSet) {
        HWPicresAPI pPicResAPI = (HWPicresAPI) sysEnv.getPicresAPI();
        HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();
        // A non-zero handle means the image is already in the picture cache and is drawn from it.
        // Otherwise the image is drawn from the resource. On the cached path the size must already
        // be in the size table, or nothing is drawn.
        int pbCache = pGrAPI.getPicCacheByUID(imgID, hVSN);
        if (pbCache != 0) {
            HPDefine.HPSize size = HMIModeUtils.getImageSizeFromTable(imgID);
            if (size != null) {
                // Only positive scale offsets move the anchor. X moves right by width×offset and Y
                // moves up by height×offset. For example, alignX 100, width 40 and scaleXOffSet
                // 0.5 give 120; alignY 200, height 30 and scaleYOffSet 1 give 170.
                HPDefine.HPPoint position = getDrawPngPosition((scaleXOffSet > 0 ? (int) (alignX + size.getWidth()
                                * scaleXOffSet) : alignX), (scaleYOffSet > 0 ? (int) (alignY - size.getHeight()
                                * scaleYOffSet) : alignY), size.getWidth(), size.getHeight(), align);
                pGrAPI.drawPicInCache(position.getX(), position.getY(), size.getWidth(), size.getHeight(), pbCache, hVSN);
            }
        } else {
            HWPicresAPI.HWPRImage picImage = pPicResAPI.getImageInfoByUId(imgID);
            if (picImage != null) {
                HPDefine.HPPoint position = getDrawPngPosition((scaleXOffSet > 0 ? (int) (alignX + picImage.getWidth()
                                * scaleXOffSet) : alignX), (scaleYOffSet > 0 ? (int) (alignY - picImage.getHeight()
                                * scaleYOffSet) : alignY), picImage.getWidth(), picImage.getHeight(), align);
                // Records the size on the uncached path, so that a later call can take the cached
                // branch and still find a size.
                HMIModeUtils.setImageSizeToTable(imgID,
                                new HPDefine.HPSize(picImage.getWidth(), picImage.getHeight()));
                pGrAPI.drawPng(position.getX(), position.getY(), imgID, hVSN);
            }
        }
        // Runs after both branches with the handle obtained above, whichever path drew the image.
        pGrAPI.releasePicCache(pbCache, hVSN);
        // The hotspot data must be a CldKFellow. Any other type throws here, and null data fails
        // at getSpeed below.
        CldSapKPParm.CldKFellow kUserInfo = (CldSapKPParm.CldKFellow) hotSpot.getData();
        long kSpeed = HMIModeUtils.getKspeed(kUserInfo.getSpeed());
        String KFellowSpeed = String.valueOf(kSpeed);
        // Pads a one-digit speed to two characters, so "7" becomes " 7" and sits in the same text
        // box as two-digit speeds.
        if (KFellowSpeed.length() == 1) {
            KFellowSpeed = " " + KFellowSpeed;
        }
        int iLevel = CldKtmcUtil.getScaleLevel();
        HFModeWidget mode = HFModesManager.getCurrentMode();
        // The speed is drawn only at scale levels 3, 4 and 5, only with a current mode, and only
        // when the speed is positive. It is drawn after the icon, so it appears on top of it.
        if (null != mode && (iLevel == 5 || iLevel == 4 || iLevel == 3) && kSpeed > 0) {
            int left = 0;
            // Three-digit speeds are wider, so the text box starts further left: 10 units below
            // 100 and 15 from 100 up, both before scaling.
            if (kSpeed < 100) {
                left = 10;
            } else if (kSpeed >= 100) {
                left = 15;
            }
            // The smaller axis factor keeps the text in proportion on both axes. For example,
            // factors 1.5 and 1.2 give 1.2. The box then spans alignX−12 to alignX+60 and
            // alignY−44 to alignY, with text size 21 (18×1.2 = 21.6, truncated).
            float scaleFactor = Math.min(mode.getXScaleFactor(), mode.getYScaleFactor());
            HPDefine.HPIRect iRect = new HPDefine.HPIRect();
            iRect.setLeft((int) (alignX - left * scaleFactor));
            iRect.setTop((int) (alignY - 37 * scaleFactor));
            iRect.setRight((int) (alignX + 50 * scaleFactor));
            iRect.setBottom(alignY);
            pGrAPI.drawTextW(hVSN, KFellowSpeed, iRect, 0, 0, (int) (18 * scaleFactor), 0);
        }
    }
    
    // K伙伴 画图标(车牌/头像)
    public static void drawKFellowSpeedPng(HPSysEnv sysEnv, int imgID, int alignX, int alignY, int align,
                    int hVSN, float scaleXOffSet, float scaleYOffSet) {
        // Same icon drawing as drawKFellowPng, without the speed text.
        HWPicresAPI pPicResAPI = (HWPicresAPI) sysEnv.getPicresAPI();
        HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();
        int pbCache = pGrAPI.getPicCacheByUID(imgID, hVSN);
        if (pbCache != 0) {
            HPDefine.HPSize size = HMIModeUtils.getImageSizeFromTable(imgID);
            if (size != null) {
                HPDefine.HPPoint position = getDrawPngPosition((scaleXOffSet > 0 ? (int) (alignX + size.getWidth()
                                * scaleXOffSet) : alignX), (scaleYOffSet > 0 ? (int) (alignY - size.getHeight()
                                * scaleYOffSet) : alignY), size.getWidth(), size.getHeight(), align);
                pGrAPI.drawPicInCache(position.getX(), position.getY(), size.getWidth(), size.getHeight(), pbCache, hVSN);
            }
        } else {
            HWPicresAPI.HWPRImage picImage = pPicResAPI.getImageInfoByUId(imgID);
            if (picImage != null) {
                HPDefine.HPPoint position = getDrawPngPosition((scaleXOffSet > 0 ? (int) (alignX + picImage.getWidth()
                            * scaleXOffSet) : alignX), (scaleYOffSet > 0 ? (int) (alignY - picImage.getHeight()
                            * scaleYOffSet) : alignY), picImage.getWidth(), picImage.getHeight(), align);
                HMIModeUtils.setImageSizeToTable(imgID, new HPDefine.HPSize(picImage.getWidth(), picImage.getHeight()));
                pGrAPI.drawPng(position.getX(), position.getY(), imgID, hVSN);
            }
        }
        pGrAPI.releasePicCache(pbCache, hVSN);
    }
    
    /**
     * 设置沿途服务 点击监听
     */
    public static void setHWServiceListener(final HFModeWidget pobjMode, final HPGuidanceAPI.HPGDInfo in_pGDInfo, final int HW_SERVICE_IMAGE, final int HW_SERVICE_TEXT) {
        
        // A4 shows the panel as an Android view. Every other mode uses the layers 100237–100239.
        // The cast relies on the "A4" mode being a CM_Mode_A4.
        if (pobjMode.getName().equals("A4")) {
            CM_Mode_A4 A4Mode = (CM_Mode_A4) pobjMode;
            // Works as a toggle. A visible panel is hidden and its arrow set to 40730; otherwise
            // it is opened.
            if (A4Mode.hWServicelayout.getVisibility() == View.VISIBLE) {
                A4Mode.hWServicelayout.setVisibility(View.GONE);
                HMIModeUtils.setImgService_Arrow(pobjMode, HMIModeUtils.currentShowServiceAre, 40730);
            } else {
                // The panel opens only when guidance reports at least one farther service-area
                // pin.
                if (in_pGDInfo.getJv().getFartherSAPins() > 0) {
                    HPGuidanceAPI pGdApi = pobjMode.getSysEnv().getGuidanceAPI();
                    // Three entries are preallocated. The count passed in is 3, and the call
                    // overwrites it with the number actually filled.
                    HPGuidanceAPI.HPGDPinInfo[] out_ptSAPinInfo = new HPGuidanceAPI.HPGDPinInfo[] { new HPGuidanceAPI.HPGDPinInfo(), new HPGuidanceAPI.HPGDPinInfo(), new HPGuidanceAPI.HPGDPinInfo() };
                    HPDefine.HPLongResult in_out_lpNum = new HPDefine.HPLongResult();
                    in_out_lpNum.setData(3);
                    pGdApi.getFartherSAPins(out_ptSAPinInfo, in_out_lpNum);
                    
                    AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) A4Mode.hWServicelayout.getLayoutParams();
                    // Works on a copy, so the view's current params stay unchanged until
                    // setLayoutParams below.
                    AbsoluteLayout.LayoutParams layoutParams1 = new AbsoluteLayout.LayoutParams(layoutParams);
                    layoutParams1.width = 315;
                    A4Mode.hWServicelayout.setVisibility(View.VISIBLE);
                    // Only counts 1 to 3 reposition the panel. Any other count keeps the copied
                    // position but still shows the panel.
                    if (1 == in_out_lpNum.getData()) {
                        A4Mode.hWServicelayout.findViewById(R.id.line1).setVisibility(View.VISIBLE);
                        A4Mode.hWServicelayout.findViewById(R.id.line2).setVisibility(View.GONE);
                        A4Mode.hWServicelayout.findViewById(R.id.line3).setVisibility(View.GONE);
                        // Places the panel 10 units right of the service image's right edge,
                        // top-aligned with the text widget.
                        layoutParams1.x = HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_IMAGE).getBound().getLeft() + HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_IMAGE).getBound().getWidth() + 10;
                        layoutParams1.y = HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_TEXT).getBound().getTop();
                        A4Mode.hWServicelayout.setBackgroundResource(R.drawable.hw40940);
                    } else if (2 == in_out_lpNum.getData()) {
                        A4Mode.hWServicelayout.findViewById(R.id.line1).setVisibility(View.VISIBLE);
                        A4Mode.hWServicelayout.findViewById(R.id.line2).setVisibility(View.VISIBLE);
                        A4Mode.hWServicelayout.findViewById(R.id.line3).setVisibility(View.GONE);
                        // When the text widget is 100185, the panel top-aligns with it and uses
                        // background hw40790. Otherwise it is centred on the image and uses
                        // hw40940.
                        if (100185 == HW_SERVICE_TEXT) {
                            layoutParams1.y = HMIModeUtils.findWidgetById(pobjMode, 100185).getBound().getTop();
                        } else {
                            int top = HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_IMAGE).getBound().getTop();
                            // Centres the panel vertically on the image. Before the view is first
                            // laid out its height is 0, so half-height 97 is used for two lines
                            // (142 for three).
                            layoutParams1.y = top + (HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_IMAGE).getBound().getHeight() / 2) - ((A4Mode.hWServicelayout.getHeight() / 2) != 0 ? (A4Mode.hWServicelayout.getHeight() / 2) : 97);
                        }
                        layoutParams1.x = HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_IMAGE).getBound().getLeft() + HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_IMAGE).getBound().getWidth() + 10;
                        if (100185 == HW_SERVICE_TEXT) {
                            A4Mode.hWServicelayout.setBackgroundResource(R.drawable.hw40790);
                        } else {
                            A4Mode.hWServicelayout.setBackgroundResource(R.drawable.hw40940);
                        }
                    } else if (3 == in_out_lpNum.getData()) {
                        A4Mode.hWServicelayout.findViewById(R.id.line1).setVisibility(View.VISIBLE);
                        A4Mode.hWServicelayout.findViewById(R.id.line2).setVisibility(View.VISIBLE);
                        A4Mode.hWServicelayout.findViewById(R.id.line3).setVisibility(View.VISIBLE);
                        if (100185 == HW_SERVICE_TEXT) {
                            layoutParams1.y = HMIModeUtils.findWidgetById(pobjMode, 100185).getBound().getTop();
                        } else {
                            int top = HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_IMAGE).getBound().getTop();
                            layoutParams1.y = top + (HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_IMAGE).getBound().getHeight() / 2) - ((A4Mode.hWServicelayout.getHeight() / 2) != 0 ? (A4Mode.hWServicelayout.getHeight() / 2) : 142);
                        }
                        layoutParams1.x = HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_IMAGE).getBound().getLeft() + HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_IMAGE).getBound().getWidth() + 10;
                        if (100185 == HW_SERVICE_TEXT) {
                            A4Mode.hWServicelayout.setBackgroundResource(R.drawable.hw40790);
                        } else {
                            A4Mode.hWServicelayout.setBackgroundResource(R.drawable.hw40940);
                        }
                    }
                    // Wrap-content lets the number of visible lines set the panel height.
                    layoutParams1.height = AbsoluteLayout.LayoutParams.WRAP_CONTENT;
                    A4Mode.hWServicelayout.setLayoutParams(layoutParams1);
                    // Content is filled after the layout is set. The arrow image 40731 then marks
                    // the open state.
                    updateHWServicesInfo(pobjMode, in_pGDInfo, HW_SERVICE_IMAGE, HW_SERVICE_TEXT);
                    playServiceAre(HMIModeUtils.currentShowServiceAre, in_pGDInfo, out_ptSAPinInfo);
                    HMIModeUtils.setImgService_Arrow(pobjMode, HMIModeUtils.currentShowServiceAre, 40731);
                }
            }
        } else {
            // Opens the panel only when none of the three service layers is showing. Otherwise all
            // three are hidden, which makes repeated calls toggle.
            if (!HMIModeUtils.findLayerById(pobjMode, 100237).getVisible() && !HMIModeUtils.findLayerById(pobjMode, 100238).getVisible()
                    && !HMIModeUtils.findLayerById(pobjMode, 100239).getVisible()) {
                
                // 弹出沿途服务
                if (in_pGDInfo.getJv().getFartherSAPins() > 0) {
                    HPGuidanceAPI pGdApi = pobjMode.getSysEnv().getGuidanceAPI();
                    HPGuidanceAPI.HPGDPinInfo[] out_ptSAPinInfo = new HPGuidanceAPI.HPGDPinInfo[] { new HPGuidanceAPI.HPGDPinInfo(), new HPGuidanceAPI.HPGDPinInfo(), new HPGuidanceAPI.HPGDPinInfo() };
                    HPDefine.HPLongResult in_out_lpNum = new HPDefine.HPLongResult();
                    in_out_lpNum.setData(3);
                    pGdApi.getFartherSAPins(out_ptSAPinInfo, in_out_lpNum);
                    if (1 == in_out_lpNum.getData()) {
                        final HFLayerWidget layServiceArea_One = HMIModeUtils.findLayerById(pobjMode, 100237);
                        HFWidgetBound bound = new HFWidgetBound();
                        // Centres the layer vertically on the image. Its left edge sits directly
                        // at the text widget's right edge, with no 10-unit gap as on A4.
                        bound.setTop(HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_IMAGE).getBound().getTop() + (HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_IMAGE).getBound().getHeight() / 2)
                                - (layServiceArea_One.getHeight() / 2));
                        bound.setLeft(HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_TEXT).getBound().getLeft() + HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_TEXT).getBound().getWidth());
                        bound.setWidth(layServiceArea_One.getWidth());
                        bound.setHeight(layServiceArea_One.getHeight());
                        // The bound is set before the layer is made visible, so it appears at its
                        // new position.
                        layServiceArea_One.setBound(bound);
                        
                        HMIModeUtils.setLayerVisible(pobjMode, 100237, true);
                        
                        // Each line count has its own layer and background widget: 1 →
                        // 100237/2014030318, 2 → 100238/2014030317, 3 → 100239/2014030316.
                        HFImageWidget imgBGServiceArea_One = (HFImageWidget) HMIModeUtils.findWidgetById(
                                        pobjMode, 2014030318);
                        HMIModeUtils.setWidgetDrawable(imgBGServiceArea_One, 40940);
                    } else if (2 == in_out_lpNum.getData()) {
                        final HFLayerWidget layServiceArea_Two = HMIModeUtils.findLayerById(pobjMode, 100238);
                        HFWidgetBound bound = new HFWidgetBound();
                        if (100185 == HW_SERVICE_TEXT) {
                            bound.setTop(HMIModeUtils.findWidgetById(pobjMode, 100185).getBound().getTop());
                        } else {
                            bound.setTop(HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_IMAGE).getBound().getTop() + (HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_IMAGE).getBound().getHeight() / 2)
                                    - (layServiceArea_Two.getHeight() / 2));
                        }
                        bound.setLeft(HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_TEXT).getBound().getLeft() + HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_TEXT).getBound().getWidth());
                        bound.setWidth(layServiceArea_Two.getWidth());
                        bound.setHeight(layServiceArea_Two.getHeight());
                        layServiceArea_Two.setBound(bound);
                        
                        HMIModeUtils.setLayerVisible(pobjMode, 100238, true);
                        
                        HFImageWidget imgBGServiceArea_Two = (HFImageWidget) HMIModeUtils.findWidgetById(
                                        pobjMode, 2014030317);
                        if (100185 == HW_SERVICE_TEXT) {
                            HMIModeUtils.setWidgetDrawable(imgBGServiceArea_Two, 40790);
                        } else {
                            HMIModeUtils.setWidgetDrawable(imgBGServiceArea_Two, 40940);
                        }
                    } else if (3 == in_out_lpNum.getData()) {
                        final HFLayerWidget layServiceArea_TT = HMIModeUtils.findLayerById(pobjMode, 100239);
                        HFWidgetBound bound = new HFWidgetBound();
                        if (100185 == HW_SERVICE_TEXT) {
                            bound.setTop(HMIModeUtils.findWidgetById(pobjMode, 100185).getBound().getTop());
                        } else {
                            bound.setTop(HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_IMAGE).getBound().getTop() + (HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_IMAGE).getBound().getHeight() / 2)
                                    - (layServiceArea_TT.getHeight() / 2));
                        }
                        bound.setLeft(HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_TEXT).getBound().getLeft() + HMIModeUtils.findWidgetById(pobjMode, HW_SERVICE_TEXT).getBound().getWidth());
                        bound.setWidth(layServiceArea_TT.getWidth());
                        bound.setHeight(layServiceArea_TT.getHeight());
                        layServiceArea_TT.setBound(bound);
                        
                        HMIModeUtils.setLayerVisible(pobjMode, 100239, true);
                        
                        HFImageWidget imgBGServiceArea_TT = (HFImageWidget) HMIModeUtils.findWidgetById(
                                        pobjMode, 2014030316);
                        if (100185 == HW_SERVICE_TEXT) {
                            HMIModeUtils.setWidgetDrawable(imgBGServiceArea_TT, 40790);
                        } else {
                            HMIModeUtils.setWidgetDrawable(imgBGServiceArea_TT, 40940);
                        }
                    }
                    updateHWServicesInfo(pobjMode, in_pGDInfo, HW_SERVICE_IMAGE, HW_SERVICE_TEXT);
                    playServiceAre(HMIModeUtils.currentShowServiceAre, in_pGDInfo, out_ptSAPinInfo);
                    HMIModeUtils.setImgService_Arrow(pobjMode, HMIModeUtils.currentShowServiceAre, 40731);
                }
            } else {
                // Hides all three layers regardless of which one is open.
                HMIModeUtils.setLayerVisible(pobjMode, 100237, false);
                HMIModeUtils.setLayerVisible(pobjMode, 100238, false);
                HMIModeUtils.setLayerVisible(pobjMode, 100239, false);
                HMIModeUtils.setImgService_Arrow(pobjMode, HMIModeUtils.currentShowServiceAre, 40730);
            }
        }
    }
    
    /**
     * 判断沿途服务图标是否显示
     */
    private static void showServiceAre(final HFModeWidget pobjMode) {
        // Hides the open service panel when the icon widget for the current area is not visible
        // (area 1 → 100302, 2 → 100301, 3 → 100300). Other area values change nothing.
        if (pobjMode.getName().equals("A4")) {
            if (1 == HMIModeUtils.currentShowServiceAre
                    && !HMIModeUtils.findWidgetById(pobjMode, 100302).getVisible()) {
                CM_Mode_A4 A4Mode = (CM_Mode_A4) pobjMode;
                A4Mode.hWServicelayout.setVisibility(View.GONE);
            } else if (2 == HMIModeUtils.currentShowServiceAre
                    && !HMIModeUtils.findWidgetById(pobjMode, 100301).getVisible()) {
                CM_Mode_A4 A4Mode = (CM_Mode_A4) pobjMode;
                A4Mode.hWServicelayout.setVisibility(View.GONE);
            } else if (3 == HMIModeUtils.currentShowServiceAre
                    && !HMIModeUtils.findWidgetById(pobjMode, 100300).getVisible()) {
                CM_Mode_A4 A4Mode = (CM_Mode_A4) pobjMode;
                A4Mode.hWServicelayout.setVisibility(View.GONE);
            }
        } else {
            if (1 == HMIModeUtils.currentShowServiceAre
                    && !HMIModeUtils.findWidgetById(pobjMode, 100302).getVisible()) {
                HMIModeUtils.hideHWService(pobjMode);
            } else if (2 == HMIModeUtils.currentShowServiceAre
                    && !HMIModeUtils.findWidgetById(pobjMode, 100301).getVisible()) {
                HMIModeUtils.hideHWService(pobjMode);
            } else if (3 == HMIModeUtils.currentShowServiceAre
                    && !HMIModeUtils.findWidgetById(pobjMode, 100300).getVisible()) {
                HMIModeUtils.hideHWService(pobjMode);
            }
        }
    }
    
    /**
     * Draws two memory lines on the map, only when the engineering-mode flag is set and map
     * updates are not cancelled.
     */
    public static void drawMemoryInfo(Context context, HPSysEnv sysEnv, int hVSN) {
        boolean showMemoryInfo = EngineeringModeUtil.isShowMemInfo();
        if (showMemoryInfo && !HFMapWidget.isCancelUpdate()) {
            HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();
            int lDestTextX = 30;
            int lDestTextY = 600;
            HPDefine.HPIRect iRect = new HPDefine.HPIRect();
            iRect.setLeft(lDestTextX);
            iRect.setTop(lDestTextY);
            iRect.setRight(630);
            iRect.setBottom(650);
            HFModeWidget mode = HFModesManager.getCurrentMode();
            float xScale = mode.getXScaleFactor();
            float yScale = mode.getYScaleFactor();
            // Uses the smaller scale factor. For example, 0.75 gives text size 21 (28×0.75).
            if (xScale > yScale) {
                xScale = yScale;
            }
            int textSize = (int) (28 * xScale);
            pGrAPI.drawTextW(hVSN, "导航占用内存:" + EngineeringModeUtil.getNaviUsingMemory(), iRect,
                            524428, 0, textSize, 0);
            // The second line starts half a text height below the first box. With text size 21 it
            // spans 660 to 710.
            iRect.setTop(iRect.getBottom() + textSize / 2);
            iRect.setBottom(iRect.getTop() + 50);
            pGrAPI.drawTextW(hVSN, "系统剩余内存:" + EngineeringModeUtil.getUnusedMemory(context), iRect,
                            524428, 0, textSize, 0);
        }
    }
}
