/*
 * Registers callbacks on the map event object and gesture recognizer taken from the app's shared
 * system environment, and turns map events into handler messages, mode-manager messages and
 * hotspot or map-point actions. Panning start posts a message with arg1 1. Panning stop, key up,
 * double tap and multi-finger tap post arg1 0 and also send mode-manager message 10027. Pinch
 * events feed relative zoom steps to the hotspot helper, single taps go to hotspot clicks, and
 * long presses pick a map point on the mode's map widget. Nothing fires until startListener is
 * called.
 */
package com.belbetra.navicm.listener;

import android.os.Handler;
import android.os.Message;

import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.log.CldLog;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.hotspot.HotSpotHelper;

import hmi.mapctrls.HPGlobalVars;
import hmi.mapctrls.HPMapEvent;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPGestureRecognizer;
import hmi.packages.HPSysEnv;
import hmi.packages.HPVector2D;
import hmi.packages.HPWidgetEvent;

public class CldMapEventListener {
	/**
	 * Value placed in msg.what so the receiving handler can tell these messages apart from others
	 * it gets.
	 */
	public static final int HANDLER_TYPE_MAPEVENT = 0x123;//291
	private BaseHFModeFragment mMode;
	/**
	 * Panning flag shared by all inner listeners: set true on panning start and false by the
	 * stop-type events, with each change posted at once through setCallBack.
	 */
	private boolean istranslate = false;
	private Handler mHandler;

	/**
	 * Only stores its arguments; callbacks are not attached until startListener runs.
	 */
	public CldMapEventListener(BaseHFModeFragment mode, Handler handler) {
		this.mMode = mode;
		mHandler = handler;
	}

	public void startListener() {
		// With a null mode nothing is registered, which keeps the gesture callbacks that
		// dereference mMode from ever being installed.
		if (mMode != null) {
			HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
			HPGlobalVars hp_gvp = mSysEnv.getGlobalVars();
			HPMapEvent hPMapEvent = hp_gvp.getMapEvent();
			// A new set of listener instances is created on every call.
			hPMapEvent
			.setOnPanningStartListener(new CldMapEventListener.HMIOnPanningStartInterface());// 当拖图的时候
			hPMapEvent
			.setOnPanningStopListener(new CldMapEventListener.HMIOnPanningStopInterface());// 当拖图停止的时候
			hPMapEvent.setOnKeyUpListener(new CldMapEventListener.HmiOnKeyUpInterface());
			hPMapEvent.setOnKeyDownListener(new CldMapEventListener.HmiOnKeyDownInterface());
			hPMapEvent.setOnTouchListener(new CldMapEventListener.OnToucnListener());
			hp_gvp.setGestureRecognizerListener(new CldMapEventListener.onGestureRecognizeListener());
		}
	}
	/**
	 * Encodes the flag as arg1, so panning start arrives as what 291 with arg1 1 and every
	 * stop-type event as what 291 with arg1 0.
	 */
	private void setCallBack(boolean isTranslate){
		// obtainMessage takes a pooled Message with mHandler as its target, so the sendMessage
		// below delivers it to that handler.
		Message msg = mHandler.obtainMessage();   
        msg.what = HANDLER_TYPE_MAPEVENT;   
        if(isTranslate){
        	msg.arg1 = 1;	
        }else{
        	msg.arg1 = 0;
        }
        mHandler.sendMessage(msg);
	}
	
	public class HMIOnPanningStartInterface implements
	HPMapEvent.HPOnPanningStartInterface {

		@Override
		public boolean OnPanningStart() {
			CldLog.p("OnPanningStart");
			CldLog.p("HMIOnPanningStartInterfaceHMIOnPanningStartInterface");
			istranslate  = true;
			setCallBack(istranslate);
			return false;
		}

	}
	
	private class OnJumpListener implements HPMapEvent.HPOnJumpInterface {

		@Override
		public boolean OnJump(HPDefine.HPPoint position) {
			
			HFModesManager.sendMessage(null, 10000, null, null);
			return false;
		}

	}

	private class OnToucnListener implements HPMapEvent.HPOnToucnInterface {

		@Override
		public boolean OnTouch(HPWidgetEvent.HPWidgetEventArgument hpWidgetEventArg) {
			
			// Only touch events of subtype 2 forward message 10000; other subtypes pass through
			// untouched.
			if (hpWidgetEventArg.getEventSubtype() == 2) {
				HFModesManager.sendMessage(null, 10000, null, null);
			}
			return false;
		}

	}
	
	private class HMIOnPanningStopInterface implements
	HPMapEvent.HPOnPanningStopInterface {

		@Override
		public int OnPanningStop() {
			CldLog.p("OnPanningStop");
			CldLog.p("HMIOnPanningStopInterfaceHMIOnPanningStopInterface");
			 istranslate  = false;
			 setCallBack(istranslate);
			// After the arg1 0 message, the mode manager is also sent message 10027 with argument
			// 0.
			HFModesManager.sendMessage(null, 10027, 0, null);
			return 0;
		}

	}
	private class HmiOnKeyDownInterface implements HPMapEvent.HPOnKeyDownInterface {

		@Override
		public int OnKeyDown(HPWidgetEvent.HPWidgetEventArgument hpKeyUpEventArg) {
			CldLog.p("OnKeyDownOnKeyDown");
			return 0;
		}

	}
	private class HmiOnKeyUpInterface implements HPMapEvent.HPOnKeyUpInterface {

