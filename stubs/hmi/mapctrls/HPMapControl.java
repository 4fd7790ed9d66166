// Stands in for the native navigation engine's Java binding (HPMapControl): moves and zooms the
// map view; it draws nothing.
package hmi.mapctrls;

import hmi.packages.HPDefine;

public class HPMapControl {
	private HPMapAPI mMapView;

	public interface HPDrawWorldPolylineInterface {
		int OnDrawWorldPolyline(Object params, Object points, int vsn);
	}

	public HPMapControl(HPMapAPI mapView) {
		mMapView = mapView;
	}

	public int update() {
		return mMapView.update();
	}

	/** Centres the map on a screen point. */
	public int moveTo(HPDefine.HPPoint point) {
		return mMapView.innerMoveTo(point);
	}

	/** Pans with the finger: 0 ends, 1 starts, 2 continues at the point. */
	public int panTo(int step, HPDefine.HPPoint point) {
		return mMapView.innerMoveTo(point);
	}

	public int smoothScrollTo(HPDefine.HPPoint point, int duration) {
		return mMapView.innerMoveTo(point);
	}

	public int zoomIn() {
		return mMapView.setScaleIndex(Math.max(mMapView.getScaleIndex() - 1, 0));
	}

	public int zoomOut() {
		return mMapView.setScaleIndex(Math.min(mMapView.getScaleIndex() + 1, mMapView.getMaxScaleIndex()));
	}

	public int smoothZoomIn(int steps, int duration) {
		return mMapView.setScaleIndex(Math.max(mMapView.getScaleIndex() - steps, 0));
	}

	public int smoothZoomOut(int steps, int duration) {
		return mMapView.setScaleIndex(Math.min(mMapView.getScaleIndex() + steps, mMapView.getMaxScaleIndex()));
	}

	public int showWholeRoute(int width, int height) {
		return mMapView.innerShowWholeRoute(width, height);
	}

	/** Nothing is drawn, so the polyline's screen segments are not handed to the callback. */
	public int drawWorldPolyline(HPDefine.HPWPoint[] points, int count, HPDrawWorldPolylineInterface callback,
			Object params, int vsn) {
		return 0;
	}
}
