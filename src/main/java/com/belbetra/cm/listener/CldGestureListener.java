/*
 * Turns gesture callbacks from HPGestureRecognizer into HFModesManager messages and map view
 * changes. A single tap is offered in a fixed order to custom marks, hot spots, region data, the
 * car icon and collected points. If none of them claims it, message 2012 goes out 200 ms later
 * through the handler, so a double tap arriving in that window can cancel it. A two-finger drag
 * that moves both fingers mostly vertically in the same direction tilts the map's look-down angle
 * by 4 per event and switches the angle view between 0/3 and 1/2. mLastDownPoint1/2 hold the
 * previous drag positions, and mIsSetOverLook marks that a drag tilted the map.
 */
package com.belbetra.cm.listener;

import android.os.Handler;
import android.os.Message;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.hotspots.CldSpotManager;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.search.util.CldCollectUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.log.CldLog;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.overlay.impl.CldCustomMarkManager;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;

import hmi.packages.HPDefine;
import hmi.packages.HPGestureRecognizer;
import hmi.packages.HPVector2D;

public class CldGestureListener extends HPGestureRecognizer.HPOnGestureRecognizeListener {
    /**
     * Finger positions from the previous multi-finger drag event. Both must be non-null before a
     * tilt delta is computed, and onPinchEventEnd clears them so each new gesture starts by only
     * recording positions.
     */
    private HPVector2D mLastDownPoint1;
    private HPVector2D mLastDownPoint2;
    /**
     * Maximum look-down angle, cached on first use; -1 means it has not been read from CldMapApi
     * yet.
     */
    private int mMaxOverlookAngle = -1;
    private final static int MSG_SINGLE_PRESS = 20;
    /**
     * Set when a drag changes the look-down angle and reset only by onPinchEventBegin. While it is
     * set, onMultiFingerDrag and onPinchEventEnd return true without calling the superclass.
     */
    private boolean mIsSetOverLook = false;

    @Override
    public boolean onSingleFingerDown(HPVector2D point) {
        CldLog.d("clp", "onSingleFingerDown");
        HFModesManager.sendMessage(null, 2006,
                point, null);
        return super.onSingleFingerDown(point);
    }

    @Override
    public boolean onPinchEvent(float xByPixel, float yByPixel, float scale,
            HPVector2D velocity, HPDefine.HPLongResult pNewZoomLevel) {
        CldLog.d("clp", "onPinchEvent");
        HFModesManager.sendMessage(null, 2005, null, null);

        return super.onPinchEvent(xByPixel, yByPixel, scale, velocity,
                pNewZoomLevel);
    }

