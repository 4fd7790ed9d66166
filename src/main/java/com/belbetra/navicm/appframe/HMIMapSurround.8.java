package com.belbetra.navicm.appframe;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.TextView;

import cld.navi.mainframe.R;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import com.belbetra.cm.online.api.CldKtmcUtil;
import com.belbetra.navicm.activity.CM_Mode_A4;
import com.belbetra.navicm.hotspot.HotSpot;
import com.belbetra.ols.sap.bean.CldSapKPParm;

import hmi.facades.HWPicresAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPGraphicAPI;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPSysEnv;

public class HMIMapSurround {

    /**
     * @Description: 更新高速公路服务区信息
     */
    private static void updateHWServicesInfo(HFModeWidget pobjMode, HPGuidanceAPI.HPGDInfo in_pGDInfo,
            int configN, int nFu) {
        // Nothing is fetched or written unless the guidance info reports at least one service area
        // pin. showServiceAre below still runs either way.
        if (in_pGDInfo.getJv().getFartherSAPins() > 0) {
            HPGuidanceAPI pGdApi = pobjMode.getSysEnv().getGuidanceAPI();
            // The engine fills these three pre-built entries, so all of them must exist before the
            // call.
            HPGuidanceAPI.HPGDPinInfo[] out_ptSAPinInfo = new HPGuidanceAPI.HPGDPinInfo[3];
            out_ptSAPinInfo[0] = new HPGuidanceAPI.HPGDPinInfo();
            out_ptSAPinInfo[1] = new HPGuidanceAPI.HPGDPinInfo();
            out_ptSAPinInfo[2] = new HPGuidanceAPI.HPGDPinInfo();
            HPDefine.HPLongResult in_out_lpNum = new HPDefine.HPLongResult();
            // Set to 3 to match the array length. After the call it is read back as the number of
            // filled entries. Only 1, 2 or 3 update any label, so any other count leaves the
            // labels as they were.
            in_out_lpNum.setData(3);
            pGdApi.getFartherSAPins(out_ptSAPinInfo, in_out_lpNum);
            // A4 shows the entries through Android TextViews in its own layout. Every other mode
            // uses HFLabelWidgets looked up by numeric id, and those labels are also made visible
            // here.
            if (pobjMode.getName().equals("A4")) {
                CM_Mode_A4 A4Mode = (CM_Mode_A4)pobjMode;
                if (1 == in_out_lpNum.getData()) {
                    TextView lblServiceArea_One = (TextView)A4Mode.hWServicelayout
                            .findViewById(R.id.lblServiceArea_TO);
                    TextView lblServiceArea_One2 = (TextView)A4Mode.hWServicelayout
                            .findViewById(R.id.lblServiceArea_TO1);
                    // A group is written only if every label in it is found. If one is missing,
                    // none of the group's labels change.
                    if (lblServiceArea_One != null && lblServiceArea_One2 != null) {
                        // Shows name1 alone, or "name1;name2" when name2 is not empty. For
                        // example, "A" and "B" become "A;B".
                        lblServiceArea_One
                                .setText(!TextUtils.isEmpty(out_ptSAPinInfo[0].getName2()) ? new StringBuilder(
                                        String.valueOf(out_ptSAPinInfo[0].getName1())).append(";")
                                        .append(out_ptSAPinInfo[0].getName2()).toString() : out_ptSAPinInfo[0]
                                        .getName1());
                        lblServiceArea_One2.setText(NaviAppUtil.meterDisToString(
                                out_ptSAPinInfo[0].getRemLength(), true, true));
                    }

                } else if (2 == in_out_lpNum.getData()) {
                    TextView lblServiceArea_Two_ = (TextView)A4Mode.hWServicelayout
                            .findViewById(R.id.lblServiceArea_TO);
                    TextView lblServiceArea_Two_1 = (TextView)A4Mode.hWServicelayout
                            .findViewById(R.id.lblServiceArea_TO1);
                    TextView lblServiceArea_Two__ = (TextView)A4Mode.hWServicelayout
                            .findViewById(R.id.lblServiceArea_TW);
                    TextView lblServiceArea_Two__1 = (TextView)A4Mode.hWServicelayout
                            .findViewById(R.id.lblServiceArea_TW2);
                    if (lblServiceArea_Two_ != null && lblServiceArea_Two__ != null
                            && lblServiceArea_Two_1 != null && lblServiceArea_Two__1 != null) {
                        lblServiceArea_Two_
                                .setText(!TextUtils.isEmpty(out_ptSAPinInfo[0].getName2()) ? new StringBuilder(
                                        String.valueOf(out_ptSAPinInfo[0].getName1())).append(";")
                                        .append(out_ptSAPinInfo[0].getName2()).toString() : out_ptSAPinInfo[0]
                                        .getName1());
                        lblServiceArea_Two_1.setText(NaviAppUtil.meterDisToString(
                                out_ptSAPinInfo[0].getRemLength(), true, true));
                        lblServiceArea_Two__
                                .setText(!TextUtils.isEmpty(out_ptSAPinInfo[1].getName2()) ? new StringBuilder(
                                        String.valueOf(out_ptSAPinInfo[1].getName1())).append(";")
                                        .append(out_ptSAPinInfo[1].getName2()).toString() : out_ptSAPinInfo[1]
                                        .getName1());
                        lblServiceArea_Two__1.setText(NaviAppUtil.meterDisToString(
                                out_ptSAPinInfo[1].getRemLength(), true, true));

                    }

                } else if (3 == in_out_lpNum.getData()) {
                    TextView lblServiceArea_TO = (TextView)A4Mode.hWServicelayout
                            .findViewById(R.id.lblServiceArea_TO);
                    TextView lblServiceArea_TO1 = (TextView)A4Mode.hWServicelayout
                            .findViewById(R.id.lblServiceArea_TO1);
                    TextView lblServiceArea_TW = (TextView)A4Mode.hWServicelayout
                            .findViewById(R.id.lblServiceArea_TW);
                    TextView lblServiceArea_TW2 = (TextView)A4Mode.hWServicelayout
                            .findViewById(R.id.lblServiceArea_TW2);
                    TextView lblServiceArea_TT = (TextView)A4Mode.hWServicelayout
                            .findViewById(R.id.lblServiceArea_TT);
                    TextView lblServiceArea_TT1 = (TextView)A4Mode.hWServicelayout
                            .findViewById(R.id.lblServiceArea_TT1);
                    if (lblServiceArea_TO != null && lblServiceArea_TT != null
                            && lblServiceArea_TW != null && lblServiceArea_TO1 != null
                            && lblServiceArea_TT1 != null && lblServiceArea_TW2 != null) {
                        lblServiceArea_TO
                                .setText(!TextUtils.isEmpty(out_ptSAPinInfo[0].getName2()) ? new StringBuilder(
                                        String.valueOf(out_ptSAPinInfo[0].getName1())).append(";")
                                        .append(out_ptSAPinInfo[0].getName2()).toString() : out_ptSAPinInfo[0]
                                        .getName1());
                        lblServiceArea_TO1.setText(NaviAppUtil.meterDisToString(
                                out_ptSAPinInfo[0].getRemLength(), true, true));
                        lblServiceArea_TW
                                .setText(!TextUtils.isEmpty(out_ptSAPinInfo[1].getName2()) ? new StringBuilder(
                                        String.valueOf(out_ptSAPinInfo[1].getName1())).append(";")
                                        .append(out_ptSAPinInfo[1].getName2()).toString() : out_ptSAPinInfo[1]
                                        .getName1());
                        lblServiceArea_TW2.setText(NaviAppUtil.meterDisToString(
                                out_ptSAPinInfo[1].getRemLength(), true, true));
                        lblServiceArea_TT
                                .setText(!TextUtils.isEmpty(out_ptSAPinInfo[2].getName2()) ? new StringBuilder(
                                        String.valueOf(out_ptSAPinInfo[2].getName1())).append(";")
                                        .append(out_ptSAPinInfo[2].getName2()).toString() : out_ptSAPinInfo[2]
                                        .getName1());
                        lblServiceArea_TT1.setText(NaviAppUtil.meterDisToString(
                                out_ptSAPinInfo[2].getRemLength(), true, true));
                    }

                }
            } else {
                // Each count has its own set of widget ids, so labels written for one count are
                // not reused for another.
                if (1 == in_out_lpNum.getData()) {
                    HFLabelWidget lblServiceArea_One = (HFLabelWidget)HMIModeUtils.findWidgetById(
                            pobjMode, 2014030301);
                    HFLabelWidget lblServiceArea_One2 = (HFLabelWidget)HMIModeUtils
                            .findWidgetById(pobjMode, 2014030302);
                    if (lblServiceArea_One != null && lblServiceArea_One2 != null) {
                        lblServiceArea_One
                                .setText(!TextUtils.isEmpty(out_ptSAPinInfo[0].getName2()) ? new StringBuilder(
                                        String.valueOf(out_ptSAPinInfo[0].getName1())).append(";")
                                        .append(out_ptSAPinInfo[0].getName2()).toString() : out_ptSAPinInfo[0]
                                        .getName1());
                        lblServiceArea_One2.setText(NaviAppUtil.meterDisToString(
                                out_ptSAPinInfo[0].getRemLength(), true, true));
                        lblServiceArea_One.setVisible(true);
                        lblServiceArea_One2.setVisible(true);
                    }

                } else if (2 == in_out_lpNum.getData()) {
                    HFLabelWidget lblServiceArea_Two_ = (HFLabelWidget)HMIModeUtils.findWidgetById(
                            pobjMode, 2014030303);
                    HFLabelWidget lblServiceArea_Two_1 = (HFLabelWidget)HMIModeUtils
                            .findWidgetById(pobjMode, 2014030304);
                    HFLabelWidget lblServiceArea_Two__ = (HFLabelWidget)HMIModeUtils
                            .findWidgetById(pobjMode, 2014030305);
                    HFLabelWidget lblServiceArea_Two__1 = (HFLabelWidget)HMIModeUtils
                            .findWidgetById(pobjMode, 2014030306);
                    if (lblServiceArea_Two_ != null && lblServiceArea_Two__ != null
                            && lblServiceArea_Two_1 != null && lblServiceArea_Two__1 != null) {
                        lblServiceArea_Two_
                                .setText(!TextUtils.isEmpty(out_ptSAPinInfo[0].getName2()) ? new StringBuilder(
                                        String.valueOf(out_ptSAPinInfo[0].getName1())).append(";")
                                        .append(out_ptSAPinInfo[0].getName2()).toString() : out_ptSAPinInfo[0]
                                        .getName1());
                        lblServiceArea_Two_1.setText(NaviAppUtil.meterDisToString(
                                out_ptSAPinInfo[0].getRemLength(), true, true));
                        lblServiceArea_Two__
                                .setText(!TextUtils.isEmpty(out_ptSAPinInfo[1].getName2()) ? new StringBuilder(
                                        String.valueOf(out_ptSAPinInfo[1].getName1())).append(";")
                                        .append(out_ptSAPinInfo[1].getName2()).toString() : out_ptSAPinInfo[1]
                                        .getName1());
                        lblServiceArea_Two__1.setText(NaviAppUtil.meterDisToString(
                                out_ptSAPinInfo[1].getRemLength(), true, true));
                        lblServiceArea_Two_.setVisible(true);
                        lblServiceArea_Two__.setVisible(true);
                        lblServiceArea_Two_1.setVisible(true);
                        lblServiceArea_Two__1.setVisible(true);
                    }

                } else if (3 == in_out_lpNum.getData()) {
                    HFLabelWidget lblServiceArea_TO = (HFLabelWidget)HMIModeUtils.findWidgetById(
                            pobjMode, 2014030307);
                    HFLabelWidget lblServiceArea_TW = (HFLabelWidget)HMIModeUtils.findWidgetById(
                            pobjMode, 2014030309);
                    HFLabelWidget lblServiceArea_TT = (HFLabelWidget)HMIModeUtils.findWidgetById(
                            pobjMode, 2014030311);
                    HFLabelWidget lblServiceArea_TO1 = (HFLabelWidget)HMIModeUtils
                            .findWidgetById(pobjMode, 2014030308);
                    HFLabelWidget lblServiceArea_TW2 = (HFLabelWidget)HMIModeUtils
                            .findWidgetById(pobjMode, 2014030310);
                    HFLabelWidget lblServiceArea_TT1 = (HFLabelWidget)HMIModeUtils
                            .findWidgetById(pobjMode, 2014030312);
                    if (lblServiceArea_TO != null && lblServiceArea_TT != null
                            && lblServiceArea_TW != null && lblServiceArea_TO1 != null
                            && lblServiceArea_TT1 != null && lblServiceArea_TW2 != null) {
                        lblServiceArea_TO
                                .setText(!TextUtils.isEmpty(out_ptSAPinInfo[0].getName2()) ? new StringBuilder(
                                        String.valueOf(out_ptSAPinInfo[0].getName1())).append(";")
                                        .append(out_ptSAPinInfo[0].getName2()).toString() : out_ptSAPinInfo[0]
                                        .getName1());
                        lblServiceArea_TO1.setText(NaviAppUtil.meterDisToString(
                                out_ptSAPinInfo[0].getRemLength(), true, true));
                        lblServiceArea_TW
                                .setText(!TextUtils.isEmpty(out_ptSAPinInfo[1].getName2()) ? new StringBuilder(
                                        String.valueOf(out_ptSAPinInfo[1].getName1())).append(";")
                                        .append(out_ptSAPinInfo[1].getName2()).toString() : out_ptSAPinInfo[1]
                                        .getName1());
                        lblServiceArea_TW2.setText(NaviAppUtil.meterDisToString(
                                out_ptSAPinInfo[1].getRemLength(), true, true));
                        lblServiceArea_TT
                                .setText(!TextUtils.isEmpty(out_ptSAPinInfo[2].getName2()) ? new StringBuilder(
                                        String.valueOf(out_ptSAPinInfo[2].getName1())).append(";")
                                        .append(out_ptSAPinInfo[2].getName2()).toString() : out_ptSAPinInfo[2]
                                        .getName1());
                        lblServiceArea_TT1.setText(NaviAppUtil.meterDisToString(
                                out_ptSAPinInfo[2].getRemLength(), true, true));
                        lblServiceArea_TO.setVisible(true);
                        lblServiceArea_TT.setVisible(true);
                        lblServiceArea_TW.setVisible(true);
                        lblServiceArea_TO1.setVisible(true);
                        lblServiceArea_TW2.setVisible(true);
                        lblServiceArea_TT1.setVisible(true);
                    }

                }
            }
        }

        // Runs after the labels are filled, and also when there were no pins to show.
        showServiceAre(pobjMode);
    }
    
