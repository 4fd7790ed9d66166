package com.belbetra.navicm.activity;

import android.util.Log;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModesManager;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.hotspot.HotSpotHelper;

import hmi.mapctrls.HPGlobalVars;
import hmi.mapctrls.HPMapView;
import hmi.maptasks.HPMapTaskQueue;
import hmi.packages.HPDefine;
import hmi.packages.HPGestureRecognizer;
import hmi.packages.HPVector2D;

public class CM_Mode_B1 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId  {
	
	private HPGlobalVars hp_gvp;
	private HFMapWidget mMapWidget = null;
	private HPMapView mMapView = null;
	
	boolean istranslate = false;

	// 地图手势接口
	class onGestureRecognizeListener extends HPGestureRecognizer.HPOnGestureRecognizeListener {
		
		/**
		 * Set when a pinch begins; onPinchEvent uses it to choose between applying the raw scale
		 * and the ratio to lastScale.
		 */
		public boolean isZoomBegin;
		public float lastScale;

		@Override
		public boolean onFlingEvent(HPVector2D position) {
			return super.onFlingEvent(position);
		}

		@Override
		public boolean onLongPress(HPVector2D pressPoint) {
			return super.onLongPress(pressPoint);
		}

		@Override
		public boolean onMultiFingersSingleTap(HPVector2D point1, HPVector2D point2) {
			System.out.println("onMultiFingersSingleTaponMultiFingersSingleTap");
			// A multi-finger tap flags the map as touched, clears istranslate and sends message
			// 10022 before the default handling runs.
			HMIModeUtils.isTouchMap = true;
			istranslate = false;
			HFModesManager.sendMessage(null, 10022, 0, null);
			return super.onMultiFingersSingleTap(point1, point2);
		}

		// pan事件处理
		@Override
		public boolean onPanEvent(HPVector2D downPoint, HPVector2D movePoint) {
			HotSpotHelper.getInstance(getApplication());
			return super.onPanEvent(downPoint, movePoint);
		}

		@Override
		public boolean onPinchEvent(float degrees, float scaleX, float scaleY,
				HPVector2D centerPoint) {
			int x = (int)centerPoint.getX();
			int y = (int)centerPoint.getY();
			Log.i("B1", "onPinchEvent, x : " + x + ", y : " + y + ", scaleX : " + scaleX + ", scaleY : " + scaleY);
			Log.i("B1", "onPinchEvent, scale index : " + mMapView.getScaleIndex());
			HotSpotHelper helper = HotSpotHelper.getInstance(getApplication());
			// On the pinch-begin pass the raw scale is applied and saved in lastScale; otherwise
			// only the change since lastScale is applied. For example, lastScale 1.5 and scaleX
			// 1.8 zoom by 1.2.
			if (isZoomBegin) {
				helper.zoom(scaleX);
				lastScale = scaleX;
			} else {
				helper.zoom(scaleX/lastScale);
			}
			return super.onPinchEvent(degrees, scaleX, scaleY, centerPoint);
		}

		@Override
		public boolean onPinchEventBegin(HPVector2D point1, HPVector2D point2) {
			isZoomBegin = true;
			return super.onPinchEventBegin(point1, point2);
		}

		@Override
		public boolean onPinchEventEnd() {
			Log.i("B1", "onPinchEventEnd");
			HMIModeUtils.isTouchMap = true;
			return super.onPinchEventEnd();
		}

		@Override
		public boolean onSingleFingerDoubleTap(HPVector2D prevous, HPVector2D current) {
			// A double tap does the same as the multi-finger tap: it flags the map as touched,
			// clears istranslate and sends message 10022.
			HMIModeUtils.isTouchMap = true;
			istranslate = false;
			HFModesManager.sendMessage(null, 10022, 0, null);
			return super.onSingleFingerDoubleTap(prevous, current);
		}

		@Override
		public boolean onSingleFingerDown(HPVector2D position) {
			return super.onSingleFingerDown(position);
		}

		@Override
		public boolean onSingleFingerSingleTap(HPVector2D position) {
			// A tap that hits a hotspot is consumed here, so the map is recentered only when no
			// hotspot was clicked.
			HotSpotHelper helper = HotSpotHelper.getInstance(getApplication());
			boolean result = helper.clickHotspot((int)position.getX(), (int)position.getY());
			if (!result) {
                HPDefine.HPPoint pointScr = new HPDefine.HPPoint();
                pointScr.setXY(position.getX(), position.getY());
                // Recenter on the tapped point unless a jump listener handles the tap
                if (mMapView.getCursorMode() == 1
                        && (hp_gvp.getMapEvent().getOnJumpListener() == null
                            || !hp_gvp.getMapEvent().getOnJumpListener().OnJump(pointScr))) {
                    HPDefine.HPWPoint pointWorld = new HPDefine.HPWPoint();
                    HPDefine.HPPoint m_pointScr = new HPDefine.HPPoint();
                    m_pointScr.setXY(position.getX(), position.getY());
                    hp_gvp.getMapProjection().winToWorld(m_pointScr, pointWorld);
                    System.out.println("onSingleFingerSingleTap--wPoint.getX()" + pointWorld.getX() + "wPoint.getY" + pointWorld.getY());
                    // Pending map tasks are dropped before the map is recentered quickly on the
                    // tapped world point.
                    HPMapTaskQueue.clearMapTask();
                    hp_gvp.getMapView().SetCenterFast(1, pointWorld);
					// After recentering, message 10023 is sent and the widget is redrawn.
					HFModesManager.sendMessage(null, 10023, null,  null);
					mMapWidget.update(true);
                }
            }

			// The tap is always reported as handled and never passed to the superclass handler.
			return true;
		}

		@Override
		protected Object clone() throws CloneNotSupportedException {
			return super.clone();
		}

		@Override
		public boolean equals(Object o) {
			return super.equals(o);
		}

		@Override
		protected void finalize() throws Throwable {
			super.finalize();
		}

		@Override
		public int hashCode() {
			return super.hashCode();
		}

		@Override
		public String toString() {
			return super.toString();
		}
	}
	
	
}