    @Override
    public boolean onSingleFingerSingleTap(final HPVector2D point) {
        CldLog.d("clp", "onSingleFingerSingleTap");
        CldSpotManager.clear();
        // Reset before any checks so the region test further down reflects only this tap.
        CldKclanUtil.isClickNvHotSpot = false;
        // Kept for later: the region branch runs only if this is positive and no custom mark or
        // hot spot claimed the tap first.
        int retRC = CldKclanUtil.notifyClickRC(point.x, point.y);

        CldLog.d("rc", retRC+"1");
       //查找自定义图层是否有被选中
        if (CldCustomMarkManager.getInstatnce().notifyClickCustomMarkList((int) point.x, (int) point.y)) {
            CldLog.d("rc", "2");
            return true;
        }
        
       
       //查找热点数据是否被选中
        if (CldHotSpotManager.getInstatnce().notifyClickHotSpotList((int) point.x, (int) point.y)) {
            CldLog.d("rc", "4");
            return true;
        }
        //市域数据是否被点了
        if (!CldKclanUtil.isClickNvHotSpot && retRC > 0) {
            CldKclanUtil.isClickNvHotSpot = false;
            CldSpotManager.sendUpdateMsg();
            CldLog.d("rc", "5");
            return true;
        }
    
        // The car icon is tested before collected points; message 2059 carries no point, while
        // 2058 carries the tapped point.
        if (CldMapSurround.isClickCarIcon(point.x, point.y)) {
            HFModesManager.sendMessage(null,
                    2059, null, null);
            return true;
        }
        if(CldCollectUtil.isClickCollect(point)){
            HFModesManager.sendMessage(null,
                    2058, point, null);
            return true;
        }
        CldLog.d("rc", "6");
        //都不是，延时发送单击消息
        Message msg = handler.obtainMessage();
        msg.what = MSG_SINGLE_PRESS;
        msg.obj = point;
        handler.sendMessageDelayed(msg, 200);

        return true;
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs this
     * listener, so construction must happen on a thread that has one, such as the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SINGLE_PRESS) {
                // The instanceof test also skips a message whose obj is null.
                if (msg.obj instanceof HPVector2D) {
                    HFModesManager.sendMessage(null, 2012,
                            (HPVector2D) msg.obj, null);
                }
            }
        };
    };

    @Override
    public boolean onMultiFingersSingleTap(HPVector2D point, HPVector2D point2) {
        CldLog.d("clp", "onMultiFingersSingleTap");

        // The second finger's point is sent as message 2011 after 200 ms, and the scale redraw is
        // posted with the same delay.
        HFModesManager.sendMessageDelayed(null,
                2011, point2, null, 200);
         handler.postDelayed(runnable,200);
        return super.onMultiFingersSingleTap(point, point2);
    }
    /**
     * Redraws the scale; posted 200 ms after a two-finger tap, a double tap and the end of a
     * pinch.
     */
    Runnable runnable = new Runnable() {
        
        @Override
        public void run() {
            CldMapSurround.drawScal();
        }
    };

    @Override
    public boolean onSingleFingerDoubleTap(final HPVector2D point,
            final HPVector2D point2) {
        // The superclass result is captured first and returned unchanged after the pending single
        // press is cancelled and message 2010 is sent.
        boolean retBool = super.onSingleFingerDoubleTap(point, point2);

        CldLog.d("clp", "onSingleFingerDoubleTap");
        handler.postDelayed(runnable,200);
        // This cancels the deferred single tap from the first tap of the pair only if that tap's
        // 200 ms delay has not yet run out.
        handler.removeMessages(MSG_SINGLE_PRESS);

        HFModesManager.sendMessage(null,
                2010, point2, null);
        return retBool;
    }

    @Override
    public boolean onLongPress(HPVector2D point) {
        CldLog.d("clp", "onLongPress");

        HFModesManager.sendMessage(null, 2009, point,
                null);
        return true;
    }

    @Override
    public boolean onPanEvent(HPVector2D speedX, HPVector2D speedY) {
        CldLog.d("clp", "onPanEvent");
        HFModesManager.sendMessage(null,
                2004, null, null);
        return super.onPanEvent(speedX, speedY);
    }

    @Override
    public boolean onPinchEventBegin(HPVector2D point1, HPVector2D point2) {
        CldLog.d("clp", "onPinchEventBegin");
        mIsSetOverLook = false;
        HFModesManager.sendMessage(null,
                2007, null, null);
        return super.onPinchEventBegin(point1, point2);
    }

    @Override
    public boolean onPinchEventEnd() {
        // Clearing the baselines makes the next onMultiFingerDrag take the early branch and only
        // record positions.
        mLastDownPoint1 = null;
        mLastDownPoint2 = null;
        HFModesManager.sendMessage(null,
                2008, null, null);
        CldKclanUtil.tryToUpdateKClanEvent();
        CldLog.d("clp", "onPinchEventEnd");
        handler.postDelayed(runnable,200);
        // If a drag tilted the map during this gesture, the end is consumed without default
        // handling.
        if(mIsSetOverLook){
            return true;
        }
        return super.onPinchEventEnd();
    }

 

    @Override
    public boolean onFlingEvent(HPVector2D speed) {
        CldKclanUtil.tryToUpdateKClanEvent();
        CldLog.d("clp", "onFlingEvent");
        return super.onFlingEvent(speed);
    }

    @Override
    public boolean onMultiFingerDrag(HPVector2D point1, HPVector2D point2) {
        CldLog.d("clp", "onMultiFingerDrag");
        HFModesManager.sendMessage(null, 2015, null,
                null);
        // No tilt is computed during navigation, without a previous pair of positions, or when
        // either point is null. The current points become the baseline for the next event.
        if (CldGuide.isInNaviStatus()
                || this.mLastDownPoint1 == null
                || this.mLastDownPoint2 == null
                || (point1 == null || point2 == null)) {
            this.mLastDownPoint1 = point1;
            this.mLastDownPoint2 = point2;

            if (mIsSetOverLook) {
                return true;
            }

            // When the drag does not tilt, angle views 0 and 3 swallow it, and any other view
            // falls through to the superclass. The same rule applies at the end of the method.
            if ((CldMapApi.getMapAngleView() != 0)
                    && CldMapApi.getMapAngleView() != 3) {
                return super.onMultiFingerDrag(point1, point2);
            } else {
                return true;
            }
        }

        int overlookAngle = CldMapApi.getMapLookDownAngle();
        // Lazy one-time read; later drags reuse the cached maximum.
        if (mMaxOverlookAngle == -1) {
            mMaxOverlookAngle = CldMapApi.getMaxLookdownAngle();
        }
        float disXFirst = point1.x - this.mLastDownPoint1.x;
        float disXSecond = point2.x - this.mLastDownPoint2.x;
        float disYFirst = point1.y - this.mLastDownPoint1.y;
        float disYSecond = point2.y - this.mLastDownPoint2.y;

        CldLog.i("disYFirst:" + disYFirst + ",disYSecond:" + disYSecond + ",disXFirst:" + disXFirst
                + ",disXSecond:" + disXSecond);

        boolean isValideInput = false;

        // 避免除零情况
        if (disYFirst != 0 && disYSecond != 0) {
            float k1 = disXFirst / disYFirst;
            float k2 = disXSecond / disYSecond;
            if (Math.abs(k1) < 0.8 && Math.abs(k2) < 0.8) {
                if ((disXFirst < 0 && disXSecond < 0) || (disXFirst > 0 && disXSecond > 0)) {
                    if ((disYFirst < 0 && disYSecond < 0) || (disYFirst > 0 && disYSecond > 0)) {
                        isValideInput = true;
                    }
                }

            }
        }

        if (isValideInput) {
            int angle = CldMapApi.getMapAngleView();
            // A positive dy raises the angle by 4 and switches view 0 to 3 or 1 to 2. A negative
            // dy lowers it by 4 and leaves the view unchanged here.
            if (disYFirst > 0) {
                overlookAngle += 4;
                if (angle == 0) {
                    CldMapApi.setMapAngleView(3);
                } else if (angle == 1) {
                    CldMapApi.setMapAngleView(2);
                }
            } else {
                overlookAngle -= 4;
            }

            // Clamped to the range [0, max]. For example, 58 + 4 with a max of 60 gives 60, and 2
            // - 4 gives 0.
            if (overlookAngle > mMaxOverlookAngle) {
                overlookAngle = mMaxOverlookAngle;
            }
            if (overlookAngle < 0) {
                overlookAngle = 0;
            }
            // Reaching 0 turns view 3 back to 0 and view 2 back to 1. The check uses the view read
            // before this event's own switch.
            if (overlookAngle == 0) {
                if (angle == 3) {
                    CldMapApi.setMapAngleView(0);
                } else if (angle == 2) {
                    CldMapApi.setMapAngleView(1);
                }
            }

            CldLog.e("overlookAngle:" + overlookAngle);
            CldMapApi.setMapLookDownAngle(overlookAngle);
            
            // The map is redrawn and building visibility updated after the new angle is applied.
            // The current points then become the next baseline.
            CldMapController.getInstatnce().updateMap(true);
            CldLocationUtil.updateBuildVisible();
            mIsSetOverLook = true;
            this.mLastDownPoint1 = point1;
            this.mLastDownPoint2 = point2;
            return true;
        }

        this.mLastDownPoint1 = point1;
        this.mLastDownPoint2 = point2;

        if (mIsSetOverLook) {
            return true;
        }

        // Plain drags that did not tilt are consumed in views 0 and 3 and handed to the superclass
        // otherwise.
        if ((CldMapApi.getMapAngleView() == 0)
                || CldMapApi.getMapAngleView() == 3) {
            return true;
        }

        return super.onMultiFingerDrag(point1, point2);
    }
}
