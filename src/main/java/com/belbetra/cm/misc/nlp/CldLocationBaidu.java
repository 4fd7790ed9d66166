/*
 * Wraps the Baidu location client as a network position source. `init` builds the client, applies
 * the starting options (high-accuracy mode, GPS off, bd09ll coordinates, 15 s scan span, full
 * address) and registers the inner listener; `start` and `stop` only toggle that client, so `init`
 * must run first. Each fix the listener receives is bounds-checked, shifted by a fixed offset,
 * uploaded and forwarded to the change listener, while its province and city are cached for the
 * getters. After the first accepted fix the scan span rises to 30 s with "detail" addresses, and
 * `isValid` reports whether an accepted fix arrived within the last minute.
 */
package com.belbetra.cm.misc.nlp;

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

/**
 * 百度网络定位
 */
public class CldLocationBaidu implements ICldLocationNetwork {

    /**
     * Null until init; start and stop test it, so calling them before init does nothing.
     */
    private LocationClient mLocClient       = null;
    private BDLocationListener mBDLocationListener     = null;
    /**
     * May be null; accepted fixes then still update the timestamp and the cached names.
     */
    private ICldLocationChangeListener mCldLocationListener = null;
    
    /**
     * Hold the last non-empty names, since an empty province or city from a later fix never
     * overwrites them.
     */
    private String mProvince = null;
    private String mCity = null;
    
    // 定位信息有效时间
    private long mLastLocTime = 0;

    /**
     * Starting scan span given to setScanSpan in InitLocation.
     */
    private final int MIN_LOCAL_INTERVAL = 15 * 1000; // 单基站网络定位至少间隔生成网络信息的时间
    /**
     * Span the listener switches to after the first accepted fix; its `< MIN_NET_INTERVAL` test
     * makes that switch happen once, because the span then equals 30000.
     */
    private final int MIN_NET_INTERVAL = 30 * 1000; // 多基站网络定位最快间隔时间




    @Override
    public String getCity() {
        return mCity;
    }

    @Override
    public String getProvince() {
        return mProvince;
    }

    @Override
    public void init(Context context, final ICldLocationChangeListener listener) {
        CldLog.i(CldLocationBaidu.class.getSimpleName(), "create!");
        mLocClient = new LocationClient(context);
        mBDLocationListener = new LocationListener();
        mCldLocationListener = listener;
        InitLocation();
    }
    
    @Override
    public boolean isValid() {
        // 如果距离上次百度定位时间超过1分钟，则认为百度定位失效
        long cur = System.currentTimeMillis();
        // mLastLocTime starts at 0, so this is false until a fix passes the filters; a fix
        // accepted at time t stays valid through t + 60000 ms inclusive.
        return (cur - mLastLocTime) <= 60 * 1000;
    }

    @Override
    public void start() {
        // The isStarted guard avoids a second start; an exception from start is only printed, so
        // the caller gets no failure signal.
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
        if (mLocClient != null && mLocClient.isStarted()) {
            CldLog.i("bd stopLocation!");
            mLocClient.stop();
        }
    }

    //更新网络定位条件
    public void InitLocation() {
        // Needs mLocClient already created, as init does just before calling this; these are only
        // the starting options, which the listener relaxes later.
        CldLog.i(CldLocationBaidu.class.getSimpleName(), "InitLocation!");
        
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);		//设置定位模式
        option.setOpenGps(false); 								// 不打开gps
        option.setCoorType("bd09ll");								//返回的定位结果是百度经纬度,默认值gcj02
        option.setProdName("Example Navigator"); 	// 产品的名称
        option.setScanSpan(MIN_LOCAL_INTERVAL); 					// 设置发起定位请求的间隔时间为15000ms
        option.setAddrType("all");									// 设置定位结果包含地址
        
        mLocClient.setLocOption(option);
        mLocClient.registerLocationListener(mBDLocationListener);		// 注册监听函数
    }
    
    /**
     * Inner, not static, so it can update the outer fields and read mLocClient.
     */
    class LocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            }
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            int rad = (int)location.getRadius();    
            String province = location.getProvince();
            String city = location.getCity();

            CldLog.i(BDLocationListener.class.getSimpleName(), "lat:" + lat + ", lon:" + lon + ", rad:" + rad + ", province: " + province + ", city: " + city);
            if(CldLocationManager.isGpsLogEnable()) {
                CldLocationManager.log("[BDLocationListener]lat:" + lat + ", lon:" + lon + ", rad:" + rad + ", province: " + province + ", city: " + city, true);
            }

            // 过滤境外数据
            if (lon < 70 || lon > 140 || lat < 5 || lat > 75) {
                // Drops fixes outside lon 70–140 / lat 5–75 before the timestamp is touched, so a
                // fix at lon 150 leaves isValid unchanged.
                return;
            }

            // 定位半径>=2公里，且城市为空，无效定位结果，忽略之
            if (rad >= 2000 && TextUtils.isEmpty(city)) {
                // Both conditions are needed: radius 2500 with an empty city is dropped, radius
                // 2500 with a city or radius 500 with an empty city is kept.
                return;
            }

            // Stamped only after both filters, so isValid tracks accepted fixes, not every
            // callback.
            mLastLocTime = System.currentTimeMillis();
            // 百度定位结果加上固定偏移 0.059833 ~ 0.086278
            lon += 0.086278;
            // The filters above used the raw values; the shifted ones go to upload and listener,
            // e.g. raw lat 30.0, lon 120.0 become 30.059833, 120.086278.
            lat += 0.059833;
            
            CldLoctionUpl.updatePos(lon, lat, "baidu");
            
            if (mCldLocationListener != null) {
                // Latitude comes first here while updatePos above takes longitude first; the
                // radius is the SDK value truncated to int.
                mCldLocationListener.onLocationChange(2, lat, lon, rad, 0, 0, 0, 0);
            }
            
            if(!TextUtils.isEmpty(province))
                mProvince = province;
            if(!TextUtils.isEmpty(city))
                mCity = city;

            // On the first accepted fix the span is 15000 < 30000, so it is raised to 30000 and
            // addresses switch to "detail"; later fixes see 30000 and skip this block.
            LocationClientOption option = mLocClient.getLocOption();
            if (option.getScanSpan() < MIN_NET_INTERVAL) {
                option.setScanSpan(MIN_NET_INTERVAL);
                option.setAddrType("detail");
                mLocClient.setLocOption(option);
            }
        }
    }

}