    /**
     * Converts an anchor point into the top-left corner of a width x height image, with align
     * picking which part of the image sits on the anchor. For example, anchor (100, 50), size 40 x
     * 20 and align 0x0020 give (80, 40). Halving uses integer division, so a width of 41 moves the
     * image by 20. An align value not listed leaves the point at its default.
     */
    public static HPDefine.HPPoint getDrawPngPosition(int alignX, int alignY, int width,
            int height,int align) {
        HPDefine.HPPoint point = new HPDefine.HPPoint();
        switch (align) {
            case 0x0001: { // 左上
                // Every coordinate is cast to short, so a result outside -32768..32767 wraps
                // around instead of being clamped.
                point.setX((short) (alignX));
                point.setY((short) (alignY));
                break;
            }
            case 0x0002: { // 中上
                point.setX((short) (alignX - width / 2));
                point.setY((short) (alignY));
                break;
            }
            case 0x0004: { // 右上
                point.setX((short) (alignX - width));
                point.setY((short) (alignY));
                break;
            }
            case 0x0010: { // 左中
                point.setX((short) (alignX));
                point.setY((short) (alignY - height / 2));
                break;
            }
            case 0x0020: { // 中间
                point.setX((short) (alignX - width / 2));
                point.setY((short) (alignY - height / 2));
                break;
            }
            case 0x0040: { // 右中
                point.setX((short) (alignX - width));
                point.setY((short) (alignY - height / 2));
                break;
            }
            case 0x0100: { // 左下
                point.setX((short) (alignX));
                point.setY((short) (alignY - height));
                break;
            }
            case 0x0200: { // 中下
                point.setX((short) (alignX - width / 2));
                point.setY((short) (alignY - height));
                break;
            }
            case 0x0400: { // 右下
                point.setX((short) (alignX - width));
                point.setY((short) (alignY - height));
                break;
            }
            default:
                break;
        }
        return point;
    }

