// Stands in for the native navigation engine's Java binding (HPMapListener): keeps the callbacks
// the map renderer would call while drawing; nothing is drawn, so they are not called.
package hmi.mapctrls;

public class HPMapListener {
	public interface HPOnBeforeUpdateInterface {
		int OnBeforeUpdate(Object currentSettings, Object screenSettings, Object disCtrl, Object slaveSettings);
	}

	public interface HPOnMasterAfterUpdateInterface {
		int OnMasterAfterUpdate(Object screen, int vsn);
	}

	public interface HPOnSlaveAfterUpdateInterface {
		int OnSlaveAfterUpdate(Object screen, int vsn);
	}

	public interface HPOnNotifyInterface {
		int OnNotify(int code, Object data);
	}

	public interface HPOnDrawAlongRoutePinExInterface {
		boolean OnDrawAlongRoutePinEx(Object pin, Object route, Object point, short userParam);
	}

	public interface HPOnDrawAlongRouteRestrictInterface {
		boolean OnDrawAlongRouteRestrict(Object info, Object pos, short mapZoom);
	}

	public interface HPOnDrawCameraInterface {
		boolean OnDrawCamera(Object camera, Object from, Object to, byte naviFlag, byte userFlag, short userParam);
	}

	public interface HPOnDrawSafetyInterface {
		boolean OnDrawSafety(Object safety, Object point, byte userFlag, short userParam);
	}

	public interface HPOnDrawBirdViewSkyInterface {
		boolean OnDrawBirdViewSky(Object skyRegion, Object palette, Object lookDownPoint, int birdViewAlgorithm);
	}

	private HPOnBeforeUpdateInterface mOnBeforeUpdate;
	private HPOnMasterAfterUpdateInterface mOnMasterAfterUpdate;
	private HPOnSlaveAfterUpdateInterface mOnSlaveAfterUpdate;
	private HPOnNotifyInterface mOnNotify;
	private HPOnDrawAlongRoutePinExInterface mDrawAlongRoutePinEx;
	private HPOnDrawAlongRouteRestrictInterface mAlongRouteRestrict;
	private HPOnDrawCameraInterface mDrawCamera;
	private HPOnDrawSafetyInterface mDrawSafety;
	private HPOnDrawBirdViewSkyInterface mOnDrawSky;

	public void setOnBeforeUpdate(HPOnBeforeUpdateInterface listener) {
		mOnBeforeUpdate = listener;
	}

	public void setOnMasterAfterUpdate(HPOnMasterAfterUpdateInterface listener) {
		mOnMasterAfterUpdate = listener;
	}

	public void setOnSlaveAfterUpdate(HPOnSlaveAfterUpdateInterface listener) {
		mOnSlaveAfterUpdate = listener;
	}

	public void setOnNotify(HPOnNotifyInterface listener) {
		mOnNotify = listener;
	}

	public void setDrawAlongRoutePinEx(HPOnDrawAlongRoutePinExInterface listener) {
		mDrawAlongRoutePinEx = listener;
	}

	public void setAlongRouteRestrict(HPOnDrawAlongRouteRestrictInterface listener) {
		mAlongRouteRestrict = listener;
	}

	public void setDrawCamera(HPOnDrawCameraInterface listener) {
		mDrawCamera = listener;
	}

	public void setDrawSafety(HPOnDrawSafetyInterface listener) {
		mDrawSafety = listener;
	}

	public void setOnDrawSky(HPOnDrawBirdViewSkyInterface listener) {
		mOnDrawSky = listener;
	}
}
