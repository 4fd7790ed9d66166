/*
 * Keeps map markers for the saved home and company addresses in step with the stored addresses.
 * One shared instance remembers the last point drawn and the live marker for each address.
 * update() reads address slot 0 for home and slot 1 for company. It removes a marker when the mode
 * name is "B1" or the address is absent or has a non-positive coordinate, and creates a new marker
 * only when the point differs from the one last drawn. clear() drops both markers and their
 * remembered points, so the next update() draws any valid address again.
 */
package com.belbetra.cm.ui.navi.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.more.CldBitmapUtil;
import com.belbetra.cm.util.setting.CldComAddressUtil;
import com.belbetra.mapapi.map.Marker;
import com.belbetra.mapapi.map.MarkerOptions;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldCustomMarkManager;
import com.belbetra.nv.map.overlay.listener.IOverlayOnClickListener;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

public class CLdShowHomeAndComApi {
    public static final String HOME_COM_SHOW_TAG = "home_com_show_tag";

    /**
     * Created eagerly when the class loads, so getInstance() never returns null and every caller
     * shares the same marker state.
     */
    private static CLdShowHomeAndComApi mApi = new CLdShowHomeAndComApi();
    /**
     * Last home point drawn. update() compares against it to skip redrawing, and it is reset to
     * null whenever the home marker is removed, so the next valid address is drawn again.
     */
    private HPDefine.HPWPoint mLastHome;
    private HPDefine.HPWPoint mLastCompany;
    /**
     * Handle of the home marker currently held by the custom mark manager, or null when none is
     * shown; remove() needs this exact object.
     */
    private Marker homeMarker;
    private Marker companyMarker;

    public static CLdShowHomeAndComApi getInstance() {
        return mApi;
    }

    private CLdShowHomeAndComApi() {
    }

    /**
     * Returns at once in truck mode, leaving any existing markers as they are. Both addresses go
     * through the same steps: hide and forget when the mode is "B1" or the point is missing or not
     * strictly positive, otherwise redraw only when x or y changes.
     */
    public void update() {
        if (CldModeUtils.isTruckCarMode()) {
            return;
        }
        HFModeWidget mode = HFModesManager.getCurrentMode();
        // Stays null when there is no current mode, and null never equals "B1", so the markers can
        // still be shown.
        String currentMode = null;
        if (mode != null) {
            currentMode = mode.getName();
        }
        HPRoutePlanAPI.HPRPPosition home = CldComAddressUtil.getHPRPPositionByIndex(0);
        // A point such as (0, 120) counts as no address because x <= 0, so its marker is removed.
        if ("B1".equals(currentMode) || home == null || home.getPoint() == null || home.getPoint().x <= 0
                || home.getPoint().y <= 0) {
            if (homeMarker != null) {
                CldCustomMarkManager.getInstatnce().remove(homeMarker);
                homeMarker = null;
                mLastHome = null;
            }
            // 在B1模式下清空上次记录的家位置
            if ("B1".equals(currentMode)) {
                mLastHome = null;
            }
        } else {
            // Compares coordinates only. A move from (100, 200) to (100, 201) removes the old
            // marker and draws a new one, while an identical point leaves the marker untouched.
            if (mLastHome == null || mLastHome.x != home.getPoint().x || mLastHome.y != home.getPoint().y) {
                if (homeMarker != null) {
                    CldCustomMarkManager.getInstatnce().remove(homeMarker);
                    homeMarker = null;
                }
                // Recorded before drawing. drawHomeMarker() returns early only for a null point,
                // which this branch has already excluded.
                mLastHome = home.getPoint();
                drawHomeMarker(home.getPoint());
            }
        }

        // Slot 1 holds the company address and follows the same rules as slot 0 for home.
        HPRoutePlanAPI.HPRPPosition company = CldComAddressUtil.getHPRPPositionByIndex(1);
        if ("B1".equals(currentMode) || company == null || company.getPoint() == null || company.getPoint().x <= 0
                || company.getPoint().y <= 0) {
            if (companyMarker != null) {
                CldCustomMarkManager.getInstatnce().remove(companyMarker);
                companyMarker = null;
                mLastCompany = null;
            }
            if ("B1".equals(currentMode)) {
                mLastCompany = null;
            }
        } else {
            if (mLastCompany == null || mLastCompany.x != company.getPoint().x || mLastCompany.y != company.getPoint().y) {
                if (companyMarker != null) {
                    CldCustomMarkManager.getInstatnce().remove(companyMarker);
                    companyMarker = null;
                }
                mLastCompany = company.getPoint();
                drawComanyMarker(company.getPoint());
            }
        }
    }

