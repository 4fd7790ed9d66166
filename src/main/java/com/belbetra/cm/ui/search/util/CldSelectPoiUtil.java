/*
 * Opens the POI-selection search screen for several callers: traffic report, route, share, address
 * and a generic hinted search. Each entry point first stores its listener, search type and related
 * values in CldPoiSearchUtil's static setters. It then builds an Intent with any "PoiName" or
 * "hintString" extras and picks a mode class by orientation: the portrait class, or the class
 * CldNaviCtx returns for "S2H" in landscape. Finally it passes the Intent to
 * HFModesManager.createMode. The shared instance also keeps a transit-image flag and point, which
 * only the report entry sets.
 */
package com.belbetra.cm.ui.search.util;

import android.content.Context;
import android.content.Intent;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.search.mode.CldModeB5;
import com.belbetra.cm.ui.search.mode.CldModeS2;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldRouteUtil;

import hmi.packages.HPDefine;

public class CldSelectPoiUtil {

    /**
     * Shared instance, created lazily by getInstance and never reset in this class.
     */
    private static CldSelectPoiUtil mCldPoiSelectUtil;
    
    /**
     * Set only by getReportPoiSelected; it keeps its last value (initially false and null) until
     * another report selection overwrites it.
     */
    private boolean isShowTranImg = false;
    private HPDefine.HPWPoint mTranHPWPoint = null;
    

    public HPDefine.HPWPoint getmTranHPWPoint() {
        return mTranHPWPoint;
    }

    public void setmTranHPWPoint(HPDefine.HPWPoint mTranHPWPoint) {
        this.mTranHPWPoint = mTranHPWPoint;
    }

    public boolean isShowTranImg() {
        return isShowTranImg;
    }

    public void setShowTranImg(boolean isShowTranImg) {
        this.isShowTranImg = isShowTranImg;
    }



    /**
     * Creates the instance on the first call without locking, and returns the same object on every
     * later call.
     */
    public static CldSelectPoiUtil getInstance() {
        if (mCldPoiSelectUtil == null) {
            mCldPoiSelectUtil = new CldSelectPoiUtil();
        }
        return mCldPoiSelectUtil;
    }
    
    /**
     * 路况上报的POI点选，可传入实时交通对象
     * @param ctx
     * @param type
     * @param poiSelectedListner
     * @param dstPoiName
     * @param selectOldObject
     * @param showTranImg
     * @param trahPoint
     */
    public void getReportPoiSelected(Context ctx, int type,
            CldPoiSearchUtil.PoiSelectedListner poiSelectedListner, String dstPoiName, Object selectOldObject, boolean showTranImg, HPDefine.HPWPoint trahPoint) {

        // Listener, type 7 and the old selection object are staged in CldPoiSearchUtil before the
        // Intent is built, so they are already set when createMode runs.
        CldPoiSearchUtil.setmPoiSelectedListner(poiSelectedListner);
        CldPoiSearchUtil.setType(7);
        CldPoiSearchUtil.setSelectOldObject(selectOldObject);
        setShowTranImg(showTranImg);
        setmTranHPWPoint(trahPoint);
        Intent intent = new Intent();
        intent.putExtra("PoiName", dstPoiName);
        // Unlike the other entry points, portrait mode here opens CldModeB5 rather than CldModeS2.
        if (CldModeUtils.isPortraitScreen()) {
            intent.setClass(ctx, CldModeB5.class);
        } else {
            intent.setClass(ctx,
                    CldNaviCtx.getClass("S2H"));
        }
        HFModesManager.createMode(intent, 0);
        
    }
    
    
    
    /**
     * 路线模块的POI点选
     * @param type
     * @param routeType
     */
    public void getRoutePoiSelected(int type, int routeType,
            CldPoiSearchUtil.PoiSelectedListner poiSelectedListner, String dstPoiName) {
        CldPoiSearchUtil.setmPoiSelectedListner(poiSelectedListner);
        CldPoiSearchUtil.setType(type);
        CldPoiSearchUtil.setRoutetype(routeType);
        Intent intent = new Intent();
        // An empty name adds no "PoiName" extra. For the fixed literal name with type 1, 2 or 3,
        // an empty string is sent instead; for example, type 2 sends "" and type 4 sends the
        // literal.
        if (!CldRouteUtil.isEmpty(dstPoiName)) {
            if ("\u6211\u7684\u4f4d\u7f6e".equals(dstPoiName)) {
                if (type == 1
                        || type == 2
                        || type == 3) {
                    intent.putExtra("PoiName", "");
                } else {
                    intent.putExtra("PoiName", dstPoiName);
                }
            } else {
                intent.putExtra("PoiName", dstPoiName);
            }
        }
        if (CldModeUtils.isPortraitScreen()) {
            // Uses the manager's context, because this entry takes no caller Context.
            intent.setClass(HFModesManager.getContext(), CldModeS2.class);
        } else {
            intent.setClass(HFModesManager.getContext(),
                    CldNaviCtx.getClass("S2H"));
        }
        HFModesManager.createMode(intent, 0);
    }

   
    
    /**
     * 
     * 描述:分享的选择点入口
     * @param type
     * @param poiSelectedListner
     */
    public void geShareMapPoiSelected(int type,
            CldPoiSearchUtil.PoiSelectedListner poiSelectedListner) {
        // Adds no "PoiName" extra and leaves the old selection object as it was.
        CldPoiSearchUtil.setmPoiSelectedListner(poiSelectedListner);
        CldPoiSearchUtil.setType(type);
        Intent intent = new Intent();
        if (CldModeUtils.isPortraitScreen()) {//竖屏
            intent.setClass(HFModesManager.getContext(), CldModeS2.class);
        } else {//横屏
            intent.setClass(HFModesManager.getContext(),
                    CldNaviCtx.getClass("S2H"));
        }
        HFModesManager.createMode(intent, 0);
    }
    
    public void getAdressPoiSelected(Context ctx, int type,
            CldPoiSearchUtil.PoiSelectedListner poiSelectedListner, String dstPoiName) {

        CldPoiSearchUtil.setmPoiSelectedListner(poiSelectedListner);
        CldPoiSearchUtil.setType(type);
        // Clears any old selection object so that a value staged by a report selection does not
        // carry over.
        CldPoiSearchUtil.setSelectOldObject(null);
        Intent intent = new Intent();
        intent.putExtra("PoiName", dstPoiName);
        if (CldModeUtils.isPortraitScreen()) {
            intent.setClass(ctx, CldModeS2.class);
        } else {
            intent.setClass(ctx,
                    CldNaviCtx.getClass("S2H"));
        }
        HFModesManager.createMode(intent, 0);
        
    }
    
    public void getPoiSelected(CldPoiSearchUtil.PoiSelectedListner poiSelectedListner, String hintString, String dstPoiName){
        CldPoiSearchUtil.setmPoiSelectedListner(poiSelectedListner);
        CldPoiSearchUtil.setSelectOldObject(null);
        Intent intent = new Intent();
        intent.putExtra("PoiName", dstPoiName);
        intent.putExtra("hintString", hintString);
        // Type 9 is set after the extras but still before createMode, which is the only order that
        // matters here.
        CldPoiSearchUtil.setType(9);
        if (CldModeUtils.isPortraitScreen()) {
            intent.setClass(HFModesManager.getContext(), CldModeS2.class);
        } else {
            intent.setClass(HFModesManager.getContext(),
                    CldNaviCtx.getClass("S2H"));
        }
        HFModesManager.createMode(intent, 0);

    }
    
    
    
}
