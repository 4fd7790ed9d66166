// Stands in for the native navigation engine's Java binding (HPMapEvent): keeps the map event
// listeners and the gesture settings the engine hands to the gesture recognisers.
package hmi.mapctrls;

import hmi.packages.HPDefine;
import hmi.packages.HPGestureRecognizer;
import hmi.packages.HPWidgetEvent;

public class HPMapEvent {
	public interface HPOnCursorChangedInterface {
		boolean OnCursorChanged();
	}

	public interface HPOnJumpInterface {
		boolean OnJump(HPDefine.HPPoint point);
	}

	public interface HPOnKeyDownInterface {
		int OnKeyDown(HPWidgetEvent.HPWidgetEventArgument event);
	}

	public interface HPOnKeyUpInterface {
		int OnKeyUp(HPWidgetEvent.HPWidgetEventArgument event);
	}

	public interface HPOnPanningStartInterface {
		boolean OnPanningStart();
	}

	public interface HPOnPanningStopInterface {
		int OnPanningStop();
	}

	public interface HPOnScaleChangedInterface {
		boolean OnScaleChanged();
	}

	public interface HPOnToucnInterface {
		boolean OnTouch(HPWidgetEvent.HPWidgetEventArgument event);
	}

	public interface HPOnViewModeChangedInterface {
		boolean OnViewModeChanged();
	}

	public interface HPOnGestureInterface {
		int OnGestureEvent(HPDefine.HPPoint[] points, int count, int gesture);
	}

	/** Timing and step settings of the map gestures. */
	public static class HPMapEventConfig {
		private int mClickTime = 300;
		private int mLongPressTime = 500;
		private int mMoveMapInterval = 50;
		private int mMinMoveMapStep = 20;
		private int mMaxMoveMapStep = 100;
		private int mOnPanType;
		private boolean mPinch = true;

		public int getClickTime() {
			return mClickTime;
		}

		public int getLongPressTime() {
			return mLongPressTime;
		}

		public int getMoveMapInterval() {
			return mMoveMapInterval;
		}

		public int getMinMoveMapStep() {
			return mMinMoveMapStep;
		}

		public int getMaxMoveMapStep() {
			return mMaxMoveMapStep;
		}

		public int getOnPanType() {
			return mOnPanType;
		}

		public boolean isPinch() {
			return mPinch;
		}
	}

	/** 1: touches go to the gesture recogniser (HPGestureRecognizer); 0: to HPGestureNR. */
	private int mEventType = 1;
	private final HPMapEventConfig mConfig = new HPMapEventConfig();
	private HPOnCursorChangedInterface mOnCursorChangedListener;
	private HPOnJumpInterface mOnJumpListener;
	private HPOnKeyDownInterface mOnKeyDownListener;
	private HPOnKeyUpInterface mOnKeyUpListener;
	private HPOnPanningStartInterface mOnPanningStartListener;
	private HPOnPanningStopInterface mOnPanningStopListener;
	private HPOnScaleChangedInterface mOnScaleChangedListener;
	private HPOnToucnInterface mOnTouchListener;
	private HPOnViewModeChangedInterface mOnViewModeChangedListener;
	private HPOnGestureInterface mOnGestureListener;
	private HPGestureRecognizer.HPOnGestureRecognizeInterface mOnSingleFingerSingleTap;

	public int getEventType() {
		return mEventType;
	}

	public HPMapEventConfig getCCMapEventConfig() {
		return mConfig;
	}

	public HPOnCursorChangedInterface getOnCursorChangedListener() {
		return mOnCursorChangedListener;
	}

	public void setOnCursorChangedListener(HPOnCursorChangedInterface listener) {
		mOnCursorChangedListener = listener;
	}

	public HPOnJumpInterface getOnJumpListener() {
		return mOnJumpListener;
	}


	public void setOnKeyDownListener(HPOnKeyDownInterface listener) {
		mOnKeyDownListener = listener;
	}

	public void setOnKeyUpListener(HPOnKeyUpInterface listener) {
		mOnKeyUpListener = listener;
	}

	public HPOnPanningStartInterface getOnPanningStartListener() {
		return mOnPanningStartListener;
	}

	public void setOnPanningStartListener(HPOnPanningStartInterface listener) {
		mOnPanningStartListener = listener;
	}

	public void setOnPanningStartInterface(HPOnPanningStartInterface listener) {
		mOnPanningStartListener = listener;
	}

	public HPOnPanningStopInterface getOnPanningStopListener() {
		return mOnPanningStopListener;
	}

	public void setOnPanningStopListener(HPOnPanningStopInterface listener) {
		mOnPanningStopListener = listener;
	}

	public HPOnScaleChangedInterface getOnScaleChangedListener() {
		return mOnScaleChangedListener;
	}

	public void setOnScaleChangedListener(HPOnScaleChangedInterface listener) {
		mOnScaleChangedListener = listener;
	}

	public HPOnToucnInterface getOnTouchListener() {
		return mOnTouchListener;
	}

	public void setOnTouchListener(HPOnToucnInterface listener) {
		mOnTouchListener = listener;
	}

	public HPOnViewModeChangedInterface getOnViewModeChangedListener() {
		return mOnViewModeChangedListener;
	}

	public void setOnViewModeChangedListener(HPOnViewModeChangedInterface listener) {
		mOnViewModeChangedListener = listener;
	}

	public HPOnGestureInterface getOnGestureListener() {
		return mOnGestureListener;
	}

	public HPGestureRecognizer.HPOnGestureRecognizeInterface getOnSingleFingerSingleTap() {
		return mOnSingleFingerSingleTap;
	}
}