    /**
     * Builds a new marker at the given point and stores it in homeMarker. Callers remove any
     * earlier marker first; otherwise the old one would stay in the manager with no field left to
     * remove it.
     */
    private void drawHomeMarker(final HPDefine.HPWPoint mPoint) {
        if (mPoint == null) {
            return;
        }
        homeMarker = new Marker();
        // The icon is a dynamic drawable rendered into a square bitmap whose side is
        // CldModeUtils.getScaleX(30) in both directions.
        HFDynamicDrawable draw = new HFDynamicDrawable(null, 15130, false, null);
        MarkerOptions options = new MarkerOptions();
        Bitmap bm = CldBitmapUtil.drawableToBitmap(CldModeUtils.getScaleX(30), CldModeUtils.getScaleX(30), draw);
        options.getImageDesc().setImageData(bm);

        // Alignment, z order and the y offset scaled from 18 are fixed values. The x offset,
        // rotation and alpha come from a fresh MarkerOptions.
        homeMarker.setPosition(mPoint);
        homeMarker.setImageDesc(options.getImageDesc());
        homeMarker.setInitImage(options.getImageDesc());
        homeMarker.setAlignType(512);
        homeMarker.setzIndex(-1);
        homeMarker.setxScreenOffset(options.getXOffset());
        homeMarker.setyScreenOffset(CldModeUtils.getScaleY(18));
        homeMarker.setRotate(options.getRotate());
        homeMarker.setAlpha(options.getAlpha());
        // The "quick_marker" tag is set, and the bundle attached, only when MarkerOptions supplies
        // one.
        Bundle extra = options.getExtraInfo();
        if (extra != null) {
            extra.putInt("quick_marker", 100);
            homeMarker.setBundle(extra);
        }
        Object obj = homeMarker.getImageDesc().getImageData();
        // The image set above is a Bitmap, so the fallback resource id applies only if
        // drawableToBitmap returned null or another type.
        if ((obj instanceof Integer || obj instanceof Bitmap || obj instanceof BitmapDrawable)) {
            // 支持对象类型
        } else {
            homeMarker.setImageNdzResouceId(1494000);
        }
        // The listener captures this call's point, so a click sends message 2063 with the point
        // the marker was drawn for.
        homeMarker.setOnClickListener(new IOverlayOnClickListener() {
            @Override
            public boolean onClick(Overlay overlay, int arg1) {
                HFModesManager.sendMessage(null, 2063, mPoint, null);
                return true;
            }
        });
        // Each new marker goes through the same sequence: it is added, the manager is refreshed,
        // and then message 2002 is sent.
        CldCustomMarkManager.getInstatnce().addOverlay(homeMarker);
        CldCustomMarkManager.getInstatnce().refresh();

        HFModesManager.sendMessage(null, 2002, null, null);
    }

    /**
     * Draws the company marker the same way drawHomeMarker() draws the home marker, but with
     * drawable id 15140.
     */
    private void drawComanyMarker(final HPDefine.HPWPoint mPoint) {
        if (mPoint == null) {
            return;
        }
        if (companyMarker != null && companyMarker.getImageDesc() != null) {
            companyMarker.setPosition(mPoint);
            companyMarker.setImageDesc(companyMarker.getImageDesc());
        } else {
            companyMarker = new Marker();
            HFDynamicDrawable draw = new HFDynamicDrawable(null, 15140, false,
                    null);
            MarkerOptions options = new MarkerOptions();
            Bitmap bm = CldBitmapUtil.drawableToBitmap(CldModeUtils.getScaleX(30), CldModeUtils.getScaleX(30),
                    draw);
            options.getImageDesc().setImageData(bm);

            companyMarker.setPosition(mPoint);
            companyMarker.setImageDesc(options.getImageDesc());
            companyMarker.setInitImage(options.getImageDesc());
            companyMarker.setAlignType(512);
            companyMarker.setzIndex(-1);
            companyMarker.setxScreenOffset(options.getXOffset());
            companyMarker.setyScreenOffset(CldModeUtils.getScaleY(18));
            companyMarker.setRotate(options.getRotate());
            companyMarker.setAlpha(options.getAlpha());
            Bundle extra = options.getExtraInfo();
            if (extra != null) {
                extra.putInt("quick_marker", 100);
                companyMarker.setBundle(extra);
            }
            Object obj = companyMarker.getImageDesc().getImageData();
            if ((obj instanceof Integer || obj instanceof Bitmap || obj instanceof BitmapDrawable)) {
                // 支持对象类型
            } else {
                companyMarker.setImageNdzResouceId(1494000);
            }

            companyMarker.setOnClickListener(new IOverlayOnClickListener() {
                @Override
                public boolean onClick(Overlay overlay, int arg1) {
                    HFModesManager.sendMessage(null, 2063, mPoint, null);
                    return true;
                }
            });
            CldCustomMarkManager.getInstatnce().addOverlay(companyMarker);
            CldCustomMarkManager.getInstatnce().refresh();

            HFModesManager.sendMessage(null, 2002, null, null);
        }
    }

    /**
     * Resets the remembered points only for markers that exist. After clear(), the next update()
     * redraws any valid address.
     */
    public void clear() {
        if (homeMarker != null) {
            CldCustomMarkManager.getInstatnce().remove(homeMarker);
            homeMarker = null;
            mLastHome = null;
        }
        if (companyMarker != null) {
            CldCustomMarkManager.getInstatnce().remove(companyMarker);
            companyMarker = null;
            mLastCompany = null;
        }
    }
}