		@Override
		public int OnKeyUp(HPWidgetEvent.HPWidgetEventArgument hpKeyUpEventArg) {
			 // Key up is handled the same way as panning stop.
			 istranslate  = false;
			 setCallBack(istranslate);
			HFModesManager.sendMessage(null, 10027, 0, null);
			return 0;
		}

	}

	/**
	 * Every override calls its superclass except a single tap, which returns true, and a finger
	 * down that hits a bubble, which also returns true.
	 */
	private class onGestureRecognizeListener extends
			HPGestureRecognizer.HPOnGestureRecognizeListener {
		/** 手势拖动的事件 */
		@Override
		public boolean onPanEvent(HPVector2D downPoint,
				HPVector2D movePoint) {
			HotSpotHelper helper = HotSpotHelper.getInstance(mMode.getApplication());
			return super.onPanEvent(downPoint,
					movePoint);
		}
		/**
		 * Holds the scaleX of the previous pinch event, so the next event can apply only the
		 * change since then.
		 */
		private float lastScale; // 缩放比例
		private boolean isZoomBegin; // 缩放是否开始
		/** 手势开始缩放的事件 */
		@Override
		public boolean onPinchEventBegin(HPVector2D point1,
				HPVector2D point2) {
			isZoomBegin = true;
			return super.onPinchEventBegin(point1, point2);
		}
		/** 手势缩放的事件 */
		@Override
		public boolean onPinchEvent(float angle, float scaleX,
				float scaleY, HPVector2D halfPoint) {
			int centerX=(int)halfPoint.getX();
			int centerY=(int)halfPoint.getY();
			HotSpotHelper helper = HotSpotHelper.getInstance(mMode.getApplication());
			// The first event of a pinch zooms by scaleX itself, and later events zoom by the
			// ratio to the previous value: scaleX 1.2 then 1.5 gives zoom(1.2) then zoom(1.25),
			// and the two steps multiply to 1.5.
			if (isZoomBegin) {
				helper.zoom(scaleX);
				lastScale = scaleX;
				isZoomBegin = false;
			}else {
				helper.zoom(scaleX / lastScale);
				lastScale = scaleX;
			}
			return super.onPinchEvent(angle, scaleX, scaleY, halfPoint);
		}
		/** 手势结束缩放的事件 */
		@Override
		public boolean onPinchEventEnd() {
			HMIModeUtils.isTouchMap = true;
			return super.onPinchEventEnd();
		}
		
		/** 手势双击的事件 */
		@Override
		public boolean onSingleFingerDoubleTap(HPVector2D prevous,
				HPVector2D current) {
			HMIModeUtils.isTouchMap = true;
			 istranslate  = false;
			 setCallBack(istranslate);
			HFModesManager.sendMessage(null, 10027, 0, null);
			return super.onSingleFingerDoubleTap(prevous, current);
		}
		/** 手势单击的事件 */
		@Override
		public boolean onSingleFingerSingleTap(HPVector2D position) {
			// Coordinates are cut to int, and returning true without calling super skips the
			// default single-tap handling.
			HotSpotHelper helper = HotSpotHelper.getInstance(mMode.getApplication());
			helper.clickHotspot((int)position.getX(), (int)position.getY());

			return true;
		}
		
		/** 手势长按的事件 */
		@Override
		public boolean onLongPress(HPVector2D pressPoint) {
			
			// A map point is chosen only when both the mode and its map widget exist, and the
			// widget is redrawn right after the choice.
			if (mMode != null) {
				// 获取HPMapView
				HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();
				HPGlobalVars hp_gvp = mSysEnv.getGlobalVars();
				HFMapWidget mMapWidget = mMode.getMapWidget();
				HPMapView mapView = null;
				if (mMapWidget != null){
					mapView = mMapWidget.getMapView();
				}
				if (mMapWidget != null) {
					HMIModeUtils.LongPressChoiceMapPoint(mMapWidget, pressPoint.getX(), pressPoint.getY(), hp_gvp, 2);
					mMapWidget.update(true);
				}
			}
			 return super.onLongPress( pressPoint);
			 
		}
		
		@Override
		public boolean onMultiFingersSingleTap(HPVector2D point1,
				HPVector2D point2) {
			HMIModeUtils.isTouchMap = true;
			 istranslate  = false;
			setCallBack(istranslate);
			HFModesManager.sendMessage(null, 10027, 0, null);
			return super.onMultiFingersSingleTap(point1, point2);
		}
		
		@Override
		public boolean onSingleFingerDown(HPVector2D position) {
			HFMapWidget mMapWidget = mMode.getMapWidget();
			HPMapView mMapView = null;
			if (mMapWidget != null){
				mMapView = mMapWidget.getMapView();
			}
			// A tap on a bubble consumes the finger-down and stops the superclass handling.
			boolean isClickBubble = HMIModeUtils.clickBubble(position,mMapView,mMapWidget);
			if (isClickBubble) {
				return true;
			}
			return super.onSingleFingerDown(position);
		}
		@Override
		public boolean onFlingEvent(HPVector2D position) {
			return super.onFlingEvent(position);
		}

		@Override
		public int hashCode() {
			return super.hashCode();
		}

		@Override
		public boolean equals(Object o) {
			return super.equals(o);
		}

		@Override
		protected Object clone() throws CloneNotSupportedException {
			return super.clone();
		}

		@Override
		public String toString() {
			return super.toString();
		}

		@Override
		protected void finalize() throws Throwable {
			super.finalize();
		}
	}
	
}
