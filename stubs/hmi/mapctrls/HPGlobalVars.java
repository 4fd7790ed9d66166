// Stands in for the native navigation engine's Java binding (HPGlobalVars): the map's shared
// objects (view, projection, control, events, gesture recognisers) and their listeners.
package hmi.mapctrls;

import hmi.packages.HPGestureNR;
import hmi.packages.HPGestureRecognizer;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;

public class HPGlobalVars {
	public interface HPMapViewUpdateInterface {
		void OnUpdate(boolean updateMap);
	}

	public interface HPMapMovingPeekUpInterface {
		int OnMapMovingPeekUp(HPWidgetEvent.HPWidgetEventArgument event);
	}

	private HPSysEnv mSysEnv;
	private HPMapProjection mMapProjection;
	private HPMapControl mMapControl;
	private HPMapCtrlStatus mMapCtrlStatus = new HPMapCtrlStatus();
	private HPMapEvent mMapEvent = new HPMapEvent();
	private HPMapListener mMapListener;
	private HPMapViewUpdateInterface mMapViewUpdateListener;
	private HPMapMovingPeekUpInterface mMovingPeekUpListener;
	private HPGestureRecognizer mGestureRecognizer;
	private HPGestureNR mMapGestureNR;

	public HPGlobalVars(HPSysEnv sysEnv) {
		mSysEnv = sysEnv;
		mMapProjection = new HPMapProjection(sysEnv.getMapView());
		mMapControl = new HPMapControl(sysEnv.getMapView());
	}

	public HPMapView getMapView() {
		return mSysEnv.getMapView();
	}

	public HPMapProjection getMapProjection() {
		return mMapProjection;
	}

	public HPMapControl getMapControl() {
		return mMapControl;
	}

	public HPMapCtrlStatus getMapCtrlStatus() {
		return mMapCtrlStatus;
	}

	public HPMapEvent getMapEvent() {
		return mMapEvent;
	}

	public void setMapEvent(HPMapEvent mapEvent) {
		mMapEvent = mapEvent;
	}

	public HPMapListener getMapListener() {
		return mMapListener;
	}

	public void setMapListener(HPMapListener mapListener) {
		mMapListener = mapListener;
	}

	public HPMapViewUpdateInterface getMapViewUpdateListener() {
		return mMapViewUpdateListener;
	}

	public void setMapViewUpdateListener(HPMapViewUpdateInterface listener) {
		mMapViewUpdateListener = listener;
	}

	public HPMapMovingPeekUpInterface getMovingPeekUpListener() {
		return mMovingPeekUpListener;
	}

	public synchronized HPGestureRecognizer getGestureRecognizer() {
		if (mGestureRecognizer == null) {
			mGestureRecognizer = new HPGestureRecognizer(this);
		}
		return mGestureRecognizer;
	}

	public synchronized HPGestureNR getMapGestureNR() {
		if (mMapGestureNR == null) {
			mMapGestureNR = new HPGestureNR(this);
		}
		return mMapGestureNR;
	}

	public void setGestureRecognizerListener(HPGestureRecognizer.HPOnGestureRecognizeListener listener) {
		getGestureRecognizer().setOnGestureRecognizeListener(listener);
	}
}
