/*
 * Tracks the device's orientation sensor and turns the map to that heading when no route is
 * planned, the cursor mode is 0, and GPS is invalid or speed is low. A lazily created shared
 * instance registers its listener in onInit and removes it in unInit. Each reading is normalized
 * and pushed to the map only after it has moved more than five degrees.
 */
package com.belbetra.cm.misc;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.NaviAppCtx;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;

/**
 * 方向传感器
 */
public class CldSensor {
    /** 传感器管理器 */
    private SensorManager mSensorManager;
    /** 传感器 */
    private Sensor mOrientationSensor;
    /** 目的方向 */
    private float mTargetDirection;
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static CldSensor cldSensor;
    /**
     * Last heading pushed to the map, in normalized units; it starts at 0.
     */
    private float lastDegree = 0;

    public float getmTargetDirection() {
        return mTargetDirection;
    }

    public static CldSensor getInstance()
    {
        if(cldSensor == null )
        {
            cldSensor = new CldSensor();
        }

        return cldSensor;
    }

    public void onInit(){
        // 传感器管理器
        mSensorManager = (SensorManager) NaviAppCtx.getAppContext().getSystemService(Context.SENSOR_SERVICE);
        // 获得方向传感器
        mOrientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // Devices without an orientation sensor get no listener, and unInit then does nothing.
        if(mOrientationSensor!=null){
            mSensorManager.registerListener(mOrientationSensorEventListener, mOrientationSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }
    public void unInit(){
        // 注销监听器
        if(mOrientationSensor!=null){
            mSensorManager.unregisterListener(mOrientationSensorEventListener);
        }
    }


    /**
     * 方向传感器监听器
     */
    private final SensorEventListener mOrientationSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                // The azimuth is negated before normalizing, so the map turns opposite to the
                // device's rotation.
                float direction = event.values[0] * -1.0f;
                mTargetDirection = normalizeDegree(direction);// 赋值给全局变量，更新箭头位置

                // Changes of 5 degrees or less are ignored. lastDegree moves only when a change
                // passes this threshold, so slow drift still triggers an update once it adds up.
                if (Math.abs(lastDegree - mTargetDirection) > 5) {
                    setDirection();
                    lastDegree = mTargetDirection;
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    private void setDirection(){
        HPMapView mapView = NaviAppCtx.getHPSysEnv().getMapView();
        if(mapView.getCursorMode()==0 &&!HMIMapSurround.isPlanedRoute()){
            CldLocator.GPSInfo gpsInfo=CldLocator.getGpsInfo();
            // The heading is applied when GPS is invalid or, with valid GPS, when speed is below
            // 5; valid GPS with no GPS info gives no update.
            if(!CldLocator.isGpsValid()||gpsInfo!=null&&gpsInfo.dSpeed < 5){
                HPMapAPI.HPMapUserSettings userSetting=new HPMapAPI.HPMapUserSettings();
                mapView.getUserSettings(userSetting);
                // The direction is truncated to an int; for example, 419.8 becomes 419.
                userSetting.setDirection((int)getmTargetDirection());
                mapView.setUserSettings(userSetting);
            }
        }
    }
    /**
     * 将旋转角度归一到 [ 0, 360 ) 范围内后再加上90°
     *
     * @param degree 旋转角度
     * @return 旋转角度
     */
    private float normalizeDegree(float degree) {
        // For an azimuth of 30: -30 + 720 = 690, 690 % 360 = 330, and adding 90 gives 420, so
        // results lie in [90, 450).
        return (degree + 720) % 360 + 90;

    }
}