    public static void drawPng(HPSysEnv sysEnv, int imgID, int alignX, int alignY, int align,int hVSN, float offsetX, float offsetY) {
        HWPicresAPI pPicResAPI = (HWPicresAPI)sysEnv.getPicresAPI();
        HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();
        int pbCache = pGrAPI.getPicCacheByUID(imgID,hVSN);
        // A cache hit still needs the size stored on an earlier cache miss. If the table has no
        // entry for imgID, nothing is drawn.
        if (pbCache != 0) {
            HPDefine.HPSize size = HMIModeUtils.getImageSizeFromTable(imgID);
            if (size != null) {
                // A positive offset moves the anchor by that fraction of the image size, to the
                // right in x and upward in y. Zero or negative offsets are ignored. For example,
                // alignX 100, width 40 and offsetX 0.5 give 120 before alignment.
                HPDefine.HPPoint position = getDrawPngPosition(offsetX > 0.0f ? (int)(alignX+size.getWidth()*offsetX):alignX,
                        offsetY > 0.0f ?(int)(alignY-size.getHeight()*offsetY) :alignY,size.getWidth(),size.getHeight(),align);
                pGrAPI.drawPicInCache(position.getX(), position.getY(), size.getWidth(), size.getHeight(), pbCache, hVSN);
            }
        } else {
            HWPicresAPI.HWPRImage picImage = pPicResAPI.getImageInfoByUId(imgID);
            if (picImage != null) {
                HPDefine.HPPoint position = getDrawPngPosition(offsetX > 0.0f ? (int)(alignX+picImage.getWidth()*offsetX):alignX,
                        offsetY > 0.0f ?(int)(alignY-picImage.getHeight()*offsetY) :alignY,picImage.getWidth(),picImage.getHeight(),align);
                // Records the size so later cache hits can position the image without looking it
                // up again.
                HMIModeUtils.setImageSizeToTable(imgID, new HPDefine.HPSize(picImage.getWidth(),picImage.getHeight()));
                pGrAPI.drawPng(position.getX(), position.getY(), imgID,hVSN);
            }
        }
        // Runs on both paths, so the handle taken above is given back whether or not the cached
        // image was drawn.
        pGrAPI.releasePicCache(pbCache,hVSN);
    }

