/*
 * Wraps a Baidu LocationClient as a network location source. init creates the client, then
 * InitLocation applies the options and registers the inner listener; after that, start and stop
 * switch updates on and off. Each fix the listener accepts is shifted by fixed offsets and pushed
 * to CldLoctionUpl and to the change listener. An accepted fix also stamps mLastLocTime, which
 * isValid reads, and caches province and city for the getters.
 */
package com.belbetra.cm.misc.bdl;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belbetra.location.CldLocationManager;
import com.belbetra.location.ICldLocationChangeListener;
import com.belbetra.location.inner.CldLoctionUpl;
import com.belbetra.location.inner.ICldLocationNetwork;
import com.belbetra.log.CldLog;

public class CldLocationBaidu implements ICldLocationNetwork {
    private LocationClient mLocClient = null;
    private BDLocationListener mBDLocationListener = null;
    private ICldLocationChangeListener mCldLocationListener = null;
    private String mProvince = null;
    private String mCity = null;
    /**
     * Time of the last accepted fix in epoch milliseconds; starting at 0 keeps isValid false until
     * the first accepted fix arrives.
     */
    private long mLastLocTime = 0;
    private final int MIN_LOCAL_INTERVAL = 15 * 1000;
    private final int MIN_NET_INTERVAL = 30 * 1000;

    class LocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            }

            double lat = location.getLatitude();
            double lon = location.getLongitude();
            int rad = (int) location.getRadius();
            String province = location.getProvince();
            String city = location.getCity();

            CldLog.i("BDLocationListener", "lat:" + lat + ", lon:" + lon
                    + ", rad:" + rad + ", province: " + province + ", city: "
                    + city);
            if (CldLocationManager.isGpsLogEnable()) {
                CldLocationManager.log("[BDLocationListener]lat:" + lat + ", lon:" + lon
                        + ", rad:" + rad + ", province: " + province + ", city: "
                        + city, true);
            }

            // Fixes outside longitude 70–140 and latitude 5–75 are dropped before anything is
            // stored, so a 0,0 result never counts as a fix.
            if(lon < 70 || lon >140 || lat < 5 || lat >75){
                return;
            }

            // A fix is accepted if its radius is under 2000 m or it names a city; for example rad
            // 3500 with an empty city is ignored and leaves mLastLocTime unchanged.
            if (rad < 2000 || !TextUtils.isEmpty(city)) {
                mLastLocTime = System.currentTimeMillis();
                // Both coordinates get fixed offsets before being passed on, so 116.000000,
                // 39.000000 leaves as 116.086278, 39.059833; the log lines above show the raw
                // values.
                lon += 0.086278;
                lat += 0.059833;

                CldLoctionUpl.updatePos(lon, lat, "baidu");
                if (mCldLocationListener != null) {
                    mCldLocationListener.onLocationChange(
                            2, lat, lon,
                            rad, 0, 0, 0, 0);
                }
                // Empty names keep the earlier cached value, so the getters return the last
                // non-empty province and city, or null before any.
                if (!TextUtils.isEmpty(province)) {
                    mProvince = province;
                }
                if (!TextUtils.isEmpty(city)) {
                    mCity = city;
                }

                // The first accepted fix widens the scan span from the 15 s set in InitLocation to
                // 30 s and switches the address type to detail; the check makes later fixes leave
                // the option alone.
                LocationClientOption option = mLocClient.getLocOption();
                if (option.getScanSpan() < 30 * 1000) {
                    option.setScanSpan(30 * 1000);
                    option.setAddrType("detail");
                    mLocClient.setLocOption(option);
                }
            }
        }
    }

    public CldLocationBaidu() {
    }

    @Override
    public String getCity() {
        return mCity;
    }

    @Override
    public String getProvince() {
        return mProvince;
    }

    @Override
    public void init(Context context, ICldLocationChangeListener listener) {
        CldLog.i("CldLocationBaidu", "create!");

        // 定位初始化
        mLocClient = new LocationClient(context);
        mBDLocationListener = new LocationListener();
        mCldLocationListener = listener;
        InitLocation();

    }

    @Override
    public boolean isValid() {
        // True within 60000 ms of the last accepted fix, boundary included.
        if ((System.currentTimeMillis() - mLastLocTime) <= 60000) {
            return true;
        }
        return false;
    }

    @Override
    public void start() {
        // Starts only a created, stopped client; an exception from start is printed and swallowed,
        // so the caller sees no failure.
        if (mLocClient != null && !mLocClient.isStarted()) {
            try {
                CldLog.i("bd startLocation!");
                mLocClient.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void stop() {
        if (mLocClient == null)
            return;
        if (mLocClient.isStarted()) {
            CldLog.i("bd stopLocation!");
            mLocClient.stop();
        }
    }

    /**
     * Needs mLocClient and mBDLocationListener to be set first, as init does before calling it;
     * the listener relies on mLocClient being non-null.
     */
    public void InitLocation() {
        CldLog.i("CldLocationBaidu", "InitLocation!");
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setOpenGps(false);// 是否打开gps进行定位
        option.setCoorType("bd09ll");// 百度经纬度坐标系
        option.setProdName("样例应用"); // 设置产品线名称
        option.setScanSpan(15 * 1000);// 定位间隔 15秒
        option.setAddrType("all");
        // 返回标准地址
        mLocClient.setLocOption(option);
        mLocClient.registerLocationListener(mBDLocationListener);
    }
}
