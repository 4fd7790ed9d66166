/*
 * Keeps the map's heading in step with the device orientation sensor while the vehicle is slow or
 * GPS is not valid. A background loop started by init checks GPS every 5 seconds and registers or
 * unregisters the listener through onInit and unInit. Each orientation event is negated and
 * normalized. When the result differs from the last applied heading by more than 10 degrees and no
 * route is being planned, setDirection writes it into the map view's user settings, subject to
 * several route, page and map-state checks.
 */
package com.belbetra.cm.misc.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.edog.util.CldEDogUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.nv.anim.CldMapAnimationPresenter;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.utils.CldTask;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;

public class CldSensor {
	private SensorManager mSensorManager;
	private Sensor mOrientationSensor;
	private static CldSensor cldSensor;
	/**
	 * Heading last written to the map view. It starts at 0 and only setDirection updates it, right
	 * after the write, so the 10-degree threshold is measured against what the map was given.
	 */
	private float lastDegree = 0;
	private boolean mIsOpenSensor = false;
	private float mTargetDirection;//保存的方向

	public float getmTargetDirection() {
		return mTargetDirection;
	}

	public float getLastDegree() {
		return lastDegree;
	}

	public float getSensorDegree() {
		return sensorDegree;
	}

	/**
	 * Raw negated azimuth from the latest orientation event, before normalization.
	 */
	private float sensorDegree;

	private SensorEventListener mOrientationSensorEventListener = new SensorEventListener() {

		/**
		 *
		 * 检测值的精度被改变时调用此函数
		 */
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		/**
		 * 数值发生变化时调用此函数
		 */
		@Override
		public void onSensorChanged(SensorEvent event) {
			float degree = 0f;
			if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
				// Negating turns an azimuth of 30 into -30, which normalizeDegree then turns into
				// 420.
				degree = event.values[0] * -1f;
				sensorDegree = degree;
				mTargetDirection = normalizeDegree(degree);

				// While lastDegree is still 0, any normalized value passes this test, since
				// normalized values are at least 90.
				if (Math.abs(lastDegree - mTargetDirection) > 10
						&& !CldRoute.isPlanningRoute()) {
					setDirection();
				}
			}

		}
	};

	public static CldSensor getInstance() {
		if (cldSensor == null) {
			cldSensor = new CldSensor();
		}
		return cldSensor;

	}

	public void onInit() {
		mSensorManager = (SensorManager) CldNaviCtx.getAppContext()
				.getSystemService(Context.SENSOR_SERVICE);// 获取传感器管理服务
		mOrientationSensor = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		// A device without an orientation sensor registers nothing, and mIsOpenSensor stays false.
		if (mOrientationSensor == null) {
			return;
		}
		mSensorManager.registerListener(mOrientationSensorEventListener,
				mOrientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
		mIsOpenSensor = true;
	}

	public void init() {
		final Runnable runnable = new Runnable() {

			@Override
			public void run() {
				while (true) {
					CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();
					// With a valid fix, a speed of 5 or more or missing GPS info counts as moving
					// and turns the sensor off; otherwise onInit runs again on this pass.
					if (CldLocator.isGpsValid()
							&& (gpsInfo == null || !(gpsInfo.dSpeed < 5))) {
						unInit();
					} else {
						onInit();
					}
					CldTask.sleep(5000L);
				}

			}
		};
		CldTask.execute(runnable);
	}

	public void unInit() {
		if (mOrientationSensor != null && mSensorManager != null) {
			mSensorManager.unregisterListener(mOrientationSensorEventListener);
			mIsOpenSensor = false;
		}
	}
	
	public boolean getSensorStatus() {
		return mIsOpenSensor;
	}

	private void setDirection() {
		HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
		if (mapView == null) {
			return;
		}
		RoutePlanParam currRoutePlanParam = CldRoute.getCurrRoutePlanParam();
		if (CldRoute.isPlannedRoute()
				&& (currRoutePlanParam == null || currRoutePlanParam.planMode != 32)) {
			return;
		}
		if (CldEDogUtil.isInEDog) {// 在电子狗页面不执行更新方向代码
			return;
		}
		CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();
		// Same moving test as the polling loop, repeated because events keep arriving between the
		// 5-second checks.
		if (CldLocator.isGpsValid()
				&& (gpsInfo == null || !(gpsInfo.dSpeed < 5))) {
			return;
		}

		if ((CldMapAnimationPresenter.isMapAnimationWorking() || CldMapApi
				.getMapCursorMode() == 1)
				&& (currRoutePlanParam == null || currRoutePlanParam.planMode != 32)) {
			return;
		}
		if (!CldMapSurround.mIsCanTranslateMap) {
			return;
		}

		HPMapAPI.HPMapUserSettings hmiMapUserSettings = new HPMapAPI.HPMapUserSettings();
		mapView.getUserSettings(hmiMapUserSettings);
		// The cast drops the fraction, so 420.7 is stored as 420.
		hmiMapUserSettings.b9Direction = (short) getmTargetDirection();

		mapView.setUserSettings(hmiMapUserSettings);
		lastDegree = getmTargetDirection();
		// The map is redrawn only in a map mode; in other modes the setting is stored without an
		// updateMap call.
		if(CldModeUtils.isMapMode(HFModesManager.getCurrentMode())){
			CldMapController.getInstatnce().updateMap(true);
		}
	}

	private float normalizeDegree(float degree) {
		// Adding 720 keeps the left operand positive for inputs above -720, so % yields 0 to 359
		// and the +90 gives 90 to 449; for example -30 becomes 690 % 360 = 330, then 420.
		return (degree + 720) % 360 + 90;
	}

}