    /**
     * Draws the image through matrix, then the hotspot's speed as text next to it. hotSpot data
     * must be a CldSapKPParm.CldKFellow.
     */
    public static void drawKFllowScalePng(HotSpot hotSpot, int imgID,HPSysEnv sysEnv, Drawable drawable,
            Matrix matirx, int alignX, int alignY, int align, int hVSN, float offsetX, float offsetY) {
        HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();
        Bitmap bmp = null;
        int pbCache = 0;
        // An imgID of zero or less skips the cache and the size table, and only drawable can
        // supply the bitmap.
        if (imgID > 0) {
            pbCache = pGrAPI.getPicCacheByUID(imgID, hVSN);
        }
        if (pbCache != 0) {
            HPDefine.HPSize size = HMIModeUtils.getImageSizeFromTable(imgID);
            if (size != null) {
                HPDefine.HPPoint position = getDrawPngPosition(
                        offsetX > 0.0f ? (int) (alignX + size.getWidth() * offsetX) : alignX,
                        offsetY > 0.0f ? (int) (alignY - size.getHeight() * offsetY) : alignY,
                        size.getWidth(), size.getHeight(), align);
                pGrAPI.drawPicInCache(position.getX(), position.getY(), size.getWidth(),
                        size.getHeight(), pbCache, hVSN);
            }
        } else {
            // A drawable passed in takes priority over the resource found through imgID.
            if (drawable != null) {
                bmp = ((android.graphics.drawable.BitmapDrawable)drawable).getBitmap();
            } else if (imgID > 0) {
                Drawable bmpDraw = HFModesManager.getDrawable(imgID / 100);
                if (bmpDraw != null) {
                    bmp = ((android.graphics.drawable.BitmapDrawable)bmpDraw).getBitmap();
                }
            }
            if (bmp != null && !bmp.isRecycled()) {
                // The size is read after the matrix is applied, so the stored size and the
                // position both use the transformed bounds.
                Bitmap rotatedBMP = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
                        matirx, true);
                int width = rotatedBMP.getWidth();
                int height = rotatedBMP.getHeight();
                final java.io.ByteArrayOutputStream outs = new java.io.ByteArrayOutputStream();
                if (imgID > 0) {
                    HMIModeUtils.setImageSizeToTable(imgID, new HPDefine.HPSize(width, height));
                }
                // The transformed bitmap is sent to the graphics layer as PNG bytes rather than as
                // a Bitmap.
                rotatedBMP.compress(Bitmap.CompressFormat.PNG, 100, outs);
                byte[] arrData = outs.toByteArray();
                HPDefine.HPPoint position = getDrawPngPosition(
                        offsetX > 0.0f ? (int) (alignX + width * offsetX) : alignX,
                        offsetY > 0.0f ? (int) (alignY - height * offsetY) : alignY, width, height,
                        align);
                pGrAPI.drawPng(position.getX(), position.getY(), arrData, arrData.length, hVSN);
                // Freed right after drawing, since only the byte copy in arrData is passed on.
                if (rotatedBMP != null && !rotatedBMP.isRecycled()) {
                    rotatedBMP.recycle();
                }
            }
        }
        if (imgID > 0) {
            pGrAPI.releasePicCache(pbCache, hVSN);
        }
        CldSapKPParm.CldKFellow kUserInfo = (CldSapKPParm.CldKFellow)hotSpot.getData();
        long kSpeed = HMIModeUtils.getKspeed(kUserInfo.getSpeed());
        String KFellowSpeend =  String.valueOf(kSpeed);
        // Pads a one-digit speed to two characters, so "7" becomes " 7" and keeps the same width
        // as two digits.
        if (KFellowSpeend.length() == 1) {
            KFellowSpeend  =  " "+KFellowSpeend;
        }
        int iLevel = CldKtmcUtil.getScaleLevel();
        HFModeWidget mode = HFModesManager.getCurrentMode();
        if (mode != null) {
            // The smaller axis factor is used so the text offsets and size fit on both axes.
            float scaleFactor = Math.min(mode.getXScaleFactor(), mode.getYScaleFactor());
            // The speed is drawn only at scale levels 3, 4 and 5, and only for a positive speed.
            if ((iLevel == 5 || iLevel == 4 || iLevel == 3) && kSpeed > 0) {
                int leftX = 0;
                // Three-digit speeds start further left. A scale factor strictly between 0.7 and
                // 0.8 uses slightly smaller offsets.
                if (kSpeed < 100) {
                    leftX = 11;
                    if (scaleFactor < 0.8 && scaleFactor > 0.7) {
                        leftX = 9;
                    }
                } else if (kSpeed >= 100) {
                    leftX = 16;
                    if (scaleFactor < 0.8 && scaleFactor > 0.7) {
                        leftX = 14;
                    }
                }
                HPDefine.HPIRect iRect = new HPDefine.HPIRect();
                // For example, speed 120, scale factor 0.75 and alignX 300 give 300 - 14 * 0.75 =
                // 289.5, truncated to 289.
                iRect.setLeft((int) (alignX - leftX * scaleFactor));
                iRect.setTop((int) (alignY - 37 * scaleFactor));
                // Unlike the left and top edges, the right edge is not scaled.
                iRect.setRight(alignX + 65);
                iRect.setBottom(alignY);
                // The font size follows the scale factor. For example, 20 * 0.75 gives 15.
                pGrAPI.drawTextW(hVSN, KFellowSpeend, iRect, 0, 0, (int)(20* scaleFactor), 0);
            }
        }
    }
}
